/*
 * Defines the bulk import error codes, each bound to a message key from which readable text is
 * resolved. Callers get three things: the constant name as the machine code, the localized text
 * from getI18nErrorMessage, and a per-constant map for extra details.
 */
package com.me.apm.bulkimport.server.error;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes for Bulk Import operations.
 */
public enum BulkImportErrorCode implements IAPMErrorCode {

    // Limit and file validation errors
    MONITOR_LIMIT_EXCEEDED("am.webclient.admin.bulkimport.monitor.limit.exceeded"),
    FILE_REQUIRED("am.webclient.admin.bulkimport.file.required"), FILE_TOO_LARGE("am.webclient.admin.bulkimport.file.too.large"),
    FILE_INVALID_FORMAT("am.webclient.admin.bulkimport.file.invalid.format"),
    FILE_INVALID_NAME("am.webclient.admin.bulkimport.file.invalid.name"),
    FILE_UPLOAD_FAILED("am.webclient.admin.bulkimport.file.upload.failed"),

    // Monitor type errors
    INVALID_MONITOR_TYPE("am.webclient.admin.bulkimport.invalid.monitor.type"),
    MONITOR_TYPE_REQUIRED("am.webclient.admin.bulkimport.monitor.type.required"),

    // Header validation errors
    HEADER_VALIDATION_FAILED("am.webclient.admin.bulkimport.header.validation.failed"),
    MISSING_REQUIRED_COLUMN("am.webclient.admin.bulkimport.missing.required.column"),
    INVALID_COLUMN_FORMAT("am.webclient.admin.bulkimport.invalid.column.format"),
    HEADER_MISSING("am.webclient.admin.bulkimport.header.missing.text"),

    // Permission and monitor group validation errors
    UNAUTHORIZED_CREDENTIALS("am.webclient.admin.bulkimport.credential.error"),
    UNAUTHORIZED_WEB_TOKENS("am.webclient.admin.bulkimport.webtokens.error"),
    UNAUTHORIZED_OAUTH("am.webclient.admin.bulkimport.oauth.error"),
    UNAUTHORIZED_SAML("am.webclient.admin.bulkimport.saml.error"),
    UNAUTHORIZED_MONITOR_GROUPS("am.webclient.admin.bulkimport.monitorgroup.error"),
    MISSING_MONITOR_GROUP_COLUMN("am.webclient.admin.bulkimport.monitorgroup.column.missing.error"),
    EMPTY_MONITOR_GROUP_ID("am.webclient.admin.bulkimport.monitorgroup.empty.error"),
    INVALID_MONITOR_GROUP_ID_FORMAT("am.webclient.admin.bulkimport.monitorgroup.invalidformat.error"),
    INVALID_MONITOR_GROUP_ID("am.webclient.admin.bulkimport.monitorgroup.notagroup.error"),

    // Display name validation errors
    DISPLAY_NAME_INVALID("am.webclient.admin.bulkimport.display.name.invalid"),
    DISPLAY_NAME_MISSING("am.webclient.admin.bulkimport.display.name.missing"),

    // Data validation errors
    MANDATORY_FIELD_MISSING("am.webclient.admin.bulkimport.mandatory.field.missing"),

    // Job errors
    FILE_NOT_FOUND("am.webclient.admin.bulkimport.file.not.found"),
    JOB_ALREADY_RUNNING("am.webclient.admin.bulkimport.job.already.running"),
    START_JOB_FAILED("am.webclient.admin.bulkimport.start.job.failed"),
    START_VALIDATION_FAILED("am.webclient.admin.bulkimport.start.validation.failed"),
    INTERNAL_ERROR("am.webclient.admin.bulkimport.internal.error");

    /**
     * Message key for this code. It is used both as the lookup key and as the fallback text when
     * no translation is found.
     */
    private final String i18nKey;
    /**
     * Enum constants are single instances, so each constant owns this one map for its whole
     * lifetime. Entries put here by one caller stay visible to every later user of the same
     * constant, and LinkedHashMap keeps them in insertion order.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    BulkImportErrorCode(final String i18nKey) {
        this.i18nKey = i18nKey;
    }

    @Override
    public String getErrorCode() {
        // The constant name is the code, so FILE_TOO_LARGE yields "FILE_TOO_LARGE". Renaming a
        // constant changes the code that clients see.
        return this.name();
    }

    @Override
    public String getI18nErrorMessage() {
        final String resolved = FormatUtil.getString(i18nKey);
        // A lookup that returns null, or returns the key unchanged, counts as unresolved; only a
        // string that differs from the key is used as the message.
        if (resolved != null && !resolved.equals(i18nKey)) {
            return resolved;
        }
        // Falls back to the raw key, e.g. "am.webclient.admin.bulkimport.internal.error" for
        // INTERNAL_ERROR when no text exists for it.
        return i18nKey;
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Returns the field itself, so changes made by the caller alter the shared per-constant
        // map.
        return additionalInfo;
    }
}
