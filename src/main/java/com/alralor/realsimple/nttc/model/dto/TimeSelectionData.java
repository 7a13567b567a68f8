/*
 * Holder for one selectable time option: id, label, image resource id and tag, set in the
 * constructor and read through getters. The fields are package-private, so other classes in the
 * dto package can still change them.
 */
package com.alralor.realsimple.nttc.model.dto;

/**
 * Holder for data for time selection.
 */
public class TimeSelectionData {

    String mTimeId;
    String mTimeLabel;
    int mTimeImageResourceId;
    String mTag;

    public TimeSelectionData(String timeId, String timeLabel, int timeImageResourceId, String tag) {
        this.mTimeId = timeId;
        this.mTimeLabel = timeLabel;
        this.mTimeImageResourceId = timeImageResourceId;
        this.mTag = tag;
    }

    public String getTimeId() {
        return mTimeId;
    }

    public String getTimeLabel() {
        return mTimeLabel;
    }

    public int getTimeImageResourceId() {
        return mTimeImageResourceId;
    }

    public String getTag() {
        return mTag;
    }
}
