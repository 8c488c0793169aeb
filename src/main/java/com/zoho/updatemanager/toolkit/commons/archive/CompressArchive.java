/*
 * Shared contract for compress options: the target archive, an optional password, and which
 * base-directory contents go in.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.List;

interface CompressArchive<A> extends Algorithm<A> {

  Path archiveFile();

  char[] password();

  Path baseDirectory();

  BaseDirInclusion baseDirInclusion();

  List<String> entriesToInclude();

}
