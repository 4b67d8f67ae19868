/*
 * Follows a link's redirect chain in a hidden WebView until it reaches a Play Store URL, while a
 * dialog with a pulsing icon covers the wait. The start URL, an app name for the dialog title and
 * whether to pin store links to the Play Store app arrive as intent extras. Each page start
 * cancels the pending fallback timer; a store URL goes to openMarketUrl at once, any other URL
 * arms a 4-second timer that opens it through openUrl. A load error reopens the start URL outside,
 * and finishing, including through dismissing the dialog, cancels the timer.
 */
package com.welvelix.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.UiResources;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.SslCancelWebViewClient;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.util.DeviceUtils;

public class MarketUrlRedirectActivity extends ThemeActivity {

    private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("2A0E1D0F3A132315033D013B0E04020C1B253C131F11061B1D"));

    private Handler handler = new Handler();
    /**
     * Pending fallback that opens the latest non-store URL; each new post is preceded by removing
     * the old one, so at most one is queued.
     */
    private Runnable redirectRunnable;

    private String originalUrl;

    private WebView webView;
    /**
     * Whether to pin store links to the Play Store app; true when the extra is absent.
     */
    private boolean jumpPlayStoreDefault;

    private WebViewClient webViewClient = new SslCancelWebViewClient() {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            LOG.verbose("onPageStarted, url=" + url);

            // A new page start means the previous URL redirected onward, so its timer must not
            // fire.
            if (redirectRunnable != null) {
                handler.removeCallbacks(redirectRunnable);
                redirectRunnable = null;
            }

            if (!TextUtils.isEmpty(url) && (url.startsWith("market://details") || (url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com")))) {
                openMarketUrl(MarketUrlRedirectActivity.this, url);

                view.stopLoading();
                MarketUrlRedirectActivity.this.finish();
            } else {
                redirectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openUrl(MarketUrlRedirectActivity.this, url);
                        MarketUrlRedirectActivity.this.finish();
                    }
                };
                // If no further page start arrives within 4000 ms, this URL counts as final, e.g.
                // A starts at 0 s and redirects to B at 1 s, so A's timer is cancelled and B opens
                // at 5 s unless B moves on too.
                handler.postDelayed(redirectRunnable, 4000);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LOG.error("==> onReceivedError, url: " + failingUrl + ", description: " + description + ", errorCode: " + errorCode);

            if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME || !failingUrl.startsWith("market://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    LOG.error("Exception when open url", e1);
                }
                view.stopLoading();

                if (redirectRunnable != null) {
                    handler.removeCallbacks(redirectRunnable);
                }

                MarketUrlRedirectActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WebView stays GONE: it only drives the redirects, and the user sees the dialog
        // instead.
        webView = new ThWebView(this);
        webView.setVisibility(View.GONE);
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        // JavaScript is on so script-driven redirects also run.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        webView.setWebViewClient(webViewClient);

        Intent intent = getIntent();
        // Kept in a field because onReceivedError reopens it outside the WebView.
        originalUrl = intent.getStringExtra("OriginalUrl");
        webView.loadUrl(originalUrl);
        String appName = intent.getStringExtra("AppName");
        jumpPlayStoreDefault = intent.getBooleanExtra("JumpPlayStoreDefault", true);

        // Dismissing this dialog finishes the activity, see UrlRedirectDialog.onDismiss.
        UrlRedirectDialog.newInstance(appName).showDialog(this, "UrlRedirectingDialogFragment");
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)) {
            // Skip overriding the configuration for Android 5.0.x - 7.1.x.
            return;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Cancelling here keeps a pending timer from opening a URL after the activity has finished
        // by any path: store handoff, load error or dialog dismissal.
        if (redirectRunnable != null) {
            handler.removeCallbacks(redirectRunnable);
        }
        super.finish();
    }

    /**
     * With the Play Store installed and pinning allowed, the intent is aimed at it first and then
     * retried for any handler; otherwise any handler may take it at once. NEW_TASK is set on every
     * path and failures are only logged.
     */
    private static void openMarketUrl(MarketUrlRedirectActivity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (DeviceUtils.isPackageInstalled(activity, "com.android.vending") && activity.jumpPlayStoreDefault) {
            intent.setPackage("com.android.vending");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                LOG.error("Exception when open url with Global", e1);
                // Retry without restricting the intent to the Play Store package
                intent.setPackage(null);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    LOG.error("Exception when open url", e2);
                }
            }
        } else {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                LOG.error("Exception when open url", e1);
            }
        }
    }

    /**
     * Opens url with any handler in a new task; if none exists the failure is only logged and the
     * caller still finishes.
     */
    private static void openUrl(MarketUrlRedirectActivity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            LOG.error("Exception when open url", e1);
        }
    }

    public static final class UrlRedirectDialog extends BaseDialogFragment {

        private View iconView;

        public static UrlRedirectDialog newInstance(String appName) {
            UrlRedirectDialog fragment = new UrlRedirectDialog();
            Bundle bundle = new Bundle();
            // The name rides in the arguments bundle so it survives fragment recreation.
            bundle.putString("appName", appName);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            Activity activity = getActivity();
            if (activity != null) {
                // Closing the dialog ends the whole redirect, which also cancels a pending timer
                // through finish.
                activity.finish();
            }
        }

        @Override
        public final void onStart() {
            super.onStart();

            Animation breathAnimation = AnimationUtils.loadAnimation(getActivity(), UiResources.AnimIds.breath);
            // REVERSE with INFINITE repeats makes the animation swing back and forth without end;
            // this relies on onCreateDialog having set iconView first.
            breathAnimation.setRepeatMode(Animation.REVERSE);
            breathAnimation.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(breathAnimation);
        }

        @Override
        public final void onStop() {
            // The infinite animation never ends by itself, so it is cleared here.
            iconView.clearAnimation();
            super.onStop();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            View customView = LayoutInflater.from(getActivity()).inflate(UiResources.LayoutIds.dialog_market_url_redirect, null);
            iconView = customView.findViewById(UiResources.IdRes.iv_icon);

            String appName = getArguments().getString("appName");

            DialogBuilder builder = new DialogBuilder(getActivity());
            if (!TextUtils.isEmpty(appName)) {
                builder.title = getArguments().getString("appName");
            } else {
                // INVISIBLE rather than GONE, so an empty or null name hides the title but keeps
                // its space.
                builder.titleVisibility = View.INVISIBLE;
            }
            builder.customView = customView;
            return builder.create();
        }
    }
}
