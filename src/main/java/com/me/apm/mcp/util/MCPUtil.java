package com.me.apm.mcp.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAICacheHandler;
import com.me.apm.genai.util.GenAIUtil;
import com.me.apm.mcp.constants.MCPConstants;
import com.me.apm.mcp.dao.MCPDao;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPAudit;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCPUtil {

    private MCPUtil() {
    }

    /**
     * Composes the effective system prompt for a turn: the common instruction block followed by
     * the agent's own prompt. On the first turn of a conversation the title-report instruction is
     * appended too.
     */
    public static String buildSystemPrompt(MCPAgent agent, boolean isFirstTurn) {
        // The common block always comes first, so the agent's own prompt follows it and cannot
        // come before the shared instructions.
        String systemPrompt = MCPConstants.COMMON_SYSTEM_PROMPT + "\n" + agent.getSystemPrompt();
        if (isFirstTurn) {
            // The title line is requested only on the first turn. The reply parser depends on the
            // exact [[TITLE: ...]] format, so keep this wording in step with it.
            systemPrompt += "\nThis is the first message of a new conversation. End your reply with one line in the exact format [[TITLE: <concise title>]] where <concise title> is a 3-8 word title for this conversation in the user's language. Never mention or explain this line anywhere else in the reply.\n";
        }
        return systemPrompt;
    }

    /**
     * Returns the product's configured time zone (the global {@code ServerTimeZone} config).
     * When it was never configured, the JVM's default zone is stored and returned; when the DB
     * access fails, the JVM's default zone is returned.
     */
    public static String getProductTimeZone() {
        String zoneId;
        try {
            zoneId = DBUtil.getGlobalConfigValue("ServerTimeZone");
            // A blank stored value counts as unset and is replaced with the JVM default below.
            if (SecurityUtil.isValid(zoneId)) {
                return zoneId.trim();
            }
            zoneId = TimeZone.getDefault().getID();
            // The JVM default is stored on first use, so later reads return the same zone even if
            // the JVM default changes.
            DBUtil.insertIntoGlobalConfig("ServerTimeZone", zoneId);
        } catch (Exception e) {
            AMLog.logMCPDebug("MCPUtil :: getProductTimeZone() :: Error reading the product time zone, using the JVM default: " + e.getMessage());
            e.printStackTrace();
            // On failure nothing is stored, so the next call tries the DB again.
            zoneId = TimeZone.getDefault().getID();
        }
        return zoneId;
    }

    public static String getMCPApiKeyForUser(Long userId) {
        // An invalid userId returns null without any lookup. A null result means MCP cannot call
        // the API for this user.
        if (SecurityUtil.isValid(userId)) {
            try {
                String apiKey = UserUtil.getAPIKeyForUserId(userId);
                if (SecurityUtil.isValid(apiKey)) {
                    return apiKey;
                }
                AMLog.logMCPDebug("MCPUtil :: getMCPApiKeyForUser() :: User " + userId + " has no API key - MCP unavailable for this user until one is generated under user settings");
            } catch (Exception e) {
                AMLog.logMCPDebug("MCPUtil :: getMCPApiKeyForUser() :: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Flattens the client's {@code agentSteps} array into MCPAudit rows: one row per
     * TOOL_EXECUTION step. Tool name and arguments are truncated to column width here.
     */
    public static List<MCPAudit> extractToolAudits(JSONObject result) {
        List<MCPAudit> audits = new ArrayList<MCPAudit>();
        JSONArray steps = SecurityUtil.isValid(result) ? result.optJSONArray("agentSteps") : null;
        if (!SecurityUtil.isValid(steps)) {
            return audits;
        }
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            if (SecurityUtil.isValid(step) && "TOOL_EXECUTION".equals(step.optString("stepType"))) {
                MCPAudit audit = new MCPAudit();
                audit.setToolName(truncate(step.optString("toolName"), 100));
                // The null fallback keeps an absent inputParams as null rather than an empty
                // string. The 2000-character cut can leave partial JSON, which parseToolParams
                // later treats as unparseable.
                audit.setToolParam(truncate(step.optString("inputParams", null), 2000));
                audit.setStatus(step.optString("stepStatus"));
                // The duration stays null when the step omits it, so a missing timing is not
                // stored as 0 ms.
                audit.setDurationMs(step.has("durationMs") ? step.optLong("durationMs") : null);
                audits.add(audit);
            }
        }
        return audits;
    }

    /**
     * Parses an audit row's stored tool_param (truncated argument JSON, see extractToolAudits)
     * back into a map. Returns null when the stored value is missing, empty or not a complete
     * JSON object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseToolParams(String toolParam) {
        if (SecurityUtil.isValid(toolParam)) {
            try {
                // A JSON array, a truncated object or any other non-object text throws here and
                // ends in null.
                Map<String, Object> params = new JSONObject(toolParam).toMap();
                // An empty object is reported as null, the same as missing or broken input, so
                // callers handle a single "no arguments" case.
                return params.isEmpty() ? null : params;
            } catch (Exception e) {
                AMLog.logMCPDebug("MCPUtil :: parseToolParams() :: Stored arguments are not a JSON object, omitted: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Text shown for a failed turn. The detailed error is appended only in USER mode.
     */
    public static String failedMessageText(String storedError, MCPDao.MessageTextMode mode) {
        String generic = FormatUtil.getString("am.mcp.chat.request_failed");
        // The stored error text is shown only in USER mode. Every other mode gets just the generic
        // message, even when an error was stored.
        if (mode == MCPDao.MessageTextMode.USER && SecurityUtil.isValid(storedError)) {
            return generic + "\n" + FormatUtil.getString("am.mcp.chat.error_message") + ": " + storedError;
        }
        return generic;
    }

    private static String truncate(String value, int maxLength) {
        // Null or blank input becomes null, so an empty tool name is stored as null rather than
        // "".
        if (!SecurityUtil.isValid(value)) {
            return null;
        }
        // The cut is by UTF-16 units, so a surrogate pair at the boundary may be split.
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * Parses a comma-separated ID list into longs, skipping blank entries.
     */
    public static List<Long> parseIdCsv(String csv) {
        List<Long> ids = new ArrayList<Long>();
        if (SecurityUtil.isValid(csv)) {
            // Empty segments, as in "1,,2" or a trailing comma, are dropped by the blank check
            // below.
            for (String id : csv.split(",")) {
                id = id.trim();
                if (!id.isEmpty()) {
                    // A non-numeric entry throws NumberFormatException to the caller; only blank
                    // entries are skipped. For example, "1, ,3" gives [1, 3].
                    ids.add(Long.parseLong(id));
                }
            }
        }
        return ids;
    }

    /**
     * Server-wide offset for resource IDs: 10000 on the AdminServer; on a managed server the
     * range reserved per managed server index (AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE
     * times the index).
     */
    public static long getServerIdRangeStart() {
        if (EnterpriseUtil.isAdminServer()) {
            return 10000L;
        }
        // Each managed server gets its own block of resource IDs. For example, with a range of R
        // and index 2, IDs start at 2R, so servers never overlap. The AdminServer uses a fixed
        // start of 10000 instead.
        return AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE * EnterpriseUtil.getManagedServerIndex();
    }

    /**
     * Records a configuration change to the product audit log.
     */
    public static void auditConfigAction(String auditKey, String[] name) {
        try {
            // 355 is the audit category passed to the product audit log for these changes.
            new AuditUtil().addChangestoAudit(355, auditKey, name,
                    System.currentTimeMillis());
        } catch (Exception e) {
            // audit logging must never affect the configuration action itself
            AMLog.logMCPDebug("MCPUtil :: auditConfigAction(" + auditKey + ", " + Arrays.toString(name)
                    + ") :: Error while auditing configuration action: " + e.getMessage());
        }
    }

    /**
     * Builds the default agent's config from the vendor chosen by {@link #resolveVendorAndModel()},
     * using its first model.
     */
    public static JSONObject getDefaultAgentConfig() {
        GenAIVendor vendor = resolveVendorAndModel();
        if (!SecurityUtil.isValid(vendor)) {
            return null;
        }
        // This assumes the resolved vendor has at least one model. The first model is used with no
        // other ranking.
        return buildAgentConfig(vendor, vendor.getModels().get(0));
    }

    /**
     * An agent's config as created from one configured (integration, model) pair. The model must
     * be enabled on the integration itself.
     */
    public static JSONObject getAgentConfig(long integrationId, String model) {
        try {
            GenAIVendor vendor = GenAIDao.getVendorDetails(integrationId);
            if (!SecurityUtil.isValid(vendor)) {
                AMLog.logMCPDebug("MCPUtil :: getAgentConfig() :: No vendor integration with id " + integrationId);
                return null;
            }
            // The model must be one the integration itself lists. An agent cannot name a model the
            // integration does not offer, even if the vendor supports it.
            if (!vendor.getModels().contains(model)) {
                AMLog.logMCPDebug("MCPUtil :: getAgentConfig() :: Model '" + model + "' is not configured on integration " + integrationId);
                return null;
            }
            return buildAgentConfig(vendor, model);
        } catch (Exception e) {
            AMLog.logMCPDebug("MCPUtil :: getAgentConfig(" + integrationId + ") :: " + e.getMessage());
            return null;
        }
    }

    private static JSONObject buildAgentConfig(GenAIVendor vendor, String model) {
        try {
            JSONObject llmConfig = new JSONObject();
            llmConfig.put("provider", vendor.getVendorKey());
            // An empty string is sent instead of leaving the key out, so the provider config
            // always has an apiKey field. Keyless providers such as a local Ollama then still
            // pass.
            llmConfig.put("apiKey", SecurityUtil.isValid(vendor.getApiKey()) ? vendor.getApiKey() : "");
            if (SecurityUtil.isValid(vendor.getOrganizationId())) {
                llmConfig.put("organizationId", vendor.getOrganizationId());
            }
            llmConfig.put("model", model);
            llmConfig.put("max_tokens", getLLMMaxTokens());

            // DeepSeek only: turn reasoning off for this provider.
            if ("deepseek".equalsIgnoreCase(vendor.getVendorKey())) {
                // This key is added only for DeepSeek. Other providers never receive
                // reasoning_effort.
                llmConfig.put("reasoning_effort", "none");
            }

            // Agent files are kept under the product's genai folder.
            llmConfig.put("configPath", AMSecurityUtil.AMFolders.GENAI_FOLDER.getLocation());

            // System prompt for the LLM-based tool selection step.
            llmConfig.put("toolFilterSystemPrompt",
                    "You select tools for an assistant embedded in CalvoDex Applications Manager. "
                    + "From the list of available tools, pick every tool needed to answer the user's query completely.\n"
                    + "Rules:\n"
                    + "1. Monitors, monitor groups, transactions, metrics and actions are addressed by numeric IDs. "
                    + "When the user names one instead of giving its ID, include the lookup tool that resolves the name first: "
                    + "SearchMonitors or ListMonitors for a monitor (resourceId), ListMonitorGroups for a monitor group (haid), "
                    + "ListApmInsightMonitors or GetApmInsightInventory for an APM Insight application or instance, "
                    + "ListTransactions for a key transaction, ListAttributes for a metric name (attribute ID), "
                    + "ListActions for an email action.\n"
                    + "2. Include dependent tools in execution order: lookup tools first, then the tools that consume the IDs.\n"
                    + "3. For a general health, status or summary question with no named target, include GetAlarmSummary, ListAlarms "
                    + "and GetMonitorTypeSummary; add ListMonitorGroups and GetGroupMonitorMetrics when the question covers "
                    + "services, groups or server utilization.\n"
                    + "4. When the query refers to an earlier result ('this monitor', 'that chart', 'the same data'), "
                    + "include the tools that produced that result.\n"
                    + "5. When unsure whether a tool is needed, include it - a missing tool is worse than an extra one.\n"
                    + "Return only the tool names as a JSON array like [\"tool_1\", \"tool_2\"], with no explanation or thinking.");

            JSONObject clientConfig = new JSONObject();
            // This value is read on every build, so a config change applies to agents created
            // afterwards.
            clientConfig.put("toolTriggerCount", getToolTriggerCount());

            JSONObject agentConfig = new JSONObject();
            agentConfig.put("llmConfig", llmConfig);
            agentConfig.put("clientConfig", clientConfig);
            return agentConfig;
        } catch (Exception e) {
            AMLog.logMCPDebug("MCPUtil :: buildAgentConfig() :: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the normalized Ollama base URL when this agent uses an Ollama integration (the
     * agent's pinned integrationId, else the vendor from {@link #resolveVendorAndModel()});
     * otherwise null.
     */
    public static String getOllamaBaseUrl(MCPAgent agent) {
        try {
            // Cheap check first: the agent's vendor key, else the default model's vendor key.
            String vendorKey = SecurityUtil.isValid(agent.getVendorKey())
                    ? agent.getVendorKey()
                    : GenAICacheHandler.getDefaultModelVendorKey();
            // A blank vendor key falls through to the DB lookup rather than returning null,
            // because the vendor is still unknown at that point.
            if (SecurityUtil.isValid(vendorKey) && !"ollama".equalsIgnoreCase(vendorKey)) {
                return null;
            }
            GenAIVendor vendor = SecurityUtil.isValid(agent.getIntegrationId())
                    ? GenAIDao.getVendorDetails(agent.getIntegrationId()) : resolveVendorAndModel();
            // The cheap key check only rejects a known non-Ollama key. When no key is set, the
            // resolved vendor is checked again here so a missing key cannot yield a base URL.
            if (!SecurityUtil.isValid(vendor) || !"ollama".equalsIgnoreCase(vendor.getVendorKey())) {
                return null;
            }
            return GenAIUtil.normalizeBaseUrl(vendor.getBaseUrl());
        } catch (Exception e) {
            AMLog.logMCPDebug("MCPUtil :: getOllamaBaseUrl() :: " + e.getMessage());
            return null;
        }
    }

    /**
     * Vendor precedence: the Gen AI default model's vendor (GenAICacheHandler.getDefaultModelProductId),
     * else the Gen AI vendor list's first entry.
     */
    private static GenAIVendor resolveVendorAndModel() {
        try {
            long defaultModelVendorId = GenAICacheHandler.getDefaultModelProductId();
            // A non-positive id means no default model is set. In that case the vendor with the
            // lowest order is used.
            if (defaultModelVendorId > 0) {
                return GenAIDao.getVendorDetails(defaultModelVendorId);
            }
            return GenAIDao.getFirstVendorDetailsByAscOrder();
        } catch (Exception e) {
            AMLog.logMCPDebug("MCPUtil :: resolveVendorAndModel() :: " + e.getMessage());
            return null;
        }
    }

    public static Map<String, Map<String, String>> getMCPRequestHeaders() {
        Map<String, Map<String, String>> toolCallHeaders = new HashMap<String, Map<String, String>>();

        Map<String, String> authHeader = new HashMap<String, String>();
        // Authorization is marked dynamic, meaning its value is supplied per call. Both Accept and
        // Content-Type share one map holding the JSON media type.
        authHeader.put("is_dynamic", "true");
        toolCallHeaders.put("Authorization", authHeader);
        Map<String, String> defaultValue = new HashMap<String, String>();
        defaultValue.put("default_value", "application/json");
        toolCallHeaders.put("Accept", defaultValue);
        toolCallHeaders.put("Content-Type", defaultValue);

        return toolCallHeaders;

    }

    public static int getToolTriggerCount() {
        return AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.mcp.prop.tool.trigger.count", "25"), true);
    }

    public static long getAPIRequestTimeout() {
        return AMSecurityUtil.parseLong(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.mcp.prop.api.request.timeout", "30"), true);
    }

    public static int getChatHistoryLimit() {
        return AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.mcp.prop.chat.history.limit", "10"), true);

    }

    public static int getLLMMaxTokens() {
        return AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.mcp.prop.llm.max.tokens", "4096"), true);
    }

    /**
     * Session retention window in days, 60 by default.
     */
    public static int getSessionRetentionDays() {
        // A value that cannot be parsed falls back according to AMSecurityUtil.parseInt; the
        // stored default is "60".
        return AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.mcp.prop.session.retention.days", "60"), true);
    }

    /**
     * Whether PII masking is enabled, stored as config 'am.mcp.prop.pii.masking' (true by default).
     */
    public static boolean isPIIMaskingEnabled() {
        final String confKey = "am.mcp.prop.pii.masking";
        // Any value other than "true" in any letter case, after trimming, turns masking off.
        return Boolean.parseBoolean(
                DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(confKey, "true").trim());
    }

}
