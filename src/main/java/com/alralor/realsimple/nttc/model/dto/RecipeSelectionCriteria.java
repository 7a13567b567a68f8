/*
 * Supplies string keys, each prefixed with the class's simple name, under which recipe selection
 * values are stored: search token, categories, time, recipe id, and deep link and sponsor details.
 * The class holds no state.
 */
package com.alralor.realsimple.nttc.model.dto;

public class RecipeSelectionCriteria {
    public static final String TAG = RecipeSelectionCriteria.class.getSimpleName();

    /**
     * These keys are built from TAG, which is declared first. SEARCH_RECIPE_TOKEN_KEY reads
     * "RecipeSelectionCriteria.searchRecipeToken", so renaming the class changes every key value.
     */
    public static final String SEARCH_RECIPE_TOKEN_KEY = TAG + ".searchRecipeToken";
    public static final String SPONSORED_CATEGORY_TYPE_KEY = TAG + ".sponsoredCategoryRecipes";
    public static final String MAIN_INGREDIENT_CATEGORY_ID_KEY = TAG + ".mainIngredientId";
    public static final String MAIN_INGREDIENT_CATEGORY_LABEL_KEY = TAG + ".mainIngredientLabel";
    public static final String TOTAL_TIME_ID_KEY = TAG + ".totalTimeId";
    public static final String TOTAL_TIME_LABEL_KEY = TAG + ".totalTimeLabel";
    public static final String MAIN_DISH_CATEGORY_ID_KEY = TAG + ".mainDishId";
    public static final String MAIN_DISH_CATEGORY_LABEL_KEY = TAG + ".mainDishLabel";

    public static final String RECIPE_ID_KEY = TAG + ".recipeId";
    public static final String PREMIUM_RECIPE = TAG + ".premiumRecipe";
    public static final String FROM_DEEP_NAV = TAG + ".fromDeepNav";
    public static final String DEEP_LINK_TYPE = TAG + ".deepLinkType";
    public static final String SPONSORED_BRAND = TAG + ".sponsorBrand";
    public static final String SPONSORED_LOGO_URL = TAG + ".sponsorLogoUrl";

    public static final String IS_SPONSORED_CATEGORY  = TAG + ".isSponsoredCategory";
}
