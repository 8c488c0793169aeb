/*
 * Filter-specific application exception that carries an error code and, optionally, a cause.
 */
package com.me.apm.core.filters.common;

import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class FilterException extends APMApplicationException {

	public FilterException(IAPMErrorCode errorCode) {
		super(errorCode);
	}

	public FilterException(IAPMErrorCode errorCode, Throwable e) {
		super(errorCode, e);
	}

	/**
	 * Writes the error code, the localized message, the additional info and the exception message
	 * to the debug log as one line.
	 */
	public void logException() {
		com.adventnet.appmanager.logging.AMLog.debug("ActionException occurred :: Error code : "
				+ getErrorCode().getErrorCode() + " Error message "
				+ FormatUtil.getString(getErrorCode().getI18nErrorMessage()) + " Additional info : "
				+ getErrorCode().getAdditionalInfo() + " Exception Message : " + getMessage());
	}

}
