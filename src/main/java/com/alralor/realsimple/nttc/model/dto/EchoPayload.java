package com.alralor.realsimple.nttc.model.dto;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alralor.realsimple.nttc.util.CustomLog;

/**
 * Class to hold the echo payload data.
 */
public class EchoPayload {

    private static final String TAG = EchoPayload.class.getSimpleName();

    /**
     * Gson fills these from the JSON keys "DeepLinkURL" and "em". fromString matches the same key
     * names.
     */
    @SerializedName(value = "DeepLinkURL")
    protected String mDeepLinkUrl;

    @SerializedName(value = "em")
    protected String mCampaignId;

    /**
     * @return the deep link URL for the Echo Payload.
     */
    public String getDeepLinkUrl() {
        // Callers never get null: a missing value reads as "".
        if (mDeepLinkUrl == null) {
            return "";
        }
        return mDeepLinkUrl;
    }

    /**
     * Initializes the deep link URL for the Echo Payload.
     */
    public void setDeepLinkUrl(String deepLinkUrl) {
        this.mDeepLinkUrl = deepLinkUrl;
    }

    /**
     * @return the campaign ID associated with this payload.
     */
    public String getCampaignId() {
        if (mCampaignId == null) {
            return "";
        }
        return mCampaignId;
    }

    /**
     * Initializes the campaign ID for the Echo Payload.
     */
    public void setCampaignId(String campaignId) {
        this.mCampaignId = campaignId;
    }

    /**
     * Creates a new EchoPayload object from an Json string.
     *
     * @param jsonString to be parsed into an EchoPayload jsonString
     * @return null if the payload is an invalid json
     */
    public static EchoPayload fromJson(String jsonString) {
        // Malformed JSON is logged and yields null. Gson also returns null for null or empty
        // input, so callers must check for null either way.
        EchoPayload echoPayload;
        Gson gson = new Gson();
        try {
            echoPayload = gson.fromJson(jsonString, EchoPayload.class);
        } catch (Exception ex) {
            CustomLog.e(TAG, "error parsing json" + ex.getMessage());
            echoPayload = null;
        }
        return echoPayload;
    }

    /**
     * Creates a new EchoPayload object from a string of key=value pairs.
     *
     * @param payload   to be parsed into an EchoPayload
     * @param seperator to be used to split the payload into key values
     * @return Non null value, if the payload was not properly formatted an empty object will be
     * returned
     */
    public static EchoPayload fromString(String payload, String seperator) {
        //initialize a default object in case we are unable to initialize.
        EchoPayload echoPayload = new EchoPayload();
        try {
            // split() takes a regular expression, so a separator such as "|" or "." must be
            // escaped. A null payload throws here, which is caught, and the empty object is
            // returned.
            String[] payloadArray = payload.split(seperator);
            if (payloadArray != null && payloadArray.length > 0) {
                for (String token : payloadArray) {

                    // A token counts only if it has exactly one '='. "DeepLinkURL=abc" is kept; a
                    // value that itself contains '=' gives three parts and is skipped, and so does
                    // "em=" with no value. A key that appears again later overwrites the earlier
                    // value.
                    String[] dataArray = token.trim().split("=");
                    if (dataArray != null && dataArray.length == 2) {
                        if (dataArray[0].trim().equals("DeepLinkURL")) {
                            //save the deep link
                            String url = dataArray[1].trim();
                            echoPayload.setDeepLinkUrl(url);
                        } else if(dataArray[0].trim().equals("em")) {
                            //save the campaign ID (em)
                            String campaignId = dataArray[1].trim();
                            echoPayload.setCampaignId(campaignId);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CustomLog.e(TAG, "error parsing string: " + payload + ex.getMessage());
        }


        return echoPayload;
    }

    /**
     * Parses a jsonString into an EchoPayload using the given Gson instance.
     *
     * @param gson       to be used to deserialize the json
     * @param jsonString to be deserialized
     * @return The instance of the object from the jsonString
     */
    public static EchoPayload fromJson(Gson gson, String jsonString) {
        // Unlike fromJson(String), this does not catch anything: malformed JSON throws, and empty
        // input returns null.
        EchoPayload base = gson.fromJson(jsonString, EchoPayload.class);
        return base;
    }
}
