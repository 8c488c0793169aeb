// Stand-in for the maker's update-tool library (com.zoho.tools): file checks, checksums and deletion.
package com.zoho.tools.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil {

    /** Deletes the file, or the folder with all it holds; nothing when it does not exist. */
    public static void deleteFiles(String path) throws IOException {
        Path root = new File(path).toPath();
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    /** The SHA-512 digest of the file's content, as lower-case hex; a read failure is an UncheckedIOException. */
    public static String getSHA512Checksum(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** True when the file lies inside the folder (after resolving "..", links and relative parts). */
    public static boolean isFileWithinDirectory(File file, File directory) throws IOException {
        Path dir = directory.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return target.startsWith(dir) && !target.equals(dir);
    }

    /** True when the two files' contents differ (or only one of them exists). */
    public static boolean isFilesDiffer(File first, File second) throws IOException {
        if (first.exists() != second.exists()) {
            return true;
        }
        return first.exists() && Files.mismatch(first.toPath(), second.toPath()) != -1L;
    }
}
