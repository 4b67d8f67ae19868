/*
 * Lends its scroll metrics and a raw touch path to FastScrollDelegate and paints the delegate's
 * thumb over its content. Each touch goes to the delegate first, and only the touches it declines
 * reach the ScrollView. The delegate is built the first time it is needed. It shares its fader
 * state, thumb drawable, bounds and dragging flag with draw(), which reads them on every frame to
 * decide whether to draw the thumb and with what alpha.
 */
package masterpiece.classic.book.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

/**
 * Scroll view with a draggable fast-scroll thumb, driven by FastScrollDelegate once
 * fastScrollEnabled is set. The thumb shows on scroll, stays opaque until the fade starts, fades
 * out, and is hidden (and untouchable) when the fade ends.
 */
public class FastScrollScrollView extends ScrollView implements FastScrollDelegate.FastScrollable {
    /**
     * While this is false, scrolling and touches never build the delegate and draw paints no
     * thumb.
     */
    public boolean fastScrollEnabled;
    public TopOffsetProvider topOffsetProvider;
    private FastScrollDelegate fastScroll;

    public FastScrollScrollView(Context context) {
        super(context);
    }

    public FastScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The delegate is built on first use; draw checks the field directly, so drawing alone never
     * builds it.
     */
    private FastScrollDelegate fastScroll() {
        if (fastScroll == null) {
            fastScroll = new FastScrollDelegate.Builder(this).build();
        }
        return fastScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // While the thumb is being dragged (which itself scrolls the view), show() is not called
        // again on each scroll step.
        if (fastScrollEnabled && !fastScroll().dragging) {
            fastScroll().show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events the delegate consumes stop here; the rest go through ScrollView's normal
        // dispatch.
        if (fastScrollEnabled && fastScroll().onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        // The content is drawn first so that the thumb appears on top of it.
        super.draw(canvas);
        if (!fastScrollEnabled || fastScroll == null) {
            return;
        }
        FastScrollDelegate.ScrollFader fader = fastScroll.fader;
        // 255 is fully opaque, the alpha used when the thumb is neither fading nor hidden, and
        // during a drag.
        int alpha = 255;
        if (fader.state == FastScrollDelegate.ScrollFader.SCROLLBARS_HIDDEN) {
            return;
        }
        // A drag during the fade keeps the thumb fully opaque and does not move the fade forward.
        if (fader.state == FastScrollDelegate.ScrollFader.SCROLLBARS_FADING && !fastScroll.dragging) {
            // run() has set the fade's key frames: opaque now, transparent after the fade duration.
            if (fader.alphas == null) {
                fader.alphas = new float[1];
            }
            // The current animation time picks a point between the fade's key frames and writes
            // the alpha into fader.alphas, which is reused across frames.
            Interpolator.Result result = fader.interpolator.timeToValues(
                    (int) AnimationUtils.currentAnimationTimeMillis(), fader.alphas);
            // Once the time is past the last key frame, the fader turns hidden and this frame
            // draws no thumb.
            if (result == Interpolator.Result.FREEZE_END) {
                fader.state = FastScrollDelegate.ScrollFader.SCROLLBARS_HIDDEN;
                return;
            }
            // The interpolated alpha is a float; for example, 127.6 draws as 128.
            alpha = Math.round(fader.alphas[0]);
            // Asking for another frame keeps the fade moving; without it the alpha would stay put
            // until something else redraws the view.
            invalidate();
        }
        canvas.save();
        // The canvas is in content coordinates while scrolled, so adding scrollY pins the thumb to
        // the visible area: at scrollY 300, a thumb top of 40 draws at content y 340, which is 40
        // px from the view's top.
        canvas.translate(0, getScrollY());
        fastScroll.thumb.setAlpha(alpha);
        fastScroll.thumb.setBounds(fastScroll.bounds);
        fastScroll.thumb.draw(canvas);
        // restore undoes the translate, so the save/restore pair leaves the canvas as the parent
        // passed it.
        canvas.restore();
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public int getScrollExtent() {
        // The delegate reads the ScrollView's vertical scroll range, offset and extent to size and
        // place the thumb.
        return computeVerticalScrollRange();
    }

    @Override
    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    public int getVisibleExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    public int getScrollViewOffset() {
        // With no provider set, the offset is 0.
        return topOffsetProvider == null ? 0 : topOffsetProvider.getTopOffset();
    }

    @Override
    public void forwardTouchEvent(MotionEvent event) {
        // This calls super's dispatch and skips this class's override, so an event the delegate
        // forwards does not go back through the delegate.
        super.dispatchTouchEvent(event);
    }

    public interface TopOffsetProvider {
        int getTopOffset();
    }
}
