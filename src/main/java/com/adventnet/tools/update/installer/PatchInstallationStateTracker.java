package com.adventnet.tools.update.installer;

/**
 * Told each state a patch's installation or revert passes through.
 */
public interface PatchInstallationStateTracker {

    /**
     * Each call names its patch, so one tracker can serve several.
     */
    void onNotify(String patchName, PatchInstallationState installationState);
}
