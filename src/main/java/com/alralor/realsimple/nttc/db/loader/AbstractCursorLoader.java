package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;

/**
 * A support loader of one Cursor. It loads when started unless it already holds a cursor, keeps
 * the last cursor delivered, and closes a cursor once it is replaced, cancelled or reset.
 * Subclasses supply the query, either in buildCursor or by overriding loadInBackground.
 */
public abstract class AbstractCursorLoader extends ResultKeepingLoader<Cursor> {

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    /**
     * Runs the query on the loader's background thread. May return null.
     */
    protected abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = buildCursor();
        if (cursor != null) {
            // Fills the cursor window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    protected void release(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
