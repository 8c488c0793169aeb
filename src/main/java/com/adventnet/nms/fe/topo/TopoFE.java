/*
 * Starts the topology front-end module. It parses its options, exports and binds the RMI proxies
 * and APIs, and builds the session that callers fetch later. isInitialized is set only after every
 * binding and the first getSession call have finished without an exception, so getTopoSession
 * refuses calls until callMain succeeds. The session is built once and cached, either through an
 * EJB narrower or as a local TopoSessionBean wired with thinapi and the other front-end APIs.
 * shutDown unexports and unbinds the same objects in the same single-JVM split.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SessionNarrowerInterface;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoNotificationRegistry;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

/**
 * The function of this class is to launch the topology frontend module.
 */
public class TopoFE implements RunProcessInterface {
    /**
     * Created and bound only when the front end runs outside a single JVM.
     */
    public static transient TopoAPIProxyImpl topoapiproxy = null;

    /**
     * Stays null unless no local TopoNotificationRegistry is found in separate-process mode.
     */
    public static transient TopoNotificationRegistryIfcProxyImpl toponotreg = null;

    /**
     * Chooses in getSession between the EJB narrower path and a locally wired session.
     */
    private static boolean ejbSession = false;

    private static boolean boundProxy = false;

    /**
     * Bound as "ThinTopoAPI" and also handed to the local session.
     */
    private static ThinTopoAPI thinapi = null;

    private static TopoCVAPIImpl topoCV = null;

    private static String topoUrl = null;

    public void callMain(String[] argList) {
        String usage = "[TOPO_SESSION_EJB true/false] [TOPO_URL topo_url] ";
        String[] optionList = { "TOPO_SESSION_EJB",
                "TOPO_URL" };
        // Defaults in option order: "false" for TOPO_SESSION_EJB, none for TOPO_URL.
        String[] optionValues = { "false", null };

        ParseOptions opt = new ParseOptions(argList, optionList, optionValues,
                usage);

        // Any value still null after parsing falls back to NmsUtil.getParameter for the same
        // option name.
        for (int i = 0; i < optionList.length; i++) {

            if (optionValues[i] == null) {
                optionValues[i] = NmsUtil.getParameter(optionList[i]);
            }
        }

        // Only a case-insensitive "true" enables EJB sessions; any other value leaves the flag
        // false.
        if ((optionValues[0] != null) && optionValues[0].equalsIgnoreCase("true")) {
            ejbSession = true;
        }

        if (optionValues[1] != null) {
            topoUrl = optionValues[1];
        }

        try {

            // In a single JVM these proxies are skipped, and shutDown skips them too.
            if (!NmsMainFE.singleJVM) {
                topoapiproxy = new TopoAPIProxyImpl();
                RMIUtil.bindObjectInRegistry(topoapiproxy, "TopoAPI", false);

                TopoNotificationRegistry local = ((TopoNotificationRegistry) NmsUtil
                        .getAPI("TopoNotificationRegistry"));
                // A proxy registry is exported only when no local TopoNotificationRegistry is
                // registered with NmsUtil.
                if (local == null) {
                    toponotreg = new TopoNotificationRegistryIfcProxyImpl();
                    RMIUtil.bindObjectInRegistry(toponotreg, "TopoNotificationRegistry", false);
                }
            }

            thinapi = new ThinTopoAPIImpl();
            RMIUtil.bindObjectInRegistry(thinapi, "ThinTopoAPI", false);
            topoCV = new TopoCVAPIImpl();
            RMIUtil.bindObjectInRegistry(topoCV, "TopoCustomViewAPI", false);
            // The instance is not kept; only its construction is needed here.
            new ListServerFE();
            // Builds and caches the session before the module is marked initialized.
            getSession();
            isInitialized = true;
            NmsLogMgr.TOPOUSER.log("Module TopoFE Initialized", 3);
        }
        catch (Exception ex) {
            // Any exception above leaves isInitialized false, so getTopoSession keeps throwing
            // ModuleNotInitializedException.
            NmsLogMgr.TOPOERR.fail(
                    "Excepiton thrown on Topo FE intialization - Initialization aborted", ex);
        }
    }

    /**
     * Returns whether the TopoFE module is initialized or not.
     * @return true if TopoFE is Initialized.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Static, so the flag is shared by every TopoFE instance and by the static accessors.
     */
    private static boolean isInitialized = false;

    public static void main(String args[]) {
        TopoFE topoFE = new TopoFE();
        topoFE.callMain(args);
    }

    /**
     * This ismethod to get instance of common topo api.
     */
    public static CommonAPI getCommonAPI() {
        // Performs the same lookup as getTopoAPI but returns it as CommonAPI.
        return (CommonAPI) NmsUtil.getAPI("TopoAPI");
    }

    /**
     * This method is used to shutDown 'TopoFE' module. This unexports objects
     * exported earlier and unbinds objects bound to RMI registry.
     */
    public void shutDown() {
        try {
            // Forced unexport (true) drops the objects even while calls are in progress.
            UnicastRemoteObject.unexportObject(thinapi, true);
            UnicastRemoteObject.unexportObject(topoCV, true);
            checkAndUnbind("ThinTopoAPI");
            checkAndUnbind("TopoCustomViewAPI");
            // Mirrors the single-JVM check in callMain, so only objects that were exported get
            // unexported.
            if (!NmsMainFE.singleJVM) {

                UnicastRemoteObject.unexportObject(topoapiproxy, true);
                UnicastRemoteObject.unexportObject(toponotreg, true);
                checkAndUnbind("TopoAPI");
                checkAndUnbind("TopoNotificationRegistry");
            }
        }
        catch (Exception ex) {

            NmsLogMgr.TOPOERR.fail("Exception while unexporting the object ", ex);
        }
    }

    /**
     * Cached after the first successful build and returned by every later call.
     */
    private static TopoSessionBean session = null;

    /**
     * This method is used for getting the instance of toposession to get
     * topoconnction instance
     * @throws ModuleNotInitializedException
     */
    public static TopoSessionBean getTopoSession() throws ModuleNotInitializedException {
        // Logs, then throws, so callers never receive a session before callMain has completed.
        if (!isInitialized) {
            NmsLogMgr.TOPOUSER
                    .log(
                            "Module TopoFE is not yet Initialized.Confirm whether the module is started or not, for this refer conf/NmsProcessesFE.conf file. ",
                            1);
            throw new ModuleNotInitializedException("Module TopoFE is not yet initialized."
                    + "Confirm whether the module is started or not , for this refer "
                    + "conf/NmsProcessesFE.conf file.");
        }

        return getSession();
    }

    private static TopoSessionBean getSession() {

        if (session == null) {
            System.out.println(" Topo Session EJB" + ejbSession);

            if (ejbSession) {

                try {
                    // The EJB narrower is loaded by reflection; if this fails the trace is
                    // printed, session stays null and the next call tries again.
                    SessionNarrowerInterface narrower = (SessionNarrowerInterface) (Class
                            .forName("com.adventnet.nms.fe.topo.ejb.EJBTopoSessionNarrower")).newInstance();
                    session = (TopoSessionBean) narrower.getInstance();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                // The local session draws its connection from NmsUtil.relapi and is wired with the
                // same thinapi bound in callMain.
                session = new TopoSessionBean();
                session.setConnection(NmsUtil.relapi.getConnection());

                session.setAPI(thinapi);
                session.setLogAPI(LogAPIImpl.getAPI());
                session.setJdbcAPI(JdbcAPIImpl.getAPI());
                session.setSeverityAPI(SeverityFEAPIImpl.getAPI());
                session.setCustomViewScopeAPI((CustomViewScopeAPI) NmsUtil
                        .getAPI("NmsAuthAdminAPI"));
            }
        }

        return session;
    }

    /**
     * Returns the TopoAPI registered with NmsUtil.
     */
    public static TopoAPI getTopoAPI() {
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    private void checkAndUnbind(String name) {
        int status = 0;

        try {
            boolean unbind = false;
            status = RMIUtil.getRMIBindStatus(name);
            // Only status 1 is treated as bound; any other status skips the unbind.
            unbind = (status == 1) ? true : false;

            if (unbind) {
                NmsUtil.unbindObjectFromRegistry(name);
            }
        }
        catch (Exception ex) {
            // Failures are logged and swallowed, so shutDown carries on with the remaining names.
            NmsLogMgr.TOPOERR.fail("Exception in unbinding : " + name + ex, null);
        }
    }

    /**
     * This method returns the URL of the topology server in which the module is
     * running
     */
    public static String getTopoUrl() {
        return topoUrl;
    }

}
