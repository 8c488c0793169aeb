/*
 * Defines the error codes raised by the actions code, each mapping to its own name as the error
 * code and to a localization key built from that name. Because constants are shared, per-throw
 * details go on an Info wrapper created by setInfo, which delegates code and message to its
 * constant and keeps its own map.
 */
package com.me.apm.actions;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renaming a constant changes both the returned error code and the message key, so matching
 * localization entries must be renamed with it.
 */
public enum ActionsErrorCodesImpl implements IAPMErrorCode {
    DUPLICATE_ACTION_NAME,
    INVALID_ACTION_ID,
    INVALID_NOTIFICATION_ID,
    INVALID_BUSINESS_HOUR_ID,
    INVALID_OAUTH_PROVIDER_ID,

    INVALID_HOST_SELECTION,
    INVALID_HOST_ID,
    INVALID_MONITOR_GROUP_ID,

    NOT_AUTHORIZED,
    UNSUPPORTED_ACTION_TYPE,

    MAIL_SERVER_NOT_CONFIGURED,
    SMS_GATEWAY_NOT_CONFIGURED,
    SMS_MODEM_NOT_CONFIGURED,

    ACTION_PROFILE_INSERT_DB_ERROR,
    ACTION_PROFILE_UPDATE_DB_ERROR,
    ACTION_PROFILE_DELETE_DB_ERROR,
    ACTION_PROFILE_GET_DB_ERROR,
    ACTION_PROFILE_RETRIEVAL_DB_ERROR,

    SMS_GATEWAY_ACTION_INSERT_DB_ERROR,
    SMS_GATEWAY_ACTION_UPDATE_DB_ERROR,
    SMS_GATEWAY_ACTION_DELETE_DB_ERROR,
    SMS_GATEWAY_ACTION_RETRIEVAL_DB_ERROR,

    SMS_MODEM_ACTION_INSERT_DB_ERROR,
    SMS_MODEM_ACTION_UPDATE_DB_ERROR,
    SMS_MODEM_ACTION_DELETE_DB_ERROR,
    SMS_MODEM_ACTION_RETRIEVAL_DB_ERROR,

    SMS_EMAIL_MODE_ACTION_INSERT_DB_ERROR,
    SMS_EMAIL_MODE_ACTION_UPDATE_DB_ERROR,
    SMS_EMAIL_MODE_ACTION_DELETE_DB_ERROR,
    SMS_EMAIL_MODE_ACTION_RETRIEVAL_DB_ERROR,

    WEBHOOK_ACTION_INSERT_DB_ERROR,
    WEBHOOK_ACTION_UPDATE_DB_ERROR,
    WEBHOOK_HEADERS_PARSE_ERROR,
    WEBHOOK_PARAMS_PARSE_ERROR,

    PROGRAM_ACTION_INSERT_DB_ERROR,
    PROGRAM_ACTION_UPDATE_DB_ERROR,
    PROGRAM_ACTION_DELETE_DB_ERROR,
    PROGRAM_ACTION_RETRIEVAL_DB_ERROR,

    ACTIONS_BH_CONFIG_INSERT_DB_ERROR,
    ACTIONS_BH_CONFIG_UPDATE_DB_ERROR,
    ACTIONS_BH_CONFIG_DELETE_DB_ERROR,

    TRIGGERED_ACTION_GET_DB_ERROR,
    INVALID_COLUMN_NAME,
    ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR,
    INVALID_REQUEST_PARAMS,

    MISSING_TICKET_SUBJECT,
    MISSING_TICKET_MESSAGE,
    INVALID_JOB_ID,
    EXPORT_FILE_NOT_FOUND,
    EXPORT_STREAM_ERROR,
    EXPORT_RATE_LIMITED,
    EXPORT_QUEUE_FULL,
    ACTION_TYPES_RETRIEVAL_ERROR,
    ACTION_EXECUTE_FAILED,
    ACTION_EXECUTE_NO_ALERT_INFO,
    INVALID_ENTITY,
    USER_NOT_PERMITTED_TO_EXECUTE,
    TICKETING_NOT_CONFIGURED,
    TICKET_TEMPLATE_RETRIEVAL_ERROR,
    ;

    /**
     * Each enum constant is a single shared instance, shared by every thrower of the same code, so
     * setInfo never writes here and this map stays empty.
     */
    private final Map<String, Object> additionalInfo;

    ActionsErrorCodesImpl() {
        this.additionalInfo = new LinkedHashMap<>();
    }

    @Override
    public String getI18nErrorMessage() {
        // Builds the key from the constant name, for example INVALID_HOST_ID gives
        // am.webclient.api.actions.error.INVALID_HOST_ID, which logException resolves through
        // FormatUtil.
        return "am.webclient.api.actions.error." + this.name();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Returns the live map itself, so anything put into it would show up for every later use
        // of this constant.
        return additionalInfo;
    }

    /**
     * Returns one use of this code holding the entry, for chaining, so the details never stay on
     * the shared constant.
     */
    public Info setInfo(String key, Object data) {
        return new Info(this).setInfo(key, data);
    }

    /**
     * A single use of a code: it reports the same code and message key as its constant but owns a
     * separate insertion-ordered map, so two throws of the same code keep different details.
     */
    public static class Info implements IAPMErrorCode {
        private final ActionsErrorCodesImpl code;
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        /**
         * Private so that an Info is only obtained through the constant's setInfo.
         */
        private Info(ActionsErrorCodesImpl code) { this.code = code; }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public String getErrorCode() { return code.getErrorCode(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

        /** Adds or overwrites one entry and returns this use for chaining. */
        public Info setInfo(String key, Object data) {
            this.additionalInfo.put(key, data);
            return this;
        }
    }
}
