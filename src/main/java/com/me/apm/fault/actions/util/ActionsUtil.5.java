package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers for reading and mapping action profiles. Most methods catch their own exceptions,
 * log them, and return a default value instead of throwing.
 */
public class ActionsUtil {

    /**
     *  Method to check whether the requested action is a cloud action or not
     * @param actionID - actionID
     */
    public static boolean isCloudAction(long actionID) {
        // Returns false when no profile has this ID or when the lookup fails. A failure is only
        // logged, so callers cannot tell it apart from a non-cloud action.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPE FROM AM_ACTIONPROFILE WHERE ID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Only the first matching row is checked. TYPE is read as a string and compared
                // against the cloud action type list.
                return getCloudActionTypes().contains(rs.getString(1));
            }
        } catch(Exception e) {
            AMLog.debug("ActionsUtil :: isCloudAction() :: actionID :" + actionID + ". Exception message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Method to get Total no of Actions.
     */
    public static int getTotalNoOfActions() {
        // -1 marks a failure. It stays when the query throws or returns no row, so callers can
        // tell it from a real count of zero.
        int count = -1;
        // The three named profiles are left out of the count.
        String query = "SELECT COUNT(*) AS COUNT FROM " + "AM_ACTIONPROFILE" + " WHERE NAME NOT IN ('Marker','Restart The Service','SDPCloseAction')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // COUNT(*) yields one row, so the loop just keeps the last value read.
            while (rs.next()) {
                count = rs.getInt("COUNT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return count;
    }

    public static List<Integer> getSyncEnabledActionTypes(){
        // Edition checks come before any server-role check. Professional edition syncs nothing,
        // and a plugin syncs only type 1.
        if(EnterpriseUtil.isProfEdition()){
            return new ArrayList<>();
        } else if (PluginUtil.isPlugin()){
            // singletonList is immutable, so callers must not add to the list returned from this
            // branch.
            return Collections.singletonList(1);
        }
        List<Integer> syncEnabledActionTypes = new ArrayList<>();
        // A managed server takes every sync-available type without reading the global config
        // flags.
        if (EnterpriseUtil.isManagedServer()){
            for (int num :  ActionsConstants.SYNC_AVAILABLE_ACTION_TYPES) {
                syncEnabledActionTypes.add(num);
            }
            return syncEnabledActionTypes;
        }
        for (int actionType : ActionsConstants.SYNC_AVAILABLE_ACTION_TYPES) {
            // On any server that is not the admin server every type is skipped, so the result is
            // empty.
            if (!EnterpriseUtil.isAdminServer() || PluginUtil.isPlugin()) {
                continue;
            }
            // Action type 1 is always synced; others depend on their global config key
            if (1 == actionType) {
                syncEnabledActionTypes.add(actionType);
                continue;
            }
            // The type's sync key comes from ACTION_TYPE_SYNCKEY_MAP and is read as a boolean
            // global config value.
            if (DBUtil.getGlobalConfigValueasBoolean(ActionsConstants.ACTION_TYPE_SYNCKEY_MAP.get(actionType))) {
                syncEnabledActionTypes.add(actionType);
            }
        }
        return syncEnabledActionTypes;
    }

    public static void addAttributeActionMapper(long resourceid, int attributeIDArg, int severity, String[] actionIDs){
        // A null ID array or a resource ID of zero or less inserts nothing.
        if(actionIDs!=null && resourceid>0){
            for(int i=0; i<actionIDs.length; i++){
                // Entries are trimmed and blank ones are skipped, so padded or empty entries are
                // tolerated.
                String actionIDAsString = actionIDs[i].trim();
                if(!actionIDAsString.isEmpty()) {
                    // parseInt is outside the try. A non-numeric entry throws out of the method,
                    // and rows already inserted for earlier entries stay.
                    int actionID = Integer.parseInt(actionIDAsString);

                    // This statement has the values inlined and is used only for the
                    // managed-server file below. ATTRIBUTE is quoted here but bound as an int in
                    // the prepared insert.
                    String sqlQuery =
                            "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values "
                                    + "(" + resourceid + ","
                                    + "'" +attributeIDArg+"',"
                                    + severity + ","
                                    + actionID + ")";
                    String query = "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values (?, ?, ?, ?)";
                    PreparedStatement ps = null;
                    try {
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setLong(1, resourceid);
                        ps.setInt(2, attributeIDArg);
                        ps.setInt(3, severity);
                        ps.setInt(4, actionID);
                        ps.executeUpdate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                    // On a managed server, only IDs from 10000 to 9999999 are written to the file.
                    // This step runs even when the insert above failed.
                    if(EnterpriseUtil.isManagedServer() && (actionID >= 10000 && actionID < 10000000)){
                        EnterpriseUtil.addUpdateQueryToFile(sqlQuery);
                    }
                }
            }
        }
    }

    public static Hashtable<String, Object> getRestAPIActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<>();
        String actionQuery = null;
        try {
            actionQuery = getActionQuery(501, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            // These keys are put after getActionDetails, so they override any keys of the same
            // name from it. If an exception is thrown before this point, the caller gets a map
            // without them.
            actionDetails.put("ActionType", 501);
            actionDetails.put("DisplayName", FormatUtil.getString("am.restapiaction.viewaction"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<Integer, Hashtable<String, Object>> getContainerActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
        try {
            // Keys are the container action types: 850 start, 852 restart, 851 stop. Each getter
            // catches its own exceptions and still returns a map, so a type whose lookup failed
            // can map to an empty table.
            actionDetails.put(850, getContainerStartActions(userName, resIds, isPrivilegedUser));
            actionDetails.put(852, getContainerRestartActions(userName, resIds, isPrivilegedUser));
            actionDetails.put(851, getContainerStopActions(userName, resIds, isPrivilegedUser));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerActions() :: Exception occurred while fetching Container Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;

    }

    public static Hashtable<String, Object> getContainerStartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(850, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 850);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.start.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerStartActions() :: Exception occurred while fetching Container Start Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getContainerStopActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(851, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 851);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.stop.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerStopActions() :: Exception occurred while fetching Container Stop Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getContainerRestartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(852, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 852);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.restart.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerRestartActions() :: Exception occurred while fetching Container Restart Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSlackActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            // Each getter follows the same pattern: build the query for one action type, read the
            // details, then tag the map with that type and a localized display name.
            String actionQuery = getActionQuery(21, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 21);
            actionDetails.put("DisplayName", FormatUtil.getString("am.slackaction.viewaction"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSlackActions() :: Exception occurred while fetching Slack Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getMSTeamsActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(36, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 36);
            actionDetails.put("DisplayName", FormatUtil.getString("am.msteamsaction.viewaction"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getMSTeamsActions() :: Exception occurred while fetching MS Teams Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getAnsibleActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(37, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 37);
            actionDetails.put("DisplayName", FormatUtil.getString("am.ansible.integration.title"));
        } catch (Exception ex) {
            AMLog.debug("ActionsUtil :: getAnsibleActions() :: Exception occurred while fetching Ansible Actions for user :" +
                    ex.getMessage());
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSplunkActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(31, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 31);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.action.splunk.s"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSplunkActions() :: Exception occurred while fetching Splunk Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSIEMActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(30, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 30);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.actions.siem.title.s"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSIEMActions() :: Exception occurred while fetching SIEM Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getCustomIntegration(String userName, Vector<String> resIds,boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try{
            String actionQuery = getActionQuery(29, resIds,isPrivilegedUser);
            // This getter uses the overload that also takes CIT_HELPDESK_PRODUCTS. All the other
            // getters use the single-argument form.
            actionDetails = getActionDetails(actionQuery, CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS);
            actionDetails.put("ActionType", 29);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.customintegration"));
        }catch (Exception e) {
            AMLog.debug("ActionsUtil :: getCustomIntegration() :: Exception occurred while fetching Custom Integration Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }
}
