package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Properties;

/**
 * The CollectData of a monitored Oracle database (component "ORACLE"): besides what is collected
 * and how often, the login the data is collected with (user name, password), the instance (SID)
 * to connect to and the JDBC driver class.
 */
public class OracleCollectData extends CollectData
{
	private String userName = null;
	private String password = null;
	private String instanceName = null;
	private String driverName = null;
	private boolean configured = false;
	private String errorMsg = null;

	public OracleCollectData()
	{
		super();
	}

	public String getUserName(){ return userName; }
	public void setUserName(String s){ userName = s; }

	public String getPassword(){ return password; }
	public void setPassword(String s){ password = s; }

	/** The instance (SID) of the database. */
	public String getInstanceName(){ return instanceName; }
	public void setInstanceName(String s){ instanceName = s; }

	/** The JDBC driver class the database is reached with. */
	public String getDriverName(){ return driverName; }
	public void setDriverName(String s){ driverName = s; }

	/** Whether the monitor's login has been configured (set when data collection is scheduled). */
	public boolean getConfigured(){ return configured; }
	public void setConfigured(boolean b){ configured = b; }

	/** The message shown for the monitor while it has no collected data. */
	public String getErrorMsg(){ return errorMsg; }
	public void setErrorMsg(String s){ errorMsg = s; }

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if(userName != null)
			p.put("userName", userName);
		if(password != null)
			p.put("password", password);
		if(instanceName != null)
			p.put("instanceName", instanceName);
		if(driverName != null)
			p.put("driverName", driverName);
		// "configured" is always present; the CollectData store reads it for the CONFIGURED
		// column.
		p.put("configured", String.valueOf(configured));
		if(errorMsg != null)
			p.put("errorMsg", errorMsg);
		return p;
	}

	/** Takes this class's keys out of a copy of p and hands the rest to CollectData. */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// The keys are taken out of a copy, so the caller's properties stay whole and CollectData
		// never sees the login keys.
		Properties rest = (Properties)p.clone();
		String s;
		// A key that is absent keeps the field's current value.
		if((s = (String)rest.remove("userName")) != null)
			userName = s;
		if((s = (String)rest.remove("password")) != null)
			password = s;
		if((s = (String)rest.remove("instanceName")) != null)
			instanceName = s;
		if((s = (String)rest.remove("driverName")) != null)
			driverName = s;
		// Boolean.valueOf is true only for "true" in any case.
		if((s = (String)rest.remove("configured")) != null)
			configured = Boolean.valueOf(s).booleanValue();
		if((s = (String)rest.remove("errorMsg")) != null)
			errorMsg = s;
		super.setProperties(rest);
	}
}
