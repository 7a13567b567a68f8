// Stand-in for com.viewpagerindicator.ViewGroupPageIndicator, the step pager's indicator: a
// horizontal strip holding one item view per page, made by the pager's ViewGroupPagerAdapter. It
// listens to the pager, marks the current page's item selected (the others dimmed) and scrolls it
// into view, passes the page events on to its own listener, and a tap on an item turns the pager
// to that page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ViewGroupPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout mItemLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;
    private Runnable mItemSelector;

    public ViewGroupPageIndicator(Context context) {
        this(context, null);
    }

    public ViewGroupPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Follows view (its adapter must be a ViewGroupPagerAdapter): becomes the pager's page change
     * listener and builds one item per page from the adapter, in page order. Calling it again
     * rebuilds the items from the adapter's current pages. The pager's single listener slot is
     * used (not the listener list), so a listener that forwards to this indicator and this
     * indicator never both hear the same event.
     */
    @SuppressWarnings("deprecation")
    public void setViewPager(ViewPager view) {
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have an adapter.");
        }
        if (!(adapter instanceof ViewGroupPagerAdapter)) {
            throw new IllegalStateException("ViewPager adapter is not a ViewGroupPagerAdapter.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);

        mItemLayout.removeAllViews();
        ViewGroupPagerAdapter itemAdapter = (ViewGroupPagerAdapter) adapter;
        int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            ViewGroup item = itemAdapter.getViewGroup(index);
            if (item == null) {
                continue;
            }
            final int page = index;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(page);
                    }
                }
            });
            mItemLayout.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectItem(view.getCurrentItem());
        requestLayout();
    }

    /** The listener that hears every page event after the indicator has followed it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private void selectItem(int position) {
        mSelectedIndex = position;
        int count = mItemLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View item = mItemLayout.getChildAt(index);
            boolean selected = index == position;
            item.setSelected(selected);
            item.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
        scrollToItem(position);
    }

    /** Centres the item of position once the strip has been laid out. */
    private void scrollToItem(final int position) {
        if (mItemSelector != null) {
            removeCallbacks(mItemSelector);
        }
        mItemSelector = new Runnable() {
            @Override
            public void run() {
                mItemSelector = null;
                View item = mItemLayout.getChildAt(position);
                if (item != null) {
                    smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
                }
            }
        };
        post(mItemSelector);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mItemSelector == null && mItemLayout.getChildCount() > 0) {
            scrollToItem(mSelectedIndex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mItemSelector != null) {
            removeCallbacks(mItemSelector);
            mItemSelector = null;
        }
    }
}
