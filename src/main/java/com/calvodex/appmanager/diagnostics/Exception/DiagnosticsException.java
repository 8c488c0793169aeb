/*
 * Checked exception built only with a message; thrown when a diagnostic cannot be scheduled.
 */
package com.calvodex.appmanager.diagnostics.Exception;

public class DiagnosticsException extends Exception{
	private static final long serialVersionUID = 143143L;
	private DiagnosticsException()
	{		
	}
	
	public DiagnosticsException(String message)
	{
		super(message);		
	}
}
