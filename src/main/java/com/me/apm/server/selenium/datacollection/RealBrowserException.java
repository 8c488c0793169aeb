package com.me.apm.server.selenium.datacollection;

/**
 * <code>RealBrowserException.java</code>
 * Indicates various error occurrence when doing test playback 
 * in the EUMAgent and creation of Selenium Monitor.
 *
 */
public class RealBrowserException extends Exception {

	/**
	 * Constructor for RealBrowserException.
	 * @param message - Detailed message regarding the failure
	 * @param cause - Cause of the failure
	 */
	public RealBrowserException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates an exception with no message and no cause, so getMessage returns null.
	 */
	public RealBrowserException() {
	}

	/**
	 * Constructor for RealBrowserException.
	 * @param message - Detailed message regarding the failure
	 */
	public RealBrowserException(String message) {
		super(message);
	}

	/**
	 * Constructor for RealBrowserException.
	 * @param cause - Cause of the failure
	 */
	public RealBrowserException(Throwable cause) {
		super(cause);
	}
}
