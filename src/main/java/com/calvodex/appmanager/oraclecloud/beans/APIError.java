package com.calvodex.appmanager.oraclecloud.beans;

/**
 * The error body of an OCI API call: {"code": ..., "message": ...}.
 */
public class APIError {

    /**
     * Both fields stay null until set and are kept as plain text, unchecked against any list of
     * codes.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
