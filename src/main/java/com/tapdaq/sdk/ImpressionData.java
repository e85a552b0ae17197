/*
 * Analytics data for an impression, adding nothing to the wrapped ad's fields.
 */
package com.tapdaq.sdk;

class ImpressionData extends AnalyticsData {
    ImpressionData(Ad ad) {
        super(ad);
    }
}
