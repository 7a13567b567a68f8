/*
 * Groups the string values of the deep link types as constants, so code that sets a type and code
 * that compares one share a single spelling; it has no state or methods.
 */
package com.alralor.realsimple.nttc.model.dto;

/**
 * This data class holds the deep link types in a centralized place.
 */

public class DeepLinkTypes {

    public static final String APP_CLOSE = "app_close";
    public static final String IN_APP_RESTORE = "in_app_restore";
    public static final String APP_INFO = "app_info";
    public static final String APP_SIGN_IN = "app_signin";
    public static final String PAY_WALL_YEAR = "pay_wall_year";
    public static final String PAY_WALL_MONTH = "pay_wall_month";
    public static final String APP_PURCHASE = "app_purchase";
    public static final String CHANNEL_HOME = "channel_home";
    public static final String CHANNEL_SPONSOR_RECIPES = "channel_sponsored_recipes";
    public static final String RECIPE = "recipe";
}
