/*
 * Holds the widgets of one recipe step row together with its countdown timer, time picker helper
 * and media player, plus integer timer state codes 0 to 7. cleanup() frees the player and detaches
 * the timer and tags.
 */
package com.alralor.realsimple.nttc.model.dto;

import android.media.MediaPlayer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.AbstractWheel;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.ui.widget.helper.TimePickerHelper;
import com.alralor.realsimple.nttc.ui.widget.helper.TimerCountDown;

public class StepViewHolder {

    /**
     * Timer states are plain ints; nothing in this class checks the transitions between them.
     */
    public static final int STATE_SET    = 0;
    public static final int STATE_START  = 1;
    public static final int STATE_PAUSE  = 2;
    public static final int STATE_RESUME = 3;
    public static final int STATE_RESET  = 4;
    public static final int STATE_CANCEL = 5;
    public static final int STATE_FINISH = 6;
    public static final int STATE_END = 7;

    public CustomTextView stepSequence;
    public CustomTextView stepDescription;
    public CustomTextView timerValue;
    public LinearLayout   countdownTimerControl;
    public RelativeLayout timePicker;
    public CustomTextView tapToSet;
    public AbstractWheel  timePickerMnutes;
    public AbstractWheel  timePickerSeconds;
    public TimerCountDown timerCountDown;
    public TimePickerHelper timePickerHelper;
    public MediaPlayer mediaPlayer;

    /**
     * Safe to call more than once for the player, because it is set to null after release and a
     * later call skips it.
     */
    public void cleanup() {
        if (mediaPlayer != null) {
            // stop() is called only while the player is playing; release() follows in either case.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The countdown is cancelled, but the reference to it is kept.
        if (timerCountDown != null) {
            timerCountDown.cancel();
        }

        // Clears the value stored under R.id.step_view_row on both the timer and tap-to-set views.
        if (null != timerValue) {
            timerValue.setTag(R.id.step_view_row, null);
        }
        if (null != tapToSet) {
            tapToSet.setTag(R.id.step_view_row, null);
        }
        timePickerHelper = null;
    }
}
