package com.adventnet.nms.poll;

/** A user check that can veto a data collection run for an agent (for example while it is unreachable). */
public interface CustomDataCollection
{
	/**
	 * False skips this run of data collection for the agent.
	 */
	public boolean canProceedDataCollection(String agent);
}
