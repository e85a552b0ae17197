/*
 * Device and account facts, built at initialization or read back from storage, plus the
 * frequency-cap expiration, the only field that can change afterwards. TapdaqRepositoryImpl writes
 * and reads back each constructor value under its own key. Country, locale and Android version are
 * never stored.
 */
package com.tapdaq.sdk;

import android.os.Build;

import java.util.Date;
import java.util.Locale;

/**
 * Country, locale and Android version are read when called, so they follow the device's settings.
 */
class TapdaqProperties {
    private final String applicationId;
    private final String clientKey;
    private final boolean isFirstBootup;
    /**
     * The advertising id that initialize fetches.
     */
    private final String idfa;
    private final String resolution;
    /**
     * Screen size divided by its greatest common factor, e.g. 320x470 gives 32 and 47.
     */
    private final int aspectRatioWidth;
    private final int aspectRatioHeight;
    /**
     * Not final: once the cap has expired the new expiration is set here, and the tests expect
     * properties() to match the stored date afterwards.
     */
    private Date frequencyCapExpiration;

    TapdaqProperties(String applicationId, String clientKey, boolean isFirstBootup, String idfa, String resolution,
                     int aspectRatioWidth, int aspectRatioHeight, Date frequencyCapExpiration) {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.isFirstBootup = isFirstBootup;
        this.idfa = idfa;
        this.resolution = resolution;
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getClientKey() {
        return clientKey;
    }

    boolean getIsFirstBootup() {
        return isFirstBootup;
    }

    String getIdfa() {
        return idfa;
    }

    /**
     * "<width>x<height>" in pixels.
     */
    String resolution() {
        return resolution;
    }

    int getAspectRatioWidth() {
        return aspectRatioWidth;
    }

    int getAspectRatioHeight() {
        return aspectRatioHeight;
    }

    Date getFrequencyCapExpiration() {
        return frequencyCapExpiration;
    }

    void setFrequencyCapExpiration(Date frequencyCapExpiration) {
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    String country() {
        return Locale.getDefault().getCountry();
    }

    String locale() {
        return Locale.getDefault().toString();
    }

    String androidVersion() {
        return Build.VERSION.RELEASE;
    }
}
