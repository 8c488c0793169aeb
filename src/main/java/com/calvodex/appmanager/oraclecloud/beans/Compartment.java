package com.calvodex.appmanager.oraclecloud.beans;

/**
 * An identity compartment of the tenancy.
 */
public class Compartment {

    private String id;
    private String name;
    /**
     * Names the compartment that contains this one, so it differs from id, which is this
     * compartment's own identifier.
     */
    private String compartmentId;
    private String description;
    /**
     * Free text. No enum limits the states.
     */
    private String lifecycleState;
    /**
     * Kept as text, not parsed.
     */
    private String timeCreated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    public void setLifecycleState(String lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
