/*
 * Schedules recurring data-collection jobs for custom-attribute monitors and performs single polls
 * of such monitors over SNMP, JMX or a database-backed custom application. Scheduling reads
 * configuration rows, builds one CAMJob per resource, hands it to the "main" scheduler and records
 * it in camJobMap. A poll reads attribute definitions from the AM_CAM_DC_* tables and queries the
 * remote agent. It batch-inserts the values into AM_CAM_NUMERIC_DATA, AM_CAM_STRING_DATA or
 * AM_CAM_COLUMNAR_DATA, then passes rows of strings to notifyFaultModule or
 * notifyFaultModuleTableData for threshold evaluation. The static maps and counters keep their
 * contents across polls and are shared by all resources.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.ResourceName;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.AMMBeanServerCacheHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.jmx.openmbean.CompositeData;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;

import org.htmlparser.util.Translate;

/**
 * Scheduling and data collection helpers for CAM monitors (JMX, SNMP and custom applications).
 */
public final class CAMServerUtil {

    /**
     * Extra delay in milliseconds added after the poll interval before a job's first run following
     * a restart. With a 300-second interval the first run lands 300000 + 60000 = 360000 ms from
     * now.
     */
    public static final int SLEEP_TIME_FOR_SERVER = 60000;

    public static final int DELAY_BETWEEN_MO_SCHEDULING = 1;
    /**
     * Holds, per attribute ID string, a reading of a "JMX1.2-MX4J-RMI" delta attribute that was
     * not written because too long had passed since the stored one. The list is [attribute ID,
     * polling time, delta, raw value], and later polls use it as the baseline.
     */
    public static Map collectFirstData = new HashMap();
    public static Map collectPerformanceMap = new HashMap();
    /**
     * Per-resource poll counter keyed by the resource ID string, read and advanced by
     * isFullDataCollection. Entries are added on first use and then only incremented.
     */
    private static Hashtable dcCount = new Hashtable();
    /**
     * Divisor for isFullDataCollection: a full attribute fetch happens on every polling-th cycle
     * of a resource. collectScalarDataForResource refreshes it from DataCollectionControllerUtil
     * before each check.
     */
    private static int polling = 1;

    /**
     * This method will schedule ALL current monitored objects. This is used when
     * the server is re-started ( a snapshot).
     */
    public static boolean scheduleMOsForDC() {
        // Runs two scheduling passes through the same helper, first monitored objects and then
        // custom applications. The helper skips any resource already present in camJobMap, so
        // repeating this call does not add jobs for monitors that are already mapped.
        long st = System.currentTimeMillis();
        AMLog.debug("CAM Process : Scheduling ALL MOs  " + "StartTime :" + new Date(st));
        List moConfigObjs = CAMDBUtil.getMOsConfigInfoForDC();
        boolean status = scheduleMOsForDC(moConfigObjs);
        moConfigObjs = null;
        // The custom-application pass's result is dropped, so the returned status reflects only
        // the monitored-object pass; a failure in the second pass shows up only in the log.
        moConfigObjs = CAMDBUtil.getCAsConfigInfoForDC();
        scheduleMOsForDC(moConfigObjs);
        long endTime = System.currentTimeMillis();
        AMLog.debug("CAM DC Process Scheduling ALL MOs  : " + " EndTime : " + new Date(endTime) + " Time taken " + (endTime - st) + " ms.");
        return status;
    }

    /**
     * Schedules one resource through the same helper as a full restart. Its first run is therefore
     * also delayed by poll interval plus SLEEP_TIME_FOR_SERVER, and it is skipped if camJobMap
     * already holds a job for that ID.
     */
    public static boolean scheduleMOForDC(int resourceID) {
        long st = System.currentTimeMillis();
        List moConfigObjs = CAMDBUtil.getMOConfigInfoForDC(resourceID);
        boolean status = scheduleMOsForDC(moConfigObjs);
        return status;
    }

    /**
     * Each row is a list with the resource ID as an Integer at index 0 and the poll interval in
     * seconds at index 2. An empty list returns true. The first exception stops the loop, leaves
     * the rows already processed scheduled and mapped, and returns false.
     */
    private static boolean scheduleMOsForDC(List moConfigObjs) {
        boolean success = true;
        Scheduler mainSche = Scheduler.getScheduler("main");
        try {
            long startTime = System.currentTimeMillis();
            Date date = null;

            int resourceID = -1;
            int pollInterval = -1;
            List row = null;

            int size = moConfigObjs.size();

            for (int i = 0; i < size; i++) {
                row = (List) moConfigObjs.get(i);

                // A non-Integer at index 0 throws ClassCastException, which ends the whole pass
                // through the catch below.
                resourceID = ((Integer) row.get(0)).intValue();
                // A monitor added while the start was still waiting for the cache already has its
                // job (checkAndScheduleCAMJob): a second one would poll it twice.
                if (camJobMap.containsKey(String.valueOf(resourceID))) {
                    continue;
                }

                // Parsed from toString, so either an Integer or a String column value works; a
                // non-numeric value ends the pass.
                pollInterval = Integer.parseInt(row.get(2).toString());
                CAMJob camJ = new CAMJob(resourceID);

                date = new Date();
                // The multiplication is done in int before widening, so intervals above 2147483
                // seconds overflow. For normal values, a 60-second interval gives now + 60000 +
                // 60000 ms.
                date = new Date(date.getTime() + (pollInterval * 1000) + SLEEP_TIME_FOR_SERVER);
                mainSche.scheduleTask(camJ, date);

                String dcMessage = "Added first time after AM Server restart. Data collection begins at : " + date;
                // Records the scheduling note for the resource, with the pass start time in both
                // time fields, so the data-collection history shows when the first poll will run.
                DataCollectionDBUtil.insertDataCollectionInfo(resourceID, startTime, startTime, 2, dcMessage);
                // The map entry is written last. If the insert above throws, the task is already
                // with the scheduler but absent from camJobMap, and the pass ends with false.
                camJobMap.put(String.valueOf(resourceID), camJ);
            }
        } catch (Exception e) {
            AMLog.fatal("CAM : Error during scheduling for data collection. ", e);
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Checks the agent with DiagnosticsUtil.isSNMPDeviceRunning, then collects scalar and table
     * attributes. Returns the probe time in milliseconds, or -1 when the agent is reported as not
     * running. Errors from either collection step are logged and do not change the result. moInfo
     * is modified when the probe reports snmpOriginalVersion.
     */
    public static long collectDataForSNMPResource(int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {
        long responseTime = -1;
        String host = (String) moInfo.get("TARGETNAME");
        // Entries with null values are left out, because Properties, being a Hashtable, rejects
        // null values.
        Properties hostProperties = getMapAsSNMPHostProperties(moInfo);
        // The logging helper gets a clone, so whatever it does to its argument leaves
        // hostProperties as sent to the agent.
        AMLog.debug("CAM : hostProperties ===>" + EnterpriseUtil.temporaryProperties((Properties) hostProperties.clone()));
        long start = System.currentTimeMillis();
        HashMap snmpResulMap = DiagnosticsUtil.isSNMPDeviceRunning(hostProperties);
        long end = System.currentTimeMillis();
        // Boolean.parseBoolean returns false for null, so a result map without "isRunning" counts
        // as a stopped agent.
        boolean availability =  Boolean.parseBoolean((String)snmpResulMap.get("isRunning")) ;
        if (!availability) {
            AMLog.debug("CAM : SNMP Data Collection - Agent not running for host " + host);
            return responseTime;
        }
        // The response time covers only the availability probe; the total collection time is
        // logged below but not returned.
        responseTime = end-start;

        // Copied into moInfo so that the Properties rebuilt from it inside the scalar and table
        // steps carry the version detected by the probe.
        if(null != snmpResulMap.get("snmpOriginalVersion")){
            moInfo.put("snmpOriginalVersion", snmpResulMap.get("snmpOriginalVersion"));
        }
        
        // Scalar values are collected before tables. Each step has its own try, so a failure in
        // one still lets the other run.
        try {
            collectScalarDataForSNMPResource(resourceID, pollingTimeStamp, moInfo);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectScalarDataForSNMPResource " + e.getMessage());
        }

        try {
            collectTableDataForSNMPResource(resourceID, pollingTimeStamp, moInfo);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectTableDataForSNMPResource " + e.getMessage());
        }

        end = System.currentTimeMillis();
        AMLog.debug("CAM : SNMP Data Collection - Total time taken for data collection in (ms) " + (end - start));
        return responseTime;
    }

    /**
     * Converts a monitor info map into SNMP host Properties with the same keys, logging and
     * skipping any key whose value is null.
     */
    private static Properties getMapAsSNMPHostProperties(Map snmpInfo) {
        Properties hostProperties = new Properties();
        Set<Map.Entry<String, String>> set = snmpInfo.entrySet();

        for (Map.Entry<String, String> entry : set) {
            if (entry.getValue() != null) {
                hostProperties.put(entry.getKey(), entry.getValue());
            } else {
                AMLog.fatal("Value is null while setting for key :" + entry.getKey() + " in CAMServerUtil. Hence this property is not added. Check it out.");
            }
        }
        return hostProperties;
    }

    // Copy of the MO info with the password hidden, for log messages
    private static Map withoutPassword(Map moInfo) {
        // A new HashMap is built so that moInfo keeps the real password for connection code that
        // reads it afterwards; only the PASSWORD key is masked.
        Map copy = new HashMap(moInfo);
        if (copy.get("PASSWORD") != null) {
            copy.put("PASSWORD", "*****");
        }
        return copy;
    }

    /**
     * Polls every SNMP table attribute (AM_CAM_DC_ATTRIBUTES.TYPE 5) of the resource. For each
     * table it loads the column definitions, walks the table, writes each cell to
     * AM_CAM_COLUMNAR_DATA and builds one fault row per cell. After all tables, one
     * notifyFaultModuleTableData call evaluates thresholds. A table whose fetch throws is skipped;
     * any other exception is rethrown and no thresholds are applied. Returns true on normal
     * completion.
     */
    private static boolean collectTableDataForSNMPResource (int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {
        boolean status = true;
        try {
            Properties snmpProps = getMapAsSNMPHostProperties(moInfo);
            String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
            String resourceIDStr = String.valueOf(resourceID);
            // getRowsMap yields one Map per result row keyed by column alias. Values are read as
            // Strings throughout; for example, ATTRIBUTEID is parsed with Integer.parseInt.
            ArrayList tablesToPoll = CAMDBUtil.getRowsMap("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, AM_CAM_DC_GROUPS.GROUPID GROUPID, AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID,AM_CAM_DC_GROUPS.MODULENAME, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME " +
                    "from AM_ManagedObject, AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS " +
                    "WHERE AM_ManagedObject.RESOURCEID=" + resourceID +
                    " and AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID " +
                    "AND AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID AND AM_CAM_DC_ATTRIBUTES.TYPE=5");

            AMLog.debug("CAM : resourceid::::" + resourceID + "    tablesToPoll ======> " + tablesToPoll);

            List errors = new ArrayList();
            List forFaultAttributeInfo = new ArrayList();

            // Shared with notifyFaultModuleTableData: "<group>#HEADER" maps to the display names
            // of the walked columns, and "<group>#VALUES" maps to the fetched rows. This lets
            // failing rows be shown later in a report.
            Map<String, Object> tableInfoMap = new HashMap<String, Object>();
            for (int z = 0; z < tablesToPoll.size(); z++) {
                Map tables = (Map) tablesToPoll.get(z);

                String groupNameOfTable = (String) tables.get("GROUPNAME");
                int attrid = Integer.parseInt((String) tables.get("ATTRIBUTEID"));
                // The column attributes of this table are those linked to it through
                // AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID.
                ArrayList columnsList = CAMDBUtil.getRowsMap("select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, AM_CAM_DC_ATTRIBUTES.TYPE as TYPE,AM_ATTRIBUTES.TYPE FOR_THRESHOLD,AM_CAM_DC_ATTRIBUTES.ACCESS from AM_CAM_DC_ATTRIBUTES,AM_CAM_TABLE_COLUMN_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID=" + attrid);
                String[] colIDs = null;
                String[] colNames = null;
                ArrayList aListColIDs = new ArrayList();
                ArrayList aListColNames = new ArrayList();
                ArrayList notAccessIdxColIDs = new ArrayList();
                ArrayList notAccessIdxColNames = new ArrayList();
                Map map = new HashMap();
                List<String> ColDisplayNames = new ArrayList<String>();
                for (int k = 0; k < columnsList.size(); k++) {
                    Map oneAttrMap = (Map) columnsList.get(k);
                    // A null ACCESS stays -1 and is treated as walkable; only ACCESS 0 marks a
                    // column that must be fetched separately.
                    int access = -1;
                    if(oneAttrMap.get("ACCESS")!= null)
                    {
                        access = Integer.parseInt((String) oneAttrMap.get("ACCESS"));
                    }
                    int attributeID = Integer.parseInt((String) oneAttrMap.get("ATTRIBUTEID"));

                    AttributeInfo info = new AttributeInfo(attributeID,
                            (String) oneAttrMap.get("ATTRIBUTENAME"),
                            Integer.parseInt((String) oneAttrMap.get("TYPE")),
                            0,
                            Integer.parseInt((String) oneAttrMap.get("FOR_THRESHOLD")));

                    // Columns with ACCESS 0 are kept apart because the table walk takes only
                    // walkable columns; their values are appended after the walked ones. They get
                    // no display name in ColDisplayNames, so the header can be shorter than the
                    // rows.
                    if(access == 0)
                    {
                        notAccessIdxColIDs.add((String) oneAttrMap.get("ATTRIBUTEID"));
                        notAccessIdxColNames.add((String) oneAttrMap.get("ATTRIBUTENAME"));
                    }else
                    {
                    aListColIDs.add((String) oneAttrMap.get("ATTRIBUTEID"));
                    aListColNames.add((String) oneAttrMap.get("ATTRIBUTENAME"));
                    ColDisplayNames.add((String) oneAttrMap.get("DISPLAYNAME"));
                    
                    }
                    // Both kinds of column go into map keyed by attribute ID string, so the insert
                    // loop can look up the type and threshold handling for every entry of colIDs.
                    map.put(attributeID + "", info);
                }
                tableInfoMap.put(groupNameOfTable + "#HEADER", ColDisplayNames);
                Vector result = null;
                try 
                {
                    colIDs = (String[]) aListColIDs.toArray(new String[0]);
                    colNames = (String[]) aListColNames.toArray(new String[0]);
                    
                    // colNames - accessible column names
                    result = CAMSNMPUtil.getTableVal(snmpProps, (String) tables.get("ATTRIBUTENAME"), colNames);
                    AMLog.debug("CAM : resourceid::::" + resourceID + "     result for " + (String) tables.get("ATTRIBUTENAME") + "======> " + result);
                    
                    if (notAccessIdxColNames != null && notAccessIdxColNames.size() > 0) 
                    {
                        // snmpProps is shared by all tables in this call, so once set, the
                        // resourceID property stays for later tables.
                        snmpProps.setProperty("resourceID", String.valueOf(resourceID));
                        
                        AMLog.debug("CAM : resourceid::::" + resourceID + "     not accessible column oids:" + notAccessIdxColNames + "     and its resourceids:" + notAccessIdxColIDs);
                        Vector notAccessIdxColVals = CAMSNMPUtil.getNotAccessibleIndexColumnsValue(snmpProps, (String) tables.get("MODULENAME"), (String) tables.get("ATTRIBUTENAME"), notAccessIdxColNames);
                        AMLog.debug("CAM : resourceid::::" + resourceID + "     value for not accessible columns======> " + notAccessIdxColVals);
                        
                        // Each separately fetched column i is appended to colIDs and colNames, and
                        // its value in row l is appended to result row l, so indexes line up. For
                        // example, 3 walked and 2 separate columns give 5 IDs and 5 values per
                        // row. notAccessIdxColVals must have at least as many rows as result, in
                        // the same order; otherwise the index error skips the table.
                        for(int i=0; i < notAccessIdxColIDs.size(); i++)
                        {
                            ArrayList tempList1 = new ArrayList(Arrays.asList(colIDs));
                            tempList1.add(notAccessIdxColIDs.get(i));
                            colIDs = (String[]) tempList1.toArray(new String[0]);
                            
                            tempList1 = new ArrayList(Arrays.asList(colNames));
                            tempList1.add(notAccessIdxColNames.get(i));
                            colNames = (String[]) tempList1.toArray(new String[0]);
                            
                            for(int l=0; l < result.size(); l++)
                            {
                                Vector row1 = (Vector) result.get(l);
                                Vector row2 = (Vector) notAccessIdxColVals.get(l);
                                row1.add(row2.get(i));
                            }
                        }
                        AMLog.debug("CAM : resourceid::::" + resourceID + "     result for " + (String) tables.get("ATTRIBUTENAME") + "======> " + result);
                    }
                } catch (Exception e) 
                {
                    // A failed fetch skips only this table. Its message goes to errors, and no
                    // "#VALUES" entry is made even though "#HEADER" is already set.
                    e.printStackTrace();
                    errors.add(e.getMessage());
                    continue;
                }
                tableInfoMap.put(groupNameOfTable + "#VALUES", result);
                PreparedStatement psColumnar = null;
                try {
                    // One statement per table, closed in finally. A failing insert leaves the
                    // earlier tables' batches written and ends the method through the outer
                    // rethrow.
                    psColumnar = AMConnectionPool.getPreparedStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");
                    for (int l = 0; l < result.size(); l++) {
                        Vector oneRow = (Vector) result.get(l);
                        for (int m = 0; m < oneRow.size(); m++) {
                            // colIDs[m] is the attribute of cell m, in the same order the cells
                            // were built above.
                            int attrID = Integer.parseInt(colIDs[m]);

                            String attrValue = (String) oneRow.get(m);
                            // A single trailing NUL character is removed before the value is
                            // stored and evaluated.
                            if (attrValue.endsWith("\0")) {
                                attrValue = attrValue.substring(0, attrValue.length() - 1);
                            }
                            int thresholdHandlingType = ((AttributeInfo) map.get(attrID + "")).getThresholdHandlingType();
                            int attrType = ((AttributeInfo) map.get(attrID + "")).getType();
                            psColumnar.setInt(1, attrID);
                            // The stored row number is 1-based, while the fault row below carries
                            // the 0-based index l used to look the row up in "#VALUES".
                            psColumnar.setInt(2, l + 1);
                            psColumnar.setLong(3, pollingTimeStamp);
                            psColumnar.setString(4, attrValue);

                            ArrayList forFault = new ArrayList();
                            forFault.add(String.valueOf(attrID));
                            // The value is already bound to the statement, so the table keeps the
                            // text as received; only the fault row gets the normalised form. For
                            // numeric types 0 and 3, a non-number is replaced by the text between
                            // the first "(" and ")" (for example, "up(1)" gives "1"), and anything
                            // else becomes "0".
                            if (attrType == 0 || attrType == 3) {
                                try {
                                    Long.parseLong(attrValue);
                                } catch (Exception exp) {
                                    if (attrValue != null && attrValue.contains("(") && attrValue.contains(")")) {
                                        attrValue = attrValue.substring(attrValue.indexOf("(") + 1, attrValue.indexOf(")"));
                                        try {
                                            Long.parseLong(attrValue);
                                        } catch (Exception excep) {
                                            attrValue = "0";
                                        }
                                    } else {
                                        attrValue = "0";
                                    }
                                }
                            }
                            // Fault row positions are: 0 attribute ID, 1 value, 2 type, 3 resource
                            // ID, 4 polling time, 5 threshold handling type, 6 table display name,
                            // 7 row index, 8 group name. notifyFaultModuleTableData reads them by
                            // these positions.
                            forFault.add(attrValue);
                            forFault.add(String.valueOf(attrType));
                            forFault.add(resourceIDStr);
                            forFault.add(pollingTimeStampStr);
                            forFault.add(String.valueOf(thresholdHandlingType));
                            forFault.add(tables.get("DISPLAYNAME"));
                            forFault.add(String.valueOf(l));
                            forFault.add(groupNameOfTable);
                            forFaultAttributeInfo.add(forFault);
                            psColumnar.addBatch();
                        }
                    }
                    AMConnectionPool.executeBatch(psColumnar);
                } finally {
                    AMConnectionPool.closePreparedStatement(psColumnar);
                }
            }

            // Called once after all tables, with every cell, so severity can be combined per
            // attribute across rows.
            notifyFaultModuleTableData(forFaultAttributeInfo,resourceID,pollingTimeStamp,tableInfoMap);
            return status;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Works in two phases. It first fetches every configured OID of the resource and stores the
     * result in its row map under VALUE_OF_OID, then writes the rows and builds fault rows.
     * Returns false if any OID returned null. An exception during fetching is rethrown before
     * anything is written.
     */
    private static boolean collectScalarDataForSNMPResource(int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {
        boolean status = true;
        List infoForFault = new ArrayList();

        List snmpOIDs = CAMDBUtil.getSNMPDataCollectionConfigInfo(resourceID);
        int size = snmpOIDs.size();
        StringBuffer errors = new StringBuffer();
        try {
            Properties hostProps = getMapAsSNMPHostProperties(moInfo);
            for (int i = 0; i < size; i++) {
                Map row = (Map) snmpOIDs.get(i);
                // A null value marks the row as failed and is replaced by a fixed text, which for
                // numeric type 0 is later turned into "0".
                String value = CAMSNMPUtil.getScalarVal(hostProps, (String) row.get("ATTRIBUTENAME"));
                AMLog.debug("CAM : Value obtained (in camserverutil) for " +row.get("ATTRIBUTENAME")+ "is "+value+ ".");
                if(value !=null){
                    row.put("ERROR_OCCURRED_DURING_DATACOLLECTION","false");
                }else{
                    status = false;
                    value  = "Could not get value.";
                    errors.append("<BR> Error collecting data for the SNMP OID "); // NO I18N
                    errors.append((String) row.get("NAME"));
                    row.put("ERROR_OCCURRED_DURING_DATACOLLECTION","true");
                }
                row.put("VALUE_OF_OID",value);
            }
        } catch (Exception e) {
            // Any exception other than CAMDataCollectionException is wrapped together with the
            // OIDs that failed so far; a CAMDataCollectionException is rethrown as is.
            status = false;
            AMLog.fatal("CAM SNMP DataCollection exception", e);

            if(! (e instanceof CAMDataCollectionException)){
                throw new CAMDataCollectionException("Errors occured during SNMP data collection. Details \n "+errors.toString()+"\n The others have been data collected.");
            }else{
                throw e;
            }
        }

        // Numeric rows carry two values: for display type 1 the first is the delta and the second
        // the raw reading, and for display type 0 both are the reading.
        PreparedStatement psString = AMConnectionPool.getPreparedStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
        PreparedStatement psInt = AMConnectionPool.getPreparedStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");
        // counter turns false when any delta attribute has no stored earlier reading, which
        // suppresses threshold checks for the whole poll. ref_value is shared across all rows of
        // the loop.
        long ref_value = 0l;
        boolean counter = true;
        Hashtable dispTypes = new Hashtable();
        for (int i = 0; i < size; i++) {
            Map row = (Map) snmpOIDs.get(i);
            String type = (String) row.get("TYPE");
            String dispType = (String) row.get("DISPLAYTYPE");
            String value = (String) row.get("VALUE_OF_OID");
            // value is non-null here, because the fetch phase put a text in place of every null.
            if (value.endsWith("\0")) {
                value = value.substring(0, value.length() - 1);
            }
            // Type 0 values that do not parse as long are normalised like table cells: the part
            // between the first "(" and ")" if it parses, otherwise "0". This lets the
            // Long.parseLong calls below succeed.
            if (Integer.parseInt(type) == 0) {
                try {
                    Long.parseLong(value);
                } catch (Exception exp) {
                    if (value != null && value.contains("(") && value.contains(")")) {
                        value = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                        try {
                            Long.parseLong(value);
                        } catch (Exception excep) {
                            value = "0";
                        }
                    } else {
                        value = "0";
                    }
                }
            }
            int attributeID = Integer.parseInt((String) row.get("ATTRIBUTEID"));
            long prevalue = 0l;
            long curvalue = 0;
            try {
                // Display type 0 stores the reading in both value columns, and display type 1
                // stores the change since the latest stored reading. Every other combination goes
                // to the string table.
                if ("0".equals(type) && dispType.equals("0")) {
                    psInt.setInt(1, attributeID);
                    psInt.setLong(2, pollingTimeStamp);
                    psInt.setLong(3, Long.parseLong(value));
                    psInt.setLong(4, Long.parseLong(value));
                    psInt.addBatch();
                } else if ("0".equals(type) && dispType.equals("1")) {

                    // Sorted newest first, and only the first row is read, which gives the most
                    // recent stored reading of this attribute.
                    String checkquery = " select ORG_VALUE from AM_CAM_NUMERIC_DATA where ATTRIBUTEID =" + attributeID + " order by COLLECTIONTIME desc";
                    int j = 0;
                    ResultSet rsov = null;
                    try {

                        rsov = AMConnectionPool.executeQueryStmt(checkquery);
                        if (rsov.next()) {
                            prevalue = rsov.getLong("ORG_VALUE");
                            curvalue = Long.parseLong(value);
                            j++;
                        }
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rsov);
                    }
                    // The delta is the absolute difference: a previous 1000 and a current 1250
                    // give 250, and a counter that dropped from 1000 to 100 gives 900.
                    if (j == 1) {
                        if (curvalue > prevalue) {
                            ref_value = curvalue - prevalue;
                        } else {
                            ref_value = prevalue - curvalue;
                        }
                    } else {
                        counter = false;
                    }

                    psInt.setInt(1, attributeID);
                    psInt.setLong(2, pollingTimeStamp);
                    psInt.setLong(3, ref_value);
                    psInt.setLong(4, Long.parseLong(value));  
                    psInt.addBatch();
                    // The fault row gets the delta, not the raw reading, so thresholds apply to
                    // the change per poll.
                    value = ref_value + "";
                } else {
                    psString.setInt(1, attributeID);
                    psString.setLong(2, pollingTimeStamp);
                    psString.setString(3, value);
                    psString.addBatch();
                }
                // Fault row layout read by notifyFaultModule: 0 attribute ID, 1 value, 2 type, 3
                // resource ID, 4 polling time.
                List li = new ArrayList();
                li.add("" + attributeID);
                li.add("" + value);
                li.add(type);
                li.add("" + resourceID);
                li.add("" + pollingTimeStamp);
                infoForFault.add(li);
            } catch (Exception e) {
                // A row that fails to bind is left out of the batch and gets no fault row; the
                // other rows continue.
                AMLog.debug("CAM : Error occurred when inserting data into database for OID Info" + row);
                errors.append("Error occurred when inserting data into database for OID Info" + row);
            }
        }

        // The two batches run separately, so a failure in one still lets the other be written.
        // Each statement is closed in its finally.
        try {
            psString.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectScalarDataForSNMPResource - Error occured updating string data." + e);
        } finally {
            AMConnectionPool.closePreparedStatement(psString);
        }
        try {
            psInt.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectScalarDataForSNMPResource - Error occured updating string data." + e);
        } finally {
            AMConnectionPool.closePreparedStatement(psInt);
        }
        // Thresholds run only when every delta attribute had a previous reading and at least one
        // fault row exists.
        if (counter) {
            System.out.println("Calling apply threshold");
            if (infoForFault.size() > 0) {
                notifyFaultModule(infoForFault);
            }

        }
        return status;
    }

    /**
     * Collects JMX scalar attributes (AM_CAM_DC_ATTRIBUTES.TYPE 0 or 1) of a resource. It groups
     * attributes by MBean, then connects through a per-poll JMXConnector for "JMX1.2-MX4J-RMI", or
     * through a cached or new Client otherwise. On a full-collection cycle it reads each MBean's
     * attributes, writes numeric and string rows and notifies thresholds. Returns false only when
     * connecting fails or the JBoss probe reports the service down; the caller uses the result as
     * availability.
     */
    private static boolean collectScalarDataForResource(int resourceID, long pollingTimeStamp, Map moInfo, Properties returnData) throws Exception {
        boolean status = true;
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);
        boolean counter = true;
        // GROUPNAME holds the MBean object name, which is later passed straight to new ObjectName.
        String mbeansToDCQry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                " AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE,AM_CAM_DC_GROUPS.GROUPID GROUPID, " +
                " AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE " +
                "from AM_ManagedObject , AM_ATTRIBUTES,  AM_CAM_DC_ATTRIBUTES , AM_CAM_DC_GROUPS " +
                "WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " and " +
                "  AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID " +
                "AND  AM_ATTRIBUTES.ATTRIBUTEID= AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID " +
                "AND (AM_CAM_DC_ATTRIBUTES.TYPE=0 OR AM_CAM_DC_ATTRIBUTES.TYPE=1)";

        ResultSet rs = null;
        List listAttributeInfo = new ArrayList();
        Map mapOfMBeans = new HashMap();
        List mbeanL = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(mbeansToDCQry);

            while (rs.next()) {
                // Group and attribute names are decoded with Translate.decode, so HTML entities in
                // the stored text become plain characters before they are used as JMX names.
                mbeanL = (List) mapOfMBeans.get(Translate.decode(rs.getString("GROUPNAME")));
                if (mbeanL == null) {
                    mbeanL = new ArrayList();
                    mapOfMBeans.put(Translate.decode(rs.getString("GROUPNAME")), mbeanL);
                }
                AttributeInfo ai = new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                        Translate.decode(rs.getString("ATTRIBUTENAME")),
                        rs.getInt("ATTRIBUTETYPE"),
                        rs.getInt("DISPLAYTYPE"),
                        rs.getInt("FOR_THRESHOLDPURPOSES_TYPE"));
                mbeanL.add(ai);
            }
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectScalarDataForResource - Error occured while executing mbeansToDCQry." + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // rname serves only the log messages. If RESOURCENAME does not parse, its host, type and
        // port are set from TARGETNAME, TYPE and PORTNO on the object built from the fixed string.
        ResourceName rname = new ResourceName("IF-localost_Dummy-mon_8080");
        try {
            rname = new ResourceName((String) moInfo.get("RESOURCENAME"));
        } catch (Exception e) {
            rname.setHostName(moInfo.get("TARGETNAME").toString());
            rname.setServiceType(moInfo.get("TYPE").toString());
            rname.setPort(Integer.parseInt(moInfo.get("PORTNO").toString()));
        }
        // fromcache stays true while the Client came from AMMBeanServerCacheHandler. Only a Client
        // created here is disconnected at the end, so cached connections stay open.
        Client client = null;
        MBeanServerConnection mbscJMX12 = null;
        JMXConnector connector = null;
        boolean fromcache = true;
        try {
        	// Type "JMX1.2-MX4J-RMI" opens its own JMXConnector on each poll; every other type
        	// goes through a Client.
        	if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){         	  
  
		    try{
  	            connector = CAMJMX12Util.getConnector(moInfo);
  	         	  
			    // CTIME is put only if absent, so a caller's returnData keeps the time of the
			    // first connection made for this poll.
			    if (returnData != null && !returnData.containsKey("CTIME")) {
				   returnData.put("CTIME", System.currentTimeMillis());
			    }
		        AMConnectionPool.getInstance();
		        // ERRORMSG is overwritten on each successful connect. A SecurityException whose
		        // message contains "Authentication failed" sets the failure text; any other
		        // SecurityException leaves the column as it was.
		        AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='Authentication Success' where RESOURCEID="+resourceID);
				mbscJMX12 = connector.getMBeanServerConnection();
	        }catch (SecurityException secexc) {
	        	    AMLog.debug("SecurityException message is :"+secexc.getMessage());
	        		if(secexc.getMessage().contains("Authentication failed")){
	        		AMConnectionPool.getInstance();
			        AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='Authentication Failed' where RESOURCEID="+resourceID);
	        		}
	        } 	         	
	         		// Listener checks run for this type even after an authentication failure, and
	         		// their errors are only printed.
	         		try {
	           		checkAndRegisterJMXListeners(String.valueOf(resourceID));
	            	}
	            	catch(Exception e){
	            		e.printStackTrace();
	            	}

	        	}
	         		else{
            // The cache key is RESOURCENAME_PORTNO for "JBOSS-server" and RESOURCENAME otherwise.
            // The same expression recurs below and must stay identical for cache lookups to hit.
            client = (Client) AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(
                    ("JBOSS-server".equalsIgnoreCase((String) moInfo.get("TYPE"))) ? (moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO")) 
                            : (String) moInfo.get("RESOURCENAME"));

            String monType = (String) moInfo.get("TYPE");
            // A JBoss monitor without a cached client is handled by protocol. "JBOSS_HTTP7"
            // triggers a cache lookUp and then re-reads the cache; any other protocol runs a
            // discovery probe and ends the poll with false when the server is down.
            if (client == null && monType != null && monType.equalsIgnoreCase("JBOSS-server")) {
                String protocolVersion = (String) moInfo.get("PROTOCOLVERSION");
                if ("JBOSS_HTTP7".equalsIgnoreCase(protocolVersion)) {
                    Properties props = new Properties();
                    props.setProperty("resourceName", moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO"));
                    props.setProperty("resourceType", monType);
                    props.setProperty("port", (String) moInfo.get("PORTNO"));
                    props.setProperty("clientType", protocolVersion);
                    if (moInfo.get("PASSWORD") != null && moInfo.get("USERNAME") != null) {
                        props.setProperty("userName", (String) moInfo.get("USERNAME"));
                        props.setProperty("password", (String) moInfo.get("PASSWORD"));
                    }

                    // Properties.setProperty rejects null, so a missing TARGETNAME, RESOURCENAME
                    // or sslenabled throws here, and the outer catch ends the poll with false.
                    props.setProperty("targetName", (String) moInfo.get("TARGETNAME"));
                    props.setProperty("targetAddress", (String) moInfo.get("RESOURCENAME"));
                    props.setProperty("sslenabled", (String) moInfo.get("sslenabled"));

                    AMMBeanServerCacheHandler.getInstance().lookUp(protocolVersion, props);
                    /*
                     * Check if we were able to lookup or not
                     */
                    try {
                        // getDefaultDomain confirms that the looked-up client answers. On failure
                        // fromcache is cleared, so this client is disconnected after the poll; a
                        // null client falls through to CAMJMXUtil.getClient below.
                        client = (Client) AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO"));
                        client.getDefaultDomain();
                    } catch (Exception e) {
                        fromcache = false;
                        AMLog.fatal("CAM : JBoss7 can't get default domain for : "+moInfo.get("TARGETNAME")+" "+moInfo.get("PORTNO")+" due to "+e.getMessage());
                    }

                } else {
                    DiscoveryInfo discoveryinfo = new DiscoveryInfo();
                    discoveryinfo.setTargetAddress((String) moInfo.get("TARGETNAME"));
                    int jbossport = Integer.parseInt((String)moInfo.get("PORTNO"));
                    discoveryinfo.setPortNo(jbossport);
                    discoveryinfo.setResourceType((String)moInfo.get("TYPE"));
                    if (moInfo.get("sslenabled") != null && ((String) moInfo.get("sslenabled")).equals("true")) {
                        discoveryinfo.setUserProperty("sslenabled", "true");
                    }
                    discoveryinfo.setUserProperty("protocolVersion", protocolVersion);
                    // The JBoss discovery class is loaded by name and checked with
                    // Constants.socketTimeOut. Its result only decides whether to give up; the
                    // client itself comes from getClient below.
                    ResourceTypeIfc resourcetypeifc = (ResourceTypeIfc) (Class.forName("com.adventnet.appmanager.server.discovery.jb.JBossDiscovery").newInstance());
                    boolean isJbossUp = resourcetypeifc.checkResourceType(discoveryinfo, Constants.socketTimeOut);
                    if (!isJbossUp) {
                        AMLog.fatal("CAM : JBoss service is down : "+moInfo.get("TARGETNAME")+" "+moInfo.get("PORTNO"));
                        return false;
                    }
                }
            }
            // A client created here is owned by this call (fromcache false) and is disconnected
            // once the poll ends.
            if (client == null) {
                fromcache = false;
                client = CAMJMXUtil.getClient(moInfo);
            }
	     }
        } catch (Exception ce) {
            // Any connect failure is logged with the password masked and returns false before any
            // row is written.
            String erStr = "CAM :  Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + withoutPassword(moInfo);
            AMLog.debug(erStr, ce);
            return false;
        }

        long collectiontimeout = Long.parseLong((String) moInfo.get("POLLINTERVAL"));

        // Refreshed on every call, so a changed polling setting takes effect at the next
        // isFullDataCollection check.
        polling = DataCollectionControllerUtil.getPolling();

        // On a skipped cycle the connection is closed and true is returned without reading
        // attributes, so availability then depends only on connecting.
        if (!isFullDataCollection(String.valueOf(resourceID))) {
            try {
                if (connector != null) {
                    connector.close();
                    connector = null;
                } else if (!fromcache) {
                    client.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        
        PreparedStatement psString = AMConnectionPool.getPreparedStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
        PreparedStatement psInt = AMConnectionPool.getPreparedStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");
        Set keys = mapOfMBeans.keySet();
        Iterator itr = keys.iterator();
        int sizeI = keys.size();
        List row = null;
        String objectName = null;
        Boolean DataNotObtainedForAttributes = false;
        // Collects one numbered line per attribute without usable data, across all MBeans; k
        // numbers the lines.
        StringBuffer NoDataAvailableMessage =  new StringBuffer(FormatUtil.getString("am.customattribues.nodataavailablemessage"));
        int k = 0;
        while (itr.hasNext()) {
            objectName = (String) itr.next();
            row = (List) mapOfMBeans.get(objectName);
            int sizeJ = row.size();
            // attribs holds the names in row order for the bulk read, and idMap maps each returned
            // Attribute name back to its AttributeInfo.
            String[] attribs = new String[sizeJ];
            Map idMap = new HashMap();

            for (int j = 0; j < sizeJ; j++) {
                AttributeInfo info = (AttributeInfo) row.get(j);
                attribs[j] = info.getName();
                idMap.put(info.getName(), info);
            }

            AttributeList avalList = new AttributeList();
            // trycount limits re-lookups after security errors to three.
            int trycount = 1;
            Properties clientProps = new Properties();
            boolean isCamDetailsNotObtained=true;
            
            // Tries a bulk getAttributes first. When it throws, non-JMX1.2 types may re-look-up
            // the client, and then every attribute is read one by one. The flag is cleared
            // unconditionally at the end of the catch, so the loop ends after the first failed
            // bulk call. The re-looked-up client then serves the per-attribute reads and the later
            // MBeans.
            while(isCamDetailsNotObtained){
            		try {
            				if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
                                avalList = mbscJMX12.getAttributes(new ObjectName(objectName), attribs);
            					
            				}else{
            					avalList = client.getAttributes(new ObjectName(objectName), attribs);
        				
            				}
            				isCamDetailsNotObtained = false;
                        } catch (Exception e) {
                          	AMLog.debug("CAM : Problem in collecting data from host " + rname.getHostName() + " ( Port : " + rname.getPort() +
            		" ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName + " .Error due to " + e.getMessage());
                          	// Only Client-based types reconnect; a JMX1.2 connection goes straight
                          	// to the per-attribute reads.
                          	if(!moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
                          		AMLog.debug("CAM : Re-establishing connection for host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE"));
                          		if (client == null) {
                          			fromcache = false;
                          			client = CAMJMXUtil.getClient(moInfo);
                          		}
                          		
                          		// Only messages containing "java.lang.SecurityException" or
                          		// "Failed to authenticate" lead to a fresh lookUp from the stored
                          		// client properties.
                          		if(e.getMessage().indexOf("java.lang.SecurityException") == -1 &&
                          				e.getMessage().indexOf("Failed to authenticate") == -1){
                          			isCamDetailsNotObtained=false;
                          		}else{
                          			clientProps = AMDataCollectionHandler.getInstance().getClientPropsLookup(("JBOSS-server".equalsIgnoreCase((String) moInfo.get("TYPE"))) ? (moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO")) 
                          					: (String) moInfo.get("RESOURCENAME"));

                          			AMMBeanServerCacheHandler.getInstance().lookUp(clientProps.getProperty("clientType"), clientProps );

                          			client = (Client) AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(("JBOSS-server".equalsIgnoreCase((String) moInfo.get("TYPE"))) ? (moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO")) 
                          					: (String) moInfo.get("RESOURCENAME"));
                          			if (trycount == 3) {
                          				isCamDetailsNotObtained = false;
                          			}
                          			trycount++;
                          		}
                          	}
                          	AMLog.debug("CAM : Collecting indivdual attributes data from host " + rname.getHostName() +
                				" ( Port : " + rname.getPort() +
                				" ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName); 
                            // Each attribute is read alone, so one bad attribute does not lose the
                            // others. Failures become the markers "- Data Not Serializable -" or
                            // "- Data Not Obtained -", which the loop below turns into -1 for
                            // numeric attributes.
                            for (int j = 0; j < sizeJ; j++) {
                                String attribs_exp = "";
                                attribs_exp = ((AttributeInfo) row.get(j)).getName();
                        		try{
                        			if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
                        				avalList.add(new Attribute(attribs_exp,(mbscJMX12.getAttribute(new ObjectName(objectName),attribs_exp))));
                        			}else{
                        				avalList.add(new Attribute(attribs_exp,(client.getAttribute(new ObjectName(objectName),attribs_exp))));
                                        	
                        			}
                                    	
                        		}catch(Exception nsex){
                        			// NotSerializableException is recognised only by the message
                        			// prefix, not by exception type.
                        			if(nsex.getMessage()!=null && nsex.getMessage().startsWith("java.io.NotSerializableException:")){
                        				
                        				AMLog.debug("CAM : Serializable Exception occured while collecting information from host " + rname.getHostName() +
                                				" ( Port : " + rname.getPort() +
                                				" ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName +
                                				" for Attribute: "+attribs_exp);

                                          System.out.println("Serializable Exception occured while collecting information from Domain: " + objectName +
                                				" Attribute: "+attribs_exp);
                                          avalList.add(new Attribute(attribs_exp,"- Data Not Serializable -"));
                        			}else{
                        				
                        				AMLog.debug("CAM : Exception occured while collecting information from host " + rname.getHostName() +
                                				" ( Port : " + rname.getPort() +
                                				" ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName +
                                				" for Attribute: "+attribs_exp+ " due to error : "+nsex.getMessage());

                                          System.out.println("Exception occured while collecting information from Domain: " + objectName +
                                				" Attribute: "+attribs_exp+ " Error Message: "+nsex.getMessage());
                                          avalList.add(new Attribute(attribs_exp,"- Data Not Obtained -"));
                        			}
                        		}
                            }
                            isCamDetailsNotObtained = false;
                            AMLog.warning("CAM : Error client.getAttributes :objectName  " + objectName, e);
                }
            }       
            long prevTime = 0;
            Hashtable dispTypes = new Hashtable();
            double val = -1;
            long curTime = 0;
            double prevalue = 0;
            long precollecttime = 0;
            double ref_value = 0;
            // A null list counts as zero attributes.
            int avalListSize = avalList == null ? 0 : avalList.size();
            int i = 0;
            for (int j = 0; j < avalListSize; j++) {
                try {
                    row = new ArrayList();
                    Attribute atrib = (Attribute) avalList.get(j);
                    AttributeInfo info = (AttributeInfo) idMap.get(atrib.getName());
                    // prevalue and precollecttime are reset per attribute, while val, ref_value
                    // and i keep their values from earlier attributes unless set again below.
                    prevalue = 0d;
                    precollecttime = 0;
                    System.out.println(atrib.getName() + "info.getType()" + info.getType() + "info.getDispType()" + info.getDispType());
                    // Absolute numeric attribute: the reading is stored in both value columns.
                    // Markers and an actual -1 both record -1 and add a line to the message.
                    // notifyFaultModule skips -1, so such attributes get no threshold check.
                    if (info.getType() == 0 && info.getDispType() == 0) {
                        row.add(String.valueOf(info.getId()));
                        val = -1;
                        try {
                        	if(atrib.getValue().toString().equals("- Data Not Serializable -") ||
                        			atrib.getValue().toString().equals("- Data Not Obtained -")){
                        		val = -1;
                        		k++;
                        		System.out.println("Data Not Obtained====");
                        		System.out.println(atrib.getName()+"for ObjectName  "+objectName);
                        		NoDataAvailableMessage.append("<BR>"+k+")Attribute Name  "+atrib.getName()+" for ObjectName "+objectName+
                        				"("+atrib.getValue().toString()+")");

                        	}else{
                            System.out.println("inside else");
                            val = Double.parseDouble(atrib.getValue().toString());
                            System.out.println(atrib.getName()+"====="+val);
                            
                            if(val == -1)
                              {  
                                  k++;
                        	 NoDataAvailableMessage.append("<BR>"+k+")Attribute Name  "+atrib.getName()+
                        			                                " for ObjectName "+objectName+" .Value Obtained is -1 ");
                               }
                        	}
                            row.add(String.valueOf(val));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }catch(Exception e){
                        	e.printStackTrace();
                        }

                        psInt.setInt(1, info.getId());
                        psInt.setLong(2, pollingTimeStamp);
                        psInt.setDouble(3, val);
                        psInt.setDouble(4, val);
                        psInt.addBatch();
                    } else if (info.getType() == 0 && info.getDispType() == 1) {

                        // Delta attribute: reads the latest stored value and its collection time,
                        // and stores the absolute change. For example, a stored 500 and a read of
                        // 620 give 120.
                        row.add(String.valueOf(info.getId()));
                        String checkquery = " select ORG_VALUE,COLLECTIONTIME from AM_CAM_NUMERIC_DATA where ATTRIBUTEID =" + info.getId() + " order by COLLECTIONTIME desc";
                        ResultSet rsov = null;
                        try {
                            rsov = AMConnectionPool.executeQueryStmt(checkquery);
                            if (rsov.next()) {
                                i = 0;
                                prevalue = rsov.getDouble("ORG_VALUE");
                                precollecttime = rsov.getLong("COLLECTIONTIME");

                                if (atrib.getValue() != null && (atrib.getValue().toString().equals("- Data Not Serializable -") || atrib.getValue().toString().equals("- Data Not Obtained -"))) {
                                    val = -1;
                                } else {
                                    val = Double.parseDouble(atrib.getValue().toString());
                                }
                                i++;
                            }
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rsov);
                        }
                        // i is 1 only when a previous reading was found and parsed.
                        if (i == 1) {
                            if (val > prevalue) {
                                ref_value = val - prevalue;
                            } else {
                                ref_value = prevalue - val;
                            }
                        } else {
                            counter = false;
                            if (atrib.getValue() != null && (atrib.getValue().toString().equals("- Data Not Serializable -") || atrib.getValue().toString().equals("- Data Not Obtained -"))) {
                                val = -1;
                            } else {
                                val = Double.parseDouble(atrib.getValue().toString());
                            }
                        }
                        // For "JMX1.2-MX4J-RMI", a reading is written only when the gap since the
                        // previous one is close to the poll interval. Otherwise it is held in
                        // collectFirstData and used as the baseline next time.
                        if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
                        	
                        	List collectL = new ArrayList();
                        	collectL = (ArrayList)collectFirstData.get(String.valueOf(info.getId()));
                        	long diffcollecttime = 0;
                        	long diffcalc = 0;
                        	// POLLINTERVAL is in seconds here, and it is compared with
                        	// diffcollecttime, which is converted from milliseconds.
                        	long pollingInterval = Long.parseLong((String) moInfo.get("POLLINTERVAL"));
                        	long precollecttimeL =0l ;
                        	// A held reading newer than the stored one replaces the baseline. For
                        	// example, a held value of 40 and a current read of 55 give a delta of
                        	// 15.
                        	if(collectL != null){
                        		precollecttimeL = Long.parseLong(collectL.get(1).toString()) ;
                        		if(precollecttime < precollecttimeL){
                        			precollecttime = precollecttimeL ;
                        			prevalue = Double.parseDouble(collectL.get(3).toString());
                        			ref_value = val > prevalue ? val - prevalue : prevalue - val ;
                        		}
                        	}
                        	// Example with a 300-second interval: a previous reading 900 s ago
                        	// gives diffcollecttime 900 and diffcalc 600. With nothing stored and
                        	// nothing held, precollecttime is 0, so the gap is the whole timestamp
                        	// in seconds and the first reading is held rather than written.
                        	diffcollecttime = (pollingTimeStamp - precollecttime)/1000;

                        	diffcalc = diffcollecttime - pollingInterval ;
                        	// Three cases. With no held reading and a gap over one interval, the
                        	// reading is held and nothing is inserted. With a gap over two
                        	// intervals (diffcalc above the interval), the held reading is
                        	// replaced and nothing is inserted. Otherwise the delta is inserted.
                        	// After a long outage the first reading only sets the baseline, and
                        	// the next on-time one (for example 300 s later, diffcalc 0) is
                        	// written.
                        	if(collectL == null && diffcalc > 0 ){
                        		collectL = new ArrayList();
                        		collectL.add(info.getId());
                        		collectL.add(pollingTimeStamp);
                        		collectL.add(ref_value);
                        		collectL.add(val);
                        		collectFirstData.put(String.valueOf(info.getId()),collectL);
                        	}else if(diffcalc > 0 && diffcalc > pollingInterval){
                        		collectFirstData.remove(String.valueOf(info.getId()));
                        		List tempL = new ArrayList();
                        		tempL.add(info.getId());
                        		tempL.add(pollingTimeStamp);
                        		tempL.add(ref_value);
                        		tempL.add(val);
                        		collectFirstData.put(String.valueOf(info.getId()),tempL);
                        	}else{
                        		psInt.setInt(1, info.getId());
                                psInt.setLong(2, pollingTimeStamp);
                                psInt.setDouble(3, ref_value);
                                psInt.setDouble(4, val);
                                psInt.addBatch();
                        	}
                        }else{
                            psInt.setInt(1, info.getId());
                            psInt.setLong(2, pollingTimeStamp);
                            psInt.setDouble(3, ref_value);
                            psInt.setDouble(4, val);
                            psInt.addBatch();
                        }
                        // The fault row carries the delta, so thresholds on these attributes apply
                        // to the change.
                        row.add(String.valueOf(ref_value));

                    } else if (info.getType() == 0 && info.getDispType() == 0) {
                        row.add(String.valueOf(info.getId()));
                        val = -1;
                        try {
                            val = Double.parseDouble(atrib.getValue().toString());
                            row.add(String.valueOf(val));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }

                        psInt.setInt(1, info.getId());
                        psInt.setLong(2, pollingTimeStamp);
                        psInt.setDouble(3, val);
                        psInt.setDouble(4, val);
                        psInt.addBatch();
                    } else {
                        row.add(String.valueOf(info.getId()));
                        if (atrib.getValue() == null) {
                            row.add("Value not present");    //No i18N
                        } else {
                            row.add(atrib.getValue().toString());
                        }
                        psString.setInt(1, info.getId());
                        psString.setLong(2, pollingTimeStamp);
                        if (atrib.getValue() != null) {
                        psString.setString(3, atrib.getValue().toString());
                        } else {
                        	k++;
                        NoDataAvailableMessage = NoDataAvailableMessage.append("<BR>"+k+")Attribute Name "+atrib.getName()+" for ObjectName "+objectName+
                        		"(Value not obtained for the attribute)");
                        DataNotObtainedForAttributes = true;
                        psString.setString(3, "- Data not obtained -");
                        }
                        psString.addBatch();
                    }
                    // Fault row layout read by notifyFaultModule: 0 attribute ID, 1 value, 2 type,
                    // 3 resource ID, 4 polling time, 5 threshold handling type.
                    row.add(String.valueOf(info.getType()));//attributetype
                    row.add(resourceIDStr);
                    row.add(pollingTimeStampStr);
                    row.add(String.valueOf(info.getThresholdHandlingType()));
                    listAttributeInfo.add(row);
                } catch (Exception e) {
                    // NO I18N
                    e.printStackTrace();
                    AMLog.debug("CAM : Error occured collecting data for MBean " + e + " row entry : " + row);
                }
            }
        }
        // The accumulated message, including lines added for numeric attributes, is recorded only
        // when a string attribute came back null.
        if(DataNotObtainedForAttributes==true){
        	String ErrorMessage  = new String(NoDataAvailableMessage);
        	Constants.updateErrors(resourceID, "error",ErrorMessage,pollingTimeStamp, -1, -1, pollingTimeStamp);
        	System.out.println("errorMessage====="+ErrorMessage);
        }
        // The connection is released before the batches run; a cached Client is left open.
        try {
            if (connector != null) {
            	connector.close();
            	connector = null;
            } else if (!fromcache) {
                client.disconnect();
            }
           
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Each batch runs on its own, so one failing table does not stop the other; statements are
        // closed in finally.
        try {
            psString.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectScalarDataForResource - Error occured updating string data." + e);
        } finally {
            AMConnectionPool.closePreparedStatement(psString);
        }
        try {
            psInt.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectScalarDataForResource - Error occured updating string data." + e);
        } finally {
            AMConnectionPool.closePreparedStatement(psInt);
        }
        // Thresholds are skipped for the whole poll when any delta attribute lacked a previous
        // reading. Unlike the SNMP path, an empty list is still passed.
        if (counter) {
            System.out.println("inside apply threshold");
            notifyFaultModule(listAttributeInfo);
        }

        return status;
    }

    /**
     * Counts calls per resource ID and returns true on every polling-th call. With polling 3, the
     * first call stores 1 and finds 1 % 3 != 0, so calls 3, 6 and 9 return true. With polling 1,
     * the first call returns true early without advancing the counter, and each later call also
     * returns true. A polling of 0 makes the modulo throw, which is caught and yields false.
     */
    public static boolean isFullDataCollection(String resid) {
        boolean to_return = false;
        try {

            if (dcCount != null && !dcCount.containsKey(resid)) {
                dcCount.put(resid, new Integer(1));
                if (polling == 1) { //if polling is set to 1 then return based on polling is 1.
                    return true;
                }
            }
            int resid_value = ((Integer) dcCount.get(resid)).intValue();

            if (resid_value % polling == 0) {
                to_return = true;
            }

            resid_value++;
            dcCount.put(resid, new Integer(resid_value));
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return to_return;
    }
    
    
    /**
     * For each JMX notification profile on this MBean resource, checks that its JMXConnector
     * answers getDefaultDomain. When the connector is missing or the call fails, the profile's
     * listeners are deregistered and registered again. Every exception is printed, and none leaves
     * the method.
     */
    private static void checkAndRegisterJMXListeners(String resourceid){
    	try {
            String query = null;
            ResultSet rs = null;
            ArrayList notificationlistenerids = new ArrayList();
            System.out.println("JMX: Inside the checkAndRegisterJMXListeners method "+resourceid);
            try {
                 query = "select OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID="+AMSecurityUtil.parseLong(resourceid);
                 rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                     
                 notificationlistenerids.add(rs.getString("ID"));
                 System.out.println("JMX: Inside the checkAndRegisterJMXListeners method listenerid is"+rs.getString("ID"));
                 }
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }

            // Profile IDs are read first, and the result set is closed before any reconnect work
            // starts.
            if (notificationlistenerids.size() > 0) {
                System.out.println("JMX: Listenerids is " + notificationlistenerids);
                for (int size = 0; size < notificationlistenerids.size(); size++) {
                        String listenerid = (String) notificationlistenerids.get(size);
                        JMXConnector connector = null;

                        if (listenerid != null) {
                            connector = CAMJMX12Util.getMBeanServerConnectionForNotificationID(listenerid);
                            MBeanServerConnection mbsc = null;

                            if (connector != null) {
                                System.out.println("JMX: MBeanServerConnection is NOT null for listenerid " + listenerid);
                                try {
                                  // getDefaultDomain is used only as a liveness check; its value
                                  // is just printed.
                                  String domain = connector.getMBeanServerConnection().getDefaultDomain();
                                  System.out.println("JMX: Default Domain returned by MBeanServerConnection is " + domain);
                                } catch (Exception e) {
                                  e.printStackTrace();
                                  System.out.println("JMX: Going to Deregister the MBeanServerConnection for " + listenerid);
                                  CAMJMX12Util.deRegisterListenersForNotificationProfile(Integer.parseInt(listenerid));
                                  try {
                                    System.out.println("JMX: Going to Register the MBeanServerConnection for " + listenerid);
                                    CAMJMX12Util.registerNewListenersForNotificationProfile(Integer.parseInt(listenerid));
                                    System.out.println("JMX: Finished Register the MBeanServerConnection for " + listenerid);
                                  } catch (Exception registerexception) {
                                    registerexception.printStackTrace();
                                  }
                              }
                            } else {
                                // Without a connector, the profile is deregistered and registered
                                // afresh. The connector is then fetched again only to report
                                // whether registration produced one.
                                System.out.println("JMX: MBeanServerConnection is null for listenerid " + listenerid + ". So trying to Register the MBeanServerConnection again");
      				CAMJMX12Util.deRegisterListenersForNotificationProfile(Integer.parseInt(listenerid));
      				try{
      					System.out.println("JMX: Going to Register the MBeanServerConnection for " +listenerid );
      					CAMJMX12Util.registerNewListenersForNotificationProfile(Integer.parseInt(listenerid));
      					System.out.println("JMX: Finished Register the MBeanServerConnection for " +listenerid);
      					connector = CAMJMX12Util.getMBeanServerConnectionForNotificationID(listenerid);
					if (connector != null) {
					 	System.out.println("JMX: MBeanServerConnection is now not null for listenerid " + listenerid);
					}
       				}catch(Exception registerexception){
       					System.out.println("JMX: Error occured while registering the JMX Notification for " + listenerid);
       					registerexception.printStackTrace();
       				}
                            }
                        }else{
                            AMLog.debug("JMX: Listenerid is null");
                        }
                }
            }else{
                System.out.println("JMX: Listenerids is "+notificationlistenerids);
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Polls attributes of type 2 or 3 that are not columns of a mapped table, from MBeans that
     * expose totalRows, getEntries and getEntry operations. For each MBean it reads the row count,
     * the index objects and each row's CompositeData, and writes one AM_CAM_COLUMNAR_DATA row per
     * cell. It then notifies thresholds. Returns true when there is nothing to poll and false when
     * connecting throws ConnectException.
     */
    private static boolean collectAdventNetSpecificTabularDataForResource(int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {
        boolean status = true;
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);
        String oldmbeansToDCQry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                "AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," +
                "AM_CAM_DC_GROUPS.GROUPID GROUPID,AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE " +
                "from AM_ManagedObject ,AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES,AM_ATTRIBUTES " +
                "LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID " +
                "WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " " +
                "AND AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID " +
                "AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID " +
                "AND (AM_CAM_DC_ATTRIBUTES.TYPE=2 ||AM_CAM_DC_ATTRIBUTES.TYPE=3) AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID is NULL";

        String mbeansToDCQry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                "AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," +
                "AM_CAM_DC_GROUPS.GROUPID GROUPID,AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE " +
                "from AM_ManagedObject " +
                "join AM_CAM_DC_GROUPS on AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID " +
                "join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID " +
                "join AM_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID  " +
                "LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID " +
                "WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " " +
                "AND (AM_CAM_DC_ATTRIBUTES.TYPE=2 OR AM_CAM_DC_ATTRIBUTES.TYPE=3) AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID is NULL";

        // Only mbeansToDCQry is executed; the other string is passed alongside it to
        // FormatUtil.printQueryChange.
        FormatUtil.printQueryChange("CAMServerUtil.java", oldmbeansToDCQry,mbeansToDCQry);

        // Run outside the try, so a failing query propagates to the caller, which logs it.
        ResultSet rs = AMConnectionPool.executeQueryStmt(mbeansToDCQry);
        List listAttributeInfo = new ArrayList();
        Map mapOfMBeans = new HashMap();
        List mbeanL = null;
        try {
            while (rs.next()) {
                mbeanL = (List) mapOfMBeans.get(Translate.decode(rs.getString("GROUPNAME")));
                if (mbeanL == null) {
                    mbeanL = new ArrayList();
                    mapOfMBeans.put(Translate.decode(rs.getString("GROUPNAME")), mbeanL);
                }
                AttributeInfo ai = new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                        rs.getString("ATTRIBUTENAME"),
                        rs.getInt("ATTRIBUTETYPE"),
                        rs.getInt("DISPLAYTYPE"),
                        rs.getInt("FOR_THRESHOLDPURPOSES_TYPE"));
                mbeanL.add(ai);

            }
        } catch (Exception e) {
            AMLog.debug("CAMServerUtil :: collectAdventNetSpecificTabularDataForResource - Exception when executing mbeansToDCQry. " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Nothing to poll: returns before any connection is made.
        if (mapOfMBeans.size() == 0) {
            return true;
        }
        ResourceName rname = new ResourceName("IF-localost_Dummy-mon_8080");
        try {
            rname = new ResourceName((String) moInfo.get("RESOURCENAME"));
        } catch (Exception e) {
            rname.setHostName(moInfo.get("TARGETNAME").toString());
            rname.setServiceType(moInfo.get("TYPE").toString());
            rname.setPort(Integer.parseInt(moInfo.get("PORTNO").toString()));
        }
        Client client = null;
        boolean fromcache = true;
        try {
        	// Only Client-based types get a client here; for "JMX1.2-MX4J-RMI" a warning is logged
        	// and client stays null.
        	if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
        		AMLog.warning("CAMJMX12 : JMX1.2-MX4J-RMI Type - ModelMBeans not supported yet.");
        	}else{
                    client = (Client) AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(
                            ("JBOSS-server".equalsIgnoreCase((String) moInfo.get("TYPE"))) ? (moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO")) 
                                    : (String) moInfo.get("RESOURCENAME"));
                    if (client == null) {
                        fromcache = false;
                        client = CAMJMXUtil.getClient(moInfo);
                    }
        	}
        } catch (ConnectException ce) {
            // Only ConnectException is turned into false; other connect errors propagate.
            String erStr = "CAM : Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + withoutPassword(moInfo);
            AMLog.warning(erStr, ce);
            return false;
        }

        PreparedStatement psColumnar = null;
        try {
            psColumnar = AMConnectionPool.getPreparedStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");
            Set keys = mapOfMBeans.keySet();
            Iterator itr = keys.iterator();
            String objectName = null;
            while (itr.hasNext()) {
                objectName = (String) itr.next();
                List listOfAttrInfo = (List) mapOfMBeans.get(objectName);
                Map idMap = new HashMap();
                Map colMap = new HashMap();
                for (int j = 0; j < listOfAttrInfo.size(); j++) {
                    AttributeInfo info = (AttributeInfo) listOfAttrInfo.get(j);
                    // colMap is keyed by the MBean's own object name, so it holds at most one
                    // entry. The loop below therefore runs once per MBean, with mBeanName equal to
                    // objectName.
                    if(info.getType()==2 || info.getType()==3 ){
                        List columnsList = (List)colMap.get(objectName);
                        if(columnsList == null){
                            columnsList = new ArrayList();
                            colMap.put(objectName,columnsList);
                        }
                        columnsList.add(info.getName());
                    }
                     idMap.put(info.getName(), info);
                }
//          We have to get the table and do all DCs of the splited up tables of that table
                try {
                    Set kes = colMap.keySet();
                    Iterator it = kes.iterator();
                    while(it.hasNext()){
                        try{
                            String mBeanName = (String)it.next();
                            ObjectName mBeanObjName = new ObjectName(objectName);
                            
                            // Class.toString for a primitive returns its name, so the signature
                            // passed to getEntries is {"int","int"}, called with 1 and totalRows.
                            int totalRows = ((Integer) client.invoke(mBeanObjName,
                                            
                                            "totalRows",
                                            
                                            new Object[]{},
                                            
                                            new String[]{})).intValue();
                            List listOfIndexObjects =(List) client.invoke(mBeanObjName,

                                    "getEntries",

                                    new Object[]{new Integer(1),new Integer(totalRows)},

                                    new String[]{int.class.toString(),int.class.toString()});

                            for (int rowNumber = 0; rowNumber < listOfIndexObjects.size(); rowNumber++) {

                                    // Each entry is an Object[] index that is passed back to
                                    // getEntry, whose signature declares a single Object[]
                                    // parameter, to fetch that row.
                                    Object[] objArr = (Object[]) listOfIndexObjects.get(rowNumber);
                                    CompositeData oneRowData = (CompositeData) client.invoke(mBeanObjName,

                                            "getEntry",

                                            new Object[]{objArr},

                                            new String[]{"[Ljava.lang.Object;"});

                                    // Column names come from the list built above; the stored row
                                    // number is 1-based.
                                    List columnsList = (List)colMap.get(mBeanName);
                                    for (int j = 0; j < columnsList.size(); j++) {

                                        String colName = (String) columnsList.get(j);
                                        psColumnar.setInt(1, ((AttributeInfo) idMap.get(colName)).getId());
                                        psColumnar.setInt(2, rowNumber + 1);
                                        psColumnar.setLong(3, pollingTimeStamp);
                                        ArrayList forFault = new ArrayList();
                                        forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getId()));
                                        // Type 2 values are cast to String, while type 3 values
                                        // are concatenated to text, so a null item becomes "null".
                                        // The fault row fills positions 0 to 5 as
                                        // notifyFaultModule expects: type 2 goes to pattern
                                        // matching and type 3 to numeric thresholds.
                                        if(((AttributeInfo) idMap.get(colName)).getType() ==2){

                                        psColumnar.setString(4, (String) oneRowData.getDataItem(colName));
                                        forFault.add((String) oneRowData.getDataItem(colName));
                                        forFault.add(String.valueOf(2));
                                        }else if(((AttributeInfo) idMap.get(colName)).getType() ==3){
                                        psColumnar.setString(4,  ""+oneRowData.getDataItem(colName));
                                        forFault.add(""+oneRowData.getDataItem(colName));
                                        forFault.add(String.valueOf(3));
                                        }
                                        forFault.add(resourceIDStr);
                                        forFault.add(pollingTimeStampStr);
                                        forFault.add(String.valueOf(((AttributeInfo)idMap.get(colName)).getThresholdHandlingType()));
                                        listAttributeInfo.add(forFault);

                                        psColumnar.addBatch();
                                    }
                                }
                        }catch(Exception e){
                            // A failure inside one MBean's table drops the rest of that MBean,
                            // keeping rows already batched; other MBeans continue.
                            AMLog.warning("CAM : Type : AdventNet Model MBean - Error client.getAttributes :objectName  " + objectName, e);
                        }
                    }
                } catch (Exception e) {
                    AMLog.warning("CAM : Error client.getAttributes :objectName  " + objectName, e);
                }
            }
            // One batch for all MBeans. The finally closes the statement and disconnects a client
            // created here.
            psColumnar.executeBatch();
        } finally {
            AMConnectionPool.closePreparedStatement(psColumnar);

            if (client != null && !fromcache) {
                client.disconnect();
            }
        }
        // Reached only when the batch succeeded; an insert failure propagates after the finally,
        // without notification.
        notifyFaultModule(listAttributeInfo);
        return status;
    }

    /**
     * Wraps CAMJMXUtil.getClient so that failures yield null instead of an exception.
     * ConnectException is logged with the host, port and masked info, and other exceptions are
     * printed. Callers must handle a null result.
     */
    private static Client getClient(Map moInfo) {
        ResourceName rname = new ResourceName("IF-localost_Dummy-mon_8080");
        try {
            rname = new ResourceName((String) moInfo.get("RESOURCENAME"));
        } catch (Exception e) {
            rname.setHostName(moInfo.get("TARGETNAME").toString());
            rname.setServiceType(moInfo.get("TYPE").toString());
            rname.setPort(Integer.parseInt(moInfo.get("PORTNO").toString()));
        }
        Client client = null;
        try {
            client = CAMJMXUtil.getClient(moInfo);
            if (client == null)
              AMLog.warning("CAM : Could not get JMX Client - MO Info " + withoutPassword(moInfo));
        } catch (ConnectException ce) {
            String erStr = "CAM : Error connecting to service to collect data : "+ rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + withoutPassword(moInfo);
            AMLog.warning(erStr, ce);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return client;
    }

    /**
     * Polls table-valued JMX attributes (AM_CAM_DC_ATTRIBUTES.TYPE 4). For each one it loads the
     * columns from AM_CAM_TABLE_COLUMN_MAPPER and reads the attribute. It turns TabularData of
     * either JMX API, or a single CompositeData, into a list of rows. The list goes to
     * addCompositeData or addAdventnetJMX10CompositeData, which insert the cells and notify
     * thresholds per table. Returns true when nothing is configured and false on ConnectException.
     */
    private static boolean collectTabularDataForResource(int resourceID, long pollingTimeStamp, Map moInfo, Properties returnData) throws Exception {
        
        boolean status = true;
     ResourceName rname = new ResourceName("IF-localost_Dummy-mon_8080");
        try {
            rname = new ResourceName((String) moInfo.get("RESOURCENAME"));
        } catch (Exception e) {
            rname.setHostName(moInfo.get("TARGETNAME").toString());
            rname.setServiceType(moInfo.get("TYPE").toString());
            rname.setPort(Integer.parseInt(moInfo.get("PORTNO").toString()));
        }
        
        String resourceIDStr = String.valueOf(resourceID);
        String mbeansToDCQry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME,"+
                               "AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE,AM_CAM_DC_GROUPS.GROUPID GROUPID, AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, "+
                               "AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS " +
                               "WHERE AM_ManagedObject.RESOURCEID=" + resourceID +" and AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID "+
                               "and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID " +
                               "AND AM_ATTRIBUTES.ATTRIBUTEID= AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID " +
                               "AND AM_CAM_DC_ATTRIBUTES.TYPE=4";
         ResultSet rs = null;
         Map mapOfMBeans = new HashMap();
         List mbeanL = null;
         try {

                rs = AMConnectionPool.executeQueryStmt(mbeansToDCQry);
         while (rs.next()) {
              mbeanL = (List) mapOfMBeans.get(Translate.decode(rs.getString("GROUPNAME")));
              if (mbeanL == null) {
                mbeanL = new ArrayList();
                mapOfMBeans.put(Translate.decode(rs.getString("GROUPNAME")), mbeanL);
              }
              // The table attribute itself carries type 4 and threshold handling type -1; the
              // column attributes built below carry their own types.
              AttributeInfo ai = new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                        rs.getString("ATTRIBUTENAME"),
                        4,
                        rs.getInt("DISPLAYTYPE"),
                        -1);
              mbeanL.add(ai);
            }
        } catch (Exception e) {
              AMLog.debug("CAMServerUtil :: collectTabularDataForResource - Exception while trying to execute mbeansToDCQry. " + e.getMessage());
        } finally {
              AMConnectionPool.closeResultSet(rs);
        }
        // No table attributes: returns before connecting.
        if (mapOfMBeans.size() == 0) {
              return true;
        }


        Client client = null;
        MBeanServerConnection mbscJMX12 = null;
        JMXConnector connector = null;
        boolean fromcache = true;
        try {
        	// As in the scalar step, CTIME is set only if absent. When collectDataForResource runs
        	// the scalar step first, that step's time is kept.
        	if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
        	        connector = CAMJMX12Util.getConnector(moInfo);
        	    
			    if (returnData != null && !returnData.containsKey("CTIME")) {
				   returnData.put("CTIME", System.currentTimeMillis());
			   }
			   mbscJMX12 = connector.getMBeanServerConnection();
        	}else{

                    client = (Client) AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(
                            ("JBOSS-server".equalsIgnoreCase((String) moInfo.get("TYPE"))) ? (moInfo.get("RESOURCENAME") + "_" + moInfo.get("PORTNO")) 
                                    : (String) moInfo.get("RESOURCENAME"));
                    if (client == null) {
                        fromcache = false;
                        // The local getClient may return null. In that case every getAttribute
                        // below throws and is logged, and each table is skipped.
                        client = getClient(moInfo);
                    }	
        	}
        } catch (ConnectException ce) {
            String erStr = "CAM :  Error connecting to service to collect data for TabularDataForResource : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + withoutPassword(moInfo);
            AMLog.warning(erStr, ce);
            return false;
        }


		Set keys = mapOfMBeans.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
		    String objectName = (String) itr.next();
		    // Built outside any try, so a malformed object name propagates to the caller.
		    ObjectName mBeanObjName = new ObjectName(objectName);
			
		    List tableAttributeInfos = (List) mapOfMBeans.get(objectName);
		
		    for (int j = 0; j <  tableAttributeInfos.size();j++) {
				
				AttributeInfo tableInfo = (AttributeInfo)tableAttributeInfos.get(j);
                Map idMap = new HashMap();
                List listOfCompositeData = new ArrayList();
                
                // Column definitions are queried on every poll for each table attribute.
                ArrayList columnsList = CAMDBUtil.getRowsMap("select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, AM_CAM_DC_ATTRIBUTES.TYPE as TYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE,AM_ATTRIBUTES.TYPE FOR_THRESHOLD from AM_CAM_DC_ATTRIBUTES,AM_CAM_TABLE_COLUMN_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID=" + tableInfo.getId());
                ArrayList colNamesList = new ArrayList( columnsList.size());
               
                Map oneInfo = null;
                
                for(int k=0;k<columnsList.size();k++){
                    oneInfo = (Map)columnsList.get(k);
                    String attributeName = (String) oneInfo.get("ATTRIBUTENAME");
                    AttributeInfo info = new AttributeInfo(Integer.parseInt((String) oneInfo.get("ATTRIBUTEID")),
                            attributeName,
                            Integer.parseInt((String) oneInfo.get("TYPE")),
                            Integer.parseInt((String) oneInfo.get("DISPLAYTYPE")),
                            Integer.parseInt((String) oneInfo.get("FOR_THRESHOLD")));
                            idMap.put(attributeName, info);
                    colNamesList.add(attributeName);
                }
                Object tableData = null;
                try {
                	try{
                		// A failing read only logs and leaves tableData null, so the table is
                		// skipped.
                		if(moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
                			tableData = mbscJMX12.getAttribute(mBeanObjName,tableInfo.getName());
                		}else{
                			tableData = client.getAttribute(mBeanObjName,tableInfo.getName());
                		}
                	}catch(Exception exx){
                    	AMLog.warning("CAM : Could not get tabular data as attribute name was wrong - ObjectName "+mBeanObjName+" - "+tableInfo.getName(), exx);
                    }
					if (tableData != null) {
						
					// Three value shapes are accepted; a value of any other type is ignored
					// without logging.
					if (tableData instanceof TabularData) {
						
					    TabularData tabularData = (TabularData)tableData;
						
                        // TabularData keys are Lists of index values, and toArray turns each into
                        // the Object[] that get expects.
                        Iterator itrRows = tabularData.keySet().iterator();

                    	Collection key1 = null;

                    	while (itrRows.hasNext()) {
                    			key1 = (Collection) itrRows.next();
                    			javax.management.openmbean.CompositeData oneData = tabularData.get(key1.toArray());
                    			listOfCompositeData.add(oneData);

                    	}
                    	addCompositeData(listOfCompositeData,colNamesList,idMap,resourceIDStr,pollingTimeStamp);
					}else if(tableData instanceof javax.jmx.openmbean.TabularData) {
						// The javax.jmx API has no keySet, so rows are enumerated. Each element is
						// an Object[] whose first item is used as the whole row key, which fits
						// tables indexed by a single item.
						javax.jmx.openmbean.TabularData tabularData = (javax.jmx.openmbean.TabularData)tableData;
						
						// TabularData doesn't have keySet
						Enumeration enu = tabularData.enumerate();

						while (enu.hasMoreElements()) {
								Object[] obj = (Object[]) enu.nextElement();
								CompositeData oneData = tabularData.getRow(new Object[]{obj[0]});
								listOfCompositeData.add(oneData);
						}

						addAdventnetJMX10CompositeData(listOfCompositeData,colNamesList,idMap,resourceIDStr,pollingTimeStamp);
					}else if (tableData instanceof javax.management.openmbean.CompositeData) {
						
						// A single CompositeData is stored as a one-row table.
						javax.management.openmbean.CompositeData cdata = (javax.management.openmbean.CompositeData)tableData;
						listOfCompositeData.add(cdata);
						addCompositeData(listOfCompositeData,colNamesList,idMap,resourceIDStr,pollingTimeStamp);

					}
				}
                }catch (Exception ee) {
                    ee.printStackTrace();
				}
		    }
		}
		
		// The connector, or a client created here, is closed once all MBeans are done; cached
		// clients stay open.
		if (connector != null) {
			connector.close();
			connector = null;
		} else if (client != null && !fromcache) {
            client.disconnect();
        }

        return status;
    }

    
    /**
     * Inserts every column of every row as text in AM_CAM_COLUMNAR_DATA, with 1-based row numbers,
     * and builds one fault row per cell. A cell that throws, for example on an unknown item name,
     * ends that row while keeping the earlier cells; a batch failure is logged. Thresholds then
     * run on all fault rows even if the insert failed, and the method returns notifyFaultModule's
     * result.
     */
    private static boolean addCompositeData(List listOfCompositeData,List columnsList,Map idMap,String resourceIDStr,long pollingTimeStamp ) throws Exception{
        PreparedStatement psColumnar = null;
         List forFaultAttributeInfo = new ArrayList();
        try
        {
            psColumnar = AMConnectionPool.getPreparedStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");
            for (int rowNumber = 0; rowNumber < listOfCompositeData.size(); rowNumber++) {
                try{
                    javax.management.openmbean.CompositeData oneRowData = (javax.management.openmbean.CompositeData) listOfCompositeData.get(rowNumber);
                    for (int j = 0; j < columnsList.size(); j++)
                    {

                        String colName = (String) columnsList.get(j);
                        int attrID =((AttributeInfo) idMap.get(colName)).getId();
                        int type = ((AttributeInfo) idMap.get(colName)).getType();
                        psColumnar.setInt(1,attrID);
                        psColumnar.setInt(2, rowNumber + 1);
                        psColumnar.setLong(3, pollingTimeStamp);
                        // String concatenation turns a null item into "null", which is stored and
                        // evaluated as text.
                        psColumnar.setString(4, ""+oneRowData.get(colName));
                        ArrayList forFault = new ArrayList();
                        forFault.add(String.valueOf(attrID));
                        forFault.add(""+oneRowData.get(colName));
                        forFault.add(String.valueOf(type));
                        forFault.add(resourceIDStr);
                        forFault.add(""+pollingTimeStamp);
                        forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getThresholdHandlingType()));
                        forFaultAttributeInfo.add(forFault);
                        psColumnar.addBatch();
                    }
                }catch(Exception e){
                    // NO I18N
                    AMLog.warning("CAM : Error adding composite data.", e);
                }
            }
            psColumnar.executeBatch();
        }catch(Exception e){
            AMLog.debug("CAMServerUtil :: addCompositeData - Error occurred executing insert query " + e.getMessage());
        }finally{
            AMConnectionPool.closePreparedStatement(psColumnar);
        }

        return notifyFaultModule(forFaultAttributeInfo);

    }


    /**
     * Same steps as addCompositeData, but for rows of the javax.jmx API, whose items are read with
     * getDataItem.
     */
    private static boolean addAdventnetJMX10CompositeData(List listOfCompositeData,List columnsList,Map idMap,String resourceIDStr,long pollingTimeStamp ) throws Exception{
        PreparedStatement psColumnar = null;
         List forFaultAttributeInfo = new ArrayList();
        try
        {
            psColumnar = AMConnectionPool.getPreparedStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");
            for (int rowNumber = 0; rowNumber < listOfCompositeData.size(); rowNumber++) {
                try{
                    CompositeData oneRowData = (CompositeData) listOfCompositeData.get(rowNumber);
                    for (int j = 0; j < columnsList.size(); j++)
                    {
                        String colName = (String) columnsList.get(j);
                        int attrID =((AttributeInfo) idMap.get(colName)).getId();
                        int type = ((AttributeInfo) idMap.get(colName)).getType();
                        psColumnar.setInt(1,attrID);
                        psColumnar.setInt(2, rowNumber + 1);
                        psColumnar.setLong(3, pollingTimeStamp);
                        psColumnar.setString(4, ""+oneRowData.getDataItem(colName));
                        ArrayList forFault = new ArrayList();
                        forFault.add(String.valueOf(attrID));
                        forFault.add(""+oneRowData.getDataItem(colName));
                        forFault.add(String.valueOf(type));
                        forFault.add(resourceIDStr);
                        forFault.add(""+pollingTimeStamp);
                        forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getThresholdHandlingType()));
                        forFaultAttributeInfo.add(forFault);

                        psColumnar.addBatch();
                    }
                }catch(Exception e){
                    AMLog.warning("CAM : Error adding composite data.", e);
                }
            }
            psColumnar.executeBatch();
        }catch(Exception e){
            AMLog.debug("CAMServerUtil :: addAdventnetJMX10CompositeData - Error occurred executing insert query " + e.getMessage());
        }finally{
            AMConnectionPool.closePreparedStatement(psColumnar);
        }

        return notifyFaultModule(forFaultAttributeInfo);

    }

    /**
     * Convenience form for callers that do not need returnData.
     */
    public static boolean collectDataForResource(int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {
       
        return collectDataForResource(resourceID, pollingTimeStamp, moInfo, null);
    }

    /**
     * Scalar data is collected first, and its result is returned as availability. Failures in the
     * two table steps are only logged, while an exception from the scalar step propagates.
     */
    public static boolean collectDataForResource(int resourceID, long pollingTimeStamp, Map moInfo, Properties returnData) throws Exception {
  	boolean availability = collectScalarDataForResource(resourceID, pollingTimeStamp, moInfo, returnData);
        try {
            collectTabularDataForResource(resourceID, pollingTimeStamp, moInfo, returnData);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectTabularDataForResource e " + e);
            e.printStackTrace();
        }

        try {
            collectAdventNetSpecificTabularDataForResource(resourceID, pollingTimeStamp, moInfo);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectAdventNetSpecificTabularDataForResource " + e);
            e.printStackTrace();
        }

        return availability;
    }

    /**
     * Applies availability and response-time thresholds for "RMI", "JMX1.2-MX4J-RMI" and "SNMP"
     * monitors, using fixed attribute IDs per type. It derives health by RCA on a third ID and
     * stores availability (1 or 0), health and response time for the poll. For any other type,
     * health is CAMDBUtil.getMaxSeverity's value. Returns true.
     */
    public static boolean collectDataFromDBForMO(int resourceID, long pollingTimeStamp, Map moInfo, boolean available, long responseTime) throws Exception {
        int av = available ? 1 : 0;
        int health = CAMDBUtil.getMaxSeverity(resourceID);
        AMThresholdApplier apply = new AMThresholdApplier();
        if (moInfo.get("TYPE").equals("RMI")) {
            apply.applyThreshold(resourceID, 1852, responseTime , pollingTimeStamp);
            apply.applyThreshold(resourceID, 1850, av, pollingTimeStamp);
            AMRCAnalyser rca = new AMRCAnalyser();
            health = rca.applyRCA(resourceID, 1851, pollingTimeStamp);
        }else if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
            apply.applyThreshold(resourceID, 1862, responseTime , pollingTimeStamp);
            int prevAva = -1;
            ArrayList listOfResourceIDs = new ArrayList();
            listOfResourceIDs.add(""+resourceID);
            ArrayList listOfAttributeIDs = new ArrayList();
            listOfAttributeIDs.add("1860");
            // The previous availability status is read before the new value is applied. The key
            // format is "<resourceID>#1860", and a missing entry leaves prevAva at -1.
            Properties result = FaultUtil.getStatus(listOfResourceIDs,listOfAttributeIDs);
            Object resultVal = null;
            if((resultVal=result.get(resourceID+"#1860")) != null){
                prevAva = Integer.parseInt((String)resultVal);
            }
            apply.applyThreshold(resourceID, 1860, av, pollingTimeStamp);
        	if (prevAva != -1 && (available && prevAva == 1)) {
        	    if(!moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")){
        	     CAMJMX12Util.registerAllNotificationListenersForResource(resourceID);
        	    }
       	}

            AMRCAnalyser rca = new AMRCAnalyser();
            health = rca.applyRCA(resourceID, 1861, pollingTimeStamp);
        }else if (moInfo.get("TYPE").equals("SNMP")) {
            apply.applyThreshold(resourceID, 1752, responseTime , pollingTimeStamp);
            apply.applyThreshold(resourceID, 1750, av, pollingTimeStamp);
            AMRCAnalyser rca = new AMRCAnalyser();
            health = rca.applyRCA(resourceID, 1751, pollingTimeStamp);
        }
        // Stored for every type, including types with no threshold step above.
        CAMDBUtil.insertAvailabilityHealth(resourceID, av, health, responseTime, pollingTimeStamp);
        return true;
    }

    /**
     * Custom applications are collected from the database by CAMDBUtil, and then RCA runs on
     * attribute 2501; exceptions propagate.
     */
    public static boolean collectDataForCustomApplication(int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {
        CAMDBUtil.doDBBasedDataCollectionForResource(resourceID, pollingTimeStamp, moInfo);
        AMRCAnalyser rca = new AMRCAnalyser();
        rca.applyRCA(resourceID, 2501, pollingTimeStamp);
        return true;
    }

    /**
     * Applies thresholds to fault rows laid out as Strings: [attribute ID, value, type, resource
     * ID, polling time, ...]. Type "0" parses the value as a double; type "3" does too but
     * tolerates text. Types "1" and "2" go to pattern matching with an empty message, and other
     * types are ignored. A value of -1 is skipped. Each row's failure is logged and the rest
     * continue; the method returns true.
     */
    public static boolean notifyFaultModule(List data) {
        try {
            
            
            AMThresholdApplier apply = new AMThresholdApplier();
            List row = null;
            int size = data.size();
            int posOfIsNumericType = 2;
            int posOfResourceID = 3;
            int posOfCollectionTime = 4;
            int posOfValue = 1;
            int posOfAttribID = 0;
            double val = -1;
            for (int i = 0; i < size; i++) {
                try {
                    row = (List) data.get(i);
                    // A type "0" value that is not a number throws here and is caught per row, so
                    // that row gets no threshold.
                    if (((String) row.get(posOfIsNumericType)).equals("0")) {
                        val = Double.parseDouble((String) row.get(posOfValue));
                        // Example: ["12","85","0","3001","1000"] leads to applyThreshold(3001, 12,
                        // 85.0, 1000), and a value of "-1" leads to no call.
                        if (val != -1) {
                            apply.applyThreshold(Integer.parseInt((String) row.get(posOfResourceID)), Integer.parseInt((String) row.get(posOfAttribID)), Double.parseDouble(row.get(posOfValue)+""), Long.parseLong((String) row.get(posOfCollectionTime)));
                        }
                    } else if (((String) row.get(posOfIsNumericType)).equals("3")){
                        try {
                            val = Double.parseDouble((String) row.get(posOfValue));
                            if (val != -1) {
                                apply.applyThreshold(Integer.parseInt((String) row.get(posOfResourceID)), Integer.parseInt((String) row.get(posOfAttribID)), Double.parseDouble(row.get(posOfValue)+""), Long.parseLong((String) row.get(posOfCollectionTime)));
                            }
                        } catch (NumberFormatException ex) {
                            // This would happen when we get a String value from the application.
                            AMLog.debug("CAM : Encountered String in Threshold aplying for value "+row.get(posOfValue)+" of resource with id .. "+row.get(posOfResourceID)+" and attributeid "+row.get(posOfAttribID));
                        }
                    } else if (((String) row.get(posOfIsNumericType)).equals("1") || ((String) row.get(posOfIsNumericType)).equals("2")) {
                        apply.applyPatternMatcher(Integer.parseInt((String) row.get(posOfResourceID)), Integer.parseInt((String) row.get(posOfAttribID)), (String) row.get(posOfValue), Long.parseLong((String) row.get(posOfCollectionTime)),"");
                    }
                } catch (Exception ex) {
                    AMLog.debug("CAM : notifyFaultModule : expMessage:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured notifyFaultModule  : " + e);
            e.printStackTrace();

        }

        return true;
    }

    /**
     * Combines threshold results over all cells of the SNMP tables polled in one cycle. Cells are
     * grouped by attribute, and each attribute's state in attIdVsSeverity only escalates from
     * CLEAR to WARNING to CRITICAL while its message and list of failing rows grow. After all
     * cells, each attribute gets one applyThreshold or applyPatternMatcher call, with either the
     * clear message or a link to a report of the failing rows. Cells without threshold
     * configuration are ignored; the method returns true.
     */
    private static boolean notifyFaultModuleTableData(List data, int resourceid, long collectiontime, Map<String,Object> tableInfoMap ) {

        try {
            AMThresholdApplier apply = new AMThresholdApplier();
            List row = null;
            int size = data.size();
            int posOfIsNumericType = 2;
            int posOfResourceID = 3;
            int posOfCollectionTime = 4;
            int posOfValue = 1;
            int posOfAttribID = 0;
            // Positions 6 to 8 are set only by collectTableDataForSNMPResource: table display
            // name, 0-based row index and group name.
            int posOfTablename = 6;
            int posOfRowID = 7;
            int posOfGroupName = 8;
            double val = -1;


            // Created on the first configured cell. It maps the attribute ID string to Properties
            // holding STATUS, VALUE, GROUPNAME, TABLENAME, ATTRIBUTENAME, MESSAGE and the RESULT
            // list; RESULT is stored with put because it is not a String.
            HashMap<String, Properties> attIdVsSeverity = null;
            for (int i=0; i < size; i++) 
            {
                try {
                    row = (List) data.get(i);
                    int attId = Integer.parseInt((String) row.get(posOfAttribID));
                    String isNumericType = row.get(posOfIsNumericType) + "";
                    String value = row.get(posOfValue) + "";
                    String tablename = row.get(posOfTablename) + "";
                    // Configuration is cached under "<resourceID>_<attributeID>". A null entry
                    // means there is no threshold for this attribute, and the cell is skipped.
                    HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid + "_" + attId);
                    if(thresholdInfo != null)
                    {
                        if(attIdVsSeverity == null)
                            {
                                attIdVsSeverity = new HashMap<String, Properties>();
                            }
                            Properties severityProps = (attIdVsSeverity.containsKey(String.valueOf(attId)))? attIdVsSeverity.get(String.valueOf(attId)):null;

                        // Element 0 is the attribute's type and element 1 is its display name.
                        String attType = DBUtil.getAttributeDetails(attId)[0];
                        String attDisplayName = DBUtil.getAttributeDetails(attId)[1];
                        
                        String status = "";
                        // The status reached by earlier rows limits this one: after CRITICAL
                        // neither WARNING nor CLEAR can be set, and after WARNING CLEAR cannot.
                        // Example: a critical condition met by 95 but not by 10 or 50, and a
                        // warning condition met by none of them. Rows 10, 95, 50 then give CLEAR,
                        // CRITICAL and an empty status, so the attribute stays CRITICAL.
                        String statusAsPerPervRowValue= (severityProps!=null && severityProps.get("STATUS")!=null)?(String)severityProps.get("STATUS"):"";
                        if (isNumericType.equals("0") || isNumericType.equals("3") )
                        {
                           // -1 marks missing data; such a cell leaves the status empty and
                           // changes nothing.
                           val = Double.parseDouble(value);
                           if (val != -1) 
                           {
                               if(apply.doesThresholdMatch(val, thresholdInfo.get("CRITICALTHRESHOLDCONDITION"), Double.parseDouble(thresholdInfo.get("CRITICALTHRESHOLDVALUE"))))
                               {
                                   status = "CRITICAL";
                               }
                               else if(!statusAsPerPervRowValue.equals("CRITICAL") && apply.doesThresholdMatch(val, thresholdInfo.get("WARNINGTHRESHOLDCONDITION"), Double.parseDouble(thresholdInfo.get("WARNINGTHRESHOLDVALUE"))))
                               {
                                   status = "WARNING";
                               }
                               else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")) 
                              {
                                   status = "CLEAR";
                              }
                           }
                           
                        }else if(row.get(posOfIsNumericType).equals("1") ||row.get(posOfIsNumericType).equals("2") ) 
                        {
                            // checkForMatch returns a map whose "isMatched" entry is a Boolean.
                            if((Boolean)apply.checkForMatch(value,thresholdInfo.get("CRITICALTHRESHOLDCONDITION"),thresholdInfo.get("CRITICALTHRESHOLDVALUE")).get("isMatched"))
                            {
                                status = "CRITICAL";
                            }
                            else if(!statusAsPerPervRowValue.equals("CRITICAL") && (Boolean)apply.checkForMatch(value,thresholdInfo.get("WARNINGTHRESHOLDCONDITION"),thresholdInfo.get("WARNINGTHRESHOLDVALUE")).get("isMatched"))
                            {
                                status = "WARNING";
                            }
                            else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals(""))
                            {
                                status = "CLEAR";
                            }
                            
                        }
//                          if status is not clear
                          if(! (status.trim().equals("") || status.equals("CLEAR") )){
                            // For a failing cell, the message and row list continue from earlier
                            // failing cells. When the previous status was CLEAR both restart, so
                            // clear lines are dropped once the attribute fails.
                            StringBuffer msg = new StringBuffer((severityProps!=null && severityProps.getProperty("MESSAGE")!=null)?severityProps.getProperty("MESSAGE"):"");
                            List<List<String>> aRows = null;
                            if(severityProps != null && severityProps.get("RESULT") != null){
                                    aRows = (List<List<String>>)severityProps.get("RESULT");
                                } else {
                                    aRows = new ArrayList<List<String>>();
                                }
                            // previous status was clear, so restart the message with the table name
                            if( severityProps!=null && severityProps.getProperty("STATUS") != null &&  severityProps.getProperty("STATUS").equals("CLEAR"))
                             {
                               msg = new StringBuffer();
                               msg.append("<br>"+tablename);
                               aRows = new ArrayList<List<String>>();
                              
                             }

                            // The threshold value and condition shown in the message are those of
                            // the level reached, critical or warning.
                            String thresholdValue = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDVALUE") : thresholdInfo.get("WARNINGTHRESHOLDVALUE");
                            String condition = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDCONDITION") : thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
                            String conditionInMsg = FaultUtil.getRealCondition(condition);

                          // On the first failing cell the record is created, with the table name
                          // heading the message. Otherwise STATUS and VALUE follow the latest cell
                          // for EQ and NE conditions or attribute type "3". For other conditions
                          // they change only when the new value meets the condition against the
                          // stored VALUE, for example the larger value under a greater-than
                          // condition, so VALUE keeps the most extreme failing value. Both values
                          // are parsed as long there.
                          if (severityProps == null)
                            {
                                severityProps = new Properties();
                                attIdVsSeverity.put(String.valueOf(attId), severityProps);

                                 msg.append("<br>" + tablename);
 
                                 severityProps.setProperty("STATUS", status);
                                 severityProps.setProperty("VALUE", value);
                                 severityProps.setProperty("GROUPNAME", (String) row.get(posOfGroupName));
                                 severityProps.setProperty("TABLENAME", (String) row.get(posOfTablename));
                                 severityProps.setProperty("ATTRIBUTENAME", attDisplayName);
                             } else if (condition.equals("EQ") || condition.equals("NE") || attType.equals("3")) {
                                 severityProps.setProperty("STATUS", status);
                                 severityProps.setProperty("VALUE", value);
                             } else if(severityProps.get("VALUE") != null && apply.doesThresholdMatch(Long.parseLong(value), condition, Long.parseLong((String) severityProps.get("VALUE")))) {
                                 severityProps.setProperty("STATUS", status);
                                 severityProps.setProperty("VALUE", value);
                             }
//                            if a attribute value becomes critical now but before this it was warning, restart the message with the tablename
                             if(statusAsPerPervRowValue.equals("WARNING") && status.equals("CRITICAL"))
                             {
                               msg = new StringBuffer();
                               msg.append("<br>"+tablename);
                               aRows = new ArrayList<List<String>>();
                             }
                             // Each failing cell adds a line made of the display name, value,
                             // condition text and threshold value.
                             msg.append("<br>");
                             msg.append(attDisplayName +" "+value+" "+conditionInMsg+" "+thresholdValue );
                             severityProps.setProperty("MESSAGE", msg.toString());

                             // The 0-based row index picks the full row from "<group>#VALUES", so
                             // the report lists every column of each failing row.
                             List<List<String>> colValuesResult = (List<List<String>>) tableInfoMap.get((String) row.get(posOfGroupName) + "#VALUES");
                             aRows.add(colValuesResult.get(Integer.parseInt((String) row.get(posOfRowID))));
                             severityProps.put("RESULT", aRows);
                        } else if(status.equals("CLEAR"))
                        {
                            // A clear cell only adds text when the attribute has no record yet, or
                            // its record is neither CRITICAL nor WARNING. Once a cell fails, later
                            // clear cells add nothing.
                            StringBuffer msg = new StringBuffer();
                            List<List<String>> aRows = new ArrayList<List<String>>();
                            boolean appendMsg=false;
                            if (severityProps == null)
                            {
                               severityProps = new Properties();
                               
                               attIdVsSeverity.put(String.valueOf(attId), severityProps);
                              
                               msg = msg.append("<br>").append(tablename).append("<br>");
                               appendMsg = true;
                               severityProps.setProperty("GROUPNAME", (String) row.get(posOfGroupName));
                               severityProps.setProperty("TABLENAME", (String) row.get(posOfTablename));
                           } else if(severityProps!=null && severityProps.containsKey("STATUS") && !(severityProps.getProperty("STATUS").equals("CRITICAL")|| severityProps.getProperty("STATUS").equals("WARNING")))
                           {
                               if(severityProps.containsKey("MESSAGE"))
                               {
                                  msg = new StringBuffer(severityProps.getProperty("MESSAGE")).append("<br>");
                                  aRows = (List<List<String>>)severityProps.get("RESULT");
                               }
                               else 
                               {
                                  msg = msg.append("<br>").append(tablename).append("<br>");
                               }
                               appendMsg = true;
                           }
                            if(appendMsg)
                            {
                                // Clear lines use the info-level condition and value from the
                                // threshold configuration.
                                msg = msg.append(attDisplayName +" "+value+" "+FaultUtil.getRealCondition(thresholdInfo.get("INFOTHRESHOLDCONDITION"))+" "+thresholdInfo.get("INFOTHRESHOLDVALUE"));
                                severityProps.setProperty("STATUS", "CLEAR");
                                severityProps.setProperty("VALUE", value);
                                if(msg!=null)
                                {
                                    severityProps.setProperty("MESSAGE", msg.toString());
                                 severityProps.put("RESULT",aRows);
                                }
                            }
                        }
                    }
                                        
                } catch (Exception ex) 
                {
                    AMLog.debug("CAM : notifyFaultModuleTableData : expMessage:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            
            // One call per attribute after all cells: attribute types "0" and "8" go to
            // applyThreshold with VALUE parsed as long, and other types go to applyPatternMatcher.
            // A CLEAR record passes its message. A failing record passes a link to its failing
            // rows with the group's header, stored through DebugStorageFramework when DB storage
            // is enabled and built by GenURLForHTML otherwise.
            if(attIdVsSeverity != null)
            {
                
               // Looked up once for all attributes, and used only in GenURLForHTML links.
               String resourceDisplayName =  DBUtil.getDisplaynameforResourceID(resourceid+"");
                for(String attId:attIdVsSeverity.keySet())
                {
                  Properties severityProps = attIdVsSeverity.get(attId);
                  String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];
                  if(severityProps != null )
                  {
                      if(attType.equals("0") || attType.equals("8"))
                      {
                           if(severityProps.get("STATUS").equals("CLEAR"))
                            {
                               apply.applyThreshold(resourceid, Integer.parseInt(attId), Long.parseLong((String)severityProps.get("VALUE")), collectiontime,(String)severityProps.get("MESSAGE"));
                           }
                           else 
                           {
                               String url = "";
                                if (DebugStorageFramework.isDbStorageEnabled()) {
                                    url = DebugStorageFramework.storeTableWithType((List) tableInfoMap.get(severityProps.getProperty("GROUPNAME") + "#HEADER"), (List) severityProps.get("RESULT"), String.valueOf(resourceid), "SNMP", FormatUtil.getString("am.webclient.snmp.url.display.message"));
                                } else {
                                    url= GenURLForHTML.genURLSNMPNetwork(collectiontime, resourceDisplayName, (String)severityProps.get("TABLENAME"), (List)tableInfoMap.get(severityProps.getProperty("GROUPNAME")+"#HEADER"), (List)severityProps.get("RESULT"), String.valueOf(resourceid),"SNMP","debug",severityProps.getProperty("TABLENAME")+"_"+attId);
                                }
                               
                               apply.applyThreshold(resourceid, Integer.parseInt(attId), Long.parseLong((String)severityProps.get("VALUE")), collectiontime,url);
                           }
                      } else 
                      {
                          if(severityProps.get("STATUS").equals("CLEAR"))
                            {
                                apply.applyPatternMatcher(resourceid, Integer.parseInt(attId), (String)severityProps.get("VALUE"), collectiontime,(String)severityProps.get("MESSAGE"));               
                           } 
                            else
                           {
                                String url = "";
                                if (DebugStorageFramework.isDbStorageEnabled()) {
                                    url = DebugStorageFramework.storeTableWithType((List) tableInfoMap.get(severityProps.getProperty("GROUPNAME") + "#HEADER"), (List) severityProps.get("RESULT"), String.valueOf(resourceid), "SNMP", FormatUtil.getString("am.webclient.snmp.url.display.message"));
                                } else {
                                    url = GenURLForHTML.genURLSNMPNetwork(collectiontime, resourceDisplayName, (String) severityProps.get("TABLENAME"), (List) tableInfoMap.get(severityProps.getProperty("GROUPNAME") + "#HEADER"), (List) severityProps.get("RESULT"), String.valueOf(resourceid), "SNMP", "debug", severityProps.getProperty("TABLENAME") + "_" + attId);
                                }

                               apply.applyPatternMatcher(resourceid, Integer.parseInt(attId), (String)severityProps.get("VALUE"), collectiontime,url);
                           }
                      }
                  }
                }
            }

          } catch (Exception e) 
          {
            AMLog.debug("CAM : Error occured notifyFaultModuleTableData  : " + e);
            e.printStackTrace();

          }

return true;
}
    /**
     * Maps a resource ID string to its CAMJob. scheduleMOsForDC and checkAndScheduleCAMJob add
     * entries, getCAMJob reads them and removeCAMJob drops them.
     */
    private static Map camJobMap = new HashMap();

    /**
     * Returns null when the resource has no job.
     */
    public static CAMJob getCAMJob(int resourceID) {
        return (CAMJob) camJobMap.get(String.valueOf(resourceID));
    }
    
    /**
     * Only the map entry is removed; the job is returned, and this method does not call stopJob on
     * it.
     */
    public static CAMJob removeCAMJob(int resourceID) {
        return (CAMJob) camJobMap.remove(String.valueOf(resourceID));
    }
    
    /**
     * Replaces the resource's job. An existing job is stopped, and a new CAMJob is run at once on
     * the calling thread and only then stored in camJobMap, so during that run getCAMJob still
     * returns the old job or null. Unlike scheduleMOsForDC, this method makes no scheduler call.
     * Returns true.
     */
    public static boolean checkAndScheduleCAMJob(int resourceID) {
        CAMJob camJ = getCAMJob(resourceID);
        if (camJ != null) {
            camJ.stopJob();
        }
        camJ = new CAMJob(resourceID);
        camJ.run();
        camJobMap.put(String.valueOf(resourceID), camJ);
        return true;
    }
}
