/*
 * Discovers and polls Oracle monitors and turns their results into newline-separated key=value
 * text. discover reuses the generic port check and adds Oracle defaults when the port is
 * reachable. callMain first calls CheckAuthentication, which delegates login to
 * ScheduleOracleDataCollection, merges the monitor's own properties and installs a regex filter in
 * the static OracleMonitoring.filter. callMain then collects data through the PDB, RAC or
 * single-instance monitor class, depending on RESOURCETYPE. It writes error lines for the first
 * matching kind in the returned dcErrors map and closes the connection before returning. Because
 * the filter and discoveryRegPattern are static, each authentication replaces the values that
 * every instance sees.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Description: Oracle Data Collector
 */
public class OracleDataCollector implements CustomDCInf, DiscoveryInterface {

    public static HashMap lastCollectionData = new HashMap();

    public static HashMap dbDetailsLastCollectedTime = new HashMap();

    private static Hashtable urlFromCache = new Hashtable();

    public Connection connection = null;

    public boolean ispolling = false;

    public DecimalFormat twoDecPer = new DecimalFormat("#.##");

    public static String discoveryRegPattern = null;

    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // Defaults are added only when availability is "1"; otherwise the port collector's result
        // is returned unchanged.
        if (toreturn.getProperty("availability").equals("1")) {
            toreturn.setProperty("discoverPDB", "no");
            toreturn.setProperty("netmask", "255.255.255.0");
            toreturn.setProperty("oracleSocketTimeout", "300");
            toreturn.setProperty("oracleQueryTimeout", "60");
            toreturn.setProperty("allowEdit", "true");
            toreturn.setProperty("isCDB", "no");
            toreturn.setProperty("instance", "orcl");
            toreturn.setProperty("CredentialDetails", "nocm");
            toreturn.setProperty("cmValue", "-1");
        }
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        String resourceid = props.getProperty("resourceid");
        AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] Inside Oracle Datacollector for Oracle ResourceID :" + resourceid);
        StringBuffer oracleData = new StringBuffer();
        Connection connection = null;
        // The merged result carries the live JDBC connection under the key "Connection", alongside
        // availability, error and authentication values.
        Properties dcProps = CheckAuthentication(props);
        if (dcProps.get("Connection") != null) {
            try {
                connection = (Connection) dcProps.get("Connection");
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
            }
        }
        // Without a connection, only status and error lines are produced. The extra "error=" line
        // appears only if authentication failed and either availability is "0" or the error text
        // mentions the Oracle driver.
        if (connection == null) {
            AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] no Connection made for resourceid " + resourceid);
            oracleData.append("script_availability=" + dcProps.getProperty("availability") + "\n");
            oracleData.append("script_message=" + dcProps.getProperty("error") + "\n");
            oracleData.append("script_code=error\n");
            // Structured error response
            oracleData.append("custom_dc_error_message="+dcProps.getProperty("error")+"\n");
            oracleData.append("custom_dc_error_code=error\n");
            if ("failed".equals(dcProps.get("authentication")) && ("0".equals(dcProps.get("availability")) || String.valueOf(dcProps.get("error")).contains("Oracle Driver"))) {
                oracleData.append("error=" + dcProps.getProperty("error") + "<br>\n");
            }
            AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] DataCollection returned when connection is null for Id::" + resourceid);
            return oracleData.toString();
        }
        try {
            Map<String, Object> retOutput = null;
            // RESOURCETYPE picks the collector: "OraclePDB" and "ORACLE-RAC" have dedicated
            // classes, and anything else, including a missing type, uses OracleMonitoring.
            if ("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                OraclePDBMonitoring oracleMon = new OraclePDBMonitoring();
                retOutput = oracleMon.getData(dcProps);
            } else if("ORACLE-RAC".equals(dcProps.get("RESOURCETYPE")) ){
                OracleRACMonitoring oracleRACMon = new OracleRACMonitoring();
                retOutput = oracleRACMon.getData(dcProps);
            } else {
                OracleMonitoring oracleMon = new OracleMonitoring();
                retOutput = oracleMon.getData(dcProps);
            }
            // A missing dcErrors entry yields null, which falls through to the plain-data branch
            // below.
            Map<String, String> dcErrors = (HashMap) retOutput.get("dcErrors");
            oracleData.append("script_availability=" + dcProps.get("availability") + "\n");
            boolean isMonitorErrorAvailable = false;
            // Here the collected data is not appended at all; only the error line follows the
            // availability line.
            if (dcProps.get("authentication").equals("failed") && dcProps.get("availability").equals("0")) {
                oracleData.append("error=" + dcProps.getProperty("error") + "<br>\n");
            } else if (dcErrors != null && dcErrors.size() > 0) {
                String errorMessage = "";
                // A standby database is reported as information rather than error, with the
                // collected data and an empty error line.
                if (dcErrors.get("DBNOTOPENONSTANDBY") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.standby.error");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=information\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + "" + "\n");
                    isMonitorErrorAvailable = true;
                } else if (dcErrors.get("DBNOTOPENERROR") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.dbnotopen.error");
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                    isMonitorErrorAvailable = true;
                } else if (dcErrors.get("DBSOCKETREADTIMEOUT") != null) {
                    // The value stored under DBSOCKETREADTIMEOUT is substituted into the localized
                    // message.
                    errorMessage = FormatUtil.getString("am.webclient.oracle.socketread.timeout.error", new String[]{dcErrors.get("DBSOCKETREADTIMEOUT")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    // PDB monitors and other Oracle monitors read separate server settings. The
                    // dcerror flag decides whether custom_dc error lines are written, and a
                    // disabled alert flag blanks the message so that "error=" is written empty.
                    if ("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                        if(DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable =true;
                        }
                        if (!DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketreadtimeout.alert.enable")) {
                            errorMessage = "";
                        }
                    } else {
                        if(DBUtil.getServerConfigValueasBoolean("am.oracle.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable = true;
                        }
                        if (!DBUtil.getServerConfigValueasBoolean("am.oracle.socketreadtimeout.alert.enable")) {
                            errorMessage = "";
                        }
                    }
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                } else if (dcErrors.get("DBSQLTIMEOUT") != null) {
                    // The query-timeout case follows the same pattern as the socket-read timeout
                    // but checks the querytimeout alert settings.
                    errorMessage = FormatUtil.getString("am.webclient.oracle.query.timeout.error", new String[]{dcErrors.get("DBSQLTIMEOUT")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    if ("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                        if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable = true;
                        }
                        if (!DBUtil.getServerConfigValueasBoolean("am.oraclepdb.querytimeout.alert.enable")) {
                            errorMessage = "";
                        }
                    } else {
                         if (DBUtil.getServerConfigValueasBoolean("am.oracle.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable = true;
                        }
                        if (!DBUtil.getServerConfigValueasBoolean("am.oracle.querytimeout.alert.enable")) {
                            errorMessage = "";
                        }
                    }
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                } else if (dcErrors.get("QUERYPERMISSIONERROR") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.query.permission.error", new String[]{dcErrors.get("QUERYPERMISSIONERROR")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                    isMonitorErrorAvailable = true;
                } else if (dcErrors.get("WarningForAlreadyAddedPDBs") != null && dcErrors.get("WarningForAlreadyAddedPDBs").length() > 0) {
                    errorMessage = dcErrors.get("WarningForAlreadyAddedPDBs");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=information\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                    isMonitorErrorAvailable = true;
                // The session-limit message is added only when no earlier error kind matched,
                // so collected data and error lines are never written twice.
                } else if (dcErrors.get("ACTIVESESSIONLIMITEXCEED") != null && !isMonitorErrorAvailable) {
                    errorMessage =  FormatUtil.getString("am.webclient.oracle.activesession.count.exceed", new String[]{String.valueOf(dcErrors.get("ACTIVESESSIONLIMITEXCEED"))});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    // The session-limit message still goes into the script_message and custom_dc
                    // lines, but the error line is deliberately left empty.
                    errorMessage = "";
                    oracleData.append("error=" + errorMessage + "\n");
                }
            } else {
                // With no errors, the collected data is followed by an empty error line.
                oracleData.append(retOutput.get("toReturn").toString());
                oracleData.append("error=\n");
            }
            // Response time is the connectionTime value from authentication, not the duration of
            // data collection.
            oracleData.append("script_responsetime=" + dcProps.get("connectionTime") + "\n");

        } catch (Exception e) {
            // After an exception, whatever text was built so far is returned, possibly without the
            // response-time line.
            AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
        } finally {

            try {
                // Runs on every path once a connection exists, including exceptions, so each poll
                // releases its connection.
                connection.close();
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
            }

        }
        return oracleData.toString();
    }

    /**
     * Delegates the login check, then on success merges the monitor's properties into the result
     * and validates the discovery filter regex.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        ScheduleOracleDataCollection scheduler = new ScheduleOracleDataCollection();
        Properties authenticationResult = scheduler.CheckAuthentication(props);
        if (!authenticationResult.getProperty("authentication", "").equals("failed")) {
            // Carry the isCDB value of this check forward as the last polled one
            props.put("isCDBValueInLastPoll", authenticationResult.getProperty("isCDB"));
            // isCDB is removed before putAll because entries from props overwrite the result's
            // entries of the same key. Without this, the configured isCDB value would replace the
            // one detected during this check.
            props.remove("isCDB");
            authenticationResult.putAll(props);
            // The pattern is static, so the most recent authentication of any monitor decides the
            // value.
            discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
            if (!discoveryRegPattern.trim().isEmpty()) {
                OracleMonitoring.filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(OracleDBConnectionUtil.ORACLE_FILTER_ARGS));
                Properties prop = OracleMonitoring.filter.isValidRegexPattern();
                String status = prop.getProperty("Status");
                AMLog.debug("OracleDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: "+prop);
                if ("failed".equalsIgnoreCase(status)) {
                    String errorMsg = prop.getProperty("ErrorMessage");
                    // An invalid regex turns the result into a failed authentication with the
                    // validator's message, and leaves the other merged entries in place.
                    authenticationResult.put("authentication","failed");
                    authenticationResult.put("error",errorMsg);
                }
            } else {
                // A missing or blank regex clears the shared filter so that no filtering applies.
                OracleMonitoring.filter = null;
            }
        }
        return authenticationResult;
    }
}
