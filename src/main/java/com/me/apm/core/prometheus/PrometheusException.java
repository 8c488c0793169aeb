/*
 * Prometheus-specific application exception carrying an IAPMErrorCode, either a plain
 * PrometheusErrorCode or an Info holding details, which logException prints.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class PrometheusException extends APMApplicationException {

	private static final long serialVersionUID = 1L;

	public PrometheusException(IAPMErrorCode errorCode) {
		super(errorCode);
	}
	
	public PrometheusException(IAPMErrorCode errorCode, Throwable e) {
		super(errorCode, e);
	}

	/**
	 * Logs the code name, the additional info of this error and the message.
	 */
	public void logException() {
		// A plain constant logs an empty info map; details appear only when the code came from
		// setInfo.
		AMLog.debug("Prometheus exception occurred :: Error code : " + this.getErrorCode().getErrorCode() + " :: Additional info : "
				+ this.getErrorCode().getAdditionalInfo() + " :: Exception Message : " + this.getMessage());
	}
}
