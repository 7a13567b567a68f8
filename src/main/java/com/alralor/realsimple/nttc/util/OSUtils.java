package com.alralor.realsimple.nttc.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the installed app and the device's accounts.
 */
public class OSUtils {

    private static final String TAG = OSUtils.class.getSimpleName();

    /**
     * The account type of Google accounts, the ones the Play store buys with.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private OSUtils() {
    }

    /**
     * Returns the installed versionName, for example "2.1", or null when the package info cannot
     * be read.
     */
    public static String getBuildVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.e(TAG, "getBuildVersion: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the name of the first Google account that is an e-mail address, or null when the
     * device has none or the accounts cannot be read.
     */
    public static String getDevicePrimaryEmail(Context context) {
        for (Account account : getGoogleAccounts(context)) {
            if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    /**
     * Returns the names of the device's Google accounts; an empty list, never null, when there
     * are none.
     */
    public static List<String> getAccountNames(Context context) {
        List<String> names = new ArrayList<String>();
        for (Account account : getGoogleAccounts(context)) {
            names.add(account.name);
        }
        return names;
    }

    private static Account[] getGoogleAccounts(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            if (accounts != null) {
                return accounts;
            }
        } catch (SecurityException e) {
            CustomLog.w(TAG, "getGoogleAccounts: no permission to read accounts: " + e.getMessage());
        }
        return new Account[0];
    }
}
