package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes entries of a patch file out to disk.
 */
public class Unzipper {

    /** Writes the entry's content to the target file, creating its folders; the stream is closed. */
    public static void extractPatches(InputStream entry, String targetPath) throws IOException {
        try (InputStream in = entry) {
            File target = new File(targetPath);
            // The absolute form gives a parent even for a bare file name; mkdirs' result is
            // unchecked and Files.copy fails instead.
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
