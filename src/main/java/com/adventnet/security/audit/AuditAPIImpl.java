package com.adventnet.security.audit;

import com.adventnet.nms.store.relational.RelationalAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote audit trail, kept in the AuthAudit table through RelationalAuditAPI. An audit
 * records the user, the operation and its status (properties OPERATION and STATUS) at the
 * current time; trails are read and cleared by user, operation and status.
 */
public class AuditAPIImpl extends UnicastRemoteObject implements AuditAPI
{
	private final RelationalAuditAPI relAudit = new RelationalAuditAPI();

	/**
	 * Kept in memory only and starts at 0. audit does not read it.
	 */
	private int auditLevel = 0;

	public AuditAPIImpl() throws RemoteException
	{
		super();
	}

	public void init(Object relationalAPI) throws AuditException
	{
		// A null or a wrongly typed argument is refused before RelationalAuditAPI is touched.
		if (!(relationalAPI instanceof RelationalAPI))
		{
			throw new AuditException("RelationalAPI");
		}
		relAudit.init((RelationalAPI) relationalAPI);
	}

	public void audit(String userName, Properties auditProperties) throws AuditException
	{
		Properties row = new Properties();
		row.put("USERNAME", userName);
		// Timestamp.toString writes yyyy-mm-dd hh:mm:ss.fffffffff.
		row.put("AUDITTIME", new Timestamp(System.currentTimeMillis()).toString());
		if (auditProperties != null)
		{
			// Put after USERNAME and AUDITTIME, so either of these in auditProperties overrides
			// the value set here.
			row.putAll(auditProperties);
		}
		relAudit.audit(row);
	}

	public Vector getAuditTrails(String userName, Properties criteria) throws AuditException
	{
		// Only OPERATION and STATUS of the criteria are used; a missing one is passed as null.
		return relAudit.getAuditTrials(userName, property(criteria, "OPERATION"), property(criteria, "STATUS"));
	}

	public void clearAudit(String userName, Properties criteria) throws AuditException
	{
		relAudit.clearAudit(userName, property(criteria, "OPERATION"), property(criteria, "STATUS"));
	}

	public int getAuditLevel()
	{
		return auditLevel;
	}

	public void setAuditLevel(int level)
	{
		this.auditLevel = level;
	}

	private static String property(Properties properties, String key)
	{
		return properties == null ? null : properties.getProperty(key);
	}
}
