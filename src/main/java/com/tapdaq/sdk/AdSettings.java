package com.tapdaq.sdk;

import java.util.EnumMap;

/**
 * The queue id of each creative type.
 */
class AdSettings extends EnumMap<CreativeType, String> {
    /**
     * Keyed by enum, so entries iterate in CreativeType declaration order.
     */
    AdSettings() {
        super(CreativeType.class);
    }
}
