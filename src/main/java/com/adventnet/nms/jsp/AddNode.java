package com.adventnet.nms.jsp;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Adds a node to the topology from the properties a client sends (the node's properties, at
 * least "name" or "ipAddress", and "userName", the user asking). The node is discovered and
 * managed like one found by the network discovery.
 */
public class AddNode
{
    /**
     * Returns the result of the topology's addNode, or "failed" when it gives none.
     */
    public String addNode(Properties props) throws Exception
    {
        TopoAPI api = getTopoAPI();
        // Works on a copy, so the caller's properties keep userName. userName is removed so that
        // it is not set as a property of the node.
        Properties p = (Properties) props.clone();
        p.remove("userName");
        if (p.getProperty("name") == null && p.getProperty("ipAddress") != null)
        {
            p.setProperty("name", p.getProperty("ipAddress"));
        }
        if (p.getProperty("name") == null)
        {
            return "failed";
        }
        Node node = new Node();
        node.setProperties(p);
        String result = api.addNode(node, true, true, true);
        return result == null ? "failed" : result;
    }

    /**
     * Shared by the other jsp handlers. It throws instead of returning null, so callers need no
     * null check.
     */
    static TopoAPI getTopoAPI() throws ModuleNotInitializedException
    {
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (api == null)
        {
            throw new ModuleNotInitializedException("TopoAPI is not initialized");
        }
        return api;
    }
}
