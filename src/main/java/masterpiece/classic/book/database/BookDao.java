/*
 * Reads and updates rows of the "book" table through the shared BookDatabaseManager instance. Two
 * list queries map the same six columns into Book objects carrying a shortened content preview.
 * Single-column lookups by id return the full text of one field, or null. The flag setters route
 * through one update helper that stores booleans as 1 or 0, which is the value the favorites query
 * filters on. Each query closes its cursor in a finally block.
 */
package masterpiece.classic.book.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.util.base.ContextDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor hands the BookDatabaseManager singleton to ContextDelegate, and every query
 * below reaches the database through delegate.
 */
public final class BookDao extends ContextDelegate {
    public BookDao(Context context) {
        super(context, BookDatabaseManager.getInstance(context));
    }

    /**
     * Returns every row with no ORDER BY, so row order is whatever SQLite yields; an empty table
     * gives an empty list, not null.
     */
    public final List<Book> getAllBooks() {
        SQLiteDatabase db = delegate.getReadableDatabase();

        List<Book> results = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query("book",
                new String[]{"_id", "title", "subtitle",
                    "content", "is_read", "is_fav"},
                null, null, null, null, null);
            // moveToFirst is false on an empty result, which skips the loop; the do-while depends
            // on this check because it reads the current row before its first moveToNext.
            if (cursor != null && cursor.moveToFirst()) {
                // Indices are looked up once per query rather than per row; getColumnIndexOrThrow
                // throws IllegalArgumentException if a name is missing from the projection.
                int idCol = cursor.getColumnIndexOrThrow("_id");
                int titleCol = cursor.getColumnIndexOrThrow("title");
                int subtitleCol = cursor.getColumnIndexOrThrow("subtitle");
                int contentCol = cursor.getColumnIndexOrThrow("content");
                int isReadCol = cursor.getColumnIndexOrThrow("is_read");
                int isFavCol = cursor.getColumnIndexOrThrow("is_fav");

                do {
                    Book book = new Book();
                    book.id = cursor.getInt(idCol);
                    book.title = cursor.getString(titleCol);
                    book.subtitle = cursor.getString(subtitleCol);
                    book.content = cursor.getString(contentCol);
                    // contentLength keeps the raw length before trimming, while content becomes at
                    // most 50 characters of the trimmed text; for example, 300 characters with 2
                    // leading spaces give contentLength 300 and the 50 characters after those
                    // spaces. A null content leaves contentLength at 0.
                    if (book.content != null) {
                        book.contentLength = book.content.length();
                        book.content = book.content.trim();
                        if (book.content.length() > 50) {
                            book.content = book.content.substring(0, 50);
                        }
                    }
                    // Any nonzero stored value reads as true.
                    book.isRead = cursor.getInt(isReadCol) != 0;
                    book.isFavorite = cursor.getInt(isFavCol) != 0;
                    results.add(book);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Maps rows exactly as getAllBooks does, but only rows whose is_fav equals 1, the value
     * setFavorite(true) stores; the mapping code is repeated here, so a change to one copy must be
     * made in the other.
     */
    public final List<Book> getFavoriteBooks() {
        SQLiteDatabase db = delegate.getReadableDatabase();

        List<Book> results= new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query("book",
                new String[]{"_id", "title", "subtitle",
                    "content", "is_read", "is_fav"},
                "is_fav" + "=?",
                new String[]{"1"},
                null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndexOrThrow("_id");
                int titleCol = cursor.getColumnIndexOrThrow("title");
                int subtitleCol = cursor.getColumnIndexOrThrow("subtitle");
                int contentCol = cursor.getColumnIndexOrThrow("content");
                int isReadCol = cursor.getColumnIndexOrThrow("is_read");
                int isFavCol = cursor.getColumnIndexOrThrow("is_fav");

                do {
                    Book book = new Book();
                    book.id = cursor.getInt(idCol);
                    book.title = cursor.getString(titleCol);
                    book.subtitle = cursor.getString(subtitleCol);
                    book.content = cursor.getString(contentCol);
                    if (book.content != null) {
                        book.contentLength = book.content.length();
                        book.content = book.content.trim();
                        if (book.content.length() > 50) {
                            book.content = book.content.substring(0, 50);
                        }
                    }
                    book.isRead = cursor.getInt(isReadCol) != 0;
                    book.isFavorite = cursor.getInt(isFavCol) != 0;
                    results.add(book);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns the full, untrimmed content for one id, unlike the 50-character preview in list
     * results; null when no row matches or the stored value is NULL.
     */
    public final String getContent(long bookId) {
        SQLiteDatabase db = delegate.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query("book",
                new String[]{"content"},
                "_id" + "=?",
                new String[]{String.valueOf(bookId)},
                null, null, null);
            // Returning inside try still runs the finally, so the cursor is closed before the
            // caller gets the string.
            if (cursor != null && cursor.moveToFirst()) {
                int contentCol = cursor.getColumnIndexOrThrow("content");
                return cursor.getString(contentCol);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the translate column, which the list queries never fetch; it follows the same null
     * rules as getContent.
     */
    public final String getTranslate(long bookId) {
        SQLiteDatabase db = delegate.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("book",
                new String[]{"translate"},
                "_id" + "=?",
                new String[]{String.valueOf(bookId)},
                null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int translateCol = cursor.getColumnIndexOrThrow("translate");
                return cursor.getString(translateCol);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same single-row lookup as getContent, applied to the comment column.
     */
    public final String getComment(long bookId) {
        SQLiteDatabase db = delegate.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("book",
                    new String[]{"comment"},
                    "_id" + "=?",
                    new String[]{String.valueOf(bookId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int commentCol = cursor.getColumnIndexOrThrow("comment");
                return cursor.getString(commentCol);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same single-row lookup as getContent, applied to the example column.
     */
    public final String getExample(long bookId) {
        SQLiteDatabase db = delegate.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("book",
                    new String[]{"example"},
                    "_id" + "=?",
                    new String[]{String.valueOf(bookId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int exampleCol = cursor.getColumnIndexOrThrow("example");
                return cursor.getString(exampleCol);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A book set to true here is stored as 1 and so appears in getFavoriteBooks.
     */
    public final void setFavorite(long bookId, boolean isFavorite) {
        setFlag(bookId, "is_fav", isFavorite);
    }

    public final void setRead(long bookId, boolean isRead) {
        setFlag(bookId, "is_read", isRead);
    }

    /**
     * Updates only the named column of the row whose _id matches. The affected-row count from
     * update is discarded, so an unknown id changes nothing and gives no signal.
     */
    private void setFlag(long bookId, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        delegate.getWritableDatabase().update("book", values, "_id" + "=?", new String[]{String.valueOf(bookId)});
    }
}
