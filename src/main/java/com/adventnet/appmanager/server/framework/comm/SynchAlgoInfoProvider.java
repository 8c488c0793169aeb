/*
 * Builds the string map that tells one managed server how far each of its synchronized tables has
 * already reached in the admin database, so the sync exchange can carry on from those points. The
 * constructor parses the allotted range from the server info map into several ID windows and loads
 * the archive-sync flag. getSynchAlgInfo then merges the shared entries, either the quick-sync or
 * the normal-sync entries, the static extra entries, a JSON list of dynamic tables with their
 * maximum values, optional report-resync data and, on MSSQL, database connection details. Most
 * helpers run a MAX or COUNT query limited to one window and store the result, or a fallback such
 * as the range start or Constants.LOWEST_TIME when no row matches. Some helpers log and swallow
 * their own errors, while others let exceptions escape and end the whole build.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseSyncUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.google.gson.JsonObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is only meant for framing the sync algo info in the format
 * expected for syncing.
 */

public class SynchAlgoInfoProvider {

    /**
     * Start of this server's ID window, parsed from ALLOTED_GLOBAL_RANGE in init. Most queries
     * limit their key column to range inclusive up to range + Constants.RANGE exclusive, and
     * several helpers store range itself as the fallback when that window holds no rows.
     */
    private int range = -1;
    // secondaryMOStartRange is the starting range for secondary monitor objects; secondaryMOEndRange is the last range value.
    private long secondaryMOStartRange = -1;
    private long secondaryMOEndRange = -1;
    /**
     * Raw text of the allotted range. It is sent as alottedRangeForMas and used word for word as
     * the fallback by the discovery, location, attribute and archiver helpers, so it must stay in
     * step with range.
     */
    private String rangeStr = "-1";
    /**
     * Set when masInfo has a firstTime key, whatever its value. Only then is a firstTime entry
     * added to the common map.
     */
    private boolean firstTime = false;
    private String alertsOnly = "";
    /**
     * Server description supplied by the caller. Values read from it are cast to String, so a
     * non-String value under ALLOTED_GLOBAL_RANGE, ID, SERVERTYPE, MSAPIkeys, fetchNow,
     * ANOMALYCOUNT, RBMCOUNT or HOST makes the cast throw ClassCastException.
     */
    private Map masInfo = null;
    private boolean synchReportsTableNow = false;
    boolean newlyAdded = false;
    /**
     * Bounds of a second, wider window derived from masId in init. The parent-child,
     * resource-agent, EUM mapping, EUM downtime and ADM discovery queries use this window instead
     * of range.
     */
    private long minserverid=-1;
    private long maxserverid=-1;
    private boolean quickSynch = true;
    /**
     * The allotted range divided by 10000000. setMasSynchUpdates queries only when it is above
     * zero, and the resync-report and Prometheus queries filter on it directly.
     */
    private int masId = -1;
    /**
     * Filled at most once, by setMasSynchUpdates, with the SYNCHARCHIVEDATANOW value.
     * synchArchivedDataNow reads it.
     */
    private Map<String,String> masSynchUpdates = new HashMap<String,String>(1);
    /**
     * Static, so entries added through the add methods apply to every instance built afterwards
     * and last for the life of the process. A put with an existing key replaces the old value.
     * These maps are merged after the built-in entries, so they override a built-in key of the
     * same name.
     */
    private static Map<String, String> additionalNormalSynchAlgInfo = new HashMap<String, String>(1);
    private static Map<String, String> additionalQuickSynchAlgInfo = new HashMap<String, String>(1);
    private static HashMap<String, String> syncDeletedMonitorDone = new HashMap<>(1);
    /**
     * Matched against AM_SYNC_TABLE_DETAILS.SYNCTYPE to pick the dynamic tables for the current
     * mode.
     */
    private static final String QUICK_SYNC= "QUICKSYNC";
    private static final String NORMAL_SYNC= "NORMALSYNC";
    /**
     * Width of the secondary monitor window, added to secondaryMOStartRange to get
     * secondaryMOEndRange.
     */
    private static final Long SECONDARY_MO_RESOURCEID_RANGE = 10000000000L;

    /**
     * Private, so callers outside the class must use the public constructor, which fills every
     * window from masInfo.
     */
    private SynchAlgoInfoProvider() {
    }

    /**
     * Stores the flags and then calls init, which parses the range and runs the MAS_SYNCH_UPDATES
     * query. Constructing an instance therefore already touches the database, and it throws
     * NumberFormatException when ALLOTED_GLOBAL_RANGE is missing or not an integer.
     */
    public SynchAlgoInfoProvider(Map masInfo, boolean newlyAdded, boolean synchReportsTableNow, boolean quickSynch, String alertsOnly) {
        this.newlyAdded = newlyAdded;
        this.synchReportsTableNow = synchReportsTableNow;
        this.quickSynch = quickSynch;
        this.masInfo = masInfo;
        this.alertsOnly = alertsOnly;
        init(masInfo);
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
        // getSynchAlgInfo logs this summary through FormatUtil.hideSensitiveDataForLog, because it
        // contains the whole masInfo map, API keys included.
        StringBuilder builder = new StringBuilder();
        builder.append("SynchAlgoInfoProvider [range=").append(range).append(", firstTime=").append(firstTime)
                .append(", alertsOnly=").append(alertsOnly).append(", masInfo=").append(masInfo)
                .append(", synchReportsTableNow=").append(synchReportsTableNow).append(", newlyAdded=")
                .append(newlyAdded).append(", quickSynch=").append(quickSynch).append(", masId=").append(masId)
                .append(", masSynchUpdates=").append(masSynchUpdates).append("]");
        return builder.toString();
    }

    private void init(Map masInfo) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric value, and
        // nothing here catches it.
        rangeStr = (String) masInfo.get("ALLOTED_GLOBAL_RANGE");
        range = Integer.parseInt(rangeStr);
        // The cast to long comes before the multiplication so the product cannot overflow int. For
        // a range of 20000000, the secondary window runs from 20000000000 up to 30000000000.
        secondaryMOStartRange = (long)range*1000;
        secondaryMOEndRange = secondaryMOStartRange + SECONDARY_MO_RESOURCEID_RANGE;
        firstTime = masInfo.get("firstTime") != null;
        // Integer division: a range of 20000000 gives masId 2, and any range below 10000000 gives
        // 0, which skips the MAS_SYNCH_UPDATES lookup.
        masId = (int) (Long.parseLong(rangeStr) / 10000000L);
		// The long literal makes the arithmetic long. With masId 2, the server window runs from
		// 100000000 up to, but not including, 150000000.
		minserverid= masId * 50000000L;
       	maxserverid= minserverid + 50000000L;
       	// Must come after masId is set, because the lookup filters on masId.
       	setMasSynchUpdates();
    }

    /**
     * Ignores a null key or value without any message. Accepted pairs are merged into every later
     * normal-sync map, from any instance.
     */
    public static void addAdditionalNormalSynchAlgInfo(String key, String value) {
        if (key != null && value != null) {
            additionalNormalSynchAlgInfo.put(key, value);
        }
    }

    /**
     * Same as the normal-sync variant, but the pairs are merged only into quick-sync maps.
     */
    public static void addAdditionalQuickSynchAlgInfo(String key, String value) {
        if (key != null && value != null) {
            additionalQuickSynchAlgInfo.put(key, value);
        }
    }

    /**
     * Merge order settles key conflicts: common entries first, then the mode-specific entries,
     * then the static additions, then the dynamic table list, resync data, the report-sync flag
     * and MSSQL details. A later put replaces an earlier value with the same key. Exceptions from
     * helpers that do not catch their own errors end the build and reach the caller.
     */
    public Map<String, String> getSynchAlgInfo() throws Exception {
        long startTime = System.currentTimeMillis();
        // Read once here for the resync step and the isReportSyncEnabled entry.
        // getNormalSynchAlgInfo reads the same setting again on its own.
        boolean isReportSyncEnabled = DBUtil.getGlobalConfigValueasBoolean("masReportSyncWithadmin");
        Map<String, String> synchAlgInfo = new HashMap<String, String>(50);
        synchAlgInfo.putAll(getCommonalgInfo());
        if (quickSynch) {
            synchAlgInfo.putAll(getQuickSynchAlgInfo());
            synchAlgInfo.putAll(additionalQuickSynchAlgInfo);
        }
        else {
            synchAlgInfo.putAll(getNormalSynchAlgInfo());
            synchAlgInfo.putAll(additionalNormalSynchAlgInfo);
        }
        // Runs in both modes. It first creates any pending dynamic tables, then reads their
        // maximum values.
        getTablesMaxValueforSync(synchAlgInfo);
        if (isReportSyncEnabled) {
	        // The mode flag is passed as setMaxArchivedTime, so per-table maximum archived times
	        // are collected only in a quick sync. A normal sync sends just the table list.
	        reSynchReportsTablesAlgInfo(synchAlgInfo, quickSynch); // Table list will be passed always. Can be processed when required.
        }
        synchAlgInfo.put("isReportSyncEnabled",String.valueOf(isReportSyncEnabled));
        String dbtype = System.getProperty("am.dbserver.type"); //NO I18N
        // The comparison ignores case. When the property is missing or names another database, the
        // adminDatabase keys are absent.
        if (dbtype != null && dbtype.equalsIgnoreCase("mssql")) { //NO I18N
            setBackendDetails(synchAlgInfo);
        }
        AMLog.logSyncDebug("Enterprise : SynchAlgoMap formed for passing "+ FormatUtil.hideSensitiveDataForLog(String.valueOf(synchAlgInfo)));
        long endTime = System.currentTimeMillis();
        // Seconds come from integer division, so 2500 ms is logged as 2 sec.
        AMLog.logSyncDebug("[SynchAlgoInfoProvider] Total time taken for the algInfo construction for the probe "+FormatUtil.hideSensitiveDataForLog(String.valueOf(this))+" is "+(endTime-startTime)+" ms i.e "+ ((endTime-startTime)/1000) + " sec");
        return synchAlgInfo;
    }

    /**
     * Builds one JSON object keyed by dynamic table name, with values of the form
     * column#max#limit, and stores it under syncTableList. A failure on one table is logged and
     * skips only that table. If the table-list query itself fails, syncTableList is left out of
     * the map.
     */
    private void getTablesMaxValueforSync(Map<String, String> synchAlgoMap) {
        createDynamicTable();
        String syncType = quickSynch ? QUICK_SYNC : NORMAL_SYNC;
        // AND binds tighter than OR, so a row qualifies when it has the current sync type and
        // either an ID below 10000 or an ID strictly inside this server's range window.
        String tableListQuery = "SELECT STARTID,TABLENAME,TABLETYPE,SYNCCOLUMNNAME,CONDITIONCOLUMNNAME,QUERYLIMIT FROM AM_SYNC_TABLE_DETAILS WHERE SYNCTYPE='"+syncType+ "' AND ID<10000 OR SYNCTYPE='"+syncType+"' AND ID>"+range+ " AND ID<" +(range+Constants.RANGE) ;
        ResultSet tablelist = null;
        JsonObject syncTableList = new JsonObject();
        try{
            tablelist = AMConnectionPool.executeQueryStmt(tableListQuery);
            while(tablelist.next()){
                try{
                    long startID = tablelist.getLong("STARTID");
                    // Default bounds are the normal range window; they stay in use when STARTID is
                    // -1.
                    long startRange = range;
                    long EndRange = range+Constants.RANGE;
                    // Any STARTID other than -1 and 0 scales both bounds. With range 20000000 and
                    // STARTID 3, the window starts at 60000000 and ends at 3 × (20000000 +
                    // Constants.RANGE).
                    if(startID!=-1 && startID!=0){
                        startRange = startID*startRange;
                        EndRange = startID*EndRange;
                    }else if(startID == 0){
                        startRange = range/1000;
                        EndRange = startRange+ 10000;
                    }
                    // Table and column names from the row pass through matchTableNamePattern
                    // before they are joined into the SQL below.
                    String tableName = AMSecurityUtil.matchTableNamePattern(tablelist.getString("TABLENAME"));
                    String columnName= AMSecurityUtil.matchTableNamePattern(tablelist.getString("SYNCCOLUMNNAME"));
                    String conditionColumn= AMSecurityUtil.matchTableNamePattern(tablelist.getString("CONDITIONCOLUMNNAME"));
                    // getLong returns 0 when QUERYLIMIT is SQL NULL. The value is passed on
                    // unchanged as the third part of the entry.
                    long limit = tablelist.getLong("QUERYLIMIT");
                    ResultSet tableMax = null;
                    try {
                        //$$QA_Check: ignore
                        String query = "SELECT MAX(" + columnName + ") AS MAX FROM " + tableName + " WHERE " + conditionColumn + " >= " + startRange + " AND " + conditionColumn + " < " + EndRange;
                        tableMax = AMConnectionPool.executeQueryStmt(query);
                        if (tableMax.next()) {
                            // getLong reads SQL NULL as 0, so an empty window and a non-positive
                            // maximum both fall back to the window start. For STARTID 0 and range
                            // 20000000, an empty table yields column#20000#limit.
                            long maxValue = tableMax.getLong(1);
                            if (maxValue <= 0) {
                                maxValue = startRange;
                            }
                            syncTableList.addProperty(tableName, columnName + "#" + maxValue + "#" + limit);
                        }
                    } catch (Exception e) {
                        String errorMsg = e.getMessage();
                        if (errorMsg != null) {
                            errorMsg = errorMsg.toLowerCase();
                            // The message is lowercased first, so these three missing-table
                            // phrasings match in any case. Only they remove the table from future
                            // syncs; any other error is merely logged.
                            if ((errorMsg.contains("doesn't exist")) || (errorMsg.contains("does not exist")) || (errorMsg.contains("invalid object name"))) {
                                EnterpriseSyncUtil.removeTableFromSync(tableName);
                                AMLog.logSyncDebugExt("Enterprise : SynchAlgoInfoProvider :: getTablesMaxValueforSync : The table was dropped Tablename:: "+tableName);
                            }
                        }
                        AMLog.logSyncDebugExt("Enterprise : SynchAlgoInfoProvider :: getTablesMaxValueforSync : Error while getting max value for table "+tableName+" : error: "+errorMsg);
                    } finally {
                        AMConnectionPool.closeResultSet(tableMax);
                    }
                }catch(Exception e){
                    AMLog.logSyncDebugExt("Enterprise : SynchAlgoInfoProvider :: getTablesMaxValueforSync : error: "+e.getMessage());
                }
            }

            // Stored even when no row qualified, in which case the value is "{}".
            synchAlgoMap.put("syncTableList",syncTableList.toString());
        }
        catch (Exception e){
            AMLog.logSyncDebug("SynchAlgoInfoProvider : getTablesMaxValueforSync() :  Exception while get the max id Error :"+e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(tablelist);
        }
    }

    /**
     * Creates each table whose AM_SYNC_TABLE_DETAILS row has STATUS TOCREATE, using the schema
     * text stored for its prefix, and then marks the row CREATED with the current time so later
     * calls skip it. A failure on one table is logged and leaves that row at TOCREATE, so it is
     * tried again on the next call.
     */
    private void createDynamicTable(){

        ResultSet tableSchemalist = null;
        String tableName = "";
        String createTableQuery = "";
        String newtableListschema = " SELECT AM_SYNC_TABLE_SCHEMA.*, AM_SYNC_TABLE_DETAILS.TABLENAME FROM AM_SYNC_TABLE_SCHEMA INNER JOIN AM_SYNC_TABLE_DETAILS ON AM_SYNC_TABLE_SCHEMA.TABLENAMEPREFIX = AM_SYNC_TABLE_DETAILS.TABLENAMEPREFIX WHERE AM_SYNC_TABLE_DETAILS.STATUS='TOCREATE'";
        try {
            tableSchemalist = AMConnectionPool.executeQueryStmt(newtableListschema);
            while (tableSchemalist.next()) {
                PreparedStatement psQuery = null;
                try {
                    String tableNamePrefix = AMSecurityUtil.matchTableNamePattern(tableSchemalist.getString("TABLENAMEPREFIX"));
                    tableName = AMSecurityUtil.matchTableNamePattern(tableSchemalist.getString("TABLENAME"));
                    // The schema column follows the database type: PGSQLSCHEMA on PostgreSQL,
                    // MSSQLSCHEMA otherwise.
                    createTableQuery = tableSchemalist.getString(DBQueryUtil.isPgsql()? "PGSQLSCHEMA" :"MSSQLSCHEMA");
                    // Only the first occurrence of the prefix is swapped for the concrete table
                    // name. replaceFirst reads the prefix as a regular expression.
                    createTableQuery = createTableQuery.replaceFirst(tableNamePrefix, tableName);
                    // The statement is checked as a CREATE query before it is run.
                    createTableQuery = QuerySecurityValidator.validateQuery(QuerySecurityValidator.QueryType.CREATE, createTableQuery);
                    //$$QA_Check: ignore
                    AMConnectionPool.executeUpdateStmt(createTableQuery);


                    // Reached only when the CREATE succeeded, since an exception from it jumps
                    // straight to the catch block and leaves the status unchanged.
                    String query ="UPDATE AM_SYNC_TABLE_DETAILS SET STATUS='CREATED',CREATIONTIME=? WHERE TABLENAME=?";
                    //$$QA_Check: ignore
                    psQuery = AMConnectionPool.getPreparedStatement(query);
                    psQuery.setLong(1, System.currentTimeMillis());
                    psQuery.setString(2, tableName);
                    AMConnectionPool.executeUpdateStmt(psQuery);
                } catch (Exception e) {
                    AMLog.logSyncDebug("SynchAlgoInfoProvider : createDynamicTable() :  Exception while create dynamic table:: tableName:"+tableName+" createTableQuery : "+createTableQuery+"  Error :"+e.getMessage());
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : createDynamicTable() :  Exception while create dynamic table Error :"+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(tableSchemalist);
        }
    }

    /**
     * Copies the admin database name, port and host into the map. Any error is printed and logged,
     * and the remaining keys are skipped, so the declared exception never escapes.
     */
    private void setBackendDetails(Map<String,String> synchAlgoMap) throws Exception {
        try {
            String adminDatabaseName = AMAutomaticPortChanger.getDatabaseName();
            String adminDatabasePort = AMAutomaticPortChanger.getDBPort();
            String adminDatabaseHostName = AMAutomaticPortChanger.getHostName();
            synchAlgoMap.put("adminDatabaseName", adminDatabaseName);
            synchAlgoMap.put("adminDatabasePort", adminDatabasePort);
            synchAlgoMap.put("adminDatabaseHostName", adminDatabaseHostName);

        }catch(Exception e){
            e.printStackTrace();
            AMLog.logSyncDebug("Enterprise : SynchAlgoInfoProvider ::  setBackendDetails :: Exception while adding admin database details :: Error msg :: "+e.getMessage());
        }
    }

    /**
     * One helper per table, each writing its own key. A helper that does not catch its errors
     * stops the rest of this list and the whole build, so the order decides which entries are
     * attempted before such a failure.
     */
    private Map<String, String> getQuickSynchAlgInfo() throws Exception {
        Map<String, String> quickSynchAlgInfo = new HashMap<String, String>(25);
        amManagedObjectAlgInfo(quickSynchAlgInfo);
        externalDeviceInterfaceDetailsAlgInfo(quickSynchAlgInfo);
        externaldevicedetailsAlgInfo(quickSynchAlgInfo);
        amAssociatedExtDevicesAlgInfo(quickSynchAlgInfo);
        amManagedResourceTypeAlgInfo(quickSynchAlgInfo);
        amGmapCountryCoordAlgInfo(quickSynchAlgInfo);
        amGmapCountryResourceRelAlgInfo(quickSynchAlgInfo);
        amParentChildMapperAlgInfo(quickSynchAlgInfo);
        amRBMAgentDataAlgInfo(quickSynchAlgInfo);
        amRUMAgentDataAlgInfo(quickSynchAlgInfo);
        amRUMAgentMETRACKDataAlgInfo(quickSynchAlgInfo);
        amEUMAgentMETRACKDataAlgInfo(quickSynchAlgInfo);
        amResourceAgentMappingAlgInfo(quickSynchAlgInfo);
        amEumParentChildMappingAlgInfo(quickSynchAlgInfo);
        amAttributesAlgInfo(quickSynchAlgInfo);
        amCamDcAttributesAlgInfo(quickSynchAlgInfo);
        amCamDcGroupsAlgInfo(quickSynchAlgInfo);
        amCamScreenAlgInfo(quickSynchAlgInfo);
        amArchiverCamConfigAlgInfo(quickSynchAlgInfo);
        annotationAlgInfo(quickSynchAlgInfo);
        alertAlgInfo(quickSynchAlgInfo);
        eventAlgInfo(quickSynchAlgInfo);
        discoveryAlgInfo(quickSynchAlgInfo);
        discoveryScanDetailsAlgInfo(quickSynchAlgInfo);
        admDiscoveryInfoAlgInfo(quickSynchAlgInfo);
        credMappingAlgInfo(quickSynchAlgInfo);
        discoveredDevicesAlgInfo(quickSynchAlgInfo);
        discoveredServicesAlgInfo(quickSynchAlgInfo);
        diagnosticsAlertAlgInfo(quickSynchAlgInfo);
        diagnosticsEventAlgInfo(quickSynchAlgInfo);
        diagnosticsAnnotationAlgInfo(quickSynchAlgInfo);
        adminServerDetailsAlgInfo(quickSynchAlgInfo);
        amWlsDisableStatsAlgInfo(quickSynchAlgInfo);
        synchMLAnomalyAlgoInfo(quickSynchAlgInfo);
        amResPoolArgsAlgInfo(quickSynchAlgInfo);
        return quickSynchAlgInfo;
    }

    /**
     * Stores BACKUP_RESOURCEID as the largest backup RESOURCEID in the range window, or
     * Constants.LOWEST_TIME when getSingleDataFromDB returns null. Errors are printed and the key
     * is left out.
     */
    private void amMssqlBackupTableAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(RESOURCEID) as resID from AM_MSSQL_BACKUP where (RESOURCEID >= " + range + " AND RESOURCEID < " + (range + Constants.RANGE) + ")";
            String resID = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("BACKUP_RESOURCEID", resID==null? Constants.LOWEST_TIME : resID);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Normal-sync entries. DefaultMonitorCount is copied from global config keyed by this server's
     * ID, and only when such a setting exists.
     */
    private Map<String, String> getNormalSynchAlgInfo() throws Exception {
        Map<String, String> normalSynchAlgInfo = new HashMap<String, String>(25);
        if (DBUtil.hasGlobalConfigValue("am.diagnostics.mas.nativemonitors." + masInfo.get("ID"))) {
            normalSynchAlgInfo.put("DefaultMonitorCount", DBUtil.getGlobalConfigValue("am.diagnostics.mas.nativemonitors." + masInfo.get("ID")));
        }
        amMODownTimeDataAlgInfo(normalSynchAlgInfo);
        amHealthAlertdataAlgInfo(normalSynchAlgInfo);
        synchAMHostInfo(normalSynchAlgInfo); // added for syncing AM_HOSTINFO table
        amMssqlBackupTableAlgInfo(normalSynchAlgInfo);
        // Archive-related entries are gathered only when report sync with the admin is enabled.
        if(DBUtil.getGlobalConfigValueasBoolean("masReportSyncWithadmin")) {
            // Outcome by case: a newly added server gets the archive table list but no
            // archived-time maxima; an existing server flagged for archive sync gets both; any
            // other server gets neither.
            if (synchArchivedDataNow() || newlyAdded) {
                archivedTablesList(normalSynchAlgInfo);
            }
            if (synchArchivedDataNow() && !newlyAdded) {
                amMinMaxAvgDataAlgInfo(normalSynchAlgInfo);
                amManagedObjectHistoryDataAlgInfo(normalSynchAlgInfo);
                amEventHistoryDataAlgInfo(normalSynchAlgInfo);
                reportsDataAlgInfo(normalSynchAlgInfo);
            }
            amConfigurationInfoAlgInfo(normalSynchAlgInfo);
            amMysqlConfigurationInfoAlgInfo(normalSynchAlgInfo);
        }
        amMonitorDebugInfoAlgInfo(normalSynchAlgInfo);
        amHostConfigInfoAlgInfo(normalSynchAlgInfo);
        amUnManagedNodesAlgInfo(normalSynchAlgInfo);
        amMonitorTypesAlgInfo(normalSynchAlgInfo);
        amarchiverConfigAlgInfo(normalSynchAlgInfo);
        amArchiverConfigExtnAlgInfo(normalSynchAlgInfo);
        amRbmDataAlgInfo(normalSynchAlgInfo);
        amEumAgentDownTimedataAlgInfo(normalSynchAlgInfo);
        amMyfieldsLabelDataAlgInfo(normalSynchAlgInfo);
        amMyfieldsListDataAlgInfo(normalSynchAlgInfo);
        amMyfieldsTextDataAlgInfo(normalSynchAlgInfo);
        amMyfieldsEntityDataAlgInfo(normalSynchAlgInfo);
        amVmGuestOsMappingAlgInfo(normalSynchAlgInfo);
        amAmazonInstanceOsMappingAlgInfo(normalSynchAlgInfo);
        amResourceConfigAlgInfo(normalSynchAlgInfo);
        amResourceConfigExtAlgInfo(normalSynchAlgInfo);
        amApacheconfigAlgInfo(normalSynchAlgInfo);
        amPrometheusDiscoveredMonitorsAlgInfo(normalSynchAlgInfo);
        return normalSynchAlgInfo;
    }

    /**
     * Reads the host name and SSL port from the server properties. On failure, the error is logged
     * together with the managed server's HOST, and any key not yet stored is skipped.
     */
    private void adminServerDetailsAlgInfo(Map<String, String> quickSynchAlgInfo) {
        String adminServerName = null;
        String adminSSLPort = null;
        try{
            adminServerName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
            adminSSLPort = EnterpriseUtil.getAMServerProperties().getProperty("am.ssl.port");
            quickSynchAlgInfo.put("adminServerName", adminServerName);
            quickSynchAlgInfo.put("adminSSLPort", adminSSLPort);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while setting the admin server details quickSynchAlgInfo in AAM (Quick Sync) || Hostname : "+(String) masInfo.get("HOST")+" || adminServerNameFromAdmin"+adminServerName + "|| adminSSLPortFromAdmin : "+adminSSLPort + " || Error Message : "+e.getMessage());
        }
    }

    /**
     * Stores archiving-tables only when the list is non-blank. The log line prints the list even
     * when it is empty.
     */
    private void archivedTablesList(Map<String,String> synchAlgoMap){
        String archiveTables = getArchivingTables();
        if (archiveTables != null && (!archiveTables.trim().equals(""))) {
            synchAlgoMap.put("archiving-tables",archiveTables);
        }
        AMLog.logSyncDebug("[SynchAlgoInfoProvider] Admin ARHCIVING TABLES: "+archiveTables);
    }

    /**
     * Entries sent in both modes. doNormalSync is always "true", serverID and serverType are
     * copied from masInfo, and adC carries the admin-side monitor total.
     */
    private Map<String, String> getCommonalgInfo() throws Exception {
        Map<String, String> commonAlgInfo = new HashMap<String, String>(20);
        commonAlgInfo.put("SynchReportsTableNow", Boolean.toString(synchReportsTableNow));
        commonAlgInfo.put("newlyAdded", Boolean.toString(newlyAdded));
        commonAlgInfo.put("MSAPIkeys", (String) masInfo.get("MSAPIkeys"));
        commonAlgInfo.put("doNormalSync", Boolean.toString(true));
        commonAlgInfo.put("alottedRangeForMas", rangeStr);
        commonAlgInfo.put("bn", SWMgmtUtil.getRunningBuildNumber());
        commonAlgInfo.put("alertsOnly", alertsOnly);
        commonAlgInfo.put("quickSynch", Boolean.toString(quickSynch));
        String serverId = (String) masInfo.get("ID");
        commonAlgInfo.put("serverID", serverId);
        String serverType = (String) masInfo.get("SERVERTYPE");
        commonAlgInfo.put("serverType", serverType);
        // fetchNow defaults to false when absent. Boolean.parseBoolean turns any text other than
        // true, in any case, into false.
        boolean fetchNow = false;
        String fetchNowStr = (String) masInfo.get("fetchNow");
        if (fetchNowStr != null) {
            fetchNow = Boolean.parseBoolean(fetchNowStr);
        }
        commonAlgInfo.put("fetchNow", Boolean.toString(fetchNow));
        String acount = null;
        String rcount = null;
        // The count entries are copied only when present, so otherwise their keys are absent
        // rather than mapped to null.
        if (masInfo.get("ANOMALYCOUNT") != null) {
            acount = (String) masInfo.get("ANOMALYCOUNT");
        }
        if (masInfo.get("RBMCOUNT") != null) {
            rcount = (String) masInfo.get("RBMCOUNT");
        }
        if (acount != null) {
            commonAlgInfo.put("ANOMALYCOUNT", acount);
        }
        if (rcount != null) {
            commonAlgInfo.put("RBMCOUNT", rcount);
        }
        if (firstTime) {
            commonAlgInfo.put("firstTime", "" + firstTime);
        }
        // A ugLe key, whatever its value, adds ugLe=true. isLicenseExtended can only appear
        // together with it.
        boolean upgradeLicense = masInfo.get("ugLe") != null;
        if(upgradeLicense){
            commonAlgInfo.put("ugLe","true");
            if(EnterpriseUtil.getIsLicenseExtended()){
                commonAlgInfo.put("isLicenseExtended","true");
            }
        }
        // getTotalMonitorCountInAdminServer does not catch its errors, so a failure here ends the
        // whole build. A value of -1 means no total was computed.
        commonAlgInfo.put("adC", "" + getTotalMonitorCountInAdminServer());// no i18n
        return commonAlgInfo;
    }

    /**
     * Stores the largest anomaly mapper ID in the range window as AM_ML_ANOMALY_ID, or range when
     * the window is empty. An aggregate without GROUP BY returns exactly one row, so the loop runs
     * once. Exceptions propagate.
     */
    private void synchMLAnomalyAlgoInfo(Map<String, String> quickSynchAlgInfo) throws Exception {
        String qry = "select max(ID) AS ID from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID >= "+range+"  AND ID < " + (range + Constants.RANGE);
        ResultSet rs=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                int max = rs.getInt("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 301 It was null ");
                    max=range;
                }
                quickSynchAlgInfo.put("AM_ML_ANOMALY_ID", String.valueOf(max));//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Same pattern for AM_ManagedObject under AMMO_RESID. getInt alone cannot tell an empty window
     * from a real 0, hence the wasNull check that falls back to range.
     */
    private void amManagedObjectAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        String qry = "select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
        ResultSet rs=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                int max = rs.getInt("RESOURCEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 301 It was null ");
                    max=range;
                }
                synchAlgoMap.put("AMMO_RESID", String.valueOf(max));//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }




    /**
     * Limited to the server window from minserverid to maxserverid, yet an empty window still
     * falls back to range. Errors are printed and the key is left out.
     */
    private void amParentChildMapperAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrelationshipQry = "select max(RELATIONSHIPID) from "+"AM_PARENTCHILDMAPPER where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+ maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxrelationshipQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 301 It was null ");
                    max=range;
                }
                synchAlgoMap.put("AMPARENTCHILD_RELID", String.valueOf(max));//no i18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }



    /**
     * Stores WSM_ID as the largest ID in the range window, or Constants.LOWEST_TIME when none
     * exists. Exceptions propagate to the caller.
     */
    private void amWsmInstanceAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ID) from AM_WSM_Instance where ID >= "+range+" and ID < "+ (range+ Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()) {
                String maxID = rs.getString(1);
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 302 It was null ");
                    maxID = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("WSM_ID", maxID);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
            }
    }


    /**
     * Has no wasNull check, so an empty window is sent as "0", because getLong reads NULL as 0.
     * Errors are printed and the key is left out.
     */
    private void amRBMAgentDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrbmAgentQry = "select max(AGENTID) from AM_RBMAGENTDATA where AGENTID >= "+range+" and AGENTID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrbmAgentQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMAGENTDATA_AGENTID", String.valueOf(max));// no i18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }





    /**
     * getSingleDataFromDB returning null maps to Constants.LOWEST_TIME. Errors are logged and the
     * key is left out.
     */
    private void amRUMAgentDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        try {
            String qry = "select max(AGENTID) from AM_RUMAGENTDATA where AGENTID >= "+range+" AND AGENTID < " + (range + Constants.RANGE);
            String agentId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("AMRUMAGENTDATA_AGENTID", agentId==null? Constants.LOWEST_TIME : agentId); //no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amRUMAgentDataAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }




    /**
     * Same pattern for RUMAGENT_METRACKDATA: null maps to Constants.LOWEST_TIME, and errors are
     * logged with the key left out.
     */
    private void amRUMAgentMETRACKDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        try {
            String qry = "select max(AGENTID) from RUMAGENT_METRACKDATA where AGENTID >= "+range+" AND AGENTID < " + (range + Constants.RANGE);
            String agentId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("RUMAGENTMETRACKDATA_AGENTID", agentId==null? Constants.LOWEST_TIME : agentId); //no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amRUMAgentMETRACKDataAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }

    /**
     * Same pattern for EUMAGENT_METRACKDATA, stored under EUMAGENTMETRACKDATA_AGENTID.
     */
    private void amEUMAgentMETRACKDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        try {
            String qry = "select max(AGENTID) from EUMAGENT_METRACKDATA where AGENTID >= "+range+" AND AGENTID < " + (range + Constants.RANGE);
            String agentId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("EUMAGENTMETRACKDATA_AGENTID", agentId==null? Constants.LOWEST_TIME : agentId); //no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amEUMAgentMETRACKDataAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }

    /**
     * Largest RBM data RESOURCEID in the range window. An empty window is sent as "0", since
     * getLong reads NULL as 0.
     */
    private void amRbmDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrbmQry = "select max(RESOURCEID) from AM_RBMDATA where RESOURCEID >= "+range+" and RESOURCEID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrbmQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMDATA_RESID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }




    /**
     * Uses the server window rather than range. An empty window is sent as "0", and errors are
     * printed with the key left out.
     */
    private void amResourceAgentMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+ maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_RESOURCE_AGENT_MAPPING_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }



    /**
     * Same server-window pattern for AM_EUM_PARENTCHILD_MAPPING, with "0" when empty.
     */
    private void amEumParentChildMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+ maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_EUM_PARENTCHILD_MAPPING_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }



    /**
     * Same server-window pattern for AM_EUMAGENT_DOWNTIMEDATA, with "0" when empty.
     */
    private void amEumAgentDownTimedataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxRADOWNQry = "select max(RELATIONSHIPID) from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+ maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRADOWNQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_EUMAGENT_DOWNTIMEDATA_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }



    /**
     * Largest RELATIONID in the range window, or "0" when empty. Errors are printed and the key is
     * left out.
     */
    private void amMyfieldsEntityDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_ENTITYDATA where RELATIONID >= "+range+" and RELATIONID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_MYFIELDS_ENTITYDATA_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same as the entity-data helper, applied to AM_MYFIELDS_LABELDATA.
     */
    private void amMyfieldsLabelDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_LABELDATA where RELATIONID >= "+range+" and RELATIONID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_MYFIELDS_LABELDATA_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Same as the entity-data helper, applied to AM_MYFIELDS_LISTDATA.
     */
    private void amMyfieldsListDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_LISTDATA where RELATIONID >= "+range+" and RELATIONID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_MYFIELDS_LISTDATA_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Same as the entity-data helper, applied to AM_MYFIELDS_TEXTDATA.
     */
    private void amMyfieldsTextDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_TEXTDATA where RELATIONID >= "+range+" and RELATIONID < "+ (range+Constants.RANGE) ;
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if(rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_MYFIELDS_TEXTDATA_RELID", String.valueOf(max)); // noi18n
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Latest ARCHIVEDTIME for resources in the range window, stored as LastArchivedTime, or
     * Constants.LOWEST_TIME when there is none. Errors go to the debug log and the key is left
     * out.
     */
    private void amMinMaxAvgDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData where RESID >=" + range + " AND RESID <" + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String maxTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    maxTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("LastArchivedTime", maxTime);//no i18n
            }
        } catch(Exception e) {
            AMLog.debug("SynchAlgoInfoProvider : amMinMaxAvgDataAlgInfo : Error : "+e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Finds the newest ARCHIVEDTIME across the response-time tables, plus AM_MinMaxAvgData outside
     * demo setups, and stores it as ReportsLastArchivedTime. Errors are printed with the query
     * text and the key is left out.
     */
    private void reportsDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        String qry = null;
        try {
            if (DemoUtil.isDemoSetup()) {
                // Demo setups compare only the two response-time tables, so at most two rows come
                // back.
                qry="select MAX(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" +(range + Constants.RANGE)+
                        " union select MAX(AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" +(range + Constants.RANGE);
            } else {
                qry = "select MAX(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" +(range + Constants.RANGE)+
                        " union select MAX(AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" +(range + Constants.RANGE)+
                        " union select MAX(AM_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData where RESID >=" + range + " AND RESID <" +(range + Constants.RANGE);
            }
	        long archivedTime = 0;
	        long archivedTime1 = 0;
	        long archivedTime2 = 0;
            rs = AMConnectionPool.executeQueryStmt(qry);
	        int tempVal=0;
    	    long largestArchivedTime=0;
            // Rows fill three slots in arrival order. UNION removes duplicate rows, so equal
            // maxima arrive as a single row, and slots with no row stay at 0.
            while (rs.next()) {
	            if(tempVal == 0){ archivedTime = rs.getLong("ARCHIVEDTIME"); tempVal++;}
		        else if(tempVal == 1){ archivedTime1 = rs.getLong("ARCHIVEDTIME");tempVal++; } else { archivedTime2 = rs.getLong("ARCHIVEDTIME");}
            }
	        // Picks the largest of the three slots: values 100, 300 and 200 give 300. Ties select
	        // an earlier slot, which holds the same value.
	        if((archivedTime >= archivedTime1) && (archivedTime >= archivedTime2)){ largestArchivedTime=archivedTime;}
	        else{
		        if((archivedTime1>=archivedTime) && (archivedTime1>= archivedTime2)){ largestArchivedTime= archivedTime1;}
		        else{ largestArchivedTime = archivedTime2;}
	        }
	        // 0 means no row carried a time, since getLong reads NULL as 0, so it maps to
	        // Constants.LOWEST_TIME.
	        if(largestArchivedTime == 0){
		    synchAlgoMap.put("ReportsLastArchivedTime", Constants.LOWEST_TIME);//no i18n
	        }else{
       	        synchAlgoMap.put("ReportsLastArchivedTime", (""+largestArchivedTime));//no i18n
	        }
	        AMLog.logSyncDebug("ReportsLastArchivedTime ========>>>>> " + largestArchivedTime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("reportsDataAlgInfo : qry : "+qry + " Error  "+e.getMessage());
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Latest DOWNTIME for resources in the range window, stored as DowntimeData_DownTime, or
     * Constants.LOWEST_TIME when there is none. Exceptions propagate.
     */
    private void amMODownTimeDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception{
        ResultSet rs=null;
        try {
            String qry = "select max(DOWNTIME) AS DOWNTIME from AM_MO_DowntimeData where RESID >= "+range+"  AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String dnTime = rs.getString("DOWNTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    dnTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DowntimeData_DownTime", dnTime);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest resource type ID in the range window, stored as AMMO_RESTYPEID. An empty window
     * falls back to range as text.
     */
    private void amManagedResourceTypeAlgInfo(Map<String, String> synchAlgoMap) throws Exception{
        ResultSet rs=null;
        try {
            String qry = "select max(RESOURCETYPEID) AS RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPEID >= "+range+"  AND RESOURCETYPEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resTypeID = rs.getString("RESOURCETYPEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Setting resourcetypeid  part : 301 It was null ");
                    resTypeID = String.valueOf(range);
                }
                synchAlgoMap.put("AMMO_RESTYPEID", resTypeID);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same pattern as the downtime helper, for AM_HEALTH_ALERTDATA under
     * DowntimeData_HealthAlertData.
     */
    private void amHealthAlertdataAlgInfo(Map<String, String> synchAlgoMap) throws Exception{
        ResultSet rs=null;
        try {
            String qry = "select max(DOWNTIME) AS DOWNTIME from AM_HEALTH_ALERTDATA where RESID >= "+range+"  AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String dnTime = rs.getString("DOWNTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    dnTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DowntimeData_HealthAlertData", dnTime);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Latest ARCHIVEDTIME in AM_ManagedObjectHistoryData for the range window, with
     * Constants.LOWEST_TIME when empty. Exceptions propagate.
     */
    private void amManagedObjectHistoryDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID >= "+range+"  AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String archTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 304 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("HistoryData_ArchTime", archTime);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same as the object-history helper, for AM_EventHistoryData under EventHistoryData_ArchTime.
     */
    private void amEventHistoryDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_EventHistoryData where RESID >= "+range+"  AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String archTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 305 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("EventHistoryData_ArchTime", archTime);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

	/**
	 * Latest COLLECTIONTIME in the range window, stored under a key equal to the table name. Empty
	 * falls back to Constants.LOWEST_TIME.
	 */
	private void amConfigurationInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
		ResultSet rs = null;
		try {
			String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_CONFIGURATION_INFO where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.logSyncDebug("Enterprise : 305 It was null");
					archTime = Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_CONFIGURATION_INFO", archTime);
			}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Same as the configuration-info helper, but rows with ATTRIBUTEID 10008 are left out of the
	 * maximum.
	 */
	private void amHostConfigInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
		ResultSet rs = null;
		try {
			String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_HOST_CONFIG_INFO where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE)+" AND ATTRIBUTEID!=10008";
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.logSyncDebug("Enterprise : 305 It was null");
					archTime = Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_HOST_CONFIG_INFO", archTime);
			}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Largest AM_HOSTINFO RESOURCEID in the range window. getInt reads NULL as 0, so an empty
	 * window is sent as "0". Exceptions propagate.
	 */
	private void synchAMHostInfo(Map<String, String> synchAlgoMap) throws Exception {
		ResultSet rs = null;
		try {
			String hostInfoQry = "select max(RESOURCEID) from AM_HOSTINFO where RESOURCEID >= "+range+" and RESOURCEID < "+ (range+Constants.RANGE) ;
			rs = AMConnectionPool.executeQueryStmt(hostInfoQry);
			if(rs.next()) {
				int max = rs.getInt(1);
				synchAlgoMap.put("AM_HOSTINFO", String.valueOf(max));// no i18n
			}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}


	/**
	 * Same as the configuration-info helper, applied to AM_MYSQL_CONFIGURATION_INFO.
	 */
	private void amMysqlConfigurationInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
		ResultSet rs = null;
		try {
			String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MYSQL_CONFIGURATION_INFO where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.logSyncDebug("Enterprise : AM_MYSQL_CONFIGURATION_INFO It was null");
					archTime = Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_MYSQL_CONFIGURATION_INFO", archTime);
			}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Same as the configuration-info helper, applied to AM_MONITOR_DEBUG_INFO.
	 */
	private void amMonitorDebugInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
		ResultSet rs = null;
		try {
			String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MONITOR_DEBUG_INFO where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.logSyncDebug("Enterprise : 335 It was null");
					archTime = Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_MONITOR_DEBUG_INFO", archTime); //no i18n
			}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

    /**
     * The lower bound is exclusive here, unlike most helpers, so an ID equal to range is not
     * counted. An empty window falls back to rangeStr.
     */
    private void discoveryAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYINFO where DISCOVERYID >"+range+" AND DISCOVERYID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = rangeStr;
                }
                synchAlgoMap.put("DISCOVERYID", discID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same exclusive-bound pattern as discoveryAlgInfo, for DISCOVERYSCANDETAILS under
     * SCANDISCOVERYID.
     */
    private void discoveryScanDetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYSCANDETAILS where DISCOVERYID >"+range+" AND DISCOVERYID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = rangeStr;
                }
                synchAlgoMap.put("SCANDISCOVERYID", discID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Uses the server window with an exclusive lower bound. An empty window still falls back to
     * rangeStr, not to minserverid.
     */
    private void admDiscoveryInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(INFOID) AS ID from ADMDISCOVERYINFO where INFOID >"+minserverid+" AND INFOID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String infoID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    infoID = rangeStr;
                }
                synchAlgoMap.put("INFOID", infoID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same exclusive-bound pattern for DISCOVERYTOCREDENTIALMAPPING, stored as DISCOVERYTOCREDID.
     */
    private void credMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >"+range+" AND DISCOVERYID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = rangeStr;
                }
                synchAlgoMap.put("DISCOVERYTOCREDID", discID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Takes the maximum MODTIME, filtered by DISCOVERYID with an exclusive lower bound, and uses
     * "0" rather than a range value when empty.
     */
    private void discoveredDevicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(MODTIME) AS ID from DISCOVEREDDEVICESINFO where DISCOVERYID >"+range+" AND DISCOVERYID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = "0";
                }
                synchAlgoMap.put("DISCOVEREDDEVICESINFO_MODTIME", discID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest SERVICE_RESID above range and below range + Constants.RANGE, with rangeStr when
     * empty.
     */
    private void discoveredServicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(SERVICE_RESID) AS ID from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+range+" AND SERVICE_RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String servID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    servID = rangeStr;
                }
                synchAlgoMap.put("SERVICE_RESID", servID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest Event ID in the range window, with rangeStr when empty. Exceptions propagate.
     */
    private void eventAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ID) AS ID from Event where ID >= " +range+" AND ID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String eventID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    eventID = rangeStr;
                }
                synchAlgoMap.put("EventID", eventID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Lists this server's tables from AM_RESYNCH_REPORTS_TABLES and, when setMaxArchivedTime is
     * set, each table's latest archived time. Tables that then have no time are deleted from the
     * resync table and dropped from the list. Errors in the outer part are printed and swallowed.
     */
    private void reSynchReportsTablesAlgInfo(Map<String, String> synchAlgoMap, boolean setMaxArchivedTime) throws Exception {
        ResultSet rs=null;
        try {
            List<String> reSyncTables = new ArrayList<String>(5);
            Map<String, String> reSynchTablesMaxArchTimeMap = new HashMap<String, String>(5);
            // Filtered by masId, and the two response-time tables are never listed.
            String qry = new StringBuilder("select TABLENAME from AM_RESYNCH_REPORTS_TABLES where MAS_ID = ").append(masId).append(" and TABLENAME not in('AM_RESPONSETIME_MinMaxAvgData','AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')").toString();
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                // A table joins reSyncTables before its name is checked, so a rejected name ends
                // up in the cleanup below.
                String tableName = rs.getString("TABLENAME");
                reSyncTables.add(tableName);
                if (setMaxArchivedTime) {
                    ResultSet rs1=null;
                    try {
                        String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
                        // A rejected name is skipped without a time, which marks it for deletion
                        // when setMaxArchivedTime is set.
                        if(tableName_Verified==null) {
                            AMLog.debug("SyncAlgoInfoProvider :: reSynchReportsTablesAlgInfo :: Invalid Table name: " + tableName + ". Hence skipping.");
                            continue;
                        }
                        qry = new StringBuilder("select MAX(ARCHIVEDTIME) MAXARCHIVEDTIME from ").append(tableName_Verified).append(" where RESID >= ").append(range).append(" AND RESID < ").append(range + Constants.RANGE).toString();
                        rs1 = AMConnectionPool.executeQueryStmt(qry);
                        while (rs1.next()) {
                            String maxArchivedTime = rs1.getString("MAXARCHIVEDTIME");
                            // Null maps to Constants.LOWEST_TIME, so a table with no rows in the
                            // window still counts as having a time and is kept. Only a failed
                            // query or a rejected name leaves a table without one.
                            if (rs1.wasNull()) {
                                AMLog.logSyncDebug("Enterprise : 308 It was null ");
                                maxArchivedTime = Constants.LOWEST_TIME;
                            }
                            reSynchTablesMaxArchTimeMap.put(tableName_Verified, maxArchivedTime);
                        }
                    } catch(Exception e) {
                        //nothing
                    } finally {
                        AMConnectionPool.closeStatement(rs1);
                    }
                }
            }
            // Tables without an archived time are removed from the resynch list
            if(setMaxArchivedTime && reSyncTables.size()!=reSynchTablesMaxArchTimeMap.size()) {
                // For example, listed tables A, B and C with times only for A and C give an
                // invalid list of [B].
                List<String> invalidTablesList = new ArrayList<String>(reSyncTables.size() - reSynchTablesMaxArchTimeMap.size());
                for(String tableName : reSyncTables) {
                    if(!reSynchTablesMaxArchTimeMap.containsKey(tableName)) {
                        invalidTablesList.add(tableName);
                    }
                }
                PreparedStatement ps=null;
                try {
                    // The list is trimmed before the delete runs, so the entry sent drops the bad
                    // tables even if the delete fails, since both failures are swallowed.
                    reSyncTables.retainAll(reSynchTablesMaxArchTimeMap.keySet());
                    // getInPreparedStmt supplies one placeholder per invalid name, and each name
                    // is trimmed before it is bound.
                    String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME").append(DBQueryUtil.getInPreparedStmt(invalidTablesList.size())).toString();
                    ps = AMConnectionPool.getPreparedStatement(delQuery);
                    for(int i=0; i<invalidTablesList.size(); i++) {
                        ps.setString(i+1, invalidTablesList.get(i).trim());
                    }
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch(Exception e) {
                    //nothing
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            if(reSyncTables.size()>0) {
                // List.toString gives "[A, C]", and cutting the first and last characters sends
                // "A, C".
                synchAlgoMap.put("resynch-tables", reSyncTables.toString().substring(1, reSyncTables.toString().length()-1)); //no i18n
            }
            if(reSynchTablesMaxArchTimeMap.size()>0) {
                // Each kept table's time is stored under the table name as its key, so a table
                // whose name matches another key would replace that entry.
                synchAlgoMap.putAll(reSynchTablesMaxArchTimeMap); //no i18n
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Covers alerts whose SOURCE lies in either window. With range 20000000, that is 20000000 up
     * to 20000000 + Constants.RANGE, or 20000000000 up to 30000000000. Empty falls back to
     * Constants.LOWEST_TIME.
     */
    private void alertAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(MODTIME) AS MODTIME from Alert where (SOURCE >= "+range+" AND SOURCE < " + (range + Constants.RANGE)+") OR (SOURCE >= "+secondaryMOStartRange+" AND SOURCE < " + secondaryMOEndRange+")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 307 It was null ");
                    modTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AlertModTime", modTime);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Latest TIME among diagnostics alerts in the range window, with Constants.LOWEST_TIME when
     * empty. Exceptions propagate.
     */
    private void diagnosticsAlertAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSALERT where ID >= "+range+"  AND ID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String time = rs.getString("TIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSALERT_TIME", time);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same as diagnosticsAlertAlgInfo, for DIAGNOSTICSEVENT under DIAGNOSTICSEVENT_TIME.
     */
    private void diagnosticsEventAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSEVENT where ID >= "+range+"  AND ID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String time = rs.getString("TIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSEVENT_TIME", time);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same as diagnosticsAlertAlgInfo, for DIAGNOSTICSANNOTATION under DIAGNOSTICSANNOTATION_TIME.
     */
    private void diagnosticsAnnotationAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSANNOTATION where ID >= "+range+"  AND ID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String time = rs.getString("TIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSANNOTATION_TIME", time);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Latest annotation MODTIME among annotations joined by ENTITY to alerts whose SOURCE is in
     * the range window. Empty falls back to Constants.LOWEST_TIME.
     */
    private void annotationAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ANNOTATION.MODTIME) AS MODTIME from ANNOTATION join Alert on Alert.ENTITY=ANNOTATION .ENTITY where Alert.SOURCE>="+range+" and Alert.SOURCE< "+(range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 307 It was null ");
                    modTime = Constants.LOWEST_TIME;
                }
                // Only the first value ever computed is saved to global config. Later runs find
                // the key present and leave it unchanged.
                if(!DBUtil.hasGlobalConfigValue("annotation.first.synch")){ //first synch
                    DBUtil.insertIntoGlobalConfig("annotation.first.synch",modTime);
                }
                synchAlgoMap.put("AnnotationModTime", modTime);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Largest ID in the range window, stored as LOCATION_ID, with rangeStr when empty. Exceptions
     * propagate.
     */
    private void amGmapCountryResourceRelAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(ID) as mgID from AM_GMapCountryResourceRel where (ID >= "+range+" AND ID < " + (range + Constants.RANGE)+") AND (ID >= "+range+" AND ID < " + (range + Constants.RANGE)+")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String mgID = rs.getString("mgID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    mgID =  rangeStr;
                }
                synchAlgoMap.put("LOCATION_ID", mgID);// no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Uses an exclusive lower bound, so an ID equal to range is skipped. An empty window gives
     * rangeStr under NEWLOCATION_ID.
     */
    private void amGmapCountryCoordAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        String qry = "select max(ID) as locID from AM_GMapCountryCoord where ID > "+range+"  AND ID < " + (range + Constants.RANGE);
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String locID = rs.getString("locID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    locID = rangeStr;
                }
                synchAlgoMap.put("NEWLOCATION_ID", locID);// noi18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest data-collection attribute ID in the range window, with rangeStr when empty.
     */
    private void amCamDcAttributesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + range + "  AND ATTRIBUTEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 309 It was null ");
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("Cam_AttrID", attributeid);// no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same pattern as the collection-attribute helper, applied to AM_ATTRIBUTES under AM_AttrID.
     */
    private void amAttributesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID >= " + range + "  AND ATTRIBUTEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 309 It was null ");
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("AM_AttrID", attributeid);// no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Largest group ID in the range window, with rangeStr when empty.
     */
    private void amCamDcGroupsAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(GROUPID) as GROUPID from AM_CAM_DC_GROUPS where GROUPID >= " + range + "  AND GROUPID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String groupid = rs.getString("GROUPID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 310 It was null ");
                    groupid = rangeStr;
                }
                synchAlgoMap.put("Cam_GroupID", groupid);// no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest screen ID in the range window, with rangeStr when empty.
     */
    private void amCamScreenAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(SCREENID) as SCREENID from AM_CAM_SCREEN where SCREENID >= " + range + "  AND SCREENID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String screenid = rs.getString("SCREENID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 311 It was null ");
                    screenid = rangeStr;
                }
                synchAlgoMap.put("Cam_ScreenID", screenid);// no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Sends a row count rather than a maximum. An empty window counts as "0".
     */
    private void amUnManagedNodesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String unManagedNodeCount = "0";
            String qry = "select count(*) as COUNT from AM_UnManagedNodes where resid >=" + range + "  AND resid <" + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                unManagedNodeCount = rs.getString("COUNT");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 313 It was null ");
                    unManagedNodeCount = "0";
                }
                synchAlgoMap.put("unManagedNodeCount", unManagedNodeCount);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Filters on MASID instead of an ID window. The local masId comes from
     * EnterpriseUtil.getManagedServerIndex(range) and hides the field of the same name. No rows
     * give "0".
     */
    private void amMonitorTypesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            int masId = EnterpriseUtil.getManagedServerIndex(range);
            String resTypeId = "0";
            String qry = "select MAX(TYPEID) as TYPEID from AM_MONITOR_TYPES where MASID=" + masId;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                resTypeId = rs.getString("TYPEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 313 It was null ");
                    resTypeId = "0";
                }
                synchAlgoMap.put("RESTYPEID", resTypeId);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Latest MODTIME in the range window. An empty window is sent as "-1", unlike the LOWEST_TIME
     * fallback used by the other time helpers.
     */
    private void amAssociatedExtDevicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(MODTIME) AS MODTIME from AM_AssociatedExtDevices where RESID >= "+range+" AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 314 It was null ");
                    modTime = "-1";//no i18n
                }
                synchAlgoMap.put("AssociatedModTime", modTime);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest RID in the range window, with rangeStr when empty. Exceptions propagate.
     */
    private void externaldevicedetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(RID) AS RID from ExternalDeviceDetails where RID >= "+range+" AND RID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resID = rs.getString("RID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 315 It was null ");
                    resID = rangeStr;
                }
                synchAlgoMap.put("ExtDeviceRID", resID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Same as externaldevicedetailsAlgInfo, for ExternalDeviceInterfaceDetails under
     * ExtInterfaceRID.
     */
    private void externalDeviceInterfaceDetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(RID) AS RID from ExternalDeviceInterfaceDetails where RID >= "+range+" AND RID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resID = rs.getString("RID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 316 It was null ");
                    resID = rangeStr;
                }
                synchAlgoMap.put("ExtInterfaceRID", resID);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest archiver attribute ID in the range window, with rangeStr when empty and nothing
     * logged.
     */
    private void amarchiverConfigAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverConfig where ATTRIBUTEID >= "+range+"  AND ATTRIBUTEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("ARCHIVERATTRID", attributeid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest RESOURCEID in AM_ARCHIVERCONFIG_EXTN within the range window, with rangeStr when
     * empty.
     */
    private void amArchiverConfigExtnAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select MAX(RESOURCEID) as RESOURCEID from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resid = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resid = rangeStr;
                }
                synchAlgoMap.put("ARCHIVERRESID", resid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Largest EC2 OS-mapping RESOURCEID in the range window, with rangeStr when empty.
     */
    private void amAmazonInstanceOsMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(RESOURCEID) AS RESOURCEID from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= "+range+"  AND RESOURCEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId =rangeStr;
                }
                synchAlgoMap.put("EC2INSTANCEOSMAP_RESID", resId);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * RESID is aliased as RESOURCEID, so the column is read by that alias. An empty window gives
     * rangeStr.
     */
    private void amVmGuestOsMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs=null;
        try {
            String qry = "select max(RESID) AS RESOURCEID from AM_VM_GUESTOSMAPPING where RESID >= "+range+"  AND RESID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            String resId = "";
            while (rs.next()) {
                resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId = rangeStr;
                }
                synchAlgoMap.put("GUESTOSMAP_RESID", resId);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Largest attribute ID in AM_ArchiverCAMConfig within the range window, with rangeStr when
     * empty.
     */
    private void amArchiverCamConfigAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverCAMConfig where ATTRIBUTEID >= " + range + "  AND ATTRIBUTEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 312 It was null ");
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("Cam_archiverID", attributeid);//no i18n
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Loads this server's archive-sync flag. It is skipped when masId is 0 or below. No row, or an
     * error, leaves the map empty, so synchArchivedDataNow returns false.
     */
    private void setMasSynchUpdates() {
        if (masId > 0) {
            ResultSet rs = null;
            String query = "select SYNCHARCHIVEDATANOW from MAS_SYNCH_UPDATES where MAS_ID=" + masId;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    String synchArchiveddataNow = rs.getString("SYNCHARCHIVEDATANOW");
                    masSynchUpdates.put("SYNCHARCHIVEDATANOW", synchArchiveddataNow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * True only in a normal sync when the stored flag reads true, ignoring case and surrounding
     * spaces.
     */
    private boolean synchArchivedDataNow(){
        boolean toReturn = false;
        if(!quickSynch && masSynchUpdates!=null && !masSynchUpdates.isEmpty() && masSynchUpdates.containsKey("SYNCHARCHIVEDATANOW")){
            toReturn = "true".equalsIgnoreCase(masSynchUpdates.get("SYNCHARCHIVEDATANOW").trim());
        }
        return toReturn;
    }

        /**
         * Builds a comma-separated list of table names from information_schema: every name ending
         * in minmaxavgdata plus the two named tables. Names are lowercased and each new one is put
         * in front, so rows a, b, c give "c,b,a". An error leaves whatever was gathered so far.
         */
        private String getArchivingTables(){
            ResultSet tableRes=null;
            String tablelist = "";
            try {
                String sql = "SELECT table_name FROM information_schema.tables WHERE table_name LIKE '%minmaxavgdata' or table_name in('am_hostthreadcountdata','am_hana_archival_table')";
                tableRes = AMConnectionPool.executeQueryStmt(sql);
                while (tableRes.next()) {
                    if (tablelist.length() == 0) {
                        tablelist = tableRes.getString(1).toLowerCase();
                    } else {
                        tablelist = tableRes.getString(1).toLowerCase() + "," + tablelist;
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                try {
                    if (tableRes != null) {
                        tableRes.close();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            return tablelist;

    }

    /**
     * Returns -1 unless the free-edition user type is R. For R, it sums MONITORSCOUNT over servers
     * with SERVERSTATUS 1, and COALESCE turns an empty sum into -1. getCommonalgInfo sends the
     * result as adC.
     */
    public static int getTotalMonitorCountInAdminServer() throws Exception {
        int total = -1;
        FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
        String usrtype = free.getUserType();
        ResultSet rs = null;
        try {
            if (usrtype.equals("R")) {
                String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";//no i18n
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    total = rs.getInt("TOTALMONITORS");
                }
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return total;
    }

    /**
     * Largest RESOURCEID in the range window, with Constants.LOWEST_TIME when getSingleDataFromDB
     * returns null. Errors are logged and the key is left out.
     */
    private void amResourceConfigAlgInfo(Map<String, String> synchAlgoMap) {
        try {
            String qry = "select max(RESOURCEID) from AM_RESOURCECONFIG where RESOURCEID >= " + range + " AND RESOURCEID < " + (range + Constants.RANGE);
            String resourceId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("amResourceConfig", resourceId==null? Constants.LOWEST_TIME : resourceId);//no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amResourceConfigAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }

    /**
     * Same as amResourceConfigAlgInfo, for AM_RESOURCECONFIG_EXT under amResourceConfigExt.
     */
    private void amResourceConfigExtAlgInfo(Map<String, String> synchAlgoMap) {
        try {
            String qry = "select max(RESOURCEID) from AM_RESOURCECONFIG_EXT where RESOURCEID >= " + range + " AND RESOURCEID < " + (range + Constants.RANGE);
            String resourceId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("amResourceConfigExt", resourceId==null? Constants.LOWEST_TIME : resourceId);//no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amResourceConfigExtAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }

    /**
     * Same pattern for AM_APACHE_CONFIG keyed by RESID, stored as amApacheconfig.
     */
    private void amApacheconfigAlgInfo(Map<String, String> synchAlgoMap) {
        try {
            String qry = "select max(RESID) from AM_APACHE_CONFIG where RESID >= " + range + " AND RESID < " + (range + Constants.RANGE);
            String resourceId = DBUtil.getSingleDataFromDB(qry);
            synchAlgoMap.put("amApacheconfig", resourceId==null? Constants.LOWEST_TIME : resourceId);//no i18n
        } catch (Exception e) {
            AMLog.logSyncDebug("SynchAlgoInfoProvider : amApacheconfigAlgInfo : Exception while getting value : Exception " + e.getMessage());
        }
    }
    private void amPrometheusDiscoveredMonitorsAlgInfo(Map<String, String> synchAlgoMap) {
        //range is not considered for the columns MASID, CREATIONTIME. So max should be added against MASID.
        String qry = "SELECT MAX(CREATIONTIME) FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE MASID = "+masId; //NO IN18N
        // A null result means no discovered monitors for this masId and maps to
        // Constants.LOWEST_TIME.
        String time = DBUtil.getSingleDataFromDB(qry);
        synchAlgoMap.put("AM_PROMETHEUS_DISCOVERED_MONITORS_TIME", time==null?Constants.LOWEST_TIME:time);
    }
    /**
     * Method to get max resourceid in AM_WLS_DISABLE_STATS table.
     * @param synchAlgInfo map the max resourceid is added to
     */
    public void amWlsDisableStatsAlgInfo(Map<String, String> synchAlgInfo){
        try{
            String query = "SELECT MAX(RESOURCEID) FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID >= "+range+" AND RESOURCEID < " + (range + Constants.RANGE);//NO IN18N
            String resourceId = DBUtil.getSingleDataFromDB(query);
            // Unlike the other getSingleDataFromDB helpers, an empty result falls back to range,
            // not Constants.LOWEST_TIME.
            synchAlgInfo.put("SYNCH_WLS_DISABLE_STATS",resourceId != null ? resourceId : String.valueOf(range));
        }catch(Exception exception){
            AMLog.logSyncDebug("SynchAlgoProvider : amWlsDisableStatsAlgInfo : Exception occured while getting value : Exception : "+exception.getMessage());
        }
    }
    /**
     * Method to get maximum resourceid in AM_RESOURCEPOOL_ARGS table.
     * @param synchAlgInfo map the max resourceid is added to
     */
    public void amResPoolArgsAlgInfo(Map<String, String> synchAlgInfo){
        try{
            String query = "SELECT MAX(RESOURCEID) FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID >= "+range+" AND RESOURCEID < "+(range + Constants.RANGE);//NO IN18N
            // The MAX query is run through DBUtil.getCount, and any result of zero or below is
            // replaced by range before it is stored.
            int resourceId = DBUtil.getCount(query);
            synchAlgInfo.put("AM_RESOURCEPOOL_ARGS",String.valueOf(resourceId <= 0 ? range :resourceId));
        }catch(Exception exception){
            AMLog.logSyncDebug("SynchAlgoProvider | amResPoolArgsAlgInfo | Exception occured while getting max resourceid of AM_RESOURCEPOOL_ARGS table "+
            		             "| Exception : "+exception.getMessage()); //NO IN18N
        }
    }

}
