package com.welvelix.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so that a running task does not keep a destroyed activity in memory.
 */
public abstract class FragmentAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<androidx.fragment.app.FragmentActivity> activityRef;

    public final void setActivity(androidx.fragment.app.FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The private constructor allows subclasses only as nested classes of this type.
     */
    private FragmentAsyncTask() {
    }
}
