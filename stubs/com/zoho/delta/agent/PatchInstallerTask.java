// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the scheduled installation of a downloaded patch.
package com.zoho.delta.agent;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;

public abstract class PatchInstallerTask {

    /** The time the installation may be put off to: the end of the shortest patch validity. */
    protected LocalDateTime getDeferredDate(LocalDateTime minPatchValidity, SimpleDateFormat simpleDateFormat) {
        return minPatchValidity;
    }
}
