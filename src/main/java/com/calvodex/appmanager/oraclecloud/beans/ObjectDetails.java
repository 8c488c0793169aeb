package com.calvodex.appmanager.oraclecloud.beans;

/**
 * One object of a bucket (ListObjects with name, size and timeCreated fields).
 */
public class ObjectDetails {

    private String name;
    /**
     * A byte count held as a double, which is exact only up to 2^53 = 9007199254740992 bytes. It
     * reads 0.0 when never set.
     */
    private double size;
    /**
     * Stays null unless set.
     */
    private String md5;
    private String timeCreated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
