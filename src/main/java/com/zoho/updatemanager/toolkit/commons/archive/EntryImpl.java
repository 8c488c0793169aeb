/*
 * Immutable Entry built through a generated builder, with value equality; it stores the modified
 * timestamp, replacing the interface's null default.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Builder
@ToString
@EqualsAndHashCode
@Accessors(fluent = true)
class EntryImpl implements Entry {

  private final String entryName;

  private final boolean isEncrypted;

  private final String modifiedTimeStamp;

}
