package com.welvelix.common.async;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * An {@link AsyncTask} that registers itself with the {@link TaskManager} while it runs.
 * The manager only holds the task in a WeakReference.
 */
public abstract class TrackedAsyncTask<Params,Progress,Result> extends AsyncTask<Params, Progress, Result> implements CancelableTask {

    //========================================================================================
    // Fields
    //========================================================================================

    private String taskId = UUID.randomUUID().toString();
    private Handler handler;

    //========================================================================================
    // Constructors
    //========================================================================================

    /**
     * Creates a new tracked async task.
     */
    protected TrackedAsyncTask() {
    }

    //========================================================================================
    // Listening for executes
    //========================================================================================

    protected abstract Result runInBackground(Params... params);

    @Override
    protected final void onPreExecute() {
        // Only a weak reference is stored, so registering does not keep the task alive; the key is
        // this instance's random UUID.
        TaskManager.getInstance().tasks.put(taskId, new WeakReference<>(this));
        // Created here so the handler binds to the looper of the thread running onPreExecute,
        // where the cancelled-path post below is delivered.
        handler = new Handler();
        onStart();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        final Result result = runInBackground(params);
        // A cancelled task skips onPostExecute, so run it here to unregister the task.
        if(isCancelled()) {
            // Posting back, rather than calling directly, runs the unregister and onFinished on
            // the handler's thread, as AsyncTask does for a normal finish.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        // Removing an id that is already gone is harmless, so a second call does nothing to the
        // map.
        TaskManager.getInstance().tasks.remove(taskId);
        onFinished(result);
    }

    //========================================================================================
    // Callbacks and state
    //========================================================================================

    protected void onStart() {}
    protected void onFinished(Result result) {}

    @Override
    public final boolean isRunning() {
        // False while PENDING before execute and once AsyncTask marks the task FINISHED.
        return getStatus() == Status.RUNNING;
    }
}
