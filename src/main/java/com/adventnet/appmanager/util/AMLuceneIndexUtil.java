/*
 * Picks up `.txt` files dropped into a LogMonitoring folder under the working directory, parses
 * each as JSON, archives and indexes its records through LogIndexingAPI, records the outcome in
 * AM_APPLOG_REQUEST_DATA and then deletes the file. `indexFile` starts one background thread
 * running IndexingLoopTask, which alternates between scanning the folder and waiting on a
 * WatchService (or sleeping). Empty or unparsable files are kept and tracked for later scans, and
 * are deleted once they have gone more than 5 minutes without modification. Static methods load
 * and update two Properties sets from database tables and hand them to DBUtil. The loop reads the
 * interval from whatever `populateApplogConfigurations` has loaded, falling back to 2 minutes.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AMLuceneIndexUtil {

    /**
     * Lazily created by the synchronized `getInstance`, so at most one instance is built.
     */
    private static        AMLuceneIndexUtil indexUtil      = null;
    /**
     * Assigned by `indexFile` before the loop task is submitted; the loop dereferences it without
     * a null check.
     */
    private static        LogIndexingAPI    indexingAPI    = null;
    /**
     * Set alongside `indexingAPI` in `indexFile`; `processFile` archives each file's full content
     * through it.
     */
    private static        DataArchiver      dataArchiver   = null;
    /**
     * Non-null and not shut down means a loop is running. `indexFile` checks this, and the
     * shutdown hook calls `shutdownNow` on it.
     */
    private               ExecutorService   scheduler      = null;
    /**
     * Filled from Applog_Configurations, changed by `updateApplogConfigurations` and handed to
     * DBUtil after each change.
     */
    private static        Properties        applogConfig   = new Properties();
    /**
     * Filled from Apm_IndexConfigurations plus any missing defaults. It is the source of
     * `archivePath` for `getEffectiveArchivePath`.
     */
    private static        Properties        indexConfig    = new Properties();
    /**
     * Folder scanned and watched by the loop, for example `<user.dir>/LogMonitoring`.
     */
    private static final  String            PATHNAME               = System.getProperty("user.dir") + File.separator + "LogMonitoring";
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes; larger files are deleted without being parsed or
     * indexed.
     */
    private static final  long              MAX_FILE_SIZE_BYTES     = 50L * 1024 * 1024; // 50 MB
    /**
     * Short pause after a productive scan, so files arriving in a burst are handled in quick
     * rescans rather than after the full read interval.
     */
    private static final  long              FILES_FOUND_PAUSE_MS    = 100;
    /**
     * 300,000 ms. It sets the minimum spacing between maintenance passes and also the age since
     * last modification beyond which a skipped file is deleted.
     */
    private static final  long              SKIPPED_FILE_CHECK_INTERVAL_MS = 5L * 60L * 1000L;
    /**
     * Volatile because the loop thread writes it through `updateDbStatus`, while the shutdown hook
     * and `getLastIndexedTime` read it from other threads.
     */
    private static volatile long            lastIndexedTime         = 0;
    private static final  String            LAST_INDEXED_TIME_KEY   = "lastIndexedTime";
    /**
     * One shared mapper, used both for the validation parse and for converting each record to a
     * map.
     */
    private static final  ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Snapshot of a skipped file. Size and modification time detect change, `firstSkippedMs` is
     * carried across scans by `preserveFirstSkippedTime`, and `reason` is either "empty" or
     * "invalid-json".
     */
    private static final class SkippedJsonFileState {
        private final long sizeBytes;
        private final long lastModifiedMs;
        private final long firstSkippedMs;
        private final String reason;

        private SkippedJsonFileState(long sizeBytes, long lastModifiedMs, long firstSkippedMs, String reason) {
            this.sizeBytes = sizeBytes;
            this.lastModifiedMs = lastModifiedMs;
            this.firstSkippedMs = firstSkippedMs;
            this.reason = reason;
        }

        /**
         * Compares only size and modification time. Against null it returns false, so a first-time
         * entry reads as changed.
         */
        private boolean isSameAs(SkippedJsonFileState other) {
            return other != null && this.sizeBytes == other.sizeBytes && this.lastModifiedMs == other.lastModifiedMs;
        }
    }

    public static synchronized AMLuceneIndexUtil getInstance() {
        if (indexUtil == null) {
            indexUtil = new AMLuceneIndexUtil();
        }
        return indexUtil;
    }
    /**
     * The guard blocks a second loop while one is live. After the executor has been shut down, a
     * new call builds a fresh executor and registers another shutdown hook.
     */
    public synchronized void indexFile() {
        if (scheduler != null && !scheduler.isShutdown()) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: indexFile already running, skipping duplicate start");
            return;
        }

        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Starting indexing loop | config=" + applogConfig);
        // These must be assigned before the task is submitted, because the loop thread uses them
        // without checks.
        indexingAPI  = LogIndexingAPI.getInstance();
        dataArchiver = DataArchiver.getInstance();
        String effectiveArchive = getEffectiveArchivePath();
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Effective archive path = " + effectiveArchive);
        scheduler = Executors.newSingleThreadExecutor(
                r -> new Thread(r, "AMLuceneIndexUtil-FileReader"));
        scheduler.submit(new IndexingLoopTask(PATHNAME));
        addShutdownHook();
    }
    /**
     * All the state below is touched only by the task's own methods, and those run on the single
     * executor thread, so a plain HashMap is used.
     */
    private class IndexingLoopTask implements Runnable {

        private final String directoryPath;
        /**
         * Keyed by absolute, normalized path (see `getSkippedFileKey`). It holds files that were
         * seen empty or with unparsable JSON and left on disk.
         */
        private final Map<String, SkippedJsonFileState> skippedInvalidJsonFiles = new HashMap<>();
        /**
         * Starts at 0. It is reset when the map goes from empty to non-empty and at each
         * maintenance pass.
         */
        private long lastSkippedFileCheckTimeMs = 0;

        IndexingLoopTask(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        @Override
        public void run() {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing loop thread started");

            // Null when the folder does not exist yet or registration fails; the loop retries
            // after every scan.
            WatchService watchService = tryRegisterWatchService();

            // The loop ends only on interrupt, which the shutdown hook's `shutdownNow` delivers,
            // or via the breaks taken when a sleep is interrupted.
            while (!Thread.currentThread().isInterrupted()) {
                boolean filesFound;
                long iterStart = System.currentTimeMillis();

                try {
                    // True means a file was indexed or an invalid-name file was deleted; skipped
                    // empty or invalid-JSON files do not count.
                    filesFound = processFolder();
                    // Runs after every scan but does work only when its own 5-minute throttle
                    // allows.
                    runSkippedFileMaintenance();
                } catch (Exception ex) {
                    AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Unexpected error in indexing loop: " + ex.getMessage(), ex);
                    filesFound = false;
                }
                // The folder may be created after the loop starts, so registration is retried
                // here.
                if (watchService == null) {
                    watchService = tryRegisterWatchService();
                }

                if (filesFound) {
                    // Events queued while scanning describe files the scan already saw, so they
                    // are discarded to avoid an extra wake-up.
                    drainWatchEvents(watchService);

                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: Iteration done in "
                            + (System.currentTimeMillis() - iterStart)
                            + " ms | files found - re-scanning in " + FILES_FOUND_PAUSE_MS + " ms");

                    try {
                        Thread.sleep(FILES_FOUND_PAUSE_MS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // The wait ends early on a create event. On timeout, the next pass serves as a
                    // safety scan for files the watch did not report.
                    int readIntervalMin = getReadIntervalMinutes();
                    long waitTimeoutMs  = getNextWaitTimeoutMs(readIntervalMin);

                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: No files — waiting for WatchService event"
                            + " (readInterval=" + readIntervalMin
                            + " min, actualTimeoutMs=" + waitTimeoutMs + ")");

                    if (watchService != null) {
                        waitForFileEvent(watchService, waitTimeoutMs);
                    } else {
                        // Fallback when no WatchService exists: a plain sleep for the same
                        // computed timeout.
                        try {
                            Thread.sleep(waitTimeoutMs);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }

            // Closing releases the watch registration; an IOException here is only logged.
            if (watchService != null) {
                try {
                    watchService.close();
                } catch (IOException ignored) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: WatchService is closed");
                }
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing loop thread exited");
        }
        /**
         * Only ENTRY_CREATE is registered, so a file rewritten in place does not wake the loop; it
         * is found by the next rescan or timeout.
         */
        private WatchService tryRegisterWatchService() {
            try {
                Path folderPath = Paths.get(directoryPath);
                if (!Files.exists(folderPath)) {
                    return null;
                }
                WatchService ws = folderPath.getFileSystem().newWatchService();
                folderPath.register(ws, StandardWatchEventKinds.ENTRY_CREATE);
                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: WatchService registered on: " + folderPath);
                return ws;
            } catch (IOException e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Failed to register WatchService: " + e.getMessage(), e);
                return null;
            }
        }
        /**
         * Blocks up to `timeoutMs` for a key. Events are only counted for the log, because the
         * following scan reads the folder listing itself. `reset` re-arms the key. An interrupt
         * restores the flag so the loop's `while` check exits.
         */
        private void waitForFileEvent(WatchService watchService, long timeoutMs) {
            try {
                long waitStart = System.currentTimeMillis();
                WatchKey key   = watchService.poll(timeoutMs, TimeUnit.MILLISECONDS);
                long waitedMs  = System.currentTimeMillis() - waitStart;

                if (key != null) {
                    int eventCount = 0;
                    for (WatchEvent<?> event : key.pollEvents()) {
                        // OVERFLOW means events were lost; it is left out of the count, and the
                        // next scan covers those files anyway.
                        if (event.kind() != StandardWatchEventKinds.OVERFLOW) {
                            eventCount++;
                        }
                    }
                    key.reset();
                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: WatchService event received after " + waitedMs
                            + " ms | events=" + eventCount);
                } else {
                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: WatchService poll timeout (" + timeoutMs + " ms) — safety scan");
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        /**
         * With no skipped files, the wait is the full read interval, for example 2 min → 120,000
         * ms. Otherwise it is shortened so maintenance is not delayed past its 5-minute slot.
         */
        private long getNextWaitTimeoutMs(int readIntervalMin) {
            long readIntervalMs = (long) readIntervalMin * 60_000;
            if (skippedInvalidJsonFiles.isEmpty()) {
                return readIntervalMs;
            }

            // Example: last check 200,000 ms ago → 300,000 − 200,000 = 100,000; min(120,000,
            // 100,000) = 100,000 ms.
            long nextSkippedCheckDelayMs = SKIPPED_FILE_CHECK_INTERVAL_MS - (System.currentTimeMillis() - lastSkippedFileCheckTimeMs);
            if (nextSkippedCheckDelayMs <= 0) {
                // Maintenance is already due, so a 1 ms wait lets the next iteration run it almost
                // at once.
                return 1L;
            }
            return Math.max(1L, Math.min(readIntervalMs, nextSkippedCheckDelayMs));
        }
        /**
         * Non-blocking `poll` returns null once the queue is empty. Calling `pollEvents` removes
         * the pending events, and `reset` re-arms each key.
         */
        private void drainWatchEvents(WatchService watchService) {
            if (watchService == null) {
                return;
            }

            WatchKey key;
            while ((key = watchService.poll()) != null) {
                key.pollEvents().size();
                key.reset();
            }
        }
        /**
         * Scans the folder once and returns true only when progress was made. Skipped files alone
         * return false, so the loop waits instead of rescanning every 100 ms.
         */
        private boolean processFolder() throws Exception {
            Path folderPath = Paths.get(directoryPath);

            if (!Files.exists(folderPath)) {
                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: Folder does not exist yet: " + folderPath);
                return false;
            }
            List<Path> sortedFiles;
            // The listing is not recursive. Only regular files ending in ".txt" (any case) are
            // kept, sorted by plain string order of name. The try-with-resources block closes the
            // directory stream.
            try (Stream<Path> paths = Files.list(folderPath)) {
                sortedFiles = paths
                        .filter(Files::isRegularFile)
                        .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".txt"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                        .collect(Collectors.toList());
            }

            if (sortedFiles.isEmpty()) {
                // With no candidate files, only entries whose files have vanished are dropped;
                // entries whose files still exist stay for maintenance.
                removeMissingSkippedFiles();
                return false;
            }

            Set<String> currentFileKeys = sortedFiles.stream()
                    .map(this::getSkippedFileKey)
                    .collect(Collectors.toSet());
            // Drops tracking for files no longer listed, for example deleted or renamed away from
            // `.txt`.
            skippedInvalidJsonFiles.keySet().retainAll(currentFileKeys);

            // LinkedHashMap keeps groups in the order their first file appears in the sorted list.
            Map<String, List<Path>> filesByLogType = new LinkedHashMap<>();
            List<Path> invalidFiles = new ArrayList<>();
            int skippedEmptyFiles = 0;

            for (Path filePath : sortedFiles) {
                String fileNameStr = filePath.getFileName().toString();
                // Empty files are tracked and counted but neither indexed nor deleted here;
                // maintenance deletes them later if they stay unchanged.
                if (isEmptyFile(filePath)) {
                    handleEmptyFile(filePath);
                    skippedEmptyFiles++;
                    continue;
                }
                // Example: "a_b_access_1.txt" → "a_b_access_1" → [a, b, access, 1] → logType
                // "access". "a_b.txt" gives 2 parts → "default". Split drops trailing empty parts,
                // so "a_b_.txt" also gives "default".
                String[] parts   = fileNameStr.substring(0, fileNameStr.length() - ".txt".length()).split("_");
                String logType   = parts.length > 2 ? parts[2] : "default";
				if (parts.length <= 2) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: WARNING - file name '" + fileNameStr
                            + "' does not match expected '<..>_<..>_<logtype>_...' naming (only "
                            + parts.length + " '_'-separated part(s)) - falling back to logType=default."
							+ " This file's records will be indexed under univindexes/default instead of their real logtype.");
                }
                // Because the name is split on '_', `parts[2]` never holds '_'. An empty segment,
                // as in "x_y__z.txt", fails the `+` and is treated as invalid.
                if (!logType.matches("[a-zA-Z0-9_-]+")) {
                    AMLog.logApplogAgentErr(
                            "AMLuceneIndexUtil:: Invalid logType '" + logType
                            + "' extracted from file '" + fileNameStr
                            + "' (allowed pattern: [a-zA-Z0-9_-]+) — queuing for deletion WITHOUT indexing."
                            + " If this logtype is actually valid, check the file naming convention and this validation regex.", null);
                    invalidFiles.add(filePath);
                } else {
                    filesByLogType.computeIfAbsent(logType, k -> new ArrayList<>()).add(filePath);
                }
            }

            // Invalid-name files are untracked, marked unprocessed in the database with 0
            // processing time, and deleted without indexing.
            invalidFiles.forEach(p -> {
				skippedInvalidJsonFiles.remove(getSkippedFileKey(p));
				updateDbStatus(p.getFileName().toString(), false, System.currentTimeMillis(), 0L);
				deleteFile(p);
			});

            // Counts every file handed to a group, including ones that later fail the JSON check.
            // The "[i/total]" progress numbers can therefore end below `total`.
            int totalValid = sortedFiles.size() - invalidFiles.size() - skippedEmptyFiles;
            AMLog.logApplogAgentInfo(
                    "AMLuceneIndexUtil:: Files found: " + sortedFiles.size()
                    + " | files to index: " + totalValid
                    + " | logType groups: " + filesByLogType.size()
					+ " | empty skipped: " + skippedEmptyFiles
                    + " | invalid (deleted): " + invalidFiles.size());

            int     globalIdx         = 0;
            boolean productiveWorkDone = !invalidFiles.isEmpty(); // invalid file deletion = progress

            for (Map.Entry<String, List<Path>> entry : filesByLogType.entrySet()) {
                // Checked between groups and between files, so `shutdownNow` stops the loop after
                // the file in progress.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                String     logType    = entry.getKey();
                List<Path> groupFiles = entry.getValue();

                // Called once per group before any of its files are indexed; `processFile` later
                // queries uncommitted changes for this same log type.
                indexingAPI.setAPMAppLogType(logType, "index");

                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: LogType group [" + logType + "] — "
                        + groupFiles.size() + " file(s)");

                for (Path filePath : groupFiles) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    // The whole file is parsed here and parsed again inside `processFile`.
                    // Oversized files pass this check so `processFile` can remove them.
                    if (isValidJson(filePath)) {
                        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File is going to process:: " + filePath);
                        globalIdx++;
                        processFile(filePath, logType, globalIdx, totalValid);
                        // `processFile` has already deleted the file, so its skip entry is no
                        // longer needed.
                        skippedInvalidJsonFiles.remove(getSkippedFileKey(filePath));
                        productiveWorkDone = true;
                    } else {
                        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File is going to skip:: " + filePath);
                        // The file stays on disk, for example while it may still be being written;
                        // later scans retry it and maintenance deletes it if it stays unchanged.
                        handleInvalidJsonFile(filePath);
                    }
                }
            }

            return productiveWorkDone;
        }

        /**
         * On an I/O error the file counts as non-empty and goes on to the naming and JSON checks.
         */
        private boolean isEmptyFile(Path filePath) {
            try {
                return Files.size(filePath) == 0L;
            } catch (IOException e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Cannot read file size while checking empty file: "
                        + filePath.getFileName() + " | " + e.getMessage(), e);
                return false;
            }
        }
		
        /**
         * Any parse or read failure returns false. JsonProcessingException is a subclass of
         * IOException, so both branches behave the same.
         */
        private boolean isValidJson(Path filePath) {
            try {
                // Files over the size limit are not parsed here; processFile rejects them by size.
                if (Files.size(filePath) > MAX_FILE_SIZE_BYTES) {
                    return true;
                }
                OBJECT_MAPPER.readTree(filePath.toFile());
                return true;
            } catch (JsonProcessingException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Records or refreshes the file's entry, keeping its first-skipped time. If metadata
         * cannot be read, nothing is tracked and the next scan tries again.
         */
        private void handleEmptyFile(Path filePath) {
            SkippedJsonFileState currentState = getSkippedFileState(filePath, "empty");
            if (currentState == null) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping empty file because metadata could not be read: "
                        + filePath.getFileName() + " - will retry next scan");
                return;
            }

            String fileKey = getSkippedFileKey(filePath);
            // Captured before the put. If the map was empty, maintenance timing starts now, so the
            // first check falls 5 minutes after the first skip.
            boolean skippedListWasEmpty = skippedInvalidJsonFiles.isEmpty();
            SkippedJsonFileState previousState = skippedInvalidJsonFiles.get(fileKey);

            currentState = preserveFirstSkippedTime(previousState, currentState);
            skippedInvalidJsonFiles.put(fileKey, currentState);
            if (skippedListWasEmpty) {
                lastSkippedFileCheckTimeMs = System.currentTimeMillis();
            }

            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping empty/zero-byte file: "
                    + filePath.getFileName() + " for next scan"
                    + " | size=" + currentState.sizeBytes
                    + " | lastModified=" + currentState.lastModifiedMs
                    + (currentState.isSameAs(previousState)
                            ? " | still empty from previous scan"
                            : " | first empty scan or file changed"));
        }

        /**
         * Same tracking as `handleEmptyFile`, with reason "invalid-json". The log tells a first
         * sighting apart from an unchanged or a changed file.
         */
        private void handleInvalidJsonFile(Path filePath) {
            SkippedJsonFileState currentState = getSkippedFileState(filePath, "invalid-json");
            if (currentState == null) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping invalid JSON file because metadata could not be read: "
                        + filePath.getFileName() + " - will retry next scan");
                return;
            }

            String fileKey = getSkippedFileKey(filePath);
            boolean skippedListWasEmpty = skippedInvalidJsonFiles.isEmpty();
            SkippedJsonFileState previousState = skippedInvalidJsonFiles.get(fileKey);

            currentState = preserveFirstSkippedTime(previousState, currentState);
            skippedInvalidJsonFiles.put(fileKey, currentState);
            if (skippedListWasEmpty) {
                lastSkippedFileCheckTimeMs = System.currentTimeMillis();
            }

            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping incomplete/invalid JSON file: "
                    + filePath.getFileName() + " for next scan"
                    + " | size=" + currentState.sizeBytes
                    + " | lastModified=" + currentState.lastModifiedMs
                    + (previousState == null
                            ? " | first invalid scan"
                            : (currentState.isSameAs(previousState)
                                    ? " | unchanged since previous invalid scan"
                                    : " | file changed since previous invalid scan")));
        }

        /**
         * `firstSkippedMs` is set to now; callers pass the result through
         * `preserveFirstSkippedTime` to keep an earlier value. Returns null if size or
         * modification time cannot be read.
         */
        private SkippedJsonFileState getSkippedFileState(Path filePath, String reason) {
            try {
                return new SkippedJsonFileState(
                        Files.size(filePath),
                        Files.getLastModifiedTime(filePath).toMillis(),
                        System.currentTimeMillis(),
                        reason);
            } catch (IOException e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Cannot read skipped-file metadata for "
                        + filePath.getFileName() + " | " + e.getMessage(), e);
                return null;
            }
        }

        /**
         * Takes size, modification time and reason from the fresh snapshot, and the first-skipped
         * time from the previous one. A file first skipped as empty and later as invalid JSON
         * therefore takes the new reason.
         */
        private SkippedJsonFileState preserveFirstSkippedTime(SkippedJsonFileState previousState,
            SkippedJsonFileState currentState) {
            if (previousState == null) {
                return currentState;
            }

            return new SkippedJsonFileState(
                currentState.sizeBytes,
                currentState.lastModifiedMs,
                previousState.firstSkippedMs,
                currentState.reason);
        }

        /**
         * Runs at most once per 5 minutes. Each entry is handled in one of three ways: a missing
         * file is dropped, an unreadable one is kept, and any other is refreshed. It is deleted if
         * not modified for more than 5 minutes. A file still growing keeps a fresh modification
         * time and survives.
         */
        private void runSkippedFileMaintenance() {
            if (skippedInvalidJsonFiles.isEmpty()) {
                return;
            }

            long now = System.currentTimeMillis();
            if (now - lastSkippedFileCheckTimeMs < SKIPPED_FILE_CHECK_INTERVAL_MS) {
                return;
            }
            // Set before the pass so the throttle counts from the start of this check.
            lastSkippedFileCheckTimeMs = now;

            AMLog.logApplogAgentInfo(
                    "AMLuceneIndexUtil:: Skipped file maintenance started | count="
                    + skippedInvalidJsonFiles.size());

            // An explicit iterator allows removal during the pass without
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, SkippedJsonFileState>> iterator = skippedInvalidJsonFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, SkippedJsonFileState> entry = iterator.next();
                String fileKey = entry.getKey();
                SkippedJsonFileState state = entry.getValue();
                // Keys are absolute paths, so the file can be rebuilt straight from the key.
                Path skippedFile = Paths.get(fileKey);

                if (!Files.exists(skippedFile)) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Removing missing skipped file from list: " + fileKey);
                    iterator.remove();
                    continue;
                }
                SkippedJsonFileState latestState = getSkippedFileState(skippedFile, state.reason);
                if (latestState == null) {
                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: Skipped file list entry could not be refreshed: "
                            + fileKey + " | keeping for next maintenance");
                    continue;
                }
                state = preserveFirstSkippedTime(state, latestState);
                entry.setValue(state);

                // Example: last modified 360,000 ms ago > 300,000 → deleted. At 240,000 ms it is
                // kept until a later pass. `skippedAgeMs` is only logged.
                long modifiedAgeMs = now - state.lastModifiedMs;
                long skippedAgeMs = now - state.firstSkippedMs;

                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipped file list entry"
                		+ " | file=" + fileKey
                        + " | reason=" + state.reason
                        + " | size=" + state.sizeBytes
                        + " | lastModified=" + state.lastModifiedMs
                        + " | modifiedAgeMs=" + modifiedAgeMs
                        + " | skippedAgeMs=" + skippedAgeMs);

                if (modifiedAgeMs > SKIPPED_FILE_CHECK_INTERVAL_MS) {
                    AMLog.logApplogAgentErr(
                            "AMLuceneIndexUtil:: Deleting skipped file older than 5 minutes since last modification: "
                            + fileKey
                            + " | reason=" + state.reason
                            + " | size=" + state.sizeBytes
                            + " | lastModified=" + state.lastModifiedMs
                            + " | modifiedAgeMs=" + modifiedAgeMs, null);
                    // Removed from tracking before deletion. If the delete fails, the file shows
                    // up in the next scan and is tracked afresh.
                    iterator.remove();
                    // The database row is marked unprocessed with 0 processing time, the same as
                    // for invalid-name files.
                    updateDbStatus(skippedFile.getFileName().toString(), false, now, 0L);
                    deleteFile(skippedFile);
                }
            }

            AMLog.logApplogAgentInfo(
                    "AMLuceneIndexUtil:: Skipped file maintenance completed | remaining="
                    + skippedInvalidJsonFiles.size());
        }

        private void removeMissingSkippedFiles() {
            Iterator<String> iterator = skippedInvalidJsonFiles.keySet().iterator();
            while (iterator.hasNext()) {
                String fileKey = iterator.next();
                if (!Files.exists(Paths.get(fileKey))) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Removing missing skipped file from list: " + fileKey);
                    iterator.remove();
                }
            }
        }

        private String getSkippedFileKey(Path filePath) {
            // Absolute, normalized form so the same file always maps to one key however its Path
            // was built.
            return filePath.toAbsolutePath().normalize().toString();
        }
        /**
         * Always ends by updating the database row and deleting the file, whether indexing
         * succeeded or not. Failures are logged rather than thrown.
         */
        private void processFile(Path filePath, String logType,
                                 int fileIndex, int total) {
            long startTime = System.currentTimeMillis();

            AMLog.logApplogAgentInfo(
                    "AMLuceneIndexUtil:: Processing [" + fileIndex + "/" + total
                    + "] logType=" + logType + " | " + filePath.getFileName());

            // If the size cannot be read it stays 0, so the file passes the size check and reading
            // is attempted.
            long sizeBytes = 0;
            try {
                sizeBytes = Files.size(filePath);
            } catch (IOException e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Cannot read file size: "
                        + filePath.getFileName() + " | " + e.getMessage(), e);
            }
            // Strictly greater than, so a file of exactly 52,428,800 bytes is still processed.
            if (sizeBytes > MAX_FILE_SIZE_BYTES) {
                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: Skipping (> 50 MB): " + filePath.getFileName());
                updateDbStatus(filePath.getFileName().toString(), false, System.currentTimeMillis(),
                        System.currentTimeMillis() - startTime);
                deleteFile(filePath);
                return;
            }
            String  fileNameStr = filePath.getFileName().toString();
            boolean indexedOk   = false;
            int     recordCount = 0;

            long t1 = System.currentTimeMillis();
            try (Stream<String> lines = Files.lines(filePath, StandardCharsets.UTF_8)) {
                // Lines are rejoined with "\n", so line endings are normalized and a trailing
                // newline is dropped before archiving and parsing.
                String content = lines.collect(Collectors.joining("\n"));
                long t2 = System.currentTimeMillis();
                AMLog.logApplogAgent("AMLuceneIndexUtil:: read file: " + (t2 - t1)
                        + " ms | size=" + sizeBytes + " bytes | " + fileNameStr);
                // Archiving happens before parsing, so the content is archived even when the parse
                // then fails and the file is marked unsuccessful.
                dataArchiver.archiveRecord(content, fileNameStr, logType);
                long t3 = System.currentTimeMillis();
                AMLog.logApplogAgent("AMLuceneIndexUtil:: archiveRecord: " + (t3 - t2)
                        + " ms | " + fileNameStr);
                // For an array, `size` is the element count and iteration yields elements. For an
                // object, it counts fields and iteration yields their values.
                JsonNode rootNode = OBJECT_MAPPER.readTree(content);
                long t4 = System.currentTimeMillis();
                AMLog.logApplogAgent("AMLuceneIndexUtil:: JSON parse: " + (t4 - t3)
                        + " ms | records=" + rootNode.size());
				long indexingStart = System.currentTimeMillis();
				for (JsonNode node : rootNode) {
					{
						// A conversion failure here is outside the inner try, so it ends the file
						// through the outer catch with `indexedOk` false, after earlier records
						// were already indexed.
						Map<String, Object> record = OBJECT_MAPPER.convertValue(node,
								new TypeReference<Map<String, Object>>() {
								});
						enrichRecord(record, logType, fileNameStr);
						// A failed record is logged and skipped; the file can still count as
						// indexed.
						try {
                            indexingAPI.indexRecord(record);
                            recordCount++;
                        } catch (Exception e) {
                            AMLog.logApplogAgentErr(
                                    "AMLuceneIndexUtil:: Record indexing failed in "
                                    + fileNameStr + " | " + e.getMessage(), e);
                        }
                    }
                }
                AMLog.logApplogAgent("AMLuceneIndexUtil:: indexRecord x" + recordCount + " : "
						+ (System.currentTimeMillis() - indexingStart)
                        + " ms | " + fileNameStr);
                // Set even when no record was indexed, for example an empty array or all records
                // failing.
                indexedOk = true;

            } catch (Exception e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: File processing failed: "
                        + filePath.getFileName() + " | " + e.getMessage(), e);
            }

            long endTime      = System.currentTimeMillis();
            long totalFileMs  = endTime - startTime;
            // Asked only after success; the result feeds just the `flushedToDisk` log field.
            boolean uncommitted = indexedOk && indexingAPI.hasUncommittedChangesForCurrentLogtype();
            AMLog.logApplogAgent("AMLuceneIndexUtil:: Done in " + totalFileMs
                    + " ms | ok=" + indexedOk
                    + " | records=" + recordCount
                    + " | flushedToDisk=" + (indexedOk && !uncommitted)
                    + " | " + filePath.getFileName());

            // The file is deleted after the status update whatever the outcome, so its content
            // survives only in the archive.
            updateDbStatus(fileNameStr, indexedOk, endTime, totalFileMs);
            deleteFile(filePath);
        }
        /**
         * `parsedTime` defaults to now. A numeric `_zl_timestamp` is taken as epoch milliseconds,
         * and TIME is set to its Timestamp text in the JVM's zone. A non-numeric value leaves TIME
         * unset and `parsedTime` at now.
         */
        private void enrichRecord(Map<String, Object> record, String logType, String fileNameStr) {
            long parsedTime = System.currentTimeMillis();
            if (record.containsKey("_zl_timestamp")) {
                try {
                    parsedTime = Long.parseLong(record.get("_zl_timestamp").toString());
                    record.put("TIME", new Timestamp(parsedTime).toString());
                } catch (NumberFormatException nfe) {
                    AMLog.logApplogAgentInfo(
                            "AMLuceneIndexUtil:: Unparseable _zl_timestamp in " + fileNameStr);
                }
            }
            // The first key equal to "DateTime", ignoring case, is copied to logDate. A JSON null
            // there leaves logDate unset.
            record.entrySet().stream()
                  .filter(e -> "DateTime".equalsIgnoreCase(e.getKey()))
                  .findFirst()
                  .filter(e -> e.getValue() != null)
                  .ifPresent(e -> record.put("logDate", e.getValue().toString()));
            // These puts overwrite any same-named keys the record already had.
            record.put("logtype", logType);
            record.put("parsedTime", parsedTime);
        }

        /**
         * Updates every row whose FILENAME ends with this file name. After escaping "\", "%" and
         * "_", "a_b.txt" becomes the pattern "%a\_b.txt", so underscores match literally.
         */
        private void updateDbStatus(String fileNameStr, boolean isProcessed, long parsedTimeMs,
                                    long processingMs) {
            PreparedStatement ps = null;
            try {
            	// Backslashes are escaped first; otherwise the backslashes added for "%" and "_"
            	// would be doubled.
            	String escapedFileName = fileNameStr.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            	String likePattern = "%" + escapedFileName;
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_APPLOG_REQUEST_DATA SET IS_LOGS_PROCESSED = ?, LOG_PARSED_TIME = ?, LUCENE_PROCESSING_TIME = ? WHERE FILENAME LIKE ? ESCAPE '\\'");
            				ps.setBoolean(1, isProcessed);
						ps.setLong(2, parsedTimeMs);
						ps.setLong(3, processingMs);
						ps.setString(4, likePattern);
						int rows = AMConnectionPool.executeUpdateStmt(ps);
				AMLog.logApplogAgent("AMLuceneIndexUtil:: DB updated | file=" + fileNameStr
						+ " isProcessed=" + isProcessed
						+ " rows=" + rows);

				// Zero matches is logged as an error but not thrown; the processing state is
				// simply not stored.
				if (rows == 0) {
					AMLog.logApplogAgentErr(
							"AMLuceneIndexUtil:: DB update matched ZERO rows for file=" + fileNameStr
									+ " (likePattern=" + likePattern + ") - AM_APPLOG_REQUEST_DATA row may be missing (upload handler never inserted it, or it was already deleted/cleaned up) or FILENAME format differs unexpectedly from the LogMonitoring file name - "
									+ "LOG_PARSED_TIME/IS_LOGS_PROCESSED were NOT persisted for this file.", null);
					}
				// Only success moves `lastIndexedTime`. `processFile` passes its end time, so the
				// value is when the file finished, not a time taken from the records.
				if (isProcessed) {
					updateLastIndexedTime(parsedTimeMs);
				}
			} catch (Exception e) {
				AMLog.logApplogAgentErr(
						"AMLuceneIndexUtil:: DB update failed for " + fileNameStr + " | " + e.getMessage(), e);
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
        private void deleteFile(Path filePath) {
            try {
                // `deleteIfExists` does not fail on an already-missing file, and "Deleted" is
                // logged in that case too.
                Files.deleteIfExists(filePath);
                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: Deleted: " + filePath.getFileName());
            } catch (IOException e) {
                AMLog.logApplogAgentErr(
                        "AMLuceneIndexUtil:: Delete failed: "
                        + filePath.getFileName() + " | " + e.getMessage(), e);
            }
        }
    }
    /**
     * Accepts 1–60 minutes. "0", "90" or "abc" all give 2. It is read again before every wait, so
     * updated settings apply from the next wait.
     */
    private static int getReadIntervalMinutes() {
        int defaultValue = 2;
        int minValue     = 1;
        int maxValue     = 60;
        try {
        	int value = Integer.parseInt(
                    applogConfig.getProperty("readInterval", String.valueOf(defaultValue)));
            if (value < minValue || value > maxValue) {
                AMLog.logApplogAgentInfo(
                        "AMLuceneIndexUtil:: readInterval out of range: " + value
                        + " - defaulting to " + defaultValue + " min");
                return defaultValue;
            }
            return value;
        } catch (NumberFormatException e) {
            AMLog.logApplogAgentInfo(
                    "AMLuceneIndexUtil:: Invalid readInterval - defaulting to 2 min");
            return defaultValue;
        }
    }
    /**
     * Only an absolute `archivePath` is used. A blank or relative value falls back to
     * `<user.dir>/server/default`. Within this class the result is only logged by `indexFile`.
     */
    public static String getEffectiveArchivePath() {
        Properties cfg = indexConfig;
        String configured = cfg.getProperty("archivePath", "").trim();
        if (!configured.isEmpty()) {
            java.nio.file.Path p = java.nio.file.Paths.get(configured);
            if (p.isAbsolute()) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Archive path overridden to: " + configured);
                return configured;
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: archivePath '" + configured + "' is not absolute — ignoring, using default archive path");
        }
        return System.getProperty("user.dir") + java.io.File.separator + "server" + java.io.File.separator + "default";
    }
    /**
     * Order: persist `lastIndexedTime`, interrupt the loop, wait up to 10 s for it, then stop the
     * zip executor. An interrupt during the wait skips that last step.
     */
    private void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (lastIndexedTime > 0) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Shutdown - persisting lastIndexedTime=" + lastIndexedTime);
                persistLastIndexedTime(lastIndexedTime);
            }

            if (scheduler == null) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Shutdown - scheduler was never initialized, skipping");
                return;
            }
            scheduler.shutdownNow();
            try {
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing thread did not stop within 10 s");
                }
                ArchiveFile.shutdownZipExecutor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
    }
    /**
     * Loads every row, then forces `isDBUsed=false` and `isAPM=true` over any stored values.
     * Existing properties are not cleared first. A NULL name or value makes Properties throw, so
     * the method returns false and keeps the rows loaded so far.
     */
    public static Boolean populateApplogConfigurations() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONF_NAME, CONF_VALUE FROM Applog_Configurations");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                applogConfig.setProperty(rs.getString("CONF_NAME"), rs.getString("CONF_VALUE"));
            }
            applogConfig.setProperty("isDBUsed", "false");
            applogConfig.setProperty("isAPM",    "true");
            // Restores the persisted time. An unparsable value resets it to 0, and 0 makes the
            // shutdown hook skip persisting.
            String savedTime = applogConfig.getProperty(LAST_INDEXED_TIME_KEY);
            if (savedTime != null && !savedTime.isEmpty()) {
                try {
                    lastIndexedTime = Long.parseLong(savedTime);
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Restored lastIndexedTime=" + lastIndexedTime + " (" + new java.sql.Timestamp(lastIndexedTime) + ")");
                } catch (NumberFormatException nfe) {
                    lastIndexedTime = 0;
                }
            }
           com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error loading applog config: " + e.getMessage(), e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
   

    public static Properties getApplogConfig() {
        return applogConfig;
    }
    /**
     * Only these six keys are written, and absent keys are skipped. Memory is changed only after
     * the batch runs, so a failed batch leaves memory as it was. An UPDATE changes no row for a
     * key the table lacks, but memory still takes the value. Returns `applogConfig` in every case.
     */
    public static Properties updateApplogConfigurations(Map<String, Object> tempApplogConfig) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");

            String[] keys = {"retentionDays", "readInterval", "zipInterval", "enableEmailNotification", "actionID", "applogWarningThreshold"};
            for (String key : keys) {
            	addBatch(ps, tempApplogConfig, key);
            }
            AMConnectionPool.executeBatch(ps);
            for (String key : keys) {
                Object val =tempApplogConfig.get(key);
                if (val != null) {
                    applogConfig.setProperty(key, val.toString());
                }
            }
           com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
           // `retentionDays` and `zipInterval` also drive index settings, so they are passed on to
           // the index table as well.
           updateIndexConfigurations(tempApplogConfig);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error updating applog config: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return applogConfig;
    }

    /**
     * Adds one UPDATE row, with the value as parameter 1 and the key as parameter 2. A null value
     * adds nothing, so the stored value is left unchanged.
     */
    private static void addBatch(PreparedStatement ps, Map<String, Object> map, String key) throws Exception {
        Object val = map.get(key);
        if (val == null) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Config key '" + key + "' absent - skipping batch row");
            return;
        }
        ps.setString(1, val.toString());
        ps.setString(2, key);
        ps.addBatch();
    }
    /**
     * Loads the table, then inserts defaults for keys still missing. An insert failure is only
     * logged and the method still returns true. The defaults were already put into memory while
     * the batch was built, so memory then holds values the table lacks.
     */
    public static Boolean populateIndexConfigurations() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONF_NAME, CONF_VALUE FROM Apm_IndexConfigurations");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                indexConfig.setProperty(rs.getString("CONF_NAME"), rs.getString("CONF_VALUE"));
            }
            // The query statement is closed early and nulled so the outer `finally` does not close
            // it a second time.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null; ps = null;
            java.util.Map<String, String> defaults = new java.util.LinkedHashMap<>();
            defaults.put("archiveTime",        "7");
            defaults.put("maxBuffDocs",        "20");
            defaults.put("maxDocLimit",        "5");
            defaults.put("mergeFactor",        "10");
            defaults.put("archiveTime_Basic",  "7");
            defaults.put("maxBuffDocs_Basic",  "5000");
            defaults.put("maxDocLimit_Basic",  "3000");
            defaults.put("mergeFactor_Basic",  "20");
            defaults.put("indexPath",          "indexes");
            defaults.put("indexCleanupLimit",  "0");
            defaults.put("flushInitialDelay",  "10");
            defaults.put("flushScheduleTime",  "30");
            defaults.put("archiveTime_Correl",  "62");
            defaults.put("maxOpenIndexers",  "20");
            defaults.put("idleTimeoutMinutes",  "5");
            // An empty default, so `getEffectiveArchivePath` uses its built-in path until an
            // absolute one is configured.
            defaults.put("archivePath",         "");

            PreparedStatement insertPs = null;
            try {
                insertPs = AMConnectionPool.getPreparedStatement(
                        "INSERT INTO APM_INDEXCONFIGURATIONS (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
                boolean hasBatch = false;
                for (java.util.Map.Entry<String, String> entry : defaults.entrySet()) {
                    if (!indexConfig.containsKey(entry.getKey())) {
                        insertPs.setString(1, entry.getKey());
                        insertPs.setString(2, entry.getValue());
                        insertPs.addBatch();
                        indexConfig.setProperty(entry.getKey(), entry.getValue());
                        hasBatch = true;
                    }
                }
                if (hasBatch) AMConnectionPool.executeBatch(insertPs);
            } catch (Exception insertEx) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Default index config insert skipped: " + insertEx.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(insertPs);
            }

           com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error loading index config: "+e.getMessage(), e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    /**
     * Maps `retentionDays` to `indexCleanupLimit` and `zipInterval` to `archiveTime_Basic`. Memory
     * is set before the batch runs, so a failed batch leaves memory changed but the table not. The
     * return value is `applogConfig`.
     */
    public static Properties updateIndexConfigurations(Map<String, Object> tempApplogConfig) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE APM_INDEXCONFIGURATIONS SET CONF_VALUE = ? WHERE CONF_NAME = ?");
            Object retentionDays = tempApplogConfig.get("retentionDays");
            Object zipInterval   = tempApplogConfig.get("zipInterval");
            boolean hasBatch = false;
            if (retentionDays != null) {
                ps.setString(1, retentionDays.toString());
                ps.setString(2, "indexCleanupLimit");
                ps.addBatch();
                indexConfig.setProperty("indexCleanupLimit", retentionDays.toString());
                hasBatch = true;
            }
            if (zipInterval != null) {
                ps.setString(1, zipInterval.toString());
                ps.setString(2, "archiveTime_Basic");
                ps.addBatch();
                indexConfig.setProperty("archiveTime_Basic", zipInterval.toString());
                hasBatch = true;
            }
            if (hasBatch) AMConnectionPool.executeBatch(ps);
           com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error updating index config: "+e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return applogConfig;
    }


    public static long getLastIndexedTime() {
        return lastIndexedTime;
    }
    /**
     * A plain overwrite, not a maximum, so a later call with a smaller value replaces a larger
     * one.
     */
    public static void updateLastIndexedTime(long timeMillis) {
        lastIndexedTime = timeMillis;
    }
    /**
     * Reads the stored value and skips writing if it already matches. Otherwise it updates the
     * row, or inserts one if none exists. The SELECT is closed and nulled before the write
     * statement is created, so `finally` closes only the write statement.
     */
    private static void persistLastIndexedTime(long timeMillis) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONF_VALUE FROM Applog_Configurations WHERE CONF_NAME = ?");
            ps.setString(1, LAST_INDEXED_TIME_KEY);
            rs = AMConnectionPool.executeQuery(ps);
            String newValue = String.valueOf(timeMillis);
            if (rs.next()) {
                String existing = rs.getString("CONF_VALUE");
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null; ps = null;
                if (newValue.equals(existing)) {
                    return;
                }
                ps = AMConnectionPool.getPreparedStatement("UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");
                ps.setString(1, newValue);
                ps.setString(2, LAST_INDEXED_TIME_KEY);
            } else {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null; ps = null;
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO Applog_Configurations (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
                ps.setString(1, LAST_INDEXED_TIME_KEY);
                ps.setString(2, newValue);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error persisting lastIndexedTime: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
