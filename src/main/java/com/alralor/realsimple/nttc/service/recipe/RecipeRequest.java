/*
 * Describes one request to a recipe feed: a base URL plus a route, with query parameters appended
 * for GET. It takes a run-start stamp at construction, and it reads and writes a
 * last-successful-run stamp in user preferences under a caller-given key. The intended sequence is
 * to read the previous stamp, fetch, then record this run's start. validateRequest checks the base
 * URL and route, and getHttpRequest builds the request from them.
 */
package com.alralor.realsimple.nttc.service.recipe;

import android.text.TextUtils;

import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

public class RecipeRequest {
    private static final String TAG = RecipeRequest.class.getCanonicalName();

    protected String mBaseUrl;
    protected String mRoute;
    protected boolean mResponseWithDeepContent = false;
    protected String mLastRunUserPreferenceKey = null;
    protected String mLastSuccessRunAt = null;
    protected String mThisRunStartAt = null;
    protected IUserPreferences mUserPreferences = null;
    /**
     * getHttpRequest URL-encodes these pairs into the GET URL; when the list is empty, no '?' is
     * appended.
     */
    protected List<NameValuePair> mParameters = new ArrayList<NameValuePair>();
    /**
     * Only "GET" (case-insensitive) produces a request; any other value makes getHttpRequest
     * return null.
     */
    protected String mHttpMethod = "GET";

    /**
     * A non-static inner class, so each instance belongs to a RecipeRequest; it is unchecked, so
     * callers are not forced to catch it.
     */
    public class RecipeRequestValidationException extends RuntimeException {
        public RecipeRequestValidationException(String message) {
            super(message);
        }
    }

    /**
     * The public constructor runs this through this(), so every request captures the preferences
     * and a "yyyyMMdd.HHmmss" start stamp at creation time.
     */
    private RecipeRequest() {
        mUserPreferences = RealSimpleNttcApplication.getInstance().getUserPreferences();
        mThisRunStartAt = DateUtil.geTimeStampForEndecaAsESTString("yyyyMMdd.HHmmss");
    }

    public RecipeRequest(String baseUrl, String route, boolean responseWithDeepContent, String userPreferenceKeyForLastRunTimeStamp) {
        this();
        mBaseUrl = baseUrl;
        mRoute = route;
        mResponseWithDeepContent = responseWithDeepContent;
        mLastRunUserPreferenceKey = userPreferenceKeyForLastRunTimeStamp;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public boolean isResponseWithDeepContent() {
        return mResponseWithDeepContent;
    }

    public String getHttpMethod() {
        return mHttpMethod;
    }

    /**
     * Replaces the creation-time stamp, so a later updateLastRunTimeStamp() stores this time
     * instead.
     */
    public void updateThisRunStartAt(long runTimeMillis) {
        mThisRunStartAt = DateUtil.geTimeStampForEndecaAsESTString(Long.valueOf(runTimeMillis), "yyyyMMdd.HHmmss");
    }

    /**
     * Reads preferences again on every call and caches the result in mLastSuccessRunAt; returns
     * null when the key is null or empty.
     */
    public String getLastRunTimeStamp() {
        // retrieve last successful run time from user preferences
        if (!TextUtils.isEmpty(mLastRunUserPreferenceKey)) {
            mLastSuccessRunAt = mUserPreferences.getString(mLastRunUserPreferenceKey);
        } else {
            mLastSuccessRunAt = null;
        }
        return mLastSuccessRunAt;
    }

    /**
     * Stores this run's start stamp, taken at construction or by updateThisRunStartAt, not the
     * time of this call. It does nothing when the key is empty.
     */
    public void updateLastRunTimeStamp() {
        // update last run time in user preferences for next call
        if (!TextUtils.isEmpty(mLastRunUserPreferenceKey)) {
            mUserPreferences.setTimeStampAsESTString(mLastRunUserPreferenceKey, mThisRunStartAt);
        }
    }

    public void updateLastRunTimeStamp(String timestamp) {
        // update last run time in user preferences for next call
        if (!TextUtils.isEmpty(mLastRunUserPreferenceKey)) {
            mUserPreferences.setTimeStampAsESTString(mLastRunUserPreferenceKey, timestamp);
        }
    }

    public HttpRequestBase getHttpRequest() throws RecipeRequestValidationException, UnsupportedEncodingException {
        String url = mBaseUrl + mRoute;
        HttpRequestBase request = null;
        if (this.getHttpMethod().equalsIgnoreCase("GET")) {
            if (mParameters.size() > 0) {
                String params = URLEncodedUtils.format(mParameters, "UTF-8");
                url = String.format("%s?%s", url, params);
            }
            request = new HttpGet(url);
        }
        CustomLog.d(TAG, "RecipeRequest HttpUrl:  " + url);
        return request;
    }

    /**
     * Checks run in order: a null base URL, a base URL rejected by UrlValidator's default schemes
     * (http, https, ftp), then a null route. An empty route passes.
     */
    public void validateRequest() {
        if (mBaseUrl == null) {
            throw new RecipeRequestValidationException("can't prepare a request for a null base url");
        } else {
            UrlValidator urlValidator = new UrlValidator();
            if (!urlValidator.isValid(mBaseUrl)) {
                throw new RecipeRequestValidationException("Bad URL");
            }
        }
        if (mRoute == null) {
            throw new RecipeRequestValidationException("Route cannot be null");
        }
    }

}
