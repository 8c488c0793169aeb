package com.calvodex.appmanager.oraclecloud.beans;

/**
 * A compute instance as the ListInstances / GetInstance APIs return it.
 */
public class Instance {

    private String id;
    private String displayName;
    private String compartmentId;
    private String availabilityDomain;
    private String faultDomain;
    private String imageId;
    private String launchMode;
    /**
     * Free text. No enum limits the states.
     */
    private String lifecycleState;
    /**
     * Set separately from availabilityDomain and faultDomain. Nothing here checks that they agree.
     */
    private String region;
    private String shape;
    /**
     * Times are kept as text, not parsed.
     */
    private String timeCreated;
    /**
     * Stays null unless set, so null means no value was given.
     */
    private String timeMaintenanceRebootDue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public String getAvailabilityDomain() {
        return availabilityDomain;
    }

    public void setAvailabilityDomain(String availabilityDomain) {
        this.availabilityDomain = availabilityDomain;
    }

    public String getFaultDomain() {
        return faultDomain;
    }

    public void setFaultDomain(String faultDomain) {
        this.faultDomain = faultDomain;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(String launchMode) {
        this.launchMode = launchMode;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    public void setLifecycleState(String lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getTimeMaintenanceRebootDue() {
        return timeMaintenanceRebootDue;
    }

    public void setTimeMaintenanceRebootDue(String timeMaintenanceRebootDue) {
        this.timeMaintenanceRebootDue = timeMaintenanceRebootDue;
    }
}
