/*
 * Fetches one chapter's comment through BookDao.getComment off the main thread and reports start
 * and result to its Listener.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's comment text by its id.
 */
public final class CommentLoader extends ChapterTextLoader<CommentLoader.Listener> {

    public CommentLoader(Context context) {
        super(context);
    }

    @Override
    String read(BookDao dao, long id) {
        return dao.getComment(id);
    }

    @Override
    void onStart(Listener listener) {
        listener.onReadCommentStart();
    }

    @Override
    void onResult(Listener listener, String text) {
        // A null text counts as failure, whether the read threw or getComment itself returned
        // null.
        listener.onReadCommentResult(text != null, text);
    }

    public interface Listener {
        void onReadCommentStart();

        void onReadCommentResult(boolean success, String text);
    }
}
