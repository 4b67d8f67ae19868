/*
 * Walks the main reading paths from a fresh launch: the chapter list and its startup bookkeeping,
 * the header's links and the two-press exit, a chapter's tabbed detail screen, and the read mark.
 * The main list holds a header at position 0 and the four chapters after it, so chapter n sits at
 * position n. Results are read through MainPrefs, BookDao and the toasts the screens post.
 */
package masterpiece.classic.book.ui.activity;

import static masterpiece.classic.book.AppTests.launch;
import static masterpiece.classic.book.AppTests.next;
import static masterpiece.classic.book.AppTests.settle;
import static masterpiece.classic.book.AppTests.titleButtons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ad.AdManager;

import java.time.Duration;

import masterpiece.classic.book.AppTests;
import masterpiece.classic.book.R;
import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.display.DisplaySettings;
import masterpiece.classic.book.util.MainPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The reading jobs, each run from the app's start as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTests.newProcess();
    }

    /**
     * laidOut makes the list attach its rows before any child is fetched by position.
     */
    private static RecyclerView list(Activity activity) {
        return AppTests.laidOut(activity.findViewById(R.id.rv_main));
    }

    /**
     * Reads a TextView's text under root by id; the cast fails if the id names some other kind of
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheChapterListAndRunsTheStartupSteps() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        RecyclerView list = list(main);
        // Five items: the header plus the four sample chapters.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("第一回", text(list.getChildAt(1), R.id.tv_title));
        // A chapter without a subtitle previews its text.
        assertTrue(text(list.getChildAt(2), R.id.tv_preview).startsWith("却说石青"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_bottom_banner_container).getVisibility());
        // The title bar is clear over the header and fades in, with its buttons, as the list scrolls.
        View titleBar = main.findViewById(R.id.title_bar);
        // The list is given a fixed 480 by 400 px size so it has room to scroll by a known amount.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        // Before any scroll the title bar is fully transparent and none of its buttons are shown.
        assertEquals(0f, titleBar.getAlpha(), 0.01f);
        assertTrue(titleButtons(main).isEmpty());
        // Scrolling by the header's height minus the title bar's brings the header's bottom level
        // with the bar, the point at which the bar is fully opaque.
        list.scrollBy(0, list.getChildAt(0).getHeight() - titleBar.getHeight());
        assertEquals(1f, titleBar.getAlpha(), 0.01f);
        assertFalse(titleButtons(main).isEmpty());

        // These are the startup steps: the launch count, a per-user random number, the install
        // time, the recorded data version and the ad library's setup.
        assertEquals(1, MainPrefs.getLaunchTimes(app));
        assertTrue(MainPrefs.getUserRandomNumber(app) >= 0);
        assertTrue(MainPrefs.getInstallTime(app) > 0);
        assertEquals(1, MainPrefs.getCurrentDataVersionCode(app));
        assertTrue(AdManager.getInstance().inited);
    }

    @Test
    public void headerLinksOpenTheirScreensAndBackTwiceExits() throws Exception {
        Activity main = launch();
        View header = list(main).getChildAt(0);
        // Each header link starts its screen, and next(main) returns the screen just started from
        // main.
        header.findViewById(R.id.tv_check_more).performClick();
        assertTrue(next(main) instanceof IntroductionActivity);
        header.findViewById(R.id.iv_fav).performClick();
        assertTrue(next(main) instanceof BookmarkActivity);
        header.findViewById(R.id.iv_settings).performClick();
        assertTrue(next(main) instanceof SettingsActivity);
        // The dot on the bookstore button shows until the bookshelf is first opened; after settle
        // the rebound header no longer shows it.
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_highlight_dot).getVisibility());
        header.findViewById(R.id.iv_bookstore).performClick();
        assertTrue(next(main) instanceof BookshelfActivity);
        assertTrue(MainPrefs.hasClickedBookshelf(app));
        settle();
        assertEquals(View.GONE, list(main).getChildAt(0).findViewById(R.id.iv_highlight_dot).getVisibility());

        // Moving the clock 10 s ahead makes the first back press count as a new one, so it only
        // shows the exit toast; the second, right after it, finishes the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        main.onBackPressed();
        assertEquals(main.getString(R.string.th_toast_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void readAChapterInItsTabsWithTheChosenFontAndSize() throws Exception {
        Activity main = launch();
        // Position 1 is the first chapter.
        list(main).getChildAt(1).performClick();
        Activity detail = next(main);
        TabLayout tabs = detail.findViewById(R.id.tablayout);
        // Four tabs; tab 2 shows the chapter's comment column, which begins 开篇以钟声起兴.
        assertEquals(4, tabs.getTabCount());
        assertEquals("评析", tabs.getTabAt(2).getText().toString());

        TextView content = detail.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("话说江南"));
        assertEquals(DisplaySettings.getInstance(app).typeface, content.getTypeface());
        // The content size is compared in sp by dividing pixels by scaledDensity.
        assertEquals(18f, content.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Opening the first chapter stores its id, 1, as the last one read.
        assertEquals(1, MainPrefs.getLastReadMenuId(app));

        tabs.getTabAt(2).select();
        // settle gives the selected tab's page time to be added before it is looked up by the tag
        // f2.
        settle();
        View page = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("f2").getView();
        assertTrue(text(page, R.id.tv_content).startsWith("开篇以钟声起兴"));
    }

    @Test
    public void markReadAfterConfirmingAndUnmarkAtOnce() throws Exception {
        Activity main = launch();
        list(main).getChildAt(1).performClick();
        FragmentActivity detail = (FragmentActivity) next(main);
        // The first title button asks for confirmation before marking the chapter read; settle
        // lets the dialog fragment be added before it is found by tag.
        titleButtons(detail).get(0).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("MarkReadDialogFragment");
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(detail.getString(R.string.text_have_read), ShadowToast.getTextOfLatestToast());
        // The first row from getAllBooks is the chapter opened from position 1.
        assertTrue(new BookDao(app).getAllBooks().get(0).isRead);

        // Unmarking needs no dialog: the toast and the database change both follow the tap at
        // once.
        titleButtons(detail).get(0).performClick();
        assertEquals(detail.getString(R.string.text_cancel_have_read), ShadowToast.getTextOfLatestToast());
        assertFalse(new BookDao(app).getAllBooks().get(0).isRead);
    }
}
