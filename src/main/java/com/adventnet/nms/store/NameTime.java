package com.adventnet.nms.store;

import java.io.Serializable;

/**
 * One entry of a SerializeSchedulerVector: a name and the time it is scheduled for.
 */
public class NameTime implements Serializable
{
	public String name;
	/**
	 * Both fields form the serialized state; renaming or retyping them breaks saved files.
	 */
	public long time;
}
