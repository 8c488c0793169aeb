package com.adventnet.nms.startnms;

import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Sets up what the server processes share before they start: the RMI registry (RMI_REG_PORT of
 * serverparameters.conf, 1099 by default) in which they bind their APIs.
 */
class InitializeServer
{
    /** The registry this server started, held for as long as the server runs. */
    private static Registry registry = null;

    private InitializeServer()
    {
    }

    static void setServerParams()
    {
        // A zero or negative port from the configuration means the default 1099.
        int port = NmsUtil.getRegistryPort();
        if (port <= 0)
        {
            port = 1099;
        }
        // Recorded before the start attempt, so it is set even when no registry can be had.
        InternalUtil.setInternalProperty("RMI_REG_PORT", String.valueOf(port));
        try
        {
            registry = LocateRegistry.createRegistry(port);
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("RMI registry started on port ") + port, 1);
        }
        catch (RemoteException re)
        {
            // A registry already running on the port (started outside the server) is used as it is.
            try
            {
                // list() makes a real call and proves a registry answers on the port; getRegistry
                // alone contacts nothing.
                LocateRegistry.getRegistry(port).list();
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Using the RMI registry running on port ") + port, 1);
            }
            catch (RemoteException e)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Cannot start the RMI registry on port ") + port, e);
                // With neither a new nor a running registry, rmiBind is cleared.
                PureServerUtilsBE.rmiBind = false;
            }
        }
    }
}
