/*
 * Command-line entry point that checks an optional filter flag and derives the install home from
 * the current directory. It then validates that home's layout, starts file logging, builds a
 * MigrationConfig and runs MigrationManager.migrate. Logging starts only after validation, because
 * the log directory lives under the derived home. Each path ends in System.exit: 0 after a
 * completed migration, 1 on a bad flag, bad directory or any exception.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.postgresql.util.PSQLException;

public class MigrationApp {

    /**
     * Holds the flag with its leading dashes removed, or null when a full migration is run.
     */
    public static String migrationFilter = null;
    public static String appHome = null;
    public static String nms_home = null;

    public static void main(String[] args) {
        // Only exactly one non-blank argument is read as a filter; zero or several arguments fall
        // through to a full migration.
        if (args.length == 1 && args[0].trim().length() > 0) {

            migrationFilter = args[0];
            // The match ignores case, but the stored value keeps the caller's casing, so --CONFIG
            // becomes CONFIG.
            if (!"--config".equalsIgnoreCase(migrationFilter) && !"--exclude-raw".equalsIgnoreCase(migrationFilter) && !"--exclude-reports".equalsIgnoreCase(migrationFilter) && !"--specific".equalsIgnoreCase(migrationFilter)) {
                StartUtil.printStr("Invalid option given to filter migration data.");
                StartUtil.printStr("Valid options are: --config, --exclude-raw, --exclude-reports, --specific");
                StartUtil.printStr("--exclude-raw : Excludes raw data tables from migration.");
                StartUtil.printStr("--exclude-reports : Excludes reports data tables from migration.");
                StartUtil.printStr("--config : Migrates only configuration data tables.");
                StartUtil.printStr("--specific : Migrates only specific data tables mentioned in migration.conf file.");
                System.exit(1);
            } else {
                // Strips the two dashes, e.g. --exclude-raw becomes exclude-raw.
                migrationFilter = migrationFilter.substring(2);
            }

        } else {
            StartUtil.printStr("Migration filter is not provided/invalid. Proceeding with full migration.");
        }

        try {
            String temp = new java.io.File(".").getCanonicalPath();

            // The current directory's canonical path must contain "working" somewhere.
            if (temp.indexOf("working") == -1) {
                StartUtil.printStr("Please run the migration tool from the <AppManager_Home>/bin/Migration directory.");
                System.exit(1);
            }

            // Keeps everything before the first "working", minus the separator in front of it;
            // e.g. /opt/am/working/migration gives /opt/am.
            appHome = temp.substring(0, temp.indexOf("working") - 1);

            if (!isValidAppManagerHome(appHome)) {
                StartUtil.printStr("Error: Invalid AppManager installation directory.");
                StartUtil.printStr("The directory '" + appHome + "' does not appear to be a valid AppManager installation.");
                System.exit(1);
            }
            
            // enableLogger runs after validation because it creates logs/DBMigration under
            // appHome.
            MigrationLogs.enableLogger(appHome);

            // These are the same three files that isValidAppManagerHome required to exist.
            String configFile = Paths.get(appHome, "working", "conf", "migration.conf").toString();
            String connectionProps = Paths.get(appHome, "working", "conf", "PGSQL", "Migration.properties").toString();
            String serverProps = Paths.get(appHome, "conf", "AMServer.properties").toString();

            MigrationLogs.log("Configuration file: " + configFile);
            MigrationLogs.log("Connection properties file: " + connectionProps);
            MigrationLogs.log("Server properties file: " + serverProps);
            MigrationLogs.log("Migration filter: " + migrationFilter);

            // migrationFilter may still be null here, which means no filter.
            MigrationConfig config = new MigrationConfig(appHome, configFile, connectionProps, serverProps, migrationFilter);

            MigrationManager migrationManager = new MigrationManager(config);

            long startTime = System.currentTimeMillis();
            migrationManager.migrate();
            long endTime = System.currentTimeMillis();

            // Integer division splits the elapsed time, e.g. 125000 ms gives 2 minutes and 5
            // seconds.
            long durationMinutes = (endTime - startTime) / 60000;
            long durationSeconds = ((endTime - startTime) % 60000) / 1000;

            StartUtil.printStr("\nMigration completed successfully in " + durationMinutes + " minutes and " + durationSeconds + " seconds");

            System.exit(0);

        } catch (PSQLException pe) {
            MigrationLogs.logException(pe);
            StartUtil.printStr("PostgreSQL Error: " + pe.getMessage());
            System.exit(1);
        } catch (Exception e) {
            MigrationLogs.logException(e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Validates if the given directory is a valid AppManager installation directory.
     * @param appHomePath The path to validate
     * @return true if it's a valid AppManager installation, false otherwise
     */
    private static boolean isValidAppManagerHome(String appHomePath) {
        // Each check returns false at the first failure, so main exits before any logging setup.
        try {
            java.io.File appHomeDir = new java.io.File(appHomePath);
            
            if (!appHomeDir.exists() || !appHomeDir.isDirectory()) {
                StartUtil.printStr("Validation failed: Directory does not exist or is not a directory.");
                return false;
            }

            String canonicalPath = appHomeDir.getCanonicalPath();
            String absolutePath = appHomeDir.getAbsolutePath();
            
            // A mismatch, for example through a symbolic link, only prints a warning; the checks
            // that follow use the canonical path.
            if (!canonicalPath.equals(absolutePath)) {
                StartUtil.printStr("Warning: Canonical path differs from absolute path.");
                StartUtil.printStr("Absolute: " + absolutePath);
                StartUtil.printStr("Canonical: " + canonicalPath);
            }

            String[] requiredDirectories = {
                "working",
                "working/conf",
                "conf", 
                "bin",
                "logs" 
            };

            for (String dirPath : requiredDirectories) {
                java.io.File dir = new java.io.File(canonicalPath, dirPath);
                // "logs" is listed but exempted, so its absence never fails validation;
                // enableLogger later creates logs/DBMigration.
                if (!dir.exists() && !dirPath.equals("logs")) {
                    StartUtil.printStr("Validation failed: Required directory missing: " + dirPath);
                    return false;
                }
            }

            String[] requiredFiles = {
                "conf/AMServer.properties",
                "working/conf/migration.conf",
                "working/conf/PGSQL/Migration.properties"
            };

            for (String filePath : requiredFiles) {
                java.io.File file = new java.io.File(canonicalPath, filePath);
                // Each entry must be a regular file, not merely exist.
                if (!file.exists() || !file.isFile()) {
                    StartUtil.printStr("Validation failed: Required file missing: " + filePath);
                    return false;
                }
            }

            // Runs after the existence checks, so a missing file is reported first.
            if (canonicalPath.contains("..") || canonicalPath.contains("./")) {
                StartUtil.printStr("Validation failed: Path contains suspicious elements (./ or ..)");
                return false;
            }

            // This runs before main calls enableLogger, so no file handler is attached to the
            // logger yet.
            MigrationLogs.log("AppManager home validation successful: " + canonicalPath);
            return true;

        } catch (IOException e) {
            StartUtil.printStr("Error validating AppManager home directory: " + e.getMessage());
            return false;
        } catch (SecurityException e) {
            StartUtil.printStr("Security error accessing AppManager home directory: " + e.getMessage());
            return false;
        }
    }
}
