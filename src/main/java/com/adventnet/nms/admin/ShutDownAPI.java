package com.adventnet.nms.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote API that stops the server for an authorized user.
 */
public interface ShutDownAPI extends Remote
{
    /**
     * Throws ShutDownException when the credentials do not verify or the user lacks the shutdown
     * permission.
     */
    public void shutDownServer(String userName, String key) throws RemoteException, ShutDownException;
}
