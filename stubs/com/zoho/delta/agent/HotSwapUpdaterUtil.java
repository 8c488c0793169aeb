// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): loading swapped classes. This build has no class-swap engine, so both calls fail.
package com.zoho.delta.agent;

import java.nio.file.Path;

public class HotSwapUpdaterUtil {

    public static void loadPatches(Path hotswapDirectory) {
        throw new UnsupportedOperationException("Class hot swap is not available");
    }

    public static void loadOriginalClasses(Path hotswapDirectory, String[] classNames) {
        throw new UnsupportedOperationException("Class hot swap is not available");
    }
}
