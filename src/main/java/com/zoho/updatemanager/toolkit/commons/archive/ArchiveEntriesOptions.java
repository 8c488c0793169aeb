/*
 * Bundles the inputs for listing archive entries: a required archive path, an optional password,
 * an optional set of entry fields, and a console logging flag that defaults to true. Lombok
 * generates the builder and the fluent getters, and of and withPassword are shortcuts over that
 * builder.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.EnumSet;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Builder(toBuilder = true)
@Getter
@Accessors(fluent = true)
public class ArchiveEntriesOptions {

  @NonNull
  private final Path archiveFile;
  @Builder.Default
  private final char[] password = null;

  @Builder.Default
  private final EnumSet<EntryField> entryFields = null;
  @Builder.Default
  private final boolean logConsole = true;

  /**
   * A null archiveFile fails at once through Lombok's NonNull check.
   */
  public static ArchiveEntriesOptions of(@NonNull Path archiveFile) {
    return ArchiveEntriesOptions.builder().archiveFile(archiveFile).build();
  }

  public static ArchiveEntriesOptions withPassword(@NonNull Path archiveFile, char[] password) {
    return ArchiveEntriesOptions.builder().archiveFile(archiveFile).password(password).build();
  }

}
