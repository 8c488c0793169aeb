package com.adventnet.nms.authentication;

/**
 * Thrown when a user, group or their permissions cannot be configured.
 */
public class UserConfigException extends RuntimeException
{
	/**
	 * Unchecked, so callers need no catch even where methods declare it.
	 */
	public UserConfigException(String message)
	{
		super(message);
	}
}
