package com.adventnet.security.audit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote audit trail of the security service: records what a user did, reads the trails
 * back, and keeps the level of detail recorded.
 */
public interface AuditAPI extends Remote
{
	public void audit(String userName, Properties auditProperties) throws AuditException, RemoteException;

	/**
	 * Clears the trails of the user that match the criteria.
	 */
	public void clearAudit(String userName, Properties criteria) throws AuditException, RemoteException;

	public int getAuditLevel() throws AuditException, RemoteException;

	public Vector getAuditTrails(String userName, Properties criteria) throws AuditException, RemoteException;

	/**
	 * Typed Object; AuditAPIImpl refuses anything that is not a RelationalAPI.
	 */
	public void init(Object relationalAPI) throws AuditException, RemoteException;

	/**
	 * Sets the level of detail to record.
	 */
	public void setAuditLevel(int level) throws AuditException, RemoteException;
}
