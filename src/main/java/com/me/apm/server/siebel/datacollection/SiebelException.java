/*
 * Checked exception for invalid connection arguments and remote execution failures; callers copy
 * its message into their error output.
 */
package com.me.apm.server.siebel.datacollection;

public class SiebelException extends Exception {

	public SiebelException() {
	}

	public SiebelException(String message, Throwable cause) {
		super(message, cause);
	}

	public SiebelException(String message) {
		super(message);
	}

	public SiebelException(Throwable cause) {
		super(cause);
	}

}
