/*
 * Base class for tasks that fetch recipe feed data over HTTP for a RecipeRequest.
 * validatePreRunState rejects a missing or invalid request before the task runs. Subclasses call
 * executeRequest from run() to get the response body as a string. On a non-2xx status or an HTML
 * page body it records an Error with setError and returns null. It throws RecipeException when the
 * feed is marked unavailable or the transport fails. Each call shuts down the client's connection
 * manager, and logRequestTime logs only slow requests.
 */
package com.alralor.realsimple.nttc.service.task;

import com.alralor.realsimple.nttc.service.recipe.RecipeException;
import com.alralor.realsimple.nttc.service.recipe.RecipeHttpClient;
import com.alralor.realsimple.nttc.service.recipe.RecipeRequest;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.sdk.concurrent.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("UnusedDeclaration")
public abstract class AbstractRecipeTask<T> extends Task<T> {
    private static final String TAG = AbstractRecipeTask.class.getCanonicalName();
    /**
     * Created once per task instance; executeRequest takes its HttpClient from here on each call.
     */
    protected RecipeHttpClient mRecipeClient = new RecipeHttpClient();
    protected RecipeRequest mRequest = null;

    public AbstractRecipeTask() {
        super();
    }

    public AbstractRecipeTask(RecipeRequest request) {
        this();
        this.mRequest = request;
    }

    /**
     * Returns null when the task may run. Returns an Error with code 0 when no request was given,
     * or an Error wrapping the request's own validation exception.
     */
    @Override
    protected Error validatePreRunState() {
        Error error = null;
        if (mRequest == null) {
            error = new Error(0, "Request cannot be null");
        } else {
            try {
                mRequest.validateRequest();
            } catch (RecipeRequest.RecipeRequestValidationException ex) {
                ex.printStackTrace();
                error = new Error(ex);
            }
        }
        return error;
    }

    /**
     * Returns the raw body on success. Returns null after setError on an HTTP error status or an
     * intercepted HTML page. Returns null without an error when execute yields no response.
     */
    @SuppressWarnings("ConstantConditions")
    protected String executeRequest() throws RecipeRequest.RecipeRequestValidationException, IOException {
        String requestResult = null;
        String httpResult = null;
        ServiceConstants mServiceConstants = ServiceConstants.getInstance();

        // The availability flag comes from the shared ServiceConstants singleton and is checked
        // before any network work; the error is both recorded on the task and thrown.
        if (!mServiceConstants.isRecipeFeedAvailable()) {
            this.setError(new Error(-1002, "Recipe feed server not available"));
            throw new RecipeException("Recipe feed server not available");
        }
        HttpRequestBase httpRequest = mRequest.getHttpRequest();
        DefaultHttpClient httpClient = mRecipeClient.getHttpClient();
        // The timer starts before execute, so the logged time includes both connection and body
        // reading.
        long start = new Date().getTime();
        InputStream content = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // With a null response, httpResult stays null and the later else branch returns null
            // without setting an error.
            if (httpResponse != null) {
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                HttpEntity entity = httpResponse.getEntity();
                // The body is read before the status check, so the entity is drained even on the
                // error path, although its text is then discarded.
                content = entity.getContent();
                httpResult = IOUtils.toString(content);
                // Any status outside 200..299 counts as failure; for example 404 lands here while
                // 204 passes.
                if (responseCode < 200 || responseCode >= 300) {
                    String errorMsg = httpResponse.getStatusLine().getReasonPhrase();
                    CustomLog.e(TAG, errorMsg);
                    // The Error code is the HTTP status itself and the message is the reason
                    // phrase with a retry hint appended.
                    this.setError(new Error(httpResponse.getStatusLine().getStatusCode(), errorMsg + ". Please try again later"));
                    logRequestTime(httpRequest, start, "failed");
                    // Returning from inside the try still runs the finally block, so the stream is
                    // closed and the connection manager shut down.
                    return requestResult;
                }
            }
        } catch (UnsupportedEncodingException e) {
            logRequestTime(httpRequest, start, "failed");
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            e.printStackTrace();
            throw new RecipeException("Network Error");
        } catch (ClientProtocolException e) {
            logRequestTime(httpRequest, start, "failed");
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            e.printStackTrace();
            throw new RecipeException("Network Error");
        } catch (RuntimeException e) {
            logRequestTime(httpRequest, start, "failed");
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            e.printStackTrace();
            throw new RecipeException("Network Error");
        } catch (IOException e) {
            logRequestTime(httpRequest, start, "failed");
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            throw new RecipeException("Network Error");
        } catch (Exception e) {
            logRequestTime(httpRequest, start, "failed");
            CustomLog.e(TAG, "HTTP Exception: " + e.getMessage());
            if (e.getClass() != null) {
                if (e.getClass().getCanonicalName() != null) {
                    String getCanonicalName = e.getClass().getCanonicalName();
                    if (getCanonicalName.equalsIgnoreCase("java.net.SocketException")) {
                        e.printStackTrace();
                        throw new RecipeException("Network Error");
                    }
                }
            }
        } finally {
            // Runs after every attempt, success or failure; closeQuietly tolerates a null stream
            // when execute failed before content was opened.
            IOUtils.closeQuietly(content);
            httpClient.getConnectionManager().shutdown();
        }

        // an HTML page instead of the feed means the request was intercepted (e.g. by a wi-fi login page)
        if (httpResult != null && httpResult.startsWith("<!DOCTYPE html PUBLIC")) {
            // Code -1001 marks the intercepted case; requestResult stays null, so callers see no
            // data.
            setError(new Error(-1001, "Network Error. Please check your wi-fi"));
            logRequestTime(httpRequest, start, "failed");
        }
        else {
            // An empty status makes logRequestTime print no parenthesised suffix.
            logRequestTime(httpRequest, start, "");
            requestResult = httpResult;
        }

        return requestResult;
    }

    /**
     * Logs only requests slower than 1500 ms. For example, with "failed" and 2000 ms elapsed, it
     * logs "request completed(failed) in 2000 ms. URI: " followed by the request URI.
     */
    protected void logRequestTime(HttpRequestBase httpRequest, long start, String msgStatus) {
        long end = new Date().getTime();
        int requestTime = (int) (end - start);
        if (requestTime > 1500) {
            msgStatus = !"".equals(msgStatus) ? "(" + msgStatus + ")" : msgStatus;
            CustomLog.d(TAG, "request completed" + msgStatus + " in " + requestTime + " ms. URI: " + httpRequest.getURI().toString());
        }
    }
}
