/*
 * Holds the inputs for one report book generation run: the config and template file contents as
 * byte arrays, request parameters, output path, report name, and scheduling and user details. Both
 * shorter constructors chain to the full constructor, so every instance goes through one
 * assignment path. Only userId and role can change after construction.
 */
package com.adventnet.appmanager.reportbook.invocation;

import java.util.Map;

/**
 * Report request data class holding the config and template files as byte arrays.
 */
public class ReportBookGenerationRequest {
    /**
     * The array is kept as passed and its getter returns that same reference, so later changes by
     * the caller show through here.
     */
    private final byte[] configFileData;
    private final Map<String, Object> requestParams;
    private final byte[] templateFileData;
    private final String outputPath;
    private final String reportName;

    // Scheduler-related fields
    private boolean isScheduledReport = false;
    /**
     * -1 means no user was given; both shorter constructors pass it.
     */
    private long userId = -1;
    private String role = null;

    public ReportBookGenerationRequest(String reportName, byte[] configFileData, Map<String, Object> requestParams,
                                       byte[] templateFileData, String outputPath) {
        // Defaults: not scheduled, userId -1, role null.
        this(reportName, configFileData, requestParams, templateFileData, outputPath, false, -1, null);
    }

    public ReportBookGenerationRequest(String reportName, byte[] configFileData, Map<String, Object> requestParams,
                                       byte[] templateFileData, String outputPath, boolean isScheduledReport) {
        this(reportName, configFileData, requestParams, templateFileData, outputPath, isScheduledReport, -1, null);
    }

    public ReportBookGenerationRequest(String reportName, byte[] configFileData, Map<String, Object> requestParams,
                                       byte[] templateFileData, String outputPath, boolean isScheduledReport, long userId, String role) {
        this.configFileData = configFileData;
        this.requestParams = requestParams;
        this.templateFileData = templateFileData;
        this.outputPath = outputPath;
        this.reportName = reportName;
        // Every constructor reaches this one, so these assignments always replace the field
        // initializers above.
        this.isScheduledReport = isScheduledReport;
        this.userId = userId;
        this.role = role;
    }

    // Getters
    public byte[] getConfigFileData() {
        return configFileData;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    public byte[] getTemplateFileData() {
        return templateFileData;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getReportName() {
        return reportName;
    }

    public boolean isScheduledReport() {
        return isScheduledReport;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // Only sizes are printed, with a null array or map counted as 0; for example, a 2048-byte
        // config and a null template print configBytes=2048, templateBytes=0. The report name,
        // scheduling flag, user and role are left out.
        return "ReportRequest{" +
                "configBytes=" + (configFileData != null ? configFileData.length : 0) +
                ", templateBytes=" + (templateFileData != null ? templateFileData.length : 0) +
                ", outputPath='" + outputPath + '\'' +
                ", paramCount=" + (requestParams != null ? requestParams.size() : 0) +
                '}';
    }
}
