/*
 * Moves every server-generated id in the database from the server's current 10,000,000-wide block
 * into the block of a number given on the command line, and renames tables whose names embed
 * resource ids. main checks the arguments, initProcess makes sure no other client uses the
 * database and connects, and initiateMigration runs a fixed sequence: build the old-to-new map in
 * NEW_SERVERID_MAPPING, find the tables to touch, queue and run UPDATE statements pass by pass,
 * rename tables, verify ranges, and rewrite AM_ManagedObject last. Static fields filled by earlier
 * steps are read by later ones, so the steps must keep that order.
 */
package com.calvodex.appmanager.migration.idmigration;

import com.adventnet.appmanager.dbprocesses.DBException;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a standalone program. An instance holds only dbProps; the connection, flags and work
 * lists are static and shared by all methods.
 */
public class IdMigration {

    /**
     * All four loggers are created in createLoggerForIdMigration, and log, failure, logException
     * and strayLog use them without null checks, so that method must run before anything is
     * logged. strayEntry collects values and tables that had no mapping and were left as they
     * were.
     */
    private static Logger mlog = null, //Logger for migration logging info.
            elog = null,//Logger for failure logging info.
            exlog = null, //Logger for exception logging info
            strayEntry = null;

    /**
     * Connection properties read through dbutil; checkAppManagerRunningStatus uses only HOST from
     * them.
     */
    private Properties dbProps = null;

    /**
     * Derived from the webnms.rootdir system property; every conf, working, logs and dump path in
     * this class is built under it.
     */
    static String appHome = (System.getProperty("webnms.rootdir")) + File.separator + ".." ;           //Application Home.

    /**
     * Lower-cased names of SCHEMA-type tables that hold at least one row, filled by
     * loadSchemaTables. Later passes, constraint handling and identity rebuilding skip any table
     * not listed here.
     */
    static ArrayList<String> schemaTables = new ArrayList<String>();

    /**
     * Width of one server's id block: server n owns n*10,000,000 up to (n+1)*10,000,000 - 1. For
     * example, input 3 means 30,000,000 to 39,999,999.
     */
    static long const_range = 10000000;
    /**
     * Width of a secondary block: server n's secondary ids start at n*10,000,000,000, so server 1
     * starts at 10,000,000,000.
     */
    static long const_secondary_range = 10_000_000_000L;

    /**
     * Shared connection used by most methods. Several methods replace it through
     * CustomDBConnectionUtil.getInstance when getConnectionStatus reports it closed.
     */
    private static CustomDBConnectionUtil conn = null;

    /**
     * Used only to read the connection's properties through getDBProps.
     */
    private static CustomDBUtil dbutil = new CustomDBUtil();

    /**
     * Set to false when the new block lies below the old one. Every ID-type statement then
     * subtracts idRangeToMigrate instead of adding it.
     */
    private static boolean isRangeAddition = true;

    /**
     * Absolute distance between the old and the new block start, set by getIdRangetoMigrate. All
     * ID-type columns are shifted by this amount.
     */
    private static long idRangeToMigrate = 0;

    /**
     * New server number from the command line, limited to 1..100. The target block start is
     * userInputId * const_range.
     */
    private static long userInputId = 0;

    /**
     * Selects the SQL dialect: "pgsql" or "mssql". MYSQL is rejected in main. Several checks use
     * the case-sensitive equals, so the property value is expected in lower case.
     */
    private static String dbType = "", serverType="";

    /**
     * True for the PlugIn edition. This changes the paths used to start and stop the database,
     * makes PostgreSQL constraints be dropped and re-added rather than disabled, and leaves
     * autovacuum unchanged.
     */
    private static boolean isPlugin = false;

    /**
     * Once set, it stays set for the rest of the run. It stops updateMOTable and
     * updateSecondaryMOTable from running, and the status row then ends as FAILED or NOTSTARTED.
     */
    private static boolean migrationFailureStatus = false;

    /**
     * Start of the server's current block. It is read from am.server.startresidrange, or for
     * server type AAM computed from the first argument. The initial -1 is replaced in main before
     * any use.
     */
    private static long serverIdRange = -1;

    /**
     * Pending UPDATE statements keyed "table@column". LinkedHashMap keeps them in insertion order,
     * and putting the same key again replaces the earlier statement. executeUpdateQuery runs them
     * and then clears the map.
     */
    private static LinkedHashMap<String, String> queries = new LinkedHashMap<String, String>();
 
    /**
     * Accumulates "table=column;" pairs for every migrated column. writeTablesInFile writes them
     * out, and verifyTables reads them back.
     */
    private static StringBuffer tables = new StringBuffer ();

    /**
     * Old resource id to new resource id, loaded from NEW_SERVERID_MAPPING by loadResourceid. It
     * serves the in-memory rewrites of split values and of table names that end in an id.
     */
    private static HashMap<Long, Long> moIDs = new HashMap<>();

    /**
     * Old table name to new table name, collected by the dynamic, args and report passes and
     * applied by alteringTableName.
     */
    private static HashMap<String,String> alterTables = new HashMap<String, String> ();

    /**
     * Tables whose foreign-key checking disableConstraint switched off; enableConstraint switches
     * them back on in the same order.
     */
    private static ArrayList<String> tablesWithContraint = new ArrayList<String>();
    /**
     * Same index across these three lists describes one dropped foreign key: child table,
     * constraint name and definition. dropConstraint fills them and addConstraint recreates from
     * them on the plug-in edition.
     */
    private static ArrayList<String> tablesWithContraintChild = new ArrayList<String>();
    private static ArrayList<String> tablesWithContraintName = new ArrayList<String>();
    private static ArrayList<String> tablesWithContraintDefinition = new ArrayList<String>();

    /**
     * MS SQL only: table name to identity column, rebuilt by migrateIdentityTables. The schema ID
     * pass then skips these columns.
     */
    private static Map<String,String> identityTables = new HashMap<>();

    /**
     * Schema tables renumbered by migrateRelationTables. verifyTables checks these against five
     * times the new block instead of the block itself.
     */
    private static ArrayList<String> relationTables = new ArrayList<String>();

    /**
     * Lower-cased table names from the $-prefixed keys of idmigration.conf. The schema and report
     * passes never touch these tables.
     */
    private static ArrayList<String> tableToExclude = new ArrayList<String>();

    /**
     * Existing dynamic tables named <prefix>_<resourceid> that are due for renaming. am_args_
     * tables go to the second list and are handled by migrateArgsTable.
     */
    private static ArrayList<String> tablesFromDbToAlter = new ArrayList<String> (), argsTableFromDBToAlter = new ArrayList<>();

    /**
     * Every existing table whose lower-cased name starts with a DYNAMIC rule prefix. Whether a
     * table holds data is only checked later, table by table.
     */
    private static ArrayList<String> dynamicTableWithData = new ArrayList<String>();

    /**
     * Column name to the am_args_ tables that have that column, built from INFORMATION_SCHEMA in
     * loadDynamicTables.
     */
    private static HashMap<String,ArrayList> argsTableWithIdColumns = new HashMap<>();

    /**
     * Set once the mapping table holds the new ids. From then on a failure is recorded as FAILED
     * rather than NOTSTARTED.
     */
    private static boolean migrationStarted = false;

    /**
     * Set by --config. It stops the raw-data, dynamic-table and report data from being rewritten.
     */
    private static boolean migrateConfigdata = false;

    //Optional properties loaded from IDMigration.properties
    private static Properties idMigrationProps = new Properties();

    /**
     * True for server type AAM. It restricts rules to ADMINMIGRATION='YES', bounds the range
     * condition to one block, and expects NEW_SERVERID_MAPPING to be filled already.
     */
    private static boolean isCentralServer=false;
    
    /**
     * SQL suffixes appended to generated statements. queryCondition is set in startMigration;
     * admintableListCondition is empty unless the server is central.
     */
    private static String queryCondition = "",admintableListCondition="";

    /**
     * Set by checkforTypes. When isAPMInsightExist is false, rules for tables named apm_% are left
     * out. isCustomTypeExist enables migrateCustomType.
     */
    private static boolean isAPMInsightExist = false,isCustomTypeExist=false;

    /**
     * When true, each MO-type column also gets a second statement that maps ids through
     * NEW_SECONDARY_MO_MAPPING.
     */
    private static boolean isSecondaryMOExist=false;

    /**
     * Report archive tables whose columns were queued in migrateReportsTable.
     */
    private static ArrayList<String> archivedTables = new ArrayList<>();

    //Cache for SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES;
    private static Set<String> tableCache = null;

    /**
     * Entry point. It reads AMServer.properties, validates the command line and hands over to
     * initProcess. Each path ends in System.exit: 0 for rejected input and after initProcess
     * returns, 1 for an uncaught exception. For server type AAM the arguments are the managed
     * server's old number and new number; otherwise the single argument is the new number,
     * optionally followed by --config.
     */
    public static void main(String[] args) {
        FileInputStream amServer = null;
        try {
            File serverFile = new File(appHome + File.separator + "conf" + File.separator + "AMServer.properties");

            amServer = new FileInputStream(serverFile);
            Properties serverProps = new Properties();
            serverProps.load(amServer);

            dbType = serverProps.getProperty("am.dbserver.type");
            serverType = serverProps.getProperty("am.server.type");
            // Long.parseLong throws if the property is absent. That lands in the outer catch,
            // which exits with status 1.
            serverIdRange = Long.parseLong(serverProps.getProperty("am.server.startresidrange"));
            isPlugin = (serverProps.getProperty("am.edition.type") !=null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type")))?true:false;

            if ("MYSQL".equalsIgnoreCase(dbType)) {
                StartUtil.printStr("Server id migration is not supported in MYSQL database");
                System.exit(0);
            }

            // Both branches reject more than two arguments. With no arguments, args[0] below
            // throws and the inner catch prints the invalid-input message.
            if("AAM".equalsIgnoreCase(serverType) && (args.length > 2)){
                StartUtil.printStr("Usage : migrateId.sh/bat <Managed server old server id> <Managed server new server id>");
                System.exit(0);
            }
            else if(!"AAM".equalsIgnoreCase(serverType) && (args.length > 2)){
                StartUtil.printStr("Usage : migrateId.sh/bat <Any Number between 1 to 50>");
                StartUtil.printStr("<Any Number between 1 to 50>  ----> Option to migrate the Server ID to New Range which should not be same as existing Range");
                StartUtil.printStr("--config - Used to migrate only configuration data");
                System.exit(0);
            }

            try {
                if("AAM".equalsIgnoreCase(serverType)) {
                    // For AAM the first argument replaces the property value. Old number 2 gives
                    // serverIdRange 20,000,000, and the second argument is the new number.
                    serverIdRange = Long.parseLong(args[0]) * const_range;
                    userInputId = Long.parseLong(args[1]);
                    isCentralServer = true;
                }
                else
                    userInputId = Long.parseLong(args[0]);
            }
            catch(Exception e){
                StartUtil.printStr("Give the valid input id to migrate server.");
                System.exit(0);
            }

            // Accepts 1 to 100 inclusive, so the highest possible target block starts at
            // 1,000,000,000.
            if (userInputId > 100 || userInputId <= 0) {
                StartUtil.printStr("The input value should be any value between 1 to 100");
                System.exit(0);
            }

            // --config is recognised only as the second argument.
            if (args.length == 2 && !"".equals(args[1].trim()) && "--config".equals(args[1])) {
                migrateConfigdata = true;
            }

            if(isCentralServer)
            {
                StartUtil.printStr("Central Server id migration is running..");
                // Appended to ID_MIGRATION_TABLE_STATUS queries, so on a central server only rules
                // marked ADMINMIGRATION='YES' are applied.
                admintableListCondition="and ADMINMIGRATION='YES'";
            }

            // Rejects a new block equal to the current one, for example serverIdRange 30,000,000
            // with input 3. getIdRangetoMigrate repeats this check after logging has started.
            if (serverIdRange != -1 && ((userInputId * const_range) == serverIdRange)) {

                StartUtil.printStr("Given ID to migrate is same as existing ID. Re-enter new ID to migrate");
                System.exit(0);
            }

            IdMigration id = new IdMigration();
            id.initProcess(serverProps);

            StartUtil.printStr("");
            StartUtil.printStr("################################################################################");
            StartUtil.printStr("Id Migration completed successfully. Please verify the below things and proceed.");
            StartUtil.printStr("1. Check the failure logs to confirm the migration is completed successfully.");
            StartUtil.printStr("2. Update the am.server.startresidrange in AMServer.properties with migrated ID range.");
            StartUtil.printStr("3. Remove ID migration's patch from setup If anything patch before ID migration.");
            StartUtil.printStr("################################################################################");
            StartUtil.printStr("");

            // Exit status 0 is returned even when migrationFailureStatus was set. The
            // ID_MIGRATION_STATUS row and the failure log carry that outcome.
            System.exit(0);
        } catch (Exception e) {
            StartUtil.printStr("Error occur in initiating migration process " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        } finally {
            try {
                if (amServer != null) {
                    amServer.close();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * logging product version details
     */
    public void logProductVersion(){

        // Writes product.build.number from conf/About.properties to the migration log. A missing
        // or unreadable file goes only to the exception log.
        FileInputStream about = null;
        try {
            File aboutFile = new File(appHome + File.separator + "conf" + File.separator + "About.properties");
            about = new FileInputStream(aboutFile);
            Properties props = new Properties();
            props.load(about);
            log("Product Version: "+props.getProperty("product.build.number"));
        } catch (Exception e) {
            logException(e);
        } finally {
            if(about != null){
                try {
                    about.close();
                } catch (Exception e){
                    logException(e);
                }
            }
        }
    }

    /**
     * Initial validation and DB connection
     * Validations are
     * 1. Applications Manager not running
     * 2. Valid id range to migrate
     */
    public void initProcess(Properties serverProps) {
        // Sets up logging, confirms no other client uses the database, computes the offset,
        // connects and runs the migration. Its finally block asks conn to stop the database unless
        // dbType is mssql, and then closes the connection, whether the run succeeded or not.
        try {
            // Must come first: log, failure and logException dereference the logger fields this
            // call creates.
            createLoggerForIdMigration();
            logProductVersion();
            log("AppHome : " + IdMigration.appHome);
            log("Server installed hostName  : " + serverProps.getProperty("am.appmanager.hostname"));
            log("Id range of the server is : " + serverProps.getProperty("am.server.startresidrange"));
            log("Type of the Server in which Migration going to start : "+serverType);
            log("Database Type : "+dbType);
            log("Database Port : "+serverProps.getProperty("am.db.port"));
            log("UserInput : "+userInputId);
            //Load IDMigration.properties
            loadIDMigrationProperties();
            // The running check can be bypassed only on a central server that is not the plug-in
            // edition, and only with am.id.migration.on.build.running=true in
            // IDMigration.properties.
            boolean skipRunningCheck = !isPlugin && "true".equalsIgnoreCase(idMigrationProps.getProperty("am.id.migration.on.build.running"));
            if (!checkAppManagerRunningStatus() || (isCentralServer && skipRunningCheck)) {
                getIdRangetoMigrate();

                // The quotient is zero when the two block starts are less than one full block
                // apart, for example 5,000,000. That is treated as invalid input.
                if ((idRangeToMigrate / const_range) <= 0) {
                    StartUtil.printStr("Invalid id given to migrate. Hence terminating migration process");
                    System.exit(1);
                } else {
                    loadMigrationConfigFile();
                    log("Trying to get database connection..");
                    // checkAppManagerRunningStatus closed the connection it opened, so a fresh one
                    // is fetched here.
                    IdMigration.conn = CustomDBConnectionUtil.getInstance();
                    dbProps = dbutil.getDBProps(IdMigration.conn);

                    /**
                    * Start the database explicitly if it is not running;
                    * it is stopped again once the process ends
                    **/
                    if("pgsql".equalsIgnoreCase(dbType) && !IdMigration.conn.getConnectionStatus())
                    {
                        // Only PostgreSQL is started by this tool. The connection is requested
                        // again because the earlier attempt found no running server.
                        startDatabase();
                        IdMigration.conn = CustomDBConnectionUtil.getInstance();
                    }
                    
                    if (IdMigration.conn.getConnectionStatus()) {
                        log("Database connected successfully.");
                        // A central server first confirms that the old block is registered in
                        // AM_MAS_SERVER and the new one is not.
                        if(isCentralServer) {
                            validateManageServer();
                            initiateMigration();
                        }
                        else {
                            initiateMigration();
                        }
                    } else {
                        log("Unable to make connection with the database. Hence terminating migration process.");
                        StartUtil.printStr("Unable to make connection with the database. Hence terminating migration process.");
                        System.exit(1);
                    }
                }
            } else {
                StartUtil.printStr("Database is currently in use. Unable to perform id migration.");
                StartUtil.printStr("Shutdown the Applications Manager running using this database and then try to migrate database.");
                failure("Kindly shut down \"Applications Manager\" and then migrate or \"Applications Manager\" may have shut down abruptly.");
                failure("Kindly start once and then shut down.");
                System.exit(1);
            }
        } catch (DBException e) {
            // The status row is closed with the exception's message only while the connection
            // still works. migrationStarted then decides between FAILED and NOTSTARTED.
            StartUtil.printStr(e.getExitMessage());
            if(IdMigration.conn.getConnectionStatus()) {
                updateMigrationTaskStatus(false, e.getExitMessage());
            }
            e.printStackTrace();
            StartUtil.printStr("Migration not completed. Need to verify logs");
            System.exit(1);
        }
		catch(IOException ex) {
			StartUtil.printStr(ex.getMessage());
            ex.printStackTrace();
            StartUtil.printStr("Migration not completed. Need to verify logs");
            System.exit(1);
		}
        catch (Exception e) {
            logException(e);
            e.printStackTrace();
            StartUtil.printStr("Migration not completed. Need to verify logs");
            System.exit(1);
        } finally {
            // On PostgreSQL the database is stopped here even if this tool did not start it. The
            // plug-in edition passes a different base directory and flag to stopDB.
            if(IdMigration.conn != null) {
                if(!"mssql".equals(dbType)) {
                    boolean dbStops = false;
                    if(isPlugin)
                        dbStops = IdMigration.conn.stopDB(appHome + File.separator + ".." , true);
                    else
                        dbStops = IdMigration.conn.stopDB(appHome + File.separator + "working", false);

                    if (dbStops) {
                        StartUtil.printStr("Database Stopped");
                    }
                }
               IdMigration.conn.closeConnection();
		    }
    	}

    }


       /**
 	 * Load IDMigration.properties
 	 */
	public void loadIDMigrationProperties(){
 			// The file is optional. If it is absent, idMigrationProps stays empty; a read error is
 			// only logged.
 			FileInputStream fis = null;
 			try
 			{
 				File file = new File(appHome + File.separator + "conf" + File.separator +"IDMigration.properties");
 			if(file.exists()){
 				fis = new FileInputStream(file);
 				idMigrationProps.load(fis);
 				log("IDMigration.properties loaded.");
 			}
 			}catch(Exception e){
 				log("Unable to load IDMigration.properties: "+e.getMessage());
 			}finally {
 				try{
 					if(fis != null){
                    	fis.close();
                    }
 				}catch(IOException e){}
 			}
 		}
    
      /**
     * Method to validate the old and new server id given for a managed server against AM_MAS_SERVER
     *      
     * Cases:
     *   if managed server is not exist then inform error msg and exit
     *   if newid is already exist then inform error msg and exit
     */ 

    public void validateManageServer() {

        // Exits with status 1 unless the old block is registered in AM_MAS_SERVER and the new
        // block is not. An exception in either query also leaves isValid false and so exits.
        ResultSet rs = null,rs1 = null;
        boolean isValid = false;

        try
        {
            rs = IdMigration.conn.executeQueryStmt("Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+serverIdRange);
            if(rs.next())
            {
                // ALLOTED_GLOBAL_RANGE holds block starts, so new number 5 is looked up as
                // 50,000,000.
                rs1 = IdMigration.conn.executeQueryStmt("Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+ userInputId*const_range);
                if(rs1.next())
                {
                    log("Given new server id is already exist in Central server. Hence terminating migration process. Kindly check the input.");
                    StartUtil.printStr("Given new server id is already exist in Central server. Hence terminating migration process. Kindly check the input.");

                }
                else
                {
                    isValid = true;
                }
            }
            else
            {
                log("Given Managed server id is not exist in Central server. Hence terminating migration process. Kindly check the input.");
                StartUtil.printStr("Given Managed server id is not exist in Central server. Hence terminating migration process. Kindly check the input.");
            }

        }catch(Exception e){}finally {
            IdMigration.conn.closeResultSet(rs);
            IdMigration.conn.closeResultSet(rs1);
        }
        if(!isValid) {
            System.exit(1);
        }

    }
    
    /**
     * Checks if the Applications Manager is running or not for needed database.
     * @return true or false
     */
    public boolean checkAppManagerRunningStatus() {

        // For MS SQL, or for PostgreSQL on a host other than localhost, only the working/am.lock
        // file decides. For local PostgreSQL a live connection counts sessions, and the lock file
        // is used only when no connection can be made.
        boolean isAppManagerRunning = false;
        ResultSet rs = null;

        try {
            File lockFilePath = new File(appHome + File.separator + "working" + File.separator + "am.lock");
            IdMigration.conn = CustomDBConnectionUtil.getInstance();
            dbProps = dbutil.getDBProps(IdMigration.conn);
            String dbHost = dbProps.getProperty("HOST");
            if (("mssql".equalsIgnoreCase(dbType)) || ("pgsql".equalsIgnoreCase(dbType) && !"localhost".equals(dbHost))) {
                if(lockFilePath.exists()) {
                    isAppManagerRunning = true;
                }
            }else{
			    if(IdMigration.conn.getConnectionStatus()) {
                    log("Database Server is Running");
				    rs = IdMigration.conn.executeQueryStmt("select count(pid) from pg_stat_activity");
				    if (rs.next()) {
					    int numberOfActiveSession = rs.getInt(1);
						// This tool's own connection is one session, so more than one pid means
						// another client is connected.
						if( numberOfActiveSession > 1) {
					    	isAppManagerRunning = true;
					    }
				    }
			    } else {
					if(lockFilePath.exists()) {
						isAppManagerRunning = true;
					}
				}
            }
            
        } catch (Exception e) {
            // Any exception leaves the result false, which initProcess treats as not running.
            e.printStackTrace();
        } finally {
            if(IdMigration.conn != null) {
                IdMigration.conn.closeResultSet(rs);
                // The connection is always closed here; initProcess opens a new one afterwards.
                IdMigration.conn.closeConnection();
            }
        }
        return isAppManagerRunning;
    }


     /**
     * Gets the id range from user, validates it and find the range to be migrated.
     * Exit the client if invalid ID is given.
     */
    public void getIdRangetoMigrate() {

        // Example: old block 10,000,000 with input 3 gives 30,000,000 - 10,000,000 = 20,000,000 to
        // add. Old block 30,000,000 with input 1 gives 20,000,000 to subtract and sets
        // isRangeAddition to false.
        String appendStr = "increase of";

        long givenIdRange = userInputId * const_range;

       
        if (givenIdRange > serverIdRange) {
            idRangeToMigrate = givenIdRange - serverIdRange;
        } else if (givenIdRange < serverIdRange) {
            idRangeToMigrate = serverIdRange - givenIdRange;
            isRangeAddition = false;
            appendStr = "decrease of";
        }else {
            StartUtil.printStr("Given ID to migrate is same as existing ID. Re-enter new ID to migrate");
            System.exit(1);
        }
        log("Id range going to be migrated : " + (userInputId * const_range) + " with the " + appendStr + " "
                + idRangeToMigrate);
    }

    /**
     * Loading the idmigration.conf file with exclude information
     */
    public void loadMigrationConfigFile() {
        // Keeps only keys that start with $ and whose value is not the literal TableName. The $ is
        // stripped and the name lower-cased so it matches schemaTables entries; for example,
        // $SomeTable=x excludes sometable. A missing or unreadable file ends the run with status
        // 1.
        StartUtil.printStr("Loading configurations...");
        FileInputStream fis = null;
        try {
            File file = new File(appHome + File.separator + "working" + File.separator + "conf" + File.separator + "idmigration.conf");
            fis = new FileInputStream(file);
            Properties props = new Properties();
            props.load(fis);
            Enumeration e = props.keys();
            String tbl, colmn;
            while (e.hasMoreElements()) {
                tbl = ((String) e.nextElement()).trim();
                colmn = props.getProperty(tbl).trim();

                if (tbl.startsWith("$") && (!"TableName".equals(colmn))) {
                    tableToExclude.add(tbl.substring(1).toLowerCase());
                }
            }
        } catch (FileNotFoundException ex) {
            failure("File migration.conf does not exist. So terminating the Id Migration");
            System.exit(1);
        } catch (Exception ex) {
            failure("Exception on reading the idmigration.conf");
            System.exit(1);
        }finally{
            try{
                fis.close();
            }
            catch(IOException ex){
                failure(ex.getMessage());
            }
        }
    }

    /**
    * Start the database if it is not running
    */
    public void startDatabase() throws Exception ,DBException{
			// Starts the local database through conn and throws DBException if that fails;
			// initProcess reports the exception and exits. The plug-in edition is started from two
			// directories above webnms.rootdir instead of appHome/working.
			log("Database is not running. Going to start the database...");
			StartUtil.printStr("Database is not running. Going to start the database...");	
			boolean isDBStarted = false;
			if(isPlugin) {
				isDBStarted = IdMigration.conn.startDB((System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + ".." ), true);
			}
			else {
				isDBStarted = IdMigration.conn.startDB(appHome + File.separator + "working", false);
			}

			if (isDBStarted){
				log("Database Started Successfully");
				StartUtil.printStr("Database Started Successfully");
			}
			else {
				throw new DBException("Database is not running. Unable to Start/make connection with the database. Hence terminating migration process");
			}
	}

     /**
     * Method to initiate the migrate process based on table and column revealed from the database.
     */
    public void initiateMigration() throws DBException{

        // The order below matters. Helper tables must exist before rules are loaded, the mapping
        // must exist before loadResourceid reads it, flags and table lists must be filled before
        // startMigration, and verification must precede the AM_ManagedObject rewrite.
        long startTime = 0;

        // Central servers skip this check. Only stand-alone servers compare the smallest resource
        // id with serverIdRange.
        if (!isCentralServer){
            checkServerIdRange();
        }

        checkFailoverRunningStatus();

        // The helper tables must exist before ID_MIGRATION_TABLE_STATUS is filled and before the
        // status row is inserted.
        checkAndCreateTables();
		
	  	insertTableStatusDetails();
		
    	StartUtil.printStr("Server Id Migration started ....");
    	log("Server Id Migration started ....");

        // Inserts the STARTED row. Later updateMigrationTaskStatus calls find it again by
        // TO_SERVERID and ENDTIME=0.
        updateMigrationTaskStatus(true, "Migration initiated");

        //Migration Starts

        //Loading tables with data from database
        log("\n\n\n ---Loading tables with data from database-- \n");
        startTime = System.currentTimeMillis();

        // checkforTypes sets the flags that loadDynamicTables reads, and loadSchemaTables fills
        // schemaTables, which startMigration and disableConstraint consult.
        addDummyColumn();

        loadResourceid();

        checkforTypes();

        loadDynamicTables();

        loadSchemaTables();

        log("\n\n---Loading tables ends--- " + (System.currentTimeMillis() - startTime) + "ms \n");

        //Table Migration
        log("\n\n\n ---Table Migration started-- \n");
        startTime = System.currentTimeMillis();

        startMigration();
        
        log("\n ---Table Migration completed-- " + (System.currentTimeMillis() - startTime) + "ms \n");

        // TablesToCheck.txt must be written before verifyTables reads it back.
        writeTablesInFile();

        //Migration Ends and Verification starts

        verifyTables(userInputId * const_range);
        
        // AM_ManagedObject and its secondary table keep their old ids whenever any earlier step,
        // verification included, set migrationFailureStatus.
        if(!migrationFailureStatus){
        	
        	updateMOTable();
            
            updateSecondaryMOTable();
        	
            log("Successfully Migrated...");
            updateMigrationTaskStatus(false, "Migration completed successfully");
    	}else{
            updateMigrationTaskStatus(false, "Migration failed. Check failure log.");
        }
    	
        if(isAPMInsightExist)
            updateAPMInsightMigrationFlag();

        log("\n\n ---Post verifications for core tables---\n");
        postVerficationQueries();
        log("\n\n ---Post verifications for core tables---\n");

        log("\n\n ---Enabling constraint for Tables ---\n");
        // Constraints are re-enabled whether or not the migration failed, before autovacuum is
        // turned back on.
        enableConstraint();

        if("pgsql".equals(dbType) && !isPlugin) {
            StartUtil.printStr("Enabling the Autovacuum for PGSQL...");
            handleAutoVacuumForPGSQL(true);
        }

        log("\n\n --- Dumping the core Tables starts ---\n");
        //Dump the core tables so that they can be restored if necessary
        dumpCoreTables();
        log("\n\n --- Dumping the core Tables ends ---\n");
    }

    /**
     * Method to load the table and column details from AM_ID_Migration_TableQueries.conf into ID_MIGRATION_TABLE_STATUS
     */
     
    public void insertTableStatusDetails(){
        
        // Each non-blank line of AM_ID_Migration_TableQueries.conf that does not start with # is
        // one SQL statement. The table is emptied and reloaded only when its row count differs
        // from the number of statements; a table with the same count is kept as it is. Any read or
        // batch failure ends the process with status 1.
        String query = null;
        Statement stmt = null;
        BufferedReader br = null;
        boolean terminate = false;
        ArrayList<String> queryList = new ArrayList<>();
        try{
            
            File filename = new File(appHome + File.separator + "working" + File.separator + "conf" + File.separator + "AM_ID_Migration_TableQueries.conf");
        	
            br = new BufferedReader(new FileReader(filename));
            while((query = br.readLine()) != null){
                query = query.trim();
                if (!"".equals(query) && !query.startsWith("#")){
                    queryList.add(query);										
                }
            }

            log("Query count in the file vs AM_ID_Migration_TableQueries.conf: " + queryList.size());

            long rowCount = IdMigration.conn.getCountValue("select count(*) from ID_MIGRATION_TABLE_STATUS");

            if(rowCount != queryList.size()){
                
                // If queries in AM_ID_Migration_TableQueries.conf is not same as data in ID_MIGRATION_TABLE_STATUS
                // truncate the table and insert again.

                IdMigration.conn.executeUpdateStmt("delete from ID_MIGRATION_TABLE_STATUS");
                int count = 0;
                stmt = IdMigration.conn.createStatement();

                // Example: 120 statements run as two batches of 50 inside the loop, and the
                // remaining 20 run as a final batch below.
                for(int i=0;i<queryList.size();i++){
					stmt.addBatch(queryList.get(i));
					count++;
					if(count == 50){
                        try {      
                                       stmt.executeBatch();
                                       count = 0;
                        }catch(Exception e){
                            e.printStackTrace();
                            StartUtil.printStr("Table list failed to be inserted in database with exception :: "+e.getMessage()+". Hence terminating migration");
                            terminate = true;
                            break;
                        } finally {
                            stmt.clearBatch();
                        }
                    }
				}

				// Executing the left over batch for less than 50 records
				if(!terminate && count > 0){
                    try{
						stmt.executeBatch();
                    }catch(Exception e){
						e.printStackTrace();
                        StartUtil.printStr("Final batch insert failed with exception :: "+e.getMessage());
                        terminate = true;
					}finally {
                        stmt.clearBatch();
                    }
                }
            }
            
        }catch(IOException e){
			e.printStackTrace();
			terminate = true;
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			terminate = true;
		} catch (Exception ex){
			ex.printStackTrace();
			terminate = true;
		} finally {
            try {
                if (stmt != null) {
					stmt.close();
				}
            }catch(Exception e){}

            try{
				br.close();
			}catch(Exception e){}
        }

        if(terminate){
            System.exit(1);
        }
        
    }

    /**
     * Method to verify whether any failover server Status
     */
     public void checkFailoverRunningStatus(){
        
        // Exits with status 1 when BEFailOver lists more than one distinct host and at least one
        // host's first row has role PRIMARY or STANDBY. Each host is counted once, using the role
        // of the first row seen for it. A failing query is only printed, and the migration
        // continues.
        StartUtil.printStr("Checking for any failover Server Status....");
        
        int count=0,rowcount=0;
        String status = null;
        ResultSet rs = null;
        Set<String> hostList = new HashSet<String>();
        
        try {
            rs = IdMigration.conn.executeQueryStmt("select DISTINCT(HOSTADDRESS) as host,SERVERROLE from BEFailOver");
            while(rs.next()){
                status = rs.getString("SERVERROLE");
                
                if(!hostList.contains(rs.getString("host"))){
                    rowcount++;
                    if("STANDBY".equals(status) || "PRIMARY".equals(status)){
                        count++;
                    }
                }
                hostList.add(rs.getString("host")); 
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
        
        if(rowcount > 1 && count >= 1){
            StartUtil.printStr("Applications Manager server failover is configured. One of the server is not yet shutdown. Both the servers should be shutdown and proceed with migration.");
       	    System.exit(1);
       }
        
    }

    			 /**
     * Method to verify whether correct server id range in AMServer.properties
     */
     public void checkServerIdRange(){
        
		// Compares the block of the smallest AM_ManagedObject id above 10,000,000 with
		// serverIdRange. For example, min 10,000,052 gives block 1, which must equal 10,000,000 /
		// 10,000,000. With no such rows min is NULL, getLong returns 0, and the check passes only
		// if serverIdRange is below 10,000,000.
		StartUtil.printStr("Checking for server id range in AMServer.properties and in database....");

		long serveridInDB = 0;
        ResultSet rs = null;
        
        boolean terminate = false;
        
        try {
            rs = IdMigration.conn.executeQueryStmt("Select min(RESOURCEID) as min,max(RESOURCEID) as max from AM_ManagedObject where RESOURCEID>" +const_range);
            if(rs.next()){
                serveridInDB = rs.getLong("min") / const_range;
                if (serveridInDB != (serverIdRange / const_range)){
		            StartUtil.printStr("ID range mismatch in database and AMServer.properties file. Check with the server id value and then redo migratioon");
		            terminate = true;
		        }
            }
        }
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
            IdMigration.conn.closeResultSet(rs);
			if(terminate) {
        			IdMigration.conn.closeConnection();
			}
		}
		if(terminate) {
			System.exit(1);
		}
        
    }
    

   /* This method is used to show failure status in database.
    * parameters are TOSERVERID and STATUS
    * if STATUS is true then a record in insert into ID_MIGRATION_STATUS table, else update 
    */
    public void updateMigrationTaskStatus(boolean isInsert, String message){

        // On failure the open row becomes FAILED if NEW_SERVERID_MAPPING was already filled
        // (migrationStarted) and NOTSTARTED otherwise; without a failure it becomes COMPLETED.
        // Only rows with ENDTIME=0 for this target are closed. Errors are printed and otherwise
        // ignored.
        try {
            if (isInsert) {

                IdMigration.conn.executeUpdateStmt("INSERT INTO ID_MIGRATION_STATUS(STARTTIME,ENDTIME,FROM_SERVERID,TO_SERVERID,STATUS,MESSAGE) values (" + System.currentTimeMillis() + ",0," + serverIdRange + "," + (userInputId * const_range) + ",'STARTED','" + message + "')");
            } else if(migrationFailureStatus){
                if(migrationStarted){
                    IdMigration.conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME=" + System.currentTimeMillis() + ",STATUS='FAILED', MESSAGE='"+message+"' where TO_SERVERID=" + userInputId * const_range + " and ENDTIME=0");
                }else{
                    IdMigration.conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME=" + System.currentTimeMillis() + ",STATUS='NOTSTARTED', MESSAGE='"+message+"' where TO_SERVERID=" + userInputId * const_range + " and ENDTIME=0");
                }
            }else{
                IdMigration.conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME=" + System.currentTimeMillis() + ",STATUS='COMPLETED',MESSAGE='"+message+"' where TO_SERVERID=" + userInputId * const_range + " and ENDTIME=0");
            }
        } catch (Exception e) {
            StartUtil.printStr("Fail to update the migration status in database : "+e.getMessage());
        }
    }
    
    /**
     * Sets the three flags the later passes read. isAPMInsightExist is looked up only on
     * non-central servers, so on a central server apm_% tables stay out of the dynamic and schema
     * passes. A closed connection is reopened first.
     */
    public void checkforTypes(){
    	ResultSet rs = null;
    	try{
    		if(!IdMigration.conn.getConnectionStatus()){
    			IdMigration.conn = CustomDBConnectionUtil.getInstance();
    		}
            if(!isCentralServer) {    
    		    rs = IdMigration.conn.executeQueryStmt("Select count(TYPE) as count from AM_ManagedObject where type='APM-Insight-Instance'");
    	    	if(rs.next() && rs.getInt("count") > 0){
    		    isAPMInsightExist = true;
                }
                IdMigration.conn.closeResultSet(rs);
            }
            
            rs = IdMigration.conn.executeQueryStmt("Select count(TYPENAME) as customcount from AM_MONITOR_TYPES where AMCREATED='NO'");
            if(rs.next() && rs.getInt("customcount") > 0){
                isCustomTypeExist = true;
            }
            // Goes through isTablePresent, which loads tableCache on its first use.
            isSecondaryMOExist = isTablePresent("am_secondary_managedobject");
    	}catch(Exception e){
    		logException(e);
    	}finally{
    		IdMigration.conn.closeResultSet(rs);
        }
    }

    /**
     * Migrating the relation columns by renumbering them into the new id range
     */
    public void migrateRelationTables(){
        // Relation columns are renumbered from scratch rather than shifted: each gets a fresh
        // sequence starting near five times the new block start, so new block 30,000,000 seeds
        // 150,000,000. Alert.ID and Event.ID get the same treatment with the block start itself,
        // and are skipped on a central server.
        long serverId = userInputId * const_range;
        StringBuilder output = new StringBuilder();
        ResultSet rs = null;

        try {
            
            if(!IdMigration.conn.getConnectionStatus()){
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }
            
            rs = IdMigration.conn.executeQueryStmt("SELECT TABLENAME,COLUMNNAME,TABLETYPE from ID_MIGRATION_TABLE_STATUS where COLUMNTYPE='RELATION' "+admintableListCondition);
            output = output.append("TableName\t|\tColumnName\t|\tRows Affected\n");
            int rowaffected =0;

            while(rs.next()){
                
                String tableName = AMSecurityUtil.matchTableNamePatternUsedinScripts(rs.getString("TABLENAME"));
                String columnName = AMSecurityUtil.matchTableNamePatternUsedinScripts(rs.getString("COLUMNNAME"));
                // A DYNAMIC rule is a name prefix. It applies to every table from
                // loadDynamicTables whose name starts with it, so loadDynamicTables must run
                // first.
                if("DYNAMIC".equals(rs.getString("TABLETYPE"))){
                    for(int i=0;i<dynamicTableWithData.size();i++){
                        if(dynamicTableWithData.get(i).startsWith(tableName.toLowerCase())){
                            rowaffected = migrateUniqueColumns(dynamicTableWithData.get(i), columnName, 5*serverId);
                            output = output.append(dynamicTableWithData.get(i)+"\t|\t"+columnName+"\t|\t"+rowaffected+"\n");
                        }
                    }
                }else{                
                    // Only non-empty schema tables are renumbered. Their names go to
                    // relationTables so verifyTables checks them against the fivefold range.
                    if(IdMigration.schemaTables.contains(tableName.toLowerCase())){
                        rowaffected = migrateUniqueColumns(tableName, columnName, 5*serverId);
                        relationTables.add(tableName);
                        output = output.append(tableName+"\t|\t"+columnName+"\t|\t"+rowaffected+"\n");
                    }
                }
            }

            // For unique id which belong to Event and Alert table
            if(!isCentralServer) {
                rowaffected = migrateUniqueColumns("Alert","ID",serverId);
                output = output.append("Alert\t|\tID\t|\t"+rowaffected+"\n");

                rowaffected = migrateUniqueColumns("Event","ID",serverId);
                output = output.append("Event\t|\tID\t|\t"+rowaffected+"\n");
            }
            
            if(output.length()>0){
            	log(output.toString());
            }
        }catch (Exception e) {            
            logException(e);
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }

    /**
     * Renumbers a column through a temporary MigrationID column and returns the updated row count.
     * PostgreSQL adds a BIGSERIAL and adds serverId only where the column is at least const_range,
     * so row 2 becomes 150,000,002 with serverId 150,000,000. MS SQL adds an identity seeded at
     * serverId. Every row then takes MigrationID and the helper is dropped. On failure the run is
     * marked failed and 0 is returned.
     */
    private int migrateUniqueColumns(String tableName, String columnName,long serverId){
        Statement stmt = null;
        int rowaffected =0; 
        try {
            stmt = IdMigration.conn.createStatement();
            if ("pgsql".equalsIgnoreCase(dbType)) {
                stmt.execute("ALTER TABLE " + tableName + " ADD COLUMN MigrationID BIGSERIAL");
                stmt.executeUpdate("update " + tableName + " set MigrationID = MigrationID + " + serverId + " where " + columnName + " >= " + const_range);
            }else if("mssql".equalsIgnoreCase(dbType)) {
                stmt.execute("ALTER TABLE " + tableName + " ADD MigrationID BIGINT Identity("+serverId+",1)");
            }

            rowaffected = stmt.executeUpdate("update " + tableName + " set " + columnName + "=MigrationID");

            stmt.execute("Alter table " + tableName + " drop column MigrationID");

            // Records the pair for verifyTables. This is reached only after all three statements
            // succeeded.
            tables = tables.append(tableName+"="+columnName+";");
        
        }catch(Exception e){
            failure("Exception occur in updating table : "+tableName+" column is : "+columnName+" error is :"+e.getMessage());
            migrationFailureStatus = true;
            if(!IdMigration.conn.getConnectionStatus()){
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }
        }finally{
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }catch(Exception e){
                log("Exception occur in closing statement");
                logException(e);
            }
        }

        return rowaffected;
    }


    /**
    * Method to get the dynamic tables with data from database
    */

    public void loadDynamicTables() throws DBException{

        // Fills argsTableWithIdColumns, dynamicTableWithData, tablesFromDbToAlter and
        // argsTableFromDBToAlter from the DYNAMIC rules and the tables that exist. Any exception
        // is wrapped in a DBException, which ends the run.
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;        
        StringBuilder tableList = new StringBuilder();
        String table = "";
        try {
            //Get the columns with 'am_args_%' table name which has ID columns that needs to be migrate.
            rs2 = IdMigration.conn.executeQueryStmt("Select TABLE_NAME,COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS JOIN ID_MIGRATION_TABLE_STATUS ON COLUMN_NAME=COLUMNNAME and TABLENAME='AM_ARGS_' and lower(TABLE_NAME) like 'am_args_%' ");

            // Groups tables by column name. If am_args_a and am_args_b both have column X, then X
            // maps to both.
            while (rs2.next()) {
                if (argsTableWithIdColumns.containsKey(rs2.getString("COLUMN_NAME"))) {
                    argsTableWithIdColumns.get(rs2.getString("COLUMN_NAME")).add(rs2.getString("TABLE_NAME"));
                } else {
                    ArrayList columList = new ArrayList();
                    columList.add(rs2.getString("TABLE_NAME"));
                    argsTableWithIdColumns.put(rs2.getString("COLUMN_NAME"), columList);
                }
            }

            // Unless isAPMInsightExist is set, prefixes starting with apm_ are excluded. On a
            // central server the ADMINMIGRATION filter is appended as well.
            if(isAPMInsightExist) {
                rs = IdMigration.conn.executeQueryStmt("Select distinct(TABLENAME) FROM ID_MIGRATION_TABLE_STATUS where TABLETYPE='DYNAMIC' "+admintableListCondition);
            }else {
                rs = IdMigration.conn.executeQueryStmt("Select distinct(TABLENAME) FROM ID_MIGRATION_TABLE_STATUS where TABLETYPE='DYNAMIC' and TABLENAME not like 'apm_%' "+admintableListCondition);
            }
            
            while (rs.next()) {
                table = rs.getString("TABLENAME");
                table = AMSecurityUtil.matchTableNamePatternUsedinScripts(table);
                // Each prefix adds one LIKE clause followed by "or ". For example, prefixes a_ and
                // b_ give lower(table_name) like 'a_%' or lower(table_name) like 'b_%' or .
                tableList = tableList.append("lower(table_name) like '" + table.toLowerCase() + "%' or ");
            }

            // Dropping the last three characters removes the trailing "or " and leaves a space.
            // With no DYNAMIC rules the builder is empty, substring throws, and the outer catch
            // turns that into a DBException.
            String queryCondition = tableList.substring(0,tableList.length()-3);

            log("Dynamic Tables list with data");

            try {
                String query = "Select table_name FROM information_schema.tables where "+queryCondition;
                log("Query to get dynamic tables list : " + query);
                rs1 = IdMigration.conn.executeQueryStmt(query);
                while(rs1.next()){
                    table = rs1.getString("TABLE_NAME");
                    table = AMSecurityUtil.matchTableNamePatternUsedinScripts(table);
                    dynamicTableWithData.add(table.toLowerCase());
                    log(table);
                    // Tables with these prefixes have their columns migrated but are never
                    // renamed. am_args_ tables are renamed separately by migrateArgsTable.
                    if(!table.startsWith("apm_jvm_") && !table.toUpperCase().startsWith("AM_AUDIT_CHANGES_") && !table.toUpperCase().startsWith("AM_AUDIT_MG_")) {
                        if(table.toLowerCase().startsWith("am_args_")){
                            argsTableFromDBToAlter.add(table);
                        }else {
                            tablesFromDbToAlter.add(table);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                throw new DBException("Exception in getting dynamic tables list. Hence terminating migration");
            }finally{
                IdMigration.conn.closeResultSet(rs1);
            }

            if(dynamicTableWithData != null){
                log("\nDynamic Table to migrate with data "+dynamicTableWithData.toString());
            }
        } catch (Exception s){
            migrationFailureStatus = true;
            s.printStackTrace();
            throw new DBException("Exception occur in loading tables in the database with error : " + s.getMessage() + ". Migration terminated");
        }finally {
            IdMigration.conn.closeResultSet(rs);
            IdMigration.conn.closeResultSet(rs2);
        }
    }

    /**
     * Collects lower-cased names of SCHEMA tables whose rule column actually exists and that hold
     * at least one row. Because later passes skip tables missing from schemaTables, empty tables
     * are never touched. Any error ends the run with a DBException.
     */
    public void loadSchemaTables() throws DBException {
        ResultSet rs = null;
        String table = "";
        try {
            rs = IdMigration.conn.executeQueryStmt("Select distinct(TABLE_NAME) FROM INFORMATION_SCHEMA.COLUMNS JOIN ID_MIGRATION_TABLE_STATUS on lower(TABLE_NAME)=lower(TABLENAME) and lower(COLUMN_NAME)=lower(COLUMNNAME) and TABLETYPE='SCHEMA' "+admintableListCondition);

            log("Schema Tables list with data");

            while (rs.next()) {
                table = rs.getString("TABLE_NAME");
                table = AMSecurityUtil.matchTableNamePatternUsedinScripts(table);

                if (!isTableEmpty(table)) {
                    IdMigration.schemaTables.add(table.toLowerCase());
                    log(table);
                }
            }            

        } catch (Exception s){
            migrationFailureStatus = true;
            throw new DBException("Exception occur in loading tables in the database with error : " + s.getMessage() + ". Migration terminated");
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
            
    }

    /**
     * Utility method to check whether the table is empty or not under particular database
     * @param tableName
     * @return true or false
     */
    public boolean isTableEmpty(String tableName) {
        // Fetches at most one row using the dialect's limit syntax. It returns true both for an
        // empty table and when the query fails, for example a missing table or an unknown dbType.
        // Callers therefore treat failing tables as having nothing to migrate.
        String query = "";
        ResultSet rs = null;
        if ("pgsql".equalsIgnoreCase(dbType)) {
            query = "select * from "+tableName+" LIMIT 1";
        }else if ("mssql".equalsIgnoreCase(dbType)) {
            query = "Select TOP 1 * from "+tableName;
        }

        try {
            rs = IdMigration.conn.executeQueryStmt(query);
            if (rs.next()) {
                return false;
            }
        } catch (Exception ex) {
            failure("Exception occur in finding table : "+tableName+" is empty or not. Message : "+ex.getMessage());
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
        return true;
    }
    

    /**
     * Method to add the dummy column to NEW_SERVERID_MAPPING table, this column is a sequence column created by migration tool
     * later this is used to map the old id with new id and as mapper for all tables in the database
     */
    public void addDummyColumn() throws DBException {

        // Builds the old-to-new resource map. On a stand-alone server it copies every
        // AM_ManagedObject id at or above serverIdRange into NEW_SERVERID_MAPPING and adds a
        // MigrationID column counting up from the new block start. On a central server it expects
        // the map to be present and only checks that its lowest ids match both blocks.
        String alterQuery = "";
        ResultSet rs = null;

        try {
            if(IdMigration.conn != null && IdMigration.conn.getConnectionStatus()){

                if(!isCentralServer) {
                    long newId= userInputId* const_range ;
                    log("\n\n ---Altering NEW_SERVERID_MAPPING to create a migration column to map for server id migration---\n");
                    // A MigrationID column left over means an earlier run stopped midway.
                    // cleanupMigrationTable backs the table up to CSV, drops the column and
                    // empties the table so it can be refilled.
                    rs = IdMigration.conn.executeQueryStmt("Select column_name from information_schema.columns where upper(table_name)='NEW_SERVERID_MAPPING' and lower(column_name)='migrationid'");
                    try{
                        if(rs.next()){
                            cleanupMigrationTable();
                        }
                    }finally {
                        IdMigration.conn.closeResultSet(rs);
                        rs = null;
                    }
                    // The mapping first holds only old ids; MigrationID is added in the next step.
                    IdMigration.conn.executeUpdateStmt("INSERT INTO NEW_SERVERID_MAPPING SELECT RESOURCEID FROM AM_ManagedObject where RESOURCEID>="+serverIdRange+" order by 1 asc");
                    if (dbType.equalsIgnoreCase("pgsql")){
                        // Example: old ids 10,000,000, 10,000,001 and 10,000,007 with new block
                        // 30,000,000. If the serial numbers them 1, 2, 3, the update gives
                        // 30,000,001, 30,000,002 and 30,000,003. The update below then maps the
                        // old block start itself to 30,000,000.
                        alterQuery = "ALTER TABLE NEW_SERVERID_MAPPING ADD COLUMN MigrationID BIGSERIAL";
                        String updateQuery="update NEW_SERVERID_MAPPING set MigrationID = MigrationID + "+newId;
                        log(alterQuery);
                        IdMigration.conn.executeUpdateStmt(alterQuery);
                        log(updateQuery);
                        IdMigration.conn.executeUpdateStmt(updateQuery);

                        // Map the start id of the old range to the start id of the new range
                        IdMigration.conn.executeUpdateStmt("Update NEW_SERVERID_MAPPING Set MigrationID="+newId+" where RESOURCEID="+serverIdRange);

                    }else if(dbType.equalsIgnoreCase("mssql")){
                        // An identity seeded at the new block start numbers rows newId, newId+1,
                        // and so on, so no follow-up update is needed on MS SQL.
                        alterQuery = "ALTER TABLE NEW_SERVERID_MAPPING ADD MigrationID INT Identity("+newId+",1)";

                        log(alterQuery);
                
                        IdMigration.conn.executeUpdateStmt(alterQuery);
                    }

                    // From here on, a failure is recorded as FAILED instead of NOTSTARTED.
                    migrationStarted = true;

                    addSecondaryMOMapping();
                }else{
                    rs = IdMigration.conn.executeQueryStmt("Select min(RESOURCEID),min(MigrationID) from NEW_SERVERID_MAPPING");
                    try{

                        if(rs.next()) {
                           long resid = rs.getLong(1);
                           long newid = rs.getLong(2);
                           // Example: old number 2 and new number 5 require min(RESOURCEID) in
                           // 20,000,000..29,999,999 and min(MigrationID) in
                           // 50,000,000..59,999,999. An empty table yields zeros, which fail this
                           // check.
                           if( (resid/const_range) != (serverIdRange/const_range) || (newid/const_range) != userInputId) {
                               migrationFailureStatus = true;
                               throw new DBException("User migration id input data is not matched with data loaded in NEW_SERVERID_MAPPING. Hence terminating migration");
                               }
                            migrationStarted = true;
                        }
                    }catch(Exception e){
                        if(e instanceof DBException){
                            throw (DBException) e;
                        }
                        // A missing mapping table gets its own message. Other non-DBException
                        // errors are swallowed here and leave migrationStarted false.
                        if(e.getMessage().contains("does not exist") || e.getMessage().contains("Invalid object") || e.getMessage().contains("doesn't exist")){
                            migrationFailureStatus = true;
                            e.printStackTrace();
                            throw new DBException("Unable to start Probe server migration since NEW_SERVERID_MAPPING data is not updated in Central database. Hence migration terminated");
                        }
                    }finally {
                        IdMigration.conn.closeResultSet(rs);
                        rs = null;
                    }
                }

            }else{
                // Without a live connection, a new one is fetched and the method starts again from
                // the top.
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
                addDummyColumn();
            }
        }catch (Exception e) {
            migrationFailureStatus = true;
            e.printStackTrace();
            throw new DBException("Unable to add migration column in MO table with exception " + e.getMessage() + " Migration terminated");
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }


    /**
     * Method to load all resourceid as list
     * later this may be used where we cannot apply the increment for some special attribute and where we need to get new mapped ID of resource
     */
    public void loadResourceid() throws DBException{

        // Copies the whole mapping into moIDs for the in-memory lookups used by split columns,
        // table renames and report tables. On failure the mapping table is backed up and cleared
        // before the DBException ends the run.
        ResultSet rs = null;

        try{
            if(IdMigration.conn != null){
                rs = IdMigration.conn.executeQueryStmt("select RESOURCEID,MigrationID from NEW_SERVERID_MAPPING");
                while (rs.next()) {
                    moIDs.put(rs.getLong("RESOURCEID"),rs.getLong("MigrationID"));
                }
            }

        }catch(Exception ex){
            migrationFailureStatus = true;
            cleanupMigrationTable();
            throw new DBException("Fail to load id cache : "+ ex.getMessage()+". Migration terminated");
        }finally{
            IdMigration.conn.closeResultSet(rs);
        }
    }


    /**
     * Method to initiate migration and will run in following sequence
     * relation tables, schema tables, dynamic tables, args tables,
     * raw data tables, reports tables, custom monitor types and renaming of tables
     */

    public void startMigration() throws DBException {

        // Each pass either executes directly or fills queries. executeUpdateQuery runs and clears
        // the queue before the next pass. An exception stops the remaining passes, including
        // renaming and sequence updates, and marks the run failed.
        String line = null;
        long startTime = 0;

        try {
            
            // Autovacuum is switched off for the bulk updates and turned on again at the end of
            // initiateMigration. The plug-in edition leaves it alone.
            if ("pgsql".equals(dbType) && !isPlugin) {
                StartUtil.printStr("Disabling the Autovacuum for PGSQL...");
                handleAutoVacuumForPGSQL(false);
            }

            // Example: stand-alone old block 10,000,000 gives " >= 10000000". A central server
            // with old block 20,000,000 gives " between 20000000 and 29999999", which leaves other
            // servers' ids in the same database untouched.
            queryCondition = " >= "+serverIdRange;
            if (isCentralServer) {
                queryCondition = " between " + serverIdRange + " and " + (serverIdRange + const_range - 1);
            }

            //Migrate Relational table columns
        	log("\n\n ---Migrating tables with relational columns ---\n");
            StartUtil.printStr("Migrating relation tables");
            startTime = System.currentTimeMillis();
            migrateRelationTables();
            log("\n\n---Migrating relation table columns ended ... " + (System.currentTimeMillis() - startTime) + "ms\n");

            // disable the constraints before migration
            log("\n\n ---Disabling constraint for Tables ---\n");
            // Foreign-key checking must be off before keys are shifted, because parent and child
            // columns are updated by separate statements.
            disableConstraint();

            if("mssql".equalsIgnoreCase(dbType)) {
                // Identity tables are rebuilt before the schema pass, which then skips their
                // identity column.
                migrateIdentityTables();
            }

            //Migrate Table and columns from schema
        	log("\n\n---Migrating Database Schema Tables Started ...\n");
            StartUtil.printStr("Migrating Database Schema Tables Started ...");

        	startTime = System.currentTimeMillis();	

        	migrateSchemaTable();

        	log("\n\n---Migrating Database Schema Tables completed..." + (System.currentTimeMillis() - startTime) + "ms \n");
            StartUtil.printStr("Migrating Database Schema Tables completed...");

            //Migrate Columns of dynamic tables
            log("\n\n ---Migrating columns of dynamic tables starts ...\n");
            StartUtil.printStr("Migrating columns of dynamic tables starts...");

            startTime = System.currentTimeMillis();            

            // Statements are built with the old table names, so every data pass must finish before
            // alteringTableName renames the tables.
            migrateDynamicTables();            

            executeUpdateQuery();

        	StartUtil.printStr("Migrating columns of dynamic tables ends.");
            log("\n\n ---Migrating columns of dynamic tables ends ..." + (System.currentTimeMillis() - startTime) + "ms \n");

            //Migrate Columns of dynamic tables (ARGS)
            log("\n\n ---Migrating columns of dynamic tables (ARGS) starts ...\n");
            StartUtil.printStr("Migrating columns of dynamic tables (ARGS) starts...");

            startTime = System.currentTimeMillis();

            migrateArgsTable();            

            executeUpdateQuery();

            StartUtil.printStr("Migrating columns of dynamic tables (ARGS) ends.");
            log("\n\n ---Migrating columns of dynamic tables (ARGS) ends ..." + (System.currentTimeMillis() - startTime) + "ms \n");

            //Migrate Raw Data Table
            log("\n\n ---Migrating Raw Data Table starts...\n");
        	StartUtil.printStr("Migrating Raw Data Table starts...");

        	startTime = System.currentTimeMillis();

        	migrateRawData();

            executeUpdateQuery();

        	StartUtil.printStr("Migrated Raw Data Tables ends.");
        	log("\n\n---Migrating Raw Data Tables ends..."+(System.currentTimeMillis()-startTime)+"ms \n");

            //Migrate Reports
            log("\n\n ---Migrating Reports Table starts....\n");
            StartUtil.printStr("Migrating Reports Table starts...");

            startTime = System.currentTimeMillis();

            migrateReportsTable();

            executeUpdateQuery();

            StartUtil.printStr("Migrating Reports Table ends.");
            log("\n\n---Migrating Reports Table ends..."+(System.currentTimeMillis()-startTime)+"ms \n");

            // Migrate Custom Monitor Type Name
            if (isCustomTypeExist) {
                log("\n\n ---Migrating Custom Monitor TypeName starts....\n");
                StartUtil.printStr("Migrating Custom Monitor TypeName starts...");

                startTime = System.currentTimeMillis();

                migrateCustomType();

                executeUpdateQuery();

                StartUtil.printStr("Migrating Custom Monitor TypeName ends.");
                log("\n\n---Migrating Custom Monitor TypeName ends..." + (System.currentTimeMillis() - startTime) + "ms \n");
            }

            log("\n\n ---ALTERING NAME OF THE TABLES STARTS--- \n");
        	StartUtil.printStr("ALTERING NAME OF THE TABLES STARTS...");

            startTime = System.currentTimeMillis();

            // Renaming runs after all data passes because the queued statements name tables by
            // their old names.
            alteringTableName();

            StartUtil.printStr("ALTERING NAME OF THE TABLES ENDS.");
            log("\n\n ---ALTERING NAME OF THE TABLES ENDS--- " + (System.currentTimeMillis() - startTime) + "ms \n");

            //Updating the id sequences of tables with generated ids
            updateServerIDRangeForSequenceTables();

        } catch (Exception e) {
            migrationFailureStatus = true;
            logException(e);
            failure("Some problem occured while migration ......." + line);
        } 
    }

    /**
     * On MS SQL this wraps the column in CAST(... AS nvarchar(max)) so replace() receives a string
     * type. Other databases use the column unchanged.
     */
    private String castForReplace(String column) {
        return "mssql".equalsIgnoreCase(dbType)
                ? "CAST(" + column + " AS nvarchar(max))"
                : column;
    }


    /**
     * Renames each custom monitor type (AMCREATED='NO') by replacing its trailing _<number> with
     * _<new server number>. The new name is then written wherever the old one appears as a type,
     * in message text or as a mapping key. Example: Custom_1 with input 3 becomes Custom_3. An
     * exception stops the remaining types and marks the run failed.
     */
    public void migrateCustomType() {

        ResultSet rs = null;

        try {
            if (!IdMigration.conn.getConnectionStatus()) {
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }
           rs = IdMigration.conn.executeQueryStmt("SELECT TYPEID,TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='NO'");

            while(rs.next()){
                    String monitorType = AMSecurityUtil.matchResourceTypeNamePattern(rs.getString("TYPENAME"));
                    long typeid = rs.getLong("TYPEID");
                    // A name without an underscore makes lastIndexOf return -1, so substring
                    // throws and the outer catch ends the pass.
                    String typeName = monitorType.substring(0, monitorType.lastIndexOf("_"));
                    String newTypeName = typeName + "_" + userInputId;
                    log("Migrationg custom monitor type " + monitorType + " to new type name : " + newTypeName);
                    if (monitorType != null) {

                        // Row types of this type's script tables start with the type name and end
                        // with _ROW. Only the type-name part is replaced, so the suffix survives.
                        IdMigration.conn.executeUpdateStmt("update AM_ATTRIBUTES set RESOURCETYPE = replace(RESOURCETYPE,'" + monitorType + "','" + newTypeName + "') where RESOURCETYPE like '" + monitorType + "%_ROW' and ATTRIBUTEID in (select c.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES c join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.SCRIPTID=" + typeid + ")");
                        IdMigration.conn.executeUpdateStmt("update AM_ATTRIBUTES set RESOURCETYPE ='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "' and ATTRIBUTEID>10000000");
                        IdMigration.conn.executeUpdateStmt("update Alert set MMESSAGE = replace(" + castForReplace("MMESSAGE") + ",'" + monitorType + "','" + newTypeName + "') where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update Event set TEXT = replace(" + castForReplace("TEXT") + ",'" + monitorType + "','" + newTypeName + "') where SOURCE in (select RESOURCEID from AM_ManagedObject where TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update Alert set MMESSAGE = replace(" + castForReplace("MMESSAGE") + ",'" + monitorType + "','" + newTypeName + "') where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update Event set TEXT = replace(" + castForReplace("TEXT") + ",'" + monitorType + "','" + newTypeName + "') where SOURCE in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update AM_EventHistoryData set TEXT = replace(" + castForReplace("TEXT") + ",'" + monitorType + "','" + newTypeName + "') where RESID in (select RESOURCEID from AM_ManagedObject where TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update AM_PredefinedAction set RESOURCETYPE='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_PredefinedThreshold set RESOURCETYPE='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_Custom_Archival_Mapping set NAME='" + newTypeName + "' where NAME='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_Custom_Archival_Mapping set NAME = replace(NAME,'" + monitorType + "','" + newTypeName + "') where NAME like '" + monitorType + "#%'");
                        IdMigration.conn.executeUpdateStmt("update AM_HEALTH_ALERTDATA set MESSAGE = replace(" + castForReplace("MESSAGE") + ",'" + monitorType + "','" + newTypeName + "') where RESID in (select RESOURCEID from AM_ManagedObject where TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update AM_HEALTH_ALERTDATA set MESSAGE = replace(" + castForReplace("MESSAGE") + ",'" + monitorType + "','" + newTypeName + "') where RESID in (select p.PARENTID from AM_ManagedObject m join AM_PARENTCHILDMAPPER p on m.RESOURCEID=p.CHILDID AND TYPE='" + monitorType + "')");
                        IdMigration.conn.executeUpdateStmt("update AM_MANAGEDSERVER_DEPENDENTDEVICE set RESOURCETYPE='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_WIDGETS_ASSOCIATEDTYPES set ASSOCIATEDTYPES=replace(ASSOCIATEDTYPES,'" + monitorType + "','" + newTypeName + "') where ASSOCIATEDTYPES like '" + monitorType + "%'");
                        IdMigration.conn.executeUpdateStmt("update AM_SCHEDULER_RESOURCETYPE set RESOURCETYPE='" + newTypeName + "' where RESOURCETYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_ManagedResourceType set RESOURCETYPE = replace(RESOURCETYPE,'" + monitorType + "','" + newTypeName + "'),SUBGROUP = replace(SUBGROUP,'" + monitorType + "','" + newTypeName + "'),DESCRIPTION = replace(DESCRIPTION,'" + monitorType + "','" + newTypeName + "') where RESOURCETYPE='" + monitorType + "'");
                        // AM_ManagedObject types change only after the Alert, Event, history and
                        // health updates above, because those select resources by the old TYPE
                        // value.
                        IdMigration.conn.executeUpdateStmt("update AM_ManagedObject set TYPE = replace(TYPE,'" + monitorType + "','" + newTypeName + "'),RESOURCENAME = replace(RESOURCENAME,'" + monitorType + "','" + newTypeName + "'),DISPLAYNAME = replace(DISPLAYNAME,'" + monitorType + "','" + newTypeName + "'),DESCRIPTION = replace(DESCRIPTION,'" + monitorType + "','" + newTypeName + "') where TYPE='" + monitorType + "'");
                        IdMigration.conn.executeUpdateStmt("update AM_ManagedObject set TYPE= replace(TYPE,'" + monitorType + "','" + newTypeName + "') where TYPE like '" + monitorType + "-%' OR TYPE like '" + monitorType + "\\_%'");
                        IdMigration.conn.executeUpdateStmt("update AM_MONITOR_TYPES set TYPENAME='" + newTypeName + "' where TYPENAME='" + monitorType + "' and AMCREATED='NO' and TYPEID=" + typeid);
            
                    }
            }

        } catch (Exception e) {
            migrationFailureStatus = true;
            logException(e);
            failure("Exception occur in migration custom monitor type name "+e.getMessage());
        } finally {
            IdMigration.conn.closeResultSet(rs);
        }
    } 

    /**
     * Runs in two passes, each executing its queued statements before the next begins. The first
     * pass handles columns holding resource ids (COLUMNTYPE MO...), mapped through
     * NEW_SERVERID_MAPPING. The second handles other generated ids (ID...), shifted by
     * idRangeToMigrate. A failure in one pass does not stop the other.
     */
    public void migrateSchemaTable(){

        String columnName =null, tableName =null, columnType = null;
        String conditionToCheck = null;
        ResultSet rs1 = null;
        String updateQuery = "";

        try {
            // For MO ids

                if(isAPMInsightExist) {
                    rs1 = IdMigration.conn.executeQueryStmt("select TABLENAME,COLUMNTYPE,COLUMNNAME,CONDITION,DATA_TYPE from ID_MIGRATION_TABLE_STATUS join INFORMATION_SCHEMA.COLUMNS on lower(TABLE_NAME)=lower(TABLENAME) and lower(COLUMN_NAME)=lower(COLUMNNAME) and TABLETYPE='SCHEMA' and COLUMNTYPE like 'MO%' "+admintableListCondition);
                }else {
                    rs1 = IdMigration.conn.executeQueryStmt("select TABLENAME,COLUMNTYPE,COLUMNNAME,CONDITION,DATA_TYPE from ID_MIGRATION_TABLE_STATUS join INFORMATION_SCHEMA.COLUMNS on lower(TABLE_NAME)=lower(TABLENAME) and lower(COLUMN_NAME)=lower(COLUMNNAME) and TABLETYPE='SCHEMA' and COLUMNTYPE like 'MO%' and TABLENAME not like 'apm_%' "+admintableListCondition);
                }
                while (rs1.next()) {
                updateQuery = "";
                // Text columns are cast to BIGINT so they can be compared with the numeric
                // RESOURCEID and the range.
                boolean typeCast = false;
                tableName=rs1.getString("TABLENAME");
                tableName=AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                    // Skips tables that were empty or missing in loadSchemaTables, or that
                    // idmigration.conf excludes.
                    if(IdMigration.schemaTables.contains(tableName.toLowerCase()) && tableToExclude.contains(tableName.toLowerCase()) == false){
                        columnName=AMSecurityUtil.matchTableNamePatternUsedinScripts(rs1.getString("COLUMNNAME"));
                        columnType=rs1.getString("DATA_TYPE").toLowerCase();
                        conditionToCheck=rs1.getString("CONDITION");

                        if("varchar".equals(columnType) || "character varying".equals(columnType) || "text".equals(columnType)){
                        	typeCast = true;
                    	}

                        // This is case of ID values getting split i.e.( 10000052_200000153)
                        if("MO_LSPLIT".equals(rs1.getString("COLUMNTYPE")) || "MO_SPLIT".equals(rs1.getString("COLUMNTYPE"))){
                            // Combined values are rewritten value by value in migrateSplitColumns
                            // rather than by one UPDATE.
                            log("Table value getting splitted : "+tableName+"-->"+columnName);
                            migrateSplitColumns(tableName,columnName,rs1.getString("COLUMNTYPE"),conditionToCheck);
                        }else if("MO".equalsIgnoreCase(rs1.getString("COLUMNTYPE"))){
                    	String tempColumn = columnName;
                        // Only ids inside the old range with a mapping row change; all other
                        // values keep theirs.
                        updateQuery = "update " + tableName + " set " + columnName + " = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where " + tableName + "." + columnName + "=NEW_SERVERID_MAPPING.RESOURCEID and " + tableName + "." + columnName + " " + queryCondition;
                        if(typeCast){
                            updateQuery = "update "+tableName+" set "+columnName+" = NEW_SERVERID_MAPPING.MigrationID "+" from NEW_SERVERID_MAPPING where cast("+tableName+"."+columnName+" as BIGINT)=NEW_SERVERID_MAPPING.RESOURCEID and cast("+tableName+"."+columnName+" as BIGINT) "+queryCondition;
                            tempColumn = "cast("+columnName+" as BIGINT)";
                    	}
                        // AM_GLOBALCONFIG holds many unrelated settings. Its rule CONDITION
                        // selects the rows and replaces the range test entirely.
                        if ("am_globalconfig".equals(tableName.toLowerCase())){
                            updateQuery = "update " + tableName + " set " + columnName + " = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where cast(" + tableName + "." + columnName + " as BIGINT)=NEW_SERVERID_MAPPING.RESOURCEID and " + rs1.getString("CONDITION");
                    	}else if(conditionToCheck != null && !"".equals(conditionToCheck.trim())){
                            updateQuery=updateQuery+" and "+conditionToCheck;
                    	}
                        tables = tables.append(tableName+"="+tempColumn+";");
                        queries.put(tableName + "@" + columnName, updateQuery);
                        // For secondary MO column (secondary ID -> primary ID)
                        if (isSecondaryMOExist) {
                            // Uses a separate key so the primary statement is not overwritten. It
                            // has no range filter: any value found in NEW_SECONDARY_MO_MAPPING is
                            // replaced.
                            queries.put(tableName + "@secondary_" + columnName,
                                    "update " + tableName + " set " + columnName +
                                    " = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                    tableName + "." + columnName + "=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                        }
                    }
                }
            }
            executeUpdateQuery();
        } catch (Exception e) {
            migrationFailureStatus = true;
            failure("Schema Table failed to migrate with exception trace :" + e.getMessage());
        } finally {
            IdMigration.conn.closeResultSet(rs1);
        }
        try {
            // For Id columns
            if(isAPMInsightExist) {
                rs1 = IdMigration.conn.executeQueryStmt("select TABLENAME,COLUMNTYPE,COLUMNNAME,CONDITION,DATA_TYPE from ID_MIGRATION_TABLE_STATUS join INFORMATION_SCHEMA.COLUMNS on lower(TABLE_NAME)=lower(TABLENAME) and lower(COLUMN_NAME)=lower(COLUMNNAME) and TABLETYPE='SCHEMA' and COLUMNTYPE like 'ID%' "+admintableListCondition);
            }else {
                rs1 = IdMigration.conn.executeQueryStmt("select TABLENAME,COLUMNTYPE,COLUMNNAME,CONDITION,DATA_TYPE from ID_MIGRATION_TABLE_STATUS join INFORMATION_SCHEMA.COLUMNS on lower(TABLE_NAME)=lower(TABLENAME) and lower(COLUMN_NAME)=lower(COLUMNNAME) and TABLETYPE='SCHEMA' and COLUMNTYPE like 'ID%' and TABLENAME not like 'apm_%' "+admintableListCondition);
            }
            while (rs1.next()) {
                boolean typeCast=false;
                updateQuery = "";
                tableName=rs1.getString("TABLENAME");
                tableName=AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                    if(IdMigration.schemaTables.contains(tableName.toLowerCase()) && tableToExclude.contains(tableName.toLowerCase()) == false){
                        columnName = rs1.getString("COLUMNNAME");
                        columnName = AMSecurityUtil.matchTableNamePatternUsedinScripts(columnName);

                        // If table has identity column we are skipping the columns updation
                        if("mssql".equals(dbType) && identityTables.containsKey(tableName) && identityTables.containsValue(columnName)){
                            continue;
                        }

                        columnType=rs1.getString("DATA_TYPE").toLowerCase();
                        conditionToCheck=rs1.getString("CONDITION");
                        if("varchar".equals(columnType) || "character varying".equals(columnType) || "text".equals(columnType)){
                        	typeCast = true;
                    	}
                        // These columns store the bare server number, not a block-based id. With
                        // old block 10,000,000 and an offset of 20,000,000, only rows holding 1
                        // change, and they become 1 + 2 = 3.
                        if("MASID".equals(columnName) || ("AM_HD_SETTINGS".equals(tableName) && "ID".equals(columnName)) || "MAS_ID".equals(columnName) || "PROD_ID".equals(columnName)) {
                            if(isRangeAddition) {
                                updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"+"+idRangeToMigrate/10000000+") where "+columnName+"="+serverIdRange/const_range;
                            }else {
                                updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"-"+idRangeToMigrate/10000000+")where "+columnName+"="+serverIdRange/const_range;
                            }
                            queries.put(tableName+"@"+columnName,updateQuery);
                        }else if("ID_SPLIT".equals(rs1.getString("COLUMNTYPE"))){

                            log("Table value getting splitted : "+tableName+"-->"+columnName);
                            migrateSplitColumns(tableName,columnName,rs1.getString("COLUMNTYPE"),conditionToCheck);
                        }else{
                    	String tempColumn = columnName;
                        if(isRangeAddition){
                        	// Example: an offset of 20,000,000 moves 10,000,042 to 30,000,042.
                        	// Values below the old block fail the range test and stay as they are.
                        	updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"+"+idRangeToMigrate+") where "+columnName+" "+queryCondition;
                            }else {
                       	    updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"-"+idRangeToMigrate+") where "+columnName+" "+queryCondition;
                                }
                            if(typeCast) {
                                if(isRangeAddition){
                                    updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as BIGINT)+"+idRangeToMigrate+") where cast("+columnName+" as BIGINT) "+queryCondition;
                                }else {
                        	        updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as BIGINT)-"+idRangeToMigrate+") where cast("+columnName+" as BIGINT) "+queryCondition;
                                }
                                tempColumn = "cast("+columnName+" as BIGINT)";
                    }
                    if ("am_globalconfig".equals(tableName.toLowerCase())){
                            
                            if(isRangeAddition)
                                updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as BIGINT)+"+idRangeToMigrate+") where "+conditionToCheck;
                            else
                                updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as BIGINT)-"+idRangeToMigrate+") where "+conditionToCheck;
                    }else if(conditionToCheck != null && !"".equals(conditionToCheck.trim())){
                            updateQuery = updateQuery + " and "+conditionToCheck;
                    }
                    tables = tables.append(tableName+"="+tempColumn+";");
                    queries.put(tableName+"@"+columnName,updateQuery);
                }
                }
            }
            executeUpdateQuery();
        } catch (Exception e) {
            migrationFailureStatus = true;
            failure("Schema Table failed to migrate with exception trace :" + e.getMessage());
        } finally {
            IdMigration.conn.closeResultSet(rs1);
        }
    }

    /**
     * Updating id column which is having values stored like 1,2,3 or 10000002_200002 
     * fetch all distinct columns from all tables and update with new value based on the old value from cache
     * @param tableName -name of table
     * @param columnName -name of column
     */
    public void migrateSplitColumns(String tableName,String columnName,String columnType,String condition){

        // apm_partitioninfo is skipped here; its table-name columns are rewritten by
        // alteringTableName and updateLookupColumn.
        if("apm_partitioninfo".equalsIgnoreCase(tableName))
            return;

        //Handle DISCOVERYINFO splittable columns in DISCOVERYDETAILS [Discovery id and trigger id]
        if("DISCOVERYINFO".equals(tableName) && "DISCOVERYDETAILS".equals(columnName)){
            // DISCOVERYDETAILS embeds ids after a colon. For each discovery at or above the old
            // block start, replace() runs over the whole table. Example: discovery 10,000,003 with
            // offset 20,000,000 turns ":10000003" into ":30000003". A numeric TRIGGEREDFROM is
            // rewritten the same way inside double quotes; "Admin Server" and "AD" are left alone.
            ResultSet rs = null;
            try{
                rs = IdMigration.conn.executeQueryStmt("Select DISCOVERYID,TRIGGEREDFROM from DISCOVERYINFO where DISCOVERYID >="+serverIdRange);
                while(rs.next()){
                    long discoveryId = rs.getLong("DISCOVERYID");
					long triggerId = -1;
					if(!"Admin Server".equalsIgnoreCase(rs.getString("TRIGGEREDFROM")) && !"AD".equalsIgnoreCase(rs.getString("TRIGGEREDFROM"))) {
        				// Any other non-numeric TRIGGEREDFROM throws NumberFormatException here,
        				// and the catch below ends the loop.
        				triggerId = Long.parseLong(rs.getString("TRIGGEREDFROM")); 
        			}
        			if (isRangeAddition) {
					    IdMigration.conn.executeUpdateStmt("update DISCOVERYINFO set DISCOVERYDETAILS=replace(DISCOVERYDETAILS,':" + discoveryId + "',':" + (discoveryId + idRangeToMigrate) + "')");
                        if(triggerId != -1)
                            IdMigration.conn.executeUpdateStmt("update DISCOVERYINFO set DISCOVERYDETAILS=replace(DISCOVERYDETAILS,':\"" + triggerId + "\"',':\"" + (triggerId + idRangeToMigrate) + "\"')");
                    } else {
					    IdMigration.conn.executeUpdateStmt("update DISCOVERYINFO set DISCOVERYDETAILS=replace(DISCOVERYDETAILS,':" + discoveryId + "',':" + (discoveryId - idRangeToMigrate) + "')");
                        if(triggerId != -1)
                            IdMigration.conn.executeUpdateStmt("update DISCOVERYINFO set DISCOVERYDETAILS=replace(DISCOVERYDETAILS,':\"" + triggerId + "\"',':\"" + (triggerId - idRangeToMigrate) + "\"')");
                    }
                
                }
            }catch(Exception e){
                e.printStackTrace();
                failure("Exception in query for updating DISCOVERYINFO - DISCOVERYDETAILS - "+e.getMessage());
            } finally {
                IdMigration.conn.closeResultSet(rs);
            }

        }else {

            // Maps each distinct old value to its new value. executePreparedStatements turns each
            // pair into one batched UPDATE of the rows holding that exact value.
            HashMap<String, String> valuesToUpdate = new HashMap<>();
            ArrayList failed_column = new ArrayList();
            ResultSet rs = null;
            int counter = 0;

            String selectQuery = "select DISTINCT(" + columnName + ") as Value from " + tableName;
            if (condition != null && !"".equals(condition.trim())) {
                selectQuery = "select DISTINCT(" + columnName + ") as Value from " + tableName + " where " + condition;
            }

            try {
                rs = IdMigration.conn.executeQueryStmt(selectQuery);
                String prefix = null, suffix = null;

                while (rs.next()) {
                    String columnValue = rs.getString("Value");
                    // Only values containing an underscore are rewritten. Values without one stay
                    // as they are.
                    if (columnValue.indexOf("_") != -1) {
                        try {

                            // MO_LSPLIT means the part after the last underscore is a resource id.
                            // With 10000052 mapped to 30000007, "disk_10000052" becomes
                            // "disk_30000007". Ids missing from the map or below the old block go
                            // to the stray log. The map is flushed every 5000 queued values.
                            if ("MO_LSPLIT".equals(columnType)) {
                                prefix = columnValue.substring(0, columnValue.lastIndexOf("_"));
                                suffix = columnValue.substring(columnValue.lastIndexOf("_") + 1, columnValue.length());
                                long appendId = Long.parseLong(suffix);
                                if (moIDs.containsKey(appendId) && appendId >= serverIdRange){
                                    appendId = moIDs.get(appendId);
                                    String newValue = prefix + "_" + appendId;
                                    valuesToUpdate.put(columnValue, newValue);
                                }else{
                                    failed_column.add(columnValue);
                                    continue;
                                }
                                // Flush the batch for every 5000 values
                                if (++counter == 5000) {
                                    executePreparedStatements(valuesToUpdate, tableName, columnName);
                                    counter = 0;
                                    valuesToUpdate.clear();
                                }
                            } else if ("MO_SPLIT".equals(columnType) && "ENTITY".equalsIgnoreCase(columnName)) {
                                prefix = columnValue.substring(0, columnValue.lastIndexOf("_"));
                                suffix = columnValue.substring(columnValue.lastIndexOf("_") + 1, columnValue.length());
                                long appendId = Long.parseLong(prefix);
                                if (moIDs.containsKey(appendId) && appendId >= serverIdRange) {
                                    long idToUpdate = moIDs.get(appendId);
                                    long attrId = Long.parseLong(suffix);
                                    if(attrId >= serverIdRange){
                                        if (isRangeAddition) {
                                            attrId = attrId + idRangeToMigrate;
                                        } else {
                                            attrId = attrId - idRangeToMigrate;
                                        }
                                    }

                                    String newValue = idToUpdate + "_" + attrId;
                                    valuesToUpdate.put(columnValue, newValue);
                                } else {
                                    failed_column.add(columnValue);
                                    continue;
                                }
                                // Flush the batch for every 5000 values
                                if (++counter == 5000) {
                                    executePreparedStatements(valuesToUpdate, tableName, columnName);
                                    counter = 0;
                                    valuesToUpdate.clear();
                                }
                            } else {
                                // Other types split the value on commas and keep the mapped id of
                                // each element that moIDs knows and that lies in the old block;
                                // other elements are dropped. An element that is not a plain
                                // number throws NumberFormatException, which the catch below logs.
                                String[] values = columnValue.split(",");
                                StringBuilder newValue = new StringBuilder();
                                for (int i = 0; i < values.length; i++) {

                                    long value = Long.parseLong(values[i]);

                                    if (moIDs.containsKey(value) && value >= serverIdRange){
                                        newValue = newValue.append(moIDs.get(value)).append(",");
                                    }
                                }
                                // If no element was mapped, newValue is empty and substring(0, -1)
                                // throws; the catch below logs that value.
                                valuesToUpdate.put(columnValue, newValue.substring(0, newValue.length() - 1));
                                counter++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(e instanceof NumberFormatException) {
                                failure("Exception occur in converting column "+columnName+" value : "+columnValue);
                            }
                            logException(e);
                        }
                    }
                }

                // Flushes whatever is left after the last full batch of 5000.
                if (counter > 0) {
                    executePreparedStatements(valuesToUpdate, tableName, columnName);
                    valuesToUpdate.clear();
                }

                // Values that could not be mapped are listed together in the stray log for manual
                // follow-up.
                if (failed_column != null && failed_column.size() > 0) {
                    strayLog(tableName + " ---> " + columnName + " ---> " + failed_column.toString());
                }
            } catch (Exception e) {
                failure("Table Failed during IdMigration : "+tableName+" with column :"+columnName);
                logException(e);
            } finally {
                IdMigration.conn.closeResultSet(rs);
            }
        }
    }

    /**
     * Method to migrate Raw Data tables
     */
    public void migrateRawData(){

        // Queues a RESOURCEID remap for every non-empty raw-data table whose name starts with an
        // ARCHIVETABLE_PREFIX from AM_ATTRIBUTES_ARCHIVAL, except names containing minmax or the
        // listed exceptions. With --config nothing is queued, and each table is written to the
        // stray log as one to truncate. startMigration runs the queue next.
        if (!IdMigration.conn.getConnectionStatus()) {
            IdMigration.conn = CustomDBConnectionUtil.getInstance();
        }
        ResultSet rs = null, rs1 = null;

        try{
            // To set the raw data archive table as config data
            rs = IdMigration.conn.executeQueryStmt("select distinct(ARCHIVETABLE_PREFIX) from AM_ATTRIBUTES_ARCHIVAL");
            ArrayList<String> toMigrateTable = new ArrayList<String>();
            while (rs.next()) {
                String table = rs.getString("ARCHIVETABLE_PREFIX");
                try {
                    rs1 = IdMigration.conn.executeQueryStmt("Select TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME) like '" + table.toLowerCase() + "%'");
                    while (rs1.next()) {
                        String tableName = rs1.getString("TABLE_NAME");
                        if (tableName.toLowerCase().contains(table.toLowerCase()) && !tableName.toLowerCase().contains("minmax") && !tableName.toLowerCase().contains("am_rum_server_details") && !tableName.toLowerCase().contains("am_rbmagentdata") && !tableName.toLowerCase().contains("am_rum_monitor_details") && !isTableEmpty(tableName)) {
                            toMigrateTable.add(tableName);
                        }
                    }
                } finally {
                    IdMigration.conn.closeResultSet(rs1);
                    rs1 = null;
                }
            }

            for (int j = 0; j < toMigrateTable.size(); j++) {
                String table = toMigrateTable.get(j);
                if (migrateConfigdata) {
                    // To truncate table
                    strayLog("Truncate table " + table);
                } else {
                    // No range filter is needed here: the join matches only ids present in
                    // NEW_SERVERID_MAPPING.
                    queries.put(table + "@RESOURCEID", "update " + table + " set RESOURCEID = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where " + table + ".RESOURCEID=NEW_SERVERID_MAPPING.RESOURCEID");
                    // For secondary RESOURCEID (secondary ID -> primary ID)
                    if (isSecondaryMOExist) {
                        queries.put(table + "@secondary_RESOURCEID",
                                "update " + table + " set RESOURCEID = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                table + ".RESOURCEID=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                    }
                }
            }
        }catch(Exception ex){
            migrationFailureStatus = true;
            logException(ex);
        }finally{
            IdMigration.conn.closeResultSet(rs);
            IdMigration.conn.closeResultSet(rs1);
        }
    }

    /**
     * Method to load table details and column belong to dynamic table and update with new id for those
     */
    public void migrateDynamicTables(){

        // Plans renames for tables named <prefix>_<resourceid> and queues ID or MO column updates
        // for every existing table that matches a DYNAMIC rule prefix. Example: with 10000052
        // mapped to 30000007, am_script_10000052 is queued for renaming to am_script_30000007,
        // while its columns are updated under the old name.
        ResultSet rs = null;
        /**
         * Map with given old tablename as Key and new table name as value
         */
        HashMap<String,String> tableMaptoVerify = new HashMap<String, String>();

        try{

            rs = IdMigration.conn.executeQueryStmt("Select TABLENAME,COLUMNNAME,COLUMNTYPE,CONDITION from ID_MIGRATION_TABLE_STATUS where TABLETYPE='DYNAMIC' and COLUMNTYPE!='RELATION' and TABLENAME not LIKE 'AM_ARGS_%' "+admintableListCondition);

            // Below list of Tables will be alter with new value
            for (int i = 0; i < tablesFromDbToAlter.size(); i++) {
                String tableName = tablesFromDbToAlter.get(i);
                // A name with no underscore, or with a non-numeric tail, throws here and ends the
                // whole method through the outer catch.
                String tablePrefix = tableName.substring(0, tableName.lastIndexOf("_"));
                String olderId = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
                if (olderId != null && moIDs.containsKey(Long.parseLong(olderId))) {
                    long newId = moIDs.get(Long.parseLong(olderId));
                    String newTableName = tablePrefix + "_" + newId;
                    alterTables.put(tableName, newTableName);

                    tableMaptoVerify.put(tableName.toLowerCase(), newTableName);

                } else {
                    // Tables whose id is not in the map keep their name and are listed for
                    // dropping in the stray log.
                    strayLog("Stray table to drop : " + tableName);
                }
            }

            while(rs.next()) {

                String tablePrefix = rs.getString("TABLENAME").toLowerCase();
                String columnName = rs.getString("COLUMNNAME");
                String columnType = rs.getString("COLUMNTYPE");

                // With --config no column statements are queued, but the rename plan above still
                // applies.
                if (migrateConfigdata) {
                    continue;
                }

                for (int i = 0; i < dynamicTableWithData.size(); i++) {
                    String tableName = dynamicTableWithData.get(i);
                    if (tableName.startsWith(tablePrefix)) {
                        if (!isTableEmpty(tableName)) {
                            if ("ID".equals(columnType)) {
                                if (isRangeAddition) {
                                    queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(" + columnName + "+" + idRangeToMigrate + ") where " + columnName + " " + queryCondition);
                                } else {
                                    queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(" + columnName + "-" + idRangeToMigrate + ") where " + columnName + " " + queryCondition);
                                }
                            } else if ("MO".equals(columnType)) {
                                queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + " = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where " + tableName + "." + columnName + "=NEW_SERVERID_MAPPING.RESOURCEID and " + tableName + "." + columnName + " " + queryCondition);
                                // For secondary MO column (secondary ID -> primary ID)
                                if (isSecondaryMOExist) {
                                    queries.put(tableName + "@secondary_" + columnName,
                                            "update " + tableName + " set " + columnName +
                                            " = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                            tableName + "." + columnName + "=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                                }
                            }
                            // verifyTables runs after the renames, so the entry uses the planned
                            // new name when there is one.
                            if (tableMaptoVerify.get(tableName) != null) {
                                tables = tables.append(tableMaptoVerify.get(tableName) + "=" + columnName + ";");
                            } else {
                                tables = tables.append(tableName + "=" + columnName + ";");
                            }
                        }
                        /*
                         * In case if it is script or cam table, then corresponding Entry in AM_ATTRIBUTES_EXT should be updated or else it will have old data
                         * */
                        if (tablePrefix.startsWith("am_script_") || tablePrefix.startsWith("am_cam_")) {
                            // Looks up the planned new name in alterTables, so the rename plan
                            // above must be complete before this loop.
                            queries.put(tableName + "@" + "DATATABLE", "update AM_ATTRIBUTES_EXT set DATATABLE = '" + alterTables.get(tableName) + "' where LOWER(DATATABLE)='" + tableName.toLowerCase() + "'");
                        }
                    }
                }
            }

            log("AlterTablesDebug" + alterTables.toString());
            log("DynamicTablesDebuf" + dynamicTableWithData.toString());
        }catch (Exception e) {
            logException(e);
        } finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }
    
    /**
     * Plans renames for am_args_<id> tables the same way as migrateDynamicTables, then queues
     * updates on every am_args_ table for each AM_ARGS_ rule. Columns other than resourceid may
     * hold ids as text, so those statements skip empty strings and cast to BIGINT before
     * comparing. Exceptions are logged without marking the run failed.
     */
    public void migrateArgsTable() {

        ResultSet rs = null;

        try {
            // Below list of Tables will be alter with new value
            for (int i = 0; i < argsTableFromDBToAlter.size(); i++) {
                String tableName = argsTableFromDBToAlter.get(i);
                String tablePrefix = tableName.substring(0, tableName.lastIndexOf("_"));
                String olderId = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
                if (olderId != null && moIDs.containsKey(Long.parseLong(olderId))) {
                    long newId = moIDs.get(Long.parseLong(olderId));
                    String newTableName = tablePrefix + "_" + newId;
                    alterTables.put(tableName, newTableName);
                } else {
                    strayLog("Stray table to drop : " + tableName);
                }
            }

            rs = IdMigration.conn.executeQueryStmt("Select COLUMNNAME,COLUMNTYPE,CONDITION from ID_MIGRATION_TABLE_STATUS where TABLETYPE='DYNAMIC' and COLUMNTYPE!='RELATION' and TABLENAME  LIKE 'AM_ARGS_%' " + admintableListCondition);

            while (rs.next()) {

                String columnName = rs.getString("COLUMNNAME");
                String columnType = rs.getString("COLUMNTYPE");

                for (int i = 0; i < dynamicTableWithData.size(); i++) {
                    String tableName = dynamicTableWithData.get(i);

                    if (tableName.startsWith("am_args_")) {
                        if(!"resourceid".equalsIgnoreCase(columnName)){
                            String tempColumn = columnName;
                            if (argsTableWithIdColumns.size() > 0) {
                                ArrayList argstableList = argsTableWithIdColumns.get(columnName);
                                if (argstableList == null) {
                                    failure("IdMigration.migrateArgsTable() :: columnname is not found in argsTableWithIdColumns :: (" + argsTableWithIdColumns + "), columnName " + columnName);
                                } else if (!argstableList.contains(tableName)) {
                                }
                            } else {

                                if ("pgsql".equalsIgnoreCase(dbType)) {
                                    // PostgreSQL folds unquoted identifiers to lower case, so the
                                    // column is double-quoted to keep the case stored in the rule.
                                    columnName = "\"" + columnName + "\"";
                                    tempColumn = columnName;
                                }

                                if ("ID".equals(columnType)) {
                                    if (isRangeAddition) {
                                        queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(cast(" + columnName + " as BIGINT)+" + idRangeToMigrate + ") where " + columnName + "!='' and cast(" + columnName + " as BIGINT) " + queryCondition);
                                    } else {
                                        queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(cast(" + columnName + " as BIGINT)-" + idRangeToMigrate + ") where " + columnName + "!='' and cast(" + columnName + " as BIGINT) " + queryCondition);
                                    }
                                    tempColumn = "cast(" + tempColumn + " as BIGINT)";
                                } else {
                                    queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + " = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where " + tableName + "." + columnName + "!=''  and cast(" + tableName + "." + columnName + " as BIGINT)=NEW_SERVERID_MAPPING.RESOURCEID and cast(" + tableName + "." + columnName + " as BIGINT) " + queryCondition);
                                    // For secondary MO column (secondary ID -> primary ID)
                                    if (isSecondaryMOExist) {
                                        queries.put(tableName + "@secondary_" + columnName,
                                                "update " + tableName + " set " + columnName +
                                                " = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                                tableName + "." + columnName + "!='' and cast(" + tableName + "." + columnName + " as BIGINT)=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                                    }
                                }
                            }
                        }else {
                            if ("ID".equals(columnType)) {
                                if (isRangeAddition) {
                                    queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(" + columnName + "+" + idRangeToMigrate + ") where " + columnName + " " + queryCondition);
                                } else {
                                    queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + "=(" + columnName + "-" + idRangeToMigrate + ") where " + columnName + " " + queryCondition);
                                }
                            } else if ("MO".equals(columnType)) {
                                queries.put(tableName + "@" + columnName, "update " + tableName + " set " + columnName + " = NEW_SERVERID_MAPPING.MigrationID " + " from NEW_SERVERID_MAPPING where " + tableName + "." + columnName + "=NEW_SERVERID_MAPPING.RESOURCEID and " + tableName + "." + columnName + " " + queryCondition);
                                // For secondary MO column (secondary ID -> primary ID)
                                if (isSecondaryMOExist) {
                                    queries.put(tableName + "@secondary_" + columnName,
                                            "update " + tableName + " set " + columnName +
                                            " = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                            tableName + "." + columnName + "=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        } finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }

    /**
     * Method to load table details and column belong to Reports tables and update with new id for those
     */
    public void migrateReportsTable() {

        // Works in two parts. For each non-empty archive table named in AM_ATTRIBUTES_EXT, it
        // queues an ATTRIBUTEID shift for ids of at least 10,000,000 and a RESID remap. Then, for
        // archive tables whose names embed a resource id, it queues a rename plus matching updates
        // to AM_ATTRIBUTES_EXT and AM_Custom_Archival_Mapping.
        ResultSet rs = null;
        String attIdUpdateQuery = "", tableName = "";
        String selectQuery = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT join INFORMATION_SCHEMA.TABLES on lower(TABLE_NAME)=lower(ARCHIVEDDATA_TABLENAME)";
        try {

            if (!IdMigration.conn.getConnectionStatus()) {
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }

            if (!migrateConfigdata) {
                rs = IdMigration.conn.executeQueryStmt(selectQuery);
                while (rs.next()) {
                    tableName = rs.getString("ARCHIVEDDATA_TABLENAME").trim();
                    tableName = AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                    // isTableEmpty also returns true when its query fails, so missing tables are
                    // skipped as well.
                    if (tableToExclude.contains(tableName.toLowerCase()) == false && tableName != null && !"".equals(tableName) && !isTableEmpty(tableName)) {
                        if (isRangeAddition)
                            attIdUpdateQuery = "update " + tableName + " set ATTRIBUTEID=(ATTRIBUTEID+" + idRangeToMigrate + ") where ATTRIBUTEID >= 10000000";
                        else
                            attIdUpdateQuery = "update " + tableName + " set ATTRIBUTEID=(ATTRIBUTEID-" + idRangeToMigrate + ") where ATTRIBUTEID >= 10000000";

                        queries.put(tableName + "@ATTRIBUTEID", attIdUpdateQuery);
                        tables = tables.append(tableName + "=ATTRIBUTEID;");
                        queries.put(tableName + "@RESID", "update " + tableName + " set RESID = NEW_SERVERID_MAPPING.MigrationID  from NEW_SERVERID_MAPPING where " + tableName + ".RESID=NEW_SERVERID_MAPPING.RESOURCEID");
                        tables = tables.append(tableName + "=RESID;");
                        // For secondary RESID (secondary ID -> primary ID)
                        if (isSecondaryMOExist) {
                            queries.put(tableName + "@secondary_RESID",
                                    "update " + tableName + " set RESID = NEW_SECONDARY_MO_MAPPING.MigrationID from NEW_SECONDARY_MO_MAPPING where " +
                                    tableName + ".RESID=NEW_SECONDARY_MO_MAPPING.RESOURCEID");
                        }
                        archivedTables.add(tableName);
                    }
                }
            }

            // For Custom Monitor Type
            selectQuery = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ATTRIBUTEID > " + const_range + " and ARCHIVEDDATA_TABLENAME not in ('AM_RESPONSETIME_MinMaxAvgData','AM_MinMaxAvgData', 'AM_JBOSS_MINMAXAVGDATA') OR ATTRIBUTEID IN (321,8503,316,8516,8517,8509,8508,8504,8506,8505,322)";

            // By SQL precedence AND binds before OR. Rows with the listed ATTRIBUTEIDs are
            // selected regardless of name; other rows need ATTRIBUTEID above const_range and a
            // name outside the three shared tables.
            IdMigration.conn.closeResultSet(rs);
            rs = IdMigration.conn.executeQueryStmt(selectQuery);
            while (rs.next()) {
                String newTableName = "";
                tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                tableName = AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                log("custom archive table : " + tableName);
                try {
                    if (tableName != null) {
                        // Expected shapes are AM_<resourceid>_<part>_MinMaxAvgData and
                        // AM_<resourceid>_MinMaxAvgData. With 10000052 mapped to 30000007,
                        // AM_10000052_X_MinMaxAvgData becomes AM_30000007_X_MinMaxAvgData. Names
                        // of another shape throw and are logged, table by table.
                        String[] table = tableName.split("_");

                        if (moIDs.containsKey(Long.parseLong(table[1].trim()))) {
                            if (!table[2].equals("MinMaxAvgData")) {
                                newTableName = "AM_" + moIDs.get(Long.parseLong(table[1])) + "_" + table[2] + "_MinMaxAvgData";
                            } else {
                                newTableName = "AM_" + moIDs.get(Long.parseLong(table[1])) + "_MinMaxAvgData";
                            }
                            queries.put("AM_ATTRIBUTES_EXT@" + tableName, "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='" + newTableName + "' where ARCHIVEDDATA_TABLENAME='" + tableName + "'");
                            queries.put("AM_Custom_Archival_Mapping@" + tableName, "update AM_Custom_Archival_Mapping set TABLENAME = '" + newTableName + "' where TABLENAME='" + tableName + "'");

                            alterTables.put(tableName, newTableName);
                        } else {
                            strayLog("Table to be drop : " + tableName);
                        }
                    }

                } catch (Exception e) {
                    failure("Exception occur in updating Archive table with new table name : " + tableName+" and Exception.getMessage() :: "+e.getMessage());
                }
            }
        } catch (Exception e) {
            migrationFailureStatus = true;
            failure("Error occur in finding Archive table for Custom Monitor : " + tableName);
            logException(e);
        } finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }
    
    /**
     * Method to execute the update query created for each table, column and condition(if any)
     */
    public void executeUpdateQuery(){

        // Runs every queued statement in insertion order, logs the affected row counts, and always
        // empties queries so the next pass starts clean. A failed statement is logged and skipped.
        // It marks the run failed unless the message says the object does not exist, so rules
        // naming tables absent from this database do not fail the run.
        int rowsAffected = -1;
        StringBuilder output = new StringBuilder();

        try {
        	
        	if(!IdMigration.conn.getConnectionStatus()){
    			IdMigration.conn = CustomDBConnectionUtil.getInstance();
    		}

        	String query="", tableName = "" , columnName = "";
            output = output.append("TableName\t|\tColumnName\t|\tRows Affected\t|\tQuery\n");

            for(String key: queries.keySet()){
            	query = queries.get(key);
                // Keys are table@column, or table@secondary_column for the extra secondary
                // statements. A key without @ reuses the previous names in the log line.
                if(key.indexOf("@") != -1){
                    tableName = key.substring(0,key.indexOf("@"));
                    columnName = key.substring(key.indexOf("@")+1,key.length());
                }
                if(query != null){
                	try {
                		rowsAffected = IdMigration.conn.executeUpdateStmt(query);
                    	output = output.append(tableName+"\t\t|\t"+columnName+"\t|\t"+rowsAffected+"\t|\t"+query+"\n");
                	}catch(Exception e){
                        String exceptionMsg = e.getMessage();
                        failure("Exception occur in updating table : "+tableName+" Query failed to execute : "+query + " and Exception.getMessage() :: "+ exceptionMsg);
                        logException(e);
                        if (exceptionMsg != null && !exceptionMsg.contains("does not exist") && !exceptionMsg.contains("Invalid object") && !exceptionMsg.contains("doesn't exist")){
                            migrationFailureStatus = true;
                        }
                        if(!IdMigration.conn.getConnectionStatus()){
                            IdMigration.conn = CustomDBConnectionUtil.getInstance();
                        }
                	}

            	}
            }

            if(output.length()>0){
            	log(output.toString());
            }

        } catch (Exception e) {
            logException(e);
            failure("Batch queries failed to execute : "+queries.toString());
        }
        queries.clear();
    }

    /**
     * Method to execute the batch statement
     *
     * @param toUpdate  - Map of newvalue and value to be updated with id value
     * @param tableName - name of tableName to be migrated
     * @param columnName - name of column to be migrated
     */

    public void executePreparedStatements(HashMap<String,String> toUpdate, String tableName, String columnName){

        // Applies one batch of exact-value replacements to a split column: each map entry becomes
        // UPDATE table SET column=new WHERE column=old. A batch failure marks the run failed and
        // logs the whole map; errors while binding single values are only logged.
        PreparedStatement ps = null;

        try {
            if(!IdMigration.conn.getConnectionStatus()){
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }

            String query = "update " + tableName + " set " + columnName + "=? where " + columnName + "=?";
            log("\n\nMigrating split up table "+tableName+" --> "+columnName+"\n");
            ps = IdMigration.conn.getprepareStatement(query);
            for (String key : toUpdate.keySet()) {
                try{
                    ps.setString(1, toUpdate.get(key));
                    ps.setString(2, key);
                    ps.addBatch();
                    log("Migrating "+key+" to : "+toUpdate.get(key));
                }catch(Exception e){
                    logException(e);
                }
            }

            try{
                ps.executeBatch();
            }catch(Exception e){
                failure("Exception occur in updating table : "+tableName+" Query failed to execute : "+query);
                failure("Batch failed value are : "+toUpdate.toString());
                migrationFailureStatus = true;
                logException(e);
            }
        }catch (Exception e) {
            logException(e);
        }finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            }catch(Exception e){
                log("Exception occur in closing statement");
                logException(e);
            }
        }
    }

    /**
     * Method to alter the dynamic table and archive table name
     */
    public void alteringTableName(){

        // Renames every table in alterTables with the dialect's rename command. It then points
        // AM_DataCleanupInfo at the new name (case-insensitive match, except for am_args tables)
        // and, for apm_ tables, apm_partitioninfo. A failed rename marks the run failed, but the
        // loop continues with the next table.
        String alterQuery="", cleanupQuery = "";
        try{

            if(!IdMigration.conn.getConnectionStatus()){
                IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }

            log("Old TableName\t|\tNew TableName\t|\tQuery\t|\tCleanup Query\n");

            for (Map.Entry<String,String> entry : alterTables.entrySet()){

				String oldName = entry.getKey();
                String newName = entry.getValue();
                if ("mssql".equalsIgnoreCase(dbType)) {
                    alterQuery = "EXEC sp_rename " + oldName + ", " + newName;
                }else if ("pgsql".equalsIgnoreCase(dbType)) {
                    alterQuery = "alter table " + oldName + " rename to " + newName;
                }

                try {
                    if (newName != null && !"".equals(newName)) {

                        IdMigration.conn.executeUpdateStmt(alterQuery);

                        if (!oldName.toLowerCase().startsWith("am_args")) {
                            cleanupQuery = "UPDATE AM_DataCleanupInfo SET TABLENAME = ? WHERE LOWER(TABLENAME) = ?";
                            try (PreparedStatement pstmt = IdMigration.conn.getprepareStatement(cleanupQuery)) {
                                pstmt.setString(1, newName);
                                pstmt.setString(2, oldName.toLowerCase());
                                pstmt.executeUpdate();
                            }
                        }

                        log(oldName + "\t|\t" + newName + "\t|\t" + alterQuery + "\t|\t" + cleanupQuery);
                        if(isAPMInsightExist && oldName.startsWith("apm_")){
                            IdMigration.conn.executeUpdateStmt("update apm_partitioninfo set LOOKUPINFO='"+newName+"' where LOOKUPINFO='"+oldName+"'");
                            IdMigration.conn.executeUpdateStmt("update apm_partitioninfo set PARTITIONEDTABLE='"+newName+"' where PARTITIONEDTABLE='"+oldName+"'");

                        }
                    }
                }
				catch(Exception e){
					migrationFailureStatus = true;
                    e.printStackTrace();
                    failure("Exception occurred while renaming table: " + oldName + " \u2192 " + newName);
                    logException(e);
				}
            }
            if(isAPMInsightExist) {
                // LOOKUPINFO values naming tables outside this rename plan are mapped afterwards
                // from their own id suffix.
                updateLookupColumn();
            }
        } catch (Exception e){
            logException(e);
        }
    }

    /**
     * Method to update the lookup column in apm_partitioninfo with new table_name based on the their relation
     */
    public void updateLookupColumn() {
        // Rewrites LOOKUPINFO values of the form <prefix>_<resourceid> through moIDs, skipping
        // apm_jvm names; ids not in the map go to the stray log. Example: a value ending in
        // _10000052, with 10000052 mapped to 30000007, gets the same prefix with _30000007.
        ResultSet rs = null;
        try {
            rs = IdMigration.conn.executeQueryStmt("Select DISTINCT(LOOKUPINFO) as TABLENAME from apm_partitioninfo where LOOKUPINFO not like 'apm_jvm%'");
            while(rs.next()) {
                String tableName=AMSecurityUtil.matchTableNamePatternUsedinScripts(rs.getString("TABLENAME"));
                String tablePrefix = tableName.substring(0, tableName.lastIndexOf("_"));
                String olderId = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
                if (olderId != null && moIDs.containsKey(Long.parseLong(olderId))) {
                    long newId = moIDs.get(Long.parseLong(olderId));
                    String newTableName = tablePrefix + "_" + newId;
                    IdMigration.conn.executeUpdateStmt("update apm_partitioninfo set LOOKUPINFO='"+newTableName+"' where LOOKUPINFO='"+tableName+"'");
                }else {
                    strayLog("Stray entry in apm_partitioninfo - Lookupinfo : " + tableName);
                }
            }
        } catch (Exception e) {
            migrationFailureStatus = true;
            logException(e);
            failure("Exception occur in updating apm_partitioninfo table - Lookupinfo column - "+e.getMessage());
        }finally {
            IdMigration.conn.closeResultSet(rs);
        }
    }

    /**
     * Marking the APM Insight instance migration status to true in AM_GLOBALCONFIG
     */

    private void updateAPMInsightMigrationFlag() {
        // Upserts the flag row. PostgreSQL uses ON CONFLICT on NAME, which needs a unique
        // constraint or index on that column. MS SQL uses IF EXISTS, then UPDATE or INSERT.
        // Failures are only logged.
        try{
            if("pgsql".equalsIgnoreCase(dbType)){
                IdMigration.conn.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG(NAME,VALUE) VALUES('am.apminsight.instance.idmigration.enabled','true') ON CONFLICT (NAME) DO UPDATE SET VALUE='true'");
            } else {
                IdMigration.conn.executeUpdateStmt("IF EXISTS (SELECT 1 FROM AM_GLOBALCONFIG WHERE NAME='am.apminsight.instance.idmigration.enabled') UPDATE AM_GLOBALCONFIG SET VALUE='true' WHERE NAME='am.apminsight.instance.idmigration.enabled' ELSE INSERT INTO AM_GLOBALCONFIG(NAME,VALUE) VALUES('am.apminsight.instance.idmigration.enabled','true')");
            }
        }catch(Exception e){
            logException(e);
        }
    }

     /**Method to disable the constraint before migration; they are enabled again after migration is done
     * The foreign key relations are read to find the tables having constraints
     **/
    
    public void disableConstraint(){
        // Collects foreign-key parents and children that are in schemaTables and turns off
        // checking. PostgreSQL disables all triggers, which include its foreign-key triggers, and
        // MS SQL uses NOCHECK CONSTRAINT ALL. The plug-in edition drops the keys through
        // dropConstraint instead. A child with several keys can appear more than once, which only
        // repeats the statement.
        String dropConstraint = null;
        CustomDBConnectionUtil connection = null;
        ResultSet rs = null;

        try{

            if("pgsql".equalsIgnoreCase(dbType)) {
                if( isPlugin ) {
                    dropConstraint();
                    return;
                }
                connection = CustomDBConnectionUtil.getInstance(true);
                rs = connection.executeQueryStmt("select confrelid::regclass as PARENT,conrelid::regclass as CHILD from pg_constraint where contype = 'f' AND connamespace = 'public'::regnamespace");
            }else {
                connection = CustomDBConnectionUtil.getInstance();
                rs = connection.executeQueryStmt("select object_name(f.referenced_object_id) as PARENT,object_name(f.parent_object_id) as CHILD from sys.foreign_keys f");
            }
            while(rs.next()){
				String parent = rs.getString("PARENT");
				String child =rs.getString("CHILD");
				if(IdMigration.schemaTables.contains(parent.toLowerCase()) && tablesWithContraint.contains(parent) == false){
					tablesWithContraint.add(parent);
                }
				if(IdMigration.schemaTables.contains(child.toLowerCase())){
                    tablesWithContraint.add(child);
                } 
            }

            for(int i = 0; i<tablesWithContraint.size(); i++){
                if("pgsql".equalsIgnoreCase(dbType))
                    dropConstraint = "alter table " + tablesWithContraint.get(i) + " disable trigger all";
                else if ("mssql".equalsIgnoreCase(dbType))
				    dropConstraint = "alter table " + tablesWithContraint.get(i) + " NOCHECK CONSTRAINT ALL";

                try {
                    int result = connection.executeUpdateStmt(dropConstraint);
                    log(dropConstraint+" - "+result);
                }catch(Exception e) {
                    logException(e);
                   failure("Exception occur in disabling constraint for table : " + tablesWithContraint.get(i) + " with error " + e.getMessage());
                }
                
            }

        }catch (Exception ex) {
          logException(ex);
        } finally{
            CustomDBConnectionUtil.closeResultSet(rs);
            if(connection !=null){
                connection.closeConnection();
            }
        }
    }

    /**
     * Method to drop the constraint for plugin
     */

    public void dropConstraint(){
        // Stores each foreign key on a schema table as child, name and definition at the same
        // index of three lists, then drops it. addConstraint later recreates each key from those
        // lists, so the lists must not be reordered.
        log("#### Drop Constraint is called since it is Plugin Setup ####");
        CustomDBConnectionUtil connection = null;
        ResultSet rs = null;

        try{
            connection = CustomDBConnectionUtil.getInstance();
            rs= connection.executeQueryStmt( "select conname as CONSTRAINTNAME, confrelid::regclass as PARENT,conrelid::regclass as CHILD, pg_catalog.pg_get_constraintdef(pg_constraint.oid, true) as CONDEF from pg_constraint where contype = 'f' AND connamespace = 'public'::regnamespace");
            while(rs.next()){
                String child = rs.getString("CHILD");
                String conname = rs.getString("CONSTRAINTNAME");
				String conDef = rs.getString("CONDEF");
				if(IdMigration.schemaTables.contains(child.toLowerCase())){
						tablesWithContraintChild.add(child);
						tablesWithContraintName.add(conname);
						tablesWithContraintDefinition.add(conDef);
				} 
            }
            for(int i = 0; i<tablesWithContraintChild.size(); i++){
                String dropConstraint = "";
                dropConstraint = "ALTER TABLE public."+tablesWithContraintChild.get(i)+" DROP CONSTRAINT " +tablesWithContraintName.get(i);
                try {
                    int result = connection.executeUpdateStmt(dropConstraint);
                    log(dropConstraint+" - "+result);
                }catch(Exception e) {
                    logException(e);
                   failure("Exception occur in dropping constraint for table : " + tablesWithContraintChild.get(i) + " with error " + e.getMessage());
                }
            }
        }catch (Exception e) {
            logException(e);
        } finally{
            CustomDBConnectionUtil.closeResultSet(rs);
        }
    }

    /**
     * Method to control autovacuum for pgsql
     * Setting the autovacuum to false before migration begins and set to true at last of the migration
     * @param enableAutovacuum
     */
    public boolean handleAutoVacuumForPGSQL(boolean enableAutovacuum){
        // ALTER SYSTEM writes the setting to the server's auto configuration file, and
        // pg_reload_conf applies it without a restart. Returns true only when both statements
        // succeed.
        boolean isDone = false;
        String operation = "off";
        if(enableAutovacuum){
            operation = "on";
        }

        String command = "ALTER SYSTEM SET AUTOVACUUM = "+operation;
        String refreshCommand = "SELECT pg_reload_conf()";
        CustomDBConnectionUtil connection = CustomDBConnectionUtil.getInstance(true);
        try {
            connection.executeUpdateStmt(command);
            connection.executeQueryStmt(refreshCommand);
            log("IdMigration:handleAutoVacuumForPGSQL :: AutoVacuum for PGSQL "+operation+" now...");
            isDone = true;
        }catch(Exception e){
            log("IdMigration:handleAutoVacuumForPGSQL :: AutoVacuum for PGSQL "+operation+" is failed...");
            logException(e);
        } 
        return isDone;
    } 

    /**
     * For mssql only. Tables having an identity column are rebuilt so that the identity values
     * are renumbered from the new id range.
     *
     * Steps to be followed :
     * 1. Create a new table tempTable by fetching all the data from the table to be migrated
     * 2. Drop identity column from the tempTable
     * 3. Add the identity column back as bigint with the new id range as seed
     * 4. Get the columns of the table to be migrated for the insert from tempTable
     * 5. Use DBCC CHECKIDENT to reseed the table with the new id range
     * 6. Delete the rows of the table to be migrated
     * 7. Turn on the SET IDENTITY_INSERT to support explicit value insert on identity column
     * 8. Insert the rows from tempTable into the table
     * 9. Drop the tempTable
     */
    public void migrateIdentityTables() {
        
        // Uses one fixed work table named tempTable, so tables are processed strictly one at a
        // time, and tempTable must not exist when a table starts. Example: input 3 gives the
        // rebuilt identity values 30,000,000, 30,000,001 and so on, in tempTable's row order.
        CustomDBConnectionUtil connection = null;
	    ResultSet rs = null;

        try{
            connection = CustomDBConnectionUtil.getInstance();
			rs = connection.executeQueryStmt("select o.name as TableName,i.COLUMNNAME as ColumnName from sys.objects o join sys.columns c on o.object_id=c.object_id join ID_MIGRATION_TABLE_STATUS i on lower(i.COLUMNNAME)=lower(c.name) and lower(i.TABLENAME)=lower(o.name) and c.is_identity=1");
            while(rs.next()) {
                // Get tables if there exist identity column
                String tableName = rs.getString("TableName");
                if(IdMigration.schemaTables.contains(tableName.toLowerCase())){
					identityTables.put(tableName, rs.getString("ColumnName"));
				} 
            }

            // Execute series of migrations only if the table is present
            if(identityTables.size() > 0){
                for (Map.Entry<String,String> entry : identityTables.entrySet()){
                    
                    ResultSet rs1 = null;
                    try {
                        // Create a temp table to get all values
                        connection.executeUpdateStmt("Select * into tempTable from "+entry.getKey());
                        // Drop identity column
                        connection.executeUpdateStmt("Alter table tempTable drop column "+entry.getValue());
                        // Add identity column
                        connection.executeUpdateStmt("Alter table tempTable add "+entry.getValue()+" bigint Identity("+ (userInputId * const_range) +",1)");
                        // Get table columns with needs to be inserted
                        rs1 = connection.executeQueryStmt("Select column_name from information_schema.columns where lower(table_name)=lower('"+entry.getKey()+"')");
                        // Columns come from the original table, identity column included. Under
                        // IDENTITY_INSERT the insert therefore copies tempTable's new identity
                        // values into it.
                        String columnNames= "";
                        while(rs1.next()) {
                            columnNames = columnNames.concat(rs1.getString("column_name")).concat(",");
                        }
                        
                        // Removes the trailing comma. If no columns were found, lastIndexOf
                        // returns -1 and substring throws; the catch below logs it.
                        columnNames = columnNames.substring(0, columnNames.lastIndexOf(","));
                        //reseed and insert the new data into table
                        connection.executeUpdateStmt("DBCC CHECKIDENT ("+entry.getKey()+",reseed,"+(const_range*userInputId)+")");
                        connection.executeUpdateStmt("delete from "+entry.getKey());
                        // Allow explicit insert into the identity table
                        connection.executeUpdateStmt("Set IDENTITY_INSERT "+entry.getKey()+" ON " );
                        String query = "insert into "+entry.getKey()+"("+columnNames+") select "+columnNames +" from tempTable";
                        connection.executeUpdateStmt(query);
                        // Revert back to default INSERT
                        connection.executeUpdateStmt("Set IDENTITY_INSERT "+entry.getKey()+" OFF " );
                        connection.executeUpdateStmt("drop table tempTable");
                    }catch (Exception e){
                        logException(e);
                        failure("Exception occur in updating identity column for table : " + entry.getKey() + " with error " + e.getMessage());
                    } finally {
                        if (rs1 != null) {
                            rs1.close();
                        }
                    }
                }
            }
        }catch (Exception ex) {
          logException(ex);
        } finally{
            CustomDBConnectionUtil.closeResultSet(rs);
            if(connection !=null){
                connection.closeConnection();
            }
        }
    }

    /**
     * Method to enable the constraints disabled in disableConstraint
     */

    public void enableConstraint(){
        // Reverses disableConstraint for every recorded table still in schemaTables. The plug-in
        // edition recreates the dropped keys through addConstraint instead. Each failure is
        // logged, and the loop continues.
        String enableConstraint = null;
        CustomDBConnectionUtil connection = null;

        try{

            if("pgsql".equalsIgnoreCase(dbType)) {
                if(isPlugin){
                    addConstraint();
                    return;
                }
                connection = CustomDBConnectionUtil.getInstance(true);
            }else {
                connection = CustomDBConnectionUtil.getInstance();
            }

            for(int i = 0; i<tablesWithContraint.size(); i++){
                if(IdMigration.schemaTables.contains(tablesWithContraint.get(i).toLowerCase())){
                    if("pgsql".equalsIgnoreCase(dbType))
                        enableConstraint = "alter table " + tablesWithContraint.get(i) + " enable trigger all";
                    else if ("mssql".equalsIgnoreCase(dbType))
    	    			enableConstraint = "alter table " + tablesWithContraint.get(i) + " CHECK CONSTRAINT ALL";
    
                    try {
                        int result = connection.executeUpdateStmt(enableConstraint);
                        log(enableConstraint+" - "+result);
                    }catch(Exception e) {
                        logException(e);
                        failure("Exception occur in enabling constraint for table : " + tablesWithContraint.get(i));
                    }
                }
            }
        }catch (Exception ex) {
          logException(ex);
        } finally{
            if(connection != null){
                connection.closeConnection();
            }
        }
    }

    /**
     * Method to add the dropped constraint for plugin
     */

    public void addConstraint(){
        // Recreates each dropped key from the three parallel lists, using the definition text
        // saved from pg_get_constraintdef.
        log("#### ADD Constraint is called since it is Plugin Setup ####");
        String addConstraint = null;
        CustomDBConnectionUtil connection = null;
        try{
            connection = CustomDBConnectionUtil.getInstance();
            for(int i = 0; i<tablesWithContraintChild.size(); i++){
                if(IdMigration.schemaTables.contains(tablesWithContraintChild.get(i).toLowerCase())){
					addConstraint = "ALTER TABLE "+tablesWithContraintChild.get(i)+" ADD CONSTRAINT " + tablesWithContraintName.get(i) + " " + tablesWithContraintDefinition.get(i);
                    try {
                        int result = connection.executeUpdateStmt(addConstraint);
                        log(addConstraint+" - "+result);
                    }catch(Exception e) {
                        logException(e);
                        failure("Exception occur in enabling constraint for table : " + tablesWithContraintChild.get(i));
                    }
                }
            }
        }catch (Exception ex) {
          logException(ex);
        } finally{
            if(connection != null){
                connection.closeConnection();
            }
        }
    }
    
    /**
     * Method to verify the migrated column value based on their tablename and columnname
     * and write the result of each table into verifiedResult.txt
     */
    public void verifyTables(long rangeID){
        
        // Reads each table=column line from TablesToCheck.txt, checks the column's min and max
        // against the new block, and writes one result line per table to verifiedResult.txt. An
        // out-of-range table sets migrationFailureStatus, which keeps AM_ManagedObject unchanged
        // in initiateMigration.
        String query = "", tableName = "";
        FileOutputStream fo = null;
        ResultSet rs = null;
        FileInputStream fis = null;
        BufferedReader br = null;

        try {
			
			File tableFile = new File(appHome + File.separator + "logs" + File.separator + "Migration" + File.separator + "TablesToCheck.txt");
			fis = new FileInputStream(tableFile);
			br = new BufferedReader(new InputStreamReader(fis));
            File resultFile = new File(appHome + File.separator + "logs" + File.separator + "Migration" + File.separator + "verifiedResult.txt");
            fo = new FileOutputStream(resultFile);

            String output = "";

            if (!IdMigration.conn.getConnectionStatus()) {
        		IdMigration.conn = CustomDBConnectionUtil.getInstance();
            }
        
            log("No migrated data exist in following tables");
            strayLog("TableName\t|\tColumnName\n");
			
			while((tableName = br.readLine()) != null){
                try{
                    if(tableName != null && !"".equals(tableName.trim())){
                        
                        // tables[0] is the table, and tables[1] is either the column or the
                        // cast(... as BIGINT) expression written by the migration passes.
                        String[] tables = tableName.split("=");

                        // globalconfig entry can have value without migration or it may have -1
                        if("am_globalconfig".equalsIgnoreCase(tables[0])){

                            ResultSet rs1 = null;
                            try {
                                rs1 = IdMigration.conn.executeQueryStmt("Select CONDITION from ID_MIGRATION_TABLE_STATUS where TABLENAME='AM_GLOBALCONFIG'");
                                if (rs1.next()) {
                                    // AM_GLOBALCONFIG values pass when they are -1 or at least the
                                    // new block start. A failing value is reported but does not
                                    // set migrationFailureStatus.
                                    query = "Select Name,cast(" + tables[1] + " as BIGINT) as value" + " from " + tables[0] + " where " + rs1.getString("CONDITION");
                                    rs = IdMigration.conn.executeQueryStmt(query);
                                    try {
                                        while (rs.next()) {
                                            long value = rs.getLong("value");
                                            if (value != -1 && value < rangeID) {
                                                output = tables[0] + "\t|\t" + tables[1] + "\t|\t Name : " + rs.getString("Name") + " value : " + value + "\t|\tNot Migrated Properly";
                                            }
                                        }
                                    } finally {
                                        IdMigration.conn.closeResultSet(rs);
                                        rs = null;
                                    }
                                }
                            } catch (Exception e) {
                                logException(e);
                                failure("Table failed to test: " + tableName + " with error " + e.getMessage());
                            } finally {
                                IdMigration.conn.closeResultSet(rs1);
                            }
                        }else {
                            // Only values of at least 10,000,000 are checked, so fixed low ids
                            // never count against a table.
                            query = "SELECT MAX(" + tables[1] + ") as MaxID, MIN(" + tables[1] + ") as MinID from " + tables[0] + " where " + tables[1] + " >= 10000000";
                            rs = IdMigration.conn.executeQueryStmt(query);
                            try {

                                if (rs.next()) {
                                    long maxValue = rs.getLong("MaxID");
                                    long minValue = rs.getLong("MinID");

                                    // Worked ranges for new block 30,000,000: ordinary columns
                                    // pass within 30,000,000..39,999,999. Relation columns and any
                                    // AUDITID column pass within 150,000,000..199,999,999, five
                                    // times the block.
                                    if (relationTables.contains(tables[0]) && maxValue < 5 * (rangeID + const_range) && minValue >= 5 * rangeID) {
                                        output = tables[0] + "\t|\t" + tables[1] + "\t|\tMin ID : " + minValue + "  Max ID : " + maxValue + "\t|\tMigrated Properly";
                                    }else if("AUDITID".equals(tables[1]) && maxValue < 5 * (rangeID + const_range) && minValue >= 5 * rangeID){
                                        output = tables[0] + "\t|\t" + tables[1] + "\t|\tMin ID : " + minValue + "  Max ID : " + maxValue + "\t|\tMigrated Properly";
                                    }else if (maxValue < (rangeID + const_range) && minValue >= rangeID) {
                                        output = tables[0] + "\t|\t" + tables[1] + "\t|\tMin ID : " + minValue + "  Max ID : " + maxValue + "\t|\tMigrated Properly";
                                    }else if (rs.getString("MaxID") == null || rs.getString("MinID") == null) {
                                        log(tables[0] + "\t|\t" + tables[1] + "\t|\t" + rs.getString("MaxID") + "\t|\t" + rs.getString("MinID"));
                                        continue;
                                    }else if (minValue / const_range != userInputId && (maxValue / const_range) == userInputId) {
                                        strayLog(tables[0] + "\t|\t" + tables[1] + "\t|\tMin : " + minValue + "\t|\tMax : " + maxValue);
                                        continue;
                                    } else {
                                        migrationFailureStatus = true;
                                        output = tables[0] + "\t|\t" + tables[1] + "\t|\tMin ID : " + minValue + "  Max ID : " + maxValue + "\t|\tNot Migrated Properly";
                                    }
                                }
                            } finally {
                                IdMigration.conn.closeResultSet(rs);
                                rs = null;
                            }
                        }
                        byte[] outLine = (output + "\n").getBytes();
                        fo.write(outLine);
                        output = "";
						query = "";
                    }
                }
				catch(SQLException ex){
					// A closed connection is replaced so the remaining tables can still be
					// checked.
					if(ex.getMessage().indexOf("Connection object is closed") != -1){
						IdMigration.conn = CustomDBConnectionUtil.getInstance();
					}
					failure("Table failed to test: " + tableName);
					logException(ex);
				}
                catch(Exception e){
                    failure("Table failed to test: " + tableName);
                    logException(e);
                }
            }
            
        }catch (Exception s){
            logException(s);
        } finally {
            try{
				if(rs != null){
        			rs.close();
				}
				if(br != null){
        			br.close();
				}
				if(fo != null){
					fo.close();
				}
				if(fis != null){
					fis.close();
				}
            }catch (Exception e){
                logException(e);
            }
        }
    }    

    /**
     * Dump the entries into a file which is to verify above   
     */
    public void writeTablesInFile(){
        // Splits the tables buffer on ";" and writes each table=column pair on its own line,
        // overwriting any earlier TablesToCheck.txt. Duplicates are kept, so a table may be
        // checked more than once.
        FileOutputStream fo = null;
        try {
            File tableFile = new File(appHome + File.separator + "logs" + File.separator + "Migration" + File.separator + "TablesToCheck.txt");
            fo = new FileOutputStream(tableFile);
            StringTokenizer st = new StringTokenizer(tables.toString(), ";");
           while(st.hasMoreTokens()) {
               String table = st.nextToken();
               if (table != null) {
                   byte[] tableName = (table + "\n").getBytes();
                   fo.write(tableName);

               }
            }
        }catch (Exception s){
            logException(s);
        }finally{
            try{
                if (fo != null) {
                    fo.close();
                }
            }catch (Exception e){
                logException(e);
            }
        }
    }

    /**
     * Creating the loggers, which differ for each type of error
     */
    public void createLoggerForIdMigration() {
        // Each logger gets its own file in logs/Migration, rotated across up to 30 files of about
        // 10,000,000 bytes each. Parent handlers are turned off so messages stay out of the
        // console. mkdir creates only the last directory, so logs must already exist.
        try {
            elog = Logger.getLogger("IdMigration_Failure");
            mlog = Logger.getLogger("IdMigration");
            strayEntry = Logger.getLogger("strayEntry");

            String logHome = appHome + File.separator + "logs";
            File logPath = new File(logHome + File.separator + "Migration");
            if (!logPath.exists()){
                logPath.mkdir();
            }
            FileHandler fh = new FileHandler(logHome + File.separator + "Migration" + File.separator + "IdMigrationFailure.log", 10000000, 30, false);
            fh.setFormatter(new MyFormatter());
            elog.addHandler(fh);
            elog.setUseParentHandlers(false);

            FileHandler fhandler = new FileHandler(logHome + File.separator + "Migration" + File.separator + "IdMigratedTables.log", 10000000, 30, false);
            fhandler.setFormatter(new MyFormatter());
            mlog.addHandler(fhandler);
            mlog.setUseParentHandlers(false);

            // For log the exceptions which throws at runtime
            exlog = Logger.getLogger("IdMigration_Exception");
            FileHandler exfh = new FileHandler(logHome + File.separator + "Migration" + File.separator + "IdMigrationException.log", 10000000, 30, false);
            exfh.setFormatter(new MyFormatter());
            exlog.addHandler(exfh);
            exlog.setUseParentHandlers(false);

            FileHandler stray = new FileHandler(logHome + File.separator + "Migration" + File.separator + "strayEntries.log", 10000000, 30, false);
            stray.setFormatter(new MyFormatter());
            strayEntry.addHandler(stray);
            strayEntry.setUseParentHandlers(false);

        } catch (IOException e){
            logException(e);
        }
    }

    /**
     * Records only the stack frames, not the exception's type or message, in
     * IdMigrationException.log.
     */
    public void logException(Exception e) {
        exlog.log(Level.SEVERE, "[" + new Date() + "] " + Arrays.toString(e.getStackTrace()));
    }

    /**
     * Progress goes to IdMigratedTables.log at SEVERE, the highest level, so no level filter drops
     * it.
     */
    public void log(String message){
        mlog.log(Level.SEVERE, "[" + new Date() + "] " + message);
    }

    /**
     * Failures go to IdMigrationFailure.log. These entries are what the final console message
     * tells the user to check.
     */
    public void failure(String message){
        elog.log(Level.SEVERE, "[" + new Date() + "] " + message);
    }

    /**
     * Values and tables that were left unmigrated, or are suggested for dropping or truncating, go
     * to strayEntries.log.
     */
    public void strayLog(String strayinfo) {
        strayEntry.log(Level.INFO,strayinfo);
    }
    
    /**
     * Moves AM_ManagedObject ids to their mapped values. It runs last, only when nothing earlier
     * failed. A failure throws DBException; initProcess catches it and closes the status row as
     * FAILED.
     */
    public void updateMOTable() throws DBException{
		

        try {
            String updateQuery = "update AM_ManagedObject set RESOURCEID = NEW_SERVERID_MAPPING.MigrationID "+ "from NEW_SERVERID_MAPPING where AM_ManagedObject.RESOURCEID = NEW_SERVERID_MAPPING.RESOURCEID and AM_ManagedObject.RESOURCEID >= "+const_range;
            log(updateQuery);
            
            IdMigration.conn.executeUpdateStmt(updateQuery);
            
        } catch (Exception e) {
            failure("Fail to update the MO table");
            e.printStackTrace();
            migrationFailureStatus = true;
            throw new DBException("AM_ManagedObject table not updated. Terminating migration");
        }
    }

    /**
     * Backs up the table, then drops MigrationID and empties NEW_SERVERID_MAPPING so
     * addDummyColumn can rebuild it. The backup is attempted before the drop, and its own failure
     * does not stop the cleanup.
     */
    public void cleanupMigrationTable() throws DBException {
        dumpTableBeforeCleanup("NEW_SERVERID_MAPPING");
        try {
            IdMigration.conn.executeUpdateStmt("ALTER TABLE NEW_SERVERID_MAPPING DROP COLUMN MigrationID");
            IdMigration.conn.executeUpdateStmt("delete from NEW_SERVERID_MAPPING");
        } catch (Exception e) {
            failure("Fail to drop migration column in NEW_SERVERID_MAPPING table");
            logException(e);
            migrationFailureStatus = true;
            throw new DBException("cleanupMigrationTable ::  NEW_SERVERID_MAPPING table not updated. Terminating migration");
        }
    }

    // Secondary MO
    private void addSecondaryMOMapping() throws DBException {
        // Builds NEW_SECONDARY_MO_MAPPING like the primary map, but in the secondary range.
        // Example: old block 10,000,000 and input 3 give old secondary start 10,000,000,000 and
        // new start 30,000,000,000. Rows at or above the old start are numbered upward from the
        // new start. The step is skipped when am_secondary_managedobject does not exist.
        if (!isTablePresent("am_secondary_managedobject")) {
            log("am_secondary_managedobject does not exist. Skipping secondary MO mapping.");
            return;
        }
        ResultSet rs = null;
        try {
            // Integer division drops any remainder below a whole block before scaling to the
            // secondary width.
            long currentSecondaryRange = (serverIdRange / const_range) * const_secondary_range;
            long newSecondaryId = userInputId * const_secondary_range;

            log("\n\n ---Setting up NEW_SECONDARY_MO_MAPPING for am_secondary_managedobject (range " + newSecondaryId + ")---\n");
            rs = IdMigration.conn.executeQueryStmt(
                "Select column_name from information_schema.columns where upper(table_name)='NEW_SECONDARY_MO_MAPPING' and lower(column_name)='migrationid'");
            try {
                if (rs.next()) {
                    cleanupSecondaryMigrationTable();
                }
            } finally {
                closeResultSet(rs);
                rs = null;
            }

            IdMigration.conn.executeUpdateStmt(
                "INSERT INTO NEW_SECONDARY_MO_MAPPING SELECT RESOURCEID FROM am_secondary_managedobject " +
                "WHERE RESOURCEID >= " + currentSecondaryRange + " ORDER BY 1 ASC");

            if (dbType.equalsIgnoreCase("pgsql")) {
                String alterQuery = "ALTER TABLE NEW_SECONDARY_MO_MAPPING ADD COLUMN MigrationID BIGSERIAL";
                String updateQuery = "UPDATE NEW_SECONDARY_MO_MAPPING SET MigrationID = MigrationID + " + newSecondaryId;
                log(alterQuery);
                IdMigration.conn.executeUpdateStmt(alterQuery);
                log(updateQuery);
                IdMigration.conn.executeUpdateStmt(updateQuery);
                IdMigration.conn.executeUpdateStmt("UPDATE NEW_SECONDARY_MO_MAPPING SET MigrationID = " + newSecondaryId + " WHERE RESOURCEID = " + currentSecondaryRange);
            } else if (dbType.equalsIgnoreCase("mssql")) {
                String alterQuery = "ALTER TABLE NEW_SECONDARY_MO_MAPPING ADD MigrationID BIGINT Identity(" + newSecondaryId + ",1)";
                log(alterQuery);
                IdMigration.conn.executeUpdateStmt(alterQuery);
            }
        } catch (Exception e) {
            failure("Exception in addSecondaryMOMapping: " + e.getMessage());
            migrationFailureStatus = true;
            throw new DBException("Unable to set up secondary MO mapping. Migration terminated");
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Same cleanup as cleanupMigrationTable, applied to the secondary map.
     */
    public void cleanupSecondaryMigrationTable() throws DBException {
        dumpTableBeforeCleanup("NEW_SECONDARY_MO_MAPPING");
        try {
            IdMigration.conn.executeUpdateStmt("ALTER TABLE NEW_SECONDARY_MO_MAPPING DROP COLUMN MigrationID");
            IdMigration.conn.executeUpdateStmt("DELETE FROM NEW_SECONDARY_MO_MAPPING");
        } catch (Exception e) {
            failure("Fail to drop migration column in NEW_SECONDARY_MO_MAPPING table");
            e.printStackTrace();
            migrationFailureStatus = true;
            throw new DBException("cleanupSecondaryMigrationTable :: NEW_SECONDARY_MO_MAPPING table not updated. Terminating migration");
        }
    }

    /**
     * Writes the table to Temp_CoreTables_IDMigration/<table>_backup_<yyyy_MM_dd_HH_mm_ss>.csv
     * with a header row and ^ as separator; NULL values are written as the text null. Any error is
     * only logged, so the cleanup that follows still runs.
     */
    private void dumpTableBeforeCleanup(String tableName) {
        String tempFolder = appHome + File.separator + "Temp_CoreTables_IDMigration";
        File dir = new File(tempFolder);
        if (!dir.exists()) dir.mkdir();
        String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        String outputFile = tempFolder + File.separator + tableName + "_backup_" + timestamp + ".csv";
        PrintWriter writer = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = IdMigration.conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + tableName);
            writer = new PrintWriter(new FileWriter(outputFile));
            ResultSetMetaData meta = rs.getMetaData();
            int columnCount = meta.getColumnCount();
            log("Backing up " + tableName + " to " + outputFile);
            for (int i = 1; i <= columnCount; i++) {
                writer.print(meta.getColumnName(i));
                if (i < columnCount) writer.print("^");
            }
            writer.println();
            while (rs.next()) {
                for (int i = 1; i <= columnCount; i++) {
                    writer.print(rs.getString(i));
                    if (i < columnCount) writer.print("^");
                }
                writer.println();
            }
            log("Backup written to " + outputFile);
        } catch (Exception e) {
            log("Failed to back up " + tableName + " before cleanup: " + e.getMessage());
            logException(e);
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * Applies the secondary map to am_secondary_managedobject for ids at or above the old
     * secondary start. It is skipped when either table is missing; otherwise an error fails the
     * run through DBException.
     */
    public void updateSecondaryMOTable() throws DBException {
        if (!isTablePresent("am_secondary_managedobject") || !isTablePresent("NEW_SECONDARY_MO_MAPPING")){
            log("am_secondary_managedobject or NEW_SECONDARY_MO_MAPPING not present. Skipping secondary MO update.");
            return;
        }
        try {
            long currentSecondaryRange = (serverIdRange / const_range) * const_secondary_range;
            String updateQuery = "UPDATE am_secondary_managedobject SET RESOURCEID = NEW_SECONDARY_MO_MAPPING.MigrationID " +
                    "FROM NEW_SECONDARY_MO_MAPPING " +
                    "WHERE am_secondary_managedobject.RESOURCEID = NEW_SECONDARY_MO_MAPPING.RESOURCEID " +
                    "AND am_secondary_managedobject.RESOURCEID >= " + currentSecondaryRange;
            log(updateQuery);
            IdMigration.conn.executeUpdateStmt(updateQuery);
            log("am_secondary_managedobject updated with secondary range " + (userInputId * const_secondary_range));
        } catch (Exception e) {
            failure("Fail to update am_secondary_managedobject table");
            logException(e);
            migrationFailureStatus = true;
            throw new DBException("am_secondary_managedobject table not updated. Terminating migration");
        }
    }

    private void updateServerIDRangeForSequenceTables() {
        // Resets the id source of three tables whose ids come from a sequence or identity, so new
        // rows continue after the migrated maximum.
        updateSequence("AM_OAUTHPROVIDER", "PROVIDERID", "AM_OAUTHPROVIDER_PROVIDERID_seq");
        updateSequence("AM_SAML_ADFS_DETAILS", "CONFIGID", "AM_SAML_ADFS_DETAILS_CONFIGID_seq");
        updateSequence("AM_WEB_TOKEN_DETAILS", "TOKENID", "AM_WEB_TOKEN_DETAILS_TOKENID_seq");
    }

    /**
     * Reads the highest id and either restarts the sequence (PostgreSQL) or reseeds the identity
     * (MS SQL) with max + 1. Example: max 30,000,041 with new block 30,000,000 gives 30,000,042.
     * If the max is still below the new block start, the table counts as not migrated and nothing
     * changes. Missing or empty tables are skipped.
     */
    private void updateSequence(String tableName, String columnName, String sequenceName) {
        if (!isTablePresent(tableName)) {
            log(String.format("IdMigration:: updateServerIDRangeForSequenceTables :: Table %s does not exist. Skipping sequence update.", tableName));
            return;
        }

        if(isTableEmpty(tableName)){
            return;
        }

        ResultSet resultSet = null;
        try {
            String query = String.format("SELECT %s FROM %s ORDER BY %s DESC", columnName, tableName, columnName);
            resultSet = IdMigration.conn.executeQueryStmt(query);

            if (resultSet.next()) {
                long startRange = resultSet.getLong(columnName);
                if ("pgsql".equals(dbType)) {
                    query = String.format("ALTER SEQUENCE %s RESTART WITH %d", sequenceName, startRange + 1);
                } else {
                    query = String.format("DBCC CHECKIDENT ('%s', RESEED, %d)", tableName, startRange + 1);
                }

                // If the entries are not migrated properly executing these queries will lead to improper insertion,
                // so avoid the case and updating sequence table only when tables are migrated.

                if (userInputId * const_range <= startRange) {
                    IdMigration.conn.executeUpdateStmt(query);
                    log(String.format("IdMigration:: updateServerIDRangeForSequenceTables :: Altered the %s sequence with range %d", tableName, startRange + 1));
                } else {
                    log(String.format("IdMigration:: updateServerIDRangeForSequenceTables :: %s is not migrated properly, unable to execute the following query :: %s", tableName, query));
                }
            }
        } catch (Exception e) {
            logException(e);
        } finally {
            CustomDBConnectionUtil.closeResultSet(resultSet);
        }
    }

    //Check table exist or not
    private boolean isTablePresent(String tableName){
        // Case-insensitive check. The cache is loaded on the first call, and a miss is re-checked
        // against INFORMATION_SCHEMA so that tables created since loading are found and cached. A
        // failed query counts as absent.
        if(tableCache == null){
            loadTableCache();
        }
        String lower = tableName.toLowerCase();
        if(tableCache.contains(lower)){
            return true;
        }
        ResultSet resultSet = null;
        try{
            resultSet = IdMigration.conn.executeQueryStmt(String.format("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE lower(TABLE_NAME) = '%s'", lower));
            if(resultSet.next()){
                tableCache.add(lower);
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            logException(e);
            return false;
        }finally{
            closeResultSet(resultSet);
        }
    }

    /**
     * Loads every table name visible in INFORMATION_SCHEMA.TABLES, in lower case. On error the set
     * may be only partly filled but is no longer null, so the load is not retried.
     */
    private void loadTableCache(){
        tableCache = new HashSet<>();
        ResultSet resultSet = null;
        try{
            resultSet = IdMigration.conn.executeQueryStmt("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES");
            while(resultSet.next()){
                tableCache.add(resultSet.getString("TABLE_NAME").toLowerCase());
            }
            log("Table cache loaded with " + tableCache.size() + " entries.");
        }catch(Exception e){
            logException(e);
        }finally{
            CustomDBConnectionUtil.closeResultSet(resultSet);
        }
    }


    /**
     * Creates any of the four helper tables that are missing, before any of them is read or
     * written.
     */
    private void checkAndCreateTables(){
        createTableIfNotExists("ID_MIGRATION_STATUS");
        createTableIfNotExists("ID_MIGRATION_TABLE_STATUS");
        createTableIfNotExists("NEW_SERVERID_MAPPING");
        createTableIfNotExists("NEW_SECONDARY_MO_MAPPING");
    }

    /**
     * tableCache is non-null here because isTablePresent just ran. A failed CREATE is only logged.
     */
    private void createTableIfNotExists(String tableName){
        if(!isTablePresent(tableName)){
            log("Table " + tableName + " does not exist. Creating now...");
            String createQuery = getCreateTableQuery(tableName);
            if(createQuery != null){
                try{
                    IdMigration.conn.executeUpdateStmt(createQuery);
                    tableCache.add(tableName.toLowerCase());
                    log("Successfully created table: " + tableName);
                }catch(Exception e){
                    log("Error while creating table: " + tableName);
                    logException(e);
                }
            }else{
                log("No create query found for table: " + tableName);
            }
        }
    }

    /**
     * Returns the dialect's CREATE TABLE statement, or null for an unknown name. Any dbType other
     * than pgsql gets the IDENTITY form. The mapping tables start with RESOURCEID only;
     * MigrationID is added during the run.
     */
    private String getCreateTableQuery(String tableName){
        if("pgsql".equals(dbType)){
            switch(tableName){
                case "ID_MIGRATION_STATUS":
                    return "CREATE TABLE ID_MIGRATION_STATUS(ID SERIAL NOT NULL, STARTTIME BIGINT, ENDTIME BIGINT, FROM_SERVERID BIGINT, TO_SERVERID BIGINT, STATUS VARCHAR(10), MESSAGE VARCHAR(300), PRIMARY KEY (ID))";
                case "ID_MIGRATION_TABLE_STATUS":
                    return "CREATE TABLE ID_MIGRATION_TABLE_STATUS(ID SERIAL NOT NULL, TABLENAME VARCHAR(100), TABLETYPE VARCHAR(10), COLUMNNAME VARCHAR(100), COLUMNTYPE VARCHAR(10), CONDITION VARCHAR(1000), ADMINMIGRATION VARCHAR(3) DEFAULT 'YES', PRIMARY KEY (ID))";
                case "NEW_SERVERID_MAPPING":
                    return "CREATE TABLE NEW_SERVERID_MAPPING(RESOURCEID BIGINT NOT NULL, PRIMARY KEY (RESOURCEID))";
                case "NEW_SECONDARY_MO_MAPPING":
                    return "CREATE TABLE NEW_SECONDARY_MO_MAPPING(RESOURCEID BIGINT NOT NULL, PRIMARY KEY (RESOURCEID))";
            }
        } else {
            switch(tableName){
                case "ID_MIGRATION_STATUS":
                    return "CREATE TABLE ID_MIGRATION_STATUS(ID INTEGER NOT NULL IDENTITY, STARTTIME BIGINT, ENDTIME BIGINT, FROM_SERVERID BIGINT, TO_SERVERID BIGINT, STATUS VARCHAR(10), MESSAGE VARCHAR(300), PRIMARY KEY (ID))";
                case "ID_MIGRATION_TABLE_STATUS":
                    return "CREATE TABLE ID_MIGRATION_TABLE_STATUS(ID INTEGER NOT NULL IDENTITY, TABLENAME VARCHAR(100), TABLETYPE VARCHAR(10), COLUMNNAME VARCHAR(100), COLUMNTYPE VARCHAR(10), CONDITION VARCHAR(1000), ADMINMIGRATION VARCHAR(3) DEFAULT 'YES', PRIMARY KEY (ID))";
                case "NEW_SERVERID_MAPPING":
                    return "CREATE TABLE NEW_SERVERID_MAPPING(RESOURCEID BIGINT NOT NULL, PRIMARY KEY (RESOURCEID))";
                case "NEW_SECONDARY_MO_MAPPING":
                    return "CREATE TABLE NEW_SECONDARY_MO_MAPPING(RESOURCEID BIGINT NOT NULL, PRIMARY KEY (RESOURCEID))";
            }
        }
        return null;
    }

    // Post verifications for core tables
    public void postVerficationQueries() {

        // Logs the min and max ids of five core tables for manual checking; unlike verifyTables,
        // it sets no flag. One Statement is reused, and executeAndPrint closes each result set
        // before the next query. The first exception, such as a missing secondary table, stops the
        // remaining queries.
        String query1 = "SELECT MIN(resourceid) AS Min_AM_ManagedObject, MAX(resourceid) AS Max_AM_ManagedObject FROM AM_ManagedObject WHERE resourceid > 10000000";
        String query2 = "SELECT MIN(Id) AS Min_Alert, MAX(Id) AS Max_Alert FROM Alert";
        String query3 = "SELECT MIN(Id) AS Min_Event, MAX(Id) AS Max_Event FROM Event";
        String query4 = "SELECT MIN(RELATIONSHIPID) AS Min_AM_PARENTCHILDMAPPER, MAX(RELATIONSHIPID) AS Max_AM_PARENTCHILDMAPPER FROM AM_PARENTCHILDMAPPER";
        String query5 = "SELECT MIN(resourceid) AS Min_AM_Secondary_ManagedObject, MAX(resourceid) AS Max_AM_Secondary_ManagedObject FROM AM_Secondary_ManagedObject WHERE resourceid > 10000000000";

        Statement stmt = null;

        try {
            stmt = IdMigration.conn.createStatement();

            executeAndPrint(stmt, query1, "Min_AM_ManagedObject", "Max_AM_ManagedObject", "AM_ManagedObject");
            executeAndPrint(stmt, query2, "Min_Alert", "Max_Alert", "Alert");
            executeAndPrint(stmt, query3, "Min_Event", "Max_Event", "Event");
            executeAndPrint(stmt, query4, "Min_AM_PARENTCHILDMAPPER", "Max_AM_PARENTCHILDMAPPER", "AM_PARENTCHILDMAPPER");
            executeAndPrint(stmt, query5, "Min_AM_Secondary_ManagedObject", "Max_AM_Secondary_ManagedObject", "AM_Secondary_ManagedObject");

        } catch (Exception e) {
            logException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                log("Exception occur in closing statement");
                logException(e);
            }
        }
    }

    /**
     * Logs min and max from a one-row result; NULL values appear as 0 through getLong.
     */
    private void executeAndPrint(Statement stmt, String query, String minLabel, String maxLabel, String tableName) throws SQLException {
        try (ResultSet rs = stmt.executeQuery(query)) {
            if (rs.next()) {
                log(tableName + " (Min : Max)  --> " + rs.getLong(minLabel) + " : " + rs.getLong(maxLabel));
            } else {
                log("No results found for query: " + query);
            }
        }
    }

    // Dump the core tables that is part of migration
    public void dumpCoreTables(){
        // Writes each present core table to Temp_CoreTables_IDMigration/<table>.csv with a header
        // row and ^ separators, replacing earlier dumps of the same name. A failure on one table
        // is logged, and the next table is still dumped.
        String[] tableNames = {"ALERT","EVENT","AM_PARENTCHILDMAPPER","NEW_SERVERID_MAPPING","AM_ManagedObject","AM_Secondary_ManagedObject"};

        String tempFolder =  appHome + File.separator + "Temp_CoreTables_IDMigration";
        File file = new File(tempFolder);
		if(!file.exists()){
			file.mkdir();
		}
        for(String table : tableNames){
            if(!isTablePresent(table)){
                continue;
            }
            String outputFile = file.getPath() + File.separator + table + ".csv";
            PrintWriter writer = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = IdMigration.conn.createStatement();
                rs = stmt.executeQuery("SELECT * FROM " + table);
                writer = new PrintWriter(new FileWriter(outputFile));

                ResultSetMetaData meta = rs.getMetaData();
                int columnCount = meta.getColumnCount();

                log("Dumping Table : " + table + " to :: " + outputFile);

                for (int i = 1; i <= columnCount; i++) {
                    writer.print(meta.getColumnName(i));
                    if (i < columnCount)
                        writer.print("^");
                }
                writer.println();

                while (rs.next()) {
                    for (int i = 1; i <= columnCount; i++) {
                        writer.print(rs.getString(i));
                        if (i < columnCount)
                            writer.print("^");
                    }
                    writer.println();
                }
                log("Data written to " + outputFile);

            } catch (Exception e) {
                logException(e);
            } finally {
                try{
                    if(writer != null)
                        writer.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
                closeStatement(stmt);
            }
        }
    }

    /**
     * Closes a statement if present and prints any error rather than throwing it.
     */
    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the statement behind a result set, which under JDBC also closes the result set.
     * Errors are ignored.
     */
    public static void closeStatement(ResultSet rs) {
        try {
            if (rs != null) {
                rs.getStatement().close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * For a PreparedStatement only the result set is closed and the statement stays open. For any
     * other statement the statement itself is closed, which also closes its result set.
     */
    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                if (rs.getStatement() instanceof PreparedStatement) {
                    rs.close();
                } else {
                    closeStatement(rs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
