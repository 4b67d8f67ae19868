/*
 * Opens the remaining screens through the taps the app offers: the bookshelf from the main list's
 * header, the rate prompt at the fifth launch, About and the privacy policy through settings, and
 * the developer panel behind a long press. Results are read from started intents, toasts,
 * MainPrefs and AdPreferences. settingsThenAbout gives three of the tests the shared path from
 * main through settings to About.
 */
package masterpiece.classic.book.ui.activity;

import static masterpiece.classic.book.AppTests.launch;
import static masterpiece.classic.book.AppTests.next;
import static masterpiece.classic.book.AppTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ad.config.AdPreferences;

import java.time.Duration;
import java.util.Map;

import masterpiece.classic.book.AppTests;
import masterpiece.classic.book.R;
import masterpiece.classic.book.util.MainPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's other screens, each opened where the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTests.newProcess();
    }

    /**
     * Lays the list out so its attached rows can be fetched by position; position 0 is the header.
     */
    private static View child(RecyclerView list, int position) {
        return AppTests.laidOut(list).getChildAt(position);
    }

    /**
     * Returns the About screen reached from the settings button in the main list's header.
     */
    private static Activity settingsThenAbout() throws Exception {
        Activity main = launch();
        child(main.findViewById(R.id.rv_main), 0).findViewById(R.id.iv_settings).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.v_about).performClick();
        return next(settings);
    }

    @Test
    public void bookshelfListsTheOtherBooksAndOpensTheirStorePage() throws Exception {
        Activity main = launch();
        child(main.findViewById(R.id.rv_main), 0).findViewById(R.id.iv_bookstore).performClick();
        Activity bookshelf = next(main);
        RecyclerView books = bookshelf.findViewById(R.id.rv_books);
        // The header and the five books of remote config's default list, this book left out.
        assertEquals(6, books.getAdapter().getItemCount());
        View first = child(books, 1);
        assertEquals("孙子兵法", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        // The store intent is taken from what the bookshelf started; its data holds the chosen
        // book's package id.
        Intent market = shadowOf(bookshelf).getNextStartedActivity();
        assertTrue(market.getDataString().contains("book.classic.book.literature.sunzibingfa"));
    }

    @Test
    public void rateAtTheFifthLaunchNeedsStarsAndFiveStarsOpenTheStore() throws Exception {
        // Storing 4 makes this launch the fifth, the one at which the rate prompt is started.
        MainPrefs.setLaunchTimes(app, 4);
        Activity main = launch();
        Intent prompt;
        // main can start other screens first, so started intents are skipped until the rate
        // screen's; if none matches, the loop ends in a NullPointerException.
        do {
            prompt = shadowOf(main).getNextStartedActivity();
        } while (!prompt.getComponent().getClassName().equals(RateActivity.class.getName()));
        // AppTests.start builds the rate screen from the recorded intent, because Robolectric only
        // records an activity's start.
        Activity rate = AppTests.start(prompt);
        // Without stars the primary button shows a toast and keeps the screen open.
        rate.findViewById(R.id.btn_primary).performClick();
        assertEquals(rate.getString(R.string.th_toast_rate_stars_not_rated), ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());

        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.findViewById(R.id.btn_primary).performClick();
        // Five stars open a page whose data holds the app's package name, and the prompt is set
        // never to show again.
        assertTrue(shadowOf(rate).getNextStartedActivity().getDataString().contains(app.getPackageName()));
        assertTrue(MainPrefs.isRateNeverShow(app));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionOpensThePolicyAndRefusesAWrongPassword() throws Exception {
        FragmentActivity about = (FragmentActivity) settingsThenAbout();
        assertEquals("版本 1.0.5", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        assertTrue(next(about) instanceof PrivacyPolicyActivity);

        about.findViewById(R.id.tv_copy_right).performLongClick();
        settle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("developerPanelConfirmDialog")).getDialog();
        // A wrong password starts nothing, leaves the door shut and keeps the dialog showing.
        editText(dialog.getWindow().getDecorView()).setText("open sesame");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(MainPrefs.isDeveloperDoorOpened(app));
        assertTrue(dialog.isShowing());
    }

    /**
     * Depth-first search for the first EditText under view; returns null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the toggle inside the list item with the given id, then runs the main looper one
     * second ahead so work the toggle posts with a delay is done.
     */
    private static void toggle(Activity activity, int item) {
        activity.findViewById(item).findViewById(R.id.th_toggle_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void developerPanelBehindTheOpenDoorWithItsAdsAndMiscScreens() throws Exception {
        // With the door already open, the same long press goes straight to the developer screen.
        MainPrefs.setDeveloperDoorOpened(app);
        Activity about = settingsThenAbout();
        about.findViewById(R.id.tv_copy_right).performLongClick();
        FragmentActivity developer = (FragmentActivity) next(about);
        assertTrue(developer instanceof DeveloperActivity);

        // The developer items are found by numeric ids: 101 turns debug on, 102 asks for a fake
        // region, 103 clears the Glide cache, 8 opens ads, 6 opens misc and 105 crashes.
        toggle(developer, 101);
        assertTrue(MainPrefs.isDebugEnabled(app));
        toggle(developer, 102);
        settle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) developer.getSupportFragmentManager()
                .findFragmentByTag("UseFakeRegionDialogFragment")).getDialog();
        // The region entry is trimmed and upper-cased, so " jp" is stored as JP.
        editText(dialog.getWindow().getDecorView()).setText(" jp");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("JP", MainPrefs.getFakeRegion(app));
        developer.findViewById(103).performClick();
        assertEquals("Glide cache cleared", ShadowToast.getTextOfLatestToast());

        developer.findViewById(8).performClick();
        Activity ads = next(developer);
        toggle(ads, 1);
        toggle(ads, 2);
        // Items 1 and 2 of the ads screen turn on test ads and always-show-ads.
        assertTrue(AdPreferences.isTestAdEnabled(app));
        assertTrue(MainPrefs.isAlwaysShowAds(app));

        developer.findViewById(6).performClick();
        Activity misc = next(developer);
        settle();
        TextView advertisingId = misc.findViewById(7).findViewById(R.id.th_tv_list_item_comment);
        // Item 7 of the misc screen shows a 36-character id, the length of a hyphenated UUID.
        assertEquals(36, advertisingId.getText().length());

        // The crash item throws straight out of performClick, so the exception is caught here and
        // its message checked.
        try {
            developer.findViewById(105).performClick();
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Test Crash", expected.getMessage());
        }
    }

    @Test
    public void privacyPolicyLoadsItsPageAndAnErrorClosesIt() throws Exception {
        Activity about = settingsThenAbout();
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Activity policy = next(about);
        WebView webView = policy.findViewById(R.id.wv_main);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL has to hold the policy path with a lan parameter and appv=6; the URL
        // doubles as the failure message.
        assertTrue(url, url.contains("/shuihuzhuan/privacy_policy?lan=") && url.contains("&appv=6&"));
        // A failed image of the page leaves it open; a failed page closes it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Errors are fed to the WebViewClient directly; only a main-frame failure shows the
        // network toast and finishes the screen.
        client.onReceivedError(webView, request(false), null);
        assertFalse(policy.isFinishing());
        client.onReceivedError(webView, request(true), null);
        assertEquals(policy.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(policy.isFinishing());
    }

    /**
     * Builds a request that varies only in isForMainFrame, the one property the policy screen's
     * error handling is checked against.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://policy-pages.example/a.png"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
