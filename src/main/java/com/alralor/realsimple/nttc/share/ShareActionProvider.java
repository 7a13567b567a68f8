package com.alralor.realsimple.nttc.share;

import android.content.Context;
import android.content.Intent;

/**
 * The share action of the options menus. It is appcompat's share action provider, which keeps the
 * share history and shows the share targets, with a listener typed on this class. Menus create it
 * by class name through the (Context) constructor.
 */
public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider {

    /**
     * Hears which share target the user picked.
     */
    public interface OnShareTargetSelectedListener {
        /**
         * Called with the intent about to be started for the chosen target. Return false to let
         * it start as usual.
         */
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    public ShareActionProvider(Context context) {
        super(context);
    }

    /**
     * Sets, or with null clears, the listener for chosen share targets.
     */
    public void setOnShareTargetSelectedListener(final OnShareTargetSelectedListener listener) {
        if (listener == null) {
            super.setOnShareTargetSelectedListener((android.support.v7.widget.ShareActionProvider.OnShareTargetSelectedListener) null);
            return;
        }
        super.setOnShareTargetSelectedListener(new android.support.v7.widget.ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(android.support.v7.widget.ShareActionProvider source, Intent intent) {
                return listener.onShareTargetSelected(ShareActionProvider.this, intent);
            }
        });
    }
}
