/*
 * Seeds the MCP tables at start-up. addMCPComponent first reads the tools catalog XML into tool
 * groups, tools and their group mappings. It then inserts the built-in agents with their tool
 * grants and default properties, and finally clears the caches. Both seeding steps share
 * name-to-id maps for groups, tools and agents, which loadExistingComponents fills once from the
 * database; the catalog step adds each new id to them, so the agent step can grant catalog tools
 * without querying again. Each step is guarded by its own global config key: the catalog by a
 * stored version, the agents by a one-time marker. Failures are logged, not thrown.
 */
package com.me.apm.mcp.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.mcp.constants.MCPComponentConstants;
import com.me.apm.mcp.dao.MCPDao;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MCPComponentAdder {
    /**
     * Set by loadExistingComponents and reset by clearCachedData; while it is true, later loads
     * reuse the maps instead of querying again.
     */
    private Boolean isCacheLoaded = Boolean.valueOf(false);
    /**
     * Keyed by NAME, so duplicate checks go by name, not by id; holds both rows read from the
     * database and rows batched in this run.
     */
    private final Map<String, Long> groupIds = new HashMap<String, Long>();
    private final Map<String, Long> toolIds = new HashMap<String, Long>();
    private final Map<String, Long> agentIds = new HashMap<String, Long>();
    /**
     * Holds -1 until loadExistingComponents reads the next ranged id; addAgent hands out this
     * value and increments it, e.g. a loaded 7 gives the first new agent 7 and the second 8.
     */
    private long nextAgentId = -1L;
    
    public void addMCPComponent() {
        // Runs before the agent step so the tool ids it caches can be granted to agents in the
        // same run.
        insertToolsCatalog();
	    insertM1BuiltInAgents();
        // Clearing here means a later call on the same instance reloads the maps from the database
        // rather than reusing ids from this run.
        clearCachedData();
    }
    
    private void insertToolsCatalog() {
		try {
			File xmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MCP_FOLDER, "mcp-tools-catalog.xml");
			if (!xmlFile.exists()) {
				AMLog.logMCPDebug("MCPComponentAdder :: insertToolsCatalog() :: mcp-tools-catalog.xml is not present");
				return;
			}
			
			final DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false,false , false , false);
			final Document doc = builder.parse(xmlFile);
			doc.getDocumentElement().normalize();
			final String xmlVersion = doc.getDocumentElement().getAttribute("VERSION");
			// Returns early when the stored version equals the file's VERSION, so an unchanged
			// catalog is not turned into inserts again.
			if (!isToolsCatalogParsingNeeded(xmlVersion)) {
				AMLog.logMCPDebug("MCPComponentAdder :: insertToolsCatalog() :: Catalog version " + xmlVersion + " is already seeded");
				return;
			}

			// Loaded only after the version check, so an unchanged catalog costs no queries here.
			loadExistingComponents();

			// Groups go first because insertTools looks up each tool's group id in groupIds and
			// skips groups it cannot find.
			insertToolsGroup(doc);
			insertTools(doc);

			// Written only after both inserts return; any exception jumps to the catch below and
			// leaves the old version stored, so the next start parses again.
			DBUtil.insertOrUpdateGlobalConfigValue("am.mcp.tools.catalog.xml.version", xmlVersion);
			AMLog.logMCPDebug("MCPComponentAdder :: insertToolsCatalog() :: Catalog version " + xmlVersion + " seeded - catalog holds " + groupIds.size() + " group(s), " + toolIds.size() + " tool(s)");
		} catch (final Exception ex) {
			AMLog.logMCPDebug("MCPComponentAdder :: insertToolsCatalog() :: Error seeding the catalog, will retry on the next start: " + ex.getMessage());
		}
	}
    
    private boolean isToolsCatalogParsingNeeded(String xmlVersion) {
		if (DBUtil.hasGlobalConfigValue("am.mcp.tools.catalog.xml.version")) {
			// Example: stored 3 with file 3 gives false; file 4 gives true.
			return !xmlVersion.equals(DBUtil.getGlobalConfigValue("am.mcp.tools.catalog.xml.version"));
		}
		return true;
	}

	private void insertToolsGroup(final Document doc) throws Exception {
		final NodeList groupNodes = doc.getElementsByTagName("MCP_TOOL_GROUP");
		PreparedStatement ps = null;
		boolean newGroups = false;
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_TOOL_GROUP (GROUP_ID, NAME, DESCRIPTION) VALUES (?, ?, ?)");
			for (int i = 0; i < groupNodes.getLength(); i++) {
				try {
					final Element group = (Element) groupNodes.item(i);
					final String name = group.getAttribute("DISPLAYNAME");
					// A value that makes parsing throw is caught below, and only that group is
					// skipped.
					final long groupId = AMSecurityUtil.parseLong(group.getAttribute("ID"));
					// Matches by DISPLAYNAME, so a group already in the database, or repeated
					// earlier in the file, is not inserted again and keeps its existing id.
					if (groupIds.containsKey(name)) {
						AMLog.logMCPDebug("MCPComponentAdder :: insertToolsGroup() :: Group " + name + " already exists");
						continue;
					}

					ps.setLong(1, groupId);
					ps.setString(2, name);
					ps.setString(3, group.getAttribute("DESCRIPTION"));
					ps.addBatch();
					// Cache the id so tools can be bound to the group without another query
					groupIds.put(name, groupId);
					newGroups = true;
				} catch (final Exception gridEx) {
					// Keep the run alive and continue with the remaining groups
					AMLog.logMCPDebug("MCPComponentAdder :: insertToolsGroup() :: Skipping a malformed MCP_TOOL_GROUP: " + gridEx.getMessage());
				}
			}
			
			// Skips executing when every group was known or malformed and nothing was batched.
			if (newGroups) {
				AMConnectionPool.executeBatch(ps);
			}
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void insertTools(final Document doc) throws Exception {
		// Walks the same group elements again; each tool is bound to the id groupIds holds for its
		// group, whether that id came from the database or from this run.
		final NodeList groupNodes = doc.getElementsByTagName("MCP_TOOL_GROUP");
		PreparedStatement psTool = null;
		PreparedStatement psMapping = null;
		boolean newTools = false;
		try {
			psTool = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_TOOL (TOOL_ID, NAME, UI_NAME, UI_DESCRIPTION, IS_READ_ONLY, ENABLED) VALUES (?, ?, ?, ?, ?, ?)");
			psMapping = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_TOOL_GROUP_MAPPING (GROUP_ID, TOOL_ID) VALUES (?, ?)");
			for (int i = 0; i < groupNodes.getLength(); i++) {
				final Element group = (Element) groupNodes.item(i);
				final String groupName = group.getAttribute("DISPLAYNAME");
				final Long groupId = groupIds.get(groupName);
				// A group whose own entry was malformed, and so never cached, takes all its tools
				// with it.
				if (!SecurityUtil.isValid(groupId)) {
					AMLog.logMCPDebug("MCPComponentAdder :: insertTools() :: Group " + groupName + " is unknown - skipping its tools");
					continue;
				}
				
				final NodeList toolNodes = group.getElementsByTagName("MCP_TOOL");
				for (int j = 0; j < toolNodes.getLength(); j++) {
					try {
						final Element tool = (Element) toolNodes.item(j);
						final String name = tool.getAttribute("NAME");
						final long toolId = AMSecurityUtil.parseLong(tool.getAttribute("ID"));
						// Names are unique across groups: a tool listed under two groups is
						// inserted and mapped only under the first, since the second finds it in
						// toolIds.
						if (toolIds.containsKey(name)) {
							AMLog.logMCPDebug("MCPComponentAdder :: insertTools() :: Tool " + name + " already exists");
							continue;
						}
						
						psTool.setLong(1, toolId);
						psTool.setString(2, name);
						psTool.setString(3, tool.getAttribute("DISPLAYNAME"));
						psTool.setString(4, tool.getAttribute("DESCRIPTION"));
						// booleanAttribute also treats a missing READ_ONLY as true.
						psTool.setBoolean(5, booleanAttribute(tool, "READ_ONLY"));
						// A tool without an ENABLED attribute is seeded enabled
						psTool.setBoolean(6, booleanAttribute(tool, "ENABLED"));
						psTool.addBatch();
						// Bind the tool to the group alongside the insert, the ids are already at hand
						psMapping.setLong(1, groupId);
						psMapping.setLong(2, toolId);
						psMapping.addBatch();
						toolIds.put(name, toolId);
						newTools = true;
					} catch (final Exception toolEx) {
						// Likewise a single tool is skipped without failing the run
						AMLog.logMCPDebug("MCPComponentAdder :: insertTools() :: Skipping a malformed MCP_TOOL in group " + groupName + ": " + toolEx.getMessage());
					}
				}
			}
			
			if (newTools) {
				// Tool rows are executed before the mapping rows that reference their ids.
				AMConnectionPool.executeBatch(psTool);
				AMConnectionPool.executeBatch(psMapping);
			}
		} finally {
			AMConnectionPool.closePreparedStatement(psTool);
			AMConnectionPool.closePreparedStatement(psMapping);
		}
	}
    
    /**
	 * Flush the name to id caches and reset the isCacheLoaded flag, so a later run reloads them from the database.
	 */
	private void clearCachedData() {
		groupIds.clear();
		toolIds.clear();
		agentIds.clear();
		isCacheLoaded = false;
	}

	/**
	 * True when the attribute is missing or empty, otherwise the parsed boolean value of the attribute.
	 */
	private static boolean booleanAttribute(final Element element, final String attribute) {
		final String value = element.getAttribute(attribute);
		// Example: an absent or empty value gives true, TRUE gives true, and no gives false.
		return value.isEmpty() || Boolean.parseBoolean(value);
	}
    
    /**
	 * Seed the built-in M1 agents, their tool mappings and the default MCP properties.
	 * The marker key is written before the seeding starts, so a failed run is not retried.
	 */
	private void insertM1BuiltInAgents() {
		try {
			final String key = "am.mcp.m1.agents";
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}

			// Runs before the marker is written, so a failed load leaves the key absent and the
			// next start tries again; when the catalog step already loaded the maps, this does
			// nothing and the tools it cached stay visible.
			loadExistingComponents();
			DBUtil.insertIntoGlobalConfig(key, "true");

			final MCPComponentConstants componentConstants = new MCPComponentConstants();
			// ZIA assistant
			addAgent("ZiaAssistant", componentConstants.ziaDescription, componentConstants.ziaPrompt);
			mapAgentTools("ZiaAssistant", componentConstants.ziaTools);
			
			// Capacity planning
			addAgent(componentConstants.agentCapacity, componentConstants.agentCapacityDescription, componentConstants.agentCapacityPrompt);
			mapAgentTools(componentConstants.agentCapacity, componentConstants.agentCapacityTools);
			
			// Root cause analyst
			addAgent(componentConstants.agentRootCause, componentConstants.agentRootCauseDescription, componentConstants.agentRootCausePrompt);
			mapAgentTools(componentConstants.agentRootCause, componentConstants.agentRootCauseTools);
			
			// Application performance advisor
			addAgent(componentConstants.agentAppPerformance, componentConstants.agentAppPerformanceDescription, componentConstants.agentAppPerformancePrompt);
			mapAgentTools(componentConstants.agentAppPerformance, componentConstants.agentAppPerformanceTools);

			// Alarm and action advisor
			addAgent(componentConstants.agentAlarmAction, componentConstants.agentAlarmActionDescription, componentConstants.agentAlarmActionPrompt);
			mapAgentTools(componentConstants.agentAlarmAction, componentConstants.agentAlarmActionTools);

			// Infrastructure monitoring
			addAgent(componentConstants.agentMonitoring, componentConstants.agentMonitoringDescription, componentConstants.agentMonitoringPrompt);
			mapAgentTools(componentConstants.agentMonitoring, componentConstants.agentMonitoringTools);

			// Database performance advisor
			addAgent(componentConstants.agentDatabase, componentConstants.agentDatabaseDescription, componentConstants.agentDatabasePrompt);
			mapAgentTools(componentConstants.agentDatabase, componentConstants.agentDatabaseTools);

			// Default MCP properties
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.tool.trigger.count", "25");
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.api.request.timeout", "30");
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.chat.history.limit", "10");
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.llm.max.tokens", "4096");
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.session.retention.days", "60");
			DBUtil.insertIntoGlobalConfig("am.mcp.prop.pii.masking", "true");
			DBUtil.insertIntoGlobalConfig("am.ai.feature.mcp.enabled", "true");
			AMLog.logMCPDebug("MCPComponentAdder :: insertM1BuiltInAgents() :: Complete - catalog holds " + groupIds.size() + " group(s), " + toolIds.size() + " tool(s), " + agentIds.size() + " agent(s)");
		} catch (final Exception ex) {
			// The key is already written, so a failed run is not retried on the next start
			AMLog.logMCPDebug("MCPComponentAdder :: insertM1BuiltInAgents() :: Incomplete and will not retry (key already written): " + ex.getMessage());
		}
	}

	/**
	 * Load the NAME to ID maps once and take the next agent id from the ranged id sequence; later agents count up locally from it.
	 */
	private void loadExistingComponents() throws Exception {
		if (!isCacheLoaded) {
			// Each map is cleared and refilled, so rows removed from the database drop out of the
			// cache.
			loadNameToId("SELECT GROUP_ID, NAME FROM AM_MCP_TOOL_GROUP", "GROUP_ID", groupIds);
			loadNameToId("SELECT TOOL_ID, NAME FROM AM_MCP_TOOL", "TOOL_ID", toolIds);
			loadNameToId("SELECT AGENT_ID, NAME FROM AM_MCP_AGENT", "AGENT_ID", agentIds);
			// Taken once per load; agents count up from it locally, so no id is requested per
			// insert.
			nextAgentId = MCPDao.getNextRangedId("AM_MCP_AGENT", "AGENT_ID");
			isCacheLoaded = true;
		}
	}
	
	/**
	 * Fill the map with NAME to ID
	 */
	private void loadNameToId(final String query, final String idColumn, final Map<String, Long> target) throws Exception {
		// Clearing first discards whatever this run had cached for the table.
		target.clear();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// If two rows share a NAME, the one read later wins.
				target.put(rs.getString("NAME"), rs.getLong(idColumn));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Add the agent once, the cached id prevents a duplicate when seeding runs again
	 */
	private void addAgent(final String agentName, final String description, final String systemPrompt) throws Exception {
		if (agentIds.containsKey(agentName)) {
			return;
		}
		// Take the current id from the local counter and move the counter on for the next agent
		final long agentId = nextAgentId++;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_AGENT (AGENT_ID, NAME, DESCRIPTION, SYSTEM_PROMPT, ALLOW_WRITE_TOOLS, BUILT_IN, ENABLED) VALUES (?, ?, ?, ?, ?, ?, ?)");
			ps.setLong(1, agentId);
			ps.setString(2, agentName);
			ps.setString(3, description);
			ps.setString(4, systemPrompt);
			ps.setBoolean(5, true);
			ps.setBoolean(6, true);
			ps.setBoolean(7, true);
			// Executed at once, not batched, so the row exists before mapAgentTools grants tools
			// against its id.
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Cached only after the insert returns; if the insert throws, the name stays unmapped,
		// though the counter has already moved on.
		agentIds.put(agentName, agentId);
	}
	
	/**
	 * Map the named tool ids to the agent, skipping any tool missing from the cache
	 */
	private void mapAgentTools(final String agentName, final String[] toolNames) throws Exception {
		final Long agentId = agentIds.get(agentName);
		if (!SecurityUtil.isValid(agentId)) {
			AMLog.logMCPDebug("MCPComponentAdder :: mapAgentTools() :: Unknown agent " + agentName + " - no tools granted");
			return;
		}
		
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_AGENT_TOOL_MAPPING (AGENT_ID, TOOL_ID) VALUES (?, ?)");
			boolean newMappings = false;
			for (final String toolName : toolNames) {
				// Names not in toolIds, e.g. a tool absent from the catalog, are logged and left
				// out rather than failing the agent.
				final Long toolId = toolIds.get(toolName);
				if (!SecurityUtil.isValid(toolId)) {
					AMLog.logMCPDebug("MCPComponentAdder :: mapAgentTools() :: Unknown tool " + toolName + " - not granted to " + agentName);
					continue;
				}
				
				ps.setLong(1, agentId);
				ps.setLong(2, toolId);
				ps.addBatch();
				newMappings = true;
			}
			
			// An agent with none of its tools known executes no batch.
			if (newMappings) {
				AMConnectionPool.executeBatch(ps);
			}
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
