/*
 * The creative shapes; their names form stored preference keys, so renaming a constant orphans
 * settings saved under the old name.
 */
package com.tapdaq.sdk;

public enum CreativeType {
    INTERSTITIAL_PORTRAIT,
    INTERSTITIAL_LANDSCAPE,
    SQUARE
}
