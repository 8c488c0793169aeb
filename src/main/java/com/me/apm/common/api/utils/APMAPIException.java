package com.me.apm.common.api.utils;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import javax.ws.rs.core.Response.Status;

/**
 * Exception carrying an HTTP status, an error code and a message for API responses.
 */
public class APMAPIException extends Exception{
	


	private static final long serialVersionUID = 1L;

	private Status httpStatus;
	private String errorCode;
	private String errorMsg;

	/**
	 * Copies status, code and message when the argument is itself an APMAPIException; any
	 * other throwable yields an internal server error carrying its message. The argument is kept as the cause.
	 */
	public APMAPIException(Throwable ex) {
		super(ex);

		if(ex instanceof APMAPIException ) {

			APMAPIException thrownException = (APMAPIException) ex;

			httpStatus = thrownException.httpStatus;
			errorCode = thrownException.errorCode;
			errorMsg = thrownException.errorMsg;
		} else {
			httpStatus = Status.INTERNAL_SERVER_ERROR;
			errorMsg = ex != null ? ex.getMessage() : null;
		}
	}
	
	/**
	 * The cause is not passed on, so getCause stays null.
	 */
	public APMAPIException (Throwable cause, String errorkey, String message, Object... arguments) {	
		this(errorkey, message, arguments);
	}

	public APMAPIException(String errorkey, String message, Object... arguments) {
		this(Status.INTERNAL_SERVER_ERROR, errorkey, message, arguments);
	}
	
	/**
	 * Message arguments are passed to the resource lookup only when the array is not null.
	 */
	public APMAPIException(Status status, String errorkey, String message, Object... arguments) {
		this.httpStatus = status;
		this.errorCode = errorkey;

		try {

			if(arguments == null) {
				this.errorMsg = FormatUtil.getString(message);

			} else {
				this.errorMsg = FormatUtil.getString(message, arguments);
			}
		} catch (Exception ex) {

			// Fall back to the raw message when the resource bundle lookup fails
			this.errorMsg = message;
		}
	}
	
	public APMAPIException(Status status, IAPMErrorCode errorCode) {
		this.httpStatus = status;
		this.errorCode = errorCode.getErrorCode();
		// Stores the i18n key itself, not the text it resolves to.
		this.errorMsg = errorCode.getI18nErrorMessage();
	}

	public Status getHttpStatus() {
		return httpStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	@Override
	public String toString() {
		// Appends the superclass string after the custom fields.
		return new StringBuilder("HTTP Status:").append(httpStatus).append(" Error Code:").append(errorCode).append(" Error Message:").append(errorMsg).append(super.toString()).toString();
	}
}
