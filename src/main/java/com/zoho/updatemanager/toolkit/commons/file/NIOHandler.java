package com.zoho.updatemanager.toolkit.commons.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File operations of the toolkit done through java.nio.
 */
public class NIOHandler {

    /**
     * Deletes the file, or the directory with everything under it; a missing path is no error.
     */
    public void delete(Path path) throws IOException {
        // A null or missing path returns without error.
        if (path == null || !Files.exists(path)) {
            return;
        }
        // A plain file is deleted through visitFile alone. A directory is emptied depth first,
        // then removed.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Files go as they are visited, so each directory is empty by the time
                // postVisitDirectory deletes it.
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // An error while listing the directory is rethrown instead of attempting a delete
                // that would fail on a non-empty directory.
                if (exc != null) {
                    throw exc;
                }
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
