package com.calvodex.appmanager.oraclecloud.beans;

/**
 * An Object Storage bucket as the GetBucket API returns it (with approximate count and size).
 */
public class Bucket {

    private String namespace;
    private String name;
    private String compartmentId;
    private String createdBy;
    /**
     * Kept as text. No parsing or time zone handling happens in this class.
     */
    private String timeCreated;
    /**
     * Kept as received and treated as an opaque string. Nothing here compares or parses it.
     */
    private String etag;
    /**
     * Free text. No enum limits the values of publicAccessType, storageTier or
     * objectLevelAuditMode.
     */
    private String publicAccessType;
    private String storageTier;
    private String objectLevelAuditMode;
    /**
     * Count and size are strings, not numbers. Callers must parse them before any arithmetic, and
     * they stay null unless set.
     */
    private String approximateCount;
    private String approximateSize;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getPublicAccessType() {
        return publicAccessType;
    }

    public void setPublicAccessType(String publicAccessType) {
        this.publicAccessType = publicAccessType;
    }

    public String getStorageTier() {
        return storageTier;
    }

    public void setStorageTier(String storageTier) {
        this.storageTier = storageTier;
    }

    public String getObjectLevelAuditMode() {
        return objectLevelAuditMode;
    }

    public void setObjectLevelAuditMode(String objectLevelAuditMode) {
        this.objectLevelAuditMode = objectLevelAuditMode;
    }

    public String getApproximateCount() {
        return approximateCount;
    }

    public void setApproximateCount(String approximateCount) {
        this.approximateCount = approximateCount;
    }

    public String getApproximateSize() {
        return approximateSize;
    }

    public void setApproximateSize(String approximateSize) {
        this.approximateSize = approximateSize;
    }
}
