package com.me.apm.mcp.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.mcp.client.api.McpAgentBridgeInterface;
import com.me.apm.genai.util.GenAICacheHandler;
import com.me.apm.mcp.dao.MCPDao;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.util.MCPCacheHandler;
import com.me.apm.mcp.util.MCPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Owns the APM MCP server's life - when it initializes the tool catalog,
 * how GenAI configuration edits are propagated, and how every registered agent is
 * deregistered again on shutdown.
 */
public class MCPLifecycleManager {

    /**
     * Loaded once and kept across shutdown(); a later re-init reuses the same bridge instance
     * instead of loading it again.
     */
    private static volatile McpAgentBridgeInterface bridge;
    private static volatile boolean                 initialized                     = false;

    /**
     * Guarded by its own monitor rather than the class lock, because it is read and written both
     * inside and outside synchronized methods.
     */
    private static final java.util.Set<String>           REGISTERED_AGENT_NAMES        = new java.util.HashSet<>();
    private static final java.util.concurrent.atomic.AtomicLong CONFIG_VERSION = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Written only under the class lock. It equals CONFIG_VERSION when no GenAI change is waiting
     * to be applied.
     */
    private static volatile long                                appliedConfigVersion = 0L;
    /**
     * Created at most once by ensureExecutor() and never shut down here.
     */
    private static java.util.concurrent.ScheduledExecutorService executor;

    private MCPLifecycleManager() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static McpAgentBridgeInterface getBridge() {
        return bridge;
    }

    /**
     * Initializes MCP on first use and starts the idle-connection maintenance.
     *
     * <p>Thread-safe: concurrent first-use calls are serialized by the
     * synchronized {@code initialize}, so MCP is never initialized twice.
     * Any GenAI settings change since the last apply is reloaded here.
     */
    public static boolean ensureInitialized(long userId) {

        // Fast path without the lock. Once running, each call also picks up any recorded GenAI
        // change.
        if (initialized) {
            applyPendingConfig();
            return true;
        }
        // A false result leaves nothing marked, so the next caller, possibly a different user with
        // a valid key, tries the whole init again.
        boolean wasInitialized = initialize(userId);
        if (wasInitialized) {
            // The idle sweeper starts only after a successful init. ensureExecutor() returns early
            // when an executor exists, so repeated re-inits never start a second one.
            ensureExecutor();
        }
        return wasInitialized;
    }

    private static synchronized boolean initialize(long userId) {

        if (initialized) {
            // Another thread won the first-use race while this one waited on the lock.
            applyPendingConfig();
            return true;
        }

        // Versions only ever increase: capturing the current one here means a
        // change arriving during the handshake below is flagged for the next
        // apply pass instead of being masked by setting initialized = true.
        long configVersionAtStart = CONFIG_VERSION.get();

        // Both precondition checks return before anything is loaded or registered, so a refused
        // init leaves no partial state behind.
        if (!GenAICacheHandler.isGenAIIntegrated()) {
            AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: GenAI not integrated - MCP stays dormant");
            return false;
        }

        String handshakeKey = MCPUtil.getMCPApiKeyForUser(userId);
        if (!SecurityUtil.isValid(handshakeKey)) {
            AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: User " + userId
                    + " has no API key - init deferred to the next MCP user");
            return false;
        }

        try {
            // The tool catalog is verified against a fixed checksum before the
            // bridge is set up; a missing or altered catalog aborts init.
            File schemaFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MCP_FOLDER, "api-schema.json");
            if (!schemaFile.exists()) {
                AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: Tool catalog missing at "
                        + schemaFile + " - aborting MCP init");
                return false;
            }
            String schemaChecksum = EnterpriseUtil.fileChecksum(schemaFile);
            // The catalog is compared against a fixed checksum. Any other value, including a
            // failed checksum computation, aborts init.
            if (!"fdfce96f8d4909a2ad6e2b26c53ed9db775fdfb7121441b7a9730099760c42f6".equals(schemaChecksum)) {
                AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: Tool catalog checksum mismatch at "
                        + schemaFile + " - expected fdfce96f8d4909a2ad6e2b26c53ed9db775fdfb7121441b7a9730099760c42f6, actual "
                        + schemaChecksum + " - aborting MCP init");
                return false;
            }

            if (!SecurityUtil.isValid(bridge)) {
                // Loaded reflectively by name, so a missing implementation shows up as a Throwable
                // caught below, not as a compile-time dependency.
                bridge = (McpAgentBridgeInterface) Class.forName("com.calvodex.mcp.client.api.McpAgentBridgeImpl")
                        .getDeclaredConstructor().newInstance();
                AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: McpAgentBridgeImpl loaded");
            }

            String appBaseURI = resolveAppBaseURI();
            AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: Handshake target: " + appBaseURI + "/mcp/live");

            JSONObject status = bridge.initializeAndLoadTools(
                AMSecurityUtil.AMFolders.MCP_FOLDER.getLocation(),
                appBaseURI,
                buildClientHeaders(handshakeKey),
                MCPUtil.getMCPRequestHeaders(),
                MCPUtil.getAPIRequestTimeout());

            // Only an explicit "success" counts. A missing status field yields an empty string and
            // is treated as a failure.
            if (!"success".equals(status.optString("status"))) {
                logHandshakeFailure(status);
                return false;
            }

            // Agents are registered before initialized is set, so no other thread sees a running
            // MCP with an empty registration set.
            registerAgents();

            // This records the version captured before the handshake, not the current one. If a
            // change arrives mid-init, the two values differ afterwards and the next
            // applyPendingConfig() reloads.
            appliedConfigVersion = configVersionAtStart;
            // The volatile write comes last, which publishes the bridge, the registrations and the
            // applied version to threads that read initialized without the lock.
            initialized = true;

            // This runs after initialized is set. If this lookup throws, the catch still lets the
            // method return true.
            Map<String, String> tools = bridge.getAvailableTools("APM MCP Server");
            AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: MCP initialized - "
                + (SecurityUtil.isValid(tools) ? tools.size() : 0) + " tool(s), "
                + REGISTERED_AGENT_NAMES.size() + " agent registration(s)");
        }
        catch (Throwable t) {
            // Throwable, not Exception: loading the bridge reflectively can fail
            // with linkage errors, which must not escape the caller.
            AMLog.logMCPDebug("MCPLifecycleManager :: ensureInitialized() :: MCP initialization failed: " + t);
        }
        // Reports the flag rather than a local result, so every early exit and caught failure
        // before line 133 yields false.
        return initialized;
    }

    /**
     * Called when the GenAI integrations change. Agent model assignments whose
     * vendor or model was removed are cleared first. If no GenAI integration is
     * left, a running MCP is shut down; otherwise the change is recorded and the
     * reload is deferred to the next MCP operation via
     * {@link #applyPendingConfig()}.
     */
    public static synchronized void handleGenAIChange() {

        try {
            // Assignments are cleared even while MCP is dormant, so a later init never resolves a
            // removed vendor or model.
            java.util.List<String> changed = MCPDao.clearModelAssignments();
            if (!changed.isEmpty()) {
                AMLog.logMCPDebug("MCPLifecycleManager :: handleGenAIChange() :: Model assignment cleared for agent(s) "
                        + changed + " - vendor or model removed");
            }

            boolean stillIntegrated = GenAICacheHandler.isGenAIIntegrated();
            if (!initialized) {
                // Dormant: the assignment clear above is all there is to do - the
                // next ensureInitialized() reads the current configs.
                return;
            }
            if (!stillIntegrated) {
                AMLog.logMCPDebug("MCPLifecycleManager :: handleGenAIChange() :: Last GenAI integration removed - shutting MCP down");
                shutdown();
                return;
            }

            // Only a running MCP records a version. The bridge is not reloaded here; that work is
            // left to the next MCP operation.
            long version = markConfigUpdatedNeeded();
            AMLog.logMCPDebug("MCPLifecycleManager :: handleGenAIChange() :: Change #" + version
                    + " recorded - applied by the next MCP operation");
        }
        catch (Throwable t) {
            AMLog.logMCPDebug("MCPLifecycleManager :: handleGenAIChange() :: " + t);
        }
    }

    /**
     * Bumps the config version so the next MCP operation reloads the agents'
     * configs. Returns the new version.
     */
    private static long markConfigUpdatedNeeded() {
        return CONFIG_VERSION.incrementAndGet();
    }

    /**
     * Applies any recorded GenAI change to the running bridge - the next MCP
     * operation's half of {@link #handleGenAIChange()}. The version is re-read
     * under the lifecycle lock, so a change racing this apply survives it for
     * the next operation. Cheap no-op when nothing changed.
     */
    public static void applyPendingConfig() {

        // Unlocked check so the common case, nothing pending, takes no lock. Both fields are read
        // again under the lock before acting.
        if (!initialized || appliedConfigVersion == CONFIG_VERSION.get()) {
            return;
        }
        synchronized (MCPLifecycleManager.class) {
            // If a change is recorded while this reload runs, appliedConfigVersion is set only to
            // this older target and stays behind CONFIG_VERSION. The newer change is then reloaded
            // by the next operation.
            long target = CONFIG_VERSION.get();
            if (!initialized || appliedConfigVersion == target) {
                return;
            }
            AMLog.logMCPDebug("MCPLifecycleManager :: applyPendingConfig() :: Applying GenAI settings change #" + target);
            if (reloadLLMConfig()) {
                appliedConfigVersion = target;
            }
            else {
                // The version stays unapplied, so the next MCP operation retries.
                AMLog.logMCPDebug("MCPLifecycleManager :: applyPendingConfig() :: Reload for GenAI settings change #" + target
                        + " failed - continuing on the previous configs, will retry on the next MCP operation");
            }
        }
    }

    private static void registerAgents() {

        HashMap<String, JSONObject> agentsVsConfig = new HashMap<>();
        // The cache is refreshed first so that enable flags and model choices match the stored
        // state.
        MCPCacheHandler.reloadAgentsCache();
        for (MCPAgent agent : MCPCacheHandler.getAllAgents()) {
            if (!Boolean.TRUE.equals(agent.getEnabled())) {
                AMLog.logMCPDebug("MCPLifecycleManager :: registerAgents() :: Agent '" + agent.getAgentName() + "' is disabled - not registered");
                continue;
            }
            JSONObject config = resolveAgentConfig(agent);
            if (!SecurityUtil.isValid(config)) {
                AMLog.logMCPDebug("MCPLifecycleManager :: registerAgents() :: Skipping agent '" + agent.getAgentName() + "' - no resolvable model configuration");
                continue;
            }
            agentsVsConfig.put(agent.getAgentName(), config);
        }
        if (agentsVsConfig.isEmpty()) {
            AMLog.logMCPDebug("MCPLifecycleManager :: registerAgents() :: No enabled agents to register");
        }
        // Called even with an empty map, so the bridge always receives a registration call during
        // init.
        bridge.initializeMcpAgents(agentsVsConfig);
        synchronized (REGISTERED_AGENT_NAMES) {
            // This replaces the whole set instead of merging it, so names from a previous run do
            // not survive a re-init.
            REGISTERED_AGENT_NAMES.clear();
            REGISTERED_AGENT_NAMES.addAll(agentsVsConfig.keySet());
        }
    }

    // =========================================================================
    // Per-agent registration management
    // =========================================================================

    /**
     * Registers a single agent with the running MCP server. No-op until MCP is
     * initialized - {@link #ensureInitialized(long)} registers the whole set.
     * An already registered agent is updated in place instead; any pending
     * GenAI change is applied before registering.
     */
    public static synchronized void registerAgent(String agentName, Long integrationId, String model) {

        if (!initialized || !SecurityUtil.isValid(bridge)) {
            return;
        }
        // registerAgent and updateRegisteredAgent hand off to each other. Both test isRegistered
        // under the same class lock, so the handoff never goes back and forth.
        if (isRegistered(agentName)) {
            updateRegisteredAgent(agentName, integrationId, model);
            return;
        }
        // Pending GenAI changes are applied first, so this agent's config is resolved against the
        // current integrations.
        applyPendingConfig();
        try {
            JSONObject config = resolveAgentConfig(integrationId, model);
            if (!SecurityUtil.isValid(config)) {
                AMLog.logMCPDebug("MCPLifecycleManager :: registerAgent() :: No resolvable config for agent '" + agentName + "' - not registered");
                return;
            }
            HashMap<String, JSONObject> agentsVsConfig = new HashMap<>();
            agentsVsConfig.put(agentName, config);
            bridge.initializeMcpAgents(agentsVsConfig);
            synchronized (REGISTERED_AGENT_NAMES) {
                REGISTERED_AGENT_NAMES.add(agentName);
            }
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPLifecycleManager :: registerAgent(" + agentName + ") :: " + e);
        }
    }

    /**
     * Flips a live agent's model in place through the bridge's LLM config
     * update, keeping the registration intact. Only for a registered agent; an
     * unregistered one is handed to {@link #registerAgent}.
     */
    public static synchronized void updateRegisteredAgent(String agentName, Long integrationId, String model) {

        if (!initialized || !SecurityUtil.isValid(bridge)) {
            return;
        }
        if (!isRegistered(agentName)) {
            registerAgent(agentName, integrationId, model);
            return;
        }
        applyPendingConfig();
        try {
            JSONObject config = resolveAgentConfig(integrationId, model);
            if (!SecurityUtil.isValid(config)) {
                AMLog.logMCPDebug("MCPLifecycleManager :: updateRegisteredAgent() :: No resolvable config for agent '" + agentName + "' - registration left as is");
                return;
            }
            // Only the "llmConfig" part is sent. If that key is absent, getJSONObject throws, the
            // exception is logged below, and the registration is left unchanged.
            bridge.updateLlmConfiguration(agentName, config.getJSONObject("llmConfig"));
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPLifecycleManager :: updateRegisteredAgent(" + agentName + ") :: " + e);
        }
    }

    private static boolean isRegistered(String agentName) {
        synchronized (REGISTERED_AGENT_NAMES) {
            return REGISTERED_AGENT_NAMES.contains(agentName);
        }
    }

    /**
     * Removes a single registered agent from the MCP server. No-op when no
     * bridge has been loaded.
     */
    public static synchronized void deregisterAgent(String agentName) {

        if (!SecurityUtil.isValid(bridge)) {
            return;
        }
        try {
            bridge.removeAgent(agentName);
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPLifecycleManager :: deregisterAgent(" + agentName + ") :: " + e.getMessage());
        }
        // The name is dropped from the set even if the bridge refused the removal, so the local
        // set may list fewer agents than the bridge holds.
        synchronized (REGISTERED_AGENT_NAMES) {
            REGISTERED_AGENT_NAMES.remove(agentName);
        }
    }

    // =========================================================================
    // LLM configuration reload
    // =========================================================================

    /**
     * Re-resolves every enabled agent's model configuration, updating live
     * registrations in place and registering any agent that newly resolves a
     * model. Registered agents that no longer resolve a model are deregistered
     * and their connections closed. Returns false when MCP is not initialized
     * or the reload fails.
     */
    private static synchronized boolean reloadLLMConfig() {

        if (!initialized || !SecurityUtil.isValid(bridge)) {
            return false;
        }
        try {
            MCPCacheHandler.reloadAgentsCache();
            HashMap<String, JSONObject> newRegistrations = new HashMap<>();
            java.util.Set<String> resolvable = new java.util.HashSet<>();
            int updated = 0;
            for (MCPAgent agent : MCPCacheHandler.getAllAgents()) {
                if (!Boolean.TRUE.equals(agent.getEnabled())) {
                    continue;
                }
                JSONObject config = resolveAgentConfig(agent);
                if (!SecurityUtil.isValid(config)) {
                    AMLog.logMCPDebug("MCPLifecycleManager :: reloadLLMConfig() :: Skipping agent '"
                            + agent.getAgentName() + "' - no resolvable model configuration");
                    continue;
                }
                resolvable.add(agent.getAgentName());
                if (isRegistered(agent.getAgentName())) {
                    bridge.updateLlmConfiguration(agent.getAgentName(), config.getJSONObject("llmConfig"));
                    updated++;
                }
                else {
                    newRegistrations.put(agent.getAgentName(), config);
                }
            }
            // Registered but no longer resolvable: the registration is withdrawn
            // and its connections are closed.
            java.util.List<String> stale = new java.util.ArrayList<>();
            // Stale names are only collected while the set is locked. deregisterAgent() removes
            // entries from this same set, so removing them during this loop would break the
            // iteration.
            synchronized (REGISTERED_AGENT_NAMES) {
                for (String agentName : REGISTERED_AGENT_NAMES) {
                    if (!resolvable.contains(agentName)) {
                        stale.add(agentName);
                    }
                }
            }
            for (String agentName : stale) {
                // Connections are closed before the agent is removed, so none stay bound to an
                // agent the bridge no longer knows.
                MCPConnectionManager.closeAgentConnections(agentName);
                deregisterAgent(agentName);
            }
            // Agents that are new to the server are registered in one batch after the stale ones
            // are gone.
            if (!newRegistrations.isEmpty()) {
                bridge.initializeMcpAgents(newRegistrations);
                synchronized (REGISTERED_AGENT_NAMES) {
                    REGISTERED_AGENT_NAMES.addAll(newRegistrations.keySet());
                }
            }
            AMLog.logMCPDebug("MCPLifecycleManager :: reloadLLMConfig() :: " + updated
                    + " config(s) updated in-place, " + newRegistrations.size() + " registered, "
                    + stale.size() + " deregistered");
            return true;
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPLifecycleManager :: reloadLLMConfig() :: " + e.getMessage());
        }
        return false;
    }

    // =========================================================================
    // Shutdown
    // =========================================================================

    /**
     * Closes every connection first, then deregisters the agents. No
     * auto-restart. No-op when no bridge has been loaded.
     */
    public static synchronized void shutdown() {

        if (!SecurityUtil.isValid(bridge)) {
            return;
        }
        // All connections are closed before any agent is removed, the same order reloadLLMConfig()
        // uses for stale agents.
        MCPConnectionManager.closeAll();
        synchronized (REGISTERED_AGENT_NAMES) {
            for (String agentName : REGISTERED_AGENT_NAMES) {
                try {
                    bridge.removeAgent(agentName);
                }
                catch (Exception e) {
                    AMLog.logMCPDebug("MCPLifecycleManager :: shutdown() :: removeAgent " + agentName + ": " + e.getMessage());
                }
            }
            // The set is cleared even for agents whose removal threw an exception.
            REGISTERED_AGENT_NAMES.clear();
        }
        // A re-init registers fresh from the current configs, so any recorded
        // change is moot - treat the versions as applied.
        appliedConfigVersion = CONFIG_VERSION.get();
        initialized = false;
    }

    // =========================================================================
    // Idle connection maintenance
    // =========================================================================

    private static synchronized void ensureExecutor() {
        if (SecurityUtil.isValid(executor)) {
            return;
        }
        // A daemon thread, so this scheduler never keeps the JVM alive at exit.
        executor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "APM-MCP-Lifecycle");
            thread.setDaemon(true);
            return thread;
        });
        // The first sweep runs 30 minutes after start, then every 30 minutes. scheduleAtFixedRate
        // stops repeating if a run throws, so the task catches its own exceptions.
        executor.scheduleAtFixedRate(MCPLifecycleManager::clearIdleConnections, 30, 30, java.util.concurrent.TimeUnit.MINUTES);
    }

    private static void clearIdleConnections() {
        try {
            // The check is read once per sweep. A shutdown that happens during the sweep is left
            // to closeAll().
            if (initialized) {
                MCPConnectionManager.closeIdleConnections();
            }
            // Chat-history eviction runs regardless of MCP state.
            MCPCacheHandler.clearIdleChatHistories();
        }
        catch (Exception e) {
            AMLog.logMCPDebug("MCPLifecycleManager :: clearIdleConnections() :: " + e.getMessage());
        }
    }

    // =========================================================================
    // Agent config resolution
    // =========================================================================

    private static JSONObject resolveAgentConfig(MCPAgent agent) {
        // A null integration id falls through to the default config, because
        // resolveAgentConfig(Long, String) checks the id before using it.
        return resolveAgentConfig(agent.getIntegrationId(), agent.getModelName());
    }

    private static JSONObject resolveAgentConfig(Long integrationId, String model) {
        JSONObject config = SecurityUtil.isValid(integrationId)
            ? MCPUtil.getAgentConfig(integrationId.longValue(), model) : null;
        // An agent without its own valid config gets the default config, so null or invalid
        // results come only from an unusable default.
        return SecurityUtil.isValid(config) ? config : MCPUtil.getDefaultAgentConfig();
    }

    // =========================================================================
    // Handshake target
    // =========================================================================

    private static Map<String, String> buildClientHeaders(String apiKey) {

        Map<String, String> headers = new HashMap<>();
        // The API key is sent as the whole Authorization value, with no scheme prefix.
        headers.put("Authorization", apiKey);
        headers.put("APM-MCP-AGENT", "ZiaAssistant");
        return headers;
    }

    /**
     * Base URI for the MCP handshake; resolved through
     * {@link Constants#getApmUrl()} when not yet set.
     */
    private static String resolveAppBaseURI() {
        if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
            // Called for its side effect of filling Constants.apmUrlToSendRequest; its return
            // value is ignored.
            Constants.getApmUrl();
        }
        return Constants.apmUrlToSendRequest;
    }

    private static void logHandshakeFailure(JSONObject status) {
        // Maps known status codes to a readable hint for the debug log.
        int code = status.optInt("status_code");
        String detail;
        switch (code) {
            case 495   -> detail = "untrusted certificate (SAN mismatch) - check the self-signed cert hostname";
            case 12029 -> detail = "AI vendor unreachable";
            case 503   -> detail = "internal MCP server unreachable - is the /mcp context deployed?";
            default    -> detail = "code " + code;
        }
        AMLog.logMCPDebug("MCPLifecycleManager :: initialize() :: MCP handshake failed: " + detail);
    }

}
