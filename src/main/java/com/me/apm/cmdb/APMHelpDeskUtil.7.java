package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketFieldValue;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

	private static Logger logger = Logger.getLogger("CMDB");
	private static List<String> meSdpPreBuiltIncidentFields;
	/**
	 * Sorts the ArrayList based on key
	 */
	static class CustomSort implements Comparator<Properties> {

		private final String key;

		public CustomSort(String key) {
			this.key = key;
		}

		/**
		 *
		 * Compares based on key attribute
		 */
		@Override
		public int compare(Properties p1, Properties p2) {
			// Any null Properties or missing key compares as equal. The sort then leaves such
			// entries wherever they fall.
			if (p1 == null || p1.getProperty(key) == null || p2 == null || p2.getProperty(key) == null) {
				return 0;
			}
			// The "choose a value" placeholder compares equal to everything. This keeps it from
			// being moved by label order, so it stays first in getArrayList's list.
			if (FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) 
					|| FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))) {
				return 0;
			}
			// Labels are compared trimmed and case-insensitively, so " beta" and "Alpha" sort as
			// "alpha" before "beta".
			return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
		}
	}
	
	/**
	 * This method will get all UDF fields and ME pre- defined
	 *
	 * @param useDisplayNameAsKey
	 * @return Map<String, TicketFieldValue>
	 */
	public static Map<String, TicketFieldValue> getFieldsMetadata(boolean useDisplayNameAsKey) {
		
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.udf_fields);
		Map<String, TicketFieldValue> fieldsMetadata = new HashMap<>();
		try {
			List<Record> records = getRecords(obj);
			if(records != null && !records.isEmpty()){
				Record record = records.get(0);
				Map<String, Object> attributes = record.getAttributes();
				for(Map.Entry<String, Object> entry : attributes.entrySet()) {
					String key = entry.getKey();
					// The UDF group holds a nested "fields" object, one entry per user-defined
					// field, keyed by internal name.
					if (key.startsWith("fields#udf_fields")) {
						JSONObject udfInnerFields = (JSONObject) entry.getValue();
						udfInnerFields = udfInnerFields.getJSONObject("fields");
						Iterator keySet = udfInnerFields.keys();
						while (keySet.hasNext()) {
							String udfKey = (String) keySet.next();
							JSONObject udfFieldDetails = udfInnerFields.getJSONObject(udfKey);
							String displayName = udfFieldDetails.getString("display_name");
							String displayType = udfFieldDetails.getString("display_type");
							String internalName = udfKey;
							TicketFieldValue ticketFieldValue = new TicketFieldValue(displayName, internalName, displayType, true);
							// With display names as keys, two fields sharing a display name
							// collapse into one entry, and the later one wins.
							String mapKey = useDisplayNameAsKey? displayName : internalName;
							fieldsMetadata.put(mapKey, ticketFieldValue);
						}
					}
					else if (key.startsWith("fields#")) {
						JSONObject fieldDetails = (JSONObject) entry.getValue();
						// Entries with no display_type are skipped.
						if (!fieldDetails.has("display_type")) {
							continue;
						}
						String displayType = fieldDetails.getString("display_type");
						// Strips the 7-character "fields#" prefix to get the internal name.
						String internalName = key.substring(7);
						String displayName = fieldDetails.has("display_name")
								? fieldDetails.getString("display_name") : internalName;
						TicketFieldValue ticketFieldValue = new TicketFieldValue(displayName, internalName, displayType);
						String mapKey = useDisplayNameAsKey ? displayName : internalName;
						fieldsMetadata.put(mapKey, ticketFieldValue);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldsMetadata;
	}

	/**
	 * Lists the mandatory fields of a template. Template 0 means the help desk default template,
	 * and an empty list is returned if none is found. Fields that are neither prebuilt nor already
	 * configured are listed by display name. They are dropped if no metadata matches them.
	 * Prebuilt or already-configured fields are listed by their name as given.
	 */
	public static List<String> getMandatoryFieldsForTicket(long templateId, List<String> alreadyConfigured) {
		List<String> mandatoryList = new ArrayList<>();
		if (templateId == 0) {
			Long templateIdFromSdp = getDefaultTemplateId();
			if (templateIdFromSdp == null) {
				return mandatoryList;
			}
			templateId = templateIdFromSdp;
		}

		List<String> mandatoryFields = getMandatoryFieldsFromTemplate(templateId);
		if (mandatoryFields.size() > 0) {
			Map<String, TicketFieldValue> fieldMetaData = getFieldsMetadata(false);
			for (String field : mandatoryFields) {
				// meSdpPreBuiltIncidentFields is never assigned in this class, so it must be set
				// before this is reached.
				if (!meSdpPreBuiltIncidentFields.contains(field) && !alreadyConfigured.contains(field)) {
					if (fieldMetaData.containsKey(field)) {
						String displayName = fieldMetaData.get(field).getFieldName();
						mandatoryList.add(displayName);
					}
				} else {
					mandatoryList.add(field);
				}
			}
		}
		return mandatoryList;
	}

	public static Long getDefaultTemplateId() {
		Long templateId = null;
		// SDP cloud and SDP on-premise use different default-template operations.
		AdminOperationObject obj = new AdminOperationObject(SDPODIntegConfig.getInstance().isSdpOdConfigured() ? HelpDeskConstants.AdminOperation.sdpcloud_default_template : HelpDeskConstants.AdminOperation.sdpop_default_template);
		List<Record> records = getRecords(obj);
		if (records != null && !records.isEmpty()) {
			Record record = records.get(0);
			if(record.getAttribute("id") != null){
				// The id arrives as a String and is parsed, so a non-numeric id throws
				// NumberFormatException.
				templateId = Long.parseLong((String) record.getAttribute("id"));
			}
		}
		return templateId;
	}

	/**
	 * If several assets match the name, the id of the last record returned is kept. Returns null
	 * when none match or the lookup fails.
	 */
	public static String getAssetIdForName(String resourceName) {
		String id = null;
		AdminOperationObject adminOperationObject = new AdminOperationObject(HelpDeskConstants.AdminOperation.assets);
		adminOperationObject.setAttribute("ASSET_NAME", resourceName);
		List<Record> records = getRecords(adminOperationObject);
		if(records != null) {
			for (int i = 0; i < records.size(); i++) {
				Record record = records.get(i);
				id = (String) record.getAttribute("id");
			}
		}
		return id;
	}
	
	/**
	 * Pages through list-style responses only for SDP cloud, the v3 API or MSP desks. Any other
	 * setup returns the first response as is. Returns null when any call fails, so callers must
	 * null-check.
	 */
	private static List<Record> getRecords(AdminOperationObject obj) {
		try {
			List<Record> list = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
			if (!SDPODIntegConfig.getInstance().isSdpOdConfigured() && !SDPIntegConfig.isUseV3Api()
					&& !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud()) {
				return list;
			}
			boolean hasMoreRows = false;
			// A response with no list_info is taken as unpaged and returned whole.
			Record listInfo = (list != null && list.size() > 0) ? (Record) list.get(0).getAttribute("list_info") : null;
			if (listInfo == null) {
				return list;
			}
			String operationKey = getOperationKey(obj);
			List<Record> toReturn = new ArrayList<>();
			hasMoreRows = (Boolean) listInfo.getAttribute("has_more_rows");
			// Each page holds its rows under a key named after the operation, not under the
			// operation name itself. getOperationKey supplies that key, e.g. "template" for both
			// default-template operations.
			toReturn.addAll((List<Record>) list.get(0).getAttribute(operationKey));
			int startIndex = 1;
			while (hasMoreRows) {
				// Pages are read 100 rows at a time from a 1-based index, so requests ask for rows
				// 1, 101, 201 and so on. The step must match the page size the help desk returns,
				// or rows are skipped or repeated.
				startIndex += 100;
				// This writes start_index onto the caller's object, so the value is still there
				// after the method returns.
				obj.setAttribute("start_index", startIndex);
				List<Record> nextSet = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
				hasMoreRows = (Boolean) ((Record) nextSet.get(0).getAttribute("list_info")).getAttribute("has_more_rows");
				toReturn.addAll((List<Record>) nextSet.get(0).getAttribute(operationKey));
			}
			return toReturn;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		return null;
	}

	/**
	 * Maps an admin operation to the attribute key that holds its rows in a paged response. Group
	 * and technician lookups use different keys on MSP desks.
	 */
	private static String getOperationKey(AdminOperationObject obj) {
		String adminOperation = obj.getAdminOperation().toString();
		switch (adminOperation) {
			case "support_group":
			case "groups_default_settings": {
				return !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud() ? adminOperation : HelpDeskConstants.AdminOperation.group.toString();
			}

			case "technician_group":
				return HelpDeskConstants.AdminOperation.technician.toString();

			case "technician":
				return !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud() ? adminOperation : "technicians";

			case "sdpcloud_default_template":
			case "sdpop_default_template":
				return HelpDeskConstants.AdminOperation.template.toString();
			
			default:
				return adminOperation;
		}
	}

	public static HelpDeskResponse getResponse(AdminOperationObject obj) {
		try {
			return HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		return null;
	}
	
	/**
	 * Builds dropdown options with the "Choose a Value" placeholder first, then one entry per
	 * record, sorted by label.
	 */
	private static ArrayList getArrayList(List<Record> records) {
		ArrayList<Properties> toReturn = new ArrayList<>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				toReturn.add(getProps(record));
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}
	
	/**
	 * Turns a record into label/value properties. Returns null for a null record.
	 */
	private static Properties getProps(Record record) {
		Properties toReturn = null;
		if (record != null) {
			toReturn = new Properties();
			if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
				String label = (String) record.getAttribute("label");
				String value = (String) record.getAttribute("value");
				if (value == null) {
					value = (String) record.getAttribute("sys_id");
				}
				// ServiceNow labels of the form "value - label" are split, e.g. "12 - Network"
				// gives label "Network". Value "12" is taken only when neither value nor sys_id is
				// present.
				if (label != null && label.indexOf(" - ") != -1) {
					label = label.substring(label.indexOf(" - ") + 3);
					if (value == null) {
						String labelFromResponse = (String) record.getAttribute("label");
						value = labelFromResponse.substring(0, labelFromResponse.indexOf(" - "));
					}
				}
				// Fallback order: the label falls back to name, and the value falls back to the
				// label.
				if (label == null) {
					label = (String) record.getAttribute("name");
				}
				if (value == null) {
					value = label;
				}
				String category = (String) record.getAttribute("dependent_value");
				if (category != null && !"".equals(category)) {
					toReturn.setProperty("category", category);
				}
				toReturn.setProperty("label", label);
				toReturn.setProperty("value", value);
			} else {
				// Without ServiceNow, the first non-null id-style and name-style attributes are
				// used in the order below. The value is "<id>_<name>", e.g. "5_High". With no id
				// it becomes "_High".
				String id = new String("");
				String name = new String("Choose a Value");
				if (record.getAttribute("id") != null) {
					id = (String) record.getAttribute("id");
				} else if (record.getAttribute("itemid") != null) {
					id = (String) record.getAttribute("itemid");
				} else if (record.getAttribute("priorityid") != null) {
					id = (String) record.getAttribute("priorityid");
				} else if (record.getAttribute("subcategoryid") != null) {
					id = (String) record.getAttribute("subcategoryid");
				} else if (record.getAttribute("categoryid") != null) {
					id = (String) record.getAttribute("categoryid");
				} else if (record.getAttribute("groupid") != null) {
					id = (String) record.getAttribute("groupid");
				} else if (record.getAttribute("technicianid") != null) {
					id = (String) record.getAttribute("technicianid");
				}
				if (record.getAttribute("name") != null) {
					name = (String) record.getAttribute("name");
				} else if (record.getAttribute("itemname") != null) {
					name = (String) record.getAttribute("itemname");
				} else if (record.getAttribute("priorityname") != null) {
					name = (String) record.getAttribute("priorityname");
				} else if (record.getAttribute("categoryname") != null) {
					name = (String) record.getAttribute("categoryname");
				} else if (record.getAttribute("groupname") != null) {
					name = (String) record.getAttribute("groupname");
				}
				toReturn.setProperty("label", FormatUtil.getString(name));
				toReturn.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
			}
		}
		return toReturn;
	}
	
	/**
	 * returns a Map containing Entity vs WorkOrderId. The List given as
	 * args is the list of entities for which we need the WorkOrderIDs
	 *
	 * @param entities
	 * @return map of entity to work order id, or null when no entities are given
	 *
	 */
	public static Map<String, Long> getEntitiesVsTicketsMap(List<String> entities) {
		// Returns null when no entities are given. Entities without a row are absent from the map.
		Map<String, Long> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, Long>(entities.size());
			// The list's toString is "[a, b]", and trimming the brackets gives "a, b". That string
			// is then split back into values for the IN clause.
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY,WORKORDERID from SDP_WORKORDERID  where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();
				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getLong("WORKORDERID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}
	
	public static Map<String, String> getEntitiesVsTicketsMapSNow(List<String> entities) {
		Map<String, String> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, String>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY, SYSID from SDP_WORKORDERID  where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();
				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getString("SYSID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * Builds a quoted SQL IN list, e.g. [a, b] gives "('a','b')". Values are inserted without
	 * escaping. Returns null for a null or empty list.
	 */
	public static String getQueryString(List<String> list) {
		String toReturn = null;
		if (list != null && !list.isEmpty()) {
			StringBuilder temp = new StringBuilder("(");
			for (int i = 0; i < list.size(); i++) {
				temp.append("'").append(list.get(i)).append("'");
				if (i < list.size() - 1) {
					temp.append(",");
				}
			}
			temp.append(")");
			toReturn = temp.toString();
		}
		return toReturn;
	}
	
	
	/**
	 * Logging Ticket in SDP from the request parameters.
	 *
	 * @param request
	 * @return Hashtable
	 */
	public static Hashtable raiseATicket(HttpServletRequest request) {
		String requestTemplate = request.getParameter("reqTemplate") != null ? request.getParameter("reqTemplate") : "";
		String subject = request.getParameter("subject");
		String message = request.getParameter("message");
		String resourceId = request.getParameter("RESOURCEID");
		String attrId = request.getParameter("ATTRIBUTEID");
		String severity = request.getParameter("SEVERITY");
		String accountName = request.getParameter("accName") != null ? request.getParameter("accName") : "";
		String siteName = request.getParameter("siteName") != null ? request.getParameter("siteName") : "";
		String requesterName = request.getParameter("reqName") != null ? request.getParameter("reqName") : "";
		String customerName = request.getParameter("customerName") != null ? request.getParameter("customerName") : "";
		StringTokenizer strToken;
		// Submitted ids look like "<id>_<name>". MSP cloud keeps the first token, and the others
		// keep the second, so "3_Default" gives "Default". Text after a second underscore is
		// dropped.
		if (requestTemplate.indexOf("_") != -1) {
			strToken = new StringTokenizer(requestTemplate, "_");
			if (APMHDSettingsUtil.isMspCloud()) {
				requestTemplate = strToken.nextToken();
			} else {
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}
		}
		if (accountName.indexOf("_") != -1) {
			strToken = new StringTokenizer(accountName, "_");
			strToken.nextToken();
			accountName = strToken.nextToken();
		}
		// The customer name keeps its first token, unlike the account and site names, which keep
		// the second.
		if (customerName.indexOf("_") != -1) {
			strToken = new StringTokenizer(customerName, "_");
			customerName = strToken.nextToken();
		}
		if (siteName.indexOf("_") != -1) {
			strToken = new StringTokenizer(siteName, "_");
			strToken.nextToken();
			siteName = strToken.nextToken();
		}

		Hashtable postprops = new Hashtable();
		postprops.put("description", message);
		postprops.put("subject", subject);
		postprops.put("ticketTemplate", requestTemplate);
		if (APMHDSettingsUtil.isMspCloud()) {
			postprops.put("ticketCustomer", customerName);
		} else {
			postprops.put("ticketAccount", accountName);
			postprops.put("ticketSite", siteName);
		}
		postprops.put("ticketRequester", requesterName);
		Hashtable hashtable = new Hashtable();
		HashMap hashmap = new HashMap();
		hashtable.put("replacevalues", hashmap);
		hashmap.put("attributeID", attrId);
		hashmap.put("SEVERITYASNUMBER", severity);
		// resourceId must be numeric. A missing or non-numeric parameter throws here.
		ExecuteSDPTicketAction.logTicketUsingRestApi(-1, hashtable, Integer.parseInt(resourceId), postprops, new Properties());
		// The returned table holds the replace values map passed to the ticket action.
		return hashtable;
	}
	
	/**
	 * Logging Ticket in SDP
	 *
	 * @param requestTemplate
	 * @param requestTitle
	 * @param requestDescription
	 */
	public static void raiseATicket(String requestTemplate, String requestTitle, String requestDescription) {
		try {
			Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
			// Only the second underscore-separated token is kept as the template name.
			if (requestTemplate.indexOf("_") != -1) {
				StringTokenizer strToken = new StringTokenizer(requestTemplate, "_");
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}
			t.setRequesttemplate(requestTemplate);
			t.setSubject(requestTitle);
			t.setDescription(requestDescription);
			HelpDeskConfParser.getHelpDesk().addTicket(t);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
	}

	
	/**
	 * Handles Dependent ResourceId
	 * 
	 * @param childId
	 * @param parentId
	 */
	public static void deleteDependentDeviceCIRelationShips(int childId, StringBuilder parentId) {
		// Relationship deletes run only when the help desk is enabled and not on SDP OnDemand.
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId, "Depends on", "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}
	
	/**
	 * Handles Dependent ResourceId
	 *
	 * @param childResId
	 */
	public static void deleteDependentDeviceCIRelationShips(long childResId) {
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			StringBuilder parentID = new StringBuilder();
			// The list starts with -1, so it is never empty. With no parents it is "(-1)", and
			// with parents 7 and 9 it is "(-1,7,9)". The trailing comma is removed below.
			parentID.append("(-1,");
			ResultSet rs = null;
			// childResId is a long, so concatenating it cannot inject text into the query.
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = " + childResId;
			CIRelationShip relationShip = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			parentID.deleteCharAt(parentID.length()-1).append(")");
			relationShip = getRelationshipObject(childResId, parentID, "Depends on", "delete");
			try {
				if (relationShip != null) {
					HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
				}
			} catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} catch (Exception e) {
				AMLog.debug("Exceptions(Other than HelpDeskException)" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Handles Dependent ResourceID
	 * 
	 * @param childId
	 * @param parentId
	 */
	public static void deleteDependentMonitorGroupCIRelationShips(int childId, StringBuilder parentId) {
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId, "Depends on", "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}
}
