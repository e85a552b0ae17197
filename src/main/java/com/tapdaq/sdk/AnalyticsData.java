/*
 * Wraps one ad and gives an analytics report the fields it needs, reading each through the ad and
 * its creative on every call.
 */
package com.tapdaq.sdk;

abstract class AnalyticsData {
    private final Ad ad;

    AnalyticsData(Ad ad) {
        this.ad = ad;
    }

    String getApplicationId() {
        return ad.getApplicationId();
    }

    String getTargetingId() {
        return ad.getTargetingId();
    }

    String getCreativeId() {
        return ad.getCreative().getCreativeId();
    }

    CreativeType getCreativeType() {
        return ad.getCreative().getCreativeType();
    }

    boolean hasSubscriptionId() {
        return ad.getSubscriptionId() != null;
    }

    String getSubscriptionId() {
        return ad.getSubscriptionId();
    }
}
