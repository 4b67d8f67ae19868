/*
 * Button that repeatedly sweeps a diagonal light line across its face, driven entirely from onDraw
 * using state held in a StrokeOverlay. Each drawn frame advances the line by step and requests the
 * next frame with postInvalidate. After a pass ends, and also on the first draw, drawing pauses
 * while waiting is set, and restartRunnable is posted with a 2000 ms delay. The line is drawn only
 * while the button is enabled and setFlashEnabled has turned flashing on.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FlashButton extends AppCompatButton {
    private StrokeOverlay flashAnimator = new StrokeOverlay();

    public FlashButton(Context context) {
        super(context);
        flashAnimator.init(context, this);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashAnimator.init(context, this);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flashAnimator.init(context, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending restarts are removed so no delayed callback runs against a detached view; the
        // pause ends with them, so the sweep resumes once the view is drawn again.
        StrokeOverlay overlay = flashAnimator;
        if (overlay.targetView != null) {
            overlay.targetView.removeCallbacks(overlay.restartRunnable);
        }
        overlay.waiting = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StrokeOverlay overlay = flashAnimator;
        if (overlay.targetView.isEnabled() && overlay.flashEnabled && !overlay.waiting) {
            int width = overlay.targetView.getWidth();
            int height = overlay.targetView.getHeight();
            // The very first draw shows no line; it only resets the offset and starts the initial
            // pause.
            if (overlay.firstDraw) {
                overlay.firstDraw = false;
                overlay.offset = -height;
                overlay.waiting = true;
                overlay.targetView.postDelayed(overlay.restartRunnable, 2000L);
                return;
            }
            overlay.path.reset();
            // The closed path is a single 45-degree segment that runs from 50 px below the bottom
            // edge to 50 px above the top edge and moves right as offset grows.
            overlay.path.moveTo(overlay.offset - 50, height + 50);
            overlay.path.lineTo(overlay.offset + height + 50, -50.0F);
            overlay.path.close();

            // Alpha rises from 0.1 to 0.3 up to the peak offset, then falls back to 0.1
            double total = height * 2 + width;
            // Example with width 200 and height 50: total is 300 and peakOffset is 40, so alpha is
            // 0.1 at offset -50, reaches 0.3 at 40, and falls back to 0.1 at 250.
            double peakOffset = total * 0.3 - height;
            double alpha;
            if (overlay.offset < peakOffset) {
                alpha = (overlay.offset + height) / (peakOffset + height) * 0.19999999999999998 + 0.1;
            } else {
                alpha = 0.3 - (overlay.offset - peakOffset) / (width - peakOffset + height) * 0.19999999999999998;
            }
            overlay.paint.setAlpha((int) (alpha * 255.0));
            canvas.drawPath(overlay.path, overlay.paint);
            overlay.offset += overlay.step;
            // The pass ends once offset reaches width + height + 50, which is 300 in the example
            // above.
            if (overlay.offset >= width + height + 50) {
                overlay.offset = -height;
                overlay.waiting = true;
                overlay.targetView.postDelayed(overlay.restartRunnable, 2000L);
                return;
            }
            overlay.targetView.postInvalidate();
        }
    }

    public void setFlashEnabled(boolean enabled) {
        StrokeOverlay overlay = flashAnimator;
        overlay.flashEnabled = enabled;
        if (overlay.targetView != null) {
            overlay.targetView.invalidate();
        }
    }
}
