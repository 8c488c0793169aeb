/*
 * Shared contract for extract options: the source archive, optional password, destination,
 * selected entries and a byte ceiling on extracted output.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;

interface ExtractArchive<A> extends Algorithm<A> {

  Path archiveFile();

  @ApiStatus.Experimental
  boolean ignoreWarningsWhileReadingFileSize();

  char[] password();

  Path destination();

  List<String> entriesToInclude();

  long maxExtractionLimitInBytes();

}
