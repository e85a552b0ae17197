/*
 * Reports boot-ups, impressions and clicks and returns whether each succeeded; the tests expect
 * false for a missing path or a stopped server.
 */
package com.tapdaq.sdk;

interface TapdaqAnalyticsService {
    boolean bootUp();

    boolean sendImpression(ImpressionData data);

    boolean click(ClickData data);
}
