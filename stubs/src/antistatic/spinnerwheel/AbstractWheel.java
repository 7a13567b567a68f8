// Stand-in for antistatic.spinnerwheel.AbstractWheel (android-spinnerwheel): the base of a wheel
// picker. It keeps the adapter, the current item (wrapping round when cyclic) and the listeners;
// a subclass shows the items and turns touches into moves and taps.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    protected AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        onItemsChanged();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        onItemsChanged();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item at index. A cyclic wheel wraps an index outside its range round; any other
     * wheel ignores it. The change listeners hear of every real change. This wheel does not
     * animate, so both forms move at once.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        onItemsChanged();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    /** Called whenever what the wheel shows may have changed (adapter, current item, cyclic). */
    protected abstract void onItemsChanged();

    protected int getItemsCount() {
        return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
    }

    /**
     * The index of the item at offset places from the current one (negative: before it), wrapped
     * round on a cyclic wheel, or -1 where a non-cyclic wheel has no item.
     */
    protected int getItemIndexAt(int offset) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = mCurrentItem + offset;
        if (mCyclic) {
            return wrap(index, count);
        }
        return index < 0 || index >= count ? -1 : index;
    }

    /** The text of the item at offset places from the current one, or "" where there is none. */
    protected CharSequence getItemTextAt(int offset) {
        int index = getItemIndexAt(offset);
        CharSequence text = index >= 0 ? mViewAdapter.getItemText(index) : null;
        return text != null ? text : "";
    }

    /** Turns the wheel by delta items, stopping at the ends of a non-cyclic wheel. */
    protected void scrollItems(int delta) {
        int count = getItemsCount();
        if (count == 0 || delta == 0) {
            return;
        }
        int target = mCurrentItem + delta;
        if (mCyclic) {
            target = wrap(target, count);
        } else {
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target, false);
    }

    /**
     * Reports a tap on the item at offset places from the current one to the click listeners; with
     * no click listener the wheel moves to that item itself.
     */
    protected void notifyItemClicked(int offset) {
        int index = getItemIndexAt(offset);
        if (index < 0) {
            return;
        }
        if (mClickingListeners.isEmpty()) {
            setCurrentItem(index, true);
            return;
        }
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
            listener.onItemClicked(this, index);
        }
    }

    private static int wrap(int index, int count) {
        int wrapped = index % count;
        return wrapped < 0 ? wrapped + count : wrapped;
    }
}
