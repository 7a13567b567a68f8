/*
 * Builds an RSRecipeVideo from the "video" object of a recipe JSON dictionary, copying its title
 * and playerId when they are present.
 */
package com.alralor.realsimple.nttc.parser;

import com.alralor.realsimple.nttc.model.RSRecipeVideo;
import com.alralor.realsimple.nttc.util.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser {

    private static final String TAG = RecipeParser.class.getCanonicalName();

    public RSRecipeVideo parse(JSONObject dictionary) {
        RSRecipeVideo recipeVideo = null;
        // isNull is true both when "video" is absent and when it holds JSON null, so either way
        // the method returns null.
        if (!dictionary.isNull("video")) {
            recipeVideo = new RSRecipeVideo();
            try {
                JSONObject videoJsonObject = dictionary.getJSONObject("video");
                // Each field has its own try, so a missing title still lets playerId be read, and
                // the reverse.
                try {
                    recipeVideo.setTitle(videoJsonObject.getString("title"));
                } catch (JSONException ignore) {
                    CustomLog.d(TAG, "setTitle: " + ignore.getMessage());
                }
                try {
                    recipeVideo.setPlayerId(videoJsonObject.getString("playerId"));
                } catch (JSONException ignore) {
                    CustomLog.d(TAG, "setPlayerId: " + ignore.getMessage());
                }
            } catch (JSONException e) {
                // Reached when "video" is not an object; recipeVideo already exists here, so an
                // empty video is returned rather than null.
                e.printStackTrace();
            }
        }
        return recipeVideo;
    }
}
