// Stand-in for Google Play services' Task (not served): the outcome of a finished call, handed to
// its completion listeners on the main thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
