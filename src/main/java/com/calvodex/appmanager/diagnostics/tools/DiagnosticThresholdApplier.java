/*
 * Turns numeric readings into a severity, requiring a condition to hold on several consecutive
 * polls before reporting it. One shared instance keeps, per diagnostic name, how many consecutive
 * polls have matched; a non-match or an immediate report clears that count. Helpers compare
 * numbers by condition code and strings by pattern code.
 */
package com.calvodex.appmanager.diagnostics.tools;

import java.util.concurrent.ConcurrentHashMap;

public class DiagnosticThresholdApplier {

    private static DiagnosticThresholdApplier threshApplier = null;
    /**
     * Keyed only by diagnostic name, so callers using the same name share one counter.
     */
    private ConcurrentHashMap<String, Integer> attrbVsThreshMatchCount = new ConcurrentHashMap<String, Integer>();

    /**
     * Creates the instance on first call and returns it thereafter.
     */
    public static DiagnosticThresholdApplier getInstance() {
        if (threshApplier == null) {
            threshApplier = new DiagnosticThresholdApplier();
        }
        return threshApplier;
    }

    public int applyThreshold(String diagnosticName, long value, String threshType, double threshold, int consecMatchCount) {
        return applyThreshold(diagnosticName, (double) value, threshType, threshold, consecMatchCount);
    }

    /**
     * Defaults the condition to GT, so a reading matches only when strictly above the threshold.
     */
    public int applyThreshold(String diagnosticName, double value, String threshType, double threshold, int consecatchCount) {
        //by default it will do Greaterthan comparision
        return applyThreshold(diagnosticName, value, threshType, threshold, "GT", consecatchCount);
    }

    /**
     * Returns 1 once the condition has matched on consecMatchCount consecutive calls, -1 while it
     * matches fewer times than required, and 5 when it does not match. Threshold types other than
     * NUMERIC or DECIMAL never match. With a count of 3, matches give -1, -1, then 1, and 1 again
     * on each further match until a non-match resets the counter.
     */
    public int applyThreshold(String diagnosticName, double value, String threshType, double threshold, String condition, int consecMatchCount) {
        boolean status = false;
        int severity = 5;

        if (threshType.equals("NUMERIC") || threshType.equals("DECIMAL")) {
            status = doesThresholdMatch(value, condition, threshold);
        }

        if (status) { //matching means be careful
            // A required count of 1 reports at once and keeps no counter.
            if (consecMatchCount == 1) {
                severity = 1;
                attrbVsThreshMatchCount.remove(diagnosticName);
            } else {
                int voilatedCount = 0;
                Object obj = attrbVsThreshMatchCount.get(diagnosticName);
                if (obj != null) {
                    voilatedCount = (Integer) obj;
                }
                // A required count of 0 or less is reached on the first match.
                if (++voilatedCount >= consecMatchCount) {
                    severity = 1;
                } else {
                    severity = -1; //do nothing
                }
                attrbVsThreshMatchCount.put(diagnosticName, voilatedCount);
            }
        } else { //attribute value and threshold did not match. Health is good.
            attrbVsThreshMatchCount.remove(diagnosticName);
        }
        return severity;
    }

    // to compare 2 numbers
    public boolean doesThresholdMatch(long value, String condition, long threshold) {
        return doesThresholdMatch((double) value, condition, (double) threshold);
    }

    // General version of the previous method
    public boolean doesThresholdMatch(double value, String condition, double threshold) {
        if (condition.equals("EQ")) {
            if (value == threshold) {
                return true;
            }
        } else if (condition.equals("NE")) {
            if (value != threshold) {
                return true;
            }
        } else if (condition.equals("GT")) {
            if (value > threshold) {
                return true;
            }
        } else if (condition.equals("LT")) {
            if (value < threshold) {
                return true;
            }
        } else if (condition.equals("LE")) {
            if (value <= threshold) {
                return true;
            }
        } else if (condition.equals("GE")) {
            if (value >= threshold) {
                return true;
            }
        }

        return false;
    }

// For String comparisions
    public boolean doesPatternMatch(String result, String condition, String threshPattern) {
        boolean toReturn = false;
        if (condition.equals("CT")) {
            if (result.indexOf(threshPattern.trim()) != -1) {
                toReturn = true;
            }
        } else if (condition.equals("DC")) {
            if (result.indexOf(threshPattern.trim()) == -1) {
                toReturn = true;
            }
        } else if (condition.equals("QL")) {
            if (result.equals(threshPattern.trim())) {
                toReturn = true;
            }
        } else if (condition.equals("NQ")) {
            if (!result.equals(threshPattern.trim())) {
                toReturn = true;
            }
        } else if (condition.equals("SW")) {
            if (result.startsWith(threshPattern.trim())) {
                toReturn = true;
            }
        } else if (condition.equals("EW")) {
            if (result.endsWith(threshPattern.trim())) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * Clears a name's counter and returns its previous value, or -1 if none was stored.
     */
    public int resetConsecMatchCountValue(String diagnosticName) {
        int result = -1;
        try {
            Object obj = attrbVsThreshMatchCount.remove(diagnosticName);
            if (obj != null) {
                result = (Integer) obj;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
