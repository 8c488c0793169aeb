/*
 * Checked exception for CAM data collection errors, with optional message.
 */
package com.adventnet.appmanager.cam;

public class CAMDataCollectionException extends Exception
{
	public CAMDataCollectionException()
	{
		super();
	}

	public CAMDataCollectionException(String s)
	{
		super(s);
	}
}
