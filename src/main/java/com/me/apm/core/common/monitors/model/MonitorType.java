/*
 * Describes a kind of monitor, such as its resource type, group and display name, for JSON output
 * filtered by Jackson views. The Basic and trap-action Global views carry only resourceType and
 * displayName, the NewMonitor view adds the group, image path and addon flag, and Extended carries
 * every field except those two Basic ones. A field is written only when the active view is listed
 * on it or extends a listed one.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.me.apm.core.actions.traps.TrapActionView;
import com.me.apm.core.common.monitors.MonitorView;

public class MonitorType
{
    /**
     * resourceTypeId is only in Extended, so Basic and NewMonitor responses never carry the
     * numeric id.
     */
    @JsonView({ MonitorView.Extended.class })
    @JsonProperty("resourceTypeId")
    private long resourceTypeId;
    @JsonView({ MonitorView.Basic.class, TrapActionView.Global.class, MonitorView.NewMonitor.class })
    @JsonProperty("resourceType")
    private String resourceType;
    @JsonView({ MonitorView.Extended.class, MonitorView.NewMonitor.class})
    @JsonProperty("resourceGroup")
    private String resourceGroup;
    @JsonView({ MonitorView.Extended.class })
    @JsonProperty("subGroup")
    private String subGroup;
    @JsonView({ MonitorView.Basic.class, TrapActionView.Global.class, MonitorView.NewMonitor.class })
    @JsonProperty("displayName")
    private String displayName;
    @JsonView({ MonitorView.Extended.class })
    @JsonProperty("description")
    private String description;
    @JsonView({ MonitorView.Extended.class, MonitorView.NewMonitor.class })
    @JsonProperty("imagePath")
    private String imagePath;
    @JsonView({ MonitorView.Extended.class })
    @JsonProperty("shortName")
    private String shortName;
    /**
     * The explicit name "isAddon" sets the property name; without it Jackson would derive "addon"
     * from the isAddon getter, so clients reading "isAddon" depend on this annotation.
     */
    @JsonView({ MonitorView.Extended.class, MonitorView.NewMonitor.class })
    @JsonProperty("isAddon")
    private boolean addon;

    /**
     * Needed for Jackson to build instances when reading JSON.
     */
    public MonitorType()
    {
    }

    public boolean isAddon()
    {
        return addon;
    }

    public void setAddon(boolean addon)
    {
        this.addon = addon;
    }

    public long getResourceTypeId()
    {
        return resourceTypeId;
    }

    public void setResourceTypeId(long resourceTypeId)
    {
        this.resourceTypeId = resourceTypeId;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getResourceGroup()
    {
        return resourceGroup;
    }

    public void setResourceGroup(String resourceGroup)
    {
        this.resourceGroup = resourceGroup;
    }

    public String getSubGroup()
    {
        return subGroup;
    }

    public void setSubGroup(String subGroup)
    {
        this.subGroup = subGroup;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    /**
     * Fills just resourceType and displayName, the two Basic-view fields, leaving the id at 0,
     * addon false and the other strings null.
     */
    public MonitorType(String resourceType, String displayName)
    {
        this.resourceType = resourceType;
        this.displayName = displayName;
    }

    /**
     * addon is not included in this text.
     */
    @Override
    public String toString()
    {
        return "MonitorType [resourceTypeId=" + resourceTypeId + ", resourceType=" + resourceType + ", resourceGroup="
                + resourceGroup + ", subGroup=" + subGroup + ", displayName=" + displayName + ", description="
                + description + ", imagePath=" + imagePath + ", shortName=" + shortName + "]";
    }

}
