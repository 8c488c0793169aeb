package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

/**
 * The function of this class is to launch the alarms frontend module.
 */
public class AlertFE implements RunProcessInterface
{
    private static boolean isInitialized = false;

    private static AlertSessionBean session = null;

    public void callMain(String[] argList)
    {
        try
        {
            getSession();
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

    public void shutDown()
    {
        isInitialized = false;
        session = null;
    }

    /**
     * Returns the AlertAPI registered with NmsUtil.
     */
    public static AlertAPI getAlertAPI()
    {
        return (AlertAPI) NmsUtil.getAPI("AlertAPI");
    }

    /**
     * Returns the alert session of the front end.
     * @throws ModuleNotInitializedException when AlertFE has not been started
     */
    public static AlertSessionBean getAlertSession() throws ModuleNotInitializedException
    {
        if(!isInitialized)
        {
            NmsLogMgr.ALERTUSER.log("Module AlertFE is not yet Initialized.Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ", 1);
            throw new ModuleNotInitializedException("Module AlertFE is not yet initialized."
                    + "Confirm whether the module is started or not , for this refer "
                    + "conf/NmsProcessesFE.conf file.");
        }
        return getSession();
    }

    private static synchronized AlertSessionBean getSession()
    {
        if(session == null)
        {
            session = new AlertSessionBean();
            session.setConnection(NmsUtil.relapi.getConnection());
            session.setAPI(getAlertAPI());
            session.setLogAPI(LogAPIImpl.getAPI());
            session.setJdbcAPI(JdbcAPIImpl.getAPI());
            session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
            session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI"));
        }
        return session;
    }
}
