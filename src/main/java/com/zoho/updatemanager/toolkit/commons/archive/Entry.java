/*
 * Read-only view of one archive entry: name, encryption flag, optional timestamp.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

public interface Entry {

  String entryName();

  default String modifiedTimeStamp() {
    return null;
  }

  boolean isEncrypted();
}
