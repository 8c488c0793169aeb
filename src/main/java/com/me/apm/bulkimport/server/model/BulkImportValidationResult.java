/*
 * Collects the outcome of checking a bulk import's headers and data: error and warning messages,
 * lists of numeric IDs kept per category (credentials, web tokens, OAuth, SAML, monitor groups,
 * invalid monitor group IDs), and flags for monitor group column problems. canStart is the gate
 * for starting the import. addError clears it, while addWarning never changes it.
 */
package com.me.apm.bulkimport.server.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation result for bulk import headers and data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BulkImportValidationResult {

    /**
     * Stays true until addError or setCanStart changes it. Only setCanStart can turn it back to
     * true.
     */
    private Boolean canStart;
    /**
     * Messages are kept in the order added. The add methods append to whichever list is currently
     * held, so they need it to be non-null.
     */
    private List<String> errors;
    private List<String> warnings;
    private List<Long> unauthorizedCredentials;
    private List<Long> unauthorizedWebTokens;
    private List<Long> unauthorizedOAuth;
    private List<Long> unauthorizedSamlConfig;
    private List<Long> unauthorizedMonitorGroups;
    private List<Long> invalidMonitorGroupIds;
    private Boolean missingMonitorGroupColumn;
    private Boolean hasEmptyMonitorGroupId;
    private Boolean hasInvalidMonitorGroupIdFormat;
    private Boolean privilegedMonitorGroupBlocked;

    /**
     * Every field starts non-null: canStart true, all lists empty and all flags false. Under
     * NON_NULL inclusion, empty lists and false flags are therefore still written to JSON; only a
     * value later set to null is omitted.
     */
    public BulkImportValidationResult() {
        this.canStart = true;
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();
        this.unauthorizedCredentials = new ArrayList<>();
        this.unauthorizedWebTokens = new ArrayList<>();
        this.unauthorizedOAuth = new ArrayList<>();
        this.unauthorizedSamlConfig = new ArrayList<>();
        this.unauthorizedMonitorGroups = new ArrayList<>();
        this.invalidMonitorGroupIds = new ArrayList<>();
        this.missingMonitorGroupColumn = false;
        this.hasEmptyMonitorGroupId = false;
        this.hasInvalidMonitorGroupIdFormat = false;
        this.privilegedMonitorGroupBlocked = false;
    }

    public Boolean getCanStart() {
        return canStart;
    }

    public void setCanStart(final Boolean canStart) {
        this.canStart = canStart;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Replaces the list without touching canStart, so a non-empty list set here leaves canStart
     * true unless it is cleared separately.
     */
    public void setErrors(final List<String> errors) {
        this.errors = errors;
    }

    public void addError(final String error) {
        this.errors.add(error);
        // Any single error makes the result non-startable. For example, a new result given
        // addError("x") reports canStart false with errors ["x"], and a later addWarning keeps it
        // false.
        this.canStart = false;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(final List<String> warnings) {
        this.warnings = warnings;
    }

    public void addWarning(final String warning) {
        // Warnings are only recorded, so a result with warnings but no errors still reports
        // canStart true.
        this.warnings.add(warning);
    }

    public List<Long> getUnauthorizedCredentials() {
        return unauthorizedCredentials;
    }

    /**
     * Each ID-list setter keeps the given list itself, so changes the caller makes to that list
     * later show up here.
     */
    public void setUnauthorizedCredentials(final List<Long> unauthorizedCredentials) {
        this.unauthorizedCredentials = unauthorizedCredentials;
    }

    public List<Long> getUnauthorizedWebTokens() {
        return unauthorizedWebTokens;
    }

    public void setUnauthorizedWebTokens(final List<Long> unauthorizedWebTokens) {
        this.unauthorizedWebTokens = unauthorizedWebTokens;
    }

    public List<Long> getUnauthorizedOAuth() {
        return unauthorizedOAuth;
    }

    public void setUnauthorizedOAuth(final List<Long> unauthorizedOAuth) {
        this.unauthorizedOAuth = unauthorizedOAuth;
    }

    public List<Long> getUnauthorizedSamlConfig() {
        return unauthorizedSamlConfig;
    }

    public void setUnauthorizedSamlConfig(final List<Long> unauthorizedSamlConfig) {
        this.unauthorizedSamlConfig = unauthorizedSamlConfig;
    }

    public List<Long> getUnauthorizedMonitorGroups() {
        return unauthorizedMonitorGroups;
    }

    public void setUnauthorizedMonitorGroups(final List<Long> unauthorizedMonitorGroups) {
        this.unauthorizedMonitorGroups = unauthorizedMonitorGroups;
    }

    public List<Long> getInvalidMonitorGroupIds() {
        return invalidMonitorGroupIds;
    }

    public void setInvalidMonitorGroupIds(final List<Long> invalidMonitorGroupIds) {
        this.invalidMonitorGroupIds = invalidMonitorGroupIds;
    }

    public Boolean getMissingMonitorGroupColumn() {
        return missingMonitorGroupColumn;
    }

    public void setMissingMonitorGroupColumn(final Boolean missingMonitorGroupColumn) {
        this.missingMonitorGroupColumn = missingMonitorGroupColumn;
    }

    public Boolean getHasEmptyMonitorGroupId() {
        return hasEmptyMonitorGroupId;
    }

    public void setHasEmptyMonitorGroupId(final Boolean hasEmptyMonitorGroupId) {
        this.hasEmptyMonitorGroupId = hasEmptyMonitorGroupId;
    }

    public Boolean getHasInvalidMonitorGroupIdFormat() {
        return hasInvalidMonitorGroupIdFormat;
    }

    public void setHasInvalidMonitorGroupIdFormat(final Boolean hasInvalidMonitorGroupIdFormat) {
        this.hasInvalidMonitorGroupIdFormat = hasInvalidMonitorGroupIdFormat;
    }

    public Boolean getPrivilegedMonitorGroupBlocked() {
        return privilegedMonitorGroupBlocked;
    }

    public void setPrivilegedMonitorGroupBlocked(final Boolean privilegedMonitorGroupBlocked) {
        this.privilegedMonitorGroupBlocked = privilegedMonitorGroupBlocked;
    }
}
