/*
 * Monitors a MaxDB database: it checks a login over JDBC, then gathers metrics both through JDBC
 * and through DBM commands, and returns them as newline-separated key=value text with delimited
 * table blocks. In callMain, getJDBCConnection stores the connection in the con field and returns
 * status properties, which updateDCErrorInfo turns into an error block when the login fails. On
 * success, MaxDBEUMDataCollector reads through con. getInfoFromDBMCli then opens a DBM session in
 * the session field, which the scalar, session and backup helpers use, and con is closed at the
 * end. CheckAuthentication runs only the connection step, and discover hands off to the port
 * collector.
 */
package com.me.apm.server.maxdb.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.maxdb.datacollection.MaxDBEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.sap.dbtech.powertoys.DBM;

import java.sql.Connection;
import java.sql.Driver;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class MaxDBDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Set by getJDBCConnection and closed in the finally blocks of callMain and
     * CheckAuthentication, so each public call opens and closes its own connection.
     */
    Connection con = null;
    /**
     * Label of the form host_port_database, built at the start of getJDBCConnection so that every
     * later log line in the same call names the target database.
     */
    String debugPrint = "";
    /**
     * Opened and released by getInfoFromDBMCli; getDBMforScalar, getSessionDetails and
     * getBackupHistory send their commands through it and only work while it is open.
     */
    DBM session = null;

    private static final String DB_STATE_CMD = "db_state";
    private static final String DB_SPEED_CMD = "db_speed";
    private static final String SESSION_INFO_CMD = "info state";
    /**
     * The -c list fixes the column order that getBackupHistory relies on: MEDIA is field 1, START
     * is field 4 and STOP is field 5, eight fields in all.
     */
    private static final String BACKUP_HISTORY_CMD = "backup_history_list -inverted  -c MEDIA,KEY,ACTION,START,STOP,PAGES,RC,ERROR";
    /**
     * Parses the START and STOP values of the backup history; the fixed en-US locale keeps parsing
     * independent of the JVM default locale.
     */
    private static final SimpleDateFormat BACKUP_DATE_FRMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US"));

    @Override
    public String callMain(Properties args) { 
		Properties toreturn = new Properties();
        StringBuilder maxdb = new StringBuilder();
        try {
            // Besides returning the status properties, this call assigns the con field, which the
            // checks below and the EUM collector read.
            toreturn = getJDBCConnection(args);
            String sc_avail = toreturn.getProperty("script_availability");
            String error = toreturn.getProperty("error");
            // An error property is present only when returnAuthFailed built the result, so a
            // failed login returns just the error block, with no metrics.
            if(error != null) {
                maxdb.append(updateDCErrorInfo(sc_avail, "error", error));
                return maxdb.toString();
            }
            // Covers the case where the connection step returned without an error property and yet
            // left no connection.
            if(con == null) {
                AMLog.logdbDC("MaxDBDataCollector :: callMain() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Unknown Error Occured");
                error = FormatUtil.getString("am.maxdb.connectionFailure");
                maxdb.append(updateDCErrorInfo(sc_avail, "error", error));
                return maxdb.toString();
            }
            
            
            // The success block comes first in the output, followed by the JDBC metrics and then
            // the DBM metrics.
            maxdb.append(updateDCErrorInfo(sc_avail, "information", "am.datacollection.success"));
			MaxDBEUMDataCollector dc = new MaxDBEUMDataCollector();
            // Passes the log label on so that the EUM collector's log lines can name the same
            // database.
            args.setProperty("debugPrint", debugPrint);
			HashMap maxdbMap = dc.startDataCollection(args,con);
			maxdb.append(AgentUtil.getInstance().getResultString(maxdbMap));

            // Runs the DBM commands over a separate session; its failures are logged inside and
            // only shorten the output, so the JDBC results above are still returned.
            maxdb.append(getInfoFromDBMCli(args)); 
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("MaxDBDataCollector :: callMain() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Exception in callMain :: ErrorMessage: "+ex.getMessage());
            // sc_avail is out of scope here, so availability is forced to "1", the same value the
            // failure paths use.
            maxdb.append(updateDCErrorInfo("1", "error", FormatUtil.getString("am.maxdb.connectionFailure")));
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("MaxDBDataCollector :: callMain() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Error while closing connection :: ErrorMessage: "+ex.getMessage());
			}
		}
		return maxdb.toString();
	}
    
    /**
     * Builds an availability block that starts with a newline, so it can follow earlier output.
     * The code is written to both script_code and custom_dc_error_code, and the message to both
     * message keys. A null sc_avail defaults to "1", the value used for failure.
     */
    private StringBuilder updateDCErrorInfo(String sc_avail, String code, String message) {
        StringBuilder maxdb = new StringBuilder();
        maxdb.append("\n").append("script_availability=").append(sc_avail != null ? sc_avail : "1").append("\n");
        maxdb.append("script_message=").append(message).append("\n");
        maxdb.append("script_code=").append(code).append("\n");
        maxdb.append("custom_dc_error_code=").append(code).append("\n");
        maxdb.append("custom_dc_error_message=").append(message).append("\n");
        return maxdb;
    }
    
    

/**
 * Logs on with the same user name and password as the JDBC step, then appends the state and speed
 * lines, the session counts and, when requested, the backup history. Any exception stops the
 * remaining commands but keeps what was already appended.
 */
private StringBuilder getInfoFromDBMCli(Properties props) {
            StringBuilder str = new StringBuilder();
            String host = props.getProperty("host");
            String port = props.getProperty("port");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");
            String database = props.getProperty("Database");
            try {
                session = DBM.dbDBM(host, database);
                session.cmd("user_logon " + username + "," + password);
                
                getDBMforScalar(str, "dbState", DB_STATE_CMD);
                getDBMforScalar(str, "dbSpeed", DB_SPEED_CMD);
                getSessionDetails(str);
                
                Properties dcComponents = new Properties();
                if(props.containsKey("DCComponents")) {
                dcComponents = (Properties) props.get("DCComponents");
                    // Backup history is collected only when DCComponents holds a Boolean true
                    // under backuphistory; if the key is missing the table is left out entirely.
                    if(dcComponents != null && dcComponents.containsKey("backuphistory") && (Boolean) dcComponents.get("backuphistory")) {
                        getBackupHistory(str);
                    } 
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.logdbDC("MaxDBDataCollector :: getInfoFromDBMCli() :: RESOURCEID: "+props.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Exception while using dbmCLI commands :: ErrorMessage: "+ex.getMessage());
            } finally {
                try {
                    // The session is always released, even after a failed logon; any error from
                    // release is ignored so that it cannot hide the collected text.
                    session.release();
                } catch (Exception ex) {
                }
            }
        return str;
    }

    /**
     * Writes a backupHistory table: a header row, then one row per backup medium, with the elapsed
     * minutes added as a ninth column. A failure in one line only affects that line. A failure of
     * the command itself still closes the table through the finally block.
     */
    private void getBackupHistory(StringBuilder str) {
        try {
            AMLog.logdbDC("MaxDBDataCollector :: getBackupHistory()");
            str.append("<--table backupHistory starts-->\n");

            str.append("backupMedium|backupId|backupAction|backupStartTime|backupStopTime|backupSize|backupResult|backupError|backupTime\n");
            String temp = session.cmd(BACKUP_HISTORY_CMD);
            ArrayList backupTempList = new ArrayList();
            // Preloading COM means rows for that medium are always skipped. For every other
            // medium, only the first row met is kept and later rows are dropped as duplicates.
            backupTempList.add("COM");
            StringTokenizer eachbackup = new StringTokenizer(temp, "\n");
            while (eachbackup.hasMoreTokens()) {
                try {
                    String temp1 = "";
                    int tempCount = 1;
                    temp1 = eachbackup.nextToken();
                    // StringTokenizer skips empty fields, so a row with a blank column yields
                    // fewer than eight tokens and fails the count check below.
                    StringTokenizer values = new StringTokenizer(temp1, "|");
                    int count = values.countTokens();
                    String backupTemplate = String.valueOf(values.nextToken());
                    if (count == 8 && backupTemplate != null && !"".equals(backupTemplate)) {
                        if (!backupTempList.contains(backupTemplate)) {
                            String startDateStr = "";
                            String endDateStr = "";
                            backupTempList.add(backupTemplate);
                            str.append(backupTemplate);
                            while (values.hasMoreTokens()) {
                                // tempCount numbers the columns starting at 1 for MEDIA, so values
                                // 4 and 5 pick out START and STOP according to the column order in
                                // BACKUP_HISTORY_CMD.
                                tempCount++;
                                String nextValue = String.valueOf(values.nextToken());
                                // A literal "null" from the DBM output is written as an empty
                                // field.
                                if (nextValue == null || "null".equals(nextValue)) {
                                    nextValue = "";
                                }
                                if (tempCount == 4) {
                                    startDateStr = nextValue;
                                } else if (tempCount == 5) {
                                    endDateStr = nextValue;
                                }
                                str.append("|").append(nextValue);
                            }
                            String dateDiffStr = getDateDiff(startDateStr, endDateStr);
                            str.append("|").append(dateDiffStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every output line, including skipped and failed ones, so those
                    // lines become empty lines inside the table.
                    str.append("\n");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logdbDC("MaxDBDataCollector :: getBackupHistory() :: MaxDB: "+ debugPrint + " :: " +"Exception while fetching backup template info :: ErrorMessage: "+ex.getMessage());
        } finally {
            str.append("<--table backupHistory ends-->\n");
        }
    }
    /*  Date diff : Difference between start date and end date of a backup template */

    private String getDateDiff(String startDateStr, String endDateStr) {
        // Returns the whole minutes between the two timestamps, truncated. For example, a start at
        // 10:00:00 and a stop at 10:02:30 give 150000 ms, which becomes 2. A blank value or an
        // unparseable timestamp gives an empty string.
        StringBuilder dateDiff = new StringBuilder();
        try {
            if (startDateStr.trim().equals("") || endDateStr.trim().equals("")) {
                return "";
            }
            // BACKUP_DATE_FRMT is a shared static SimpleDateFormat, which is not thread-safe, so
            // the parses are done while holding its lock.
            java.util.Date start;
            java.util.Date end;
            synchronized (BACKUP_DATE_FRMT) {
                start = BACKUP_DATE_FRMT.parse(startDateStr);
                end = BACKUP_DATE_FRMT.parse(endDateStr);
            }
            long diff = end.getTime() - start.getTime();
            diff = diff / (60 * 1000);
            dateDiff.append(diff);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logdbDC("MaxDBDataCollector :: getDateDiff() :: MaxDB: "+ debugPrint + " :: " +"Exception while calculating date diff :: ErrorMessage: "+e.getMessage());
        }
        return dateDiff.toString();
    }

    /**
     * Scans each line of the info state output for the word Sessions. The order of the checks
     * matters: a line containing % becomes usedSessionsPercent, then Sessions Max becomes
     * maxSessions, and any other Sessions line becomes usedSessions. Testing plain Sessions first
     * would capture all three.
     */
    private void getSessionDetails(StringBuilder str) {
        String value;
        try {
            String dbmOp = session.cmd(SESSION_INFO_CMD);
            String[] states = dbmOp.split("\n");

            for (int i = 0; i < states.length; i++) {
                String line = states[i];
                if (line.indexOf("Sessions") != -1 && line.indexOf("%") != -1) {
                    // The value is the trimmed text after the first "=". A line such as "Sessions
                    // Max = 50" yields 50. With no "=", indexOf returns -1, so the whole trimmed
                    // line is used.
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                    str.append("usedSessionsPercent=").append(value).append("\n");
                } else if (line.indexOf("Sessions Max") != -1) {
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                    str.append("maxSessions=").append(value).append("\n");
                } else if (line.indexOf("Sessions") != -1) {
                    value = line.substring(line.indexOf("=") + 1, line.length()).trim();
                    str.append("usedSessions=").append(value).append("\n");
                }
                
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logdbDC("MaxDBDataCollector :: getSessionDetails() :: MaxDB: "+ debugPrint + " :: " +"Exception while fetching session details :: ErrorMessage: "+ex.getMessage());
        } 

    }

   



    /**
     * Appends attrName=value, taking the value from the second line of the command output. If the
     * output has only one line, the index error is logged and only the newline from the finally
     * block is appended.
     */
    private void getDBMforScalar(StringBuilder str, String attrName, String cmdName) {
        try {
            String value = session.cmd(cmdName);
            String[] valueArr = value.split("\n");
                if (DB_STATE_CMD.equals(cmdName)) {
                    // For db_state, any state text without ONLINE adds an error block just before
                    // the dbState line; the state itself is still reported.
                    if (valueArr[1].indexOf("ONLINE") == -1) {
                        str.append(updateDCErrorInfo("1", "error", FormatUtil.getString("am.maxdb.state.error",new String[]{valueArr[1]})));
                    } 
                }
            str.append(attrName).append("=").append(valueArr[1]); 
        } catch (Exception ex) {
			ex.printStackTrace();
            AMLog.logdbDC("MaxDBDataCollector :: getDBMforScalar() :: MaxDB: "+ debugPrint + " :: " +"Exception while executing DBM scalar command : attrName : "+attrName+" cmdName : "+cmdName +" ErrorMessage : "+ex.getMessage());
        } finally { 
            str.append("\n");
        }
    }
    
    /**
     * Checks the inputs in order, stopping at the first failure: driver class, port, timeout, then
     * the database name pattern. Only after that does it connect. Each failure returns
     * returnAuthFailed properties carrying a localized message. On success the connection is left
     * in con for the caller to use and close.
     */
    private Properties getJDBCConnection(Properties args) {
        Properties toreturn = new Properties();
        String host = args.getProperty("host");
        String port = args.getProperty("port");
        String username = args.getProperty("UserName");
        String password = args.getProperty("Password");
        String database = args.getProperty("Database");
        String timeout = args.getProperty("timeout");
        DBSocketConnection dbCon = new DBSocketConnection();
        debugPrint = host + "_" + port + "_" + database;
        try {
            String driverName = "com.sap.dbtech.jdbc.DriverSapDB";
            Driver d = null;
            try {
                d = (Driver) Class.forName(driverName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Driver not found :: ErrorMessage: "+e.getMessage());
                return returnAuthFailed(FormatUtil.getString("am.maxdb.jdbcDriver.notFound"));
            }

            try {
                // The port and timeout are only checked to be integers here and are passed on as
                // strings. A missing value makes parseInt throw NumberFormatException, so it is
                // reported as invalid.
                Integer.parseInt(port);
            } catch (NumberFormatException ex) {
                AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Invalid Port :: ErrorMessage: "+ex.getMessage());
                return returnAuthFailed(FormatUtil.getString("am.maxdb.port.invalid"));
            }

            try {
                Integer.parseInt(timeout);
            } catch (NumberFormatException ex) {
                AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Invalid Timeout :: ErrorMessage: "+ex.getMessage());
                return returnAuthFailed(FormatUtil.getString("am.maxdb.timeout.invalid"));
            }
            // The database name is matched against the pattern under the am.sapmaxdb.dbname key
            // before it goes into the URL.
            boolean isMatch = AMSecurityUtil.matchPattern(database, "am.sapmaxdb.dbname", true);
            if (!isMatch) {
                AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Invalid database name");
                return returnAuthFailed(FormatUtil.getString("am.maxdb.invalidDatabaseName"));
            }

            String url = "jdbc:sapdb://" + host + ":" + port + "/" + database;
            Properties conProps = new Properties();
            conProps.setProperty("url", url);
            conProps.setProperty("userName", username);
            conProps.setProperty("passWord", password);
            conProps.setProperty("driverName", driverName);
            conProps.setProperty("timeout", timeout);
            // DBSocketConnection receives the URL, credentials, driver class and timeout as
            // properties and returns null when it cannot connect, which is handled by the else
            // branch.
            con = dbCon.connect(conProps);
            if (con != null) {
                toreturn.setProperty("script_availability", "0");
                toreturn.setProperty("availability", "1");
                toreturn.setProperty("authentication", "passed");
                
                AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Connection SuccessFul");
            } else {
                toreturn.putAll(returnAuthFailed(FormatUtil.getString("am.maxdb.connectionFailure")));
            }
        } catch (Exception ex) {
			ex.printStackTrace();
            StringBuilder errorStr = new StringBuilder();
            errorStr.append(FormatUtil.getString("am.maxdb.errorOccured"));
            errorStr.append(ex.getMessage() != null ? ex.getMessage() : FormatUtil.getString("am.maxdb.connectionFailure"));
			toreturn.putAll(returnAuthFailed(ex.getMessage()));
			AMLog.logdbDC("MaxDBDataCollector :: getJDBCConnection() :: RESOURCEID: "+args.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Exception while getting JDBC connection :: ErrorMessage: "+ex.getMessage());
        }
        return toreturn;
    }

    /**
     * Maps known driver error texts to localized messages, and the first match wins. Any other
     * text passes through unchanged. The result always marks the check as unavailable and failed,
     * with script_availability set to 1 and availability set to 0.
     */
    private Properties returnAuthFailed(String error) {
        Properties toreturn = new Properties();
        if (error != null) {
            if (error.indexOf("[-4008]: Unknown user name/password") != -1) {
                error = FormatUtil.getString("am.maxdb.authentication.error");
            } else if (error.indexOf("SAP DBTech JDBC: Cannot connect to jdbc:sapdb://") != -1 && error.indexOf("Connection refused") != -1) {
                error = FormatUtil.getString("am.maxdb.service.notRunning");
            } else if (error.indexOf("SAP DBTech JDBC: Cannot connect to jdbc:sapdb://") != -1 && error.indexOf("Restart required") != -1) {
                error = FormatUtil.getString("am.maxdb.db.name.exception.err.msg");
            } else if (error.indexOf("Login timed out") != -1) {
                error = FormatUtil.getString("am.maxdb.host.db.down.err.msg");
            } 
        }
        toreturn.setProperty("script_availability", "1");
        toreturn.setProperty("availability", "0");
        toreturn.setProperty("error", error);
        toreturn.setProperty("authentication", "failed"); 
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties p) {
		Properties toreturn = new Properties();
		try {
			toreturn = getJDBCConnection(p);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("MaxDBDataCollector :: CheckAuthentication() :: RESOURCEID: "+p.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Exception in CheckAuthentication :: ErrorMessage: "+ex.getMessage());
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("MaxDBDataCollector :: CheckAuthentication() :: RESOURCEID: "+p.getProperty("resourceid") +" :: MaxDB: "+ debugPrint + " :: " +"Error while closing connection :: ErrorMessage: "+ex.getMessage());
			}
		}
        return toreturn;
    }
   
    @Override
    public Properties discover(Properties config) {
        // Discovery only goes through the generic port collector; the result map is converted to
        // properties for the caller.
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);

        return toreturn;
    }
}
