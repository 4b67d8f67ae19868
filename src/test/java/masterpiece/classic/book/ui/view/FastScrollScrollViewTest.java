/*
 * Checks under Robolectric, with native graphics, that FastScrollScrollView's fast-scroll thumb
 * takes a drag only while it is shown. A 400 by 1000 px scroll view holds 5000 px of content, so
 * its scroll range is 4000 px. Drags near its right edge either miss the hidden thumb or move the
 * content in proportion. The main looper is idled first so layout has run, and later so the hide
 * delay passes.
 */
package masterpiece.classic.book.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastScrollScrollViewTest {

    /**
     * Sends down, move and up at x 395, just inside the 400 px width, all with one timestamp, so
     * each drag is a single jump from fromY to toY.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 395, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, toY, 0));
    }

    @Test
    public void thumbDragsWhileShownAndLetsGoOnceFaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastScrollScrollView scrollView = new FastScrollScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(5000);
        scrollView.addView(content);
        scrollView.fastScrollEnabled = true;
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(scrollView, new FrameLayout.LayoutParams(400, 1000));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888));

        // Hidden at first: dragging at the thumb's place does not move the thumb.
        drag(scrollView, 5, 489);
        assertEquals(0, scrollView.getScrollY());

        // A scroll shows the thumb; dragging it half way down scrolls about half the range.
        scrollView.scrollTo(0, 100);
        drag(scrollView, 30, 514);
        int scrollY = scrollView.getScrollY();
        // The drag moves 484 px, about half of the 1000 px track, and half the 4000 px range is
        // 2000, so the bounds allow some slack in how the track maps onto the range.
        assertTrue(scrollY > 1900 && scrollY < 2300);

        // After the delay it fades, and once faded it no longer takes the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A draw follows each idle so the view can update its fade state while drawing.
        scrollView.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollView.draw(canvas);
        drag(scrollView, 514, 714);
        // A drag down that the thumb does not take can only scroll a scroll view's content back
        // up, so scrollY must not grow.
        assertTrue(scrollView.getScrollY() <= scrollY);
    }
}
