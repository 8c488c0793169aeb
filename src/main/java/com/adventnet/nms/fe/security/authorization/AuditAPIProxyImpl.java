/*
 * Exposes the audit API to remote clients by forwarding each AuditAPI call to a reference looked
 * up from the backend under the name NmsAuditAPI. The reference is fetched once at construction
 * and again after each backend failover, so calls reach whichever backend the latest lookup found.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.audit.AuditException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

public class AuditAPIProxyImpl extends UnicastRemoteObject implements AuditAPI, CommonModuleAPI, BEFailOverListener
{
    /**
     * Backend audit API that every call is delegated to; it is replaced after a failover and holds
     * null whenever the latest lookup failed.
     */
    private AuditAPI api;

    public AuditAPIProxyImpl() throws RemoteException
    {
        try
        {
            this.api = getAPI();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void init(Object obj) throws RemoteException, AuditException
    {
        this.api.init(obj);
    }

    public void setAuditLevel(int auditLevel) throws RemoteException, AuditException	
    {
        this.api.setAuditLevel(auditLevel);
    }

    public int getAuditLevel() throws RemoteException, AuditException
    {
        return this.api.getAuditLevel();
    }

    public void audit(String category, Properties auditData) throws RemoteException, AuditException
    {
        this.api.audit(category, auditData);
    }

    public void clearAudit(String category, Properties criteria) throws RemoteException, AuditException
    {
        this.api.clearAudit(category, criteria);
    }

    public Vector getAuditTrails(String category, Properties criteria) throws RemoteException, AuditException 
    {
        return this.api.getAuditTrails(category, criteria);
    }

    /**
     * Nothing needs to happen before a failover; the reference is swapped only afterwards.
     */
    public void preBEFailOverNotification(BEFailOverEvent be)
    {

    }

    /**
     * Re-runs the lookup once the backend has switched, so later calls go to the new backend; the
     * new reference is logged at level 4.
     */
    public void postBEFailOverNotification(BEFailOverEvent be)
    {
        be.getNewBEHost();
        try
        {
            this.api = this.api = getAPI();
            NmsLogMgr.MISCUSER.log("NmsAuditAPI: " + this.api, 4);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting NmsAuditAPI in AuditAPIProxyImpl. " + e,e);
        }
    }

    /**
     * Looks up the backend API by name; a lookup or cast failure is logged and yields null rather
     * than an exception.
     */
    private AuditAPI getAPI()
    {
        AuditAPI api = null;

        try
        {
            api = (AuditAPI)PureServerUtilsFE.lookupBEAPI("NmsAuditAPI");
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCERR.fail("Problem in getting NmsAuditAPI in AuditAPIProxyImpl "+e,e);
        }

        return api;
    }
}
