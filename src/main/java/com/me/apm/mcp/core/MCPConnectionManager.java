/*
 * Keeps one MCP SDK agent connection per chat session in a static map keyed by session id, and
 * runs chat turns through that connection. getAgentResponse opens or reuses the session's
 * connection and then queries the model with tools. On failure it closes the connection and
 * returns JSON with status "failure", a status_code and a localized message. Clean turns refresh
 * the session's last-active time, which closeIdleConnections checks against a 30-minute cutoff.
 * Every close path goes through closeConnection.
 */
package com.me.apm.mcp.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.mcp.client.api.McpAgentBridgeInterface;
import com.me.apm.genai.util.GenAIUtil;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPConnectionInfo;
import com.me.apm.mcp.util.MCPCacheHandler;
import com.me.apm.mcp.util.MCPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCPConnectionManager {

    /**
     * Maps session id to connection details. An entry is written only after the bridge reports a
     * successful open, and it is read and removed without taking the lock.
     */
    private static final ConcurrentHashMap<Long, MCPConnectionInfo> ACTIVE_CONNECTIONS = new ConcurrentHashMap<>();

    /**
     * Serializes only the opening of new connections; lookups and closes do not take it.
     */
    private static final Object CONNECTION_LOCK = new Object();

    /**
     * For a request whose operation is "mask_messages", hands back that request's messages array
     * serialized as it is; for any other operation, returns null. getJSONArray throws if such a
     * request has no messages array.
     */
    private static final Function<JSONObject, String> PASS_THROUGH_PII_HOOK = request -> "mask_messages".equals(request.optString("operation"))
            ? request.getJSONArray("messages").toString() : null;

    private MCPConnectionManager() {
    }

    /**
     * Sends one chat turn to the MCP SDK over a per-session agent connection, which is
     * opened on first use and reused while the same agent is in use. The connection is
     * closed when the turn fails or a tool step in it fails; failures are returned in
     * the common failure response shape.
     */
    public static JSONObject getAgentResponse(MCPAgent agent, long userId, long sessionId, JSONArray messages, String systemPrompt, List<String> tools) {
        McpAgentBridgeInterface bridge = MCPLifecycleManager.getBridge();
        try {
            // A null result means the connection is ready; anything else is already the failure
            // response to return.
            JSONObject failure = ensureConnection(bridge, agent.getAgentName(), userId, sessionId);
            if (SecurityUtil.isValid(failure)) {
                return failure;
            }
            // Written before the query on every turn, not only when the connection opens.
            String ollamaBaseUrl = MCPUtil.getOllamaBaseUrl(agent);
            if (SecurityUtil.isValid(ollamaBaseUrl)) {
                GenAIUtil.writeOllamaConf(ollamaBaseUrl);
            }
            JSONObject result = query(bridge, agent.getAgentName(), String.valueOf(userId), sessionId, messages, systemPrompt, tools);
            // A missing result or a status other than "success" goes through mapFailure, which
            // keeps the SDK's status_code or falls back to 503.
            if (!SecurityUtil.isValid(result) || !"success".equals(result.optString("status"))) {
                closeConnection(sessionId);
                return mapFailure(result);
            }
            // A "success" whose output is the literal "Error" still counts as failure: the
            // connection is dropped and a 503 carrying the turn's agentSteps is returned.
            if ("Error".equals(result.optString("outputString"))) {
                closeConnection(sessionId);
                return withAgentSteps(result, failure(503, FormatUtil.getString("am.mcp.chat.unexpected_error")));
            }
            // A failed tool step does not fail the turn and the result is returned as is. The
            // connection is closed so the next turn opens a new one, and the last-active time is
            // not refreshed.
            if (hasFailedToolStep(result)) {
                AMLog.logMCPDebug("MCPConnectionManager :: getAgentResponse() :: Failed tool step in turn for session " + sessionId + " - closing connection for a fresh reopen");
                closeConnection(sessionId);
            }
            else {
                updateLastActive(sessionId);
            }
            return result;
        }
        catch (Throwable t) {
            AMLog.logMCPDebug("MCPConnectionManager :: getAgentResponse() :: Error Message: " + t.getMessage());
            closeConnection(sessionId);
            return failure(503, FormatUtil.getString("am.mcp.chat.unexpected_error"));
        }
    }

    public static void closeConnection(long sessionId) {
        // Removing first means only the caller that gets the entry reaches the bridge, so repeated
        // closes do nothing. The entry is gone even if the bridge is missing or its close throws,
        // and such failures are only logged.
        MCPConnectionInfo info = ACTIVE_CONNECTIONS.remove(sessionId);
        if (!SecurityUtil.isValid(info)) {
            return;
        }
        McpAgentBridgeInterface bridge = MCPLifecycleManager.getBridge();
        if (!SecurityUtil.isValid(bridge)) {
            return;
        }
        try {
            bridge.closeAgentConnection(info.getSdkAgentName(), String.valueOf(info.getUserId()), info.getSessionId());
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPConnectionManager :: closeConnection() :: session " + sessionId + ": " + e.getMessage());
        }
    }

    public static void closeIdleConnections() {
        // connections idle for more than 30 minutes
        long cutoff = System.currentTimeMillis() - 1800000L;
        // ConcurrentHashMap iteration tolerates closeConnection removing entries mid-loop.
        // Example: a session last active at 1,000,000 ms is closed by any run after 2,800,000 ms.
        for (Map.Entry<Long, MCPConnectionInfo> entry : ACTIVE_CONNECTIONS.entrySet()) {
            if (entry.getValue().getLastActiveMs() < cutoff) {
                AMLog.logMCPDebug("MCPConnectionManager :: closeIdleConnections() :: Closing idle connection of session " + entry.getKey());
                closeConnection(entry.getKey());
            }
        }
    }

    public static void closeAgentConnections(String sdkAgentName) {
        for (MCPConnectionInfo info : ACTIVE_CONNECTIONS.values()) {
            // Closes every session on this SDK agent name, whichever user owns it.
            if (info.getSdkAgentName().equals(sdkAgentName)) {
                closeConnection(info.getSessionId());
            }
        }
    }

    public static void closeAll() {
        for (MCPConnectionInfo info : ACTIVE_CONNECTIONS.values()) {
            closeConnection(info.getSessionId());
        }
        // Only closeAll clears the cached chat histories; the other close methods leave them.
        MCPCacheHandler.clearChatHistories();
    }

    private static JSONObject ensureConnection(McpAgentBridgeInterface bridge, String sdkAgentName, long userId, long sessionId) {
        // Lock-free fast path: a connection for the same agent name is reused, while one for a
        // different agent is closed before reopening.
        MCPConnectionInfo existing = ACTIVE_CONNECTIONS.get(sessionId);
        if (SecurityUtil.isValid(existing)) {
            if (existing.getSdkAgentName().equals(sdkAgentName)) {
                return null;
            }
            closeConnection(sessionId);
        }
        synchronized (CONNECTION_LOCK) {
            // The API key is looked up on each open. Without one, the result is status 440 and
            // nothing is stored.
            String apiKey = MCPUtil.getMCPApiKeyForUser(userId);
            if (!SecurityUtil.isValid(apiKey)) {
                return failure(440, FormatUtil.getString("am.mcp.chat.api_key_missing"));
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", apiKey);
            headers.put("APM-MCP-AGENT", sdkAgentName);
            JSONObject status = bridge.initializeAgentConnection(sdkAgentName, headers, String.valueOf(userId), sessionId);
            if (!SecurityUtil.isValid(status) || !"success".equals(status.optString("status"))) {
                return mapFailure(status);
            }
            // Stored only after the bridge reports success, so a failed open leaves no entry.
            ACTIVE_CONNECTIONS.put(sessionId, new MCPConnectionInfo(sdkAgentName, userId, sessionId));
            return null;
        }
    }

    private static JSONObject query(McpAgentBridgeInterface bridge, String sdkAgentName, String userIdStr, long sessionId, JSONArray messages, String systemPrompt, List<String> tools) {
        // The PII-masking flag and proxy config are read anew on every query.
        return bridge.queryLlmWithTools(sdkAgentName, messages, systemPrompt, tools, userIdStr, sessionId, false, null, PASS_THROUGH_PII_HOOK, null, null, MCPUtil.isPIIMaskingEnabled(), GenAIUtil.getProxyConfig());
    }

    /**
     * Returns true at the first step with stepType TOOL_EXECUTION and stepStatus FAILURE; a result
     * without agentSteps counts as no failure.
     */
    private static boolean hasFailedToolStep(JSONObject result) {
        JSONArray steps = result.optJSONArray("agentSteps");
        if (!SecurityUtil.isValid(steps)) {
            return false;
        }
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            if (SecurityUtil.isValid(step) && "TOOL_EXECUTION".equals(step.optString("stepType")) && "FAILURE".equals(step.optString("stepStatus"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject withAgentSteps(JSONObject sdkResult, JSONObject response) {
        // Carries the SDK's agentSteps, when present, onto the failure response so steps run
        // before the failure still reach the caller.
        JSONArray agentSteps = SecurityUtil.isValid(sdkResult) ? sdkResult.optJSONArray("agentSteps") : null;
        if (SecurityUtil.isValid(agentSteps)) {
            response.put("agentSteps", agentSteps);
        }
        return response;
    }

    private static void updateLastActive(long sessionId) {
        MCPConnectionInfo info = ACTIVE_CONNECTIONS.get(sessionId);
        if (SecurityUtil.isValid(info)) {
            info.setLastActiveMs(System.currentTimeMillis());
        }
    }

    private static JSONObject mapFailure(JSONObject sdkResult) {
        // Example: status_code 12029 gives the vendor-unreachable message and 495 the
        // untrusted-certificate message. A missing result or code gives 503 with the
        // assistant-unavailable message.
        int code = SecurityUtil.isValid(sdkResult) ? sdkResult.optInt("status_code", 503) : 503;
        String message;
        switch (code) {
            case 495:
                message = FormatUtil.getString("am.mcp.chat.untrusted_certificate");
                break;
            case 12029:
                message = FormatUtil.getString("am.mcp.chat.vendor_unreachable");
                break;
            default:
                message = FormatUtil.getString("am.mcp.chat.assistant_unavailable");
                break;
        }
        JSONObject response = failure(code, message);
        String sdkError = SecurityUtil.isValid(sdkResult) ? sdkResult.optString("outputString") : "";
        // The SDK's own error text is kept in outputString unless it fails the validity check or
        // is the bare word "Error".
        if (SecurityUtil.isValid(sdkError) && !"Error".equals(sdkError)) {
            response.put("outputString", sdkError);
        }
        return withAgentSteps(sdkResult, response);
    }

    private static JSONObject failure(int code, String message) {
        JSONObject response = new JSONObject();
        response.put("status", "failure");
        response.put("status_code", code);
        response.put("message", message);
        return response;
    }
}
