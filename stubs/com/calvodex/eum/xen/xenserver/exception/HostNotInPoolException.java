// Stand-in for the maker's EUM library (com.calvodex.eum): raised when a XenServer host is not a member of the pool asked for.
package com.calvodex.eum.xen.xenserver.exception;

public class HostNotInPoolException extends Exception {
	public HostNotInPoolException(String message) {
		super(message);
	}
}
