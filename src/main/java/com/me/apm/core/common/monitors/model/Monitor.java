/*
 * Describes one monitored resource for JSON responses, with Jackson views choosing which fields
 * appear: the trap-action Global view carries only the name and id, Basic adds the monitor type
 * and host IP, and the table view adds status, host and link fields. A field is written when the
 * active view is one listed on it or a subclass of one, so adding a view to a field's list exposes
 * it in every response using that view. The nested MonitorType is filtered by its own view
 * annotations under the same active view.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.me.apm.core.actions.traps.TrapActionView;
import com.me.apm.core.common.monitors.MonitorView;

import java.util.List;

public class Monitor
{
    /**
     * displayName and resourceId are the only fields in the trap-action Global view.
     */
    @JsonView({ MonitorView.Basic.class, TrapActionView.Global.class , MonitorView.MonitorTableView.class})
    private String displayName;
    @JsonView({ MonitorView.Basic.class, TrapActionView.Global.class , MonitorView.MonitorTableView.class})
    private long resourceId;
    @JsonView({ MonitorView.Extended.class , MonitorView.MonitorTableView.class})
    private String resourceName;
    @JsonView({ MonitorView.Extended.class , MonitorView.MonitorTableView.class})
    private String type;
    @JsonView({ MonitorView.Extended.class , MonitorView.MonitorTableView.class})
    private String description;
    /**
     * creationTime and lastPolledTime are plain longs that stay 0 when never set.
     */
    @JsonView({ MonitorView.Extended.class , MonitorView.MonitorTableView.class})
    private long creationTime;
    @JsonView({ MonitorView.Extended.class , MonitorView.MonitorTableView.class})
    private int dcStarted;
    /**
     * actionStarted appears only in the Extended view, unlike the neighbouring fields which are
     * also in the table view.
     */
    @JsonView({ MonitorView.Extended.class })
    private int actionStarted;
    @JsonView({ MonitorView.MonitorTableView.class})
    private long lastPolledTime;
    /**
     * monitorType and monitorGroups are the only fields in the MonitorType, MonitorGroup and ALL
     * views; monitorType alone is also in Basic.
     */
    @JsonView({ MonitorView.Basic.class, MonitorView.MonitorType.class, MonitorView.ALL.class })
    private MonitorType monitorType;
    @JsonView({ MonitorView.MonitorGroup.class , MonitorView.ALL.class })
    private List<MonitorGroup> monitorGroups;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String monitorDetailsURL;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String resourceGroupName;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String healthSeverity;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String healthStatus;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String availabilitySeverity;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String availabilityStatus;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String hostName;
    /**
     * NON_NULL leaves hostIP out of the JSON whenever it is null instead of writing a null value.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonView({ MonitorView.MonitorTableView.class,MonitorView.Basic.class})
    private String hostIP;
    @JsonView({ MonitorView.MonitorTableView.class})
    private String managed;

    /**
     * Lets Jackson create instances when reading JSON; every field keeps its Java default of null
     * or 0.
     */
    public Monitor()
    {
    }

    /**
     * Fills just the two fields of the Global view; everything else stays null or 0.
     */
    public Monitor(String displayName, long resourceId)
    {
        this.displayName = displayName;
        this.resourceId = resourceId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public long getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(long resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public MonitorType getMonitorType()
    {
        return monitorType;
    }

    public void setMonitorType(MonitorType monitorType)
    {
        this.monitorType = monitorType;
    }

    public List<MonitorGroup> getMonitorGroups()
    {
        return monitorGroups;
    }

    public void setMonitorGroups(List<MonitorGroup> monitorGroups)
    {
        this.monitorGroups = monitorGroups;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public int getDcStarted()
    {
        return dcStarted;
    }

    public void setDcStarted(int dcStarted)
    {
        this.dcStarted = dcStarted;
    }

    public int getActionStarted()
    {
        return actionStarted;
    }

    public void setActionStarted(int actionStarted)
    {
        this.actionStarted = actionStarted;
    }

    /**
     * Lists only the core fields up to monitorGroups; the table-view fields such as health,
     * availability, host and URL are left out of this text.
     */
    @Override
    public String toString()
    {
        return "Monitor [displayName=" + displayName + ", resourceId=" + resourceId + ", resourceName=" + resourceName
                + ", type=" + type + ", description=" + description + ", creationTime=" + creationTime
                + ", dcStarted=" + dcStarted + ", actionStarted=" + actionStarted + ", monitorType=" + monitorType
                + ", monitorGroups=" + monitorGroups + "]";
    }

    public long getLastPolledTime()
    {
        return lastPolledTime;
    }

    public void setLastPolledTime(long lastPolledTime)
    {
        this.lastPolledTime = lastPolledTime;
    }

    public String getMonitorDetailsURL()
    {
        return monitorDetailsURL;
    }

    public void setMonitorDetailsURL(String monitorDetailsURL)
    {
        this.monitorDetailsURL = monitorDetailsURL;
    }

    public String getResourceGroupName()
    {
        return resourceGroupName;
    }

    public void setResourceGroupName(String resourceGroupName)
    {
        this.resourceGroupName = resourceGroupName;
    }

    public String getHealthSeverity()
    {
        return healthSeverity;
    }

    public void setHealthSeverity(String healthSeverity)
    {
        this.healthSeverity = healthSeverity;
    }

    public String getHealthStatus()
    {
        return healthStatus;
    }

    public void setHealthStatus(String healthStatus)
    {
        this.healthStatus = healthStatus;
    }

    public String getAvailabilitySeverity()
    {
        return availabilitySeverity;
    }

    public void setAvailabilitySeverity(String availabilitySeverity)
    {
        this.availabilitySeverity = availabilitySeverity;
    }

    public String getAvailabilityStatus()
    {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus)
    {
        this.availabilityStatus = availabilityStatus;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getHostIP()
    {
        return hostIP;
    }

    public void setHostIP(String hostIP)
    {
        this.hostIP = hostIP;
    }

    public String getManaged()
    {
        return managed;
    }

    public void setManaged(String managed)
    {
        this.managed = managed;
    }

}
