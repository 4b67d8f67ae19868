/*
 * Provides one shared database helper for "book.db" and prepares that file by copying the bundled
 * "data" asset into the database path through XorOutputStream. ensureDatabaseReady copies the
 * asset when the file is absent. It also copies when the data version stored in MainPrefs is below
 * the one in resources. After a successful copy the stored version is raised, so later calls skip
 * the copy.
 */
package masterpiece.classic.book.database;

import android.content.Context;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.database.BaseDatabaseHelper;
import com.welvelix.common.util.IoUtils;
import masterpiece.classic.book.crypto.XorOutputStream;
import masterpiece.classic.book.util.MainPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BookDatabaseManager extends BaseDatabaseHelper {
    private static final ThLogger logger = ThLogger.getLogger(BookDatabaseManager.class);

    private static BookDatabaseManager sInstance;

    // placeholder key
    private static final byte[] key = {0x00, 0x00, 0x00, 0x00};

    /**
     * The first call's context builds the instance; later calls return that same object and ignore
     * their context argument.
     */
    public static BookDatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BookDatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new BookDatabaseManager(context, "book.db");
                }
            }
        }
        return sInstance;
    }

    public static boolean ensureDatabaseReady(Context context) {
        final String dbPath = context.getDatabasePath("book.db").getPath();

        // Example: with a stored version of 3 and a resource version of 4, the existing file is
        // overwritten and the stored version becomes 4 on success.
        if (!(new File(dbPath)).exists()) {
            logger.debug("Copy DB from assets");
            return copyDatabaseFromAssets(context, dbPath);
        } else {
            final int dataVersion = context.getResources().getInteger(R.integer.data_version_code);
            if (MainPrefs.getCurrentDataVersionCode(context) < dataVersion) {
                logger.debug("Update DB since current db is outdated");
                boolean result = copyDatabaseFromAssets(context, dbPath);
                // The version is raised only on success, so a failed copy is attempted again on
                // the next call.
                if (result) {
                    MainPrefs.setCurrentDataVersionCode(context, dataVersion);
                }
                return result;
            } else {
                logger.debug("DB already exists");
                return true;
            }
        }
    }

    // Copies the "data" asset to the database path, XOR-encoding it on the way.
    private static boolean copyDatabaseFromAssets(Context context, String dbPath) {
        XorOutputStream xos = null;
        InputStream input = null;

        try {
            // FileOutputStream truncates an existing file, so an update replaces the whole
            // database file instead of merging into it.
            xos = new XorOutputStream(key, new FileOutputStream(dbPath));
            input = context.getAssets().open("data");
            byte[] buffer = new byte[4096];

            int n;
            // read may return fewer than 4096 bytes, so only n bytes are passed on.
            // XorOutputStream rewrites the buffer in place, which is harmless because each read
            // refills it.
            while ((n = input.read(buffer)) != -1) {
                xos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            logger.error(e);
            return false;
        } finally {
            // Either stream may still be null if opening failed; the finally closes both on
            // success and on failure.
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(xos);
        }

        // Records the data version with every copy, the first one included, so the next check finds it current.
        MainPrefs.setCurrentDataVersionCode(context, context.getResources().getInteger(R.integer.data_version_code));
        return true;
    }

    private BookDatabaseManager(Context context, String databaseName) {
        super(context, databaseName);
    }
}
