/*
 * Turns poller threshold results into fault events sent to the event API, found over RMI under the
 * server name from Poller. The handle is shared static state, looked up the first time an event is
 * raised, and each later event reuses it. Only event types known to SeverityInfo are sent.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.Naming;

/**
 * This class implements the PollToFaultIfc for throwing the events.
 */
public class PollerToFaultImpl implements PollToFaultIfc{

	/**
	 * Shared by every instance; stays null if the lookup throws.
	 */
	static EventAPI eventapi = null;

	/**
	 * This will establish a connection with the EventAPI .
	 */
	private void  getHandle(){
		String server = Poller.getServerName();
		try{
			// Retries once a second while the lookup returns null; any exception ends the attempt
			// silently.
			eventapi = (EventAPI)Naming.lookup("//"+server+"/EventAPI");
			int count = 0;
			while(eventapi == null){
				Thread.currentThread().sleep(1000);
				eventapi = (EventAPI)Naming.lookup("//"+server+"/EventAPI");
				count = printTheMessage(count,"Problem in getting the handle of eventapi");
			}
		}catch(Exception e){
		}
	}

	/**
	 * This will add a new event in the given category
	 */
	public void genInputEvent(int eventType,String source,String polledObjectname, String origin,String category,String oid){
		if(eventapi == null){
			getHandle();
		}
		if(SeverityInfo.getInstance().contains(eventType)){
			String sevStr = SeverityInfo.getInstance().getName(eventType);
			if(sevStr == null){
				sevStr = "All";
			}
			// The event's entity is the polled object name, a colon, then origin and oid joined
			// directly.
			InputEvent inputEvent = new InputEvent(category,source,sevStr,polledObjectname+":"+origin+oid,polledObjectname,polledObjectname);
			try{
				eventapi.addEvent(inputEvent);
			}catch(Exception e){
				NmsLogMgr.POLLUSER.log("Unable to add a event in the category "+category,3);
			}
		}
	}


	/**
	 * Starting from 0, the message is logged on every sixteenth call, when the count passes 15 and
	 * resets.
	 */
	private int printTheMessage(int count,String message){
		int newCount = count;
		newCount++;
		if(newCount > 15){
			 newCount = 0;
			NmsLogMgr.POLLUSER.log(message,2);
		}
		return newCount;
	}
}
