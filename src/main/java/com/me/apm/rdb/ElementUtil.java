/*
 * Turns resource IDs and APM Insight component IDs into per-element detail maps (category, APM
 * type, display names, source table and column, and an identifying "name") for relationship data.
 * The mapping-based getElementDetails gathers the "from" and "to" IDs and loads managed-object
 * details in batches. It names servers by their MAC addresses and other types by unique-identifier
 * values read from tables described in metadata, then prunes both the mapping and the details so
 * they agree. Batch helpers fill collections owned by their caller, and most failures are logged
 * and turned into partial results rather than thrown.
 */
package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless static helpers; the only shared value is the batch size constant.
 */
public class ElementUtil
{
    /**
     * Upper bound on IDs per IN list. The config-attribute query also binds attribute IDs, so
     * there the resource-ID batch is cut by their count: with 5 attributes, 1995 resource IDs are
     * bound per statement.
     */
    private static final int BATCH_SIZE = 2000;
    // On MSSQL the list is split into chunks of the given size to limit the
    // number of bind parameters per statement. On other databases the whole
    // list is returned as a single chunk.
    public static List<List<Long>> partition(List<Long> list, int size) {
        if (!DBQueryUtil.isMssql()) {
            return Collections.singletonList(list);
        }
        List<List<Long>> chunks = new ArrayList<>();
        // Chunks are subList views of the input, not copies. With 4500 IDs and size 2000 the
        // chunks are [0,2000), [2000,4000) and [4000,4500). On MSSQL an empty list yields no
        // chunks, while other databases get one empty chunk.
        for (int i = 0; i < list.size(); i += size) {
            chunks.add(list.subList(i, Math.min(i + size, list.size())));
        }
        return chunks;
    }
    //resid,type,name
    public static Map<Long, Map<String,String>> getElementDetails(RDBConstants.ITOMModule module, Map<Long, List<Long>> residMapping) {
        // Lists with contains checks remove duplicates while keeping first-seen order, at
        // quadratic cost for large mappings.
        List<Long> resIds = new ArrayList<>();
        List<Long> componentIds = new ArrayList<>();
        for(Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
            long fromResourceId = entry.getKey();
            if(!resIds.contains(fromResourceId)) {
                resIds.add(fromResourceId);
            }
            // In the service map module the "to" IDs are APM Insight component IDs rather than
            // managed-object IDs, so they are looked up separately against the components table.
            if(module==RDBConstants.ITOMModule.ITOM_APM_APMINSIGHT_SERVICE_MAP) {
                List<Long> toResourceIds = entry.getValue();
                for(long toResourceId : toResourceIds) {
                    if(!componentIds.contains(toResourceId)) {
                        componentIds.add(toResourceId);
                    }
                }
            }else {
                List<Long> toResourceIds = entry.getValue();
                for(long toResourceId : toResourceIds) {
                    if(!resIds.contains(toResourceId)) {
                        resIds.add(toResourceId);
                    }
                }
            }
        }
        // Every key is added to resIds, so this list is empty only when residMapping has no
        // entries.
        if(resIds.isEmpty()) {
            return new HashMap<>();
        }
        Map<Long, Map<String, String>> elementDetails = ElementUtil.getElementDetails(resIds);
        if(module == RDBConstants.ITOMModule.ITOM_APM_APMINSIGHT_SERVICE_MAP) {
            Map<Long, Map<String, String>> apmInsightComponentDetails = ElementUtil.getAPMInsightComponentDetails(componentIds);
            // A component ID equal to a managed-object ID replaces that object's details here.
            elementDetails.putAll(apmInsightComponentDetails);
        }
        //remove mappings whose resid is not in elementDetails
        residMapping.entrySet().removeIf(entry -> !elementDetails.containsKey(entry.getKey()));
        for(Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
            List<Long> toResourceIds = entry.getValue();
            //remove toresid not in elementDetails
            toResourceIds.removeIf(toResourceId -> !elementDetails.containsKey(toResourceId));
        }
        //resource having empty "to" resources
        residMapping.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        //remove elementDetail not in resMapping
        elementDetails.keySet().removeIf(resId -> !(residMapping.containsKey(resId) || residMapping.values().stream().anyMatch(list -> list.contains(resId))));
        return elementDetails;
    }

    /**
     * Loads base rows batch by batch, collects the types that need identifier lookup, reads their
     * identifier values and builds names. Elements still without a name at the end are removed.
     */
    public static Map<Long, Map<String,String>> getElementDetails(List<Long> resIds) {
        // Holds only the types of non-server rows, because servers are named from MAC addresses
        // instead.
        Set<String> types = new HashSet<>();
        // Holds server rows as well as other types. Server IDs get identifier values only if their
        // type also appears in the metadata.
        Map<Long,String> resIdVsType = new HashMap<>();
        Map<Long, Map<String,String>> elementDetails = new HashMap<>();
        try {
            // The MAC map is loaded once and shared by every batch. An exception in any batch or
            // later step stops the remaining work and returns only the elements that already
            // carry a name.
            Map<Long, Set<String>> resIdVsMacId = RelationshipDAO.getMacAddressForServers();
            for(List<Long> batch : partition(resIds, BATCH_SIZE)) {
                fetchElementDetailsForBatch(batch, resIdVsMacId, types, resIdVsType, elementDetails);
            }
            Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData = ElementUtil.getUniqueIdentifierMetaData(types);
            Map<Long, List<String>> resIdVsUniqueIdentifierValues = ElementUtil.getUniqueIdentifierValues(uniqueIdentifierMetaData, resIdVsType);
            // An element with no identifier values is kept only if it already has a name, which in
            // practice means a server named by MAC.
            ElementUtil.addElementNametoElementDetails(resIdVsUniqueIdentifierValues, elementDetails);
        } catch (final Exception e) {
            //fail-soft: return whatever was resolved and named
            elementDetails.values().removeIf(detail -> !detail.containsKey("name"));
            AMLog.info("ElementUtil.getElementDetails() | Failed after resolving "+elementDetails.size()+" of "+resIds.size()+" resIds; result is partial: "+e.getMessage());
        }
        return elementDetails;
    }

    /**
     * Adds to the three collections passed in by the caller. Exceptions propagate, so the caller
     * decides whether to keep what earlier batches produced.
     */
    private static void fetchElementDetailsForBatch(List<Long> resIds, Map<Long, Set<String>> resIdVsMacId, Set<String> types, Map<Long,String> resIdVsType, Map<Long, Map<String,String>> elementDetails) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // For the VirtualMachine subgroup the object's own TYPE serves as the APM type;
            // otherwise the subgroup does. The same expression drives the inner join to
            // AM_RDB_TYPE_MAPPING, so objects without a mapping row never appear.
            String query ="SELECT mo.RESOURCEID, (CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) as APMTYPE,tm.RDB_TYPE, tm.ORG_CATEGORY, mrt.RESOURCEGROUP as CATEGORY, mo.DISPLAYNAME as MO_DISPLAYNAME, mrt.DISPLAYNAME as MRT_DISPLAYNAME FROM AM_ManagedObject mo inner join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE inner join AM_RDB_TYPE_MAPPING tm on tm.APM_TYPE=(CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) where mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt(resIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
            DBQueryUtil.setLongListInPrepStmt(ps, resIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                String apmType = rs.getString("APMTYPE");
                String rdbType = rs.getString("RDB_TYPE");
                long resId = rs.getLong("RESOURCEID");
                Map<String, String> elementDetail = new HashMap<>();
                // A Server row with no MAC entry is skipped entirely and is recorded in neither
                // resIdVsType nor the details.
                if("Server".equals(rdbType)) {
                    if (resIdVsMacId.get(resId) == null) {
                        continue;
                    }
                    // Set.toString yields "[a, b]". Removing the brackets and replacing ", " turns
                    // it into "a_nxt_b", with the MACs in the set's iteration order.
                    String macId = resIdVsMacId.get(resId).toString().replace("[", "").replace("]", "").replace(", ", "_nxt_");
                    elementDetail.put("name", macId);
                }else {
                    // Only non-server types are queued for unique-identifier metadata.
                    types.add(apmType);
                }
                resIdVsType.put(resId, apmType);
                elementDetail.put("category", rs.getString("RDB_TYPE"));
                elementDetail.put("resource_id", String.valueOf(resId));
                elementDetail.put("apm_type", apmType);
                elementDetail.put("org_category", rs.getString("ORG_CATEGORY"));
                elementDetail.put("mo_displayname", rs.getString("MO_DISPLAYNAME"));
                elementDetail.put("mrt_displayname", rs.getString("MRT_DISPLAYNAME"));
                // Records where the ID lives (AM_ManagedObject.RESOURCEID), as opposed to
                // apm_componentsinfo.componentid for service map components.
                elementDetail.put("table_name", getTableNameForModule("AM_ManagedObject"));
                elementDetail.put("column_name", getColumnNameForModule("AM_ManagedObject"));
                // If the joins return several rows for one RESOURCEID, the last row read wins.
                elementDetails.put(resId, elementDetail);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Builds a map from APM type to table name to the identifier fields stored in that table.
     * Grouping by table lets getUniqueIdentifierValues fetch all of a table's fields with one
     * query per batch.
     */
    public static Map<String, Map<String, List<FieldsMetadata>>> getUniqueIdentifierMetaData(Set<String> types) {
        Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The left join matches numeric APM_ATTRIBUTE values to AM_ATTRIBUTES_EXT by casting
            // the attribute ID to text. GROUP BY over every selected column collapses duplicate
            // rows.
            String query = new StringBuilder().append("select tm.APM_TYPE,ui.APM_ATTRIBUTE, ui.ATTR_NAME, ui.TABLE_NAME, ui.COLUMN_NAME, ui.ATTR_ORDER, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL from AM_RDB_UNIQUE_IDENTIFIERS ui LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON CAST (AM_ATTRIBUTES_EXT.ATTRIBUTEID AS VARCHAR) = ui.APM_ATTRIBUTE join AM_RDB_TYPE_MAPPING tm on tm.ID= ui.APM_TYPE_ID where tm.APM_TYPE").append(DBQueryUtil.getInPreparedStmt(types.size())).append("group by tm.APM_TYPE,ui.APM_ATTRIBUTE,ui.ATTR_NAME,ui.TABLE_NAME, ui.COLUMN_NAME, ui.ATTR_ORDER, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL").toString();
            ps = AMConnectionPool.getPreparedStatement(query);
            // Binding follows the set's iteration order, which is harmless because order inside an
            // IN list does not matter.
            for(int i=0;i<types.size(); i++){
                ps.setString(i+1, types.toArray()[i].toString());
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String attributeId = rs.getString("APM_ATTRIBUTE");
                // Type and table names pass through the pattern-matching helpers because they are
                // later spliced into SQL as identifiers.
                String apmType= AMSecurityUtil.matchResourceTypeNamePattern(rs.getString("APM_TYPE"));
                String dataTable = rs.getString("DATATABLE")==null?null:AMSecurityUtil.matchTableNamePattern(rs.getString("DATATABLE"));
                String tablename = rs.getString("TABLE_NAME")==null?null:AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME"));

                // A numeric APM_ATTRIBUTE marks a config attribute whose value sits in the
                // AM_ATTRIBUTES_EXT data table under VALUE_COL. Other attributes use TABLE_NAME
                // and COLUMN_NAME, and a missing table falls back to AM_ARGS_ followed by the type
                // ID.
                boolean isNumber = SDPODCISyncUtil.isNumber(attributeId);
                String tableName = isNumber ? dataTable : (tablename==null?"AM_ARGS_" + Constants.getTypeId(rs.getString("APM_TYPE")) :tablename);
                String columnName = isNumber ? rs.getString("VALUE_COL") : rs.getString("COLUMN_NAME");
                String attrName = rs.getString("ATTR_NAME");
                // An explicit RESID_COL wins. Otherwise CollectData and InetService (compared
                // case-insensitively) use the qualified AM_ManagedObject.RESOURCEID, and every
                // other table uses RESOURCEID.
                String resIdCol = rs.getString("RESID_COL") == null ? !"CollectData".equalsIgnoreCase(tableName) && !"InetService".equalsIgnoreCase(tableName) ? "RESOURCEID" : "AM_ManagedObject.RESOURCEID" :rs.getString("RESID_COL");
                // "-1" is a sentinel for "no attribute-ID column"; getUniqueIdentifierValues
                // checks it to choose the query form.
                String attIdCol = rs.getString("ATTID_COL")==null ? "-1" : rs.getString("ATTID_COL");
                // getInt returns 0 for a NULL order, and getUniqueIdentifierValues later treats 0
                // as position 1.
                int attrOrder = rs.getInt("ATTR_ORDER");
                if(uniqueIdentifierMetaData.get(apmType) == null)
                {
                    uniqueIdentifierMetaData.put(apmType, new HashMap<>());
                }
                FieldsMetadata fieldsMetadata = new FieldsMetadata(attributeId, attrName, columnName, resIdCol, attIdCol, false);
                fieldsMetadata.setAttrOrder(attrOrder);
                if(uniqueIdentifierMetaData.get(apmType).get(tableName) == null) {
                    uniqueIdentifierMetaData.get(apmType).put(tableName, new ArrayList<>());
                }
                uniqueIdentifierMetaData.get(apmType).get(tableName).add(fieldsMetadata);
            }
        } catch (final Exception e) {
            //fail-soft: return the metadata collected so far
            AMLog.info("ElementUtil.getUniqueIdentifierMetaData() | Failed for "+types.size()+" type(s); element names will fall back to defaults: "+e.getMessage());
            // finally still runs after this return, so the statement is closed on this path too.
            return uniqueIdentifierMetaData;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return uniqueIdentifierMetaData;
    }

    /**
     * For each type, this collects that type's IDs and queries every table in batches. Each
     * non-blank value is stored at index attrOrder-1 of a list sized to the type's total field
     * count, so any slot left null later causes addElementNametoElementDetails to drop the
     * element.
     */
    public static Map<Long, List<String>> getUniqueIdentifierValues(Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData, Map<Long, String> resIdVsType) {
        Map<Long, List<String>> resIdVsUniqueIdentifierValues = new HashMap<>();
        try {
            // Loaded only on the admin server. It replaces loopback hostnames for IDs above
            // EnterpriseUtil.RANGE with the host recorded for their allotted range.
            Map<Long, List> allocatedIdVsHostname = null;
            if (EnterpriseUtil.isAdminServer()) {
                allocatedIdVsHostname = RelationshipDAO.getManagedServerHostDetails();
            }
            for (Map.Entry<String, Map<String, List<FieldsMetadata>>> entry : uniqueIdentifierMetaData.entrySet()) {
                String apmType = entry.getKey();

                List<Long> resIds = new ArrayList<>();
                // Linear scan of all IDs for every type.
                for (Map.Entry<Long, String> resIdVsTypeEntry: resIdVsType.entrySet()) {
                    if (apmType.equals(resIdVsTypeEntry.getValue())) {
                        resIds.add(resIdVsTypeEntry.getKey());
                    }
                }
                Map<String, List<FieldsMetadata>> fieldsMetaData = entry.getValue();

                // Counts fields across all of the type's tables, so orders are expected to run
                // from 1 to this count. A larger order makes set throw IndexOutOfBoundsException,
                // which the per-batch catch absorbs.
                int numberOfAttributes = fieldsMetaData.values().stream().mapToInt(List::size).sum();
                for(String tableName : fieldsMetaData.keySet()) {
                    // Table names may contain only letters, digits, hyphen, underscore and space.
                    // A rejected table is logged and skipped, leaving its slots null.
                    if(tableName != null && SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$")) {
                        // The first field of the table decides the query form. A numeric attribute
                        // with an attribute-ID column queries the data table directly; a numeric
                        // one without it uses the config raw-data query; anything else uses the
                        // plain field query.
                        boolean isConfigAttribute = SDPODCISyncUtil.isNumber(fieldsMetaData.get(tableName).get(0).getAttributeId());
                        boolean isAttrIDColumnAvailable = !"-1".equals(fieldsMetaData.get(tableName).get(0).getAttrIdColumnName());
                        PreparedStatement ps = null;
                        ResultSet rs = null;
                        if (isConfigAttribute && isAttrIDColumnAvailable) {
                            FieldsMetadata field = fieldsMetaData.get(tableName).get(0);
                            int attrSize = fieldsMetaData.get(tableName).size();
                            Map<String, FieldsMetadata> attrToField = new HashMap<>();
                            for (FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
                                attrToField.put(fmd.getAttributeId(), fmd);
                            }
                            String resIdColumnName = AMSecurityUtil.matchColumnNamePattern(field.getResIdColumnaName());
                            String attrIdColumnName = AMSecurityUtil.matchColumnNamePattern(field.getAttrIdColumnName());
                            // Attribute IDs are bound too, so the ID batch shrinks: with 3
                            // attributes, 1997 IDs. max keeps the size at least 1 when there are
                            // 2000 or more attributes.
                            int resIdBatchSize = Math.max(1, BATCH_SIZE - attrSize);
                            for(List<Long> resIdBatch : partition(resIds, resIdBatchSize)) {
                                String query = new StringBuffer("SELECT ").append(resIdColumnName)
                                        .append(", ").append(attrIdColumnName)
                                        .append(", ").append(AMSecurityUtil.matchColumnNamePattern(field.getColumnName())).append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ")
                                        .append(resIdColumnName).append(DBQueryUtil.getInPreparedStmt(resIdBatch.size())).append(" AND ")
                                        .append(attrIdColumnName).append(DBQueryUtil.getInPreparedStmt(attrSize)).append(" AND LATEST=1 ")
                                        .append(" ORDER BY ").append(resIdColumnName).toString();
                                try {
                                    ps = AMConnectionPool.getPreparedStatement(query);
                                    // The returned index becomes the position of the first
                                    // attribute-ID parameter, placing attribute IDs after the
                                    // resource IDs in the same order as the SQL.
                                    int index = DBQueryUtil.setLongListInPrepStmt(ps, resIdBatch, 1);
                                    for (String attrId : attrToField.keySet()) {
                                        // parseInt is expected to succeed because only numeric
                                        // attribute IDs reach this branch.
                                        ps.setInt(index++, Integer.parseInt(attrId));
                                    }
                                    AMLog.debug("ElementUtil.getUniqueIdentifierValues() | table="+tableName+" batch="+resIdBatch.size()+" attrs="+attrSize);
                                    rs = AMConnectionPool.executeQuery(ps);
                                    String attrName = null;
                                    while (rs.next()) {
                                        // The row's attribute-ID value maps back to its field
                                        // metadata, which gives the resource-ID column and the
                                        // output slot.
                                        FieldsMetadata currentAttribute = attrToField.get(rs.getString(field.getAttrIdColumnName()));
                                        long resId = rs.getLong(currentAttribute.getResIdColumnaName());
                                        attrName = currentAttribute.getHdFieldName();
                                        String fieldValue = null;
                                        // For AM_ARGS_ tables the value column name comes from
                                        // escapeColumn, combining the column with the row's
                                        // attribute ID; other tables use the column name as
                                        // stored.
                                        String columnName = tableName.startsWith("AM_ARGS_") ? DBQueryUtil.escapeColumn(field.getColumnName(), rs.getString(field.getAttrIdColumnName())) : field.getColumnName();
                                        fieldValue = rs.getString(columnName);
                                        // Null or blank values are not stored, so the slot stays
                                        // null and the element is later dropped.
                                        if(fieldValue != null && !"".equals(fieldValue.trim())) {
                                            // A Hostname value is replaced by the address from
                                            // getIpAddressforId when that is non-null. On the
                                            // admin server, for IDs above RANGE, a loopback result
                                            // is replaced by the range's host: the second list
                                            // entry if there is more than one, otherwise the
                                            // first.
                                            if("Hostname".equalsIgnoreCase(attrName)) {
                                                String fqdn = AppManagerInetAddress.getInstance().getIpAddressforId(resId);
                                                if (fqdn != null) {
                                                    fieldValue = fqdn;
                                                }
                                                if (EnterpriseUtil.isAdminServer() && resId > EnterpriseUtil.RANGE) {
                                                    try {
                                                        // getByName may perform a DNS lookup for each
                                                        // hostname row.
                                                        InetAddress inetAddress = InetAddress.getByName(fieldValue);
                                                        if (inetAddress.isLoopbackAddress()) {
                                                            // The allotted range's start value is the key into
                                                            // allocatedIdVsHostname.
                                                            Long masStartRange = Long.parseLong(EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
                                                            if (allocatedIdVsHostname.containsKey(masStartRange)) {
                                                                if (allocatedIdVsHostname.get(masStartRange).size() > 1) {
                                                                    fieldValue = (String) allocatedIdVsHostname.get(masStartRange).get(1);
                                                                } else {
                                                                    fieldValue = (String) allocatedIdVsHostname.get(masStartRange).get(0);
                                                                }
                                                            }
                                                        }
                                                    } catch (UnknownHostException | SecurityException uhe) {
                                                        AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Unable to check if the hostname is loopback for resId " + resId);
                                                    }
                                                }
                                            }
                                            if (resIdVsUniqueIdentifierValues.get(resId) == null) {
                                                // Null placeholders let values arrive in any order
                                                // and still land at their attribute order.
                                                resIdVsUniqueIdentifierValues.put(resId, new ArrayList<>(Collections.nCopies(numberOfAttributes, null)));
                                            }
                                            // Order 0 maps to slot 1, so a field with order 0 and
                                            // a field with order 1 write to the same slot, and the
                                            // later row wins.
                                            int attrOrder = currentAttribute.getAttrOrder() == 0 ? 1 : currentAttribute.getAttrOrder();
                                            resIdVsUniqueIdentifierValues.get(resId).set(attrOrder - 1, fieldValue);
                                        }
                                    }
                                } catch (final Exception e) {
                                    //fail-soft: skip only this batch, continue with the rest
                                    AMLog.info("ElementUtil.getUniqueIdentifierValues() | Batch failed for table="+tableName+" batch="+resIdBatch.size()+" (first resId="+resIdBatch.get(0)+"): "+e.getMessage());
                                } finally {
                                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                                }
                            }
                        }else {
                            // This branch binds only resource IDs, at positions 1 through n;
                            // SDPODCISyncUtil builds the SQL from the table and its fields.
                            for(List<Long> resIdBatch : partition(resIds, BATCH_SIZE)){
                                String query = (isConfigAttribute && !isAttrIDColumnAvailable) ?
                                        SDPODCISyncUtil.getQueryForConfigRawDataTable(tableName, resIdBatch.size(), fieldsMetaData.get(tableName)) :
                                        SDPODCISyncUtil.getQueryForFields(tableName, resIdBatch.size(), fieldsMetaData.get(tableName));
                                try {
                                    ps = AMConnectionPool.getPreparedStatement(query);
                                    for (int i=1;i<=resIdBatch.size();i++) {
                                        ps.setLong(i, resIdBatch.get(i-1));
                                    }
                                    AMLog.debug("ElementUtil.getUniqueIdentifierValues() | table="+tableName+" batch="+resIdBatch.size());
                                    rs = AMConnectionPool.executeQuery(ps);
                                    ResultSetMetaData rsMetaData = rs.getMetaData();
                                    int columnCount = rsMetaData.getColumnCount();
                                    Map<String, FieldsMetadata> fieldToColumnValue = new HashMap<>();
                                    for (FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
                                        // Keys are upper-cased so result column labels match field
                                        // names whatever case the database reports.
                                        fieldToColumnValue.put(fmd.getHdFieldName().toUpperCase(), fmd);
                                    }
                                    while (rs.next()) {
                                        // Column 1 carries the resource ID, and columns 2 onward
                                        // carry field values identified by column label.
                                        String resId = rs.getString(1);
                                        for(int i=2; i<=columnCount; i++){
                                            String columnName = rsMetaData.getColumnName(i);
                                            String fieldValue = rs.getString(i);
                                            if(fieldValue != null && !"".equals(fieldValue.trim())) {
                                                // Here Hostname is recognised by the column label,
                                                // whereas the config-attribute branch uses the
                                                // field's name.
                                                if("Hostname".equalsIgnoreCase(columnName)) {
                                                    String fqdn = AppManagerInetAddress.getInstance().getIpAddressforId(Long.parseLong(resId));
                                                    if (fqdn != null) {
                                                        fieldValue = fqdn;
                                                    }
                                                    if (EnterpriseUtil.isAdminServer() && Long.parseLong(resId) > EnterpriseUtil.RANGE) {
                                                        try {
                                                            InetAddress inetAddress = InetAddress.getByName(fieldValue);
                                                            if (inetAddress.isLoopbackAddress()) {
                                                                Long masStartRange = Long.parseLong(EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
                                                                if (allocatedIdVsHostname.containsKey(masStartRange)) {
                                                                    if (allocatedIdVsHostname.get(masStartRange).size() > 1) {
                                                                        fieldValue = (String) allocatedIdVsHostname.get(masStartRange).get(1);
                                                                    } else {
                                                                        fieldValue = (String) allocatedIdVsHostname.get(masStartRange).get(0);
                                                                    }
                                                                }
                                                            }
                                                        } catch (UnknownHostException | SecurityException uhe) {
                                                            AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Unable to check if the hostname is loopback for resId " + resId);
                                                        }
                                                    }
                                                }
                                                // Each value column must match a field name to find
                                                // its slot and order.
                                                FieldsMetadata currentField = fieldToColumnValue.get(columnName.toUpperCase());
                                                int attrOrder = currentField.getAttrOrder() == 0 ? 1 : currentField.getAttrOrder();
                                                if (resIdVsUniqueIdentifierValues.get(Long.parseLong(resId)) == null) {
                                                    resIdVsUniqueIdentifierValues.put(Long.parseLong(resId), new ArrayList<>(Collections.nCopies(numberOfAttributes, null)));
                                                }
                                                resIdVsUniqueIdentifierValues.get(Long.parseLong(resId)).set(attrOrder-1, fieldValue);
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    //fail-soft: skip only this batch, continue with the rest
                                    AMLog.info("ElementUtil.getUniqueIdentifierValues() | Batch failed for table="+tableName+" batch="+resIdBatch.size()+" (first resId="+resIdBatch.get(0)+"): "+e.getMessage());
                                } finally {
                                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                                }
                            }
                        }
                    }else{
                        // A null or rejected table name is logged and skipped.
                        AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Invalid table name "+tableName+" for APM type "+apmType);
                    }
                }
            }
        } catch (final Exception e) {
            //fail-soft: return the values resolved so far
            AMLog.info("ElementUtil.getUniqueIdentifierValues() | Failed after resolving "+resIdVsUniqueIdentifierValues.size()+" resId(s); result is partial: "+e.getMessage());
        }
        return resIdVsUniqueIdentifierValues;
    }

    /**
     * Joins each element's ordered values with "_sep_" into "name": ["web01","8080"] becomes
     * "web01_sep_8080". An element whose list holds any null is removed even if it already had a
     * name.
     */
    public static void addElementNametoElementDetails(Map<Long, List<String>> resIdVsUniqueIdentifierValues, Map<Long, Map<String, String>> elementDetails) {
        // Removal is deferred until after the loop because removing while iterating entrySet would
        // fail.
        List<Long> resIdsToRemove = new ArrayList<>();
        for(Map.Entry<Long, Map<String, String>> entry : elementDetails.entrySet()) {
            long resId = entry.getKey();
            Map<String, String> elementDetail = entry.getValue();
            List<String> uniqueIdentifierValues = resIdVsUniqueIdentifierValues.get(resId);
            if(uniqueIdentifierValues == null) {
                if(!elementDetail.containsKey("name")){
                    resIdsToRemove.add(resId);
                }
                continue;
            }
            StringBuilder uniqueIdentifier = new StringBuilder();
            boolean isNullValueFound = false;
            for(String value : uniqueIdentifierValues) {
                if(value == null) {
                    isNullValueFound = true;
                    resIdsToRemove.add(resId);
                    break;
                }
                uniqueIdentifier.append(value).append("_sep_");
            }
            if(!isNullValueFound) {
                // Removes the trailing separator; 5 is the length of "_sep_".
                uniqueIdentifier.delete(uniqueIdentifier.length() - 5, uniqueIdentifier.length());
                elementDetail.put("name", uniqueIdentifier.toString());
            }
        }
        for(long resId : resIdsToRemove) {
            elementDetails.remove(resId);
        }
    }

    /**
     * Fetches component details batch by batch into one map. A failure keeps the components
     * already resolved from earlier batches.
     */
    public static Map<Long, Map<String,String>> getAPMInsightComponentDetails(List<Long> resIds) {
        Map<Long, Map<String,String>> elementDetails = new HashMap<>();
        try {
            for(List<Long> batch : partition(resIds, BATCH_SIZE)) {
                fetchAPMInsightComponentDetailsForBatch(batch, elementDetails);
            }
        } catch (final Exception e) {
            //fail-soft: return whatever was resolved
            AMLog.info("ElementUtil.getAPMInsightComponentDetails() | Failed after resolving "+elementDetails.size()+" of "+resIds.size()+" resIds; result is partial: "+e.getMessage());
        }
        return elementDetails;
    }

    /**
     * Adds rows to the caller's map and lets exceptions propagate to
     * getAPMInsightComponentDetails.
     */
    private static void fetchAPMInsightComponentDetailsForBatch(List<Long> resIds, Map<Long, Map<String,String>> elementDetails) throws Exception {
        Set<String> types = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inner joins keep only components whose name has a type mapping row with MODULE_ID =
            // 2 and a category mapping.
            String query = "SELECT ci.COMPONENTID as RESOURCEID, ci.HOST, ci.PORT, ci.COMPONENTNAME as APMTYPE, tm.RDB_TYPE as CATEGORY, tm.ORG_CATEGORY from apm_componentsinfo ci JOIN AM_RDB_TYPE_MAPPING tm on ci.COMPONENTNAME = tm.APM_TYPE join AM_NO_MO_CATEGORY_MAPPING nmcm on tm.ID = nmcm.NO_MO_TYPE_ID join AM_CATEGORIES ac on nmcm.CATEGORY_ID = ac.CATEGORY_ID where tm.MODULE_ID = 2 and ci.COMPONENTID" + DBQueryUtil.getInPreparedStmt(resIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
            DBQueryUtil.setLongListInPrepStmt(ps, resIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                long resId = rs.getLong("RESOURCEID");
                Map<String, String> elementDetail = new HashMap<>();
                types.add(rs.getString("APMTYPE"));
                String host = rs.getString("HOST");
                // Components with a null or blank host are skipped and get no details.
                if (host != null && !"".equals(host.trim())) {
                    try {
                        // HOST is stored encrypted; it is decrypted and then resolved to an IP
                        // address. If either step fails, the failure is logged and host keeps its
                        // value from that point, still encrypted or only decrypted.
                        host = AMEncryption.decryptWithNewCypherInstance(host);
                        InetAddress inetAddress = InetAddress.getByName(host);
                        host = inetAddress.getHostAddress();
                    } catch (Exception e) {
                        AMLog.logCiSync("ElementUtil.getAPMInsightComponentDetails() | Exception while resolving host "+ host+ " for APM Insight component with ID " + resId);
                    }
                }else {
                    continue;
                }
                long port = rs.getLong("PORT");
                String elementName = host + "_sep_" + port;
                elementDetail.put("name", elementName);
                elementDetail.put("category", rs.getString("CATEGORY"));
                elementDetail.put("resource_id", String.valueOf(resId));
                elementDetail.put("apm_type", rs.getString("APMTYPE"));
                elementDetail.put("org_category", rs.getString("ORG_CATEGORY"));
                // Records apm_componentsinfo.componentid as the ID source for service map
                // components.
                elementDetail.put("table_name", getTableNameForModule("APMInsightServiceMap"));
                elementDetail.put("column_name", getColumnNameForModule("APMInsightServiceMap"));
                elementDetails.put(resId, elementDetail);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Case-insensitive match; any other value, including null, yields AM_ManagedObject.
     */
    public static String getTableNameForModule(String module) {
        String tableName = "AM_ManagedObject";
        if("APMInsightServiceMap".equalsIgnoreCase(module)) {
            tableName = "apm_componentsinfo";
        }
        return tableName;
    }

    /**
     * Same rule as getTableNameForModule: only APMInsightServiceMap gives componentid, anything
     * else gives RESOURCEID.
     */
    public static String getColumnNameForModule(String module) {
        String columnName = "RESOURCEID";
        if("APMInsightServiceMap".equalsIgnoreCase(module)) {
            columnName = "componentid";
        }
        return columnName;
    }
}
