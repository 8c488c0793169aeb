package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

// Upgrade routines that adjust database rows, global configuration keys and files.
public class AMServicePackFixes17 {

    @SuppressWarnings("rawtypes")
    public void deleteRowidStrayEntries(List<HashMap> rowIdStraylist)
    {
        PreparedStatement ps = null;
        try {
            // Only rows with ROWID -1 are removed for each table, query and resource triple.
            String qry = "DELETE FROM AM_QUERY_EXETIME_MAPPER WHERE TABLEID = ? AND QUERY = ? AND RESOURCEID = ? AND ROWID=-1"; 
            AMLog.debug("AMServicePackFixes17 :: deleteRowidStrayEntries :: rowIdStraylist : "+rowIdStraylist);
            ps=AMConnectionPool.getPreparedStatement(qry);
            // Each map must hold numeric TABLEID and RESOURCEID strings. A parse failure aborts
            // the whole batch, since the catch is outside the loop.
            for(HashMap<String,String> map : rowIdStraylist)
            {
                ps.setInt(1,Integer.parseInt(map.get("TABLEID")));
                ps.setString(2,map.get("QUERY"));
                ps.setLong(3, Long.parseLong(map.get("RESOURCEID")));

                ps.addBatch();
            }
            ps.executeBatch();

        } catch (Exception e) 
        {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: deleteRowidStrayEntries :: Exception : "+e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateGuestOSIPOptionForAzureVMMonitors() {
        // On a fresh start there are no monitors to convert, so only the completion flag is
        // recorded.
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig("am.azure.vm.update.guest.os.ip.options", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors::Exception while inserting 'am.azure.vm.update.guest.os.ip.options' key in am_globalconfig::" + e.getMessage());
                e.printStackTrace();
            }
        }
        else if(!DBUtil.hasGlobalConfigValue("am.azure.vm.update.guest.os.ip.options")) {
            PreparedStatement azureVMMonitorsStmt = null, updateStmt = null;
            ResultSet azureVMMonitorsRs = null;
            try {
                String azureVMTypeId = Constants.getTypeId("AzureVirtualMachine");

                // Conversion runs only if the Azure VM type is known and its args table already
                // has a ConnectionType column. Otherwise the flag is not set and the method tries
                // again on a later call.
                if (azureVMTypeId != null && !"-1".equals(azureVMTypeId) && DBUtil.isColumnExists("AM_ARGS_" + azureVMTypeId, "ConnectionType")) {
                    String azureMonitorsQuery = "SELECT RESOURCEID, "+ DBQueryUtil.escapeDBColumn("EnableGuestOS") + ", "+ DBQueryUtil.escapeDBColumn("UsePublicIP") +" FROM AM_ARGS_"+azureVMTypeId;
                    azureVMMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
                    azureVMMonitorsRs = AMConnectionPool.executeQuery(azureVMMonitorsStmt);
                    while (azureVMMonitorsRs.next()) {
                        long azureVMMonitorResID = -1;
                        try {
                            azureVMMonitorResID = azureVMMonitorsRs.getLong("RESOURCEID");
                            String enableGuestOSEnabled = azureVMMonitorsRs.getString("EnableGuestOS");
                            String usePublicIPEnabled = azureVMMonitorsRs.getString("UsePublicIP");
                            // Only monitors with guest OS enabled ("True" or "Yes", any case) get
                            // a ConnectionType. Usage of a public IP maps to "PublicIP"; anything
                            // else, including blank, maps to "PrivateIP".
                            if (StringUtils.isNotBlank(enableGuestOSEnabled) && (StringUtils.equalsIgnoreCase(enableGuestOSEnabled,"True") || StringUtils.equalsIgnoreCase(enableGuestOSEnabled,"Yes"))) {
                                String connectionType = StringUtils.isNotBlank(usePublicIPEnabled) && (StringUtils.equalsIgnoreCase(usePublicIPEnabled,"True") || StringUtils.equalsIgnoreCase(usePublicIPEnabled,"Yes")) ? "PublicIP" : "PrivateIP";
                                // The update statement is created on the first matching row, so no
                                // statement is opened when nothing matches.
                                if (updateStmt == null) {
                                    updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+azureVMTypeId+" SET " + DBQueryUtil.escapeDBColumn("ConnectionType") +"=? WHERE RESOURCEID=?");
                                }
                                updateStmt.setString(1,connectionType);
                                updateStmt.setLong(2,azureVMMonitorResID);
                                updateStmt.addBatch();
                            }
                        }
                        catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors()::Error in fetching and updating args table for Azure VM monitor::Resource ID::" + azureVMMonitorResID);
                            e.printStackTrace();
                        }
                    }
                    if(updateStmt != null) {
                        AMConnectionPool.executeBatch(updateStmt);
                    }
                    DBUtil.insertIntoGlobalConfig("am.azure.vm.update.guest.os.ip.options", "true");
                }
            }
            catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors()::Exception in getting type ID for 'AzureVirtualMachine' monitor type and updating 'ConnectionType' column in the args table::Exception::" + e.getMessage());
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureVMMonitorsRs, azureVMMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateStmt);
            }
        }
    }

    public void updateNameForAvailabilityWidgets(){
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.mypage.availability.widgets.name.change", "true");
            }
            // The flag is checked as a boolean, so a stored value other than true reruns both
            // renames; they are idempotent.
            if(!DBUtil.getGlobalConfigValueasBoolean("am.mypage.availability.widgets.name.change")){
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_TYPES SET NAME = \'am.mypage.monitors.available.history.text\' WHERE TYPEID = 105");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_TYPES SET NAME = \'am.mypage.widgettypes.mg.availhistory.displayname.text\' WHERE TYPEID = 202");
                DBUtil.insertOrUpdateGlobalConfigValue("am.mypage.availability.widgets.name.change", "true");
            }
        }catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: updateNameForAvailabilityWidgets Error while updating Availability Widgets name change");
            e.printStackTrace();
        }

    }

    public void addColumnforLamaDataPush(){
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.lama.datapush.rawdataid.column.updated", "true");
            }
            if (!DBUtil.hasGlobalConfigValue("am.lama.datapush.rawdataid.column.updated")) {

                // Existing rows get RAWDATA_ID 0 through the column default.
                DBUtil.addColumn("AM_LAMA_DATA_PUSH", "RAWDATA_ID","BIGINT","","default 0", true);
                DBUtil.insertIntoGlobalConfig("am.lama.datapush.rawdataid.column.updated", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateCleanUpIntervalforLama :: Exception :"+e.getMessage());
        }
    }
    public static void checkLamaConfigurationFile() {
        try {
            // Flag to know Data PrePopulation Started
            boolean populateTemplateFilesForFreshInstall = Boolean.getBoolean("isDataPrePopulationStart");

            if (!populateTemplateFilesForFreshInstall && !DBUtil.hasGlobalConfigValue("am.lama.conf.file.updated")){

                File lamaConfigFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "LamaConfiguration.xml");
                File lamaTemplateFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.LAMA_XML_FOLDER, "LamaConfigurationTemplate.xml");
                // An existing configuration file is never overwritten; the flag is set even when
                // the template is missing.
                if(!lamaConfigFile.exists() && lamaTemplateFile.exists()){
                    FileUtils.copyFile(lamaTemplateFile, lamaConfigFile);
                }

                DBUtil.insertIntoGlobalConfig("am.lama.conf.file.updated", "true");
            }
        }
        catch(Exception ex) {
            AMLog.logLama("Exception in checkLamaConfigurationFile: "+ex.getMessage());
        }
    }

    public void enableSharePointNoDataAlerts() {
        if(!DBUtil.hasGlobalConfigValue("am.sharepoint.server.alert.no.data.updated")) {
            PreparedStatement ps = null;
            ResultSet rs =null;
            try {
                    String selectQuery = "SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE='OfficeSharePointServer'";
                    ps = AMConnectionPool.getPreparedStatement(selectQuery);
                    rs=ps.executeQuery();
                    int monitorCount = 0;
                    while (rs.next()) {
                        monitorCount = rs.getInt(1);
                    }

                    // KEYORDERINUI is one past the current maximum so the new key sorts last in
                    // the UI. The default is 'true' (alert on no data) when no SharePoint monitors
                    // exist.
                    String insertQuery = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.sharepoint.server.alert.no.data','true',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
                    
                    // Existing SharePoint monitors get 'false' so upgrading does not start raising
                    // no-data alerts for them.
                    if (monitorCount > 0) {
                        insertQuery = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.sharepoint.server.alert.no.data','false',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
                    }

                    // This replaces ps without closing the SELECT statement first; only the insert
                    // statement reaches the finally block.
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    AMConnectionPool.executeUpdateStmt(ps);
                    DBUtil.insertIntoGlobalConfig("am.sharepoint.server.alert.no.data.updated", "true");
                    AMLog.debug("AMServicePackFixes17 :: enableSharePointNoDataAlerts() :: New Server Configuration key to handle Performance DC Component for OfficeSharePointServer - Enable alert for no data collected");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: enableSharePointNoDataAlerts() :: Exception occurred while inserting Server Configuration key for OfficeSharePointServer - Enable alert for no data collected :: Exception: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
    }

    private static void insertRandomKeyForCurrentInstallation(){
        try {
            boolean populateTemplateFilesForFreshInstall = Boolean.getBoolean("isDataPrePopulationStart");

            // The key is written when it is absent, empty or the literal text "null"; a blank or
            // null-text value counts as missing. The check is skipped while data pre-population is
            // running.
            if (!populateTemplateFilesForFreshInstall && (!DBUtil.hasGlobalConfigValue("am.random.key") || DBUtil.getGlobalConfigValue("am.random.key").equals("") || DBUtil.getGlobalConfigValue("am.random.key").equals("null"))){
                String time = String.valueOf(System.currentTimeMillis());
                // The key is the current epoch milliseconds, an underscore and 16 secure random
                // alphanumerics, e.g. "1700000000000_" followed by 16 characters, so two
                // installations differ even if started in the same millisecond.
                String randomKey = time + "_" + RandomStringUtils.secure().nextAlphanumeric(16);
                DBUtil.insertIntoGlobalConfig("am.random.key", randomKey);
                AMLog.debug("AMServicePackFixes17 :: insertRandomKeyForCurrentInstallation :: Random Key inserted");
            }
        }
        catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: insertRandomKeyForCurrentInstallation :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void insertPartitionMetaInfoForAlertReport() {
        ResultSet rs = null;
        Statement stmt = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.alert.count.history.partition.metadata.inserted")) {
                return;
            }
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME = 'AM_ALERT_COUNT_HISTORY'");
            // Metadata rows are inserted only when no partition entry exists for the table; either
            // way the flag is set so the lookup does not repeat.
            if (!rs.next()) {
                stmt = AMConnectionPool.getConnection().createStatement();
                // PARTITION_INTERVAL 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so each range
                // partition holds one week of ARCHIVEDTIME values.
                stmt.addBatch("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_ALERT_COUNT_HISTORY', 'ARCHIVEDTIME', '', 'RANGE', 'TIMESERIES', 604800000, 0, 0, 'NOT_INITIALIZED')");
                stmt.addBatch("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY,SCHEMA_CREATED) VALUES ('AM_ALERT_COUNT_HISTORY', 'CREATE TABLE AM_ALERT_COUNT_HISTORY (ARCHIVEDTIME BIGINT, RESOURCEID BIGINT, ATTRIBUTEID BIGINT, CRITICAL_COUNT BIGINT, CLEAR_COUNT BIGINT, WARNING_COUNT BIGINT, DURATION INTEGER, PRIMARY KEY (ARCHIVEDTIME, RESOURCEID, ATTRIBUTEID, DURATION))', 'NO')");
                stmt.addBatch("INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME,MIGRATION_STATUS) VALUES ('AM_ALERT_COUNT_HISTORY', 'AM_ALERT_COUNT_HISTORY', 'NOT_YET_MIGRATED')");
                // The three inserts run as one batch so metadata, schema and migration rows are
                // added together.
                stmt.executeBatch();
                DBUtil.insertIntoGlobalConfig("am.alert.count.history.partition.metadata.inserted", "true");
            } else {
                DBUtil.insertIntoGlobalConfig("am.alert.count.history.partition.metadata.inserted", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(stmt);
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void hideSMSModemAction() {
        ResultSet rs = null;
        try{
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("smsModemConfigured", "false");
            } else  if (!DBUtil.hasGlobalConfigValue("smsModemConfigured") || DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")) {
                rs = AMConnectionPool
                        .executeQueryStmt("SELECT COUNT(*) FROM AM_ACTIONPROFILE WHERE TYPE = 5");
                if(rs.next()) {
                    int count = rs.getInt(1);
                    // Existing SMS modem actions keep the flag true and notify admin roles of the
                    // deprecation; with none, the modem JARs are deleted. The flag is then left
                    // unset, so the count is repeated on later calls.
                    if(count > 0) {
                        DBUtil.insertOrUpdateGlobalConfigValue("smsModemConfigured", "true");
                        InAppNotificationDetails smsModemNotification = new InAppNotificationDetails();
                        smsModemNotification.setTitle("am.webclient.smsmodem.deprecated");
                        smsModemNotification.setContent("am.webclient.smsmodem.deprecated.message");
                        smsModemNotification.setImagePath("/images/warning-round.svg");
                        List<String> roles = new ArrayList<>();
                        roles.add(UserCreationUtil.ROLES.ADMIN.name());
                        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
                        roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
                        InAppNotificationService.notifyAPM(InAppNotificationCode.SMS_MODEM_ACTION_NOTIFICATION,
                                InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                                InAppNotificationUtil.InAppNotificationCategory.GENERAL,
                                smsModemNotification, roles);
                    } else {
                        ActionsUtil.deleteSMSModemJARs();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: hideSMSModem :: Exception : "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void createPartitionTableForAuditMonitorDeletion() {
        PreparedStatement preStmt = null;
        try {
            if (!DBUtil.hasGlobalConfigValue("am.create.partition.monitor.deletion.audit")) {
                // The metadata row is inserted before the database type is checked, so on a
                // database that is neither PostgreSQL nor SQL Server it is written and the flag is
                // never set.
                String         insertPartitionMetadata   = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_AUDIT_MONITOR_DELETION', 'DELETEDTIME', '', 'RANGE', 'TIMESERIES', 604800000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
                String createTableSQL;
                if (DBQueryUtil.isPgsql()) {
                    // DELETEDTIME defaults to the current UTC time in epoch milliseconds and is
                    // part of the primary key, since it is the partition key.
                    createTableSQL = "CREATE TABLE AM_AUDIT_MONITOR_DELETION (AUDITID SERIAL, RESOURCEID BIGINT NOT NULL, PARENTTYPE VARCHAR (115) NOT NULL, RESOURCENAME VARCHAR(2000) NOT NULL, DISPLAYNAME CITEXT NOT NULL, TYPE VARCHAR(115) NOT NULL, CREATIONTIME BIGINT, DELETEDTIME BIGINT DEFAULT (EXTRACT(EPOCH FROM CURRENT_TIMESTAMP AT TIME ZONE 'UTC') * 1000)::BIGINT, PRIMARY KEY (AUDITID, DELETEDTIME))";
                }
                else if (DBQueryUtil.isMssql()) {
                    // DATEDIFF_BIG gives epoch milliseconds in UTC, matching the PostgreSQL
                    // default.
                    createTableSQL = "CREATE TABLE AM_AUDIT_MONITOR_DELETION (AUDITID BIGINT IDENTITY(1,1), RESOURCEID BIGINT NOT NULL, PARENTTYPE VARCHAR(115) NOT NULL, RESOURCENAME NVARCHAR(2000) NOT NULL, DISPLAYNAME NVARCHAR(515) NOT NULL, TYPE VARCHAR(115) NOT NULL, CREATIONTIME BIGINT, DELETEDTIME BIGINT DEFAULT (DATEDIFF_BIG(MILLISECOND, '1970-01-01', GETUTCDATE())), PRIMARY KEY (AUDITID, DELETEDTIME))";
                }
                else {
                    // Other databases leave without setting the flag, so this method runs again on
                    // each call.
                    return;
                }
                // The CREATE TABLE text is stored with SCHEMA_CREATED 'NO'; it is bound as a
                // parameter because it holds quotes.
                String schemaInsertQuery = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
                preStmt = AMConnectionPool.getPreparedStatement(schemaInsertQuery);
                preStmt.setString(1, "AM_AUDIT_MONITOR_DELETION");
                preStmt.setString(2, createTableSQL);
                AMConnectionPool.executeUpdateStmt(preStmt);
                DBUtil.insertIntoGlobalConfig("am.create.partition.monitor.deletion.audit","true");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAuditMonitorDeletion :: Exception : " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }

}
