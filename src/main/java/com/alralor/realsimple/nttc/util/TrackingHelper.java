/*
 * Sends page-view, event and purchase hits to Adobe's ADMS_Measurement shared instance, building
 * each page name from a list of tokens joined with "|". configureAppMeasurement reads the
 * settings, and each track method then calls resetVars to rebuild the common props and eVars
 * before setting its own. The nested StateTracker keeps static session state: sign-in, network,
 * orientation, subscriber data, the last criteria map and three page-name lists (main, favorites,
 * shopping). Page-view methods write these lists, and later detail or event methods read them to
 * build child page names or the virtual page name. When tracking is disabled no hit is sent, but
 * most page methods still update the stored lists.
 */
package com.alralor.realsimple.nttc.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.sdk.util.AppConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Helper class that wraps up all the functionalities for tracking the states of the
 * NTTC app to Omniture.
 */
public class TrackingHelper {
    /**
     * Used only as the log tag for CustomLog calls in this class.
     */
    private static final String TAG = TrackingHelper.class.getCanonicalName();

    /**
     * Stays false until configureAppMeasurement reads the resource flag, so track calls made
     * before configuration send nothing.
     */
    private static boolean TRACKING_ENABLED = false;
    private static String TRACKING_RSID = "undefined";
    private static String TRACKING_SERVER = "undefined";

    /**
     * Filled in configureAppMeasurement and sent by resetVars as both eVar3 and the visitor ID, so
     * it is null until configuration runs.
     */
    private static String mVisitorId;

    /**
     * The single handle used for state access; StateTracker's fields are static, so this instance
     * and the static accessors read and write the same values.
     */
    private static StateTracker stateTracker = new StateTracker();

    /**
     * Adobe product strings begin with a category field before the first ";", so prefixing ";"
     * leaves the category empty; for example "sku1" becomes ";sku1", and a value already starting
     * with ";" is left unchanged.
     */
    private static String OMNITURE_PRODUCT_PREFIX = ";";

    public static StateTracker getStateTracker() {
        return stateTracker;
    }

    /**
     * Holds the tracking state values that can change while the app is running,
     * so that all of them are kept in a single place.
     */
    public static class StateTracker {
        /**
         * Every field is static, so values persist for the whole process no matter which
         * StateTracker instance is used.
         */
        private static boolean sSignedIn = false;
        private static String sNetworkStateType = "offline";
        private static String sLucieSubscriberType = null;
        private static String sLucieSubscriberId = null;
        private static String sScreenOrientation = "portrait";
        /**
         * Set by trackSelectionRecipeList and trackSearchList and read by recipe and step-by-step
         * tracking to pick the channel and criteria props; it is stored as given, without a copy.
         */
        private static Map<String,String> sTrackingCriteriaMap = null;
        /**
         * Page-name tokens of the last main-flow page view, ordered from parent to child, such as
         * ["pasta", "chicken soup"]; child pages rebuild from its first one or two entries.
         */
        private static LinkedList<String> sLastViewTrackedPageName = null;
        private static LinkedList<String> sLastFavoriteViewTrackedPageName = null;
        private static LinkedList<String> sLastShoppingViewTrackedPageName = null;
        private static int sPageViewCount = 0;

        public boolean isSignedIn() {
            return sSignedIn;
        }

        public void setSignedIn(boolean signedIn) {
            sSignedIn = signedIn;
        }

        public static String getNetworkStateType() {
            return sNetworkStateType;
        }

        public static void setNetworkStateType(String stateType) {
            sNetworkStateType = stateType;
        }

        public String getScreenOrientation() {
            return sScreenOrientation;
        }

        public String getLucieSubscriberType() {
            return sLucieSubscriberType;
        }
        public static void setLucieSubscriberType(String lucieSubscriberType) {
            sLucieSubscriberType = lucieSubscriberType;
        }

        public String getLucieSubscriberId() {
            return sLucieSubscriberId;
        }
        public static void setLucieSubscriberId(String lucieSubscriberId) {
            sLucieSubscriberId = lucieSubscriberId;
        }

        //return a new copy to avoid original one being modified
        public static LinkedList<String> getLastViewTrackedPageName() {
            // This returns null while sLastViewTrackedPageName is unset.
            // trackPushNotificationAction seeds it so that a page name is available. Callers
            // may trim or extend the returned copy freely; it only becomes the stored list when
            // passed back to the setter.
            if (null == sLastViewTrackedPageName) {
                return null;
            }
            return (LinkedList<String>)sLastViewTrackedPageName.clone();
        }
        public static void setLastViewTrackedPageName(LinkedList<String> lastViewTrackedPageName) {
            sLastViewTrackedPageName = lastViewTrackedPageName;
        }

        public static Map<String, String> getTrackingCriteriaMap() {
            return sTrackingCriteriaMap;
        }

        public static void setTrackingCriteriaMap(Map<String, String> trackingCriteriaMap) {
            sTrackingCriteriaMap = trackingCriteriaMap;
        }

        /**
         * Unlike getLastViewTrackedPageName, this returns the stored list itself, so callers that
         * trim it are changing the stored state directly.
         */
        public static LinkedList<String> getLastFavoriteViewTrackedPageName() {
            return sLastFavoriteViewTrackedPageName;
        }

        public static void setLastFavoriteViewTrackedPageName(LinkedList<String> lastFavoriteViewTrackedPageName) {
            sLastFavoriteViewTrackedPageName = lastFavoriteViewTrackedPageName;
        }

        /**
         * Returns the stored list itself, without a copy, just as the favorites getter does.
         */
        public static LinkedList<String> getLastShoppingViewTrackedPageName() {
            return sLastShoppingViewTrackedPageName;
        }

        public static void setLastShoppingViewTrackedPageName(LinkedList<String> sLastShoppingViewTrackedPageName) {
            TrackingHelper.StateTracker.sLastShoppingViewTrackedPageName = sLastShoppingViewTrackedPageName;
        }

    }

    /**
     * Must run before any track method sends anything: it sets TRACKING_ENABLED, the report suite
     * and the server, then configures the shared measurement instance.
     */
    public static void configureAppMeasurement(Context context) {
        TRACKING_ENABLED = context.getResources().getBoolean(R.bool.trackingEnabled);
        TRACKING_SERVER =  ServiceConstants.getInstance().getOmnitureTrackingServer();
        TRACKING_RSID = ServiceConstants.getInstance().getOmnitureTrackingAccount();

        ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance(context);
        appMeasurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
        // The visitor ID has to be set before resetVars, which copies it into eVar3 and
        // setVisitorID.
        mVisitorId = AppConfiguration.getEncryptedDeviceId(context);

        resetVars(context);

        appMeasurement.setSSL(true);
        appMeasurement.setDebugLogging(true);

        appMeasurement.setOfflineTrackingEnabled(true);
    }

    /**
     * clearVars wipes every variable left from the previous hit, and the baseline props are then
     * written again from StateTracker. Page methods call this first and set their own props
     * afterwards, because clearing later would remove them.
     */
    public static void resetVars(Context context) {
        ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance(context);

        appMeasurement.clearVars();
        appMeasurement.setProp(40, stateTracker.isSignedIn() ? "logged-in" : "logged-out");
        appMeasurement.setProp(4, stateTracker.getNetworkStateType());
        appMeasurement.setProp(10, "android");
        appMeasurement.setProp(12, "google");
        appMeasurement.setProp(18, stateTracker.getScreenOrientation());
        // Sends the literal "(null)" when no subscriber type is known, so the prop is never empty;
        // the block below can overwrite it when a subscriber ID exists.
        appMeasurement.setProp(23, stateTracker.getLucieSubscriberType() == null ? "(null)" :  stateTracker.getLucieSubscriberType());
        appMeasurement.setProp(22, "free");   //default to free

        appMeasurement.setEvar(3, mVisitorId);

        //evars copying the values of the props above
        appMeasurement.setEvar(40, "D=c40");
        // The "D=cN" values are Adobe dynamic variables that copy propN into the eVar when the hit
        // is processed. Props 16, 19, 20 and 21 are filled later by trackAppPages, so their eVars
        // pick up the values of each page view.
        appMeasurement.setEvar(4, "D=c4");
        appMeasurement.setEvar(12, "D=c12");
        appMeasurement.setEvar(28, "D=c11");
        appMeasurement.setEvar(24, "D=c16");
        appMeasurement.setEvar(19, "D=c19");
        appMeasurement.setEvar(17, "D=c20");
        appMeasurement.setEvar(18, "D=c21");
        appMeasurement.setEvar(22, "D=c22");
        appMeasurement.setEvar(23, "D=c23");
        appMeasurement.setEvar(29, "D=c29");

        // Subscriber type and ID are only sent together once an ID is known; in that case prop23
        // takes the stored type directly, even if that type is null.
        String lucieSubscriberId = stateTracker.getLucieSubscriberId();
        if (null != lucieSubscriberId) {
            appMeasurement.setProp(23, stateTracker.getLucieSubscriberType());
            appMeasurement.setProp(29, lucieSubscriberId);
        }

        appMeasurement.setVisitorID(mVisitorId);

        appMeasurement.setChannel("rs nttc android");
    }

    /**
     * Passes the activity to the library's startActivity; stopTracking is the matching call.
     */
    public static void startTracking(Activity activity) {
        ADMS_Measurement appMeasurement = ADMS_Measurement.sharedInstance(activity);
        appMeasurement.startActivity(activity);
    }

    /**
     * Uses the no-context sharedInstance, so it depends on an instance already created through a
     * context-taking call such as startTracking.
     */
    public static void stopTracking() {
        ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
        appMeasurement.stopActivity();
    }

    /**
     * Only one branch fills the map, in this order: search tokens first, then the sponsor, then
     * the up to three browse filters. For example, tokens "Soup" with sponsored true gives
     * {PROP_SEARCH_TOKEN: "soup"} alone. The sponsor branch needs a non-null sponsorName, because
     * it calls toLowerCase on it.
     */
    public static Map<String, String> createRecipeCriteriaMap(String searchTokens, boolean isSponsoredCategory, String sponsorName, String mainIngredientType, String mainDishType, String totalTimeType) {
        Map<String,String> criteriaMap = new HashMap<String, String>();

        if (!TextUtils.isEmpty(searchTokens)) {
            criteriaMap.put("PROP_SEARCH_TOKEN", searchTokens.toLowerCase());
        }
        else if (isSponsoredCategory) {
            criteriaMap.put("PROP_SPONSOR_NAME", sponsorName.toLowerCase());
        } else {
            if (null != mainIngredientType) {
                criteriaMap.put("PROP_MAIN_INGREDIENT_CATEGORY", mainIngredientType.toLowerCase());
            }
            if (null != mainDishType) {
                criteriaMap.put("PROP_MAIN_DISH_TYPE", mainDishType.toLowerCase());
            }
            if (null != totalTimeType) {
                criteriaMap.put("PROP_TOTAL_TIME_TYPE", totalTimeType.toLowerCase());
            }
        }

        return criteriaMap;
    }

    /**
     * Chooses the channel with search winning over sponsored, which wins over the main ingredient;
     * for example {PROP_MAIN_INGREDIENT_CATEGORY: "beef"} gives "beef". With a null map, or none
     * of those keys, listType is returned as passed.
     */
    protected static String getListType(String listType, Map<String,String> criteriaMap) {
        String lt = listType;

        if (null != criteriaMap) {
            if (null != criteriaMap.get("PROP_SEARCH_TOKEN")) {
                lt = "search";
            }
            else if ( null != criteriaMap.get("PROP_SPONSOR_NAME")) {
                lt = "sponsored";
            } else {
                //main ingredient category is used as the list type
                if ( null != criteriaMap.get("PROP_MAIN_INGREDIENT_CATEGORY")) {
                    lt = criteriaMap.get("PROP_MAIN_INGREDIENT_CATEGORY");
                }
            }
        }

        return lt;
    }

    /**
     * Starts a fresh main-flow list with ["home"], so a recipe opened next is named
     * "home|<recipe>".
     */
    public static void trackHome(Context context) {
        resetVars(context);

        try {
            String[] pageNames = {"home"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, "home", page, null);

            stateTracker.setLastViewTrackedPageName(pageNamesList);
        }
        catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackHome: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a deep-link event rather than a page view, and leaves the stored page lists unchanged.
     */
    public static void trackPushNotificationDeepLink(Context context, String campaignID) {
        resetVars(context);

        try {
            String[] pageNames = {"home"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));

            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            // eVar51 is set after resetVars, so clearVars does not wipe it before the hit; a null
            // campaign ID is sent as an empty string.
            appMeasurement.setEvar(51, campaignID!=null?campaignID.toLowerCase():"");
            // trackDeepLinkEvent only writes the page name to the log, so the computed "home"
            // never reaches a prop.
            trackDeepLinkEvent(appMeasurement, "home", "event51", page);

        }
        catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackHome: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Example: criteria {PROP_MAIN_INGREDIENT_CATEGORY: "pasta"} gives channel "pasta" and page
     * "pasta|browse"; the criteria are stored so a recipe opened next can reuse the same channel
     * and props.
     */
    public static void trackSelectionRecipeList(Context context, Map<String, String> criteria) {
        resetVars(context);

        try {
            String siteChannel = getListType("home",criteria);

            String[] pageNames = {siteChannel, "browse"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, siteChannel, page, criteria);

            stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override
            stateTracker.setTrackingCriteriaMap(criteria);
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSelectionRecipeList: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Names the recipe page as the parent channel plus the recipe title. Because the getter
     * returns a copy, the trimmed list only becomes the stored state through the setter at the
     * end.
     */
    public static void trackSelectionRecipe(Context context, RSRecipe recipe) {
        try {
            resetVars(context);

            if (null != recipe) {

                Map<String, String> criteria = stateTracker.getTrackingCriteriaMap();
                String siteChannel = getListType("home",criteria);
                LinkedList<String> pageNamesList = stateTracker.getLastViewTrackedPageName();

                if (null != pageNamesList) {
                    //keep only the first entry, the 'siteChannel'
                    for (int i = pageNamesList.size(); i > 1; i--) {
                        pageNamesList.remove(i - 1);
                    }
                } else {
                    // With no earlier page view, the channel comes from the stored criteria, or
                    // "home" when there are none.
                    pageNamesList = new LinkedList<String>();//just in case none exists
                    pageNamesList.add(0, siteChannel); //set the correct name if not existing
                }

                String rname = recipe.getTitleLowerCase();

                pageNamesList.add(1,rname); //recipe name always goes at index 1
                String pageName = generatePageName(pageNamesList);

                ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
                // This is set after resetVars, which always writes "free" first, so premium
                // recipes overwrite that default.
                appMeasurement.setProp(22, recipe.isPremiumRecipe()?"premium":"free");
                trackAppPages(appMeasurement, siteChannel, pageName, criteria);

                stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override to keep stack updated
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSelectionRecipe: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds "step by step" under the recipe page of whichever flow the user came from. The
     * favorites list is returned without a copy, so it gets trimmed in place, while the rebuilt
     * list is always saved as the main-flow list.
     */
    public static void trackRecipeStepByStep(Context context, RSRecipe recipe,boolean isFromFavorite) {
        try {
            resetVars(context);
            if (null != recipe) {

                //note criteria is still needed since this is from the original recipe detail page
                Map<String, String> criteria = stateTracker.getTrackingCriteriaMap();
                LinkedList<String> pageNamesList;
                if (isFromFavorite) {
                    pageNamesList = stateTracker.getLastFavoriteViewTrackedPageName();
                }else {
                    pageNamesList = stateTracker.getLastViewTrackedPageName();
                }

                String siteChannel;
                if (null != pageNamesList) {
                    //keep only the first two entries, up to the name of recipe
                    for (int i = pageNamesList.size(); i > 2; i--) {
                        pageNamesList.remove(i - 1);
                    }
                    // The channel is taken from the stored list, not recomputed from criteria, so
                    // a favorites path reports channel "favorites".
                    siteChannel = pageNamesList.get(0);
                } else {
                    pageNamesList = new LinkedList<String>(); //just in case none exists
                    //this should not be the case
                    siteChannel = getListType("home",criteria);
                    pageNamesList.add(siteChannel);
                    pageNamesList.add(recipe.getTitleLowerCase());
                }

                // The insert at index 2 needs at least two entries; a stored list with only one,
                // such as ["home"], throws here, and the catch below logs it without tracking.
                pageNamesList.add(2,"step by step"); //always regardless whatever was set
                String pageName = generatePageName(pageNamesList);

                ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
                trackAppPages(appMeasurement, siteChannel, pageName, criteria);

                stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override to keep stack updated
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSelectionRecipe: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes only the favorites list, so the main-flow list and the criteria are left as they
     * were.
     */
    public static void trackFavoritesList(Context context) {
        try {
            resetVars(context);

            String[] pageNames = {"favorites", "browse"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            // Favorites pages are always reported as premium, overriding the "free" default from
            // resetVars.
            appMeasurement.setProp(22, "premium");
            trackAppPages(appMeasurement, "favorites", page, null);

            stateTracker.setLastFavoriteViewTrackedPageName(pageNamesList); //always to override
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackFavoritesList: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The tokens are stored as criteria, but trackAppPages is given null, so this page view sends
     * no dish-type, time or sponsor props.
     */
    public static void trackSearchList(Context context, Map<String, String> tokens) {
        try {
            resetVars(context);

            String[] pageNames = {"search", "browse"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            appMeasurement.setProp(22, "free");
            trackAppPages(appMeasurement, "search", page, null);

            stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override
            stateTracker.setTrackingCriteriaMap(tokens);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSearchList: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Works like trackSelectionRecipe but on the favorites list; a null recipe skips everything,
     * including resetVars.
     */
    public static void trackFavoriteRecipe(Context context, RSRecipe recipe) {
        if (null!=recipe) {
            try {
                resetVars(context);
                // This getter returns the stored list itself, so the trim below changes the stored
                // state before the setter runs.
                LinkedList<String> pageNamesList = stateTracker.getLastFavoriteViewTrackedPageName();

                if (null != pageNamesList) {
                    //keep only the first entry, 'favorites'
                    for (int i = pageNamesList.size(); i > 1; i--) {
                        pageNamesList.remove(i - 1);
                    }
                } else {
                    pageNamesList = new LinkedList<String>();//just in case none exists
                    pageNamesList.add(0, "favorites");
                }

                String rname = recipe.getTitleLowerCase();

                pageNamesList.add(1,rname); //recipe name always goes at index 1
                String pageName = generatePageName(pageNamesList);

                ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
                appMeasurement.setProp(22, "premium");
                trackAppPages(appMeasurement, "favorites", pageName, null);

                stateTracker.setLastFavoriteViewTrackedPageName(pageNamesList); //always to override to keep stack updated

            } catch (Exception e) {
                CustomLog.e(TAG, "Exception in trackFavoriteRecipe: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the shopping-list flow, which has its own stored list, separate from the main and
     * favorites flows.
     */
    public static void trackShoppingList(Context context) {
        try {
            resetVars(context);

            String[] pageNames = {"shopping list", "browse"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            appMeasurement.setProp(22, "premium");

            trackAppPages(appMeasurement, "shopping list", page, null);

            stateTracker.setLastShoppingViewTrackedPageName(pageNamesList); //always to override
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackShoppingList: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gives "shopping list|<title>" in the same way as trackFavoriteRecipe, trimming the stored
     * shopping list in place.
     */
    public static void trackShoppingRecipe(Context context, RSRecipe recipe) {
        if (null!=recipe) {
            try {
                resetVars(context);
                LinkedList<String> pageNamesList = stateTracker.getLastShoppingViewTrackedPageName();

                if (null != pageNamesList) {
                    //keep only the first entry, 'shopping list'
                    for (int i = pageNamesList.size(); i > 1; i--) {
                        pageNamesList.remove(i - 1);
                    }
                } else {
                    pageNamesList = new LinkedList<String>();//just in case none exists
                    pageNamesList.add(0, "shopping list"); //set the correct name if not existing
                }

                String rname = recipe.getTitleLowerCase();

                pageNamesList.add(1,rname); //recipe name always goes at index 1
                String pageName = generatePageName(pageNamesList);

                ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
                appMeasurement.setProp(22, "premium");
                trackAppPages(appMeasurement, "shopping list", pageName, null);

                stateTracker.setLastShoppingViewTrackedPageName(pageNamesList); //always to override to keep stack updated

            } catch (Exception e) {
                CustomLog.e(TAG, "Exception in trackShoppingRecipe: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void trackPayWall(Context context) {
        try {
            resetVars(context);

            // The empty token is skipped by generatePageName, so the page is reported as just
            // "registration".
            String[] pageNames = {"registration", ""};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, "registration", page, null);

            stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackPayWall: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void trackSignIn(Context context) {
        try {
            resetVars(context);

            String[] pageNames = {"registration", "signin"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, "registration", page, null);

            stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSignIn: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the main-flow list, so later event methods report "settings" as their virtual page.
     */
    public static void trackSettings(Context context) {
        try {
            resetVars(context);

            String[] pageNames = {"settings"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, "settings", page, null);

            stateTracker.setLastViewTrackedPageName(pageNamesList); //always to override
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSettings: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports under the settings channel but does not store its page, so later events still name
     * the page viewed before it.
     */
    public static void trackFeedback(Context context) {
        try {
            resetVars(context);

            String[] pageNames = {"feedback"};
            LinkedList<String> pageNamesList = new LinkedList<String>(Arrays.asList(pageNames));
            String page = generatePageName(pageNamesList);

            ADMS_Measurement appMeasurement =  ADMS_Measurement.sharedInstance();
            trackAppPages(appMeasurement, "settings", page, null);
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSettings: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a purchase event whose prop14 holds the page name from the favorites list or the main
     * list. If the chosen list is null, generatePageName throws, and the catch logs it so no hit
     * is sent.
     */
    public static void trackPurchase(Context context, String products, String transactionID, boolean isFromFavorite) {

        try {
            // The enabled check comes before resetVars here, so a disabled configuration leaves
            // the library variables untouched.
            if (TRACKING_ENABLED) {
                ADMS_Measurement appMeasurement = ADMS_Measurement.sharedInstance();

                resetVars(context);

                appMeasurement.setEvents("purchase");
                appMeasurement.setProp(22, "premium");
                LinkedList<String> pageList;
                if (isFromFavorite) {
                    pageList = stateTracker.getLastFavoriteViewTrackedPageName();
                }else {
                    pageList = stateTracker.getLastViewTrackedPageName();
                }
                String pageName = generatePageName(pageList);

                if (pageName != null) {
                    appMeasurement.setProp(14, pageName);
                }

                if (products != null) {
                    // For example, "sku1" is sent as ";sku1"; the purchase ID is set only when
                    // products is present.
                    if (!products.startsWith(OMNITURE_PRODUCT_PREFIX)) {
                        products = OMNITURE_PRODUCT_PREFIX + products;
                    }
                    appMeasurement.setProducts(products);

                    appMeasurement.setPurchaseID(transactionID);
                }

                appMeasurement.track();

                CustomLog.d(TAG, "trackPurchase: product:" + products + " virtualPageName:" + pageName);
            }
        }
        catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackSignIn: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sets the channel prop and any criteria props, adds event1, and sends a page view named
     * pageName in lower case. siteChannel and pageName must both be non-null, because both are
     * lowercased.
     */
    private static void trackAppPages(ADMS_Measurement appMeasurement, String siteChannel, String pageName, Map<String, String> criteria) {

        if (TRACKING_ENABLED) {

            appMeasurement.setProp(16, siteChannel.toLowerCase());


            // Props 19 and 20 are set even when their keys are missing, which passes null to
            // setProp, while prop21 is set only for a non-empty sponsor.
            if ( null != criteria) {
                String mainDishType = criteria.get("PROP_MAIN_DISH_TYPE");
                appMeasurement.setProp(19, mainDishType);

                String mainTimeType = criteria.get("PROP_TOTAL_TIME_TYPE");
                appMeasurement.setProp(20, mainTimeType);

                String sponsorName = criteria.get("PROP_SPONSOR_NAME");
                if (!TextUtils.isEmpty(sponsorName)) {
                    appMeasurement.setProp(21, sponsorName);
                }
            }

            appMeasurement.setEvents("event1");
            CustomLog.d(TAG, " fragment trackAppPages(): siteChannel=" + siteChannel + " page=" + pageName);

            //page names are always tracked in lower case
            appMeasurement.trackAppState(pageName.toLowerCase());
        }
    }

    /**
     * Sends a plain event hit through track() instead of trackAppState; the caller sets any eVars
     * it needs beforehand.
     */
    private static void trackDeepLinkEvent(ADMS_Measurement appMeasurement, String siteChannel, String eventName, String pageName) {
        if (TRACKING_ENABLED) {

            appMeasurement.setProp(16, siteChannel.toLowerCase());
            appMeasurement.setEvents(eventName);
            CustomLog.d(TAG, " fragment trackDeepLinkEvent(): siteChannel=" + siteChannel + " eventName= " + eventName + " page=" + pageName);

            appMeasurement.track();
        }
    }

    //Community tracking - comment added/removed
    public static void trackCommunityEvent(boolean isFromFavorite, final String comment, boolean user_added) {
        // Example: comment "Great" with user_added true is sent as action "great-scadd".
        try {
            LinkedList<String> pageList;
            if (isFromFavorite) {
                pageList = stateTracker.getLastFavoriteViewTrackedPageName();
            }else {
                pageList = stateTracker.getLastViewTrackedPageName();
            }
            String pageName = generatePageName(pageList);
            // The suffix is appended before the whole string is lowercased, so "-scAdd" is sent as
            // "-scadd".
            final String event = comment + (user_added?"-scAdd":"-scRemove");

            trackUserActionEvents("event9",event.toLowerCase(),pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackCommunityEvent type: " + comment + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    //RecipeDetail sections events
    public static void trackRecipeDetailSectionsEvent(boolean isFromFavorite,String actionType) {
        // Sends actionType without changing it, so its letter case must already match what reports
        // expect.
        try {
            LinkedList<String> pageList;
            if (isFromFavorite) {
                pageList = stateTracker.getLastFavoriteViewTrackedPageName();
            }else {
                pageList = stateTracker.getLastViewTrackedPageName();
            }

            String pageName = generatePageName(pageList);

            trackUserActionEvents("event9",actionType,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackRecipeDetailSectionsEvent type: " + actionType + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Unlock button events
    public static void trackUnlockBtnEvent(boolean isFromFavorite,String actionType) {
        // Same flow as the detail-section events: it picks the flow's list, builds the virtual
        // page name, and sends event9 with actionType.
        try {
            LinkedList<String> pageList;
            if (isFromFavorite) {
                pageList = stateTracker.getLastFavoriteViewTrackedPageName();
            }else {
                pageList = stateTracker.getLastViewTrackedPageName();
            }
            String pageName = generatePageName(pageList);

            trackUserActionEvents("event9",actionType,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackUnlockBtnEvent type: " + actionType + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void trackRecipeSharing(String type) {
        try {
            // A null or empty type becomes "share-other", and other values are sent unchanged, for
            // example "share-email".
            String actualType = TextUtils.isEmpty(type)?"other":type;
            LinkedList<String> pageList = stateTracker.getLastViewTrackedPageName();

            String pageName = generatePageName(pageList);

            trackUserActionEvents("event9","share-"+actualType,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackRecipeSharing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tracks a registration related event on the last viewed page.
     */
    public static void trackRegistrationEvent(String event) {
        // A null main-flow list makes generatePageName throw, and the catch logs it so no event is
        // sent.
        try {
            LinkedList<String> pageList = stateTracker.getLastViewTrackedPageName();

            String pageName = generatePageName(pageList);

            trackUserActionEvents("event9",event,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackRegistrationEvent: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends "alerts-on" or "alerts-off" against the last main-flow page; the context parameter is
     * not used.
     */
    public static void trackPushNotificationSettingActon(Context context, boolean isSyncOn) {
        try {
            LinkedList<String> pageList = stateTracker.getLastViewTrackedPageName();

            String pageName = generatePageName(pageList);

            String event = isSyncOn?"alerts-on":"alerts-off";

            trackUserActionEvents("event9",event,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackPushNotificationSettingActon: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Seeding ["home"] first guarantees the getter returns a list, so the page name is "home"
     * instead of a thrown exception when nothing has been viewed yet.
     */
    public static void trackPushNotificationAction(Context context, String event) {
        try {
            //fall back to the home page when nothing was tracked yet
            if (null == stateTracker.sLastViewTrackedPageName) {
                stateTracker.sLastViewTrackedPageName = new LinkedList<String>(Arrays.asList(new String[]{"home"}));
            }

            LinkedList<String> pageList = stateTracker.getLastViewTrackedPageName();

            String pageName = generatePageName(pageList);

            trackUserActionEvents("event9",event,pageName,null);

        } catch (Exception e) {
            CustomLog.e(TAG, "Exception in trackPushNotificationAction: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Event hits skip resetVars: clearVars runs alone, so the baseline props are not sent with
     * these events. Every caller in this class passes null for products.
     */
    private static void trackUserActionEvents(String eventName,String action,String virtualPageName, String products) {

        if (TRACKING_ENABLED) {
            ADMS_Measurement appMeasurement = ADMS_Measurement.sharedInstance();

            appMeasurement.clearVars();

            // Only these four actions mark the hit premium; for all others prop22 stays cleared.
            if (null != action &&
                    (action.equals("favorites") ||
                    action.equals("shopping list") ||
                    action.equals("star") ||
                    action.equals("recipe notes"))) {
                appMeasurement.setProp(22, "premium");
            }

            if (null != virtualPageName) {
                appMeasurement.setProp(14, virtualPageName);
            }
            if (null != products) {
                if (!products.startsWith(OMNITURE_PRODUCT_PREFIX)) {
                    products = OMNITURE_PRODUCT_PREFIX + products;
                }
                appMeasurement.setProducts(products);
            }

            // prop9 carries the action, and eVar21 copies it through the dynamic "D=c9" reference.
            appMeasurement.setProp(9, action);
            appMeasurement.setEvar(21, "D=c9");
            appMeasurement.trackEvents(eventName);

            CustomLog.d(TAG, "trackUserActionEvents:" + eventName + " action:" + action + " virtualPageName:" + virtualPageName + " products:" + products);
        }
    }

    /**
     * Util to generate a complete page name (using | separator) based on the LinkedList<String> tokens.
     * All tokens are converted to lower case; null and empty tokens are skipped.
     */
    private static String generatePageName(LinkedList<String> tokens) {
        // Example: ["Pasta", "", null, "Browse"] gives "pasta|browse", and an empty or all-blank
        // list gives "". A null list throws NullPointerException in the loop, which the callers'
        // catch blocks log.
        String n = "";
        boolean firstEntry = true;

        for (String token: tokens) {
            if (token != null && !token.equals("")) {
                // The separator goes only between kept tokens, so skipped ones leave no doubled or
                // leading "|".
                n = n + (firstEntry ? "" : "|") + token.toLowerCase();
                firstEntry = false;
            }
        }
        return n;
    }
}
