/*
 * Holds the shared constants for Horizon monitoring: script locations, argument key names for
 * discovery, query, SQL Server and Active Directory setups, PowerShell output keys, and the SQL
 * used to find or create related monitors. Nested key classes copy the common host, user, password
 * and port names from one private holder, so the same argument strings are used throughout.
 * ViewComponent ties each related component to its lookup query and to the INSERT statement for
 * its argument table. Every column name in those statements is escaped through DBQueryUtil.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.StringJoiner;

/**
 * Constants, argument keys and query builders for VMware Horizon monitoring
 */
public class HorizonConstants {

    /**
     * Discovery reruns every 600 seconds, that is, every 10 minutes.
     */
    public static final int DISCOVERY_POLL_INTERVAL_IN_SECONDS = 600;
    public static final int RESOURCE_AVAILABLE = 1;
    /**
     * Derived as 1 - 1 = 0, the value used when a host fails its ping test.
     */
    public static final int RESOURCE_NOT_AVAIALBLE = HorizonConstants.RESOURCE_AVAILABLE -1;
    public static final int VERSION_7 = 7;
    /**
     * Equals 8; the discovery switch matches on VERSION_7 and VERSION_8 to choose a collection
     * path.
     */
    public static final int VERSION_8 = VERSION_7 + 1;
    /**
     * The path is relative to the working directory, so on Unix it reads
     * ./conf/application/scripts/powershell.
     */
    public static final String POWERSHELL_SCRIPTS_DIR = "."+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"powershell";
    public static final String SCRIPT_UP_MESSAGE = "Horizon Server is Up.";
    public static final String MONITORTYPE_VIEW_CONNECTION_BROKER = "ViewConnectionBroker";
    /**
     * Takes twelve parameters, bound in the listed column order starting with resourceid.
     */
    public static final String AM_SCRIPTARGS_INSERT_QUERY = "INSERT INTO AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    public static final String MONITORTYPE_QUERY_MONITOR = "QueryMonitor";
    public static final String MONITOR_POLLINTERVAL = "pollinterval";
    public static final int HAI_GROUP_TYPE = 4;

    /**
     * Private, so callers reach these strings only through the public key classes, which copy them
     * under the same names.
     */
    private static class CommonArguments {
        public static final String HOSTNAME = "HOSTNAME";
        public static final String USERNAME = "USERNAME";
        public static final String PASSWORD = "PASSWORD";
        public static final String PORT = "PORT";
    }

    public static class HorizonDiscoveryArgs {
        public static final String HOSTNAME = CommonArguments.HOSTNAME;
        public static final String USERNAME = CommonArguments.USERNAME;
        public static final String PASSWORD = CommonArguments.PASSWORD;
        public static final String VERSION = "VERSION";
        public static final String POLLINGINTERVAL = "POLLINGINTERVAL";
    }

    public static class QueryMonitorArgs {
        public static final String HOSTNAME = CommonArguments.HOSTNAME;
        public static final String USERNAME = CommonArguments.USERNAME;
        public static final String PASSWORD = CommonArguments.PASSWORD;
        public static final String PORT = CommonArguments.PORT;
        /**
         * The QueryMonitor keys use their own spellings, such as DB for DB_TYPE and mixed-case
         * HostType, so code must match the string value, not the field name.
         */
        public static final String DB_TYPE = "DB";
        public static final String DB_NAME = "DBNAME";
        public static final String JDBC_URL = "JDBC_URL";
        public static final String SHOW_QUERY_OP = "SHOW_QUERY_OP";
        public static final String QUERIES = "QUERIES";
        public static final String HOST_TYPE = "HostType";
    }
    public static class MSSQLArgs {
        public static final String HOST = "HOST";
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String INSTANCE = "instance";
        public static final String MS_INSTANCE = "msinstance";
        public static final String HOST_IP = "HOST_IP";
        public static final String SERVER_TYPE = "SERVER_TYPE";
        public static final String SUBNET_MASK = "SUBNET_MASK";
        public static final String PORT = CommonArguments.PORT;
        public static final String HOST_CONFIG = "HOST_CONFIG";
        public static final String FORCE_ADD = "forceadd";
        public static final String NAMED_INSTANCE = "--Named Instance--";
        /**
         * Also used as a column name in the EVENTSQUERY insert statement.
         */
        public static final String DRIVER_TYPE = "driverType";

    }

    public static class ADMonitorDiscoveryArgs {
        public static final String HOSTNAME = CommonArguments.HOSTNAME;
        public static final String USERNAME = CommonArguments.USERNAME;
        public static final String PASSWORD = CommonArguments.PASSWORD;
    }


    public static class PSScript {
        public static final String AUTHENTICATION = "Authentication";

        public static final String CONNECTION_TIME_MS = "connection_time_taken_ms";
        public static final String DC_DATA = "Data";
        public static final String ERROR_CODE = "ErrorCode";
        public static final String ERROR_OBJECT = "ErrorObj";
        public static final String ERROR_MESSAGE = "ErrorMessage";
        public static final String ERROR = "Error";

        /**
         * Version 7 and version 8 data collection each have their own script in the same
         * directory.
         */
        public static final String HORIZON_DC_SCRIPT_V7 = POWERSHELL_SCRIPTS_DIR + File.separator + "HorizonView.ps1";
        public static final String HORIZON_DC_SCRIPT_V8 = POWERSHELL_SCRIPTS_DIR + File.separator + "HorizonViewV8.ps1";

        //Horizon API V8 add-on arguments
        public static final String IS_CONNECTION_SUCCESS = "isConnected";
        public static final String IS_DC_SUCCESS = "isDCSuccess";

        public static final String MASKED_PWD = "*****";
        public static final String SCALARS = "Scalars";
        public static final String COLLECT_ALL_DATA = "All";
        public static final String COLLECT_DISCOVERY_DATA = "Discovery";
    }

    public enum ConfTable {
        Connectionbroker, ComposerDomain, EventsDB, License, vCenter, ViewComposerServers, Machines,
        Desktops;

        /**
         * values() builds a fresh array on each call, so the copy is made once here. getTables
         * hands out this one shared array, so a caller writing into it changes it for every
         * caller.
         */
        private static final ConfTable[] CONF_TABLES = ConfTable.values();

        public static ConfTable[] getTables() {
            return CONF_TABLES;
        }
    }

    public enum ErrorCode {
        AUTHENTICATION_FAILURE, CMDLET_NOT_FOUND, DC_FAILED, INVALID_HOST_ADDRESS, INVALID_DOMAIN, UNTRUSTED_SSL, CREDNTIAL_EXPIRED,
        SCRIPT_OUTPUT_PARSING_FAILED, INCOMPATIBLE_SCRIPT_FOR_VERSION_CHOSEN, GET_CBMONITOR_VERSION_CMDLET_FAILED,
        CMDLET_RESULT_NULL, UNTRUSTED_HOST_IP, HORIZON_V7_CMDLET_NOT_FOUND, UNSUPPORTED_OS, UNABLE_TO_CONNECT_HOST,
        SERVER_CERT_CONFIG_ERROR, WINRM_SERVICE_NOT_RUNNING;

        /**
         * Builds the message key from the lower-cased constant name, so DC_FAILED looks up
         * am.vmware.horizon.errormsg.dc_failed.
         */
        public String geti18NErrorMsg() {
            return FormatUtil.getString("am.vmware.horizon.errormsg." + this.name().toLowerCase());
        }
    }

    public enum ViewComponent {
        ACTIVE_DIRECTORY, VCENTER, EVENTSDB, EVENTSQUERY,CONNECTIONBROKER;

        /**
         * Each fixed query takes one parameter: the script name, the vCenter host name, or the
         * database resource name.
         */
        private static final String AD_MO_CHECK_QUERY = "SELECT MO.RESOURCEID FROM AM_ManagedObject AS MO , AM_ScriptArgs AS sa WHERE MO.TYPE='ActiveDirectory' AND MO.RESOURCEID=sa.RESOURCEID AND sa.SCRIPTNAME=?";
        private static final String VCENTER_MO_CHECK_QUERY = "SELECT MO.RESOURCEID FROM AM_ManagedObject AS MO ,AM_VCENTER_ARGS AS vc WHERE MO.TYPE='HAI' AND MO.RESOURCEID=vc.RESID AND vc.HOSTNAME=?";
        private static final String EVENTSDB_MO_CHECK_QUERY = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('MSSQL-DB-server','ORACLE-DB-server') AND RESOURCENAME=?";

        /**
         * Builds a lookup on the monitor type's own argument table. If the base ID is 5 and the
         * host column is HOSTNAME, the result is SELECT RESOURCEID FROM AM_ARGS_5 WHERE
         * HOSTNAME=?.
         */
        public String getQueryToCheckMoExists(String monitorType) {
            String hostColumn = ConfMonitorUtil.getHostColumnIsAvailable(monitorType);

            int typeID = NewMonitorUtil.getBaseId(monitorType);
            return "SELECT RESOURCEID FROM AM_ARGS_" + typeID + " WHERE " + hostColumn + "=?";
        }

        /**
         * Returns the fixed query for ACTIVE_DIRECTORY, VCENTER and EVENTSDB, and null for
         * EVENTSQUERY and CONNECTIONBROKER.
         */
        public String getQueryToCheckMoExists() {
            switch (this) {
                case ACTIVE_DIRECTORY:
                    return AD_MO_CHECK_QUERY;
                case VCENTER:
                    return VCENTER_MO_CHECK_QUERY;
                case EVENTSDB:
                    return EVENTSDB_MO_CHECK_QUERY;
                default:
                    return null;
            }
        }

        /**
         * RESOURCEID is the first column in every case, so there is one more placeholder than
         * listed columns; ACTIVE_DIRECTORY, for example, has three columns and four placeholders.
         */
        public String getInsertArgsQuery(int baseid) {
            StringBuilder querySB = new StringBuilder("INSERT INTO AM_ARGS_").append(baseid).append(" (RESOURCEID,");

            switch (this) {
                case ACTIVE_DIRECTORY: {
                    String[] columnsToEscape = {"HostName", "UserName", "Password"};
                    querySB.append(getJoinedEscapedColumns(columnsToEscape)).append(") ")
                            .append("VALUES (?,?,?,").append(DBQueryUtil.encode("?")).append(")");
                    break;
                }case EVENTSQUERY: {
                    // Ten columns plus RESOURCEID give eleven plain placeholders, none encoded.
                    // Names containing spaces and parentheses depend on escaping to form valid
                    // SQL.
                    String[] columnsToEscape = {"Database", "HostName", "Port", "Username", "Database Name",
                            "JDBC Url (Optional)", "Queries", "Show Query Output","HostType",MSSQLArgs.DRIVER_TYPE};
                    querySB.append(getJoinedEscapedColumns(columnsToEscape)).append(") ")
                            .append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                    break;
                }case CONNECTIONBROKER:{
                    String[] columnsToEscape = {"hostname", "username", "password", "version"};
                    querySB.append(getJoinedEscapedColumns(columnsToEscape)).append(") ")
                            .append("VALUES (?,?,?,").append(DBQueryUtil.encode("?")).append(",?)");
                    break;
                }default:
                throw new RuntimeException(this.name() + " is not valid enum for inserting Arguments");
            }
            return querySB.toString();
        }

        /**
         * Escapes each name separately and joins the results with commas, so three names give
         * their three escaped forms separated by two commas.
         */
        private String getJoinedEscapedColumns(String[] columnsToEscape){
            StringJoiner joiner = new StringJoiner(",");

            for (String columnName : columnsToEscape) {
                joiner.add(DBQueryUtil.escapeDBColumn(columnName));
            }

            return joiner.toString();
        }
    }

}
