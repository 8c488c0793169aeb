package com.adventnet.security.authorization;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The authorization admin with custom view scopes, kept in the security tables: a scope is a named
 * view (NamedViewToAuthorizedViewTable) grouping authorized views, whose properties
 * (ViewPropertiesTable) are the criteria that limit what a user of the views' groups sees of a
 * module; the scope's description is kept in CVScopeDescriptionTable.
 */
public class CustomViewScopeAPIRelationalImpl extends AuthorizationAdminImpl implements CustomViewScopeAPI
{
	public CustomViewScopeAPIRelationalImpl() throws RemoteException
	{
	}

	/** Scopes are kept as their views; a new scope is stored with the first view assigned to it. */
	public boolean createCVScope(String scopeName) throws AuthorizationException, RemoteException
	{
		// Stores nothing. True only means the name is not null and is not a scope yet.
		return scopeName != null && !relAuthData.getAllCustomViewScope().contains(scopeName);
	}

	public boolean removeCVScope(String scopeName) throws AuthorizationException, RemoteException
	{
		// The scope goes first, then its description rows. True is returned whenever neither step
		// throws.
		relAuthData.removeCVScope(scopeName);
		update("delete from CVScopeDescriptionTable where SCOPENAME=?", new String[]{scopeName});
		return true;
	}

	public boolean assignViewToCVScope(String scopeName, String viewName) throws AuthorizationException, RemoteException
	{
		Vector views = new Vector();
		views.addElement(viewName);
		return assignViewToCVScope(scopeName, views);
	}

	public boolean assignViewToCVScope(String scopeName, Vector views) throws AuthorizationException, RemoteException
	{
		// True whenever addNamedAuthView does not throw.
		relAuthData.addNamedAuthView(scopeName, views);
		return true;
	}

	public boolean removeViewFromCVScope(String scopeName, String viewName) throws AuthorizationException, RemoteException
	{
		relAuthData.removeViewFromCVScope(scopeName, viewName);
		return true;
	}

	public Vector getViewsForCVScope(String scopeName) throws AuthorizationException, RemoteException
	{
		return relAuthData.getViewsForCVScope(scopeName);
	}

	/**
	 * The criteria of the user for the scope (a module such as "Provisioning" or the map module):
	 * the properties of each view of the scope that the user's groups have; none means no limit.
	 */
	public Properties[] getCriteria(String scopeName, String userName) throws AuthorizationException, RemoteException
	{
		// Only the scope's views that the user's groups also have. Views without properties are
		// left out, so an empty array means no limit.
		Vector views = relAuthData.getCommonViews(userName, scopeName);
		Vector result = new Vector();
		for(int i = 0; i < views.size(); i++)
		{
			Properties p = getViewProperties((String) views.elementAt(i));
			if(!p.isEmpty())
				result.addElement(p);
		}
		Properties[] criteria = new Properties[result.size()];
		result.copyInto(criteria);
		return criteria;
	}

	public Vector getCVScopeForView(String viewName) throws AuthorizationException, RemoteException
	{
		return relAuthData.getCVScopeForView(viewName);
	}

	public Vector getCVScopeForUser(String userName) throws AuthorizationException, RemoteException
	{
		return relAuthData.getCVScopeForUser(userName);
	}

	public Vector getCVScopeForGroup(String groupName) throws AuthorizationException, RemoteException
	{
		return relAuthData.getCVScopeForGroup(groupName);
	}

	public Vector getAllCustomViewScope() throws AuthorizationException, RemoteException
	{
		return relAuthData.getAllCustomViewScope();
	}

	public Hashtable getDescription(String viewScopeName) throws AuthorizationException, RemoteException
	{
		Hashtable description = new Hashtable();
		// Rows with a null name or value are skipped.
		Vector rows = query("select PROPNAME,PROPVALUE from CVScopeDescriptionTable where SCOPENAME=?", new String[]{viewScopeName}, 2);
		for(int i = 0; i < rows.size(); i++)
		{
			String[] row = (String[]) rows.elementAt(i);
			if(row[0] != null && row[1] != null)
				description.put(row[0], row[1]);
		}
		return description;
	}

	public void setDescription(String viewScopeName, Hashtable props) throws AuthorizationException, RemoteException
	{
		// The description is replaced as a whole: old rows are deleted first, so null props leaves
		// the scope with no description.
		update("delete from CVScopeDescriptionTable where SCOPENAME=?", new String[]{viewScopeName});
		if(props == null)
			return;
		for(Enumeration e = props.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			// A Hashtable holds no null keys or values, so every entry has a value to write.
			update("insert into CVScopeDescriptionTable (SCOPENAME,PROPNAME,PROPVALUE) values (?,?,?)", new String[]{viewScopeName, key.toString(), props.get(key).toString()});
		}
	}

	public Vector getAllAuthorizedViews() throws AuthorizationException, RemoteException
	{
		return relAuthData.getAllAuthorizedViews();
	}

	/** Sets each of the given properties of the view, replacing the value it had. */
	public boolean modifyViewProperty(String viewName, Properties props) throws AuthorizationException, RemoteException
	{
		if(viewName == null || props == null)
			return false;
		for(Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			// Delete then insert, so the value is replaced rather than duplicated. Properties of
			// the view not in props are kept.
			update("delete from ViewPropertiesTable where VIEWNAME=? AND PROPERTYNAME=?", new String[]{viewName, name});
			update("insert into ViewPropertiesTable (VIEWNAME,PROPERTYNAME,PROPERTYVALUE) values (?,?,?)", new String[]{viewName, name, props.getProperty(name)});
		}
		// Written once, after all properties are stored.
		relAuthData.writeToXML();
		return true;
	}

	public boolean removeAuthorizedView(String viewName) throws AuthorizationException, RemoteException
	{
		relAuthData.removeAuthorizedView(viewName);
		return true;
	}

	public boolean assignViewToGroup(String groupName, Vector views) throws AuthorizationException, RemoteException
	{
		// Views are assigned one by one. If one throws, the ones before it stay assigned and
		// nothing after it is tried.
		for(int i = 0; i < views.size(); i++)
			assignViewToGroup(groupName, (String) views.elementAt(i));
		return true;
	}

	public boolean removeViewFromGroup(String groupName, Vector views) throws AuthorizationException, RemoteException
	{
		// Views are removed one by one. If one throws, the ones before it stay removed.
		for(int i = 0; i < views.size(); i++)
			removeViewFromGroup(groupName, (String) views.elementAt(i));
		return true;
	}

	/** The names of the view properties that scope criteria use, each under its own name. */
	public Properties getPropertyNamesForCustomViewScope() throws AuthorizationException, RemoteException
	{
		Properties names = new Properties();
		// Each distinct name once, stored as both key and value.
		Vector rows = query("select distinct PROPERTYNAME from ViewPropertiesTable", new String[0], 1);
		for(int i = 0; i < rows.size(); i++)
		{
			String name = ((String[]) rows.elementAt(i))[0];
			if(name != null)
				names.setProperty(name, name);
		}
		return names;
	}

	private Properties getViewProperties(String viewName) throws AuthorizationException
	{
		Properties p = new Properties();
		Vector rows = query("select PROPERTYNAME,PROPERTYVALUE from ViewPropertiesTable where VIEWNAME=?", new String[]{viewName}, 2);
		for(int i = 0; i < rows.size(); i++)
		{
			String[] row = (String[]) rows.elementAt(i);
			if(row[0] != null && row[1] != null)
				p.setProperty(row[0], row[1]);
		}
		return p;
	}

	/**
	 * Parameters are bound as strings in order from 1. The first columns of each row are read as
	 * strings, so columns must not exceed the columns selected.
	 */
	private Vector query(String sql, String[] params, int columns) throws AuthorizationException
	{
		Vector rows = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = authRelAPI.getPreparedStatement(sql);
			for(int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			rs = authRelAPI.executeQuery(ps);
			while(rs.next())
			{
				String[] row = new String[columns];
				for(int c = 0; c < columns; c++)
					row[c] = rs.getString(c + 1);
				rows.addElement(row);
			}
		}
		catch(Exception e)
		{
			// Any failure, the SQL one included, becomes an AuthorizationException with its cause.
			throw new AuthorizationException(e.getMessage(), e);
		}
		finally
		{
			// Runs even on failure, closing the result set before its statement.
			relAuthData.close(rs);
			relAuthData.closePS(ps);
		}
		return rows;
	}

	private void update(String sql, String[] params) throws AuthorizationException
	{
		PreparedStatement ps = null;
		try
		{
			// Same binding and error handling as query; the statement is closed even on failure.
			ps = authRelAPI.getPreparedStatement(sql);
			for(int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			authRelAPI.executeUpdate(ps);
		}
		catch(Exception e)
		{
			throw new AuthorizationException(e.getMessage(), e);
		}
		finally
		{
			relAuthData.closePS(ps);
		}
	}
}
