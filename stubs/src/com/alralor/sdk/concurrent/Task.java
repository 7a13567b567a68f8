package com.alralor.sdk.concurrent;

// Stands in for the maker's SDK background task: run() goes off the main thread, and the
// registered callbacks hear success, failure or progress on the main thread.

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alralor.sdk.lucie.service.LucieException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task<T> {

    private static final String TAG = "sdk.Task";

    /** The code of an Error made from an exception that carries no code of its own. */
    public static final int EXCEPTION_ERROR_CODE = -500;

    private static final AtomicInteger sThreadCount = new AtomicInteger();
    private static final Executor sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "sdk-task-" + sThreadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String mIdentifier = UUID.randomUUID().toString();
    private final List<Callback<T>> mCallbacks = new CopyOnWriteArrayList<Callback<T>>();
    private volatile Error mError;
    private boolean mStarted;

    public Task() {
    }

    /** The work, run on a background thread. */
    protected abstract T run() throws Exception;

    /** A non-null Error skips run() and is reported as the failure. */
    protected Error validatePreRunState() {
        return null;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void registerOnCompleteCallback(Callback<T> callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    /** An error set while run() works makes the task end in failure, whatever run() returns. */
    protected void setError(Error error) {
        mError = error;
    }

    /** Hands a progress value to the callbacks, on the main thread. */
    protected void publishProgress(final Integer progress) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (Callback<T> callback : mCallbacks) {
                    callback.onTaskProgress(progress);
                }
            }
        });
    }

    /** Runs the task once on a background thread; a second call does nothing. */
    public void start() {
        if (!claimStart()) {
            Log.w(TAG, "task " + mIdentifier + " already started");
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /** True for the first caller only: a task runs once. */
    synchronized boolean claimStart() {
        if (mStarted) {
            return false;
        }
        mStarted = true;
        return true;
    }

    /**
     * Runs the task on the calling thread and posts its outcome to the callbacks. Returns the
     * failure, or null on success. TaskGroup runs its members through this.
     */
    Error execute() {
        T result = null;
        Error error;
        try {
            error = validatePreRunState();
            if (error == null) {
                result = run();
                error = mError;
            }
        } catch (Throwable t) {
            Log.w(TAG, "task " + getClass().getName() + " failed: " + t);
            if (mError != null) {
                error = mError;
            } else {
                error = new Error(t instanceof Exception ? (Exception) t : new Exception(t.getMessage(), t));
            }
        }
        deliver(result, error);
        return error;
    }

    private void deliver(final T result, final Error error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (Callback<T> callback : mCallbacks) {
                    if (error != null) {
                        callback.onTaskFailure(error, false);
                    } else {
                        callback.onTaskSuccess(result);
                    }
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A failure: a code, a message and, for a failure from an exception, that exception. */
    public static class Error {
        private final int mCode;
        private final String mMessage;
        private final Object mObject;

        public Error(int code, String message) {
            mCode = code;
            mMessage = message;
            mObject = null;
        }

        /** The exception's message; the code of a LucieException, else EXCEPTION_ERROR_CODE. */
        public Error(Exception exception) {
            mCode = exception instanceof LucieException
                    ? ((LucieException) exception).getCode() : EXCEPTION_ERROR_CODE;
            mMessage = exception.getMessage();
            mObject = exception;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public Object getObject() {
            return mObject;
        }

        @Override
        public String toString() {
            return "Error[code=" + mCode + ", message=" + mMessage + "]";
        }
    }

    /** Hears a task's outcome on the main thread. */
    public static abstract class Callback<T> {
        public Callback() {
        }

        public abstract void onTaskSuccess(T result);

        public abstract void onTaskFailure(Error error, boolean cancelled);

        public void onTaskProgress(Integer progress) {
        }
    }
}
