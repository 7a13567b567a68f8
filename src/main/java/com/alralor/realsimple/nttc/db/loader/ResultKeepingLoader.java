package com.alralor.realsimple.nttc.db.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support loader that keeps its last result: it loads when started unless it already holds a
 * result, delivers the kept one again on a restart, and releases a result once it is replaced,
 * cancelled or reset.
 */
abstract class ResultKeepingLoader<D> extends AsyncTaskLoader<D> {

    protected D mLastResult = null;

    ResultKeepingLoader(Context context) {
        super(context);
    }

    /** Frees what a result holds; nothing by default. */
    protected void release(D result) {
    }

    /**
     * A result that arrives after a reset is released at once. Otherwise the new result is kept
     * and delivered, and the one it replaces is released.
     */
    @Override
    public void deliverResult(D result) {
        if (isReset()) {
            release(result);
            return;
        }

        D oldResult = mLastResult;
        mLastResult = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        if (oldResult != null && oldResult != result) {
            release(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastResult != null) {
            deliverResult(mLastResult);
        }
        if (takeContentChanged() || mLastResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D result) {
        release(result);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        release(mLastResult);
        mLastResult = null;
    }
}
