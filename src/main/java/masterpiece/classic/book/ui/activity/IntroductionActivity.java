/*
 * Shows the introduction layout, which slides in from the top when opened and back out through the
 * top when closed. While shown, it keeps the screen on and tints the status bar, and its close
 * icon finishes the activity.
 */
package masterpiece.classic.book.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.util.DeviceUtils;
import masterpiece.classic.book.util.activity.EventBusActivity;

public class IntroductionActivity extends EventBusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before the activity's content is created; finish() sets the
        // exit animation right after super.finish(), so every way of closing uses it.
        overridePendingTransition(R.anim.slide_top_in, R.anim.stay);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DeviceUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.titlebar_introduction));

        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_top_out);
    }

    private void onCloseClick(View v) {
        finish();
    }
}
