package com.me.cp.pojo;

/**
 * When the credential-provider sync runs: frequency, day and time.
 */
public class CPSchedule {

    private String name;
    private String repeatFrequency;
    /**
     * The constructor sets only name, so the days, times and frequency stay 0 or null and enabled
     * stays false until set.
     */
    private int dayOfWeek;
    private int dayOfMonth;
    private int timeInHrs;
    private int timeInMins;
    private boolean enabled;

    public CPSchedule(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRepeatFrequency() { return repeatFrequency; }
    public void setRepeatFrequency(String repeatFrequency) { this.repeatFrequency = repeatFrequency; }
    public int getDayOfWeek() { return dayOfWeek; }
    public void setDayOfWeek(int dayOfWeek) { this.dayOfWeek = dayOfWeek; }
    public int getDayOfMonth() { return dayOfMonth; }
    public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
    /** Hour of day (0-23); stored as int because it feeds Calendar.set. */
    public int getTimeInHrs() { return timeInHrs; }
    /**
     * Takes a long and narrows it to int by a cast; hours 0-23 fit without loss.
     */
    public void setTimeInHrs(long timeInHrs) { this.timeInHrs = (int) timeInHrs; }
    public int getTimeInMins() { return timeInMins; }
    /**
     * Narrowed the same way; minutes 0-59 fit.
     */
    public void setTimeInMins(long timeInMins) { this.timeInMins = (int) timeInMins; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
