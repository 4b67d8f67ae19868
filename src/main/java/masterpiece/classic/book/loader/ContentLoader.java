/*
 * Fetches one chapter's original text through BookDao.getContent off the main thread and reports
 * start and result to its Listener.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's original text by its id.
 */
public final class ContentLoader extends ChapterTextLoader<ContentLoader.Listener> {

    public ContentLoader(Context context) {
        super(context);
    }

    @Override
    String read(BookDao dao, long id) {
        return dao.getContent(id);
    }

    @Override
    void onStart(Listener listener) {
        listener.onReadContentStart();
    }

    @Override
    void onResult(Listener listener, String text) {
        // A null text reports success false; a read that throws and a null from getContent look
        // the same here.
        listener.onReadContentResult(text != null, text);
    }

    public interface Listener {
        void onReadContentStart();

        void onReadContentResult(boolean success, String text);
    }
}
