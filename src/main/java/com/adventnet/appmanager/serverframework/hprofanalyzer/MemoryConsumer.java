/*
 * Holds one memory-consumer row: an object id, a class name, an object count, the retained heap in
 * bytes and the percentage that figure represents, all set once by the constructor and read
 * through getters.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

/**
 * Memory consumer entry.
 */
class MemoryConsumer {
    private long objectId;
    private String className;
    private long objectCount;
    private long retainedHeapBytes;
    private double percentage;

    /**
     * Values are stored as given: the percentage is not derived from retainedHeapBytes here, and
     * nothing is range-checked.
     */
    public MemoryConsumer(long objectId, String className, long objectCount, long retainedHeapBytes, double percentage) {
        this.objectId = objectId;
        this.className = className;
        this.objectCount = objectCount;
        this.retainedHeapBytes = retainedHeapBytes;
        this.percentage = percentage;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getClassName() {
        return className;
    }

    public long getObjectCount() {
        return objectCount;
    }

    public long getRetainedHeapBytes() {
        return retainedHeapBytes;
    }

    public double getPercentage() {
        return percentage;
    }
}
