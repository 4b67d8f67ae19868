/*
 * Displays an already loaded ad in its own activity and reports when it closes. start() parks the
 * presenter in a static registry under a new id and passes only that id through the intent.
 * onCreate takes the presenter out and places its ad view in the container through the helper that
 * matches the current provider. onDestroy then reports the close both to the presenter's callback
 * and to the event dispatcher.
 */
package com.welvelix.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.presenter.ShowViewRunnable;
import com.welvelix.common.ad.provider.NativeAdProvider;

/**
 * Shows the native or banner ad that a mix interstitial presenter loaded, full screen, until it is
 * closed. Variant "2" fills the screen; other variants show the ad as a card.
 */
public class MixInterstitialActivity extends Activity {
    private static final ThLogger log = ThLogger.forTag("MixInterstitialActivity");

    private static final String KEY_PRESENTER_ID = "presenter_id";
    private static final String KEY_AD_VARIANT = "ad_variant";

    /**
     * Presenters waiting for their activity, keyed by id; start and onCreate both lock this array,
     * so concurrent starts get distinct ids.
     */
    private static final SparseArray<MixInterstitialAdPresenter> presenters = new SparseArray<>();
    private static int nextPresenterId = 1;

    private MixInterstitialAdPresenter presenter;

    public static void start(Context context, MixInterstitialAdPresenter presenter, String adVariant) {
        int presenterId;
        synchronized (presenters) {
            presenterId = nextPresenterId++;
            presenters.put(presenterId, presenter);
        }
        Intent intent = new Intent(context, MixInterstitialActivity.class)
                .putExtra(KEY_PRESENTER_ID, presenterId)
                .putExtra(KEY_AD_VARIANT, adVariant);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids start at 1, so the default 0 never matches, and a missing extra finds no presenter.
        int presenterId = getIntent().getIntExtra(KEY_PRESENTER_ID, 0);
        synchronized (presenters) {
            presenter = presenters.get(presenterId);
            // The entry is removed on pickup, so each id works once; a later onCreate with the
            // same intent finds nothing and finishes.
            presenters.remove(presenterId);
        }
        if (presenter == null || presenter.adView == null) {
            log.warn("No ad to show, finish");
            presenter = null;
            finish();
            return;
        }

        setContentView(R.layout.activity_mix_interstitial);
        ViewGroup container = findViewById(R.id.fl_ad_container);
        // Calling equals on the literal copes with an absent extra, which then counts as a card
        // variant.
        if ("2".equals(getIntent().getStringExtra(KEY_AD_VARIANT))) {
            container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        View adView = presenter.adView;
        // A view can have only one parent, so it is detached before a helper places it in this
        // container.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (presenter.getCurrentProvider() instanceof NativeAdProvider) {
            presenter.mixAdHelper.applyToContainer(this, adView, container);
            // The show step is queued on the container so it runs on the main thread after
            // onCreate has returned.
            container.post(new ShowViewRunnable(presenter, this));
        } else {
            presenter.bannerViewHelper.applyToContainer(this, adView, container);
            presenter.bannerViewHelper.bindView(this, adView);
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing skips destroys the activity will come back from; clearing presenter makes
        // the close report happen only once.
        if (presenter != null && isFinishing()) {
            log.debug("Closed, " + presenter.mAdPresenterEntity);
            if (presenter.mPresenterCallback != null) {
                presenter.mPresenterCallback.onAdClosed();
            }
            AdEventDispatcher.getInstance().onAdClosed(presenter.mAdPresenterEntity);
            presenter = null;
        }
    }
}
