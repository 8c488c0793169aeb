/*
 * Stores and serves custom field definitions and values for monitored resources through the
 * AM_MYFIELDS_* metadata, template, data and entity-mapping tables. An instance is one field
 * group: callers set resourceid and dataTable, load it with getFieldsFromParentIfEmpty, which
 * fills fieldList, userList and associatedLabelList from the resource or its ancestors, and may
 * write values back through the set…ToDB methods. Static helpers list dollar tags for actions and
 * reports, build SQL fragments that filter resources by a field value, and resolve matching
 * resource ids through group hierarchies. Most methods print exceptions and return partial or
 * default results.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Instance state is mutable and filled in place by the loading methods. Loading twice into the
 * same instance appends to fieldList, userList and associatedLabelList rather than replacing them,
 * so a fresh instance is created per data table in the static helpers below.
 */
public class MyFields {
	public static String[] flatFieldTables = {"AM_MYFIELDS_LABELDATA"};
	public static String[] entityFieldTables = {"AM_UserPasswordTable", "AM_MYFIELDS_LOCATION"};
	/**
	 * Set by getEntityRelatedDetails when the metadata holds an entitySelect field for dataTable;
	 * once true, reads and writes go through the AM_MYFIELDS_ENTITYDATA mapping instead of a
	 * RESOURCEID-keyed row.
	 */
	private boolean entity = false;
	private String resourceid;
	private String entityName;
	private String dataTable;
	/**
	 * Order matters: getFieldListFromDB selects one column per field in list order and, for entity
	 * tables, maps result column i back to field i-1, and the insert and update builders pair
	 * columns and values by this same order.
	 */
	private ArrayList<SingleMyField> fieldList = new ArrayList<>();
	/**
	 * Each inner list is positional: username, email, userid, role, inherit marker ("monitor" or
	 * "hai"), host name, admin-server flag ("yes"/"no") and restricted-admin flag. addUserList
	 * reads index 0 for identity and index 4 for the inherit marker.
	 */
	private ArrayList<ArrayList<String>> userList = new ArrayList<>();
	/**
	 * Localized label names collected for the label table; labels inherited from an ancestor carry
	 * a trailing " *".
	 */
	private ArrayList<String> associatedLabelList = new ArrayList<>();
	private boolean editable = true;
	/**
	 * When null, entity reads join through AM_MYFIELDS_ENTITYDATA by resource id; when set, the
	 * entity row is read directly by primary key. A successful non-user entity read overwrites it
	 * with the first selected column.
	 */
	private String entityValueId;
	/**
	 * Id column of the entity table, taken from AM_MYFIELDS_ENTITY_METADATA.IDCOLUMN after
	 * column-name pattern matching.
	 */
	private String entityPrimaryKey;
	/**
	 * Becomes true as soon as getFieldListFromDB finds a row and is never reset here;
	 * getFieldsFromParentIfEmpty uses it to stop walking up the parent chain for tables other than
	 * the user and label tables.
	 */
	private boolean gotFields;
	/**
	 * Not set by the loading code itself; getCustomFields copies the result of
	 * getFieldsFromParentIfEmpty into it.
	 */
	private boolean fromParent;
	/**
	 * Field type codes compared with AM_MYFIELDS_METADATA.FIELDTYPE. In this class listbox makes
	 * addNewField insert enumeration values, and entitySelect marks the field whose column is the
	 * entity primary key.
	 */
	public static int multipleSelect = 0;
	public static int textbox = 1;
	public static int listbox = 2;
	public static int textarea = 3;
	public static int entityValues = 4;
	public static int entitySelect = 5;
	/**
	 * Tables walked, in this order, by getSelectedFieldsFromParentIfEmpty; each gets its own
	 * MyFields instance but they share one parent-id list.
	 */
	public static String[] customFieldDataTables = {
		"AM_MYFIELDS_LABELDATA",
		"AM_MYFIELDS_TEXTDATA",
		"AM_MYFIELDS_LISTDATA",
		"AM_MYFIELDS_LOCATION",
		"AM_UserPasswordTable"
	};
	/**
	 * Tables walked by getCustomFields. The label table must stay first: getCustomFields only
	 * joins label names into the label field when the field group count is exactly one, which
	 * holds only on the first iteration.
	 */
	public static String[] myfieldDataTables = {
		"AM_MYFIELDS_LABELDATA",
		"AM_MYFIELDS_LISTDATA",
		"AM_MYFIELDS_TEXTDATA",
		"AM_MYFIELDS_LOCATION"
	};
	public static String[] userDataTables = {
		"AM_UserPasswordTable"
	};
	private String allowML = "false";

	/**
	 * Per-entity table description: table, id column, display column, and the mapping table and
	 * column that link a resource to an entity row. Both constants point at
	 * AM_MYFIELDS_ENTITYDATA.VALUEID.
	 */
	public static enum EntityFieldMeta {
		USER("AM_UserPasswordTable", "USERID", "USERNAME", "AM_MYFIELDS_ENTITYDATA", "VALUEID"),
		LOCATION("AM_MYFIELDS_LOCATION", "LOCATIONID", "LOCATION_NAME", "AM_MYFIELDS_ENTITYDATA", "VALUEID");
		private String tableName;
		private String idColumn;
		private String valueColumn;
		private String dataTable;
		private String mappedColumn;

		/**
		 * Enum constructors run once per constant when the enum class is initialized.
		 */
		private EntityFieldMeta(String tableName, String idColumn, String valueColumn, String dataTable, String mappedColumn) {
			this.tableName = tableName;
			this.idColumn = idColumn;
			this.valueColumn = valueColumn;
			this.dataTable = dataTable;
			this.mappedColumn = mappedColumn;
		}

		/**
		 * @return the dataTable
		 */
		public String getDataTable() {
			return dataTable;
		}

		/**
		 * @param dataTable the dataTable to set
		 */
		public void setDataTable(String dataTable) {
			// Enum constants are single shared instances, so each setter on this enum changes the
			// value seen by every caller for the rest of the run.
			this.dataTable = dataTable;
		}

		/**
		 * @return the mappedColumn
		 */
		public String getMappedColumn() {
			return mappedColumn;
		}

		/**
		 * @param mappedColumn the mappedColumn to set
		 */
		public void setMappedColumn(String mappedColumn) {
			this.mappedColumn = mappedColumn;
		}

		/**
		 * @return the tableName
		 */
		public String getTableName() {
			return tableName;
		}

		/**
		 * @param tableName the tableName to set
		 */
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		/**
		 * @return the idColumn
		 */
		public String getIdColumn() {
			return idColumn;
		}

		/**
		 * @param idColumn the idColumn to set
		 */
		public void setIdColumn(String idColumn) {
			this.idColumn = idColumn;
		}

		/**
		 * @return the valueColumn
		 */
		public String getValueColumn() {
			return valueColumn;
		}

		/**
		 * @param valueColumn the valueColumn to set
		 */
		public void setValueColumn(String valueColumn) {
			this.valueColumn = valueColumn;
		}

		/**
		 * Compares against the trimmed argument, so " AM_UserPasswordTable " matches USER. A null
		 * argument throws NullPointerException; any other table name returns null.
		 */
		public static EntityFieldMeta getFieldMetaByTableName(String tableName) {
			if (USER.getTableName().equals(tableName.trim())) {
				return USER;
			} else if (LOCATION.getTableName().equals(tableName.trim())) {
				return LOCATION;
			} else {
				return null;
			}
		}

		/**
		 * Returns the constant names in declaration order, giving ["USER", "LOCATION"].
		 */
		public static List<String> getValues() {
			List<String> values = new ArrayList<String>();
			for (EntityFieldMeta value : EntityFieldMeta.values()) {
				values.add(value.name());
			}
			return values;
		}
	}

	/**
	 * @return the allowML
	 */
	public String getAllowML() {
		return allowML;
	}

	/**
	 * @param allowML the allowML to set
	 */
	public void setAllowML(String allowML) {
		this.allowML = allowML;
	}

	public boolean isFromParent() {
		return fromParent;
	}

	public void setFromParent(boolean parent) {
		this.fromParent = parent;
	}

	public boolean isGotFields() {
		return gotFields;
	}

	public void setGotFields(boolean gotFields) {
		this.gotFields = gotFields;
	}

	public String getEntityPrimaryKey() {
		return entityPrimaryKey;
	}

	public void setEntityPrimaryKey(String entityPrimaryKey) {
		this.entityPrimaryKey = entityPrimaryKey;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getEntityValueId() {
		return entityValueId;
	}

	public void setEntityValueId(String entityValueId) {
		this.entityValueId = entityValueId;
	}

	/**
	 * @return the resourceid
	 */
	public String getResourceid() {
		return resourceid;
	}

	/**
	 * @param resourceid the resourceid to set
	 */
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}

	/**
	 * @return the entityName
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @param entityName the entityName to set
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @return the dataTable
	 */
	public String getDataTable() {
		return dataTable;
	}

	/**
	 * @param dataTable the dataTable to set
	 */
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}

	/**
	 * @return the entity
	 */
	public boolean isEntity() {
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(boolean entity) {
		this.entity = entity;
	}

	public MyFields() {
	}

	public ArrayList<SingleMyField> getFieldList() {
		return fieldList;
	}

	public void setFieldList(ArrayList<SingleMyField> fieldList) {
		this.fieldList = fieldList;
	}

	public void addField(SingleMyField field) {
		this.fieldList.add(field);
	}

	/**
	 * Deduplicates users by name at index 0. When a user with the same name exists and its marker
	 * at index 4 is "monitor", the new entry is dropped; otherwise the new entry's marker is
	 * inserted at index 4, so the existing list grows by one and its old marker shifts to index 5.
	 * Example: existing [bob, …, "hai", host, …] plus a new entry marked "monitor" becomes [bob,
	 * …, "monitor", "hai", host, …]. The argument must hold at least five elements.
	 */
	public void addUserList(ArrayList<String> user) {
		if (userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				ArrayList<String> list = userList.get(i);
				if (list.get(0).equals(user.get(0))) {
					String inherit = list.get(4);
					if (inherit.equals("monitor")) {
						return;
					} else {
						list.add(4, user.get(4));
						return;
					}
				}
			}

			// No entry with this name was found, so the user is appended at the end.
			userList.add(user);
		} else {
			userList.add(user);
		}
	}

	/**
	 * Appends one label per call despite the setter-style name; nothing is replaced or
	 * deduplicated here, so callers check contains first.
	 */
	public void setAssociatedLabelList(String label) {
		this.associatedLabelList.add(label);
	}

	public ArrayList<String> getAssociatedLabelList() {
		return this.associatedLabelList;
	}

	public ArrayList<ArrayList<String>> getUserList() {
		return userList;
	}

	/**
	 * Looks for an entitySelect (FIELDTYPE 5) field registered for dataTable in the entity
	 * metadata; the first match supplies the primary key column and marks the group as an entity,
	 * otherwise entity is cleared. dataTable must be set before the call. The method returns true
	 * in every path, including after an exception, so its result carries no status.
	 */
	public boolean getEntityRelatedDetails() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA inner join AM_MYFIELDS_METADATA on AM_MYFIELDS_ENTITY_METADATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID where DATATABLE =? and AM_MYFIELDS_METADATA.FIELDTYPE=5");
			ps.setString(1, getDataTable());
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				// The id column is passed through matchColumnNamePattern before it is stored,
				// because later queries concatenate it into SQL text.
				String idColumn = AMSecurityUtil.matchColumnNamePattern(rs.getString("IDCOLUMN"));
				setEntityPrimaryKey(idColumn);
				setEntity(true);
			} else {
				setEntity(false);
			}

			// The entity name is set whether or not an entity field was found; for location and
			// user tables it is an i18n key that callers resolve with FormatUtil.getString, while
			// other tables get the literal "Field Group".
			if (getDataTable().equals("AM_MYFIELDS_LOCATION")) {
				setEntityName("am.myfield.location.entity");
			} else if (getDataTable().equals("AM_UserPasswordTable")) {
				setEntityName("am.myfield.user.entity");
			} else {
				setEntityName("Field Group"); // No I18N
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return true;
	}

	/**
	 * Lists every template value of the enabled label and list fields of type 0 or 2, ordered by
	 * FIELDID, as Properties with label (alias), value, fieldid, valueid and displayname. The left
	 * outer join returns metadata rows with no template values as rows whose template FIELDID is
	 * null; the check below skips them.
	 */
	public static ArrayList<Properties> getCustomFieldforAlarms() {
		ResultSet rs = null;
		ArrayList<Properties> alarmFilter = new ArrayList<Properties>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_METADATA.DISPLAYNAME,AM_MYFIELDS_METADATA.ALIASNAME,AM_MYFIELDS_TEMPLATEDATA.FIELDID,AM_MYFIELDS_TEMPLATEDATA.VALUEID,AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA left outer join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID where (DATATABLE='AM_MYFIELDS_LABELDATA' or DATATABLE='AM_MYFIELDS_LISTDATA') and (FIELDTYPE=2 or FIELDTYPE=0) and ENABLED=1 order by FIELDID");
			while (rs.next()) {
				String fieldID = rs.getString("FIELDID");
				if (fieldID != null && !fieldID.trim().isEmpty()) {
					Properties prop = new Properties();
					// Properties.setProperty rejects null values, so a null alias or value id ends
					// the loop through the catch and the list gathered so far is returned.
					prop.setProperty("label", rs.getString("ALIASNAME"));
					prop.setProperty("value", FormatUtil.getString(rs.getString("VALUE")));
					prop.setProperty("fieldid", rs.getString("FIELDID"));
					prop.setProperty("valueid", rs.getString("VALUEID"));
					prop.setProperty("displayname", FormatUtil.getString(rs.getString("DISPLAYNAME")));
					alarmFilter.add(prop);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return alarmFilter;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}

		return alarmFilter;
	}

	/**
	 * Builds the action placeholder string from getDollarTags in execute-actions mode; each label
	 * gets a leading space and "$". Example: labels Impact and Location give " $Impact $Location".
	 */
	public static String dollarTagMessage() {
		ArrayList<Properties> tags = getDollarTags(true, "All", null, false);
		StringBuilder dollar = new StringBuilder();
		for (int i = 0; i < tags.size(); i++) {
			Properties prop = tags.get(i);
			dollar.append(" $" + prop.getProperty("label"));
		}
		return dollar.toString();
	}

	/**
	 * Case-insensitive lookup from an attribute name to a resource type code; unknown names and
	 * null fall through to "All". Example: "MEM" yields "SYS" and "webAppThroughput" yields "APP".
	 */
	public static String getAttributeResource(String attribute) {
		String restype = "All";
		if ("operationExecutionTime".equalsIgnoreCase(attribute)) {//No I18N
			restype = "URL";//No I18N
		} else if ("webappthroughput".equalsIgnoreCase(attribute) || "throughput".equalsIgnoreCase(attribute)) {//No I18N
			restype = "APP";//No I18N
		} else if ("connectionTime".equalsIgnoreCase(attribute) || "buffer".equalsIgnoreCase(attribute) || "cache".equalsIgnoreCase(attribute)) {//No I18N
			restype = "DBS";//No I18N
		} else if ("cpuid".equalsIgnoreCase(attribute) || "mem".equalsIgnoreCase(attribute) || "disk".equalsIgnoreCase(attribute)) {//No I18N
			restype = "SYS";//No I18N
		} else if ("jdkcpuid".equalsIgnoreCase(attribute) || "memmb".equalsIgnoreCase(attribute)) {//No I18N
			restype = "TM";//No I18N
		} else if ("sapcpu".equalsIgnoreCase(attribute) || "sapmemory".equalsIgnoreCase(attribute) || "sapdisk".equalsIgnoreCase(attribute) || "sappagein".equalsIgnoreCase(attribute)//No I18N
				|| "sappageout".equalsIgnoreCase(attribute) || "sutilization".equalsIgnoreCase(attribute) || "butilization".equalsIgnoreCase(attribute) || "sapferestime".equalsIgnoreCase(attribute) || "sapenqreq".equalsIgnoreCase(attribute)) {//No I18N
			restype = "SAP";//No I18N
		}
		return restype;
	}

	/**
	 * Builds the dollar-tag list (label, value, fieldid, labelalias) offered for a resource type.
	 * In execute-actions mode it returns every enabled flat field plus fixed location and user
	 * entries. Otherwise it keeps a flat field only if some monitor of the type holds one of its
	 * template values, directly or through a group holding it, then adds entity fields mapped on
	 * matching resources, and finally user and location tags inherited from groups. Tag order
	 * follows that sequence, flat fields by ascending id.
	 */
	public static ArrayList<Properties> getDollarTags(boolean executeactions, String resourceType, HttpServletRequest request, boolean isscheduleReport, boolean isAttributeReport, String resourceGroup) {
		boolean isUser = false;
		boolean isLocation = false;
		String datatable = null;
		ArrayList<Properties> availTags = new ArrayList<Properties>();
		ResultSet defaultFieldRs = null;
		Map<Integer, String> data = new TreeMap<Integer, String>();
		// Without a request the user counts as non-privileged; privileged users never receive the
		// user entity tag in the steps below.
		boolean isPrivilegedUser = false;
		String resourceConditonpsvar = "";
		if (request != null) {
			isPrivilegedUser = Constants.isPrivilegedUser(request);
		}

		try {
			// Default query: type 0 and 2 flat fields that have at least one template value.
			String flatfieldQuery = "select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA')  and FIELDTYPE in (2,0) and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID";
			if (executeactions) {
				// In execute-actions mode the template-value requirement is dropped; a
				// "bulkassign" request attribute of "true" still limits the types to 0 and 2,
				// while any other request takes every enabled flat field.
				if (request != null && ("true".equalsIgnoreCase((String) request.getAttribute("bulkassign")))) {//No i18N
					flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA') and ENABLED = 1 and FIELDTYPE in (2,0) order by FIELDID";
				} else {
					flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA') and ENABLED = 1 order by FIELDID";
				}
			}
			defaultFieldRs = AMConnectionPool.executeQueryStmt(flatfieldQuery);
			// This branch returns from inside the try, so none of the resource-type filtering
			// below runs in execute-actions mode.
			if (executeactions) {
				try {
					while (defaultFieldRs.next()) {
						Properties dataProps = new Properties();
						String name = FormatUtil.getString(defaultFieldRs.getString("DISPLAYNAME"));
						dataProps.setProperty("label", name);
						dataProps.setProperty("value", name);
						dataProps.setProperty("fieldid", defaultFieldRs.getString("FIELDID"));
						dataProps.setProperty("labelalias", defaultFieldRs.getString("ALIASNAME"));
						availTags.add(dataProps);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(defaultFieldRs);
				}
				// The two entity entries use fixed field ids and aliases and are appended after
				// the database fields, location first and then user.
				Properties dataProps = new Properties();
				dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));
				dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));
				dataProps.setProperty("fieldid", "221");
				dataProps.setProperty("labelalias", "LOCATION_NAME");
				availTags.add(dataProps);

				dataProps = new Properties();
				dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));
				dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));
				dataProps.setProperty("fieldid", "201");
				dataProps.setProperty("labelalias", "USERNAME");
				availTags.add(dataProps);
				return availTags;
			}
			// TreeMap keyed by FIELDID, so the loop below visits fields in ascending id order and
			// a repeated id keeps the last alias read.
			while (defaultFieldRs.next()) {
				data.put(defaultFieldRs.getInt("FIELDID"), defaultFieldRs.getString("ALIASNAME"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(defaultFieldRs);
		}

		String resourceTypeCondition = "";
		String attributeTable = "";
		// Defaults to one empty element, so rt.length is 1 even when resourceType is null or
		// empty.
		String[] rt = {""};
		if (resourceType != null && !resourceType.isEmpty()) {
			rt = resourceType.split(",");
		}
		// "All" adds no type filter. Otherwise one placeholder per comma-separated type is added
		// on SUBGROUP, and the raw type string is kept in resourceConditonpsvar to bind those
		// placeholders later; a null or empty type instead uses the literal IN ('null'), which
		// needs no binding. Example: "SYS,DBS" adds a two-value IN and later binds "SYS" then
		// "DBS".
		if (!"All".equalsIgnoreCase(resourceType)) {
			if(resourceType != null && !resourceType.isEmpty()){
					 resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP " + DBQueryUtil.getInPreparedStmt(rt.length);//No i18N
				} else{
			resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP IN ('null')";// No I18N
				}
			resourceConditonpsvar = resourceType;
		}
		// Schedule reports replace the SUBGROUP filter with the same kind of filter on
		// RESOURCETYPE, using the same comma-separated values.
		if (isscheduleReport) {
			if (resourceType != null && !resourceType.isEmpty()) {
				resourceTypeCondition = " and AM_ManagedResourceType.RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(rt.length);//No i18N
			} else {
				resourceTypeCondition = " and AM_ManagedResourceType.RESOURCETYPE IN ('null')";// No I18N
			}
			resourceConditonpsvar = resourceType;
		}

		Iterator<Integer> it = data.keySet().iterator();
		while (it.hasNext()) {
			int fieldid = (int) it.next();
			// Table and value column are resolved per field id through MyFieldUtil rather than
			// from the ALIASNAME collected above.
			String aliasname = MyFieldUtil.getFieldValueAliasName(fieldid);
			datatable = MyFieldUtil.getFieldTableName(fieldid);
			// A row exists when some monitor whose type passes the type filter stores a template
			// value of this field in the field's data table. attributeTable is still empty here
			// unless an earlier iteration set it.
			String customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " //No i18N
					+ datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType" + attributeTable + " where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable + "." + aliasname + " and " //No i18N
					+ "AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=? " + resourceTypeCondition;//No i18N//No i18N

			// For attribute reports on one resource group, the filter changes to groups that hold
			// the value and have a child of that RESOURCEGROUP. resourceTypeCondition,
			// resourceConditonpsvar and attributeTable are overwritten and keep those values for
			// later fields and for the entity query after the loop.
			if (isAttributeReport && (!"All".equalsIgnoreCase(resourceGroup))) {
				resourceTypeCondition = " and AM_HOLISTICAPPLICATION.HAID=" + datatable + ".RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP=?";//No i18N
				resourceConditonpsvar = resourceGroup;
				attributeTable = ",AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER";//No i18N
				customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " //No i18N
						+ datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType" + attributeTable + " where AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable + "." + aliasname + " and " //No i18N
						+ "AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=? " + resourceTypeCondition;//No i18N//No i18N
			}
			ResultSet customfieldRs = null;
			PreparedStatement customfieldPs = null;
			// Only existence matters, so the query is cut to one row through
			// DBQueryUtil.getTopNValues.
			String query = DBQueryUtil.getTopNValues(customfieldquery, 1);
			try {
				// The column name is checked against TABLENAME_ALIASNAME_REGEX before it reaches
				// SQL text; a mismatch throws into the outer catch, which prints it and moves on
				// to the next field without a tag.
				if (!SecurityUtil.isValidPattern(aliasname, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
					throw new Exception("The columnName value is not valid::" + aliasname);
				}
				customfieldPs = AMConnectionPool.getPreparedStatement(query);
				// Placeholder 1 is the field id, so the type values are bound from index 2 in the
				// order they appear in the comma list.
				customfieldPs.setInt(1, fieldid);
				if (StringUtils.isNotEmpty(resourceConditonpsvar)) {
					String[] resConArr = resourceConditonpsvar.split(",");
					for (int i = 0; i < resConArr.length; i++) {
						customfieldPs.setString(i + 2, resConArr[i]);
					}
				}
				customfieldRs = AMConnectionPool.executeQuery(customfieldPs);
				if (customfieldRs.next()) {
					Properties dataProps = new Properties();
					String name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
					dataProps.setProperty("label", name);
					dataProps.setProperty("value", name);
					dataProps.setProperty("fieldid", "" + fieldid);
					dataProps.setProperty("labelalias", aliasname);
					availTags.add(dataProps);
				} else {

					// No monitor holds the value directly, so for specific types (not "ALL" or
					// "HAI", any case) the field is offered when a group (TYPE 'HAI') holds the
					// value and one of its descendants has the requested type. The label comes
					// from the display name of the last group row read.
					if (!("ALL".equalsIgnoreCase(resourceType)) && !("HAI".equalsIgnoreCase(resourceType))) {
						String name = null;
						Vector<String> childIds = new Vector<String>();
						ArrayList<String> resIdList = new ArrayList<String>();
						try {
							if (!SecurityUtil.isValidPattern(aliasname, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
								throw new Exception("The columnName value is not valid::" + aliasname);
							}
							// The first statement is closed and the variables reused, so the
							// finally of the outer try only has to close this second statement.
							AMConnectionPool.closeResultSetandPrepStmt(customfieldRs, customfieldPs);
							customfieldRs = null;
							customfieldPs = null;
							customfieldPs = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " //No i18N
									+ datatable + ", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable + "." + aliasname + " and " //No i18N
									+ "AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID=?");//No i18N
							customfieldPs.setInt(1, fieldid);
							customfieldRs = AMConnectionPool.executeQuery(customfieldPs);
							while (customfieldRs.next()) {
								resIdList.add(customfieldRs.getString("RESOURCEID"));
								name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						for (String resId : resIdList) {
							// getAllChildMapper adds every descendant of each group to childIds.
							ParentChildRelationalUtil.getAllChildMapper(childIds, resId);
						}
						ResultSet moRs = null;
						PreparedStatement moPs = null;
						try {
							// This query has no field id placeholder, so the type values bind from
							// index 1; the resource id list is inlined by DBUtil.getCondition.
							moPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", childIds) + " " + resourceTypeCondition);//No i18N//No i18N
							if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
								String[] resConArr = resourceConditonpsvar.split(",");
								for (int i = 0; i < resConArr.length; i++) {
									moPs.setString(i + 1, resConArr[i]);
								}
							}
							moRs = AMConnectionPool.executeQuery(moPs);
							if (moRs.next()) {
								Properties dataProps = new Properties();
								dataProps.setProperty("label", name);
								dataProps.setProperty("value", name);
								dataProps.setProperty("fieldid", "" + fieldid);
								dataProps.setProperty("labelalias", aliasname);
								availTags.add(dataProps);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(moRs, moPs);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(customfieldRs, customfieldPs);
			}
		}
		// Subquery listing the distinct entity tables mapped to resources that pass the current
		// type filter; it is placed inside the IN of the entity query below and its placeholders
		// are bound from locationResource.
		String filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType" + attributeTable + " where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + resourceTypeCondition;//No i18N//No i18N
		String locationResource = resourceConditonpsvar;
		// The execute-actions branch above returns early, so this applies only when the first
		// query failed before reaching it; both entity tables are then listed literally and
		// nothing is bound.
		if (executeactions) {
			filterCondition = "'AM_UserPasswordTable','AM_MYFIELDS_LOCATION'";//No i18N
			locationResource = "";
		}
		// Attribute reports on one resource group use groups holding the entity mapping with a
		// child of that RESOURCEGROUP, binding resourceGroup as the only value.
		if (isAttributeReport && (!"All".equalsIgnoreCase(resourceGroup))) {
			attributeTable = ",AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER";//No i18N
			filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType" + attributeTable + " where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE  and AM_HOLISTICAPPLICATION.HAID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP=?";//No i18N
			locationResource = resourceGroup;
		}

		PreparedStatement locationPs = null;
		ResultSet locationRs = null;
		try {
			// Entity (location / user) fields of the matching data tables
			locationPs = AMConnectionPool.getPreparedStatement("select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in (" + filterCondition + ") and fieldtype=5");//No i18N
			if (locationResource != null && !locationResource.isEmpty()) {

				String[] locaArr = locationResource.split(",");
				for (int i = 0; i < locaArr.length; i++) {
					locationPs.setString(i + 1, locaArr[i]);
				}
			}
			locationRs = AMConnectionPool.executeQuery(locationPs);

			while (locationRs.next()) {
				Properties dataProps = new Properties();
				String name = FormatUtil.getString(locationRs.getString("DISPLAYNAME"));
				if ("am.myfield.user.entity".equalsIgnoreCase(locationRs.getString("DISPLAYNAME")) && isPrivilegedUser) {
					continue;
				}

				dataProps.setProperty("label", name);
				dataProps.setProperty("value", name);
				dataProps.setProperty("fieldid", locationRs.getString("FIELDID"));
				dataProps.setProperty("labelalias", locationRs.getString("ALIASNAME"));
				// Records which entity tags were already added so the inheritance checks below add
				// neither one twice.
				if (locationRs.getString("ALIASNAME").equals("USERNAME")) {
					isUser = true;
				} else {
					isLocation = true;
				}
				availTags.add(dataProps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(locationRs, locationPs);
		}

		// Inherited entity tags are only checked for specific types; "All" and "HAI" (any case)
		// skip them.
		if (!("All".equalsIgnoreCase(resourceType)) && !("HAI".equalsIgnoreCase(resourceType))) {
			if (!isUser) {
				ResultSet userRs = null;
				Vector<String> userresids = new Vector<String>();
				ArrayList<String> resIdsList = new ArrayList<String>();

				try {
					// Groups (TYPE 'HAI') that have a user mapping; their descendants are
					// collected next and the user tag is offered when one of them passes the type
					// filter.
					String userquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";//No i18N
					userRs = AMConnectionPool.executeQueryStmt(userquery);
					while (userRs.next()) {
						resIdsList.add(userRs.getString("RESOURCEID"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(userRs);
				}
				for (String resId : resIdsList) {
					ParentChildRelationalUtil.getAllChildMapper(userresids, resId);
				}
				PreparedStatement resIdPs = null;
				ResultSet resIdRs = null;
				try {
					// Privileged users never get the user entity tag, matching the skip applied in
					// the entity loop above.
					if (!isPrivilegedUser) {
						// Reuses resourceTypeCondition as it stands after the loop, so an
						// attribute-report override also applies here, and binds the matching
						// values from index 1.
						resIdPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", userresids) + " " + resourceTypeCondition);//No i18N//No i18N
						if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
							String[] resConArr = resourceConditonpsvar.split(",");
							for (int i = 0; i < resConArr.length; i++) {
								resIdPs.setString(i + 1, resConArr[i]);
							}
						}
						resIdRs = AMConnectionPool.executeQuery(resIdPs);
						if (resIdRs.next()) {
							Properties dataProps = new Properties();
							dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));
							dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));
							dataProps.setProperty("fieldid", "201");
							dataProps.setProperty("labelalias", "USERNAME");
							availTags.add(dataProps);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(resIdRs, resIdPs);
				}
			}
			// Same inheritance check for the location tag, without the privilege restriction.
			if (!isLocation) {
				Vector<String> locatioinresids = new Vector<String>();
				String locationquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";//No i18N
				ResultSet childRs = null;
				ArrayList<String> childResIds = new ArrayList<String>();
				try {
					childRs = AMConnectionPool.executeQueryStmt(locationquery);
					while (childRs.next()) {
						childResIds.add(childRs.getString("RESOURCEID"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(childRs);
				}
				for (String childId : childResIds) {
					ParentChildRelationalUtil.getAllChildMapper(locatioinresids, childId);
				}
				PreparedStatement dummyPs = null;
				ResultSet dummyRs = null;
				try {
					dummyPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", locatioinresids) + " " + resourceTypeCondition);//No i18N//No i18N
					if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
						String[] resConArr = resourceConditonpsvar.split(",");
						for (int i = 0; i < resConArr.length; i++) {
							dummyPs.setString(i + 1, resConArr[i]);
						}
					}
					dummyRs = AMConnectionPool.executeQuery(dummyPs);
					if (dummyRs.next()) {
						Properties dataProps = new Properties();
						dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));
						dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));
						dataProps.setProperty("fieldid", "221");
						dataProps.setProperty("labelalias", "LOCATION_NAME");
						availTags.add(dataProps);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(dummyRs, dummyPs);
				}

			}
		}
		return availTags;
	}

	/**
	 * Convenience overload for callers that are not building an attribute report.
	 */
	public static ArrayList<Properties> getDollarTags(boolean executeactions, String resourceType, HttpServletRequest request, boolean isscheduleReport) {
		return getDollarTags(executeactions, resourceType, request, isscheduleReport, false, null);
	}

	/**
	 * Fills dollarValues with "myfield_<display name>" to value for each table in
	 * customFieldDataTables; entity groups are collapsed into one key per entity name. One
	 * parent-id list is shared so ancestors are looked up only once. The return value reflects
	 * only the last table processed, because each iteration overwrites fromParent.
	 */
	public static boolean getSelectedFieldsFromParentIfEmpty(HashMap<String, String> dollarValues, String resourceid) {
		String[] dataTables = customFieldDataTables;
		Vector<String> moList = new Vector<String>();
		boolean fromParent = false;
		try {
			for (int i = 0; i < dataTables.length; i++) {
				MyFields eachFieldGroup = new MyFields();
				eachFieldGroup.setResourceid(resourceid);
				eachFieldGroup.setDataTable(dataTables[i]);
				fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
				if (dataTables[i].equals("AM_MYFIELDS_LISTDATA") || dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) {//No i18N
					// List and text tables also receive the fields returned by
					// MyFieldUtil.getMyFields for this resource; a resourceid that does not parse
					// as a long throws into the outer catch, ending the whole fill.
					eachFieldGroup.getFieldList().addAll(MyFieldUtil.getMyFields(Long.parseLong(String.valueOf(resourceid))));
				}
				ArrayList<SingleMyField> fieldList = eachFieldGroup.getFieldList();
				StringBuilder entityDetails = new StringBuilder();
				for (int j = 0; j < fieldList.size(); j++) {
					SingleMyField singleField = fieldList.get(j);
					String name = FormatUtil.getString(singleField.getDisplayName());
					String value = singleField.getValue();
					// List boxes combine the template text of the chosen value id with the field's
					// own value. Example: template "High" and value "note" give "High, note"; an
					// empty template text falls back to the own value alone.
					if (singleField.getFieldType() == 2) {
						int valueID = singleField.getValueid();
						value = MyFieldUtil.getTemplateDataValue(valueID);
						if (value != null && !(value.trim().isEmpty())) {
							value = value + ((singleField.getValue() != null) ? ", " + singleField.getValue() : "");
						} else {
							value = singleField.getValue();
						}

					} else if (singleField.getFieldType() == 5) {
						value = singleField.getComboValue();
					} else if (singleField.getFieldType() == 0) {
						ArrayList<String> labelValues = eachFieldGroup.getAssociatedLabelList();
						StringBuilder label = new StringBuilder();
						for (int k = 0; k < labelValues.size(); k++) {
							label.append(labelValues.get(k) + ", ");
						}
						if (label.length() > 0) {
							label.delete(label.length() - 2, label.length());
						}
						value = label.toString();
					}
					value = FormatUtil.getString(value);
					// For the user table the first field triggers a listing of every user name
					// followed by ", ", then the break leaves the field loop because all users are
					// already in userList.
					if (eachFieldGroup.isEntity()) {
						if (eachFieldGroup.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
							ArrayList<ArrayList<String>> users = eachFieldGroup.getUserList();
							for (int userIndex = 0; userIndex < users.size(); userIndex++) {
								ArrayList<String> list = users.get(userIndex);
								entityDetails.append(list.get(0) + ", ");
							}
							break;
						} else {
							// Compared after localization, so this matches the rendered name; an
							// empty location name stops the loop and leaves whatever details were
							// gathered before it.
							if (name.equals("Location Name") && (value == null || value.equals(""))) {
								break;
							}
							entityDetails.append(name + " : " + value + " , ");
						}
					} else {
						dollarValues.put("myfield_" + name, value);//No i18N

					}

				}
				// Removes the last two characters. For users "ann, bob, " becomes "ann, bob"; for
				// location entries "a : b , " becomes "a : b " with a trailing space. A group with
				// no details stores a null value under its key.
				if (eachFieldGroup.isEntity()) {
					if (entityDetails.length() > 0) {
						entityDetails.delete(entityDetails.length() - 2, entityDetails.length());
						dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), entityDetails.toString());//No i18N
					} else {
						dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), null);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return fromParent;
		}
		return fromParent;
	}

	/**
	 * Loads one field group: entity details first, then enabled field metadata for dataTable
	 * ordered by FIELDID, then values. moList is filled with the resource and its ancestors if
	 * empty. User and label tables merge values from every id in the list; other tables stop at
	 * the first id that yields a row. The resource id is restored before returning; the result
	 * says whether a parent was consulted, and false after an exception.
	 */
	public boolean getFieldsFromParentIfEmpty(Vector<String> moList) {
		String actualResourceid = this.getResourceid();
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean fromParent = false;
		// Table name is pattern-checked here because it is also stored on each field and
		// concatenated into later queries.
		String dataTable = AMSecurityUtil.matchTableNamePattern(this.getDataTable());
		String columnsMetaQuery = "select FIELDID,ALIASNAME,DISPLAYNAME,FIELDTYPE,DATATYPE,DESCRIPTION,ISPII from AM_MYFIELDS_METADATA where DATATABLE=? and ENABLED=1 order by FIELDID"; //No i18N
		try {
			this.getEntityRelatedDetails();
			ps = AMConnectionPool.getPreparedStatement(columnsMetaQuery);
			ps.setString(1, dataTable);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int fieldType = rs.getInt("FIELDTYPE");
				// Fields reported by MyFieldUtil.isDefinedCustomFields are left out of this group.
				if (MyFieldUtil.isDefinedCustomFields(fieldType)) {
					continue;
				}
				String aliasName = rs.getString("ALIASNAME");
				SingleMyField eachField = new SingleMyField();
				eachField.setFieldType(rs.getInt("FIELDTYPE"));
				eachField.setDisplayName(rs.getString("DISPLAYNAME"));
				eachField.setDataType(rs.getString("DATATYPE"));
				eachField.setFieldid(Integer.parseInt(rs.getString("FIELDID").trim()));
				eachField.setDescription(rs.getString("DESCRIPTION"));
				eachField.setDataTable(dataTable);
				eachField.setResourceid(this.getResourceid());
				eachField.setIsPii("true".equalsIgnoreCase(rs.getString("ISPII")));
				// For non-user entity tables the entitySelect field reads the entity primary key
				// column, which getFieldListFromDB then takes from column 1 as the entity value
				// id.
				if (eachField.getFieldType() == MyFields.entitySelect && !dataTable.equals("AM_UserPasswordTable")) {//No i18N
					aliasName = this.getEntityPrimaryKey();
				}
				aliasName = AMSecurityUtil.matchColumnNamePattern(aliasName);
				eachField.setAliasName(aliasName);
				this.addField(eachField);
			}

			// Only the first call on a shared list fills it: the resource id first, then its
			// ancestor ids in the order returned by ParentChildRelationalUtil.
			if (moList.isEmpty()) {
				moList.add(this.getResourceid());
				getParentIDs(moList, this.getResourceid());
			}
			// User and label values are merged across the resource and all ancestors;
			// actualResourceid in getFieldListFromDB distinguishes inherited entries.
			if ("AM_UserPasswordTable".equals(dataTable) || "AM_MYFIELDS_LABELDATA".equals(dataTable)) {
				for (int i = 0; i < moList.size(); i++) {
					this.setResourceid(moList.get(i));
					this.getFieldListFromDB();
				}
			} else {
				for (int i = 0; i < moList.size(); i++) {
					// gotFields stays true after the first hit, ending the walk. fromParent
					// becomes true whenever a parent is queried, that is whenever the resource
					// itself yielded no row and the list holds more ids. Example: ids [10, 5, 1]
					// with data only on 5 queries 10 then 5 and returns true.
					if (!this.isGotFields()) {
						this.setResourceid(moList.get(i));
						this.getFieldListFromDB();
						if (i != 0) {
							fromParent = true;
						}
					} else {
						break;
					}
				}
			}
		} catch (Exception ex) {
			// The loop changes resourceid while walking parents, so it is restored on both exit
			// paths.
			this.setResourceid(actualResourceid);
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		this.setResourceid(actualResourceid);
		return fromParent;
	}

	/**
	 * Returns the first ancestor row found in dataTable, in getParentIDs order, as a
	 * comma-separated VALUES list with resourceid in place of column 1. Integer and bigint columns
	 * are written bare, other types single-quoted, nulls as null. Example: a parent row (5, 'x',
	 * NULL, 7) copied for resource 10 gives "10,'x',null,7". No matching ancestor, or an error,
	 * yields "".
	 */
	public static String getCustomFieldFromParent(Long resourceid, String dataTable) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder insertValues = new StringBuilder();
		try {
			Vector<String> parentIds = new Vector<String>();
			MyFields.getParentIDs(parentIds, String.valueOf(resourceid));
			for (int i = 0; i < parentIds.size(); i++) {
				// Closes the previous iteration's statement before preparing the next, so only one
				// is open at a time.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				rs = null;
				ps = AMConnectionPool.getPreparedStatement("select * from " + dataTable + " where RESOURCEID=?");//No i18N
				ps.setLong(1, AMSecurityUtil.parseLong(parentIds.get(i)));
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					int count = rs.getMetaData().getColumnCount();
					insertValues.append(resourceid + ",");
					for (int j = 2; j <= count; j++) {
						int columnDataType = rs.getMetaData().getColumnType(j);
						String value = rs.getString(j);
						if (value != null) {
							if (columnDataType == java.sql.Types.INTEGER || columnDataType == java.sql.Types.BIGINT) {
								insertValues.append(value + ",");//No i18N
							} else {
								insertValues.append("'" + value + "',");//No i18N
							}
						} else {
							insertValues.append("" + "null,");
						}
					}
					// Removes the trailing comma after the last column; the break then stops at
					// the nearest ancestor with a row.
					insertValues.deleteCharAt(insertValues.length() - 1);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return insertValues.toString();
	}

	/**
	 * Builds and runs the value query for the current resourceid and distributes the first row, or
	 * all rows for user and label tables. Returns true without querying when fieldList is empty,
	 * and false after an exception.
	 */
	private boolean getFieldListFromDB() {
		PreparedStatement ps = null;
		ResultSet rs1 = null;
		StringBuilder columnsToQuery = new StringBuilder();
		String userCondition = "";
		String valueQuery = "";
		String userIdColumn = "";
		String roleTable = "";
		String actualResourceid = null;

		// For the user table each column is wrapped in min() and grouped by USERID, so a user in
		// several groups still yields one row; GROUPNAME becomes the smallest group name and
		// RESTRICTEDADMIN collapses to 1 or 0.
		if (this.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
			userIdColumn = ",min(USERID)USERID,min(GROUPNAME)GROUPNAME,min(case when RESTRICTEDADMIN =1 then 1 else 0 end)RESTRICTEDADMIN";
			roleTable = ",AM_UserGroupTable";
			userCondition = "and " + "AM_UserGroupTable.USERNAME=" + this.getDataTable() + ".USERNAME group by AM_UserPasswordTable.USERID";
		}

		try {
			if (this.fieldList.isEmpty()) {
				return true;
			}

			if (this.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
				for (int i = 0; i < fieldList.size(); i++) {
					SingleMyField eachField = fieldList.get(i);
					columnsToQuery.append("min(" + this.getDataTable() + "." + eachField.getAliasName() + ")" + eachField.getAliasName() + ",");//No i18N
					// Each field carries the resource id it was created for, while resourceid may
					// now point at an ancestor; comparing the two tells whether values are
					// inherited.
					actualResourceid = eachField.getResourceid();
				}
			} else {
				for (int i = 0; i < fieldList.size(); i++) {
					SingleMyField eachField = fieldList.get(i);
					if (eachField.getIsPii()) {
						// PII columns are selected through DBQueryUtil.decodeToString so stored
						// encoded values come back readable.
						String encodedColumn = DBQueryUtil.decodeToString(this.getDataTable() + "."+eachField.getAliasName(),eachField.getDataType());//No i18N
						columnsToQuery.append(encodedColumn).append(",");
					} else {
						columnsToQuery.append(this.getDataTable() + "." + eachField.getAliasName() + ",");//No i18N
					 }
					actualResourceid = eachField.getResourceid();
				}
			}
			// fieldList is non-empty here because of the early return, so a trailing comma always
			// exists to remove.
			columnsToQuery.deleteCharAt(columnsToQuery.length() - 1);
			valueQuery = "select " + columnsToQuery.toString() + " from " + this.getDataTable() + " where RESOURCEID=" + AMSecurityUtil.parseLongtoStr(this.getResourceid());//No i18N
			if (this.isEntity()) {
				// Without a value id, entity values are found through the mapping row for this
				// resource; the user table adds the aggregate columns and the join to
				// AM_UserGroupTable. With a value id, the entity row is read directly by its
				// primary key, bound below with the column's own type.
				if (this.getEntityValueId() == null) {
					valueQuery = "select " + columnsToQuery.toString() + userIdColumn + " from  AM_MYFIELDS_ENTITYDATA ," + this.getDataTable() + roleTable + " where  AM_MYFIELDS_ENTITYDATA.VALUEID=" + this.getDataTable() + "." + this.getEntityPrimaryKey() + " and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + this.getResourceid() + " and AM_MYFIELDS_ENTITYDATA.DATATABLE='" + this.getDataTable() + "' " + userCondition;//No i18N
				} else {
					valueQuery = "select " + columnsToQuery.toString() + " from " + this.getDataTable() + " where " + this.getDataTable() + "." + this.getEntityPrimaryKey() + "=?";//No i18N
				}
			}
			ps = AMConnectionPool.getPreparedStatement(valueQuery);
			if (this.isEntity() && this.getEntityValueId() != null) {
				preparedStatementDynamicColumnSetter(ps, 1, this.getDataTable(), this.getEntityPrimaryKey(), this.getEntityValueId());
			}
			rs1 = AMConnectionPool.executeQuery(ps);
			// Any returned row marks the group as loaded, which stops the parent walk for
			// single-source tables.
			if (rs1.next()) {

				this.setGotFields(true);
				ResultSetMetaData metaData = rs1.getMetaData();
				if (this.isEntity() && !this.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
					this.setEntityValueId(rs1.getString(1));
				}
				if (this.getDataTable().equalsIgnoreCase("AM_UserPasswordTable")) {//No i18N
					// "monitor" marks users mapped on the resource being loaded, "hai" those
					// inherited from an ancestor; addUserList keeps a "monitor" entry over later
					// duplicates.
					String inherit = "monitor";
					if (actualResourceid != null && !actualResourceid.equals(this.getResourceid())) {
						inherit = "hai";
					}
					ArrayList<String> user = new ArrayList<String>();
					String username = rs1.getString("USERNAME");
					String email = rs1.getString("EMAILID");
					String userid = rs1.getString("USERID");
					String role = rs1.getString("GROUPNAME");
					String restricedAdmin = rs1.getString("RESTRICTEDADMIN");
					String adminServer = "no";
					if (EnterpriseUtil.isAdminServer()) {
						adminServer = "yes";
					}
					user.add(username);//No i18N
					user.add(email);//No i18N
					user.add(userid);//No i18N
					user.add(role);//No i18N
					user.add(inherit);//No i18N
					user.add(Constants.getAppHostName());
					user.add(adminServer);
					// Without delegated administration every user gets "1" as the restricted-admin
					// flag instead of the database value.
					if (DBUtil.isDelegatedAdminEnabled()) {
						user.add(restricedAdmin);
					} else {
						user.add("1");
					}
					this.addUserList(user);
					while (rs1.next()) {

						ArrayList<String> users = new ArrayList<String>();
						username = rs1.getString("USERNAME");
						email = rs1.getString("EMAILID");
						userid = rs1.getString("USERID");
						role = rs1.getString("GROUPNAME");
						if (DBUtil.isDelegatedAdminEnabled()) {
							restricedAdmin = rs1.getString("RESTRICTEDADMIN");
						} else {
							restricedAdmin = "1";
						}
						users.add(username);//No i18N
						users.add(email);//No i18N
						users.add(userid);//No i18N
						users.add(role);//No i18N
						users.add(inherit);//No i18N
						users.add(Constants.getAppHostName());
						users.add(adminServer);
						users.add(restricedAdmin);
						this.addUserList(users);
					}
				} else if (this.getDataTable().equalsIgnoreCase("AM_MYFIELDS_LABELDATA")) {//No i18N
					ArrayList<String> arr = new ArrayList<String>();
					String id = "";
					id = rs1.getString(1);
					arr.add(id);
					while (rs1.next()) {
						id = rs1.getString(1);
						arr.add(id);
					}
					SingleMyField eachField = fieldList.get(0);
					ArrayList<HashMap<String, String>> labelList = eachField.getOptionsList();
					for (int i = 0; i < labelList.size(); i++) {
						HashMap<String, String> map = labelList.get(i);
						String valueid = map.get("value");//No i18N
						if (arr.contains(valueid)) {
							String labelvalue = map.get("label");//No i18N
							labelvalue = FormatUtil.getString(labelvalue);
							if (!this.associatedLabelList.contains(labelvalue)) {
								if (actualResourceid != null && !actualResourceid.equals(this.getResourceid())) {
									labelvalue = labelvalue + " *";//No i18N
								}
								this.setAssociatedLabelList(labelvalue);
							}
						}
					}
				} else if (this.isEntity() && !this.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						String fieldValue = rs1.getString(i);
						SingleMyField eachField = fieldList.get(i - 1);
						eachField.setValue(fieldValue);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (rs1 != null) {
				AMConnectionPool.closeStatement(rs1);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}

	/**
	 * Builds the pieces of an UPDATE from fieldList. "query" is "A=?,B=?", with PII placeholders
	 * wrapped by getPIIStringValue; "columns" is "A,B," with a trailing comma; "values" holds each
	 * value with null turned into ""; "enterpriseQuery" is the same SET list with literal values.
	 * Example: A="O'Neil", B INTEGER "-" give enterprise text "A= 'O''Neil',B= NULL". fieldList
	 * must be non-empty or deleteCharAt throws.
	 */
	private Map<String, Object> updateFieldListQuery() {
		String customFieldValue;
		String fieldValue;
		String datatype = "";
		boolean isPii;
		StringBuilder updateQuery = new StringBuilder();
		StringBuilder enterpriseQuery = new StringBuilder();
		String columns = "";
		List<String> valuesList = new ArrayList<String>();
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < fieldList.size(); i++) {
			SingleMyField eachField = fieldList.get(i);
			isPii = eachField.getIsPii();
			fieldValue = eachField.getValue();
			datatype = eachField.getDataType();
			customFieldValue = eachField.getValue();
			// Only the placeholder form goes into the parameterized SET list; the value itself is
			// bound later by column type.
			fieldValue = getPIIStringValue(isPii, "?", datatype);
			updateQuery.append(eachField.getAliasName() + "=" + fieldValue + ",");//No i18N
			// For INTEGER fields a blank or "-" value is written as NULL in the literal copy
			// rather than as a quoted string.
			if (customFieldValue != null && "INTEGER".equals(datatype) && (customFieldValue.trim().isEmpty() || "-".equals(customFieldValue.trim()))) {
				enterpriseQuery.append(eachField.getAliasName() + "= NULL" + ",");//No i18N
			} else {
				enterpriseQuery.append(eachField.getAliasName() + "= '" + getPIIStringValue(isPii, StringUtils.replace(customFieldValue, "'", "''"), datatype) + "',");//No i18N
			}
			columns = columns + (eachField.getAliasName() + ",");
			if (customFieldValue == null || customFieldValue.isEmpty()) {
				valuesList.add("");
			} else {
				valuesList.add(customFieldValue);
			}
		}
		updateQuery.deleteCharAt(updateQuery.length() - 1);
		enterpriseQuery.deleteCharAt(enterpriseQuery.length() - 1);
		map.put("columns", columns);                  //No I18N
		map.put("values", valuesList);                //No I18N
		map.put("query", updateQuery.toString());     //No I18N
		map.put("enterpriseQuery", enterpriseQuery.toString()); //No I18N
		return map;
	}

	/**
	 * Builds the pieces of an INSERT from fieldList: "appendQuery" is "?,?" with PII placeholders
	 * wrapped, "columns" is "A,B", "values" holds each value with null turned into "", and
	 * "enterpriseQuery" holds quoted literals with single quotes doubled. Example: values "x" and
	 * null give "'x',''". fieldList must be non-empty.
	 */
	private Map<String, Object> insertFieldListQuery() {
		Map<String, Object> insertQuery = new HashMap<String, Object>();
		StringBuilder columnName = new StringBuilder();
		List<String> valueList = new ArrayList<String>();
		StringBuilder values = new StringBuilder();
		StringBuilder enterpriseValues = new StringBuilder();
		String datatype = null;
		for (int i = 0; i < fieldList.size(); i++) {
			SingleMyField eachField = fieldList.get(i);
			columnName.append(eachField.getAliasName() + ",");
			boolean isPii = eachField.getIsPii();
			String fieldValue = eachField.getValue();
			if (fieldValue == null || fieldValue.isEmpty()) {
				valueList.add("");
				fieldValue = "";
			} else {
				valueList.add(fieldValue);
			}
			datatype = eachField.getDataType();
			values.append(getPIIStringValue(isPii, "?", datatype)).append(",");
			enterpriseValues.append("'" + getPIIStringValue(isPii, StringUtils.replace(fieldValue, "'", "''"), datatype) + "'").append(",");
		}
		columnName.deleteCharAt(columnName.length() - 1);
		enterpriseValues.deleteCharAt(enterpriseValues.length() - 1);

		insertQuery.put("appendQuery", values.deleteCharAt(values.length() - 1).toString());
		insertQuery.put("columns", columnName.toString());
		insertQuery.put("values", valueList);
		insertQuery.put("enterpriseQuery", enterpriseValues.toString());
		return insertQuery;
	}

	/**
	 * Entity groups only update the mapping row. Other groups upsert the row keyed by RESOURCEID:
	 * update when it exists, otherwise insert. Values are bound by column type through
	 * preparedStatementDynamicColumnSetter, and a literal copy of the statement is passed to
	 * EnterpriseUtil.addUpdateQueryToFile. Returns false after any exception.
	 */
	public boolean setFieldListToDB() {
		if (this.isEntity()) {
			return setEntityFieldListToDB();
		}
		PreparedStatement ps = null;
		PreparedStatement updatePs = null;
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		String dataTable = AMSecurityUtil.matchTableNamePattern(this.getDataTable());
		String existingEntryQuery = "select RESOURCEID from " + dataTable + " where RESOURCEID=?";//No i18N
		try {
			ps = AMConnectionPool.getPreparedStatement(existingEntryQuery);
			ps.setLong(1, AMSecurityUtil.parseLong(this.getResourceid()));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				Map<String, Object> queryDetails = updateFieldListQuery();
				// split drops the trailing empty token, so columns[i] pairs with values.get(i) and
				// placeholder i+1.
				String[] columns = ((String) (queryDetails.get("columns"))).trim().split(",");//No i18N
				List<String> values = (List) queryDetails.get("values");//No i18N
				String setQuery = (String) queryDetails.get("query");//No i18N
				String updateStmt = "update " + dataTable + " set " + setQuery + " where RESOURCEID=" + this.getResourceid();//No i18N
				updatePs = AMConnectionPool.getPreparedStatement(updateStmt);
				for (int i = 0; i < columns.length; i++) {
					preparedStatementDynamicColumnSetter(updatePs, i + 1, dataTable, columns[i], values.get(i));
				}
				updatePs.executeUpdate();
				// The literal copy is written only after the update has run without an exception.
				EnterpriseUtil.addUpdateQueryToFile("update " + dataTable + " set " + queryDetails.get("enterpriseQuery") + " where RESOURCEID=" + this.getResourceid());
			} else {
				Map<String, Object> queryDetails = insertFieldListQuery();
				String appendQuery = (String) queryDetails.get("appendQuery");//No i18N
				String columns = (String) queryDetails.get("columns");//No i18N
				List<String> values = (List) queryDetails.get("values");//No i18N
				String enterpriseValues = (String) queryDetails.get("enterpriseQuery");
				String[] columnNames = columns.trim().split(",");//No i18N
				String insertQuery = "insert into " + dataTable + "(RESOURCEID," + columns + " ) values (" + this.getResourceid() + "," + appendQuery + ")";//No i18N
				insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
				for (int i = 0; i < columnNames.length; i++) {
					preparedStatementDynamicColumnSetter(insertPs, i + 1, dataTable, columnNames[i], values.get(i));
				}
				insertPs.executeUpdate();
				EnterpriseUtil.addUpdateQueryToFile("insert into " + dataTable + "(RESOURCEID," + columns + " ) values (" + this.getResourceid() + "," + enterpriseValues + ")");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(updatePs);
			AMConnectionPool.closePreparedStatement(insertPs);
		}
		return true;
	}

	/**
	 * Upserts the AM_MYFIELDS_ENTITYDATA row that maps this resource and table to entityValueId;
	 * both ids must parse as int. A new RELATIONID comes from getIncrementedID (current maximum
	 * plus one). Updates are written to the enterprise file for every table except the user table,
	 * inserts only for the location table.
	 */
	public boolean setEntityFieldListToDB() {
		PreparedStatement ps1 = null;

		PreparedStatement ps = null;
		ResultSet rs1 = null;
		String existingEntryQuery = "select RESOURCEID from  AM_MYFIELDS_ENTITYDATA where RESOURCEID=? and DATATABLE=?";//No i18N
		try {
			ps1 = AMConnectionPool.getPreparedStatement(existingEntryQuery);
			ps1.setInt(1, Integer.parseInt(this.getResourceid()));
			ps1.setString(2, this.getDataTable());
			rs1 = AMConnectionPool.executeQuery(ps1);
			if (rs1.next()) {
				// Literal form built only for the enterprise file; the statement actually executed
				// is the parameterized one below.
				String updateStmt = "update AM_MYFIELDS_ENTITYDATA set VALUEID=" + this.getEntityValueId() + " where RESOURCEID=" + this.getResourceid() + " and DATATABLE='" + this.getDataTable() + "'";//No i18N//No i18N//No i18N
				ps = AMConnectionPool.getPreparedStatement("update AM_MYFIELDS_ENTITYDATA set VALUEID=? where RESOURCEID=? and DATATABLE=?");
				ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
				ps.setInt(2, Integer.parseInt(this.getResourceid()));
				ps.setString(3, this.getDataTable());
				ps.executeUpdate();
				if (!getDataTable().equals("AM_UserPasswordTable")) {
					EnterpriseUtil.addUpdateQueryToFile(updateStmt);
				}

			} else {
				int relationid = getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA");
				String insertQuery = "insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(" + relationid + "," + this.getResourceid() + ",'" + this.getDataTable() + "'," + this.getEntityValueId() + ")";//No i18N//No i18N
				ps = AMConnectionPool.getPreparedStatement("insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(?,?,?,?)");
				ps.setInt(1, relationid);
				ps.setInt(2, Integer.parseInt(this.getResourceid()));
				ps.setString(3, this.getDataTable());
				ps.setInt(4, Integer.parseInt(this.getEntityValueId()));
				ps.executeUpdate();
				if (this.getDataTable().equals("AM_MYFIELDS_LOCATION")) {
					EnterpriseUtil.addUpdateQueryToFile(insertQuery);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}

	/**
	 * Upserts the entity row itself, keyed by entityPrimaryKey equal to entityValueId; the user
	 * table is never written and returns false at once. After a successful write on an admin
	 * server the change is synced as CREATE_LOCATION or EDIT_LOCATION, and a sync failure is
	 * printed without changing the result.
	 */
	public boolean setEntityRowToDB() {
		if (this.getDataTable().equals("AM_UserPasswordTable")) {//No i18N
			return false;
		}

		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement updatePs = null;
		PreparedStatement insertPs = null;
		//To differentiate action from edit and create
		String actionType = "CREATE_LOCATION";//No i18N
		String updateStmt = null;
		String existingEntryQuery = "select " + this.getEntityPrimaryKey() + " from " + this.getDataTable() + " where " + this.getEntityPrimaryKey() + "=?";//No i18N
		try {
			ps = AMConnectionPool.getPreparedStatement(existingEntryQuery);
			ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				Map<String, Object> queryDetails = updateFieldListQuery();
				String[] columns = ((String) (queryDetails.get("columns"))).trim().split(",");//No i18N
				List<String> values = (List) queryDetails.get("values");//No i18N
				String setQuery = (String) queryDetails.get("query");//No i18N

				updateStmt = "update " + this.getDataTable() + " set " + setQuery + " where " + this.getEntityPrimaryKey() + "=?";//No i18N
				updatePs = AMConnectionPool.getPreparedStatement(updateStmt);
				for (int i = 0; i < columns.length; i++) {
					preparedStatementDynamicColumnSetter(updatePs, i + 1, this.getDataTable(), columns[i], values.get(i));
				}
				// The primary key placeholder follows all SET placeholders, at index
				// columns.length + 1.
				preparedStatementDynamicColumnSetter(updatePs, columns.length + 1, this.getDataTable(), this.getEntityPrimaryKey(), this.getEntityValueId());

				updatePs.executeUpdate();
				actionType = "EDIT_LOCATION";//No i18N
			} else {
				Map<String, Object> queryDetails = insertFieldListQuery();
				String appendQuery = (String) queryDetails.get("appendQuery");//No i18N
				String columns = (String) queryDetails.get("columns");//No i18N
				List<String> values = (List) queryDetails.get("values");//No i18N
				int locationId = Integer.parseInt(this.getEntityValueId());
				String[] coumnNames = columns.trim().split(",");//No i18N
				// The key is inlined from the parsed int while the field values are bound, so the
				// placeholders start at 1.
				String insertQuery = "insert into " + this.getDataTable() + "(" + this.getEntityPrimaryKey() + "," + columns + " ) values (" + locationId + "," + appendQuery + ")";//No i18N
				insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
				for (int i = 0; i < coumnNames.length; i++) {
					preparedStatementDynamicColumnSetter(insertPs, i + 1, this.getDataTable(), coumnNames[i], values.get(i));
				}

				insertPs.executeUpdate();
			}
			if (!getDataTable().equals("AM_UserPasswordTable")) {
				if (EnterpriseUtil.isAdminServer()) {
					try {
						handleMASSYNCHDETAILS(Integer.parseInt(getEntityValueId()), actionType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(updatePs);
			AMConnectionPool.closePreparedStatement(insertPs);
		}
		return true;

	}

	/**
	 * Deletes the entity row by primary key and every mapping row that points at it in this table,
	 * then syncs DELETE_LOCATION on an admin server. For the user table nothing is deleted and
	 * true is still returned.
	 */
	public boolean deleteEntity() {

		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			if (!this.getDataTable().equals("AM_UserPasswordTable")) {        //No I18N
				ps = AMConnectionPool.getPreparedStatement("delete from " + this.getDataTable() + " where " + this.getEntityPrimaryKey() + "=?");//No i18N
				ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
				ps.executeUpdate();

				ps1 = AMConnectionPool.getPreparedStatement("delete from  AM_MYFIELDS_ENTITYDATA   where  VALUEID=? and DATATABLE=?");//No i18N
				ps1.setInt(1, Integer.parseInt(this.getEntityValueId()));
				ps1.setString(2, this.getDataTable());
				ps1.executeUpdate();
				if (EnterpriseUtil.isAdminServer()) {
					try {
						handleMASSYNCHDETAILS(Integer.parseInt(getEntityValueId()), "DELETE_LOCATION");//No i18N
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		return true;
	}

	/**
	 * Deletes a field's metadata, its template values, and the rows keyed by FIELDID in the list
	 * table for type 2 or the text table otherwise. Field ids in the fixed exclusion list return
	 * no row, so nothing is deleted and true is returned, as for an unknown id. A non-numeric id
	 * gives false.
	 */
	public static boolean deleteField(String fieldid) {
		int fieldType = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean status = true;
		try {
			ps = AMConnectionPool.getPreparedStatement("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID=? AND FIELDID NOT IN (1,2,3,4,5,6,201,202,221,222,223,224,225,226,227)");//No i18N
			ps.setInt(1, Integer.parseInt(fieldid));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				fieldType = rs.getInt("FIELDTYPE");
				// The same variable is reused for each statement, so each is closed before the
				// next is prepared.
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("delete from AM_MYFIELDS_METADATA  where FIELDID=?");
				ps.setInt(1, Integer.parseInt(fieldid));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("delete from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?");
				ps.setInt(1, Integer.parseInt(fieldid));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				String tableName = MyFieldUtil.FieldMETA.TEXT.getTableName();
				if (fieldType == 2) {
					tableName = MyFieldUtil.FieldMETA.LIST.getTableName();
				}
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + tableName + " WHERE FIELDID = ? ");
				ps.setInt(1, Integer.parseInt(fieldid));
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return status;
	}

	/**
	 * Inserts every enumeration value of the field into AM_MYFIELDS_TEMPLATEDATA as one batch,
	 * then syncs on an admin server. Locally, ids run on from the starting value: if
	 * DBQueryUtil.getIncrementedID returns 40 the values get 40, 41, 42. With fromAdminServer the
	 * ids are taken by position from the field's value id list.
	 */
	public static boolean addToEnumeration(SingleMyField singleField, boolean fromAdminServer, String actionType) {
		PreparedStatement enumPs = null;
		try {
			String enumQuery;
			int valueid = DBQueryUtil.getIncrementedID("VALUEID", "AM_MYFIELDS_TEMPLATEDATA") - 1;//No i18N
			int fieldid = singleField.getFieldid();
			String enumvalue;
			ArrayList<String> enumList = singleField.getEnumerationList();
			ArrayList<String> enumValueIdList = singleField.getEnumerationValueIdList();
			if (enumList.size() > 0) {
				enumQuery = "insert into AM_MYFIELDS_TEMPLATEDATA (VALUEID,FIELDID,VALUE) values(?,?,?)";//No i18N
				enumPs = AMConnectionPool.getPreparedStatement(enumQuery);
				for (int i = 0; i < enumList.size(); i++) {
					if (!fromAdminServer) {
						valueid = valueid + 1;
					} else {
						if (!enumValueIdList.isEmpty()) {
							valueid = Integer.parseInt(enumValueIdList.get(i));
						}
					}
					enumvalue = enumList.get(i);
					enumPs.setInt(1, valueid);
					enumPs.setInt(2, fieldid);
					enumPs.setString(3, enumvalue);
					enumPs.addBatch();
				}
				AMConnectionPool.executeBatchandClose(enumPs);
			}
			if (EnterpriseUtil.isAdminServer()) {
				try {
					handleMASSYNCHDETAILS(fieldid, actionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(enumPs);
		}
		return true;
	}

	/**
	 * Creates a field from the first SingleMyField of the group only: one metadata row with
	 * ENABLED 1, then enumeration values for list boxes or a CREATE sync on admin servers for
	 * other types. For list boxes the returned status becomes the result of addToEnumeration.
	 */
	public static boolean addNewField(MyFields newField) throws Exception {
		int fieldid = -1;
		String displayname, dataType, description;
		int fieldType;
		SingleMyField singlefield;
		boolean status = true;
		String isPii;
		String aliasname;
		String dataTable;
		try {
			String insertQuery;
			ArrayList<SingleMyField> fieldlist = newField.getFieldList();
			if (fieldlist.size() > 0) {
				singlefield = fieldlist.get(0);
				fieldid = singlefield.getFieldid();
				displayname = singlefield.getDisplayName();
				dataType = singlefield.getDataType();
				fieldType = singlefield.getFieldType();
				// Text and large-text fields take their data type from MyFieldUtil instead of the
				// one on the field.
				if (fieldType == MyFieldUtil.FieldMETA.TEXT.getTypeId() || fieldType == MyFieldUtil.FieldMETA.LARGE_TEXT.getTypeId()) {
					dataType = MyFieldUtil.getDataTypeForTextFields();
				}
				description = singlefield.getDescription();
				isPii = String.valueOf(singlefield.getIsPii());
				aliasname = "";
				if (singlefield.getAliasName() != null) {
					aliasname = singlefield.getAliasName();
				}
				dataTable = "";
				if (singlefield.getDataTable() != null) {
					dataTable = singlefield.getDataTable();
				}
				PreparedStatement ps1 = null;
				try {
					// Nine values are bound by position, so the column order of
					// AM_MYFIELDS_METADATA must match this binding order.
					insertQuery = "insert into AM_MYFIELDS_METADATA values(?,?,?,?,?,?,?,?,?)";//No i18N
					ps1 = AMConnectionPool.getPreparedStatement(insertQuery);
					ps1.setInt(1, fieldid);
					ps1.setString(2, aliasname);
					ps1.setString(3, displayname);
					ps1.setString(4, description);
					ps1.setString(5, dataType);
					ps1.setInt(6, fieldType);
					ps1.setString(7, dataTable);
					ps1.setInt(8, 1);
					ps1.setString(9, isPii);
					ps1.executeUpdate();
				} catch (Exception e) {
					e.printStackTrace();
					status = false;
				} finally {
					AMConnectionPool.closePreparedStatement(ps1);
				}

				if (fieldType == listbox) {
					status = addToEnumeration(singlefield, false, "CREATE");
				} else {
					if (EnterpriseUtil.isAdminServer()) {
						handleMASSYNCHDETAILS(fieldid, "CREATE");
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;

	}

	/**
	 * Hands the field id and action name to MyFieldSyncUtil; callers in this class catch and print
	 * its exceptions.
	 */
	public static void handleMASSYNCHDETAILS(int fieldId, String actionType) throws SQLException {
		MyFieldSyncUtil.SyncFieldToManagedServer(fieldId, actionType);
	}

	/**
	 * Returns [valueid, localized value] pairs for the field's template values in database order,
	 * since the query has no ORDER BY; a non-numeric id gives an empty list.
	 */
	public static ArrayList<ArrayList<String>> getEntryForEnumeration(String fieldid) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<ArrayList<String>> enumValues = new ArrayList<ArrayList<String>>();
		try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE,VALUEID from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?");//No i18N
			ps.setInt(1, Integer.parseInt(fieldid));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(rs.getString("VALUEID"));//No i18N
				list.add(FormatUtil.getString(rs.getString("VALUE")));//No i18N
				enumValues.add(list);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return enumValues;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return enumValues;
	}

	/**
	 * Appends ancestor ids to molist; the order is whatever ParentChildRelationalUtil produces,
	 * and callers treat earlier entries as nearer ancestors when they stop at the first hit.
	 */
	public static void getParentIDs(Vector<String> molist, String resourceid) {
		ParentChildRelationalUtil.getAllParentIds(molist, resourceid);
	}

	/**
	 * Builds "<display name> - <value>", both localized, for one template value id; unknown or
	 * non-numeric ids give "".
	 */
	public static String customFieldAlarmHeader(String valueid) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String header = "";
		try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE,DISPLAYNAME from AM_MYFIELDS_TEMPLATEDATA, AM_MYFIELDS_METADATA where VALUEID=? and AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID");//No i18N
			ps.setInt(1, Integer.parseInt(valueid));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				header = FormatUtil.getString(rs.getString("DISPLAYNAME")) + " - " + FormatUtil.getString(rs.getString("VALUE"));//No i18N//No i18N
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return header;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return header;
	}

	/**
	 * Takes "COLUMN$value" and returns a label and value pair. The input must contain "$", since
	 * the parsing runs before the try. Example: "VALUEID$12" with a non-entity field returns the
	 * field's display name and the text of template value 12. For entitySelect fields the entity
	 * table and id column come from entity metadata and COLUMN is read from the row whose id
	 * equals value.
	 */
	public static HashMap<String, String> reportValues(String customfieldvalue) {
		String parsedColumnName = customfieldvalue.substring(0, customfieldvalue.indexOf("$"));
		String columnName = AMSecurityUtil.matchColumnNamePattern(parsedColumnName);
		String columnValue = customfieldvalue.substring(customfieldvalue.indexOf("$") + 1);
		HashMap<String, String> hash = new HashMap<String, String>();
		ResultSet rs = null, rs1 = null;
		PreparedStatement ps = null, ps1 = null;
		try {
			HashMap<String, Integer> metadatavalues = getFieldType(columnName);
			// An unknown alias leaves the map empty; unboxing the missing entry then throws and
			// the outer catch returns the empty result.
			int fieldtype = metadatavalues.get("fieldType");//No i18N
			if (fieldtype != 5) {
				ps = AMConnectionPool.getPreparedStatement("select DISPLAYNAME, VALUE from AM_MYFIELDS_METADATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=?");//No i18N
				ps.setInt(1, Integer.parseInt(columnValue.trim()));
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {

					hash.put("label", FormatUtil.getString(rs.getString("DISPLAYNAME")));//No i18N
					hash.put("value", FormatUtil.getString(rs.getString("VALUE")));//No i18N
				}
			} else {
				PreparedStatement entityPs = null;
				ResultSet entityset = null;
				int fieldid = metadatavalues.get("fieldId");//No i18N
				try {
					String idcolumn = null, datatable = null, displayname = null;
					entityPs = AMConnectionPool.getPreparedStatement("select AM_MYFIELDS_METADATA.DISPLAYNAME,TEMPLATETABLE,IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_ENTITY_METADATA.FIELDID and AM_MYFIELDS_METADATA.FIELDID=?");//No i18N
					entityPs.setInt(1, fieldid);
					entityset = AMConnectionPool.executeQuery(entityPs);
					if (entityset.next()) {
						idcolumn = AMSecurityUtil.matchColumnNamePattern(entityset.getString("IDCOLUMN"));//No i18N
						datatable = AMSecurityUtil.matchTableNamePattern(entityset.getString("TEMPLATETABLE"));//No i18N
						displayname = entityset.getString("DISPLAYNAME");//No i18N
					}
					try {
						ps1 = AMConnectionPool.getPreparedStatement("select " + columnName + " from " + datatable + " where " + idcolumn + "=?");//No i18N
						// The id is bound using the id column's own type, looked up through
						// DBUtil.
						preparedStatementDynamicColumnSetter(ps1, 1, datatable, idcolumn, columnValue);
						rs1 = AMConnectionPool.executeQuery(ps1);
						if (rs1.next()) {
							hash.put("label", FormatUtil.getString(displayname));//No i18N
							hash.put("value", FormatUtil.getString(rs1.getString(columnName)));//No i18N
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(entityset, entityPs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return hash;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return hash;
	}

	/**
	 * Delegates with fieldID -1, so the field type comes only from the alias lookup.
	 */
	public static HashMap<String, String> customCondition(String customValue, String customID, String resourceid, boolean isCondForPS) {
		return customCondition(customValue, customID, resourceid, false, -1);
	}

	/**
	 * Builds SQL fragments that filter managed objects by a custom field value, keyed by name:
	 * join clause, clauses for resources without a value, a subquery reading a resource's value,
	 * clauses with one "?" for the value, and the column type for binding it. LOCATION_NAME,
	 * USERNAME and aliases containing "VALUEID" get full sets; other aliases only the basic four
	 * keys. Unknown aliases give an empty map.
	 */
	public static HashMap<String, String> customCondition(String customValue, String customID, String resourceid, boolean isCondForPS, int fieldID) {
		
		HashMap<String, String> customFieldConMap = new HashMap<String, String>();
		try {
			Long resid = AMSecurityUtil.parseLong(resourceid);
			// The alias is pattern-checked because it is concatenated into the returned fragments;
			// a null result aborts through the catch with an empty map.
			customValue = AMSecurityUtil.matchTableNamePattern(customValue);
			if (customValue == null) {
				throw new Exception("The datable value is not valid::" + customValue);
			}
			HashMap<String, Integer> fieldValues = MyFields.getFieldType(customValue);
			if (fieldValues.isEmpty()) {
				return customFieldConMap;
			}
			int fieldtype = fieldValues.get("fieldType");//No i18N
			int fieldId = fieldValues.get("fieldId");//No i18N
			customFieldConMap.put("fieldtype", String.valueOf(fieldtype));
			customFieldConMap.put("fieldid", String.valueOf(fieldId));
			customFieldConMap.put("customFieldColumn", customValue);
			customFieldConMap.put("customFieldValue", customID);
			String cfdt = "customFieldDataType";
			if (customValue.equals("LOCATION_NAME")) {
				customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LOCATION");
				customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
				// The entity id is parsed to a long before being inlined into the join.
				customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' join AM_MYFIELDS_LOCATION on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_MYFIELDS_LOCATION.LOCATIONID and AM_MYFIELDS_LOCATION.LOCATIONID = " + AMSecurityUtil.parseLong(customID));
				customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
				customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
				customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' and " + "AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resid);
				customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'  and AM_MYFIELDS_ENTITYDATA.VALUEID=?");
				customFieldConMap.put("qryCon", "and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' AND AM_MYFIELDS_ENTITYDATA.VALUEID=?");
				customFieldConMap.put(cfdt, DBUtil.getColumnDataType("AM_MYFIELDS_ENTITYDATA", "VALUEID"));
			} else if (customValue.equals("USERNAME")) {
				customFieldConMap.put("fieldsDataTable", "AM_UserPasswordTable");
				customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
				customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' join AM_UserPasswordTable on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID = " + AMSecurityUtil.parseLong(customID));
				customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
				customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable ')");
				customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where " + "AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resid);
				customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'  and AM_MYFIELDS_ENTITYDATA.VALUEID=?");
				customFieldConMap.put("qryCon", "and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' AND AM_MYFIELDS_ENTITYDATA.VALUEID=?");
				customFieldConMap.put(cfdt, DBUtil.getColumnDataType("AM_MYFIELDS_ENTITYDATA", "VALUEID"));
			} else if ((customValue.indexOf("VALUEID")) != -1) {
				// A supplied field id replaces the type and id found by alias in both the map and
				// the table choice below.
				if (fieldID != -1) {
					fieldtype = MyFieldUtil.getFieldType(fieldID);
					customFieldConMap.put("fieldtype", String.valueOf(fieldtype));
					customFieldConMap.put("fieldid", String.valueOf(fieldID));
				}
				String tableName = "";
				String aliasName = "";
				// List-type fields use their own table and value column from MyFieldUtil; every
				// other type uses the label table's value column. Only the label case restricts
				// "groupmonitors" to resources without a row.
				if (MyFieldUtil.isListTypeField(fieldtype)) {
					tableName = MyFieldUtil.getTableNameByFieldType(fieldtype);
					aliasName = MyFieldUtil.getAliasNameByFieldType(fieldtype);
				} else {
					tableName = MyFieldUtil.FieldMETA.LABEL.getTableName();
					aliasName = MyFieldUtil.FieldMETA.LABEL.getValueAliasName();
				}
				customFieldConMap.put("customFieldColumn", aliasName);
				customFieldConMap.put("customFieldValue", customID);
				customFieldConMap.put("fieldsDataTable", tableName);
				customFieldConMap.put("groupTable", tableName);
				customFieldConMap.put("dataTable", "left outer join " + tableName + " on  " + tableName + ".RESOURCEID=AM_ManagedObject.RESOURCEID");
				customFieldConMap.put("groupalerts", "AND " + tableName + ".RESOURCEID IS NULL");
				if (MyFieldUtil.isListTypeField(fieldtype)) {
					customFieldConMap.put("groupmonitors", "");
				} else {
					customFieldConMap.put("groupmonitors", "and " + tableName + ".RESOURCEID IS NULL");
				}
				customFieldConMap.put("customvalue", "select " + aliasName + " from " + tableName + " where " + tableName + ".RESOURCEID=" + resid);
				customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID and " + tableName + "." + aliasName + " = ? ");
				customFieldConMap.put("qryCon", "and " + tableName + "." + aliasName + "=?");
				customFieldConMap.put(cfdt, DBUtil.getColumnDataType(tableName, aliasName));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return customFieldConMap;
	}

	/**
	 * Returns the decode expression from DBQueryUtil.decodeToString for PII columns and the plain
	 * column name otherwise.
	 */
	private static String checkIfIsPII(String columnName, boolean isPII, String datatype) {
		if (isPII) {
			return DBQueryUtil.decodeToString(columnName, datatype);
		}
		return columnName;
	}

	/**
	 * Returns the field type, field id, PII flag and text flag of the field with the given alias name.
	 */
	public static HashMap<String, Integer> getFieldType(String aliasName) {
		HashMap<String, Integer> returnType = new HashMap<String, Integer>();
		PreparedStatement ps = null;
		String typeQuery = "select FIELDTYPE,FIELDID,ISPII,DATATYPE from AM_MYFIELDS_METADATA where ALIASNAME=?";//No i18N
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(typeQuery);
			ps.setString(1, aliasName);
			rs = ps.executeQuery();
			// When several fields share the alias the last row wins; isPII is 1 only for the exact
			// string "true", while textType compares "text" without regard to case.
			while (rs.next()) {
				returnType.put("fieldType", rs.getInt("FIELDTYPE"));//No i18N
				returnType.put("fieldId", rs.getInt("FIELDID"));//No i18N
				returnType.put("isPII", "true".equals(rs.getString("ISPII")) ? 1 : 0);//No i18N
				returnType.put("textType", "text".equalsIgnoreCase(rs.getString("DATATYPE")) ? 1 : 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return returnType;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return returnType;
	}

	/**
	 * Depth-first collection of the non-group descendants of resourceid into resids. Children
	 * listed by subQuery, which is inserted as raw SQL, are skipped together with their subtrees.
	 * Group children (TYPE "HAI") are descended into but not added, and other ids are added once.
	 */
	public static void getAllChildforMyFields(Vector<String> resids, String resourceid, String subQuery) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> subgroupIds = new ArrayList<String>();
		try {
			ps = AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID NOT IN (" + subQuery + ")");
			ps.setLong(1, AMSecurityUtil.parseLong(resourceid));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String type = rs.getString("TYPE");
				String resId = String.valueOf(rs.getLong("CHILDID"));
				if (type.equals("HAI")) {
					subgroupIds.add(rs.getString("CHILDID"));
				} else {
					if (!resids.contains(resId)) {
						resids.add(resId);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Recursion happens after the statement is closed, so at most one statement is open at a
		// time however deep the tree.
		for (String haid : subgroupIds) {
			getAllChildforMyFields(resids, haid, subQuery);
		}
	}

	/**
	 * Returns the given parents first when addParent is set, followed by their child ids from
	 * AM_EUM_PARENTCHILD_MAPPING; on error the ids gathered so far are returned.
	 */
	public static ArrayList<String> getEumChildIdsFromParentMonIds(boolean addParent, ArrayList<String> parentIdList) {
		ResultSet eumRs = null;
		ArrayList<String> finalResIdList = new ArrayList<String>();
		if (addParent) {
			finalResIdList.addAll(parentIdList);
		}
		String childQuery = "select CHILDID from AM_EUM_PARENTCHILD_MAPPING where " + Constants.getCondition("PARENTID", new Vector<String>(parentIdList));
		try {
			eumRs = AMConnectionPool.executeQueryStmt(childQuery);
			while (eumRs.next()) {
				finalResIdList.add(String.valueOf(eumRs.getLong("CHILDID")));
			}
		} catch (Exception childEx) {
			childEx.printStackTrace();
			return finalResIdList;
		} finally {
			AMConnectionPool.closeStatement(eumRs);
		}
		return finalResIdList;
	}

	/**
	 * Returns -1 when the field is missing, the id is non-numeric or the query fails.
	 */
	public static int getCustomFieldType(String fieldid) {
		int fieldType = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID=?");//No i18N
			ps.setInt(1, Integer.parseInt(fieldid));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				fieldType = rs.getInt("FIELDTYPE");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return fieldType;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return fieldType;
	}

	// Urgency (field 3) and impact (field 2) assigned to the resource; "isparent" tells whether any value was found
	private static HashMap<String, String> customFieldexecute(String resourceid) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, String> returnFields = new HashMap<String, String>();
		try {
			String query = "select AM_MYFIELDS_TEMPLATEDATA.VALUE, AM_MYFIELDS_TEMPLATEDATA.VALUEID , AM_MYFIELDS_TEMPLATEDATA.FIELDID from AM_MYFIELDS_METADATA, AM_MYFIELDS_SYSTEMDATA,AM_MYFIELDS_TEMPLATEDATA where " +
					"AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and (AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_URGENCY or AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_IMPACT ) and AM_MYFIELDS_SYSTEMDATA.RESOURCEID=?";
			int fieldid = -1;
			int valueid = -1;
			String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
			String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
			String hasValue = "no";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, Integer.parseInt(resourceid));
			rs = AMConnectionPool.executeQuery(ps);
			// Rows for both fields may arrive; for each field the last row read wins, and
			// "isparent" becomes "yes" as soon as any row exists.
			while (rs.next()) {
				hasValue = "yes";
				fieldid = rs.getInt("FIELDID");
				valueid = rs.getInt("VALUEID");
				if (fieldid == 3) {
					// Values with a value id below 9 are passed through FormatUtil.getString;
					// higher ids are used verbatim.
					if (valueid < 9) {
						urgency = FormatUtil.getString(rs.getString("VALUE"));
					} else {
						urgency = rs.getString("VALUE");
					}
				} else if (fieldid == 2) {
					if (valueid < 9) {
						impact = FormatUtil.getString(rs.getString("VALUE"));
					} else {
						impact = rs.getString("VALUE");
					}
				}
			}
			returnFields.put("impact", impact);
			returnFields.put("urgency", urgency);
			returnFields.put("isparent", hasValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			return returnFields;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return returnFields;
	}

	/**
	 * Returns label, urgency, impact and haslabel/hasimpact/hasurgency flags for alarm details.
	 * Urgency and impact come from the resource, or from the first ancestor that has either one;
	 * labels from the resource and all ancestors are joined with ", ". Anything not found stays as
	 * the localized "not assigned" text.
	 */
	public static HashMap<String, String> customFieldforAlarms(String resid) {

		HashMap<String, String> values = new HashMap<String, String>();
		String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String label = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
		String hasLabel = "false";
		String hasImpact = "false";
		String hasUrgency = "false";
		ResultSet rs = null;
		StringBuilder labelValue = new StringBuilder();
		try {
			//Check which of the label, impact and urgency fields are enabled
			int fieldId;
			rs = AMConnectionPool.executeQueryStmt("select FIELDID from AM_MYFIELDS_METADATA where FIELDID in (1,2,3) and enabled = 1");//No i18N
			while (rs.next()) {
				fieldId = rs.getInt("FIELDID");
				if (fieldId == 1) {
					hasLabel = "true";
				} else if (fieldId == 2) {
					hasImpact = "true";
				} else {
					hasUrgency = "true";
				}
			}
			AMConnectionPool.closeStatement(rs);
			rs = null;
			//get resource's parent
			Vector<String> parentIds = new Vector<String>();
			MyFields.getParentIDs(parentIds, resid);
			// The == checks match because these variables only ever hold the interned literals
			// "true" or "false".
			if (hasUrgency == "true" || hasImpact == "true") {
				HashMap<String, String> returnedValue = customFieldexecute(resid);
				String hasValue = returnedValue.get("isparent");//No i18N
				if (hasValue != null && hasValue.equals("no")) {//No i18N
					// The first ancestor with any value supplies both urgency and impact, even
					// when it has only one of them.
					for (int i = 0; i < parentIds.size(); i++) {
						returnedValue = customFieldexecute(parentIds.get(i));
						if (returnedValue.get("isparent") != null && returnedValue.get("isparent").equals("no")) {//No i18N
							continue;
						} else {
							urgency = returnedValue.get("urgency");//No i18N
							impact = returnedValue.get("impact");//No i18N
							break;
						}
					}
				} else {
					urgency = returnedValue.get("urgency");//No i18N
					impact = returnedValue.get("impact");//No i18N
				}
			}
			// The resource is appended after its ancestors so the label query covers all of them
			// in one IN list.
			parentIds.add(resid);
			if (hasLabel == "true") {
				StringBuilder parentResourceId = new StringBuilder();
				for (int j = 0; j < parentIds.size(); j++) {
					parentResourceId.append(parentIds.get(j) + ",");
				}
				if (parentResourceId.length() > 0) {
					parentResourceId.deleteCharAt(parentResourceId.length() - 1);
				}

				rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA, AM_MYFIELDS_LABELDATA, AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_LABELDATA.VALUEID=AM_MYFIELDS_TEMPLATEDATA.VALUEID" + " " + " and AM_MYFIELDS_LABELDATA.RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(parentResourceId.toString()) + ")");//No i18N//No i18N//No i18N
				while (rs.next()) {
					labelValue.append(FormatUtil.getString(rs.getString("VALUE")) + ", ");//No i18N
				}
				if (labelValue.length() > 0) {
					// Drops the last ", ", so labels Web and DB give "Web, DB".
					labelValue.delete(labelValue.length() - 2, labelValue.length());
					label = labelValue.toString();
				}
			}
			values.put("label", label);//No i18N
			values.put("urgency", urgency);//No i18N
			values.put("impact", impact);//No i18N
			values.put("haslabel", hasLabel);//No i18N
			values.put("hasimpact", hasImpact);//No i18N
			values.put("hasurgency", hasUrgency);//No i18N

		} catch (Exception ex) {
			ex.printStackTrace();
			return values;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return values;

	}

	/**
	 * Array form of customFieldResourceIDs, same order.
	 */
	public static String[] getcustomFieldResidinArray(String customfieldvalue, String resourcetype) {
		List<String> resids = customFieldResourceIDs(customfieldvalue, resourcetype);
		String[] resourceids = resids.toArray(new String[resids.size()]);
		return resourceids;
	}

	/**
	 * Vector form of customFieldResourceIDs, same order.
	 */
	public static Vector<String> getcustomFieldResidinVector(String customfieldvalue, String resourcetype) {
		Vector<String> v = new Vector<String>();
		List<String> resids = customFieldResourceIDs(customfieldvalue, resourcetype);
		Iterator<String> it = resids.iterator();
		while (it.hasNext()) {
			v.add(it.next());
		}
		return v;
	}

	/**
	 * Takes "ALIAS$valueid" and returns resources holding that value whose subgroup passes the
	 * type filter, then descendants of groups holding it that pass the filter and have no own row
	 * in the data table. resourceType uses "','" between types, as in "SYS','DBS", so it can be
	 * split and bound.
	 */
	public static List<String> customFieldResourceIDs(String customFieldValue, String resourceType) {
		String columnName = null;
		String columnValue = null;
		ResultSet rs = null, rs1 = null, rs2 = null;
		List<String> cfresourceids = new ArrayList<String>();
		Vector<String> childresids = new Vector<String>();
		Vector<String> resids = new Vector<String>();
		String[] resourceTypes = resourceType.split("','");
		PreparedStatement ps = null, ps1 = null, ps2 = null;
		try {
			columnName = customFieldValue.substring(0, customFieldValue.indexOf('$'));
			columnValue = customFieldValue.substring(customFieldValue.indexOf('$') + 1);
			String dataTable;
			String qrycon;
			String customValue;
			String customFieldDataType;
			int fieldID = MyFieldUtil.getFieldIDByValueID(Integer.parseInt(columnValue.trim()));
			HashMap<String, String> cfcondition = MyFields.customCondition(columnName, columnValue, null, true, fieldID);
			dataTable = cfcondition.get("groupTable");
			qrycon = cfcondition.get("qryCon");
			customValue = cfcondition.get("customFieldValue");
			customFieldDataType = cfcondition.get("customFieldDataType");
			String typeCondition = "";
			// "HAI" filters on the given types; "All" excludes only HAI, binding "HAI" into the
			// single slot; other types must match the list and must not be HAI. Example: "All"
			// splits to ["All"], which is replaced by "HAI" for binding.
			if (resourceType.equals("HAI")) {
				typeCondition = " and AM_ManagedResourceType.SUBGROUP " + " " + DBQueryUtil.getInPreparedStmt(resourceTypes.length);//No i18N//No i18N
			} else if (resourceType.equals("All")) {
				typeCondition = " and AM_ManagedResourceType.SUBGROUP != ? ";//No i18N//No i18N
				resourceTypes[0] = "HAI";//No i18N
			} else {
				typeCondition = " and AM_ManagedResourceType.SUBGROUP " + DBQueryUtil.getInPreparedStmt(resourceTypes.length) + "" + " and AM_ManagedResourceType.SUBGROUP != 'HAI' ";//No i18N//No i18N//No i18N
			}
			String query = "select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType "//No i18N
					+ " where AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition
					+ qrycon;//No i18N//No i18N
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceTypes.length; i++) {
				ps.setString(i + 1, resourceTypes[i]);
			}
			// The value placeholder follows the type placeholders and is bound with the column
			// type taken from customCondition.
			preparedStatementDynamicColumnSetter(ps, resourceTypes.length + 1, customFieldDataType, customValue);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				cfresourceids.add(String.valueOf(rs.getLong("RESOURCEID")));
				resids.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
			ps1 = AMConnectionPool.getPreparedStatement("select " + dataTable + ".RESOURCEID from " + dataTable + ", AM_ManagedObject where AM_ManagedObject.type='HAI' and " + "AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID " + qrycon);//No i18N//No i18N
			preparedStatementDynamicColumnSetter(ps1, 1, customFieldDataType, customValue);
			rs1 = AMConnectionPool.executeQuery(ps1);
			while (rs1.next()) {
				ParentChildRelationalUtil.getAllChildMapper(childresids, rs1.getString("RESOURCEID"));
			}
			ps2 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + " and " + DBUtil.getCondition("RESOURCEID", childresids)//No i18N//No i18N//No i18N
					+ " and RESOURCEID not in (select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType " + " where AM_ManagedObject.RESOURCEID=" + dataTable //No i18N
					+ ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + ")");//No i18N//No i18N
			// The type filter appears twice in this query, so the types are bound twice by cycling
			// with the modulo. Example: two types bind A, B, A, B at indexes 1 to 4.
			for (int i = 0; i < (resourceTypes.length) * 2; i++) {
				ps2.setString(i + 1, resourceTypes[i % (resourceTypes.length)]);
			}
			rs2 = AMConnectionPool.executeQuery(ps2);
			while (rs2.next()) {
				cfresourceids.add(String.valueOf(rs2.getLong("RESOURCEID")));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return cfresourceids;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
		return cfresourceids;
	}

	/**
	 * Joins the ids with commas, filters them through getResourceIDsforCFReports and splits the
	 * result back. resourceids must be non-empty, and an empty filter result yields a one-element
	 * list holding "".
	 */
	public static ArrayList<String> customFieldMonitorforHAID(String haid, ArrayList<String> resourceids, String columnValue) {
		StringBuilder resids = new StringBuilder();
		for (int i = 0; i < resourceids.size(); i++) {
			resids.append(resourceids.get(i) + ",");
		}
		resids.deleteCharAt(resids.length() - 1);
		String mgresids = MyFields.getResourceIDsforCFReports(haid, resids.toString(), columnValue);
		ArrayList<String> res = new ArrayList<String>();
		String[] mgresource = mgresids.split(",");
		for (int j = 0; j < mgresource.length; j++) {
			res.add(mgresource[j]);
		}
		return res;
	}

	/**
	 * For "COLUMN$value" input, returns "" unless the group haid itself holds the value; otherwise
	 * keeps the ids whose row holds the same value or that have no row. Example: ids "4,5,6" where
	 * 4 holds 12, 5 holds 9 and 6 has no row, with value 12, give "4,6". Input without "$" is
	 * returned unchanged.
	 */
	public static String getResourceIDsforCFReports(String haid, String resourceids, String colValue) {
		String columnName = null;
		String columnValue = null;
		StringBuilder resids = new StringBuilder();

		if (colValue.contains("$")) {

			columnName = AMSecurityUtil.matchColumnNamePattern(colValue.substring(0, colValue.indexOf('$')));
			columnValue = colValue.substring(colValue.indexOf('$') + 1);
			ResultSet rs = null;
			try {
				ArrayList<String> monitorids = new ArrayList<String>();
				HashMap<String, String> condition = MyFields.customCondition(columnName, columnValue, haid, true);
				String query = condition.get("customvalue");
				String dataTable = condition.get("groupTable");
				// The value is quoted with single quotes doubled before being appended to the
				// subquery from customCondition.
				query = query + " and " + columnName + "='" + columnValue.replace("'", "''") + "'";//No i18N

				rs = AMConnectionPool.executeQueryStmt(query);
				if (!rs.next()) {
					resourceids = "";
				} else {

					//select only monitors which has same field value
					query = "select RESOURCEID," + columnName + " from " + dataTable + " where RESOURCEID IN (" + AMSecurityUtil.getLongArrayasString(resourceids) + ")";//No i18N

					AMConnectionPool.closeResultSet(rs);
					rs = null;
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						String resourceid = rs.getString("RESOURCEID");
						String value = rs.getString(2);
						if (!value.equals(columnValue)) {
							monitorids.add(resourceid);
						}
					}
					String[] splitresourceids = resourceids.split(",");
					for (int i = 0; i < splitresourceids.length; i++) {
						String singleresid = splitresourceids[i];
						if (!monitorids.contains(singleresid)) {
							resids.append(singleresid + ",");
						}
					}
					resids.deleteCharAt(resids.length() - 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			}
			return resids.toString();
		} else {

			return resourceids;
		}
	}

	/**
	 * Returns monitor groups (AM_HOLISTICAPPLICATION TYPE 0) that hold the "ALIAS$valueid" value.
	 * Privileged users only see groups they own, matched by their remote user name.
	 */
	public static ArrayList<String> customFieldsMGs(HttpServletRequest request, String customValue) {
		ArrayList<String> MGhaids = new ArrayList<String>();
		String columnName = null, columnValue = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			columnName = customValue.substring(0, customValue.indexOf('$'));
			columnValue = customValue.substring(customValue.indexOf('$') + 1);
			int valueID = Integer.parseInt(columnValue.trim());
			int fieldID = MyFieldUtil.getFieldIDByValueID(valueID);
			HashMap<String, String> condition = MyFields.customCondition(columnName, columnValue, null, true, fieldID);
			String dataTable = condition.get("groupTable");
			String queryCon = condition.get("qryCon");
			String customFieldValue = condition.get("customFieldValue");
			String customFieldDataType = condition.get("customFieldDataType");
			String query = null;
			String user = request.getRemoteUser();
			int index = 0;
			if (Constants.isPrivilegedUser(request)) {
				query = "select " + dataTable + ".RESOURCEID from AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,"//No i18N
						+ dataTable + ",AM_UserPasswordTable" +//No i18N
						" where " + dataTable + ".RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and " +//No i18N
						"AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID  and AM_HOLISTICAPPLICATION.TYPE=0 and AM_UserPasswordTable.USERNAME=? " + queryCon;//No i18N
				ps = AMConnectionPool.getPreparedStatement(query);
				index++;
				ps.setString(index, user);
			} else {
				query = "select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_HOLISTICAPPLICATION" +//No i18N
						" where AM_HOLISTICAPPLICATION.HAID=" + dataTable + ".RESOURCEID and AM_HOLISTICAPPLICATION.TYPE=0 " + queryCon;//No i18N
				ps = AMConnectionPool.getPreparedStatement(query);
			}
			// index is 1 or 2 depending on whether the user name was bound first, so the value
			// always takes the last placeholder.
			index++;
			preparedStatementDynamicColumnSetter(ps, index, customFieldDataType, customFieldValue);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				MGhaids.add(rs.getString("RESOURCEID"));
			}
		} catch (Exception exe) {
			exe.printStackTrace();
			return MGhaids;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return MGhaids;
	}

	/**
	 * Returns the column maximum plus one, or 1 when the table is empty and the maximum is null.
	 * Example: a maximum of 41 gives 42. On an admin server only values below 10000000 are
	 * considered. -1 means the query failed or returned no row.
	 */
	public static int getIncrementedID(String columnName, String tablename) {
		int tableid = -1;
		ResultSet rs = null;
		try {
			String query = "select max(" + columnName + ")+1 as tableid from " + tablename; //No i18N
			if (EnterpriseUtil.isAdminServer()) {
				query = query + " where " + columnName + " < 10000000";
			}
			rs = AMConnectionPool.executeQueryStmt(query);     //No I18N
			if (rs.next()) {
				String val = rs.getString(1);
				if (val != null && !val.equals("NULL")) {
					tableid = Integer.parseInt(val);
				} else {
					tableid = 1;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return tableid;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return tableid;
	}

	/**
	 * Runs a caller query with exactly one value placeholder that selects RESOURCEID, and appends
	 * each resource's tree through JDK15Util.getAllChildsinTree to the returned builder.
	 */
	public static StringBuilder getCustomFieldMonitorsfromMG(String query, String customValue, String dataType) {
		StringBuilder resids = new StringBuilder();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			preparedStatementDynamicColumnSetter(ps, 1, dataType, customValue);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				JDK15Util.getAllChildsinTree(resids, rs.getString("RESOURCEID"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return resids;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resids;
	}

	/**
	 * Collects the ids in columnname from the caller query, bound with "customValue" and
	 * "customDataType" from condition, then adds their sub groups through getCustomFieldSubGroups;
	 * the contains check stops an id from being expanded twice.
	 */
	public static Vector<String> listMgSubGroups(String query, String datatable, String columnname, Map<String, String> condition) {
		Vector<String> getsubgroups = new Vector<String>();
		List<String> subhaids = new ArrayList<String>();
		String customValue = condition.get("customValue");
		String customDataType = condition.get("customDataType");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			preparedStatementDynamicColumnSetter(ps, 1, customDataType, customValue);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				subhaids.add(String.valueOf(rs.getLong(columnname)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		for (String subhaid : subhaids) {
			if (!getsubgroups.contains(subhaid)) {
				getsubgroups.add(subhaid);
				getCustomFieldSubGroups(getsubgroups, subhaid, datatable, condition);

			}
		}
		return getsubgroups;
	}

	/**
	 * Adds child groups (TYPE 'HAI') of mg that the subquery built from datatable and the
	 * "customQuery" fragment does not exclude, then recurses into each new one. The value
	 * placeholder is bound only when a "customQuery" fragment is present. The contains check keeps
	 * each group visited once, which also ends recursion on repeated ids.
	 */
	public static void getCustomFieldSubGroups(Vector<String> haids, String mg, String datatable, Map<String, String> condition) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> childIds = new ArrayList<String>();
		String customCondition = condition.get("customQuery");
		String customValue = condition.get("customValue");
		String customDataType = condition.get("customDataType");
		try {
			String query = "select AM_PARENTCHILDMAPPER.CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE= 'HAI' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + mg + " and AM_PARENTCHILDMAPPER.CHILDID NOT IN " + "(select AM_ManagedObject.RESOURCEID from " + datatable + ", AM_ManagedObject where " + datatable + ".RESOURCEID=" + mg + " " + customCondition + " )";//No i18N
			ps = AMConnectionPool.getPreparedStatement(query);
			if (customCondition != null) {
				preparedStatementDynamicColumnSetter(ps, 1, customDataType, customValue);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				childIds.add(String.valueOf(rs.getLong("CHILDID")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		for (String childid : childIds) {
			if (!haids.contains(childid)) {
				haids.add(childid);
				getCustomFieldSubGroups(haids, childid, datatable, condition);
			}
		}
	}

	/**
	 * @return List of Monitor Ids for the given custom field name and value
	 */
	public static List<String> getMonitorsforCustomField(String customFieldName, String customFieldValue) {
		List<String> ids = new ArrayList<String>();
		List<String> haids = new ArrayList<String>();
		try {
			AMLog.info("MyFields : Going to search for resources with Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue);//No i18N
			ResultSet rs = null;
			PreparedStatement ps1 = null;
			String dataTable = "AM_MYFIELDS_LABELDATA";
			String columnName = "VALUEID";//No i18N
			int valueId = 1;
			int fieldId = 1;
			String fieldname;
			String valueName;
			boolean fieldPresent = false, valuePresent = false;
			// Field names are compared after localizing names that start with "am.", so callers
			// pass the name as displayed; the first matching enabled type 0 or 2 field wins.
			String query = "select DISPLAYNAME, DATATABLE, ALIASNAME, FIELDID from AM_MYFIELDS_METADATA where (FIELDTYPE=0 or FIELDTYPE=2) and ENABLED=1";//No i18N
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					fieldname = (rs.getString("DISPLAYNAME").startsWith("am.")) ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : rs.getString("DISPLAYNAME");//No i18N//No i18N
					if (customFieldName.equals(fieldname)) {
						dataTable = AMSecurityUtil.matchTableNamePattern(rs.getString("DATATABLE"));
						columnName = AMSecurityUtil.matchColumnNamePattern(rs.getString("ALIASNAME"));//No i18N
						fieldId = rs.getInt("FIELDID");//No i18N
						fieldPresent = true;
						AMLog.info("MyFields : Matching data table name found for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Datatable name : " + dataTable + ", column name : " + columnName);//No i18N
						break;
					}
				}
			} catch (Exception e) {
				AMLog.debug("MyFields : Error occured while searching for matching datatable name for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Error Message : " + e.getMessage());//No i18N
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			if (fieldPresent) {

				query = "select VALUEID, VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?";//No i18N
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, fieldId);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						// Template values are matched the same way as field names, localizing
						// "am." keys before comparing.
						valueName = (rs.getString("VALUE").startsWith("am.")) ? FormatUtil.getString(rs.getString("VALUE")) : rs.getString("VALUE");//No i18N//No i18N
						if (valueName.equals(customFieldValue)) {
							valueId = rs.getInt("VALUEID");//No i18N
							valuePresent = true;
							AMLog.info("MyFields : Matching value name found for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Datatable name : " + dataTable + ", column name : " + columnName + ", valueId : " + valueId);//No i18N
							break;
						}
					}
				} catch (Exception e) {
					AMLog.debug("MyFields : Error occured while searching for custom field values in datatable : " + dataTable + ", column name : " + columnName + " for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Error Message : " + e.getMessage());//No i18N
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				Vector<String> temp = new Vector<String>();
				if (valuePresent) {
					query = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE from " + dataTable + ", AM_ManagedObject where " + columnName + "=? and AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID";//No i18N

					try {
						ps1 = AMConnectionPool.getPreparedStatement(query);
						ps1.setInt(1, valueId);
						rs = AMConnectionPool.executeQuery(ps1);
						while (rs.next()) {
							// Groups are collected separately so their descendants can be added
							// below; the group ids themselves stay in temp as well.
							if ("HAI".equalsIgnoreCase(rs.getString("TYPE"))) {
								haids.add(String.valueOf(rs.getLong("RESOURCEID")));//No i18N
							}
							temp.add(String.valueOf(rs.getLong("RESOURCEID")));
						}
						AMLog.info("MyFields : Matching monitors for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + " are : " + ids + " and matching monitor groups are : " + haids);//No i18N
					} catch (Exception e) {
						AMLog.debug("MyFields : Error occured while searching for resources in datatable : " + dataTable + ", column name : " + columnName + ", valueId : " + valueId + " for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Error Message : " + e.getMessage());//No i18N
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
					}
					if (haids.size() > 0) {
						for (String haid : haids) {
							// The subquery lists resources whose own value differs, so a
							// descendant holding a different value, and its subtree, is excluded
							// from the expansion.
							query = "select RESOURCEID from " + dataTable + " where " + columnName + "!='" + valueId + "'";//No i18N
							MyFields.getAllChildforMyFields(temp, haid, query);
						}
					}
					ids = new ArrayList<String>(temp);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("MyFields : Error occured while searching resources for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + ". Error Message : " + ex.getMessage());//No i18N
			ex.printStackTrace();
		}
		AMLog.info("MyFields : Matching resources for Custom Field Name : " + customFieldName + " and Custom Field Value : " + customFieldValue + " are : " + ids);//No i18N
		return ids;
	}

	/**
	 * Precomputes, independent of any resource type, the six-element list read by
	 * parseCustomFieldInfo: field key to {name, fieldid, labelalias, subgroup list}, field key to
	 * {name, fieldid, labelalias, childIds} for values held by groups, keys in field id order,
	 * quoted subgroup to quoted entity tables, then descendants of groups with a user mapping and
	 * with a location mapping. An error returns the elements added so far.
	 */
	public static ArrayList getDollarTagsforReports() {
		ResultSet rs = null;
		String query = null;
		String datatable = null;
		ArrayList overallDetails = new ArrayList();

		try {
			query = "select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA')  and FIELDTYPE in (2,0) and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID"; //No i18N
			rs = AMConnectionPool.executeQueryStmt(query);
			Map<Integer, String> data = new TreeMap<Integer, String>();
			while (rs.next()) {
				String columnName = AMSecurityUtil.matchColumnNamePattern(rs.getString("ALIASNAME"));//No i18N//No i18N
				data.put(rs.getInt("FIELDID"), columnName);
			}
			AMConnectionPool.closeStatement(rs);
			HashMap subAttributes = null;
			HashMap<String, HashMap> dataInfo = new HashMap<String, HashMap>();
			HashMap<String, HashMap> customFieldDetails = new HashMap<String, HashMap>();
			ArrayList<String> comKey = new ArrayList<String>();

			Iterator<Integer> it = data.keySet().iterator();
			while (it.hasNext()) {
				int fieldid = (int) it.next();
				String aliasname = data.get(fieldid);
				int fieldType = MyFieldUtil.getFieldType(fieldid);
				if (MyFieldUtil.isListTypeField(fieldType)) {
					// Only list-type fields use their own table; every other field reads the label
					// table.
					datatable = MyFieldUtil.getTableNameByFieldType(fieldType);
				} else {
					datatable = "AM_MYFIELDS_LABELDATA";
				}
				if (!SecurityUtil.isValidPattern(datatable, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
					throw new Exception("The datatable value is not valid::" + datatable);
				}
				if (!SecurityUtil.isValidPattern(aliasname, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
					throw new Exception("The aliasname value is not valid::" + aliasname);
				}
				query = "select distinct AM_ManagedResourceType.SUBGROUP,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " //No i18N
						+ datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable + "." + aliasname + " and "//No i18N
						+ "AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=" + fieldid;//No i18N//No i18N
				rs = AMConnectionPool.executeQueryStmt(query);
				ArrayList subGroup = new ArrayList();
				String dspName = null;
				while (rs.next()) {
					// Subgroups are stored quoted, as "'SYS'", to match the quoted items
					// parseCustomFieldInfo builds from the resource type.
					subGroup.add("'" + rs.getString("SUBGROUP") + "'");//No i18N
					dspName = rs.getString("DISPLAYNAME");//No i18N
				}
				AMConnectionPool.closeResultSet(rs);
				rs = null;
				// The key concatenates table, alias and field id, e.g. AM_MYFIELDS_LABELDATA +
				// VALUEID + 1, and ties the entries of the first two maps together.
				String completeKey = datatable + aliasname + fieldid;
				comKey.add(completeKey);
				subAttributes = new HashMap();
				if (subGroup.size() > 0) {
					subAttributes.put("name", FormatUtil.getString(dspName));//No i18N
					subAttributes.put("fieldid", "" + fieldid);//No i18N
					subAttributes.put("labelalias", aliasname);//No i18N
					subAttributes.put("subgroup", subGroup);//No i18N
					customFieldDetails.put(completeKey, subAttributes);
				}
				String name = null;
				Vector<String> childIds = new Vector<String>();
				HashMap resourceTypes = new HashMap();
				ArrayList<String> resIds = new ArrayList<String>();
				query = "select distinct AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " //No i18N
						+ datatable + ", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable + "." + aliasname + " and "//No i18N
						+ "AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID=" + fieldid;//No i18N//No i18N
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					resIds.add(rs.getString("RESOURCEID"));
					name = FormatUtil.getString(rs.getString("DISPLAYNAME"));//No i18N
				}
				AMConnectionPool.closeStatement(rs);
				for (String value : resIds) {
					ParentChildRelationalUtil.getAllChildMapper(childIds, value);
				}
				if (childIds.size() > 0) {
					subAttributes = new HashMap();
					subAttributes.put("name", name);//No i18N
					subAttributes.put("fieldid", "" + fieldid);//No i18N
					subAttributes.put("labelalias", aliasname);//No i18N
					subAttributes.put("childIds", childIds);//No i18N
					dataInfo.put(completeKey, subAttributes);
				}
			}
			overallDetails.add(customFieldDetails);
			overallDetails.add(dataInfo);
			overallDetails.add(comKey);
			query = "select distinct DATATABLE,AM_ManagedResourceType.SUBGROUP from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE";//No i18N
			HashMap<String, String> dataTableInfo = new HashMap<>();
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String key = "'" + rs.getString("SUBGROUP") + "'";//No i18N
				String value = null;
				if (!SecurityUtil.isValidPattern(rs.getString("DATATABLE"), MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
					throw new Exception("The tableName value is not valid::" + rs.getString("DATATABLE"));
				}
				// Entity tables for one subgroup accumulate as a quoted comma list, such as
				// 'AM_MYFIELDS_LOCATION','AM_UserPasswordTable'.
				if (dataTableInfo.containsKey(key)) {
					value = dataTableInfo.get(key) + ",'" + rs.getString("DATATABLE") + "'";//No i18N
				} else {
					value = "'" + rs.getString("DATATABLE") + "'";//No i18N
				}
				dataTableInfo.put(key, value);
			}
			AMConnectionPool.closeStatement(rs);
			overallDetails.add(dataTableInfo);
			Vector<String> userresids = new Vector<String>();
			String userquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";//No i18N
			rs = AMConnectionPool.executeQueryStmt(userquery);
			Set<Long> usesrIds = new HashSet<Long>();
			while (rs.next()) {
				usesrIds.add((long) (rs.getInt("RESOURCEID")));
			}
			AMConnectionPool.closeStatement(rs);
			if (usesrIds.size() > 0) {
				// All user-mapped groups are expanded in one call with the list overload of
				// getAllChildMapper.
				ParentChildRelationalUtil.getAllChildMapper(userresids, new ArrayList(usesrIds));
			}
			overallDetails.add(userresids);
			Vector<String> locatioinresids = new Vector<String>();
			String locationquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";//No i18N
			rs = AMConnectionPool.executeQueryStmt(locationquery);
			ArrayList<String> locationIds = new ArrayList<String>();
			while (rs.next()) {
				locationIds.add(String.valueOf(rs.getInt("RESOURCEID")));//No i18N
			}
			for (String lvalues : locationIds) {
				ParentChildRelationalUtil.getAllChildMapper(locatioinresids, lvalues);
			}

			overallDetails.add(locatioinresids);
		} catch (Exception ex) {
			ex.printStackTrace();
			return overallDetails;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return overallDetails;
	}

	/**
	 * Overload for non-privileged callers.
	 */
	public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails, String resourceType) {
		return parseCustomFieldInfo(customDetails, resourceType, false);
	}

	/**
	 * Turns the precomputed data from getDollarTagsforReports into tags for a resource type:
	 * fields held directly by a monitor of that subgroup, fields held by a group with a matching
	 * descendant, entity fields mapped on that subgroup, then inherited user and location tags.
	 * Example: "SYS" gives the quoted item "'SYS'" for map lookups and "SYS" for binding.
	 */
	public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails, String resourceType, boolean isPrivilegedUser) {
		ArrayList<Properties> availTags = new ArrayList<Properties>();
		String resourceTypeCondition = null;
		String resIdCondn = null;
		String query = null;
		String processKey;
		String dataTables;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null, rs4 = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null, ps3 = null, ps4 = null;
		boolean isUser = false;
		boolean isLocation = false;

		try {
			HashMap customFieldDetails = (HashMap) customDetails.get(0);
			HashMap dataInfo = (HashMap) customDetails.get(1);
			ArrayList<String> comKey = (ArrayList<String>) customDetails.get(2);
			HashMap<String, String> dataTableInfo = (HashMap) customDetails.get(3);
			Vector<String> userresids = (Vector<String>) customDetails.get(4);
			Vector<String> locatioinresids = (Vector<String>) customDetails.get(5);
			List<String> items = Arrays.asList(("'" + resourceType + "'").split(","));
			String[] rt = resourceType.split(",");
			if (rt.length > 0) {
				resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP " + DBQueryUtil.getInPreparedStmt(rt.length);//No i18N//No i18N
			}
			ArrayList resourceTypes;
			HashMap cfDetails;
			HashMap dInfo;
			Vector<String> childids;
			boolean checkHAID = true;

			for (Iterator<String> it = comKey.iterator(); it.hasNext();) {
				processKey = it.next();
				if (customFieldDetails.containsKey(processKey)) {

					cfDetails = (HashMap) customFieldDetails.get(processKey);
					resourceTypes = (ArrayList) cfDetails.get("subgroup");
					for (String item : items) {
						if (resourceTypes.contains(item)) {
							checkHAID = false;
							Properties dataProps = new Properties();
							dataProps.setProperty("label", (String) cfDetails.get("name"));//No i18N
							dataProps.setProperty("value", (String) cfDetails.get("name"));//No i18N
							dataProps.setProperty("fieldid", (String) cfDetails.get("fieldid"));//No i18N
							dataProps.setProperty("labelalias", (String) cfDetails.get("labelalias"));//No i18N
							availTags.add(dataProps);
							break;
						}
					}
					// The group fallback runs only for specific types, never for "All" or "HAI".
					if ((checkHAID) && (!"All".equals(resourceType)) && (!"HAI".equalsIgnoreCase(resourceType))) {//No i18N
						if (dataInfo.containsKey(processKey)) {
							dInfo = (HashMap) dataInfo.get(processKey);
							childids = (Vector<String>) dInfo.get("childIds");
							if (childids != null && childids.size() > 0) {
								resIdCondn = " and AM_ManagedObject.RESOURCEID" + DBQueryUtil.getInPreparedStmt(childids.size());
							}
							query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + resIdCondn + resourceTypeCondition;//No i18N//No i18N
							ps1 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
							int psCount = 1;
							// Child ids bind first, then the type values, following their order in
							// the query text.
							if (resIdCondn != null) {
								for (int i = 0; i < childids.size(); i++) {
									ps1.setInt(psCount++, Integer.parseInt(childids.get(i)));
								}
							}
							if (resourceTypeCondition != null) {
								for (int i = 0; i < rt.length; i++) {
									ps1.setString(psCount++, rt[i]);
								}
							}
							rs1 = AMConnectionPool.executeQuery(ps1);
							if (rs1.next()) {
								Properties dataProps = new Properties();
								dataProps.setProperty("label", (String) dInfo.get("name"));//No i18N
								dataProps.setProperty("value", (String) dInfo.get("name"));//No i18N
								dataProps.setProperty("fieldid", (String) dInfo.get("fieldid"));//No i18N
								dataProps.setProperty("labelalias", (String) dInfo.get("labelalias"));//No i18N
								availTags.add(dataProps);
							}
							AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
							rs1 = null;
							ps1 = null;
						}
					}
				}
			}
			dataTables = null;
			for (String item : items) {
				if (dataTableInfo.containsKey(item)) {
					String dataTable = dataTableInfo.get(item);
					if (dataTables != null) {
						dataTables = dataTables + "," + dataTable;//No i18N
					} else {
						dataTables = dataTable;
					}
				}
			}
			if (dataTables != null) {
				// Quotes are stripped so the table names can be bound as plain strings.
				String[] datatableValues = dataTables.replaceAll("'", "").split(",");
				int count = 1;
				query = "select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE " + DBQueryUtil.getInPreparedStmt(datatableValues.length) + " and fieldtype=5";//No i18N
				ps4 = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < datatableValues.length; i++) {
					ps4.setString(count++, datatableValues[i]);
				}
				rs2 = AMConnectionPool.executeQuery(ps4);
				while (rs2.next()) {
					Properties dataProps = new Properties();
					String name = FormatUtil.getString(rs2.getString("DISPLAYNAME"));//No i18N
					if ("am.myfield.user.entity".equalsIgnoreCase(rs2.getString("DISPLAYNAME")) && isPrivilegedUser) {
						continue;
					}
					dataProps.setProperty("label", name);//No i18N
					dataProps.setProperty("value", name);//No i18N
					dataProps.setProperty("fieldid", rs2.getString("FIELDID"));//No i18N
					dataProps.setProperty("labelalias", rs2.getString("ALIASNAME"));//No i18N
					if (rs2.getString("ALIASNAME").equals("USERNAME")) {
						isUser = true;
					} else {
						isLocation = true;
					}
					availTags.add(dataProps);
				}
			}
			// The user tag is inherited only for non-privileged callers and only when the entity
			// query above did not already add it.
			if (userresids.size() > 0 && (!isUser && !isPrivilegedUser)) {
				query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBQueryUtil.getConditionLong("AM_ManagedObject.RESOURCEID", Collections.list(userresids.elements())) + " " + resourceTypeCondition;//No i18N//No i18N//No i18N//No i18N
				ps2 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
				if (resourceTypeCondition != null && !resourceTypeCondition.isEmpty()) {
					for (int i = 0; i < rt.length; i++) {
						ps2.setString(i + 1, rt[i]);
					}
				}
				rs3 = AMConnectionPool.executeQuery(ps2);
				if (rs3.next()) {
					Properties dataProps = new Properties();
					dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));//No i18N
					dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));//No i18N
					dataProps.setProperty("fieldid", "201");//No i18N
					dataProps.setProperty("labelalias", "USERNAME");//No i18N
					availTags.add(dataProps);
				}
			}
			if (locatioinresids.size() > 0 && !isLocation) {
				query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBQueryUtil.getConditionLong("AM_ManagedObject.RESOURCEID", Collections.list(locatioinresids.elements())) + " " + resourceTypeCondition;//No i18N//No i18N//No i18N//No i18N
				ps3 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
				if (resourceTypeCondition != null && !resourceTypeCondition.isEmpty()) {
					for (int i = 0; i < rt.length; i++) {
						ps3.setString(i + 1, rt[i]);
					}
				}
				rs4 = AMConnectionPool.executeQuery(ps3);
				if (rs4.next()) {
					Properties dataProps = new Properties();
					dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));//No i18N
					dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));//No i18N
					dataProps.setProperty("fieldid", "221");//No i18N
					dataProps.setProperty("labelalias", "LOCATION_NAME");//No i18N
					availTags.add(dataProps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return availTags;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSet(rs2);
			AMConnectionPool.closeResultSetandPrepStmt(rs3, ps2);
			AMConnectionPool.closeResultSetandPrepStmt(rs4, ps3);
			AMConnectionPool.closePreparedStatement(ps4);
		}
		return availTags;

	}

	/**
	 * Returns display name to value for every field in myfieldDataTables, loaded from the resource
	 * or its ancestors with one shared parent list. A label group with exactly one field gets the
	 * joined label list as its value: "[Web, DB]" is stripped to "Web, DB". Fields with an empty
	 * name or value are left out, and a later field with the same name overwrites an earlier one.
	 */
	public static Map<String, String> getCustomFields(long resourceid) {
		List<SingleMyField> myFieldsList = new ArrayList<SingleMyField>();
		List<MyFields> fieldGroups = new ArrayList<MyFields>();
		String[] dataTables = myfieldDataTables;
		Vector<String> moList = new Vector<String>();
		boolean fromParent = false;

		for (int i = 0; i < dataTables.length; i++) {
			MyFields eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid("" + resourceid);
			eachFieldGroup.setDataTable(dataTables[i]);
			fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
			eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);

			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1) {
				fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1, fieldGroups.get(0).getAssociatedLabelList().toString().length() - 1));
			}
			myFieldsList.addAll(fieldsList);
		}

		Map<String, String> data = new HashMap<String, String>();

		for (SingleMyField myField : myFieldsList) {
			String fieldName = FormatUtil.getString(myField.getDisplayName());
			String fieldValue = myField.getValue();
			// Types 2, 0 and 5, except field id 1, show their combo value; if getComboValue
			// throws, the raw value is kept.
			if ((myField.getFieldType() == 2 || myField.getFieldType() == 0 || myField.getFieldType() == 5) && myField.getFieldid() != 1) {
				try {
					fieldValue = FormatUtil.getString(myField.getComboValue());
				} catch (Exception e) {

				}
			}
			if (fieldName != null && !fieldName.trim().equals("") && fieldValue != null && !fieldValue.trim().equals("")) {
				data.put(fieldName, fieldValue);
			}
		}

		return data;
	}

	/**
	 * Returns DBQueryUtil.encode of the input with Constants.ENCODEKEY for PII fields and the
	 * input unchanged otherwise. Callers pass "?" to wrap a placeholder and quoted literals for
	 * the enterprise copy.
	 */
	public static String getPIIStringValue(boolean isPii, String inputFieldValue, String datatype) {
		String fieldValue = inputFieldValue;
		if (isPii) {
			fieldValue = DBQueryUtil.encode(fieldValue, Constants.ENCODEKEY, null, false, datatype);
		}
		return fieldValue;
	}

	public static void preparedStatementDynamicColumnSetter(PreparedStatement ps, int psIndex, String tableName, String columnName, String setValue) {
		try {
			// The column type is looked up, lowercased and trimmed; a failed lookup is printed and
			// leaves the placeholder unbound.
			String dataType = DBUtil.getColumnDataType(tableName, columnName).toLowerCase().trim();
			preparedStatementDynamicColumnSetter(ps, psIndex, dataType, setValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds setValue according to the type text. "big" is tested before "int" so bigint binds a
	 * long. Int types bind an int only for digits-only values, otherwise NULL; varchar and text
	 * types bind the string with surrounding quotes removed; other types and a null or empty type
	 * leave the placeholder unbound. Example: "'12'" binds 12 for a bigint but NULL for an int,
	 * because the quotes fail the digits-only check.
	 */
	public static void preparedStatementDynamicColumnSetter(PreparedStatement ps, int psIndex, String dataType, String setValue) {
		String INT_REGEX = "^([0-9]+)$";
		try {
			if (dataType == null || dataType.isEmpty()) {
				return;
			}
			if (dataType.contains("big")) {
				if (setValue == null || setValue.trim().isEmpty()) {
					ps.setNull(psIndex, java.sql.Types.NULL);
				} else {
					ps.setLong(psIndex, Long.parseLong(removeQuotesFromQueryString(setValue.trim())));
				}
			} else if (dataType.contains("int")) {
				if (setValue == null || setValue.trim().isEmpty() || !SecurityUtil.isValidPattern(setValue, INT_REGEX)) {
					ps.setNull(psIndex, java.sql.Types.NULL);
				} else {
					ps.setInt(psIndex, Integer.parseInt(removeQuotesFromQueryString(setValue.trim())));
				}
			} else if (dataType.contains("varchar") || dataType.contains("var") || dataType.contains("text")) {
				ps.setString(psIndex, removeQuotesFromQueryString(setValue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips one leading and one trailing single quote only when both are present: "'abc'" becomes
	 * "abc" while "'abc" is unchanged. Empty or null input throws inside the try and is returned
	 * as given, and a lone "'" is also returned unchanged.
	 */
	public static String removeQuotesFromQueryString(String queryString) {
		String str = queryString;
		try {
			if ("'".equals(queryString.substring(0, 1)) && "'".equals(queryString.substring(queryString.length() - 1))) {
				str = queryString.substring(1, queryString.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
