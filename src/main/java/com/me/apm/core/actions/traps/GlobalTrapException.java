/*
 * Checked exception carrying a message and, optionally, the causing throwable.
 */
package com.me.apm.core.actions.traps;

public class GlobalTrapException extends Exception {

	public GlobalTrapException(String message) {
		super(message);
	}
	
	public GlobalTrapException(String message, Throwable ex) {
		super(message, ex);
	}
}
