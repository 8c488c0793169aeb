package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility helpers for archiving log files as ZIP streams. File-level
 * selection and path guards happen before a byte is written, so an archive
 * can never include a file that lies outside the approved log roots.
 */
public final class LogZipUtil
{
    private LogZipUtil()
    {
    }

    /**
     * Writes a single zip straight into the given OutputStream, one entry per
     * log file. Guards are the same as {@link #zipLogDirectoryInto}: each file
     * is re-validated against its approved root right before it is added.
     *
     * @param outputStream target stream
     * @param sourceFiles  root directories to archive
     * @param sourceKeys   parallel list of {@code {rootKey, approvedRootPath}}
     * @param multiRoot    when true, prefix every entry path with {@code rootKey/}
     */
    public static void streamLogSourcesAsZip(OutputStream outputStream,
                                             List<File> sourceFiles,
                                             List<String[]> sourceKeys,
                                             boolean multiRoot) throws IOException
    {
        // try-with-resources: ZipOutputStream (and with it the given
        // outputStream) is closed even if a mid-archive IOException aborts
        // the loop.
        try (ZipOutputStream zos = new ZipOutputStream(outputStream))
        {
            // One buffer is shared across all roots to avoid reallocating per file.
            byte[] buffer = new byte[8192];
            Set<String> writtenEntries = new HashSet<>();
            // sourceKeys must be at least as long as sourceFiles and aligned by index, or get(i)
            // throws.
            for (int i = 0; i < sourceFiles.size(); i++)
            {
                String rootKey = sourceKeys.get(i)[0];
                String rootAbs = sourceKeys.get(i)[1];
                // Prefixes keep entries from different roots apart when they share relative paths;
                // without multiRoot, a later root's file with the same path is skipped by
                // writtenEntries.
                String prefix = multiRoot ? rootKey + "/" : "";
                // Only the root whose key is exactly mas_sql may include .sql files.
                boolean allowSql = "mas_sql".equals(rootKey);
                zipLogDirectoryInto(zos, sourceFiles.get(i), rootAbs, buffer, writtenEntries, prefix, allowSql);
            }
            zos.finish();
        }
    }

    /**
     * Recursively adds <i>source</i> (a directory) into an already-open
     * {@link ZipOutputStream}, storing file paths relative to <i>rootAbsPath</i>
     * prefixed by <i>entryPrefix</i>. Only files whose extension matches
     * {@code .txt} / {@code .log} / {@code *.txt.N} / {@code *.log.N} are added, and every
     * candidate file is validated with
     * {@code AMSecurityUtil.getSecureFile(rootAbsPath, fileAbs, true)} before being
     * written into the archive so that symlinks / traversal cannot smuggle in
     * files outside the approved root.
     *
     * @param zos              the open zip stream (caller must close/finish it)
     * @param source           directory whose contents are being archived
     * @param rootAbsPath      absolute, canonical root used for containment checks
     *                         AND as the base for storing entry names
     * @param buffer           reusable read buffer
     * @param writtenEntries   set used to de-dupe entry paths across calls
     * @param entryPrefix      optional prefix applied to every entry name (may be empty/null)
     */
    public static void zipLogDirectoryInto(ZipOutputStream zos,
                                           File source,
                                           String rootAbsPath,
                                           byte[] buffer,
                                           Set<String> writtenEntries,
                                           String entryPrefix) throws IOException
    {
        zipLogDirectoryInto(zos, source, rootAbsPath, buffer, writtenEntries, entryPrefix, false);
    }

    /**
     * Overload that allows callers to opt in to archiving additional file types beyond
     * the default log extensions. When {@code allowSql} is true, files ending in {@code .sql}
     * are also included — intended for the MAS SQL log root only.
     */
    public static void zipLogDirectoryInto(ZipOutputStream zos,
                                           File source,
                                           String rootAbsPath,
                                           byte[] buffer,
                                           Set<String> writtenEntries,
                                           String entryPrefix,
                                           boolean allowSql) throws IOException
    {
        // Iterative depth-first walk with an explicit stack, so deep directory trees cannot
        // overflow the call stack.
        Deque<File> stack = new ArrayDeque<>();
        stack.push(source);

        while (!stack.isEmpty())
        {
            File current = stack.pop();
            if (current.isDirectory())
            {
                File[] children = current.listFiles();
                // listFiles returns null for unreadable directories; these are skipped silently.
                if (children == null)
                {
                    continue;
                }
                for (File child : children)
                {
                    stack.push(child);
                }
                continue;
            }

            String name = current.getName().toLowerCase();
            // Matches rotated logs such as app.log.3; the name is lowercased first, so APP.LOG is
            // accepted too.
            boolean allowed = name.endsWith(".txt") || name.endsWith(".log") || name.matches(".*\\.(txt|log)\\.\\d+$");
            if (!allowed && allowSql && name.endsWith(".sql"))
            {
                allowed = true;
            }
            if (!allowed)
            {
                continue;
            }

            // Re-validate this specific file's canonical path against the
            // approved root before it is written into the zip, so that a
            // symlink inside the tree cannot point outside the approved boundary.
            String fileAbs = current.getCanonicalPath();
            try
            {
                AMSecurityUtil.getSecureFile(rootAbsPath, fileAbs, true);
            }
            catch (Exception pathViolation)
            {
                AMLog.debug("LogZipUtil.zipLogDirectoryInto() :: skipping file outside root: " + fileAbs
                            + " (root=" + rootAbsPath + ")");
                continue;
            }

            // Entry names come from the canonical path minus the root, with separators normalised
            // to forward slashes; root /logs and file /logs/a/b.log give a/b.log.
            String entryName = fileAbs.substring(rootAbsPath.length()).replace('\\', '/');
            if (entryName.startsWith("/"))
            {
                entryName = entryName.substring(1);
            }
            // A file equal to the root itself would give an empty entry name, which is skipped.
            if (entryName.isEmpty())
            {
                continue;
            }
            String finalEntry = (entryPrefix != null && !entryPrefix.isEmpty()) ? entryPrefix + entryName : entryName;
            // The add doubles as the duplicate check; the first file to claim an entry name wins
            // and later ones are dropped.
            if (!writtenEntries.add(finalEntry))
            {
                continue;
            }

            zos.putNextEntry(new ZipEntry(finalEntry));
            // If reading throws mid-file, the entry stays open and the IOException propagates to
            // the caller.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(current)))
            {
                int read;
                while ((read = bis.read(buffer)) != -1)
                {
                    zos.write(buffer, 0, read);
                }
            }
            zos.closeEntry();
        }
    }
}
