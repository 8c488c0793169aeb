package com.calvodex.appmanager.oraclecloud.beans;

/**
 * Plain holder for one bucket record; all fields stay null until set.
 */
public class BucketSummary {

    private String namespace;
    private String name;
    private String compartmentId;
    private String createdBy;
    /**
     * Creation time is kept as an unparsed string.
     */
    private String timeCreated;
    /**
     * The etag is stored as given and never checked or compared in this class.
     */
    private String etag;
    /**
     * Tags are typed as Object because their shape is not fixed here, so callers must check the
     * runtime type before use.
     */
    private Object freeformTags;
    private Object definedTags;    
    /**
     * @return the namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the compartmentId
     */
    public String getCompartmentId() {
        return compartmentId;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @return the timeCreated
     */
    public String getTimeCreated() {
        return timeCreated;
    }

    /**
     * @return the etag
     */
    public String getEtag() {
        return etag;
    }

    /**
     * @return the freeformTags
     */
    public Object getFreeformTags() {
        return freeformTags;
    }

    /**
     * @return the definedTags
     */
    public Object getDefinedTags() {
        return definedTags;
    }

    /**
     * @param freeformTags the freeformTags to set
     */
    public void setFreeformTags(Object freeformTags) {
        this.freeformTags = freeformTags;
    }

    /**
     * @param definedTags the definedTags to set
     */
    public void setDefinedTags(Object definedTags) {
        this.definedTags = definedTags;
    }

    /**
     * @param namespace the namespace to set
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param compartmentId the compartmentId to set
     */
    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @param etag the etag to set
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * @param timeCreated the timeCreated to set
     */
    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
    
}
