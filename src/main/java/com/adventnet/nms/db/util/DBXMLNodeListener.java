package com.adventnet.nms.db.util;

/**
 * Listener for changes of a user's panel tree (the PanelTree table), registered with
 * DBXmlUtility.registerForUpdates. update gets the user, the event code, the changed node and
 * its parent.
 */
public interface DBXMLNodeListener
{
    /**
     * eventType is DBXmlUtility's code for the kind of change.
     */
    public void update(String userName, int eventType, String nodeID, String parent);
}
