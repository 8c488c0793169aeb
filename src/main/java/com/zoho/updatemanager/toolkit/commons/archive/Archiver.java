/*
 * Declares the operations an archive format implementation supplies. compress and extract are each
 * driven by that format's own settings object through the CA and EA bounds. The remaining methods
 * ask whether a password is correct, whether an entry exists, whether the archive is encrypted and
 * what entries it holds, and readEntry hands a Path to the caller's function and returns its
 * result. Every method may throw any Exception.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

interface Archiver<CA extends CompressArchive<A>, EA extends ExtractArchive<A>, A> extends Algorithm<A> {

  void compress(@NonNull CA compressArchive) throws Exception;

  void extract(@NonNull EA extractArchive) throws Exception;

  boolean isPasswordCorrect(@NonNull Path archiveFile, @NonNull char[] password) throws Exception;

  boolean isPasswordCorrect(@NonNull Path archiveFile, @NonNull char[] password,
                            @NonNull List<String> entries) throws Exception;

  boolean isEntryExists(@NonNull Path archiveFile, @NonNull String entry) throws Exception;

  boolean isEncrypted(@NonNull Path archiveFile) throws Exception;

  boolean isEncrypted(@NonNull Path archiveFile, @NonNull List<String> entries) throws Exception;

  List<Entry> getArchiveEntries(@NonNull ArchiveEntriesOptions archiveEntriesOptions) throws Exception;

  /**
   * The ArchiveEntriesOptions overload takes the same path plus a password, entry fields and a
   * logging flag.
   */
  @Deprecated
  List<Entry> getArchiveEntries(@NonNull Path archiveFile) throws Exception;

  <R> R readEntry(@NonNull Path archiveFile, @NonNull String entry,
                  @NonNull Function<Path, R> pathReader) throws Exception;

  <R> R readEntry(@NonNull Path archiveFile, @NonNull String entry, @NonNull char[] password,
                  @NonNull Function<Path, R> pathReader) throws Exception;

}
