package com.me.cp.pojo;

/**
 * When the credential-provider sync runs: frequency, day and time.
 */
public class CPSchedule {

    private String name;
    private String repeatFrequency;
    private int dayOfWeek;
    private int dayOfMonth;
    private long timeInHrs;
    private long timeInMins;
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
    public long getTimeInHrs() { return timeInHrs; }
    public void setTimeInHrs(long timeInHrs) { this.timeInHrs = timeInHrs; }
    public long getTimeInMins() { return timeInMins; }
    public void setTimeInMins(long timeInMins) { this.timeInMins = timeInMins; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
