/*
 * Keeps an in-memory record of PPM precheck progress for each server of a topology, keyed first by
 * PPM name and then by server id, and reports it as plain maps. initTracking or resetServers marks
 * one PPM as current and running; update and mark calls then change single entries, and each
 * terminal mark re-checks whether any entry is still pending, clearing the running flag and
 * stamping a completion time when none is. getStatus reads the live entries and pulls standby
 * results from the database, while getPersistedStatus rebuilds statuses from the database alone. A
 * daemon sweep drops finished PPMs an hour after completion.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Lightweight in-memory tracker for per-server PPM precheck status.
 *
 * Upgrade order (ServerStatus.upgradeOrder):
 *   1. Standby
 *   2. Probes
 *   3. Central / Standalone and any other type
 *
 * Canonical labels shown in UI:
 *   Central / Standalone → "central"
 *   Probe                → "<name_if_available>_<probe number>"
 *   Standby              → same label as primary (no suffix; role shown as "Standby")
 *
 * Persisted precheck results are looked up by (PPM name, server name) where the
 * server name is serverHost with ":" replaced by "_".
 */
public class PPMServerPrecheckTracker {

    private static final String LOG_PREFIX = "PPMServerPrecheckTracker :: ";

    // ─────────────────────────────────────────────────────────────────────────
    // Server status constants
    // ─────────────────────────────────────────────────────────────────────────

    public static final String STATUS_NOT_STARTED       = "NOT_STARTED";
    /**
     * NOT_STARTED, IN_PROGRESS and UPLOADING are the pending states that keep
     * checkAndFinalizeOperation from finishing a PPM; FAILED, SERVER_DOWN and COMMUNICATION_LOST
     * are the states that set hasFailures in both status reports. Any other value,
     * UPGRADE_COMPLETED included, counts as finished but makes allReady false.
     */
    public static final String STATUS_IN_PROGRESS       = "IN_PROGRESS";
    public static final String STATUS_READY             = "READY";
    public static final String STATUS_FAILED            = "FAILED";
    public static final String STATUS_SERVER_DOWN       = "SERVER_DOWN";
    public static final String STATUS_PPM_NOT_FOUND     = "PPM_NOT_FOUND";
    public static final String STATUS_COMMUNICATION_LOST = "COMMUNICATION_LOST";
    public static final String STATUS_UPLOADING         = "UPLOADING";
    /** The PPM version is already installed on this server — no upgrade needed. */
    public static final String STATUS_UPGRADE_COMPLETED = "UPGRADE_COMPLETED";

    /** How long a completed (non-running) PPM entry is kept before eviction. 1 hour. */
    private static final long COMPLETED_ENTRY_TTL_MS  = 60L * 60 * 1000;
    /** How often the eviction sweep runs. 10 minutes. */
    private static final long CLEANUP_INTERVAL_MS      = 10L * 60 * 1000;

    // ─────────────────────────────────────────────────────────────────────────
    // ServerStatus — per-server status record held in PRECHECKSTATUSMAP
    // ─────────────────────────────────────────────────────────────────────────

    public static class ServerStatus {
        /**
         * serverName holds the label chosen by buildServerStatuses, for example "central", while
         * originalName keeps the name from the topology; the database lookups key on serverHost,
         * which may carry a ":port" suffix.
         */
        private String serverId;
        private String serverName;
        private String serverHost;
        private String serverType;
        private String serverRole;
        private String runningVersion; // raw build number
        private String status;
        private String statusMessage;
        private int progress;
        private boolean hasFailover;
        private int upgradeOrder;
        private String displayName;
        private String originalName;
        // Raw precheck result rows — populated after a precheck completes / syncs from DB
        private List<Map<String, Object>> precheckResults;

        /**
         * A new entry starts as a Primary with NOT_STARTED, zero progress, an empty version and
         * message and an empty result list; upgradeOrder is fixed here from type and id and has no
         * setter, so it never changes afterwards.
         */
        public ServerStatus(String serverId, String serverName, String serverHost, String serverType) {
            this.serverId = serverId;
            this.serverName = serverName;
            this.serverHost = serverHost;
            this.serverType = serverType;
            this.serverRole = "Primary";
            this.runningVersion = "";
            this.status = STATUS_NOT_STARTED;
            this.statusMessage = "";
            this.progress = 0;
            this.hasFailover = false;
            this.upgradeOrder = computeUpgradeOrder(serverType, serverId);
            this.displayName = serverName;
            this.originalName = serverName;
            this.precheckResults = new ArrayList<>();
        }

        /**
         * Computes upgrade ordering:
         * 1 = Standby (type=Secondary, or serverId ends with _standby)
         * 2 = Probes
         * 3 = any other serverType
         */
        private static int computeUpgradeOrder(String type, String id) {
            // Example: type "Probe" with id "12" gives 2, type "Secondary" gives 1, and type
            // "Probe" with id "12_standby" also gives 1 because the standby suffix is tested
            // first; a null id is allowed and only skips the suffix test.
            if ("Secondary".equals(type) || (id != null && id.endsWith("_standby"))) return 1;
            if ("Probe".equals(type)) return 2;
            return 3;
        }

        /**
         * Builds an insertion-ordered snapshot of the fields; the precheckResults value is the
         * same list object the status holds, not a copy.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("serverId", serverId);
            map.put("serverName", serverName);
            map.put("displayName", displayName);
            map.put("originalName", originalName);
            map.put("serverHost", serverHost);
            map.put("serverType", serverType);
            map.put("serverRole", serverRole);
            map.put("runningVersion", runningVersion);
            map.put("status", status);
            map.put("statusMessage", statusMessage);
            map.put("progress", progress);
            map.put("hasFailover", hasFailover);
            map.put("upgradeOrder", upgradeOrder);
            map.put("precheckResults", precheckResults);
            return map;
        }

        public String getServerId()        { return serverId; }
        public String getServerName()      { return serverName; }
        public String getServerHost()      { return serverHost; }
        public String getServerType()      { return serverType; }
        public String getStatus()          { return status; }
        public void   setStatus(String s)  { this.status = s; }
        public String getStatusMessage()               { return statusMessage; }
        public void   setStatusMessage(String s)       { this.statusMessage = s; }
        public int    getProgress()                    { return progress; }
        public void   setProgress(int p)               { this.progress = p; }
        public boolean isHasFailover()                 { return hasFailover; }
        public void   setHasFailover(boolean b)        { this.hasFailover = b; }
        public String getRunningVersion()              { return runningVersion; }
        public void   setRunningVersion(String v)      { this.runningVersion = v; }
        public int    getUpgradeOrder()                { return upgradeOrder; }
        public String getServerRole()                  { return serverRole; }
        public void   setServerRole(String r)          { this.serverRole = r; }
        public String getDisplayName()                 { return displayName; }
        public void   setDisplayName(String n)         { this.displayName = n; }
        public String getOriginalName()                { return originalName; }
        public void   setOriginalName(String n)        { this.originalName = n; }
        public List<Map<String, Object>> getPrecheckResults() { return precheckResults; }
        public void setPrecheckResults(List<Map<String, Object>> r) { this.precheckResults = r; }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Runtime state
    // ─────────────────────────────────────────────────────────────────────────

    /** ppmName -> ConcurrentHashMap<serverId, ServerStatus> */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, ServerStatus>> PRECHECKSTATUSMAP =
        new ConcurrentHashMap<>();

    /** Maps ppmName -> System.currentTimeMillis() of the last all-completed transition. */
    private static final ConcurrentHashMap<String, Long> COMPLETIONTIMESTAMPS = new ConcurrentHashMap<>();

    private static volatile boolean isRunning   = false;
    private static volatile String  currentPPM  = null;

    // ─────────────────────────────────────────────────────────────────────────
    // Background eviction — stale completed entries are removed from memory after TTL.
    // ─────────────────────────────────────────────────────────────────────────

    static {
        // The scheduler is started once, when the class is loaded; if that fails the error is only
        // logged, completed entries are then never evicted, and only clearTracking removes them.
        try {
            AMLog.logUpgradeDebug(LOG_PREFIX + "Initializing cleanup scheduler for stale tracker entries");
            // Marking the single worker thread as a daemon lets the JVM exit without this executor
            // being shut down; no reference to the executor is kept.
            ScheduledExecutorService cleanup = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "PPMPrecheckTracker-Cleanup");
                t.setDaemon(true);
                return t;
            });
            // The first sweep runs one interval after start, then every ten minutes.
            cleanup.scheduleAtFixedRate(
                PPMServerPrecheckTracker::evictStaleEntries,
                CLEANUP_INTERVAL_MS, CLEANUP_INTERVAL_MS, TimeUnit.MILLISECONDS
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "Error initializing cleanup scheduler", e);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Cache helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Returns true when a session cache entry exists for this PPM. */
    public static boolean hasSession(String ppmName) {
        // A null name returns false here instead of reaching ConcurrentHashMap.containsKey, which
        // rejects null keys.
        return ppmName != null && PRECHECKSTATUSMAP.containsKey(ppmName);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Initialisation
    // ─────────────────────────────────────────────────────────────────────────

    public static void initTracking(String ppmName, List<Map<String, Object>> servers) {
        // Replaces any earlier map for this PPM, so previous per-server results are dropped; this
        // PPM also becomes the single current one and the running flag is set, whatever PPM was
        // current before.
        ConcurrentHashMap<String, ServerStatus> serverStatuses = buildServerStatuses(servers);
        PRECHECKSTATUSMAP.put(ppmName, serverStatuses);
        currentPPM = ppmName;
        isRunning  = true;
        AMLog.logUpgradeDebug(LOG_PREFIX + "initTracking :: Initialized tracking for PPM: " + ppmName + " with " + serverStatuses.size() + " servers");
    }

    /**
     * Builds the per-server status map (keyed by serverId) for the given topology.
     *
     * Label assignment rules applied to every server entry:
     *   Central / Standalone  → displayName = "central"
     *   Standby (any type)    → displayName = same as its primary (no suffix)
     *   Probe                 → displayName = <name_if_available>_<allotedRange / 10000000, else running index>
     */
    private static ConcurrentHashMap<String, ServerStatus> buildServerStatuses(List<Map<String, Object>> servers) {
        // The result is a ConcurrentHashMap, so iterating its values later does not follow the
        // topology order; the upgradeOrder in each entry is what ranks them.
        ConcurrentHashMap<String, ServerStatus> serverStatuses = new ConcurrentHashMap<>();

        // probeIndex counts Probe entries in list order and is the fallback probe number when
        // allotedRange gives none.
        int probeIndex = 0;
        for (Map<String, Object> server : servers) {
            // String.valueOf turns a missing serverId into the text "null" rather than null.
            String serverId          = String.valueOf(server.get("serverId"));
            String serverName        = (String) server.get("serverName");
            String host              = (String) server.get("host");
            // A missing port becomes "", which later adds no ":port" suffix.
            String port              = String.valueOf(server.get("port") == null ? "" : server.get("port"));
            String serverType        = (String) server.get("serverType");

            // ── Primary entry ─────────────────────────────────────────────
            String canonicalLabel;
            if ("Central".equals(serverType) || "Standalone".equals(serverType)) {
                canonicalLabel = "central";
            } else if ("Probe".equals(serverType)) {
                // Example: the second probe in the list with allotedRange 50000000 gets number 5
                // from 50000000 / 10000000; with allotedRange 5000000, a missing value or text
                // that does not parse, it keeps its running index 2, and a probe with an empty or
                // null name shows as "probe_2".
                probeIndex++;
                long probeNum = probeIndex;
                try {
                    long r = Long.parseLong(String.valueOf(server.get("allotedRange")));
                    if (r >= 10_000_000L) probeNum = r / 10_000_000L;
                } catch (Exception ignored) {}
                String probeDisplay = (serverName != null && !serverName.isEmpty()) ? serverName : "probe";
                canonicalLabel = probeDisplay + "_" + probeNum;
            } else {
                // Types other than Central, Standalone and Probe keep the topology name, or the
                // server id when no name is given.
                canonicalLabel = serverName != null ? serverName : serverId;
            }

            // Example: host "hostA" with port 8443 gives "hostA:8443"; a null host with that port
            // gives ":8443", and a null or "null" port leaves the host alone.
            String hostWithPort = host != null ? host : "";
            if (port != null && !port.isEmpty() && !"null".equals(port)) {
                hostWithPort = hostWithPort + ":" + port;
            }

            // Passing the label as serverName means toMap shows it as both serverName and
            // displayName, while originalName keeps the topology name or falls back to the label.
            ServerStatus serverStatus = new ServerStatus(serverId, canonicalLabel, hostWithPort, serverType);
            serverStatus.setDisplayName(canonicalLabel);
            serverStatus.setOriginalName(serverName != null ? serverName : canonicalLabel);
            // Optional topology fields only override the constructor defaults when present, so a
            // missing serverRole stays "Primary".
            if (server.get("serverRole") != null) serverStatus.setServerRole(String.valueOf(server.get("serverRole")));
            if (server.get("hasFailover") != null) serverStatus.setHasFailover((Boolean) server.get("hasFailover"));
            if (server.get("runningVersion") != null) serverStatus.setRunningVersion(String.valueOf(server.get("runningVersion")));

            // ── Probe pre-flight state check ──────────────────────────────
            if ("Probe".equals(serverType)) {
                // Only Probe entries are checked for being down: a non-empty state other than
                // "1000", "1008" or the text "null" marks the probe SERVER_DOWN before any
                // precheck runs, whereas Central, Standalone and other primaries always start
                // NOT_STARTED.
                String probeState = server.get("state") != null ? String.valueOf(server.get("state")) : "";
                boolean probeDown = !probeState.isEmpty() && !"1000".equals(probeState)
                    && !"1008".equals(probeState) && !"null".equals(probeState);
                if (probeDown) {
                    serverStatus.setStatus(STATUS_SERVER_DOWN);
                    serverStatus.setStatusMessage("The probe server is down or unreachable.");
                    serverStatus.setProgress(0);
                }
            }

            // The primary is stored under its own serverId, so a later server with the same id in
            // the list overwrites it.
            serverStatuses.put(serverId, serverStatus);

            // ── Standby entry ─────────────────────────────────────────────
            if (Boolean.TRUE.equals(server.get("hasFailover"))) {
                // Runs only when hasFailover is Boolean true; the standby gets id serverId +
                // "_standby", type Secondary and role Standby, which gives it upgradeOrder 1 and
                // lets refreshStandbyFromDB find it by the id suffix.
                String standbyHost = (String) server.get("standbyHost");
                String standbyPort = String.valueOf(server.get("standbyPort") == null ? "" : server.get("standbyPort"));
                String standbyId   = serverId + "_standby";
                String standbyLabel = canonicalLabel; // no suffix - role shown separately

                // Same host and port joining as the primary, using standbyHost and standbyPort.
                String standbyHostWithPort = standbyHost != null ? standbyHost : "";
                if (standbyPort != null && !standbyPort.isEmpty() && !"null".equals(standbyPort)) {
                    standbyHostWithPort = standbyHostWithPort + ":" + standbyPort;
                }
                ServerStatus standbyStatus = new ServerStatus(standbyId, standbyLabel, standbyHostWithPort, "Secondary");
                standbyStatus.setDisplayName(standbyLabel);
                // Example: a primary named "Main" gives a standby whose originalName is "Main
                // (Standby)" while its display label stays the primary's.
                standbyStatus.setOriginalName((serverName != null ? serverName : canonicalLabel) + " (Standby)");
                standbyStatus.setServerRole("Standby");
                // The standby copies the primary's runningVersion, so the upgrade-completed
                // override judges both alike.
                if (server.get("runningVersion") != null) standbyStatus.setRunningVersion(String.valueOf(server.get("runningVersion")));

                // A missing standbyState is read as "Down", so the standby starts SERVER_DOWN
                // unless the topology supplies some other state; any value other than exactly
                // "Down" leaves it NOT_STARTED.
                String standbyState = server.get("standbyState") != null ? String.valueOf(server.get("standbyState")) : "Down";
                if ("Down".equals(standbyState)) {
                    standbyStatus.setStatus(STATUS_SERVER_DOWN);
                    standbyStatus.setStatusMessage("Standby server is down or unreachable.");
                    standbyStatus.setProgress(0);
                }
                // Example: a Central server with id "1" and failover yields two entries, "1" and
                // "1_standby", both labelled "central".
                serverStatuses.put(standbyId, standbyStatus);
            }
        }
        return serverStatuses;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Status updates
    // ─────────────────────────────────────────────────────────────────────────

    public static void updateServerStatus(String ppmName, String serverId,
            String status, String message, int progress) {
        // Unknown PPM or server ids are ignored without logging.
        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        if (serverStatuses == null) return;

        ServerStatus ss = serverStatuses.get(serverId);
        if (ss == null) return;

        // This method never calls checkAndFinalizeOperation, so setting a terminal status through
        // it alone does not end the run; the mark methods below add that check.
        ss.setStatus(status);
        ss.setStatusMessage(message);
        ss.setProgress(progress);
        AMLog.logUpgradeDebug(LOG_PREFIX + "updateServerStatus :: " + serverId + " -> " + status + " (" + progress + "%) : " + message);
    }

    /**
     * Sets READY or FAILED with full progress and stores the results, a null list becoming an
     * empty one, then re-checks whether the whole PPM is finished; an unknown PPM or server
     * returns before any of that.
     */
    public static void markServerCompleted(String ppmName, String serverId,
            boolean allPassed, List<Map<String, Object>> results, String message) {
        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        if (serverStatuses == null) return;

        ServerStatus ss = serverStatuses.get(serverId);
        if (ss == null) return;

        ss.setStatus(allPassed ? STATUS_READY : STATUS_FAILED);
        ss.setStatusMessage(message);
        ss.setProgress(100);
        ss.setPrecheckResults(results != null ? results : new ArrayList<>());
        checkAndFinalizeOperation(ppmName);
    }

    public static void markServerDown(String ppmName, String serverId, String message) {
        // Progress is reset to 0 for a down server; the finalize check runs even when the id was
        // not found, so it can stamp a new completion time for a PPM whose entries are all already
        // finished.
        updateServerStatus(ppmName, serverId, STATUS_SERVER_DOWN, message, 0);
        checkAndFinalizeOperation(ppmName);
    }

    public static void markCommunicationLost(String ppmName, String serverId, String message) {
        // Same as markServerDown but with COMMUNICATION_LOST, which counts as finished and as a
        // failure.
        updateServerStatus(ppmName, serverId, STATUS_COMMUNICATION_LOST, message, 0);
        checkAndFinalizeOperation(ppmName);
    }

    /**
     * Decides whether a PPM's run is over by scanning its entries; it is called after every
     * terminal mark and after a standby result is taken from the database.
     */
    private static void checkAndFinalizeOperation(String ppmName) {
        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        if (serverStatuses == null) return;

        // The loop stops at the first pending entry; an empty server map counts as all done.
        boolean allDone = true;
        for (ServerStatus s : serverStatuses.values()) {
            if (STATUS_NOT_STARTED.equals(s.getStatus())
                    || STATUS_IN_PROGRESS.equals(s.getStatus())
                    || STATUS_UPLOADING.equals(s.getStatus())) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            // The global running flag is cleared only when ppmName is the current PPM, so
            // finishing an older PPM leaves the current one running.
            if (ppmName.equals(currentPPM)) isRunning = false;
            // The stamp is overwritten on every check that finds the PPM done, so each such call
            // restarts its one-hour eviction clock.
            COMPLETIONTIMESTAMPS.put(ppmName, System.currentTimeMillis());
            AMLog.logUpgradeDebug(LOG_PREFIX + "checkAndFinalizeOperation :: All servers completed for PPM: " + ppmName);
        }
    }

    /**
     * Evicts completed (non-active) PPM cache entries older than COMPLETED_ENTRY_TTL_MS.
     * Runs every CLEANUP_INTERVAL_MS on a daemon thread.
     */
    static void evictStaleEntries() {
        // The whole sweep sits in a try block because an exception escaping a task run by
        // scheduleAtFixedRate cancels all its later runs.
        try {
            long now = System.currentTimeMillis();
            int evicted = 0;
            // Only PPMs with a completion stamp are candidates, so a PPM that never finished stays
            // in PRECHECKSTATUSMAP until clearTracking removes it.
            Iterator<Map.Entry<String, Long>> iter = COMPLETIONTIMESTAMPS.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Long> entry = iter.next();
                String ppmName = entry.getKey();
                long completedAt = entry.getValue();
                // Never evict the currently-running PPM
                if (ppmName.equals(currentPPM) && isRunning) continue;
                // Example: a PPM stamped at time T is removed by the first sweep at or after T +
                // 3,600,000 ms; with sweeps ten minutes apart that falls between 60 and 70 minutes
                // after completion, and removing through the iterator is allowed on a
                // ConcurrentHashMap view.
                if (now - completedAt >= COMPLETED_ENTRY_TTL_MS) {
                    PRECHECKSTATUSMAP.remove(ppmName);
                    iter.remove();
                    evicted++;
                }
            }
            if (evicted > 0) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "evictStaleEntries :: Removed " + evicted + " stale tracker entries");
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "evictStaleEntries :: Error during cleanup", e);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Live status read
    // ─────────────────────────────────────────────────────────────────────────

    public static Map<String, Object> getStatus(String ppmName) {
        // ppmName is dereferenced when computing isRunning, so it must not be null; isRunning is
        // true only for the current PPM while the global flag is set.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ppmName", ppmName);
        result.put("isRunning", isRunning && ppmName.equals(currentPPM));

        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        // With no session the report is empty and not ready, unlike a session with zero servers,
        // where allReady stays true.
        if (serverStatuses == null) {
            result.put("servers", new ArrayList<>());
            result.put("allReady", false);
            result.put("hasFailures", false);
            return result;
        }

        // Standby results written to the database are merged into memory before the snapshot is
        // taken, and this may itself finish the PPM.
        refreshStandbyFromDB(ppmName, serverStatuses);

        // The override below changes the stored entries in place, so a server that shows
        // UPGRADE_COMPLETED keeps that status in memory until another update and no longer counts
        // as pending.
        long ppmVersion = PPMPreCheckManager.extractVersionFromPPMFileName(ppmName);
        List<Map<String, Object>> serversList = new ArrayList<>();
        boolean allReady = true;
        boolean hasFailures = false;
        for (ServerStatus s : serverStatuses.values()) {
            applyUpgradeCompletedOverride(s, ppmVersion);
            serversList.add(s.toMap());
            if (!STATUS_READY.equals(s.getStatus())) allReady = false;
            if (STATUS_FAILED.equals(s.getStatus()) ||
                STATUS_SERVER_DOWN.equals(s.getStatus()) ||
                STATUS_COMMUNICATION_LOST.equals(s.getStatus())) {
                hasFailures = true;
            }
        }
        result.put("servers", serversList);
        result.put("allReady", allReady);
        result.put("hasFailures", hasFailures);
        return result;
    }

    /**
     * Applies the UPGRADE_COMPLETED override to a single {@link ServerStatus} in-place.
     *
     * <p>A server shows UPGRADE_COMPLETED when its running build number is greater than or
     * equal to the PPM build number extracted from the PPM filename.
     *
     * @param s        the server status to update in-place
     * @param ppmBuild PPM build number from {@link PPMPreCheckManager#extractVersionFromPPMFileName}; 0 or less = no override
     */
    private static void applyUpgradeCompletedOverride(ServerStatus s, long ppmBuild) {
        // Example: with a PPM build of 5100, a running version "5200" or "5100" becomes
        // UPGRADE_COMPLETED with progress 100, " 5200 " works because of trim, "5099" is left
        // alone, and an empty or non-numeric version such as "5.2" changes nothing.
        if (ppmBuild <= 0) {
            return;
        }
        String runningVersion = s.getRunningVersion();
        if (runningVersion == null || runningVersion.isEmpty()) {
            return;
        }
        try {
            long runningVer = Long.parseLong(runningVersion.trim());
            if (runningVer >= ppmBuild) {
                s.setStatus(STATUS_UPGRADE_COMPLETED);
                // The message comes from a resource key through FormatUtil and replaces whatever
                // message the entry had.
                s.setStatusMessage(FormatUtil.getString("am.upgrademanager.tracker.already.upgraded"));
                s.setProgress(100);
            }
        } catch (NumberFormatException e) {
            // not a numeric build number; status is left unchanged
        }
    }

    /**
     * Returns PPM status from persisted DB results.
     *
     * Every entry that is not SERVER_DOWN is resolved from the stored precheck results by server name.
     *   - Results found + ALL passed → READY
     *   - Results found + ANY failed → FAILED
     *   - No results yet:
     *       Probe / other types or Standby  → NOT_STARTED
     *       Central / Standalone primary:
     *         PPM status = PRECHECK_COMPLETED → READY
     *         PPM status = PRECHECK_FAILED    → FAILED
     *         otherwise                       → NOT_STARTED
     */
    public static Map<String, Object> getPersistedStatus(String ppmName, List<Map<String, Object>> topologyServers) {
        // Unlike getStatus, this builds fresh entries from the given topology and never reads or
        // writes the in-memory session, so it reports isRunning false and leaves no state behind.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ppmName", ppmName);
        result.put("isRunning", false);

        ConcurrentHashMap<String, ServerStatus> serverStatuses = buildServerStatuses(topologyServers);
        // The overall PPM status and build number are fetched once and used for every server.
        String ppmStatus = PPMUpgradeHistoryUtil.getPPMStatus(ppmName);
        long ppmBuild = PPMPreCheckManager.extractVersionFromPPMFileName(ppmName);

        List<Map<String, Object>> serversList = new ArrayList<>();
        boolean allReady = true;
        boolean hasFailures = false;

        for (ServerStatus s : serverStatuses.values()) {
            // Entries that buildServerStatuses already marked SERVER_DOWN, down probes and down
            // standbys, keep that status with no lookup, though the upgrade-completed override
            // below still applies to them.
            if (!STATUS_SERVER_DOWN.equals(s.getStatus())) {
                // Unified DB lookup for all entries (primary + standby)
                String dbName = (s.getServerHost() != null && !s.getServerHost().isEmpty())
                        ? s.getServerHost().replace(":", "_") : null;
                // Example: a serverHost of "hostA:8443" is looked up as "hostA_8443"; an empty
                // host skips the lookup and falls to the inference branch.
                List<Map<String, Object>> rows = (dbName != null)
                        ? PPMUpgradeHistoryUtil.getPrecheckResultsByServerName(ppmName, dbName)
                        : new ArrayList<>();

                if (rows != null && !rows.isEmpty()) {
                    // Results found in DB — use them directly
                    boolean allPassed = true;
                    for (Map<String, Object> r : rows) {
                        // A row passes when passed is Boolean true, the number 1 or text "1", or
                        // "true" in any case; false, 0 or a missing value, read as "null", fails,
                        // and one failing row makes the whole server FAILED.
                        Object passed = r.get("passed");
                        if (!Boolean.TRUE.equals(passed) && !"1".equals(String.valueOf(passed))
                                && !"true".equalsIgnoreCase(String.valueOf(passed))) {
                            allPassed = false;
                            break;
                        }
                    }
                    // The rows are not stored on the entry here, so precheckResults stays empty in
                    // this report.
                    s.setStatus(allPassed ? STATUS_READY : STATUS_FAILED);
                } else {
                    // No DB record — infer from overall PPM status (Central / Standalone primary entries only)
                    if ((!"Central".equals(s.getServerType()) && !"Standalone".equals(s.getServerType()))
                            || "Standby".equals(s.getServerRole())) {
                        s.setStatus(STATUS_NOT_STARTED);
                    } else if ("PRECHECK_COMPLETED".equals(ppmStatus)) {
                        s.setStatus(STATUS_READY);
                    } else if ("PRECHECK_FAILED".equals(ppmStatus)) {
                        s.setStatus(STATUS_FAILED);
                    } else {
                        s.setStatus(STATUS_NOT_STARTED);
                    }
                }
            }

            // Applied after the database result so that a server already on the PPM build shows
            // UPGRADE_COMPLETED even when its stored precheck failed or it is marked down.
            applyUpgradeCompletedOverride(s, ppmBuild);

            serversList.add(s.toMap());
            // With an empty topology list both flags keep their start values, so allReady is true
            // and hasFailures false.
            if (!STATUS_READY.equals(s.getStatus())) allReady = false;
            if (STATUS_FAILED.equals(s.getStatus()) || STATUS_SERVER_DOWN.equals(s.getStatus())
                    || STATUS_COMMUNICATION_LOST.equals(s.getStatus())) hasFailures = true;
        }

        result.put("servers", serversList);
        result.put("allReady", allReady);
        result.put("hasFailures", hasFailures);
        return result;
    }

    /**
     * For each standby server entry still NOT_STARTED in memory, attempts a targeted DB
     * lookup using its serverHost and applies any results found.
     */
    private static void refreshStandbyFromDB(String ppmName,
            ConcurrentHashMap<String, ServerStatus> serverStatuses) {
        // Runs on every getStatus call; a standby leaves this path once it gets a READY or FAILED
        // result, so the database is queried again on each poll only while it stays NOT_STARTED,
        // and standbys that started SERVER_DOWN are never looked up.
        for (ServerStatus s : serverStatuses.values()) {
            if (!STATUS_NOT_STARTED.equals(s.getStatus())) continue;
            if (s.getServerId() == null || !s.getServerId().endsWith("_standby")) continue;

            String serverHost = s.getServerHost();
            String dbServerName = (serverHost != null && !serverHost.isEmpty())
                    ? serverHost.replace(":", "_") : null;
            if (dbServerName == null || dbServerName.isEmpty()) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "refreshStandbyFromDB :: Skipping DB lookup for standby "
                        + s.getServerId() + " — serverHost not available; results will arrive via in-memory tracker");
                continue;
            }

            // Uses the same host-to-name rule as getPersistedStatus, with ":" replaced by "_".
            List<Map<String, Object>> standbyResults =
                    PPMUpgradeHistoryUtil.getPrecheckResultsByServerName(ppmName, dbServerName);

            if (standbyResults != null && !standbyResults.isEmpty()) {
                boolean allPassed = true;
                for (Map<String, Object> r : standbyResults) {
                    // A row passes when passed is Boolean true, the text "1", or "true" in any
                    // case, matching the check in getPersistedStatus.
                    Object passed = r.get("passed");
                    if (!Boolean.TRUE.equals(passed) && !"1".equals(String.valueOf(passed))
                            && !"true".equalsIgnoreCase(String.valueOf(passed))) {
                        allPassed = false;
                        break;
                    }
                }
                // The fixed messages here replace any earlier message, and the rows found are
                // stored on the entry so toMap exposes them.
                s.setStatus(allPassed ? STATUS_READY : STATUS_FAILED);
                s.setStatusMessage(allPassed ? "Standby pre-check passed." : "Standby pre-check failed.");
                s.setProgress(100);
                s.setPrecheckResults(standbyResults);
                // Called after each standby update because this standby may have been the last
                // pending entry.
                checkAndFinalizeOperation(ppmName);
                AMLog.logUpgradeDebug(LOG_PREFIX + "refreshStandbyFromDB :: Updated standby status from DB for PPM: " + ppmName + " allPassed=" + allPassed);
            }
        }
    }

    /**
     * A PPM without a session returns before touching the global flags; otherwise listed ids go
     * back to their initial state, unknown ones are skipped, and this PPM becomes current and
     * running even if no id matched.
     */
    public static void resetServers(String ppmName, Set<String> serverIdsToReset) {
        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        if (serverStatuses == null) return;
        for (String serverId : serverIdsToReset) {
            ServerStatus ss = serverStatuses.get(serverId);
            if (ss != null) {
                ss.setStatus(STATUS_NOT_STARTED);
                ss.setStatusMessage("");
                ss.setProgress(0);
                ss.setPrecheckResults(new ArrayList<>());
            }
        }
        currentPPM = ppmName;
        isRunning  = true;
        AMLog.logUpgradeDebug(LOG_PREFIX + "resetServers :: Reset " + serverIdsToReset.size() + " servers for PPM: " + ppmName);
    }

    /**
     * Returns null both for an unknown PPM and an unknown server; the returned map shares the
     * entry's result list.
     */
    public static Map<String, Object> getServerStatus(String ppmName, String serverId) {
        ConcurrentHashMap<String, ServerStatus> serverStatuses = PRECHECKSTATUSMAP.get(ppmName);
        if (serverStatuses == null) return null;
        ServerStatus ss = serverStatuses.get(serverId);
        if (ss == null) return null;
        return ss.toMap();
    }

    /**
     * Reports the global flag, whichever PPM is current.
     */
    public static boolean isOperationRunning() { return isRunning; }

    public static String getCurrentPPM() { return currentPPM; }

    /**
     * Drops both the entries and the completion stamp, and clears the global flags only when this
     * PPM is current, so clearing another PPM leaves the running one untouched.
     */
    public static void clearTracking(String ppmName) {
        if (ppmName == null) return;
        PRECHECKSTATUSMAP.remove(ppmName);
        COMPLETIONTIMESTAMPS.remove(ppmName);
        if (ppmName.equals(currentPPM)) {
            isRunning  = false;
            currentPPM = null;
        }
    }
}
