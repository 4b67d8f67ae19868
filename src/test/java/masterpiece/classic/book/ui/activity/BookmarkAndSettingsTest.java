/*
 * Drives the bookmark, settings and introduction screens from a launch of the main screen, using
 * the AppTests helpers to launch, take the next started activity, let the main looper settle and
 * lay out lists. Row 0 of the main list is its header, which holds the bookmark, settings and
 * introduction controls, and chapter n sits at row n. After a setting changes, open screens are
 * recreated, so the tests fetch the current instance again instead of reusing the one they hold.
 */
package masterpiece.classic.book.ui.activity;

import static masterpiece.classic.book.AppTests.launch;
import static masterpiece.classic.book.AppTests.next;
import static masterpiece.classic.book.AppTests.settle;
import static masterpiece.classic.book.AppTests.tapTitleItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import masterpiece.classic.book.AppTests;
import masterpiece.classic.book.R;
import masterpiece.classic.book.display.DisplaySettings;
import masterpiece.classic.book.util.MainPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkAndSettingsTest {
    /**
     * Application context used to read the preferences the screens write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTests.newProcess();
    }

    /**
     * The list is laid out first so its rows exist as children; position 0 is the header.
     */
    private static View row(Activity activity, int position) {
        return AppTests.laidOut(activity.findViewById(R.id.rv_main)).getChildAt(position);
    }

    @Test
    public void bookmarkAChapterAndFindItOnTheBookmarksScreen() throws Exception {
        Activity main = launch();
        // The header's bookmark button opens the bookmarks screen, which shows its empty view
        // before any chapter is marked.
        row(main, 0).findViewById(R.id.iv_fav).performClick();
        Activity bookmarks = next(main);
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.rl_empty_view).getVisibility());

        // Row 3 is the third chapter, which the bookmarks list later shows as 第三回.
        row(main, 3).performClick();
        Activity detail = next(main);
        // Bookmarking is a title-bar item found by its label; the toast confirms the new state.
        tapTitleItem(detail, detail.getString(R.string.title_bookmark));
        assertEquals(detail.getString(R.string.text_have_bookmarked), ShadowToast.getTextOfLatestToast());

        // A new bookmarks screen is opened so it lists the marks as they stand now, not as they
        // were when the first one was built.
        bookmarks = launchBookmarks(main);
        assertEquals(View.GONE, bookmarks.findViewById(R.id.rl_empty_view).getVisibility());
        assertEquals("第三回", ((TextView) row(bookmarks, 0).findViewById(R.id.tv_title)).getText().toString());
        row(bookmarks, 0).performClick();
        detail = next(bookmarks);
        // The same item on a chapter that is already bookmarked removes the mark, so the next
        // bookmarks screen is empty again.
        tapTitleItem(detail, detail.getString(R.string.title_bookmark));
        assertEquals(detail.getString(R.string.text_have_canceled_bookmark), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, launchBookmarks(main).findViewById(R.id.rl_empty_view).getVisibility());
    }

    /**
     * Opens a bookmarks screen from the main list's header each time it is called.
     */
    private static Activity launchBookmarks(Activity main) throws Exception {
        row(main, 0).findViewById(R.id.iv_fav).performClick();
        return next(main);
    }

    @Test
    public void settingsSwitchModeFontSizeAndFont() throws Exception {
        Activity main = launch();
        row(main, 0).findViewById(R.id.iv_settings).performClick();
        Activity settings = next(main);

        // Night mode both stores the choice and sets AppCompat's default mode; settle lets the
        // activity be recreated, so settings is looked up again before the next tap.
        settings.findViewById(R.id.iv_night_mode).performClick();
        assertTrue(MainPrefs.isNightModeEnabled(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        settle();
        settings = AppTests.current(SettingsActivity.class);
        settings.findViewById(R.id.iv_day_mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        settle();
        settings = AppTests.current(SettingsActivity.class);

        // The slider's lowest stop is the large size; the open screens are drawn again.
        View slider = settings.findViewById(R.id.v_font_size_slide);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x 10, y 120, with no down event before it, is enough for the slider
        // to take its leftmost stop.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 120, 0));
        settle();
        assertEquals(2, MainPrefs.getFontSize(app));
        // The settings instance in hand was destroyed by the redraw, so later steps fetch the
        // current one.
        assertTrue(settings.isDestroyed());
        // The chapter list's rows follow: title, preview and length at the large sizes, in Songti.
        View chapter = row(AppTests.current(MainActivity.class), 1);
        assertEquals(24f, sizeSp(chapter, R.id.tv_title), 0.01f);
        assertEquals(20f, sizeSp(chapter, R.id.tv_preview), 0.01f);
        assertEquals(18f, sizeSp(chapter, R.id.tv_length), 0.01f);
        assertSame(DisplaySettings.getInstance(app).typeface, ((TextView) chapter.findViewById(R.id.tv_title)).getTypeface());

        settings = AppTests.current(SettingsActivity.class);
        // Following the system font turns Songti off; the icon switches to the partial-checked
        // drawable, and after the redraw the list titles no longer use the shared typeface.
        settings.findViewById(R.id.v_follow_system).performClick();
        assertFalse(MainPrefs.isSongtiEnabled(app));
        assertEquals(R.drawable.th_ic_vector_partial_checked,
                shadowOf(((ImageView) settings.findViewById(R.id.iv_follow_system)).getDrawable()).getCreatedFromResId());
        settle();
        chapter = row(AppTests.current(MainActivity.class), 1);
        assertNotSame(DisplaySettings.getInstance(app).typeface, ((TextView) chapter.findViewById(R.id.tv_title)).getTypeface());
        settings = AppTests.current(SettingsActivity.class);

        settings.findViewById(R.id.v_about).performClick();
        assertTrue(next(settings) instanceof AboutActivity);
        assertTrue(settings.isFinishing());
    }

    /**
     * Converts a row's pixel text size back to sp with the row's own display metrics.
     */
    private static float sizeSp(View row, int id) {
        return ((TextView) row.findViewById(id)).getTextSize() / row.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void introductionOpensFromTheHeaderAndCloses() throws Exception {
        Activity main = launch();
        row(main, 0).findViewById(R.id.tv_brief_introduction).performClick();
        Activity introduction = next(main);
        // The close control carries text, so the cast to TextView holds and a non-empty label is
        // expected.
        assertTrue(((TextView) introduction.findViewById(R.id.iv_close)).getText().length() > 0);
        introduction.findViewById(R.id.iv_close).performClick();
        assertTrue(introduction.isFinishing());
    }
}
