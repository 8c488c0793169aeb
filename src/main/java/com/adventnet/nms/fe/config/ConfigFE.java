/*
 * Starts the front-end configuration module. It publishes RMI objects for the configuration
 * factory proxy, the thin configuration API and the audit custom-view API, builds the shared audit
 * session bean, and marks the module initialized. All state is held in static fields, so callMain,
 * main, getAuditSession and shutDown all work on one set of objects. The factory proxy is created
 * and bound only when the front end is not running in a single JVM. getAuditSession refuses to
 * hand out the bean until the initialized flag is set.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.ConfigAPIFactory;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.SeverityFEAPIImpl;
import com.adventnet.nms.fe.log.LogAPIImpl;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.server.UnicastRemoteObject;

public class ConfigFE implements RunProcessInterface
{

	/**
	 * Stays null in single-JVM mode because publishConfigAPIProxy skips it there; it also serves
	 * as the guard against publishing twice.
	 */
	private static ConfigAPIFactoryProxyImpl configapiproxy = null;
	private static ThinDeviceConfigAPI thinapi = null;

    /**
     * Scratch flag that shutDown reuses for each registry name.
     */
    private static boolean boundProxy = false;

	public ConfigFE()
	{
	}

	/**
	 * Order matters: the RMI objects are published first, then the session bean is built, and only
	 * after the audit server is created is the flag set that lets getAuditSession succeed.
	 */
	public void callMain( String args[] )
	{
		execute(args);
		getSession();
        new AuditServer();
        isInitialized = true;
	}

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Static, so it is set by whichever entry point finishes and is seen by every instance.
     */
    private static boolean isInitialized = false;

	public void shutDown()
	{
		try
		{
            // Mirrors publishConfigAPIProxy: the factory proxy exists only outside single-JVM
            // mode.
            if (!NmsMainFE.singleJVM)
            {
                // The name is unbound only when the status equals 1, but the object is unexported
                // either way.
                boundProxy = RMIUtil.getRMIBindStatus("ConfigurationAPI") == 1;
                if (boundProxy)
                {
                    NmsUtil.unbindObjectFromRegistry("ConfigurationAPI");
                }
                UnicastRemoteObject.unexportObject(configapiproxy, true);
            }


            boundProxy = RMIUtil.getRMIBindStatus("AuditCustomViewAPI") == 1;
            if (boundProxy)
            {
                NmsUtil.unbindObjectFromRegistry("AuditCustomViewAPI");
            }
            UnicastRemoteObject.unexportObject(auditCV, true);

            boundProxy = RMIUtil.getRMIBindStatus("ThinDeviceConfigAPI") == 1;
            if (boundProxy)
            {
                NmsUtil.unbindObjectFromRegistry("ThinDeviceConfigAPI");
            }
			// An exception at any step skips the remaining unbind and unexport steps, and all of
			// them are reported in one log line.
			UnicastRemoteObject.unexportObject(thinapi, true);
		}
		catch(Exception ex)
		{
			ConfigLogger.CONFIGERR.log("Exception in unbinding ConfigurationAPI : "+ex, 1);
		}
	}

	/**
	 * Unlike callMain, this does not build the session bean or create the audit server, yet it
	 * still sets the initialized flag.
	 */
	public static void main(String args[])
	{

		new ConfigFE();
		execute(args);
		isInitialized = true;
	}


	public static void execute(String args[])
	{

		publishConfigAPIProxy();
		bindAuditCustomViewAPI();
		ConfigLogger.CONFIGOUT.log("Module ConfigFE Initialized",1);
	}

    private static AuditCustomViewAPI auditCV = null;

    /**
     * Runs once: a non-null auditCV means this already ran. If binding throws, auditCV stays
     * assigned, so later calls will not retry the bind.
     */
    private static void bindAuditCustomViewAPI()
    {
        if (auditCV != null)
        {
            return;
        }

        try
        {
            auditCV = new AuditCVAPIImpl();
            RMIUtil.bindObjectInRegistry(auditCV,"AuditCustomViewAPI",false);
        }
        catch(Exception e)
        {
            ConfigLogger.CONFIGERR.log("In ConfigFE: RMI Bind Exception. AuditCustomViewAPI " +
                "won't be accessible via RMI "+e,1);
        }
    }

	/**
	 * The null check covers only the factory proxy; in single-JVM mode that field stays null, so
	 * each call creates and binds a new thin API.
	 */
	private static void publishConfigAPIProxy()
	{
        if (configapiproxy != null)
        {
            return;
        }
		try
		{
            if (!NmsMainFE.singleJVM) {
                configapiproxy = new ConfigAPIFactoryProxyImpl();
                RMIUtil.bindObjectInRegistry(configapiproxy,"ConfigurationAPI",false);
            }


            // Bound in both modes, but skipped if the factory proxy's bind above throws.
            thinapi = new ThinDeviceConfigAPIImpl();
            RMIUtil.bindObjectInRegistry(thinapi,"ThinDeviceConfigAPI",false);
		}
		catch(Exception ex)
		{
			ConfigLogger.CONFIGERR.log("In ConfigFE: RMI Bind Exception. ConfigurationAPI won't be accessible via RMI "+ex,1);
		}
	}
	public static ConfigAPIFactory getConfigAPIFactory()
	{
		ConfigAPIFactory confapi = null;
		// Polls until the registry lookup returns non-null, with no time limit; an interrupt is
		// ignored and the loop continues.
		while(confapi == null)
		{
			try
			{
				confapi = (ConfigAPIFactory) NmsUtil.getAPI("ConfigurationAPI");
				Thread.sleep(100);
			}
			catch(InterruptedException ex1)
			{
			}
		}
		return confapi;
	}

    private static AuditSessionBean session = null;

    public static AuditSessionBean getAuditSession()
        throws ModuleNotInitializedException
    {
        // Throws until callMain or main has set the flag; the same message is logged and carried
        // by the exception.
        if (!isInitialized)
        {
            ConfigLogger.CONFIGERR.log("Module ConfigFE is not yet "+
                    "Initialized. Confirm whether the module is started or not, "+
                    "for this refer conf/NmsProcessesFE.conf file. ",
                    1);
            throw new ModuleNotInitializedException("Module ConfigFE is not " +
                    "yet initialized.Confirm whether the module is started or " +
                    "not, for this refer conf/NmsProcessesFE.conf file.");
        }
        return getSession();
    }


    private static CustomViewScopeAPI getCustomViewScopeAPI()
	{
		CustomViewScopeAPI customViewScopeAPI = null;

		while(customViewScopeAPI == null)
		{
			try
			{
				customViewScopeAPI = (CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI");
					Thread.sleep(100);
			}
			catch(InterruptedException ex1)
			{
			}
		}
		return customViewScopeAPI;
	}



	/**
	 * Builds the bean lazily, once, and wires in the database connection and the log, JDBC,
	 * severity and custom-view scope APIs; later calls return the same instance. The scope lookup
	 * can block until the authorization API becomes available.
	 */
	private static AuditSessionBean getSession()
	{
        if (session == null)
        {
            session = new AuditSessionBean();

            session.setConnection(NmsUtil.relapi.getConnection());

            session.setLogAPI (LogAPIImpl.getAPI());

            JdbcAPI jdbcAPI = JdbcAPIImpl.getAPI();
            session.setJdbcAPI (jdbcAPI);

            session.setSeverityAPI(SeverityFEAPIImpl.getAPI());

			session.setCustomViewScopeAPI(getCustomViewScopeAPI());
        }

     	return session;
	}

}
