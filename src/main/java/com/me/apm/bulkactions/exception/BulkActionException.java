/*
 * Wraps a bulk-action error code, and optionally a cause, in an application exception. It can log
 * the code, its localized message, its additional info and the exception message.
 */
package com.me.apm.bulkactions.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class BulkActionException extends APMApplicationException {

    public BulkActionException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public BulkActionException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }

    /**
     * Prints the stack trace to standard error first, then writes one debug line that resolves the
     * i18n key through FormatUtil.
     */
    public void logException() {
        this.printStackTrace();
        AMLog.debug("BulkActionException occurred :: Error code : " + getErrorCode().getErrorCode()
                + " Error message " + FormatUtil.getString(this.getErrorCode().getI18nErrorMessage())
                + " Additional info : " + this.getErrorCode().getAdditionalInfo() + " Exception Message : "
                + this.getMessage());
    }
}
