/*
 * A row with a title and a ThinkToggleButton, where taps on the button (not on the row) change the
 * state. onClick lets an optional OnToggleClickListener veto the change through onToggleRequested,
 * then animates the button, and the finished move reports onToggleChanged. setToggleButtonStatus
 * changes the state without animation and without that report. The button's listener is attached
 * on each tap and cleared by setToggleButtonStatus.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

public final class ToggleItem extends ThinkListBaseItem {
    private String title;

    private TextView titleView;
    private ThinkToggleButton toggleButton;
    private ToggleItem.OnToggleClickListener toggleListener;
    private ToggleItem.OnCommentClickListener commentClickListener;

    public ToggleItem(Context context, int id, String title, boolean status) {
        super(context, id);
        this.title = title;

        titleView = findViewById(R.id.th_tv_list_item_text);
        toggleButton = findViewById(R.id.th_toggle_button);
        // Clicks on the button reach onClick below. The row itself gets no listener, because
        // isClickEnabled returns false.
        toggleButton.setOnClickListener(this);

        // This sets the starting state without animation. The button has no toggle listener yet,
        // so no callback fires.
        if (status) {
            toggleButton.setOn(false);
        } else {
            toggleButton.setOff(false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.th_thinklist_item_view_text_toggle;
    }

    @Override
    protected void onBind() {
        super.onBind();

        titleView.setText(title);
    }

    public final void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public final void setToggleButtonClickListener(ToggleItem.OnToggleClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public final void setCommentClickListener(ToggleItem.OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;

        if (this.commentClickListener != null) {
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is not forwarded; the listener has no callback.
                }
            });
        } else {
            commentView.setOnClickListener(null);
        }
    }

    @Override
    public final void onClick(View v) {
        // The listener is re-attached on every tap because setToggleButtonStatus clears it.
        toggleButton.setThinkToggleButtonListener(toggleButtonListener);

        // With no listener, the tap always toggles. With a listener, onToggleRequested receives
        // the id and the current state, and a false return leaves the button as it is.
        if (toggleListener == null) {
            // While an animation is running, checked still holds the old state, and the button
            // ignores this new animated request.
            if (toggleButton.checked) {
                toggleButton.setOff(true);
            } else {
                toggleButton.setOn(true);
            }
        } else {
            boolean stateChangeAllowed = toggleListener.onToggleRequested(
                    getId(), toggleButton.checked);
            if (stateChangeAllowed) {
                if (toggleButton.checked) {
                    toggleButton.setOff(true);
                } else {
                    toggleButton.setOn(true);
                }
            }
        }
    }

    /**
     * Turns the button's finished toggle into an onToggleChanged call carrying this row's id.
     */
    private ThinkToggleButton.OnToggleListener toggleButtonListener = new ThinkToggleButton.OnToggleListener() {
        @Override
        public void onToggled(boolean isOn) {
            if (toggleListener != null) {
                toggleListener.onToggleChanged(getId(), isOn);
            }
        }
    };

    public final boolean getToggleButtonStatus() {
        return toggleButton.checked;
    }

    public final void setToggleButtonStatus(boolean isOn) {
        // Clearing the listener first stops this programmatic change from reporting
        // onToggleChanged.
        toggleButton.setThinkToggleButtonListener(null);

        // Requesting the state the button already has does nothing.
        if (isOn == toggleButton.checked) {
            return;
        }

        if (isOn) {
            toggleButton.setOn(false);
        } else {
            toggleButton.setOff(false);
        }
    }

    @Override
    protected boolean isClickEnabled() {
        return false;
    }

    public interface OnCommentClickListener {
    }

    public interface OnToggleClickListener {
        /**
         * Return true to let the tap toggle the button; currentIsOn is the state before the
         * change.
         */
        boolean onToggleRequested(int id, boolean currentIsOn);

        void onToggleChanged(int id, boolean nowIsOn);
    }
}
