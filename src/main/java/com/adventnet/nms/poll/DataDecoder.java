package com.adventnet.nms.poll;

/** A user class (DATA_DECODER of the interfaces list) that rewrites collected values before they are stored. */
public interface DataDecoder
{
	/**
	 * PollMgr loads this from the dataDecoder entry of the interfaces list. A class that cannot be
	 * loaded leaves no decoder.
	 */
	public CollectedInfo decode(CollectedInfo info);
}
