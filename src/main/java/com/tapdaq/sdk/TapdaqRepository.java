/*
 * Storage contract for the state initialize leaves behind: the configuration, the properties, and
 * the queue id of each creative type, from which empty queues can be rebuilt.
 */
package com.tapdaq.sdk;

import java.util.Map;

interface TapdaqRepository {
    void persistConfiguration(TapdaqConfig tapdaqConfig);

    TapdaqConfig fetchConfig();

    void persistProperties(TapdaqProperties tapdaqProperties);

    TapdaqProperties fetchProperties();

    void persistUpdatedAdSettings(AdSettings adSettings);

    AdSettings fetchAdSettings();

    Map<CreativeType, AdQueue> fetchEmptyQueuesWithQueueIds();

    boolean hasInitializationDataBeenPersistedPreviously();
}
