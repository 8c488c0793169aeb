package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EnterpriseUtil {
    public static int RANGE = 10000000;
    public static boolean isManagedServer = false;
    public static boolean isAdminServer = false;

    public static void getGlobalConfigWithDefaultValue(JsonObject config) {
        JsonArray list = new JsonArray();
        list.add(getConfigObj("intropage", 	"am.webclient.global.intro.text", "true", "ALL"));
        list.add(getConfigObj("loginSlider", 	"am.webclient.global.loginslider.text", "true", "ALL"));
        list.add(getConfigObj("loginFeatures", 	"am.webclient.global.loginfeatures.text", "true", "ALL"));
        list.add(getConfigObj("showRememberMe", 	"am.webclient.global.showrememberme.text", "true", "ALL"));
        list.add(getConfigObj("doNotGoToLogoutPage", 		"am.webclient.global.nologoutpagetoexternalwebsite.text", "false", "ALL"));
        list.add(getConfigObj("masReportSyncWithadmin", 	"am.webclient.global.syncReportDataWithadmin.text", "true", "AAM"));
        list.add(getConfigObj("enableMasDownMailNotification", 	"am.webclient.global.enableMasDownMailNotification.text", "true", "AAM"));
        list.add(getConfigObj("fault.advanceduser", "am.webclient.global.advancedalert.text", "false", "MAS-PROF"));
        list.add(getConfigObj("managedServerDownAlertPollCount", 	FormatUtil.getString("am.webclient.sendmonerror.checkfor.text", new String[]{""}) + FormatUtil.getString("am.webclient.sendmanagedserverdownerror.pollcount"), "1", "AAM"));
        list.add(getConfigObj("AddHostToHA", 	"am.webclient.global.addhost.text", "true", "ALL"));
        list.add(getConfigObj("DiscoverHostAlso", 	"am.webclient.global.discoverhost.text", "true", "MAS-PROF"));
        list.add(getConfigObj("auto_restart", 	"am.webclient.global.restart.text", "false", "ALL"));
        list.add(getConfigObj("presales_emails", 		"am.product.enable.presales.txt", "true", "ALL"));
        list.add(getConfigObj("SalesForceChatEnabled", 	"am.webclient.adminserver.enable.salesforce.text", "true", "ALL"));
        list.add(getConfigObj("ShowProductAssistMessages", "am.webclient.global.productassist.text", "true", "ALL"));
        list.add(getConfigObj("enablePowershellForADDMDiscovery", "am.webclient.global.enablePowershellForDiscovery.text", "true", "MAS-PROF"));
        list.add(getConfigObj("enableADDMDependencyView",   "am.dependency.globalSetting",                             "true", "ALL"));
        list.add(getConfigObj("easyUpgrade",   "am.webclient.adminserver.easyupgrade.text",                             "false", "ALL"));
        list.add(getConfigObj("selfMonitoring",   "am.webclient.global.self.monitoring.text",                             "false", "ALL"));
        list.add(getConfigObj("AdvancedAnalyticsEnabled", "am.aplus.setup.enable",                             "true", "ALL"));
        list.add(getConfigObj("windowsEventAlertContent",   "am.webclient.global.windows.event.alert.type",                             "false", "ALL"));
        String enableWeakAlg = FormatUtil.getString("am.enableWeakAlgo");
        // The display label is the text before the first '<' of the resource string; a string
        // without '<' makes substring throw, which ends the loop early and skips every later
        // entry, since one try covers the whole loop.
        list.add(getConfigObj("enableWeakAlgo", enableWeakAlg.substring(0, enableWeakAlg.indexOf("<")), "false", "ALL"));
        list.add(getConfigObj("am.webclient.displaynamelength",   "webclient.globalsettings.displaylength",                             "0", "ALL"));
        list.add(getConfigObj("am.email.content.size",                             "am.email.content.size", "10", "ALL"));
        list.add(getConfigObj("usagestatistics", "am.webclient.global.usagestatistics.text", "true", "AAM-PROF"));
        list.add(getConfigObj("cloudUsageStatistics", "am.webclient.setting.globalconfig.text", "true", "AAM-PROF"));
        list.add(getConfigObj("rumUsageStatistics", "am.webclient.setting.globalconfig.text.rum", "true", "AAM-PROF"));
        list.add(getConfigObj("eumUsageStatistics", "am.webclient.setting.globalconfig.text.eum", "true", "AAM-PROF"));
        
        JsonObject conf = new JsonObject();
        try {
            for (JsonElement obj : list) {
                JsonObject configObj = obj.getAsJsonObject();
                String value = DBUtil.getGlobalConfigValue(configObj.get("configKey").getAsString());
                String serverType = configObj.get("serverTypes").getAsString();
                boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
                // A setting is shown as "-" when this server type is not listed in serverTypes, or
                // when it is the Windows event alert option on a non-Windows host.
                if((!iswindows && "windowsEventAlertContent".equalsIgnoreCase(configObj.get("configKey").getAsString())) || 
                        (!"ALL".equals(serverType) && ((isAdminServer() && serverType.indexOf("AAM") == -1) || (isManagedServer() && serverType.indexOf("MAS") == -1) || (isProfEdition() && serverType.indexOf("PROF") == -1))))
                {
                    value = "-";
                }
                // Professional editions drop settings whose type lacks PROF, and admin or managed
                // servers drop settings marked only PROF, so these keys are left out entirely
                // instead of shown as "-".
                if((!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1) || ((isAdminServer() || isManagedServer()) && "PROF".equals(serverType))) {
                	continue;
                }
                // The comparison is by reference, so only the interned literal "" falls back to
                // the default; an empty string built at runtime is reported as is.
                conf.add(FormatUtil.getString(configObj.get("textKey").getAsString(), new String[] {""}), getSettingsObj((value != "") ? value : configObj.get("defaultValue").getAsString(), configObj.get("defaultValue").getAsString()));
            }

            String disablehttp = FormatUtil.getString("am.disablehttp.enable");
            Properties amServer = AMCacheHandler.getAMServerProperties();
            String value = amServer.getProperty("am.enablehttp.port");
            // The label is cut at the first '<' in the same way; the value comes from the server
            // properties, not the global config table.
            conf.add(disablehttp.substring(0, disablehttp.indexOf("<")), getSettingsObj(value, "true"));

            String enableTlsv1 = FormatUtil.getString("am.sslprotocol.enabletlsv1");
            value = amServer.getProperty("am.sslprotocols.enabletlsv1");
            conf.add(enableTlsv1.substring(0, enableTlsv1.indexOf("<")), getSettingsObj(value, "true"));

            // All global settings sit under a single key of one space, which callers have to use
            // to read them back.
            config.add(" ", conf);
        } catch (Exception e) {
            AMLog.debug("EnterpriseUtil :: getGlobalConfigWithDefaultValue() : Exception : " + e.getMessage());
        }
    }

    /**
     * Each section has its own try block, so a failure in one section leaves the others in config.
     */
    public static void getServerConfigWithDefaultValue(JsonObject config) {
        try {
            JsonObject temp = new JsonObject();
            try {
                // The JVM parameter cache is loaded on first use; values are read from the "0"
                // entry and missing keys show as "-".
                if(AMCacheHandler.jvmParamsMap.isEmpty()) {
                    AMCacheHandler.readJVMparamsFromStartupFile();
                }
                temp.add(FormatUtil.getString("maxPermgenSize"), getSettingsObj("" + AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxPermgenSize", "-"), "256"));
                temp.add(FormatUtil.getString("maxHeap"), getSettingsObj("" + AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxHeap", "-"), "1024"));
                config.add(FormatUtil.getString("am.webclient.JVMparams.serversetting.text"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            
            try {
                if (AMCacheHandler.dbparamsMap.isEmpty()) {
                    AMCacheHandler.getDBParamsProps();
                }
                temp = new JsonObject();
                temp.add(FormatUtil.getString("NON_TRANS_CONNECTIONS"), getSettingsObj("" + AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS", "-"), "10"));
                String dbValue = "-";
                // The driver type is reported only for MSSQL outside plugin mode with a non-empty
                // "2" entry; otherwise it stays "-".
                if (DBQueryUtil.isMssql() && !PluginUtil.isPlugin() && !AMCacheHandler.dbparamsMap.get("2").isEmpty()) {
                    // A missing flag becomes "-", which parses as false and is shown as the jTDS
                    // driver.
                    if (Boolean.parseBoolean("" + AMCacheHandler.dbparamsMap.get("2").getOrDefault("am.db.sqlJdbcDriver", "-"))) {
                        dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver");
                    } else {
                        dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver");
                    }
                }
                temp.add(FormatUtil.getString("am.db.sqlJdbcDriver"), getSettingsObj(dbValue, FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver")));
                config.add(FormatUtil.getString("am.webclient.DBParams.serversetting.text"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            try {
                if (AMCacheHandler.threadsMap.isEmpty()) {
                    AMCacheHandler.readThreadsConfFileProps();
                }
                temp = new JsonObject();
                // If the "0" entry is absent, getOrDefault below throws and the thread section is
                // skipped.
                HashMap<String, String> threadsMap = AMCacheHandler.threadsMap.get("0");
                temp.add(FormatUtil.getString("main"), getSettingsObj(threadsMap.getOrDefault("main", "-"), "4"));
                temp.add(FormatUtil.getString("URLMonitor"), getSettingsObj(threadsMap.getOrDefault("URLMonitor", "-"), "5"));
                temp.add(FormatUtil.getString("KeyValue_Monitor"), getSettingsObj(threadsMap.getOrDefault("KeyValue_Monitor", "-"), "10"));
                temp.add(FormatUtil.getString("RBM_Monitor"), getSettingsObj(threadsMap.getOrDefault("RBM_Monitor", "-"), "1"));
                temp.add(FormatUtil.getString("MQSeries"), getSettingsObj(threadsMap.getOrDefault("MQSeries", "-"), "4"));
                temp.add(FormatUtil.getString("DataCollection"), getSettingsObj(threadsMap.getOrDefault("DataCollection", "-"), "12"));
                temp.add(FormatUtil.getString("CustomMonitor"), getSettingsObj(threadsMap.getOrDefault("CustomMonitor", "-"), "4"));
                temp.add(FormatUtil.getString("Prometheus"), getSettingsObj(threadsMap.getOrDefault("Prometheus", "-"), "4"));
                config.add(FormatUtil.getString("am.webclient.admin.Threadssettings.link"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            // Insertion order is kept so the availability settings appear in this order.
            LinkedHashMap<String, String> Availability_Settings = new LinkedHashMap<String, String>();
            Availability_Settings.put("am.server.availability.RCA.pingresponse","true");
            Availability_Settings.put("am.enablenativeping","false");
            Availability_Settings.put("am.porttestenabled","false");
            Availability_Settings.put("am.portstotest","80,21");
            Availability_Settings.put("am.porttest.timeout.seconds","5");
            Availability_Settings.put("am.ping.retries","1");
            Availability_Settings.put("am.tomcattimeout","5");
            temp = new JsonObject();
            for(String key: Availability_Settings.keySet()){
                temp.add(FormatUtil.getString(key),getSettingsObj(DBUtil.getServerConfigValue(key), Availability_Settings.get(key)));
            }
            config.add(FormatUtil.getString("am.webclient.admin.availabilitysettings.link"), temp);
            temp = new JsonObject();
            // A trailing Websphere entry is replaced so the list ends with the MQ queue type; an
            // empty config value still gives a one-element array.
            String[] configsTemp = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes").split(",");
            if(configsTemp[configsTemp.length-1].indexOf("Websphere")!=-1){
                configsTemp[configsTemp.length-1] = "Websphere MQ Queue"; // a trailing Websphere entry is shown as the MQ queue type
            }
            temp.add(FormatUtil.getString("am.webclient.monitorgroup.listchildtypes"),getSettingsObj(Arrays.toString(configsTemp), "-"));
            config.add(FormatUtil.getString("am.webclient.monitorgroupsettings"), temp);

            JsonArray list = new JsonArray();
            list.add(getConfigObj("am.subgrouplevels.count", "", "6", "ALL"));
            list.add(getConfigObj("am.rawdata.cleanuptime", "", "5", "ALL"));
            list.add(getConfigObj("am.confdata.cleanupinterval", "", "30", "ALL"));
            list.add(getConfigObj("am.apminsight.data.retention", "", "10", "ALL"));
            list.add(getConfigObj("am.report.weekStartDay", "", "1", "ALL"));
            list.add(getConfigObj("am.oomexception.duration", "", "30", "ALL"));
            list.add(getConfigObj("am.oomexception.count", "", "20", "ALL"));
            list.add(getConfigObj("am.server.maximum.thread.schedulerTask", "", "200", "ALL"));
            list.add(getConfigObj("am.mas.polling.max.loadfactor", "", "5", "AAM-MAS"));
            list.add(getConfigObj("am.mas.database.max.loadfactor", "", "5", "AAM-MAS"));
            list.add(getConfigObj("am.triggerheapdump.freememorymb", "", "20", "ALL"));
            list.add(getConfigObj("am.executeaction.size", "", "400", "ALL"));
            list.add(getConfigObj("am.max.monitorcount.mas", "", "750", "AAM-MAS"));
            list.add(getConfigObj("am.html.dirsize", "", "512", "ALL"));
            list.add(getConfigObj("am.restart.proberegenerationkey.timer", "", "1", "AAM"));
            list.add(getConfigObj("am.audit.tables.cleanup.time", "", "36", "ALL"));
            list.add(getConfigObj("am.audit.tables.rowscount", "", "1000000", "ALL"));
            list.add(getConfigObj("am.webclient.query.max.row.length", "", "1000", "ALL"));
            list.add(getConfigObj("am.subgroups.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.slasubgroups.enabled", "", "false", "ALL"));
            list.add(getConfigObj("am.senddcstoppedmail.enabled", "", "false", "ALL"));
            list.add(getConfigObj("am.cleanup.nonbusinesshours", "", "false", "ALL"));
            list.add(getConfigObj("am.browser.startup", "", "true", "ALL"));
            list.add(getConfigObj("am.upload.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.adminserver.deletesql", "", "true", "AAM"));
            list.add(getConfigObj("am.datacollection.fixedTimeInterval", "", "false", "ALL"));
            list.add(getConfigObj("am.view.mgtree.widget", "", "false", "ALL"));
            list.add(getConfigObj("am.bv.MGSatus.light", "", "false", "ALL"));
            list.add(getConfigObj("am.querytool.permission.readonlyquery", "", "false", "ALL"));
            list.add(getConfigObj("am.strayentry.cleanup.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.dbconnection.readonly.enabled", "", "true", "ALL"));
            try {
                temp = new JsonObject();
                for (JsonElement configObj : list) {
                    JsonObject obj = configObj.getAsJsonObject();
                    String value = DBUtil.getServerConfigValue(obj.get("configKey").getAsString());
                    if ("am.html.dirsize".equalsIgnoreCase(obj.get("configKey").getAsString())) {
                        // The stored directory size is divided by 1024*1024, e.g. 536870912
                        // becomes 512; a non-numeric value throws and drops the rest of the
                        // general settings.
                        value = "" + (Integer.parseInt(value) / (1024 * 1024));
                    }
                    String serverType = obj.get("serverTypes").getAsString();
                    if(!"ALL".equals(serverType) && ((isAdminServer() && serverType.indexOf("AAM") == -1) || (isManagedServer() && serverType.indexOf("MAS") == -1) || (isProfEdition() && serverType.indexOf("PROF") == -1)))
                    {
                        value = "-";
                    }
                    if((!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1) || ((isAdminServer() || isManagedServer()) && "PROF".equals(serverType))) {
                    	continue;
                    }
                    // Unlike the global list, the label here is the resource text for configKey
                    // itself, trimmed, since textKey is empty.
                    temp.add(FormatUtil.getString(obj.get("configKey").getAsString()).trim(), getSettingsObj(value, obj.get("defaultValue").getAsString()));
                }
                config.add(FormatUtil.getString("am.webclient.admin.generalsettings.link"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
         } catch (Exception e) {
         	// This outer catch covers the availability and monitor group sections, which have no
         	// catch of their own.
         	e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
        }
    }

    /**
     * Each setting is a pair of its current value and its default, both stored as strings.
     */
    private static JsonObject getSettingsObj(String value, String defaultValue) {
        JsonObject tempObj = new JsonObject();
        tempObj.addProperty("value", value);
        tempObj.addProperty("default", defaultValue);
        return tempObj;
    }

    /**
     * serverTypes is a dash-joined list such as "AAM-MAS" and is matched by substring, or "ALL"
     * for every server type.
     */
    private static JsonObject getConfigObj(String configKey, String textKey, String defaultValue, String serverType) {
        JsonObject temp = new JsonObject();
        temp.addProperty("configKey", configKey);
        temp.addProperty("textKey", textKey);
        temp.addProperty("defaultValue", defaultValue);
        temp.addProperty("serverTypes", serverType);
        return temp;
    }

    /**
     * Groups the user's resource ids by the managed server they belong to; any error leaves the
     * map with the rows read so far.
     */
    public static Map<Integer, List<Long>> getMASBasedUserResIdsAsMap(int userId){
        Map<Integer, List<Long>> masUserResSyncMap = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // SERVERID is the integer quotient of RESOURCEID by RANGE, so each block of RANGE ids
            // maps to one server; e.g. 20000005 / 10000000 gives server 2.
            StringBuffer queryforUserResourceIds = new StringBuffer("SELECT (RESOURCEID/");
            queryforUserResourceIds.append(EnterpriseUtil.RANGE);
            queryforUserResourceIds.append(") as SERVERID,RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=? AND RESOURCEID>=?");
            ps = AMConnectionPool.getPreparedStatement(queryforUserResourceIds.toString());
            ps.setInt(1,userId);
            // Ids below RANGE give server 0 and are excluded, so the map only holds ids from
            // server 1 upward.
            ps.setLong(2, EnterpriseUtil.RANGE);
            rs = ps.executeQuery();
            while(rs.next()){
                int serverId = rs.getInt("SERVERID");
                Long resId = rs.getLong("RESOURCEID");
                // Rows for one server are collected into a single list in query order; a user with
                // no matching rows yields an empty map, not null.
                List<Long> resIdList = masUserResSyncMap.get(serverId);
                if(resIdList == null){
                    resIdList = new ArrayList<Long>();
                }
                resIdList.add(resId);
                masUserResSyncMap.put(serverId,resIdList);
            }
        }catch(Exception e){
            AMLog.debug("[EnterpriseUtil] :: [getMASBasedUserResIdsAsMap] :: Exception while fetching the User Resource details. Error Message :: "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return masUserResSyncMap;
    }
    
    /**
     * Adds the SYNCKEY binary column once, using the type for the current database, and records
     * that in the global config.
     */
    public static void addColumnsTo_AM_MAS_SERVER() {
        ResultSet res = null;
        // The marker row makes this run only once; if adding the column throws, no marker is
        // written and the next call tries again.
        if(DBUtil.hasGlobalConfigValue("am.mas.server.synckey.column.added")) { // SYNCKEY column already added
            return;
        }
        try {
            if (DBQueryUtil.isPgsql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "BYTEA", "", "");
            }
            else if (DBQueryUtil.isMssql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "VARBINARY", "250", "");
            }
            else if (DBQueryUtil.isMysql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "blob", "", "");
            }
            // The marker is written even when the database matches none of the three branches and
            // no column was added.
            DBUtil.insertIntoGlobalConfig("am.mas.server.synckey.column.added", "true");
            AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Global config keys were inserted into the AM_GLOBALCONFIG table");
            // Only admin servers hold managed server records that need sync keys.
            if(EnterpriseUtil.isAdminServer()){
                createSyncKeyForAllMas(); // creating syncKey for the existing managed servers
            }
        }
        catch (Exception e) {
            AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Adding SYNCKEY column in AM_MAS_SERVER table. Exception occured : "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            // res is never assigned, so this only closes null.
            AMConnectionPool.closeResultSet(res);
        }
    }
    
    /**
     * Widens CHECKSUM in both tables to VARCHAR(150) and then writes a marker row so it is skipped
     * afterwards.
     */
    public static void alterSWDetailsHotfixTablesColumn(){
        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.hotfix.swdetails.columns.updated")) {
            try {
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("SWDetails", "CHECKSUM", "VARCHAR(150)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_HOTFIXDETAILS", "CHECKSUM", "VARCHAR(150)"));
                // The marker is written only after both alters succeed; if either fails, the
                // update runs again on the next call.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.hotfix.swdetails.columns.updated','true')");
            }
             catch (Exception e) {
                 AMLog.debug("EnterpriseUtil :: Changing column size for swdetails and hotfix tables. Exception occured :: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Creates a sync key for each distinct allotted range whose server has no key-created flag
     * yet.
     */
    public static void createSyncKeyForAllMas(){
        ResultSet res = null;
        try{
            String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE) from AM_MAS_SERVER";
             res = AMConnectionPool.executeQueryStmt(masQuery);
            while(res.next()){
                String range = res.getString("ALLOTED_GLOBAL_RANGE");
                // The range must be an integer string; a bad value throws and stops processing of
                // the remaining servers.
                int serverId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(range));
                // The per-server flag keeps keys from being created twice when this runs again.
                if(DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.created."+serverId)){
                    continue;// key created for this server
                }
                createSyncKeyForMas(range);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(res);
        }
        
    }
    
}
