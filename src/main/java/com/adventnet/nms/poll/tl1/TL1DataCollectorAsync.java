/*
 * Checks a batch of TL1 polled data and hands it to a TL1DataCollectionListener for an
 * asynchronous poll. The first non-null entry stands for the whole batch. Its protocol must be
 * TL1, and its parent object, or failing that its agent, must resolve through TopoAPI to a TL1Node
 * or TL1Interface that has a session id and an IP address. Any failed check logs to POLLERR and
 * returns without polling. On success the whole list, the managed object, its IP and PollAPI go to
 * the listener, and asyncPoll starts the request.
 */
package com.adventnet.nms.poll.tl1;

import com.adventnet.management.ManagementServer;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.topodb.tl1.TL1Interface;
import com.adventnet.nms.topodb.tl1.TL1Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Vector;

public class TL1DataCollectorAsync implements ProtocolProvider {
	/**
	* The collectData method implemented for the ProtocolProvider
	* configured for the TL1 Protocol in Polling.conf
	* Get the Polled Data values which also has the other details like
	* Parent Object, Managed Object, Prpperties required for TL1 Data Collection
	* and hand them to an asynchronous TL1 poll
	*/
	public void collectData(Vector polledDataList) {
		if((polledDataList == null) || (polledDataList.size() == 0)) return;
		PolledData pollData = null;
		// Null slots are skipped, and only the first non-null entry is checked for protocol and
		// used to find the target.
		for(int i=0;i<polledDataList.size();i++){
			if(polledDataList.elementAt(i) != null) {
				pollData = (PolledData)polledDataList.elementAt(i);
				break;
			}
		}
		if(pollData == null) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - All PollData are NULL"),2);
			return;
		}
		if(!(pollData.getProtocol()).equals("TL1")) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Wrong Configuration : TL1 Data Collection cannot be done for Non TL1 Protocol data"),2);
			return;
		}

		// The handles are looked up on every call, and all three are logged before returning if
		// any one is null.
		PollAPI      pollApi      = (PollAPI)   NmsUtil.getAPI("PollAPI");
		TopoAPI			 topoApi	  = (TopoAPI)   NmsUtil.getAPI("TopoAPI");
		ManagementServer ms	          =  ManagementServer.getInstance();

		if( (pollApi == null) || (topoApi == null) || (ms == null)) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - API handle is NULL :"),2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: TopoAPI           : ") + topoApi,2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: PollAPI           : ") + pollApi,2);
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Management Server : ") + ms,2);
			return;
		}
		ManagedObject mo = null;
		try {
			if(pollData.getParentObj() != null) {
				mo = topoApi.getByName(pollData.getParentObj());
			}
			// The agent name is tried when the parent object is absent, or when it resolves to
			// something other than a TL1 node or interface.
			if((mo == null) || (!(mo instanceof TL1Node) && !(mo instanceof TL1Interface))) {
				if(pollData.getAgent() != null) {
					mo = topoApi.getByName(pollData.getAgent());
				}
			}
		}catch(Exception ex) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1: Error - Can't get the ManagedObject of the PolledData : ") + pollData,ex);
			return;
		}
		if( mo == null ) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Can't get the ManagedObject of the PolledData : ") + pollData,2);
			return;
		}
		if(!(mo instanceof TL1Node) && !(mo instanceof TL1Interface)) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Wrong Configuration : TL1 Data Collection cannot be done for Non TL1 object : ")+mo.getName(),2);
			return;
		}
		String session = "unknown";
		if(mo instanceof TL1Node) {
			session = ((TL1Node)mo).getSessionId();
		} else {
			session = ((TL1Interface)mo).getSessionId();
		}
		// A null session id or the literal "unknown" means there is no usable TL1 session, so
		// nothing is polled.
		if( (session == null) || (session.equals("unknown")) ) {
				NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Invalid SessionId : ")+mo.getName(),2);
				return;
		}
		String ip = ((TopoObject)mo).getIpAddress();
		if(ip == null) {
			NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1: Error - Can't get the TL1 Interface IP Address : ")+mo.getName(),2);
			return;
		}
		TL1DataCollectionListener tl1PollListener = new TL1DataCollectionListener(polledDataList, mo,  ip, pollApi);
		tl1PollListener.asyncPoll();

	}

}
