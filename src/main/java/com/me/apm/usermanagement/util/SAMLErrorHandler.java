/*
 * Integer codes 0 to 8 for SAML outcomes, with getErrorMessage mapping each one to a message key
 * that the caller resolves to text. The success code maps to an "updated" key, so the same lookup
 * serves both success and error messages. Any code outside the defined set falls back to a generic
 * unknown-error key.
 */
package com.me.apm.usermanagement.util;

/**
 * Error codes used in SAML module for success and failure conditions.
 */
public class SAMLErrorHandler {

    public static final int SUCCESS = 0;
    public static final int INVALID_NAMEID = 1;
    public static final int IDP_NOT_CONFIGURED = 2;
    public static final int INVALID_METADATA = 3;
    public static final int METADATA_NOTAVAILABLE = 4;
    public static final int INVALID_CERTIFICATE = 5;
    public static final int CERTIFICATE_EXPIRED = 6;
    public static final int CERTIFICATE_NOTAVAILABLE = 7;
    public static final int PROCESSING_ERROR = 8;

    /**
     * Retrieves the matching error message for the given error code.
     *
     * @param errorCode the SAML error code
     * @return the message key associated with the error code
     */
    public static String getErrorMessage(Integer errorCode) {
        final String errorMessage;
        // The Integer is unboxed for the switch, so a null argument throws NullPointerException.
        switch (errorCode) {
            case SUCCESS:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.updated";
                break;
            case INVALID_NAMEID:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.error.nameid";
                break;
            case IDP_NOT_CONFIGURED:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.not.configured";
                break;
            case INVALID_METADATA:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.error.metadata";
                break;
            case METADATA_NOTAVAILABLE:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.metadata.notAvailable";
                break;
            case INVALID_CERTIFICATE:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.error.certificate";
                break;
            case CERTIFICATE_EXPIRED:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.error.certificateExpired";
                break;
            case CERTIFICATE_NOTAVAILABLE:
                errorMessage = "am.webclient.usermanagement.saml.idpdetails.cert.notAvailable";
                break;
            case PROCESSING_ERROR:
                errorMessage = "am.webclient.usermanagement.saml.unknown.error";
                break;
            // Any code outside 0 to 8, such as 42, returns this generic key instead of one from
            // the saml namespace.
            default:
                errorMessage = "am.webclient.discovery.filter.unknown.error";
                break;
        }
        return errorMessage;
    }

}
