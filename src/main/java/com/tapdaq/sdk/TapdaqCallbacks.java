package com.tapdaq.sdk;

/**
 * didFailToReachServer is called on a background thread, didDisplayInterstitial on the main thread.
 */
public class TapdaqCallbacks {
    /**
     * Empty bodies, so apps override only the callbacks they need.
     */
    public void didFailToReachServer() {
    }

    public void didDisplayInterstitial() {
    }
}
