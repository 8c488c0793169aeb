package com.calvodex.appmanager.oraclecloud.beans;

/**
 * The connection strings of an Autonomous Database.
 */
public class ConnectionStrings {

    /**
     * The fixed fields and the map are set independently. Nothing here keeps the two in step or
     * fills one from the other.
     */
    private String high;
    private String medium;
    private String low;
    private String dedicated;
    /**
     * Stays null until set, so callers must check before reading from it.
     */
    private java.util.Map<String, String> allConnectionStrings;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getDedicated() {
        return dedicated;
    }

    public void setDedicated(String dedicated) {
        this.dedicated = dedicated;
    }

    public java.util.Map<String, String> getAllConnectionStrings() {
        return allConnectionStrings;
    }

    public void setAllConnectionStrings(java.util.Map<String, String> allConnectionStrings) {
        this.allConnectionStrings = allConnectionStrings;
    }
}
