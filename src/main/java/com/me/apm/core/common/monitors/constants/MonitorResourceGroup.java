package com.me.apm.core.common.monitors.constants;

/**
 * Resource groups (categories) of monitor types.
 */
public enum MonitorResourceGroup {

    /**
     * valueOf and name() use these exact spellings, so renaming a constant breaks matching on the
     * stored string.
     */
    APP, SYS, SER, MS, CAM, VIR, NWD, EMO, URL, DBS, MOM, CLD, ERP
}
