/*
 * Entry point for zip archives handled through the 7z binary: builders for compress and extract
 * options, archiver factories, and the binary lookup. Its algorithm name is "zip".
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;

import lombok.NonNull;

public interface Zip extends Algorithm<Zip> {

  static ZipCompress.Builder compressBuilder() {
    return ZipCompress.builder();
  }

  static ZipExtract.Builder extractBuilder() {
    return ZipExtract.builder();
  }

  /**
   * false means the path is the binary itself; archiverBaseDir passes true to look the binary up
   * under a directory.
   */
  static ZipArchiver archiverBinary(@NonNull Path sevenZBinary) {
    return new ZipArchiver(sevenZBinary, false);
  }

  static ZipArchiver archiverBaseDir(@NonNull Path sevenZBinaryPath) {
    return new ZipArchiver(sevenZBinaryPath, true);
  }

  static Path sevenZBinaryLocation(@NonNull Path sevenZBaseDir) {
    return AbstractArchiver.sevenZBinaryLocation(sevenZBaseDir);
  }

  @Override
  default String algorithm() {
    return "zip";
  }

}
