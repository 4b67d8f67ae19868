package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's original text by its id.
 */
public final class BookFileLoader extends AsyncTask<Long, Void, String> {
    private final Context context;
    private boolean success;
    public Listener listener;

    public BookFileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onReadContentStart();
        }
    }

    @Override
    protected String doInBackground(Long... ids) {
        try {
            String text = new BookDao(context).getContent(ids[0]);
            success = text != null;
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (listener != null) {
            listener.onReadContentResult(success, text);
        }
    }

    public interface Listener {
        void onReadContentStart();

        void onReadContentResult(boolean success, String text);
    }
}
