// Stand-in for com.viewpagerindicator.ViewGroupPagerAdapter, the adapter side of the step pager's
// indicator: a pager adapter that also makes the indicator's item view for each page.
package com.viewpagerindicator;

import android.view.ViewGroup;

public interface ViewGroupPagerAdapter {
    /** The indicator item for the page at index; asked for in page order, 0 first. */
    ViewGroup getViewGroup(int index);
}
