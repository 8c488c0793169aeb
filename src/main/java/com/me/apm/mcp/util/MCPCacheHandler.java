/*
 * Holds process-wide MCP caches: agents by name, each agent's scoped tool names, per-session chat
 * history windows of role/content entries, and per-table id counters. The agent map loads lazily
 * on first read and is replaced whole on reload. Updating or removing an agent also drops its tool
 * list, so the next getScopedTools call queries it again. History windows are filled from the
 * database or by appends, capped at twice the chat history limit, stamped with a last-active time
 * and dropped once idle.
 */
package com.me.apm.mcp.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.mcp.dao.MCPDao;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCPCacheHandler {

    /**
     * Null until first read; volatile so a map swapped in by reloadAgentsCache is seen by all
     * threads.
     */
    private static volatile Map<String, MCPAgent> agentsByName;
    private static final ConcurrentHashMap<Long, List<String>> SCOPED_TOOLS_BY_AGENT = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, JSONArray> CHAT_HISTORY = new ConcurrentHashMap<>();
    /**
     * Epoch-millisecond activity time per session; idle eviction walks only these keys.
     */
    private static final ConcurrentHashMap<Long, Long> CHAT_HISTORY_LAST_ACTIVE = new ConcurrentHashMap<>();

    /**
     * A value of -1 means no id has been issued yet, so nextId asks the database for a starting
     * id.
     */
    private static long lastSessionId = -1;
    private static long lastMessageId = -1;
    private static long lastAgentId = -1;
    private static long lastAuditId = -1;
    private static long lastFeedbackId = -1;

    private MCPCacheHandler() {
    }

    public static MCPAgent getAgent(String agentName) {
        return SecurityUtil.isValid(agentName) ? getAgentCache().get(agentName) : null;
    }

    public static Collection<MCPAgent> getAllAgents() {
        return Collections.unmodifiableCollection(getAgentCache().values());
    }

    /**
     * Cached per agent id on first request; a null write-tool flag is treated as false in the
     * query.
     */
    public static List<String> getScopedTools(MCPAgent agent) throws Exception {
        List<String> scopedTools = SCOPED_TOOLS_BY_AGENT.get(agent.getAgentId());
        if (scopedTools == null) {
            scopedTools = MCPDao.getEnabledToolNamesForAgent(agent.getAgentId(), Boolean.TRUE.equals(agent.getAllowWriteTools()));
            SCOPED_TOOLS_BY_AGENT.put(agent.getAgentId(), scopedTools);
        }
        return scopedTools;
    }

    public static void updateAgentCache(MCPAgent agent) {
        try {
            // Only a map that is already loaded is updated, after the vendor key is fetched by
            // integration id; an unloaded map is left for getAgentCache to load. If the lookup
            // throws, the error is only logged and the tool list is not dropped.
            if (SecurityUtil.isValid(agentsByName)) {
                agent.setVendorKey(GenAIDao.getVendorKey(agent.getIntegrationId()));
                agentsByName.put(agent.getAgentName(), agent);
            }
            SCOPED_TOOLS_BY_AGENT.remove(agent.getAgentId());
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPCacheHandler :: updateAgentCache() :: " + e.getMessage());
        }
    }

    public static void removeAgentCache(MCPAgent agent) {
        if (SecurityUtil.isValid(agentsByName) && SecurityUtil.isValid(agent.getAgentName())) {
            agentsByName.remove(agent.getAgentName());
        }
        if (SecurityUtil.isValid(agent.getAgentId())) {
            SCOPED_TOOLS_BY_AGENT.remove(agent.getAgentId());
        }
    }

    /**
     * The new map replaces the old one only after every agent is read, so readers see one whole
     * map. On failure the old map stays, which is null on first load, and scoped tools are cleared
     * either way.
     */
    public static void reloadAgentsCache() {
        Map<String, MCPAgent> reloaded = new ConcurrentHashMap<>();
        try {
            for (MCPAgent agent : MCPDao.listAgents()) {
                reloaded.put(agent.getAgentName(), agent);
            }
            agentsByName = reloaded;
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPCacheHandler :: reloadAgentsCache() :: " + e.getMessage());
        }
        clearScopedTools();
    }

    public static void clearScopedTools() {
        SCOPED_TOOLS_BY_AGENT.clear();
    }

    public static JSONArray getChatHistory(long sessionId) {
        JSONArray history = CHAT_HISTORY.get(sessionId);
        // Returns a deep copy through a JSON round trip, so callers cannot alter the cached
        // window; an unknown session gives an empty array.
        return SecurityUtil.isValid(history) ? new JSONArray(history.toString()) : new JSONArray();
    }

    public static JSONArray loadChatHistoryFromDb(long sessionId) {
        JSONArray rebuilt = new JSONArray();
        try {
            // The DAO list is reversed before the pairs are built, and its last element after
            // reversing supplies the last-active time; an empty result caches nothing.
            List<MCPMessage> messages = MCPDao.listMessages(sessionId, null, MCPUtil.getChatHistoryLimit(), MCPDao.MessageTextMode.LLM);
            Collections.reverse(messages);
            for (MCPMessage message : messages) {
                rebuilt.put(new JSONObject().put("role", "user").put("content", message.getPromptText()));
                rebuilt.put(new JSONObject().put("role", "assistant").put("content", message.getResponseText()));
            }
            if (!rebuilt.isEmpty()) {
                CHAT_HISTORY.put(sessionId, new JSONArray(rebuilt.toString()));
                CHAT_HISTORY_LAST_ACTIVE.put(sessionId, messages.get(messages.size() - 1).getCreatedTime());
            }
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPCacheHandler :: loadChatHistoryFromDb(" + sessionId + ") :: " + e.getMessage());
        }
        return rebuilt;
    }

    public static void appendChatMessage(long sessionId, String userMessage, String assistantReply) {
        JSONArray history = CHAT_HISTORY.computeIfAbsent(sessionId, k -> new JSONArray());
        // Locked per session because JSONArray is not thread-safe. With a limit of 10 the cap is
        // 20 entries, so a pair added to a full window pushes out the two oldest entries.
        synchronized (history) {
            history.put(new JSONObject().put("role", "user").put("content", userMessage));
            history.put(new JSONObject().put("role", "assistant").put("content", assistantReply));
            int maxEntries = MCPUtil.getChatHistoryLimit() * 2;
            while (history.length() > maxEntries) {
                history.remove(0);
            }
        }
        CHAT_HISTORY_LAST_ACTIVE.put(sessionId, System.currentTimeMillis());
    }

    public static void removeChatHistory(long sessionId) {
        CHAT_HISTORY.remove(sessionId);
        CHAT_HISTORY_LAST_ACTIVE.remove(sessionId);
    }

    public static void clearChatHistories() {
        CHAT_HISTORY.clear();
        CHAT_HISTORY_LAST_ACTIVE.clear();
    }

    public static void clearIdleChatHistories() {
        // Histories idle for more than 30 minutes are dropped
        long cutoff = System.currentTimeMillis() - 1800000L;
        // ConcurrentHashMap iteration allows removal during the loop; an entry exactly at the
        // cutoff is kept.
        for (Map.Entry<Long, Long> entry : CHAT_HISTORY_LAST_ACTIVE.entrySet()) {
            if (entry.getValue() < cutoff) {
                AMLog.logMCPDebug("MCPCacheHandler :: evictIdleChatHistories() :: Dropping idle history window of session " + entry.getKey());
                removeChatHistory(entry.getKey());
            }
        }
    }

    /**
     * These five methods share the class lock, so each call returns a distinct id for its table
     * within this process.
     */
    public static synchronized long nextSessionId() throws Exception {
        lastSessionId = nextId(lastSessionId, "AM_MCP_CHAT_SESSION", "SESSION_ID");
        return lastSessionId;
    }

    public static synchronized long nextMessageId() throws Exception {
        lastMessageId = nextId(lastMessageId, "AM_MCP_CHAT_MESSAGE", "MESSAGE_ID");
        return lastMessageId;
    }

    public static synchronized long nextAgentId() throws Exception {
        lastAgentId = nextId(lastAgentId, "AM_MCP_AGENT", "AGENT_ID");
        return lastAgentId;
    }

    public static synchronized long nextAuditId() throws Exception {
        lastAuditId = nextId(lastAuditId, "AM_MCP_AUDIT", "AUDIT_ID");
        return lastAuditId;
    }

    public static synchronized long nextFeedbackId() throws Exception {
        lastFeedbackId = nextId(lastFeedbackId, "AM_MCP_FEEDBACK", "FEEDBACK_ID");
        return lastFeedbackId;
    }

    /**
     * Example: if the first query returns 500, later calls give 501 and 502 without querying the
     * database again.
     */
    private static long nextId(long lastIssued, String table, String column) throws Exception {
        return lastIssued > 0 ? lastIssued + 1 : MCPDao.getNextRangedId(table, column);
    }

    /**
     * Double-checked loading: the outer read skips the lock once the map is loaded, and the inner
     * read stops a second thread from loading it again.
     */
    private static Map<String, MCPAgent> getAgentCache() {
        Map<String, MCPAgent> cache = agentsByName;
        if (cache == null) {
            synchronized (MCPCacheHandler.class) {
                cache = agentsByName;
                if (cache == null) {
                    reloadAgentsCache();
                    cache = agentsByName;
                }
            }
        }
        return cache;
    }
}
