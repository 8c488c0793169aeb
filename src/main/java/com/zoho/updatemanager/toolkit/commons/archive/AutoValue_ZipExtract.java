/*
 * Final generated value class for zip extraction options. The constructor hands every argument
 * unchanged to the parent class, which stores them and provides the accessors. This subclass only
 * adds a string form for logs and debugging output, built by reading each value back through those
 * accessors.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

final class AutoValue_ZipExtract extends $AutoValue_ZipExtract {

  AutoValue_ZipExtract(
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
    super(enableVerboseOption, archiveFile, destination, entriesToInclude, ignoreWarningsWhileReadingFileSize, password, entriesToExclude, entriesToIncludeRecursively, entriesToExcludeRecursively, noOfThreads, maxExtractionLimitInBytes);
  }

  @Override
  public final String toString() {
    // Lists every option in constructor order. The password is never printed: a non-null password
    // shows as a fixed mask and a null one as null, so the string can be logged without revealing
    // the characters.
    return "ZipExtract{"
        + "enableVerboseOption=" + enableVerboseOption() + ", "
        + "archiveFile=" + archiveFile() + ", "
        + "destination=" + destination() + ", "
        + "entriesToInclude=" + entriesToInclude() + ", "
        + "ignoreWarningsWhileReadingFileSize=" + ignoreWarningsWhileReadingFileSize() + ", "
        + "password=" + (password() != null ? "██" : null) + ", "
        + "entriesToExclude=" + entriesToExclude() + ", "
        + "entriesToIncludeRecursively=" + entriesToIncludeRecursively() + ", "
        + "entriesToExcludeRecursively=" + entriesToExcludeRecursively() + ", "
        + "noOfThreads=" + noOfThreads() + ", "
        + "maxExtractionLimitInBytes=" + maxExtractionLimitInBytes()
        + "}";
  }
}
