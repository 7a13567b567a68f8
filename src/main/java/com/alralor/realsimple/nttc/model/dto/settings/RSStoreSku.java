package com.alralor.realsimple.nttc.model.dto.settings;

import java.util.Date;

/**
 * One dated subscription SKU of a store. RSStoreSetting picks the SKU in effect by effectiveDate
 * and filters by isYearly.
 */
public class RSStoreSku {

    /**
     * The store's product code.
     */
    protected String name;

    /**
     * The price as the raw settings text, for example "$1.99".
     */
    protected String price;

    protected Date effectiveDate;

    /**
     * Read as a field by RSStoreSetting.
     */
    public boolean isYearly;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setYearly(boolean isYearly) {
        this.isYearly = isYearly;
    }

}
