/*
 * Builds an RSCategory from a recipe JSON object's "mainIngredient" object, taking its categoryId
 * and categoryName.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSCategory;
import com.alralor.realsimple.nttc.util.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {
	private final static String TAG = CategoryParser.class.getSimpleName();

	/**
	 * Returns null when "mainIngredient" is absent or JSON null. Otherwise it returns a category
	 * that starts with placeholder id and label; fields read before a JSONException keep their new
	 * values.
	 */
	public RSCategory parse(JSONObject dictionary) {
        RSCategory category = null;
        if(!dictionary.isNull("mainIngredient")) {
            String recipeInfoForLogging = "";
            // The id, title and link are read only for the error log text. If any of them is
            // missing, the log text stays empty.
            try{ recipeInfoForLogging = "\t"+ dictionary.getString("id") + "\t"+ dictionary.getString("title") +"\t"+ dictionary.getString("link"); }
            catch (JSONException e) {e.printStackTrace();}
    		if (category==null) category = new RSCategory("null","null");

            try {
                JSONObject categoryJsonObject = dictionary.getJSONObject("mainIngredient");
                category.setId(categoryJsonObject.getString("categoryId"));
                String categoryLabel = categoryJsonObject.getString("categoryName");
                category.setLabel(categoryLabel);
            } catch (JSONException e) {
                CustomLog.e(TAG, "category mainIngredient parsing error:" + e.getMessage() + " for " +  recipeInfoForLogging);
                e.printStackTrace();
            }
        }
		return category;
	}

}
