/*
 * Final concrete type for SevenZip extraction settings. Its constructor passes all eleven values
 * to the parent class in the same order, and its only override replaces toString. The string reads
 * every property through its accessor in declaration order. It shows a fixed mask in place of a
 * non-null password and null when there is none, so the password's characters never appear.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

final class AutoValue_SevenZipExtract extends $AutoValue_SevenZipExtract {

  AutoValue_SevenZipExtract(
      boolean enableVerboseOption,
      Path archiveFile,
      Path destination,
      List<String> entriesToInclude,
      boolean ignoreWarningsWhileReadingFileSize,
      char[] password,
      List<String> entriesToExclude,
      List<String> entriesToIncludeRecursively,
      List<String> entriesToExcludeRecursively,
      int noOfThreads,
      long maxExtractionLimitInBytes) {
    super(
        enableVerboseOption,
        archiveFile,
        destination,
        entriesToInclude,
        ignoreWarningsWhileReadingFileSize,
        password,
        entriesToExclude,
        entriesToIncludeRecursively,
        entriesToExcludeRecursively,
        noOfThreads,
        maxExtractionLimitInBytes);
  }

  /**
   * Declared final so no subclass can replace this masked form; a zero-length password array still
   * prints the mask because only null is tested.
   */
  @Override
  public final String toString() {
    return "SevenZipExtract{"
        + "enableVerboseOption=" + enableVerboseOption() + ", "
        + "archiveFile=" + archiveFile() + ", "
        + "destination=" + destination() + ", "
        + "entriesToInclude=" + entriesToInclude() + ", "
        + "ignoreWarningsWhileReadingFileSize=" + ignoreWarningsWhileReadingFileSize() + ", "
        + "password=" + (password() == null ? null : "██") + ", "
        + "entriesToExclude=" + entriesToExclude() + ", "
        + "entriesToIncludeRecursively=" + entriesToIncludeRecursively() + ", "
        + "entriesToExcludeRecursively=" + entriesToExcludeRecursively() + ", "
        + "noOfThreads=" + noOfThreads() + ", "
        + "maxExtractionLimitInBytes=" + maxExtractionLimitInBytes()
        + "}";
  }

}
