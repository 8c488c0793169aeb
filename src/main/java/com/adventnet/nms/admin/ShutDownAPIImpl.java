package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authorization.AuthorizationEngine;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The back end's ShutDownAPI: stops the server for a user whose credentials verify and who is
 * authorized for "Shutdown Web NMS Server"; the server's own processes call the shutdown methods
 * directly.
 */
public class ShutDownAPIImpl extends UnicastRemoteObject implements ShutDownAPI
{
    private static ShutDownAPIImpl api = null;

    private ShutDownAPIImpl() throws RemoteException
    {
        super();
    }

    /**
     * Synchronized so at most one instance is exported.
     */
    public static synchronized ShutDownAPIImpl getInstance()
    {
        if (api == null)
        {
            try
            {
                // If export fails, api stays null: this call returns null and the next call tries
                // again.
                api = new ShutDownAPIImpl();
            }
            catch (RemoteException re)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating ShutDownAPI"), re);
            }
        }
        return api;
    }

    /**
     * Stops the server for the user.
     * @param key the key built from the user's password and challenge
     * @exception ShutDownException if the user cannot be authenticated or is not authorized
     */
    public void shutDownServer(String userName, String key) throws RemoteException, ShutDownException
    {
        boolean verified = false;
        try
        {
            verified = PureServerUtilsFE.authenticateUser(userName, key, null);
        }
        catch (AuthenticationException e)
        {
            throw new ShutDownException("Authentication Exception : " + e.getMessage(), e, ShutDownException.AUTHENTICATION_FAILURE);
        }
        catch (RuntimeException e)
        {
            // Runtime errors from authentication are reported as authentication failures too, not
            // passed to the remote caller.
            throw new ShutDownException("Authentication Exception : " + e, e, ShutDownException.AUTHENTICATION_FAILURE);
        }
        if (!verified)
        {
            throw new ShutDownException("Invalid UserName / Password", null, ShutDownException.AUTHENTICATION_FAILURE);
        }
        // Authentication comes first and authorization second; the server goes down only after
        // both pass.
        authorizeUserForShutDown(userName);
        System.out.println("Shut down Web NMS Server called by user " + userName);
        shutDownNMSServer(true);
    }

    private void authorizeUserForShutDown(String userName) throws ShutDownException
    {
        AuthorizationEngine authEngine = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
        // Without an authorization engine the request is refused.
        if (authEngine == null)
        {
            throw new ShutDownException("User " + userName + " is not authorized", null, ShutDownException.AUTHORIZATION_FAILURE);
        }
        try
        {
            if (authEngine.isAuthorized(userName, "Shutdown Web NMS Server"))
            {
                return;
            }
        }
        catch (Exception e)
        {
            // Any error while checking counts as a refusal.
            throw new ShutDownException("Authorization Exception", e, ShutDownException.AUTHORIZATION_FAILURE);
        }
        throw new ShutDownException("User " + userName + " is not authorized", null, ShutDownException.AUTHORIZATION_FAILURE);
    }

    /** Stops the processes and the server; with shutDownWebServer the web server too. */
    public void shutDownNMSServer(boolean shutDownWebServer)
    {
        new ShutDownServer().shutDownNMSServer(shutDownWebServer);
    }

    public void shutDownWebServer()
    {
        new ShutDownServer().shutDownWebServer();
    }

    /** Ends a start that cannot go on: stops what has started and exits with status 1. */
    public void abortServer()
    {
        new ShutDownServer().shutDownNMSServer(true, 1);
    }
}
