/*
 * Adds a debug log line to the base exception. The line gives the error code, the text
 * FormatUtil.getString returns for its message key, the additional info and the exception message.
 */
package com.me.apm.core.common.monitors;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * <code>MonitorException</code> extends APMApplicationException for monitor
 * module specific exceptions.
 *
 */
public class MonitorException extends APMApplicationException {

    public MonitorException(IAPMErrorCode errorCode) {
        super(errorCode);
    }

    public MonitorException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
    }

    public void logException() {
        // getMessage returns the code string given to the base constructor, so the code shows up
        // twice in this line.
        AMLog.debug("MonitorException occurred :: Error code : " + this.getErrorCode().getErrorCode() +
                " Error message " + FormatUtil.getString(this.getErrorCode().getI18nErrorMessage()) + " " + "Additional info : " + this.getErrorCode().getAdditionalInfo() + " Exception Message : " + this.getMessage());
    }
}
