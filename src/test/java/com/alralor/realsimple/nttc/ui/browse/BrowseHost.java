package com.alralor.realsimple.nttc.ui.browse;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alralor.realsimple.nttc.AppHost;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.activity.HomeActivity;

/** Shared steps of the browse tests, each through the app's own screens. */
final class BrowseHost {

    private BrowseHost() {
    }

    /**
     * Launches the app, picks a main ingredient and a time on the home grids, presses GO and
     * returns the home screen once its list shows the given header and count.
     */
    static HomeActivity startList(int ingredient, int time, String header, String count) throws Exception {
        HomeActivity home = AppHost.startHome().get();
        AppHost.choose(home, ingredient, time);
        awaitList(home, header, count);
        return home;
    }

    /** Waits until the visible list header shows the given text and count. */
    static void awaitList(Activity home, String header, String count) throws Exception {
        assertTrue(header + " / " + count + " in " + AppHost.visibleTexts(home), AppHost.runUntil(
                () -> AppHost.visibleTexts(home).contains(header) && AppHost.visibleTexts(home).contains(count), 10000));
    }

    static ListView list(Activity home) {
        return (ListView) home.findViewById(R.id.recipeListView);
    }

    /** The row the list shows at the position, laid out as the list lays it out on a scroll. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
