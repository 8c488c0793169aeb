package com.adventnet.nms.fe.common;

import com.adventnet.nms.fe.security.authorization.AuthObserverImpl;
import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Server side of a module's custom views on the front end (alerts, events, stats, ...). Each module
 * sets moduleId and updateId and obtains its session bean in initModule. It keeps the users that
 * use the module's views, so that the sessions of expired, disabled or deleted users can be
 * cleaned up.
 */
public abstract class ServerCVAPIImpl extends UnicastRemoteObject
{
	protected String moduleId = null;

	protected String updateId = null;

	/** Every module's custom view API, for cleanUpUser. */
	private static Vector allModules = new Vector();

	/** The users served by this module. */
	private Vector users = new Vector();

	private boolean moduleInitialized = false;

	public ServerCVAPIImpl() throws RemoteException
	{
		super();
		allModules.addElement(this);
		if(AuthObserverImpl.serverCVAPIImpl == null)
		{
			AuthObserverImpl.serverCVAPIImpl = this;
		}
	}

	/** Obtains the module's session bean; called once, before the first user is served. */
	protected abstract void initModule();

	/**
	 * Prepares the module for the user: the module is initialised on the first call.
	 */
	public synchronized void initForUser(String userName) throws CustomViewException, RemoteException
	{
		if(!moduleInitialized)
		{
			initModule();
			moduleInitialized = true;
		}
		if(!users.contains(userName))
		{
			users.addElement(userName);
		}
	}

	/**
	 * Ends, in every module, the custom view sessions of the given users (reason: userexpired,
	 * userdisabled or deleteuser).
	 * @return true if a session was ended
	 */
	public boolean cleanUpUser(Vector userNames, String reason)
	{
		boolean flag = false;
		Vector modules = (Vector) allModules.clone();
		for(Enumeration e = modules.elements(); e.hasMoreElements();)
		{
			ServerCVAPIImpl module = (ServerCVAPIImpl) e.nextElement();
			synchronized(module)
			{
				for(int i = 0; i < userNames.size(); i++)
				{
					Object userName = userNames.elementAt(i);
					if(module.users.removeElement(userName))
					{
						NmsLogMgr.MISCUSER.log("Closing the " + module.moduleId + " custom view session of " + userName + " (" + reason + ")", 1);
						flag = true;
					}
				}
			}
		}
		return flag;
	}
}
