/*
 * Declares the operations a bridge implementation must offer: setting up agents from JSON details,
 * opening and closing an agent connection with an optional timeout, listing an agent's tools, and
 * sending a query with a tool list to a model. The query has four overloads that grow by a
 * timeout, start and completion callbacks taking a tool name and a message, a detailedInfo flag or
 * a result callback, and each ends with a string context map. No behaviour is defined here, so
 * ordering and failure rules belong to implementations.
 */
package com.calvodex.mcp.client.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public interface McpAgentBridgeInterface {
    /**
     * Takes tool definitions as a map from one key to a string-to-string map, alongside a flat
     * argument map and a boxed Long timeout, and returns its result as a JSONObject.
     */
    JSONObject initializeAndLoadTools(String agentId, String agentType, Map<String, String> argsMap,
                                      Map<String, Map<String, String>> toolMap, Long timeout);

    Map<String, String> getAvailableTools(String agentId);

    void initializeMcpAgents(HashMap<String, JSONObject> agentDetails);

    /**
     * The two function parameters map a list of strings to one string and a JSONObject to a
     * string; implementations decide when they are invoked.
     */
    JSONObject queryLlmWithTools(
            String systemPrompt,
            JSONArray messages,
            String userQuery,
            List<String> list,
            String s,
            boolean b,
            Function<List<String>, String> selectTool,
            Function<JSONObject, String> jsonObjectFunction,
            HashMap<String, String> contextMap
    );

    JSONObject queryLlmWithTools(
            String systemPrompt,
            JSONArray messages,
            String userQuery,
            List<String> list,
            String s,
            Long timeout,
            boolean b,
            Function<List<String>, String> selectTool,
            Function<JSONObject, String> jsonObjectFunction,
            HashMap<String, String> contextMap);

    JSONObject queryLlmWithTools(
            String systemPrompt,
            JSONArray messages,
            String userQuery,
            List<String> list,
            String s,
            Long timeout,
            boolean b,
            Function<List<String>, String> selectTool,
            Function<JSONObject, String> jsonObjectFunction,
            BiFunction<String, String, String> onToolCallStart,     // toolName, message
            BiFunction<String, String, String> onToolCallComplete,  // toolName, message
            boolean detailedInfo,
            HashMap<String, String> contextMap
    );

    /**
     * Differs from the previous overload by taking onToolResult, which receives the tool name with
     * a JSONObject result, in place of the detailedInfo flag.
     */
    JSONObject queryLlmWithTools(
            String systemPrompt,
            JSONArray messages,
            String userQuery,
            List<String> list,
            String s,
            Long timeout,
            boolean b,
            Function<List<String>, String> selectTool,
            Function<JSONObject, String> jsonObjectFunction,
            BiFunction<String, String, String> onToolCallStart,     // toolName, message
            BiFunction<String, String, String> onToolCallComplete,  // toolName, message
            BiFunction<String, JSONObject,String> onToolResult,  // toolName, result
            HashMap<String, String> contextMap
    );

    JSONObject initializeAgentConnection(String agentId, Map<String, String> argsMap, String meMapper);

    /**
     * Same as the three-argument form plus a boxed Long timeout.
     */
    JSONObject initializeAgentConnection(String agentId, Map<String, String> argsMap, String meMapper, Long timeout);

    void reloadServer(Map<String, String> argsMap);

    void closeAgentConnection(String agentId, String meMapper);

    void closeAgentConnection(String agentId, String meMapper, Long timeout);

    void removeAgent(String agentId);

    void updateLlmConfiguration(String agentId, JSONObject llmConfig);

    /**
     * The resolver takes two strings and returns an untyped Object.
     */
    void setContextValueResolver(BiFunction<String, String, Object> fallback);

    void setAlwaysKeepFieldPredicate(Predicate<String> predicate);
}
