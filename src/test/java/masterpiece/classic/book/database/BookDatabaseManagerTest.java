/*
 * Runs the database copy three times in one process: a first copy from the bundled asset, a repeat
 * with the recorded data version unchanged, and one after the stored version is forced down to 0.
 * Marks set through BookDao survive the repeat and are gone after the forced copy, which records
 * version 1 again.
 */
package masterpiece.classic.book.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.util.MainPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseManagerTest {

    @Test
    public void copyKeepsMarksUntilTheDataVersionRises() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(BookDatabaseManager.ensureDatabaseReady(context));
        BookDao dao = new BookDao(context);
        List<Book> books = dao.getAllBooks();
        assertEquals(4, books.size());
        assertEquals("第一回", books.get(0).title);
        assertEquals(50, books.get(0).content.length());
        // Chapter one is marked read and chapter three bookmarked, so each check below can tell
        // the two marks apart.
        dao.setRead(books.get(0).id, true);
        dao.setFavorite(books.get(2).id, true);

        // The next launch finds the data current: the user's marks stay.
        assertTrue(BookDatabaseManager.ensureDatabaseReady(context));
        assertTrue(dao.getAllBooks().get(0).isRead);
        assertEquals("第三回", dao.getFavoriteBooks().get(0).title);

        // Older data: the asset is copied again, the marks go and the new version is recorded.
        MainPrefs.setCurrentDataVersionCode(context, 0);
        assertTrue(BookDatabaseManager.ensureDatabaseReady(context));
        BookDatabaseManager.getInstance(context).close();
        assertFalse(dao.getAllBooks().get(0).isRead);
        assertTrue(dao.getFavoriteBooks().isEmpty());
        // 1 is the data version the copy records; storing 0 above made the stored version older
        // than that.
        assertEquals(1, MainPrefs.getCurrentDataVersionCode(context));
    }
}
