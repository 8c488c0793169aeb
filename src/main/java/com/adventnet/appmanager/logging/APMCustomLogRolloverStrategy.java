/*
 * Log4j rollover strategy that decides, at each rollover, between a time-based scheme and an
 * index-based scheme, using two static flags in AMLogConstants. The time path renames the active
 * log to a dated, indexed name. It then purges sibling logs whose embedded date is older than the
 * retention period, or that push the count to max. The index path deletes the lowest-numbered
 * backup and shifts the others down. Either purge can first copy a log it removes into a zip under
 * the backup folder, where prepareArchive, getArchiveMap, createNewZipFile and renameZipFiles keep
 * a numbered, age-limited set of zips. Before a time-based rollover, checkAndClaimSpace deletes
 * old zips when disk space is low; if that fails, the internal flag is cleared and index rollover
 * is used from then on.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.core.appender.rolling.AbstractRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.PatternProcessor;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescriptionImpl;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.FileRenameAction;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.lookup.StrSubstitutor;

/**
 * Log4j finds the class through this annotation, so a configuration element named
 * APMCustomLogRolloverStrategy creates it, using the builder returned by newBuilder.
 */
@Plugin(name = "APMCustomLogRolloverStrategy", category = "Core", printObject = true)
public class APMCustomLogRolloverStrategy extends AbstractRolloverStrategy {

    /**
     * Combined with unit in getRetentionMs; the builder guarantees a value of at least 1.
     */
    private final int retainPeriod; // Time retainPeriod (e.g., 2 days, 5 hours)
    /**
     * Upper-cased by the builder and limited to DAYS, HOURS or MINUTES; it also selects the date
     * format used in rolled file names and their regex.
     */
    private final String unit; // Unit of time (e.g., DAYS, HOURS)

    /**
     * Serves two roles: the highest backup index on the index path, and the file-count cap in
     * timeBasedPurge. The builder keeps it at 1 or more.
     */
    private final int max; // Maximum number

    private final boolean zipBeforeDelete; // Whether to zip old logs before deletion
    /**
     * Held relative to the logs folder, because the constructor strips a leading ../logs/ prefix.
     */
    private final String archiveDir; // Directory to store archived logs
    /**
     * Contains the tokens %d{dd-MM-yyyy} and %i, which createNewZipFile fills in and
     * getRegexFromNamePattern turns into a regex.
     */
    private final String archiveNamePattern; // Pattern for archived log file names
    /**
     * prepareArchive starts a new zip once the current zip's name date is at least this many days
     * old.
     */
    private final int numDays; // Number of days for archive retention
    /**
     * prepareArchive deletes the lowest-numbered zips while more than this many exist; zero or
     * less turns that trimming off.
     */
    private final int numArchives; // Number of archives to retain

    /**
     * A java.util.logging logger shared through AMLogConstants, not a Log4j logger.
     */
    private static final Logger LOGGER = AMLogConstants.LOGGER;

    /**
     * Log4j calls this factory, fills the Builder's annotated attributes from the configuration,
     * then calls build().
     */
    @PluginBuilderFactory
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Callers pass already validated values; archiveDir must not be null, because its prefix is
     * stripped at once.
     */
    protected APMCustomLogRolloverStrategy(
            int retainPeriod, String unit, int max, boolean zipBeforeDelete, String archiveDir,
            String archiveNamePattern, int numDays, int numArchives,
            StrSubstitutor strSubstitutor
    ) {
        super(strSubstitutor);
        this.retainPeriod = retainPeriod;
        this.unit = unit;
        this.max= max;
        this.zipBeforeDelete = zipBeforeDelete;
        // The builder passes "../logs/logs_backup", which becomes "logs_backup"; the shorter form
        // is what getArchiveMap hands to getSecureFile, with the logs folder as base.
        this.archiveDir = archiveDir.replace("../logs/", "").replace("..\\logs\\","");
        this.archiveNamePattern = archiveNamePattern;
        this.numDays = numDays;
        this.numArchives = numArchives;
    }

    public int getRetainPeriod() {
        return retainPeriod;
    }

    public String getUnit() {
        return unit;
    }

    public int getMax() {
        return max;
    }

    public boolean isZipBeforeDelete() {
        return zipBeforeDelete;
    }

    public String getArchiveDir() {
        return archiveDir;
    }

    public String getArchiveNamePattern() {
        return archiveNamePattern;
    }

    public int getNumDays() {
        return numDays;
    }

    public int getNumArchives() {
        return numArchives;
    }

    /**
     * Log4j calls this at each rollover, and a null return means nothing is rolled. The time path
     * is taken only while both the user flag and the internal flag are set. The internal flag is
     * cleared first if free disk space cannot be brought above the threshold.
     */
    @Override
    public RolloverDescription rollover(final RollingFileManager manager) throws SecurityException {

        if (manager == null) {
            return null;
        }
        // The short-circuit order matters: the space check, which may delete archives, runs only
        // when the time path would otherwise be taken.
        if (AMLogConstants.isTimeBasedRolloverUser && AMLogConstants.isTimeBasedRolloverInternal && !checkAndClaimSpace()) {
            // AMLogConstants.setStartUpProp is asked to record IS_TIME_BASED_ROLLOVER_INTERNAL as
            // false; its result only decides which message is logged.
            if(! AMLogConstants.setStartUpProp("IS_TIME_BASED_ROLLOVER_INTERNAL", "false", "Updated IS_TIME_BASED_ROLLOVER_INTERNAL")) {
                LOGGER.warning("Failed to update the false");
            }
            else {
                LOGGER.info("Insufficient storage space detected. The system is switching to the Count Rollover logging method.");
            }
            // The in-memory flag is cleared even when recording it failed, so the branch below
            // falls through to sizeRollover immediately.
            AMLogConstants.isTimeBasedRolloverInternal = false;
        }
        if (AMLogConstants.isTimeBasedRolloverUser && AMLogConstants.isTimeBasedRolloverInternal) {
            return timeRollover(manager);
        }
        else {
            return sizeRollover(manager);
        }
    }

    /**
     * Builds a rename of the active file to a name filled from the pattern, using the current
     * timestamp and the next free index for that timestamp. Returns null, meaning no rollover,
     * when the pattern cannot be resolved or the active file does not exist.
     */
    private RolloverDescription timeRollover(RollingFileManager manager) {
        // The file name and the pattern lose any ../logs/ prefix, so getSecureFile receives them
        // relative to the logs folder.
        String currentFileName = manager.getFileName().replace("../logs/", "").replace("..\\logs\\", "");
        String filePattern = manager.getPatternProcessor().getPattern().replace("../logs/", "").replace("..\\logs\\", "");
        File fileNamePatternFile = getSecureFile(filePattern);
        if (fileNamePatternFile == null) {
            return null;
        }
        // Only the last path component is checked for the tokens; the full path stays in
        // filePattern for building the target name.
        String fileNamePattern = fileNamePatternFile.getName();
        filePattern = fileNamePatternFile.getPath();
        // The format follows unit, e.g. dd-MM-yyyy_HH for HOURS, and timestamp is now in that
        // format. Every file rolled within the same day, hour or minute shares it and differs only
        // by index.
        SimpleDateFormat dateFormat = getSimpleDateFormat(false);
        String timestamp = dateFormat.format(new Date());
        int index;
        File currentFile = getSecureFile(currentFileName);
        if (currentFile != null && currentFile.exists()) {
            currentFileName = currentFile.getPath();
            String name = currentFile.getName();
            // A dot at position 0 is not taken as an extension separator, so a name like .hidden
            // keeps its whole name as the base, with an empty extension.
            int extensionIndex = name.lastIndexOf('.');
            String baseName = extensionIndex > 0 ? name.substring(0, extensionIndex) : name;
            String extension = extensionIndex > 0 ? name.substring(extensionIndex + 1) : "";
            File parent = currentFile.getParentFile();
            // Both %i and a %d token whose format equals the unit's format must appear, or a
            // default is built. For app.log with unit DAYS the default is
            // app-%d{dd-MM-yyyy}.log.%i, which replaces the original name in the path.
            if (!fileNamePattern.contains("%i") ||
                    !fileNamePattern.contains("%d{" + dateFormat.toPattern() + "}")) {
                LOGGER.info("Invalid file pattern; using default file name pattern");
                String defaultFileNamePattern = baseName + "-%d{" + dateFormat.toPattern() + "}." + extension + ".%i";
                filePattern = filePattern.replace(fileNamePattern, defaultFileNamePattern);
                fileNamePattern = defaultFileNamePattern;
            }
            // Indexes start at 1 and are raised past every index already used with the current
            // timestamp.
            index = 1;

            // For the DAYS default above this gives app-\d{2}-\d{2}-\d{4}\.log\.(\d+), whose group
            // 1 is the index.
            String regexPattern = getRegexFromNamePattern(fileNamePattern);

            // Clean up old files and calculate the correct index
            if (parent != null && parent.exists()) {
                // Files are pre-filtered by base name and current timestamp, and only names that
                // also fully match the regex count. If app-<timestamp>.log.1 and .log.2 exist,
                // index ends at 3.
                File[] files = parent.listFiles((dir, fileNameTemp) ->
                        fileNameTemp.startsWith(baseName) && fileNameTemp.contains(timestamp));
                if (files != null) {
                    Pattern pattern = Pattern.compile(regexPattern);
                    for (File file : files) {
                        String fileName = file.getName();
                        try {
                            Matcher matcher = pattern.matcher(fileName);
                            if (matcher.matches()) {
                                // A digit run too long for an int throws NumberFormatException,
                                // which is caught so one odd name does not stop the scan.
                                int fileIndex = Integer.parseInt(matcher.group(1));
                                index = Math.max(index, fileIndex + 1); // Ensure the index is higher than any existing file
                            }
                        } catch (NumberFormatException e) {
                            LOGGER.warning("Failed to parse index from file name: " + fileName);
                            LOGGER.warning("Exception: " + e);
                        }
                    }
                }
                // Purging runs after the index has been chosen, and the active file's name is
                // passed so that file is never selected. The rename built next passes false as
                // renameEmptyFiles to Log4j's FileRenameAction. The returned description sets
                // append to false for the new active file.
                timeBasedPurge(parent, regexPattern, name);
            }

            // Generate the new file name for the rolled-over file
            String newFileName = filePattern
                    .replace("%d{" + getSimpleDateFormat(false).toPattern() + "}", timestamp)
                    .replace("%i", String.valueOf(index));


            // Rename the current file to the new file name
            FileRenameAction renameAction = new FileRenameAction(new File(currentFileName), new File(newFileName), false);

            // Return the RolloverDescription with the appropriate actions
            return new RolloverDescriptionImpl(currentFileName, false, renameAction, null);
        }
        // Reached when the active file is missing or could not be resolved; no rename is made.
        return null;
    }

    /**
     * Deletes sibling logs that match the rolled-name regex, zipping them first if enabled, in two
     * passes. The first pass removes each file whose name date is older than the retention period.
     * The second removes the oldest remaining files until fewer than max are left. Age comes from
     * the date in the file name, not from modification time. A name without a parsable date has
     * age 0, so it is never past retention and is taken last in the count pass.
     */
    private void timeBasedPurge(File parent, String regex, String activeFileName) {
        if (parent != null && parent.exists()) {
            Pattern pattern = Pattern.compile(regex);
            // The active log is excluded by exact name, so it is neither counted nor deleted.
            File[] files = parent.listFiles((dir, fileNameTemp) ->
                    pattern.matcher(fileNameTemp).matches() && !fileNameTemp.equals(activeFileName));

            if (files == null || files.length == 0) {
                return;
            }

            try {
                long retentionMs = getRetentionMs();
                // check for the retention
                File activeArchiveFile = null;
                // getRetentionMs gives 0 only for a unit outside DAYS, HOURS and MINUTES or for a
                // zero retainPeriod; then neither pass runs.
                if (retentionMs == 0) {
                    return;
                }
                // The reversed key order puts the largest age, the oldest dated files, first;
                // within a key, files are ordered by lastModified, oldest first. Example: ages of
                // 3, 1 and 1 days iterate as the 3-day file, then the two 1-day files by
                // modification time.
                TreeMap<Long, TreeSet<File>> msToFileMap = new TreeMap<>(Collections.reverseOrder());
                Comparator<File> oldestFirst = Comparator.comparingLong(File::lastModified);
                long currentTime = new Date().getTime();
                int totalFiles = 0;
                for (File file : files) {
                    totalFiles++;
                    String fileName = file.getName();
                    // Every age is measured against the single currentTime captured before the
                    // loop, so all files are compared with the same instant.
                    long differenceMs = getDifferenceInMS(fileName, getSimpleDateFormat(false).toPattern(), currentTime);
                    if (msToFileMap.containsKey(differenceMs)) {
                        // A file that the first pass deletes stays in this map. The count pass
                        // skips it because it no longer exists.
                        msToFileMap.get(differenceMs).add(file);
                    }
                    else {
                        TreeSet<File> fileList = new TreeSet<>(oldestFirst);
                        fileList.add(file);
                        msToFileMap.put(differenceMs, fileList);
                    }
                    // The test is strictly greater: with 2 DAYS, a file dated exactly 172,800,000
                    // ms back is kept.
                    if (differenceMs > retentionMs) {
                        // The zip is prepared lazily, once per purge, and only when a file is
                        // actually being removed. If it cannot be prepared, the age pass stops
                        // instead of deleting files with no zip to receive them.
                        if (zipBeforeDelete && activeArchiveFile == null) {
                            activeArchiveFile = prepareArchive();
                            if (activeArchiveFile == null) {
                                LOGGER.warning("Failed to prepare archive file; Configurations: archiveDir=" + archiveDir + ", backupZipFileName=" + archiveNamePattern + ", numDays=" + numDays +", numArchives="+numArchives);
                                break;
                            }
                        }
                        if (activeArchiveFile != null) { // if zipBeforeDelete is false, activeArchiveFile will be null
                            addToZip(file, activeArchiveFile, null);
                        }
                        try {
                            // File.delete reports failure only by returning false.
                            // FileUtils.forceDelete then throws an IOException if the file still
                            // cannot be removed, and the catch logs it.
                            if (!file.delete()) {
                                LOGGER.warning("Failed to delete file. Force Deleting: " + file.getName());
                                FileUtils.forceDelete(file);
                            }
                        } catch (Exception e) {
                            LOGGER.warning("Exception: " + e.getMessage());
                        }

                        // totalFiles is lowered only for files that are really gone, so a failed
                        // delete still counts against max.
                        if (!file.exists()) {
                            totalFiles--;
                        }
                    }
                }
                // check for the max count
                if (totalFiles >= max) {
                    // Runs only once the remaining count has reached max. Example: max 30 with 30
                    // matching files left deletes one, leaving 29, so with the file about to be
                    // rolled there are 30 again.
                    for (TreeSet<File> filesSet : msToFileMap.values()) {
                        if (totalFiles < max) {
                            return;
                        }
                        for (File file : filesSet) {
                            if (totalFiles < max) {
                                break;
                            }
                            if (!file.exists()) {
                                continue;
                            }
                            // Same lazy archive setup as the age pass; on failure the break ends
                            // only the current age group, and the next group tries prepareArchive
                            // again.
                            if (zipBeforeDelete && activeArchiveFile == null) {
                                activeArchiveFile = prepareArchive();
                                if (activeArchiveFile == null) {
                                    LOGGER.warning("Failed to prepare archive file; Configurations: archiveDir=" + archiveDir + ", backupZipFileName=" + archiveNamePattern + ", numDays=" + numDays +", numArchives="+numArchives);
                                    break;
                                }
                            }
                            if (activeArchiveFile != null) { // if zipBeforeDelete is false, activeArchiveFile will be null
                                addToZip(file, activeArchiveFile, null);
                            }
                            try {
                                if (!file.delete()) {
                                    LOGGER.warning("Failed to delete file. Force Deleting: " + file.getName());
                                    FileUtils.forceDelete(file);
                                }
                            } catch (Exception e) {
                                LOGGER.warning("Exception: " + e.getMessage());
                            }

                            if (!file.exists()) {
                                totalFiles--;
                            }
                        }

                    }
                }
            } catch (Exception e) {
                LOGGER.warning("Exception: " + e);
            }
        } else {
            LOGGER.warning("Parent directory is null or does not exist");
        }
    }


    /**
     * Index-based rollover: the active file app.log is renamed to app.log.N, where sizeBasedPurge
     * supplies N after making room. Returns null when max is negative or the purge fails, and a
     * description with no action when the target equals the current name.
     */
    private RolloverDescription sizeRollover(final RollingFileManager manager) {

        final String originalPattern = manager.getPatternProcessor()
                .getPattern();
        // The pattern processor is swapped for one that appends .%i to the active file name, so
        // backups are numbered after that file whatever pattern is configured.
        if (!AMLogConstants.isTimeBasedRolloverUser || !AMLogConstants.isTimeBasedRolloverInternal) {
            manager.setPatternProcessor(new PatternProcessor(manager.getFileName() + ".%i"));
        }

        StringBuilder buf = new StringBuilder(255);

        // The builder keeps max at 1 or more, so this only guards direct construction.
        if (this.max < 0) {
            return null;
        }
        final int fileIndex = sizeBasedPurge(this.max, manager);
        if (fileIndex < 0) {
            return null;
        }

        // buf receives the target name, e.g. app.log.3 for index 3, with lookups resolved by
        // strSubstitutor.
        manager.getPatternProcessor().formatFileName(strSubstitutor, buf,
                fileIndex);

        final String currentFileName = manager.getFileName();

        final String renameTo = buf.toString();
        if (currentFileName.equals(renameTo)) {
            LOGGER.info("Attempt to rename file " + currentFileName + " to itself will be ignored");
            return new RolloverDescriptionImpl(currentFileName, false,
                    null, null);
        }
        try {
            // Both paths go through AMSecurityUtil.getSecureFile with base "/". Any exception from
            // that, or from building the action, is logged and leads to a null return. The
            // empty-file rule comes from the manager.
            final Action renameAction =
                    new FileRenameAction(AMSecurityUtil.getSecureFile("/", currentFileName, true), AMSecurityUtil.getSecureFile("/", renameTo, true),
                            manager.isRenameEmptyFiles());

            // Put back once the rename action exists, so the manager's configured pattern is used
            // again outside this method.
            manager.setPatternProcessor(new PatternProcessor(originalPattern));

            return new RolloverDescriptionImpl(currentFileName, false,
                    renameAction, null);
        } catch (final Exception ex) {
            LOGGER.warning("Exception during rollover in RollingFileAppender: " + ex.getMessage());
        }
        return null;
    }

    // Deletes (optionally archiving) the oldest indexed files and shifts the remaining ones down; returns the index to roll to, or -1 on failure
    private int sizeBasedPurge(final int highIndex, final RollingFileManager manager) {
        // getEligibleFiles, inherited from AbstractRolloverStrategy, maps each backup index found
        // on disk to its path through the current pattern processor. A lower index means an older
        // backup here, since the new backup always takes the top index.
        final SortedMap<Integer, Path> eligibleFiles = getEligibleFiles(manager);
        // Renaming is needed from the start when the top index has already reached max, even if
        // nothing ends up deleted.
        boolean renameFiles = !eligibleFiles.isEmpty() && eligibleFiles.lastKey() >= max;
        File activeArchiveFile = null;

        // Deletes from the lowest index while the count is at least highIndex. Example with max 3
        // and backups .1, .2 and .3: .1 is deleted, the loop ends at two files, .2 and .3 become
        // .1 and .2, and the method returns 3.
        while (eligibleFiles.size() >= highIndex) {
            try {
                final Integer key = eligibleFiles.firstKey();
                if (AMLogConstants.isTimeBasedRolloverUser && AMLogConstants.isTimeBasedRolloverInternal && zipBeforeDelete && activeArchiveFile == null) {
                    activeArchiveFile = prepareArchive();
                    if (activeArchiveFile == null) {
                        LOGGER.warning("Failed to prepare archive file; Configurations: archiveDir=" + archiveDir + ", backupZipFileName=" + archiveNamePattern + ", numDays=" + numDays +", numArchives="+numArchives);
                        break;
                    }
                }
                if (activeArchiveFile != null) {
                    // The entry name comes from the active file, so addToZip stores the backup
                    // under that name plus the next free number in the zip.
                    addToZip(AMSecurityUtil.getSecureFile("/", eligibleFiles.get(key).toString(), true), activeArchiveFile,
                            manager.getFileName().replace("../logs/", "").replace("..\\logs\\", ""));
                }
                // Files.delete throws on failure. That IOException ends the deletions but keeps
                // the renaming below, while any other exception aborts the rollover with -1.
                Files.delete(AMSecurityUtil.getSecureFile("/", eligibleFiles.get(key).toString(), true).toPath());
                eligibleFiles.remove(key);
                // Once a file is deleted, every remaining backup must shift down by one to close
                // the gap.
                renameFiles = true;
            } catch (final IOException e) {
                LOGGER.info("Unable to delete " + eligibleFiles.firstKey() + "," + e.getMessage());
                break;
            } catch (final Exception e) {
                LOGGER.info("Exception during purge in RollingFileAppender: " + e.getMessage());
                return -1;
            }
        }

        final StringBuilder buf = new StringBuilder();
        if (renameFiles) {
            for (final Map.Entry<Integer, Path> entry : eligibleFiles.entrySet()) {
                buf.setLength(0);
                // Each file is renamed to its key minus one; keys are visited in ascending order,
                // so each target slot has just been vacated.
                manager.getPatternProcessor().formatFileName(strSubstitutor, buf, entry.getKey() - 1);
                final String currentName = entry.getValue().toFile().getName();
                String renameTo = buf.toString();
                // suffixLength is inherited and measures a compression suffix such as .gz or .zip.
                // When the target has one but the existing file does not, the suffix is cut so an
                // uncompressed file does not get a compressed extension.
                final int suffixLength = suffixLength(renameTo);
                if (suffixLength > 0 && suffixLength(currentName) == 0) {
                    renameTo = renameTo.substring(0, renameTo.length() - suffixLength);
                }
                final Action action = new FileRenameAction(entry.getValue().toFile(), new File(renameTo), true);
                try {
                    // A rename that reports false aborts the rollover, since the slot the new
                    // backup needs may still be taken.
                    if (!action.execute()) {
                        return -1;
                    }
                } catch (final Exception ex) {
                    LOGGER.info("Exception during purge in RollingFileAppender" + ex);
                    return -1;
                }
            }
        }

        // The next index is 1 when no backups remain, one past the highest key while that key is
        // below highIndex, and otherwise highIndex itself. Keys are not renumbered in the map
        // after the shift, so with .2 and .3 left and highIndex 3 the result is 3.
        return eligibleFiles.isEmpty() ? 1
                : (eligibleFiles.lastKey() < highIndex ? eligibleFiles.lastKey() + 1 : highIndex);
    }

    /**
     * Receives the plugin's configuration attributes, applies defaults and range checks, and
     * constructs the strategy. retainPeriod, unit and max always end with a valid value.
     */
    public static class Builder implements
            org.apache.logging.log4j.core.util.Builder<APMCustomLogRolloverStrategy> {

        @PluginBuilderAttribute
        private Integer retainPeriod;

        @PluginBuilderAttribute
        private String unit;

        @PluginBuilderAttribute
        private Integer max;

        @PluginBuilderAttribute
        private Boolean zipBeforeDelete;

        /**
         * Holds only the prefix of the zip name; build() wraps it into a full pattern.
         */
        @PluginBuilderAttribute
        private String backupZipFileName;

        @PluginBuilderAttribute
        private Integer numDays;

        @PluginBuilderAttribute
        private Integer numArchives;

        /**
         * Injected by Log4j; when absent, build() falls back to a new StrSubstitutor.
         */
        @PluginConfiguration
        private Configuration config;

        /**
         * Returns null, after logging, if anything throws while building.
         */
        @Override
        public APMCustomLogRolloverStrategy build() {
            try {
                if (retainPeriod != null) {
                    // Zero or negative values fall back to 30, as does an absent value.
                    if (retainPeriod < 1) {
                        LOGGER.warning("retainPeriod must be greater than 0, defaulting to 30");
                        retainPeriod = 30;
                    }
                } else {
                    retainPeriod = 30;
                    LOGGER.info("Using default retainPeriod: " + retainPeriod);
                }

                if (unit != null) {
                    // Case is normalised here, so DAYS, HOURS and MINUTES are the only units the
                    // strategy receives from the builder.
                    unit = unit.toUpperCase();
                    if (!unit.equals("DAYS") && !unit.equals("HOURS") && !unit.equals("MINUTES")) {
                        LOGGER.warning("Invalid unit: " + unit + ", defaulting to DAYS");
                        unit = "DAYS";
                    }
                } else {
                    LOGGER.info("Using default unit: DAYS");
                    unit = "DAYS";
                }

                if (max != null) {
                    if (max < 1) {
                        LOGGER.warning("max must be greater than 0, defaulting to 30");
                        max = 30;
                    }
                } else {
                    max = 30;
                    LOGGER.info("Using default max: " + max);
                }

                Properties startupProp = new Properties();
                try {
                    startupProp.load(new
                            java.io.FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties"));
                } catch (IOException e) {
                    LOGGER.info("Failed to load Startup.properties, using default values");
                }

                // An absent flag means no zipping.
                zipBeforeDelete = zipBeforeDelete != null ? zipBeforeDelete : false;

                int defaultNumDays, defaultNumArchives;
                if (zipBeforeDelete) {
                    defaultNumDays = AMLogConstants.numDays;
                    defaultNumArchives = AMLogConstants.numArchives;
                    // A custom prefix is put into the standard pattern, so mylogs becomes
                    // mylogs-%d{dd-MM-yyyy}.%i.zip. Only in this case are configured numDays and
                    // numArchives of 1 or more honoured; the default prefix uses the
                    // AMLogConstants values regardless.
                    if (backupZipFileName != null && !backupZipFileName.equals("logs-backup")) {
                        backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip".replace("logs-backup", backupZipFileName);
                        if (numDays == null || numDays < 1) {
                            LOGGER.info("Defaulting numDays to " + defaultNumDays);
                            numDays = defaultNumDays;
                        }
                        if (numArchives == null || numArchives < 1) {
                            LOGGER.info("Defaulting numArchives to " + defaultNumArchives);
                            numArchives = defaultNumArchives;
                        }
                    } else {
                        backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip";
                        numDays = defaultNumDays;
                        numArchives = defaultNumArchives;
                    }
                } else {
                    // Without zipping, the archive settings are fixed. The name is still passed
                    // on, and checkAndClaimSpace still finds zips through it.
                    backupZipFileName = "logs-backup-%d{dd-MM-yyyy}.%i.zip";
                    numDays = 7;
                    numArchives = 4;
                }

                // Taken from the configuration, so lookups in file name patterns resolve the same
                // way as in the rest of that configuration.
                StrSubstitutor nonNullStrSubstitutor = config != null ?
                        config.getStrSubstitutor() :
                        new StrSubstitutor();
                // The archive folder is fixed; the constructor shortens it to logs_backup.
                return new APMCustomLogRolloverStrategy(retainPeriod, unit, max, zipBeforeDelete, "../logs/logs_backup", backupZipFileName, numDays, numArchives, nonNullStrSubstitutor);
            } catch (Exception e) {
                LOGGER.info("Exception:" + e.getMessage());
                return null;
            }
        }
    }
    /**
     * The archive format is always day-granular, to match the %d{dd-MM-yyyy} token in archive
     * names, and any unit other than DAYS or HOURS gets the minute format. A new instance is built
     * per call, so no SimpleDateFormat, which is not thread-safe, is shared.
     */
    private SimpleDateFormat getSimpleDateFormat( boolean forArchive) {
        String dateFormatStr;
        if ("DAYS".equalsIgnoreCase(unit) || forArchive) {
            dateFormatStr = "dd-MM-yyyy";
        } else if ("HOURS".equalsIgnoreCase(unit)) {
            dateFormatStr = "dd-MM-yyyy_HH";
        } else {
            dateFormatStr = "dd-MM-yyyy_HH-mm";
        }
        return new SimpleDateFormat(dateFormatStr);
    }

    private long getRetentionMs() {
        // Long literals make the products long, so large periods do not overflow int. 2 DAYS gives
        // 172,800,000 ms and 5 HOURS gives 18,000,000 ms. An unknown unit yields 0, which
        // timeBasedPurge treats as no retention.
        long retentionMs = switch (unit.toUpperCase()) {
            case "DAYS" -> retainPeriod *24L*60L*60L*1000L;
            case "HOURS" -> retainPeriod*60L*60L*1000L;
            case "MINUTES" -> retainPeriod*60L*1000L;
            default -> 0;
        };
        return retentionMs;
    }

    /**
     * Returns the zip that removed logs should go into, or null. It takes the highest-numbered zip
     * and starts a new one at the next index when that zip's name date is numDays or more days
     * old. It then trims the oldest zips down to numArchives and renumbers the rest from 1.
     */
    private File prepareArchive() {
        if (archiveNamePattern == null) {
            return null;
        }
        Map<Integer, File> archiveMap = getArchiveMap();
        if (archiveMap == null) {
            LOGGER.warning("Failed to get the archive files");
            return null;
        }

        // getArchiveMap builds a TreeMap, so the cast holds and lastKey is the highest index.
        int maxIndex = ((TreeMap<Integer, File>) archiveMap).lastKey();
        File newArchiveFile = archiveMap.get(maxIndex);
        try {
            String fileName = newArchiveFile.getName();
            // Passing 0 measures the age against now; dividing by 86,400,000 ms truncates to whole
            // days, so 6.9 days counts as 6.
            long differenceMS = getDifferenceInMS(fileName, "dd-MM-yyyy", 0L);
            long differenceDays = differenceMS / (1000 * 60 * 60 * 24);
            if (differenceDays >= numDays) {
                newArchiveFile = createNewZipFile(newArchiveFile.getParentFile(), maxIndex+1);
                archiveMap.put(maxIndex+1, newArchiveFile);
            }
        } catch (Exception e) {
            LOGGER.warning("Error checking archive date: " + e.getMessage());
        }

        if (numArchives <= 0) {
            return newArchiveFile;
        }

        // A failed delete is logged and ends the trimming; the newest zip is used unrenumbered.
        while (archiveMap.size() > numArchives) {
            // The lowest index is the oldest zip. Example: numArchives 4 with zips 1 to 5 deletes
            // zip 1 and leaves 2 to 5 for renumbering.
            int minIndex = ((TreeMap<Integer, File>) archiveMap).firstKey();
            File minArchiveFile = archiveMap.get(minIndex);
            try {
                if (minArchiveFile != null) {
                    if (!minArchiveFile.delete()) {
                        LOGGER.info("Failed to delete archive file. Force Deleting: " + minArchiveFile.getAbsolutePath());
                        FileUtils.forceDelete(minArchiveFile);
                    }
                    archiveMap.remove(minIndex);
                }
            } catch (Exception e) {
                LOGGER.warning("Exception: " + e);
                return newArchiveFile;
            }
        }

        // After renumbering, the file now at index numArchives is the newest and is returned. With
        // fewer zips than that, renameZipFiles returns null and the earlier choice is used.
        File latestFile = renameZipFiles(archiveMap, true);
        return latestFile != null ? latestFile : newArchiveFile;
    }

    /**
     * Resolves a name against the logs folder; every failure becomes null after a warning, so
     * callers must check for null.
     */
    private File getSecureFile(String fileName) {
        try {
            return AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, fileName);
        } catch (Exception e) {
            LOGGER.warning("Failed to get secure file: " + e.getMessage());
            return null;
        }
    }


    /**
     * Returns the absolute gap in ms between the date found in fileName and timeToCompare, or the
     * current time when timeToCompare is 0. dateStr picks both the AMLogConstants regex and the
     * parse format. An unsupported format, no match or a parse error gives 0, and because the
     * value is absolute, a future date also gives a positive gap.
     */
    private long getDifferenceInMS(String fileName, String dateStr, long timeToCompare) {
        try {
            Pattern pattern;
            switch (dateStr) {
                case "dd-MM-yyyy" -> pattern = AMLogConstants.DATE_PATTERN;
                case "dd-MM-yyyy_HH" -> pattern = AMLogConstants.DATE_HOUR_PATTERN;
                case "dd-MM-yyyy_HH-mm" -> pattern = AMLogConstants.DATE_HOUR_MIN_PATTERN;
                default -> {
                    LOGGER.warning("Unsupported date format: " + dateStr);
                    return 0L;
                }
            }
            Matcher matcher = pattern.matcher(fileName);
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateStr);
            Date currentDate = new Date();
            // find takes the first match anywhere in the name, and group 1 must hold text in
            // dateStr's format.
            if (matcher.find() ) {
                Date fileDate = dateFormat.parse(matcher.group(1));
                if (timeToCompare != 0L) {
                    return Math.abs(timeToCompare - fileDate.getTime());
                }
                return Math.abs(currentDate.getTime() - fileDate.getTime());
            }
        } catch (Exception e) {
            LOGGER.warning("Error parsing date from filename: " + e.getMessage());
        }
        return 0L;
    }

    /**
     * Lists the zips in the archive folder whose names fully match the archive pattern and maps
     * each index to its file, in index order. The folder is created if missing. When it holds no
     * matching zip, one with index 1 is created and becomes the only entry.
     */
    private Map<Integer, File> getArchiveMap() { // returns null if the archive directory cannot be read or a new zip file cannot be created
        File archiveDirFile;
        try {
            if (archiveDir != null) {
                archiveDirFile = getSecureFile(archiveDir);
            } else {
                archiveDirFile = getSecureFile("");
            }
        } catch (Exception e) {
            LOGGER.warning("Failed to get archive directory: " + e.getMessage());
            return null;
        }

        if (archiveDirFile == null) {
            LOGGER.warning("Failed to get archive directory");
            return null;
        }

        if (!archiveDirFile.exists() && !archiveDirFile.mkdirs()) {
            LOGGER.warning("Failed to create archive directory: " + archiveDirFile.getAbsoluteFile());
            return null;
        }

        // With the default name the regex is logs-backup-\d{2}-\d{2}-\d{4}\.(\d+)\.zip.
        File[] archiveFiles = archiveDirFile.listFiles((dir, fileNameTemp) ->
                fileNameTemp.matches(getRegexFromNamePattern(null)));

        Map<Integer, File> indexToFileMap = new TreeMap<>();

        if (archiveFiles != null) {
            if (archiveFiles.length == 0) {
                File newArchiveFile = createNewZipFile(archiveDirFile, 1);
                if (newArchiveFile != null) {
                    indexToFileMap.put(1, newArchiveFile);
                }
                else {
                    LOGGER.info("Failed to create new archive file");
                    return null;
                }
            }
            else {
                String regexPattern = getRegexFromNamePattern(null);
                Pattern pattern = Pattern.compile(regexPattern);

                for (File file : archiveFiles) {
                    String fileName = file.getName();
                    Matcher matcher = pattern.matcher(fileName);
                    if (matcher.matches()) {
                        try {
                            int index = Integer.parseInt(matcher.group(1));
                            indexToFileMap.put(index, file);
                        } catch (NumberFormatException e) {
                            LOGGER.warning("Exception: " + e);
                        }
                    }
                }
            }

            return indexToFileMap;
        }

        return null;
    }

    /**
     * Creates a zip named from archiveNamePattern, with today's date and the given index, inside
     * archiveDirFile, and returns it; returns null on failure.
     */
    private File createNewZipFile(File archiveDirFile, int index) {
        try {
            SimpleDateFormat dateFormat = getSimpleDateFormat(true);
            String currentDate = dateFormat.format(new Date());
            String zipFileName = archiveNamePattern.replace("%d{dd-MM-yyyy}", currentDate).replace("%i", String.valueOf(index));
            // getSecureFile checks the name, and only its last component is joined to
            // archiveDirFile.
            File zipFile = getSecureFile(zipFileName);
            if (zipFile == null) {
                return null;
            }
            Path zipPath = Paths.get(archiveDirFile.getPath(), zipFile.getName());
            Map<String, String> env = new HashMap<>();
            env.put("create", "true");
            URI uri = URI.create("jar:" + zipPath.toUri());
            // Opening a zip file system with create set to true writes an empty archive when the
            // file is missing; the empty body just closes it again.
            try (FileSystem zipFileSystem = FileSystems.newFileSystem(uri, env)) {

            }
            return zipPath.toFile();
        } catch (IOException e) {
            LOGGER.warning("Exception: " + e);
        }
        return null;
    }


    /**
     * Renumbers the given zips 1, 2, 3 and so on, in ascending order of their current index, by
     * rewriting the digits just before the final extension. With returnLatest it returns the file
     * given index numArchives, otherwise null. An exception stops the renaming and returns null.
     */
    private File renameZipFiles(Map<Integer, File> archiveMap, boolean returnLatest) {
        TreeMap<Integer, File> sortedMap = new TreeMap<>(archiveMap);
        int newIndex = 1;

        for (Map.Entry<Integer, File> entry : sortedMap.entrySet()) {
            File file = entry.getValue();
            String oldName = file.getName();
            // The lookahead requires the digits to be followed by the last dot and extension. For
            // name-<date>.5.zip only the 5 is replaced, e.g. by 1; date digits are followed by
            // another dotted part and do not match.
            String newName = oldName.replaceFirst("\\d+(?=\\.[^.]*$)", String.valueOf(newIndex));

            try {
                File newFile = AMSecurityUtil.getSecureFile(file.getParent(), newName, false);
                // A failed rename is only logged; the counter still advances, so later zips keep
                // their intended numbers.
                if (!file.renameTo(newFile)) {
                    LOGGER.info("Failed to rename file: " + file.getName());
                }
                if (newIndex == numArchives && returnLatest) {
                    return newFile;
                }
                newIndex++;
            } catch (Exception e) {
                LOGGER.warning("Exception when renaming file: " + e.getMessage());
                return null;
            }
        }
        return null;
    }


    /**
     * Turns a name pattern into a regex whose group 1 is the %i index. With no pattern, the
     * archive name is used, and its date is always day-granular. Otherwise the date token for the
     * unit is replaced; for HOURS, app-%d{dd-MM-yyyy_HH}.log.%i becomes
     * app-\d{2}-\d{2}-\d{4}_\d{2}\.log\.(\d+).
     */
    private String getRegexFromNamePattern(String fileNamePattern) {

        String regex;
        if (fileNamePattern == null || fileNamePattern.isEmpty()) {
            regex = archiveNamePattern;
            regex = regex.replace("%d{dd-MM-yyyy}", "\\d{2}-\\d{2}-\\d{4}");
        }
        else {
            regex = fileNamePattern;
            switch (unit) {
                case "DAYS" -> regex = regex.replace("%d{dd-MM-yyyy}", "\\d{2}-\\d{2}-\\d{4}");
                case "HOURS" -> regex = regex.replace("%d{dd-MM-yyyy_HH}", "\\d{2}-\\d{2}-\\d{4}_\\d{2}");
                case "MINUTES" -> regex = regex.replace("%d{dd-MM-yyyy_HH-mm}", "\\d{2}-\\d{2}-\\d{4}_\\d{2}-\\d{2}");
                default -> { }
            }
        }
        regex = regex.replace("%i", "(\\d+)");
        // Dots are escaped last; none of the inserted fragments contains a dot, so only literal
        // dots from the name are affected.
        regex = regex.replace(".", "\\.");
        return regex;
    }

    /**
     * Copies logFile into the zip at zipFile, opening the zip as a file system that is written out
     * when closed. Without fileName, the entry keeps the log's path below the logs folder; with
     * fileName, the entry is that name plus the next unused number. Errors are logged and not
     * passed to the caller.
     */
    private void addToZip(File logFile, File zipFile, String fileName) {
        if (zipFile == null || !logFile.exists()) {
            return;
        }
        try {
            URI zipUri = URI.create("jar:" + zipFile.toPath().toUri());
            Map<String, String> env = new HashMap<>();
            env.put("create", "true");
            env.put("append", "true");
            // Pattern.quote is needed because the separator is a backslash on Windows. Example:
            // .../logs/sub/app.log.3 splits to sub/app.log.3, while a path without a logs segment
            // is kept whole.
            String[] pathSplit = logFile.getPath().split(Pattern.quote(File.separator+"logs"+File.separator));
            String entryName = pathSplit[pathSplit.length - 1];
            try (FileSystem zipFs = FileSystems.newFileSystem(zipUri, env)) {
                String zipEntryName;
                if (fileName != null) {
                    File fileTemp = getSecureFile(fileName);
                    if (fileTemp == null || !fileTemp.exists()) {
                        LOGGER.warning("File " + fileName + " does not exist");
                        return;
                    }
                    String fileNameTemp = fileTemp.getName();
                    Path basePath = Paths.get(entryName);
                    Path parent = basePath.getParent();
                    String folderPath = parent != null ? "/" + parent : "/";
                    Path zipDir = zipFs.getPath(folderPath);

                    if (!Files.exists(zipDir)) {
                        Files.createDirectories(zipDir);
                    }

                    // Scans the entries already in that zip folder named like app.log.N and takes
                    // the largest N; with app.log.1 and app.log.2 present, the new entry is
                    // app.log.3.
                    int maxIndex = 0;
                    if (Files.exists(zipDir)) {
                        try (Stream<Path> paths = Files.list(zipDir)) {
                            for (Path path : (Iterable<Path>) paths::iterator) {
                                String name = path.getFileName().toString();
                                if (name.startsWith(fileNameTemp + ".") &&
                                        name.matches(Pattern.quote(fileNameTemp) + "\\.\\d+")) {
                                    String[] parts = name.split("\\.");
                                    if (parts.length >= 2) { // Expecting fileNameTemp.index
                                        try {
                                            int idx = Integer.parseInt(parts[parts.length - 1]); // Get last part as index
                                            maxIndex = Math.max(maxIndex, idx);
                                        } catch (NumberFormatException e) {
                                            LOGGER.info("Cannot parse file " + name);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    int newIndex = maxIndex + 1;
                    zipEntryName = fileName + "." + newIndex;
                } else {
                    zipEntryName = entryName;
                }
                Path pathInZip = zipFs.getPath("/", AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, zipEntryName, true).getPath());
                Files.createDirectories(pathInZip.getParent());
                // REPLACE_EXISTING lets a later copy with the same entry name overwrite the
                // earlier one instead of failing.
                java.nio.file.Files.copy(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER,logFile.getCanonicalPath(), true).toPath(), pathInZip, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LOGGER.warning("Exception: " + e);
        }
    }

     /**
      * Reports whether free space on the home folder's volume is above a threshold, deleting the
      * lowest-numbered zips first when it is not. The threshold is the smaller of
      * freeSpaceThresholdGB and freeSpaceThresholdPercentage of the volume. Any failure, or a
      * missing folder, reports false.
      */
     private boolean checkAndClaimSpace() {
         try {
             File prodHomeDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, "/", false);
             if (prodHomeDir.exists()) {
                 long volumeFreeSpace = prodHomeDir.getFreeSpace();
                 long volumeTotalSpace = prodHomeDir.getTotalSpace();

                 long percentSpace = (volumeTotalSpace * AMLogConstants.freeSpaceThresholdPercentage) / 100;
                 // Example: a 500 GB volume with 10 percent and 20 GB gives min(20 GB, 50 GB) = 20
                 // GB, so cleanup starts at 20 GB free or less.
                 long thresholdFreeSpace = Math.min(AMLogConstants.freeSpaceThresholdGB * 1024L * 1024L * 1024L, percentSpace);

                 if (volumeFreeSpace <= thresholdFreeSpace) {
                     // Copied into a new TreeMap so the lowest index comes first; a null from
                     // getArchiveMap throws here and is caught below as false.
                     TreeMap<Integer, File> archiveMap = new TreeMap<>(getArchiveMap());
                     if (archiveMap.isEmpty()) {
                         return false;
                     }
                     while (!archiveMap.isEmpty() && volumeFreeSpace <= thresholdFreeSpace) {
                         File minArchiveFile = archiveMap.firstEntry().getValue();
                         try {
                             // When the plain delete fails, the zip is force-deleted and the
                             // method returns false without measuring space again.
                             if (!minArchiveFile.delete()) {
                                 LOGGER.info("Failed to delete archive file. Force Deleting: " + minArchiveFile.getAbsolutePath());
                                 FileUtils.forceDelete(minArchiveFile);
                                 return false;
                             }
                             archiveMap.remove(archiveMap.firstKey());

                             // Free space is measured again after each deletion, so only as many
                             // zips as needed are removed.
                             volumeFreeSpace = prodHomeDir.getFreeSpace();
                         } catch (Exception e) {
                             LOGGER.warning("Exception: " + e);
                             return false;
                         }
                     }
                     if (!archiveMap.isEmpty()) {
                         // The remaining zips are renumbered from 1 so the archive indexes stay
                         // contiguous.
                         renameZipFiles(archiveMap, false);
                     }
                 }
                 volumeFreeSpace = prodHomeDir.getFreeSpace();
                 // This final check decides the result: true keeps time-based rollover, and false
                 // makes rollover switch to the index scheme.
                 return volumeFreeSpace > thresholdFreeSpace;
             }
         } catch (Exception e) {
             LOGGER.warning("Error when checking the free disk space: " + e.getMessage());
             e.printStackTrace();
             return false;
         }
         return false;
     }
}
