/*
 * Collects metrics for one Oracle database or pluggable-database monitor per getData call. A
 * static block parses an XML definition into three maps per monitor type: query group to ordered
 * queries, SQL text to result column names, and groups marked static. getData walks the groups in
 * file order and drops queries that do not fit the database version, role or global settings. It
 * rewrites placeholders, runs the rest on the connection passed in props, and turns rows into
 * name=value lines, delimited table blocks, a consolidated tablespace block, derived redo ratios
 * or batch inserts into local history tables. The insert path feeds threshold checking through
 * configuredAttributes and attIdVsSeverity, which insertPolledData turns into events. For RAC
 * nodes getData also decides which node is the common data container and maps shared child objects
 * onto the other nodes and the RAC resource.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;



/**
 * Each instance keeps threshold state for the resources it polls and its own helper object; the
 * parsed query maps, the static-collection flags, the table detail cache and the session counter
 * are static, so every instance reads and writes the same copies.
 */
public class OracleMonitoring {

    /**
     * Query group name to a Vector of query detail maps with keys "query", "version" and "key",
     * held in XML order because LinkedHashMap iterates in insertion order. getData depends on that
     * order: for example, its role tests only see dbRole once INSTANCEDETAILS has run. The map
     * stays null until initializeDataCollection runs for ORACLE-DB-server, and parseAndLoadData
     * only refills it when it is non-null.
     */
    private static LinkedHashMap tableQueryMap= null;
    /**
     * SQL text as written in the XML to the Vector of column names of its result, entry i naming
     * result column i+1. Because the key is the text, two groups holding identical SQL share one
     * entry and the one parsed later wins. getData looks the text up before rewriting any
     * placeholder, since the rewritten text would not be found here.
     */
    private static Hashtable queryMap = null;
    /**
     * Names of groups whose TABLE element has static="true". The stored value is always "false"
     * and only presence is tested; getData combines that test with collectstaticdata so these
     * groups run on a first poll or after collectData, not on every poll.
     */
    private static Hashtable staticTablesHash = null;
    /**
     * PDB counterparts of the three maps above. They are allocated and filled only when
     * initializeDataCollection is called with "OraclePDB", which the static block of this class
     * does not do.
     */
    private static LinkedHashMap tableQueryMapPDB= null;
    private static Hashtable queryMapPDB = null;
    private static Hashtable staticTablesHashPDB = null;
    /**
     * Integer resource id to "true" or "false". getData skips static groups while the entry is
     * "false", sets "true" just before a static group runs, adds "false" for a resource seen for
     * the first time, and turns "true" back to "false" after the poll. The result: on the first
     * poll static groups run once, later polls skip them, and collectData setting "true" lets them
     * run again.
     */
    private static Hashtable collectstaticdata = new Hashtable();
    /**
     * Resource type to the Properties built by populateTableProperties, filled lazily on first use
     * and never rebuilt; a type whose column lookup came back blank keeps an entry without an
     * insert statement for the life of the class.
     */
    private static HashMap oracleTableDetails = new HashMap();
    /**
     * getData puts each resource id that reached the end of its group loop here, as both key and
     * value.
     */
    private Hashtable conftable = new Hashtable();
    /**
     * Attribute id string to Properties holding VALUE (a Long), STATUS (CLEAR, WARNING or
     * CRITICAL) and MESSAGE (Properties of severity to accumulated HTML text).
     * applyThresholdForAttributes and getSeverityMessage write it while rows are bound;
     * insertPolledData reads it after the batch to raise events.
     */
    private Properties attIdVsSeverity = new Properties();
    /**
     * Attribute id string to the critical, warning and clear conditions and values loaded by
     * getConfiguredAttributeList; an attribute without an entry here gets no threshold event from
     * insertPolledData.
     */
    private HashMap configuredAttributes = new HashMap();
    /**
     * Keys of the dcErrors map returned by getData. DBSQLTIMEOUT maps to a comma list of group
     * names, DBSOCKETREADTIMEOUT to the group that failed, ACTIVESESSIONLIMITEXCEED to the session
     * count, and the two not-open keys map to their own names.
     */
    public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
    public static final String DBNOTOPENONSTANDBY = "DBNOTOPENONSTANDBY";
    public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
    public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
    public static final String ACTIVESESSIONLIMITEXCEED = "ACTIVESESSIONLIMITEXCEED";
    /**
     * Configuration attribute under which the stored list of groups lacking permission is read
     * through DBUtil.getConfigurationDetails near the start of getData.
     */
    public static final String TABLEPERMISSIONATTRID = "75615";
    /**
     * Attribute passed to the maintenance check made for a RAC node's existing common data
     * container.
     */
    public static final int AVAILABILITYID = 2400;
    /**
     * Number of sessions whose program name is the collector's own for the resource, summed from
     * SESSIONSUMMARY rows by insertPolledData or addRowsAndColumns. getData compares it with a
     * configured limit at its end. Being static, it is one counter for every instance and
     * resource.
     */
    public static int activeSessionCount = 0;
    
    /**
     * Helper that supplies column lists, column orders, component switches, global disable flags
     * and the last stored alert log record id.
     */
    OracleDataCollectionUtil oracleDCUtil = new  OracleDataCollectionUtil();


    /**
     * Discovery filter that getData applies to tablespace, scheduled job and user rows; while it
     * is null no row is filtered out.
     */
    public static DiscoveryFilters filter = null;
    static{        
        // Runs once at class load and fills only the ORACLE-DB-server maps, from Oracle.xml under
        // the conf/application folder of NmsUtil.AIM_ROOT.
        String xmlName = NmsUtil.AIM_ROOT+ File.separator+"conf"+File.separator+"application"+File.separator+"Oracle.xml";
        initializeDataCollection(xmlName, "ORACLE-DB-server");               
    }
    
    
    
    
    /**
     * Builds an instance with empty threshold maps; nothing is read until getData or
     * insertPolledData is called.
     */
    public OracleMonitoring(){
        
    }
    
 
    /**
     * Allocates fresh maps for the given monitor type and then parses xmlName into them. A type
     * other than the two known ones allocates nothing, and parseAndLoadData then drops the parsed
     * result. A repeated call replaces the map objects, so a caller still holding the old objects
     * keeps reading the old data.
     */
    public static void initializeDataCollection(String xmlName , String monType){
        if("ORACLE-DB-server".equals(monType)){
            tableQueryMap = new LinkedHashMap();
            queryMap = new Hashtable();
            staticTablesHash = new Hashtable();
        }
        else if("OraclePDB".equals(monType)){
            tableQueryMapPDB= new LinkedHashMap();
            queryMapPDB = new Hashtable();
            staticTablesHashPDB = new Hashtable();
        }

      parseAndLoadData(xmlName, monType);       
    }


    
    /**
     * Parses into local maps first and copies them into the static ones only after the whole walk,
     * so a file that fails to parse leaves the current maps as they were. Expected shape: root,
     * then one element per group holding a TABLE element (attributes name and static) and
     * QUERY-GROUP elements. Their element children are queries (sql, version, key), whose own
     * element children name result columns in order. The element names of queries and columns are
     * not checked.
     */
    public static void parseAndLoadData(String xmlName , String monType){
    	 LinkedHashMap tableQueryMapNew = new LinkedHashMap();
    	 Hashtable queryMapNew = new Hashtable();
    	 Hashtable staticTablesHashNew = new Hashtable();
         Document document = null;
         File file = new File(xmlName);
         try {
        	 DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
             builder.setErrorHandler(new SAXErrorHandler());
             // A parse or read failure is logged and leaves document null, so the method returns
             // before touching any map.
             document = builder.parse(file);
         } catch (Exception e) {
             AMLog.logOracleMonitorError("[OracleMonitoring parseAndLoadData] "+ApplnMonitorUtil.getString("Oracle data collector"), e);
         }

         if (document == null) {
             return;
         }
         Element root = document.getDocumentElement();
         // Merges adjacent text nodes so the child walks below meet a single text node between
         // elements.
         root.normalize();

         NodeList transactionList = root.getChildNodes();
         for (int i = 0; i < transactionList.getLength(); ++i) {
             Node transactionNode = transactionList.item(i);

             // Whitespace and comment nodes between group elements are skipped here and at every
             // level below.
             if (transactionNode.getNodeType() != Node.ELEMENT_NODE) {
                 continue;
             }
             Element transaction = (Element)transactionNode;
             NodeList childList = transaction.getChildNodes();
             // Collects this group's query detail maps in document order, which becomes the order
             // getData runs them in.
             Vector queryVector = new Vector();
             String tableName = null;
             String staticData = null;

             for (int j = 0; j < childList.getLength(); ++j) {
                 Node childNode = childList.item(j);
                 if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                     continue;
                 }
                 Element child = (Element)childNode;
                 // TABLE is matched case-sensitively while QUERY-GROUP ignores case. A group with
                 // several TABLE elements keeps the last name, but every static flag seen is
                 // recorded.
                 if (child.getNodeName().equals("TABLE")) {
                     tableName = child.getAttribute("name");
                     staticData = child.getAttribute("static");
                     // DOM getAttribute returns an empty string for an absent attribute, so a
                     // TABLE without static is not marked and this test never meets null.
                     if(staticData.equalsIgnoreCase("true")){
                     staticTablesHashNew.put(tableName, "false");
                     }
                 }
                 else if (child.getNodeName().equalsIgnoreCase("QUERY-GROUP")) {
                     NodeList queryList = child.getChildNodes();
                     for (int k = 0; k < queryList.getLength(); ++k) {
                         Node queryNode = queryList.item(k);
                         if (queryNode.getNodeType() != Node.ELEMENT_NODE) {
                             continue;
                         }
                         Element queryElement = (Element)queryNode;
                         // Absent sql, version or key attributes come back as empty strings. An
                         // empty version passes every version test in getData, and an empty key
                         // means the query is not gated by a global setting.
                         String queryToBeExecuted = queryElement.getAttribute("sql");
                         String version = queryElement.getAttribute("version");
                         String queryKey = queryElement.getAttribute("key");
                         // Each query keeps its SQL, version class and config key in its own map;
                         // getData reads them back under the keys query, version and key.
                         Map<String, String> queryDetails = new HashMap<>();
                         queryDetails.put("query", queryToBeExecuted);
                         queryDetails.put("version", version);
                         queryDetails.put("key", queryKey != null ? queryKey : "");
                         NodeList mapList = queryElement.getChildNodes();
                         Vector mapVector = new Vector();

                         for (int l = 0; l < mapList.getLength(); ++l) {
                             Node mapNode = mapList.item(l);
                             if (mapNode.getNodeType() != Node.ELEMENT_NODE) {
                                 continue;
                             }
                             Element mapElement = (Element)mapNode;

                             // Column names are kept in document order, which has to match the
                             // select list of the SQL, because getData reads result column index+1
                             // for entry index.
                             String columnName = mapElement.getAttribute("name");
                             mapVector.add(columnName);
                         }
                         
                         // Stored even when the query names no columns; getData then reads nothing
                         // from each row and adds an empty Properties per row.
                         queryMapNew.put(queryToBeExecuted, mapVector);
                         queryVector.add(queryDetails);
                     }
                 }

             }
                 // A group without TABLE is logged and dropped with all its queries. A repeated
                 // table name replaces the earlier group's queries, while LinkedHashMap keeps the
                 // earlier position in the order.
                 if (tableName != null) {
                 tableQueryMapNew.put(tableName, queryVector);
                 }else{
                     AMLog.logOracleMonitorInfo("[OracleMonitoring parseAndLoadData] "+ ApplnMonitorUtil.getString("Table Name not specified in Oracle.xml"));             
             }
         }
         // The existing map objects are cleared and refilled rather than replaced, so references
         // held elsewhere, such as the one getData takes for its group loop, point at the new
         // content.
         if("ORACLE-DB-server".equals(monType)) {
         	if(tableQueryMap != null) {
         		tableQueryMap.clear();
         		tableQueryMap.putAll(tableQueryMapNew);
         	}
         	if(queryMap != null) {
         		queryMap.clear();
         		queryMap.putAll(queryMapNew);
         	}
         	if(staticTablesHash != null) {
         		staticTablesHash.clear();
         		staticTablesHash.putAll(staticTablesHashNew);
         	}
         }
         else if("OraclePDB".equals(monType)) {
         	if(tableQueryMapPDB != null) {
         		tableQueryMapPDB.clear();
         		tableQueryMapPDB.putAll(tableQueryMapNew);
         	}
         	if(queryMapPDB != null) {
         		queryMapPDB.clear();
         		queryMapPDB.putAll(queryMapNew);
         	}
         	if(staticTablesHashPDB != null) {
         		staticTablesHashPDB.clear();
         		staticTablesHashPDB.putAll(staticTablesHashNew);
         	}
         }
    }

    /**
     * Returns the cached insert details for the type, building them on first request. On any
     * exception it logs and returns null, which makes insertPolledData skip the insert. A type
     * unknown to populateTableProperties still gets an entry, holding only an empty colVsTypes.
     */
    public Properties getTableDetails(String resourceType, int resourceId) {
        try {
            if(!oracleTableDetails.containsKey(resourceType))
                populateTableProperties(resourceType);

            return (Properties)oracleTableDetails.get(resourceType);
        }
        catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring getTableDetails] "+"RESOURCEID = "+resourceId, e);
        }
        return null;
    }

    /**
     * Builds, for one history table type, the insert statement, the target table name, the columns
     * whose values feed thresholds and the column-to-type map. getcolNameVsTypes fills colVsTypes
     * with column name to type plus a COLUMN_NAMES entry holding the joined names. The number of ?
     * in each statement is fixed, so the lookup must return exactly that many columns, for example
     * nineteen for SessionInfo.
     */
    public void populateTableProperties(String resourceType){

        Properties tableProps = new Properties();
        LinkedHashMap colVsTypes = new LinkedHashMap(); 

        // Only these eight types get an insert statement. When the column lookup yields blank
        // names the type is cached with neither PreparedStatement nor applyThesholdList.
        if(resourceType.equals("SESSIONINFO")) {

            oracleDCUtil.getcolNameVsTypes("SessionInfo",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement","insert into SessionInfo ("+columnNames+") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "SessionInfo");
                ArrayList applyThesholdList = new ArrayList();
                // CURSORS is looked up as an attribute name for the monitor type; the message
                // built for attribute 2450 in getSeverityMessage quotes this column together with
                // the threshold condition and value.
                applyThesholdList.add("CURSORS");
                tableProps.put("applyThesholdList", applyThesholdList);
            }
      
            
        }

        else if(resourceType.equals("SESSIONSUMMARY")) {

            oracleDCUtil.getcolNameVsTypes("SessionInfoExt",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            tableProps.put("PreparedStatement","insert into SessionInfoExt ("+columnNames+") values (?,?,?,?,?,?)");
        tableProps.put("DataTableName", "SessionInfoExt");
        ArrayList applyThesholdList = new ArrayList();
        applyThesholdList.add("COUNT");
        tableProps.put("applyThesholdList", applyThesholdList);
            }

        }

        else if(resourceType.equals("SESSIONWAITS")) {

            oracleDCUtil.getcolNameVsTypes("OracleSessionWaits",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            tableProps.put("PreparedStatement","insert into OracleSessionWaits ("+columnNames+") values (?,?,?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleSessionWaits");
        ArrayList applyThesholdList = new ArrayList();
        // Three columns of a waits row feed thresholds, each through its own attribute looked up
        // by column name; the messages built for attributes 2424 to 2426 in getSeverityMessage
        // quote session id, event and these values.
        applyThesholdList.add("WAIT_TIME");
        applyThesholdList.add("SECONDS_IN_WAIT");
        applyThesholdList.add("EVENT_OCCURRENCE");
        tableProps.put("applyThesholdList", applyThesholdList);
            }

        }

        else if(resourceType.equals("BUFFERGETS")) {




            oracleDCUtil.getcolNameVsTypes("OracleBufferGets", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement","insert into OracleBufferGets ("+columnNames+") values (?,?,?,?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleBufferGets");

        ArrayList applyThesholdList = new ArrayList();
        applyThesholdList.add("BUFFERGETSPEREXEC");
        tableProps.put("applyThesholdList", applyThesholdList);
            }

        }
        
        else if(resourceType.equals("DISKREADS")) {
            oracleDCUtil.getcolNameVsTypes("OracleDiskReads", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            tableProps.put("PreparedStatement","insert into OracleDiskReads ("+columnNames+") values (?,?,?,?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleDiskReads");
        
        ArrayList applyThesholdList = new ArrayList();
        applyThesholdList.add("DISKREADSPEREXEC");
        tableProps.put("applyThesholdList", applyThesholdList);
            }

        }

        else if(resourceType.equals("DBABLOCKERS")) {
            oracleDCUtil.getcolNameVsTypes("OracleBlockers",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            // Blocker and waiter rows get no threshold list, so insertPolledData only batches
            // them.
            tableProps.put("PreparedStatement","insert into OracleBlockers ("+columnNames+") values (?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleBlockers");
            }

        }
        else if(resourceType.equals("DBAWAITERS")) {
            oracleDCUtil.getcolNameVsTypes("OracleWaiters",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            tableProps.put("PreparedStatement","insert into OracleWaiters ("+columnNames+") values (?,?,?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleWaiters");
            }

        }
        
        else if(resourceType.equals("LOCKSTATICS")) {
            oracleDCUtil.getcolNameVsTypes("OracleLocks",colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES")!=null?(String)colVsTypes.get("COLUMN_NAMES"):"";
            
            if(StringUtils.isNotBlank(columnNames)) {
            tableProps.put("PreparedStatement","insert into OracleLocks ("+columnNames+") values (?,?,?,?,?,?,?,?,?,?,?)");
        tableProps.put("DataTableName", "OracleLocks");
        ArrayList applyThesholdList = new ArrayList();
        // The message built for attribute 2433 in getSeverityMessage quotes this column with the
        // object name, session id, user and serial of the row.
        applyThesholdList.add("LAST_CALL_MINUTE");
        tableProps.put("applyThesholdList", applyThesholdList);
            }

        }
        // Removing COLUMN_NAMES leaves only real columns. insertPolledData binds parameters in
        // this map's iteration order, so that order has to follow the column list written into the
        // insert statement.
        if (colVsTypes.containsKey("COLUMN_NAMES")) {
            colVsTypes.remove("COLUMN_NAMES");
        }
        tableProps.put("colVsTypes", colVsTypes);
        // Cached even when no statement was built, so a failed column lookup is not retried on
        // later polls.
        oracleTableDetails.put(resourceType,tableProps);
    }

    /**
     * Batch-inserts one history table's rows for the resource, each row a Properties keyed by
     * column name, and checks thresholds on the listed columns while binding. After the batch it
     * raises one event per threshold attribute that has configured limits, using the status, value
     * and message left in attIdVsSeverity. For SESSIONSUMMARY it also counts the collector's own
     * sessions into activeSessionCount; with resourceId -1 it only counts and inserts nothing.
     */
    public void insertPolledData(String monitorType, String tableName,ArrayList valuesList,Properties resourceDetails) {
        // resourceDetails must hold resourceId as an Integer and collectiontime as a Long; the
        // casts here and below fail otherwise.
        int resourceId = (Integer)resourceDetails.get("resourceId");

        Properties tableProps = getTableDetails(tableName ,resourceId);
        PreparedStatement ps = null;
        // The counter is cleared on every call whatever the table; only SESSIONSUMMARY rows add to
        // it again.
        activeSessionCount = 0;
        // Sessions are recognised by this program name, with a separate prefix for PDB monitors;
        // the resource id is appended, so for resource 10001 the name ends in _10001.
        String programName = "ApplicationsManager_OracleDB_" + String.valueOf(resourceId);
        if ("OraclePDB".equals(monitorType)) {
            programName = "ApplicationsManager_OraclePDB_" + String.valueOf(resourceId);
        }

        Connection con = null;
        // Without a statement, whether from an unknown type or a blank column list, nothing is
        // inserted and no threshold runs.
        if (tableProps!=null && tableProps.get("PreparedStatement")!= null) {
            try {

                // The connection comes from the local pool, not from the monitored database.
                con = AMConnectionPool.getConnection();
                ps = con.prepareStatement((String)tableProps.get("PreparedStatement"));
                long collectiontime = (Long)resourceDetails.get("collectiontime");
                ArrayList applyThesholdList  = (ArrayList)tableProps.get("applyThesholdList");
                LinkedHashMap colVsTypes = (LinkedHashMap)tableProps.get("colVsTypes");
                AMThresholdApplier apply = new AMThresholdApplier();


                // A row whose binding throws is logged and not added to the batch; the loop moves
                // on to the next row.
                for (Iterator it = valuesList.iterator();it.hasNext();) {
                    try {
                        Properties values = (Properties)it.next();
                        // Example: rows with PROGRAM equal to the program name and COUNT 3 and 2
                        // raise the counter to 5. A non-numeric COUNT throws, and the row is
                        // logged and skipped.
                        if ("SESSIONSUMMARY".equals(tableName) && programName.equals(values.getProperty("PROGRAM"))) {
                            activeSessionCount += Integer.parseInt(values.getProperty("COUNT"));
                        }
                        // With resource id -1 each row is only counted, before any parameter is
                        // bound.
                        if (resourceId == -1)
                            continue;
                        // Parameter positions follow the column map order starting at 1; every
                        // column takes a position, including those filled from context.
                        Iterator colIterator = colVsTypes.keySet().iterator();
                        int i = 1;
                        while(colIterator.hasNext()) {

                            boolean valueNotNull = true;
                            String colName = (String)colIterator.next();
                            String colType = (String)colVsTypes.get(colName);
                            // A missing column becomes the text "null". The numeric branches bind
                            // that as SQL NULL, while the string branch stores the word null.
                            String value = values.get(colName)!=null?((String)values.get(colName)).trim():"null";


                            // Resource id, collection time and, for SESSIONINFO, the component
                            // name come from the call rather than from the row.
                            if (colName.equalsIgnoreCase("Resourceid")) {
                                ps.setLong(i, resourceId);
                            }
                            else if (colName.equalsIgnoreCase("collectiontime")){
                                ps.setLong(i, collectiontime);
                            }
                            else if (colName.equalsIgnoreCase("componentname") && tableName.equals("SESSIONINFO")) {
                                ps.setString(i, "ORACLE");
                            }
                            else if ((colType.indexOf("INT") != -1) || (colType.indexOf("INTEGER") != -1)) {
                                if (value!=null && !value.equals("null") && !value.trim().equals("")) {
                                        ps.setLong(i, (long)Double.parseDouble(value));
                                }  
                                else {
                                    	ps.setNull(i, Types.INTEGER);
                                    valueNotNull = false;
                                }

                            }
                            else if ((colType.indexOf("FLOAT") != -1) || (colType.indexOf("DOUBLE") != -1)) {
                                if ((value!=null && !value.equals("null") && !value.trim().equals(""))) {
                                        ps.setDouble(i, Double.parseDouble(value));
                                }
                                else {
                                    ps.setNull(i, Types.DOUBLE);
                                    valueNotNull = false;
                                }
                            }
                            else {
                                // Every other column type binds the trimmed text as is.
                                ps.setString(i, value);
                            }

                            i++;

                            // Only columns in the threshold list with a non-null value reach
                            // applyThresholdForAttributes. The value is truncated to a long, so
                            // "7.8" is checked as 7. A failed attribute lookup or parse is logged
                            // and binding goes on.
                            if(applyThesholdList!=null && applyThesholdList.contains(colName)&&valueNotNull){
                                try{
                                    int attId = Integer.parseInt(AMAttributesCache.getAttributeId(colName, monitorType));
                                    applyThresholdForAttributes(attId,(long)Double.parseDouble(value),values);
                                }catch (Exception e){
                                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"This attribute in Oracle Monitoring failed while applying threshold :: "+colName+" "+value,e);
                                
                                }
                            }
                        }
                        // The row joins the batch only after all its columns were bound.
                        ps.addBatch();
                    }
                    catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
                    }
                }

                try {
                    // A BatchUpdateException logs only its chained exception. Either way the
                    // statement is closed and the threshold events below still run.
                    ps.executeBatch();
                }
                catch(BatchUpdateException ex){
                    if (ex.getNextException() != null) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"GetNextException for resourceID-->"+resourceId+" "+ex.getNextException().getMessage(), ex);
                    }
                }
                catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
                }
                finally {
                    try {
                        if(ps != null)
                            ps.close();
                    }
                    catch (Exception exp) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , exp);
                    }
                }
                // Events come after the insert so they reflect the severity reached over all rows.
                // CLEAR raises the plain event with the last value; other statuses pass the
                // message gathered for that status.
                if(applyThesholdList!=null && !applyThesholdList.isEmpty()){
                    try {
                        Iterator iterateThreshold = applyThesholdList.iterator();
                        while (iterateThreshold.hasNext()) {
                            String attributeName = (String)iterateThreshold.next();
                            int attId = -1;
                            try {
                                // If the lookup fails attId stays -1. That is never a
                                // configuredAttributes key, since that map holds only ids read
                                // from the fixed attribute list, so the attribute is passed over.
                                attId = Integer.parseInt(AMAttributesCache.getAttributeId(attributeName, monitorType));
                            } catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
                            

                            }

                            if(configuredAttributes.containsKey(String.valueOf(attId))) {
                                Properties severityProps = (Properties)attIdVsSeverity.get(String.valueOf(attId));
                                long value = (Long)severityProps.get("VALUE");
                                String status = (String)severityProps.get("STATUS");

                                if(status.equals("CLEAR")) {
                                    apply.applyThreshold(resourceId, attId, value, collectiontime);
                                    continue;
                                }

                                // The message is the text getSeverityMessage gathered for the
                                // current status, or empty when none was built.
                                String message = severityProps.get("MESSAGE")!=null?((Properties)severityProps.get("MESSAGE")).getProperty(status):"";

                                // For attribute 2433 the message gains one line per row of the
                                // newest waiters collection joined to lock rows of the same
                                // resource and time whose session is the holding session, quoting
                                // holding session, object and waiting session.
                                if (attId == 2433) {
                                    ResultSet rsLock = null;

                                    try {
                                        rsLock = AMConnectionPool.executeQueryStmt("select distinct WAITING_SESSION,HOLDING_SESSION,OBJECT_NAME from OracleWaiters waiters,OracleLocks blockers where waiters.COLLECTIONTIME=(select max(COLLECTIONTIME) from OracleWaiters) and waiters.RESOURCEID="+resourceId+" and blockers.RESOURCEID=waiters.RESOURCEID and blockers.COLLECTIONTIME=waiters.COLLECTIONTIME and blockers.SESSION_ID=waiters.HOLDING_SESSION");

                                        while(rsLock.next()) {
                                            long waitingSession = rsLock.getLong("WAITING_SESSION");
                                            long holdingSession = rsLock.getLong("HOLDING_SESSION");
                                            String objectName = rsLock.getString("OBJECT_NAME");
                                            message += FormatUtil.getString("am.webclient.oracle.blockedsession.rca",new String[] {String.valueOf(holdingSession) , objectName , String.valueOf(waitingSession)});
                                        }

                                    } catch (Exception e) {
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
                                    }
                                    finally {
                                        AMConnectionPool.closeResultSet(rsLock);
                                    }
                                }
                                apply.applyThreshold(resourceId, attId, value, collectiontime, message);
                            }
                        }
                    } catch (Exception exp) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , exp);
                    }
                }

            }
            catch (BatchUpdateException e) {
                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
                if (e.getNextException() != null) {
                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e.getNextException());
                }
            }
            catch(Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] "+"RESOURCEID = "+resourceId , e);
            }

        }
    }

    /**
     * Runs one full poll for the resource in props and returns a map with "toReturn" (the text
     * result) and "dcErrors" (keyed by the constants above). props must hold resourceid,
     * RESOURCETYPE, the open Connection and the DCComponents switches; it may hold
     * oracleQueryTimeout, host, port, isCDB and discoverPDB. The connection is closed in the
     * finally block, so the caller cannot reuse it. A missing connection or failed RAC lookup
     * produces only error lines.
     */
    public Map<String, Object> getData(Properties props) {
        
        // A sorted set, so the final TablesDoNotHavePermission line lists each group once in a
        // stable order.
        Set<String> tablesDoNotHavePermission = new TreeSet<String>();
        String tablesDoNotHavePermissionFromDB = "";
        Map<String,Object> retOutput= new HashMap<String,Object>();
        Map<String,String> dcErrors = new HashMap<String,String>();
        long dcStartTime = System.currentTimeMillis();
        int resourceid = Integer.parseInt(props.getProperty("resourceid"));
        String hostname = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
       hostname = props.getProperty("host");
        String monitorType = props.getProperty("RESOURCETYPE");

        Connection con = null;
        StringBuffer toReturn=new StringBuffer();
        Statement stmt = null;
        ResultSetMetaData rsMetaData = null;
        HashMap tableSpaceDetails = new HashMap();
        boolean tableSpaceDCFlag = false;
        List<String> errorsToIgnoreList = new ArrayList<String>();
        List<String> backupsToIgnoreList = new ArrayList<String>();
        List<String> ownersToIncludeList = new ArrayList<String>();
        List<String> ownersFromIncludeOwnerList = new ArrayList<String>();
        List<String> tempAndUndoTablespaceList = new ArrayList<String>();
        List<String> schemasNotToInclude = new ArrayList<String>();
        List<String> servicesToIncludeList = new ArrayList<String>();
        List<String> servicesToExcludeList = new ArrayList<String>();
        boolean isMigrationComplete = true;
       
        boolean queryPermissionError = false;
        String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";
        boolean dbNotOpenError = false;
        // "=" joins scalar name=value lines; "\t|" separates cells in table blocks.
        String delimiter ="=";
        String tableDelimiter = "\t|";
        
        // Global setting whose value lists the resource ids still waiting for the scheduled job
        // key change.
        String migrationKey = "OraclePDB".equals(monitorType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
        try {
            Properties resourceDetails = new Properties();
            resourceDetails.put("resourceId",resourceid);
            // Taken once, so every insert and event of this poll carries the same timestamp.
            resourceDetails.put("collectiontime",System.currentTimeMillis());
            // Base id of the non-PDB type, used to name the AM_ARGS table that receives isCDB.
            int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
            // Component name to Boolean switch; collectDataNow and collectDataNowForPDB decide
            // from it whether a group runs.
            Properties dcComponentsStatus = (Properties)props.get("DCComponents");

            // Stays 8 when the metadata call fails, which makes every version test treat the
            // server as its oldest release.
            int DBMajVersion=8;
            try
            {
                con = (Connection)props.get("Connection");
                try
                {
                    DatabaseMetaData dbm = con.getMetaData();
                    DBMajVersion = dbm.getDatabaseMajorVersion();
                }
                catch (Exception e)
                {
                	AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid , e);
                }
            }
            catch (Exception exc)
            {
            	AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid , exc);
            }

            String oracleRACResID = null;
            boolean isRACNode = false;
            Integer existingCommonDataContainerResID = -1;
            Integer newCommonDataContainerResID = -1;
            boolean isNodeEvicted = false;
            boolean dcError = false;
            boolean standaloneOracleMonitor = true;
            boolean isRACCommonContainer = false;
            // Non-PDB monitors check RAC membership first; PDB monitors keep the standalone
            // defaults.
            if (con != null ) {
            if (!"OraclePDB".equals(monitorType)) {
                // A null parent id is handled as a backend lookup failure, an empty one as a
                // standalone instance, and any other value as the RAC resource id.
                oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
                isRACNode = new OracleDBConnectionUtil().checkIfRACInstanceType(con, resourceid);

                if (oracleRACResID == null) {
                    dcError = true;
                } else if (!"".equalsIgnoreCase(oracleRACResID)) {
                    standaloneOracleMonitor = false;
                    int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
                    existingCommonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
                    if (existingCommonDataContainerResID == null) {
                        dcError = true;
                    } else if (!isRACNode) {
                        newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, true, false);
                        if (newCommonDataContainerResID == null) {
                            dcError = true;
                        } else {
                            isNodeEvicted = true;
                            props.setProperty("error", "Please check if this RAC node is available in the Cluster");
                        }
                    } else {
                        // For a live RAC node the container check is told whether the existing
                        // container is under maintenance for attribute 2400 at this collection
                        // time.
                        long collectiontime = (Long)resourceDetails.get("collectiontime");
                        newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, false,
                                DataCollectionControllerUtil.underMaintenance(String.valueOf(existingCommonDataContainerResID), AVAILABILITYID, collectiontime, "ORACLE-DB-server"));
                        if (newCommonDataContainerResID == null) {
                            dcError = true;
                        }
                    }
                }
                // Only lookup failures set this message; it surfaces in the error lines written by
                // the final else branch.
                if (dcError) {
                    props.setProperty("error", "Data collection failed due to Applications Manager backend database connectivity issues.");
                }
            }
            } else {
                dcError = true;
            }
            AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+ "resourceid : " + resourceid + ", isRACNode : " + isRACNode + ", isNodeEvicted : " + isNodeEvicted + ", dcError : " + dcError + ", newCommonDataContainerResID : " + newCommonDataContainerResID + ", existingCommonDataContainerResID : " + existingCommonDataContainerResID + ", error : " + props.getProperty("error"));

            if (con != null && !dcError) {
                stmt = con.createStatement();
                // Defaults to 60 seconds when props has no value or a non-numeric one. The same
                // timeout is set again on each prepared statement later.
                int oracleQueryTimeout = 60;
                try {
                    oracleQueryTimeout = props.getProperty("oracleQueryTimeout") != null ? Integer.parseInt(props.getProperty("oracleQueryTimeout")) : oracleQueryTimeout;
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid, e);
                }
                stmt.setQueryTimeout(oracleQueryTimeout);                
                // True only for the RAC node chosen as container; standalone and PDB monitors keep
                // -1 and get false.
                isRACCommonContainer = newCommonDataContainerResID == resourceid;
                // When the container moved to this node, alerts for the old container's entities
                // on attributes 3028 to 3031 are deleted.
                if (!standaloneOracleMonitor && isRACNode && monitorType.equals("ORACLE-DB-server") && !Objects.equals(existingCommonDataContainerResID, newCommonDataContainerResID)) {
                    FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID+"_3028");
                    FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID+"_3029");
                    FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID+"_3030");
                    FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID+"_3031");
                }
                // Loads this resource's limits into configuredAttributes before any insert needs
                // them.
                getConfiguredAttributeList(resourceid, monitorType);
                // Other monitor types keep this empty map, so no group runs and only the closing
                // lines are written.
                LinkedHashMap tableQueryMapTemp = new LinkedHashMap();
                if("ORACLE-DB-server".equals(monitorType)) {
                	tableQueryMapTemp = tableQueryMap;
                }
                else if("OraclePDB".equals(monitorType)) {
                	tableQueryMapTemp = tableQueryMapPDB;
                }

                
                // Stored text of group names found earlier without permission; the later tests on
                // it are substring searches.
                tablesDoNotHavePermissionFromDB =  DBUtil.getConfigurationDetails(String.valueOf(resourceid) , TABLEPERMISSIONATTRID);

                if (tableQueryMapTemp!=null) {
                    Iterator en = tableQueryMapTemp.keySet().iterator();

                    for (;en.hasNext();) {
                        boolean collectDataNow = false;

                        String tableName = (String)en.next();


                        if("ORACLE-DB-server".equals(monitorType)) {
                            collectDataNow = this.oracleDCUtil.collectDataNow(dcComponentsStatus, tableName);
                        }
                        else if("OraclePDB".equals(monitorType)) {
                            collectDataNow = this.oracleDCUtil.collectDataNowForPDB(dcComponentsStatus, tableName);
                        }

                        // A disabled group does not run, but permission problems stored from
                        // earlier polls are carried into the output. Example: stored text contains
                        // TablespaceStatus and TABLESPACESTATUS is disabled, so TablespaceStatus
                        // is added. For other groups any occurrence of the group name inside the
                        // stored text counts.
                        if (!collectDataNow) {
                        	try {
	                        	if(StringUtils.isNotBlank(tablesDoNotHavePermissionFromDB)) {
	                        		if("TABLESPACESTATUS".equalsIgnoreCase(tableName) || "TABLESPACESTATUSWITHOUTAUTOEXTENSION".equalsIgnoreCase(tableName)) {
	                        			if(tablesDoNotHavePermissionFromDB.contains("TablespaceDetails")) {
	                        				tablesDoNotHavePermission.add("TablespaceDetails");
	                        			}
	                        			if(tablesDoNotHavePermissionFromDB.contains("TablespaceStatus")) {
	                        				tablesDoNotHavePermission.add("TablespaceStatus");
	                        			}
	                        		}
	                        		else {
		                        		if(tablesDoNotHavePermissionFromDB.indexOf(tableName) != -1) {
		                        			tablesDoNotHavePermission.add(tableName);
		                        		}
	                        		}
	                        	}
                        	}
                        	catch(Exception e) {
                        		AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid+", Error while updating tablesDoNotHavePermission value. tablesDoNotHavePermission="+String.join(", ", tablesDoNotHavePermission) + ", tablesDoNotHavePermissionFromDB : "+tablesDoNotHavePermissionFromDB+", tableName="+tableName );
                        	}
                            continue;
                        }

                        // A static group runs only while collectstaticdata holds no "false" for
                        // the resource; PDB monitors use the map kept by OraclePDBMonitoring.
                        if("ORACLE-DB-server".equals(monitorType)) {
	                        if (staticTablesHash != null) {
	                            String flag = (String)staticTablesHash.get(tableName);
	                            if (flag!=null) {
	                                if (collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("false")) {
	                                    continue;
	                                }
	                                collectstaticdata.put(resourceid,"true");
	                            }
	                        }
                        }
                        else if("OraclePDB".equals(monitorType)) {
	                        if (staticTablesHashPDB != null) {
	                            String flag = (String)staticTablesHashPDB.get(tableName);
	                            if (flag!=null) {
	                                if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("false")) {
	                                    continue;
	                                }
	                                OraclePDBMonitoring.collectstaticdata.put(resourceid,"true");
	                            }
	                        }
                        }
                                                
                        // A group with no entry gets an empty Vector and yields no rows.
                        Vector queryVector = (tableQueryMapTemp.get(tableName))!=null?(Vector)(tableQueryMapTemp.get(tableName)):new Vector();
                        Vector queryOutput = new Vector();

                        // Versions already served by a keyed query in this group; every later
                        // query with the same version, keyed or not, is skipped.
                        Set<String> versionsHandledByKey = new HashSet<>();

                        // Global settings are read once per group, not once per query.
                        boolean useRmanStatus = "OracleBackupJobsStats".equals(tableName) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.usermanstatus.in11g");
                        String disableMonBackupType = DBUtil.getGlobalConfigValue("am.oracle.disbalemon.specificbackup");
                        backupsToIgnoreList = Arrays.asList(disableMonBackupType.split(","));
                        boolean monASMWithRedundancyLevel = DBUtil.getGlobalConfigValueasBoolean("am.oracle.monasm.withredundany.level");
                        boolean disableSpecificBackupType = "OracleBackupJobsStats".equals(tableName) && !"".equals(disableMonBackupType);
                        boolean excludeIdleWaitSession = DBUtil.getGlobalConfigValueasBoolean("am.oracle.exclude.idlewaitses");
                        
                        // Split on commas; these values are bound to the placeholders built by
                        // getModifiedPlanDetailsQuery.
                        schemasNotToInclude = Arrays.asList(DBUtil.getGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname").split(","));
                        for (int i=0; i<queryVector.size(); i++) {
                            Map<String, String> queryDetails = (Map<String, String>)queryVector.elementAt(i);
                            
                            if(queryDetails == null) continue;
                            
                            String sql = queryDetails.get("query");
                            servicesToIncludeList.clear();
                            servicesToExcludeList.clear(); 
                            // On a RAC node that is not the container, groups listed as shared
                            // objects are skipped so that only the container reports them.
                            if (!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName)) {                                
                                continue;
                            }
                            String version = queryDetails.get("version");
                            String queryKey = queryDetails.get("key");
                            
                            // A null version falls into the empty version class.
                            String versionKeyForOverride = version == null ? "" : version;
                            
                            // Only the first enabled query per version is run when queries carry a config key
                            if (queryKey != null && !queryKey.isEmpty()) {
                                // Example: queries A (version 12CAndAbove, key off), B (same
                                // version, key on) and C (same version, no key) run only B; an
                                // unkeyed query placed before B would still run.
                                if (versionsHandledByKey.contains(versionKeyForOverride)) {
                                    continue;
                                }
                                
                                boolean keyEnabled = DBUtil.getGlobalConfigValueasBoolean(queryKey);
                                if (!keyEnabled) {
                                    continue;
                                }
                                versionsHandledByKey.add(versionKeyForOverride);
                            } else {
                                // Unkeyed queries are never recorded, so several unkeyed queries
                                // of one version all run unless a keyed one took that version
                                // first.
                                if (versionsHandledByKey.contains(versionKeyForOverride)) {
                                    continue;
                                }
                            }
                            
                            // Skip queries not meant for this database version, role or configuration
                            if((DBMajVersion >= 19 && version.equalsIgnoreCase("Below19C")) || (DBMajVersion < 19 && version.equalsIgnoreCase("19CAndAbove"))
                                    || (DBMajVersion >= 18 && version.equalsIgnoreCase("Below18C")) || (DBMajVersion < 18 && version.equalsIgnoreCase("18CAndAbove"))
                            		|| (DBMajVersion >= 12 && version.equalsIgnoreCase("Below12C")) || (useRmanStatus && version.equalsIgnoreCase("Below12C")) || (!useRmanStatus && DBMajVersion < 12 && version.equalsIgnoreCase("12CAndAbove"))
                                    || tableName.equalsIgnoreCase("SESSIONWAITS") && excludeIdleWaitSession && version.equalsIgnoreCase("BASIC")
                                    || !excludeIdleWaitSession && version.equalsIgnoreCase("EXCLUDEIDLEWAITSESSIONS")
                                    || tableName.equalsIgnoreCase("OracleDiskGroups") && monASMWithRedundancyLevel && version.equalsIgnoreCase("BASIC")
                                    || !monASMWithRedundancyLevel && version.equalsIgnoreCase("REDUNDANCY_LEVEL")
                                    || (DBMajVersion >= 10 && version.equalsIgnoreCase("9i")) || (DBMajVersion < 10 && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION") || tableName.equalsIgnoreCase("DATABASESIZESTATISTICS")) && !version.isEmpty() && !version.matches("9i"))
                                    || (toReturn.indexOf("dbRole=PRIMARY") != -1 && version.equalsIgnoreCase("STANDBY"))
                                    || ((toReturn.indexOf("dbRole=PHYSICAL STANDBY") != -1 || toReturn.indexOf("dbRole=LOGICAL STANDBY") != -1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY") != -1) && version.equalsIgnoreCase("PRIMARY"))) {
                                continue;
                            }

                            Vector mapVector = new Vector();
                            if("ORACLE-DB-server".equals(monitorType)) {
                                // With tablespace auto extension switched on, the group without
                                // auto extension is dropped for this monitor type.
                                if(DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                    continue;
                                }
                                // The lookup uses the SQL as parsed, before any placeholder below
                                // is replaced.
                                mapVector = (Vector)queryMap.get(sql);
                            }
                                else if("OraclePDB".equals(monitorType)) {
                                if(DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                        continue;
                                    }
                                mapVector = (Vector)queryMapPDB.get(sql);
                            }
                                    
                            try {
                                // Single-column groups for AverageExecutions and
                                // InvalidIndexesCount have their own component switches. A missing
                                // column list throws here, and that query is logged and skipped.
                                if((mapVector.size()==1 && mapVector.elementAt(0).equals("AverageExecutions")) && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "AVERAGEEXECUTIONS")) {
                                    continue;
                                }
                                else if ((mapVector.size()==1 && mapVector.elementAt(0).equals("InvalidIndexesCount")) && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "InvalidIndexes")) {
                                    continue;
                                }
                            }
                            catch (Exception ex) {
                                AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid , ex);
                                continue;
                            }
                            try {
                                // After a connection-level failure no further query of this or any
                                // later group runs; the group loop itself stops at the
                                // empty-output check below.
                                if(dcErrors.get(DBSOCKETREADTIMEOUT) != null) {
                                    break;
                                }
                                // Queries on views that older releases lack are skipped by SQL
                                // text or group name. Tablespace groups are skipped once the
                                // database is known not to be open.
                                if (DBMajVersion < 10 &&
                                        (sql.indexOf("SCHEDULER_JOB_RUN_DETAILS") != -1
                                        || sql.indexOf("SCHEDULER_JOBS") != -1
                                        || sql.indexOf("SCHEDULER_RUNNING_JOBS") != -1
                                        || sql.indexOf("V$RMAN_BACKUP_JOB_DETAILS") != -1
                                        || sql.indexOf("V$ASM_DISK") != -1
                                        || sql.indexOf("v$recovery_area_usage") != -1)
                                        || (DBMajVersion < 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage12"))
                                        || (DBMajVersion < 11 && tableName.equals("OracleAlertLogList"))
                                        || (DBMajVersion == 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage"))
                                        || (dbNotOpenError && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")))) {
                                    continue;
                                }
                                    
                                    // On release 10 the recovery area group reads the flash
                                    // recovery area view instead.
                                    if (DBMajVersion == 10 && tableName.equals("OracleRecoveryAreaUsage")) {
                                        sql =  "SELECT FILE_TYPE,NUMBER_OF_FILES,PERCENT_SPACE_RECLAIMABLE,PERCENT_SPACE_USED FROM v$flash_recovery_area_usage order by FILE_TYPE";
                                    }

                                // Alert log queries get a record id or time window, ignore
                                // patterns and a row cap appended; the pattern values go into
                                // errorsToIgnoreList for binding below.
                                if((sql.indexOf("v$appman_alertlog_ext")!= -1) || (sql.indexOf("V$DIAG_ALERT_EXT")!= -1)){
                                    sql = getModifiedAlertLogQuery(sql, monitorType, resourceid, errorsToIgnoreList, resourceDetails, props);
                                }

                                // The setting is in minutes and the query expects seconds, so 5
                                // becomes 300.
                                if("ActiveLongRunningQueryDetails".equalsIgnoreCase(tableName) || "InActiveLongRunningQueryDetails".equalsIgnoreCase(tableName)) {
                                    long longRunningQueryTime = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.longrunningquery.time"));
                                    sql = sql.replace("%longRunningQueryTime%", ""+(longRunningQueryTime * 60));
                                }
                                // Include owners take precedence over exclude owners; each owner
                                // becomes one ? and its value is collected for binding. Example:
                                // am.oracle.includeowner "HR;SCOTT" gives " AND t.owner IN ( ?,
                                // ?)" with values HR and SCOTT. With neither setting the
                                // placeholder becomes an empty string.
                                if("OracleStaleObjects".equalsIgnoreCase(tableName)) {
                                    ownersToIncludeList = new ArrayList();
                                    ownersFromIncludeOwnerList = new ArrayList();
                                    StringBuilder ownerCondition = new StringBuilder();
                                    String includeOwnerValues = DBUtil.getServerConfigValue("am.oracle.includeowner");
                                    if(includeOwnerValues != null && includeOwnerValues.length() > 0) { 
                                        List<String> includeOwnerList = Arrays.asList(includeOwnerValues.split(";"));
                                        ownerCondition.append(" AND t.owner IN (");
                                        for (int k = 0; k < includeOwnerList.size(); k++) {
                                            if (k > 0) {
                                                ownerCondition.append(",");
                                            }
                                            ownerCondition.append(" ?");                        
                                            ownersFromIncludeOwnerList.add(includeOwnerList.get(k).trim());
                                        }
                                        ownerCondition.append(")");
                                    }
                                    else {
                                    // Exclude values go into ownersToIncludeList and are bound the
                                    // same way as include values.
                                    String ownerValues = DBUtil.getServerConfigValue("am.oracle.excludeowner");
                                    if(ownerValues != null && ownerValues.length() > 0) {
                                        List<String> ownerList = Arrays.asList(ownerValues.split(";"));
                                        ownerCondition.append("AND t.owner NOT IN (");
                                        for (int k = 0; k < ownerList.size(); k++) {
                                            if (k > 0) {
                                                ownerCondition.append(",");
                                            }
                                            ownerCondition.append(" ?");
                                            ownersToIncludeList.add(ownerList.get(k).trim());
                                        }
                                        ownerCondition.append(")");
                                    }
                                    
                                }
                                    sql = sql.replace("%ownerCondition%", ownerCondition.toString());
                                    AMLog.logOracleMonitorInfo("[OracleMonitoring getData] "+ "Stale Objects query for oracle running in " + resourceid + " is: " + sql);
                                }
                                // Plan details get one placeholder per excluded schema, bound
                                // below from schemasNotToInclude.
                                if("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)) {
                                	sql = getModifiedPlanDetailsQuery(sql, tableName, schemasNotToInclude);
                                }
                                // The service lists were cleared at the top of this query and are
                                // filled here for the binding below.
                                if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)){
                                    sql = getModifiedBufferGetsDiskReadsQuery(sql, tableName, monitorType, resourceid, servicesToIncludeList, servicesToExcludeList);
                                }

                                if("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
                                    sql = getModifiedJobQuery(sql, tableName, monitorType);
                                }

                                // The backup query's final ORDER BY becomes a NOT IN list of the
                                // backup types to ignore, bound from backupsToIgnoreList.
                                if(disableSpecificBackupType){
                                    sql = getQueryToDisableSpecificBackupType(sql,backupsToIgnoreList);    
                                }
                            }
                            catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid, e);
                            }
                            long beforequery = System.currentTimeMillis();
                            try {
                                        
                                // Queries with bound values use a prepared statement whose
                                // parameter order follows the placeholder order written by the
                                // rewrite methods; all other queries run on the shared statement.
                                if((sql.indexOf("v$appman_alertlog_ext")== -1) && (sql.indexOf("V$DIAG_ALERT_EXT")== -1) ) {
                                    if(disableSpecificBackupType){
                                        ps = con.prepareStatement(sql);
                                    	ps.setQueryTimeout(oracleQueryTimeout);
                                        for(int j =0; j< backupsToIgnoreList.size(); j++){
                                            ps.setString(j+1, backupsToIgnoreList.get(j));                    
                                        }
                                        rs = ps.executeQuery();
                                        }
                                            else if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
                                        ps = con.prepareStatement(sql);
                                        ps.setQueryTimeout(oracleQueryTimeout);
                                        int paramIndex = 1;
                                        if(!("OraclePDB".equals(monitorType))) {
                                        for (int listIndex = 0; listIndex < servicesToIncludeList.size(); listIndex++) {
                                            ps.setString(paramIndex++, servicesToIncludeList.get(listIndex));
                                                }
                                            for (int listIndex = 0; listIndex < servicesToExcludeList.size(); listIndex++) {
                                            ps.setString(paramIndex++, servicesToExcludeList.get(listIndex));
                                                }
                                            }
                                            rs = ps.executeQuery();
                                        }
                                    else if("OracleStaleObjects".equalsIgnoreCase(tableName) && (!ownersToIncludeList.isEmpty() || !ownersFromIncludeOwnerList.isEmpty())) {
                                        ps = con.prepareStatement(sql);
                                        ps.setQueryTimeout(oracleQueryTimeout);
                                        int paramIndex = 1;
                                        for(int j =0; j< ownersToIncludeList.size(); j++){
                                            ps.setString(paramIndex++, ownersToIncludeList.get(j));
                                        }
                                        for(int j =0; j< ownersFromIncludeOwnerList.size(); j++){
                                            ps.setString(paramIndex++, ownersFromIncludeOwnerList.get(j));
                                        }
                                        rs = ps.executeQuery();
                                    }else if("QueryExecutionPlanDetails".equalsIgnoreCase(tableName) && DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
                                        ps = con.prepareStatement(sql);
                                        for (int j = 0; j < schemasNotToInclude.size(); j++) {
                                            ps.setString(j + 1, schemasNotToInclude.get(j));
                                        }
                                        rs = ps.executeQuery();

                                    }
                                    else {  
                                        // The shared statement already carries the query timeout
                                        // set above.
                                        rs = stmt.executeQuery(sql);
                                    }
                                }
                                else {
                                    ps = con.prepareStatement(sql);
                                    ps.setQueryTimeout(oracleQueryTimeout);
                                    for(int j =0; j< errorsToIgnoreList.size(); j++){
                                        ps.setString(j+1, errorsToIgnoreList.get(j));                    
                                    }
                                    rs = ps.executeQuery();    
                                }    
                                
                                // Elapsed time of every query is logged; tablespace groups also
                                // log version and key to tell their alternative queries apart.
                                long querytime = System.currentTimeMillis() - beforequery;
                                if (querytime > 10*1000)  {    
                                    if (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+ "Query execution in the oracle server took " +(querytime/1000)+" seconds for the oracle running in "+hostname +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instancename")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+" for Table: "+tableName+ " [Version: "+version+", Key: "+(queryKey!=null?queryKey:"none")+"] while excuting this query: "+sql);
                                    }
                                    else {
                                        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+ "Query execution in the oracle server took " +(querytime/1000)+" seconds for the oracle running in "+hostname +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instancename")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+" for Table: "+tableName+ " while excuting this query: "+sql);                                        
                                    }
                                }
                                else {
                                    if (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {                                    
                                        AMLog.logOracleMonitorInfo("[OracleMonitoring getData] "+ "Query execution in the oracle server took " +(querytime/1000)+" seconds for the oracle running in "+hostname +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+" for Table: "+tableName+" [Version: "+version+", Key: "+(queryKey!=null?queryKey:"none")+"] while excuting this query: "+sql);
                                    }
                                    else {                                    
                                        AMLog.logOracleMonitorInfo("[OracleMonitoring getData] "+ "Query execution in the oracle server took " +(querytime/1000)+" seconds for the oracle running in "+hostname +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+" for Table: "+tableName+ " while excuting this query: "+sql);
                                    }
                                }
                            }
                            
                            catch (Exception e) {
                                            
                                // The message text decides the handling below; the checks run in
                                // order and the first break or continue ends it.
                                String error = e.getMessage();

                                AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"Query execution failed for oracle running in "+hostname  +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+" while excuting this query: "+sql+" with an error message: "+error, e);
                                    
                                // Treated as database not open: the error is recorded in dcErrors,
                                // later tablespace groups are skipped and tablespace availability
                                // alarms are cleared at the end.
                                if (error.indexOf("ORA-01219") != -1) {
                                    
                                    dbNotOpenError = true;
                                    dcErrors.put(DBNOTOPENERROR, DBNOTOPENERROR);
                                    break;
                                }
                                
                                // Missing table or view: the group is recorded as lacking
                                // permission and its SQL, HTML-encoded, is added to the message.
                                // error is replaced by the SQL here, so the checks below test the
                                // SQL text.
                                if (error.indexOf("ORA-00942")!=-1) {
                                    queryPermissionError = true;
                                    error = "<br>"+sql;
                                    // On release 12 and later the alert log group is recorded
                                    // under its own name OracleAlertLogListDiag.
                                    String permName = "OracleAlertLogList".equals(tableName) && DBMajVersion >= 12 ? "OracleAlertLogListDiag"
                                            : tableName;
                                    if (permName.equalsIgnoreCase("TABLESPACESTATUS") || permName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                        // The tablespace groups hold two kinds of query. One
                                        // starting with this select list is recorded as
                                        // TablespaceStatus, any other as TablespaceDetails.
                                        if(sql.indexOf("SELECT tablespace_name, contents,") != -1) {
                                            tablesDoNotHavePermission.add("TablespaceStatus");
                                        }
                                        else {
                                            tablesDoNotHavePermission.add("TablespaceDetails");
                                        }
                                    }
                                    else {
                                        tablesDoNotHavePermission.add(permName);
                                    }
                                    queryPermissionErrorMessage +=AMSecurityUtil.encodeHTML(error);
                                }
                                // Socket read timeout: the connection is removed from props and
                                // closed. When the retry setting is on, CheckAuthentication opens
                                // a new one into props and the same query runs once more with the
                                // same binding rules. A connection-type failure on that retry
                                // records DBSOCKETREADTIMEOUT and stops the group.
                                if(error.indexOf("Socket read timed out") != -1) {
                                    long querytime = System.currentTimeMillis() - beforequery;
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+"Query execution socket read timed out after "+(querytime/1000)+" seconds with resourceid:"+resourceid+" for queryGroup: "+tableName + " while excuting this query: " + sql);
                                    AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"Query execution failed for oracle running in "+hostname  +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+", oracle.retryquery.on.socketreadtimedout.error is enabled, while excuting this query: "+sql+" with an error message: "+error, e);
                                    props.remove("Connection");
                                    if (con != null) {
                                        try {
                                            con.close();
                                        } 
                                        catch (Exception e1) {
                                        	AMLog.logOracleMonitorError("", e1);
                                        }
                                        con = null;
                                    }   
                                    if (DBUtil.getGlobalConfigValueasBoolean("oracle.retryquery.on.socketreadtimedout.error")) {
                                        Properties dcProps = new OracleDataCollector().CheckAuthentication(props); 
                                        props.putAll(dcProps);
                                        // Later queries of this poll use the new connection and
                                        // statement, which the finally block closes.
                                        if(props.get("Connection")!=null) {
                                            try {
                                                con = (Connection)props.get("Connection");                                    
                                                if(con != null) {
                                                    beforequery = System.currentTimeMillis();
                                                    stmt = con.createStatement();
                                                    stmt.setQueryTimeout(oracleQueryTimeout);
                                                    if(sql.indexOf("v$appman_alertlog_ext")== -1 && sql.indexOf("V$DIAG_ALERT_EXT") == -1) {
                                                        if(disableSpecificBackupType){
                                                            ps = con.prepareStatement(sql);
                                                            ps.setQueryTimeout(oracleQueryTimeout);
                                                            for(int j =0; j< backupsToIgnoreList.size(); j++){
                                                                ps.setString(j+1, backupsToIgnoreList.get(j));                    
                                                            }
                                                            rs = ps.executeQuery();
                                                        }else if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
                                                            ps = con.prepareStatement(sql);
                                                            ps.setQueryTimeout(oracleQueryTimeout);
                                                            int paramIndex = 1;
                                                            if (!("OraclePDB".equals(monitorType))) {
                                                                for (int listIndex = 0; listIndex < servicesToIncludeList.size(); listIndex++) {
                                                                    ps.setString(paramIndex++, servicesToIncludeList.get(listIndex));
                                                                }
                                                                for (int listIndex = 0; listIndex < servicesToExcludeList.size(); listIndex++) {
                                                                    ps.setString(paramIndex++, servicesToExcludeList.get(listIndex));
                                                                }                                                       
                                                            }
                                                            rs = ps.executeQuery();                                              
                                                        }else if("QueryExecutionPlanDetails".equalsIgnoreCase(tableName) && DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
                                                            ps = con.prepareStatement(sql);
                                                            for (int j = 0; j < schemasNotToInclude.size(); j++) {
                                                                ps.setString(j + 1, schemasNotToInclude.get(j));
                                                            }
                                                            rs = ps.executeQuery();
                                                        }else if("OracleStaleObjects".equalsIgnoreCase(tableName) && (!ownersToIncludeList.isEmpty() || !ownersFromIncludeOwnerList.isEmpty())) {
                                                            ps = con.prepareStatement(sql);
                                                            ps.setQueryTimeout(oracleQueryTimeout);
                                                            int paramIndex = 1;
                                                            for(int j =0; j< ownersToIncludeList.size(); j++){
                                                                ps.setString(paramIndex++, ownersToIncludeList.get(j));
                                                            }
                                                            for(int j =0; j< ownersFromIncludeOwnerList.size(); j++){
                                                                ps.setString(paramIndex++, ownersFromIncludeOwnerList.get(j));
                                                            }
                                                            rs = ps.executeQuery();
                                                        }
                                                        else {
                                                            rs = stmt.executeQuery(sql);
                                                        }
                                                    }
                                                    else {
                                                        ps = con.prepareStatement(sql);
                                                        ps.setQueryTimeout(oracleQueryTimeout);
                                                        for(int j =0; j< errorsToIgnoreList.size(); j++){
                                                            ps.setString(j+1, errorsToIgnoreList.get(j));
                                                        }
                                                        rs = ps.executeQuery();
                                                    }                                            
                                                }
                                            }
                                            catch(Exception exc) {
                                                error = exc.getMessage();
                                                AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"In Socket Read Error Retry Attempt: Query execution failed for oracle running in "+hostname  +" at port: "+ props.getProperty("port")+" while using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+" with ResourceID "+resourceid+", oracle.retryquery.on.socketreadtimedout.error is enabled, while excuting this query: "+sql+" with an error message: "+error,exc);
                                                // The same connection-type messages as the first
                                                // attempt decide whether the retry failure ends the
                                                // group.
                                                if(error.indexOf("Socket read timed out") != -1 || error.indexOf("Closed") !=-1 || error.indexOf("IO Error: Connection timed out") !=-1 || error.indexOf("Connection reset") != -1
                                                        || (error.indexOf("ORA-02392") != -1 && exc.toString().indexOf("exceeded session limit") != -1)) {
                                                    querytime = System.currentTimeMillis() - beforequery;                                                
                                                    dcErrors.put(DBSOCKETREADTIMEOUT,tableName);
                                                    AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+" In Socket Read Error Retry Attempt: Query execution failed due to the error -> "+error + " -> after "+(querytime/1000)+" seconds with resourceid:"+resourceid+" for queryGroup: "+tableName+" while excuting this query: "+ sql);                                                    
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // Without the retry setting the group that timed out is
                                        // recorded and the query loop stops.
                                        dcErrors.put(DBSOCKETREADTIMEOUT,tableName);
                                        break;
                                    }
                                }
                                else if(error.indexOf("Closed") !=-1 || error.indexOf("IO Error: Connection timed out") != -1 || error.indexOf("Connection reset") != -1
                                        || (error.indexOf("ORA-02392") != -1 && e.toString().indexOf("exceeded session limit") != -1)) {
                                        dcErrors.put(DBSOCKETREADTIMEOUT,tableName);
                                        break;
                                }
                                    
                                    
                                // A query cancelled by its timeout adds the group to a comma list,
                                // e.g. "TABLESPACESTATUS,OracleUsers", and the next query runs.
                                if((error.indexOf("ORA-01013") != -1) && (e.toString().indexOf("java.sql.SQLTimeoutException") != -1)) {
                                    long querytime = System.currentTimeMillis() - beforequery;
                                    dcErrors.put(DBSQLTIMEOUT ,dcErrors.get(DBSQLTIMEOUT)==null?tableName:dcErrors.get(DBSQLTIMEOUT)+","+tableName);
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+"DBSQLTIMEOUT :: Query execution timed out due to ORA-01013 error after "+(querytime/1000)+" seconds with resourceid:"+resourceid+" for queryGroup: "+tableName+" while excuting this query: "+ sql);
                                    continue;
                                }

                                // Any other failure closes what was opened and moves on to the
                                // next query.
                                if (rs != null) {
                                    try {
                                        rs.close();
                                    }
                                    catch (Exception e1) {
                                
                                    }
                                    rs = null;
                                }
                                if (ps!=null) {
                                    try {
                                        ps.close();
                                    }
                                    catch (Exception e1) {
                                
                                    }
                                    ps = null;
                                }
                                
                                
                                continue;
                                        
                                    }
                            
                            
                            
                               
                            
                                            
                            // Reached only after a successful execution, with rs holding the
                            // result.
                            rsMetaData = rs.getMetaData();
                            
                            
                            Vector rr = new Vector();
                            HashMap<String,String> attributeValues = new HashMap<String,String>();
                            String jobName = "";
                            try {
                                // The migration state is read for each scheduled jobs query and
                                // kept for the later groups of this poll.
                                if (tableName.equalsIgnoreCase("OracleScheduledJobs")){
                                    String resourceIdStr = String.valueOf(resourceid);
                                    String  migrationPendingResids = DBUtil.hasGlobalConfigValue(migrationKey) ? DBUtil.getGlobalConfigValue(migrationKey) : "";

                                    boolean migrationPending = false;
                                    // Example: setting "101, 202" with resource 202 is pending, so
                                    // isMigrationComplete becomes false; "202" alone also matches,
                                    // while "2020" does not.
                                    if (migrationPendingResids != null && !migrationPendingResids.trim().isEmpty()) {
                                        String trimmedResids = migrationPendingResids.trim();
                                        if (trimmedResids.contains(",")) {
                                            String[] residArray = trimmedResids.split(",");
                                            for (String resid : residArray) {
                                                if (resid != null && resid.trim().equals(resourceIdStr)) {
                                                    migrationPending = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            migrationPending = trimmedResids.equals(resourceIdStr);
                                        }
                                    }

                                    isMigrationComplete = migrationPending ? false : true;
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Each result row becomes one Properties keyed by the names in
                            // mapVector.
                            while (rs.next()) {

                                Properties pp = new Properties();

                                        if (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                            String contents = rs.getString("contents");
                                            boolean disableTempTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert");
                                            boolean disableUndoTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert");
                                            // Only the status query, recognised by its select
                                            // list, feeds the temp and undo list, and only when
                                            // the matching disable setting is on.
                                            int queryindex =  sql.indexOf("SELECT tablespace_name, contents,");
                                            if(queryindex != -1 && disableTempTablespaceAlert && "TEMPORARY".equalsIgnoreCase(contents)) {
                                                tempAndUndoTablespaceList.add(rs.getString(1));
                                            }
                                            if(queryindex != -1 && disableUndoTablespaceAlert && "UNDO".equalsIgnoreCase(contents)) {
                                                tempAndUndoTablespaceList.add(rs.getString(1));
                                            }                                            

                                            // The filter sees tablespace name and contents; a row
                                            // that does not match is dropped before any column is
                                            // read.
                                            attributeValues.put(OracleDBConnectionUtil.ORACLE_FILTER_ARGS[0], rs.getString("tablespace_name"));
                                            attributeValues.put(OracleDBConnectionUtil.ORACLE_FILTER_ARGS[1], rs.getString("contents"));
                                            if (filter != null && !filter.doesDiscoveryPatternMatches("TABLESPACE", attributeValues))
                                                continue;
                                        }
                                if (tableName.equalsIgnoreCase("OracleScheduledJobs")){
                                     jobName = "ORACLE-DB-server".equals(monitorType) ? rs.getString("job_name") : "OraclePDB".equals(monitorType) ? rs.getString("jobname") : "";
                                    String jobOwner = rs.getString("owner");
                                    // The owner prefix is removed for the filter, so owner HR with
                                    // job HR_NIGHTLY gives NIGHTLY.
                                    String jobNameForFilter = (jobOwner != null && jobName.startsWith(jobOwner + "_")) ? jobName.substring(jobOwner.length() + 1) : jobName;
                                    attributeValues.put(OracleDBConnectionUtil.ORACLE_FILTER_ARGS[2], jobNameForFilter);
                                    attributeValues.put(OracleDBConnectionUtil.ORACLE_FILTER_ARGS[3], rs.getString("currentstate"));
                                    if (filter != null && !filter.doesDiscoveryPatternMatches("SCHEDULEDJOBS", attributeValues))
                                        continue;
                                }
                                if (tableName.equalsIgnoreCase("OracleUsers")) {
                                    attributeValues.put(OracleDBConnectionUtil.ORACLE_FILTER_ARGS[4], rs.getString("USERNAME"));
                                    // User rows are filtered on their USERNAME alone.
                                    if (filter != null && !filter.doesDiscoveryPatternMatches("USERS", attributeValues))
                                        continue;
                                }
                                
                                // Result column index+1 is read for entry index of mapVector, so
                                // the column list has to follow the select list.
                                for (int index = 0;index<mapVector.size(); index++) {
                                    String mapName = (String)mapVector.elementAt(index);
                                    String value = rs.getString(index+1);
                                    String columnTypeName = rsMetaData.getColumnTypeName(index+1);
                                    int columnType = rsMetaData.getColumnType(index+1);
                                            
                                    // Decimal values are rounded to two places half up: "3.14159"
                                    // becomes "3.14", "2.005" becomes "2.01" and "1.50" becomes
                                    // "1.5". If BigDecimal cannot parse the text, it is rounded to
                                    // a whole number instead.
                                    if (Types.NUMERIC == columnType && value != null && (value.indexOf(".") != -1) ) {
                                        try {
                                            BigDecimal instance = new BigDecimal(value);
                                            instance = instance.setScale(2, RoundingMode.HALF_UP);
                                            value = "" + instance.doubleValue();
                                        }
                                        catch (Exception e) {
                                            double val = Double.parseDouble(value);
                                            long convertedVal = Math.round(val);
                                                    value = String.valueOf(convertedVal);
                                        }
                                    }
                                    else if (columnTypeName!=null && columnTypeName.equals("NUMBER") && value != null) {
                                        double val = Double.parseDouble(value);
                                        long convertedVal = Math.round(val);
                                                value = String.valueOf(convertedVal);
                                    }
                                    else if(columnTypeName != null && columnTypeName.equals("VARCHAR2") && (value==null || value.isEmpty())) {
                                        byte[] raw = rs.getBytes(index+1);
                                        if (raw != null) {
                                            value = new String(raw, StandardCharsets.UTF_8);
                                        }
                                    }
                                    // A missing error on an archive destination reads "No Errors";
                                    // any other missing value becomes empty and later prints as
                                    // "-".
                                    if (value == null && "OracleArchiveDestDetails".equals(tableName) && "Error".equalsIgnoreCase(mapName) ) {
                                        value  = "No Errors";
                                    }
                                    if(value==null)
                                     value = "";

                                    // For jobs not yet migrated the full job name is also carried
                                    // as UpdatedPrimaryKey.
                                    if("OracleScheduledJobs".equals(tableName)){
                                        if(!isMigrationComplete){
                                            pp.put("UpdatedPrimaryKey",jobName);
                                        }
                                            // Display name is the text after the first underscore,
                                            // so HR_NIGHTLY gives NIGHTLY; a name without
                                            // underscore is kept whole.
                                            pp.put("display name",jobName.substring(jobName.indexOf('_')+1).trim());
                                        }
                                    pp.put(mapName,value);

                                    }
                                    rr.add(pp);
                                    }

                                // Each successful query adds one Vector of rows, so a group with
                                // several queries gives several vectors in queryOutput.
                                queryOutput.add(rr);
                                    
                                if (rs != null) {
                                    try {
                                        rs.close();
                                    }
                                    catch (Exception e1) {
                                
                                    }
                                    rs = null;
                                }
                                if (ps != null) {
                                    try {
                                        ps.close();
                                    }
                                    catch (Exception e1) {
                                
                                    }
                                    ps = null;
                                }
                                }
                                // A group with no rows: after a connection failure the group loop
                                // stops. Once any query of the poll timed out, or this group lacks
                                // permission, the group is skipped. Other empty groups are skipped
                                // unless named below; those still write their empty table blocks.
                                if(queryOutput.isEmpty() || (queryOutput.size() == 1 && ((Vector)queryOutput.get(0)).isEmpty())) {
                                    if(dcErrors.get(DBSOCKETREADTIMEOUT) != null) {
                                        break;
                                    }
                                    if(dcErrors.get(DBSQLTIMEOUT) != null || tablesDoNotHavePermission.contains(tableName)) {
                                        continue;
                                    }

                                    // With lock and wait collection globally disabled, an empty
                                    // lock group clears the lock alarm.
                                    if(this.oracleDCUtil.getGlobalDisableDataCollection(monitorType, "LOCKANDWAITS") && (tableName.equals("LOCKSTATICS"))) {
                                        clearAlarmsofLocks(resourceid, monitorType, (Long)resourceDetails.get("collectiontime"));        
                                    }
                                    
                                    if(!(tableName.matches("OracleAlertLogList|OracleUsers|OracleProcess|OracleInvalidObjects|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION|OracleScheduledJobs|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects"))) {
                                        continue;
                                    }
                                }
                                
                                try {
                                    // Scalar groups write every column as a name=value line.
                                    if(tableName.matches("INSTANCEDETAILS|SGADETAILS|JAVAPOOL|SGASTATUS|INSTANCESTATUS|REDODETAILS|DATABASESIZESTATISTICS|SESSIONSTATUS")) {
                                              iterateAndAddColumns(queryOutput, toReturn, delimiter, resourceid);
                                        if(tableName.equals("INSTANCEDETAILS")) {
                                            // Example: controlFileType=STANDBY with
                                            // dbRole=PHYSICAL STANDBY and openMode=MOUNTED records
                                            // DBNOTOPENONSTANDBY and keeps dbNotOpenError set. The
                                            // same roles without MOUNTED record the error but
                                            // clear the flag.
                                            if ((toReturn.indexOf("controlFileType=STANDBY") != -1) && (toReturn.indexOf("dbRole=PHYSICAL STANDBY") != -1 || toReturn.indexOf("dbRole=LOGICAL STANDBY") != -1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY") != -1)) {
                                                dcErrors.put(DBNOTOPENONSTANDBY, DBNOTOPENONSTANDBY);
                                                dbNotOpenError = true;
                                                if (toReturn.indexOf("openMode=MOUNTED") == -1) {
                                                    dbNotOpenError = false;
                                                }
                                            }
                                        }
                                    }
                                    else if(tableName.matches("PGA_STATS|OracleRPODetails|OracleBackUpJobsCount")) {
                                        // These groups turn name and value columns into lines
                                        // through the helper.
                                        this.oracleDCUtil.getNameVsValues(queryOutput, toReturn, delimiter);
                                    }                                        
                                    
                                    else if (OracleDataCollectionUtil.confTablesList.contains(tableName) || ("OraclePDB".equals(monitorType) && OracleDataCollectionUtil.confTablesListSpecificToPDB.contains(tableName))) {
                                        if(!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName)){
                                            continue;
                                        }
                                        addRowsAndColumns(queryOutput, toReturn, tableDelimiter, tableName, resourceDetails, monitorType, isMigrationComplete);
                                    }
                                    else if(tableName.matches("TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION") && !dbNotOpenError) {
                                        tableSpaceDCFlag = true;
                                        if(!standaloneOracleMonitor && !isRACCommonContainer){                                    
                                            continue;
                                        }
                                        combineQueryValues(queryOutput, tableSpaceDetails, "tableSpaceName",resourceid);
                                    
                                    }                                    
                                    else if("REDOPERFORMANCE".equals(tableName)) {
                                            calculateUsingRawValues(queryOutput, toReturn, delimiter, tableName, resourceDetails);
                                    }
                                    else {                                                                     
                                        // Every remaining group is inserted into its history
                                        // table.
                                        iterateAndInsertData(queryOutput, resourceDetails, monitorType, tableName, resourceid);
                                    
                                    }
                                }
                                catch (Exception e) {
                                    AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"RESOURCEID = "+resourceid , e);
                                }
                                        
                             
                        }
                            
                    
                    
                    
                    String dcSocketErrorTableName = dcErrors.get(DBSOCKETREADTIMEOUT) == null ? "" : dcErrors.get(DBSOCKETREADTIMEOUT);
                    String dcTimeOutErrorTableName = dcErrors.get(DBSQLTIMEOUT) == null ? "" : dcErrors.get(DBSQLTIMEOUT);
                    // Consolidation also requires that a tablespace group was processed and that
                    // no timed-out group name contains TABLESPACE.
                    boolean consolidateTablespaceData = tableSpaceDCFlag && (!"TABLESPACESTATUS".equalsIgnoreCase(dcSocketErrorTableName) || !"TABLESPACESTATUSWITHOUTAUTOEXTENSION".equalsIgnoreCase(dcSocketErrorTableName)) && (dcTimeOutErrorTableName.indexOf("TABLESPACE") == -1? true : false);
                    // The consolidated block is written only by standalone or container monitors,
                    // when the database is open and a tablespace component switch is on.
                    if((standaloneOracleMonitor || isRACCommonContainer) && dcComponentsStatus!=null && !dbNotOpenError && consolidateTablespaceData && ((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean)dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean)dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus")))) {
                        
                        // Temp and undo figures overwrite entries already merged, so these calls
                        // must follow combineQueryValues; tablespaces not merged earlier are only
                        // logged.
                        getTemporaryTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
                        getUndoTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
                        getConsolidatedData(tableSpaceDetails, toReturn, tableDelimiter, "TableSpace", monitorType,resourceid);
                    }
                    // The permission message lists each failed SQL.
                    if(queryPermissionError) {
                        toReturn.append("script_message="+queryPermissionErrorMessage+"\n");                        
                    }
                    // When the database is not open, or tablespace data was not consolidated while
                    // a tablespace switch is on, the availability alarms of the tablespace rows
                    // are cleared, unless alerts are suppressed for maintenance.
                    if (dbNotOpenError || (dcComponentsStatus!=null && !consolidateTablespaceData)) {
                        if(( dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean)dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean)dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus"))) {
                            if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid))){
                        clearTablespaceAlarmsForNotOpen(String.valueOf(resourceid), monitorType);
                    }
                }
                    }
                    // Threshold settings of the temp and undo tablespaces found above are removed
                    // when either disable setting is on.
                    if (DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert") || DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert")) {
                        if(!tempAndUndoTablespaceList.isEmpty()){
                            removeTempTablespaceAlarmConfiguration(String.valueOf(resourceid), tempAndUndoTablespaceList);
                        }
                    }
                    conftable.put(resourceid,resourceid);
                    // A resource with no static flag yet gets "false" here, so its static groups
                    // wait for collectData.
                    if("ORACLE-DB-server".equals(monitorType)) {
                    if(!collectstaticdata.containsKey(resourceid)) {
                        collectstaticdata.put(resourceid,"false");
                    }
                    }
                    else if("OraclePDB".equals(monitorType)) {
                        if(!OraclePDBMonitoring.collectstaticdata.containsKey(resourceid)) {
                            OraclePDBMonitoring.collectstaticdata.put(resourceid,"false");
                    }
                }

                 // The CDB check runs for release 12 and later on standalone or container monitors
                 // of the non-PDB type.
                 String dbType = "Non-CDB";
                    if ("ORACLE-DB-server".equals(monitorType) && DBMajVersion >= 12 && (isRACCommonContainer || standaloneOracleMonitor)) {
                        // isCDB is written to the AM_ARGS table only when it differs, ignoring
                        // case, from the value of the last poll.
                        if (!props.getProperty("isCDB").equalsIgnoreCase(props.getProperty("isCDBValueInLastPoll"))) {
                        PreparedStatement pstmt = null;

                        try {
                            String cdb = props.getProperty("isCDB");
                            // The column name is escaped for the backend database before use.
                            pstmt = AMConnectionPool.getPreparedStatement("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("isCDB")+"= ? where RESOURCEID= ?");
                            pstmt.setString(1,cdb);
                            pstmt.setInt(2,resourceid);
                            AMConnectionPool.executeUpdateStmt(pstmt);
                        }
                        catch (Exception e) {
                            AMLog.logOracleMonitorError("", e);
                        }
                        finally{
                            AMConnectionPool.closePreparedStatement(pstmt);
                        }
                    }
                        dbType = "yes".equalsIgnoreCase(props.getProperty("isCDB")) ? "CDB" : "Non-CDB";

                    // For a CDB, unless the connection failed during this poll, services are
                    // refreshed and PDBs are listed as child resources when discoverPDB is yes.
                    if ("CDB".equalsIgnoreCase(dbType) && dcErrors.get(DBSOCKETREADTIMEOUT) == null){
                        // Refreshes DBUtil.resourceIDVsServices for this resource before the PDB
                        // loop reads it.
                        OracleDBConnectionUtil.setResourceIDVsServices(resourceid, con);
                        ResultSet rsMultitenant = null;
                        try {
                            
                            if ("yes".equalsIgnoreCase(props.getProperty("discoverPDB"))){
                                    toReturn.append("<--childresource OraclePDB starts-->\n");                                         
                                    String pdbList = "";
                                    List<String> tempList = new ArrayList<String>();
                                    int oraclePDBBaseId = NewMonitorUtil.getBaseId("OraclePDB");
                                    String pdb = "";
                                    String pdbInstanceName = "";
                                    String host = props.getProperty("host");
                                    int port = Integer.parseInt(props.getProperty("port"));
                                    int oracleSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
                                   // Read again here without a fallback, so a PDB listing needs
                                   // oracleQueryTimeout and oracleSocketTimeout in props.
                                   oracleQueryTimeout =  Integer.parseInt(props.getProperty("oracleQueryTimeout") );
                                    long oracleMonitorResourceID = -1;
                                    long oraclePDBMonitorResourceID = -1;
                                    boolean isPDBAlreadyAdded = false;
                                    // Header of the child resource rows; fields are separated by
                                    // "|".
                                    toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-instance|@Argument-port|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-allowEdit\n");


                                    // One row per PDB with its service created earliest, skipping
                                    // the root and seed containers whose con_id is 1 and 2.
                                    String query = "SELECT pdbName, instanceName FROM (SELECT p.NAME AS pdbName, s.name as instanceName, s.creation_date AS earliest_creation_time, ROW_NUMBER() OVER (PARTITION BY p.con_id  ORDER BY s.creation_date ASC) AS rn FROM v$active_services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID WHERE s.con_id > 2) WHERE rn = 1";

                                        rsMultitenant = stmt.executeQuery(query);
                                        
                                        while (rsMultitenant.next()) {
                                            pdb = rsMultitenant.getString("pdbName");
                                        pdbInstanceName = rsMultitenant.getString("instanceName"); 
                                            isPDBAlreadyAdded = false;

                                            // A PDB already monitored as a database through one of
                                            // its services is not offered again and is named in a
                                            // warning.
                                            if(DBUtil.resourceIDVsServices.containsKey(resourceid)){
                                                Map<String,ArrayList<String>> pdbVsServices = DBUtil.resourceIDVsServices.get(resourceid);
                                                ArrayList<String> servicesList = pdbVsServices.get(pdb);
                                                ListIterator<String> it = servicesList.listIterator();
                                                while(it.hasNext()){
                                                    String serviceName = it.next();
                                                    oracleMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdb, serviceName, port, baseid);
                                                    if (oracleMonitorResourceID != -1) {
                                                        isPDBAlreadyAdded = true;
                                                        if(pdbList.length() >= 1){
                                                            pdbList += ",";
                                                    }
                                                        pdbList += pdbInstanceName;
                                                        tempList.add(String.valueOf(oracleMonitorResourceID));
                                                    }
                                                }
                                                
                                            }
                                            // Otherwise a PDB with no PDB monitor yet is written
                                            // as a child row: name twice, then host, service,
                                            // port, both timeouts and false.
                                            if (!isPDBAlreadyAdded) {
                                                oraclePDBMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdb, null, port,  oraclePDBBaseId);
                                                if (oraclePDBMonitorResourceID == -1) {
                                                    toReturn.append(pdb).append("|").append(pdb).append("|").append(host).append("|").append(pdbInstanceName).append("|").append(port).append("|").append(oracleSocketTimeout).append("|").append(oracleQueryTimeout).append("|").append("false").append("\n");
                                                AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+"Adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", pdbName : " + pdb + ", instanceName : " + pdbInstanceName + ", port : " +props.getProperty("port"));
                                            }
                                        }
                                        }
                                    String errorMessage = null;
                                    // The warning lists the already monitored PDB instance names
                                    // with the display names of their monitors.
                                    if (tempList.size() > 0){
                                        errorMessage = FormatUtil.getString("am.webclient.oracle.pdb.already.exists.error",
                                            new String[] { pdbList, DBUtil.getDisplaynameforResourceID(FormatUtil.join(tempList, ","), true) });
                                        dcErrors.put("WarningForAlreadyAddedPDBs", errorMessage);
                                   }

                                    toReturn.append("<--childresource OraclePDB ends-->\n");
                            }   
                        } catch (Exception e) { 
                             AMLog.logOracleMonitorError("[OracleMonitoring getData] "+"Error while adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", port : " +props.getProperty("port")+", Message => "+e.getMessage(), e);
                                   // The end marker is written on failure too, so the child block
                                   // is always closed.
                                   toReturn.append("<--childresource OraclePDB ends-->\n");
                        }finally{
                            if(rsMultitenant!= null) {
                                try {
                                    rsMultitenant.close();
                                } catch (Exception e) {                                        
                                    }
                                }
                            }
                        }
                    }
                    // dbType is CDB only for a release 12+ standalone or container monitor
                    // reporting isCDB yes; every other case writes Non-CDB.
                    toReturn.append("dbType"+ delimiter+dbType+"\n");

                    // RAC nodes then map the container's shared child objects and delete their own
                    // copies.
                    if(!standaloneOracleMonitor && isRACNode) {
                        checkAndUpdateCommonChildMOs(resourceid, newCommonDataContainerResID, monitorType, DBServersCommonUtil.commonComponentsListRACInstance, Long.parseLong(oracleRACResID));
                    }
                }
                
            } else {
                // Error branch: the message from props appears as script and custom error lines,
                // plus an error line when authentication failed with availability 0.
                toReturn.append("script_message="+ props.getProperty("error")+"\n");
                toReturn.append("script_code=error\n");
                toReturn.append("custom_dc_error_message="+ props.getProperty("error")+"\n");
                toReturn.append("custom_dc_error_code=error\n");
                if("failed".equals(props.get("authentication")) && "0".equals(props.get("availability"))){
                    toReturn.append("error="+props.getProperty("error")+"<br>\n");
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+ "DataCollection returned when connection is null for Id::" +resourceid);
            }
        }
        catch(Exception ex) {
            AMLog.logOracleMonitorError("[OracleMonitoring getData] "+ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for "+resourceid+" running at port "+props.getProperty("port")) , ex);
        }
        finally {
            // Close failures are swallowed; the connection taken from props is closed here.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception e1) {
                rs = null;
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e1) {
                stmt = null;
            }
            try {
                if (con != null) {
                    con.close();
                }
            }
            catch(Exception e) {
                con = null;
            }
            AMConnectionPool.closePreparedStatement(ps);
        }

        long dcEndTime = System.currentTimeMillis();
        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+"DataCollection for "+resourceid+" running at port "+props.getProperty("port")+" started @ "+FormatUtil.formatDT(String.valueOf(dcStartTime))+" completed @" +FormatUtil.formatDT(String.valueOf(dcEndTime))+" and took "+(dcEndTime-dcStartTime) +" ms");
        // A "true" static flag goes back to "false" after the poll.
        if("ORACLE-DB-server".equals(monitorType)) {
        if(collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("true")){
            collectstaticdata.put(resourceid, "false");
        }
            // A count above the configured limit, with the limit check enabled, is reported under
            // ACTIVESESSIONLIMITEXCEED.
            if(activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oracle.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oracle.session.activecount.limit.exceed.enable"))  {
            dcErrors.put(ACTIVESESSIONLIMITEXCEED, String.valueOf(activeSessionCount));
    }
        }
        else if("OraclePDB".equals(monitorType)) {
            if(OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("true")){
                OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
            }
            if(activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oraclepdb.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.session.activecount.exceed.enable"))  {
                dcErrors.put(ACTIVESESSIONLIMITEXCEED, String.valueOf(activeSessionCount));
            }
        }
         // NODATA keeps the permission line from being empty.
         if(tablesDoNotHavePermission.isEmpty()) {
        	tablesDoNotHavePermission.add("NODATA");
        }
        toReturn.append("TablesDoNotHavePermission").append("=").append(String.join(",",tablesDoNotHavePermission)).append("\n");
        
        // The caller gets the accumulated text and the error map even when the poll failed midway.
        retOutput.put("toReturn", toReturn.toString());
        retOutput.put("dcErrors", dcErrors);
        return retOutput;
    }
    
    /**
     * Adds a NOT IN list of placeholders for ignored backup types by replacing the final ORDER BY,
     * so the SQL has to contain that exact text. Example: two types give "... and
     * recent.INPUT_TYPE not in ( ?  , ? ) order by LAST_BACKUP_TIME desc".
     */
    private String getQueryToDisableSpecificBackupType(String sql, List<String> backupToIgnoreList) {
        
        String targetString = "order by LAST_BACKUP_TIME desc";
        String replacementString =" and recent.INPUT_TYPE not in (";
        
        sql = sql.replace(targetString, replacementString);
        
        for (int k = 0; k < backupToIgnoreList.size(); k++) {
            if (k > 0) {
                sql += " ," ;
            }
            sql += " ? ";
        }
        sql += ") order by LAST_BACKUP_TIME desc";
        return sql;
    }
    
    
    /**
     * Limits an alert log query to new entries: records after the highest RECORD_ID already
     * stored, or the last 15 minutes (15/1440 of a day) when none is stored. Each ignore pattern
     * adds NOT LIKE ? with its value, wrapped in %, added to errorsToIgnoreList in clause order. A
     * row cap closes the query.
     */
    private  String getModifiedAlertLogQuery(String sql, String monitorType, int resourceid, List<String> errorsToIgnoreList, Properties resourceDetails, Properties props){
        int maxID = oracleDCUtil.getMaxRecordID(resourceid, monitorType,(Long)resourceDetails.get("collectiontime") );
        if(maxID != 0){
            sql += " AND RECORD_ID>"+maxID;
        } else {
            sql += " AND originating_timestamp > (SYSDATE - 15/1440)";
        }
        
        String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");
        if(values!= null && values.length() > 0) { 
            // Example: "ORA-0;Checkpoint" adds two clauses bound to "%ORA-0%" and "%Checkpoint%".
            List<String> inputTypeList = Arrays.asList(values.split(";"));
            String errorToIgnore;
            for(Iterator iter = inputTypeList.iterator(); iter.hasNext();){    
                errorToIgnore = (String)iter.next();
                sql +=" AND MESSAGE_TEXT NOT LIKE ?";
                errorsToIgnoreList.add("%"+errorToIgnore+"%");
            }
        }
        
        // The cap is 1000 rows unless the server setting gives another number.
        long upperLimit = 1000;
        if(DBUtil.hasServerConfigValue("am.oracle.alertlog.upperlimit")){
            upperLimit = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.alertlog.upperlimit"));
        }
            sql += " AND ROWNUM <= "+upperLimit+" ORDER BY RECORD_ID DESC";  
            AMLog.logOracleMonitorInfo("[OracleMonitoring getData] "+ "Alert Log query for oracle running in " + resourceid + " @ port: "+ props.getProperty("port") +" using the instance name: " +props.getProperty("instance")+ " for user name: " +props.getProperty("username")+ " is: "+ sql);


         
        return sql;
    }

    /**
     * Fills the placeholders of the buffer gets and disk reads queries: a last_active_time window
     * from the last collection time to now, service include and exclude lists for non-PDB
     * monitors, and a row limit. Service names go into the lists passed in, which the caller binds
     * in the same order.
     */
    private String getModifiedBufferGetsDiskReadsQuery(String sql, String tableName, String monitorType, int resourceid, List<String> servicesToIncludeList, List<String> servicesToExcludeList) {
        
        if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)){
            StringBuilder condition = new StringBuilder();

            ConfMonitorUtil confMon = new ConfMonitorUtil();
            // Both ends use yyyy-MM-dd HH:mm:ss to match the TO_TIMESTAMP mask written below.
            String lastPollTimeInDateFormat = FormatUtil.millisecondsToDate(confMon.getLastDCTime("" + resourceid),"yyyy-MM-dd HH:mm:ss");
            String currentTimeInDateFormat = FormatUtil.millisecondsToDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
            condition.append("AND last_active_time BETWEEN TO_TIMESTAMP('").append(lastPollTimeInDateFormat);
            condition.append("', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('").append(currentTimeInDateFormat);
            condition.append("', 'YYYY-MM-DD HH24:MI:SS')");
            
            sql = sql.replace("%timePeriod%", condition.toString());
            
            StringBuilder servicesToIncludeCondition = new StringBuilder();
            StringBuilder servicesToExcludeCondition = new StringBuilder();
            if (!("OraclePDB".equals(monitorType))) {
                if(DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude")){ 
                    String servicesToInclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude");
                    if (servicesToInclude != null && !"".equals(servicesToInclude.trim())) {
                        // Example: "SVC1, ,SVC2" yields SVC1 and SVC2 and "and service in ( ? , ?
                        // )".
                        for (String serviceName : Arrays.asList(servicesToInclude.split(","))) {
                            String trimmedServiceName = serviceName != null ? serviceName.trim() : "";
                            if (!"".equals(trimmedServiceName)) {
                                servicesToIncludeList.add(trimmedServiceName);
                            }
                        }
                    }
                    
                    if (!servicesToIncludeList.isEmpty()) {
                        servicesToIncludeCondition.append("and service in (");
                        for (int k = 0; k < servicesToIncludeList.size(); k++) {
                            if (k > 0) {
                                servicesToIncludeCondition.append(",");
                        }
                            servicesToIncludeCondition.append(" ? ");
                    }
                        servicesToIncludeCondition.append(")");
                }
            }
            }
            // Placeholders are replaced even when empty, so PDB monitors get neither condition.
            sql = sql.replace("%servicesToInclude%", servicesToIncludeCondition.toString());
            if(!("OraclePDB".equals(monitorType))) {
                if(DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude")){
                String servicesToExclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude");
                if (servicesToExclude != null && !"".equals(servicesToExclude.trim())) {
                    for (String serviceName : Arrays.asList(servicesToExclude.split(","))) {
                        String trimmedServiceName = serviceName != null ? serviceName.trim() : "";
                        if (!"".equals(trimmedServiceName)) {
                            servicesToExcludeList.add(trimmedServiceName);
                            }
                        }
                    }
                    if (!servicesToExcludeList.isEmpty()) {
                        servicesToExcludeCondition.append(" and service not in (");
                        for (int k = 0; k < servicesToExcludeList.size(); k++) {
                            if (k > 0) {
                                servicesToExcludeCondition.append(",");
                            }
                            servicesToExcludeCondition.append(" ? ");
                        }
                        servicesToExcludeCondition.append(")");
                    }
                }
            }
            sql = sql.replace("%servicesToExclude%", servicesToExcludeCondition.toString());
            // The row limit is 10, or 20 when a global flag is set.
            String rowLimit = "10";
                if (DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
                rowLimit = "20";
                }
            sql = sql.replace("%rowLimit%", rowLimit);
        }
     return sql;
    }
    
    /**
     * Appends filters and ordering to the scheduled jobs query: the last seven days, jobs named
     * DBMS_JOB$ left out, both or neither, then order by job name. PDB queries use alias a and
     * others alias sj. The template must not already end in WHERE or ORDER BY.
     */
    private String getModifiedJobQuery(String sql, String tableName, String monitorType){
         if("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
             boolean last7Days = DBUtil.getGlobalConfigValueasBoolean("am.oracle.scheduledjobs.last7days");
             boolean skipDbmsJob = DBUtil.getGlobalConfigValueasBoolean("am.oracle.db.scheduler.dbmsjob.stray.skip");
                    if ("OraclePDB".equals(monitorType)) {
                if (last7Days && skipDbmsJob) {
                    sql = sql + " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
                } else if (last7Days) {
                    sql = sql + " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY a.JOB_NAME";
                } else if(skipDbmsJob){
                    sql = sql + " WHERE a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
                } else {
                    sql = sql + " ORDER BY a.JOB_NAME";
                }
                    }else{
                if(last7Days && skipDbmsJob){
                    sql = sql + " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
                } else if(last7Days){
                    sql = sql + " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY sj.job_name";
                } else if(skipDbmsJob){
                    sql = sql + " WHERE sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
            } else {
                    sql = sql + " ORDER BY sj.job_name";
                }
            }
         }
        return sql; 
             
    }
    
   
    /**
     * Replaces the schema placeholder with one ? per excluded schema when the setting exists, e.g.
     * two schemas give "and sqlvw.PARSING_SCHEMA_NAME not in ( ? , ? )", or with an empty string
     * otherwise; the caller binds the same list.
     */
    private String getModifiedPlanDetailsQuery(String sql, String tableName,List<String> schemasNotToInclude){
        if("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)){
            
            String schemacheck ="";

            if(DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")){
                StringBuffer schemaCondition = new StringBuffer();
                schemaCondition.append("and sqlvw.PARSING_SCHEMA_NAME not in (");
                for (int k = 0; k < schemasNotToInclude.size(); k++) {
                    if (k > 0) {
                        schemaCondition.append(",");
                    }
                    schemaCondition.append(" ? ");
                }
                schemaCondition.append(")");
                schemacheck = schemaCondition.toString();
            }
            sql = sql.replace("%schemaNotToBeIncluded%", schemacheck);
        }
        
         return sql;   
      }    
    

    /**
     * Updates the highest severity reached for an attribute from one row's value. Critical is
     * tested first and always applies; warning applies only when not already critical, clear only
     * when neither. Example: if the critical condition matches 120 and the warning condition
     * matches 80, rows 50, 120 and 80 end as CRITICAL with value 120 and the 120 row's message.
     */
    public void applyThresholdForAttributes(int attId, long value, Properties values){


        Properties thresholdProps = configuredAttributes.get(String.valueOf(attId))!=null?(Properties)configuredAttributes.get(String.valueOf(attId)):null;
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties severityProps =null;
        if(!attIdVsSeverity.containsKey(String.valueOf(attId))) {
            severityProps = new Properties();
        }
        else {
            severityProps = (Properties)attIdVsSeverity.get(String.valueOf(attId));
        }

        if (thresholdProps!=null) {
            // The first value seen starts the entry as CLEAR.
            if (severityProps.get("VALUE") == null) {
                severityProps.put("VALUE", value);
                severityProps.put("STATUS", "CLEAR");
            }

            String status = (String)severityProps.get("STATUS");

            if(apply.doesThresholdMatch(value, thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")))) {
                severityProps.setProperty("STATUS", "CRITICAL");
                severityProps.put("VALUE", value);
                getSeverityMessage(severityProps, attId, values, "CRITICAL", thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")));
            }
            else if (!status.equals("CRITICAL") && apply.doesThresholdMatch(value, thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")))) {
                severityProps.setProperty("STATUS", "WARNING");
                severityProps.put("VALUE", value);
                getSeverityMessage(severityProps, attId, values, "WARNING", thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")));
            }
            else if (!(status.equals("CRITICAL") || status.equals("WARNING")) && apply.doesThresholdMatch(value, thresholdProps.getProperty("clearcondition"), Long.parseLong(thresholdProps.getProperty("clearvalue")))) {
                severityProps.setProperty("STATUS", "CLEAR");
                severityProps.put("VALUE", value);
            }
        }

        // Stored even without limits, as an empty entry, which insertPolledData never reads since
        // the attribute has no configured limits.
        attIdVsSeverity.put(String.valueOf(attId), severityProps);
    }

    /**
     * Appends one row's HTML detail to the message kept for the given severity, so several rows
     * crossing one level give joined details. Text columns are HTML-encoded and numbers appended
     * as they are; attributes outside the eight handled add empty text.
     */
    public void getSeverityMessage(Properties attIdVsSeverityMsg, int attId, Properties values, String severity,String severityCondition, long thresholdConfiguredValue) {

        String rawMessage = "";

        if (attId == 2422) {
            rawMessage = "<br>Query :<br>"+htmlText(values.get("QUERY"))+"<br>Buffer Gets Per Executions = "+(String)values.get("BUFFERGETSPEREXEC")+"<br>";
        }
        else if (attId == 2423) {
            rawMessage = "<br>Query :<br>"+htmlText(values.get("QUERY"))+"<br>Disk Reads Per Executions = "+(String)values.get("DISKREADSPEREXEC")+"<br>";
        }
        else if (attId == 2424) {
            rawMessage = "<br>Session ID = "+(String)values.get("SID")+", Event = "+htmlText(values.get("EVENT"))+", Wait time = "+(String)values.get("WAIT_TIME");
        }
        else if (attId == 2425) {
            rawMessage = "<br>Session ID = "+(String)values.get("SID")+", Event = "+htmlText(values.get("EVENT"))+", Seconds in wait = "+(String)values.get("SECONDS_IN_WAIT");
        }
        else if (attId == 2426) {
            rawMessage = "<br>Event = "+htmlText(values.get("EVENT"))+", Number of Occurrences = "+(String)values.get("EVENT_OCCURRENCE");
        }
        else if (attId == 2432) {
            rawMessage = "<br>Machine = "+htmlText(values.get("MACHINE"))+", Program = "+htmlText(values.get("PROGRAM"))+", Status = "+htmlText(values.get("STATUS"))+", Count = "+(String)values.get("COUNT");
        }
        else if (attId == 2433) {
            rawMessage = "<br>Object Name = "+htmlText(values.get("OBJECT_NAME"))+", Session Id = "+(String)values.get("SESSION_ID")+", Username = "+htmlText(values.get("SESSION_USERNAME"))+", Serial# = "+(String)values.get("SERIAL")+", Blocked Session Time = "+(String)values.get("LAST_CALL_MINUTE");
        }
        else if (attId == 2450) {
            rawMessage = "<br>Session Id : "+(String)values.get("SESSIONID")+", Username : "+htmlText(values.get("USERNAME"))+", Machine : "+htmlText(values.get("MACHINE"))+"-->Cursors in Use "+(String)values.get("CURSORS")+" "+DashboardUtil.thresholdConditions.get(severityCondition)+" "+ thresholdConfiguredValue;
        }

        // Messages for other severities stay untouched in the same Properties.
        Properties severityVsMsg = attIdVsSeverityMsg.get("MESSAGE")!=null?(Properties)attIdVsSeverityMsg.get("MESSAGE"):new Properties();
        String severityMessage = severityVsMsg.get(severity)!=null?(String)severityVsMsg.get(severity):"";
        severityVsMsg.setProperty(severity, severityMessage+rawMessage);
        attIdVsSeverityMsg.put("MESSAGE", severityVsMsg);
    }

    /**
     * String.valueOf turns null into the text null before encoding.
     */
    private static String htmlText(Object value) {
        return AMSecurityUtil.encodeHTML(String.valueOf(value));
    }


    /**
     * Loads critical, warning and clear limits for the fixed attribute set of this resource, with
     * the INFO columns serving as the clear limit. Entries are replaced by attribute id, and
     * failures are logged.
     */
    public void getConfiguredAttributeList(int resourceid, String monitorType) {

        String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceid+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433,2450)";

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);

            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTE");
                String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
                String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
                String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
                String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
                String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
                String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
                Properties p = new Properties();
                p.put("criticalcondition",criticalcondition);
                p.put("criticalvalue",criticalvalue);
                p.put("warningcondition",warningcondition);
                p.put("warningvalue",warningvalue);
                p.put("clearcondition",clearcondition);
                p.put("clearvalue",clearvalue);
                configuredAttributes.put(attributeid,p);
            }
        }
        catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] "+"RESOURCEID = "+resourceid , e);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }

            }
            catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] "+"RESOURCEID = "+resourceid , e);
            }
        }
    }


    /**
     * Adds temp tablespace sizes to entries already in tableSpaceDetails. Free bytes are
     * (allocated blocks − used sort blocks) × block size: 1000 allocated and 250 used blocks of
     * 8192 bytes give 6144000 free, 2048000 used and 750 free blocks.
     */
    public void getTemporaryTableSpaceDetails(Statement stmt,HashMap tableSpaceDetails,int resourceId, String monitorType) {

    	String query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, "
                + "decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS "
                + "FROM dba_tablespaces t join (SELECT tablespace_name,sum(bytes) allocated_bytes, sum(blocks) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name "
                + "left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";

        // With auto extension on, each temp file counts its maxbytes and maxblocks when larger
        // than its current size.
        if(("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) || ("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension"))) {
            query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, "
                    + "decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS "
                    + "FROM dba_tablespaces t join (SELECT tablespace_name,sum(decode(sign(maxbytes-bytes),1,maxbytes,bytes)) allocated_bytes, sum(decode(sign(maxblocks-blocks),1,maxblocks,blocks)) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name "
                    + "left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";
        }

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String tableSpaceName = rs.getString("TABLESPACE_NAME");
                Properties tSpaceProps = new Properties();

                // Only tablespaces merged from the status queries are updated; others are logged
                // and ignored.
                if(tableSpaceDetails.containsKey(tableSpaceName)) {
                    tSpaceProps = (Properties)tableSpaceDetails.get(tableSpaceName);
                    tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
                    tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));
                    tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
                    tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
                    tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
                    tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
                }
                else {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring getTemporaryTableSpaceDetails] " + "No matching tablespace details found for resourceId:" +resourceId+"for temporary tablespace: "+tableSpaceName);
                }
            }
        }
        catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] " + "Problem getting temporary tablespace details for resourceId:" +resourceId+" using this query:"+query, exp);
        }

        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception exp) {
                AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] "+"RESOURCEID = "+resourceId , exp);
            }
        }
    }

    /**
     * Adds undo tablespace sizes to existing entries. Used bytes are the ACTIVE and UNEXPIRED
     * extents, and free bytes and blocks are floored at zero: 100 MB allocated with 120 MB used
     * gives 0 free.
     */
    private void getUndoTableSpaceDetails(Statement stmt,HashMap tableSpaceDetails,int resourceId, String monitorType){
        boolean autoExtension = (("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension"))
                || ("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")));
        
        // Auto extension counts maxbytes and maxblocks when larger, as for temp files.
        String allocatedBytesExpr = autoExtension ? "SUM(decode(sign(maxbytes-bytes),1,maxbytes,bytes))" : "SUM(bytes)";
        String allocatedBlocksExpr = autoExtension ? "SUM(decode(sign(maxblocks-blocks),1,maxblocks,blocks))" : "SUM(blocks)";


        String query = String.format(
                "SELECT t.tablespace_name, df.allocated_bytes AS ALLOCATED_BYTES, "
                            + "GREATEST(ROUND(df.allocated_bytes - NVL(ue.used_bytes,0),2), 0) FREE_BYTES, "
                            + "ROUND(NVL(ue.used_bytes,0),2) USED_BYTES, "
                            + "GREATEST(NVL(df.allocated_blocks,0) - ROUND(NVL(ue.used_bytes,0)/t.block_size), 0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS "
                            + "FROM dba_tablespaces t "
                            + "JOIN (SELECT tablespace_name, %s allocated_bytes, %s allocated_blocks FROM dba_data_files GROUP BY tablespace_name) df ON t.tablespace_name = df.tablespace_name "
                            + "LEFT OUTER JOIN (SELECT tablespace_name, SUM(CASE WHEN status IN ('ACTIVE','UNEXPIRED') THEN bytes ELSE 0 END) used_bytes FROM dba_undo_extents GROUP BY tablespace_name) ue ON ue.tablespace_name = t.tablespace_name "
                            + "WHERE t.contents = 'UNDO'",
                allocatedBytesExpr, allocatedBlocksExpr);

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String tableSpaceName = rs.getString("TABLESPACE_NAME");                
                if (tableSpaceDetails.containsKey(tableSpaceName)) {
                    Properties tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);
                    tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
                    tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));
                    tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
                    tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
                    tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
                    tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
                } else {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring getUndoTableSpaceDetails] " + "No matching tablespace details found for resourceId:" +resourceId+" for undo tablespace: "+tableSpaceName);
                }
            }
        } catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] " + "Problem getting undo tablespace details for resourceId:" +resourceId+" using this query:"+query, exp);
        }

        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exp) {
                AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] "+"RESOURCEID = "+resourceId , exp);
            }
        }

    }

    /**
     * Passes a group's rows to insertPolledData. dataList is rebuilt from each result vector in
     * turn, and the final one is what gets inserted; nothing happens when it is empty.
     */
    public void iterateAndInsertData(Vector queryOutput, Properties resourceDetails,String resourceType,String tableName,int resourceid) {
        ArrayList dataList = new ArrayList();
        for(int j =0;j<queryOutput.size();j++) {
            try {
                Vector vector = (Vector)queryOutput.elementAt(j);
                dataList = new ArrayList(vector);
            }
            catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndInsertData] "+"RESOURCEID = "+resourceid , e);
            }
        }
        if (dataList!=null && !dataList.isEmpty()) {
            insertPolledData(resourceType,tableName,dataList,resourceDetails);
        }
    }

    /**
     * Writes consolidated rows as one table block, with blank values printing as "-". The header
     * comes from the column order and is written with the first row only. Example, columns
     * tableSpaceName and usedBytes: start marker, "tableSpaceName\t|usedBytes", "USERS\t|2048",
     * end marker. An empty map writes nothing and is logged.
     */
    public void getConsolidatedData(HashMap consolidatedMap,StringBuffer toreturn,String delimiter,String tableName, String monitorType, int resourceid){
        if (consolidatedMap != null && !consolidatedMap.isEmpty()) {
            Iterator it = consolidatedMap.keySet().iterator();
            toreturn.append("<--table "+ tableName+" starts-->\n");
            StringBuffer valueBuffer = new StringBuffer();
            ArrayList columnOrder = new ArrayList();

            if("ORACLE-DB-server".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
            }
            else if("OraclePDB".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }

            // The header is written only while the first entry is formatted.
            boolean frameHeader = true;
            while(it.hasNext()) {
                try {
                    String primayKeyvalue = (String)it.next();
                    Properties props = (Properties)consolidatedMap.get(primayKeyvalue);
                    int i =0;
                    while(i<columnOrder.size()) {
                        try {
                            String columnName = (String)columnOrder.get(i);
                            if(i!=0)
                                valueBuffer.append(delimiter);
                            if(frameHeader) {
                                if(i!=0) toreturn.append(delimiter);
                                toreturn.append(columnName);
                            }
                            valueBuffer.append((props.getProperty(columnName)!=null && !props.getProperty(columnName).trim().equals(""))?props.getProperty(columnName):"-");
                            i++;
                        }
                        catch (Exception e) {
                            i++;
                            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] "+"RESOURCEID = "+resourceid , e);
                        }
                    }
                    valueBuffer.append("\n");
                    frameHeader = false;
                }
                catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] "+"RESOURCEID = "+resourceid , e);
                }
            }
            // The leading newline ends the header line.
            toreturn.append("\n"+valueBuffer);
            toreturn.append("<--table "+ tableName+" ends-->\n");
        } else {
            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] "+"RESOURCEID = "+resourceid+", Skipping empty '"+tableName+"' header as no consolidated data is available (possibly due to missing permission).");
        }
    }


    /**
     * Merges rows from several queries into one Properties per primary column value. A later query
     * overwrites columns of the same name, so two queries on USERS add their columns to one entry.
     */
    public void combineQueryValues(Vector queryOutput,HashMap queryValues,String primaryColumn, int resourceid) {

        for(int j =0;j<queryOutput.size();j++) {
            Vector vector = (Vector)queryOutput.elementAt(j);
            Iterator itr = vector.iterator();
            while(itr.hasNext()) {
                Properties props = null;
                try {
                    props = (Properties)itr.next();
                    String primaryColumnValue = (String)props.get(primaryColumn);

                    Properties consolidatedprops = null;
                    if(queryValues.containsKey(primaryColumnValue)) {
                        consolidatedprops = (Properties)queryValues.get(primaryColumnValue);
                    }
                    else {
                        consolidatedprops = new Properties();
                        queryValues.put(primaryColumnValue,consolidatedprops);
                    }
                    consolidatedprops.putAll(props);
                }
                catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring combineQueryValues] "+"RESOURCEID = "+resourceid , e);
                }
            }
        }
    }

    /**
     * Writes a group's rows as a table block in the helper's column order, with blank values as
     * "-", line breaks turned into spaces and pipes escaped when the delimiter holds a pipe. It
     * also counts alert log levels, sums the collector's own sessions, finishes the scheduled job
     * key change and clears days-to-expiry alarms of open users without expiry.
     */
    public void addRowsAndColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails, String resourceType, boolean isJobsMigrationComplete) {

        toreturn.append("<--table "+ tableName+" starts-->\n");
        StringBuffer valueBuffer = new StringBuffer();
        int ORAErrorCount16 = 0;
        int ORAErrorCount8 = 0;
        int ORAErrorCount2 = 0;
        int ORAErrorCount1 = 0;

        // The counter restarts so this group's rows alone set it.
        if ("SESSIONSUMMARY".equals(tableName)) {
            activeSessionCount = 0;
        }

        String programName = "ApplicationsManager_OraclePDB_"+resourceDetails.get("resourceId");
        try {

            ArrayList columnOrder = new ArrayList();

            if("ORACLE-DB-server".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
                // Plan details in non-PDB monitors use "^" as the cell separator.
                if("QueryExecutionPlanDetails".equals(tableName)){
                    delimiter = "^";
                }
            }
            else if("OraclePDB".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            // Jobs not yet migrated get an UpdatedPrimaryKey column, and the resource leaves the
            // pending list: "101,202,303" becomes "101,303" for 202. Migrated jobs drop that
            // column.
            if ("OracleScheduledJobs".equals(tableName)) {
                if (!isJobsMigrationComplete) {
                    if (!columnOrder.contains("UpdatedPrimaryKey")) {
                        columnOrder.add("UpdatedPrimaryKey");
                    }
                    try {
                        String migrationKey = "OraclePDB".equals(resourceType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
                        String resourceIdStr = String.valueOf(resourceDetails.get("resourceId"));

                        if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                            String existing = DBUtil.getGlobalConfigValue(migrationKey);
                            if (existing != null && !existing.isEmpty()) {
                                java.util.List<String> pendingList = new java.util.ArrayList<String>(java.util.Arrays.asList(existing.split(",")));
                                if (pendingList.remove(resourceIdStr)) {
                                    String updated = String.join(",", pendingList);
                                    DBUtil.updateGlobalConfigValue(migrationKey, updated);
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] " + "Removed resourceid " + resourceIdStr + " from " + migrationKey + ". Updated value: [" + updated + "]");
                                }
                            }
                        }
                    }catch (Exception ex) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] " + "Failed to remove resourceid from scheduled jobs migration key. RESOURCEID = " + resourceDetails.get("resourceId"), ex);
                    }
                }else{
                    columnOrder.remove("UpdatedPrimaryKey");
                }
            }
            boolean frameHeader = true;

            // These groups write their header before any row, so an empty result still yields one;
            // other groups take it from the first row and write none when empty.
            if(tableName.matches("OracleProcess|OracleInvalidObjects|OracleAlertLogList|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|BUFFERGETS|DISKREADS|SESSIONINFO|SESSIONSUMMARY|SESSIONWAITS|DBABLOCKERS|DBAWAITERS|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects")) {
                for(int k=0; k<columnOrder.size(); k++) {
                    if(k!=0)
                        toreturn.append(delimiter);
                    toreturn.append((String) columnOrder.get(k));
                }
                frameHeader = false;
            }
            // User display name to child resource id, used to find user monitors for alarm
            // clearing.
            Map<String,Integer> userResourceIDMap = new HashMap<String,Integer>();
            ResultSet userListResultSet = null;
            try {
            	userListResultSet = AMConnectionPool.executeQueryStmt("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE TYPE='ORACLE-DB-server_OracleUsers_ROW' AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID="+resourceDetails.get("resourceId"));
            	while (userListResultSet.next()){
            		userResourceIDMap.put(userListResultSet.getString("DISPLAYNAME"), userListResultSet.getInt("RESOURCEID"));
            	}
            } catch(Exception ee){
                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] " + "RESOURCEID = "+resourceDetails.get("resourceId"), ee);
            } finally {
            	AMConnectionPool.closeResultSet(userListResultSet);
            }
            for(int j=0; j<queryOutput.size(); j++) {
                Vector vector = (Vector)queryOutput.elementAt(j);
                Iterator itr = vector.iterator();
                while(itr.hasNext()) {
                    Properties props = null;
                    try {
                        int i =0;
                        props = (Properties)itr.next();
                        while(i<columnOrder.size()) {
                            try {
                                String columnName = (String)columnOrder.get(i);
                                if(i!=0)
                                    valueBuffer.append(delimiter);
                                if(frameHeader) {
                                    if(i!=0) toreturn.append(delimiter);
                                    toreturn.append(columnName);
                                }
                                // A missing property prints as "null".
                                String colVal = (props.getProperty(columnName)!=null?props.getProperty(columnName):"null");
                                // Example: "line1\r\nline2" becomes "line1 line2".
                                if(colVal!=null && (colVal.trim().contains("\r")||colVal.trim().contains("\n"))){
                                    colVal = colVal.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+"," ");
                                }

                                // Escape pipes in values so they do not clash with the column delimiter
                                if(delimiter != null && delimiter.indexOf('|') != -1 && colVal != null && colVal.indexOf('|') != -1) {
                                    colVal = colVal.replace("|", "$!##pIpESymbol##$");
                                }

                                // Alert log rows are counted by level for the ORAErrorCount lines
                                // written after the block.
                                if (tableName.equals("OracleAlertLogList") && columnName.equals("MESSAGE_LEVEL") && colVal != null) {
                                    switch (colVal) {
                                        case "NORMAL":
                                            ORAErrorCount16++;
                                            break;
                                        case "IMPORTANT":
                                            ORAErrorCount8++;
                                            break;
                                        case "SEVERE":
                                            ORAErrorCount2++;
                                            break;
                                        case "CRITICAL":
                                            ORAErrorCount1++;
                                            break;
                                    
                                    }
                                
                                } else if ("SESSIONSUMMARY".equals(tableName) && "SESSIONSUMMARY-PROGRAM".equals(columnName) && programName.equals(colVal)) {
                                    activeSessionCount += Integer.parseInt(props.getProperty("SESSIONSUMMARY-COUNT"));
                                }

                                valueBuffer.append(((colVal!=null &&!colVal.trim().equals(""))?colVal:"-"));
                                    
                                i++;
                            }
                            catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] "+"RESOURCEID = "+resourceDetails.get("resourceId") , e);
                                i++;
                            }
                        }
                        // Days-to-expiry attribute of the user rows, with a separate id for PDB
                        // monitors.
                        int DAYSTOEXPIRY_ATTID = 3083;
                        if("OraclePDB".equals(resourceType))
                            DAYSTOEXPIRY_ATTID = 78517;

                        // An OPEN user with empty DAYSTOEXPIRY whose user monitor has a threshold
                        // gets its days-to-expiry alarm cleared.
                        if (tableName.equals("OracleUsers") && userResourceIDMap.size() > 0 && "".equals(props.getProperty("DAYSTOEXPIRY")) && "OPEN".equals(props.getProperty("ACCOUNT_STATUS"))) {
	            			int userResourceId = userResourceIDMap.get(props.getProperty("USERNAME"));
	            			String entity = userResourceId + "_" + DAYSTOEXPIRY_ATTID;
            				if (AMCacheHandler.getThresholdConfiguration(entity) != null) {
            					AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] " + "clearUserAlarm triggered on resourceID:"+resourceDetails.get("resourceId")+" for user:"+props.getProperty("USERNAME"));
            					clearUserDaysToExpiryAlarm(resourceDetails,props.getProperty("USERNAME"),userResourceId,resourceType);
            				}
            			}
                    }catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] "+"RESOURCEID = "+resourceDetails.get("resourceId") , e);
                    }
                    valueBuffer.append("\n");
     
                    frameHeader = false;
                }
            }
        }
        catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] "+"RESOURCEID = "+resourceDetails.get("resourceId") , e);
        }
        // Rows follow the header line after a newline, even when there are none.
        toreturn.append("\n"+valueBuffer);
        toreturn.append("<--table "+ tableName+" ends-->\n");
        
        // Counts are written after the block, including zeros.
        if (tableName.equals("OracleAlertLogList")) {
           
            toreturn.append("ORAErrorCount16="+ORAErrorCount16+"\n");
            toreturn.append("ORAErrorCount8="+ORAErrorCount8+"\n");
            toreturn.append("ORAErrorCount2="+ORAErrorCount2+"\n");
            toreturn.append("ORAErrorCount1="+ORAErrorCount1+"\n");
        
        }
    }

    /**
     * Writes name=value lines: for each row index of the first result vector, the row at that
     * index from every vector in turn. A vector shorter than the first ends that pass early.
     * Within a row, lines follow Properties hash order, not column order.
     */
    public void iterateAndAddColumns(Vector queryOutput,StringBuffer toreturn, String delimiter, int resourceid) {
        int i =0;
        while(i<((Vector)queryOutput.elementAt(0)).size()) {
            try {
                for(int j=0; j<queryOutput.size(); j++) {
                    Vector rr = (Vector)queryOutput.elementAt(j);
                    Properties props = null;
                    try {
                        props = (Properties)rr.elementAt(i);
                        Enumeration enr = props.keys();
                        while(enr.hasMoreElements()) {
                            String name = (String) enr.nextElement();
                            // Values are trimmed before writing.
                            String value = props.getProperty(name).trim();
                            toreturn.append(name+delimiter+value +"\n");
                        }
                    }catch (Exception ex) {
                        break;
                    }
                }
                i++;
            }
            catch (Exception e) {
                i++;
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndAddColumns] "+"RESOURCEID = "+resourceid , e);
            }
        }
    }

    
    /**
     * Derives three redo percentages from raw statistics rows: buffer allocation retries per redo
     * write, log space requests per redo entry, and log space requests per redo write. Example:
     * 2000 writes, 10 retries, 50000 entries and 25 requests give 0.5, 0.05 and 1.25; a zero
     * divisor gives 0.
     */
    public void calculateUsingRawValues(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails) {
        try {
            if ("REDOPERFORMANCE".equals(tableName)) {
                double redoEntries = 0.0;
                double redoWrites = 0.0;
                double redoBufferRetries = 0.0;
                double redoLogSpaceReqs = 0.0;
                DecimalFormat dfmt = new DecimalFormat("#.##");
                for(int j=0; j<queryOutput.size(); j++) {
                    Vector vector = (Vector)queryOutput.elementAt(j);
                    Iterator itr = vector.iterator();
                    while(itr.hasNext()) {
                        Properties props = (Properties)itr.next();
                        String name = props.getProperty("NAME");
                        String value = props.getProperty("VALUE");
                        switch(name) {
                            case "redo entries":
                                redoEntries = Double.parseDouble(value);
                                break;
                            case "redo writes":
                                redoWrites = Double.parseDouble(value);
                                break;
                            case "redo buffer allocation retries":
                                redoBufferRetries = Double.parseDouble(value);
                                break;
                            case "redo log space requests":
                                redoLogSpaceReqs = Double.parseDouble(value);
                                break;
                        }
                    }
                }
                // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros.
                String bufferRetriesRatio = redoWrites > 0 ? dfmt.format((redoBufferRetries / redoWrites) * 100) : "0";
                String spaceReqRatio = redoEntries > 0 ? dfmt.format((redoLogSpaceReqs / redoEntries) * 100) : "0";
                String spaceWaitRatio = redoWrites > 0 ? dfmt.format((redoLogSpaceReqs / redoWrites) * 100) : "0";
                
                toreturn.append("REDO_BUFFER_RETRIES_RATIO" + delimiter + bufferRetriesRatio + "\n");
                toreturn.append("REDO_SPACE_REQ_RATIO" + delimiter + spaceReqRatio + "\n");
                toreturn.append("REDO_SPACE_WAIT_RATIO" + delimiter + spaceWaitRatio + "\n");
                
            }
        } catch(Exception e){
            AMLog.logOracleMonitorError("[OracleMonitoring calculateUsingRawValues] Error Calculating metrics for query group:" + tableName + " on resourceID:" + resourceDetails.get("resourceId"), e);
        }
        
    }    

    /**
     * Sets the static collection flag for the monitor of the given name under its int resource
     * id, the key getData looks it up by.
     */
    public void collectData(String resourcename){
        // A name with no resource id leaves the map unchanged; a non-numeric id throws.
        String resourceid = DBUtil.getResourceIdForResourceName(resourcename);
        if (resourceid != null) {
            collectstaticdata.put(Integer.valueOf(resourceid),"true");
        }
    }
    
    
    /**
     * Raises the lock attribute event with the no-blocking-sessions message, using attribute 2433
     * for databases and 78681 for PDBs.
     */
    private void clearAlarmsofLocks(int resourceid, String monitorType, long collectiontime){
    	AMLog.logOracleMonitorDebug( "[OracleMonitoring clearAlarmsofLocks] " + "Clearing out Locks alarm for resource ID : " + resourceid);
        if("ORACLE-DB-server".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid),"2433", monitorType, 7, String.valueOf(collectiontime), "5",FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        }
        else if("OraclePDB".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid),"78681", monitorType, 7, String.valueOf(collectiontime), "5",FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        }
    }
    
    /**
     * Clears the days-to-expiry alarm only when its previous severity is 1 or 4. PDB monitors use
     * their own attribute id.
     */
    private void clearUserDaysToExpiryAlarm(Properties resourceDetails,String username, int userResourceId,String monitorType) {
    try {
	  int resourceId = (Integer)resourceDetails.get("resourceId");
	  long collectiontime = (Long)resourceDetails.get("collectiontime");
	  int DAYSTOEXPIRY_ATTID = 3083;
	  if("OraclePDB".equals(monitorType))
	      DAYSTOEXPIRY_ATTID = 78517;
      AMThresholdApplier atp = new AMThresholdApplier();
         
      // The first element of the returned severity and message is the severity.
      int previousSeverity = Integer.parseInt(atp.getPreviousSeverityAndMessage(userResourceId,DAYSTOEXPIRY_ATTID)[0]);
      if ( (4 == previousSeverity || 1 == previousSeverity) ) {
    	  AMLog.logOracleMonitorDebug("[OracleMonitoring clearUserDaysToExpiryAlarm] " +"Triggering Clear Event for Days To Expiry Attribute of monitor resourceID: "+resourceDetails.get("resourceId")+", user resourceId: "+userResourceId+" for user:"+username);
    	  atp.addEvent(String.valueOf(userResourceId), Integer.toString(DAYSTOEXPIRY_ATTID), monitorType, 6, String.valueOf(collectiontime), String.valueOf(5),"");
      }
    }
    catch(Exception exc) {
        AMLog.logOracleMonitorError("[OracleMonitoring clearUserDaysToExpiryAlarm] " + "Error Clearing Days to Expiry Alarm of monitor resourceID:"+resourceDetails.get("resourceId")+" for user:"+username+" failed", exc);
      }
    }
      
    
    /**
     * Clears tablespace availability alarms (attribute 2997, or 78525 for PDBs) on each tablespace
     * child whose latest event severity is 1 or 4. A child with no event counts as 0 and is left
     * as it is.
     */
    private void clearTablespaceAlarmsForNotOpen(String resourceid, String monitorType) {
        int TBLSPACE_AVAILATTID = 2997;

        if("OraclePDB".equals(monitorType))
            TBLSPACE_AVAILATTID = 78525;
     Vector<String> tablespaceResIds = DBUtil.getChildMonitorsMatchingType(resourceid, monitorType+"_TableSpace_ROW");

     try{
          String secResID = null; int currentSeverity = 0;
          HashMap<String, String> latestEvent = null;
          for(String tablespaceResId : tablespaceResIds){
              secResID = tablespaceResId;
              latestEvent = FaultUtil.getLatestEvent(secResID+"_"+TBLSPACE_AVAILATTID);
              currentSeverity = 0;
              // A missing event or severity leaves currentSeverity at 0.
              if(latestEvent != null && latestEvent.get("SEVERITY")!=null){
                  currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
              }
            if( (4 == currentSeverity || 1 == currentSeverity) ){
                AMLog.logOracleMonitorDebug("[OracleMonitoring clearTablespaceAlarmsForNotOpen] " +"Triggering Clear Event for tablespace availability alarm of resource Id:"+secResID+" for Oracle monitor parent resourceid:"+resourceid);
                FaultUtil.clearAlert(secResID+"_"+TBLSPACE_AVAILATTID);
           }
        }
      }
      catch(Exception exc) {
          AMLog.logOracleMonitorError("[OracleMonitoring clearTablespaceAlarmsForNotOpen] " + "Error Clearing tablespace availability alarm for Oracle monitor parent resourceid:"+resourceid, exc);
      }
    }
    
    
    /**
     * Reconciles a RAC node's shared child objects with the common data container. For each listed
     * type, the container's children are mapped under this node (when it is not the container) and
     * under the RAC resource. This node's own children of that type missing from the container are
     * deleted: container [11, 12] and node [11, 13] delete 13. Attribute mappings 3028 to 3031
     * then move from this node to the RAC resource.
     */
    public static void checkAndUpdateCommonChildMOs(long resourceid, long commonDataContainerResID, String monitorType, List<String> tableList, long racResID ) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            boolean removeRCAMapperForAllNodes = false;
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            for (int k = 0; k < tableList.size(); k++) {
                String tableName = tableList.get(k);
                // Row types are named monitor type, table and _ROW; PDB children use the plain
                // OraclePDB type.
                String childMOType = monitorType + "_" + tableName + "_ROW";
                if (tableName.equals("OraclePDB")) {
                    childMOType = "OraclePDB";
                }
                List<Long> rowresidList = new ArrayList();
                ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?");
                ps.setLong(1, commonDataContainerResID);
                ps.setString(2, childMOType);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    rowresidList.add(rs.getLong("CHILDID"));
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] "+"Oracle RAC Instance resource IDs : " + rowresidList + ", commonDataContainerResID : " + commonDataContainerResID + ", current monitor resourceid : " + resourceid);
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                int tablehealthid = Integer.parseInt(AMAttributesCache.getHealthId(childMOType));
                for (int j = 0; j < rowresidList.size(); j++) {
                    Long rowresid = rowresidList.get(j);
                    // When this node is the container no extra mapping is added and nothing is
                    // deleted, since both child lists match.
                    if ((commonDataContainerResID != resourceid) && !DBUtil.isParentChildMapped(resourceid, rowresid)) {
                        DBUtil.insertParentChildMapper(resourceid, rowresid);
                    }
                    try {
                        // Alarm escalation from every node is enabled by a global flag.
                        if ( DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
                            adder.checkAndAddRCAMapperEntry(resourceid, 2401, rowresid, tablehealthid);
                        }
                    } catch ( Exception exc) {
                        AMLog.logOracleMonitorError("", exc);
                    }

                    try {
                        // A first-time mapping under the RAC resource also adds its mapper entry
                        // and triggers the cleanup at the end.
                        if (!DBUtil.isParentChildMapped(racResID, rowresid)) {
                            DBUtil.insertParentChildMapper(racResID, rowresid);
                            adder.checkAndAddRCAMapperEntry(racResID, 75561, rowresid, tablehealthid); 
                            removeRCAMapperForAllNodes = true;
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("", e);
                    }
                    
                    
                }

                ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?");
                ps.setLong(1, resourceid);
                ps.setString(2, childMOType);
                rs = AMConnectionPool.executeQuery(ps);

                List<Long> rowresidListInCurrentMonitor = new ArrayList();

                while (rs.next()) {
                    rowresidListInCurrentMonitor.add(rs.getLong("CHILDID"));
                }
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;

                // Leaves only children that belong to this node alone.
                rowresidListInCurrentMonitor.removeAll(rowresidList);

                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] "+"Oracle RAC Instance child resource IDs after removing the child resource IDs present in the primary(commonDataContainerResID) instance : " + rowresidListInCurrentMonitor + ", for the monitor resourceid : " + resourceid);
                if(rowresidListInCurrentMonitor.size() > 0) {  
                    String[] arr = new String[rowresidListInCurrentMonitor.size()];
                    for (int l = 0; l < rowresidListInCurrentMonitor.size(); l++) {
                        arr[l] = String.valueOf(rowresidListInCurrentMonitor.get(l));
                    }
                    DataCollectionControllerUtil.deleteChild(arr);

                }
                rowresidList.clear();
            }
            // If this node has mapper rows for attributes 3028 to 3031, they are deleted and
            // recreated under the RAC resource.
            try {
                String query = "SELECT * FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = " + resourceid + " AND CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030)";
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    query = "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+resourceid+" AND CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030)";
                    AMConnectionPool.executeUpdateStmt(query);
                    adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3030);
                    adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3031);
                    adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3028);
                    adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3029);
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("", e);
            }
            // After any new RAC mapping, the RAC mapper entries are removed unless every node may
            // escalate, and copies held by the other nodes are deleted.
            if (removeRCAMapperForAllNodes) {
                if (!DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
                    DBServersCommonUtil.deleteRCAMapperEntryForRAC(racResID);
                }
                
                deleteCommonChildMOsForOtherOracleInstances(racResID);
            }

        } catch (Exception exc) {
            AMLog.logOracleMonitorError("", exc);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * For each Oracle monitor under the RAC resource other than the container, deletes its copies
     * of the container's shared child rows, leaving the container with the only set.
     */
    public static void deleteCommonChildMOsForOtherOracleInstances(long racResID) {
        String monType = "ORACLE-DB-server";
        int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
        
        Integer commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(String.valueOf(racResID), racBaseid);
        if(commonDataContainerResID != null) {
            List<Long> existingResIds = OracleDBConnectionUtil.getExistingOracleResIds(racResID);
            // The container's own shared child ids are read once and passed to each per-node
            // lookup.
            List<Long> commonChildIDsForCommonContainerMonitor  = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(commonDataContainerResID, false, commonDataContainerResID, null);
            for (long existingId : existingResIds) {
                if(existingId != commonDataContainerResID) {
                    List<Long> commonChildMOsResId = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(existingId, true, commonDataContainerResID, commonChildIDsForCommonContainerMonitor);
                    for(long resId : commonChildMOsResId){
                        ScheduleScriptDataCollection.deleteScriptRow(String.valueOf(resId), true, String.valueOf(NewMonitorUtil.getBaseId(monType)), monType, "-1", (int)existingId, "");
                    }
                }
            }
        }
    }
   
    /**
     * Removes threshold settings and alerts of the given temp or undo tablespaces for a fixed
     * attribute list. Children are found by name "TableSpace_<name>_<resource id>": TEMP and 10001
     * give TableSpace_TEMP_10001. The caller passes a non-empty list, so the IN list always has a
     * placeholder.
     */
    public void removeTempTablespaceAlarmConfiguration(String resourceId, List tempAndUndoTablespaceNameList) {
        ResultSet rs = null;
        String resourceName = null;
        PreparedStatement ps = null;
        int index = 1;
        StringBuilder resName_placeHolder = new StringBuilder();
        List<String> tableSpaceResIDs = new ArrayList<String>();
        // Two names give "?,?".
        for (int i = 0; i < tempAndUndoTablespaceNameList.size(); i++) {
            if (i == tempAndUndoTablespaceNameList.size() - 1) {
                resName_placeHolder.append("?");
            } else {
                resName_placeHolder.append("?,");
            }
        }
        String q = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCENAME in (" + resName_placeHolder + ")";

        try {
            ps = AMConnectionPool.getPreparedStatement(q);
            for (int i = 0; i < tempAndUndoTablespaceNameList.size(); i++) {
                resourceName = "TableSpace_" + (String) tempAndUndoTablespaceNameList.get(i) + "_" + resourceId;
                ps.setString(index++, resourceName);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                tableSpaceResIDs.add(rs.getString("RESOURCEID"));
            }

        } catch (Exception e) {
            AMLog.logOracleMonitorError("", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList(new String[] { "3002", "2419", "2420", "2409", "2410", "2417", "3000", "2445", "2407",
                "2446","2421","3001","2408" }));

        List<String> deleteQueries = new ArrayList<String>();
        Map<String, List> thresholdConfRes = new HashMap<String, List>();
        if (!tableSpaceResIDs.isEmpty()) {
            for (int j = 0; j < tableSpaceResIDs.size(); j++) {
                String resID = tableSpaceResIDs.get(j);
                String queryCondition = "";
                List attribList = new ArrayList();
                for (int i = 0; i < attributeList.size(); i++) {
                    String attribute = attributeList.get(i);
                    // Only attributes with a configured threshold are touched: their alerts are
                    // deleted and they join the delete statement, e.g. resource 501 with 2419 and
                    // 3000 gives "... where ID = 501 and ATTRIBUTE in (2419,3000)".
                    String thresholdID = AMCacheHandler.getThresholdId(resID, attribute);

                    if (thresholdID != null) {

                        if (!queryCondition.equals("")) {
                            queryCondition = queryCondition + "," + attribute;
                        } else
                            queryCondition = attribute;

                        attribList.add(attribute);
                        FaultUtil.deleteAlertsForEntity(resID + "_" + attribute);
                    }

                }
                thresholdConfRes.put(resID, attribList);
                if (!queryCondition.equals("")) {
                    // The id passes through Long.parseLong, so only a number reaches the SQL text.
                    String query = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = " + Long.parseLong(resID) + " and ATTRIBUTE in (" + queryCondition + ")";
                    deleteQueries.add(query);
                }
            }
            // Deletes run as one batch, and each query is also passed to
            // EnterpriseUtil.addUpdateQueryToFile.
            if (!deleteQueries.isEmpty()) {
                AMBatchStmtExecutor.executeBatch(deleteQueries);
                for (int i = 0; i < deleteQueries.size(); i++)

                {
                    EnterpriseUtil.addUpdateQueryToFile(deleteQueries.get(i));
                }
            }
            // Cached threshold entries of the removed pairs are dropped last, after the database
            // rows are gone.
            if (!thresholdConfRes.isEmpty()) {

                for (String resID : thresholdConfRes.keySet()) {
                    List atList = thresholdConfRes.get(resID);
                    for (int k = 0; k < atList.size(); k++) {
                        String attrib = (String) atList.get(k);
                        AMCacheHandler.removeThresholdConfiguration(resID + "_" + attrib);
                        Constants.removeThresholdEntry(attrib, resID);
                    }

                }
            }
        }
    }
}
