/*
 * Entry point for 7z work: builders for compress and extract options, archiver factories, and the
 * binary lookup.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;

import lombok.NonNull;

public interface SevenZip extends Algorithm<SevenZip> {

  static SevenZipCompress.Builder compressBuilder() {
    return SevenZipCompress.builder();
  }

  static SevenZipExtract.Builder extractBuilder() {
    return SevenZipExtract.builder();
  }

  /**
   * The flag false treats the path as the 7z binary itself, while archiverBaseDir passes true so
   * the binary is looked up under a directory.
   */
  static SevenZipArchiver archiverBinary(@NonNull Path sevenZBinary) {
    return new SevenZipArchiver(sevenZBinary, false);
  }

  static SevenZipArchiver archiverBaseDir(@NonNull Path sevenZBaseDir) {
    return new SevenZipArchiver(sevenZBaseDir, true);
  }

  static Path sevenZBinaryLocation(@NonNull Path sevenZBaseDir) {
    return AbstractArchiver.sevenZBinaryLocation(sevenZBaseDir);
  }

  @Override
  default String algorithm() {
    return "7z";
  }
}
