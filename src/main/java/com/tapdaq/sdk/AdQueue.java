/*
 * A thread-safe queue of ads that also carries the queue id it was built with.
 */
package com.tapdaq.sdk;

import java.util.concurrent.ConcurrentLinkedQueue;

class AdQueue extends ConcurrentLinkedQueue<Ad> {
    private final String queueId;

    AdQueue(String queueId) {
        this.queueId = queueId;
    }

    String getQueueId() {
        return queueId;
    }
}
