package com.alralor.realsimple.nttc.ui.widget.helper;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * A minutes:seconds count-down written into two text views: the step's timer value and the pager
 * indicator's timer. At zero it calls the completion handler with the timer value view it was
 * given. It must be created and driven on the main thread.
 */
public class TimerCountDown {

    /**
     * How often the remaining time is rewritten while running.
     */
    private static final long TICK_INTERVAL_MILLIS = 250;

    public interface TimerCountDownCompletionHandler {
        /**
         * Called on the main thread when the count-down reaches zero, with the timer value view
         * passed to the constructor.
         */
        void onTimerComplete(View timerValueTextView);
    }

    private final TextView mTimerValueView;
    private final TextView mIndicatorTimerView;
    private final TimerCountDownCompletionHandler mCompletionHandler;

    /**
     * The time of the last start(min, sec), or of the constructor.
     */
    private long mSetMillis;

    /**
     * What is left to count; kept while paused.
     */
    private long mRemainingMillis;

    /**
     * Null unless running.
     */
    private CountDownTimer mTimer;

    /**
     * True once the count-down reached zero or was cancelled, until the next start(min, sec).
     */
    private boolean mStopped;

    public TimerCountDown(Context context, TextView timerValueView, TextView indicatorTimerView,
                          TimerCountDownCompletionHandler completionHandler, int minutes, int seconds) {
        mTimerValueView = timerValueView;
        mIndicatorTimerView = indicatorTimerView;
        mCompletionHandler = completionHandler;
        mSetMillis = toMillis(minutes, seconds);
        mRemainingMillis = mSetMillis;
        mStopped = false;
        showTime(mRemainingMillis);
    }

    /**
     * Starts counting down from a new time, replacing any count in progress.
     */
    public void start(int minutes, int seconds) {
        stopTimer();
        mSetMillis = toMillis(minutes, seconds);
        mRemainingMillis = mSetMillis;
        mStopped = false;
        showTime(mRemainingMillis);
        runTimer();
    }

    /**
     * Resumes from the paused remainder. Does nothing while running or when nothing is left.
     */
    public void start() {
        if (mTimer == null && !mStopped) {
            runTimer();
        }
    }

    /**
     * Freezes the count, keeping the remainder for start().
     */
    public void pause() {
        stopTimer();
        showTime(mRemainingMillis);
    }

    /**
     * Goes back to the last set time. A running or paused count starts again from there and keeps
     * running; a count that already reached zero or was cancelled only shows that time again.
     */
    public void reset() {
        stopTimer();
        mRemainingMillis = mSetMillis;
        showTime(mRemainingMillis);
        if (!mStopped) {
            runTimer();
        }
    }

    /**
     * Stops the count for good and shows zero; only start(min, sec) runs it again. The handler is
     * not called.
     */
    public void cancel() {
        stopTimer();
        mStopped = true;
        mRemainingMillis = 0;
        showTime(mRemainingMillis);
    }

    private void runTimer() {
        if (mRemainingMillis <= 0) {
            return;
        }
        mTimer = new CountDownTimer(mRemainingMillis, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRemainingMillis = millisUntilFinished;
                showTime(mRemainingMillis);
            }

            @Override
            public void onFinish() {
                mTimer = null;
                mRemainingMillis = 0;
                mStopped = true;
                showTime(mRemainingMillis);
                if (mCompletionHandler != null) {
                    mCompletionHandler.onTimerComplete(mTimerValueView);
                }
            }
        };
        mTimer.start();
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Writes the remaining time, rounded up to whole seconds, as mm:ss into both views; for
     * example 90000 ms gives "01:30" and 400 ms gives "00:01".
     */
    private void showTime(long millis) {
        long totalSeconds = (millis + 999) / 1000;
        String text = String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
        if (mTimerValueView != null) {
            mTimerValueView.setText(text);
        }
        if (mIndicatorTimerView != null) {
            mIndicatorTimerView.setText(text);
        }
    }

    private static long toMillis(int minutes, int seconds) {
        return (minutes * 60L + seconds) * 1000L;
    }
}
