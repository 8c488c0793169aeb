package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {

    public static boolean isMODataSynched = false;

    /**
     * This upserts both counters in AM_GLOBALCONFIG, checking existence for both rows before any
     * write. Any failure is only printed, and if the first write fails, the second is not
     * attempted.
     */
    public static void insertAnomalyRBMCount(int acount, int rcount)
    {
        ResultSet rs = null;
        ResultSet rs1 = null; 

        try{

        rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'");
        rs1 = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where Name='RBMCOUNT'");

        String updateQuery = null;
        String updateQuery1 = null;


        if (rs.next()) {
        updateQuery = "update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";

        } else {
            // This positional INSERT assumes AM_GLOBALCONFIG has exactly the columns (name, value)
            // in that order.
            updateQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT'," + acount + ")";
        }

        AMConnectionPool.executeUpdateStmt(updateQuery);
        
        if (rs1.next()) {
        updateQuery1 = "update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
        } else {
            updateQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT'," + rcount + ")";
        }

        AMConnectionPool.executeUpdateStmt(updateQuery1);




        }catch(Exception ex)
        {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs1);
        }
    }

    /**
     * Quick sync data for  managed server.
     *
     * @param sw
     * @param algoInfo
     * @throws Exception
     */

    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception
    {
        Map<String,Long> reSynchReportsTableDataMap = new HashMap<String,Long>();
        // parseBoolean yields false for a missing key, so an absent flag means "off".
        boolean tempSynchReportsNow=Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow"));
            boolean doNormalSync = Boolean.parseBoolean((String)algoInfo.get("doNormalSync"));
            boolean  newlyAdded = Boolean.parseBoolean((String)algoInfo.get("newlyAdded"));
       boolean fetchNow=Boolean.parseBoolean((String)algoInfo.get("fetchNow"));
       String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
       String alertsOnly = (String) algoInfo.get("alertsOnly");

        boolean isReportSyncEnabled =  Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        if(isReportSyncEnabled) {
            String reSynchTableNames = (String) algoInfo.get("resynch-tables");
            if (reSynchTableNames != null && !reSynchTableNames.toString().trim().equals("")) {
                StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
                while (st.hasMoreElements()) {
                    String tname = (String) st.nextElement();
                    // Every name listed in "resynch-tables" must also be a key in algoInfo with a
                    // numeric value. Otherwise parseLong throws and the whole quick sync stops,
                    // because this method rethrows. "A, B" gives the tokens A and B, since both
                    // comma and space are delimiters.
                    reSynchReportsTableDataMap.put(tname, Long.parseLong((String) algoInfo.get(tname)));
                }
            }
        }
        // The API key check runs before any table data is written.
        if ( fetchNow ) {
              doManagedServerAPIKeyCheck(sw, algoInfo);
       }
        // Report tables are not resynched while a data archive is in progress.
        if(!EnterpriseUtil.getDataArchiveInProgress() && reSynchReportsTableDataMap.size() > 0 && isReportSyncEnabled) {
            reSynchReportsTableData(sw, reSynchReportsTableDataMap);
        }
       // The base MO/HA tables are skipped for a newly added server unless doNormalSync forces a
       // normal sync.
       if ((!newlyAdded || doNormalSync) ) {
			if (DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")) {
				synchAMARGS(sw);
			}
            synchAMMO(sw,(String)algoInfo.get("AMMO_RESID"));
            // This flag is set only after synchAMMO returns without throwing, and nothing in this
            // class resets it.
            isMODataSynched=true;
            synchAMHA(sw,(String)algoInfo.get("AMMO_RESID"));
            synchAMHA_EXT(sw,(String)algoInfo.get("AMMO_RESID"));
            synchExtProdIntegTables(sw, (String) algoInfo.get("ExtDeviceRID"), (String) algoInfo.get("ExtInterfaceRID"));
          }
        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        syncAMAttributes(sw, (String) algoInfo.get("AM_AttrID"),tempSynchReportsNow,alottedRangeForThisMAS);
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");
        synchMO(sw, (String) algoInfo.get("AMMO_RESID"));
        synchExtDeviceAssociatedMonitorsTable(sw, (String) algoInfo.get("AssociatedModTime"));
        String maxResTypeId = (String) algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw, maxResTypeId);
        synchDiscoveryDetails(sw,(String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw,(String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw, (String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw,(String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw,(String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw,(String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw, (String) algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw, (String) algoInfo.get("NEWLOCATION_ID"));
        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        synchRCA(sw, (String) algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw, (String) algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String) algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncRUMAgentData(sw, (String) algoInfo.get("AMRUMAGENTDATA_AGENTID"));
        syncRUMAgentMETRACKData(sw, (String) algoInfo.get("RUMAGENTMETRACKDATA_AGENTID"));
        syncEUMAgentMETRACKData(sw, (String) algoInfo.get("EUMAGENTMETRACKDATA_AGENTID"));
        synchMLAnomaly(sw, (String) algoInfo.get("AM_ML_ANOMALY_ID") );
        syncEUMAgentResourceData(sw, (String) algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String) algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        //Annotation Synh
        synchAnnotations(sw, (String) algoInfo.get("AnnotationModTime"));
        syncCAMData(sw,(String) algoInfo.get("Cam_AttrID"),(String) algoInfo.get("Cam_GroupID"),(String) algoInfo.get("Cam_ScreenID"));

        syncXenResourcePoolData(sw, (String) algoInfo.get("AM_RESOURCEPOOL_ARGS"));

        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:"+eventBuffer.isEventSynchedInAdminServer()+"  \t  fetchNow: "+fetchNow);
        // Alerts and events are sent only when the event buffer reports they are not yet synched
        // in the admin server, or when fetchNow forces it.
        if(!eventBuffer.isEventSynchedInAdminServer() || fetchNow)
        {
              AMLog.logSyncDebug("QuickSynch: alertsOnly:"+alertsOnly+"  newlyAdded:"+newlyAdded+"   doNormalSync:"+doNormalSync+"   eventID:"+algoInfo.get("EventID"));
              // This is a case-sensitive string compare, unlike the parseBoolean flags, so only
              // exactly "true" selects the overwrite path.
              if(alertsOnly.equals("true")) {
                  AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                  // An empty baseline with the overwrite flag set sends all alerts and events, not
                  // just those after the admin's last id.
                  synchAlerts(sw,"",true,(String) algoInfo.get("EventID"));
                  synchEvents(sw,"",true,alottedRangeForThisMAS);
                  AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
              }
              else{
                     // A newly added server sends events only when doNormalSync forces it, but
                     // alerts are sent in both cases.
                     if ( (!newlyAdded || doNormalSync) ) {
                        synchEvents(sw,(String) algoInfo.get("EventID"),tempSynchReportsNow,alottedRangeForThisMAS);
                      }
                        synchAlerts(sw,(String)algoInfo.get("AlertModTime"),tempSynchReportsNow,(String) algoInfo.get("EventID"));
              }
        }

        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));

        // data base level checker.
        boolean isEEAlertResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
        if(isEEAlertResyncherEnabled) {
            synchMissingMonitorAlert(sw);
        }
        boolean isEEAlertMisMatchCheckerDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
        if(!isEEAlertMisMatchCheckerDisabled) {
            synchMisMatchAlert(sw);
        }
       boolean isEE_MOResyncherAndStrayMORemoverDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
        if(!isEE_MOResyncherAndStrayMORemoverDisabled) {
            synchMissingMO(sw);
        }
        boolean isEE_UnManaged_Nodes_ResyncherDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.unmanagednodes.resyncher.disabled");
        if (!isEE_UnManaged_Nodes_ResyncherDisabled) {
            synchMissingUnManagedNodes(sw);
        }

        // The names of these flags are inverted: each variable holds the value of a ".disabled"
        // key, and the checker runs only when that value is false.
        boolean isEEParentChildMapperResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
        if(!isEEParentChildMapperResyncEnabled) {
            synchParentChildMapper(sw);
        }
        boolean isEEDowntimeDataResyncEnabled =  DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
        if(!isEEDowntimeDataResyncEnabled) {
            syncMODowntimeData(sw);
        }
        boolean isEEAttributeIdResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
        if(!isEEAttributeIdResyncEnabled) {
            syncMissingAttributeId(sw);
        }
        boolean isEEAttributeExtIdResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
        if(!isEEAttributeExtIdResyncEnabled) {
            syncMissingAttributeExtId(sw);
        }
        boolean isEECollectDataResyncEnabled = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.collectdata.resyncher.disabled");
        if(!isEECollectDataResyncEnabled) {
            syncMissingCollectData(sw);
        }
        // This must stay after all table sections so that the status row is the last thing written
        // for this pass.
        synchMasSynchUpdates(sw);

       //Update the Admin server name and ssl port for managed server, if change in admin server is detected
        String adminServerNameFromAdmin = (String) algoInfo.get("adminServerName");
        String adminSSLPortFromAdmin = (String) algoInfo.get("adminSSLPort");
        
        try {
        Properties props = EnterpriseUtil.getAMServerProperties();
        String adminServerNameFromProp = (String)props.get("am.adminserver.host");
        String adminSSLPortFromProb = (String)props.get("am.adminserver.port");
        
        // "N.A" means the admin sent no value. The properties are rewritten only when the value
        // differs, ignoring case.
        if(adminServerNameFromAdmin != null && !adminServerNameFromAdmin.equalsIgnoreCase("N.A") && !adminServerNameFromProp.equalsIgnoreCase(adminServerNameFromAdmin))
        {
            EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerNameFromAdmin); //No I18N
            EnterpriseUtil.setAdminServerHost(adminServerNameFromAdmin);
        }
  
        if(adminSSLPortFromAdmin != null && !adminSSLPortFromAdmin.equalsIgnoreCase("N.A") && !adminSSLPortFromProb.equalsIgnoreCase(adminSSLPortFromAdmin))
        {
            EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPortFromAdmin); //No I18N
            EnterpriseUtil.setAdminServerPort(adminSSLPortFromAdmin);
        }
        
        }
        catch(Exception e) 
        {
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin"+adminServerNameFromAdmin+"|| adminSSLPortFromAdmin : "+adminSSLPortFromAdmin+" || Error Message : "+e.getMessage());
        }

        synchWlsDisableStats(sw, (String) algoInfo.get("SYNCH_WLS_DISABLE_STATS"));
       
    }
    
    private static void syncMssqlBackupDetails(Writer writer, String resourceID) {
        try {
            // parseLong makes sure a numeric id is concatenated. Only rows above the admin's max
            // RESOURCEID are sent, and failures are logged and not propagated.
            String sql = "SELECT * FROM AM_MSSQL_BACKUP where RESOURCEID >" + Long.parseLong(resourceID);
            writeSimpleSQL(sql,writer,"AM_MSSQL_BACKUP");
            AMLog.logSyncDebug("syncMssqlBackupDetails : sql"+sql);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("CommDBUtil | syncMssqlBackupDetails | AM_MSSQL_BACKUP table sync failed | max resourceID from the admin server: "+resourceID + " Error :"+e.getMessage());
        }
    }


    /**
     *
     * @param sw
     * @param allocatedMinRange
     * @param fetchNow
     * @param monitorCheck
     */

    private static void synchMonitor(Writer sw, String allocatedMinRange, Boolean fetchNow,String monitorCheck, Map algoInfo){
        try{
            // The range is half-open: with minimum M, only RESOURCEIDs M through M +
            // Constants.RANGE - 1 are checked.
            int allocatedMin = Integer.parseInt(allocatedMinRange);
            int allocatedMaxRange = allocatedMin + Constants.RANGE;
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow " + fetchNow + " monitorCheck " +monitorCheck);
            String resIDs = toNumericIdList((String) algoInfo.get("AMMO_ALL_RESID"));
            ArrayList<String> finalResIdList = new ArrayList<String>();
            String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  " +
                    "where (m.RESOURCEID >= " + allocatedMin + "  AND m.RESOURCEID < " + allocatedMaxRange + ")" +
                    " and m.RESOURCEID in (" + resIDs + ") and m.TYPE=t.RESOURCETYPE";
            ArrayList<String> resourceIdList = DBUtil.getAllValues(resourceIdQuery, "RESOURCEID");

            // If no local id matches, nothing is collected, so an empty local result never deletes
            // anything.
            if(resourceIdList != null && resourceIdList.size() > 0) {
                List<String> resIdFromAdmin = EnterpriseUtil.convertStringToList(resIDs);
                for (String obj : resIdFromAdmin) {
                                // contains() compares strings, so the local and admin ids must use
                                // the same number format. Ids the admin reported inside this range
                                // that have no local typed row are collected for deletion.
                                if(!resourceIdList.contains(obj))
                                   finalResIdList.add(obj);
                         }
                }

            //delete finalResIdList
            if(finalResIdList != null&& finalResIdList.size() > 0) {
                String resIdArr[] = new String[finalResIdList.size()];
                resIdArr = finalResIdList.toArray(resIdArr);
                EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
            }
            synchMissingMonitor(sw, resIDs);
        }catch(Exception ex){
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor" + ex.getMessage());
            ex.printStackTrace();
        }
    }



    /**
     * Each id is rebuilt through Long.parseLong, so only parsed numbers and commas are spliced
     * into SQL IN lists. For example, " 5, 007,,12 " becomes "5,7,12". Null gives null, a blank
     * list gives "", and a non-numeric token throws NumberFormatException.
     */
    private static String toNumericIdList(String ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String token : ids.split(",")) {
            String id = token.trim();
            if (id.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(id));
        }
        return sb.toString();
    }

    /**
     * This writes local monitors and groups whose ids are absent from the admin's list. Type "HAI"
     * rows are treated as groups and handled separately.
     */
    private static void synchMissingMonitor(Writer sw, String resourceAvailInAdmin) throws Exception{
        resourceAvailInAdmin = toNumericIdList(resourceAvailInAdmin);
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = " + resourceAvailInAdmin);
        String managedObjectInsertQuery = null;
        String parentchildMapperEntryQuery = null;
        List<String> monitorIdList = new ArrayList<String>();
        List<String> groupIdList = new ArrayList<String>();
        String managedObjectQuery = "select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("
                + resourceAvailInAdmin + ") and m.TYPE=t.RESOURCETYPE";

        ResultSet resultSet = null;
        try{
            resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
            while(resultSet.next()){
                if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))) {
                    groupIdList.add("" + resultSet.getLong("RESOURCEID"));
                }
                else{
                    monitorIdList.add("" + resultSet.getLong("RESOURCEID"));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(resultSet);
        }

        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+ monitorIdList.toString() + " GroupList " + groupIdList.toString());
        if(monitorIdList.size() > 0) {
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+System.currentTimeMillis()+ " ms :: MonitorList = "+ monitorIdList.toString());
            //insert the missing monitors
            String resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
            managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId + ")";
            writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            List<String> idList = new ArrayList<String>();
            int count = 0;
            // This walks down the parent-child hierarchy at most six levels (count 0 to 5). Each
            // pass writes the mapper rows of the current parents and the AM_ManagedObject rows of
            // their children, and those children become the next parents. The bound stops the walk
            // even when mappings form a cycle.
            while(monitorIdList.size() > 0 && count <= 5 ) {
                resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
                //sync entry in parent child mapper and child table data.
                idList = DBUtil.getAllLongValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in (" + resId + ") and PARENTID <> CHILDID", "PARENTID");
                if(idList.size() > 0) {
                    String idArr = null;
                    idArr = EnterpriseUtil.convertListToBuffer(idList);
                    parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in (" + idArr + ")";
                    writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
                    //get missing children Id
                    idList.clear();
                    idList = DBUtil.getAllLongValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in (" + idArr + ") and PARENTID <> CHILDID", "CHILDID");
                    //query to get missing child entry
                    if (idList.size() > 0) {
                        String childArr = null;
                        childArr = EnterpriseUtil.convertListToBuffer(idList);
                        managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + childArr + ")";
                        writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
                    }
                }
                monitorIdList.clear();
                // When no current id has a non-self child, idList is empty here, so the loop ends.
                // The PARENTID <> CHILDID filter keeps self-mapped rows from feeding the same id
                // back as its own next level.
                monitorIdList = idList;
                count++;
            }
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+ (System.currentTimeMillis() - t) + " ms");
        }



        // Groups get their own AM_ManagedObject rows and their direct mapper rows, one level only,
        // with no descent into children.
        if(groupIdList.size() > 0) {
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+System.currentTimeMillis()+ " ms :: groupIdList = "+ groupIdList.toString());
            String grpResId = EnterpriseUtil.convertListToBuffer(groupIdList);
            managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + grpResId + ")";
            writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in (" + grpResId + ")";
            writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+ (System.currentTimeMillis() - t) + " ms");
        }
    }

    private static void synchMasSynchUpdates(Writer sw) throws SQLException, IOException {
        StringBuilder insertQuery = new StringBuilder();
        insertQuery.append("insert into MAS_SYNCH_UPDATES values(");
        insertQuery.append(EnterpriseUtil.getManagedServerIndex());
        insertQuery.append(",'");
        // The value is true when reports sync is requested and no archive is running, or when a
        // daily report is due.
        insertQuery.append((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()) || EnterpriseUtil.getSynchDailyReport());
        insertQuery.append("');");
        // Delete is written before insert, so the receiving side keeps one row per MAS index. For
        // index 3 and true this gives "delete from MAS_SYNCH_UPDATES where MAS_ID=3;" and then
        // "insert into MAS_SYNCH_UPDATES values(3,'true');".
        sw.write("delete from MAS_SYNCH_UPDATES where MAS_ID="+EnterpriseUtil.getManagedServerIndex() + ";");
        sw.write("\n");
        sw.write(insertQuery.toString());
        sw.write("\n");
    }

    /**
     * A null id skips the table. Only rows with RESOURCEID above the admin's max are written, and
     * errors are logged, not thrown.
     */
    private static void synchAmResourceConfig(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG where RESOURCEID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_RESOURCECONFIG");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfig : Exception " + e.getMessage());
        }
    }

    private static void synchAmResourceConfigExt(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG_EXT where RESOURCEID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_RESOURCECONFIG_EXT");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfigExt : Exception " + e.getMessage());
        }
    }

    private static void synchAmApacheConfig(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        // This table is keyed by RESID rather than RESOURCEID.
        String sql = "select * from AM_APACHE_CONFIG where RESID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_APACHE_CONFIG");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmApacheConfig : Exception " + e.getMessage());
        }
    }

}
