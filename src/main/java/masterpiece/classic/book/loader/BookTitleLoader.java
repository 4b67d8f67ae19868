package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's comment text by its id.
 */
public final class BookTitleLoader extends AsyncTask<Long, Void, String> {
    private final Context context;
    private boolean success;
    public Listener listener;

    public BookTitleLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onReadCommentStart();
        }
    }

    @Override
    protected String doInBackground(Long... ids) {
        try {
            String text = new BookDao(context).getComment(ids[0]);
            success = text != null;
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (listener != null) {
            listener.onReadCommentResult(success, text);
        }
    }

    public interface Listener {
        void onReadCommentStart();

        void onReadCommentResult(boolean success, String text);
    }
}
