/*
 * Turns a monitor type into a help-desk CI type: a name, an optional parent, asset flags and a
 * list of attributes. getConfigurationItemType picks SQL builders by the type's HA flag and joins
 * their eight-column selects with UNION ALL. It reads the first row and passes the child and
 * parent through getCITypeName, and encodeCITypeName normalises the resulting names. Attributes
 * come from custom fields when no parent is set, then from the CMDB field tables keyed by the
 * child's sub group. A static child-to-parent HA type map, filled when the class loads, answers
 * the web-application group check.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static; the only shared state is the excluded-type list and the HA type map,
 * both held in static fields.
 */
public class CITypeUtil implements HelpDeskConstants {

    /**
     * Public and mutable, so any caller can add or remove exclusions; isMonitorTypeAllowedInCMDB
     * reads it on each call.
     */
    public static List<String> excludedMonitorTypesFromCMDB = new ArrayList();

    /**
     * Monitor type used to mark HA sub types.
     */
    public static final String SUB_GROUP = "HAI_SUB";
    private static Logger logger = Logger.getLogger("CMDB");
    private static final String OPMANAGER = "OpManager-";
    private static final String OPSTOR = "OpStor-";
    private static final String STORAGE_DEVICE = "Storage Device";
    private static final String SERVER = "Server";
    private static final String DB_SERVER = "DB Server";
    /**
     * Resource-group codes compared with MonitorType.getResourceGroup(). isITAsset treats SYS, NWD
     * and SAN as IT assets.
     */
    private static final String HAI = "HAI";
    private static final String SYS = "SYS";
    private static final String NWD = "NWD";
    private static final String SAN = "SAN";
    private static final String DBS = "DBS";
    private static final String HAI_WEBAPP = "HAI_WEBAPP";
    private static final String WINDOWS = "Windows";

    static {
        excludedMonitorTypesFromCMDB.add("Node");
        // Loads mgTypeMap while the class initialises, so getMGTypeMap(String) never sees a null
        // field.
        getMGTypeMap();
    }

    /**
     * Maps one monitor type to a CI type display name by its resource group and sub group. The
     * display name is the default when no branch applies, and the result goes through
     * encodeCITypeName, except in the Ping Monitor case, which returns the raw name.
     */
    public static String getCITypeName(MonitorType monitorType) {
        String resGroup = monitorType.getResourceGroup();
        String subGrp = monitorType.getSubGroup();
        String resTypeDisplayName = monitorType.getMonitorTypeDisplayName();
        String toReturn = resTypeDisplayName;
        if (monitorType != null && resGroup != null && subGrp != null) {
            // Keeps the display name unencoded in two cases: the sub group is "Ping Monitor (Non
            // EUM)" and the display name is "Ping Monitor", or the sub group is "Ping Monitor" and
            // the display name differs from it.
            if ((subGrp.startsWith("Ping Monitor")) && (("Ping Monitor (Non EUM)".equals(subGrp) && "Ping Monitor".equals(resTypeDisplayName)) || ("Ping Monitor".equals(subGrp) && !(resTypeDisplayName.equals(subGrp))))) {
                logger.log(Level.INFO, "return the incoming resTypeDisplayName itself {0} for subGrp {1}", new String[]{toReturn, subGrp});
                return toReturn;
            } else if (isITAsset(monitorType)) {
                if (resGroup != null && SYS.equalsIgnoreCase(resGroup)) {
                    // A "Windows" sub group builds the name from the sub group, giving "Windows
                    // Server". Any other SYS type uses its display name, so "Linux" becomes "Linux
                    // Server".
                    if (WINDOWS.equalsIgnoreCase(subGrp)) {
                        toReturn = new StringBuilder(subGrp).append(" ").append(SERVER).toString();
                    } else {
                        toReturn = new StringBuilder(toReturn).append(" ").append(SERVER).toString();
                    }
                } else if (resGroup != null && NWD.equalsIgnoreCase(resGroup)) {
                    String extProd = OPMANAGER;
                    logger.log(Level.INFO, "NWD ci type to be returned {0}", subGrp);
                    // Drops everything up to and including the OPMANAGER prefix, then cuts at the
                    // last dash if one remains. With the prefix followed by "Router-Edge-2" the
                    // result is "Router-Edge"; followed by "Switch" it stays "Switch".
                    toReturn = (subGrp.substring(subGrp.indexOf(extProd) + extProd.length())).lastIndexOf("-") != -1 ? subGrp.substring(subGrp.indexOf(extProd) + extProd.length(), subGrp.lastIndexOf("-")) : subGrp.substring(subGrp.indexOf(extProd) + extProd.length());
                } else if (resGroup != null && SAN.equalsIgnoreCase(resGroup)) {
                    logger.log(Level.INFO, "SAN ci type to be returned {0}", subGrp);
                    // Every SAN type shares the single name "Storage Device", whatever its sub
                    // group.
                    toReturn = STORAGE_DEVICE;
                }
            } else if (DBS.equalsIgnoreCase(resGroup)) {
                // A database display name such as "MySQL" becomes "MySQL DB Server".
                toReturn = new StringBuilder(toReturn).append(" ").append(DB_SERVER).toString();
            } else if (HAI.equalsIgnoreCase(resGroup) && HAI.equalsIgnoreCase(monitorType.getMonitorType())) {
                // Only when both the resource group and the monitor type are HAI does the name
                // become the fixed monitor group name. Other HAI rows keep their display name.
                toReturn = getMGCiType();
            }
        }
        return encodeCITypeName(toReturn);
    }

    /**
     * Builds an "add" CI type for the monitor type, filling ciTypeFields in place, since the map
     * is set on the result before any entries are put.
     */
    public static ConfigurationItemType getConfigurationItemType(MonitorType monitorType) {

        ConfigurationItemType toReturn = null;
        toReturn = new ConfigurationItemType();

        toReturn.setOperation(HelpDeskConstants.CITypeOperation.add);
        Map<HelpDeskConstants.CITypeField, String> ciTypeFields = new HashMap();
        toReturn.setCiTypeFields(ciTypeFields);
        String query = "";
        // isHAI YES unions the two HA mapping queries plus the sub-group branch, and adds the
        // plain monitor-type query for the HAI type itself. NO uses only the monitor-type query.
        // Any other value unions all of them.
        if (HelpDeskConstants.CMDBBoolean.YES.equals(monitorType.isHAI())) {
            query = new StringBuilder(getHaType1Query(monitorType)).append(" UNION ALL ").append(getHaType2Query(monitorType)).append(getOtherUnionQueries(monitorType)).toString();
            if (HAI.equals(monitorType.getMonitorType())) {
                query = new StringBuilder(query).append(" UNION ALL ").append(getMonitortypesQuery(monitorType)).toString();
            }
        } else if (HelpDeskConstants.CMDBBoolean.NO.equals(monitorType.isHAI())) {
            query = new StringBuilder(getMonitortypesQuery(monitorType)).toString();
        } else {
            query = new StringBuilder(getHaType1Query(monitorType)).append(" UNION ALL ").append(getHaType2Query(monitorType)).append("  UNION ALL ").append(getMonitortypesQuery(monitorType)).append(getOtherUnionQueries(monitorType)).toString();
        }
        logger.log(Level.INFO, "CI Type Util query to be executed:{0}", query);
        AMLog.logCiSync("CI Type Util query to be executed:" + query);
        ResultSet rs = null;
        String parent = null;
        String childNameFromDB = null;
        String parentNameFromDB = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first row is read; later rows from other UNION branches are ignored.
            if (rs.next()) {
                String child = rs.getString("CHILD");
                parent = rs.getString("PARENT");
                String childResourceGroup = rs.getString("CHILDRESOURCEGROUP");
                String childSubGroup = rs.getString("CHILDSUBGROUP");
                String childResourceType = rs.getString("CHILDRESOURCETYPE");
                String parentResourceGroup = rs.getString("PARENTRESOURCEGROUP");
                String parentSubGroup = rs.getString("PARENTSUBGROUP");
                childNameFromDB = childSubGroup;
                // Virtual machines are keyed by resource type instead of sub group. This value
                // later selects rows in the CMDB field tables.
                if (childSubGroup.equals("VirtualMachine")) {
                    childNameFromDB = childResourceType;
                }
                // The temporary MonitorType keeps the caller's monitor type string, so
                // getCITypeName's HAI-type check still sees the requested type while group, sub
                // group and name come from the row.
                MonitorType temp = new MonitorType(monitorType.getMonitorType());
                temp.setResourceGroup(childResourceGroup);
                temp.setMonitorTypeDisplayName(child);
                temp.setSubGroup(childSubGroup);
                child = getCITypeName(temp);
                ciTypeFields.put(HelpDeskConstants.CITypeCommonFields.Name, child);
                toReturn.setCiType(child);
                String parentMonitorType = rs.getString("PARENTMONITORTYPE");
                MonitorType parentTemp = new MonitorType(parentMonitorType);
                parentNameFromDB = parentMonitorType;
                parentTemp.setResourceGroup(parentResourceGroup);
                parentTemp.setSubGroup(parentSubGroup);
                parentTemp.setMonitorTypeDisplayName(parent);
                parent = getCITypeName(parentTemp);
                // Applies the child-based overrides. If this leaves the parent null, neither the
                // Parent field nor PARENTMONITORTYPE is set, and custom-field attributes are added
                // further down.
                parent = overWriteParentCIType(parent, temp, parentTemp);
                if (parent != null) {
                    ciTypeFields.put(HelpDeskConstants.SDPCITypeField.Parent, parent);
                    toReturn.setAttribute("PARENTMONITORTYPE", parentMonitorType);
                }
                // Asset status is judged on the child's resource group from the row, not on the
                // caller's MonitorType.
                if (CITypeUtil.isITAsset(temp)) {
                    ciTypeFields.put(HelpDeskConstants.SDPCITypeField.IsAsset, Boolean.toString(true));
                    ciTypeFields.put(HelpDeskConstants.SDPCITypeField.Type, "Asset");
                    ciTypeFields.put(HelpDeskConstants.SDPCITypeField.Category, "IT");
                }
                toReturn.setAttribute("MONITORTYPE", monitorType);
            }

            //fall back to a parent-less CI type when the query gave no CI type name
            if (toReturn.getCiType() == null) {
                // The name uses getParentLessCIType, which maps "Servers" to "Server", while the
                // CI type keeps the raw monitor type string. If a SQLException is thrown, this
                // step is skipped and the CI type stays unset.
                ciTypeFields.put(HelpDeskConstants.CITypeCommonFields.Name, getParentLessCIType(monitorType));
                toReturn.setCiType(monitorType.getMonitorType());
                ciTypeFields.put(HelpDeskConstants.SDPCITypeField.IsAsset, "False");
                toReturn.setAttribute("MONITORTYPE", monitorType);
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Exception occured {0}", e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        //Normalizing the ci type name before setting the CI Type field
        if (ciTypeFields != null && !ciTypeFields.isEmpty()) {
            if (ciTypeFields.get(HelpDeskConstants.CITypeCommonFields.Name) != null) {
                // Names from the query were already encoded once in getCITypeName and are encoded
                // again here. Names starting with "Ping Monitor" are left as they are, matching
                // getCITypeName's raw return for those types.
                String encodedCItype = ciTypeFields.get(HelpDeskConstants.CITypeCommonFields.Name).startsWith("Ping Monitor") ? ciTypeFields.get(HelpDeskConstants.CITypeCommonFields.Name) : encodeCITypeName(ciTypeFields.get(HelpDeskConstants.CITypeCommonFields.Name));
                ciTypeFields.put(HelpDeskConstants.CITypeCommonFields.Name, encodedCItype);
                toReturn.setCiType(encodedCItype);
            }
            if (ciTypeFields.get(HelpDeskConstants.SDPCITypeField.Parent) != null) {
                ciTypeFields.put(HelpDeskConstants.SDPCITypeField.Parent, encodeCITypeName(ciTypeFields.get(HelpDeskConstants.SDPCITypeField.Parent)));
            }
        }

        // A null parent covers no row, a child in NWD or SAN, or a query failure. Each custom
        // field then becomes a single-line attribute.
        if (parent == null) {
            List<SingleMyField> singleMyFields = APMHelpDeskUtil.getCustomFields("-1");
            for (SingleMyField singleMyField : singleMyFields) {
                CITypeAttribute attribute = new CITypeAttribute();
                attribute.setAttributeName(FormatUtil.getString(singleMyField.getDisplayName()));
                attribute.setDescription(FormatUtil.getString(singleMyField.getDescription()));
                attribute.setType("single-line");
                toReturn.addCITypeAttribute(attribute);
            }
        }
        // Runs in every case, after any custom-field attributes, so CMDB table fields are appended
        // last.
        addConfigFieldsToCIType(toReturn, childNameFromDB, parentNameFromDB);
        logger.log(Level.INFO, "CI Type to be returned {0}", toReturn);
        return toReturn;
    }

    /**
     * Appends one attribute per CMDB_FIELDS row whose type details have APM_TYPE equal to
     * subGroup. The WHERE on the joined details table keeps only rows that found a match. Any
     * exception is logged, and attributes added before it remain on ciType.
     */
    private static void addConfigFieldsToCIType(ConfigurationItemType ciType, String subGroup, String parentType) {
        String query = "select fields.CI_TYPE_NAME, fields.HD_FIELD_NAME, fields.FIELD_TYPE, details.TYPE_INTERNAL_NAME, details.PARENT_TYPE_NAME from CMDB_FIELDS fields left join CMDB_TYPE_DETAILS details on fields.CI_TYPE_NAME=details.TYPE_INTERNAL_NAME where details.APM_TYPE=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, subGroup);
            rs = AMConnectionPool.executeQuery(ps);
            AMLog.logCiSync("[CITypeUtil][addConfigFieldsToCIType] query: "+query +" subgroup:"+subGroup);
            while (rs.next()) {
                CITypeAttribute attribute = new CITypeAttribute();
                String hdFieldNameInDB = rs.getString("HD_FIELD_NAME");
                // "IPAddress" is used literally; other field names pass through
                // FormatUtil.getString. Either way, the trimmed value is used as both name and
                // description.
                String hdFieldName = hdFieldNameInDB.equals("IPAddress") ? hdFieldNameInDB : FormatUtil.getString(hdFieldNameInDB);
                attribute.setAttributeName(hdFieldName.trim());
                attribute.setDescription(hdFieldName.trim());
                attribute.setType(rs.getString("FIELD_TYPE"));
                ciType.addCITypeAttribute(attribute);
            }
            AMLog.logCiSync("CITypeUtil - ciType: "+ciType.getCiTypeAttrComposite());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in obtaining fields from CMDB fields tables ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * A SYS child always gets "Server" as its parent, and an NWD or SAN child gets no parent
     * (null). For any other group the computed parent name is returned unchanged.
     */
    private static String overWriteParentCIType(String parentCItype, MonitorType childMonitorType, MonitorType parMonitorType) {
        String toReturn = parentCItype;
        if (SYS.equalsIgnoreCase(childMonitorType.getResourceGroup())) {
            toReturn = SERVER;
        } else if (NWD.equalsIgnoreCase(childMonitorType.getResourceGroup()) || SAN.equalsIgnoreCase(childMonitorType.getResourceGroup())) {
            toReturn = null;
        }
        return toReturn;
    }

    public static String encodeCITypeName(String ciType) {
        // Order matters: the FormatUtil.getString result is renamed for overlapping types first,
        // then slashes become spaces, so "A/B" becomes "A B".
        return handleSpecialCharacters(handleOverLappingCItypes(FormatUtil.getString(ciType)));
    }

    private static String getParentLessCIType(MonitorType monitorType) {
        String toReturn = monitorType.getMonitorType();
        if ("Servers".equalsIgnoreCase(toReturn)) {
            toReturn = SERVER;
        }
        return toReturn;
    }

    public static boolean isITAsset(MonitorType monitorType) {
        String resourceGroup = monitorType.getResourceGroup();
        boolean toReturn = false;
        // Case-sensitive, unlike the equalsIgnoreCase checks in getCITypeName, so a lower-case
        // "sys" is not an asset here.
        toReturn = NWD.equals(resourceGroup) || SAN.equals(resourceGroup) || SYS.equals(resourceGroup);
        return toReturn;
    }

    /**
     * Renames names that would otherwise collide, for example "cluster" becomes "Cluster(s)".
     * Matching ignores case, and other names pass through.
     */
    private static String handleOverLappingCItypes(String ciType) {
        if ("Datacenter".equalsIgnoreCase(ciType)) {
            ciType = "Data center";
        } else if ("Cluster".equalsIgnoreCase(ciType)) {
            ciType = "Cluster(s)";
        } else if ("Web Server".equalsIgnoreCase(ciType)) {
            ciType = "Web Server(s)";
        }
        return ciType;
    }

    private static String handleSpecialCharacters(String ciType) {
        if (ciType != null) {
            // replaceAll takes a regex, but "/" has no special meaning there, so every slash is
            // replaced literally.
            ciType = ciType.replaceAll("/", " ");
        }
        return ciType;
    }

    public static String getMGCiType() {
        return "Monitor Group";
    }

    public static boolean isMonitorTypeAllowedInCMDB(String monitorType) {
        // Matching uses the list's equals, so "Node" is excluded but "node" is allowed.
        return !excludedMonitorTypesFromCMDB.contains(monitorType);
    }
    /**
     * Child HA type mapped to parent HA type. Never reassigned once created, so later calls reuse
     * it.
     */
    private static Map<String, String> mgTypeMap;
    
    /**
     * True only when the stored parent of haType is exactly HAI_WEBAPP. The local map shadows the
     * field and holds at most that one entry.
     */
    public static boolean isHATypeChildOfWebAppGroup(String haType){
        boolean toReturn = false;
        Map<String, String> mgTypeMap = getMGTypeMap(haType);
        if (mgTypeMap != null && mgTypeMap.containsKey(haType)) {
            String parenthatype = mgTypeMap.get(haType);
            toReturn = HAI_WEBAPP.equals(parenthatype);
        }
        return toReturn;
    }
    /**
     * Returns a fresh one-entry or empty map, so callers cannot change the shared map through it.
     */
    public static Map<String,String> getMGTypeMap(String haType) {
        Map<String, String> toReturn =  new HashMap(1);
        if (mgTypeMap.containsKey(haType)) {
            toReturn.put(haType, mgTypeMap.get(haType));
        }
        return toReturn;
    }
    public static Map<String,String> getMGTypeMap() {

        // Filled once. If the query fails, the map stays empty but non-null and is not reloaded on
        // later calls.
        if (mgTypeMap == null) {
            mgTypeMap = new HashMap();
            StringBuilder query = new StringBuilder("select cmgt.TYPE as CHILDHATYPE,pmgt.TYPE as PARENTHATYPE "
                    + "from AM_MONITORGROUP_TYPE_MAPPING mgtm join "
                    + "AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID "
                    + "join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID "
                    + "and PARENTID!=CHILDID and PARENTID!=1 and  CHILDID!=1 and CHILDID>1000 ");
            query.append("order by PARENTID,CHILDID");
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query.toString());
                while (rs.next()) {
                    // When one child type appears under several parents, the row ordered last by
                    // PARENTID then CHILDID overwrites the earlier ones.
                    mgTypeMap.put(rs.getString("CHILDHATYPE"), rs.getString("PARENTHATYPE"));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return mgTypeMap;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Callers use this only for values they have already checked for null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Selects a resource type and its parent from AM_MONITOR_TYPES, skipping rows where the type
     * is its own parent. COALESCE falls back to the resource group description for both parent
     * type and parent name when no parent row matches. Returns an empty string for a null type.
     */
    private static String getMonitortypesQuery(MonitorType monitorType) {
        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
        StringBuilder toReturn = new StringBuilder("");
        if (type != null) {
            toReturn.append("select child.DISPLAYNAME CHILD, child.RESOURCETYPE CHILDRESOURCETYPE ,COALESCE( parent.RESOURCETYPE ,rd.DESCRIPTION) PARENTMONITORTYPE ,COALESCE( parent.DISPLAYNAME ,rd.DESCRIPTION) PARENT,child.RESOURCEGROUP CHILDRESOURCEGROUP,child.SUBGROUP CHILDSUBGROUP,parent.RESOURCEGROUP PARENTRESOURCEGROUP,parent.SUBGROUP PARENTSUBGROUP from AM_ManagedResourceType child left join AM_MONITOR_TYPES mt on mt.TYPENAME=child.RESOURCETYPE and mt.TYPENAME!=mt.PARENTTYPE left join AM_ManagedResourceType parent on parent.RESOURCETYPE=mt.PARENTTYPE left join AM_RESOURCEGROUP_DESCRIPTION  rd on rd.RESOURCEGROUP=child.RESOURCEGROUP")
                    .append(" where child.RESOURCETYPE='").append(escapeSqlLiteral(type)).append("' ");
            if (parentMonitorType != null) {
                // The parent filter accepts a match on either the parent resource type or the
                // group description, mirroring the COALESCE fallback above.
                toReturn.append(" and (parent.RESOURCETYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' or rd.DESCRIPTION='").append(escapeSqlLiteral(parentMonitorType)).append("') ");
            }
        }

        return toReturn.toString();
    }

    private static String getHaType2Query(MonitorType monitorType) {

        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
        String haTypeId = monitorType.getHaTypeId();
        StringBuilder toReturn = new StringBuilder("");
        if (type != null) {
            // Mapping pairs whose ids differ, neither is 1, and the child id is above 1000. All
            // four group columns are the literal HAI, so getCITypeName treats the row as an HA
            // group. The column order matches the other UNION branches.
            toReturn.append("select cmgt.DISPLAYNAME CHILD, cmgt.DISPLAYNAME CHILDRESOURCETYPE,pmgt.TYPE  PARENTMONITORTYPE,pmgt.DISPLAYNAME PARENT,'").append(HAI).append("' CHILDRESOURCEGROUP,'").append(HAI).append("' CHILDSUBGROUP,'").append(HAI).append("' PARENTRESOURCEGROUP ,'").append(HAI).append("' PARENTSUBGROUP   from AM_MONITORGROUP_TYPE_MAPPING mgtm join AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID and PARENTID!=CHILDID and PARENTID!=1 and  CHILDID!=1 and CHILDID>1000")
                    .append(" where cmgt.TYPE='").append(escapeSqlLiteral(type)).append("' ").toString();
            if (parentMonitorType != null) {
                toReturn.append(" and pmgt.TYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' ");
            }
            if (haTypeId != null) {
                toReturn.append(" and cmgt.TYPEID='").append(escapeSqlLiteral(haTypeId)).append("' ");
            }
        }
        return toReturn.toString();
    }

    private static String getHaType1Query(MonitorType monitorType) {

        String type = monitorType.getMonitorType();
        String parentMonitorType = monitorType.getParentMonitorType();
        String haTypeId = monitorType.getHaTypeId();
        StringBuilder toReturn = new StringBuilder("");
        if (type != null) {
            // Same columns as getHaType2Query, but for mappings whose parent id is 1 and whose
            // child id is below 1000.
            toReturn.append("select cmgt.DISPLAYNAME CHILD, cmgt.DISPLAYNAME CHILDRESOURCETYPE,pmgt.TYPE  PARENTMONITORTYPE,pmgt.DISPLAYNAME PARENT,'").append(HAI).append("' CHILDRESOURCEGROUP,'").append(HAI).append("' CHILDSUBGROUP,'").append(HAI).append("' PARENTRESOURCEGROUP ,'").append(HAI).append("' PARENTSUBGROUP   from AM_MONITORGROUP_TYPE_MAPPING mgtm join AM_MONITORGROUP_TYPES pmgt on mgtm.PARENTID=pmgt.TYPEID join AM_MONITORGROUP_TYPES cmgt on mgtm.CHILDID=cmgt.TYPEID and PARENTID=1 and  CHILDID!=1 and CHILDID<1000")
                    .append(" where cmgt.TYPE='").append(escapeSqlLiteral(type)).append("' ");
            if (parentMonitorType != null) {
                toReturn.append(" and pmgt.TYPE='").append(escapeSqlLiteral(parentMonitorType)).append("' ");
            }
            if (haTypeId != null) {
                toReturn.append(" and cmgt.TYPEID='").append(escapeSqlLiteral(haTypeId)).append("' ");
            }
        }
        return toReturn.toString();
    }

    /**
     * Adds a branch only for SUB_GROUP. It begins with its own " UNION ALL ", so callers append it
     * directly and an empty string adds nothing.
     */
    private static String getOtherUnionQueries(MonitorType monitorType) {
        String toReturn = "";
        String type = monitorType.getMonitorType();
        if (SUB_GROUP.equals(type)) {
            // Joins monitor group types with TYPEID 1 to resource types of the same name, using
            // the same eight column aliases as the other branches.
            toReturn = " UNION ALL select child.DISPLAYNAME CHILD, child.DISPLAYNAME CHILDRESOURCETYPE, parent.RESOURCETYPE PARENTMONITORTYPE ,parent.DISPLAYNAME PARENT,'" + HAI + "' CHILDRESOURCEGROUP,'" + HAI + "' CHILDSUBGROUP,'" + HAI + "' PARENTRESOURCEGROUP ,'" + HAI + "' PARENTSUBGROUP from AM_MONITORGROUP_TYPES child join AM_ManagedResourceType parent on parent.RESOURCETYPE=child .TYPE where TYPEID=1 ";
        }
        return toReturn;
    }

    /**
     * Only the monitor type string is set, so resource group, sub group, parent and HA id are all
     * null when the query is built.
     */
    public static ConfigurationItemType getConfigurationItemType(String monType) {
        MonitorType monitorType = new MonitorType(monType);
        return getConfigurationItemType(monitorType);
    }

    /**
     * Rebuilds a MonitorType from the composite's string attributes and returns null for a null
     * composite. Each attribute is cast to String, so a non-String value throws
     * ClassCastException.
     */
    public static ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComposite) {
        ConfigurationItemType toReturn = null;
        if (ciComposite != null) {
            MonitorType monitorType = new MonitorType((String) ciComposite.getAttribute("MONITORTYPE"));
            monitorType.setParentMonitorType(ciComposite.getAttribute("PARENTMONITORTYPE") != null ? (String) ciComposite.getAttribute("PARENTMONITORTYPE") : null);
            monitorType.setResourceGroup(ciComposite.getAttribute("RESOURCEGROUP") != null ? (String) ciComposite.getAttribute("RESOURCEGROUP") : null);
            monitorType.setSubGroup(ciComposite.getAttribute("SUBGROUP") != null ? (String) ciComposite.getAttribute("SUBGROUP") : null);
            monitorType.setHaTypeId(ciComposite.getAttribute("HATYPEID") != null ? (String) ciComposite.getAttribute("HATYPEID") : null);
            toReturn = getConfigurationItemType(monitorType);
        }
        return toReturn;
    }
}
