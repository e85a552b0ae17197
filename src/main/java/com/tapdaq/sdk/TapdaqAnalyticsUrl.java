package com.tapdaq.sdk;

/**
 * The base URL comes from the system property "analytics.url", read each time it is used.
 */
enum TapdaqAnalyticsUrl {
    /**
     * Base entries prepend the configured base URL; the others are bare paths appended to it.
     */
    BASE_URL(true, ""),
    BASE_URL_TEST(true, "/test"),
    BOOTUP(false, "/bootup"),
    IMPRESSION(false, "/impression"),
    CLICK(false, "/click");

    private final boolean isBase;
    private final String path;

    TapdaqAnalyticsUrl(boolean isBase, String path) {
        this.isBase = isBase;
        this.path = path;
    }

    @Override
    public String toString() {
        // Read on every call, so changing the property redirects later posts at once.
        return (isBase ? System.getProperty("analytics.url", "http://localhost:8080") : "") + path;
    }
}
