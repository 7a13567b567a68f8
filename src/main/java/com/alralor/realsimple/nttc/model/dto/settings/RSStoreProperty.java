/*
 * One dated set of a store's recipe limits. RSStoreSetting keeps a list of these and picks the one
 * in force by effectiveDate.
 */
package com.alralor.realsimple.nttc.model.dto.settings;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RSStoreProperty {

    /**
     * Gson maps these JSON names to the fields. PdpSettingsParser reads the same names itself from
     * flat keys such as stores[i].properties[j].numberFreeRecipes.
     */
    @SerializedName("numberFreeRecipes")
    protected int numberOfFreeRecipes;

    @SerializedName("numberRecipesDisplayed")
    protected int numberOfRecipesDisplayed;

    protected Date effectiveDate;

    public int getNumberOfFreeRecipes() {
        return numberOfFreeRecipes;
    }

    public void setNumberOfFreeRecipes(int numberOfFreeRecipes) {
        this.numberOfFreeRecipes = numberOfFreeRecipes;
    }

    public int getNumberOfRecipesDisplayed() {
        return numberOfRecipesDisplayed;
    }

    public void setNumberOfRecipesDisplayed(int numberOfRecipesDisplayed) {
        this.numberOfRecipesDisplayed = numberOfRecipesDisplayed;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

}
