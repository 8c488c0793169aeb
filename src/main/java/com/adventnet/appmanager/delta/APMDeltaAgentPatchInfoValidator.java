/*
 * Records incoming delta-agent patch descriptors in AM_EMERGENCY_PATCH_DETAILS and picks the ones
 * this setup should apply. getValidPatches runs three steps in a fixed order: it stores new
 * patches or refreshes changed statuses, flags stored live, unapplied patches missing from the
 * incoming list as disassociated, and then filters the list by build, edition and "live" status.
 * Selected patch settings are copied into static fields of APMDeltaAgentConstants, which persist
 * across calls and decide whether a patch counts as already loaded. Each step logs and swallows
 * its own exceptions, so a database failure yields a partial or empty result rather than an
 * exception.
 */
package com.adventnet.appmanager.delta;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.zoho.delta.agent.PatchInfo;
import com.zoho.delta.agent.PatchInfoValidator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent callback that turns the raw patch list into the list to install; any instance reaches the
 * same shared database table and static constants.
 */
public class APMDeltaAgentPatchInfoValidator implements PatchInfoValidator {

    /**
     * Shares the "DeltaAgent" logger name, so these messages land with the agent's own logging.
     */
    private static final Logger LOGGER = Logger.getLogger("DeltaAgent");

    /**
     * Rows are written before the disassociation scan and the selection, so both later steps see
     * the statuses just received.
     */
    @Override
    public List<PatchInfo> getValidPatches(List<PatchInfo> patchInfo) {
        // While a probe upgrade is flagged, nothing is stored, no patch is disassociated, and the
        // agent gets an empty list.
        if (APMDeltaAgentConstants.isProbeUpgradeInProgress) {
            LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatches() :: Probe upgrade is in progress. Hence ignoring the patches.");
            return new ArrayList<>();
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatches() :: patchInfo : {0}", patchInfo);
        addPatchDetails(patchInfo);
        checkForDisassociatedPatches(patchInfo);
        List<PatchInfo> patchInfoList = getValidPatchesToApply(patchInfo);
        return patchInfoList;
    }

    /**
     * Adds the patch details to the AM_EMERGENCY_PATCH_DETAILS table if
     * entries don't exist already
     *
     * @param patchInfo List of patches to be applied
     */
    private void addPatchDetails(List<PatchInfo> patchInfo) {
        try {
            Iterator<PatchInfo> patch = patchInfo.iterator();
            while (patch.hasNext()) {
                PatchInfo temp = patch.next();

                // A positive compareBuild result skips the patch without storing it;
                // getValidPatchesToApply repeats the same test, so such a patch is never returned
                // either.
                if (APMDeltaAgentUtil.compareBuild(temp.getPatchVersion()) > 0) {
                    LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.addPatchDetails() :: Patch version is lesser than or is the current version. Hence ignoring the patch. Patch version : {0}", temp.getPatchVersion());
                    continue;
                }

                long patchID = temp.getPatchID();

                // A null result means no row exists or the lookup failed; an empty string means a
                // row exists with no availability.
                String statusFromDB = getAvailabilityFromTable(patchID);
                if (statusFromDB == null) {
                    LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.addPatchDetails() :: Patch does NOT exists in the table.");
                    setEmergencyPatchDetails(temp);
                } else {
                    String statusFromPatch = temp.getStatus();
                    LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.addPatchDetails() :: Patch entry already exists in the table. Patch ID : {0}", patchID);
                    // The comparison ignores case, so a stored "LIVE" and an incoming "live" cause
                    // no update. A stored empty string differs from any non-empty incoming status,
                    // and a null incoming status always differs, so either case triggers an
                    // update.
                    if (!statusFromDB.equalsIgnoreCase(statusFromPatch)) {
                        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.addPatchDetails() :: Patch entry already exists in the table. But the status is different. Updating the entry. Patch ID : {0}", patchID);
                        updateEmergencyPatchDetails(temp, patchID);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.addPatchDetails() :: Exception while trying to addPatchDetails. ", e);
        }
    }

    /**
     * Sets the patch details in the AM_EMERGENCY_PATCH_DETAILS table
     *
     * @param patchInfo
     */
    public static void setEmergencyPatchDetails(PatchInfo patchInfo) {//No I18N
        PreparedStatement ps = null;
        try {
            // one row a patch: getValidPatches has added it already when loadPatchData asks again
            if (new APMDeltaAgentPatchInfoValidator().getAvailabilityFromTable(patchInfo.getPatchID()) != null) {
                return;
            }
            // The 23 placeholders follow the column list exactly, with PATCH_ID bound last at
            // index 23; adding a column means renumbering every later index.
            String query = "INSERT INTO AM_EMERGENCY_PATCH_DETAILS (PATCH_VERSION, BASE_VERSION, PATCH_DOWNLOAD_URL, PATCH_FILE_NAME, CHECKSUM, AVAILABILITY, PATCH_VALIDITY, IS_STOP_PPM, MODE, APPLICABLE_EDITIONS, APPLICABLE_VERSION_FROM, APPLICABLE_VERSION_TO, ASSOCIATED_TIME, PATCH_TYPE, LAST_UPDATED_TIME, DETECTED_TIME, CUSTOM_VALUES, DEFERRED_PERIOD, DEFERRED_TIMES, IS_SKIP_CHECK, ALLOWED_COUNTRIES, NOT_ALLOWED_COUNTRIES, PATCH_ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";//No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, AMSecurityUtil.parseLong(patchInfo.getPatchVersion()));
            ps.setLong(2, AMSecurityUtil.parseLong(patchInfo.getBaseVersion()));
            ps.setString(3, patchInfo.getPatchDownloadLink());
            ps.setString(4, patchInfo.getFileName());
            ps.setString(5, patchInfo.getCheckSum());
            ps.setString(6, patchInfo.getStatus());
            ps.setObject(7, APMDeltaAgentUtil.localDateTimetoLong(patchInfo.getPatchValidity()));
            ps.setBoolean(8, patchInfo.isStopPPM());
            ps.setString(9, patchInfo.getMode());
            // Editions are stored in their toString form, the same text that
            // getValidPatchesToApply hands to isPatchApplicable for parsing.
            ps.setString(10, patchInfo.getApplicableEditions().toString());
            // The "from" and "to" map values are cast to String; a value of any other type throws,
            // and the catch below then logs it and no row is inserted.
            ps.setLong(11, AMSecurityUtil.parseLong((String) patchInfo.getApplicableVersions().get("from")));//No I18N
            ps.setLong(12, AMSecurityUtil.parseLong((String) patchInfo.getApplicableVersions().get("to")));//No I18N
            ps.setObject(13, APMDeltaAgentUtil.localDateTimetoLong(patchInfo.getAssociatedTime()));
            ps.setString(14, patchInfo.getPatchType());
            ps.setObject(15, patchInfo.getLastUpdatedTime() != null ? APMDeltaAgentUtil.localDateTimetoLong(patchInfo.getLastUpdatedTime()) : null);
            // DETECTED_TIME is this server's clock at insert time, not a value supplied by the
            // patch.
            ps.setTimestamp(16, new Timestamp(System.currentTimeMillis()));
            // The custom field lookups below also check getCustomField() for null before
            // dereferencing it.
            ps.setString(17, patchInfo.getCustomField() != null ? patchInfo.getCustomField().toString() : "{}");

            // Each optional custom field falls back to a fixed default when absent or empty:
            // period 360, times -1, skip check false, allowed "All", not allowed "None". For
            // example, a Deferred_Period of "30" stores 30, while "" stores 360. A non-numeric
            // value makes parseInt throw, and no row is written.
            if (patchInfo.getCustomField() != null && patchInfo.getCustomField().get("Deferred_Period") != null && !patchInfo.getCustomField().get("Deferred_Period").toString().isEmpty()) {
                ps.setInt(18, Integer.parseInt(patchInfo.getCustomField().get("Deferred_Period").toString()));
            } else {
                ps.setInt(18, 360);
            }

            if (patchInfo.getCustomField() != null && patchInfo.getCustomField().get("Deferred_Times") != null && !patchInfo.getCustomField().get("Deferred_Times").toString().isEmpty()) {
                ps.setInt(19, Integer.parseInt(patchInfo.getCustomField().get("Deferred_Times").toString()));
            } else {
                ps.setInt(19, -1);
            }

            if (patchInfo.getCustomField() != null && patchInfo.getCustomField().get("isSkipCheck") != null && !patchInfo.getCustomField().get("isSkipCheck").toString().isEmpty()) {
                ps.setBoolean(20, Boolean.parseBoolean(patchInfo.getCustomField().get("isSkipCheck").toString()));
            } else {
                ps.setBoolean(20, false);
            }

            if (patchInfo.getCustomField() != null && patchInfo.getCustomField().get("Allowed Countries") != null && !patchInfo.getCustomField().get("Allowed Countries").toString().isEmpty()) {
                ps.setString(21, patchInfo.getCustomField().get("Allowed Countries").toString());
            } else {
                ps.setString(21, "All");
            }

            if (patchInfo.getCustomField() != null && patchInfo.getCustomField().get("Not Allowed Countries") != null && !patchInfo.getCustomField().get("Not Allowed Countries").toString().isEmpty()) {
                ps.setString(22, patchInfo.getCustomField().get("Not Allowed Countries").toString());
            } else {
                ps.setString(22, "None");
            }

            ps.setLong(23, patchInfo.getPatchID());
            AMConnectionPool.executeUpdateStmt(ps);
            LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.setEmergencyPatchDetails() :: Insert successful for patchID {0}", patchInfo.getPatchID());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.setEmergencyPatchDetails() :: Exception while trying to setEmergencyPatchDetails. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates the patch details in the AM_EMERGENCY_PATCH_DETAILS table if the
     * entry already exists but the availability is changed
     *
     * @param temp
     * @param patchID
     */
    private void updateEmergencyPatchDetails(PatchInfo temp, long patchID) {
        PreparedStatement ps = null;
        try {
            // Only AVAILABILITY and LAST_UPDATED_TIME change; every other column keeps the value
            // from the first insert.
            String updateQuery = "UPDATE AM_EMERGENCY_PATCH_DETAILS SET AVAILABILITY = ?, LAST_UPDATED_TIME = ? WHERE PATCH_ID = ?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(updateQuery);

            ps.setString(1, temp.getStatus());
            ps.setObject(2, APMDeltaAgentUtil.localDateTimetoLong(temp.getLastUpdatedTime()));
            ps.setLong(3, patchID);
            AMConnectionPool.executeUpdateStmt(ps);
            LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.updateEmergencyPatchDetails() :: updateQuery executed : {0}", updateQuery);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.updateEmergencyPatchDetails() :: Exception while trying to updateEmergencyPatchDetails. ", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Checks if the patch entry already exists in the AM_EMERGENCY_PATCH_DETAILS
     * table
     *
     * @param patchID patch ID of the patch to be checked
     * @return availability of the patch if entry exists
     */
    private String getAvailabilityFromTable(long patchID) {
        // Three outcomes: null for no row or a failed query, "" for a row whose availability is
        // null or empty, and otherwise the stored text.
        String availability = null;
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getAvailabilityFromTable() :: patchID : {0}", patchID);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectQuery = "SELECT AVAILABILITY FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setLong(1, patchID);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read; PATCH_ID is expected to identify one row.
            if (rs.next()) {
                LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getAvailabilityFromTable() :: Entry exists in table.");
                if (rs.getString("AVAILABILITY") != null && !rs.getString("AVAILABILITY").isEmpty()) {
                    availability = rs.getString("AVAILABILITY");
                } else {
                    availability = "";
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.getAvailabilityFromTable() :: Exception while trying to check if entry exists in table. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getAvailabilityFromTable() :: Entry does NOT exist in table.");
        return availability;
    }

    /**
     * Checks if the patches are applicable and returns the list of patches to
     * be applied
     *
     * @param patchInfo
     * @return
     */
    private List<PatchInfo> getValidPatchesToApply(List<PatchInfo> patchInfo) {

        List<PatchInfo> patchInfoList = new ArrayList<>();

        try {
            // With emergency patching disabled the result is empty, even though addPatchDetails
            // has already stored the patches.
            if (APMDeltaAgentUtil.isEmergencyPatchEnabled()) {
                for (PatchInfo patch : patchInfo) {
                    long patchID = patch.getPatchID();
                    
                    if (APMDeltaAgentUtil.compareBuild(patch.getPatchVersion()) > 0) {
                        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Patch version {0} is lesser than or is the current version. Hence ignoring.", patch.getPatchVersion());
                        continue;
                    }

                    // Null editions become "", which isPatchApplicable rejects, so such a patch is
                    // audited as not applicable.
                    String applicableEditions = patch.getApplicableEditions() != null ? patch.getApplicableEditions().toString() : "";
                    if (!(isPatchApplicable(applicableEditions))) {
                        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Patch ID {0} is NOT applicable. Hence ignoring.", patchID);
                        // The not-applicable audit entry is written on every call that sees the
                        // patch, not just the first.
                        APMDeltaAgentUtil.addEntryToAuditTable(patchID, "Patch Applicability Check", "Patch ID " + patchID + " is not applicable for this setup.");
                        continue;
                    }
                    // Only a status equal to "live", ignoring case, passes; any other value is
                    // skipped silently, without an audit entry.
                    boolean isLive = "live".equalsIgnoreCase(patch.getStatus());
                    if (!(isLive)) {
                        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Patch ID {0} is NOT live. Hence ignoring.", patchID);
                        continue;
                    }
                    LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Patch ID {0} is applicable.", patchID);
                    // The patch is added before the loaded-ID check, so the patch that triggers
                    // the break is still returned.
                    patchInfoList.add(patch);

                    // Each selected patch whose ID differs from patchIDTobeApplied overwrites the
                    // shared constants, so the last one wins. Reaching the ID already loaded stops
                    // the loop. Example: incoming [A], all checks pass. The first call audits A
                    // and loads its settings. A later call with [A] returns [A] but hits the
                    // break, with no new audit entry or reload.
                    if (APMDeltaAgentConstants.patchIDTobeApplied != patchID) {
                        APMDeltaAgentUtil.addEntryToAuditTable(patchID, "Patch Applicability Check", "Patch ID " + patchID + " is applicable for this setup.");
                        // An empty version becomes -1. A non-numeric version throws; the catch
                        // then returns the patches added so far, and the constants may be only
                        // partly updated.
                        APMDeltaAgentConstants.patchVersion = patch.getPatchVersion().isEmpty() ? -1 : Long.parseLong(patch.getPatchVersion());
                        APMDeltaAgentConstants.checksum = patch.getCheckSum();
                        
                        // An empty-string value here falls back to the default, as on the
                        // insert path.
                        APMDeltaAgentConstants.defferedCount = patch.getCustomField().get("Deferred_Times") != null && !patch.getCustomField().get("Deferred_Times").toString().isEmpty() ? Long.parseLong(patch.getCustomField().get("Deferred_Times").toString()) : -1;
                        APMDeltaAgentConstants.defferedPeriod = patch.getCustomField().get("Deferred_Period") != null && !patch.getCustomField().get("Deferred_Period").toString().isEmpty() ? Long.parseLong(patch.getCustomField().get("Deferred_Period").toString()) : 360;
                        // The skip flag is true only when the value parses as "true", ignoring
                        // case; missing, empty or any other text gives false.
                        APMDeltaAgentConstants.isSkipCheck = patch.getCustomField().get("isSkipCheck") != null && Boolean.parseBoolean(patch.getCustomField().get("isSkipCheck").toString());
                        APMDeltaAgentConstants.patchIDTobeApplied = patchID;
                    } else {
                        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Patch ID {0} is already loaded to be applied. Hence exiting.", patchID);
                        break;
                    }
                }
            } else {
                LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Emergency Patching is NOT enabled. Hence ignoring.");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: Exception while trying to getValidPatchesToApply. ", e);
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.getValidPatchesToApply() :: patchInfoList : {0}", patchInfoList);
        return patchInfoList;
    }

    /**
     * Checks if the patch is applicable for the setup
     *
     * @param applicableEditionsStr
     * @return
     */
    private boolean isPatchApplicable(String applicableEditionsStr) {
        // Null or empty edition text rejects the patch outright.
        if (applicableEditionsStr == null || applicableEditionsStr.isEmpty()) {
            return false;
        }
        boolean isApplicable = true;
        // One pair of surrounding brackets is stripped, matching the list toString form such as
        // "[Plugin, Central]". Text without both brackets is split as it stands.
        if (applicableEditionsStr.length() >= 2 && applicableEditionsStr.startsWith("[") && applicableEditionsStr.endsWith("]")) {
            applicableEditionsStr = applicableEditionsStr.substring(1, applicableEditionsStr.length() - 1);
        }
        // Spaces around commas are dropped, so "[Plugin, Central]" yields "Central" for the exact
        // contains match while "All" is still matched case-insensitively.
        List<String> applicableEditions = Arrays.asList(applicableEditionsStr.split("\\s*,\\s*"));

        //Checking if the patch is applicable for the edition
        if (!isEditionApplicable(applicableEditions)) {
            isApplicable = false;
        }
        return isApplicable;
    }

    /**
     * Checks if the patch is applicable for the current edition of the setup
     *
     * @param applicableEditions
     * @return isEditionApplicable
     */
    private boolean isEditionApplicable(List<String> applicableEditions) {
        String setupEdition;
        // The first true check wins, so a setup reporting both plugin and admin server is treated
        // as "Plugin".
        if (EnterpriseUtil.isPlugin()) {
            setupEdition = "Plugin"; //No I18N
        } else if (EnterpriseUtil.isProfEdition()) {
            setupEdition = "Professional"; //No I18N
        } else if (EnterpriseUtil.isAdminServer()) {
            setupEdition = "Central"; //No I18N
        } else if (EnterpriseUtil.isManagedServer()) {
            setupEdition = "Probe"; //No I18N
        } else {
            setupEdition = "";
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.isEditionApplicable() :: applicableEditions : {0} :: setupEdition : {1}", new Object[]{applicableEditions, setupEdition});
        // "All" is matched ignoring case, but edition names need an exact match: "central" does
        // not match "Central".
        boolean hasAll = applicableEditions.stream().anyMatch(s -> s.equalsIgnoreCase("All"));  //No I18N
        if (hasAll || applicableEditions.contains(setupEdition)) {
            LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.isEditionApplicable() :: Patch is applicable for the edition.");
            return true;
        }
        LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.isEditionApplicable() :: Patch is NOT applicable for the edition.");
        return false;
    }

    /**
     * Finds stored rows that are live and not yet applied, and passes each ID absent from the
     * incoming list to doDisassociatedPatchActions. The ID list includes every incoming patch,
     * even those skipped later for build or edition, so they are not disassociated. An empty
     * incoming list flags every such row.
     */
    private void checkForDisassociatedPatches(List<PatchInfo> patchInfo) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectQuery = "SELECT PATCH_ID, AVAILABILITY, IS_PPM_APPLIED FROM AM_EMERGENCY_PATCH_DETAILS WHERE AVAILABILITY = \'live\' AND IS_PPM_APPLIED = ?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setBoolean(1, false);
            rs = AMConnectionPool.executeQuery(ps);
            List<Long> patchIDs = new ArrayList<>();
            for (PatchInfo patch : patchInfo) {
                patchIDs.add(patch.getPatchID());
            }

            LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.checkForDisassociatedPatches() :: patchIDs from patchInfo : {0}", patchIDs);

            while (rs.next()) {
                long patchIDFromDB = rs.getLong("PATCH_ID");

                // Rechecks status and applied flag per row, ignoring case for "live", before
                // acting on it.
                boolean isYetToApply = "live".equalsIgnoreCase(rs.getString("AVAILABILITY")) && !(rs.getBoolean("IS_PPM_APPLIED"));
                if (isYetToApply && !patchIDs.contains(patchIDFromDB)) {
                    LOGGER.log(Level.INFO, "APMDeltaAgentPatchInfoValidator.checkForDisassociatedPatches() :: Patch ID {0} is disassociated. Going to update in DB.", patchIDFromDB);
                    APMDeltaAgentUtil.doDisassociatedPatchActions(patchIDFromDB);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "APMDeltaAgentPatchInfoValidator.checkForDisassociatedPatches() :: Exception while trying to checkForDisassociatedPatches. ", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
