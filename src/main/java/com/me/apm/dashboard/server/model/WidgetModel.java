package com.me.apm.dashboard.server.model;

/**
 * A widget of a dashboard: id, name, description and type.
 */
public class WidgetModel {

    /**
     * Primitive, so an unset id reads as 0. type is a free string with no check against known
     * widget types.
     */
    private int id;
    private String name;
    private String description;
    private String type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
