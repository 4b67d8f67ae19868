/*
 * Dismisses dialog fragments by tag and defines four abstract dialog fragments for billing
 * problems: a price-load failure, missing Google Play services, an already-purchased license and
 * unavailable billing. Each builds its dialog through BaseDialogFragment.DialogBuilder, setting
 * messageResId directly on the builder, and adds a got_it positive button with no click listener.
 * Subclasses supply behaviour only through the abstract hooks: a dismissal callback for the price
 * error and a contact action for the already-purchased case.
 */
package com.welvelix.license.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.license.R;

public final class DialogUtils {

    /**
     * Looks up the dialog fragment by tag and dismisses it. It does nothing when no fragment has
     * that tag.
     */
    public static void dismissDialog(final FragmentActivity activity, final String tag) {
        // The cast requires the tagged fragment to be a DialogFragment; any other fragment type
        // under this tag throws ClassCastException.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            return;
        }

        // BaseDialogFragment instances use their own dismissSafely. Other dialogs call
        // dismissAllowingStateLoss, and any exception is swallowed.
        if (dialog instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialog).dismissSafely(activity);
        } else {
            try {
                dialog.dismissAllowingStateLoss();
            } catch (Exception ignored){
            }
        }
    }

    /**
     * Subclasses must implement onDialogDismissed, which runs from onDismiss.
     */
    public static abstract class PriceLoadErrorDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // onCreateDialog is final here and in the siblings, so subclasses cannot change the
            // title, message or buttons.
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(this.getActivity())
                    .setTitle(R.string.dialog_title_load_price_error);
            builder.messageResId = R.string.msg_price_load_error;
            return builder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The hook runs after super.onDismiss, so the base fragment finishes its own dismissal
            // handling first.
            onDialogDismissed();
        }

        protected abstract void onDialogDismissed();
    }

    /**
     * Declared abstract with no abstract members, so a subclass is needed only to instantiate it.
     */
    public static abstract class GpServiceUnavailableDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(this.getActivity())
                    .setTitle(R.string.dialog_title_unavailable_gp_service);
            builder.messageResId = R.string.dialog_message_unavailable_gp_service;
            return builder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Unlike the sibling dialogs, this one has no title and is built from getContext() instead of
     * getActivity(). Its neutral button calls onContactUsClick.
     */
    public static abstract class AlreadyPurchasedDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(this.getContext());
            builder.messageResId = R.string.dialog_message_already_purchase_iab_license;
            return builder
                    .setPositiveButton(R.string.got_it, null)
                    .setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the neutral-button tap to the subclass.
                            onContactUsClick();
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        protected abstract void onContactUsClick();
    }

    /**
     * Same shape as GpServiceUnavailableDialog, with billing-specific title and message resources.
     */
    public static abstract class BillingUnavailableDialog extends BaseDialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(this.getActivity())
                    .setTitle(R.string.dialog_title_gp_billing_unavailable);
            builder.messageResId = R.string.dialog_message_gp_billing_unavailable;
            return builder
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }
}
