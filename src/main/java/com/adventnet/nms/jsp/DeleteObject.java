package com.adventnet.nms.jsp;

import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Properties;

/**
 * Deletes the topology object named by the "name" property a client sends (map and topology
 * front ends, on the user "userName"'s request), with its children and its topology entry.
 */
public class DeleteObject
{
    /**
     * Returns a message saying what was done, for the client to show.
     */
    public String deleteObject(Properties props) throws ModuleNotInitializedException
    {
        String name = props.getProperty("name");
        if (name == null)
        {
            return "No object name given";
        }
        // Looked up outside the try, so an uninitialised topology reaches the caller as
        // ModuleNotInitializedException rather than as a message.
        TopoAPI api = AddNode.getTopoAPI();
        try
        {
            ManagedObject mo = api.getByName(name);
            if (mo == null)
            {
                return "Object " + name + " not found";
            }
            if (api.deleteObject(mo, true, false))
            {
                return "Object " + name + " deleted";
            }
            return "Object " + name + " not deleted";
        }
        catch (Exception e)
        {
            // Any failure of the lookup or the delete is logged and turned into text, so the
            // client always gets a message back.
            NmsLogMgr.MISCERR.fail("DeleteObject : cannot delete " + name + " : " + e, e);
            return "Object " + name + " not deleted : " + e.getMessage();
        }
    }
}
