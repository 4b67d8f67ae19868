/*
 * A switch made of a background image and a sliding holder image, both tinted with colors read
 * from attributes. setOn and setOff either slide the holder over 150 ms or move it at once. The
 * checked state and the OnToggleListener callback change only when the holder reaches its end
 * position. A second animated request is dropped while one is still running. Positions are
 * mirrored for right-to-left layouts.
 */
package com.welvelix.common.ui.thinklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.DimensionUtils;

/**
 * <p>A toggle button that supports animations.</p>
 */
public class ThinkToggleButton extends FrameLayout {


    /**
     * The holder and the background each have an on color and an off color, applied as color
     * filters when the state changes.
     */
    private int holderColorOn;
    private int holderColorOff;
    private int bgColorOn;
    private int bgColorOff;

    private ImageView bgView;
    private ImageView holderView;

    /**
     * This field is package-private so ToggleItem can read it. It changes only after the holder
     * has reached its place, so during an animation it still holds the state the button is moving
     * away from.
     */
    boolean checked = false;

    public ThinkToggleButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.th_toggle_button, this);

        bgView = findViewById(R.id.v_bg);
        holderView = findViewById(R.id.v_holder);

        // Each color falls back to a library color resource when its attribute is absent. That
        // includes the case where attrs is null, as it is from the one-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThinkToggleButton, 0, 0);
        try {
            holderColorOn = typedArray.getColor(R.styleable.ThinkToggleButton_colorHolderOn, ContextCompat.getColor(getContext(), R.color.th_primary));
            holderColorOff = typedArray.getColor(R.styleable.ThinkToggleButton_colorHolderOff, ContextCompat.getColor(getContext(), R.color.th_toggle_button_hold_off));
            bgColorOn = typedArray.getColor(R.styleable.ThinkToggleButton_colorBackgroundOn, ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_on));
            bgColorOff = typedArray.getColor(R.styleable.ThinkToggleButton_colorBackgroundOff, ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_off));
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading a color
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * The holder's x for "off" is 0 in left-to-right layouts and 20dp in right-to-left ones.
     * getOnPosition is the mirror image, so the holder always travels 20dp.
     */
    private float getOffPosition() {
        if (DeviceUtils.isRtlLayout(getContext())) {
            return DimensionUtils.dpToPx(getContext(), 20.0F);
        } else {
            return 0;
        }
    }

    private float getOnPosition() {
        if (DeviceUtils.isRtlLayout(getContext())) {
            return 0;
        } else {
            return DimensionUtils.dpToPx(getContext(), 20.0F);
        }
    }

    /**
     * Set in onAnimationStart, and cleared in onAnimationEnd or by a non-animated call.
     */
    private boolean animating = false;

    private OnToggleListener toggleListener;

    public void setThinkToggleButtonListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    public void setOn(boolean needAnimation) {
        if (needAnimation) {
            // A second animated call while the holder is moving is dropped without any callback;
            // it is not queued.
            if (animating) {
                return;
            }
            // The colors switch at once; only the holder's position is animated.
            holderView.setColorFilter(holderColorOn);
            bgView.setColorFilter(bgColorOn);

            // ViewPropertyAnimator.x sets an absolute target, so the move works from wherever the
            // holder currently is. For example, in a left-to-right layout going from off to on, x
            // goes from 0 to 20dp over 150 ms.
            holderView.animate().x(getOnPosition()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // checked flips here rather than when setOn is called, so it reports the old
                    // state for the whole 150 ms.
                    checked = true;
                    if (toggleListener != null) {
                        toggleListener.onToggled(true);
                    }
                }
            }).start();
        } else {
            holderView.setColorFilter(holderColorOn);
            bgView.setColorFilter(bgColorOn);

            // Cancelling any running animation before the jump stops that animation from moving
            // the holder again afterwards.
            holderView.animate().cancel();
            animating = false;

            holderView.setX(getOnPosition());
            checked = true;
            // This callback fires even if the button was already on. Callers that must stay silent
            // clear the listener first, as ToggleItem.setToggleButtonStatus does.
            if (toggleListener != null) {
                toggleListener.onToggled(true);
            }
        }
    }

    /**
     * Mirror of setOn, using the off colors and position. The same rules on animating, checked and
     * callbacks apply.
     */
    public void setOff(boolean needAnimation) {
        if (needAnimation) {
            if (animating) {
                return;
            }
            holderView.setColorFilter(holderColorOff);
            bgView.setColorFilter(bgColorOff);

            holderView.animate().x(getOffPosition()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    checked = false;
                    if (toggleListener != null) {
                        toggleListener.onToggled(false);
                    }
                }
            }).start();
        } else {
            holderView.setColorFilter(holderColorOff);
            bgView.setColorFilter(bgColorOff);

            holderView.animate().cancel();
            animating = false;

            holderView.setX(getOffPosition());
            checked = false;
            if (toggleListener != null) {
                toggleListener.onToggled(false);
            }
        }
    }

    /**
     * isOn is the state the button has once the move has finished.
     */
    public interface OnToggleListener {
        void onToggled(boolean isOn);
    }
}
