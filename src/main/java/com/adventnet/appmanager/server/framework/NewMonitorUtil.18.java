package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.server.heartbeat.datacollection.HeartBeatStatusCheck;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.server.audit.AuditUtil;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;

public class NewMonitorUtil extends Object {

    private static boolean isArgInsertedForResource = false;

    public static void doArgAttrbMappingActionsWhenUpgrade(String monitorType) {
        // One try covers the whole loop, so an error for one resource skips all resources after
        // it.
        try {
            if (!isRemoveAlarmsForNotSupportedAttrbEnabled(monitorType)) {
                return;
            }
            Vector resourceIds = DBUtil.getResIdsOfGivenResTypes(monitorType);
            for (int i = 0; i < resourceIds.size(); i++) {
                String resId = (String) resourceIds.get(i);
                Properties argsProps = new Properties();
                argsProps.setProperty("montype", monitorType);
                argsProps.setProperty("resourceid", resId);
                // Each resource gets a fresh Properties, and RCA is not applied while alarms are
                // removed.
                argsProps.setProperty("applyRCA", "false");                

                removeAlarmsForNotSupportedAttrb(argsProps, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the WebSphere data collector whether a monitor with the same
     * arguments already exists. Returns false if the check fails.
     */
    private static boolean checkWASMonitorExists(Properties argsprops) {
        boolean isExists = false;
        try {
            // Called by class name through reflection. If the class is absent, the call fails or
            // it returns null, the exception is caught and the result stays false.
            isExists = (Boolean) Reflect.on("com.me.apm.server.websphere.datacollection.WASDataCollector").call("isMonitorAlreadyExisting", new Object[]{argsprops}).get();
        } catch (Exception ex) {
            AMLog.debug("Error while invoking WASDataCollector.isMonitorAlreadyExisting()");
        }
        return isExists;
    }

    public static void updateAMArgumentsTable(String monitorType, String columnName, String value, long resourceId) {

        String tableName = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
        PreparedStatement ps = null;
        try {
            // The value and id are bound, and the column name goes through escapeDBColumn. Errors
            // are logged and not rethrown.
            ps = AMConnectionPool.getPreparedStatement("UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn(columnName) + "=? WHERE RESOURCEID=?");
            ps.setString(1, value);
            ps.setLong(2, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);

            // Runs only after a successful update, marking argument UI elements of this resource
            // for refresh.
            DifferentialPollingUtil.updateUIElementsStatusForId(String.valueOf(resourceId), monitorType, null,
                    "ARGUMENT");

        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil[" + resourceId + "]::updateAMArgumentsTable()::Error while updating the column value for table ::" + tableName + ":: Reason ::" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Update the value of a column for the Resource Table
     *
     * @param resIds
     * @param columnName
     * @param valueToUpdate
     * @param isStringDataType - If the databse colum is of type to have
     * string(char/varchar/nvarchar etc) then pass this value as true. To
     * set the obtained value as a string<br>
     * The query updated will be like :
     * "update AM_ARGS_136 set "DOMAINNAME" = 'testDomainName' where RESOURCEID in(125,126,127)"
     * if put as false for the above example then the query will be
     * "update AM_ARGS_136 set "DOMAINNAME" = testDomainName where RESOURCEID in(125,126,127)"
     */
    public static void updateValueofArgsTableColumn(List<Long> resIds, String columnName, String valueToUpdate, boolean isStringDataType) {
        // Ids are grouped by resource type because each type has its own AM_ARGS_<baseId> table,
        // so one UPDATE runs per type. An empty list runs no query.
        Map<String, String> resTypevsIdMapping = new HashMap<String, String>();
        PreparedStatement ps = null;
        try {

            //Get the resource Types of the resource Ids to be updated
            for (Long resId : resIds) {
                String resType = DBUtil.getResourceType(resId.toString());
                StringBuilder resIdList = new StringBuilder();

                //Store the resIds as a comma seperate string for each res Type.
                if (!resTypevsIdMapping.isEmpty() && resTypevsIdMapping.containsKey(resType)) {
                    resIdList = new StringBuilder(resTypevsIdMapping.get(resType));
                }
                resIdList.append(resId).append(",");
                resTypevsIdMapping.put(resType, resIdList.toString());
            }
            for (Map.Entry<String, String> entity : resTypevsIdMapping.entrySet()) {
                String resType = entity.getKey();
                String resIdList = entity.getValue();
                // Every id was appended with a trailing comma, so the last one is always stripped
                // here.
                resIdList = resIdList.endsWith(",") ? resIdList.substring(0, resIdList.length() - 1) : resIdList;
                int resTypeId = getBaseId(resType);
                String[] resIdsArray = resIdList.split(",");
                String query = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn(columnName) + " = ? where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdsArray.length);
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    if (isStringDataType) {
                        ps.setString(1, String.valueOf(valueToUpdate));
                    } else {
                        setUnquotedValue(ps, 1, valueToUpdate);
                    }
                    for (int i = 0; i < resIdsArray.length; i++) {
                        // Parameter 1 is the value, so the ids are bound from index 2 onward.
                        ps.setLong((i + 2), Long.parseLong(resIdsArray[i].trim()));
                    }
                    ps.executeUpdate(); //Update the value of the column for the resIds which belong to the specific resType
                    AMLog.info("Updated the \"" + columnName + "\" value for " + resType + " for the resIds= " + resIdList);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    // Cleared so the outer finally does not close a statement that was already
                    // closed. A failure for one type still skips all later types.
                    ps = null;
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error while updating the column value for the resource. Column name= " + columnName + " . resIds= " + Arrays.toString(resIds.toArray()));
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static void setUnquotedValue(PreparedStatement ps, int index, String value) throws SQLException {
        // A null value and the text "null" in any case both bind SQL NULL. "true"/"false" bind a
        // boolean, "42" binds a long and "12.5" binds a BigDecimal.
        String v = value == null ? "null" : value.trim();
        if ("null".equalsIgnoreCase(v)) {
            ps.setNull(index, Types.NULL);
        } else if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
            ps.setBoolean(index, Boolean.parseBoolean(v));
        } else {
            try {
                ps.setLong(index, Long.parseLong(v));
            } catch (NumberFormatException e) {
                // Text that is not numeric makes BigDecimal throw NumberFormatException. That
                // escapes to the caller and stops the remaining resource types from being updated.
                ps.setBigDecimal(index, new BigDecimal(v));
            }
        }
    }

    public static int getValidAndLimitedPollInterval(int pollInterval)
    {
        int poll_interval = pollInterval;
        if (poll_interval > 0) {
            try {
                String pollIntervalInDays = DBUtil.getServerConfigValue("am.pollinterval.days.limit");
                if (pollIntervalInDays != null && !"".equals(pollIntervalInDays.trim())) {
                    pollIntervalInDays = pollIntervalInDays.trim();
                } else {
                    pollIntervalInDays = "3";
                }
                int pollLimitInDays = Integer.parseInt(pollIntervalInDays);
                // The limit is in seconds. With the default of 3 days a value above 259200 throws
                // here and is caught below, so an over-limit value falls back to 300 rather than
                // being clamped to the limit.
                if (poll_interval > (pollLimitInDays * 24 * 60 * 60)) {
                    throw new Exception("Poll value should not be more than " + pollIntervalInDays + " day(s) or " + (pollLimitInDays * 24 * 60) + " minutes.");
                }
            } catch (Exception e) {
                // A non-numeric config value also ends here and gives 300.
                AMLog.debug("Exception ouccurred: " + e.getMessage());
                poll_interval = 300;
            }
        } else {
            // Zero or negative intervals become 300 without reading the config.
            poll_interval = 300;
        }
        return poll_interval;
    }

    public static boolean isArgInsertedForResource() {
        return isArgInsertedForResource;
    }

    public static void updatePollIntervalToChildMonitors(HttpServletRequest request, String parentType, long pollInterval) {
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(parentType) && ConfMonitorConfiguration.getInstance().getChildType(parentType) != null) {
            ResultSet rs = null;
            PreparedStatement toUpdate = null, toGetResourceIds = null;
            String updateQuery = "", childMonQuery = "";
            try {

                ArrayList<String> childTypes = new ArrayList<>();
                // Child types are comma-separated in the configuration. The removals below are
                // exact, case-sensitive matches.
                childTypes.addAll(Arrays.asList(ConfMonitorConfiguration.getInstance().getChildType(parentType).split(",")));
                // These child types are left out of the poll interval update
                childTypes.remove("AzureDNSZone");
                childTypes.remove("AzurePrivateDNSZone");
                childTypes.remove("AmazonKeyManagementService");
                childTypes.remove("AmazonSecretsManager");
                childTypes.remove("AmazonVPC");
                childTypes.remove("AmazonElasticBlockStore");
                childTypes.remove("AWSHealthEvents");
                childTypes.remove("AWSTrustedAdvisor");
                childTypes.remove("AmazonECRPublicRepository");
                childTypes.remove("AmazonSecretsManagerRegional");
                childTypes.remove("AmazonCognitoIdentityPool");
                childMonQuery = "SELECT TYPE,RESOURCEID,DISPLAYNAME FROM  AM_ManagedObject WHERE TYPE " + DBQueryUtil.getInPreparedStmt(childTypes.size());
                toGetResourceIds = AMConnectionPool.getPreparedStatement(childMonQuery);
                for (int i = 0; i < childTypes.size(); i++) {
                    toGetResourceIds.setString(i + 1, childTypes.get(i));
                }
                rs = toGetResourceIds.executeQuery();
                StringBuffer resids = new StringBuffer();
                StringBuffer auditChild = new StringBuffer();
                while (rs.next()) {
                    String type = rs.getString("TYPE");
                    int resourceId = rs.getInt("RESOURCEID");
                    String displayName = rs.getString("DISPLAYNAME");
                    // Child types whose arguments include "allowEdit" keep their own poll interval
                    // and are neither updated nor audited.
                    if (!ConfMonitorConfiguration.getInstance().getArgumentNames(type).contains("allowEdit")) {
                        resids.append(resourceId).append(",");
                        auditChild.append(displayName + " (" + type + ", " + resourceId + ")" + ", ");
                    }
                }
                if (resids.length() > 0) {
                    // Built as literal text, not bound, because the same query string is passed to
                    // EnterpriseUtil.addUpdateQueryToFile. deleteCharAt drops the trailing comma,
                    // so ids 5 and 7 give "in (5,7)".
                    updateQuery = "UPDATE AM_ScriptArgs SET pollinterval=" + pollInterval + " WHERE resourceid in (" + resids.deleteCharAt(resids.length() - 1) + ")";
                    toUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
                    AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: UpdateQuery = " + updateQuery);
                    toUpdate.executeUpdate();
                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                    if (request != null && auditChild.length() > 0) {
                        AuditUtil auditUtil = new AuditUtil();
                        // Removes the comma of the trailing ", " and leaves the space, so "db1 (T,
                        // 5), " becomes "db1 (T, 5) ". This only runs when request is non-null, so
                        // calls without a request update but never audit.
                        auditUtil.addChangestoAudit(182, 0L, "am.auditlog.operation.update.pollinterval.child_Monitors", new String[]{auditChild.deleteCharAt(auditChild.length() - 2).toString()}, System.currentTimeMillis());
                    }
                } else {
                    AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: There is no child monitors present for this parent monitor :: " + parentType);
                }
            } catch (Exception e) {
                AMLog.debug("Exception occured: NewMonitorConf.updatePollIntervalToChildMonitors() -> Query: " + childMonQuery);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, toGetResourceIds);
                AMConnectionPool.closePreparedStatement(toUpdate);
            }
        }
    }

    public static boolean shouldNotifyMonitorStatus = false;

    public static boolean getShouldNotifyMonitorStatus() {
        return shouldNotifyMonitorStatus;
    }

    public static void setShouldNotifyMonitorStatus(boolean flag) {
        shouldNotifyMonitorStatus = flag;
    }

    /**
     * The global default, or "5" when none is set, is overridden by the fixed values below for the
     * listed types. Later checks win, but the types do not overlap.
     */
    public static String getValueForPollinterval_append(String type) {
        String pollinterval_append = null;
        if (DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            pollinterval_append = DBUtil.getGlobalConfigValue("am.default.pollinterval");
        } else {
            pollinterval_append = "5";
        }
        if ("WebsiteDefacementMonitor".equals(type)) {
            pollinterval_append = "60";
        }
        if ("WebpageAnalyzer".equals(type)) {
            pollinterval_append = "30";
        }
        if ("SSLCertificateMonitor".equals(type)) {
            pollinterval_append = "30";
        }
        if ("RESTAPISequence".equals(type)) {
            pollinterval_append = "15";
        }
        if ("BrandReputation".equals(type) || "RUM".equals(type) || "Heartbeat".equals(type)) {
            pollinterval_append = "1440";
        }
        return pollinterval_append;
    }

    /**
     * Returns the MAS id kept in the request when adding a windows related
     * monitor failed on the OS check, else an empty string.
     */
    public static String getMASIdIfOSCheckFailure(HttpServletRequest request, String resourceid, boolean isWindowsMonitorType) {
        String windowsAdditionFailedMAS = "";
        if (isWindowsMonitorType && "".equals(resourceid)) //only for a new windows related monitor
        {
            ArrayList discoverystatus = (ArrayList) request.getAttribute("discoverystatus");
            // Only a status list of exactly four entries whose second entry is "Failed" is
            // checked. The message is matched by containment of the localized text.
            if (discoverystatus != null && discoverystatus.size() == 4 && discoverystatus.get(1).equals("Failed")) {
                String discoveryMessage = (String) discoverystatus.get(2);
                if (discoveryMessage.contains(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"))) {
                    // Returns null, not an empty string, when the request has no
                    // addMonitorPerformedMASId attribute.
                    windowsAdditionFailedMAS = (String) request.getAttribute("addMonitorPerformedMASId");
                }
            }
        }
        return windowsAdditionFailedMAS;
    }

    /**
     * The method is used to check if the informix jar is present.
     *
     * @return true if the driver is loaded successfully.
     */
    public static boolean isInformixJarAvailable() {
        try {
            // Class.forName also initializes the driver class. Only Exception is caught, so
            // linkage errors still propagate.
            Class.forName("com.informix.jdbc.IfxDriver");
            return true;
        } catch (Exception e) {
            AMLog.info("AdminActions.isInformixJarAvailable() : Failed to load Informix JDBC driver.");
            e.printStackTrace();
            return false;
        }
    }

    public static void handleArgPropsForCredentialManager(Properties argProps) {
        if (argProps != null && argProps.size() > 0) {
            long credentialID = -1;
            try {
                if ("cm".equalsIgnoreCase((String) argProps.getProperty("CredentialDetails"))) {
                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = (String) argProps.getProperty("cmValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        // A non-numeric id throws NumberFormatException, which is only logged, and
                        // argProps stay unchanged. A missing id leaves credentialID at -1.
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmTelnet".equalsIgnoreCase((String) argProps.getProperty("TelnetCredentialDetails"))) {

                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = (String) argProps.getProperty("cmTelnetValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmSSH".equalsIgnoreCase((String) argProps.getProperty("SSHCredentialDetails")) && (StringUtils.isBlank((String) argProps.getProperty("cmWMIValue")) || "-1".equals((String) argProps.getProperty("cmWMIValue")))) {					
                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmSSHValue = (String) argProps.getProperty("cmSSHValue");
                    if (cmSSHValue != null && !cmSSHValue.equals("")) {
                        credentialID = new Long(cmSSHValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    Properties credentialSelectedNameProperties = credUtil.getDetailsForACredential(cmSSHValue);
                    credentialSelectedNameProperties.getProperty("credentialName");
                    // For key-based SSH auth the private key is fetched and added, so it reaches
                    // argProps like any other credential field.
                    if (credentialSelectedProperties.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
                        credentialSelectedProperties.setProperty("privateKey", SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(credentialID));
                        credentialSelectedProperties.setProperty("sshPKAuthChecked", "checked");
                    }
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                } else if ("cmWMI".equalsIgnoreCase((String) argProps.getProperty("WMICredentialDetails"))) {

                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    Properties credentialSelectedProperties = new Properties();
                    String cmValue = (String) argProps.getProperty("cmWMIValue");

                    if (cmValue != null && !cmValue.equals("")) {
                        credentialID = new Long(cmValue);
                    }
                    credentialSelectedProperties = credUtil.rowNameVsValue(credentialID);
                    convertCredArugumentsToConfXMLFormat(credentialSelectedProperties, argProps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only keys already present in argsProps are overwritten, matched case-insensitively.
     * Credential keys with no matching argument are never added. stringPropertyNames returns a
     * snapshot, so setting values while looping over it is fine.
     */
    public static void convertCredArugumentsToConfXMLFormat(Properties credentialProps, Properties argsProps) {
        try {
            for (String argkey : argsProps.stringPropertyNames()) {
                for (String credentialKey : credentialProps.stringPropertyNames()) {
                    if (argkey.toLowerCase().equalsIgnoreCase(credentialKey)) {
                        argsProps.setProperty(argkey, credentialProps.getProperty(credentialKey));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller binds placeholder 1 to RESOURCEGROUP and the next lenOfResourceTypesArray
     * placeholders to the resource types, in that order. A null categoryLink throws
     * NullPointerException.
     */
    public static String getQueryForAddMonitorDropDown(int lenOfResourceTypesArray, String categoryLink) {

        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP,IMAGEPATH FROM AM_ManagedResourceType where RESOURCEGROUP=? and RESOURCETYPE");
        queryBuf.append(DBQueryUtil.getInPreparedStmt(lenOfResourceTypesArray));

        if (categoryLink.equals("APP")) {
            queryBuf.append(" and DISPLAYNAME NOT IN ('WebLogic Clusters')");
        } else if (categoryLink.equals("SER")) {
            queryBuf.append(" and RESOURCETYPE<>'RMI'");
        } else if (categoryLink.equals("CAM")) {
            queryBuf.append(" and RESOURCETYPE != 'directory'");
        }

        if (EnterpriseUtil.isAdminServer()) {
            // On the admin server, types whose AMCREATED is 'NO' are left out of the drop-down.
            queryBuf.append(" and RESOURCETYPE not in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO')");
        }
        queryBuf.append(" ORDER BY UPPER(" + "DISPLAYNAME" + ")");

        return queryBuf.toString();
    }

    /**
     * Adds only the keys missing from targetProps. Existing target values are never overwritten.
     */
    public static void compareAndAppendProps(Properties sourceProps, Properties targetProps) {
        try {
            for (String argkey : sourceProps.stringPropertyNames()) {
                if (!targetProps.containsKey(argkey)) {
                    targetProps.setProperty(argkey, sourceProps.getProperty(argkey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postAddHbmMonitorHandler(boolean generatekey, int resourceid) {

        try {
            // The new 32-character key is stored before the properties map is refreshed, so the
            // map picks up the stored key. The status-check thread is added whether or not a key
            // was generated.
            if (generatekey) {
                String monitorKey = AMSecurityUtil.getAlphaNumericValue(32);
                DBUtil.updateARGSColumnValue("Heartbeat", "authKey", monitorKey, resourceid, true);
                HeartbeatMonitorUtil.updateMonitorPropertiesMap(resourceid);
            }
            new HeartBeatStatusCheck().addHBMThread(resourceid);
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil :: postAddHbmMonitorHandler() :: Exception occurred while performing post action :: "
                    + resourceid + " :: Error message :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * The method is used to validate the input arguments.
     *
     * @param monType             - The monitor type.
     * @param argsasprops         - The arguments holding the database/instance name.
     * @return - The Properties object which specifies the error code and the error message.
     */
    public static Properties validateDBArgumentsForTestCredential(String monType, Properties argsasprops) {
        Properties authResult = new Properties();
        // The type is matched by lower-cased substring, and postgres/kingbase is checked first.
        // Any other type gets no regex and always passes.
        String type = monType.toLowerCase();
        String value = argsasprops.getProperty("instance");
        String regex = null;
        if (type.indexOf("postgres") != -1 || type.indexOf("kingbase") != -1) {
            // letters, digits, space and the listed printable special chars only
            value = argsasprops.getProperty("DBname");
            regex = "^[\\p{L}\\p{N}\\-\\.?,:'/\\\\+&<>%$#_\\[\\] \\^\\{\\}\\(\\)@!~*]{0,256}$";
        } else if (type.indexOf("sybase") != -1) {
            // starts with a letter or one of _@#, followed by letters, digits or _$@#
            regex = "^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$";
        } else if (type.indexOf("oracle") != -1) {
            // either 1 to 20 alphanumeric chars, or a letter followed by up to 256 of letters, digits or _$#.
            regex = "^([a-zA-Z0-9]{1,20}|[a-zA-Z][a-zA-Z0-9_$#.]{0,256})$";
        }
        // A null or empty name skips validation. An empty result means the arguments passed.
        if (regex != null && value != null && !value.isEmpty() && !SecurityUtil.matchPattern(value, regex)) {
            AMLog.debug("NewMonitorUtil :: validateDBArgumentsForTestCredential() :: Invalid database/instance name " + value + " for the monitor type " + monType);
            authResult.setProperty("authentication", "failed");
            authResult.setProperty("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.dbname"));
            return authResult;
        }
        return authResult;
    }

}
