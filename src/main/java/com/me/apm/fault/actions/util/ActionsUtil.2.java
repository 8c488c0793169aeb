package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.customfields.MyFieldService;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the replaceable tags and custom fields, maps action type codes to
 * their type lists, and loads the details of each action kind from the database.
 */
public class ActionsUtil {
	
	/**
	 * Template tag keys mapped to resource keys; getReplaceableTags resolves each value through
	 * FormatUtil.getString on every call, so the map stores keys, not display text.
	 */
	private static final Map<String, String> REPLACEABLE_TAGS;
	static {
		REPLACEABLE_TAGS = new HashMap<String, String>();
	}

	/**
	 * Builds the replaceable tags and the custom field tags usable in templates.
	 * @return map holding "replaceableTags" and "customFields"
	 */
	public static HashMap<String, HashMap<String, String>> getReplaceableTags() {
		HashMap<String, HashMap<String, String>> replaceableTagsMap = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> replaceableTags = new HashMap<String, String>();
		HashMap<String, String> customFields = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : REPLACEABLE_TAGS.entrySet()) {
			replaceableTags.put(entry.getKey(), FormatUtil.getString(entry.getValue()));
		}
		replaceableTagsMap.put("replaceableTags", replaceableTags);

		ArrayList<String> customFieldTypes = new ArrayList<String>();
		customFieldTypes.addAll(Arrays.asList("LABEL", "LIST", "LARGE_TEXT", "TEXT"));
		// Only these four field types are requested. The result maps each type to a list of field
		// maps, and a type with a null or empty list adds nothing.
		Map customFieldsData = MyFieldService.getCustomFields(customFieldTypes, "admin", false);
		AMLog.debug("Custom Fields: " + customFieldsData.toString());
		
		for (Object fieldType : customFieldsData.keySet()) {
			ArrayList<HashMap> fieldsDetails = (ArrayList)customFieldsData.get(fieldType);
			if (fieldsDetails == null || fieldsDetails.size() == 0) {
				continue;
			}
			for (HashMap fieldDetails : fieldsDetails) {
				String fieldName = FormatUtil.getString((String) fieldDetails.get("displayname"));
				customFields.put("$"+fieldName, fieldName);
			}
		}
		replaceableTagsMap.put("customFields", customFields);
		AMLog.debug("Replaceable Tags: " + replaceableTagsMap.toString());
		return replaceableTagsMap;
	}
	
	public static String getListAsString(ArrayList<String> list) {
		if (list.size() == 1) {
			return list.get(0);
		}
		return list.toString().substring(1,list.toString().length()-1);
	}
	
	/**
	 * Builds a where clause matching the given column against the type values of the action type.
	 * 
	 * @param actionType
	 * @param condColumn
	 * @return
	 */
	public static String getActionTypeCond(int actionType, String condColumn) {
		String toReturn = " WHERE "+ condColumn;
		ArrayList<String> actionTypesList = getActionTypeValuesList(actionType);
		
		if(actionTypesList.size() > 1){
			return (toReturn + " in " + "(" + getListAsString(actionTypesList) + ")");
		}else{
			return (toReturn + "=" + getListAsString(actionTypesList));
		}	
	}
	
	public static ArrayList<String> getActionTypeValuesList(int actionType){
		ArrayList<String> actionTypesList = new ArrayList<String>();
		
		switch (actionType) {
		case 1500:
			actionTypesList.addAll(getJreActionTypes());
			break;
		case 1520:
			actionTypesList.addAll(getCloudActionTypes());
			break;
		case 1530:
			actionTypesList.addAll(getVMStartActionTypes());
			actionTypesList.addAll(getVMStopActionTypes());
			actionTypesList.addAll(getVMRestartActionTypes());
			break;
		case 1531:
			actionTypesList.addAll(getVMStartActionTypes());
			break;
		case 1532:
			actionTypesList.addAll(getVMStopActionTypes());
			break;
		case 1533:
			actionTypesList.addAll(getVMRestartActionTypes());
			break;
		case 1540:
			actionTypesList.addAll(getESXVMActionTypes());
			break;
		case 1550:
			actionTypesList.addAll(getHypervVMActionTypes());
			break;
		case 1560:
			actionTypesList.addAll(getXENVMActionTypes());
			break;
		case 1570:
			actionTypesList.addAll(getWinServiceActionTypes());
			break;
		case 1580:
			actionTypesList.addAll(getSQLJobActionTypes());
			break;
		case 1590:
			actionTypesList.addAll(getSDPTktActionTypes());
			break;
		default:
			actionTypesList.add(String.valueOf(actionType));
			break;
		}
		
		return actionTypesList;
	}	
	
	/**
	 * Method designed to get actions data for an userName from the request.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		boolean isPrivilegedUser = Constants.isPrivilegedUser(request);
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get actions for an userName.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(String userName, boolean isPrivilegedUser) {
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get actions for an userName.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionsList = new Hashtable<Integer, Hashtable<String, Object>>();
		actionsList.put(1, getEmailActions(userName, resIds, isPrivilegedUser));
		actionsList.put(2, getSMSActions(userName, resIds, isPrivilegedUser));
		actionsList.put(10, getExecuteQueryActions(userName, resIds, isPrivilegedUser));
		actionsList.put(3, getExecutePrgmActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1520,getEc2InstActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getJreActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getVMActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getContainerActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1590, getSdpTicketActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1570, getWinServicesActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1580, getSqlJobActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1510, getSNMPTrapActions(userName, resIds, isPrivilegedUser));
		actionsList.put(501, getRestAPIActions(userName, resIds, isPrivilegedUser));
		actionsList.put(21, getSlackActions(userName, resIds, isPrivilegedUser));
		actionsList.put(36, getMSTeamsActions(userName, resIds, isPrivilegedUser));
		actionsList.put(31, getSplunkActions(userName, resIds, isPrivilegedUser));
		actionsList.put(30, getSIEMActions(userName, resIds, isPrivilegedUser));
		actionsList.put(29, getCustomIntegration(userName, resIds, isPrivilegedUser));
		actionsList.put(37, getAnsibleActions(userName, resIds, isPrivilegedUser));
		return actionsList;
	}

	/**
	 * Method designed to get email action details for an userName from the request.
	 * @return Hashtable emailaction
	 */
	public static Hashtable<String, Object> getEmailActions(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		boolean isPrivilegedUser = Constants.isPrivilegedUser(request);
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getEmailActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get email action details for an userName.
	 * @return Hashtable emailaction
	 */
	public static Hashtable<String, Object> getEmailActions(String userName, boolean isPrivilegedUser) {
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getEmailActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get email action details for an userName.
	 * @return Hashtable emailactions
	 */
	public static Hashtable<String, Object> getEmailActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.email"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get java runtime actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getJreActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
		try {
			actionDetails.put(7, getJreThreadDumpActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(8, getJreHeapDumpActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(9, getJrePerformGCActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(32, getJreThreadProfileActions(userName, resIds, isPrivilegedUser));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get thread dump actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreThreadDumpActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(7, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 7);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.threaddump"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get heap dump actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreHeapDumpActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(8, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 8);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.heapdump"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get perform gc actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJrePerformGCActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(9, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 9);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.performgc"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get thread profile actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreThreadProfileActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(32, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 32);
			actionDetails.put("DisplayName", FormatUtil.getString("am.threadprofile.action.text"));
		}
		catch (Exception exp) {
			// Unlike its siblings, this loader logs only the message, without the stack trace.
			AMLog.info("[getJreThreadProfileActions] error fetching thread profile actions: "+exp.getMessage());
		}
		return actionDetails;
	}
	

	/**
	 * Method designed to get ec2 instance action details for an userName.
	 * @return Hashtable ec2 instance action
	 */
	public static Hashtable<String, Object> getEc2InstActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1520, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1520);
			actionDetails.put("DisplayName", FormatUtil.getString("am.amazon.ec2Instanceaction.action.text"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sql job action details for an userName.
	 * @return Hashtable sql job action
	 */
	public static Hashtable<String, Object> getSqlJobActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1580, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1580);
				actionDetails.put("DisplayName", FormatUtil.getString("am.sqljob.action.createnew"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get windows services action details for an userName.
	 * @return Hashtable Windows service action
	 */
	public static Hashtable<String, Object> getWinServicesActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1570, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1570);
				actionDetails.put("DisplayName", FormatUtil.getString("am.windowsservices.action.createnew"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm start action details for an userName.
	 * @return Hashtable vm start action
	 */
	public static Hashtable<String, Object> getVMStartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1531, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1531);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.startvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm stop action details for an userName.
	 * @return Hashtable vm stop action
	 */
	public static Hashtable<String, Object> getVMStopActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1532, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1532);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.stopvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm restart action details for an userName.
	 * @return Hashtable vm restart action
	 */
	public static Hashtable<String, Object> getVMRestartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1533, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1533);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.restartvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm start, stop and restart actions data for an userName.
	 * @return Hashtable vmactionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getVMActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
		try {
			actionDetails.put(1531, getVMStartActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(1532, getVMStopActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(1533, getVMRestartActions(userName, resIds, isPrivilegedUser));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sdp ticket action details for an userName.
	 * @return Hashtable sdp ticket action
	 */
	public static Hashtable<String, Object> getSdpTicketActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1590, resIds, isPrivilegedUser);
			// This query is run with bind parameters. It must hold exactly as many placeholders as
			// CIT_HELPDESK_PRODUCTS has entries, which are bound in list order.
			actionDetails = getActionDetails(actionQuery, CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS);
			actionDetails.put("ActionType", 1590);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.ticket"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sms action details for an userName.
	 * @return Hashtable smsaction
	 */
	public static Hashtable<String, Object> getSMSActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(2, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 2);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.sms"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get query action details for an userName.
	 * @return Hashtable queryaction
	 */
	public static Hashtable<String, Object> getExecuteQueryActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(10, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 10);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.query"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get program action details for an userName.
	 * @return Hashtable programaction
	 */
	public static Hashtable<String, Object> getExecutePrgmActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(3, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 3);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.program"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get TRAP action details for an userName.
	 * @return Hashtable trapaction
	 */
	public static Hashtable<String, Object> getSNMPTrapActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1510, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1510);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.trap"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get MBean operation action details for an userName.
	 * @return Hashtable mbeanaction
	 */
	public static Hashtable<String, Object> getMBeanOperationActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(4, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 4);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.mbean"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	
	/**
	 * Method designed to get action details for the action query.
	 * @return Hashtable actiondetails
	 */
	public static Hashtable<String, Object> getActionDetails(String actionQuery) {
		return getActionDetails(actionQuery, null);
	}

	/**
	 * Method designed to get action details for the action query.
	 * @return Hashtable actiondetails
	 */
	public static Hashtable<String, Object> getActionDetails(String actionQuery, List<String> bindValues) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		if (actionQuery != null) {
			ResultSet rs = null;
			ResultSetMetaData rsMetaData = null;
			PreparedStatement ps = null;
			try {
				// A null or empty bind list runs the query as a plain statement. Otherwise a
				// prepared statement is used, and the resources to close depend on which path was
				// taken.
				if (bindValues == null || bindValues.isEmpty()) {
					rs = AMConnectionPool.executeQueryStmt(actionQuery);
				} else {
					ps = AMConnectionPool.getPreparedStatement(actionQuery);
					for (int i = 0; i < bindValues.size(); i++) {
						// JDBC parameter indexes start at 1, so list element i goes to placeholder
						// i + 1.
						ps.setString(i + 1, bindValues.get(i));
					}
					rs = AMConnectionPool.executeQuery(ps);
				}
				rsMetaData = rs.getMetaData();
				ArrayList<String> actionProps = new ArrayList<String>(rsMetaData.getColumnCount());
				ArrayList<ArrayList<String>> actionsList = new ArrayList<ArrayList<String>>();
				int rowPos = 0;
				while (rs.next()) {
					ArrayList<String> actionProfile = new ArrayList<String>(rsMetaData.getColumnCount());
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						String colName = rsMetaData.getColumnName(i);
						// Column names are collected only while reading the first row. A query
						// that returns no rows therefore yields an empty ActionProps as well as an
						// empty ActionProfiles.
						if (rowPos == 0) {
							actionProps.add(colName);
						}
						// Values are read by column name as strings, so SQL NULL arrives as null
						// in the profile list.
						actionProfile.add(rs.getString(colName));
					}
					actionsList.add(actionProfile);
					rowPos++;
				}
				actionDetails.put("ActionProps", actionProps);
				actionDetails.put("ActionProfiles", actionsList);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Only the prepared statement path sets ps, so ps tells which close call matches
				// how the result set was opened.
				if (ps != null) {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				} else {
					AMConnectionPool.closeStatement(rs);
				}
			}
		}
		return actionDetails;
	}

	/**
	 * Returns the action query for the action type with an empty resource list and no privileged access.
	 * @return String query
	 */
	public static String getActionQuery(int actionType) {
		return getActionQuery(actionType, new Vector<String>(), false);
	}

}
