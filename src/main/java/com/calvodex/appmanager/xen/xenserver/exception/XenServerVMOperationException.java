/*
 * Checked exception for failed Xen server VM operations, whose four constructors pass any message
 * and cause straight to Exception.
 */
package com.calvodex.appmanager.xen.xenserver.exception;

public class XenServerVMOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public XenServerVMOperationException() {
		
	}

	public XenServerVMOperationException(String message) {
		super(message);
	}

	public XenServerVMOperationException(Throwable cause) {
		super(cause);
	}

	public XenServerVMOperationException(String message, Throwable cause) {
		super(message, cause);
	}

}
