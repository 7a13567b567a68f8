/*
 * Holds one height in density-independent pixels for an empty spacer block: 50 when none is given,
 * and fixed once built.
 */
package com.alralor.realsimple.nttc.model.dto;

public class EmptyPlaceHolderBlock {
    private int mHeightDips;

    public EmptyPlaceHolderBlock() {
        this.mHeightDips = 50; // default is 50dips
    }

    public EmptyPlaceHolderBlock(int heightDips) {

        this.mHeightDips = heightDips; // height is given
    }

    public int getHeightDips() {
        return mHeightDips;
    }
}
