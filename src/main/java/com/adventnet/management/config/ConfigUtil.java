package com.adventnet.management.config;

import java.io.Closeable;

/**
 * Helpers of the configuration module.
 */
public class ConfigUtil
{
	/** Closes the stream, ignoring a null stream and any error in closing it. */
	public static void closeStream(Closeable stream)
	{
		if(stream == null)
			return;
		// Errors in closing are dropped, so this can be called from a finally block.
		try
		{
			stream.close();
		}
		catch(Exception e)
		{
		}
	}
}
