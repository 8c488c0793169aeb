/*
 * Names archive entry fields; each constant carries a string field name, which the generated
 * fluent fieldName() accessor returns.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@RequiredArgsConstructor
public enum EntryField {
  NAME("name"),
  LAST_MODIFIED_TIME("lastModifiedTime"),
  IS_ENCRYPTED("isEncrypted");

  private final String fieldName;
}
