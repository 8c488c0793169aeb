/*
 * Holds one immutable set of zip-compression settings: the target archive, the base directory,
 * include and exclude entry lists, an optional password, the method, level and encryption method,
 * a thread count and a verbosity flag. It gives value equality, hashing and a text form over all
 * of these. Values are gathered through the nested Builder, whose autoBuild checks that every
 * required property is present and then passes them to AutoValue_ZipCompress. toBuilder goes the
 * other way, copying each accessor of an existing instance into a fresh Builder so that a modified
 * copy can be built. Only password may be null; every other reference property is rejected when
 * null, both here and in the Builder setters.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import com.zoho.updatemanager.toolkit.commons.internal.Nullable;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract holder of the thirteen settings, which are read back through the ZipCompress accessors
 * overridden below.
 */
abstract class $AutoValue_ZipCompress extends ZipCompress {

  private final boolean enableVerboseOption;

  private final Path archiveFile;

  private final Path baseDirectory;

  private final BaseDirInclusion baseDirInclusion;

  private final List<String> entriesToInclude;

  /**
   * The only property allowed to be null; a null array hashes as 0, prints as "null" and equals
   * only another null array.
   */
  private final @Nullable char[] password;

  private final List<String> entriesToExclude;

  private final List<String> entriesToIncludeRecursively;

  private final List<String> entriesToExcludeRecursively;

  private final ZipCompress.Method method;

  private final ZipCompress.Level level;

  private final ZipCompress.EncryptionMethod encryptionMethod;

  /**
   * No range check is made here, so zero or negative thread counts are stored as given.
   */
  private final int noOfThreads;

  /**
   * Reference arguments are checked in declaration order, so the first null decides the message:
   * with both archiveFile and method null, the exception says "Null archiveFile". The boolean and
   * int arguments cannot be null and are stored unchecked.
   */
  $AutoValue_ZipCompress(
      boolean enableVerboseOption,
      Path archiveFile,
      Path baseDirectory,
      BaseDirInclusion baseDirInclusion,
      List<String> entriesToInclude,
      @Nullable char[] password,
      List<String> entriesToExclude,
      List<String> entriesToIncludeRecursively,
      List<String> entriesToExcludeRecursively,
      ZipCompress.Method method,
      ZipCompress.Level level,
      ZipCompress.EncryptionMethod encryptionMethod,
      int noOfThreads) {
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
    // No null check here, unlike its neighbours, because the password is optional.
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
    if (encryptionMethod == null) {
      throw new NullPointerException("Null encryptionMethod");
    }
    this.encryptionMethod = encryptionMethod;
    this.noOfThreads = noOfThreads;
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

  @Override
  @Nullable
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
  public ZipCompress.Method method() {
    return method;
  }

  @Override
  public ZipCompress.Level level() {
    return level;
  }

  @Override
  public ZipCompress.EncryptionMethod encryptionMethod() {
    return encryptionMethod;
  }

  @Override
  public int noOfThreads() {
    return noOfThreads;
  }

  /**
   * The password goes through Arrays.toString, so its characters are listed element by element
   * rather than shown as an array identity; a null password gives "password=null".
   */
  @Override
  public String toString() {
    return "ZipCompress{"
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
        + "encryptionMethod=" + encryptionMethod + ", "
        + "noOfThreads=" + noOfThreads
        + "}";
  }

  /**
   * Accepts any ZipCompress, not only this class, and compares the same thirteen properties that
   * hashCode mixes, so equal objects hash alike. The reference fields are known to be non-null
   * from the constructor, so calling equals on them cannot throw.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ZipCompress) {
      ZipCompress that = (ZipCompress) o;
      // The password is compared by content with Arrays.equals, which treats two nulls as equal.
      // When the other object is also this class, its field is read directly instead of through
      // password().
      return (this.enableVerboseOption == that.enableVerboseOption())
          && (this.archiveFile.equals(that.archiveFile()))
          && (this.baseDirectory.equals(that.baseDirectory()))
          && (this.baseDirInclusion.equals(that.baseDirInclusion()))
          && (this.entriesToInclude.equals(that.entriesToInclude()))
          && (Arrays.equals(this.password, (that instanceof $AutoValue_ZipCompress) ? (($AutoValue_ZipCompress) that).password : that.password()))
          && (this.entriesToExclude.equals(that.entriesToExclude()))
          && (this.entriesToIncludeRecursively.equals(that.entriesToIncludeRecursively()))
          && (this.entriesToExcludeRecursively.equals(that.entriesToExcludeRecursively()))
          && (this.method.equals(that.method()))
          && (this.level.equals(that.level()))
          && (this.encryptionMethod.equals(that.encryptionMethod()))
          && (this.noOfThreads == that.noOfThreads());
    }
    return false;
  }

  /**
   * Uses the same property order and the same multiply-then-xor step for each property; int
   * arithmetic wraps on overflow without error. Worked start: 1 times 1000003 is 1000003, and xor
   * with 1231 for a true verbose flag gives 1001100, which is then multiplied again.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= enableVerboseOption ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= archiveFile.hashCode();
    h$ *= 1000003;
    h$ ^= baseDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= baseDirInclusion.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToInclude.hashCode();
    h$ *= 1000003;
    // Arrays.hashCode is content-based and gives 0 for null, which keeps the result consistent
    // with the Arrays.equals check in equals.
    h$ ^= Arrays.hashCode(password);
    h$ *= 1000003;
    h$ ^= entriesToExclude.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToIncludeRecursively.hashCode();
    h$ *= 1000003;
    h$ ^= entriesToExcludeRecursively.hashCode();
    h$ *= 1000003;
    h$ ^= method.hashCode();
    h$ *= 1000003;
    h$ ^= level.hashCode();
    h$ *= 1000003;
    h$ ^= encryptionMethod.hashCode();
    h$ *= 1000003;
    // The thread count is mixed in as its raw int value, so 0 leaves the previous product
    // unchanged.
    h$ ^= noOfThreads;
    return h$;
  }

  /**
   * Returns a Builder pre-filled from this instance, so only the properties that change need to be
   * set before building again.
   */
  @Override
  public ZipCompress.Builder toBuilder() {
    return new $AutoValue_ZipCompress.Builder(this);
  }

  /**
   * Mutable staging area for the same thirteen properties. Reference fields use null to mean "not
   * yet set", while set$0 tracks the two primitive ones.
   */
  static class Builder extends ZipCompress.Builder {
    private boolean enableVerboseOption;
    private Path archiveFile;
    private Path baseDirectory;
    private BaseDirInclusion baseDirInclusion;
    private List<String> entriesToInclude;
    private char[] password;
    private List<String> entriesToExclude;
    private List<String> entriesToIncludeRecursively;
    private List<String> entriesToExcludeRecursively;
    private ZipCompress.Method method;
    private ZipCompress.Level level;
    private ZipCompress.EncryptionMethod encryptionMethod;
    private int noOfThreads;
    /**
     * Bit 1 records that enableVerboseOption was set and bit 2 that noOfThreads was set.
     * Primitives have no null to mark absence, so these bits stand in for it; the value 3 means
     * both are set.
     */
    private byte set$0;

    Builder() {
    }

    /**
     * Copies every property through the source's accessors. The primitives come over as well, so
     * both bits are marked as set.
     */
    Builder(ZipCompress source) {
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
      this.encryptionMethod = source.encryptionMethod();
      this.noOfThreads = source.noOfThreads();
      // 3 is bit 1 plus bit 2, which lets autoBuild accept the copied enableVerboseOption and
      // noOfThreads without setting them again.
      set$0 = (byte) 3;
    }

    @Override
    public ZipCompress.Builder enableVerboseOption(boolean enableVerboseOption) {
      this.enableVerboseOption = enableVerboseOption;
      // Sets bit 1 while leaving the noOfThreads bit as it was.
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public ZipCompress.Builder archiveFile(Path archiveFile) {
      // Rejects null at once, so a missing archiveFile can only come from never calling this
      // setter.
      if (archiveFile == null) {
        throw new NullPointerException("Null archiveFile");
      }
      this.archiveFile = archiveFile;
      return this;
    }

    /**
     * Package-private reader that throws IllegalStateException for an unset value instead of
     * returning null. It exists only for some properties; password, entriesToExclude and the enums
     * have no such reader.
     */
    @Override
    Path archiveFile() {
      if (archiveFile == null) {
        throw new IllegalStateException("Property \"archiveFile\" has not been set");
      }
      return archiveFile;
    }

    @Override
    public ZipCompress.Builder baseDirectory(Path baseDirectory) {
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
    public ZipCompress.Builder baseDirInclusion(BaseDirInclusion baseDirInclusion) {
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
    public ZipCompress.Builder entriesToInclude(List<String> entriesToInclude) {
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
     * Accepts null and touches no bit, so a password that is never set stays null and autoBuild
     * still succeeds.
     */
    @Override
    public ZipCompress.Builder password(@Nullable char[] password) {
      this.password = password;
      return this;
    }

    @Override
    public ZipCompress.Builder entriesToExclude(List<String> entriesToExclude) {
      if (entriesToExclude == null) {
        throw new NullPointerException("Null entriesToExclude");
      }
      this.entriesToExclude = entriesToExclude;
      return this;
    }

    @Override
    public ZipCompress.Builder entriesToIncludeRecursively(List<String> entriesToIncludeRecursively) {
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
    public ZipCompress.Builder entriesToExcludeRecursively(List<String> entriesToExcludeRecursively) {
      if (entriesToExcludeRecursively == null) {
        throw new NullPointerException("Null entriesToExcludeRecursively");
      }
      this.entriesToExcludeRecursively = entriesToExcludeRecursively;
      return this;
    }

    @Override
    public ZipCompress.Builder method(ZipCompress.Method method) {
      if (method == null) {
        throw new NullPointerException("Null method");
      }
      this.method = method;
      return this;
    }

    @Override
    public ZipCompress.Builder level(ZipCompress.Level level) {
      if (level == null) {
        throw new NullPointerException("Null level");
      }
      this.level = level;
      return this;
    }

    @Override
    public ZipCompress.Builder encryptionMethod(ZipCompress.EncryptionMethod encryptionMethod) {
      if (encryptionMethod == null) {
        throw new NullPointerException("Null encryptionMethod");
      }
      this.encryptionMethod = encryptionMethod;
      return this;
    }

    @Override
    public ZipCompress.Builder noOfThreads(int noOfThreads) {
      this.noOfThreads = noOfThreads;
      // Sets bit 2. Setting 0 threads still counts as set, because presence is tracked apart from
      // the value.
      set$0 |= (byte) 2;
      return this;
    }

    /**
     * Package-private final step that validates the builder's state and constructs the value
     * object.
     */
    @Override
    ZipCompress autoBuild() {
      // A single combined test handles the common case cheaply; the missing-property message is
      // only assembled when something is absent.
      if (set$0 != 3
          || this.archiveFile == null
          || this.baseDirectory == null
          || this.baseDirInclusion == null
          || this.entriesToInclude == null
          || this.entriesToExclude == null
          || this.entriesToIncludeRecursively == null
          || this.entriesToExcludeRecursively == null
          || this.method == null
          || this.level == null
          || this.encryptionMethod == null) {
        // Collects every missing name, not only the first. For example, with only
        // enableVerboseOption and archiveFile set, set$0 is 1, and the message lists baseDirectory
        // through encryptionMethod followed by noOfThreads.
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" enableVerboseOption");
        }
        if (this.archiveFile == null) {
          missing.append(" archiveFile");
        }
        if (this.baseDirectory == null) {
          missing.append(" baseDirectory");
        }
        if (this.baseDirInclusion == null) {
          missing.append(" baseDirInclusion");
        }
        if (this.entriesToInclude == null) {
          missing.append(" entriesToInclude");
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
        if (this.method == null) {
          missing.append(" method");
        }
        if (this.level == null) {
          missing.append(" level");
        }
        if (this.encryptionMethod == null) {
          missing.append(" encryptionMethod");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" noOfThreads");
        }
        // Each appended name starts with a space, so the message reads "Missing required
        // properties: baseDirectory ...".
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // All checks have passed at this point, so the null checks in the value's constructor will
      // not fire for a builder that reached this line.
      return new AutoValue_ZipCompress(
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
          this.encryptionMethod,
          this.noOfThreads);
    }
  }

}
