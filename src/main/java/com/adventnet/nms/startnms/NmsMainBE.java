/*
 * Starts the back-end server process. main first takes ROOT_DIR, reads the server parameters, and
 * then applies every command-line option on top of them. It then runs the configuration, license
 * and JSP checks and settles the webserver.rootdir system property. Next it takes one of three
 * paths through BEFailOverManager: a primary records itself and starts all processes; a standby
 * registers with the primary, may start a hot-standby subset, and becomes primary once doFailOver
 * returns true; and with failover off the server starts standalone. The static fields proto,
 * be_port, failOver and processes_small are shared by these steps, so startNMSProcesses depends on
 * main having set them. In hot-standby mode it also depends on startHotStandbyProcesses having
 * created processes_small first.
 */
package com.adventnet.nms.startnms;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.StandbyShutDownHook;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.commonbe.NotificationBEServer;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.LogSessionBE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import jdbc.CreateSchema;

public class NmsMainBE {

 /**
  * Holds the text "true" or "false" rather than a boolean; only a SERVICE option whose value is
  * exactly "true" changes it, and later checks compare it with equalsIgnoreCase.
  */
 public static String service = "false";

 /**
  * Transport between back end and front end; the BE_FE server parameter replaces the "TCP" default
  * and a BE_FE option replaces both.
  */
 private static String proto = "TCP";
    /**
     * Zero unless NMS_BE_PORT comes from the parameters or the options; with TCP, zero is later
     * replaced by the bound socket's port when one exists.
     */
    private static int be_port = 0;
    private static final String progName = "NmsMainBE";
    private static Wield wd = null;
    /**
     * Cleared only by the two-argument main, which makes main skip creating and closing the
     * CreateSchema instance.
     */
    private static boolean runCreateSchema = true;
    /**
     * Defaults to true; the NMS_BE_FAILOVER option and a BEFailOver value of "false" in the module
     * properties can both turn it off.
     */
    private static boolean failOver = true;
    /**
     * Created either by startNMSProcesses or by startHotStandbyProcesses; the standby branch of
     * startNMSProcesses calls it without creating it, so the hot-standby start must come first.
     */
    private static BeginSmallProcess processes_small = null;
    
	/**
	 * Entry point for a caller that already holds a Wield; storing it makes doLicenseCheck skip
	 * its own validation block, and schema creation is also turned off before the normal start
	 * runs.
	 */
	public static void main(String[] args, Wield wd) {
		NmsMainBE.wd = wd;
		runCreateSchema = false;
		main(args);
	}
    public static void main (String args[]) {
	 InternalUtil.setInternalProperty("SERVER_TYPE","BE");
        // Renames only default-named threads, so "Thread-0" becomes "NmsMainBE" while a thread
        // called "main" keeps its name.
        if(Thread.currentThread().getName().startsWith("Thread")){
        Thread.currentThread().setName(progName);
        }
	PureServerUtils.smallNet = true;

	// This first pass acts only on ROOT_DIR, before readServerParams runs; all other options are
	// applied in the second pass so that they override the values read from the parameters file.
	int argc = args.length;
	int argn = 0;
	String s = "";
	while ( argn < argc ) {
		if ( args[argn].equals("ROOT_DIR") && (argn+1 < argc) ) {
			++argn;
			PureUtils.rootDir = args[argn];

			File f = new File(PureUtils.rootDir);
			PureUtils.rootDir = f.getAbsolutePath() ;

			// The slash rewrite happens only when a separator had to be added, e.g. "C:\nms" on
			// Windows becomes "C:\nms\" and then "C:/nms/"; a path that already ends with a
			// separator is left as it is.
			if ( ! PureUtils.rootDir.endsWith(File.separator) ) {
				PureUtils.rootDir = PureUtils.rootDir + File.separator;
				if ( PureUtils.rootDir.indexOf("\\") != -1) {
					PureUtils.rootDir = PureUtils.rootDir.replace('\\', '/');
				}
			}
			PureUtils.usersDir = PureUtils.rootDir;
		}
		++argn;
	}

	try {
		// A read failure is only reported, and startup continues with whatever parameters are
		// available.
		NmsUtil.readServerParams();
	} catch (IOException exec) {
		System.err.println(NmsUtil.GetString("Error in reading serverparameters.conf "));
	}
	s = "";
	PureServerUtils.useJDBC = true;
	if ( (s = NmsUtil.getParameter("NMS_BE_PORT")) !=  null ){
	    be_port = Integer.parseInt(s);
	}

	if ( (s = NmsUtil.getParameter("COUNTRY")) != null ) {
		NmsUtil.country = s;
	}

	if ( (s = NmsUtil.getParameter("LANGUAGE")) != null ) {
		NmsUtil.language = s;
	}
	if ( (s = NmsUtil.getParameter("BE_FE")) != null ) {
		proto = s;
	}
	// Second pass: each recognised option consumes its value, so argn moves two places per option,
	// and every accepted value is also stored as an internal property.
	argn = 0;
	while ( argn < argc ) {

		if ( args[argn].equals("ROOT_DIR") && (argn+1 < argc) ) {
			++argn;
			PureUtils.rootDir = args[argn];

			File f = new File(PureUtils.rootDir);
			PureUtils.rootDir = f.getAbsolutePath() ;

			if ( ! PureUtils.rootDir.endsWith(File.separator) ) {
				PureUtils.rootDir = PureUtils.rootDir + File.separator;
				if ( PureUtils.rootDir.indexOf("\\") != -1) {
					PureUtils.rootDir = PureUtils.rootDir.replace('\\', '/');
				}
			}
                        InternalUtil.setInternalProperty("ROOT_DIR",PureUtils.rootDir);
		}
		else if ( args[argn].equals("USERS_DIR") && (argn+1 < argc) ) {
			++argn;
			PureUtils.usersDir = args[argn];
                        InternalUtil.setInternalProperty("USERS_DIR",PureUtils.usersDir);
		}
		else if ( args[argn].equals("NMS_BE_PORT") && (argn+1 < argc) ) {
			++argn;

			try {
				// A negative or non-numeric port goes to usage(), which exits with status 1, so
				// the property below is set only for a valid port.
				be_port = Integer.parseInt(args[argn]);
				if (be_port < 0) {
					throw new Exception("The NMS BE Port value should be a non negative integer");
				}
			} catch (Exception ex) {
				System.err.println(NmsUtil.GetString("Invalid NMS_BE_PORT value.") +ex);
				usage();
			}
                        InternalUtil.setInternalProperty("NMS_BE_PORT",args[argn]);

		}
		else if ( args[argn].equals("COUNTRY") && (argn+1 < argc) ) {
			++argn;
			NmsUtil.country = args[argn];
			InternalUtil.setInternalProperty("COUNTRY",NmsUtil.country);


		}
		else if ( args[argn].equals("LANGUAGE") && (argn+1 < argc) ) {
			++argn;
			NmsUtil.language = args[argn];
                        InternalUtil.setInternalProperty("LANGUAGE",NmsUtil.language);
		}

		else if ( args[argn].equals("NATIVE_PING") && (argn+1 < argc) ) {
			++argn;
			String st=args[argn];
			// Only the exact value "true" turns native ping on; any other value leaves the current
			// setting but is still stored as the property.
			if(st.equals("true"))
			    NmsUtil.nativePing=true;
			InternalUtil.setInternalProperty("NATIVE_PING",st);
		}
	else if ( args[argn].equals("BE_FE") && (argn+1 < argc) ) {

			++argn;
			proto = args[argn];
                        InternalUtil.setInternalProperty("BE_FE",proto);

		}

	else if ( args[argn].equals("SERVICE") && (argn+1 < argc) ) {

	    ++argn;
	    String st = args[argn];
	    if(st.equals("true"))
		service = "true";
	    InternalUtil.setInternalProperty("SERVICE",st);

	}

		else if ( args[argn].equals("NMS_BE_FAILOVER") && (argn+1 < argc) ) {
			++argn;
			// Trimmed and lower-cased, so " TRUE " enables failover; any other value, including a
			// typo, disables it.
			String arg = args[argn].trim().toLowerCase();
			if ( arg.equals("true") ) {
				failOver = true;
			} else {
				failOver = false;
			}
		} else {

			// This also catches a known option given as the last argument with no value, e.g. a
			// trailing "COUNTRY", because its guard fails; usage() then ends the process.
			System.err.println(NmsUtil.GetString("Unknown option :") + args[argn]);
			usage();
		}
		++argn;
	}
	// Records the command-line choice; the license module properties checked further down can
	// still switch it to "false".
	if (failOver) {
		InternalUtil.setInternalProperty("NMS_BE_FAILOVER","true");
	} else {
		InternalUtil.setInternalProperty("NMS_BE_FAILOVER","false");
	}

	// Runs only after COUNTRY and LANGUAGE have their final values from the parameters and the
	// options.
	FrameworkAPI.initializeResourceBundle();

	// If conf/SP.txt exists under the root directory, startup stops with exit status 1 until the
	// configuration files are updated.
	if ( new File(PureUtils.rootDir+"conf/SP.txt").exists() ) {
		System.err.println(NmsUtil.GetString("Configuration files  are not up-to-date with the applied service pack. Please update the files using the ConfigurationUpdater tool and then start the server"));
		System.exit(1);
	}
	// Runs before any schema or framework work, and can end the process with status 0.
	doLicenseCheck();
        CreateSchema cschema = null;
        if( runCreateSchema ) { // skipped when started through main(String[], Wield)
            cschema = new CreateSchema();
            cschema.init(new String[] { "NMS_HOME",PureUtils.rootDir});
        }
	FrameworkAPI.init();

	InitializeServer.setServerParams();

	showLicenseDetails();

	try {
	    // A failure here is printed and startup goes on; the schema connections are closed
	    // afterwards only if this run created the schema instance.
	    RelationalUtil.initMetaInfo();
	} catch(Exception e) {
		System.err.println(NmsUtil.GetString("Excepion in meta "));
		e.printStackTrace();
	}
        if ( cschema != null ) {
            cschema.closeAllConnections();
        }
	if(System.getProperty("webserver.rootdir") == null)
	{
	    // Default when the property is unset: the root directory without its trailing separator
	    // plus "apache", e.g. "/opt/nms/" gives "/opt/nms/apache".
	    String dir = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1)+File.separator+"apache";
	    System.getProperties().put("webserver.rootdir", dir);
	}

	// resolve a relative webserver.rootdir against the root directory
	if(System.getProperty("webserver.rootdir").equals(".") || System.getProperty("webserver.rootdir").equals("./") || System.getProperty("webserver.rootdir").equals(".\\"))
	{
	    // A bare "." style value maps to the root directory itself, e.g. "/opt/nms/" gives
	    // "/opt/nms".
	    String dir = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1);
	    System.getProperties().put("webserver.rootdir", dir);
	}
	else if ( (System.getProperty("webserver.rootdir")).startsWith(".\\") || (System.getProperty("webserver.rootdir")).startsWith("./"))
	{
	    String dir = System.getProperty("webserver.rootdir");
	    // Drops only the leading dot, e.g. "./apache" becomes "/apache" and then "/opt/nms/apache"
	    // for root "/opt/nms/".
	    dir = dir.substring(1);
	    if(PureUtils.rootDir.endsWith("/") || PureUtils.rootDir.endsWith("\\"))
		dir = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1)+ dir;
	    else
		dir = PureUtils.rootDir + dir;
	    System.getProperties().put("webserver.rootdir", dir);
	}

	String webdir = System.getProperty("webserver.rootdir");
	// Every forward slash is turned into the platform separator, so on Windows the stored path
	// uses backslashes only.
	webdir = webdir.replace('/', File.separator.charAt(0));
	System.getProperties().put("webserver.rootdir",webdir);

	//HACK TO RUN NET COMMNAD
	if(service.equalsIgnoreCase("true")){
	    // Runs only when started with SERVICE true, followed by a half-second pause before the
	    // checks continue.
	    PureServerUtils.executeNetstatCommand();

	    try{
		Thread.sleep(500);
	    }catch(Exception nested){}

	}
//begin jsp chcek
	File jspFile=new File(PureUtils.rootDir+"conf/JSP.txt");
	// A JSP.txt whose MANDATORY value is "true" stops startup with status 1; otherwise the same
	// notice is printed as a warning and startup continues.
	if(jspFile.exists()){
	    String valueForMandator=PureServerUtils.getValue(jspFile,"MANDATORY");
	    if(valueForMandator!=null && valueForMandator.equalsIgnoreCase("true"))
	    {
		System.err.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool and then start the server."));
		SystemUtil.cerr.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool and then start the server."));
		System.exit(1);
	    }
	    else
		System.err.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool."));
	}
//jsp check end


	if ( argn != argc || !PureServerUtils.smallNet ) {

		usage();
	}
         Properties proplic = new Properties();
		try {
			// Replaces any Wield set earlier; if reading the module properties fails, the
			// exception is printed and failover keeps its current value.
			wd = Wield.getInstance();
		    proplic = wd.getModuleProperties("ServerFramework");
			if(proplic != null){
                String str = (String)proplic.get("BEFailOver");
      			if (( str != null) && (str.equalsIgnoreCase("false"))) {
			                   failOver = false;
			                   InternalUtil.setInternalProperty("NMS_BE_FAILOVER","false");
      			}
            }
		} catch (Exception e) {
            e.printStackTrace();
		}

		// Carries the web port and protocol, host address, BE port and RMI registry port handed to
		// each BEFailOverManager call below.
		BEServerData data = new BEServerData();
		boolean primaryRole = BEFailOverManager.getInstance().isPrimaryRole();

	boolean isHttpsEnabled=true;
	int webServerPort=0;

	String sslEnabled= System.getProperty("am.ssl.enabled");
	String serverTypeIS=System.getProperty("serverType");
	// When serverType is unset, AAM or MAS, ssl.port is always used; for other types, HTTP on
	// webserver.port is chosen only when am.ssl.enabled is exactly "false".
	if((serverTypeIS != null) && !( serverTypeIS.equals("AAM") || serverTypeIS.equals("MAS") ))
	{
		if((sslEnabled != null) && (sslEnabled.equals("false") )) //system property am.ssl.enabled is false
		{
			isHttpsEnabled=false;
			webServerPort=Integer.parseInt(System.getProperty("webserver.port"));
		}
		else
		{
				try{
					// If ssl.port is missing or not numeric, the message is printed and
					// webServerPort stays 0.
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}

		}
	}
	else
	{
				try{
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}
	}

	data.setWebServerPort(webServerPort);
	if(isHttpsEnabled)
	{
		data.setWebProtocol("https");
	}
	else
	{
		data.setWebProtocol("http");
	}
		// The primary records its address and ports through makeDBEntryForPrimary before the
		// failover decision below.
		if ( primaryRole ) {

			int port = proto.equalsIgnoreCase("TCP") ? be_port : -1;
			// An effective port of 0 means an ephemeral port was requested, so the port actually
			// bound by the BE server socket is recorded instead when that socket already exists (else
			// 0 is recorded); -1 marks the non-TCP transport, which has no BE port.
			port = (port == 0 && PureServerUtilsBE.serverSocketBE != null) ? PureServerUtilsBE.serverSocketBE.getLocalPort() : port;
			// The registry port is read again here and in the failover branch below, so both
			// records carry the same source value.
			int rmiPort = NmsUtil.getRegistryPort();
			String address = null;
			try {
				address = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException uhe) {
				uhe.printStackTrace();
			}

			data.setHostAddress(address);
			data.setBePort(port);
			data.setRmiRegPort(rmiPort);
			BEFailOverManager.getInstance().makeDBEntryForPrimary(data);
		}

		// The port is derived with the same rule as in the primary block above, so both paths
		// report the same BE port.
		if ( failOver ) {
			int port = proto.equalsIgnoreCase("TCP") ? be_port : -1;
			port = (port == 0 && PureServerUtilsBE.serverSocketBE != null) ? PureServerUtilsBE.serverSocketBE.getLocalPort() : port;

			int rmiPort = NmsUtil.getRegistryPort();

			// A standby sends its host name, web server port if known, BE port and RMI registry
			// port to the primary as plain string properties.
			if ( ! primaryRole ) {
				Properties standbyProps = new Properties();
				String standbyHost = null;
				try {
					standbyHost = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					uhe.printStackTrace();
				}

				standbyProps.setProperty("HOSTNAME", standbyHost );

				String webserverport = null;

				// Unlike the earlier choice, the standby uses webserver.port only when serverType
				// is exactly "NORM" and SSL is off; all other cases take ssl.port, which may be
				// null and is then left out.
				if((serverTypeIS != null) && serverTypeIS.equals("NORM") )
				{
					if((sslEnabled != null) && (sslEnabled.equals("false"))  ) //system property am.ssl.enabled is false
					{
				webserverport = System.getProperty("webserver.port");
					}
					else
					{
						try{
								webserverport= System.getProperty("ssl.port");
							}catch(Exception ex)
							{
								System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
							}
					}
				}
				else
				{
						try{
								webserverport= System.getProperty("ssl.port");
							}catch(Exception ex)
							{
								System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
							}

				}

				if ( webserverport!= null ) {
					standbyProps.setProperty("WEBSERVER_PORT", webserverport);
				}

				standbyProps.setProperty("NMSBEPORT",Integer.toString(port));
				standbyProps.setProperty("RMI_REG_PORT", Integer.toString(rmiPort));

				BEFailOverManager.getInstance().registerToPrimaryServer(standbyProps);
			}

			// Removes the sysout.stream and syserr.stream entries from the system properties
			// whenever they are present, before the startup message is printed.
			Properties prop = System.getProperties();
			PrintStream so = (PrintStream)prop.get("sysout.stream");
			if(so != null)
			{
				prop.remove("sysout.stream");
			}
			PrintStream se = (PrintStream)prop.get("syserr.stream");
			if(se != null)
			{
				prop.remove("syserr.stream");
			}

			// Prints nothing for a standby, because printStartupMessage returns at once when
			// primaryRole is false.
			printStartupMessage(primaryRole);
			if ( primaryRole ) {
				String address = null;
				try {
					address = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException uhe) {
					uhe.printStackTrace();
				}
				data.setHostAddress(address);
				data.setBePort(port);
				data.setRmiRegPort(rmiPort);
				// The primary completes its failover tasks with the collected data and only then
				// starts its processes.
				BEFailOverManager.getInstance().doPrimaryTasks(data);
				startNMSProcesses();
			} else {
				SystemUtil.cout.println("");
				data.setBePort(port);
				data.setRmiRegPort(rmiPort);

	// The standby works out the web port and protocol again with the "NORM" rule before handing
	// the data to doFailOver.
	if((serverTypeIS != null) && serverTypeIS.equals("NORM") )
	{
		if((sslEnabled != null) && (sslEnabled.equals("false")))
		{
			isHttpsEnabled=false;
			webServerPort=Integer.parseInt(System.getProperty("webserver.port"));
		}
		else{
				try{
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}

		}
	}
	else
	{
	    	try{
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}


	}
	data.setWebServerPort(webServerPort);
			if(isHttpsEnabled)
			{
				data.setWebProtocol("https");
			}
			else
			{
				data.setWebProtocol("http");
			}
				// In hot-standby mode a subset of modules starts now; startNMSProcesses later
				// starts the rest through processes_small.
				if ( NmsUtil.isHotStandbyEnabled() ) {
					startHotStandbyProcesses();
				}

				// Only a true result lets the standby take over; false prints an error and ends
				// the process with status 5.
				boolean goAhead = BEFailOverManager.getInstance().doFailOver(data);
				if ( goAhead ) {
					try {
						Runtime rt = Runtime.getRuntime();
						// Runtime.removeShutdownHook is called through reflection with the
						// StandbyShutDownHook singleton; any failure is only printed, and the
						// takeover continues.
						Method method = Runtime.class.getMethod("removeShutdownHook",new Class[] {Thread.class});
						method.invoke(rt, new Object[] {StandbyShutDownHook.getInstance()});
					} catch (Exception sht) {
						System.err.println(NmsUtil.GetString("Exception while removing standby shutdown hook.")+sht.getMessage());
					}
					data.setBePort(port);
					data.setRmiRegPort(rmiPort);
	// The web port and protocol are worked out a third time with the same "NORM" rule before
	// makePrimary receives the data.
	if((serverTypeIS != null) && serverTypeIS.equals("NORM") )
	{
		if((sslEnabled != null) && sslEnabled.equals("false")  ) //system property am.ssl.enabled is false
		{
			isHttpsEnabled=false;
			webServerPort=Integer.parseInt(System.getProperty("webserver.port"));
		}
		else{
				try{
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}
		}
	}
	else
	{
	    	try{
					webServerPort= Integer.parseInt(System.getProperty("ssl.port"));
				}catch(Exception ex)
				{
					System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ex);
				}

	}
	data.setWebServerPort(webServerPort);
								if(isHttpsEnabled)
								{
									data.setWebProtocol("https");
								}
								else
								{
									data.setWebProtocol("http");
								}
					// Promotion to primary happens before any process is started on this server.
					BEFailOverManager.getInstance().makePrimary(data);
					startNMSProcesses();
				} else {
					SystemUtil.cerr.println(NmsUtil.GetString("Problem in doing failover from StandBy mode."));
					SystemUtil.cerr.println(NmsUtil.GetString("Please report to nms-support@adventnet.com for more details"));
					System.exit(5);
				}
                		// Blocks until every registered module reports that it is initialised; the
                		// extra one-second pause follows before the license details are refreshed.
                		waitTillModulesInitialized();
                        try
                               {
                                        Thread.sleep(1000);
                               }
                        catch (InterruptedException ie)
                               {
                                 ie.printStackTrace();
                               }

                		try {
                		  AMLog.logSyncDebugExt("[NmsMainBE] License update for standby server failover.");
                			// A failure while refreshing the free-edition details is logged and
                			// printed, but the new primary keeps running.
                			FreeEditionDetails.getFreeEditionDetails().update();
              			FreeEditionDetails.setExtraMonitorsPage(true);
                		}
                		catch(Exception e ) {
                		   AMLog.logSyncDebugExt("Exception while updating free edition details after failover.  Error : " + e.getMessage());
                		   e.printStackTrace();
                		}
                System.out.println(NmsUtil.GetString("The new primary server is ") + data.getHostAddress());
                SystemUtil.cout.println(NmsUtil.GetString("The new primary server is ") +data.getHostAddress());

			}
		} else { // failover disabled: start as a standalone server
			printStartupMessage(true);
			startNMSProcesses();
		}
    }

	/**
	 * Returns an empty Properties when the file is missing or cannot be loaded; load errors are
	 * printed rather than thrown, and the stream is closed in every case.
	 */
	private static Properties getFileAsProperties(String filePath) throws Exception {
		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				fis = new FileInputStream(f);
				p.load(fis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		return p;
	}

	/**
	 * Reads the service name from conf/wrapper.conf two directory levels above user.dir and runs
	 * "sc query" on it five times, for i from 1 to 5. Each output line containing STATE is split
	 * on ':' and taken in pairs: the first token is skipped and the second is tested for STARTED.
	 * A match sets the result and waits 30 seconds before the next line.
	 */
	private static boolean isConsoleRunning() throws Exception {
		System.out.println("Checking if ConsoleServer is Running");
		boolean status = false;

		BufferedReader br = null;
		String consoleWrapperConfFile = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "wrapper.conf";
		Properties wrapperprops = getFileAsProperties(consoleWrapperConfFile);
		String serviceName = wrapperprops.getProperty("wrapper.ntservice.name");
		String checkStatus = "sc query \"" + serviceName +"\"";
		try {
			for (int i = 1; i < 6; i++) {
				// Any exception in this loop, including a STATE line with no value after it, which
				// makes the second nextToken call throw, goes to the catch, which ends the process
				// with status 1.
				Process proc = Runtime.getRuntime().exec(checkStatus);
				br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String str = null;
				while ((str = br.readLine()) != null) {
					if (str.indexOf("STATE")>=0) {
						StringTokenizer st = new StringTokenizer(str, ":");
						while (st.hasMoreTokens()) {
							st.nextToken();
							String tempStr2 = st.nextToken();
							if (tempStr2.indexOf("STARTED") != -1) {
								status = true;
								Thread.sleep(30000);
							}
						}
					}
				}
		    }
		} catch(Exception e) {
			System.out.println("Exception while trying to check if "+serviceName+" service is running");
			e.printStackTrace();
            System.exit(1);
		}
		System.out.println("isConsoleServerRunning ?? "+status);
		return status;
	}


	/**
	 * Runs wrapper.exe with "-t" and the same wrapper.conf path, both resolved two levels above
	 * user.dir. It prints "...." every 100 ms until RunCmd reports that it has finished, and an
	 * interruption during the wait ends the process with status 1.
	 */
	private static void startConsoleServer() {
		System.out.println("Starting Console server");
		String cmd;
		cmd = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "bin" + File.separator + "wrapper.exe" +" "+"-t"+ " "+
		System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "wrapper.conf";
		System.out.println("The command to start Console Server is " +cmd);
		RunCmd runc = new RunCmd(cmd);
		runc.start();
		System.out.println("Waiting for Console Service to start....");
		while(!runc.isFinished()) {
			try{
				Thread.sleep(100);
				System.out.println("....");
			} catch(Exception e) {
                System.out.println("Exception while starting IT360 Service "+e);
                System.exit(1);
			}
		}
	}



	/**
	 * When the isConsole system property is "true", it first checks the console service and starts
	 * it if it is not running. It then starts the back-end processes, creates the server objects
	 * and binds the remote APIs.
	 */
	private static void startNMSProcesses() {
		// check added for console server
		String isConsoleServer = System.getProperty("isConsole");
		if(isConsoleServer != null && isConsoleServer.equals("true")) {
			boolean running = false;
            try {
                running = isConsoleRunning();
            } catch(Exception ex) {
            	System.out.println("Error while trying to check if Console server is Running");
            	ex.printStackTrace();
            }
            System.out.println("isIT360ConsoleServer running? "+running);
            if(!running) {
            	System.out.println("Trying to start Console server");
            	startConsoleServer();
            }
        }

		if ( ! NmsUtil.isHotStandbyEnabled() ) {

			// Only the exact value "RMI" selects the RMI socket; any other protocol opens a TCP
			// server socket on be_port.
			if(proto.equals("RMI")) PureServerUtilsBE.initializeServerSocketBE("RMI");
			else
			{
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Initializing WebNMS BackEnd server socket = ")+proto, 3 );

				PureServerUtilsBE.initializeServerSocketBE(be_port);
			}

		    // A new BeginSmallProcess reads NmsProcessesBE.conf and starts the full process set
		    // for a primary or standalone server.
		    if (PureServerUtils.smallNet) { processes_small = new BeginSmallProcess("NmsProcessesBE.conf"); }

		} else {
			//
			// Standby Mode
			//
			processes_small.startRemainingProcesses();

		}

		// The server objects are created only after the process start above has been set in
		// motion.
		new GenericServerBE();
		new  LogSessionBE();
		new NotificationBEServer();
		new PrintMessage();
		//bind all APIs in the registry which are not bound by the process start
		bindAPIs();
	}

	/**
	 * Prints only for the primary role; for a standby it returns without output. The message is a
	 * timestamp followed by the localised startup text formatted with the product.name property.
	 */
	private static void printStartupMessage(boolean primaryRole) {
		if ( ! primaryRole ) {
			return;
		}

		String name = "";
		if ( failOver ) {
			name = NmsUtil.GetString("\"Primary\" ");
			if ( ! primaryRole ) {
				name = NmsUtil.GetString("\"Hot Stand By\" ");
			}
		}

		String fullStr = "\n ["+ (new Date()) +"] " + MessageFormat.format(NmsUtil.GetString("am.product.primarystartup.text"),System.getProperty("product.name"));
		SystemUtil.cout.print(fullStr);
	}

	/**
	 * Every call ends the JVM with status 1, so an option error inside the argument loop stops
	 * startup at once.
	 */
	static private void usage () {

		System.err.println(NmsUtil.GetString("usage:  ") + "NmsMainBE [NATIVE_PING true/false] [BE_FE TCP/RMI] [NMS_BE_PORT back_end_port_num] "+ 
			" [COUNTRY country_code]  [LANGUAGE language_code] [SERVICE true/false] [USERS_DIR userDir] [ROOT_DIR rootDir]");
		System.exit(1);
	}

	/**
	 * Each API is bound in its own try block, so a failure is logged and the remaining APIs are
	 * still bound; a null object is skipped.
	 */
	private static void bindAPIs() {

		try {
			Remote sevAPI = (Remote)NmsUtil.getAPI("SeverityAPI");
			if(sevAPI != null)
				RMIUtil.bindObjectInRegistry(sevAPI,"SeverityAPI",true);
		} catch(Exception e ) {
	 	        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting SeverityAPI "),e);
		}

		try {
			Remote genbeapi = GenericBEAPIImpl.getInstance();
			if(genbeapi != null)
				RMIUtil.bindObjectInRegistry(genbeapi,"GenericBEAPI",true);
		} catch(Exception e ) {
	 	        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting GenericBEAPI "),e);
		}

		try {
			Remote shutdownapi = ShutDownAPIImpl.getInstance();
			if(shutdownapi != null)
				RMIUtil.bindObjectInRegistry(shutdownapi,"ShutDownAPI",true);
		} catch(Exception e ) {
	 	        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting ShutDownAPI "),e);
		}
	}

	/**
	 * Polls every 100 ms until webNMSModulesStarted is set, then scans the module table. On the
	 * first module that is not initialised it sleeps one second and scans again from the start. It
	 * returns only when a full scan finds every module initialised, and right away for an empty
	 * table; there is no time limit.
	 */
	private static void waitTillModulesInitialized() {
		for( ; ; ) {
			if ( ! NmsUtil.webNMSModulesStarted ) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			} else {
				boolean notComplete = false;
				Enumeration e = NmsUtil.runProcessModules.keys();
				while( e.hasMoreElements() ) {
					String key = (String) e.nextElement();
					RunProcessInterface rpi =
						(RunProcessInterface)NmsUtil.runProcessModules.get(key);
					if ( ! rpi.isInitialized() ) {
						notComplete = true;
						try {
							Thread.sleep(1000);
						} catch (Exception ee) {
						}
						break;
					}
				}
				if ( notComplete ) {
					// continue
				} else {
					return;
				}
			}
		}
	}

	/**
	 * The validation block runs only when wd has not been set by the two-argument main. A null
	 * instance or a false isBare result ends the process with status 0. The ClientLicenseReader is
	 * read in every case.
	 */
	private static void doLicenseCheck() {
		if ( wd == null ) {
			wd = Wield.getInstance();
			if ( wd == null ) {
				SystemUtil.cout.print(NmsUtil.GetString("Exception in License Check--quitting."));
				System.exit(0);
			}
			wd.setLocale(NmsUtil.language, NmsUtil.country);
			wd.setBundleName("launcher");
			wd.setSearchPath("html");

			wd.validateInvoke(NmsUtil.GetString("Product Name"), PureUtils.rootDir, true);

			if ( ! wd.isBare() ) {
				System.exit(0);
			}
		}

		ClientLicenseReader clr = ClientLicenseReader.getSingletonInstance();
		clr.readInfo();
	}

	/**
	 * Prints the license summary unless SHOW_LICENSE_DETAILS is "false", any of the values is
	 * null, or the user type is "RT" or "T". It then checks the TL1, JMX and Provisioning modules
	 * in turn.
	 */
	private static void showLicenseDetails(){
		boolean toShow = true;
		boolean log = false;
		String tl1 = null;
		String jmx = null;
		String prov = null;
		String val = null;
		String str3=null;
		String str4 = null;
		String str5 = null;
		String str6 = null;
		String str7 = null;
		String licType = wd.getLicenseTypeString();
		String usrName = wd.getUserName();
		String compName = wd.getCompanyName();
		String prodName = wd.getProductName();
		String editionType  =  wd.getProductCategoryString();	
		//Check if user wants to log details or not
		String sl = NmsUtil.getParameter("SHOW_LICENSE_DETAILS");
		if(sl!=null && sl.equals("false")){
			toShow = false;
		}

		// to log the license details
		if(licType != null && usrName != null && compName != null && prodName!=null && !wd.getUserType().equals("RT") && toShow && editionType != null && !wd.getUserType().equals("T")){
			String licStr =  MessageFormat.format((NmsUtil.GetString("This {0} edition of AdventNet Web NMS is of {1} license type and has been licensed to {2} in {3} for {4}.")),(new String[]{editionType,licType,usrName,compName,prodName}));
			SystemUtil.cout.print("\n"+licStr+"\n");
			NmsLogMgr.MISCUSER.log(licStr,1);
		}
		toShow = true;
		String sm = NmsUtil.getParameter("LOG_NOTSUPPORTED_MODULES");
		if(sm!=null && sm.equals("false")){
			toShow = false;
		}
		Properties prop = wd.getModuleProperties("SouthBound");
		// An absent property group records the module name but does not set log, so it is listed
		// only if some other module is explicitly "false"; e.g. no SouthBound group and
		// Provisioning "false" lists both TL1SouthBound and Provisioning.
		if(prop != null){
			val = prop.getProperty("TL1SouthBound");
			if(val != null){
				if(val.equals("false")){
					log = true;
					tl1 = "TL1SouthBound";
				}
			}else{
				str4 = NmsUtil.GetString("The information about")+" TL1SouthBound "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
			}
		}else{
			tl1 = "TL1SouthBound";
		}

		prop = wd.getModuleProperties("NorthBound");
		if(prop != null){
			val = prop.getProperty("JMXAgent");
			if(val != null){
				if(val.equals("false")){
					log = true;
					jmx = "JMX Agent";
				}
			}else{
				str6 = NmsUtil.GetString("The information about")+" JMX Agent "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
			}
		}else{
			jmx = "JMX Agent";
		}

		prop = wd.getModuleProperties("Provisioning");
		if(prop!=null){
			val = prop.getProperty("Provisioning");
			if(val!=null){
				if(val.equals("false")){
					log = true;
					prov = "Provisioning";
				}
			}else{
				str7 = NmsUtil.GetString("The information about")+" Provisioning "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
			}
		}else{
			prov = "Provisioning";
		}
		// Modules are listed in the order TL1, Provisioning, JMX, and only when both the
		// disabled-module flag and LOG_NOTSUPPORTED_MODULES allow it; the missing-information
		// messages below are logged either way.
		if(toShow && log){
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("License File information : - The following modules are disabled,"),1);
			if(tl1!=null)
				NmsLogMgr.MISCUSER.log("               "+tl1,1);
			if(prov != null)
				NmsLogMgr.MISCUSER.log("               "+prov,1);
			if(jmx!=null)
				NmsLogMgr.MISCUSER.log("               "+jmx,1);

			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Please contact AdventNet for further details."),1);
		}
		if(str3!=null)
			NmsLogMgr.MISCUSER.log(str3,1);
		if(str4!=null)
			NmsLogMgr.MISCUSER.log(str4,1);
		if(str5!=null)
			NmsLogMgr.MISCUSER.log(str5,1);
		if(str6!=null)
			NmsLogMgr.MISCUSER.log(str6,1);
		if(str7!=null)
			NmsLogMgr.MISCUSER.log(str7,1);
		}

		/**
		 * Opens the back-end socket by the same RMI/TCP rule as startNMSProcesses, then starts
		 * only the hot-standby process list through a new BeginSmallProcess. It then waits until
		 * those modules report ready, polling every 500 ms.
		 */
		private static void startHotStandbyProcesses() {
			if (proto.equals("RMI")) {
				PureServerUtilsBE.initializeServerSocketBE("RMI");
			} else {
							NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Initializing WebNMS BackEnd server socket = ")+proto, 3 );

				PureServerUtilsBE.initializeServerSocketBE(be_port);
			}


			String name = NmsUtil.GetString("\"Hot Stand By\" ");
			String fullStr = NmsUtil.GetString("Starting") + " " + NmsUtil.GetString("AdventNet") + " " + NmsUtil.GetString("WebNMS") + " " + name + NmsUtil.GetString("Server")+NmsUtil.GetString(" Modules, please wait \n\n");

			SystemUtil.cout.print(fullStr);  

				if (PureServerUtils.smallNet) {
			processes_small = new BeginSmallProcess("NmsProcessesBE.conf",BEFailOverManager.getInstance().getHotStandbyProcesses());
				}

			String key; Enumeration e; int i;
			RunProcessInterface rpi;
			for(;;){
				boolean processStarted = true;
				for ( e = NmsUtil.runProcessModules.keys(); e.hasMoreElements(); ) {
					key = (String) e.nextElement();
					rpi = (RunProcessInterface)NmsUtil.runProcessModules.get(key);

					if ( ! rpi.isInitialized() ) {
						processStarted = false;
						continue;
					} else {
						// Each module is announced only once, because its key is added to
						// PrintMessage.startedModulesList; the name after the last dot is padded
						// to 40 characters, e.g. "a.b.FaultMgr" prints "Process : FaultMgr"
						// followed by spaces and "[ Started ]".
						if ( ! PrintMessage.startedModulesList.contains(key) ) {
							PrintMessage.startedModulesList.addElement(key);
							StringBuffer sb = new StringBuffer();
        	                	int indexOfDot = key.lastIndexOf(".");
								sb.append(NmsUtil.GetString("Process : ")+key.substring(indexOfDot + 1));
							
							for (i = sb.length(); i < 40; i++) {
								sb.append(" ");
							}
							sb.append(" "+NmsUtil.GetString("[ Started ]")+" ");
							SystemUtil.cout.println(sb.toString());

						}
					}
				}

				// Returns only when every registered module is initialised and the number of
				// registered modules equals the size of the hot-standby list; otherwise it keeps
				// polling.
				if (processStarted && NmsUtil.runProcessModules.size() == BEFailOverManager.getInstance().getHotStandbyProcesses().size()) {
					fullStr = "\n"+ NmsUtil.GetString("The non " + name + "Modules will be started once Standby Server takes over as the Primary Server.");
					SystemUtil.cout.println(fullStr);
					return;
				}

				try {
					 Thread.sleep(500);
				} catch (Exception nested) {}
			}



		}

	}
