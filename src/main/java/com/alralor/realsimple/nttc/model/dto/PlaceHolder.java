/*
 * Carries a height in density-independent pixels, 50 by default or as passed in, and exposes it
 * read-only.
 */
package com.alralor.realsimple.nttc.model.dto;

public class PlaceHolder {
    private int mHeightDips;

    public PlaceHolder() {
        this.mHeightDips = 50; // default is 50dips
    }

    public PlaceHolder(int heightDips) {

        this.mHeightDips = heightDips; // height is given
    }

    public int getHeightDips() {
        return mHeightDips;
    }
}
