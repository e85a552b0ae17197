/*
 * Ad that adds an icon URL; the cache test checks that caching a native ad stores both its
 * creative image and its icon.
 */
package com.tapdaq.sdk;

public class NativeAd extends Ad {
    private final String iconUrl;

    public NativeAd(String applicationId, String targetingId, String subscriptionId, Creative creative, String iconUrl) {
        super(applicationId, targetingId, subscriptionId, creative);
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
