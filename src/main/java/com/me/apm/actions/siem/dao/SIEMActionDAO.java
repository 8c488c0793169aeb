/*
 * Reads and writes SIEM action data. The insert method records which SIEM profile an action
 * profile uses. getActionDetails builds a SIEMActionDTO from the action profile, the mapped SIEM
 * profile model and the option lists from getActionConfigDetails. That option map comes from
 * SYSLOG_CONFIG_VALUES plus the replaceable tags, and convertJSONArrayToListOfMaps flattens the
 * stored structured message into plain maps. The read methods turn failures into ActionException
 * with ACTION_PROFILE_GET_DB_ERROR, while the insert rethrows the original exception.
 */
package com.me.apm.actions.siem.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.SIEMActionExecutor;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.SIEMDao;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.siem.constants.SIEMActionConstants;
import com.me.apm.actions.siem.model.SIEMActionDTO;
import com.me.apm.actions.siem.model.SyslogConfigValue;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.tpiservice.SIEMTPIHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIEMActionDAO {

	/**
	 * actionId is stored in the PROFILEID column and profileID in SIEMPROFILEID.
	 */
	public static void addActionVsSIEMProfileMapping(Long actionId, Long profileID) throws Exception {
		PreparedStatement ps = null;
		try {
                    String query = "INSERT INTO NPSIEMMapping (PROFILEID, SIEMPROFILEID) VALUES (?, ?)"; //No I18N
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, actionId);
                    ps.setLong(2, profileID);
                    AMConnectionPool.executeUpdateStmt(ps);
		}
		catch (Exception e) {
                    AMLog.logActionInfo("SIEMActionDAO.addActionVsSIEMProfileMapping() " + "| Exception occurred while adding Action vs SIEM Profile mapping : " + e);
                    // The original exception is rethrown after logging, so the caller sees the
                    // real database error.
                    throw e;
		}finally{
                    // The statement is closed on both the success and the failure path.
                    AMConnectionPool.closePreparedStatement(ps);
                }
	}

	public static SIEMActionDTO getActionDetails(long actionId) throws ActionException{
		// This call sits outside the try block, so its failures reach the caller unwrapped.
		AMActionDTO actionDTO = new AMActionsDAO().getActionProfileDetails(actionId);
                SIEMActionDTO siemActionDTO = null;
                try {
                    long siemProfileID = SIEMActionExecutor.getSIEMProfileId(actionId);
                    // A zero or negative id means no SIEM profile is mapped. The result then
                    // carries only the option lists, with no action id or display name.
                    if (siemProfileID>0) {
                        SIEMConfigModel model = SIEMDao.getSIEMProfileDetailsForId(siemProfileID, SIEMTPIHandler.getInstance().getService());
                        // If no model is found for the id, siemActionDTO stays null and null is
                        // returned.
                        if (model != null) {
                            siemActionDTO = new SIEMActionDTO(model);
                            siemActionDTO.setActionId(actionId);
                            siemActionDTO.setDisplayName(actionDTO.getDisplayName());
                            siemActionDTO.setAdditionalProperties(getActionConfigDetails());
                            // The map set just above is the fresh HashMap built by
                            // getActionConfigDetails, so the put below adds to it.
                            Map<String, Object> additionalProperties = siemActionDTO.getAdditionalProperties();
                            List<Map<String, String>> customParams = convertJSONArrayToListOfMaps(model.getSiemProfileFormat().getStructuredMessage());
                            additionalProperties.put("structuredMessage", customParams);
                        }
                    } else {
                        siemActionDTO = new SIEMActionDTO();
                        siemActionDTO.setAdditionalProperties(getActionConfigDetails());
                    }
                    return siemActionDTO;
                } catch (Exception ex) {
                    AMLog.logActionInfo("Exception while fetching SIEM Action details: " + ex.getMessage(), ex);
                    throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_GET_DB_ERROR);
                }
	}
        
        /**
         * Builds a map from each VALUE_TYPE to a sorted set of its SyslogConfigValue entries, plus
         * the key apm_variables holding the replaceable tags.
         */
        public static Map<String, Object> getActionConfigDetails() throws ActionException {
            Map<String, Object> actionConfigDetails = new HashMap<>();
            ResultSet rs = null;
            try {
                // Rows are grouped by the map, not by this ordering. Order within each group comes
                // from the TreeSet, which needs SyslogConfigValue to be Comparable because no
                // comparator is given.
                String query = "SELECT VALUE_TYPE, VALUE, I18N_KEY, IS_DEFAULT FROM SYSLOG_CONFIG_VALUES ORDER BY VALUE_TYPE"; 
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String valueType = rs.getString("VALUE_TYPE");
                    String value = rs.getString("VALUE");
                    // The I18N_KEY column, passed through FormatUtil.getString, becomes the key of
                    // the config value.
                    String key = FormatUtil.getString(rs.getString("I18N_KEY"));
                    // Only 1 marks a default; 0, any other number or SQL NULL (which getInt reads
                    // as 0) gives false.
                    boolean isDefault = rs.getInt("IS_DEFAULT") == 1;
                    SyslogConfigValue configValue = new SyslogConfigValue(key, value,isDefault);
                    // For example, rows (FACILITY, a) then (FACILITY, b) create a set holding a
                    // and then add b to that same set. An entry that compares equal to one already
                    // present is dropped.
                    if (actionConfigDetails.containsKey(valueType)) {
                        Object configValuesObj = actionConfigDetails.get(valueType);
                        if (configValuesObj instanceof Set) {
                            Set<SyslogConfigValue> configValuesSet = (Set<SyslogConfigValue>) configValuesObj;
                            configValuesSet.add(configValue);
                        } else {
                            AMLog.logActionInfo("SIEMActionDAO.getActionConfigDetails() " + "| Unexpected data type found for valueType: " + valueType);
                        }
                    } else {
                        Set<SyslogConfigValue> configValuesSet = new TreeSet<>();
                        configValuesSet.add(configValue);
                        actionConfigDetails.put(valueType, configValuesSet);
                    }
                }
                // putAll copies the entries into a new outer map, but the inner tag maps are
                // shared with the source.
                HashMap<String, HashMap<String, String>> replaceableTags = new HashMap<>();
                replaceableTags.putAll(ActionsUtil.getReplaceableTags());
                AMLog.logAddOnIntegration("Replaceable tags for actions are fetched successfully. Replaceable tags are : " + replaceableTags);
                // This is put after the loop, so a VALUE_TYPE named apm_variables in the table
                // would be replaced by the tags map.
                actionConfigDetails.put(SIEMActionConstants.SIEM_APM_VARIABLES, replaceableTags);
            } catch (Exception e) {
                AMLog.logActionInfo("SIEMActionDAO.getActionConfigDetails() " + "| Exception occurred while fetching Action Config Details : ", e);
                throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_GET_DB_ERROR);
            } finally {
                // The result set is closed whether the loop finished or threw.
                AMConnectionPool.closeResultSet(rs);
            }
            return actionConfigDetails;
        }
        
        /**
         * Turns each JSON object into a map of its keys to optString values. For example,
         * [{"name":"host","value":1}] becomes one map with "name" -> "host" and "value" -> "1". A
         * null array gives an empty list, and an element that is not an object makes getJSONObject
         * throw.
         */
        private static List<Map<String, String>> convertJSONArrayToListOfMaps(JSONArray jsonArray) {
            List<Map<String, String>> listOfMaps = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    for (String key : jsonObject.keySet()) {
                        map.put(key, jsonObject.optString(key));
                    }
                    listOfMaps.add(map);
                }
            }
            return listOfMaps;
        }
}
