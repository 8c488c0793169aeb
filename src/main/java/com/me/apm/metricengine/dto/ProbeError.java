/*
 * Pairs an int probe id with a free-text reason.
 */
package com.me.apm.metricengine.dto;

/**
 * Represents an error reported for a probe.
 */
public class ProbeError {

    private int probeId;
    private String reason;

    /**
     * Leaves probeId at 0 and reason null until the setters run.
     */
    public ProbeError() {}

    public ProbeError(int probeId, String reason) {
        this.probeId = probeId;
        this.reason = reason;
    }

    public int getProbeId() {
        return probeId;
    }

    public void setProbeId(int probeId) {
        this.probeId = probeId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // The reason is written inside quotes, so a null reason prints as the text null between
        // the quotes.
        return "ProbeError{probeId=" + probeId + ", reason='" + reason + "'}";
    }
}
