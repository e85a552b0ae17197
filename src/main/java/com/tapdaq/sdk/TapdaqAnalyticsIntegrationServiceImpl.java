/*
 * Posts analytics JSON to the analytics server, with one endpoint each for boot-up, impressions
 * and clicks, and returns the raw HTTP status code. Every request uses Basic authentication built
 * from the application id and client key. The base URL switches to the test server when test
 * adverts are enabled in config.
 */
package com.tapdaq.sdk;

import android.util.Base64;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

class TapdaqAnalyticsIntegrationServiceImpl implements TapdaqAnalyticsIntegrationService {

    @Override
    public int bootUp(JSONObject analyticsData) {
        String url = getBaseUrl() + TapdaqAnalyticsUrl.BOOTUP;
        return postRequest(getCredentials(), url, analyticsData);
    }

    @Override
    public int sendImpression(JSONObject analyticsData) {
        String url = getBaseUrl() + TapdaqAnalyticsUrl.IMPRESSION;
        return postRequest(getCredentials(), url, analyticsData);
    }

    @Override
    public int click(JSONObject analyticsData) {
        String url = getBaseUrl() + TapdaqAnalyticsUrl.CLICK;
        return postRequest(getCredentials(), url, analyticsData);
    }

    private int postRequest(String credentials, String url, JSONObject analyticsData) {
        HttpPost request = new HttpPost(url);

        // NO_WRAP keeps the Base64 text on one line, as a header value needs; the input is
        // "appId:clientKey" from getCredentials.
        String encodedCredentials = new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        request.setHeader("Authorization", "Basic " + encodedCredentials);

        request.setHeader(AnalyticsJSONKeys.SDK_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);

        HttpClient client = getNewHttpClient();
        try {
            StringEntity entity = new StringEntity(analyticsData.toString());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(entity);

            HttpResponse response = client.execute(request);

            return response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("TAPDAQ", "Something went wrong while trying to post analytics!", e);

            // 0 stands for "no response"; the caller's 2xx check treats it as a failure, the same
            // as any error status.
            return 0;
        } finally {
            // Runs after both success and failure, so every post releases its connections.
            client.getConnectionManager().shutdown();
        }
    }

    HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }

    private String getCredentials() {
        return Tapdaq.tapdaq().properties().getApplicationId() + ":" + Tapdaq.tapdaq().properties().getClientKey();
    }

    private String getBaseUrl() {
        // The config is read on every call, so toggling test adverts takes effect on the next
        // post.
        return Tapdaq.tapdaq().config().testAdvertsEnabled() ? TapdaqAnalyticsUrl.BASE_URL_TEST.toString() : TapdaqAnalyticsUrl.BASE_URL.toString();
    }
}
