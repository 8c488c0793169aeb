// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the patch's own pre/post hooks, which a patch brings along; this build has none.
package com.zoho.delta.agent;

import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.HotSwapHandler;

/**
 * The handler used when a patch brings no hooks of its own: it allows no hot-swap upgrade,
 * so the agent skips the pre/post steps, and its hooks do nothing.
 */
public class HotSwapHandlerImpl implements HotSwapHandler {

    @Override
    public boolean allowPatchUpgrade(XmlData infXmlData) {
        return false;
    }

    @Override
    public void preInvoke() {
    }

    @Override
    public void postInvoke() {
    }

    @Override
    public void revertPreInvoke(Throwable cause) {
    }

    @Override
    public void revertPostInvoke(Throwable cause) {
    }
}
