/*
 * Plain holder for a recipe count and a latest modification time stored as a long, both zero until
 * set.
 */
package com.alralor.realsimple.nttc.model.dto;

public class RecipeSaveStatus {
    protected int recipeCount;
    protected long LatestModTime;

    public int getRecipeCount() {
        return recipeCount;
    }

    public void setRecipeCount(int recipeCount) {
        this.recipeCount = recipeCount;
    }

    public long getLatestModTime() {
        return LatestModTime;
    }

    public void setLatestModTime(long latestModTime) {
        LatestModTime = latestModTime;
    }

}
