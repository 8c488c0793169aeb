package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Writes selected rows of monitoring tables to a Writer through writeSimpleSQL or writeSQL,
 * tagging each query with a table name. Most methods take a time or id threshold and send only
 * rows above it.
 */
public class CommDBUtil {


    /**
     * Writes MANAGED OBJECTDATA data of last One day from AM_ManagedObjectHistoryData table
     */

    private static void synchAMManagedObjectHistoryDataDaily(Writer sw) {
        Properties oneDayTimeInterval = getOneDayTimeInterval();
        long startTime = Long.parseLong(oneDayTimeInterval.getProperty("startTime"));
        long endTime = Long.parseLong(oneDayTimeInterval.getProperty("endTime"));

        AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(startTime)+"EndTime====>"+new Date(endTime));

        int totalCount = 0;
        ResultSet rs1 = null;
        try
        {
            // Both bounds are exclusive, so a row archived exactly at a midnight boundary falls in
            // neither day's window. The rows are counted first so the loop below can size its
            // pages.
            String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
            rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs1.next()) {
                totalCount = rs1.getInt("COUNT");
            }
        }
        catch (Exception e) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);

        }
        finally {
            AMConnectionPool.closeStatement(rs1);
        }
        int previousCount = 0;
        int limitCount = 200000;
        int temp = 0;
        // Rows are sent in pages of at most 200000. With 450000 rows, the first pass takes the top
        // 200000. The second calls getInBetweenValues(200000, 200000) and the third calls
        // getInBetweenValues(400000, 450000). previousCount then reaches 600000 and the loop ends.
        // A count of 0, including one left by a failed count query, writes nothing.
        while (previousCount < totalCount) {
            String selectSql = null;
            if (temp == 0) {
                if (totalCount < limitCount) {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                }
                else {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                }

                temp = 1;
                previousCount += limitCount;
            }
            else {
                if (totalCount - previousCount < limitCount) {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
                }
                else {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
                }
                previousCount += limitCount;
            }

            if(selectSql != null) {
                // A failed page is logged and the loop moves on, so later pages are still written.
                try {
                    AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
                    writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
                }
                catch (Exception e) {
                    AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
                }
            }
        }
    }

    /**
     * Find StarTime and EndTime of last One Day.
     * @return StarTime and EndTime of last One Day.
     */
    private static Properties getOneDayTimeInterval() {
        // endTime is local midnight today and startTime is midnight of the previous day. Both are
        // epoch milliseconds stored as strings, which the caller parses back with Long.parseLong.
        Properties toReturn = new Properties();
        Date currentTimeAsDate = new Date(System.currentTimeMillis());
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        // Truncating to local midnight makes the window a whole calendar day in the default time
        // zone, whatever time the job runs. endTime is today's midnight, so rows from today are
        // never included.
        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.MILLISECOND, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MINUTE, 0);
        toReturn.setProperty("endTime",""+cldr.getTimeInMillis());
        // Calendar.add steps back one calendar day across month and year ends and keeps local
        // midnight. On daylight-saving days the window is therefore 23 or 25 hours long.
        cldr.add(Calendar.DAY_OF_MONTH, -1);
        toReturn.setProperty("startTime",""+cldr.getTimeInMillis());
        return toReturn;
    }

    /**
     * For each monitor type that has a "<typeId>_LastArchivedTime" entry in algoInfoMap, syncs the
     * data archived after that time from the AM_<typeId>_MinMaxAvgData table.
     */
    public static void syncScriptReportsArchivedData(Writer writer, Map algoInfoMap) throws Exception {
        String selectQry = "select TYPEID from AM_MONITOR_TYPES";
        ResultSet rs = null, rs1 = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQry);
            while(rs.next()) {
                int resId = rs.getInt("TYPEID");
                // Only types with a "<typeId>_LastArchivedTime" entry are synced. For type 5 the
                // key is "5_LastArchivedTime" and the table is AM_5_MinMaxAvgData. The value must
                // be a numeric String, or the cast or parse fails and the outer catch ends the
                // loop.
                if (algoInfoMap.get(resId+"_LastArchivedTime") != null) {
                    String lastArchTime = (String)algoInfoMap.get(resId+"_LastArchivedTime");
                    long lastArchTimeLong =Long.parseLong( lastArchTime);
                    String tableName = "AM_"+resId+"_MinMaxAvgData";

                    String tempQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                    int totalCount = 0;

                    // This try has no catch, so a failed count for one type goes to the outer
                    // catch and skips every remaining type. rs1 is closed for each type.
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
                        if (rs1.next()) {
                            totalCount = rs1.getInt("COUNT");
                        }
                    } finally {
                        AMConnectionPool.closeResultSet(rs1);
                    }
                    int previousCount = 0;
                    int limitCount = 200000;
                    int temp = 0;
                    while (previousCount < totalCount) {
                        if (temp == 0) {
                            String sql = null;
                            if (totalCount < limitCount) {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getTopNValues(sql, totalCount);
                            }
                            else {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getTopNValues(sql, "200000");
                            }
                            writeSimpleSQL(sql, writer, tableName);

                            temp = 1;
                            previousCount += limitCount;
                        }
                        else {
                            String sql = null;
                            if (totalCount - previousCount < limitCount) {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                            }
                            else {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                            }

                            writeSimpleSQL(sql, writer, tableName);

                            previousCount += limitCount;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }

    }

    public static void syncAMMinMaxAvgData(Writer writer, String lastArchTime) throws Exception{
        int startResId = 0;
        String startResIdCondn = "";
        // A non-admin server sends only rows with RESID at or above its distributed start resource
        // id. The same suffix goes on the count and on every page, so they cover the same rows.
        if(!EnterpriseUtil.isAdminServer())
        {
            // This parse and the one below run outside the try, so a non-numeric id or time is
            // thrown to the caller instead of being logged.
            startResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            startResIdCondn = " AND RESID >=" + startResId;
        }
        long lastArchTimeLong = Long.parseLong(lastArchTime);
        String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong + startResIdCondn;
        int totalCount = 0;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
            int previousCount = 0;
            int limitCount = 200000;
            int temp = 0;
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getTopNValues(sql, "200000");
                    }
                    writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");

                    temp = 1;
                    previousCount += limitCount;
                }
                else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                    }
                    else {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                    }
                    writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");

                    previousCount += limitCount;
                }
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static void synchMO_DowntimeData(Writer writer, String downTime) throws Exception{
        // This is one unpaged query, and REASONID is always written as -1.
        String sql ="select RESID,DOWNTIME,UPTIME,TYPE,-1 as REASONID from AM_MO_DowntimeData where DOWNTIME >"+Long.parseLong(downTime)+ " and RESID > "+Constants.RANGE;
        writeSimpleSQL(sql, writer, "AM_MO_DowntimeData");
    }

    public static void syncHealthAlertData(Writer writer, String downTime) throws Exception{
        String sql = null;
        // Failures, including a non-numeric downTime, are logged with the query and are not
        // rethrown.
        try{
        // The result is capped at 10000 rows in ascending DOWNTIME order, so when the cap applies
        // the oldest rows are the ones sent.
        sql ="select * from AM_HEALTH_ALERTDATA where DOWNTIME >"+Long.parseLong(downTime)+ " and RESID > "+Constants.RANGE+" ORDER BY DOWNTIME ASC";
        sql = DBQueryUtil.getTopNValues(sql, "10000");
        writeSQL(sql,writer,"AM_HEALTH_ALERTDATA");
        AMLog.logSyncDebug("CommDBUtil :: syncHealthAlertData :: Synch Query ===>"+sql);
        }catch(Exception e){
          AMLog.logSyncErr("Exception in CommDBUtil :: syncHealthAlertData sql - "+sql,e);
        }
    }
    
    public static void synchAMManagedObjectHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        try {
            // A non-numeric time is logged in the catch below and nothing is written.
            long archivedTimeHistoryLong = Long.parseLong(archivedTimeHistory);
            AMLog.logSyncDebug("the archived time:"+archivedTimeHistory);
            String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistoryLong;
            int totalCount = 0;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(selectQuery);
                if (rs.next()) {
                    totalCount = rs.getInt("COUNT");
                }
            }
            finally {
                AMConnectionPool.closeResultSet(rs);
            }
            int previousCount = 0;
            int limitCount = 200000;
            int temp = 0;
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }

                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    temp = 1;
                    previousCount += limitCount;
                }
                else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    }
                    else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    previousCount += limitCount;
                }
            }
        }
        catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData",ex);
        }
    }

//  synch eventhistory data
    public static void syncEventHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        // The threshold goes into the SQL as the parsed number, not the raw string. This query is
        // not paged.
        String sql ="select * from AM_EventHistoryData where ARCHIVEDTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_EventHistoryData");
    }

    public static void syncConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");

    }

    public static void syncHostConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
        writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");

    }

    public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
    }

    public static void syncManagedAPIKey(Writer writer) throws Exception {
        // Reads the decoded API key of one fixed user plus an empty second column. The output is
        // labelled AM_MAS_SERVER_EXT, not the source table.
        String sql ="select "+DBQueryUtil.decodeToString("APIKEY")+ " as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
        writeSQL(sql,writer,"AM_MAS_SERVER_EXT");

    }

    public static void syncDebugInfoData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
    }

    public static void synchAlerts(Writer writer, String lastModTime, boolean tempSynchReportsNow, String eventIDFromAdmin) throws Exception {
        ResultSet rs = null;
        try{
            // Alerts are incremental only when this is not a reports-now sync and the admin's id
            // differs from this server's start resource id. Otherwise every alert from
            // Constants.LOWEST_TIME is resent. MODTIME uses >=, so alerts at exactly lastModTime
            // are sent again.
            if (!tempSynchReportsNow && !EnterpriseUtil.getDistributedStartResourceId().equals(eventIDFromAdmin)) {
                String sql = "select * from Alert where MODTIME >="+AMSecurityUtil.parseLong(lastModTime)+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";
                writeSQL(sql, writer,true,false,false,0, "Alert");
            }else {
                String sql = "select * from Alert where MODTIME >="+Constants.LOWEST_TIME+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";
                writeSQL(sql, writer,true,false,false,0, "Alert");
            }
        }catch (Exception ex) {
            throw ex;
        }finally{
            if(rs != null){
                rs.close();
            }
        }
    }
    
    public static void synchEvents(Writer writer, String eventIDFromAdmin, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="+eventIDFromAdmin+"   tempSynchReportsNow="+tempSynchReportsNow);
        int totalCount = 0;
        ResultSet rs = null;
        // For a reports-now sync, the lower event id comes from this server's allotted range
        // instead of the admin's id.
        if(tempSynchReportsNow){
            eventIDFromAdmin = alottedRangeForThisMAS;
        }
        Long eventIDFromAdminLong = null;
        // A non-numeric id prints the stack trace and returns without writing anything.
        try{
            eventIDFromAdminLong = AMSecurityUtil.parseLong(eventIDFromAdmin);
        }catch (Exception e) {e.printStackTrace(); return;}
        try {
            // If the count fails, totalCount stays 0 and no events are written.
            String selectQuery = "select count(*) as COUNT from Event where ID > "+eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="+totalCount);
        int previousCount = 0;
        int limitCount = 200000;
        int temp = 0;
        while (previousCount < totalCount) {
            if (temp == 0) {
                String sql = null;
                if (totalCount < limitCount) {
                    sql = "select * from Event where ID >" + eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getTopNValues(sql, totalCount);
                }
                else {
                    sql = "select * from Event where ID >" + eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getTopNValues(sql, 200000);
                }
                writeSQL(sql, writer,false,false,false,0, "Event");

                temp = 1;
                previousCount += limitCount;
                }
            else {
                String sql = null;
                if (totalCount - previousCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ID");
                }
                else {
                    sql = "select * from Event where ID >"+eventIDFromAdminLong+ " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ID");
                }
                writeSQL(sql, writer,false,false,false,0, "Event");
                previousCount += limitCount;
            }
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
    }

    public static void syncAMAttributes(Writer writer, String attributeID, boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception {
        Long attributeIDLong = null, alottedRangeForThisMasLong = null;
        // Both ids are parsed before any write, so a bad value in either returns with nothing
        // written.
        try{
            attributeIDLong = AMSecurityUtil.parseLong(attributeID);
            alottedRangeForThisMasLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
        }catch (Exception e) {e.printStackTrace(); return;}
        String sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >" + attributeIDLong;
        writeSQL(sql, writer,"AM_ATTRIBUTES");
        // AM_ATTRIBUTES always uses attributeID. Only AM_ATTRIBUTES_EXT switches to the allotted
        // range on a reports-now sync.
        if(tempSynchReportsNow){
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + alottedRangeForThisMasLong;
            writeSQL(sql, writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
        }else{
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + attributeIDLong;
            writeSQL(sql, writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
        }
    }

        /**
         * Writes the rows of six CAM tables above the given ids. attributeID bounds four tables,
         * and groupID and screenID one each. Each id is parsed just before its query and nothing
         * is caught, so a bad groupID throws after AM_CAM_DC_ATTRIBUTES has already been written.
         */
        public static void syncCAMData(Writer writer, String attributeID, String groupID, String screenID) throws Exception
    {

        String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_ATTRIBUTES");

        sql = "select * from AM_CAM_DC_GROUPS where GROUPID >" + AMSecurityUtil.parseLong(groupID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_GROUPS");

        sql = "select * from AM_CAM_SCREEN where SCREENID >" + AMSecurityUtil.parseLong(screenID);
        writeSimpleSQL(sql, writer,"AM_CAM_SCREEN");

        sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_SCREEN_ATTRIBUTE_MAPPING");

        sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");

        sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_TABLE_COLUMN_MAPPER");
    }
}
