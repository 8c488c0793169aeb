package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.template.AMProcessDiscovery;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes everything a managed server owns in the central database once that server is dropped:
 * rows keyed by its resource ID range, by its server index, or by its owner name.
 */
public class CommDBUtil {
    /**
     * Returns 1 on completion, even if the batched deletes fail, and -404 only when a step not
     * caught on its own throws. The lookup of masId runs before the try, so its exceptions reach
     * the caller.
     */
    public static int deleteAllData(int minId, int id) throws Exception {
        ArrayList ps = new ArrayList();
        AMLog.logSyncDebug("Deleting data");
        int range = Constants.RANGE;
        // The range is half-open, [minId, maxId). With a range of 10000000 and minId 30000000, IDs
        // 30000000 to 39999999 are deleted.
        final int maxId = minId+range;
        int masId = EnterpriseUtil.getManagedServerIndex(minId);
        // Owner name used by the topology tables. With the same numbers it is "3", and it is
        // compared as a quoted string.
        String ownerID=""+(minId/Constants.RANGE);
        try {
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId );
            ps.add("delete from AM_MAS_SERVER_EXT where SERVERID="+masId);
            ps.add("delete from DIAGNOSTICSALERT where PROD_ID="+masId);
            String deleteHostDetailsQuery = new StringBuilder().append("delete b").append(" FROM AM_ManagedObject a INNER JOIN HostDetails b").append(" ON a.RESOURCENAME = b.RESOURCENAME").append(" WHERE RESOURCEID>=").append(minId).append(" AND RESOURCEID<").append(maxId).toString();
            // PostgreSQL has no multi-table "DELETE b FROM ... JOIN" form, so the same rows are
            // chosen through a subquery on RESOURCENAME.
            if (DBQueryUtil.isPgsql()) {
                deleteHostDetailsQuery = new StringBuilder().append("DELETE FROM HostDetails ").append("where RESOURCENAME IN(select b.RESOURCENAME FROM AM_ManagedObject a INNER JOIN HostDetails b").append(" ON a.RESOURCENAME = b.RESOURCENAME").append(" WHERE RESOURCEID>=").append(minId).append(" AND RESOURCEID< ").append(maxId).append(")").toString();
            }
            ps.add(deleteHostDetailsQuery);
            // The keySync key uses id, while the two synckey keys below use masId.
            DBUtil.deleteGlobalConfigValue("am.mas.keySync."+id);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.inserted."+masId);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.created."+masId);
            com.adventnet.appmanager.util.Constants.getSyncKeyMap().remove(""+id);
            ps.add("delete from Node where OWNERNAME='"+ownerID+"'");
            ps.add("delete from IpAddress where OWNERNAME='"+ownerID+"'");
            ps.add("delete from InetService where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpNode where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpInterface where OWNERNAME='"+ownerID+"'");
            ps.add("delete from TopoObject where OWNERNAME='"+ownerID+"'");
            ps.add("delete from CollectData where WEBNMS='"+ownerID+"'");
            ps.add("delete from Network where OWNERNAME='"+ownerID+"'");
            ps.add("delete from ManagedObject where OWNERNAME='"+ownerID+"'");

            ps.add("delete from AM_HOLISTICAPPLICATION where HAID >="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>="+minId+"  AND PARENTID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>="+minId+"  AND CHILDID <"+maxId);
            ps.add("delete from AM_ManagedObject where RESOURCEID>= "+minId+"  AND  RESOURCEID <"+maxId);
            ps.add("delete from AM_MinMaxAvgData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_MO_DowntimeData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_ManagedObjectHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            // These tables are cleared only when Constants.isIt360 is set.
            if(com.adventnet.appmanager.util.Constants.isIt360){
            	ps.add("delete from AM_ManagedObjectData where RESID>= "+minId+"  AND  RESID <"+maxId);
            	ps.add("delete from DIAGNOSTICSALERT where ID>= "+minId+"  AND  ID <"+maxId);
            	ps.add("delete from DIAGNOSTICSEVENT where ID>= "+minId+"  AND  ID <"+maxId);
            	ps.add("delete from DIAGNOSTICSANNOTATION where ALERT_ID>= "+minId+"  AND  ALERT_ID <"+maxId);
            	//Map View data
            	AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append(maxId).toString());
            	ps.add("delete from MAPVIEWDEVICE where DEVICEID>= "+minId+" AND  DEVICEID <"+maxId );
            	// AND binds tighter than OR, so a link is deleted when either its source or its
            	// destination lies in the range.
            	ps.add("delete from MAPVIEWLINK where SOURCE>="+minId+" AND  SOURCE <"+maxId + " OR DESTINATION>="+minId+" AND  DESTINATION <"+maxId);
            }
            ps.add("delete from AM_EventHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from Alert where SOURCE>="+minId+"  AND  SOURCE<"+maxId);
            //Event data needs to be purged aswell
            ps.add("delete from Event where ID>="+minId+"  AND  ID <"+maxId);


            ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >="+minId+"  AND PARENTRESOURCEID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >="+minId+"  AND CHILDRESOURCEID <"+maxId);
            ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>="+minId+"  AND RESOURCEID <"+maxId);

            ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>="+minId+"  AND  ID <"+maxId);//NO I18N
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>="+minId+"  AND HAID <"+maxId);

            ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >="+minId+"  AND GROUPID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN where SCREENID >="+minId+"  AND SCREENID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >="+minId+"  AND TABLEATTRIBUTEID<"+maxId);

            ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);//NO I18N
            
            ps.add("delete from AM_GMapCountryResourceRel where ID >="+minId+"  AND ID <"+maxId);//NO I18N
            ps.add("delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId);//NO I18N
            ///DELETING ALL THE ADDED MONITOR ASSOCIATED MANAGED RESOURCE TYPE INFORMATION///            
            String deletemanagedrestype = "delete AM_ManagedResourceType " +
                    "from AM_ManagedResourceType,AM_MONITOR_TYPES " +
                    "where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') " +
                            "and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";//NO I18N
            // PostgreSQL form of the joined delete, using DELETE ... USING.
            if(DBQueryUtil.isPgsql()){
                  deletemanagedrestype = "delete from AM_ManagedResourceType " +
                    "using AM_MONITOR_TYPES "+
                    "where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') " +
                            "and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";//NO I18N
            }
            ps.add(deletemanagedrestype);
            ps.add("delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'");//NO I18N
            ///DELETING ALL THE EXTERNAL DEVICE INFO
            ps.add("delete from AM_AssociatedExtDevices where RESID >="+minId+"  AND RESID <"+maxId);//NO I18N
            ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID="+masId);//NO I18N
            
            //Deleting Prometheus Monitor info belong to the remote MAS
            ps.add("delete from AM_PROMETHEUS_DETAILS where MASID="+masId);//NO I18N
            ps.add("delete from AM_PROMETHEUS_DISCOVERED_MONITORS where MASID="+masId);//NO I18N
            ps.add("DELETE FROM AM_PROMETHEUS_SELECTED_MONITORTYPES WHERE MASID="+masId);//NO I18N

            ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);//NO I18N
            ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);//NO I18N
            ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);//NO I18N

            ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >="+minId+" AND PARENTID <"+maxId);  //NO I18N

            ////deleting from AM_WSM_INSTANCE table
            ps.add("delete from AM_WSM_Instance where ID >="+minId+" AND ID <"+maxId);//NO I18N
            ///DELETING AM_PROBE_MODULES
            ps.add("delete from AM_PROBE_MODULES where MAS_ID='"+masId+"'");//NO I18N
            ps.add("delete from MAS_SYNCH_UPDATES where MAS_ID='"+masId+"'");//NO I18N
            ps.add("delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID="+masId);//NO I18N
            ps.add("delete from AM_RBMAGENTDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);//NO I18N
            ps.add("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);//NO I18N
            ps.add("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);//NO I18N
            ps.add("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >="+minId+" AND PARENTID <"+maxId);//NO I18N
            ps.add("delete from  AM_HEALTH_ALERTDATA where RESID  >="+minId+" AND RESID  <"+maxId);//NO I18N
            ps.add("delete from  AM_CONFIGURATION_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from ExternalDeviceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            // Netflow tables are cleared only when OEMUtil.isRemove returns true for this key.
            if(OEMUtil.isRemove("enable.it360.synchTrafficData")){
               ps.add("delete from NetflowRouters where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
               ps.add("delete from NetflowInterfaces where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            }
            ps.add("delete from  AM_RESOURCECONFIG where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);//NO I18N
            ps.add("delete from  AM_RESOURCECONFIG_EXT where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);//No I18N
            ps.add("delete from  AM_APACHE_CONFIG where RESID   >="+minId+" AND RESID   <"+maxId); //No I18N
            ps.add("DELETE FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID >= "+minId+" AND RESOURCEID < "+maxId); //No I18N
            ps.add("delete from  AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID   >="+minId+" AND ID   <"+maxId);//NO I18N
            ps.add("delete from  APM_DOWNTIME where ID   >="+minId+" AND ID   <"+maxId);//NO I18N
            ps.add("delete from AM_MAS_SYNC_INFO where SERVERID ="+masId);
            ps.add("delete from DISCOVERYINFO where DISCOVERYID >= "+minId+" AND DISCOVERYID <"+maxId );
            ps.add("delete from ADMDISCOVERYINFO where DISCOVERYID >= "+minId+" AND DISCOVERYID <"+maxId);
            String deleteDiscoveryTemplateProcesses = "delete AM_TEMPLATE_MONITOR_ASSOCIATION " +
                    "from AM_TEMPLATE_MONITOR_ASSOCIATION assoc, AM_TEMPLATE_PROCESS_DEFINITION def " +
                    "where assoc.TEMPLATEPROCESSID=def.TEMPLATEPROCESSID and def.DISCOVERY=1 " +
                    "and assoc.PROCESSID >= "+minId+" AND assoc.PROCESSID < "+maxId;
            // PostgreSQL form of the joined delete. Only associations whose process definition has
            // DISCOVERY=1 are removed.
            if(DBQueryUtil.isPgsql()){
                deleteDiscoveryTemplateProcesses = "delete from AM_TEMPLATE_MONITOR_ASSOCIATION assoc " +
                    "using AM_TEMPLATE_PROCESS_DEFINITION def " +
                    "where assoc.TEMPLATEPROCESSID=def.TEMPLATEPROCESSID and def.DISCOVERY=1 " +
                    "and assoc.PROCESSID >= "+minId+" AND assoc.PROCESSID < "+maxId;
            }
            ps.add(deleteDiscoveryTemplateProcesses);
            ps.add("delete from AM_PROCESS_TEMPLATE_SELECTED_MONITORS where MONITORID >="+minId+" AND MONITORID <"+maxId);

            // With id 0 the diagnostics native-monitor keys are left in place.
            if(id != 0) {
                DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors."+id);//NO i18N
                DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.ids.nativemonitors."+id);//NO i18N
            }
            //Remove the cached events of the alerts in the deleted range
            ResultSet alertRS = null;
            try{
                 // Must run before the batch executes at the end of the method. Until then the
                 // Alert rows are only queued for deletion, so their entities can still be read
                 // and evicted from the event cache. A failure here is only printed and the
                 // deletion goes on.
                 alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>="+minId +" AND  SOURCE<"+maxId);//NO I18N
                 while(alertRS.next()){
                  String entity = alertRS.getString(1);
                  FaultUtil.deleteEventFromCache(entity);
                 }
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(alertRS);
            }


        try {
                // Archive table names come from data, so each one passes through
                // AMSecurityUtil.matchTableNamePattern before being put into SQL. If this lookup
                // fails, it is logged and the batch runs without these tables.
                String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(sql);
                    while (rs.next()) {
                        String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
                        ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
                    }
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            } catch (Exception e) {
                AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
            }
        
        
        //Delete all ARGS table data for given resources while deleting MAS
             try {
                 // One args table per configuration-supported monitor type. Null or blank names
                 // are skipped, and a failure leaves these tables out of the batch.
                 List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
                   if (confMonitorsList != null) {
                      for (String monitorType : confMonitorsList) {
                           String argsTableName = AMSecurityUtil.matchTableNamePattern(NewMonitorUtil.getArgsTableName(monitorType));
                           if ((argsTableName != null) && !argsTableName.trim().equals("")) {
                               ps.add("delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId);
                           }
                      }
                   }
             } catch (Exception e) {
                 AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
             }
             try {
                // All statements collected above are only queued until here and run together as
                // one batch. The config-value deletes and the sync-key map removal already took
                // effect earlier, whatever the batch outcome. A batch failure is only printed, and
                // the method still reloads caches and returns 1.
                AMBatchStmtExecutor.executeBatch(ps);
            } catch (Exception e1) {
            	e1.printStackTrace();
            }

            // Reloaded after the batch so the cache no longer holds the deleted managed objects.
            MOCacheProvider.safeReload();
            try
            {
                 // Boxed so the map entry keyed by minId is removed.
                 EnterpriseUtil.masIdsVsDispNames.remove(Integer.valueOf(minId));
            }
            catch(Exception eex)
            {
                eex.printStackTrace();
            }
             try{
                 EnterpriseUtil.managedServerIDList.remove(id);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try{
                    // Parses the owner name back to minId / range.
                    AMProcessDiscovery.removeMonitorEntriesForMAS(Integer.parseInt(ownerID));
            }catch(Exception exx)
            {
                exx.printStackTrace();
            }
            try{
                // Clears the marker only when the static attribute sync in progress belongs to
                // this server; -1 means none.
                if(EnterpriseUtil.staticAttributeSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeSyncInstiatedServerId = -1;
                }
                 if(EnterpriseUtil.staticAttributeExtSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = -1;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            try {
                    // Per-type tables are named from the type ID; TYPEID 12 gives
                    // AM_12_MinMaxAvgData. Each delete runs on its own, so a missing table only
                    // logs at debug level and the loop continues.
                    String sql = "select TYPEID from AM_MONITOR_TYPES where MASID="+ownerID;
                    ResultSet rs = null;
                    try {
                        rs = AMConnectionPool.executeQueryStmt(sql);
                        while (rs.next()) {
                            int typeId = rs.getInt("TYPEID");
                            String tableName = new StringBuilder().append("AM_").append(typeId).append("_MinMaxAvgData").toString();
                            String deleteQuery = null;
                            try {
                                deleteQuery = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
                                AMConnectionPool.executeUpdateStmt(deleteQuery);
                            } catch (Exception e) {
                                AMLog.logSyncDebug("Query Failed : " + deleteQuery + " :  with message :" + e.getMessage());
                            }
                        }
                    }
                    finally {
                        AMConnectionPool.closeStatement(rs);
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                }
            
            String deleteInsQuery = null;
            try{
                // Executed directly rather than batched; a failure is only logged at debug level.
                deleteInsQuery = "delete from apm_instances where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId;
                AMConnectionPool.executeUpdateStmt(deleteInsQuery);
            }catch (Exception ex){
                AMLog.logSyncDebug("Query Failed : " + deleteInsQuery + " :  with message :" + ex.getMessage());
            }
            FaultUtil.applyRCAForMonitorsSnapshot();

        } catch (Exception e) {
            AMLog.logSyncErr("Deletion Failed", e);
        	return -404;
        }
        return 1;

    }
            /**
             * Removes the site mapping and sync details of a deleted probe as one batch. Errors
             * are logged and never reach the caller.
             */
            public static void deleteMappingData(int masResId) {
        ArrayList ps = new ArrayList();
        try {
            AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: " + masResId);
            ps.add("delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId);
            ps.add("delete from AM_MAS_SYNCHDETAILS where MASID="+masResId);
            AMBatchStmtExecutor.executeBatch(ps);
        } catch (Exception e) {
           AMLog.logSyncErr(e.getMessage(), e);
        }

    }


}
