package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A task of the book's loaders: tells its listener when it starts and hands it the result.
 */
abstract class BookTask<P, R, L> extends AsyncTask<P, Void, R> {
    /**
     * The application context, so a running task does not keep a screen alive.
     */
    final Context context;
    /**
     * May stay null; then the start and result calls are skipped.
     */
    public L listener;

    BookTask(Context context) {
        this.context = context.getApplicationContext();
    }

    abstract void onStart(L listener);

    abstract void onResult(L listener, R result);

    /**
     * onPreExecute and onPostExecute run on the main thread, so listeners may touch views.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            onStart(listener);
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (listener != null) {
            onResult(listener, result);
        }
    }
}
