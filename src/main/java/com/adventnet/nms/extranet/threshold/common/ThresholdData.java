package com.adventnet.nms.extranet.threshold.common;

import com.adventnet.nms.poll.ThresholdObject;

/**
 * A named threshold as the application status pollers see it: its type and, for a severity, the value at
 * which it fires (-1 when the threshold is not of that severity).
 */
public class ThresholdData {
    private final ThresholdObject threshold;

    public ThresholdData(ThresholdObject threshold) {
        this.threshold = threshold;
    }

    public String getThresholdType() {
        return threshold.getThresholdType();
    }

    public int getThresholdValue(int severity) {
        // Only the threshold's own severity gives its value; every other severity gives -1, as
        // does a threshold value that is itself -1.
        return threshold.getSeverity() == severity ? (int) threshold.getThresholdValue() : -1;
    }
}
