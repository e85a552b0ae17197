/*
 * Persists the configuration, the properties and per-type queue ids in SharedPreferences and
 * rebuilds them, substituting defaults for anything missing. Every write goes through apply(), so
 * readers of the same preferences see the values at once while the disk write finishes in the
 * background. fetchEmptyQueuesWithQueueIds builds on fetchAdSettings, so both see only types whose
 * ids were persisted.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the state in the "tapdaq" preferences that TapdaqHelper reads and writes too, under the
 * same keys. Ad settings use a key per creative type, e.g. "queueId;SQUARE".
 */
class TapdaqRepositoryImpl implements TapdaqRepository {
    /**
     * Opened in private mode, so only this app can read it.
     */
    private final SharedPreferences sharedPreferences;

    TapdaqRepositoryImpl(Context context) {
        sharedPreferences = context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
    }

    /**
     * Both values go in one edit, so they are applied together.
     */
    @Override
    public void persistConfiguration(TapdaqConfig tapdaqConfig) {
        sharedPreferences.edit()
                .putBoolean("testAdvertsEnabled", tapdaqConfig.testAdvertsEnabled())
                .putInt("frequencyCapDurationInDays", tapdaqConfig.getFrequencyCapDurationInDays())
                .apply();
    }

    /**
     * Missing keys give test adverts off and a cap of 0 days.
     */
    @Override
    public TapdaqConfig fetchConfig() {
        return new TapdaqConfig(sharedPreferences.getBoolean("testAdvertsEnabled", false),
                sharedPreferences.getInt("frequencyCapDurationInDays", 0));
    }

    /**
     * Precondition: the frequency-cap expiration must be non-null, since its getTime()
     * milliseconds are what is stored.
     */
    @Override
    public void persistProperties(TapdaqProperties tapdaqProperties) {
        sharedPreferences.edit()
                .putString("applicationId", tapdaqProperties.getApplicationId())
                .putString("clientKey", tapdaqProperties.getClientKey())
                .putBoolean("isFirstBootup", tapdaqProperties.getIsFirstBootup())
                .putString("idfa", tapdaqProperties.getIdfa())
                .putString("resolution", tapdaqProperties.resolution())
                .putInt("aspectRatioWidth", tapdaqProperties.getAspectRatioWidth())
                .putInt("aspectRatioHeight", tapdaqProperties.getAspectRatioHeight())
                .putLong("frequencyCapExpiration", tapdaqProperties.getFrequencyCapExpiration().getTime())
                .apply();
    }

    /**
     * Defaults when nothing is stored: null strings, isFirstBootup true, an aspect ratio of 0:0,
     * and an expiration at the epoch, which is already past and so counts as expired in
     * Tapdaq.sendStats.
     */
    @Override
    public TapdaqProperties fetchProperties() {
        return new TapdaqProperties(
                sharedPreferences.getString("applicationId", null),
                sharedPreferences.getString("clientKey", null),
                sharedPreferences.getBoolean("isFirstBootup", true),
                sharedPreferences.getString("idfa", null),
                sharedPreferences.getString("resolution", null),
                sharedPreferences.getInt("aspectRatioWidth", 0),
                sharedPreferences.getInt("aspectRatioHeight", 0),
                new Date(sharedPreferences.getLong("frequencyCapExpiration", 0)));
    }

    /**
     * One editor for all entries; types absent from the map keep whatever id was stored for them
     * earlier.
     */
    @Override
    public void persistUpdatedAdSettings(AdSettings adSettings) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Map.Entry<CreativeType, String> queueId : adSettings.entrySet()) {
            // The key is the prefix plus the constant's name, e.g. queueId;INTERSTITIAL_PORTRAIT.
            editor.putString("queueId;" + queueId.getKey().name(), queueId.getValue());
        }

        editor.apply();
    }

    @Override
    public AdSettings fetchAdSettings() {
        AdSettings adSettings = new AdSettings();

        // Looks up every creative type and skips those with no stored id; with ids stored for
        // portrait and square, the result holds just those two entries.
        for (CreativeType creativeType : CreativeType.values()) {
            String queueId = sharedPreferences.getString("queueId;" + creativeType.name(), null);
            if (queueId != null) {
                adSettings.put(creativeType, queueId);
            }
        }

        return adSettings;
    }

    @Override
    public Map<CreativeType, AdQueue> fetchEmptyQueuesWithQueueIds() {
        // EnumMap keeps its entries in CreativeType declaration order.
        Map<CreativeType, AdQueue> queues = new EnumMap<>(CreativeType.class);

        for (Map.Entry<CreativeType, String> queueId : fetchAdSettings().entrySet()) {
            // Each queue starts empty; only its id comes from storage.
            queues.put(queueId.getKey(), new AdQueue(queueId.getValue()));
        }

        return queues;
    }

    /**
     * True once both the configuration and the properties are stored.
     */
    @Override
    public boolean hasInitializationDataBeenPersistedPreviously() {
        // applicationId is written by persistProperties and frequencyCapDurationInDays by
        // persistConfiguration.
        return sharedPreferences.contains("frequencyCapDurationInDays") && sharedPreferences.contains("applicationId");
    }
}
