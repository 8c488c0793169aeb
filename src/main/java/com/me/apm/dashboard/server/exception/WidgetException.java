package com.me.apm.dashboard.server.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Exception of the widget subsystem, carrying an {@link IAPMErrorCode}.
 *
 * On creation it prints its stack trace and logs the error code, the i18n message,
 * the additional info and the exception message.
 */
public class WidgetException extends APMApplicationException {

    public WidgetException(IAPMErrorCode errorCode) {
        super(errorCode);
        logException();
    }

    public WidgetException(IAPMErrorCode errorCode, Throwable e) {
        super(errorCode, e);
        logException();
    }

    /**
     * Runs from the constructors, so each instance logs once at creation, including ones later
     * caught and dropped.
     */
    public void logException() {
        printStackTrace();
        AMLog.debug("WidgetException occurred :: Error code : " + getErrorCode().getErrorCode() +
                " Error message " + FormatUtil.getString(getErrorCode().getI18nErrorMessage()) +
                " Additional info : " + getErrorCode().getAdditionalInfo() +
                " Exception Message : " + getMessage());
    }

}
