/*
 * Creates checkpoints before a patch is installed and restores them when the patch is reverted,
 * using pluggable Checkpoint handler classes loaded by name through a class loader built from
 * dependency jars. applyOrRestoreCheckpoint is the entry point. It first verifies any files left
 * to be applied at restart and resolves the configured checkpoint mode. For an install it then
 * validates the handlers, checks disk space and calls create; for a revert it hands off to
 * invokeCheckpointRestoration. Restoration takes the handlers whose metadata status is SUCCESS,
 * newest first, runs them behind a GUI progress dialog or a console spinner, and then deletes each
 * checkpoint and clears the checkpoint states. Instance fields carry the patch data, the
 * sub-product name, the mandatory, consent and abort flags, and the handlers created so far
 * between these calls, while the system property retryAttempt counts restore retries across
 * recursive calls.
 */
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.CheckpointHandler;
import com.adventnet.tools.update.CommonUtil;
import com.adventnet.tools.update.PatchesInfoHolder;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.util.FileUtil;
import com.zoho.tools.util.OSCheckUtil;
import com.zoho.tools.util.UpgradeUtil;
import com.zoho.update.checkpoint.Checkpoint;
import com.zoho.update.checkpoint.CheckpointConfiguration;
import com.zoho.update.checkpoint.CheckpointStatus;
import com.zoho.update.checkpoint.CheckpointUtil;
import com.zoho.update.checkpoint.DefaultRestoreRetryPolicy;
import com.zoho.update.checkpoint.MigrationResult;
import com.zoho.update.checkpoint.RestoreRetryAction;
import com.zoho.update.checkpoint.RestoreRetryPolicy;
import com.zoho.update.checkpoint.internal.CheckpointMetaWriter;
import com.zoho.update.state.StateKeeper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * applyOrRestoreCheckpoint resets xmlData, subProductName, patchPath and appliedHandlers at its
 * start. The flags isConsentPromptEnabled and isForceAbort are only ever set to true and never
 * reset, so a reused instance keeps them from an earlier call.
 */
public final class ApplyCheckpoint {
    private static final Logger LOGGER = Logger.getLogger(ApplyCheckpoint.class.getName());
    /**
     * Patch descriptor for the current run. applyOrRestoreCheckpoint sets it;
     * verifyCheckSumTempFiles and deleteCheckpoint load it from UpdateManagerUtil.getXmlData when
     * it is still null. getCommonProps, dropCheckpointStates, extractAndGet and every
     * Patch/<version> path builder read its patch version.
     */
    private XmlData xmlData = null;
    private String subProductName;
    private String patchPath;
    /**
     * When true, disableCheckpoint refuses to bypass a failure unless the run comes from
     * auto-upgrade. It is set for the FORCE_ENABLE mode or the ABORT failure action.
     */
    private boolean isCheckpointMandatory;
    /**
     * Set only when the failure action is neither ABORT nor DISABLE. It makes disk-space and
     * creation failures pass DISABLED_WITH_CONSENT instead of DISABLED_SILENTLY, so the user is
     * asked.
     */
    private boolean isConsentPromptEnabled;
    /**
     * Set when the user answers NO to a consent prompt. The creation-failure handler then skips
     * its own prompt and throws, so a refusal given during validation is not asked a second time.
     */
    private boolean isForceAbort;
    /**
     * Handlers whose create returned SUCCESS in this install, in creation order. On a later
     * failure, only these checkpoints are deleted by the rollback.
     */
    private final Set<CheckpointHandler> appliedHandlers = new LinkedHashSet<>();

    /**
     * One reader over System.in shared by every prompt, so successive answers come from the same
     * buffer rather than from readers that might each buffer ahead.
     */
    private static final BufferedReader CONSOLE_READER = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Runs in one of two directions: a migrationType of "install", compared ignoring case, creates
     * checkpoints, and any other value restores them. It returns normally when leftover restart
     * files fail verification, when the mode resolves to DISABLE, or when a failure is allowed to
     * disable checkpointing. Other install failures end in an IllegalStateException or a
     * RuntimeException.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public void applyOrRestoreCheckpoint(XmlData getPatchData, String migrationType, Path patchPath, String contextDir) {
        xmlData = getPatchData;
        // Resets the restore retry counter that restoreCheckpoint increments and
        // retryRestoreSupport compares with max-retry-attempt. Without the reset, a later run
        // would start with the count left by the previous one.
        System.setProperty("retryAttempt", "0");
        subProductName = UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath());
        // Cleared so that a rollback in the outer catch deletes only checkpoints created by this
        // call.
        appliedHandlers.clear();
        this.patchPath = patchPath.toString();
        PatchStateTracker tracker = PatchStateTracker.getInstance();
        // If a previous revert staged files to be applied on restart, this confirms they really
        // were applied before any checkpoint work starts again.
        boolean isSuccess = verifyCheckSumTempFiles(contextDir);
        // A failed verification is only shown to the user; the method then returns normally and no
        // exception reaches the caller.
        if (!isSuccess) {
            String failedMessage = CommonUtil.getString("Uninstallation failed.");
            if(UpdateManager.isGUI()){
                InstallProgress installProgress = InstallProgress.getInstance();
                installProgress.setFileLabelText(failedMessage);
            }else{
                ConsoleOut.println("\n"+failedMessage);
            }
            return;
        }

        // All four settings come from the context entry of the current sub-product in the patch
        // descriptor.
        Set<CheckpointHandler> checkpointHandlerSet = xmlData.getContextTable().get(subProductName).getCheckpointHandlers();
        boolean isCheckpointDisableInAUMode = xmlData.getContextTable().get(subProductName).isDisableCheckpointOnAUMode();
        CheckpointUtil.CheckpointFailureAction checkpointFailureAction = xmlData.getContextTable().get(subProductName).getCheckpointFailureAction();
        CheckpointUtil.CheckpointMode checkpointMode = xmlData.getContextTable().get(subProductName).getCheckpointMode();
        // Besides returning the mode, this sets isCheckpointMandatory or isConsentPromptEnabled
        // and reports the state, so it must run before any call to disableCheckpoint.
        CheckpointUtil.CheckpointMode checkpointConfigurationMode = loadCheckpointModeFromConfig(checkpointMode, tracker, checkpointFailureAction, patchPath);

        if(checkpointConfigurationMode.equals(CheckpointUtil.CheckpointMode.DISABLE)){
            return;
        }

        // Handlers already recorded as executed in the running patch info are dropped. The rest
        // keep their configured order because they are collected into a LinkedHashSet.
        Set<String> alreadyCompletedHandlers = PatchStateTracker.getInstance().getRunningPatchInfo().getExecutedCheckpointHandlers();
        if(alreadyCompletedHandlers!=null && !alreadyCompletedHandlers.isEmpty()) {
            checkpointHandlerSet = checkpointHandlerSet.stream()
                    .filter(handler -> !alreadyCompletedHandlers.contains(handler.getHandlerName()))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        }

        List<String> finalList = checkpointHandlerSet.stream().map(CheckpointHandler::getHandlerName).collect(Collectors.toList());
        LOGGER.log(Level.INFO, "Checkpoint Handlers {0} to be executed for migrationType {1}", new Object[]{finalList, migrationType});

        // Common values such as product, version, home, context and patch version are merged into
        // each handler's own properties, overriding keys of the same name.
        Properties p = getCommonProps(contextDir);
        // When no handlers remain, because none are configured or all ran before, nothing else
        // happens, not even the revert status notifications.
        if (!checkpointHandlerSet.isEmpty()) {
            if (migrationType.equalsIgnoreCase("install")) {
                // Pairs each accepted handler with the instance that was validated, so create runs
                // on that same object. As a HashMap, it iterates in hash order rather than in the
                // configured handler order.
                Map<CheckpointHandler, Checkpoint> instanceMap = new HashMap<>();
                List<URL> dependencyURLs;
                try {
                    // Jar entries under checkpointDependencies/ in the patch archive are extracted
                    // below Patch/<version>/<subProduct>, and their URLs become the class path
                    // used to load the handler classes.
                    dependencyURLs = extractAndGet("checkpointDependencies", patchPath.toString());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                List<CheckpointConfiguration> checkpointValidationList = new ArrayList<>();
                // The loader is closed when this block ends and is installed as the thread context
                // class loader while handlers validate and create.
                try(UpdateManagerClassLoader umSingleClassLoader = UpdateManagerClassLoader.getInstance(dependencyURLs, migrationType.equalsIgnoreCase("install"))) {
                    Thread.currentThread().setContextClassLoader(umSingleClassLoader);
                    try {
                        for (CheckpointHandler handler : checkpointHandlerSet) {
                            Properties handlerProps = handler.getProperties();
                            handlerProps = handlerProps == null ? new Properties() : handlerProps;
                            handlerProps.putAll(p);
                            handler.setProperties(handlerProps);
                            // Handler classes are resolved by fully qualified name through the
                            // dependency loader and need an accessible no-argument constructor.
                            Class<?> checkpointClass = umSingleClassLoader.loadClass(handler.getHandlerName());
                            Checkpoint checkpoint = (Checkpoint) checkpointClass.getDeclaredConstructor().newInstance();
                            // Starts this handler's metadata entry. getMetaAsProps, updateStatus
                            // and getCheckpointPath later read or change that entry by handler
                            // name.
                            CheckpointMetaWriter.initHandlerMeta(handler.getHandlerName());
                            CheckpointConfiguration checkpointControl = checkpoint.validate(handlerProps);
                            // An ineligible handler is skipped without notice: no checkpoint is
                            // made, no disk space is counted for it and it is not added to
                            // instanceMap.
                            if(!checkpointControl.isEligible()) {
                                continue;
                            }
                            // Any mode other than ENABLED counts as a refusal. The mode the
                            // handler returned is passed on, so disableCheckpoint decides whether
                            // to disable silently, ask the user, or refuse.
                            if (!(checkpointControl.getCheckpointMode() == CheckpointConfiguration.CheckpointMode.ENABLED)) {
                                LOGGER.log(Level.WARNING, "Checkpoint Handler :: {0} - denied the validation permission for mode :: {1}.", new Object[]{handler.getHandlerName(), checkpointControl.getCheckpointMode().name()});
                                String message = "Handler :: " + CommonUtil.getString(handler.getHandlerName(), handler.getHandlerName()) + " - is denied the validation permission. Hence we disable the checkpoint feature for applying the PPM.\n Click \"YES\" to skip or disable the checkpoint process or Click \"NO\" to abort the upgrade process.";
                                // YES, or a silent disable, ends the whole method normally with
                                // CHECKPOINT_DISABLED recorded. Otherwise the exception thrown
                                // next passes through both catch blocks, and if the user said NO,
                                // isForceAbort prevents a second prompt.
                                if(disableCheckpoint("disable.checkpoint.on.validation.failure",message, isCheckpointDisableInAUMode, checkpointControl.getCheckpointMode())){
                                    LOGGER.log(Level.SEVERE, message);
                                    CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.CHECKPOINT_DISABLED);
                                    UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_DISABLED);
                                    tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                                    return;
                                }
                                throw new IllegalStateException("Handler :: " + handler.getHandlerName() + " permission validation failed. Aborting upgrade process.");
                            }
                            checkpointValidationList.add(checkpointControl);
                            // Metadata written during validate is copied into the handler
                            // properties so that create receives it.
                            handler.getProperties().putAll(CheckpointMetaWriter.getMetaAsProps(handler.getHandlerName()));
                            instanceMap.put(handler, checkpoint);
                        }
                        // Sum of the space each accepted handler reports, compared with
                        // getUsableSpace in bytes. For example, handlers needing 300 MB and 200 MB
                        // require 500 MB free on that volume.
                        long totalDiskSpace = 0;
                        for (CheckpointConfiguration checkpointControl : checkpointValidationList) {
                            totalDiskSpace += checkpointControl.getRequiredSpace();
                        }
                        // Measures free space on the volume holding
                        // Patch/<patchVersion>/<contextDir>. File.getUsableSpace returns 0 for a
                        // path that names no partition, so any non-zero requirement then fails
                        // this check.
                        long availableSpace = new File(UpdateManagerUtil.getHomeDirectory() + File.separator + "Patch" + File.separator + xmlData.getPatchVersion() + File.separator + contextDir + File.separator).getUsableSpace();
                        if (availableSpace < totalDiskSpace) {
                            // Sizes are reported in whole MB by integer division; for example,
                            // 1,572,864 bytes is shown as 1 MB.
                            LOGGER.log(Level.SEVERE, "Not enough disk space. Required :: {0} MB , Available :: {1}", new Object[]{(totalDiskSpace / (1024 * 1024)), (availableSpace / (1024 * 1024))});
                            String message = "Not enough disk space. Required ::" + (totalDiskSpace / (1024 * 1024)) + " MB , Available :: " + (availableSpace / (1024 * 1024)) + " Click \"YES\" to skip or disable the checkpoint process or Click \"NO\" to abort the upgrade process.";
                            if(disableCheckpoint("disable.checkpoint.on.diskspace.failure", message,isCheckpointDisableInAUMode, this.isConsentPromptEnabled ? CheckpointConfiguration.CheckpointMode.DISABLED_WITH_CONSENT : CheckpointConfiguration.CheckpointMode.DISABLED_SILENTLY)) {
                                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_DISABLED);
                                CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.CHECKPOINT_DISABLED);
                                tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                                return;
                            }
                            throw new IllegalStateException("Not enough disk space for creating checkpoint.");
                        }
                    } catch (Exception e) {
                        CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.CHECKPOINT_VALIDATION_FAILED);
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        throw new IllegalStateException(e.getMessage());
                    }
                    try {
                        // Checkpoints are created one at a time. A handler joins appliedHandlers
                        // only after create returns SUCCESS, so the rollback loop in the outer
                        // catch does not delete the checkpoint of the handler that failed.
                        for (Map.Entry<CheckpointHandler, Checkpoint> checkpointEntry : instanceMap.entrySet()) {
                            CheckpointHandler handler = checkpointEntry.getKey();
                            Checkpoint checkpoint = checkpointEntry.getValue();
                            // Exposes the handler being created as the system property
                            // checkpointHandler while its create runs.
                            System.setProperty("checkpointHandler", handler.getHandlerName());
                            MigrationResult result = checkpoint.create(handler.getProperties());
                            // Metadata is copied back after create so that later restore and
                            // delete calls receive whatever create recorded.
                            handler.getProperties().putAll(CheckpointMetaWriter.getMetaAsProps(handler.getHandlerName()));
                            if (result == MigrationResult.SUCCESS) {
                                CheckpointMetaWriter.updateStatus(handler.getHandlerName(), CheckpointStatus.SUCCESS);
                                appliedHandlers.add(handler);
                            } else {
                                // Any exception in this loop, including this one, is recorded as
                                // CHECKPOINT_CREATION_FAILED by the catch below and rethrown with
                                // its message only.
                                throw new RuntimeException("Checkpoint creation failed for the handler :: " + Class.forName(handler.getHandlerName()).getSimpleName() + ".");
                            }
                        }
                    } catch (Exception e) {
                        CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.CHECKPOINT_CREATION_FAILED);
                        LOGGER.log(Level.SEVERE, "Checkpoint failed due to ::" + e.getMessage(), e);
                        throw new RuntimeException(e.getMessage());
                    }
                    // Reached only when every accepted handler created its checkpoint
                    // successfully.
                    UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_EXECUTION_COMPLETED);
                    tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                } catch (Throwable e) {
                    try(UpdateManagerClassLoader umSingleClassLoader = UpdateManagerClassLoader.getInstance(dependencyURLs, migrationType.equalsIgnoreCase("install"))) {
                        for(CheckpointHandler handler: appliedHandlers){
                            deleteCheckpointSetup(handler, contextDir, umSingleClassLoader);
                        }
                        dropCheckpointStates(contextDir);
                    } catch (Exception exp) {
                        throw new RuntimeException(exp);
                    }
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    String message = e.getMessage() + " \n Hence we disable the checkpoint feature for applying the PPM. \n Click \"YES\" to skip or disable the checkpoint process or Click \"NO\" to abort the upgrade process.";
                    // Because of the short-circuit, a user who already refused is not prompted
                    // again and the RuntimeException below is thrown.
                    if (!isForceAbort  && disableCheckpoint("disable.checkpoint.on.creation.failure",message,isCheckpointDisableInAUMode, this.isConsentPromptEnabled ? CheckpointConfiguration.CheckpointMode.DISABLED_WITH_CONSENT : CheckpointConfiguration.CheckpointMode.DISABLED_SILENTLY)) {
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.CHECKPOINT_DISABLED);
                        UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_DISABLED);
                        tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                        return;
                    }
                    throw new RuntimeException("Checkpoint failed due to :: ", e);
                }
            }else {
                // Any migrationType other than install is treated as a revert. Status is reported
                // and written before and after restoration, and once restoration returns, ppm.err
                // under Patch is deleted and the result is logged.
                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_REVERT_STARTED);
                tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                invokeCheckpointRestoration(checkpointHandlerSet, patchPath, contextDir);
                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_REVERT_COMPLETED);
                tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
                LOGGER.log(Level.INFO, "Checkpoint restoration completed : ppm.err file deletion status: {0}", (Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "ppm.err").toFile()).delete());
            }
        }
    }

    /**
     * Does anything only when RESTORING_PARENT_LOADER_JARS_CHECKPOINT is set, which
     * handleTempFiles does after staging files for a restart. Each staged jar must exist at the
     * same relative path under home with an identical SHA-512 checksum, and each path in
     * delFiles.txt must be gone. On the first mismatch the user is told and false is returned,
     * leaving the staged files in place. On success the staging folder and the bin fileUpdate
     * script are removed.
     */
    private boolean verifyCheckSumTempFiles(String contextDir) {
        if(StateKeeper.isSet("RESTORING_PARENT_LOADER_JARS_CHECKPOINT")){
            xmlData = xmlData == null? UpdateManagerUtil.getXmlData(): xmlData;
            Path temp = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", xmlData.getPatchVersion(), contextDir, "checkpoint", "filesystem", "restoreonstartup");
            Map<String, List<Path>> restoredMap = new HashMap<>();
            addFilesInTemp(temp, restoredMap, contextDir);
            if (!restoredMap.isEmpty()) {
                List<Path> addedFiles = restoredMap.getOrDefault("ADDED",Collections.emptyList());
                for (Path source : addedFiles) {
                    // Maps a staged file to its target by replacing the staging root with the home
                    // directory; for example, <temp>/lib/a.jar maps to <home>/lib/a.jar.
                    Path destination = Paths.get(source.toString().replace(temp.toString(), UpdateManagerUtil.getHomeDirectory()));
                    if (!Files.exists(destination) || (!(FileUtil.getSHA512Checksum(source.toFile()).equals(FileUtil.getSHA512Checksum(destination.toFile()))))) {
                        String message = CommonUtil.getString("files.restore.in.restart.failed", "The files that are to be restored during restart are not restored.");
                        if(UpdateManager.isGUI()){
                            UMOptionPane.showErroDialog(UpdateManagerUtil.getParent(), message);
                        }else {
                            ConsoleOut.println("\n"+message);
                        }
                        return false;
                    }
                }
                List<Path> deletedFiles = restoredMap.getOrDefault("DELETED", Collections.emptyList());
                for (Path file : deletedFiles) {
                    // A listed path that still exists means the delete step scheduled for the
                    // restart did not take effect.
                    if (Files.exists(file)) {
                        String message = CommonUtil.getString("The files that are to be deleted during restart are not deleted.");
                        if(UpdateManager.isGUI()){
                            UMOptionPane.showErroDialog(UpdateManagerUtil.getParent(), message);
                        }else {
                            ConsoleOut.println("\n"+message);
                        }
                        return false;
                    }
                }
                try {
                    // The staging folder and the generated script are removed only after every
                    // added and deleted path passed its check.
                    FileUtil.deleteFiles(temp.toString());
                    Files.deleteIfExists(Paths.get(UpdateManagerUtil.getHomeDirectory(), "bin", "fileUpdate." + (OSCheckUtil.isWindowsPlatform() ? "bat" : "sh")));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    /**
     * Turns the configured mode and failure action into flags and status notifications. DISABLE
     * reports CHECKPOINT_DISABLED and returns DISABLE. FORCE_ENABLE makes the checkpoint
     * mandatory. Any other mode returns ENABLE_OR_DISABLE: with the ABORT action the checkpoint is
     * mandatory, with DISABLE it is optional without prompts, and with any other action the
     * consent prompt is enabled. The caller stops only on DISABLE.
     */
    private CheckpointUtil.CheckpointMode loadCheckpointModeFromConfig(CheckpointUtil.CheckpointMode checkpointMode, PatchStateTracker tracker, CheckpointUtil.CheckpointFailureAction checkpointFailureAction,Path patchPath){
        if(checkpointMode.equals(CheckpointUtil.CheckpointMode.DISABLE)){
            UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_DISABLED);
            tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
            LOGGER.severe("The product upgrade proceeded without a checkpoint because it was disabled before checkpoint execution.");
            return CheckpointUtil.CheckpointMode.DISABLE;
        } else if (checkpointMode.equals(CheckpointUtil.CheckpointMode.FORCE_ENABLE)) {
            this.isCheckpointMandatory = true;
            UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_MANDATORY);
            tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
            return CheckpointUtil.CheckpointMode.FORCE_ENABLE;
        } else {
            if (checkpointFailureAction.equals(CheckpointUtil.CheckpointFailureAction.ABORT)) {
                this.isCheckpointMandatory = true;
                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_MANDATORY);
                tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
            } else if (checkpointFailureAction.equals(CheckpointUtil.CheckpointFailureAction.DISABLE)) {
                // This branch leaves isConsentPromptEnabled unchanged, which is false on a fresh
                // instance, so disk-space and creation failures then disable the checkpoint
                // silently.
                this.isCheckpointMandatory = false;
            } else {
                this.isConsentPromptEnabled = true;
                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_ENABLE_DISABLE);
                tracker.writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
            }
        }
        return CheckpointUtil.CheckpointMode.ENABLE_OR_DISABLE;
    }


    /**
     * Restores in up to two rounds. Handlers flagged isLoadClassPath run with a loader created
     * with true, and the others run first with a loader created with false. Only handlers whose
     * metadata status is SUCCESS are restored, newest first. handleTempFiles runs between the two
     * rounds, and each round's checkpoints are deleted once that round has finished.
     */
    private void invokeCheckpointRestoration(Set<CheckpointHandler> checkpointHandlerSet, Path patchPath, String contextDir) {
        Set<CheckpointHandler> restoreHandlers = getRestoreHandlers(checkpointHandlerSet);
        if (restoreHandlers.isEmpty()) {
            return;
        }
        List<String> finalRestoreHandlers = restoreHandlers.stream().map(CheckpointHandler::getHandlerName).collect(Collectors.toList());
        LOGGER.log(Level.INFO, "Restore Handlers {0} to be executed for migrationType 'revert'.", new Object[]{finalRestoreHandlers});
        // The set passed in is modified in place, so the caller's set now holds only the restore
        // handlers.
        checkpointHandlerSet.clear();
        checkpointHandlerSet.addAll(restoreHandlers);
        Set<CheckpointHandler> withClassPathHandlers = new LinkedHashSet<>();
        Set<CheckpointHandler> withoutClassPathHandlers = new LinkedHashSet<>();
        // Handlers are split into the two groups only when the current patch version has a
        // recorded checkpoint status. With no status, both groups stay empty.
        String status = PatchStateTracker.getInstance().getCheckpointStatus(PatchStateTracker.getInstance().getCurrentPatchVersion());

        if(status!=null) {
            for (CheckpointHandler handler : checkpointHandlerSet) {
                boolean added = handler.isLoadClassPath() ? withClassPathHandlers.add(handler) : withoutClassPathHandlers.add(handler);
            }
        }
        List<String> withClassLoaderHandlers = withClassPathHandlers.stream().map(CheckpointHandler::getHandlerName).collect(Collectors.toList());
        List<String> withoutClassLoaderHandlers = withoutClassPathHandlers.stream().map(CheckpointHandler::getHandlerName).collect(Collectors.toList());
        LOGGER.log(Level.INFO, "With ClassPath Restore Handlers :: {0}", withClassLoaderHandlers);
        LOGGER.log(Level.INFO, "Without ClassPath Restore Handlers :: {0}", withoutClassLoaderHandlers);
        // Dependency jars come from the folder extracted during install, not from the patch
        // archive.
        List<URL> dependencyURLs = getCheckpointDependencyURLs();
        Properties p = getCommonProps(contextDir);
        try(UpdateManagerClassLoader withoutCPLoader = UpdateManagerClassLoader.getInstance(dependencyURLs, false)){
            Thread.currentThread().setContextClassLoader(withoutCPLoader);
            // Both groups can be empty only when no status was recorded, since restoreHandlers is
            // not empty at this point. All restore handlers then run together in a single pass
            // with the no-class-path loader and are deleted right afterwards.
            if(withClassPathHandlers.isEmpty() && withoutClassPathHandlers.isEmpty()){
                checkpointRestoration(withoutCPLoader,checkpointHandlerSet,p);
                deleteCheckpointInstance(checkpointHandlerSet, contextDir, withoutCPLoader);
                return;
            }else {
                checkpointRestoration(withoutCPLoader, withoutClassPathHandlers, p);
                UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_WITHOUT_CLASSPATH_REVERTED);
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }

        // Falls back to the whole restore set when every handler needs the class path.
        // handleTempFiles puts these handler names into the restart info.
        Set<CheckpointHandler> noClassPathHandlers = withoutClassPathHandlers.isEmpty() ? checkpointHandlerSet: withoutClassPathHandlers;
        handleTempFiles(noClassPathHandlers, contextDir);
        // With no class-path handlers there is nothing left to restore, so the first-round
        // checkpoints are deleted here; a class-loader failure at this point is only logged.
        if(withClassPathHandlers.isEmpty()){
            LOGGER.log(Level.WARNING, "There is no checkpoint handlers for executing with classPath cases.");
            try(UpdateManagerClassLoader withCPLoader = UpdateManagerClassLoader.getInstance(dependencyURLs, false)){
                Thread.currentThread().setContextClassLoader(withCPLoader);
                deleteCheckpointInstance(noClassPathHandlers, contextDir, withCPLoader);
            }catch (IOException e){
                LOGGER.log(Level.SEVERE, "Unable to perform delete checkpoint operation due to classLoader issue  :: ", e);
            }
            return;
        }
        // The class-path round runs only after the first round's file changes have been staged by
        // handleTempFiles.
        try(UpdateManagerClassLoader withCPLoader = UpdateManagerClassLoader.getInstance(dependencyURLs,true)) {
            Thread.currentThread().setContextClassLoader(withCPLoader);
            checkpointRestoration(withCPLoader, withClassPathHandlers, p);
            UpgradeUtil.notifyStatus(patchPath, xmlData, PatchInstallationState.CHECKPOINT_WITH_CLASSPATH_REVERTED);
            PatchStateTracker.getInstance().writeStatusFile(this.patchPath, UpdateManagerUtil.getTotalPatchesCount());
        } catch (IOException | ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Deletion needs a new loader because the restoring loader was already closed by its
        // try-with-resources.
        try(UpdateManagerClassLoader newCPLoader = UpdateManagerClassLoader.getInstance(dependencyURLs,true)){
            Thread.currentThread().setContextClassLoader(newCPLoader);
            deleteCheckpointInstance(withClassPathHandlers, contextDir, newCPLoader);
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Records RESTORATION_COMPLETED as the delete cause before each handler's delete, then clears
     * the checkpoint states once for the whole set.
     */
    private void deleteCheckpointInstance(Set<CheckpointHandler> checkpointHandlerSet, String contextDir, ClassLoader classLoader) {
        for(CheckpointHandler handler: checkpointHandlerSet){
            CheckpointUtil.appendMetaDataForDeleteCause(CheckpointUtil.DeleteMode.RESTORATION_COMPLETED);
            deleteCheckpointSetup(handler, contextDir, classLoader);
        }
        dropCheckpointStates(contextDir);
    }

    /**
     * Turns a restoreonstartup staging folder into a script in bin: fileUpdate.bat using DEL /Q
     * and COPY /Y, or fileUpdate.sh using rm -f and cp -f. The script deletes the listed files and
     * copies the staged jars over their home-directory counterparts. It then sets
     * RESTORING_PARENT_LOADER_JARS_CHECKPOINT and passes a new RunningPatchInfo to RestartUM.
     * Nothing happens when the folder does not exist.
     */
    @SuppressWarnings("unchecked")
    private void handleTempFiles(Set<CheckpointHandler> noClassPathHandlers, String contextDir) {
        Path temp = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", xmlData.getPatchVersion(), contextDir, "checkpoint", "filesystem", "restoreonstartup");
        if(Files.exists(temp)){
            boolean isWindows = OSCheckUtil.isWindowsPlatform();
            Path fileUpdate = Paths.get(UpdateManagerUtil.getHomeDirectory(),"bin","fileUpdate."+(isWindows ? "bat" : "sh"));
            try{
                // A script left by an earlier run is removed first, so none remains when no files
                // are found to stage.
                Files.deleteIfExists(fileUpdate);
            }catch (IOException e){
                throw new RuntimeException(e);
            }
            Map<String, List<Path>> tempFilePaths = new HashMap<>();
            addFilesInTemp(temp, tempFilePaths, contextDir);
            StringBuilder fileBuilder = new StringBuilder();
            if(!tempFilePaths.isEmpty()){
                List<Path> deletedFiles = tempFilePaths.getOrDefault("DELETED", Collections.emptyList());
                List<Path> addedFiles = tempFilePaths.getOrDefault("ADDED", Collections.emptyList());
                if(isWindows) {
                    fileBuilder.append("@echo off");
                    fileBuilder.append(System.lineSeparator());
                    fileBuilder.append(System.lineSeparator());
                }
                // Deletions are written before copies, and each path is quoted so that spaces
                // survive; for example: rm -f "/opt/app/lib/old.jar".
                for(Path tempFile: deletedFiles){
                    String file = tempFile.toString();
                    if(isWindows){
                        fileBuilder.append("DEL /Q");
                    }else{
                        fileBuilder.append("rm -f");
                    }
                    fileBuilder.append(" ");
                    fileBuilder.append("\"");
                    fileBuilder.append(file);
                    fileBuilder.append("\"");
                    fileBuilder.append(System.lineSeparator());
                }

                // Each staged file is copied to the same relative place under home; on Windows,
                // <temp>\lib\a.jar becomes COPY /Y followed by the quoted <temp>\lib\a.jar and the
                // quoted <home>\lib\a.jar.
                for(Path tempFile: addedFiles){
                    String file = tempFile.toString();
                    if(isWindows){
                        fileBuilder.append("COPY /Y ");
                    } else{
                        fileBuilder.append("cp -f");
                    }
                    fileBuilder.append("  ");
                    fileBuilder.append("\"");
                    fileBuilder.append(file);
                    fileBuilder.append("\"");
                    fileBuilder.append("  ");
                    fileBuilder.append("\"");
                    fileBuilder.append(file.replace(temp.toString(), UpdateManagerUtil.getHomeDirectory()));
                    fileBuilder.append("\"");
                    fileBuilder.append(System.lineSeparator());
                }
                try(FileWriter fileWriter = new FileWriter(fileUpdate.toFile()))
                {
                    String commandString = fileBuilder.toString();
                    LOGGER.log(Level.INFO, "The commands for handling files :: {0}", commandString);
                    fileWriter.write(commandString);
                }catch (IOException exception){
                    throw new RuntimeException(exception);
                }
                // The system property FAILURE_REVERT_ABSOLUTE marks a revert that follows an
                // install failure. It selects which restart info is built below.
                boolean isInstallFailure = Boolean.parseBoolean(System.getProperty("FAILURE_REVERT_ABSOLUTE", "false"));
                Set<String> handlers = noClassPathHandlers.stream().map(CheckpointHandler::getHandlerName).collect(Collectors.toSet());
                // With this state set, the next applyOrRestoreCheckpoint call has
                // verifyCheckSumTempFiles check the staged files.
                StateKeeper.set("RESTORING_PARENT_LOADER_JARS_CHECKPOINT");
                RunningPatchInfo info = PatchStateTracker.getInstance().getRunningPatchInfo();
                try {
                    LOGGER.log(Level.INFO, "Cleaning up the existing running info.");
                    info.cleanUp(temp);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // There are three cases. After an abrupt shutdown during restoration,
                // RestartUM.restart is called unconditionally with an install info and only the
                // NONE state. On a normal revert, restartIfEnabled gets a revert info for this
                // patch version. After an install failure, or once file-change revert has started,
                // restartIfEnabled gets the FAILURE_REVERT_ABSOLUTE info. The no-class-path
                // handler names go in every case.
                if(!isInstallFailure && !StateKeeper.isSet("FILE_CHANGES_REVERT_STARTED")){
                    if(StateKeeper.isSet("CHECKPOINT_RESTORATION_ABRUPT_SHUTDOWN")){
                        RestartUM.restart(RunningPatchInfo.newInstance(EnumSet.of(PatchApplyStates.NONE), null, null,"install", null, null, null, -1, handlers));
                    }else
                        RestartUM.restartIfEnabled(RunningPatchInfo.newInstance(EnumSet.of(PatchApplyStates.PRE_CHANGES,PatchApplyStates.FILE_CHANGES,PatchApplyStates.POST_CHANGES), null, null,"revert", xmlData.getPatchVersion(), null, null, -1, handlers));
                }else {
                    RestartUM.restartIfEnabled(RunningPatchInfo.newInstance(EnumSet.of(PatchApplyStates.PRE_CHANGES,PatchApplyStates.FILE_CHANGES,PatchApplyStates.POST_CHANGES), "", "FAILURE_REVERT_ABSOLUTE","install", null, "", "", 200, handlers));
                }
            }
        }
    }

    /**
     * Recursively collects every .jar file under temp, normalized, into the ADDED list, and throws
     * IllegalArgumentException for any entry outside the home directory. Files that are not jars,
     * including delFiles.txt, are not staged. temp must exist: listFiles returns null for a
     * missing folder, and requireNonNull then throws.
     */
    private void addFilesInTemp(Path temp, Map<String, List<Path>> fileMap, String contextDir){
        for(File f: Objects.requireNonNull(temp.toFile().listFiles())){
            try {
                if (!FileUtil.isFileWithinDirectory(f, new File(UpdateManagerUtil.getHomeDirectory()))) {
                    throw new IllegalArgumentException("The path \"" + f.toPath().normalize() + "\" is outside home directory.");
                }
            } catch (IOException ioException) {
                throw new IllegalArgumentException("Unable to validate path inside home directory: " + f.toPath().normalize(), ioException);
            }
            if(f.isDirectory()){
                addFilesInTemp(f.toPath(), fileMap, contextDir);
            }
            else {
                Path file = f.toPath();
                if (file.toString().endsWith(".jar")) {
                    fileMap.computeIfAbsent("ADDED", k -> new ArrayList<>()).add(f.toPath().normalize());
                }
            }
        }
        // delFiles.txt holds one path per line; its lines are appended to the DELETED list as
        // given.
        Path parentFiles = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", xmlData.getPatchVersion(), contextDir, "checkpoint", "filesystem", "restoreonstartup","delFiles.txt");
        if(Files.exists(parentFiles)) {
            List<String> delPaths = null;
            try{
                delPaths  = Files.readAllLines(parentFiles);
            }catch (IOException e){
                throw new RuntimeException(e);
            }
            if (delPaths != null && !delPaths.isEmpty()) {
                fileMap.computeIfAbsent("DELETED", k -> new ArrayList<>()).addAll(delPaths.stream().map(Paths::get).collect(Collectors.toList()));
            }
        }

    }


    /**
     * Walks copyHandlers from last to first and keeps those whose names appear in handlerList. For
     * example, copyHandlers [A, B, C] with handlerList [C, A] gives [C, A]. When either list has
     * fewer than two entries, handlerList is returned unchanged.
     */
    private List<CheckpointHandler> reverse(List<CheckpointHandler> copyHandlers, List<CheckpointHandler> handlerList) {
        List<CheckpointHandler> handlers = new ArrayList<>();
        if(handlerList.size()>1 && copyHandlers.size()>1) {
            for (int i = copyHandlers.size() - 1; i >= 0; i--) {
                CheckpointHandler copyHandler = copyHandlers.get(i);
                String handler = copyHandler.getHandlerName();
                if (handlerList.stream().anyMatch(h -> h.getHandlerName().equals(handler))) {
                    handlers.add(copyHandler);
                }
            }
            return handlers;
        }else
            return handlerList;
    }


    /**
     * Collects file URLs of every .jar under Patch/<current patch
     * version>/<sub-product>/checkpointDependencies, the folder that extractAndGet fills during
     * install. Returns an empty list when the folder is missing. A malformed jar URL escapes as
     * UncheckedIOException rather than through the IOException catch.
     */
    private List<URL> getCheckpointDependencyURLs() throws UncheckedIOException{
        Path checkpointDir = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", PatchStateTracker.getInstance().getCurrentPatchVersion(), UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()), "checkpointDependencies");
        List<URL> jarList = new ArrayList<>();
        if(Files.exists(checkpointDir)){
            try(Stream<Path> paths = Files.walk(checkpointDir)) {
                paths.filter(p -> !Files.isDirectory(p) && p.toString().endsWith(".jar")).forEach(p -> {
                    try {
                        jarList.add(p.toUri().toURL());
                    } catch (MalformedURLException e1) {
                        throw new UncheckedIOException(new IOException("Invalid jar path: " + p, e1));
                    }
                });
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,"Exception occurred while iterating through the dependency JARs :: ",e);
                throw new RuntimeException(e);
            }
        }
        return jarList;
    }

    /**
     * Restores the handlers in set order and stops at the first handler that has no recorded
     * checkpoint path or whose restore fails, marking it FAILURE. Before each restore, the shared
     * props p receive that handler's checkpoint_file_path and are merged with its metadata into
     * the handler properties, so p ends up holding the last handler's path. GUI mode runs the loop
     * on a SwingWorker behind a modal dialog; console mode prints a spinner instead.
     */
    private void checkpointRestoration(ClassLoader classLoader, Set<CheckpointHandler> handlers, Properties p) throws ExecutionException, InterruptedException {
        if (handlers.isEmpty()) {
            LOGGER.info("No Handlers defined for checkpoint restoration.");
            return;
        }
        List<CheckpointHandler> handlerList = new ArrayList<>(handlers);
        int size = handlerList.size();
        if (UpdateManager.isGUI()) {
            // Because the dialog is modal, setVisible at the end blocks this thread until the
            // worker's success timer or its failure path disposes the dialog.
            JDialog dialog = new JDialog((Frame) null, "Restoring Checkpoint", true);
            JLabel statusLabel = new JLabel("Starting...");
            statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            JProgressBar progressBar = new JProgressBar(0, 100);
            progressBar.setPreferredSize(new Dimension(600, 15));
            JPanel contentPanel = new JPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 15, 10));
            contentPanel.add(statusLabel);
            contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            contentPanel.add(progressBar);
            dialog.setContentPane(contentPanel);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {
                // A single-element array so that the lambda passed to invokeLater can set the
                // flag.
                final boolean[] failed = {false};

                @Override
                protected Void doInBackground() {
                    for (int i = 1; i <= size; i++) {
                        CheckpointHandler handler = handlerList.get(i - 1);
                        // Simple class name taken after the last dot, for example DBCheckpoint
                        // from a fully qualified handler name; getMessage uses it as the key.
                        String[] checkpointHandler = {handler.getHandlerName().substring(handler.getHandlerName().lastIndexOf(".") + 1)};
                        String currentHandlerFilePath = CheckpointMetaWriter.getCheckpointPath(handler.getHandlerName());
                        if (currentHandlerFilePath == null || currentHandlerFilePath.isEmpty()) {
                            throw new RuntimeException("Checkpoint file path not found for handler :: " + handler.getHandlerName());
                        }
                        p.put("checkpoint_file_path", currentHandlerFilePath);
                        Properties properties = handler.getProperties();
                        properties = properties == null ? new Properties() : properties;
                        properties.putAll(p);
                        properties.putAll(CheckpointMetaWriter.getMetaAsProps(handler.getHandlerName()));
                        handler.setProperties(properties);
                        try {
                            // Progress is the share of handlers started, shown before that
                            // handler's restore runs; for example, the 2nd of 4 handlers shows 50.
                            int progress = (int) (((double) i / size) * 100);
                            SwingUtilities.invokeLater(() -> {
                                statusLabel.setText("Restoring :: " + ApplyCheckpoint.this.getMessage(checkpointHandler[0],false));
                                dialog.pack();
                                progressBar.setValue(progress);
                            });
                            restoreCheckpoint(handler, classLoader);
                            LOGGER.log(Level.INFO, "Handler :: {0} restored successfully.", new Object[]{handler.getHandlerName()});
                        } catch (Throwable exception) {
                            // On failure the dialog is disposed, which releases setVisible.
                            // worker.get then rethrows the failure to the caller as an
                            // ExecutionException.
                            SwingUtilities.invokeLater(() -> {
                                failed[0] = true;
                                if (checkpointHandler[0] != null) {
                                    statusLabel.setText(ApplyCheckpoint.this.getMessage(checkpointHandler[0], true));
                                    dialog.pack();
                                }else {
                                    statusLabel.setText(exception.getMessage());
                                    dialog.pack();
                                }
                                dialog.dispose();
                            });
                            CheckpointMetaWriter.updateStatus(handler.getHandlerName(), CheckpointStatus.FAILURE);
                            throw new RuntimeException(exception);
                        }
                        publish(i);
                    }
                    return null;
                }

                @Override
                protected void process(List<Integer> chunks) {
                    for (int val : chunks) {
                        progressBar.setValue(val);
                    }
                }

                @Override
                protected void done() {
                    try {
                        get();
                        statusLabel.setText("Restoration of checkpoints completed.");
                        progressBar.setValue(100);
                        Timer delayTimer = new Timer(2000, e -> dialog.dispose());
                        delayTimer.setRepeats(false);
                        delayTimer.start();
                        UpdateManager.getUi().installButton.setEnabled(true);
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        LOGGER.log(Level.SEVERE, "Error in background task ", cause);
                        UpdateManagerUI ui = UpdateManager.getUi();
                        // state 17: uninstallation in progress
                        if(UpdateManagerUtil.getState()!=17){
                            ui.installButton.setEnabled(false);
                            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                            dialog.dispose();
                            ui.closeInstallUI();
                            ui.browsePatchButton.setEnabled(true);
                            ui.exitButton.setEnabled(true);
                            ui.installButton.setEnabled(false);
                        }else {
                            ui.uninstallButton.setEnabled(false);
                            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                            dialog.dispose();
                            ui.closeUnInstallUI();
                            ui.exitButton.setEnabled(true);}
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        LOGGER.warning("Checkpoint restoration was interrupted.");
                        JOptionPane.showMessageDialog(dialog, "Checkpoint restoration was interrupted.", "Aborted", JOptionPane.WARNING_MESSAGE);
                        dialog.dispose();
                        }
                }
            };
            worker.execute();
            dialog.setVisible(true);
            // Rethrows a restore failure as an ExecutionException, which
            // invokeCheckpointRestoration wraps in a RuntimeException.
            worker.get();
        }else {
            for (int i = 1; i <= size; i++) {
                CheckpointHandler handler = handlerList.get(i - 1);
                String checkpointHandler = handler.getHandlerName().substring(handler.getHandlerName().lastIndexOf(".") + 1);
                String currentHandlerFilePath = CheckpointMetaWriter.getCheckpointPath(handler.getHandlerName());
                if (currentHandlerFilePath == null || currentHandlerFilePath.isEmpty()) {
                    throw new RuntimeException("Checkpoint file path not found for handler :: " + handler.getHandlerName());
                }
                p.put("checkpoint_file_path", currentHandlerFilePath);
                Properties properties = handler.getProperties();
                properties = properties == null ? new Properties() : properties;
                properties.putAll(p);
                properties.putAll(CheckpointMetaWriter.getMetaAsProps(handler.getHandlerName()));
                handler.setProperties(properties);
                try {
                    // The spinner only delays and displays: 15 frames at 100 ms add about 1.5 s
                    // before each restore. The percentage advances within the handler's slot; for
                    // example, handler 2 of 4 at frame 5 shows ((1 + 5/15) / 4) * 100 = 33.
                    char[] spinner = {'|', '/', '-', '\\'};
                    int spinnerIndex = 0;
                    int cycles = 15;
                    for (int j = 0; j < cycles; j++) {
                        int progress = (int) ((((double) (i - 1) + ((double) j / cycles)) / size) * 100);
                        ConsoleOut.print("\rRestoring  :: " + getMessage(checkpointHandler,false) + " " + spinner[spinnerIndex] + " | " + progress + "%");
                        Thread.sleep(100);
                        spinnerIndex = (spinnerIndex + 1) % spinner.length;
                    }
                    restoreCheckpoint(handler, classLoader);
                    LOGGER.log(Level.INFO, "Handler :: {0} restored successfully.", new Object[]{handler.getHandlerName()});
                } catch (Exception exception) {
                    if (!checkpointHandler.isEmpty()) {
                        ConsoleOut.println("\nError: " + getMessage(checkpointHandler,true) + " ");
                    }else
                        ConsoleOut.println("\nError: " + exception.getMessage() + " ");
                    CheckpointMetaWriter.updateStatus(handler.getHandlerName(), CheckpointStatus.FAILURE);
                    throw new RuntimeException(exception);
                }
            }
        }
    }

    /**
     * Maps the four built-in handler simple names to localized restore or failure messages. Any
     * other non-blank name is itself used as the lookup key, and null or blank input is returned
     * unchanged. The null guard matters because switching on a null String throws
     * NullPointerException.
     */
    private String getMessage(String checkpoint,boolean isFailure) {
        if(checkpoint!=null) {
            switch (checkpoint) {
                case "DBCheckpoint":
                    return isFailure ? CommonUtil.getString(MessageConstants.DB_CHECKPOINT_FAILURE.getMessage()) : CommonUtil.getString(MessageConstants.RESTORE_DB_CHECKPOINT.getMessage());
                case "UMAndJREHandler":
                    return isFailure ? CommonUtil.getString(MessageConstants.UM_JRE_CHECKPOINT_FAILURE.getMessage()) : CommonUtil.getString(MessageConstants.RESTORE_UM_JRE_CHECKPOINT.getMessage());
                case "InfXMLCheckpoint":
                    return isFailure ? CommonUtil.getString(MessageConstants.INF_SYSTEM_CHECKPOINT_FAILURE.getMessage()) : CommonUtil.getString(MessageConstants.RESTORE_INF_SYSTEM_CHECKPOINT.getMessage());
                case "FileSystemCheckpoint":
                    return isFailure ? CommonUtil.getString(MessageConstants.FILE_SYSTEM_CHECKPOINT_FAILURE.getMessage()) : CommonUtil.getString(MessageConstants.RESTORE_FILE_SYSTEM_CHECKPOINT.getMessage());
            }
        }
        return checkpoint != null && !checkpoint.trim().isEmpty() ? CommonUtil.getString(checkpoint) : checkpoint;
    }


    /**
     * Adds checkpoint_file_path and restore_location, the absolute home directory, to the handler
     * properties. It then instantiates the handler through the given loader and runs the validate,
     * restore and retry sequence. When the handler allows skipping on restore, any failure,
     * including a false result, becomes IGNORE and a normal return; otherwise it becomes FAILURE
     * and a RuntimeException.
     */
    private void restoreCheckpoint(CheckpointHandler appliedHandler, ClassLoader singleClassLoader){
        try{
            Properties properties = appliedHandler.getProperties();
            properties = properties == null ? new Properties() : properties;
            properties.put("checkpoint_file_path", CheckpointMetaWriter.getCheckpointPath(appliedHandler.getHandlerName()));
            String backupDir = Paths.get(UpdateManagerUtil.getHomeDirectory()).toAbsolutePath().toString();
            properties.put("restore_location",backupDir);
            appliedHandler.setProperties(properties);
            Class<?> checkpointClass = singleClassLoader.loadClass(appliedHandler.getHandlerName());
            Checkpoint checkpointInstance = (Checkpoint) checkpointClass.getDeclaredConstructor().newInstance();
            boolean checkpointControl = restoreCheckpoint(checkpointInstance, appliedHandler.getProperties(), appliedHandler.isSkipValidationOnRestore());
            if (!checkpointControl) {
                throw new RuntimeException("Error occurred while restoring the checkpoint during handler execution :: " + appliedHandler.getHandlerName());
            }
        }catch (Exception e){
            if( appliedHandler.isSkipValidationOnRestore()){
                CheckpointMetaWriter.updateStatus(appliedHandler.getHandlerName(), CheckpointStatus.IGNORE);
                return;
            }
            CheckpointMetaWriter.updateStatus(appliedHandler.getHandlerName(), CheckpointStatus.FAILURE);
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }



    /**
     * Returns true when a checkpoint problem may be bypassed and false when it must abort, and the
     * order of checks matters. Auto-upgrade runs return the configured flag without prompting. A
     * mandatory checkpoint is never bypassed. DISABLED_SILENTLY is accepted with a warning,
     * DISABLED_WITH_CONSENT asks the user, and any other mode falls through to true. NO sets
     * isForceAbort; closing the dialog or giving empty console input exits the JVM with status 1.
     */
    private boolean disableCheckpoint(String messageKey, String message, boolean disableInAuMode, CheckpointConfiguration.CheckpointMode checkpointMode) {
        if(UpdateManager.isInvokedFromAutoUpgrade()){
            return disableInAuMode;
        }
        if(isCheckpointMandatory){
            LOGGER.log(Level.SEVERE, "Checkpoint cannot be disabled due to it mentioned as mandatory.");
            return false;
        }
        if(checkpointMode== CheckpointConfiguration.CheckpointMode.DISABLED_SILENTLY){
            LOGGER.log(Level.WARNING, "Checkpoint was silently disabled. Error message: {0}", message);
            return true;
        }
        if(checkpointMode == CheckpointConfiguration.CheckpointMode.DISABLED_WITH_CONSENT){
            if (UpdateManager.isGUI()) {
                int res = JOptionPane.showConfirmDialog(null, CommonUtil.getString(messageKey,message), "Disable Checkpoint Consent",JOptionPane.YES_NO_OPTION);
                switch (res) {
                    case JOptionPane.YES_OPTION:
                        return true;
                    case JOptionPane.NO_OPTION:
                        isForceAbort = true;
                        return false;
                    default:
                        LOGGER.log(Level.SEVERE, "User closed or aborted the permission prompt. The UpdateManager process will be aborted.");
                        System.exit(1);
                }
            } else {
                ConsoleOut.println(CommonUtil.getString(messageKey,message));
                String consent = getUserConsoleInput();
                // Answers are compared ignoring case after the trim in getUserConsoleInput. Any
                // other non-blank answer prints a notice and asks again by recursion.
                if (consent.equalsIgnoreCase("N")) {
                    LOGGER.severe("Checkpoint will be disabled due to :: " + message);
                    isForceAbort = true;
                    return false;
                }
                else if (consent.equalsIgnoreCase("Y")) {
                    return true;
                }else if(!consent.trim().isEmpty()) {
                     LOGGER.log(Level.SEVERE, "Invalid user input occurred. Consent :: ", consent);
                     ConsoleOut.println(CommonUtil.getString("User.invalid.input", "Invalid user input occurred. Provide valid input."));
                     return disableCheckpoint(messageKey, message, disableInAuMode, checkpointMode);
                }else
                {
                    LOGGER.log(Level.SEVERE, "User closed or aborted the permission prompt. The UpdateManager process will be aborted.");
                    System.exit(1);
                }
            }
        }
        return true;
    }

    /**
     * Returns the trimmed next console line, or an empty string when reading fails. This includes
     * end of input, where readLine returns null and trim throws, so end of input leads to the exit
     * branch in disableCheckpoint.
     */
    private static String getUserConsoleInput(){
        String inpStr = "";
        try{
            inpStr = CONSOLE_READER.readLine().trim();
        }catch (Exception e)
        {
            ConsoleOut.println(e.getMessage());
        }
        return inpStr;
    }

    /**
     * Deletes every checkpoint whose metadata status is SUCCESS for the given context, using a
     * class-path loader over the extracted dependency jars, and then clears the checkpoint states.
     * contextName serves both as the context table key and as the contextDir folder.
     */
    void deleteCheckpoint(String contextName) {
        if(xmlData == null){
            xmlData = UpdateManagerUtil.getXmlData();
        }
        Set<CheckpointHandler> checkpointHandlerSet = xmlData.getContextTable().get(contextName).getCheckpointHandlers();
        checkpointHandlerSet = getRestoreHandlers(checkpointHandlerSet);
        if(checkpointHandlerSet.isEmpty()){
            LOGGER.log(Level.INFO,"No checkpoint handlers found.");
            return;
        }
        try(UpdateManagerClassLoader unifiedClassLoader = UpdateManagerClassLoader.getInstance(getCheckpointDependencyURLs(), true)){
            Thread.currentThread().setContextClassLoader(unifiedClassLoader);
            for(CheckpointHandler handler: checkpointHandlerSet){
                deleteCheckpointSetup(handler, contextName, unifiedClassLoader);
            }
        }catch (IOException e){
            throw new RuntimeException(e);
        }
        dropCheckpointStates(contextName);
    }

    /**
     * Unsets the checkpoint-related states and writes the remaining states to
     * Patch/<patchVersion>/<contextDir>/migrationStates.ser; a write failure is only logged.
     */
    private void dropCheckpointStates(String contextDir){
        StateKeeper.unset("CHECKPOINT_RESTORATION_ABRUPT_SHUTDOWN", "CHECKPOINT_TAKEN", "CHECKPOINT_RESTORATION_STARTED","DELETE_MODE", "ARCHIVE_PATH", "CHECKPOINT_MODE", "OLD_INF_XML_RESTORED", "CHECKPOINT_RESTORE_MODE");
        try {
            StateKeeper.writeToFile(Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", xmlData.getPatchVersion(), contextDir, "migrationStates.ser").toString());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to drop the checkpoint states due to :: ", e);
        }
    }


    /**
     * Calls the handler's delete with the common properties plus checkpoint_file_path, deleteMode
     * and retainCheckpoint. A handler with no recorded path counts as already deleted. The status
     * becomes DELETED, except that InfXMLCheckpoint is marked only during a direct uninstallation
     * (state 17 or restore mode UNINSTALLATION). Every exception is logged and swallowed, and true
     * is returned in every case.
     */
    private boolean deleteCheckpointSetup(CheckpointHandler handler, String contextDir, ClassLoader classLoader){
        try {
            Properties p = getCommonProps(contextDir);
            String checkpointFilePath = CheckpointMetaWriter.getCheckpointPath(handler.getHandlerName());
            if (checkpointFilePath == null || checkpointFilePath.trim().isEmpty()) {
                LOGGER.log(Level.WARNING, "Handler {0} checkpoint filePath is already deleted.", handler.getHandlerName());
                return true;
            }
            p.put("checkpoint_file_path", checkpointFilePath);
            // deleteMode comes from the delete-cause metadata, so callers record a cause with
            // appendMetaDataForDeleteCause before reaching this point.
            p.put("deleteMode", CheckpointUtil.getMetaDataForDeleteCause().name());
            // Stored as a Boolean object rather than a String, so Properties.getProperty returns
            // null for this key and readers must use get.
            p.put("retainCheckpoint", handler.isRetainCheckpoint());
            Properties properties = handler.getProperties();
            properties = properties == null ? new Properties() : properties;
            properties.putAll(p);
            p.putAll(CheckpointMetaWriter.getMetaAsProps(handler.getHandlerName()));
            handler.setProperties(properties);
            Class<?> checkpointClass = classLoader.loadClass(handler.getHandlerName());
            Checkpoint instance = (Checkpoint) checkpointClass.getDeclaredConstructor().newInstance();
            instance.delete(properties);
            boolean checkCheckPointDirectUninstallRestoreMode = false;
            if (StateKeeper.isSet("CHECKPOINT_RESTORE_MODE")) {
                checkCheckPointDirectUninstallRestoreMode = StateKeeper.getStateValue("CHECKPOINT_RESTORE_MODE").equalsIgnoreCase("UNINSTALLATION");
            }
            boolean isDirectUninstallation = UpdateManagerUtil.getState() == 17 || checkCheckPointDirectUninstallRestoreMode;
            if (isDirectUninstallation || !handler.getHandlerName().equalsIgnoreCase("com.zoho.update.checkpoint.handler.InfXMLCheckpoint")) {
                {
                    CheckpointMetaWriter.updateStatus(handler.getHandlerName(), CheckpointStatus.DELETED);
                }
            }
        } catch (Exception exception){
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return true;
    }

    /**
     * Builds a fresh Properties object on each call with the values every handler receives. mode
     * is "true" or "false" for GUI use. parentDialog holds a JDialog object and is added only when
     * a parent exists, and isHotSwappablePatch is added only for hot-swappable patch archives.
     */
    private Properties getCommonProps(String contextDir) {
        Properties p = new Properties();
        p.put("product", xmlData.getProductName());
        p.put("version", UpdateManager.getProductVersion(UpdateManager.getUpdateConfPath()));
        p.put("home", UpdateManagerUtil.getHomeDirectory());
        p.put("mode", String.valueOf(UpdateManager.isGUI()));
        p.put("patchversion", xmlData.getPatchVersion());
        p.put("context", contextDir);
        p.put("checkpointInvocation", "true");
        JDialog jd;
        if((jd = UpdateManagerUtil.getParent())!=null)
            p.put("parentDialog", jd);
        if(PatchesInfoHolder.isHotSwappablePatch(new File(UpdateManager.getPatchPath()).getName())){
            p.put("isHotSwappablePatch", "true");
        }
        return p;
    }

    /**
     * While the retryAttempt counter is below max-retry-attempt (default 5), asks a
     * RestoreRetryPolicy what to do: SKIP counts as success, RETRY calls restoreCheckpoint again,
     * ABORT returns false, and any other answer marks FAILURE and exits. The policy class comes
     * from restore.retry.policy.impl, defaults to DefaultRestoreRetryPolicy, and is resolved by
     * Class.forName with this class's loader. Otherwise false is returned; for example, with the
     * default of 5, the fifth failure raises the counter to 5 and returns false without asking.
     */
    @SuppressWarnings("unchecked")
    private boolean retryRestoreSupport(Exception lastException, Checkpoint instance, Properties properties, boolean isSkipRestore) throws NoSuchMethodException, IllegalAccessException, ClassNotFoundException, InstantiationException, InvocationTargetException {
        int maxRetry = Integer.parseInt(properties.getProperty("max-retry-attempt", "5"));
        String retryImpl = properties.getProperty("restore.retry.policy.impl", DefaultRestoreRetryPolicy.class.getName());
        // The counter is shared by every handler in a run, because only applyOrRestoreCheckpoint
        // resets it.
        int attempt = Integer.parseInt(System.getProperty("retryAttempt"));
        boolean isInvokedFromAU = UpdateManager.isInvokedFromAutoUpgrade();
        Class<?> retryClass = Class.forName(retryImpl);
        if (RestoreRetryPolicy.class.isAssignableFrom(retryClass)) {
            Object restoreRetryPolicy = retryClass.getDeclaredConstructor().newInstance();
            RestoreRetryPolicy handler = (RestoreRetryPolicy) restoreRetryPolicy;
            if (attempt < maxRetry) {
                RestoreRetryAction result = handler.retry(lastException, instance.getClass(), isInvokedFromAU);
                switch (result) {
                    case SKIP:
                        return true;
                    case RETRY:
                        return restoreCheckpoint(instance, properties, isSkipRestore);
                    case ABORT:
                        return  false;
                    default:
                        LOGGER.severe("User closed or aborted the re-try prompt. UpdateManager process will be halted.");
                        CheckpointMetaWriter.updateStatus(instance.getClass().getName(), CheckpointStatus.FAILURE);
                        System.exit(1);
                }
            }
        }
        return  false;
    }

    /**
     * Runs validateOnRestore, then restore. The status becomes RESTORED as soon as restore
     * returns, but true is returned only for SUCCESS. A failed validation throws unless skipping
     * is allowed, in which case the handler is marked IGNORE and true is returned. Any exception,
     * including that validation one, is caught below: with skipping allowed it becomes IGNORE and
     * true, and otherwise the retry counter is raised and the retry policy decides.
     */
    boolean restoreCheckpoint(Checkpoint instance, Properties properties, boolean isSkipRestore) throws NoSuchMethodException, IllegalAccessException, ClassNotFoundException, InstantiationException, InvocationTargetException {
        String className = instance.getClass().getName();
        try {
            boolean finalValue = instance.validateOnRestore(properties);
            if (finalValue) {
                MigrationResult outCome = instance.restore(properties);
                CheckpointMetaWriter.updateStatus(className, CheckpointStatus.RESTORED);
                return  outCome == MigrationResult.SUCCESS;
            } else if(!isSkipRestore){
                LOGGER.log(Level.SEVERE, "Exception occurred on checkpoint restoration :: {0}", className);
                throw new IllegalAccessException("Exception occurred from checkpoint validation " +" handler ::"+className);
            }else {
                LOGGER.log(Level.SEVERE, "Skip the checkpoint restoration due to validation failure from the class :: ", className);
                CheckpointMetaWriter.updateStatus(className, CheckpointStatus.IGNORE);
                return true;
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occurred on checkpoint handler :: {0}", className);
            LOGGER.log(Level.SEVERE, "Exception occurred while restoring checkpoint :: ", e);
            if(isSkipRestore){
                LOGGER.log(Level.SEVERE, "Skip the restoration for :: ", className);
                CheckpointMetaWriter.updateStatus(className, CheckpointStatus.IGNORE);
                return true;
            }else{
                // The counter lives in a system property so it persists through the recursion via
                // retryRestoreSupport; for example, after the third failure it goes from 2 to 3
                // before the policy is asked.
                System.setProperty("retryAttempt", "" + (Integer.parseInt(System.getProperty("retryAttempt", "0")) + 1));
                return retryRestoreSupport(e,instance,properties,isSkipRestore);
            }
        }
    }

    /**
     * Extracts every .jar entry whose name starts with dependentFolder/ from the patch zip into
     * Patch/<patchVersion>/<subProductName>. Each keeps its relative path with OS separators, and
     * the file URLs are returned in zip order. Directories and other entries are ignored, and an
     * existing jar is overwritten. subProductName must already be set by applyOrRestoreCheckpoint.
     */
    List<URL> extractAndGet(String dependentFolder, String patchPath) throws IOException {
        List<URL> jarList = new ArrayList<>();

        try (ZipFile zipFile = new ZipFile(patchPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            String patchVersion = xmlData.getPatchVersion();
            Path extractedPath = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", patchVersion, subProductName);

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith(dependentFolder + "/") && entry.getName().endsWith(".jar")) {
                    // A null result from the name conversion ends in a NullPointerException from
                    // requireNonNull.
                    Path jarPath = extractedPath.resolve(Objects.requireNonNull(CommonUtil.convertfilenameToOsFilename(entry.getName()) != null ? CommonUtil.convertfilenameToOsFilename(entry.getName()) : null));
                    Files.createDirectories(jarPath.getParent());
                    try (InputStream is = zipFile.getInputStream(entry)) {
                        writeFile(is, jarPath);
                    }
                    jarList.add(jarPath.toUri().toURL());
                }
            }
        }

        return jarList;
    }

    /**
     * Rejects any target that resolves outside the home directory, for example an entry name
     * containing ../ that climbs above it. It then copies the stream in 10,240-byte chunks. The
     * stream is closed here through the BufferedInputStream wrapper and again by the caller's try
     * block.
     */
    private void writeFile(InputStream zipStream, Path path) throws IOException {
        int BUFFER = 10240;
        byte[] data = new byte[BUFFER];
        if (!FileUtil.isFileWithinDirectory(path.toFile(), new File(UpdateManagerUtil.getHomeDirectory()))) {
            throw new IOException("The path \"" + path + "\" is outside home directory.");
        }
        Files.createDirectories(path.getParent());

        try (OutputStream fos = Files.newOutputStream(path); BufferedInputStream origin = new BufferedInputStream(zipStream, BUFFER)) {
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
        }
    }

    /**
     * Walks the checkpoint metadata array from last to first and keeps, in that order, each
     * configured handler whose entry has status SUCCESS, so the newest checkpoint is restored
     * first. Entries naming handlers outside the given set are dropped. For example, metadata [A
     * SUCCESS, B FAILURE, C SUCCESS] gives [C, A]. An error while reading is logged and returns
     * whatever was collected, which may be empty.
     */
    @SuppressWarnings("unchecked")
    static Set<CheckpointHandler> getRestoreHandlers(Set<CheckpointHandler> checkpointHandlers) {
        Set<CheckpointHandler> filteredHandlers = new LinkedHashSet<>();
        try {
            JSONArray executedHandlers = CheckpointMetaWriter.getMetaArray();
            // Index i from 0 to n-1 maps to n-1-i; for example, n = 3 visits 2, 1, 0.
            IntStream.range(0, executedHandlers.length())
                    .map(i -> executedHandlers.length() - 1 - i)
                    .mapToObj(executedHandlers::getJSONObject)
                    .filter(obj -> CheckpointStatus.SUCCESS.name().equalsIgnoreCase(obj.optString("status")))
                    .map(obj -> createAndCheckInstance(obj.getString("checkpoint.handler.name"), checkpointHandlers))
                    .filter(Objects::nonNull)
                    .forEach(filteredHandlers::add);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to retrieve restore handlers from checkpoint metadata file: {0}", e);
        }

        return filteredHandlers;
    }

    /**
     * Returns the configured handler whose name equals className exactly, or null when there is
     * none; the caller filters out the null.
     */
    private static CheckpointHandler createAndCheckInstance(String className, Set<CheckpointHandler> checkpointHandler) {
        try{
            for(CheckpointHandler handler: checkpointHandler) {
                if(handler.getHandlerName().equals(className)){
                    return handler;
                }
            }
            return null;
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Provided className :: {0} is not defined in mentioned checkpoint handlers :: {0} ",new Object[]{className, checkpointHandler});
            throw new RuntimeException(e);
        }
    }
}
