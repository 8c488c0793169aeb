/*
 * Records install and startup/shutdown failure details for an uninstall tracker in a properties
 * file under the product's conf directory. writeUninstallProps gathers the edition, build,
 * database and OS (via init and getInstallationProps), the failure time and reason, and the log
 * text from getLogsDetails, then stores them. The file's contents are also cached in the static
 * uninstallMeProps, which writeUninstallProps and updateMeTrackUninstallProps refresh on every
 * write and loadMeTrackUninstallProps fills only when empty. The update* methods read that cache,
 * change one key and write the whole set back. isADServer and executeCommand run Windows shell
 * commands to decide once whether the machine is joined to a domain.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.server.framework.AMErrorPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TimeZone;

public class TrackerUninstallUtil {
	
	/**
	 * Filled by init from AMServer.properties and About.properties. They stay empty strings when
	 * those files are absent or empty.
	 */
	private static String dbType = "";
	private static String serverType = "";
	private static String buildNumber = "";
	/**
	 * Set only by getProductEditionProp for server type "MAS", so it is false until
	 * getInstallationProps has run. updateDataPushStatus reads it.
	 */
	private static boolean isMAS = false;
	private static boolean isPlugin = false;
	private static boolean isInitialized = false;
	/**
	 * In-memory copy of the tracker file, shared by all readers and writers. Once set,
	 * loadMeTrackUninstallProps returns it without re-reading the file.
	 */
	private static Properties uninstallMeProps = null;
	public static final String YES = "Yes";
	public static final String NO = "No";
	
	private static final String PRODUCT_HOME = System.getProperty("webnms.rootdir", ".");
	private static final String CONF_DIR = PRODUCT_HOME + File.separator + "conf" + File.separator;
	private static final String TRACKER_UNINSTALL_FILE = CONF_DIR + File.separator + "METrackUninstall.properties";
			
	/**
	 * Uses a fixed English locale so month names don't depend on the JVM default.
	 * convertToMETrackerTimestamp sets it to GMT before each use.
	 */
	private static final SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

	/**
	 * Reads both files from the conf directory one level above PRODUCT_HOME. A property missing
	 * from a non-empty file falls back to its default, such as "pgsql" or "NORM". Any read error
	 * is printed and the fields keep their earlier values.
	 */
	private static void init(){
		
		try {
			
			//AMserver.properties
			Properties serverProps = new Properties();
			File serverPropertiesFile = new File(PRODUCT_HOME+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
			if(serverPropertiesFile.exists()) {
			    serverProps.load(new FileInputStream(serverPropertiesFile));
			}
			if(serverProps != null && !serverProps.isEmpty()){
				
				dbType = serverProps.getProperty("am.dbserver.type", "pgsql");
				serverType = serverProps.getProperty("am.server.type", "NORM");
				// isPlugin is true only when am.edition.type equals "PlugIn", ignoring case. A
				// missing key gives "NA", which yields false.
				isPlugin = "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type", "NA"));
			}
			
			//About.properties
			Properties abouProps = new Properties();
			File aboutPropertiesFile = new File(PRODUCT_HOME+File.separator+".."+File.separator+"conf"+File.separator+"About.properties");
			if(aboutPropertiesFile.exists()) {
			    abouProps.load(new FileInputStream(aboutPropertiesFile));
			}
			if(abouProps != null && !abouProps.isEmpty()){
				buildNumber = abouProps.getProperty("product.build.number", "-");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Records a startup event that did not succeed. A null reason writes only the base fields.
	 */
	public static void writeUninstallProps(String reason){
		writeUninstallProps(new Properties(), reason, false, "Startup");
	}
	
	public static void writeUninstallProps(String reason, Boolean isSuccessfullyStarted){
		writeUninstallProps(new Properties(), reason, isSuccessfullyStarted, "Startup");
	}
	
	public static void writeUninstallProps(String reason, Boolean isSuccessfullyStarted, String moduleName){
		writeUninstallProps(new Properties(), reason, isSuccessfullyStarted, moduleName);
	}
	
	/**
	 * A null reason leaves every failure field untouched. When reason is non-null,
	 * isSuccessfullyStarted is unboxed, so it must not be null then. moduleName "Shutdown" routes
	 * data to the Shutdown* keys, and any other value is treated as startup.
	 */
	public static void writeUninstallProps(Properties props, String reason, Boolean isSuccessfullyStarted, String moduleName){
		
		if(!isInitialized){
			init();
		}
		
		Properties uninstallProps =  new Properties();
		String failureTime = "";
		String failureReason = "";
		String failureDetails = "";
		if(reason != null){
			failureReason = reason;
			// A time already present in props under the module's failure-time key wins. Otherwise
			// the current moment is formatted in GMT.
			failureTime = props.getProperty("Shutdown".equals(moduleName) ? "ShutdownFailureTime" : "StartupFailureTime",convertToMETrackerTimestamp(System.currentTimeMillis()));
			failureDetails = getLogsDetails(moduleName);
		}
		
		try {
			// These four flags default to No. On an existing file, the load below replaces them
			// with the stored values, so a Yes set earlier survives.
			uninstallProps.setProperty("WebConsoleOpened", NO);
			uninstallProps.setProperty("LoginSuccess", NO);
			uninstallProps.setProperty("LoginClicked", NO);
			uninstallProps.setProperty("ServerStartedAtleastOnce", NO);
			
			File propFile = new File(TRACKER_UNINSTALL_FILE);
			if (!propFile.exists()) {
				// First failure scenario
				propFile.createNewFile();
				// On the first write, the first-failure fields hold the current event even when
				// reason is null, in which case both are empty strings.
				uninstallProps.putAll(getInstallationProps());
				
				 if(!"Shutdown".equals(moduleName)) {
					 uninstallProps.setProperty("FirstStartupFailureTime",failureTime);
					 uninstallProps.setProperty("FirstStartupFailureReason",failureReason);
				 }
			}
			// Subsequent failures..
			else {
				uninstallProps.load(new FileInputStream(propFile));
				// Installation details are re-applied after the load, so build, edition and OS
				// always reflect the current run.
				uninstallProps.putAll(getInstallationProps());
				
				// The first-failure fields are overwritten only while the server has never
				// started. After a successful start they keep the last pre-start failure.
				if (reason != null && uninstallProps.getProperty("ServerStartedAtleastOnce").equals(NO) && !isSuccessfullyStarted && !"Shutdown".equals(moduleName)) {
					// Failure reason will be updated only when the start-up is unsuccesful
					// Failure reason need not be overwritten if it was once success. The last failure time will depict whether the uninstallation occurred immidiately after unsuccessful attempt or not.
					uninstallProps.setProperty("FirstStartupFailureTime", failureTime);
					uninstallProps.setProperty("FirstStartupFailureReason", failureReason);
				}
			}
			
			// Installed Date should be set only once
			if (uninstallProps.getProperty("InstalledDate") == null || "".equals(uninstallProps.getProperty("InstalledDate"))) {
				uninstallProps.setProperty("InstalledDate", getInstalledDate());
			}
			
			// Last Failure Time and Reason - Will be updated for every failure
			if(reason != null && !isSuccessfullyStarted && !"Shutdown".equals(moduleName)){
				
				uninstallProps.setProperty("LastStartupFailureTime", failureTime);
				uninstallProps.setProperty("LastStartupFailureReason", failureReason);
				
			}
			if(reason != null && "Shutdown".equals(moduleName)){
				
				uninstallProps.setProperty("ShutdownFailureTime", failureTime);
				uninstallProps.setProperty("ShutdownFailureReason", failureReason);
				
			}
			
			// Log text goes to FailureDetails for startup and to ShutdownFailureDetails for
			// shutdown. An empty log leaves the old value.
			if(failureDetails != null && !"".equals(failureDetails)) {
				
				if( !"Shutdown".equals(moduleName)) {
					uninstallProps.setProperty("FailureDetails",failureDetails);
				}else{
					uninstallProps.setProperty("ShutdownFailureDetails",failureDetails);
				}
			}
			
			if (uninstallProps.getProperty("MachineInstalledInAD") == null) {
				
				// The AD check runs only on Windows, because && skips isADServer elsewhere. The
				// result is stored once and reused on later writes.
				String isMachineInstalledInAD=(System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows")>=0 && isADServer())?YES:NO;
				uninstallProps.setProperty("MachineInstalledInAD", isMachineInstalledInAD);
			}

			// The cache is replaced before the store, so later update* calls start from this data
			// even if the write fails.
			uninstallMeProps = uninstallProps;
			uninstallProps.store(new FileOutputStream(TRACKER_UNINSTALL_FILE), "Properties for ME Track Uninstall Uploads");
		} catch (Exception e) {
			System.out.println("TrackerUninstallUtil :: writeUninstallProps() :: Exception while writing the details in METrackUninstall.properties. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the static fields filled by init, so calling it before init gives empty build and
	 * database values. The edition lookup may also set isMAS.
	 */
	public static Properties getInstallationProps(){
		
	    Properties toReturn = new Properties();
	    
	    try {
			toReturn.setProperty("BuildNumber", buildNumber);
			toReturn.setProperty("Database", dbType);
			toReturn.setProperty("ProductEdition", getProductEditionProp(serverType));
			toReturn.setProperty("OS", System.getProperty("os.name"));
			toReturn.setProperty("IsPlugin", String.valueOf(isPlugin));
		} catch (Exception e) {
			System.out.println("TrackerUninstallUtil :: getInstallationProps() :: Exception while getting the basic installation details. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * "Cloud" maps to Cloud, "MAS" and "AAM" map to Enterprise, and anything else to Professional.
	 * A null serverType makes the switch throw; that is caught and returns "Professional".
	 */
	public static String getProductEditionProp(String serverType)
	{
		String serverEdition = "Professional";
		
		try {
		switch(serverType)
		{
		case "Cloud": 
			serverEdition = "Cloud"; 
			break;
		case "MAS": 	
			serverEdition = "Enterprise";
			isMAS = true;
			break;
		case "AAM": 	
			serverEdition = "Enterprise";
			break;
		default: 		
			serverEdition = "Professional";
			break;
		}
		}
		catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: getProductEditionProp() :: Exception while getting the product edition details. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return serverEdition;
	}
	
	/**
	 * Uses the modification time of customerInfo.txt, else of ManagementServer.jar, else the
	 * current time. This means a missing file dates the install to the moment of the call.
	 */
	public static String getInstalledDate()
	{
		String installedDate = null;
		try {
			long lastModifiledTime = System.currentTimeMillis();
			File file = new File(PRODUCT_HOME+File.separator+"blog"+File.separator+"customerInfo.txt");
			if(file.exists()){
				
				lastModifiledTime = file.lastModified();
			}else{
				
				file = new File(PRODUCT_HOME+File.separator+"classes"+File.separator+"ManagementServer.jar");
				if(file.exists()) {
					
					lastModifiledTime = file.lastModified();
				}
			}
			installedDate = TrackerUninstallUtil.convertToMETrackerTimestamp(lastModifiledTime);
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: getInstalledTime() :: Exception occurred while collecting the Installed Date. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return installedDate;
	}
	
	/**
	 * Formats milliseconds as GMT, for example 0 gives "01-Jan-1970 00:00:00". If formatting
	 * fails, the raw millisecond count is returned as a string.
	 */
	public static String convertToMETrackerTimestamp(long timeInMilliSec){
		
		String toReturn = String.valueOf(timeInMilliSec);
		
		try {
			
			Date date = new Date(timeInMilliSec);
			TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
			toReturn = TRACKER_TIME_FORMAT.format(date).toString();
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: convertToMETrackerTimestamp() :: Exception occurred while converting to the ME Tracker Timestamp. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * A null argument is ignored. Otherwise the given object becomes the shared cache and fully
	 * replaces the file.
	 */
	public static void updateMeTrackUninstallProps(Properties metrackProp) {
		try{
			if(metrackProp != null){
				
				uninstallMeProps = metrackProp;
				metrackProp.store(new FileOutputStream(TRACKER_UNINSTALL_FILE), "Properties for ME Track Uninstall Uploads");
			}
		}
		catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: updateMeTrackUninstallProps() :: Exception occurred while updating the METrackUninstall properties file. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns a live shared object, so callers that change it must call
	 * updateMeTrackUninstallProps to persist. A missing or unreadable file yields an empty set.
	 */
	public static Properties loadMeTrackUninstallProps(){
	      if(uninstallMeProps == null) {
	        uninstallMeProps = new Properties();
	        try {
	          File propFile = new File(TRACKER_UNINSTALL_FILE);
	          if (propFile.exists()) {
	        	  uninstallMeProps.load(new FileInputStream(propFile));
	          }
	        } catch (Exception e) {
	          System.out.println("TrackerUninstallUtil :: loadMeTrackUninstallProps() :: Exception occurred while loading the METrackUninstall properties file. Error Message :: "+e.getMessage());
	          e.printStackTrace();
	        }
	      }
	      return uninstallMeProps;
	}

	/**
	 * Turns a flag to Yes when it is missing or No, and writes only then, so repeated calls do no
	 * I/O. A flag that is already Yes is never set back.
	 */
	public static void updateTrackerUninstallFile(String key)
	{
		try {
				Properties metrackProp = TrackerUninstallUtil.loadMeTrackUninstallProps();
				if (metrackProp.getProperty(key) == null || metrackProp.getProperty(key).equals(NO)){
					
					metrackProp.setProperty(key, YES);
					updateMeTrackUninstallProps(metrackProp);
				}
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: updateTrackerUninstallFile() :: Exception while updating the basic METrackUninstall.properties file. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Skipped when isMAS is set. The value is written as "true" or "false" only when it differs
	 * from the stored one, compared without case.
	 */
	public static void updateDataPushStatus(boolean status){
		
		try {
			if(!isMAS) {
				
				Properties metrackProp = TrackerUninstallUtil.loadMeTrackUninstallProps();
				String dataPushStatus = String.valueOf(status);

				if(metrackProp.getProperty("enabled") == null || !metrackProp.getProperty("enabled").equalsIgnoreCase(dataPushStatus)){

					metrackProp.setProperty("enabled", dataPushStatus);
					TrackerUninstallUtil.updateMeTrackUninstallProps(metrackProp);
				}
			}
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: updateDataPushStatus() :: An exception occurred while updating the data push status. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public static void updateDidValue(String did){
		try{

			Properties metrackProp = TrackerUninstallUtil.loadMeTrackUninstallProps();
			// Writes the value when no did is stored or the stored one is non-empty, so an empty
			// stored did is left as it is.
			if(metrackProp.getProperty("did") == null || !"".equalsIgnoreCase(metrackProp.getProperty("did"))){

				metrackProp.setProperty("did", did);
				TrackerUninstallUtil.updateMeTrackUninstallProps(metrackProp);
			}
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: updateDidValue() :: An exception occurred while updating the did value. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * "Startup" selects the startup log file, and any other module name selects the shutdown log.
	 * Each line is followed by a period, so lines "a" and "b" become "a.b.". A missing file gives
	 * an empty string.
	 */
	public static String getLogsDetails(String moduleName){
		BufferedReader br = null;
        StringBuffer logPrint = new StringBuffer();
		try{
			String logFilePath = "Startup".equals(moduleName) ? AMErrorPage.STARTUP_LOGACTION_FILE : AMErrorPage.SHUTDOWN_LOGACTION_FILE;
            
            File startupLogFile = new File(logFilePath);
            if(startupLogFile.exists()){
            	br = new BufferedReader(new FileReader(startupLogFile));
            	String line = null;
            	while((line = br.readLine()) != null){
            		logPrint.append(line).append(".");
            	}
            }
		} catch (Exception ex) {
			System.out.println("TrackerUninstallUtil :: getLogsDetails() :: An exception occurred while moving the "+moduleName+"Logs.txt Logs prints to METrackUninstall.properties file. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if(br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logPrint.toString();
	}
	

    /**
     * Treats the machine as domain-joined when nltest lists any controller, or when %logonserver%
     * names a host other than this one. Any failure returns false.
     */
    public static synchronized boolean isADServer(){
    	try {

    		Map<String,Object> domainControllerMap = new HashMap<String, Object>();
    		String[] commandLineArray = new String[] {"CMD", "/C", "nltest /dclist:"+getDnsSuffixWindows().trim() };

    		List<String> tempList = new ArrayList<String>();
    		Properties prop = executeCommand(commandLineArray);
    		// nltest marks directory-service controllers with [DS]. The text before [DS] is the
    		// host name, and a [PDC] marker in it picks out the primary.
    		for(String tempString : prop.getProperty("output").split("\n")) {

    			if(tempString.contains("[DS]")) {

    				String[] tempStringArray = tempString.split("\\[DS]");
    				if(tempStringArray[0].contains("[PDC]")){

    					String primaryDomainController = tempStringArray[0].split("\\[PDC]")[0].trim();
    					domainControllerMap.put("Primary DomainController",primaryDomainController);
    				}else {

    					tempList.add(tempStringArray[0].trim());
    				}
    			}
    		}
    		if(!tempList.isEmpty()){
    			domainControllerMap.put("Domain Controllers", tempList);
    		}

    		// Fallback when nltest gave no primary. An unexpanded variable echoes back the literal
    		// %logonserver%, which is ignored.
    		if(!domainControllerMap.containsKey("Primary DomainController")){

    			String primaryDomainController = null;
    			commandLineArray = new String[] {"CMD", "/C", "echo %logonserver%" };
    			prop = executeCommand(commandLineArray);
    			for(String tempString : prop.getProperty("output").split("\n")) {
    					
					if(tempString.length()>1 && !tempString.equalsIgnoreCase("%logonserver%")){

    					// Drops the first two characters of the echoed value and keeps the rest as
    					// the server name.
    					primaryDomainController = tempString.substring(2);
    				}
    			}

    			// Names are compared without case. A logon server equal to the local host name
    			// does not count as a controller.
    			if(primaryDomainController != null  && !primaryDomainController.toUpperCase().equalsIgnoreCase(InetAddress.getLocalHost().getHostName().toUpperCase())){

    				domainControllerMap.put("Primary Domain Controller", primaryDomainController);
    			}
    		}

    		if(!domainControllerMap.isEmpty()){
    			return true;
    		}
    		return false;
    	} catch (Exception e) {
    		System.out.println("TrackerUninstallUtil :: isADServer() :: Exception while checking APM whether APM Installed machine is an AD Server. Error Message: "+e.getMessage());
    		e.printStackTrace();
    		return false;
    	}
    }
   
    /**
     * Takes the text after the first colon of the matching ipconfig line. No match or any error
     * returns an empty string, and nltest then runs with an empty domain.
     */
    private static String getDnsSuffixWindows() {
    	String dnsSuffix = "";
    	try {
    		String[] commandLineArray = new String[] {"CMD", "/C", "ipconfig /all | findstr /C:\"Primary Dns Suffix\""};
    		Properties prop = executeCommand(commandLineArray);
    		String tempString = prop.getProperty("output");

    		if(tempString != null && !tempString.equalsIgnoreCase("")) {

    			String[] tempArray = tempString.split(":");
    			if(tempArray.length > 1) {

    				dnsSuffix = tempArray[1].trim();
    			}
    		}
    	} catch (Exception e) {
    		System.out.println("TrackerUninstallUtil :: getDnsSuffixWindows() :: Exception while getting DNS Suffix for the windows. Error Message: "+e.getMessage());
    		e.printStackTrace();
    	}
    	return dnsSuffix;
    }

    /**
     * Returns "output" as the trimmed lines joined by newlines and "exitCode" as an Integer.
     * stderr is merged into that output.
     */
    private static Properties executeCommand(String [] cmdArr) throws Exception {
    	    	
    	Process process = null;
    	final Properties toReturn = new Properties();
    	try {
    		ProcessBuilder pb = new ProcessBuilder(cmdArr);
    		pb.redirectErrorStream(true);
    		Date startDate = new Date();
    		process = pb.start();
    		
    		// Closing the child's stdin means a command that reads input sees end of stream
    		// instead of waiting.
    		process.getOutputStream().close();
    		
    		final StringBuilder commandOutput = new StringBuilder();

    		final StringBuilder buffer = new StringBuilder();
    		for(String cmd : cmdArr){
    			
    			buffer.append(cmd).append(" ");
    		}
    		final String command = buffer.toString();
    		final InputStreamReader ips = new InputStreamReader(process.getInputStream(), "UTF-8"); // NO I18N

    		// A separate thread drains the output while waitFor blocks, so the child cannot stall
    		// on a full pipe.
    		Thread cmd = new Thread() {
    			public void run() {
    				Scanner sc = null;
    				try{
    					sc = new Scanner(new BufferedReader(ips));
    					if(sc.hasNextLine()){

    						commandOutput.append(sc.nextLine());
    					}

    					while (sc.hasNextLine()){

    						commandOutput.append("\n").append(sc.nextLine());
    					}
    				}
    				catch(Exception ex){

    					System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while reading output for the command: " + command+" :: Error Message: "+ex.getMessage());
    					ex.printStackTrace();
    				}
    				finally {
    					
    					try {
    					if(sc != null){

    						sc.close();
    					}
    					if(ips != null){
    						
    						ips.close();
    					}
    					}catch(Exception ex) {
    						
    						System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while closing Scanner. Error Message: "+ex.getMessage());
    						ex.printStackTrace();
    					}
    				}

    			}
    		};

    		cmd.start();

    		int exitVal = process.waitFor();

    		toReturn.put("exitCode", exitVal);
    		// The 5 second limit counts from before the process started, not from its exit. A
    		// command that ran 6 seconds gets its reader interrupted after the first 10 ms poll.
    		int timeout = (5*1000);

    		while(cmd.isAlive()){

    			try{

    				Thread.sleep(10);
    			}
    			catch(Exception ex){

    				System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while reading output for the command: " + command+" :: Error Message: "+ex.getMessage());
    				ex.printStackTrace();
    			}

    			Date currentDate = new Date();

    			if(currentDate.getTime() > startDate.getTime()+timeout){

    				System.out.println("TrackerUninstallUtil :: executeCommand() :: Timed out. Thread interrupted for the command: " + command);
    				cmd.interrupt();
    				break;
    			}
    		}
    		// Whatever the reader collected is returned, even if it was interrupted.
    		toReturn.setProperty("output", commandOutput.toString().trim());
    	}
    	finally{
    		
    		if(process != null){
    			// The process is destroyed in every case, including when waitFor or start throws.
    			process.destroy();
    		}
    	}
    	return toReturn;
    }
}
