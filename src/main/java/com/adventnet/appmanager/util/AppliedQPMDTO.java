/*
 * Mutable holder for one applied QPM record. It keeps the build number, name, modified files, bug
 * id, description, a compromised flag, the modified time and the size, each with a getter and a
 * setter.
 */
package com.adventnet.appmanager.util;

/**
 * The class is package-private, so only classes in com.adventnet.appmanager.util can create or
 * read these records.
 */
class AppliedQPMDTO {
    private String buildNumber;
    private String qpmName;
    private String modifiedFiles;
    private boolean isCompromised;
    private String bugId;
    private String description;
    private long modifiedTime;
    private float qpmSize;

    public float getQpmSize() {
        return qpmSize;
    }

    public void setQpmSize(float qpmSize) {
        this.qpmSize = qpmSize;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getQpmName() {
        return qpmName;
    }

    public void setQpmName(String qpmName) {
        this.qpmName = qpmName;
    }

    public String getModifiedFiles() {
        return modifiedFiles;
    }

    public void setModifiedFiles(String modifiedFiles) {
        this.modifiedFiles = modifiedFiles;
    }

    public boolean isCompromised() {
        return isCompromised;
    }

    /**
     * The field and the getter both use the name isCompromised, while the setter drops the prefix.
     * Under the JavaBeans naming rules, tools therefore see a boolean property named compromised.
     */
    public void setCompromised(boolean compromised) {
        isCompromised = compromised;
    }

    public String getBugId() {
        return bugId;
    }

    public void setBugId(String bugId) {
        this.bugId = bugId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
