package com.adventnet.appmanager.dbprocesses;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

public class BackupData implements DBProcess{	
	/**
	 * takeBackupData.bat/sh [Type of Data] [Type of Backup]
	 * 
	 * Type of Data  --> Indicate the type of data to take the backup.
	 * 						Possible Options are database, confiles, all, specific, reports, configtables,
	 * 						exclude-reports, exclude-raw, queries
	 * 
	 * Type of Backup --> Indicate the type of backup process to be considered for the backup of the data.
	 * 						Possible Options are dumpDB, tables
	 * 						Optional Parameter, Default Option is dumpDB
	 */
	
	private Properties dbProps = null;
	private String dbType = "";						// Type of the backend database, pgsql or mssql
	private CustomDBConnectionUtil dbConn = null; 
	private String typeOfBackup = "all";			// Type of the data to take the backup.
	private boolean isOnlineBackup = false; 		// Based on DB status it is true or false, To know that instance is running or stopped 
	private boolean isPlugin = false;				// Flag to check the AppManager Edition
	private boolean isCommandPrompt = false;
	private String dumpType = "dumpDB";				// Type of backup process, it would be dumpDB - pg_dump versus tables - pg_dump for tables
	private String exitMessage = "";
	private String backupFolderName= "";			// Name of the data backup folder holding SQL files
	private String zipFileName = "";				// Name of the zip folder to hold the entire data backup
	public ArrayList<String> failedTables = null;
	public CustomDBUtil dbputil = new CustomDBUtil();
	private String fs = File.separator;
	private static String apmHome = System.getProperty("webnms.rootdir");
	private static String queriesFilePath = System.getProperty("webnms.rootdir")+File.separator+"Queries.txt";
	private static String specificFilePath = System.getProperty("webnms.rootdir")+File.separator+"Tables.txt";
	private static boolean isLogCreated = true;
	private static String backupDir = "";
	private static ArrayList<String> excludeTables = null;
	private static String serverType = "";
	
	
	/**
	 * MAIN METHOD
	 * 
	 * Backup process can be triggered via command prompt
	 * takeBackupData.bat/sh [Type of Data] [Type of Backup]
	 *  
	 * @param args input parameters to the main method from command prompt
	 */
	public static void main(String[] args) {
		BackupData bd = new BackupData();
		bd.isCommandPrompt = true;
		if(apmHome != null) {
			boolean isValidInput = bd.inputValidation(args);
			if(isValidInput){
				bd.initProcess(args);
			}
		}else {
			StartUtil.printStr("AppManager Home path is not set properly. Hence terminating Backup process");
		}
		// The process exits with status 1 on every path, including success.
		System.exit(1);
	}
	
	/**
	 * This method is used to validate the inputs provided from command prompt.
	 * 
	 * @return boolean flag
	 */
	public boolean inputValidation(String[] args) {
		try {
			List<String> inputs = Arrays.asList("database", "confiles", "all", "specific", "reports", "configtables", "exclude-reports","exclude-raw", "queries");
			// An empty first argument keeps the field defaults: all data with dumpDB.
			if(args.length <= 0 || "".equals(args[0].trim())) {
				StartUtil.printStr("Going to take the complete database backup.");
				return true; 
			} else {
				// Command-line options carry a two-character prefix such as "--", which is
				// stripped. For example, "--reports" becomes "reports".
				typeOfBackup = args[0].substring(2).trim().toLowerCase();
				if(inputs.contains(typeOfBackup)) {
					if("specific".equals(typeOfBackup)) {
						File f = new File(specificFilePath);
						if(f.exists()) {
							// Valid specific tables file to take the backup
						} else {
							StartUtil.printStr("Tables list to take backup is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					}
					else if("queries".equals(typeOfBackup)) {
						File f = new File(queriesFilePath);
						if(f.exists()) {
							// Valid queries file
						} else {
							StartUtil.printStr("Queries to execute is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					}

					// Only confiles, all and database may keep a requested dump type. Every other
					// type is forced to table-by-table dumps.
					if(args.length >= 2 && args[1] != null  && !"".equals(args[1].trim())) {
						if("-db".equalsIgnoreCase(args[1].trim()) || "--dumpDB".equalsIgnoreCase(args[1].trim())) {
							dumpType = "dumpDB";
						}else if("-t".equalsIgnoreCase(args[1].trim()) || "--tables".equalsIgnoreCase(args[1].trim())){
							dumpType = "tables";
						}
						if("confiles".equals(typeOfBackup) || "all".equals(typeOfBackup) || "database".equals(typeOfBackup)) {
							// Valid Backup Type.
						} else {
							dumpType = "tables";
						}
					} else {
						dumpType = "dumpDB";
						// With no second argument, queries also keeps dumpDB, so
						// executeQueriesFile gets the full-backup argument layout.
						if("confiles".equals(typeOfBackup) || "all".equals(typeOfBackup) || "database".equals(typeOfBackup)  || "queries".equals(typeOfBackup)) {
							// Valid Backup Type.
						} else {
							dumpType = "tables";
						}
					}
				} else {
					StartUtil.printStr("Invalid argument is given to take the backup. Hence terminating backup process.");
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception during validation still reports the input as valid.
		return true;
	}

	/**
	 * This is the base method for backup process initiated either via command prompt or via
	 * Backup database UI 
	 * 
	 * args[0] - typeOfBackup - database, confiles, all, reports, configtables, exclude-reports, exclude-raw, queries
	 * args[1] - dumpType - dumpDB, tables
	 * args[2] - Backup Directory Path - if custom backup path is given
	 */
	@Override
	public void initProcess(String[] args) {
		ArrayList<String> tablesList = null; // List of tables to take the backup
		boolean backupSuccess = false;
		try{
			//load custom backup directory path to a global variable
			if(args.length > 2 && !isCommandPrompt) {
				String rawPath = args[2];
				if(rawPath != null && !"".equals(rawPath.trim())) {
					File rawPathFile = new File(rawPath.trim());
					try {
						String osname = System.getProperty("os.name").toLowerCase();
						if(osname.contains("windows")) {
							if(!rawPathFile.getAbsolutePath().equalsIgnoreCase(rawPathFile.getCanonicalPath())) {
								throw new DBException("Failed :: Backup directory path is not secure : "+rawPath);
							}
						} else {
							if(!rawPathFile.getAbsolutePath().equals(rawPathFile.getCanonicalPath())) {
								throw new DBException("Failed :: Backup directory path is not secure : "+rawPath);
							}
						}
						if(!rawPathFile.isDirectory()) {
							throw new DBException("Failed :: Backup directory path is not secure : "+rawPath);
						}
						if(!rawPathFile.canRead() || !rawPathFile.canWrite() || !rawPathFile.canExecute()) {
							throw new DBException("Failed :: Backup directory path is not secure : "+rawPath);
						}
						// backupDir is static, so a custom path set here persists for later
						// instances in the same JVM.
						backupDir = rawPathFile.getCanonicalPath();
					} catch (DBException dbe) {
						throw dbe;
					} catch (IOException ioe) {
						throw new DBException("Failed :: Unable to resolve backup directory path : "+ioe.getMessage());
					}
				}
			}
			
			// Fetch type of backup to initiate the backup process
			if(!isCommandPrompt && args != null && args.length > 0 && !"".equals(args[0])) {
				// From the UI, args[0] is used as given and args[1] must exist unless the type is
				// confiles. A missing args[1] throws and lands in the generic catch.
				typeOfBackup = args[0].trim().toLowerCase() ;
				if(!"confiles".equals(typeOfBackup)) {
					dumpType = args[1].trim().toLowerCase();
				}
			}
			
			// Check for Triggering Configuration Files zipping
			if("confiles".equalsIgnoreCase(typeOfBackup)) {
				boolean dirCreated = dbputil.createDirectory(apmHome+fs+"backup");
				if(dirCreated) {
					// Configuration Files Zipping Process proceeding with zip file name
					zipFileName = "APM_backupzip_confiles_all"+dbputil.getFileNameExtension(apmHome+fs+".."+fs);
					zipBackupData(true);
				} else {
					StartUtil.printStr("Unable to create the backup folder under "+apmHome+", Create backup folder and then execute backup script.");
				}
				return;
			}
			
			// load System properties, like backup folder names, log files
			initialiseLogAndFolderNames();
			
			//For MSSQL - It will be only complete database backup. Use DataBase backup UI to take the Backup 
			if("mssql".equals(dbType)) {
				printLogs("Only Complete database backup is supported in MSSQL backend. Database backup file stored in Backup directory of MSSQL database server installed directory", true);
				dumpDatabaseMssql();
				return;
			}
			
			// For PostgreSQL - Connect to database
			if("pgsql".equals(dbType) && getDBConection()) {
				if("queries".equalsIgnoreCase(typeOfBackup) && "pgsql".equals(dbType)) {
					executeQueriesFile();
					return;
				} else {
					ArrayList<String> commandArgs = null;
					printCommandToTakeDBBackup();
		    		int maxDBSizeToDumpDB = 20000; // 20 GB
		    		// This must run before the size check below, because it stores dbSize and
		    		// indexSize in dbProps.
		    		checkDiskSpace(); // Check Disk Space and DB size for database backup
		    		checkMaxLocksPerTransaction();
					// Max database size in GB for complete database backup can be set with the databaseSize system property
			    	try{
			    		if(System.getProperty("databaseSize") != null){
			    			// A databaseSize of 30 becomes 30000, compared against dbSize in MB. A
			    			// non-number keeps the 20000 default.
			    			maxDBSizeToDumpDB = Integer.parseInt(System.getProperty("databaseSize"))*1000;
			    		}
			    	}catch(Exception e){
			    		printLogs("Invalid value set for the max database size in system properties. So proceeding with the default value of 20 GB as max database size for full database backup", false);
			    	}
			    	// The dbSize recorded by checkDiskSpace is in MB, and maxDBSizeToDumpDB is the
			    	// GB limit times 1000. For example, 20 GB gives 20000. Only a stopped-instance
			    	// run from the command prompt falls back to per-table dumps.
			    	if(isCommandPrompt && "dumpDB".equals(dumpType) && !isOnlineBackup && dbProps.containsKey("dbSize") && (Integer.parseInt(dbProps.getProperty("dbSize")) > maxDBSizeToDumpDB)){
			    		printLogs("Database Size to take backup is larger than "+maxDBSizeToDumpDB+"GB. So proceeding with individual table backup process", true);
			    		dumpType = "tables";
			    	}
					// The specific type always takes its tables from Tables.txt rather than from a
					// catalog query.
					if("tables".equals(dumpType) && !"specific".equals(typeOfBackup)) {
						String query = getQuery();	// To get tables based on type of data
						tablesList = dbputil.getTablesList(dbConn, query, typeOfBackup);
						printLogs("Backup Data : Query to get the tables list : "+query+" \nNumber of Tables : "+tablesList.size(), false);
					} else if("specific".equals(typeOfBackup)) {
						tablesList = dbputil.getTablesFromTextFile(specificFilePath);
					}
					
					// Generating command/arguments to take the backup data
					if("tables".equals(dumpType)) {		// Generating Arguments for table based backup
						// An empty table list sets exitMessage and returns before any directory or
						// zip is made. The finally block still closes the connection and stops a
						// database this run started.
						if(tablesList.isEmpty()) {
							printLogs("List of tables to take backup is empty. \n Hence terminating backup process", true);
							exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
							return;
						}else {
							commandArgs = getArgumentsList();
						}
					} else { // Generating Arguments for complete database backup
						String backupFile = apmHome+fs+"backup"+fs+backupFolderName+fs+backupFolderName+".sql";
						dbProps.setProperty("backupFile", backupFile);
						commandArgs = getArgumentsList(true);
					}
					
					// A usable command has at least executable, host and port entries.
					// getArgumentsList returns an empty list on error.
					if(commandArgs != null && !commandArgs.isEmpty() && commandArgs.size() > 2) {
						printLogs("Type of Data : "+typeOfBackup+"\nBackup Type : "+dumpType, true);
						if(!"queries".equals(typeOfBackup)) {
							boolean dirCreated = dbputil.createDirectory(apmHome+fs+"backup"+fs+backupFolderName);
							if(!dirCreated) {
								throw new DBException("Failed :: Exception occur in creating backup Directory at " + apmHome+fs+"backup"+fs+backupFolderName);
							}
						}
						// Initiate the backup with the command
						if(dbProps.getProperty("dbSize") != null)printLogs("Database Size : "+dbProps.getProperty("dbSize")+" MB", true);
						if(dbProps.getProperty("max_locks_per_transaction") != null)printLogs("Max locks per transaction: "+dbProps.getProperty("max_locks_per_transaction"), true);
						backupSuccess = initiateDatabaseBackup(tablesList,commandArgs);
					} else {
						printLogs("Unable to get the command to exeucte the backup process. \n Henace terminating data backup", true);
					}
					// A failed dump still zips configuration files for confiles and all. In that
					// case zipBackupData skips the data folder.
					if(backupSuccess || (("confiles".equalsIgnoreCase(typeOfBackup) || "all".equalsIgnoreCase(typeOfBackup)))) {		
						zipBackupData(backupSuccess);
					}
				}
			}else {
				printLogs("Unable to make connection with the database. Hence terminating backup process.", true);
			}
		} catch(DBException e) {
			if(isLogCreated)printLogs(e.getExitMessage(),true);
			exitMessage = e.getExitMessage();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// The database is stopped only if it was not already running at the start
			// (isOnlineBackup false), so a live instance is left running.
			if(dbConn != null && dbConn.getConnectionStatus()) {
				dbConn.closeConnection();
				// The stop path depends on the edition. Plug-in installs use the directory two
				// levels above home.
				if(!isOnlineBackup && !"mssql".equals(dbType)) {
					boolean isStopped = false;
					printLogs("Stopping database Server .......", true);
					if(isPlugin) {
						isStopped = dbConn.stopDB(apmHome+fs+".."+fs+"..",true);
					} else {
						isStopped = dbConn.stopDB(apmHome, false);
					}
					if(isStopped)printLogs("Database Stopped.", true);
				}
			}
		}
	}

	/**
	 * Method to get the status of database backup execution
	 * 
	 * @return "FAILED" if an exit message is set, otherwise "EXECUTED"
	 */
	public String getBackupStatus() {
		// Any non-empty exitMessage marks the run as failed, even one set by a later zip step
		// after the dump succeeded.
		if(!"".equals(exitMessage))return "FAILED";
		return "EXECUTED";
	}
	
	// Method to execute the queries given in the queries file using psql
	private void executeQueriesFile() {
		int queryTimeout = 120;//Default queryTimeout
    	try{
    		ArrayList<String> commandArgs = getArgumentsList(true);
    		if(!commandArgs.isEmpty()) {
    			// Timeout can be configured with the system property queryTimeout
    			try{
    	    		if(System.getProperty("queryTimeout") != null){
    	    			queryTimeout = Integer.parseInt(System.getProperty("queryTimeout"));
    	    		}
    	    	}catch(Exception e){
    	    		printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout", false);
    	    	}
    			Properties returnProps=new Properties();
    			returnProps = dbConn.executeCommand("QueryExecution", queryTimeout, commandArgs, "errorstream", true);
    			// A missing or zero exit code from psql is the only success test. The error stream
    			// is printed in both cases.
    			if(returnProps.getProperty("exitCode") != null && Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
    				StartUtil.printStr("Queries Executed successfully.");
    				StartUtil.printStr(returnProps.getProperty("errorStream"));
    			} else {
    				StartUtil.printStr("Queries failed to execute with exit code as "+returnProps.getProperty("exitCode"));
    				StartUtil.printStr("Error Message is \n "+returnProps.getProperty("errorStream"));
    			}
    		}
    	}catch (Exception e) {
    		StartUtil.printStr("Exception occur in executing queries in file "+queriesFilePath);
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to zip the backup folder 
	 */
	private void zipBackupData(boolean backupSuccess) {
		ZipOutputStream outzip=null;
		boolean zipFolderCreated = false;
		String zipfilePath = apmHome+fs+"backup";	// Variable to hold the path of the zip file
		String backupDetailDir = apmHome+fs+"backup"+fs+"Backup_Details";
		// The custom directory does not apply to MSSQL here, whose zip stays under the home backup
		// folder.
		if(!"".equals(backupDir) && !"mssql".equals(dbType)) {
			zipfilePath = backupDir;
		}
		try {
			try {
				// The result of mkdir is ignored, so the zip is always written inside a folder
				// named after the zip, whether or not it was newly created.
				File backupFolder = new File(zipfilePath+fs+zipFileName);
				backupFolder.mkdir();
				zipFolderCreated = true;
			} catch (Exception e) {
				exitMessage = "Failed : Unable to create a zip file in the provided directory.";
				StartUtil.printStr("BackupData :: Failed to create the zip folder "+zipFileName+" under "+zipfilePath+" directory with exception "+e.getMessage());
				e.printStackTrace();
			}
			if(zipFolderCreated) {
				outzip= new ZipOutputStream(new FileOutputStream(zipfilePath+fs+zipFileName+fs+zipFileName+".zip"));
			} else {
				outzip= new ZipOutputStream(new FileOutputStream(zipfilePath+fs+zipFileName+".zip"));
			}
			if("confiles".equals(typeOfBackup) || "all".equals(typeOfBackup)) {
				BufferedReader in = new BufferedReader(new FileReader(apmHome+fs+"conf"+fs+"backup.txt"));
				try {
					StartUtil.printStr("Zipping the Configuration Files of Applications Manager");
					String str = null;
					// Each line of backup.txt is a path relative to the directory above home.
					while ((str = in.readLine()) != null) {
						String path = str.trim();
						dbputil.zipFileorFolder(outzip, path, false,apmHome+fs+".."+fs);
					}
					if("mssql".equals(dbType)) {
						dbputil.zipFileorFolder(outzip, "working"+fs+"backup"+fs+"metadata", true,apmHome+fs+".."+fs); // Add metadata folder to zip
					}
				} catch (Exception e) {
					exitMessage = "Failed : Unable to zip the conf files in the provided directory.";
					e.printStackTrace();
				} finally {
					try {
						if(in != null) in.close();
					} catch(Exception ex) {}
				}
			}
			
			// The details file and the data folder are added only on success. For confiles-only
			// runs, only the details file goes in.
			if(backupSuccess) {
				Properties serverProps = dbputil.loadPropertyFile(apmHome+fs+".."+fs+"conf"+fs+"AMServer.properties");
				serverType = serverProps.getProperty("am.server.type");
				StartUtil.printStr("Zipping the data backup folder --> "+backupFolderName);
				StringBuffer contentToWrite = new StringBuffer();
				if(!"confiles".equals(typeOfBackup)) {
					contentToWrite = contentToWrite.append("Type="+typeOfBackup+"\ndumpData="+dumpType+"\nDBSize(MB)="+dbProps.getProperty("dbSize")+"\nBackupFolder="+backupFolderName+"\nServerType="+serverType+"\nBuildNumber="+dbputil.getBuildNumber());
				} else {
					contentToWrite = contentToWrite.append("Type="+typeOfBackup+"\nServerType="+serverType);
				}
				dbputil.createDirectory(backupDetailDir);
				dbputil.writeContentToFile(contentToWrite, backupDetailDir+fs+"backupType.txt");
				dbputil.zipFileorFolder(outzip, "working"+fs+"backup"+fs+"Backup_Details",true,apmHome+fs+".."+fs);// Add backupType.txt to zip
				// Zip the data backup folder unless only configuration files are backed up
				if(!"confiles".equals(typeOfBackup)) {
					dbputil.zipFileorFolder(outzip, "working"+fs+"backup"+fs+backupFolderName,true,apmHome+fs+".."+fs);
				}
			}
			StartUtil.printStr("Backup data zipped in "+zipfilePath+fs+zipFileName+fs+zipFileName+".zip");
		}catch (Exception e) {
			exitMessage = "Failed : Unable to zip the backup files in the provided directory.";
			StartUtil.printStr("Exception occur in zipping the backup data "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if(outzip!=null)outzip.close();
				// The Backup_Details folder is temporary and is removed after zipping, even if
				// zipping failed.
				dbputil.deleteFileorFolder(backupDetailDir);
			} catch(Exception ex01) {
				ex01.printStackTrace();
			}
		}
	}

	/**
	 * This method is used to return a query to fetch the required tables in the database, based on
	 * the type of data to take the backup
	 * 
	 * @return String query
	 */
	private String getQuery() {
		String query = "";
		LocalDate currentDate = LocalDate.now(); 
		// Two-digit year. For example, 2025 gives 25, so only tables ending in months of the
		// current year, such as JAN25, are excluded.
		int year = currentDate.getYear() % 100;
		if("pgsql".equals(dbType)) {
			if("reports".equals(typeOfBackup)) {
				query = "SELECT relname, reltuples FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and upper(relname) like '%MINMAXAVGDATA'";
			} else if("exclude-reports".equals(typeOfBackup)) {
				query = "SELECT relname, reltuples FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and upper(relname) not like '%MINMAXAVGDATA' and upper(relname) not in ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
			} else if("exclude-raw".equals(typeOfBackup)) {
				query = "SELECT relname, reltuples FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and upper(relname) not like '%JAN"+year+"' and upper(relname) not like '%FEB"+year+"' and upper(relname) not like '%MAR"+year+"' and upper(relname) not like '%APR"+year+"' and upper(relname) not like '%MAY"+year+"' and upper(relname) not like '%JUN"+year+"' and upper(relname) not like '%JUL"+year+"' and upper(relname) not like '%AUG"+year+"' and upper(relname) not like '%SEP"+year+"' and upper(relname) not like '%OCT"+year+"' and upper(relname) not like '%NOV"+year+"' and upper(relname) not like '%DEC"+year+"'";
			} else if("configtables".equals(typeOfBackup)) {
				// The config-tables query leaves out any table ending in a month and two digits,
				// the named history tables, and every table listed in AM_DataCleanupInfo.
				query = "SELECT relname, reltuples FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' AND NOT (upper(relname) ~* '(JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)\\d{2}$') AND upper(relname) NOT IN ('AM_HEALTH_ALERTDATA', 'AM_EVENTHISTORYDATA', 'AM_MANAGEDOBJECTHISTORYDATA','AM_MO_DOWNTIMEDATA', 'APM_DOWNTIME') AND upper(relname) NOT IN (SELECT DISTINCT upper(tablename) FROM AM_DataCleanupInfo)";
			} else {
				query = "SELECT relname, reltuples FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public'";
			}
		}
		return query;
	}
	
	/**
	 * This method is used to initialise log and folder names
	 * 
	 * @throws Exception 
	 */
	public void initialiseLogAndFolderNames() throws DBException,Exception {
		Properties serverProps = dbputil.loadPropertyFile(apmHome+fs+".."+fs+"conf"+fs+"AMServer.properties");
		if(serverProps != null && !serverProps.isEmpty()) {
			dbType = serverProps.getProperty("am.dbserver.type");
			isPlugin = serverProps.getProperty("am.edition.type") != null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type"));
		} else if(apmHome.toLowerCase().indexOf("opmanager")> 0 ) {
			isPlugin = true ;
		}
		// Create the folder to hold the database backup SQL files
		boolean dirCreated = dbputil.createDirectory(apmHome+fs+"backup");
		if(!dirCreated) {
			throw new DBException("Exception occur in creating backup Directory at " + apmHome+fs+"backup");
		}
		String filePath = dbputil.getFileNameExtension(apmHome+fs+".."+fs);
		// The folder, zip and log names all share the same suffix, so they match for one run. The
		// names use typeOfBackup and dumpType as they stand at this call.
		backupFolderName = "backup_"+typeOfBackup+"_"+dumpType+filePath;
		zipFileName = "APM_backupzip_"+typeOfBackup+"_"+dumpType+filePath;
		//Initialise log files
		try {
			String logFileName = "backup_log_"+typeOfBackup+"_"+dumpType+filePath;
			String apmDir = new File(apmHome).getParent();
			DBlogs.enableLogger(typeOfBackup,apmDir+fs+"backupLogs"+fs+logFileName,logFileName);
		}catch(Exception e) {
			isLogCreated = false;
			// This assumes home contains "working". If it does not, indexOf returns -1 and
			// substring throws.
			throw new DBException("Failed :: Unable to create log files in "+apmHome.substring(0,apmHome.indexOf("working")-1)+" directory --> "+ e.getMessage());
		}
		DBlogs.log("AppHome \t   : "+apmHome);
		// serverProps may be null or empty here if the file did not load, which makes this throw.
		DBlogs.log("Database Type  : "+serverProps.getProperty("am.dbserver.type"));
		DBlogs.log("Database Port  : "+((serverProps.getProperty("am.db.port") != null) ? serverProps.getProperty("am.db.port") : ""));
		DBlogs.log("Server Type    : "+((serverProps.getProperty("am.server.type") != null && !"N.A".equals(serverProps.getProperty("am.server.type"))) ? serverProps.getProperty("am.server.type") : "APM"));
		DBlogs.log("isPlugin \t   : "+isPlugin);
		printLogs("Check the backup logs in "+DBlogs.getLogFilePath()+" directory", true);
	}

	/**
	 * This throws exception, if unable to make connection with the database to perform backup process
	 * 
	 * @return boolean value to represent the database connection status
	 * @throws Exception, DBException 
	 */
	public boolean getDBConection() throws Exception,DBException {
		printLogs("Checking the database connection...", true);
		// This also assigns dbConn, so it must run before getDBProps reads the connection.
		isOnlineBackup = checkForAppManagerDBStatus();
	    dbProps = dbputil.getDBProps(dbConn);
	    if (dbProps.isEmpty())	{
			throw new DBException("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process.");
	    }
	    //To get the database type
	    dbType = dbConn.getDatabaseType();
	    //Setting DB Home path and pg_dump exe path in the database properties
	    String dbHome = "pgsql"+fs+"bin";
	    String exePath = "";
	    if("pgsql".equals(dbType)){
				if(isPlugin){
					exePath = apmHome+fs+".."+fs+".."+fs+dbHome+fs+"pg_dump";
				}else{
					exePath = apmHome+fs+dbHome+fs+"pg_dump";
				}
				// the system's PostgreSQL (no bundled pgsql folder): its pg_dump on the PATH
				if(!new File(exePath).exists() && !new File(exePath+".exe").exists()) {
					exePath = "pg_dump";
				}
	    }
    	dbProps.setProperty("dbHome", dbHome);
	    dbProps.setProperty("exePath", exePath);
	    
		// Check for the database Status	
	    if(isOnlineBackup) {
	    	printLogs("Database Status : Running", true);
	    } else {
	    	boolean isDBStarted = false;
	    	printLogs("Database Status : Stopped \nDatabase is not running. Going to start the database...", true);
	    	// Start the database server to take the backup
			if(isPlugin) {
				isDBStarted = dbConn.startDB(apmHome+fs+".."+fs+"..", true);
			} else {
				isDBStarted = dbConn.startDB(apmHome, false);
			}
			if(!isDBStarted) {
				throw new DBException("Database is not running. Unable to Start/make connection with the database. Hence terminating backup process");
			}
			if("pgsql".equals(dbType)) {
				// 15432 is used when the properties give no PORT.
				int dbPort = (dbProps.getProperty("PORT") != null) ? Integer.parseInt(dbProps.getProperty("PORT")) : 15432;
				boolean isWindows = dbConn.isWindows();
				if(!DBProcessUtil.waitForPgReady(apmHome, dbPort, isWindows)) {
					printLogs("Database started but PostgreSQL is not accepting connections. Hence terminating backup process", true);
					throw new DBException("Database started but PostgreSQL is not accepting connections. Hence terminating backup process");
				}
			}
			printLogs("Database Started Successfully", true);
			// The connection is re-acquired after the start, so the status returned below reflects
			// the new server.
			checkForAppManagerDBStatus();
	    }
		return dbConn.getConnectionStatus();
	}
	
	/**
	 * This method is used to check the status of the database is running or not
	 * 
	 * @return flag denoting the status of the database
	 */
    	public boolean checkForAppManagerDBStatus() {
    		boolean isDBRunning = false;
    		dbConn = CustomDBConnectionUtil.getInstance(apmHome+fs+"conf",2);
    		if(dbConn.getConnectionStatus()) {
    			isDBRunning = true;
		}
    		return isDBRunning;
    	}
    	/**
    	 * This method is used to get the name of the current data backup folder
    	 * 
    	 * @return Name of the backup folder
    	 */
	public String getCurrentbackupFolderName() {
		// This compares by reference, so an equal but separately built empty string would not
		// return null.
		if(backupFolderName != "")return backupFolderName;
		return null;
	}
	/**
	 * This method is used to get the name of the zip file which holds the backup data
	 * 
	 * @return Name of the zip file
	 */
	public String getZipFileName() {
		if(zipFileName != "")return zipFileName;
		return null;
	}
	
	/**
	 * This method is to get the failed tables during table based backup process
	 * 
	 * @return ArrayList of failed tables
	 */
	public ArrayList getFailedTables() {
		return failedTables;
	}
	/**
	 * Method to get the error message in case of abnormal exit execution
	 * 
	 * @return exit message
	 */
	public String getExitMessage() {
		return exitMessage;
	}
	/**
	 * This method is used to perform the backup of database with the given data
	 * @param tablesList list of tables for table based backup
	 * @param commandArgs arguments of the backup command
	 */
	private boolean initiateDatabaseBackup(ArrayList<String> tablesList, ArrayList<String> commandArgs) {
		boolean backupStatus = false;
		try{
			printLogs("Database backup initiated......", true);
			
			if("dumpDB".equalsIgnoreCase(dumpType.trim())) {					// For Complete DB backup process
				backupStatus = dumpDatabase(commandArgs);
				// Only stopped-instance command-line runs fall back to per-table dumps after a
				// full dump fails. The zip name is renamed, but the backup folder keeps its dumpDB
				// name.
				if(isCommandPrompt && !isOnlineBackup && !backupStatus) {
					// Complete database backup using pg_dump failed
					// In this case, we will proceed to take table based backp for applications data
					printLogs("Complete database backup failed. So trying to take the backup of individual tables in the database", true);
					zipFileName = zipFileName.replace("dumpDB", "tables");
					String query = getQuery();	// To get tables based on type of data
					tablesList = dbputil.getTablesList(dbConn, query, typeOfBackup);
					if(!tablesList.isEmpty()) {
						commandArgs = getArgumentsList();
						// Success is reported regardless of individual table failures.
						backupStatus = true;
						initTableBackup(tablesList,commandArgs);
					} else {
						printLogs("List of tables to take backup is empty. \n Hence terminating backup process", true);
						exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
					}
				}
			}else if("tables".equalsIgnoreCase(dumpType.trim())) {
				backupStatus = true;
				initTableBackup(tablesList,commandArgs);
			}
		} catch (Exception e) {
			exitMessage = "Database Backup :: Exception occur on initiating database backup "+e.getMessage(); 
			printLogs("Database Backup :: Exception occur on initiating database backup "+e.getMessage(), true);
		}
		return backupStatus;
	 }
	
	public void logSeparateEntries(String msgPrefix,String logMsg,boolean inBoth) {
		if(logMsg == null) return;	// the command did not start
		for(String msg:logMsg.split("\n")) {
			printLogs(msgPrefix+msg, inBoth);
		}
	}

	/**
	 * This method is used to perform the backup of complete database using pg_dump
	 * 
	 * @param commandArgs arguments of the pg_dump command
	 */
	public boolean dumpDatabase(ArrayList<String> commandArgs) {
		boolean backupSuccess = false;
		int backupTimeout = 900;//Default backupTimeout value. 900 seconds equals 15 minutes
		Properties returnProps = new Properties();
		long dbSize = 0;
	    try {
		    try{
		    	// A missing dbSize makes parseLong throw. The default 900 seconds then stands and
		    	// the system property is never read.
		    	dbSize = Long.parseLong(dbProps.getProperty("dbSize"));
		    		// dbSize is in MB. Thresholds: 15 min by default, 1 h from 5060 MB, 3 h from
		    		// 51200 MB. A configured timeout above 3 h is capped to 3 h for databases
		    		// below 51200 MB.
		    		if(dbSize >= 5060){// Timeout value of 3600 seconds if the DB size is at 5GB
		    			backupTimeout = 3600;
		    		}
		    		if(dbSize >= 51200){
		    			backupTimeout = 10800;
		    		}
		    		if(System.getProperty("backupTimeout") != null) {
		    			backupTimeout = Integer.parseInt(System.getProperty("backupTimeout"));
		    			if(backupTimeout > 10800 && dbSize < 51200) {
                        	backupTimeout = 10800;
                        }
                    }
		    //for complete database backup case, timeout will be 15 mins or we can configure the timeout with the system properties backupTimeout
	    	}catch(Exception e){
	    		printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 20 minutes for database backup timeout", false);
	    	}
		printLogs("Timeout(seconds) : "+backupTimeout, true);
		//Execute the pg_dump command
		returnProps = dbConn.executeCommand(backupFolderName, backupTimeout,commandArgs,"errorstream",true);
		if(returnProps.getProperty("exitCode")!= null && Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
			printLogs("Database Backup taken Successfully.", true);
			logSeparateEntries("output message: ", returnProps.getProperty("errorStream"),false);
			backupSuccess = true;
		} else {		
			printLogs("Database Backup failed with exit status as "+returnProps.getProperty("exitCode"), true);
			printLogs("Error Message is \n "+returnProps.getProperty("errorStream"), false);
			exitMessage = "Failed :: Database Backup failed with exit status as "+ returnProps.getProperty("exitCode");
			// A failed dump deletes its partial SQL file.
			dbputil.deleteFileorFolder(dbProps.getProperty("backupFile"));
		}
	    }catch (Exception e) {
				e.printStackTrace();
	    }
	   logSeparateEntries("outStream: ",returnProps.getProperty("outputStream"),false);
	   logSeparateEntries("errorStream: ",returnProps.getProperty("errorStream"),false);
	   logSeparateEntries("exitCode: ",returnProps.getProperty("exitCode"),false);
	   return backupSuccess;
	}
	
	/**
	 * This method is used to take the database backup for mssql server
	 * 
	 */
	public void dumpDatabaseMssql() {
		String backupQuery = "";	// Variable to hold the database backup query.
		String fullBackupPath = "";
		boolean backupSuccess = false;
		try {
			// Check DB is running or not
			if(checkForAppManagerDBStatus()){
			    dbProps = dbputil.getDBProps(dbConn);
			    if (!dbProps.isEmpty()){
			    	String filePath = dbputil.getFileNameExtension(apmHome+fs+".."+fs);
			    	String dbName = (dbProps.getProperty("databaseName") != null) ? dbProps.getProperty("databaseName") : dbProps.getProperty("DBNAME");
			    	// The backup file name is the database name plus the shared suffix. It is also
			    	// used as the zip name.
			    	String backupFilePath = dbName.concat(filePath);
			    	zipFileName = backupFilePath;
			    	//Directory for the database backup
			    	String backupDirectory = ""; 
			    				    	
			    	// Use the custom backup directory, if given
			    	if(!"".equalsIgnoreCase(backupDir)) {
						backupDirectory = backupDir;
			    	}
			    			    	
			    	// With no custom directory only the file name is given, so SQL Server places it
			    	// in its default backup folder on the SQL Server host.
			    	fullBackupPath = "".equals(backupDirectory) ? backupFilePath+".bak" : backupDirectory+fs+backupFilePath+".bak";
			    	backupQuery = "BACKUP DATABASE "+dbName+" To DISK='"+fullBackupPath+"'";
			    	dbConn.executeUpdateStmt(backupQuery, true, 900);
					printLogs("Database backup taken successfully in "+fullBackupPath+" file under backup folder of MSSQL installed directory", true);
					backupSuccess = true;
				} else {
					printLogs("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process", true);
			    }
			}
		}catch (Exception e) {
			exitMessage = "Failed :: Exception occur on taking backup of MSSQL database using query "+backupQuery+": "+e.getMessage();
			printLogs("Database Backup using query "+backupQuery+" failed with error --> "+e.getMessage(),true);
		} finally {
			// The info file and the zip are produced even when the backup failed, and they record
			// the status.
			writeBackupInfoFile(fullBackupPath, backupSuccess);
			zipBackupData(backupSuccess);
		}
	}

	// Method to write backup information file to metadata folder
	private void writeBackupInfoFile(String fullBackupPath, boolean backupSuccess) {
		try {
			String metadataDirPath = apmHome + fs + "backup" + fs + "metadata";
			File metadataDir = new File(metadataDirPath);
			if(!metadataDir.exists()) {
				boolean dirCreated = metadataDir.mkdirs();
				if(!dirCreated) {
					printLogs("Failed to create metadata directory: " + metadataDirPath, true);
					return;
				}
			}
			
			File backupInfoFile = new File(metadataDirPath, "backup_info.txt");
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(backupInfoFile))) {
				writer.write("Backup File Path: " + fullBackupPath);
				writer.newLine();
				writer.write("Backup Time: " + LocalDateTime.now());
				writer.newLine();
				writer.write("Backup Status: " + backupSuccess);
			}
			printLogs("Backup info file created: " + backupInfoFile.getAbsolutePath(), true);
		} catch (Exception e) {
			printLogs("Failed to write backup info file: " + e.getMessage(), true);
		}
	}
		
	/**
	 * This method is used to initiate taking backup of tables, running the backup command 
	 * on each table in a thread pool
	 * 
	 * @param ArrayList of tables and ArrayList of arguments of the backup command
	 */
	 public void initTableBackup(ArrayList<String> tablesList, ArrayList<String> cmdArgs) {
		 failedTables = new ArrayList<String>();
		 int threadCount = 10; //default Thread count
		 if(!tablesList.isEmpty()) {
			 printLogs("Number of tables in the database :"+dbProps.getProperty("DBNAME")+": "+tablesList.size(), true);
			 // Table names equal to an exclude entry are dropped before the pool is sized and
			 // tasks are built.
			 if(excludeTables != null && !excludeTables.isEmpty()) {
				 // Exclude 
				 tablesList.removeAll(excludeTables);
			 }
			 try{
	    		if(System.getProperty("threadcount") != null){
	    			threadCount = Integer.parseInt(System.getProperty("threadcount"));
	    			// The thread count is capped at 10 from above only.
	    			if(threadCount > 10) {
	    				printLogs("Maximum number of thread allowed to take table backup is 10.", true);
	    				threadCount = 10;
	    			}
	    		}
	    	}catch(Exception e){
	    		printLogs("Invalid value set for the threadcount in system properties. So proceeding with the default value of 10 Thread to take table backup", false);
	    	}
			 final ExecutorService ex = Executors.newFixedThreadPool(threadCount);
			 try{
				List<Callable<Integer>> task = new ArrayList<>(tablesList.size());
				// Each task receives a fresh array copied from cmdArgs, because dumpTables
				// overwrites entries in place. Sharing one array across threads would mix table
				// names and output files.
				tablesList.forEach(tablename -> task.add(()-> dumpTables(tablename,cmdArgs.stream().toArray(String[]::new))));
				List<Future<Integer>> result = ex.invokeAll(task);
				// Calling get() on each future rethrows the first task exception, and the catch
				// below swallows it. A table with a non-zero exit code is added to failedTables.
				for(int i = 0; i < result.size(); i++){	// Block the thread until all the tasks are completed 
					if(result.get(i).get().intValue() != 0) failedTables.add(tablesList.get(i));
				}
			 }catch(Exception e) {
				 e.printStackTrace();
			 } finally {
				 try{
					 // awaitTermination is called without a prior shutdown, so it always waits the
					 // full 10 seconds before shutdownNow. By then invokeAll has already finished
					 // every task.
					 if(ex != null && !ex.awaitTermination(10, TimeUnit.SECONDS)) {
						 ex.shutdownNow();
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 ex.shutdownNow();
				 }
			}
		 }
	 }
	 
	/**
	 * This method is used to take backup of individual tables.
	 *
	 * @param tableName table to take the backup
	 * @param tableCommandArgs arguments of the backup command for the table
	 */
	public int dumpTables(String tableName, String[] tableCommandArgs) {
		Properties returnProps = null;
		int exitCode = -1;
		try {
			if("pgsql".equals(dbType)) {
				// Slots 9 and 11 are the empty placeholders that getArgumentsList(false) reserves
				// for the table name and the output file. Changing the argument order there shifts
				// these indexes.
				tableCommandArgs[9] = tableName;
				// Each worker gets its own copy of the argument array, so these slot writes never
				// collide across tables running in parallel.
				tableCommandArgs[11] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";
			} else {
				// The non-pgsql branch uses different slot positions depending on the host OS. The
				// array length computed here is not consulted.
				int arraySize = tableCommandArgs.length;
				if(dbConn.isWindows()) {
					tableCommandArgs[7] = tableName;
					tableCommandArgs[9] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";
				} else {
					tableCommandArgs[10] = tableName;
					tableCommandArgs[12] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";
				}
			}
			returnProps = dbConn.executeCommand("Backup_"+tableName, 120,tableCommandArgs,"errorstream",false, true);
			// A missing exitCode property throws here and the table stays at -1, which is counted
			// as failed.
			if(returnProps != null) {exitCode =  Integer.parseInt(returnProps.getProperty("exitCode"));}
			if(exitCode != 0 ){
				printLogs("Skipping table "+tableName+" since it's backup failed with exit code : "+exitCode+" Porps : "+returnProps, true);
				if(returnProps.containsKey("errorStream")) {
					printLogs("Error Message is \n "+returnProps.getProperty("errorStream"), false);
				}
			}else{
				if(isCommandPrompt)printLogs("Backup taken for table ---> "+tableName, true);
				else printLogs("Backup taken for table ---> "+tableName, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exitCode;
	}
    
	/**
	 * This is the overloaded method to return an ArrayList holding the arguments of the table based backup command.
	 * Return will be an empty list, if there a problem in setting the database properties or command. 
	 * 
	 * @return Arraylist of arguments
	 */
	public ArrayList<String> getArgumentsList() {
		return getArgumentsList(false);
	}
	
	/**
	 * This is the overloaded method for getArgumentsList() to return the arguments of the complete database backup
	 * or queries execution command, when isCompleteDBBackup is true
	 *
	 * @return Arraylist of arguments
	 */
	public ArrayList<String> getArgumentsList(boolean isCompleteDBBackup) {
		ArrayList<String> cmdArgs = new ArrayList<>();
		try {
			if("pgsql".equals(dbType)) {
				if(!"queries".equals(typeOfBackup)) {
					cmdArgs.add(0, dbProps.getProperty("exePath"));
				} else {
					// Query execution runs psql from the standalone pgsql path even in plug-in
					// mode, unlike the exePath built in getDBConection.
					cmdArgs.add(0, apmHome+fs+"pgsql"+fs+"bin"+fs+"psql");
				}
				cmdArgs.add(1, "--host");
				cmdArgs.add(2, dbProps.getProperty("HOST"));
				cmdArgs.add(3, "--port");
				cmdArgs.add(4, dbProps.getProperty("PORT"));
				cmdArgs.add(5, "--username");
				cmdArgs.add(6, dbProps.getProperty("user"));
				// Table mode reserves empty strings at 9 and 11 that dumpTables fills per table.
				// Every position here is index-addressed, so inserts must stay in this order.
				if(!isCompleteDBBackup) {	// Table based backup
					cmdArgs.add(7,"--verbose");
					cmdArgs.add(8,"--table");
					cmdArgs.add(9, "");
					cmdArgs.add(10, "--file");
					cmdArgs.add(11, "");
					cmdArgs.add(12, dbProps.getProperty("DBNAME"));
				} else {	// pg_dump backup case
					if(  "queries".equals(typeOfBackup)) {				// Adding arguments for queries execution file
						cmdArgs.add(7,"-d");
						cmdArgs.add(8,dbProps.getProperty("DBNAME"));
						cmdArgs.add(9, "-f");
						cmdArgs.add(10, apmHome+fs+"Queries.txt");
					} else {												// Configuration and data tables pg_dump 
						cmdArgs.add(7,"-c");
						cmdArgs.add(8,"--verbose");
						cmdArgs.add(9, "--file");
						cmdArgs.add(10, dbProps.getProperty("backupFile"));
						if(excludeTables != null && !excludeTables.isEmpty()) {
							// With an exclude list, the joined --exclude-table string takes slot
							// 11 as one argument and the database name moves to slot 12.
							cmdArgs.add(11,getExcludeTableList());
							cmdArgs.add(12,dbProps.getProperty("DBNAME"));
						} else {
							cmdArgs.add(11,dbProps.getProperty("DBNAME"));
						}
					}
				}
			}
		} catch(Exception e) {
			DBlogs.logException(e);
			printLogs("Unable to get the command arguments to execute the backup script. \n Hence terminating backup process" , true);
			exitMessage = "Failed :: Unable to get the database props and command to execute the backup process";
			e.printStackTrace();
		}
		return cmdArgs;
	}
	/**
	 * This method is used to get the formatted exclude tables list using the exclude-table parameter for pg_dump process
	 * 
	 * @return String with all the tables
	 */
	private String getExcludeTableList() {
		String excludeStr = "";
		for(int i = 0; i < excludeTables.size(); i++) {
			if(!"".equals(excludeTables.get(i).trim())) {excludeStr += "--exclude-table="+excludeTables.get(i)+",";}
		}
		// Example: with entries "a" and "b", the built string is
		// "--exclude-table=a,--exclude-table=b,". The result ends one character before the last
		// comma, so it is "--exclude-table=a,--exclude-table=". With no non-blank entry,
		// lastIndexOf returns -1 and substring throws.
		return excludeStr.substring(0,excludeStr.lastIndexOf(",")-1);
	}

	/**
	 * This method is used to calculate the size of the database and the size of the AppManager Disk to perform backup process
	 * 
	 */
	private void checkDiskSpace() throws DBException {
		String dbSizeQuery = "";
		ResultSet rs = null;
		long dbSize = -1;
		long indexSize = -1;
		if("pgsql".equals(dbType)) {
			dbSizeQuery="select table_schema as schema_name, ((pg_database_size(current_database())) / (1024 * 1024)) as total_database_size, ((sum(pg_indexes_size(quote_ident(table_name)))) / (1024 * 1024)) as index_size from information_schema.tables where table_schema=current_schema()  group by schema_name";
		}
		try {
			rs = dbConn.executeQueryStmt(dbSizeQuery);
			if(rs.next()){
				dbSize = rs.getLong("total_database_size");
				indexSize = rs.getLong("index_size");
			}
			// If the query fails or returns no row, the size stays at -1 and the disk check
			// passes.
			dbProps.setProperty("dbSize", String.valueOf(dbSize));
			dbProps.setProperty("indexSize", String.valueOf(indexSize));
			File f = new File(apmHome);
			// Disk space is in millions of bytes while dbSize is in MiB, which is close enough for
			// this check. The DBException thrown below is caught here and logged only, so the
			// backup continues.
			long diskSize = f.getUsableSpace()/1000000;
			if(diskSize < dbSize) {
				throw new DBException("Size of the database is larger than the Disk free Space available \n Increase the disk size before taking backup \n Available Disk Space : "+diskSize+"\n Database Size : "+dbSize);
			}
		} catch (Exception e) {
			printLogs("Exception occur in getting the database size. Hence proceeding with the database backup : "+e.getMessage(), false);
		}finally{
			CustomDBConnectionUtil.closeResultSet(rs);
		}
	}
	 
	private void checkMaxLocksPerTransaction() {
		String query = "SELECT setting FROM pg_settings WHERE name = 'max_locks_per_transaction'";
		ResultSet rs = null;
		try {
			rs = dbConn.executeQueryStmt(query);
			if(rs.next()){
				dbProps.setProperty("max_locks_per_transaction", rs.getString("setting"));
			}
		} catch (Exception e) {
			printLogs("Exception occur in getting the max_locks_per_transaction. Hence proceeding with the database backup : "+e.getMessage(), false);
		}finally{
			CustomDBConnectionUtil.closeResultSet(rs);
		}
	}
	
	/**
	 * This method is used to print the logs into the console or to make it as a database log file 
	 * based on flag
	 * 
	 * @param string to be logged
	 * @param boolean representing all the locations
	 */
	private void printLogs(String logMsg, boolean inBoth) {
		try {
			if(inBoth && isCommandPrompt) {
				 StartUtil.printStr(logMsg);
			}
			DBlogs.log(logMsg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// Method to print command to take the database backup
	private void printCommandToTakeDBBackup() {
		try {
			String backupCommand = "";
			if("pgsql".equals(dbType)) { // PostgreSQL - pg_dump
				backupCommand = dbProps.getProperty("exePath")+" -h "+dbProps.getProperty("HOST")+" -U "+dbProps.getProperty("user")+" -p "+dbProps.getProperty("PORT")+" -v "+dbProps.getProperty("DBNAME")+" -f "+apmHome+fs+"backup"+fs+"DataBase_backup.sql";
			} else {	// MSSQL - Backup Script
				backupCommand = "Query to take the database backup in MSSQL Server : BACKUP DATABASE "+dbProps.getProperty("DBNAME")+" TO DISK='"+apmHome+fs+"backup"+fs+"DataBase_backup.bak'";
			}
			printLogs("Commmand to take full database backup : "+backupCommand, false);
		} catch(Exception e) {
			printLogs("Exception occur on printing command to take database backup : "+e.getMessage(), false);
			e.printStackTrace();
		}
	}
	
}
