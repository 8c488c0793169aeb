/*
 * Wraps an actions error code, optionally with the throwable that caused it, so action code can
 * throw it and log it in one call.
 */
package com.me.apm.actions;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class ActionException extends APMApplicationException {

    public ActionException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public ActionException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }

    /**
     * Prints the stack trace, then writes one debug line joining the code, its localized message,
     * its additional info and the exception message.
     */
    public void logException() {
        printStackTrace();
        AMLog.debug(
                "ActionException occurred :: Error code : " + this.getErrorCode().getErrorCode() + " Error message : " + FormatUtil.getString(this.getErrorCode().getI18nErrorMessage()) + " Additional info : " + this.getErrorCode().getAdditionalInfo() + " Exception Message : " + this.getMessage());
    }

}
