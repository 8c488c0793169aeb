// Stand-in for the maker's file toolkit (com.zoho.toolkit.commons.file): moving files.
package com.zoho.toolkit.commons.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class NIOHandler {

    /** Moves the file, replacing the target when it exists. */
    public void move(Path source, Path target) throws IOException {
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
