/*
 * Final concrete type for zip compression settings. Its constructor passes all thirteen values,
 * including the encryption method, to the parent class in the same order, and its only override
 * replaces toString. The string reads each property through its accessor in declaration order. It
 * shows a fixed mask for any non-null password and null otherwise, so the password's characters
 * never appear.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

final class AutoValue_ZipCompress extends $AutoValue_ZipCompress {

  AutoValue_ZipCompress(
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
      EncryptionMethod encryptionMethod,
      int noOfThreads) {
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
        encryptionMethod,
        noOfThreads);
  }

  /**
   * Declared final so no subclass can replace this masked form; an empty password array is
   * non-null and still prints the mask.
   */
  @Override
  public final String toString() {
    return "ZipCompress{"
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
        + "encryptionMethod=" + encryptionMethod() + ", "
        + "noOfThreads=" + noOfThreads()
        + "}";
  }

}
