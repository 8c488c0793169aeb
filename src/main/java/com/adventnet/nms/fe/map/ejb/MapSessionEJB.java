/*
 * Serves map operations on the server: the constructor takes a pooled database connection and
 * looks up the JDBC, log, map and custom-view scope helpers, handing them to inherited setters and
 * fields, and ejbRemove closes that connection.
 */
package com.adventnet.nms.fe.map.ejb;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.common.naming.NameLookup;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.fe.map.MapSessionBean;
import com.adventnet.nms.fe.map.ThinMapAPI;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class MapSessionEJB extends MapSessionBean implements SessionBean
{
	/**
	 * Held here as well as passed to setConnection so ejbRemove can close it; null once released.
	 */
	private Connection pooledConnection;

	public MapSessionEJB()
	{
		try
		{ 
			System.out.println("MapSessionEJB instantiated");
			
			// The connection is taken once per bean instance at construction and is released
			// in ejbRemove.
			InitialContext icontext = new InitialContext();
			DataSource ds  = (DataSource)icontext.lookup("java:comp/env/jdbc/WebNmsDB");
			pooledConnection = ds.getConnection();
			setConnection(pooledConnection);
			// The factory must be bound under WebNMSFactory; each helper is fetched from it by
			// name and cast to its interface.
			NameLookup factory = (NameLookup)icontext.lookup("WebNMSFactory" );
			setJdbcAPI((JdbcAPI)factory.getByName( "JdbcAPI" )); 
			logapi = (LogAPI)factory.getByName("LogAPI");
			apihandle = (ThinMapAPI)factory.getByName("ThinMapAPI");
			setCustomViewScopeAPI((CustomViewScopeAPI)factory.getByName("NmsAuthAdminAPI"));
		}
		catch(Exception err)
		{
			// logapi may still be null when the failure came before its assignment, so the error
			// falls back to a printed stack trace.
			if (logapi != null) 
				error(err.getMessage(),err);
			else 
				err.printStackTrace();
		}
	}
	/**
	 * Lifecycle callbacks only print, except ejbRemove, which also releases the connection.
	 */
	public void ejbCreate() throws RemoteException, CreateException 
	{
		System.out.println(" ejbCreate called");		
	}
	public void ejbRemove() 
	{
		System.out.println("ejbremove called");
		if (pooledConnection != null)
		{
			try
			{
				pooledConnection.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			// Cleared even when close fails, so a repeated ejbRemove does not close again.
			pooledConnection = null;
		}
	}
	public void ejbActivate() 
	{
		System.out.println("ejbactivate called");	
	}
	public void ejbPassivate() 
	{
		System.out.println("ejbpassivate called");	
	}
	public void setSessionContext(SessionContext ctx) 
	{
		System.out.println("setsessioncontext called with context"+ ctx);	
	}
}
