/*
 * Holds an immutable description of one zip extraction job, made with a builder that sets defaults
 * and finishes the request in build(). build() turns both paths absolute and creates the
 * destination directory. It then caps maxExtractionLimitInBytes at the usable space of the
 * destination's file store, so the built value always carries a limit no larger than the free
 * space at build time.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.google.auto.value.AutoValue;
import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByte;
import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByteUnit;
import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import org.jetbrains.annotations.ApiStatus;

@AutoValue
public abstract class ZipExtract implements ExtractArchive<Zip>, Zip {

    /**
     * No default is set for the extraction limit; build() supplies it from disk space when the
     * caller does not. archiveFile and destination must be set, or their builder getters throw in
     * build().
     */
    static Builder builder() {
        return new $AutoValue_ZipExtract.Builder().entriesToInclude(Collections.emptyList())
                .entriesToExclude(Collections.emptyList()).noOfThreads(-1)
                .entriesToIncludeRecursively(Collections.emptyList())
                .entriesToExcludeRecursively(Collections.emptyList())
                .enableVerboseOption(false)
                .ignoreWarningsWhileReadingFileSize(false);
    }

    public abstract boolean enableVerboseOption();

    @Override
    public abstract Path archiveFile();

    @Override
    public abstract Path destination();

    @Override
    public abstract List<String> entriesToInclude();

    @Override
    @ApiStatus.Experimental
    public abstract boolean ignoreWarningsWhileReadingFileSize();

    @Override
    @Nullable
    public abstract char[] password();

    public abstract List<String> entriesToExclude();

    public abstract List<String> entriesToIncludeRecursively();

    public abstract List<String> entriesToExcludeRecursively();

    public abstract int noOfThreads(); // threads

    /**
     * Never above the destination's usable space as measured when build() ran.
     */
    @Override
    public abstract long maxExtractionLimitInBytes();

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder archiveFile(Path archiveFile);

        abstract Path archiveFile();

        public abstract Builder enableVerboseOption(boolean enableVerboseOption);

        public abstract Builder entriesToInclude(List<String> entriesToInclude);

        public abstract Builder entriesToExclude(List<String> entriesToExclude);

        public abstract Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively);

        public abstract Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively);

        @Nullable
        public abstract Builder password(char[] password);

        public Builder password(@Nullable String password) {
            return password(password == null ? null : password.toCharArray());
        }

        @ApiStatus.Experimental
        public abstract Builder ignoreWarningsWhileReadingFileSize(boolean ignoreWarningsWhileReadingFileSize);

        public abstract Builder destination(Path destination);

        abstract Path destination();

        public Builder useHalfOfAvailableThreads() {
            return noOfThreads(ForkJoinPool.getCommonPoolParallelism() / 2);
        }

        public abstract Builder noOfThreads(int noOfThreads);

        /**
         * Goes through BigDecimal so large results do not wrap: 2 GIBIBYTES gives 2147483648,
         * while 8192 PEBIBYTES is 2^63, one past Long.MAX_VALUE, and is clamped to Long.MAX_VALUE.
         */
        public Builder maxExtractionLimit(long maxExtractionLimit, BinaryByteUnit byteUnit) {
            final Number bytes = BinaryByte.toBytes(maxExtractionLimit, byteUnit);
            return maxExtractionLimitInBytes(bytes.doubleValue() >= Long.MAX_VALUE ? Long.MAX_VALUE : bytes.longValue());
        }

        /**
         * Package-private, so outside callers set the limit only through the unit-based method
         * above.
         */
        abstract Builder maxExtractionLimitInBytes(long maxExtractionLimitInBytes);

        abstract long maxExtractionLimitInBytes();

        abstract ZipExtract autoBuild();

        public ZipExtract build() {
            archiveFile(archiveFile().toAbsolutePath());
            destination(destination().toAbsolutePath());
            final long diskSpace;
            try {
                // The directory has to exist before getFileStore can be called on it, so build()
                // creates it even if extraction never runs.
                Files.createDirectories(destination());
                diskSpace = Files.getFileStore(destination()).getUsableSpace();
            } catch (IOException e) {
                throw new UncheckedIOException("Exception occurred while retrieving diskSpace of destination path", e);
            }
            try {
                // If no limit was set, the builder getter throws IllegalStateException and the
                // catch falls back to the full usable space. Otherwise the smaller value wins: a
                // 10 GiB limit with 4 GiB free becomes 4 GiB.
                maxExtractionLimitInBytes(Math.min(diskSpace, maxExtractionLimitInBytes()));
            } catch (Exception ignore) {
                maxExtractionLimitInBytes(diskSpace);
            }
            return autoBuild();
        }
    }
}
