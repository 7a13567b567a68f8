/*
 * Builds an Apache DefaultHttpClient with a 20-second connection timeout and a 30-second socket
 * read timeout. getHttpClient reads both values through public getters, so a subclass can override
 * them to change the limits.
 */
package com.alralor.realsimple.nttc.service.recipe;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RecipeHttpClient {

	public int getSocketTimeout() {
		return 30000;
	}

	public int getConnectionTimeout() {
		return 20000;
	}

    public DefaultHttpClient getHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, getSocketTimeout());
        return httpClient;
    }
}
