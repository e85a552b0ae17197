/*
 * Immutable description of a creative: its id, the image URL that serves as the key into Tapdaq's
 * image cache, and the type that decides its aspect ratio.
 */
package com.tapdaq.sdk;

public class Creative {
    private final String creativeId;
    private final String imageUrl;
    private final CreativeType creativeType;

    public Creative(String creativeId, String imageUrl, CreativeType creativeType) {
        this.creativeId = creativeId;
        this.imageUrl = imageUrl;
        this.creativeType = creativeType;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
