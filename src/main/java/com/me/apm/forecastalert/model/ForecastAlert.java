package com.me.apm.forecastalert.model;

import java.util.List;

/**
 * The forecast-alert settings: status, business hours (HH:mm:ss), scheduler time, whether to
 * override thresholds and escalate health, and the rules.
 */
public class ForecastAlert {

    private long id;
    private String status;
    /**
     * Start and end are HH:mm:ss text. Nothing here parses or orders them, so the caller checks
     * that start comes before end.
     */
    private String businessHoursStartTime;
    private String businessHoursEndTime;
    /**
     * Kept as plain text; no format is enforced by this class.
     */
    private String schedulerTime;
    private boolean overRideThreshold;
    private boolean escalateHealth;
    /**
     * Null until set; the class creates no empty list.
     */
    private List<ForecastAlertRule> alertRuleList;


    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBusinessHoursStartTime() { return businessHoursStartTime; }
    public void setBusinessHoursStartTime(String businessHoursStartTime) { this.businessHoursStartTime = businessHoursStartTime; }
    public String getBusinessHoursEndTime() { return businessHoursEndTime; }
    public void setBusinessHoursEndTime(String businessHoursEndTime) { this.businessHoursEndTime = businessHoursEndTime; }
    public String getSchedulerTime() { return schedulerTime; }
    public void setSchedulerTime(String schedulerTime) { this.schedulerTime = schedulerTime; }
    public boolean getOverRideThreshold() { return overRideThreshold; }
    public void setOverRideThreshold(boolean overRideThreshold) { this.overRideThreshold = overRideThreshold; }
    public boolean getEscalateHealth() { return escalateHealth; }
    public void setEscalateHealth(boolean escalateHealth) { this.escalateHealth = escalateHealth; }
    public List<ForecastAlertRule> getAlertRuleList() { return alertRuleList; }
    public void setAlertRuleList(List<ForecastAlertRule> alertRuleList) { this.alertRuleList = alertRuleList; }
}
