/*
 * Loads every chapter through BookDao.getAllBooks on the worker thread. The listener is told when
 * the load starts, and then gets the list with a flag that says whether the read succeeded.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import java.util.List;

import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.model.Book;

/**
 * Reads every chapter of the book for the chapter list.
 */
public final class ChapterListLoader
        extends BookTask<Void, List<Book>, ChapterListLoader.Listener> {

    public ChapterListLoader(Context context) {
        super(context);
    }

    @Override
    void onStart(Listener listener) {
        listener.onLoadBooksStart();
    }

    @Override
    protected List<Book> doInBackground(Void... params) {
        try {
            // A RuntimeException from the DAO becomes null, and onResult reports that null as a
            // failure.
            return new BookDao(context).getAllBooks();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    void onResult(Listener listener, List<Book> books) {
        // Success means only a non-null result, so an empty chapter list still counts as a
        // success.
        listener.onBooksLoaded(books != null, books);
    }

    public interface Listener {
        void onLoadBooksStart();

        void onBooksLoaded(boolean success, List<Book> books);
    }
}
