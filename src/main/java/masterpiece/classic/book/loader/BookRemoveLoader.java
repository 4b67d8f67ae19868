package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's example text by its id.
 */
public final class BookRemoveLoader extends AsyncTask<Long, Void, String> {
    private final Context context;
    private boolean success;
    public Listener listener;

    public BookRemoveLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onReadExampleStart();
        }
    }

    @Override
    protected String doInBackground(Long... ids) {
        try {
            String text = new BookDao(context).getExample(ids[0]);
            success = text != null;
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (listener != null) {
            listener.onReadExampleResult(success, text);
        }
    }

    public interface Listener {
        void onReadExampleStart();

        void onReadExampleResult(boolean success, String text);
    }
}
