/*
 * Immutable record of one GC root: the object id it refers to, a root type label and a thread
 * serial number, all fixed at construction without validation.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

class GcRootInfo {

    private final long objectId;
    private final String rootType;
    private final int threadSerial;

    public GcRootInfo(long objectId, String rootType, int threadSerial) {
        this.objectId = objectId;
        this.rootType = rootType;
        this.threadSerial = threadSerial;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getRootType() {
        return rootType;
    }

    public int getThreadSerial() {
        return threadSerial;
    }
}
