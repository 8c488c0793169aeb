package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * This class is a utility class for applying Attribute Dependency and RCA Rules templates.
 */
public class AttributesDependencyUtil {

    /**
     * This 2D array maps template tables to their respective columns for attribute dependencies and RCA rules.
     * Each entry contains the table name and the column that references the attribute ID.
     */
    public static String[][] templateTables = {
            {"AM_PREDEFINEDTHRESHOLD", "ATTRIBUTEID"},
            {"AM_PREDEFINEDACTION", "ATTRIBUTEID"},
            {"AM_PREDEFINED_ATTRIBUTESDEPENDENCY", "PARENTATTRIBUTEID"},
            {"AM_PREDEFINED_RETRIES_CONFIG", "ATTRIBUTEID"},
            {"AM_PREDEFINED_RCARULESMAPPER", "HEALTHATTRIBUTEID"}
    };

    /** Default templateId starting value for Central */
    public static final long CENTRAL_STARTING_TEMPLATEID = 10000L;

    /** Default templateId starting value for Probe */
    public static final long PROBE_STARTING_TEMPLATEID = 10000000000L;

    /**
     * Enumeration for alarm template tables.
     */
    public enum ALARM_TEMPLATES_TABLES {
        /**
         * The constant names are used verbatim as table names in SQL.
         */
        AM_PREDEFINED_ATTRIBUTESDEPENDENCY, AM_PREDEFINED_RCARULESMAPPER
    }

    /**
     * Stores the latest template ID to avoid redundant queries.
     */
    public static long latestTemplateId = -1;

    /**
     * Validates the input parameters required for template operations.
     *
     * @param id           the ID of the template
     * @param resourceType the type of resource
     * @param healthAttId  the health attribute ID
     * @return true if all parameters are valid, false otherwise
     */
    private static boolean isValidParams(long id, String resourceType, long healthAttId) {
        // ID 0 passes; it is the ID used for type templates elsewhere in this class. The health
        // attribute must be positive and known to AttributesGlobalCache as a health ID.
        return id >= 0 && resourceType != null && !resourceType.isEmpty() && healthAttId > 0 && AttributesGlobalCache.isHealthId(healthAttId);
    }

    /**
     * Checks if synchronization is required based on the ID and the template ID.
     * @param id the ID of the template
     * @param templateId the template ID
     * @return true if this is a managed server, the ID is beyond the enterprise range and the template ID is in the central range
     */
    public static boolean isSyncRequired(long id, long templateId) {
        // Central-range template IDs lie in [10000, 10000000000). For example, 10013 is in range
        // and 10000000001 is not. The ID must also exceed EnterpriseUtil.RANGE.
        return EnterpriseUtil.isManagedServer() && id > EnterpriseUtil.RANGE && (templateId >= AttributesDependencyUtil.CENTRAL_STARTING_TEMPLATEID && templateId < AttributesDependencyUtil.PROBE_STARTING_TEMPLATEID);
    }

    /**
     * Deletes an alarm template from the specified table based on ID, resource type, and health attribute ID.
     *
     * @param id            the ID of the template
     * @param resourceType  the type of resource
     * @param healthAttId   the health attribute ID
     * @param tabletype one of either  `ALARM_TEMPLATES_TABLES`
     */
    public static void deleteTemplate(long id, long healthAttId, String resourceType, ALARM_TEMPLATES_TABLES tabletype) {
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteTemplate() :: [DELETING] [" + tabletype + "] ID: " + id + ", resourceType: " + resourceType + ", parentId: " + healthAttId);
        if (!isValidParams(id, resourceType, healthAttId)) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteTemplate() :: Invalid parameters provided for deletion. ID: " + id + ", resourceType: " + resourceType + ", parentId: " + healthAttId);
            return;
        }
        PreparedStatement ps = null;
        try {
            // The enum constant's name is used as the table name, so the constants must stay
            // identical to the table names. The attribute column differs per table:
            // HEALTHATTRIBUTEID for RCA rules, PARENTATTRIBUTEID for dependencies.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + tabletype + " WHERE ID = ? AND RESOURCETYPE = ? AND " + (tabletype == ALARM_TEMPLATES_TABLES.AM_PREDEFINED_RCARULESMAPPER ? "HEALTHATTRIBUTEID": "PARENTATTRIBUTEID") + " = ?");
            ps.setLong(1, id);
            ps.setString(2, resourceType);
            ps.setLong(3, healthAttId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteTemplate() :: [DELETED] [" + tabletype + "] ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteTemplate() :: Error while deleting " + tabletype + " for ID: " + id + ", resourceType: " + resourceType + ", parentId: " + healthAttId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes an attributes dependency template from the AM_PREDEFINED_ATTRIBUTESDEPENDENCY table.
     *
     * @param id            the ID of the template
     * @param resourceType  the type of resource
     * @param parentId      the parent attribute ID
     */
    public static void deleteAttributesDependencyTemplate(long id, long parentId, String resourceType){
        deleteTemplate(id, parentId, resourceType, ALARM_TEMPLATES_TABLES.AM_PREDEFINED_ATTRIBUTESDEPENDENCY);
    }

    /**
     * Deletes an RCA rules template from the AM_PREDEFINED_RCARULESMAPPER table.
     *
     * @param id            the ID of the template
     * @param resourceType  the type of resource
     * @param healthAttId   the health attribute ID
     */
    public static void deleteRCARulesTemplate(long id, long healthAttId, String resourceType) {
        deleteTemplate(id, healthAttId, resourceType, ALARM_TEMPLATES_TABLES.AM_PREDEFINED_RCARULESMAPPER);
    }

    /**
     * Cleans up the RCAMapper and RCARulesMapper tables for a set of monitor resources and a health attribute.
     *
     * @param healthAttId The ID of the health attribute (parent resource attribute mapper ID in RCAMapper, attribute in RCARulesMapper).
     * @param monitorResIds A set of monitor resource IDs to clean up associated entries for.
     */
    private static void cleanupRCAMapperAndRCARulesMapper(long healthAttId, Set<Long> monitorResIds) {
        // Nothing is deleted for an empty set or for an attribute the cache does not know as a
        // health ID.
        if (monitorResIds == null || monitorResIds.isEmpty() || !AttributesGlobalCache.isHealthId(healthAttId)) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: No monitor resource IDs provided for cleanup");
            return;
        }
        // The IN list is written into the SQL text from the ID set, and only the health attribute
        // is bound. An empty set is stopped above, so the list here is never empty.
        String monitorResIdsStr = DBUtil.getInConditonQueryfromListLong(new ArrayList<>(monitorResIds));
        {
            PreparedStatement ps = null;
            try {
                String query = "DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID = ? AND PARENTRESOURCEID IN " + monitorResIdsStr;
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, healthAttId);
                AMConnectionPool.executeUpdateStmt(ps);
                if (EnterpriseUtil.isManagedServer()) {
                    // Only the health attribute is passed as a value; the resource IDs travel
                    // inside the query text.
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(healthAttId)}, new String[]{"long"});
                    AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: " + ps);
                }
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: AM_RCAMAPPER Cleaned up for health attribute ID: " + healthAttId + " and monitor resource IDs: " + monitorResIds);
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: Error while cleaning the AM_RCAMAPPER. Exception: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        {
            PreparedStatement ps = null;
            try {
                String query = "DELETE FROM AM_RCARULESMAPPER WHERE ATTRIBUTE = ? AND RESOURCEID IN " + monitorResIdsStr;
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, healthAttId);
                AMConnectionPool.executeUpdateStmt(ps);
                if (EnterpriseUtil.isManagedServer()) {
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(healthAttId)}, new String[]{"long"});
                    AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: " + ps);
                }
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: AM_RCARULESMAPPER Cleaned up for health attribute ID: " + healthAttId + " and monitor resource IDs: " + monitorResIds);
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: cleanupRCAMapperAndRCARulesMapper() :: Error while cleaning the AM_RCARULESMAPPER. Exception: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    /**
     * Reverts changes made to AM_RCAMAPPER and AM_RCARULESMAPPER by an attributes dependency template
     * for a given resource or set of resources.
     *
     * @param id            the ID of the attributes dependency template.
     * @param healthAttId   the health attribute ID.
     * @param resourceType  the type of resource.
     * @param resourceIds   a set of resource IDs to revert changes for. If null, all resources with the template applied will be considered.
     * @param autoApply     whether to automatically re-apply other available templates after reverting.
     */
    public static void revertAttributesDependencyTemplateChanges(long id, long healthAttId, String resourceType, Set<Long> resourceIds, boolean autoApply) {
        if (!isValidParams(id, resourceType, healthAttId)) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: Invalid parameters provided for reverting changes. ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
            return;
        }
        long templateId = getExistingTemplateId(id, resourceType, healthAttId);
        if (templateId == 0) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: No template found for ID: " + id + " and resource type: " + resourceType);
            return;
        }
        Set<Long> monitorResIds;
        // Null or empty means every resource currently mapped to the template.
        if (resourceIds == null || resourceIds.isEmpty()) {
            monitorResIds = getResourcesWithAppliedTemplate(templateId);
        } else {
            // The caller's set is used as is and is modified further down.
            monitorResIds = resourceIds;
        }
        if (monitorResIds.isEmpty()) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: No resources found to revert template changes");
            return;
        }
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: [REVERTING] ID: " + id + ", healthAttributeId: " + healthAttId + ", resourceType: " + resourceType + ", Resource IDs: " + monitorResIds);

        long startTime = System.currentTimeMillis();
        PreparedStatement ps1 = null, ps2 = null, ps3 = null;
        try {
            String query1 = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)";
            String query2 ="INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES (?,?,1)";
            ps1 = AMConnectionPool.getPreparedStatement(query1);
            ps2 = AMConnectionPool.getPreparedStatement(query2);
            // Existing RCA rows for all affected resources are removed before any resource is
            // re-templated or re-mapped, so neither path adds to old rows.
            cleanupRCAMapperAndRCARulesMapper(healthAttId, monitorResIds);
            AMDependentAttributesListProvider dependentAttributesListProvider = new AMDependentAttributesListProvider();
            // Declared outside the loop. With autoApply it is reassigned for every resource;
            // without it, it stays false and every resource is reverted to the default mapping.
            boolean isAutoApplied = false;
            Set<Long> autoAppliedResources= new HashSet<Long>();
            for (Long resId : monitorResIds) {
                if (autoApply){
                    // forceApply is false, so only a resource that still has a mapping row is
                    // re-templated. Its row is still present because AM_PREDEFINED_TEMPLATE_MAPPER
                    // is only cleared after this loop. The ID being reverted is excluded from the
                    // search, so the same template is not picked again.
                    isAutoApplied = applyAvailableTemplateForResource(id, resId, resourceType, false);
                    if (isAutoApplied){
                        autoAppliedResources.add(resId);
                    }
                }
                // The default restored here maps the health attribute to every possible dependent
                // attribute, without any template child filter. It also writes an RCA rule row
                // with ANYCONDITIONVALUE 1.
                if (!isAutoApplied) {
                    // getAllPossibleDependentAttributes takes an int, so the health attribute ID
                    // is narrowed with intValue().
                    Vector allPossibleDependentAttributes = dependentAttributesListProvider.getAllPossibleDependentAttributes(resId, Long.valueOf(healthAttId).intValue());
                    for (Object allPossibleDependentAttribute : allPossibleDependentAttributes) {
                        String[] mapping = (String[]) allPossibleDependentAttribute;
                        // mapping[1] holds the child as resourceId:attributeId. For example,
                        // "12345:678" gives child resource 12345 and attribute 678.
                        String[] childDetails = mapping[1].split(":");
                        ps1.setLong(1, resId); // PARENTRESOURCEID (monitor resource ID)
                        ps1.setLong(2, healthAttId); // PARENT_RESOURCEATTRIBUTEMAPPERID
                        ps1.setLong(3, AMSecurityUtil.parseLong(childDetails[0])); // CHILDRESOURCEID
                        ps1.setLong(4, AMSecurityUtil.parseLong(childDetails[1])); // CHILD_RESOURCEATTRIBUTEMAPPERID
                        ps1.addBatch();
                        if (EnterpriseUtil.isManagedServer()) {
                            // The sync record carries the query text plus its four values as
                            // strings, with a type tag for each placeholder in placeholder order.
                            EnterpriseUtil.addUpdateQueryToFile(query1, new String[]{String.valueOf(resId), String.valueOf(healthAttId), childDetails[0], childDetails[1]}, new String[]{"long", "long", "long", "long"});
                            AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: " + ps1);
                        }
                    }
                    ps2.setLong(1, resId);
                    ps2.setLong(2, healthAttId);
                    ps2.addBatch();
                    if (EnterpriseUtil.isManagedServer()) {
                        EnterpriseUtil.addUpdateQueryToFile(query2,
                                new String[]{String.valueOf(resId), String.valueOf(healthAttId)},
                                new String[]{"long", "long"});
                        AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: "+ps2);
                    }
                }
            }
            // Both batches run once after the loop, so rows for all resources are written
            // together. An exception inside the loop skips both.
            AMConnectionPool.executeBatch(ps1);
            AMConnectionPool.executeBatch(ps2);
            // Resources that picked up another template now hold a fresh mapping row written by
            // addTemplateMapping. Dropping them from the set keeps the DELETE below from wiping
            // that new mapping. When resource IDs were passed in, the set is the caller's own, so
            // the caller sees it shrink as well, and the closing log line lists only the resources
            // reverted to the default.
            monitorResIds.removeAll(autoAppliedResources);
            ps3 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID IN " + DBUtil.getInConditonQueryfromListLong(new ArrayList<>(monitorResIds)));
            AMConnectionPool.executeUpdateStmt(ps3);
            if (EnterpriseUtil.isManagedServer()) {
                // The IN list is part of the SQL text and the statement has no placeholders, so
                // its text form is recorded instead of a query with separate values.
                EnterpriseUtil.addUpdateQueryToFile(ps3.toString());
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: " + ps3);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: Error while reverting attributes dependency template changes for ID: " + id + ", healthAttributeId: " + healthAttId + ", resourceType: " + resourceType);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps3);
        }
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges() :: [REVERTED] Time Taken: " + (System.currentTimeMillis() - startTime) + " ms, ID: " + id + ", healthAttributeId: " + healthAttId + ", resourceType: " + resourceType + ", Resource IDs: " + monitorResIds);
    }

    /**
     * Reverts the dependency template mapped to a single resource. It does nothing when the
     * resource is mapped to no dependency template, and failures are only logged.
     */
    public static void revertAttributesDependencyTemplateChanges(long resourceId, boolean autoApply) {
        HashMap<String, String> templateDetails = getTemplateDetailsForResource(resourceId);
        if (!templateDetails.isEmpty()){
            try {
                Set<Long> resourceIdSet = new HashSet<Long>();
                resourceIdSet.add(resourceId);
                revertAttributesDependencyTemplateChanges(AMSecurityUtil.parseLong(templateDetails.get("ID")), AMSecurityUtil.parseLong(templateDetails.get("PARENTATTRIBUTEID")), templateDetails.get("RESOURCETYPE"), resourceIdSet, autoApply);
            } catch (Exception e){
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: revertAttributesDependencyTemplateChanges :: Failed to revert template changes. Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new attributes dependency template and stores it in the AM_PREDEFINED_ATTRIBUTESDEPENDENCY table.
     *
     * @param id           the ID of the template
     * @param parentId     the parent attribute ID
     * @param resourceType the type of resource
     * @param childIds     the child attribute IDs
     * @param templateIdFromCentral the template ID from central
     * @return the created template ID
     */
    public static long createAttributesDependencyTemplate(long id, long parentId, String resourceType, String[] childIds, long templateIdFromCentral) {
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createAttributesDependencyTemplate() :: [CREATING] [ATTRIBUTES DEPENDENCY TEMPLATE] ID: " + id + ", resourceType: " + resourceType + ", parentId: " + parentId + ", childIds: " + Arrays.toString(childIds) + ", templateId: " + templateIdFromCentral);
        if (!isValidParams(id, resourceType, parentId)) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createAttributesDependencyTemplate() :: Invalid parameters provided for creation. ID: " + id + ", resourceType: " + resourceType + ", parentId: " + parentId);
            return -1;
        }
        // Without at least one child ID, no row is written and -1 is returned.
        if (childIds == null || childIds.length == 0) {
            return -1;
        }
        // -1 means the caller has no ID from central, and an existing template for the same key is
        // then reused.
        if (templateIdFromCentral == -1) {
            templateIdFromCentral = getExistingTemplateId(id, resourceType, parentId);
        }
        // A new ID is taken only when no table holds the key. Otherwise the old dependency rows
        // for the key are deleted first, so the insert below replaces the child list instead of
        // adding to it.
        if (templateIdFromCentral == -1) {
            templateIdFromCentral = getNewTemplateId();
        } else {
            deleteAttributesDependencyTemplate(id, parentId, resourceType);
        }
        if (templateIdFromCentral == -1) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createAttributesDependencyTemplate() :: Cannot retrieve or generate a template id. Aborting dependency template creation");
            return templateIdFromCentral;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PREDEFINED_ATTRIBUTESDEPENDENCY (TEMPLATEID, ID, RESOURCETYPE, PARENTATTRIBUTEID, CHILDATTRIBUTEID) VALUES (?,?,?,?,?)");
            for (String childId : childIds) {
                // Empty entries are skipped, so "5,,7" split on commas inserts children 5 and 7
                // only.
                if (!childId.isEmpty()) {
                    ps.setLong(1, templateIdFromCentral);
                    ps.setLong(2, id);
                    ps.setString(3, resourceType);
                    ps.setLong(4, parentId);
                    ps.setLong(5, AMSecurityUtil.parseLong(childId.trim()));
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createAttributesDependencyTemplate() :: [CREATED] [ATTRIBUTES DEPENDENCY TEMPLATE] ID: " + id + ", resourceType: " + resourceType + ", parentId: " + parentId + ", childIds: " + String.join(",", childIds) + ", templateId: "+ templateIdFromCentral);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createAttributesDependencyTemplate() :: Error while creating attributes dependency template for ID: " + id + ", resourceType: " + resourceType + ", parentId: " + parentId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The ID is returned even when the batch failed, since insert errors are only logged.
        return templateIdFromCentral;
    }

    /**
     * Creates a new RCA rules template and stores it in the AM_PREDEFINED_RCARULESMAPPER table.
     *
     * @param id           the ID of the template
     * @param healthAttId  the health attribute ID
     * @param resourceType the type of resource
     * @param ruleVal      the rule value
     * @param templateIdFromCentral the template ID from central
     * @return the created template ID
     */
    public static long createRCARulesTemplate(long id, long healthAttId, String resourceType, int ruleVal, long templateIdFromCentral) {
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createRCARulesTemplate() :: [CREATING] [RCA RULES TEMPLATE] ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId + ", ruleVal: " + ruleVal + ", templateId: " + templateIdFromCentral);
        if (!isValidParams(id, resourceType, healthAttId)) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createRCARulesTemplate() :: Invalid parameters provided for creation. ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
            return -1;
        }
        if (templateIdFromCentral == -1) {
            templateIdFromCentral = getExistingTemplateId(id, resourceType, healthAttId);
        }
        // Same ID rules as the dependency template. A new ID is taken only when no table holds the
        // key; otherwise the old RCA row for the key is deleted before the insert.
        if (templateIdFromCentral == -1) {
            templateIdFromCentral = getNewTemplateId();
        } else {
            deleteRCARulesTemplate(id, healthAttId, resourceType);
        }
        if (templateIdFromCentral == -1) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createRCARulesTemplate() :: Cannot retrieve or generate a template id. Aborting RCA Rules template creation");
            return templateIdFromCentral;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PREDEFINED_RCARULESMAPPER (TEMPLATEID, ID, RESOURCETYPE, HEALTHATTRIBUTEID, ANYCONDITIONVALUE) values (?,?,?,?,?)");
            ps.setLong(1, templateIdFromCentral);
            ps.setLong(2, id);
            ps.setString(3, resourceType);
            ps.setLong(4, healthAttId);
            ps.setInt(5, ruleVal);
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createRCARulesTemplate() :: [CREATED] [RCA RULES TEMPLATE] ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId + ", ruleVal: " + ruleVal + ", templateId: " + templateIdFromCentral);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: createRCARulesTemplate() :: Error while creating RCA rules template for ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return templateIdFromCentral;
    }

    /**
     * Deletes existing RCA mappings for a specific parent resource and attribute.
     *
     * @param parentResourceId The ID of the parent resource.
     * @param parentResourceAttributeId The attribute mapper ID of the parent resource attribute.
     */
    private static void deleteExistingRCA(long parentResourceId, long parentResourceAttributeId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = ? AND PARENT_RESOURCEATTRIBUTEMAPPERID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, parentResourceId);
            ps.setLong(2, parentResourceAttributeId);
            AMConnectionPool.executeUpdateStmt(ps);
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(parentResourceId), String.valueOf(parentResourceAttributeId)}, new String[]{"long", "long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: deleteExistingRCA() :: " + ps);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteExistingRCA() :: Error while deleting existing RCA mappings for parentResourceId: " + parentResourceId + ", parentResourceAttributeId: " + parentResourceAttributeId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Retrieves a set of child attribute IDs associated with a given template ID.
     *
     * @param templateId The ID of the template.
     * @return A set of child attribute IDs.
     */
    public static Set<Long> getChildAttrs(long templateId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Set<Long> childAttrs = new HashSet<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CHILDATTRIBUTEID FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA WHERE PA.TEMPLATEID = ?");
            ps.setLong(1, templateId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childAttrs.add(rs.getLong(1));
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getChildAttrs() :: Error while retrieving child attributes for TEMPLATE ID: " + templateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return childAttrs;
    }

    /**
     * Checks if a given parent and child attribute pair exists in the AM_PREDEFINED_ATTRIBUTESDEPENDENCY table.
     *
     * @param resourceId The ID of the resource; the check is only made if a template is applied to it.
     * @param parentId The ID of the parent attribute.
     * @param childId The ID of the child attribute.
     * @return false only if a template is applied to the resource and the relationship does not exist, true otherwise.
     */
    public static boolean isAttributesRelatedInTemplate(long resourceId, long parentId, long childId) {
        // Without a template on the resource, every pair counts as related. The pair is looked up
        // in any dependency template row, and a query error also falls through to true.
        if (isTemplateAppliedForResource(resourceId)) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA WHERE PA.PARENTATTRIBUTEID = ? AND PA.CHILDATTRIBUTEID = ?");
                ps.setLong(1, parentId);
                ps.setLong(2, childId);
                rs = AMConnectionPool.executeQuery(ps);
                return rs.next();
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isAttributesRelatedInTemplate :: Failed to check relationship between " + parentId + " and " + childId);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return true;
    }

    /**
     * Applies an Attribute Dependency template to a list of resources.
     * It reads the template details, finds all possible dependent attributes, and creates the corresponding RCA mappings.
     *
     * @param templateId The ID of the template to apply.
     * @param resIds A list containing the resource ID to apply the template for.
     */
    private static void applyAttributesDependencyTemplate(long templateId, ArrayList<Long> resIds) {
        if (resIds == null || resIds.isEmpty()) {
            return;
        }
        HashMap<String, String> templateDetails = getTemplateDetails(templateId, false);
        if (templateDetails.isEmpty()) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAttributesDependencyTemplate() :: No template found for ID: "
                                               + templateId);
            return;
        }
        long parentId = AMSecurityUtil.parseLong(templateDetails.get("PARENTATTRIBUTEID"));
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAttributesDependencyTemplate() :: [APPLYING] [ATTRIBUTES DEPENDENCY TEMPLATE] templateId: " + templateId + ", resIdsToApply: " + resIds);
        long startTime = System.currentTimeMillis();
        // Only children listed in the template are mapped; other possible dependents are left out.
        Set<Long> scalarAndSecLevelAttrsSet = getChildAttrs(templateId);
        AMDependentAttributesListProvider dependentAttributesListProvider = new AMDependentAttributesListProvider();
        for (Long resId : resIds) {
            PreparedStatement ps = null;
            try {
                String query = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)";
                // A statement is prepared per resource. The continue below still runs the finally
                // block, so the statement is closed.
                ps = AMConnectionPool.getPreparedStatement(query);
                Vector allPossibleDependentAttributes = dependentAttributesListProvider.getAllPossibleDependentAttributes(resId, Long.valueOf(parentId).intValue());
                // A resource with no possible dependents is skipped entirely, and its existing RCA
                // rows and template mapping stay as they are.
                if (allPossibleDependentAttributes.isEmpty()) {
                    continue;
                }
                // Existing rows for this parent are removed first, so re-applying replaces the
                // set. The delete runs even when none of the possible dependents is in the
                // template, which leaves the parent with no RCA rows.
                deleteExistingRCA(resId, parentId);
                for (Object allPossibleDependentAttribute : allPossibleDependentAttributes) {
                    String[] mapping = (String[]) allPossibleDependentAttribute;
                    String[] childDetails = mapping[1].split(":");
                    long childResId = AMSecurityUtil.parseLong(childDetails[0]);
                    long childAttrId = AMSecurityUtil.parseLong(childDetails[1]);
                    if (scalarAndSecLevelAttrsSet.contains(childAttrId)) {
                        ps.setLong(1, resId);
                        ps.setLong(2, parentId);
                        ps.setLong(3, childResId);
                        ps.setLong(4, childAttrId);
                        ps.addBatch();
                        if (EnterpriseUtil.isManagedServer()) {
                            EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(resId), String.valueOf(parentId), String.valueOf(childResId), String.valueOf(childAttrId)}, new String[]{"long", "long", "long", "long"});
                            AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: applyAttributesDependencyTemplate() :: " + ps);
                        }
                    }
                }
                // The mapping is written after the batch. addTemplateMapping replaces any other
                // template the resource was mapped to.
                AMConnectionPool.executeBatch(ps);
                if (!isGivenTemplateAppliedForResource(templateId, resId)) {
                    addTemplateMapping(resId, templateId);
                }
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAttributesDependencyTemplate() :: Error while applying attributes dependency template for resourceId: " + resId + ", templateId: " + templateId);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAttributesDependencyTemplate() :: [APPLIED] in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Retrieves the rule value for a specific RCA rules template.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @return The rule value, or 0 if not found.
     */
    public static int getRuleValueFromTemplate(long id, String resourceType, long healthAttId) {
        // 0 means no row was found; applyRCARulesTemplate treats 0 as nothing to apply.
        int ruleVal = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ANYCONDITIONVALUE FROM AM_PREDEFINED_RCARULESMAPPER WHERE ID = ? AND RESOURCETYPE = ? AND HEALTHATTRIBUTEID = ?");
            ps.setLong(1, id);
            ps.setString(2, resourceType);
            ps.setLong(3, healthAttId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ruleVal = rs.getInt("ANYCONDITIONVALUE");
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getRuleValueFromTemplate() :: Error while retrieving rule value from template for ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ruleVal;
    }

    /**
     * Retrieves the rule value for a specific RCA rules template by template ID.
     *
     * @param templateId The ID of the template.
     * @return The rule value, or 0 if not found.
     */
    public static int getRuleValueFromTemplate(long templateId) {
        int ruleVal = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ANYCONDITIONVALUE FROM AM_PREDEFINED_RCARULESMAPPER WHERE TEMPLATEID = ?");
            ps.setLong(1, templateId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ruleVal = rs.getInt("ANYCONDITIONVALUE");
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getRuleValueFromTemplate() :: Error while retrieving rule value from template for TEMPLATE ID: " + templateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ruleVal;
    }

    /**
     * Applies a specific rule value to a target resource in the AM_RCARULESMAPPER table.
     *
     * @param targetResourceId The ID of the target resource.
     * @param healthAttId       The health attribute ID.
     * @param ruleVal          The rule value to apply.
     */
    private static void applyRCARulesValue(long targetResourceId, long healthAttId, int ruleVal) {
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyRCARulesValue() :: [APPLYING] [RCA RULES TEMPLATE] rule value: " + ruleVal + ", targetResourceId: " + targetResourceId + ", healthAttributeId: " + healthAttId);
        long startTime = System.currentTimeMillis();
        PreparedStatement ps1 = null;
        try {
            String query = "DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID = ? AND ATTRIBUTE = ?";
            ps1 = AMConnectionPool.getPreparedStatement(query);
            ps1.setLong(1, targetResourceId);
            ps1.setLong(2, healthAttId);
            AMConnectionPool.executeUpdateStmt(ps1);
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(targetResourceId), String.valueOf(healthAttId)}, new String[]{"long", "long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: applyRCARulesValue() :: " + ps1);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyRCARulesValue() :: Error while deleting existing RCA rule for targetResourceId: " + targetResourceId + ", healthAttributeId: " + healthAttId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
        }
        PreparedStatement ps2 = null;
        try {
            String query = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES (?,?,?)";
            ps2 = AMConnectionPool.getPreparedStatement(query);
            ps2.setLong(1, targetResourceId);
            ps2.setLong(2, healthAttId);
            ps2.setInt(3, ruleVal);
            AMConnectionPool.executeUpdateStmt(ps2);
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(targetResourceId), String.valueOf(healthAttId), String.valueOf(ruleVal)}, new String[]{"long", "long", "int"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: applyRCARulesValue() :: " + ps2);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyRCARulesValue() :: Error while applying RCA rule value for targetResourceId: " + targetResourceId + ", healthAttributeId: " + healthAttId + ", ruleVal: " + ruleVal);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps2);
        }
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyRCARulesValue() :: [APPLIED] [RCA RULES TEMPLATE] in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Applies an RCA rules template to a list of resources.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @param resIdsToApply The list of resource IDs to apply the value to.
     */
    private static void applyRCARulesTemplate(long id, String resourceType, long healthAttId, ArrayList<Long> resIdsToApply) {
        if (resIdsToApply == null || resIdsToApply.isEmpty()) {
            return;
        }
        int ruleVal = getRuleValueFromTemplate(id, resourceType, healthAttId);
        // A rule value of 0 means no template row was found, and nothing is applied.
        if (ruleVal != 0) {
            long templateId = getExistingTemplateId(id, resourceType, healthAttId);
            for (long resId : resIdsToApply) {
                applyRCARulesValue(resId, healthAttId, ruleVal);
                // A value of 1 writes the rule row but adds no template mapping. 1 is also the
                // value the revert path writes when it restores the default.
                if (ruleVal != 1) {
                    if (!isGivenTemplateAppliedForResource(templateId, resId)) {
                        addTemplateMapping(resId, templateId);
                    }
                }
            }
        }
    }

    /**
     * Applies an RCA rules template by template ID to a list of resources.
     *
     * @param templateId The ID of the template.
     * @param resIdsToApply The list of resource IDs to apply the template to.
     */
    private static void applyRCARulesTemplate(long templateId, ArrayList<Long> resIdsToApply) {
        HashMap<String, String> templateDetails = getTemplateDetails(templateId, true);
        if (templateDetails.isEmpty()) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyRCARulesTemplate() :: No template found for ID: " + templateId);
            return;
        }
        long id = AMSecurityUtil.parseLong(templateDetails.get("ID"));
        // For RCA templates getTemplateDetails stores HEALTHATTRIBUTEID under the key
        // PARENTATTRIBUTEID, so one key serves both template kinds.
        long healthAttId = AMSecurityUtil.parseLong(templateDetails.get("PARENTATTRIBUTEID"));
        String resourceType = templateDetails.get("RESOURCETYPE");
        applyRCARulesTemplate(id, resourceType, healthAttId, resIdsToApply);
    }

    /**
     * Applies both Attribute Dependency and RCA Rules templates for a given resource and its child and third level resources.
     * The templates are applied if they exist and the child resource does not have a specific configuration that takes precedence.
     *
     * @param id         The ID of the parent template.
     * @param resourceId The resource ID to start the application from.
     */
    public static void applyAttributesDependencyAndRCARulesTemplate(long id, long resourceId) {
        // Without a type for the top resource there is no template key, so nothing is applied.
        String parentResourceType = DBUtil.getResourceType(String.valueOf(resourceId));
        if (parentResourceType == null || parentResourceType.isEmpty()) {
            return;
        }
        ArrayList<String> resIdsToApply = new ArrayList<>();
        try {
            // The list holds the resource itself first, then its children and third level
            // resources.
            resIdsToApply = getAllLevelResources(resourceId);
            Map<String, String> resourceIdToTypeMap = DBUtil.getResourceTypes(resIdsToApply);
            for (String resIdStr : resIdsToApply) {
                String childResourceType = resourceIdToTypeMap.get(resIdStr);
                if (childResourceType == null || childResourceType.isEmpty()){
                    continue;
                }
                // Each resource uses the health attribute of its own type, but templates are
                // looked up under the top resource's type. -1 means the type has no health
                // attribute.
                long healthAttId = AttributesGlobalCache.getHealthId(childResourceType);
                if (healthAttId == -1) {
                    continue;
                }
                // Both template kinds must exist for the key; a resource with only one of them is
                // skipped.
                if (!isAttributesDependencyTemplateAvailable(id, healthAttId, parentResourceType)) {
                    continue;
                }
                if (!isRCARulesTemplateAvailable(id, healthAttId, parentResourceType)) {
                    continue;
                }
                long resId = AMSecurityUtil.parseLong(resIdStr);
                ArrayList<Long> temp = new ArrayList<Long>();
                temp.add(resId);
                // Applied when this ID overrides a type template already on the resource, or when
                // the resource has neither a template nor an individual configuration. A resource
                // on another group template keeps it.
                if (hasPrecedence(resId, id) || (!isTemplateAppliedForResource(resId) && !isIndividualConfigured(resId))) {
                    // If the lookup yields an ID with no dependency rows,
                    // applyAttributesDependencyTemplate finds no details and returns without
                    // changes.
                    applyAttributesDependencyTemplate(getExistingTemplateId(id, parentResourceType, healthAttId), temp);
                    applyRCARulesTemplate(id, parentResourceType, healthAttId, temp);
                }
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAttributesDependencyAndRCARulesTemplate() :: Error while applying templates for ID: " + id + ", resourceIds: " + resIdsToApply);
            e.printStackTrace();
        }
    }

    /**
     * Applies both Attribute Dependency and RCA Rules templates to a single resource.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @param resourceId   The resource ID to apply the template to.
     */
    public static void applyAttributesDependencyAndRCARulesTemplate(long id, String resourceType, long healthAttId, long resourceId) {
        // Second and third level health attributes take the template type from the parent or
        // grandparent resource.
        if (AttributesGlobalCache.isSecondLevelAttributeHealthAndAvailability(healthAttId)) {
            resourceType = DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(resourceId, true)));
        } else if (AttributesGlobalCache.isThirdLevelAttributeHealthAndAvailability(healthAttId)) {
            resourceType = DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(ParentChildRelationalUtil.getParentResourceID(resourceId, true), true)));
        }
        long templateId = getExistingTemplateId(id, resourceType, healthAttId);
        ArrayList<Long> temp = new ArrayList<>();
        temp.add(resourceId);
        // Each kind is applied on its own, so a key with only one kind still gets that kind.
        if (isAttributesDependencyTemplateAvailable(id, healthAttId, resourceType)) {
            applyAttributesDependencyTemplate(templateId, temp);
        }
        if (isRCARulesTemplateAvailable(id, healthAttId, resourceType)) {
            applyRCARulesTemplate(id, resourceType, healthAttId, temp);
        }
    }

    /**
     * Checks if an Attribute Dependency template is available in the database.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttributeId  The health attribute ID.
     * @return True if the template exists, false otherwise.
     */
    public static boolean isAttributesDependencyTemplateAvailable(long id, long healthAttributeId , String resourceType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY WHERE ID = ? AND RESOURCETYPE = ? AND PARENTATTRIBUTEID = ?");
            ps.setLong(1, id);
            ps.setString(2, resourceType);
            ps.setLong(3, healthAttributeId );
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isAttributesDependencyTemplateAvailable() :: Error while checking attributes dependency template availability for ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttributeId );
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Checks if an RCA Rules template is available in the database.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @return True if the template exists, false otherwise.
     */
    public static boolean isRCARulesTemplateAvailable(long id, long healthAttId, String resourceType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_PREDEFINED_RCARULESMAPPER WHERE ID = ? AND RESOURCETYPE = ? AND HEALTHATTRIBUTEID = ?");
            ps.setLong(1, id);
            ps.setString(2, resourceType);
            ps.setLong(3, healthAttId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isRCARulesTemplateAvailable() :: Error while checking RCA rules template availability for ID: " + id + ", resourceType: " + resourceType + ", healthAttributeId: " + healthAttId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Retrieves an existing template ID, or generates a new one if it doesn't exist.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @return The existing or new template ID.
     */
    public static long getExistOrNewTemplateId(long id, String resourceType, long healthAttId) {
        long templateId = getExistingTemplateId(id, resourceType, healthAttId);
        if (templateId == -1) {
            templateId = getNewTemplateId();
            if (templateId == -1){
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getExistOrNewTemplateId :: Cannot generate a new template ID.");
            }
        }
        return templateId;
    }

    /**
     * Retrieves an existing template ID from any of the alarm template tables.
     *
     * @param id           The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttId  The health attribute ID.
     * @return The existing template ID, or -1 if not found.
     */
    public static long getExistingTemplateId(long id, String resourceType, long healthAttId) {
        long templateId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        for (String[] table : templateTables) {
            try {
                // Only table names accepted by matchTableNamePattern are concatenated into the
                // SQL; any other entry is skipped.
                if (AMSecurityUtil.matchTableNamePattern(table[0]) == null) {
                    continue;
                }
                // The statement and result set variables are reused across iterations. The finally
                // block closes each pair before the next table is queried.
                ps = AMConnectionPool.getPreparedStatement("SELECT TEMPLATEID FROM " + table[0] + " WHERE ID = ? AND RESOURCETYPE = ? AND " + table[1] + " = ?");
                ps.setLong(1, id);
                ps.setString(2, resourceType);
                ps.setLong(3, healthAttId);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    templateId = rs.getLong("TEMPLATEID");
                    // A row whose TEMPLATEID is 0 or negative does not end the search, but its
                    // value is kept. If no later table has a positive ID, that value is returned,
                    // so callers can get 0 as well as -1 when nothing usable was found. Tables are
                    // tried in the order of templateTables, and the first positive ID wins.
                    if (templateId > 0) {
                        return templateId;
                    }
                }
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getExistingTemplateId() :: Error while retrieving existing template ID for ID: " + id + ", resourceType: " + resourceType + ", attributeId: " + healthAttId);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return templateId;
    }

    /**
     * Generates a new, unique template ID.
     *
     * @return A new, unique template ID.
     */
    public synchronized static long getNewTemplateId() {
        // After the first scan, IDs come only from this in-memory counter, so the template tables
        // are read at most once per JVM. Rows inserted afterwards with an ID from elsewhere, such
        // as a TEMPLATEID received from central, do not move the counter. The method is
        // synchronized, so two callers in this JVM never get the same value.
        if (latestTemplateId != -1) {
            return ++latestTemplateId;
        }
        long newId = -1;
        for (String[] table : templateTables) {
            if (AMSecurityUtil.matchTableNamePattern(table[0]) == null) {
                continue;
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // The HAVING clause makes an empty table return no row at all instead of a single
                // NULL row. rs.next() is then false and the table plays no part in the maximum.
                ps = AMConnectionPool.getPreparedStatement("SELECT MAX(TEMPLATEID) FROM " + table[0] + " HAVING MAX(TEMPLATEID) IS NOT NULL");
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    long temp = rs.getLong(1);
                    // Keeps the largest MAX(TEMPLATEID) plus one across all tables. For example,
                    // maxima of 10005 and 10012 in two tables give 10013. Non-positive maxima are
                    // ignored.
                    if (temp > 0 && temp >= newId) {
                        newId = temp + 1;
                    }
                }
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getNewTemplateId() :: Error while generating new template ID.");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        if (newId == -1) {
            // Used only when every table is empty or unreadable. The admin server starts at 10000,
            // the same value as CENTRAL_STARTING_TEMPLATEID. Other servers start at their
            // distributed start resource ID times 1000 plus 1, so a start ID of 10000000 gives
            // 10000000001. This parse is outside any try block: a non-numeric start ID throws
            // NumberFormatException to the caller and leaves the counter at -1.
            newId = EnterpriseUtil.isAdminServer ? 10000L : Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) * 1000L + 1;
        }
        latestTemplateId = newId;
        return newId;
    }

    /**
     * Checks if a resource has an individual dependency configuration, i.e. fewer RCA mappings than possible dependent attributes.
     *
     * @param resourceId The resource ID to check.
     * @param healthAttributeId   The health attribute ID.
     * @return True if the resource is individually configured, false otherwise.
     */
    private static boolean isIndividualConfigured(long resourceId, long healthAttributeId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = ? AND PARENT_RESOURCEATTRIBUTEMAPPERID = ?");
            ps.setLong(1, resourceId);
            ps.setLong(2, healthAttributeId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                int count = rs.getInt(1);
                AMDependentAttributesListProvider listProvider = new AMDependentAttributesListProvider();
                // Fewer RCA rows than possible dependents counts as an individual configuration.
                // For example, 3 rows against 5 possible dependents gives true, as do 0 rows
                // against 5; 5 rows against 5 gives false. COUNT(*) always returns one row.
                return (count < listProvider.getAllPossibleDependentAttributes(resourceId, Long.valueOf(healthAttributeId).intValue()).size());
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isIndividualConfigured() :: Error while checking individual configuration for resourceId: " + resourceId + ", parentId: " + healthAttributeId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // An error counts as not individually configured.
        return false;
    }

    /**
     * Checks if a resource has an individual dependency configuration for the health attribute of its resource type.
     *
     * @param resourceId The resource ID to check.
     * @return True if the resource is individually configured, false otherwise.
     */
    public static boolean isIndividualConfigured(long resourceId) {
        // A resource with no type, or whose type has no health attribute, is reported as not
        // individually configured.
        String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
        if (resourceType == null || resourceType.isEmpty()) {
            return false;
        }
        long healthAttributeId  = AttributesGlobalCache.getHealthId(resourceType);
        if (healthAttributeId  == -1){
            return false;
        }
        return isIndividualConfigured(resourceId, healthAttributeId );
    }

    /**
     * Checks if a template is applied to a resource.
     *
     * @param resourceId The ID of the resource.
     * @return True if a template is applied to the resource, false otherwise.
     */
    public static boolean isTemplateAppliedForResource(long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Any mapping row counts, whichever template it points to.
            ps = AMConnectionPool.getPreparedStatement("SELECT TEMPLATEID FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isTemplateAppliedForResource() :: Error while checking if template is applied for resourceId: " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Gets template details (template ID, ID, resource type, health attribute ID) for a given resource.
     *
     * @param resourceId The ID of the resource.
     * @return A HashMap containing the template details.
     */
    public static HashMap<String, String> getTemplateDetailsForResource(long resourceId) {
        HashMap<String, String> templateDetails = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Only dependency templates are joined, so a resource mapped to a template that has
            // only an RCA row yields an empty map. With several matching rows, only the first is
            // used.
            ps = AMConnectionPool.getPreparedStatement("SELECT PA.TEMPLATEID, PA.ID, PA.RESOURCETYPE, PA.PARENTATTRIBUTEID FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA INNER JOIN AM_PREDEFINED_TEMPLATE_MAPPER PTA ON PA.TEMPLATEID = PTA.TEMPLATEID WHERE PTA.RESOURCEID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                templateDetails.put("TEMPLATEID", String.valueOf(rs.getLong("TEMPLATEID")));
                templateDetails.put("ID", String.valueOf(rs.getLong("ID")));
                templateDetails.put("RESOURCETYPE", rs.getString("RESOURCETYPE"));
                templateDetails.put("PARENTATTRIBUTEID", String.valueOf(rs.getLong("PARENTATTRIBUTEID")));
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getTemplateDetailsForResource() :: Error while retrieving template details for resourceId: " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return templateDetails;
    }

    /**
     * Checks if a specific template is applied to a specific resource.
     *
     * @param templateId The ID of the template.
     * @param resourceId The ID of the resource.
     * @return True if the template is applied to the resource, false otherwise.
     */
    public static boolean isGivenTemplateAppliedForResource(long templateId, long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TEMPLATEID FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID = ? AND TEMPLATEID = ?");
            ps.setLong(1, resourceId);
            ps.setLong(2, templateId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isGivenTemplateAppliedForResource() :: Error while checking if template ID: " + templateId + " is applied for resourceId: " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Checks if a given ID has precedence over the template currently applied to the resource,
     * i.e. the ID is non-zero and the applied template has ID 0.
     *
     * @param resourceId The ID of the resource.
     * @param id The ID to check precedence for.
     * @return True if the given ID has precedence, false otherwise.
     */
    public static boolean hasPrecedence(long resourceId, long id) {
        // ID 0 never takes precedence.
        if (id == 0) {
            return false;
        }
        HashMap<String, String> templateDetails = getTemplateDetailsForResource(resourceId);
        if (templateDetails.isEmpty()) {
            return false;
        }
        String currentIdStr = templateDetails.get("ID");
        if (currentIdStr == null) {
            return false;
        }
        // The string was produced from a long, so this parse cannot fail.
        long currentId = Long.parseLong(currentIdStr);
        // Only a type template, stored with ID 0, can be overridden. A resource on a group
        // template gives false.
        return (currentId == 0);
    }

    /**
     * Retrieves template details for a given template ID.
     *
     * @param templateId The ID of the template.
     * @param forRCA     True to get details from the RCA template table, false for the Attribute Dependency table.
     * @return A HashMap with template details.
     */
    private static HashMap<String, String> getTemplateDetails(long templateId, boolean forRCA) {
        HashMap<String, String> templateDetails = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (forRCA) {
                ps = AMConnectionPool.getPreparedStatement("SELECT ID, RESOURCETYPE, HEALTHATTRIBUTEID FROM AM_PREDEFINED_RCARULESMAPPER WHERE TEMPLATEID = ?");
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT ID, RESOURCETYPE, PARENTATTRIBUTEID FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY WHERE TEMPLATEID = ?");
            }
            ps.setLong(1, templateId);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read.
            if (rs.next()) {
                templateDetails.put("ID", String.valueOf(rs.getLong(1)));
                templateDetails.put("RESOURCETYPE", rs.getString(2));
                templateDetails.put("PARENTATTRIBUTEID", String.valueOf(rs.getLong(3)));
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getTemplateDetails() :: Error while retrieving template details for templateId: " + templateId + ", forRCA: " + forRCA);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return templateDetails;
    }

    /**
     * Adds a mapping between a resource and a template.
     * Also records the mapping for synchronization on a managed server if the template ID is in the central range.
     *
     * @param resourceId The ID of the resource.
     * @param templateId The ID of the template.
     */
    private static void addTemplateMapping(long resourceId, long templateId) {
        // Deleting first keeps at most one mapping row per resource.
        deleteTemplateMapping(resourceId);
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO AM_PREDEFINED_TEMPLATE_MAPPER (RESOURCEID, TEMPLATEID) VALUES (?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            ps.setLong(2, templateId);
            AMConnectionPool.executeUpdateStmt(ps);
            // The insert is recorded for sync only for IDs in the central range, from 10000 up to
            // but excluding 10000000000. The delete done first is recorded for any ID on a managed
            // server.
            if (EnterpriseUtil.isManagedServer() && (templateId >= AttributesDependencyUtil.CENTRAL_STARTING_TEMPLATEID && templateId < AttributesDependencyUtil.PROBE_STARTING_TEMPLATEID)) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(resourceId), String.valueOf(templateId)}, new String[]{"long", "long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: addTemplateMapping() :: " + ps);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: addTemplateMapping() :: Error while adding template mapping for resourceId: " + resourceId + ", templateId: " + templateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes a template mapping for a given resource.
     *
     * @param resourceId The ID of the resource.
     */
    public static void deleteTemplateMapping(long resourceId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(resourceId)}, new String[]{"long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: deleteTemplateMapping() :: " + ps);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteTemplateMapping() :: Error while deleting template mapping for resourceId: " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes all template mappings for a given template ID.
     *
     * @param templateId The ID of the template.
     * @param syncDeletion True to record the deletion for synchronization.
     */
    public static void deleteAllTemplatesMapping(long templateId, boolean syncDeletion) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE TEMPLATEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, templateId);
            AMConnectionPool.executeUpdateStmt(ps);
            // Sync is decided here by the caller's flag, not by the server role.
            if (syncDeletion) {
                EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(templateId)}, new String[]{"long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: deleteAllTemplatesMapping() :: " + ps);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: deleteAllTemplatesMapping() :: Error while deleting all template mappings for templateId: " + templateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Handles the deletion of a monitor group by re-applying available templates or reverting configurations for affected resources.
     *
     * @param id The ID of the monitor group being deleted.
     */
    public static void handleMonitorGroupDeletion(long id) {
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: handleMonitorGroupDeletion() :: Monitor Group with ID: " + id + " was deleted. Applying available templates or reverting configurations.");
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null;
        ResultSet rs1 = null, rs2 = null;
        try {
            // The join with AM_PREDEFINED_TEMPLATE_MAPPER limits this to the group's templates
            // that are applied to at least one resource. Templates applied nowhere need no revert
            // and are only deleted below.
            ps1 = AMConnectionPool.getPreparedStatement("SELECT DISTINCT PA.ID, PA.RESOURCETYPE, PA.PARENTATTRIBUTEID FROM AM_PREDEFINED_TEMPLATE_MAPPER PTM JOIN AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA ON PTM.TEMPLATEID = PA.TEMPLATEID WHERE PA.ID = ?");
            ps1.setLong(1, id);

            // HashMap equality is by content, so the set drops duplicate triples. The maps must
            // not be changed after they are added.
            Set<HashMap<String, String>> templates = new HashSet<>();
            rs1 = AMConnectionPool.executeQuery(ps1);
            while (rs1.next()) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("ID", String.valueOf(rs1.getLong("ID")));
                temp.put("RESOURCETYPE", rs1.getString("RESOURCETYPE"));
                temp.put("PARENTATTRIBUTEID", String.valueOf(rs1.getLong("PARENTATTRIBUTEID")));
                templates.add(temp);
            }
            ps2 = AMConnectionPool.getPreparedStatement("SELECT DISTINCT RCA.ID, RCA.RESOURCETYPE, RCA.HEALTHATTRIBUTEID FROM AM_PREDEFINED_TEMPLATE_MAPPER PTM JOIN AM_PREDEFINED_RCARULESMAPPER RCA ON PTM.TEMPLATEID = RCA.TEMPLATEID WHERE RCA.ID = ?");
            ps2.setLong(1, id);
            rs2 = AMConnectionPool.executeQuery(ps2);
            while (rs2.next()) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("ID", String.valueOf(rs2.getLong("ID")));
                temp.put("RESOURCETYPE", rs2.getString("RESOURCETYPE"));
                // The health attribute goes under PARENTATTRIBUTEID, the key used for dependency
                // templates. A group that has both kinds of template for the same resource type
                // and attribute therefore yields two equal maps and is reverted only once.
                temp.put("PARENTATTRIBUTEID", String.valueOf(rs2.getLong("HEALTHATTRIBUTEID")));
                templates.add(temp);
            }
            AMLog.logAlarmTemplate("AttributesDependencyUtil :: handleMonitorGroupDeletion() :: Templates to be processed: " + templates);

            for (HashMap<String, String> template : templates) {
                // Reverting must run before the template rows below are deleted. The revert
                // resolves the template ID from ID, RESOURCETYPE and attribute, and once those
                // rows are gone it finds nothing and returns without touching any resource.
                // Passing null reverts every resource mapped to the template. autoApply lets each
                // one pick up another group template or the type template, with this group's ID
                // excluded from the search.
                revertAttributesDependencyTemplateChanges(AMSecurityUtil.parseLong(template.get("ID")), AMSecurityUtil.parseLong(template.get("PARENTATTRIBUTEID")), template.get("RESOURCETYPE"), null, true);
            }

            String query1 = "DELETE FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY WHERE ID = ?";
            ps3 = AMConnectionPool.getPreparedStatement(query1);
            ps3.setLong(1, id);
            AMConnectionPool.executeUpdateStmt(ps3);

            String query2 = "DELETE FROM AM_PREDEFINED_RCARULESMAPPER WHERE ID = ?";
            ps4 = AMConnectionPool.getPreparedStatement(query2);
            ps4.setLong(1, id);
            AMConnectionPool.executeUpdateStmt(ps4);

            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile(query1, new String[]{String.valueOf(id)}, new String[]{"long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: handleMonitorGroupDeletion() :: " + ps3);
                EnterpriseUtil.addUpdateQueryToFile(query2, new String[]{String.valueOf(id)}, new String[]{"long"});
                AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: handleMonitorGroupDeletion() :: " + ps4);
            }
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: handleMonitorGroupDeletion() :: Completed handling for monitor group deletion for ID: " + id);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: handleMonitorGroupDeletion() :: Error while handling monitor group deletion for ID: " + id);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
            AMConnectionPool.closePreparedStatement(ps3);
            AMConnectionPool.closePreparedStatement(ps4);
        }
    }

    /**
     * Applies available templates (firstly, group template; if unavailable, type template) for a single resource.
     *
     * @param idToExclude ID to be excluded when searching for templates.
     * @param resourceId The ID of the resource.
     * @param resourceType The type of the resource.
     * @param forceApply If true, templates will be applied even if no template is currently applied to the resource.
     * @return True if a template was applied, false otherwise.
     */
    public static boolean applyAvailableTemplateForResource(long idToExclude, long resourceId, String resourceType, boolean forceApply) {
        // Without forceApply, only resources that already have a template mapping are
        // re-templated.
        if (!isTemplateAppliedForResource(resourceId) && !forceApply) {
            return false;
        }
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableTemplateForResource() :: Applying available template for resourceId: " + resourceId + ", excluding ID: " + idToExclude);
        long startTime = System.currentTimeMillis();
        long healthAttributeId = -1;
        // A resource with no type cannot be matched to a template.
        String attributeResourceType =  DBUtil.getResourceType(String.valueOf(resourceId));
        if (attributeResourceType == null) {
            return false;
        }
        // DataBase and WEBAPP child resources take a fixed health attribute chosen by the parent
        // type passed in. A DataBase child under any other parent type keeps -1.
        if ("DataBase".equals(attributeResourceType)){
            if ("MSSQL-DB-server".equals(resourceType)){
                healthAttributeId = 3150;
            } else if ("MYSQL-DB-server".equals(resourceType)){
                healthAttributeId = 117;
            }
        } else if ("WEBAPP".equals(attributeResourceType)) {
            if ("WEBLOGIC-Integration".equals(resourceType)) {
                healthAttributeId = 229;
            } else {
                healthAttributeId = 318;
            }
        } else {
            healthAttributeId = Constants.getHealthIDforResourceID(String.valueOf(resourceId));
        }
        // The resource counts as a child when its own type differs from the type passed in.
        boolean isChildMO = !attributeResourceType.equals(resourceType);

        // The dependency template is tried first. When one is applied, the RCA template with the
        // same TEMPLATEID is applied, taken from the mapping just written, and the RCA search
        // below is skipped.
        boolean isAttributeDependencyTemplateApplied = applyAvailableTemplate(idToExclude, resourceId, resourceType, healthAttributeId, isChildMO, false);
        if(isAttributeDependencyTemplateApplied) {
            HashMap<String, String> templateDetails = getTemplateDetailsForResource(resourceId);
            if (!templateDetails.isEmpty()){
                long templateId = AMSecurityUtil.parseLong(templateDetails.get("TEMPLATEID"));
                ArrayList<Long> temp = new ArrayList<Long>();
                temp.add(resourceId);
                applyRCARulesTemplate(templateId, temp);
            }
            return true;
        }
        boolean isRCARulesTemplateApplied = applyAvailableTemplate(idToExclude, resourceId, resourceType, healthAttributeId, isChildMO, true);
        AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableTemplateForResource() :: Applied available template in " + (System.currentTimeMillis() - startTime) + " ms");
        return isRCARulesTemplateApplied;
    }

    /**
     * Applies an available template for a resource, looking first for a group-specific template and then a type-specific template.
     *
     * @param idToExclude The ID of the template to exclude from the search.
     * @param resourceId The ID of the resource.
     * @param resourceType The type of the resource.
     * @param healthAttributeId The health attribute ID.
     * @param isChildMO Whether the resource is a child of another resource.
     * @param forRCARules True if the search is for RCA rules, false for attribute dependencies.
     * @return True if a template was found and applied, false otherwise.
     */
    private static boolean applyAvailableTemplate(long idToExclude, long resourceId, String resourceType, long healthAttributeId, boolean isChildMO, boolean forRCARules) {
        PreparedStatement ps1 = null, ps2 = null;
        ResultSet rs1 = null, rs2 = null;
        long templateId = -1;
        try {
            if (forRCARules) {
                // A group template is one whose ID is a parent of the resource in
                // AM_PARENTCHILDMAPPER. The excluded ID is left out, and when several groups
                // match, the lowest parent ID wins.
                ps1 = AMConnectionPool.getPreparedStatement("SELECT PA.TEMPLATEID FROM AM_PARENTCHILDMAPPER PCM JOIN AM_PREDEFINED_RCARULESMAPPER PA ON PCM.PARENTID = PA.ID WHERE PA.RESOURCETYPE = ? AND PA.HEALTHATTRIBUTEID = ? AND PCM.CHILDID = ? AND PCM.PARENTID != ? ORDER BY PCM.PARENTID ASC");
            } else {
                ps1 = AMConnectionPool.getPreparedStatement("SELECT PA.TEMPLATEID FROM AM_PARENTCHILDMAPPER PCM JOIN AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA ON PCM.PARENTID = PA.ID WHERE PA.RESOURCETYPE = ? AND PA.PARENTATTRIBUTEID = ? AND PCM.CHILDID = ? AND PCM.PARENTID != ? ORDER BY PCM.PARENTID ASC");
            }
            ps1.setString(1, resourceType);
            ps1.setLong(2, healthAttributeId);
            // For a child resource, group membership is looked up on its parent, or on the
            // grandparent for third level health attributes.
            if (isChildMO) {
                long parentResourceId =  ParentChildRelationalUtil.getParentResourceID(resourceId, true);
                if (AttributesGlobalCache.isThirdLevelAttributeHealthAndAvailability(healthAttributeId)){
                    parentResourceId =  ParentChildRelationalUtil.getParentResourceID(parentResourceId, true);
                }
                ps1.setLong(3, parentResourceId);
            } else {
                ps1.setLong(3, resourceId);
            }
            ps1.setLong(4, idToExclude);
            rs1 = AMConnectionPool.executeQuery(ps1);
            if (rs1.next()) {
                templateId = rs1.getLong(1);
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableAttributesDependencyTemplateForResource() :: Applying group template ID: " + templateId + " for resourceId: " + resourceId);
            }
            // The type template, stored with ID 0, is the fallback only when the excluded ID is
            // not 0. When the type template is the one being reverted, it is not picked again.
            if (idToExclude != 0 && templateId == -1) {
                if (forRCARules) {
                    ps2 = AMConnectionPool.getPreparedStatement("SELECT PA.TEMPLATEID FROM AM_PREDEFINED_RCARULESMAPPER PA WHERE PA.ID = 0 AND PA.RESOURCETYPE = ? AND PA.HEALTHATTRIBUTEID = ?");
                } else {
                    ps2 = AMConnectionPool.getPreparedStatement("SELECT PA.TEMPLATEID FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA WHERE PA.ID = 0 AND PA.RESOURCETYPE = ? AND PA.PARENTATTRIBUTEID = ?");
                }
                ps2.setString(1, resourceType);
                ps2.setLong(2, healthAttributeId);
                rs2 = AMConnectionPool.executeQuery(ps2);
                if (rs2.next()) {
                    templateId = rs2.getLong(1);
                    AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableAttributesDependencyTemplateForResource() :: Applying type template ID: " + templateId + " for resourceId: " + resourceId);
                }
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableAttributesDependencyTemplateForResource() :: Error while applying available template for resourceId: " + resourceId);
            e.printStackTrace();
            // The finally block still closes both statements before this return.
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
        }
        // Returns true once a template ID was found, whether or not applying it wrote any rows.
        if (templateId != -1) {
            ArrayList<Long> temp = new ArrayList<Long>();
            temp.add(resourceId);
            if (forRCARules) {
                applyRCARulesTemplate(templateId, temp);
            } else {
                applyAttributesDependencyTemplate(templateId, temp);
            }
            return true;
        }
        return false;
    }

    /**
     * Retrieves a set of resource IDs that have a specific template applied.
     *
     * @param templateId The ID of the template.
     * @return A set of resource IDs to which the template is applied.
     */
    private static Set<Long> getResourcesWithAppliedTemplate(long templateId) {
        Set<Long> resourceIds = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE TEMPLATEID = ?");
            ps.setLong(1, templateId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resourceIds.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getResourcesWithAppliedTemplate() :: Error while retrieving resources with applied template for templateId: " + templateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIds;
    }

    /**
     * Removes resource IDs for which the given ID has no precedence and which already have another template applied
     * or are individually configured, and moves them to the list of resources not to apply.
     *
     * @param id The ID of the template.
     * @param resourceType The resource type.
     * @param healthAttributeId The health attribute ID.
     * @param resourceIds The initial list of resource IDs.
     * @param resourceIdsNotToApply A list to store resource IDs that should not have the new template applied.
     */
    public static void removeIneligibleResIds(long id, String resourceType, long healthAttributeId, Vector<Long> resourceIds, Vector<Long> resourceIdsNotToApply) {
        Vector<Long> resIdsToRemove = new Vector<>();
        long templateId = getExistingTemplateId(id, resourceType, healthAttributeId);
        for (Long resId : resourceIds){
            if (!hasPrecedence(resId, id)){
                // A resource is held back when this ID does not override its template, the
                // resource is not already on this template, and it has either another template or
                // an individual configuration.
                if (!isGivenTemplateAppliedForResource(templateId, resId) && (isTemplateAppliedForResource(resId) || isIndividualConfigured(resId, healthAttributeId))){
                    resIdsToRemove.add(resId);
                }
            }
        }
        // Both vectors are changed in place.
        resourceIds.removeAll(resIdsToRemove);
        resourceIdsNotToApply.addAll(resIdsToRemove);
    }

    /**
     * Saves attribute dependencies and RCA rules configuration for a resource, creating templates if they don't exist.
     *
     * @param id                   The ID for the configuration.
     * @param resourceId           The resource ID.
     * @param attributeId          The attribute ID.
     * @param templatId           The template ID.
     * @param selectedDependencies A comma-separated string of selected dependencies.
     * @param anyCount             The value for the "any count" rule.
     */
    public static void insertDependencyAndRCARulesConfiguration(long id, long resourceId, int attributeId, long templatId, String selectedDependencies, int anyCount) {
        String resourceType;
        // Second and third level health attributes belong to child resources, but their templates
        // are keyed by the type of the parent for second level and of the grandparent for third
        // level.
        if (AttributesGlobalCache.isSecondLevelAttributeHealthAndAvailability(attributeId)) {
            resourceType = DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(resourceId, true)));
        }else if (AttributesGlobalCache.isThirdLevelAttributeHealthAndAvailability(attributeId)) {
            resourceType = DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(ParentChildRelationalUtil.getParentResourceID(resourceId, true), true)));
        } else {
            resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
        }
        // A dependency template is created only when none exists for this ID, type and attribute.
        if (!AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(id, attributeId, resourceType)) {
            AttributesDependencyUtil.createAttributesDependencyTemplate(id, attributeId, resourceType, selectedDependencies.split(","), templatId);
        }
        if (!AttributesDependencyUtil.isRCARulesTemplateAvailable(id, attributeId, resourceType)) {
            // When templatId is -1, the dependency template created just above has already taken a
            // new ID. createRCARulesTemplate finds that ID through getExistingTemplateId, so both
            // templates share one TEMPLATEID. Templates that already exist are left as they are,
            // and a changed selection or any count is not written here.
            AttributesDependencyUtil.createRCARulesTemplate(id, attributeId, resourceType, anyCount, templatId);
        }
        // Resolves the ID when none was passed, so the template just created or already present is
        // the one applied.
        if (templatId == -1) {
            templatId = getExistingTemplateId(id, resourceType, attributeId);
        }
        ArrayList<Long> temp = new ArrayList<Long>();
        temp.add(resourceId);
        AttributesDependencyUtil.applyAttributesDependencyTemplate(templatId, temp);
        AttributesDependencyUtil.applyRCARulesTemplate(id, resourceType, attributeId, temp);
    }

    /**
     * Checks if the template data has been updated in the database, comparing it with the current form data.
     *
     * @param centralTemplateId The central template ID.
     * @param thresholdId Threshold ID.
     * @param criticalActions Critical action IDs.
     * @param warningActions Warning action IDs.
     * @param clearActions Clear action IDs.
     * @param retriesConfig Retries configuration properties.
     * @param dependencies Selected dependency IDs.
     * @param radiobutton Selected rule mode; 0 means the any count value applies.
     * @param anyCount Number of dependencies for the any count rule.
     * @return true if the template data has been updated, false otherwise.
     * @throws Exception if any database operation fails.
     */
    public static boolean isTemplateUpdated(long centralTemplateId, String thresholdId, String[] criticalActions,
            String[] warningActions, String[] clearActions, Properties retriesConfig,
            String[] dependencies, String radiobutton, String anyCount) throws Exception {
        // The checks stop at the first change found, so the later ones are not run.
        if (isThresholdUpdated(centralTemplateId, thresholdId)) {
            return true;
        }
        if (areActionsUpdated(centralTemplateId, criticalActions, warningActions, clearActions)) {
            return true;
        }
        if (isRetriesConfigUpdated(centralTemplateId, retriesConfig)) {
            return true;
        }
        if (areDependenciesUpdated(centralTemplateId, dependencies, radiobutton, anyCount)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the threshold ID has been updated in the database.
     *
     * @param centralTemplateId The central template ID.
     * @param thresholdId The new threshold ID.
     * @return true if the threshold ID has been updated, false otherwise.
     * @throws Exception if any database operation fails.
     */
    private static boolean isThresholdUpdated(long centralTemplateId, String thresholdId) throws Exception {
        if (thresholdId == null) {
            return false;
        }
        long thresholdIdLong;
        try {
            thresholdIdLong = AMSecurityUtil.parseLong(thresholdId);
        } catch (NumberFormatException e) {
            // An unparseable threshold ID counts as a change.
            return true;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT THRESHOLDCONFIGURATIONID FROM AM_PREDEFINEDTHRESHOLD WHERE TEMPLATEID = ?");
            ps.setLong(1, centralTemplateId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                long existingThresholdConfigId = rs.getLong("THRESHOLDCONFIGURATIONID");
                return existingThresholdConfigId != thresholdIdLong;
            }
            // No stored threshold for the template counts as a change.
            return true;
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isThresholdUpdated() :: Error while checking threshold update for templateId: " + centralTemplateId);
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Checks if any of the action sets (critical, warning, or clear) have been updated.
     *
     * @param centralTemplateId The central template ID.
     * @param criticalActions New critical action IDs.
     * @param warningActions New warning action IDs.
     * @param clearActions New clear action IDs.
     * @return true if any action set has been updated, false otherwise.
     * @throws Exception if any database operation fails.
     */
    private static boolean areActionsUpdated(long centralTemplateId, String[] criticalActions,
            String[] warningActions, String[] clearActions) throws Exception {
        try {
            Set<String> existingCriticalActions = getActionsForTemplateAndSeverity(centralTemplateId, 1);
            Set<String> existingWarningActions = getActionsForTemplateAndSeverity(centralTemplateId, 4);
            Set<String> existingClearActions = getActionsForTemplateAndSeverity(centralTemplateId, 5);
            // Null and empty action lists compare equal, and the set ignores order and repeats in
            // the form data.
            return !areActionsEqual(criticalActions != null ? new HashSet<>(Arrays.asList(criticalActions)) : null,
                    existingCriticalActions)
                    || !areActionsEqual(warningActions != null ? new HashSet<>(Arrays.asList(warningActions)) : null,
                            existingWarningActions)
                    || !areActionsEqual(clearActions != null ? new HashSet<>(Arrays.asList(clearActions)) : null,
                            existingClearActions);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: areActionsUpdated() :: Error while checking actions update for templateId: " + centralTemplateId);
            throw e;
        }
    }

    /**
     * Checks if the retries configuration has been updated.
     *
     * @param centralTemplateId The central template ID.
     * @param retriesConfig The new retries configuration as Properties.
     * @return true if the retries configuration has been updated, false otherwise.
     * @throws SQLException if a database error occurs.
     */
    private static boolean isRetriesConfigUpdated(long centralTemplateId, Properties retriesConfig) throws SQLException {
        try {
            Properties existingRetriesConfig = RetriesConfigUtil.getTemplateRetriesDetails(centralTemplateId);
            if (retriesConfig == null && existingRetriesConfig == null) {
                return false;
            }
            if (retriesConfig == null || existingRetriesConfig == null) {
                return true;
            }
            // The form keys and the stored keys differ, so each pair is named explicitly.
            if (isRetryCountChanged(retriesConfig, "criticalPollsCount", existingRetriesConfig, "CRITICAL_RETRIES")) {
                return true;
            }
            if (isRetryCountChanged(retriesConfig, "clearPollsCount", existingRetriesConfig, "CLEAR_RETRIES")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isRetriesConfigUpdated() :: Error while checking retries configuration update for templateId: " + centralTemplateId);
            // Any failure, including unchecked ones, is rethrown as SQLException.
            throw new SQLException("Failed to check retries configuration", e);
        }
    }

    /**
     * Checks if a specific retry count has changed.
     *
     * @param newConfig The new retries configuration.
     * @param newKey The key for the new retry count.
     * @param existingConfig The existing retries configuration.
     * @param existingKey The key for the existing retry count.
     * @return true if the retry count has changed, false otherwise.
     */
    private static boolean isRetryCountChanged(Properties newConfig, String newKey, Properties existingConfig, String existingKey) {
        Object newValue = newConfig.get(newKey);
        Object existingValue = existingConfig.get(existingKey);
        if (newValue == null && existingValue == null) {
            return false;
        }
        if (newValue == null || existingValue == null) {
            return true;
        }
        try {
            // Values are compared as numbers after trimming, so " 3" and "3" are equal. An
            // unparseable value counts as a change.
            int newCount = Integer.parseInt(newValue.toString().trim());
            int existingCount = Integer.parseInt(existingValue.toString().trim());
            return newCount != existingCount;
        } catch (NumberFormatException e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: isRetryCountChanged() :: Error parsing retry counts: newValue=" + newValue + ", existingValue=" + existingValue, e);
            return true;
        }
    }

    /**
     * Checks if the dependencies or the rule value selection has been updated.
     *
     * @param centralTemplateId The central template ID.
     * @param dependencies The new dependency IDs.
     * @param radiobutton The new rule mode; 0 means the any count value applies.
     * @param anyCount The new count for the any count rule.
     * @return true if the dependencies or the rule value have been updated, false otherwise.
     */
    private static boolean areDependenciesUpdated(long centralTemplateId, String[] dependencies, String radiobutton, String anyCount)  {
        // Null dependencies mean no dependency data was submitted, and the rule value is then not
        // compared either.
        if (dependencies == null) {
            return false;
        }
        try {
            Set<Long> existingDependencies = getChildAttrs(centralTemplateId);
            Set<Long> newDependencies = new HashSet<>();
            for (String dep : dependencies) {
                newDependencies.add(AMSecurityUtil.parseLong(dep));
            }
            // Set comparison ignores order and repeats, so 5,7,5 matches stored children 5 and 7.
            if (!existingDependencies.equals(newDependencies)) {
                return true;
            }
            int existingAnyCount = AttributesDependencyUtil.getRuleValueFromTemplate(centralTemplateId);
            int expectedAnyCount;
            // Mode 0 expects the stored rule value to equal the any count, for example 2 for "2";
            // any other mode expects -1. A missing rule row reads as 0.
            if (AMSecurityUtil.parseInt(radiobutton, true) == 0) {
                expectedAnyCount = AMSecurityUtil.parseInt(anyCount, true);
            } else {
                expectedAnyCount = -1;
            }
            return existingAnyCount != expectedAnyCount;
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: areDependenciesUpdated() :: Error while checking dependencies update for templateId: " + centralTemplateId);
            // Only unchecked exceptions can reach here, so the rethrow needs no throws clause.
            throw e;
        }
    }

    /**
     * Gets the action IDs for a specific template and severity.
     *
     * @param templateId The template ID.
     * @param severity The severity level (1 for Critical, 4 for Warning, 5 for Clear).
     * @return A set of action IDs as strings.
     * @throws Exception if a database error occurs.
     */
    public static Set<String> getActionsForTemplateAndSeverity(long templateId, int severity) throws Exception {
        Set<String> actions = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT ACTIONID FROM AM_PREDEFINEDACTION WHERE TEMPLATEID = ? AND SEVERITY = ?");
            ps.setLong(1, templateId);
            ps.setInt(2, severity);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String actionId = rs.getString("ACTIONID");
                if (actionId != null) {
                    actions.add(actionId.trim());
                }
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getActionsForTemplateAndSeverity() :: Error while retrieving actions for templateId: " + templateId + ", severity: " + severity);
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actions;
    }

    /**
     * Compares two sets of action IDs to check for equality.
     *
     * @param set1 The first set of action IDs.
     * @param set2 The second set of action IDs.
     * @return true if the sets are equal (considering null and empty sets as equal), false otherwise.
     */
    public static boolean areActionsEqual(Set<String> set1, Set<String> set2) {
        if ((set1 == null || set1.isEmpty()) && (set2 == null || set2.isEmpty())) {
            return true;
        }
        if (set1 == null || set1.isEmpty() || set2 == null || set2.isEmpty()) {
            return false;
        }
        return set1.equals(set2);
    }

    /**
     * Migrates a template from central to probe by giving it a new ID and updating all references.
     *
     * @param centralTemplateId The central template ID.
     * @return The new probe template ID.
     */
    public static long migrateCentralToProbeTemplateId(long centralTemplateId) {
        // The new ID comes from the local counter, and the UPDATEs move every template table from
        // the central ID to it.
        long newTemplateId = getNewTemplateId();
        for (String[] table : templateTables) {
            if (AMSecurityUtil.matchTableNamePattern(table[0]) == null) {
                continue;
            }
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("UPDATE " + table[0] + " SET TEMPLATEID = ? WHERE TEMPLATEID = ?");
                ps.setLong(1, newTemplateId);
                ps.setLong(2, centralTemplateId);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: migrateCentralToProbeTemplateId() :: Error while migrating template ID of central to probe for table: " + table[0] + ", centralTemplateId: " + centralTemplateId + ", newTemplateId: " + newTemplateId);
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }

        // Mapped resources must be read before the mapper UPDATE below, because afterwards no row
        // carries the central ID. A delete of each resource's mapping is recorded for sync without
        // checking the server role. The local rows are kept and repointed to the new ID.
        Set<Long> resources = getResourcesWithAppliedTemplate(centralTemplateId);
        for (Long resourceId : resources) {
            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID = ?", new String[]{String.valueOf(resourceId)}, new String[]{"long"});
            AMLog.logAlarmTemplate("[SYNC]: AttributesDependencyUtil :: migrateCentralToProbeTemplateId() :: DELETE FROM AM_PREDEFINED_TEMPLATE_MAPPER WHERE RESOURCEID = " + resourceId);
        }

        PreparedStatement ps2 = null;
        try {
            ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_PREDEFINED_TEMPLATE_MAPPER SET TEMPLATEID = ? WHERE TEMPLATEID = ?");
            ps2.setLong(1, newTemplateId);
            ps2.setLong(2, centralTemplateId);
            AMConnectionPool.executeUpdateStmt(ps2);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: migrateCentralToProbeTemplateId() :: Error while migrating template ID in AM_PREDEFINED_TEMPLATE_MAPPER from central to probe for centralTemplateId: " + centralTemplateId + ", newTemplateId: " + newTemplateId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps2);
        }
        return newTemplateId;
    }

    /**
     * Gets a list of all level resources for a given resource.
     *
     * @param resourceId The resource ID.
     * @return A list of all level resources.
     */
    public static ArrayList<String> getAllLevelResources(long resourceId) {
        // The resource itself comes first, then its children and third level resources. An error
        // leaves whatever was collected so far.
        ArrayList<String> toReturn = new ArrayList<String>();
        try {
            toReturn.add(String.valueOf(resourceId));
            toReturn.addAll(DBUtil.getChildIdsFromParentChildMapper(resourceId));
            toReturn.addAll(DBQueryUtil.getThirdLevelMOResourceIDs(resourceId));
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: getAllLevelResources() :: Error while retrieving all level resources for resourceId: " + resourceId);
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Applies the available threshold and the attribute dependency and RCA templates of the parent to the child MO,
     * and audits the association if the parent has been polled.
     * @param parent ID of the parent resource
     * @param child ID of the child resource
     */
    public static void applyAvailableTemplateForChildMO(long parent, long child){
        try {
            // The threshold is copied from the parent before the templates. The templates are then
            // forced with the parent's type, so the child is handled even without a mapping row of
            // its own. -1 is the ID excluded from the group search.
            AMPredefinedThresholdConfiguration.updateThreshold(child, parent);
            applyAvailableTemplateForResource(-1, child, DBUtil.getResourceType(String.valueOf(parent)), true);
            // The parent ID is a long, so the concatenated SQL contains only digits at that spot.
            String lastPolledTime = DBQueryUtil.getStringResponseForQuery("SELECT LAST_POLLED from AM_MONITOR_ERRORS WHERE RESOURCEID = " + parent); //No I18N
            // The association is audited only when the query returns a value for the parent.
            if (lastPolledTime != null){
                ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(child, parent, true);
            }
        } catch (Exception ex){
            AMLog.logAlarmTemplateInfo("AttributesDependencyUtil :: applyAvailableTemplateForChildMO() :: Parent: "+parent+", Child: "+child+". Error: "+ex.getMessage());
            ex.printStackTrace();
        }
    }
}
