package com.adventnet.nms.store;

import java.io.Serializable;

/**
 * The first and last time held in one state file of a SerializeSchedulerVector.
 */
public class TimePair implements Serializable
{
	/**
	 * Both fields form the serialized state; renaming or retyping them breaks saved files.
	 */
	public long startTime;
	public long endTime;
}
