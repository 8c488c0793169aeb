/*
 * Describes the product to the versioning library: a fixed name, the current build number as its
 * version, version comparison passed to the utility's build comparison, and a null patch type for
 * every version.
 */
package com.adventnet.appmanager.delta;

import com.zoho.versioning.Component;
import com.zoho.versioning.PatchType;

public class APMComponentImpl implements Component {

    @Override
    public int compare(String currentVersion, String patchVersion) {
        return APMDeltaAgentUtil.compareBuild(currentVersion, patchVersion);
    }

    @Override
    public PatchType getPatchType(String version) {
        return null;
    }

    @Override
    public String name() {
        return "AdventNet CalvoDex Applications Manager";
    }

    @Override
    public String version() {
        return APMDeltaAgentUtil.getBuildNumber(); 
    }

}
