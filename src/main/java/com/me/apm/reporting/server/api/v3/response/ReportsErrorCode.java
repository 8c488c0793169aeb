package com.me.apm.reporting.server.api.v3.response;

import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes for the reports API; name() is the code and the key is resolved through FormatUtil.
 */
public enum ReportsErrorCode implements IAPMErrorCode {

    REPORTS_LIST_RETRIEVAL_ERROR("am.webclient.api.reports.error.code.reports_list_retrieval_error"),
    REPORTS_INVALID_CATEGORY("am.webclient.api.reports.error.code.reports_invalid_category"),
    REPORTS_USER_UPDATION_FAILED("am.webclient.api.reports.error.code.reports_user_updation_failed"),
    REPORTS_LIST_USER_MO_FILTER_ERROR("am.webclient.api.reports.error.code.reports_user_mo_filter_error"),
    REPORTS_INVALID_REPORTID_ERROR("am.webclient.api.reports.error.code.reports_invalid_reportid"),
    REPORTS_DUPLICATE_NAME_ERROR("am.webclient.api.reports.error.code.reports_duplicate_name"),
    REPORTS_XML_PARSING_ERROR("am.webclient.api.reports.error.code.reports_xml_parsing_error"),
    FILE_ACCESS_DENIED("am.webclient.api.reports.error.code.file_access_denied"),
    REPORTS_TAG_NAME_INVALID("am.webclient.api.reports.error.code.reports_tag_name_invalid"),
    REPORTS_TAG_DUPLICATE_NAME("am.webclient.api.reports.error.code.reports_tag_duplicate_name"),
    REPORTS_TAG_INSERT_DB_ERROR("am.webclient.api.reports.error.code.reports_tag_insert_db_error"),
    REPORTS_TAG_RETRIEVAL_DB_ERROR("am.webclient.api.reports.error.code.reports_tag_retrieval_db_error");

    private String i18nKey;

    /**
     * Enum constants are singletons, so this map lives for the whole process and is shared by all
     * callers; setInfo never writes here and it stays empty.
     */
    private Map<String, Object> additionalInfo = new LinkedHashMap<>();

    ReportsErrorCode(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * Returns one use of this code holding the details, so calls can be chained and the details
     * never stay on the shared constant.
     */
    public Info setInfo(String key, Object data) {
        return new Info(this).setInfo(key, data);
    }

    public static class Info implements IAPMErrorCode {
        private final ReportsErrorCode code;
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        private Info(ReportsErrorCode code) { this.code = code; }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public String getErrorCode() { return code.getErrorCode(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

        /** Insertion order is kept by LinkedHashMap. */
        public Info setInfo(String key, Object data) {
            additionalInfo.put(key, data);
            return this;
        }
    }

    @Override
    public String getI18nErrorMessage() {
        return FormatUtil.getString(i18nKey);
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
