package masterpiece.classic.book.util.activity;

import android.os.Bundle;

import com.welvelix.common.ui.activity.ThemedMvpActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import masterpiece.classic.book.model.DisplayChangedEvent;

/**
 * Base of the app's screens: while a screen exists it is registered with EventBus, and the
 * display change that DisplaySettings and the settings screen post (a DisplayChangedEvent: font,
 * font size) recreates it, so its texts are drawn again with the new settings.
 */
public abstract class EventBusActivity<P extends Presenter> extends ThemedMvpActivity<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so screens behind the current one also
        // get the event and are recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means a destroyed screen gets no more events and
        // EventBus keeps no reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivery runs on the main thread because recreate() acts on the screen itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayChanged(DisplayChangedEvent event) {
        recreate();
    }
}
