package com.adventnet.nms.tools.confchanges;

import java.io.File;

/**
 * Thrown when a configuration file cannot be upgraded. A file found missing is set with
 * setErrorFile before the exception is made without a message; the message then names it.
 */
public class ConfUpgradeException extends Exception
{
	/**
	 * Shared by every instance; read only when the no-message constructor runs.
	 */
	private static File errorFile = null;

	public ConfUpgradeException()
	{
		// With no file set, the message is null.
		super(errorFile != null ? "File not found : " + errorFile.getAbsolutePath() : null);
	}

	public ConfUpgradeException(String message)
	{
		super(message);
	}

	public static void setErrorFile(File file)
	{
		errorFile = file;
	}
}
