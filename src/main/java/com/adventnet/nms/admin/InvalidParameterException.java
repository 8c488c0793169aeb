package com.adventnet.nms.admin;

/**
 * Thrown when module parameters set through an API are not valid; the message names them.
 */
public class InvalidParameterException extends Exception
{
	private int errorCode;

	/**
	 * The code is only carried for the catcher; this class gives it no meaning.
	 */
	public InvalidParameterException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
