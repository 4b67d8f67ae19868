package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.model.Book;

/**
 * Reads every chapter of the book for the chapter list.
 */
public final class BookshelfListLoader extends AsyncTask<Void, Void, List<Book>> {
    private final Context context;
    public Listener listener;

    public BookshelfListLoader(Context context) {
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
        try {
            return new BookDao(context).getAllBooks();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Book> books) {
        if (listener != null) {
            listener.onBooksLoaded(books != null, books);
        }
    }

    public interface Listener {
        void onReadContentStart();

        void onBooksLoaded(boolean success, List<Book> books);
    }
}
