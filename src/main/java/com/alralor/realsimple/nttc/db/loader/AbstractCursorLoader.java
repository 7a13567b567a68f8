package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support loader of one Cursor. It loads when started unless it already holds a cursor, keeps
 * the last cursor delivered, and closes a cursor once it is replaced, cancelled or reset.
 * Subclasses supply the query, either in buildCursor or by overriding loadInBackground.
 */
public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {

    protected Cursor mLastCursor = null;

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

    /**
     * A result that arrives after a reset is closed at once. Otherwise the new cursor is kept and
     * delivered, and the one it replaces is closed.
     */
    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            closeCursor(cursor);
            return;
        }

        Cursor oldCursor = mLastCursor;
        mLastCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor) {
            closeCursor(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastCursor != null) {
            deliverResult(mLastCursor);
        }
        if (takeContentChanged() || mLastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        closeCursor(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        closeCursor(mLastCursor);
        mLastCursor = null;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
