/*
 * Fetches one chapter's example text through BookDao.getExample off the main thread and reports
 * start and result to its Listener.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's example text by its id.
 */
public final class ExampleLoader extends ChapterTextLoader<ExampleLoader.Listener> {

    public ExampleLoader(Context context) {
        super(context);
    }

    @Override
    String read(BookDao dao, long id) {
        return dao.getExample(id);
    }

    @Override
    void onStart(Listener listener) {
        listener.onReadExampleStart();
    }

    @Override
    void onResult(Listener listener, String text) {
        // success is text != null, so a thrown read and a missing example both report failure.
        listener.onReadExampleResult(text != null, text);
    }

    public interface Listener {
        void onReadExampleStart();

        void onReadExampleResult(boolean success, String text);
    }
}
