/*
 * Wraps an error code object, optionally with a cause. TrapHelper throws it without a throws
 * clause, so it is unchecked.
 */
package com.me.apm.core.actions.traps;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class TrapException extends APMApplicationException {
	
	public TrapException (IAPMErrorCode errorCode) {
		super (errorCode);
	}
	
	public TrapException (IAPMErrorCode errorCode, Throwable e) {
		super (errorCode, e);
	}
	
	public void logException () {

		// Logs at debug level the error code, its message key resolved through FormatUtil, the
		// additional info map and the exception message.
		AMLog.debug("GlobalTrapException occurred :: Error code : "+this.getErrorCode().getErrorCode()+" Error message "+FormatUtil.getString(this.getErrorCode().getI18nErrorMessage())+" Additional info : "+this.getErrorCode().getAdditionalInfo()+" Exception Message : "+this.getMessage());
	}

}
