package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.service.SMSGatewayService;
import com.me.apm.actions.service.SMSModemService;
import com.me.apm.actions.sms.util.SMSActionUtil;
import com.me.apm.actions.util.SMSGatewayUtil;
import com.me.apm.actions.webhook.util.WebHookActionUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Database fix-up routines for the server framework, such as rewriting
 * escaped template data, adding columns, seeding default report parameters,
 * syncing SMS and webhook configurations, and enabling AIX hardware error logging.
 */
public class AMServicePackFixes17 {

    private void unescapeXMLCharactersInCFTemplateData() {

        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean execute = false;
        try {
            String query1 = "SELECT VALUEID, VALUE FROM AM_MYFIELDS_TEMPLATEDATA";
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEMPLATEDATA SET VALUE = ? WHERE VALUEID = ?");
            rs = AMConnectionPool.executeQueryStmt(query1);
            int i=0;
            while (rs.next()) {
                execute = true;
                String value = rs.getString(2);
                value = unescapeXMLCharacters(value);

                ps.setString(1, value);
                ps.setLong(2, rs.getLong(1));
                ps.addBatch();

                ++i;
                // Flushes every 1000 rows so the pending batch stays bounded. The flag is reset,
                // so only rows added after the last flush trigger the final executeBatch.
                if (i != 0 && i % 1000 == 0) {
                    int[] result = ps.executeBatch();
                    ps.clearBatch();
                    execute = false;
                    AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :" + result));
                }
            }


            // Runs the remaining partial batch. If the table is empty, or the row count is an
            // exact multiple of 1000, nothing is left and this is skipped.
            if (execute) {
                int[] result = ps.executeBatch();
                execute = false;
                AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :" + result));
            }





            AMLog.debug(("AMServicePackFixes17 :: unescapeXMLCharactersInCFTemplateData : Query execute successfully : " + ps.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static String unescapeXMLCharacters(String value) {
        try {
            // replaceAll takes regex patterns, but these entities contain no regex metacharacters,
            // so they match literally. The order does not matter because no replacement produces
            // another entity.
            value = value.replaceAll("&quot;", "\"")
                    .replaceAll("&#39;", "'")
                    .replaceAll("&#96;", "`")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharacters : Exception occurred while unescaping string : error : " + e.getMessage()));
        }
        // On failure, the value is returned as it was read, so the row is rewritten unchanged
        // rather than skipped.
        return value;
    }



    public static void alterAMServerConfigTableColumn() {
        try {
            // The columns are added only once, guarded by the global-config key. The cached
            // column-presence state is refreshed only after the key is stored.
            if (!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered.column")) {
                DBUtil.addColumn("AM_SERVERCONFIG", "MINVALUE", "INTEGER", null, null, true);
                DBUtil.addColumn("AM_SERVERCONFIG", "MAXVALUE", "INTEGER", null, null, true);
                DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered.column", "true");
                AMLog.debug("am.serversettings.table.altered.column :: " + DBUtil.getGlobalConfigValue("am.serversettings.table.altered.column"));
                DBUtil.refreshMinMaxColumnPresence();
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: alterAMServerConfigTableColumn() :: Exception while adding columns :: " +e.getMessage());
            e.printStackTrace();
        }
    }
     private void insertEnterpriseParamsInQueryReportParamsTable() {
        try {
            if(EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueasBoolean("am.query.report.enterprise.params.inserted")) {
                // Copies every existing report id once, via DISTINCT, with an isAdminSelected=true
                // row. The global-config flag written next keeps a rerun from adding duplicates.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_REPORT_PARAMS_1002 SELECT DISTINCT REPORTID, 'isAdminSelected', 'true' FROM AM_REPORT_PARAMS_1002 ");
                DBUtil.insertIntoGlobalConfig("am.query.report.enterprise.params.inserted", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: insertdefaultEnterpriseParamsInQueryReportParamsTable :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: " +e.getMessage());
            e.printStackTrace();
        }
    }
     
    public  void insertDefaultQueryReportParams()
    {
        long startID = 1;
        String query = "SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1002";
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        ResultSet rs = null;
        String defaultReportIds = "";
        try {
            // The flag is written only after both batches succeed. A failure part way leaves it
            // unset, so the next run inserts again from a new MAX.
            if(DBUtil.getGlobalConfigValueasBoolean("am.query.report.default.params.inserted")) {
                return;
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // The new ids continue after the highest existing REPORTID. MAX over an empty
                // table is SQL NULL, which getLong reads as 0, so the ids become 1 to 4.
                startID = rs.getLong(1);
            }
            String detailsQuery = "INSERT INTO AM_REPORT_DETAILS_1002(REPORTID,NAME,DESCRIPTION) VALUES (?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(detailsQuery);
            ps.setLong(1, startID+1);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.firstquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.firstdescription"));
            ps.addBatch();

            ps.setLong(1, startID+2);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.secondquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.seconddescription"));
            ps.addBatch();

            ps.setLong(1, startID+3);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.thirdquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.thirddescription"));
            ps.addBatch();


            ps.setLong(1, startID+4);
            ps.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.name.text"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.fourthdescription"));
            ps.addBatch();
            
            // The details rows are committed before the params rows, so each params REPORTID
            // already has its details row.
            AMConnectionPool.executeBatch(ps);
            String paramsQuery = "INSERT INTO AM_REPORT_PARAMS_1002(REPORTID,KEYCOLUMN,VALUECOLUMN) VALUES (?,?,?)";
            ps1 = AMConnectionPool.getPreparedStatement(paramsQuery);
            ps1.setLong(1, startID+1);
            ps1.setString(2, "query");
            // Default query 1 lists disks of SYS-group monitors whose latest average usage, from
            // attribute 711, is above 75. The self left join keeps only the newest ARCHIVEDTIME
            // row per resource.
            ps1.setString(3, "SELECT mo.RESOURCEID as \"Monitor ID\", mo.DISPLAYNAME as \"Monitor name\", mo.TYPE, dmo.DISPLAYNAME as DISK, usedData.VALUE AS \"Used (%)\" from AM_ManagedObject dmo inner join  AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID = dmo.RESOURCEID and dmo.TYPE = 'Disk' INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.PARENTID INNER JOIN AM_ManagedResourceType mrt ON mrt.RESOURCEGROUP = 'SYS' and mo.TYPE = mrt.RESOURCETYPE LEFT JOIN (SELECT free.RESID,free.TOTAL/free.TOTALCOUNT as value from AM_DISK_MinMaxAvgData free  LEFT JOIN AM_DISK_MinMaxAvgData freetemp ON  freetemp.ATTRIBUTEID = free.ATTRIBUTEID AND freetemp.RESID = free.RESID AND free.ARCHIVEDTIME<freetemp.ARCHIVEDTIME where freetemp.RESID is null AND free.ATTRIBUTEID = 711) as usedData ON usedData.RESID = dmo.RESOURCEID where usedData.VALUE > 75  order by 2,4;");
            ps1.addBatch();
            // Admin servers get isAdminSelected and an empty managedServers list for each default
            // report. Other servers get only the query rows.
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+1);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+1);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
                
            }
            
            ps1.setLong(1, startID+2);
            ps1.setString(2, "$tablename");
            // The $tablename parameter holds a lookup query for the DATATABLE of attribute 2403.
            // The next query refers to it as {{$tablename}}.
            ps1.setString(3, "{\"name\":\"$tablename\",\"type\":\"\",\"value\":\"select DATATABLE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = 2403\"}");
            ps1.addBatch();

            ps1.setLong(1, startID+2);
            ps1.setString(2, "query");
            // This keeps the newest COLLECTIONTIME row per resource, using the same left-join-null
            // pattern.
            ps1.setString(3, "SELECT mo.DISPLAYNAME as Monitor,ddata.\"DatabaseSize\" FROM AM_ManagedObject mo INNER  JOIN (SELECT data.RESOURCEID,data.\"DatabaseSize\" FROM {{$tablename}} data  LEFT JOIN {{$tablename}} data1 ON data.RESOURCEID = data1.RESOURCEID AND data.COLLECTIONTIME < data1.COLLECTIONTIME WHERE data1.RESOURCEID is null) as ddata on ddata.RESOURCEID = mo.RESOURCEID order by 1");
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+2);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+2);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            ps1.setLong(1, startID+3);
            ps1.setString(2, "query");
            // Lists monitors with downtime TYPE 2 or 3 and UPTIME 0, excluding HAI. TYPE 3 is
            // labelled Scheduled Maintenance and the others UnManaged.
            ps1.setString(3, "SELECT mo.RESOURCEID, mo.DISPLAYNAME,mo.TYPE,CASE modt.TYPE WHEN 3 then 'Scheduled Maintenance' else 'UnManaged' end as STATE FROM AM_MO_DOWNTIMEDATA modt INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = modt.RESID inner JOIN AM_ManagedResourceType mrt on mo.TYPE = mrt.RESOURCETYPE and mo.TYPE <> 'HAI' and modt.TYPE IN (2,3) and modt.UPTIME = 0 order by 3,2") ;
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+3);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+3);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            ps1.setLong(1, startID+4);
            ps1.setString(2, "query");
            ps1.setString(3, "SELECT mo.RESOURCEID,mo.DISPLAYNAME as MONITOR,mo.RESOURCENAME,mrt.DISPLAYNAME as RESOURCETYPE,mrt.RESOURCEGROUP,CASE When umn.RESID IS NULL THEN 'Managed' ELSE 'UnManaged' END as STATE FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mrt.RESOURCEGROUP IN ('SYS','APP','DBS','SER','MS','ERP','MOM','CLD','VIR','CAM','URL','EMO','NWD','CIF') LEFT JOIN AM_UnManagedNodes umn ON umn.RESID = mo.RESOURCEID ORDER BY RESOURCEGROUP");
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+4);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+4);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            AMConnectionPool.executeBatch(ps1);
            // The ids are stored '#'-separated. For example, with a maximum REPORTID of 10 the
            // value is "11#12#13#14".
            defaultReportIds = (startID+1)+"#"+(startID+2)+"#"+(startID+3)+"#"+(startID+4);
            DBUtil.insertIntoGlobalConfig("am.query.report.default.params.inserted", "true");
            DBUtil.insertIntoGlobalConfig("am.query.report.default.ids", defaultReportIds);
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes17 :: insertDefaultQueryReportParams :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: " +ex.getMessage());
            ex.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
  }
    
    private void alterScriptArgswithNewColumn() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.conf.parent.discover.interval.added")) {
                // On MSSQL the added DEFAULT does not fill existing rows, so the NULLs are set to
                // 5 explicitly.
                DBUtil.addColumn("AM_ScriptArgs", "discoverinterval", "INTEGER", "", "DEFAULT '5'", false);
                if (DBQueryUtil.isMssql()) {
                    String updateQuery = "UPDATE AM_ScriptArgs SET discoverinterval=5 WHERE discoverinterval IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
                rs = AMConnectionPool.executeQueryStmt("Select count(TYPE) as ParentMonitor from AM_ManagedObject where TYPE in (Select DISTINCT(PARENTTYPE) from AM_MONITOR_TYPES where PARENTTYPE is not null)");
                // Parent-type monitors get a discover interval equal to their poll interval
                // divided by 60. For example, pollinterval 300 gives 5.
                if (rs.next() && rs.getInt("ParentMonitor") > 0) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ScriptArgs SET discoverinterval=(pollinterval/60) where resourceid in (Select s.RESOURCEID from AM_ScriptArgs s join AM_ManagedObject mo on s.resourceid=mo.RESOURCEID join AM_MONITOR_TYPES mt on mo.TYPE=mt.PARENTTYPE and mt.PARENTTYPE is not null)");
                }
                DBUtil.insertIntoGlobalConfig("am.conf.parent.discover.interval.added", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(("alterScriptArgswithNewColumn : Exception occur in adding new column in AM_ScriptArgs table with error " + e.getMessage()));
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

	/**
	 * Runs only on an admin server that is not a plugin. Exceptions are logged and swallowed, so
	 * the caller always continues.
	 */
	public void SyncSMSServerConfigurations() {
        try {
            if (EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()) {
                // The enable flag is seeded once from another config value. An admin who later
                // changes it is not overwritten.
                if (!DBUtil.hasGlobalConfigValue("am.actions.sms.sync.enabled")) {
                    DBUtil.insertIntoGlobalConfig("am.actions.sms.sync.enabled", DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") ? "true" : "false");
                }

                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing SMS Server Configurations");
                    // Each step has its own flag, so a partial earlier run resumes without
                    // repeating the steps that already finished.
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "true");
                        SMSModemService.overrideSMSModemConfig("all");
                    }
                    // A missing or "false" gateway override is replaced with an empty string, not
                    // "true". Later runs then skip this branch, because the value is neither
                    // missing nor "false".
                    if (!DBUtil.hasGlobalConfigValue("am.sms.gateway.override.enabled") || "false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "");
                        SMSGatewayService.overrideSMSGatewayConfig("all");
                    }
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.config.synced")) {
                        SMSActionUtil.syncAllSMSActions("all");
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.config.synced", "true");
                    }
                } else if (!DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Disabling override for SMS Gateway and Modem configurations in MAS");
                    HashMap<String, String> params = new HashMap<>();
                    if (DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "false");
                        params.put("am.sms.modem.override.enabled", "false");
                    }
                    // An empty or missing gateway value is also reset to "false" here.
                    if (!"false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "false");
                        params.put("am.sms.gateway.override.enabled", "false");
                    }
                    SMSGatewayUtil.syncGlobalConfigValue(params, "all");
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: SMS Sync is disabled");
                }

				if (!DBUtil.hasGlobalConfigValue("am.actions.webhook.sync.enabled")) {
                    DBUtil.insertIntoGlobalConfig("am.actions.webhook.sync.enabled",  DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") ? "true" : "false" );
                }
                    
                // Webhook sync runs only once, recorded by am.webhook.config.synced, and
                // independently of the SMS outcome above.
                if ( DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled") && !DBUtil.getGlobalConfigValueasBoolean("am.webhook.config.synced"))  {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing Webhook Server Configurations");    
                    WebHookActionUtil.syncAllWebhookActions("all");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.webhook.config.synced", "true");
                }
            }   
             
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Exception while syncing SMS Server Configurations :: " + e.getMessage(), e);
        }
    }
        public void enableAixHardwareErrptErrors()
        {
            try
            {
                String key = "am.aix.hardware.errpt.allerrors.changes";
                // Runs once per installation. The key is written only after the settings and
                // cleanup steps succeed.
                if (!DBUtil.hasGlobalConfigValue(key))
                {
                    long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
                    //Enable Monitoring
                    MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, "AIX", "Errpt_HardwareErrors", "true");

                    //Configure Cleanup
                    int rowsUpdated = AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=24 WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
                    // When no cleanup row exists for the table, one is inserted with the next ID
                    // after the current maximum and a 24-hour schedule interval.
                    if (rowsUpdated == 0)
                        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo select (max(ID)+1) ,'AM_HOSTERRORLOGDATACOLLECTED','COLLECTIONTIME','0','NotExecuted',1,1,24,NULL from AM_DataCleanupInfo;");

                    DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
                    AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Hardwares enabled, Cleanup configured");
                }
            }
            catch(Exception e)
            {
                AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Error while enabling AIX hardware errpt errors :: ExMsg:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }
