/*
 * Builds the help-desk side objects for a configuration item sync: a ConfigurationItem for one
 * resource and a ConfigurationItemType chain for a type. The single-resource lookup reuses the
 * query that the handler runs, builds the item through the overload, fills in field values, and
 * drops the item when the unique values are incomplete. The type lookup climbs CMDB_TYPE_DETAILS
 * through parent links with a recursive CTE. It then builds one node per level and attaches the
 * attributes that getAttributes grouped under each type name.
 */
package com.me.apm.cmdb.cisync.ServiceNow;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.CIManagedObject;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceNowCISyncUtil {

	/**
	 * Retrieves ConfigurationItem object for a given resource id.
	 * 
	 * @param resourceId
	 * @return
	 */
	public static ConfigurationItem getConfigurationItem(long resourceId) {
		ConfigurationItem ci = null;

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Uses the same query builder as the handler, with zero as the time and the resource
			// id as the second argument; only the first row is read.
			ps = SDPODCISyncUtil.getQuery(0L, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			// With no row, ci stays null and null is returned.
			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");
				String sysId = rs.getString("SYSID");
				ci = getConfigurationItem(rs.getString("CINAME"),rs.getString("MOTYPE"), hdType, resourceId , sysId);
				// A one-entry map is built because addFieldsData works on a map from resource id
				// to item.
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<Long, ConfigurationItem>();
				resIdCIMap.put(resourceId, ci);
				Map<String, List<FieldsMetadata>> fieldsMap = SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType);
				// Counts the fields flagged unique across every group of the metadata map, to
				// compare with the values actually added.
				int uniqueFieldsCount = (int) fieldsMap.values().stream().flatMap(Collection::stream).filter(FieldsMetadata::isUnique).count();
				SDPODCISyncUtil.addFieldsData(fieldsMap, resIdCIMap);
				// The subtracted mandatory fields come from the constructor below (RESOURCEID,
				// plus CIID when a SYSID exists); the rest must be the unique field values.
				int uniqueFieldsValueCount = ci.getMandatoryFields().size() - (sysId != null ? 2 : 1);
				// Example: 2 unique fields and a SYSID present, so the mandatory fields must
				// number 4 for 4 - 2 = 2 to match and the item to be kept; any mismatch returns
				// null.
				if(uniqueFieldsCount == uniqueFieldsValueCount){
					ci.setAttribute("APM-TYPE", apmType);
				}else{
					AMLog.logCiSync("WARNING :: uniqueFieldsCount doesn't match with uniqueFieldsValueCount | uniqueFieldsCount : "+uniqueFieldsCount+" | uniqueFieldsValueCount : "+uniqueFieldsValueCount );
					ci = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally  {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// Null when there is no row, the counts differ, or any step throws.
		return ci;
	}

	/**
	 * Constructs an instance of ConfigurationItem and returns the object.
	 * 
	 * @param ciName
	 * @param ciApmType
	 * @param ciHdType
	 * @param resId
	 * @param ciid
	 * @return ConfigurationItem
	 */
	public static ConfigurationItem getConfigurationItem(String ciName,String ciApmType, String ciHdType, long resId, String ciid) {
		// The name is passed for both name arguments, and the resource id is narrowed to int; the
		// item's name comes from getCIResName.
		CIManagedObject ciMo = new CIManagedObject(ciName,ciName, new Long(resId).intValue(),ciApmType);
		ConfigurationItem ci = new ConfigurationItem(ciMo.getCIResName(), ciHdType, HelpDeskConstants.Operation.add);
		ci.setAttribute("RESOURCEID", resId);
		// CIID is only set for a non-null id, which is why the caller subtracts 2 or 1 mandatory
		// fields.
		if(ciid != null) {
			ci.setAttribute("CIID", ciid);
		}
		return ci;
	}

	/**
	 * Returns the instance of ConfigurationItemType that represents the type
	 * hierarchy for a given type.
	 * 
	 * @param ciType
	 * @return ConfigurationItemType
	 */
	public static ConfigurationItemType getConfigurationItemType(String ciType,String apmType) {
		ConfigurationItemType configurationItemType = null;
		ResultSet typeHierarchy = null;
		PreparedStatement ps = null;
		try {
			// Maps each type in the chain to its parent type name.
			Map<String, String> parentMapping = new HashMap<>();
				ps = AMConnectionPool.getPreparedStatement(getCTEQueryForTypeHierarchy());
				ps.setString(1,ciType);
				ps.setString(2,apmType);
				AMLog.logCiSync("ServiceNowCISyncUtil.getConfigurationItemType() | Prepared statement : "+ps.toString());
				typeHierarchy = AMConnectionPool.executeQuery(ps);
				while(typeHierarchy.next()){
					String typeName = typeHierarchy.getString("TYPE_INTERNAL_NAME");
					parentMapping.put(typeName, typeHierarchy.getString("PARENT_TYPE_NAME"));
				}
			configurationItemType = new ConfigurationItemType();
			configurationItemType.setCiType(ciType);
			// A second recursive query over the same chain fetches the attributes, keyed by type
			// name.
			Map<String, List<CITypeAttribute>> attributesMap = getAttributes(ciType,apmType);
			addAttributesComposite(configurationItemType, attributesMap.get(ciType));
			ConfigurationItemType currentObject = configurationItemType;
			// The map holds the start type plus each ancestor, so n entries give n - 1 parent
			// links. Example: A→B→C yields 3 entries and two passes, which create B and then C.
			// With no rows, the loop is skipped and only the start type is returned.
			for (int i = 1; i < parentMapping.size(); i++) {
				String parentName = parentMapping.get(currentObject.getCiType());
				ConfigurationItemType parentType = new ConfigurationItemType();
				parentType.setCiType(parentName);
				// Ancestors without attribute rows get no attributes; the start type is guarded
				// inside addAttributesComposite.
				if(attributesMap.get(parentName) != null){
				addAttributesComposite(parentType,attributesMap.get(parentName));
				}
				// Links child and parent both ways, then moves up so the next pass looks up this
				// parent's parent.
				parentType.setChildCIType(currentObject);
				currentObject.setParentCIType(parentType);
				currentObject = parentType;
			}
		} catch (Exception sqe) {
			sqe.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(typeHierarchy, ps);
		}
		// Null only when an exception occurs before the root is created; a later failure returns a
		// partly built chain.
		return configurationItemType;
	}

	/**
	 * Query to get type hierarchy using CTE.
	 * 
	 * @return
	 */
	private static String getCTEQueryForTypeHierarchy()
	{
		// The RECURSIVE keyword and the distinct selects are added only on PostgreSQL; placeholder
		// 1 is the type name and 2 the APM type.
		StringBuilder cteQuery = new StringBuilder("WITH ");
		cteQuery.append(DBQueryUtil.isPgsql() ? "RECURSIVE" : "");
		cteQuery.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, APM_TYPE) AS (SELECT ").append(DBQueryUtil.isPgsql() ? "distinct" : "");
		// Anchor member
		cteQuery.append(" TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, APM_TYPE FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME = ? and APM_TYPE = ?");
		// Recursive member
		cteQuery.append(" UNION ALL SELECT ").append(DBQueryUtil.isPgsql() ? "distinct" : "");
		cteQuery.append(" rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.APM_TYPE FROM CMDB_TYPE_DETAILS rq ");
		// Each step joins a found row's parent name to a row with that internal name, climbing one
		// level per iteration.
		cteQuery.append("INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME = rq.TYPE_INTERNAL_NAME) ");

		// distinct removes repeated type/parent pairs before they reach the parent map.
		cteQuery.append("SELECT distinct TYPE_INTERNAL_NAME, PARENT_TYPE_NAME FROM TYPE_DETAILS");
		return cteQuery.toString();
	}

	/**
	 * Retrieves the list of type attributes and groups by type.
	 * 
	 * @param ciType
	 * @return
	 */
	private static Map<String, List<CITypeAttribute>> getAttributes(String ciType,String apmType)
	{
		Map<String, List<CITypeAttribute>> attributeList = new HashMap<String, List<CITypeAttribute>>();
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			// The same hierarchy CTE is written inline here and joined to CMDB_FIELDS for every
			// type in the chain. The left join keeps fields that have no matching AM_ATTRIBUTES
			// row, whose DISPLAYNAME is then null.
			ps=AMConnectionPool.getPreparedStatement("WITH "+ (DBQueryUtil.isPgsql() ? "RECURSIVE" : "")+
					" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, APM_TYPE) AS (SELECT "+(DBQueryUtil.isPgsql() ? "distinct" : "") +
					" TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, APM_TYPE FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME= ? and APM_TYPE = ? "+ 
					" UNION ALL SELECT "+(DBQueryUtil.isPgsql() ? "distinct" : "") + 
					" rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.APM_TYPE FROM CMDB_TYPE_DETAILS rq "
					+ "INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME=rq.TYPE_INTERNAL_NAME) "
					+ "SELECT distinct CI_TYPE_NAME, APM_ATTRIBUTE, AM_ATTRIBUTES.DISPLAYNAME, HD_FIELD_NAME, FIELD_TYPE FROM CMDB_FIELDS "
					+ "JOIN TYPE_DETAILS ON TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME "
					+ "LEFT OUTER JOIN AM_ATTRIBUTES ON CMDB_FIELDS.APM_ATTRIBUTE = CAST (AM_ATTRIBUTES.ATTRIBUTEID AS VARCHAR ) "
					+ "ORDER BY CI_TYPE_NAME");
			ps.setString(1, ciType);
			ps.setString(2, apmType);
			AMLog.logCiSync("ServiceNowCISyncUtil.getAttributes() | Prepared statement : "+ps.toString());
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String typeName = rs.getString("CI_TYPE_NAME");
				String attributeName = rs.getString("APM_ATTRIBUTE");
				// A numeric APM_ATTRIBUTE is taken as an attribute id and replaced by its
				// formatted display name; any other value is kept as written.
				attributeName = (SDPODCISyncUtil.isNumber(attributeName)) ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : attributeName;
				// Creates the list for a type on its first row; rows arrive ordered by type name.
				if (!attributeList.containsKey(typeName)) {
					attributeList.put(typeName, new ArrayList<CITypeAttribute>());
				}
				CITypeAttribute typeAttr = new CITypeAttribute();
				typeAttr.setAttributeName(attributeName);
				typeAttr.setHdFieldName(rs.getString("HD_FIELD_NAME"));
				typeAttr.setType(rs.getString("FIELD_TYPE"));
				attributeList.get(typeName).add(typeAttr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// On failure, the groups read so far are returned.
		return attributeList;
	}

	/**
	 * Adds the type attributes CITypeAttribute to the ConfigurationItemType.
	 * 
	 * @param ciType
	 * @param attributeList
	 */
	private static void addAttributesComposite(ConfigurationItemType ciType, List<CITypeAttribute> attributeList) {
		// A null list means the type had no attribute rows, so nothing is added.
		if(attributeList !=null){
			for (CITypeAttribute attr : attributeList) {
				ciType.addCITypeAttribute(attr);
			}
		}
	}
}
