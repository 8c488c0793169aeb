/*
 * Carries the result of a bulk import file upload back to the client: the file's id, name and
 * type, its header and preview data, the row count, the size limit and the validation outcome. It
 * is a plain bean whose fields are filled by setters after construction. The three-argument
 * constructor fixes the identity, time-stamps the upload and attaches an empty validation result
 * that allows a start.
 */
package com.me.apm.bulkimport.server.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Null fields are left out of the JSON, so any value never set does not appear in the response at
 * all rather than showing as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BulkImportUploadResponse {

    private String fileId;
    private String fileName;
    private String type;
    private Long uploadedAt;
    private List<String> headerColumns;
    private List<String> csvHeaderColumns;
    private List<Integer> passwordColumnIndexes;
    private List<List<String>> previewRows;
    private BulkImportValidationResult validation;
    private Long rowCount;
    private Boolean displayNameRegexApplied;
    private Long maxFileSizeBytes;

    /**
     * Leaves every field null, including uploadedAt and validation, unlike the three-argument
     * constructor.
     */
    public BulkImportUploadResponse() {

    }

    public BulkImportUploadResponse(final String fileId, final String fileName, final String type) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.type = type;
        // The upload time is the moment of construction, in epoch milliseconds.
        this.uploadedAt = System.currentTimeMillis();
        // A fresh validation result has canStart true and empty lists, so the response reads as
        // startable until errors are added to it.
        this.validation = new BulkImportValidationResult();
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(final String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Long getUploadedAt() {
        return uploadedAt;
    }

    public void setUploadedAt(final Long uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    public List<String> getHeaderColumns() {
        return headerColumns;
    }

    public void setHeaderColumns(final List<String> headerColumns) {
        this.headerColumns = headerColumns;
    }

    public List<String> getCsvHeaderColumns() {
        return csvHeaderColumns;
    }

    public void setCsvHeaderColumns(final List<String> csvHeaderColumns) {
        this.csvHeaderColumns = csvHeaderColumns;
    }

    public List<Integer> getPasswordColumnIndexes() {
        return passwordColumnIndexes;
    }

    public void setPasswordColumnIndexes(final List<Integer> passwordColumnIndexes) {
        this.passwordColumnIndexes = passwordColumnIndexes;
    }

    public List<List<String>> getPreviewRows() {
        return previewRows;
    }

    public void setPreviewRows(final List<List<String>> previewRows) {
        this.previewRows = previewRows;
    }

    public BulkImportValidationResult getValidation() {
        return validation;
    }

    public void setValidation(final BulkImportValidationResult validation) {
        this.validation = validation;
    }

    public Long getRowCount() {
        return rowCount;
    }

    /**
     * Takes a primitive long, so this setter can't clear the count. rowCount stays null, and is
     * omitted from JSON, only until this is first called.
     */
    public void setRowCount(final long rowCount) {
        this.rowCount = rowCount;
    }

    public Boolean getDisplayNameRegexApplied() {
        return displayNameRegexApplied;
    }

    public void setDisplayNameRegexApplied(final Boolean displayNameRegexApplied) {
        this.displayNameRegexApplied = displayNameRegexApplied;
    }

    public Long getMaxFileSizeBytes() {
        return maxFileSizeBytes;
    }

    public void setMaxFileSizeBytes(final Long maxFileSizeBytes) {
        this.maxFileSizeBytes = maxFileSizeBytes;
    }
}
