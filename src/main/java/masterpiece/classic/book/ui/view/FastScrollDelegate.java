package masterpiece.classic.book.ui.view;

import android.content.Context;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

import com.welvelix.common.ThLogger;

/**
 * Draws and drives a draggable vertical thumb for the host's view, replacing the view's own
 * vertical scrollbar.
 */
final class FastScrollDelegate {
    private static final ThLogger LOG = ThLogger.forTag("FastScrollDelegate");

    /**
     * The delay before a scrollbar fades out.
     */
    static long fadeOutDelay = 1500;

    /**
     * The view whose scrollbars we're showing.
     */
    final View view;

    private final float density;

    /**
     * The drawable to use for the scrollbar.
     */
    Drawable thumb;

    /**
     * The location and size of the scrollbar's draggable "thumb".
     */
    final Rect bounds;

    /**
     * The vertical touch offset used during thumb drags.
     */
    private float lastTouchY;

    /**
     * Whether the thumb should be resized based on the contents.
     */
    private boolean scaleThumb;

    /**
     * The minimum size of the thumb.
     */
    private int minimumSize;

    /**
     * Whether the scrollbar is currently grabbed or not.
     */
    boolean dragging = false;

    /**
     * Object that controls the fading state of the scrollbars.
     */
    final ScrollFader fader;

    /**
     * The drawable states of the scrollbar thumb.
     */
    private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };

    private static final int[] EMPTY_STATE = {};

    /**
     * The host that implements scrollable views.
     */
    private final FastScrollable host;

    /**
     * Default properties.
     */
    private static int DEFAULT_THICKNESS = 20;
    private static int DEFAULT_TOUCH_WIDTH = 32;

    private static int INSET_X = 4;
    private static int INSET_Y = 4;

    private static int DEFAULT_NORMAL_COLOR = 0x80808080;
    private static int DEFAULT_PRESSED_COLOR = 0xff03a9f4;

    private FastScrollDelegate(final FastScrollable host, int width, int height, Drawable thumb) {
        this.view = host.getFastScrollableView();
        // Turned off so the built-in scrollbar is not drawn alongside this thumb.
        this.view.setVerticalScrollBarEnabled(false);
        
        final Context context = this.view.getContext();
        this.density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel, e.g. 32 dp at density 2.0 gives 64 px; this is also the
        // thumb height when it is not scaled.
        this.minimumSize = (int) (DEFAULT_TOUCH_WIDTH * density + 0.5f);
        // The width set here is kept as the thumb thickness by moveThumb, which only moves the
        // rect.
        this.bounds = new Rect(0, 0, width, height);
        this.thumb = thumb;
        this.host = host;

        ViewConfiguration.get(context);
        this.fader = new ScrollFader(this.view);

        scaleThumb = false;
    }

    /**
     * Triggers the scrollbars to show and fade after a default delay.
     */
    final boolean show() {
        // Showing waits four times the platform scroll delay before the fade may start.
        long delay = fader.scrollDefaultDelay * 4;
        return scheduleFade(delay);
    }

    /**
     * Fades the scrollbars after a specified delay.
     */
    final boolean scheduleFade(long delay) {
        ViewCompat.postInvalidateOnAnimation(view);
        
        if (!dragging) {
            // Use a minimum delay so the user has time to see the scrollbars.
            if (fader.state == ScrollFader.SCROLLBARS_HIDDEN) {
                // Scrollbars that were hidden stay up at least 750 ms before fading.
                delay = Math.max(750, delay);
            }

            // Stored as an absolute time so that run() can tell an early callback from a due one.
            long startTime = AnimationUtils.currentAnimationTimeMillis() + delay;
            fader.startTime = startTime;
            fader.state = ScrollFader.SCROLLBARS_VISIBLE;

            // Drops any earlier fade post, so only the latest schedule takes effect.
            view.removeCallbacks(fader);
            view.postDelayed(fader, startTime - AnimationUtils.currentAnimationTimeMillis());
        }

        // Always false, whether or not a fade was scheduled.
        return false;
    }

    /**
     * Handles the scrollbar related touch events.
     */
    final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // While hidden the thumb cannot be grabbed, and the touch goes to the view.
                if (fader.state == ScrollFader.SCROLLBARS_HIDDEN) {
                    // Do not capture touch events.
                    dragging = false;
                    return false;
                }

                if (!dragging) {
                    // Update the metrics for the current scroll position.
                    moveThumb(0);

                    final float touchX = event.getX();
                    // Hit test includes the edges of the thumb rect.
                    boolean withinRangeY = touchY >= bounds.top && touchY <= bounds.bottom;
                    boolean withinRangeX = touchX >= bounds.left && touchX <= bounds.right;

                    if (withinRangeY && withinRangeX) {
                        // Intercept the touch event.
                        dragging = true;
                        lastTouchY = touchY;

                        // Dispatch this event to the host view in order to
                        // trigger any pending clicks.
                        host.forwardTouchEvent(event);

                        // Cancel any pending touch input.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        host.forwardTouchEvent(cancel);
                        cancel.recycle();
                        
                        setPressedState(true);

                        // Update the metrics for the initial touch.
                        moveThumb(0);
                        
                        // Stops a pending fade so the thumb stays visible while it is held.
                        view.removeCallbacks(fader);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    // lastTouchY only advances when the rounded delta is non-zero, so sub-pixel
                    // moves add up instead of being lost.
                    final float dy = touchY - lastTouchY;
                    final int deltaY = Math.round(dy);
                    if (deltaY != 0) {
                        moveThumb(deltaY);
                        lastTouchY = touchY;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    setPressedState(false);
                    dragging = false;
                    // After release the thumb stays 1500 ms before fading, unless fadeOutDelay has
                    // been changed.
                    scheduleFade(fadeOutDelay);
                }
                break;
            }
        }

        if (dragging) {
            view.invalidate();

            // Prevent the parent view from intercepting touch events.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // This event is handled by dragging.
            return true;
        }

        // This event is not handled.
        return false;
    }

    /**
     * Sets the pressed state for the scrollbars.
     * 
     * @param pressed The new pressed state.
     */
    private void setPressedState(boolean pressed) {
        final int[] state = pressed ? STATE_PRESSED : EMPTY_STATE;
        thumb.setState(state);
        view.invalidate();
    }

    /**
     * Moves the thumb to the specified delta (relative to current metrics)
     * at which to position the scrollbar, if enabled.
     *
     * @param dy The amount of movement to apply to the scrollbar.
     * @return {@code true} if successful, {@code false} otherwise.
     */
    final boolean moveThumb(int dy) {
        // Save the current scrollbar size.
        final int thickness = bounds.width();

        // Always anchor the thumb to the view size.
        bounds.right = view.getWidth();
        bounds.left = bounds.right - thickness;

        // Nothing to scroll without a scroll range.
        final int scrollExtent = host.getScrollExtent();
        // Returns before the vertical bounds are updated, so the thumb keeps its last position.
        if (scrollExtent <= 0) {
            return false;
        }

        // The offset position in the virtual scroll.
        final int rangeY = host.getScrollOffset();
        final int visibleCount = host.getVisibleExtent();
        // Example: extent 1000, visible 200 gives a max of 800; an offset of 400 gives
        // virtualPercentY 0.5.
        final int virtualScrollMax = scrollExtent - visibleCount;
        if (virtualScrollMax <= 0) {
            return false;
        }

        final float virtualPercentY = rangeY * 1.0f / virtualScrollMax;
        final float viewPercent = visibleCount * 1.0f / scrollExtent;

        LOG.debug("==> percent: " + virtualPercentY);

        // The height available to the scrollbar.
        final int virtualHeight = view.getHeight() - host.getScrollViewOffset();

        // The thumb height, optionally scaled by the visible fraction.
        final int barHeight;
        if (scaleThumb) {
            // Example: virtualHeight 1000 and viewPercent 0.2 give 200 px, never less than
            // minimumSize.
            int scaledHeight = Math.round(virtualHeight * viewPercent);
            barHeight = Math.max(minimumSize, scaledHeight);
        } else {
            barHeight = minimumSize;
        }

        // Set the bounds of the thumb within the scrollbar.
        bounds.bottom = bounds.top + barHeight;

        // Determine the local scrollbar range from top to bottom-height.
        final int barHeightDelta = virtualHeight - barHeight;
        final float barHeightDeltaF = (float) barHeightDelta;
        int thumbOffset = Math.round(barHeightDeltaF * virtualPercentY);
        // Moves the top edge and keeps the height set above.
        bounds.offsetTo(bounds.left, thumbOffset);

        // The current deltaY is supplied from a touch event. This block
        // calculates where the thumb would be after adjusting by that
        // amount and remaps the result to a physical delta in the virtual
        // scrolling space.
        if (dy != 0) {
            int newThumbOffset = thumbOffset + dy;
            // The dragged position is clamped to the track so the thumb cannot leave it.
            if (newThumbOffset > barHeightDelta) {
                newThumbOffset = barHeightDelta;
            } else if (newThumbOffset < 0) {
                newThumbOffset = 0;
            }
            final float barOffsetDelta = 1.0f * newThumbOffset / barHeightDeltaF;
            // Converted back to a relative scroll. Example: newThumbOffset 500 / 936 * 800 = 427,
            // minus offset 400 gives 27.
            final int scrollDeltaY = Math.round(virtualScrollMax * barOffsetDelta) - rangeY;

            LOG.debug("==> scrollDeltaY: " + scrollDeltaY);

            // List views scroll smoothly by the delta; other views jump by it at once.
            if (view instanceof AbsListView) {
                AbsListView listView = ((AbsListView) view);
                listView.smoothScrollBy(scrollDeltaY, 0);
            } else {
                LOG.debug("==> scroll: " + scrollDeltaY);
                LOG.debug("==> isAbleToScroll: " + view.canScrollVertically(1));

                view.scrollBy(0, scrollDeltaY);
            }
        }

        return true;
    }


    public interface FastScrollable {
        /**
         * @return The host view for scrolling operations.
         */
        public View getFastScrollableView();

        /**
         * @return The total vertical scroll range.
         */
        public int getScrollExtent();

        /**
         * @return The current vertical scroll offset.
         */
        public int getScrollOffset();

        /**
         * @return The visible part of the vertical scroll range.
         */
        public int getVisibleExtent();

        /**
         * @return The amount of offset to apply to the scroll range, in
         *         pixels.
         */
        public int getScrollViewOffset();

        /**
         * Forwards a touch event to the host view.
         * 
         * @param event The touch event to forward to the host view.
         */
        public void forwardTouchEvent(MotionEvent event);
    }


    /**
     * Builder class for setting up a tint thumb
     */
    public static final class Builder {

        private final FastScrollable host;

        /**
         * The thumb drawable, created on the first build.
         */
        private Drawable thumbDrawable;

        private final float density;

        private int normalColor = DEFAULT_NORMAL_COLOR;
        private int pressedColor = DEFAULT_PRESSED_COLOR;
        private int width;
        private int height;

        /**
         * The default thumb is 20 dp wide and 32 dp tall.
         */
        Builder(FastScrollable host) {
            this.host = host;
            {
                View view = host.getFastScrollableView();
                Context context = view.getContext();
                density = context.getResources().getDisplayMetrics().density;
            }
            
            this.width = dpToPx(DEFAULT_THICKNESS);
            this.height = dpToPx(DEFAULT_TOUCH_WIDTH);
        }

        final FastScrollDelegate build() {
            // Built only once; later builds reuse the same drawable with the colors it was built
            // with.
            if (thumbDrawable == null) {
                StateListDrawable d = new StateListDrawable();
                GradientDrawable gd;

                // Pressed state.
                gd = new GradientDrawable();
                gd.setColor(pressedColor);
                // Half the width, so the ends of the bar are fully rounded.
                float corner = width / 2.0f;
                int insetY = dpToPx(INSET_Y);
                // The visible width works out to INSET_X. Example at density 2: width 40, insetY
                // 8, insetX 40 - 8 - 8 = 24, leaving 40 - 24 - 8 = 8 px.
                int insetX = width - insetY - dpToPx(INSET_X);
                gd.setCornerRadius(corner);
                // Pressed must be added before the empty state set, because a state list uses the
                // first match and the empty set matches any state.
                d.addState(STATE_PRESSED, new InsetDrawable(gd, insetX, insetY, insetY, insetY));

                // Normal state.
                gd = new GradientDrawable();
                gd.setColor(normalColor);
                gd.setCornerRadius(corner);
                d.addState(EMPTY_STATE, new InsetDrawable(gd, insetX, insetY, insetY, insetY));
                thumbDrawable = d;
            }

            return new FastScrollDelegate(host, width, height, thumbDrawable);
        }

        /**
         * Adds 0.5 before truncating, so the value is rounded to the nearest pixel for
         * non-negative dp.
         */
        private int dpToPx(float dp) {
            return (int) (dp * density + 0.5f);
        }

    }


    /**
     * Utility class to control scrollbar fading.
     */
    final static class ScrollFader implements Runnable {
        /**
         * state drives scheduling: HIDDEN enforces the minimum delay, and touches are ignored
         * while HIDDEN.
         */
        final static int SCROLLBARS_HIDDEN = 0;
        final static int SCROLLBARS_FADING = 1;
        final static int SCROLLBARS_VISIBLE = 2;

        private final static float[] OPAQUE_ALPHA = { 255.0f };
        private final static float[] TRANSPARENT_ALPHA = { 0.0f };

        /**
         * One alpha value across two key frames, going from opaque to transparent.
         */
        final Interpolator interpolator = new Interpolator(1, 2);
        private long startTime;
        float[] alphas;

        int state = SCROLLBARS_HIDDEN;
        private View view;
        private final int scrollDefaultDelay;
        private final int fadeDuration;

        private ScrollFader(View v) {
            this.scrollDefaultDelay = ViewConfiguration.getScrollDefaultDelay();
            this.fadeDuration = ViewConfiguration.getScrollBarFadeDuration();
            this.view = v;
        }

        @Override
        public final void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // A callback that comes early returns without posting itself again.
            if (now < startTime) {
                // The fade has not yet begun. Wait some more.
                return;
            }

            // The scrollbar should be fully faded-out.
            int startMillis = (int) now;
            int durationMillis = fadeDuration;
            // Alpha goes from 255 now to 0 once fadeDuration has passed.
            interpolator.setKeyFrame(0, startMillis, OPAQUE_ALPHA);
            interpolator.setKeyFrame(1, startMillis + durationMillis, TRANSPARENT_ALPHA);
            state = SCROLLBARS_FADING;

            final View v = view;
            v.invalidate();
        }
    }

}
