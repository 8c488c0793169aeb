// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): the actions the server sends to its agents, and the JSON requests that carry them.
package com.site24x7.plus.server.util.enums;

import java.util.Map;

import org.json.JSONObject;

import com.site24x7.plus.server.util.dto.AgentChecksumObject;

public enum ServerAgentWMSActions {
    START_MONITORING, STOP_MONITORING, DELETE_MONITORING, ACTIVATE_APP_MONITORING, SUSPEND_APP_MONITORING,
    START_SERVICE, STOP_SERVICE, AGENT_RESTART, UPDATE_CONFIG, APPLOG_CONFIGURATION, FETCH_FAILOVER_CONFIG,
    FSO_AGENT_ACTIONS, FSO_AGENT_UPGRADE;

    /** The action type as it is stored and sent: the constant name. */
    public String getRequestType() {
        return name();
    }

    /** The request for this action to the agent with the key; the parameters go under "params". */
    public JSONObject getActionJSON(String agentKey, long actionId, Map<String, Object> params) {
        JSONObject request = request(this, agentKey, actionId);
        if (params != null && !params.isEmpty()) {
            request.put("params", new JSONObject(params));
        }
        return request;
    }

    public static JSONObject getAgentKeyUpdateAction(String oldAgentKey, long actionId, String newAgentKey) {
        return new JSONObject().put("request_type", "UPDATE_AGENT_KEY").put("agent_key", oldAgentKey).put("action_id", actionId)
                .put("new_agent_key", newAgentKey);
    }

    public static JSONObject getConsolidatedFSOUpgradeAction(String agentKey, long actionId) {
        return request(FSO_AGENT_UPGRADE, agentKey, actionId);
    }

    public static JSONObject getFSOAgentServiceManagerActions(SubAgentType subAgent, FSOManagerActionTypes action, String agentKey, long actionId) {
        return request(FSO_AGENT_ACTIONS, agentKey, actionId).put("sub_agent", subAgent.getModuleName()).put("action", action.getAction());
    }

    public static JSONObject getFSOAgentUpgradeAction(SubAgentType subAgent, String agentKey, AgentChecksumObject checksum, long actionId) {
        return installRequest(subAgent, "upgrade", agentKey, checksum, actionId);
    }

    public static JSONObject getFSOAgentInstallAction(SubAgentType subAgent, String agentKey, AgentChecksumObject checksum, long actionId) {
        return installRequest(subAgent, "install", agentKey, checksum, actionId);
    }

    private static JSONObject installRequest(SubAgentType subAgent, String action, String agentKey, AgentChecksumObject checksum, long actionId) {
        JSONObject request = request(FSO_AGENT_ACTIONS, agentKey, actionId).put("sub_agent", subAgent.getModuleName()).put("action", action);
        if (checksum != null) {
            request.put("checksum", checksum.toJSON());
        }
        return request;
    }

    private static JSONObject request(ServerAgentWMSActions type, String agentKey, long actionId) {
        return new JSONObject().put("request_type", type.getRequestType()).put("agent_key", agentKey).put("action_id", actionId);
    }
}
