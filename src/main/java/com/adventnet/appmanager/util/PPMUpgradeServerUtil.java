package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class for server discovery and failover operations in the E2E PPM Upgrade flow.
 * Provides helper methods to discover central, probe, and failover server configurations.
 */
public class PPMUpgradeServerUtil {

    private static final String LOG_PREFIX = "PPMUpgradeServerUtil :: ";
    private static final int HTTP_TIMEOUT_SHORT_MS = 15000;
    private static final int HTTP_TIMEOUT_LONG_MS = 120000;

    /**
     * Cache of resolved probe robot (MAS) versions keyed by ALLOTED_GLOBAL_RANGE value.
     * Avoids slow remote HTTP fan-out on every servers-list refresh.
     */
    private static final ConcurrentHashMap<Long, String> PROBE_VERSION_CACHE = new ConcurrentHashMap<>();

    /** Guards single background version refresh worker at a time. */
    private static final AtomicBoolean PROBE_VERSION_REFRESH_RUNNING = new AtomicBoolean(false);

    /**
     * Discovers all available servers (central + probes) with their failover status.
     * Central is always the first entry; probes follow in stable ordering.
     *
     * @return List of server info maps with keys: serverId/allotedRange, serverName, serverType,
     *         serverRole, host, port, state, runningVersion, hasFailover, standbyHost, standbyPort, standbyState, isCurrent
     */
    public static List<Map<String, Object>> getAllServersWithFailover() {
        List<Map<String, Object>> servers = new ArrayList<>();
        try {
            // ----------------------------------------------------------------
            // Central server
            // ----------------------------------------------------------------
            Map<String, Object> centralServer = getCentralServerInfo();
            // Always non-null, because getCentralServerInfo returns a map even on failure. Central
            // is therefore always first in the list.
            if (centralServer != null) {
                servers.add(centralServer);
            }

            // ----------------------------------------------------------------
            // Probe servers — only when running on the Central/Admin PPM
            // ----------------------------------------------------------------
            if (EnterpriseUtil.isAdminServer()) {
                List<Map<String, Object>> probeServers = getProbeServersInfo();
                servers.addAll(probeServers);
            }

        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getAllServersWithFailover :: Error retrieving servers", e);
        }

        return servers;
    }

    /**
     * Builds the central (local) server info map, augmenting with BEFailOver data if available.
     *
     * @return Map containing central server details
     */
    private static Map<String, Object> getCentralServerInfo() {
        Map<String, Object> server = new LinkedHashMap<>();
        try {
            String serverType;
            if (EnterpriseUtil.isAdminServer()) {
                serverType = "Central";
            } else if (EnterpriseUtil.isManagedServer()) {
                serverType = "Probe";
            } else {
                serverType = "Standalone";
            }

            // On any error, the partially filled map is still returned. Callers may then see
            // entries without keys such as hasFailover.
            server.put("serverId", String.valueOf(SWMgmtUtil.getServerID()));
            server.put("serverName", "This Server");
            server.put("serverType", serverType);
            server.put("serverRole", "Primary");
            server.put("host", InetAddress.getLocalHost().getHostAddress());
            server.put("port", System.getProperty("webserver.port", ""));
            server.put("state", "Running");
            server.put("runningVersion", SWMgmtUtil.getRunningBuildNumber());
            server.put("isCurrent", true);

            // Augment with BEFailOver info, but ignore a stale/self-referencing entry
            // whose standby host is this central host — there is no separate
            // standby server installed in that case.
            String centralHost = String.valueOf(server.get("host"));
            Map<String, String> failoverInfo = getFailoverInfo();
            String standbyHost = (failoverInfo != null) ? failoverInfo.get("standbyHost") : null;
            // A standby is valid only if the host is non-blank and differs from this server's IP,
            // ignoring case and surrounding whitespace. The comparison is textual, so a hostname
            // that resolves to this machine is not caught.
            boolean validStandby = failoverInfo != null && !failoverInfo.isEmpty()
                    && standbyHost != null && !standbyHost.trim().isEmpty()
                    && !standbyHost.trim().equalsIgnoreCase(centralHost != null ? centralHost.trim() : "");

            if (validStandby) {
                server.put("hasFailover", true);
                server.put("standbyHost", failoverInfo.get("standbyHost"));
                server.put("standbyPort", failoverInfo.get("standbyPort"));
                server.put("standbyRole", failoverInfo.get("standbyRole"));
                // This call may block on two socket connects of up to 5 s each, making the central
                // entry slow when the standby is down.
                server.put("standbyState", checkStandbyReachable(failoverInfo) ? "Up" : "Down");
            } else if (failoverInfo != null && standbyHost != null && standbyHost.trim().equalsIgnoreCase(centralHost != null ? centralHost.trim() : "")) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "getCentralServerInfo :: Ignoring stale/self BEFailOver standby entry on same host as central (" + standbyHost + ") — no separate standby installed.");
                server.put("hasFailover", false);
            } else {
                server.put("hasFailover", false);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getCentralServerInfo :: Error", e);
        }
        return server;
    }

    /**
     * Queries all probe entries from AM_MAS_SERVER, groups them by ALLOTED_GLOBAL_RANGE,
     * and emits one "Probe" entry per range — with the host:port of the selected primary
     * record, plus failover info from the other record of the range if it exists.
     *
     * Each probe gets a stable, primary-only ID: serverId = String.valueOf(allotedRange)
     * and masId = String.valueOf(managedServerIndex).
     *
     * @return List of probe server info maps (one entry per range)
     */
    private static List<Map<String, Object>> getProbeServersInfo() {
        List<Map<String, Object>> probeServers = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        String localHost = "";
        // On lookup failure localHost stays empty, which disables the self-skip check below.
        try { localHost = InetAddress.getLocalHost().getHostAddress(); } catch (Exception e) { /* ignore */ }
        String localPort = System.getProperty("webserver.port", "");

        AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: localHost=" + localHost + ", localPort=" + localPort);

        try {
            String query = "SELECT ID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, ALLOTED_GLOBAL_RANGE, SERVERSTATUS, ENABLE, SERVERTYPE FROM AM_MAS_SERVER";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = ps.executeQuery();

            // Group rows by ALLOTED_GLOBAL_RANGE
            Map<Long, List<Map<String, Object>>> rangeGroups = new LinkedHashMap<>();
            while (rs.next()) {
                long allotedRange = rs.getLong("ALLOTED_GLOBAL_RANGE");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("host", rs.getString("HOST"));
                row.put("sslPort", rs.getString("SSLPORT"));
                row.put("state", rs.getString("STATE"));
                row.put("serverType", rs.getString("SERVERTYPE"));
                row.put("displayName", rs.getString("DISPLAYNAME"));
                row.put("enable", rs.getString("ENABLE"));
                row.put("allotedRange", allotedRange);
                row.put("id", rs.getString("ID"));  // DB row ID for unique identification
                AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Row: id=" + row.get("id") + ", host=" + row.get("host") + ", sslPort=" + row.get("sslPort") + ", allotedRange=" + allotedRange + ", state=" + row.get("state") + ", serverType=" + row.get("serverType"));
                rangeGroups.computeIfAbsent(allotedRange, k -> new ArrayList<>()).add(row);
            }

            AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Range groups: " + rangeGroups.size());

            // For each range, emit one entry with its correct host:port.
            // State 1000+1008 pair = HA probe (primary + standby) — select primary (1000)
            // and get standby (1008) info. Also includes 'SY' type entries.
            // We track which ranges were successfully emitted (non-self-host) so that
            // the version-fetch loop below maps probeServers indexes back to the correct
            // ranges (a self host skips a range and would otherwise shift the index order).
            List<long[]> versionFetchTargets = new ArrayList<>(); // {probeServers.index, allotedRange}
            for (Map.Entry<Long, List<Map<String, Object>>> entry : rangeGroups.entrySet()) {
                long allotedRange = entry.getKey();
                List<Map<String, Object>> group = entry.getValue();
                int masId = EnterpriseUtil.getManagedServerIndex(allotedRange);

                Map<String, Object> primaryRow = null;
                Map<String, Object> standbyRow = null;

                // A single row per range is always the primary and never reports failover.
                if (group.size() == 1) {
                    primaryRow = group.get(0);
                } else {
                    // Multiple rows — select primary (1000) and standby (1008/SY)
                    Map<String, Object> state1000Row = null;
                    Map<String, Object> otherRow = null;  // state 1008 or SY
                    Map<String, Object> pyRow = null;
                    for (Map<String, Object> row : group) {
                        String state = (String) row.get("state");
                        if ("1000".equals(state)) {
                            if (state1000Row == null) {
                                state1000Row = row;
                            } else {
                                otherRow = row;
                            }
                        } else {
                            otherRow = row;
                        }
                        if ("PY".equals(row.get("serverType"))) pyRow = row;
                    }
                    // A second state-1000 row also becomes otherRow. With two 1000 rows, the first
                    // one seen is primary and the last one seen is standby.
                    if (state1000Row != null && otherRow != null) {
                        // True HA: primary + standby pair
                        primaryRow = state1000Row;
                        standbyRow = otherRow;
                    } else if (state1000Row != null) {
                        // Single state-1000 entry among others — pick best as primary
                        primaryRow = pyRow != null ? pyRow : state1000Row;
                        for (Map<String, Object> row : group) {
                            // Identity comparison (!=) is intended. Rows are distinct map
                            // instances even when their contents are equal.
                            if (row != primaryRow) { standbyRow = row; break; }
                        }
                    } else {
                        // No state-1000 — pick best as primary
                        primaryRow = pyRow != null ? pyRow : group.get(0);
                        for (Map<String, Object> row : group) {
                            if (row != primaryRow) { standbyRow = row; break; }
                        }
                    }
                }

                // Defensive: every branch above assigns primaryRow, so this skip only matters if
                // the selection rules change.
                if (primaryRow == null) {
                    continue;
                }

                String host = (String) primaryRow.get("host");
                String sslPort = (String) primaryRow.get("sslPort");

                AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Processing range=" + allotedRange + ", primary=" + host + ":" + sslPort + ", hasStandby=" + (standbyRow != null));

                // Skip self — check BOTH host AND port against central's own values.
                // Checking only host would hide a second probe PPM running on the
                // same machine with a different port.
                if (localHost != null && !localHost.isEmpty() && localHost.equals(host)
                        && localPort != null && !localPort.isEmpty() && localPort.equals(sslPort)) {
                    AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Skipping self entry: " + host + ":" + sslPort);
                    continue;
                }

                // Emit ONE entry per allotedRange.
                Map<String, Object> server = new LinkedHashMap<>();
                server.put("serverId", String.valueOf(allotedRange));
                server.put("masId", String.valueOf(masId));
                server.put("masDbId", primaryRow.get("id"));
                server.put("serverName", primaryRow.get("displayName"));
                server.put("serverType", "Probe");
                server.put("serverRole", "Primary");
                server.put("host", host);
                server.put("port", sslPort);
                server.put("state", primaryRow.get("state"));
                // String.valueOf turns a null ENABLE into "null", so a missing value reports as
                // disabled.
                server.put("enabled", "TRUE".equalsIgnoreCase(String.valueOf(primaryRow.get("enable"))));
                server.put("allotedRange", String.valueOf(allotedRange));
                server.put("isCurrent", false);
                // Probe robot (MAS) version is filled in after the row loop
                // from the version cache or the local SWDetails table.
                server.put("runningVersion", "");

                // If this range has a standby probe, include failover info.
                // The standby's 'state' column decides whether it is reported as Up.
                if (standbyRow != null) {
                    String standbyHost = (String) standbyRow.get("host");
                    String standbyPort = (String) standbyRow.get("sslPort");
                    server.put("hasFailover", true);
                    server.put("standbyHost", standbyHost);
                    server.put("standbyPort", standbyPort);
                    String standbyState = (String) standbyRow.get("state");
                    // States 1000 and 1008 both count as Up. This matches getProbeStandbyState.
                    server.put("standbyState", ("1008".equals(standbyState) || "1000".equals(standbyState)) ? "Up" : "Down");
                    AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Probe range=" + allotedRange + " has failover: standbyHost=" + standbyHost + ":" + standbyPort + ", standbyState=" + standbyState);
                } else {
                    server.put("hasFailover", false);
                }

                probeServers.add(server);
                // Records the probe's index in probeServers together with its range. Self entries
                // skip the add, so probe positions cannot be derived from the order of
                // rangeGroups.
                versionFetchTargets.add(new long[] { probeServers.size() - 1, allotedRange });
            }

            AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeServersInfo :: Total probes found: " + probeServers.size());

            // Populate runningVersion instantly from cache; refresh all entries
            // in the background so panel load never blocks on remote HTTP per probe.
            if (!versionFetchTargets.isEmpty()) {
                List<Long> ranges = new ArrayList<>();
                for (long[] target : versionFetchTargets) {
                    int idx = (int) target[0];
                    long range = target[1];
                    ranges.add(range);
                    String version = PROBE_VERSION_CACHE.get(range);
                    // Fall back to local SWDetails snapshot (no remote call) when DB still knows
                    // this probe's running version from a prior discovery.
                    if (version == null || version.isEmpty()) {
                        // Cache miss, for example on the first load after startup. The version is
                        // read from the DB row keyed by the primary's AM_MAS_SERVER ID, not by the
                        // range.
                        version = getProbeVersionFromSWDetails(probeServers.get(idx).get("masDbId"));
                    }
                    probeServers.get(idx).put("runningVersion", version != null ? version : "");
                }
                // Started after the cache read, so this call returns cached or SWDetails versions.
                // Fresh remote versions show up only on a later call.
                refreshProbeVersionsAsync(ranges);
            }

        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getProbeServersInfo :: Error", e);
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return probeServers;
    }

    /**
     * Reads the last-known running version for a probe from local SWDetails (no remote call).
     */
    private static String getProbeVersionFromSWDetails(Object masDbId) {
        if (masDbId == null) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT RUNNINGVERSION FROM SWDetails WHERE SERVERID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, Integer.parseInt(String.valueOf(masDbId)));
            rs = ps.executeQuery();
            if (rs.next()) {
                String v = rs.getString("RUNNINGVERSION");
                return (v == null || v.isEmpty()) ? null : v;
            }
        } catch (Exception e) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeVersionFromSWDetails :: No SWDetails version for masDbId=" + masDbId);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Fetches probe robot versions in parallel and updates {@link #PROBE_VERSION_CACHE}.
     * Runs on a background thread at most once at a time.
     */
    private static void refreshProbeVersionsAsync(final List<Long> ranges) {
        // compareAndSet claims the worker slot atomically. A caller that loses the race returns at
        // once, and its ranges are picked up on a later list refresh instead of being queued.
        if (ranges == null || ranges.isEmpty() || !PROBE_VERSION_REFRESH_RUNNING.compareAndSet(false, true)) {
            return;
        }
        Thread worker = new Thread(() -> {
            ExecutorService versionExecutor = null;
            try {
                // The pool holds at most 5 threads. With 12 probes, 5 are fetched at a time and
                // the rest wait in the executor queue.
                versionExecutor = Executors.newFixedThreadPool(Math.min(ranges.size(), 5));
                List<Future<?>> futures = new ArrayList<>();
                for (Long range : ranges) {
                    final long r = range;
                    futures.add(versionExecutor.submit(() -> {
                        String version = fetchRemoteServerVersionWithRetry(r, 2);
                        if (version != null && !version.isEmpty()) {
                            // Only non-empty versions are cached. A failed fetch keeps the
                            // previous cached value instead of blanking it.
                            PROBE_VERSION_CACHE.put(r, version);
                        }
                    }));
                }
                for (Future<?> f : futures) {
                    try {
                        // Each wait is bounded to 20 s, but the waits run one after another. A
                        // slow first probe therefore delays checking the rest, and an unfinished
                        // fetch is cut off by shutdownNow below.
                        f.get(20000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) { /* keep cached/local fallback for stragglers */ }
                }
            } catch (Exception e) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "refreshProbeVersionsAsync :: Error refreshing probe versions");
            } finally {
                if (versionExecutor != null) {
                    versionExecutor.shutdownNow();
                }
                PROBE_VERSION_REFRESH_RUNNING.set(false);
            }
        }, "PPMProbeVersionRefresh");
        // A daemon thread, so a refresh still in flight does not keep the JVM alive at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Standby-side: pull the E2E PPM binary from the currently-active primary's easyupgrade
     * mount into this standby's local {@code <version>/} patches directory. The GET request
     * carries the {@code failoverkey} header.
     *
     * @param ppmName  file name of the PPM to pull
     * @return {@code true} if the PPM is present locally (new or already there)
     */
    public static boolean downloadPPMFromActivePrimary(String ppmName) {
        if (ppmName == null || ppmName.isEmpty()) {
            return false;
        }
        CustomHttpUtil req = null;
        File partFile = null;
        try {
            long version = PPMPreCheckManager.extractVersionFromPPMFileName(ppmName);
            // A version that is zero or below means the file name did not yield a version. Nothing
            // is fetched, since the target folder depends on the version.
            if (version <= 0) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "downloadPPMFromActivePrimary :: Could not derive version from " + ppmName);
                return false;
            }
            File dest = AMSecurityUtil.getSecureFile(
                    AMSecurityUtil.AMFolders.PATCHES_FOLDER,
                    version + File.separator + ppmName);
            // An existing non-empty file is treated as already downloaded. Content is not checked,
            // so a truncated earlier copy would be kept.
            if (dest != null && dest.exists() && dest.length() > 0) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "downloadPPMFromActivePrimary :: PPM already present locally: " + dest.getAbsolutePath());
                return true;
            }
            if (dest == null) {
                return false;
            }
            Map<String, String> primary = HAMgmtUtil.getActiveHostProps();
            String host = primary != null ? primary.get("host") : null;
            if (host == null || host.trim().isEmpty()) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "downloadPPMFromActivePrimary :: Active primary host unknown; cannot pull PPM.");
                return false;
            }
            String port = primary.get("port");
            // The protocol defaults to https when the active host props give none. A null port is
            // concatenated into the URL as "null".
            String protocol = (primary.get("protocol") != null && !primary.get("protocol").isEmpty()) ? primary.get("protocol") : "https";
            String url = protocol + "://" + host + ":" + port + "/easyupgrade/" + version + "/" + ppmName;
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The download goes to a .part file and is then renamed, so a failed or partial
            // transfer never sits at the final name. The finally block removes any leftover .part
            // file.
            partFile = new File(dest.getAbsolutePath() + ".part");
            Map<String, String> params = new HashMap<String, String>();
            params.put("fromStandbyServer", "true");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("failoverkey", AMSecurityUtil.getFailoverKey());

            CustomHttpUtil.initSSLFactory();
            req = new CustomHttpUtil(url, params, headers, null);
            // Timeout arguments 60 and 1800 allow a long transfer for large PPM files.
            req.setTimeouts(60, 1800);
            req.sendGetRequest();
            int code = req.getResponseCode();
            if (code != 200) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "downloadPPMFromActivePrimary :: GET " + url + " returned HTTP " + code);
                return false;
            }
            req.downloadAsFile(partFile.getAbsolutePath());
            if (partFile.exists() && partFile.length() > 0) {
                // The existing file is deleted first because File.renameTo may fail when the
                // target exists on some platforms.
                if (dest.exists()) {
                    dest.delete();
                }
                if (!partFile.renameTo(dest)) {
                    AMLog.logUpgradeErr(LOG_PREFIX + "downloadPPMFromActivePrimary :: Failed to move " + partFile.getAbsolutePath() + " -> " + dest.getAbsolutePath(), null);
                    partFile.delete();
                    return false;
                }
                AMLog.logUpgradeInfo(LOG_PREFIX + "downloadPPMFromActivePrimary :: Pulled PPM from active primary (" + host + ") into " + dest.getAbsolutePath());
                return true;
            }
            // A 200 response with an empty or missing body counts as failure.
            return false;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "downloadPPMFromActivePrimary :: Error pulling PPM " + ppmName + " from active primary", e);
            return false;
        } finally {
            if (req != null) {
                try { req.closeConnection(); } catch (Exception ignore) {}
            }
            if (partFile != null && partFile.exists()) {
                try { partFile.delete(); } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Retrieves central server failover information from BEFailOver table.
     *
     * @return Map with keys: standbyHost, standbyPort, standbyRole, nmsBePort, webProtocol, lastCount
     */
    private static Map<String, String> getFailoverInfo() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // ORDER BY SERVERROLE DESC puts 'STANDBY' before 'SHUTDOWN', so a STANDBY row wins
            // when both exist. Only the first row is used.
            String query = "SELECT HOSTADDRESS, WEBSERVERPORT, WEBPROTOCOL, SERVERROLE, NMSBEPORT, LASTCOUNT FROM BEFailOver WHERE SERVERROLE IN ('STANDBY', 'SHUTDOWN') ORDER BY SERVERROLE DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = ps.executeQuery();

            if (rs.next()) {
                String hostAddress = rs.getString("HOSTADDRESS");
                String webServerPort = rs.getString("WEBSERVERPORT");
                String serverRole = rs.getString("SERVERROLE");
                String nmsBePort = rs.getString("NMSBEPORT");
                String webProtocol = rs.getString("WEBPROTOCOL");
                String lastCount = rs.getString("LASTCOUNT");

                Map<String, String> failoverInfo = new LinkedHashMap<>();
                failoverInfo.put("standbyHost", hostAddress);
                failoverInfo.put("standbyPort", webServerPort);
                failoverInfo.put("standbyRole", serverRole);
                failoverInfo.put("nmsBePort", nmsBePort);
                failoverInfo.put("webProtocol", webProtocol);
                failoverInfo.put("lastCount", lastCount);

                return failoverInfo;
            }

        } catch (Exception e) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "getFailoverInfo :: No failover info");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // Null means no STANDBY or SHUTDOWN row was found, or the query failed. The two cases are
        // not told apart.
        return null;
    }

    /**
     * Retrieves probe failover information from AM_MAS_SERVER table.
     *
     * @param allotedGlobalRange The range ID to query
     * @return Map with keys: standbyHost, standbyPort, standbyRole or null if not found
     */
    private static Map<String, String> getProbeFailoverInfo(long allotedGlobalRange) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT HOST, SSLPORT, SERVERTYPE FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE = ? AND SERVERTYPE = 'SY'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, allotedGlobalRange);
            rs = ps.executeQuery();

            if (rs.next()) {
                String standbyHost = rs.getString("HOST");
                String standbyPort = rs.getString("SSLPORT");

                // Only return failover info if standby host is not empty
                if (standbyHost != null && !standbyHost.isEmpty()) {
                    Map<String, String> failoverInfo = new LinkedHashMap<>();
                    failoverInfo.put("standbyHost", standbyHost);
                    failoverInfo.put("standbyPort", standbyPort);
                    failoverInfo.put("standbyRole", "Standby");

                    return failoverInfo;
                }
            }

        } catch (Exception e) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeFailoverInfo :: No probe failover info for range: " + allotedGlobalRange);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return null;
    }

    /**
     * Fetches version information from a remote server via HTTP API.
     *
     * @param allotedGlobalRange The range ID of the server to query
     * @return The runningVersion string from the remote server's response, or null on error
     */
    private static String fetchRemoteServerVersion(long allotedGlobalRange) {
        try {
            String requestUri = "/AppManager/json/ApmAdminServices/upgrade-manager-version";
            HashMap<String, String> paramMap = new HashMap<>();

            HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                allotedGlobalRange, requestUri, "P", paramMap, HTTP_TIMEOUT_SHORT_MS);

            // A missing responsecode makes parseInt throw. That is caught below and the method
            // returns null, like any other failure.
            if (apiResponse != null && Integer.parseInt((String) apiResponse.get("responsecode")) == 200) {
                String responseBody = (String) apiResponse.get("htmlresponse");
                if (responseBody != null && !responseBody.isEmpty()) {
                    JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                    if (jsonResponse.has("runningVersion")) {
                        // Only the runningVersion field is read. A body without it yields null,
                        // which the retry wrapper treats as a failed attempt.
                        return jsonResponse.get("runningVersion").getAsString();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteServerVersion :: Could not fetch version for range: " + allotedGlobalRange);
        }
        return null;
    }

    /**
     * Fetches precheck results from a remote managed server via HTTP API.
     *
     * @param allotedGlobalRange The range ID of the server to query
     * @param ppmName The PPM file name
     * @return List of check result maps with keys: checkName, passed, message, details.
     *         Returns empty list on error.
     */
    public static List<Map<String, Object>> fetchRemoteServerPrecheckResults(long allotedGlobalRange, String ppmName) {
        return fetchRemoteServerPrecheckResults(allotedGlobalRange, ppmName, false);
    }

    /** Fetch precheck results from a remote managed server.
     * Calls the run-precheck endpoint first and falls back to the
     * precheck-results endpoint when that returns nothing.
     */
    public static List<Map<String, Object>> fetchRemoteServerPrecheckResults(long allotedGlobalRange, String ppmName, boolean skipVersionCheck) {
        List<Map<String, Object>> results = invokeRemotePrecheckEndpoint(
            "/AppManager/json/ApmAdminServices/upgrade-manager-run-precheck",
            allotedGlobalRange, ppmName, skipVersionCheck, 60000);

        // Fallback to old endpoint (already executed checks)
        if (results == null || results.isEmpty()) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteServerPrecheckResults :: run-precheck returned empty; falling back to precheck-results for range: " + allotedGlobalRange);
            results = invokeRemotePrecheckEndpoint(
                "/AppManager/json/ApmAdminServices/upgrade-manager-precheck-results",
                allotedGlobalRange, ppmName, skipVersionCheck, 30000);
        }

        // Never returns null; callers get an empty list on failure.
        return (results != null) ? results : new ArrayList<>();
    }

    /**
     * Any parse, cast or network error is logged, and the partial list built so far is returned.
     */
    private static List<Map<String, Object>> invokeRemotePrecheckEndpoint(String requestUri, long allotedGlobalRange, String ppmName, boolean skipVersionCheck, int timeoutMs) {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ppmName", ppmName);
            if (skipVersionCheck) {
                paramMap.put("skipVersionCheck", "true");
            }

            HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                allotedGlobalRange, requestUri, "P", paramMap, timeoutMs);

            if (apiResponse != null && Integer.parseInt((String) apiResponse.get("responsecode")) == 200) {
                String responseBody = (String) apiResponse.get("htmlresponse");
                if (responseBody != null && !responseBody.isEmpty()) {
                    JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                    if (jsonResponse.has("data")) {
                        JsonArray dataArray = jsonResponse.getAsJsonArray("data");
                        for (int i = 0; i < dataArray.size(); i++) {
                            JsonObject item = dataArray.get(i).getAsJsonObject();
                            Map<String, Object> resultMap = new LinkedHashMap<>();
                            resultMap.put("checkName", item.has("checkName") ? item.get("checkName").getAsString() : "");
                            // A missing passed field counts as failed, never as passed.
                            resultMap.put("passed", item.has("passed") && item.get("passed").getAsBoolean());
                            resultMap.put("message", item.has("message") ? item.get("message").getAsString() : "");
                            resultMap.put("details", item.has("details") ? item.get("details").getAsString() : "");
                            results.add(resultMap);
                        }
                    }
                }
            } else {
                AMLog.logUpgradeDebug(LOG_PREFIX + "invokeRemotePrecheckEndpoint :: Non-200 response from " + requestUri + " for allotedGlobalRange: " + allotedGlobalRange);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "invokeRemotePrecheckEndpoint :: Error calling " + requestUri + " for allotedGlobalRange: " + allotedGlobalRange, e);
        }
        return results;
    }

    /**
     * Asks a remote managed server to receive the given PPM, retrying up to three times.
     *
     * @param allotedGlobalRange The range ID of the target server
     * @param ppmFile The PPM file to distribute
     * @return true if the remote server answered with 200, false otherwise
     */
    public static boolean distributePPMToRemoteServer(long allotedGlobalRange, File ppmFile) {
        final int maxRetries = 3;
        // Up to 3 attempts, with sleeps of 2 s and then 4 s between them. The worst case is about
        // 3 × 120 s of requests plus 6 s of waiting.
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            try {
                String requestUri = "/AppManager/json/ApmAdminServices/upgrade-manager-receive-ppm";
                HashMap<String, String> paramMap = new HashMap<>();
                // Only the file name is sent. The File itself is never read here, so a null
                // ppmFile throws outside the try only in the sense that getName() inside the try
                // is caught each attempt.
                paramMap.put("ppmName", ppmFile.getName());

                HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                    allotedGlobalRange, requestUri, "P", paramMap, HTTP_TIMEOUT_LONG_MS);

                if (apiResponse != null && Integer.parseInt((String) apiResponse.get("responsecode")) == 200) {
                    AMLog.logUpgradeDebug(LOG_PREFIX + "distributePPMToRemoteServer :: Successfully distributed PPM to range: " + allotedGlobalRange);
                    return true;
                } else {
                    AMLog.logUpgradeDebug(LOG_PREFIX + "distributePPMToRemoteServer :: Attempt " + attempt + " failed for range: " + allotedGlobalRange);
                }
            } catch (Exception e) {
                AMLog.logUpgradeErr(LOG_PREFIX + "distributePPMToRemoteServer :: Attempt " + attempt + " error for range: " + allotedGlobalRange, e);
            }

            if (attempt < maxRetries) {
                try {
                    // The delay grows linearly: attempt n waits 2000·n ms before the next try.
                    Thread.sleep(2000 * attempt);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored so the caller can still see the interruption.
                    // The method then gives up immediately.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Fetches version information from a remote server via HTTP API with retry logic.
     *
     * @param allotedGlobalRange The range ID of the server to query
     * @param maxRetries Maximum number of retry attempts
     * @return The runningVersion string or null on error/timeout
     */
    public static String fetchRemoteServerVersionWithRetry(long allotedGlobalRange, int maxRetries) {
        // With maxRetries ≤ 0 no request is made and null is returned. With 2 tries the only wait
        // is 1 s between them.
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            String version = fetchRemoteServerVersion(allotedGlobalRange);
            if (version != null) {
                return version;
            }

            if (attempt < maxRetries) {
                try {
                    Thread.sleep(1000 * attempt);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteServerVersionWithRetry :: Attempt " + attempt + " failed for range: " + allotedGlobalRange);
        }
        return null;
    }

    /**
     * Fetches precheck results from a remote managed server with retry logic.
     * Useful for handling transient network/server unavailability.
     *
     * @param allotedGlobalRange The range ID of the server to query
     * @param ppmName The PPM file name
     * @param maxRetries Maximum number of retry attempts
     * @return List of check result maps or empty list on error/timeout
     */
    public static List<Map<String, Object>> fetchRemoteServerPrecheckResultsWithRetry(long allotedGlobalRange, String ppmName, int maxRetries) {
        return fetchRemoteServerPrecheckResultsWithRetry(allotedGlobalRange, ppmName, maxRetries, false);
    }

    /**
     * Fetches precheck results from a remote managed server with retry logic.
     * Useful for handling transient network/server unavailability.
     *
     * @param allotedGlobalRange The range ID of the server to query
     * @param ppmName The PPM file name
     * @param maxRetries Maximum number of retry attempts
     * @return List of check result maps or empty list on error/timeout
     */
    public static List<Map<String, Object>> fetchRemoteServerPrecheckResultsWithRetry(long allotedGlobalRange, String ppmName, int maxRetries, boolean skipVersionCheck) {
        // Each attempt can itself make two remote calls (run-precheck, then the fallback), so the
        // maximum number of requests is 2 × maxRetries.
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            List<Map<String, Object>> results = fetchRemoteServerPrecheckResults(allotedGlobalRange, ppmName, skipVersionCheck);
            if (results != null && !results.isEmpty()) {
                return results;
            }

            if (attempt < maxRetries) {
                try {
                    // Waits 2000·attempt ms, for example 2 s and then 4 s with three attempts.
                    Thread.sleep(2000 * attempt);  // Longer delay between retries for precheck
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteServerPrecheckResultsWithRetry :: Attempt " + attempt + " failed for range: " + allotedGlobalRange);
        }
        // On interrupt, the loop breaks and the caller gets an empty list, which looks the same as
        // "no results". The interrupt flag itself stays set.
        return new ArrayList<>();
    }

    /**
     * Fetches the standby probe's own precheck record(s) for the given PPM from the primary probe.
     * Returns item rows only if the response reports {@code found} and carries data;
     * an empty list otherwise.
     *
     * @param allotedGlobalRange the probe range key
     * @param ppmName the PPM filename
     * @return list of check result maps, or empty list if standby hasn't saved yet
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> fetchRemoteStandbyPrecheckResults(long allotedGlobalRange, String ppmName) {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ppmName", ppmName);

            // Twice the short timeout, that is 30 s per request.
            int httpTimeoutMs = HTTP_TIMEOUT_SHORT_MS * 2;
            HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                allotedGlobalRange, "/AppManager/json/ApmAdminServices/upgrade-manager-standby-precheck-results", "P", paramMap, httpTimeoutMs);

            String respCode = (apiResponse != null) ? (String) apiResponse.get("responsecode") : null;
            // The response code is compared as a string, so a missing code is simply treated as
            // non-200 instead of throwing.
            if ("200".equals(respCode)) {
                String responseBody = (String) apiResponse.get("htmlresponse");
                if (responseBody != null && !responseBody.isEmpty()) {
                    JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                    // Without found=true any data array is ignored. An empty list here means the
                    // standby has not saved its results yet.
                    boolean found = jsonResponse.has("found") && jsonResponse.get("found").getAsBoolean();
                    if (found && jsonResponse.has("data")) {
                        JsonArray dataArray = jsonResponse.getAsJsonArray("data");
                        for (int i = 0; i < dataArray.size(); i++) {
                            JsonObject item = dataArray.get(i).getAsJsonObject();
                            Map<String, Object> resultMap = new LinkedHashMap<>();
                            resultMap.put("checkName", item.has("checkName") ? item.get("checkName").getAsString() : "");
                            resultMap.put("passed", item.has("passed") && item.get("passed").getAsBoolean());
                            resultMap.put("message", item.has("message") ? item.get("message").getAsString() : "");
                            resultMap.put("details", item.has("details") ? item.get("details").getAsString() : "");
                            results.add(resultMap);
                        }
                    }
                }
            } else {
                AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteStandbyPrecheckResults :: Non-200 response for allotedGlobalRange: " + allotedGlobalRange);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "fetchRemoteStandbyPrecheckResults :: Error for allotedGlobalRange: " + allotedGlobalRange, e);
        }
        return results;
    }

    /**
     * Polls the probe's standby endpoint at 30-second intervals up to maxRetries.
     * Returns immediately as soon as results are available; returns empty list after all retries.
     */
    public static List<Map<String, Object>> fetchRemoteStandbyPrecheckResultsWithRetry(long allotedGlobalRange, String ppmName, int maxRetries) {
        // A fixed 30 s interval, so N attempts can take about (N−1)×30 s plus the request time.
        int pollIntervalMs = 30000;
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            List<Map<String, Object>> results = fetchRemoteStandbyPrecheckResults(allotedGlobalRange, ppmName);
            if (results != null && !results.isEmpty()) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteStandbyPrecheckResultsWithRetry :: Results received on attempt " + attempt + " for range: " + allotedGlobalRange);
                return results;
            }
            AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteStandbyPrecheckResultsWithRetry :: Attempt " + attempt + " returned PENDING for range: " + allotedGlobalRange + "; will retry in 30s");
            if (attempt < maxRetries) {
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        AMLog.logUpgradeDebug(LOG_PREFIX + "fetchRemoteStandbyPrecheckResultsWithRetry :: Exhausted " + maxRetries + " attempts for range: " + allotedGlobalRange);
        return new ArrayList<>();
    }

    /**
     * Trigger remote server upgrade via upgrade-manager-trigger-upgrade API.
     * @param allotedGlobalRange Remote probe allotedGlobalRange
     * @param ppmName PPM file name
     * @param version Target version
     * @return true if trigger was successful
     */
    public static boolean triggerRemoteServerUpgrade(long allotedGlobalRange, String ppmName, String version) {
        try {
            String requestUri = "/AppManager/json/ApmAdminServices/upgrade-manager-trigger-upgrade";
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ppmName", ppmName);
            paramMap.put("version", version);

            HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                allotedGlobalRange, requestUri, "POST", paramMap, 60000);

            if (apiResponse != null && Integer.parseInt((String) apiResponse.get("responsecode")) == 200) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "triggerRemoteServerUpgrade :: Successfully triggered upgrade on range: " + allotedGlobalRange);
                return true;
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "triggerRemoteServerUpgrade :: Error triggering upgrade on range: " + allotedGlobalRange, e);
        }
        return false;
    }

    /**
    * Clears the persisted per-probe precheck results on the remote probe via the
    * {@code upgrade-manager-delete-precheck} endpoint for the given PPM.
    *
    * @param allotedGlobalRange identifier for the target remote probe
    * @param ppmName PPM file name whose probe-side precheck data should be cleared
    * @return true on 200
    */
    public static boolean deleteRemoteServerPrecheckResults(long allotedGlobalRange, String ppmName) {
        try {
            String requestUri = "/AppManager/json/ApmAdminServices/upgrade-manager-delete-precheck";
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("ppmName", ppmName);
            HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(
                allotedGlobalRange, requestUri, "P", paramMap, HTTP_TIMEOUT_SHORT_MS);
            if (apiResponse != null && Integer.parseInt((String) apiResponse.get("responsecode")) == 200) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "deleteRemoteServerPrecheckResults :: Cleared precheck results on range: " + allotedGlobalRange + " for PPM: " + ppmName);
                return true;
            }
            AMLog.logUpgradeDebug(LOG_PREFIX + "deleteRemoteServerPrecheckResults :: Non-200 response from probe range: " + allotedGlobalRange);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deleteRemoteServerPrecheckResults :: Error clearing results on range: " + allotedGlobalRange, e);
        }
        return false;
    }

    /**
     * Checks if a standby server is reachable via multiple signals.
     * Tries the web server port first, then NMS backend port, then falls back to lastCount heuristic.
     *
     * @param failoverInfo Failover information map with standbyHost, standbyPort, nmsBePort, lastCount
     * @return true if standby appears reachable, false otherwise
     */
    private static boolean checkStandbyReachable(Map<String, String> failoverInfo) {
        String host = failoverInfo.get("standbyHost");
        String webPort = failoverInfo.get("standbyPort");
        String nmsBePort = failoverInfo.get("nmsBePort");
        String lastCount = failoverInfo.get("lastCount");

        if (host == null || host.isEmpty()) {
            return false;
        }

        // Try web server port first
        if (isPortReachable(host, webPort)) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "checkStandbyReachable :: Standby reachable on web port " + host + ":" + webPort);
            return true;
        }

        // Fallback: try NMS backend port
        if (isPortReachable(host, nmsBePort)) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "checkStandbyReachable :: Standby reachable on NMS port " + host + ":" + nmsBePort);
            return true;
        }

        // Fallback: if LASTCOUNT is positive, treat as Up
        if (lastCount != null && !lastCount.isEmpty()) {
            try {
                long count = Long.parseLong(lastCount);
                // count != -1 is already implied by count > 0. The LASTCOUNT fallback marks a
                // standby Up even when both ports failed.
                if (count > 0 && count != -1) {
                    AMLog.logUpgradeDebug(LOG_PREFIX + "checkStandbyReachable :: Standby LASTCOUNT=" + count + ", treating as Up");
                    return true;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        AMLog.logUpgradeDebug(LOG_PREFIX + "checkStandbyReachable :: Standby unreachable at " + host + " (webPort=" + webPort + ", nmsBePort=" + nmsBePort + ", lastCount=" + lastCount + ")");
        return false;
    }

    /**
     * Attempts to connect to a host:port with a short timeout.
     * Uses try-with-resources to guarantee the socket is closed even on connect failure.
     *
     * @param host Host address
     * @param port Port number as string
     * @return true if connection succeeds, false otherwise
     */
    private static boolean isPortReachable(String host, String port) {
        if (port == null || port.isEmpty()) return false;
        try {
            // A non-numeric or out-of-range port throws and is reported as unreachable, not as an
            // error.
            int portNum = Integer.parseInt(port);
            try (Socket socket = new Socket()) {
                // The connect timeout is 5 s. The socket is closed by try-with-resources right
                // after a successful connect, so no data is exchanged.
                socket.connect(new InetSocketAddress(host, portNum), 5000);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the standby state of a probe from the STATE column of its 'SY' row in AM_MAS_SERVER.
     *
     * @param allotedGlobalRange The range ID to query
     * @return "Up" if the standby STATE is 1000 or 1008, "Down" otherwise
     */
    private static String getProbeStandbyState(long allotedGlobalRange) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT STATE FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE = ? AND SERVERTYPE = 'SY'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, allotedGlobalRange);
            rs = ps.executeQuery();

            // Only the first 'SY' row of the range is checked, and a missing row reports Down.
            if (rs.next()) {
                String state = rs.getString("STATE");
                // States 1000 and 1008 are both reported as Up
                if ("1000".equals(state) || "1008".equals(state)) {
                    return "Up";
                }
            }
        } catch (Exception e) {
            AMLog.logUpgradeDebug(LOG_PREFIX + "getProbeStandbyState :: Error checking standby state for range: " + allotedGlobalRange);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "Down";
    }
}
