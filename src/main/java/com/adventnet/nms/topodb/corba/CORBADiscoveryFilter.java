/*
 * Creates a custom network map the first time a CORBANode passes through this discovery filter,
 * and hands every object back unchanged so discovery continues. The map groups nodes whose type is
 * adsl_node or corba_node, and its label, icons and auto-placement come from fixed values.
 */
package com.adventnet.nms.topodb.corba;

import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.mapdb.MapManager;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

public class CORBADiscoveryFilter implements FoundFilter 
{
    /**
     * Static, so it is shared by every filter instance in the JVM.
     */
    static boolean firstTime =true;
    public CORBADiscoveryFilter ()
	{
	}
	public ManagedObject filterObject (ManagedObject obj, TopoAPI topoapi)
	{
    	if ((obj instanceof CORBANode) && firstTime==true)
		{
            // Cleared before the map is created, so a failed addCustomMap is only logged and never
            // retried.
            firstTime=false;
            MapAPI mapApi=MapManager.mapapi;
            String mapName="CORBA_Nodes_Map.netmap";
            Properties mapProps=new Properties();
            mapProps.put("label","Corba Nodes");
            mapProps.put("imageName","world2.png");
            mapProps.put("treeIconFileName","images/ipn.png");
            mapProps.put("autoPlacement",String.valueOf(true));
			Properties filter=new Properties();
			filter.put("type","adsl_node,corba_node");

            try{
				mapApi.addCustomMap(mapName,mapProps,filter);
            }
            catch(Exception e){
                    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception during the Creation of Network Map for Corba Nodes : ")+mapName,e);
            }

		}
		// Non-CORBA objects and every later CORBANode skip the block and come straight here.
		return obj;
	}
}
