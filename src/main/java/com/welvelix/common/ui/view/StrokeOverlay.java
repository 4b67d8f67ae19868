package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welvelix.common.util.DimensionUtils;

/**
 * Holds the paint, path and padding for drawing a stroke over the host view, plus a deferred
 * invalidate task.
 */
public final class StrokeOverlay {
    View host;
    int counter = 0;
    boolean invalidatePending = false;
    boolean visible = true;
    boolean enabled = true;
    Paint strokePaint;
    Path strokePath;
    Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before posting so a new invalidate can be scheduled while this one is in
            // flight.
            invalidatePending = false;
            if (host != null) {
                // postInvalidate can be called from any thread, unlike invalidate.
                host.postInvalidate();
            }
        }
    };
    int padding;

    public final void init(Context context, View host) {
        this.host = host;
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.WHITE);
        // Stroke width is in pixels here, while padding below is converted from dp.
        this.strokePaint.setStrokeWidth(100.0F);
        this.strokePath = new Path();
        this.padding = DimensionUtils.dpToPx(context, 8.0F);
    }
}
