package masterpiece.classic.book.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import masterpiece.classic.book.AppTests;
import masterpiece.classic.book.R;
import masterpiece.classic.book.display.DisplayOptionsHolder;
import masterpiece.classic.book.ui.fragment.CommentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the reading jobs rest on: when the launch prompts come, and which page each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTests.newProcess();
    }

    @Test
    public void ratePromptAtFiveThenSixLaterAndBookshelfAtThreeThenEverySixUntilTheirLimits() {
        List<Integer> rate = new ArrayList<>();
        List<Integer> bookshelf = new ArrayList<>();
        for (int launch = 1; launch <= 30; launch++) {
            Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                String screen = started.getComponent().getClassName();
                (screen.equals(RateActivity.class.getName()) ? rate : bookshelf).add(launch);
            }
        }
        assertEquals(Arrays.asList(5, 11, 17, 23), rate);
        assertEquals(Arrays.asList(3, 9, 15, 21), bookshelf);
    }

    @Test
    public void tabsSkipDisabledPagesAndEachTabShowsItsOwnPage() throws Exception {
        DisplayOptionsHolder.options = new DisplayOptionsHolder.DisplayOptions() {
            public boolean isNightMode() { return false; }
            public boolean isFullScreen() { return false; }
            public boolean isAutoScroll() { return false; }
            public boolean showTranslation() { return false; }
            public boolean showComment() { return true; }
            public boolean showExample() { return false; }
        };
        Activity main = AppTests.launch();
        RecyclerView list = AppTests.laidOut(main.findViewById(R.id.rv_main));
        list.getChildAt(1).performClick();
        FragmentActivity detail = (FragmentActivity) AppTests.next(main);
        TabLayout tabs = detail.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(detail.getString(R.string.comment), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        AppTests.settle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("f1") instanceof CommentFragment);
    }
}
