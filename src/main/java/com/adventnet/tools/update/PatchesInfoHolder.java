package com.adventnet.tools.update;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds what was read of each patch file's inf.xml in this run, by the patch file's name.
 */
public class PatchesInfoHolder {

    /**
     * Keyed by file name only: two patches with the same name in different folders share one
     * entry, and the last one read wins.
     */
    private static final Map<String, XmlData> PATCHES = new ConcurrentHashMap<>();

    static void put(String patchFilePath, XmlData xmlData) {
        PATCHES.put(new File(patchFilePath).getName(), xmlData);
    }

    /** Whether the patch of this file name, read in this run, names HotSwapHandler classes. */
    public static boolean isHotSwappablePatch(String patchFileName) {
        // Null is checked first because ConcurrentHashMap rejects null keys.
        XmlData xmlData = patchFileName == null ? null : PATCHES.get(patchFileName);
        return xmlData != null && xmlData.getHotSwapHandlerDependents() != null
                && !xmlData.getHotSwapHandlerDependents().isEmpty();
    }
}
