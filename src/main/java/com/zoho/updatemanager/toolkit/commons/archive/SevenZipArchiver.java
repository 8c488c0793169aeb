/*
 * Runs the 7z binary for compression and extraction using the options held in SevenZipCompress and
 * SevenZipExtract. compress builds the command-line argument list itself and hands it to the
 * parent for execution, while extract and entry lookups are delegated to the parent with the
 * 7z-specific option lists added. The parent also calls extractArchive when it needs a single
 * entry written into a temporary directory.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public class SevenZipArchiver extends AbstractArchiver<SevenZipCompress, SevenZipExtract, SevenZip> implements SevenZip {

  private static final String DELIMITER_1 = "Cannot open encrypted archive. Wrong password?";
  private static final String DELIMITER_2 = "Data Error in encrypted file. Wrong password?";

  /**
   * The lambda tells the parent whether captured tool output means a wrong password: it matches
   * either of the two known 7z messages, for an encrypted archive and for an encrypted file.
   */
  protected SevenZipArchiver(Path sevenZBinary, boolean search) {
    super(sevenZBinary, search, charSequence -> {
      var content = charSequence.toString();
      return content.contains(DELIMITER_1) || content.contains(DELIMITER_2);
    });
  }

  @Override
  public void compress(@NonNull SevenZipCompress compressArchive) throws Exception {
    checkForCompress(compressArchive);
    // Filled by the shared compress helper with temporary files it creates; the finally block
    // deletes them even when the command fails.
    List<Path> tempFilesToDelete = new ArrayList<>(1);
    try {
      List<String> command = new ArrayList<>();
      command.add(String.valueOf(sevenZBinary));
      compress(command,
          compressArchive.archiveFile(),
          compressArchive.baseDirectory(),
          algorithm(),
          compressArchive.entriesToInclude(),
          compressArchive.entriesToExclude(),
          compressArchive.entriesToIncludeRecursively(),
          compressArchive.entriesToExcludeRecursively(),
          compressArchive.baseDirInclusion(),
          compressArchive.password(),
          compressArchive.encryptHeader(),
          compressArchive.enableVerboseOption(),
          tempFilesToDelete);
      // Method and level are added after the helper's arguments; for example LZMA2 at Normal gives
      // "-m0=LZMA2" and "-mx=5".
      command.add("-m0=" + compressArchive.method());
      command.add("-mx=" + compressArchive.level().level());

      // -1 is the builder default meaning "not set", so the option is left out and 7z uses its own
      // default.
      if (compressArchive.noOfThreads() != -1) {
        command.add("-mmt=" + compressArchive.noOfThreads());
      }

      // Same -1 convention; 50 becomes "-mmemuse=p50", that is, a percentage of memory.
      if (compressArchive.memoryPercentage() != -1) {
        command.add("-mmemuse=p" + compressArchive.memoryPercentage());
      }
      executeCompress(command, compressArchive);
    } finally {
      cleanupTempFiles(tempFilesToDelete);
    }
  }

  @Override
  public void extract(@NonNull SevenZipExtract extractArchive) throws Exception {
    super.extract(extractArchive, extractArchive.entriesToExclude(), extractArchive.entriesToIncludeRecursively(), extractArchive.entriesToExcludeRecursively(),
        extractArchive.noOfThreads(), extractArchive.enableVerboseOption());
  }

  @Override
  protected SevenZipExtract extractArchive(Path archiveFile, String entry, char[] password, Path tempDir) {
    return SevenZipExtract.builder()
        .archiveFile(archiveFile)
        .destination(tempDir)
        .entriesToInclude(Collections.singletonList(entry))
        .password(password)
        .build();
  }

  /**
   * Delegates to the parent's entry check using this archiver's binary and wrong-password
   * detector.
   */
  public boolean isEntryExists(@NonNull Path archiveFile, @NonNull String entryNameWithPackage, @NonNull char[] password) throws Exception {
    return internalIsEntryExists(archiveFile, entryNameWithPackage, password);
  }

  @Deprecated
  public List<Entry> getArchiveEntries(@NonNull Path archiveFile, @NonNull char[] password) throws Exception {
    return getArchiveEntries(ArchiveEntriesOptions.withPassword(archiveFile, password));
  }
}
