// Stand-in for the maker's utility library (com.adventnet.utilities): file copying, listing and deletion.
package com.adventnet.utilities.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

public class FileUtils {

    /** Copies the file; when the target is an existing folder, the copy goes into it under the same name. */
    public static void copyFile(File source, File target) throws IOException {
        File destination = target.isDirectory() ? new File(target, source.getName()) : target;
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    /** Copies the folder with all it holds into the target folder, as a sub-folder of the same name. */
    public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
        File source = new File(sourceDir);
        copyTree(source, new File(targetDir, source.getName()));
    }

    private static void copyTree(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            destination.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(destination, child.getName()));
                }
            }
        } else if (source.isFile()) {
            copyFile(source, destination);
        }
    }

    /** Every file (not folder) under the folder, at any depth. */
    public static Vector<File> listFiles(File dir) {
        Vector<File> files = new Vector<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(listFiles(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /** Deletes the folder and all it holds; true when it is gone afterwards. */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
