package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * The integrated products whose replies the shared models (custom fields, choices) read.
 */
public enum Integration {
    /**
     * valueOf is case-sensitive, so only "ServiceNow" matches this constant.
     */
    ServiceNow
}
