/*
 * Final concrete type for SevenZip compression settings. Its constructor passes all fourteen
 * values to the parent class in the same order without checking or changing them, and its only
 * override replaces toString. The string lists every property through its accessor in declaration
 * order. It prints the password as a fixed mask when one is set and as null otherwise, so the
 * password's characters never appear in the output.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

final class AutoValue_SevenZipCompress extends $AutoValue_SevenZipCompress {

  AutoValue_SevenZipCompress(
      boolean enableVerboseOption,
      Path archiveFile,
      Path baseDirectory,
      BaseDirInclusion baseDirInclusion,
      List<String> entriesToInclude,
      char[] password,
      List<String> entriesToExclude,
      List<String> entriesToIncludeRecursively,
      List<String> entriesToExcludeRecursively,
      Method method,
      Level level,
      int noOfThreads,
      int memoryPercentage,
      boolean encryptHeader) {
    super(
        enableVerboseOption,
        archiveFile,
        baseDirectory,
        baseDirInclusion,
        entriesToInclude,
        password,
        entriesToExclude,
        entriesToIncludeRecursively,
        entriesToExcludeRecursively,
        method,
        level,
        noOfThreads,
        memoryPercentage,
        encryptHeader);
  }

  /**
   * Declared final so no subclass can replace this masked form. An empty password array is still
   * non-null, so it also prints the mask.
   */
  @Override
  public final String toString() {
    return "SevenZipCompress{"
        + "enableVerboseOption=" + enableVerboseOption() + ", "
        + "archiveFile=" + archiveFile() + ", "
        + "baseDirectory=" + baseDirectory() + ", "
        + "baseDirInclusion=" + baseDirInclusion() + ", "
        + "entriesToInclude=" + entriesToInclude() + ", "
        + "password=" + (password() == null ? null : "██") + ", "
        + "entriesToExclude=" + entriesToExclude() + ", "
        + "entriesToIncludeRecursively=" + entriesToIncludeRecursively() + ", "
        + "entriesToExcludeRecursively=" + entriesToExcludeRecursively() + ", "
        + "method=" + method() + ", "
        + "level=" + level() + ", "
        + "noOfThreads=" + noOfThreads() + ", "
        + "memoryPercentage=" + memoryPercentage() + ", "
        + "encryptHeader=" + encryptHeader()
        + "}";
  }

}
