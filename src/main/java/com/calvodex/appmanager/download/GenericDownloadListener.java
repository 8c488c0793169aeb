package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * General-purpose {@link ExternalDownloadFramework.DownloadLifecycleListener} driven by a {@link DownloadConfig}.
 *
 * <p>Handles two modes:
 * <ul>
 *   <li>{@link DownloadConfig.DownloadMode#DOWNLOAD_ONLY} — copy the downloaded file into
 *       {@code config.location} as {@code config.downloadFileName}</li>
 *   <li>{@link DownloadConfig.DownloadMode#DOWNLOAD_AND_UNZIP} — extract the zip to
 *       {@code config.location}</li>
 * </ul>
 */
public final class GenericDownloadListener implements ExternalDownloadFramework.DownloadLifecycleListener {

    private static final String LOG_PREFIX = "[GenericDownloadListener] ";

    private final DownloadConfig config;

    public GenericDownloadListener(DownloadConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("GenericDownloadListener: config must not be null");
        }
        this.config = config;
    }

    @Override
    public String getDownloadFileName() {
        return config.downloadFileName;
    }

    @Override
    public String resolveExtractionDir() {
        return config.location;
    }

    @Override
    public long getMinDiskSpaceBytes() {
        // Only positive config values override; zero or negative uses the interface default.
        return config.minDiskSpaceBytes > 0
                ? config.minDiskSpaceBytes
                : ExternalDownloadFramework.DownloadLifecycleListener.super.getMinDiskSpaceBytes();
    }

    @Override
    public long getMaxDownloadBytesPerSec() {
        return config.maxDownloadBytesPerSec > 0
                ? config.maxDownloadBytesPerSec
                : ExternalDownloadFramework.DownloadLifecycleListener.super.getMaxDownloadBytesPerSec();
    }

    @Override
    public boolean isMasSyncEnabled() {
        return config.syncToMas;
    }

    /**
     * Returns {@code true} if the locally persisted version is the same as or newer than
     * {@code remoteVersion}. Returns {@code false} when either version is missing.
     * Skips the download when local is newer to prevent a downgrade.
     */
    @Override
    public boolean isUpToDate(String remoteVersion) {
        // Local version comes from the framework's persisted record for this type name, not from
        // any file in the target location.
        String localVersion = ExternalDownloadFramework.getPersistedVersion(config.name);
        if (remoteVersion == null || remoteVersion.isEmpty()
                || localVersion == null || localVersion.isEmpty()) {
            // Missing versions force a download rather than skipping it.
            return false;
        }
        // ">= 0" also skips when the local version is newer, blocking downgrades.
        boolean upToDate = ExternalDownloadFramework.compareVersions(localVersion, remoteVersion) >= 0;
        if (upToDate && !localVersion.equals(remoteVersion)) {
            AMLog.extDownloadInfo(LOG_PREFIX + "isUpToDate | local version=" + localVersion
                    + " is newer than remote=" + remoteVersion + " | skipping to avoid downgrade"
                    + " | type=" + config.name);
        }
        return upToDate;
    }

    @Override
    public void onDownloadComplete(File downloadedFile) throws Exception {
        // Any mode other than DOWNLOAD_AND_UNZIP, including null, takes the copy branch.
        if (config.mode == DownloadConfig.DownloadMode.DOWNLOAD_AND_UNZIP) {
            ExternalDownloadFramework.extractZip(downloadedFile, config.location);
        } else {
            // The destination keeps the configured name regardless of the downloaded temp file's
            // name.
            File dest = new File(config.location, config.downloadFileName);
            if (dest.getParentFile() != null) {
                // mkdirs creates the location if absent; its result is not checked, so a failure
                // surfaces from Files.copy.
                dest.getParentFile().mkdirs();
            }
            // REPLACE_EXISTING lets a re-download overwrite the previous copy instead of throwing
            // FileAlreadyExistsException.
            Files.copy(downloadedFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
