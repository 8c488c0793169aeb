// Stand-in for the maker's SAML sign-in library (com.adventnet.authentication.saml): a failed SAML step, with its error code.
package com.adventnet.authentication.saml;

public class SamlException extends Exception {

    private final int errorCode;

    public SamlException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
