/*
 * String and number constants for SAML: placeholder values, an entity name prefix, the login and
 * logout endpoint paths, IdP configuration types, service-provider certificate and metadata file
 * names, NameID formats and a certificate lifetime.
 */
package com.me.apm.usermanagement.util;

/**
 * System wide constants for SAML
 */
public class SAMLConstants {

    public static final String EMPTY_VALUE = "";

    public static final String DEFAULT_VALUE = "-";

    public static final String ENTITY_PREFIX = "APM_";

    public static final String ASSERTION_CONSUMER_URL = "/sso_login";

    public static final String SSO_LOGOUT_URL = "/sso_logout";

    public static final String IDP_CONFIG_TYPE_FILE = "metadata";

    public static final String IDP_CONFIG_TYPE_MANUAL = "manual";

    public static final String SP_CERTIFICATE_NAME = "apm-sp-cert.cer";

    public static final String SP_METADATA_FILE_NAME = "apm-sp-metadata.xml";

    public static final String NAMEID_TRANSIENT = "transient";

    public static final String NAMEID_PERSISTENT = "persistent";

    /**
     * Counted in months: 10 * 12 = 120 months.
     */
    public static final Integer CERTIFICATE_EXPIRY_MONTHS = 10 * 12;

}
