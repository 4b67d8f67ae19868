/*
 * Runs BookshelfBookRepository's read on AsyncTask's worker thread and gives the list of name and
 * package pairs to its Listener on the main thread.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import java.util.List;

import masterpiece.classic.book.display.BookshelfBookRepository;
import masterpiece.classic.book.model.StringPair;

/**
 * Reads the bookshelf's other books (name, package) from remote config.
 */
public final class BookshelfBooksLoader extends BookTask<Void, List<StringPair>, BookshelfBooksLoader.Listener> {

    public BookshelfBooksLoader(Context context) {
        super(context);
    }

    /**
     * The Listener has no start callback, so nothing is reported when the task begins.
     */
    @Override
    void onStart(Listener listener) {
    }

    @Override
    protected List<StringPair> doInBackground(Void... params) {
        return BookshelfBookRepository.loadBookshelfBooks(context);
    }

    @Override
    void onResult(Listener listener, List<StringPair> books) {
        // The list is passed on exactly as the repository returned it, null included.
        listener.onBooksLoaded(books);
    }

    public interface Listener {
        void onBooksLoaded(List<StringPair> books);
    }
}
