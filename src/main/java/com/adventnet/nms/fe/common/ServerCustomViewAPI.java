package com.adventnet.nms.fe.common;

import com.adventnet.nms.server.NmsTableModelListener;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The custom views of a front-end module as its RMI clients use them: the user's views (create,
 * modify, rename, remove), a page of a view's objects, and the registration of a listener that
 * gets the changes of the view's rows. A client first gets a session id and calls initForUser.
 */
public interface ServerCustomViewAPI extends Remote
{
	/**
	 * The full form: the caller supplies the view id, its parent view id, the columns and the view
	 * properties, and gets back a boolean.
	 */
	public boolean createCustomView(String userName, String viewId, String parentViewId, String viewName, TableColumn[] tableColumns,
			Properties criteria, Properties viewProperties) throws RemoteException, CustomViewException;

	/**
	 * The short forms take no view id from the caller and return a String rather than a boolean.
	 */
	public String createCustomView(String userName, String viewName, Properties criteria) throws RemoteException, CustomViewException;

	public String createCustomView(String userName, String viewName, Properties criteria, TableColumn[] tableColumns) throws RemoteException, CustomViewException;

	public void endSession(String sessionId) throws RemoteException;

	public String[] getAllCustomViewNames(String userName) throws RemoteException, CustomViewException;

	/**
	 * viewCriteria picks the view and the page of its objects; the listener is passed along with
	 * the request.
	 */
	public ViewData getData(String userName, NmsTableModelListener listener, ViewCriteria viewCriteria) throws RemoteException, CustomViewException;

	public Properties getPropertiesOfObject(String userName, String objectName) throws RemoteException;

	public String getSessionId(ClientSession clientSession, String userName) throws RemoteException;

	public CustomViewProperties getViewProperties(String userName, String viewId) throws RemoteException, CustomViewException;

	public void initForUser(String userName) throws RemoteException, CustomViewException;

	public boolean modifyCustomView(String userName, String viewId, TableColumn[] tableColumns, Properties criteria, Properties viewProperties) throws RemoteException, CustomViewException;

	/**
	 * Registration names both the view id and the view name.
	 */
	public void registerForUpdates(String userName, String viewId, String viewName, NmsTableModelListener listener) throws RemoteException;

	public boolean removeCustomView(String userName, String viewId) throws RemoteException, CustomViewException;

	public boolean renameCustomView(String userName, String viewId, String newName) throws RemoteException, CustomViewException;

	/**
	 * Takes no view id: the user and the listener alone say which registration to drop.
	 */
	public boolean unRegisterForUpdates(String userName, NmsTableModelListener listener) throws RemoteException;

	/**
	 * Takes only the session id, as endSession does, not the user name.
	 */
	public boolean updateClientStatus(String sessionId) throws RemoteException;
}
