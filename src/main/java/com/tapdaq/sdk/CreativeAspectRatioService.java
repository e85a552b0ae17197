/*
 * Maps a creative type to the two terms of its aspect ratio; width and height are looked up
 * separately, so a caller pairs both calls for one type.
 */
package com.tapdaq.sdk;

/**
 * Portrait is 2:3, landscape 3:2 and square 1:1.
 */
final class CreativeAspectRatioService {
    /**
     * SQUARE falls to the default of 1; a null type throws NullPointerException from the switch.
     */
    static int getAspectRatioWidth(CreativeType creativeType) {
        switch (creativeType) {
            case INTERSTITIAL_PORTRAIT:
                return 2;
            case INTERSTITIAL_LANDSCAPE:
                return 3;
            default:
                return 1;
        }
    }

    static int getAspectRatioHeight(CreativeType creativeType) {
        switch (creativeType) {
            case INTERSTITIAL_PORTRAIT:
                return 3;
            case INTERSTITIAL_LANDSCAPE:
                return 2;
            default:
                return 1;
        }
    }
}
