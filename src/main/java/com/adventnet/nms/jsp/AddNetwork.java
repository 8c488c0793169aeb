package com.adventnet.nms.jsp;

import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;

/**
 * Adds a network to discover, from the properties a client sends: "ipAddress" (the network
 * address) and "netmask".
 */
public class AddNetwork
{
    /**
     * Returns "success" when the topology took the network, else "failed".
     */
    public String addNetwork(Properties props) throws Exception
    {
        String address = props.getProperty("ipAddress");
        String netmask = props.getProperty("netmask");
        // Either property missing fails at once, before the topology API is looked up, so a bad
        // request never throws ModuleNotInitializedException.
        if (address == null || netmask == null)
        {
            return "failed";
        }
        TopoAPI api = AddNode.getTopoAPI();
        return api.addNetwork(address, netmask) ? "success" : "failed";
    }
}
