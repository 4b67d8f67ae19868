/*
 * Checks that DisplaySettings turns a stored font-size choice and a text-role id into a text size.
 * Each case writes the choice to MainPrefs, applies it to a new TextView, and reads the result
 * back in sp.
 */
package masterpiece.classic.book.display;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import masterpiece.classic.book.util.MainPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private static float sizeSp(Context context, int fontSize, int id) {
        MainPrefs.setFontSize(context, fontSize);
        TextView textView = new TextView(context);
        DisplaySettings.getInstance(context).applyTextSize(textView, id);
        // getTextSize returns pixels; dividing by scaledDensity converts back to sp, so the
        // expected values hold at any test density.
        return textView.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void textSizeFollowsTheStoredFontSize() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(16f, sizeSp(context, 0, 2), 0.01f);
        assertEquals(22f, sizeSp(context, 1, 2), 0.01f);
        assertEquals(34f, sizeSp(context, 2, 0), 0.01f);
        assertEquals(18f, sizeSp(context, 2, 4), 0.01f);
    }
}
