/*
 * Lets an activity host progress dialogs: it answers listener lookups from its own map keyed by
 * listener id, and reports whether a named task is running by looking it up in the shared
 * TaskManager registry.
 */
package com.welvelix.common.ui.activity;

import com.welvelix.common.async.CancelableTask;
import com.welvelix.common.async.TaskManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class DialogHostActivity extends ThemeActivity implements ProgressDialogFragment.DialogHost {

    private Map<String, ProgressDialogFragment.ListenerKeyProvider> listeners = new HashMap<>();

    @Override
    public final ProgressDialogFragment.ListenerKeyProvider findListener(String listenerId) {
        return listeners.get(listenerId);
    }

    @Override
    public final boolean isTaskRunning(String taskName) {
        WeakReference<CancelableTask> reference = TaskManager.getInstance().tasks.get(taskName);
        // The registry holds weak references, so a task that has been garbage collected counts as
        // not running, the same as a name with no entry.
        CancelableTask task = reference != null ? reference.get() : null;
        if (task != null) {
            return task.isRunning();
        }

        return false;
    }
}
