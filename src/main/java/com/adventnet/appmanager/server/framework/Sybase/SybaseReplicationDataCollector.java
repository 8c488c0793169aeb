/*
 * Collects monitoring data from a replication server over JDBC and returns it as one text block:
 * key=value lines followed by tables whose cells are separated by tab and pipe. callMain first
 * calls CheckAuthentication, which builds the connection URL, opens the connection into the shared
 * con field and reports availability and connect time. If that check fails, callMain returns only
 * the availability and error keys. Otherwise it runs a series of admin commands, each in its own
 * try block so a failing command drops only its own key, then appends the thread table, an
 * optional disk table and the logical connection table. The connection is closed in callMain's
 * finally block, so every call opens a fresh one, and a static main offers a standalone
 * connectivity check.
 */
package com.adventnet.appmanager.server.framework.Sybase;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 *
 * Script to monitor the SAP Sybase Replication server.
 */
public class SybaseReplicationDataCollector implements CustomDCInf {

    /**
     * Connection settings copied from the caller's properties by setProperties; in the shown code
     * only username is read back, and only for log text.
     */
    Properties dbprops = new Properties();
    /**
     * Open connection assigned by CheckAuthentication and then used and closed by callMain, so the
     * two methods share it through this field rather than through a parameter.
     */
    public Connection con = null;
    public boolean ispolling = false;
    /**
     * Parsed at the start of callMain and passed down to the collectors, which use it only to
     * label log messages.
     */
    long resourceid = -1;

    /**
     * Collection order matters here: CheckAuthentication must run first because it opens con, and
     * setProperties must run before username is read from dbprops. Exceptions from single commands
     * are logged and swallowed, so a partial result is still returned rather than nothing.
     */
    @Override
    public String callMain(Properties props) {
        Properties DCComponents =(Properties) props.get("DCComponents");
        StringBuilder sybaseRepData = new StringBuilder();
        StringBuilder sybaseRepTabularData = new StringBuilder();
        // Parsed before the try block, so a missing or non-numeric resourceid throws straight to
        // the caller and no connection is attempted.
        resourceid = Long.valueOf(props.getProperty("resourceid"));
        Properties postProp = new Properties();
        ResultSet rs = null;
        // rs and cal are reused by every admin command below; each block closes its own pair, so
        // the outer finally only meets a statement that a block left referenced.
        CallableStatement cal = null;
        try {
            // Set to true at the start of each collection; this method does not reset it.
            ispolling = true;
            postProp = CheckAuthentication(props);
            String authentication = postProp.getProperty("authentication");
            // A failed check returns early; the finally block still runs, but cal is null on this
            // path.
            if ("failed".equalsIgnoreCase(authentication)) {
                sybaseRepData.append("script_availability=").append(postProp.getProperty("script_availability")).append("\n");
                // Message and code keys are written only when CheckAuthentication recorded a
                // non-empty error; after a failed connection that text is the localized message
                // chosen from the driver's exception.
                if (!(postProp.getProperty("error").isEmpty())) {
                    sybaseRepData.append("script_message=").append(postProp.getProperty("script_message")).append("\n");
                    sybaseRepData.append("script_code=error").append("\n");
                    sybaseRepData.append("custom_dc_error_message=").append(postProp.getProperty("custom_dc_error_message")).append("\n");
                    sybaseRepData.append("custom_dc_error_code=error").append("\n");
                }
                return sybaseRepData.toString();
            } else {
                setProperties(props);
                String url = postProp.getProperty("ConnectionURL");
                // Read from dbprops, so it depends on setProperties having run on the line above;
                // used only in log text.
                String userName = dbprops.getProperty("username");
                sybaseRepData.append("script_availability=").append(postProp.getProperty("script_availability")).append("\n");
                // ConnectionTime is the number of milliseconds DriverManager.getConnection took
                // inside CheckAuthentication.
                sybaseRepData.append("script_responsetime=").append(postProp.getProperty("ConnectionTime")).append("\n");
                if (con != null) {
                    // A non-empty downThreads value such as "A,B" sets script_health to 1 and
                    // names those threads in both the health message and the error message.
                    HashMap<String, String> threadDetailsMap = getThreadDetails(con, resourceid);
                    if(!threadDetailsMap.get("downThreads").isEmpty()){
                        sybaseRepData.append("script_health").append("=").append("1").append("\n");
                        sybaseRepData.append("script_health_message=").append("Some threads of ").append(threadDetailsMap.get("downThreads")).append(" reported as down.").append("\n");
                        sybaseRepData.append("custom_dc_error_message=").append("Some threads of ").append(threadDetailsMap.get("downThreads")).append(" reported as down.").append("\n");
                    }
                    // The thread table is held in sybaseRepTabularData and appended only after all
                    // scalar keys, so on this path the tables follow the key=value lines.
                    sybaseRepTabularData.append(threadDetailsMap.get("threadDetails"));
                    try {
                        // Each command below follows one pattern: prepare, execute, read only the
                        // first row, then close the result set and statement in finally. cal is
                        // reset to null so the outer finally does not close it a second time. If
                        // no row comes back, the key is left out.
                        cal = con.prepareCall("admin version");
                        rs = cal.executeQuery();
                        if (rs.next()) {
                            sybaseRepData.append("InstallationInfo=").append(rs.getString("Version")).append("\n");
                        }
                    } catch (Exception ex) {
                        AMLog.debug("SybaseReplicationDataCollector  : Problem in collecting the SAP Replication Server version while connected to the server"
                                + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                        ex.printStackTrace();
                    } finally {
                        closeResultSet(rs);
                        if (cal != null) {
                            try {
                                cal.close();
                            } catch (Exception ex) {
                                AMLog.debug("SybaseReplicationDataCollector : Problem while closing CallableStatement for SAP Replication Server ResourceID :" + resourceid + " due to " + ex.getMessage());
                            }
                            cal = null;
                        }
                    }
                    try {
                        cal = con.prepareCall("admin stats, mem_in_use");
                        rs = cal.executeQuery();
                        if (rs.next()) {
                            // Integer division by 1048576 (1024 × 1024) drops the remainder, so a
                            // value of 3,000,000 becomes 2.
                            sybaseRepData.append("MemoryUse=").append(rs.getLong("Memory_in_use") / 1048576).append("\n");
                        }
                    } catch (Exception ex) {
                        AMLog.debug("SAP-ASE  : Problem in collecting the data for SAP Replication Server memory in use using the url: " + url + " and user as "
                                + userName + " due to " + ex.getMessage());
                        ex.printStackTrace();
                    } finally {
                        closeResultSet(rs);
                        if (cal != null) {
                            try {
                                cal.close();
                            } catch (Exception ex) {
                                AMLog.debug("SybaseReplicationDataCollector : Problem while closing CallableStatement for SAP Replication Server ResourceID :" + resourceid + " due to " + ex.getMessage());
                            }
                            cal = null;
                        }
                    }
                    try {
                        cal = con.prepareCall("admin stats, max_mem_use");
                        rs = cal.executeQuery();
                        if (rs.next()) {
                            // Read by column position 1 rather than by name; the same integer
                            // division by 1048576 applies, so 1,048,575 becomes 0.
                            sybaseRepData.append("MaxMemoryUse=").append(rs.getLong(1) / 1048576).append("\n");
                            // MemoryUsePct is written with an empty value.
                            sybaseRepData.append("MemoryUsePct=").append("\n");
                        }
                    } catch (Exception ex) {
                        AMLog.debug("SybaseReplicationDataCollector  : Problem in collecting the data for SAP Replication Server memory in use using the url: "
                                + url + " and user as " + userName + " due to " + ex.getMessage());
                        ex.printStackTrace();
                    } finally {
                        closeResultSet(rs);
                        if (cal != null) {
                            try {
                                cal.close();
                            } catch (Exception ex) {
                                AMLog.debug("SybaseReplicationDataCollector : Problem while closing CallableStatement for SAP Replication Server ResourceID :" + resourceid + " due to " + ex.getMessage());
                            }
                            cal = null;
                        }
                    }
                    try {
                        cal = con.prepareCall("admin rssd_name");
                        rs = cal.executeQuery();
                        if (rs.next()) {
                            // Columns are read by the names the server returns, such as "RSSD
                            // Dataserver". A missing column throws, and only this key is skipped.
                            sybaseRepData.append("DataserverName=").append(rs.getString("RSSD Dataserver")).append("\n");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        closeResultSet(rs);
                        if (cal != null) {
                            try {
                                cal.close();
                            } catch (Exception ex) {
                                AMLog.debug("SybaseReplicationDataCollector : Problem while closing CallableStatement for SAP Replication Server ResourceID :" + resourceid + " due to " + ex.getMessage());
                            }
                            cal = null;
                        }
                    }
                    try {
                        // This block closes only the result set and does not reset cal, so the
                        // log_name statement stays referenced and is closed by the outer finally
                        // after the tables are built.
                        cal = con.prepareCall("admin log_name");
                        rs = cal.executeQuery();
                        if (rs.next()) {
                            sybaseRepData.append("LogFile=").append(rs.getString("Log File Name")).append("\n");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        closeResultSet(rs);
                    }
					try{
					// The disk table is added only when DCComponents exists and its
					// SYBASEDISKUTILIZATION entry is true. Any exception here, including one from
					// unboxing an absent entry, is caught, so the connection table is still
					// collected.
					if(DCComponents != null && (Boolean)DCComponents.get("SYBASEDISKUTILIZATION")){
						sybaseRepTabularData.append(getDiskUtilization(con, resourceid));
					}
                                        } catch(Exception e){
                                            e.printStackTrace();
                                        }
                    // Tables end up in this order: thread details, then disk utilization when
                    // enabled, then logical connection details.
                    sybaseRepTabularData.append(getConnectionDetails(con, resourceid));
                    sybaseRepData.append(sybaseRepTabularData.toString());
                } else {
                    AMLog.debug("Not able to make connection to the SAP Replication Server as connection is null for ResourceID :" + resourceid);
                }
            }
        } catch (Exception e) {
            AMLog.debug("Problem occured during datacollection of SAP Replication Server for ResourceID :" + resourceid + " with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes any statement still referenced, which on a full run is the log_name one, and
            // then the connection. Each close has its own try, so a failing close does not skip
            // the other.
            try {
                if (cal != null) {
                    cal.close();
                }
            } catch (Exception e) {
                AMLog.debug("SybaseReplicationDataCollector : Problem while closing the callable statement for SAP Replication Server ResourceID :" + resourceid + " due to " + e.getMessage());
                e.printStackTrace();
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                AMLog.debug("SybaseReplicationDataCollector : Problem while closing the connection for SAP Replication Server ResourceID :" + resourceid + " due to " + e.getMessage());
                e.printStackTrace();
            }
        }
        return sybaseRepData.toString();
    }

    /**
     * Overwrites the connection keys in dbprops on every call. setProperty rejects a null value,
     * so host, instance, port and username must all be present in props. A missing password is
     * stored as an empty string.
     */
    public void setProperties(Properties props) {
        // DCComponents is a nested Properties object, so it is stored with put; setProperty
        // accepts only strings.
        if (props.containsKey("DCComponents")) {
            Properties DCComponents = (Properties) props.get("DCComponents");
            dbprops.put("DCComponents", DCComponents);
        }
        dbprops.setProperty("HOST", props.getProperty("host"));
        dbprops.setProperty("instance", props.getProperty("instance"));
        dbprops.setProperty("PORT", props.getProperty("port"));
        dbprops.setProperty("username", props.getProperty("username"));
        dbprops.setProperty("password", props.getProperty("password", ""));
    }

    /*Collect Disk Utilization details*/
    private String getDiskUtilization(Connection con, long resid) {
        StringBuilder diskData = new StringBuilder();
        CallableStatement cal = null;
        // The start marker and header row are always written. The end marker is appended in
        // finally, so it is present even when the query fails, but when con is null the method
        // returns the header with no end marker.
        diskData.append("<--table Disk Utilization starts-->\n");
        diskData.append("TotalSegments\t|UsedSegments\t|FreeSegments\t|DiskFree\t|DiskUsed\t|Partition Name\t|PartitionLocation\t|State\n");
        if (con != null) {
            ResultSet rs = null;
            try {
                cal = con.prepareCall("admin disk_space");
                // The execution time is measured only for the debug log.
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getDiskUtilization] - Time taken to execute the diskutlization query = " + (endtime - starttime) + " ms");
                // One line per result row. An exception partway through keeps the rows already
                // written, and the finally still closes the table.
                while (rs.next()) {
                    // Part.Id is checked with getString before getLong because JDBC getLong
                    // returns 0 for SQL NULL; -1 then marks a missing id.
                    long parID = rs.getString("Part.Id") != null ? rs.getLong("Part.Id") : -1;
                    // Each row yields eight cells, and a NULL count leaves its cell empty.
                    diskData.append(rs.getString("Total Segs") != null ? rs.getLong("Total Segs") + "\t|" : "\t|");
                    diskData.append(rs.getString("Used Segs") != null ? rs.getLong("Used Segs") + "\t|" : "\t|");
                    // The FreeSegments, DiskFree and DiskUsed cells are always left empty here.
                    diskData.append("\t|");
                    diskData.append("\t|");
                    diskData.append("\t|");
                    // Partition Name joins the logical name with the partition id: Logical "p1"
                    // with id 101 gives "p1-101", and with a NULL id gives "p1-NA".
                    diskData.append(rs.getString("Logical") != null ? rs.getString("Logical") + (parID == -1?"-NA\t|":"-"+parID+"\t|") : "\t|");
                    diskData.append(rs.getString("Partition") != null ? rs.getString("Partition") + "\t|" : "\t|");
                    // replaceAll treats "///" as a pattern of exactly three slashes, so "a///b"
                    // becomes "ab" while a single slash stays. This last cell ends the row with a
                    // newline instead of a separator.
                    diskData.append(rs.getString("State") != null ? rs.getString("State").replaceAll("///", "") + "\n" : "\n");
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getDiskUtilization] - Error while collecting Disk Utilization for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                diskData.append("<--table Disk Utilization ends-->\n");
                try {
                    if (cal != null) {
                        cal.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeResultSet(rs);
            }
        }
        return diskData.toString();
    }

    /*Collect Thread Details*/
    private HashMap<String, String> getThreadDetails(Connection con, long resid) {
        // Returns two entries: downThreads, a comma-separated list of thread names that admin who
        // lists without a spid, and threadDetails, the joined table text. Six admin who variants
        // run one after another on the same connection; each fills its own map keyed by spid, and
        // the maps are merged at the end.
        HashMap<String, String> returnMap = new HashMap<String, String>();
        ArrayList<String> downthreads = new ArrayList<String>();
        StringBuilder threadsData = new StringBuilder();
        StringBuilder returnData = new StringBuilder();
        // Each map goes from spid to the formatted cells of one query. threadStatus alone decides
        // which spids appear in the table.
        HashMap<Long, String> threadStatus= new HashMap<Long, String>();
        HashMap<Long, String> sqmThreadstats = new HashMap<Long, String>();
        HashMap<Long, String> distThreadstats = new HashMap<Long, String>();
        HashMap<Long, String> dsiThreadstats = new HashMap<Long, String>();
        HashMap<Long, String> sqtThreadstats = new HashMap<Long, String>();
        HashMap<Long, String> rsiThreadstats = new HashMap<Long, String>();
        CallableStatement cal = null;
        returnData.append("<--table Thread Details starts-->\n");
        // The header has 27 columns: four from admin who, then six SQM, five DIST, six DSI, four
        // SQT and two RSI. The fallback strings in the merge loop must match these counts.
        returnData.append("spid\t|Name\t|State\t|Info\t|QueueWrites\t|QueueReads\t|DataWritten\t|BlocksRead\t|FirstSegment\t|LastSegment\t|PrimarySite\t|PendingCmds\t|Status\t|Type\t|SqtBlocked\t|TransactionsRead\t|ProblemTransactions\t|SucceededTransactions\t|MaintenanceUser\t|SubscriptionName\t|IsolationLevel\t|SQTCacheOpenTransactions\t|SQTCacheTotalTransactions\t|SQTCacheOpenTransactionsPct\t|SQMBlocked\t|DataSent\t|BlockingReads\n");
        if (con != null) {
            ResultSet rs = null;
            try {
                cal = con.prepareCall("admin who");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the WHO query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    // A row with a spid becomes a table row unless it is named user. A row without
                    // a spid counts as down unless it is DSI EXEC or user, and each name is listed
                    // once. The comparisons trim and ignore case, but the stored name and the
                    // duplicate check use the untrimmed value.
                    if (!rs.getString("Spid").trim().isEmpty() && !rs.getString("Name").trim().equalsIgnoreCase("user")) {
                        threadsData = new StringBuilder();
                        threadsData.append(rs.getString("Spid").trim() + "\t|");
                        threadsData.append(rs.getString("Name") + "\t|");
                        threadsData.append(rs.getString("State") + "\t|");
                        threadsData.append(rs.getString("Info") + "\t|");
                        // Long.parseLong on the trimmed spid gives the same Long key that the
                        // later queries get from getLong("Spid"), which lets the merge line the
                        // rows up.
                        threadStatus.put(Long.parseLong(rs.getString("Spid").trim()), threadsData.toString());
                    } else if (rs.getString("Spid").trim().isEmpty() && !downthreads.contains(rs.getString("Name")) && !rs.getString("Name").trim().equalsIgnoreCase("DSI EXEC") && !rs.getString("Name").trim().equalsIgnoreCase("user")){
                        downthreads.add(rs.getString("Name"));
                    }
                }
                String downThreadsList = downthreads.toString();
                // List.toString gives "[A, B]"; stripping the brackets and every space yields
                // "A,B", and an empty list yields an empty string. Spaces inside a name are
                // removed too, so "X Y" becomes "XY".
                returnMap.put("downThreads", downThreadsList.replace("[", "").replace("]", "").replace(" ", ""));
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting SQM Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            try {
                // Each follow-up query reuses rs and cal after the finally above has closed the
                // previous pair.
                cal = con.prepareCall("admin who, SQM");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the SQM query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    threadsData = new StringBuilder();
                    // Writes, Reads, Bytes and B Reads fill QueueWrites, QueueReads, DataWritten
                    // and BlocksRead. Bytes is integer-divided by 1048576, so 5,000,000 becomes 4.
                    threadsData.append(rs.getLong("Writes") + "\t|");
                    threadsData.append(rs.getLong("Reads") + "\t|");
                    threadsData.append(rs.getLong("Bytes") / 1048576 + "\t|");
                    threadsData.append(rs.getLong("B Reads") + "\t|");
                    threadsData.append(rs.getString("First Seg.Block") + "\t|");
                    threadsData.append(rs.getString("Last Seg.Block") + "\t|");
                    // If one query returns the same spid twice, only its last row is kept.
                    sqmThreadstats.put(rs.getLong("Spid"), threadsData.toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting SQM Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            try {
                cal = con.prepareCall("admin who, DIST");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the DIST query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    threadsData = new StringBuilder();
                    threadsData.append(rs.getString("PrimarySite") + "\t|");
                    threadsData.append(rs.getString("PendingCmds") + "\t|");
                    threadsData.append(rs.getString("Status") + "\t|");
                    // A Type of "L", in any case, maps to Logical and any other value maps to
                    // Physical; SqtBlocked shows true only when it is exactly 1.
                    threadsData.append((rs.getString("Type").equalsIgnoreCase("L"))? "Logical\t|" : "Physical\t|");
                    threadsData.append((rs.getLong("SqtBlocked")==1)? "true\t|" : "false\t|");
                    distThreadstats.put(rs.getLong("Spid"), threadsData.toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting DIST Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            try {
                cal = con.prepareCall("admin who, DSI");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the DSI query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    threadsData = new StringBuilder();
                    threadsData.append(rs.getLong("Xacts_read") + "\t|");
                    // ProblemTransactions is the sum of the ignored, skipped and failed counts;
                    // for example 2 + 0 + 3 gives 5.
                    threadsData.append(rs.getLong("Xacts_ignored")+rs.getLong("Xacts_skipped")+rs.getLong("Xacts_failed") + "\t|");
                    threadsData.append(rs.getLong("Xacts_succeeded") + "\t|");
                    threadsData.append(rs.getString("Maintenance User") + "\t|");
                    // A NULL subscription name is shown as NA.
                    threadsData.append((rs.getString("Subscription Name")!=null)? rs.getString("Subscription Name") + "\t|" : "NA\t|");
                    threadsData.append(rs.getString("IsolationLevel") + "\t|");
                    dsiThreadstats.put(rs.getLong("Spid"), threadsData.toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting DSI Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            try {
                cal = con.prepareCall("admin who, SQT");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the SQT query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    threadsData = new StringBuilder();
                    // Open fills SQTCacheOpenTransactions and Trunc fills
                    // SQTCacheTotalTransactions. The percentage cell is left empty, and SQM
                    // Blocked shows true only when it is exactly 1.
                    threadsData.append(rs.getLong("Open") + "\t|"); 
                    threadsData.append(rs.getLong("Trunc")+ "\t|"); 
                    threadsData.append("\t|");
                    threadsData.append((rs.getLong("SQM Blocked")==1)? "true\t|" : "false\t|");
                    sqtThreadstats.put(rs.getLong("Spid"), threadsData.toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting SQT Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            try {
                cal = con.prepareCall("admin who, RSI");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Time taken to execute the RSI query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    threadsData = new StringBuilder();
                    threadsData.append(rs.getLong("Bytes Sent") + "\t|");
                    // The RSI cells end the row, so the second one is followed by a newline
                    // instead of a separator.
                    threadsData.append(rs.getLong("Blocking Reads") + "\n");
                    rsiThreadstats.put(rs.getLong("Spid"), threadsData.toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getThreadDetails] - Error while collecting RSI Thread Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
            // Only spids from the plain admin who query produce rows, so other queries' data for
            // spids outside threadStatus is dropped. A spid missing from a query gets that query's
            // count of empty cells. Row order follows HashMap iteration, not the server's order.
            for(long key : threadStatus.keySet()){
                // The RSI fallback "\t|\t\n" still ends the row with a newline, which keeps each
                // record on its own line.
                returnData.append(threadStatus.get(key)).append(sqmThreadstats.getOrDefault(key, "\t|\t|\t|\t|\t|\t|")).append(distThreadstats.getOrDefault(key, "\t|\t|\t|\t|\t|")).append(dsiThreadstats.getOrDefault(key, "\t|\t|\t|\t|\t|\t|")).append(sqtThreadstats.getOrDefault(key, "\t|\t|\t|\t|")).append(rsiThreadstats.getOrDefault(key, "\t|\t\n"));
            }
            // The end marker is added outside any finally, but every query above catches its own
            // exceptions, so this line is reached whenever con is non-null.
            returnData.append("<--table Thread Details ends-->\n");
        }
        // threadDetails is always present, but downThreads is present only when con was non-null
        // and the first query completed.
        returnMap.put("threadDetails", returnData.toString());
        return returnMap;
    }
    
    /*Collect Connection Details*/
    private String getConnectionDetails(Connection con, long resid) {
        // Builds the Logical Connection Details table from admin logical_status, one line per
        // result row, with its markers and header handled the same way as in the disk table.
        StringBuilder connectionData = new StringBuilder();
        CallableStatement cal = null;
        connectionData.append("<--table Logical Connection Details starts-->\n");
        connectionData.append("spid\t|LogicalConnectionName\t|ActiveConnectionName\t|ActiveConnectionState\t|StandbyConnectionName\t|StandbyConnectionState\t|RepServerName\t|Operation\t|OperationState\n");
        if (con != null) {
            ResultSet rs = null;
            try {
                cal = con.prepareCall("admin logical_status");
                long starttime = System.currentTimeMillis();
                rs = cal.executeQuery();
                long endtime = System.currentTimeMillis();
                AMLog.debug("[SybaseReplicationDataCollector : getConnectionDetails] - Time taken to execute the logical_status query = " + (endtime - starttime) + " ms");
                while (rs.next()) {
                    connectionData.append(rs.getString("Spid") + "\t|");
                    // Name columns keep only the text after the first "]", so "[12]ab.cd" gives
                    // "ab.cd". A value without "]" has indexOf -1, becomes substring(0) and is
                    // kept whole.
                    connectionData.append(rs.getString("Logical Connection Name")!=null? rs.getString("Logical Connection Name").substring(rs.getString("Logical Connection Name").indexOf("]")+1)+"\t|" : "\t|");
                    connectionData.append(rs.getString("Active Connection Name")!=null? rs.getString("Active Connection Name").substring(rs.getString("Active Connection Name").indexOf("]")+1)+"\t|" : "\t|");
                    // Every "/" is removed from the state columns, so "a/b" becomes "ab".
                    connectionData.append(rs.getString("Active Conn State")!=null? rs.getString("Active Conn State").replaceAll("/", "")+"\t|" : "\t|");
                    connectionData.append(rs.getString("Standby Connection Name")!=null? rs.getString("Standby Connection Name").substring(rs.getString("Standby Connection Name").indexOf("]")+1)+"\t|" : "\t|");
                    connectionData.append(rs.getString("Standby Conn State")!=null? rs.getString("Standby Conn State").replaceAll("/", "")+"\t|" : "\t|");
                    // RepServerName is read by column position 6 rather than by name, and is cut
                    // after "]" like the other name columns.
                    connectionData.append(rs.getString(6)!=null? rs.getString(6).substring(rs.getString(6).indexOf("]")+1)+"\t|" : "\t|");
                    connectionData.append(rs.getString("Operation in Progress")!=null? rs.getString("Operation in Progress")+"\t|" : "\t|");
                    // Only this last cell ends with a newline; a NULL value still ends the row.
                    connectionData.append(rs.getString("State of Operation in Progress")!=null? rs.getString("State of Operation in Progress")+"\n" : "\n");
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseReplicationDataCollector : getConnectionDetails] - Error while collecting Connection Details for SAP Replication Server of ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                connectionData.append("<--table Logical Connection Details ends-->\n");
                try{
                    if (cal != null) {
                    cal.close();
                    }
                } catch(Exception e){
                e.printStackTrace();
                }
                closeResultSet(rs);
            }
        }
        return connectionData.toString();
    }
    
    /*Test the authentication and connectivity of a Sybase Replication Server*/
    @Override
    public Properties CheckAuthentication(Properties props) {
        // Returns authentication set to passed or failed, plus ConnectionURL, ConnectionTime, the
        // availability code and the error texts, as far as the attempt got. A successful attempt
        // also stores the open connection in the con field, which callMain then uses and closes.
        Properties toreturn = new Properties();
        String host = props.getProperty("host");
        String port = props.getProperty("port");
        String user = props.getProperty("username");
        String pass = props.getProperty("password");
        String instance = props.getProperty("instance");
        String error = null;
        Driver driver = null;
        String url = new String();
        String result = "failed";
        // These defaults are set before any return, so callers always find the message and code
        // keys, possibly empty; availability starts at "0".
        toreturn.setProperty("script_availability", "0");
        toreturn.setProperty("script_message", "");
        toreturn.setProperty("script_code", "");
        toreturn.setProperty("custom_dc_error_message", "");
        toreturn.setProperty("custom_dc_error_code", "");
        try {
            // A missing driver class throws here and comes back as a failure with the localized
            // no-driver text. Availability stays "0" and the message keys stay empty. A
            // non-numeric port also throws inside this try and gets the same text.
            driver = (Driver) Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
            // Integer.parseInt normalizes the port, so a port of "05000" appears in the URL as
            // 5000.
            url = "jdbc:sybase:Tds:" + host + ":" + Integer.parseInt(port) + "/" + instance;
            toreturn.setProperty("ConnectionURL", url);
        } catch (Exception e) {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
            AMLog.debug("[SybaseReplicationDataCollector : CheckAuthentication] : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for SAP ASE in " + host + " : " + port);
            return toreturn;
        }
        Properties loginProps = new Properties();
        loginProps.put("user", user);
        // A null password is sent as an empty string, the same as setProperties stores it.
        if (pass != null) {
            loginProps.put("password", pass);
        } else {
            loginProps.put("password", "");
        }
        loginProps.put("servername", host);
        // The query timeout is four times Constants.socketTimeOut, and the login timeout is ten
        // times it. With a value of 30 those would be 120 and 300.
        int queryTimeout = Constants.socketTimeOut * 4;
        loginProps.setProperty("DEFAULT_QUERY_TIMEOUT", String.valueOf(queryTimeout));
        try {
            // DriverManager.setLoginTimeout is static, so it affects every connection
            // DriverManager opens in this JVM, not just this one; DriverManager reads it as
            // seconds.
            DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
            long starttime = System.currentTimeMillis();
            con = DriverManager.getConnection(url, loginProps);
            long endtime = System.currentTimeMillis();
            // The measured time covers only getConnection and is in milliseconds.
            long connectiontime = endtime - starttime;
            toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
            result = "passed";
        } catch (Exception e) {
            // A null message becomes "", which matches none of the checks below and falls through
            // to the generic unable-to-connect text.
            error = e.getMessage() == null ? "" : e.getMessage();
            if (error != null) {
                // The driver's message is matched by substring in this order, and the first match
                // wins. Every branch sets availability to "1" except the ConnectException or
                // could-not-create-socket branch, which leaves the default "0".
                if (error.indexOf("Unknown server") != -1 || error.indexOf("java.net.UnknownHostException") != -1) {
                    error = FormatUtil.getString("am.error.machine.down");
                    toreturn.setProperty("script_availability", "1");
                } else if (error.indexOf("IO Exception opening socket") != -1 || error.indexOf("Server may be down") != -1) {
                    error = FormatUtil.getString("am.sybase.serverdown");
                    toreturn.setProperty("script_availability", "1");
                } else if ((error.indexOf("java.net.ConnectException") != -1) || (error.indexOf("Could not create socket") != -1)) {
                    error = FormatUtil.getString("am.webclient.sybase.checkport");
                } else if (error.indexOf("Login failed") != -1) {
                    error = FormatUtil.getString("am.db2.authentication.wrong");
                    toreturn.setProperty("script_availability", "1");
                } else {
                    error = FormatUtil.getString("am.sybase.unabletoconnect");
                    toreturn.setProperty("script_availability", "1");
                }
            }
            e.printStackTrace();
            // After the mapping, error holds a localized string, so these keys are filled unless
            // that string is empty.
            if (!error.isEmpty()) {
                toreturn.setProperty("script_message", error);
                toreturn.setProperty("custom_dc_error_message", error);
                toreturn.setProperty("custom_dc_error_code", "error");
            }
            toreturn.setProperty("error", error);
            result = "failed";
        }
        toreturn.setProperty("authentication", result);
        return toreturn;
    }

    /*Close the ResultSet*/
    private void closeResultSet(ResultSet set) {
        // Closes a result set that may be null; a failure is logged and not rethrown, so callers
        // can use this inside finally blocks.
        try {
            if (set != null) {
                set.close();
            }
        } catch (Exception ex) {
            AMLog.debug("closeResultSet : Exception in closing the ResultSet", ex);
            ex.printStackTrace();
        }
    }

    /*Command-line connectivity check*/
    public static void main(String[] args) {
        // Expects host, port, database name and username, with an optional fifth argument for the
        // password. Fewer than four arguments print the usage text and exit with status 0.
        Connection con = null;
        ResultSet rs = null;
        CallableStatement cal = null;
        try {
            if (args.length < 4) {
                System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");
                System.exit(0);
            }
            String hostname = args[0];
            // hostname and ip both start as the raw argument, so if a lookup below fails, that
            // value stays and is still used in the URL.
            String ip = args[0];
            String portno = args[1];
            String databasename = args[2];
            String username = args[3];
            String password = "";
            if (args.length == 5) {
                password = args[4];
            }
            Properties props = new Properties();
            props.put("user", username);
            props.put("password", password);
            boolean method_hostname = false;
            boolean method_hostip = false;
            try {
                // The canonical name is resolved first, and the IP is then looked up from that
                // name rather than from the raw argument.
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
            } catch (Exception e) {
                System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname + " \n");
                e.printStackTrace();
            }
            try {
                ip = InetAddress.getByName(hostname).getHostAddress();
            } catch (Exception e) {
                System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
                e.printStackTrace();
            }
            try {
                Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
            } catch (Exception e) {
                System.out.println("\n The class path for SAP ASE jars are not properly set \n");
                System.exit(0);
            }
            // The name must start with a letter, underscore, @ or #, followed by at most 256
            // letters, digits, _, $, @ or #, so 1 to 257 characters in all. "db_1" passes and
            // "1db" fails.
            if ((databasename != null) && !(SecurityUtil.matchPattern(databasename, "^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$"))) {
                System.out.println("\n Invalid database name. It must begin with a letter,"
                        + " underscore, '@', or '#', and contain only letters,"
                        + " numbers, underscores, '$', '@', or '#'. The maximum length is 257 characters.\n");
                System.exit(0);
            }
            String url_hostname = "jdbc:sybase:Tds:" + hostname + ":" + portno + "/" + databasename;
            String url_ip = "jdbc:sybase:Tds:" + ip + ":" + portno + "/" + databasename;
            // The hostname and IP URLs are tried independently. If both succeed, con holds the IP
            // connection; if only one succeeds, con holds that one.
            try {
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                // servername in the shared props is updated before each attempt so it matches the
                // host form used in that URL.
                props.put("servername", hostname);
                long t1 = System.currentTimeMillis();
                con = DriverManager.getConnection(url_hostname, props);
                long t2 = System.currentTimeMillis();
                method_hostname = true;
                System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println("\n Unable to connect to SAP ASE server while using the url-> " + url_hostname + " and user " + username + " \n");
                e.printStackTrace();
            }
            try {
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                props.put("servername", ip);
                long t1 = System.currentTimeMillis();
                con = DriverManager.getConnection(url_ip, props);
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println("\n Unable to connect to SAP ASE server while using the url-> " + url_ip + " and user " + username + " \n");
                e.printStackTrace();
            }
            // admin health runs only if at least one connection succeeded, and success is printed
            // only when the command returns a row.
            if (method_hostname || method_hostip) {
                try {
                    cal = con.prepareCall("admin health");
                    long t1 = System.currentTimeMillis();
                    rs = cal.executeQuery();
                    long t2 = System.currentTimeMillis();
                    if (rs.next()) {
                        System.out.println("\n Query successfully executed after " + (t2 - t1) + " ms \n");
                    }
                } catch (Exception e) {
                    System.out.println("\n Unable to execute query \n");
                    e.printStackTrace();
                }finally{
                    try{
                    if (rs != null){
                    rs.close();
                    }
                    }catch(Exception e){
                        rs = null;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exp) {
            System.out.println("\n Error occured while connecting to the database \n");
            exp.printStackTrace();
        } finally {
            try {
                // The statement and the last assigned connection are closed here; the result set
                // was already closed in the inner finally.
                if (cal != null) {
                    cal.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
