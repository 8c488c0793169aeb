package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * One sample of the JVM memory of a Tomcat server (TomcatJVMStats): used, free and total memory.
 */
public class TomcatJVMData extends ApplnData {

    private int resourceID;
    private long memused;
    private long memfree;
    private long memtotal;
    private long collectionTime;

    public void setresourceID(int id) {
        this.resourceID = id;
    }
    public int getresourceID() {
        return resourceID;
    }
    public void setmemused(long value) {
        this.memused = value;
    }
    public long getmemused() {
        return memused;
    }
    public void setmemfree(long value) {
        this.memfree = value;
    }
    public long getmemfree() {
        return memfree;
    }
    public void setmemtotal(long value) {
        this.memtotal = value;
    }
    public long getmemtotal() {
        return memtotal;
    }
    public void setcollectionTime(long time) {
        this.collectionTime = time;
    }
    public long getcollectionTime() {
        return collectionTime;
    }

    public String getKeyName() {
        // For example, resource 101 sampled at 5000 gives "101\t5000". Two samples of one resource
        // in the same millisecond share a key.
        return resourceID + "\t" + collectionTime;
    }

    public String getKey() {
        return resourceID + "\t" + collectionTime;
    }

    /**
     * Keys are removed from p as they are read; missing keys keep the current values.
     */
    public void setProperties(Properties p) {
        // p must not be null. A malformed number throws NumberFormatException, and the fields read
        // before it keep their new values.
        String s = null;
        if ((s = (String) p.remove("resourceID")) != null) {this.resourceID = Integer.parseInt(s);}
        if ((s = (String) p.remove("memused")) != null) {this.memused = Long.parseLong(s);}
        if ((s = (String) p.remove("memfree")) != null) {this.memfree = Long.parseLong(s);}
        if ((s = (String) p.remove("memtotal")) != null) {this.memtotal = Long.parseLong(s);}
        if ((s = (String) p.remove("collectionTime")) != null) {this.collectionTime = Long.parseLong(s);}
    }

    public Properties getProperties() {
        // The key names must match those read in setProperties (case-sensitive), so that the
        // getProperties output read back by setProperties gives the same sample.
        Properties p = super.getProperties();
        p.setProperty("resourceID", String.valueOf(resourceID));
        p.setProperty("memused", String.valueOf(memused));
        p.setProperty("memfree", String.valueOf(memfree));
        p.setProperty("memtotal", String.valueOf(memtotal));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }
}
