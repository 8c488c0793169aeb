// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the patch's own pre/post hooks, which a patch brings along; this build has none.
package com.zoho.delta.agent;

public class HotSwapHandlerImpl {
}
