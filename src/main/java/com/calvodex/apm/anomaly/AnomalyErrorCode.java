/*
 * Lists the anomaly-detection error codes. Each constant reports its own name as the code, and
 * that name after a fixed prefix as the i18n key; for example, MODEL_ALREADY_EXISTS gives
 * am.webclient.threshold.anomaly.ml.MODEL_ALREADY_EXISTS. Details go into an Info that forwards
 * both values to its constant.
 */
package com.calvodex.apm.anomaly;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AnomalyErrorCode implements IErrorCode {
    MODEL_DOES_NOT_EXISTS,
    ANOMALY_NOT_CREATED,
    ANOMALY_NOT_DELETED,
    ANOMALY_DATA_INSUFFICIENT_TO_TRAINDATA,
    ANOMALY_INITIALIZATION_ERROR,
    ANOMALY_ERROR_IN_QUERYDATA,
    ANOMALY_ERROR_IN_TRAINDATA,
    ANOMALY_ERROR_IN_GETTING_ARCHIVEDDATA,
    ANOMALY_INVALID_THRESHOLD_PROFILE,
    ANOMALY_INVALID_ATTRIBUTE,
    ANOMALY_ARCHIVING_NOT_ENABLED,
    CONSECUTIVE_POLL_NOT_UPDATED,
    CONSECUTIVE_POLL_NOT_DELETED,
    CONSECUTIVE_POLL_NOT_EXISTS,
    CONSECUTIVE_POLL_NOT_CREATED,
    ANOMALY_ERROR_IN_EVENT_GENERATION,
    ANOMALY_ERROR_IN_GETTING_RAWDATA,
    PREDEFINED_ANOMALY_NOT_CREATED,
    PREDEFINED_ANOMALY_NOT_EXISTS,
    PREDEFINED_ANOMALY_NOT_DELETED,
    ANOMALY_ZIP_CREATION_ERROR,
    MODEL_ALREADY_EXISTS,
    MODEL_FILE_NOT_DELETED,
    ANOMALY_BULK_CACHE_POPULATION_FAILURE;

    /**
     * Enum constants are singletons, shared by every use of the code, so setInfo never writes here
     * and this map stays empty.
     */
    private Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public String getI18nErrorMessage() {
        return "am.webclient.threshold.anomaly.ml." + this.name().toString();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    /** Returns one use of this code holding the details, so they never stay on the shared constant. */
    public Info setInfo(String key, Object data) {
        // Each call makes a new Info, so further setInfo calls chained on the result add to that
        // one map, while calling setInfo on the constant again starts an empty one.
        return new Info(this).setInfo(key, data);
    }

    public static class Info implements IErrorCode {
        final AnomalyErrorCode code;
        /**
         * The LinkedHashMap keeps details in the order they were set; a repeated key replaces its
         * value but keeps its place.
         */
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        private Info(AnomalyErrorCode code) { this.code = code; }
        public String getErrorCode() { return code.getErrorCode(); }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

        public Info setInfo(String key, Object data) {
            additionalInfo.put(key, data);
            return this;
        }
    }
}
