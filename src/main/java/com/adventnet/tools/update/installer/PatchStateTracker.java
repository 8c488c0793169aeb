/*
 * Records the sequence of installation states reported for each patch file through onNotify, and
 * turns that history into entries of the patchStatus.json file under <home>/Patch. The state
 * stacks can be saved as a string with getPatchAppliedStatusString and restored with
 * setPatchAppliedStatusMap. writeStatusFile reads the top of a patch's stack, looking two states
 * deeper when the top is PATCH_INSTALLATION_FAILED, maps it to a final status and merges in
 * checkpoint details carried over from the existing entry. It then rewrites the whole file, with
 * one JSON object per patch version, in the order of their last action. The query methods reread
 * the file on each call, and load adds into the shared jsonObjectMap field, so entries read
 * earlier stay in it; one instance is shared through getInstance until cleanUp drops it.
 */
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;
import com.zoho.update.checkpoint.CheckpointStatus;
import com.zoho.update.checkpoint.internal.CheckpointMetaWriter;
import com.zoho.update.state.StateKeeper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

public class PatchStateTracker implements PatchInstallationStateTracker {
    private static final Logger OUT = Logger.getLogger(PatchStateTracker.class.getName());

    /**
     * Keyed by patch file path; each stack holds the states in the order they were notified, so
     * the top is the latest. The LinkedHashMap keeps patches in the order of their first
     * notification, which the serialized status string follows.
     */
    private final Map<String, Stack<PatchInstallationState>> patchVsInstallationState = new LinkedHashMap<>();

    /**
     * Status entries keyed by patch_version, in file order. load adds the entries it reads into
     * this same map and returns it, so every caller that loads works on this shared map, and an
     * entry from an earlier load stays until one of the same version replaces it.
     */
    private Map<String, JSONObject> jsonObjectMap = new LinkedHashMap<>();

    /**
     * Lazily created shared instance; cleanUp clears it, so the next getInstance call starts with
     * no recorded states.
     */
    private static PatchStateTracker patchStateTracker;

    /**
     * For singleton pattern
     */
    private PatchStateTracker() {
    }

    /**
     * Appends the state to the patch's stack, creating the stack on the first notification for
     * that patch; a repeated state is pushed again, so the stack is the full history.
     */
    @Override
    public void onNotify(String patchName, PatchInstallationState installationState) {
        if(!patchVsInstallationState.containsKey(patchName)){
            Stack<PatchInstallationState> stateStack = new Stack<>();
            stateStack.push(installationState);
            patchVsInstallationState.put(patchName,stateStack);
        }
        else{
            patchVsInstallationState.get(patchName).push(installationState);
        }
    }
    
    public static PatchStateTracker getInstance() {
        if (patchStateTracker == null) {
            patchStateTracker = new PatchStateTracker();
        }
        return patchStateTracker;
    }
  
    public static void cleanUp() {
        patchStateTracker = null;
    }

    /**
     * Serializes every stack as key=[S1, S2], bottom of the stack first, using the Stack's list
     * form, with pairs joined by ';', e.g. two patches give a=[X, Y];b=[Z].
     * setPatchAppliedStatusMap parses this format back.
     */
    public String getPatchAppliedStatusString() {
        StringBuilder statusBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, Stack<PatchInstallationState>> entry : patchVsInstallationState.entrySet()) {
                statusBuilder.append(entry.getKey()).append("=");
                Stack<PatchInstallationState> stack = entry.getValue();
                statusBuilder.append(stack.toString());
                statusBuilder.append(";");
            }
            // Drops the ';' appended after the last pair.
            statusBuilder.deleteCharAt(statusBuilder.length() - 1);
        } catch (Exception e) {
            OUT.log(Level.SEVERE, e.getMessage(), e);
        }
        return statusBuilder.toString();
    }

    /**
     * Parses the format of getPatchAppliedStatusString: double quotes are removed, pairs are split
     * on ';', key and list on '=', brackets are stripped, and each comma-separated name is trimmed
     * and resolved with valueOf. Names are pushed in listed order, so a=[X, Y] yields a stack with
     * Y on top, as before serialization.
     */
    void setPatchAppliedStatusMap(String mapString) {
        try {
            // A null or blank string leaves the recorded states unchanged.
            if (mapString != null && !mapString.trim().isEmpty()) {
                Map<String, Stack<PatchInstallationState>> resultMap = new LinkedHashMap<>();
                mapString = mapString.replace("\"", "");
                String[] keyValuePairs = mapString.split(";");
                for (String pair : keyValuePairs) {
                    String[] keyValue = pair.split("=");
                    keyValue[1] = keyValue[1].replace("[", "");
                    keyValue[1] = keyValue[1].replace("]", "");
                    String[] values = keyValue[1].split(",");
                    Stack<PatchInstallationState> stack = new Stack<>();
                    for (String stackValue : values) {
                        stackValue = stackValue.trim();
                        stack.push(PatchInstallationState.valueOf(stackValue));
                    }
                    resultMap.put(keyValue[0], stack);
                }
                // The states are merged only after every pair has parsed, so a malformed pair or
                // an unknown state name makes the whole string be ignored, with the exception
                // logged. Restored keys replace stacks already held for the same patch.
                patchVsInstallationState.putAll(resultMap);
            }
        } catch (Exception e) {
            OUT.log(Level.SEVERE, e.getMessage(), e);
        }

    }

    /**
     * Decides from the patch's latest states whether an error file can be created: true when the
     * deciding state ends with _STARTED or is one of the five revert or restore failure states.
     * The patch must have been notified at least once, because its stack is copied without a null
     * check.
     */
    boolean canCreateErrFile(String patchFileName) {
        Stack<PatchInstallationState> globalStack = patchVsInstallationState.get(patchFileName);
        // Works on a copy, so the pops below don't consume the recorded history.
        Stack<PatchInstallationState> stateStack = new Stack<>();
        stateStack.addAll(globalStack);
        if (!stateStack.isEmpty()) {
            PatchInstallationState state = stateStack.pop();
            String stateString = state.toString();
            // When the top is PATCH_INSTALLATION_FAILED, the state below it is discarded and the
            // one beneath that decides, which needs at least three states on the stack. E.g.
            // [FILE_UPDATE_STARTED, FILE_UPDATE_FAILED, PATCH_INSTALLATION_FAILED] is judged on
            // FILE_UPDATE_STARTED and gives true.
            if (stateString.equalsIgnoreCase("PATCH_INSTALLATION_FAILED")) {
                stateStack.pop();
                state = stateStack.pop();
                stateString = state.toString();
            }
            return stateString.endsWith("_STARTED") || state == PatchInstallationState.POST_PROCESSOR_REVERT_EXECUTION_FAILED
                    || state == PatchInstallationState.FILE_REVERT_FAILED
                    || state == PatchInstallationState.PATCH_REVERT_FAILED
                    || state == PatchInstallationState.FILE_RESTORE_FAILED
                    || state == PatchInstallationState.PRE_PROCESSOR_REVERT_EXECUTION_FAILED;
        }
        return false;
    }

    /**
     * Stamps the end time, then picks the states that drive the patch's status entry. Normally the
     * top of the stack serves as both the applied state and the failed state. When the top is
     * PATCH_INSTALLATION_FAILED, the second state is passed as the failure reason and the third as
     * the state from which the final status is derived.
     */
    void writeStatusFile(String patchFileName, int totalPatchesCount) {
        UpdateManager.setPatchEndDateTime(LocalDateTime.now());
        Stack<PatchInstallationState> globalStack = patchVsInstallationState.get(patchFileName);
        Stack<PatchInstallationState> stateStack = new Stack<>();
        stateStack.addAll(globalStack);
        if (!stateStack.isEmpty()) {
            PatchInstallationState state = stateStack.pop();
            PatchInstallationState determineState = null;
            String stateString = state.toString();
            if (stateString.equalsIgnoreCase("PATCH_INSTALLATION_FAILED")) {
                // E.g. [FILE_UPDATE_STARTED, FILE_UPDATE_FAILED, PATCH_INSTALLATION_FAILED] passes
                // FILE_UPDATE_FAILED as failedState and FILE_UPDATE_STARTED as determineState.
                determineState = stateStack.pop();
                state = stateStack.pop();
                OUT.log(Level.INFO, "Creating \"patchStatus.json\" status file for patch installed failed case.");
                writeStatusFile(determineState, state, totalPatchesCount, patchFileName);
                return;
            }
            OUT.log(Level.INFO, "Creating \"patchStatus.json\" status file.");
            // determineState is still null here, so the overload derives the final status from the
            // top state.
            writeStatusFile(state, determineState, totalPatchesCount, patchFileName);
        }
    }
    
    /**
     * Builds the status entry for patchFileName, merges it into the entries read from
     * <home>/Patch/patchStatus.json and rewrites the whole file. failedState becomes the failure
     * reason; when determineState is non-null, it replaces the top of the stack as the input to
     * patch_apply_status.
     */
    private void writeStatusFile(PatchInstallationState failedState, PatchInstallationState determineState, int totalPatchesCount, String patchFileName) {
        File statusFile = new File(UpdateManagerUtil.getHomeDirectory() + File.separator + "Patch" + File.separator + "patchStatus.json");
        // Rereads the file so that the entries of other patch versions survive the rewrite.
        this.jsonObjectMap = load(statusFile);
        try {
            JSONArray statusJSONArray = new JSONArray();
            String mode;
            // Auto-upgrade takes precedence: both flags set gives AU, auto-apply alone gives COP,
            // and neither gives Manual.
            if(UpdateManager.isInvokedForAutoApplyOfPatches() && !UpdateManager.isInvokedFromAutoUpgrade()) {
                mode = "COP";
            } else if(UpdateManager.isInvokedFromAutoUpgrade()) {
                mode = "AU";
            } else {
                mode = "Manual";
            }
            // Map keys are unique, so only one key matches patchFileName and the
            // patches_applied_count written is 1.
            int i = 1;
            for(String patchPath : patchVsInstallationState.keySet()) {
                if(!patchPath.equals(patchFileName)) {
                    OUT.log(Level.INFO,"Skipping patchPath {0} as its already included.", patchFileName);
                    continue;
                }
                boolean isContainerOfPatches = false;
                JSONObject statusObj = new JSONObject();
                // State 17 is treated as an uninstall and any other state as an install; the
                // lower-cased action names the time keys, e.g. patch_install_started_time.
                statusObj.put("patch_action", UpdateManagerUtil.getState() == 17 ? "Uninstall":"Install");
                String patchAction = statusObj.getString("patch_action").toLowerCase(Locale.ENGLISH);
                statusObj.put("patch_applied_mode", mode);
                // If inspecting the patch fails, the failure is logged and the patch is treated as
                // a single patch.
                try{
                     isContainerOfPatches = UpdateManagerUtil.isContainerOfPatches(patchPath);
                } catch (Exception ex) {
                    OUT.log(Level.FINE, ex.getMessage(), ex);
                    isContainerOfPatches = false;
                }
                Path tempPatch = Paths.get(patchPath);
                // For COP and AU runs, a copy with the same file name under <home>/Patch is
                // preferred when it exists.
                if(mode.equals("COP") || mode.equals("AU")) {
                    String patchName = tempPatch.toFile().getName();
                    Path copPatch = Paths.get(UpdateManagerUtil.getHomeDirectory(),"Patch",patchName);
                    tempPatch = Files.exists(copPatch) ? copPatch:tempPatch ;
                }
                // patch_version is set only when the patch file exists; later steps read it with
                // getString, so the file has to be found here.
                if (Files.exists(tempPatch)){
                    // Container patches get their inf version prefixed with COP_, so a container
                    // and a single patch of the same version are kept as separate entries.
                    statusObj.put("patch_version", isContainerOfPatches? "COP_"+UpdateManagerUtil.getInfXmlData(tempPatch.toString()).getPatchVersion(): UpdateManagerUtil.getInfXmlData(tempPatch.toString()).getPatchVersion());
                }
                if (isContainerOfPatches) {
                    statusObj.put("is_container_patch", true);
                    statusObj.put("total_patches_count_in_container", totalPatchesCount);
                } else {
                    statusObj.put("total_patches_count", totalPatchesCount);
                }
                statusObj.put("patch_" + patchAction + "_started_time", UpdateManager.getPatchStartedTime());
                statusObj.put("patch_" + patchAction + "_ended_time", UpdateManager.getPatchEndedTime());
                // cop_patch_path is recorded only in COP mode, that is, auto-apply outside
                // auto-upgrade.
                if (UpdateManager.isInvokedForAutoApplyOfPatches() && !UpdateManager.isInvokedFromAutoUpgrade()) {
                    statusObj.put("cop_patch_path", UpdateManager.getCOPPatchPath());
                }
                String home = UpdateManagerUtil.getHomeDirectory();
                // Stored relative to the home directory by removing the home string, e.g. home
                // /opt/app gives /Patch/<version>/<sub product>/running_patch_info.json;
                // getRunningPatchInfo joins it back onto the home directory.
                Path runningPatchInfoMeta = Paths.get(home,
                        "Patch", UpdateManagerUtil.getXmlData().getPatchVersion(),
                        UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()),
                        "running_patch_info.json");
                if (Files.exists(runningPatchInfoMeta)) {
                    statusObj.put("running_patch_info", runningPatchInfoMeta.toString().replace(home, ""));
                }
                // The pops work on a copy, so the recorded history stays intact.
                Stack<PatchInstallationState> globalStack = patchVsInstallationState.get(patchPath);
                Stack<PatchInstallationState> states = new Stack<>();
                states.addAll(globalStack);
                if(!states.isEmpty()) {
                    statusObj.put("patch_file_path", patchPath);
                    if(!isContainerOfPatches) {
                        statusObj.put("patches_applied_count", i);
                        i++;
                    }
                    // appliedState is the top of the stack; in the PATCH_INSTALLATION_FAILED case
                    // it is that state itself.
                    PatchInstallationState appliedState = states.pop();
                    boolean isCheckpointModeUpdate = false;
                    Set<PatchInstallationState> checkpointModeStates = EnumSet.of(PatchInstallationState.CHECKPOINT_MANDATORY,
                                                                                    PatchInstallationState.CHECKPOINT_DISABLED,
                                                                                    PatchInstallationState.CHECKPOINT_ENABLE_DISABLE);
                    // The previous entry for the version in the current XML data, without any COP_
                    // prefix, or an empty object when there is none; with an empty object, the
                    // defaults of the optEnum calls below apply.
                    JSONObject currentPatchStatusJson = jsonObjectMap.containsKey(UpdateManagerUtil.getXmlData().getPatchVersion())
                                                    ? jsonObjectMap.get(UpdateManagerUtil.getXmlData().getPatchVersion()) : new JSONObject();
                    // A taken checkpoint forces CHECKPOINT_MANDATORY. A top state that is itself a
                    // mode choice is written as it is and marks this run as a mode update.
                    // Otherwise the previous mode is kept, defaulting to CHECKPOINT_DISABLED when
                    // the checkpoint was skipped and to CHECKPOINT_ENABLE_DISABLE in other cases.
                    if(StateKeeper.isSet("CHECKPOINT_TAKEN")) {
                        statusObj.put("CHECKPOINT_MODE", PatchInstallationState.CHECKPOINT_MANDATORY);
                    } else if(checkpointModeStates.contains(appliedState)){
                        if(!StateKeeper.isSet("CHECKPOINT_TAKEN")) {
                            isCheckpointModeUpdate = true;
                        }
                        statusObj.put("CHECKPOINT_MODE", appliedState.name());
                    } else if(StateKeeper.isSet("CHECKPOINT_SKIPPED")){
                        statusObj.put("CHECKPOINT_MODE", currentPatchStatusJson.optEnum(PatchInstallationState.class, "CHECKPOINT_MODE",PatchInstallationState.CHECKPOINT_DISABLED));
                    } else {
                        statusObj.put("CHECKPOINT_MODE", currentPatchStatusJson.optEnum(PatchInstallationState.class, "CHECKPOINT_MODE",PatchInstallationState.CHECKPOINT_ENABLE_DISABLE));
                    }
                    boolean isCheckpointDisablePerformed = false;
                    // True when the previous entry's mode is CHECKPOINT_DISABLED or absent. With
                    // no previous entry this is therefore true, and nothing is carried over from
                    // the empty object below.
                    isCheckpointDisablePerformed = currentPatchStatusJson.optEnum(PatchInstallationState.class, "CHECKPOINT_MODE",PatchInstallationState.CHECKPOINT_DISABLED).equals(PatchInstallationState.CHECKPOINT_DISABLED);
                    UpdateData data =
                            UpdateManagerUtil.getXmlData().getContextTable().get(UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()));
                    // Checkpoints count as configured when the sub product's context in the XML
                    // data has checkpoint handlers; a missing context counts as not configured.
                    boolean isCheckPointConfigured = false;
                    if(data != null) {
                        isCheckPointConfigured = !data.getCheckpointHandlers().isEmpty();
                    }
                    // A checkpoint state on top refreshes the checkpoint fields. With
                    // CHECKPOINT_TAKEN set, any such state except CHECKPOINT_EXECUTION_FAILED is
                    // reported as CHECKPOINT_EXECUTION_COMPLETED. The meta file path is relative:
                    // Patch/<patch_version>/<sub product>/checkpoint-meta.json.
                    if(isCheckpointStatusUpdation(appliedState)) {
                        statusObj.put("checkpoint_status", (StateKeeper.isSet("CHECKPOINT_TAKEN") && appliedState != PatchInstallationState.CHECKPOINT_EXECUTION_FAILED ?
                                                          PatchInstallationState.CHECKPOINT_EXECUTION_COMPLETED.name():appliedState.toString()));
                        statusObj.put("checkpoint_status_file", Paths.get("Patch", statusObj.getString("patch_version"),
                                                            UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()),
                                                            "checkpoint-meta.json").toString());
                    } else if(isCheckPointConfigured && !isCheckpointDisablePerformed && !isCheckpointModeUpdate) {
                        // Otherwise, when checkpoints are configured, the previous mode was not
                        // disabled and no mode was chosen in this run, the previous entry's
                        // checkpoint status and file are carried over; both keys must exist there.
                        statusObj.put("checkpoint_status", currentPatchStatusJson.getString("checkpoint_status"));
                        statusObj.put("checkpoint_status_file",currentPatchStatusJson.getString("checkpoint_status_file"));
                    }
                    // A completed checkpoint revert leaves the entry without any checkpoint
                    // fields.
                    if(appliedState.equals(PatchInstallationState.CHECKPOINT_REVERT_COMPLETED)) {
                        statusObj.remove("CHECKPOINT_MODE");
                        statusObj.remove("checkpoint_status");
                        statusObj.remove("checkpoint_status_file");
                    }
                    // getFinalStatus can remove the checkpoint fields or rename the checkpoint
                    // meta file, so it has to run after those fields are filled in.
                    statusObj.put("patch_apply_status", getFinalStatus(determineState == null ? appliedState : determineState, statusObj));
                    String patchApplyStatus = statusObj.getString("patch_apply_status");
                    // When the install failed and its revert failed too, the failure reason
                    // becomes the deciding state (third from the top) instead of the second.
                    if(patchApplyStatus.equalsIgnoreCase("PATCH_INSTALL_AND_REVERT_FAILED") && determineState != null) {
                        failedState = determineState;
                    }
                    // Install failures, with or without a failed revert, fill
                    // patch_install_failure_reason; a failed uninstall revert fills
                    // patch_revert_failure_reason; successful states add neither.
                    if(patchApplyStatus.equalsIgnoreCase("PATCH_INSTALL_AND_REVERT_FAILED") || patchApplyStatus.equalsIgnoreCase("PATCH_INSTALLATION_FAILED")){
                        statusObj.put("patch_install_failure_reason", failedState.toString());
                    } else if(patchApplyStatus.equalsIgnoreCase("PATCH_REVERT_FAILED")) {
                        statusObj.put("patch_revert_failure_reason", failedState.toString());
                    }
                    // When canReplace refuses, the existing entry keeps its content and position,
                    // and statusObj is dropped.
                    if(canReplace(jsonObjectMap,statusObj.getString("patch_version"),statusObj,isContainerOfPatches)){
                        // The entry moves to the end: the file lists the versions in the order of
                        // their last action (a patch uninstalled and installed again is the newest).
                        jsonObjectMap.remove(statusObj.getString("patch_version"));
                        jsonObjectMap.put(statusObj.getString("patch_version"),statusObj);
                    }
                }
            }
            // The file is written from jsonObjectMap, which holds every entry read from the file
            // plus the one updated here, in map order.
            for(JSONObject status : jsonObjectMap.values()) {
                statusJSONArray.put(status);
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(statusFile.toString()))) {
                writer.write(statusJSONArray.toString());
            }
        } catch (IOException ie) {
            OUT.log(Level.SEVERE, ie.getMessage(), ie);
        }
    }

    /**
     * Archives a file given relative to the home directory by adding -Installation (state 16) or
     * -Uninstallation (any other state) before the extension, e.g.
     * Patch/1.0/sub/checkpoint-meta.json becomes checkpoint-meta-Installation.json in the same
     * folder. Nothing happens when the file is absent.
     */
    private void renameStatusFile(String oldFileLoc) {
        File oldFile = Paths.get(UpdateManagerUtil.getHomeDirectory()).resolve(oldFileLoc).toFile();
        if (oldFile.exists()) {
            String fileName = oldFile.getName();
            String parentPath = oldFile.getParent();
            int dotIndex = fileName.lastIndexOf(".");
            boolean isInstall = UpdateManagerUtil.getState() == 16;
            String suffix = isInstall ? "-Installation" : "-Uninstallation";
            String newFileMame;
            // A dot at index 0, as in .meta, is not treated as an extension, so the suffix is
            // appended at the end.
            if (dotIndex > 0) {
                newFileMame = fileName.substring(0, dotIndex) + suffix + fileName.substring(dotIndex);
            } else {
                newFileMame = fileName + suffix;
            }
            File newFile = new File(parentPath, newFileMame);
            oldFile.renameTo(newFile);
        }
    }

    private void removeCheckpointStatus(JSONObject statusObj) {
        statusObj.remove("checkpoint_status");
        statusObj.remove("CHECKPOINT_MODE");
        statusObj.remove("checkpoint_status_file");
    }

    /**
     * Maps the deciding state to the value written as patch_apply_status. The branches are checked
     * in order, and the order matters: REVERT_EXECUTION_STARTED states also end with
     * EXECUTION_STARTED, so they must be classed as revert failures before the install-failure
     * branch. A state that matches no branch is returned as its string, e.g.
     * CHECKPOINT_EXECUTION_COMPLETED.
     */
    private String getFinalStatus(PatchInstallationState state, JSONObject statusObj) {
        String action = UpdateManagerUtil.getState() == 17 ? "Uninstall":"Install";
        String patchAction = action.toLowerCase(Locale.ENGLISH);
        String stateString = state.toString();
        if(state == PatchInstallationState.PATCH_INSTALLATION_COMPLETED) {
            if(StateKeeper.isSet("CHECKPOINT_TAKEN")) {
                // A successful install after a checkpoint archives the checkpoint meta file under
                // a new name and drops the checkpoint fields from the entry. A relative path is
                // resolved against the home directory.
                renameStatusFile(statusObj.getString("checkpoint_status_file"));
                removeCheckpointStatus(statusObj);
            }
            return "PATCH_INSTALLATION_SUCCESS";
        } else if(state == PatchInstallationState.PATCH_REVERT_COMPLETED) {
            removeCheckpointStatus(statusObj);
            return "PATCH_UNINSTALLATION_SUCCESS";
        } else if(state == PatchInstallationState.POST_PROCESSOR_REVERT_EXECUTION_FAILED  || state == PatchInstallationState.FILE_REVERT_FAILED
                                                            || state == PatchInstallationState.PATCH_REVERT_FAILED  || state == PatchInstallationState.FILE_RESTORE_FAILED
                                                            || state == PatchInstallationState.PRE_PROCESSOR_REVERT_EXECUTION_FAILED
                                                            || stateString.endsWith("REVERT_STARTED") || stateString.endsWith("REVERT_EXECUTION_STARTED")
                                                            || stateString.endsWith("RESTORE_STARTED")) {
            // A revert problem during an install means both the install and its revert failed;
            // during an uninstall it is a plain revert failure.
            return  patchAction.equalsIgnoreCase("Install") ? "PATCH_INSTALL_AND_REVERT_FAILED" : "PATCH_REVERT_FAILED";
        } else if(patchAction.equalsIgnoreCase("Install") && ((stateString.endsWith("VALIDATION_STARTED") || stateString.endsWith("INSTALLATION_STARTED") || stateString.endsWith("EXECUTION_STARTED")
                                                        || state == PatchInstallationState.FILE_BACKUP_STARTED || state == PatchInstallationState.FILE_UPDATE_STARTED
                                                        || state == PatchInstallationState.POST_PROCESSOR_REVERT_EXECUTION_COMPLETED
                                                        || state == PatchInstallationState.FILE_RESTORE_COMPLETED || state == PatchInstallationState.PATCH_REVERT_COMPLETED
                                                        || state == PatchInstallationState.FILE_REVERT_COMPLETED || state == PatchInstallationState.PRE_PROCESSOR_REVERT_EXECUTION_COMPLETED)
                                                        || state == PatchInstallationState.PATCH_VALIDATION_FAILED) || state == PatchInstallationState.FILE_UPDATE_FAILED) {
            return  "PATCH_INSTALLATION_FAILED";
        }
        return state.toString();
    }
    /**
     * True for the checkpoint execution and revert states that refresh checkpoint_status when they
     * are on top of the stack.
     */
    private boolean isCheckpointStatusUpdation(PatchInstallationState state) {
        return state == PatchInstallationState.CHECKPOINT_EXECUTION_STARTED || state == PatchInstallationState.CHECKPOINT_EXECUTION_COMPLETED ||
                state == PatchInstallationState.CHECKPOINT_EXECUTION_FAILED || state == PatchInstallationState.CHECKPOINT_REVERT_STARTED ||
                state == PatchInstallationState.CHECKPOINT_REVERT_COMPLETED || state == PatchInstallationState.CHECKPOINT_WITH_CLASSPATH_REVERTED ||
                state == PatchInstallationState.CHECKPOINT_WITHOUT_CLASSPATH_REVERTED;
    }
    /**
     * Copies a fixed set of keys from each file entry into a fresh object keyed by patch_version
     * and drops all other keys. patch_action, patch_applied_mode, patch_version, the two time keys
     * for that action, patch_file_path and patch_apply_status are read with getString and must be
     * present, as must patches_applied_count for non-container entries. The results go into
     * jsonObjectMap, which is returned.
     */
    private Map<String, JSONObject> load(File statusFile) {
        JSONArray jsonArray = loadAsJSON(statusFile);
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject status = jsonArray.getJSONObject(i);
                JSONObject tempObject = new JSONObject();
                tempObject.put("patch_action",status.getString("patch_action"));
                String patchAction = status.getString("patch_action").toLowerCase(Locale.ENGLISH);
                tempObject.put("patch_applied_mode",status.getString("patch_applied_mode"));
                tempObject.put("patch_version",status.getString("patch_version"));
                if(status.has("checkpoint_status")) {
                    tempObject.put("checkpoint_status",status.getString("checkpoint_status"));
                }
                if(status.has("CHECKPOINT_MODE")) {
                    tempObject.put("CHECKPOINT_MODE",status.getString("CHECKPOINT_MODE"));
                }
                if(status.has("checkpoint_status_file")) {
                    tempObject.put("checkpoint_status_file",status.getString("checkpoint_status_file"));
                }
                // Container fields are kept only when both are present; without them the entry
                // counts as a single patch and must have patches_applied_count.
                if(status.has("is_container_patch") && status.has("total_patches_count_in_container")){
                    tempObject.put("is_container_patch",status.getBoolean("is_container_patch"));
                    tempObject.put("total_patches_count_in_container",status.getInt("total_patches_count_in_container"));
                }
                if(status.has("last_completed_class")) {
                    tempObject.put("last_completed_class",status.getString("last_completed_class"));
                }
                tempObject.put("patch_"+patchAction+"_started_time",status.getString("patch_"+patchAction+"_started_time"));
                tempObject.put("patch_"+patchAction+"_ended_time",status.getString("patch_"+patchAction+"_ended_time"));
                tempObject.put("patch_file_path",status.getString("patch_file_path"));
                if(!tempObject.has("is_container_patch")){
                    tempObject.put("patches_applied_count",status.getInt("patches_applied_count"));
                }
                if(status.has("cop_patch_path")) {
                    tempObject.put("cop_patch_path", status.getString("cop_patch_path"));
                }
                if(status.has("running_patch_info")) {
                    tempObject.put("running_patch_info", status.getString("running_patch_info"));
                }

                tempObject.put("patch_apply_status",status.getString("patch_apply_status"));
                // At most one failure reason is kept, and the install reason takes precedence.
                if(status.has("patch_install_failure_reason")) {
                    tempObject.put("patch_install_failure_reason", status.getString("patch_install_failure_reason"));
                }else if(status.has("patch_revert_failure_reason")){
                    tempObject.put("patch_revert_failure_reason", status.getString("patch_revert_failure_reason"));
                }
                // A later entry of the same version replaces the earlier value but keeps the
                // earlier position in the map.
                jsonObjectMap.put(status.getString("patch_version"), tempObject);
            }
        }
        return jsonObjectMap;
    }

    /**
     * Returns the parsed array, or null when the file is absent, blank or unreadable; a read error
     * is logged. Bytes are decoded with the platform's default charset.
     */
    private JSONArray loadAsJSON(File statusFile) {
        String jsonString = "";
        if (Files.exists(statusFile.toPath())) {
            try {
                jsonString = new String(Files.readAllBytes(statusFile.toPath()));
            } catch (IOException e) {
                OUT.log(Level.SEVERE, e.getMessage(), e);
            }
            return !jsonString.trim().isEmpty() ? new JSONArray(jsonString) : null;
        }
        return null;
    }
    /**
     * True only when the latest entry that is not a successful uninstall has CHECKPOINT_MODE set
     * to CHECKPOINT_DISABLED; false when there is no such entry.
     */
    public boolean isCheckpointDisabled() {
        JSONObject lastPatchMeta = getLastPatchMeta();
        return !lastPatchMeta.isEmpty() ? lastPatchMeta.optEnum(PatchInstallationState.class, "CHECKPOINT_MODE")
                        == PatchInstallationState.CHECKPOINT_DISABLED : Boolean.FALSE;
    }

    /**
     * Scans from the end, because writeStatusFile moves each updated version to the end. Returns
     * an empty object when the file is missing or empty, or when it holds only successful
     * uninstalls.
     */
    private JSONObject getLastPatchMeta() {
        File statusFile = new File(UpdateManagerUtil.getHomeDirectory() + File.separator + "Patch" + File.separator + "patchStatus.json");
        JSONArray jsonArray = loadAsJSON(statusFile);
        if(jsonArray != null && jsonArray.length() > 0) {
            for(int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Entries of successful uninstallations are skipped when looking for the last patch meta.
                String status = obj.optString("patch_apply_status", "");
                if (!"PATCH_UNINSTALLATION_SUCCESS".equalsIgnoreCase(status)) {
                    return obj;
                }
            }
        }
        return new JSONObject();
    }

    /**
     * Patch file path of the latest entry that is not a successful uninstall, or null.
     */
    public String getLastIssueOccurredPatchPath() {
        JSONObject lastPatchMeta = getLastPatchMeta();
        return !lastPatchMeta.isEmpty() && lastPatchMeta.has("patch_file_path") ? lastPatchMeta.getString("patch_file_path"):null;
    }

    /**
     * Falls back to the patch version in the current XML data, or to null when no XML data is
     * available.
     */
    public String getCurrentPatchVersion() {
        JSONObject lastPatchMeta = getLastPatchMeta();
        return !lastPatchMeta.isEmpty() && lastPatchMeta.has("patch_version") ? lastPatchMeta.getString("patch_version")
                        : (UpdateManagerUtil.getXmlData() != null ? UpdateManagerUtil.getXmlData().getPatchVersion() : null);
    }

    /**
     * Looks through <serverPath>/Patch/patchStatus.json in file order for an entry whose
     * checkpoint meta file has no FAILURE record, and returns that file resolved against
     * serverPath. Returns null when no entry qualifies; meta files that cannot be read are
     * skipped.
     */
    public Path getPatchFailedCheckpointPath(String serverPath) {
        File statusFile = Paths.get(serverPath, "Patch", "patchStatus.json").toFile();
        Map<String, JSONObject> statusMap = load(statusFile);
        String patchApplyStatus = "";
        String checkpointPath = "";
        if (statusMap != null && !statusMap.isEmpty()) {
            for (String key : statusMap.keySet()) {
                JSONObject jsonObject = statusMap.get(key);
                if (jsonObject != null) {
                    if(jsonObject.has("patch_apply_status")) {
                        patchApplyStatus = jsonObject.getString("patch_apply_status");
                    }
                    if(jsonObject.has("checkpoint_status_file")) {
                        checkpointPath = jsonObject.getString("checkpoint_status_file");
                    }
                }
                // The first three tests hold for both completed names, so in effect an entry is
                // skipped when its status is PATCH_INSTALLATION_COMPLETED or
                // PATCH_REVERT_COMPLETED, or when no checkpoint file path has been seen.
                if (!patchApplyStatus.endsWith("_STARTED") && !patchApplyStatus.endsWith("FAILED")
                        && !patchApplyStatus.equals(PatchInstallationState.CHECKPOINT_EXECUTION_COMPLETED.name())
                        && (patchApplyStatus.equals(PatchInstallationState.PATCH_INSTALLATION_COMPLETED.name()) ||
                             patchApplyStatus.equals(PatchInstallationState.PATCH_REVERT_COMPLETED.name()))
                        || checkpointPath.isEmpty()) {
                    continue;
                }
                Path checkpoint = Paths.get(serverPath).resolve(checkpointPath);
                JSONArray metaArray = null;
                try {
                    metaArray = CheckpointMetaWriter.readMetaArray(checkpoint.toFile());
                } catch (IOException exception) {
                    OUT.log(Level.SEVERE, exception.getMessage(), exception);
                }
                if (metaArray == null) {
                    continue;
                }
                // An entry qualifies only if no record in its meta array has status FAILURE, so an
                // empty array qualifies.
                boolean isFailure = IntStream.range(0, metaArray.length())
                                             .mapToObj(metaArray::getJSONObject)
                                             .anyMatch(j -> j.getString("status")
                                             .equals(CheckpointStatus.FAILURE.name()));
                if (!isFailure) {
                    return checkpoint;
                }
            }
        }
        return null;
    }

    /**
     * Rewrites the file from the given entries in map order. A null or empty map leaves the file
     * untouched, so deleting the file is left to the caller.
     */
    private void writeStatusFile(Map<String, JSONObject> patchMap) {
        File statusFile = new File(UpdateManagerUtil.getHomeDirectory() + File.separator + "Patch" + File.separator + "patchStatus.json");
        if (patchMap == null || patchMap.isEmpty()) {
            return;
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(statusFile.toString()))) {
            JSONArray statusJSONArray = new JSONArray();
            for (JSONObject status : patchMap.values()) {
                statusJSONArray.put(status);
            }
            writer.write(statusJSONArray.toString());
        } catch (IOException exception) {
            OUT.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Returns false when the existing entry of the same patch version is a successful installation
     * and the current action is also an installation; container patches are always replaced.
     *
     * @param jsonMap          existing status entries by patch version
     * @param patchVersion     patch version of the current entry
     * @param currentObject    current status entry
     * @param isContainerPatch whether the patch is a container of patches
     * @return whether the existing entry can be replaced by the current one
     */
    private boolean canReplace(Map<String, JSONObject> jsonMap, String patchVersion, JSONObject currentObject,
            boolean isContainerPatch) {
        boolean canReplace = true;
        if (!jsonMap.containsKey(patchVersion) || isContainerPatch) {
            return canReplace;
        }
        JSONObject jsonObject = jsonMap.get(patchVersion);
        if (jsonObject != null && currentObject != null) {
            String patchAction = jsonObject.getString("patch_action");
            String applyStatus = jsonObject.getString("patch_apply_status");
            String currentPatchAction = currentObject.getString("patch_action");
            // E.g. an existing Install with PATCH_INSTALLATION_SUCCESS and a new Install give
            // false; an existing failed install, or a new Uninstall, gives true.
            boolean isInstalledAlready =  (patchAction.equalsIgnoreCase("Install")
                    && applyStatus.equalsIgnoreCase("PATCH_INSTALLATION_SUCCESS")
                    && currentPatchAction.equalsIgnoreCase("Install"));
            canReplace = !isInstalledAlready;
        }
        return canReplace;
    }

    /**
     * Reads the running-patch meta named by the first status entry that has running_patch_info,
     * resolving its home-relative path. An I/O failure is rethrown unchecked; with no such entry,
     * an empty RunningPatchInfo is returned.
     */
    public RunningPatchInfo getRunningPatchInfo() {
        try {
            JSONObject runningDetails = getRunningPatchDetails().values().stream().findFirst().orElse(null);
            if (runningDetails != null) {
                return RunningPatchInfo.getRunningPatchInfo(Paths.get(UpdateManagerUtil.getHomeDirectory(), runningDetails.getString("running_patch_info")));
            }
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        return new RunningPatchInfo();
    }

    /**
     * Returns an unmodifiable map with whichever of patch_file_path, patch_applied_mode and
     * cop_patch_path the running entry has; the map is empty when no entry has running_patch_info.
     */
    Map<String, String> getRunningPatchDetailMap() {
        Map<String, String> runningMap = new HashMap<>();
        Map<String, JSONObject> statusMap = getRunningPatchDetails();
        JSONObject statusObj = null;
        if(!statusMap.isEmpty()) {
            statusObj = statusMap.values().stream().findFirst().orElse(null);
        }
        if(statusObj != null) {
            String[] keys = new String[]{"patch_file_path", "patch_applied_mode", "cop_patch_path"};
            for (String key : keys) {
                if(statusObj.has(key))
                    runningMap.put(key, statusObj.getString(key));
            }
        }
        return Collections.unmodifiableMap(runningMap);
    }

    /**
     * For the entry that has running_patch_info, either removes that key (false) or removes the
     * whole version entry (true). It then rewrites the file, or deletes it when no entries remain.
     * Nothing is written when no entry is running.
     */
    public void removeRunningInfo(boolean removeFullPatchVersion) {
        Path patchStatus = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "patchStatus.json");
        Map<String, JSONObject> patchMap = load(patchStatus.toFile());
        boolean isModified = false;
        String patchVersion = "";
        // getRunningPatchDetails reloads into the same shared map that patchMap refers to, so obj
        // is the object held in patchMap, and editing obj edits the map's entry.
        Map<String, JSONObject> runningDetails = getRunningPatchDetails();
        if(!runningDetails.isEmpty()) {
            for(Map.Entry<String, JSONObject> entries : runningDetails.entrySet()) {
                patchVersion = entries.getKey();
                JSONObject obj = entries.getValue();
                if (patchMap != null && !patchMap.isEmpty()) {
                    if(!removeFullPatchVersion) {
                        obj.remove("running_patch_info");
                        patchMap.put(patchVersion, obj);
                        isModified = true;
                    } else {
                        patchMap.remove(patchVersion);
                        isModified = true;
                    }
                }
            }
        }

        if(isModified) {
            // An emptied map deletes the file, because the map-based writeStatusFile skips empty
            // maps.
            if(patchMap.isEmpty()) {
                try {
                    Files.deleteIfExists(patchStatus);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                OUT.log(Level.INFO, "Going to rewrite status file as the patch of version {0} is removed or modified.", patchVersion);
                writeStatusFile(patchMap);
            }
        }
    }

    /**
     * checkpoint_status of the given version's entry, or null when the file, the entry or the key
     * is missing.
     */
    public String getCheckpointStatus(String patchVersion) {
        Map<String, JSONObject> jsonMap = load(Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "patchStatus.json").toFile());
        if(jsonMap != null && !jsonMap.isEmpty()) {
            JSONObject object = jsonMap.get(patchVersion);
            if(object != null && object.has("checkpoint_status")) {
                return object.getString("checkpoint_status");
            }
        }
        return null;
    }

    /**
     * Returns a map with at most one entry: the first one, in file order, that has
     * running_patch_info.
     */
    private Map<String, JSONObject> getRunningPatchDetails() {
        Map<String, JSONObject> patchStatus = load(Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "patchStatus.json").toFile());
        Map<String, JSONObject> resultMap = new HashMap<>();
        patchStatus.entrySet().stream()
                .filter(entry -> entry.getValue().has("running_patch_info"))
                .findFirst()
                .ifPresent(entry -> resultMap.put(entry.getKey(), entry.getValue()));
        return resultMap;
    }
}
