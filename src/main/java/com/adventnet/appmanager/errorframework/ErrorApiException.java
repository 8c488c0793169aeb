package com.adventnet.appmanager.errorframework;

/**
 * A failure of the error message framework (the error groups of the monitors' attributes).
 */
public class ErrorApiException extends Exception {
	public ErrorApiException() {
	}

	public ErrorApiException(String message) {
		super(message);
	}

	/**
	 * Returns the same as getMessage, so it is null after the no-argument constructor.
	 */
	public String getErrorMessage() {
		return getMessage();
	}
}
