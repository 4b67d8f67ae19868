/*
 * Shows a progress dialog whose content and behavior come from a Parcelable Parameter. The Builder
 * fills a Parameter and create() stores it in the fragment's arguments; onCreateView reads it
 * back, or from saved state after recreation, and configures the progress bar, the percentage and
 * value texts, the cancel and done buttons and an optional link. The dialog can also be shown as a
 * finished result, with an icon picked from resultType. On recreation it asks a DialogHost
 * activity whether the task named by the parameter key is still running, and either dismisses
 * itself or finds its listener again by the saved id.
 */
package com.welvelix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.ResultType;
import com.welvelix.common.ui.ThemeAttributes;
import com.welvelix.common.ui.UiResources;
import com.welvelix.common.ui.view.CircularProgressBar;

public final class ProgressDialogFragment extends BaseDialogFragment {

    private long startTime;

    /**
     * All dialog settings travel in this one object, so they survive in the arguments bundle and
     * in saved state; the field order in writeToParcel and in the Parcel constructor must match
     * exactly.
     */
    protected static class Parameter implements Parcelable {
        public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
            public final ProgressDialogFragment.Parameter createFromParcel(Parcel source) {
                return new ProgressDialogFragment.Parameter(source);
            }

            public final ProgressDialogFragment.Parameter[] newArray(int size) {
                return new ProgressDialogFragment.Parameter[size];
            }
        };
        public String key;
        public String message;
        public long progress = 0L;
        public long maxProgress = 0L;
        public boolean cancelable = false;
        public int buttonMode;
        public boolean indeterminate;
        public boolean autoIndeterminate;
        public boolean hideValue;
        public String linkText;
        public String extra;
        public boolean keepScreenOn;
        public long autoDismissDelay;
        /**
         * -1 means the progress bar's own color is left as is; onCreateView applies any other
         * value.
         */
        public int progressColor;

        /**
         * Defaults: cancel-button mode, indeterminate with auto-detection on, value text shown,
         * screen allowed to sleep, a 1500 ms auto-dismiss delay and no custom color.
         */
        protected Parameter() {
            this.buttonMode = ProgressDialogFragment.ButtonMode.SHOW_CANCEL;
            this.indeterminate = true;
            this.autoIndeterminate = true;
            this.hideValue = false;
            this.keepScreenOn = false;
            this.autoDismissDelay = 1500L;
            this.progressColor = -1;
        }

        /**
         * Seeds the same defaults first, then overwrites each parceled field; autoIndeterminate is
         * not in the parcel, so after a round trip it keeps its default of true.
         */
        protected Parameter(Parcel parcel) {
            this.buttonMode = ProgressDialogFragment.ButtonMode.SHOW_CANCEL;
            this.indeterminate = true;
            this.autoIndeterminate = true;
            this.hideValue = false;
            this.keepScreenOn = false;
            this.autoDismissDelay = 1500L;
            this.progressColor = -1;
            this.key = parcel.readString();
            this.message = parcel.readString();
            this.progress = parcel.readLong();
            this.maxProgress = parcel.readLong();
            this.cancelable = parcel.readByte() != 0;
            // Reverses the index written in writeToParcel: SHOW_DONE (2) is written as 1, and
            // values()[1] gives back 2; an index outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            this.buttonMode = ProgressDialogFragment.ButtonMode.values()[parcel.readInt()];
            this.indeterminate = parcel.readByte() != 0;
            this.hideValue = parcel.readByte() != 0;
            this.linkText = parcel.readString();
            this.extra = parcel.readString();
            this.keepScreenOn = parcel.readByte() != 0;
            this.autoDismissDelay = parcel.readLong();
            this.progressColor = parcel.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.message);
            dest.writeLong(this.progress);
            dest.writeLong(this.maxProgress);
            dest.writeByte(this.cancelable ? (byte) 1 : (byte) 0);
            // Stored as an index into ButtonMode.values()
            dest.writeInt(this.buttonMode - 1);
            dest.writeByte(this.indeterminate ? (byte) 1 : (byte) 0);
            dest.writeByte(this.hideValue ? (byte) 1 : (byte) 0);
            dest.writeString(this.linkText);
            dest.writeString(this.extra);
            dest.writeByte(this.keepScreenOn ? (byte) 1 : (byte) 0);
            dest.writeLong(this.autoDismissDelay);
            dest.writeInt(this.progressColor);
        }
    }

    /**
     * Supplies the id under which a listener is saved, so a recreated dialog can ask its
     * DialogHost for the matching listener.
     */
    public interface ListenerKeyProvider {
        String getKey();
    }

    /**
     * Implemented by the hosting activity; in this file it is consulted only when the dialog view
     * is rebuilt from saved state.
     */
    public interface DialogHost {
        ProgressDialogFragment.ListenerKeyProvider findListener(String listenerId);

        boolean isTaskRunning(String taskKey);
    }

    public static final class ButtonAction {
        public String text;
        public View.OnClickListener listener;
    }

    /**
     * Int constants rather than an enum. values() returns a copy, so callers cannot change the
     * shared array, and its index order is what the parcel format relies on.
     */
    static final class ButtonMode {
        public static final int SHOW_CANCEL = 1;
        public static final int SHOW_DONE = 2;
        public static final int SHOW_BOTH = 3;
        private static final int[] VALUES = new int[]{SHOW_CANCEL, SHOW_DONE, SHOW_BOTH};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Builds a dialog whose Parameter starts from the defaults; of the methods shown, only the
     * message and the key are set through it.
     */
    public static final class Builder {
        private Context context;
        private ProgressDialogFragment.Parameter parameter;
        private ListenerKeyProvider listener;

        public Builder(Context context) {
            // Only the application context is kept, so the builder holds no reference to the
            // activity passed in; that context is enough to resolve strings.
            this.context = context.getApplicationContext();
            this.parameter = new ProgressDialogFragment.Parameter();
        }

        public final ProgressDialogFragment.Builder setMessage(int resId) {
            this.parameter.message = this.context.getString(resId);
            return this;
        }

        /**
         * The listener object itself is not saved with the fragment. Only its key is kept, as
         * listenerId, and that key lets onCreateView find the listener again after recreation;
         * with no listener, listenerId stays null.
         */
        public final ProgressDialogFragment create(String key) {
            this.parameter.key = key;
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle arguments = ProgressDialogFragment.createArguments(this.parameter);
            fragment.setArguments(arguments);
            fragment.listener = this.listener;
            if (fragment.listener != null) {
                fragment.listenerId = fragment.listener.getKey();
            }

            return fragment;
        }
    }

    public ProgressDialogFragment() {
    }

    /**
     * Uses the same "parameter" key that onSaveInstanceState uses, so onCreateView reads both
     * sources the same way.
     */
    protected static Bundle createArguments(ProgressDialogFragment.Parameter parameter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parameter", parameter);
        return bundle;
    }

    /**
     * Live copy of the settings; onCreateView may change its indeterminate flag, and that changed
     * value is what gets saved.
     */
    ProgressDialogFragment.Parameter parameter;
    private ResultType resultType = ResultType.SUCCESS;
    String listenerId;
    private boolean isResultView;
    /**
     * Set when the dialog is cancelled by back or an outside touch, or when the user confirms
     * cancellation.
     */
    private boolean cancelled;
    private CircularProgressBar progressBar;
    private TextView messageView;
    private TextView percentageView;
    private TextView progressValueView;
    private TextView subMessageView;
    private int subMessageLines;
    private Button cancelButton;
    private Button doneButton;
    private ImageView resultImage;
    private TextView linkButton;
    ProgressDialogFragment.ListenerKeyProvider listener;
    private ButtonAction secondButtonAction;
    /**
     * Held so that onDismiss can close the cancel confirmation together with the progress dialog.
     */
    private androidx.appcompat.app.AlertDialog confirmDialog;
    private Button secondButton;
    private FrameLayout extendAreaTop;
    private FrameLayout extendAreaBottom;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Closes any open confirmation first, so it does not stay on screen after the dialog it
        // asks about is gone.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.confirmDialog.dismiss();
        }

        super.onDismiss(dialog);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.cancelled = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These four keys are read back in onCreateView when savedInstanceState is non-null; the
        // result type is stored as its int value and restored through ResultType.fromValue.
        outState.putParcelable("parameter", this.parameter);
        outState.putString("listener_id", this.listenerId);
        outState.putBoolean("is_result_view", this.isResultView);
        outState.putInt("dialog_state", this.resultType.value);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.startTime = SystemClock.elapsedRealtime();
        Bundle arguments = getArguments();
        // A fresh dialog reads its Parameter from the arguments; a recreated one uses the saved
        // state instead, together with the listener id, the result-view flag and the result type.
        if (savedInstanceState == null) {
            if (arguments != null) {
                this.parameter = arguments.getParcelable("parameter");
            }
        } else {
            this.parameter = savedInstanceState.getParcelable("parameter");
            this.listenerId = savedInstanceState.getString("listener_id");
            this.isResultView = savedInstanceState.getBoolean("is_result_view");
            this.resultType = ResultType.fromValue(savedInstanceState.getInt("dialog_state"));
        }

        // Falls back to the defaults if neither source supplied a Parameter, so the code below can
        // dereference it.
        if (this.parameter == null) {
            this.parameter = new ProgressDialogFragment.Parameter();
        }

        // With autoIndeterminate on, a max of 0 or 1 gives an indeterminate bar, while a max of
        // 120, say, gives a determinate one.
        if (this.parameter.autoIndeterminate) {
            this.parameter.indeterminate = this.parameter.maxProgress <= 1L;
        }

        View dialogView = inflater.inflate(UiResources.LayoutIds.th_dialog_progress, container);
        this.messageView = dialogView.findViewById(UiResources.IdRes.tv_message);
        this.progressBar = dialogView.findViewById(UiResources.IdRes.cpb_line);
        this.percentageView = dialogView.findViewById(UiResources.IdRes.tv_percentage);
        this.progressValueView = dialogView.findViewById(UiResources.IdRes.tv_progress_value);
        this.subMessageView = dialogView.findViewById(UiResources.IdRes.tv_sub_message);
        this.cancelButton = dialogView.findViewById(UiResources.IdRes.btn_cancel);
        this.doneButton = dialogView.findViewById(UiResources.IdRes.btn_done);
        this.secondButton = dialogView.findViewById(UiResources.IdRes.btn_second_button);
        if (this.parameter.progressColor != -1) {
            this.progressBar.setProgressColor(this.parameter.progressColor);
        }

        // A positive subMessageLines fixes the sub-message to that many lines, with an ellipsis at
        // the end; at 0 the view keeps its layout setting.
        if (this.subMessageLines > 0) {
            this.subMessageView.setLines(this.subMessageLines);
            this.subMessageView.setEllipsize(TextUtils.TruncateAt.END);
        }

        this.extendAreaTop = dialogView.findViewById(UiResources.IdRes.v_extend_area_top);
        this.extendAreaBottom = dialogView.findViewById(UiResources.IdRes.v_extend_area_bottom);
        this.resultImage = dialogView.findViewById(UiResources.IdRes.iv_result);
        this.linkButton = dialogView.findViewById(UiResources.IdRes.tv_link_button);
        dialogView.setKeepScreenOn(this.parameter.keepScreenOn);
        // Not cancelable hides the cancel button and blocks back or outside cancel. SHOW_CANCEL
        // shows the button but still blocks system cancel, so cancelling goes through the
        // confirmation. SHOW_DONE allows system cancel with no button, and any other mode allows
        // both.
        if (!this.parameter.cancelable) {
            setCancelable(false);
            this.cancelButton.setVisibility(View.GONE);
        } else if (this.parameter.buttonMode == ButtonMode.SHOW_CANCEL) {
            setCancelable(false);
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            setCancelable(true);
            if (this.parameter.buttonMode == ButtonMode.SHOW_DONE) {
                this.cancelButton.setVisibility(View.GONE);
            } else {
                this.cancelButton.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(this.parameter.linkText)) {
            this.linkButton.setMovementMethod(LinkMovementMethod.getInstance());
            this.linkButton.setClickable(true);
            SpannableString text = new SpannableString(this.parameter.linkText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View widget) {
                    Selection.setSelection(text, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    Context context = ProgressDialogFragment.this.getContext();
                    int color = ThemeAttributes.getStyledResourceId(context, UiResources.Attr.colorThSecondary, UiResources.ColorIds.th_clickable_span);
                    ds.setColor(ContextCompat.getColor(context, color));
                }
            };
            // The span covers the whole link text, so all of it is clickable.
            text.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.linkButton.setText(text);
            // A transparent highlight color means no highlight is drawn behind the link when it is
            // pressed.
            this.linkButton.setHighlightColor(ContextCompat.getColor(this.getContext(), UiResources.ColorIds.transparent));
        }

        this.resultImage.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(this.parameter.indeterminate);
        // The bar always runs from 0 to 100 and is fed a percentage: progress 30 of 120 gives 30 *
        // 100 / 120 = 25. The multiply is done in long before the divide, so small ratios are not
        // truncated to 0, and a max of 0 is skipped to avoid dividing by zero.
        if (!this.parameter.indeterminate) {
            this.progressBar.setMax(100);
            if (this.parameter.maxProgress > 0L) {
                this.progressBar.setProgress((int) (this.parameter.progress * 100L / this.parameter.maxProgress));
            }
        }

        // The percentage and the x/y value are shown only for a determinate bar; hideValue can
        // still hide the value text on its own.
        this.percentageView.setVisibility(this.parameter.indeterminate ? View.GONE : View.VISIBLE);
        this.progressValueView.setVisibility(this.parameter.indeterminate ? View.GONE : View.VISIBLE);
        if (this.parameter.hideValue) {
            this.progressValueView.setVisibility(View.GONE);
        }

        this.subMessageView.setVisibility(View.GONE);
        // Cancel does not dismiss at once. It opens a Yes/No confirmation, and only Yes marks the
        // dialog cancelled and dismisses it; No just closes the confirmation.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogBuilder dialogBuilder = (new DialogBuilder(ProgressDialogFragment.this.getActivity()))
                        .setTitle(UiResources.StringIds.cancel);
                dialogBuilder.messageResId = UiResources.StringIds.th_cancel_confirm;
                ProgressDialogFragment.this.confirmDialog = dialogBuilder
                        .setPositiveButton(UiResources.StringIds.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ProgressDialogFragment.this.cancelled = true;
                                ProgressDialogFragment.this.dismissSafely(ProgressDialogFragment.this.getActivity());
                            }
                        })
                        .setNeutralButton(UiResources.StringIds.no, null)
                        .create();
                // The owner activity ties the confirmation to the same activity that hosts this
                // fragment.
                ProgressDialogFragment.this.confirmDialog.setOwnerActivity(ProgressDialogFragment.this.getActivity());
                ProgressDialogFragment.this.confirmDialog.show();
            }
        });
        this.doneButton.setVisibility(View.GONE);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProgressDialogFragment.this.dismissSafely(ProgressDialogFragment.this.getActivity());

            }
        });
        // Recomputes the auto flag from the current maxProgress and applies it again to the bar
        // and the percentage text.
        if (this.parameter.autoIndeterminate) {
            this.parameter.indeterminate = this.parameter.maxProgress <= 1L;
            this.progressBar.setIndeterminate(this.parameter.indeterminate);
            this.percentageView.setVisibility(this.parameter.indeterminate ? View.GONE : View.VISIBLE);
        }

        // Fills the texts for the same example: 25 for the percentage string and "30/120" for the
        // value view.
        if (!this.parameter.indeterminate && this.parameter.maxProgress > 0L) {
            int percentage = (int) (this.parameter.progress * 100L / this.parameter.maxProgress);
            percentageView.setText(this.requireContext().getResources().getString(UiResources.StringIds.th_percentage_text, new Object[]{percentage}));
            this.progressBar.setProgress(percentage);
            this.progressValueView.setText(this.parameter.progress + "/" + this.parameter.maxProgress);
        }

        this.messageView.setText(this.parameter.message);
        // The result view replaces every progress widget with a result icon and a Done button, and
        // adds a second button only when secondButtonAction is set.
        if (this.isResultView) {
            this.messageView.setText(this.parameter.message);
            this.doneButton.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.GONE);
            this.percentageView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.progressValueView.setVisibility(View.GONE);
            this.subMessageView.setVisibility(View.GONE);
            this.linkButton.setVisibility(View.GONE);
            this.resultImage.setVisibility(View.VISIBLE);
            if (this.secondButtonAction != null) {
                this.secondButton.setVisibility(View.VISIBLE);
                this.secondButton.setText(this.secondButtonAction.text);
                this.secondButton.setOnClickListener(this.secondButtonAction.listener);
            } else {
                this.secondButton.setVisibility(View.GONE);
            }

            int resId;
            // Any result type other than FAILED or WARNING shows the success icon.
            switch (this.resultType) {
                case SUCCESS:
                    resId = UiResources.DrawableIds.th_ic_vector_success;
                    break;
                case FAILED:
                    resId = UiResources.DrawableIds.th_ic_vector_failed;
                    break;
                case WARNING:
                    resId = UiResources.DrawableIds.th_ic_vector_warning;
                    break;
                default:
                    resId = UiResources.DrawableIds.th_ic_vector_success;
            }

            this.resultImage.setImageResource(resId);
            // Once the result is shown, back or an outside touch may dismiss the dialog whatever
            // the button mode.
            setCancelable(true);
        }

        // Runs only on recreation. If the host reports that the task under parameter.key is no
        // longer running, the stale dialog is dismissed; otherwise its listener, which is not
        // saved, is looked up again by id.
        if (savedInstanceState != null && this.getActivity() instanceof ProgressDialogFragment.DialogHost) {
            ProgressDialogFragment.DialogHost dialogHost = (ProgressDialogFragment.DialogHost) this.getActivity();
            if (!dialogHost.isTaskRunning(this.parameter.key)) {
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogFragment.this.dismissSafely(ProgressDialogFragment.this.getActivity());
                    }
                });
            } else if (this.listenerId != null) {
                this.listener = dialogHost.findListener(this.listenerId);
            }
        }

        return dialogView;
    }
}
