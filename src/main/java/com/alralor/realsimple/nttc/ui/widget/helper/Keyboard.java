package com.alralor.realsimple.nttc.ui.widget.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class Keyboard {

    private Keyboard() {
    }

    /**
     * Hides the soft keyboard shown for the window of the given view. A null view, or a view not
     * attached to a window, does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
