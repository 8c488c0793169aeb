/*
 * Holds an immutable summary of one heap object: its id, its class name and its shallow size in
 * bytes.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

/**
 * Object instance summary.
 */
class ObjectInstanceInfo {
    private final long objectId;
    private final String className;
    private final long shallowHeapBytes;

    public ObjectInstanceInfo(long objectId, String className, long shallowHeapBytes) {
        this.objectId = objectId;
        this.className = className;
        this.shallowHeapBytes = shallowHeapBytes;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getClassName() {
        return className;
    }

    public long getShallowHeapBytes() {
        return shallowHeapBytes;
    }
}
