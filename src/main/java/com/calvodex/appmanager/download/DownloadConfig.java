package com.calvodex.appmanager.download;

/**
 * Fluent configuration descriptor for a generic download-and-extract operation.
 *
 * <p>Pass an instance to {@link GenericDownloadListener}.
 *
 * <p>Example (DOWNLOAD_AND_UNZIP):
 * <pre>
 *   DownloadConfig cfg = DownloadConfig.builder("my-agent")
 *       .downloadFileName("my-agent.zip")
 *       .location("/opt/ama/agents/my-agent")
 *       .mode(DownloadConfig.DownloadMode.DOWNLOAD_AND_UNZIP)
 *       .minDiskSpaceBytes(200L * 1024 * 1024)
 *       .maxDownloadBytesPerSec(50_000_000L)
 *       .build();
 * </pre>
 *
 * <p>Example (DOWNLOAD_ONLY - single binary file):
 * <pre>
 *   DownloadConfig cfg = DownloadConfig.builder("ext-mon-tool")
 *       .downloadFileName("tool.jar")
 *       .location("/opt/ama/tools")
 *       .mode(DownloadConfig.DownloadMode.DOWNLOAD_ONLY)
 *       .build();
 * </pre>
 */
public final class DownloadConfig {

    /** Download mode. */
    public enum DownloadMode {
        /** Download zip, extract to location directory. */
        DOWNLOAD_AND_UNZIP,
        /** Download file, copy it into the location directory (no extraction). */
        DOWNLOAD_ONLY
    }

    // ── required ──────────────────────────────────────────────────────────────
    public final String name;              // package type name
    /**
     * Required; build() rejects null or blank, but the stored value is the untrimmed original.
     */
    public final String downloadFileName;  // asset filename to download

    // ── optional with defaults ────────────────────────────────────────────────
    public final DownloadMode mode;        // DOWNLOAD_ONLY | DOWNLOAD_AND_UNZIP (default)
    /**
     * Required despite the section heading; build() rejects null or blank values.
     */
    public final String location;          // target directory (required)
    public final boolean syncToMas;        // sync to MAS after update (default true)
    /**
     * Zero or negative means the listener falls back to the framework default, not "no check".
     */
    public final long minDiskSpaceBytes;   // free-disk pre-check floor in bytes
    /**
     * Bandwidth cap in bytes per second; zero or negative also defers to the framework default.
     */
    public final long maxDownloadBytesPerSec;

    private DownloadConfig(Builder b) {
        this.name                  = b.name;
        this.downloadFileName      = b.downloadFileName;
        this.mode                  = b.mode;
        this.location              = b.location;
        this.syncToMas             = b.syncToMas;
        this.minDiskSpaceBytes     = b.minDiskSpaceBytes;
        this.maxDownloadBytesPerSec = b.maxDownloadBytesPerSec;
    }

    /** Start building a config for the named package type. */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    // ──────────────────────────────────────────────────────────────────────────

    public static final class Builder {
        private final String name;
        private String downloadFileName;
        /**
         * Defaults apply when the setter is never called; passing null to mode() stores null and
         * selects the copy branch in GenericDownloadListener.
         */
        private DownloadMode mode                  = DownloadMode.DOWNLOAD_AND_UNZIP;
        private String location;
        private boolean syncToMas                  = true;
        private long minDiskSpaceBytes             = 0L;
        private long maxDownloadBytesPerSec        = 0L;

        private Builder(String name) {
            // Name is validated eagerly here so a blank type name fails at builder() rather than
            // at build().
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("DownloadConfig: name must not be empty");
            }
            // Stored trimmed, so "  x " and "x" name the same package type.
            this.name = name.trim();
        }

        /** Asset filename to download (e.g. "fso-agents.zip"). Required. */
        public Builder downloadFileName(String v)              { this.downloadFileName = v; return this; }

        /** Download mode. Default: {@link DownloadMode#DOWNLOAD_AND_UNZIP}. */
        public Builder mode(DownloadMode v)                    { this.mode = v; return this; }

        /** Target directory: extraction directory for UNZIP; destination directory for DOWNLOAD_ONLY. Required. */
        public Builder location(String v)                      { this.location = v; return this; }

        /** Sync to MAS after a successful update. Default: true. */
        public Builder syncToMas(boolean v)                    { this.syncToMas = v; return this; }

        /** Minimum free disk space in bytes before download begins (0 = listener default). */
        public Builder minDiskSpaceBytes(long v)               { this.minDiskSpaceBytes = v; return this; }

        /** Bandwidth cap in bytes/sec (0 = listener default). */
        public Builder maxDownloadBytesPerSec(long v)          { this.maxDownloadBytesPerSec = v; return this; }

        /**
         * Only downloadFileName and location are checked; mode and numeric limits are accepted as
         * given, including negatives.
         */
        public DownloadConfig build() {
            if (downloadFileName == null || downloadFileName.trim().isEmpty()) {
                throw new IllegalArgumentException("DownloadConfig: downloadFileName must not be empty");
            }
            if (location == null || location.trim().isEmpty()) {
                throw new IllegalArgumentException("DownloadConfig: location must not be empty");
            }
            return new DownloadConfig(this);
        }
    }
}
