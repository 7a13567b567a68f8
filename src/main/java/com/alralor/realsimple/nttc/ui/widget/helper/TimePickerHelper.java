/*
 * The constructor finds five buttons in the two controller views and gives each a click listener;
 * no work happens after construction. Every listener writes its code as a tag on the count-down
 * view and then passes that view to the handler, which reads the code back from the tag. Set
 * writes 1, resume 3, reset 4, and both cancel buttons write 5; no button here writes 2.
 */
package com.alralor.realsimple.nttc.ui.widget.helper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralor.realsimple.nttc.R;

/**
 * Wires the set and cancel buttons of the picker layout and the reset, resume and cancel buttons
 * of the timer layout. Each click stores a state code under R.id.step_view_row_timer_state on the
 * count-down view.
 */
public class TimePickerHelper {

  private Button setButton;
  private Button resumeButton;
  private Button resetButton;
  private Button cancelButton;
  private Button pickerCancelButton;
  private TextView mCountDownTextView;
  /**
   * May be null; every listener checks it before calling.
   */
  private TimerStateHandler mTimerStateHandler;

  public TimePickerHelper(Context context, TextView timeCountDownTextView,
      View timerController, View timePickerController, TimerStateHandler timerStateHandler) {

    mCountDownTextView = timeCountDownTextView;
    mTimerStateHandler = timerStateHandler;

    // Each lookup assumes the layout holds a Button with that id; a missing one yields null, and
    // the setOnClickListener call on it then throws.
    setButton = (Button) timePickerController.findViewById(R.id.setButton);

    pickerCancelButton =
        (Button) timePickerController.findViewById(R.id.cancelPickerButton);

    resetButton = (Button) timerController.findViewById(R.id.buttonReset);
    resumeButton = (Button) timerController.findViewById(R.id.buttonResume);
    cancelButton = (Button) timerController.findViewById(R.id.buttonCancel);

    // each button stores the requested timer state in the view's tag and hands the view to the handler
    setButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCountDownTextView.setTag(R.id.step_view_row_timer_state, 1);
        // With no handler the tag is still updated, so a later reader of the tag sees the latest
        // request.
        if(mTimerStateHandler != null) {
          mTimerStateHandler.handleTimerState(mCountDownTextView);
        }
      }
    });

    pickerCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same code as the timer-layout cancel button, so the handler cannot tell which
        // layout the cancel came from.
        mCountDownTextView.setTag(R.id.step_view_row_timer_state, 5);
        if(mTimerStateHandler != null) {
          mTimerStateHandler.handleTimerState(mCountDownTextView);
        }
      }
    });

    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCountDownTextView.setTag(R.id.step_view_row_timer_state, 4);
        if(mTimerStateHandler != null) {
          mTimerStateHandler.handleTimerState(mCountDownTextView);
        }
      }
    });

    resumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCountDownTextView.setTag(R.id.step_view_row_timer_state, 3);
        if(mTimerStateHandler != null) {
          mTimerStateHandler.handleTimerState(mCountDownTextView);
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCountDownTextView.setTag(R.id.step_view_row_timer_state, 5);
        if(mTimerStateHandler != null) {
          mTimerStateHandler.handleTimerState(mCountDownTextView);
        }
      }
    });
  }
}
