/*
 * Background thread that brings the map files in line with the topology database. Once the map
 * manager's API is available, it reports every network, then each node of that network, to the
 * manager as an "Added:" update. run walks the network names and hands each resolved Network to
 * syncNet. Completion or failure is logged to the map user log.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.Vector;

/**
 * Syncs the map files with the networks and nodes in the topology database
 */
class MapSync extends Thread
{
	MapManager mgr =null;

	public MapSync(MapManager mgr)
	{
		this.mgr =mgr;
	}
		

	public void run()
	{
		if(mgr == null) {
			return ;
		}

		/* API should be loaded first. So wait till then */
		while(mgr.api == null) {
			try {
				sleep(5000);
			} catch (InterruptedException e) {


			}
		}

		NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Syncing up map files with topology database"),3);

		try {

			/* First update maps for all networks */
			Vector v = mgr.api.getNetworks();
			for(int l=0;l <v.size(); l++)
			{
				String net = (String)v.elementAt(l);
				Network net1 = mgr.api.getNet(net);
				// A name with no Network behind it is skipped rather than stopping the sync.
				if(net1 != null) {
					syncNet(net1);
				}
			}
		
			updateObjectMap();
			NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Sync up of map files with topology database completed"),3);
				
		} catch(Exception e){

			NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Error syncing up map files:"),2);
		}



	}

	public void syncNet(Network net)
	{
		// Failures are caught per network, so one bad network does not stop the ones after it.
		try {

			mgr.update("Added:",net.getName());	

			for(int j=0; j<net.getNodes().size(); j++)
			{
				mgr.update("Added:",(String)net.getNodes().elementAt(j));
			}

		}catch(Exception e) {
			NmsLogMgr.MAPUSER.log(NmsUtil.GetString("Error syncing up map files for net:")+net.getName(),2);
		}
	}

	void updateObjectMap()
	{
		File f = new File(PureUtils.rootDir+"/mapdata/default");
		f.list();
	}

}
