package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.utilities.file.FileUtils;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.joor.Reflect;

/**
 * One-time database and configuration fix-up routines.
 */
public class AMServicePackFixes {

    private void updateDefaultReportEnabledAttributes() {
        if(!DBUtil.hasGlobalConfigValue("am.default.report.status.updated")) {
            try{
                List attributeList = ReportUtil.getAttributeList();
                attributeList.toString();
                StringBuilder validAttributeIds = new StringBuilder();
                for (Object attr : attributeList) {
                    try {
                        // Only numeric attribute ids are kept; they are built into the IN list
                        // directly, so non-numeric values are logged and skipped.
                        long attrId = Long.parseLong(attr.toString());
                        if (validAttributeIds.length() > 0) {
                            validAttributeIds.append(",");
                        }
                        validAttributeIds.append(attrId);
                    } catch (NumberFormatException e) {
                        AMLog.debug("AMServicePackFixes :: updateDefaultReportEnabledAttributes : Skipping non-numeric attribute id: " + attr);
                    }
                }
                // An empty IN list would produce invalid SQL, so the method returns without
                // setting the flag and retries next run.
                if(validAttributeIds.length() == 0) {
                    AMLog.debug("AMServicePackFixes :: updateDefaultReportEnabledAttributes : No valid numeric attribute ids found in list");
                    return;
                }
                // The comma is only ever written before an id, so the list cannot end with one;
                // this trim never fires.
                if (validAttributeIds.length() > 0 && validAttributeIds.charAt(validAttributeIds.length() - 1) == ',') {
                    validAttributeIds.deleteCharAt(validAttributeIds.length() - 1);
                }
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in ("+validAttributeIds.toString()+")");
                // Set only after the update succeeds; a failure leaves the flag unset so the
                // update is attempted again.
                DBUtil.insertIntoGlobalConfig("am.default.report.status.updated", "true");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * On a managed server, queues the attribute action mappings for syncing to the admin server.
     */
    private void synchAttributeActionMappertoMAS() {
        if(!DBUtil.hasGlobalConfigValue("synch.attributeactionmapper.tomas") && EnterpriseUtil.isManagedServer()){
            ResultSet rs = null;
            try{
                // Only action IDs from 10000 up to but not including 10000000 are queued for the
                // admin server.
                rs = AMConnectionPool.executeQueryStmt("select ID, ATTRIBUTE, SEVERITY, ACTIONID from  AM_ATTRIBUTEACTIONMAPPER where ACTIONID >= 10000 AND ACTIONID < 10000000");
                while(rs.next()){
                    String query =  "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values (?,?,?,?)";
                    // Every row is queued as four long-typed parameters for replay on the admin
                    // server.
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)},new String[]{"long","long","long","long"});
                }
                // Written only after all rows are queued; an exception leaves the flag unset so
                // the sync runs again next time.
                DBUtil.insertIntoGlobalConfig("synch.attributeactionmapper.tomas","true");
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }


    private void alterSharePointDCStartedTable() {
        AMConnectionPool.getInstance();
        // Unconditional and not guarded by a flag; it runs again on every call and resets
        // DCSTARTED for every SharePoint monitor.
        String query = "UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE TYPE = 'OfficeSharePointServer'";
        try{
            AMConnectionPool.executeUpdateStmt(query);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void deleteRBMTestScripts() {
       try{
           // The path is relative to the working directory, so the folder deleted depends on where
           // the server process was started.
           File folder = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test");
           if (folder.exists()) {
                FileUtils.deleteDir(folder);
            }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }

    private void insertPreDefinedThresholdForCephStorage() {
        // Admin servers skip this; the threshold is added only on managed or standalone servers.
        if(EnterpriseUtil.isAdminServer()){
            return;
        }
        try{
            if (!DBUtil.getGlobalConfigValueasBoolean("CEPH.STORAGE.HEALTH.THRESHOLDADDED")) {
                // The new threshold ID is one more than the current max; for example a max of 5000
                // gives 5001. A null max, meaning an empty table, skips the insert and leaves the
                // flag unset.
                String thresId = DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");
                if (thresId != null) {
                    int thresholdId = Integer.parseInt(thresId) + 1;
                    String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values "
                            + "(" + thresholdId + ",'Ceph Storage Overall Health State',3,'This is a preconfigured Threshold for Ceph Storage Overall Health State','QL',-1,'Ceph Storage is Down','QL',-1,'Ceph Storage is in warning state','QL',-1,'Ceph Service is Up')";
                    AMConnectionPool.executeUpdateStmt(thresholdinsert);
                    // The profile is cached before its pattern-match row is inserted.
                    AMCacheHandler.setThresholdProfileinCache(thresholdId);
                    String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values "
                            + "(" + thresholdId + ",'HEALTH_ERR','HEALTH_WARN','HEALTH_OK')";
                    AMConnectionPool.executeUpdateStmt(patternconfig);
                    DBUtil.insertIntoGlobalConfig("CEPH.STORAGE.HEALTH.THRESHOLDADDED", "true");
                }
            }
        }catch(Exception ex){
            AMLog.debug("Exception while adding Ceph Storage default threshold for Node."+ex.getMessage()); 
            ex.printStackTrace();
        }
    }
    
    private void addEntriesForURLExt() {
        ArrayList<String> mappingQueries = new ArrayList<String>();
        if (!DBUtil.getGlobalConfigValueasBoolean("URLMIGRATION")) {
            try {
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt("select ID from AM_DataCleanupInfo where TABLENAME='AM_DataCleanupInfo'");
                    // A missing cleanup row is detected by the absence of a row whose TABLENAME is
                    // 'AM_DataCleanupInfo', yet the row inserted names AM_URLData_EXT, so this
                    // check and the insert refer to different rows.
                    if (rs == null || !rs.next()) {
                        mappingQueries.add("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_URLData_EXT','COLLECTIONTIME','0','NotExecuted','3','1','5')");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    String query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=401 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        // Each parent gets mappings whose child resource is itself, one for each
                        // child attribute 53005 to 53008; rows for 405 and 409 follow the same
                        // pattern.
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53005)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53006)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53007)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53008)")  ;
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=405 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53009)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53010)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53011)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53012)")  ;
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=409 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53001)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53002)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53003)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53004)")  ;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                try{
                    // The batch runs and the flag is set even when the queries above threw part
                    // way, so mappings gathered up to that point are written and the migration is
                    // not repeated.
                    AMBatchStmtExecutor.executeBatch(mappingQueries);
                }catch(Exception ex){
                 ex.printStackTrace();   
                }
                // Set after the batch attempt whatever its outcome, since batch failures are
                // caught just above.
                DBUtil.insertIntoGlobalConfig("URLMIGRATION", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void insertRCAMapperForMsSQL() {
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='MSSQL-DB-server'";
        ResultSet rs = null;
        PreparedStatement addRCAPS = null;
        try {
            addRCAPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER VALUES(?,?,?,?)");
            // The prepared statement is opened before the flag is checked, so it is created, and
            // closed in finally, even when nothing is inserted.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mssql.pagelifeexp.rcaAdded")) {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int resourceId = rs.getInt(1);
                    addRCAPS.setLong(1, resourceId);
                    // Each MSSQL server maps attribute 3101 to its own attribute 3164; a batch
                    // failure leaves the flag unset.
                    addRCAPS.setLong(2, 3101);
                    addRCAPS.setLong(3, resourceId);
                    addRCAPS.setLong(4, 3164);
                    addRCAPS.addBatch();
                }
                addRCAPS.executeBatch();
                addRCAPS.clearBatch();
                DBUtil.insertIntoGlobalConfig("am.mssql.pagelifeexp.rcaAdded","true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, addRCAPS);
        }
    }


    private void insertRCAMapperForWindows() {
        String query = "SELECT HAID,RESOURCEID,AM_ManagedObject.TYPE FROM AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE IN ('Windows 8','Windows 2012')";
        ResultSet rs = null;
        long haid,resId;
        PreparedStatement addRCAPS = null;
        long availabilityID;
        try {
            addRCAPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER VALUES(?,?,?,?)");
            if (!DBUtil.getGlobalConfigValueasBoolean("am.win8_win2012.rcaAdded")) {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    try{
                        haid = rs.getLong(1);
                        resId = rs.getLong(2);
                        // Any type other than "Windows 8" is taken as Windows 2012, which holds
                        // because the query selects only those two types.
                        availabilityID = rs.getString(3).equals("Windows 8") ? 40572 : 40602;
                        addRCAPS.setLong(1, haid);
                        addRCAPS.setLong(2, 17);
                        addRCAPS.setLong(3, resId);
                        addRCAPS.setLong(4, availabilityID);
                        // Rows are executed one at a time, not batched, so a duplicate mapping
                        // fails only its own insert and the loop continues.
                        addRCAPS.execute();
                    }catch(SQLException sqe){
                        // duplicate mappings are expected and not reported
                        if(sqe.getMessage() == null || sqe.getMessage().toLowerCase().indexOf("duplicate") == -1)
                        sqe.printStackTrace();
                    }    
                }
                // The flag is set even if individual inserts failed, so rows that failed are not
                // retried on a later run.
                DBUtil.insertIntoGlobalConfig("am.win8_win2012.rcaAdded","true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, addRCAPS);
        }
    }

    public static void cacheHostResourceIds(){
        // Admin servers skip caching host resource ids.
        if(EnterpriseUtil.isAdminServer()){
            return;
        }
        ResultSet rs = null;
        StringBuilder queryBuilder = new StringBuilder();
        try{
            queryBuilder.append("SELECT RESOURCENAME,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ").append(Constants.serverTypesAndItsChildTypes);
            rs=AMConnectionPool.executeQueryStmt(queryBuilder.toString());
            while(rs.next()){
                String resName = rs.getString(1);
                int resId = rs.getInt(2);
                // The cache setter is called by reflection using its class name as a string, so
                // renaming that class or method breaks this at run time, not at compile time.
                Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("setResourceIdInCache", resName, resId);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private static void insertDiagnosticConfig(){
        ResultSet rs = null;
        try{
            int maxId  =  -1;
            boolean isAnyNewQueryAdded = false;
            ArrayList<String> diagConfFrmDb = null;
            String query = null;
            Enumeration e = null;
            Properties diagConfFrmProps = AppManagerUtil.loadDiagnosticConfigFile();
            if(diagConfFrmProps == null || diagConfFrmProps.size() == 0){
                AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(). No queires found in diagnosticconfig properties file.");
                return;
            }
            diagConfFrmDb = AppManagerUtil.getDiagnosticNames();
            String t = null;
            // Only keys from the properties file that are not yet in the database count as new;
            // one such key is enough to proceed.
            if(diagConfFrmDb.size() != 0){
                e = diagConfFrmProps.keys();
                while(e.hasMoreElements()){
                    t = (String)e.nextElement();
                    if(!diagConfFrmDb.contains(t)){
                        isAnyNewQueryAdded = true;
                        break;
                    }
                }
            }else{
                isAnyNewQueryAdded = true;
                // With no diagnostics in the database yet, numbering starts from the distributed
                // start resource id instead of the table's MAX, so the MAX query below is skipped.
                maxId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            }
            AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(): isAnyNewQueryAdded ===> "+isAnyNewQueryAdded);
            if(!isAnyNewQueryAdded){
                return;
            }
            if(maxId == -1){
                rs = AMConnectionPool.executeQueryStmt("SELECT MAX(DIAGNOSTICID) FROM AM_DIAGNOSTIC_CONF");
                if (rs.next()) {
                    maxId =  rs.getInt(1);
                }
                AMConnectionPool.closeResultSet(rs);
            }
            AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(): maxId ===> "+maxId);
            // A maxId still at -1 means no starting ID could be determined, and nothing is
            // inserted.
            if(maxId == -1){
                return;
            }
            e = diagConfFrmProps.keys();
            String key = null;
            while(e.hasMoreElements()){
                key = (String)e.nextElement();
                if(!diagConfFrmDb.contains(key)){
                    // IDs are handed out by incrementing from the starting point, so each new
                    // diagnostic query gets a distinct DIAGNOSTICID; for example with maxId 120
                    // and two new keys, the queries get 121 and 122.
                    maxId++;
                    query = diagConfFrmProps.getProperty(key);
                    // Each properties value is a full SQL statement carrying the #ID# placeholder;
                    // replaceAll treats the first argument as a regex, which here matches the
                    // literal text.
                    query = query.replaceAll("#ID#", String.valueOf(maxId));
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * On the admin server, sets the global config flag to trigger actions from the admin server for monitors.
     */
    public void triggerActionFromAdminForMonitors(){
        try{
            // The admin check follows the flag check, so a non-admin server still reads the flag
            // but never writes it.
            if(!DBUtil.hasGlobalConfigValue("am.server.actionTriggerInAdmin.enabled") && EnterpriseUtil.isAdminServer()){
                DBUtil.insertIntoGlobalConfig("am.server.actionTriggerInAdmin.enabled", "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * To handle upgrade related entries for clusters.
     */
    public void handleWindowsClusterEntries(){
        insertWMIConfigDetailsForCluster();
        // Cluster default thresholds are inserted only on non-admin servers; the WMI config step
        // runs on all servers.
        if(!EnterpriseUtil.isAdminServer()){
            insertDefaultClusterThresholds();
        }
    }

}
