package com.welvelix.common.task;

import android.os.AsyncTask;

/**
 * The AsyncTask base of tasks that take and return plain objects.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
}
