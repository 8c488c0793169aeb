/*
 * Holds the shared settings for log rollover and backup: file-name formats and patterns, defaults,
 * Startup.properties keys, and the live values read when the class loads. Two static blocks run in
 * order. The first sets up a private java.util.logging logger that writes to a rotating file under
 * the logs folder. The second loads Startup.properties, range-checks each value through the
 * validation helpers and, if any value was missing or invalid, writes every current value back.
 * Later, setStartUpProp rewrites one key in the same file, checkAndEnableTimeRollover uses it to
 * persist the internal time-rollover switch once enough disk space is free, and deleteLogBackups
 * removes zip archives from the backup folder.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class AMLogConstants {

	public static final String LOG_DIR = "../logs";
	public static final String LOG_BACKUP_DIR = LOG_DIR+"/logs_backup" ;
	public static final String ARCHIVE_EXTENSION = ".zip";
	public static final String DAYS = "DAYS";
	public static final String HOURS = "HOURS";
	public static final String MINUTES = "MINUTES";

    public static final String DATE_FORMAT = "dd-MM-yyyy";
    public static final String DATE_REGEX = "\\d{2}-\\d{2}-\\d{4}";

    public static final String DATE_HOUR_FORMAT = "dd-MM-yyyy_HH";
    public static final String DATE_HOUR_REGEX = "\\d{2}-\\d{2}-\\d{4}_\\d{2}";

    public static final String DATE_HOUR_MIN_FORMAT = "dd-MM-yyyy_HH-mm";
    public static final String DATE_HOUR_MIN_REGEX = "\\d{2}-\\d{2}-\\d{4}_\\d{2}-\\d{2}";

    /**
     * Each pattern captures in group 1 the first substring of a name that fits its date format,
     * and the lazy prefix lets that date sit anywhere in the name. DATE_PATTERN also finds the day
     * part inside an hour or minute stamp, so a DATE_PATTERN match alone does not tell which
     * granularity a name uses.
     */
    public static final Pattern DATE_PATTERN = Pattern.compile(".*?(" + DATE_REGEX + ").*");
    public static final Pattern DATE_HOUR_PATTERN = Pattern.compile(".*?(" + DATE_HOUR_REGEX + ").*");
    public static final Pattern DATE_HOUR_MIN_PATTERN = Pattern.compile(".*?(" + DATE_HOUR_MIN_REGEX + ").*");

	public static final int DEFAULT_RETAIN_DAYS = 30;
	public static final int DEFAULT_MAX = 30;
	public static final int DEFAULT_NUM_DAYS = 7;
	public static final int DEFAULT_NUM_ARCHIVES = 4;
	public static final boolean DEFAULT_IS_TIME_BASED_ROLLOVER_USER = false;
	public static final boolean DEFAULT_IS_TIME_BASED_ROLLOVER_INTERNAL = false;
	public static final int DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE = 30;
	public static final int DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB = 50;
	public static final String DEFAULT_ARCHIVE_NAME = "logs-backup";
	/**
	 * Expands to logs-backup-%d{dd-MM-yyyy}.%i.zip, where %d and %i are the date and counter
	 * placeholders of a rollover file-name pattern.
	 */
	public static final String DEFAULT_ARCHIVE_NAME_PATTERN = DEFAULT_ARCHIVE_NAME+"-%d{dd-MM-yyyy}.%i"+ARCHIVE_EXTENSION;

	public static final String STARTUP_PROP_NUM_DAYS_KEY = "AM_LOG_CONFIG_NUMDAYS";
	public static final String STARTUP_PROP_NUM_ARCHIVES_KEY = "AM_LOG_CONFIG_NUMARCHIVES";
	public static final String STARTUP_PROP_IS_TIME_BASED_ROLLOVER_USER = "IS_TIME_BASED_ROLLOVER_USER";
	public static final String STARTUP_PROP_IS_TIME_BASED_ROLLOVER_INTERNAL = "IS_TIME_BASED_ROLLOVER_INTERNAL";
	public static final String STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE = "AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE";
	public static final String STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB = "AM_LOG_FREE_SPACE_THRESHOLD_IN_GB";

	/**
	 * Assigned in the static block below rather than inline, so a failed handler setup does not
	 * stop class loading. That block must stay above the Startup.properties block, which logs
	 * through it.
	 */
	public static final Logger LOGGER;

	static {
		LOGGER = Logger.getLogger("APMCustomLogRolloverStrategy");
		try {
			Path log4j2LogDir = Paths.get(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER.getCanonicalPath() + File.separator + "log4j2");
			if (!Files.exists(log4j2LogDir)) {
				Files.createDirectory(log4j2LogDir);
			}
			// Rotates across 5 files of at most 3 MB each (3 * 1024 * 1024 = 3,145,728 bytes) and
			// appends on restart instead of truncating.
			FileHandler fileHandler = new FileHandler(log4j2LogDir + File.separator + "log4j2-APMCustomLogRolloverStrategy.log",
					3 * 1024 * 1024, 5, true);
			fileHandler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(fileHandler);
			// Keeps these messages out of the root handlers. If anything above throws, this line
			// is skipped, so the warning in the catch and later messages still go to the parent
			// handlers.
			LOGGER.setUseParentHandlers(false);
		} catch (Exception e) {
			LOGGER.warning("Failed to create log file handler: " + e.getMessage());
		}
	}

	/**
	 * These initializers run after the logger block and before the properties block because of
	 * their textual order. Moving them below that block would reset the loaded values to the
	 * defaults.
	 */
	public static int numDays = DEFAULT_NUM_DAYS;
	public static int numArchives = DEFAULT_NUM_ARCHIVES;
	public static boolean isTimeBasedRolloverUser = DEFAULT_IS_TIME_BASED_ROLLOVER_USER;
	public static boolean isTimeBasedRolloverInternal = DEFAULT_IS_TIME_BASED_ROLLOVER_INTERNAL;
	public static int freeSpaceThresholdPercentage = DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE;
	public static int freeSpaceThresholdGB = DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB;

	// Flag to indicate whether to write the file
	public static boolean writeFile = false;

	//Reading the values for num days and num archives from the Startup.properties
	static{
		Properties startupProp = new Properties();
		File startupPropFile = null;
		try {
			// If resolving the file throws, the outer catch logs it and every setting keeps its
			// default.
			startupPropFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, "conf" + File.separator + "Startup.properties");
			if (startupPropFile.exists() && startupPropFile.isFile()) {
				try (FileReader fileReader = new FileReader(startupPropFile)) {
					// Each key is validated on its own, so one bad value falls back to its own
					// default while valid ones are kept. The day count's minimum equals its
					// default, so AM_LOG_CONFIG_NUMDAYS=5 and AM_LOG_CONFIG_NUMDAYS=40 both become
					// 7.
					startupProp.load(fileReader);
					// Validate AM_LOG_CONFIG_NUMDAYS
					numDays = getValidatedInt(startupProp, STARTUP_PROP_NUM_DAYS_KEY, DEFAULT_NUM_DAYS, DEFAULT_NUM_DAYS, 31);

					// Validate AM_LOG_CONFIG_NUMARCHIVES
					numArchives = getValidatedInt(startupProp, STARTUP_PROP_NUM_ARCHIVES_KEY, DEFAULT_NUM_ARCHIVES, 1, 12);

					// Validate AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE
					freeSpaceThresholdPercentage = getValidatedInt(startupProp, STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE, DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE, 1, 50);

					// Validate AM_LOG_FREE_SPACE_THRESHOLD_IN_GB
					freeSpaceThresholdGB = getValidatedInt(startupProp, STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB, DEFAULT_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB, 1, 150);

					// Validate IS_TIME_BASED_ROLLOVER
					isTimeBasedRolloverUser = getValidatedBoolean(startupProp, STARTUP_PROP_IS_TIME_BASED_ROLLOVER_USER, DEFAULT_IS_TIME_BASED_ROLLOVER_USER);
					isTimeBasedRolloverInternal = getValidatedBoolean(startupProp, STARTUP_PROP_IS_TIME_BASED_ROLLOVER_INTERNAL, DEFAULT_IS_TIME_BASED_ROLLOVER_INTERNAL);

					// If writeFile is true, update Startup.properties with default value
					if (writeFile) {
						// Reached when any helper met a missing or invalid value, for example no
						// IS_TIME_BASED_ROLLOVER_USER key. Opening the FileWriter truncates the
						// file, then store writes every key loaded above plus the six settings,
						// with valid ones unchanged. Comment lines and the original key order are
						// not kept, because Properties holds only key-value pairs.
						try (FileWriter fileWriter = new FileWriter(startupPropFile)) {
							startupProp.setProperty(STARTUP_PROP_NUM_DAYS_KEY, String.valueOf(numDays));
							startupProp.setProperty(STARTUP_PROP_NUM_ARCHIVES_KEY, String.valueOf(numArchives));
							startupProp.setProperty(STARTUP_PROP_IS_TIME_BASED_ROLLOVER_USER, String.valueOf(isTimeBasedRolloverUser));
							startupProp.setProperty(STARTUP_PROP_IS_TIME_BASED_ROLLOVER_INTERNAL, String.valueOf(isTimeBasedRolloverInternal));
							startupProp.setProperty(STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_PERCENTAGE, String.valueOf(freeSpaceThresholdPercentage));
							startupProp.setProperty(STARTUP_PROP_AM_LOG_FREE_SPACE_THRESHOLD_IN_GB, String.valueOf(freeSpaceThresholdGB));
							startupProp.store(fileWriter, "Updated log configuration properties");
							LOGGER.info("AMLogConstants :: Static Block :: Updated --> Startup.properties with default values");
						} catch (IOException e) {
							LOGGER.warning("AMLogConstants :: Static Block :: Failed to write Startup.properties: " + e.getMessage());
						}
					}
				} catch (IOException e) {
					LOGGER.warning("AMLogConstants :: Static Block :: Failed to read Startup.properties: " + e.getMessage());
				}
			} else {
				LOGGER.warning("AMLogConstants :: Static Block :: Startup.properties file does not exist at: " + startupPropFile.getAbsolutePath());
			}
		} catch (Exception e) {
			LOGGER.warning("AMLogConstants :: Static Block :: Exception: " + e.getMessage());
		}
	}

	// Helper method for integer validation
	private static int getValidatedInt(Properties props, String key, int defaultValue, int min, int max) {
		try {
			// If parseInt throws, the same catch as the range check below handles it.
			int value = AMSecurityUtil.parseInt(props.getProperty(key), true);
			// Bounds are inclusive: with min 1 and max 12, a value of 12 is kept and 13 falls back
			// to the default 4.
			if (value < min || value > max) {
				throw new IllegalArgumentException(key + " value is out of range");
			}
			return value;
		} catch (Exception e) {
			// Setting the shared flag here is what makes the properties block rewrite
			// Startup.properties. The message reports the range even when the cause was a parse
			// error.
			writeFile = true;
			LOGGER.warning("AMLogConstants :: "+key+" cannot be less than "+min+" or greater than "+max+", using default: "+defaultValue);
			return defaultValue;
		}
	}

	// Helper method for boolean validation
	private static boolean getValidatedBoolean(Properties props, String key, boolean defaultValue) {
		try {
			String temp = props.getProperty(key);
			// Only the words true or false, in any case, are accepted. A missing key, an empty
			// value or text such as yes throws into the catch, so the default is used and the file
			// is rewritten; without this check Boolean.parseBoolean would silently read yes as
			// false.
			if (temp != null && (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("false"))) {
				return Boolean.parseBoolean(temp);
			}
			throw new IllegalArgumentException(key + " is not a valid boolean");
		} catch (Exception e) {
			writeFile = true;
			LOGGER.warning("AMLogConstants :: "+key+" is not a valid boolean, using default: "+defaultValue);
			return defaultValue;
		}
	}

	/**
	 * Loads the whole file, sets one key and stores everything back. Returns false if the file
	 * cannot be resolved, read or written.
	 */
	public static boolean setStartUpProp(String key,String value,String comments){
		Properties startupProp = new Properties();
		File startupPropFile = null;
		try {
			startupPropFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER,
					"conf" + File.separator + "Startup.properties");
		}catch(Exception e){
            LOGGER.warning("AMLogConstants :: setStartUpProp :: Failed to get Startup.properties: " + e.getMessage());
            return false;
		}
		if(startupPropFile.isFile()) {
			try (FileReader fileReader = new FileReader(startupPropFile)) {
				startupProp.load(fileReader);
			} catch (IOException e) {
                LOGGER.warning("AMLogConstants :: setStartUpProp :: Failed to read Startup.properties: " + e.getMessage());
                return false;
			}
			startupProp.setProperty(key, value);
			// The read above must finish before this writer opens, because opening it truncates
			// the file.
			try(FileWriter fileWriter = new FileWriter(startupPropFile)) {
				startupProp.store(fileWriter, comments);
			}catch (IOException e) {
                LOGGER.warning("AMLogConstants :: setStartUpProp :: Failed to write Startup.properties: " + e.getMessage());
                return false;
			}
		}
		LOGGER.info("AMLogConstants :: setStartUpProp :: Updated --> Startup.properties: "+key+" = " + value);
		return true;
	}

	/**
	 * Removes every .zip archive, matched case-insensitively, from the logs_backup folder and
	 * keeps the folder itself. A missing folder does nothing.
	 */
	public static void deleteLogBackups(){
		try {
			File logBackup = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, "logs_backup", false);
			if(logBackup.exists() && logBackup.isDirectory()) {
				File[] logBackupFiles = logBackup.listFiles((dir, name) -> name.toLowerCase().endsWith(ARCHIVE_EXTENSION));
				// listFiles returns null when the directory cannot be read, and that is treated as
				// nothing to delete.
				if (logBackupFiles != null) {
					for (File logFile : logBackupFiles) {
						if(!logFile.delete()){
							LOGGER.warning("AMLogConstants :: deleteLogBackups :: Failed to delete log file: " + logFile.getAbsolutePath());
							LOGGER.info("AMLogConstants :: deleteLogBackups :: Force deleting ---> " + logFile.getAbsolutePath());
							// forceDelete throws if it also fails. That exception reaches the
							// outer catch, so the remaining archives in the array are not
							// attempted.
							FileUtils.forceDelete(logFile);
						}
					}
				}
			}
		}catch(Exception e){
			LOGGER.warning("AMLogConstants :: deleteLogBackups :: Exception: "+e.getMessage());
		}
	}

	/**
	 * Does nothing once the internal switch is on. Otherwise it compares the free space on the
	 * home folder's volume with a threshold.
	 */
	public static void checkAndEnableTimeRollover() {
		try{
			if(!isTimeBasedRolloverInternal){
				final File prodHomeDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, "/", false);
				if (prodHomeDir.exists()) {
					final long volumeFreeSpace = prodHomeDir.getFreeSpace();
					final long volumeTotalSpace = prodHomeDir.getTotalSpace();
					long percentSpace = ((volumeTotalSpace * freeSpaceThresholdPercentage) / 100);
					// The threshold is the smaller of the GB limit and the percentage of total
					// space. On a 200 GB volume, 30% gives 60 GB, so the 50 GB limit wins and more
					// than 50 GB free enables time rollover. The L suffix keeps the GB product in
					// long arithmetic.
					long thresholdFreeSpace = Math.min((freeSpaceThresholdGB * 1024L * 1024L * 1024L), percentSpace);
					LOGGER.info("AMLogConstants :: checkAndEnableTimeRollover :: Free Space = " + String.format("%.2f", (volumeFreeSpace / (1024.0 * 1024.0 * 1024.0))) + " GB | Threshold Space = " + String.format("%.2f", (thresholdFreeSpace / (1024.0 * 1024.0 * 1024.0))) + " GB");
					//Checking and setting isTimeBasedRolloverInternal = true
					if (volumeFreeSpace > thresholdFreeSpace) {
						// The flag is set only after the write succeeds, so memory and
						// Startup.properties agree. A failed write leaves the flag off, and the
						// check runs again on the next call.
						if (AMLogConstants.setStartUpProp("IS_TIME_BASED_ROLLOVER_INTERNAL", "true", "updated IS_TIME_BASED_ROLLOVER_INTERNAL")) {
							isTimeBasedRolloverInternal = true;
							LOGGER.info("AMLogConstants :: checkAndEnableTimeRollover :: Gained sufficient space. Switching to Time Rollover");
						}
					}
				}
			}
		}catch(Exception e){
            LOGGER.warning("AMLogConstants :: checkAndEnableTimeRollover :: Exception: " + e.getMessage());
		}
	}

}
