/*
 * Reads, compares and reloads the rows that the admin server and a managed server (called MAS or
 * probe here) hold for one server's id range of each synced table. On either side, getTableDetails
 * and getReportTableDetails record the highest key or timestamp and the row count inside that
 * range. getTableMaxValuesFromMAS packs both lists as JSON plus two '#'-separated fields, and
 * fetchTableMaxValueForMAS and getSyncSummaryForProbe split that reply and set it against the
 * admin's own figures. resynTable deletes a range so it can be refilled, and the two
 * initiate…FromAAM methods refill ranges page by page, with parameters that match what
 * reportTableResyncToAdminServer and tableResyncToAdminServer read. All shared state is static:
 * the time-column list here and flags read from EnterpriseUtil and CommDBUtil.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this class having a generalized method to get the master table detail from Both MAS and PS
 * And method to get the max value for diff tables
 */
public final class TableDetailUtil {

    /**
     * Names of the tables whose getTableDetails branch reads a time column and formats it with
     * FormatUtil.formatDT; each of the fifteen names matches exactly one such branch.
     * fetchTableMaxValueForMAS checks this list to decide whether the admin-versus-probe
     * difference is shown as elapsed days, hours and minutes or as a plain number. The lookup uses
     * List.contains, so it is exact-case, unlike the case-insensitive name matching elsewhere in
     * the class. It is filled once in the static block and only read afterwards.
     */
    private static List tableWithTimeColumn = new ArrayList();
    static {
    tableWithTimeColumn.add("AM_ManagedObjectHistoryData");
    tableWithTimeColumn.add("AM_EventHistoryData");
    tableWithTimeColumn.add("AM_CONFIGURATION_INFO");
    tableWithTimeColumn.add("AM_MinMaxAvgData");
    tableWithTimeColumn.add("Alert");
    tableWithTimeColumn.add("AM_AssociatedExtDevices");
    tableWithTimeColumn.add("ANNOTATION");
    tableWithTimeColumn.add("DISCOVEREDDEVICESINFO");
    tableWithTimeColumn.add("DIAGNOSTICSALERT");
    tableWithTimeColumn.add("DIAGNOSTICSEVENT");
    tableWithTimeColumn.add("DIAGNOSTICSANNOTATION");
    tableWithTimeColumn.add("AM_MO_DowntimeData");
    tableWithTimeColumn.add("AM_HEALTH_ALERTDATA");
    tableWithTimeColumn.add("AM_MONITOR_DEBUG_INFO");
    tableWithTimeColumn.add("AM_MYSQL_CONFIGURATION_INFO");
    }

    /**
     * Passes a null server id, so it only works on a non-admin server, where getTableDetails takes
     * the index from EnterpriseUtil.getManagedServerIndex and never parses the argument.
     * getTableMaxValuesFromMAS uses this overload to build the managed server's half of the
     * comparison.
     */
    public static List<TableTO> getTableDetails() {
        return getTableDetails(null);
    }

    /**
     * Same null-id rule as the overload above: on an admin server Integer.parseInt(null) would
     * throw before any query runs.
     */
    public static List<TableTO> getReportTableDetails(){
        return getReportTableDetails(null);
    }

    /**
     * This method have the generalized detail of the all table and fill in the details in TableTO
     * This method works both the MAS and PS. If its call from MAS, you need to pass the serverid
     * as parameter.
     * @param serverId
     * @return list of table details
     */
    public static List<TableTO> getTableDetails(String serverId) {
        // Two kinds of window are derived from one index. [startRange, endRange) is the block of
        // RANGE ids owned by that server, and [minserverid, maxserverid) is a block of
        // serverIdRange ids used by the relationship and mapping tables. For masId 3 the first
        // window is [3*RANGE, 4*RANGE) and the second is [3*serverIdRange, 4*serverIdRange).
        long  minserverid = -1;
        long  maxserverid = -1;
        long startRange = -1;
        long endRange = -1;
        int masId = -1;
        // On the admin server the id comes from the caller, because the admin holds copies of many
        // servers' ranges. Integer.parseInt runs outside the try block, so a null or non-numeric
        // serverId throws NumberFormatException straight to the caller.
        if(EnterpriseUtil.isAdminServer){
            masId = Integer.parseInt(serverId);
            startRange = masId * EnterpriseUtil.RANGE;
            endRange = startRange + EnterpriseUtil.RANGE;
            // minserverid and maxserverid only feed the branches for AM_PARENTCHILDMAPPER,
            // AM_RESOURCE_AGENT_MAPPING, AM_EUM_PARENTCHILD_MAPPING, ADMDISCOVERYINFO and
            // AM_EUMAGENT_DOWNTIMEDATA; every other ranged branch filters on startRange and
            // endRange.
            minserverid = masId * EnterpriseUtil.serverIdRange;
            maxserverid = minserverid + EnterpriseUtil.serverIdRange ;
        }else{
            // On a managed server the serverId argument is ignored and the server's own index is
            // used, so both sides of a comparison work on the same window when the admin passes
            // that server's id.
            masId = EnterpriseUtil.getManagedServerIndex();
            startRange = masId * EnterpriseUtil.RANGE;
            endRange = startRange + EnterpriseUtil.RANGE;
            minserverid = masId * EnterpriseUtil.serverIdRange;
            maxserverid = minserverid + EnterpriseUtil.serverIdRange ;
        }
        AMLog.debug("TableDetailUtil.getTableDetails(): masId "+ masId + " startRange "+startRange+" endRange "+endRange+" minserverid "+minserverid+" maxserverid "+maxserverid + " is Admin " + EnterpriseUtil.isAdminServer);
        // Holds one TableTO per table whose query succeeded; the initial capacity of 1 only sizes
        // the first allocation, and the list grows as needed.
        List tables = new ArrayList(1);
        try {
            List<String>  tableList = new ArrayList<String>();
            // The table set is the union of the quick-sync and normal-sync lists kept by
            // EnterpriseUtil, so a table reaches the branches below only if one of those lists
            // names it, and a name listed in both is processed twice.
            tableList.addAll(EnterpriseUtil.getQuickSyncTableList());
            tableList.addAll(EnterpriseUtil.getNormalSyncTableList());
            // List.remove(Object) drops only the first occurrence of each name, so these two
            // tables get no entry here unless a sync list repeats them.
            tableList.remove("AM_MONITOR_TYPES");
            tableList.remove("AM_ManagedResourceType");
            TableTO monitorTO = null;
            // Each name is matched case-insensitively against the branches below; a name with no
            // matching branch is skipped silently and produces no entry.
            for (String tableName : tableList) {
                ResultSet rs = null;
                // A fresh TableTO for each table, so a failed query cannot leave values from the
                // previous table in the list.
                monitorTO = new TableTO();
                String value = "";
                String rowCount = "";
                // The per-table try means one failing query is logged and skipped while the rest
                // of the tables are still measured; the failed table is simply missing from the
                // result.
                try {
                    if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
                        // Every branch follows this pattern: one aggregate query returns
                        // MAX(column) and COUNT(*) for rows inside the server's window. For
                        // example, with startRange 3*RANGE it counts AM_ManagedObject rows whose
                        // RESOURCEID lies in [3*RANGE, 4*RANGE) and reports the largest such id.
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID,COUNT(*) AS COUNT from AM_ManagedObject where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        // An aggregate query without GROUP BY returns exactly one row even when
                        // nothing matches. In that case the MAX column reads as null and COUNT
                        // reads as "0", which fetchTableMaxValueForMAS and isSyncedTable treat as
                        // "no data".
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        // For id columns the readable form is the raw id itself; only the
                        // time-column branches pass the value through FormatUtil.formatDT.
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        // The entry is added only after every setter has run, so an exception
                        // anywhere in a branch leaves no half-filled entry behind.
                        tables.add(monitorTO);
                    } else if ("ExternalDeviceInterfaceDetails".equalsIgnoreCase(tableName)) {
                        // ExternalDeviceInterfaceDetails and ExternalDeviceDetails are keyed by
                        // RID, so the same window is applied to that column and RID is recorded as
                        // the compared column.
                        rs = AMConnectionPool.executeQueryStmt("select max(RID) AS RID,COUNT(*) AS COUNT from ExternalDeviceInterfaceDetails where RID >= " + startRange + " AND RID < " + endRange);
                        rs.next();
                        value = rs.getString("RID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RID");
                        tables.add(monitorTO);
                    } else if ("ExternalDeviceDetails".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RID) AS RID ,COUNT(*) AS COUNT from ExternalDeviceDetails where RID >= " + startRange + " AND RID < " + endRange);
                        rs.next();
                        value = rs.getString("RID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RID");
                        tables.add(monitorTO);
                    } else if ("AM_AssociatedExtDevices".equalsIgnoreCase(tableName)) {
                        // MODTIME is the compared value, but rows are chosen by RESID, so the
                        // window selects which server's rows count while the reported maximum is a
                        // time.
                        rs = AMConnectionPool.executeQueryStmt("select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT from AM_AssociatedExtDevices where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("MODTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        // Time values are shown through FormatUtil.formatDT for display, while the
                        // raw value stays in the table value, because fetchTableMaxValueForMAS
                        // parses the raw value with Long.parseLong.
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("MODTIME");
                        tables.add(monitorTO);
                    } else if ("AM_ManagedResourceType".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCETYPEID) AS RESOURCETYPEID ,COUNT(*) AS COUNT from AM_ManagedResourceType  where RESOURCETYPEID >= " + startRange + " AND RESOURCETYPEID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCETYPEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCETYPEID");
                        tables.add(monitorTO);
                    } else if ("AM_GMapCountryCoord".equalsIgnoreCase(tableName)) {
                        // Rows named 'DUMMY' are excluded from both the maximum and the count;
                        // resynTable deletes with the same predicate, so such rows are neither
                        // measured nor removed.
                        rs = AMConnectionPool.executeQueryStmt("select max(ID) as locID ,COUNT(*) AS COUNT from AM_GMapCountryCoord where ID >= " + startRange + " AND ID < " + endRange + " AND NAME!='DUMMY'");
                        rs.next();
                        value = rs.getString("locID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ID");
                        tables.add(monitorTO);
                    } else if ("AM_GMapCountryResourceRel".equalsIgnoreCase(tableName)) {
                        // The MAX column is aliased mgID here and locID in the branch above; the
                        // alias only has to match the getString call that follows.
                        rs = AMConnectionPool.executeQueryStmt("select max(ID) as mgID ,COUNT(*) AS COUNT from AM_GMapCountryResourceRel where ID >= " + startRange + " AND ID < " + endRange);
                        rs.next();
                        value = rs.getString("mgID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ID");
                        tables.add(monitorTO);
                    } else if ("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName)) {
                        // Relationship ids are partitioned by serverIdRange rather than RANGE, so
                        // this uses the second window computed at the top of the method.
                        String query = "select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID >="+ minserverid +" AND RELATIONSHIPID < " +maxserverid;
                        if(EnterpriseUtil.isManagedServer()) {
                            // On a managed server the whole table is measured without any window,
                            // because that server's database is the source of this data.
                            query =  "select max(RELATIONSHIPID) AS RELATIONSHIPID,COUNT(*) AS COUNT from AM_PARENTCHILDMAPPER" ;
                        }
                        rs = AMConnectionPool.executeQueryStmt(query);
                        rs.next();
                        value = rs.getString("RELATIONSHIPID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONSHIPID");
                        if(EnterpriseUtil.isManagedServer()) {
                            // Only on a managed server: the maximum RELATIONSHIPID is checked
                            // against a window derived from the largest AM_ManagedObject id. The
                            // "parentChildMapper" argument selects the serverIdRange-based window
                            // in checkValueOutOfRange. If that method throws, for example on a
                            // null value from an empty table, the per-table catch drops this
                            // entry.
                            monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value, "parentChildMapper"));
                        }
                        tables.add(monitorTO);
                    } else if ("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(AGENTID) AS AGENTID ,COUNT(*) AS COUNT from AM_RBMAGENTDATA where AGENTID >= " + startRange + " and AGENTID < " + endRange);
                        rs.next();
                        value = rs.getString("AGENTID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("AGENTID");
                        tables.add(monitorTO);
                    } else if ("AM_RESOURCE_AGENT_MAPPING".equalsIgnoreCase(tableName)) {
                        // Same serverIdRange window as AM_PARENTCHILDMAPPER, with no
                        // managed-server special case, so both sides are always filtered.
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >="+ minserverid +" AND RELATIONSHIPID < " +maxserverid);
                        rs.next();
                        value = rs.getString("RELATIONSHIPID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONSHIPID");
                        tables.add(monitorTO);
                    } else if ("AM_EUM_PARENTCHILD_MAPPING".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >="+ minserverid +" AND RELATIONSHIPID < " +maxserverid);
                        rs.next();
                        value = rs.getString("RELATIONSHIPID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    } else if ("AM_CAM_DC_ATTRIBUTES".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID ,COUNT(*) AS COUNT from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
                        rs.next();
                        value = rs.getString("ATTRIBUTEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ATTRIBUTEID");
                        tables.add(monitorTO);
                    } else if ("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)) {
                        // Rows with RESOURCEID '-1' are left out of both the maximum and the
                        // count, and resynTable deletes with the same condition.
                        rs = AMConnectionPool.executeQueryStmt("select max(GROUPID) as GROUPID ,COUNT(*) AS COUNT from AM_CAM_DC_GROUPS where GROUPID >= " + startRange + " AND GROUPID < " + endRange + " AND RESOURCEID !='-1'");
                        rs.next();
                        value = rs.getString("GROUPID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("GROUPID");
                        tables.add(monitorTO);
                    } else if ("AM_CAM_SCREEN".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(SCREENID) as SCREENID ,COUNT(*) AS COUNT from AM_CAM_SCREEN where SCREENID >= " + startRange + " AND SCREENID < " + endRange);
                        rs.next();
                        value = rs.getString("SCREENID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("SCREENID");
                        tables.add(monitorTO);
                    } else if ("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID ,COUNT(*) AS COUNT from AM_ArchiverCAMConfig where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
                        rs.next();
                        value = rs.getString("ATTRIBUTEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ATTRIBUTEID");
                        tables.add(monitorTO);
                    } else if ("ANNOTATION".equalsIgnoreCase(tableName)) {
                        // ANNOTATION has no server id of its own; its rows are assigned to a
                        // server through the Alert row with the same ENTITY, whose SOURCE must lie
                        // in the window. The count is of joined rows, so one annotation is counted
                        // again for each matching Alert row.
                        rs = AMConnectionPool.executeQueryStmt("select max(ANNOTATION.MODTIME) AS MODTIME ,COUNT(*) AS COUNT from ANNOTATION join Alert on Alert.ENTITY=ANNOTATION .ENTITY where Alert.SOURCE>=" + startRange + " and Alert.SOURCE< " + endRange);
                        rs.next();
                        value = rs.getString("MODTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("MODTIME");
                        tables.add(monitorTO);
                    } else if ("Alert".equalsIgnoreCase(tableName)) {
                        // Alert is filtered by SOURCE on the admin server and measured whole on a
                        // managed server, the same split as AM_PARENTCHILDMAPPER.
                        String query = "select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT from Alert where SOURCE >= " + startRange + " AND SOURCE < " + endRange;
                        if(EnterpriseUtil.isManagedServer()){
                            query = "select max(MODTIME) AS MODTIME ,COUNT(*) AS COUNT from Alert";
                        }
                        rs = AMConnectionPool.executeQueryStmt(query);
                        rs.next();
                        value = rs.getString("MODTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("MODTIME");
                        // The compared value is the latest MODTIME, while the range check below
                        // looks at the largest Alert ID, read separately over the whole table.
                        String maxID = DBUtil.getSingleDataFromDB("select max(ID) from Alert");
                        if(EnterpriseUtil.isManagedServer()){
                            // The range flag is set only on a managed server; the admin copies it
                            // from the probe's entry in fetchTableMaxValueForMAS.
                            monitorTO.setResourceIdWithInRange(checkValueOutOfRange(maxID, null));
                        }
                        tables.add(monitorTO);
                    } else if ("Event".equalsIgnoreCase(tableName)) {
                        // Event is measured by ID, not time, so its difference is shown as a plain
                        // number; Event is not in tableWithTimeColumn.
                        String query = "select max(ID) AS ID ,COUNT(*) AS COUNT from Event where ID >= " + startRange + " AND ID < " + endRange;
                        if(EnterpriseUtil.isManagedServer()){
                            query = "select max(ID) AS ID ,COUNT(*) AS COUNT from Event";
                        }

                        rs = AMConnectionPool.executeQueryStmt(query);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ID");
                        if(EnterpriseUtil.isManagedServer()) {
                            // Here the checked value is the table maximum itself, using the
                            // RANGE-based window in checkValueOutOfRange because the second
                            // argument is null.
                            monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value, null));
                        }
                        tables.add(monitorTO);
                    } else if ("DISCOVERYINFO".equalsIgnoreCase(tableName)) {
                        // The query aliases the maximum as ID, but DISCOVERYID is what is recorded
                        // as the column name shown with the value.
                        rs = AMConnectionPool.executeQueryStmt("select max(DISCOVERYID) AS ID ,COUNT(*) AS COUNT from DISCOVERYINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("DISCOVERYID");
                        tables.add(monitorTO);
                    } else if ("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(DISCOVERYID) AS ID ,COUNT(*) AS COUNT from DISCOVERYSCANDETAILS where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("DISCOVERYID");
                        tables.add(monitorTO);
                    } else if ("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)) {
                        // ADMDISCOVERYINFO ids follow the serverIdRange partition, so INFOID is
                        // filtered with minserverid and maxserverid instead of startRange and
                        // endRange.
                        rs = AMConnectionPool.executeQueryStmt("select max(INFOID) AS ID ,COUNT(*) AS COUNT from ADMDISCOVERYINFO  where INFOID >" + minserverid + " AND INFOID < " + maxserverid);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("INFOID");
                        tables.add(monitorTO);
                    } else if ("AM_ATTRIBUTES".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(ATTRIBUTEID) as ATTRIBUTEID ,COUNT(*) AS COUNT from AM_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
                        rs.next();
                        value = rs.getString("ATTRIBUTEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ATTRIBUTEID");
                        tables.add(monitorTO);
                    } else if ("DISCOVERYTOCREDENTIALMAPPING".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(DISCOVERYID) AS ID ,COUNT(*) AS COUNT from DISCOVERYTOCREDENTIALMAPPING  where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("DISCOVERYID");
                        tables.add(monitorTO);
                    } else if ("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)) {
                        // Rows are chosen by DISCOVERYID in the window, while the reported value
                        // is the latest MODTIME, which is why this table is in
                        // tableWithTimeColumn.
                        rs = AMConnectionPool.executeQueryStmt("select max(MODTIME) AS ID ,COUNT(*) AS COUNT from DISCOVEREDDEVICESINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("MODTIME");
                        tables.add(monitorTO);
                    } else if ("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(SERVICE_RESID) AS ID ,COUNT(*) AS COUNT from DISCOVEREDSERVICESINFO where SERVICE_RESID >" + startRange + " AND SERVICE_RESID < " + endRange);
                        rs.next();
                        value = rs.getString("ID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("SERVICE_RESID");
                        tables.add(monitorTO);
                    } else if ("DIAGNOSTICSALERT".equalsIgnoreCase(tableName)) {
                        // The three DIAGNOSTICS tables are selected by ID and report the latest
                        // TIME, formatted as a date for display.
                        rs = AMConnectionPool.executeQueryStmt("select max(TIME) AS TIME ,COUNT(*) AS COUNT from DIAGNOSTICSALERT  where ID >= " + startRange + " AND ID < " + endRange);
                        rs.next();
                        value = rs.getString("TIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("TIME");
                        tables.add(monitorTO);
                    } else if ("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(TIME) AS TIME ,COUNT(*) AS COUNT from DIAGNOSTICSEVENT  where ID >= " + startRange + " AND ID < " + endRange);
                        rs.next();
                        value = rs.getString("TIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("TIME");
                        tables.add(monitorTO);
                    } else if ("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(TIME) AS TIME ,COUNT(*) AS COUNT from DIAGNOSTICSANNOTATION  where ID >= " + startRange + " AND ID < " + endRange);
                        rs.next();
                        value = rs.getString("TIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("TIME");
                        tables.add(monitorTO);
                    } else if ("AM_MO_DowntimeData".equalsIgnoreCase(tableName)) {
                        // AM_MO_DowntimeData and AM_HEALTH_ALERTDATA both report the latest
                        // DOWNTIME among rows whose RESID lies in the window.
                        rs = AMConnectionPool.executeQueryStmt("select max(DOWNTIME) AS DOWNTIME ,COUNT(*) AS COUNT from AM_MO_DowntimeData where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("DOWNTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("DOWNTIME");
                        tables.add(monitorTO);
                    } else if ("AM_HEALTH_ALERTDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(DOWNTIME) AS DOWNTIME ,COUNT(*) AS COUNT from AM_HEALTH_ALERTDATA  where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("DOWNTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("DOWNTIME");
                        tables.add(monitorTO);
                    } else if ("AM_HOSTINFO".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID,COUNT(*) AS COUNT from AM_HOSTINFO  where RESOURCEID >= " + startRange + " and RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    } else if ("AM_MinMaxAvgData".equalsIgnoreCase(tableName)) {
                        // Archive-style tables report the latest ARCHIVEDTIME per window; these
                        // values feed the elapsed-time difference in fetchTableMaxValueForMAS.
                        rs = AMConnectionPool.executeQueryStmt("select MAX(ARCHIVEDTIME) as ARCHIVEDTIME ,COUNT(*) AS COUNT from AM_MinMaxAvgData  where RESID >=" + startRange + " AND RESID <" + endRange);
                        rs.next();
                        value = rs.getString("ARCHIVEDTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("ARCHIVEDTIME");
                        tables.add(monitorTO);
                    } else if ("AM_ManagedObjectHistoryData".equalsIgnoreCase(tableName)) {
                        // AM_ManagedObjectHistoryData and AM_EventHistoryData are measured here
                        // with the common tables, but fetchTableMaxValueForMAS later moves them
                        // into the report list before they are displayed.
                        rs = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) AS ARCHIVEDTIME ,COUNT(*) AS COUNT from AM_ManagedObjectHistoryData  where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("ARCHIVEDTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("ARCHIVEDTIME");
                        tables.add(monitorTO);
                    } else if ("AM_EventHistoryData".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) AS ARCHIVEDTIME ,COUNT(*) AS COUNT from AM_EventHistoryData where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("ARCHIVEDTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("ARCHIVEDTIME");
                        tables.add(monitorTO);
                    } else if ("AM_MONITOR_DEBUG_INFO".equalsIgnoreCase(tableName)) {
                        // The three configuration and debug tables are selected by RESOURCEID and
                        // report the latest COLLECTIONTIME.
                        rs = AMConnectionPool.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME ,COUNT(*) AS COUNT from AM_MONITOR_DEBUG_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("COLLECTIONTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("COLLECTIONTIME");
                        tables.add(monitorTO);
                    } else if ("AM_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME ,COUNT(*) AS COUNT from AM_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("COLLECTIONTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("COLLECTIONTIME");
                        tables.add(monitorTO);
                    } else if ("AM_MYSQL_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(COLLECTIONTIME) AS COLLECTIONTIME ,COUNT(*) AS COUNT from AM_MYSQL_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("COLLECTIONTIME");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        monitorTO.setColumnName("COLLECTIONTIME");
                        tables.add(monitorTO);
                    } else if ("AM_UnManagedNodes".equalsIgnoreCase(tableName)) {
                        // No key column is compared for AM_UnManagedNodes: the row count is used
                        // as both the table value and the row count, so the admin-versus-probe
                        // difference becomes a difference in counts.
                        rs = AMConnectionPool.executeQueryStmt("select count(*) as COUNT from AM_UnManagedNodes where resid >=" + startRange + " AND resid <" + endRange);
                        rs.next();
                        value = rs.getString("COUNT");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("Count");
                        tables.add(monitorTO);
                    } else if ("AM_MONITOR_TYPES".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select MAX(TYPEID) as TYPEID ,COUNT(*) AS COUNT from AM_MONITOR_TYPES where MASID=" + masId);
                        rs.next();
                        value = rs.getString("TYPEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("TYPEID");
                        tables.add(monitorTO);
                    } else if ("AM_ArchiverConfig".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select MAX(ATTRIBUTEID) as ATTRIBUTEID ,COUNT(*) AS COUNT from AM_ArchiverConfig  where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
                        rs.next();
                        value = rs.getString("ATTRIBUTEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("ATTRIBUTEID");
                        tables.add(monitorTO);
                    } else if ("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select MAX(RESOURCEID) as RESOURCEID ,COUNT(*) AS COUNT from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    } else if ("AM_RBMDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID ,COUNT(*) AS COUNT from AM_RBMDATA  where RESOURCEID >= " + startRange + " and RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    } else if ("AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) AS RELATIONSHIPID ,COUNT(*) AS COUNT from AM_EUMAGENT_DOWNTIMEDATA  where RELATIONSHIPID >= "+ minserverid +" and RELATIONSHIPID < " + maxserverid);
                        rs.next();
                        value = rs.getString("RELATIONSHIPID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONSHIPID");
                        tables.add(monitorTO);
                    } else if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID ,COUNT(*) AS COUNT from AM_MYFIELDS_LABELDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
                        rs.next();
                        value = rs.getString("RELATIONID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONID");
                        tables.add(monitorTO);
                    } else if ("AM_MYFIELDS_LISTDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID ,COUNT(*) AS COUNT from AM_MYFIELDS_LISTDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
                        rs.next();
                        value = rs.getString("RELATIONID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONID");
                        tables.add(monitorTO);
                    } else if ("AM_MYFIELDS_TEXTDATA".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID ,COUNT(*) AS COUNT from AM_MYFIELDS_TEXTDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
                        rs.next();
                        value = rs.getString("RELATIONID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONID");
                        tables.add(monitorTO);
                    } else if ("AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)) {
                        // Rows with RESOURCEID '-1' are excluded, matching the delete condition in
                        // resynTable.
                        rs = AMConnectionPool.executeQueryStmt("select max(RELATIONID) AS RELATIONID ,COUNT(*) AS COUNT from AM_MYFIELDS_ENTITYDATA  where RELATIONID >= " + startRange + " and RELATIONID < " + endRange+ " AND RESOURCEID!='-1'" );
                        rs.next();
                        value = rs.getString("RELATIONID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RELATIONID");
                        tables.add(monitorTO);
                    } else if ("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName)) {
                        // The maximum RESID is aliased RESOURCEID so the getString call below
                        // reads it, while RESID is recorded as the compared column.
                        rs = AMConnectionPool.executeQueryStmt("select max(RESID) AS RESOURCEID ,COUNT(*) AS COUNT from AM_VM_GUESTOSMAPPING  where RESID >= " + startRange + " AND RESID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESID");
                        tables.add(monitorTO);
                    } else if ("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName)) {
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID ,COUNT(*) AS COUNT from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    } else if ("AM_HOLISTICAPPLICATION".equalsIgnoreCase(tableName)) {
                        // COUNT(HAID) counts only rows with a non-null HAID, which differs from
                        // COUNT(*) only if HAID can be null.
                        rs = AMConnectionPool.executeQueryStmt("select max(HAID) AS HAID ,COUNT(HAID) AS COUNT from AM_HOLISTICAPPLICATION where HAID >= " + startRange + " AND HAID < " + endRange );
                        rs.next();
                        value = rs.getString("HAID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("HAID");
                        tables.add(monitorTO);
                    } else if("AM_HOLISTICAPPLICATION_EXT".equalsIgnoreCase(tableName) || "AM_RESOURCEPOOL_ARGS".equalsIgnoreCase(tableName)){
                        // The name is passed through AMSecurityUtil.matchTableNamePattern before
                        // it is spliced into the SQL, and the returned name replaces tableName, so
                        // the matched form is what gets recorded on the entry.
                        tableName = AMSecurityUtil.matchTableNamePattern(tableName);
                        rs = AMConnectionPool.executeQueryStmt("select max(RESOURCEID) AS RESOURCEID ,COUNT(RESOURCEID) AS COUNT from "+tableName+" where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange );
                        rs.next();
                        value = rs.getString("RESOURCEID");
                        rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setTimeStampInReadableFormat(value);
                        monitorTO.setColumnName("RESOURCEID");
                        tables.add(monitorTO);
                    }
                    } catch (Exception e) {
                        // Any failure, such as a SQL error or a null value reaching
                        // checkValueOutOfRange, is logged and the loop moves on to the next table.
                        e.printStackTrace();
                        AMLog.debug("TableDetailUtil.getTableDetails(): Exception while getting max value using method AMConnectionPool.executeQueryStmt() " + e.getMessage() + "  =>" + e.getStackTrace());
                    } finally {
                        // The result set is closed on every path, including the branches that
                        // never assign it.
                        AMConnectionPool.closeResultSet(rs);
                    }
                 }
        } catch (Exception e) {
            // Only failures outside the per-table block end up here, for example while building
            // the table list; the entries gathered so far are still returned.
            e.printStackTrace();
            AMLog.debug("TableDetailUtil.getTableDetails(): Exception " + e.getMessage());
        }
        // The caller gets one entry per table whose query succeeded. An empty list means that no
        // listed table matched a branch or that every query failed.
        return tables;
    }

    /**
     * Measures the report tables from EnterpriseUtil.getReportTableList with the same window logic
     * as getTableDetails, but always by ARCHIVEDTIME filtered on RESID. Each entry is typed
     * "Report", which is how fetchTableMaxValueForMAS and getSyncSummaryForProbe tell the two
     * lists apart after they cross the wire as JSON. Integer.parseInt on an admin server runs
     * outside the try, so a null serverId throws to the caller.
     */
    public static List<TableTO> getReportTableDetails(String serverId) {
        long startRange = -1;
        long endRange = -1;
        int masId = -1;
        if (EnterpriseUtil.isAdminServer) {
            masId = Integer.parseInt(serverId);
            startRange = masId * EnterpriseUtil.RANGE;
            endRange = startRange + EnterpriseUtil.RANGE;
        } else {
            masId = EnterpriseUtil.getManagedServerIndex();
            startRange = masId * EnterpriseUtil.RANGE;
            endRange = startRange + EnterpriseUtil.RANGE;
        }
        // The log prefix names getTableDetails even though it is written from this method.
        AMLog.debug("TableDetailUtil.getTableDetails(): masId " + masId + " startRange " + startRange + " endRange " + endRange + " is Admin " + EnterpriseUtil.isAdminServer);
        List<TableTO> reportTables = new ArrayList<TableTO>(1);
        // Every report table is queried, and one failed table does not stop the rest because each
        // has its own try.
        List<String> reportTableList = EnterpriseUtil.getReportTableList();
        TableTO monitorTO = null;
        try {

            for (String tableName : reportTableList) {
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    // The table name cannot be bound as a parameter, so it is checked with
                    // matchTableNamePattern and spliced into the text, while the two range bounds
                    // are bound as longs below.
                    String reportTableName = AMSecurityUtil.matchTableNamePattern(tableName);
                    monitorTO = new TableTO();
                    // Example: for masId 2 the query keeps rows with RESID in [2*RANGE, 3*RANGE)
                    // and returns their latest ARCHIVEDTIME and their count.
                    String query = "select MAX(ARCHIVEDTIME) AS ARCHIVEDTIME,COUNT(*) AS COUNT from "+reportTableName+" where RESID >= ? AND RESID < ?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, startRange);
                    ps.setLong(2, endRange);
                    rs = AMConnectionPool.executeQuery(ps);

                    // The aggregate always yields one row, so this check holds whenever the query
                    // runs; when no rows match, the value is null and the count is "0".
                    if(rs.next()){
                        String value = rs.getString("ARCHIVEDTIME");
                        String rowCount = rs.getString("COUNT");
                        monitorTO.setRowCount(rowCount);
                        // The original name from the report list is stored, not the matched one,
                        // so the names line up with the managed server's list in the
                        // case-insensitive match of fetchTableMaxValueForMAS.
                        monitorTO.setTableName(tableName);
                        monitorTO.setTableValue(value);
                        monitorTO.setColumnName("ARCHIVEDTIME");
                        monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
                        // getTableDetails never sets a type on its entries; only the entries made
                        // here carry the "Report" marker.
                        monitorTO.setType("Report");
                        reportTables.add(monitorTO);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("TableDetailUtil.getReportTableDetails(): Exception " + e.getMessage());
                }finally{
                    // Closes both the result set and the prepared statement on success and on
                    // failure.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("TableDetailUtil.getReportTableDetails(): Exception " + e.getMessage());
        }
        return reportTables;
    }
    /**
     * this method call the MASPS connection, get the details
     * and display on the UI
     * @param masInfo
     * @param request
     */
    public static void fetchTableMaxValueForMAS(Map masInfo, HttpServletRequest request) throws Exception {
        // Runs on the admin server for one managed server. It asks that server for its table
        // figures, measures the admin's copy of the same window, fills each admin entry with the
        // probe's value, row count, range flag and difference, and stores everything as request
        // attributes for display. The masInfo map supplies HOST, SSLPORT and SERVERID for the
        // call, and ID and LASTDC for the attributes set in finally.
        HTTPResponse responseFromMAS = null;
        // errorCode and reason are set only on the failure path; only rootCause reaches the
        // request, as errorMessage.
        String errorCode = "1000";
        String reason = null;
        String rootCause = null;
        String host = (String) masInfo.get("HOST");
        String sslport = (String) masInfo.get("SSLPORT");
        String apiKey = (String) masInfo.get("APIKEY");
        String serverId = (String) masInfo.get("SERVERID");

        Properties reqProps = new Properties();
        // The probe learns which server id is asking through the probeID property, which is
        // converted to a map and sent as request parameters.
        reqProps.setProperty("probeID", serverId);

        // This URL is only logged; the actual connection is built from host, port and path in
        // initProbeConnection below.
        String url = "https://" + host + ":" + sslport + "/AppManager/json/ApmAdminServices/getTableMaxValueFromMAS";
        try {
            AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): url " + url);

            // sslport and serverId are parsed with Integer.parseInt here, so a missing or
            // non-numeric value throws and ends in the catch below, which reports the
            // connection-refused message.
            responseFromMAS = new EnterpriseConnectionUtil().initProbeConnection(host,Integer.parseInt(sslport),"/AppManager/json/ApmAdminServices/getTableMaxValueFromMAS").setParam(EnterpriseConnectionUtil.convertToMap(reqProps)).getProbeServerResponse(Integer.parseInt(serverId));

            Gson gson = new Gson();
            // The reply is the string built by getTableMaxValuesFromMAS: JSON, then the database
            // type, then Yes or No. For "[[...],[...]]#<dbtype>#Yes" the split gives three parts.
            // A reply with fewer parts throws ArrayIndexOutOfBoundsException, which the catch
            // below also reports as connection refused.
            String[] response =  responseFromMAS.getResponse().trim().split("#");
            String result = response[0].trim();
            String dbType = response[1];
            String isDirectSync = response[2];
            AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): result " + result);
            // The JSON is a list of two lists of TableTO, the common tables and then the report
            // tables, rebuilt here through Gson's TypeToken because the generic type is erased at
            // run time.
            List<List<TableTO>> monitorTOListFromMas = gson.fromJson(result, new TypeToken<List<List<TableTO>>>() {}.getType());

            /**
             * common table
             */
            List<TableTO> commonTableListFromMas = new ArrayList<TableTO>();

            /**
             * report table which is always from MAS
             */
            List<TableTO> reportTableListFromMas = new ArrayList<TableTO>();
            /**
             * common table which is from Admin
             */
            List<TableTO> commonTableListFromAdmin = new ArrayList<TableTO>();
            /**
             * report table which is always from Admin
             */
            List<TableTO> reportTableListFromAdmin = new ArrayList<TableTO>();

            // The admin's own figures for the same server id, measured after the probe replied, so
            // both sides use the window of that id.
            commonTableListFromAdmin = getTableDetails(serverId);
            reportTableListFromAdmin = getReportTableDetails(serverId);
            // Groups are told apart by the type of their first element: a group starting with a
            // "Report" entry becomes the report list and any other group becomes the common list.
            for(List<TableTO> obj : monitorTOListFromMas){
                if(obj.size()>0 && obj.get(0).getType().equalsIgnoreCase("Report"))
                    reportTableListFromMas = obj;
                else
                    commonTableListFromMas = obj;
            }

            //check from monitor Table
            for(TableTO adminObj : commonTableListFromAdmin){
                // Nested scan: for each admin table, find the probe entry with the same name,
                // ignoring case, and copy across its value, readable value, range flag and row
                // count. With n admin and m probe tables this is at most n*m comparisons.
                for(TableTO probObj : commonTableListFromMas){
                    if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())){
                        adminObj.setProbValue(probObj.getTableValue());
                        adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
                        adminObj.setResourceIdWithInRange(probObj.getResourceIdWithInRange());
                        adminObj.setRowCountManaged(probObj.getRowCount());
                        try{
                            // A difference is computed only when both values are present and not
                            // empty; both must then parse as longs, otherwise the catch below logs
                            // the problem and leaves the difference unset.
                            if(adminObj.getTableValue()!=null && adminObj.getProbValue()!=null && !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty()) {
                                long adminValue = Long.parseLong(adminObj.getTableValue());
                                long probeValue = Long.parseLong(adminObj.getProbValue());
                                // The difference is probe minus admin, so a positive result means
                                // the managed server is ahead. Example: admin 1500 and probe 1520
                                // for an id table gives "20"; a time table with a difference of
                                // 90,061,000 gives "1 days, 1 hours, 1 minutes".
                                long diff = probeValue-adminValue;
                                // Membership is tested with the exact-case admin table name, so
                                // only names spelled as in tableWithTimeColumn get the
                                // elapsed-time format.
                                if(tableWithTimeColumn.contains(adminObj.getTableName()))
                                    adminObj.setDifferenceCount(getDaysFromMillis(diff));
                                else
                                    adminObj.setDifferenceCount(String.valueOf(diff));
                                // Once a difference is stored, the scan of probe entries stops for
                                // this admin table.
                                break;

                            }
                                else if(adminObj!=null && adminObj.getTableValue() == null && adminObj.getTableValue() != null || adminObj!=null && adminObj.getTableValue() == null && adminObj.getTableValue() == null)
                                    adminObj.setDifferenceCount("-1");
                        }catch(Exception e){
                            AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || common table || Error while finding the difference between admin and prob value || Error : " + e.getMessage());
                            }
                        // Only the first probe entry with a matching name is used, even when no
                        // difference could be computed.
                        break;
                    }

                }
             }

            // Report tables get the same matching, except that every difference is formatted as
            // elapsed time and no range flag is copied.
            for(TableTO adminObj : reportTableListFromAdmin){
                for(TableTO probObj : reportTableListFromMas){
                    if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())){
                        adminObj.setProbValue(probObj.getTableValue());
                        adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
                        adminObj.setRowCountManaged(probObj.getRowCount());
                        try{
                            if(adminObj.getTableValue()!=null && adminObj.getProbValue()!=null && !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty()) {
                                long adminValue = Long.parseLong(adminObj.getTableValue());
                                long probeValue = Long.parseLong(adminObj.getProbValue());
                                long diff = probeValue-adminValue;
                                // Report values are ARCHIVEDTIME values, so the difference always
                                // goes through getDaysFromMillis.
                                adminObj.setDifferenceCount(getDaysFromMillis(diff));
                                break;
                            } else if(adminObj!=null && adminObj.getTableValue() == null && adminObj.getTableValue() != null || adminObj!=null && adminObj.getTableValue() == null && adminObj.getTableValue() == null) {
                                    adminObj.setDifferenceCount("-1");
                                }
                        }catch(Exception e){

                            AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || report table || Error while finding the difference between admin and prob value || Error : " + e.getMessage());
                        }
                        break;
                    }
                }
             }

            // AM_EventHistoryData and AM_ManagedObjectHistoryData come in the common list but are report tables, so move them to the report list
            for (int i = 0; i < commonTableListFromAdmin.size(); i++) {
                TableTO obj = commonTableListFromAdmin.get(i);
                if ("AM_EventHistoryData".equalsIgnoreCase(obj.getTableName()) || "AM_ManagedObjectHistoryData".equalsIgnoreCase(obj.getTableName())) {
                    reportTableListFromAdmin.add(obj);
                    // Removing at i shifts the next entry down to i, so i-- makes the loop look at
                    // that index again. Example: for [A, AM_EventHistoryData, B], removing at 1
                    // gives [A, B], i drops back to 0 and then steps to 1, so B is checked.
                    commonTableListFromAdmin.remove(i--);
                }
            }
            // The probe's database type and its direct-sync flag ("Yes" or "No") are passed to the
            // page unchanged, taken from the second and third '#' fields.
            request.setAttribute("masdbtype", dbType);
            request.setAttribute("tables", commonTableListFromAdmin);
            request.setAttribute("reportTable", reportTableListFromAdmin);
            request.setAttribute("isDirectSync", isDirectSync);
        } catch (Exception e) {
            // A "Broken pipe" failure is only logged, and errorMessage stays null. Every other
            // exception, including parse and lookup failures inside the try, is reported as the
            // connection-refused message built for this host.
            if ("Broken pipe".equals(e.getMessage())) {
                AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.", e);
            } else {
                errorCode = "1005";
                reason = "Connection refused";
                rootCause = FormatUtil.getString(errorCode, new String[]{host});
                AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
            }
        } finally {
            // These attributes are set whether or not the probe call worked, so the page still
            // shows the chosen server, its last poll time, any error text and the last quick and
            // normal sync times kept in CommDBUtil's maps, keyed by the row ID rather than
            // SERVERID.
            request.setAttribute("selectManagedServer", masInfo.get("ID"));
            request.setAttribute("LastPolledTime", FormatUtil.formatDT((String) masInfo.get("LASTDC")));
            request.setAttribute("errorMessage", rootCause);
            request.setAttribute("lastQuickTime", CommDBUtil.quickSynchTimeDetailMap.get(masInfo.get("ID")));
            request.setAttribute("lastNormalTIme", CommDBUtil.normalSynchTimeDetailMap.get(masInfo.get("ID")));
        }
    }


    /**
     * this method used to get the Distributed
     * servers from db and display in GUI
     * @param request
     */
    public static void populateManagedServerList(HttpServletRequest request) {
        // Builds the two maps behind the managed-server picker; only rows whose SERVERSTATUS is
        // the string "1" are listed.
        List listOfMASServer = null;
        Map<String, String> managedServers = new TreeMap<String, String>();
        Map<String, String> masInfo = new TreeMap<String, String>();
        try {
            // Each list element is a Map of one server's columns, read here by key name.
            listOfMASServer = CommDBUtil.getDistributedServers();
            for (int j = 0; j < listOfMASServer.size(); j++) {
                Map masInfos = (Map) listOfMASServer.get(j);
                // The comparison is on the string "1", so a status stored under another type or
                // format is not listed.
                if ("1".equals(masInfos.get("SERVERSTATUS"))) {
                    String displayName = (String) masInfos.get("DISPLAYNAME");
                    String hostname = (String) masInfos.get("HOST");
                    String sslPort = (String) masInfos.get("SSLPORT");
                    String serverId = (String) masInfos.get("SERVERID");
                    // Collapses runs of whitespace to one space, then doubles each backslash, then
                    // escapes double quotes, so the name can sit inside a double-quoted string.
                    // The order matters: escaping quotes first would let the backslash step double
                    // the new escapes. Example: Web  "A"\x becomes Web \"A\"\\x.
                    displayName = displayName.trim().replaceAll("\\s+", " ").replace("\\", "\\\\").replace("\"", "\\\"");
                    // Keyed by the row ID; the label has the form Name (host_port) | <label>:
                    // serverId, where <label> is the text FormatUtil.getString returns for the
                    // given key.
                    managedServers.put((String) masInfos.get("ID"), displayName + " (" + hostname + "_" + sslPort + ") | " + FormatUtil.getString("am.webclient.managedserver.serverid") + ": " + serverId);
                    // The value packs "serverId,sslPort,hostname" into one comma-separated string
                    // for the page.
                    masInfo.put((String) masInfos.get("ID"), serverId + "," + sslPort + "," + hostname);
                }
            }
            // Both maps are TreeMaps, so entries are ordered by the ID string, for example "10"
            // before "2".
            request.setAttribute("ServerID", masInfo);
            request.setAttribute("managedServerMap", managedServers);
        } catch (Exception e) {
            // A failure, such as a null display name reaching trim, leaves both attributes unset
            // for this request.
            e.printStackTrace();
            AMLog.debug("TableDetailUtil: populateManagedServerList(): Exception " + e.getMessage());
        }
    }

    /**
     * Compares the admin table values with the probe's and counts the synced and pending tables.
     */
    public static Map<String, Object> getSyncSummaryForProbe(String serverId) {
        // The result map holds either an "error" message or the keys syncedCount, pendingCount and
        // pendingTables. It uses the same probe endpoint and reply format as
        // fetchTableMaxValueForMAS, but compares only table values and ignores row counts.
        Map<String, Object> result = new HashMap<String, Object>();
        List<String> pendingTables = new ArrayList<String>();
        int syncedCount = 0, pendingCount = 0;
        try {
            List<Map<String, Object>> servers = com.adventnet.appmanager.server.framework.comm.CommDBUtil.getDistributedServers();
            Map<String, Object> masInfo = null;
            for (Map<String, Object> s : servers) {
                // The first server whose SERVERID string equals serverId is used; the comparison
                // is exact and case-sensitive.
                if (serverId.equals(s.get("SERVERID"))) { masInfo = s; break; }
            }
            // An unknown id returns at once with only an error entry and no counts.
            if (masInfo == null) {
                AMLog.debug("TableDetailUtil :: getSyncSummaryForProbe :: no masInfo for serverId=" + serverId);
                result.put("error", "Probe not found");
                return result;
            }
            String host    = (String) masInfo.get("HOST");
            String sslport = (String) masInfo.get("SSLPORT");

            java.util.Properties reqProps = new java.util.Properties();
            reqProps.setProperty("probeID", serverId);
            com.calvodex.eum.url.httpclient.HTTPResponse responseFromMAS =
                new com.adventnet.appmanager.util.EnterpriseConnectionUtil()
                    .initProbeConnection(host, Integer.parseInt(sslport),
                        "/AppManager/json/ApmAdminServices/getTableMaxValueFromMAS")
                    .setParam(com.adventnet.appmanager.util.EnterpriseConnectionUtil.convertToMap(reqProps))
                    .getProbeServerResponse(Integer.parseInt(serverId));

            // A missing or blank reply is reported as an error instead of being parsed.
            if (responseFromMAS == null || responseFromMAS.getResponse() == null || responseFromMAS.getResponse().trim().isEmpty()) {
                AMLog.debug("TableDetailUtil :: getSyncSummaryForProbe :: no/empty response from probe serverId=" + serverId);
                result.put("error", "No response from probe");
                return result;
            }

            // Only the JSON part before the first '#' is read here; the database type and
            // direct-sync fields are not needed for the counts.
            String[] parts = responseFromMAS.getResponse().trim().split("#");
            List<List<TableTO>> monitorTOListFromMas = new com.google.gson.Gson().fromJson(
                parts[0].trim(), new com.google.gson.reflect.TypeToken<List<List<TableTO>>>(){}.getType());

            List<TableTO> commonFromMas = new ArrayList<TableTO>();
            List<TableTO> reportFromMas = new ArrayList<TableTO>();
            for (List<TableTO> group : monitorTOListFromMas) {
                // The same first-element rule as fetchTableMaxValueForMAS decides which group
                // holds the report tables.
                if (!group.isEmpty() && "Report".equalsIgnoreCase(group.get(0).getType())) reportFromMas = group;
                else commonFromMas = group;
            }

            // Probe values keyed by lowercase table name
            Map<String, String> commonProbeMap = buildProbeValueMap(commonFromMas);
            Map<String, String> reportProbeMap = buildProbeValueMap(reportFromMas);

            // The admin figures are measured fresh for this id. A table the probe did not report
            // has a null probe value, so it counts as pending unless the admin side is empty too.
            // Tables reported only by the probe are not counted at all.
            for (TableTO adminObj : getTableDetails(serverId)) {
                String probeVal = commonProbeMap.get(adminObj.getTableName().toLowerCase());
                if (isSyncedTable(adminObj.getTableValue(), probeVal)) {
                    syncedCount++;
                } else {
                    pendingCount++;
                    pendingTables.add(adminObj.getTableName());
                }
            }
            // Report tables are counted into the same two totals as the common tables.
            for (TableTO adminObj : getReportTableDetails(serverId)) {
                String probeVal = reportProbeMap.get(adminObj.getTableName().toLowerCase());
                if (isSyncedTable(adminObj.getTableValue(), probeVal)) {
                    syncedCount++;
                } else {
                    pendingCount++;
                    pendingTables.add(adminObj.getTableName());
                }
            }

            // The counts are stored only when every step succeeded; an exception leaves just the
            // "error" entry.
            result.put("syncedCount", syncedCount);
            result.put("pendingCount", pendingCount);
            result.put("pendingTables", pendingTables);
        } catch (Exception e) {
            // The exception message becomes the error value, which can be null for exceptions
            // created without a message.
            AMLog.debug("TableDetailUtil :: getSyncSummaryForProbe :: serverId=" + serverId + " :: " + e.getMessage());
            result.put("error", e.getMessage());
        }
        return result;
    }

    // Builds a lowercase table-name → value map from a probe TableTO list.
    private static Map<String, String> buildProbeValueMap(List<TableTO> probeList) {
        // Entries with a null name are skipped, and if two entries differ only in case, the later
        // one's value replaces the earlier. The capacity of twice the list size keeps the map
        // under the default load factor, so it does not resize while filling.
        Map<String, String> map = new HashMap<String, String>(probeList.size() * 2);
        for (TableTO t : probeList) {
            if (t.getTableName() != null) map.put(t.getTableName().toLowerCase(), t.getTableValue());
        }
        return map;
    }

    /**
     * Returns true when a table should be counted as SYNCED.
     *
     * SYNCED when:
     *   – both values are null/empty (no data on either side), OR
     *   – both values are present and equal.
     * PENDING when only one side has a value, or both have values that differ.
     */
    private static boolean isSyncedTable(String adminVal, String probeVal) {
        // Examples: ("100","100") and ("", null) are synced; ("100", null) and ("100","101") are
        // pending. The values are compared as exact strings, so "0100" and "100" differ.
        boolean adminEmpty = (adminVal == null || adminVal.isEmpty());
        boolean probeEmpty = (probeVal == null || probeVal.isEmpty());
        if (adminEmpty && probeEmpty) return true;   // both no data → synced
        if (adminEmpty || probeEmpty) return false;  // one side missing → pending
        return adminVal.equals(probeVal);            // both have data → compare values
    }

    /**
     * This method call by MAS , while request from ADMS,
     * to check detail about the table name
     * @return
     */
    public static String getTableMaxValuesFromMAS() {
        // Runs on the managed server and returns the reply that fetchTableMaxValueForMAS and
        // getSyncSummaryForProbe split on '#'. On failure the text built so far is returned, and
        // if the failure is in the first step that text is empty.
        String output = "";
        try {
            Gson gson = new Gson();
            List<List<TableTO>> finalList = new ArrayList<List<TableTO>>();
            // The common list goes in first and the report list second; readers tell them apart by
            // the "Report" type, not by position.
            finalList.add(getTableDetails());
            finalList.add(getReportTableDetails());
            // The explicit TypeToken keeps Gson's output matched to the List<List<TableTO>> type
            // the admin side deserializes.
            output = gson.toJson(finalList, new TypeToken<List<List<TableTO>>>() {}.getType());
            // The database type comes from the am.dbserver.type system property; if it is unset,
            // string concatenation appends the text null.
            output = output+"#"+System.getProperty("am.dbserver.type");

            /**
            * Sending whether direct MSSQL sync is enabled to the admin server.
            */
            output = output+"#"+(CommDBUtil.isDirectMssqlSyncEnabled ? "Yes" : "No");

        } catch (Exception e) {
        e.printStackTrace();
         AMLog.debug("TableDetailUtil: getTableMaxValuesFromMAS(): problem in converting list to Json:  Exception " + e.getMessage());
         }
        // Example reply: "[[...],[...]]#<dbtype>#No", where the last field reflects
        // CommDBUtil.isDirectMssqlSyncEnabled.
        return output;
    }

    /**
     * To check Resource Id from manged object is within the range, while comparing with admin Server table
     * @param value
     * @param parentChildMapper
     * @return
     */
    public static String checkValueOutOfRange(String value,String parentChildMapper) {
        // Starts with the text FormatUtil.getString returns for "Yes" and switches to the text for
        // "No" only when the value falls inside the window computed below.
        String ret = FormatUtil.getString("Yes");
        // The window is anchored on the largest RESOURCEID in the whole AM_ManagedObject table,
        // not limited to any server range, and Long.parseLong requires that reading to be numeric.
        String valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject");
        long maxValue = Long.parseLong(valueFromManagedObject);
        long range=0,startIndex=0,endIndex=0;
        long val = 0;
        // With a non-null second argument, the window is the serverIdRange block whose index is
        // the RANGE block of the largest resource id. Example: if maxValue is 2*RANGE + 5, then
        // range is 2 and the window is [2*serverIdRange, 3*serverIdRange).
        if(parentChildMapper!=null){
            range = (maxValue / EnterpriseUtil.RANGE);
            startIndex = range * EnterpriseUtil.serverIdRange;
            endIndex = (range * EnterpriseUtil.serverIdRange) + EnterpriseUtil.serverIdRange;
            val = Long.parseLong(value);
        } else{
            // Integer division keeps only the whole number of RANGE blocks. Example: for maxValue
            // 2*RANGE + 5, the window is [2*RANGE, 2*RANGE + 9999999), and a value of 2*RANGE +
            // 100 lands inside it and yields the "No" text.
            range = (maxValue / EnterpriseUtil.RANGE);
            // Here , 9999999 is treated as a range.
            startIndex = (range * EnterpriseUtil.RANGE);
            endIndex = (range * EnterpriseUtil.RANGE) + 9999999;
            val = Long.parseLong(value);
        }

        // The lower bound is inclusive and the upper bound exclusive, as in the range queries
        // elsewhere in this class.
        if (val>=startIndex && val<endIndex) {
            ret = FormatUtil.getString("No");
        }
        return ret;
    }

    /**
     * this method used to delete the specify data from table
     * That will resync the table with specify range
     * @param tableNames
     * @param serverId
     */
    public static void resynTable(List<String> tableNames, String serverId) {
    	// Deletes the admin server's copy of each named table for one server's window so it can be
    	// filled again. The windows and extra conditions mirror those getTableDetails applies on
    	// the admin server, so the rows removed are those that were measured.
    	long minserverid = -1;
	    long maxserverid = -1;
	    long startRange = -1;
	    long endRange = -1;
	    int masId = -1;
        // Integer.parseInt runs before any try, so a non-numeric serverId throws to the caller
        // before anything is deleted.
        masId = Integer.parseInt(serverId);
        startRange = masId * EnterpriseUtil.RANGE;
        endRange = startRange + EnterpriseUtil.RANGE;
        minserverid = masId * EnterpriseUtil.serverIdRange;
        maxserverid = minserverid + EnterpriseUtil.serverIdRange ;

    	try {
    		// Names are matched case-insensitively; a name with no branch is ignored without any
    		// log entry.
    		for(String tableName:tableNames) {
    	// Each table has its own try, so a failed delete is logged and the remaining tables are
    	// still processed.
    	try {
            if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
                // Resyncing AM_ManagedObject also clears the AM_HOLISTICAPPLICATION and
                // AM_HOLISTICAPPLICATION_EXT rows in the same window; these three deletes run as
                // separate statements, one after another.
                AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedObject where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
                AMConnectionPool.executeUpdateStmt("Delete from AM_HOLISTICAPPLICATION where HAID >= " + startRange + " AND HAID < " + endRange);
                AMConnectionPool.executeUpdateStmt("Delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("ExternalDeviceInterfaceDetails".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceInterfaceDetails where RID >= " + startRange + " AND RID < " + endRange);
            } else if ("ExternalDeviceDetails".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceDetails where RID >= " + startRange + " AND RID < " + endRange);
            } else if ("AM_AssociatedExtDevices".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_AssociatedExtDevices where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_ManagedResourceType".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedResourceType  where RESOURCETYPEID >= " + startRange + " AND RESOURCETYPEID < " + endRange);
            } else if ("AM_GMapCountryCoord".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_GMapCountryCoord where ID >= " + startRange + " AND ID < " + endRange + " AND NAME!='DUMMY'");
            } else if ("AM_GMapCountryResourceRel".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_GMapCountryResourceRel where ID >= " + startRange + " AND ID < " + endRange);
            } else if ("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_PARENTCHILDMAPPER where RELATIONSHIPID >="+ minserverid +" AND RELATIONSHIPID < " +maxserverid);
            } else if ("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_RBMAGENTDATA where AGENTID >= " + startRange + " and AGENTID < " + endRange);
            } else if ("AM_RESOURCE_AGENT_MAPPING".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
            } else if ("AM_EUM_PARENTCHILD_MAPPING".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
            } else if ("AM_CAM_DC_ATTRIBUTES".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
            } else if ("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_CAM_DC_GROUPS where GROUPID >= " + startRange + " AND GROUPID < " + endRange + " AND RESOURCEID !='-1'");
            } else if ("AM_CAM_SCREEN".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete  from AM_CAM_SCREEN where SCREENID >= " + startRange + " AND SCREENID < " + endRange);
            } else if ("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ArchiverCAMConfig where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
            } else if ("ANNOTATION".equalsIgnoreCase(tableName)) {
                // ANNOTATION rows are chosen through the Alert rows in the window, the same link
                // as the join in getTableDetails. This runs before the Alert rows are deleted only
                // if ANNOTATION comes earlier in tableNames, since the order of the list decides
                // the order of the deletes.
                AMConnectionPool.executeUpdateStmt("Delete from ANNOTATION where ENTITY in (select ENTITY from Alert where SOURCE>=" + startRange + " and SOURCE< " + endRange + ")");
            } else if ("Alert".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from Alert where SOURCE >= " + startRange + " AND SOURCE < " + endRange);
            } else if ("Event".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from Event where ID >= " + startRange + " AND ID < " + endRange);
            } else if ("DISCOVERYINFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
            } else if ("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYSCANDETAILS where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
            } else if ("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from ADMDISCOVERYINFO  where INFOID >" + minserverid + " AND INFOID < " + maxserverid);
            } else if ("AM_ATTRIBUTES".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ATTRIBUTES where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
            } else if ("DISCOVERYTOCREDENTIALMAPPING".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYTOCREDENTIALMAPPING  where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
            } else if ("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DISCOVEREDDEVICESINFO where DISCOVERYID >" + startRange + " AND DISCOVERYID < " + endRange);
            } else if ("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DISCOVEREDSERVICESINFO where SERVICE_RESID >" + startRange + " AND SERVICE_RESID < " + endRange);
            } else if ("DIAGNOSTICSALERT".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSALERT  where ID >= " + startRange + " AND ID < " + endRange);
            } else if ("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSEVENT  where ID >= " + startRange + " AND ID < " + endRange);
            } else if ("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSANNOTATION  where ID >= " + startRange + " AND ID < " + endRange);
            } else if ("AM_MO_DowntimeData".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MO_DowntimeData where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_HEALTH_ALERTDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_HEALTH_ALERTDATA  where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_HOSTINFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_HOSTINFO  where RESOURCEID >= " + startRange + " and RESOURCEID < " + endRange);
            } else if ("AM_MinMaxAvgData".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MinMaxAvgData  where RESID >=" + startRange + " AND RESID <" + endRange);
            } else if ("AM_ManagedObjectHistoryData".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedObjectHistoryData  where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_EventHistoryData".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_EventHistoryData where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_MONITOR_DEBUG_INFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MONITOR_DEBUG_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("AM_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("AM_MYSQL_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MYSQL_CONFIGURATION_INFO  where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("AM_UnManagedNodes".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_UnManagedNodes where resid >=" + startRange + " AND resid <" + endRange);
            } else if ("AM_MONITOR_TYPES".equalsIgnoreCase(tableName)) {
                // AM_MONITOR_TYPES is removed by MASID rather than by an id window.
                AMConnectionPool.executeUpdateStmt("Delete from AM_MONITOR_TYPES where MASID=" + masId);
            } else if ("AM_ArchiverConfig".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ArchiverConfig  where ATTRIBUTEID >= " + startRange + " AND ATTRIBUTEID < " + endRange);
            } else if ("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("AM_RBMDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_RBMDATA where RESOURCEID >= " + startRange + " and RESOURCEID < " + endRange);
            } else if ("AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_EUMAGENT_DOWNTIMEDATA  where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+maxserverid);
            } else if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_LABELDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
            } else if ("AM_MYFIELDS_LISTDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_LISTDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
            } else if ("AM_MYFIELDS_TEXTDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_TEXTDATA where RELATIONID >= " + startRange + " and RELATIONID < " + endRange);
            } else if ("AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_ENTITYDATA  where RELATIONID >= " + startRange + " and RELATIONID < " + endRange+ " AND RESOURCEID!='-1'" );
            } else if ("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_VM_GUESTOSMAPPING  where RESID >= " + startRange + " AND RESID < " + endRange);
            } else if ("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            } else if ("AM_RESOURCEPOOL_ARGS".equalsIgnoreCase(tableName)) {
                AMConnectionPool.executeUpdateStmt("Delete from AM_RESOURCEPOOL_ARGS where RESOURCEID >= " + startRange + " AND RESOURCEID < " + endRange);
            }
    	}catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("TableDetailUtil.resynTable(): Exception while deleting the data for resync " + e.getMessage());
        }
    }
    }catch(Exception e) {
    	e.printStackTrace();
    	AMLog.debug("TableDetailUtil.resynTable(): Exception " + e.getMessage());
    }
    }

    /**
     * This method request to MAS, get the Report Table data,
     * and delete the query data from database
     * @param reportTableNames
     * @param serverId
     */

    public static void initiateReportResyncFromAAM(List<String> reportTableNames, String serverId) {

        // Runs on the admin server and reloads whole report tables for one server. For each table
        // it deletes the window, then keeps requesting rows newer than its newest local
        // ARCHIVEDTIME until a page comes back short.
        String limit = DBUtil.getGlobalConfigValue("am.reporttable.resync.querylimit");

        int masId = Integer.parseInt(serverId);

        // A blank config value counts as 0, and any value of 0 or less falls back to 20000.
        // Example: "" gives 20000, "500" gives 500, "-1" gives 20000. A non-numeric value throws
        // NumberFormatException to the caller.
        int queryLimit = Integer.parseInt((limit.equals("")) ? "0" : limit);
        queryLimit = (queryLimit <= 0) ? 20000 : queryLimit ;

        // Example: serverId "4" gives the window [4*RANGE, 5*RANGE), used both for the local
        // delete and to pick the managed server through getManagedServerResponseUsingSyncKey.
        long startRange = masId * EnterpriseUtil.RANGE;
        long endRange = startRange + EnterpriseUtil.RANGE;

        HashMap<String,String> URLProps;
        long startTime = System.currentTimeMillis();
        long totalQueryCount = 0;
        if(reportTableNames.size()>0) {

            for (String tableName : reportTableNames) {
                // A name rejected by matchTableNamePattern, returned as null, is skipped;
                // otherwise the matched name is used both in local SQL and in the request to the
                // managed server.
                tableName = AMSecurityUtil.matchTableNamePattern(tableName);
                if(tableName == null){
                    continue;
                }
                try {
                    // The whole window is cleared before the first page, so the first MAX query
                    // below finds nothing and paging starts from time 0. If a later page fails,
                    // the table is left holding only the pages already loaded.
                    AMConnectionPool.executeUpdateStmt("Delete from " + tableName + " where RESID >= " + startRange + " AND RESID < " + endRange);
                    int queryCount = 0;
                    // Repeats while a page holds at least queryLimit lines, because a full page
                    // means more rows may remain. Example with a limit of 20000: pages of 20000
                    // and 20000 lines continue, and a page of 3500 ends the loop.
                    do {
                        // resume from the highest ARCHIVEDTIME already copied for this range
                        String value = DBUtil.getSingleDataFromDB("select MAX(ARCHIVEDTIME) MAXARCHIVEDTIME from " + tableName + " where RESID >= "+ startRange +" AND RESID < " + endRange);
                        // The newest ARCHIVEDTIME already loaded becomes the lower bound of the
                        // next request, so each page continues strictly after the rows loaded so
                        // far.
                        long maxTime = (value != null) ? Long.parseLong(value) : 0;
                        URLProps = new HashMap<String, String>();
                        URLProps.put("reporttable", tableName);
                        URLProps.put("maxarchivedtime", "" + maxTime);
                        URLProps.put("querylimit", "" + queryLimit);
                        URLProps.put("command", "resyncReportTable");
                        URLProps.put("bn", "0");
                        // The parameter names reporttable, maxarchivedtime and querylimit match
                        // those read by reportTableResyncToAdminServer; the last argument is a
                        // fixed timeout of 60000.
                        HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(startRange, "/servlet/mas_servercmd", URLProps, 60000);
                        int respCode = Integer.parseInt((String)result.get("responsecode"));
                        if(respCode != 200){
                            AMLog.logSyncDebug("TableDetailUtil : initiateReportResyncFromAAM() : FAILED : TABLE :"+tableName+" ERRORCODE :: "+respCode);
                            // A non-200 reply returns from the whole method, so later tables are
                            // not processed and the summary log at the end is not written.
                            return;
                        }
                        String response = (String) result.get("htmlresponse");
                        // The body is taken as one SQL statement per line; an empty body still
                        // yields one empty string from split.
                        String[] queries = response.split("\n");
                        queryCount = 0;
                        ArrayList<String> queryList = new ArrayList<String>();
                        for (int i = 0; i < queries.length; i++) {
                            queryList.add(queries[i]);
                            queryCount++;
                            // Statements are flushed in batches of 5000. Example: 12,345 lines are
                            // flushed at 5000 and 10000, and the remaining 2345 go in the final
                            // batch after the loop.
                            if(queryCount % 5000 == 0){
                                EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
                                queryList = new ArrayList<String>();
                            }
                        }
                        // Runs whatever is left after the last full batch of 5000; when the line
                        // count is an exact multiple of 5000 the list is empty and no extra batch
                        // runs.
                        if(queryList.size()>0){
                            EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
                        }
                        totalQueryCount += queryCount;
                    } while (queryCount >= queryLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("TableDetailUtil : initiateReportResyncFromAAM(): Exception while get the report table :"+tableName + " ERROR :: " + e.getMessage());
                }
            }

        }
        AMLog.logSyncDebug("TableDetailUtil : resynReportTable() : Total querys : "+totalQueryCount + " processing time  : "+(System.currentTimeMillis()-startTime) + "ms");
    }
    
    /**
     * This method request to MAS, get the given tables' data in batches,
     * and reload it into the database for the server's range
     * @param resyncTableDetails
     * @param serverId
     */

    public static void initiateResyncTableFromAAM(JsonArray resyncTableDetails, int serverId) {
    	
    	// Does nothing unless this is the admin server, since only the admin loads other servers'
    	// rows.
    	if(!EnterpriseUtil.isAdminServer()){
    		return;
    	}

        String limit = DBUtil.getGlobalConfigValue("am.table.alert.event.pcm.resync.querylimit");
        String requestTimeOut = DBUtil.getGlobalConfigValue("am.table.resync.mas.request.timeout");

        // Same defaults as the report resync: a blank or non-positive limit becomes 20000, and a
        // blank timeout becomes 60000. Non-numeric values throw NumberFormatException to the
        // caller.
        int queryLimit = Integer.parseInt(("".equals(limit)) ? "0" : limit);
        int timeOut = Integer.parseInt(("".equals(requestTimeOut)) ? "60000" : requestTimeOut);
        
        queryLimit = (queryLimit <= 0) ? 20000 : queryLimit ;

        // serverId is already an int here, so the window is [serverId*RANGE, (serverId+1)*RANGE).
        long startRange = serverId * EnterpriseUtil.RANGE;
        long endRange = startRange + EnterpriseUtil.RANGE;

        HashMap<String,String> URLProps;
        long startTime = System.currentTimeMillis();
        long totalQueryCount = 0;
        if(resyncTableDetails != null && resyncTableDetails.size()>0) {

            for (int i = 0; i < resyncTableDetails.size(); i++) {
            	
            	JsonObject resyncTableDetailsObject = resyncTableDetails.get(i).getAsJsonObject();
            	
            	// Each entry needs string members TABLENAME, SYNCCOLUMNNAME and
            	// CONDITIONCOLUMNNAME. JsonObject.get returns null for a missing member, so
            	// getAsString then throws outside any try and ends the whole method.
            	String tableName = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("TABLENAME").getAsString());
            	String columnName = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("SYNCCOLUMNNAME").getAsString());
            	String conditionColumn = AMSecurityUtil.matchTableNamePattern(resyncTableDetailsObject.get("CONDITIONCOLUMNNAME").getAsString());
            	
            	// A value rejected by matchTableNamePattern skips only that entry, after logging
            	// all three values.
            	if(tableName == null || columnName == null || conditionColumn == null){
            		AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : The given value has been null tableName:"+tableName+" columnName:"+columnName+" conditionColumn:"+conditionColumn);
                    continue;
                }
                try {
                    int queryCount = 0;
                    boolean isFirstRequest = true;
                    // Paging is by value rather than by row offset: the first request asks for
                    // rows whose sync column is above startRange.
                    long maxValue = startRange;
                    // Continues while a page is within 10 lines of the limit. Example with a limit
                    // of 20000: a page of 19990 lines continues and a page of 19989 ends the loop
                    // for this table.
                    do {
                    	if(!isFirstRequest){
                    		// Later requests raise the lower bound by exactly queryLimit rather
                    		// than by the largest value received. Example: with startRange S and
                    		// limit 20000, the requests ask for values above S, then S+20000, then
                    		// S+40000.
                    		maxValue = maxValue + queryLimit;
                    	}
                        URLProps = new HashMap<String, String>();
                        URLProps.put("TABLENAME", tableName);
                        URLProps.put("SYNCCOLUMNNAME", columnName);
                        URLProps.put("maxValue", String.valueOf(maxValue));
                        URLProps.put("querylimit", String.valueOf(queryLimit));
                        URLProps.put("command", "resyncTable");
                        URLProps.put("bn", "0");
                        // The parameter names TABLENAME, SYNCCOLUMNNAME, maxValue and querylimit
                        // match those read by tableResyncToAdminServer.
                        HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(startRange, "/servlet/mas_servercmd", URLProps, timeOut);
                        // A null result or a non-200 code returns from the whole method, so
                        // remaining entries are skipped and the final log is not written.
                        if(result==null){
                        	AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : The resync failed, while send request to managed server : TABLE :"+tableName);
                        	return;
                        }
                        
                        int respCode = Integer.parseInt((String)result.get("responsecode"));
                        if(respCode != 200){
                            AMLog.logSyncDebug("TableDetailUtil : initiateResyncTableFromAAM() : FAILED : TABLE :"+tableName+" ERRORCODE :: "+respCode);
                            return;
                        }
                        
                        // The local window is deleted only after the first request succeeds, so a
                        // managed server that cannot be reached leaves the existing rows in place.
                        // The delete filters on CONDITIONCOLUMNNAME, while paging follows
                        // SYNCCOLUMNNAME.
                        if(isFirstRequest){
                        	AMConnectionPool.executeUpdateStmt("Delete from " + tableName + " WHERE "+conditionColumn+" >= " + startRange + " AND "+conditionColumn+" < " + endRange);
                        	isFirstRequest = false;
                        }
                        
                        String response = (String) result.get("htmlresponse");
                        // The reply is one SQL statement per line, executed in batches of 5000
                        // through executeQueries.
                        String[] queries = response.split("\n");
                        queryCount = 0;
                        ArrayList<String> queryList = new ArrayList<String>();
                        for (int j = 0; j < queries.length; j++) {
                            queryList.add(queries[j]);
                            queryCount++;
                            if(queryCount % 5000 == 0){
                            	executeQueries(queryList);
                                queryList = new ArrayList<String>();
                            }
                        }
                        if(queryList.size()>0){
                        	executeQueries(queryList);
                        }
                        totalQueryCount += queryCount;
                    } while (queryCount + 10 >= queryLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("TableDetailUtil : initiateReportResyncFromAAM(): Exception while get the report table :"+tableName + " ERROR :: " + e.getMessage());
                }
            }

        }
        AMLog.logSyncDebug("TableDetailUtil : initiateReportResyncFromAAM() : Total querys : "+totalQueryCount + " processing time  : "+(System.currentTimeMillis()-startTime) + "ms");
    }

    /**
     * This method used to execute the query based on connection type.
     * @param queryList
     */
    private static void executeQueries(ArrayList<String> queryList) {
    	// When the admin database type is mssql (compared ignoring case) and CommDBUtil.autoCommit
    	// is set, the batch goes through batchExecuteWithAutocommitFalse; every other case uses
    	// AMBatchStmtExecutor.executeBatch.
    	if("mssql".equalsIgnoreCase(CommDBUtil.admindbtype) && CommDBUtil.autoCommit){
    		EnterpriseUtil.batchExecuteWithAutocommitFalse(queryList);
    	} else{
    		AMBatchStmtExecutor.executeBatch(queryList);
    	}
    }

    /**
     * This method from MAS, which is request by ADMS,
     * get the report data, converted into SQL format and
     * send to admin server
     * @param request
     * @param response
     */
    public static void reportTableResyncToAdminServer(HttpServletRequest request, HttpServletResponse response) {
        // Runs on the managed server and answers one page of initiateReportResyncFromAAM: rows of
        // an accepted table with ARCHIVEDTIME above the given time, up to the last timestamp
        // reached by the first querylimit such values. Errors are only logged; the writer is still
        // closed, so the admin receives whatever was written before the error.
        PrintWriter writer = null;
        try {
            // A missing reporttable or maxarchivedtime parameter makes trim or parseLong throw
            // before the writer is fetched, and the request ends with nothing written.
            String tableName = request.getParameter("reporttable").trim();
            Long maxarchivedtime = Long.parseLong(request.getParameter("maxarchivedtime").trim());
            int queryLimit = Integer.parseInt(request.getParameter("querylimit"));
            writer = response.getWriter();
            // A table qualifies if its lower-cased name contains minmaxavgdata or if
            // RESYNC_MONITORTABLE_LIST holds the name exactly as sent; any other name gets an
            // empty reply.
            boolean isReportTable = ((tableName.toLowerCase().indexOf("minmaxavgdata") != -1) || (com.adventnet.appmanager.util.Constants.RESYNC_MONITORTABLE_LIST.contains(tableName)));
            String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
            if(tableName_Verified != null &&  isReportTable){
                // The inner query lists the first queryLimit ARCHIVEDTIME values after the given
                // time in ascending order; only its largest value is used below, as the upper
                // bound of the page.
                String subQuery = DBQueryUtil.getTopNValues("select ARCHIVEDTIME from " + tableName_Verified+ " where ARCHIVEDTIME > "+maxarchivedtime+" ORDER BY ARCHIVEDTIME ASC", queryLimit);

                StringBuilder archivedTimeList = null;
                // On MySQL the sub query is replaced by the literal list of ARCHIVEDTIME values
                if(DBQueryUtil.isMysql()){
                    // The literal list is built from values passed through
                    // AMSecurityUtil.parseLongtoStr, then joined with commas with no leading
                    // separator.
                    archivedTimeList = new StringBuilder();
                    String separator = "";
                    for (String ids : DBUtil.getRowsForSingleColumn(subQuery)) {
                        archivedTimeList.append(separator).append(AMSecurityUtil.parseLongtoStr(ids));
                        separator = ",";
                    }
                    subQuery = archivedTimeList.toString();
                }
                // Finds the largest ARCHIVEDTIME among those first queryLimit values, which
                // becomes the inclusive upper end of the page.
                String value = DBUtil.getSingleDataFromDB("select MAX(ARCHIVEDTIME) as MAXARCHIVEDTIME  from " + tableName_Verified + " where ARCHIVEDTIME IN (" + subQuery + ")");

                // With no newer rows the maximum is null and the bound becomes 0, so for a
                // non-negative maxarchivedtime the range below selects nothing and the admin's
                // loop ends on a short page.
                Long maxtime = (value != null) ? Long.parseLong(value) : 0;

                // Takes every row up to and including the bound, so rows that share the last
                // timestamp are never split across pages. Example with a limit of 3 and times 10,
                // 10, 11, 11, 11, 12 after time 9: the first three values end at 11, so five rows
                // are sent.
                String sqlQuery = "select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from " + tableName_Verified + " where ARCHIVEDTIME > " + maxarchivedtime + " AND  ARCHIVEDTIME <= " + maxtime + " ORDER BY ARCHIVEDTIME ASC";

                // The table name passed here is the trimmed request value, not the matched one;
                // the admin side splits the body on newlines and runs each line.
                CommDBUtil.writeReportsDataSQL(sqlQuery,writer,tableName);
            }
        } catch (Exception e) {
            AMLog.debug("TableDetailUtil :: reportTableResyncToAdminServer() Error : "+e.getMessage());
        } finally{
            // Closing the writer ends the response body on both success and failure.
            if(writer != null){
                writer.close();
            }
        }
        return;
    }

    /**
     * This method from MAS, which is request by ADMS,
     * get the table data, converted into SQL format and
     * send to admin server
     * @param request
     * @param response
     */
    public static void tableResyncToAdminServer(HttpServletRequest request, HttpServletResponse response) {
    	// Does nothing unless this is a managed server, the side that owns the rows being copied.
    	if(!EnterpriseUtil.isManagedServer())
    		return;
        PrintWriter writer = null;
        try {
            // Both the table name and the sync column name pass through matchTableNamePattern,
            // because both are spliced into the SQL text below.
            String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("TABLENAME").trim());
            String columnName = AMSecurityUtil.matchTableNamePattern(request.getParameter("SYNCCOLUMNNAME").trim());
            Long adminMaxValue = Long.parseLong(request.getParameter("maxValue").trim());
            int queryLimit = Integer.parseInt(request.getParameter("querylimit"));
            writer = response.getWriter();
            // Rows strictly above the admin's lower bound, in ascending order of the sync column;
            // there is no upper bound on the column.
            String syncTableDataQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " > " + adminMaxValue + " ORDER BY " + columnName + " ASC";
			// Without direct MSSQL sync the result is capped at queryLimit rows through
			// getTopNValues; with it enabled every matching row is written in one reply.
			if(!CommDBUtil.isDirectMssqlSyncEnabled){
				syncTableDataQuery = DBQueryUtil.getTopNValues(syncTableDataQuery, queryLimit+"");
			}
			// The matched table name goes to CommDBUtil.writeSQL along with the query and the
			// response writer, which is closed in finally.
			CommDBUtil.writeSQL(syncTableDataQuery, writer, tableName);
		} catch (Exception e) {
            AMLog.debug("TableDetailUtil :: tableResyncToAdminServer() Error : "+e.getMessage());
        } finally{
            if(writer != null){
                writer.close();
            }
        }
        return;
    }

    /**
     * Splits a millisecond difference into whole days, hours and minutes, each taken from the
     * remainder left by the larger unit. Example: 90,061,000 gives 1 day (86,400,000), then 1 hour
     * (3,600,000) from the remaining 3,661,000, then 1 minute from the remaining 61,000. Java
     * integer division truncates toward zero, so -90,061,000 gives "-1 days, -1 hours, -1
     * minutes".
     */
    private static String getDaysFromMillis(long different){
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        // Seconds are computed, but the text stops at minutes, so any leftover seconds and
        // milliseconds are dropped from the output.
        return ( elapsedDays+" days, "+elapsedHours+" hours, "+elapsedMinutes+" minutes");
    }
 }
