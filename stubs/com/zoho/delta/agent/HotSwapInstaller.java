// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the installer of a swapped patch, which leaves a work folder under the server home.
package com.zoho.delta.agent;

import java.io.File;
import java.io.IOException;

import com.zoho.tools.util.FileUtil;

public class HotSwapInstaller {

    private final File workDir;

    public HotSwapInstaller(String serverHome, File patchFile) {
        this.workDir = new File(serverHome, "patches" + File.separator + "hotswap" + File.separator + patchFile.getName());
    }

    /** Removes the installer's work folder for the patch. */
    public void cleanup() throws IOException {
        FileUtil.deleteFiles(workDir.getPath());
    }
}
