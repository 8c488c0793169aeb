package com.adventnet.nms.eventdb.tl1;

import com.adventnet.management.tl1.TL1Property;
import com.adventnet.tl1.message.TL1AutonomousMessage;

/**
 * A user's filter of TL1 autonomous messages, named in the TL1 notification filter file:
 * TL1EventProcess hands it each message of the output codes it is set for. It returns the message
 * (changed or not) for the next filter, an Event to end the chain with that event, or null to drop
 * the message.
 */
public interface TL1NotificationFilter
{
	/**
	 * Called only for the output codes this filter is set for. The returned object, not the
	 * argument, goes on to the next filter.
	 */
	public Object applyFilter(TL1Property property, TL1AutonomousMessage message);
}
