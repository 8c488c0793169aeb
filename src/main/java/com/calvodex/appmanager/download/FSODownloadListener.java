package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FSO-specific {@link ExternalDownloadFramework.DownloadLifecycleListener}.
 *
 * <p><b>Config defaults:</b>
 * <ul>
 *   <li>{@link #MIN_DISK_SPACE_BYTES} — 700 MB pre-check floor</li>
 *   <li>{@link #MAX_DOWNLOAD_BYTES_PER_SEC} — 50,000,000 bytes/sec bandwidth cap</li>
 * </ul>
 *
 * <p><b>Rollback strategy (implemented in onDownloadComplete):</b>
 * <ol>
 *   <li>If FSO/latest already exists, rotate it to a version-named folder
 *       (e.g. FSO/1.0.0/) so it becomes the rollback point.</li>
 *   <li>Extract the new zip into the extraction directory.</li>
 *   <li>If extraction fails, rename the version-named rollback folder back to
 *       FSO/latest/ so the previous state is restored.</li>
 *   <li>Before each rotation, once two or more version-named folders exist, all but the
 *       newest are deleted to prevent unbounded disk growth.</li>
 * </ol>
 * The active version is always read from FSO/latest/version.properties.
 */
public class FSODownloadListener implements ExternalDownloadFramework.DownloadLifecycleListener {

    private static final String LOG_PREFIX = "[FSODownloadListener] ";

    /** Type name of the FSO package. */
    public static final String FSO_ROW_NAME              = "FSO-Agent";

    /** ZIP filename of the FSO package. */
    public static final String ZIP_NAME                  = "fso-agents.zip";

    /** Extraction directory — &lt;user.dir&gt;/resources. */
    public static final String EXTRACTION_DIR            =
            System.getProperty("user.dir") + File.separator + "resources";

    /** Minimum free disk space required before download begins: 700 MB. */
    public static final long   MIN_DISK_SPACE_BYTES      = 700L * 1024 * 1024;

    /** Maximum download bandwidth: 50,000,000 bytes/sec. */
    public static final long MAX_DOWNLOAD_BYTES_PER_SEC = 50_000_000L;

    /** Path of FSO/latest/version.properties, used in log messages. */
    private static final String VERSION_FILE_PATH =
            EXTRACTION_DIR + File.separator + "FSO" + File.separator + "latest" + File.separator + "version.properties";

    /** Properties key for the version string in version.properties. */
    private static final String VERSION_FILE_KEY  = "fso.version";

    /** Number of version-named FSO folders at which pruning starts. */
    private static final int MAX_FALLBACK_VERSIONS = 2;

    /** Number of rename attempts before giving up. */
    private static final int  RENAME_MAX_ATTEMPTS    = 3;

    /** Delay between rename attempts in milliseconds. */
    private static final long RENAME_RETRY_DELAY_MS  = 1000L;

    /**
     * Lock guarding the FSO package folders. Any code touching FSO/latest should acquire
     * this lock to prevent a concurrent rotation (in {@link #onDownloadComplete}) from
     * moving files mid-read.
     */
    public static final ReentrantLock FSO_PACKAGE_LOCK = new ReentrantLock();

    private static final String VERSION_FILE_NAME = "version.properties";

    @Override
    public String getDownloadFileName() {
        return ZIP_NAME;
    }

    @Override
    public String resolveExtractionDir() {
        return EXTRACTION_DIR;
    }

    @Override
    public long getMinDiskSpaceBytes() {
        return MIN_DISK_SPACE_BYTES;
    }

    @Override
    public long getMaxDownloadBytesPerSec() {
        return MAX_DOWNLOAD_BYTES_PER_SEC;
    }

    /**
     * Returns {@code true} if the locally installed FSO version is already the latest.
     *
     * <p>If {@code localVersion >= remoteVersion}, downloading would replace an equal or newer
     * local version, so the download is skipped (this also blocks downgrades).
     *
     * @param remoteVersion latest published version
     * @return {@code true} if download should be skipped (local is already up to date or newer)
     */
    @Override
    public boolean isUpToDate(String remoteVersion) {
        String localVersion = readLocalVersion();
        if (remoteVersion == null || remoteVersion.isEmpty()
                || localVersion == null || localVersion.isEmpty()) {
            return false;   // cannot compare — let download proceed
        }
        boolean upToDate = ExternalDownloadFramework.compareVersions(localVersion, remoteVersion) >= 0;
        if (upToDate && !localVersion.equals(remoteVersion)) {
            AMLog.extDownloadInfo(LOG_PREFIX + "isUpToDate | local version=" + localVersion
                    + " is newer than remote=" + remoteVersion + " | skipping to avoid downgrade"
                    + " | type=" + FSO_ROW_NAME);
        }
        return upToDate;
    }

    @Override
    public void onDownloadComplete(File downloadedFile) throws Exception {

        // Held across rotation, extraction and rollback so readers of FSO/latest never see it
        // half-moved.
        FSO_PACKAGE_LOCK.lock();
        try {
            // rotateLatestToFallback() does nothing when FSO/latest is absent (first-time install).
            File rollbackDir          = new File(EXTRACTION_DIR, "FSO");
            File latestDir          = new File(rollbackDir, "latest");
            // Read before rotation, because afterwards FSO/latest no longer exists and
            // readLocalVersion would return null; the rollback folder name depends on it.
            String currentVersion = readLocalVersion();
            // Throws if the rename fails, leaving FSO/latest in place and skipping extraction.
            boolean rotated         = rotateLatestToFallback();

            try {
                // Extracts into the resources directory; the zip is expected to recreate
                // FSO/latest itself.
                ExternalDownloadFramework.extractZip(downloadedFile, resolveExtractionDir());
            } catch (Exception e) {
                // Extraction failed — restore FSO/latest from the version-named rollback folder we just made
                if (rotated) {
                    File fallback = new File(rollbackDir, currentVersion);
                    // A partial FSO/latest left by the failed extraction is removed before the
                    // rollback folder is restored.
                    if (fallback.exists()) {
                        if (latestDir.exists()) {
                            deleteDirectory(latestDir);
                        }
                        if (!renameWithRetry(fallback, latestDir)) {
                            AMLog.extDownloadFatal(LOG_PREFIX + "onDownloadComplete"
                                    + " | extraction failed AND rollback of "
                                    + fallback.getAbsolutePath() + " -> " + latestDir.getAbsolutePath()
                                    + " also failed | FSO/latest is currently missing");
                        }
                    }
                }
                // Rethrown after rollback so the framework still sees the failure.
                throw e;
            }
        } finally {
            FSO_PACKAGE_LOCK.unlock();
        }
    }
    /**
     * No-op.
     */
    @Override
    public void onSuccess(String version) {}

    /**
     * Determines whether the given directory under FSO/ is a version-named package backup
     * (e.g. {@code FSO/1.0.0/}), as distinct from the active {@code FSO/latest/} directory
     * or any other non-package entry.
     *
     * <p>Discrimination criteria:
     * <ol>
     *   <li>It must be a directory whose name is not {@code "latest"}.</li>
     *   <li>It must contain a {@code version.properties} file.</li>
     * </ol>
     */
    private static boolean isPackageBackup(File dir) {
        // Requiring version.properties keeps unrelated folders under FSO/ from being pruned.
        return dir.isDirectory()
                && !"latest".equals(dir.getName())
                && new File(dir, VERSION_FILE_NAME).isFile();
    }

    /**
     * Renames FSO/latest to a folder named after its current version, after pruning old backups.
     *
     * @return {@code true} if FSO/latest was rotated, {@code false} if there was nothing to rotate
     * @throws IllegalStateException if the rename fails after all attempts
     */
    private boolean rotateLatestToFallback() throws Exception {
        File fsoDir = new File(EXTRACTION_DIR, "FSO");
        File latestDir = new File(fsoDir, "latest");
        if (!latestDir.exists()) {
            return false;
        }
        // No readable version means no folder name, so FSO/latest is left untouched and extraction
        // overwrites it in place.
        String currentVersion = readLocalVersion();
        if (currentVersion == null || currentVersion.isEmpty()) {
            return false;
        }
        // Pruning runs first, so after rotation at most two backups exist: the newest previous one
        // and the one just created.
        pruneVersionedDirs(fsoDir);
        File target = new File(fsoDir, currentVersion);
        // A leftover folder with the same version would make renameTo fail, so it is removed
        // first.
        if (target.exists()) {
            deleteDirectory(target);
        }
        if (!renameWithRetry(latestDir, target)) {
            throw new IllegalStateException("Failed to rotate FSO/latest -> FSO/" + currentVersion
                    + " after " + RENAME_MAX_ATTEMPTS + " attempts");
        }
        return true;
    }

    /**
     * Attempts {@code src.renameTo(dest)} up to {@value #RENAME_MAX_ATTEMPTS} times with
     * a {@value #RENAME_RETRY_DELAY_MS} ms sleep between attempts.
     *
     * @return {@code true} if the rename succeeded, {@code false} after all attempts failed
     * @throws InterruptedException if the current thread is interrupted while sleeping
     */
    public static boolean renameWithRetry(File src, File dest) throws InterruptedException {
        for (int i = 1; i <= RENAME_MAX_ATTEMPTS; i++) {
            // renameTo can fail transiently, e.g. while files are held open, hence the retries.
            if (src.renameTo(dest)) {
                return true;
            }
            AMLog.extDownloadDebug(LOG_PREFIX + "renameWithRetry | attempt " + i + "/" + RENAME_MAX_ATTEMPTS
                    + " failed | src=" + src.getAbsolutePath() + " | dest=" + dest.getAbsolutePath());
            // No sleep after the last attempt; worst case is 2 seconds of waiting for 3 attempts.
            if (i < RENAME_MAX_ATTEMPTS) {
                Thread.sleep(RENAME_RETRY_DELAY_MS);
            }
        }
        return false;
    }

    /**
     * Prunes version-named sub-directories under FSO/ (everything except FSO/latest/).
     * <p>
     * When at least {@value #MAX_FALLBACK_VERSIONS} exist, they are sorted by folder name in
     * descending order (numerically when the names are numbers, lexically otherwise) and all
     * but the first are deleted.
     */
    private void pruneVersionedDirs(File fsoDir) {
        File[] versioned = fsoDir.listFiles(FSODownloadListener::isPackageBackup);
        // With a single backup nothing is deleted, so rotation may add a second one.
        if (versioned == null || versioned.length < MAX_FALLBACK_VERSIONS) return;             // nothing to prune; we allow creating a new dir
        Arrays.sort(versioned, (a, b) -> {
            try {
                // If either name is not a plain integer the whole comparison falls back to lexical
                // order; for names like "1.0.0" and "2.0.0" that keeps "2.0.0", but "10.0.0" sorts
                // below "9.0.0".
                return Long.compare(Long.parseLong(b.getName()), Long.parseLong(a.getName())); // descending
            } catch (NumberFormatException e) {
                return b.getName().compareTo(a.getName());                                     // fallback: lexical descending
            }
        });
        // Keep index 0, delete the rest
        for (int i = 1; i < versioned.length; i++) {
            // Delete results are ignored; a folder that fails to delete simply remains.
            deleteDirectory(versioned[i]);
        }
    }

    /**
     * Recursively deletes a directory and all its contents.
     */
    private void deleteDirectory(File dir) {
        // Files and subfolders are removed first because File.delete only removes empty
        // directories.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    /**
     * Reads the version string from FSO/latest/version.properties.
     * Returns null on any failure.
     */
    private String readLocalVersion() {
        try {
            // Resolved through the secure-folder helper, while logs report VERSION_FILE_PATH; the
            // two are assumed to name the same file.
            File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_FSO_FOLDER, "latest"+ File.separator + VERSION_FILE_NAME);
            if (!f.exists()) {
                return null;
            }
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(f.toPath())) {
                p.load(in);
            }
            // A blank or missing fso.version is reported as null, the same as a missing file.
            String v = p.getProperty(VERSION_FILE_KEY, "").trim();
            return v.isEmpty() ? null : v;
        } catch (Exception e) {
            AMLog.extDownloadDebug(LOG_PREFIX + "readLocalVersion failed | path=" + VERSION_FILE_PATH
                    + " | " + e.getMessage());
            return null;
        }
    }
}
