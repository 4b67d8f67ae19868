/*
 * Simulates 30 launches by creating MainActivity each time and sorting every activity it starts
 * into rate prompts and the rest, which are counted as bookshelf prompts. The launch numbers show
 * each prompt first at its start launch, then every six launches, four times in all within 30
 * launches.
 */
package masterpiece.classic.book.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import masterpiece.classic.book.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the reading jobs rest on: when the launch prompts come.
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
            // Only create() runs, so only the activities onCreate starts are collected for each
            // launch.
            Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
            // Drains every activity this launch started; any that is not RateActivity goes to the
            // bookshelf list.
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                String screen = started.getComponent().getClassName();
                (screen.equals(RateActivity.class.getName()) ? rate : bookshelf).add(launch);
            }
        }
        assertEquals(Arrays.asList(5, 11, 17, 23), rate);
        assertEquals(Arrays.asList(3, 9, 15, 21), bookshelf);
    }
}
