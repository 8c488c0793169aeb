package com.adventnet.tools.update;

import java.util.List;

/**
 * What a patch's inf.xml says about it (read by {@link UpdateManagerUtil#getInfXmlData(String)}).
 */
public class XmlData {

    private List<String> hotSwapHandlerDependents;

    /** Entries of the patch file that hold the patch's HotSwapHandler classes; null when inf.xml names none. */
    public List<String> getHotSwapHandlerDependents() {
        return hotSwapHandlerDependents;
    }

    public void setHotSwapHandlerDependents(List<String> hotSwapHandlerDependents) {
        this.hotSwapHandlerDependents = hotSwapHandlerDependents;
    }
}
