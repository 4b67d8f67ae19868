package masterpiece.classic.book.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import masterpiece.classic.book.display.BookshelfBookRepository;
import masterpiece.classic.book.model.StringPair;

/**
 * Reads the bookshelf's other books (name, package) from remote config.
 */
public final class BookListLoader extends AsyncTask<Void, Void, List<StringPair>> {
    private final Context context;
    public Listener listener;

    public BookListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<StringPair> doInBackground(Void... params) {
        return BookshelfBookRepository.loadBookshelfBooks(context);
    }

    @Override
    protected void onPostExecute(List<StringPair> books) {
        if (listener != null) {
            listener.onBooksLoaded(books);
        }
    }

    public interface Listener {
        void onBooksLoaded(List<StringPair> books);
    }
}
