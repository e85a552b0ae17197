/*
 * Builds the JSON payloads for boot-up, impression and click analytics events, hands them to the
 * integration service, and reports success as a boolean. Boot-up sends a timestamp, the first-boot
 * flag, the SDK identifier and a nested device-user object. Impressions and clicks share
 * addAnalyticsData for the ad fields, and clicks also add a click id. The device-user object nests
 * a device object, which nests the device aspect ratio, all read from
 * Tapdaq.tapdaq().properties(). A JSONException is only logged, so whatever was added before it is
 * still sent.
 */
package com.tapdaq.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

class TapdaqAnalyticsServiceImpl implements TapdaqAnalyticsService {
    /**
     * Created in the constructor and kept for the life of this object; all three events go through
     * it.
     */
    private final TapdaqAnalyticsIntegrationService integrationService;

    public TapdaqAnalyticsServiceImpl() {
        this.integrationService = new TapdaqAnalyticsIntegrationServiceImpl();
    }

    @Override
    public boolean bootUp() {
        JSONObject bootUpJson = new JSONObject();

        try {
            // Seconds since the epoch rather than milliseconds; integer division drops the
            // remainder, e.g. 5,999 ms becomes 5.
            bootUpJson.put(AnalyticsJSONKeys.DATE, System.currentTimeMillis() / 1000);
            bootUpJson.put(AnalyticsJSONKeys.FIRST_BOOTUP, Tapdaq.tapdaq().properties().getIsFirstBootup());
            bootUpJson.put(AnalyticsJSONKeys.SDK_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
            bootUpJson.put(AnalyticsJSONKeys.DEVICE_USER, getDeviceUserJSON());
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating bootUp JSON for analytics!", e);
        }

        int httpResponseCode = integrationService.bootUp(bootUpJson);
        return isHttpOk(httpResponseCode);
    }

    @Override
    public boolean sendImpression(ImpressionData data) {
        JSONObject impressionsJson = new JSONObject();

        try {
            // If this throws part-way, the keys added up to that point still go out in the post
            // below.
            addAnalyticsData(data, impressionsJson);
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating impression JSON for analytics!", e);
        }

        int httpResponseCode = integrationService.sendImpression(impressionsJson);
        return isHttpOk(httpResponseCode);
    }

    @Override
    public boolean click(ClickData data) {
        JSONObject clicksJson = new JSONObject();

        try {
            addAnalyticsData(data, clicksJson);
            // The click id is added after the shared fields, so a failure inside addAnalyticsData
            // leaves it out too.
            clicksJson.put(AnalyticsJSONKeys.CLICK_ID, data.getClickId());
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating click JSON for analytics!", e);
        }

        int httpResponseCode = integrationService.click(clicksJson);
        return isHttpOk(httpResponseCode);
    }

    private void addAnalyticsData(AnalyticsData analyticsData, JSONObject mainJSONObject) throws JSONException {
        mainJSONObject.put(AnalyticsJSONKeys.APPLICATION_ID, analyticsData.getApplicationId());
        mainJSONObject.put(AnalyticsJSONKeys.TARGETING_ID, analyticsData.getTargetingId());
        mainJSONObject.put(AnalyticsJSONKeys.DATE, System.currentTimeMillis() / 1000);
        mainJSONObject.put(AnalyticsJSONKeys.CREATIVE_ID, analyticsData.getCreativeId());
        mainJSONObject.put(AnalyticsJSONKeys.SDK_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
        mainJSONObject.put(AnalyticsJSONKeys.ASPECT_RATIO_AD, getAdvertAspectRatioJSON(analyticsData));
        mainJSONObject.put(AnalyticsJSONKeys.DEVICE_USER, getDeviceUserJSON());

        // The subscription id is optional; when absent, the key is left out entirely rather than
        // sent empty.
        if (analyticsData.hasSubscriptionId())
            mainJSONObject.put(AnalyticsJSONKeys.SUBSCRIPTION_ID, analyticsData.getSubscriptionId());
    }

    private JSONObject getDeviceUserJSON() throws JSONException {
        JSONObject deviceUserJSON = new JSONObject();

        deviceUserJSON.put(AnalyticsJSONKeys.IDFA, Tapdaq.tapdaq().properties().getIdfa());
        // Lower-cased with Locale.ROOT so the result does not depend on the device language's
        // casing rules, such as the Turkish dotless i.
        deviceUserJSON.put(AnalyticsJSONKeys.COUNTRY, Tapdaq.tapdaq().properties().country().toLowerCase(Locale.ROOT));
        deviceUserJSON.put(AnalyticsJSONKeys.LOCALE, Tapdaq.tapdaq().properties().locale());
        deviceUserJSON.put(AnalyticsJSONKeys.DEVICE, getDeviceJSON());

        return deviceUserJSON;
    }

    private JSONObject getDeviceJSON() throws JSONException {
        JSONObject deviceJSON = new JSONObject();

        // Joined with a hyphen, e.g. manufacturer "Maker" and model "M1" give "Maker-M1".
        deviceJSON.put(AnalyticsJSONKeys.DEVICE_MODEL, Build.MANUFACTURER + "-" + Build.MODEL);
        deviceJSON.put(AnalyticsJSONKeys.OS, AnalyticsJSONKeys.VALUE_OS);
        deviceJSON.put(AnalyticsJSONKeys.OS_VERSION, Tapdaq.tapdaq().properties().androidVersion());
        deviceJSON.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE, getDeviceAspectRatioJSON());
        deviceJSON.put(AnalyticsJSONKeys.RESOLUTION, Tapdaq.tapdaq().properties().resolution());

        return deviceJSON;
    }

    private JSONObject getDeviceAspectRatioJSON() throws JSONException {
        JSONObject aspectRatioJSON = new JSONObject();
        aspectRatioJSON.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_HEIGHT, Tapdaq.tapdaq().properties().getAspectRatioHeight());
        aspectRatioJSON.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_WIDTH, Tapdaq.tapdaq().properties().getAspectRatioWidth());

        return aspectRatioJSON;
    }

    private JSONObject getAdvertAspectRatioJSON(AnalyticsData analyticsData) throws JSONException {
        JSONObject aspectRatioJSON = new JSONObject();

        // The advert aspect ratio comes from the creative type alone, not from the downloaded
        // image.
        aspectRatioJSON.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_HEIGHT, CreativeAspectRatioService.getAspectRatioHeight(analyticsData.getCreativeType()));
        aspectRatioJSON.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_WIDTH, CreativeAspectRatioService.getAspectRatioWidth(analyticsData.getCreativeType()));

        return aspectRatioJSON;
    }

    private boolean isHttpOk(int httpResponseCode) {
        // Any 2xx code counts as success; 0 from a failed send, like any 3xx, 4xx or 5xx, is
        // logged and reported as false.
        boolean ok = 200 <= httpResponseCode && 299 >= httpResponseCode;

        if (!ok) {
            Log.w("TAPDAQ", "Analytics http response code: " + httpResponseCode);
        }
        
        return ok;
    }
}
