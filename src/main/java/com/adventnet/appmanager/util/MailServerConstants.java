/*
 * Shared constants for mail-server settings: primary and secondary server ids, configuration keys,
 * REST endpoint paths, the JSON property names of an SMTP configuration, vendor and auth-type
 * enums, and the error codes raised for those properties. Most per-field error codes reuse the
 * matching JSON property name, so getErrorCodeByJSONProperty can map a failing field straight to
 * its error constant. That constant then exposes an i18n key and message through the error-code
 * interface. maskPassword renders a settings object for output with the password value hidden.
 */
package com.adventnet.appmanager.util;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class MailServerConstants {
    public static final Integer PRIMARY_MAIL_SERVER_ID = 1;
    public static final Integer SECONDARY_MAIL_SERVER_ID = 2;

    public static final String MAILSERVERCONFIGURED_CONFIGKEY = "mailserverconfigured";
    public static final String GLOBAL_CONFIG_PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION = "PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION";

    public static final String MAIL_SERVER_V3_API_ENDPOINT = "/api/v3/settings/mail-config/";
    /**
     * Resolves to "/api/v3/settings/mail-config/primary"; the secondary endpoint ends in
     * "secondary" instead.
     */
    public static final String MAIL_SERVER_V3_API_PRIMARY_ENDPOINT = MAIL_SERVER_V3_API_ENDPOINT + "primary";
    public static final String MAIL_SERVER_V3_API_SECONDARY_ENDPOINT = MAIL_SERVER_V3_API_ENDPOINT + "secondary";

    public static final String GLOBAL_CONFIG_SECONDARY_EMAILADDRESS_KEY = "SecGlobalEMailAddress";
    public static final String GLOBAL_CONFIG_PRIMARY_EMAILADDRESS_KEY = "GlobalEMailAddress";
    
    /**
     * Placeholder that maskPassword writes over the password value.
     */
    public static final String MASKED_PASSWORD = "****";

    public static final String SMTP = "SMTP";

    /**
     * Each constant carries a short vendor string separate from its name, e.g.
     * EXCHANGE_EWS.getVendor() returns "EWS".
     */
    public enum MailServerVendor {
        GENERIC_SMTP("SMTP"),
        EXCHANGE_EWS("EWS");

        
        private final String vendor;
        private MailServerVendor(String vendor) {
            this.vendor = vendor;    
        }
        
        public String getVendor() {
            return this.vendor;
        }
    }
    
    /**
     * As with the vendor enum, getAuthType returns the display string rather than the constant
     * name, e.g. "OAuth" for OAUTH.
     */
    public enum SMTPAuthType{
        BASIC("Basic"),
        OAUTH("OAuth");

        private final String authType;
        private SMTPAuthType(String authType) {
            this.authType = authType;
        }

        public String getAuthType() {
            return this.authType;
        }        
    }

    /**
     * Holds only compile-time String constants, so they are read as
     * MailServerConstants.JSONProperty.SMTP_PORT without creating an instance of this inner class.
     */
    public class JSONProperty {
        public static final String SMTP_EMAIL_ADDRESS = "smtp.email.address";
        public static final String SMTP_PORT = "smtp.port";
        public static final String SMTP_OAUTH_PROVIDER_ID = "smtp.oauth.provider";
        public static final String SMTP_URL = "smtp.url";
        public static final String SMTP_PROTOCOL = "smtp.protocol";
        public static final String SMTP_AUTH_TYPE = "smtp.auth.type";
        public static final String SMTP_USER = "smtp.userName";
        public static final String SMTP_PASSWORD = "smtp.password";
        public static final String SMTP_HOST = "smtp.host";
        public static final String SMTP_CONNECT_URL = "smtp.connect.url";
        public static final String SMTP_SSL_ENABLE = "smtp.ssl.enable";
        public static final String SMTP_STARTTLS_ENABLE = "smtp.starttls.enable";
        public static final String SMTP_SYNC_TO_PROBES = "smtp.sync.to.probes";

    }

    /**
     * Each constant pairs a lookup code with an English message; for per-field errors the code is
     * the JSON property key itself.
     */
    public enum MailServerErrorCode implements IAPMErrorCode {
        
        SMTP_EMAILADDRESS_ERROR(JSONProperty.SMTP_EMAIL_ADDRESS, "Invalid SMTP email address"),
        SMTP_PORT_ERROR(JSONProperty.SMTP_PORT, "SMTP Port must be between 1 and 65535"),
        SMTP_OAUTH_PROVIDER_ERROR(JSONProperty.SMTP_OAUTH_PROVIDER_ID, "Invalid OAuth Provider ID"),
        SMTP_URL_ERROR(JSONProperty.SMTP_URL, "Invalid SMTP URL"),
        SMTP_PROTOCOL_ERROR(JSONProperty.SMTP_PROTOCOL, "Unsupported SMTP Protocol"),
        SMTP_AUTH_TYPE_ERROR(JSONProperty.SMTP_AUTH_TYPE, "Invalid SMTP Auth Type"),
        SMTP_USER_ERROR(JSONProperty.SMTP_USER, "SMTP User cannot be null or empty"),
        SMTP_PASSWORD_ERROR(JSONProperty.SMTP_PASSWORD, "SMTP Password cannot be null or empty"),
        SMTP_HOST_ERROR(JSONProperty.SMTP_HOST, "SMTP Host cannot be null or empty"),
        SMTP_CONNECT_URL_ERROR(JSONProperty.SMTP_CONNECT_URL, "SMTP Connect URL cannot be null or empty"),
        SMTP_SSL_ENABLE_ERROR(JSONProperty.SMTP_SSL_ENABLE, "SMTP SSL Enable cannot be null or empty"),
        SMTP_STARTTLS_ENABLE_ERROR(JSONProperty.SMTP_STARTTLS_ENABLE, "SMTP StartTLS Enable cannot be null or empty"),
        /**
         * From here on the codes are their own dotted keys, not JSON property names, and they
         * describe checks that span several fields or the connection rather than one field.
         */
        SMTP_CONNECTION_WITH_SSL_ERROR("smtp.connection.with.ssl", "Error connecting to SMTP server with SSL"),
        SMTP_CONNECTION_WITHOUT_SSL_ERROR("smtp.connection.without.ssl", "Error connecting to SMTP server without SSL"),
        SMTP_STARTTLS_ENABLE_AND_SMTP_SSL_ENABLE_NOT_ALLOWED("smtp.starttls.enable.and.smtp.ssl.enable.invalid", "SMTP StartTLS Enable and SMTP SSL Enable cannot be true at the same time"),
        INVALID_SMTP_PORT_FORMAT("smtp.port.format.invalid", "Invalid SMTP Port format"),
        SMTP_CONNECT_URL_NOT_ALLOWED("smtp.connect.url.invalid", "For SMTP protocol, 'smtp.connect.url' must not be set or must be empty."),
        NULL_OR_EMPTY_FIELD("smtp.field.null.or.empty", "Field cannot be null or empty"),
        MAIL_SERVER_CONNECTION_TEST_FAILED("smtp.connection", "Error connecting to the SMTP server. Please check the configuration."),
        MAIL_SERVER_NOT_CONFIGURED("smtp.mail.server.not.configured", "Mail server is not configured"),
        SMTP_EWS_AUTH_TYPE_ERROR("smtp.ews.auth.type", "Invalid EWS Auth Type"),
        PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION_NOT_ALLOWED("smtp.plugin.mail.server.configuration.not.allowed", "Custom mail server configuration is not allowed for this plugin")
        ;
        

        private final String errorCode;
        private final String message;
        private MailServerErrorCode(String errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        public String getCode() {
            return this.errorCode;
        }

        public String getMessage() {
            return this.message;
        }

        @Override
        public String getI18nErrorMessage() {
            // Builds the resource-bundle key around the code, e.g. SMTP_PORT_ERROR gives
            // "am.mail.server.api.smtp.port.error".
            return "am.mail.server.api."+errorCode+".error";
        }

        @Override
        public String getErrorCode(){
            // Returns the constant name, such as "SMTP_PORT_ERROR", unlike getCode, which returns
            // "smtp.port".
            return name();
        }

        @Override
        public Map<String, Object> getAdditionalInfo() {
            return Collections.emptyMap();
        }

        /**
         * Linear scan comparing against getCode; returns null for a null or unknown key. Example:
         * "smtp.port" yields SMTP_PORT_ERROR and "smtp.connection" yields
         * MAIL_SERVER_CONNECTION_TEST_FAILED. All listed codes are distinct, so at most one
         * constant matches.
         */
        public static MailServerErrorCode getErrorCodeByJSONProperty(String jsonProperty) {
            if (jsonProperty == null) {
                return null;
            }
            for (MailServerErrorCode errorCode: MailServerErrorCode.values()) {
                if (jsonProperty.equals(errorCode.getCode())) {
                    return errorCode;
                }
            }
            return null;
        }
    }

    /**
     * Copies the entries into a fresh Properties, so the caller's object keeps its real password;
     * entries held only as defaults of props are not copied by putAll. The result is in
     * Hashtable.toString form, e.g. {smtp.host=mail, smtp.password=****}. Without the
     * smtp.password key the output simply lists the copied entries as they are.
     */
    public static String maskPassword(Properties props ){
        Properties maskedProps = new Properties();
        maskedProps.putAll(props);
        String pwdKey = JSONProperty.SMTP_PASSWORD;
        if(maskedProps.containsKey(pwdKey)){
            maskedProps.setProperty(pwdKey,MASKED_PASSWORD);
        }
        return maskedProps.toString();
    }


}
