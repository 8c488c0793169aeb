/*
 * Polls an ASE database server over JDBC and turns the results into one text block:
 * newline-separated key=value lines followed by tab-and-pipe separated tables framed by start and
 * end marker lines. callMain first calls CheckAuthentication, which loads the jConnect or jTDS
 * driver, opens a connection and stores it in the con field. On failure callMain returns only
 * availability and error lines. On success it runs a fixed series of stored procedure and
 * monitoring-table queries, each in its own try block so one failure only drops its own keys. It
 * then appends the process, transaction, query-statistics and optional database tables built by
 * private helpers over one shared Statement, and closes the connection in its finally block.
 */
package com.adventnet.appmanager.server.framework.Sybase;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Per-poll state lives in instance fields (the open connection, the resource id used in log text,
 * the accumulated error text), so calls on one instance share these values; callMain resets
 * errorAttr and resourceid at its start but reuses dbprops across calls.
 */
public class SybaseASEDataCollector implements CustomDCInf {

    /**
     * Connection settings copied by setProperties after a successful authentication; within this
     * class only the username is read back, for log messages.
     */
    Properties dbprops = new Properties();
    /**
     * Assigned by CheckAuthentication when a connect attempt returns; callMain runs every query on
     * it and closes it in its finally block without clearing the reference.
     */
    public Connection con = null;
    /**
     * Set to true when callMain begins a poll; nothing in this class sets it back to false.
     */
    public boolean ispolling = false;
    /**
     * Parsed from the resourceid property at the start of callMain and used only in log messages;
     * it stays -1 until the first callMain.
     */
    long resourceid = -1L;
    /**
     * Collects user-facing error fragments, each followed by <br>, from three of
     * CheckAuthentication's failure cases; callMain starts it empty and emits it as the Error=
     * line when authentication fails.
     */
    StringBuilder errorAttr = new StringBuilder();

    /**
     * Returns the whole poll result as one string. Long.valueOf runs before the try block, so a
     * missing or non-numeric resourceid throws NumberFormatException to the caller. After that the
     * order matters: CheckAuthentication must open con before any query, the page size must be
     * read before the memory block, and each table helper must finish reading from stmt before the
     * next one runs a query on it.
     */
    @Override
    public String callMain(Properties props) {
        new AMThresholdApplier();
        // May be null; the database detail table is built only when this map carries a true
        // SYBASEDATABASEDETAILS entry.
        Properties dcComponents = (Properties) props.get("DCComponents");
        StringBuilder sybaseASEData = new StringBuilder();
        StringBuilder sybaseASETabularData = new StringBuilder();
        errorAttr = new StringBuilder();
        resourceid = Long.valueOf(props.getProperty("resourceid"));
        Properties postProp = new Properties();
        Statement stmt = null;
        ResultSet rs = null;
        CallableStatement cal = null;
        try {
            ispolling = true;
            String query = "";
            String buff = "";
            // Opens the connection as a side effect; on success the returned ConnectionURL and
            // ConnectionTime entries are read below.
            postProp = CheckAuthentication(props);
            String authentication = postProp.getProperty("authentication");
            // Failure path: only the availability flag, the error lines and the errorAttr text are
            // returned, and no query runs. Both failure branches in CheckAuthentication set the
            // error entry, so getProperty does not return null here. Example: a connect error
            // containing Login failed keeps script_availability at 0, puts the localized login
            // text plus <br> into script_message and custom_dc_error_message, and repeats it on
            // the Error= line.
            if ("failed".equalsIgnoreCase(authentication)) {
                sybaseASEData.append("script_availability=").append(postProp.getProperty("script_availability")).append("\n");
                if (!postProp.getProperty("error").isEmpty()) {
                    sybaseASEData.append("script_message=").append(postProp.getProperty("script_message")).append("\n");
                    sybaseASEData.append("script_code=error\n");
                    sybaseASEData.append("custom_dc_error_message=").append(postProp.getProperty("custom_dc_error_message")).append("\n");
                    sybaseASEData.append("custom_dc_error_code=error\n");
                }
                sybaseASEData.append("Error=").append(errorAttr.toString()).append("\n");
                return sybaseASEData.toString();
            }
            // By this point CheckAuthentication has used host, port and username in calls that
            // fail on null, and has written False into a missing jconnect entry, so these
            // setProperty calls receive non-null values.
            setProperties(props);
            String url = postProp.getProperty("ConnectionURL");
            String userName = dbprops.getProperty("username");
            // Availability and response time come from the authentication result, so they measure
            // the connect step rather than any query.
            sybaseASEData.append("script_availability=").append(postProp.getProperty("script_availability")).append("\n");
            sybaseASEData.append("script_responsetime=").append(postProp.getProperty("ConnectionTime")).append("\n");
            // A null con, possible when Driver.connect returns null instead of throwing, skips
            // every query; the output then holds only the availability and response-time lines and
            // no Error= line.
            if (con != null) {
                stmt = con.createStatement();
                // JDBC query timeouts are in seconds, so each query on this shared Statement may
                // run up to ten minutes; the CallableStatements prepared below do not inherit it.
                stmt.setQueryTimeout(600);
                DatabaseMetaData con_meta = con.getMetaData();
                String driverName = con_meta.getDriverName();
                String driverVersion = String.valueOf(con_meta.getDriverVersion());
                // Driver and server versions are read once and used only in the failure log
                // messages below.
                String databaseVersion = con_meta.getDatabaseMajorVersion() + "." + con_meta.getDatabaseMinorVersion();

                sybaseASEData.append("Version=").append(con_meta.getDatabaseMajorVersion()).append(".").append(con_meta.getDatabaseMinorVersion()).append("\n");
                // Scratch values shared by the sp_monitorconfig blocks; each block assigns them
                // right before appending, so a failed block never emits a value left over from the
                // previous one.
                double val = -1.0d;
                long lval = -1L;
                long totL = -1L;

                // Each sp_monitorconfig block reads only the first row's Num_active, Num_free and
                // Pct_act. The total is active plus free, while the percentage is copied as
                // reported rather than recomputed: with 45 active and 155 free this emits 200 and
                // 45 plus the server's Pct_act. A failure only logs and leaves this block's keys
                // out, and finally nulls cal so the next block's cleanup cannot close it twice.
                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'number of remote connection'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totL = rs.getLong("Num_active") + rs.getLong("Num_free");
                        sybaseASEData.append("TotalRemoteConnections=").append(totL).append("\n");
                        lval = rs.getLong("Num_active");
                        sybaseASEData.append("Active Remote Connections=").append(lval).append("\n");
                        val = rs.getDouble("Pct_act");
                        sybaseASEData.append("Remote Connection Percentage=").append(val).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE remote connection for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                // Same active, free and percentage pattern for user connections; an empty result
                // set emits none of the three keys.
                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'number of user connection'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totL = rs.getLong("Num_active") + rs.getLong("Num_free");
                        sybaseASEData.append("TotalUserConnections=").append(totL).append("\n");
                        lval = rs.getLong("Num_active");
                        sybaseASEData.append("Active User Connections=").append(lval).append("\n");
                        val = rs.getDouble("Pct_act");
                        sybaseASEData.append("User Connection Percentage=").append(val).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE user connection for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }
                // Page size in units of 1024, left at 2 when the query fails or returns no row; if
                // several rows came back the last would win. A null column value would make the
                // later Integer.parseInt throw and drop the memory keys.
                String pSize = "2";
                try {
                    String pagesizequery = "select @@maxpagesize/1024";
                    rs = stmt.executeQuery(pagesizequery);
                    while (rs.next()) {
                        pSize = rs.getString(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeResultSet(rs);
                }

                // Memory figures are counts times pSize divided by 1024.0. With Num_active 3000,
                // Num_free 1000 and pSize 2, Total Memory is 4000*2/1024.0 = 7.8125, Memory Used
                // 5.859375 and Free Memory 1.953125. The product is computed in long arithmetic
                // and only the division by 1024.0 produces a fraction.
                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'max memory'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        double MemoryUsedPct;
                        double TotalMemory = (rs.getLong("Num_active") + rs.getLong("Num_free")) * Integer.parseInt(pSize) / 1024.0;
                        MemoryUsedPct = rs.getDouble("Pct_act");
                        sybaseASEData.append("Total Memory=").append(TotalMemory).append("\n");
                        double res = rs.getLong("Num_active") * Integer.parseInt(pSize) / 1024.0;
                        sybaseASEData.append("Memory Used=").append(res).append("\n");
                        res = rs.getLong("Num_free") * Integer.parseInt(pSize) / 1024.0;
                        sybaseASEData.append("Free Memory=").append(res).append("\n");
                        sybaseASEData.append("Used Memory Percentage=").append(MemoryUsedPct).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE memory usage for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                // Lock usage follows the same pattern; with 4800 active and 200 free the emitted
                // TotalLocks is 5000, and Active Lock Percentage is the server's Pct_act
                // unchanged.
                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'number of locks'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totL = rs.getLong("Num_active") + rs.getLong("Num_free");
                        sybaseASEData.append("TotalLocks=").append(totL).append("\n");
                        lval = rs.getLong("Num_active");
                        sybaseASEData.append("Active Locks=").append(lval).append("\n");
                        val = rs.getDouble("Pct_act");
                        sybaseASEData.append("Active Lock Percentage=").append(val).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE locks for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'disk i/o structures'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totL = rs.getLong("Num_active") + rs.getLong("Num_free");
                        sybaseASEData.append("TotalDiskIO=").append(totL).append("\n");
                        lval = rs.getLong("Num_active");
                        sybaseASEData.append("Active Disk IO=").append(lval).append("\n");
                        val = rs.getDouble("Pct_act");
                        sybaseASEData.append("Active Disk IO Percentage=").append(val).append("\n");

                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE disk i/o for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                // Procedure cache keys carry the raw active and total counts from
                // sp_monitorconfig, with no page-size conversion, unlike the memory block.
                try {
                    cal = con.prepareCall("exec sp_monitorconfig 'procedure cache size'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totL = rs.getLong("Num_active") + rs.getLong("Num_free");
                        sybaseASEData.append("TotalProcedureCache=").append(totL).append("\n");
                        lval = rs.getLong("Num_active");
                        sybaseASEData.append("ProcedureCacheUsed=").append(lval).append("\n");
                        val = rs.getDouble("Pct_act");
                        sybaseASEData.append("ProcedureCacheUsedPercent=").append(val).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data of SAP ASE procedure cache for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                // Hit ratio is the share of requests that needed no load: with Requests 200 and
                // Loads 10 it is (200-10)*100.0/200 = 95.0. The 100.0 literal keeps the server
                // from doing integer division. Only the first row is used, and a failing query
                // leaves both keys out.
                try {
                    query = "select Requests, (Requests-Loads)*100.0/Requests as hitratio from monProcedureCache";
                    rs = stmt.executeQuery(query);
                    if (rs.next()) {
                        sybaseASEData.append("storedProcedureReq=").append(rs.getInt("Requests")).append("\n");
                        sybaseASEData.append("ProcedureCacheHitRatio=").append(rs.getDouble("hitratio")).append("\n");
                    }
                } catch (Exception e) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data of SAP ASE procedure cache for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    closeResultSet(rs);
                }

                // Config Value and Run Value are strings with a unit suffix, and the code keeps
                // everything before the character preceding Mb. For "100.00 Mb", indexOf gives 7
                // and substring(0, 6) yields "100.00", emitted as 100.0. A value without Mb makes
                // substring(0, -2) throw, skipping whichever keys of this block were not yet
                // appended.
                try {
                    cal = con.prepareCall("exec sp_cacheconfig 'default data cache'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        buff = rs.getString("Config Value").substring(0, rs.getString("Config Value").indexOf("Mb") - 1);
                        sybaseASEData.append("configDataCache=").append(Double.parseDouble(buff)).append("\n");
                        buff = rs.getString("Run Value").substring(0, rs.getString("Run Value").indexOf("Mb") - 1);
                        sybaseASEData.append("currentDataCache=").append(Double.parseDouble(buff)).append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data of SAP ASE Data cache for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }

                // Hit ratio for the default data cache only, as LogicalReads*100.0/CacheSearches;
                // 900 logical reads over 1000 searches gives 90.0. Any failure leaves
                // DataCacheHitRatio out.
                try {
                    query = "select (LogicalReads*100.0)/CacheSearches as hitratio from monDataCache where CacheName='default data cache'";
                    rs = stmt.executeQuery(query);
                    if (rs.next()) {
                        sybaseASEData.append("DataCacheHitRatio=").append(rs.getDouble("hitratio")).append("\n");
                    }
                } catch (Exception e) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data of SAP ASE Data cache for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    closeResultSet(rs);
                }

                // Replication is reported enabled when sp_config_rep_agent returns at least one
                // row and disabled on an empty result; if the call itself fails,
                // isReplicationEnabled is not emitted at all.
                try {
                    cal = con.prepareCall("exec sp_config_rep_agent");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        sybaseASEData.append("isReplicationEnabled=true").append("\n");
                    } else {
                        sybaseASEData.append("isReplicationEnabled=false").append("\n");
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector  : Problem in finding whether replication enabled/not for SAP ASE server version " + databaseVersion + " while connected to the server with an JDBC driver " + driverName + " Version: " + driverVersion + " using the url: " + url + " and user as " + userName + " due to " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    closeResultSet(rs);
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception ex) {
                            AMLog.debug("SybaseASEDataCollector : Problem while closing CallableStatement for SAP ASE ResourceID :" + resourceid + " due to " + ex.getMessage());
                        }
                        cal = null;
                    }
                }
                try {
                    // The cast unboxes the flag, so a map without SYBASEDATABASEDETAILS throws
                    // NullPointerException; the local catch absorbs it and only the database table
                    // is omitted.
                    if (dcComponents != null && (Boolean) dcComponents.get("SYBASEDATABASEDETAILS")) {
                        sybaseASETabularData.append(getDatabasedetails(con, stmt, resourceid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These three tables are appended on every connected poll, each with its start and
                // end markers even when its query fails. All run on the same stmt, and a new
                // executeQuery on a JDBC Statement closes its previous ResultSet, so each helper
                // reads its rows fully before returning.
                sybaseASETabularData.append(getProcessdetails(stmt, resourceid));
                sybaseASETabularData.append(getTransactiondetails(stmt, resourceid));
                sybaseASETabularData.append(getPerformanceQueryStats(stmt, resourceid));
                // The connected path always ends its key list with an empty Error= line, and the
                // table blocks follow it.
                sybaseASEData.append("Error=").append("\n");
                sybaseASEData.append(sybaseASETabularData.toString());
            } else {
                AMLog.debug("Not able to make connection to the SAP ASE Server as connection is null for ResourceID :" + resourceid);
            }
        } catch (Exception e) {
            AMLog.debug("Problem occured during datacollection of SAP ASE Server for ResourceID :" + resourceid + " with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return after failed authentication, where
            // stmt is still null. The statement is closed in its own try so a failure there cannot
            // stop the connection from being closed; JDBC defines close on an already closed
            // Connection as a no-op.
            try {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ex) {
                    AMLog.debug("SybaseASEDataCollector : Problem while closing the statement for SAP ASE Database for SAP ASE server ResourceID :" + resourceid + " due to " + ex.getMessage());
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                AMLog.debug("SybaseASEDataCollector : Problem while closing the connection for SAP ASE Database for SAP ASE server ResourceID :" + resourceid + " due to " + e.getMessage());
                e.printStackTrace();
            }
        }

        return sybaseASEData.toString();
    }

    /**
     * Every value except DCComponents goes through Properties.setProperty, which throws on null.
     * The host, port, username and jconnect entries must all be present. A missing instance or
     * password is stored as an empty string.
     * Lower-case input keys host and port are stored as HOST and PORT.
     */
    public void setProperties(Properties props) {
        // DCComponents is stored with put because it is a nested Properties object, not a string;
        // when it is absent, a value from an earlier call stays in dbprops.
        if (props.containsKey("DCComponents")) {
            Properties DCComponents = (Properties) props.get("DCComponents");
            dbprops.put("DCComponents", DCComponents);
        }
        dbprops.setProperty("HOST", props.getProperty("host"));
        dbprops.setProperty("instance", props.getProperty("instance", ""));
        dbprops.setProperty("PORT", props.getProperty("port"));
        dbprops.setProperty("username", props.getProperty("username"));
        dbprops.setProperty("password", props.getProperty("password", ""));
        dbprops.setProperty("jconnect", props.getProperty("jconnect"));
    }

    /**
     * Builds a driver-specific URL and property set, connects, and returns Properties whose
     * authentication entry is passed or failed. As side effects it assigns con and rewrites a
     * non-true jconnect entry in the caller's map. A null host or username makes p1.setProperty
     * throw NullPointerException outside any try block, so that exception reaches the caller.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        String host = p.getProperty("host");
        String port = p.getProperty("port");
        String user = p.getProperty("username");
        String pass = p.getProperty("password");
        String jconnect = p.getProperty("jconnect");
        String instance = p.getProperty("instance");
        boolean isJConnect;
        String error = null;
        Driver d = null;
        String url = new String();
        String result = "failed";

        // Any value other than true, ignoring case, including null, selects jTDS and is written
        // back into p as False, so setProperties later copies a non-null value.
        if (!"true".equalsIgnoreCase(jconnect)) {
            jconnect = "False";
            p.setProperty("jconnect", "False");
        }

        // script_availability starts at 0, and only the unreachable-server branches below change
        // it to 1; the message entries stay empty unless a connect failure fills them.
        toreturn.setProperty("script_availability", "0");
        toreturn.setProperty("script_message", "");
        toreturn.setProperty("script_code", "");
        toreturn.setProperty("custom_dc_error_message", "");
        toreturn.setProperty("custom_dc_error_code", "");
        Properties p1 = new Properties();
        isJConnect = "true".equalsIgnoreCase(jconnect);
        try {
            // jConnect path: the URL carries host, port and instance, and the properties ask the
            // driver to encrypt the password through the BouncyCastle provider. Integer.parseInt
            // normalizes the port, so "05000" appears as 5000, while a missing or non-numeric port
            // throws here and is reported by the driver-failure branch below.
            if (isJConnect) {
                d = (Driver) Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
                url = "jdbc:sybase:Tds:" + host + ":" + Integer.parseInt(port) + "/" + instance;
                p1.setProperty("ENCRYPT_PASSWORD", "true");
                p1.setProperty("JCE_PROVIDER_CLASS", "org.bouncycastle.jce.provider.BouncyCastleProvider");
                p1.setProperty("APPLICATIONNAME", "ApplicationsManager");
                toreturn.setProperty("ConnectionURL", url);
            } else {
                // jTDS path: the URL holds only the port; the host travels in the servername
                // property set below, and databaseName is set only when instance is not null.
                d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                url = "jdbc:jtds:sybase://:" + Integer.parseInt(port);
                toreturn.setProperty("ConnectionURL", url);
                if (instance != null) {
                    p1.setProperty("databaseName", instance);
                }
                p1.setProperty("appName", "ApplicationsManager");
            }
        } catch (Exception e) {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
            AMLog.debug("SybaseASEDataCollector : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for SAP ASE in " + host + " : " + port);
            return toreturn;
        }

        // A null user makes setProperty throw and ends the method with an exception, while a null
        // password is sent as an empty string.
        p1.setProperty("user", user);
        if (pass != null) {
            p1.setProperty("password", pass);
        } else {
            p1.setProperty("password", "");
        }
        p1.setProperty("servername", host);
        // The loginTimeout property is added for jTDS only when DBQueryUtil.isPgsql() is false;
        // the DriverManager login timeout is set either way to ten times Constants.socketTimeOut,
        // and that setting is JVM-wide, affecting every later DriverManager connection.
        if (!DBQueryUtil.isPgsql() && !isJConnect) {
            p1.put("loginTimeout", String.valueOf(Constants.socketTimeOut * 10));
        }
        try {
            DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
            long starttime = System.currentTimeMillis();
            // jConnect goes through DriverManager, which finds the driver class loaded above,
            // whereas jTDS calls connect on the instance directly. Only the connect call is timed,
            // in milliseconds, and the difference becomes ConnectionTime.
            if (isJConnect) {
                con = DriverManager.getConnection(url, p1);
            } else {
                con = d.connect(url, p1);
            }
            long endtime = System.currentTimeMillis();
            long connectiontime = endtime - starttime;
            toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
            result = "passed";
        } catch (Exception e) {
            // A null exception message becomes an empty string, so the later isEmpty call on error
            // cannot throw.
            error = e.getMessage() == null ? "" : e.getMessage();
            if (error != null) {
                // The message is classified by substring match, checked in order, and the first
                // match wins. Unknown host, socket-open failures, refused connections and the
                // unmatched default set script_availability to 1, while a bad database name, a
                // login failure and the lock message keep it at 0 and also append to errorAttr.
                // Example: a message containing both Login failed and Could not create socket
                // matches the socket case.
                if (error.indexOf("Unknown server") != -1 || error.indexOf("java.net.UnknownHostException") != -1) {//No I18N
                    error = FormatUtil.getString("am.error.machine.down");
                    toreturn.setProperty("script_availability", "1");
                } else if (error.indexOf("IO Exception opening socket") != -1 || error.indexOf("Server may be down") != -1) { // No I18N
                    error = FormatUtil.getString("am.sybase.serverdown");
                    toreturn.setProperty("script_availability", "1");
                } else if (error.indexOf("java.net.ConnectException") != -1 || error.indexOf("Could not create socket") != -1) { // No I18N
                    error = FormatUtil.getString("am.webclient.sybase.checkport");
                    toreturn.setProperty("script_availability", "1");
                } else if (error.indexOf("Attempt to locate entry in sysdatabases") != -1) {
                    errorAttr.append(FormatUtil.getString("am.webclient.sybase.checkdbname")).append("<br>");
                    error = errorAttr.toString();
                } else if (error.indexOf("Login failed") != -1) {
                    errorAttr.append(FormatUtil.getString("am.db2.authentication.wrong")).append("<br>");
                    error = errorAttr.toString();
                } else if (error.indexOf(FormatUtil.getString("am.sybase.aserunoutoflocks")) != -1) {
                    errorAttr.append(FormatUtil.getString("am.sybase.aserunoutoflocks")).append("<br>");
                    error = errorAttr.toString();
                } else {
                    error = FormatUtil.getString("am.sybase.unabletoconnect");
                    toreturn.setProperty("script_availability", "1");
                }
            } // **** null check ***
            e.printStackTrace();
            // The message entries are filled only when the text is non-empty, but error itself is
            // always set, which callMain relies on when it calls isEmpty.
            if (!error.isEmpty()) {
                toreturn.setProperty("script_message", error);
                toreturn.setProperty("custom_dc_error_message", error);
                toreturn.setProperty("custom_dc_error_code", "error");
            }
            toreturn.setProperty("error", error);
            result = "failed";
        } // **** auth failed ******
        // Reached only after a connect attempt, since the driver-failure path returned earlier
        // with its own failed entry.
        toreturn.setProperty("authentication", result); //No I18N
        return toreturn;
    }

    /**
     * Builds the Command Process Details table of non-sleeping processes, inner-joined with
     * syslogins and sysdatabases, so a process whose suid or dbid has no match is left out. Host
     * falls back to ipaddr when hostname is null, and the numeric columns print 0 for null. Each
     * row has ten fields and ends with a newline. With a null stmt only the start marker and
     * header are returned.
     */
    private String getProcessdetails(Statement stmt, long resid) {
        StringBuilder processData = new StringBuilder();
        processData.append("<--table Command Process Details starts-->\n");
        processData.append("spid\t|Status\t|HostNameOrIPaddress\t|ProcessName\t|Command\t|UserName\t|DBName\t|PhysicalIO\t|MemUsage\t|Time Blocked\n");
        String query = "select p.spid, p.status," + "p.hostname,p.ipaddr,p.program_name,p.cmd,l.name,d.name as dbname,p.physical_io,p.memusage,p.time_blocked from master..sysprocesses p,master..syslogins l,master..sysdatabases d where p.status!='sleeping' and p.suid=l.suid and p.dbid=d.dbid";
        if (stmt != null) {
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    processData.append(rs.getString("spid") != null ? (rs.getString("spid") + "\t|") : "\t|");
                    processData.append(rs.getString("status") != null ? (rs.getString("status") + "\t|") : "\t|");
                    processData.append(rs.getString("hostname") != null ? (rs.getString("hostname") + "\t|") : (rs.getString("ipaddr") != null ? (rs.getString("ipaddr") + "\t|") : "\t|"));
                    processData.append(rs.getString("program_name") != null ? (rs.getString("program_name") + "\t|") : "\t|");
                    processData.append(rs.getString("cmd") != null ? (rs.getString("cmd") + "\t|") : "\t|");
                    processData.append(rs.getString("name") != null ? (rs.getString("name") + "\t|") : "\t|");
                    processData.append(rs.getString("dbname") != null ? (rs.getString("dbname") + "\t|") : "\t|");
                    processData.append(rs.getString("physical_io") != null ? (rs.getString("physical_io") + "\t|") : "0\t|");
                    processData.append(rs.getString("memusage") != null ? (rs.getString("memusage") + "\t|") : "0\t|");
                    processData.append(rs.getString("time_blocked") != null ? (rs.getString("time_blocked") + "\n") : "0\n");
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getProcessdetails] - Error while collecting current process details for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                // The end marker is appended in finally, so a query failure still yields a closed
                // block holding the rows read before the error.
                processData.append("<--table Command Process Details ends-->\n");
                closeResultSet(rs);
            }
        }
        return processData.toString();
    }

    /**
     * Lists open transactions, turning the numeric state, connection, type and coordinator codes
     * into names by joining spt_values four times, once per T1 to T4 type. The convert to char(n)
     * returns fixed-width names padded with trailing spaces. Each output row starts with spid to
     * match the header order.
     */
    private String getTransactiondetails(Statement stmt, long resid) {
        StringBuilder transactionData = new StringBuilder();
        transactionData.append("<--table Transaction Details starts-->\n");
        transactionData.append("transactionSpid\t|Type\t|Coordinator\t|StartTime\t|State\t|Connection\t|DatabaseName\t|ProgramName\t|TransactionName\n");
        String query = "select type = convert(char(11),v3.name), coordinator = convert(char(10), v4.name),"
                + "starttime=convert(char(20), starttime), state = convert(char(17),v1.name),"
                + "connection = convert(char(9), v2.name), dbid=masterdbid," + " ts.spid, xactname,d.name as dbname,p.program_name,starttime as STIME from master.dbo.systransactions ts,"
                + " master.dbo.spt_values v1,"
                + "master.dbo.spt_values v2, master.dbo.spt_values v3,"
                + " master.dbo.spt_values v4,master.dbo.sysprocesses p,master.dbo.sysdatabases d where ts.state = v1.number"
                + " and v1.type = 'T1' and ts.connection = v2.number"
                + " and masterdbid=d.dbid and ts.spid=p.spid"
                + " and v2.type = 'T2' and ts.type = v3.number"
                + " and v3.type = 'T3' and ts.coordinator = v4.number"
                + " and v4.type = 'T4'";
        if (stmt != null) {
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    transactionData.append(rs.getString("spid") != null ? (rs.getString("spid") + "\t|") : "\t|");
                    transactionData.append(rs.getString("type") != null ? (rs.getString("type") + "\t|") : "\t|");
                    transactionData.append(rs.getString("coordinator") != null ? (rs.getString("coordinator") + "\t|") : "\t|");
                    transactionData.append(rs.getString("starttime") != null ? (rs.getString("starttime") + "\t|") : "\t|");
                    transactionData.append(rs.getString("state") != null ? (rs.getString("state") + "\t|") : "\t|");
                    transactionData.append(rs.getString("connection") != null ? (rs.getString("connection") + "\t|") : "\t|");
                    transactionData.append(rs.getString("dbname") != null ? (rs.getString("dbname") + "\t|") : "\t|");
                    transactionData.append(rs.getString("program_name") != null ? (rs.getString("program_name") + "\t|") : "\t|");
                    transactionData.append(rs.getString("xactname") != null ? (rs.getString("xactname") + "\n") : "\n");
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getTransactiondetails] - Error while collecting transaction details for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                transactionData.append("<--table Transaction Details ends-->\n");
                closeResultSet(rs);
            }
        }
        return transactionData.toString();
    }

    /**
     * Builds the Database Details table from one aggregate size query plus creator, backup and
     * replication-agent text. The three maps are filled before the main query because getCreators
     * and getBackupdetails run on the same stmt, and a new executeQuery would close this method's
     * open ResultSet. Rows come back ordered by database name.
     */
    private String getDatabasedetails(Connection con, Statement stmt, long resid) {
        StringBuilder databaseData = new StringBuilder();

        HashMap creator = getCreators(stmt, resid);
        HashMap backupDetails = getBackupdetails(stmt, resid);
        HashMap repAgentDetails = getRepAgentdetails(con, resid);

        databaseData.append("<--table Database Details starts-->\n");
        databaseData.append("Name\t|Used Size MB\t|Creator\t|Database Size\t|Used Size Percentage\t|Log Used MB\t|Log_Size\t|Log Used %\t|FreeSize\t|BackupStatus\t|BackupAge\t|BackupStartTime\t|TransactionLogFull\t|SuspendedProcesses\t|LastCheckpointTime\t|LastTranLogDumpTime\t|RepAgentSPID\t|RepAgentSleepStatus\t|RepAgentProcessState\n");
        // Pages are converted to megabytes as pages/1048576*@@maxpagesize, so 2560 pages of 4096
        // bytes give 10 MB. Usage rows with segmap other than 4 count as data and rows with segmap
        // 4 or 7 as log, so a segmap 7 row counts in both. nullif turns a zero divisor into a null
        // percentage, printed as an empty field, and log used is clamped between 0 and log_pages.
        String query = "SELECT "
                + "db_name(s.dbid) as DB, "
                + "isnull(convert(numeric(20,0), ceiling(s.data_pages/1048576e0*@@maxpagesize)), 0) as MBallocated, "
                + "isnull(ltrim(str((s.data_pages - s.data_free_pages)/1048576e0*@@maxpagesize, 20, 2)), '0.00') as MBused, "
                + "ltrim(str(100e0 * (1e0 - s.data_free_pages / nullif(s.data_pages, 0e0)), 20, 2)) as usage, "
                + "ltrim(str(s.log_pages/1048576e0*@@maxpagesize, 20, 2)) as log_size, "
                + "ltrim(str((case when s.log_pages - s.log_free_pages < 0e0 then 0e0 when s.log_pages - s.log_free_pages > s.log_pages then s.log_pages else s.log_pages - s.log_free_pages end)/1048576e0*@@maxpagesize, 20, 2)) as log_used, "
                + "ltrim(str(100e0 * (case when s.log_pages - s.log_free_pages < 0e0 then 0e0 when s.log_pages - s.log_free_pages > s.log_pages then s.log_pages else s.log_pages - s.log_free_pages end) / nullif(s.log_pages, 0e0), 20, 2)) as log_used_pct "
                + "from "
                + "(select d.dbid as dbid, "
                + "sum(case when u.segmap != 4 then convert(float,u.size) end) as data_pages, "
                + "sum(case when u.segmap != 4 then convert(float,curunreservedpgs(u.dbid, u.lstart, u.unreservedpgs)) end) as data_free_pages, "
                + "sum(case when u.segmap in (4,7) then convert(float,u.size) end) as log_pages, "
                + "convert(float, lct_admin('logsegment_freepages', d.dbid)) as log_free_pages "
                + "from master..sysdatabases d, master..sysusages u "
                + "where u.dbid = d.dbid "
                + "group by d.dbid"
                + ") s "
                + "order by DB";
        if (stmt != null) {
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    // Both size columns are wrapped in isnull on the server, so both parse;
                    // FreeSize is their float difference, for example 100 - 37.50 = 62.5.
                    String MU = rs.getString("MBused");
                    String MB = rs.getString("MBallocated");
                    float fsize = Float.parseFloat(MB) - Float.parseFloat(MU);
                    databaseData.append(rs.getString("DB") != null ? (rs.getString("DB") + "\t|") : "\t|");
                    databaseData.append(rs.getString("MBused") != null ? (rs.getString("MBused") + "\t|") : "\t|");
                    // A database whose creator login has no match maps to null through the outer
                    // join and prints an empty field.
                    databaseData.append(creator.get(rs.getString("DB")) != null ? (creator.get(rs.getString("DB")).toString() + "\t|") : "\t|");
                    databaseData.append(rs.getString("MBallocated") != null ? (rs.getString("MBallocated") + "\t|") : "\t|");
                    databaseData.append(rs.getString("usage") != null ? (rs.getString("usage") + "\t|") : "\t|");
                    databaseData.append(rs.getString("log_used") != null ? (rs.getString("log_used") + "\t|") : "\t|");
                    databaseData.append(rs.getString("log_size") != null ? (rs.getString("log_size") + "\t|") : "\t|");
                    databaseData.append(rs.getString("log_used_pct") != null ? (rs.getString("log_used_pct") + "\t|") : "\t|");
                    databaseData.append(String.valueOf(fsize) + "\t|");
                    // The backup text is looked up by database name. A database without an entry
                    // in the backup map gets seven "-" placeholders. The text ends with a
                    // separator, so the agent columns follow on the same row.
                    databaseData.append(backupDetails.get(rs.getString("DB")) == null ? "-\t|-\t|-\t|-\t|-\t|-\t|-\t|" : backupDetails.get(rs.getString("DB")).toString());
                    // The agent text ends the row with a newline; a database with no agent entry
                    // gets three "-" fields instead.
                    databaseData.append(repAgentDetails.get(rs.getString("DB")) == null ? "-\t|-\t|-\n" : repAgentDetails.get(rs.getString("DB")).toString());
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getDatabasedetails] - Error while collecting Database details for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                databaseData.append("<--table Database Details ends-->\n");
                closeResultSet(rs);
            }
        }
        return databaseData.toString();
    }

    /**
     * Maps each open database name to seven pre-formatted fields ending in a separator. Status is
     * chosen in priority order: in progress, then last backup failed, then Success when a start
     * time exists, else Never Backed Up. Backup age in hours appears only for Success; a start 30
     * hours ago gives 30. Timestamps are cut at the first period, and one without a period makes
     * substring throw, ending the loop with only earlier databases in the map.
     */
    private HashMap getBackupdetails(Statement stmt, long resid) {
        StringBuilder backupData = new StringBuilder();
        HashMap backupDetailsMap = new HashMap();
        String query = "select DBName, BackupInProgress, LastBackupFailed, BackupStartTime, "
                + "datediff(hh,BackupStartTime,getdate()) as backupAge, TransactionLogFull, SuspendedProcesses,"
                + " LastCheckpointTime, LastTranLogDumpTime from master..monOpenDatabases";
        if (stmt != null) {
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    backupData.append((rs.getInt("BackupInProgress") == 1) ? "Progress\t|"
                            : ((rs.getInt("LastBackupFailed") == 1) ? "Failed\t|"
                            : ((rs.getString("BackupStartTime") != null) ? "Success\t|"
                            : "Never Backed Up\t|")));
                    backupData.append((rs.getInt("BackupInProgress") == 0) && (rs.getInt("LastBackupFailed") == 0)
                            && (rs.getString("BackupStartTime") != null) ? (rs.getInt("backupAge") + "\t|") : "\t|");
                    // A missing BackupStartTime prints Never Backed Up in this field as well,
                    // while a missing checkpoint time prints an empty field and a missing log dump
                    // time prints -.
                    backupData.append(rs.getString("BackupStartTime") != null ? (rs.getString("BackupStartTime").substring(0, rs.getString("BackupStartTime").indexOf(".")) + "\t|") : "Never Backed Up\t|");
                    backupData.append(rs.getInt("TransactionLogFull") == 0 ? "No\t|" : "Yes\t|");
                    backupData.append(rs.getInt("SuspendedProcesses") + "\t|");
                    backupData.append(rs.getString("LastCheckpointTime") != null ? (rs.getString("LastCheckpointTime").substring(0, rs.getString("LastCheckpointTime").indexOf(".")) + "\t|") : "\t|");
                    backupData.append(rs.getString("LastTranLogDumpTime") != null ? (rs.getString("LastTranLogDumpTime").substring(0, rs.getString("LastTranLogDumpTime").indexOf(".")) + "\t|") : "-\t|");
                    // The builder is replaced after each put so the next database's fields start
                    // from empty.
                    backupDetailsMap.put(rs.getString("DBName"), backupData.toString());
                    backupData = new StringBuilder();
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getBackupdetails] - Error while collecting BackUp details for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                closeResultSet(rs);
            }
        }
        return backupDetailsMap;
    }

    /**
     * Two phases: sp_config_rep_agent lists the databases, with the first column of each row taken
     * as the name, then sp_help_rep_agent runs once per database with the name bound as a
     * parameter. Each database with a result row maps to spid, sleep status and state, ending in a
     * newline. Any exception stops the remaining lookups but keeps the entries already added.
     */
    private HashMap getRepAgentdetails(Connection con, long resid) {
        StringBuilder repAgentData = new StringBuilder();
        ArrayList<String> repAgentEnabledDBList = new ArrayList<String>();
        HashMap repAgentDetailsMap = new HashMap();
        CallableStatement cal = null;

        if (con != null) {
            ResultSet rs = null;
            try {
                cal = con.prepareCall("exec sp_config_rep_agent");
                rs = cal.executeQuery();
                while (rs.next()) {
                    repAgentEnabledDBList.add(rs.getString(1));
                }
                // The first result set is drained into a list and closed before the loop, because
                // cal is closed and replaced on each iteration.
                closeResultSet(rs);
                rs = null;

                for (String db : repAgentEnabledDBList) {
                    // Closes the previous CallableStatement before preparing the next, so at most
                    // one is open at a time; the finally block closes the last one.
                    if (cal != null) {
                        try {
                            cal.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cal = null;
                    }

                    cal = con.prepareCall("exec sp_help_rep_agent ?, 'process'");
                    cal.setString(1, db);
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        repAgentData.append(rs.getLong("spid")).append("\t|");
                        repAgentData.append(rs.getString("sleep_status")).append("\t|");
                        repAgentData.append(rs.getString("state")).append("\n");
                        repAgentDetailsMap.put(db, repAgentData.toString());
                        repAgentData = new StringBuilder();
                    }
                    closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getRepAgentdetails] - Error while collecting Replication Agent details for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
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
        return repAgentDetailsMap;
    }

    /**
     * Builds the Performance Query Statistics table by joining running statements with their SQL
     * text on SPID and BatchID. Text arrives split across rows: a row with LineNumber 1 and
     * SequenceInLine 1 opens a new output row with its metrics, and every other row appends its
     * text to the open statement. The pkey column joins DBID, ProcedureID and PlanID with
     * underscores, such as 4_0_12.
     */
    private String getPerformanceQueryStats(Statement stmt, long resid) {
        StringBuilder queryStats = new StringBuilder();
        StringBuilder sqlText = new StringBuilder();
        int lineNumber = -1;
        int sequenceInLine = -1;
        boolean status = false;
        queryStats.append("<--table Performance Query Statistics starts-->\n");
        queryStats.append("pkey\t|Name\t|pid\t|cpuTime\t|waitTime\t|memoryUsage\t|physicalReads\t|logicalReads\t|executionTime\t|SQLText\n");
        String query = "select "
                + "s.SPID, "
                + "s.BatchID, "
                + "t.DBID, "
                + "t.ProcedureID, "
                + "t.PlanID, "
                + "s.SQLText, "
                + "t.CpuTime, "
                + "t.WaitTime, "
                + "t.MemUsageKB as memUsage, "
                + "t.PhysicalReads, "
                + "t.LogicalReads, "
                + "t.DBName, "
                + "s.LineNumber, "
                + "s.SequenceInLine, "
                + "datediff(ss,t.StartTime,getdate()) as executionTime "
                + "from "
                + "master..monProcessStatement t, "
                + "master..monProcessSQLText s "
                + "where "
                + "t.SPID = s.SPID "
                + "and "
                + "t.BatchID = s.BatchID";

        if (stmt != null) {
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    lineNumber = rs.getInt("LineNumber");
                    sequenceInLine = rs.getInt("SequenceInLine");
                    // Trace for rows (1,1,"select a"), (2,1," from t"), (1,1,"update x"): the
                    // first opens a row and buffers "select a", the second appends " from t", and
                    // the third flushes "select a from t" with a newline, then opens the next row
                    // with "update x", which the finally block flushes.
                    if (lineNumber == 1 && sequenceInLine == 1 && status) {
                        queryStats.append(sqlText.toString()).append("\n");
                        sqlText = new StringBuilder();
                        status = false;
                    }
                    if (lineNumber == 1 && sequenceInLine == 1 && !status) {
                        queryStats.append(rs.getInt("DBID")).append("_").append(rs.getInt("ProcedureID")).append("_").append(rs.getInt("PlanID")).append("\t|");
                        queryStats.append(rs.getString("DBName")).append("\t|");
                        queryStats.append(rs.getInt("SPID")).append("\t|");
                        queryStats.append(rs.getInt("CpuTime")).append("\t|");
                        queryStats.append(rs.getInt("WaitTime")).append("\t|");
                        queryStats.append(rs.getInt("memUsage")).append("\t|");
                        queryStats.append(rs.getInt("PhysicalReads")).append("\t|");
                        queryStats.append(rs.getInt("LogicalReads")).append("\t|");
                        queryStats.append(rs.getInt("executionTime")).append("\t|");
                        sqlText.append(rs.getString("SQLText"));
                        status = true;
                        continue;
                    }
                    // Text from rows that arrive before any first-line row is buffered too and
                    // ends up in front of the next statement's text.
                    if (lineNumber != 1 || sequenceInLine != 1) {
                        sqlText.append(rs.getString("SQLText"));
                    }
                }
            } catch (Exception ex) {
                AMLog.debug("[SybaseASEDataCollector : getPerformanceQueryStats] - Error while collecting Performance Query Stats for SAP ASE ResourceID :" + resid);
                ex.printStackTrace();
            } finally {
                // The last buffered statement is flushed here, so with no rows at all the table
                // still gets one empty line before its end marker.
                queryStats.append(sqlText.toString()).append("\n");
                queryStats.append("<--table Performance Query Statistics ends-->\n");
                closeResultSet(rs);
            }
        }
        return queryStats.toString();
    }

    /**
     * Maps database name to creator login through a left outer join, so databases without a
     * matching login map to null. Any query failure is logged and the map returned holds whatever
     * rows were read.
     */
    @SuppressWarnings("CallToThreadDumpStack")
    private HashMap getCreators(Statement stmt, long resid) {

        HashMap creator = new HashMap();
        ResultSet rs = null;
        try {
            String creatorQuery = "select  t.name as creator,s.name as dbname"
                    + " from master.dbo.sysdatabases s left " + "outer join master.dbo.syslogins t"
                    + " on s.suid=t.suid";
            rs = stmt.executeQuery(creatorQuery);
            while (rs.next()) {
                creator.put(rs.getString("dbname"), rs.getString("creator"));
            }
        } catch (Exception ex) {
            AMLog.debug("SybaseASEDataCollector  : Problem in collecting the data for SAP ASE database details CREATOR for SAP ASE ResourceID :" + resid);
            ex.printStackTrace();
        } finally {
            closeResultSet(rs);
        }
        return creator;
    }

    /**
     * Closes a possibly null ResultSet and logs instead of throwing, so it can sit in finally
     * blocks without replacing an exception already in flight; JDBC makes a second close on the
     * same ResultSet a no-op.
     */
    private void closeResultSet(ResultSet set) {
        try {
            if (set != null) {
                set.close();
            }
        } catch (Exception ex) {
            AMLog.debug("Exchange : Exception in closing the ResultSet", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Standalone connection test taking host, port, database name, username and an optional fifth
     * password. It makes two jTDS attempts with identical URLs that differ only in the servername
     * property, first the canonical host name, then its IP address, printing the time of each. A
     * second success replaces con, while a second failure leaves the first connection in con. If
     * either worked, it times a query on sysdatabases.
     */
    public static void main(String[] args) {
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            if (args.length < 4) {
                System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password " + "\n"); //No I18N
                System.exit(0);
            }
            String hostname = args[0]; //No I18N
            String ip = args[0];
            String portno = args[1];
            String databasename = args[2];
            String username = args[3];
            String password = ""; //No I18N
            if (args.length == 5) {
                password = args[4];
            }
            Properties p = new Properties();
            p.put("user", username); //No I18N
            p.put("password", password); //No I18N
            p.put("ENCRYPT_PASSWORD", "true");
            p.put("JCE_PROVIDER_CLASS", "org.bouncycastle.jce.provider.BouncyCastleProvider");
            boolean method_hostname = false;
            boolean method_hostip = false;
            // Resolution failures are only printed; hostname and ip then keep the raw argument,
            // and the connection attempts still run.
            try {
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName(); //No I18N
            } catch (Exception e) {
                System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname + " \n"); //No I18N
                e.printStackTrace();
            }
            try {
                ip = InetAddress.getByName(hostname).getHostAddress(); //No I18N
            } catch (Exception e) {
                System.out.println("\n Problem in getting ip address for the host " + ip + " \n"); //No I18N
                e.printStackTrace();
            }
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (Exception e) {
                System.out.println("\n The class path for SAP ASE jars are not properly set \n"); //No I18N
                System.exit(0);
            }
            // The name must start with a letter, underscore, @ or # and continue with at most 256
            // letters, digits, _, $, @ or #, so "sales_db" passes while "1sales" or "a-b" exits
            // before any connection.
            if (databasename != null && !SecurityUtil.matchPattern(databasename, "^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$")) {
                System.out.println("\n Invalid database name. It must begin with a letter, underscore, '@', or '#', "
                        + "and contain only letters, numbers, underscores, '$', '@', or '#'. The maximum length is 257 characters.\n");
                System.exit(0);
            }
            String url_hostname = "jdbc:jtds:sybase://:" + portno + "/" + databasename;
            String url_ip = "jdbc:jtds:sybase://:" + portno + "/" + databasename;
            try {
                // DriverManager login timeouts are in seconds and JVM-wide, so this 60-second
                // limit also applies to the second attempt, which sets it again.
                DriverManager.setLoginTimeout(60);
                p.put("servername", hostname); //No I18N
                long t1 = System.currentTimeMillis();
                con = DriverManager.getConnection(url_hostname, p);
                long t2 = System.currentTimeMillis();
                method_hostname = true;
                System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n"); //No I18N
            } catch (Exception e) {
                System.out.println("\n Unable to connect to SAP ASE server while using the url-> " + url_hostname + " and user " + username + " \n"); //No I18N
                e.printStackTrace();
            }
            try {
                DriverManager.setLoginTimeout(60);
                p.put("servername", ip); //No I18N
                long t1 = System.currentTimeMillis();
                con = DriverManager.getConnection(url_ip, p);
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n"); //No I18N
            } catch (Exception e) {
                System.out.println("\n Unable to connect to SAP ASE server while using the url-> " + url_ip + " and user " + username + " \n"); //No I18N
                e.printStackTrace();
            }
            if (method_hostname || method_hostip) {
                try {
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    rs = stmt.executeQuery("select * from master..sysdatabases");
                    long t2 = System.currentTimeMillis();
                    if (rs.next()) {
                        System.out.println("\n Query successfully executed after " + (t2 - t1) + " ms \n"); //No I18N
                    }
                } catch (Exception e) {
                    System.out.println("\n Unable to execute query \n"); //No I18N
                    e.printStackTrace();
                } finally {
                    try {
                        rs.close();
                    } catch (Exception e) {
                        rs = null;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exp) {
            System.out.println("\n Error occured while connecting to the database \n"); //No I18N
            exp.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                con.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
