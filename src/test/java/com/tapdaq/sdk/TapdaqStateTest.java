/*
 * Checks that TapdaqHelper reads back the initialization data and ad settings exactly as stored,
 * and that it takes the orientation from the device configuration.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TapdaqStateTest extends StubServerTestCase {
    @Test
    public void initializationStateAndAdSettingsReadBackAsStored() throws Exception {
        TapdaqHelper helper = new TapdaqHelper();
        // Nothing has been stored before initialize, so this is false.
        assertFalse(helper.hasPreviouslyBeenInitialized(context));

        // The boot-up post comes after the properties are saved, so waiting for it means the
        // stored values below are complete.
        initialize(true);
        assertTrue(helper.hasPreviouslyBeenInitialized(context));
        TapdaqConfig config = helper.loadConfigFromSharedPreferences(context);
        assertTrue(config.testAdvertsEnabled());
        assertEquals(3, config.getFrequencyCapDurationInDays());
        TapdaqProperties stored = helper.getPropertiesLoadedFromSharedPreferences(context);
        TapdaqProperties properties = Tapdaq.tapdaq().properties();
        assertEquals("app", stored.getApplicationId());
        assertEquals("key", stored.getClientKey());
        assertEquals(properties.getIdfa(), stored.getIdfa());
        // The default test screen of 320x470 pixels reduces by the common factor 10 to 32:47.
        assertEquals("320x470", stored.resolution());
        assertEquals(32, stored.getAspectRatioWidth());
        assertEquals(47, stored.getAspectRatioHeight());
        // The expiration is stored as a long of milliseconds, so it matches the in-memory date
        // exactly.
        assertEquals(properties.getFrequencyCapExpiration(), stored.getFrequencyCapExpiration());

        AdSettings adSettings = new AdSettings();
        adSettings.put(CreativeType.INTERSTITIAL_PORTRAIT, "portrait-queue");
        adSettings.put(CreativeType.SQUARE, "square-queue");
        // Only two of the three types are saved, so the rebuilt map must hold exactly those two
        // queues, each empty and carrying its id.
        helper.saveUpdatedAdSettings(adSettings, context);
        assertEquals(adSettings, helper.loadAdSettings(context));
        Map<CreativeType, AdQueue> queues = helper.loadQueueIdsFromSharedPreferences(context);
        assertEquals(2, queues.size());
        assertTrue(queues.get(CreativeType.SQUARE).isEmpty());
        assertEquals("square-queue", queues.get(CreativeType.SQUARE).getQueueId());
        assertEquals("portrait-queue", queues.get(CreativeType.INTERSTITIAL_PORTRAIT).getQueueId());
    }

    @Test
    public void orientationFollowsTheConfiguration() {
        assertFalse(new TapdaqHelper().currentOrientationIsLandscape(context));
        // Switches the device configuration to landscape for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(new TapdaqHelper().currentOrientationIsLandscape(context));
    }
}
