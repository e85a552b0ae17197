/*
 * Ad shown as a full-screen interstitial; it adds nothing to the base fields.
 */
package com.tapdaq.sdk;

public class InterstitialAd extends Ad {
    public InterstitialAd(String applicationId, String targetingId, String subscriptionId, Creative creative) {
        super(applicationId, targetingId, subscriptionId, creative);
    }
}
