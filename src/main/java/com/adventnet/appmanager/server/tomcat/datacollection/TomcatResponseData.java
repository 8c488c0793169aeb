package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * One sample of the responses of a Tomcat server by HTTP status class (1xx to 5xx).
 */
public class TomcatResponseData extends ApplnData {

    private int resourceID;
    private long xx1;
    private long xx2;
    private long xx3;
    private long xx4;
    private long xx5;
    private long collectionTime;

    public void setresourceID(int id) {
        this.resourceID = id;
    }
    public int getresourceID() {
        return resourceID;
    }
    public void setXX1(long value) {
        this.xx1 = value;
    }
    public long getXX1() {
        return xx1;
    }
    public void setXX2(long value) {
        this.xx2 = value;
    }
    public long getXX2() {
        return xx2;
    }
    public void setXX3(long value) {
        this.xx3 = value;
    }
    public long getXX3() {
        return xx3;
    }
    public void setXX4(long value) {
        this.xx4 = value;
    }
    public long getXX4() {
        return xx4;
    }
    public void setXX5(long value) {
        this.xx5 = value;
    }
    public long getXX5() {
        return xx5;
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
        if ((s = (String) p.remove("XX1")) != null) {this.xx1 = Long.parseLong(s);}
        if ((s = (String) p.remove("XX2")) != null) {this.xx2 = Long.parseLong(s);}
        if ((s = (String) p.remove("XX3")) != null) {this.xx3 = Long.parseLong(s);}
        if ((s = (String) p.remove("XX4")) != null) {this.xx4 = Long.parseLong(s);}
        if ((s = (String) p.remove("XX5")) != null) {this.xx5 = Long.parseLong(s);}
        if ((s = (String) p.remove("collectionTime")) != null) {this.collectionTime = Long.parseLong(s);}
    }

    public Properties getProperties() {
        // These keys must match those read in setProperties exactly (case-sensitive) for a sample
        // to round-trip.
        Properties p = super.getProperties();
        p.setProperty("resourceID", String.valueOf(resourceID));
        p.setProperty("XX1", String.valueOf(xx1));
        p.setProperty("XX2", String.valueOf(xx2));
        p.setProperty("XX3", String.valueOf(xx3));
        p.setProperty("XX4", String.valueOf(xx4));
        p.setProperty("XX5", String.valueOf(xx5));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }
}
