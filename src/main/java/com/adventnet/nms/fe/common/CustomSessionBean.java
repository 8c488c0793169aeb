package com.adventnet.nms.fe.common;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.fe.utils.CustomViewUtility;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the front end's module sessions (alerts, events, topology, stats, audit): the custom
 * views of a user. Each view is a node of the user's panel tree (DBXmlUtility, under the module's
 * name, with the panel properties) whose columns and criteria the module's CustomViewUtility
 * (cvu, registered for the module's nodes) keeps; the view's objects are read through cvu. The
 * subclass creates cvu and dbUtility in setConnection.
 */
public abstract class CustomSessionBean
{
	/** true: a view shows the latest objects first. */
	protected boolean latest = true;

	protected CustomViewUtility cvu = null;

	protected DBXmlUtility dbUtility = null;

	/** The name the module's nodes are kept under in the panel tree (the module's name). */
	protected String tableName = null;

	protected CommonAPI commonapi = null;

	protected JdbcAPI jdbcapi = null;

	protected LogAPI logapi = null;

	protected SeverityFEAPI severityapi = null;

	protected CustomViewScopeAPI cvScopeAPI = null;

	public CustomSessionBean()
	{
		tableName = getModuleName();
	}

	/** The module's name, as in DEVICE-REF of its panel properties. */
	protected abstract String getModuleName();

	/** The panel properties of a new view that gives none. */
	protected abstract Properties getDefaultPanelProps();

	/** Sets the connection the module's views are read with; creates cvu and dbUtility. */
	public abstract void setConnection(Connection con);

	public boolean getLatest()
	{
		return latest;
	}

	public void setAPI(CommonAPI api)
	{
		commonapi = api;
		if(cvu != null)
		{
			cvu.setCommonAPI(api);
		}
	}

	public void setJdbcAPI(JdbcAPI api)
	{
		jdbcapi = api;
		if(cvu != null)
		{
			cvu.setJDBCAPI(api);
		}
	}

	public void setLogAPI(LogAPI api)
	{
		logapi = api;
	}

	public void setSeverityAPI(SeverityFEAPI api)
	{
		severityapi = api;
	}

	public void setCustomViewScopeAPI(CustomViewScopeAPI api)
	{
		cvScopeAPI = api;
	}

	/** Logs an error of the module through the log API (else on the standard error). */
	public void error(String message, Exception e)
	{
		try
		{
			if(logapi != null)
			{
				logapi.err(getModuleName(), message, e);
				return;
			}
		}
		catch(RemoteException re)
		{
		}
		System.err.println(getModuleName() + " : " + message);
		if(e != null)
		{
			e.printStackTrace();
		}
	}

	/** Rejects a missing mandatory value, and a value holding a single quote. */
	protected void validate(String key, Object value, boolean isMandatory) throws CustomViewException
	{
		if(value == null)
		{
			if(isMandatory)
			{
				throw new CustomViewException("Value for " + key + " can not be null");
			}
			return;
		}
		if(value instanceof Properties)
		{
			Properties props = (Properties) value;
			for(Enumeration e = props.propertyNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				validate(name, props.getProperty(name), false);
			}
		}
		else if(value.toString().indexOf('\'') != -1)
		{
			throw new CustomViewException("Value for " + key + " can not contain the single quote : " + value);
		}
	}

	private void checkReady() throws CustomViewException
	{
		if(cvu == null || dbUtility == null)
		{
			throw new CustomViewException("The " + getModuleName() + " session has no database connection");
		}
	}

	// ------------------------------- custom views -------------------------------- //

	/**
	 * Creates a view with a new id (the view name, made unique); parent is its parent node in the
	 * tree. Returns the view's id.
	 */
	public String createCustomView(String userName, String viewName, String parent, TableColumn[] tableColumns, Properties panelProps, Properties criteria) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewName", viewName, true);
		checkReady();
		String viewId = viewName;
		try
		{
			for(int i = 1; dbUtility.isNodeExist(userName, viewId); i++)
			{
				viewId = viewName + "_" + i;
			}
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to create the custom view " + viewName, e);
		}
		Properties panel = (panelProps == null) ? new Properties() : (Properties) panelProps.clone();
		if(parent != null)
		{
			panel.setProperty("parent", parent);
		}
		return createCustomView(userName, viewId, viewName, null, tableColumns, panel, criteria) ? viewId : null;
	}

	/**
	 * Creates the view viewId named viewName; the panel properties' "parent" names its parent node
	 * (the module's root node when none). Returns false when the view could not be added.
	 */
	public boolean createCustomView(String userName, String viewId, String viewName, String type, TableColumn[] tableColumns, Properties panelProps, Properties criteria) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		validate("criteria", criteria, false);
		checkReady();
		Properties panel = getDefaultPanelProps();
		if(panelProps != null)
		{
			panel.putAll(panelProps);
		}
		String parent = (String) panel.remove("parent");
		if(parent == null || parent.equals(""))
		{
			parent = getModuleName();
		}
		panel.setProperty("TREE-NAME", (viewName == null) ? viewId : viewName);
		Properties viewProps = (criteria == null) ? new Properties() : (Properties) criteria.clone();
		viewProps.setProperty(CustomViewUtility.VIEW_NAME, (viewName == null) ? viewId : viewName);
		if(tableColumns != null)
		{
			viewProps.put(CustomViewUtility.TABLE_COLUMNS, tableColumns);
		}
		try
		{
			if(dbUtility.isNodeExist(userName, viewId))
			{
				throw new CustomViewException("A custom view with the id " + viewId + " exists already");
			}
			return dbUtility.addNode(viewId, type, userName, parent, tableName, panel, viewProps);
		}
		catch(CustomViewException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to create the custom view " + viewId, e);
		}
	}

	public boolean removeCustomView(String userName, String viewId) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		checkReady();
		try
		{
			return dbUtility.removeNode(viewId, userName, tableName, false);
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to remove the custom view " + viewId, e);
		}
	}

	/** Changes the columns (when given), the panel properties and the criteria of the view. */
	public boolean modifyCustomView(String userName, String viewId, TableColumn[] tableColumns, Properties panelProps, Properties criteria) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		validate("criteria", criteria, false);
		checkReady();
		Properties viewProps = (criteria == null) ? new Properties() : (Properties) criteria.clone();
		if(tableColumns != null)
		{
			viewProps.put(CustomViewUtility.TABLE_COLUMNS, tableColumns);
		}
		Properties panel = (panelProps == null || panelProps.isEmpty()) ? null : panelProps;
		try
		{
			return dbUtility.modifyNode(viewId, userName, tableName, panel, viewProps);
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to modify the custom view " + viewId, e);
		}
	}

	/** A page of the view's objects. */
	public ViewData getData(ViewCriteria viewCriteria) throws RemoteException, CustomViewException
	{
		checkReady();
		addScopeCriteria(viewCriteria);
		return cvu.getTheDataForCustomView(viewCriteria, latest);
	}

	public int getTotalCount(String userName, String viewId) throws RemoteException, CustomViewException
	{
		return getTotalCount(userName, viewId, null, false, false);
	}

	/**
	 * The number of objects of the view that match criteria (any of them with performOR); with
	 * findInView the criteria narrow the view's own criteria, else they stand alone.
	 */
	public int getTotalCount(String userName, String viewId, Properties criteria, boolean performOR, boolean findInView) throws RemoteException, CustomViewException
	{
		ViewCriteria viewCriteria = new ViewCriteria(userName, viewId);
		viewCriteria.setCriteria(criteria);
		viewCriteria.setPerformOR(performOR);
		viewCriteria.setAppendCriteria(findInView || criteria == null);
		return getTotalCount(viewCriteria);
	}

	public int getTotalCount(ViewCriteria viewCriteria) throws RemoteException, CustomViewException
	{
		checkReady();
		addScopeCriteria(viewCriteria);
		return cvu.getTotalCount(viewCriteria);
	}

	/** The user's scope (the objects the user may see) on the module, when there is a scope API. */
	private void addScopeCriteria(ViewCriteria viewCriteria) throws CustomViewException
	{
		if(viewCriteria.getScopeCriteria() != null || cvScopeAPI == null)
		{
			return;
		}
		try
		{
			viewCriteria.setScopeCriteria(cvScopeAPI.getCriteria(getModuleName(), viewCriteria.getUserName()));
		}
		catch(Exception e)
		{
			error("Unable to get the scope of " + viewCriteria.getUserName(), e);
			throw new CustomViewException("Unable to get the scope of " + viewCriteria.getUserName(), e);
		}
	}

	public CustomViewProperties getViewProperties(String userName, String viewId) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		checkReady();
		try
		{
			if(!dbUtility.isNodeExist(userName, viewId))
			{
				throw new CustomViewException("No custom view with the id " + viewId + " for " + userName);
			}
			Properties panel = dbUtility.getAllAttributes(userName, viewId);
			return new CustomViewProperties(cvu.getViewName(userName, viewId), cvu.getTableColumns(userName, viewId), panel, cvu.getNodeAttributes(viewId, userName));
		}
		catch(CustomViewException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to get the properties of the custom view " + viewId, e);
		}
	}

	/** The user's views of the module: view id to CustomViewProperties. */
	public Hashtable getAllViewIDsAndProps(String userName) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		checkReady();
		Hashtable all = new Hashtable();
		try
		{
			Vector ids = dbUtility.getAllNodeID(userName, tableName);
			for(int i = 0; ids != null && i < ids.size(); i++)
			{
				String viewId = (String) ids.elementAt(i);
				Properties panel = dbUtility.getAllAttributes(userName, viewId);
				all.put(viewId, new CustomViewProperties(cvu.getViewName(userName, viewId), cvu.getTableColumns(userName, viewId), panel, cvu.getNodeAttributes(viewId, userName)));
			}
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to get the custom views of " + userName, e);
		}
		return all;
	}

	/** Gives the view another name (its id stays). */
	public boolean renameCustomView(String userName, String viewId, String newViewName) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		validate("newViewName", newViewName, true);
		checkReady();
		try
		{
			Properties panel = new Properties();
			panel.setProperty("TREE-NAME", newViewName);
			Properties viewProps = cvu.getNodeAttributes(viewId, userName);
			viewProps.setProperty(CustomViewUtility.VIEW_NAME, newViewName);
			return dbUtility.modifyNode(viewId, userName, tableName, panel, viewProps);
		}
		catch(Exception e)
		{
			throw new CustomViewException("Unable to rename the custom view " + viewId, e);
		}
	}

	/** Keeps the page, the sort and (when given) the columns the user left the view with. */
	public boolean saveViewState(String userName, String viewId, int fromIndex, String sortColumn, boolean ascending, TableColumn[] tableColumns) throws RemoteException, CustomViewException
	{
		validate("userName", userName, true);
		validate("viewId", viewId, true);
		checkReady();
		Properties state = new Properties();
		state.setProperty("FROM-INDEX", String.valueOf(fromIndex));
		if(sortColumn != null)
		{
			state.setProperty("SORT-COLUMN", sortColumn);
		}
		state.setProperty("ASCENDING", String.valueOf(ascending));
		try
		{
			cvu.setViewState(userName, viewId, state);
			if(tableColumns != null)
			{
				cvu.setTableColumns(userName, viewId, tableColumns);
			}
			return true;
		}
		catch(SQLException e)
		{
			throw new CustomViewException("Unable to save the state of the custom view " + viewId, e);
		}
	}

	// ------------------------------- objects -------------------------------- //

	/** The keys of the module's objects whose properties match props. */
	public Vector getObjectNamesWithProps(String userName, Properties props) throws RemoteException
	{
		try
		{
			return commonapi.getObjectNamesWithProps(props);
		}
		catch(RemoteException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new RemoteException("Unable to get the objects matching " + props, e);
		}
	}

	/** The properties of the module's object of the given key. */
	public Properties getPropertiesOfObject(String userName, String objectName) throws RemoteException
	{
		try
		{
			return commonapi.getPropertiesOfObject(objectName);
		}
		catch(RemoteException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new RemoteException("Unable to get the properties of " + objectName, e);
		}
	}
}
