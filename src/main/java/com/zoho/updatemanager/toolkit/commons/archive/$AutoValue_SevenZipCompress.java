/*
 * Holds an immutable set of options for creating a 7z archive, and a builder that assembles them.
 * Values reach the value class in two ways. The constructor rejects null for every reference
 * option except password. Builder instead stores values through its setters, and its autoBuild
 * checks that every required option was given before constructing AutoValue_SevenZipCompress.
 * toBuilder seeds a new Builder from an existing instance so that chosen options can be changed
 * and rebuilt; equals and hashCode cover all fourteen options, treating the password array by
 * content.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

// @formatter:off
@SuppressWarnings("all")
abstract class $AutoValue_SevenZipCompress extends SevenZipCompress {

  private final boolean enableVerboseOption;

  private final Path archiveFile;

  private final Path baseDirectory;

  private final BaseDirInclusion baseDirInclusion;

  private final List<String> entriesToInclude;

  /**
   * The only reference option the constructor accepts as null; equals, hashCode and toString reach
   * it through Arrays helpers, which accept null.
   */
  @Nullable
  private final char[] password;

  private final List<String> entriesToExclude;

  private final List<String> entriesToIncludeRecursively;

  private final List<String> entriesToExcludeRecursively;

  private final SevenZipCompress.Method method;

  private final SevenZipCompress.Level level;

  private final int noOfThreads;

  private final int memoryPercentage;

  private final boolean encryptHeader;

  /**
   * Null checks run in field order, so the first null among the required references decides the
   * message. For example, passing null for both baseDirectory and method throws "Null
   * baseDirectory".
   */
  $AutoValue_SevenZipCompress(
      boolean enableVerboseOption,
      Path archiveFile,
      Path baseDirectory,
      BaseDirInclusion baseDirInclusion,
      List<String> entriesToInclude,
      @Nullable char[] password,
      List<String> entriesToExclude,
      List<String> entriesToIncludeRecursively,
      List<String> entriesToExcludeRecursively,
      SevenZipCompress.Method method,
      SevenZipCompress.Level level,
      int noOfThreads,
      int memoryPercentage,
      boolean encryptHeader) {
    this.enableVerboseOption = enableVerboseOption;
    if (archiveFile == null) {
      throw new NullPointerException("Null archiveFile");
    }
    this.archiveFile = archiveFile;
    if (baseDirectory == null) {
      throw new NullPointerException("Null baseDirectory");
    }
    this.baseDirectory = baseDirectory;
    if (baseDirInclusion == null) {
      throw new NullPointerException("Null baseDirInclusion");
    }
    this.baseDirInclusion = baseDirInclusion;
    if (entriesToInclude == null) {
      throw new NullPointerException("Null entriesToInclude");
    }
    this.entriesToInclude = entriesToInclude;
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
    if (method == null) {
      throw new NullPointerException("Null method");
    }
    this.method = method;
    if (level == null) {
      throw new NullPointerException("Null level");
    }
    this.level = level;
    // noOfThreads and memoryPercentage are stored as given, so zero or negative values are not
    // rejected here.
    this.noOfThreads = noOfThreads;
    this.memoryPercentage = memoryPercentage;
    this.encryptHeader = encryptHeader;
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
  public Path baseDirectory() {
    return baseDirectory;
  }

  @Override
  public BaseDirInclusion baseDirInclusion() {
    return baseDirInclusion;
  }

  @Override
  public List<String> entriesToInclude() {
    return entriesToInclude;
  }

  /**
   * Returns the stored array itself rather than a copy, so changing its elements also changes what
   * equals, hashCode and toString see for this instance.
   */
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
  public SevenZipCompress.Method method() {
    return method;
  }

  @Override
  public SevenZipCompress.Level level() {
    return level;
  }

  @Override
  public int noOfThreads() {
    return noOfThreads;
  }

  @Override
  public int memoryPercentage() {
    return memoryPercentage;
  }

  @Override
  public boolean encryptHeader() {
    return encryptHeader;
  }

  /**
   * Lists every option in declaration order; password is shown element by element through
   * Arrays.toString, or as "null" when absent.
   */
  @Override
  public String toString() {
    return "SevenZipCompress{"
        + "enableVerboseOption=" + enableVerboseOption + ", "
        + "archiveFile=" + archiveFile + ", "
        + "baseDirectory=" + baseDirectory + ", "
        + "baseDirInclusion=" + baseDirInclusion + ", "
        + "entriesToInclude=" + entriesToInclude + ", "
        + "password=" + Arrays.toString(password) + ", "
        + "entriesToExclude=" + entriesToExclude + ", "
        + "entriesToIncludeRecursively=" + entriesToIncludeRecursively + ", "
        + "entriesToExcludeRecursively=" + entriesToExcludeRecursively + ", "
        + "method=" + method + ", "
        + "level=" + level + ", "
        + "noOfThreads=" + noOfThreads + ", "
        + "memoryPercentage=" + memoryPercentage + ", "
        + "encryptHeader=" + encryptHeader
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SevenZipCompress, not only this class, and reads the other side through its
    // accessors.
    if (o instanceof SevenZipCompress) {
      SevenZipCompress that = (SevenZipCompress) o;
      // For password it reads the field directly when the other object is of this class and
      // otherwise calls password(). Arrays.equals treats two null passwords as equal and compares
      // non-null ones by content. The List comparisons depend on element order, so ["a","b"] and
      // ["b","a"] make two instances unequal.
      return this.enableVerboseOption == that.enableVerboseOption()
          && this.archiveFile.equals(that.archiveFile())
          && this.baseDirectory.equals(that.baseDirectory())
          && this.baseDirInclusion.equals(that.baseDirInclusion())
          && this.entriesToInclude.equals(that.entriesToInclude())
          && Arrays.equals(this.password, (that instanceof $AutoValue_SevenZipCompress) ? ((($AutoValue_SevenZipCompress) that).password) : that.password())
          && this.entriesToExclude.equals(that.entriesToExclude())
          && this.entriesToIncludeRecursively.equals(that.entriesToIncludeRecursively())
          && this.entriesToExcludeRecursively.equals(that.entriesToExcludeRecursively())
          && this.method.equals(that.method())
          && this.level.equals(that.level())
          && this.noOfThreads == that.noOfThreads()
          && this.memoryPercentage == that.memoryPercentage()
          && this.encryptHeader == that.encryptHeader();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each option in declaration order, multiplies by 1000003 before XORing
    // in that option's hash. Because of the multiply, swapping the values of two same-typed fields
    // gives a different result.
    int h = 1;
    h *= 1000003;
    // true adds 1231 and false adds 1237, the same values Boolean.hashCode gives.
    h ^= enableVerboseOption ? 1231 : 1237;
    h *= 1000003;
    h ^= archiveFile.hashCode();
    h *= 1000003;
    h ^= baseDirectory.hashCode();
    h *= 1000003;
    h ^= baseDirInclusion.hashCode();
    h *= 1000003;
    h ^= entriesToInclude.hashCode();
    h *= 1000003;
    // Hashing by content matches the Arrays.equals check above, so two instances that are equal
    // always get the same hash.
    h ^= Arrays.hashCode(this.password);
    h *= 1000003;
    h ^= entriesToExclude.hashCode();
    h *= 1000003;
    h ^= entriesToIncludeRecursively.hashCode();
    h *= 1000003;
    h ^= entriesToExcludeRecursively.hashCode();
    h *= 1000003;
    h ^= method.hashCode();
    h *= 1000003;
    h ^= level.hashCode();
    h *= 1000003;
    // The int options go in as their own value, e.g. noOfThreads 4 XORs in 4.
    h ^= this.noOfThreads;
    h *= 1000003;
    h ^= this.memoryPercentage;
    h *= 1000003;
    h ^= encryptHeader ? 1231 : 1237;
    return h;
  }

  /**
   * The new builder starts with every option of this instance, so autoBuild on it succeeds at once
   * and only options set afterwards differ.
   */
  @Override
  public SevenZipCompress.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Reference options count as set once they are non-null. The four primitive options cannot use
   * null as a marker, so set$0 tracks them instead.
   */
  static class Builder extends SevenZipCompress.Builder {
    private boolean enableVerboseOption;
    private Path archiveFile;
    private Path baseDirectory;
    private BaseDirInclusion baseDirInclusion;
    private List<String> entriesToInclude;
    private char[] password;
    private List<String> entriesToExclude;
    private List<String> entriesToIncludeRecursively;
    private List<String> entriesToExcludeRecursively;
    private SevenZipCompress.Method method;
    private SevenZipCompress.Level level;
    private int noOfThreads;
    private int memoryPercentage;
    private boolean encryptHeader;
    /**
     * Bit 0b1 marks enableVerboseOption, 0b10 noOfThreads, 0b100 memoryPercentage and 0b1000
     * encryptHeader. A bit turns on when its setter runs and never turns off.
     */
    private byte set$0;
    Builder() {
    }
    Builder(SevenZipCompress source) {
      this.enableVerboseOption = source.enableVerboseOption();
      this.archiveFile = source.archiveFile();
      this.baseDirectory = source.baseDirectory();
      this.baseDirInclusion = source.baseDirInclusion();
      this.entriesToInclude = source.entriesToInclude();
      this.password = source.password();
      this.entriesToExclude = source.entriesToExclude();
      this.entriesToIncludeRecursively = source.entriesToIncludeRecursively();
      this.entriesToExcludeRecursively = source.entriesToExcludeRecursively();
      this.method = source.method();
      this.level = source.level();
      this.noOfThreads = source.noOfThreads();
      this.memoryPercentage = source.memoryPercentage();
      this.encryptHeader = source.encryptHeader();
      // All four primitive options were copied from source, so every bit is turned on at once and
      // autoBuild will not report them missing.
      set$0 = (byte) 0b1111;
    }
    @Override
    public SevenZipCompress.Builder enableVerboseOption(boolean enableVerboseOption) {
      this.enableVerboseOption = enableVerboseOption;
      // Without this bit, a builder where enableVerboseOption(false) was called would look the
      // same as one where it never was.
      set$0 |= (byte) 0b1;
      return this;
    }
    /**
     * A null is rejected here at the call site instead of surviving until autoBuild reports the
     * option missing.
     */
    @Override
    public SevenZipCompress.Builder archiveFile(Path archiveFile) {
      if (archiveFile == null) {
        throw new NullPointerException("Null archiveFile");
      }
      this.archiveFile = archiveFile;
      return this;
    }
    /**
     * Lets the enclosing builder read archiveFile before building. It throws IllegalStateException
     * rather than returning null, so an unset value cannot pass as a present one.
     */
    @Override
    Path archiveFile() {
      if (archiveFile == null) {
        throw new IllegalStateException("Property \"archiveFile\" has not been set");
      }
      return archiveFile;
    }
    @Override
    public SevenZipCompress.Builder baseDirectory(Path baseDirectory) {
      if (baseDirectory == null) {
        throw new NullPointerException("Null baseDirectory");
      }
      this.baseDirectory = baseDirectory;
      return this;
    }
    @Override
    Path baseDirectory() {
      if (baseDirectory == null) {
        throw new IllegalStateException("Property \"baseDirectory\" has not been set");
      }
      return baseDirectory;
    }
    @Override
    public SevenZipCompress.Builder baseDirInclusion(BaseDirInclusion baseDirInclusion) {
      if (baseDirInclusion == null) {
        throw new NullPointerException("Null baseDirInclusion");
      }
      this.baseDirInclusion = baseDirInclusion;
      return this;
    }
    @Override
    BaseDirInclusion baseDirInclusion() {
      if (baseDirInclusion == null) {
        throw new IllegalStateException("Property \"baseDirInclusion\" has not been set");
      }
      return baseDirInclusion;
    }
    @Override
    public SevenZipCompress.Builder entriesToInclude(List<String> entriesToInclude) {
      if (entriesToInclude == null) {
        throw new NullPointerException("Null entriesToInclude");
      }
      this.entriesToInclude = entriesToInclude;
      return this;
    }
    @Override
    List<String> entriesToInclude() {
      if (entriesToInclude == null) {
        throw new IllegalStateException("Property \"entriesToInclude\" has not been set");
      }
      return entriesToInclude;
    }
    /**
     * Unlike the other reference setters, this accepts null. Leaving it unset also works, because
     * autoBuild never checks password.
     */
    @Override
    public SevenZipCompress.Builder password(@Nullable char[] password) {
      this.password = password;
      return this;
    }
    @Override
    public SevenZipCompress.Builder entriesToExclude(List<String> entriesToExclude) {
      if (entriesToExclude == null) {
        throw new NullPointerException("Null entriesToExclude");
      }
      this.entriesToExclude = entriesToExclude;
      return this;
    }
    @Override
    public SevenZipCompress.Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively) {
      if (entriesToIncludeRecursively == null) {
        throw new NullPointerException("Null entriesToIncludeRecursively");
      }
      this.entriesToIncludeRecursively = entriesToIncludeRecursively;
      return this;
    }
    @Override
    List<String> entriesToIncludeRecursively() {
      if (entriesToIncludeRecursively == null) {
        throw new IllegalStateException("Property \"entriesToIncludeRecursively\" has not been set");
      }
      return entriesToIncludeRecursively;
    }
    @Override
    public SevenZipCompress.Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively) {
      if (entriesToExcludeRecursively == null) {
        throw new NullPointerException("Null entriesToExcludeRecursively");
      }
      this.entriesToExcludeRecursively = entriesToExcludeRecursively;
      return this;
    }
    @Override
    public SevenZipCompress.Builder method(SevenZipCompress.Method method) {
      if (method == null) {
        throw new NullPointerException("Null method");
      }
      this.method = method;
      return this;
    }
    @Override
    public SevenZipCompress.Builder level(SevenZipCompress.Level level) {
      if (level == null) {
        throw new NullPointerException("Null level");
      }
      this.level = level;
      return this;
    }
    /**
     * Setting bit 0b10 lets autoBuild tell an explicit 0 apart from a setter that was never
     * called.
     */
    @Override
    public SevenZipCompress.Builder noOfThreads(int noOfThreads) {
      this.noOfThreads = noOfThreads;
      set$0 |= (byte) 0b10;
      return this;
    }
    @Override
    public SevenZipCompress.Builder memoryPercentage(int memoryPercentage) {
      this.memoryPercentage = memoryPercentage;
      // Bit 0b100 marks memoryPercentage as given; like noOfThreads, any int is accepted.
      set$0 |= (byte) 0b100;
      return this;
    }
    @Override
    public SevenZipCompress.Builder encryptHeader(boolean encryptHeader) {
      this.encryptHeader = encryptHeader;
      set$0 |= (byte) 0b1000;
      return this;
    }
    /**
     * Fails with a single IllegalStateException naming every missing option, instead of stopping
     * at the first.
     */
    @Override
    SevenZipCompress autoBuild() {
      // Any clear bit in set$0 or any null required reference means something is missing; password
      // is the only option not tested.
      if (set$0 != 0b1111
          || archiveFile == null
          || baseDirectory == null
          || baseDirInclusion == null
          || entriesToInclude == null
          || entriesToExclude == null
          || entriesToIncludeRecursively == null
          || entriesToExcludeRecursively == null
          || method == null
          || level == null) {
        // Appends each missing name with a leading space, in declaration order. For example, a
        // builder where only level and encryptHeader were never set throws "Missing required
        // properties: level encryptHeader".
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 0b1) == 0) {
          missing.append(" enableVerboseOption");
        }
        if (archiveFile == null) {
          missing.append(" archiveFile");
        }
        if (baseDirectory == null) {
          missing.append(" baseDirectory");
        }
        if (baseDirInclusion == null) {
          missing.append(" baseDirInclusion");
        }
        if (entriesToInclude == null) {
          missing.append(" entriesToInclude");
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
        if (method == null) {
          missing.append(" method");
        }
        if (level == null) {
          missing.append(" level");
        }
        if ((set$0 & 0b10) == 0) {
          missing.append(" noOfThreads");
        }
        if ((set$0 & 0b100) == 0) {
          missing.append(" memoryPercentage");
        }
        if ((set$0 & 0b1000) == 0) {
          missing.append(" encryptHeader");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder keeps its values after this call, so it can be changed and built again to get
      // a second instance.
      return new AutoValue_SevenZipCompress(
          this.enableVerboseOption,
          this.archiveFile,
          this.baseDirectory,
          this.baseDirInclusion,
          this.entriesToInclude,
          this.password,
          this.entriesToExclude,
          this.entriesToIncludeRecursively,
          this.entriesToExcludeRecursively,
          this.method,
          this.level,
          this.noOfThreads,
          this.memoryPercentage,
          this.encryptHeader);
    }
  }

}
