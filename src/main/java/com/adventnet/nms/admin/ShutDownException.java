package com.adventnet.nms.admin;

/**
 * Thrown when a request to shut the server down is refused or fails; the error code tells why.
 */
public class ShutDownException extends Exception
{
	public static final int AUTHENTICATION_FAILURE = 1;
	public static final int AUTHORIZATION_FAILURE = 2;
	/** The shut down went on, but with a problem the user is warned of. */
	public static final int WARNING_MESSAGE = 3;

	private int errorCode;

	public ShutDownException(String message, Throwable cause, int errorCode)
	{
		super(message, cause);
		// The code is stored as given; callers pass one of the constants above.
		this.errorCode = errorCode;
	}

	/** One of the codes above, or -1 for any other failure. */
	public int getErrorCode()
	{
		return errorCode;
	}
}
