package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's translated text by its id.
 */
public final class BookStatusLoader extends AsyncTask<Long, Void, String> {
    private final Context context;
    private boolean success;
    public Listener listener;

    public BookStatusLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onReadTranslationStart();
        }
    }

    @Override
    protected String doInBackground(Long... ids) {
        try {
            String text = new BookDao(context).getTranslate(ids[0]);
            success = text != null;
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (listener != null) {
            listener.onReadTranslationResult(success, text);
        }
    }

    public interface Listener {
        void onReadTranslationStart();

        void onReadTranslationResult(boolean success, String text);
    }
}
