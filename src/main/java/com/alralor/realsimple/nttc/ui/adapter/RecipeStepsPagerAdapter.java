/*
 * Shows each recipe step as a pager page with its own countdown timer, and builds the indicator
 * tabs, each a step number plus a small timer label. Every page keeps a StepViewHolder as a view
 * tag, and the timer text and tap label also carry an integer next-state tag. Clicks, dialog
 * cancels and timer callbacks all go through handleTimerState, which switches on that state,
 * updates the label, drives the TimerCountDown and records whether the step's indicator timer
 * should show. One Dialog shared by all pages hosts either the minute/second wheels or the timer
 * controls. Indicator labels come from getViewGroup and must exist before a page at the same
 * position is instantiated; onPageSelected applies the visibility flags to them.
 */
package com.alralor.realsimple.nttc.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipeStep;
import com.alralor.realsimple.nttc.model.dto.StepViewHolder;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.ui.widget.helper.TimePickerHelper;
import com.alralor.realsimple.nttc.ui.widget.helper.TimerCountDown;
import com.alralor.realsimple.nttc.ui.widget.helper.TimerStateHandler;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.viewpagerindicator.ViewGroupPageIndicator;
import com.viewpagerindicator.ViewGroupPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeStepsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, TimerCountDown.TimerCountDownCompletionHandler, TimerStateHandler, ViewGroupPagerAdapter {
    protected static final String TAG = RecipeStepsPagerAdapter.class.getSimpleName();
    protected Context mContext;
    protected ViewGroupPageIndicator mStepsPagerIndicator;
    /**
     * Steps held as plain Objects; instantiateItem builds a page only for entries that are
     * RSRecipeStep.
     */
    protected List<Object> mItems;
    protected List<RSRecipeStep> mRecipeSteps;
    /**
     * Indicator timer labels indexed by step position, filled by getViewGroup; a page's countdown
     * and its completion blink use the label at that page's position.
     */
    protected List<TextView> mStepsTimerList;
    /**
     * Per-position flag for showing the indicator timer label: false when the tab is built, true
     * once a timer starts, false on restart, reset or done; read only in onPageSelected.
     */
    protected Map<Integer, Boolean> mIndicatorTimerVisibilty;
    /**
     * Created lazily by cacheTimePicker on the first page build, then reused for every page's
     * picker and controls.
     */
    private Dialog mTimerDialog;

    /**
     * Leaves every field null; getCount tolerates this by returning 0.
     */
    public RecipeStepsPagerAdapter() {
        super();
    }

    public RecipeStepsPagerAdapter(Context mContext, ViewGroupPageIndicator stepsPagerIndicator) {
        this(mContext, stepsPagerIndicator, null);
    }

    /**
     * Registers this adapter with the indicator, so onPageSelected runs on the indicator's page
     * changes; stepsPagerIndicator must not be null. A null step list leaves the pager empty.
     */
    public RecipeStepsPagerAdapter(Context mContext,  ViewGroupPageIndicator stepsPagerIndicator, List<RSRecipeStep> recipeSteps) {
        super();
        this.mContext = mContext;
        mStepsPagerIndicator = stepsPagerIndicator;
        this.mStepsPagerIndicator.setOnPageChangeListener(this);
        mItems = new ArrayList<Object>();
        mRecipeSteps = recipeSteps;
        if(mRecipeSteps!= null) {
            mItems.addAll(mRecipeSteps);
        }

        mStepsTimerList = new ArrayList<TextView>();
        mIndicatorTimerVisibilty = new HashMap<Integer, Boolean>();
    }

    /**
     * Replaces the page items and asks the pager to rebuild; a null list empties it.
     */
    public void setRecipeSteps(List<RSRecipeStep> recipeSteps) {
        this.mRecipeSteps = recipeSteps;
        mItems.clear();
        if(recipeSteps!= null) {
            mItems.addAll(recipeSteps);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewGroup getViewGroup(int index) {
        // Inflated without a parent, so the indicator decides where the tab is attached.
        ViewGroup indicatorLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pager_indicator_timer_item, null);
        TextView stepNumber = (TextView) indicatorLayout.findViewById(R.id.recipe_step_number);
        // One-based label: index 0 shows "1".
        stepNumber.setText(""+(index+1));
        TextView stepTimer = (TextView) indicatorLayout.findViewById(R.id.recipe_step_timer);
        // Inserts at the index; when tabs are requested in increasing index order, list position
        // matches step position.
        mStepsTimerList.add(index, stepTimer);
        // Indicator timer starts hidden until a timer on this step is started.
        mIndicatorTimerVisibilty.put(index, false);
        return indicatorLayout;
    }

    @Override
    public int getCount() {
        // A null item list, possible only after the no-arg constructor, is reported as zero pages.
        int count = 0;
        try {
            count = mItems.size();
        }catch(NullPointerException ne) {
        }
        return count;
    }

    @Override public boolean isViewFromObject(View view, Object obj) {
        // The page key is the row view itself, since getRecipeStepItem returns rowView.
        return view == obj;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        Object itemObject = mItems.get(position);
        if(itemObject instanceof RSRecipeStep) {
            return getRecipeStepItem(container, position, (RSRecipeStep) itemObject);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleans up the holder's resources and detaches it before removing the view; any
        // exception, such as a view without a holder tag, is swallowed and the view then stays in
        // the container.
        try {
            View view = (View) object;
            StepViewHolder stepViewHolder = (StepViewHolder) view.getTag(R.id.step_view_row);
            stepViewHolder.cleanup();
            stepViewHolder.timerCountDown = null;

            view.setTag(R.id.step_view_row, null);
            container.removeView(view);
        }catch (Exception ignored) {
        }
    }

    /**
     * Builds one step page: inflates the row, wires the holder, the shared picker and controls,
     * the timer objects and the click listener, binds the text and adds the row to the container.
     */
    protected Object getRecipeStepItem(final ViewGroup container, final int position, RSRecipeStep recipeStep) {
        View rowView = null;
        // A position past the end returns null and adds nothing.
        if (position < mItems.size()) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.step_row_layout, container, false);
            final StepViewHolder stepViewHolder = new StepViewHolder();
            stepViewHolder.stepSequence      = (CustomTextView) rowView.findViewById(R.id.step_number);
            stepViewHolder.stepDescription   = (CustomTextView) rowView.findViewById(R.id.step_description);
            stepViewHolder.timerValue        = (CustomTextView) rowView.findViewById(R.id.timer_value);
            stepViewHolder.tapToSet          = (CustomTextView) rowView.findViewById(R.id.time_set);
            cacheTimePicker(stepViewHolder);

            // Lets the click listener and handleTimerState recover the holder from whichever view
            // was tapped.
            saveViewRowAsViewHolderTag(stepViewHolder);

            setupTimerSelectionSpinner(stepViewHolder);
            // 0: no time set
            saveTimerStateInViewHolder(stepViewHolder, 0);
            // The countdown writes to this page's timer text and to the indicator label at the
            // same position, and reports completion back to this adapter.
            if(stepViewHolder.timerCountDown == null) {
                stepViewHolder.timerCountDown = new TimerCountDown(mContext, stepViewHolder.timerValue,
                                                                   mStepsTimerList.get(position), RecipeStepsPagerAdapter.this, 0, 0);
            }
            if(stepViewHolder.timePickerHelper == null) {
                // The picker helper gets this adapter as its TimerStateHandler, so its actions
                // also go through handleTimerState.
                stepViewHolder.timePickerHelper = new TimePickerHelper(mContext, stepViewHolder.timerValue,
                                                                       stepViewHolder.countdownTimerControl, stepViewHolder.timePicker, RecipeStepsPagerAdapter.this);
            }
            // Reads the next state from the tapped view. State 0 opens the picker directly. In
            // state 6 it first stops both blinks and the sound and moves to 7, so handleTimerState
            // then resets the step to 0 rather than repeating the done step.
            View.OnClickListener pauseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomLog.d(TAG, "pauseClickListener.onClick");
                    StepViewHolder stepViewHolder = (StepViewHolder) v.getTag(R.id.step_view_row);
                    int timerNextState = (Integer) v.getTag(R.id.step_view_row_timer_state);
                    View timerTextView = stepViewHolder.timerValue;
                    if(timerNextState == 0) {
                        showTimerPicker(stepViewHolder, true);
                    }else {
                        // 6: timer finished, stop the alert before moving on
                        if(timerNextState == 6) {
                            timerTextView.clearAnimation();
                            mStepsTimerList.get(position).clearAnimation();
                            if(stepViewHolder.mediaPlayer!= null) {
                                if(stepViewHolder.mediaPlayer.isPlaying()) {
                                    stepViewHolder.mediaPlayer.stop();
                                }
                                // Releasing and nulling the player ends the playCompletionSound
                                // loop and makes onTimerComplete create a fresh player next time.
                                stepViewHolder.mediaPlayer.release();
                                stepViewHolder.mediaPlayer = null;
                            }
                            saveTimerStateInViewHolder(stepViewHolder, 7);
                        }
                        handleTimerState(stepViewHolder.timerValue);
                    }
                }
            };

            stepViewHolder.tapToSet.setOnClickListener(pauseClickListener);
            stepViewHolder.timerValue.setOnClickListener(pauseClickListener);
            // Starting layout: controls and picker hidden, tap label visible; with show false no
            // dialog opens.
            showTimerControls(stepViewHolder, false);
            rowView.setTag(R.id.step_view_row, stepViewHolder);
            // Must run after the row tag is set, because bindRecipeStepView reads the holder from
            // that tag.
            bindRecipeStepView(rowView, position);
            container.addView(rowView);
        }
        return rowView;
    }

    /**
     * Inflates the timer controls and the picker without a parent, because they are later set as
     * the shared dialog's content rather than placed in the row.
     */
    protected void cacheTimePicker(StepViewHolder stepViewHolder) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stepViewHolder.countdownTimerControl = (LinearLayout)inflater.inflate(R.layout.timer_controls, null);
        stepViewHolder.timePicker = (RelativeLayout)inflater.inflate(R.layout.spinner_timer, null);
        stepViewHolder.timePickerMnutes = (AbstractWheel) stepViewHolder.timePicker.findViewById(R.id.spin_minutes);
        stepViewHolder.timePickerSeconds = (AbstractWheel) stepViewHolder.timePicker.findViewById(R.id.spin_seconds);
        // Both wheels run 00 to 59 with two-digit labels; cyclic, so scrolling past 59 wraps to
        // 00.
        stepViewHolder.timePickerMnutes.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
        stepViewHolder.timePickerMnutes.setCyclic(true);
        stepViewHolder.timePickerSeconds.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
        stepViewHolder.timePickerSeconds.setCyclic(true);

        resetTimerValue(stepViewHolder);

        // All pages share one dialog, made when the first page is instantiated.
        if (mTimerDialog == null) {
            mTimerDialog = new Dialog(mContext);
            mTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void resetTimerValue(StepViewHolder stepViewHolder) {
        stepViewHolder.timePickerMnutes.setCurrentItem(0);
        stepViewHolder.timePickerSeconds.setCurrentItem(0);
    }

    protected void saveViewRowAsViewHolderTag(StepViewHolder stepViewHolder) {
        stepViewHolder.timerValue.setTag(R.id.step_view_row, stepViewHolder);
        stepViewHolder.tapToSet.setTag(R.id.step_view_row, stepViewHolder);
    }

    /**
     * Writes the same state to both tappable views, so either one yields the same transition;
     * handleTimerState reads it from the timer text.
     */
    protected void saveTimerStateInViewHolder(StepViewHolder stepViewHolder, int state) {
        stepViewHolder.timerValue.setTag(R.id.step_view_row_timer_state, state);
        stepViewHolder.tapToSet.setTag(R.id.step_view_row_timer_state, state);
    }

    protected void bindRecipeStepView(View rowView, int position) {
        StepViewHolder stepViewHolder = (StepViewHolder) rowView.getTag(R.id.step_view_row);
        RSRecipeStep recipeStep = (RSRecipeStep) (mItems.get(position));
        // Shows sequence plus one, so sequence 0 reads "1". onTimerComplete and handleTimerState
        // parse this text back and subtract one to find the position, so it must stay a plain
        // number.
        stepViewHolder.stepSequence.setText(""+(recipeStep.getSequence()+1));
        stepViewHolder.stepDescription.setText(recipeStep.getStep());
    }

    /**
     * With show true the controls go into the shared dialog and the tap label is hidden and
     * unclickable; with show false the controls hide and the label returns. The picker is hidden
     * either way, and a null holder or missing controls does nothing.
     */
    protected void showTimerControls(StepViewHolder stepViewHolder, boolean show) {
        if(stepViewHolder == null || stepViewHolder.countdownTimerControl == null) {
            return;
        }
        stepViewHolder.countdownTimerControl.setVisibility(show? LinearLayout.VISIBLE : LinearLayout.GONE);
        stepViewHolder.timePicker.setVisibility(LinearLayout.GONE);
        stepViewHolder.tapToSet.setVisibility(show? LinearLayout.GONE : LinearLayout.VISIBLE);
        stepViewHolder.timerValue.setClickable(!show);
        stepViewHolder.tapToSet.setClickable(!show);

        if(show) {
            // Replaces whatever content an earlier page left in the shared dialog.
            mTimerDialog.setContentView(stepViewHolder.countdownTimerControl);
            mTimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the controls dialog runs the step's current state again, so a
                    // cancel while paused (state 3) resumes the timer.
                    handleTimerState(stepViewHolder.timerValue);
                }
            });
            mTimerDialog.show();
        }
    }

    /**
     * Like showTimerControls but for the minute and second wheels; cancelling the picker only
     * restores the tap label and leaves the stored state unchanged.
     */
    protected void showTimerPicker(StepViewHolder stepViewHolder, boolean show) {
        stepViewHolder.countdownTimerControl.setVisibility(LinearLayout.GONE);
        stepViewHolder.timePicker.setVisibility(show? LinearLayout.VISIBLE : LinearLayout.GONE);
        stepViewHolder.tapToSet.setVisibility(show? LinearLayout.GONE : LinearLayout.VISIBLE);
        stepViewHolder.timerValue.setClickable(!show);
        stepViewHolder.tapToSet.setClickable(!show);
        if(show) {
            mTimerDialog.setContentView(stepViewHolder.timePicker);
            mTimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showTimerControls(stepViewHolder, false);
                }
            });
            mTimerDialog.show();
        }
    }

    /**
     * Called by the countdown when it reaches zero: sets state 6, changes the label, blinks the
     * timer text and the indicator label, and starts the repeating tone.
     */
    @Override
    public void onTimerComplete(View timerValueTextView) {
        StepViewHolder stepViewHolder = (StepViewHolder) timerValueTextView.getTag(R.id.step_view_row);
        showTimerControls(stepViewHolder, false);
        saveTimerStateInViewHolder(stepViewHolder, 6);
        stepViewHolder.tapToSet.setText("tap to complete");
        // Fades in over 200 ms after a 20 ms offset and then reverses, repeating until
        // clearAnimation is called in the click listener.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        timerValueTextView.startAnimation(anim);

        //view animation for view pager timer
        final int position = Integer.parseInt(stepViewHolder.stepSequence.getText().toString()) - 1 ;
        // Position comes from the step text: "3" gives index 2 in the indicator label list.
        mStepsTimerList.get(position).startAnimation(anim);

        if(stepViewHolder.mediaPlayer == null) {
            stepViewHolder.mediaPlayer = MediaPlayer.create(mContext, R.raw.done_tone);
        }

        playCompletionSound(timerValueTextView);
    }

    /**
     * Starts the player if it is idle, then reschedules itself every 500 ms for as long as the
     * holder still has a player, which is until the state 6 tap releases it and sets it to null.
     */
    protected void playCompletionSound(final View timerValueTextView) {
        StepViewHolder stepViewHolder = (StepViewHolder) timerValueTextView.getTag(R.id.step_view_row);
        if(stepViewHolder != null && stepViewHolder.mediaPlayer!= null) {
            if(!stepViewHolder.mediaPlayer.isPlaying()) {
                stepViewHolder.mediaPlayer.start();
            }
            // The Handler binds to the calling thread's Looper, so the retries run on that thread.
            Handler handler = new Handler();
            Runnable playSound = new Runnable() {
                @Override
                public void run() {
                    playCompletionSound(timerValueTextView);
                }
            };
            handler.postDelayed(playSound, 500);
        }
    }

    /**
     * Runs the transition stored as the next state, stores the state that follows, and keeps the
     * indicator flag in step.
     */
    @Override
    public boolean handleTimerState(View timerValueTextView) {
        StepViewHolder stepViewHolder = (StepViewHolder) timerValueTextView.getTag(R.id.step_view_row);
        int timerNextState = (Integer) timerValueTextView.getTag(R.id.step_view_row_timer_state);
        // Position is again parsed from the step number text, such as "1" giving 0.
        int position = Integer.parseInt(stepViewHolder.stepSequence.getText().toString()) - 1 ;

        switch(timerNextState) {
            case 0: // no time set
                showTimerPicker(stepViewHolder, true);
                break;
            case 1: // time set, start
                showTimerControls(stepViewHolder, false);
                int min = stepViewHolder.timePickerMnutes.getCurrentItem();
                int sec = stepViewHolder.timePickerSeconds.getCurrentItem();
                // A 00:00 selection cancels the countdown and returns to state 0 without changing
                // the indicator flag.
                if (min == 0 && sec == 0) {
                    stepViewHolder.timerCountDown.cancel();
                    stepViewHolder.tapToSet.setText("tap to set");
                    saveTimerStateInViewHolder(stepViewHolder, 0);
                } else {
                    stepViewHolder.tapToSet.setText("tap to pause");
                    saveTimerStateInViewHolder(stepViewHolder, 2);
                    // Starts from the wheel values: minutes at 02 and seconds at 30 give start(2,
                    // 30).
                    stepViewHolder.timerCountDown.start(min, sec);
                    //view pager indicator timer visibility
                    mIndicatorTimerVisibilty.put(position, true);
                }
                break;
            case 2: // running
                // A tap while running pauses the countdown and opens the controls dialog; the next
                // state is paused (3).
                stepViewHolder.tapToSet.setText("tap to restart");
                showTimerControls(stepViewHolder, true);
                saveTimerStateInViewHolder(stepViewHolder, 3);
                stepViewHolder.timerCountDown.pause();
                break;
            case 3: // paused
                showTimerControls(stepViewHolder, false);
                stepViewHolder.tapToSet.setText("tap to pause");
                saveTimerStateInViewHolder(stepViewHolder, 2);
                // Resumes from where the pause left off, with no new time.
                stepViewHolder.timerCountDown.start();

                break;
            case 4: // restart
                showTimerControls(stepViewHolder, false);
                stepViewHolder.tapToSet.setText("tap to pause");
                saveTimerStateInViewHolder(stepViewHolder, 2);
                stepViewHolder.timerCountDown.reset();
                mIndicatorTimerVisibilty.put(position, false);
                break;
            case 5: // reset
                showTimerControls(stepViewHolder, false);
                stepViewHolder.timerCountDown.cancel();
                stepViewHolder.tapToSet.setText("tap to set");
                saveTimerStateInViewHolder(stepViewHolder, 0);
                //view pager indicator timer visibility
                mIndicatorTimerVisibilty.put(position, false);

                resetTimerValue(stepViewHolder);
                break;
            case 6: // done
                // Does not store a new state, so the step stays in state 6 until a tap moves it to
                // 7.
                stepViewHolder.timerCountDown.reset();
                showTimerControls(stepViewHolder, false);
                stepViewHolder.tapToSet.setText("tap to end");
                //view pager indicator timer visibility
                mIndicatorTimerVisibilty.put(position, false);
                break;
            case 7: // done, alert stopped
                stepViewHolder.timerCountDown.reset();
                showTimerControls(stepViewHolder, false);
                stepViewHolder.tapToSet.setText("tap to set");
                saveTimerStateInViewHolder(stepViewHolder, 0);
                //view pager indicator timer visibility
                mIndicatorTimerVisibilty.put(position, false);

                resetTimerValue(stepViewHolder);
                break;
            default:
                break;
        }

        // Case 2 has just opened the controls dialog, so only that case leaves it open.
        if(mTimerDialog.isShowing() && timerNextState != 2) {
            mTimerDialog.dismiss();
        }

        // Every path returns false, reporting the event as not consumed.
        return false; //not consumed
    }

    protected void addChangingListener(final AbstractWheel wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            }
        });
    }

    protected void setupTimerSelectionSpinner(StepViewHolder stepViewHolder) {
        addChangingListener(stepViewHolder.timePickerMnutes, "minutes");
        addChangingListener(stepViewHolder.timePickerSeconds, "seconds");

        // Tapping a wheel item makes it the current value, with animation.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        stepViewHolder.timePickerMnutes.addClickingListener(click);
        stepViewHolder.timePickerSeconds.addClickingListener(click);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Sets every indicator timer label to visible or gone from its flag; each index has a flag
     * because getViewGroup stores one when it builds the tab.
     */
    @Override
    public void onPageSelected(int i) {
        for(int index = 0; index < mStepsTimerList.size(); index++) {
            if(mIndicatorTimerVisibilty.get(index)){
                mStepsTimerList.get(index).setVisibility(TextView.VISIBLE);
            }
            else{
                mStepsTimerList.get(index).setVisibility(TextView.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
