/*
 * Builds the SQL that picks monitored resources for CI sync, reads their field values into
 * ConfigurationItem objects, and turns help-desk error responses into readable text. getQuery
 * selects the resources, and getCI makes one ConfigurationItem per row. getFieldsMetaInfo works
 * out, for a CI type, which table and column feed each help-desk field, grouped by table.
 * addFieldsData then runs one query per table over all resource ids and writes the values into
 * those items. The only shared state is two static members, numberPattern and ERROR_CODE_MAP; both
 * are filled at class load and only read after that.
 */
package com.me.apm.cmdb.cisync.SDPOD;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CIManagedObject;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.response.record.Record;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPODCISyncUtil {

	/**
	 * Matches strings made of one or more decimal digits. A match marks an attribute id as
	 * numeric, and that choice decides which table and column a field is read from.
	 */
	static Pattern numberPattern;
	static {
		numberPattern = Pattern.compile("^[\\d]{1,}$");
	}

	/**
	 * Gives true for "1234" and false for "", "-5" or "12a". A null argument makes Pattern.matcher
	 * throw NullPointerException.
	 */
	public static boolean isNumber(String attribute) {
		Matcher m = numberPattern.matcher(attribute);
		return m.matches();
	}
	
	/**
	 * Zero for masId and a null condition switch those filters off. A call with an int literal as
	 * the second argument, such as getQuery(t, 5), binds to the (long, int) overload below and so
	 * filters by masId, not resId.
	 */
	public static PreparedStatement getQuery(long modTime, long resId) { 
		return getQuery(modTime, resId,0, null);
	}

	public static PreparedStatement getQuery(long modTime, int masId) { 
		return getQuery(modTime, 0, masId, null);
	}
	
	/**
	 * With every number at zero, only customCondition and the fixed filters narrow the rows.
	 */
	public static PreparedStatement getQuery(String customCondition) { 
		return getQuery(0, 0, 0, customCondition);
	}
	
	public static PreparedStatement getQuery(long modTime, long resId, int masId, String customCondition) { 
		return getQuery(modTime,resId,masId,customCondition,null);
	}
	
	/**
	 * Selects exactly the given resource ids and applies no time or range filter.
	 */
	public static PreparedStatement getQuery(List<Long> resourceIds){
		return getQuery(0, 0, 0, null, resourceIds);
	}
	/**
	 * Returns a statement with all placeholders already bound, or null if building it threw; the
	 * caller owns it and must close it. Ids in resourceIds are bound first, then the excluded
	 * types, which matches the order their IN lists appear in the SQL. customCondition gets no
	 * bindings, so it must not contain placeholders.
	 */
	public static PreparedStatement getQuery(long modTime, long resId, int masId, String customCondition,List<Long> resourceIds) {
		PreparedStatement ps = null;
		try {
			// Virtual machines are typed by their own TYPE and all other resources by SUBGROUP.
			// For example, SUBGROUP 'VirtualMachine' with TYPE 'X' gives APM_TYPE 'X'. The same
			// expression feeds the inner join, so a resource whose derived type has no
			// CMDB_TYPE_DETAILS row is left out.
			String caseClause = "(CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedObject.TYPE ELSE AM_ManagedResourceType.SUBGROUP END)";
			StringBuilder query = new StringBuilder("select AM_ManagedObject.RESOURCEID,");
			// The CI id column is SYSID when ServiceNow is configured and CIID otherwise. The same
			// choice is repeated in the modTime filter and the GROUP BY, so all three must stay in
			// step.
			query.append(ServiceNowIntegConfig.getInstance().isServiceNowConfigured() ? "ci.SYSID" : "ci.CIID").append(",")
			.append("AM_ManagedObject.RESOURCENAME AS CINAME, AM_ManagedObject.TYPE AS MOTYPE, ")
			.append(caseClause).append(" APM_TYPE, " )
			.append("CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME AS HD_TYPE from AM_ManagedObject ")
			.append("left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE ")
			.append("INNER JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.APM_TYPE = ")
			.append(caseClause).append(" ")
			.append("left outer join AM_CMDB_CI ci on AM_ManagedObject.RESOURCEID = ci.RESOURCEID ");
			// Drops template and dummy types, group descriptions, and resource ids of 10 or below.
			query.append(" where TYPE not like '%TEMPLATE%' and AM_ManagedObject.RESOURCEID>10 ")
			.append("and TYPE not like 'DUMMY' and AM_ManagedObject.DESCRIPTION not like 'Group of%' ");
			// With modTime set, only resources created after it that still have no CI id are kept.
			// The left outer join yields NULL when AM_CMDB_CI has no row for the resource.
			if (modTime > 0) {
				query.append(" and (AM_ManagedObject.CREATIONTIME>").append(modTime).
				append(ServiceNowIntegConfig.getInstance().isServiceNowConfigured() ? " and ci.SYSID is NULL)" : " and ci.CIID is NULL)");
			}

			// A non-empty id list wins, and resId is then ignored.
			if (resourceIds != null && !resourceIds.isEmpty()) {
				query.append(" and AM_ManagedObject.RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(resourceIds.size()));
			} else if(resId > 0) {
				query.append(" and AM_ManagedObject.RESOURCEID = "+resId);
			}

			// masId picks a block of ids. With a RANGE of R, masId 2 keeps ids strictly between 2R
			// and 3R.
			if (masId > 0) {
				int startRange = masId * EnterpriseUtil.RANGE;
				int endRange = startRange + EnterpriseUtil.RANGE;
				query.append(" and AM_ManagedObject.RESOURCEID > "+startRange+" and AM_ManagedObject.RESOURCEID < "+endRange);
			}
			
			// Appended as is, so the text must begin with " and ..."; getConditionForFieldsUpdate
			// returns a string of that shape.
			if(customCondition != null && !"".equals(customCondition)){
				query.append(customCondition);
			}
			// The placeholder count here and the values bound further down both come from this
			// settings list.
			boolean excludeTypes = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes().isEmpty();
			if(excludeTypes){
				int size = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes().size();
				query.append(" and TYPE NOT ").append(DBQueryUtil.getInPreparedStmt(size));
			}
			// Grouping on every selected column collapses duplicate rows that the joins produce.
			// Ordering by APM_TYPE then CINAME keeps rows of one type together.
			query.append(" group by AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,")
			.append(ServiceNowIntegConfig.getInstance().isServiceNowConfigured() ? "ci.SYSID" : "ci.CIID")
			.append(", AM_ManagedResourceType.SUBGROUP, CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME order by APM_TYPE,CINAME");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			// The index runs on from the id loop into the exclude loop, so the exclude values take
			// the next positions.
			int index = 1;
			if (resourceIds != null && !resourceIds.isEmpty()){
				for (Long resourceId : resourceIds) {
					ps.setLong(index++, resourceId);
				}
			}
			if(excludeTypes){
				List<String> excludeList = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes();
				for (String excludeType : excludeList){
					ps.setString(index++, excludeType);
				}
			}

		} catch (Exception e) {
			// On any failure the exception is only printed, and the method returns null or a
			// statement whose parameters may be only partly bound.
			e.printStackTrace();
		}
		return ps;
	}

	/**
	 * Returns a fragment for getQuery's customCondition. It matches resources in the masId block
	 * whose configuration was collected after modTime in either info table, plus every id in
	 * AM_CMDB_TOSYNC_IDS with LASTUPDATEDTIME > 0. The block range is not applied to that last
	 * set. masId 0 gives the block from 0 to RANGE.
	 */
	public static String getConditionForFieldsUpdate(int masId, long modTime) {
		String condition=null;
		try {
			int startRange = masId * EnterpriseUtil.RANGE;
			int endRange = startRange + EnterpriseUtil.RANGE;
			String resIdGT = " and RESOURCEID > ";
			String resIdLT = " and RESOURCEID < ";
			StringBuilder query = new StringBuilder(" and AM_ManagedObject.RESOURCEID IN ")
			.append("((select DISTINCT(RESOURCEID) from AM_CONFIGURATION_INFO where COLLECTIONTIME > ")
			.append(modTime).append(resIdGT).append(startRange).append(resIdLT).append(endRange)
			.append(") union (select DISTINCT(RESOURCEID) from AM_HOST_CONFIG_INFO where COLLECTIONTIME > " )
			.append(modTime).append(resIdGT).append(startRange).append(resIdLT).append(endRange)
			.append(") union (select DISTINCT(RESOURCEID) from AM_CMDB_TOSYNC_IDS where LASTUPDATEDTIME > 0))");
			condition=query.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return condition;
	}


	/**
	 * Returns a map from table name to the fields read from that table. Parent types' fields are
	 * inherited only when ServiceNow is off and ciApmType is not a conf monitor type. On MySQL the
	 * type chain is walked in Java; on other databases it is walked by a recursive WITH query.
	 */
	public static Map<String,List<FieldsMetadata>> getFieldsMetaInfo(String ciApmType, String ciType) {
		Map<String,List<FieldsMetadata>> fieldsMap = new HashMap<String,List<FieldsMetadata>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
		boolean isInheritParentFields = false;

		try {
			// When inheritance is off, the query is limited to CMDB_FIELDS rows whose APM_TYPE
			// equals ciApmType.
			if ( !(isServiceNow || ConfMonitorConfiguration.getInstance().isConfMonitor(ciApmType))) {
				isInheritParentFields = true;
			}

			AMLog.logCiSync("ciApmType: " + ciApmType + " isInheritParentFields: " + isInheritParentFields);

			if (!DBQueryUtil.isMysql()) {
				// PostgreSQL needs the RECURSIVE keyword for a self-referencing WITH, and the
				// other databases get a plain WITH.
				StringBuffer sb = new StringBuffer("WITH " + (DBQueryUtil.isPgsql() ? "RECURSIVE" : ""));
				// The anchor row is the CI type itself. The recursive part then adds its parent,
				// grandparent and so on through PARENT_TYPE_NAME. Under ServiceNow the anchor must
				// also match the APM type.
				sb.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME, APM_TYPE) AS (SELECT TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME, APM_TYPE FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME= ? " + (isServiceNow ? "and APM_TYPE = ?" : "" ));
				sb.append(" UNION ALL SELECT rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.DISPLAY_NAME, rq.APM_TYPE FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME=rq.TYPE_INTERNAL_NAME) ");
				sb.append("SELECT DISTINCT CMDB_FIELDS.APM_ATTRIBUTE, CMDB_FIELDS.HD_FIELD_NAME, CMDB_FIELDS.TABLE_NAME, CMDB_FIELDS.COLUMN_NAME, ");
				sb.append("CMDB_FIELDS.IS_UNIQUE, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL, TYPE_DETAILS.APM_TYPE FROM CMDB_FIELDS INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME "+ (isServiceNow ? "and TYPE_DETAILS.APM_TYPE = CMDB_FIELDS.APM_TYPE" : ""));
				// ATTRIBUTEID is cast to text so it can compare with APM_ATTRIBUTE. Fields named
				// by a column rather than a number get NULL extension columns.
				sb.append(" LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON CAST (AM_ATTRIBUTES_EXT.ATTRIBUTEID AS VARCHAR) = CMDB_FIELDS.APM_ATTRIBUTE ")
				.append(!isInheritParentFields ? "where CMDB_FIELDS.APM_TYPE=? " : "")
				.append("ORDER BY DATATABLE, TABLE_NAME");

				ps = AMConnectionPool.getPreparedStatement(sb.toString());

				// Values are bound in placeholder order: the type name, then the ServiceNow APM
				// type, then the APM type filter. The last two both take ciApmType.
				int count = 1;
				ps.setString(count++, ciType);
				if (isServiceNow) {
					ps.setString(count++, ciApmType);
				}
				if (!isInheritParentFields) {
					ps.setString(count++, ciApmType);
				}
			} else {

				// When not inheriting, getCITypesFromHierarchy returns only ciType itself, or
				// nothing if the type is unknown.
				List<String> ciTypeList = getCITypesFromHierarchy(ciType , isInheritParentFields);
				ps = AMConnectionPool.getPreparedStatement("SELECT CMDB_FIELDS.APM_ATTRIBUTE, CMDB_FIELDS.HD_FIELD_NAME, CMDB_FIELDS.TABLE_NAME, CMDB_FIELDS.COLUMN_NAME, "
						+"CMDB_FIELDS.IS_UNIQUE, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL "
						+ ", CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME,CMDB_TYPE_DETAILS.APM_TYPE FROM CMDB_FIELDS INNER JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME "
						+"LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON AM_ATTRIBUTES_EXT.ATTRIBUTEID = CMDB_FIELDS.APM_ATTRIBUTE WHERE CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME " + DBQueryUtil.getInPreparedStmt(ciTypeList.size()) +" ORDER BY DATATABLE, TABLE_NAME");
				for (int i = 1; i <= ciTypeList.size(); i++) {
					ps.setString(i, ciTypeList.get(i-1));
				}
			}

			AMLog.logCiSync("SDPODCISyncUtil.getFieldsMetaInfo() | Query: " + ps.toString());

			rs = ps.executeQuery();

			while (rs.next()) {
				String attributeId = rs.getString("APM_ATTRIBUTE");
				String dataTable = rs.getString("DATATABLE") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("DATATABLE"));
				String tablename = rs.getString("TABLE_NAME") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME"));
				boolean isNum = isNumber(attributeId);
				// A numeric attribute reads DATATABLE and VALUE_COL. Otherwise TABLE_NAME is used,
				// falling back to AM_ARGS_ plus the type id of the row's APM_TYPE. For example,
				// "1234" takes its DATATABLE, while "OSNAME" with a null TABLE_NAME takes
				// AM_ARGS_<id>.
				String tableName  = isNum ? dataTable : (tablename == null ? "AM_ARGS_"+Constants.getTypeId(rs.getString("APM_TYPE")) : tablename);
				String columnName = isNum ? rs.getString("VALUE_COL") :rs.getString("COLUMN_NAME");
				String hdField = rs.getString("HD_FIELD_NAME");
				// If RESID_COL is missing, the qualified AM_ManagedObject.RESOURCEID is used for
				// the CollectData column and for InetService and AM_URL. getQueryForFields joins
				// those to AM_ManagedObject, and plain RESOURCEID would be ambiguous there.
				String resIdColumnName = rs.getString("RESID_COL") == null ? ("CollectData".equalsIgnoreCase(columnName) || "InetService".equalsIgnoreCase(tableName) || "AM_URL".equalsIgnoreCase(tableName) ? "AM_ManagedObject.RESOURCEID" : "RESOURCEID") : rs.getString("RESID_COL");
				// "-1" marks a field with no attribute-id column; addFieldsData and
				// getQueryForFields test for this marker.
				String attrIdColumnName = rs.getString("ATTID_COL") == null ? "-1" : rs.getString("ATTID_COL");
				// Only the exact text "true" counts; any other value, null included, gives false.
				boolean isUnique = "true".equals(rs.getString("IS_UNIQUE"));

				// A row whose table name fails the pattern is logged and dropped. The other rows
				// are grouped by table in query order.
				if(SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$")) {
					if(!fieldsMap.containsKey(tableName)) {
						fieldsMap.put(tableName, new ArrayList());
					}
					fieldsMap.get(tableName).add(new FieldsMetadata(attributeId, hdField, columnName, resIdColumnName, attrIdColumnName, isUnique));
				}
				else {
					AMLog.logCiSync("SDPODCISyncUtil.getFieldsMetaInfo() | Invalid table/column reference | tableName: " + tableName + ", columnName: " + columnName + ", resIdColumnName: " + resIdColumnName + ", attrIdColumnName: " + attrIdColumnName);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Both are closed even after a failure, and the map filled so far is still returned.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logCiSync("SDPODCISyncUtil.getFieldsMetaInfo() - fieldsMap - "+fieldsMap);
		return fieldsMap;
	}


	/**
	 * For each table, runs one query over all resources in resIdCIMap and adds each non-empty
	 * value to the matching item. The first field of a table picks the path for the whole table:
	 * numeric with an attribute-id column reads key/value rows with LATEST=1; numeric without one
	 * uses getQueryForConfigRawDataTable; a named column uses getQueryForFields. Each field list
	 * must be non-empty.
	 */
	public static void addFieldsData(Map<String,List<FieldsMetadata>> fieldsMetaData, Map<Long,ConfigurationItem> resIdCIMap) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The order of this array sets the order in which ids are bound in every query below.
		Long[] resIds = resIdCIMap.keySet().toArray(new Long[resIdCIMap.size()]);
		for(String tableName : fieldsMetaData.keySet()) {

			if(!SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$") || tableName == null) {
				AMLog.logCiSync("SDPODCISyncUtil.addFieldsData() | Invalid table name: " + tableName);
				continue;
			}

			boolean isConfigAttribute = isNumber(fieldsMetaData.get(tableName).get(0).getAttributeId());
			boolean isAttrIDColumnAvailable = !("-1".equals(fieldsMetaData.get(tableName).get(0).getAttrIdColumnName()));
			if(isConfigAttribute && isAttrIDColumnAvailable) {
				FieldsMetadata field = fieldsMetaData.get(tableName).get(0);
				int attrSize = fieldsMetaData.get(tableName).size();
				// Each result row carries an attribute id, which is looked up here by its text
				// form to find its help-desk field.
				Map<String, FieldsMetadata> attrToField = new HashMap();
				for (FieldsMetadata fmd: fieldsMetaData.get(tableName)) {
					attrToField.put(fmd.getAttributeId(), fmd);
				}
				// Shape of the query: SELECT resid, attrid, value FROM table WHERE resid IN (...)
				// AND attrid IN (...) AND LATEST=1 ORDER BY resid. With 2 resources and 3
				// attributes, positions 1–2 take the ids and 3–5 take the attribute ids.
				String query = new StringBuffer("SELECT ").append(field.getResIdColumnaName()).append(", ").append(field.getAttrIdColumnName())
						.append(", ").append(field.getColumnName()).append(" FROM ").append(tableName)
						.append(" WHERE ").append(field.getResIdColumnaName()).append(DBQueryUtil.getInPreparedStmt(resIds.length))
						.append(" AND ").append(field.getAttrIdColumnName()).append(DBQueryUtil.getInPreparedStmt(attrSize))
						.append(" AND LATEST=1 ")
						.append(" ORDER BY ").append(field.getResIdColumnaName()).toString();
				AMLog.logCiSync("SDPODCISyncUtil - addFieldsData - query:" + query);
				String hdFieldName = null;
				String hdFieldValue = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					int i;
					// When this loop ends, i equals resIds.length + 1, so attribute ids are bound
					// from there on.
					for(i=1; i<=resIds.length; i++) {
						ps.setLong(i, resIds[i-1]);
					}
					for (String attrId : attrToField.keySet()) {
						ps.setInt(i++, Integer.parseInt(attrId));
					}
					rs = ps.executeQuery();
					
					while (rs.next()) {
						FieldsMetadata currentAttribute = attrToField.get(rs.getString(field.getAttrIdColumnName()));
						hdFieldName = currentAttribute.getHdFieldName();
						// For AM_ARGS_ tables the value column is derived from the column name and
						// the row's attribute id. Other tables read the one shared value column.
						String columnName = tableName.startsWith("AM_ARGS_") ? DBQueryUtil.escapeColumn(field.getColumnName(), rs.getString(field.getAttrIdColumnName())) : field.getColumnName();
						hdFieldValue = rs.getString(columnName);
						
						// Null or empty values are skipped, so no field is added for them.
						if (hdFieldValue == null || "".equals(hdFieldValue)) {
							continue;
						}
						if ("IP Address".equals(hdFieldName) || "txt_ip_address".equals(hdFieldName)) {
							InetAddress inetAddr;
							try {
								inetAddr = InetAddress.getByName(hdFieldValue);
								hdFieldValue = inetAddr.getHostAddress();
								AMLog.logCiSync("IP Address value after resolution - hdFieldName:"+hdFieldName+" hdFieldValue: "+hdFieldValue);
							} catch(Exception une) {
								une.printStackTrace();
							}
						}
						else if ("Domain".equals(hdFieldName)) {
							// "(none)", in any letter case, is dropped.
							if ("(none)".equalsIgnoreCase(hdFieldValue)) {
								AMLog.logCiSync("Domain is (none) so skipping this value");
								continue;
							}
						}
						else if ("fqdn".equals(hdFieldName)) {
							// getCanonicalHostName does a reverse lookup on a best-effort basis.
							// If the lookup fails, the value read from the table is kept.
							InetAddress inetAddr;
							try {
								inetAddr = InetAddress.getByName(hdFieldValue);
								hdFieldValue = inetAddr.getCanonicalHostName();
								AMLog.logCiSync("FQDN value after resolution - hdFieldName : "+hdFieldName+" | hdFieldValue : "+hdFieldValue);
							} catch(Exception une) {
								une.printStackTrace();
							}
						}
						
						ConfigurationItem ci=resIdCIMap.get(rs.getLong(field.getResIdColumnaName()));
						ci.addField(hdFieldName.trim(), hdFieldValue);	
						
						// Outside the V3 CMDB mode, a unique field is also stored as a mandatory
						// field with its value. In V3 mode only field names are recorded, further
						// down.
						if(currentAttribute.isUnique() && !APMHelpDeskUtil.isSdpIntegV3CMDB) {
							ci.addMandatoryField(hdFieldName.trim(), hdFieldValue);
						}

					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			else {
				// Numeric attributes without an attribute-id column read the latest collection
				// rows; named fields read columns aliased by help-desk field name.
				String query = isConfigAttribute && !isAttrIDColumnAvailable ? getQueryForConfigRawDataTable(tableName, resIds.length, fieldsMetaData.get(tableName)) : getQueryForFields(tableName, resIds.length, fieldsMetaData.get(tableName));
				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					for (int i = 1 ; i<= resIds.length; i++) {
						ps.setInt(i, resIds[i-1].intValue());
					}

					rs = ps.executeQuery();

					ResultSetMetaData rsMetaData = rs.getMetaData();
					int columnCount = rsMetaData.getColumnCount();
					String resId = null;
					// Columns are aliased by help-desk field name, so result labels map back to
					// metadata. Both sides are upper-cased so a label the database returns in
					// another case still matches.
					Map<String, FieldsMetadata> fieldToColumnValue = new HashMap();
					for (FieldsMetadata fmd: fieldsMetaData.get(tableName)) {
						fieldToColumnValue.put(fmd.getHdFieldName().toUpperCase(), fmd);
					}
					while(rs.next()) {
						// Column 1 is always the resource id, and columns 2 onward follow the
						// order of the field list.
						resId = rs.getString(1);
						ConfigurationItem ci=resIdCIMap.get(Long.parseLong(resId));
						for(int i=2; i<=columnCount; i++) {
							String value=rs.getString(i);
							if(value==null || "".equals(value))
								continue;

							String columnName = rsMetaData.getColumnLabel(i);
							FieldsMetadata currentAttr = fieldToColumnValue.get(columnName.toUpperCase());
							String fieldName = currentAttr.getHdFieldName();
							
							AMLog.logCiSync("[SDPODCISyncUtil][addFieldsData] tableName:"+tableName+" field key from DB:"+fieldName+" for columnName:"+columnName);
							ci.addField(fieldName.trim(), value);
							if(currentAttr.isUnique() && !APMHelpDeskUtil.isSdpIntegV3CMDB) {
								ci.addMandatoryField(fieldName.trim(), value);
							}
						}
						// Puts the same item back under its id, so the map entry does not change.
						resIdCIMap.put(Long.parseLong(resId),ci);
						AMLog.logCiSync("resIdCIMap after setting fields: "+resIdCIMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			// Runs once per table and covers every item, whether or not a value was found. The
			// names of unique fields go into each item's mandatory list.
			if(APMHelpDeskUtil.isSdpIntegV3CMDB){
				for(Long resId : resIdCIMap.keySet()){
					ConfigurationItem ci = resIdCIMap.get(resId);
					for (FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
						if(fmd.isUnique()){
							ci.addInMandatoryFieldList(fmd.getHdFieldName());
						}
					}
				}
			}
		}
		AMLog.logCiSync("SDPODCISyncUtil.addFieldsData() | Field values added successfully | resIdCIMap:" + resIdCIMap);
	}


	/**
	 * Builds SELECT resid, table.col AS field, ... FROM table [JOIN AM_ManagedObject] WHERE resid
	 * IN (?...). It returns null when the resource id column fails the pattern. AM_ARGS_ tables
	 * select the escaped column name, a "-1" attribute-id column selects the column name, and any
	 * other field selects its attribute-id column name.
	 */
	public static String getQueryForFields(String table, int resIdCount, List<FieldsMetadata> fieldsMetaData) {
		StringBuffer query = new StringBuffer();
		table = AMSecurityUtil.matchTableNamePattern(table);
		String resIdColumnName = fieldsMetaData.get(0).getResIdColumnaName();

		// A qualified name such as AM_ManagedObject.RESOURCEID is split at the dot. The table part
		// must be plain, and the column part may also contain double quotes.
		if(resIdColumnName.contains(".")) {
			String[] resIdColumnParts = resIdColumnName.split("\\.");
			if(!(SecurityUtil.isValidPattern(resIdColumnParts[0], "^[0-9a-zA-Z\\-_ ]+$") && SecurityUtil.isValidPattern(resIdColumnParts[1], "^[0-9a-zA-Z\\-_ \"]+$"))) {
				AMLog.logCiSync("SDPODCISyncUtil.getQueryForFields() | Invalid resIdColumnName: " + resIdColumnName);
				return null;
			}
		}
		else {
			if(!SecurityUtil.isValidPattern(resIdColumnName, "^[0-9a-zA-Z\\-_ \"]+$")) {
				AMLog.logCiSync("SDPODCISyncUtil.getQueryForFields() | Invalid resIdColumnName: " + resIdColumnName);
				return null;
			}
		}

		// Each selected column ends with a comma, and the last one is removed before FROM.
		query.append("SELECT ").append(resIdColumnName).append(",");

		for (FieldsMetadata fmd : fieldsMetaData) {
			String columnName = fmd.getAttrIdColumnName();
			String fieldName = fmd.getHdFieldName();
			if(table.startsWith("AM_ARGS_"))
			{
				columnName=DBQueryUtil.escapeDBColumn(fmd.getColumnName());
			}
			else if(columnName.equals("-1"))
			{
				columnName=fmd.getColumnName();
			}

			fieldName=DBQueryUtil.escapeDBColumn(fieldName);


			query.append(table).append(".").append(AMSecurityUtil.matchColumnNamePattern(columnName)).append(" AS ").append(fieldName)
			.append(",");

		}

		// CollectData and InetService join AM_ManagedObject by name, using RESOURCENAME or NAME,
		// and AM_URL joins it by URLID. That lets the WHERE clause filter on
		// AM_ManagedObject.RESOURCEID.
		if("CollectData".equalsIgnoreCase(table) || "InetService".equalsIgnoreCase(table)){
			query.deleteCharAt(query.length()-1)
			.append(" FROM ").append(table).append(" JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME = ")
			.append(table).append(".").append("CollectData".equalsIgnoreCase(table) ? "RESOURCENAME" : "NAME");
		}
		else if("AM_URL".equalsIgnoreCase(table)){
			query.deleteCharAt(query.length()-1).append(" FROM ")
			.append(table).append(" JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = ").append(table).append(".URLID");
		}
		else{
			query.deleteCharAt(query.length()-1)
			.append(" FROM ").append(table);
		}

		// The resource ids are the only placeholders, so callers bind exactly resIdCount values.
		query.append(" WHERE ").append(resIdColumnName).append(DBQueryUtil.getInPreparedStmt(resIdCount));

		AMLog.logCiSync("[SDPODCISyncUtil] getQueryForFields - " + query);

		return query.toString();

	}

	/**
	 * Selects the resource id and each field's column, aliased by help-desk field name, from the
	 * rows at each resource's latest collection time. For example, if resource 7 has rows at times
	 * 100 and 200, only the rows at 200 come back, and all of them if several share that time. The
	 * resource ids, inside the subquery, are the only placeholders.
	 */
	public static String getQueryForConfigRawDataTable(String table, int resIdCount, List<FieldsMetadata> fieldsMetaData) {
		StringBuffer query = new StringBuffer();
		String resIdColumnName = AMSecurityUtil.matchColumnNamePattern(fieldsMetaData.get(0).getResIdColumnaName());
		table = AMSecurityUtil.matchTableNamePattern(table);

		query.append("SELECT ").append(table).append(".").append(resIdColumnName).append(",");

		for (FieldsMetadata fmd : fieldsMetaData) {

			String fieldName= DBQueryUtil.escapeDBColumn(fmd.getHdFieldName());

			String columnName=DBQueryUtil.escapeDBColumn(fmd.getColumnName());

			query.append(table).append(".").append(columnName).append(" AS ").append(fieldName)
			.append(",");
		}
		String[] attrExtDetails = DBUtil.getAttributeExtDetails(fieldsMetaData.get(0).getAttributeId());
		// The collection-time column is entry 3 of the first attribute's extension details, or
		// COLLECTIONTIME when there are none.
		String collTimeColumn = attrExtDetails == null ? "COLLECTIONTIME" : attrExtDetails[3];

		// Keep only the rows of the latest collection time for each resource
		query.deleteCharAt(query.length()-1).append(" FROM ").append(table).append(" INNER JOIN (SELECT ").append(resIdColumnName)
		.append(", MAX(").append(collTimeColumn).append(") AS COLLECTIONTIME FROM ").append(table)
		.append(" WHERE ").append(resIdColumnName).append(DBQueryUtil.getInPreparedStmt(resIdCount))
		.append(" GROUP BY ").append(resIdColumnName).append(") AS MAXTIMETABLE ON MAXTIMETABLE.COLLECTIONTIME=")
		.append(table).append(".").append(collTimeColumn).append(" AND MAXTIMETABLE.").append(resIdColumnName).append("=").append(table).append(".").append(resIdColumnName);

		AMLog.logCiSync("[SDPODCISyncUtil] getQueryForConfigRawDataTable - " + query);

		return query.toString();

	}




	/**
	 * Makes an item for the add operation, named through CIManagedObject, with the resource id
	 * passed on as an int. CIID is set only when nonzero, so zero means the item carries no CIID
	 * attribute.
	 */
	public static ConfigurationItem getCI(String ciName,String apmType,String hdType,long resId,long ciid) {
		CIManagedObject ciMo = new CIManagedObject(ciName,ciName,new Long(resId).intValue(),apmType);
		ConfigurationItem ci = new ConfigurationItem(ciMo.getCIResName(),hdType,HelpDeskConstants.Operation.add);
		ci.setAttribute("RESOURCEID", resId);
		ci.setAttribute("DATASOURCE", "APM");
		ci.setAttribute("SOURCEID", resId);
		ci.setAttribute("INSTANCEID", DBUtil.getGlobalConfigValue("am.random.key"));
		if(ciid != 0) {
			ci.setAttribute("CIID", ciid);
		}
		return ci;
	}


	/**
	 * Inherits by default, so the list covers the type and all its ancestors.
	 */
	public static List<String> getCITypesFromHierarchy(String ciType) {
		return getCITypesFromHierarchy(ciType, true);
	}

	/**
	 * Runs one query per level and adds the type only if its row exists, then moves to the parent
	 * when inheriting. The loop stops at a missing type, a null parent, no inheritance or any
	 * exception. Example: A with parent B, and B with no parent, gives [A, B]; without inheritance
	 * it gives [A].
	 */
	public static List<String> getCITypesFromHierarchy(String ciType, boolean isInheritParentFields) {

		boolean hasNext = false;

		PreparedStatement ps = null;
		ResultSet rs = null;

		String currentCIType = ciType;

		List<String> ciTypeList = new ArrayList<>();

		do {
			try {
				ps = AMConnectionPool.getPreparedStatement(getTypeDetailsQueryForMySql());

				ps.setString(1, currentCIType);

				rs = ps.executeQuery();

				if (rs.next()) {
					ciTypeList.add(currentCIType);
					String parentTypeName = rs.getString("PARENT_TYPE_NAME");

					hasNext = (parentTypeName == null ? false : (isInheritParentFields ? true : false));

					if(isInheritParentFields)
						currentCIType = parentTypeName;

				}
				else {
					hasNext = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasNext = false;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} while (hasNext);

		return ciTypeList;
	}

	/**
	 * Only PARENT_TYPE_NAME is read from this result; DISPLAY_NAME is selected but unused by
	 * getCITypesFromHierarchy.
	 */
	public static String getTypeDetailsQueryForMySql() {
		return "SELECT PARENT_TYPE_NAME, DISPLAY_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME = ?";
	}

	/**
	 * Fallback text for status codes, used when a response carries no message of its own.
	 */
	private static final Map<Integer, String> ERROR_CODE_MAP = new HashMap<>();
	static {
		ERROR_CODE_MAP.put(4001, "Invalid field value or unknown field reference.");
		ERROR_CODE_MAP.put(4002, "User is not authorized to perform this operation.");
		ERROR_CODE_MAP.put(4003, "Closure rule violation.");
		ERROR_CODE_MAP.put(4004, "Internal error occurred.");
		ERROR_CODE_MAP.put(4005, "Reference exists \u2014 cannot delete.");
		ERROR_CODE_MAP.put(4007, "Invalid URL or resource not found.");
		ERROR_CODE_MAP.put(4008, "Value must be unique.");
		ERROR_CODE_MAP.put(4009, "Cannot edit non-editable field.");
		ERROR_CODE_MAP.put(4010, "Cannot edit internal field.");
		ERROR_CODE_MAP.put(4011, "Field does not exist.");
		ERROR_CODE_MAP.put(4012, "Mandatory field is missing.");
		ERROR_CODE_MAP.put(4013, "Unsupported content type.");
		ERROR_CODE_MAP.put(4014, "Read-only field cannot be edited.");
		ERROR_CODE_MAP.put(4015, "API rate limit exceeded.");
		ERROR_CODE_MAP.put(4021, "Data type mismatch.");
		ERROR_CODE_MAP.put(4022, "Invalid API Key.");
		ERROR_CODE_MAP.put(7001, "Operation not allowed under current license.");
	}

	/**
	 * Reads only the first message. Text is chosen in this order: field with message, field with
	 * mapped text, message, mapped text, then "Unknown error occurred.". Example: code 4012 with
	 * field "name" and no message gives "Error [4012]: Error in field 'name': Mandatory field is
	 * missing.".
	 */
	public static String parseCIErrorMessage(JSONObject responseStatusObj) {
		if (responseStatusObj == null) {
			return "Invalid response: response_status is null.";
		}

		JSONArray messagesArray = responseStatusObj.optJSONArray("messages");
		if (messagesArray == null || messagesArray.isEmpty()) {
			return "No error messages found in response.";
		}

		
		JSONObject firstMessage = messagesArray.getJSONObject(0);

		// A missing code becomes -1, which is not in the map, so the fallback text is used.
		int statusCode = firstMessage.optInt("status_code", -1);
		String field = firstMessage.optString("field", "").trim();
		String message = firstMessage.optString("message", "").trim();

		String mappedMessage = ERROR_CODE_MAP.getOrDefault(statusCode, "");

		String composedMessage;

		if (!field.isEmpty() && !message.isEmpty()) {
			composedMessage = String.format("Error in field '%s': %s", field, message);
		} else if (!field.isEmpty() && !mappedMessage.isEmpty()) {
			composedMessage = String.format("Error in field '%s': %s", field, mappedMessage);
		} else if (!message.isEmpty()) {
			composedMessage = message;
		} else if (!mappedMessage.isEmpty()) {
			composedMessage = mappedMessage;
		} else {
			composedMessage = "Unknown error occurred.";
		}

		return String.format("Error [%d]: %s", statusCode, composedMessage);
	}

	/**
	 * If "messages" is a list, its first Record is used. If the attribute is missing or not a
	 * list, the record itself is treated as the message. An empty list, or a first element that is
	 * not a Record, gives fixed text.
	 */
	public static String parseCIErrorMessageFromRecord(Record responseRecord) {
	    if (responseRecord == null) {
	        return "Invalid response received.";
	    }

	    Object messagesObj = responseRecord.getAttribute("messages");
	    Record firstMessage = responseRecord;

	    if (messagesObj instanceof List<?>) {  
	        List<?> messagesList = (List<?>) messagesObj;

	        if (messagesList.isEmpty() || !(messagesList.get(0) instanceof Record)) {
	            return "No error messages found in response.";
	        }
	        firstMessage = (Record) messagesList.get(0);
	    } 

	    return composeErrorMessage(firstMessage);
	}

	/**
	 * Follows the same order as parseCIErrorMessage but reads Record attributes through toString.
	 * A code sent as the text "4015" parses to 4015, and non-numeric text leaves -1.
	 */
	private static String composeErrorMessage(Record firstMessage) {
	    int statusCode = -1;
	    String field = "";
	    String message = "";

	    Object statusCodeObj = firstMessage.getAttribute("status_code");
	    if (statusCodeObj != null) {
	        try {
	            statusCode = Integer.parseInt(statusCodeObj.toString());
	        } catch (NumberFormatException ignored) {
	        }
	    }

	    Object fieldObj = firstMessage.getAttribute("field");
	    if (fieldObj != null) {
	        field = fieldObj.toString().trim();
	    }

	    Object messageObj = firstMessage.getAttribute("message");
	    if (messageObj != null) {
	        message = messageObj.toString().trim();
	    }

	    String mappedMessage = ERROR_CODE_MAP.getOrDefault(statusCode, "");

	    String composedMessage;

	    if (!field.isEmpty() && !message.isEmpty()) {
	        composedMessage = String.format("Error in field '%s': %s", field, message);
	    } else if (!field.isEmpty() && !mappedMessage.isEmpty()) {
	        composedMessage = String.format("Error in field '%s': %s", field, mappedMessage);
	    } else if (!message.isEmpty()) {
	        composedMessage = message;
	    } else if (!mappedMessage.isEmpty()) {
	        composedMessage = mappedMessage;
	    } else {
	        composedMessage = "Unknown error occurred.";
	    }

	    return String.format("Error [%d]: %s", statusCode, composedMessage);
	}



	/**
	 * Reads the list under response_status.message and ignores any field name. A non-empty message
	 * always wins over mapped text, and a code not in the map gives "Unknown error occurred.". If
	 * response_status holds something other than a Record, the cast throws ClassCastException.
	 */
	public static String parseSDPErrorMessage(Record record) {
	    if (record == null) {
	        return "Invalid response received";
	    }

	    Record responseStatus = (Record) record.getAttribute("response_status");
	    if (responseStatus == null) {
	        return "Invalid response: missing 'response_status'.";
	    }

	    Object messageArrayObj = responseStatus.getAttribute("message");
	    if (!(messageArrayObj instanceof List<?>)) {
	        return "Unknown error occurred.";
	    }

	    List<?> messageList = (List<?>) messageArrayObj;
	    if (messageList.isEmpty() || !(messageList.get(0) instanceof Record)) {
	        return "Unknown error occurred.";
	    }

	    Record firstMessage = (Record) messageList.get(0);

	    int statusCode = -1;
	    Object codeObj = firstMessage.getAttribute("status_code");
	    if (codeObj != null) {
	        try {
	            statusCode = Integer.parseInt(codeObj.toString());
	        } catch (NumberFormatException ignored) {
	            // Leave statusCode as -1
	        }
	    }

	    Object messageObj = firstMessage.getAttribute("message");
	    if (messageObj != null && !messageObj.toString().trim().isEmpty()) {
	        return String.format("Error [%d]: %s", statusCode, messageObj.toString().trim());
	    }

	    // Example: code 4015 with no message gives "Error [4015]: API rate limit exceeded.".
	    String mappedMessage = ERROR_CODE_MAP.getOrDefault(statusCode, "Unknown error occurred.");
	    return String.format("Error [%d]: %s", statusCode, mappedMessage);
	}
}
