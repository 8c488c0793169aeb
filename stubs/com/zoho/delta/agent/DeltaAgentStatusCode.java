// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the status codes the agent reports.
package com.zoho.delta.agent;

public enum DeltaAgentStatusCode {
    DELTA_AGENT_PRE_START_EVENT, TIMERTASK_PRE_INIT_EVENT, PENDING_PATCH_INSTALLATION, UP_TO_DATE, SHORTEST_PATH,
    PATCH_DOWNLOADED, PATCH_INTEGRITY_VERIFIED, PATCH_HOTSWAP_ATTEMPT_SKIPPED, PATCH_INSTALLATION_ABORTED,
    RESOURCE_NOT_REACHABLE, PATCH_HOTSWAP_FAILED, PATCH_HOTSWAP_SUCCESS, POST_HOTSWAP;

    /** The code as it travels in a PatchStatus. */
    public String get() {
        return name();
    }
}
