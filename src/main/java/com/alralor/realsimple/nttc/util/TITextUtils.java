package com.alralor.realsimple.nttc.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Text Utilities This class contains the utility methods for text processing
 */
public class TITextUtils {

    /**
     * @param htmlString html string
     * @return spanned from html string
     */
    public static Spanned fromHtml(final String htmlString) {

        // If parsing throws, the error is logged and an empty Spanned is returned, so callers get
        // no exception from here.
        Spanned charSequence = null;
        try {
            charSequence = Html.fromHtml(htmlString);
        } catch (final Exception ignore) {
            CustomLog.d("TITextUtils","Exception parsing htmlString: "+ignore.getMessage());
            charSequence = Html.fromHtml("");
        }
        return charSequence;
    }
}
