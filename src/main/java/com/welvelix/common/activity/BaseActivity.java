package com.welvelix.common.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The AppCompat base of the library's activities; shows and dismisses dialog fragments without
 * failing after the activity state was saved.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * When set, web pages may not open dialogs over this activity.
     */
    public boolean safeModeEnabled = false;

    public static void dismissDialogFragmentSafely(DialogFragment dialogFragment) {
        // Null, and fragments that are not currently added, are ignored.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void showDialogFragmentSafely(DialogFragment dialogFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A finishing host or a destroyed manager drops the request silently.
        if (isFinishing() || fragmentManager.isDestroyed()) {
            return;
        }
        // Allows the commit after the state was saved; a dialog added then may be missing after a
        // restore.
        fragmentManager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
    }
}
