// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the product's choice of the patches it accepts.
package com.zoho.delta.agent;

import java.util.List;

public interface PatchInfoValidator {

    List<PatchInfo> getValidPatches(List<PatchInfo> patchInfo);
}
