/*
 * Holds one immutable set of zip extraction settings, plus a builder for them. The constructor
 * rejects null for the two paths and the four entry lists and stores every argument as passed, and
 * the accessors hand those same objects back. equals and hashCode cover all eleven properties and
 * compare the password char array by content. Builder collects values one call at a time. It marks
 * the four primitive properties in a bitmask and treats null as unset for the rest. autoBuild will
 * not construct the AutoValue_ZipExtract subclass until everything but the password is present,
 * and toBuilder goes the other way by seeding a Builder from an existing instance.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;

abstract class $AutoValue_ZipExtract extends ZipExtract {

  private final boolean enableVerboseOption;

  private final Path archiveFile;

  private final Path destination;

  private final List<String> entriesToInclude;

  private final boolean ignoreWarningsWhileReadingFileSize;

  /**
   * This is the one property allowed to be null: the constructor and the builder store it without
   * a check, and autoBuild never reports it as missing.
   */
  @Nullable
  private final char[] password;

  private final List<String> entriesToExclude;

  private final List<String> entriesToIncludeRecursively;

  private final List<String> entriesToExcludeRecursively;

  /**
   * The constructor and builder take this as given and check no range, so zero or a negative count
   * passes through unchanged.
   */
  private final int noOfThreads;

  private final long maxExtractionLimitInBytes;

  /**
   * Null checks run in parameter order, so when several arguments are null the
   * NullPointerException names the first of them; for example, archiveFile is reported before
   * destination.
   */
  $AutoValue_ZipExtract(
      boolean enableVerboseOption,
      Path archiveFile,
      Path destination,
      List<String> entriesToInclude,
      boolean ignoreWarningsWhileReadingFileSize,
      @Nullable char[] password,
      List<String> entriesToExclude,
      List<String> entriesToIncludeRecursively,
      List<String> entriesToExcludeRecursively,
      int noOfThreads,
      long maxExtractionLimitInBytes) {
    this.enableVerboseOption = enableVerboseOption;
    if (archiveFile == null) {
      throw new NullPointerException("Null archiveFile");
    }
    this.archiveFile = archiveFile;
    if (destination == null) {
      throw new NullPointerException("Null destination");
    }
    this.destination = destination;
    if (entriesToInclude == null) {
      throw new NullPointerException("Null entriesToInclude");
    }
    this.entriesToInclude = entriesToInclude;
    this.ignoreWarningsWhileReadingFileSize = ignoreWarningsWhileReadingFileSize;
    this.password = password;
    if (entriesToExclude == null) {
      throw new NullPointerException("Null entriesToExclude");
    }
    this.entriesToExclude = entriesToExclude;
    if (entriesToIncludeRecursively == null) {
      throw new NullPointerException("Null entriesToIncludeRecursively");
    }
    this.entriesToIncludeRecursively = entriesToIncludeRecursively;
    if (entriesToExcludeRecursively == null) {
      throw new NullPointerException("Null entriesToExcludeRecursively");
    }
    this.entriesToExcludeRecursively = entriesToExcludeRecursively;
    this.noOfThreads = noOfThreads;
    this.maxExtractionLimitInBytes = maxExtractionLimitInBytes;
  }

  @Override
  public boolean enableVerboseOption() {
    return enableVerboseOption;
  }

  @Override
  public Path archiveFile() {
    return archiveFile;
  }

  @Override
  public Path destination() {
    return destination;
  }

  @Override
  public List<String> entriesToInclude() {
    return entriesToInclude;
  }

  @ApiStatus.Experimental
  @Override
  public boolean ignoreWarningsWhileReadingFileSize() {
    return ignoreWarningsWhileReadingFileSize;
  }

  @Nullable
  @Override
  public char[] password() {
    return password;
  }

  @Override
  public List<String> entriesToExclude() {
    return entriesToExclude;
  }

  @Override
  public List<String> entriesToIncludeRecursively() {
    return entriesToIncludeRecursively;
  }

  @Override
  public List<String> entriesToExcludeRecursively() {
    return entriesToExcludeRecursively;
  }

  @Override
  public int noOfThreads() {
    return noOfThreads;
  }

  @Override
  public long maxExtractionLimitInBytes() {
    return maxExtractionLimitInBytes;
  }

  /**
   * Renders all eleven properties in declaration order under the label ZipExtract. The char array
   * goes through Arrays.toString, so its elements appear rather than an array identity, and a null
   * array prints as null.
   */
  @Override
  public String toString() {
    return "ZipExtract{"
        + "enableVerboseOption=" + enableVerboseOption + ", "
        + "archiveFile=" + archiveFile + ", "
        + "destination=" + destination + ", "
        + "entriesToInclude=" + entriesToInclude + ", "
        + "ignoreWarningsWhileReadingFileSize=" + ignoreWarningsWhileReadingFileSize + ", "
        + "password=" + Arrays.toString(password) + ", "
        + "entriesToExclude=" + entriesToExclude + ", "
        + "entriesToIncludeRecursively=" + entriesToIncludeRecursively + ", "
        + "entriesToExcludeRecursively=" + entriesToExcludeRecursively + ", "
        + "noOfThreads=" + noOfThreads + ", "
        + "maxExtractionLimitInBytes=" + maxExtractionLimitInBytes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ZipExtract can equal this one, not just this class, because the other side is read only
    // through its accessors.
    if (o instanceof ZipExtract) {
      ZipExtract that = (ZipExtract) o;
      // Booleans and numbers compare with ==, paths and lists with equals, and the password with
      // Arrays.equals, so arrays holding the same chars match and two nulls match. When the other
      // object is also this class, its password field is read directly instead of through
      // password().
      return this.enableVerboseOption == that.enableVerboseOption()
          && this.archiveFile.equals(that.archiveFile())
          && this.destination.equals(that.destination())
          && this.entriesToInclude.equals(that.entriesToInclude())
          && this.ignoreWarningsWhileReadingFileSize == that.ignoreWarningsWhileReadingFileSize()
          && Arrays.equals(this.password, (that instanceof $AutoValue_ZipExtract) ? ((
              $AutoValue_ZipExtract) that).password : that.password())
          && this.entriesToExclude.equals(that.entriesToExclude())
          && this.entriesToIncludeRecursively.equals(that.entriesToIncludeRecursively())
          && this.entriesToExcludeRecursively.equals(that.entriesToExcludeRecursively())
          && this.noOfThreads == that.noOfThreads()
          && this.maxExtractionLimitInBytes == that.maxExtractionLimitInBytes();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash, so reordering the steps changes every hash. The password uses
    // Arrays.hashCode to stay consistent with the Arrays.equals check in equals.
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= enableVerboseOption ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= archiveFile.hashCode();
    h$ *= 1000003;
    h$ ^= destination.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToInclude.hashCode();
    h$ *= 1000003;
    h$ ^= ignoreWarningsWhileReadingFileSize ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(password);
    h$ *= 1000003;
    h$ ^= entriesToExclude.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToIncludeRecursively.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToExcludeRecursively.hashCode();
    h$ *= 1000003;
    h$ ^= noOfThreads;
    h$ *= 1000003;
    // Folds the long's high 32 bits into its low 32 bits, as Long.hashCode does. For 4294967301
    // (2^32 + 5) the high part is 1, 1 XOR 5 is 4, and the int cast keeps 4.
    h$ ^= (int) ((maxExtractionLimitInBytes >>> 32) ^ maxExtractionLimitInBytes);
    return h$;
  }

  @Override
  public ZipExtract.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Reference properties other than password count as unset while null. Their setters throw
   * NullPointerException on null, so only a Builder made by the no-argument constructor can still
   * hold them as null.
   */
  static class Builder extends ZipExtract.Builder {
    private boolean enableVerboseOption;
    private Path archiveFile;
    private Path destination;
    private List<String> entriesToInclude;
    private boolean ignoreWarningsWhileReadingFileSize;
    private char[] password;
    private List<String> entriesToExclude;
    private List<String> entriesToIncludeRecursively;
    private List<String> entriesToExcludeRecursively;
    private int noOfThreads;
    private long maxExtractionLimitInBytes;
    /**
     * Records which primitive properties have been given, since they have no null to mean unset:
     * bit 1 is enableVerboseOption, 2 is ignoreWarningsWhileReadingFileSize, 4 is noOfThreads and
     * 8 is maxExtractionLimitInBytes, so 15 means all four are set.
     */
    private byte set$0;
    Builder() {
    }
    /**
     * Copies every property from source, including its password reference, and sets the mask to 15
     * because all four primitive properties now hold values taken from source.
     */
    Builder(ZipExtract source) {
      this.enableVerboseOption = source.enableVerboseOption();
      this.archiveFile = source.archiveFile();
      this.destination = source.destination();
      this.entriesToInclude = source.entriesToInclude();
      this.ignoreWarningsWhileReadingFileSize = source.ignoreWarningsWhileReadingFileSize();
      this.password = source.password();
      this.entriesToExclude = source.entriesToExclude();
      this.entriesToIncludeRecursively = source.entriesToIncludeRecursively();
      this.entriesToExcludeRecursively = source.entriesToExcludeRecursively();
      this.noOfThreads = source.noOfThreads();
      this.maxExtractionLimitInBytes = source.maxExtractionLimitInBytes();
      set$0 = (byte) 15;
    }
    @Override
    public ZipExtract.Builder enableVerboseOption(boolean enableVerboseOption) {
      this.enableVerboseOption = enableVerboseOption;
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ZipExtract.Builder archiveFile(Path archiveFile) {
      if (archiveFile == null) {
        throw new NullPointerException("Null archiveFile");
      }
      this.archiveFile = archiveFile;
      return this;
    }

    @Override
    Path archiveFile() {
      if (archiveFile == null) {
        throw new IllegalStateException("Property \"archiveFile\" has not been set");
      }
      return archiveFile;
    }

    @Override
    public ZipExtract.Builder destination(Path destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }

    @Override
    Path destination() {
      if (destination == null) {
        throw new IllegalStateException("Property \"destination\" has not been set");
      }
      return destination;
    }

    @Override
    public ZipExtract.Builder entriesToInclude(List<String> entriesToInclude) {
      if (entriesToInclude == null) {
        throw new NullPointerException("Null entriesToInclude");
      }
      this.entriesToInclude = entriesToInclude;
      return this;
    }

    @Override
    public ZipExtract.Builder ignoreWarningsWhileReadingFileSize(boolean ignoreWarningsWhileReadingFileSize) {
      this.ignoreWarningsWhileReadingFileSize = ignoreWarningsWhileReadingFileSize;
      set$0 |= (byte) 2;
      return this;
    }

    @Override
    public ZipExtract.Builder password(char[] password) {
      this.password = password;
      return this;
    }

    @Override
    public ZipExtract.Builder entriesToExclude(List<String> entriesToExclude) {
      if (entriesToExclude == null) {
        throw new NullPointerException("Null entriesToExclude");
      }
      this.entriesToExclude = entriesToExclude;
      return this;
    }

    @Override
    public ZipExtract.Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively) {
      if (entriesToIncludeRecursively == null) {
        throw new NullPointerException("Null entriesToIncludeRecursively");
      }
      this.entriesToIncludeRecursively = entriesToIncludeRecursively;
      return this;
    }

    @Override
    public ZipExtract.Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively) {
      if (entriesToExcludeRecursively == null) {
        throw new NullPointerException("Null entriesToExcludeRecursively");
      }
      this.entriesToExcludeRecursively = entriesToExcludeRecursively;
      return this;
    }

    @Override
    public ZipExtract.Builder noOfThreads(int noOfThreads) {
      this.noOfThreads = noOfThreads;
      set$0 |= (byte) 4;
      return this;
    }

    @Override
    ZipExtract.Builder maxExtractionLimitInBytes(long maxExtractionLimitInBytes) {
      this.maxExtractionLimitInBytes = maxExtractionLimitInBytes;
      set$0 |= (byte) 8;
      return this;
    }

    @Override
    long maxExtractionLimitInBytes() {
      // A long has no null state, so bit 8 decides whether the value was set, not the value
      // itself; a limit of 0 that was set explicitly is returned normally.
      if ((set$0 & 8) == 0) {
        throw new IllegalStateException("Property \"maxExtractionLimitInBytes\" has not been set");
      }
      return maxExtractionLimitInBytes;
    }

    @Override
    ZipExtract autoBuild() {
      // One combined test covers the normal case, and each property is inspected again to name it
      // only when the test fails.
      if (set$0 != 15
          || archiveFile == null
          || destination == null
          || entriesToInclude == null
          || entriesToExclude == null
          || entriesToIncludeRecursively == null
          || entriesToExcludeRecursively == null) {
        // Names are appended in declaration order, each with a leading space. A builder given only
        // archiveFile and destination fails with "Missing required properties: enableVerboseOption
        // entriesToInclude ignoreWarningsWhileReadingFileSize entriesToExclude
        // entriesToIncludeRecursively entriesToExcludeRecursively noOfThreads
        // maxExtractionLimitInBytes".
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" enableVerboseOption");
        }
        if (archiveFile == null) {
          missing.append(" archiveFile");
        }
        if (destination == null) {
          missing.append(" destination");
        }
        if (entriesToInclude == null) {
          missing.append(" entriesToInclude");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" ignoreWarningsWhileReadingFileSize");
        }
        if (entriesToExclude == null) {
          missing.append(" entriesToExclude");
        }
        if (entriesToIncludeRecursively == null) {
          missing.append(" entriesToIncludeRecursively");
        }
        if (entriesToExcludeRecursively == null) {
          missing.append(" entriesToExcludeRecursively");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" noOfThreads");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" maxExtractionLimitInBytes");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's list and password references straight to the new instance, so the
      // builder and the built object share those objects.
      return new AutoValue_ZipExtract(
          this.enableVerboseOption,
          this.archiveFile,
          this.destination,
          this.entriesToInclude,
          this.ignoreWarningsWhileReadingFileSize,
          this.password,
          this.entriesToExclude,
          this.entriesToIncludeRecursively,
          this.entriesToExcludeRecursively,
          this.noOfThreads,
          this.maxExtractionLimitInBytes);
    }

  }

}
