/*
 * Holds when an action may run relative to business hours and which business-hour definition
 * applies, with the timing defaulting to "duringBH".
 */
package com.me.apm.actions.api.v3.model;

public class ActionBHConfig {

    private String executeWhen = "duringBH";
    private Long businessHourId;

    public String getExecuteWhen() {
        return executeWhen;
    }

    public void setExecuteWhen(String executeWhen) {
        this.executeWhen = executeWhen;
    }

    /**
     * Maps a numeric flag to the string form: 0 gives "outsideBH", and every other value,
     * negatives included, gives "duringBH". For example, 1 gives "duringBH" and 0 gives
     * "outsideBH".
     */
    public void setExecuteWhen(int executeWhen) {
        this.executeWhen = executeWhen == 0 ? "outsideBH" : "duringBH";
    }

    public Long getBusinessHourId() {
        return businessHourId;
    }

    public void setBusinessHourId(Long businessHourId) {
        this.businessHourId = businessHourId;
    }
}
