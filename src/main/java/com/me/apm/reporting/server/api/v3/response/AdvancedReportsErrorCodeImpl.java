/*
 * Maps each advanced-report error to a message key; the constant's name serves as the error code
 * and a map on the constant carries extra details.
 */
package com.me.apm.reporting.server.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AdvancedReportsErrorCodeImpl implements IAPMErrorCode {

    REPORTS_INVALID_REPORTID("am.advancedreports.invalid.reportid.text"),
    REPORTS_DUPLICATE_NAME("am.advancedreports.duplicate.name.text"),
    JSON_PARSER_ERROR("am.advancedreports.json.error.text"),
    REPORT_GENERATION_FAILURE("am.advancedreports.report.generation.error.text");

    String i18nKey;

    AdvancedReportsErrorCodeImpl(String err_key) {
        this.i18nKey = err_key;
    }

    /**
     * Public and held by the single instance of each constant, so whatever any caller puts here
     * stays for every later use of that code.
     */
    public Map<String, Object> additionalInfo = new LinkedHashMap<>();


    @Override
    public String getI18nErrorMessage() {
        // Returns the key itself, not text looked up from it.
        return this.i18nKey;
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }


    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }
}
