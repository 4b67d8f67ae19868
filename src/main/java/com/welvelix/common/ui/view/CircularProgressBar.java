/*
 * Circular progress indicator drawn as a ring: a full background oval plus a clockwise arc from
 * the top whose sweep is progress/max of 360 degrees. Colours and stroke come from XML or fixed
 * defaults in initView, which also builds the Paint and a hidden child ImageView for the
 * indeterminate state. setIndeterminate switches between the two modes: in indeterminate mode the
 * ring is not drawn and the child image spins through rotationAnimator, which the attach and
 * detach callbacks start and cancel. onMeasure keeps progressBounds in step with the measured size
 * for dispatchDraw.
 */
package com.welvelix.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelix.common.ui.R;

/**
 * 轻量级圆形进度条<br>
 * 圆弧背景默认采用修改透明度的颜色方式实现<br>
 * 采用ObjectAnimator进行不确定状态的旋转动画
 */
public class CircularProgressBar extends FrameLayout {
    private Paint paint;
    private RectF progressBounds;

    private int backgroundColor;
    private int progressColor;
    private int strokeThickness;
    private int max = 100;
    private int progress = 0;
    private boolean indeterminate = false;

    private ImageView indeterminateView;
    private ObjectAnimator rotationAnimator;

    public CircularProgressBar(Context context) {
        super(context);
        initView(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
            try {
                progressColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorProgress, 0xFF3A82BA);
                if (a.hasValue(R.styleable.CircularProgressBar_cpb_colorBackground)) {
                    backgroundColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorBackground, 0x6451B0F9);
                } else {
                    // Without an explicit background colour, the ring background is the progress
                    // colour at alpha 48 of 255, so it matches the progress hue.
                    backgroundColor = Color.argb(48, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor));
                }
                // The fallback 6 is a raw pixel value, not dp.
                strokeThickness = a.getDimensionPixelSize(R.styleable.CircularProgressBar_cpb_stokeThickness, 6);
            } finally {
                a.recycle();
            }
        } else {
            progressColor = 0xFF3A82BA;
            backgroundColor = 0x6451B0F9;
            strokeThickness = 6;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeThickness);
        progressBounds = new RectF();

        indeterminateView = new ImageView(context);
        indeterminateView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(indeterminateView);

        indeterminateView.setImageResource(R.drawable.th_bg_progress_indeterminate_bar);
        indeterminateView.setColorFilter(progressColor);
        indeterminateView.setVisibility(GONE);
        // A hardware layer for the spinning image lets each rotation frame reuse the rendered
        // layer.
        indeterminateView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        rotationAnimator = ObjectAnimator.ofFloat(indeterminateView, View.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        // One full turn every 2000 ms at constant speed, repeated until cancelled in
        // setIndeterminate or on detach.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inset by half the stroke so the stroke, centred on the oval, stays inside the view; with
        // stroke 6 and a 100x100 view the bounds are 3,3 to 97,97, and integer division rounds an
        // odd stroke down.
        progressBounds.set(strokeThickness / 2, strokeThickness / 2, getMeasuredWidth() - strokeThickness / 2, getMeasuredHeight() - strokeThickness / 2);
    }

    public void setMax(int max) {
        if (this.max != max) {
            // Values below 1, zero or negative, are stored as 1, which keeps the division in
            // dispatchDraw defined.
            this.max = Math.max(1, max);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Clamped into 0..max, so with max 100 a call with 150 stores 100 and a call with -5
            // stores 0.
            this.progress = Math.min(Math.max(0, progress), max);
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        indeterminateView.setColorFilter(progressColor);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only a real change of mode touches the view and the animator, so repeated calls with the
     * same value do not restart the rotation.
     */
    public synchronized void setIndeterminate(boolean indeterminate) {
        if (indeterminate != this.indeterminate) {
            this.indeterminate = indeterminate;
            if (indeterminate) {
                indeterminateView.setVisibility(VISIBLE);
                rotationAnimator.start();
            } else {
                indeterminateView.setVisibility(GONE);
                rotationAnimator.cancel();
            }
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator is cancelled on detach, so an indeterminate bar has to restart it when it
        // is attached again.
        if (indeterminate) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The ring is painted after the children, on top of them.
        super.dispatchDraw(canvas);

        if (!indeterminate) {
            paint.setColor(backgroundColor);
            canvas.drawOval(progressBounds, paint);

            paint.setColor(progressColor);
            // Sweep in degrees: progress 25 of max 100 gives 90, and the start angle -90 is the
            // top, so the arc runs clockwise to the three o'clock position.
            float angle = progress * 360.0F / max;
            canvas.drawArc(progressBounds, -90, angle, false, paint);
        }
    }
}
