package com.calvodex.apm.anomaly;

import java.util.Map;

/**
 * Error code with its message and additional details
 */
public interface IErrorCode {
	public String getI18nErrorMessage();

	/**
	 * Also used as the exception message by AnomalyRuntimeException.
	 */
	public String getErrorCode();

	/**
	 * Iterated when printing the stack trace, so it must not return null.
	 */
	public Map<String, Object> getAdditionalInfo();

}
