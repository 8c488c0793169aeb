package com.adventnet.nms.security.audit;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.audit.AuditAPIImpl;

import java.rmi.RemoteException;

/**
 * The server's audit API: the audit trail of AuditAPIImpl, registered as a module API of the
 * server (NmsAuthManager binds it as NmsAuditAPI).
 */
public class NmsAuditAPI extends AuditAPIImpl implements CommonModuleAPI
{
	/**
	 * Declares RemoteException because the superclass constructor does.
	 */
	public NmsAuditAPI() throws RemoteException
	{
		super();
	}
}
