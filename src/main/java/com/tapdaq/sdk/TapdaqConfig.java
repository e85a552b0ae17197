/*
 * Immutable settings passed to initialize: whether test adverts are on, which sends the boot-up
 * under /test, and the length of the frequency cap in days.
 */
package com.tapdaq.sdk;

public class TapdaqConfig {
    private final boolean testAdvertsEnabled;
    private final int frequencyCapDurationInDays;

    public TapdaqConfig(boolean testAdvertsEnabled, int frequencyCapDurationInDays) {
        this.testAdvertsEnabled = testAdvertsEnabled;
        this.frequencyCapDurationInDays = frequencyCapDurationInDays;
    }

    public boolean testAdvertsEnabled() {
        return testAdvertsEnabled;
    }

    public int getFrequencyCapDurationInDays() {
        return frequencyCapDurationInDays;
    }
}
