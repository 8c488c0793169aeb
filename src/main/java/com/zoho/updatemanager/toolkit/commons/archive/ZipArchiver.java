/*
 * Turns a ZipCompress request into a command line for the archiver binary and runs it, and hands
 * ZipExtract requests to the shared extraction logic. The compression command is assembled in
 * order: binary path, shared options from the superclass helper, then the zip switches for level,
 * method, encryption and threads.
 */
package com.zoho.updatemanager.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

/**
 * Implementation of archiving for Zip
 */
public class ZipArchiver extends AbstractArchiver<ZipCompress, ZipExtract, Zip> implements Zip {

    /**
     * Text looked for in output to recognise a rejected password.
     */
    private static final String DELIMITER_1 = "ERROR: Wrong password :";

    protected ZipArchiver(final Path sevenZBinary, final boolean search) {
        // The superclass gets a test that is true when the given text contains the wrong-password
        // message.
        super(sevenZBinary, search, s -> s.toString().contains(DELIMITER_1));
    }

    @Override
    public void compress(@NonNull final ZipCompress compressArchive) throws Exception {
        checkForCompress(compressArchive);
        final List<Path> tempFilesToDelete = new ArrayList<>(1);
        try {
            final List<String> command = new ArrayList<>();
            command.add(String.valueOf(sevenZBinary));

            compress(command, compressArchive.archiveFile(), compressArchive.baseDirectory(), algorithm(), compressArchive.entriesToInclude(),
                    compressArchive.entriesToExclude(), compressArchive.entriesToIncludeRecursively(), compressArchive.entriesToExcludeRecursively(),
                    compressArchive.baseDirInclusion(), compressArchive.password(), false, compressArchive.enableVerboseOption(),
                    tempFilesToDelete);

            final boolean isCopy = compressArchive.method().equals(ZipCompress.Method.Copy);
            // Copy ignores the chosen level and always sends -mx=0; any other method sends the
            // level's number, so Normal gives -mx=5.
            command.add(isCopy ? "-mx=0" : "-mx=" + compressArchive.level().level());
            // The method switch sets the primary method slot, for example Deflate
            // gives "-m0=Deflate".
            command.add("-m0=" + compressArchive.method());
            command.add("-mem=" + compressArchive.encryptionMethod());
            // -1 is the builder default and leaves the thread switch out.
            if (compressArchive.noOfThreads() != -1) {
                command.add("-mmt=" + compressArchive.noOfThreads());
            }

            executeCompress(command, compressArchive);
        } finally {
            // Runs even when building or executing the command throws, so temp files the helper
            // registered are not left behind.
            cleanupTempFiles(tempFilesToDelete);
        }
    }

    @Override
    public void extract(@NonNull final ZipExtract extractArchive) throws Exception {
        extract(extractArchive, extractArchive.entriesToExclude(), extractArchive.entriesToIncludeRecursively(),
                extractArchive.entriesToExcludeRecursively(), extractArchive.noOfThreads(), extractArchive.enableVerboseOption());
    }

    @Override
    protected ZipExtract extractArchive(Path tempArchive, String entry, char[] password, Path tempDir) {
        return ZipExtract.builder().archiveFile(tempArchive).destination(tempDir)
                .entriesToInclude(Collections.singletonList(entry)).password(password).build();
    }
}
