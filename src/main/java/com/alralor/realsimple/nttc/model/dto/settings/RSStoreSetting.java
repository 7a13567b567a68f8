/*
 * One store's dated property entries and subscription SKUs, filled by PdpSettingsParser and
 * queried against the current device time. Property and SKU choice scan the lists in stored order,
 * keeping a running pick. SKU name lists built per subscription type also classify a given SKU
 * name. The recipe-count getters delegate to whichever property entry is current.
 */
package com.alralor.realsimple.nttc.model.dto.settings;

import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants.SubscriptionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RSStoreSetting {
    protected String storeName;
    protected List<RSStoreProperty> properties;
    protected List<RSStoreSku> skus;


    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public List<RSStoreProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<RSStoreProperty> properties) {
        this.properties = properties;
    }

    public List<RSStoreSku> getSkus() {
        return skus;
    }

    public void setSkus(List<RSStoreSku> skus) {
        this.skus = skus;
    }


    /**
     * The first entry is always taken. A later-listed entry replaces the pick only if its date is
     * strictly after the pick's date and before now. Example: entries dated January, March and a
     * future December give March. If the first entry lies in the future and no later-listed entry
     * is dated after it, the first entry is returned. An empty list gives null.
     */
    public RSStoreProperty getCurrentStoreProperties() {
        RSStoreProperty storeProperty = null;
        for (RSStoreProperty property : properties) {
            if (storeProperty == null
                || (property.getEffectiveDate().compareTo(storeProperty.getEffectiveDate()) > 0 && property.getEffectiveDate().compareTo(new Date()) < 0))
                storeProperty = property;
        }
        return storeProperty;
    }

    public RSStoreSku getCurrentStoreSku(SubscriptionType subscriptionType) {
        RSStoreSku storeSku = null;
        Date currentDate = new Date();
        for (RSStoreSku sku : skus) {
            // Only the YEARLY and MONTHLY values filter SKUs. For any other value, such as
            // UNKNOWN, every SKU is considered.
            if (subscriptionType == SubscriptionType.YEARLY && !sku.isYearly
                || (subscriptionType == SubscriptionType.MONTHLY && sku.isYearly))
                continue;

            // Unlike the property scan, this uses >=, so with equal past dates the later-listed
            // SKU wins.
            if (storeSku == null || (sku.getEffectiveDate().compareTo(storeSku.getEffectiveDate()) >= 0 && sku.getEffectiveDate().compareTo(currentDate) < 0))
                storeSku = sku;
        }
        return storeSku;
    }

    /**
     * The first matching SKU is always added, even if dated in the future. After that, each
     * matching SKU dated now or earlier is added, whatever its position. Example: matching SKUs
     * dated past, future, past give the names of the first and third.
     */
    public List<String> getSkuCodes(SubscriptionType subscriptionType) {
        RSStoreSku storeSku = null;

        List<String> skuCode = new ArrayList<String>();
        Date currentDate = new Date();
        for (RSStoreSku sku : skus) {
            if (subscriptionType == SubscriptionType.YEARLY && !sku.isYearly
                || (subscriptionType == SubscriptionType.MONTHLY && sku.isYearly))
                continue;

            if (storeSku == null || sku.getEffectiveDate().compareTo(currentDate) <= 0) {
                skuCode.add(sku.getName());
                storeSku = sku;
            }
        }
        return skuCode;
    }

    public String getCurrentSkuCode(SubscriptionType subscriptionType) {
        RSStoreSku currentSku = getCurrentStoreSku(subscriptionType);
        return currentSku != null ? currentSku.getName() : null;
    }

    /**
     * The yearly list is checked first, so a name present in both lists yields YEARLY. A name in
     * neither list yields UNKNOWN.
     */
    public SubscriptionType getSubscriptionTypeForSku(String sku) {
        List<String> yearlySkuList = getSkuCodes(SubscriptionType.YEARLY);
        if (yearlySkuList.contains(sku))
            return SubscriptionType.YEARLY;

        List<String> monthlySkuList = getSkuCodes(SubscriptionType.MONTHLY);
        if (monthlySkuList.contains(sku))
            return SubscriptionType.MONTHLY;

        return SubscriptionType.UNKNOWN;
    }


    /**
     * When the store has no property entries, getCurrentStoreProperties returns null and this call
     * throws NullPointerException. The same holds for the next getter.
     */
    public int getNumberOfFreeRecipes() {
        RSStoreProperty currentStoreProperties = this.getCurrentStoreProperties();
        return currentStoreProperties.getNumberOfFreeRecipes();
    }

    public int getNumberOfRecipesDisplayed() {
        RSStoreProperty currentStoreProperties = this.getCurrentStoreProperties();
        return currentStoreProperties.getNumberOfRecipesDisplayed();
    }
}
