/*
 * Writes log records through the standard file handler and, once too many rotated logs pile up,
 * moves the extra ones into zip files in an archive directory. After each record, publish counts
 * the files that match the name pattern, searching nested folders too, and calls the static
 * moveLogFile when the count goes over maxCount. moveLogFile is also called directly at startup.
 * Both split the pattern at its last separator into a directory and a file name, and turn %g into
 * \d+ so that every numbered generation matches.
 */
package com.adventnet.tools.update.installer.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Custom log handler to manage log files, including automatic archiving of old logs.
 */
public class DefaultLogHandler extends FileHandler {

    private static Logger out = Logger.getLogger(DefaultLogHandler.class.getName());

    /**
     * Number of logs to keep before archiving; zero or less turns off the check in publish.
     */
    private int maxCount;
    private String archiveDirectory;
    private String logPattern;

    // Constructor for initializing the handler with log file details, max file count, and archive directory
    public DefaultLogHandler(String pattern, int limit, int count, String archiveDir) throws IOException, SecurityException {
        // The base handler keeps one generation more than maxCount, so rotation can produce the
        // extra file that publish then sees and archives.
        super(pattern, limit, count + 1, false); // Adjusting count by 1
        this.maxCount = count;
        this.archiveDirectory = archiveDir;
        this.logPattern = pattern;
    }

    // Overriding publish method to handle log archiving
    @Override
    public synchronized void publish(LogRecord record) {
        // The record is written first, so any rotation it caused is already on disk when the files
        // are counted.
        super.publish(record);
        if (maxCount > 0 && getFileCount() > maxCount) {
            archiveLogs();
        }
    }

    // Get the count of log files in the logs directory
    private int getFileCount() {
        int count = 0;
        // The pattern must contain File.separator; otherwise lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException.
        String logDirPath = logPattern.substring(0, logPattern.lastIndexOf(File.separator));
        File logDir = new File(logDirPath);
        if (logDir.isDirectory()) {
            String logFileNamePattern = logPattern.substring(logPattern.lastIndexOf(File.separator) + 1);
            // For example "updatemanagerlog%g.txt" becomes the regex "updatemanagerlog\d+.txt",
            // where the unescaped dot matches any character.
            String regexPattern = logFileNamePattern.replace("%g", "\\d+");
            count = countFiles(logDir, Pattern.compile(regexPattern));
        }
        return count;
    }

    // Counting files matching a specific pattern within a directory
    private int countFiles(File directory, Pattern pattern) {
        int count = 0;
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or an I/O error, which counts as zero files.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are searched too, so matching files nested under the log
                    // directory add to the count.
                    count += countFiles(file, pattern);
                } else if (pattern.matcher(file.getName()).matches()) {
                    count++;
                }
            }
        }
        return count;
    }

    // Extracting the number from log file names like <logFileName>nnnn.txt
    private static int extractNumber(String name, String logFileName) {
        int i = 0;
        try {
            // For example "updatemanagerlog3.txt" with base "updatemanagerlog" becomes
            // "updatemanagerlog3", then "3", then 3; a name with no dot or no number throws and
            // falls through to 0.
            i = Integer.parseInt(name.substring(0, name.lastIndexOf('.')).replace(logFileName, ""));
        } catch (Exception e) {
            // A name that fails to parse sorts as generation 0.
            out.log(Level.FINE, "An exception occurred while parsing the log file count.");
        }
        return i;
    }

    // Method to move log files to archive directory when loggers limit exceeds
    public static void moveLogFile(String logPattern, int maxCount, String archiveDirectory) {
        try {
            File srcLogDir = new File(logPattern.substring(0, logPattern.lastIndexOf(File.separator)));
            String logFileNamePattern = logPattern.substring(logPattern.lastIndexOf(File.separator) + 1);
            // For example "updatemanagerlog%g.txt" gives the base name "updatemanagerlog", which
            // is used to parse numbers from file names.
            String logFileName = logFileNamePattern.substring(0, logFileNamePattern.lastIndexOf('.')).replace("%g", "");
            String regexPattern = logFileNamePattern.replace("%g", "\\d+");

            // Get all the matching files in the logs
            File[] logFiles = srcLogDir.listFiles((dir, name) -> name.matches(regexPattern));

            String lastArchiveFileName = null;
            File lastArchiveFile = null;

            if (logFiles != null && logFiles.length > 0) {
                // Sorts the logs by generation number in ascending order, so the files to archive
                // come last.
                Arrays.sort(logFiles, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        int n1 = extractNumber(o1.getName(), logFileName);
                        int n2 = extractNumber(o2.getName(), logFileName);
                        return n1 - n2;
                    }
                });

                // The loop below walks down to index maxCount, so with 11 logs and maxCount 10
                // only index 10 is archived; if maxCount is at least the number of files, nothing
                // runs.
                int willArchiveFileLength = logFiles.length - maxCount;

                // Archive the highest-numbered files beyond maxCount, starting from the last one
                for (int i = logFiles.length - 1; i >= (logFiles.length - willArchiveFileLength); i--) {
                    File archiveFile = logFiles[i];
                    String archiveFileName = archiveFile.getName();
                    Path sourcePath = archiveFile.toPath();

                    Path targetDirectory = Paths.get(archiveDirectory);
                    Path targetPath = null;

                    File archiveFiles = new File(targetDirectory.toString());
                    // This is null when the archive directory does not exist yet, which sends
                    // control to the first-archive branch.
                    File[] isContainsArchiveFile = archiveFiles.listFiles();

                    if (isContainsArchiveFile != null && isContainsArchiveFile.length > 0) {
                        // Archives are sorted by the same number parsing, so the last element is
                        // the highest-numbered archive.
                        Arrays.sort(isContainsArchiveFile, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                int n1 = extractNumber(o1.getName(), logFileName);
                                int n2 = extractNumber(o2.getName(), logFileName);
                                return n1 - n2;
                            }
                        });

                        lastArchiveFile = isContainsArchiveFile[isContainsArchiveFile.length - 1];
                        lastArchiveFileName = lastArchiveFile.getName();

                        int count = 0;
                        // For example "updatemanagerlog4.zip" gives base "updatemanagerlog4" and
                        // extension ".zip".
                        String baseFileName = lastArchiveFile.getName().substring(0, lastArchiveFileName.lastIndexOf('.'));
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher matcher = pattern.matcher(baseFileName);
                        String extension = lastArchiveFile.getName().substring(lastArchiveFile.getName().lastIndexOf('.'));

                        targetPath = targetDirectory.resolve(lastArchiveFile.getName());

                        // Take the last archive's number and increment it until the file doesn't exist
                        while (Files.exists(targetPath)) {
                            // Trace for "updatemanagerlog4.zip": first pass find returns "4", so
                            // the name stays ...4.zip, which exists; second pass count becomes 5
                            // with no further digits, giving "updatemanagerlog5.zip", which is
                            // free.
                            count++;
                            if (matcher.find()) {
                                String numberStr = matcher.group();
                                count = Integer.parseInt(numberStr);
                            }
                            lastArchiveFileName = logFileName + count + extension;
                            targetPath = targetDirectory.resolve(lastArchiveFileName);
                        }

                        targetPath.toString().replace(extension, ".zip");

                        if (!Files.exists(targetDirectory)) {
                            Files.createDirectories(targetDirectory);
                        }
                    } else {
                        Pattern pattern = Pattern.compile("\\d+");
                        // Looks for the first run of digits in the log's name without its
                        // extension.
                        Matcher matcher = pattern.matcher(archiveFileName.substring(0, archiveFileName.lastIndexOf('.')));

                        if (matcher.find()) {
                            String initialStr = matcher.group();
                            // First archive: for example "updatemanagerlog10.txt" becomes
                            // "updatemanagerlog1.zip"; a name with no digits leaves targetPath
                            // null, so the write below throws and the outer catch ends this run.
                            targetPath = targetDirectory.resolve(archiveFileName.replace(initialStr, "1").replace(".txt", ".zip"));
                        }

                        // The archive directory is created on first use, before the zip is opened.
                        if (!Files.exists(targetDirectory)) {
                            Files.createDirectories(targetDirectory);
                        }
                    }

                    // Compress the log to zip file.
                    try (FileOutputStream fos = new FileOutputStream(targetPath.toFile());
                         ZipOutputStream zos = new ZipOutputStream(fos);
                         FileInputStream fis = new FileInputStream(srcLogDir + File.separator + archiveFileName)) {

                        zos.putNextEntry(new ZipEntry(new File(srcLogDir.getName()).getName()));
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies the log into the entry in 1 KB chunks until read returns -1.
                        while ((length = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, length);
                        }
                    }

                    // Runs only after try-with-resources has closed the zip; if zipping throws,
                    // control jumps to the outer catch and the source log is kept.
                    Files.deleteIfExists(sourcePath);
                }
            } else {
                out.log(Level.INFO, "No log files found matching the pattern.");
            }
        } catch (Exception e) {
            // Every exception is logged here and swallowed, so callers never see archiving
            // failures.
            out.log(Level.SEVERE, e.getMessage());
        }
    }

    // Archiving logs by calling moveLogFile.
    private void archiveLogs() {
        try {
            moveLogFile(logPattern, maxCount, archiveDirectory);
        } catch (Exception e) {
            out.log(Level.SEVERE, e.getMessage());
        }
    }

    @Override
    public synchronized void close() throws SecurityException {
        super.close();
    }
}
