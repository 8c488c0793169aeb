/*
 * Holds the static state and helper routines of the NMS backend. init resolves the RMI codebase,
 * loads SSL support when a trust store is set, fixes the MIB paths and, in JDBC mode, builds the
 * relational API, its connection pool and the database capability and fresh-start flags. Most
 * settings come through getParameter from the table filled by readServerParams, so that method
 * should run before init, and initializeScheduler before init so the pool receives a scheduler.
 * GetString translates messages through bundles loaded by initializeResourceBundle. The remaining
 * groups cover the module API registry, property-filter matching in checkString and
 * checkOneString, Vector and String-array serialization, RMI lookup and unbind, and authorization
 * checks.
 */
package com.adventnet.nms.util;

import com.adventnet.management.authorization.ConfirmAuth;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.log.NmsPrintStream;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.store.DBHashtable;
import com.adventnet.nms.store.DBIndexedVector;
import com.adventnet.nms.store.DBPropertytable;
import com.adventnet.nms.store.DBSchedulerVector;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.DBVectortable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.SerializeHashtable;
import com.adventnet.nms.store.SerializePropertytable;
import com.adventnet.nms.store.SerializeVector;
import com.adventnet.nms.store.SerializeVectortable;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalObject;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.tools.utils.KeyDetails;
import com.adventnet.util.NmsStringTokenizer;
import com.adventnet.util.PortChecker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/** <p> This class contains a lot of static variables and utility functions for the NMS backend.</p>
    <p>Note: This class is not re-usable.</p>

 */
public class NmsUtil extends CommonUtil 
{
 
    public static KeyDetails keydetails = null;
    private static ConfirmAuth conAuth;
    public static  String demoLang = "en_US";

    /**
     * Primary message bundle, built from the stream given to initializeResourceBundle; while it is
     * null, GetString and GetStringEn return the key unchanged.
     */
    private static AdventNetResourceBundle englishToNative = null;
    /**
     * English bundle read from html/en/EnglishToNative.properties; GetString falls back to it when
     * the primary lookup throws, and GetStringEn uses it when the locale property is not English.
     */
    private static PropertyResourceBundle englishToNative1 = null; 
    /**
     * This bundle and the six after it are loaded only when the DEMOUSER system property is
     * "true"; GetString picks one of them from the suffix of the request thread's name.
     */
    private static PropertyResourceBundle englishToNativeJp = null;  
    private static PropertyResourceBundle englishToNativeCn = null;  
    private static PropertyResourceBundle englishToNativeTw = null;
    private static PropertyResourceBundle englishToNativeVn = null;
    private static PropertyResourceBundle englishToNativeDe = null;
    private static PropertyResourceBundle englishToNativeEs = null;
    private static PropertyResourceBundle englishToNativeFr = null;
    public static  String language = "en";
    public static  String country  = "US";
    
    /**
     * Parameter names mapped to trimmed values from serverparameters.conf; blank values and the
     * word NULL are never stored, so getParameter returns null for them.
     */
    private static Hashtable serverParamsTable = new Hashtable();  
    public static Hashtable runProcessModules  = new Hashtable();
    public static boolean   webNMSModulesStarted = false;
    private  static int STATUS_POLL_PING_RETRIES = 0;
    private static int STATUS_POLL_SNMP_RETRIES = 0;
    public static int  SNMP_TIMEOUT = 5;
    
    public static String userName="";
    public static String mode="";
    public static Vector current_keys = new Vector();
    public static boolean nativePing = false;
    
    public static String USER_NAME = "";
    public static String KEY = "";
    public static String AIM_ROOT = ".";

    public static final String version = "Version 2.2.1"; // NO I18N
    static boolean notAccepted = true;
    static boolean licenseClosed = false;

    public static String STATEDIR = "state";
    public static int SAVE_PERIOD = 120;
    public static String MIBDIR = "mibs/";
    public static Vector mibFiles = new Vector();
    
    static String lineSep = "\n";
    /** The RelationalAPI to which relationalObjects have to be added. 
     */
    public static RelationalAPI relapi = null;
    private static Properties interfacesList = null;
    public static int keepalive_window_size =30000; //default is 30secs.
    /**
     * Set at the end of init from the ENABLE_RMI_SECURITY parameter; when true,
     * unbindObjectFromRegistry only removes the local API entry and never touches the RMI
     * registry.
     */
    private static boolean ENABLE_RMI_SECURITY = false;
    private NmsUtil()
    {
    }

    /**
     * Copied from the connection pool at the end of initializeConnectionPool and read by
     * checkForBatchUpdateSupport; it stays false when JDBC is not used.
     */
    private static boolean transaction = false;
    public static String LOG_HANDLER_IMPL = null;
    public static String CUSTOMLOG_CONF_FILE = null;

    public static boolean isTransactionEnabled()
    {
        return transaction;
    }
    /**initializes NmsUtil.
     * Sets up the RMI codebase, SSL, the MIB paths and, when JDBC is used,
     * the relational API and its connection pool.
     */
    public static synchronized void init()
    {
    	
    	 // Resolve file codebase entries to canonical paths
	    initializeRMICodeBaseProperty(); 
    	
        // added for HTTPS
        if(getProtocolName().equalsIgnoreCase("https")) // NO I18N
            loadSSLUtil();
            
        // Records RFC1213-MIB as already present without loading it through mibOps, so a later
        // addMIBModule call with that name returns early.
        mibFiles.addElement("RFC1213-MIB"); // NO I18N
        // PureUtils.rootDir is concatenated with no separator added, so a root of "/opt/nms/"
        // gives MIBDIR "/opt/nms/mibs/".
        AIM_ROOT =  PureUtils.rootDir;
        MIBDIR = PureUtils.rootDir+"mibs/";
        
        lineSep = System.getProperty("line.separator");
        if ( lineSep == null)
            lineSep = "\n"; // NO I18N
        
        // Check for JDBC option and initialize relational api
        if (PureServerUtils.useJDBC)
        {
            // The null check makes the JDBC setup run once even if init is called again.
            if (relapi == null)
            {    
                String url=PureServerUtils.url;
                String driverName=PureServerUtils.driverName;
                String username=PureServerUtils.userName;
                String password=PureServerUtils.password;
                
                // The pool must be set up before the two capability checks, since they use
                // relapi.getConnection(), and checkForBatchUpdateSupport also reads the
                // transaction flag that initializeConnectionPool sets.
                relapi = new RelationalAPI(url,username,password,driverName,true);
                Connection con = null;
                // Initialize connection Pool management for Relational
                initializeConnectionPool();
                checkForSubQuerySupport(relapi.getConnection());
                checkForBatchUpdateSupport();
                // Check for fresh start here itself 
                freshStart = checkForFreshStart(relapi.getConnection());
                try
                {
                    if (con != null)
                    {
                        con.close();
                        con = null;
                    }
                }
                catch(SQLException e)
                {
                }
            }            
        }
        // Boolean of a String is true only for "true" in any letter case, so a missing
        // ENABLE_RMI_SECURITY parameter leaves the flag false.
        ENABLE_RMI_SECURITY = new Boolean(getParameter("ENABLE_RMI_SECURITY")).booleanValue();
        
    }
    
    private static void initializeRMICodeBaseProperty()
    {
    	Properties systemProps = System.getProperties();
    	// Only rewrites the codebase when the property is set; without it the method does nothing.
    	String rmiCodebase = systemProps.getProperty("java.rmi.server.codebase");
    	if(rmiCodebase != null)
    	{
    		//Initializing the codebase with the canonical path
    		rmiCodebase = rmiCodebase.replace('"',' ');
    		rmiCodebase = rmiCodebase.replace(',',' ');

    		if(rmiCodebase.indexOf("file:///") >= 0)
    		{
    			try
    			{
    				String newCodeBase = new String("");
    				String token = null;
    				NmsStringTokenizer tokenizer = new NmsStringTokenizer(rmiCodebase, "file:///");
    				while(tokenizer.hasMoreTokens())
    				{
    					token = tokenizer.nextToken().trim();
    					if(token.length() > 0)
    					{
    						String appendString = " ";

    						// not to distrub the file separator at the end if any
    						File f = new File(token);
    						// Directories keep a trailing slash after canonicalisation, since
    						// getCanonicalPath drops it; a file entry is followed only by a space.
    						if(f.isDirectory())
    						{
    							appendString = "/ ";
    						}
    						newCodeBase = newCodeBase.concat("file:///").concat(f.getCanonicalPath()).concat(appendString);
    					}
    				}
    				newCodeBase = newCodeBase.replace('\\','/');
    				systemProps.put("java.rmi.server.codebase",newCodeBase);
    			}catch(Exception e)
    			{
    				// If resolving any entry fails, the property is reset to the quote- and
    				// comma-cleaned string rather than a half-built one.
    				System.err.println(GetString("Error while setting rmi code base")+ e.getMessage());
    				systemProps.put("java.rmi.server.codebase",rmiCodebase);
    			}
    		}
    		else
    			systemProps.put("java.rmi.server.codebase",rmiCodebase);
    	}
    }

    private static void initializeConnectionPool()
    {
        RelationalAPI relapi = NmsUtil.relapi;
        int transactionalConnections = PureServerUtils.transactionalConnections;
        int nonTransactionalConnections = PureServerUtils.nonTransactionalConnections;
        // Negative transactional counts are clamped to zero and a missing or non-positive
        // non-transactional count becomes 3; with both at zero the pool gets 0 + 3 = 3
        // connections.
        if (transactionalConnections < 0)
            transactionalConnections = 0;
        if (nonTransactionalConnections <= 0) // atleast one non-transactional connecion.
            nonTransactionalConnections = 3;
        int totalConnections = transactionalConnections + nonTransactionalConnections;
        // nmsInterfaces.conf supplies the ConnectionAuthInterface class name handed to the pool
        // and, further down, an optional connectionBreakHandler class.
        Properties p = loadInterfacesList();
        String str = p.getProperty("ConnectionAuthInterface"); // NO I18N
            relapi.getConnectionPool().setConAuthInterfaceClassName(str);

		int cacheSize = 5; // Default
        int stmtCacheSize = 200; // Default Size
        int timeout = 10000;     // default
        
		try
		{
            // Each tuning parameter is parsed on its own; a missing one makes parseInt(null) throw
            // NumberFormatException, which keeps that default and prints a message, without
            // affecting the others.
            cacheSize =   Integer.parseInt(getParameter("PREPAREDSTATEMENT_CACHE_SIZE")); // NO I18N
        }
        catch(Exception e)
        {
			System.out.println(GetString("Error in setting the PreparedStatement cache size , reverting to default 200")); // NO I18N
        }
        
        try
        {
            stmtCacheSize =   Integer.parseInt(getParameter("STATEMENT_CACHE_SIZE")); // NO I18N
        }
        catch(Exception e)
        {			    
            System.out.println(GetString("Error in setting the Statement cache size , reverting to default 5")); // NO I18N
        }        
        
        try
        {
            timeout = Integer.parseInt(getParameter("PREPAREDSTATEMENT_TIMEOUT")); // NO I18N
        }
        catch(Exception e)
        {			    
            System.out.println(GetString("Error in setting the timeOut for PreparedStatetment , reverting to default 10 seconds ")); // NO I18N
        }        
        
        // Transaction parms
        int txn_timeout = 20000;  // default timeout in milliseconds
        try
        {
            txn_timeout = Integer.parseInt(getParameter("TRANSACTION_TIMEOUT_VALUE")); // NO I18N          
        }
        catch(Exception e)
        {
            System.out.println(GetString("Error in setting the Default Transaction timeOut value, reverting to default 20 seconds ")); // NO I18N
        }


        relapi.getConnectionPool().setPSCacheSize(cacheSize);
        relapi.getConnectionPool().setStmtCacheSize(stmtCacheSize);
        relapi.getConnectionPool().setMaxTime(timeout);
        // Passes the scheduler created by initializeScheduler; if that has not run yet, the pool
        // receives null.
        relapi.getConnectionPool().setScheduler(scheduler);          
         
        // Set Transaction parms if applicable
        TransactionAPI txnAPI = TransactionAPI.getInstance();
        // The transaction timeout is applied to the TransactionAPI singleton whether or not the
        // pool turns out to be transactional.
        txnAPI.setTransactionTimeout(txn_timeout);
        
        try
        {
        int notifyType = Integer.parseInt(getParameter("NOTIFICATION_TYPE")); // NO I18N
        txnAPI.setNotificationType(notifyType);
        }
        catch(Exception e)
        {
        	    System.err.println(GetString("Error in setting the Notification Type, reverting to default Type NOTIFY_TC(2) "));
        }
        
        try
        {
            if(totalConnections > 0)
            {    
                // Opens the configured transactional and non-transactional connections in one
                // call.
                relapi.getConnectionPool().createConnection(transactionalConnections,nonTransactionalConnections);
                System.out.println(totalConnections +" "+ GetString("connections created"));         
            }
            else
            {
            	System.out.println(GetString( "Number of connections are not specified in the database_params.conf. So, by default total connections is taken as 5"));
            	relapi.getConnectionPool().createConnection(0,5);
            }
            
            // Database product, driver, user and URL details are collected into the log header and
            // appended to NmsPrintStream.HEADER_CONTINUE so later log files repeat them.
            DatabaseMetaData dmd = ( relapi.getConnection().getMetaData() );
            String lineSep = System.getProperty("line.separator");
            StringBuffer databaseInfo = new StringBuffer();
            databaseInfo.append("\t  ").append("-------RDBMS Related Information------").append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database Product Name = ").append(dmd.getDatabaseProductName()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database Product Version = ").append(dmd.getDatabaseProductVersion()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database Driver Name = ").append(dmd.getDriverName()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database Driver Version = ").append(dmd.getDriverVersion()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database User Name = ").append(dmd.getUserName()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("Database URL = ").append(dmd.getURL()).append(lineSep); // NO I18N
            databaseInfo.append("\t  ").append("********************************************************");
            
            NmsLogMgr.appendHeaderInfo(databaseInfo.toString());
            System.out.println(NmsLogMgr.getHeaderInfo());
            System.err.println(NmsLogMgr.getHeaderInfo());
        
            NmsPrintStream.HEADER_CONTINUE += (lineSep + NmsLogMgr.getHeaderInfo() ) ; 
        }
        catch (NmsStorageException nse)
        {
            // A storage failure while creating connections is fatal: it is logged, printed to both
            // consoles and the process exits with status 1.
            String m = GetString("Could not instantiate RelationalAPI in NmsUtil. "); 
            NmsLogMgr.MISCERR.fail(m,nse);

            System.err.println(GetString("Could not instantiate RelationalAPI in NmsUtil. Server quitting")); // NO I18N
            SystemUtil.cout.println("\n\n" + GetString("Could not instantiate RelationalAPI in NmsUtil. Server quitting")); // NO I18N
            SystemUtil.cout.println(GetString("Check for the NmsStorageException : ") + "\n" + nse.getMessage()); // NO I18N
            System.exit(1);
        }
        catch(Exception sqle)
        {
            // Any other failure here, such as metadata not being readable, is logged and startup
            // continues.
            NmsLogMgr.MISCERR.fail(GetString("Could not get Database Related information")+sqle.getMessage(),null); // NO I18N
            sqle.printStackTrace();
        }
        
        transaction = relapi.getConnectionPool().isTransactionEnabled();
        // Starts the pool's connection maintainer with a probe query on the Event table.
        relapi.getConnectionPool().startConnectionMaintainer("select id from Event where id = 1"); // NO I18N
        String conBreakHandleImpl = p.getProperty("connectionBreakHandler");
        ConnectionBreakHandler connectionBreakHandler = null;  
        
        if (conBreakHandleImpl != null)
        {
            try
            {
                // The handler class named in nmsInterfaces.conf needs a public no-argument
                // constructor; if loading or casting fails, no handler is installed.
                Class c = Class.forName(conBreakHandleImpl);
                connectionBreakHandler = (ConnectionBreakHandler)c.newInstance();                      
            } 
            catch (Exception e)
            {
                System.err.println("Exception while instantiating ConnectionBreakHandler "+e); // NO I18N
            }
        }
        if(connectionBreakHandler != null)
        {
            // The same handler instance is given to both the pool and RelationalObject so both
            // react to a broken connection.
            relapi.getConnectionPool().setConnectionBreakHandler(connectionBreakHandler);            
            RelationalObject.setConnectionBreakHandler(connectionBreakHandler);
        }
    }

    public static SnmpAPI snmpapi = null;
    public static SnmpSession snmpsession = null; 
    public static MibOperations mibOps = null; 

    public static Vector getMibFiles() {return mibFiles;}
    public static String getMIBDIR() {return MIBDIR;}
    public static String getAIM_ROOT() {return AIM_ROOT;}
    public static void setAIM_ROOT(String s) {AIM_ROOT = s;}
    /**
     * Loads a MIB file from MIBDIR through mibOps once per name; null names and names already in
     * mibFiles are ignored. The name is recorded only after a successful load, so a failed load is
     * logged and can be retried. mibOps must be assigned before this is called.
     */
    public static synchronized void addMIBModule(String file)
    {
        if (file == null)
            return;
        try
        {
            if (mibFiles.contains(file))
                return;
            mibOps.loadMibModule(new String(MIBDIR+file));
            mibFiles.addElement(file);
        }
        catch(Exception e)
        {
            NmsLogMgr.MISCUSER.log(e.toString(),3);
        }
    }

    /**
     * Stores the lowercase text "true" or "false", the only form getBooleanProp reads back as
     * true.
     */
    public static void putBooleanProp(Properties p, String name, boolean b)
    {
        if (b)
            p.put(name, "true"); // NO I18N
        else
            p.put(name, "false"); // NO I18N
    }
    /**
     * Only the exact lowercase string "true" gives true; "TRUE", null or any other text gives
     * false.
     */
    public static boolean getBooleanProp(String value)
    {
        if ((value == null) || !value.equals("true")) // NO I18N
             return false;
        return true;
    }
    public static void putIntProp(Properties p, String name, int i)
    {
        p.put(name, String.valueOf(i));
    }
    /**
     * Returns 0 for null or non-numeric text, after printing a message, so 0 cannot be told apart
     * from a bad value.
     */
    public static int getIntProp(String value)
    {
        int i = 0;
        try
        {
            i = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            System.err.println(GetString("Invalid number format: ")+value+" "+e);
        }
        return i;
    }
    public static void putLongProp(Properties p, String name, long i)
    {
        p.put(name, String.valueOf(i));
    }
    /**
     * Same rule as getIntProp for longs: null or unparsable text yields 0 with a printed message.
     */
    public static long getLongProp(String value)
    {
        long i = 0;
        try
        {
            i = Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            System. err.println(GetString("Invalid number format: ")+value+" "+e);
        }
        return i;
    }
    
    /**
     * Returns true only when both names are non-null, the file exists and File.delete succeeds;
     * every other case, including an exception, returns false.
     */
    public static boolean deleteFile(String dir, String filname)
    {
        if(filname == null)
            return false;
        if(dir == null)
            return false;
        try
        {
            File file = new File(dir, filname);
            if (!file.exists())
               return false;
            return file.delete();
        }
        catch(Exception anye)
        {
            System.err.println(GetString("Exception deleting file ")+ dir + File.separator + filname + " :" + anye);
            return false;
        }
    }

    public static boolean setupStdOutErrDone = false;
    public static Scheduler scheduler; //for NmsUtil class
    private static Scheduler mainscheduler;
    public static Scheduler schedulerForFailOver;
    
	public static void setupStdOutErr()
	{
       	if (setupStdOutErrDone)
		    return;
		// The flag is set before the attempt, so a failed redirection is not retried by later
		// calls.
		setupStdOutErrDone = true;
		try
	    {
            SystemUtil.init();
            NmsPrintStream.HEADER_START += ( System.getProperty("line.separator") + NmsLogMgr.getHeaderInfo()); // NO I18N
            // Output and error streams are redirected under the root directory after the log
            // header has been added to the start header.
            NmsPrintStream.setErrAndOut(PureUtils.rootDir);
        }
        catch (IOException e)
        {
            System.out.println(GetString("Exception in directing output to file")+e);
            e.printStackTrace(); 
		}
	}

    /**
     * Reads the thread settings from conf/threads.conf before creating the schedulers; the
     * "FatalErrorHandler" scheduler is stored in the public scheduler field that init later hands
     * to the connection pool.
     */
    public static void initializeScheduler()
    {
        Scheduler.setConfFile(PureUtils.rootDir + "conf/threads.conf"); // NO I18N
        mainscheduler = Scheduler.createScheduler("main");               // NO I18N
        mainscheduler.start();
        scheduler = Scheduler.createScheduler("FatalErrorHandler",3);     // NO I18N
        scheduler.start(); 
        String beFailOver = InternalUtil.getInternalValue("NMS_BE_FAILOVER");
        // A third scheduler is created only when the internal NMS_BE_FAILOVER value is "true" in
        // any letter case.
        if(beFailOver != null && beFailOver.equalsIgnoreCase("true"))
        {   
            schedulerForFailOver = Scheduler.createScheduler("SchedulerForFailOver",2); // NO I18N
            schedulerForFailOver.start();
        }
    }

    /**
     * Returns the result of Scheduler.stopAll; shutDownServer prints a message when it is false.
     */
    public static boolean stopScheduler() {
        return Scheduler.stopAll();
    }
  
    /**
     * Makes the first GetString call with a loaded bundle, or the first two-argument call, run
     * setTheDateFormat once.
     */
    private static boolean firstTime = true;

    public static void initializeResourceBundle(InputStream stream){
      FileInputStream fileStreamTw = null;
      try 
        {
         englishToNative = new AdventNetResourceBundle(stream);
         String tempPath = new File(".").getAbsolutePath();
         // Strips the last two characters of the absolute path of ".", the separator and the dot,
         // so "/opt/nms/." becomes "/opt/nms".
         String nmshome = tempPath.substring(0,tempPath.length()-2);
         File propertyFile = new File(nmshome+File.separator+"html"+File.separator+"en"+File.separator+"EnglishToNative.properties");
         FileInputStream fileStream = new FileInputStream(propertyFile);
         englishToNative1 = new PropertyResourceBundle(fileStream);
         //for multilang WEBNMS
         if( (System.getProperty("DEMOUSER") != null) && (System.getProperty("DEMOUSER").equals("true")) ) {
           
           tempPath = new File(".").getAbsolutePath();
           nmshome = tempPath.substring(0,tempPath.length()-2);
           // Seven language files are opened in turn; an IOException stops the sequence, leaving
           // the later bundles null, and GetString then reaches those null bundles, throws
           // NullPointerException and falls back to the English file.
           File propertyFileJp = new File(nmshome+File.separator+"html"+File.separator+"jp"+File.separator+"EnglishToNative_ja_JP.properties");
           FileInputStream fileStreamJp = new FileInputStream(propertyFileJp);
           englishToNativeJp = new PropertyResourceBundle(fileStreamJp);
           
           File propertyFileCn = new File(nmshome+File.separator+"html"+File.separator+"cn"+File.separator+"EnglishToNative_zh_CN.properties");
           FileInputStream fileStreamCn = new FileInputStream(propertyFileCn);
           englishToNativeCn = new PropertyResourceBundle(fileStreamCn);
           
           File propertyFileTw = new File(nmshome+File.separator+"html"+File.separator+"tw"+File.separator+"EnglishToNative_zh_TW.properties");
           fileStreamTw = new FileInputStream(propertyFileTw);
           englishToNativeTw = new PropertyResourceBundle(fileStreamTw);
	   
	   File propertyFileVn = new File(nmshome+File.separator+"html"+File.separator+"vn"+File.separator+"EnglishToNative_vi_VN.properties");
           FileInputStream fileStreamVn = new FileInputStream(propertyFileVn);
           englishToNativeVn = new PropertyResourceBundle(fileStreamVn);

	   File propertyFileDe = new File(nmshome+File.separator+"html"+File.separator+"de"+File.separator+"EnglishToNative_de_DE.properties");
           FileInputStream fileStreamDe = new FileInputStream(propertyFileDe);
           englishToNativeDe = new PropertyResourceBundle(fileStreamDe);

	   File propertyFileEs = new File(nmshome+File.separator+"html"+File.separator+"es"+File.separator+"EnglishToNative_es_ES.properties");
           FileInputStream fileStreamEs = new FileInputStream(propertyFileEs);
           englishToNativeEs = new PropertyResourceBundle(fileStreamEs);

	   File propertyFileFr = new File(nmshome+File.separator+"html"+File.separator+"fr"+File.separator+"EnglishToNative_fr_FR.properties");
           FileInputStream fileStreamFr = new FileInputStream(propertyFileFr);
           englishToNativeFr = new PropertyResourceBundle(fileStreamFr);
           
            }
        }
        catch (IOException e)
         {
             // Bundles loaded before the failure stay in place; those not reached keep their
             // previous values.
             System.out.println("Error while instantiating AdventNetResourceBundle");
             e.printStackTrace();
         }finally{
        	 
        	 if(fileStreamTw != null)
				try {
					fileStreamTw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
         }
    }
    
    /**
     * Returns the key itself until initializeResourceBundle has set the primary bundle. Otherwise
     * it looks the key up in the primary bundle, or in demo mode in a per-language bundle, and on
     * a missing key or null bundle it tries the English file before returning the key unchanged.
     */
    public static String GetString(String key) {
      if(englishToNative == null){
          return key;
      }
      try{
	
         // set up the date format on first use
         if(firstTime)
         {
             // The flag is cleared before setTheDateFormat runs, because that method calls
             // GetString itself and would otherwise enter this branch again.
             firstTime = false;
             setTheDateFormat();
         }
        if((System.getProperty("DEMOUSER") != null) && (System.getProperty("DEMOUSER").equals("true")))
        {
            
            // In demo mode the language comes from the name of the web request thread, not from a
            // parameter.
            String ThreadName = Thread.currentThread().getName();
            
            if (ThreadName.contains("http-nio-")  || ThreadName.contains("https-jsse-nio-") ) {
                // The text after the first "$" picks the language: a thread
                // "http-nio-8080-exec-1$JP" gives "JP" and the Japanese bundle. Without a "$",
                // indexOf gives -1 and the whole name is used, which matches no code.
                String temp = ThreadName.substring(ThreadName.indexOf("$")+1);
                if (temp.length () > 0) {
                    if ("CN".equals(temp)) {
                        demoLang = "zh_CN";
                        // A key missing from the language bundle falls back to the primary bundle
                        // instead of raising MissingResourceException.
                        if ( (englishToNativeCn.handleGetObject(key)) == null) { 
                            return englishToNative.getString(key);
                        }
                        return englishToNativeCn.getString(key);
                    }
                    else if ("TW".equals(temp)) {
                        demoLang = "zh_TW";
                        if ( (englishToNativeTw.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeTw.getString(key);
                    } 
                    else if ("JP".equals(temp) ) {
                        demoLang = "ja_JP";
                        if ( (englishToNativeJp.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeJp.getString(key);
                    }
                    else if ("VN".equals(temp) ) {
                        demoLang = "vi_VN";
                        if ( (englishToNativeVn.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeVn.getString(key);
                }
		     else if ("DE".equals(temp) ) {
                        demoLang = "de_DE";
                        if ( (englishToNativeDe.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeDe.getString(key);
                }
                else if ("ES".equals(temp) ) {
                        demoLang = "es_ES";
                        if ( (englishToNativeEs.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeEs.getString(key);
                }
                else if ("FR".equals(temp) ) {
                        demoLang = "fr_FR";
                        if ( (englishToNativeFr.handleGetObject(key)) == null ) {
                            return englishToNative.getString(key);
                        }
                        return englishToNativeFr.getString(key);
                }
                    
                    // Any other suffix resets the shared demoLang to en_US and uses the primary
                    // bundle; demoLang is a single static value, so it reflects the last thread
                    // that translated.
                    demoLang = "en_US";
                    return englishToNative.getString(key );
                }
            }
        }
        return englishToNative.getString(key );
      } catch(MissingResourceException e)
        {
          try {
              // Reached when the key is missing from the primary bundle; a failure here as well
              // returns the key itself.
              return englishToNative1.getString(key );
          } catch(Exception e2) {
              return key;
          }
      } catch(NullPointerException ne)
      {
          try {
              // A null bundle, such as a demo bundle that failed to load, leads here and falls
              // back to the English file, then to the key.
              return englishToNative1.getString(key );
          }catch(Exception e1) {
              return key;
          }
      }
    }

    public static String GetString(String key, String lang) {
	      try{
			
			 // set up the date format on first use
			 if(firstTime)
			 {
				 firstTime = false;
				 setTheDateFormat();
			 }
             AdventNetResourceBundle.getInstance();
             // Looks up the bundle stored for the given language in
             // AdventNetResourceBundle.resourceBundleMap; a missing language gives a null bundle
             // and a NullPointerException, handled by the fallback below.
             String keyvalue = ((ResourceBundle)(AdventNetResourceBundle.resourceBundleMap.get(lang))).getString(key);
             // A value equal to the key is treated as untranslated and replaced by the English
             // file's entry.
             if( keyvalue != null && !key.equals(keyvalue)) {
              return keyvalue;
             }
             else {
              return englishToNative1.getString(key);
             }
	      } catch(Exception exe) {
              try{
                  return englishToNative1.getString(key );
              } catch(Exception e1) {
                  return key;
              }
	      }
    }


    public static String GetStringEn(String key) {
      // Prints a stack trace on lookup failure by default.
      return GetStringEn(key,true);
    }
  
    public static String GetStringEn(String key,Boolean printStackTrace) {
        // Like GetString, returns the key when no primary bundle is loaded.
        if(englishToNative == null)
            return key;
        try {
        // When the locale system property does not start with "en", the English file is used
        // instead of the primary bundle; if the property is absent, the resulting
        // NullPointerException is caught and the key is returned.
        if(!System.getProperty("locale").startsWith("en"))
        {
            return englishToNative1.getString(key);
        }
        return englishToNative.getString(key);
      }catch(Exception e)
      {
          if(printStackTrace)
                e.printStackTrace();
        return key;
      }
    }
  
    private static void setTheDateFormat()
    {
        // NmsFormatter is changed only when DATE_FORMAT is present and non-empty; a missing
        // parameter keeps the existing formatter.
        String dateFormat = getParameter("DATE_FORMAT"); // NO I18N 

        if(dateFormat == null)
            return;

        
        if(dateFormat.equals(""))
        {
            System.err.println(GetString("You can avail yourself of the DATE_FORMAT variable ")+GetString("present in")+"WebNMS/conf/serverparameters.conf"+GetString("file")+GetString("to specify the format of dates. ")); // NO I18N 
            System.err.println(GetString("Using the default format : MMM dd,yyyy hh:mm:ss a ")); // NO I18N 
            return;
        }
        try
        {
    	    // Formatting the current date right away checks the pattern; SimpleDateFormat rejects
    	    // a bad pattern with IllegalArgumentException, which installs "MMM dd,yyyy hh:mm:ss a"
    	    // instead.
    	    NmsFormatter = new SimpleDateFormat(dateFormat); 
            NmsFormatter.format(new Date());
        }
        catch(IllegalArgumentException e)
        {
    	    NmsFormatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a"); // NO I18N 
    	    System.err.println(GetString("DATE_FORMAT specified is unacceptable. ")); // NO I18N 
    	    System.err.println(GetString("Using the default format : MMM dd,yyyy hh:mm:ss a ")); // NO I18N 
        }
    
    }

    /** Reads <WebNMS Home Directory>/conf/serverparameters.conf, which holds space separated parameter names and values.
	*/
    public static void readServerParams() throws IOException
    { 
        // Lines starting with "#" and blank lines are skipped; other lines are split once into a
        // name and a value.
        File txtfile = new File(PureUtils.rootDir+"/conf/serverparameters.conf"); // NO I18N 
        String s = null;
        BufferedReader reader = null;
        reader = new BufferedReader( new InputStreamReader(openFile(txtfile)) );
		
		try
		{
	        while((s = reader.readLine()) != null)
			{
	            if (!s.startsWith("#") && !s.trim().equals("")) // NO I18N
				{
					// The split is at the first space, or at the first tab only when the line has
					// no space; a line with neither is reported and skipped.
					int space = s.indexOf(" "); // NO I18N
					if(space == -1)
						space = s.indexOf("\t"); // NO I18N
					if(space == -1)
					{
						System.err.println(GetString("Give space separated value for the string :: ")+ s);
						continue;
					}
					String parameter = s.substring(0, space);
					// The value keeps everything after the name, inner spaces included, so
					// "DATE_FORMAT  MMM dd, yyyy" stores "MMM dd, yyyy" after trimming.
					String value=s.substring(space);
					String [] pair= new String[2];
	            	pair[0] = parameter;
	            	pair[1] = value;
	            	// Blank values and the literal NULL are not stored; a name repeated later in
	            	// the file overwrites the earlier value.
	            	if (pair[1]==null || pair[1].trim().equals("") || pair[1].trim().equals("NULL")) // NO I18N 
	                	continue;
	            	else
	                	serverParamsTable.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		catch (IOException e)
		{ 
			System.err.println(GetString("Fatal Error : Cannot Open File")+ e);
			e.printStackTrace();
		}
		// LOG_HANDLER_IMPL and, with it, CUSTOMLOG_CONF_FILE are copied into public fields once
		// the whole file has been read.
		if(serverParamsTable.containsKey("LOG_HANDLER_IMPL")) // NO I18N 
		{
		    LOG_HANDLER_IMPL = (String)serverParamsTable.get("LOG_HANDLER_IMPL"); // NO I18N
		
		    if(LOG_HANDLER_IMPL != null && LOG_HANDLER_IMPL != "") // NO I18N 
		    {
		    	    if(serverParamsTable.containsKey("CUSTOMLOG_CONF_FILE"))
		    	    {
		    	    	CUSTOMLOG_CONF_FILE = (String)serverParamsTable.get("CUSTOMLOG_CONF_FILE"); // NO I18N 
		    	    }
		    }
		
		}
    }
     /** Get the value of a parameter with the given parameter name .
       	*@param arg The parameter name.
       	*@return The value of that parameter or null.
        */
    public static String getParameter(String arg)
    {
        // Looks the trimmed name up in the table filled by readServerParams; a null name throws
        // NullPointerException, and any name is unknown until readServerParams has run.
        return ((String) serverParamsTable.get(arg.trim()));
    }  

    /**Reads <WEBNMS_HOME>/conf/DBObjects.conf, which holds the cache sizes of the DB objects
     * like DBVector, and sets them. A file in the old plain format is rewritten in XML format.
	*/
    public static void setDBObjectsCacheSize() throws IOException
    {	    
       // Cache sizes are read from either of two formats, chosen by the first non-blank line;
       // plain-format files are applied and then rewritten as XML.
       File txtfile = new File(PureUtils.rootDir+"/conf/DBObjects.conf"); // NO I18N 
       String s = null;
       BufferedReader reader = null;
       reader = new BufferedReader( new InputStreamReader(openFile(txtfile)) );
       
       // Skips leading blank lines; s is left holding the first non-blank line, or null for an
       // empty file, and the plain-format branch reuses it.
       while((s = reader.readLine()) != null) 
       {
	    s = s.trim();
	    if(!s.equals(""))
		    break;
	    }
       if(s != null && s.startsWith("<?xml")) // NO I18N 
       {
	       // reading configuration file in XML format.
	       reader.close();
			reader = null;
			XMLDataReader xmlReader = new XMLDataReader(txtfile.toString(),false);
	       // we have the child nodes stored
	       Vector children = xmlReader.getRootChildNodes();
		  	// Only the first element node is read; the break after its attributes ignores any
		  	// later elements.
		  	for(int i=0;i<children.size();i++)
		  	{
	        	XMLNode node = (XMLNode)children.elementAt(i);
	           	if(node.getNodeType() == XMLNode.ELEMENT) // NO I18N
		     	{
	        		try
	        		{
		           		//reading the values
			       		String cachevalue=null;
			       		int cacheSize = 0;

			       		// Each present attribute sets the DB store's limit and, for Vector,
			       		// Hashtable, Vectortable and Propertytable, the matching Serialize store's
			       		// limit too; absent attributes leave limits unchanged.
			       		cachevalue = (String) node.getAttribute("DBVector"); // NO I18N
		               	if (cachevalue != null)
		               	{
		       				cacheSize =Integer.parseInt(cachevalue);
		       				DBVector.setMaxValue(cacheSize);
		       				SerializeVector.setMaxValue(cacheSize);
		               	}
		               	cachevalue = (String) node.getAttribute("DBHashtable"); // NO I18N
		               	if (cachevalue != null)
		               	{
		      				cacheSize =Integer.parseInt(cachevalue);
		       				DBHashtable.setMaxValue(cacheSize);
		       				SerializeHashtable.setMaxValue(cacheSize);
		               	}
		               	cachevalue =(String) node.getAttribute("DBVectortable");
		               	if (cachevalue!=null)
		               	{
		       				cacheSize =Integer.parseInt(cachevalue);
		       				DBVectortable.setMaxValue(cacheSize);
		       				SerializeVectortable.setMaxValue(cacheSize);
		               	}
		               	cachevalue = (String) node.getAttribute("DBIndexedVector");
		               	if (cachevalue!=null)
		               	{
		       				cacheSize =Integer.parseInt(cachevalue);
		       				DBIndexedVector.setMaxValue(cacheSize);
		       			}
		               	cachevalue = (String) node.getAttribute("DBPropertytable");
		               	if (cachevalue!=null)
		               	{
		       				cacheSize =Integer.parseInt(cachevalue);
		       				DBPropertytable.setMaxValue(cacheSize);
		       				SerializePropertytable.setMaxValue(cacheSize);
		               	}
		               	cachevalue = (String) node.getAttribute("DBSchedulerVector");
		               	if (cachevalue!=null)
		               	{
		       				cacheSize =Integer.parseInt(cachevalue);
		       				DBSchedulerVector.setMaxValue(cacheSize);
		       			}
		               	
	           		break;
	        		}
	        		catch(NumberFormatException nfe)
	        		{
			    		System.err.println(GetString("One of the values in conf/DBObjects.conf is not a valid one."));
			    		nfe.printStackTrace();
			    		// A non-numeric attribute stops processing; limits set from attributes
			    		// before it stay applied.
			    		break;
		        	}
	    		}
	        }
		}
       else
       {
    	   	Hashtable dbCacheTable = new Hashtable(6);
          	// The first pass handles the line already read above, later passes read new lines; for
          	// an empty file s is null and the loop never runs.
          	for(boolean first = true; first ? s != null : (s = reader.readLine()) != null; first = false)
		  	{
	        	if(s.startsWith("#") || s.trim().equals("")) // NO I18N
	           		continue;
	        	StringTokenizer st = new StringTokenizer(s);
	        	// Each line must be exactly "Name value"; other shapes are reported and skipped.
	        	// Unlike the XML branch, this branch sets only the DB store limits.
	        	if (st.countTokens() == 2)
		    	{
		       		String DBObjectName = null;
		       		String cachevalue =null;
		       		int cacheSize = 0;
		       		try
		       		{
		        		DBObjectName= st.nextToken();
		        		cachevalue=st.nextToken();
		        		cacheSize =Integer.parseInt(cachevalue);
		       		}
		       		catch(NumberFormatException nfe)
		       		{
				 		System.err.println(GetString("One of the values in conf/DBObjects.conf is not a valid one."));
				 		nfe.printStackTrace();
				 		// A non-numeric value stops reading, but lines before it stay applied and
				 		// the file is still backed up and rewritten below.
				 		break;
		       		}
		      		if(DBObjectName.equals("DBVector")) // NO I18N 
		      		{
		  		  		DBVector.setMaxValue(cacheSize);
		  		  		dbCacheTable.put("DBVector",cachevalue); // NO I18N
		      		}
		      		else if(DBObjectName.equals("DBHashtable")) // NO I18N
		      		{
		      			DBHashtable.setMaxValue(cacheSize);
		      			dbCacheTable.put("DBHashtable",cachevalue); // NO I18N
		      		}
		      		else if(DBObjectName.equals("DBVectortable")) // NO I18N
		      		{
		      			DBVectortable.setMaxValue(cacheSize);
		      			dbCacheTable.put("DBVectortable",cachevalue); // NO I18N
		      		}
		      		else if(DBObjectName.equals("DBIndexedVector")) // NO I18N
		      		{
		      			DBIndexedVector.setMaxValue(cacheSize);
		      			dbCacheTable.put("DBIndexedVector",cachevalue); // NO I18N
		      		}
		      		else if(DBObjectName.equals("DBPropertytable")) // NO I18N
		      		{
		      			DBPropertytable.setMaxValue(cacheSize);
		      			dbCacheTable.put("DBPropertytable",cachevalue); // NO I18N
		      		}
		      		else if(DBObjectName.equals("DBSchedulerVector")) // NO I18N
		      		{
		      			DBSchedulerVector.setMaxValue(cacheSize);
		      			dbCacheTable.put("DBSchedulerVector",cachevalue); // NO I18N
		      		}
		      		else 
			  		System.err.println(GetString("one of the Names in conf/DBObjects.conf is not a valid one"));
		    	}
		      	else
		     	{
		      		System.err.println(GetString("Problem in reading conf/DBObjects.conf. It should only have DBObject Name and it's Value"));
		      	}
          	}
		  	// back up the old file and write it again in XML format
		  	PureServerUtils.backupFile(txtfile,new File(PureUtils.rootDir+"conf/backup"));
         	// The XML rewrite only happens when PureServerUtils.isEveryThingOk accepts the file
         	// after the backup; otherwise an error is logged and the plain file is left as is.
         	if (PureServerUtils.isEveryThingOk(txtfile))
         	{
            	XMLNode root = new XMLNode();
            	root.setNodeName("DBOBJECTS_CONF"); // NO I18N 
            	root.setNodeType(XMLNode.ELEMENT);

            	XMLNode comm = new XMLNode();
            	comm.setNodeType(XMLNode.COMMENT);
            	comm.setNodeValue(getComments());
            	root.addChildNode(comm);

            	XMLNode cache = new XMLNode();
            	cache.setNodeName("CACHE_PARAMETERS"); // NO I18N 
            	cache.setNodeType(XMLNode.ELEMENT);
            	root.addChildNode(cache);

	    		// Names not seen in the plain file come back as null from dbCacheTable and are
	    		// passed as null attribute values.
	    		cache.setAttribute("DBVector", (String)dbCacheTable.get("DBVector")); // NO I18N 
	    		cache.setAttribute("DBHashtable", (String)dbCacheTable.get("DBHashtable")); // NO I18N 
	    		cache.setAttribute("DBVectortable", (String)dbCacheTable.get("DBVectortable")); // NO I18N 
	    		cache.setAttribute("DBIndexedVector", (String)dbCacheTable.get("DBIndexedVector")); // NO I18N 
	    		cache.setAttribute("DBPropertytable", (String)dbCacheTable.get("DBPropertytable")); // NO I18N 
	    		cache.setAttribute("DBSchedulerVector", (String)dbCacheTable.get("DBSchedulerVector")); // NO I18N 
            	
            	new XMLDataWriter(txtfile.toString(),root);
         	}
         	else
         	{
             	NmsLogMgr.MISCUSER.log(GetString("Error writing in XML format : ")+ txtfile,1);
         	}
       }
    }

    /**
     * Folds the non-whitespace characters into an int, then mixes in a left shift by 6 and XORs
     * with shift. For "ab" and shift 0: 97 shifted by 2 is 388; 388 XOR 98 is 486, shifted by 2 is
     * 1944; 1944 XOR (1944 << 6) is 123288. "a b" gives the same value, and bits pushed past bit
     * 31 are dropped, so the earliest characters of long strings stop affecting the result.
     */
    public static int getIntHash(String s, int shift)
    {
        int h=0;
        for(int i=0; i< s.length();i++)
        {
            if (Character.isWhitespace(s.charAt(i)))
            {
                continue;
            }
            h ^= s.charAt(i);
            h <<= 2;
        }
        h ^= (h << 6);
        return (h ^ shift);
    }
   
     /**
     * Serializes Vectors
     *@param v the vector to serialize
     *@return byte[]
     */  
    public static  byte[] serializeVector(Vector v)
    {
        // Java-serializes the Vector into a byte array; deSerializeVector reads it back.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream objOut = null;
        byte[] byteArray = null; 
        try
        {
            objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(v);
        }
        catch(Exception ex)
        {
            System.err.println(GetString("Error encoding vector: ") + ex);
            ex.printStackTrace();
        }
		finally
		{
			try
			{
				// The bytes are taken in the finally block, so after a write error the method
				// still returns whatever had reached the buffer.
				byteArray = byteOut.toByteArray();
				objOut.close();
				byteOut.reset();
				byteOut.close();
			}
			catch(IOException e) {}
		}
        return byteArray;
    }    

     /**
     * Only a Vector of Strings, Integers, byte arrays and Vectors of these is read;
     * any other class gives an empty Vector.
     *@param data the serialized form of a Vector
     *@return Vector
     */    
    public static Vector deSerializeVector(byte[] data)
    {
        ByteArrayInputStream byteStream = null;
        ObjectInputStream objIn = null;
        try
        {
            byteStream = new ByteArrayInputStream(data);
            objIn = new ObjectInputStream(byteStream);
            // The filter pattern accepts java.util.Vector, java.lang.Object, java.lang.Integer and
            // java.lang.Number, and the trailing "!*" rejects any other class the filter is asked
            // about; a rejection raises an exception handled below.
            objIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Vector;java.lang.Object;java.lang.Integer;java.lang.Number;!*"));
            Vector v =(Vector) objIn.readObject();
            return v;
        }    
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, a rejected class included, prints a stack trace and returns an empty
            // Vector instead of null.
            return new Vector();
        }
		
		finally
		{
			try
			{
				objIn.close();
				byteStream.reset();
				byteStream.close();
			}
			catch(IOException e) {}
		}
    }
   
    public static byte[] serializeStringArray(String[] st)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream objOut = null;
        byte[] byteArray = null;
		try
        {
            objOut = new ObjectOutputStream(byteOut);
            // Writes the whole array as one object; deSerializeStringArray reads it back.
            objOut.writeObject(st);
        }
        catch(Exception ex)
        {
            System.err.println(GetString("Error encoding properties: ") +ex);
            ex.printStackTrace();
        }
		finally
		{
			try
			{
				byteArray = byteOut.toByteArray();
				objOut.close();
				byteOut.reset();
				byteOut.close();
			}
			catch(IOException e) {}
		}
        return byteArray;
    }    

    public static String[] deSerializeStringArray(byte[] data)
    {
        ByteArrayInputStream byteStream = null;
        ObjectInputStream objIn = null;
        try
        {
            byteStream = new ByteArrayInputStream(data);
            objIn = new ObjectInputStream(byteStream);
            // Only java.lang.String is named as accepted, and the trailing "!*" rejects every
            // other class the filter checks.
            objIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
            String[] st = (String []) objIn.readObject();
            return st;
        }    
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the caller gets a zero-length array, never null.
            return new String[0];
        }
		finally
		{
			try
			{
				byteStream.reset();
				byteStream.close();
				objIn.close();
			}
			catch(IOException e) {}
		}
    }
   
   /**
    * Shutting down the server.
    */
   public static void shutDownServer() throws IOException
   {
	    // Stops every scheduler, then disconnects the database, then exits with status 0; a
	    // disconnect failure is printed but does not stop the exit, so this method never returns
	    // normally.
	    if (!stopScheduler()) 
			System.err.println(GetString("problem stopping scheduler"));
        try
        {
    	    RelationalAPI.disconnect();
        }
        catch (Exception ex)
        {
            System.err.println(GetString("ShutDown :Exception in disconnecting database"));
            ex.printStackTrace();
        }
	    System.exit(0);   
   }
   
   /**
    * Module API objects keyed by name, filled by setAPI and read by getAPI and the named getters;
    * unbindObjectFromRegistry removes entries from it.
    */
   private static Hashtable apitable = new Hashtable();
   
    /** Get a pointer to the given module API.
     */
    public static CommonModuleAPI getAPI(String apiname)
    {
        // A null name is reported and gives null; an unregistered name also gives null.
        if (apiname == null)
        {
            System.err.println(GetString("The name of the API reference is null."));
            return null;
        }
        return (CommonModuleAPI)apitable.get(apiname);
    }
    /** Set a pointer to be used for the given module API.
     *@param apiname The module API  name.
     *@param apiref The pointer to the module API.
     */
    public static void setAPI(String apiname, CommonModuleAPI apiref)
    {
        // Null names or references are ignored, so an entry cannot be cleared through this method;
        // registering a name again replaces the old reference.
        if (apiname == null || apiref == null)
            return;
        apitable.put(apiname, apiref);
    }
    /** To get a pointer to the Topology API.
	*@return the CommonModuleAPI object
	*/
    public static CommonModuleAPI getTopoAPI()
    {
	return getAPI("TopoAPI"); // NO I18N
    }
    
    /** To get a pointer to the Event API.
	*@return the CommonModuleAPI object.
	*/
    public static CommonModuleAPI getEventAPI()
    {
	return getAPI("EventAPI"); // NO I18N
    }
    /** To get a pointer to the Alert API.
	*@return the CommonModuleAPI object.
	*/
    public static CommonModuleAPI getAlertAPI()
    {
	return getAPI("AlertAPI"); // NO I18N
    }
    /** To get a pointer to the Map API.
	*@return the CommonModuleAPI object.
	*/
    public static CommonModuleAPI getMapAPI()
    {
	return getAPI("MapAPI"); // NO I18N
    }
    /** To get a pointer to the Poll API.
	*@return the CommonModuleAPI object.
	*/
    public static CommonModuleAPI getPollAPI()
    {
	return getAPI("PollAPI"); // NO I18N
    }

     public static CommonModuleAPI getPolicyAPI() {
        // The policy API is registered under "NmsPolicyAPI".
        return getAPI("NmsPolicyAPI");
    }
   
   /** To get the ConfirmAuth object used to check the authorisation.
	*@return the ConfirmAuth object.
	*/
   public static ConfirmAuth getConfirmAuth()
   {
	   return conAuth;
   }
   /** To set the ConfirmAuth object used to check the authorisation.
    *param permission A ConfirmAuth object.
    */
   public static void setConfirmAuth(ConfirmAuth permission)
   {
	   // The object stored here is what isAuthorised_ipAndPort and isAuthorised_userName call, so
	   // it must be set before those are used.
	   conAuth=permission;
   }
   
   private static Vector LOG_DIRECTORIES = new Vector();

   public static Vector getRelativeLogDirectories()
   {
       return LOG_DIRECTORIES;
   }

   public static void setRelativeLogDirectories(Vector logDirectories)
   {
	   LOG_DIRECTORIES = logDirectories;
   }
   
   public static String getImageType()
   {
       // The type is decided on the first call from the "Image Type" message and cached. An
       // unrecognised value keeps ".gif"; if no bundle is loaded yet, GetString returns "Image
       // Type" itself, matching nothing, so ".gif" is cached for good.
       if (firstTimeforImages) 
       {
           String image = GetString("Image Type"); // NO I18N 
           if (image.equalsIgnoreCase("gif")) // NO I18N 
           {
               imageType=".gif"; // NO I18N 
           }
           else if (image.equalsIgnoreCase("jpg")) // NO I18N 
           {
               imageType=".jpg"; // NO I18N 
           }
           else if (image.equalsIgnoreCase("jpeg")) // NO I18N 
           {
               imageType=".jpeg"; // NO I18N 
           }
           else if (image.equalsIgnoreCase("bmp")) // NO I18N 
           {
               imageType=".bmp"; // NO I18N 
           }
           else if (image.equalsIgnoreCase("png")) // NO I18N 
           {
               imageType=".png"; // NO I18N 
           }
        firstTimeforImages=false;
       }
       return imageType;
   }
   
   private static boolean firstTimeforImages=true;
   private static String imageType=".gif";

   public static Properties loadInterfacesList() {
        // The parsed properties are cached after the first call and returned as is from then on.
        if(interfacesList != null){
            return interfacesList;
        }
        String nmsIfcConfFile = AIM_ROOT + "/conf/nmsInterfaces.conf";
        try
        {
            // The cache field is assigned before parsing, so after a failure this call returns
            // null while later calls return whatever attributes were read before it.
            interfacesList = new Properties();
            XMLDataReader xmlReader = new XMLDataReader(nmsIfcConfFile,false);
            Vector children = xmlReader.getRootChildNodes();
            Enumeration en = children.elements();
            while(en.hasMoreElements())
            {
                XMLNode node = (XMLNode)en.nextElement();
                if(node.getNodeType() == XMLNode.ELEMENT) // NO I18N
                {
                    // Attributes from every element node are merged into one Properties object; a
                    // name used by two elements keeps the later value.
                    Hashtable attrs = node.getAttributeList();
                    if(attrs != null)
                    {
                         Enumeration enKeys = attrs.keys();
                         while(enKeys.hasMoreElements())
                         {
                              String key = (String)enKeys.nextElement();
                              interfacesList.put(key,(String)attrs.get(key));
                         }
                    }
                }
            }
            return interfacesList;
        }
        catch(Exception ex)
        {
               return null;
        }
   }

   /**
     * Invokes the specific implementation of the class which implements
     * UserClassInterface.This method is used to execute the implemented custom 
     * code of UserClassInterface interface.
     * @param className Name of the class which implements the custom code.
     * @param args Arguments passed to the custom code.
     * @return the result string of the custom code.
     */
   
    public static String invokeClass(String className,String[] args)throws Exception
    {
        // Loads the class without initialising it and checks that it implements UserClassInterface
        // before creating an instance through its no-argument constructor; otherwise an Exception
        // naming the class is thrown.
        Class cls = Class.forName(className, false, NmsUtil.class.getClassLoader());
        if (UserClassInterface.class.isAssignableFrom(cls)) 
        {
            UserClassInterface userObj = (UserClassInterface)cls.newInstance();
            return userObj.getResultString(args);
        }
        else {
            throw new Exception("User class "+className+ " not an instance of InvokeCustomClass");
        }               
    }

    public static int getStatusPollPingRetries()
    {
        return STATUS_POLL_PING_RETRIES;
    }

    public static void setStatusPollPingRetries(int i)
    {
	// Negative values are ignored and the previous retry count stays.
	if(i >= 0)
	        STATUS_POLL_PING_RETRIES = i;
    }

    public static int getStatusPollSnmpRetries()
    {
        return STATUS_POLL_SNMP_RETRIES;
    }

    public static void setStatusPollSnmpRetries(int i)
    {
	// As for ping retries, negative counts are ignored.
	if(i >= 0)
	        STATUS_POLL_SNMP_RETRIES = i;
    }

     /**
     * Returns the comments to be added to the DBObjects.conf file.
     */
    static String getComments()
    {
        // Built with lineSep, which init replaces with the platform line separator; before init it
        // is "\n".
        StringBuffer buff = new StringBuffer();
        buff.append(lineSep).append("   This file is used to configure WebNMS objects which uses Cacheing Mechanism.");  // NO I18N 
        buff.append(lineSep).append("   Cache memory size can be modified by using this file.");  // NO I18N 
        buff.append(lineSep).append(lineSep).append("   Note: Cacheing Mechanism takes effect only if WebNMS runs in RDBMS mode."); // NO I18N 
        buff.append(lineSep).append(lineSep);
        return buff.toString();
    }

    public static synchronized boolean checkString(String objval,String propval)
    {
        // Default prefix matching; see the three-argument form.
        return checkString(objval,propval,false);
    }

    public static synchronized boolean checkString(String objval,String propval,boolean exactmatch)
    {
        // A null filter matches everything, and a null object value is compared as "null" after
        // the lowercase step.
        if (propval == null)
            return true;
        if(objval == null)
            objval = "NULL";
        boolean decision = true;
        // Both sides are lowercased here, so this method matches without regard to case, while
        // checkOneString called directly does not.
        String propvalue = propval.trim().toLowerCase();
        String objvalue = objval.trim().toLowerCase();
        // A filter with commas is a list of alternatives checked in order; one without commas goes
        // straight to checkOneString.
        if(propvalue.indexOf(",") >= 0) // NO I18N	
        {	
            int index = 0;
            int len = propvalue.length();
            String s= ""; // NO I18N 
            String sub = ""; // NO I18N 
            while(index < len)
            {
                int ind = propvalue.indexOf(",",index); // NO I18N	
                if(ind == -1)
                {
                    sub = propvalue.substring(index);
                }
                else
                {
                    sub = propvalue.substring(index,ind);
                }
                s = s +sub;
                // Moves past the entry and its comma; after the last entry index ends one past
                // len.
                index += sub.length()+1; 
                // A backslash before a comma escapes it: "a\,b" is rebuilt as the single entry
                // "a,b" and the loop continues to the next piece.
                if (sub.endsWith("\\"))
                {
                    s = s.substring(0,s.length()-1)+",";
                    continue;
                }
                s= s.trim();
                // Empty entries, such as from ",," or a leading comma, are skipped.
                if(s.equals("") || s.equals(","))
                    continue;
   
                // The loop stops at the first plain entry that matches, giving true, or the first
                // "!" entry that fails, giving false. For "!x,y": value "y" passes "!x", then
                // matches "y" and gives true; value "x" fails "!x" and stops with false. Otherwise
                // the last entry's result stands.
                if((decision = checkOneString(s,objvalue,exactmatch))?(!s.startsWith("!")):(s.startsWith("!")))
                {
                    break;
                }
                else
                {
                    s = ""; // NO I18N 
                }
            }
	        // index equals len only when the filter ends in a comma; with an escaped trailing
	        // comma, as in "a\,", the leftover "a," is checked here.
	        if(index == len)
	        {
    	        if(s.equals("") || s.equals(","))
        	    {
	    	    }
        	    else
            	    decision = checkOneString(s,objvalue,exactmatch);
            }
            return decision;
        }
        else
        {
            decision = checkOneString(propvalue,objvalue,exactmatch);
            return decision;
        }
    }
    public static synchronized boolean checkOneString(String propval,String objval)
    {
        return checkOneString(propval, objval,false);
    }

    /**
     * Matches one filter entry against the value, with case kept. Forms: "<between>" ranges via
     * treatSpecialCase, "<v>" for exact equality, "!<v>" for its negation, a lone "*" for
     * anything, "!" to negate a prefix or wildcard, and "*" wildcards; any other text is a prefix
     * match, or equality when exactmatch is true.
     */
    public static synchronized boolean checkOneString(String propval,String objval,boolean exactmatch)
    {
        try
        {
            if (propval == null)
                return true;
            if(objval == null)
                objval = "NULL";
            String propvalue = propval.trim();
            String objvalue = objval.trim();
        
            // An empty or all-space entry matches everything.
            if (propvalue == null || propvalue.equals("")) // equals() check is also necessary
                return true;
            if (propvalue.startsWith("<between>")) // NO I18N 
            {
                 return treatSpecialCase(propvalue,objvalue);
            }
            // Angle brackets force exact equality even when exactmatch is false: "<up>" matches
            // "up" but not "upper".
            if (propvalue.charAt(0) == '<' &&  propvalue.charAt(propvalue.length()-1) == '>' && !((propvalue.substring(1,propvalue.length()-1)).equalsIgnoreCase("between")))
            {
                 if((propvalue.substring(1,propvalue.length()-1)).equals(objvalue))
                    return true;
                 else
                    return false;
            }
            else
            {
                String sub = propvalue.substring(1);
                sub = sub.trim();
                // "!<v>" rejects exactly v and accepts every other value.
                if (propvalue.charAt(0) == '!' &&  sub.charAt(0) == '<' && sub.charAt(sub.length()-1) == '>' && !((sub.substring(1,sub.length()-1)).equalsIgnoreCase("between")))
                {
                     if((sub.substring(1,sub.length()-1)).equals(objvalue))
                        return false;
                     else
                        return true;
                }
            }
            if (propvalue.endsWith("*") && propvalue.length() == 1) 
                return true;
    //for matching props parameter like !value, !value*, !'value',!'value*'
            if(propvalue.startsWith("!")) // NO I18N 
            {
                if(propvalue.length() == 1)
                    return false;
                else
                    propvalue = propvalue.substring(1);
                // A negated wildcard is evaluated without the "!" and then inverted, so "!ab*"
                // rejects values starting with "ab".
                if (propvalue.indexOf("*")>=0) // NO I18N 
                {
                    boolean recur = checkOneString(propvalue,objvalue,exactmatch);
                    return !recur;
                }
                else
                {
                    // Without a wildcard, a negated entry rejects a value equal to it with
                    // exactmatch, or starting with it otherwise.
                    if(exactmatch)
                        if (objvalue.equals(propvalue))
                           return false;
                    else
                       return true;
                    else
                        if(objvalue.startsWith(propvalue))
                           return false;
                    else
                        return true;
                }
            }
    //to match the props paramter which has value of form 'one*two*three'
            if (propvalue.indexOf("*") != -1)  // NO I18N 
            {
                // Splits on "*" and keeps the stars as tokens: "a*b*c" gives a, *, b, *, c.
                StringTokenizer temp = new StringTokenizer(propvalue,"*",true); // NO I18N		
                int index = 0;
                String tempStr = objvalue;
                // One should always check in temp.hasMoreTokens
                if (temp.hasMoreTokens())
                {
                    String token = temp.nextToken();
                    if(!(token.equals("*"))) // NO I18N 
                    {    
                        // Text before the first star must be a prefix of the value; index then
                        // marks where the next search begins.
                        if (tempStr.startsWith(token))
                        {
                            index=token.length();
                        }
                        else
                        {
                            return false;
                        }
                    }
                    while(temp.hasMoreTokens())
                    {  
                        token = temp.nextToken();
                        
                        if (token.equals("*")) // NO I18N 
                            continue;
                    
                        if (temp.hasMoreTokens())
                        {
                            // Middle pieces are found in order from index, so "a*b*c" accepts
                            // "axbyc" but rejects "acxb".
                            index= tempStr.indexOf(token,index);
                            if (index == -1)
                            {
                                return false;
                            }    
                            index += token.length(); 
                            // When a middle piece ends exactly at the end of the value, the match
                            // is true only if nothing follows except one star: "a*b*" accepts
                            // "axb", but "a*b*c" rejects it.
                            if(index >= tempStr.length() )
                            {
                                token = temp.nextToken();
                                if(temp.hasMoreTokens())
                                {
                                    return false;
                                }
                                return true;
                                
                            }
                        }
                        else if (!tempStr.endsWith(token))
                        {
                            // The last piece must end the value: "ab*cd" accepts "abxxcd" and
                            // rejects "abxx".
                            return false;
                        }
                    }
                    return true;
                    
                }
                return true;
            }
            else
            {
                // Plain text without wildcards: equality when exactmatch is true, otherwise the
                // value must start with it, so "sw" matches "switch1".
                if(exactmatch)
                    if (!objvalue.equals(propvalue))
                        return false;
                    else
                        return true;
                else
                    if(objvalue.startsWith(propvalue))
                        return true;
                    else
                        return false;
            }
        }
        catch(Exception ee)
        {
            // Any exception during matching is logged and counts as a match.
            NmsLogMgr.MISCUSER.log(GetString("error while checking object properties ")+ee,3);
            ee.printStackTrace();
            return true;
        }
    }


    /**
     * The bounds of the last "<between>" filter parsed, kept with its text so that repeated checks
     * against the same filter skip parsing; -1 marks an open bound. They are shared by all
     * callers, and checkOneString holds the class lock while it calls treatSpecialCase.
     */
    private static long time1 = -1;
    private static long time2 = -1;
    private static String prevpropval = "";

    /**
     * Checks whether the numeric value lies inside the "<between>" range, bounds included; a value
     * that is not a whole number is logged and rejected.
     */
    private static boolean treatSpecialCase(String propval,String objval)
    {
     	String propvalue = propval.trim();
     	String objvalue = objval.trim();
     
        
        if (propvalue.startsWith("<between>")) // NO I18N 
        {
            long time = 0;
            try
            {
                time = Long.parseLong(objvalue);
            }
            catch(NumberFormatException e)
           {
               NmsLogMgr.ALERTUSER.log(GetString("Invalid value in event properties ")+objval,2);
               return false;
            }
            // Parsing runs only when the filter text differs from the one last parsed.
            if (!prevpropval.equals(propvalue))
            {
                // No "and" means no upper bound: "<between>100" accepts any value of at least 100.
                int indexOfand = propvalue.indexOf("and"); // NO I18N 
                if (indexOfand < 0)
                {
                    indexOfand = propvalue.length();
                    time2 = -1;
                }
                else
                {
                    try
                    {
                        // The upper bound is the text after "and"; a missing or non-numeric bound
                        // becomes -1, meaning unbounded.
                        String extension = ((propvalue.substring(indexOfand+3)).trim()); // skip "and"
                        if(extension == null || extension.equals(""))
                        {
                            time2 = -1;
                        }
                        else
                            time2 = Long.parseLong(extension);
                    }
                    catch(NumberFormatException e)
                    {
                        time2 = -1;
                        NmsLogMgr.ALERTUSER.log(GetString("Invalid value in event filter properties ")+propval,2);
                    }
                }
                int indexOfgt = propvalue.indexOf(">"); // NO I18N 
                try
                {
                    // The lower bound lies between the first ">" and "and": "<between>100 and 200"
                    // gives 100 and 200, so 150 matches and 250 does not.
                    String starttime = (propvalue.substring(indexOfgt+1,indexOfand)).trim();
                    if(starttime == null || starttime.equals("")) // NO I18N 
                    {
                        time1 = -1;
                    }
                    else
                        time1 = Long.parseLong(starttime);
                }
                catch(NumberFormatException e)
                {
                    time1 = -1;
                    NmsLogMgr.ALERTUSER.log(GetString("Invalid value in event filter properties ")+propval,2);
                }
                prevpropval = propvalue;
            }
            if ( (time1 == -1 || time >= time1)  &&  (time2 == -1 || time <= time2))
                 return true;
            return false;
        }
            return false;
    }

    private static boolean freshStart;
    public static boolean isFreshStart()
    {
        return freshStart;
    }

  //freshStart is true only if the BEFailOver table is empty and
  //there are no managed objects in the database.
  private static boolean checkForFreshStart(Connection con)
    {
        /*
         * Here BEFailOver Table has been checked or if WebNMS having no MOs then also
         * treat its fresh start.
         */ 
        boolean fresh = true;     
        // Two probes: any row in BEFailOver means not fresh; otherwise the start is fresh when
        // ManagedObject has no name, since min over an empty table gives NULL.
        String sqlStringForAnyMO = "select min("+RelationalUtil.getAlias("name")+") from ManagedObject";
        String sqlForBEFailOver = "select * from BEFailOver";
        Statement stmt = null;
        ResultSet rs = null;
        // If BackEnd FailOver enabled server is NOT fresh start..
        try
        {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlForBEFailOver);
            // A row in BEFailOver returns false straight away; the finally block still closes the
            // result set and statement.
            if(rs.next())
            {
                return false;
            }
        }
        catch(SQLException e)
        {
            // If BEFailOver cannot be queried, the error is logged and the ManagedObject check
            // alone decides.
            NmsLogMgr.MISCERR.log("Exception while checking fresh start of WebNMS. " + e.getMessage() , 1);
        }
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch(Exception e1) {}
		}
        try
        {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlStringForAnyMO);
            if(rs.next())
            { 
                String mo_name = rs.getString(1);
                // A NULL minimum, or the text "null" in any letter case, means no managed objects
                // exist.
                if(mo_name == null || mo_name.equalsIgnoreCase("null")) // NO I18N 
                    fresh = true;
                else
                    fresh = false;
            }
        }
        catch(SQLException se)
        {
            NmsLogMgr.MISCUSER.log(se.getMessage(),1);
            // A failing ManagedObject query is treated as not fresh.
            fresh = false;
        }
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
        return fresh;
    }
     
    private static boolean firstTimeForRegistry = true;

    public static boolean bindObjectInRegistry(Remote obj,String name,boolean rebind)
    {
    	return true;
    }
    
    /**
     * A positive value set through setRmiLookUpPort takes precedence; otherwise the first lookup
     * fills it from getRegistryPort and keeps it.
     */
    private static int rmiLookUpPort = 0;
    
    public static void setRmiLookUpPort(int port)
    {
    	if(port > 0)
    		rmiLookUpPort = port;
    }

    public static Object lookupObjectInRegistry(String host, String name) 	throws NotBoundException,RemoteException,MalformedURLException
    {
    	if(rmiLookUpPort <= 0)
    	{
    		rmiLookUpPort = getRegistryPort();
    		if(rmiLookUpPort == -1)
    			rmiLookUpPort = 1099;
    	}
    	// Builds an RMI URL such as "//host:1099/TopoAPI" and resolves it with Naming.lookup.
    	return Naming.lookup("//"+host+":"+rmiLookUpPort+"/"+name);
    }
    
    public static Object lookupObjectInRegistry(String host, int port, String name) 	throws NotBoundException,RemoteException,MalformedURLException
    {
    	// A non-positive port falls back to 1099.
    	if(port <= 0)
    		port = 1099;
    	return Naming.lookup("//"+host+":"+port+"/"+name);
    }
   
      /**
       * Returns RMI_REG_PORT when it parses as an integer and 1099 otherwise; a missing parameter
       * makes parseInt(null) throw NumberFormatException, which also ends at 1099.
       */
      public static int getRegistryPort()
    {
        String str = getParameter("RMI_REG_PORT"); // NO I18N 
        int port = 0;
        if(str == null || str.length() == 0)
        {
            port = 1099;
        }
        try
        {
            port = Integer.parseInt(str);
            return port;
        }
        catch(NumberFormatException nfe)
        {
            //ignore
        }
        return 1099;
    }

    public static void unbindObjectFromRegistry(String  name) throws Exception {
        // The local entry is always removed; the registry is only touched when RMI security is off
        // and PureServerUtilsBE.rmiBind is set.
        apitable.remove(name);
        if(ENABLE_RMI_SECURITY)
        {
        	NmsLogMgr.MISCUSER.log(GetString("As RMI Security is enabled remote object ")+name+" "+GetString("removed from local repository"),1);
        	return;
        }
        if(PureServerUtilsBE.rmiBind)
        {
    	    try{
                String url = PureServerUtils.getRMIURL(name);
                if(url!=null)
                {
                    Naming.unbind(url);
                    NmsLogMgr.MISCUSER.log(name+" "+GetString("successfully unbound from registry"),1);
                }
    	    }
	    	    catch(ConnectException ce)
	    	    {
	    	    	NmsLogMgr.MISCERR.fail(GetString("RmiRegistry Killed: Cannot Unbind RMI Objects"),null);
	    	    	PureServerUtilsBE.rmiBind = false;
	    	    }
	    	    catch(Exception e){
	    	    	NmsLogMgr.MISCERR.fail(GetString("Exception in unbinding ")+name,e);
	    	    	// Other unbind failures are logged and passed to the caller.
	    	    	throw e;
    	    }
        }
    }

    public static String getKey(String name,String owner)
    {
        // An owner of null or "NULL" yields just the name; otherwise name and owner are joined by
        // a tab, so ("router1", "admin") gives "router1\tadmin".
        if(owner == null || owner.equals("NULL"))
            return name;
        return name+"\t"+owner;
    }

     static Properties charsetTable = new Properties();

    public static boolean isNMSRunning()
    {
    	// The resource_check property lists ports separated by commas; the method returns true at
    	// the first port that is not free on localhost and false if none is busy.
    	if (System.getProperty("resource_check") != null)
        {
            String str = System.getProperty("resource_check");
            StringTokenizer st = new StringTokenizer(str,",");
            String token = null;
            int portno = 0;
            PortChecker pc = new PortChecker();
            while(st.hasMoreTokens())
            {
                try
                {
                    token = st.nextToken().trim();
                    portno = Integer.parseInt(token);
                    if(!pc.isPortFree("localhost",portno)) // NO I18N 
                    {
                        System.err.println(GetString("Port :")+portno+GetString(" needed by Web NMS is being used by some other application."));
                        System.err.println(GetString("Please free the port and restart Web NMS"));
                        return true;
                    }
                }
                catch(Exception e)
                {
                    // A non-numeric entry or a failed check is reported and the remaining ports
                    // are still checked.
                    System.err.println(GetString("Error while doing resource check")+e.getMessage());
                }
            }
        }
    	
    	return false;
    }
    
    
    /**
     * Maps a client "ip:port"-style key to the user name registered for it; isAuthorised_ipAndPort
     * resolves users through it.
     */
    private static Hashtable userNameHash = new Hashtable();

    public static void putUserNameInHash(String userName, String ipAndPort)
    {
        if(ipAndPort != null && userName != null)
            userNameHash.put(ipAndPort, userName);
    }

    public static String getUserNameFromHash(String ipAndPort)
    {
        if(ipAndPort != null)
            return (String)userNameHash.get(ipAndPort);
        return null;
    }

    public static boolean isAuthorised_ipAndPort(String ipAndPort, String dn)
    {
        // An unknown key yields a null user name, which is passed to the ConfirmAuth object as is.
        String userName = getUserNameFromHash(ipAndPort);
        return conAuth.isUserAuthorised(userName, dn);
    }

    public static boolean isAuthorised_userName(String userName, String dn)
    {
        return conAuth.isUserAuthorised(userName, dn);

    }

    public static boolean checkAuthorization(String userName, String operation)
	{
		return checkAuthorization(userName,operation,null);
	}

	public static boolean checkAuthorization(String userName, String operation, Properties prop)
	{
		// The engine is the object registered under "NmsAuthEngineAPI" in the API table; without
		// it every check is denied.
		AuthorizationEngine authEngine = (AuthorizationEngine)getAPI("NmsAuthEngineAPI");
		if(authEngine == null)
		{
            NmsLogMgr.MISCUSER.fail(GetString("Nms Authorization API is null. Not able to authorize ")+userName+GetString("for")+operation,null);
			return false;
		}
		try
		{
		return authEngine.isAuthorized(userName,operation,prop);
	}
		catch(Exception ee)
		{
			// Exceptions from the engine are logged and the operation is denied.
			NmsLogMgr.MISCUSER.fail(GetString("Exception while trying to authorize ")+userName+GetString("for")+operation, ee);
			return false;
		}
	}
	
	private static boolean isSubQuerySupported=false;
	private static void checkForSubQuerySupport(Connection con)
	{
	   // TimesTen doesnt support sub-query 
	   if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TimesTen"))
	   {
	       isSubQuerySupported = false;
	       return;
	   }
	   
    	Statement st = null;
    	ResultSet rs = null;
        try
        {
        	st = con.createStatement();
	        String name = RelationalUtil.getAlias("name");
	        // A nested query on ManagedObject probes sub-query support; if it executes, even with
	        // no rows, the flag becomes true, while any exception leaves it false.
	        rs = st.executeQuery("select "+name+" from ManagedObject where "+name+" = ( select "+name+" from ManagedObject where "+name+" = 'test')");
	        isSubQuerySupported=true;
		}
		catch(Exception e)
		{
			// the query failed, so sub-queries are taken as unsupported
		}
		finally
		{
		 	try
			{
				if(rs!=null) rs.close();
				if(st!=null) st.close();
			}
			catch(Exception e) 
			{
				System.out.println(GetString("Exception while closing statement , resultset in NmsUtil"));
			}
		}
	}
	
	public static boolean isSubQuerySupported()
	{
	    return isSubQuerySupported;
	}
	
	private static boolean isBatchUpdateSupported = false;
	private static void checkForBatchUpdateSupport()
    {
		try
		{
			DatabaseMetaData dbInfo = NmsUtil.relapi.getConnection().getMetaData();
			// Batch updates are used only when the driver supports them and the pool is
			// transactional, which is why this runs after initializeConnectionPool has set
			// transaction.
			isBatchUpdateSupported = (dbInfo.supportsBatchUpdates() && NmsUtil.transaction);
		}
		catch(Exception e)
		{
			System.err.println("Error in reading DB INFO-BatchUpdate");
			e.printStackTrace();
		}
	}

	public static boolean isBatchUpdateSupported()
	{
	    return isBatchUpdateSupported;
	}
	
	/**
	 * This method retuns list of FrontEndServers connected to the backend in format 'hostname + "\t" + remotePortNo'
	 * eg 127.0.0.1	4567
	 * 
	 *@return Vector
	 * 
	 */
	
	public static Vector getListOfFEServers()
    {
    	// Front-end sessions with no port (-1) or an empty host name are left out of the list.
    	Vector feServerList=new Vector();
        Vector mssbes= UpdateMaintainer.getAllMssbe();
        Enumeration en = mssbes.elements();

		while(en.hasMoreElements())
		{
			MainSocketSessionBE mssbe = (MainSocketSessionBE)en.nextElement();
			if(mssbe == null)
			{
				System.out.println(GetString("MainSocketSessionBE is null")+mssbe);
				continue;
			}
			String hostName = mssbe.getHostName();
			int port = mssbe.getPort();
			if(port != -1 && hostName.length() > 0 )
				feServerList.addElement(hostName + "\t" + port);
		}
		return feServerList;
	}
	
	
	private static String serverType = "";

	/**
	 * Sets the ServerType
	 *@param String
	 */
	
	public static void setServerType(String type)
	{
		serverType = type;
	}

	/**
	 * Gets the ServerType
	 *@return String
	 * 
	 */
	
	public static String getServerType()
	{
		return InternalUtil.getInternalValue("SERVER_TYPE");
		}
	
	/**
	 * This will load the class immediately in JVM
	 * 
	 * Care should be taken the object associated to this class will be destroyed
	 * 
	 *@param String
	 *@param String
	 *@exception Exception
	 *@return Class
	 */
	
	
	public static Class reloadClass(String directory, String name) throws Exception
    {
        // Each call uses a new NmsClassLoader to find the class in the given directory.
        NmsClassLoader load = new NmsClassLoader();
        Class cls = load.findClass(directory, name);
        return cls;
    }

    /**
     * Returns the ServerTimeZone ID.
     *
     * */
    public static String getTimeZoneID()
    {
        // Reports the JVM's default time zone, for example "Asia/Kolkata".
        return TimeZone.getDefault().getID();
    }
    
    private static String strProtocolName = null;
    
	/* this method returns the Protocol being used
	 * 
	 *@return String
	 */
	public static String getProtocolName()
	{
	    // The result is cached after the first call, so a trust store set later does not change
	    // it.
	    if(strProtocolName != null)
	        return strProtocolName;
	    
		String strSSLEnabled = System.getProperty( "javax.net.ssl.trustStore" );
		// HTTPS is assumed whenever javax.net.ssl.trustStore is set and non-empty.
		if( (strSSLEnabled != null) &&
		     (strSSLEnabled.length() != 0) )
		{
            strProtocolName = "https"; // NO I18N
        }
        else
        {
            strProtocolName = "http"; // NO I18N
        }
        
        return strProtocolName;
	}
    
    private static void loadSSLUtil()
    {
        try
        {   
            String strJavaVersion = System.getProperty("java.version"); // NO I18N
            
            // Only Java versions starting with "1.4" are handled; on others the method returns
            // without changes.
            if(!strJavaVersion.startsWith("1.4")) // NO I18N
                return;
            
            String strSSLProperty = System.getProperty( "javax.net.ssl.trustStore" ); // NO I18N         
            
            // On those versions the trust store path is made relative to the root directory before
            // SSLUtil is loaded.
            String strTempTrustStore = PureUtils.rootDir + strSSLProperty ;
            System.setProperty("javax.net.ssl.trustStore",strTempTrustStore);// NO I18N   
            SSLUtil.loadSSLUtil();
            
        }
        catch(Exception exce)
        {
            System.err.println("Error while loading SSLUtil class :"+exce.toString()); // NO I18N
        }
                    
    }
        
	private static boolean hotStandbyEnabled = false;

	public static void setHotStandbyEnabled (boolean flag)
	{
		hotStandbyEnabled = flag;
	}
	
	public static boolean isHotStandbyEnabled ()
	{
		return hotStandbyEnabled;
	}
    //the method will return the webserver port
    public static String getWebServerPort()
    {
    	String websvrport = "";
    	String confFilePath = AIM_ROOT +File.separator+"conf"+File.separator + "Ports.properties"; // NO I18N 
        // The webserver.port system property wins; otherwise conf/Ports.properties is read and its
        // WEBSERVER_PORT is stored in that property for later calls.
        websvrport = System.getProperty("webserver.port");// NO I18N
        if(websvrport== null || websvrport.trim().equals("")) // NO I18N 
         {
              FileInputStream fIn = null;
              try
              {
                  fIn = new FileInputStream(confFilePath);
                  Properties portProp = new Properties();
                  portProp.load(fIn);
                  websvrport = portProp.getProperty("WEBSERVER_PORT"); // NO I18N 
            	  // A missing WEBSERVER_PORT key makes trim throw, which is caught and printed,
            	  // and null is returned.
            	  websvrport=websvrport.trim();
                  System.setProperty("webserver.port",websvrport);// NO I18N // NO I18N
              }
              catch(Exception e)
              {
            	 e.printStackTrace();
              }
              finally
              {
            	try
            	{
                  if(fIn != null)
                	fIn.close ();
        		}
        		catch(Exception ee)
        		{
        			ee.printStackTrace();
        		}
              }
          }
        return websvrport;
    }

}
