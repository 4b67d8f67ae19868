package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.model.Book;

/**
 * Reads the bookmarked chapters.
 */
public final class BookLoader extends AsyncTask<Void, Void, List<Book>> {
    private final Context context;
    public Listener listener;

    public BookLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onReadContentStart();
        }
    }

    @Override
    protected List<Book> doInBackground(Void... params) {
        return new BookDao(context).getFavoriteBooks();
    }

    @Override
    protected void onPostExecute(List<Book> books) {
        if (listener != null) {
            listener.onBooksLoaded(books);
        }
    }

    public interface Listener {
        void onReadContentStart();

        void onBooksLoaded(List<Book> books);
    }
}
