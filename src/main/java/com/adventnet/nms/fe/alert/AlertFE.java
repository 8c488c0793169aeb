package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

/**
 * The function of this class is to launch the alarms frontend module: it binds the thin alert API
 * and the alarm custom view API and creates the alarm session of the front end.
 */
public class AlertFE implements RunProcessInterface
{
    /**
     * Static, so every AlertFE instance shares this state. It turns true only after both binds and
     * the session succeed.
     */
    private static boolean isInitialized = false;

    private static AlertSessionBean session = null;

    private static ThinAlertAPIImpl thinapi = null;

    private static AlertCVAPIImpl alertCV = null;

    public void callMain(String[] argList)
    {
        try
        {
            thinapi = new ThinAlertAPIImpl();
            // If a later step throws, isInitialized stays false and getAlertSession keeps
            // refusing. APIs bound before the failure stay bound until shutDown.
            RMIUtil.bindObjectInRegistry(thinapi, "ThinAlertAPI", false);
            alertCV = new AlertCVAPIImpl();
            RMIUtil.bindObjectInRegistry(alertCV, "AlertCustomViewAPI", false);
            // Made here so that a failure to build the session aborts the start-up.
            getSession();
            // Set last, so callers see the module as up only when every step above succeeded.
            isInitialized = true;
            NmsLogMgr.ALERTUSER.log("Module AlertFE Initialized", 3);
        }
        catch(Exception ex)
        {
            NmsLogMgr.ALERTERR.fail("Exception thrown on Alert FE initialization - Initialization aborted", ex);
        }
    }

    /**
     * Returns whether the AlertFE module is initialized or not.
     */
    public boolean isInitialized()
    {
        return isInitialized;
    }

    public static void main(String args[])
    {
        new AlertFE().callMain(args);
    }

    /**
     * Unexports and unbinds the thin alert API and the alarm custom view API.
     */
    public void shutDown()
    {
        // Cleared first, so getAlertSession refuses while the APIs are being unexported.
        isInitialized = false;
        // Dropped so that a later getSession builds a new session with fresh connections and APIs.
        session = null;
        try
        {
            if(thinapi != null)
            {
                // The true flag unexports even while calls are in progress. Unexport comes before
                // unbind, so nothing bound still refers to a live object.
                UnicastRemoteObject.unexportObject(thinapi, true);
                NmsUtil.unbindObjectFromRegistry("ThinAlertAPI");
            }
            if(alertCV != null)
            {
                UnicastRemoteObject.unexportObject(alertCV, true);
                NmsUtil.unbindObjectFromRegistry("AlertCustomViewAPI");
            }
        }
        catch(Exception ex)
        {
            NmsLogMgr.ALERTERR.fail("Exception while unexporting the alert APIs", ex);
        }
    }

    /**
     * Returns the AlertAPI registered with NmsUtil.
     */
    public static AlertAPI getAlertAPI()
    {
        // Null when the alert module has not registered its API.
        return (AlertAPI) NmsUtil.getAPI("AlertAPI");
    }

    /**
     * Returns the alert session of the front end.
     * @throws ModuleNotInitializedException when AlertFE has not been started
     */
    public static AlertSessionBean getAlertSession() throws ModuleNotInitializedException
    {
        // The flag is checked first, because getSession alone would build a session even when the
        // module never started.
        if(!isInitialized)
        {
            NmsLogMgr.ALERTUSER.log("Module AlertFE is not yet Initialized.Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ", 1);
            throw new ModuleNotInitializedException("Module AlertFE is not yet initialized."
                    + "Confirm whether the module is started or not , for this refer "
                    + "conf/NmsProcessesFE.conf file.");
        }
        return getSession();
    }

    /**
     * Synchronized, so concurrent first calls create only one session.
     */
    private static synchronized AlertSessionBean getSession()
    {
        if(session == null)
        {
            session = new AlertSessionBean();
            // The connection is taken once, when the session is created, and kept by it.
            session.setConnection(NmsUtil.relapi.getConnection());
            session.setAPI(getAlertAPI());
            session.setLogAPI(LogAPIImpl.getAPI());
            session.setJdbcAPI(JdbcAPIImpl.getAPI());
            session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
            // The auth admin API is used as the session's custom view scope API.
            session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI"));
        }
        return session;
    }
}
