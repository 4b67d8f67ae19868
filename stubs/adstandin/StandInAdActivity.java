package adstandin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in full-screen ad screen for the ad SDK stand-ins (see {@link StandInAds}); not the
 * vendors' code. It shows the placeholder, reports shown and impression when it opens, click when
 * the placeholder is tapped, and close when it finishes (back, or after a click).
 */
public class StandInAdActivity extends Activity {
    static final String EXTRA_ID = "stand_in_ad_id";
    static final String EXTRA_UNIT_ID = "stand_in_ad_unit_id";

    private Runnable[] events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = StandInAds.takeFullScreen(getIntent().getIntExtra(EXTRA_ID, 0));
        if (events == null) {
            finish();
            return;
        }
        setContentView(StandInAds.placeholder(this, getIntent().getStringExtra(EXTRA_UNIT_ID), events[1], () -> {
            events[2].run();
            finish();
        }));
        events[0].run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (events != null) {
            events[3].run();
        }
    }
}
