/*
 * Shows the privacy policy as a web page in a WebView, under a title bar whose back button closes
 * the screen. onCreate builds the page URL from the internal app name, the current locale's
 * language and country, the app version code and today's date, adds an optional "anchor" extra,
 * and loads it. A WebViewClient turns the swipe-refresh spinner on when a page starts and off when
 * it finishes, and closes the screen with a network toast if the main page fails. The pull gesture
 * itself is disabled, so the spinner only shows loading. onDestroy destroys the WebView.
 */
package masterpiece.classic.book.ui.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import masterpiece.classic.book.util.AppInfo;
import masterpiece.classic.book.util.activity.EventBusActivity;

public class PrivacyPolicyActivity extends EventBusActivity {
    private static final ThLogger LOG = ThLogger.getLogger(PrivacyPolicyActivity.class);

    SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configurator configure = titleBar.getConfigure();
        configure
                .setBackgroundColor(R.color.text_article)
                .setTitle(TitleBar.TitleMode.View, R.string.privacy_policy)
                .showBackButton(R.drawable.ic_vector_arrow_back, this::onBackClicked)
                .apply();

        webView = findViewById(R.id.wv_main);

        Locale defaultLocale = LocaleUtils.getLocale();
        // Language and country are lower-cased with the locale's own rules, and the date uses the
        // yyyyMMdd pattern. For example, a zh_CN locale gives lan=zh&rg=cn, and appv carries the
        // version code as returned by AppInfo.
        String urlText = String.format("https://policy-pages.example/%s/privacy_policy"
                        + "?lan=%s&rg=%s&appv=%s&dt=%s"
                        + "&display_mode=embeddedview",
                getString(R.string.internal_app_name).toLowerCase(),
                defaultLocale.getLanguage().toLowerCase(defaultLocale),
                defaultLocale.getCountry().toLowerCase(defaultLocale),
                AppInfo.getVersionCode(),
                new SimpleDateFormat("yyyyMMdd", defaultLocale).format(new Date()));

        // The anchor is appended after the query string as a #fragment so the page can jump to a
        // section; a missing or empty extra leaves the URL unchanged.
        String anchor = getIntent().getStringExtra("anchor");
        if (!TextUtils.isEmpty(anchor)) {
            urlText += ("#" + anchor);
        }
        LOG.debug("URL: " + urlText);
        webView.loadUrl(urlText);

        // Wide viewport lets the page's own viewport settings drive layout, and turning overview
        // mode off stops the page from being zoomed out to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // These callbacks use swipeRefreshLayout, which is only assigned further down in onCreate.
        // They arrive on the main thread after onCreate has returned.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // An error loading the page itself shows a network toast and closes the screen; a
            // failed image or script of a loaded page leaves it open.
            @Override
            public void onReceivedError(
                    WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(PrivacyPolicyActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(PrivacyPolicyActivity::onRefreshRequested);
        swipeRefreshLayout.setColorSchemeResources(R.color.th_holo_blue_bright,
                R.color.th_holo_green_light, R.color.th_holo_orange_light, R.color.th_holo_red_light);

        // Pull-to-refresh is switched off, which leaves the empty onRefreshRequested listener
        // unreachable by gesture. The spinner is then driven only by the page callbacks above.
        swipeRefreshLayout.setEnabled(false);
    }

    private static void onRefreshRequested() {
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration is passed on only below API 21 or above API 25. On Lollipop
        // through Nougat MR1 the call is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and its field cleared before the base class finishes its own
        // teardown.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private void onBackClicked(View v) {
        finish();
    }

}
