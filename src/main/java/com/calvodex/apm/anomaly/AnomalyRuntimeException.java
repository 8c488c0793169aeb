/*
 * Unchecked exception that carries an error code and a map of named details, and prints both ahead
 * of the usual stack trace.
 */
package com.calvodex.apm.anomaly;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnomalyRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private IErrorCode errorCode;
	/** This error's own details from setInfo; a code thrown without them has none. */
	private Map<String, Object> additionalInfo;

	/**
	 * The message is the code string, and the details come from the code object.
	 */
	public AnomalyRuntimeException(AnomalyErrorCode errorCode) {
		super(errorCode.getErrorCode());
		this.errorCode = errorCode;
		this.additionalInfo = errorCode.getAdditionalInfo();
	}

	public AnomalyRuntimeException(AnomalyErrorCode errorCode, Throwable e) {
		super(errorCode.getErrorCode(), e);
		this.errorCode = errorCode;
		this.additionalInfo = errorCode.getAdditionalInfo();
	}

	/** Keeps the code itself, which callers compare, and the details of this one use. */
	public AnomalyRuntimeException(AnomalyErrorCode.Info info) {
		this(info.code);
		this.additionalInfo = info.getAdditionalInfo();
	}

	public AnomalyRuntimeException(AnomalyErrorCode.Info info, Throwable e) {
		this(info.code, e);
		this.additionalInfo = info.getAdditionalInfo();
	}

	public IErrorCode getErrorCode() {
		return errorCode;
	}

	@Override public void printStackTrace(PrintStream s) {
		StringBuffer buff = new StringBuffer();
		// Locking the stream keeps the header and the trace together when other threads print to
		// the same stream.
		synchronized (s) {
			if (errorCode != null) {
				// For a detail RESOURCEID of 42, the header line ends with a tab followed by
				// RESOURCEID=42, with one such pair per entry.
				buff.append("Exception occurred with error code :" + errorCode.getErrorCode() + " with details :");
				Map<String, Object> additionalProperties = additionalInfo;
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

	/**
	 * Every branch ends in toString, and a null value is appended as the text null.
	 */
	private String getValueAsString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return ((String) value).toString();
		} else if (value instanceof List) {
			return ((List) value).toString();
		} else if (value instanceof ArrayList) {
			return ((ArrayList) value).toString();
		} else {
			return value.toString();
		}
	}
}
