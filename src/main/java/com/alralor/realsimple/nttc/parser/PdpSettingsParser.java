/*
 * Reads a settings JSON object whose keys are flat strings into one PdpSettings. Store data is
 * encoded in key names such as "stores[0].name", "stores[0].properties[1].effectiveDate" and
 * "stores[0].skus[2].price". parse copies each scalar setting in its own try block, so a missing
 * key skips only that field. It then calls parseStores, which walks store indexes until a name key
 * is absent and, per store, walks property and SKU indexes the same way. The PdpSettings and store
 * map are created once per parser instance and reused on every parse call. A second call therefore
 * returns the same object and appends entries to existing stores' lists.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.dto.settings.PdpSettings;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreProperty;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSku;
import com.alralor.realsimple.nttc.util.CustomLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PdpSettingsParser {
    private final static String TAG = PdpSettingsParser.class.getSimpleName();
    /**
     * parse fills and returns this same instance on every call.
     */
    protected PdpSettings pdpSettings = null;
    protected Map<String, RSStoreSetting> storesMap = null;

    public PdpSettingsParser() {
        storesMap = new HashMap<String, RSStoreSetting>();
        pdpSettings = new PdpSettings();
    }

    public PdpSettings parse(JSONObject dictionary) {
        try {
            // Missing or non-boolean values fall back to true in the catch block.
            boolean recipeFeedAvailable = dictionary.getBoolean("recipeFeedAvailable");
            pdpSettings.setRecipeFeedAvailable(recipeFeedAvailable);
        } catch (JSONException ignore) {
            pdpSettings.setRecipeFeedAvailable(true);
            CustomLog.d(TAG, "parse/setRecipeFeedAvailable: " + ignore.getMessage());
        }

        try {
            String recipeServerDownMessage = dictionary.getString("serverDownMessage");
            pdpSettings.setServerDownMessage(recipeServerDownMessage);
        } catch (JSONException ignore) {
            pdpSettings.setServerDownMessage("");
            CustomLog.d(TAG, "parse/setServerDownMessage: " + ignore.getMessage());
        }
        try {
            // Each URL and ID is trimmed. A missing key leaves the field null, unlike the two
            // defaulted fields above.
            String lucieBaseUrl = dictionary.getString("lucieBaseURL").trim();
            pdpSettings.setLucieBaseUrl(lucieBaseUrl);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setLucieBaseUrl: " + ignore.getMessage());
        }
        try {
            String lucieAppId = dictionary.getString("lucieAppID").trim();
            pdpSettings.setLucieAppId(lucieAppId);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setLucieAppId: " + ignore.getMessage());
        }
        try {
            String feedUrl = dictionary.getString("sponsorFeedURL").trim();
            pdpSettings.setSponsorFeedUrl(feedUrl);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setSponsorFeedUrl: " + ignore.getMessage());
        }
        try {
            String recipeSearchFeedUrl = dictionary.getString("recipeSearchFeedURL").trim();
            pdpSettings.setRecipeSearchFeedUrl(recipeSearchFeedUrl);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setRecipeSearchFeedUrl: " + ignore.getMessage());
        }
        try {
            String recipeSearchSinceQualifier = dictionary.getString("recipeSearchSinceUrlQualifier").trim();
            pdpSettings.setRecipeSearchSinceQualifier(recipeSearchSinceQualifier);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setRecipeSearchSinceQualifier: " + ignore.getMessage());
        }
        try {
            String omnitureTrackingServer = dictionary.getString("omnitureTrackingServer").trim();
            pdpSettings.setOmnitureTrackingServer(omnitureTrackingServer);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setOmnitureTrackingServer: " + ignore.getMessage());
        }
        try {
            String omnitureAccount = dictionary.getString("omnitureAccount").trim();
            pdpSettings.setOmnitureAccount(omnitureAccount);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setOmnitureAccount: " + ignore.getMessage());
        }
        try {
            String lastModified = dictionary.getString("last_modified").trim();
            // 'Z' is quoted, so it is matched as a literal letter and the zone is set to UTC
            // explicitly. A parse failure leaves lastModified null.
            DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            pdpSettings.setLastModified(dateTimeFormatter.parse(lastModified));
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setLastModified: " + ignore.getMessage());
        } catch (ParseException ignore) {
            CustomLog.d(TAG, "parse/setLastModified:DateFormatError: " + ignore.getMessage());
        }
        try {
            String communityUrl = dictionary.getString("communityBaseUrl").trim();
            pdpSettings.setCommunityUrl(communityUrl);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setCommunityUrl: " + ignore.getMessage());
        }
        try {
            String sectionId = dictionary.getString("communitySectionId").trim();
            pdpSettings.setCommunitySectionId(sectionId);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setCommunitySectionId: " + ignore.getMessage());
        }
        try {
            String echoUrl = dictionary.getString("echoRegistrationUrl").trim();
            pdpSettings.setEchoUrl(echoUrl);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setEchoUrl: " + ignore.getMessage());
        }
        try {
            String echoGCMSenderId = dictionary.getString("echoGCMSenderId").trim();
            pdpSettings.setEchoGcmSenderId(echoGCMSenderId);
        } catch (JSONException ignore) {
            CustomLog.d(TAG, "parse/setEchoUrl: " + ignore.getMessage());
        }

        // Stores are read after the scalar fields, and the map is set even when no store keys
        // exist, so PdpSettings from this parser never has a null map.
        parseStores(dictionary);
        pdpSettings.setStoresMap(storesMap);

        return pdpSettings;
    }

    /**
     * Store indexes must run from 0 with no gap. Example: keys stores[0].name and stores[2].name
     * yield only store 0, because the walk stops when stores[1].name is absent. A repeated name
     * reuses the first RSStoreSetting, so the later index's properties and SKUs are appended to
     * it. A JSONException ends the walk for all remaining stores.
     */
    private void parseStores(JSONObject dictionary) {
        int storeIndex = 0;

        try {
            while (true) {
                String storeObjectLabel = "stores[" + storeIndex + "].name";
                if (!dictionary.has(storeObjectLabel))
                    break;

                String storeName = dictionary.getString("stores[" + storeIndex + "].name").trim();

                RSStoreSetting store = storesMap.get(storeName);
                if (store == null) {
                    store = new RSStoreSetting();
                    store.setStoreName(storeName);
                    storesMap.put(storeName, store);
                }

                // Both helpers read keys by this index but attach results to the store found by
                // name, which is why the map entry must exist before these calls.
                parseStoreProperties(dictionary, storeName, storeIndex);
                parseStoreSkus(dictionary, storeName, storeIndex);

                storeIndex++;
            }

        } catch (JSONException e) {
            CustomLog.d(TAG, "parseStores: " + e.getMessage());
        }

    }

    /**
     * Walks properties[j] until the effectiveDate key for the next index is absent. Each entry
     * also needs numberFreeRecipes and numberRecipesDisplayed. A missing key or bad date ends this
     * store's property walk and keeps entries added before it. The counts must be decimal integer
     * text: a NumberFormatException from parseInt is caught neither here nor in parseStores, so it
     * leaves parse.
     */
    private void parseStoreProperties(JSONObject dictionary, String storeName, int storeIdx) {
        RSStoreSetting storeSetting = storesMap.get(storeName);

        if (storeSetting != null) {
            List<RSStoreProperty> properties = storeSetting.getProperties();
            if (properties == null) {
                properties = new ArrayList<RSStoreProperty>();
                storeSetting.setProperties(properties);
            }

            int propertyIndex = 0;
            try {
                while (true) {
                    String properyObjectLabel = "stores[" + storeIdx + "].properties[" + propertyIndex + "].effectiveDate";
                    if (!dictionary.has(properyObjectLabel))
                        return;

                    String effectiveDate = dictionary.getString("stores[" + storeIdx + "].properties[" + propertyIndex + "].effectiveDate").trim();
                    RSStoreProperty property = new RSStoreProperty();
                    // Same literal-'Z' pattern as last_modified, but no zone is set, so effective
                    // dates are device-local times, compared against now in RSStoreSetting.
                    DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    property.setEffectiveDate(dateTimeFormatter.parse(effectiveDate));

                    String numberOfFreeRecipes = dictionary.getString("stores[" + storeIdx + "].properties[" + propertyIndex + "].numberFreeRecipes").trim();
                    int freeRecipe = Integer.parseInt(numberOfFreeRecipes);
                    property.setNumberOfFreeRecipes(freeRecipe);

                    String numberOfRecipesDisplayed = dictionary.getString("stores[" + storeIdx + "].properties[" + propertyIndex + "].numberRecipesDisplayed").trim();
                    int recipesDisplayed = Integer.parseInt(numberOfRecipesDisplayed);
                    property.setNumberOfRecipesDisplayed(recipesDisplayed);

                    // The entry is added only after all three fields are read, so a failing entry
                    // is never half-added.
                    properties.add(property);

                    propertyIndex++;
                }

            } catch (JSONException e) {
                CustomLog.e(TAG, "parseStoreProperties: " + e.getMessage());
                return;
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached only when the store is missing from the map, since every path inside the block
        // above returns.
        CustomLog.e(TAG, "parseStoreProperties: invalid state. store not found: idx=" + storeIdx + " ;storeName=" + storeName);
    }

    /**
     * Walks skus[j] the same way as properties. Each entry needs name, price and isYearly as well
     * as effectiveDate, and a failure ends this store's SKU walk while keeping earlier entries.
     * The catch logs under the parseStoreProperties label.
     */
    private void parseStoreSkus(JSONObject dictionary, String storeName, int storeIdx) {
        RSStoreSetting storeSetting = storesMap.get(storeName);

        if (storeSetting != null) {
            List<RSStoreSku> skus = storeSetting.getSkus();
            if (skus == null) {
                skus = new ArrayList<RSStoreSku>();
                storeSetting.setSkus(skus);
            }

            int skuIndex = 0;
            try {
                while (true) {
                    String skuObjectLabel = "stores[" + storeIdx + "].skus[" + skuIndex + "].effectiveDate";
                    if (!dictionary.has(skuObjectLabel))
                        return;

                    String effectiveDate = dictionary.getString("stores[" + storeIdx + "].skus[" + skuIndex + "].effectiveDate").trim();
                    RSStoreSku sku = new RSStoreSku();
                    // The date is read in the device's default zone, as for properties, so
                    // RSStoreSetting compares it to now in local time.
                    DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sku.setEffectiveDate(dateTimeFormatter.parse(effectiveDate));

                    String name = dictionary.getString("stores[" + storeIdx + "].skus[" + skuIndex + "].name").trim();
                    sku.setName(name);

                    String price = dictionary.getString("stores[" + storeIdx + "].skus[" + skuIndex + "].price").trim();
                    sku.setPrice(price);

                    // This flag decides whether RSStoreSetting puts the SKU in the YEARLY or the
                    // MONTHLY lists.
                    boolean isYearly = dictionary.getBoolean("stores[" + storeIdx + "].skus[" + skuIndex + "].isYearly");
                    sku.setYearly(isYearly);

                    skus.add(sku);

                    skuIndex++;
                }

            } catch (JSONException e) {
                CustomLog.e(TAG, "parseStoreProperties: " + e.getMessage());
                return;
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }

        // As in parseStoreProperties, this line runs only when no store with this name exists in
        // the map.
        CustomLog.e(TAG, "parseStoreSkus: invalid state. store not found: idx=" + storeIdx + " ;storeName=" + storeName);
    }

}
