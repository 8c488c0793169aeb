package com.adventnet.nms.db.util;

import java.util.Properties;

/**
 * A module's handler for the nodes DBXmlUtility keeps for it (registered with registerObjectForTable):
 * it is asked first on each change and can veto it (false) or change the properties.
 */
public interface NodeInterface
{
    /**
     * Returns false to refuse adding the node under parent.
     */
    boolean addNode(String nodeID, String userName, String parent, Properties viewProp);

    boolean modifyNode(String nodeID, String userName, Properties viewProp);

    /** Returns the properties to store, or null to skip the update. */
    Properties updateNode(String nodeID, String userName, Properties prop);

    /**
     * Returns false to keep the node.
     */
    boolean removeNode(String nodeID, String userName);

    boolean deleteAllTraces(String moduleName, String userName);

    Properties getNodeAttributes(String nodeID, String userName);
}
