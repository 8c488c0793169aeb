/*
 * Holds one immutable set of extraction settings: two paths, four lists of entry names, an
 * optional password character array, two flags, a thread count and a byte limit. Values reach it
 * through the nested Builder, whose autoBuild checks that every required property was given and
 * then creates AutoValue_SevenZipExtract. toBuilder goes the other way and copies an instance back
 * into a Builder. The constructor rejects null for every reference property except the password.
 * equals, hashCode and toString cover all eleven properties and treat the password by its
 * contents.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;

/**
 * Accessors only return the stored fields, so the lists and the password array are the same
 * references the caller passed in, and later changes to them show through.
 */
abstract class $AutoValue_SevenZipExtract extends SevenZipExtract {

  private final boolean enableVerboseOption;

  private final Path archiveFile;

  private final Path destination;

  private final List<String> entriesToInclude;

  private final boolean ignoreWarningsWhileReadingFileSize;

  /**
   * This is the only property that may be null; equals, hashCode and toString handle it through
   * the Arrays helpers, which accept null.
   */
  @Nullable
  private final char[] password;

  private final List<String> entriesToExclude;

  private final List<String> entriesToIncludeRecursively;

  private final List<String> entriesToExcludeRecursively;

  /**
   * Stored exactly as given, with no range check here, so zero or a negative value passes through.
   */
  private final int noOfThreads;

  private final long maxExtractionLimitInBytes;

  /**
   * Each reference property except the password is checked in parameter order, so the first null
   * one decides the NullPointerException message, for example "Null destination".
   */
  $AutoValue_SevenZipExtract(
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

  @Override
  public String toString() {
    // Arrays.toString prints the password's characters, or "null" when it is absent, rather than
    // the array's identity.
    return "SevenZipExtract{"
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
    // Any SevenZipExtract is accepted, not only this class, so properties of another
    // implementation are read through its accessors.
    if (o instanceof SevenZipExtract) {
      SevenZipExtract that = (SevenZipExtract) o;
      // When the other object is also this class, its password field is read directly; otherwise
      // its password() accessor is used. In both cases the arrays are compared by content.
      return (this.enableVerboseOption == that.enableVerboseOption())
          && (this.archiveFile.equals(that.archiveFile()))
          && (this.destination.equals(that.destination()))
          && (this.entriesToInclude.equals(that.entriesToInclude()))
          && (this.ignoreWarningsWhileReadingFileSize == that.ignoreWarningsWhileReadingFileSize())
          && (Arrays.equals(this.password, (o instanceof $AutoValue_SevenZipExtract) ? (($AutoValue_SevenZipExtract) o).password : that.password()))
          && (this.entriesToExclude.equals(that.entriesToExclude()))
          && (this.entriesToIncludeRecursively.equals(that.entriesToIncludeRecursively()))
          && (this.entriesToExcludeRecursively.equals(that.entriesToExcludeRecursively()))
          && (this.noOfThreads == that.noOfThreads())
          && (this.maxExtractionLimitInBytes == that.maxExtractionLimitInBytes());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each property adds to the hash by multiplying by 1000003 and then XOR-ing in its own hash,
    // with int overflow wrapping. Example: when enableVerboseOption is true, 1 × 1000003 =
    // 1000003, and 1000003 ^ 1231 = 1001100.
    int h$ = 1;
    h$ *= 1000003;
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
    // The long limit is folded into an int by XOR-ing its high 32 bits into its low 32 bits.
    // Example: 4294967296 (1L << 32) gives 1 ^ 4294967296 = 4294967297, which casts to 1.
    h$ ^= (int) ((maxExtractionLimitInBytes >>> 32) ^ maxExtractionLimitInBytes);
    return h$;
  }

  @Override
  public SevenZipExtract.Builder toBuilder() {
    // The copy marks all four primitive flags as set, so autoBuild on an unchanged copy succeeds
    // at once.
    return new Builder(this);
  }

  /**
   * Reference properties count as missing while they are null. The four primitive properties use
   * bits in set$0: 1 for verbose, 2 for ignoring warnings, 4 for threads and 8 for the byte limit.
   */
  static class Builder extends SevenZipExtract.Builder {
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
    private byte set$0;
    /**
     * Starts with every reference null and set$0 at 0, so autoBuild fails until all ten required
     * properties are given.
     */
    Builder() {
    }
    Builder(SevenZipExtract source) {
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
      // 15 is 1 | 2 | 4 | 8, which marks all four primitives as present.
      set$0 = (byte) 15;
    }
    @Override
    public SevenZipExtract.Builder enableVerboseOption(boolean enableVerboseOption) {
      this.enableVerboseOption = enableVerboseOption;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SevenZipExtract.Builder archiveFile(Path archiveFile) {
      if (archiveFile == null) {
        throw new NullPointerException("Null archiveFile");
      }
      this.archiveFile = archiveFile;
      return this;
    }
    @Override
    Path archiveFile() {
      if (this.archiveFile == null) {
        throw new IllegalStateException("Property \"archiveFile\" has not been set");
      }
      return this.archiveFile;
    }
    @Override
    public SevenZipExtract.Builder destination(Path destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    Path destination() {
      if (this.destination == null) {
        throw new IllegalStateException("Property \"destination\" has not been set");
      }
      return this.destination;
    }
    @Override
    public SevenZipExtract.Builder entriesToInclude(List<String> entriesToInclude) {
      if (entriesToInclude == null) {
        throw new NullPointerException("Null entriesToInclude");
      }
      this.entriesToInclude = entriesToInclude;
      return this;
    }
    @Override
    public SevenZipExtract.Builder ignoreWarningsWhileReadingFileSize(boolean ignoreWarningsWhileReadingFileSize) {
      this.ignoreWarningsWhileReadingFileSize = ignoreWarningsWhileReadingFileSize;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SevenZipExtract.Builder password(char[] password) {
      this.password = password;
      return this;
    }
    @Override
    public SevenZipExtract.Builder entriesToExclude(List<String> entriesToExclude) {
      if (entriesToExclude == null) {
        throw new NullPointerException("Null entriesToExclude");
      }
      this.entriesToExclude = entriesToExclude;
      return this;
    }
    @Override
    public SevenZipExtract.Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively) {
      if (entriesToIncludeRecursively == null) {
        throw new NullPointerException("Null entriesToIncludeRecursively");
      }
      this.entriesToIncludeRecursively = entriesToIncludeRecursively;
      return this;
    }
    @Override
    public SevenZipExtract.Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively) {
      if (entriesToExcludeRecursively == null) {
        throw new NullPointerException("Null entriesToExcludeRecursively");
      }
      this.entriesToExcludeRecursively = entriesToExcludeRecursively;
      return this;
    }
    @Override
    public SevenZipExtract.Builder noOfThreads(int noOfThreads) {
      this.noOfThreads = noOfThreads;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    SevenZipExtract.Builder maxExtractionLimitInBytes(long maxExtractionLimitInBytes) {
      this.maxExtractionLimitInBytes = maxExtractionLimitInBytes;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    long maxExtractionLimitInBytes() {
      if ((set$0 & 8) == 0) {
        throw new IllegalStateException("Property \"maxExtractionLimitInBytes\" has not been set");
      }
      return this.maxExtractionLimitInBytes;
    }
    @Override
    SevenZipExtract autoBuild() {
      // set$0 equal to 15 plus the six non-null references is the only way to build. Any gap leads
      // to the slower path, which names every missing property.
      if (set$0 != 15
          || this.archiveFile == null
          || this.destination == null
          || this.entriesToInclude == null
          || this.entriesToExclude == null
          || this.entriesToIncludeRecursively == null
          || this.entriesToExcludeRecursively == null) {
        // Names are appended in declaration order, each with a leading space. Example: a new
        // Builder given only archiveFile and destination reports "Missing required properties:
        // enableVerboseOption entriesToInclude ignoreWarningsWhileReadingFileSize entriesToExclude
        // entriesToIncludeRecursively entriesToExcludeRecursively noOfThreads
        // maxExtractionLimitInBytes".
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" enableVerboseOption");
        }
        if (this.archiveFile == null) {
          missing.append(" archiveFile");
        }
        if (this.destination == null) {
          missing.append(" destination");
        }
        if (this.entriesToInclude == null) {
          missing.append(" entriesToInclude");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" ignoreWarningsWhileReadingFileSize");
        }
        if (this.entriesToExclude == null) {
          missing.append(" entriesToExclude");
        }
        if (this.entriesToIncludeRecursively == null) {
          missing.append(" entriesToIncludeRecursively");
        }
        if (this.entriesToExcludeRecursively == null) {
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
      // The builder's current references are handed over without copying, so a list or password
      // array changed after building also changes in the built instance.
      return new AutoValue_SevenZipExtract(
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
