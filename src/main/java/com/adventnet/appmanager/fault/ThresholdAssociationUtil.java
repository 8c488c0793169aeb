package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThresholdAssociationUtil {

    /**
     * Marks "no value" in audit names. checkAndAppendAuditMessage compares against it, ignoring
     * case, to decide whether to add an audit key. A name lookup that yields nothing has to return
     * this marker for the related key to stay out of the message.
     */
    private static final String EMPTY_KEY = "-";

    /**
     * Removes resourceid where ALERT Templates and ACTION Templates associated.
     *
     * @param attributeID
     * @param resourceIdList                  Resource IDs to Apply.
     * @param tempResourceIDs                 List of Resource IDs in MG/Type
     * @param resourceType
     * @param attribType
     * @param resIDsToNotApplyTemplate
     * @param resIDsNotApplied
     */
    public static void removeResourceIdsToNotApply(int attributeID, String resourceIdList, Vector<Long> tempResourceIDs, String resourceType, int attribType,
            Vector<Long> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied) {
        // Finds monitors in resourceIdList whose mapping for this attribute was configured
        // individually, meaning it points at a threshold configuration or action that no template
        // of this resource type defines. These monitors are dropped from tempResourceIDs so the
        // template does not overwrite them. resourceIdList is spliced into IN (...) as text, so it
        // must be a non-empty comma-separated list of numbers; getResourceIDsToApplyForTemplate
        // skips this call when it is empty.
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        Vector<Long> resIDsNotAppliedList = new Vector<>();
        Vector<Long> thresholdGroupTemplateList = new Vector<Long>();
        Vector<Long> actionGroupTemplateList = new Vector<Long>();
        try {

            // Attribute types 1 and 2, and IDs in FaultUtil.ERROR_IDS, are checked through the
            // action tables only, so the threshold query is skipped for them and
            // thresholdGroupTemplateList stays empty. getResourceIDswithTemplateApplied and
            // isMultipleGroupTemplateApplicable make the same split.
            if ((attribType != 2) && (attribType != 1) && (!FaultUtil.ERROR_IDS.contains(attributeID))) {
                // The NOT IN subquery covers every template of this attribute and resource type,
                // at both group and type level. Only mapper rows whose THRESHOLDCONFIGURATIONID
                // came from none of them are returned. The JOIN only requires that some template
                // exists for the attribute and resource type.
                String sql = "SELECT DISTINCT ATM.ID FROM " + "AM_ATTRIBUTETHRESHOLDMAPPER ATM" + " JOIN " + "AM_PredefinedThreshold PT" + " ON ATM.ATTRIBUTE = PT.ATTRIBUTEID" + " WHERE ATM.ID IN (" + resourceIdList + ") AND ATM.ATTRIBUTE = ? AND PT.RESOURCETYPE = ? AND ATM.THRESHOLDCONFIGURATIONID NOT IN (" + "SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ?)";
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setLong(1, attributeID);
                ps.setString(2, resourceType);
                ps.setLong(3, attributeID);
                ps.setString(4, resourceType);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    long resourceIDtoRemove = rs.getLong("ID");
                    // ResultSet.getLong returns 0 for SQL NULL, so a zero ID is treated as no row
                    // and skipped.
                    if (resourceIDtoRemove != 0) {
                        thresholdGroupTemplateList.add(resourceIDtoRemove);
                    }
                }

            }

            // Applies the same test to action mappings: a monitor whose ACTIONID is not any
            // template action for this attribute and resource type is reported. Unlike the
            // threshold query, this one runs for every attribute type.
            String actionSql = "SELECT DISTINCT AAM.ID FROM " + "AM_ATTRIBUTEACTIONMAPPER AAM" + " JOIN " + "AM_PredefinedAction PA" + " ON AAM.ATTRIBUTE = PA.ATTRIBUTEID" + " WHERE AAM.ID IN (" + resourceIdList + ") AND AAM.ATTRIBUTE = ? AND PA.RESOURCETYPE = ? AND " + "AAM.ACTIONID NOT IN (" + "SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ?)";
            ps1 = AMConnectionPool.getPreparedStatement(actionSql);
            ps1.setLong(1, attributeID);
            ps1.setString(2, resourceType);
            ps1.setLong(3, attributeID);
            ps1.setString(4, resourceType);
            rs1 = AMConnectionPool.executeQuery(ps1);

            while (rs1.next()) {
                long resourceIDtoRemove = rs1.getLong("ID");
                if (resourceIDtoRemove != 0) {
                    actionGroupTemplateList.add(resourceIDtoRemove);
                }
            }

            // getSharedElements returns the intersection when both lists have entries, but a copy
            // of the other list when one is empty. Example: for type 2 the threshold list is []
            // and the actions give [101, 102], so both 101 and 102 are removed. With thresholds
            // [101, 103] and actions [103], only 103 is removed. When both are empty, nothing is
            // removed.
            Vector<Long> tempResourceIDsVect = getSharedElements(thresholdGroupTemplateList, actionGroupTemplateList);
            for (long resourceIDtoRemove : tempResourceIDsVect) {
                // resourceIDtoRemove is a primitive long, which cannot widen to int. The call
                // therefore boxes it to Long and uses Vector.remove(Object), removing the first
                // equal element rather than treating the value as an index.
                tempResourceIDs.remove(resourceIDtoRemove);
                resIDsNotAppliedList.add(resourceIDtoRemove);
                // On an admin server the removed IDs are also appended to
                // resIDsToNotApplyTemplate, a list owned by the caller; on other servers that list
                // is not touched here.
                if (EnterpriseUtil.isAdminServer()) {
                    resIDsToNotApplyTemplate.add(resourceIDtoRemove);
                }
            }
            if (!resIDsNotAppliedList.isEmpty()) {
                // Vector.toString gives "[101, 102]". Stripping the brackets leaves "101, 102",
                // which getNameForIds later turns into display names for the audit after removing
                // the spaces.
                String resIDs = resIDsNotAppliedList.toString().replace("[", "").replace("]", "");
                resIDsNotApplied.put("IndividualMonitorResIDs", resIDs);
            }
        } catch (Exception e) {
            // A failure in either query happens before any removal, so tempResourceIDs is left as
            // it was and the template goes to every candidate.
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResourceIdsToNotApply() :: Exception occured while executing query :: " + ps + " :: " + ps1);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
        }
    }

    /**
     * Method to get Resource IDs to Apply
     *
     * @returns resource IDs to apply for this template.
     * @param groupID
     * @param attrResourceType
     * @param isMGTemplate
     * @param isMonTypeTemplate
     * @param overrideConfig
     * @param resourceType
     * @param isSecondaryLevelAttr
     * @param attributeID
     * @param attribType
     * @param resIdsinMultipleGroups
     * @param deleteConfigType
     * @param resIDsToNotApplyTemplate
     * @param resIDsNotApplied
     * @param thresholdType
     *
     */
    public static Vector<Long> getResourceIDsToApplyForTemplate(long groupID, String attrResourceType, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig,
            String resourceType, String isSecondaryLevelAttr, int attributeID, int attribType, Vector<Long> resIdsinMultipleGroups, String deleteConfigType,
            Vector<Long> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {

        // monitorResIDs holds the top-level candidates, tempResourceIDs the final list (child
        // resources when the attribute is secondary level), and toRemove the monitors excluded
        // because another group's template competes.
        Vector<Long> monitorResIDs = new Vector<>();
        Vector<Long> tempResourceIDs = new Vector<>();
        Vector<Long> toRemove = new Vector<>();
        // For a group template the candidates come from DBUtil.getAllChildInTree for groupID and
        // resourceType. Otherwise they are every resource of resourceType.
        if (isMGTemplate) {
            DBUtil.getAllChildInTree(monitorResIDs, groupID, resourceType);
        } else {
            Vector<String> tempResIdsOfGivenResType = DBUtil.getResIdsOfGivenResTypes(resourceType);
            for (String tempResID : tempResIdsOfGivenResType) {
                long resIDLong = AMSecurityUtil.parseLong(tempResID);
                // Duplicates returned by the lookup are dropped so each monitor is handled once.
                if (!monitorResIDs.contains(resIDLong)) {
                    monitorResIDs.add(resIDLong);
                }
            }
        }

        // groupID 0 marks a monitor type template, which does not compete with group templates, so
        // the multiple-group check runs only for group templates.
        if (groupID != 0l) {
            for (long resourceID : monitorResIDs) {
                // Handling where a MONITOR has two (or more) associations among the given set.
                if(isMultipleGroupTemplateApplicable(resourceID, attributeID, attribType, groupID, thresholdType) && !overrideConfig && !"deleteMonConfig".equals(deleteConfigType)) {
                    if(!resIdsinMultipleGroups.contains(resourceID)){
                        resIdsinMultipleGroups.add(resourceID);
                    }
                    // Removal is deferred to the next loop because removing from monitorResIDs
                    // inside this for-each would make the Vector's iterator throw
                    // ConcurrentModificationException.
                    toRemove.add(resourceID);
                }
            }
        }
        for (long tempIdToRemove : toRemove){
            // The long boxes to Long here too, so this is remove(Object), not removal by index.
            monitorResIDs.remove(tempIdToRemove);
        }

        // For secondary-level attributes the template targets child resources. Each monitor is
        // replaced by its children of attrResourceType plus its third-level resources, and the
        // parent monitors themselves are not included. Only the exact string "true" selects this
        // path; null or any other value uses the monitors as they are.
        if (isSecondaryLevelAttr != null && isSecondaryLevelAttr.equals("true")) {
            for (long resID : monitorResIDs) {
                Vector<String> secondaryLevelResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resID), attrResourceType);
                Vector<String> thirdLevelResourceIDs =DBQueryUtil.getThirdLevelMOResourceIDs(resID, attrResourceType);
                if(!thirdLevelResourceIDs.isEmpty()) {
                    secondaryLevelResIDs.addAll(thirdLevelResourceIDs);
                }
                for (String secResID : secondaryLevelResIDs) {
                    // Long.parseLong throws NumberFormatException for a non-numeric child ID, and
                    // nothing in this method catches it.
                    long secResIDLong = Long.parseLong(secResID);
                    if (!tempResourceIDs.contains(secResIDLong)) {
                        tempResourceIDs.add(secResIDLong);
                    }
                }
            }
        } else {
            tempResourceIDs.addAll(monitorResIDs);
        }

        // JSONObject.put declares JSONException, hence the local try; a failure here only loses
        // the audit detail.
        try {
            if(!resIdsinMultipleGroups.isEmpty()){
                // The whole resIdsinMultipleGroups list is stored, including any IDs the caller
                // had already put in it before this call.
                String multipleGroupResId = resIdsinMultipleGroups.toString().replace("[", "").replace("]", "");
                resIDsNotApplied.put("resIdsinMultipleGroups", multipleGroupResId);
            }
        } catch (Exception ex) {
            AMLog.debug("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate :: Exception while putting resIdsinMultipleGroups to resIDsNotApplied JSONObject");
            ex.printStackTrace();
        }
        // Comma-space separated text of the current candidates, e.g. "501, 502". It is empty when
        // there are none, which the guard below relies on.
        String resourceIDList = tempResourceIDs.toString().replace("[", "").replace("]", "");
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs in MG/Type :: " + resourceIDList.toString());
        // Both filters splice this list into IN (...) clauses, so they are skipped when it is
        // empty, because an empty IN list is not valid SQL.
        if (!resourceIDList.isEmpty()) {
            //Monitor type templates are not applied on monitors that already have a monitor group template.
            if(isMonTypeTemplate && !overrideConfig){
                // Runs before removeResourceIdsToNotApply and shrinks tempResourceIDs in place.
                // The second filter still receives the resourceIDList text built before this call,
                // so both filters query the same candidate set.
                removeResIDswithMonitorGroupTemplates(tempResourceIDs, attributeID, attribType, resourceType, resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType);
            }

            // overrideConfig skips both filters, so the template replaces individual and
            // group-template configuration on every candidate.
            if(!overrideConfig){
                removeResourceIdsToNotApply(attributeID,resourceIDList,tempResourceIDs,resourceType, attribType, resIDsToNotApplyTemplate, resIDsNotApplied);
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: after removeResourceIdsToNotApply : attributeID:"+attributeID+" tempResourceIDs:"+tempResourceIDs);
            }
        }

        // Logs resourceIDList as it was built before filtering, not the list that is returned.
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs to Apply MG/Type Template :: " + resourceIDList.toString());

        // The returned Vector is the same instance the filters edited. Excluded IDs are reported
        // through resIDsNotApplied and, on admin servers, through resIDsToNotApplyTemplate.
        return tempResourceIDs;
    }

    /**
     *
     * Get the resource IDs with Monitor Group Templates associated.
     *
     * @param tempResourceIDs
     * @param attributeID
     * @param attribType
     * @param resourceType
     * @param resIDsToNotApplyTemplate
     * @param resIDsNotApplied
     * @param thresholdType
     *
     * @returns void.
     */
    public static void removeResIDswithMonitorGroupTemplates(Vector<Long> tempResourceIDs, int attributeID, int attribType, String resourceType, Vector<Long> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {

        // Works as the counterpart of removeResourceIdsToNotApply. It finds monitors whose current
        // mapping comes from a group template (template rows with ID != 0) and drops them, so a
        // monitor type template does not replace group configuration. tempResourceIDs must be
        // non-empty because its text is spliced into IN (...).
        String monitorResIDList = tempResourceIDs.toString().replace("[", "").replace("]", "");
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template :: RESOURCEIDS For Monitor Type :: " + resourceType + " :: " + monitorResIDList);

        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;

        Vector<Long> resIDsNotAppliedList = new Vector<>();
        Vector<Long> thresholdGroupTemplateList = new Vector<Long>();
        Vector<Long> actionGroupTemplateList = new Vector<Long>();

        try {

            // Same split as in removeResourceIdsToNotApply: types 1 and 2 and ERROR_IDS are
            // checked only through actions.
            if ((attribType != 2) && (attribType != 1) && (!FaultUtil.ERROR_IDS.contains(attributeID))) {
                // Uses IN instead of NOT IN, and the subquery excludes ID 0, the monitor type
                // template rows. Only mappings set by some group's template for this attribute and
                // resource type match.
                String sql = "SELECT DISTINCT ATM.ID FROM " + "AM_ATTRIBUTETHRESHOLDMAPPER ATM" + " JOIN " + "AM_PredefinedThreshold PT" + " ON ATM.ATTRIBUTE = PT.ATTRIBUTEID" + " WHERE ATM.ID IN (" + monitorResIDList + ") AND ATM.ATTRIBUTE = ? AND PT.RESOURCETYPE = ? AND ATM.THRESHOLDCONFIGURATIONID IN (" + "SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ? AND ID != 0)";
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setInt(1, attributeID);
                ps.setString(2, resourceType);
                ps.setLong(3, attributeID);
                ps.setString(4, resourceType);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    long resourceIDtoRemove = rs.getLong("ID");
                    if (resourceIDtoRemove != 0) {
                        thresholdGroupTemplateList.add(resourceIDtoRemove);
                    }
                }
            }

            String actionSql = "SELECT DISTINCT AAM.ID FROM " + "AM_ATTRIBUTEACTIONMAPPER AAM" + " JOIN " + "AM_PredefinedAction PA" + " ON AAM.ATTRIBUTE = PA.ATTRIBUTEID" + " WHERE AAM.ID IN (" + monitorResIDList + ") AND AAM.ATTRIBUTE = ? AND PA.RESOURCETYPE = ? AND AAM.ACTIONID IN (" + "SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ? AND ID != 0)";
            ps1 = AMConnectionPool.getPreparedStatement(actionSql);
            ps1.setInt(1, attributeID);
            ps1.setString(2, resourceType);
            ps1.setInt(3, attributeID);
            ps1.setString(4, resourceType);
            rs1 = AMConnectionPool.executeQuery(ps1);

            while (rs1.next()) {
                long resourceIDtoRemove = rs1.getLong("ID");
                if (resourceIDtoRemove != 0) {
                    actionGroupTemplateList.add(resourceIDtoRemove);
                }
            }

            // Same combining rule as before: intersection when both lists have entries, otherwise
            // whichever list has entries.
            Vector<Long> tempResourceIDsVect = getSharedElements(thresholdGroupTemplateList, actionGroupTemplateList);

            for (long resourceIDtoRemove : tempResourceIDsVect) {
                // Boxes to Long and removes by value, as in removeResourceIdsToNotApply.
                tempResourceIDs.remove(resourceIDtoRemove);
                resIDsNotAppliedList.add(resourceIDtoRemove);
                if (EnterpriseUtil.isAdminServer()) {
                    resIDsToNotApplyTemplate.add(resourceIDtoRemove);
                }
            }
            if (!resIDsNotAppliedList.isEmpty()) {
                String resIDs = resIDsNotAppliedList.toString().replace("[", "").replace("]", "");
                // Uses a different key from removeResourceIdsToNotApply so the audit can report
                // the two reasons separately. applyTemplateConfiguration reads this key only when
                // groupID is 0.
                resIDsNotApplied.put("MonitorGroupRemovedResIDs", resIDs);
            }
            // monitorResIDList was captured before removal, so this log shows the candidates as
            // they were before filtering.
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template ::" + resourceType + " :: After removing resourceIDs with Monitor Group Templates associated :: " + monitorResIDList);
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Threshold Monitor Group Template result ::" + thresholdGroupTemplateList + " :: Threshold Monitor Group Template result :: " + actionGroupTemplateList);

        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResIDswithMonitorGroupTemplates() :: Exception occured while executing threshold query :: " + ps + " :: action query :: " + ps1);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
        }
    }

    /**
    *Get the intersected elements between two vectors.
    *
    *
    * @returns Vector of elements present in both vectors.
    */

    public static Vector<Long> getSharedElements(Vector<Long> vector1, Vector<Long> vector2) {
        // The result keeps vector2's order and duplicates: [1, 2, 3] and [3, 3, 4] give [3, 3].
        Vector<Long> commonElements = new Vector<>();

        // Handle cases where vectors are null or empty
        if (vector1 == null || vector2 == null) {
            return commonElements;
        }
        // An empty side does not empty the result: [] and [5, 7] give a new Vector [5, 7]. For the
        // callers in this class, this means that when one query found nothing, the other query's
        // list is used as it is.
        if (vector1.isEmpty()) {
            return new Vector<>(vector2);
        }
        if (vector2.isEmpty()) {
            return new Vector<>(vector1);
        }

        // The HashSet makes each membership check constant time instead of a scan of vector1.
        HashSet<Long> set = new HashSet<>(vector1);

        for (Long num : vector2) {
            if (set.contains(num)) {
                commonElements.add(num);
            }
        }

        return commonElements;
    }
    
    /**
     *Get the boolean value for the TemplateApplicable for given resourceID
     *
     * @param resID, attributeID, groupID
     * @returns true/false
     */
    public static boolean isMultipleGroupTemplateApplicable(long resID, int attributeID, int attribType, long groupID, int thresholdType){
        // -1 asks for the type to be read from AM_ATTRIBUTES. getAttributeType returns 0 when that
        // fails, which selects the threshold table below.
        if (attribType == -1) {
            attribType = getAttributeType(attributeID);
        }
        // Stays 0 when resID has no other parent group or a query fails, so errors read as "no
        // competing template".
        int templateCount = 0;
        ArrayList<Long> groups = new ArrayList<Long>();
        PreparedStatement ps1 = null;
        ResultSet rs1 = null;
        try {
            // Selects the parents of resID in AM_HOLISTICAPPLICATION other than the group whose
            // template is being applied.
            String groupQuery = "SELECT HA.HAID FROM AM_PARENTCHILDMAPPER PCM JOIN " +
                "AM_HOLISTICAPPLICATION HA ON PCM.PARENTID = HA.HAID WHERE PCM.CHILDID = ?" +
                " AND HA.HAID != ?";
            ps1 = AMConnectionPool.getPreparedStatement(groupQuery);
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplateApplicable :: Query - " + ps1.toString());
            ps1.setLong(1, resID);
            ps1.setLong(2, groupID);
            rs1 = AMConnectionPool.executeQuery(ps1);

            while (rs1.next()) {
                groups.add(rs1.getLong(1));
            }
        }
        catch (Exception e) {
            AMLog.debug("ThresholdAssociationUtil :: isMultipleGroupTemplateApplicable :: Exception while executing query to get Monitor Groups for ResourceID:" + resID);
            e.printStackTrace();
        } 
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
        }
        // Counts templates for this attribute among those other groups: the action table for types
        // 1 and 2, the threshold table otherwise. Resource type is not part of this filter.
        // Example: monitor 501 has parents 10 and 20 and groupID is 10, so groups is [20]. One
        // AM_PredefinedThreshold row with ID 20 for the attribute gives a count of 1, and the
        // method returns true.
        if(!groups.isEmpty()){
            PreparedStatement ps2 = null;
            ResultSet rs2 = null;
            try {
                String preDefinedTable = ((attribType == 2) || (attribType == 1)) ? "AM_PredefinedAction" : "AM_PredefinedThreshold";
                // The attribute is parameter 1. The group IDs are bound from parameter 2 onward by
                // setLongListInPrepStmt, matching the count passed to getInPreparedStmt.
                String sql = "SELECT COUNT(*) FROM " + preDefinedTable + " WHERE ATTRIBUTEID = ? AND ID" +
                    DBQueryUtil.getInPreparedStmt(groups.size());
                        
                ps2 = AMConnectionPool.getPreparedStatement(sql);
                ps2.setInt(1,attributeID);
                DBQueryUtil.setLongListInPrepStmt(ps2, groups, 2);
                rs2 = AMConnectionPool.executeQuery(ps2);
                        
                if (rs2.next()) {
                    templateCount = rs2.getInt(1);
                }
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplateApplicable :: Exception while executing query to check multiple group templates for AttributeID:" + attributeID + " in Groups:" + groups);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
            }
        }
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplate :: " + (templateCount != 0) +" Duplicate Template MG Groups :: "+ groups);
        return templateCount != 0;
    }

    /**
     * Delete alert and action template configuration for monitor and monitor group.
     *
     * @param attributeID
     * @param groupID
     * @param resourceType
     */
    public static void deletePredefinedTemplate(int attributeID, long groupID, String resourceType) {

        // Removes the template rows for this attribute, ID (0 for a monitor type template) and
        // resource type from both tables, then the retries settings. Configuration already applied
        // on monitors is not touched here.
        String[] predefinedTables = {"AM_PredefinedThreshold", "AM_PredefinedAction"};

        for (String table : predefinedTables) {
            PreparedStatement ps = null;
            // Each table has its own try, so a failure on one table still lets the other delete
            // run.
            try {
                String sql = "DELETE FROM " + table + " WHERE ATTRIBUTEID = ? AND ID = ? AND RESOURCETYPE = ?";
                ps = AMConnectionPool.getPreparedStatement(sql);
                ps.setInt(1,attributeID);
                ps.setLong(2,groupID);
                ps.setString(3, resourceType);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteTemplate :: Exception occurred while deleting " + table + " for ATTRIBUTE :: " + attributeID + " GROUPID :: " + groupID + " RESOURCETYPE :: " + resourceType + " Exception :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        // Runs even if both deletes failed.
        RetriesConfigUtil.deleteRetriesDetails(groupID, attributeID, true);
    }

    /**
     * This method is used to apply the threshold and action configurations for a given monitor or monitor group
     * by considering the given params passed.
     *
     * @param groupID
     * @param attrResourceType
     * @param thresholdAndActionDetails
     * @param isMGTemplate
     * @param isMonTypeTemplate
     * @param overrideConfig
     * @param resourceType
     * @param isSecondaryLevelAttr
     * @param deleteConfigType
     * @param attributeID
     * @param attribType
     * @param resIdsinMultipleGroups
     * @param resIDsToNotApplyTemplate
     * @param resIDsToNotApplyfromAdminStr
     * @param resourceIDsToSynch
     * @param resIDsToSynchfromAdminStr
     * @param thresholdType
     * @param retriesConfig
     */
    public static void applyTemplateConfiguration(long groupID, String attrResourceType, JSONObject thresholdAndActionDetails, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr,

    	    String deleteConfigType, int attributeID, int attribType, Vector<Long> resIdsinMultipleGroups, Vector<Long> resIDsToNotApplyTemplate, String resIDsToNotApplyfromAdminStr, 
    	    Vector<Long> resourceIDsToSynch, String resIDsToSynchfromAdminStr, int thresholdType, Properties retriesConfig) {
    	AuditUtil auditUtil = new AuditUtil();
        try {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Inside attributeID:"+attributeID+" attribType:"+attribType+" groupID:"+groupID+" attrResourceType:"+attrResourceType+" isMGTemplate:"+isMGTemplate+" isMonTypeTemplate:"+isMonTypeTemplate+" overrideConfig:"+overrideConfig+" isSecondaryLevelAttr:"+isSecondaryLevelAttr+" deleteConfigType:"+deleteConfigType+" thresholdType :"+thresholdType);
            // The audit action ID starts at 216 for the apply path. It switches to 217 for
            // template deletion and to 218 for removing monitor configuration. auditMessage and
            // params are filled per branch and written once at the end.
            int auditActionId = 216;
            String [] params = {};
            // getString throws JSONException when "fromAdmin" is absent. That exception lands in
            // the outer catch before anything is changed or audited.
            String fromAdmin = thresholdAndActionDetails.getString("fromAdmin");
            StringBuffer auditMessage = new StringBuffer();
            String attributeName = DBQueryUtil.getAttributeNameForAttributeIds(String.valueOf(attributeID), resourceType);
            // "deleteTemplate" drops only the template definition, and "deleteMonConfig" also
            // removes what was applied on monitors. Any other value applies the template.
            if("deleteTemplate".equals(deleteConfigType)) {
                deletePredefinedTemplate(attributeID, groupID, resourceType);
                
                // Looks up the existing template ID for the group, resource type and attribute and
                // removes its mappings; isSyncRequired supplies the second argument.
                long templateId = AttributesDependencyUtil.getExistingTemplateId(groupID, resourceType, attributeID);
                AttributesDependencyUtil.deleteAllTemplatesMapping(templateId, AttributesDependencyUtil.isSyncRequired(groupID, templateId));
                
                //configure AttributesDependency deletion for health alert
                if (attribType == 2 && (AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(groupID, attributeID, resourceType) || AttributesDependencyUtil.isRCARulesTemplateAvailable(groupID, attributeID, resourceType))) {
                    AttributesDependencyUtil.deleteAttributesDependencyTemplate(groupID, attributeID, resourceType);
                    AttributesDependencyUtil.deleteRCARulesTemplate(groupID, attributeID, resourceType);
                }
                auditActionId = 217;
                // A non-zero groupID adds the group's display name as a third audit parameter; a
                // monitor type template (0) has only two.
                if(groupID != 0) {
                    auditMessage.append("am.audit.at.del2").append(",am.audit.at.del3").append(",am.audit.at.cr4");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin),auditMessage,",am.audit.at.cr10");
                    params = new String[] {resourceType, attributeName, DBUtil.getDisplaynameforResourceID(String.valueOf(groupID))};
                } else {
                    auditMessage.append("am.audit.at.del1").append(",am.audit.at.cr4");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin),auditMessage,",am.audit.at.cr10");
                    params = new String[] {resourceType, attributeName};
                }
            }else{
                // Collects why monitors were skipped, under the keys IndividualMonitorResIDs,
                // MonitorGroupRemovedResIDs and resIdsinMultipleGroups. getNameForIds reads these
                // back for the audit.
                JSONObject resIDsNotApplied = new JSONObject();
                Vector<Long> resourceIDsToApply = ThresholdAssociationUtil.getResourceIDsToApplyForTemplate(groupID, attrResourceType, isMGTemplate, isMonTypeTemplate, overrideConfig,
                        resourceType, isSecondaryLevelAttr, attributeID, attribType, resIdsinMultipleGroups, deleteConfigType, resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType);
                
                if (!EnterpriseUtil.isAdminServer()) {
                    // On non-admin servers, a local (not fromAdmin) apply for a health attribute
                    // whose template has no actions lets
                    // AttributesDependencyUtil.removeIneligibleResIds prune resourceIDsToApply
                    // further.
                    if (!"true".equals(fromAdmin) && AttributesGlobalCache.isHealthId(attributeID) && !overrideConfig && !"deleteMonConfig".equals(deleteConfigType)) {
                        if (!(thresholdAndActionDetails.has("criticalActions") || thresholdAndActionDetails.has("warningActions") || thresholdAndActionDetails.has("clearActions"))){
                            AttributesDependencyUtil.removeIneligibleResIds(groupID, resourceType, attributeID, resourceIDsToApply, resIDsToNotApplyTemplate);
                        }
                    }
                }
                // Stays "-" when nothing is applied, which keeps the cr11 or del5 key out of the
                // audit message.
                String resourceNameToApply = EMPTY_KEY;
                if(!resourceIDsToApply.isEmpty()) {
                    // Spaces are removed so the lookup receives "501,502" rather than "501, 502".
                    resourceNameToApply = DBQueryUtil.getDisplayNameFromIds(resourceIDsToApply.toString().replace("[", "").replace("]", "").replaceAll("\\s+", ""));
                }

                try {
                    // On managed servers, IDs excluded by the admin arrive as comma-separated text
                    // and are removed here. Long.valueOf makes remove pick remove(Object). A
                    // malformed entry stops further removals and is only logged, and the list as
                    // it stands is used.
                    if (EnterpriseUtil.isManagedServer()) {
                        if(resIDsToNotApplyfromAdminStr != null && !resIDsToNotApplyfromAdminStr.isEmpty()){
                            List<String> resIDsToNotApplyfromAdmin = Arrays.asList(resIDsToNotApplyfromAdminStr.split(","));
                            for (String resIDToNotApply : resIDsToNotApplyfromAdmin) {
                                resourceIDsToApply.remove(Long.valueOf(AMSecurityUtil.parseLong(resIDToNotApply.trim())));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: resIDsToNotApplyfromAdmin :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " +  e.getMessage());
                }

                // Removing configuration. With a single-entry map, removeThresholdsforMonitor
                // deletes mappings only where they came from this template and returns those IDs.
                // resourceIDsToApply then holds only monitors that actually had the template, and
                // those are the IDs synchronised and passed to updateThreshold below.
                if ("deleteMonConfig".equals(deleteConfigType)){
                    if(!resourceIDsToApply.isEmpty()){
                        HashMap<Integer,Vector<Long>> thresholdMap = new HashMap<Integer,Vector<Long>>();
                        thresholdMap.put(attributeID,resourceIDsToApply);
                        resourceIDsToApply = ThresholdAssociationUtil.removeThresholdsforMonitor(resourceIDsToApply,thresholdMap,attribType,groupID, resourceType, thresholdType);
                    }

                    //removing attributesDependency template config
                    if (attribType == 2 && (AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(groupID, attributeID, resourceType) || AttributesDependencyUtil.isRCARulesTemplateAvailable(groupID, attributeID, resourceType))) {
                        AttributesDependencyUtil.revertAttributesDependencyTemplateChanges(groupID, attributeID, resourceType, null, true);
                        AttributesDependencyUtil.deleteAttributesDependencyTemplate(groupID, attributeID, resourceType);
                        AttributesDependencyUtil.deleteRCARulesTemplate(groupID, attributeID, resourceType);
                    }

                    // Managed servers also clean the IDs sent by the admin. The return value is
                    // discarded, so these IDs are not added to resourceIDsToApply.
                    if (EnterpriseUtil.isManagedServer()) {
                        if(resIDsToSynchfromAdminStr != null && !resIDsToSynchfromAdminStr.isEmpty()){
                            Vector<Long> resourceIDsToSynchfromAdmin = new Vector<Long>();
                            String[] tempresIDsToSynchfromAdmin = resIDsToSynchfromAdminStr.split(",");
                            for (String tempid : tempresIDsToSynchfromAdmin) {
                                resourceIDsToSynchfromAdmin.add(AMSecurityUtil.parseLong(tempid.trim()));
                            }
                            HashMap<Integer,Vector<Long>> thresholdMap = new HashMap<Integer,Vector<Long>>();
                            thresholdMap.put(attributeID, resourceIDsToSynchfromAdmin);
                            ThresholdAssociationUtil.removeThresholdsforMonitor(resourceIDsToSynchfromAdmin,thresholdMap,attribType,groupID, resourceType, thresholdType);
                        }
                    }
                    
                    // Template rows are deleted last. removeThresholdsforMonitor finds mappings by
                    // joining these rows on PT.ID, so deleting them first would leave nothing to
                    // match.
                    deletePredefinedTemplate(attributeID,groupID, resourceType);
                    auditActionId = 218;
                    if(groupID != 0) {
                        auditMessage.append("am.audit.at.del2").append(",am.audit.at.del4").append(",am.audit.at.cr4");
                        checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin),auditMessage,",am.audit.at.cr10");
                        checkAndAppendAuditMessage(resourceNameToApply,auditMessage,",am.audit.at.del5");
                        String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
                        // An empty display name for the group is replaced by a fixed label in the
                        // audit parameters.
                        if(mgName.isEmpty()) {
                            mgName = "Admin Monitor group";
                        }
                        params = new String[] {resourceType, attributeName, resourceNameToApply, mgName};
                    } else {
                        auditMessage.append("am.audit.at.del1").append(",am.audit.at.cr4");
                        checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin),auditMessage,",am.audit.at.cr10");
                        checkAndAppendAuditMessage(resourceNameToApply,auditMessage,",am.audit.at.del5");
                        params = new String[] {resourceType, attributeName, resourceNameToApply};
                    }
                } else {
                    // Apply path: each optional audit key is appended only when its value is
                    // present, that is, not "-".
                    if(groupID != 0) {
                        auditMessage.append("am.audit.at.cr2").append(",am.audit.at.cr3").append(",am.audit.at.cr4");
                    } else {
                        auditMessage.append("am.audit.at.cr1").append(",am.audit.at.cr4");
                    }

                    // getNameForIds returns "-" when the key is absent, so a template without a
                    // threshold leaves cr5 out.
                    String thresholdName = ThresholdAssociationUtil.getNameForIds(thresholdAndActionDetails, "thresholdId");
                    checkAndAppendAuditMessage(thresholdName,auditMessage,",am.audit.at.cr5");
                    String profileType = EMPTY_KEY;
                    // The profile type is audited only when a threshold ID is given; "Newfalse"
                    // and "Newtrue" count as Standard.
                    if (thresholdAndActionDetails.has("thresholdId")) {
                        profileType = ThresholdAssociationUtil.getProfileTypeStringforAudit(thresholdAndActionDetails.getString("thresholdId"));
                        checkAndAppendAuditMessage(profileType,auditMessage,",am.audit.at.cr.type");
                    }
                    String criticalActions = ThresholdAssociationUtil.getNameForIds(thresholdAndActionDetails, "criticalActions");
                    checkAndAppendAuditMessage(criticalActions,auditMessage,",am.audit.at.cr6");
                    String warningActions = ThresholdAssociationUtil.getNameForIds(thresholdAndActionDetails, "warningActions");
                    checkAndAppendAuditMessage(warningActions,auditMessage,",am.audit.at.cr7");
                    String clearActions = ThresholdAssociationUtil.getNameForIds(thresholdAndActionDetails, "clearActions");
                    checkAndAppendAuditMessage(clearActions,auditMessage,",am.audit.at.cr8");

                    String criticalRetriesCount = EMPTY_KEY;
                    String clearRetriesCount = EMPTY_KEY;

                    // Retries counts are audited only for type 1, and retriesConfig must be
                    // non-null here. A missing, invalid or "-1" property becomes "-" and its key
                    // is left out. Example: criticalPollsCount "3" and clearPollsCount "-1" give
                    // "3" and "-", so only cr15 is appended.
                    if(attribType == 1) {
                        criticalRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("criticalPollsCount")) && !"-1".equals(retriesConfig.getProperty("criticalPollsCount")) ? retriesConfig.getProperty("criticalPollsCount") : "-";
                        clearRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("clearPollsCount")) && !"-1".equals(retriesConfig.getProperty("clearPollsCount")) ? retriesConfig.getProperty("clearPollsCount") : "-";
                        checkAndAppendAuditMessage(criticalRetriesCount,auditMessage,",am.audit.at.cr15");
                        checkAndAppendAuditMessage(clearRetriesCount,auditMessage,",am.audit.at.cr16");
                    }

                    checkAndAppendAuditMessage(overrideConfig,auditMessage,",am.audit.at.cr9");
                    checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin),auditMessage,",am.audit.at.cr10");
                    checkAndAppendAuditMessage(resourceNameToApply,auditMessage,",am.audit.at.cr11");
                    // Lists, as display names, the monitors kept out because they have individual
                    // configuration.
                    String existingThreshold = ThresholdAssociationUtil.getNameForIds(resIDsNotApplied, "IndividualMonitorResIDs");
                    checkAndAppendAuditMessage(existingThreshold,auditMessage,",am.audit.at.cr12");
                    if(groupID != 0) {
                        String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
                        if(mgName.isEmpty()) {
                            mgName = "Admin Monitor group";
                        }
                        // Group templates report monitors skipped because another group has a
                        // template. Monitor type templates (the else branch) report monitors
                        // skipped because a group template was already present.
                        String multipleThreshold = ThresholdAssociationUtil.getNameForIds(resIDsNotApplied, "resIdsinMultipleGroups");
                        checkAndAppendAuditMessage(multipleThreshold,auditMessage,",am.audit.at.cr14");
                        params = new String[] {resourceType, attributeName, thresholdName, criticalActions,
                            warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType, mgName, criticalRetriesCount, clearRetriesCount};
                    } else {
                        String multipleThreshold = ThresholdAssociationUtil.getNameForIds(resIDsNotApplied, "MonitorGroupRemovedResIDs");
                        checkAndAppendAuditMessage(multipleThreshold,auditMessage,",am.audit.at.cr13");
                        params = new String[] {resourceType, attributeName, thresholdName, criticalActions,
                            warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType, "0", criticalRetriesCount, clearRetriesCount};
                    }
                }

                // Pool size comes from the global config (default 10).
                // Executors.newFixedThreadPool rejects a value below 1 with
                // IllegalArgumentException, which the outer catch logs, and no audit entry is
                // written.
                int threadCount = ThresholdAssociationUtil.getMaxThreadCountForTemplate();
                ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);

                // Every ID that will be applied is also handed back to the caller through
                // resourceIDsToSynch.
                if(!resourceIDsToApply.isEmpty()) {
                    resourceIDsToSynch.addAll(resourceIDsToApply);
                }
                
                // On managed servers, for type 2 and a non-zero group ID below
                // EnterpriseUtil.RANGE, dependency and RCA templates are applied synchronously to
                // each admin-supplied ID.
                if (resIDsToSynchfromAdminStr != null && !resIDsToSynchfromAdminStr.isEmpty() && EnterpriseUtil.isManagedServer() && (groupID != 0 && groupID < EnterpriseUtil.RANGE) && attribType == 2) {
                    
                    String[] resIds = resIDsToSynchfromAdminStr.split(",");

                    for (String resId : resIds) {
                        long resourceId = AMSecurityUtil.parseLong(resId);
                        AttributesDependencyUtil.applyAttributesDependencyAndRCARulesTemplate(groupID, resourceType, attributeID, resourceId);
                    }
                }
                // Each monitor is updated in its own task, and resIDToApply is a new variable per
                // iteration, so each lambda captures its own ID. Exceptions are caught inside the
                // task because an uncaught one would only be kept in the discarded Future.
                for (long resIDToApply : resourceIDsToApply) {  //No I18N
                    executor.submit(() -> {
                        try {

                            AMPredefinedThresholdConfiguration.updateThreshold(resIDToApply, groupID, attrResourceType, attributeID, overrideConfig, thresholdType);  //No I18N
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID +  " EXCEPTION :: " +  e.getMessage());
                        }
                    });
                }
                // shutdown lets queued tasks finish but does not wait for them. This method goes
                // on to write the audit while updates may still be running.
                executor.shutdown();
            }
            // Written for every branch once the work above has started; skipped if any earlier
            // step threw.
            auditUtil.addChangestoAudit(auditActionId, 0l, auditMessage.toString(), params, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: "+groupID +" ATTRIBUTEID :: "+attributeID+" EXCEPTION :: " + e.getMessage());
        }
    }

    /**
     *Remove the thresholds, actions and thresholdConfiguration for the MONITOR, when it is de-associated from the MG.
     * @param resourceID - ResourceID of the Monitor to be de-associated from MG
     * @param groupID - ResoruceID of the MG
     * @param thresholdRemovedAttributeList - Vector to store the attributeIDs of the threshold configuration deleted
     */
    public static boolean removeThresholdsforDisAssociatedMonitor(long resourceID, long groupID, Vector<Integer> thresholdRemovedAttributeList){
            // Finds mappings on the monitor and its child and third-level resources whose
            // threshold configuration or action came from groupID's templates for the monitor's
            // resource type. It records their attribute IDs in the caller's
            // thresholdRemovedAttributeList and deletes them through removeThresholdsforMonitor
            // with thresholdType 1, which removes threshold mappings as well as actions.
            try {
                Vector<Long> resourceIdsToApply = new Vector<>();
                // Child resources are matched against this same resource type, the one of the
                // parent monitor.
                String resourceType = DBUtil.getMonitorTypeforResourceID(resourceID);
                ArrayList<String> resIDs = new ArrayList<>();
                try {
                    resIDs = DBUtil.getChildIdsFromParentChildMapper(resourceID);
                    Vector<String> thirdLevelResourceIDs =DBQueryUtil.getThirdLevelMOResourceIDs(resourceID);
                    if(!thirdLevelResourceIDs.isEmpty()) {
                        resIDs.addAll(thirdLevelResourceIDs);
                    }
                } catch (Exception e1) {
                    // If the children cannot be read, only the monitor itself is checked.
                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured while getting child monitors for MONITOR :: "+resourceID+" from MONITOR-GROUP :: "+groupID+" Exception :: "+e1.getMessage());
                    e1.printStackTrace();
                }
                  // The monitor is added after its children, so every query covers all of them
                  // together.
                  resIDs.add(String.valueOf(resourceID));
                  ArrayList<String> queriesList = new ArrayList<String>();
                  PreparedStatement ps = null;
                  // Both queries bind the group ID, then the resource type, then the resource IDs
                  // from parameter 3 onward.
                  queriesList.add("SELECT DISTINCT ATM.ID,ATM.ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT WHERE PT.ID=? AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND ATM.THRESHOLDCONFIGURATIONID =PT.THRESHOLDCONFIGURATIONID AND PT.RESOURCETYPE=? AND ATM.ID"+ DBQueryUtil.getInPreparedStmt(resIDs.size()));      //Alarm Templates
                  queriesList.add("SELECT DISTINCT AAM.ID,AAM.ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA WHERE PA.ID=? AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND AAM.ACTIONID =PA.ACTIONID AND PA.RESOURCETYPE=? AND AAM.ID"+ DBQueryUtil.getInPreparedStmt(resIDs.size()));        //Action Templates

                  HashMap<Integer,Vector<Long>> thresholdActionMap = new HashMap<Integer,Vector<Long>>();

                  ResultSet rs = null;
                  for(String query : queriesList) {                     // Looping through each query
                      try {
                          AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: QUERIES TO CHECK MGTEMPLATE ASSOCIATION :: "+query);

                          ps = AMConnectionPool.getPreparedStatement(query);
                          ps.setLong(1, groupID);
                          ps.setString(2, resourceType);
                          DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, resIDs.toArray(new String[0]), 3);
                          rs = AMConnectionPool.executeQuery(ps);

                          while(rs.next()){
                              int attributeID = rs.getInt("ATTRIBUTE");
                              long resIDTemp = rs.getLong("ID");
                              // Each attribute ID is added once. The map collects, per attribute,
                              // every resource with a matching threshold or action row; a resource
                              // can appear twice for one attribute if both rows matched.
                              if(!thresholdRemovedAttributeList.contains(attributeID)) thresholdRemovedAttributeList.add(attributeID);
                              Vector<Long> resIdsTodelete = thresholdActionMap.get(attributeID)!=null? thresholdActionMap.get(attributeID) : new Vector<Long>();
                              resIdsTodelete.add(resIDTemp);
                              thresholdActionMap.put(attributeID, resIdsTodelete);
                          }

                      } catch(Exception e){
                          e.printStackTrace();
                          AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured "
                                  + "while removing thresholds when de-associating MONITOR :: "+resourceID+" from MONITOR-GROUP :: "+groupID+" Exception :: "+e.getMessage());
                      } finally {
                          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                      }
                      // Runs after each query with the map built so far.
                      // removeThresholdsforMonitor replaces both the empty resourceIdsToApply and
                      // the -1 type, since it reads the type per attribute and rebuilds the list
                      // from the map.
                      removeThresholdsforMonitor(resourceIdsToApply,thresholdActionMap,-1,groupID, resourceType, 1);
                  }
                  // Returns true even when the queries failed, because those errors are caught
                  // inside the loop. It returns false only when something outside them throws.
                  return true;
            }
            catch(Exception e){
                return false;
            }
    }

    /**
     *Remove the thresholds, actions and thresholdConfiguration when MG/MT templates are no longer applicable.
     * @param resourceIDsToApply - List of resources need to be modified to remove the config
     * @param thresholdMapToDelete - List of resourceIDs for which a threshold has been associated in the MG
     * @param attribType - attributeType of the attribute
     * @param groupID - group id of resource in which it was associated
    */
    public static Vector<Long> removeThresholdsforMonitor(Vector<Long> resourceIDsToApply, HashMap<Integer,Vector<Long>> thresholdMapToDelete, int attribType, long groupID, String resourceType, int thresholdType){

        // Delete statements are collected for all attributes and run in one batch at the end,
        // while cache and alert cleanup happen immediately for each resource.
        ArrayList<String> deleteQueriesList = new ArrayList<String>();
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: " + resourceType + " resourceIDsToApply:"+resourceIDsToApply.toString()+" attribType:"+attribType+" thresholdMapToDelete:"+thresholdMapToDelete);
        for(int attributeID : thresholdMapToDelete.keySet()){
            try {
                // The attribType argument is overwritten from AM_ATTRIBUTES for each attribute, so
                // the value passed in has no effect.
                attribType = getAttributeType(attributeID);
                Vector<Long> resourceIDsList = thresholdMapToDelete.get(attributeID);    //Configuration is removed only where the MG/MT template has been applied
                // Narrows the map's IDs to those whose mapping still points at groupID's template
                // for this attribute, so individually configured monitors keep their settings.
                resourceIDsToApply = getResourceIDswithTemplateApplied(resourceIDsList, attributeID, resourceType, attribType, groupID);
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: getResourceIDswithTemplateApplied :: "+resourceIDsToApply);
                if(!resourceIDsToApply.isEmpty()) {
                    String resourceIDList = resourceIDsToApply.toString().replace("[", "").replace("]", "");
                    String thresholddelquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in (" +resourceIDList+") and ATTRIBUTE ="+attributeID;
                    // Threshold mapper rows are deleted only for thresholdType 1; action mappings
                    // and action status are deleted for every thresholdType.
                    if (thresholdType == 1) {
                        deleteQueriesList.add(thresholddelquery);
                    }
                    String actiondelquery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID in (" +resourceIDList+") and ATTRIBUTE ="+attributeID;

                    deleteQueriesList.add(actiondelquery);

                    String actionStatusdelquery = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID in (" +resourceIDList + ") and ATTRIBUTEID ="+attributeID;
                    deleteQueriesList.add(actionStatusdelquery);

                    // Managed servers also record the mapper deletes through
                    // EnterpriseUtil.addUpdateQueryToFile.
                    if(EnterpriseUtil.isManagedServer()){
                        if(thresholdType == 1){
                            EnterpriseUtil.addUpdateQueryToFile(thresholddelquery);
                        }
                        EnterpriseUtil.addUpdateQueryToFile(actiondelquery);
                    }

                    for(long resIDToremove :resourceIDsToApply){

                        // The entity key has the form "<resourceID>_<attributeID>", e.g.
                        // "501_402", and is used for both the threshold cache and alert deletion.
                        String entity = resIDToremove +"_"+attributeID;
                        deleteMLModelForAdaptiveIfExists(resIDToremove, attributeID);

                        //Deleting monitor from THRESHOLDCONFIG config.
                        Constants.removeThresholdEntry(String.valueOf(attributeID), String.valueOf(resIDToremove));
                        AMCacheHandler.removeThresholdConfiguration(entity);

                        // Alerts are cleared only for attributes that are not of type 1 or 2, not
                        // 721, and not one of the IDs in this string.
                        if((attribType != 2) && (attribType != 1) && (attributeID != 721) && (!"8009,8010,8011,8012,8038,8039".contains(String.valueOf(attributeID)))) {
                            FaultUtil.deleteAlertsForEntity(entity);
                        }
                    }

                    // Types 1 and 2 also lose their retries configuration and consecutive poll
                    // data.
                    if(attribType == 2 || attribType == 1) {
                        String delquery = "delete from AM_RETRIES_CONFIG where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
                        deleteQueriesList.add(delquery);
                        String updateQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
                        deleteQueriesList.add(updateQuery);
                    }

                    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Removed ThresholdConfiguration for RESOURCEIDS :: "+resourceIDList);
                }
            }catch(Exception e) {
                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Exception occurred for removeThresholdsforMonitor key :: "+attributeID+" :: "+thresholdMapToDelete+" Exception ::"+e.getMessage());
                e.printStackTrace();

            }
        }
        try {
            if (!deleteQueriesList.isEmpty()) {
               // One batch covers all attributes; a failure is logged and not rethrown.
               AMBatchStmtExecutor.executeBatch(deleteQueriesList);
            }
        }catch(Exception e){
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Failed to delete threshold entries for :: "+ thresholdMapToDelete+". Exception:"+e.getMessage());
            e.printStackTrace();
        }
        // Returns the narrowed list of the last attribute processed, or the argument unchanged
        // when the map is empty. With more than one key, the earlier attributes' lists are not
        // returned.
        return resourceIDsToApply;
    }

    /**
     *Get resourceIDs from the resourceIDsList with template applied
     */
    public static Vector<Long>getResourceIDswithTemplateApplied(Vector<Long>resourceIDsList, int attributeID,String resourceType, int attribType, long groupID){
        // Despite its name, this list is the result: the IDs from resourceIDsList whose mapping
        // matches group groupID's template for the attribute and resource type.
        Vector<Long> resourceIDsToRemove = new Vector<Long>();
        // Produces "501,502" for the IN clause. An empty list would give IN (), so callers pass
        // non-empty lists.
        String resourceIDList = resourceIDsList.toString().replace("[", "").replace("]", "").replace(", ", ",");
        String query = "SELECT DISTINCT ATM.ID FROM AM_ATTRIBUTETHRESHOLDMAPPER ATM JOIN AM_PredefinedThreshold PT ON ATM.THRESHOLDCONFIGURATIONID = PT.THRESHOLDCONFIGURATIONID WHERE ATM.ID IN ("
         + resourceIDList + ") AND PT.ID = ? AND PT.RESOURCETYPE = ? AND ATM.ATTRIBUTE = PT.ATTRIBUTEID AND PT.ATTRIBUTEID = ?";
         // Types 1 and 2 and ERROR_IDS compare action IDs; other attributes compare threshold
         // configuration IDs.
         if((attribType==2) || (attribType==1) || (FaultUtil.ERROR_IDS.contains(attributeID))){
             query = "SELECT DISTINCT AAM.ID FROM AM_ATTRIBUTEACTIONMAPPER AAM JOIN AM_PredefinedAction PA ON AAM.ACTIONID = PA.ACTIONID WHERE AAM.ID IN ("
                     + resourceIDList + ") AND PA.ID = ? AND PA.RESOURCETYPE = ? AND AAM.ATTRIBUTE = PA.ATTRIBUTEID AND PA.ATTRIBUTEID = ?";
         }
        PreparedStatement ps = null;
        ResultSet rs = null;
         try {
             AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied Query for attributeid :: " + attributeID + " :: attribType " + attribType + " :: " +query);
             ps = AMConnectionPool.getPreparedStatement(query);
             ps.setLong(1, groupID);
             ps.setString(2, resourceType);
             ps.setInt(3, attributeID);
             rs = AMConnectionPool.executeQuery(ps);
             while(rs.next()){
                 resourceIDsToRemove.add(rs.getLong("ID"));
             }
         } catch(Exception e) {
             AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied :: Exception ::"+e.getMessage());
             e.printStackTrace();
             // On failure the IDs read so far are returned, so a failed query counts as "template
             // not applied".
             return resourceIDsToRemove;
         } finally {
             AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
         }
         return resourceIDsToRemove;
    }

    /**
     * Reads TYPE from AM_ATTRIBUTES. Returns 0 when there is no row or the query fails, which the
     * checks in this class treat like any type other than 1 or 2.
     */
    public static int getAttributeType(int attributeid){
        int attribType = 0;
        String getAttrTypeqry = "SELECT TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID ="+attributeid;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(getAttrTypeqry);
            if(rs.next()){
               attribType = rs.getInt("TYPE");
            }
        }catch (Exception e){
            e.printStackTrace();
            return attribType;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return attribType;
    }

    /**
     * Returns true when the monitor has a mapping for the attribute that no template of this
     * resource type defines, meaning it was configured on the monitor itself. Types 1 and 2, or
     * isaction set to true, check the action mapper instead of the threshold mapper.
     */
    public static boolean hasIndividualMonitorThresholdConfiguration(long resourceid, String resourceType, int attributeID, int thresholdType, Boolean isaction) {
          String checkQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID = ? AND ATM.ATTRIBUTE = ? " +
                "AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ? " +
                "AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ?)";
          int attribType = ThresholdAssociationUtil.getAttributeType(attributeID);
          if((attribType == 2) || (attribType == 1) || (isaction)){
              checkQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID = ? AND AAM.ATTRIBUTE = ? " +
                "AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ? " +
                "AND AAM.ACTIONID NOT IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID = ? AND RESOURCETYPE = ?)";
          }
          ResultSet rs = null;
          PreparedStatement ps = null;
          try {
              ps = AMConnectionPool.getPreparedStatement(checkQuery);
              ps.setLong(1,resourceid);
              ps.setLong(2,attributeID);
              ps.setString(3, resourceType);
              ps.setLong(4, attributeID);
              ps.setString(5, resourceType);
              AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() : for entity - " + resourceid + "_"
                      + attributeID + " :checkQuery:"+checkQuery);
              rs = AMConnectionPool.executeQuery(ps);
              // Any row means true. A query failure is logged and the method returns false.
              return rs.next();

          } catch (Exception e) {
              e.printStackTrace();
              AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :: Exception occured for entity - " + resourceid + "_"
                      + attributeID + " while executing query :: " +(ps!=null?ps.toString():checkQuery));
          } finally {
               AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
          }
          return false;
    }

    /*
     * Audit for template Associated when the new monitor added or existing monitor added in a MG.
     */
    public static void auditForNewMonitorTemplateAssociation(long resourceId){
    	// Lists which attributes of a monitor are covered by templates of its parent groups (MO
    	// type 'HAI') and of its monitor type (ID 0), and writes one audit entry with action 219
    	// if any exist.
    	AuditUtil auditUtil = new AuditUtil();
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        try {
            String resourceType = DBUtil.getMonitorTypeforResourceID(resourceId);
            String fetchResIdQuery = "SELECT MO.RESOURCEID FROM " + AMSecondaryManagedObjectUtil.getMOTableName(resourceId) + " MO JOIN "
                + "AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID = PC.PARENTID WHERE MO.TYPE = 'HAI' AND PC.CHILDID = ?";
            ps1 = AMConnectionPool.getPreparedStatement(fetchResIdQuery);
            ps1.setLong(1, resourceId);
            // The result is spliced into both IN lists; null means the monitor has no parent
            // group.
            String mgID = DBQueryUtil.getStringResponseForLongQuery(ps1);
            ArrayList<String> mgTemplateAppliedAttributeIDs;
            if (mgID != null) {
                String resourceIDs = mgID;
                String query = "SELECT PT.ATTRIBUTEID FROM AM_PredefinedThreshold PT WHERE PT.ID IN ("
                        + resourceIDs + ") AND PT.RESOURCETYPE = ? UNION SELECT PA.ATTRIBUTEID FROM AM_PredefinedAction PA WHERE PA.ID IN ("
                        + resourceIDs + ") AND PA.RESOURCETYPE = ?";
                ps2 = AMConnectionPool.getPreparedStatement(query);
                ps2.setString(1, resourceType);
                ps2.setString(2, resourceType);
                mgTemplateAppliedAttributeIDs = DBQueryUtil.getArrayListResponseForQuery(ps2);
            } else {
                mgTemplateAppliedAttributeIDs = new ArrayList<String>();
            }
            // Rows with ID 0 are the monitor type templates.
            String monitorTypeQuery = "SELECT PT.ATTRIBUTEID FROM AM_PredefinedThreshold PT WHERE PT.ID = 0 AND PT.RESOURCETYPE = ? UNION SELECT PA.ATTRIBUTEID FROM AM_PredefinedAction PA WHERE PA.ID = 0 AND PA.RESOURCETYPE = ?";
            ps3 = AMConnectionPool.getPreparedStatement(monitorTypeQuery);
            ps3.setString(1, resourceType);
            ps3.setString(2, resourceType);
            ArrayList<String> monitorTypeTemplateAppliedAttributeIDs = DBQueryUtil.getArrayListResponseForQuery(ps3);
            String mgTemplateAppliedAttributeNames = EMPTY_KEY;
            String monitorTypeTemplateAppliedAttributeNames = EMPTY_KEY;
            String auditMessage = "am.audit.at.nm1";
            if (!mgTemplateAppliedAttributeIDs.isEmpty()) {
                auditMessage += ",am.audit.at.nm2";
                // Attributes covered by a group template are removed from the type list, matching
                // the rule that type templates are not applied where a group template exists.
                // Example: the group covers [402, 403] and the type covers [402, 404], leaving the
                // type list as [404].
                monitorTypeTemplateAppliedAttributeIDs.removeAll(mgTemplateAppliedAttributeIDs);
                mgTemplateAppliedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(mgTemplateAppliedAttributeIDs.toString().replace("[", "").replace("]", ""), resourceType);
            }
            if (!monitorTypeTemplateAppliedAttributeIDs.isEmpty()) {
                auditMessage += ",am.audit.at.nm3";
                monitorTypeTemplateAppliedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(monitorTypeTemplateAppliedAttributeIDs.toString().replace("[", "").replace("]", ""), resourceType);
            }
            // No audit entry is written when neither list has attributes.
            if(!mgTemplateAppliedAttributeIDs.isEmpty() || !monitorTypeTemplateAppliedAttributeIDs.isEmpty()) {
                String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
                String params[] = new String [] {resourceType,resourceDetails, mgTemplateAppliedAttributeNames, monitorTypeTemplateAppliedAttributeNames};
                auditUtil.addChangestoAudit(219, resourceId, auditMessage, params,System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewMonitorTemplateAssociation() :: Exception occured while adding audit entry for new monitor :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps3);
        }
    }

    /**
     * When the monitor associated with template/removing templates applied for that monitor from the MG.
     * Audit entry is added with this method.
     * @param groupId Group Resource ID.
     * @param resourceId Monitor Resource ID.
    */
    public static void auditForMonitorAssociationInMG(long groupId, long resourceId) {
        AuditUtil auditUtil = new AuditUtil();
        PreparedStatement ps = null;
        try {
            // Reports which attributes of the monitor or its children now carry groupId's
            // template, by joining template rows with mapper rows on configuration or action ID.
            String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
            Vector parentId = new Vector();
            parentId.add(resourceId);
            Vector childIDs = DBUtil.getChildMonitors(parentId);
            Vector<String> thirdLevelResourceIDs =DBQueryUtil.getThirdLevelMOResourceIDs(resourceId);
            if(!thirdLevelResourceIDs.isEmpty()) {
                childIDs.addAll(thirdLevelResourceIDs);
            }
            // Builds e.g. "501" alone, or "501,601, 602" when children 601 and 602 exist.
            StringBuffer resourceIDs = new StringBuffer();
            resourceIDs.append(resourceId);
            if(!childIDs.isEmpty()) {
            resourceIDs.append(",").append(childIDs.toString().replace("[", "").replace("]", ""));
            }
            String query = "SELECT PT.ATTRIBUTEID FROM AM_PredefinedThreshold PT JOIN AM_ATTRIBUTETHRESHOLDMAPPER AT ON AT.ATTRIBUTE=PT.ATTRIBUTEID AND AT.THRESHOLDCONFIGURATIONID=PT.THRESHOLDCONFIGURATIONID WHERE PT.ID=? AND PT.RESOURCETYPE=? "
                    + "AND AT.ID IN (" + resourceIDs + ") "
                    + "UNION SELECT PA.ATTRIBUTEID FROM AM_PredefinedAction PA JOIN AM_ATTRIBUTEACTIONMAPPER AA ON AA.ATTRIBUTE=PA.ATTRIBUTEID AND AA.ACTIONID=PA.ACTIONID WHERE PA.ID=? AND PA.RESOURCETYPE=? "
                    + "AND AA.ID IN (" + resourceIDs  + ")";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, groupId);
            ps.setString(2, resourceType);
            ps.setLong(3, groupId);
            ps.setString(4, resourceType);
            String groupTemplateConfiguredAttributeIds
                = DBQueryUtil.getStringResponseForQuery(ps);
            String groupTemplateConfiguredAttributeNames = EMPTY_KEY;
            // null means no matching attribute, so no audit entry is written.
            if (groupTemplateConfiguredAttributeIds != null) {
                groupTemplateConfiguredAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(
                    groupTemplateConfiguredAttributeIds, resourceType);
                String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupId));
                String auditMessage = "am.audit.at.mg1";
                String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
                String params[] = new String [] {groupName, resourceType,resourceDetails, groupTemplateConfiguredAttributeNames};
                auditUtil.addChangestoAudit(219, resourceId, auditMessage, params,System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForMonitorAssociationInMG() :: Exception occurred while adding audit entry for monitor association in monitor group Template  :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * When the monitor is removed from the MG or MG is removed, then the old configured Templates for that monitor will also be removed.
     * Audit entry is added with this method.
     * @param resourceID Monitor Resource ID.
     * @param groupID Group Resource ID.
     * @param thresholdRemovedAttributeList List of AttributeIds.
    */
    public static void auditForRemovedTemplateForDisAssociatedMonitor(long resourceID, long groupID, Vector<Integer> thresholdRemovedAttributeList, boolean isMGDeletion){
        AuditUtil auditUtil = new AuditUtil();
        PreparedStatement ps = null;
        try {
            // Nothing is audited when no template attribute was removed.
            if(!thresholdRemovedAttributeList.isEmpty()) {
                String templateRemovedAttributeIds = thresholdRemovedAttributeList.toString().replace("[", "").replace("]", "");
                String resourceType = DBUtil.getMonitorTypeforResourceID(resourceID);
                // Checks which of the removed attributes still have a mapping on the monitor after
                // removal. Those are reported with the extra mg3 key.
                String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID = ? AND ATTRIBUTE IN ("+templateRemovedAttributeIds+ ") "
                        + "UNION SELECT ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = ? AND ATTRIBUTE IN ("+templateRemovedAttributeIds +")";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceID);
                ps.setLong(2, resourceID);
                String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(ps);
                String newTemplateConfiguredAttributeNames = EMPTY_KEY;
                // mg4 when the group itself was deleted, mg2 otherwise.
                String auditMessage = isMGDeletion ? "am.audit.at.mg4" : "am.audit.at.mg2";
                if(newTemplateConfiguredAttributeIds !=null) {
                    auditMessage += ",am.audit.at.mg3";
                    newTemplateConfiguredAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds, resourceType);
                }
                String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupID));
                String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceID));
                String templateRemovedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(templateRemovedAttributeIds, resourceType);
                String params[] = new String [] {groupName, resourceType, resourceDetails, templateRemovedAttributeNames, newTemplateConfiguredAttributeNames};
                auditUtil.addChangestoAudit(219, resourceID, auditMessage,params,System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForRemovedTemplateForDisAssociatedMonitor() :: Exception occurred while adding audit entry when monitor group Template is removed for that monitor :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * When the new Row is created / deleted  from Row Template then it is added in all MO that has that rowTemplate,
     * this method will audit for addition / deletion of row for those MO's.
     * @param childResourceID Child Resource ID.
     * @param parentIDForChildMO Parent ResourceID, for which the new Row is added.
     *
    */
    public static void auditForNewRowTemplateAssociationOrDeletion(long childResourceID, long parentIDForChildMO, boolean isAddition) {
        AuditUtil auditUtil = new AuditUtil();
        PreparedStatement ps = null;
        try {
            // Matches any attribute with a threshold or action mapping on the child resource; a
            // null result means none, and nothing is audited.
            String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID = ? "
                    + "UNION SELECT ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, childResourceID);
            ps.setLong(2, childResourceID);
            String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(ps);
            if(newTemplateConfiguredAttributeIds !=null) {
                String resourceType = DBUtil.getResourceType(String.valueOf(parentIDForChildMO));
                String newTemplateConfiguredAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds, resourceType);
                String parentResourceName = EMPTY_KEY;
                // A parent ID of 0 or below keeps "-" as the parent name.
                if(parentIDForChildMO > 0){
                   parentResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(parentIDForChildMO));
                }
                String childResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(childResourceID));
                String auditMessage = "am.audit.at.new.row";
                if(!isAddition){
                    auditMessage = "am.audit.at.delete.row";
                }
                String params[] = new String [] {resourceType, parentResourceName, childResourceName ,newTemplateConfiguredAttributeNames};
                auditUtil.addChangestoAudit(219, childResourceID, auditMessage, params,System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewRowTemplateAssociationOrDeletion() :: Exception occurred while dd audit entry for new row Template association or deletion :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Fetches the names for it ids.
     *
     * @param obj JSONObject containing the IDs.
     * @param jsonKey JSON key name to get the IDs.
     * @return Names of the IDs.
    */
    private static String getNameForIds (JSONObject obj, String jsonKey) {
        try {
            // An absent key gives "-", which tells checkAndAppendAuditMessage to leave the related
            // key out.
            if(!obj.has(jsonKey)) {
                return EMPTY_KEY;
            }
            String toReturn = null;
            // thresholdId resolves to a single profile name, and keys containing "Actions" resolve
            // to action names. Any other key holds resource IDs that resolve to display names.
            // Whitespace is removed first, e.g. "501, 502" becomes "501,502".
            if("thresholdId".equalsIgnoreCase(jsonKey)) {
                toReturn = DBUtil.returnThresholdName(Long.parseLong(obj.getString(jsonKey).replaceAll("\\s+", "")));
            } else if(jsonKey.contains("Actions")){
                toReturn = DBQueryUtil.getActionNameForActionIds(obj.getString(jsonKey).replaceAll("\\s+", ""));
            } else {
                toReturn = DBQueryUtil.getDisplayNameFromIds(obj.getString(jsonKey).replaceAll("\\s+", ""));
            }
            // When a lookup yields null, the raw IDs are shown instead.
            if (toReturn == null) {
                toReturn = obj.getString(jsonKey);
            }
            return toReturn;
        } catch(Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getNameForIds() :: Exception occured while getting name :: "+e.getMessage());
            e.printStackTrace();
        }
        return EMPTY_KEY;
    }

    /**
    *
    * Used for Audit
    * @param profileIDStr Profile ID
    */
    public static String getProfileTypeStringforAudit(String profileIDStr) {
       String type = "Standard";
       // "Newfalse" and "Newtrue" skip the lookup and stay "Standard".
       if(!("Newfalse".equals(profileIDStr) || "Newtrue".equals(profileIDStr))) {
           try {
               // The first matching check wins. A non-numeric value gives "", which, unlike "-",
               // still lets checkAndAppendAuditMessage append its key.
               int profileID = Integer.parseInt(profileIDStr);
               if(AMAdaptiveThresholdApplier.isAdaptiveMLProfile(profileID)) {
                   type = "Auto Adaptive";
               } else if(AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileID)) {
                   type = "Manual Adaptive - Custom";
               } else if(AMAdaptiveThresholdApplier.isAdaptiveProfile(profileID)) {
                   type = "Manual Adaptive - Baseline";
               }
           } catch (Exception e) {
               AMLog.debug("ThresholdAssociationUtil :: getProfileTypeStringforAudit :: Exception for value '" + profileIDStr +"' :: Msg : " + e.getMessage());
               type = "";
           }
       }

       return type;
   }

    /**
     * Appending audit message if the condition is true.
     *
     * @param condition is checked for true.
     * @param auditMessage message to append.
     * @param auditKey audit key.
    */
    public static void checkAndAppendAuditMessage(boolean condition, StringBuffer auditMessage , String auditKey) {
        if(condition) {
            auditMessage.append(auditKey);
        }
    }

    /**
     * Appending audit message if the value is not the empty placeholder.
     *
     * @param valueNeedToCheck message to check.
     * @param auditMessage message to append.
     * @param auditKey audit key.
    */
    public static void checkAndAppendAuditMessage(String valueNeedToCheck, StringBuffer auditMessage , String auditKey) {
        // Any value other than "-" (in any case) appends the key, including null and "".
        if(!EMPTY_KEY.equalsIgnoreCase(valueNeedToCheck)) {
            auditMessage.append(auditKey);
        }
    }

    /**
     * Deletes the template configuration for the de-associated monitor.
     *
     * @param groupId ResourceID of the group from which template has to be removed.
     */
    public static void removeThresholdsforDisAssociatedMonitor(String groupId)
    {
    	try
    	{
    		// Runs when a group goes away. For each member it removes group template
    		// configuration, deletes the parent-child row, refreshes the cache, reapplies
    		// thresholds and audits. It then cleans dependencies and deletes the group's template
    		// rows.
    		long groupID = AMSecurityUtil.parseLong(groupId);
        	Vector<String> resourceIds = new Vector<String>();
        	ParentChildRelationalUtil.getAllChildMapper(resourceIds, groupId, false);
			// Only ParentChild mapping has to be deleted and the associated alarms has to be cleared.
        	for(String resId : resourceIds)
			{
        		PreparedStatement ps = null;
				// Each member has its own try, so one failing member does not stop the others.
				try
    			{
					long resourceId = AMSecurityUtil.parseLong(resId);
					Vector<Integer> thresholdRemovedAttributeList = new Vector<Integer>();
					// Removing threshold entries.
					ThresholdAssociationUtil.removeThresholdsforDisAssociatedMonitor(resourceId, groupID, thresholdRemovedAttributeList);
    				// Removing parent child mapping.
    				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?"); // No I18N
    				ps.setLong(1, groupID);
    				ps.setLong(2, resourceId);
    				AMConnectionPool.executeUpdateStmt(ps);
                    MOCacheProvider.safeOnParentChildDeleted(groupID, resourceId);
    				AMPredefinedThresholdConfiguration.updateThreshold(resourceId, 0L);
					//Adding an audit entry.
					ThresholdAssociationUtil.auditForRemovedTemplateForDisAssociatedMonitor(resourceId,  Integer.parseInt(groupId), thresholdRemovedAttributeList, true);
    			}
    			catch(Exception e)
    			{
    				AMLog.debug("ThresholdAssociationUtil :: removeThresholdsforDisAssociatedMonitor() :: Error while removing parent child mapping for group :: " + groupId + " and resource :: " + resId + ". Error message :" + e.getMessage());
    				e.printStackTrace();
    			}
        		finally 
        		{
        			AMConnectionPool.closePreparedStatement(ps);
        		}
			}
        	// Handle attributes dependency cleanup for the deleted group.
        	AttributesDependencyUtil.handleMonitorGroupDeletion(AMSecurityUtil.parseLong(groupId));
        	// Removing template entries for the group ID
        	String[] predefinedTables = {"AM_PredefinedThreshold", "AM_PredefinedAction"};
        	for(String tableName : predefinedTables)
    		{
        		PreparedStatement ps = null;
    			try
    			{
    				// Deletes every row with this ID from both tables, whatever the attribute or
    				// resource type.
    				ps = AMConnectionPool.getPreparedStatement("DELETE FROM "+tableName+" WHERE ID = ?"); // No I18N
    				ps.setLong(1, groupID);
    				AMConnectionPool.executeUpdateStmt(ps);
    			}
    			catch(Exception e)
    			{
    				AMLog.debug("ThresholdAssociationUtil :: removeThresholdsforDisAssociatedMonitor() :: Error while removing Template entries: table = "+tableName+", group = " + groupId + ". Error message: " + e.getMessage());
    				e.printStackTrace();
    			}
    			finally
    			{
    				AMConnectionPool.closePreparedStatement(ps);
    			}
    		}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ThresholdAssociationUtil :: removeThresholdsforDisAssociatedMonitor() :: Error while removing template for the group :: " + groupId + ". Error message : " + e.getMessage());
		}
    }

    /**
     * To get max thread count from DB
     *
     * @return maximum thread count.
     */
    private static Integer getMaxThreadCountForTemplate() {

       // Default of 10; AM.Template.Thread.Max.Count overrides it, and a non-numeric value is
       // logged and 10 is kept.
       int threadCount = 10;
       try {

           if (DBUtil.hasGlobalConfigValue("AM.Template.Thread.Max.Count")) {
               threadCount = Integer.parseInt(DBUtil.getGlobalConfigValue("AM.Template.Thread.Max.Count"));
           }

       } catch(Exception ex) {
           AMLog.debug("ThresholdAssociationUtil :: getMaxThreadCount() :: Error while fetching the thread max count. Error message is : " + ex.getMessage());
           ex.printStackTrace();
       }
       return threadCount;
    }

    /**
     * Deletes the ML model if exists while remove associated monitors.
     *
     * @param resourceid,MO resource id.
     * @param attributeID,
    */
    public static void deleteMLModelForAdaptiveIfExists(long resourceid, long attributeID) {

       // Delete the model if the profile is adaptive and a model exists
       String thresholdIDStr = AMCacheHandler.getThresholdId(String.valueOf(resourceid),String.valueOf(attributeID));

       // With no cached threshold ID, -1 is passed to isAdaptiveProfile. The model is deleted only
       // when the profile is adaptive and a model exists.
       int thresholdId = Integer.parseInt((thresholdIDStr==null?"-1":thresholdIDStr));
       AnomalyAPIImpl apiObj = AnomalyAPIImpl.getInstance();
       if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdId) && apiObj.isModelExistForResource(resourceid, attributeID, true)) {
          apiObj.deleteAnomaly(resourceid,attributeID);
       }
    }

    /**
     * When a monitor's profile is changed to auto-adaptive or other profiles we need to handle if ML details are already generated.
     *
     * @param thresholdID,changed profile id.
     * @param resourceid,MO resource id.
     * @param attributeID,attributeId that configured.
     *
    */
    public static void handleMLModelForProfileChange(int thresholdID, long resourceid, long attributeID) {
       //If we change profile, we need to add/remove anomaly details.
       AnomalyAPIImpl anomalyApi = AnomalyAPIImpl.getInstance();

       // An ML profile adds a model if none exists, passing "-1". Any other profile deletes an
       // existing model, so after this call model presence matches the profile.
       if(AMAdaptiveThresholdApplier.isAdaptiveMLProfile(thresholdID)) {
           if(!anomalyApi.isModelExistForResource(resourceid, attributeID,true)) {
               anomalyApi.addAnomalyDetailsForUnivariate(resourceid,attributeID, "-1");
           }
       } else if (anomalyApi.isModelExistForResource(resourceid, attributeID,true)) {
           anomalyApi.deleteAnomaly(resourceid,attributeID);
       }
    }

    /**
     * When Monitor Group is deleted by Admin we need to remove the monitor group's configured templates for the monitors applied in the templates.
     *
     * @param mgResourceID,deleted Monitor Group ID from admin.
     * @param resourceList, monitorsList that is associated with the Monitor Groups.
     *
    */
    public static void deleteAdminMGTemplateConfigurations(String mgResourceID, JSONArray resourceList) {
        try {
            Vector<String> resourceIds = new Vector<>();
            // Collects each listed monitor together with its child monitors.
            for(int i = 0; i<resourceList.length(); i++) {
                ParentChildRelationalUtil.getAllChildwithParentMonitors(resourceIds, resourceList.getString(i));
                resourceIds.add(resourceList.getString(i));
            }

            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteAdminMGTemplateConfigurations() | Monitor Group Template Deletion for Monitor's :: "+resourceIds+" from Monitor Group :: "+mgResourceID);

            long id = AMSecurityUtil.parseLong(mgResourceID);
            // For each monitor: remove group template configuration, audit the removal, reapply
            // through updateThreshold(resourceId, 0L), audit remaining templates, and revert
            // dependency changes for the type's health attribute. No try guards a single monitor,
            // so an exception ends the loop in the outer catch and the template rows below are not
            // deleted.
            for(String resID : resourceIds) {
                long resourceId = AMSecurityUtil.parseLong(resID);
                Vector<Integer> thresholdRemovedAttributeList = new Vector<Integer>();
                ThresholdAssociationUtil.removeThresholdsforDisAssociatedMonitor(resourceId, id, thresholdRemovedAttributeList);
                ThresholdAssociationUtil.auditForRemovedTemplateForDisAssociatedMonitor(resourceId,  id, thresholdRemovedAttributeList, true);
                AMPredefinedThresholdConfiguration.updateThreshold(resourceId, 0L);
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceId);
                String resourceType = DBUtil.getMonitorTypeforResourceID(resourceId, AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resourceId));
                Set<Long> temp = new HashSet<>();
                temp.add(AMSecurityUtil.parseLong(resID));
                AttributesDependencyUtil.revertAttributesDependencyTemplateChanges(id, AttributesGlobalCache.getHealthId(resourceType), resourceType, temp, true);
            }

            // The group's rows are deleted from four tables only after the monitors are handled,
            // because removal finds mappings through these rows.
            String[] predefinedTables = {"AM_PredefinedThreshold", "AM_PredefinedAction", "AM_PREDEFINED_ATTRIBUTESDEPENDENCY", "AM_PREDEFINED_RCARULESMAPPER"};
            // One statement variable is reused; finally closes it before the next table.
            PreparedStatement ps = null;
        	for(String tableName : predefinedTables) {
    			try {
    				ps = AMConnectionPool.getPreparedStatement("DELETE FROM "+tableName+" WHERE ID = ?"); // No I18N
    				ps.setLong(1, id);
    				AMConnectionPool.executeUpdateStmt(ps);
    			} catch(Exception e) {
    				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteAdminMGTemplateConfigurations() :: Error while removing Template entries: table = "+tableName+", group = " + mgResourceID + ". Error message: " + e.getMessage());
    				e.printStackTrace();
    			} finally {
    				AMConnectionPool.closePreparedStatement(ps);
    			}
    		}
        } catch(Exception e) {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteAdminMGTemplateConfigurations() | Error while removing template for the group :: " + mgResourceID + ". Error message is : " + e.getMessage());
            e.printStackTrace();
        }

    }
}
