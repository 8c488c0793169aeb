/*
 * Registers and upgrades the monitor types described by XML files under conf/CustomMonitors and
 * conf/PreCustomMonitors, then runs data fixes, cache loads and archival setup at startup.
 * callMain waits for the server framework, loads the custom files through a thread pool
 * (createMonitor per file), loads the pre-configured files, checks each type's data tables, and
 * then runs service-pack fixes and cache initialisation in a fixed order. For each file
 * createMonitor takes one of three paths: it creates a new type, it upgrades an existing type
 * whose stored VERSION differs by diffing stored and parsed scalar, tabular and event attributes,
 * or it only refreshes caches when nothing changed. The static fields cmdone, loadpendingfiles,
 * newMonitorCount, typeVstableVsCreatestatus and typeVsTableTodelete are shared by the pool
 * threads and by later callers. Most database errors are printed and swallowed, so one failing
 * step or file does not stop the rest of startup.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorMigration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.confmonitor.ConfTablesArchival;
import com.adventnet.appmanager.server.confmonitor.ConfTablesCleanup;
import com.adventnet.appmanager.server.confmonitor.ConfTablesHandler;
import com.adventnet.appmanager.server.confmonitor.ConfTablesImpl;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.confparser.ConfSNMPXMLParser;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorTypesCache;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.utilities.file.FileUtils;
import com.me.apm.genai.framework.modules.monitorinsight.config.InsightConfigManager;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * Started as a RunProcessInterface process: callMain does all of the work and shutDown does
 * nothing, so no resources are released on stop.
 */
public class MonitorsAdder implements RunProcessInterface {

    /**
     * Set to true only when the first try block of callMain finishes without an exception;
     * isInitialized returns it, so a failure in custom-monitor loading or migration leaves it
     * false even though the rest of callMain still runs.
     */
    private boolean initialized = false;
    /**
     * Static, so every instance and caller of isCmdone sees the same value. addAMCustomMonitors
     * sets it to false at its start and back to true only if it finishes without an exception;
     * loadPreConfMonitors sets it to true afterwards whenever its own file listing succeeds.
     */
    private static boolean cmdone = false;

    /**
     * Once true, createMonitor stops returning early for files that the configuration marks as
     * load-later. It is set before the second pass over pending files and is never reset, so later
     * calls in the same JVM also process such files at once.
     */
    private static boolean loadpendingfiles = false;
    /**
     * Counts types created by createMonitor outside data pre-population, across both loading
     * passes, because it is static. loadCustomMonitorFiles reads it to decide whether to push the
     * next conf-table creation schedule out by seven days. It is incremented from pool threads.
     */
    private static int newMonitorCount = 0;
    /**
     * Maps a type id to Properties of table name to its stored CREATEMO_FOR_ROWS value.
     * checkTableCreateMoStatus replaces the whole map whenever the requested id is missing, so it
     * holds entries for at most one type at a time.
     */
    private static HashMap<Integer,Properties> typeVstableVsCreatestatus = null;
    /**
     * Monitor name to a comma-joined list of table names that exist in AM_SCRIPT_TABLES but are no
     * longer in the parsed XML. invokeTabularChanges appends to it, for example "disk" and then
     * "net" become "disk,net". It is public and is only filled in this class.
     */
    public static HashMap<String,String> typeVsTableTodelete = new HashMap<>();

    /**
     * Lets other startup code poll whether loading of the custom monitor definitions has finished;
     * see the cmdone field for when the value flips.
     */
    public static boolean isCmdone() {
        return cmdone;
    }

    public void callMain(String[] args) {
            System.out.println("The CallMain of the MonitorsAdder invoked");
            try {
                // Polls every 500 ms with no timeout, so callMain blocks here until the framework
                // has inserted its dynamic queries; the monitor types below depend on those
                // queries.
                while(!AMServerFramework.dynamicQueriesInserted) {
                    try{
                        Thread.sleep(500);
                    }catch(Exception exc)    {
                        exc.printStackTrace();
                    }
                }
                // Runs before any XML is loaded. The method guards itself with a global config
                // key, so it does its work only once per installation.
                enableMessageForRabbitMQNOMOConvertion();
                // Custom monitors are loaded first so that their types and type ids exist before
                // the pre-configured files and the table check below run.
                addAMCustomMonitors();
                loadPreConfMonitors();
                // Runs after both loading passes, so the type rows it scans in AM_MONITOR_TYPES
                // include the types just registered.
                createMissingTables();
                //Initiating migration only after addAMCustomMonitors finishes
                ConfMonitorMigration confMigration = new ConfMonitorMigration();
                // Migration and the cleanup thread started next both rely on the type rows and
                // caches built by the three calls above.
                confMigration.initConfMonitorMigration();
                AMLog.debug("MonitorsAdder.. Going to load attributes cache ...");
                (new ConfTablesCleanup()).start();
                // Reached only when every step above succeeded; any exception skips it but not the
                // fixes that follow.
                initialized = true;
            }    catch (Exception exc) {
                exc.printStackTrace();
            }

            // The fixes sit outside the try block above, so they run even when loading or
            // migration failed.
            AMServicePackFixes16 servicePackFixes16 = new AMServicePackFixes16();
            servicePackFixes16.updateNewArgsValueForOffice365AndChildMonitors();
            AMServicePackFixes16.enableHardwareDCForESXMonitors();
            servicePackFixes16.updateResolvedHostforConfMonitors();
            servicePackFixes16.enableDcComponentsForJBossMonitors();
            servicePackFixes16.updateStopDiscoveryForExistingAzureMonitors();
            servicePackFixes16.updateAzureServicesForExistingAzureMonitors();
            servicePackFixes16.updateWinRMArgsForExistingIISServers();

            AMServicePackFixes17 servicePackFixes17 = new AMServicePackFixes17();
            servicePackFixes17.useMySQLJarForExistingMySQLMonitors();
            servicePackFixes17.updateAuthTypeForRedisMonitor();
            servicePackFixes17.updateRBMUserAgents();
            servicePackFixes17.migrateIBMWebsphereMQRetainRow();
            servicePackFixes17.updateReportsEnabledAttributeForSSLMonitor();
            servicePackFixes17.updateOracleRACInstanceAllowEdit();
            servicePackFixes17.updateOraclePDBInstanceAllowEdit();
            servicePackFixes17.deleteRetainedExetimeQueriesinQueryMonitor();
            servicePackFixes17.updateGuestOSIPOptionForAzureVMMonitors();
            // This local helper runs among the second group of fixes; it calls one of that group's
            // methods itself and then deletes a single attribute from one hard-coded type.
            deleteUnusedAttributesInDamengDBMonitor();
            servicePackFixes17.updateOracleRegexFilterColumnToEmpty();

            AMServicePackFixes18 servicePackFixes18 = new AMServicePackFixes18();
            servicePackFixes18.updateWCMExcludeDomainsDefaultValue();
            servicePackFixes18.migratePgsqlLrqIgnorePatterns();

            try
            {
                // The caches are built after all data fixes, so they read the corrected attribute
                // and type rows. The block has a single catch, so a failure in one call skips the
                // remaining cache loads in it.
                AttributesGlobalCache.initialize();
                loadUncachedAttributes();
                ConfMonitorConfiguration.getInstance().loadMonitorTypes();
                ConfMonitorUtil.deleteAttListConvertedFromConfToPerf();    
                MonitorTypesCache.initialize();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            try
            {
                AMLog.debug("loadAllReportAttIds called from MonitorAdder");
                // ReportUtil keeps its own flag, so report attribute ids are loaded only once even
                // if another component got there first.
                boolean isinvokedAlready = ReportUtil.getisInvokedAlready();
                if(!isinvokedAlready)
                {
                    ReportUtil.loadAllReportAttIds();
                }
                else
                {
                    AMLog.debug("loadAllReportAttIds already invoked from ReportForm");
                }
                AMLog.debug("SuccessFully loaded all Attributes");
            }
            catch(Exception e)
            {
                AMLog.debug("StartUp --> MonitorAdder--> Failed loading Report Attributes for all servers");  
                e.printStackTrace();
            }
            finally
            {
                // In the finally block, so it runs whether or not report loading failed. It polls
                // each second until the CONFTABLEMIGRATION global config becomes true; an
                // exception while polling ends the wait early. The prefix cache is then rebuilt
                // from the migrated data, after a first build at the end of
                // loadCustomMonitorFiles.
                try{
                    while(!DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION"))
                    {
                        Thread.sleep(1000);
                    }
                }catch(Exception exc)    {
                    exc.printStackTrace();
                }
                ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
            }

            try {
                // The SNMP definitions are parsed only when the configuration collected at least
                // one SNMP file while loading the types.
                HashMap snmpFileMap = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
                if (snmpFileMap != null && (!snmpFileMap.isEmpty())) {
                    ConfSNMPXMLParser snmpParser = new ConfSNMPXMLParser();
                    snmpParser.parseSNMPXML();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // The delete-rows cache is loaded after the conf types and caches above exist.
        DifferentialPollingUtil.loadDeleteTableRowsCache();
        try{
        (new ConfTablesArchival()).updateArchivalTables();
        }
        catch(Exception ex){
        ex.printStackTrace();
        }

        // Reuses the fixes object created earlier; it runs last, after archival tables are
        // updated.
        servicePackFixes17.updateOracleMonitorBlockedSessionsInPerfPolling();

    }

    /**
     * Runs one service-pack fix, then removes attribute id 8288 from the type named in the call.
     * The "0" passed as a version is irrelevant, because only element 1 (the type id) of the
     * result is used.
     */
    private void deleteUnusedAttributesInDamengDBMonitor() {
        AMServicePackFixes17 servicePackFixes17 = new AMServicePackFixes17();
        servicePackFixes17.deleteUnusedAttributeInDamengDB();
        ArrayList<String> attrIdsToDelete = new ArrayList<>();
        attrIdsToDelete.add(8288 + "");
        int typeid = 1;
        String[] typeIdArr = checkVersionCompatibility("DamengDB", "0");
        try
        {
            // checkVersionCompatibility returns "-1" when the type is absent, which parses to -1.
            // The default of 1 survives only if parsing throws, for example when the stored TYPEID
            // is null.
            typeid = Integer.parseInt(typeIdArr[1]);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        deleteAttributes("DamengDB", typeid, attrIdsToDelete);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Selects every type not created by this loader (AMCREATED='NO') plus the types named by
     * getMonitorsWithCustomAttr. That list is placed straight into the IN clause, so it must
     * already be quoted SQL text. Each row [TYPEID, TYPENAME] goes to checkAndCreate.
     */
    public static void createMissingTables() {
        try {
            String confMonTypeQry = "select TYPEID,TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO' or TYPENAME in (" +  ConfMonitorConstants.getMonitorsWithCustomAttr()+ ")";
            AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
            ArrayList<ArrayList<String>> rows = handler.getRows(confMonTypeQry);
            System.out.println("the rows:"+rows);
            // An exception in one checkAndCreate call ends the loop for the remaining types,
            // because the catch is outside the loop.
            for (int i =0; i<rows.size(); i++) {
                ArrayList<String> row = rows.get(i);
                checkAndCreate(row);
            }
        } catch(Exception e){
            e.printStackTrace();
        } 
    }


    /**
     * Derives the four per-type data table names from the type id, for example type 42 gives
     * AM_SCRIPT_TABULAR_NUMERIC_DATA_42, and creates them when they are missing. Only a
     * SQLException is caught here, so any other failure reaches createMissingTables.
     */
    public static void checkAndCreate(ArrayList<String> row) {
        int typeid = Integer.parseInt(row.get(0));
        String typename = row.get(1);
        String tab_num_name  = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid;
        String tab_str_name  = "AM_CAM_COLUMNAR_DATA_"+typeid;
        String scal_num_name = "AM_Script_Numeric_Data_"+typeid;
        String scal_str_name = "AM_Script_String_Data_"+typeid;
        String arch_table_name = "AM_"+typeid+"_MinMaxAvgData";
        
        // PostgreSQL folds unquoted identifiers to lower case, so INFORMATION_SCHEMA stores these
        // names in lower case and the IN list must match them.
        if(DBQueryUtil.isPgsql()){
            tab_num_name = tab_num_name.toLowerCase();
            tab_str_name = tab_str_name.toLowerCase();
            scal_num_name = scal_num_name.toLowerCase();
            scal_str_name = scal_str_name.toLowerCase();
            arch_table_name = arch_table_name.toLowerCase();
        }
        ResultSet rs = null;
        try {
            if(typename.equals("QueryMonitor")){
                // The database name is matched against TABLE_CATALOG or TABLE_SCHEMA, because
                // different database servers record it in different columns. QueryMonitor needs
                // only its two tabular tables, so any count other than 2 rebuilds them with
                // createArchiverTableforQM.
                rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"')");

                if (rs.next()) {
                    if (rs.getInt("count") != 2) {
                        System.out.println("###### Tables (" + tab_num_name + ", " + tab_str_name + ") not created for QueryMonitor. So going to create them now");
                        createArchiverTableforQM(typeid);
                    }
                }

            } else{
                // Other types need all four tables. Any count other than 4, for example 3 when one
                // scalar table is missing, calls NewMonitorUtil.createDataTables for the whole set
                // rather than for the missing table alone.
                rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"','"+scal_num_name+"','"+scal_str_name+"')");

                if (rs.next()) {
                    if (rs.getInt("count") != 4) {
                        System.out.println("###### Some tables (" + tab_num_name + "," + tab_str_name + "," + scal_num_name + "," + scal_str_name + ") not created for ConfMonitor. So going to create them now");
                        System.out.println("Creating the missing conf based tables : " + NewMonitorUtil.createDataTables(typeid, typename, null));
                    }
                }
            }
        } catch(SQLException s) {
            boolean success =false;
            System.out.println("###### Error Message===>"+s.getMessage());
            // The recovery runs only when the message contains both "Table" and "doesn't exist";
            // other SQL errors are only printed. The success message can appear only on the
            // non-QueryMonitor path, because success stays false after createArchiverTableforQM.
            if(s.getMessage().indexOf("Table") != -1 && s.getMessage().indexOf("doesn't exist")!= -1){
                if(typename.equals("QueryMonitor")){
                    createArchiverTableforQM(typeid);
                } else{
                    success = NewMonitorUtil.createDataTables(typeid, typename, null);
                }
                if(success){
                    StartUtil.printStr("Successfully created the missing conf based tables");
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Loads each XML under conf/PreCustomMonitors one after another through the pre-config parser,
     * and only when AMServicePackFixes.isAltered() is true. The method always returns true,
     * because the catch falls through to the return.
     */
    public static boolean loadPreConfMonitors(){

        try
        {
            String nmshome = new File(".").getAbsolutePath();
            File f = new File(nmshome+File.separator+"conf"+File.separator+"PreCustomMonitors");
            // The path is built from the process working directory ("."), so the server must be
            // started from its home directory for the folder to be found.
            Vector files = FileUtils.listFiles(f);

            if(AMServicePackFixes.isAltered()){
                cmdone = false;
                try
                {
                    // An exception from one file ends the loop, so the files after it are not
                    // loaded. cmdone is still set to true afterwards.
                    for (int i = 0; i < files.size(); i++) {
                        File conffile = (File)files.get(i);
                        String filename = conffile.getName();
                        // The check is on the suffix "xml" without a dot, so a name such as
                        // "notes_xml" also matches.
                        if(filename.endsWith("xml")) {
                        loadMonitor(conffile);
                        } 
                    }
                } catch (Exception exc){
                    exc.printStackTrace();
                }
            }
            cmdone = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * Loads every conf/CustomMonitors XML, then the pending files the configuration deferred, and
     * then fills global caches that map each type to its health, availability and table ids. The
     * elapsed time is printed even when a step threw.
     */
    public static boolean addAMCustomMonitors()
    {
        boolean result = false;
        long l = System.currentTimeMillis();
        try
        {

            String nmshome = new File(".").getAbsolutePath();
            File f = new File(nmshome+File.separator+"conf"+File.separator+"CustomMonitors");
            Vector<File> files = FileUtils.listFiles(f);
            cmdone = false;

            // Loading type ids before parsing lets createMonitor and its helpers resolve the types
            // that already exist.
            Constants.loadTypeId();   

            loadCustomMonitorFiles(files);

            Vector<File> pendingFiles = ConfMonitorConfiguration.getInstance().getPendingConfFiles();
            // The second pass runs with loadpendingfiles set, so files skipped as load-later in
            // the first pass (for example parents waiting for child XML) are now created.
            if(!pendingFiles.isEmpty()){
                loadpendingfiles = true;
                loadCustomMonitorFiles(pendingFiles);
            }
            // again, with the types the files have just registered
            Constants.loadTypeId();
            // each type's health and availability ids, which an admin server's sync also sets (EnterpriseUtil.setAvaAndHealthKeys):
            // a standalone server has them too, and a CAM attribute maps to its monitor's health by them
            Hashtable healthkeys = new Hashtable(), availabilitykeys = new Hashtable();
            // Each row is [RESOURCETYPE, ATTRIBUTEID, TYPE]; TYPE "2" goes to healthkeys and
            // anything else (only 1 is selected) to availabilitykeys. For example ("T","5001","2")
            // stores T→5001 in healthkeys. A later row for the same type overwrites the earlier
            // one.
            for (ArrayList row : DBUtil.getRows("select a.RESOURCETYPE, a.ATTRIBUTEID, a.TYPE from AM_ATTRIBUTES a, AM_ManagedResourceType t where a.RESOURCETYPE=t.RESOURCETYPE and a.TYPE in (1,2)")) {
                ("2".equals(row.get(2)) ? healthkeys : availabilitykeys).put(row.get(0), row.get(1));
            }
            Constants.putGlobalObject("healthkeys", healthkeys);
            Constants.putGlobalObject("availabilitykeys", availabilitykeys);
            // The tabular data tables of a conf type are named by their table ids (AM_<type>_<id>).
            for (ArrayList row : DBUtil.getRows("select m.TYPENAME, s.TABLENAME, s.TABLEID from AM_SCRIPT_TABLES s, AM_MONITOR_TYPES m where s.SCRIPTID=m.TYPEID and m.AMCREATED='YES'")) {
                // The inner map for a type is created and registered on that type's first row, and
                // later rows add to the same map. For example rows (T,cpu,5) and (T,disk,6) leave
                // {cpu=5, disk=6} for T.
                HashMap tableIds = ConfMonitorConfiguration.getInstance().getTableidMap((String) row.get(0));
                if (tableIds == null) {
                    tableIds = new HashMap();
                    ConfMonitorConfiguration.getInstance().setTableidMap((String) row.get(0), tableIds);
                }
                tableIds.put(row.get(1), String.valueOf(row.get(2)));
            }
            // Runs on a separate daemon thread, so the insight config load does not delay the rest
            // of startup and does not keep the JVM alive.
            scheduleInsightConfigLoad(nmshome);
            // The raw-data table cache is filled before conf table creation is scheduled, so that
            // scheduling sees which types already have full tables.
            loadRawDataCreatedMonitorCache();
            // Boolean.getBoolean reads a JVM system property, so scheduling is skipped only when
            // the server is started with -DisDataPrePopulationStart=true.
            if(!Boolean.getBoolean("isDataPrePopulationStart"))
            {
                (new ConfTablesHandler()).scheduleConfTablesCreation();
            }
            ConfMonitorConfiguration.getInstance().loadMonitorTypesProps();  
            ConfMonitorConfiguration.getInstance().loadDiscoverArgumentforParentMonitor();
            ConfMonitorConfiguration.getInstance().initializeDynamicSecondaryMOTables();

            // Reached only if every step above succeeded; on an exception cmdone stays false until
            // loadPreConfMonitors sets it.
            cmdone = true;
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        StartUtil.printStr("MonitorsAdder :: addAMCustomMonitors completed after "+(System.currentTimeMillis()-l)+" ms");
        return result;
    }

    private static void scheduleInsightConfigLoad(String nmshome) {
        // The three steps each have their own try block, so a failure in one does not skip the
        // next. Queued configs are flushed first and the XML is parsed next, so the final
        // loadFromDB cache holds both.
        Thread insightConfigLoader = new Thread(() -> {
            try {
                InsightConfigManager.flushQueuedConfigs();
                StartUtil.printStr("MonitorsAdder :: Flushed queued AI Monitor Insight configs to DB");
            } catch (Exception e) {
                StartUtil.printStr("MonitorsAdder :: Failed to flush queued AI Monitor Insight configs: " + e.getMessage());
                e.printStackTrace();
            }

            try {
                String xmlPath = nmshome + File.separator + "conf" + File.separator + "MonitorAIInsightConfig.xml";
                File xmlFile = new File(xmlPath);
                // A missing MonitorAIInsightConfig.xml only produces a warning; the cache is still
                // loaded from the database afterwards.
                if (xmlFile.exists()) {
                    StartUtil.printStr("MonitorsAdder :: Parsing MonitorAIInsightConfig.xml");
                    InsightConfigManager.parseAndLoad(xmlPath);
                    StartUtil.printStr("MonitorsAdder :: Successfully parsed MonitorAIInsightConfig.xml");
                } else {
                    StartUtil.printStr("MonitorsAdder :: WARNING: MonitorAIInsightConfig.xml not found");
                }
            } catch (Exception e) {
                StartUtil.printStr("MonitorsAdder :: Failed to parse MonitorAIInsightConfig.xml: " + e.getMessage());
                e.printStackTrace();
            }

            try {
                InsightConfigManager.loadFromDB();
                StartUtil.printStr("MonitorsAdder :: Loaded AI Monitor Insight configs into cache");
            } catch (Exception e) {
                StartUtil.printStr("MonitorsAdder :: Failed to load AI Monitor Insight configs: " + e.getMessage());
                e.printStackTrace();
            }
        }, "AIMonitorInsightConfigLoader");
        insightConfigLoader.setDaemon(true);
        insightConfigLoader.start();
    }
    public static void loadCustomMonitorFiles(Vector<File> files) {
        // Reads the next conf-table creation schedule and publishes it through
        // ConfMonitorConstants before any file is parsed, so createMonitor calls can read it. The
        // same value later decides whether to push the schedule forward.
        ConfTablesImpl confImpl = new ConfTablesImpl();
        final long schedule = confImpl.getNextConfTableCreationSchedule();
        ConfMonitorConstants.setLatestConfSchedule(schedule);

        // Files are parsed concurrently with a pool sized by StartUtil, so createMonitor and the
        // static fields and caches it touches are used from several threads at once.
        ExecutorService executor = Executors.newFixedThreadPool(StartUtil.getThreadpoolsize());
        try {
            long time = System.currentTimeMillis();
            List<Callable<Void>> tasks = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                // The time printed per file covers only building its task, not parsing it, because
                // the tasks run later inside invokeAll.
                long l = System.currentTimeMillis();

                File conffile = files.get(i);

                String filename = conffile.getName();
                // Non-XML files get no task but are still logged with their timing line.
                if (filename.endsWith("xml")) {
                    Callable<Void> callabalTask = new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            createMonitor(conffile);
                            return null;
                        }
                    };
                    tasks.add(callabalTask);
                }
                StartUtil.printStr("MonitorsAdder :: loadCustomMonitorFiles completed for "+filename+" after "+(System.currentTimeMillis()-l)+" ms");
            }

            // invokeAll blocks until every task has finished, normally or by exception, so nothing
            // below runs while types are still being created.
            List<Future<Void>> futures = executor.invokeAll(tasks);

            for (Future<Void> future : futures) {
                try {
                    // get rethrows a task's exception wrapped in ExecutionException. Catching it
                    // inside the loop lets the remaining futures still be checked.
                    future.get();
                } catch (InterruptedException | ExecutionException ex) {
                    StartUtil.printStr("loadCustomMonitorFiles exception " + ex.getMessage());
                    ex.printStackTrace();
                } catch (Exception ex) {
                    StartUtil.printStr("loadCustomMonitorFiles exception " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            StartUtil.printStr("MonitorsAdder :: loadCustomMonitorFiles completed " + (System.currentTimeMillis() - time) + " ms");
            // 604800000 ms is 7 × 24 × 60 × 60 × 1000, that is seven days. For example, with 11
            // new types, no SQL-manager mode, no pre-population and a stored schedule of -1, the
            // next creation is set to now plus seven days. newMonitorCount includes both loading
            // passes.
            if (!Constants.sqlManager && newMonitorCount > 10 && !Boolean.getBoolean("isDataPrePopulationStart") && schedule == -1) {
                // 7days
                long nextSchedule = System.currentTimeMillis() + 604800000L;
                confImpl.updateNextConfTableCreationSchedule(nextSchedule);

          }

           // Once this flag is true, createMonitor stops calling hideReports for existing types,
           // so only passes that run before it is first set re-hide reports.
           DBUtil.insertOrUpdateGlobalConfigValue("conf.nomo.table.report.update", "true"); //used to change the monitor reports
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            // In the finally block, so the prefix cache is rebuilt even after a failure.
            // shutdownNow stops the pool once invokeAll has already returned.
            ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
            executor.shutdownNow();
        }
        try {
            // Inserted only when the key is absent, so an existing value is never overwritten.
            if(!DBUtil.hasGlobalConfigValue("am.delete.rows.insertion")){
                DBUtil.insertIntoGlobalConfig("am.delete.rows.insertion", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void shutDown() {
    }
    
        /**
         * Caches each MONITORTYPE with a flag that is true only when FULL_TABLES_CREATED equals
         * YES, ignoring case; null or any other value caches false. A read error stops the caching
         * at that row.
         */
        private static void loadRawDataCreatedMonitorCache() {
        String query = "SELECT MONITORTYPE, FULL_TABLES_CREATED FROM AM_RAWDATA_CREATED_MONTYPES";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                ConfMonitorConfiguration.getInstance().cacheRawDataTableCreatedMonitorType(rs.getString("MONITORTYPE"),"YES".equalsIgnoreCase(rs.getString("FULL_TABLES_CREATED")));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    /**
     * Maps a short category code to a group label, for example "DBS" gives "Database Servers". A
     * null or unknown code returns "APP" itself rather than the label for "APP", for example "XYZ"
     * gives "APP". createMonitor passes the result to typeMapping.
     */
    public static String getFullName(String resourcegroup){
        String res_group ="APP";   
        if(resourcegroup != null) {
            if(resourcegroup.equals("APP")) {
               res_group="Application servers";
            }    else if(resourcegroup.equals("TM")) {
               res_group="Transaction Monitors";
            }    else if(resourcegroup.equals("MS")) {
               res_group="Mail Servers";
            }    else if(resourcegroup.equals("DBS")) {
               res_group="Database Servers";
            }     else if(resourcegroup.equals("WEB")) {
               res_group="Web Services";
            } else if(resourcegroup.equals("SER")) {
               res_group="Services";
            } else if(resourcegroup.equals("SYS")) {
               res_group="Servers";
            }  else if(resourcegroup.equals("CAM")) {
               res_group="Custom Monitors";
            } else if(resourcegroup.equals("MOM")) {
               res_group="Middleware Servers";
            }else if(resourcegroup.equals("ERP")) {
               res_group="ERP Monitors";
            } else if(resourcegroup.equals("VIR")) {
               res_group="Virtual Servers";
            } else if(resourcegroup.equals("CLD")) {
               res_group="Cloud Apps";
            } else if(resourcegroup.equals("CIF")) {
               res_group="Converged Infrastructure";
            }
          }
        return res_group;
      }


    /**
     * Returns [compatible, typeid] and defaults to {"true","-1"}. An absent type stays
     * {"true","-1"}. A stored version differing from the argument gives "false" and the stored id,
     * for example stored "2" and file "3" give {"false","57"}. If VERSION is null, equals throws
     * after element 1 is set, and the catch returns {"true", id}.
     */
    public static String[] checkVersionCompatibility(String monitorname,String version)
    {
        String[] toreturn={"true","-1"};
        ResultSet rs =null;
        PreparedStatement ps =null;
        
        try
        {
            String db_version = "1";
             // The statement comes from a pooled connection; only the result set and statement are
             // closed in finally, not the connection.
             ps = AMConnectionPool.getConnection().prepareStatement("select typeid,version from AM_MONITOR_TYPES WHERE TYPENAME=?");
            ps.setString(1,monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
                {
                    db_version = rs.getString("version");
                    toreturn[1]=rs.getString("typeid");
                    if(!db_version.equals(version))
                        toreturn[0] = "false";
                }    
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return toreturn;
        }
        finally{
         AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return toreturn;
    }
    
    /**
     * Rewrites the stored version, DC class and display fields of an upgraded type, and then lets
     * NewMonitorUtil update its data types. RESOURCEGROUP receives the raw Category code, not the
     * label from getFullName.
     */
    private static void updateVersion(String monitorname,Properties typedescription)
    {
        String displayname = typedescription.getProperty("DisplayName");
        String version = typedescription.getProperty("Version");
        String category = typedescription.getProperty("Category");
        String dcclass = typedescription.getProperty("DCClass");
        String image = "/images/"+typedescription.getProperty("Image");
        String shortName = typedescription.getProperty("ShortName");
        String parenttype = ConfMonitorConfiguration.getInstance().getParentType(monitorname);

        // The PARENTTYPE clause is added only when the configuration knows a parent, which shifts
        // the index of the type name. With a parent the parent is bound at 3 and the name at 4;
        // without one the name is bound at 3.
        String qry = "update AM_MONITOR_TYPES set VERSION=?, DCCLASS=?"+(parenttype!=null?",PARENTTYPE=?":"")+" WHERE TYPENAME=?";
        PreparedStatement ps =null;
        
        try
        {
            ps =  AMConnectionPool.getConnection().prepareStatement(qry);
            ps.setString(1, version);
            ps.setString(2, dcclass);
            int idx = 3;
            if(parenttype != null) {
                ps.setString(idx++, parenttype);
            }
            ps.setString(idx, monitorname);
            
            ps.executeUpdate();
            
            String updatedisplay = "update AM_ManagedResourceType set DISPLAYNAME=?, IMAGEPATH=?, RESOURCEGROUP=?, SHORTNAME=? where RESOURCETYPE=?";
            PreparedStatement ps1 = null;
            // The second update has its own try block, so its failure neither undoes the first
            // update nor skips updateDataType.
            try
            {
                ps1 =AMConnectionPool.getConnection().prepareStatement(updatedisplay);
                ps1.setString(1, displayname);
                ps1.setString(2, image);
                ps1.setString(3, category);
                ps1.setString(4, shortName);
                ps1.setString(5, monitorname);
                ps1.executeUpdate();     
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally 
            {
                AMConnectionPool.closePreparedStatement(ps1);
            }
            
        }    catch(Exception exc){
                exc.printStackTrace();
           } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        NewMonitorUtil.updateDataType(monitorname);

    }
    
    /**
     * commonAttrList is the parser's base attribute list; index 2 is the same id that
     * checkForAttributes maps to "ResponseTime". The update runs only when the configuration gives
     * a non-empty display name for RESPONSETIMEID.
     */
    private static void updateResponseTimeDisplayName(String monType, ArrayList commonAttrList){
        String qry ="";
        try{
            if(commonAttrList != null && !commonAttrList.isEmpty()){
                String attrDisplayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(monType, "RESPONSETIMEID");
                if(attrDisplayName != null  && !"".equals(attrDisplayName)){
                    qry = "update AM_ATTRIBUTES set DISPLAYNAME = ? where ATTRIBUTEID=?";
                    PreparedStatement ps = AMConnectionPool.getPreparedStatement(qry);
                    try {
                        ps.setString(1, attrDisplayName);
                        ps.setLong(2, Long.parseLong(String.valueOf(commonAttrList.get(2))));
                        AMConnectionPool.executeUpdateStmt(ps);
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            }
        } catch(Exception e){
            AMLog.debug("Monitors Adder : Display name for Response Time is not get updated in the database for monitor " + monType + "--> " + qry);
            e.printStackTrace();
        } 
    }

    /**
     * Each call returns a new parser, so the concurrent createMonitor tasks never share parser
     * state.
     */
    private static ConfMonitorParserAPI getParser(){
            return new ConfMonitorXMLParser();
    }
    private static ConfMonitorParserAPI getPreConfParser(){
            return new PreConfMonitorXMLParser();
    }

    /**
     * The pre-config parser's loadConfiguration does all the work for the file; nothing else is
     * read from the parser here.
     */
    public static void loadMonitor(File confFile) {
        try {
            ConfMonitorParserAPI newParser = getPreConfParser();
            newParser.loadConfiguration(confFile);

        } catch (Exception ex ){
            ex.printStackTrace();
        }
    }

    /**
     * Parses one XML definition and chooses a path. An existing type whose stored version differs
     * is upgraded in place; an existing type with the same version only gets its caches and
     * retained rows refreshed; otherwise a new type is created, after deleting the old one when
     * migration is needed. Any exception is logged as fatal for that file and does not reach the
     * pool.
     */
    public static void createMonitor(File conffile)
    {
        try
        {
            boolean upgrade = false;
            ConfMonitorParserAPI parser = getParser();
            parser.loadConfiguration(conffile);
            Properties typedescription = parser.getTypeDescription();

            // The file is fully parsed before this check, so on the first pass a load-later file
            // costs a parse and is then skipped until loadpendingfiles is true.
            if (ConfMonitorConfiguration.getInstance().isLoadlater(conffile) && !loadpendingfiles) {
                AMLog.debug("Could be Waiting for the child xmls to load. Harmless..");
                return;
            }

            String monitorname = typedescription.getProperty("MonitorName");
            String version = typedescription.getProperty("Version");
            String resourcegroup = typedescription.getProperty("Category");
            String displayname = typedescription.getProperty("DisplayName");
            String shortname = typedescription.getProperty("ShortName");
            String description = typedescription.getProperty("Description");
            String image = "/images/" + typedescription.getProperty("Image");
            String baseType = "Script Monitor";
            // Any DCType other than URL, after upper-casing and trimming, is forced to JAVACLASS,
            // which then requires DCClass. For example "script" becomes JAVACLASS, and a missing
            // DCClass abandons the file.
            String dctype = typedescription.getProperty("DCType", "JAVACLASS").toUpperCase().trim();
            String dcclass = "";
            String subgroup = typedescription.getProperty("Type");
            ConfMonitorMigration confMonMigration = new ConfMonitorMigration();
            boolean isMigrationNeeded = ConfMonitorMigration.isMigrationNeededForType(monitorname);

            if (!dctype.equals("URL")) {
                dctype = "JAVACLASS";
                dcclass = typedescription.getProperty("DCClass");
                if(dcclass==null)
                {
                    StartUtil.printStr("MonitorsAdder :: The DCClass OR UrlName is empty.. Check out the configuration file");
                    return;
                }
            }

            //Check whether the stored version matches the configuration file's version
            String[] versioncheck = checkVersionCompatibility(monitorname, version);
            // isVersionChanged is true only when checkVersionCompatibility found the type with
            // another version; an absent type yields "true" and so false here.
            boolean present = DBUtil.isConfMonitorPresent(monitorname);
            boolean isVersionChanged = String.valueOf(Boolean.FALSE).equalsIgnoreCase(versioncheck[0]);
            String res_group = getFullName(resourcegroup);
            String archivalTable =parser.getTypeDescription().getProperty("ArchivalTable");
            int typeid = -2;
            ArrayList idList = parser.getBaseAttributes();
            // Upgrade path: the stored id comes from the version check, and a negative or
            // unparsable id (still -2) stops here.
            if (present && isVersionChanged) {
                upgrade = true;
                try{
                    typeid = Integer.parseInt(versioncheck[1]);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                if(typeid<0)
                    return;


                // Attributes and the args table are synced before updateVersion writes the new
                // version. If an exception escapes before that write, the stored version stays old
                // and the next start takes this path again.
                checkForAttributes(parser, typeid, resourcegroup, upgrade);
                updateConfigTable(String.valueOf(typeid));
                updateVersion(monitorname,typedescription);
                updateResponseTimeDisplayName(monitorname, idList);
                DifferentialPollingUtil.handlePerformanceDataCollection(monitorname, typeid, true, null, true);
                DifferentialPollingUtil.handleForRetainRows(monitorname,isVersionChanged,false);
                NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
                if(!DBUtil.getGlobalConfigValueasBoolean("conf.nomo.table.report.update")){
                     ConfMonitorUtil.getInstance().hideReports(monitorname, false, true);
                }
                return;
            }

            // Same version: no schema work, only the name-to-id cache, report hiding while the
            // global flag is unset, and retained-rows handling with no version change.
            if (present) {
                ArrayList<String>  monitor = new ArrayList<>();
                monitor.add(monitorname);
                ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                if(!DBUtil.getGlobalConfigValueasBoolean("conf.nomo.table.report.update")){
                     ConfMonitorUtil.getInstance().hideReports(monitorname, false, true);
                }
                DifferentialPollingUtil.handleForRetainRows(monitorname,false,false);
                return;
            }

            // Migration replaces an existing type: its old definition is deleted before
            // createNewType, and upgrade is set so that checkForAttributes runs its diff path.
            if(isMigrationNeeded){
                upgrade = true;
                confMonMigration.deleteExistingMonitorType(monitorname);
            }
            typeid = NewMonitorUtil.createNewType(monitorname, resourcegroup, baseType, displayname, null, shortname, description, image, idList,subgroup);
            // createNewType signals failure with -2; nothing else is written for the type then.
            if(typeid==-2)
            {
                return;
            }
            Map scalarattributemap = parser.getScalarAttributes();

            // The scalar delimiter defaults to "=" and is replaced only by a non-blank
            // SCALARDELIMITER. For example ":" is used as given, while "  " keeps "=".
            String s_delimiter = "=";    
            String tempdelimiter = (String)scalarattributemap.get("SCALARDELIMITER");
            if((tempdelimiter!=null) && (!tempdelimiter.trim().equals("")))
                s_delimiter = tempdelimiter;    

            NewMonitorUtil.typeMapping(typeid, monitorname, baseType, res_group, s_delimiter,version);
            PreparedStatement psUpdate=null,psInsert=null;
            try{

            // AMCREATED is set to YES, so createMissingTables, which picks AMCREATED='NO', skips
            // this type unless getMonitorsWithCustomAttr lists it. The table-id cache in
            // addAMCustomMonitors selects only YES types.
            psUpdate = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MONITOR_TYPES SET AMCREATED=?, DCTYPE=?, DCCLASS=? WHERE TYPENAME=?");
            psUpdate.setString(1,"YES");
            psUpdate.setString(2,dctype);
            psUpdate.setString(3,dcclass);
            psUpdate.setString(4,monitorname);
            psUpdate.executeUpdate();
            
            // Shares a try block with the update above, so a failed update also skips the
            // archival-mapping insert.
            psInsert = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_Custom_Archival_Mapping(NAME, TABLENAME) VALUES (?, ?)");
            psInsert.setString(1, monitorname);
            psInsert.setString(2, archivalTable);
            psInsert.executeUpdate();
            }catch(Exception ex) {
             ex.printStackTrace();
            }finally
            {
                AMConnectionPool.closePreparedStatement(psUpdate);
                AMConnectionPool.closePreparedStatement(psInsert);
            }
            
            checkForAttributes(parser, typeid, resourcegroup,upgrade,isMigrationNeeded);
            // present is false at this point because both present branches returned, so only the
            // pre-population property decides whether the new type is counted.
            if (!present && !Boolean.getBoolean("isDataPrePopulationStart")) {
                newMonitorCount++;
            }
            if(isMigrationNeeded){
                // The migration key is recorded only after resource configuration and child MOs
                // were migrated without an exception, so a failed migration is attempted again on
                // the next start.
                try{
                confMonMigration.migrateResourceConfiguration(parser,subgroup);
                confMonMigration.updateChildMOs(parser,monitorname);
                DBUtil.insertIntoGlobalConfig(ConfMonitorMigration.getMigrationGlobalConfigKey(monitorname),Boolean.toString(Boolean.TRUE));
                NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
                }catch(Exception e){
                AMLog.debug("MonitorsAdder :: Error in Migrating the Existing ResourceType:"+monitorname);
                e.printStackTrace();
                }
            }
            DifferentialPollingUtil.handlePerformanceDataCollection(monitorname, typeid, true, null,isVersionChanged);
            DifferentialPollingUtil.handleForRetainRows(monitorname, isVersionChanged, true);
        }
        catch(Exception exc) {
        AMLog.fatal("Unable to parse and create new custom monitor from file "+conffile);
        exc.printStackTrace();
        }

    }

    /**
     * Fills, in place, the attribute maps that the configuration keeps for attributes it has no
     * cache entry for, using the four-element array from getAttributeDetails: type, display name,
     * unit, name. Entries with no stored details keep their map unchanged.
     */
    private static void loadUncachedAttributes()
    {
        Map uncachedattributes = ConfMonitorConfiguration.getInstance().getUncachedAttributes();
        Iterator uncachedattributesItr = uncachedattributes.entrySet().iterator();
        while(uncachedattributesItr.hasNext())
        {
          Map.Entry pairs = (Map.Entry)uncachedattributesItr.next();
          String attributeid = (String) pairs.getKey();
          HashMap <String,String>attributemap=(HashMap)pairs.getValue();
          String[]attributedetails = DBUtil.getAttributeDetails(attributeid);
          if(attributedetails!=null)
          {
              attributemap.put("ATYPE", attributedetails[0]);
              attributemap.put("DISPLAY", attributedetails[1]);
              attributemap.put("UNIT", attributedetails[2]);
              attributemap.put("NAME", attributedetails[3]);

          }
          System.out.println("CONFEXT ATTRIBUTEMAP "+attributemap);

        }
    }

    /**
     * Returns the ids of a resource type's attributes except those of TYPE 1 and 2, the two types
     * used for the availability and health keys. On a query error the ids read so far are
     * returned.
     */
    public static ArrayList<Integer> getIDsforType(String monitorname)
    {
        ArrayList<Integer>props=new ArrayList<>();
        ResultSet rs=null; 
        PreparedStatement ps =null;
        try
        {
            String q1="select ATTRIBUTEID from AM_ATTRIBUTES WHERE RESOURCETYPE=? and type <> 2 and type <> 1";
            ps = AMConnectionPool.getPreparedStatement(q1);
            ps.setString(1, monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            
            while(rs.next())
            {
                props.add(rs.getInt("ATTRIBUTEID"));
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
            return props;
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return props;
    }

    /**
     * Same as the two-argument form with migration off, so "Connection Time" attributes are
     * returned rather than skipped.
     */
    public static Hashtable getExistingScalarAttributes(String monitorname)
    {
           return getExistingScalarAttributes(monitorname, false);

    }

    /**
     * Returns attribute name → Properties for each stored scalar attribute of the type, plus the
     * reserved key "old_attributeIds" holding all returned ids as strings. Callers must remove
     * that key before treating the values as Properties, as checkForAttributes does.
     */
    public static Hashtable getExistingScalarAttributes(String monitorname, boolean isMigrationNeeded)
    {
    	Hashtable<String, Object> oldAttributes= new Hashtable<>();
        ArrayList<String> oldAttributeIds = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
    	// The LEFT JOIN with IS NULL keeps only attributes that have no row in
    	// AM_CAM_DC_ATTRIBUTES.
    	String qry = "SELECT AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME,ENABLE_THRESHOLD FROM AM_ATTRIBUTES_EXT, AM_ATTRIBUTES LEFT JOIN AM_CAM_DC_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID IS NULL AND RESOURCETYPE=? and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";
    	ps = AMConnectionPool.getPreparedStatement(qry);
    	ps.setString(1, monitorname);
    	AMLog.debug("MonitorsAdder.getExistingScalarAttributes() :: Query:: " +ps);
        rs = AMConnectionPool.executeQuery(ps);
    	while(rs.next())
    	{    
                String archiveTable = ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(monitorname);
                if(archiveTable == null || archiveTable.trim().equals("")){
                    archiveTable ="AM_RESPONSETIME_MinMaxAvgData";
                }
    	    // Health and Availability are always skipped, and so is ResponseTime (or "Connection
    	    // Time" during migration) when it is archived in the type's response-time table, with
    	    // AM_RESPONSETIME_MinMaxAvgData as the default. Skipped ids are absent from
    	    // old_attributeIds, so checkForAttributes never deletes them.
    	    if(rs.getString(2).equals("Health") ||  rs.getString(2).equals("Availability") || ((rs.getString(2).equals("ResponseTime") || ("Connection Time".equals(rs.getString(2)) && isMigrationNeeded)) && rs.getString(8).equals(archiveTable)))
    	        continue;
    	    Properties att_props= new Properties();
                String att_id = String.valueOf(rs.getLong(1));
    	    att_props.setProperty("ATTRIBUTEID",att_id);
    	    att_props.setProperty("ISARCHIVEING",rs.getString(4));
    	    att_props.setProperty("TYPE",rs.getString(3));
    	    att_props.setProperty("DISPLAYNAME",rs.getString(5));
    	    
    	    String units = rs.getString(7);//NO Force Translate
    	    if(units!=null)
    	        att_props.setProperty("UNITS",units);
                // REPORTS repeats the ISARCHIVEING column ("1" or "0"); doChangesforAttributes
                // compares it with the REPORTS value that getNewScalarAttributes builds.
                att_props.setProperty("REPORTS",rs.getString(4));
                att_props.setProperty("REPORTS_ENABLED",rs.getString(6));
                att_props.setProperty("ENABLE_THRESHOLD",rs.getString("ENABLE_THRESHOLD"));
    	    oldAttributes.put(rs.getString(2),att_props);
                oldAttributeIds.add(att_id);
    	}
        } catch(Exception exc) {
        exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Added after the try block, so the key is present with an empty list even when the query
        // failed.
        oldAttributes.put("old_attributeIds",oldAttributeIds);
    	return oldAttributes;
    }

    /**
     * Closes a statement when it is not null and only prints a close error, so callers can use it
     * in finally blocks.
     */
    private static void closeStatemnent(Statement st){
        try {
            if (st != null){
                st.close();
            } 
        } catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Syncs a type's tabular tables with the parsed XML. Each listed table is either created and
     * registered when AM_SCRIPT_TABLES has no row for it, or updated through
     * NewMonitorUtil.updateTable. Stored tables missing from the XML are queued in
     * typeVsTableTodelete rather than dropped here.
     */
    public static void invokeTabularChanges(ConfMonitorParserAPI parser, boolean isMigrationNeeded)
    { 
        String monitorname = parser.getTypeDescription().getProperty("MonitorName");
        int typeid = -1;
        ResultSet rs = null;
        try
        {
            // The id comes from the Constants cache loaded in addAMCustomMonitors, so a type
            // created after the last loadTypeId call is not found there.
            typeid = Integer.parseInt(Constants.getTypeId(monitorname));
            if(typeid == -1)
                return;
        }	catch(Exception exc) {
        exc.printStackTrace(); 
        return; 
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        ArrayList<String> oldTableIds = new ArrayList<>();
        ArrayList<String> oldTableNames = new ArrayList<>();
        rs =null;
        try
        {
            String q2 ="select TABLEID,TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
            rs = AMConnectionPool.executeQueryStmt(q2);
            while(rs.next())
            {
                oldTableIds.add(rs.getString(1));
                oldTableNames.add(rs.getString(2));    
            }
        }    catch(Exception exc)
        {
            exc.printStackTrace();
        }     finally {
            AMConnectionPool.closeResultSet(rs);
        }
        ArrayList<String>newTables=new ArrayList<>();
        ArrayList tableslist = parser.getTableAttributes();
        for (int i = 0; i < tableslist.size(); i++) 
        {
            HashMap tabledesc = (HashMap) tableslist.get(i);
            String tname = (String) tabledesc.get("NAME");
            boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
            newTables.add(tname);

            List tnum_list = (List) tabledesc.get("NUMERICNAMES");
            List tstr_list = (List) tabledesc.get("STRINGNAMES");
            List tnum_Dis_list = (List) tabledesc.get("NUMERICDISNAMES");
            List tstr_Dis_list = (List) tabledesc.get("STRINGDISNAMES");
            String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
            String tdelim = (String) tabledesc.get("DELIMITER");
            ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
            String t_availId = (String) tabledesc.get("AVAILABILITYID");
            String t_hthId = (String) tabledesc.get("HEALTHID");
            List tstr_id_list = (List) tabledesc.get("STRINGIDS");
            List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
            List tnum_Unit_list = (List) tabledesc.get("NUMERICUNITS");
            List tstr_Unit_list = (List) tabledesc.get("STRINGUNITS");
            List tnum_ShortName_list = (List) tabledesc.get("NUMERICSHORTNAMES");
            List tstr_ShortName_list = (List) tabledesc.get("STRINGSHORTNAMES");
            String t_archivalTable = (String) tabledesc.get("ARCHIVALTABLE");
            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);

            ConfMonitorConfiguration.getInstance().getReportDetails(monitorname);
            // The Java literal "\\t" is the two characters backslash and t; such a delimiter is
            // stored as "t".
            if (tdelim != null && tdelim.equals("\\t")) {
                 tdelim = "t";
            }
            String tableid = "-1";
            String moStatus = "";
            String parentTableName = "";
            // Tables named in SKIP_VALIDATION_TABLES bypass the name check. For the rest,
            // matchTableNamePattern returns null for a name it rejects, and the table is only
            // reported.
            String validatedTableName = !ConfMonitorConstants.SKIP_VALIDATION_TABLES.contains(tname) ? AMSecurityUtil.matchTableNamePattern(tname):tname;

            if (validatedTableName != null) {
                String q2 = "select TABLEID,CREATEMO_FOR_ROWS,PARENT_TABLENAME from AM_SCRIPT_TABLES WHERE TABLENAME='" + validatedTableName + "' AND SCRIPTID=" + typeid;
                try {

                    rs = null;
                    try {
                        rs = AMConnectionPool.executeQueryStmt(q2);
                        if (rs.next()) {
                            tableid = rs.getString(1);
                            moStatus =  rs.getString("CREATEMO_FOR_ROWS");
                            parentTableName = rs.getString("PARENT_TABLENAME");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                    }

                    // "-1" means the lookup found no row (or failed), so the table is treated as
                    // new.
                    if (tableid.equals("-1")) 
                    {
                        ArrayList tableAttributes = new ArrayList();
                        tableAttributes.add(tstr_list);
                        tableAttributes.add(tnum_list);
                        ArrayList primlist = new ArrayList();
                        primlist.add(tprim);
                        tableAttributes.add(primlist);
                        tableAttributes.add(tstr_id_list);
                        tableAttributes.add(tnum_id_list);
                        tableAttributes.add(tnum_Dis_list);
                        tableAttributes.add(tstr_Dis_list);
                        tableAttributes.add(tnum_Unit_list);
                        tableAttributes.add(tstr_Unit_list);
                        tableAttributes.add(tnum_ShortName_list);
                        tableAttributes.add(tstr_ShortName_list);
                        String toappend = "_" + typeid;
                        int healthid = -1;
                        Properties att_name_id_mapper1 = new Properties();
                        ResultSet rs1 = null;
                        PreparedStatement psQ3 = null;
                        try {
                             String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
                            psQ3=AMConnectionPool.getPreparedStatement(q3);
                            psQ3.setString(1, monitorname);
                            rs1 = AMConnectionPool.executeQuery(psQ3);
                            if (rs1.next()) {
                                healthid = rs1.getInt(1);
                                // When each row becomes its own MO, the table keeps its XML
                                // HEALTHID; otherwise its health links to the type's TYPE 2
                                // attribute. Without such a row healthid stays -1 and t_hthId
                                // keeps its XML value.
                                t_hthId = createMOsForEachRow ? t_hthId : String.valueOf(healthid);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, psQ3);
                        }
                        
                        //First create a Table here.
                        //During migration the tables already exist, so they are not created again.
                        if(!isMigrationNeeded){
                            StringBuffer createTableQuery = ConfMonitorUtil.getTabularCreateQuery(monitorname, tabledesc, config_id_list);
                            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
                            int dcTablePeriod = 1;
                            int periodicity = 1;
                            // Daily types get dcTablePeriod 7 and periodicity 2, others 1 and 1.
                            // Since firstTime is true, createDataTables loops time units 0 to 7
                            // (eight tables) for daily types and 0 to 1 for others, plus any
                            // split-week tables.
                            if(monTypesDaily!=null && monTypesDaily.contains(monitorname))
                            {
                                dcTablePeriod = 7;
                                periodicity = 2;
                            }
                            createDataTables(monitorname, tname, createTableQuery,dcTablePeriod,periodicity,true,tabledesc);
                        }

                        // A PARENTTABLE in the XML overrides the PARENT_TABLENAME read from the
                        // database.
                        if(tabledesc.containsKey("PARENTTABLE")){
                            parentTableName = String.valueOf(tabledesc.get("PARENTTABLE"));
                        }
                        boolean isTablesInserted = NewMonitorUtil.insertTableAttributes(tableAttributes, tname, typeid, tdelim, healthid, toappend, att_name_id_mapper1, t_availId, t_hthId, monitorname ,t_archivalTable ,isMigrationNeeded,parentTableName);
                        // Reports are enabled only for ids in both NUMERICIDS and NUMERICARCHIVAL;
                        // for example [10,11,12] and [11,13] give [11].
                        if (isTablesInserted && t_num_arc_list.size()>0) {
                            ArrayList attr_with_reports = new ArrayList(tnum_id_list);
                            attr_with_reports.retainAll(t_num_arc_list);
                            if (attr_with_reports.size() > 0)
                                NewMonitorUtil.enableReports(attr_with_reports, true);
                        }
                    } else {
                        HashMap props = new HashMap();
                        props.put("tname", tname);
                        props.put("stratts", tstr_list);
                        props.put("numatts", tnum_list);
                        props.put("coldelimiter", tdelim);
                        ArrayList primlist = new ArrayList();
                        primlist.add(tprim);
                        props.put("uncol", primlist);
                        props.put("attrWithReports", t_num_arc_list);
                        props.put("tstr_id", tstr_id_list);
                        props.put("tnum_id", tnum_id_list);
                        props.put("config_id", config_id_list);
                        props.put("tableid", tableid);
                        props.put("archivalTable", t_archivalTable);
                        props.put("monitorname", monitorname);
                        props.put("confmonitor", "true");
                        props.put("strattsDisplay", tstr_Dis_list);
                        props.put("numattsDisplay", tnum_Dis_list);
                        props.put("strUnits", tstr_Unit_list);
                        props.put("numUnits", tnum_Unit_list);
                        props.put("strShortName", tstr_ShortName_list);
                        props.put("numShortName", tnum_ShortName_list);
                        boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
                        boolean existingCreateMoStatus = "YES".equalsIgnoreCase(moStatus);
                        // The condition holds whenever the new create-MO status is false, whatever
                        // is stored. Then changeinNoMO is true and the type's health id is passed
                        // for linking the row attributes.
                        if ((!newCreateMoStatus && !existingCreateMoStatus) || (!newCreateMoStatus && existingCreateMoStatus)) {
                            int healthid = -1;
                            ResultSet rs1 = null;
                            PreparedStatement psQ3 = null;
                            props.put("changeinNoMO", true);
                            try {
                                String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
                                psQ3=AMConnectionPool.getPreparedStatement(q3);
                                psQ3.setString(1, monitorname);
                                rs1 = AMConnectionPool.executeQuery(psQ3);
                                if (rs1.next()) {
                                    healthid = rs1.getInt(1);
                                    props.put("healthID", "" + healthid);
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            } finally {
                                AMConnectionPool.closeResultSetandPrepStmt(rs1,psQ3);
                            }
                        } else {
                            props.put("changeinNoMO", false);
                        }
                        NewMonitorUtil.updateTable(props);
                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } else {
                StartUtil.printStr("MonitorsAdder :: The table name " + tname + " is not matching with the table name pattern. Please check the configuration file.");
            }
        }
        for(int i=0;i<oldTableNames.size();i++)
        {
            String tab_name  = oldTableNames.get(i);
            // An empty newTables queues every stored table; names are compared exactly, so a
            // renamed table counts as removed.
            if(newTables.size()<=0 || !newTables.contains(tab_name))
            {
                if(typeVsTableTodelete.containsKey(monitorname)){
                    String temp = typeVsTableTodelete.get(monitorname);
                    temp = temp.concat(",").concat(tab_name);
                    typeVsTableTodelete.put(monitorname, temp);
                }
                else
                {
                    typeVsTableTodelete.put(monitorname, tab_name);
                }
            }
        }
    }

    /**
     * Sets REPORTS_ENABLED for each listed id from reportDetails, keyed by the id as a string.
     * Exactly "YES" gives 1, "YES" with surrounding spaces gives 2, and anything else, including a
     * missing key (read as "null"), gives 0. For example stored 1 with detail "NO" queues an
     * update to 0.
     */
    public static void updateReports(List numidList, HashMap reportDetails){
        ResultSet rs = null;
        try{
            StringBuffer query = new StringBuffer();
            query.append("SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.REPORTS_ENABLED FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (");
            for (Object attId : numidList) {
                query.append(attId);
                query.append(",");
            }
            // Removes the trailing comma left by the loop, for example "IN (5,6," becomes "IN
            // (5,6)".
            query.delete(query.length() - 1, query.length());
            query.append(")");
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            PreparedStatement report_entry =  AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED  = ? WHERE ATTRIBUTEID = ? ");

            while (rs.next()) {

                int oldReport = rs.getInt(2);
                String newReportStr =  "" + reportDetails.get("" + rs.getInt(1));
                int newReport = 0;
                if ((newReportStr!=null) && (newReportStr.trim().equals("YES")))
                    newReport = newReportStr.equals("YES")?1:2;

                // Only changed values are batched, so unchanged rows are not written.
                if (newReport != oldReport) {
                    report_entry.setInt(1, newReport);
                    report_entry.setInt(2, rs.getInt(1));
                    report_entry.addBatch();
                }
            }
            report_entry.executeBatch();
        }catch(Exception e){
             e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static void createDataTables(String monitorType, String tName, StringBuffer tabularQuery,int dcTablePeriod, int periodicity,boolean firstTime)
    {
        createDataTables(monitorType, tName, tabularQuery,dcTablePeriod,periodicity,firstTime,null);
    }
    /**
     * Creates one table per time unit from a template holding "$table", from unit 0 when firstTime
     * is true and from unit 1 otherwise, up to dcTablePeriod inclusive. For example period 1 with
     * firstTime gives units 0 and 1. Names rejected by the pattern check are skipped. Indexes come
     * from the INDEX-LIST in tabledesc when it is given.
     */
    public static void createDataTables(String monitorType, String tName, StringBuffer tabularQuery,int dcTablePeriod, int periodicity,boolean firstTime,HashMap tabledesc)
    {
        int timeunit = firstTime? 0 : 1;
        for(;timeunit<=dcTablePeriod;timeunit++)
        {
            // The template is copied each time, because replace changes the buffer in place and
            // the placeholder must be present again for the next unit.
            StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
            String dbTableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit,monitorType,tName,periodicity);
            String validDbTableName = AMSecurityUtil.matchTableNamePattern(dbTableName);
             if(validDbTableName==null){
                AMLog.debug("MonitorsAdder :: The table name " + dbTableName + " is not matching with the table name pattern. Please check the configuration file.");
                 continue;
             }
            // Only the first "$table" is replaced, so the template must contain the placeholder
            // once.
            tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table")+"$table".length(), validDbTableName);
            //Execute Query
            ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
            if(tabledesc!=null){
                    DBQueryUtil.createIndex(validDbTableName, (ArrayList) tabledesc.get("INDEX-LIST"));
            }
            // For periodicity 1, a unit that ConfMonitorUtil reports as split across weeks also
            // gets the table named by the three-argument getTabularTableName, created with the
            // same query and indexes.
            if(periodicity==1 && ConfMonitorUtil.getInstance().isSplitWeek(timeunit)){
                validDbTableName =  ConfMonitorUtil.getInstance().getTabularTableName(timeunit,monitorType,tName);
                tabularQueryToExec = new StringBuffer(tabularQuery);
                tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table")+"$table".length(), validDbTableName);
                ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
                if(tabledesc!=null){
                    DBQueryUtil.createIndex(validDbTableName, (ArrayList) tabledesc.get("INDEX-LIST"));
                }
            }
        }
    }
    /**
     * Builds attribute name → Properties from parallel lists indexed alike. Numeric entries get
     * TYPE 6 when their id is in config_id_list and 0 otherwise; string entries get 5 or 3 in the
     * same way. A null config list gives 0 or 3. A repeated name keeps the last entry.
     */
    public static Hashtable getNewScalarAttributes(ArrayList num_list,ArrayList num_id_list,ArrayList snum_disp_list,ArrayList snum_disp_units,ArrayList snum_short_names,ArrayList sstr_disp_list,ArrayList sstr_short_names,ArrayList str_list,ArrayList str_id_list,ArrayList s_num_arc_list, ArrayList config_id_list)
    {
        Hashtable newAtts = new Hashtable();
        for(int i=0; i<num_list.size();i++)
        {
            Properties att_props = new Properties();
            if(config_id_list != null && (config_id_list == null || config_id_list.contains(num_id_list.get(i)))){
                att_props.setProperty("TYPE","6");
            }else
              att_props.setProperty("TYPE","0");
            att_props.setProperty("DISPLAYNAME",(String)snum_disp_list.get(i));
            String unit = (String)snum_disp_units.get(i);//NO Force Translate
            // A null unit or "-" becomes "". For example cpu with id "100", unit "-" and "100" in
            // the archival list gives TYPE 0, UNITS "", REPORTS "1".
            if(unit == null || unit.trim().equals("-"))
                unit = "";
            String shortName = (String)snum_short_names.get(i);//NO Force Translate
            if(shortName == null)
                shortName = "";
            att_props.setProperty("UNITS",unit);
            att_props.setProperty("ATTRIBUTEID",(String)num_id_list.get(i));
            att_props.setProperty("SHORTNAME",shortName);
            String reports = "0";
            if(s_num_arc_list.contains(num_id_list.get(i)))
                reports = "1";
            att_props.setProperty("REPORTS",reports);
            newAtts.put((String)num_list.get(i),att_props);
        }
        // String attributes always get empty UNITS and REPORTS "0", so archival is never requested
        // for them here.
        for(int i=0; i<str_list.size();i++)
        {
            Properties att_props = new Properties();
            if(config_id_list != null && (config_id_list == null || config_id_list.contains(str_id_list.get(i)))){
                att_props.setProperty("TYPE","5");
            }else
              att_props.setProperty("TYPE","3");
            att_props.setProperty("DISPLAYNAME",(String)sstr_disp_list.get(i));
            String shortName = (String)sstr_short_names.get(i);
            if(shortName == null)
                shortName = "";
            att_props.setProperty("SHORTNAME",shortName);
            att_props.setProperty("UNITS","");
            att_props.setProperty("ATTRIBUTEID",(String)str_id_list.get(i));
            att_props.setProperty("REPORTS","0");
            newAtts.put((String)str_list.get(i),att_props);
        }
        return newAtts;
    }

    /**
     * Deletes each listed attribute id from the attribute, dependency, mapping and archiver
     * tables, and from the type's script data tables and archival table when these exist.
     * Non-numeric ids are skipped with a log. Any exception inside the loop jumps to the catch and
     * skips the whole batch, including the deletes for ids already handled.
     */
    public static void deleteAttributes(String type,int typeId,ArrayList<String> attributeIds)
    {
        try
        {
            ArrayList<String> deleteQueries = new ArrayList<>();
            if(attributeIds!=null && attributeIds.size()>0){
                Long parsedAttributeId = null;
                for(String attributeId:attributeIds){
                    try{
                        parsedAttributeId = Long.parseLong(attributeId);
                    }catch (Exception e) {
                        AMLog.debug("Monitors Adder: deleteAttributes: attributeId not an Integer:"+attributeId);
                        continue;
                    }
                    deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+parsedAttributeId);
                    deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID="+parsedAttributeId);
                    // The table names use the type id without case folding, and the existence
                    // check runs again for every id.
                    String scriptStringDataTable = "AM_Script_String_Data_"+typeId;
                    if(DBUtil.isTableExists(scriptStringDataTable))
                    {
                        deleteQueries.add("delete from "+scriptStringDataTable+" WHERE ATTRIBUTEID="+parsedAttributeId);
                    }
                    String scriptNumericDataTable = "AM_Script_Numeric_Data_"+typeId;
                    if(DBUtil.isTableExists(scriptNumericDataTable))
                    {
                        deleteQueries.add("delete from "+scriptNumericDataTable+" WHERE ATTRIBUTEID="+parsedAttributeId);
                    }
                    // The archival table is looked up from the configuration's type description
                    // for this type and must pass the name pattern check; otherwise only a log
                    // line is written.
                    String archivalTable =AMSecurityUtil.matchTableNamePattern(ConfMonitorConfiguration.getInstance().getTypeDescription(type).getProperty("ArchivalTable"));
                    if(archivalTable!=null && DBUtil.isTableExists(archivalTable)){
                            deleteQueries.add("delete from "+archivalTable+" WHERE ATTRIBUTEID="+parsedAttributeId);
                    }else{
                        AMLog.debug("Monitors Adder: deleteAttributes: archival table not found for type:"+type+" or table name not matching with pattern:"+archivalTable);
                    }
                }
            }
       // Runs even with an empty list, for example when attributeIds is null.
       AMBatchStmtExecutor.executeBatch(deleteQueries);
        }catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Applies the changes computed in doChangesforAttributes in five independent steps, each with
     * its own try block: remove archival, add archival flags, update units, update display names,
     * change attribute types. A failure in one step does not skip the others.
     */
    public static void deleteOrModifyAttributes(int typeid,ArrayList deleteArchival, ArrayList addArchival_old,Properties dispChanges,Properties unitProps,String type,Properties typeChanges, HashMap<String, Properties> attrVsTypeChangeProps)
    {
        String toappend ="_"+typeid;
        AMLog.info("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes called : \n typeid : "+typeid+"\n deleteArchival : "+deleteArchival+"\n addArchival_old : "+addArchival_old +" \n dispChanges : "+dispChanges+"\n unitProps : "+unitProps+" \n type : "+type+" \n typeChanges : "+typeChanges);
        try
        {
            ArrayList <String> deleteArchivalQueries=new ArrayList<>();
            for(int i=0;i<deleteArchival.size();i++)
            {
                Long att_id = AMSecurityUtil.parseLong((String.valueOf(deleteArchival.get(i))),false);
                deleteArchivalQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+att_id);
                deleteArchivalQueries.add("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=0 WHERE ATTRIBUTEID="+att_id);
                // The per-type archive table is named from the type id, for example typeid 42
                // gives AM_42_MinMaxAvgData.
                deleteArchivalQueries.add("delete from AM"+toappend+"_MinMaxAvgData WHERE ATTRIBUTEID="+att_id);
            }
            AMBatchStmtExecutor.executeBatch(deleteArchivalQueries);
        }    catch(Exception exc)
        {
            exc.printStackTrace();
        }
        try{
            ArrayList <String> addArchivalQueries=new ArrayList<>();
            for(int i=0;i<addArchival_old.size();i++)
            {
                addArchivalQueries.add("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID="+AMSecurityUtil.parseLong((String.valueOf(addArchival_old.get(i))),false));//NO OUTPUTENCODING
            }
            AMBatchStmtExecutor.executeBatch(addArchivalQueries);
        }    catch(Exception exc) 
        {
            exc.printStackTrace();
        }

        PreparedStatement ps_attr = null;
        try
        {
            
            // unitProps keys are attribute ids. A key that Long.parseLong cannot read throws
            // before the batch runs, so none of the unit updates are made.
            Enumeration en= unitProps.keys();
            AMLog.debug("unitProps==="+unitProps);        
            ps_attr = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET UNITS=? WHERE ATTRIBUTEID=?");
            while(en.hasMoreElements()){
                String ele =(String)en.nextElement();
                ps_attr.setString(1,unitProps.getProperty(ele));
                ps_attr.setLong(2,Long.parseLong(ele));
                ps_attr.addBatch();
            }
            // The statement is set to null after executeBatchandClose, so the finally block does
            // not close it a second time.
            AMConnectionPool.executeBatchandClose(ps_attr);
            ps_attr = null;
        }    catch(Exception exc)    {
            exc.printStackTrace();
        } finally {
            if(ps_attr != null){
                AMConnectionPool.closePreparedStatement(ps_attr);
                ps_attr = null;
            }

        }
        try{

            Enumeration en= dispChanges.propertyNames();
            ps_attr = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET DISPLAYNAME=? WHERE ATTRIBUTEID=?");
            while(en.hasMoreElements())
            {
                String ele =(String)en.nextElement();
                ps_attr.setString(1,dispChanges.getProperty(ele));
                ps_attr.setLong(2, Long.parseLong(ele));
                ps_attr.addBatch();
            }
            AMConnectionPool.executeBatchandClose(ps_attr);
            ps_attr = null;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        finally{
            if(ps_attr != null){
                AMConnectionPool.closePreparedStatement(ps_attr);
            }
        }

        // Runs after the other changes and outside any try block here, so its own failure reaches
        // the caller.
        NewMonitorUtil.changeAttributeType(attrVsTypeChangeProps,typeChanges,type);


    }



    /**
     * Compares stored (oldAtts) and parsed (newAtts) scalar attributes by name. A first pass
     * collects archival, display, unit, threshold and type changes for names in both; a second
     * pass collects names only in the XML, or names in both when migrating. Changes are applied
     * before new attributes are inserted.
     */
    public static void doChangesforAttributes(ConfMonitorParserAPI parser,int typeid,Hashtable oldAtts,Hashtable newAtts, boolean isMigrationNeeded)
    {
    	ArrayList deleteArchival=new ArrayList();
    	ArrayList addArchival_old=new ArrayList();
        ArrayList idList = new ArrayList();
        ArrayList todelete_list= new ArrayList();
        ArrayList enableThresholdList = new ArrayList(); //List of attribute ids to enable/disable threshold for
        ArrayList disableThresholdList = new ArrayList();

    	Properties dispChanges=new Properties();
    	Properties typeChanges=new Properties();
            HashMap<String,Properties>attrVsTypeChangeProps=new HashMap<>();
        ArrayList oldAtts_list=new ArrayList();
        String monitorName = parser.getTypeDescription().getProperty("MonitorName");
        parser.getTypeDescription().getProperty("Type");
        parser.getTypeDescription().getProperty("Category");
    	Properties unitProps = new Properties();

    	Enumeration en=oldAtts.keys();
    	while(en.hasMoreElements())
    	{
            try
            {
                String element=(String)en.nextElement();
                oldAtts_list.add(element);
                Properties props=(Properties)oldAtts.get(element);

                    Properties newprops=(Properties)newAtts.get(element);

                    // Names that appear only in the stored set are skipped here;
                    // checkForAttributes deletes them by id before calling this method.
                    if(!newAtts.containsKey(element))
                    {
                        continue;
                    }

                    // A REPORTS change from 1 to 0 removes archival only for TYPE 3 or 5, the
                    // string types; a numeric attribute losing reports only gets its display name
                    // changed.
                    if(props!=null && props.getProperty("REPORTS").equals("1") && newprops.getProperty("REPORTS").equals("0"))
                    {
                        if (newprops.getProperty("TYPE").equals("3") || newprops.getProperty("TYPE").equals("5"))
                            deleteArchival.add(props.getProperty("ATTRIBUTEID"));
                        if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME")))
                            dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                    }
                    else if(newprops!=null && newprops.getProperty("REPORTS").equals("1"))
                    {
                        addArchival_old.add(props.getProperty("ATTRIBUTEID"));
                        if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME")))
                            dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                    }else if (!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME")))
                    {
                        dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                    }
                 
                    // The threshold state comes from the configuration, not the XML map. For
                    // example stored "0" and enabled in the configuration put the id on the enable
                    // list.
                    String newThresholdStatus = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(props.getProperty("ATTRIBUTEID"))?"1":"0";
                    String oldThresholdStatus = props.getProperty("ENABLE_THRESHOLD");
                    if(newThresholdStatus!= null && oldThresholdStatus!=null && !newThresholdStatus.equals(oldThresholdStatus)){
                        if(newThresholdStatus.equals("1")){
                            enableThresholdList.add(Long.parseLong(props.getProperty("ATTRIBUTEID")));
                        }else{
                            disableThresholdList.add(Long.parseLong(props.getProperty("ATTRIBUTEID")));
                        }
                    }
    				
    				// A unit change is recorded only when the XML unit is non-null and differs; a
    				// stored null unit (no UNITS property) against "" counts as a change to "".
    				if(newprops!=null && newprops.getProperty("UNITS")!=null && !(newprops.getProperty("UNITS").equals(props.getProperty("UNITS")))){
    					unitProps.setProperty(props.getProperty("ATTRIBUTEID"), newprops.getProperty("UNITS"));
    				}

                    // The comparison is null-safe on the stored TYPE. For example stored "0" and
                    // new "6" record id→6 in typeChanges and FROM 0 TO 6 in attrVsTypeChangeProps.
                    if((props!=null && newprops!=null) && (props.getProperty("TYPE") == null ? newprops.getProperty("TYPE") != null : !props.getProperty("TYPE").equals(newprops.getProperty("TYPE")))){
                        String attributeId = props.getProperty("ATTRIBUTEID");
                        String typeChangeFrom= props.getProperty("TYPE");
                        String typeChangeTo = newprops.getProperty("TYPE");
                        typeChanges.setProperty(attributeId, typeChangeTo);
                        Properties typeChangeProps=new Properties();
                        typeChangeProps.setProperty("TYPECHANGE_FROM", typeChangeFrom);
                        typeChangeProps.setProperty("TYPECHANGE_TO", typeChangeTo);
                        attrVsTypeChangeProps.put(attributeId,typeChangeProps);
                    }
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
    		
    	}
        if(todelete_list != null && !todelete_list.isEmpty()){
            try {
                ConfMonitorUtil.dropColumns(monitorName,todelete_list);
            } catch (Exception ex) {
                AMLog.debug("[ConfMonitors] : Something went wrong while dropping columns : "+ex.getMessage());
            }
        }
    	// Existing attributes are modified before the second pass, so new attributes are inserted
    	// against the updated rows.
    	deleteOrModifyAttributes(typeid, deleteArchival, addArchival_old, dispChanges, unitProps, monitorName, typeChanges,attrVsTypeChangeProps);

        NewMonitorUtil.changeThresholdStatus(enableThresholdList, disableThresholdList);
    	Enumeration en_new=newAtts.keys();
    	ArrayList old_str_list=new ArrayList();
    	ArrayList old_num_list=new ArrayList();
    	ArrayList old_str_id_list=new ArrayList();
    	ArrayList old_num_id_list=new ArrayList();
    	ArrayList old_str_list_disp=new ArrayList();
    	ArrayList old_num_list_disp=new ArrayList();
        ArrayList old_config_id_list = new ArrayList();
    	ArrayList old_num_units=new ArrayList();
    	ArrayList old_num_str=new ArrayList();
        ArrayList old_str_list_shortname = new ArrayList();
        ArrayList old_num_list_shortname = new ArrayList();

    	ArrayList str_list=new ArrayList();
    	ArrayList num_list=new ArrayList();
    	ArrayList str_id_list=new ArrayList();
    	ArrayList num_id_list=new ArrayList();
    	ArrayList str_list_disp=new ArrayList();
    	ArrayList num_list_disp=new ArrayList();
        ArrayList config_id_list = new ArrayList();
    	ArrayList num_units=new ArrayList();
    	ArrayList num_str=new ArrayList();
    	ArrayList str_list_shortname = new ArrayList();
        ArrayList num_list_shortname = new ArrayList();
    	ArrayList addArchival=new ArrayList();
        try
        {
            // If the base attributes cannot be read, the method returns after the existing
            // attributes were already changed, and no new attribute is inserted.
            idList = parser.getBaseAttributes();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            StartUtil.printStr("Check whether AvailabilityId,HealtId and ResponseTimeId are specified properly in the configuration file for type "+monitorName);
            return;
        }    
        AMLog.debug("MOnitorsAdder:: doChangesforAttributes :The oldAtts_list==========>"+oldAtts_list);
        ArrayList alterAndAddStringAttributes = new ArrayList();
        ArrayList alterAndAddNumericAttributes = new ArrayList();
    	while(en_new.hasMoreElements())
    	{
            try{    
                String element=(String)en_new.nextElement();
                Properties props=(Properties)newAtts.get(element);
                if(!oldAtts_list.contains(element))
                {
                    // TYPE 0 and 6 go to the numeric lists and all others to the string lists.
                    // Only the plain types 0 and 3 get new data-table columns, while 5 and 6
                    // become config ids. Any REPORTS "1" queues archival.
                    if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6"))
                    {
                        num_list.add(element);
                        num_list_disp.add(props.getProperty("DISPLAYNAME"));
                        num_units.add(props.getProperty("UNITS"));
                        num_id_list.add(props.getProperty("ATTRIBUTEID"));
                        num_list_shortname.add(props.getProperty("SHORTNAME"));
                        if (props.getProperty("TYPE").equals("0"))
                            alterAndAddNumericAttributes.add(element);
                    }
                    else 
                    {
                        str_list.add(element);
                        str_list_disp.add(props.getProperty("DISPLAYNAME"));
                        str_id_list.add(props.getProperty("ATTRIBUTEID"));
                        str_list_shortname.add(props.getProperty("SHORTNAME"));
                        if (props.getProperty("TYPE").equals("3"))
                            alterAndAddStringAttributes.add(element);
                    }
                    if (props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6"))
                        config_id_list.add(props.getProperty("ATTRIBUTEID"));

                    if(props.getProperty("REPORTS").equals("1"))
                        addArchival.add(props.getProperty("ATTRIBUTEID"));
                }
                else if(isMigrationNeeded && oldAtts_list.contains(element))
                {
                    if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6"))
                    {
                        old_num_list.add(element);
                        old_num_list_disp.add(props.getProperty("DISPLAYNAME"));
                        old_num_units.add(props.getProperty("UNITS"));
                        old_num_id_list.add(props.getProperty("ATTRIBUTEID"));
                        old_num_list_shortname.add(props.getProperty("SHORTNAME"));

                    }
                    else 
                    {
                        old_str_list.add(element);
                        old_str_list_disp.add(props.getProperty("DISPLAYNAME"));
                        old_str_id_list.add(props.getProperty("ATTRIBUTEID"));
                        old_str_list_shortname.add(props.getProperty("SHORTNAME"));
                    }

                    if (props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6"))
                        old_config_id_list.add(props.getProperty("ATTRIBUTEID"));

                }
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
    	}
    	String toappend ="_"+typeid;
    	Properties props = new Properties();
        String archivalTable = null;

        if(isMigrationNeeded)
        {
            // The eight lists go in this order: strings, numerics, string display names, numeric
            // display names, numeric units, config ids, string short names, numeric short names.
            // migrateAttributes and insertAttributes read them by that position, and
            // checkForAttributes builds the same order.
            old_num_str.add(old_str_list);
            old_num_str.add(old_num_list);
            old_num_str.add(old_str_list_disp);
            old_num_str.add(old_num_list_disp);
            old_num_str.add(old_num_units);
            old_num_str.add(old_config_id_list);
            old_num_str.add(old_str_list_shortname);
            old_num_str.add(old_num_list_shortname);

            NewMonitorUtil.migrateAttributes(typeid, old_num_str, monitorName, toappend, props, "YES", idList, old_num_id_list, old_str_id_list,archivalTable);
        }

    	num_str.add(str_list);
    	num_str.add(num_list);
    	num_str.add(str_list_disp);
    	num_str.add(num_list_disp);
    	num_str.add(num_units);
        num_str.add(config_id_list);
        num_str.add(str_list_shortname);
        num_str.add(num_list_shortname);

        archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");
        // Columns are added to existing data tables only outside migration; during migration the
        // tables already have them.
        if ((!alterAndAddStringAttributes.isEmpty() || !alterAndAddNumericAttributes.isEmpty()) && !isMigrationNeeded)
        {
            try {
                ArrayList alterColumsnList = new ArrayList();
                alterColumsnList.add(alterAndAddStringAttributes);
                alterColumsnList.add(alterAndAddNumericAttributes);
                ConfMonitorUtil.alterDataTables(monitorName, alterColumsnList);
            }
            //Catch an exception while adding columns and log that attribute has not been added.
            catch(Exception e) {
                AMLog.debug(" [ConfMonitors] : Something went wrong while adding columns to data tables " + e.getMessage());
            }
        }
    	// Called even when the new-attribute lists are empty.
    	NewMonitorUtil.insertAttributes(typeid, num_str, monitorName, toappend, props, "YES",idList,num_id_list,str_id_list,archivalTable);
    	if(addArchival.size()>0) {  
    		NewMonitorUtil.enableReports(addArchival,false);
    	}
    }

    /**
     * Same as the five-argument form with migration off.
     */
    public static void checkForAttributes(ConfMonitorParserAPI parser, int typeid,String resourcegroup, boolean upgrade)
    {
        checkForAttributes(parser, typeid, resourcegroup, upgrade, false);
    }

    /**
     * For an upgrade it diffs and deletes scalar attributes, syncs tabular tables, refreshes
     * caches and create-MO states, and adjusts archive periodicity. For every type it records
     * discovery arguments, syncs event attributes and creates AM_ARGS_<typeid> when missing. Only
     * for a new type does it go on to create data tables and insert all scalar and table
     * attributes.
     */
    public static void checkForAttributes(ConfMonitorParserAPI parser, int typeid,String resourcegroup, boolean upgrade, boolean isMigrationNeeded) 
    {
        String monitorname = parser.getTypeDescription().getProperty("MonitorName");
        String largeDataType = parser.getTypeDescription().getProperty("SetLargeDataType");
        Hashtable oldAtts = null;
        Hashtable newAtts = null;
        Map scalarattributesmap = parser.getScalarAttributes();
    	ConfMonitorConfiguration.getInstance().setLargeDataType(monitorname, largeDataType);
        ArrayList num_list = (ArrayList)scalarattributesmap.get("SCALARNUMERICNAMES");
        ArrayList snum_disp_list = (ArrayList)scalarattributesmap.get("SCALARNUMERICDISPLAY");
        ArrayList snum_disp_units = (ArrayList)scalarattributesmap.get("SCALARNUMERICUNITS");
        ArrayList snum_short_names = (ArrayList)scalarattributesmap.get("SCALARNUMERICSHORTNAMES");
        ArrayList s_num_arc_list = (ArrayList)scalarattributesmap.get("SCALARNUMERICARCHIVAL");
        ArrayList num_id_list = (ArrayList)scalarattributesmap.get("SCALARNUMERICIDS");
        ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);

        // With no numeric names, all numeric lists are replaced by empty lists and so is
        // config_id_list, so string attributes then get TYPE 3 rather than 5.
        if(num_list == null){
            num_list = new ArrayList();
            snum_disp_list = new ArrayList();
            snum_disp_units = new ArrayList();
            snum_short_names = new ArrayList();
            s_num_arc_list = new ArrayList();
            num_id_list = new ArrayList();
            config_id_list = new ArrayList();
        }
        new HashSet(num_id_list);
        ArrayList str_list = (ArrayList)scalarattributesmap.get("SCALARSTRINGNAMES");
        ArrayList sstr_disp_list = (ArrayList)scalarattributesmap.get("SCALARSTRINGDISPLAY");
        ArrayList str_id_list = (ArrayList)scalarattributesmap.get("SCALARSTRINGIDS");
        ArrayList sstr_short_name = (ArrayList) scalarattributesmap.get("SCALARSTRINGSHORTNAMES");
        if(str_list == null){
            str_list = new ArrayList();
            sstr_disp_list = new ArrayList();
            str_id_list = new ArrayList();
            sstr_short_name = new ArrayList();
        }
        new HashSet(str_id_list);
        ArrayList idList = parser.getBaseAttributes();
        String archivalTable =parser.getTypeDescription().getProperty("ArchivalTable");
        ArrayList<String> monitor = new ArrayList<>(); 
        monitor.add(monitorname);			
    	if(upgrade){
    	    ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            AMLog.info("Monitors Adder :: Daily Monitor Types :"+monTypesDaily);  
                int currentPeriodicity = 1;
                int previousPeriodicity = 1;
                // Daily types use periodicity 2 and others 1. The stored value is read from
                // AM_ATTRIBUTES_ARCHIVAL for the scalar table prefix and stays 1 when no row
                // exists.
                if(monTypesDaily!=null && monTypesDaily.contains(monitorname))
                {
                    currentPeriodicity = 2;
                }
                ResultSet rs = null;
                String tablePrefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname);
                try{    
                    String query = "select PERIODICITY from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX='"+tablePrefix+"'";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if(rs.next()){
                        previousPeriodicity = rs.getInt("PERIODICITY");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }finally
                {
                    AMConnectionPool.closeStatement(rs);
                }
                // When the value changed, for example a type newly listed as daily with stored 1,
                // every prefix (scalar plus one per tabular table) is updated to the new
                // periodicity, and the tables are created again unless migrating.
                if(currentPeriodicity!=previousPeriodicity){
                    AMLog.info("MonitorsAdder :: Change in Periodicity for Conf Mnoitor Type ::"+monitorname);
                    ArrayList<String>prefix = new ArrayList<>();
                    try{
                        String qry ="select TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
                        rs = AMConnectionPool.executeQueryStmt(qry);
                        String pfix = null;
                        prefix.add(ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname));
                        while(rs.next())
                        {
                            pfix= rs.getString("TABLENAME");
                            prefix.add(ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorname,pfix));
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally
                    {
                        AMConnectionPool.closeStatement(rs);
                    }
                    AMLog.info("MonitorsAdder :: List of prefixes ::"+prefix);
                    PreparedStatement prepStmt = null;
                    String periodicityUpdateQry = "update AM_ATTRIBUTES_ARCHIVAL set PERIODICITY=? WHERE ARCHIVETABLE_PREFIX = ?";
                    try{
                        prepStmt = AMConnectionPool.getConnection().prepareStatement(periodicityUpdateQry);
                        for (String pref: prefix) {
                            prepStmt.setInt(1,currentPeriodicity);
                            prepStmt.setString(2,pref);
                            prepStmt.addBatch();
                        }
                        prepStmt.executeBatch();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if(prepStmt!=null)
                                prepStmt.close();
                        } catch (Exception ee) {
                        ee.printStackTrace();
                        }
                    }
                    if(!isMigrationNeeded){
                    ConfTablesImpl.createTables(monitorname,true);
                    }
                }
                oldAtts = getExistingScalarAttributes(monitorname, isMigrationNeeded);
                // The reserved key is removed here so that oldAtts holds only name → Properties
                // before the diff.
                ArrayList<String> oldAttIds_toDelete = (ArrayList) oldAtts.remove("old_attributeIds");
                StartUtil.printStr("ExistingScalarAttributes :: "+oldAtts);
                newAtts = getNewScalarAttributes(num_list, num_id_list, snum_disp_list, snum_disp_units, snum_short_names, sstr_disp_list, sstr_short_name, str_list, str_id_list, s_num_arc_list,config_id_list);
                StartUtil.printStr("NewScalarAttributes :: " +newAtts);
                try{
                    // What is left are ids stored but no longer in the XML. For example stored
                    // [100,101,102], numeric [100] and string [102] leave [101] to delete. The ids
                    // are compared as strings.
                    oldAttIds_toDelete.removeAll(num_id_list);
                    oldAttIds_toDelete.removeAll(str_id_list);
                }catch(Exception e){
                    e.printStackTrace();
                }
                AMLog.debug("MonitorsAdder :: Attributes to delete:"+oldAttIds_toDelete);
                // Attribute 8288 is kept for that one type here;
                // deleteUnusedAttributesInDamengDBMonitor in callMain removes it later.
                if("DamengDB".equals(monitorname) && oldAttIds_toDelete.contains("8288"))
                {
                    oldAttIds_toDelete.remove("8288");
                }
                deleteAttributes(monitorname,typeid,oldAttIds_toDelete);
                doChangesforAttributes(parser,typeid, oldAtts, newAtts, isMigrationNeeded);
                // SetLargeDataType YES changes the VALUE column of the type's string data table to
                // TEXT after the scalar changes.
                if(largeDataType != null && largeDataType.trim().equalsIgnoreCase("YES")){
                    alterStringDataTable(Integer.toString(typeid));
                }
                invokeTabularChanges(parser,isMigrationNeeded);
                ConfMonitorUtil.getInstance().hideReports(monitorname,true,true); 
                ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                //To check and update createMOStatus for every table
                checkTableCreateMoStatus(monitorname, typeid, parser);
        }
        try
        {
            AMConnectionPool.getInstance();
            // Arguments are stored per type id before the args table is built; createMonitor calls
            // updateConfigTable afterwards, and that method reads them back through
            // getNewMonitorArguments.
            ArrayList argumentlist = parser.getDiscoveryArguments();

            ConfMonitorConfiguration.getInstance().setNewMonitorArguments(typeid, argumentlist);
            
            Map eventAttributes = ConfMonitorConfiguration.getInstance().getEventAttributesMap(monitorname);
            if(eventAttributes != null && !eventAttributes.isEmpty()) invokeEventsAttributeChanges(parser, typeid);
            // An upgrade with an existing args table stops here. An upgrade with a missing table
            // only logs and falls through to create it.
            if (upgrade && DBUtil.isTableExists("AM_ARGS_" + typeid)) return;
            else if (upgrade){
                AMLog.debug("MonitorAdder : ARGS TABLE MISSING FOR TYPE="+typeid);
            }
            // RESOURCEID is the first column, which updateConfigTable relies on when it skips
            // column 1. PostgreSQL names are wrapped in double quotes and MSSQL names in brackets,
            // and both PostgreSQL branches append the same text. On any other database no argument
            // column is added.
            String table_form_qry = "create table AM_ARGS_"+typeid+" (RESOURCEID BIGINT NOT NULL PRIMARY KEY,";
            for(int i=0;i<argumentlist.size();i++)
            {
                try
                {
                    Properties argumentprop = (Properties)argumentlist.get(i); 
                    if(DBQueryUtil.isPgsql())
                    {   
                        String argname = (String)argumentprop.get("Name");
                        if(!argname.equalsIgnoreCase("Password") && !argumentprop.get("Type").equals("7") && !(argumentprop.get("Type").equals("6") && ("yes".equalsIgnoreCase((String)argumentprop.get("EncryptValueInDB")))))
                            table_form_qry=table_form_qry+"\""+argname+"\" "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"),argumentprop)+",";
                        else
                            table_form_qry=table_form_qry+"\""+argname+"\" "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"),argumentprop)+",";
                    }
                    else if(DBQueryUtil.isMssql())
                    {
                        table_form_qry=table_form_qry+"["+argumentprop.get("Name")+"] "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"),argumentprop)+",";
                    }
                    
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
            }
            // The trailing comma is trimmed before closing. For example host and port give create
            // table AM_ARGS_42 (RESOURCEID BIGINT NOT NULL PRIMARY KEY,"host" <type>,"port"
            // <type>). With no arguments no table is created.
            if(argumentlist!=null && argumentlist.size()>0) {
                table_form_qry=table_form_qry.substring(0,table_form_qry.length()-1);
                table_form_qry=table_form_qry+")";
                System.out.println("The table_form_qry=="+table_form_qry);
                AMConnectionPool.executeUpdateStmt(table_form_qry);
            }
        }    
        catch(Exception exc) {
            exc.printStackTrace();
        }
        if (upgrade) return; //Upgradation is over here....
        
        // Types with custom attributes other than QueryMonitor get their data tables from
        // NewMonitorUtil; QueryMonitor gets its archiver tables.
        if (ConfMonitorConstants.monitorWithCustomAttr.contains(monitorname) && !"QueryMonitor".equals(monitorname)) {
            NewMonitorUtil.createDataTables(typeid, monitorname,archivalTable);
        } else if (monitorname.equals("QueryMonitor"))  {
            createArchiverTableforQM(typeid);
        }
       
        ArrayList num_str=new ArrayList();
        num_str.add(str_list);num_str.add(num_list);num_str.add(sstr_disp_list);num_str.add(snum_disp_list);num_str.add(snum_disp_units);num_str.add(config_id_list);num_str.add(sstr_short_name);num_str.add(snum_short_names);
        String toappend="_"+typeid;
        Properties att_name_id_mapper = new Properties();
       // The returned health id is the one that tables without per-row MOs link to below.
       int healthid = NewMonitorUtil.insertAttributes(typeid, num_str, monitorname,toappend, att_name_id_mapper, "YES",idList,num_id_list,str_id_list,archivalTable);
       att_name_id_mapper.setProperty("ResponseTime", (String)parser.getBaseAttributes().get(2));

       // Scalar archival ids are enabled with the flag false, while table attributes below use
       // true.
       NewMonitorUtil.enableReports(s_num_arc_list, false);
        try
        {
            ArrayList tableslist = parser.getTableAttributes();
            for (int i = 0; i < tableslist.size(); i++) {
                String parentTableName = "";
                HashMap tabledesc = (HashMap) tableslist.get(i);
                String tname = (String) tabledesc.get("NAME");
                boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
                List tnum_list = (List) tabledesc.get("NUMERICNAMES");
                List tstr_list = (List) tabledesc.get("STRINGNAMES");
                List tnum_Dis_list = (List) tabledesc.get("NUMERICDISNAMES");
                List tstr_Dis_list = (List) tabledesc.get("STRINGDISNAMES");
                List tnum_Unit_list = (List) tabledesc.get("NUMERICUNITS");
                List tstr_Unit_list = (List) tabledesc.get("STRINGUNITS");  
                List tnum_ShortName_list = (List) tabledesc.get("NUMERICSHORTNAMES");
                List tstr_ShortName_list = (List) tabledesc.get("STRINGSHORTNAMES"); 
                String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
                System.out.println("PRIMARY COLUMN " + tprim);
                String tdelim = (String) tabledesc.get("DELIMITER");
                ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
                String t_availId = (String) tabledesc.get("AVAILABILITYID");
                // When each row becomes its own MO the table keeps its XML health id; otherwise it
                // uses the type's health id returned above.
                String t_hthId = createMOsForEachRow ? (String) tabledesc.get("HEALTHID") : String.valueOf(healthid);
                List tstr_id_list = (List) tabledesc.get("STRINGIDS");
                List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
                String t_archivalTable = (String) tabledesc.get("ARCHIVALTABLE");
                if(tabledesc.containsKey("PARENTTABLE")){
                    parentTableName = String.valueOf(tabledesc.get("PARENTTABLE"));
                }

                if (tdelim != null && tdelim.equals("\\t")) {
                    tdelim = "t";
                }
                ArrayList tableAttributes = new ArrayList();
                new HashSet(tstr_id_list);
                new HashSet(tnum_id_list);
                tableAttributes.add(tstr_list);
                tableAttributes.add(tnum_list);
                ArrayList primlist = new ArrayList();
                primlist.add(tprim);
                tableAttributes.add(primlist);
                tableAttributes.add(tstr_id_list);
                tableAttributes.add(tnum_id_list);
                tableAttributes.add(tnum_Dis_list);
                tableAttributes.add(tstr_Dis_list);
                tableAttributes.add(tnum_Unit_list);
                tableAttributes.add(tstr_Unit_list);
                tableAttributes.add(tnum_ShortName_list);
                tableAttributes.add(tstr_ShortName_list);
                Properties att_name_id_mapper1 = new Properties();
                boolean isTablesInserted = NewMonitorUtil.insertTableAttributes(tableAttributes, tname, typeid, tdelim, healthid, toappend, att_name_id_mapper1, t_availId, t_hthId, monitorname, t_archivalTable, isMigrationNeeded, parentTableName);
                if (isTablesInserted && t_num_arc_list.size() > 0) {
                    // The same intersection as in invokeTabularChanges, built in the other
                    // direction, so the ids match and only their order may differ.
                    ArrayList attr_with_reports = new ArrayList(t_num_arc_list);//all numeric attributes that has archival enabled under tables
                    attr_with_reports.retainAll(tnum_id_list);//(to retain all attributeid)
                    if (attr_with_reports.size() > 0) {
                        
                        NewMonitorUtil.enableReports(attr_with_reports, true);

                    }
                }
            }
            ConfMonitorUtil.getInstance().hideReports(monitorname);
        } catch (NumberFormatException nfe)
        {
            System.out.println("Table size should be an integer");
        }
        catch(Exception exc) { exc.printStackTrace(); }
        // The name-to-id cache and the resource types are refreshed only after all attributes and
        // tables exist; a failure in the table loop above does not skip them.
        ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
        Constants.setResourceTypes(monitorname);
    }

  // Alters the args table for newly added discovery arguments, fills their default values and drops the columns of removed arguments
    public static void updateConfigTable(String typeid)
    {
        // On MSSQL a single "add" is followed by a bracketed column list; other databases repeat
        // "add" before each quoted column.
        String alterQry = "alter table AM_ARGS_"+typeid;
        if(DBQueryUtil.isMssql()) {
            alterQry = "alter table AM_ARGS_"+typeid+" add";
        }
        ArrayList<String>fieldlist = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
        ArrayList<Properties> argProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(Integer.parseInt(typeid));
        Properties argumentValues = new Properties();
        String new_col="";
        String colToAdd = "";
        ArrayList<String> defaultToInsert = new ArrayList<>();
        StringBuilder argsUpdate = new StringBuilder("Update AM_ARGS_"+typeid+" set ");     
        PreparedStatement ps = null;
        boolean alterTable=false;
        boolean updateNewCol=false;
        // Case-insensitive, so an argument "Host" matches a stored column "HOST" and is not added
        // again.
        TreeSet<String> col_names=new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        
        String argsQuery = "select * from AM_ARGS_"+typeid;
        // Only the metadata is needed, so the query is cut to one row. Column 1 (RESOURCEID) is
        // skipped by starting at 2.
        argsQuery = DBQueryUtil.getTopNValues(argsQuery, 1);
        ResultSet rsArgs = null;
        try
        {
            rsArgs = AMConnectionPool.executeQueryStmt(argsQuery);
            ResultSetMetaData metaData = rsArgs.getMetaData();

            for (int i=2;i<=metaData.getColumnCount();i++)
            {
                col_names.add(metaData.getColumnName(i));
            }


            int i=0;
            // fieldlist and argProps are read with the same index, so the i-th name must belong to
            // the i-th argument's properties.
            for(i=0;i<fieldlist.size();i++)
            {
            	new_col=fieldlist.get(i);
                if(!col_names.contains(new_col.trim()))
                {
                	argumentValues = argProps.get(i);
                	String argtype =(String)argumentValues.get("Type");
                	// Only non-blank defaults are written. An argument with isQuery YES and type 1
                	// or 6 has its default resolved through NewMonitorUtil.getQueryValue before it
                	// is used.
                	if(argumentValues.get("DefaultValue")!=null && !((String)argumentValues.get("DefaultValue")).trim().equals(""))
                	{
                            if("4".equals(argtype))
                            { 
                                String defaults_value = String.valueOf(argumentValues.get("DefaultValue"));
                                defaultToInsert.add(defaults_value);
                                argsUpdate = argsUpdate.append(DBQueryUtil.getSpecialCharToAppend()).append(new_col).append(DBQueryUtil.getSpecialCharToAppend()).append("=?,");
                            }else{
                                String defaultVal = (String)argumentValues.get("DefaultValue");
                                if ((argtype.equals("1") || argtype.equals("6")) && argumentValues.get("isQuery")!=null && ((String)argumentValues.get("isQuery")).equals("YES"))
                                {
                                    defaultVal = NewMonitorUtil.getQueryValue(defaultVal);
                                }
                                defaultToInsert.add(defaultVal);
                                argsUpdate = argsUpdate.append(DBQueryUtil.getSpecialCharToAppend()).append(new_col).append(DBQueryUtil.getSpecialCharToAppend()).append("=?,");
                            }
                            updateNewCol=true;
                	}
                    if(System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equals("mssql"))
                    {
                        colToAdd = colToAdd + " ["+new_col+"] "+DBQueryUtil.getColumnTypeForArgsTable(argtype,argumentValues) + ",";
                    }
                    else { 
                        colToAdd = colToAdd + " add "+DBQueryUtil.getSpecialCharToAppend()+new_col+DBQueryUtil.getSpecialCharToAppend()+ " " + DBQueryUtil.getColumnTypeForArgsTable(argtype,argumentValues) + ",";
                    }
                    alterTable=true;
                }

            }
            // The trailing comma is trimmed, for example alter table AM_ARGS_42 add <q>port<q>
            // <type>, add <q>ssl<q> <type>, where <q> is the DB quote character.
            if(alterTable) {
                colToAdd = colToAdd.substring(0, colToAdd.length() - 1);
                alterQry= alterQry + colToAdd;
                AMConnectionPool.executeUpdateStmt(alterQry);
            }
            
        }
        catch (Exception ex) 
        {
            System.out.println("Alter query of Conf monitors Args Table:"+alterQry);
            ex.printStackTrace();
        }
        finally 
        {
            AMConnectionPool.closeResultSet(rsArgs);
        }
                String containerDiscoveryMigrationResult = null;
        	// For the one monitor type matched by name, the ids with isAllContainerEnabled 'true'
        	// are read before dropColumninArgs runs, because that call drops the column when the
        	// current arguments no longer list it.
        	if(typeid != null && !"".equals(typeid.trim())){
            String monitorType = NewMonitorUtil.getMonitorType(Integer.parseInt(typeid.trim()));
            if(monitorType != null && "Docker".equalsIgnoreCase(monitorType)){
                if(col_names.contains("ISALLCONTAINERENABLED")){
                    StringBuffer argsMigrationQueryForDocker = new StringBuffer();
                    argsMigrationQueryForDocker.append("SELECT RESOURCEID FROM AM_ARGS_").append(typeid);
                    argsMigrationQueryForDocker.append(" WHERE ").append(DBQueryUtil.getSpecialCharToAppend());
                    argsMigrationQueryForDocker.append("isAllContainerEnabled").append(DBQueryUtil.getSpecialCharToAppend());
                    argsMigrationQueryForDocker.append("='true'");
                    containerDiscoveryMigrationResult = DBQueryUtil.getStringResponseForQuery(argsMigrationQueryForDocker.toString());
                    containerDiscoveryMigrationResult = AMSecurityUtil.getLongArrayasString(containerDiscoveryMigrationResult);
                }
            }
                    // Columns not in the current argument list are dropped after new ones were
                    // added and before their defaults are filled.
                    dropColumninArgs(fieldlist, Integer.parseInt(typeid.trim()));
        	}
        try
        {
        	// The UPDATE has no WHERE clause, so each new column's default is written into every
        	// existing row, for example Update AM_ARGS_42 set <q>port<q>=? bound to "8080".
        	if(updateNewCol && defaultToInsert.size() >0){
        		ps = AMConnectionPool.getPreparedStatement(argsUpdate.substring(0, argsUpdate.length() - 1));
        		for(int i=0; i<defaultToInsert.size(); i++ ){
        			ps.setString((i+1), defaultToInsert.get(i));
        		}
        		AMConnectionPool.executeUpdateStmt(ps);
             }
            // The ids read before the drop get AddContainers=2, so their earlier setting survives
            // the removal of the old column.
            if(containerDiscoveryMigrationResult != null){
                StringBuffer argsUpdateForDocker = new StringBuffer();
                argsUpdateForDocker.append("Update AM_ARGS_").append(typeid);
                argsUpdateForDocker.append(" set ").append(DBQueryUtil.getSpecialCharToAppend());
                argsUpdateForDocker.append("AddContainers").append(DBQueryUtil.getSpecialCharToAppend());
                argsUpdateForDocker.append("=2 WHERE RESOURCEID IN (").append(containerDiscoveryMigrationResult).append(")");
                AMConnectionPool.executeUpdateStmt(argsUpdateForDocker.toString());
            }
        }
        catch (Exception ex) 
        {
            AMLog.debug("Update default value for altered column of Conf monitors Args Table failed:"+argsUpdate);
            ex.printStackTrace();
        }
        finally 
        {
            AMLog.debug("Update default value for altered column of Conf monitors Args Table:"+argsUpdate);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * @param newColumns - the columns to keep for that type; all other columns are dropped
     * @param typeid - delete the columns from AM_ARGS table for the particular type id
     */
    public static void dropColumninArgs(ArrayList<String> newColumns, int typeid)
    {
        // Reads the table's columns from information_schema with a lower-cased table name and
        // drops each one missing from newColumns. Unlike updateConfigTable, that comparison is
        // case-sensitive. Column names rejected by the pattern check are skipped and kept.
        StringBuffer argsToDrop = new StringBuffer();
        String dbType = System.getProperty("am.dbserver.type");

        ResultSet rs = null;
        ArrayList<String> columnsToDrop = new ArrayList<>();
        String query = "select column_name from information_schema.columns where lower(table_name)='am_args_" + typeid + "' and column_name!='resourceid'";
        if("mssql".equalsIgnoreCase(dbType)){
            argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" DROP COLUMN ");
        }else{
            argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" ");
        }
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String columnName = AMSecurityUtil.matchTableNamePattern(rs.getString("column_name").trim());
                 if(columnName==null){
                        AMLog.debug("MonitorsAdder.dropColumninArgs() :: Invalid characters found on column_name :: "+rs.getString("column_name").trim());
                        continue;
                }
                if(columnName != null && !(newColumns.contains(columnName))){
                    columnsToDrop.add(columnName);
                }
            }
            // MSSQL gets DROP COLUMN a,b; others get DROP COLUMN a,DROP COLUMN b; as one statement
            // with a trailing semicolon. When no column needs dropping, no statement runs.
            if(columnsToDrop.size() > 0) {
                for(int i=0;i<columnsToDrop.size();i++){
                    if("mssql".equalsIgnoreCase(dbType)){
                        argsToDrop = argsToDrop.append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
                    }else{
                        argsToDrop = argsToDrop.append("DROP COLUMN ").append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
                    }
                    if (i != columnsToDrop.size() - 1) {
                            argsToDrop = argsToDrop.append(",");
                    }else{
                        argsToDrop = argsToDrop.append(";");
                    }
                }
                AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Query to drop the older coluns from AM_ARGS table is : " + argsToDrop + " for typeid : " + typeid);
                AMConnectionPool.executeUpdateStmt(argsToDrop.toString());
            }
        } catch (Exception e)
        {
            AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Excepion occur in dropping column from AM_ARGS table for monitor with typeid : " + typeid);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Builds and runs, as one batch, the QueryMonitor tabular numeric and columnar string tables,
     * the archive table AM_QM_MinMaxAvgData (named without the type id) and four
     * AM_DataCleanupInfo rows. The string column is VARCHAR(MAX) on MSSQL and TEXT elsewhere.
     */
    public static void createArchiverTableforQM(int typeid)
    {
        List<String> queries = new ArrayList<>();
        // The cleanup rows take consecutive ids through post-increment, so a next id of 500 gives
        // 500, 501, 502 and 503.
        int tableid = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo", "ID");
        try{
       	AMLog.debug("MonitorsAdder - createArchiverTableforQM() - Initiating");
       	String arch_table = "AM_QM_MinMaxAvgData";
            String tab_str = "";
            String tab_num = "create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
           if(System.getProperty("am.dbserver.type")!=null&&System.getProperty("am.dbserver.type").equals("mssql")) {
            tab_str = "create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(MAX),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
           } else{ 
            tab_str = "create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
           }
            String  archival_table = "create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE numeric(38,2),MAXVALUE numeric(38,2),TOTAL numeric(38,2),TOTALCOUNT numeric(38,2),PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                // The two archive cleanup rows differ in DURATION (1 and 2) and take their
                // intervals from the hourly and daily schedule settings in ReportUtil.
                String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+tableid++ +",'"+ arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ ReportUtil.checkHourlyScheduleInterval() +"','DURATION=1')";
                String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+tableid++ +",'"+ arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ ReportUtil.checkDailyScheduleInterval() +"','DURATION=2')";
                String tab_num_cl  = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+tableid++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
                String tab_str_cl  = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+tableid++ +",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
                queries.add(tab_str);
                queries.add(tab_num);
                queries.add(archival_table);
                queries.add(archival_table_cl_dur1);
                queries.add(archival_table_cl_dur2);
                queries.add(tab_num_cl);
                queries.add(tab_str_cl);
                
                AMBatchStmtExecutor.executeBatch(queries);
                AMLog.debug("MonitorsAdder - createArchiverTableforQM() - completed succesfully");
    } catch(Exception exc){
    exc.printStackTrace();
    AMLog.debug("MonitorsAdder - createArchiverTableforQM() - error occured: "+exc.getMessage());
    }
    }

    /**
     * Changes the VALUE column of AM_Script_String_Data_<typeId> to TEXT, using "Alter Column" on
     * MSSQL and "modify" elsewhere. A SQLException is logged as a missing table.
     */
    public static void alterStringDataTable(String typeId){
       String query = "Alter table AM_Script_String_Data_" +typeId+ " modify VALUE TEXT";
        String dbservertype = System.getProperty("am.dbserver.type");
        AMConnectionPool.getInstance();
        try {
            if(dbservertype != null && dbservertype.equalsIgnoreCase("mssql")) {
               query = "Alter table AM_Script_String_Data_" +typeId+ " Alter Column VALUE TEXT";       
            }
            try{
                AMConnectionPool.executeUpdateStmt(query);
            } catch (SQLException s) {
                AMLog.debug("Table AM_Script_String_Data_"+typeId+" not found to alter");
                s.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
           e.printStackTrace();
        }
    }

    private  static void checkTableCreateMoStatus(String monitorType, int typeid,ConfMonitorParserAPI parser){
        // The cache is rebuilt from AM_SCRIPT_TABLES when this type is not in it, discarding other
        // types' entries. An empty result is not cached, so the query runs again on the next call.
        if(typeVstableVsCreatestatus ==null || !typeVstableVsCreatestatus.containsKey(typeid)){
            typeVstableVsCreatestatus = new HashMap<Integer,Properties>();
            ResultSet rs=null;
            try{
                rs = AMConnectionPool.executeQueryStmt("select SCRIPTID,TABLENAME,CREATEMO_FOR_ROWS from AM_SCRIPT_TABLES WHERE SCRIPTID = " + typeid);
                Properties props = new Properties();
                while (rs.next()) {
                    String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
                    if(tableName==null){
                        AMLog.debug("MonitorsAdder.dropColumninArgs() :: Invalid characters found on tableName");
                        continue;
                    }
                    props.setProperty(tableName,rs.getString("CREATEMO_FOR_ROWS"));
                }
                if(!props.isEmpty()) typeVstableVsCreatestatus.put(typeid, props);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }
        }
        Properties tableVsCreatestatus = typeVstableVsCreatestatus.get(typeid);
        if(tableVsCreatestatus != null && !tableVsCreatestatus.isEmpty()){
            // Index 1 of the base attributes is the monitor's health id, which
            // changeCreateMOStatus needs for re-linking.
            String monHealthId = (String) parser.getBaseAttributes().get(1);
            for (Object tableName : tableVsCreatestatus.keySet()) {
                try{
                    boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String)tableName);
                    // Any stored value other than exactly "YES" counts as false. A null value
                    // throws and is caught for that table only, so the other tables are still
                    // checked.
                    boolean existingCreateMoStatus = tableVsCreatestatus.getProperty((String)tableName).equals("YES");
                    if(existingCreateMoStatus != newCreateMoStatus){
                        changeCreateMOStatus(monitorType,typeid,(String)tableName,newCreateMoStatus,monHealthId);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves a table's attributes between the monitor type and its row type <type>_<table>_ROW when
     * per-row MO creation is switched. The table's current data is truncated first. Switching off
     * deletes the row monitors, maps their attributes to parent monitors and swaps the primary key
     * for indexes; switching on adds the key and the row type's health and availability.
     */
    public static void changeCreateMOStatus(String monitorType,int typeid,String tableName,boolean createNewMoForRows,String monHealthId){
        String commaSeparated = "";
        Statement changeQuery = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try{

            Vector<Integer> attIdList = null;
            monitorType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType);
            tableName = !ConfMonitorConstants.SKIP_VALIDATION_TABLES.contains(tableName) ? AMSecurityUtil.matchTableNamePattern(tableName):tableName;
            if(tableName==null){
                    AMLog.debug("MonitorsAdder.changeCreateMOStatus() :: Invalid characters found on tableName");
                    return;
            }
            // For example type "T", table "disk" and true give "T_disk_ROW", attribute level 2 and
            // "YES"; false keeps "T", level 1 and "NO".
            String tempMonitorType =  createNewMoForRows ? monitorType + "_" + tableName + "_ROW" : monitorType;
            int attributeLevel = createNewMoForRows ? 2 : 1;
            String createNewMoValue = createNewMoForRows ? "YES" : "NO";
            ArrayList<String> tablesList = ConfMonitorUtil.getInstance().getListOfTablesToAlter(monitorType,tableName);
            try {
                AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE "+ ConfMonitorUtil.getInstance().getCurrentTabularTableName(monitorType, tableName));
            } catch(Exception e) {
               e.printStackTrace();
            }
            if(!createNewMoForRows){
                // The ids are looked up under the row type, because that is the resource type they
                // were moved to when rows were made MOs.
                ArrayList<Integer> attIds = getIDsforType(monitorType+"_"+tableName+"_ROW");
                attIdList = new Vector<Integer>(attIds);
                ArrayList<HashMap> tables = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
                HashMap tabledetails=null;
                for(HashMap tabledesc:tables){
                    String tableNameinXML= (String)tabledesc.get("NAME");
                        if(tableName.equals(tableNameinXML)){
                        tabledetails=tabledesc;
                        break;
                    }
                }
                ArrayList indexingList = tabledetails != null && tabledetails.get("INDEX-LIST")!= null ? (ArrayList)tabledetails.get("INDEX-LIST") : null; 
                // Delete existing child monitors
                DataCollectionControllerUtil.deleteMonitorsForType(monitorType+"_"+tableName+"_ROW", true);
                Vector parentMoList = DBUtil.getResIdsOfGivenResTypes(monitorType);
                    // Each existing parent monitor gets mapper entries linking these attributes
                    // under the monitor's health id.
                    if(!parentMoList.isEmpty()){
                        DBUtil.addEntriesInRCAMapper(parentMoList, attIds, Integer.parseInt(monHealthId));
                    }
                    if(tablesList != null){
                        for (String dbTableName : tablesList) {
                        DBQueryUtil.dropPrimayKeyConstraint(dbTableName);
                        DBQueryUtil.createIndex(dbTableName, indexingList);
                    }
                }
            } else {
                String tablePrefix = ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorType, tableName);
                attIdList = ConfMonitorUtil.getInstance().getAttIdsInPrefixTable(tablePrefix);
                //Add primary key constraint
            if(tablesList != null){
                for (String dbTableName : tablesList) {
                    DBQueryUtil.addPrimaryKeyConstraint(dbTableName, "RESOURCEID,COLLECTIONTIME");
            }
            }
              // Add the health and availability attributes for the row type
                HashMap tabledesc = ConfMonitorConfiguration.getInstance().getUITableDetails(monitorType+"-"+tableName);
                String t_availId = (String) tabledesc.get("AVAILABILITYATTRIBUTEID");
                String t_hthId = (String) tabledesc.get("HEALTHATTRIBUTEID");
                // Without XML ids, two consecutive fresh ids are used. For example 9000 from
                // getAttributeId gives availability 9000 and health 9001; an XML id replaces
                // either one.
                int temp_attid = NewMonitorUtil.getAttributeId();
                int availabilityid = temp_attid;    
                if(t_availId != null){
                 availabilityid = Integer.parseInt(t_availId);
                }
                temp_attid++;
                int healthid = temp_attid;
                if(t_hthId != null){
                    healthid = Integer.parseInt(t_hthId);
                }
                int tableid = NewMonitorUtil.getScriptTableID(typeid, tableName);
                ArrayList qList = NewMonitorUtil.getInsertQueriesForHealthAndAvailability(availabilityid,healthid, tempMonitorType, typeid, tableid,Integer.parseInt(monHealthId));
                // Builds a quoted list, for example ids 5 and 6 give "'5', '6'", used to remove
                // their links under the monitor's health.
                commaSeparated = attIdList.stream().map(n -> "'" + n + "'").collect(Collectors.joining(", "));
                qList.add("delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" +commaSeparated+ ") and PARENT_RESOURCEATTRIBUTEMAPPERID="+ Long.parseLong(monHealthId));
                // From here on the dependency parent is the row type's new health id rather than
                // the monitor's.
                monHealthId = String.valueOf(healthid);
             try{
             AMBatchStmtExecutor.executeBatch(qList);
             }catch(Exception e){
                e.printStackTrace();
             }
                
            }

             // With no attribute ids, CREATEMO_FOR_ROWS is not updated, so the stored status still
             // differs and the next startup tries the switch again.
             if(!attIdList.isEmpty()){
                AMConnectionPool.getInstance();
                changeQuery = AMConnectionPool.getConnection().createStatement();
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set CREATEMO_FOR_ROWS =? where SCRIPTID=? and TABLENAME=?");
                ps.setString(1,createNewMoValue);
                ps.setInt(2,typeid);
                ps.setString(3,tableName);
                ps1=AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES set RESOURCETYPE=? where "+DBUtil.getCondition("ATTRIBUTEID",attIdList));
                ps1.setString(1,tempMonitorType);

                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL='"+attributeLevel+"' where "+DBUtil.getCondition("ATTRIBUTEID",attIdList));
                changeQuery.addBatch("update AM_ATTRIBUTESDEPENDENCY set PARENTID=" +Integer.parseInt(monHealthId)+ " where "+DBUtil.getCondition("CHILDID",attIdList));
                commaSeparated = attIdList.stream().map(n -> "'" + n + "'").collect(Collectors.joining(", "));
                changeQuery.addBatch("delete from Alert where category in (" +commaSeparated+ ")");
                changeQuery.addBatch("delete from Event where category in ("+commaSeparated+")");

                // Level, dependency, alert and event changes run as one batch before the prepared
                // updates of the table status and the attributes' RESOURCETYPE.
                changeQuery.executeBatch();
                changeQuery.clearBatch();

                AMConnectionPool.executeUpdateStmt(ps);
                AMConnectionPool.executeUpdateStmt(ps1);
             } 
        } catch(Exception e){
           e.printStackTrace();
        } finally {
              try {
                if (changeQuery != null) {
                    changeQuery.close();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }

    }

    /**
     * Event attributes are stored as TYPE 19 attributes. When the type has none yet, all parsed
     * ones are added; otherwise the stored and parsed sets are compared.
     */
    public static void invokeEventsAttributeChanges(ConfMonitorParserAPI parser,int baseTypeID) {
        String type = parser.getTypeDescription().getProperty("MonitorName");
        parser.getTypeDescription().getProperty("Category");
        Hashtable existingEventAttributes = getExistingEventsAttributes(type);
        Map newEventAttributes =  parser.getEventAttributes();
        if(existingEventAttributes !=null && !existingEventAttributes.isEmpty()){
            // invoke method to check and change the event attributes
            checkAndChangeEventAttributes(type, baseTypeID, existingEventAttributes,newEventAttributes);
        } else {
            // invoke method to add events attribute to the conf monitor
            addNewEventAttributes(type, baseTypeID, newEventAttributes);
        }   
    }

    /**
     * Returns ATTRIBUTE name → Properties with ATTRIBUTEID and DISPLAYNAME for the type's TYPE 19
     * rows; on error the entries read so far are returned.
     */
    private static Hashtable getExistingEventsAttributes(String monitorname)
    {
        Hashtable<String, Properties> retHash = new Hashtable<>();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        PreparedStatement ps =null;
        String attributesTableQuery="select ATTRIBUTEID,ATTRIBUTE,DISPLAYNAME from AM_ATTRIBUTES where TYPE=19 and RESOURCETYPE=?";
        try
        {
            ps=AMConnectionPool.getConnection().prepareStatement(attributesTableQuery);
            ps.setString(1, monitorname);
            rs =ps.executeQuery();
            while(rs.next())
            {
                Properties att_props = new Properties();
                att_props.setProperty("ATTRIBUTEID",rs.getString("ATTRIBUTEID"));
                att_props.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                retHash.put(rs.getString("ATTRIBUTE"),att_props);
            }
        }catch(Exception ee)
        {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return retHash;
    }


    private static void checkAndChangeEventAttributes(String monitorname,int baseTypeID,Hashtable existingEventAttributes ,Map newEventAttributes)
    {
        // Removes each matched entry from newEventAttributes, so the entries left after the loop
        // are the ones to add. Note that this changes the map the caller passed in.
        Enumeration en=existingEventAttributes.keys();
        ArrayList<String> deletedEventAttributesList = new ArrayList<>();
        while(en.hasMoreElements())
        {
            try
            {

                String element=(String)en.nextElement();
                Properties existingProps=(Properties)existingEventAttributes.get(element);
                Properties newprops = new Properties();
                if(newEventAttributes != null && newEventAttributes.containsKey(element))
                {
                    newprops = (Properties)newEventAttributes.remove(element);
                    // An entry is unchanged when its NAME equals the key and the display names
                    // match; otherwise its name and display name are rewritten by the XML id.
                    if(element.equals(newprops.getProperty("NAME")) && existingProps.getProperty("DISPLAYNAME").equals(newprops.getProperty("DISPLAY")))
                    {
                        continue;
                    } else {
                        // update events attribute if display name or name is changed
                        updateEventAttributes(newprops.getProperty("NAME"), newprops.getProperty("ID"), newprops.getProperty("DISPLAY"), monitorname);
                    }
                }
                else
                {
                    deletedEventAttributesList.add(existingProps.getProperty("ATTRIBUTEID"));
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        // Stored event attributes missing from the XML are deleted together after the loop.
        if (!deletedEventAttributesList.isEmpty())
        {
            deleteEventAttributes(monitorname,deletedEventAttributesList);
        }
        if(newEventAttributes != null && !newEventAttributes.isEmpty()){
            // invoke method to save the new Attributes which is present in XML but not in db
            addNewEventAttributes(monitorname, baseTypeID, newEventAttributes);
        }
    }

    /**
     * Adds each new event attribute with a dependency on the type's health id (-1 when there is
     * none) and one mapper row per existing monitor of the type, with that monitor as both parent
     * and child. For example 2 events and 3 monitors give 2 × (2 + 3) = 10 statements in one
     * batch.
     */
    private static void addNewEventAttributes(String typeName,int baseTypeID,Map newEventAttributes){
        // IMPORTANT: NO OUTPUTENCODING FOR AMCONNECTIONPOOL METHODS
        ArrayList<String> insertQueryList = new ArrayList<>();
        List<List<Object>> insertQueryParams = new ArrayList<>();
        ArrayList<Long>existingMOList = new ArrayList<>();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        ResultSet rs2=null;
        PreparedStatement ps =null;
        PreparedStatement ps1 =null;
        Set keySet = newEventAttributes.keySet();
        Iterator it = keySet.iterator();
        Long healthid = -1l;
        try
        {
           String healthQuery = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
            ps=AMConnectionPool.getConnection().prepareStatement(healthQuery);
            ps.setString(1, typeName);
            rs =ps.executeQuery();
            if(rs.next())
            {
                healthid = rs.getLong(1);        
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        try
        {
           String moQuery = "select RESOURCEID FROM AM_ManagedObject WHERE TYPE=?";
            ps1=AMConnectionPool.getConnection().prepareStatement(moQuery);
            ps1.setString(1, typeName);
            rs2 =ps1.executeQuery();
            while(rs2.next())
            {
                existingMOList.add(rs2.getLong(1));
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs2,ps1);
        }
        while(it.hasNext()){
            try
            {
                String element = (String)it.next();
                Properties attributeProps = (Properties)newEventAttributes.get(element);
                // ID and ATYPE are parsed before any statement is queued, so a bad entry is
                // skipped whole and the others are still added.
                long attributeID = Long.parseLong(attributeProps.getProperty("ID"));
                String displayName = attributeProps.getProperty("DISPLAY");
                String attributeTypeStr = attributeProps.getProperty("ATYPE");
                Integer attributeType = Integer.valueOf(attributeTypeStr);
                insertQueryList.add("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (?, ?, ?, ?, ?)");
                insertQueryParams.add(Arrays.asList(new Object[]{attributeID, typeName, element, attributeType, displayName}));
                insertQueryList.add("INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES (?, ?)");
                insertQueryParams.add(Arrays.asList(new Object[]{healthid, attributeID}));
                for (Long existingResourceID : existingMOList)
                {
                    insertQueryList.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?, ?, ?, ?)");
                    insertQueryParams.add(Arrays.asList(new Object[]{existingResourceID, healthid, existingResourceID, attributeID}));
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }

        try
        {
            // The SQL list and the parameter list are parallel: the i-th parameter list binds the
            // i-th statement.
            AMBatchStmtExecutor.executeBatchPrepared(insertQueryList, insertQueryParams);
        }
        catch(Exception e)
        {
            AMLog.debug("Problem in executing the queries in the Batch statement");
            e.printStackTrace();
        }

    }

    private static void deleteEventAttributes(String typeName,ArrayList<String>deletedEventAttributes)
    {
        Statement deleteStmt=null;
        // Alerts are deleted first because deleteAlertsForAttributes finds the affected entities
        // through AM_RCAMAPPER rows that the batch below removes.
        Vector<String> attribIDs = new Vector<>(deletedEventAttributes);
        deleteAlertsForAttributes(attribIDs);
        try
        {
            AMConnectionPool.getInstance();
            deleteStmt = AMConnectionPool.getConnection().createStatement();
            for(int i=0;i<deletedEventAttributes.size();i++)
            {
                Long att_id = AMSecurityUtil.parseLong(deletedEventAttributes.get(i),false);
                deleteStmt.addBatch("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+att_id);
                deleteStmt.addBatch("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+att_id);
                deleteStmt.addBatch("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
            }
            deleteStmt.executeBatch();
            deleteStmt.clearBatch();
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }finally
        {
            closeStatemnent(deleteStmt);
        }

    }
    
    private static void updateEventAttributes(String attributeName,String attributeID,String attributeDisplayName,String typeName){
    PreparedStatement prepStmt = null;
        try{ 
            // ATTRIBUTEID is parsed as an int here, while other methods in this class read ids as
            // long.
            prepStmt = AMConnectionPool.getConnection().prepareStatement("update AM_ATTRIBUTES set ATTRIBUTE=?, DISPLAYNAME=?  WHERE ATTRIBUTEID=?");
        prepStmt.setString(1,attributeName);
        prepStmt.setString(2,attributeDisplayName);
        prepStmt.setInt(3,Integer.parseInt(attributeID));
        prepStmt.executeUpdate();
        
        }catch(Exception ee)
        {
            ee.printStackTrace();
        } finally {
            if(prepStmt != null) {
                try {
                    prepStmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } 

    }

    private static void deleteAlertsForAttributes(Vector attribIDs)
    {
        ResultSet rs=null;
        // Each entity key is <resource id>_<attribute id>, for example "10000001_3001", built from
        // the mapper rows of the deleted attributes.
        String eventQuery="select CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where "+AMSecurityUtil.getINConditionForLongVector("CHILD_RESOURCEATTRIBUTEMAPPERID", attribIDs);
        try
        {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(eventQuery);
            ArrayList<String> entityResIDList = new ArrayList<>();
            ArrayList<String> entityAttribIDList = new ArrayList<>();
            while(rs.next())
            {
                entityResIDList.add(rs.getString(1));
                entityAttribIDList.add(rs.getString(2));
            }
            for(int n=0;n<entityAttribIDList.size();n++)
            {
                FaultUtil.deleteAlertsForEntity(entityResIDList.get(n)+"_"+ entityAttribIDList.get(n));
            }
            

            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }    
    }

    /**
     * This method is used to enable the Message framework for intimating Users about RabbitMQ MO to NO MO convertion.
     *
     */
    private void enableMessageForRabbitMQNOMOConvertion() {
        try {
            // The key is read from the database and set after the work, so the notice runs once
            // per installation. An exception before the insert leaves the key unset and retries on
            // the next start. On a fresh start the key is set without any message.
            if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.rabbitmq.no.mo.convertion.message.intimated")) {
                if(!NmsUtil.isFreshStart()) {
                    List<Long> rabbitMQMonitors = Arrays.asList(DBUtil.getResourceIdForType(new String[]{"RabbitMQ"}));
                    // Only when monitors of the type queried by name exist are the two messages
                    // enabled, admin roles notified and threshold and action mappings copied to
                    // those monitors.
                    if (!rabbitMQMonitors.isEmpty()) {
                        AMMessagesProvider.enableMessageStatus("RABBITMQ_NO_MO_CONVERTION_USER_INTIMATION");
                        AMMessagesProvider.enableMessageStatus("RABBITMQ_NO_MO_CONVERTION_USER_INTIMATION_CONF");
                        List<String> userRoles = new ArrayList<String>();
                        userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
                        userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
                        InAppNotificationDetails rabbitMqNotification = new InAppNotificationDetails();
                        rabbitMqNotification.setTitle("am.webclient.messages.rabbitmq.no.mo.convertion.title");
                        rabbitMqNotification.setContent("am.webclient.messages.rabbitmq.no.mo.convertion.desc");
                        rabbitMqNotification.setImagePath("/images/console_warning.gif");
                        rabbitMqNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.monitor.viewbytype.url", new Object[]{"RabbitMQ"}));
                        InAppNotificationService.notifyAPM(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.MONITOR, rabbitMqNotification, userRoles,0L);
                        insertAttributeThresholdAndActionMappingForRabbitMQ(rabbitMQMonitors);
                    }
                }
            DBUtil.insertIntoGlobalConfig("am.rabbitmq.no.mo.convertion.message.intimated", "true");
            }

        }catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: enableMessageForRabbitMQNOMOConvertion() :: Exception occured while enabling Message from Message " +
                    "framework for intimating the user about RabbitMQ MO to NO MO convertion :: Error message - " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Inserts the predefined threshold and action mappings of the RabbitMQ child attributes for the given RabbitMQ monitors.
     *
     * @param rabbitMQMonitorResId
     */
    private void insertAttributeThresholdAndActionMappingForRabbitMQ(List<Long> rabbitMQMonitorResId) {
        // Copies the predefined thresholds and actions of the two row types' attributes to each
        // given monitor id, one row per predefined row and monitor. For example 4 threshold rows
        // and 2 monitors insert 8 mappings.
        String predefinedThresholdQuery = "SELECT ATTRIBUTEID, THRESHOLDCONFIGURATIONID FROM AM_PREDEFINEDTHRESHOLD WHERE ATTRIBUTEID IN " +
                "(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE IN ('RabbitMQ_Channels_ROW', 'RabbitMQ_Network_ROW'))";
        String predefinedActionQuery = "SELECT ATTRIBUTEID, SEVERITY, ACTIONID FROM AM_PREDEFINEDACTION WHERE ATTRIBUTEID IN " +
                "(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE IN ('RabbitMQ_Channels_ROW', 'RabbitMQ_Network_ROW'))";
        String insertAttributeThresholdMappingQuery = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES(?, ?, ?)";
        String insertAttributeActionMappingQuery = "INSERT INTO AM_ATTRIBUTEACTIONMAPPER VALUES(?, ?, ?, ?)";
        PreparedStatement ps = null;
        ResultSet rs =  null;
        try {
            // Adding Attribute and Threshold mapping for RabbitMQ Child monitors.
            rs = AMConnectionPool.executeQueryStmt(predefinedThresholdQuery);
            ps = AMConnectionPool.getPreparedStatement(insertAttributeThresholdMappingQuery);
            while (rs.next()){
                for(Long resId : rabbitMQMonitorResId){
                    ps.setLong(1, resId);
                    ps.setInt(2, rs.getInt("ATTRIBUTEID"));
                    ps.setInt(3, rs.getInt("THRESHOLDCONFIGURATIONID"));
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
            // The first result set and statement are closed before the variables are reused; the
            // finally block closes only the second pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            // Adding Attribute and Action mapping for RabbitMQ Child monitors.
            rs = AMConnectionPool.executeQueryStmt(predefinedActionQuery);
            ps = AMConnectionPool.getPreparedStatement(insertAttributeActionMappingQuery);
            while (rs.next()){
                for(Long resId : rabbitMQMonitorResId){
                    ps.setLong(1, resId);
                    ps.setInt(2, rs.getInt("ATTRIBUTEID"));
                    ps.setInt(3, rs.getInt("SEVERITY"));
                    ps.setInt(4, rs.getInt("ACTIONID"));
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertAttributeThresholdAndActionMappingForRabbitMQ() :: Exception occured while " +"" +
                    "trying to insert Threshold and Action mapping for RabbitMQ monitor :: Error message - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
