package com.alralor.realsimple.nttc.misc;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.alralor.realsimple.nttc.R;

/** The options menu an activity put on its action bar: what the overflow button opens. */
final class Menus {

    private Menus() {
    }

    static Menu of(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }
}
