/*
 * Immutable record of one thread state, the number of threads in it and its percentage, fixed by
 * the constructor. TextSummaryReportWriter prints one line per instance, with the percentage at
 * two decimals.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

class ThreadStateSummary {

    private final String state;
    private final int count;
    private final double percentage;

    public ThreadStateSummary(String state, int count, double percentage) {
        this.state = state;
        this.count = count;
        this.percentage = percentage;
    }

    public String getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    public double getPercentage() {
        return percentage;
    }
}
