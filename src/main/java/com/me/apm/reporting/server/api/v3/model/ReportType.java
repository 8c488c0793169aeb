/*
 * Describes one kind of report: a display name and description, plus an optional action method,
 * attribute, untyped extra parameters and a flag marking it a default report. The four
 * constructors chain, each longer one calling a shorter one first and then setting its own extra
 * fields. Every field can also be read and changed later through its getter and setter.
 */
package com.me.apm.reporting.server.api.v3.model;

public class ReportType {
    private String displayName = null;
    private String description = null;
    private String actionMethod = null;
    private String attribute = null;
    private Object additionalParams = null;
    /**
     * Starts true, so a report counts as default unless a constructor taking the boolean, or
     * setDefaultReport, makes it false.
     */
    private boolean isDefaultReport = true;

    public ReportType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Runs the two-argument constructor first; isDefaultReport stays true and additionalParams
     * stays null.
     */
    public ReportType(final String displayName, final String description, final String actionMethod, final String attribute) {
        this(displayName, description);
        this.actionMethod = actionMethod;
        this.attribute = attribute;
    }

    public ReportType(final String displayName, final String description, final String actionMethod, final String attribute, final boolean isDefaultReport) {
        this(displayName, description, actionMethod, attribute);
        this.isDefaultReport = isDefaultReport;
    }

    /**
     * Goes through the four-argument constructor, which leaves isDefaultReport at true, then
     * overwrites it; for example, passing false here makes isDefaultReport() return false.
     */
    public ReportType(final String displayName, final String description, final String actionMethod, final String attribute, final Object additionalParams, final boolean isDefaultReport) {
        this(displayName, description, actionMethod, attribute);
        this.isDefaultReport = isDefaultReport;
        this.additionalParams = additionalParams;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionMethod() {
        return actionMethod;
    }

    public void setActionMethod(String actionMethod) {
        this.actionMethod = actionMethod;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public boolean isDefaultReport() {
        return isDefaultReport;
    }

    public void setDefaultReport(boolean isDefaultReport) {
        this.isDefaultReport = isDefaultReport;
    }

    /**
     * Returned exactly as it was given, with no check of its kind.
     */
    public Object getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(Object additionalParams) {
        this.additionalParams = additionalParams;
    }

}
