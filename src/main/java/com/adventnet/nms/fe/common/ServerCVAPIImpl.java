package com.adventnet.nms.fe.common;

import com.adventnet.nms.fe.security.authorization.AuthObserverImpl;
import com.adventnet.nms.server.NmsTableModelEvent;
import com.adventnet.nms.server.NmsTableModelListener;
import com.adventnet.nms.startnms.SessionUpdateClient;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Server side of a module's custom views on the front end (alerts, events, stats, ...) for the RMI
 * clients. Each module sets moduleId and updateId and obtains its session bean (csb) in
 * initModule; the view calls go to csb. A client's listener registered for a view gets the
 * module's updates of the view's rows through an update handler of the module. It keeps the users
 * that use the module's views, so that the sessions of expired, disabled or deleted users can be
 * cleaned up.
 */
public abstract class ServerCVAPIImpl extends UnicastRemoteObject implements ServerCustomViewAPI
{
	protected String moduleId = null;

	protected String updateId = null;

	/** Every module's custom view API, for cleanUpUser. */
	private static Vector allModules = new Vector();

	/** The users served by this module. */
	private Vector users = new Vector();

	/** session id to the client's ClientSession */
	private Hashtable sessions = new Hashtable();

	private long sessionCount = 0;

	/** a client's listener to the update handler that feeds it */
	private Hashtable handlers = new Hashtable();

	private boolean moduleInitialized = false;

	/** The module's session bean, set by initModule. */
	protected CustomSessionBean csb = null;

	public ServerCVAPIImpl() throws RemoteException
	{
		super();
		allModules.addElement(this);
		if(AuthObserverImpl.serverCVAPIImpl == null)
		{
			AuthObserverImpl.serverCVAPIImpl = this;
		}
	}

	/** Obtains the module's session bean (csb); called once, before the first user is served. */
	protected abstract void initModule();

	/** The id under which the module's update handlers take the back end's updates. */
	protected abstract String getUpdateModuleId();

	/** A new handler of the module's updates for the client view. */
	protected abstract UpdateHandlerImpl getHandler(String cvEntryId, CustomViewUser cview);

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
					if(module.users.removeElement(userName) | module.endUserSessions(userName))
					{
						NmsLogMgr.MISCUSER.log("Closing the " + module.moduleId + " custom view session of " + userName + " (" + reason + ")", 1);
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	private boolean endUserSessions(Object userName)
	{
		boolean ended = false;
		String prefix = userName + "_" + moduleId + "_";
		synchronized(sessions)
		{
			for(Enumeration k = ((Hashtable) sessions.clone()).keys(); k.hasMoreElements();)
			{
				String id = (String) k.nextElement();
				if(id.startsWith(prefix) && id.substring(prefix.length()).indexOf('_') < 0)
				{
					sessions.remove(id);
					ended = true;
				}
			}
		}
		Hashtable owners = (Hashtable) handlers.clone();
		for(Enumeration l = owners.keys(); l.hasMoreElements();)
		{
			Object listener = l.nextElement();
			if(userName.equals(((UpdateHandlerImpl) owners.get(listener)).userName))
			{
				try
				{
					if(unRegisterForUpdates(null, (NmsTableModelListener) listener))
					{
						ended = true;
					}
				}
				catch(RemoteException re)
				{
				}
			}
		}
		return ended;
	}

	private CustomSessionBean getSession() throws CustomViewException
	{
		if(csb == null)
		{
			throw new CustomViewException("The " + moduleId + " module is not initialized");
		}
		return csb;
	}

	public String getSessionId(ClientSession clientSession, String userName) throws RemoteException
	{
		synchronized(sessions)
		{
			String sessionId = userName + "_" + moduleId + "_" + (++sessionCount);
			if(clientSession != null)
			{
				sessions.put(sessionId, clientSession);
			}
			return sessionId;
		}
	}

	public boolean updateClientStatus(String sessionId) throws RemoteException
	{
		return sessionId != null && sessions.containsKey(sessionId);
	}

	public void endSession(String sessionId) throws RemoteException
	{
		if(sessionId != null)
		{
			sessions.remove(sessionId);
		}
	}

	public boolean createCustomView(String userName, String viewId, String parentViewId, String viewName, TableColumn[] tableColumns,
			Properties criteria, Properties viewProperties) throws RemoteException, CustomViewException
	{
		Properties panel = (viewProperties == null) ? new Properties() : (Properties) viewProperties.clone();
		if(parentViewId != null)
		{
			panel.setProperty("parent", parentViewId);
		}
		return getSession().createCustomView(userName, viewId, viewName, null, tableColumns, panel, criteria);
	}

	public String createCustomView(String userName, String viewName, Properties criteria) throws RemoteException, CustomViewException
	{
		return createCustomView(userName, viewName, criteria, null);
	}

	public String createCustomView(String userName, String viewName, Properties criteria, TableColumn[] tableColumns) throws RemoteException, CustomViewException
	{
		return getSession().createCustomView(userName, viewName, null, tableColumns, null, criteria);
	}

	public String[] getAllCustomViewNames(String userName) throws RemoteException, CustomViewException
	{
		Hashtable views = getSession().getAllViewIDsAndProps(userName);
		return (String[]) views.keySet().toArray(new String[views.size()]);
	}

	public CustomViewProperties getViewProperties(String userName, String viewId) throws RemoteException, CustomViewException
	{
		return getSession().getViewProperties(userName, viewId);
	}

	public boolean modifyCustomView(String userName, String viewId, TableColumn[] tableColumns, Properties criteria, Properties viewProperties) throws RemoteException, CustomViewException
	{
		return getSession().modifyCustomView(userName, viewId, tableColumns, viewProperties, criteria);
	}

	public boolean removeCustomView(String userName, String viewId) throws RemoteException, CustomViewException
	{
		return getSession().removeCustomView(userName, viewId);
	}

	public boolean renameCustomView(String userName, String viewId, String newName) throws RemoteException, CustomViewException
	{
		return getSession().renameCustomView(userName, viewId, newName);
	}

	public Properties getPropertiesOfObject(String userName, String objectName) throws RemoteException
	{
		if(csb == null)
		{
			throw new RemoteException("The " + moduleId + " module is not initialized");
		}
		return csb.getPropertiesOfObject(userName, objectName);
	}

	/**
	 * A page of the view; when the listener is registered, its update handler follows this page.
	 */
	public ViewData getData(String userName, NmsTableModelListener listener, ViewCriteria viewCriteria) throws RemoteException, CustomViewException
	{
		ViewData viewData = getSession().getData(viewCriteria);
		UpdateHandlerImpl handler = (listener == null) ? null : (UpdateHandlerImpl) handlers.get(listener);
		if(handler != null)
		{
			handler.setViewIdToUpdate(viewCriteria.getViewId());
			handler.setViewDataForUpdate(viewData);
			handler.setDoesThisSessionHaveCustomViews(true);
		}
		return viewData;
	}

	/**
	 * The listener gets the changes of the view's rows from now on (the module's updates, through
	 * an update handler of the module).
	 */
	public void registerForUpdates(String userName, String viewId, String viewName, NmsTableModelListener listener) throws RemoteException
	{
		if(listener == null)
		{
			return;
		}
		UpdateHandlerImpl handler = getHandler(userName, new ListenerUser(listener));
		handler.setViewIdToUpdate(viewId);
		UpdateHandlerImpl old = (UpdateHandlerImpl) handlers.put(listener, handler);
		SessionUpdateClient client = getUpdateClient();
		if(client != null)
		{
			if(old != null)
			{
				client.deRegisterHandler(getUpdateModuleId(), old);
			}
			client.registerHandler(getUpdateModuleId(), handler);
		}
	}

	public boolean unRegisterForUpdates(String userName, NmsTableModelListener listener) throws RemoteException
	{
		UpdateHandlerImpl handler = (listener == null) ? null : (UpdateHandlerImpl) handlers.remove(listener);
		if(handler == null)
		{
			return false;
		}
		SessionUpdateClient client = getUpdateClient();
		if(client != null)
		{
			client.deRegisterHandler(getUpdateModuleId(), handler);
		}
		handler.close();
		return true;
	}

	private static SessionUpdateClient getUpdateClient()
	{
		if(PureServerUtilsFE.clientSocketFE == null)
		{
			return null;
		}
		return (SessionUpdateClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("CVC_UPDATE");
	}

	/**
	 * Hands a handler's updates to a client's listener; a whole page is sent as one event of type
	 * 22 with the page's keys and rows. A listener that cannot be reached is unregistered.
	 */
	private class ListenerUser implements CustomViewUser
	{
		private NmsTableModelListener listener;

		ListenerUser(NmsTableModelListener listener)
		{
			this.listener = listener;
		}

		public void sendUpdate(NmsTableModelEvent event)
		{
			try
			{
				listener.tableChanged(event);
			}
			catch(RemoteException e)
			{
				NmsLogMgr.MISCERR.fail("Unable to send the " + moduleId + " custom view update; the listener is unregistered", e);
				try
				{
					unRegisterForUpdates(null, listener);
				}
				catch(RemoteException re)
				{
				}
			}
		}

		public void sendBulkUpdate(String viewId, ViewData viewData)
		{
			sendPage(viewId, viewData, 22);
		}

		public void sendBulkDeleteNotification(String viewId, ViewData viewData)
		{
			sendPage(viewId, viewData, 22);
		}

		private void sendPage(String viewId, ViewData viewData, int type)
		{
			if(viewData == null)
			{
				return;
			}
			NmsTableModelEvent event = new NmsTableModelEvent(viewId, -1, -1, -1, type);
			Vector keys = (viewData.getKeys() == null) ? new Vector() : viewData.getKeys();
			String[] objKeys = new String[keys.size()];
			keys.copyInto(objKeys);
			event.setParameters(objKeys, viewData.getData(), null, null, null, viewData.getTotalLength(), viewData.getFromIndex(),
					viewData.getEndIndex(), viewData.isEnableNext(), viewData.isEnablePrevious());
			event.setUpdateId(viewData.getUniqueIdForUpdate());
			sendUpdate(event);
		}

		public void sendErrorString(String errorString)
		{
			NmsLogMgr.MISCERR.fail(moduleId + " custom view : " + errorString, null);
		}
	}
}
