/*
 * Low-level sender that posts an analytics JSON body for a boot-up, impression or click and
 * returns an int result.
 */
package com.tapdaq.sdk;

import org.json.JSONObject;

interface TapdaqAnalyticsIntegrationService {
    int bootUp(JSONObject analyticsData);

    int sendImpression(JSONObject analyticsData);

    int click(JSONObject analyticsData);
}
