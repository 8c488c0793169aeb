/*
 * Runs a set of independent pre-upgrade checks and gathers their pass or fail outcomes into one
 * response object. Three entry points pick different check sets: runAllPreChecks works from an
 * uploaded package file, while runFailoverPreChecks and runProbePreChecks use only the running
 * installation and reuse the file-based disk and permission checks by passing null. Each check
 * returns a PPMPreCheckResult, and PPMPreCheckResponse.addResult turns the overall flag false as
 * soon as a failed result is added. The disk, permission, keystore and license checks locate the
 * installation as the parent of the JVM working directory. Thresholds and check labels are read
 * once at class load, and a shared concurrent map caches versions parsed from file names.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * PPM Precheck Manager
 * 
 * This class provides pre-validation checks before a PPM upgrade.
 * 
 * <p>Checks performed:</p>
 * <ol>
 *   <li>Build Version - PPM version must be greater than current build</li>
 *   <li>Disk Space - the larger of the configured minimum (default 10GB) and 2x PPM size required</li>
 *   <li>Folder Permissions - Read/write access to required directories</li>
 *   <li>Table ID Range - Check resource ID range utilization</li>
 *   <li>Keystore file and encrypted password validation</li>
 *   <li>License expired checks</li>
 * </ol>
 * 
 */
public class PPMPreCheckManager {

    private static final String LOG_PREFIX = "PPMPreCheckManager :: ";
    /**
     * File names must start with this text, compared ignoring case, to pass isValidPPMFileName.
     */
    private static final String PPM_NAME_PREFIX = "calvodex_applications_manager";
    /**
     * Allows only letters, digits, dot, underscore and hyphen, and needs at least one character,
     * so a base name with a path separator, a space or other punctuation is rejected.
     */
    private static final Pattern SAFE_PPM_NAME = Pattern.compile("^[A-Za-z0-9._-]+$");
    
    // PPM ID range percentage threshold (default 95%)
    private static final double ID_THRESHOLD_PERCENTAGE = parseConfigDouble("am.upgrademanager.precheck.tableid.threshold", 95.0);

    // Minimum free disk space to maintain after upgrade (default 10 GB)
    private static final long MIN_REQUIRED_SPACE_BYTES = parseConfigLong("am.upgrademanager.precheck.diskspace.min", 10L) * 1024L * 1024L * 1024L;
    /**
     * The package size is doubled when required space is worked out; a 6 GB file needs 12 GB,
     * which is more than the 10 GB default minimum and so becomes the requirement.
     */
    private static final int PPM_SIZE_MULTIPLIER = 2;

    /**
     * Reads a numeric setting through DBUtil and passes the default as text. A null or blank value
     * yields the default, and so does any exception from the lookup or from parsing. The static
     * threshold fields call this during class initialization, so an exception here does not stop
     * the class from loading.
     */
    private static double parseConfigDouble(String key, double def) {
        try {
            String v = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(def));
            // Whitespace is trimmed before parsing, so " 90 " gives 90.0, while text such as "90%"
            // throws and falls back to the default.
            return (v != null && !v.trim().isEmpty()) ? Double.parseDouble(v.trim()) : def;
        } catch (Exception e) { return def; }
    }

    /**
     * Follows the same rules as parseConfigDouble but for whole numbers, so "10.5" falls back to
     * the default. The disk minimum is read this way in gigabytes and then scaled to bytes, so 10
     * becomes 10 * 1024^3 = 10,737,418,240 bytes.
     */
    private static long parseConfigLong(String key, long def) {
        try {
            String v = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(def));
            return (v != null && !v.trim().isEmpty()) ? Long.parseLong(v.trim()) : def;
        } catch (Exception e) { return def; }
    }
    
    // Check names - loaded via FormatUtil
    private static final String CHECK_BUILD_VERSION = FormatUtil.getString("am.upgrademanager.precheck.checkname.buildversion");
    /**
     * Each label here is looked up once at class load. It is reused as the checkName of every
     * result for that check, including the fallback results built in the entry points.
     */
    private static final String CHECK_DISK_SPACE = FormatUtil.getString("am.upgrademanager.precheck.checkname.diskspace");
    private static final String CHECK_PERMISSIONS = FormatUtil.getString("am.upgrademanager.precheck.checkname.permissions");
    private static final String CHECK_TABLE_ID = FormatUtil.getString("am.upgrademanager.precheck.checkname.tableid");
    private static final String CHECK_CENTRAL_CONNECTION = FormatUtil.getString("am.upgrademanager.precheck.checkname.central");
    private static final String CHECK_KEYSTORE_INTEGRITY = FormatUtil.getString("am.upgrademanager.precheck.checkname.keystore");
    private static final String CHECK_LICENSE_VALIDITY = FormatUtil.getString("am.upgrademanager.precheck.checkname.license");
    
    // Cache for PPM version extracted from file names
    private static ConcurrentHashMap<String, String> ppmVersionCache = new ConcurrentHashMap<>();

    /**
     * Run all precheck validations for the given PPM file
     * 
     * @param ppmFile the PPM file to validate
     * @return PPMPreCheckResponse containing all check results
     */
    public static PPMPreCheckResponse runAllPreChecks(File ppmFile) {
        // The file name becomes the response label, and ppmFile must be non-null because getName
        // is called outside any try block.
        PPMPreCheckResponse response = new PPMPreCheckResponse(ppmFile.getName());
        
        AMLog.logUpgradeDebug(LOG_PREFIX + "runAllPreChecks :: Starting prechecks for PPM: " + ppmFile.getName());
        
        // Run all applicable checks (isolated so one failure cannot abort the rest)
        try { response.addResult(checkBuildVersion(ppmFile)); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "BuildVersionCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_BUILD_VERSION, false, FormatUtil.getString("am.upgrademanager.precheck.buildversion.unexpected.error"), e.getMessage())); }
        // Each wrapper turns an Exception that escapes a check into a failed result. That result
        // carries the check's own label and the exception message as details, so a thrown
        // Exception still leaves one entry for that check.
        try { response.addResult(checkDiskSpace(ppmFile)); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "DiskSpaceCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_DISK_SPACE, false, FormatUtil.getString("am.upgrademanager.precheck.diskspace.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkPermissions(ppmFile)); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "PermissionCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_PERMISSIONS, false, FormatUtil.getString("am.upgrademanager.precheck.permissions.unexpected.error"), e.getMessage())); }
        // The keystore and license checks take no file; they inspect the installed configuration
        // directly.
        try { response.addResult(checkKeystoreIntegrity()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "KeystoreIntegrityCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_KEYSTORE_INTEGRITY, false, FormatUtil.getString("am.upgrademanager.precheck.keystore.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkLicenseValidity()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "LicenseValidityCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_LICENSE_VALIDITY, false, FormatUtil.getString("am.upgrademanager.precheck.license.unexpected.error"), e.getMessage())); }
        
        // Only check PPM ID range for probe servers
        if (!EnterpriseUtil.isAdminServer() && !EnterpriseUtil.isProfEdition()) {
            // Runs only when the server is neither the admin server nor the prof edition. The
            // response therefore holds five results for those servers and six for the rest.
            try { response.addResult(checkTableIdRange()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "TableIdCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_TABLE_ID, false, FormatUtil.getString("am.upgrademanager.precheck.tableid.unexpected.error"), e.getMessage())); }
        }
        
        // isAllPassed reflects every result added above, because addResult clears the flag on any
        // failure.
        AMLog.logUpgradeDebug(LOG_PREFIX + "runAllPreChecks :: All prechecks completed. Overall result: " + (response.isAllPassed() ? "PASSED" : "FAILED"));
        
        return response;
    }
    
    /**
     * Run prechecks for failover capability.
     * Does not require a PPM file as it uses the running configuration.
     * 
     * @return PPMPreCheckResponse containing all check results
     */
    public static PPMPreCheckResponse runFailoverPreChecks() {
        // "failover" is a label rather than a file name; it fills the ppmFileName field of the
        // response.
        PPMPreCheckResponse response = new PPMPreCheckResponse("failover");
        
        AMLog.logUpgradeDebug(LOG_PREFIX + "runFailoverPreChecks :: Starting failover prechecks");
        
        // Failover-specific checks (isolated so one failure cannot abort the rest)
        try { response.addResult(checkFailoverDiskSpace()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runFailoverPreChecks :: DiskSpaceCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_DISK_SPACE, false, FormatUtil.getString("am.upgrademanager.precheck.diskspace.unexpected.error"), e.getMessage())); }
        // With no package file, the disk check above needs only the configured minimum and this
        // permission check skips the file read test. No build version, keystore or table ID check
        // runs in this entry point.
        try { response.addResult(checkFailoverFolderPermissions()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runFailoverPreChecks :: FolderPermissionCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_PERMISSIONS, false, FormatUtil.getString("am.upgrademanager.precheck.folder.permissions.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkLicenseValidity()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "LicenseValidityCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_LICENSE_VALIDITY, false, FormatUtil.getString("am.upgrademanager.precheck.license.unexpected.error"), e.getMessage())); }
        
        AMLog.logUpgradeDebug(LOG_PREFIX + "runFailoverPreChecks :: Failover prechecks completed. Overall result: " + (response.isAllPassed() ? "PASSED" : "FAILED"));
        
        return response;
    }
    
    /**
     * Run prechecks for probe upgrade
     *
     * Checks performed:
     * 1. Disk Space - configured minimum free space available
     * 2. Folder Permissions - read/write access to working, conf, bin and the working dir
     * 3. Table ID Range - PPM ID against probe's distributed range
     * 4. Central Connection - can reach admin server
     * 5. License Validity - license not expired, genuine and not free edition
     *
     * @return PPMPreCheckResponse containing all check results
     */
    public static PPMPreCheckResponse runProbePreChecks() {
        // Unlike runAllPreChecks, this runs the table ID check whatever the server type and adds
        // the central connection check. It makes no build version or keystore check.
        PPMPreCheckResponse response = new PPMPreCheckResponse("probe");

        AMLog.logUpgradeDebug(LOG_PREFIX + "runProbePreChecks :: Starting probe prechecks");

        // Each check is isolated: one failure must not abort the rest, and any
        // unchecked exception is converted into a FAILED result instead of escaping.
        try { response.addResult(checkFailoverDiskSpace()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runProbePreChecks :: DiskSpaceCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_DISK_SPACE, false, FormatUtil.getString("am.upgrademanager.precheck.diskspace.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkFailoverFolderPermissions()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runProbePreChecks :: FolderPermissionCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_PERMISSIONS, false, FormatUtil.getString("am.upgrademanager.precheck.folder.permissions.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkTableIdRange()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runProbePreChecks :: TableIdCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_TABLE_ID, false, FormatUtil.getString("am.upgrademanager.precheck.tableid.unexpected.error"), e.getMessage())); }
        // Central reachability is tested only in this entry point.
        try { response.addResult(checkCentralConnection()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "runProbePreChecks :: CentralConnectionCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_CENTRAL_CONNECTION, false, FormatUtil.getString("am.upgrademanager.precheck.central.unexpected.error"), e.getMessage())); }
        try { response.addResult(checkLicenseValidity()); } catch (Exception e) { AMLog.logUpgradeErr(LOG_PREFIX + "LicenseValidityCheck :: Unexpected error", e); response.addResult(new PPMPreCheckResult(CHECK_LICENSE_VALIDITY, false, FormatUtil.getString("am.upgrademanager.precheck.license.unexpected.error"), e.getMessage())); }

        AMLog.logUpgradeDebug(LOG_PREFIX + "runProbePreChecks :: Probe prechecks completed. Overall result: " + (response.isAllPassed() ? "PASSED" : "FAILED"));

        return response;
    }

    /**
     * Validate that the given file name matches expected PPM naming pattern for
     * Applications Manager upgrades.
     */
    public static boolean isValidPPMFileName(String ppmFileName) {
        // A null name, or one that does not end in ".ppm" in any letter case, is rejected before
        // any substring is taken.
        if (ppmFileName == null || !ppmFileName.toLowerCase().endsWith(".ppm")) {
            return false;
        }
        // Drops the four-character extension. The base must then be made only of allowed
        // characters and start with PPM_NAME_PREFIX in any case; an empty base fails the pattern.
        String baseName = ppmFileName.substring(0, ppmFileName.length() - 4);
        return SAFE_PPM_NAME.matcher(baseName).matches()
                && baseName.toLowerCase().startsWith(PPM_NAME_PREFIX);
    }
    
    /**
     * Clear the PPM version cache if needed
     */
    public static void clearPPMVersionCache() {
        // Empties the shared cache so that later lookups parse names again. Otherwise entries stay
        // for the life of the class, one per distinct name passed in.
        ppmVersionCache.clear();
    }
    
    /**
     * Extract version number from PPM filename.
     *
     * Strategy: strip ".ppm" first (so we don't pick the "ppm" extension digits).
     * If the name contains "SP-", the version is the leftmost of the contiguous
     * numeric tokens before "SP-" followed by all underscore-separated tokens after it
     * (e.g. "..._17_SP-7_10" gives 17710). Otherwise, we walk the underscore-separated
     * tokens from the RIGHT and return the first numeric token, falling back to all
     * digits in the name.
     *
     * @param ppmFileName the PPM file name
     * @return version number extracted from filename, or -1 if extraction fails
     */
    public static long extractVersionFromPPMFileName(String ppmFileName){
        // Any exception is logged and reported as -1. This covers a null name rejected by the map
        // and a digit string too long for a long.
        try {
            // A hit returns the cached text parsed as a long; the cache stores strings, not
            // numbers.
            if (ppmVersionCache.containsKey(ppmFileName)) {
                return Long.parseLong(ppmVersionCache.get(ppmFileName));
            }
            String nameWithoutExt = ppmFileName;
            // The extension test ignores case. Stripping first keeps ".ppm" off the last token, so
            // "10.ppm" after SP- reads as "10".
            if (nameWithoutExt.toLowerCase().endsWith(".ppm")) {
                nameWithoutExt = nameWithoutExt.substring(0, nameWithoutExt.length() - 4);
            }
            // The SP branch joins the major token and every token after "SP-" as text, in order.
            // For example, "calvodex_applications_manager_17_SP-7_10.ppm" gives major "17"
            // plus "7" and "10", so the result is 17710. Because the parts are concatenated rather
            // than added, adding a token changes the number's magnitude.
            if (nameWithoutExt.contains("SP-")) {
                // Only the first "SP-" is used, and the match is case-sensitive, so "sp-" goes to
                // the plain branch below.
                int spIndex = nameWithoutExt.indexOf("SP-");
                String prefix = nameWithoutExt.substring(0, spIndex); // e.g. "calvodex_applications_manager_17_"
                String spAndRest = nameWithoutExt.substring(spIndex + 3); // e.g. "7_10"
                // Find the major version in the prefix (the last numeric token before SP-)
                String[] prefixParts = prefix.split("_");
                // If no numeric token comes before "SP-", major stays empty and the version is
                // built only from the tokens after it.
                String major = "";
                // Scans from the right for the nearest numeric token, then walks left over
                // adjacent numeric tokens and keeps the leftmost. For "name_17_2_SP-7", the prefix
                // tokens are name, 17 and 2, so major is 17, the 2 is dropped and the result is
                // 177.
                for (int i = prefixParts.length - 1; i >= 0; i--) {
                    String part = prefixParts[i].trim();
                    if (!part.isEmpty()) {
                        try {
                            // Long.parseLong also accepts a leading sign, so "+17" or "-17" count
                            // as numeric tokens.
                            Long.parseLong(part);
                            // continue to find leftmost contiguous digits
                            int start = i;
                            for (int j = i - 1; j >= 0; j--) {
                                String prev = prefixParts[j].trim();
                                // Empty tokens from doubled underscores are skipped instead of
                                // ending the run of numeric tokens.
                                if (prev.isEmpty()) continue;
                                try {
                                    Long.parseLong(prev);
                                    start = j;
                                } catch (NumberFormatException e) {
                                    break;
                                }
                            }
                            major = prefixParts[start].trim();
                            break;
                        } catch (NumberFormatException ignore) {
                            continue;
                        }
                    }
                }
                // Tokens after "SP-" are appended in order with no separator. Each of them must be
                // digits, or the final parse throws and the method returns -1.
                String[] spParts = spAndRest.split("_");
                StringBuilder versionBuilder = new StringBuilder();
                versionBuilder.append(major);
                for (String spPart : spParts) { // "7", "10" in order
                    versionBuilder.append(spPart.trim());
                }
                ppmVersionCache.put(ppmFileName, versionBuilder.toString());
                return Long.parseLong(versionBuilder.toString());
            }

            // Without "SP-", the first token from the right that parses as a long wins. For
            // example, "calvodex_applications_manager_17710.ppm" gives 17710.
            String[] parts = nameWithoutExt.split("_");

            // Tries tokens from the last one leftwards, and each is put in the cache before it is
            // parsed. The first token that parses ends the loop and stays cached, so "name_17_2"
            // gives 2, not 17.
            for (int i = parts.length - 1; i >= 0; i--) {
                try {
                    ppmVersionCache.put(ppmFileName, parts[i].trim());
                    return Long.parseLong(parts[i].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            // Used when no token is numeric: every digit in the name is joined, so "name2_v17710"
            // gives 217710.
            String numericPart = nameWithoutExt.replaceAll("[^0-9]", "");
            if (!numericPart.isEmpty()) {
                ppmVersionCache.put(ppmFileName, numericPart);
                return Long.parseLong(numericPart);
            }
            // Reached only when the name contains no digits at all.
            return -1;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "extractVersionFromPPMFileName :: Error extracting version from: " + ppmFileName, e);
            return -1;
        }
    }
    
    /**
     * Check 1: PPM version must be greater than the currently running build number
     */
    private static PPMPreCheckResult checkBuildVersion(File ppmFile) {
        
        try {
            // Get PPM file name and extract version from it
            String ppmFileName = ppmFile.getName();
            // The version comes only from the file name; the file's content is not read.
            long ppmVersion = extractVersionFromPPMFileName(ppmFileName);
            
            // Zero and negative values fail here, including the -1 extraction marker and a signed
            // token such as "-5".
            if (ppmVersion <= 0) {
                return new PPMPreCheckResult(
                    CHECK_BUILD_VERSION,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.buildversion.extract.failed", new String[]{ppmFileName}),
                    FormatUtil.getString("am.upgrademanager.precheck.buildversion.extract.failed.details")
                );
            }
            
            // Get running build number
            String runningBuildNumberStr = SWMgmtUtil.getRunningBuildNumber();
            // A non-numeric running build number throws NumberFormatException, which is reported
            // below as a parse error.
            long runningBuildNumber = Long.parseLong(runningBuildNumberStr);
            
            // Equal versions fail too, so the running build cannot be applied again. With running
            // build 17700, a package parsed as 17710 passes and one parsed as 17700 fails.
            if (ppmVersion <= runningBuildNumber) {
                return new PPMPreCheckResult(
                    CHECK_BUILD_VERSION,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.buildversion.not.greater", new String[]{String.valueOf(ppmVersion), String.valueOf(runningBuildNumber)}),
                    FormatUtil.getString("am.upgrademanager.precheck.buildversion.not.greater.details")
                );
            }
            
            return new PPMPreCheckResult(
                CHECK_BUILD_VERSION,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.buildversion.passed", new String[]{String.valueOf(ppmVersion), String.valueOf(runningBuildNumber)})
            );
            
        } catch (NumberFormatException e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkBuildVersion :: NumberFormatException", e);
            return new PPMPreCheckResult(
                CHECK_BUILD_VERSION,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.buildversion.parse.error"),
                e.getMessage()
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkBuildVersion :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_BUILD_VERSION,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.buildversion.unexpected.error"),
                e.getMessage()
            );
        }
    }
    
    /**
     * Check free disk space of the installation directory
     * 
     * For failover: Uses minimum required space from configuration
     * For normal upgrade: Uses max(minimum required space, 2x PPM size)
     */
    private static PPMPreCheckResult checkFailoverDiskSpace() {
        // Runs the normal disk check with no package file, so only MIN_REQUIRED_SPACE_BYTES is
        // required.
        return checkDiskSpace(null);
    }
    
    /**
     * Check disk space for normal upgrades (PPM-based check)
     */
    private static PPMPreCheckResult checkDiskSpace(File ppmFile) {
        
        try {
            // Space is measured on the parent of the JVM working directory. It falls back to the
            // working directory itself when there is no parent or the parent does not exist.
            String workingDir = System.getProperty("user.dir");
            File installDir = new File(workingDir).getParentFile();
            if (installDir == null || !installDir.exists()) {
                installDir = new File(workingDir);
            }
            // File.getUsableSpace returns 0 when the path does not name a partition, and the
            // comparison below then fails.
            long usableSpace = installDir.getUsableSpace();
            long requiredSpace;
            String details;
            if (ppmFile != null) {
                long ppmFileSize = ppmFile.length();
                // For a 3 GB package, twice the size is 6 GB, so the 10 GB default minimum still
                // wins. File.length is 0 for a file that does not exist, which leaves only the
                // minimum.
                requiredSpace = Math.max(MIN_REQUIRED_SPACE_BYTES, ppmFileSize * PPM_SIZE_MULTIPLIER);
                double ppmFileSizeMB = (double) ppmFileSize / (1024 * 1024);
                
                // This details text is English, not localized, and is returned with both pass and
                // fail results.
                details = String.format("Available: %.2f GB, Required: %.2f GB, PPM Size: %.2f MB", 
                    usableSpace / (1024.0 * 1024.0 * 1024.0),
                    requiredSpace / (1024.0 * 1024.0 * 1024.0),
                    ppmFileSizeMB);
            } else {
                requiredSpace = MIN_REQUIRED_SPACE_BYTES;
                
                details = String.format("Available: %.2f GB, Required: %.2f GB", 
                    usableSpace / (1024.0 * 1024.0 * 1024.0),
                    requiredSpace / (1024.0 * 1024.0 * 1024.0));
            }
            double usableSpaceGB = usableSpace / (1024.0 * 1024.0 * 1024.0);
            double requiredSpaceGB = requiredSpace / (1024.0 * 1024.0 * 1024.0);
            // Only strictly less fails, so having exactly the required number of bytes passes.
            if (usableSpace < requiredSpace) {
                return new PPMPreCheckResult(
                    CHECK_DISK_SPACE,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.diskspace.insufficient", new String[]{String.format("%.2f", usableSpaceGB), String.format("%.2f", requiredSpaceGB)}),
                    details
                );
            }
            return new PPMPreCheckResult(
                CHECK_DISK_SPACE,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.diskspace.passed", new String[]{String.format("%.2f", usableSpaceGB)}),
                details
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkDiskSpace :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_DISK_SPACE,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.diskspace.unexpected.error"),
                e.getMessage()
            );
        }
    }
    
    /**
     * Check folder read-write permissions for failover
     * 
     * Verifies permissions on these directories under the installation directory:
     * - working
     * - conf
     * - bin
     * as well as on the current working directory.
     */
    private static PPMPreCheckResult checkFailoverFolderPermissions() {
        // Runs the normal permission check with no package file, so only the directories are
        // tested.
        return checkPermissions(null);
    }
    
    /**
     * Check folder permissions for normal upgrades (PPM file-based check)
     */
    private static PPMPreCheckResult checkPermissions(File ppmFile) {
        
        try {
            String workingDir = System.getProperty("user.dir");
            File installDir = new File(workingDir).getParentFile();
            // Unlike the disk check, the parent is used even when it does not exist; every listed
            // folder is then reported as missing, which does not fail the check.
            if (installDir == null) {
                installDir = new File(workingDir);
            }
            List<String> failedDirs = new ArrayList<>();
            StringBuilder details = new StringBuilder();
            // A missing folder is only noted in the details and does not fail the check. An
            // existing folder must be both readable and writable.
            String[] dirsToCheck = {"working", "conf", "bin"};
            for (String dirName : dirsToCheck) {
                File dir = new File(installDir, dirName);
                if (dir.exists()) {
                    if (!dir.canRead()) {
                        failedDirs.add(dirName + " (no read permission)");
                    }
                    if (!dir.canWrite()) {
                        failedDirs.add(dirName + " (no write permission)");
                    }
                    // Details record each folder's read and write state, but they are returned
                    // only on failure; a pass returns fixed localized details instead.
                    details.append(dirName).append(": read=").append(dir.canRead())
                           .append(", write=").append(dir.canWrite()).append("; ");
                } else {
                    details.append(dirName).append(": does not exist; ");
                }
            }
            // The JVM working directory itself must be readable and writable, whether or not it is
            // the same as the "working" folder checked above.
            File workDir = new File(workingDir);
            if (!workDir.canRead() || !workDir.canWrite()) {
                failedDirs.add("working directory (no read/write permission)");
            }
            // A missing package file is not a failure here; only an existing file that cannot be
            // read is.
            if (ppmFile != null && ppmFile.exists()) {
                if (!ppmFile.canRead()) {
                    failedDirs.add("PPM file (no read permission): " + ppmFile.getName());
                }
            }
            // All problems are joined with commas into one message, so every failing folder is
            // reported at once.
            if (!failedDirs.isEmpty()) {
                return new PPMPreCheckResult(
                    CHECK_PERMISSIONS,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.permissions.failed", new String[]{String.join(", ", failedDirs)}),
                    details.toString()
                );
            }
            return new PPMPreCheckResult(
                CHECK_PERMISSIONS,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.permissions.passed"),
                FormatUtil.getString("am.upgrademanager.precheck.permissions.passed.details")
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkPermissions :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_PERMISSIONS,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.permissions.unexpected.error"),
                e.getMessage()
            );
        }
    }   

    
    /**
     * Check PPM ID range utilization
     * Verifies usage of this server's resource ID range is below the configured threshold
     */
    private static PPMPreCheckResult checkTableIdRange() {
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // The range start arrives as text and the end as a number. A non-numeric start throws
            // and becomes a failed result in the catch block.
            long rangeStart = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
            long rangeEnd = EnterpriseUtil.getDistributedEndResourceId();
            // rangeSize is end minus start, which matches the half-open range queried below.
            long rangeSize = rangeEnd - rangeStart;
            
            // Query only within this probe's ID range (not the central range)
            String query = "SELECT MAX(RESOURCEID) FROM AM_ManagedObject WHERE RESOURCEID >= ? AND RESOURCEID < ?";
            // The query covers only IDs in [start, end). If start equals end, no row matches, MAX
            // is null and the check passes as having no entries.
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, rangeStart);
            ps.setLong(2, rangeEnd);
            rs = AMConnectionPool.executeQuery(ps);
            
            // An aggregate with no GROUP BY returns one row even when nothing matches, so the
            // empty case is handled by the null test below.
            if (rs.next()) {
                long maxId = rs.getLong(1);
                // getLong maps SQL NULL to 0, so wasNull tells an empty range apart from a real
                // ID; an ID of 0 is also treated as no entries.
                if (rs.wasNull() || maxId == 0) {
                    return new PPMPreCheckResult(
                        CHECK_TABLE_ID,
                        true,
                        FormatUtil.getString("am.upgrademanager.precheck.tableid.no.entries"),
                        "Max ID: none, Range: " + rangeStart + " to " + rangeEnd
                    );
                }
                long usedIds = maxId - rangeStart;
                // Usage is how far the highest ID sits into the range. Start 10,000,000, end
                // 20,000,000 and max 19,600,000 give 9,600,000 used, which is 96% and fails
                // against the 95% default. The threshold test is inclusive, so exactly 95% also
                // fails.
                double usagePercentage = (usedIds * 100.0) / rangeSize;
                
                String details = String.format("Max ID: %d, Range: %d to %d, Used: %d (%.2f%%)", 
                    maxId, rangeStart, rangeEnd, usedIds, usagePercentage);
                if (usagePercentage >= ID_THRESHOLD_PERCENTAGE) {
                    return new PPMPreCheckResult(
                        CHECK_TABLE_ID,
                        false,
                        FormatUtil.getString("am.upgrademanager.precheck.tableid.threshold.exceeded",
                            new String[]{String.format("%.2f", usagePercentage), String.format("%.0f", ID_THRESHOLD_PERCENTAGE)}),
                        details
                    );
                }
                return new PPMPreCheckResult(
                    CHECK_TABLE_ID,
                    true,
                    FormatUtil.getString("am.upgrademanager.precheck.tableid.passed", new String[]{String.format("%.2f", usagePercentage)}),
                    details
                );
            }
            
            // Reached only if the query returns no row at all, and treated as a pass.
            return new PPMPreCheckResult(
                CHECK_TABLE_ID,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.tableid.no.data")
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkTableIdRange :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_TABLE_ID,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.tableid.unexpected.error"),
                e.getMessage()
            );
        } finally {
            // Runs on every path, including the early returns inside the try block.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Check central connectivity for probe upgrade
     * 
     * For probe upgrades, the probe must be able to sync upgrade status with central.
     * Uses EnterpriseUtil.getAdminServerStatus().
     * 
     * Returns PASSED if connection is successful, FAILED otherwise.
     * 
     * @return PPMPreCheckResult for central connectivity
     */
    private static PPMPreCheckResult checkCentralConnection() {

        try {
            // True passes. False and an exception both fail, but with different messages, so the
            // two causes can be told apart.
            boolean isReachable = EnterpriseUtil.getAdminServerStatus();

            if (isReachable) {
                return new PPMPreCheckResult(
                    CHECK_CENTRAL_CONNECTION,
                    true,
                    FormatUtil.getString("am.upgrademanager.precheck.central.reachable"),
                    "Connection to admin server verified successfully."
                );
            } else {
                return new PPMPreCheckResult(
                    CHECK_CENTRAL_CONNECTION,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.central.unreachable"),
                    "EnterpriseUtil.getAdminServerStatus() returned false. The probe cannot sync upgrade status with central."
                );
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkCentralConnection :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_CENTRAL_CONNECTION,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.central.error"),
                e.getMessage()
            );
        }
    }
    
    /**
     * Keystore file existence and password validation
     * 
     * Validates that:
     * 1. Keystore file exists
     * 2. The password matches (from um_instance.config)
     * 3. The keystore contents are accessible
     */
    private static PPMPreCheckResult checkKeystoreIntegrity() {
        
        // The stream is opened only after the file checks pass, so an early return leaves it null
        // and the finally block has nothing to close.
        FileInputStream fis = null;
        try {
            String workingDir = System.getProperty("user.dir");
            File installDir = new File(workingDir).getParentFile();
            if (installDir == null) {
                installDir = new File(workingDir);
            }
            // The canonical form resolves ".." and links before child paths are built; it can
            // throw IOException, which becomes a failed result.
            String homeDir = installDir.getCanonicalPath();
            File keystoreFile = new File(homeDir + File.separator + "conf" + File.separator + "calvodex.keystore");
            // um_instance.config may exist under working/conf
            File umInstanceFile = new File(homeDir + File.separator + "working" + File.separator + "conf" + File.separator + "um_instance.config");
            File umInstanceAltFile = new File(homeDir + File.separator + "conf" + File.separator + "um_instance.config");
            // This is checked before the config lookup, so a missing keystore is reported even
            // when the config file is missing too.
            if (!keystoreFile.exists()) {
                return new PPMPreCheckResult(
                    CHECK_KEYSTORE_INTEGRITY,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.keystore.not.found", new String[]{keystoreFile.getName()}),
                    FormatUtil.getString("am.upgrademanager.precheck.keystore.not.found.details")
                );
            }
            // The config is looked for first under working/conf and then under conf, and the first
            // one that exists is used.
            File activeUmInstance = umInstanceFile.exists() ? umInstanceFile : (umInstanceAltFile.exists() ? umInstanceAltFile : null);
            if (activeUmInstance == null) {
                return new PPMPreCheckResult(
                    CHECK_KEYSTORE_INTEGRITY,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.keystore.uminstance.not.found"),
                    "Checked: " + umInstanceFile.getName() + " (working/conf and conf)"
                );
            }
            // InstanceConfig.read parses the chosen file. A null return is reported separately
            // from a thrown exception, which goes to the catch block.
            com.adventnet.tools.update.installer.InstanceConfig ppmServerInstance =
                com.adventnet.tools.update.installer.InstanceConfig.read(activeUmInstance.getCanonicalPath());
            if (ppmServerInstance == null) {
                return new PPMPreCheckResult(
                    CHECK_KEYSTORE_INTEGRITY,
                    false,
                    FormatUtil.getString("am.upgrademanager.precheck.keystore.uminstance.read.failed"),
                    "Unable to read " + activeUmInstance.getName()
                );
            }
            // Loading with the stored password is the real test. KeyStore.load throws if the
            // password does not match or the file is not of the JVM's default keystore type, and
            // that exception fails the check with its message.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            fis = new FileInputStream(keystoreFile);
            // A null password from the config throws when it is converted, which also ends in the
            // catch block.
            keystore.load(fis, ppmServerInstance.getKeyStorePassword().toCharArray());
            return new PPMPreCheckResult(
                CHECK_KEYSTORE_INTEGRITY,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.keystore.passed"),
                "Keystore: " + keystoreFile.getName() + ", um_instance: " + activeUmInstance.getName()
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkKeystoreIntegrity :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_KEYSTORE_INTEGRITY,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.keystore.failed", new String[]{e.getMessage()}),
                FormatUtil.getString("am.upgrademanager.precheck.keystore.failed.details")
            );
        } finally {
            // A close failure is ignored so that it cannot replace the result already chosen.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Ignore close error
                }
            }
        }
    }   

    /**
     * License validity: expired AMS license, non-genuine license or free edition
     */
    private static PPMPreCheckResult checkLicenseValidity() {
        try {
            String workingDir = System.getProperty("user.dir");
            File installDir = new File(workingDir).getParentFile();
            if (installDir == null) {
            	installDir = new File(workingDir);
            }
            String homeDir = installDir.getCanonicalPath();
            // These System.setProperty calls change JVM-wide settings. They stay in effect after
            // the check returns and apply to every later XML parser factory lookup in the process.
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory","com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
            System.setProperty("javax.xml.parsers.SAXParserFactory","com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
            // java.library.path is overwritten, not appended to, with working/lib under the
            // installation.
            System.setProperty("java.library.path",
                    homeDir + File.separator + "working"
                            + File.separator + "lib");
        	Properties props = new Properties();
                // A missing or unreadable AMServer.properties throws, and the general catch turns
                // that into a failed result.
                File amServerProps = new File(homeDir + File.separator + "conf" + File.separator + "AMServer.properties");
        	try (FileInputStream fis = new FileInputStream(amServerProps)) {
        		props.load(fis);
        	}
        	// Only am.edition.type equal to "PlugIn" in any case marks a plug-in; a missing key
        	// gives "NA", which is not one. Plug-ins skip the AMS expiry and free-edition
        	// rejections below.
        	boolean isPlugin = "PlugIn".equalsIgnoreCase(props.getProperty("am.edition.type", "NA"));
        	String locale = props.getProperty("am.server.country");
        	String language = props.getProperty("am.server.language");
        	
        	String tempCountry;
        	// Country "us" in any case, or a missing country, maps to the "en" folder. Any other
        	// country is lowercased into the folder name.
        	if (locale != null && !"us".equalsIgnoreCase(locale)) {
        		tempCountry = locale.toLowerCase();
        	}
        	else {
        		tempCountry = "en";
        	}
        	// The file name keeps language and country as they were read, so country "JP" with
        	// language "ja" looks for html/jp/LicenseManager_ja_JP.properties. A missing key puts
        	// the text "null" into the path.
        	String licensePropFilePath = homeDir + File.separator + "working" + File.separator 
        			+ "html" + File.separator + tempCountry + File.separator + "LicenseManager_" + language + "_" + locale + ".properties";
        	String setSearchPath;
        	// The bundle path leaves out the ".properties" suffix. When the localized file is
        	// absent, the English US bundle is used instead.
        	if(new File(licensePropFilePath).exists()) {
        		setSearchPath = homeDir + File.separator + "working" + File.separator 
        				+"html" + File.separator + tempCountry + File.separator + "LicenseManager_" + language + "_" + locale;
        	} else {
        		setSearchPath = homeDir +File.separator + "working" + File.separator
        				+"html"+File.separator+"en" + File.separator +"LicenseManager_en_US";
        	}
        	Wield wield = Wield.getInstance();
        	wield.setBundleName(setSearchPath);
        	// validateInvoke is called with the installation folder and its working/classes folder
        	// before any of the license getters below.
        	wield.validateInvoke("License Agreement Title",homeDir,false, homeDir + File.separator + "working" + File.separator + "classes",true);
        	String expiryDate = wield.getEvaluationExpiryDate();
        	// The AMS module expiry is checked only when the evaluation expiry reads "never" and
        	// the edition is not a plug-in. Any other expiry value goes straight to the user-type
        	// checks.
        	if("never".equals(expiryDate)) {
        		if(!isPlugin) {
		               Properties amsProps = wield.getModuleProperties("AMS");
		                	if (amsProps == null) {
		                        return new PPMPreCheckResult(
		                                CHECK_LICENSE_VALIDITY,
		                                false,
		                                FormatUtil.getString("am.upgrademanager.precheck.license.ams.unavailable"),
		                                "wield.getModuleProperties(\"AMS\") returned null"
		                        );        			
		                	}
                		// A missing or unparsable Expiry property gives null, the expiry test is
                		// skipped, and the check can still pass.
                		Date amsExpiryDate = parseAMSExpiryDate(amsProps);
                		if(amsExpiryDate != null) {
                			Date currentTime = new Date();
                			long diff = amsExpiryDate.getTime() - currentTime.getTime();
                			// toDays truncates toward zero. A license that expired 12 hours ago
                			// gives -43,200,000 ms, which is 0 days, so it still passes. Three
                			// days past expiry gives -3, and the message shows 3.
                			long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
                			if(daysDiff < 0) {
		                        return new PPMPreCheckResult(
		                                CHECK_LICENSE_VALIDITY,
		                                false,
		                                FormatUtil.getString("am.upgrademanager.precheck.license.ams.expired"),
		                                FormatUtil.getString("am.upgrademanager.precheck.license.ams.expired.days", new String[]{String.valueOf(Math.abs(daysDiff))})
		                        );
                			}
                		}
        		}
        	}
        	// For type "R", certain fixed user or company names, compared ignoring case, fail as
        	// not genuine. Type "F" fails as free edition unless this is a plug-in. Any other
        	// type, including null, passes.
        	String userType = wield.getUserType();
        	if("R".equals(userType)) {
        		String companyName = wield.getCompanyName();
        		String user = wield.getUserName();
        		if("ALPHAUSER".equalsIgnoreCase(user) || "ALPHAUSER".equalsIgnoreCase(companyName) || "BetaUser".equalsIgnoreCase(user) || "BetaUser Inc.".equalsIgnoreCase(companyName)) {
                    return new PPMPreCheckResult(
                            CHECK_LICENSE_VALIDITY,
                            false,
                            FormatUtil.getString("am.upgrademanager.precheck.license.not.genuine"),
                            "User: " + user + ", Company: " + companyName
                    );
        		}
        	}
        	else if("F".equals(userType)) {
        		if(!isPlugin) {
                    return new PPMPreCheckResult(
                            CHECK_LICENSE_VALIDITY,
                            false,
                            FormatUtil.getString("am.upgrademanager.precheck.license.free.edition"),
                            "License user type: F (Free edition)"
                    );
        		}
        	}
            // A pass carries empty details rather than null.
            return new PPMPreCheckResult(
                    CHECK_LICENSE_VALIDITY,
                    true,
                    FormatUtil.getString("am.upgrademanager.precheck.license.valid"),
                    ""
            );
        	
        } catch (NoClassDefFoundError ncde) {
            // Wield library may not be available in all environments
            AMLog.logUpgradeDebug(LOG_PREFIX + "checkLicenseValidity :: Wield library unavailable, skipping: " + ncde.getMessage());
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; the
            // Exception wrappers in the entry points would not catch it either. When it occurs,
            // the check passes as skipped.
            return new PPMPreCheckResult(
                CHECK_LICENSE_VALIDITY,
                true,
                FormatUtil.getString("am.upgrademanager.precheck.license.skipped"),
                "NoClassDefFoundError: " + ncde.getMessage()
            );
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "checkLicenseValidity :: Exception", e);
            return new PPMPreCheckResult(
                CHECK_LICENSE_VALIDITY,
                false,
                FormatUtil.getString("am.upgrademanager.precheck.license.unexpected.error"),
                e.getMessage()
            );
        }
    }
    
    /**
     * Parses the AMS module's Expiry property as year-month-day in the default time zone, which
     * gives midnight at the start of that day. It returns null for a missing, empty or unparsable
     * value.
     */
    private static Date parseAMSExpiryDate(Properties amsProps) {
    	// SimpleDateFormat is not thread-safe, so a fresh instance per call keeps concurrent
    	// checks apart. It is lenient by default, so a month of 13 rolls into the next year
    	// instead of failing.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try {
    		final String expiryStr = amsProps.getProperty("Expiry");
    		if (expiryStr == null || expiryStr.isEmpty()) {
    			return null;
    		}
    		// parse reads from the start of the text and ignores anything left over, so a value
    		// with a time part after the date still parses.
    		return sdf.parse(expiryStr);
		} catch (ParseException e) { // NOSONAR
			AMLog.logUpgradeDebug(LOG_PREFIX + "parseAMSExpiryDate :: Failed to parse AMS expiry date");
			return null;
		}
    }
    
    /**
     * Class representing a single precheck result
     */
    public static class PPMPreCheckResult {
        /**
         * Results built in this class carry one of the localized CHECK_ labels here.
         */
        private String checkName;
        private boolean passed;
        private String message;
        private String details;
        
        /**
         * Leaves details null, and toString then prints details='null'.
         */
        public PPMPreCheckResult(String checkName, boolean passed, String message) {
            this.checkName = checkName;
            this.passed = passed;
            this.message = message;
        }
        
        public PPMPreCheckResult(String checkName, boolean passed, String message, String details) {
            this.checkName = checkName;
            this.passed = passed;
            this.message = message;
            this.details = details;
        }
        
        public String getCheckName() {
            return checkName;
        }
        
        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }
        
        public boolean isPassed() {
            return passed;
        }
        
        public void setPassed(boolean passed) {
            this.passed = passed;
        }
        
        public String getMessage() {
            return message;
        }
        
        public void setMessage(String message) {
            this.message = message;
        }
        
        public String getDetails() {
            return details;
        }
        
        public void setDetails(String details) {
            this.details = details;
        }
        
        @Override
        public String toString() {
            return "PPMPreCheckResult{" +
                    "checkName='" + checkName + '\'' +
                    ", passed=" + passed +
                    ", message='" + message + '\'' +
                    ", details='" + details + '\'' +
                    '}';
        }
    }
    
    /**
     * Class representing the complete precheck response
     */
    public static class PPMPreCheckResponse {
        /**
         * Starts true, and addResult can only clear it, so a response with no results reports that
         * all passed.
         */
        private boolean allPassed;
        private List<PPMPreCheckResult> results;
        /**
         * Holds the package file name or, for the runs without a file, a label such as "failover"
         * or "probe".
         */
        private String ppmFileName;
        
        /**
         * This form leaves ppmFileName null.
         */
        public PPMPreCheckResponse() {
            this.results = new ArrayList<>();
            this.allPassed = true;
        }
        
        public PPMPreCheckResponse(String ppmFileName) {
            this.ppmFileName = ppmFileName;
            this.results = new ArrayList<>();
            this.allPassed = true;
        }
        
        /**
         * Add a check result and update overall status
         */
        public void addResult(PPMPreCheckResult result) {
            // Results keep insertion order, which is the order in which the checks ran.
            this.results.add(result);
            // A later passing result never sets the flag back to true.
            if (!result.isPassed()) {
                this.allPassed = false;
            }
        }
        
        public boolean isAllPassed() {
            return allPassed;
        }
        
        /**
         * Sets the flag without looking at the results, so it can disagree with them until
         * setResults is called or another failed result is added.
         */
        public void setAllPassed(boolean allPassed) {
            this.allPassed = allPassed;
        }
        
        public List<PPMPreCheckResult> getResults() {
            // Returns the live list; adding to it directly skips the flag update that addResult
            // performs.
            return results;
        }
        
        public void setResults(List<PPMPreCheckResult> results) {
            // The list is stored before the flag is recomputed, so a null list is kept and then
            // throws; an empty list gives true.
            this.results = results;
            // Recalculate overall status
            this.allPassed = results.stream().allMatch(PPMPreCheckResult::isPassed);
        }
        
        public String getPpmFileName() {
            return ppmFileName;
        }
        
        public void setPpmFileName(String ppmFileName) {
            this.ppmFileName = ppmFileName;
        }
        
        @Override
        public String toString() {
            return "PPMPreCheckResponse{" +
                    "allPassed=" + allPassed +
                    ", ppmFileName='" + ppmFileName + '\'' +
                    ", results=" + results +
                    '}';
        }
    }
}
