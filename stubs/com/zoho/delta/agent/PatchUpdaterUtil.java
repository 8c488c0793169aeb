// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): patch checks.
package com.zoho.delta.agent;

import java.io.File;

public class PatchUpdaterUtil {

    /** Whether the patch can be swapped into the running server; never, as this build has no class-swap engine. */
    public static boolean isHotSwappable(File patch) {
        return false;
    }
}
