/*
 * Fetches one chapter's translation through BookDao.getTranslate off the main thread and reports
 * start and result to its Listener.
 */
package masterpiece.classic.book.loader;

import android.content.Context;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one chapter's translated text by its id.
 */
public final class TranslationLoader extends ChapterTextLoader<TranslationLoader.Listener> {

    public TranslationLoader(Context context) {
        super(context);
    }

    @Override
    String read(BookDao dao, long id) {
        return dao.getTranslate(id);
    }

    @Override
    void onStart(Listener listener) {
        listener.onReadTranslationStart();
    }

    @Override
    void onResult(Listener listener, String text) {
        // A null translation, from a thrown read or from getTranslate, is reported as success
        // false.
        listener.onReadTranslationResult(text != null, text);
    }

    public interface Listener {
        void onReadTranslationStart();

        void onReadTranslationResult(boolean success, String text);
    }
}
