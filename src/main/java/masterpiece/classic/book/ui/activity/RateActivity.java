/*
 * Asks the user for a star rating and routes the answer. Zero stars only shows a toast and keeps
 * the screen open. One to four stars opens a feedback email and five opens the app's store page.
 * Any nonzero rating marks the prompt as never to be shown again, logs an analytics event and
 * closes; cancel just closes.
 */
package masterpiece.classic.book.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketLauncher;

import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.AppInfo;
import masterpiece.classic.book.util.activity.EventBusActivity;

public class RateActivity extends EventBusActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        TextView submitButton = findViewById(R.id.btn_primary);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);
        submitButton.setOnClickListener(view -> RateActivity.this.submitRating(ratingBar, view));

        View cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void submitRating(RatingBar ratingBar, View view) {
        // The float rating is rounded to the nearest whole star, so 4.5 becomes 5 and goes to the
        // store, while 0.4 becomes 0 and only shows the toast.
        int stars = Math.round(ratingBar.getRating());
        if (stars <= 0) {
            Toast.makeText(getApplicationContext(), R.string.th_toast_rate_stars_not_rated, Toast.LENGTH_LONG).show();
        } else {
            // This is set before branching, so both the store path and the feedback path stop the
            // prompt from reappearing.
            MainPrefs.setRateNeverShow(this);
            if (stars >= 5) {
                MarketLauncher.openMarket(this, this.getPackageName(), null, null);
                AnalyticsManager.getInstance().sendEvent("click_rate_stars_5", null);
            } else {
                AppInfo.sendFeedbackEmail(this);
                AnalyticsManager.getInstance().sendEvent("click_rate_stars_not_5", null);
            }
            finish();
        }
    }

    private void onCancelClicked(View v) {
        finish();
    }
}
