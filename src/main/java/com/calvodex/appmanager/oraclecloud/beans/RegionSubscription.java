package com.calvodex.appmanager.oraclecloud.beans;

/**
 * A region the tenancy is subscribed to.
 */
public class RegionSubscription {

    private String regionKey;
    private String regionName;
    /**
     * Free text, not checked against any list of states.
     */
    private String status;
    /**
     * Primitive, so it reads false when never set, the same as an explicit false.
     */
    private boolean isHomeRegion;

    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHomeRegion() {
        return isHomeRegion;
    }

    public void setIsHomeRegion(boolean isHomeRegion) {
        this.isHomeRegion = isHomeRegion;
    }
}
