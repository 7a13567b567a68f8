/*
 * Converts date strings to Date values. A caller can give one pattern, read in UTC, or rely on a
 * fixed pattern list tried in order, or do the first with the second as a fallback. Every failure
 * is logged and yields null rather than an exception. The constructor is protected and fills the
 * pattern list.
 */
package com.alralor.realsimple.nttc.parser;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.util.CustomLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateParser {
    /**
     * Log entries appear under RecipeParser's canonical name, not this class's.
     */
    private static final String TAG = RecipeParser.class.getCanonicalName();
    protected List<String> supportedDatePatterns = new ArrayList<String>();

    protected DateParser() {
        createSupportedFormatList();
    }

    protected void createSupportedFormatList() {
        supportedDatePatterns = new ArrayList<String>();
        supportedDatePatterns.add("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        supportedDatePatterns.add("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        supportedDatePatterns.add("yyyy-MM-dd HH:mm:ss.SSS z");
        supportedDatePatterns.add("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * The pattern list is tried only when checkOtherFormats is true and the single-pattern attempt
     * returns null. That includes empty or "null" input, which the list path then fails to parse.
     */
    public Date parseDate(String dateString, String datePattern, boolean checkOtherFormats) {
        Date parsedDate = parseDate(dateString, datePattern);
        if (parsedDate == null) {
            if (checkOtherFormats) {
                parsedDate = parseDate(dateString);
            }
        }
        return parsedDate;
    }

    public Date parseDate(String dateString, String datePattern) {
        Date parsedDate = null;
        if (TextUtils.isEmpty(dateString) || "null".equals(dateString))
            return parsedDate;

        // The trailing break limits this to one attempt. A null pattern skips it and returns null.
        while (parsedDate == null && datePattern != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                // The given pattern is read in UTC. The list path below keeps the default zone,
                // except that a value ending in a literal 'Z' is read in UTC.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateFormat.applyPattern(datePattern);
                parsedDate = dateFormat.parse(dateString);

            } catch (Exception ignore) {
                CustomLog.e(TAG, "parseDate pattern:" + datePattern + " value: " + dateString + " " + ignore.getMessage());
            }
            break;
        }
        return parsedDate;
    }


    public Date parseDate(String dateString) {
        Date parsedDate = null;
        // The first pattern that parses wins, so order matters. DateFormat.parse(String) need not
        // consume the whole text, so a later pattern can accept a string with extra trailing
        // characters. Example: "2020-01-02T03:04:05" fails the first three patterns and matches
        // the fourth.
        for (String datePattern : supportedDatePatterns) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                dateFormat.applyPattern(datePattern);
                // Patterns with a Z or z letter take the offset from the text itself. The zone
                // chosen here therefore matters for the literal-'Z' pattern and the zone-less last
                // pattern. A null dateString throws here and is caught, so each pattern is logged
                // and null is returned.
                dateFormat.setTimeZone(dateString.endsWith("Z") ? TimeZone.getTimeZone("UTC") : dateFormat.getTimeZone());
                parsedDate = dateFormat.parse(dateString);
                if (parsedDate != null) {
                    break;
                }

            } catch (Exception ignore) {
                CustomLog.e(TAG, "parseDate pattern:" + datePattern + " value: " + dateString + " " + ignore.getMessage());
            }
        }

        return parsedDate;
    }
}
