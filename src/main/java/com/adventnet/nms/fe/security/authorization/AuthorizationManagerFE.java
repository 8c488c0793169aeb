/*
 * Starts and stops the front end's authorization engine, authorization admin and audit remote
 * services. When singleJVM is not set, callMain creates three proxy objects and binds each in the
 * RMI registry under a fixed name. It also records each one with NmsUtil.setAPI under that same
 * name. Under the same condition, shutDown deregisters the admin proxy from backend updates,
 * unexports the three objects, then unbinds the names still reported as bound.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationAdmin;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class AuthorizationManagerFE implements com.adventnet.nms.util.RunProcessInterface 
{
    /**
     * This becomes true at the end of callMain even if binding failed or nothing was bound.
     */
    private boolean initialized=false;
    public boolean isInitialized()
    {
        return initialized;
    }
    
    public void callMain(String[] args)
    {
	try
	{          
		// In single-JVM mode nothing is created or bound here, and shutDown skips its work under
		// the same flag.
		if(!(com.adventnet.nms.startnms.NmsMainFE.singleJVM))
		{
			AuthorizationEngineProxyImpl authEng = new AuthorizationEngineProxyImpl();
			com.adventnet.nms.rmi.RMIUtil.bindObjectInRegistry(authEng,"NmsAuthEngineAPI",false);

			AuthorizationAdminProxyImpl authAdmin = new AuthorizationAdminProxyImpl();
			com.adventnet.nms.rmi.RMIUtil.bindObjectInRegistry(authAdmin,"NmsAuthAdminAPI",false);

			AuditAPIProxyImpl auditAdmin = new AuditAPIProxyImpl();
			com.adventnet.nms.rmi.RMIUtil.bindObjectInRegistry(auditAdmin,"NmsAuditAPI",false);
            
			// The registry names double as NmsUtil keys, which shutDown uses to find these objects
			// again.
			NmsUtil.setAPI("NmsAuthEngineAPI",authEng);
			NmsUtil.setAPI("NmsAuthAdminAPI",authAdmin);
			NmsUtil.setAPI("NmsAuditAPI",auditAdmin);
        }
	}
	catch(RemoteException ex)
	{
		// The first failing bind skips the remaining creations and setAPI calls. Objects bound
		// before the failure stay bound.
		ex.printStackTrace();
	}
    initialized=true;
    }

    public static void main(String[] args)
    {
        new  AuthorizationManagerFE().callMain(args);
    }

    public void shutDown()
    {
	if(!(com.adventnet.nms.startnms.NmsMainFE.singleJVM))
	{
		// This object is later cast to AuthObserver for deregistration and is also unexported
		// below.
		CustomViewScopeAPI ad=(CustomViewScopeAPI)NmsUtil.getAPI("NmsAuthAdminAPI");
		try
		{
			// A null result from the backend lookup skips deregistration.
			AuthorizationAdmin tempAd=(CustomViewScopeAPI)PureServerUtilsFE.lookupBEAPI("NmsAuthAdminAPI");
			if(tempAd != null)
			{
				tempAd.deRegisterFromAllUpdates((AuthObserver)ad);
			}
		}
		catch(Exception e)
		{
			// The failure is logged and shutdown continues to the unexport step.
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while deRegistering ")+e.getMessage(),null);
		}

	        try
        	{
			AuthorizationEngine authEng = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
			AuditAPI  auditAdmin = (AuditAPI) NmsUtil.getAPI("NmsAuditAPI");
			if (ad != null)
			{
				// Passing true unexports the object even if calls to it are still in progress.
				UnicastRemoteObject.unexportObject(ad, true);
			}
			if (authEng != null)
			{
				UnicastRemoteObject.unexportObject(authEng, true);
			}
			if(auditAdmin != null)
			{
				UnicastRemoteObject.unexportObject(auditAdmin, true);
			}
        	}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unexporting ")+e.getMessage(),null);
		}
		// Unbinding runs even if unexporting failed.
		checkAndUnbind("NmsAuthEngineAPI");
		checkAndUnbind("NmsAuthAdminAPI");
		checkAndUnbind("NmsAuditAPI");
	}
    }
	
	private void checkAndUnbind(String apiName)
	{
		boolean rc = false;
		try
		{
			// Only a status of 1 triggers unbinding. Errors are logged rather than thrown, so each
			// name is handled independently.
			if(com.adventnet.nms.rmi.RMIUtil.getRMIBindStatus(apiName) == 1)
			{
				rc = true;
			}
			if (rc)
			{
				NmsUtil.unbindObjectFromRegistry(apiName);
			}
		}
		catch(Exception ex)
		{
			NmsLogMgr.MISCERR.fail("Exception in unbinding "+apiName+":"+ex,null);
		}
	}
}
