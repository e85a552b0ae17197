/*
 * Holds the JSON field names and fixed values used to build the boot-up, impression and click
 * analytics payloads; the SDK identifier pair is also sent as a request header on every analytics
 * post.
 */
package com.tapdaq.sdk;

final class AnalyticsJSONKeys {
    public static final String SDK_IDENTIFIER = "sdkIdentifier";
    /**
     * Sent both as a JSON field and as an HTTP header, so changing it alters both the body and the
     * headers of every analytics post.
     */
    public static final String VALUE_SDK_IDENTIFIER = "android-sdk_2.4.4";
    public static final String DATE = "dateCreated";
    public static final String APPLICATION_ID = "advertiserId";
    public static final String TARGETING_ID = "targetingId";
    public static final String CLICK_ID = "clickId";
    public static final String CREATIVE_ID = "creativeId";
    public static final String FIRST_BOOTUP = "firstBootup";
    public static final String ASPECT_RATIO_DEVICE = "aspectRatio";
    /**
     * The same width and height names serve the device and advert aspect-ratio objects; they never
     * collide because each lives in its own nested object.
     */
    public static final String ASPECT_RATIO_DEVICE_WIDTH = "width";
    public static final String ASPECT_RATIO_DEVICE_HEIGHT = "height";
    public static final String ASPECT_RATIO_AD = "advertAspectRatio";
    public static final String ASPECT_RATIO_AD_WIDTH = "width";
    public static final String ASPECT_RATIO_AD_HEIGHT = "height";
    public static final String DEVICE_USER = "deviceUser";
    public static final String IDFA = "identifier";
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    public static final String COUNTRY = "country";
    public static final String LOCALE = "locale";
    public static final String DEVICE = "device";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String OS = "operatingSystem";
    public static final String VALUE_OS = "android";
    public static final String OS_VERSION = "operatingSystemVersion";
    public static final String RESOLUTION = "resolution";
}
