/*
 * Caches an ad for display; Tapdaq.displayInterstitial shows the dialog only when this returns
 * true.
 */
package com.tapdaq.sdk;

interface CacheIntegrationService {
    boolean cache(Ad ad);
}
