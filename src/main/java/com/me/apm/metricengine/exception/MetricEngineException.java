/*
 * Exception used across the metric engine that logs itself when built: each constructor hands the
 * code to the parent and then calls logException.
 */
package com.me.apm.metricengine.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class MetricEngineException extends APMApplicationException
{

	public MetricEngineException(IAPMErrorCode errorCode)
	{
		super(errorCode);
		logException();
	}

	public MetricEngineException(IAPMErrorCode errorCode, Throwable e)
	{
		super(errorCode, e);
		logException();
	}

	public void logException()
	{
		printStackTrace();
		// Logs the additional info as it stands at construction, so details added to the context
		// afterwards do not appear.
		AMLog.debug("MetricEngineException occurred :: Error code : " + this.getErrorCode().getErrorCode() +
				" Error message " + FormatUtil.getString(this.getErrorCode().getI18nErrorMessage()) +
				" Additional info : " + this.getErrorCode().getAdditionalInfo() +
				" Exception Message : " + this.getMessage()
		);
	}
}
