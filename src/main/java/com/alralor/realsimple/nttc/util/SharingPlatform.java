/*
 * Lists the three targets SharingHelper formats text for and matches apps against.
 */
package com.alralor.realsimple.nttc.util;

public enum SharingPlatform {
    FACEBOOK, TWITTER, EMAIL;
}
