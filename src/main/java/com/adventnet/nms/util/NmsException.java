package com.adventnet.nms.util;

/**
 * Thrown by listeners and handlers of the server. The action type tells the caller what to do:
 * 2 aborts the whole operation, any other value lets it go on.
 */
public class NmsException extends Exception
{
	/**
	 * Defaults to 1, so the one-argument constructor lets the operation go on.
	 */
	private int actionType = 1;

	public NmsException(String message)
	{
		super(message);
	}

	public NmsException(String message, int actionType)
	{
		super(message);
		this.actionType = actionType;
	}

	public int getActionType()
	{
		return actionType;
	}
}
