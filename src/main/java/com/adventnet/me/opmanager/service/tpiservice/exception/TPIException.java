/*
 * Checked exception for integration failures that carries a numeric error code, a string
 * identifier and an optional audit map. The Integer constructor leaves the identifier empty, and
 * the String constructor uses the common error code instead.
 */
package com.adventnet.me.opmanager.service.tpiservice.exception;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import java.util.Map;

public class TPIException extends Exception {

    private final Integer errorCode;
    private final String errorIdentifier;

    /**
     * Null until setAuditContext runs; the map is stored and returned exactly as it was given.
     */
    private Map<String, Object> auditContext;
    public TPIException(String error, Integer errorCode) {

        super(error);
        this.errorCode = errorCode;
        this.errorIdentifier="";

    }
    
    public TPIException(String error, String errorIdentifier) {

        super(error);
        this.errorCode = TPIConstants.TPI_COMMON_ERROR_CODE;
        this.errorIdentifier=errorIdentifier;

    }

    public Integer getErrorCode() {
        return errorCode;
    }
    
    public String getErrorIdentifier() {
    	return this.errorIdentifier;
    }

    public Map<String, Object> getAuditContext() {
        return auditContext;
    }

    public void setAuditContext(Map<String, Object> auditContext) {
        this.auditContext = auditContext;
    }

}
