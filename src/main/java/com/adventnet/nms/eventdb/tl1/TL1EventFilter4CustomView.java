/*
 * Tags TL1 traffic with agentProtocol=TL1. For an event whose category contains "topology", it
 * looks up the topology object named by the event source and tags the event when that object is a
 * TL1 node or interface. For an alert, it copies the tag from the alert's underlying event. Every
 * path returns the input object, changed or not.
 */
package com.adventnet.nms.eventdb.tl1;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.FilterClient;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.tl1.TL1Interface;
import com.adventnet.nms.topodb.tl1.TL1Node;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;

public class TL1EventFilter4CustomView implements FilterClient
{
    public void init ()
    {
    }

    public Alert filter ( Alert event )
    {
        try {
            if ( event == null ) return event;
            if (event.getEvent() == null) return event;
            // The alert is tagged only when its underlying event already says TL1; any other value
            // leaves the alert unchanged.
            String tempstr = event.getEvent().getUserProperty("agentProtocol");
            if ( (tempstr!=null) && (tempstr.equals("TL1")) )
            {
                event.setUserProperty( "agentProtocol", "TL1" );
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return event;
    }

    public Event filter ( Event event )
    {
        try
        {
            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            if ( topoAPI == null ) return event;

            String category = event.getCategory();
            if(category == null)
                return event;

            // Case-insensitive substring test: "Topology" and "TopologyChange" pass, while
            // "Threshold" is returned untouched.
            if ( category.toLowerCase().indexOf("topology") == -1 ) return event;

            ManagedObject obj = null;
            String source = event.getSource ();
            if ( source == null ) return event;
                
            try
            {
                // A lookup that finds nothing or fails remotely ends the filter without tagging.
                obj = topoAPI.getByName( source );
                if ( obj == null ) { return event; }
            }
            catch ( RemoteException re )
            {
                return event;
            }

            if ( (obj instanceof TL1Node) || (obj instanceof TL1Interface) )
            {
                event.setUserProperty( "agentProtocol", "TL1" );
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return event;
    }

}
