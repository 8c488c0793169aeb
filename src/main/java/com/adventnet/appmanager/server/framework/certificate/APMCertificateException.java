package com.adventnet.appmanager.server.framework.certificate;

/**
 * A certificate upload that cannot be used: the error code (800xx) and the message shown to the
 * user.
 */
public class APMCertificateException extends Exception {

	/**
	 * Kept apart from the message so callers can branch on the code, not on the text.
	 */
	private final int errorCode;

	public APMCertificateException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public APMCertificateException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
