// Stand-in for antistatic.spinnerwheel.WheelVerticalView (android-spinnerwheel): a vertical wheel
// picker. It shows three rows, the item before the current one, the current one (large) and the
// one after; a vertical drag turns it one item per row height, a fling turns it further, and a tap
// on a row reports that row's item to the click listeners.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

public class WheelVerticalView extends AbstractWheel {
    /** Rows shown: offsets -1, 0 and +1 from the current item. */
    private static final int ROWS = 3;
    /** How far a fling carries on, in seconds of its release speed. */
    private static final float FLING_SECONDS = 0.2f;

    /**
     * The row count is fixed at three here, while the library's wheel takes its number of visible
     * items from setVisibleItems or a layout attribute.
     */
    private final TextView[] mRows = new TextView[ROWS];
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private float mDragOffset;
    private boolean mDragging;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        for (int row = 0; row < ROWS; row++) {
            // Rows are plain TextViews filled with adapter text here, whereas the library asks its
            // adapter for a view for each item.
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setPadding(padding, padding, padding, padding);
            boolean current = row == ROWS / 2;
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? 24 : 18);
            text.setTypeface(Typeface.DEFAULT, current ? Typeface.BOLD : Typeface.NORMAL);
            text.setAlpha(current ? 1f : 0.4f);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            mRows[row] = text;
        }
        onItemsChanged();
    }

    @Override
    protected void onItemsChanged() {
        for (int row = 0; row < ROWS; row++) {
            if (mRows[row] != null) {
                mRows[row].setText(getItemTextAt(row - ROWS / 2));
            }
        }
    }

    private float getItemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return height / (float) ROWS;
        }
        return Math.max(1, mRows[ROWS / 2].getLineHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The rows are plain texts; every touch belongs to the wheel.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mDragOffset = 0;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    drag(y - mLastY);
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    float itemHeight = getItemHeight();
                    int steps;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // A fling jumps straight to the target item in this stub, while the
                        // library animates the scroll so that it slows to a stop.
                        steps = Math.round(velocity * FLING_SECONDS / itemHeight);
                    } else {
                        steps = Math.round(mDragOffset / itemHeight);
                    }
                    // Moving the finger down brings the earlier items into view.
                    scrollItems(-steps);
                } else {
                    int row = (int) ((y - getPaddingTop()) / getItemHeight());
                    row = Math.max(0, Math.min(ROWS - 1, row));
                    notifyItemClicked(row - ROWS / 2);
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    /** Follows the finger: whole row heights turn the wheel, the rest shifts the rows. */
    private void drag(float dy) {
        float itemHeight = getItemHeight();
        mDragOffset += dy;
        int steps = (int) (mDragOffset / itemHeight);
        if (steps != 0) {
            scrollItems(-steps);
            mDragOffset -= steps * itemHeight;
        }
        scrollTo(0, (int) -mDragOffset);
    }

    private void endTouch() {
        mDragging = false;
        mDragOffset = 0;
        scrollTo(0, 0);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
