package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.XmlData;

/**
 * Hooks a hot-swappable patch brings along: run before and after its classes are swapped in,
 * and undone in reverse order when a step fails or the patch is reverted.
 */
public interface HotSwapHandler {

    /** Whether the patch described by its inf.xml may be applied on this installation. */
    boolean allowPatchUpgrade(XmlData infXmlData) throws Exception;

    /**
     * Runs before the classes are swapped in; if it throws, revertPreInvoke gets the cause.
     */
    void preInvoke() throws Exception;

    /**
     * Runs after the swap; undone by revertPostInvoke before revertPreInvoke.
     */
    void postInvoke() throws Exception;

    /** @param cause what made the step fail, or null when the patch is reverted */
    void revertPreInvoke(Throwable cause) throws Exception;

    /** @param cause what made the step fail, or null when the patch is reverted */
    void revertPostInvoke(Throwable cause) throws Exception;
}
