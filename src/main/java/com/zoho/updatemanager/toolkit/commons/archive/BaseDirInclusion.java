/*
 * Ways a compression's base directory can be included; SELECTIVE requires explicit entries.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

public enum BaseDirInclusion {
  ENTIRE,
  ONLY_FILES,
  SELECTIVE;
}
