package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.stream.Collectors;

public class WindowsOsSpecificAttributeMigrator {

    private static HashMap<Integer, String> resourceIdVsOSType = new HashMap<>();

    private static Vector<Integer> concurrentResids = new Vector<>();

    private int resourceId;
    private String currentOsName;
    private String updatedOsName;
    private String resourceName;
    private String modeOfMonitoring;
    private boolean performImmediate = true;
    private HashMap<Integer, Integer> oldVsNewAttributeIDs = new HashMap<>();
    private String commaSeperatedNewAttributes;
    private String commaSeperatedCategoryIDs;
    private boolean attributesUpdateSuccessful = false;
    private ArrayList<String> queriesToExecute = new ArrayList<>();
    private ArrayList<String> queriesToSynch = new ArrayList<>();
    private HashMap<Integer, Integer> oldVsNewThresholdMapper = new HashMap<>();
    private HashMap<Integer, Integer> oldVsNewAnomalyResourceAttrMapper = new HashMap<>();
    private HashMap<Integer, Integer> oldVsNewAlert = new HashMap<>();

    /**
     * @param resourceId       Resource ID of the WServer instance
     * @param resourceName     Resource Name of the WServer instance
     * @param currentOsName    Old OS Name
     * @param modeOfMonitoring Mode of monitoring
     */
    public WindowsOsSpecificAttributeMigrator(int resourceId, String resourceName, String currentOsName, String modeOfMonitoring) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.currentOsName = currentOsName;
        this.modeOfMonitoring = modeOfMonitoring;
    }

    public void setUpdatedOsName(String updatedOsName) {
        this.updatedOsName = updatedOsName;
    }

    public void setPerformImmediate(boolean performImmediate) {
        this.performImmediate = performImmediate;
    }

    public boolean isAttributesUpdateSuccessful() {
        return attributesUpdateSuccessful;
    }

    public String getUpdatedOsName() {
        return updatedOsName;
    }

    private boolean paramsValidForMigration() {
        if (resourceId > 0 && SecurityUtil.isValid(resourceName) && SecurityUtil.isValid(currentOsName)
                && SecurityUtil.isValid(updatedOsName) && SecurityUtil.isValid(modeOfMonitoring)
                && (Constants.server_windows.contains(currentOsName) && Constants.server_windows.contains(updatedOsName))) {
            return true;
        }
        AMLog.serverOut("[WindowsAttributeMigration] Invalid params specified for migration. ["
                + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
        return false;
    }

    private boolean isTimingProperForMigration() {
        long productStartedTime = AMDiagnoseUtil.getServerStartTime();
        if (productStartedTime != 0 && System.currentTimeMillis() > (productStartedTime + getInitalDelay())) {
            return true;
        }
        AMLog.serverOut("[WindowsAttributeMigration] Time is not proper for migration. ProductStartTime " + productStartedTime + ". ["
                + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
        return false;
    }

    private static synchronized boolean isAllowedWhenConcurrency(int resourceId) {
        if (concurrentResids.isEmpty()) {
            concurrentResids.add(resourceId);
            return true;
        }
        return false;
    }

    private int getInitalDelay() {
        return Integer.parseInt(System.getProperty("am.win.os.attr.migration.delay.mins", "30")) * 60 * 1000;
    }

    public static void addResourceIDToCheckForMigration(int resourceId, String osNameCollected) {
        resourceIdVsOSType.put(resourceId, osNameCollected);
    }

    private static void removeResIDFromOsTypeCache(int resourceId) {
        resourceIdVsOSType.remove(resourceId);
    }

    public static boolean isOSNameCollected(int resourceId) {
        return resourceIdVsOSType.containsKey(resourceId);
    }

    public static String getCollectedOSName(int resourceId) {
        return resourceIdVsOSType.get(resourceId);
    }

    /**
     * This method will be invoked only on admin server
     *
     * @param resourceId - Resource ID of Admin Server
     * @param currentOS - Current OS-name
     * @param updatedOS - Updated OS-name
     */
    public static void performAdminServerSpecificMigrations(int resourceId, String currentOS, String updatedOS) {
        try {
            String mode = "-"; //Fetching Mode is not needed
            String resourceName = "-"; //Fetching resourceName is not needed

            WindowsOsSpecificAttributeMigrator migratorObj = new WindowsOsSpecificAttributeMigrator(resourceId, resourceName, currentOS, mode);
            migratorObj.setUpdatedOsName(updatedOS);

            if (!migratorObj.paramsValidForMigration()) {
                return;
            }

            if (currentOS.equals(updatedOS)) {
                AMLog.serverOut("[WindowsAttributeMigration] [EE-Admin] OS name existing and updated is same. " + "[" + resourceId + ", '" + resourceName + "', '" + currentOS + "', '" + updatedOS + "', '" + mode + "']");
                return;
            }
            migratorObj.populateAttributeMappingToMigrate();
            migratorObj.migrateWidgetTypesTable();

            //Execute Queries
            boolean isBatchCompleted = migratorObj.executeAsBatchQuery(migratorObj.queriesToExecute);
            AMLog.serverOut("[WindowsAttributeMigration] [EE-Admin] Migration status:" + isBatchCompleted);
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [performAdminServerSpecificMigrations] [EE-Admin] [Exception] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Migrates the attribute references of this resource from the current OS type to the updated OS type.
     */
    public void performMigration() {
        try {
            if (!isAllowedWhenConcurrency(resourceId)) {
                AMLog.serverOut("[WindowsAttributeMigration] Migration already in progress for resids => " + concurrentResids);
                return;
            }
            if (!paramsValidForMigration()) {
                removeResIDFromOsTypeCache(resourceId);
                return;
            }
            if (currentOsName.equals(updatedOsName)) {
                removeResIDFromOsTypeCache(resourceId);
                AMLog.serverOut("[WindowsAttributeMigration] OS name existing and updated is same. " + "[" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
                return;
            }
            if (!this.performImmediate && !isTimingProperForMigration()) {
                return;
            }
            AMLog.serverOut("[WindowsAttributeMigration] Performing migration. [" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
            long start = System.currentTimeMillis();

            //Populate attributes to migrate
            this.populateAttributeMappingToMigrate();

            //Update Resource Type in Resource Table
            String updateAMManagedObjectSynchQuery = "UPDATE AM_ManagedObject SET TYPE='" + this.updatedOsName + "' WHERE RESOURCEID=" + this.resourceId + " AND TYPE='" + this.currentOsName + "';";
            PreparedStatement updateAMManagedObjectPs = null;
            try {
                updateAMManagedObjectPs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=? AND TYPE=?;");
                updateAMManagedObjectPs.setString(1, this.updatedOsName);
                updateAMManagedObjectPs.setLong(2, this.resourceId);
                updateAMManagedObjectPs.setString(3, this.currentOsName);
                AMConnectionPool.executeUpdateStmt(updateAMManagedObjectPs);
            } finally {
                AMConnectionPool.closePreparedStatement(updateAMManagedObjectPs);
            }
            queriesToSynch.add(updateAMManagedObjectSynchQuery);

            //..migrate RCAMApper and RCARulesMapper table
            this.migrateRCAMApperTable();
            this.migrateRCARulesMapper();

            //..migrate AttributeThresholdMapper table uses ThresholdCache and update-it as well
            this.migrateAttributeThresholdMapper();

            //..migrate ConsecutivePollsData tables
            this.migrateConsecutivePollsDataTable();

            //Migrate Anomaly Resource Attribute ID mapper
            this.migrateAnomalyResourceAttributeMapper();

            //Migrate Anomaly Mapper table
            this.migrateAnomalyMapper();

            //Migrate for Retry Config Table
            this.migrateRetryConfigTable();

            //Migrate for Action Mapper and Status Table
            this.migrateAttributeActionMapper();
            this.migrateAttributeActionStatusTable();

            //Migrate Alerts and Event Table
            this.migrateAlertTable();
            this.migrateEventTable();

            //Migrate for WidgetTypes
            this.migrateWidgetTypesTable();

            //Update CollectData table
            String updateCollectDataSynchQuery = "UPDATE CollectData SET RESOURCETYPE='" + this.updatedOsName + "' WHERE RESOURCENAME='" + toSqlLiteralContent(this.resourceName) + "' AND RESOURCETYPE='" + this.currentOsName + "'";
            PreparedStatement updateCollectDataPs = null;
            try {
                updateCollectDataPs = AMConnectionPool.getPreparedStatement("UPDATE CollectData SET RESOURCETYPE=? WHERE RESOURCENAME=? AND RESOURCETYPE=?");
                updateCollectDataPs.setString(1, this.updatedOsName);
                updateCollectDataPs.setString(2, this.resourceName);
                updateCollectDataPs.setString(3, this.currentOsName);
                AMConnectionPool.executeUpdateStmt(updateCollectDataPs);
            } finally {
                AMConnectionPool.closePreparedStatement(updateCollectDataPs);
            }
            queriesToSynch.add(updateCollectDataSynchQuery + " AND WEBNMS='" + EnterpriseUtil.getManagedServerIndex() + "'");


            String updateNMSManagedObjectSynchQuery = "UPDATE ManagedObject SET TYPE='" + this.updatedOsName + "' WHERE NAME='" + toSqlLiteralContent(this.resourceName) + "' AND TYPE='" + this.currentOsName + "'";
            PreparedStatement updateNMSManagedObjectPs = null;
            try {
                updateNMSManagedObjectPs = AMConnectionPool.getPreparedStatement("UPDATE ManagedObject SET TYPE=? WHERE NAME=? AND TYPE=?");
                updateNMSManagedObjectPs.setString(1, this.updatedOsName);
                updateNMSManagedObjectPs.setString(2, this.resourceName);
                updateNMSManagedObjectPs.setString(3, this.currentOsName);
                AMConnectionPool.executeUpdateStmt(updateNMSManagedObjectPs);
            } finally {
                AMConnectionPool.closePreparedStatement(updateNMSManagedObjectPs);
            }
            queriesToSynch.add(updateNMSManagedObjectSynchQuery + " AND OWNERNAME='" + EnterpriseUtil.getManagedServerIndex() + "'");

            this.migrateAMHealthAlertData();

            this.migrateArchivalTables(); //For Archival data
            this.takeBackupOfQueries();

            //Execute Queries
            boolean isBatchCompleted = executeAsBatchQuery(queriesToExecute);
            if (isBatchCompleted) {
                this.updateAllCaches();
                this.synchAllTheQueries();
                //Calling threshold config migration API for the threshold profile associated to resources.
                try {
                    AMPredefinedThresholdConfiguration.updateThreshold(resourceId);
                } catch (Exception et) {
                    et.getMessage();
                }
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceId);
                //check if it has any child list mapped to resid as parent
                ArrayList childMOIDs = DBUtil.getChildIdsFromParentChildMapper(resourceId);
                for (Object id: childMOIDs) {
                    try {
                        int childMOResID = Integer.parseInt(id.toString());
                        AMPredefinedThresholdConfiguration.updateThreshold(childMOResID);
                        ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childMOResID);
                    } catch (Exception e) {
                        AMLog.serverOut("[WindowsAttributeMigration] [Exception] [ChildMOTemplateAssociation] MO-ResourceID : "+id+" :: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                //associate new windows templates
				AMProcessTemplateManager.associateNewServerToTemplate(updatedOsName, resourceId, modeOfMonitoring);
                this.attributesUpdateSuccessful = true;
            }

            long end = System.currentTimeMillis();
            AMLog.serverOut("[WindowsAttributeMigration][Completed] Status:" + this.attributesUpdateSuccessful + " , Time taken " + (end - start) + "ms");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAttributesForOSUpdate] :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (concurrentResids.contains(resourceId)) {
                concurrentResids.remove(Integer.valueOf(resourceId));
                AMLog.serverOut("[WindowsAttributeMigration] value " + resourceId + " removed" + " concurrentResids => " + concurrentResids);
            }
        }
        removeResIDFromOsTypeCache(resourceId); //Removing only after invoking threshold profile associated!
    }

    private void migrateArchivalTables() throws Exception {
        ArrayList<String> archivalTablesToBeUpdated = this.getArchivalTableNames();

        for (String tableName : archivalTablesToBeUpdated) {
            try {
                this.updateArchiveTable(tableName, "ATTRIBUTEID", "RESID");
            } catch (Exception e) {
                AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateArchivalTables] :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void updateArchiveTable(String tableName, String attrColumnName, String resourceIDColumn) throws Exception {
        try {
            ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate(tableName, attrColumnName, resourceIDColumn);

            if (attributeIdsToUpdated.isEmpty()) {
                return;
            }

            HashMap<Integer, Integer> archivalAttrMappingToUpdate = getArchivalAttributeMappingToUpdate(attributeIdsToUpdated);
            for (Integer oldAttrId : attributeIdsToUpdated) {
                if (archivalAttrMappingToUpdate.containsKey(oldAttrId)) {
                    int newAttrID = archivalAttrMappingToUpdate.get(oldAttrId);
                    tableName = AMSecurityUtil.matchTableNamePattern(tableName);
                    String pgsqlQuery = "UPDATE " + tableName + " T SET ATTRIBUTEID = " + newAttrID + " WHERE "
                            + "NOT EXISTS (SELECT 1 FROM " + tableName + " WHERE ATTRIBUTEID = " + newAttrID + " AND "
                            + "RESID=T.RESID AND ARCHIVEDTIME=T.ARCHIVEDTIME AND DURATION=T.DURATION AND "
                            + "T.ATTRIBUTEID=" + oldAttrId + ") AND T.ATTRIBUTEID = " + oldAttrId + " AND T.RESID="+ this.resourceId +";";

                    String mssqlQuery = "UPDATE T1 SET T1.ATTRIBUTEID=" + newAttrID + " FROM " + tableName + " "
                            + "AS T1 WHERE NOT EXISTS (SELECT 1 FROM " + tableName + " AS T2 WHERE "
                            + "T1.RESID = T2.RESID AND T1.DURATION = T2.DURATION AND T1.ARCHIVEDTIME = T2.ARCHIVEDTIME "
                            + "AND T1.ATTRIBUTEID=" + oldAttrId + " AND T2.ATTRIBUTEID=" + newAttrID + ") AND "
                            + "T1.ATTRIBUTEID=" + oldAttrId + " "
                            + "AND T1.RESID="+ this.resourceId +";";

                    if (DBQueryUtil.isPgsql()) {
                        this.queriesToExecute.add(pgsqlQuery);
                    } else {
                        this.queriesToExecute.add(mssqlQuery);
                    }
                    if (EnterpriseUtil.isManagedServer()) { //No Need for Admin server
                        if (DBQueryUtil.isAdminPgsql()) {
                            this.queriesToSynch.add(pgsqlQuery);
                        } else {
                            this.queriesToSynch.add(mssqlQuery);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception("Error while migrating table " + tableName, e);
        }
    }

    private HashMap<Integer, Integer> getArchivalAttributeMappingToUpdate(ArrayList<Integer> idsToUpate) throws NmsStorageException, UserTransactionException, SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap<Integer, Integer> attributeMapping = new HashMap<>();
        String commaSeperatedIdsToUpdate = idsToUpate.toString().substring(1, idsToUpate.toString().length() - 1);

        try {
            String query = "SELECT ATTR.ATTRIBUTEID, NEWATTR.ATTRIBUTEID FROM AM_ATTRIBUTES ATTR, AM_ATTRIBUTES NEWATTR "
                    + "WHERE ATTR.ATTRIBUTEID IN (" + commaSeperatedIdsToUpdate + ") AND ATTR.ATTRIBUTE=NEWATTR.ATTRIBUTE AND NEWATTR.RESOURCETYPE=?"
                    + " AND ATTR.ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ")";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                attributeMapping.put(rs.getInt(1), rs.getInt(2));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attributeMapping;
    }

    private void migrateRCAMApperTable() {

        ResultSet existingEntriesRS = null;
        try {
            ArrayList<String> mapperEntriesWithNewAttributes = new ArrayList<>();
            ArrayList<String> mapperEntriesWithOldAttributes = new ArrayList<>();

            Set<Integer> oldAttrs = this.oldVsNewAttributeIDs.keySet();
            Collection<Integer> newAttrs = this.oldVsNewAttributeIDs.values();

            int parentResID, parentResAttributeID, childResID, childResAttributeID;
            int newParentResAttributeID, newChildResAttributeID;

            existingEntriesRS = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + this.resourceId + " OR CHILDRESOURCEID=" + this.resourceId);
            while (existingEntriesRS.next()) {
                parentResID = existingEntriesRS.getInt(1);
                parentResAttributeID = existingEntriesRS.getInt(2);
                childResID = existingEntriesRS.getInt(3);
                childResAttributeID = existingEntriesRS.getInt(4);

                if (newAttrs.contains(parentResAttributeID) || newAttrs.contains(childResAttributeID)) {
                    String query = "INSERT INTO AM_RCAMAPPER VALUES(" + parentResID + "," + parentResAttributeID + "," + childResID + "," + childResAttributeID + ")";//Already Updated Entry
                    mapperEntriesWithNewAttributes.add(query);
                    continue;

                } else if (oldAttrs.contains(parentResAttributeID) || oldAttrs.contains(childResAttributeID)) {
                    newParentResAttributeID = oldVsNewAttributeIDs.getOrDefault(parentResAttributeID, parentResAttributeID);
                    newChildResAttributeID = oldVsNewAttributeIDs.getOrDefault(childResAttributeID, childResAttributeID);

                    String query = "INSERT INTO AM_RCAMAPPER VALUES(" + parentResID + "," + newParentResAttributeID + "," + childResID + "," + newChildResAttributeID + ");";
                    mapperEntriesWithOldAttributes.add(query);
                }
            }

            //Add Delete Query to queries list
            queriesToExecute.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + this.resourceId + " OR CHILDRESOURCEID=" + this.resourceId);

            if (!mapperEntriesWithNewAttributes.isEmpty()) {
                queriesToExecute.addAll(mapperEntriesWithNewAttributes);
            } else if (!mapperEntriesWithOldAttributes.isEmpty()) {
                queriesToExecute.addAll(mapperEntriesWithOldAttributes);
				String extraAttributes = "INSERT INTO AM_RCAMAPPER SELECT " + this.resourceId + ", DEP.PARENTID, " + this.resourceId + ", DEP.CHILDID FROM AM_ATTRIBUTES NEW LEFT JOIN AM_ATTRIBUTES OLD ON NEW.RESOURCETYPE='" + this.updatedOsName + "' AND OLD.RESOURCETYPE='" + this.currentOsName + "' AND ((OLD.ATTRIBUTE<>'EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE) OR (OLD.ATTRIBUTE='EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE AND OLD.DISPLAYNAME=NEW.DISPLAYNAME)) INNER JOIN AM_ATTRIBUTESDEPENDENCY DEP ON DEP.CHILDID=NEW.ATTRIBUTEID WHERE NEW.RESOURCETYPE='" + this.updatedOsName + "' AND OLD.RESOURCETYPE IS NULL";
				queriesToExecute.add(extraAttributes);
            }
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateRCAMApperTable] :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(existingEntriesRS);
        }
    }

    private void migrateRCARulesMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_RCARULESMAPPER WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTE IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_RCARULESMAPPER", "ATTRIBUTE", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_RCARULESMAPPER SET ATTRIBUTE=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTE=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }
            queriesToExecute.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTE NOT IN (" + this.commaSeperatedNewAttributes + ", " + FaultUtil.ERROR_IDS.toString().replaceAll("[\\[\\] ]", "") + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateRCARulesMapper] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAttributeActionMapper() throws SQLException {
        try {
            //Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTE IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_ATTRIBUTEACTIONMAPPER", "ATTRIBUTE", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE=" + newAttributId + " WHERE ID=" + this.resourceId + " AND ATTRIBUTE=" + attrId;
                        queriesToExecute.add(updateQuery);

                        if (EnterpriseUtil.isManagedServer()) {
                            this.queriesToSynch.add(updateQuery);
                        }
                    }
                }
            }

            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTE NOT IN (" + this.commaSeperatedNewAttributes + ", " + FaultUtil.ERROR_IDS.toString().replaceAll("[\\[\\] ]", "") + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAttributeActionMapper] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAttributeActionStatusTable() throws SQLException {
        try {
            //Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_ATTRIBUTEACTIONSTATUS", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ", " + FaultUtil.ERROR_IDS.toString().replaceAll("[\\[\\] ]", "") + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAttributeActionStatusTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateConsecutivePollsDataTable() throws SQLException {
        try {
            //Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_CONSECUTIVE_POLLSDATA", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId;

                        queriesToExecute.add(updateQuery);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ", " + FaultUtil.ERROR_IDS.toString().replaceAll("[\\[\\] ]", "") + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateConsecutivePollsDataTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateRetryConfigTable() throws SQLException {
        try {
            //Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_RETRIES_CONFIG WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_RETRIES_CONFIG", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_RETRIES_CONFIG SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_RETRIES_CONFIG WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAttributeActionStatusTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAttributeThresholdMapper() throws SQLException {
        try {//Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTE IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Delete old-attribute and move to another !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_ATTRIBUTETHRESHOLDMAPPER", "ATTRIBUTE", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        //Get previous Threshold Configuration ID
                        String thresholdIdStr = AMCacheHandler.getThresholdId(String.valueOf(this.resourceId), attrId.toString());
                        if (thresholdIdStr != null) {
                            int thresholdID = Integer.parseInt(thresholdIdStr);

                            String deleteQuery = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTE=" + attrId + ";";
                            String insertQuery = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES (" + this.resourceId + ", " + newAttributId + "," + thresholdID + ");";

                            queriesToExecute.add(deleteQuery);
                            queriesToExecute.add(insertQuery);

                            if(EnterpriseUtil.isManagedServer() && thresholdID >= 10000 && thresholdID < 10000000){
                                queriesToSynch.add(deleteQuery);
                                queriesToSynch.add(insertQuery);
                            }
                        }
                        oldVsNewThresholdMapper.put(attrId, newAttributId);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTE NOT IN (" + this.commaSeperatedNewAttributes + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAttributeThresholdMapper] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAnomalyResourceAttributeMapper() throws SQLException {
        try {//Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER",
                        "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        String updateQuery = "UPDATE AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId + ";";
                        queriesToExecute.add(updateQuery);

                        queriesToSynch.add(updateQuery);

                        oldVsNewAnomalyResourceAttrMapper.put(attrId, newAttributId);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAnomalyResourceAttributeMapper] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAnomalyMapper() throws SQLException {
        try {  //Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_ANOMALYTHRESHOLDMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_ANOMALYTHRESHOLDMAPPER", "ATTRIBUTEID", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID=" + newAttributId + " WHERE ID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER WHERE ID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ");");
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAnomalyMapper] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateWidgetTypesTable() throws SQLException {
        try {//Check already whether new attribute ID exists in table
            String query = "SELECT COUNT(*) FROM AM_WIDGET_ALLTYPES WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID IN (" + this.commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("AM_WIDGET_ALLTYPES", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_WIDGET_ALLTYPES SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }
            //After updating, delete strays
            queriesToExecute.add("DELETE FROM AM_WIDGET_ALLTYPES WHERE RESOURCEID=" + this.resourceId + " AND ATTRIBUTEID NOT IN (" + this.commaSeperatedNewAttributes + ");");

        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateWidgetTypesTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAlertTable() throws SQLException {
        try {
            //Check already whether new category ID exists in table
            String query = "SELECT COUNT(*) FROM Alert WHERE SOURCE=" + this.resourceId + " AND CATEGORY IN (" + this.commaSeperatedCategoryIDs + ");";
            boolean isNewAttributeExists = this.getRowCount(query) > 0;

            if (!isNewAttributeExists) { //No-New-Attribute Exists. Update old-attribute with new-one !
                ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("Alert", "CATEGORY", "SOURCE");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        String newEntity = this.resourceId + "_" + newAttributId;
                        String updateQuery = "UPDATE Alert SET CATEGORY='" + newAttributId + "', ENTITY='" + newEntity + "'"
                                + " WHERE SOURCE=" + this.resourceId + " AND CATEGORY='" + attrId + "'";

                        queriesToExecute.add(updateQuery);
                        queriesToSynch.add(updateQuery);
                        this.oldVsNewAlert.put(attrId, newAttributId);
                    }
                }
            }
            //After updating, delete strays
            String alertStrayRemovalQuery = "DELETE FROM Alert WHERE SOURCE=" + this.resourceId + " AND CATEGORY NOT IN (" + this.commaSeperatedCategoryIDs + ", " + FaultUtil.ERROR_IDS.stream().map(id -> " '" + id + "'").collect(Collectors.joining(",")) + ");";
            queriesToExecute.add(alertStrayRemovalQuery);
            queriesToSynch.add(alertStrayRemovalQuery);

        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAlertTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateEventTable() throws SQLException {
        try {
            ArrayList<Integer> attributeIdsToUpdated = this.fetchAttributesToUpdate("Event", "CATEGORY", "SOURCE");

            if (!attributeIdsToUpdated.isEmpty()) {
                for (Integer attrId : attributeIdsToUpdated) {
                    if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                        continue;
                    }
                    int newAttributId = oldVsNewAttributeIDs.get(attrId);

                    String newEntity = this.resourceId + "_" + newAttributId;
                    String updateQuery = "UPDATE Event SET CATEGORY='" + newAttributId + "', ENTITY='" + newEntity + "' WHERE SOURCE=" + this.resourceId + " AND CATEGORY='" + attrId + "'";

                    queriesToExecute.add(updateQuery);
                    queriesToSynch.add(updateQuery);
                }
            }
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateEventTable] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAMHealthAlertData() throws NmsStorageException, UserTransactionException, SQLException {
        try {
            String newHealthID = Constants.getHealthIDForOS(updatedOsName);
            String query = "UPDATE AM_HEALTH_ALERTDATA SET ATTRIBUTEID=" + newHealthID + " WHERE RESID=" + this.resourceId;
            queriesToExecute.add(query);
            queriesToSynch.add(query);
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [migrateAMHealthAlertData] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static String toSqlLiteralContent(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private String getNewCategoryIDs() {
        StringJoiner joiner = new StringJoiner("','");

        for (Integer attrId : this.oldVsNewAttributeIDs.values()) {
            joiner.add(attrId.toString());
        }
        return ("'" + joiner.toString() + "'");
    }

    private int getRowCount(String query) throws SQLException {
        ResultSet rs = null;
        int rowCount = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return rowCount;
    }

    private ArrayList<Integer> fetchAttributesToUpdate(String tableName, String attrColumnName, String resourceIDColumn) throws SQLException {
        ArrayList<Integer> attributeIdsToUpdated = new ArrayList<>();
        ResultSet rs = null;
        try {
            tableName = AMSecurityUtil.matchTableNamePattern(tableName);
            String query = "SELECT DISTINCT(" + attrColumnName + ") FROM " + tableName + " WHERE " + resourceIDColumn + "=" + this.resourceId;
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                attributeIdsToUpdated.add(rs.getInt(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return attributeIdsToUpdated;
    }

    private void populateAttributeMappingToMigrate() throws Exception {

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT OLD.ATTRIBUTEID, NEW.ATTRIBUTEID FROM AM_ATTRIBUTES OLD, AM_ATTRIBUTES NEW WHERE"
                    + " OLD.RESOURCETYPE=? AND NEW.RESOURCETYPE=? AND ((OLD.ATTRIBUTE<>'EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE) OR (OLD.ATTRIBUTE='EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE AND OLD.DISPLAYNAME=NEW.DISPLAYNAME))";
            ps = AMConnectionPool.getPreparedStatement(query);

            ps.setString(1, this.currentOsName);
            ps.setString(2, this.updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                if (rs.getInt(1) != rs.getInt(2)) { //Ignore same old & new attributes
                    this.oldVsNewAttributeIDs.put(rs.getInt(1), rs.getInt(2));
                }
            }

            if (this.oldVsNewAttributeIDs.isEmpty()) {
                throw new Exception("Populated attribute map is empty. Hence migration stopped."); //Nothing to map, stop the process
            }

            this.commaSeperatedNewAttributes = this.oldVsNewAttributeIDs.values().toString();//get the commaSeperated value of all new attibutes from Map
            this.commaSeperatedNewAttributes = this.commaSeperatedNewAttributes.substring(1, this.commaSeperatedNewAttributes.length() - 1); //To build query easily!

            this.commaSeperatedCategoryIDs = this.getNewCategoryIDs();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private ArrayList<String> getArchivalTableNames() throws SQLException, NmsStorageException, UserTransactionException {

        ArrayList<String> archivalTablesToBeUpdated = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT DISTINCT(EXT.ARCHIVEDDATA_TABLENAME) FROM AM_ATTRIBUTES OLD, AM_ATTRIBUTES NEW,"
                    + " AM_ATTRIBUTES_EXT EXT WHERE OLD.ATTRIBUTE=NEW.ATTRIBUTE AND "
                    + "OLD.RESOURCETYPE=? AND NEW.RESOURCETYPE=? AND EXT.ISARCHIVEING=1 AND OLD.ATTRIBUTEID=EXT.ATTRIBUTEID";
            ps = AMConnectionPool.getPreparedStatement(query);

            ps.setString(1, this.currentOsName);
            ps.setString(2, this.updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                archivalTablesToBeUpdated.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return archivalTablesToBeUpdated;
    }

    private boolean executeAsBatchQuery(ArrayList<String> queries) {
        if (queries == null || queries.isEmpty()) {
            AMLog.serverOut("[WindowsAttributeMigration] [executeAsBatchQuery] :: Invalid/Empty Query List:" + queries);
            return false;
        }
        Statement stmt = null;
        boolean queriesExecuted = false;
        int[] batchResult = {};

        try {
            stmt = AMConnectionPool.getConnection().createStatement(); //Creating stmt.from connection !!!

            for (String query : queries) {
                stmt.addBatch(query);
            }

            batchResult = stmt.executeBatch();
            stmt.clearBatch();
            queriesExecuted = true;
        } catch (Exception e) {
            if (e instanceof BatchUpdateException) {
                List<String> failedQueries = AMBatchStmtExecutor.filterFailedQueries(queries, (BatchUpdateException) e);
                AMLog.serverOut("[WindowsAttributeMigration] [Exception] [executeAsBatchQuery] Failed Queries => " + failedQueries);
            }
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [executeAsBatchQuery] :: BatchResult:" + Arrays.toString(batchResult) + " :: " + e.getMessage());
            e.printStackTrace();
            return queriesExecuted;
        } finally {
            AMConnectionPool.closeStatement(stmt);
        }
        return queriesExecuted;
    }

    private void updateAllCaches() {
        try {
            //Alert Cache Update
            for (Integer attrId : this.oldVsNewAlert.keySet()) {
                int newAttributId = this.oldVsNewAlert.get(attrId);
                String oldEntity = this.resourceId + "_" + attrId;
                String newEntity = this.resourceId + "_" + newAttributId;

                HashMap<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(oldEntity);
                if (alertInfo != null) {
                    int previousSeverity = alertInfo.get("PREVIOUSSEVERITY");
                    int severity = alertInfo.get("SEVERITY");
                    AMEventRelationHandler.setAlertCache(newEntity, previousSeverity, severity);
                    AMEventRelationHandler.removeAlertCache(oldEntity);
                }

                HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(oldEntity);
                if (eventInfo != null) {
                    AMCacheHandler.events.put(newEntity, eventInfo);
                    AMCacheHandler.events.remove(oldEntity);

                    HashSet<String> hset = FaultUtil.getAllEntitys(this.resourceId);
                    hset.add(newEntity);
                    FaultUtil.removeEntityFromList(oldEntity);
                }
            }
            //Threshold Config Cache Update
            for (Integer attrId : this.oldVsNewThresholdMapper.keySet()) {
                int newAttributId = this.oldVsNewThresholdMapper.get(attrId);
                String thresholdIdStr = AMCacheHandler.getThresholdId(String.valueOf(this.resourceId), attrId.toString());
                if (thresholdIdStr != null) {
                    String oldEntity = this.resourceId + "_" + attrId;
                    String newEntity = this.resourceId + "_" + newAttributId;
                    AMCacheHandler.setThresholdconfiguration(newEntity, thresholdIdStr);
                    AMCacheHandler.removeThresholdConfiguration(oldEntity);
                }
            }
			//Anomaly MapperTable
            AnomalyAPIImpl mlApi = AnomalyAPIImpl.getInstance();
            String oldEntity;
            for (Integer attrId : this.oldVsNewAnomalyResourceAttrMapper.keySet()) {
                int newAttributId = this.oldVsNewAnomalyResourceAttrMapper.get(attrId);
                oldEntity = this.resourceId + "_" + attrId;

                String modelId = mlApi.getModelFromCache(oldEntity);
                if (modelId != null) {
                    mlApi.updateUniVariateCache((long) this.resourceId, (long) newAttributId, modelId);
                    mlApi.removeUniVariateCache((long) this.resourceId, attrId.longValue());
                }
            }
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [cacheUpdate] ::" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void synchAllTheQueries() {
        try {
            if (EnterpriseUtil.isManagedServer()) {
                for (String query : this.queriesToSynch) {
                    EnterpriseUtil.addUpdateQueryToFile(query);
                }
            }
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [SYNCHQueries] :: QuerySize :" + this.queriesToSynch.size() + " :: " + e.getMessage());
            e.printStackTrace();    //Not Handled
        }
    }

    private void takeBackupOfQueries() {
        //Store the queries for backup in a file
        try {
            String folderName = AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath() + File.separator + "Server" + File.separator + this.resourceName;
            File dir = new File(folderName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("d-MM-yyyy-HH-mm-ss", Locale.getDefault());
            Date logDate = new Date(System.currentTimeMillis());
            String fileName = "Server" + File.separator + resourceName + File.separator + "OSUpdate_Migration_Queries_" + resourceId + "_at_" + sdf.format(logDate) + ".sql";

            File backupFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, fileName);
            backupFile.createNewFile();

            ArrayList<String> content = new ArrayList<>();

            content.add("--Saved for backup purpose. Do not edit");
            content.add("--Queries Executed at " + logDate + ". Resid:" + this.resourceId + ", ResourceName:" + this.resourceName + ".");
            content.add("--Coversion from " + this.currentOsName + " to " + this.updatedOsName);

            content.addAll(this.queriesToExecute); //Add queries to be executed
            if (EnterpriseUtil.isManagedServer()) {
                content.add("\n--Following to be synched to admin server");
                content.addAll(this.queriesToSynch); //Add queries to be synched
            }

            FileWriter fw = new FileWriter(backupFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);

            for (String line : content) {
                bw.write(line + System.lineSeparator());
            }
            bw.close();
        } catch (Exception e) {
            AMLog.serverOut("[WindowsAttributeMigration] [Exception] [Taking-Backup] :: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
