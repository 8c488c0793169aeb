package com.calvodex.appmanager.download;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic lifecycle framework for downloading, extracting, and installing external
 * auto-download resources from {@link DownloadType} values.
 *
 * <p>All callers must go through a {@link DownloadType} entry, which pairs a name
 * with a {@link DownloadLifecycleListener} factory. The framework drives the complete
 * cycle — row selection, version-gate, disk space lookup, retry-loop download,
 * checksum verification, lifecycle callbacks, and cleanup — so individual listeners
 * only need to implement the following:
 * <ol>
 *   <li>Whether the resource is enabled ({@link DownloadLifecycleListener#isEnabled()})</li>
 *   <li>Version check ({@link DownloadLifecycleListener#isUpToDate(String)})</li>
 *   <li>Where to download ({@link DownloadLifecycleListener#getDownloadFileName()})</li>
 *   <li>Where to extract ({@link DownloadLifecycleListener#resolveExtractionDir()})</li>
 *   <li>What to do at each stage ({@code onSuccess}, {@code onFailure}, {@code onSkipped})</li>
 * </ol>
 *
 * <h3>Usage — Central server (scheduled check for updates, download, store)</h3>
 * <pre>
 *   ExternalDownloadFramework.initialize();
 * </pre>
 *
 * <h3>Usage — Probe (download from MAS only)</h3>
 * <pre>
 *   ExternalDownloadFramework.synchExternalDownloadInfo(algoInfo);
 *   // Parses EXT_DOWNLOAD_INFO for all registered DownloadTypes and dispatches one
 *   // download-and-extract thread per type whose path is non-empty and safe.
 * </pre>
 *
 * <p>Both flows are gated by the server configuration {@code am.autodownload.binaries}.
 */
public final class ExternalDownloadFramework {

    private static final String LOG_PREFIX = "[ExternalDownloadFramework] ";

    private static final String DEFAULT_ME_LINK = "https://downloads.example/products/app-monitor/apm-download.properties";
    private static final String DEFAULT_CREATOR_LINK_KEY = "apm_autodownload_url";
    private static final String DEFAULT_NAME_COLUMN = "Agent_Name";
    private static final String DEFAULT_URL_COLUMN = "Download_Link";
    private static final String DEFAULT_VERSION_COLUMN = "version";
    private static final String DEFAULT_CHECKSUM_COLUMN = "SHA256";

    /**
     * Persisted version-info file name stored under {@code AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER}.
     * Single source of truth for downloaded version records, used by both central and probe
     * flows. Format is a {@link java.util.Properties} file with a single key
     * {@value #VERSION_INFO_KEY} whose value is a JSON object keyed by
     * {@link DownloadType} name:
     * <pre>{@code
     * EXT_DOWNLOAD_INFO={
     *   "FSO-Agent": {"version":"1.2.4", "path":"download-zip-123456789.zip", "checksum":"ABC...", "time":1712000000000},
     *   "AnotherAgent": {"version":"2.0.0", "path":"download-zip-987654321.zip", "time":1718000000000}
     * }
     * }</pre>
     */
    private static final String VERSION_INFO_FILE = "download-versions.properties";
    private static final String VERSION_INFO_KEY = "EXT_DOWNLOAD_INFO";
    private static final String AUTO_DOWNLOAD_ENABLED_CONFIG = "am.autodownload.binaries";

    private static final long MAX_ZIP_ENTRY_BYTES = 2L * 1024 * 1024 * 1024;
    private static final int  MAX_ZIP_ENTRIES      = 500;

    private ExternalDownloadFramework() { /* utility class */ }

    // =========================================================================
    // Download-type registry
    // =========================================================================

    /**
     * Identifies a specific external auto-download resource, pairing the type name
     * (as returned by {@link #getName()}) with a factory that produces its
     * {@link DownloadLifecycleListener}.
     *
     * <p>The factory must return a fully-wired listener whose
     * {@link DownloadLifecycleListener#getDownloadFileName()} and
     * {@link DownloadLifecycleListener#resolveExtractionDir()} match what the
     * management-server side stores under {@code AMFolders.EXT_AUTO_DOWNLOAD_RESOURCES_FOLDER},
     * so that the MAS distribution pathway and the local-download pathway use the same
     * file name.
     *
     * <p><b>Adding a new type:</b> add a constant here with its name and a listener
     * factory, e.g. a constructor reference or a lambda.
     *
     * <pre>{@code
     * // with a lambda
     * MY_TOOL("My-Tool", () -> new MyToolDownloadListener(product, agentId)),
     *
     * // with a constructor reference
     * OTHER_TOOL("Other-Tool", FSODownloadListener::new);
     * }</pre>
     */
    public enum DownloadType {

        /**
         * FSO agent resource — default {@link FSODownloadListener}.
         */
        FSO_AGENT("FSO-Agent", FSODownloadListener::new);

        // -- fields ----------------------------------------------------------------

        private final String name;
        private final Supplier<DownloadLifecycleListener> listenerFactory;

        DownloadType(String name, Supplier<DownloadLifecycleListener> listenerFactory) {
            this.name            = name;
            this.listenerFactory = listenerFactory;
        }

        public String getName() {
            return name;


        }

        /**
         * Creates a new {@link DownloadLifecycleListener} instance for this resource type.
         *
         * @return a freshly constructed listener; never {@code null}
         * @throws RuntimeException if the listener's constructor throws
         */
        public DownloadLifecycleListener createListener() {
            return listenerFactory.get();
        }
    }

    // =========================================================================
    // Shared state
    // =========================================================================

    private static final Object DOWNLOAD_INFO_LOCK = new Object();
    private static volatile String centralServerId = null;
    private static volatile String lastDownloadInfoJson = null;

    /** Serializes probe-side sync and reverse-sync of the cached EXT_DOWNLOAD_INFO snapshot. */
    private static final Object PROBE_SYNC_LOCK = new Object();

    private static final Map<String, AtomicBoolean> IN_PROGRESS = new ConcurrentHashMap<>();
    private static final Map<String, Integer>       EXTRACT_FAIL_COUNT = new ConcurrentHashMap<>();
    private static final int MAX_EXTRACT_FAILURES = 3;

    private static final Pattern SHA256_HEX_PATTERN = Pattern.compile("^[A-Fa-f0-9]{64}$");
    private static final Pattern SAFE_RESOURCE_PATH_PATTERN = Pattern.compile("^[A-Za-z0-9._-]+$");

    // =========================================================================
    // Scheduler
    // =========================================================================

    private static final long INITIAL_DELAY_MINUTES = 5;
    private static final long CHECK_INTERVAL_DAYS   = 7;

    private static ScheduledExecutorService downloadScheduler;

    /**
     * Initializes the central-side download scheduler for all registered {@link DownloadType} values.
     * Safe to call multiple times — subsequent calls are ignored.
     *
     * <p>Timing: first run after {@value #INITIAL_DELAY_MINUTES} minutes, repeating
     * every {@value #CHECK_INTERVAL_DAYS} days. The scheduler pool has one thread per
     * registered {@link DownloadType}.
     */
    public static synchronized void initialize() {
        if (downloadScheduler != null) {
            AMLog.extDownloadInfo(LOG_PREFIX + "Already initialized — skipping");
            return;
        }
        if (!isAutoDownloadEnabled()) {
            AMLog.extDownloadInfo(LOG_PREFIX + "Initialization skipped | reason=" + AUTO_DOWNLOAD_ENABLED_CONFIG + "=false");
            return;
        }
        // One thread per registered DownloadType so each type downloads independently
        int typeCount = DownloadType.values().length;
        downloadScheduler = Executors.newScheduledThreadPool(Math.max(1, typeCount), r -> {
            Thread t = new Thread(r, "ExtZipDownload");
            t.setDaemon(true);
            return t;
        });
        long intervalMinutes = TimeUnit.DAYS.toMinutes(CHECK_INTERVAL_DAYS);
        downloadScheduler.scheduleAtFixedRate(
                ExternalDownloadFramework::triggerAllDownloads,
                INITIAL_DELAY_MINUTES,
                intervalMinutes,
                TimeUnit.MINUTES
        );
        Date firstRunAt = new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(INITIAL_DELAY_MINUTES));
        AMLog.extDownloadInfo(LOG_PREFIX + "Scheduler initialized | scheduledTypes=" + typeCount
                + " | initialDelay=" + INITIAL_DELAY_MINUTES + "m"
                + " | interval=" + intervalMinutes + "m"
                + " | firstRunAt=" + firstRunAt);
    }

    /**
     * Central-side automation: fetches the download properties and the Creator rows,
     * picks the highest-version row per registered type and dispatches one download thread per type.
     */
    public static void triggerAllDownloads() {
        try {
            Properties meProps = ExternalDownload.getDownloadLinksFromME(DEFAULT_ME_LINK);
            if (meProps.isEmpty()) {
                AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads skipped | reason=ME properties empty");
                return;
            }

            String creatorApi = meProps.getProperty(DEFAULT_CREATOR_LINK_KEY);
            if (creatorApi == null || creatorApi.trim().isEmpty()) {
                AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads skipped | reason=no Creator URL in ME properties");
                return;
            }

            JSONArray rows = ExternalDownload.getDownloadRowsFromCreator(
                    creatorApi,
                    new String[] { "param1" },
                    new String[] { AppManagerUtil.getAPMBuildNumber() }
            );
            if (rows == null || rows.isEmpty()) {
                AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads skipped | reason=no rows from Creator");
                return;
            }
            AMLog.extDownloadDebug(LOG_PREFIX + "triggerAllDownloads | rows fetched=" + rows.length());

            Map<String, DownloadType> typeByName = new HashMap<>();
            for (DownloadType type : DownloadType.values()) {
                typeByName.put(type.getName(), type);
            }

            Map<DownloadType, DownloadTarget> bestTargetByType = new LinkedHashMap<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                String name = row.optString(DEFAULT_NAME_COLUMN, "").trim();
                String url = row.optString(DEFAULT_URL_COLUMN, "").trim();
                String version = row.optString(DEFAULT_VERSION_COLUMN, "");
                String checksum = row.optString(DEFAULT_CHECKSUM_COLUMN, "").trim();

                DownloadType type = typeByName.get(name);
                if (type == null) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "triggerAllDownloads | no registered type for row | name=" + name);
                    continue;
                }
                if (url.isEmpty()) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "triggerAllDownloads | empty URL in row | name=" + name);
                    continue;
                }

                if (!checksum.isEmpty() && !SHA256_HEX_PATTERN.matcher(checksum).matches()) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "triggerAllDownloads | rejecting malformed checksum in row | name=" + name);
                    continue;
                }

                DownloadTarget candidate = new DownloadTarget(url, version, checksum);
                DownloadTarget existing = bestTargetByType.get(type);
                if (existing == null) {
                    bestTargetByType.put(type, candidate);
                } else if (compareVersions(candidate.version, existing.version) > 0) {
                    AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads | duplicate row for type=" + type.getName()
                            + " | keeping higher version=" + candidate.version + " over=" + existing.version);
                    bestTargetByType.put(type, candidate);
                } else {
                    AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads | duplicate row for type=" + type.getName()
                            + " | discarding lower/equal version=" + candidate.version + " kept=" + existing.version);
                }
            }

            for (Map.Entry<DownloadType, DownloadTarget> rowEntry : bestTargetByType.entrySet()) {
                DownloadType typeRef = rowEntry.getKey();
                DownloadTarget targetRef = rowEntry.getValue();
                Thread t = new Thread(
                        () -> downloadAndExtract(typeRef, typeRef.createListener(), ExponentialBackoffRetry.DEFAULT, targetRef),
                        "ExtZipDownload-" + typeRef.getName()
                );
                t.setDaemon(true);
                t.start();
                AMLog.extDownloadInfo(LOG_PREFIX + "triggerAllDownloads | dispatched | type=" + typeRef.getName()
                        + " | version=" + targetRef.version);
            }
        } catch (Exception e) {
            AMLog.extDownloadFatal(LOG_PREFIX + "triggerAllDownloads failed unexpectedly | scheduled runs will continue | " + e.getMessage());
        }
    }

    // =========================================================================
    // End-to-end download cycle
    // =========================================================================

    /**
     * Runs the full version-gate → disk-space → retry-loop download → checksum → extract → persist → callback cycle
     * for the given {@link DownloadType} using the provided {@link DownloadTarget}.
     *
     * <p>Called from the central scheduler and from the probe sync. On the admin server this path
     * persists extracted resources for probe-side synchronization.
     *
     * @param type          the resource type identifier
     * @param listener      lifecycle callbacks for download, extraction, and version management
     * @param retryStrategy retry strategy for failed download attempts
     * @param target        explicit download target row to execute
     */
    public static void downloadAndExtract(DownloadType type,
                                          DownloadLifecycleListener listener,
                                          RetryStrategy retryStrategy,
                                          DownloadTarget target) {
        if (!isAutoDownloadEnabled()) {
            AMLog.extDownloadInfo(LOG_PREFIX + "Skipped | type=" + type.getName() + " | reason=" + AUTO_DOWNLOAD_ENABLED_CONFIG + "=false");
            try { listener.onSkipped("am.autodownload.binaries=false"); } catch (Exception ignored) { }
            return;
        }

        AtomicBoolean flag = IN_PROGRESS.computeIfAbsent(type.getName(), k -> new AtomicBoolean(false));
        if (!flag.compareAndSet(false, true)) {
            AMLog.extDownloadInfo(LOG_PREFIX + "Skipped — download already in progress | type=" + type.getName());
            return;
        }

        boolean persistForProbes = EnterpriseUtil.isAdminServer();
        AMLog.extDownloadDebug(LOG_PREFIX + "Cycle started | type=" + type.getName() + " | role=" + (persistForProbes ? "central" : "probe"));
        try {
            if (!listener.isEnabled()) {
                AMLog.extDownloadInfo(LOG_PREFIX + "Skipped | type=" + type.getName() + " | reason=disabled");
                listener.onSkipped("disabled");
                return;
            }

            if (target == null) {
                AMLog.extDownloadInfo(LOG_PREFIX + "Skipped | type=" + type.getName() + " | reason=no-target");
                listener.onSkipped("no-target");
                return;
            }

            runDownloadCycle(type, listener, retryStrategy, target, persistForProbes);

        } catch (Exception e) {
            AMLog.extDownloadFatal(LOG_PREFIX + "Unexpected failure | type=" + type.getName() + " | " + e.getMessage());
            try { listener.onFailure("UNEXPECTED", e); } catch (Exception inner) { /* suppressed */ }
        } finally {
            flag.set(false);
        }
    }

    /**
     * Orchestrates a single download attempt (with retry delegation):
     * <ol>
     *   <li>Skip if {@code listener.isUpToDate(target.version)}</li>
     *   <li>Check disk space</li>
     *   <li>Download to temp via the configured {@link RetryStrategy}; a timeout ends the
     *       download immediately without further attempts</li>
     *   <li>Verify SHA-256 checksum against {@link DownloadTarget#checksum} (always required);
     *       on failure, delete the temp file and give up — no retry for checksum mismatches</li>
     *   <li>Invoke {@code listener.onDownloadComplete(zipFile)}, which by default calls
     *       {@code extractZip(zipFile, listener.resolveExtractionDir())}.</li>
     *   <li>Persist the zip for probe sync ({@link #persistForProbeDistribution})</li>
     *   <li>Call {@code listener.onSuccess(version)}</li>
     *   <li>Delete the temp zip</li>
     * </ol>
     */
    private static void runDownloadCycle(DownloadType type,
                                         DownloadLifecycleListener listener,
                                         RetryStrategy retryStrategy,
                                         DownloadTarget target,
                                         boolean persistForProbes) {

        // Step 1 — version gate
        if (listener.isUpToDate(target.version)) {
            AMLog.extDownloadInfo(LOG_PREFIX + "Up to date | type=" + type.getName() + " | version=" + target.version);
            listener.onSkipped("up-to-date | version=" + target.version);
            // On a managed server the installed version already matches, so drop the
            // provisional sync entry.
            if (EnterpriseUtil.isManagedServer()) {
                removeExternalDownloadInfoEntry(type.getName());
            }
            return;
        }

        // Step 2 — disk space
        if (!hasSufficientDiskSpace(listener)) {
            DownloadFrameworkException ex = new DownloadFrameworkException.DiskSpaceException(
                    "Insufficient disk space | type=" + type.getName() + " | required=" + listener.getMinDiskSpaceBytes() + "B");
            AMLog.extDownloadFatal(LOG_PREFIX + ex.getMessage() + " | file=" + listener.getDownloadFileName());
            listener.onFailure(ex.getStage(), ex);
            return;
        }

        // Step 3 — download with configured retry / backoff strategy
        File tempZip = downloadWithRetry(type, target.url, listener, retryStrategy);
        if (tempZip == null) {
            AMLog.extDownloadFatal(LOG_PREFIX + "All attempts failed | type=" + type.getName() + " | file=" + listener.getDownloadFileName());
            return;
        }

        // Step 4 — checksum verification (SHA-256) — breaks immediately on failure, no retry
        if (!verifyChecksum(tempZip, target.checksum, type)) {
            DownloadFrameworkException ex = new DownloadFrameworkException.IntegrityException(
                    "Checksum verification failed | type=" + type.getName());
            AMLog.extDownloadFatal(LOG_PREFIX + ex.getMessage() + " | file=" + listener.getDownloadFileName());
            listener.onFailure(ex.getStage(), ex);
            deleteSilently(tempZip);
            return;
        }

        // Step 5 — delegate extraction to listener (supports custom ZIP layouts)
        try {
            listener.onDownloadComplete(tempZip);
        } catch (Exception e) {
            DownloadFrameworkException ex = new DownloadFrameworkException.ExtractionException(
                    "onDownloadComplete failed | type=" + type.getName() + " | file=" + listener.getDownloadFileName(),
                    e
            );
            AMLog.extDownloadFatal(LOG_PREFIX + ex.getMessage(), e);
            listener.onFailure(ex.getStage(), ex);
            deleteSilently(tempZip);

            if (!persistForProbes) {
                int failCount = EXTRACT_FAIL_COUNT.merge(type.getName(), 1, Integer::sum);
                AMLog.extDownloadInfo(LOG_PREFIX + "Extraction failure " + failCount + "/" + MAX_EXTRACT_FAILURES
                        + " | type=" + type.getName());
                if (failCount >= MAX_EXTRACT_FAILURES) {
                    AMLog.extDownloadFatal(LOG_PREFIX + "Max extraction failures reached, clearing sync entry | type=" + type.getName());
                    removeExternalDownloadInfoEntry(type.getName());
                    EXTRACT_FAIL_COUNT.put(type.getName(), 0);
                }
            }
            return;
        }
        AMLog.extDownloadInfo(LOG_PREFIX + "Extracted | type=" + type.getName() + " | file=" + listener.getDownloadFileName());

        // Step 6 — persist artifacts for probe-server distribution (central only)
        if (persistForProbes && listener.isMasSyncEnabled()) {
            if (persistForProbeDistribution(tempZip, listener.getDownloadFileName())) {
                updateDownloadInfo(type.getName(), target.version, target.checksum, listener.getDownloadFileName());
            }
        }

        // Step 7 — success callback
        EXTRACT_FAIL_COUNT.put(type.getName(), 0);
        listener.onSuccess(target.version);
        recordLocalInstalledVersion(type.getName(), target.version);

        // Step 8 — cleanup temp zip
        deleteSilently(tempZip);

        // Step 9 — cleanup provisional persisted entry (only on managed servers)
        if (EnterpriseUtil.isManagedServer()) {
            removeExternalDownloadInfoEntry(type.getName());
        }

        String versionLabel = target.version.isEmpty() ? "n/a" : target.version;
        AMLog.extDownloadInfo(LOG_PREFIX + "Cycle complete | type=" + type.getName() + " | version=" + versionLabel);
    }

    // =========================================================================
    // Version persistence to local properties file & Local DB [adminServer only]
    // =========================================================================

    /**
     * Persists the downloaded ZIP to {@code AMFolders.EXT_AUTO_DOWNLOAD_RESOURCES_FOLDER}
     * so the probe-distribution process can serve it to probe servers.
     *
     * @param tempZip          temporary ZIP file to copy
     * @param downloadFileName target file name
     * @return {@code true} if the copy succeeded; {@code false} on error
     */
    private static boolean persistForProbeDistribution(File tempZip, String downloadFileName) {
        try {
            File autoDownloadDir = new File(
                    AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_RESOURCES_FOLDER.getCanonicalPath()
            );
            if (!autoDownloadDir.exists()) {
                autoDownloadDir.mkdirs();
            }
            File dest = AMSecurityUtil.getSecureFile(
                    AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_RESOURCES_FOLDER,
                    downloadFileName);
            java.nio.file.Files.copy(tempZip.toPath(), dest.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            AMLog.extDownloadInfo(LOG_PREFIX + "Persisted for probes | " + dest.getAbsolutePath());
            return true;
        } catch (Exception e) {
            AMLog.extDownloadFatal(LOG_PREFIX + "Failed to persist zip for probes — DB not updated | " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes or updates the {@code EXT_DOWNLOAD_INFO} entry for the given {@code typeName}
     * in every AM_MAS_SERVER row, then, if the DB update succeeded, in the properties file.
     */
    private static void updateDownloadInfo(String typeName, String version, String checksum, String resourcePath) {
        synchronized (DOWNLOAD_INFO_LOCK) {
            JSONObject entry = new JSONObject();
            entry.put("version", version);
            entry.put("path", resourcePath);
            entry.put("checksum", checksum);
            entry.put("time", System.currentTimeMillis());

            Map<Long, JSONObject> serverConfigs = new LinkedHashMap<>();
            
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT ID, EXT_DOWNLOAD_INFO FROM AM_MAS_SERVER");
                while (rs.next()) {
                    long id = rs.getLong("ID");
                    String json = rs.getString("EXT_DOWNLOAD_INFO");
                    serverConfigs.put(id, (json != null && !json.trim().isEmpty()) ? new JSONObject(json) : new JSONObject());
                }
            } catch (Exception e) {
                AMLog.extDownloadFatal(LOG_PREFIX + "updateDownloadInfo | failed to fetch MAS servers | " + e.getMessage());
                return; 
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }

            for (JSONObject config : serverConfigs.values()) {
                config.put(typeName, entry);
            }

            Connection conn = null;
            PreparedStatement updatePstmt = null;
            int rowsUpdated = 0;
            try {
                conn = AMConnectionPool.getConnection();
                
                updatePstmt = conn.prepareStatement("UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?");
                
                for (Map.Entry<Long, JSONObject> serverEntry : serverConfigs.entrySet()) {
                    updatePstmt.setString(1, serverEntry.getValue().toString());
                    updatePstmt.setLong(2, serverEntry.getKey());
                    updatePstmt.addBatch();
                }
                
                int[] results = updatePstmt.executeBatch();
                rowsUpdated = results.length; 
                
                JSONObject fullSnapshot = new JSONObject();
                String persisted = readPersistedVersionInfo();
                if (persisted != null) {
                    fullSnapshot = new JSONObject(persisted);
                }
                
                fullSnapshot.put(typeName, entry);
                persistVersionInfo(fullSnapshot.toString());
                
                AMLog.extDownloadInfo(LOG_PREFIX + "Updated EXT_DOWNLOAD_INFO | type=" + typeName
                        + " | version=" + version + " | rowsUpdated=" + rowsUpdated);
            } catch (Exception e) {
                AMLog.extDownloadFatal(LOG_PREFIX + "updateDownloadInfo failed | " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(updatePstmt);
                if (conn != null) {
                    try { conn.close(); } catch(Exception e) {}
                }
            }
        }
    }

    /**
     * Writes the persisted EXT_DOWNLOAD_INFO snapshot into a newly joined MAS server row
     * so it can participate in probe-sync distribution without manual bootstrap.
     */
    public static void syncDownloadInfoForNewMasServer(long serverId) {

        synchronized (DOWNLOAD_INFO_LOCK) {

            String json = readPersistedVersionInfo();
            if (json == null) {
                AMLog.extDownloadDebug(LOG_PREFIX + "syncDownloadInfoForNewMasServer | nothing to sync | serverId=" + serverId);
                return;
            }

            Connection conn = null;
            PreparedStatement pstmt = null;

            try {

                conn = AMConnectionPool.getConnection();

                pstmt = conn.prepareStatement(
                        "UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?"
                );

                pstmt.setString(1, json);
                pstmt.setLong(2, serverId);

                int rows = pstmt.executeUpdate();

                AMLog.extDownloadInfo(LOG_PREFIX + "syncDownloadInfoForNewMasServer | serverId=" + serverId + " | rowsUpdated=" + rows);

            } catch (Exception e) {

                AMLog.extDownloadFatal(LOG_PREFIX + "syncDownloadInfoForNewMasServer failed | serverId=" + serverId + " | " + e.getMessage());

            } finally {

                AMConnectionPool.closePreparedStatement(pstmt);

                if (conn != null) {

                    try { conn.close(); } catch (Exception ignored) {}

                }

            }

        }

    }



    // =========================================================================
    // Probe-server sync
    // =========================================================================

    /**
     * Processes the {@code EXT_DOWNLOAD_INFO} entry from an algoInfo map (loaded from the MAS
     * AM_MAS_SERVER table).
     *
     * <ul>
     *   <li>Empty or unsafe {@code path} for a type → that type is skipped.</li>
     *   <li>Non-empty {@code path} for a type → dispatched for download on a daemon thread per type.</li>
     * </ul>
     *
     * <p>The algoInfo map must contain the key {@code "EXT_DOWNLOAD_INFO"} whose value is a
     * JSON string of the form:
     * <pre>{@code
     * {
     *   "FSO-Agent": {"version":"1.2.4", "path":"download-zip-123456789.zip", "checksum":"ABC..."}
     * }
     * }</pre>
     * Unknown top-level keys that do not match any {@link DownloadType} name are ignored.
     *
     * @param algoInfo map containing the {@code "EXT_DOWNLOAD_INFO"} key and optionally
     *                 {@code "serverID"}, as loaded from the MAS AM_MAS_SERVER table
     */
    public static void synchExternalDownloadInfo(Map algoInfo) {
        synchronized (PROBE_SYNC_LOCK) {
            try {
                // Capture this server's ID so removeExternalDownloadInfoEntry can mirror
                // the removal into the matching AM_MAS_SERVER row.
                String serverId = (String) algoInfo.get("serverID");
                if (serverId != null && !serverId.trim().isEmpty()) {
                    try {
                        Long.parseLong(serverId.trim()); // Only numeric IDs are accepted
                        centralServerId = serverId.trim();
                    } catch (NumberFormatException ignored) {
                        AMLog.extDownloadDebug(LOG_PREFIX + "synchExternalDownloadInfo | ignoring non-numeric serverID | value=" + serverId);
                    }
                }

                String json = (String) algoInfo.get(VERSION_INFO_KEY);
                if (json == null || json.trim().isEmpty()) {
                    return;
                }

                // Undo HTML entity escaping before parsing.
                json = json.replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");

                // Cache the json string for later reverse-sync in removeExternalDownloadInfoEntry.
                lastDownloadInfoJson = json;

                JSONObject info = new JSONObject(json);
                String adminHost = EnterpriseUtil.getAdminServerHost();
                String adminPort = EnterpriseUtil.getAdminServerPort();

                for (DownloadType type : DownloadType.values()) {
                    JSONObject entry = info.optJSONObject(type.getName());
                    if (entry == null) {
                        AMLog.extDownloadDebug(LOG_PREFIX + "synchExternalDownloadInfo | no entry for type=" + type.getName());
                        continue;
                    }

                    String version  = entry.optString("version", "");
                    String path     = entry.optString("path",    "");
                    String checksum = entry.optString("checksum", "");

                    if (path.isEmpty() || !SAFE_RESOURCE_PATH_PATTERN.matcher(path).matches()) {
                        AMLog.extDownloadDebug(LOG_PREFIX + "synchExternalDownloadInfo | empty/unsafe path for type=" + type.getName() + " | path=" + path);
                        continue;
                    }

                    String url = "https://" + adminHost + ":" + adminPort + "/resources/auto-download/" + path;
                    DownloadTarget target = new DownloadTarget(url, version, checksum);

                    // Skip the background download dispatch if this probe server is already
                    // up-to-date. The returned listener instance is reused for dispatch below - no
                    // second factory call.
                    DownloadLifecycleListener listener       = type.createListener();
                    if (listener.isUpToDate(version)) {
                        AMLog.extDownloadDebug(LOG_PREFIX + "synchExternalDownloadInfo | already up-to-date, skipping dispatch | type="
                                + type.getName() + " | version=" + version);
                        // Probe is already up-to-date; remove the provisional entry from
                        // EXT_DOWNLOAD_INFO so it does not trigger repeated dispatches.
                        removeExternalDownloadInfoEntry(type.getName());
                        continue;
                    }
                    AMLog.extDownloadInfo(LOG_PREFIX + "synchExternalDownloadInfo | type=" + type.getName()
                            + " | remote=" + version + " | dispatching download on background thread");
                    // Dispatch a daemon thread per type so each download runs independently
                    Thread t = new Thread(
                            () -> downloadAndExtract(type, listener, ExponentialBackoffRetry.DEFAULT, target),
                            "ExtZipProbeDownload-" + type.getName()
                    );
                    t.setDaemon(true);
                    t.start();
                }
            } catch (Exception e) {
                AMLog.extDownloadDebug(LOG_PREFIX + "synchExternalDownloadInfo | failed | " + e.getMessage());
            }
        }
    }

    /**
     * Probe-agent reverse sync: removes the EXT_DOWNLOAD_INFO entry for {@code typeName}
     * from the locally cached {@link #lastDownloadInfoJson} snapshot and queues the same change
     * for this server's AM_MAS_SERVER row.
     */
    public static void removeExternalDownloadInfoEntry(String typeName) {
        // Serialized with synchExternalDownloadInfo, which writes the cached snapshot.
        synchronized (PROBE_SYNC_LOCK) {
            try {
                String json = lastDownloadInfoJson;
                if (json == null || json.trim().isEmpty()) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "removeExternalDownloadInfoEntry | skipped | reason=no cached EXT_DOWNLOAD_INFO snapshot | type=" + typeName);
                    return;
                }

                JSONObject info = new JSONObject(json);
                if (!info.has(typeName)) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "removeExternalDownloadInfoEntry | skipped | reason=no entry for type | type=" + typeName);
                    return;
                }

                info.remove(typeName);
                lastDownloadInfoJson = info.isEmpty() ? null : info.toString();

                String selfId = centralServerId;
                if (selfId == null || selfId.trim().isEmpty()) {
                    AMLog.extDownloadDebug(LOG_PREFIX + "removeExternalDownloadInfoEntry | skipped reverse-sync | reason=own serverId unknown | type=" + typeName);
                    return;
                }

                if (info.isEmpty()) {
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = NULL WHERE ID = ?", new String[]{selfId}, new String[]{"long"});
                } else {
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?", new String[]{info.toString(), selfId}, new String[]{"string", "long"});
                }
                AMLog.extDownloadInfo(LOG_PREFIX + "removeExternalDownloadInfoEntry | removed | type=" + typeName);
            } catch (Exception e) {
                AMLog.extDownloadDebug(LOG_PREFIX + "removeExternalDownloadInfoEntry | failed | " + e.getMessage());
            }
        }
    }

    // =========================================================================
    // Local properties-file helpers (installed-version tracking)
    // =========================================================================

    /**
     * Persists the given JSON string to {@value #VERSION_INFO_FILE} under
     * {@code AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER} by writing a standard {@link Properties}
     * file with a single {@value #VERSION_INFO_KEY} entry.
     */
    private static void persistVersionInfo(String json) {
        try {
            File dir = new File(AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER.getCanonicalPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = AMSecurityUtil.getSecureFile(
                    AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER,
                    VERSION_INFO_FILE);
            Properties p = new Properties();
            p.setProperty(VERSION_INFO_KEY, json);
            try (OutputStream out = java.nio.file.Files.newOutputStream(file.toPath())) {
                p.store(out, "Auto-generated by ExternalDownloadFramework — do not edit");
            }
        } catch (Exception e) {
            AMLog.extDownloadDebug(LOG_PREFIX + "persistVersionInfo failed | " + e.getMessage());
        }
    }

    /**
     * Reads the JSON string stored under {@value #VERSION_INFO_KEY} from
     * {@value #VERSION_INFO_FILE} under {@code AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER}.
     *
     * @return JSON string, or {@code null} if the file or key is absent
     */
    private static String readPersistedVersionInfo() {
        File file;
        try {
            file = AMSecurityUtil.getSecureFile(
                    AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_CONF_FOLDER,
                    VERSION_INFO_FILE);
        } catch (Exception e) {
            AMLog.extDownloadDebug(LOG_PREFIX + "readPersistedVersionInfo failed | " + e.getMessage());
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = java.nio.file.Files.newInputStream(file.toPath())) {
            Properties p = new Properties();
            p.load(in);
            String json = p.getProperty(VERSION_INFO_KEY, "").trim();
            return json.isEmpty() ? null : json;
        } catch (Exception e) {
            AMLog.extDownloadDebug(LOG_PREFIX + "readPersistedVersionInfo failed | " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the last recorded version string for the specified {@link DownloadType} under 
     * the {@value #VERSION_INFO_KEY} JSON object in {@value #VERSION_INFO_FILE}.
     * Returns {@code null} if the file or the entry for this type is absent.
     * No listener instance is required — only the type name is used as the JSON key.
     */
    static String getPersistedVersion(String typeName) {
        synchronized (DOWNLOAD_INFO_LOCK) {
            String json = readPersistedVersionInfo();
            if (json == null) {
                return null;
            }
            JSONObject entry = new JSONObject(json).optJSONObject(typeName);
            if (entry == null) {
                return null;
            }
            String v = entry.optString("version", "");
            return v.isEmpty() ? null : v;
        }
    }

    /**
     * Records the latest locally-installed version for a download type into the 
     * persisted JSON snapshot (properties file only).
     *
     * <p>This is a local bookkeeping write and is separate from
     * {@link #updateDownloadInfo}, which also writes to the DB and is used by the central management server.
     */
    static void recordLocalInstalledVersion(String typeName, String version) {
        synchronized (DOWNLOAD_INFO_LOCK) {
            String persisted = readPersistedVersionInfo();
            JSONObject fullSnapshot = (persisted != null) ? new JSONObject(persisted) : new JSONObject();

            JSONObject entry = fullSnapshot.has(typeName)
                    ? fullSnapshot.getJSONObject(typeName)
                    : new JSONObject();
            entry.put("version", version);
            entry.put("time", System.currentTimeMillis());

            fullSnapshot.put(typeName, entry);
            persistVersionInfo(fullSnapshot.toString());
        }
    }

    /**
     * Compares two dot-separated version strings component-by-component using integer
     * semantics, so that e.g. "1.2.10" is correctly ordered after "1.2.9".
     *
     * @param v1 first version string
     * @param v2 second version string
     * @return negative if v1 &lt; v2, zero if equal, positive if v1 &gt; v2
     */
    static int compareVersions(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        int max = Math.max(p1.length, p2.length);
        for (int i = 0; i < max; i++) {
            int cmp = Integer.compare(toInt(i < p1.length ? p1[i] : null),
                                        toInt(i < p2.length ? p2[i] : null));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /** Parses a version component as an integer, returning 0 for {@code null} or non-numeric segments. */
    private static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isAutoDownloadEnabled() {
        return DBUtil.getServerConfigValueasBoolean(AUTO_DOWNLOAD_ENABLED_CONFIG);
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    /**
     * Returns {@code true} if the volume that will hold the extracted files has at least
     * {@link DownloadLifecycleListener#getMinDiskSpaceBytes()} usable bytes.
     * Walks up to the nearest existing parent directory before asking for usable space.
     * Returns {@code false} if no existing ancestor can be found (should never happen
     * in practice, but avoids a false positive on a malformed path).
     */
    private static boolean hasSufficientDiskSpace(DownloadLifecycleListener listener) {
        File dir = new File(listener.resolveExtractionDir());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            AMLog.extDownloadDebug(LOG_PREFIX + "hasSufficientDiskSpace | no existing parent directory found | extractionDir=" + listener.resolveExtractionDir());
            return false;
        }
        long usable  = dir.getUsableSpace();
        long required = listener.getMinDiskSpaceBytes();
        boolean sufficient = usable >= required;
        AMLog.extDownloadDebug(LOG_PREFIX + "hasSufficientDiskSpace | dir=" + dir.getAbsolutePath()
                + " | usable=" + usable + "B | required=" + required + "B | sufficient=" + sufficient);
        return sufficient;
    }

    /**
     * Download loop controlled by the given {@link RetryStrategy}. Each iteration calls
     * {@link #downloadZipToTemp} independently so each attempt sends a fresh HTTP request.
     *
     * <p>A {@link java.net.SocketTimeoutException} ends the loop immediately; any other
     * exception is retried until the attempts are exhausted.
     *
     * <p>A {@link DownloadFrameworkException.NetworkException} is forwarded to
     * {@code listener.onFailure("DOWNLOAD", ex)} after each failed attempt so callers can
     * observe per-attempt failures (e.g. for metrics). This is <em>not</em> terminal:
     * a later success still ends with {@code onSuccess}. Callers that need to distinguish
     * a terminal failure must track it themselves (e.g. via a flag set in {@code onFailure} and
     * consulted in {@code onSuccess}).
     *
     * <p>The bandwidth cap and timeout are read from the listener on each attempt.
     *
     * @return temp file on success, {@code null} on exhaustion, timeout or interruption
     */
    private static File downloadWithRetry(DownloadType type,
                                          String zipUrl,
                                          DownloadLifecycleListener listener,
                                          RetryStrategy retryStrategy) {
        int maxAttempts = retryStrategy.getMaxAttempts();
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            long delayMs = retryStrategy.getDelayMs(attempt);
            if (delayMs > 0) {
                AMLog.extDownloadInfo(LOG_PREFIX + "Retry wait | type=" + type.getName()
                        + " | attempt=" + (attempt + 1) + "/" + maxAttempts + " | delayMs=" + delayMs);
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            long effectiveMaxBytesPerSec = listener.getMaxDownloadBytesPerSec();
            try {
                return downloadZipToTemp(zipUrl, listener.getDownloadFileName(), effectiveMaxBytesPerSec,
                        listener.getDownloadTimeoutMinutes());
            } catch (java.net.SocketTimeoutException ste) {
                // Timeout — stop immediately and do not consume remaining retry attempts.
                AMLog.extDownloadFatal(LOG_PREFIX + "Download timed out | type=" + type.getName()
                        + " | attempt=" + (attempt + 1) + "/" + maxAttempts
                        + " | timeoutMin=" + listener.getDownloadTimeoutMinutes() + " | " + ste.getMessage());
                listener.onFailure("DOWNLOAD_TIMEOUT", new DownloadFrameworkException.NetworkException(
                        "Attempt " + (attempt + 1) + " timed out | type=" + type.getName(), ste));
                return null;
            } catch (Exception e) {
                AMLog.extDownloadDebug(LOG_PREFIX + "Attempt failed | type=" + type.getName()
                        + " | attempt=" + (attempt + 1) + "/" + maxAttempts + " | " + e.getMessage());
                listener.onFailure("DOWNLOAD", new DownloadFrameworkException.NetworkException(
                        "Attempt " + (attempt + 1) + " failed | type=" + type.getName(), e));
            }
        }
        return null;
    }

    /**
     * Downloads {@code zipUrl} to a named file under {@code AMFolders.EXT_AUTO_DOWNLOAD_TEMP_FOLDER}.
     * Adds {@code eeSyncKey} and {@code masId} headers when this server is a MAS.
     * The {@code maxBytesPerSec} cap is passed in by the caller for each attempt.
     *
     * <p>Throttling is implemented by {@link ThrottledInputStream},
     * which tracks cumulative bytes transferred since the download started and sleeps whenever
     * the observed throughput exceeds the configured cap. An overall wall-clock timeout of
     * {@code timeoutMinutes} is thrown as {@link java.net.SocketTimeoutException} (a subclass
     * of {@link java.io.IOException}) when exceeded.
     *
     * @return the downloaded temp file
     * @throws Exception on I/O or HTTP failure
     */
    private static File downloadZipToTemp(String zipUrl, String fileName, long maxBytesPerSec, long timeoutMinutes) throws Exception {
        File tempParentDir = new File(AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_TEMP_FOLDER.getCanonicalPath());
        if (!tempParentDir.exists()) {
            tempParentDir.mkdirs();
        }
        File tempFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_TEMP_FOLDER, fileName);

        int timeoutMs = (int) Math.min(TimeUnit.MINUTES.toMillis(timeoutMinutes), Integer.MAX_VALUE);
        HttpURLConnection conn = null;
        AMLog.extDownloadDebug(LOG_PREFIX + "downloadZipToTemp | starting | url=" + zipUrl
                + " | dest=" + tempFile.getAbsolutePath() + " | timeoutMin=" + timeoutMinutes);
        try {
            conn = (HttpURLConnection) new URL(zipUrl).openConnection();
            
            // Managed-server authentication headers (no-op on admin server).
            if (EnterpriseUtil.isManagedServer()) {
                conn.setRequestProperty("eeSyncKey", com.adventnet.appmanager.util.Constants.getSyncKey());
                conn.setRequestProperty("masId", String.valueOf(com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex()));
            }
            
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("GET");
            
            try (InputStream raw = conn.getInputStream();
                 ThrottledInputStream throttled = new ThrottledInputStream(raw, maxBytesPerSec, timeoutMs)) {
                java.nio.file.Files.copy(throttled, tempFile.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            AMLog.extDownloadDebug(LOG_PREFIX + "downloadZipToTemp | completed | dest=" + tempFile.getAbsolutePath()
                    + " | bytes=" + tempFile.length());
            return tempFile;
        } catch (Exception e) {
            deleteSilently(tempFile);
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Byte-rate–limited {@link java.io.InputStream} wrapper that enforces a maximum
     * throughput of {@code maxBytesPerSec} bytes/second and a wall-clock timeout
     * anchored to stream creation time.
     *
     * <p>The throttle measures the expected elapsed time for the bytes read so far
     * ({@code totalBytesRead / maxBytesPerSec}) and sleeps the shortfall before
     * returning from every read call, so no additional external timer is needed.
     *
     * <p>The timeout covers the <em>entire download</em> (measured from stream
     * creation / download start), not each individual read call.
     */
    private static final class ThrottledInputStream extends java.io.InputStream {

        private final java.io.InputStream delegate;
        private final long maxBytesPerSecond;
        private final long overallTimeoutNanos;
        private long totalBytesRead = 0L;
        private final long startNanos = System.nanoTime();

        ThrottledInputStream(java.io.InputStream delegate, long maxBytesPerSecond, long overallTimeoutMs) {
            this.delegate = delegate;
            this.maxBytesPerSecond = maxBytesPerSecond;
            // ≤ 0 disables the overall-duration cap (infinite timeout).
            this.overallTimeoutNanos = overallTimeoutMs > 0
                    ? java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(overallTimeoutMs)
                    : 0L;
        }

        @Override
        public int read() throws java.io.IOException {
            checkOverallTimeout();
            int b = delegate.read();
            if (b != -1) {
                totalBytesRead++;
                throttle();
            }
            return b;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws java.io.IOException {
            checkOverallTimeout();
            int n = delegate.read(buf, off, len);
            if (n > 0) {
                totalBytesRead += n;
                throttle();
            }
            return n;
        }

        @Override
        public void close() throws java.io.IOException {
            delegate.close();
        }

        /** 
         * Throws {@link java.net.SocketTimeoutException} if the overall download wall-clock 
         * deadline has been exceeded. Skipped entirely when {@link #overallTimeoutNanos} is {@code 0} 
         * (infinite timeout).
         */
        private void checkOverallTimeout() throws java.io.IOException {
            if (overallTimeoutNanos > 0 && System.nanoTime() - startNanos > overallTimeoutNanos) {
                throw new java.net.SocketTimeoutException(
                        "Overall download duration exceeded configured timeout");
            }
        }

        /** Sleeps long enough to keep the observed throughput ≤ {@link #maxBytesPerSecond}. */
        private void throttle() throws java.io.IOException {
            long elapsedNanos = System.nanoTime() - startNanos;
            long expectedNanos = (long) ((double) totalBytesRead / maxBytesPerSecond * 1_000_000_000.0);
            long sleepNanos = expectedNanos - elapsedNanos;
            if (sleepNanos > 1_000_000L) {
                try {
                    Thread.sleep(sleepNanos / 1_000_000L, (int)(sleepNanos % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new java.io.IOException("ThrottledInputStream interrupted");
                }
            }
            checkOverallTimeout();
        }
    }

    /**
     * Safely extracts {@code zipFile} into {@code extractionDir} with these protections:
     *
     * <p><b>1. ZipSlip / path-traversal guard</b> — every entry is resolved through
     * {@link AMSecurityUtil#getSecureFile}; any entry it rejects causes an immediate
     * {@link SecurityException} and extraction aborts without writing it.
     *
     * <p><b>2. Highly compressed data (HCD) guard</b> — bytes are read via
     * {@link #copyWithLimit}, which tracks the uncompressed byte count of each entry
     * and throws a {@link SecurityException} once {@link #MAX_ZIP_ENTRY_BYTES}
     * (2 GB) is exceeded, regardless of what {@link ZipEntry#getSize()} reports.
     *
     * <p><b>3. Entry count guard</b> — at most {@link #MAX_ZIP_ENTRIES} entries are extracted.
     *
     * @param zipFile       source ZIP file (a downloaded temp file)
     * @param extractionDir destination root directory; created if it does not exist
     * @throws SecurityException if a ZipSlip path, HCD bomb or too many entries are detected
     * @throws Exception         on any other I/O failure
     */
    public static void extractZip(File zipFile, String extractionDir) throws Exception {
        File destDir = new File(extractionDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String canonicalDest = destDir.getCanonicalPath();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            int extractedFileCount = 0;
            while (entries.hasMoreElements()) {
                if (extractedFileCount >= MAX_ZIP_ENTRIES) {
                    throw new SecurityException("Zip contains too many entries | zip=" + zipFile.getName() + " | limit=" + MAX_ZIP_ENTRIES);
                }
                ZipEntry entry = entries.nextElement();

                // --- ZipSlip guard ------------------------------------------------
                // getSecureFile resolves the entry name against canonicalDest and
                // rejects names that are unsafe or escape it.
                File destFile;
                try {
                    destFile = AMSecurityUtil.getSecureFile(canonicalDest, entry.getName(), false);
                } catch (Exception e) {
                    throw new SecurityException("ZipSlip detected | entry=" + entry.getName(), e);
                }
                // --- Write the entry ----------------------------------------------
                if (entry.isDirectory()) {
                    destFile.mkdirs();
                    extractedFileCount++;
                    continue;
                }

                File parent = destFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                try (BufferedInputStream in  = new BufferedInputStream(zip.getInputStream(entry));
                     BufferedOutputStream out = new BufferedOutputStream(
                             java.nio.file.Files.newOutputStream(destFile.toPath()))) {
                    copyWithLimit(in, out, entry.getName());
                }
                extractedFileCount++;
            }
            AMLog.extDownloadDebug(LOG_PREFIX + "extractZip | completed | zip=" + zipFile.getName()
                    + " | destDir=" + canonicalDest + " | filesExtracted=" + extractedFileCount);
        }
    }

    /**
     * Copies bytes from {@code in} to {@code out} using an 8 KB buffer.
     * The uncompressed byte count is tracked while copying, and a SecurityException
     * aborts extraction once it exceeds {@link #MAX_ZIP_ENTRY_BYTES} (2 GB).
     * This catches bombs where {@link ZipEntry#getSize()} is spoofed.
     */
    private static void copyWithLimit(InputStream in, OutputStream out, String entryName) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0L;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
            if (total > MAX_ZIP_ENTRY_BYTES) {
                throw new SecurityException(
                        "Entry exceeds max allowed size | entry=" + entryName
                        + " | limit=" + MAX_ZIP_ENTRY_BYTES);
            }
            out.write(buffer, 0, read);
        }
    }

    /** Deletes {@code file} silently, logging only if the delete fails. */
    private static void deleteSilently(File file) {
        if (file != null && file.exists() && !file.delete()) {
            AMLog.extDownloadDebug(LOG_PREFIX + "Could not delete temp file | " + file.getAbsolutePath());
        }
    }

    /**
     * Verifies the SHA-256 checksum of {@code file}. A checksum is always required.
     * Uses {@link EnterpriseUtil#fileChecksum(File)} to compute the digest.
     *
     * @param file        the temp zip file to hash
     * @param expectedHex expected lowercase/uppercase hex SHA-256 digest
     * @param type        the download type (used only for logging)
     * @return {@code true} only if the digest matches; {@code false} if it differs, cannot be
     *         computed, or no checksum is supplied
     */
    private static boolean verifyChecksum(File file, String expectedHex, DownloadType type) {
        if (expectedHex == null || expectedHex.trim().isEmpty()) {
            AMLog.extDownloadFatal(LOG_PREFIX + "Checksum verification failed | type=" + type.getName()
                    + " | reason=no SHA256 checksum supplied for this row");
            return false;
        }
        String actual = EnterpriseUtil.fileChecksum(file);
        if (actual == null || actual.isEmpty()) {
            AMLog.extDownloadFatal(LOG_PREFIX + "Checksum verification error | type=" + type.getName()
                    + " | reason=unable to compute digest for " + file.getAbsolutePath());
            return false;
        }
        boolean match = actual.equalsIgnoreCase(expectedHex.trim());
        if (!match) {
            AMLog.extDownloadFatal(LOG_PREFIX + "Checksum mismatch | type=" + type.getName()
                    + " | expected=" + expectedHex.trim() + " | actual=" + actual);
        }
        return match;
    }

    // =========================================================================
    // Lifecycle listener
    // =========================================================================

    /**
     * Lifecycle callbacks and configuration for a specific download resource type.
     *
     * <p>The framework interacts with this interface strictly through the interface and
     * has no knowledge of resource-specific details. The framework checks {@link #isEnabled()}
     * before each cycle.
     *
     * <p>Only {@link #getDownloadFileName()} and {@link #resolveExtractionDir()} are truly mandatory; 
     * all other callbacks have defaults. The extraction callback defaults to calling
     * {@link ExternalDownloadFramework#extractZip(File, String)} on the configured extraction directory.
     */
    public interface DownloadLifecycleListener {

        // ----------------------------------------------------------------
        // Required (no built-in default) — implement these 2 always.
        // ----------------------------------------------------------------

        /**
         * Returns the name to use for the downloaded zip file.
         */
        String getDownloadFileName();

        /**
         * Returns the absolute path of the directory to which the downloaded
         * zip should be extracted. The directory is created automatically if it does
         * not exist.
         */
        String resolveExtractionDir();

        // ----------------------------------------------------------------
        // Optional — override only when you need non-default behaviour.
        // ----------------------------------------------------------------

        /**
         * Controls whether this download type is enabled.
         *
         * <p>When {@code false} the framework calls
         * {@link #onSkipped(String)} with reason
         * {@code "disabled"} and exits.</p>
         *
         * <p>Note: the framework also does an internal disk-space check which cannot be
         * <strong>overridden.</strong> If disk space is insufficient, the framework reports a failure.</p>
         *
         * <p>Default: always {@code true} (enabled). Override to return a
         * configuration value or any other runtime condition.</p>
         */
        default boolean isEnabled() { return true; }

        /**
         * Returns the minimum usable disk space (in bytes) required on the volume that 
         * will hold {@link #resolveExtractionDir()} before the download begins.
         *
         * <p>Default is {@code 500 MB}.</p>
         */
        default long getMinDiskSpaceBytes() { return 500L * 1024 * 1024; }

        /**
         * Returns the maximum download bandwidth for the external download, 
         * in bytes per second. Adjust for your own listener.
         *
         * <p>Default is {@code 5,000,000} ({@code ~5 MB/s}).</p>
         */
        default long getMaxDownloadBytesPerSec() { return 5_000_000L; }

        /**
         * Returns the maximum wall-clock time (in minutes) allowed for a single download attempt.
         */
        default long getDownloadTimeoutMinutes() { return 30L; }

        /**
         * Returns {@code true} if the currently installed version is already at least 
         * as recent as {@code remoteVersion}, so the download can be skipped. 
         * Default is false.
         */
        default boolean isUpToDate(String remoteVersion) { return false; }

        /**
         * Called after a successful download and checksum verification, both in the central
         * and in the probe-server path.
         *
         * <p>The default implementation extracts
         * {@code downloadedFile} into {@link #resolveExtractionDir()} using
         * {@link ExternalDownloadFramework#extractZip}.
         * Override when the listener should own extraction entirely &#151; e.g. supports custom ZIP layouts, 
         * sub-folder exclusions, etc
         *
         * @param downloadedFile the temp zip file; caller deletes it after this returns
         * @throws Exception if extraction fails (triggers {@link #onFailure} with stage {@code "EXTRACTION"})
         */
        default void onDownloadComplete(File downloadedFile) throws Exception {
            extractZip(downloadedFile, resolveExtractionDir());
        }

        /**
         * Called after the download, version gate, and any extraction logic all succeed. 
         * Persistence for probe distribution (central server) is complete at this point.
         * Default is no-op.
         *
         * @param version the version string that was downloaded; may be empty
         */
        default void onSuccess(String version) { }

        /**
         * Called when the download is intentionally skipped (already up-to-date, disabled,
         * or no target). Default is no-op.
         *
         * @param reason human-readable reason string (for logging)
         */
        default void onSkipped(String reason) { }

        /**
         * Called on any failure, including each failed download attempt.
         *
         * @param stage     {@code "DOWNLOAD"}, {@code "DOWNLOAD_TIMEOUT"}, {@code "DISK_SPACE_CHECK"},
         *                  {@code "INTEGRITY_CHECK"}, {@code "EXTRACTION"}, or {@code "UNEXPECTED"}
         * @param exception the cause
         */
        default void onFailure(String stage, Exception exception) { }

        /**
         * Controls whether the framework persists the downloaded artifacts 
         * for MAS-based probe distribution and updates EXT_DOWNLOAD_INFO.
         *
         * <p>Override to return
         * {@code false} only when the downloaded resource must not be forwarded to probe
         * servers.
         *
         * <p>Default is {@code true}.</p>
         */
        default boolean isMasSyncEnabled() { return true; }
    }

    /**
     * Snapshot of the download target row consumed by matching {@link DownloadType}.
     */
    public static final class DownloadTarget {

        /** Download URL from the target row. */
        public final String url;

        /** Version string from the target row (may be empty). */
        public final String version;

        /** SHA-256 checksum supplied by the target row; empty string when absent. */
        public final String checksum;

        /**
         * @throws IllegalArgumentException if {@code url} is null or empty
         */
        public DownloadTarget(String url, String version, String checksum) {
            if (url == null || url.trim().isEmpty()) {
                throw new IllegalArgumentException("DownloadTarget: url must not be empty");
            }
            this.url      = url.trim();
            this.version  = (version  != null) ? version.trim()  : "";
            this.checksum = (checksum != null) ? checksum.trim() : "";
        }
    }

    // =========================================================================
    // Retry strategy
    // =========================================================================

    /**
     * Describes how {@link #downloadAndExtract} retries failed download attempts.
     *
     * <p>Use {@link #getMaxAttempts()} to set the total number of tries
     * ({@code 1} means no retry — performs a single attempt). Use
     * {@link #getDelayMs(int)} to specify the wait before each retry (the first
     * attempt is always immediate: {@code getDelayMs(0)} should return {@code 0}).
     */
    public interface RetryStrategy {

        /** Total number of download attempts (minimum 1). */
        int getMaxAttempts();

        /**
         * Returns the delay in milliseconds to wait <em>before</em> retry number
         * {@code attemptIndex}.  {@code attemptIndex=0} is the initial download
         * attempt and should return {@code 0}; {@code attemptIndex=1} is the first
         * retry, {@code attemptIndex=2} is the second retry, etc.
         */
        long getDelayMs(int attemptIndex);
    }

    /**
     * Default retry strategy: exponential backoff with three attempts.
     *
     * <ul>
     *   <li>Attempt 1 (initial) — no delay</li>
     *   <li>Retry 1 (attempt 2) — 1 min &times; 5<sup>0</sup> = 1 min</li>
     *   <li>Retry 2 (attempt 3) — 1 min &times; 5<sup>1</sup> = 5 min (capped at 15 min)</li>
     * </ul>
     */
    public static final class ExponentialBackoffRetry implements RetryStrategy {

        /** Pre-built instance used as the default retry strategy. */
        public static final ExponentialBackoffRetry DEFAULT =
                new ExponentialBackoffRetry(3, 60_000L, 5.0, 15 * 60_000L);

        private final int    maxAttempts;
        private final long   baseDelayMs;
        private final double multiplier;
        private final long   maxDelayMs;

        /**
         * @param maxAttempts  total tries, including the initial attempt (minimum 1)
         * @param baseDelayMs  base delay in milliseconds before the first retry
         * @param multiplier   exponent base; delay before retry N = baseDelayMs × multiplier<sup>(N−1)</sup>
         * @param maxDelayMs   cap for any single inter-retry delay
         */
        public ExponentialBackoffRetry(int maxAttempts, long baseDelayMs,
                                       double multiplier, long maxDelayMs) {
            this.maxAttempts = maxAttempts;
            this.baseDelayMs = baseDelayMs;
            this.multiplier  = multiplier;
            this.maxDelayMs  = maxDelayMs;
        }

        @Override
        public int getMaxAttempts() { return maxAttempts; }

        @Override
        public long getDelayMs(int attemptIndex) {
            if (attemptIndex <= 0) {
                return 0L;
            }
            long delay = (long) (baseDelayMs * Math.pow(multiplier, attemptIndex - 1));
            return Math.min(delay, maxDelayMs);
        }
    }

    // =========================================================================
    // Exception hierarchy
    // =========================================================================

    /**
     * Base class for all structured download-framework failures.
     *
     * <p>Each subclass carries a {@link #getStage()} token:
     * <ul>
     *   <li>{@code "DOWNLOAD"} — HTTP / I/O failure during the network transfer</li>
     *   <li>{@code "INTEGRITY_CHECK"} — SHA-256 checksum mismatch after a successful download</li>
     *   <li>{@code "DISK_SPACE_CHECK"} — insufficient usable space on the extraction volume</li>
     *   <li>{@code "EXTRACTION"} — ZIP write failure (including ZipSlip detection)</li>
     * </ul>
     */
    public static class DownloadFrameworkException extends Exception {

        private final String stage;

        public DownloadFrameworkException(String stage, String message) {
            super(message);
            this.stage = stage;
        }

        public DownloadFrameworkException(String stage, String message, Throwable cause) {
            super(message, cause);
            this.stage = stage;
        }

        /** One of {@code "DOWNLOAD"}, {@code "INTEGRITY_CHECK"}, {@code "DISK_SPACE_CHECK"}, {@code "EXTRACTION"}. */
        public String getStage() { return stage; }

        // ---- Concrete subclasses ------------------------------------------

        /**
         * Network / I/O failure during the download phase.
         * Wraps the original {@link Exception} (connection refused, HTTP error, read timeout, etc.).
         */
        public static class NetworkException extends DownloadFrameworkException {
            public NetworkException(String message, Throwable cause) {
                super("DOWNLOAD", message, cause);
            }
        }

        /**
         * The SHA-256 digest of the downloaded file did not match the expected value.
         */
        public static class IntegrityException extends DownloadFrameworkException {
            public IntegrityException(String message) {
                super("INTEGRITY_CHECK", message);
            }
        }

        /**
         * Insufficient usable disk space on the volume holding the extraction directory.
         */
        public static class DiskSpaceException extends DownloadFrameworkException {
            public DiskSpaceException(String message) {
                super("DISK_SPACE_CHECK", message);
            }
        }

        /**
         * Failure writing extracted entries to disk, or ZipSlip/HCD security violation.
         * Wraps the original exception when triggered by {@link DownloadLifecycleListener#onDownloadComplete(File)}.
         */
        public static class ExtractionException extends DownloadFrameworkException {
            public ExtractionException(String message, Throwable cause) {
                super("EXTRACTION", message, cause);
            }
        }
    }
}
