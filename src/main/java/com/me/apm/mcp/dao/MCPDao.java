package com.me.apm.mcp.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPMessage;
import com.me.apm.mcp.util.MCPUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access of the MCP (AI agents) tables AM_MCP_*.
 */
public class MCPDao {

    /**
     * Whom a stored message's text is for: USER (the chat screen, failed turns show the stored
     * error) or LLM (the history sent back to the model, failed turns show only the generic text).
     */
    public enum MessageTextMode {
        USER, LLM
    }

    /**
     * All agents (AM_MCP_AGENT), with the GenAI integration and model each is assigned to.
     */
    public static List<MCPAgent> listAgents() throws Exception {
        List<MCPAgent> agents = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // ORDER BY AGENT_ID keeps the list in the same order on every call.
            ps = AMConnectionPool.getPreparedStatement("SELECT AGENT_ID, NAME, SYSTEM_PROMPT, ALLOW_WRITE_TOOLS, ENABLED, INTEGRATION_ID, MODEL_NAME FROM AM_MCP_AGENT ORDER BY AGENT_ID");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                MCPAgent agent = new MCPAgent();
                agent.setAgentId(rs.getLong("AGENT_ID"));
                agent.setAgentName(rs.getString("NAME"));
                agent.setSystemPrompt(rs.getString("SYSTEM_PROMPT"));
                agent.setAllowWriteTools(rs.getBoolean("ALLOW_WRITE_TOOLS"));
                agent.setEnabled(rs.getBoolean("ENABLED"));
                // getLong reads SQL NULL as 0, so wasNull is what tells an unassigned agent (null)
                // apart from integration id 0.
                long integrationId = rs.getLong("INTEGRATION_ID");
                agent.setIntegrationId(rs.wasNull() ? null : integrationId);
                agent.setModelName(rs.getString("MODEL_NAME"));
                agents.add(agent);
            }
        } finally {
            // Runs on every exit, including a failed query, so the statement is always released.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agents;
    }

    /**
     * The names of the enabled tools mapped to the agent; write tools only when the agent may use
     * them.
     */
    public static List<String> getEnabledToolNamesForAgent(Long agentId, boolean allowWriteTools) throws Exception {
        List<String> tools = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The read-only filter is appended only when write tools are barred, so the query has
            // 2 or 3 parameters. The set calls below must follow the same condition.
            ps = AMConnectionPool.getPreparedStatement("SELECT t.NAME FROM AM_MCP_TOOL t JOIN AM_MCP_AGENT_TOOL_MAPPING m ON m.TOOL_ID = t.TOOL_ID WHERE m.AGENT_ID = ? AND t.ENABLED = ?"
                    + (allowWriteTools ? "" : " AND t.IS_READ_ONLY = ?") + " ORDER BY t.NAME");
            // agentId must not be null: unboxing it for setLong throws NullPointerException.
            ps.setLong(1, agentId);
            ps.setBoolean(2, true);
            if (!allowWriteTools) {
                ps.setBoolean(3, true);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                tools.add(rs.getString("NAME"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return tools;
    }

    /**
     * Clears the integration and model of every agent whose GenAI integration
     * (AM_GENAI_VENDOR_DETAILS) or model (AM_GENAI_MODELS) is gone; the names of the agents
     * changed.
     */
    public static List<String> clearModelAssignments() throws Exception {
        List<String> changed = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // An agent is stale when its integration row is gone, or when it names a model that the
        // integration no longer lists. A null MODEL_NAME is not stale on its own, and agents
        // without an integration are never touched.
        String stale = " FROM AM_MCP_AGENT a WHERE a.INTEGRATION_ID IS NOT NULL AND (NOT EXISTS (SELECT 1 FROM AM_GENAI_VENDOR_DETAILS v WHERE v.PRODUCT_ID = a.INTEGRATION_ID)"
                + " OR (a.MODEL_NAME IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AM_GENAI_MODELS g WHERE g.PRODUCT_ID = a.INTEGRATION_ID AND g.MODEL_NAME = a.MODEL_NAME)))";
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT a.AGENT_ID, a.NAME" + stale);
            rs = AMConnectionPool.executeQuery(ps);
            // Ids are collected first and updated afterwards, so the select has finished before
            // any row it reads is changed.
            List<Long> agentIds = new ArrayList<>();
            while (rs.next()) {
                agentIds.add(rs.getLong("AGENT_ID"));
                changed.add(rs.getString("NAME"));
            }
            // The select is closed before ps is reused for the update. rs is nulled so the finally
            // block closes only the update statement.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_AGENT SET INTEGRATION_ID = NULL, MODEL_NAME = NULL WHERE AGENT_ID = ?");
            for (Long agentId : agentIds) {
                ps.setLong(1, agentId);
                ps.addBatch();
            }
            // With no stale agents nothing is executed, and the returned list is empty.
            if (!agentIds.isEmpty()) {
                AMConnectionPool.executeBatch(ps);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return changed;
    }

    /**
     * The session's messages, newest first, at most limit (all when limit is 0 or less); only the
     * ones older than beforeMessageId when it is given. A failed turn's reply is the text of
     * MCPUtil.failedMessageText for the mode.
     */
    public static List<MCPMessage> listMessages(long sessionId, Long beforeMessageId, int limit, MessageTextMode mode) throws Exception {
        List<MCPMessage> messages = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // MESSAGE_ID DESC gives newest first. To page backwards, pass the oldest id of the
            // previous page as beforeMessageId.
            ps = AMConnectionPool.getPreparedStatement("SELECT MESSAGE_ID, AGENT_NAME, PROMPT_TEXT, RESPONSE_TEXT, SUCCESS, ERROR_MESSAGE, CREATED_TIME FROM AM_MCP_CHAT_MESSAGE WHERE SESSION_ID = ?"
                    + (beforeMessageId != null ? " AND MESSAGE_ID < ?" : "") + " ORDER BY MESSAGE_ID DESC");
            ps.setLong(1, sessionId);
            if (beforeMessageId != null) {
                ps.setLong(2, beforeMessageId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            // The limit is applied while reading rows, not in the SQL.
            while (rs.next() && (limit <= 0 || messages.size() < limit)) {
                MCPMessage message = new MCPMessage();
                message.setMessageId(rs.getLong("MESSAGE_ID"));
                message.setAgentName(rs.getString("AGENT_NAME"));
                message.setPromptText(rs.getString("PROMPT_TEXT"));
                boolean success = rs.getBoolean("SUCCESS");
                message.setSuccess(success);
                // A failed turn never shows RESPONSE_TEXT. Its text comes from ERROR_MESSAGE
                // through the mode, so the LLM history gets only the generic text.
                message.setResponseText(success ? rs.getString("RESPONSE_TEXT") : MCPUtil.failedMessageText(rs.getString("ERROR_MESSAGE"), mode));
                message.setCreatedTime(rs.getLong("CREATED_TIME"));
                messages.add(message);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return messages;
    }

    /**
     * The next free id of table.column inside this server's id block (block 0 on the admin server,
     * the managed server's index otherwise), so ids made on different servers never collide; the
     * first id of an empty block is its start plus one. table and column are the caller's
     * constants, never user input.
     */
    public static long getNextRangedId(String table, String column) throws Exception {
        // If RANGE were 1000 and the managed server index 3, the block would run from 3000 to
        // 4000, giving ids 3001 to 3999.
        long serverIndex = EnterpriseUtil.isAdminServer() ? 0 : EnterpriseUtil.getManagedServerIndex();
        long rangeStart = serverIndex * EnterpriseUtil.RANGE;
        long rangeEnd = rangeStart + EnterpriseUtil.RANGE;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Both bounds are exclusive, so neither rangeStart nor rangeEnd (the next block's
            // start) is ever counted.
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(" + column + ") FROM " + table + " WHERE " + column + " > ? AND " + column + " < ?");
            ps.setLong(1, rangeStart);
            ps.setLong(2, rangeEnd);
            rs = AMConnectionPool.executeQuery(ps);
            // MAX over no rows is SQL NULL, which getLong reads as 0. The next line then falls
            // back to rangeStart.
            long max = rs.next() ? rs.getLong(1) : 0L;
            // An empty block yields rangeStart + 1, which is 1 on the admin server.
            return (max > rangeStart ? max : rangeStart) + 1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes the conversations not active since cutoff (ms) that are not pinned, with their
     * messages and the feedback on them; the number of conversations deleted.
     */
    public static int deleteExpiredSessions(long cutoff) throws Exception {
        // Only sessions with STATE "pin" are kept. A NULL STATE must be tested explicitly, since
        // NULL <> ? is never true and those sessions would otherwise survive.
        String expired = "SELECT SESSION_ID FROM AM_MCP_CHAT_SESSION WHERE LAST_ACTIVE < ? AND (STATE IS NULL OR STATE <> ?)";
        PreparedStatement ps = null;
        try {
            // Children go first: feedback, then messages, then sessions. The inner selects find
            // feedback and messages through the sessions, so deleting the sessions first would
            // leave their rows unreachable.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_FEEDBACK WHERE MESSAGE_ID IN (SELECT MESSAGE_ID FROM AM_MCP_CHAT_MESSAGE WHERE SESSION_ID IN (" + expired + "))");
            ps.setLong(1, cutoff);
            ps.setString(2, "pin");
            AMConnectionPool.executeUpdateStmt(ps);
            // Each statement is closed before ps is reassigned. The finally block only covers the
            // last one.
            AMConnectionPool.closePreparedStatement(ps);
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_CHAT_MESSAGE WHERE SESSION_ID IN (" + expired + ")");
            ps.setLong(1, cutoff);
            ps.setString(2, "pin");
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_CHAT_SESSION WHERE LAST_ACTIVE < ? AND (STATE IS NULL OR STATE <> ?)");
            ps.setLong(1, cutoff);
            ps.setString(2, "pin");
            // Only the number of sessions is returned. The feedback and message counts are
            // dropped.
            return AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
