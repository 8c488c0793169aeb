package com.adventnet.tools.update;

import java.io.File;

import com.adventnet.tools.update.installer.MessageConstants;

/**
 * Message texts and file names for the update manager.
 */
public class CommonUtil {

    // The tree holds no message catalog for the update manager: a key is shown as its own text,
    // or as the default text given with it.
    public static String getString(String key) {
        return key;
    }

    public static String getString(String key, String defaultText) {
        // A null default falls back to the key.
        return defaultText != null ? defaultText : key;
    }

    public static String getString(MessageConstants message) {
        return message.getMessage();
    }

    /** The name with either separator turned into this platform's; null stays null. */
    public static String convertfilenameToOsFilename(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Both separators are mapped. On Windows "a/b\c" gives "a\b\c"; elsewhere it gives
        // "a/b/c", so a backslash in a Unix name also becomes a slash.
        return fileName.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** Creates the folders above the given file path. */
    public static void createAllSubDirectories(String filePath) {
        // Made absolute so a bare name like "x.txt" still has a parent, the working directory. A
        // failed mkdirs is not reported.
        File parent = new File(filePath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
