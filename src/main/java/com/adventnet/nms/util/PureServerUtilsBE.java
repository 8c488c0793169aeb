package com.adventnet.nms.util;

import com.adventnet.nms.startnms.MainSocketServerBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;

import java.rmi.RemoteException;

/**
 * Holds the back end's side of the FE-BE connection: the server that front ends connect to and the
 * session of the front end running in this JVM.
 */
public class PureServerUtilsBE
{
    /**
     * Only static members, so the class is never instantiated.
     */
    private PureServerUtilsBE()
    {
    }

    public static MainSocketServerBE serverSocketBE = null;

    /** The session of the front end that runs in the same JVM as the back end. */
    public static MainSocketSessionBE specialSessionBE = null;

    /** False once the RMI registry is found gone; remote objects are then no longer (un)bound. */
    public static boolean rmiBind = true;

    /**
     * Starts the BE server socket on the given port, bound to the loopback address. Port 0 lets
     * the system pick a free port.
     */
    public static void initializeServerSocketBE(int port)
    {
        try
        {
            serverSocketBE = new MainSocketServerBE(port, true);
        }
        catch (RemoteException re)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating the BackEnd server socket"), re);
            // On failure serverSocketBE keeps its earlier value (null on the first call) and no
            // server thread starts.
            return;
        }
        // The server accepts front ends in its own thread, so this method returns at once.
        Thread serverThread = new Thread(serverSocketBE, "MainSocketServerBE");
        serverThread.start();
    }

    /**
     * Creates the BE server for the given transport; with "RMI" the front ends reach it through
     * the RMI registry, where it is bound once the first module registers with it.
     */
    public static void initializeServerSocketBE(String proto)
    {
        try
        {
            serverSocketBE = new MainSocketServerBE(proto);
        }
        catch (RemoteException re)
        {
            // On failure serverSocketBE keeps its earlier value. This form starts no thread
            // itself.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating the BackEnd server for ") + proto, re);
        }
    }
}
