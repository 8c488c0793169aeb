package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.tools.util.OSCheckUtil;

/**
 * Restarts the update manager: what the run has still to do is written to
 * Patch/&lt;version&gt;/&lt;context&gt;/running_patch_info.json, the file changes staged for the
 * restart (bin/fileUpdate.sh or .bat) are run, and the update manager is started again with the
 * same arguments.
 */
public class RestartUM {

    private static final Logger LOGGER = Logger.getLogger(RestartUM.class.getName());

    /** Restarts unless the restart flag was turned off in this run. */
    public static void restartIfEnabled(RunningPatchInfo info) {
        // No code turns the flag back on, so after turnOffRestartFlag this only logs.
        if (!UpdateManager.isRestartEnabled()) {
            LOGGER.log(Level.INFO, "Restart is turned off in this run; the update manager goes on without it."); // No I18N
            return;
        }
        restart(info);
    }

    public static void restart(RunningPatchInfo info) {
        String home = UpdateManagerUtil.getHomeDirectory();
        try {
            // Needs the patch's XmlData set first, as install and uninstall do.
            String version = UpdateManagerUtil.getXmlData().getPatchVersion();
            Path infoFile = Paths.get(home, "Patch", version, UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()), "running_patch_info.json"); // No I18N
            Files.createDirectories(infoFile.getParent());
            // Written before the staged changes run, so what is left to do is on disk even if the
            // script or the restart fails.
            info.writeAsJSON(infoFile.toString());
            PatchStateTracker.getInstance().writeStatusFile(UpdateManager.getPatchPath(), UpdateManagerUtil.getTotalPatchesCount());
            boolean windows = OSCheckUtil.isWindowsPlatform();
            Path script = Paths.get(home, "bin", "fileUpdate." + (windows ? "bat" : "sh")); // No I18N
            if (Files.exists(script)) {
                List<String> command = windows ? Arrays.asList("cmd", "/c", script.toString()) : Arrays.asList("sh", script.toString()); // No I18N
                // waitFor lets the staged changes finish before the new process starts; their exit
                // code is only logged.
                int exit = new ProcessBuilder(command).directory(new File(home)).inheritIO().start().waitFor();
                LOGGER.log(Level.INFO, "{0} ended with {1}", new Object[]{script, exit}); // No I18N
            }
            List<String> command = new ArrayList<>();
            // Same JRE, class path and original arguments, so the new run starts as this one did.
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString()); // No I18N
            command.add("-cp"); // No I18N
            command.add(System.getProperty("java.class.path")); // No I18N
            command.add(UpdateManager.class.getName());
            command.addAll(Arrays.asList(UpdateManager.getArguments()));
            LOGGER.log(Level.INFO, "Restarting the update manager: {0}", command); // No I18N
            new ProcessBuilder(command).directory(new File(home)).inheritIO().start();
        } catch (IOException e) {
            throw new RuntimeException("Unable to restart the update manager", e); // No I18N
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while restarting the update manager", e); // No I18N
        }
        // Reached only once the new process has started; on any failure the RuntimeException is
        // thrown instead.
        System.exit(0);
    }
}
