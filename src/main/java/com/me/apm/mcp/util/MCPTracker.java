/*
 * Gathers MCP usage metrics from the database into a caller-supplied Properties object for tracker
 * reporting, and keeps a persistent global flag recording that MCP has been used. markMCPUsed sets
 * that flag; getMCPDetails runs a fixed series of loaders, each of which queries its own tables
 * and writes its own distinct keys. Every loader catches and logs its own exceptions, so one
 * failing query does not stop the rest, and its keys are simply absent. Scalar counts are stored
 * as decimal strings, while per-agent, per-reason and per-tool breakdowns are stored as JSON text.
 */
package com.me.apm.mcp.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.mcp.constants.MCPConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.json.JSONObject;

/**
 * MCPTracker handles tracking and aggregation of MCP-related metrics.
 */
public class MCPTracker {

    /**
     * Global config key shared by markMCPUsed, which writes it, and loadMCPUsedFlag, which reads
     * it back.
     */
    private static final String MCP_USED_KEY = "am.mcp.used";

    /**
     * Marks that MCP has been used.
     */
    public static void markMCPUsed() {
        try {
            // Reading first means a write happens only until the flag is set; after that, each
            // call is a single read.
            boolean alreadyMarked = DBUtil.getGlobalConfigValueasBoolean(MCP_USED_KEY);
            if (!alreadyMarked) {
                DBUtil.insertOrUpdateGlobalConfigValue(MCP_USED_KEY, "true");
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the flag was written.
            AMLog.logTrackerInfo("MCPTracker :: markMCPUsed() :: Exception occurred while marking MCP as used. Error Message: " + e.getMessage());
        }
    }

	/**
	 * No loader reads another loader's output and all key names differ, so changing the call order
	 * does not change the collected values.
	 */
	public static void getMCPDetails(Properties mcpDetails) {

		if (mcpDetails == null) {
            mcpDetails = new Properties();
        }

		loadMCPUsedFlag(mcpDetails);
		loadMCPAgentDetails(mcpDetails);
		loadMCPToolDetails(mcpDetails);
		loadMCPSessionDetails(mcpDetails);
		loadMCPMessageDetails(mcpDetails);
		loadMCPMaxMessagePairCount(mcpDetails);
		loadMCPFeedbackAtAgentLevel(mcpDetails);
		loadMCPNegativeFeedbackReasonBreakdown(mcpDetails);
		loadMCPMessagePairAtAgentLevel(mcpDetails);
		loadMCPTopUsedTools(mcpDetails);
	}

    /**
     * Loads the flag telling whether MCP has ever been used.
     */
    private static void loadMCPUsedFlag(Properties mcpDetails) {
        try {
            // Whenever the read succeeds, the key is set to either "true" or "false".
            boolean mcpUsed = DBUtil.getGlobalConfigValueasBoolean(MCP_USED_KEY);
        	mcpDetails.setProperty("IsMCPUsed", String.valueOf(mcpUsed));
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPUsedFlag() :: Exception occurred while collecting the IsMCPUsed flag. Error Message: " + e.getMessage());
        }
    }

    /**
     * Loads the MCP agent details.
     */
    private static void loadMCPAgentDetails(Properties mcpDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Binding true, true, false makes ACTIVEWITHOUTDEFAULT count agents that are enabled
            // and not built-in. For example, 3 agents with 2 enabled, 1 of them built-in, give
            // TOTAL 3, ACTIVE 2, ACTIVEWITHOUTDEFAULT 1. An aggregate without GROUP BY returns one
            // row even for an empty table, and the SQL NULL from SUM over no rows is read by
            // getInt as 0.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT COUNT(*) AS TOTAL, " +
                    "SUM(CASE WHEN ENABLED = ? THEN 1 ELSE 0 END) AS ACTIVE, " +
                    "SUM(CASE WHEN ENABLED = ? AND BUILT_IN = ? THEN 1 ELSE 0 END) AS ACTIVEWITHOUTDEFAULT " +
                    "FROM AM_MCP_AGENT");
            ps.setBoolean(1, true);
            ps.setBoolean(2, true);
            ps.setBoolean(3, false);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				mcpDetails.setProperty("TotalAgentCount", String.valueOf(rs.getInt("TOTAL")));
				mcpDetails.setProperty("ActiveAgentCount", String.valueOf(rs.getInt("ACTIVE")));
				mcpDetails.setProperty("ActiveAgentCountWithoutDefault", String.valueOf(rs.getInt("ACTIVEWITHOUTDEFAULT")));
			}
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPAgentDetails() :: Exception occurred while collecting the MCP agent metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on both the success and the failure path, so the statement and result set are
			// released after every call.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void loadMCPToolDetails(Properties mcpDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Same single-row aggregate pattern as the agent query; the one bound true selects
            // enabled tools for ACTIVE.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT COUNT(*) AS TOTAL, " +
                    "SUM(CASE WHEN ENABLED = ? THEN 1 ELSE 0 END) AS ACTIVE " +
                    "FROM AM_MCP_TOOL");
            ps.setBoolean(1, true);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				mcpDetails.setProperty("TotalToolsCount", String.valueOf(rs.getInt("TOTAL")));
				mcpDetails.setProperty("ActiveToolsCount", String.valueOf(rs.getInt("ACTIVE")));
			}
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPToolDetails() :: Exception occurred while collecting the MCP tool metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void loadMCPSessionDetails(Properties mcpDetails) {
        ResultSet rs = null;
        try {
            // The state values are inline literals with no parameters, so a plain statement is
            // used and only the result set needs closing. USERS counts users with at least one
            // session row.
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT COUNT(*) AS TOTAL, " +
                    "SUM(CASE WHEN STATE = 'pin' THEN 1 ELSE 0 END) AS PINNED, " +
                    "SUM(CASE WHEN STATE = 'archive' THEN 1 ELSE 0 END) AS ARCHIVED, " +
                    "COUNT(DISTINCT USER_ID) AS USERS, " +
                    "MAX(LAST_ACTIVE) AS LASTACCESSED " +
                    "FROM AM_MCP_CHAT_SESSION");
			if (rs.next()) {
				mcpDetails.setProperty("TotalSessionCount", String.valueOf(rs.getInt("TOTAL")));
				mcpDetails.setProperty("PinnedSessionCount", String.valueOf(rs.getInt("PINNED")));
				mcpDetails.setProperty("ArchivedSessionCount", String.valueOf(rs.getInt("ARCHIVED")));
				mcpDetails.setProperty("NumberOfUsersTriedMCP", String.valueOf(rs.getInt("USERS")));
				// MAX over an empty table is NULL and getLong reads it as 0, so the check leaves
				// LastAccessedTime unset rather than converting 0.
				long lastActive = rs.getLong("LASTACCESSED");
				if (lastActive > 0) {
					mcpDetails.setProperty("LastAccessedTime", TrackerUtil.convertToMETrackerTimestamp(lastActive));
				}
			}
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPSessionDetails() :: Exception occurred while collecting the MCP session metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
        }
    }

    private static void loadMCPMessageDetails(Properties mcpDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	// The LEFT JOIN keeps messages that have no feedback; their f.IS_POSITIVE is NULL,
        	// which matches neither CASE, so they add to TOTALPAIRS only. For example, 10 messages
        	// with 3 positive and 1 negative feedback rows give 10, 3 and 1.
        	ps = AMConnectionPool.getPreparedStatement(
        			"SELECT COUNT(*) AS TOTALPAIRS, " +
        	        "SUM(CASE WHEN f.IS_POSITIVE = ? THEN 1 ELSE 0 END) AS POSITIVE, " +
        	        "SUM(CASE WHEN f.IS_POSITIVE = ? THEN 1 ELSE 0 END) AS NEGATIVE " +
        	        "FROM AM_MCP_CHAT_MESSAGE m " +
        	        "LEFT JOIN AM_MCP_FEEDBACK f ON f.MESSAGE_ID = m.MESSAGE_ID");
            ps.setBoolean(1, true);
            ps.setBoolean(2, false);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				mcpDetails.setProperty("TotalMessagePairCount", String.valueOf(rs.getInt("TOTALPAIRS")));
				mcpDetails.setProperty("PositiveFeedbackCount", String.valueOf(rs.getInt("POSITIVE")));
				mcpDetails.setProperty("NegativeFeedbackCount", String.valueOf(rs.getInt("NEGATIVE")));
			}
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPMessageDetails() :: Exception occurred while collecting the MCP message metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void loadMCPMaxMessagePairCount(Properties mcpDetails) {
        ResultSet rs = null;
        try {
            // The inner query counts message rows per session and the outer one takes the largest.
            // With no messages the MAX is NULL, which is stored as 0.
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT MAX(CNT) AS MAXPAIRS FROM (" +
                    "SELECT COUNT(*) AS CNT FROM AM_MCP_CHAT_MESSAGE GROUP BY SESSION_ID) SUB");
			if (rs.next()) {
				mcpDetails.setProperty("MaxMessagePairCountInSingleSession", String.valueOf(rs.getInt("MAXPAIRS")));
			}
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPMaxMessagePairCount() :: Exception occurred while collecting the max MCP message pair count. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
        }
    }

    private static void loadMCPFeedbackAtAgentLevel(Properties mcpDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            JSONObject feedbackByAgent = new JSONObject();
            // Unlike loadMCPMessageDetails, this uses an inner JOIN, so agents whose messages have
            // no feedback do not appear at all.
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT m.AGENT_NAME, " +
                    "SUM(CASE WHEN f.IS_POSITIVE = ? THEN 1 ELSE 0 END) AS POSITIVE, " +
                    "SUM(CASE WHEN f.IS_POSITIVE = ? THEN 1 ELSE 0 END) AS NEGATIVE " +
                    "FROM AM_MCP_CHAT_MESSAGE m " +
                    "JOIN AM_MCP_FEEDBACK f ON f.MESSAGE_ID = m.MESSAGE_ID " +
                    "GROUP BY m.AGENT_NAME");
            ps.setBoolean(1, true);
            ps.setBoolean(2, false);
			rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String agentName = rs.getString("AGENT_NAME");
                // Messages with a null or empty agent name group into one row, which is dropped
                // here rather than stored under an empty key.
                if (agentName == null || agentName.isEmpty()) {
                    continue;
                }
                JSONObject feedback = new JSONObject();
                feedback.put("PositiveFeedbackCount", rs.getInt("POSITIVE"));
                feedback.put("NegativeFeedbackCount", rs.getInt("NEGATIVE"));
                // Keys are passed through removeSpecialCharacters first. If two agent names reduce
                // to the same key, JSONObject.put keeps only the later row's counts. Example
                // entry: {"Agent1":{"PositiveFeedbackCount":4,"NegativeFeedbackCount":1}}.
                feedbackByAgent.put(TrackerUtil.removeSpecialCharacters(agentName), feedback);
            }
            // The property is set only when at least one agent was kept, so the key is absent
            // rather than "{}".
            if (!feedbackByAgent.isEmpty()) {
                mcpDetails.setProperty("FeedbackCountAtAgentLevel", feedbackByAgent.toString());
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPFeedbackAtAgentLevel() :: Exception occurred while collecting the per-agent feedback metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void loadMCPNegativeFeedbackReasonBreakdown(Properties mcpDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            JSONObject reasonBreakdown = new JSONObject();
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT REASON, COUNT(*) AS CNT FROM AM_MCP_FEEDBACK " +
                    "WHERE IS_POSITIVE = ? GROUP BY REASON");
            // Binding false restricts the breakdown to negative feedback.
            ps.setBoolean(1, false);
			rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // getInt reads NULL as 0, so wasNull is what separates a missing reason from a
                // real code 0.
                int reason = rs.getInt("REASON");
                // For example, a NULL-reason row with CNT 2 and an unknown-code row with CNT 3
                // both resolve to "Unspecified", giving "Unspecified":5.
                String reasonName = rs.wasNull() ? "Unspecified" : reasonName(reason);
                // Several codes may map to the same name, so counts are summed
                reasonBreakdown.put(reasonName, reasonBreakdown.optInt(reasonName) + rs.getInt("CNT"));
            }
            if (!reasonBreakdown.isEmpty()) {
                mcpDetails.setProperty("NegativeFeedbackReasonBreakdown", reasonBreakdown.toString());
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPNegativeFeedbackReasonBreakdown() :: Exception occurred while collecting the negative feedback reason metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Scans the MCPFeedbackReason constants in declaration order and returns the first name whose
     * code matches; a code that no constant has falls back to the same label used for NULL
     * reasons.
     */
    private static String reasonName(int code) {
        for (MCPConstants.MCPFeedbackReason r : MCPConstants.MCPFeedbackReason.values()) {
            if (r.getCode() == code) {
                return r.name();
            }
        }
        return "Unspecified";
    }

    private static void loadMCPMessagePairAtAgentLevel(Properties mcpDetails) {
        ResultSet rs = null;
        try {
            JSONObject pairsByAgent = new JSONObject();
            // Counts every message row per agent, including those without feedback, unlike
            // loadMCPFeedbackAtAgentLevel.
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT AGENT_NAME, COUNT(*) AS CNT FROM AM_MCP_CHAT_MESSAGE GROUP BY AGENT_NAME");
            while (rs.next()) {
                String agentName = rs.getString("AGENT_NAME");
                if (agentName == null || agentName.isEmpty()) {
                    continue;
                }
                // As in the feedback loader, names that sanitize to the same key overwrite one
                // another, and the last row read wins.
                pairsByAgent.put(TrackerUtil.removeSpecialCharacters(agentName), rs.getInt("CNT"));
            }
            if (!pairsByAgent.isEmpty()) {
                mcpDetails.setProperty("MessagePairCountAtAgentLevel", pairsByAgent.toString());
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPMessagePairAtAgentLevel() :: Exception occurred while collecting the per-agent message pair metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
        }
    }

    private static void loadMCPTopUsedTools(Properties mcpDetails) {
        ResultSet rs = null;
        try {
            JSONObject topTools = new JSONObject();
            // Sorting by CNT descending lets the loop stop after the first five usable rows; ties
            // are returned in whatever order the database produces.
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT TOOL_NAME, COUNT(*) AS CNT FROM AM_MCP_AUDIT " +
                    "GROUP BY TOOL_NAME ORDER BY CNT DESC");
            int count = 0;
            // rs.next() is evaluated before the limit check, so one extra row is advanced past
            // once five are kept. Skipped rows do not increment count, so a null tool name never
            // uses up one of the five slots.
            while (rs.next() && count < 5) {
                String toolName = rs.getString("TOOL_NAME");
                if (toolName == null || toolName.isEmpty()) {
                    continue;
                }
                // The ranking survives only in the counts themselves, because org.json's
                // JSONObject does not keep keys in insertion order when serialized.
                topTools.put(TrackerUtil.removeSpecialCharacters(toolName), rs.getInt("CNT"));
                count++;
            }
            // With no audit rows, or only unnamed ones, Top5MostUsedTools is left unset.
            if (!topTools.isEmpty()) {
                mcpDetails.setProperty("Top5MostUsedTools", topTools.toString());
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("MCPTracker :: loadMCPTopUsedTools() :: Exception occurred while collecting the top used MCP tool metrics. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
        }
    }
}
