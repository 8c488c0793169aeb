// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the agent's entry points. The patch server and the agent's download and class-swap engine are not part of this build: no update is ever found and no patch is swapped in.
package com.zoho.delta.agent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeltaAgentUtil {

    /** The server's home folder. */
    public static String server_home = System.getProperty("server.home", System.getProperty("user.dir"));

    public static List<PatchInfo> checkForUpdates() {
        return new ArrayList<>();
    }

    public static void syncCertificatesAndPatches() {
    }

    /** Swaps the patches' classes into the running server; false, as this build cannot. */
    public static boolean hotSwapPatches(List<PatchInfo> patches) {
        return false;
    }

    public static String getSHA512Checksum(File file) throws IOException {
        return com.zoho.tools.util.FileUtil.getSHA512Checksum(file);
    }
}
