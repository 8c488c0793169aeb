package com.calvodex.it360.sp.customermanagement;

/**
 * A refused customer/site management request; the code tells which check failed (10001: no
 * customer name, 10007: no site name, 10009: no resource id, 10010: no such resource, 10011: a
 * resource id that is not a number, ...).
 */
public class CustomerMgmtException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * The message carries only the code, so callers branch on getErrorCode and not on the text.
	 */
	public CustomerMgmtException(int errorCode) {
		super("Customer management request refused, error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
