package com.welvelix.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment weakly so that a running task does not keep a destroyed fragment in memory.
 */
public abstract class FragmentAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<androidx.fragment.app.FragmentActivity> fragmentRef;

    public final void setFragment(androidx.fragment.app.FragmentActivity fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The private constructor allows subclasses only as nested classes of this type.
     */
    private FragmentAsyncTask() {
    }
}
