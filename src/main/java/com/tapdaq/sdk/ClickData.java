/*
 * Analytics data for a click, with a random UUID string generated per instance as its click id.
 */
package com.tapdaq.sdk;

import java.util.UUID;

class ClickData extends AnalyticsData {
    private final String clickId = UUID.randomUUID().toString();

    ClickData(Ad ad) {
        super(ad);
    }

    String getClickId() {
        return clickId;
    }
}
