/*
 * Immutable base of every ad, holding the advertised app's id, a targeting id, an optional
 * subscription id and the creative. A subclass constructor sets each of them once, and the
 * analytics data and the interstitial dialog read them back through the getters.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

/**
 * applicationId is the advertised application's id, sent as "advertiserId".
 */
public abstract class Ad {
    private final String applicationId;
    private final String targetingId;
    private final String subscriptionId;
    private final Creative creative;

    protected Ad(String applicationId, String targetingId, @Nullable String subscriptionId, Creative creative) {
        this.applicationId = applicationId;
        this.targetingId = targetingId;
        this.subscriptionId = subscriptionId;
        this.creative = creative;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getTargetingId() {
        return targetingId;
    }

    /**
     * Null when the ad has no subscription; AnalyticsData.hasSubscriptionId tests exactly this.
     */
    @Nullable
    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Creative getCreative() {
        return creative;
    }
}
