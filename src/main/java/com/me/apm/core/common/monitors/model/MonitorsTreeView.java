/*
 * Builds one node of the left tree for the JsTree widget: id and parent link nodes into a tree,
 * a_attr holds the node's attribute map, and icon is looked up from a numeric severity. Call
 * setA_attr before updateCountValue, because that method writes into the existing map rather than
 * creating one.
 */
package com.me.apm.core.common.monitors.model;

import com.adventnet.appmanager.util.DashboardUtil;

import java.util.HashMap;

/**
 * View Class for LeftTreeView using JsTree
 */
public class MonitorsTreeView
{
    private String id;
    private String parent;
    private String icon = "";
    private HashMap<String, Object> a_attr;
    private int count = 0;
    private String severityVal = "";

    public HashMap<String, Object> getA_attr()
    {
        return a_attr;
    }

    public String getIcon()
    {
        return icon;
    }

    public MonitorsTreeView(String id, String parent)
    {
        this.id = id;
        this.parent = parent;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public void setA_attr(String uniqueName, String displayName, String title, String type)
    {
        HashMap<String, Object> attr_data = new HashMap<String, Object>();
        attr_data.put("uniqueName", uniqueName);
        // A null display name becomes an empty string; uniqueName, title and type are stored as
        // given, null included.
        attr_data.put("displayName", displayName != null ? displayName : "");
        attr_data.put("title", title);
        attr_data.put("type", type);
        this.a_attr = attr_data;
    }

    /**
     * Update count for each Monitor, Group Node and Category Node
     * 
     * @param count
     *            count stored under "count" in the node attributes
     */
    public void updateCountValue(int count)
    {
        // a_attr is null until setA_attr runs, so calling this first throws NullPointerException;
        // a later setA_attr call replaces the map and drops the count.
        HashMap<String, Object> attr_data = this.a_attr;
        attr_data.put("count", count);
        this.a_attr = attr_data;
    }

    public void setSeverity(String severityValue)
    {
        this.severityVal = severityValue;
        // severityValue must parse as an int, else NumberFormatException is thrown after
        // severityVal is already set; the parsed number is the key, so "2" looks up entry 2 in
        // healthSeverityMap.
        this.icon = DashboardUtil.healthSeverityMap.get(Integer.parseInt(severityVal));
    }
}
