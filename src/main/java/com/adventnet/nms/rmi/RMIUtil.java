package com.adventnet.nms.rmi;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;

import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;

/**
 * Binds the remote APIs of the server in the RMI registry of this host (RMI_REG_PORT of
 * serverparameters.conf), where the front ends and tools look them up.
 */
public class RMIUtil
{
    private RMIUtil()
    {
    }

    /**
     * Binds the object under the name; with rebind an object already bound there is replaced,
     * else the binding fails.
     * @return true if the object is bound under the name
     */
    public static boolean bindObjectInRegistry(Remote obj, String name, boolean rebind)
    {
        // Binding switched off (rmiBind false) or a null argument returns false without logging.
        if (obj == null || name == null || !PureServerUtilsBE.rmiBind)
        {
            return false;
        }
        String url = PureServerUtils.getRMIURL(name);
        try
        {
            if (rebind)
            {
                Naming.rebind(url, obj);
            }
            else
            {
                // bind throws AlreadyBoundException when the name is taken; it is caught below,
                // logged and reported as false.
                Naming.bind(url, obj);
            }
            NmsLogMgr.MISCUSER.log(name + " " + NmsUtil.GetString("successfully bound in registry"), 3);
            return true;
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in binding ") + name, e);
            return false;
        }
    }

    /**
     * @return 1 if an object is bound under the name, 0 if none is, -1 if the registry cannot be
     * reached
     */
    public static int getRMIBindStatus(String name)
    {
        try
        {
            Naming.lookup(PureServerUtils.getRMIURL(name));
            return 1;
        }
        catch (NotBoundException e)
        {
            return 0;
        }
        catch (Exception e)
        {
            // Any other failure, such as a malformed URL or an unreachable registry, counts as -1.
            return -1;
        }
    }
}
