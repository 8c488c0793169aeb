package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.PrePostProcessInterface;
import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.log.LoggingInitializer;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;
import com.zoho.tools.util.FileUtil;
import com.zoho.update.state.StateKeeper;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

/**
 * The patch installer. A patch file (.ppm) is a zip: its inf.xml describes it, and each other
 * entry is a file of the installation at the same path under the home directory. Installing backs
 * up the files the patch replaces under Patch/&lt;version&gt;/&lt;context&gt;/backup and notes the
 * files it adds, so that uninstalling (or a failed install) puts the installation back.
 */
public class UpdateManager {

    private static final Logger LOGGER = Logger.getLogger(UpdateManager.class.getName());

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); // No I18N
    private static final String ADDED_FILES = "addedFiles.txt"; // No I18N
    /** pre/post steps report success with 1 (see AppManagerPostInvocation). */
    private static final int PROCESS_SUCCESS = 1;

    /**
     * Starts true; main turns it off for -c or a headless JVM.
     */
    private static boolean gui = true;
    // No start in the tree runs the update manager from auto upgrade or to apply a container of patches: both stay off.
    private static boolean invokedFromAutoUpgrade;
    private static boolean invokedForAutoApplyOfPatches;
    private static String copPatchPath;
    private static String patchPath;
    private static String patchStartedTime;
    private static String patchEndedTime;
    private static boolean restartEnabled = true;
    /**
     * The command line as given, kept for RestartUM to start the next run with the same arguments.
     */
    private static String[] arguments = new String[0];
    /**
     * Relative to the home directory; -u replaces it.
     */
    static String updateConfPath = "conf"; // No I18N
    private static UpdateManagerUI ui;
    private static final UpdateState UPDATE_STATE = new UpdateState();
    private static final Hashtable<String, String> PRODUCT_STATS = new Hashtable<>();

    /**
     * Arguments: -c runs in the console; -u dir names the folder of update_conf.xml under the home
     * and -h dir the home (as the start scripts pass them); -language, -country, -fileName the
     * messages (as the launcher passes them; the messages are not localised here);
     * the rest is the plainest form: a patch file is installed, -uninstall version uninstalls an
     * installed patch version. Without -c a window lets the user pick a patch.
     */
    public static void main(String[] args) {
        // Cloned before parsing so the restart gets the original arguments.
        arguments = args.clone();
        String patchFile = null;
        String uninstallVersion = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-c")) { // No I18N
                gui = false;
            } else if (args[i].equalsIgnoreCase("-uninstall") && i + 1 < args.length) { // No I18N
                uninstallVersion = args[++i];
            } else if (args[i].equalsIgnoreCase("-u") && i + 1 < args.length) { // No I18N
                updateConfPath = args[++i];
            } else if (args[i].equalsIgnoreCase("-h") && i + 1 < args.length) { // No I18N
                UpdateManagerUtil.setHomeDirectory(Paths.get(args[++i]).toAbsolutePath().normalize().toString());
            } else if ((args[i].equalsIgnoreCase("-language") || args[i].equalsIgnoreCase("-country") // No I18N
                    || args[i].equalsIgnoreCase("-fileName")) && i + 1 < args.length) { // No I18N
                i++;
            } else if (!args[i].startsWith("-")) { // No I18N
                // Of several bare arguments the last one is the patch file.
                patchFile = args[i];
            }
        }
        // A headless JVM can't show the window, so it runs as with -c.
        if (gui && GraphicsEnvironment.isHeadless()) {
            gui = false;
        }
        // init runs before logging is set up, as the log's place depends on the home directory it
        // settles.
        init();
        try {
            LoggingInitializer.initLog(UpdateManagerUtil.getHomeDirectory(), getUpdateConfPath(), ""); // No I18N
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "The update manager's log could not be set up; logging goes on as before.", e); // No I18N
        }
        if (gui) {
            String initialPatch = patchFile;
            SwingUtilities.invokeLater(() -> {
                ui = new UpdateManagerUI(initialPatch);
                ui.setVisible(true);
            });
            // In GUI mode main returns at once; the visible window keeps the JVM alive, and no
            // exit status is set here.
            return;
        }
        boolean success;
        // -uninstall wins when a patch file is also given.
        if (uninstallVersion != null) {
            success = uninstall(uninstallVersion);
        } else if (patchFile != null) {
            success = install(patchFile);
        } else {
            ConsoleOut.println("Usage: UpdateManager [-c] [-u <conf dir>] [-h <home>] <patch file> | [-c] [-u <conf dir>] [-h <home>] -uninstall <patch version>"); // No I18N
            ConsoleOut.println("Installed patches: " + getInstalledPatchVersions()); // No I18N
            success = false;
        }
        // 0 on success, 1 on failure or when only the usage was printed.
        System.exit(success ? 0 : 1);
    }

    /** Sets the home directory (the working directory unless given) and the product's figures. */
    static void init() {
        String home = UpdateManagerUtil.getHomeDirectory();
        // "." is made absolute so later paths don't depend on how the home was given.
        if (home == null || home.equals(".")) { // No I18N
            UpdateManagerUtil.setHomeDirectory(Paths.get(System.getProperty("user.dir", ".")).toAbsolutePath().normalize().toString()); // No I18N
        }
        // String.valueOf stores the text "null" when update_conf.xml lacks the value.
        PRODUCT_STATS.put("product.version", String.valueOf(getProductVersion(getUpdateConfPath()))); // No I18N
        PRODUCT_STATS.put("sub.product.name", String.valueOf(getSubProductName(getUpdateConfPath()))); // No I18N
    }

    static void setUi(UpdateManagerUI window) {
        ui = window;
    }

    /** Installs the patch file; false (after putting the installation back) when it fails. */
    static boolean install(String patchFile) {
        // Absolute and normalised so the recorded patch path is the same whatever the working
        // directory.
        Path patch = Paths.get(patchFile).toAbsolutePath().normalize();
        patchPath = patch.toString();
        patchStartedTime = LocalDateTime.now().format(TIME_FORMAT);
        UpdateManagerUtil.setState(UpdateManagerUtil.INSTALL);
        PatchStateTracker tracker = PatchStateTracker.getInstance();
        XmlData xmlData;
        try {
            xmlData = UpdateManagerUtil.getInfXmlData(patchPath);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to read the patch " + patchPath, e); // No I18N
            show("The patch " + patchPath + " can't be read: " + e.getMessage()); // No I18N
            return false;
        }
        // A version is needed for the Patch/<version> folder and the installed check.
        if (xmlData.getPatchVersion() == null) {
            show("The patch " + patchPath + " names no patch version."); // No I18N
            return false;
        }
        String version = xmlData.getPatchVersion();
        // Refused before anything is changed; versions count as installed per
        // Patch/patchStatus.json.
        if (getInstalledPatchVersions().contains(version)) {
            show("The patch version " + version + " is already installed."); // No I18N
            return false;
        }
        // Set before any step runs, as RestartUM reads the version from it.
        UpdateManagerUtil.setXmlData(xmlData);
        String home = UpdateManagerUtil.getHomeDirectory();
        String context = getSubProductName(getUpdateConfPath());
        Path versionDir = Paths.get(home, "Patch", version); // No I18N
        // Without a sub product in update_conf.xml the files go under a context folder named
        // default.
        Path contextDir = versionDir.resolve(context == null ? "default" : context); // No I18N
        List<String> replaced = new ArrayList<>();
        List<String> added = new ArrayList<>();
        try {
            Files.createDirectories(contextDir);
            // Loaded before any step runs and written back only when the install succeeds.
            StateKeeper.loadFromFile(contextDir.resolve("migrationStates.ser").toString()); // No I18N
            // Consent is asked before anything of the installation is changed.
            EULAUtils.getConsentForEULA(patchPath, null);
            // The checkpoint is taken only when the patch holds data for this context.
            if (context != null && xmlData.getContextTable().get(context) != null) {
                new ApplyCheckpoint().applyOrRestoreCheckpoint(xmlData, "install", patch, context); // No I18N
            }
            // Pre steps run before any backup; if one fails, no file has been touched and nothing
            // is restored.
            runProcessors(xmlData, context, true, true, contextDir);
            tracker.onNotify(patchPath, PatchInstallationState.FILE_BACKUP_STARTED);
            try (ZipFile zip = new ZipFile(patchPath)) {
                // Every entry's path is checked here, before any backup or write, so one bad entry
                // aborts before any installation file is written.
                List<ZipEntry> entries = getFileEntries(zip);
                for (ZipEntry entry : entries) {
                    Path target = toHomePath(entry.getName());
                    // An existing file is backed up and later copied back; a new one is noted and
                    // later deleted.
                    if (Files.exists(target)) {
                        Path backup = contextDir.resolve("backup").resolve(entry.getName()).normalize(); // No I18N
                        Files.createDirectories(backup.getParent());
                        Files.copy(target, backup, StandardCopyOption.REPLACE_EXISTING);
                        replaced.add(entry.getName());
                    } else {
                        added.add(entry.getName());
                    }
                }
                // Written before extraction, so uninstall can later find and delete the added
                // files.
                Files.write(contextDir.resolve(ADDED_FILES), added, StandardCharsets.UTF_8);
                try (InputStream in = zip.getInputStream(zip.getEntry("inf.xml"))) { // No I18N
                    // Kept under Patch/<version>, not the context folder: uninstall reads the
                    // patch's description from there.
                    Files.copy(in, versionDir.resolve("inf.xml"), StandardCopyOption.REPLACE_EXISTING); // No I18N
                }
                tracker.onNotify(patchPath, PatchInstallationState.FILE_UPDATE_STARTED);
                for (ZipEntry entry : entries) {
                    if (gui) {
                        InstallProgress.getInstance().setFileLabelText("Updating " + entry.getName()); // No I18N
                    }
                    Unzipper.extractPatches(zip.getInputStream(entry), toHomePath(entry.getName()).toString());
                }
            }
            // Post steps run after all files are in place; a failure there puts the files back
            // too.
            runProcessors(xmlData, context, false, true, contextDir);
            tracker.onNotify(patchPath, PatchInstallationState.PATCH_INSTALLATION_COMPLETED);
            tracker.writeStatusFile(patchPath, UpdateManagerUtil.getTotalPatchesCount());
            // Saved only on success; after a failed install the file keeps what it held before.
            StateKeeper.writeToFile(contextDir.resolve("migrationStates.ser").toString()); // No I18N
            UpdateManagerUtil.audit("Patch " + version + " installed from " + patchPath); // No I18N
            show("The patch " + version + " is installed."); // No I18N
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Installing the patch " + patchPath + " failed", e); // No I18N
            tracker.onNotify(patchPath, PatchInstallationState.FILE_UPDATE_FAILED);
            // Restores whatever was backed up or noted as added so far; the lists are empty when a
            // pre step failed.
            boolean restored = restoreFiles(contextDir, replaced, added);
            tracker.onNotify(patchPath, restored ? PatchInstallationState.FILE_RESTORE_COMPLETED : PatchInstallationState.FILE_RESTORE_FAILED);
            tracker.onNotify(patchPath, PatchInstallationState.PATCH_INSTALLATION_FAILED);
            tracker.writeStatusFile(patchPath, UpdateManagerUtil.getTotalPatchesCount());
            UpdateManagerUtil.audit("Patch " + version + " failed to install: " + e.getMessage()); // No I18N
            show("Installing the patch " + version + " failed: " + e.getMessage()); // No I18N
            return false;
        }
    }

    /** Uninstalls an installed patch version: its files are put back as they were before it. */
    static boolean uninstall(String version) {
        String home = UpdateManagerUtil.getHomeDirectory();
        UpdateManagerUtil.setState(UpdateManagerUtil.UNINSTALL);
        patchStartedTime = LocalDateTime.now().format(TIME_FORMAT);
        // Only a version with a successful Install entry in Patch/patchStatus.json can be
        // uninstalled.
        JSONObject installed = getInstalledPatches().get(version);
        if (installed == null) {
            show("The patch version " + version + " is not installed."); // No I18N
            return false;
        }
        Path versionDir = Paths.get(home, "Patch", version); // No I18N
        // The copy of inf.xml saved by install; without it the steps and context can't be known.
        XmlData xmlData = UpdateManagerUtil.getXmlData(versionDir.resolve("inf.xml")); // No I18N
        if (xmlData == null) {
            show("The description of the patch version " + version + " is missing under " + versionDir); // No I18N
            return false;
        }
        UpdateManagerUtil.setXmlData(xmlData);
        // Falls back to the version folder when the status entry holds no patch file path.
        patchPath = installed.optString("patch_file_path", versionDir.toString()); // No I18N
        String context = getSubProductName(getUpdateConfPath());
        Path contextDir = versionDir.resolve(context == null ? "default" : context); // No I18N
        PatchStateTracker tracker = PatchStateTracker.getInstance();
        try {
            // Revert order mirrors install: pre steps, then files, then post steps.
            runProcessors(xmlData, context, true, false, contextDir);
            Path backup = contextDir.resolve("backup"); // No I18N
            List<String> replaced = new ArrayList<>();
            // The replaced files are rebuilt from the backup tree, since install writes no list of
            // them.
            if (Files.isDirectory(backup)) {
                try (java.util.stream.Stream<Path> files = Files.walk(backup)) {
                    // Separators become '/' to match entry names, e.g. lib\a.jar on Windows
                    // becomes lib/a.jar.
                    files.filter(Files::isRegularFile).forEach(f -> replaced.add(backup.relativize(f).toString().replace(File.separatorChar, '/')));
                }
            }
            Path addedFile = contextDir.resolve(ADDED_FILES);
            // A missing list means no file was added.
            List<String> added = Files.exists(addedFile) ? Files.readAllLines(addedFile, StandardCharsets.UTF_8) : new ArrayList<>();
            if (!restoreFiles(contextDir, replaced, added)) {
                // A partial restore counts as a failed uninstall, so the post steps are not run.
                throw new IOException("The files of the patch could not all be put back."); // No I18N
            }
            tracker.onNotify(patchPath, PatchInstallationState.FILE_REVERT_COMPLETED);
            runProcessors(xmlData, context, false, false, contextDir);
            tracker.onNotify(patchPath, PatchInstallationState.PATCH_REVERT_COMPLETED);
            tracker.writeStatusFile(patchPath, UpdateManagerUtil.getTotalPatchesCount());
            UpdateManagerUtil.audit("Patch " + version + " uninstalled"); // No I18N
            show("The patch " + version + " is uninstalled."); // No I18N
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Uninstalling the patch " + version + " failed", e); // No I18N
            tracker.onNotify(patchPath, PatchInstallationState.FILE_REVERT_FAILED);
            tracker.onNotify(patchPath, PatchInstallationState.PATCH_REVERT_FAILED);
            tracker.writeStatusFile(patchPath, UpdateManagerUtil.getTotalPatchesCount());
            show("Uninstalling the patch " + version + " failed: " + e.getMessage()); // No I18N
            return false;
        }
    }

    /** The file entries of a patch: all but inf.xml and the folders the update manager itself reads. */
    private static List<ZipEntry> getFileEntries(ZipFile zip) throws IOException {
        List<ZipEntry> entries = new ArrayList<>();
        Enumeration<? extends ZipEntry> all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry entry = all.nextElement();
            String name = entry.getName();
            // Skipped entries are never backed up or written to the home directory.
            if (entry.isDirectory() || name.equals("inf.xml") || name.startsWith("checkpointDependencies/")) { // No I18N
                continue;
            }
            // Called for its check only: an entry leading outside the home throws and the whole
            // patch is refused.
            toHomePath(name);
            entries.add(entry);
        }
        return entries;
    }

    /** The file under the home directory that a patch entry stands for; entries leading outside it are refused. */
    private static Path toHomePath(String entryName) throws IOException {
        Path home = Paths.get(UpdateManagerUtil.getHomeDirectory());
        // normalize folds away '..', e.g. home /opt/app with entry ../x gives /opt/x, which is
        // then refused.
        Path target = home.resolve(entryName).normalize();
        if (!FileUtil.isFileWithinDirectory(target.toFile(), home.toFile())) {
            throw new IOException("The patch entry \"" + entryName + "\" is outside the home directory."); // No I18N
        }
        return target;
    }

    /** Copies the backed up files back and deletes the added ones; false when one of them fails. */
    private static boolean restoreFiles(Path contextDir, List<String> replaced, List<String> added) {
        boolean restored = true;
        // Goes on after a failure so that as much as possible is put back; the result tells
        // whether all was.
        for (String name : replaced) {
            try {
                Files.copy(contextDir.resolve("backup").resolve(name), toHomePath(name), StandardCopyOption.REPLACE_EXISTING); // No I18N
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Unable to restore " + name, e); // No I18N
                restored = false;
            }
        }
        for (String name : added) {
            // A blank name would resolve to the home directory itself, so blank lines of the list
            // are skipped.
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                // deleteIfExists, as a file noted as added may not have been written before the
                // failure.
                Files.deleteIfExists(toHomePath(name));
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Unable to delete " + name, e); // No I18N
                restored = false;
            }
        }
        return restored;
    }

    /**
     * Runs the context's pre (before the files) or post (after) steps; install or revert. A step
     * that does not report success stops the run with its error message.
     */
    private static void runProcessors(XmlData xmlData, String context, boolean pre, boolean install, Path contextDir) throws Exception {
        UpdateData data = context == null ? null : xmlData.getContextTable().get(context);
        // No sub product, or no data for it in the patch: no steps to run.
        if (data == null) {
            return;
        }
        Properties props = new Properties();
        props.setProperty("home", UpdateManagerUtil.getHomeDirectory()); // No I18N
        // install has refused a patch without a version, so there this is never given null.
        props.setProperty("patchversion", xmlData.getPatchVersion()); // No I18N
        props.setProperty("context", context); // No I18N
        props.setProperty("mode", String.valueOf(gui)); // No I18N
        // Steps run in their listed order; the first failure stops the rest.
        for (String className : pre ? data.getPreProcessors() : data.getPostProcessors()) {
            UPDATE_STATE.currentPrePostClassInProgress = className;
            try {
                // Loaded by name and built with its no-argument constructor, a new instance each
                // time.
                PrePostProcessInterface step = (PrePostProcessInterface) Class.forName(className).getDeclaredConstructor().newInstance();
                int result = install ? step.install(props) : step.revert(props);
                // Only 1 is success; 0 or any other value stops the run.
                if (result != PROCESS_SUCCESS) {
                    throw new Exception(className + ": " + step.getErrorMsg());
                }
            } finally {
                // Cleared even when the step throws, so it is null between steps.
                UPDATE_STATE.currentPrePostClassInProgress = null;
            }
        }
    }

    /** The installed patch versions (their entry in Patch/patchStatus.json is a successful install), by version. */
    private static Hashtable<String, JSONObject> getInstalledPatches() {
        Hashtable<String, JSONObject> installed = new Hashtable<>();
        Path statusFile = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "patchStatus.json"); // No I18N
        try {
            if (Files.exists(statusFile)) {
                String json = new String(Files.readAllBytes(statusFile), StandardCharsets.UTF_8);
                // A missing or blank file means no patch is installed.
                if (!json.trim().isEmpty()) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject status = array.getJSONObject(i);
                        if ("Install".equalsIgnoreCase(status.optString("patch_action")) // No I18N
                                && "PATCH_INSTALLATION_SUCCESS".equalsIgnoreCase(status.optString("patch_apply_status"))) { // No I18N
                            // Later entries for the same version replace earlier ones.
                            installed.put(status.optString("patch_version"), status); // No I18N
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to read " + statusFile, e); // No I18N
        }
        return installed;
    }

    /** The installed patch versions in the order of Patch/patchStatus.json, oldest first. */
    private static List<String> getInstalledPatchVersions() {
        List<String> versions = new ArrayList<>();
        Path statusFile = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", "patchStatus.json"); // No I18N
        if (Files.exists(statusFile)) {
            Hashtable<String, JSONObject> installed = getInstalledPatches();
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(statusFile), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    String version = array.getJSONObject(i).optString("patch_version"); // No I18N
                    // Kept in order of first appearance, each version once.
                    if (installed.containsKey(version) && !versions.contains(version)) {
                        versions.add(version);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to read " + statusFile, e); // No I18N
            }
        }
        return versions;
    }

    private static void show(String message) {
        LOGGER.info(message);
        // In GUI mode a message before the window exists is only logged.
        if (gui) {
            if (ui != null) {
                ui.showMessage(message);
            }
        } else {
            ConsoleOut.println(message);
        }
    }

    private static Properties getGeneralProps(String confPath) {
        // update_conf.xml is parsed anew on every call.
        return new UpdateManagerParser(UpdateManagerUtil.getHomeDirectory() + File.separator + confPath + File.separator + "update_conf.xml").getGeneralProps(); // No I18N
    }

    /** The folder, under the home directory, that holds update_conf.xml. */
    public static String getUpdateConfPath() {
        return updateConfPath;
    }

    /** The product's sub product (the context of the patches it takes), from update_conf.xml. */
    public static String getSubProductName(String confPath) {
        return getGeneralProps(confPath).getProperty("SubProductName"); // No I18N
    }

    public static String getEdition(String confPath) {
        return getGeneralProps(confPath).getProperty("Edition"); // No I18N
    }

    public static String getProductVersion(String confPath) {
        return getGeneralProps(confPath).getProperty("ProductVersion"); // No I18N
    }

    /** The last installed patch version; null when none is. */
    public static String getCurrentServicePackVersion() {
        List<String> versions = getInstalledPatchVersions();
        // Last in file order, not the highest version number.
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    public static boolean isGUI() {
        return gui;
    }

    public static boolean isInvokedFromAutoUpgrade() {
        return invokedFromAutoUpgrade;
    }

    public static boolean isInvokedForAutoApplyOfPatches() {
        return invokedForAutoApplyOfPatches;
    }

    public static String getCOPPatchPath() {
        return copPatchPath;
    }

    /** The patch file being installed or uninstalled. */
    public static String getPatchPath() {
        return patchPath;
    }

    public static String getPatchStartedTime() {
        return patchStartedTime;
    }

    public static String getPatchEndedTime() {
        return patchEndedTime;
    }

    public static void setPatchEndDateTime(LocalDateTime endTime) {
        // Kept as text in the same format as the start time.
        patchEndedTime = endTime.format(TIME_FORMAT);
    }

    public static Hashtable<String, String> getProductStats() {
        return PRODUCT_STATS;
    }

    public static UpdateManagerUI getUi() {
        return ui;
    }

    public static UpdateState getUpdateState() {
        return UPDATE_STATE;
    }

    static boolean isRestartEnabled() {
        return restartEnabled;
    }

    /** After a restart has done its work, no further restart is asked for in this run. */
    public static void turnOffRestartFlag() {
        restartEnabled = false;
    }

    static String[] getArguments() {
        // A copy, so callers can't change what the restart passes on.
        return arguments.clone();
    }

    /** What the installer is doing right now. */
    public static class UpdateState {

        /**
         * volatile so another thread reading it sees the current step.
         */
        private volatile String currentPrePostClassInProgress;

        /** The pre or post step class running now; null between steps. */
        public String getCurrentPrePostClassInProgress() {
            return currentPrePostClassInProgress;
        }
    }
}
