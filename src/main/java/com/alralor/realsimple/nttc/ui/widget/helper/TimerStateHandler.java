/*
 * Callback given the count-down view whose tag holds the requested timer state code.
 */
package com.alralor.realsimple.nttc.ui.widget.helper;

import android.view.View;

public interface TimerStateHandler {

    boolean handleTimerState(View v);
}
