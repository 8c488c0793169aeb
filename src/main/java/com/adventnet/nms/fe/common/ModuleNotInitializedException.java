package com.adventnet.nms.fe.common;

/**
 * Thrown when a front-end module is used before it has been started.
 */
public class ModuleNotInitializedException extends Exception
{
	/**
	 * AlertSessionForwarder logs this message and returns no session.
	 */
	public ModuleNotInitializedException(String message)
	{
		super(message);
	}
}
