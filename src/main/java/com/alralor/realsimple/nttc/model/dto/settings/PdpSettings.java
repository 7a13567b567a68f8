/*
 * Holds the remote settings that PdpSettingsParser reads from one JSON object: service base URLs
 * and IDs, analytics account values, community and push registration values, a feed-availability
 * flag with its outage text, a last-modified time, and per-store settings keyed by store name. It
 * is a plain mutable bean with no checks of its own; callers reach store data through
 * getStoreSettings, which delegates to the map.
 */
package com.alralor.realsimple.nttc.model.dto.settings;

import java.util.Date;
import java.util.Map;

public class PdpSettings {
    protected String lucieBaseUrl;
    protected String lucieAppId;
    protected String recipeStaticBaseUrl;

    /**
     * PdpSettingsParser sets this to true when the JSON key is missing or not a boolean, so a
     * settings file without the key still reports the feed as available.
     */
    protected boolean recipeFeedAvailable;
    /**
     * PdpSettingsParser stores an empty string here when the key is missing. The other string
     * fields stay null in that case.
     */
    protected String serverDownMessage;

    public String getLucieBaseUrl() {
        return lucieBaseUrl;
    }

    public void setLucieBaseUrl(String lucieBaseUrl) {
        this.lucieBaseUrl = lucieBaseUrl;
    }

    public String getLucieAppId() {
        return lucieAppId;
    }

    public void setLucieAppId(String lucieAppId) {
        this.lucieAppId = lucieAppId;
    }

    public String getSponsorFeedUrl() {
        return sponsorFeedUrl;
    }

    public void setSponsorFeedUrl(String sponsorFeedUrl) {
        this.sponsorFeedUrl = sponsorFeedUrl;
    }

    protected String sponsorFeedUrl;

    public String getRecipeSearchFeedUrl() {
        return recipeSearchFeedUrl;
    }

    public void setRecipeSearchFeedUrl(String recipeSearchFeedUrl) {
        this.recipeSearchFeedUrl = recipeSearchFeedUrl;
    }

    public String getRecipeSearchSinceQualifier() {
        return recipeSearchSinceQualifier;
    }

    public void setRecipeSearchSinceQualifier(String recipeSearchSinceQualifier) {
        this.recipeSearchSinceQualifier = recipeSearchSinceQualifier;
    }

    protected String recipeSearchFeedUrl;
    protected String recipeSearchSinceQualifier;

    protected String omnitureTrackingServer;

    public String getOmnitureTrackingServer() {
        return omnitureTrackingServer;
    }

    public void setOmnitureTrackingServer(String omnitureTrackingServer) {
        this.omnitureTrackingServer = omnitureTrackingServer;
    }

    public String getOmnitureAccount() {
        return omnitureAccount;
    }

    public void setOmnitureAccount(String omnitureAccount) {
        this.omnitureAccount = omnitureAccount;
    }

    protected String omnitureAccount;

    /**
     * PdpSettingsParser reads this from "last_modified" as UTC. It stays null if the key is
     * missing or the text does not match its pattern.
     */
    protected Date lastModified;

    /**
     * Keyed by the trimmed store name. PdpSettingsParser always sets a map, possibly empty, but a
     * bean built any other way starts with null here.
     */
    protected Map<String, RSStoreSetting> storesMap;

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Map<String, RSStoreSetting> getStoresMap() {
        return storesMap;
    }

    public void setStoresMap(Map<String, RSStoreSetting> storesMap) {
        this.storesMap = storesMap;
    }

    /**
     * Returns null for a name with no entry. If the map was never set, the lookup throws
     * NullPointerException.
     */
    public RSStoreSetting getStoreSettings(String storeName) {
        return storesMap.get(storeName);
    }

    protected String communityUrl;
    protected String communitySectionId;
    protected String echoUrl;
    protected String echoGcmSenderId;

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public String getCommunitySectionId() {
        return communitySectionId;
    }

    public void setCommunitySectionId(String communitySectionId) {
        this.communitySectionId = communitySectionId;
    }

    public String getEchoUrl() {
        return echoUrl;
    }

    public void setEchoUrl(String echoUrl) {
        this.echoUrl = echoUrl;
    }

    public String getEchoGcmSenderId() {
        return echoGcmSenderId;
    }

    public void setEchoGcmSenderId(String echoGcmSenderId) {
        this.echoGcmSenderId = echoGcmSenderId;
    }


    public String getRecipeStaticBaseUrl() {
        return recipeStaticBaseUrl;
    }

    public void setRecipeStaticBaseUrl(String recipeStaticBaseUrl) {
        this.recipeStaticBaseUrl = recipeStaticBaseUrl;
    }

    public boolean isRecipeFeedAvailable() {
        return recipeFeedAvailable;
    }

    public void setRecipeFeedAvailable(boolean recipeFeedAvailable) {
        this.recipeFeedAvailable = recipeFeedAvailable;
    }

    public String getServerDownMessage() {
        return serverDownMessage;
    }

    public void setServerDownMessage(String serverDownMessage) {
        this.serverDownMessage = serverDownMessage;
    }
}
