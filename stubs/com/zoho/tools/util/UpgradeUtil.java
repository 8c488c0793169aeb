// Stand-in for the maker's update-tool library (com.zoho.tools): patch helpers: extracting a patch entry and reporting the install state.
package com.zoho.tools.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

public class UpgradeUtil {

    private static final Logger LOGGER = Logger.getLogger(UpgradeUtil.class.getName());

    /** Writes the current entry of the patch stream to the target file, creating its folders. */
    public static void extractFileFromPatch(InputStream entry, String targetPath) throws IOException {
        File target = new File(targetPath);
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.copy(entry, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reports a state of the patch installation. */
    public static void notifyStatus(String patchPath, Object patchData, Enum<?> state) {
        LOGGER.info("Patch " + patchPath + ": " + state);
    }

    /** Reports a state of the patch installation to the installer's tracker, keyed by the patch file's path. */
    public static void notifyStatus(java.nio.file.Path patchPath, Object patchData, Enum<?> state) {
        notifyStatus(patchPath.toString(), patchData, state);
        if (state instanceof com.adventnet.tools.update.installer.PatchInstallationState) {
            com.adventnet.tools.update.installer.PatchStateTracker.getInstance().onNotify(patchPath.toString(),
                    (com.adventnet.tools.update.installer.PatchInstallationState) state);
        }
    }
}
