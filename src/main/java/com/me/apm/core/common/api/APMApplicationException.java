/*
 * Wraps an IAPMErrorCode in an unchecked exception and uses the code string as the message.
 * Subclasses pass the code through either constructor. printStackTrace writes the code and its
 * additional info before the usual trace, and toString reads the code back.
 */
package com.me.apm.core.common.api;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is the base class for the all APM application specific exceptions.
 *
 */
public class APMApplicationException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	private IAPMErrorCode errorCode;


	public APMApplicationException(IAPMErrorCode errorCode) {
		// errorCode is read before the field is set, so a null code throws a NullPointerException
		// here.
		super(errorCode.getErrorCode());
		this.errorCode = errorCode;
	}

	public APMApplicationException(IAPMErrorCode errorCode, Throwable e) {
		super(errorCode.getErrorCode(), e);
		this.errorCode = errorCode;
	}

	public IAPMErrorCode getErrorCode() {
		return errorCode;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		StringBuffer buff = new StringBuffer();
		// Holding the stream's lock keeps the header line and the stack trace together when other
		// threads print to the same stream.
		synchronized(s) {
			if(errorCode != null) {
				buff.append("Exception occurred with error code :"+errorCode.getErrorCode()+" with details :");
				Map<String, Object> additionalProperties = errorCode.getAdditionalInfo();
				// Each entry is appended as a tab, then key=value, all on one line. For example,
				// key "id" with value 5 gives "\tid=5". An empty map prints only the header.
				for (Map.Entry<String, Object> prop : additionalProperties.entrySet()) {
					String key = prop.getKey();
					Object value = prop.getValue();
					buff.append("\t" + key + "=" + getValueAsString(value));
				}
				s.println(buff.toString());
			}
			super.printStackTrace(s);
		}
	}
	
	private String getValueAsString(Object value) {
		// A null value comes back as null, and the concatenation above prints it as "null".
		if(value == null) {
			return null;
		}
		if(value instanceof String) {
			return ((String)value).toString();
		}
		if(value instanceof List) {
			return ((List<?>)value).toString();
		}
		if(value instanceof ArrayList) {
			return ((ArrayList<?>)value).toString();
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return new StringBuilder().append(" Error Code:").append(errorCode.getErrorCode())
				.append(" Error Message:").append(errorCode.getI18nErrorMessage()).append(super.toString()).toString();
	}
}
