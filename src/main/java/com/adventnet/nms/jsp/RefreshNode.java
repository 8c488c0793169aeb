package com.adventnet.nms.jsp;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;

/**
 * Refreshes (rediscovers) the topology object named by the "name" property a client sends.
 */
public class RefreshNode
{
    /**
     * Returns false when there is no such object or the refresh fails.
     */
    public boolean refreshNode(Properties props) throws Exception
    {
        String name = props.getProperty("name");
        if (name == null)
        {
            return false;
        }
        // A missing name or object gives false, but an uninitialised topology or a failing lookup
        // throws instead.
        TopoAPI api = AddNode.getTopoAPI();
        ManagedObject mo = api.getByName(name);
        if (mo == null)
        {
            return false;
        }
        return api.refreshObject(mo);
    }
}
