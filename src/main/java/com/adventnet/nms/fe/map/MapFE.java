package com.adventnet.nms.fe.map;

import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SessionNarrowerInterface;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.mapdb.MapCustomViewApiImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

/**
 * Launches the map front-end module: binds the ThinMapAPI, starts the map socket server
 * (MapServerFE) and makes the map session the map clients work through.
 * Options: MAP_SESSION_EJB true/false (the session comes from the EJB narrower),
 * MAX_QUERY_EXP n (the most values one SQL IN list of the map session may hold).
 */
public class MapFE implements RunProcessInterface
{
    /** The most values one SQL IN list of the map session holds; -1 leaves the database default. */
    public static int maxQueryExp = -1;

    /**
     * Only ever set to true, so a later start in the same JVM without the option keeps the EJB
     * session.
     */
    private static boolean ejbSession = false;
    private static boolean isInitialized = false;
    private static ThinMapAPI thinapi = null;
    private static MapSessionBean session = null;
    /**
     * A custom map API, when one is set here, takes precedence over the back end's (see
     * MapAPIProxyImpl, MapUpdateClient); none is set in this version, so they use the back end.
     */
    private static MapCustomViewApiImpl customAPI = null;

    public void callMain(String[] argList)
    {
        String usage = "[MAP_SESSION_EJB true/false] [MAX_QUERY_EXP n] ";
        String[] optionList = { "MAP_SESSION_EJB", "MAX_QUERY_EXP" };
        String[] optionValues = { "false", null };
        // The ParseOptions object is dropped, so it can report only through optionValues.
        // MAX_QUERY_EXP has no default and can fall back to the NmsUtil parameter; MAP_SESSION_EJB
        // defaults to "false" and so never does.
        new ParseOptions(argList, optionList, optionValues, usage);
        for (int i = 0; i < optionList.length; i++)
        {
            if (optionValues[i] == null)
            {
                optionValues[i] = NmsUtil.getParameter(optionList[i]);
            }
        }
        // Any value other than "true", in any letter case, keeps the local session.
        if ((optionValues[0] != null) && optionValues[0].equalsIgnoreCase("true"))
        {
            ejbSession = true;
        }
        if (optionValues[1] != null)
        {
            try
            {
                // e.g. " 500 " gives 500. A value that is not a number is logged and leaves
                // maxQueryExp as it was, -1 on a first start.
                maxQueryExp = Integer.parseInt(optionValues[1].trim());
            }
            catch (NumberFormatException nfe)
            {
                NmsLogMgr.MAPERR.fail("MapFE : MAX_QUERY_EXP is no number : " + optionValues[1], null);
            }
        }
        try
        {
            thinapi = new ThinMapAPIImpl();
            RMIUtil.bindObjectInRegistry(thinapi, "ThinMapAPI", false);
            new MapServerFE();
            // Unlike EventFE, the flag is set before getSession. getSession does not check the
            // flag, and the catch below resets it if getSession throws.
            isInitialized = true;
            getSession();
            NmsLogMgr.MAPUSER.log("Module MapFE Initialized", 3);
        }
        catch (Exception ex)
        {
            isInitialized = false;
            NmsLogMgr.MAPERR.fail("Exception thrown on Map FE initialization - Initialization aborted", ex);
        }
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void shutDown()
    {
        try
        {
            if (thinapi != null)
            {
                UnicastRemoteObject.unexportObject(thinapi, true);
                // Unbinds only when getRMIBindStatus returns 1; any other status leaves the
                // registry untouched.
                if (RMIUtil.getRMIBindStatus("ThinMapAPI") == 1)
                {
                    NmsUtil.unbindObjectFromRegistry("ThinMapAPI");
                }
            }
        }
        catch (Exception ex)
        {
            NmsLogMgr.MAPERR.fail("Exception while unexporting the object ", ex);
        }
        // session is not cleared here, unlike EventFE, so a restart reuses the old session.
        isInitialized = false;
    }

    public static void main(String[] args)
    {
        new MapFE().callMain(args);
    }

    /**
     * The map session of this front end.
     * @throws ModuleNotInitializedException when the module has not been started
     */
    public static MapSessionBean getMapSession() throws ModuleNotInitializedException
    {
        if (!isInitialized)
        {
            NmsLogMgr.MAPUSER.log("Module MapFE is not yet Initialized. Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ", 1);
            throw new ModuleNotInitializedException("Module MapFE is not yet initialized. Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file.");
        }
        return getSession();
    }

    private static synchronized MapSessionBean getSession()
    {
        if (session == null)
        {
            if (ejbSession)
            {
                try
                {
                    // Loaded by name, so the EJB narrower class is needed only when
                    // MAP_SESSION_EJB is true. The narrower is handed no APIs here. If getInstance
                    // returns anything but a MapSessionBean, the cast throws; any failure leaves
                    // session null, so the next call tries again.
                    SessionNarrowerInterface narrower = (SessionNarrowerInterface) Class.forName("com.adventnet.nms.fe.map.ejb.EJBMapSessionNarrower").newInstance();
                    session = (MapSessionBean) narrower.getInstance();
                }
                catch (Exception ex)
                {
                    NmsLogMgr.MAPERR.fail("MapFE : cannot get the map session EJB", ex);
                }
            }
            else
            {
                // The local session is set up in the same order as EventFE's, connection first.
                session = new MapSessionBean();
                session.setConnection(NmsUtil.relapi.getConnection());
                session.setAPI(thinapi);
                session.setLogAPI(LogAPIImpl.getAPI());
                session.setJdbcAPI(JdbcAPIImpl.getAPI());
                session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
                session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI"));
            }
        }
        return session;
    }

    /**
     * The back end's map API.
     */
    public static MapAPI getMapAPI()
    {
        return (MapAPI) NmsUtil.getAPI("MapAPI");
    }

    public static MapCustomViewApiImpl getCustomAPI()
    {
        return customAPI;
    }
}
