/*
 * Subclasses the delta agent's installer task; getDeferredDate passes its arguments straight to
 * the parent, so deferral dates follow the library.
 */
package com.adventnet.appmanager.delta;

import com.zoho.delta.agent.PatchInstallerTask;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;

public class APMPatchInstallerTask extends PatchInstallerTask {

    @Override
    protected LocalDateTime getDeferredDate(LocalDateTime minPatchValidity, SimpleDateFormat simpleDateFormat) {
        return super.getDeferredDate(minPatchValidity, simpleDateFormat);
    }
    
}
