/*
 * Guards server startup by validating configuration files, keystores and the Tomcat and Postgres
 * installs before the server runs, and stops startup with an error page when something cannot be
 * repaired. The no-argument startCheck walks FILES_ARR and sends each path through
 * startCheck(String, boolean), which validates the main file, falls back to a copy under
 * BACKUP_DIR, and refreshes that copy when the main file is good. Validation goes through
 * checkForValidity, which picks a checker by file name. Every checker records failing keys in the
 * shared static missingKeys set, which showErrorAndExit later prints. Keystore checks,
 * version-mismatch shutdowns and postgres_ext.conf repair are separate public entry points.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;
import com.adventnet.appmanager.util.APMMigrationUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.apache.catalina.util.ServerInfo;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AMServerStartupFileChecks{
	
	private static final Logger LOGGER = Logger.getLogger(AMServerStartupFileChecks.class.getName());
	/**
	 * Relative to the process working directory, so backups land wherever the server was started
	 * from; files under the database folder get their own DB_FOLDER subfolder here.
	 */
	private static final String BACKUP_DIR = "."+File.separator+"backup"+File.separator+"configfiles"+File.separator;
	/**
	 * Decides whether the script entries in FILES_ARR end in .bat or .sh.
	 */
	private static final String SCRIPT_EXT = isWindows() ? ".bat" : ".sh";
	/**
	 * Static initializers run in text order, so ROOT_DIR and DB_FOLDER must stay above FILES_ARR,
	 * which concatenates them; getDBFolderName also reads ROOT_DIR through getDBType.
	 */
	private static final String ROOT_DIR = System.getProperty("webnms.rootdir");
	/**
	 * Resolved once at class load from am.dbserver.type, so a later change to AMServer.properties
	 * is not seen until restart.
	 */
	private static final String DB_FOLDER = getDBFolderName();
	
	/**
	 * Files checked in order by startCheck(). DatabaseSchema.conf appears twice, once under conf
	 * and once under conf/DB_FOLDER; startCheck keeps their backups apart by putting the second in
	 * a DB_FOLDER subfolder of BACKUP_DIR.
	 */
	private static final String FILES_ARR[] = {
			ROOT_DIR+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml",
			ROOT_DIR+File.separator+"setEnv"+SCRIPT_EXT,
			ROOT_DIR+File.separator+"bin"+File.separator+"startPGSQL"+SCRIPT_EXT,
			ROOT_DIR+File.separator+"conf"+File.separator+"logging_parameters.conf",
			ROOT_DIR+File.separator+"conf"+File.separator+"wrapper.conf",
			ROOT_DIR+File.separator+"conf"+File.separator+"DatabaseSchema.conf",
			ROOT_DIR+File.separator+"webclient"+File.separator+"common"+File.separator+"html"+File.separator+"Login.html",
			ROOT_DIR+File.separator+"conf"+File.separator+DB_FOLDER+File.separator+"DatabaseSchema.conf",
			ROOT_DIR+File.separator+"pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator+"postgres_ext.conf"
	};
	
	/**
	 * Keys that must have non-empty values in AMServer.properties; any key containing "port" must
	 * also parse as a positive integer, except am.webserver.port, which may be 0.
	 */
	private static final String AMSERVER_PROPS[] = {"am.webserver.port","am.ssl.port", "am.dbserver.type","am.db.port","am.webcontainer.port","am.shutdown.port","am.traplistener.port"};		
	/**
	 * Keys that must be present with values in the wrapper configuration file.
	 */
	private static final String WRAPPER_PROPS[] = {"wrapper.java.maxmemory","wrapper.java.initmemory"};
	/**
	 * Substrings that must each appear in some property value of the wrapper file. checkForValues
	 * removes entries as they are found, so callers pass a copy and this list is never changed.
	 */
	private static ArrayList<String> wrapper_meta_props =new ArrayList<String>(Arrays.asList(new String[] { "-XX:MaxMetaspaceSize","-XX:MetaspaceSize"}));
	/**
	 * Relative to the working directory, one level up, unlike the ROOT_DIR-based paths.
	 */
	private static final String ABOUT_PROPERTIES_PATH = ".." + File.separator + "conf" + File.separator + "About.properties";
	private static final  String PRODUCT_BUILD_NUMBER = "product.build.number";
	
	/**
	 * Tomcat versions below this, compared segment by segment, stop startup once the build number
	 * reaches BUILD_NUMBER_THRESHOLD_1.
	 */
	private static final String TOMCAT_VERSION_THRESHOLD_1 = "9.0.122";
	/**
	 * A float, so String.valueOf gives "15.0"; compareVersions treats that the same as "15".
	 */
	private static final float POSTGRES_VERSION_THRESHOLD_1 = 15;
	
	private static final int BUILD_NUMBER_THRESHOLD_1 = 182600;
	private static final int PGSQL_LATEST_UPGRADE_BUILD_NUMBER = 182300;
	/**
	 * Shared by every validator and read by showErrorAndExit and renameAndReplaceFromBackup. It is
	 * cleared only at the start of a validating startCheck, so keys found missing in the main file
	 * and then in its backup both end up in it.
	 */
	private static Set<String> missingKeys = new HashSet();

	
	public AMServerStartupFileChecks(){}

	/**
	 * Returns false when the main file had to be restored from backup, or when neither copy
	 * exists. With checkFileValidity false it only syncs one copy to the other. Otherwise the main
	 * file is validated first and the backup only if the main file fails. Any exception is logged
	 * and the current value of check is returned.
	 */
	public static boolean startCheck(String fileName, boolean checkFileValidity) {
		File f = new File(BACKUP_DIR);
		if (!f.isDirectory()) {
			// mkdir creates only the last directory, so the parent "backup" folder must already
			// exist for this to succeed; failures are ignored.
			f.mkdir();
			}
		File file =null;
		File bkpfile =null;
		boolean check = true;
		try {
			file = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER,fileName,true);
			bkpfile = AMSecurityUtil.getSecureFile(AMFolders.APM_WORKING_FOLDER, BACKUP_DIR+file.getName(),true);				 
			// Files under conf/DB_FOLDER and postgres_ext.conf are backed up to
			// BACKUP_DIR/DB_FOLDER. For example, conf/PGSQL/DatabaseSchema.conf goes to
			// ./backup/configfiles/PGSQL/DatabaseSchema.conf, so it does not overwrite the backup
			// of conf/DatabaseSchema.conf.
			if (file.getAbsolutePath().endsWith(File.separator+DB_FOLDER+File.separator+file.getName())||file.getName().equals("postgres_ext.conf")) {
				bkpfile = new File(BACKUP_DIR + DB_FOLDER + File.separator +file.getName());
			}
			boolean mainExists = file.exists();
		    boolean backupExists = bkpfile.exists();
		    // showErrorAndExit ends the process, so setting check to false only matters if that
		    // call throws, in which case the outer catch logs it.
		    if (!mainExists && !backupExists) {
			   List<String> troubleshootSteps = new ArrayList<>();
			   troubleshootSteps.add("Verify if the below files exist:<br><ul><li><span style='font-weight:600;'>" + file.getCanonicalPath() + "</span> </li><li><span style='font-weight:600;'>" + bkpfile.getCanonicalPath() + "</span> </li></ul>");
			   troubleshootSteps.add("Please contact technical support if files are missing");
			   showErrorAndExit("Invalid Configuration File", "<b>" + file.getName() + "</b> is not available in the expected location ", troubleshootSteps, null);
			   check = false;
		    }else if (!checkFileValidity) {
		            // Without validation, the backup restores a missing main file, and an existing
		            // main file always overwrites the backup, even if its content is bad.
		            if (!mainExists && backupExists) {
						FileUtils.copyFile(bkpfile, file);
						StartUtil.printStr("StartUpChecks : Main file not found, copied from backup for " + file.getName() + ". Skipping Validation");
		            }else if(mainExists){
						FileUtils.copyFile(file, bkpfile);
						StartUtil.printStr("StartUpChecks : Backup done for " + file.getName() + ". Skipping Validation");
		            }
		    }else {
		           // Cleared here so the error shown for this file lists only keys found missing
		           // while validating this file and its backup.
		           missingKeys.clear();
	        	   boolean fileValid = checkForValidity(file);
	        	   boolean bkpfileValid = false;
	        	   if(!fileValid){
	        		   bkpfileValid = checkForValidity(bkpfile);
	        	   }
	        	   try{
						Thread.sleep(100);
				  } catch (InterruptedException e) {}
				  // A valid main file refreshes the backup. A failed copy is only logged and check
				  // stays true.
				  if(fileValid){
						try{
							FileUtils.copyFile(file, bkpfile);
							StartUtil.printStr("StartUpChecks : Copied "+file.getName()+" to backup");
						}
						catch(Exception e){
							StartUtil.printStr("StartUpChecks : "+file.getName()+" copy to backup failed. Exception :: " + e.getMessage());
						}
				   }else{
						// The main file is kept under a dated name before being replaced. check is
						// false so the caller knows a restore happened.
						if(bkpfileValid){
						    check = false;
							renameAndReplaceFromBackup(file, bkpfile);
						}else{
				            List<String> troubleshootsetps = new ArrayList<>(); 
							// The message depends on whether a key-based checker recorded
							// anything. Checks that just return false, such as an XML root
							// mismatch or an empty file, fall through to the generic "not a valid
							// file" text.
							String errorMsg = missingKeys.size() > 0 ? "The below mentioned keys/properties are missing or invalid in the file - <b>" + file.getCanonicalPath() + "</b>" : "<b> " + file.getCanonicalPath() + "</b> is not a valid file";
							troubleshootsetps.add(missingKeys.size() > 0 ? "Verify the file for the missing keys and try again" : "verify the file validity and try again");
							showErrorAndExit("Invalid configuration file",errorMsg, troubleshootsetps, missingKeys);
					   }
				}
			}
			// Dated copies left by earlier restores are removed once they are older than this age
			long  fileAge = System.currentTimeMillis() - 1471228928L;
	 	    // Matches the dated names that renameAndReplaceFromBackup produces. For wrapper.conf
	 	    // the pattern is wrapper_\d{4}_\d{2}_\d{2}.conf, and it is matched against names in
	 	    // the main file's own folder.
	 	    String regex = FilenameUtils.removeExtension(file.getName()) + "_\\d{4}_\\d{2}_\\d{2}." + FilenameUtils.getExtension(file.getName());
            deleteFilesInDirectory(file.getParent(),fileAge ,regex);
		
	    }catch(Exception e){
			StartUtil.printStr("StartUpChecks : Exception in startCheck() => " + fileName + ": Message:" + e.getMessage());
			e.printStackTrace();
	    }
		return check;
	}
	
	/**
	 * Builds three views of the same failure: an HTML list of missing keys for the error page, a
	 * comma-joined key list for the console and startup-details file, and the troubleshooting
	 * section shared by both. It then exits the JVM with status 0.
	 */
	private static void showErrorAndExit(String heading, String errorMsg,List<String> troubleshootSteps, Set<String> missingConf) throws IOException {
		StringBuilder errorMessage = new StringBuilder(errorMsg);
		if (missingConf != null && !missingConf.isEmpty()) {
			errorMessage.append("<ul style=\"margin-left:50px;\">");
			for (String missingKey : missingConf) {
				errorMessage.append("<li>").append(missingKey);
			}
			errorMessage.append("</ul>");
		}
		String troubleshoot = AMErrorPage.constructTroubleshootSection(troubleshootSteps);
		StringBuilder message = new StringBuilder(heading);
		if (missingConf != null && !missingConf.isEmpty()) {
			message.append(": ").append(String.join(", ", missingConf));
		}
		message.append(". ").append(troubleshoot);
		String consoleMessage = "StartUpChecks : " + message;
		StartUtil.printStr(consoleMessage);
		StartUtil.printStr("Exiting Applications Manager...");
		AMErrorPage.writeStartupAction(consoleMessage);
		AMServerStartup.consolePrintStr(consoleMessage);
		AMErrorPage.updateAPMStartupDetailsFile(message.toString());
		AMErrorPage.openPage(heading, errorMessage.toString(), troubleshoot);
		System.exit(0);
	}
	
	/**
	 * Saves the current main file as name_yyyy_MM_dd.ext beside it and then copies the backup over
	 * the main file. A second restore on the same day overwrites that day's dated copy. It does
	 * nothing when the main file is missing.
	 */
	private static void renameAndReplaceFromBackup(File file,File bkpfile) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("_yyyy_MM_dd", Locale.getDefault()); 
		String filename = FilenameUtils.removeExtension(file.getName()) + sdf.format(new Date(System.currentTimeMillis())) + "."+ FilenameUtils.getExtension(file.getName());
		File renamedfile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER,file.getParent()+File.separator+filename,true);
		if(file.exists()){
			StartUtil.printStr("StartUpChecks : Renaming "+file.getName()+" to  " + renamedfile.getName());
			int retryCount = 0;
	        int maxRetries = 3;
	        boolean copySuccess = false;
	        // Up to three attempts, with a garbage collection and a 500 ms pause before each
	        // retry. On the third failure showErrorAndExit ends the process, so the retry message
	        // after it is printed only for the first two failures.
	        while (retryCount < maxRetries && !copySuccess) {
	            try {
	                if (retryCount > 0) {
	                    System.gc();
	                    Thread.sleep(500);
	                    StartUtil.printStr("StartUpChecks : Retry attempt "+(retryCount + 1)+" for copying "+file.getName());
	                }
	                FileUtils.copyFile(file, renamedfile);
		            // The dated copy's timestamp is set to now, so the age-based cleanup in
		            // startCheck counts from the restore, not from the file's original
		            // modification time.
		            renamedfile.setLastModified(System.currentTimeMillis());
		            FileUtils.copyFile(bkpfile, file);
		            // Set only once the restore from backup is done too, so a failure in either
		            // copy goes to the catch and the loop tries both again.
		            copySuccess = true;
				    StartUtil.printStr("StartUpChecks : Copied from backup done for "+file.getName());
	            }catch(Exception e){
	            	retryCount++;
	                if(retryCount >= maxRetries){
						StartUtil.printStr("StartUpChecks : File copy failed after " + maxRetries + " retries: " + e.getMessage());
						List<String> troubleshootsetps = new ArrayList<>(); 
						troubleshootsetps.add("Try restoring the file from backup location : " + bkpfile.getCanonicalPath() + " to  : " + file.getCanonicalPath());
						troubleshootsetps.add("Restart the Applications Manager");
						String errorMsg = missingKeys.size() > 0 ? "The below mentioned keys/properties are missing or invalid in the file - <b>" + file.getCanonicalPath() + "</b>" : "<b>" + file.getCanonicalPath() + "</b> is not a valid file";
						showErrorAndExit("Invalid configuration file",errorMsg, troubleshootsetps, missingKeys);
	                }
	                StartUtil.printStr("StartUpChecks : File copy failed, retrying... Error: " + e.getMessage());
		        }
			}
		}
	}

	/**
	 * Checks each FILES_ARR entry with validation on. Exceptions from one file are caught inside
	 * startCheck(String, boolean), so a failure does not skip the remaining files unless it comes
	 * from this loop itself.
	 */
	public static void startCheck(){
		try{
			StartUtil.printStr("StartUpChecks : Script extension => "+ SCRIPT_EXT);
			for(int i=0;i<FILES_ARR.length;i++){
				String file = FILES_ARR[i];
				if("wrapper.conf".equals(FilenameUtils.getName(file))){
					// The wrapper file is checked only when running as a service that is not a
					// plugin; an absent am.server.service counts as "false".
					if(PluginUtil.isPlugin() || "false".equals(System.getProperty("am.server.service", "false"))){
						continue;
					}
					if(!isWindows()){
						// Non-Windows hosts keep their wrapper settings in wrapper_linux.conf in
						// the same folder, so that file is validated and backed up instead.
						file = new File(file).getParent() + File.separator + "wrapper_linux.conf";
					}
				}
				if("postgres_ext.conf".equals(FilenameUtils.getName(file))){
					// postgres_ext.conf exists only for the bundled Postgres, so it is skipped for
					// other databases and for plugins.
					if(!DB_FOLDER.equals("PGSQL")||PluginUtil.isPlugin()){
						continue;
					}
				}
				startCheck(file);
				StartUtil.printStr("StartUpChecks : File check done for "+FilenameUtils.getName(file));
			}
		}
		catch(Exception e){
			StartUtil.printStr("StartUpChecks : Exception in startCheck() : Message:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static boolean startCheck(String fileName) {
		return startCheck(fileName,true);
	}
	
	/**
	 * Dispatches on the file name alone. Missing or empty files fail first. Scripts, .dat files
	 * and DatabaseSchema.conf pass on being non-empty. Any name not listed fails. Exceptions are
	 * logged and count as invalid.
	 */
	private static boolean checkForValidity(File file){
		String filename= "";
		try{
			if(!file.exists()){
			   return false;
			}
			filename = file.getName();
			StartUtil.printStr("StartUpChecks : Validating File : "+file.getCanonicalPath());
			if(file.length() == 0){
				StartUtil.printStr("StartUpChecks : Empty file found => "+filename);
				return false;
			}
			if(filename.endsWith(".bat") || filename.endsWith(".sh") || filename.endsWith(".dat")){
				return true;
			}
			else if("DatabaseSchema.conf".equals(filename)){
				return true;
			}	
			else if("server.xml".equals(filename)){
				return checkRootElement(file, "Server");
			}	
			else if("database_params.conf".equals(filename)){
				return checkDBParams(file);
			}
			else if("AMServer.properties".equals(filename)){
				return checkForKeys(file, AMSERVER_PROPS);
			}
			else if("Login.html".equals(filename)){
				// Login.html is judged only by file permissions, not by content.
				return file.canRead() && file.canExecute();
			}
			else if("logging_parameters.conf".equals(filename)){
				return checkRootElement(file, "LOGGING_PARAMETERS_CONF");
			}
			else if("wrapper.conf".equals(filename) || "wrapper_linux.conf".equals(filename)){
				// Both checks must pass. A copy of wrapper_meta_props is passed because
				// checkForValues removes the values it finds.
				return checkForKeys(file, WRAPPER_PROPS) && checkForValues(file,new ArrayList<String>(wrapper_meta_props));
			}
			else if("postgres_ext.conf".equals(filename)){
				// In plugin mode postgres_ext.conf always counts as invalid here.
				if(PluginUtil.isPlugin()){
					return false;
				}
				return checkPostgresExtForValidity(file);
			}
			else{
				return false;	
			}
		}
		catch(Exception e){
			StartUtil.printStr("StartUpChecks : Exception in checkForValidity() => " + filename + ": Message:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}	
	
	/**
	 * Parses the file as XML and passes only if the document element's name exactly matches
	 * rootElementStr; any parse error counts as a failure.
	 */
	private static boolean checkRootElement(File file,String rootElementStr){
		Document xmlDoc = null;
		DocumentBuilder builder = null;
		String filename = "";
		try{
			filename = file.getName();
		    builder = SecurityUtil.getDocumentBuilder();
		    builder.setErrorHandler(null);
		    xmlDoc = builder.parse(file);
		    Element rootElement = xmlDoc.getDocumentElement();
			return rootElement.getNodeName().equals(rootElementStr);
		}
		catch(Exception e){
			StartUtil.printStr("StartUpChecks : Exception while XML validation => "+ filename + ": Message:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}	
	
	/**
	 * Checks every field rather than stopping at the first gap, so all missing fields are added to
	 * missingKeys. Only IOException is caught here; other exceptions go up to checkForValidity,
	 * which treats them as invalid.
	 */
	private static boolean checkDBParams(File file){
		boolean status= true;
		try{
			DBParamsParser dbParser = DBParamsParser.getLatestInstance(file);
			if(dbParser.getURL()==null || dbParser.getURL().equals("")){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : URL");
				missingKeys.add("URL");
				status = false;
			}
			if(dbParser.getDatabaseName()==null || dbParser.getDatabaseName().equals("")){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : DATABASENAME");
				missingKeys.add("DATABASENAME");
				status = false;
			}
			if(dbParser.getUserName()==null || dbParser.getUserName().equals("")){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : USERNAME");
				missingKeys.add("USERNAME");
				status = false;
			}
			//Added for authenticationScheme=NativeAuthentication cases in password is no required
			if((dbParser.getURL()==null || (dbParser.getURL().indexOf("authenticationScheme=NativeAuthentication")) == -1) && (dbParser.getPassword()==null || dbParser.getPassword().equals(""))){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : PASSWORD");
				missingKeys.add("PASSWORD");
				status = false;
			}
			if(dbParser.getDriverName()==null || dbParser.getDriverName().equals("")){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : DRIVERNAME");
				missingKeys.add("DRIVERNAME");
				status = false;
			}
		}	
		catch(IOException e){
			StartUtil.printStr("StartUpChecks : Exception while Configfile validation => "+ file + ": Message:" + e.getMessage());
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Checks every key without stopping early, so all missing ones are recorded. In plugin mode
	 * am.traplistener.port is neither required nor recorded.
	 */
	private static boolean checkForKeys(File file,String keys[]){
		boolean check = true;
		for(int i=0;i<keys.length;i++){
			if(PluginUtil.isPlugin() && keys[i].equalsIgnoreCase("am.traplistener.port")){
				StartUtil.printStr("StartUpChecks : The key "+keys[i]+" is being skipped during the checkForKeys process because it is part of the plugin setup.");
				continue;
			}else if(checkForKey(file, keys[i]) == false){	
				check= false;
				missingKeys.add(keys[i]);
				// In plugin mode a failing AMServer.properties key makes the backup copy's
				// trap-listener keys get rewritten from the current server properties.
				if (PluginUtil.isPlugin() && "AMServer.properties".equals(file.getName())) {
					removeAndcopyTrapKeystoAMServerBackupFile(BACKUP_DIR + file.getName());
				}
			}
		}
		return check;
	}	
	
	/**
	 * Reloads the file once for each key. An empty value fails. For a port key a non-numeric value
	 * throws inside the inner try and stays false; "am.ssl.port=0" fails, while
	 * "am.webserver.port=0" passes.
	 */
	private static boolean checkForKey(File file,String key) {
		String filename = "";
		boolean check = false;
		try{
			filename = file.getName();
			Properties props = new Properties();
			try (FileReader reader = new FileReader(file)) {
				props.load(reader);					
			}			
			if (key != null) {
				String value = props.getProperty(key);
				if((value != null) && !(value.equals(""))){
					try{
						if(key.contains("port")){
							int val = Integer.parseInt(value);
							if(key.equals("am.webserver.port")){
								check = (val > -1) ? true : false;
							}
							else{
								check = (val > 0) ? true : false;
							}
						}
						else{
							check = true;
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if(check == false){
				StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : "+key);
			}
		}	
		catch(Exception e){
			StartUtil.printStr("StartUpChecks : Exception while Configfile validation => "+ filename +  ": Message:" + e.getMessage());
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * Each property value is scanned against the still-wanted substrings, and the first match is
	 * removed, so one line satisfies at most one of them. Whatever remains is added to
	 * missingKeys. For example, a file whose only metaspace line holds -XX:MaxMetaspaceSize=256m
	 * leaves -XX:MetaspaceSize missing.
	 */
	private static boolean checkForValues(File file,ArrayList<String> values){
		String filename= "";
		boolean status=true;
		String value = null;
		try{
			filename = file.getName();
			Properties props = new Properties();
			try (FileReader reader = new FileReader(file)) {
				props.load(reader);					
			}
			Set<Object> keys = props.keySet();
			for(Object k:keys){
				String v = props.getProperty((String)k);
				for(Iterator<String> itr=values.iterator();itr.hasNext();){
					value = itr.next().toString();
					if(v.contains(value)){
					   itr.remove();
					   break;
					}				
				}
			}
			if(!values.isEmpty()){
				status=false;
				for(String missingValue : values) {
					missingKeys.add(missingValue);
                }
				 StartUtil.printStr("StartUpChecks : "+file.getName()+ " validation Fail =>  missing Key : " + values);
			}
		}	
		catch(Exception e){
			status=false;
			StartUtil.printStr("StartUpChecks : Exception while Configfile validation => "+ filename+ ": Message: " + e.getMessage());
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Validates the truststore, the Tomcat keystore and the JRE cacerts. A missing backup is first
	 * created from the current file. An invalid keystore is replaced from backup and rechecked,
	 * and a second failure shuts the server down. A valid keystore that differs from its backup
	 * refreshes the backup. HashMap order means the three files are checked in no fixed order.
	 */
	public static void checkKeyStoreFiles()
	{
	    Map<String,String> cmds = new HashMap<String,String>();
		try {
			String tspassword = getTruststorePassword();
			cmds.put(File.separator+"conf"+File.separator+"Truststore.truststore",tspassword);
			cmds.put(File.separator+"apache"+File.separator+"tomcat"+File.separator+"appmanager.keystore",tspassword);
			// cacerts uses the JRE's default store password, not the one read from
			// Truststore.properties.
			cmds.put(File.separator+"jre"+File.separator+"lib"+File.separator+"security"+File.separator+"cacerts","changeit");
			Iterator<String> iterator = cmds.keySet().iterator();
			while(iterator.hasNext())
			{
				String path = iterator.next();
				File actual = new File(ROOT_DIR+path);
				String filename = actual.getName();
				// Backups are keyed by file name only, directly in BACKUP_DIR, so two keystores
				// with the same name would share one backup.
				File backup = new File(BACKUP_DIR+filename);
				try {
					// A missing keystore is reported and skipped; it is neither restored nor
					// treated as fatal.
					if(!actual.exists()) {
						AMServerStartup.consolePrintStr("StartupChecks : Keystore Check : File "+ actual.getName() +" cannot be accessed. Please check the file located in "+ actual.getAbsolutePath());
						continue;
					}else if(!backup.exists()){
						FileUtils.copyFile(actual, backup);
					    StartUtil.printStr("StartUpChecks : Backup done for "+filename);
				   }
				   String password= cmds.get(path);
				   if(password!=null){
					   if(!isValidKeystore(actual.getCanonicalPath(),password)) {
								FileUtils.copyFile(backup, actual);
								StartUtil.printStr("StartUpChecks : "+filename+" file taken from backup");
								if(!isValidKeystore(actual.getCanonicalPath(),password)){
									StartUtil.printStr("StartUpChecks : Recheck is failed for "+filename);
									String consoleMessage = "File " + filename + " is corrupted. Please check the file located in " + actual.getCanonicalPath();
									AMErrorPage.writeStartupAction(consoleMessage);
									AMServerStartup.consolePrintStr(consoleMessage);
									AMErrorPage.updateAPMStartupDetailsFile(consoleMessage);
									AMErrorPage.openPage("Keystore file is corrupted", "File " + filename + " is corrupted. Please check the file located in " +(actual.getCanonicalPath()).replace(File.separator,File.separator+"<wbr>"), "");
									AMServerStartup.shutdownApm();
								}
	                    }else if(!FileUtils.contentEquals(actual, backup)){
				    		   FileUtils.copyFile(actual, backup);		
						       StartUtil.printStr("StartUpChecks : Backup done for "+filename);	
						}
					}
				   }catch(Exception e){
                        String msg = "StartupChecks : Problem while validating " + filename + ".(MESSAGE:" + e.getMessage() + ")";
                        AMServerStartup.consolePrintStr(msg);
                        e.printStackTrace();
				   }
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the build number from About.properties, defaulting to 0, and the Tomcat version from
	 * the tomcat.version property or else the ServerInfo string. It shuts down when the build is
	 * at least BUILD_NUMBER_THRESHOLD_1 but Tomcat is older than TOMCAT_VERSION_THRESHOLD_1.
	 */
	public static void checkAndShutdownIfTomcatVersionMismatch() {
		final String UNRESOLVED_TOMCAT_VERSION = "0.0.0";
		final String LOG_PREFIX = "[TOMCAT-UPGRADE-CHECK] ";
		File aboutpropsFile = new File(ABOUT_PROPERTIES_PATH);
		Properties p = new Properties();
		try (FileInputStream fis = new FileInputStream(aboutpropsFile)) {
            p.load(fis);
			int buildNumber = Integer.parseInt(p.getProperty(PRODUCT_BUILD_NUMBER, "0"));
			String tomcatVersion = System.getProperty("tomcat.version");
            if (tomcatVersion == null || tomcatVersion.isEmpty()) {
				try {
					String serverInfo = ServerInfo.getServerInfo();
					// ServerInfo is in the form "Apache Tomcat/9.0.100", so the part after the
					// slash is the version. With 9.0.100 against 9.0.122 the third segment gives
					// 100 < 122, and startup stops for a new enough build.
					String[] tomcatDetails = serverInfo.split("/");
					String parsed = tomcatDetails.length >= 2 ? tomcatDetails[1].trim() : "";
					if (parsed.isEmpty()) {
						AMServerStartup.consolePrintStr(LOG_PREFIX + "Unexpected ServerInfo format. Assuming Tomcat migration failed.");
						// "0.0.0" is below any threshold, so an unreadable version stops startup
						// when the build number qualifies.
						tomcatVersion = UNRESOLVED_TOMCAT_VERSION;
					} else {
						tomcatVersion = parsed;
					}
				} catch (Exception e) {
					AMServerStartup.consolePrintStr(LOG_PREFIX + "Exception while resolving Tomcat version from ServerInfo (" + e.getMessage() + "). Assuming Tomcat migration failed."   );
					tomcatVersion = UNRESOLVED_TOMCAT_VERSION;
				} catch (NoClassDefFoundError er) {
					AMServerStartup.consolePrintStr(LOG_PREFIX + "Unable to resolve Tomcat version from ServerInfo (missing Tomcat class: " + er.getMessage() + "). Assuming Tomcat migration failed." );
					tomcatVersion = UNRESOLVED_TOMCAT_VERSION;
				}
            }
			AMServerStartup.consolePrintStr("checkTomcatRenameFailed :: buildNumber : " + buildNumber + " tomcatVersion : " + tomcatVersion);
			if (buildNumber >= BUILD_NUMBER_THRESHOLD_1 && compareVersions(tomcatVersion, TOMCAT_VERSION_THRESHOLD_1)<0) {
                StartUtil.printStr("StartUpChecks : Tomcat Rename Failed");
                String consoleMessage = "Tomcat Rename Failed";
                AMErrorPage.writeStartupAction(consoleMessage);
                AMServerStartup.consolePrintStr(consoleMessage);
                AMErrorPage.updateAPMStartupDetailsFile(consoleMessage);
				String kbLink = "<p>For detailed troubleshooting steps, please refer to our knowledge base article: <a href=\"https://support.example/portal/en/kb/articles/troubleshooting-steps-for-tomcat-upgrade-failure\" target=\"_blank\" rel=\"noopener noreferrer\" style=\"color:blue; text-decoration:underline;\">Troubleshooting Tomcat Upgrade Issues</a></p><br>";
				AMErrorPage.openPage("Troubleshooting Steps for Tomcat Upgrade Failure",kbLink,"");
				AMServerStartup.shutdownApm();
				System.exit(0);
			}
		} catch (NumberFormatException e) {
			AMServerStartup.consolePrintStr("Invalid product.build.number in About.properties : " + e.getMessage());
		} catch (Exception e) {
			AMServerStartup.consolePrintStr("StartupChecks : Problem while validating Tomcat Rename Failed (" + e.getMessage() + ")");
		} catch (NoClassDefFoundError er) {
			AMServerStartup.consolePrintStr("StartupChecks : Problem while validating Tomcat Rename Failed (missing Tomcat class: " + er.getMessage() + ")");
		}
	}


	/**
	 * Compares the installed Postgres version with the expected one and shuts down when the build
	 * number is at least PGSQL_LATEST_UPGRADE_BUILD_NUMBER and the version is lower. If no version
	 * can be read, the default equals the target, so nothing happens.
	 */
	public static void checkAndShutdownPostgresUpgradeFailed() {
		File aboutpropsFile = new File(ABOUT_PROPERTIES_PATH);
		Properties p = new Properties();
		try (FileInputStream fis = new FileInputStream(aboutpropsFile)) {
			p.load(fis);
			int buildNumber = Integer.parseInt(p.getProperty(PRODUCT_BUILD_NUMBER, "0"));
			String pgsqlPath = ROOT_DIR + File.separator + "pgsql";
			String pgVerStr = "17.11"; 
			String verOut = APMMigrationUtil.getPgVersion(pgsqlPath, LOGGER);
			if (verOut != null && !verOut.trim().isEmpty()) {
				// The version is the last space-separated token of the command output. For output
				// ending in 17.2, the comparison with 17.11 gives 2 < 11 at the second segment, so
				// the upgrade counts as failed.
				String[] parts = verOut.trim().split(" ");
				String versionStr = parts[parts.length - 1].trim();
				if (!versionStr.isEmpty()) {
					 pgVerStr = versionStr;
				} 
			}
			String compareVersion ="17.11";
		    // A version without a dot, such as "16", is compared against the major part "17"
		    // alone.
		    if(pgVerStr != null && !pgVerStr.contains(".")){
				compareVersion = "17.11".split("\\.")[0];
			}
			AMServerStartup.consolePrintStr("checkPostgresRenameFailed :: buildNumber : " + buildNumber + " postgresVersion : " + pgVerStr);
			if (buildNumber >= PGSQL_LATEST_UPGRADE_BUILD_NUMBER && compareVersions(pgVerStr, compareVersion) < 0) {
				StartUtil.printStr("StartUpChecks : Postgres Rename Failed");
				String consoleMessage = "Postgres Rename Failed";
				AMErrorPage.writeStartupAction(consoleMessage);
				AMServerStartup.consolePrintStr(consoleMessage);
				AMErrorPage.updateAPMStartupDetailsFile(consoleMessage);
				String kbLink = "<p>For detailed troubleshooting steps, please refer to our knowledge base article: <a href=\"https://support.example/portal/en/kb/articles/applications-manager-postgres-database-minor-version-upgrade\" target=\"_blank\" style=\"color:blue; text-decoration:underline;\">Troubleshooting Postgres Upgrade Issues</a></p><br>";
				// Versions below 15, compared with "15.0", get the dump-based migration article
				// instead of the minor-upgrade one. For example, 14.9 gives 14 < 15.
				if(compareVersions(pgVerStr, String.valueOf(POSTGRES_VERSION_THRESHOLD_1)) < 0){
					kbLink = "<p>For detailed troubleshooting steps, please refer to our knowledge base article: <a href=\"https://support.example/portal/en/kb/articles/appmanager-database-migration-using-sql-dump#Step_11_PostgreSQL_Config_Changes\" target=\"_blank\" style=\"color:blue; text-decoration:underline;\">Troubleshooting Postgres Upgrade Issues</a></p><br>";
				}
				AMErrorPage.openPage("Troubleshooting Steps for Postgres Upgrade Failure", kbLink, "");
				AMServerStartup.shutdownApm();
			}
		} catch (NumberFormatException e) {
			AMServerStartup.consolePrintStr("Invalid product.build.number in About.properties");
			e.printStackTrace();
		} catch (Exception e) {
			String msg = "StartupChecks : Problem while validating Postgres Rename Failed. (MESSAGE: " + e.getMessage() + ")";
			AMServerStartup.consolePrintStr(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Compares dot-separated integer segments from left to right and treats missing segments as 0,
	 * so "9.0" equals "9.0.0". Any non-numeric segment throws NumberFormatException to the caller.
	 */
	private static int compareVersions(String v1, String v2) {
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			// Compares dot-separated segments as integers from left to right, treating missing
			// segments as 0, so "9.0" equals "9.0.0". A non-numeric segment throws
			// NumberFormatException to the caller.
			int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
			int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
			if (num1 != num2) {
				return Integer.compare(num1, num2);
			}
		}
		return 0;
	}
	
	/**
	 * Makes sure the live postgres_ext.conf exists and has port, log_rotation_age, log_line_prefix
	 * and log_rotation_size. A new file is filled from a backup or from a full default block. An
	 * existing file missing keys gets only those keys appended, taken from the backup when it has
	 * them and from defaults otherwise.
	 */
	public static void checkPostgresExtMainFile(){
		boolean isNewFile = false;
		boolean isKeyMissing = false;
		String backupFilePath = "";
		List<String> keysToCheck = new ArrayList<String>(Arrays.asList(new String[]{"port","log_rotation_age","log_line_prefix","log_rotation_size"}));
		try{
			File file = new File(ROOT_DIR + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb"  + File.separator + "postgres_ext.conf");
			if(!file.exists()){
			    file.createNewFile();
				file.setWritable(true, false);
				isNewFile = true;
				StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : postgres_ext.conf file created");
			}
			
			Properties prop = AMAutomaticPortChanger.loadProperties(file.getCanonicalPath());
			if(prop != null){
				if(!isNewFile){
					// Loops over an array copy so keys can be removed from keysToCheck during the
					// loop. Afterwards the list holds only the missing keys, while a new file
					// keeps all four.
					for(String key : keysToCheck.toArray(new String[keysToCheck.size()])){
			            if (prop.containsKey(key)) {
					        keysToCheck.remove(key);
						}else {
					        isKeyMissing = true;
						}
					}
				}
				StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() isNewFile : "+isNewFile+" isKeyMissing : "+isKeyMissing);
				if(isNewFile || isKeyMissing){
					boolean doesBackupExists = false;
				    // The backup folder copy is preferred; the conf/DB_FOLDER copy is the fallback
				    // source.
				    if(new File(BACKUP_DIR + DB_FOLDER + File.separator + "postgres_ext.conf").exists()){
				    	StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : postgres_ext.conf file from backup folder exists");
						doesBackupExists = true;
						backupFilePath = BACKUP_DIR + DB_FOLDER + File.separator + "postgres_ext.conf";
				    }
					else if(new File(ROOT_DIR + File.separator + "conf" + File.separator + DB_FOLDER + File.separator + "postgres_ext.conf").exists()){
				    	StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : postgres_ext.conf file from conf folder exists");
						doesBackupExists = true;
						backupFilePath = ROOT_DIR + File.separator + "conf" + File.separator + DB_FOLDER + File.separator + "postgres_ext.conf";
					}
					String fileContent = FileUtils.readFileToString(file);
					if(doesBackupExists){
						Properties prop1 = new Properties();
						File backupFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER,backupFilePath,true);
						prop1.load(new FileInputStream(backupFile));
						if(isNewFile){
							String backupFileContent = FileUtils.readFileToString(backupFile);
							fileContent += "\n"+backupFileContent;
						}
						// For a new file the whole backup has already been appended, so only keys
						// absent from it get defaults. For an existing file each missing key is
						// copied from the backup, or given a default.
						for (String key : keysToCheck) {
							if(prop1.containsKey(key) && !isNewFile){
                                fileContent += "\n" + key + " = " + prop1.getProperty(key);
				                StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : "+key+" added to postgres_ext.conf");
							}else if(!prop1.containsKey(key)){
					            StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : Backup file does not contain the key : " + key + ". Hence adding default value");
								fileContent += "\n" + key + " = " + getDefaultValuesForKey(key);
							}
						}
					}else{
						StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : Going to add default values as backup not found");
						if(isNewFile){
				            fileContent += "port = " + getDefaultValuesForKey("port")+"\n";
							fileContent += "log_destination = 'stderr'\n";
							fileContent += "logging_collector = on\n";
							fileContent += "log_directory = 'pgsql_log'\n";
							fileContent += "log_filename = 'postgresql_%d.log'\n";
							fileContent += "log_truncate_on_rotation = on\n";
							fileContent += "log_rotation_age = 1d\n";
							fileContent += "log_line_prefix = '[ %m ]:'\n";
							fileContent += "log_rotation_size = 100MB\n";
							fileContent += "effective_cache_size = 512MB\n";
							fileContent += "shared_preload_libraries = 'pg_stat_statements'\n";
							fileContent += "pg_stat_statements.track = all";
						}else{
							for (String key : keysToCheck) {
								fileContent += "\n" + key + " = " +getDefaultValuesForKey(key);
							}
						}
					}
					FileUtils.writeStringToFile(file, fileContent);
				}
			}else{
				StartUtil.printStr("AMServerStartupFileChecks.checkPostgresExtMainFile() : Properties got from postgres_ext.conf main file is null");
			}
		}catch(Exception e){
            StartUtil.printErrStr("AMServerStartupFileChecks.checkPostgresExtMainFile() - Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops at the first missing key, so only that key is recorded in missingKeys even if later
	 * ones are also absent.
	 */
	private static boolean checkPostgresExtForValidity(File file){
		String[] keysToCheck = {"port","log_rotation_age","log_line_prefix","log_rotation_size"};
		try{
			Properties prop = AMAutomaticPortChanger.loadProperties(file.getCanonicalPath());
			for (String key : keysToCheck) {
			        if (!prop.containsKey(key)) {
					    missingKeys.add(key);
						return false; 
				    }
			}	
			return true;
		}catch(Exception e){
            StartUtil.printErrStr("AMServerStartupFileChecks.checkPostgresExtForValidity() - Exception : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The port default is am.db.port from AMServer.properties, or 15432 when that key is missing.
	 * Any key not handled here gets an empty string.
	 */
	private static String getDefaultValuesForKey(String key){
		String value = "";
		try{
			if(key.equals("port")){
				Properties amServerProp = AMAutomaticPortChanger.loadProperties(ROOT_DIR + File.separator + ".." +  File.separator + "conf" + File.separator + "AMServer.properties");
				if((amServerProp != null) && amServerProp.containsKey("am.db.port")){
					value = amServerProp.getProperty("am.db.port");
				}else{
					value = "15432";
				}
			}else if(key.equals("log_rotation_age")){
				value = "1d";
			}else if(key.equals("log_line_prefix")){
				value = "'[ %m ]:'";
			}else if(key.equals("log_rotation_size")){
				value = "100MB";
			}
		}catch(Exception e){
            StartUtil.printErrStr("AMServerStartupFileChecks.addDefaultValuesForKey() - Exception : " + e.getMessage());
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns the initial value when Truststore.properties cannot be read, and null when the file
	 * has no trustStorePassword entry.
	 */
	private static String getTruststorePassword(){
		String pwd = "<truststore-password>";
		try{
			Properties props = new Properties();
			try (FileReader reader = new FileReader(AMSecurityUtil.getSecureFile(AMFolders.APM_CONF,ROOT_DIR + File.separator + "conf" + File.separator + "Truststore.properties",true))) {
				props.load(reader);					
			}			
			pwd = (String)props.get("trustStorePassword");
		}catch(Exception e){
			e.printStackTrace();
		}
		return pwd;
	}
 
    /**
     * Maps a numeric license error code to a troubleshooting hint; codes not listed return null.
     */
    public static String getSolutionForLicenseCode(int code) {
        String s = null;
        if (code == 471) {
            s = "Specify a valid Registered user License file.";
        } else if (code == 472) {
            s = "Check whether the product version in '.dat' files and' " + "Runtime.xml" + "' file are same.";
        } else if (code == 473) {
            s = "Specify a proper Trial License file to start the product.";
        } else if (code == 474) {
            s = "Browse and specify the correct path for the License file. (&)" + " Make sure that the '" + "product.dat" + "' file is the proper one.";
        } else if (code == 475) {
            s = "Check whether the product version is given correctly while creating the '.dat' files. (&)" + " Make sure that the '" + "AdventNetLicense.xml" + "' file is the proper one.";
        } else if (code == 478) {
            s = "Ensure whether the '" + "Runtime.xml" + "' file is present in the product in the correct path.";
        } else if (code == 481 || code == 529 || code == 530 || code == 531 || code == 532 || code == 534 || code == 535 || code == 536) {
            s = "Make sure that the '" + "product.dat" + "' file is the proper one.";
        } else if (code == 484) {
            s = "Specify a Registered user file instead of a Trial file.";
        } else if (code == 485 || code == 486) {
            s = "Specify the License file path correctly.";
        } else if (code == 488) {
            s = "Undo the changes made in the License file.";
        } else if (code == 489 || code == 498 || code == 499) {
            s = "Verify whether the '.dat' files are created with proper product information.";
        } else if (code == 490 || code == 494 || code == 497 || code == 507) {
            s = "Specify a proper Trial/Registered user License file to start the product.";
        } else if (code == 492 || code == 503) {
            s = "Specify the License file with correct MAC ID.";
        } else if (code == 500 || code == 509 || code == 511 || code == 521) {
            s = "Check whether the product version in '.dat' files and License file are same.";
        } else if (code == 504) {
            s = "Remove the temp files in /tmp directory in linux & solaris, and Registry editor in windows.";
        } else if (code == 505) {
            s = "Specify a proper Registered user License key to start the product.";
        } else if (code == 506 || code == 544) {
            s = "Browse and specify the correct path for the License file.";
        } else if (code == 512) {
            s = "Give a valid license file.(where expiry period still exists)";
        } else if (code == 514 || code == 524) {
            s = "Ensure whether the hostname is retrieved correctly from the machine.";
        } else if (code == 516) {
            s = "Create the '.dat' file with correct dates.";
        } else if (code == 517) {
            s = "Only a Registered user License file can be specified.";
        } else if (code == 518 || code == 525 || code == 533) {
            s = "'Petinfo.dat' file should be present inside classes directory of the product.";
        } else if (code == 519) {
            s = "Specify another License file.";
        } else if (code == 522) {
            s = "Enter the License key correctly.";
        } else if (code == 527) {
            s = "Set the correct date in the machine.";
        } else if (code == 528) {
            s = "Make sure that the '" + "AdventNetLicense.xml" + "' file is the proper one.";
        } else if (code == 540) {
            s = "Enter the User Name properly.";
        } else if (code == 541) {
            s = "Enter the Company Name properly.";
        } else if (code == 542) {
            s = "Enter the License key properly.";
        } else if (code == 543) {
            s = "Enter the complete License key, without missing out any characters.";
        } else if (code == 545) {
            s = "Undo the changes made while editing the License file.";
        } else if (code == 546) {
            s = "Specify the Trial License file with correct MAC ID.";
        }
        return s;
    }
	
	/**
	 * Maps the configured database type to a folder name. Any type containing "mysql" gives MySQL,
	 * pgsql and mssql match ignoring case, and anything else falls back to PGSQL.
	 */
	public static String getDBFolderName(){
		String dbname = "PGSQL";
		try{
			dbname = getDBType();
			if(dbname.contains("mysql")){
				return "MySQL";
			}
		}catch(Exception e){
		    e.printStackTrace();
		}
		if("pgsql".equalsIgnoreCase(dbname.trim())){	
		    return "PGSQL";
		}else if("mssql".equalsIgnoreCase(dbname.trim())){	
			return "MSSQL";
		}else{	
			StartUtil.printStr("AMServerStartupFileChecks.getDBFolderName() :: DBFolderName got is neither pgsql nor mssql : "+dbname +", Hence Setting to PGSQL");
			return "PGSQL";
		}
	}
	
	/**
	 * Reads am.dbserver.type from AMServer.properties one level above ROOT_DIR. It returns "pgsql"
	 * when the key is missing or the file cannot be read.
	 */
	public static String getDBType(){
		String dbtype = "pgsql";
		try{
			Properties props = new Properties();
			try (FileReader reader = new FileReader(AMSecurityUtil.getSecureFile(AMFolders.AM_HOME_CONF,ROOT_DIR + File.separator + ".." +  File.separator + "conf" + File.separator + "AMServer.properties",true))) {
				props.load(reader);					
			}	
			 
			dbtype = (String)props.get("am.dbserver.type");
			if(dbtype == null){
				StartUtil.printStr("DBType got from AMServer.properties file is "+dbtype+", Hence Setting to PGSQL");
				dbtype = "pgsql";
			}else{
				StartUtil.printStr("DBType got from AMServer.properties file is "+dbtype);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return dbtype;
	}
	/**
	 * Deletes files in directory whose names match regex and whose last-modified time is before
	 * the fileAge cutoff. Any error, including a folder that cannot be listed, is only logged.
	 */
	public static void deleteFilesInDirectory(String directory, long fileAge,String regex) {
		try {
			File dir = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, directory,true);
			File[] filesToDelete = dir.listFiles();
			FileFilter filter = new RegexFileFilter(regex);
			filesToDelete = dir.listFiles(filter);
			for (File file : filesToDelete) {
				// fileAge is an absolute time in milliseconds, not a duration; startCheck passes
				// the current time minus a fixed offset.
				if (fileAge > file.lastModified()) {
					try{
						file.delete();
						StartUtil.printStr("StartUpChecks : Cleanup done for "+file);
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}					
	}
	
	/**
	 * Matches any os.name containing "windows" in any letter case.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}

	/**
	 * Tries JKS, then PKCS12, then the FIPS keystore type, and reports valid as soon as one of
	 * them loads with the password; a wrong password or corrupt file makes all three fail.
	 */
	private static boolean isValidKeystore(String keystorePath, String keystorePass) {
		boolean toReturn = false;
		try {
			String[] ss = { "JKS", "PKCS12", FIPSUtil.getKeyStoreType() };
			for (String keystoreType : ss) {
				try {
					loadKeyStore(keystorePath, keystorePass, keystoreType);
					toReturn = true;
					break;
				} catch (Exception e) {}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Loads the file at keystorePath with the given type and password. A missing file loads an
	 * empty keystore, which counts as success in isValidKeystore.
	 */
	private static void loadKeyStore(String keystorePath, String password,String type) throws KeyStoreException, NoSuchAlgorithmException, CertificateException,FileNotFoundException, IOException {
		KeyStore keyStore = KeyStore.getInstance(type);
		File keystoreFile = null;
		try{
			keystoreFile = AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER,keystorePath,true);
		}catch(Exception e){
			e.printStackTrace();
			StartUtil.printErrStr("AMServerStartupFileChecks :: loadKeyStore -> Exception - " + e.getMessage());
		}
		if(keystoreFile.exists()){
			keyStore.load(new FileInputStream(keystorePath), password == null ? null : password.toCharArray());
		}
		else{
			keyStore.load(null, null);
		}
	}

	/**
	 * Removes the trap-listener keys from the backup file and writes them back with the values
	 * from the current server properties, only for keys those properties contain.
	 */
	private static void removeAndcopyTrapKeystoAMServerBackupFile(String filePath) {
		try {
			AMCacheHandler.removePropinConfFile(filePath, new String[] {"am.plugin.traplistener.enabled",
					"am.traplistener.port"},false);
			Properties props = EnterpriseUtil.getAMServerProperties();
			if(props.containsKey("am.plugin.traplistener.enabled")) {
				AMCacheHandler.updateOrInsertPropinConfFile(filePath, "am.plugin.traplistener.enabled", String.valueOf(props.get("am.plugin.traplistener.enabled")),"=");
			}
			if(props.containsKey("am.traplistener.port")) {
				AMCacheHandler.updateOrInsertPropinConfFile(filePath, "am.traplistener.port", String.valueOf(props.get("am.traplistener.port")),"=");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StartUtil.printStr("AMServerStartupFileChecks : copyTrapKeystoAMServerBackupFile : "+"Error  "+ e.getMessage());
		}
	}
}
