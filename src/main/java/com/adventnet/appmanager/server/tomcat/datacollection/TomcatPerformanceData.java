package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * One sample of the request throughput of a Tomcat server: request rate, totals, response times and bytes.
 */
public class TomcatPerformanceData extends ApplnData {

    private int resourceID;
    private long requestPerSecond;
    private long totalRequests;
    private long totalResponseTime;
    private long avgResponseTime;
    private long totalBytes;
    private long avgBytesPerSecond;
    private long collectionTime;

    public void setresourceID(int id) {
        this.resourceID = id;
    }
    public int getresourceID() {
        return resourceID;
    }
    public void setRequestPerSecond(long value) {
        this.requestPerSecond = value;
    }
    public long getRequestPerSecond() {
        return requestPerSecond;
    }
    public void setTotalRequests(long value) {
        this.totalRequests = value;
    }
    public long getTotalRequests() {
        return totalRequests;
    }
    public void setTotalResponseTime(long value) {
        this.totalResponseTime = value;
    }
    public long getTotalResponseTime() {
        return totalResponseTime;
    }
    public void setAvgResponseTime(long value) {
        this.avgResponseTime = value;
    }
    public long getAvgResponseTime() {
        return avgResponseTime;
    }
    public void setTotalBytes(long value) {
        this.totalBytes = value;
    }
    public long getTotalBytes() {
        return totalBytes;
    }
    public void setAvgBytesPerSecond(long value) {
        this.avgBytesPerSecond = value;
    }
    public long getAvgBytesPerSecond() {
        return avgBytesPerSecond;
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
        // p must not be null. Key names are case-sensitive: "resourceID" and "collectionTime"
        // start lower case, the others upper case, as getProperties writes them. A malformed
        // number throws NumberFormatException, and the fields read before it keep their new
        // values.
        String s = null;
        if ((s = (String) p.remove("resourceID")) != null) {this.resourceID = Integer.parseInt(s);}
        if ((s = (String) p.remove("RequestPerSecond")) != null) {this.requestPerSecond = Long.parseLong(s);}
        if ((s = (String) p.remove("TotalRequests")) != null) {this.totalRequests = Long.parseLong(s);}
        if ((s = (String) p.remove("TotalResponseTime")) != null) {this.totalResponseTime = Long.parseLong(s);}
        if ((s = (String) p.remove("AvgResponseTime")) != null) {this.avgResponseTime = Long.parseLong(s);}
        if ((s = (String) p.remove("TotalBytes")) != null) {this.totalBytes = Long.parseLong(s);}
        if ((s = (String) p.remove("AvgBytesPerSecond")) != null) {this.avgBytesPerSecond = Long.parseLong(s);}
        if ((s = (String) p.remove("collectionTime")) != null) {this.collectionTime = Long.parseLong(s);}
    }

    public Properties getProperties() {
        // Every field is written, unset ones as "0", so setProperties on this output sets all
        // eight.
        Properties p = super.getProperties();
        p.setProperty("resourceID", String.valueOf(resourceID));
        p.setProperty("RequestPerSecond", String.valueOf(requestPerSecond));
        p.setProperty("TotalRequests", String.valueOf(totalRequests));
        p.setProperty("TotalResponseTime", String.valueOf(totalResponseTime));
        p.setProperty("AvgResponseTime", String.valueOf(avgResponseTime));
        p.setProperty("TotalBytes", String.valueOf(totalBytes));
        p.setProperty("AvgBytesPerSecond", String.valueOf(avgBytesPerSecond));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }
}
