package masterpiece.classic.book.util.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs: keeps the application context and the database helper they read through.
 */
public class ContextDelegate {
    protected final Context context;
    protected final SQLiteOpenHelper delegate;

    public ContextDelegate(Context context, SQLiteOpenHelper delegate) {
        // Keeping the application context stops a DAO from holding an Activity alive. The context
        // passed in must not be null.
        this.context = context.getApplicationContext();
        this.delegate = delegate;
    }
}
