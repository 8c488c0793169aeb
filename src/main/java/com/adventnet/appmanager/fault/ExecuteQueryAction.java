/*
 * Runs administrative actions against monitored database servers and renders query results as HTML
 * rows. getDbConnection reads a resource's name and type from AM_ManagedObject, fetches the stored
 * settings for that type (PostgreSQL settings come from postGresDetails instead), builds a JDBC
 * URL plus a Properties bag and passes it to DBSocketConnection. triggerSqlJobAction resolves an
 * action profile into a Start, Stop or Restart command, a job list and target monitors. It then
 * calls executeSqlJobAction, which opens one connection per monitor and runs executeJobCmnd for
 * each job. The per-job HTML fragments, keyed by resource id and then job name, are folded into an
 * email whose outcome decides the returned status code.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.appmanager.util.SqlJobActionUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExecuteQueryAction {

    /**
     * Shared singleton pool obtained when the class loads; the methods below call
     * AMConnectionPool's static query helpers directly.
     */
    private static AMConnectionPool pool = AMConnectionPool.getInstance();
    private static AMActionExecuter ame = new AMActionExecuter();

    public ExecuteQueryAction() {
    }

    /**
     * Builds the HTML table rows for the given column headers and result rows
     * @param columnheader
     * @param resulttable
     * @param query
     * @return
     */
    public static String createTable(ArrayList columnheader, ArrayList resulttable, String query) {
        // Output holds only tr elements and no table element, so the caller supplies the
        // surrounding table markup.
        StringBuffer str = new StringBuffer();

        str.append("<tr class='bodytextbold'>");

        // One header cell per entry of columnheader; each value is written in its toString form.
        for (int i = 0; i < columnheader.size(); i++) {
            str.append("<td height='28' class='columnheading' width='5%'>").append(columnheader.get(i)).append("</td>");
        }

        str.append("</tr>");

        // Each element of resulttable must itself be an ArrayList of cell values, otherwise the
        // cast throws ClassCastException.
        for (int i = 0; i < resulttable.size(); i++) {
            ArrayList data = (ArrayList) resulttable.get(i);
            String sclass = "yellowgrayborder";

            // Zebra striping by row index: index 0 is even and gets whitegrayborder, so rows 0, 1,
            // 2 come out white, yellow, white.
            if (i % 2 == 0) {
                sclass = "whitegrayborder";
            }

            str.append("<tr class='").append(sclass).append("'>");

            // A row may hold more or fewer cells than there are headers; no padding or trimming is
            // done.
            for (int k = 0; k < data.size(); k++) {
                str.append("<td class='whitegrayborder'>").append(data.get(k)).append("</td>");
            }

            str.append("</tr>");
        }

        return str.toString();
    }

    /**
     * Status codes returned by triggerSqlJobAction: 1 when no step fails, 2 when no target monitor
     * is found, 3 when the job run yields no results, 0 when the mail step reports success=false.
     */
    public static final int JOBACTION_FAILED = 0;
    public static final int JOBACTION_SUCCESS = 1;
    public static final int JOBACTION_HOST_NOT_MONITORED = 2;
    public static final int JOBACTION_RESPONSE_NULL = 3;

    /**
     * Obtains database connection for the given resource id
     * @param resourceid
     * @param query logged when the connection cannot be obtained
     * @return DB connection object
     */
    public static Connection getDbConnection(int resourceid, String query) {
        OracleCollectData oracle = null;
        String driverName = null;
        String url = null;
        String userName = null;
        String password = null;
        String dbName = null;
        String hostname = null;
        ResourceConfig obj = null;
        Connection con = null;
        ResultSet modetails = null;
        // Does the actual connect from the property bag assembled further down.
        DBSocketConnection dbCon = new DBSocketConnection();
        List<String> osNames = new ArrayList<String>();
        String encryption = null;
        String authType = null;
        String driverForDBConnection = null;
        try {
            String name = null;
            String type = null;
            AMConnectionPool.getInstance();
            // The resource id is an int, so the concatenated query holds only digits. If no row
            // matches, name and type stay null, no type branch runs, and driverName and url stay
            // null; setProperty then throws inside the inner try and null is returned.
            modetails = AMConnectionPool.executeQueryStmt("select * from AM_ManagedObject where RESOURCEID=" + resourceid);
            if (modetails.next()) {
                name = modetails.getString("RESOURCENAME");
                type = modetails.getString("TYPE");
            }
            // Each type branch below asks this API for the stored collection settings under its
            // own type key.
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");

            // MSSQL defaults to the jTDS driver and jdbc:jtds: prefix; the Microsoft driver and
            // plain jdbc: prefix are used only when the resource is configured for it.
            if (type != null && type.equals("MSSQL-DB-server")) {
                obj = (ResourceConfig) api.getCollectData(name, "MSSQL");
                hostname = obj.getHostName();
                int port = obj.getApplnDiscPort();
                String userWithDomainName = obj.getUserName();
                userName = obj.getUserName();
                password = obj.getPassword();
                dbName = obj.getDatabaseName();
                authType = AMResourceConfigUtil.getAuthTypeValue(resourceid);
                driverName = "net.sourceforge.jtds.jdbc.Driver";
                String urlSuffix = "jdbc:jtds:";
                // The driver choice is looked up by the resource id held in the config object, not
                // by the method argument.
                driverForDBConnection = AMResourceConfigUtil.getDriverType(obj.getresourceID());
                if ("microsoftjdbcdriver".equalsIgnoreCase(driverForDBConnection)) {
                    driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                    urlSuffix = "jdbc:";
                }

                if (dbName != null && !dbName.equals("") && !dbName.equalsIgnoreCase("null") && !dbName.equalsIgnoreCase("master")) //a named instance is reached without the port
                {
                    if (userWithDomainName.indexOf("\\") != -1) {
                        int beginIndex = userWithDomainName.indexOf("\\");
                        userName = userWithDomainName.substring((beginIndex + 1), userWithDomainName.length());
                        String domainName = userWithDomainName.substring(0, beginIndex);
                        if ("Kerberos".equalsIgnoreCase(authType)) {
                            url = urlSuffix + "sqlserver://" + hostname + "/master";
                        } else {
                            url = urlSuffix + "sqlserver://" + hostname + "/master;domain=" + domainName;
                        }
                    } else {
                        userName = userWithDomainName;
                        url = urlSuffix + "sqlserver://" + hostname + "/master";
                    }
                } else {
                    if (userWithDomainName.indexOf("\\") != -1) {
                        int beginIndex = userWithDomainName.indexOf("\\");;
                        userName = userWithDomainName.substring((beginIndex + 1), userWithDomainName.length());
                        String domainName = userWithDomainName.substring(0, beginIndex);
                        if ("Kerberos".equalsIgnoreCase(authType)) {
                            url = urlSuffix + "sqlserver://" + hostname + ":" + port + "/master";
                        } else {
                            url = urlSuffix + "sqlserver://" + hostname + ":" + port + "/master;domain=" + domainName;
                        }
                    } else {
                        userName = userWithDomainName;
                        url = urlSuffix + "sqlserver://" + hostname + ":" + port + "/master";
                    }
                }

                if ("microsoftjdbcdriver".equalsIgnoreCase(driverForDBConnection)) {
                    url = url.replace("/master", "");
                }
                // Encryption is read only for MSSQL; other types leave it null, so the ssl
                // property is never set for them.
                encryption = AMResourceConfigUtil.getSSLEncryptionValue(resourceid);
            } else if (type != null && type.equals("MYSQL-DB-server")) {
                obj = (ResourceConfig) api.getCollectData(name, "MYSQL");
                hostname = obj.getHostName();
                int port = obj.getApplnDiscPort();
                dbName = obj.getDatabaseName();
                userName = obj.getUserName();
                password = obj.getPassword();
                driverName = "org.mariadb.jdbc.Driver";

                // The URL ends at the slash with no database; the databaseName property added
                // below names it.
                url = "jdbc:mariadb://" + hostname + ":" +  port + "/";
            } else if (type != null && type.equals("ORACLE-DB-server")) {
                // Oracle has its own settings type; the driver class comes from the stored
                // settings rather than a constant, and the URL uses the host:port:instance form.
                oracle = (OracleCollectData) api.getCollectData(name, "ORACLE");
                hostname = oracle.getTargetAddress();
                int port = oracle.getApplnDiscPort();
                driverName = oracle.getDriverName();
                dbName = oracle.getInstanceName();
                url = "jdbc:oracle:thin:@" + hostname + ":" + port + ":" + dbName;
                userName = oracle.getUserName();
                password = oracle.getPassword();

            } else if (type != null && type.equals("DB2-server")) {
                obj = (ResourceConfig) api.getCollectData(name, "DB2");
                hostname = obj.getHostName();
                int port = obj.getApplnDiscPort();
                driverName = "com.ibm.db2.jcc.DB2Driver";
                dbName = obj.getDatabaseName();
                url = "jdbc:db2://" + hostname + ":" + port + "/" + dbName;
                userName = obj.getUserName();
                password = obj.getPassword();

            } else if (type != null && type.equals("PostgreSQL")) {
                // If postGresDetails finds no row the Properties are empty, getProperty("port") is
                // null and parseInt throws, which the outer catch logs before returning null.
                Properties prop = postGresDetails(resourceid);
                hostname = prop.getProperty("host");
                int port = Integer.parseInt(prop.getProperty("port"));
                userName = prop.getProperty("username");
                password = prop.getProperty("password");
                dbName = prop.getProperty("db");
                driverName = "org.postgresql.Driver";

                url = "jdbc:postgresql://" + hostname + ":" +  port + "/";
            } else if (type != null && type.equals("SYBASE-DB-server")) {
                obj = (ResourceConfig) api.getCollectData(name, "Sybase");
                hostname = obj.getHostName();
                int port = obj.getApplnDiscPort();
                driverName = "net.sourceforge.jtds.jdbc.Driver";
                dbName = obj.getDatabaseName();
                // The Sybase URL has no database part; the databaseName property carries it.
                url = "jdbc:jtds:sybase://" + hostname + ":" + port;
                userName = obj.getUserName();
                password = obj.getPassword();

            }
            // Any failure while assembling properties or connecting is printed here and the
            // still-null connection is returned.
            try {
                Properties dbConProp = new Properties();
                // Only these three types get databaseName; Oracle and DB2 already carry the
                // database in the URL.
                if (type != null && (type.equals("PostgreSQL") || type.equals("MYSQL-DB-server") || type.equals("SYBASE-DB-server"))) {
                    if (dbName != null) {
                        dbConProp.setProperty("databaseName", dbName);
                    }
                }
                if (type != null && type.equals("MSSQL-DB-server")) {
                    if (dbName != null) {
                        // For MSSQL the configured name is sent as instanceName; with the
                        // Microsoft driver databaseName is fixed to master to replace the path
                        // removed from the URL.
                        dbConProp.setProperty("instanceName", dbName);
                    }
                    if ("microsoftjdbcdriver".equalsIgnoreCase(driverForDBConnection)) {
                        dbConProp.setProperty("databaseName", "master");
                    }
                }
                dbConProp.setProperty("driverName", driverName);
                dbConProp.setProperty("url", url);
                dbConProp.setProperty("userName", userName);
                dbConProp.setProperty("servername", hostname);
                // A stored password equal to "NULL" in any case is sent as an empty string.
                // Properties is a Hashtable and rejects null values, so a null here throws and the
                // inner catch returns null.
                if ((password != null) && (password.equalsIgnoreCase("NULL"))) {
                    dbConProp.put("passWord", "");
                } else {
                    dbConProp.put("passWord", password);
                }
                // ssl=request is set only when the MSSQL encryption setting is "true", compared
                // without regard to case.
                if ("true".equalsIgnoreCase(encryption)) {
                    dbConProp.setProperty("ssl", "request");
                }
                // authType is only non-null in the MSSQL branch.
                if (authType != null) {
                    dbConProp.setProperty("authType", authType);
                }
                con = dbCon.connect(dbConProp);
            } catch (Exception e) {
                e.printStackTrace();
                return con;
            }
        } catch (Exception ea) {
            // The query text is logged only for context; executeSqlJobAction passes null for it.
            AMLog.debug("[ExecuteQueryAction getDbConnection] Error while getting db connection , resourceid : "+resourceid + ", query : "+query+" => Error : "+ea.getMessage());
            ea.printStackTrace();
        } finally {
            // The AM_ManagedObject result set is closed on every path; any close failure is only
            // printed.
            try {
                modetails.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return con;
    }

    /**
     * This method is used to read the PostgreSQL connection details of the given resource.
     * @param resID
     * @return properties
     */
    private static Properties postGresDetails(int resID) {
        // Two steps: the numeric TYPEID of the PostgreSQL monitor type selects a per-type argument
        // table, e.g. TYPEID 7 means AM_ARGS_7, which is then read for this resource. If no type
        // row exists, typeID stays 0.
        Properties prop = new Properties();
        ResultSet rs = null;
        int typeID = 0;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt("select TYPEID from AM_MONITOR_TYPES where TYPENAME='PostgreSQL'");
            if (rs.next()) {
                typeID = rs.getInt("TYPEID");
            }
        } catch (SQLException e) {
            AMLog.debug("ExecuteQueryAction: Error fetching monitor type ID: " + e.getMessage());
            // On a lookup error the empty Properties are returned, which makes the caller's port
            // parse fail.
            return prop;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            rs = null;
        }
        try {
            // Column names go through escapeDBColumn for backend-specific quoting; the password
            // column is wrapped in DBQueryUtil.decode and aliased pw, so the value is read back by
            // that alias.
            rs = AMConnectionPool.executeQueryStmt("select " + DBQueryUtil.escapeDBColumn("HostName") + "," + DBQueryUtil.escapeDBColumn("Port") + "," + DBQueryUtil.escapeDBColumn("UserName") + "," + DBQueryUtil.escapeDBColumn("DBname") + "," + DBQueryUtil.decode(DBQueryUtil.escapeDBColumn("Password")) + " AS pw from AM_ARGS_" + typeID + " where RESOURCEID=" + resID);
            // Only the first matching row is used; with no row the Properties stay empty.
            if (rs.next()) {
                prop.setProperty("host", rs.getString("HostName"));
                prop.setProperty("port", rs.getString("Port"));
                prop.setProperty("username", rs.getString("UserName"));
                prop.setProperty("password", rs.getString("pw"));
                prop.setProperty("db", rs.getString("DBname"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return prop;
    }

    /**
     * This method is used to trigger the sql jobs action
     * @param actionId
     * @param additionalInfo
     * @return triggeraction status
     */
    public static int triggerSqlJobAction(int actionId, Hashtable additionalInfo) {
        // Starts as success; later steps may overwrite it with 2, 3 or 0, and an exception returns
        // whatever value was reached so far.
        int result = JOBACTION_SUCCESS;
        try {
            String actionName = "";
            // These defaults stand when the profile lookup finds no row: applyto "1", action
            // "401", command Start.
            String applyto = "1";
            String action = String.valueOf(401);
            String performAction = "Start";
            String htmlMessage = "";
            StringBuffer queryBuff = new StringBuffer();
            List<String> selectedJobs = null;
            Map<String, String[]> selectedResources = null;
            Map<String, Map<String, String>> actionResults = null;
            // True when the caller passes a non-empty table; that path expects "replacevalues" and
            // "htmlMess" entries and sends mail from that table.
            boolean frmActionExec = (additionalInfo != null && additionalInfo.size() > 0) ? true : false;
            queryBuff.append("select PROF.NAME,PROF.TYPE as ACTION,JRE.TYPE from AM_ACTIONPROFILE PROF,AM_JREACTIONS JRE where PROF.ID=");
            queryBuff.append("JRE.ID");
            queryBuff.append(" and ");
            queryBuff.append("PROF.ID=");
            queryBuff.append(actionId);

            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                if (rs.next()) {
                    actionName = rs.getString("NAME");
                    action = rs.getString("ACTION");
                    applyto = rs.getString("TYPE");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            // Action code mapping: "402" gives Stop, "403" gives Restart, and any other value,
            // including the default "401", keeps Start.
            if (action.equals(String.valueOf(402))) {
                performAction = "Stop";
            } else if(action.equals(String.valueOf(403))){
                    performAction = "Restart";
                }
            selectedJobs = SqlJobActionUtil.getSelectedJobList(actionId);
            AMLog.debug("Sql job Action: Action Id: " + actionId + " selected sql jobs for an action: " + selectedJobs);
            // With an additionalInfo table and applyto "1", the single target is the monitor named
            // by resId and MONITORTYPE in replacevalues; otherwise the profile's configured
            // resources are used. A missing or empty replacevalues map leaves the targets null.
            if (frmActionExec && applyto.equals("1")) {
                HashMap details = (HashMap) additionalInfo.get("replacevalues");
                if (details != null && details.size() > 0) {
                    String resourceId = (String) details.get("resId");
                    String resourceType = (String) details.get("MONITORTYPE");
                    selectedResources = SqlJobActionUtil.getServerDetails(resourceId, resourceType);
                }
            } else {
                selectedResources = SqlJobActionUtil.getSelectedResources(actionId, applyto, null);
            }
            AMLog.debug("sql job Action: Action Id: " + actionId + " selected sql monitors for an action: " + selectedResources);
            // With no targets, code 2 is set and the job run is skipped, but the mail is still
            // built and sent below.
            if(selectedResources == null || selectedResources.isEmpty()){
                result = JOBACTION_HOST_NOT_MONITORED;
            }
            if (result != JOBACTION_HOST_NOT_MONITORED) {
                actionResults = executeSqlJobAction(actionId, performAction, selectedResources, selectedJobs);

                // executeSqlJobAction returns null when the job list is empty, so an empty job
                // list also ends as code 3.
                if (actionResults == null || actionResults.size() == 0) {
                    result = JOBACTION_RESPONSE_NULL;
                }
            }
            // The HTML is built even when actionResults is null, so the mail always carries a
            // summary.
            htmlMessage = SqlJobActionUtil.buildHtml(actionName, action, frmActionExec, actionResults, selectedResources);

            HashMap<String, String> status = null;
            if (frmActionExec) {
                // The results replace the ~SQLJOB_ACTION_RESULTS~ placeholder in the prepared
                // message and ~MAIN_HEADING~ is blanked; the text is stored back so
                // sendEMail(additionalInfo) sends it. The other path sends a separate mail whose
                // subject ends with the action name.
                String message = (String) additionalInfo.get("htmlMess");
                htmlMessage = FormatUtil.findReplace(message, "~SQLJOB_ACTION_RESULTS~", htmlMessage);
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~", "");
                additionalInfo.put("htmlMess", htmlMessage);
                status = MailToSendUtil.sendEMail(additionalInfo);
            } else {
                status = MailToSendUtil.sendEMail(actionId, htmlMessage, "MSSQL Job Action - "+actionName);
            }
            // Only an explicit success value of "false" marks failure; it overrides an earlier 2
            // or 3, while a null status or missing key keeps the earlier code.
            if(status != null){
                String success = status.get("success");
                if(success != null && success.equals("false")){
                    result = JOBACTION_FAILED;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * This method is used to start/stop the sqljobs
     * @param actionId
     * @param performAction
     * @param selectedResources
     * @param selectedJobs
     * @return
     */
    public static Map<String, Map<String, String>> executeSqlJobAction(int actionId, String performAction, Map<String, String[]> selectedResources, List<String> selectedJobs) {
        // Result shape: resource id to an ordered map of job name to its HTML outcome fragment.
        Map<String, Map<String, String>> jobActionStatus = null;
        try {
            // Returns null rather than an empty map when either input is empty; the caller reads
            // null as no response.
            if (selectedResources == null || selectedResources.size() == 0) {
                return null;
            }
            if (selectedJobs == null || selectedJobs.size() == 0) {
                return null;
            }
            // LinkedHashMap keeps resources and jobs in their iteration order, so the report lists
            // them in that order.
            jobActionStatus = new LinkedHashMap<String, Map<String, String>>();
            Iterator<String> itr_resource = selectedResources.keySet().iterator();
            while (itr_resource.hasNext()) {
                Connection con = null;
                try {
                    // Keys are resource ids as strings and are parsed to int; the value array
                    // holds the display name in slot 0.
                    String resId = itr_resource.next();
                    String[] arr = selectedResources.get(resId);
                    String resourceName = arr[0];
                    // One connection per resource, reused for all its jobs and closed in finally.
                    // A null connection still lets the loop run: each job records the error
                    // message from executeJobCmnd.
                    con = getDbConnection(Integer.parseInt(resId), null);
                    Iterator<String> itr_jobs = selectedJobs.iterator();
                    while (itr_jobs.hasNext()) {
                        String jobName = itr_jobs.next();
                        Hashtable<String, String> result = new Hashtable<String, String>();
                        result = executeJobCmnd(jobName, performAction, con);
                        // The inner map is created on the first job of each resource.
                        Map<String, String> inner = jobActionStatus.get(resId);
                        if (inner == null) {
                            inner = new LinkedHashMap<String, String>();
                            jobActionStatus.put(resId, inner);
                        }
                        inner.put(jobName, result.get(jobName));
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                } finally {
                    try {
                        con.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jobActionStatus;
    }

    /**
     * For one job on one connection: confirms the job exists in msdb.dbo.sysjobs, stops it if
     * running for Stop or Restart, starts it if idle for Start or Restart, and collects HTML list
     * fragments. Returns a single-entry table of job name to that HTML.
     */
    private static Hashtable<String, String> executeJobCmnd(String jobname, String performAction, Connection con) {
        StringBuffer queryBuff = new StringBuffer();
        Hashtable<String, String> result = new Hashtable<String, String>();
        StringBuffer message = new StringBuffer();
        Statement stmt = null;
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        boolean jobPresent = false;
        try {
            // A missing connection is turned into an SQLException so it is reported through the
            // same catch as a message for this job.
            if (con == null) {
                throw new SQLException("No database connection could be obtained");
            }
            // The plain Statement runs the stored-procedure calls; prepared statements with a
            // bound name run the lookups.
            stmt = con.createStatement();
             preparedStatement = con.prepareStatement("select 1 from msdb.dbo.sysjobs where name=?");
             preparedStatement.setString(1, jobname);
             rs = preparedStatement.executeQuery();
             if (rs.next()) {
                  jobPresent = true;
             }
             rs.close();
             preparedStatement.close();
             // Restart runs both blocks in order, stop phase first, each with its own running
             // check.
             if (jobPresent) {
                if (performAction.equals("Stop") || performAction.equals("Restart")) {
                      boolean jobRunningStatus = false;
                      // A job counts as running when a sysjobactivity row has a run request but no
                      // stop execution date.
                      preparedStatement = con.prepareStatement("SELECT 1 FROM msdb.dbo.sysjobs J JOIN msdb.dbo.sysjobactivity A "
                			+ "ON A.job_id=J.job_id WHERE J.name=? AND A.run_requested_date IS NOT NULL AND A.stop_execution_date IS NULL");
                      preparedStatement.setString(1, jobname);
                      rs = preparedStatement.executeQuery();
                      // Not running: for a stop this only adds a warning fragment, and sp_stop_job
                      // is not called.
                      if (!rs.next()) {
				message.append("<ul style=\"list-style-type:none;\"><li><b>")
					.append(FormatUtil.getString("am.sqljob.action.stop")).append(":").append("</b>")
					.append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message"))
					.append("=></b>").append(FormatUtil.getString(
							"am.sqljob.action.stopjob.warning"))
					.append("</li></ul>").toString();
                      jobRunningStatus = false;
				AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" already stopped");
                    } else {
                          jobRunningStatus = true;
                    }
                      if (jobRunningStatus) {
                      // The job name goes into an N'...' literal with single quotes doubled, e.g.
                      // O'Brien becomes N'O''Brien'.
                      queryBuff.append("msdb.dbo.sp_stop_job @job_name =N'").append(jobname.replace("'", "''")).append("'");
                      stmt.executeUpdate(queryBuff.toString());
                      // The text shown comes from the first SQL warning on the statement, which is
                      // where the procedure's informational message arrives.
                      SQLWarning warning = stmt.getWarnings();
                      message.append("<ul style=\"list-style-type:none;\"><li><b>")
                        	.append(FormatUtil.getString("am.sqljob.action.stop")).append(":").append("</b>")
                        	.append("</li><li>").append(warning.getMessage())
                        	.append("</li></ul>");
				AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" stopped successfully");
                    }
                }
                // Stop-phase resources are closed here because the start phase reuses the rs and
                // preparedStatement variables, and the finally block only sees their last values.
                if (rs != null){
                  	    try {
                  				rs.close();
                            } catch (Exception e) {
                  				e.printStackTrace();
                            }
                        rs=null;
                  	}
             if (preparedStatement != null) {
                       try {
						preparedStatement.close();
                       } catch (Exception e) {
						e.printStackTrace();
                       }
                       preparedStatement = null;
                        }

                // On Restart this check runs right after the stop call, so whether the start
                // happens depends on the activity row as it stands at that moment.
                if (performAction.equals("Start") || performAction.equals("Restart")) {
                      boolean jobRunningStatus = false;
                      preparedStatement = con.prepareStatement("SELECT 1 FROM msdb.dbo.sysjobs J JOIN msdb.dbo.sysjobactivity A "
					+ "ON A.job_id=J.job_id WHERE J.name=? AND A.run_requested_date IS NOT NULL AND A.stop_execution_date IS NULL");
                      preparedStatement.setString(1, jobname);
                      rs = preparedStatement.executeQuery();
                      // Already running: for a start this only adds a warning fragment, and
                      // sp_start_job is not called.
                      if (!rs.next()) {
                        jobRunningStatus = false;
                    } else {
                          message.append("<ul style=\"list-style-type:none;\"><li><b>")
                            .append(FormatUtil.getString("am.sqljob.action.start")).append(":").append("</b>")
    	    					.append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message"))
                            .append("=></b>").append(FormatUtil.getString(
                                "am.sqljob.action.startjob.warning"))
    					.append("</li></ul>").toString();
                        jobRunningStatus = true;
				AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" already running");
                    }
                      if (!jobRunningStatus ) {
                      // Cleared because the stop phase may already have filled the buffer during a
                      // Restart.
                      queryBuff.setLength(0);
                      queryBuff.append("msdb.dbo.sp_start_job @job_name =N'").append(jobname.replace("'", "''")).append("'");
                      stmt.executeUpdate(queryBuff.toString());
                      SQLWarning warning = stmt.getWarnings();
                      message.append("<ul style=\"list-style-type:none;\"><li><b>")
                        	.append(FormatUtil.getString("am.sqljob.action.start")).append(":").append("</b>")
                        	.append("</li><li>").append(warning.getMessage())
                        	.append("</li></ul>");
				AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" started successfully");
                    }
                }

            } else {
                // Unknown job: one warning fragment naming the job, and no command is run.
                message.append("<ul style=\"list-style-type:none;\"><li><b>")
                    .append(FormatUtil.getString("am.webclient.mssql.warning.message")).append("=></b>")
                    .append(FormatUtil.getString(
                        "am.sqljob.action.nojob.present.warning", new String[] {jobname}))
                    .append("</li></ul>").toString();
			AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Invalid Job => "+FormatUtil.getString("am.sqljob.action.nojob.present.warning", new String[] {jobname}));
            }
            // Keyed by job name, which executeSqlJobAction uses to look the fragment up.
            result.put(jobname, message.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            // The error fragment is always headed with the stop label whatever the action,
            // followed by the driver's message; fragments gathered before the failure stay in
            // front of it.
            message.append("<ul style=\"list-style-type:none;\"><li><b>")
                .append(FormatUtil.getString("am.sqljob.action.stop")).append(":").append("</b>")
                .append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message"))
                .append("=></b>").append(e.getMessage())
                .append("</li><li><br></li></ul>").toString();
		AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job execution failed due to the error => "+e.getMessage());
            result.put(jobname, message.toString());
        } finally {
                // Closes whatever is still open on every path; the statement is closed last.
                if (rs != null) {
					try {
								rs.close();
                                rs = null;
                            } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                if (preparedStatement != null) {
					try {
								preparedStatement.close();
                            } catch (Exception ex) {
								ex.printStackTrace();
                        }
                }
            if (stmt != null) {
                             try {
						stmt.close();
						            } catch (Exception ex1) {
						ex1.printStackTrace();
				}

             }
          }

        return result;
    }

}
