/*
 * Robolectric tests that run dialog fragments inside a real activity. Each test builds a Host
 * activity, shows a fragment with showDialog, then idles the main looper so the fragment commit
 * and the dialog's creation run before any assertion. The first test checks the layout that
 * DialogBuilder fills in, and that a button click reaches its listener and removes the fragment.
 * The second follows the progress dialog through cancel and then confirm. Only ConfirmDialog
 * writes to the static clicks list, so the exact-list assertion depends on that one test.
 */
package com.welvelix.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.activity.ThemeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * Empty subclass that gives Robolectric a concrete ThemeActivity to build; ConfirmDialog takes
     * it as its type argument.
     */
    public static class Host extends ThemeActivity {
    }

    /**
     * Holds the button code that each positive click delivers; the first test expects exactly one
     * BUTTON_POSITIVE entry.
     */
    static final List<Integer> clicks = new ArrayList<>();

    public static class ConfirmDialog extends BaseDialogFragment<Host> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title goes through the fluent setter and the message through the messageResId
            // field; the test then looks for each text in its own view.
            BaseDialogFragment.DialogBuilder builder = new DialogBuilder(getActivity()).setTitle(R.string.geo_location_title);
            builder.messageResId = R.string.th_cancel_confirm;
            // Only the positive button has a listener, and it appends the clicked button's code to
            // clicks.
            return builder.setPositiveButton(R.string.yes, (dialog, which) -> clicks.add(which))
                    .setNeutralButton(R.string.no, null)
                    .create();
        }
    }

    @Test
    public void builtDialogShowsTitleMessageAndButtonsAndAButtonDismissesIt() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ConfirmDialog fragment = new ConfirmDialog();
        // The fragment is looked up later under the tag "confirm"; idling the looper lets its
        // commit and onCreateDialog run.
        fragment.showDialog(host, "confirm");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // getRootView climbs from ll_content to the dialog's top view, so the title and message
        // views are found wherever they sit in the layout.
        View content = dialog.findViewById(R.id.ll_content).getRootView();
        assertEquals(host.getString(R.string.geo_location_title),
                ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(host.getString(R.string.th_cancel_confirm),
                ((TextView) content.findViewById(R.id.tv_message)).getText().toString());
        // No second message was set, so its view is expected to be GONE rather than shown empty.
        assertEquals(View.GONE, content.findViewById(R.id.tv_message_2).getVisibility());
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.getString(R.string.yes), yes.getText().toString());
        assertEquals(host.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // The click fires the listener and closes the dialog; the idle lets the fragment removal
        // commit, after which the tag lookup returns null.
        yes.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void confirmedCancelClosesTheProgressDialog() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
        parameter.cancelable = true;
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // createArguments turns the parameter into the Bundle that the fragment reads once it is
        // shown.
        fragment.setArguments(ProgressDialogFragment.createArguments(parameter));
        fragment.showDialog(host, "progress");
        ShadowLooper.idleMainLooper();

        // Cancel on the progress dialog opens a second AlertDialog, reached through
        // ShadowDialog.getLatestDialog; its positive button is what removes the progress fragment.
        fragment.getDialog().findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("progress"));
    }
}
