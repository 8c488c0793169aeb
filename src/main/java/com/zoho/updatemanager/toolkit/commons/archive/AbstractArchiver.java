package com.zoho.updatemanager.toolkit.commons.archive;

import com.zoho.updatemanager.toolkit.commons.OSUtil;
import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByte;
import com.zoho.updatemanager.toolkit.commons.file.NIOHandler;
import com.zoho.updatemanager.toolkit.commons.internal.process.ContentHandler;
import com.zoho.updatemanager.toolkit.commons.internal.process.ContentHandlers;
import com.zoho.updatemanager.toolkit.commons.internal.process.ErrorState;
import com.zoho.updatemanager.toolkit.commons.internal.process.Exec;
import com.zoho.updatemanager.toolkit.commons.internal.process.JavaProcessExecutor;
import com.zoho.updatemanager.toolkit.commons.internal.process.ProcessResult;
import com.zoho.updatemanager.toolkit.commons.internal.process.StreamHandler;
import com.zoho.updatemanager.toolkit.commons.internal.process.StreamHandlers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.java.Log;

/**
 * Base for archivers that run the 7-Zip command-line binary as an external process and read its
 * console output. Commands pick the format from algorithm(): "7z" gives -t7z and any other value
 * gives -tzip. The one exception is compress, which adds -tzip only for "zip".
 */
@Log
abstract class AbstractArchiver<CA extends CompressArchive<A>, EA extends ExtractArchive<A>, A>
        implements Archiver<CA, EA, A> {

    /**
     * This value specifies the number of entries exceeds from which the entry details are loaded from a file list written to a temporary file.
     */
    private final static int ENTRIES_TEMP_FILE_THRESHOLD = 25;
    /**
     * This variable is used to store the location of the 7zip binary.
     */
    protected final Path sevenZBinary;
    /**
     * Predicate that marks process output as a fatal error.
     */
    private final Predicate<? extends CharSequence> fatalPredicate;

    /**
     * When search is true, sevenZBinary is a base directory and the platform binary beneath it is
     * used. Otherwise it must already point at the binary.
     */
    protected AbstractArchiver(final Path sevenZBinary, final boolean search,
                               Predicate<? extends CharSequence> fatalPredicate) {
        this.fatalPredicate = fatalPredicate;
        final Path sevenZBinaryResolved = search ? sevenZBinaryLocation(sevenZBinary) : sevenZBinary;
        this.sevenZBinary = sevenZBinaryResolved;
        /*
         * On platforms other than windows, the permissions (including execute) of the 7zip binary are set explicitly.
         */
        if (OSUtil.isWindows()) {
            return;
        }
        // Owner gets read, write and execute; group and others get read only, i.e. mode 0744. An
        // IOException here, for example when the resolved binary does not exist, fails
        // construction.
        final Set<PosixFilePermission> perms = new HashSet<>();
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.OWNER_EXECUTE);
        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.OTHERS_READ);
        try {
            Files.setPosixFilePermissions(sevenZBinaryResolved, perms);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Example with base directory "bin". A 64-bit Windows JVM gives bin/windows/x86-64/7za.exe,
     * and a 64-bit Linux JVM on aarch64 gives bin/linux/arm/7zzs. A 32-bit Linux JVM gives
     * bin/linux/x86/7zzs whatever os.arch says. Every other OS gives bin/mac/7zz.
     */
    static Path sevenZBinaryLocation(final Path sevenZBinary) {
        // The JVM must report sun.arch.data.model; a missing or non-numeric value throws
        // NumberFormatException.
        final boolean is64Bit = Integer.parseInt(System.getProperty("sun.arch.data.model")) == 64;
        final String architecture = System.getProperty("os.arch");
        return switch (OSUtil.currentOS()) {
            case Windows -> sevenZBinary.resolve("windows").resolve(is64Bit ? "x86-64" : "x86")
                    .resolve("7za.exe");
            case Linux -> {
                String arch;
                if (is64Bit) {
                    arch = "x86-64";
                    // Only a 64-bit JVM on "aarch64" or "arm64" picks the arm build. Other 64-bit
                    // architectures use x86-64.
                    if (architecture.equals("aarch64") || architecture.equals("arm64")) {
                        arch = "arm";
                    }

                } else {
                    arch = "x86";//32 bit
                }
                yield sevenZBinary.resolve("linux").resolve(arch).resolve("7zzs");
            }
            default -> sevenZBinary.resolve("mac").resolve("7zz");
        };
    }

    /**
     * On Windows the list is logged unchanged as "[a, b, ...]". Elsewhere it is joined with
     * spaces, and every argument starting with "-p" is masked, including a bare "-p".
     */
    private static String hidePassword(List<String> commands) {
        if (OSUtil.isWindows()) {
            return commands.toString();
        }
        /*
         * On non-windows machines the password is appended directly to the "-p" parameter, so the command contains the password.
         * Before logging, that argument is replaced with "-p****".
         */
        return commands.stream()
                .map(s -> s.startsWith("-p") ? "-p****" : s)
                .collect(Collectors.joining(" "));
    }

    /**
     * Prepares the compression: creates the parent directory of the archive file and, if the archive already exists and its header is not
     * detected as encrypted, verifies the provided password.
     *
     * @throws Exception if any error occurred.
     */
    protected void checkForCompress(CA compressArchive) throws Exception {
        LOGGER.log(Level.INFO,
                "Compression process has started for the archive file : " + compressArchive.archiveFile());
        Path archiveFile = compressArchive.archiveFile();
        try {
            // The parent directories must exist before 7-Zip writes the archive. This does nothing
            // when they already exist.
            Files.createDirectories(archiveFile.getParent());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        // A new archive has no password to verify. For an existing one, the password is checked
        // only when its headers are readable without a password. With header encryption nothing is
        // verified here.
        if (Files.exists(archiveFile)) {
            LOGGER.log(Level.INFO, "Checking is header encryption enabled for archive {0}", archiveFile);
            boolean isHeaderEncrypted = isHeaderEncrypted(archiveFile);
            if (!isHeaderEncrypted) {
                LOGGER.log(Level.INFO, "Checking password for file {0}", archiveFile);
                // An empty entry list tests the whole archive. A missing or wrong password throws
                // IllegalArgumentException.
                checkFile(archiveFile, compressArchive.password(), new ArrayList<>());
            }
        }
    }

    /**
     * Checking whether archive name header encryption is enabled or not.
     *
     * @return true if it is header encrypted or else false.
     */
    private boolean isHeaderEncrypted(Path archiveFile) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(String.valueOf(sevenZBinary));
        /*
         * Lists the archive with an empty password; the result is decided by whether the listing header ("Date ") shows up in the output.
         */
        command.add("l");
        command.add(String.valueOf(archiveFile));
        command.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
        command.add("-p");
        ProcessResult<Void> result = Exec.<Void>builder(command)
                .logResult(LOGGER)
                .commandLogger(printCommands())
                .streamHandler(() -> StreamHandlers.<Void>builder()
                        .contentHandler(ContentHandlers.logContentHandler(LOGGER))
                        .fatalError(str -> str.toString()
                                .contains("Date ")
                        )
                        .build()).executor(new JavaProcessExecutor<Void>() {
                    @Override
                    protected ProcessResult<Void> executeAndCheckContent(Process process, Exec<Void> exec) throws InterruptedException {
                        // This executor never attaches the process output stream, so nothing is
                        // written to the process. The empty "-p" leaves no password to send.
                        StreamHandler<? extends Void> streamHandler = exec.streamHandler().get().get();
                        streamHandler.onInputStream(process::getInputStream);
                        int exitValue = process.waitFor();
                        boolean cleanup = processCleanup(process, streamHandler, exec);
                        return new ProcessResult<>(exitValue, streamHandler.errorState().errorState(), cleanup, null);
                    }
                })
                .build()
                .execute();
        // The listing's fatal predicate fires on "Date ", the column header of the entry table. A
        // fatal state therefore means the headers were readable with the empty "-p", and the
        // result is false. Any other state, including a failed listing, counts as header
        // encrypted.
        return result.errorState() != ErrorState.STATE.ERROR_FATAL;
    }

    /**
     * Returns if the given archive is valid. Checking the password of the archive.
     *
     * @param archiveFile Location where the password has to be checked.
     * @param password    Password of the file used to encrypt.
     * @param entries     List of entries to check password
     */
    private void checkFile(final Path archiveFile, final char[] password, List<String> entries)
            throws Exception {
        // The message tells a missing password apart from a wrong one only by whether password is
        // null.
        if (!internalIsPasswordCorrect(archiveFile, password, entries)) {
            String message;
            if (password == null) {
                message =
                        "Password is not provided for encrypted archive file [" + archiveFile + "]";
            } else {
                message = "Provided password is not correct for the archive file [" + archiveFile
                        + "]";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * This method prepares the command for compressing.
     *
     * @param command                        7Zip command
     * @param archiveFile                    Archive file
     * @param baseDirectory                  Working directory
     * @param algorithm                      Compression algorithm
     * @param entriesToInclude               Specifies files or folders to include for all the levels inside the baseDirectory.(non-recursively)
     * @param entriesToExclude               Specifies files or folders to exclude for all the levels inside the baseDirectory.(non-recursively)
     * @param entriesToIncludeRecursively    Specifies files or folders to include for all the levels inside the baseDirectory recursively.
     * @param entriesToExcludeRecursively    Specifies files or folders to exclude for all the levels inside the baseDirectory recursively.
     * @param baseDirInclusion               Inclusion of base dir
     * @param encryptHeader                  Header encryption enabled or not
     * @param verboseOption                  set '-bb3' only if required
     * @param tempFilesToDelete              List to manually maintain and delete temp files.
     */
    protected void compress(List<String> command, Path archiveFile, Path baseDirectory,
                            String algorithm, List<String> entriesToInclude,
                            List<String> entriesToExclude,
                            List<String> entriesToIncludeRecursively,
                            List<String> entriesToExcludeRecursively, BaseDirInclusion baseDirInclusion,
                            char[] archivePassword, boolean encryptHeader, boolean verboseOption,
                            List<Path> tempFilesToDelete)
            throws IOException {
        // Argument order is: command, optional -bb3, archive, type switch, sources, excludes,
        // password, then -sae last. The caller owns tempFilesToDelete and passes it to
        // cleanupTempFiles after the process has run, since 7-Zip reads the file lists while it
        // runs.
        command.add("a");
        if (verboseOption) {
            command.add("-bb3");
        }
        command.add(String.valueOf(archiveFile));
        if (algorithm.equals("7z")) {
            command.add("-t7z");
            if (encryptHeader) {
                // -mhe is added only for 7z; for zip, encryptHeader has no effect.
                command.add("-mhe");
            }
        } else if (algorithm.equals("zip")) {
            command.add("-tzip");
        }
        switch (baseDirInclusion) {
            case SELECTIVE:
                // Include files/folders (non-recursively)
                addEntriesToCommand(
                        entriesToInclude,
                        command,
                        "7zip-include-file-list",
                        "-i@",
                        "-i!",
                        tempFilesToDelete
                );
                // Include files/folders (recursively)
                addEntriesToCommand(
                        entriesToIncludeRecursively,
                        command,
                        "7zip-recursive-include-file-list",
                        "-ir@",
                        "-ir!",
                        tempFilesToDelete
                );
                break;
            case ONLY_FILES:
                command.add(baseDirectory + File.separator + "*");
                break;
            default:
                command.add(String.valueOf(baseDirectory));
                break;
        }
        // Exclude files/folders (non-recursively)
        addEntriesToCommand(
                entriesToExclude,
                command,
                "7zip-exclude-file-list",
                "-x@",
                "-x!",
                tempFilesToDelete
        );
        // Exclude files/folders (recursively)
        addEntriesToCommand(
                entriesToExcludeRecursively,
                command,
                "7zip-recursive-exclude-file-list",
                "-xr@",
                "-xr!",
                tempFilesToDelete
        );
        // A null password adds no -p switch at all, unlike handlePassword.
        handlePasswordForCompress(command, archivePassword);
        command.add("-sae");
    }

    /**
     * This will normally add arguments (files/folders) to the command directly if the number of entries is below a threshold (25).
     *
     * If the number of entries reaches the threshold, it writes them into a temp file and passes a reference to the temp file to the command. This reduces the number of command-line arguments.
     *
     * The use of prefix (like -i@, -x!, -ir!) allows 7-Zip to interpret whether a file, directory, or recursive structure is being referenced.
     *
     * @param entries        List of entries
     * @param command        Command used to store all entries
     * @param tempFilePrefix Temp file name prefix
     * @param fileListFlag   Flag used to reference the temp file list
     * @param directFlag     Flag used to add each entry directly
     */
    private void addEntriesToCommand(List<String> entries, List<String> command, String tempFilePrefix, String fileListFlag, String directFlag,
                                     List<Path> tempFilesToDelete) {
        // Null or empty lists add nothing and create no temp file.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // The threshold is inclusive. 24 entries become 24 arguments such as "-i!a.txt". 25
        // entries become one argument such as "-i@/tmp/7zip-include-file-list123.txt", naming a
        // file with one entry per line.
        if (entries.size() >= ENTRIES_TEMP_FILE_THRESHOLD) {
            try {
                Path tempFileList = Files.createTempFile(tempFilePrefix, ".txt");
                // The path is registered before writing, so cleanup also removes a file whose
                // write failed.
                tempFilesToDelete.add(tempFileList);
                Files.write(tempFileList, entries);
                // The flag and the path are joined with no space.
                command.add(fileListFlag + tempFileList);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            entries.forEach(file -> command.add(directFlag + file));
        }
    }

    /**
     * Cleans up any temporary files that were created for storing file lists.
     * <p>
     * This method is intended to be called after the archive operation is complete. It ensures that temporary file lists passed to 7-Zip are
     * removed, regardless of whether the operation was successful or failed. Files that cannot be deleted are scheduled for deletion on exit.
     * </p>
     *
     * @param tempFiles the list of temporary files to delete (should not be null, but safely handles null or empty lists).
     */
    protected void cleanupTempFiles(List<Path> tempFiles) {
        // Never throws for a file that cannot be deleted. Each such file is logged and scheduled
        // for deletion when the JVM exits, and the remaining files are still attempted.
        if (tempFiles == null || tempFiles.isEmpty()) {
            return;
        }
        for (Path tempFile : tempFiles) {
            try {
                Files.deleteIfExists(tempFile);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to delete temp file {0}, scheduling for deleteOnExit", tempFile);
                tempFile.toFile().deleteOnExit();
            }
        }
    }

    /**
     * Hook to replace or modify the 7zip command before it is executed.
     *
     * @param command 7Zip command
     * @return returns the command itself by default and optionally, it may be modified by the subclasses of this Archiver.
     */
    protected List<String> newCommand(List<String> command) {
        // Applied by compression, extraction, the password test and the entry lookup. The header
        // check, the size listing and the entry listing run their commands unchanged.
        return command;
    }

    /**
     * Executes the compression command.
     *
     * @throws Exception if any error occurs during compression like failed to start a process, etc...
     */
    protected void executeCompress(List<String> command, CA compressArchive)
            throws Exception {
        // The process runs in the base directory, so relative include and exclude entries resolve
        // against it.
        List<String> newCommand = newCommand(command);
        ProcessResult<Void> result = Exec.<Void>builder(newCommand)
                .logResult(LOGGER)
                .commandLogger(printCommands())
                .directory(compressArchive.baseDirectory())
                .streamHandler(() -> StreamHandlers.<Void>builder()
                        .outputContent(
                                passwordContentForCompress(compressArchive.password(),
                                        compressArchive.archiveFile()))
                        .contentHandler(ContentHandlers.logContentHandler(LOGGER))
                        .build())
                .build()
                .execute();
        // Only the exit value decides failure; no fatal predicate is applied here.
        if (result.exitValue() != 0) {
            throw new IllegalStateException(
                    "Exception while compressing archive with exit value " + result.exitValue());
        }
    }

    /**
     * Used to avoid the various command function passing to the different methods
     *
     * @return the function
     */
    private Consumer<List<String>> printCommands() {
        // Passed to every Exec, so each logged command goes through hidePassword first.
        return cmds -> LOGGER.log(Level.INFO, "Going to execute process :: {0}", hidePassword(cmds));
    }

    /**
     * Content sent as input to the compression process. The password is sent as input only for non-Unix systems; on Unix it is passed as an
     * argument instead.
     *
     * @return content
     */
    private String passwordContentForCompress(final char[] archivePassword, Path archiveFile) {
        // Null means nothing is written to the process input.
        if (OSUtil.isUnix()) {
            return null;
        } else if (archivePassword == null) {
            return null;
        }
        /*
         * When the archiveFile is already present, the password is sent twice, separated by a line break.
         */
        String newPassword = String.valueOf(archivePassword);
        if (Files.exists(archiveFile)) {
            // For an existing archive the password is sent twice. For example, "pw" becomes "pw",
            // the line separator, then "pw" ("pw\r\npw" on Windows).
            newPassword = newPassword + System.lineSeparator() + newPassword;
        }
        return newPassword;
    }

    /**
     * This method adds password in command for compression. On windows only "-p" is added and the password is sent as process input; on other
     * platforms the password is appended to "-p".
     */
    private void handlePasswordForCompress(List<String> command, char[] password) {
        if (password != null) {
            command.add(OSUtil.isWindows() ? "-p" : "-p" + String.valueOf(password));
        }
    }

    /**
     * This method adds password in command. Without a password an empty "-p" is added; on Unix the password is appended to "-p", otherwise it is
     * sent as process input.
     */
    private void handlePassword(List<String> command, char[] password) {
        // Without a password an empty "-p" is still added. A non-null password adds nothing on
        // non-Unix systems. There it reaches 7-Zip through the process input supplied by
        // resolvePasswordOnlyIfWindows.
        if (password == null) {
            command.add("-p");
            return;
        }
        if (OSUtil.isUnix()) {
            command.add("-p" + String.valueOf(password));
        }
    }

    /**
     * This method is used to extract the archive.
     *
     * @param extractArchive                 Extraction parameters object
     * @param entriesToExclude               Specifies files or folders to exclude for all the levels inside the archive.(non-recursively)
     * @param entriesToIncludeRecursively    Specifies files or folders to include for all the levels inside the archive.(recursively)
     * @param entriesToExcludeRecursively    Specifies files or folders to exclude for all the levels
     * @param noOfThreads                    Number of threads, a value of -1 leaves the number of threads to 7zip.
     * @param verboseOption                  set '-bb3' only if required
     * @throws Exception If any error occurs during extraction
     */
    protected void extract(@NonNull final EA extractArchive, List<String> entriesToExclude,
                           List<String> entriesToIncludeRecursively, List<String> entriesToExcludeRecursively,
                           int noOfThreads, boolean verboseOption)
            throws Exception {
        // Collects the file lists of both the size listing and the extraction, so the finally
        // block removes them all.
        List<Path> tempFilesToDelete = new ArrayList<>(1);
        try {
            LOGGER.log(Level.INFO,
                    "Extraction process has started for the archive file : " + extractArchive.archiveFile());
            char[] password = extractArchive.password();
            // The password is verified first. A missing or wrong password fails with
            // IllegalArgumentException before any listing or extraction.
            checkFile(extractArchive.archiveFile(), password, extractArchive.entriesToInclude());
            LOGGER.log(Level.INFO, "Check archive size to ensure destination has enough space.");
            // The listing uses the same include and exclude filters as the extraction, so the
            // measured size covers only what will be extracted.
            long archiveFileSize = archiveContentSize(extractArchive, entriesToExclude,
                    entriesToIncludeRecursively, entriesToExcludeRecursively, tempFilesToDelete);
            long maxExtractionLimit = extractArchive.maxExtractionLimitInBytes();
            // Only strictly larger content fails. With a 1 GiB limit, 1.5 GiB of content throws
            // before extraction starts, while exactly 1 GiB passes.
            if (maxExtractionLimit < archiveFileSize) {
                throw new IllegalStateException("The size of the content to be extracted ["
                        + BinaryByte.bytesToPrettyString(archiveFileSize)
                        + "] exceeds the configured max limit or free disk space which is ["
                        + BinaryByte.bytesToPrettyString(maxExtractionLimit) + "]");
            }
            List<String> command = new ArrayList<>();
            command.add(String.valueOf(sevenZBinary));
            command.add("x");
            if (verboseOption) {
                command.add("-bb3");
            }
            command.add(extractArchive.archiveFile().toString());
            command.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
            // -y answers yes to every prompt, so existing files in the destination are overwritten
            // without asking.
            command.add("-y");
            // The destination is joined to -o with no space.
            command.add("-o" + extractArchive.destination());
            handlePassword(command, extractArchive.password());
            // -1 leaves the thread count to 7-Zip. Any other value, including 0, is passed as
            // -mmt.
            if (noOfThreads != -1) {
                command.add("-mmt=" + noOfThreads);
            }
            addArgumentsInCommand(extractArchive.entriesToInclude(), entriesToExclude, entriesToIncludeRecursively, entriesToExcludeRecursively, command, tempFilesToDelete);
            List<String> newCommand = newCommand(command);
            ProcessResult<Void> result = Exec.<Void>builder(newCommand)
                    .logResult(LOGGER)
                    .commandLogger(printCommands())
                    .directory(extractArchive.destination())
                    .streamHandler(() -> StreamHandlers.<Void>builder()
                            .outputContent(resolvePasswordOnlyIfWindows(extractArchive.password()))
                            .contentHandler(ContentHandlers.logContentHandler(LOGGER))
                            .build())
                    .build()
                    .execute();
            // The process runs in the destination directory, and a non-zero exit throws
            // IllegalStateException.
            if (result.exitValue() != 0) {
                throw new IllegalStateException(
                        "Execute process failed with exit value : " + result.exitValue());
            }
        } finally {
            // Runs on success and on every failure, including a failed password or size check.
            cleanupTempFiles(tempFilesToDelete);
        }
    }

    /**
     * States of the warning-tolerant size parser. None holds before the first separator line,
     * Entry between the two separators, and Exit after the second until the next line is captured.
     */
    private enum LineStatus {
        None, Entry, Exit, Size
    }

    /**
     * Fetch the last line of the console, which is the size of the files present in the archive.
     *
     * @return size of files
     */
    private ContentHandler<Long> fetchFinalConsoleLine() {
        // Keeps only the last standard output line, so a warning printed after the summary line
        // breaks the parse. fetchFinalConsoleLineIgnoringWarnings handles that case.
        return new ContentHandler<Long>() {
            String currentLine;

            @Override
            public void onInputContent(String content) {
                LOGGER.log(Level.INFO, content);
                currentLine = content;
            }

            @Override
            public void onErrorContent(String content) {
                LOGGER.log(Level.INFO, content);
            }

            @Override
            public Long result() {
                LOGGER.log(Level.INFO, currentLine);
                // Token 2 of the summary line is the total size. "2018-01-22 16:37:37   1204142542
                // 1204142542  2 files" splits into date, time and size, so this returns
                // 1204142542. A null last line or a non-numeric token throws.
                return Long.parseLong(currentLine.split("\\s+")[2]);
            }
        };
    }

    /**
     * Fetch the size from the line following the second separator line of the listing. This method is tolerant to warnings printed after the listing.
     *
     * @return size of files
     */
    private ContentHandler<Long> fetchFinalConsoleLineIgnoringWarnings() {
        return new ContentHandler<Long>() {
            LineStatus lineStatus = LineStatus.None;
            String sizeLine;

            @Override
            public void onInputContent(String content) {
                LOGGER.log(Level.INFO, content);
                // A separator line starts with "----" and holds only dashes and spaces, with at
                // least one space between columns. A line of dashes only is not counted.
                if (content.startsWith("----") && content.matches("[ \\-]+") && content.contains(" ")
                        && content.contains("-")) {
                    if (lineStatus == LineStatus.None) {
                        lineStatus = LineStatus.Entry;
                    } else if (lineStatus == LineStatus.Entry) {
                        lineStatus = LineStatus.Exit;
                    }
                } else if (lineStatus == LineStatus.Exit) {
                    sizeLine = content;
                    lineStatus = LineStatus.None;
                }
            }

            @Override
            public void onErrorContent(String content) {
                LOGGER.log(Level.INFO, content);
            }

            @Override
            public Long result() {
                LOGGER.log(Level.INFO, sizeLine);
                // Reads the same token as fetchFinalConsoleLine. sizeLine stays null when fewer
                // than two separators were seen.
                return Long.parseLong(sizeLine.split("\\s+")[2]);
            }
        };
    }

    /**
     * Returns the size of the contents in the archive. This operation is important for the extraction jobs, since we need to make sure we have enough space in the destination before extracting.
     * The size is read from the output of the listing process.
     *
     * @param entriesToExclude               Specifies files or folders to exclude for all the levels inside the archive.(non-recursively)
     * @param entriesToIncludeRecursively    Specifies files or folders to include for all the levels inside the archive.(recursively)
     * @param entriesToExcludeRecursively    Specifies files or folders to exclude for all the levels
     * @param tempFilesToDelete              List to manually maintain and delete temp files.
     * @return Return the content size of the archive in bytes
     * @throws Exception if any error occurred while listing archive
     */
    private long archiveContentSize(EA extractArchive,
                                    List<String> entriesToExclude,
                                    List<String> entriesToIncludeRecursively,
                                    List<String> entriesToExcludeRecursively,
                                    List<Path> tempFilesToDelete)
            throws Exception {
        char[] password = extractArchive.password();
        List<String> command = new ArrayList<>();
        command.add(String.valueOf(sevenZBinary));
        command.add("l");
        command.add(String.valueOf(extractArchive.archiveFile()));
        command.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
        handlePassword(command, password);
        // Temp file lists created here go into the caller's list, which extract cleans up.
        addArgumentsInCommand(extractArchive.entriesToInclude(), entriesToExclude, entriesToIncludeRecursively, entriesToExcludeRecursively, command, tempFilesToDelete);
        /*
         * The size is returned as the result of the content handler, read with a dedicated executor service.
         */
        ProcessResult<Long> result = Exec.<Long>builder(command)
                .logResult(LOGGER)
                .commandLogger(printCommands())
                .streamHandler(() -> StreamHandlers.<Long>builder()
                        .contentHandler(extractArchive.ignoreWarningsWhileReadingFileSize()
                                ? fetchFinalConsoleLineIgnoringWarnings()
                                : fetchFinalConsoleLine())
                        .outputContent(resolvePasswordOnlyIfWindows(extractArchive.password()))
                        .build())
                .executorService(() -> Executors.newFixedThreadPool(2))
                .build()
                .execute();
        return result.result();
    }

    /**
     * prepares the command for extraction.
     *
     * @param entriesToInclude               Specifies files or folders to include for all the levels inside the archive.(non-recursively)
     * @param entriesToExclude               Specifies files or folders to exclude for all the levels
     * @param entriesToIncludeRecursively    Specifies files or folders to include for all the levels inside the archive.(recursively)
     * @param entriesToExcludeRecursively    Specifies files or folders to exclude for all the levels
     * @param command                        Command to be executed.
     * @param tempFilesToDelete              List to manually maintain and delete temp files.
     */
    private void addArgumentsInCommand(List<String> entriesToInclude, List<String> entriesToExclude, List<String> entriesToIncludeRecursively, List<String> entriesToExcludeRecursively,
                                       List<String> command, List<Path> tempFilesToDelete) {
        // Include files/folders (non-recursively)
        addEntriesToCommand(
                entriesToInclude,
                command,
                "7zip-include-file-list",
                "-i@",
                "-i!",
                tempFilesToDelete
        );
        // Include files/folders (recursively)
        addEntriesToCommand(
                entriesToIncludeRecursively,
                command,
                "7zip-include-file-list",
                "-ir@",
                "-ir!",
                tempFilesToDelete
        );
        // Exclude files/folders (non-recursively)
        addEntriesToCommand(
                entriesToExclude,
                command,
                "7zip-exclude-file-list",
                "-x@",
                "-x!",
                tempFilesToDelete
        );
        // Exclude files/folders (recursively)
        addEntriesToCommand(
                entriesToExcludeRecursively,
                command,
                "7zip-exclude-file-list",
                "-xr@",
                "-xr!",
                tempFilesToDelete
        );
    }

    /**
     * Returns the password content sent as process input. The password is only passed this way on non-Unix systems, and only if it is provided.
     *
     * @param password Password to resolve from
     * @return password content, only for windows
     */
    private String resolvePasswordOnlyIfWindows(char[] password) {
        // Returns null on Unix or when there is no password, meaning nothing is written to the
        // process input.
        return OSUtil.isUnix() || password == null ? null : String.valueOf(password);
    }

    /**
     * Returns whether the given password is correct for the archive.
     *
     * @param archiveFile Location where the password has to be checked.
     * @param password    Password of the archive.
     * @return True if password is correct else False.
     */
    @Override
    public boolean isPasswordCorrect(@NonNull final Path archiveFile, @NonNull final char[] password)
            throws Exception {
        return internalIsPasswordCorrect(archiveFile, password, null);
    }

    /**
     * Returns a list of the entries in the archive.
     *
     * @param options Options describing the archive and the entry fields to read.
     * @return List of Entry present in Archive
     */
    @Override
    public List<Entry> getArchiveEntries(@NonNull ArchiveEntriesOptions options) throws Exception {
        return readEntries(options.archiveFile(), options.entryFields(), options.password(), options.logConsole());
    }

    @Override
    @Deprecated
    public List<Entry> getArchiveEntries(@NonNull final Path archiveFile) throws Exception {
        // Requests names and encryption flags, which selects the -slt listing.
        return getArchiveEntries(ArchiveEntriesOptions.builder().archiveFile(archiveFile).entryFields(EnumSet.of(EntryField.NAME, EntryField.IS_ENCRYPTED)).build());
    }


    /**
     * -slt switches to the one-field-per-line output read by createDetailedEntryParser.
     */
    private List<String> buildListCommand(Path archiveFile, char[] password, boolean useSltMode) {
        List<String> cmd = new ArrayList<>();
        cmd.add(String.valueOf(sevenZBinary));
        cmd.add("l");
        cmd.add(String.valueOf(archiveFile));
        cmd.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
        if (useSltMode) {
            cmd.add("-slt");
        }
        handlePassword(cmd, password);
        return cmd;
    }


    /**
     * Each line between the first pair of separator lines is one entry. A null entryFields reads
     * both the name and the modified time.
     */
    private ContentHandler<Void> createBasicEntryParser(List<Entry> list, EnumSet<EntryField> entryFields) {
        return new ContentHandler<Void>() {
            private boolean parsingEntries = false;

            @Override
            public void onInputContent(String line) {
                if (line == null || line.isEmpty()) {
                    return;
                }
                /*
                 * We parse the below structure received from listing archive. It looks like this,
                 * -----------------------------------------------------------------------------------
                     2018-01-22 16:37:36 ....A      1899344    1899344  98ff37284e7c3004344fc0788422000c6d96d790.idx
                     2018-01-22 16:37:37 ....A   1202243198 1202243198  98ff37284e7c3004344fc0788422000c6d96d790.eqs
                 * -----------------------------------------------------------------------------------
                 */
                if (line.startsWith("----") && line.matches("[ \\-]+")) {
                    // Separators toggle parsing on and off. Only lines between the header and
                    // summary separators are entries, and the summary line after them is skipped.
                    parsingEntries = !parsingEntries;
                    return;
                }
                if (!parsingEntries) {
                    return;
                }
                //Using this method for extracting both entry names and last modified time. of archive
                final EntryImpl.EntryImplBuilder builder = EntryImpl.builder();
                // The date and time (with seconds) occupy the first 19 characters.
                if (entryFields == null || entryFields.contains(EntryField.LAST_MODIFIED_TIME)) {
                    // "2018-01-22 16:37:36" is exactly 19 characters.
                    final String modified = line.substring(0, 19);
                    builder.modifiedTimeStamp(modified);
                }
                // The name starts at the lastIndexOf of double space.
                // 2018-01-22 16:37:36 ....A      1899344    1899344  98ff37284e7c3004344fc0788422000c6d96d790.idx
                //                                                     ^ Start from here, ignore everything until now.
                if (entryFields == null || entryFields.contains(EntryField.NAME)) {
                    // Everything after the last double space is taken as the name.
                    final String name = line.substring(line.lastIndexOf("  ") + 2);
                    builder.entryName(name);
                }
                // Build the entry, add to the list directly.
                list.add(builder.build());
            }

            @Override
            public void onErrorContent(String content) {
            }

            @Override
            public Void result() {
                return null;
            }
        };
    }


    /**
     * Fields collect in one builder per entry. An entry is added only when its "Encrypted = " line
     * arrives, so any fields after that line belong to the next entry.
     */
    private ContentHandler<Void> createDetailedEntryParser(List<Entry> list, EnumSet<EntryField> entryFields) {
        return new ContentHandler<Void>() {
            private EntryImpl.EntryImplBuilder builder = EntryImpl.builder();

            @Override
            public void onInputContent(final String content) {
                /*
                 * We are given the following structure from in case of detailed listing
                 * -----------------------------------------------------------------------------------
                     Path = aab060aff7b951b0c91c60fac2ed1e20c35a7e3a.idx
                     Size = 98800
                     Packed Size = 98800
                     Modified = 2018-02-20 06:51:33
                     Accessed = 2019-08-20 16:40:31
                     Attributes = ....A
                     Encrypted = +
                     Comment =
                     CRC =
                     Method = LZMA:23
                     Host OS =
                     Version = 20
                     Volume Index = 0
                     Offset = 0
                 * -----------------------------------------------------------------------------------
                 */
                if (!content.contains("=")) {
                    // Lines without '=', such as separators and blank lines, are ignored.
                    return;
                }
                // Takes everything after the first '=', trimmed. "Modified = 2018-02-20 06:51:33"
                // gives "2018-02-20 06:51:33", and "Comment =" gives "".
                final String value = content.substring(content.indexOf('=') + 1)
                        .trim();
                if (content.contains("Path = ")) {
                    if (entryFields == null || entryFields.contains(EntryField.NAME)) {
                        builder.entryName(value);
                    }
                } else if (content.contains("Modified = ")) {
                    if (entryFields == null || entryFields.contains(EntryField.LAST_MODIFIED_TIME)) {
                        builder.modifiedTimeStamp(value);
                    }
                } else if (content.contains("Encrypted = ")) {
                    /*
                     * When we reach 'encrypted', this is part of the end of the expected params. We
                     * then assume we have all fields and a new builder can be instantiated, so we can
                     * continue to the next entry and collect that as well.
                     */
                    if (entryFields == null || entryFields.contains(EntryField.IS_ENCRYPTED)) {
                        // "+" marks an encrypted entry; "-" or an empty value is stored as false.
                        builder.isEncrypted(value.contains("+"));
                    }
                    // The entry is added even when IS_ENCRYPTED was not requested, because this
                    // line also ends the entry.
                    list.add(builder.build());
                    builder = EntryImpl.builder();
                }
            }

            @Override
            public void onErrorContent(String content) {
            }

            @Override
            public Void result() {
                return null;
            }
        };
    }

    /**
     * Only IS_ENCRYPTED needs the -slt listing. A null set or any other fields use the basic
     * listing.
     */
    private boolean requiresSltMode(EnumSet<EntryField> entryFields) {
        if (entryFields == null) {
            return false;
        }
        for (EntryField field : entryFields) {
            if (field == EntryField.IS_ENCRYPTED) {
                return true;
            }
        }
        return false;
    }


    private List<Entry> readEntries(Path archiveFile, EnumSet<EntryField> entryFields, char[] password, boolean logConsole) throws Exception {
        final boolean useSltMode = requiresSltMode(entryFields);
        final List<String> command = buildListCommand(archiveFile, password, useSltMode);
        final List<Entry> list = new ArrayList<>();
        final ContentHandler<Void> entryParser;

        if (useSltMode) {
            entryParser = createDetailedEntryParser(list, entryFields);
        } else {
            entryParser = createBasicEntryParser(list, entryFields);
        }

        // With logConsole every line is logged before parsing. The combiner keeps the logger's
        // result, which goes unused because the list is filled directly.
        final ContentHandler<Void> finalHandler = logConsole
                ? ContentHandlers.logContentHandler(LOGGER).andThen(entryParser, (unused, unused2) -> unused)
                : entryParser;

        Exec.<Void>builder(command)
                .logResult(LOGGER)
                .commandLogger(printCommands())
                .streamHandler(() -> StreamHandlers.<Void>builder()
                        .outputContent(resolvePasswordOnlyIfWindows(password))
                        .contentHandler(finalHandler)
                        .build())
                .executor(new JavaProcessExecutor<Void>() {
                    @Override
                    protected ProcessResult<Void> executeAndCheckContent(Process process, Exec<Void> exec) throws InterruptedException {
                        StreamHandler<? extends Void> streamHandler = exec.streamHandler().get().get();
                        // The password content is written to the process input before its output
                        // is read.
                        streamHandler.onOutputStream(process::getOutputStream);
                        streamHandler.onInputStream(process::getInputStream);
                        int exitValue = process.waitFor();
                        boolean cleanup = processCleanup(process, streamHandler, exec);
                        return new ProcessResult<>(exitValue, streamHandler.errorState().errorState(), cleanup, null);
                    }
                })
                .build()
                .execute();

        // The list is filled as lines arrive, so it holds whatever entries were parsed from the
        // output.
        return list;
    }




    /**
     * Returns whether the given password is correct for the given entries of the archive.
     *
     * @param archiveFile Location where the password has to be checked.
     * @param password    Password of the archive.
     * @param entry       List of entries to check password
     * @return True if password is correct else False.
     */
    @Override
    public boolean isPasswordCorrect(@NonNull final Path archiveFile,
                                     @NonNull final char[] password,
                                     @NonNull final List<String> entry) throws Exception {
        return internalIsPasswordCorrect(archiveFile, password, entry);
    }

    /**
     * Returns true if the archive is encrypted or not.
     *
     * @param archiveFile Location of the archive
     * @return True if encrypted else False.
     */
    @Override
    public boolean isEncrypted(@NonNull final Path archiveFile) throws Exception {
        LOGGER.log(Level.INFO, "Checking is archive [" + archiveFile + "] is encrypted");
        // Tests with no password, so any error state, not only a fatal one, reports the archive as
        // encrypted.
        return !internalIsPasswordCorrect(archiveFile, null, null);
    }

    /**
     * Returns true if the entry of archive is encrypted or not.
     *
     * @param archiveFile Location of the archive
     * @param entry       List of entries to check password
     * @return True if encrypted else False
     */
    @Override
    public boolean isEncrypted(@NonNull final Path archiveFile, @NonNull final List<String> entry)
            throws Exception {
        LOGGER.log(Level.INFO, "Checking is [" + archiveFile + "] is encrypted");
        // Same as isEncrypted(Path), limited to the given entries.
        return !internalIsPasswordCorrect(archiveFile, null, entry);
    }

    /**
     * Runs 7-Zip's "t" (test) command. The result is true only when no error state was raised,
     * with fatalPredicate deciding which output counts as fatal. A missing file throws
     * IllegalArgumentException instead of returning false.
     */
    private boolean internalIsPasswordCorrect(final Path archiveFile,
                                              final char[] password,
                                              List<String> entries) throws Exception {
        List<Path> tempFilesToDelete = new ArrayList<>(1);
        if (!Files.exists(archiveFile)) {
            throw new IllegalArgumentException(
                    "ArchiveFile " + archiveFile.toAbsolutePath() + " doesn't exists.");
        }
        LOGGER.log(Level.INFO, "Checking is archive [" + archiveFile + "] password is correct");
        final List<String> command = new ArrayList<>();
        command.add(sevenZBinary.toString());
        command.add("t");
        command.add(String.valueOf(archiveFile));
        command.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
        //Add entry to check whether particular entry is encrypted or not
        if (entries != null && !entries.isEmpty()) {
            // Include files/folders (non-recursively)
            addEntriesToCommand(
                    entries,
                    command,
                    "7zip-password-check-include-file-list",
                    "-i@",
                    "-i!",
                    tempFilesToDelete
            );
        }
        handlePassword(command, password);
        try {
            List<String> newCommand = newCommand(command);
            ProcessResult<Void> result = Exec.<Void>builder(newCommand)
                    .logResult(LOGGER)
                    .commandLogger(printCommands())
                    .streamHandler(() -> StreamHandlers.<Void>builder()
                            .contentHandler(ContentHandlers.logContentHandler(LOGGER))
                            .outputContent(resolvePasswordOnlyIfWindows(password))
                            .fatalError(fatalPredicate)
                            .build())
                    .executor(new JavaProcessExecutor<Void>() {
                        @Override
                        protected ProcessResult<Void> executeAndCheckContent(Process process, Exec<Void> exec) throws InterruptedException {
                            StreamHandler<? extends Void> streamHandler = exec.streamHandler().get().get();
                            streamHandler.onOutputStream(process::getOutputStream);
                            streamHandler.onInputStream(process::getInputStream);
                            int exitValue = process.waitFor();
                            boolean cleanup = processCleanup(process, streamHandler, exec);
                            return new ProcessResult<>(exitValue, streamHandler.errorState().errorState(), cleanup, null);
                        }
                    })
                    .build()
                    .execute();
            return result.errorState() == ErrorState.STATE.NO_ERROR;
        } finally {
            // Removes the include list written when there are 25 or more entries.
            cleanupTempFiles(tempFilesToDelete);
        }
    }

    /**
     * Returns true if the given entry with corresponding package is present in the archive or not
     *
     * @param entry Entry name along with the package present inside the archive (e.g com/zoho/configfile.xml)
     * @return true if entry is available else false
     */
    @Override
    public boolean isEntryExists(@NonNull final Path archiveFile, @NonNull final String entry) throws Exception {
        return internalIsEntryExists(archiveFile, entry, null);
    }

    protected boolean internalIsEntryExists(Path archiveFile,
                                            String entryNameWithPackage,
                                            char[] password) throws Exception {
        // An empty name throws IllegalArgumentException. A null name throws NullPointerException
        // from isEmpty.
        if (entryNameWithPackage.isEmpty()) {
            throw new IllegalArgumentException("Entry need not to be empty");
        }
        LOGGER.log(Level.INFO, "Checking whether the provide entry : {0} exists in archive {1}: ",
                new Object[]{entryNameWithPackage, archiveFile});
        List<String> command = new ArrayList<>();
        command.add(sevenZBinary.toString());
        command.add("l");
        command.add(String.valueOf(archiveFile));
        command.add(algorithm().equals("7z") ? "-t7z" : "-tzip");
        command.add("-slt");
        // The entry name is a plain positional argument that limits the listing to matching
        // entries.
        command.add(entryNameWithPackage);
        handlePassword(command, password);
        List<String> newCommand = newCommand(command);
        /*
         * Taking three cases - when success, read output streams to identify whether entry is encrypted or not. When fatal error occurs, because of wrong password of encrypted archive. When the
         * exit values is 2, means there is no entry with that name in archive.
         */
        AtomicBoolean isEncrypted = new AtomicBoolean(false);
        ProcessResult<Void> processResult = Exec.<Void>builder(newCommand)
                .logResult(LOGGER)
                .commandLogger(printCommands())
                .streamHandler(() -> StreamHandlers.<Void>builder()
                        .contentHandler(ContentHandlers.logContentHandler(LOGGER)
                                .andThen(new ContentHandler<Void>() {
                                    @Override
                                    public void onInputContent(String content) {
                                        // The flag is set by the presence of an "Encrypted = "
                                        // line, not by its value. With -slt it becomes true as
                                        // soon as any matching entry is listed.
                                        if (content.contains("Encrypted = ")) {
                                            isEncrypted.set(true);
                                        }
                                    }

                                    @Override
                                    public void onErrorContent(String content) {
                                    }

                                    @Override
                                    public Void result() {
                                        return null;
                                    }
                                }, (unused, unused2) -> unused)
                        )
                        .outputContent(resolvePasswordOnlyIfWindows(password))
                        .fatalError(fatalPredicate)
                        .build())
                .build()
                .execute();
        // Checks run in this order. Exit 0 returns the flag even if a fatal line was seen.
        // Otherwise a fatal state wins over exit value 2.
        if (processResult.exitValue() == 0) {
            return isEncrypted.get();
        } else if (processResult.errorState().equals(ErrorState.STATE.ERROR_FATAL)) {
            throw new RuntimeException("Cannot open encrypted archive. Wrong password");
        } else if (processResult.exitValue() == 2) {
            throw new RuntimeException("Failed to execute for a wrong path");
        } else {
            throw new RuntimeException("Exception occurred.check the logs.");
        }
    }


    /**
     * Returns the content of the entry.
     *
     * @param archiveFile    Archive location
     * @param entry          Archive entry
     * @param password       Archive password.
     * @param functionToRead Function to perform content operations.
     * @param <R>            Return Type of content parsing logic.
     * @return Return the content parsed.
     */
    @Override
    public <R> R readEntry(@NonNull final Path archiveFile, @NonNull final String entry,
                           @NonNull final char[] password, @NonNull final Function<Path, R> functionToRead)
            throws Exception {
        return internalReadEntry(archiveFile, entry, password, functionToRead);
    }

    /**
     * Returns the content of the entry.
     *
     * @param archiveFile    Archive location
     * @param entry          Archive entry
     * @param functionToRead Function to perform content operations.
     * @return Returns the content parsed.
     */
    @Override
    public <R> R readEntry(@NonNull final Path archiveFile, @NonNull final String entry,
                           @NonNull final Function<Path, R> functionToRead) throws Exception {
        return internalReadEntry(archiveFile, entry, null, functionToRead);
    }

    private <R> R internalReadEntry(final Path archiveFile, final String entry,
                                    final char[] password, final Function<Path, R> functionToParse) throws Exception {
        LOGGER.log(Level.INFO, "Reading content from the file : {0} present in archive :{1}",
                new Object[]{entry, archiveFile});
        final Path tempDir = Files.createTempDirectory("tempDir");
        try {
            EA extractArchive = extractArchive(archiveFile, entry, password, tempDir);
            extract(extractArchive);
            // The entry path resolves inside the temp directory, so "com/zoho/configfile.xml"
            // becomes tempDir/com/zoho/configfile.xml.
            final Path resolve = tempDir.resolve(entry);
            // The path is valid only while functionToParse runs, because the temp directory is
            // deleted afterwards. The function must read the content rather than return the path
            // for later use.
            return functionToParse.apply(resolve);
        } finally {
            // Deletes the temp directory even when extraction or parsing throws.
            new NIOHandler().delete(tempDir);
        }
    }

    /**
     * Returns the required Type of Extract class.
     *
     * @param archiveFile      Archive file
     * @param entry            Entry to be read
     * @param archivePasswords Archive passwords
     * @param destination      Destination dir
     * @return Extract class of required type
     * @throws Exception On failure.
     */
    protected abstract EA extractArchive(final Path archiveFile, final String entry,
                                         final char[] archivePasswords, final Path destination) throws Exception;
}
