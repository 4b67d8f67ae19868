/*
 * Drives the library's widgets and screens the way a user or a page would. Each test builds an
 * activity, puts one component in it, and acts on it with clicks, touch events, measuring, web
 * view client callbacks or back presses. It then checks what a user would see or what got started:
 * views and their visibility, toasts, popups, dialogs, started intents and the state of animators.
 * The main looper is idled wherever a result is posted rather than delivered at once.
 */
package com.welvelix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.CircularProgressBar;
import com.welvelix.common.ui.view.NestedScrollWebView;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    @Test
    public void titleBarShowsTitleAndButtonsAndClicksReachListeners() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TitleBar titleBar = new TitleBar(activity);
        activity.setContentView(titleBar);
        List<String> clicked = new ArrayList<>();
        List<TitleBar.TitleButtonItem> items = new ArrayList<>();
        // Three items share an icon; each listener records its text followed by the position it is
        // called with.
        for (int text : new int[] {R.string.ok, R.string.cancel, R.string.more}) {
            items.add(new TitleBar.TitleButtonItem(new TitleBar.IconInfo(R.drawable.th_ic_vector_success),
                    new TitleBar.TextInfo(text), (view, item, position) -> clicked.add(activity.getString(text) + position)));
        }
        // The builder changes take effect only when apply() runs.
        titleBar.getConfigure()
                .setBackgroundColorRes(R.color.th_primary)
                .hideBackButton()
                .setButtonItems(items)
                .setTitleMode(TitleBar.TitleMode.View)
                .setTitleTextRes(TitleBar.TitleMode.View, R.string.geo_location_title)
                .apply();

        TextView title = titleBar.findViewById(R.id.th_tv_title);
        assertEquals(activity.getString(R.string.geo_location_title), title.getText().toString());
        assertEquals(View.GONE, titleBar.findViewById(R.id.th_btn_title_left_button).getVisibility());
        LinearLayout buttons = titleBar.findViewById(R.id.mode_view).findViewById(R.id.ll_right_button_container);
        // Two slots: the first item, then the overflow button for the other two.
        assertEquals(2, buttons.getChildCount());
        // The first slot holds the first item; clicking it records OK with position 0.
        View first = buttons.getChildAt(0).findViewById(R.id.ib_right_button);
        first.performClick();
        // A long click is consumed and shows the item's text as a toast.
        assertTrue(first.performLongClick());
        assertEquals(activity.getString(R.string.ok), ShadowToast.getTextOfLatestToast());

        // The second slot is the overflow button, and clicking it opens a popup window.
        buttons.getChildAt(1).findViewById(R.id.ib_right_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout menu = popup.getContentView().findViewById(R.id.popup_view_cont);
        // The popup lists the two items that didn't get a slot of their own.
        assertEquals(2, menu.getChildCount());
        assertEquals(activity.getString(R.string.more),
                ((TextView) menu.getChildAt(1).findViewById(R.id.tv_menu_item_name)).getText().toString());
        // The entry keeps its place in the full item list, so choosing more reports position 2,
        // and the popup closes.
        menu.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of(activity.getString(R.string.ok) + 0, activity.getString(R.string.more) + 2), clicked);
    }

    @Test
    public void toggleItemReportsItsNewStateUnlessVetoed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> changes = new ArrayList<>();
        // An array, so the listener can read a flag the test changes later.
        boolean[] allow = {true};
        // Id 7, title Night, starting off.
        ToggleItem item = new ToggleItem(activity, 7, "Night", false);
        item.setToggleButtonClickListener(new ToggleItem.OnToggleClickListener() {
            @Override public boolean onToggleRequested(int id, boolean currentIsOn) { return allow[0]; }
            @Override public void onToggleChanged(int id, boolean nowIsOn) { changes.add(id + "=" + nowIsOn); }
        });
        ThinkList list = new ThinkList(activity);
        List<ThinkListItem> items = new ArrayList<>();
        items.add(item);
        list.setAdapter(new ThinkListAdapter(items));
        activity.setContentView(list);

        View toggle = item.findViewById(com.welvelix.common.ui.thinklist.R.id.th_toggle_button);
        toggle.performClick();
        // Lets any posted work or animation of the toggle finish before its state is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(item.getToggleButtonStatus());
        allow[0] = false;
        toggle.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // With the request vetoed, the state stays on and no second change is reported.
        assertTrue(item.getToggleButtonStatus());
        assertEquals(List.of("7=true"), changes);
    }

    @Test
    public void redirectActivityFollowsTheUrlToTheStorePage() {
        // OriginalUrl is the page to load; AppName is shown in the redirecting dialog.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MarketUrlRedirectActivity.class)
                .putExtra("OriginalUrl", "https://example.org/go").putExtra("AppName", "Other Book");
        MarketUrlRedirectActivity activity = Robolectric.buildActivity(MarketUrlRedirectActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        // The web view is the only child of the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/go", shadowOf(webView).getLastLoadedUrl());
        TextView dialogTitle = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UrlRedirectingDialogFragment")).getDialog().findViewById(R.id.tv_title);
        assertEquals("Other Book", dialogTitle.getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page that isn't a store page starts nothing, so the next started activity below is the
        // store one.
        client.onPageStarted(webView, "https://example.org/hop", null);
        // A store URL is handed to an activity as its data, and the screen finishes.
        client.onPageStarted(webView, "https://play.google.com/store/apps/details?id=book.other", null);
        assertEquals("https://play.google.com/store/apps/details?id=book.other",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // Five more seconds pass without a second activity being started.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pagePromptShowsAsDialogAndReturnsTheTypedText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThWebView webView = new ThWebView(activity);
        List<String> answers = new ArrayList<>();
        // The receiver stores the text the prompt resolves with.
        JsPromptResult result = new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult()));
        // Returning true means the web view leaves the prompt to this dialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://example.org", "Name?", "Song", result));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page's message and default text fill the dialog.
        assertEquals("Name?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        EditText value = dialog.findViewById(R.id.et_value);
        assertEquals("Song", value.getText().toString());
        value.setText("Lin Chong");
        // The positive button confirms with the text now in the field, not the default.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Lin Chong"), answers);
    }

    @Test
    public void storeIntentCarriesPackageChannelAndCampaignAndFailureShowsToast() {
        Application app = RuntimeEnvironment.getApplication();
        // The package goes into the id parameter. bookshelf becomes utm_source, and cross is used
        // both as utm_medium and utm_campaign in the referrer.
        MarketLauncher.openMarket(app, "book.other", "bookshelf", "cross");
        Intent intent = shadowOf(app).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("market", uri.getScheme());
        assertEquals("book.other", uri.getQueryParameter("id"));
        assertEquals("utm_source=bookshelf&utm_medium=cross&utm_campaign=cross", uri.getQueryParameter("referrer"));

        // With activity checks on, starting an intent that nothing resolves throws, which takes
        // openMarket down its failure path.
        shadowOf(app).checkActivities(true);
        MarketLauncher.openMarket(app, "book.other", "bookshelf", "cross");
        assertEquals(app.getString(R.string.th_dialog_content_open_android_market_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageConfirmAndPromptLeftByBackAreCancelled() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThWebView webView = new ThWebView(activity);
        JsResult confirm = new JsResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "https://example.org", "Leave?", confirm);
        // Leaving a JS dialog with back cancels its result, for confirm and for prompt alike.
        ShadowDialog.getLatestDialog().onBackPressed();
        JsPromptResult prompt = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://example.org", "Name?", "Song", prompt);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true, true), List.of(shadowOf(confirm).wasCancelled(), shadowOf(prompt).wasCancelled()));
    }

    @Test
    public void nestedScrollWebViewTakesADrag() {
        NestedScrollWebView webView = new NestedScrollWebView(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), null);
        // The down event goes through intercept so the view records where the drag starts.
        webView.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Moving 40 pixels up from that point is taken as a drag.
        assertTrue(webView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 60, 0)));
    }

    @Test
    public void autoFitGridTakesAsManyColumnsAsFit() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThinkRecyclerView list = new ThinkRecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 1);
        list.setLayoutManager(grid);
        // Column width 300 in a view measured at 1000 wide gives 1000 / 300 = 3 whole columns, so
        // the span count becomes 3.
        list.setAutoFitGridLayoutColumnWidth(300);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(3, grid.getSpanCount());
    }

    @Test
    public void spinnerStopsWhileDetachedAndTurnsAgainWhenBack() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        CircularProgressBar bar = new CircularProgressBar(activity);
        content.addView(bar);
        bar.setIndeterminate(true);
        // Reads the private rotation animator so its running state can be checked.
        java.lang.reflect.Field field = CircularProgressBar.class.getDeclaredField("rotationAnimator");
        field.setAccessible(true);
        Animator spin = (Animator) field.get(bar);
        // Detaching the bar stops the spin, and attaching it again restarts it.
        content.removeView(bar);
        assertFalse(spin.isStarted());
        content.addView(bar);
        assertTrue(spin.isStarted());
    }
}
