/*
 * Enumerations shared by the purchase code: subscription kinds that can be looked up from an
 * integer code, and supported stores that can be looked up from their label text.
 */
package com.alralor.realsimple.nttc.inapp.common;

import android.text.TextUtils;

public class PurchaseConstants {
    public enum SubscriptionType {
        UNKNOWN, RESTORE, YEARLY, MONTHLY;

        /**
         * Maps 1, 2 and 3 to RESTORE, YEARLY and MONTHLY. Any other value, such as 0 or 4, yields
         * UNKNOWN rather than null.
         */
        public static SubscriptionType get(int value) {
            SubscriptionType retValue = null;
            switch (value) {
                case 1:
                    retValue = RESTORE;
                    break;
                case 2:
                    retValue = YEARLY;
                    break;
                case 3:
                    retValue = MONTHLY;
                    break;
                default:
                    retValue = UNKNOWN;
            }
            return retValue;
        }
    }

    public enum InAppStore {
        UNKNOWN("UNKNOWN"),
        GOOGLE("GOOGLE");

        private String mStoreLabel;

        private InAppStore(String storeLabel) {
            this.mStoreLabel = storeLabel;
        }

        public String getStoreLabel() {
            return mStoreLabel;
        }

        /**
         * Compares labels case-insensitively, so "google" returns GOOGLE. Null, empty or unmatched
         * text returns UNKNOWN.
         */
        public static InAppStore getStoreEnum(String storeLabel) {
            if (!TextUtils.isEmpty(storeLabel)) {
                for (InAppStore iterator : InAppStore.values()) {
                    if (iterator.getStoreLabel().toLowerCase().equals(storeLabel.toLowerCase())) {
                        return iterator;
                    }
                }
                return InAppStore.UNKNOWN;
            }
            return InAppStore.UNKNOWN;
        }
    }
}
