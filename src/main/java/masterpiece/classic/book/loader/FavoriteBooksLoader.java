/*
 * Loads the favorite chapters through BookDao.getFavoriteBooks on the worker thread. The listener
 * is told when the load starts and then gets the list.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import java.util.List;

import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.model.Book;

/**
 * Reads the bookmarked chapters.
 */
public final class FavoriteBooksLoader extends BookTask<Void, List<Book>, FavoriteBooksLoader.Listener> {

    public FavoriteBooksLoader(Context context) {
        super(context);
    }

    @Override
    void onStart(Listener listener) {
        listener.onLoadBooksStart();
    }

    @Override
    protected List<Book> doInBackground(Void... params) {
        // Unlike the chapter-list and text loaders, the read here is not wrapped in a try.
        return new BookDao(context).getFavoriteBooks();
    }

    @Override
    void onResult(Listener listener, List<Book> books) {
        // No success flag is given: the listener gets the list exactly as getFavoriteBooks
        // returned it.
        listener.onBooksLoaded(books);
    }

    public interface Listener {
        void onLoadBooksStart();

        void onBooksLoaded(List<Book> books);
    }
}
