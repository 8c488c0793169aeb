/*
 * Widget builder exception that logs itself on construction, so each throw site gets a printed
 * stack trace and a debug log line without extra calls.
 */
package com.me.apm.dashboard.server.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class WidgetBuilderException extends APMApplicationException {

    public WidgetBuilderException(IAPMErrorCode errorCode) {
        super(errorCode);
        logException();
    }

    public WidgetBuilderException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
        logException();
    }

    /**
     * Resolves the message key through FormatUtil.getString and includes the additional info map,
     * so details set on an error context show up in the log.
     */
    public void logException() {
        printStackTrace();
        AMLog.debug("WidgetBuilderException occurred :: Error code : " + getErrorCode().getErrorCode() +
                " Error message " + FormatUtil.getString(getErrorCode().getI18nErrorMessage()) +
                " Additional info : " + getErrorCode().getAdditionalInfo() +
                " Exception Message : " + getMessage());
    }

}
