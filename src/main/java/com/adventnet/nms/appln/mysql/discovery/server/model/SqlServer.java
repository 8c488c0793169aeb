package com.adventnet.nms.appln.mysql.discovery.server.model;

import com.adventnet.nms.applnfw.discovery.server.model.InetService;

import java.util.Properties;

/**
 * A database server found by discovery: an InetService with the JDBC URL, driver and query used to reach it. It is kept in the SqlServer table.
 */
public class SqlServer extends InetService
{
	private String url = null;
	private String driverName = null;
	private String command = null;
	private String userName = null;
	private String password = null;

	public SqlServer()
	{
		super();
		setClassname("SqlServer");
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if(url != null)
			p.put("url", url);
		if(driverName != null)
			p.put("driverName", driverName);
		if(command != null)
			p.put("command", command);
		if(userName != null)
			p.put("userName", userName);
		if(password != null)
			p.put("password", password);
		return p;
	}

	/** Takes this class's fields out of the properties and hands the rest to InetService. */
	public void setProperties(Properties p)
	{
		// A null p is still handed to InetService.
		if(p != null)
		{
			String s;
			// The keys are removed from the caller's own object, so it no longer holds them after
			// the call.
			if((s = (String)p.remove("url")) != null)
				url = s;
			if((s = (String)p.remove("driverName")) != null)
				driverName = s;
			if((s = (String)p.remove("command")) != null)
				command = s;
			if((s = (String)p.remove("userName")) != null)
				userName = s;
			if((s = (String)p.remove("password")) != null)
				password = s;
		}
		super.setProperties(p);
	}
}
