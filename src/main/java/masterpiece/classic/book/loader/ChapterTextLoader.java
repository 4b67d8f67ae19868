package masterpiece.classic.book.loader;

import android.content.Context;

import masterpiece.classic.book.database.BookDao;

/**
 * Reads one of a chapter's texts by its id; a failed read gives null.
 */
abstract class ChapterTextLoader<L> extends BookTask<Long, String, L> {

    ChapterTextLoader(Context context) {
        super(context);
    }

    abstract String read(BookDao dao, long id);

    @Override
    protected String doInBackground(Long... ids) {
        try {
            return read(new BookDao(context), ids[0]);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
