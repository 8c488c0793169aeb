/*
 * Immutable options for extracting a 7z archive, produced by an AutoValue builder. builder()
 * supplies defaults for everything except the archive, the destination and the size limit. build()
 * makes the paths absolute, creates the destination and caps the extraction limit at the usable
 * space on the destination's file store. SevenZipArchiver.extract hands these values to the shared
 * extraction code.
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
public abstract class SevenZipExtract
    implements
    ExtractArchive<SevenZip>,
    SevenZip {

  /**
   * No default is set for maxExtractionLimitInBytes; build() fills it from disk space if it is
   * left unset.
   */
  static Builder builder() {
    return new AutoValue_SevenZipExtract.Builder()
        .entriesToInclude(Collections.emptyList())
        .entriesToExclude(Collections.emptyList())
        .noOfThreads(-1)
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

  public abstract int noOfThreads();

  @Override
  public abstract long maxExtractionLimitInBytes();

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public static abstract class Builder {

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

    /**
     * Half the common pool's parallelism, rounded down, for example 8 gives 4.
     */
    public Builder useHalfOfAvailableThreads() {
      return noOfThreads(ForkJoinPool.getCommonPoolParallelism() / 2);
    }

    public abstract Builder noOfThreads(int noOfThreads);

    /**
     * Converts the limit to bytes and clamps anything at or beyond Long.MAX_VALUE to that value,
     * so a huge unit cannot overflow the long.
     */
    public Builder maxExtractionLimit(long maxExtractionLimit, BinaryByteUnit byteUnit) {
      final Number bytes = BinaryByte.toBytes(maxExtractionLimit, byteUnit);
      return maxExtractionLimitInBytes(bytes.doubleValue() >= Long.MAX_VALUE ? Long.MAX_VALUE : bytes.longValue());
    }

    /**
     * Package-private, so callers set the limit only through the unit-aware method above.
     */
    abstract Builder maxExtractionLimitInBytes(long maxExtractionLimitInBytes);
    abstract long maxExtractionLimitInBytes();

    abstract SevenZipExtract autoBuild();

    public SevenZipExtract build() {
      // Paths are resolved against the working directory before the destination is created or
      // measured.
      archiveFile(archiveFile().toAbsolutePath());
      destination(destination().toAbsolutePath());
      final long diskSpace;
      try {
        // Creating the destination is a side effect of build(), needed because the file store of a
        // missing path cannot be queried. Any I/O failure is rethrown unchecked.
        Files.createDirectories(destination());
        diskSpace = Files.getFileStore(destination()).getUsableSpace();
      } catch (IOException e) {
        throw new UncheckedIOException("Exception occurred while retrieving diskSpace of destination path", e);
      }
      // The limit is the smaller of the requested limit and the usable space: asking for 10 GiB
      // with 4 GiB free stores 4 GiB. If no limit was set, reading it fails, and the catch stores
      // the usable space instead.
      try {
        maxExtractionLimitInBytes(Math.min(diskSpace, maxExtractionLimitInBytes()));
      } catch (Exception e) {
        maxExtractionLimitInBytes(diskSpace);
      }
      return autoBuild();
    }
  }

}
