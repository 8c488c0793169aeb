/*
 * Immutable options for creating a 7z archive, produced by an AutoValue builder. builder() fills
 * defaults, and build() checks and normalizes the values before creating the object: it checks the
 * extension, settles how the base directory is included, turns off header encryption when
 * appending to an existing archive and makes the paths absolute. SevenZipArchiver.compress reads
 * the result and turns each value into a 7z command-line switch.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.google.auto.value.AutoValue;
import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

@AutoValue
public abstract class SevenZipCompress
    implements
    CompressArchive<SevenZip>,
    SevenZip {

  /**
   * Compression methods; each name is written as-is after "-m0=".
   */
  public enum Method {
    LZMA2,
    LZMA,
    PPMd,
    BZip2,
    Copy,
  }

  @RequiredArgsConstructor
  @Getter
  @Accessors(fluent = true)
  public enum Level {
    Store(0),
    Fastest(1),
    Fast(3),
    Normal(5),
    Maximum(7),
    Ultra(9);

    private final int level;
  }

  /**
   * -1 for threads and memory means that switch is omitted from the command. Entries default to
   * empty lists, base directory inclusion to ENTIRE, header encryption to on and verbose output to
   * off.
   */
  static Builder builder() {
    return new AutoValue_SevenZipCompress.Builder()
        .noOfThreads(-1)
        .memoryPercentage(-1)
        .baseDirInclusion(BaseDirInclusion.ENTIRE)
        .entriesToInclude(Collections.emptyList())
        .method(Method.LZMA2)
        .level(Level.Normal)
        .entriesToExclude(Collections.emptyList())
        .encryptHeader(true)
        .enableVerboseOption(false)
        .entriesToIncludeRecursively(Collections.emptyList())
        .entriesToExcludeRecursively(Collections.emptyList());
  }

  public abstract boolean enableVerboseOption();

  @Override
  public abstract Path archiveFile();

  @Override
  public abstract Path baseDirectory();

  @Override
  public abstract BaseDirInclusion baseDirInclusion();

  @Override
  public abstract List<String> entriesToInclude();

  @Override
  @Nullable
  public abstract char[] password();

  public abstract List<String> entriesToExclude();

  public abstract List<String> entriesToIncludeRecursively();

  public abstract List<String> entriesToExcludeRecursively();

  public abstract Method method();

  public abstract Level level();

  public abstract int noOfThreads();

  public abstract int memoryPercentage();

  public abstract boolean encryptHeader();

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public static abstract class Builder {

    public abstract Builder archiveFile(Path archiveFile);
    abstract Path archiveFile();

    public abstract Builder enableVerboseOption(boolean enableVerboseOption);

    public abstract Builder baseDirectory(Path baseDirectory);
    abstract Path baseDirectory();

    public abstract Builder baseDirInclusion(BaseDirInclusion baseDirInclusion);
    abstract BaseDirInclusion baseDirInclusion();

    /**
     * Takes a primitive boolean, matching the property type.
     */
    public abstract Builder encryptHeader(boolean encryptHeader);

    public abstract Builder entriesToInclude(List<String> entriesToInclude);
    abstract List<String> entriesToInclude();

    public abstract Builder entriesToExclude(List<String> entriesToExclude);

    public abstract Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively);
    abstract List<String> entriesToIncludeRecursively();

    public abstract Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively);

    public abstract Builder method(Method method);

    public abstract Builder level(Level level);

    /**
     * Half the common pool's parallelism, rounded down: with a parallelism of 8 this gives
     * "-mmt=4".
     */
    public Builder useHalfOfAvailableThreads() {
      return noOfThreads(ForkJoinPool.getCommonPoolParallelism() / 2);
    }

    public abstract Builder noOfThreads(int noOfThreads);

    /**
     * Plain builder state that is only read in build() and never stored in the built value; it
     * defaults to checking the extension.
     */
    private boolean validateExtension = true;

    public Builder validateExtension(boolean validate) {
      this.validateExtension = validate;
      return this;
    }

    /**
     * Stored as 50, which the archiver sends as "-mmemuse=p50".
     */
    public Builder useHalfOfAvailableMemory() {
      return memoryPercentage(50);
    }

    public abstract Builder memoryPercentage(int memoryPercentage);

    public abstract Builder password(@Nullable char[] password);

    /**
     * Converts a String to a char array; null stays null, meaning no password.
     */
    public Builder password(@Nullable String password) {
      return password(password == null ? null : password.toCharArray());
    }

    abstract SevenZipCompress autoBuild();

    public SevenZipCompress build() {
      // Checks the extension on the path as given: "out.7z" passes, while "out.zip" throws unless
      // validateExtension(false) was called.
      if (validateExtension && !String.valueOf(archiveFile()).endsWith(".7z")) {
        throw new IllegalArgumentException("Unsupported format. use 7z extension or don't validate extension using validateExtension(false)");
      }
      // With no entries, SELECTIVE is rejected because it would have nothing to select. Any listed
      // entry, plain or recursive, forces SELECTIVE and overrides a caller's ENTIRE or ONLY_FILES.
      if (entriesToInclude().isEmpty() && entriesToIncludeRecursively().isEmpty()) {
        if (baseDirInclusion().equals(BaseDirInclusion.SELECTIVE) && entriesToInclude().isEmpty() && entriesToIncludeRecursively().isEmpty()) {
          throw new IllegalArgumentException("Entries needed for Base directory inclusion SELECTIVE");
        }
      } else {
        baseDirInclusion(BaseDirInclusion.SELECTIVE);
      }
      // When the archive already exists, header encryption is forced off, overriding
      // encryptHeader(true).
      if (Files.exists(archiveFile())) {
        encryptHeader(false);
      }
      // Paths are made absolute against the current working directory, so the built value does not
      // depend on where the command is later run.
      archiveFile(archiveFile().toAbsolutePath());
      baseDirectory(baseDirectory().toAbsolutePath());
      return autoBuild();
    }
  }

}
