/*
 * Launch screen that shows a splash ad and then forwards to a target activity described by intent
 * extras. When offline, onCreate goes straight to the target. Otherwise it runs
 * checkPermissionsThenShowAd, after a 500 ms wait if AdManager is not yet initialized. On Android
 * M and later that method first requests any listed permissions not yet granted. loadAndShowAd
 * creates and loads a splash presenter under a 3-second cap, and goToNextScreen is the only place
 * the activity finishes, optionally padding the splash to 3 seconds.
 */
package com.welvelix.common.ad;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.NativeAdFlags;
import com.welvelix.common.ad.presenter.AdShowCallback;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptySplashAdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen with splash ad.
 */
public class SplashActivity extends FragmentActivity {

    /**
     * Used twice: as the cap after which an unloaded ad is abandoned, and as the minimum splash
     * length when padding after a fast load.
     */
    private static final long MAX_SPLASH_AD_DURATION = 3 * 1000; // 3 seconds
    /**
     * Given to the presenter as its own timeout. It is far longer than the 3-second cap, so the
     * cap decides when an unloaded ad is given up.
     */
    private static final long DEFAULT_TIMEOUT = 3 * 60 * 1000; // 3 minutes

    /**
     * Resolved with Class.forName in goToNextScreen, so it must be a fully qualified class name.
     */
    public static final String KEY_TARGET_CLASS_NAME = "target_class_name";
    public static final String KEY_TARGET_INTENT_BUNDLE = "target_intent_bundle";
    public static final String KEY_TARGET_INTENT_ACTION = "target_intent_action";
    public static final String KEY_TARGET_INTENT_FLAGS = "target_intent_flags";

    private static final String KEY_BOTTOM_LOGO_RES_ID = "bottom_logo_res_id";
    private static final String KEY_AD_PRESENTER_STR = "ad_presenter_str";
    /**
     * ArrayList of permission names to request on API 23 and above. If it is null or empty, no
     * request is made.
     */
    public static final String KEY_REQUEST_PERMISSIONS = "request_permissions";
    private static final String KEY_AD_CLICKED = "ad_clicked";

    private ThLogger logger = ThLogger.forTag("SplashActivity");

    /**
     * Matched in onRequestPermissionsResult; a result with any other code is treated as a failure.
     */
    private static final int REQUEST_CODE_PERMISSION = 1024;

    private String targetClassName;
    private Bundle targetIntentBundle;
    private String targetIntentAction;
    /**
     * -1 means no flags were passed; only values of 0 or more are applied to the target Intent.
     */
    private int targetIntentFlags = -1;
    private int bottomLogoResId;
    private String adPresenterStr;

    private ArrayList<String> permissionsToRequest;
    private boolean paused;
    /**
     * Stays 0 until loadAndShowAd has started a load, and goToNextScreen pads only when it is
     * positive.
     */
    private long splashStartTime;
    @Nullable
    private SplashAdPresenter adPresenter;

    /**
     * Saved and restored across recreation, so a return from a clicked ad still moves on in
     * onResume.
     */
    private boolean adClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        targetClassName = getIntent().getStringExtra(KEY_TARGET_CLASS_NAME);
        targetIntentBundle = getIntent().getBundleExtra(KEY_TARGET_INTENT_BUNDLE);
        targetIntentAction = getIntent().getStringExtra(KEY_TARGET_INTENT_ACTION);
        targetIntentFlags = getIntent().getIntExtra(KEY_TARGET_INTENT_FLAGS, -1);
        // 0 means no logo, and the bottom image view is hidden.
        bottomLogoResId = getIntent().getIntExtra(KEY_BOTTOM_LOGO_RES_ID, 0);
        adPresenterStr = getIntent().getStringExtra(KEY_AD_PRESENTER_STR);
        permissionsToRequest = getIntent().getStringArrayListExtra(KEY_REQUEST_PERMISSIONS);

        if (savedInstanceState != null) {
            adClicked = savedInstanceState.getBoolean(KEY_AD_CLICKED);
        }

        // Applies only on API 22 and above.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(Color.GRAY);
        }

        ImageView ivBottom = findViewById(R.id.iv_splash_bottom);
        if (bottomLogoResId != 0) {
            ivBottom.setImageResource(bottomLogoResId);
            ivBottom.setVisibility(View.VISIBLE);
        } else {
            ivBottom.setVisibility(View.GONE);
        }

        // Offline, go to next screen.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            // Without a network no ad is attempted, and the move to the target is not delayed.
            goToNextScreen(false);
            return;
        }

        // delay ad loading if not inited
        if (!AdManager.getInstance().inited) {
            // The wait happens once and inited is not checked again. If init still has not run,
            // createSplashPresenter returns null and the activity moves on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionsThenShowAd();
                }
            }, 500);
            return;
        }

        checkPermissionsThenShowAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_AD_CLICKED, adClicked);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user is returning from a clicked ad, so the app proceeds at once without padding.
        if (adClicked) {
            goToNextScreen(false);
        }

        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void checkPermissionsThenShowAd() {
        // Runtime permission requests exist only from Android M on; earlier versions go straight
        // to the ad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        } else {
            loadAndShowAd();
        }
    }

    private void loadAndShowAd() {
        // Releases a presenter left from an earlier call before replacing it.
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        adPresenter = AdManager.getInstance().createSplashPresenter(this, adPresenterStr);
        if (adPresenter == null) {
            logger.error("Cannot create splashAdPresenter");
            // On a first run splashStartTime is still 0, so the padding is skipped and the target
            // opens immediately.
            goToNextScreen(true);
            return;
        }

        long timeout = DEFAULT_TIMEOUT;

        ViewGroup adContainer = findViewById(R.id.fl_ad_container);
        // Container, timeout and callback are all set before loadAd, which is called below.
        adPresenter.container = adContainer;
        adPresenter.timeoutMillis = timeout;
        adPresenter.mPresenterCallback = new EmptySplashAdPresenterListener() {

            // Closing the ad leaves with padding, so the whole splash lasts at least 3 seconds.
            @Override
            public void onAdClosed() {
                // Go to next screen
                goToNextScreen(true);
            }

            // Only recorded here; onResume performs the navigation when the user comes back.
            @Override
            public void onAdClicked() {
                // remember that the ad was clicked
                adClicked = true;
            }

            @Override
            public void onAdLoaded(String providerName) {
                // Ignores a load that arrives after the activity started finishing, for example
                // after the 3-second cap has fired.
                if (isFinishing()) {
                    return;
                }
                // Show the loaded splash ad
                SplashAdPresenter presenter = adPresenter;
                // Uses the adPresenter field as it is at callback time. Each check below aborts
                // the show without leaving the screen.
                SplashAdPresenter.LOG.debug("showAd, Presenter: " + presenter.mAdPresenterEntity);
                NativeAdFlags adFlags = new NativeAdFlags();
                if (presenter.mDestroyed) {
                    SplashAdPresenter.LOG.warn("Presenter is destroyed, cancel show Ad");
                    return;
                }
                // Show rules are checked again at show time, since they may have changed while the
                // ad loaded.
                if (!AdShowChecker.canShowAd(presenter.mAdPresenterEntity)) {
                    SplashAdPresenter.LOG.warn("Shouldn't show, cancel show Ad");
                    return;
                }
                AdProvider loadedAdProvider = presenter.getCurrentProvider();
                if (loadedAdProvider == null) {
                    SplashAdPresenter.LOG.error("No ad provider is loaded, cancel show ad");
                    return;
                }
                // Only a SplashAdProvider with a non-null ad view can be shown here.
                if (!(loadedAdProvider instanceof SplashAdProvider)) {
                    SplashAdPresenter.LOG.error("Not SplashAdProvider");
                    return;
                }
                SplashAdPresenter.LOG.debug("showAd for " + presenter.mAdPresenterEntity
                        + ", loadedAdProvider: " + loadedAdProvider.getAdConfig());
                SplashAdProvider splashAdProvider = (SplashAdProvider) loadedAdProvider;
                if (splashAdProvider.getAdView() == null) {
                    SplashAdPresenter.LOG.error("adView of splashAdProvider is null, cancel show ad");
                    return;
                }
                adFlags.showInfo = splashAdProvider.getShowInfo();
                // The same timestamp is stored as the unit's last show time and the presenter's
                // last show time.
                long currentTimeMillis = System.currentTimeMillis();
                AdDataStore.getInstance().setLastShowTimeForUnit(presenter.mAdPresenterEntity,
                        loadedAdProvider.getAdConfig(), currentTimeMillis);
                AdDataStore.getInstance().setLastShowTime(presenter.mAdPresenterEntity, currentTimeMillis);
                // Forwards onAdShown to the presenter's callback, which is the listener set above.
                AdShowCallback showCallback = presenter.mPresenterCallback;
                if (showCallback != null) {
                    showCallback.onAdShown();
                }
                // Counts the show under the provider's name. A debug toast of the unit's extra
                // appears only when the data store enables it.
                AdDataStore.getInstance().recordShow(loadedAdProvider.getAdConfig().providerName);
                if (AdDataStore.getInstance().shouldShowToastWhenShowAd()) {
                    Toast.makeText(presenter.mContext, loadedAdProvider.getAdConfig().extra,
                            Toast.LENGTH_LONG).show();
                }
                adFlags.shown = true;
            }
        };

        adPresenter.loadAd(this);

        // Recorded after loadAd, and later used by goToNextScreen to compute the padding.
        splashStartTime = SystemClock.elapsedRealtime();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // If no ad has loaded after 3 seconds, the activity moves on without padding. A
                // loaded ad keeps the screen until onAdClosed.
                if (!adPresenter.isLoaded()) {
                    logger.debug("Reach max duration. Just finish splash");
                    goToNextScreen(false);
                }
            }
        }, MAX_SPLASH_AD_DURATION);
    }

    /**
     * With needDelayIfLoadFast set, the splash is padded up to 3 seconds from splashStartTime;
     * otherwise the task runs at once.
     */
    private void goToNextScreen(boolean needDelayIfLoadFast) {
        if (isFinishing()) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked again because the task may run after a delay, when the activity could
                // already be finishing.
                if (isFinishing()) {
                    return;
                }
                // A null target class just finishes the splash. An unknown class is logged, and
                // the activity still finishes.
                if (targetClassName != null) {
                    try {
                        Intent intent = new Intent(SplashActivity.this, Class.forName(targetClassName));
                        if (targetIntentBundle != null) {
                            intent.putExtras(targetIntentBundle);
                        }
                        if (targetIntentAction != null) {
                            intent.setAction(targetIntentAction);
                        }
                        if (targetIntentFlags >= 0) {
                            intent.setFlags(targetIntentFlags);
                        }
                        startActivity(intent);
                        // Passing 0 for both animations disables the transition animation between
                        // the splash and the target.
                        overridePendingTransition(0, 0);
                    } catch (ClassNotFoundException e) {
                        logger.error(e);
                    }
                }
                // Runs whether or not the target could be started, so the splash never stays
                // behind.
                finish();
            }
        };

        if (needDelayIfLoadFast) {
            long now = SystemClock.elapsedRealtime();
            long costTime = now - splashStartTime;
            // Example: the ad closes 1200 ms after the load started, so the task is posted 1800 ms
            // later. If 3000 ms or more has elapsed, or no load ever started, it runs immediately.
            if (splashStartTime > 0 && costTime > 0 && costTime < MAX_SPLASH_AD_DURATION) {
                new Handler().postDelayed(task, MAX_SPLASH_AD_DURATION - costTime);
            } else {
                task.run();
            }
        } else {
            task.run();
        }
    }

    @TargetApi(23)
    private void requestRequiredPermissions() {
        // Without a permission list there is nothing to request.
        if (permissionsToRequest == null || permissionsToRequest.isEmpty()) {
            loadAndShowAd();
            return;
        }
        // Pick up permission which haven't been granted
        List<String> requestedPermission = new ArrayList<>();
        for (String perm : permissionsToRequest) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                requestedPermission.add(perm);
            }
        }

        // Every listed permission is already granted, so the ad loads without prompting.
        if (requestedPermission.size() == 0) {
            loadAndShowAd();
            return;
        }

        String[] requestedPermissions = new String[requestedPermission.size()];
        requestedPermission.toArray(requestedPermissions);
        // The outcome arrives in onRequestPermissionsResult, which either loads the ad or moves
        // on.
        requestPermissions(requestedPermissions, REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial skips the ad. An empty grantResults array leaves the flag true, so the
        // ad still loads. Any other request code falls through to the failure path.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            boolean allPermissionsGranted = true;
            for (int permResult : grantResults) {
                if (permResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                loadAndShowAd();
                return;
            }
        }
        logger.error("Request permission failed.");
        goToNextScreen(false);
    }

    /**
     * The super method is not called, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
