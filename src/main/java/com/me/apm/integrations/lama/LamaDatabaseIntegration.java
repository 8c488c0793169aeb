/*
 * Collects database replication health over the window from startTime to endTime and turns it into
 * metric output. The constructor calls initializeDataCache to fill the shared table-detail cache,
 * initializes the raw JSON for the resource ids, and then calls setMonitorTypesforResIds. getData
 * runs the status, latency and queue-size collectors in that order before setMetricJson. Each
 * collector reads the cache entry keyed by monitor type plus "_STATUS", "_LATENCY" or "_QSIZE" and
 * narrows Oracle resources by role. It then queries the data tables and records per-resource
 * values in rawDataUtil.rawData, plus totals in this instance's lists and flags.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * <code>LamaDatabaseIntegration</code> class retrieves Database data, creates and processes rawJSON and metricJSON data which will be sent to LAMA.
 */
public class LamaDatabaseIntegration extends AbstractLamaIntegration {

    /**
     * Overall health flag, written once by getReplicationStatus and reported as 1 or 0 by
     * setStatusDataIntoMetric.
     */
    private boolean replicationStatus = false;
    /**
     * One entry per returned row across all monitor types and tables, already multiplied by the
     * table's EXPRESSION factor; handed to setMetricData under "latency".
     */
    private List<Long> replicationLatency = new ArrayList<>();
    /**
     * One truncated value per returned row across all monitor types, handed to setMetricData under
     * "qSize".
     */
    private List<Long> replicationQueueSize = new ArrayList<>();
    /**
     * Static, so every instance shares the entries loaded by initializeDataCache; lookups use keys
     * such as "MSSQL-DB-server_STATUS" built from monitor type and metric suffix.
     */
    protected static Map<String, Map<String, Object>> dataTableCache = new HashMap<>();
    /**
     * validateStatus lower-cases the value and needs an exact match, so "Running" passes while
     * "running " with a trailing space or "RUNNING OK" fails.
     */
    private List<String> replSuccessStatus = new ArrayList<>(Arrays.asList("running", "up", "active", "valid"));

    private static final String LATENCY = "replicationlatency";
    private static final String STATUS = "status";
    private static final String QUEUE_SIZE = "replicationqueuesize";

    /**
     * Set by any status row or configuration read; without it, a run that finds no status data
     * would report healthy because the combined status starts as true.
     */
    private boolean statusDataAvailable = false;


    public LamaDatabaseIntegration(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange, List<Long> resIdList, LamaRawData rawDataUtil) {
        super(apm, exchange, resIdList, rawDataUtil);
        initializeDataCache("Database", dataTableCache);
        // The collectors later look up rawDataUtil.rawData by resource id string, so the raw JSON
        // is set up here, before any collector runs.
        rawDataUtil.initializeRawJson(resIdList);
        setMonitorTypesforResIds();
    }

    /**
     * Outputs the metric data for database.
     * @return String
     */
    @Override
    public String getData() {
        // Each collector catches its own exceptions, so a failing metric does not stop the others;
        // all three feed metricData before setMetricJson runs.
        try {
            getReplicationStatus();
            getReplicationLatency();
            getReplicationQueueSize();
            setMetricJson("database");
        } catch (Exception e) {
            AMLog.logLama("LamaIntegration :: Database :: Exception " + e.getMessage());
        }
        // Returns whatever jsonStr holds, even when an exception was logged above.
        return jsonStr;
    }

    /**
     * getReplicationStatus() retrieves replication status data.
     */
    public void getReplicationStatus() {
        // Starts true and is only ever turned false; any one unhealthy resource makes the whole
        // result false.
        boolean repStatus = true;
        try {
            for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
                String monitorType = entry.getKey();
                // Copied so the role filtering below never changes the lists held in resIdTypes.
                List<Long> resIDs = new ArrayList<>(entry.getValue());
                Map<String, Object> tableDetails = dataTableCache.get(monitorType + "_STATUS");
                if (tableDetails != null && !tableDetails.isEmpty()) {
                    if (monitorType.equals("ORACLE-DB-server")) {
                        // Oracle status counts only for resources whose attribute 3010 value,
                        // upper-cased, is PRIMARY; resources with no value for it are dropped.
                        resIDs.retainAll(processResourceIdsByRole(resIDs, new ArrayList<>(Arrays.asList("PRIMARY")), "3010", false));
                    }
                    String table = (String) tableDetails.get("TABLENAME");
                    // A value of 2 makes getConfInfoStatus read the status from child resources
                    // rather than from the resource itself.
                    int ischildIdMapped=(Integer)tableDetails.get("ATTRIBUTELEVEL");
                    int attributeID = Integer.parseInt(tableDetails.get("ATTRIBUTEID").toString());
                    // Configuration-table status is read per resource without a time window; any
                    // other table is queried over startTime and endTime.
                    if (table.equalsIgnoreCase("AM_CONFIGURATION_INFO")) {
                        repStatus = getConfInfoStatus(resIDs, monitorType, attributeID,ischildIdMapped, repStatus);
                    } else {
                        repStatus = getStatus(resIDs, monitorType,tableDetails,repStatus);
                    }
                }
            }
            // Example: with no status rows at all, repStatus stays true but statusDataAvailable is
            // false, so the reported status is 0.
            replicationStatus = repStatus && statusDataAvailable;
            setStatusDataIntoMetric();
        } catch (Exception e) {
            AMLog.logLama("getReplicationStatus: Exception Occured for Metric :: STATUS Exception Message :: " + e.getMessage());
        }
    }

    /**
     * getStatus retrieves status from the data tables of the monitor type.
     * @param resIDs resourceIds
     * @param monitorType monitor type of resource ID
     * @param tableDetails details of the data table
     * @param repStatus globalStatus
     * @return updated globalStatus
     */
    public boolean getStatus(List<Long> resIDs, String monitorType, Map<String,Object> tableDetails, boolean repStatus) {
        String tableName = null;
        ArrayList<String> tablesList = new ArrayList<>();
        String status = null;
        String query=null;
        String datacolumn = (String) tableDetails.get("DATACOLUMN");
        // A detail entry can resolve to several tables; each is queried and closed on its own, so
        // one bad table does not skip the rest.
        tablesList = getTablesList(tableDetails, monitorType);
        for (int j = 0; j < tablesList.size(); j++) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // A name that fails the pattern check comes back null and that table is skipped.
                tableName = AMSecurityUtil.matchTableNamePattern(tablesList.get(j).toString());
                if (tableName != null) {
                    String resId = null;
                    // The built query has two parameters, bound below as start then end time.
                    query = getQuery(tableDetails,resIDs,tableName);
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, startTime);
                    ps.setLong(2, endTime);
                    AMLog.logLama("Database :  getReplicationStatus " + query + " Starttime :: "+ startTime +" EndTime :: "+ endTime);
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        resId = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID"));
                        status = rs.getObject(datacolumn) != null ? rs.getObject(datacolumn).toString() : null;
                        if (status != null) {
                            // A null value leaves the overall result alone but still marks data as
                            // available and records false for that resource.
                            repStatus = repStatus ? validateStatus(status): repStatus;
                        }
                        statusDataAvailable = true;
                        dataAvailable = true;
                        // Merging with OR makes a resource healthy if any of its rows in any table
                        // is a success value. For example, rows "down" then "running" give true.
                        rawDataUtil.rawData.get(resId).getMetricData().merge(STATUS, status != null && validateStatus(status), (oldValue, newValue) -> (Boolean) oldValue || (Boolean) newValue);
                    }
                }
            } catch (Exception e) {
                AMLog.logLama("Exception Occured for Monitor Type : " + monitorType + "Metric :: STATUS Exception Message :: " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }

        }
        return repStatus;
    }

    /**
     * getConfInfoStatus retrieves status from configuration data.
     * @param resourceIds resourceIds
     * @param monitorType monitor type of resource ID
     * @param attributeID attribute id of the status
     * @param childLevel 2 if the status is stored for the child resources
     * @param overallDBStatus globalStatus
     * @return updated globalStatus
     */
    public boolean getConfInfoStatus(List<Long> resourceIds, String monitorType, int attributeID, int childLevel, boolean overallDBStatus) {
        try {
            for (Long resourceId : resourceIds) {
                boolean resIdStatus=false;
                // At level 2 the ids come from the parent-child mapper; otherwise the resource is
                // checked by itself.
                List<String> childResIds = (childLevel== 2)? DBUtil.getChildIdsFromParentChildMapper(resourceId.intValue()) : Collections.singletonList(resourceId.toString());
                List<Long> longChildResIds = childResIds.stream().map(Long::valueOf).collect(Collectors.toList());
                if (monitorType.equals("ORACLE-DB-server")) {
                    // For Oracle, this drops children whose attribute 3042 is exactly "1.0" and
                    // then those whose attribute 3058 fully matches .*RODB.*. Children with no
                    // value for these attributes are kept.
                    longChildResIds.removeAll(processResourceIdsByRole(longChildResIds, new ArrayList<>(Arrays.asList("1.0")), "3042", false));
                    longChildResIds.removeAll(processResourceIdsByRole(longChildResIds, new ArrayList<>(Arrays.asList(".*RODB.*")), "3058", true));
                }
                for (Long resId : longChildResIds) {
                    String status = DBUtil.getConfigurationDetails(String.valueOf(resId), Integer.toString(attributeID));
                    // Set even when the value is null or empty, so a resource whose children have
                    // no stored status still counts as data and records false.
                    statusDataAvailable = true;
                    dataAvailable = true;
                    if (status != null && !status.isEmpty()) {
                        AMLog.logLama("getConfInfoStatus :: " + monitorType + " :: " + status);
                        // The first child with a success value is enough, so the remaining
                        // children are not read.
                        if (validateStatus(status)) {
                            resIdStatus=true;
                            break;
                        }
                    }
                }
            // If filtering left no children, resIdStatus stays false and the resource is recorded
            // as unhealthy.
            rawDataUtil.rawData.get(String.valueOf(resourceId)).getMetricData().merge(STATUS, resIdStatus, (oldValue, newValue) -> (Boolean) oldValue || (Boolean) newValue);				
            overallDBStatus = overallDBStatus ? resIdStatus: overallDBStatus;
            }
        } catch (Exception e) {
            AMLog.logLama("getConfInfoStatus: Exception Occured for Monitor Type : " + monitorType + "Metric :: STATUS Exception Message :: " + e.getMessage());
        }
        return overallDBStatus;
    }
    /**
     * validateStatus checks whether the status is a successful replication status.
     * @param status status value
     * @return true if the status is successful
     */
    public boolean validateStatus(String status) {
        boolean repStatus = false;
        // Callers check for null before calling, since toLowerCase would fail on a null value.
        if (replSuccessStatus.contains(status.toLowerCase())) {
            repStatus = true;
        }
        return repStatus;
    }

    /**
     * getReplicationLatency() retrieves replication latency data.
     */
    public void getReplicationLatency() {

        try {
            for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
                String monitorType = entry.getKey();
                List<Long> resIDs = new ArrayList<>(entry.getValue());
                Map<String, Object> tableDetails=dataTableCache.get(monitorType + "_LATENCY");
                if(tableDetails!=null && !tableDetails.isEmpty()){
                    if (monitorType.equals("ORACLE-DB-server")) {
                        // For Oracle, latency comes only from resources in one of the three
                        // standby roles, in contrast to status and queue size, which use PRIMARY.
                        List<String> roles = new ArrayList<>(Arrays.asList("SNAPSHOT STANDBY", "LOGICAL STANDBY", "PHYSICAL STANDBY"));
                        resIDs.retainAll(processResourceIdsByRole(resIDs, roles, "3010", false));
                    }  
                    getLatency(tableDetails,monitorType,resIDs);
                }
            }
            setMetricData(replicationLatency, "latency");
        } catch (Exception e) {
            AMLog.logLama("getReplicationLatency: Exception Occured for Metric :: LATENCY Exception Message :: " + e.getMessage());
        }
    }

    /**
     * getLatency retrieves latency data.
     * @param tableDetails details of the data table
     * @param monitorType monitor type of resource ID
     * @param resIDs resourceIds
     */
    public void getLatency(Map<String, Object> tableDetails, String monitorType, List<Long> resIDs) {
        try {
            PreparedStatement ps = null;
            ResultSet rs = null;
            String query = null;
            ArrayList<String> tablesList = getTablesList(tableDetails,monitorType);
            String datacolumn = (String) tableDetails.get("DATACOLUMN");
            // Row values are multiplied by this factor and truncated; for example, 1.5 times 1000
            // records 1500.
            long latencyToMS = (Long) tableDetails.get("EXPRESSION");
            for (Object table : tablesList) {
                try {
                    String tablename = AMSecurityUtil.matchTableNamePattern(table.toString());
                    if (tablename != null) {
                        query = getQuery(tableDetails,resIDs,tablename);
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setLong(1, startTime);
                        ps.setLong(2, endTime);                        
                        AMLog.logLama("Database :  getReplicationLatency " + query + " Starttime :: "+ startTime +" EndTime :: "  + endTime);
                        rs = AMConnectionPool.executeQuery(ps);
                        long latency = 0l;
                        while (rs.next()) {
                            // A SQL NULL reads as 0 through getDouble, so it is recorded as a
                            // latency of 0.
                            latency = (long) (rs.getDouble(datacolumn) * latencyToMS);                         
                            replicationLatency.add(latency);
                            dataAvailable = true;
                            String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID"));
                            // Stored per resource under "replicationlatency" in addition to the
                            // shared list.
                            rawDataUtil.rawData.get(resID).computeMetric(LATENCY, latency);
                        }
                    }
                } catch (Exception e) {
                    AMLog.logLama("Exception Occured for Monitor Type : " + monitorType + "Metric :: LATENCY  Table :: " + table + " Exception Message :: " + e.getMessage());
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
        } catch (Exception e) {
            AMLog.logLama("getLatency: Exception Occured for Monitor Type : " + monitorType + "Metric :: LATENCY Exception Message :: " + e.getMessage());
        }
    }

    /**
     * processResourceIdsByRole process resource id list by its role.
     * @param resourceIds resource ids
     * @param roles roles
     * @param attributeId attribute id
     * @param useRegex if regex is used
     * @return List<Long> list of processed resource ids
     */
    public List<Long> processResourceIdsByRole(List<Long> resourceIds, List<String> roles, String attributeId, boolean useRegex) {
        // Patterns are compiled once per call, not once per resource; without regex the list is
        // left empty and unused.
        List<Pattern> regexPatterns = useRegex ? roles.stream().map(Pattern::compile).collect(Collectors.toList()) : Collections.emptyList();
        List<Long> filteredResourceIds = new ArrayList<>();
        for (Long resourceId : resourceIds) {
            String resourceRole = DBUtil.getConfigurationDetails(String.valueOf(resourceId), attributeId);
            // Resources with no stored value for the attribute are never returned, so a retainAll
            // caller drops them and a removeAll caller keeps them.
            if (resourceRole != null && !resourceRole.isEmpty()) {
                boolean isMatch = matchRole(resourceRole, roles, regexPatterns, useRegex);
                if (isMatch) {
                    filteredResourceIds.add(resourceId);
                }
            }
        }
        return filteredResourceIds;
    }
    /**
     * matchRole checks whether the role of a resource matches one of the given roles.
     * @param resIdRole role of the resource
     * @param roles roles
     * @param regexPatterns compiled role patterns
     * @param matchRegex if regex is used
     * @return true if the role matches
     */
    private boolean matchRole(String resIdRole, List<String> roles, List<Pattern> regexPatterns, boolean matchRegex) {
        if (matchRegex) {
            // matches() must cover the whole role string; for example, "PRODRODB1" matches
            // .*RODB.* but "RODB" alone would not match a plain RODB-prefixed pattern lacking .*
            // at the end.
            return regexPatterns.stream().anyMatch(pattern -> pattern.matcher(resIdRole).matches());
        } else {
            // The role is upper-cased before an exact lookup, so entries in roles must already be
            // upper case to match.
            return roles.contains(resIdRole.toUpperCase());
        }
    }



    /**
     * getReplicationQueueSize() retrieves queue size data.
     */
    public void getReplicationQueueSize() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            for (Map.Entry<String, List<Long>> entry : resIdTypes.entrySet()) {
                String monitorType = entry.getKey();
                List<Long> resIDs = new ArrayList<>(entry.getValue());
                ArrayList<String> tablesList = new ArrayList<>();
                // Queue size, like status, uses only PRIMARY Oracle resources.
                Map<String, Object> tableDetails=dataTableCache.get(monitorType + "_QSIZE");
                if(tableDetails!=null && !tableDetails.isEmpty()){
                String query = null;
                String datacolumn = (String) tableDetails.get("DATACOLUMN");
                tablesList = getTablesList(tableDetails,monitorType);
                    if (monitorType.equals("ORACLE-DB-server")) {                        
                        resIDs.retainAll(processResourceIdsByRole(resIDs,new ArrayList<>(Arrays.asList("PRIMARY")),"3010",false));                        
                    }  
                    for (Object tables : tablesList) {
                        try {
                            String tablename = AMSecurityUtil.matchTableNamePattern(tables.toString());
                            if (tablename != null) {
                                query = getQuery(tableDetails,resIDs,tablename);                            
                                ps = AMConnectionPool.getPreparedStatement(query);
                                ps.setLong(1, startTime);
                                ps.setLong(2, endTime);
                                AMLog.logLama("Database :  getReplicationQueueSize " + query + " Starttime :: "+ startTime +" EndTime :: " + endTime);
                                rs = AMConnectionPool.executeQuery(ps);
								long qSize = 0;
                                while (rs.next()) {                                
                                // The cast truncates toward zero, so 12.9 is stored as 12.
                                qSize = (long) (rs.getDouble(datacolumn));	
                                replicationQueueSize.add(qSize);
                                dataAvailable = true;
                                String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID"));
                                rawDataUtil.rawData.get(resID).computeMetric(QUEUE_SIZE, qSize);
                                }
                            }
                        } catch (Exception e) {
                            AMLog.logLama("Exception Occured for Monitor Type : " + monitorType + "Metric :: QSIZE " + "Exception Message :: " + e.getMessage());
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                            // Cleared after closing so the outer finally never closes the same
                            // statement twice.
                            rs = null;
                            ps = null;
                        }
                    }
                } 
            }
            setMetricData(replicationQueueSize, "qSize");
        } catch (Exception e) {
            AMLog.logLama("getReplicationQueueSize: Exception Occured for Metric :: QSIZE Exception Message :: " + e.getMessage());
        } finally {
            // Covers a statement left open when an exception escapes before the per-table finally
            // runs.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * setStatusDataIntoMetric sets status data into metric.
     */
    private void setStatusDataIntoMetric() {
        try {
            int status;
            HashMap<String, Object> pojo = new HashMap<>();
            // A single "status" entry is added to metricData as 1 when every reporting resource
            // looked healthy and some status data was found, else 0.
            status = replicationStatus ? 1 : 0;
            pojo.put("key", "status");
            pojo.put("value", status);
            metricData.add(pojo);
        } catch (Exception e) {
            AMLog.logLama("setStatusDataIntoMetric: Exception Message :: " + e.getMessage());
        }
    }
}
