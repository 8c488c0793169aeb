package com.me.apm.microsoftazure.servicebus.datacollection;

import java.util.Map;

/**
 * A Service Bus namespace as Azure Resource Manager returns it (read with Gson).
 */
public class AzureARMServiceBusNamespaceBean {

    /**
     * Gson fills fields by name, so each name must match the ARM JSON key. Renaming one leaves it
     * null. Numbers inside the sku, properties and tags maps arrive as Double.
     */
    private String id;
    private String name;
    private String type;
    private String location;
    private Map<String, Object> sku;
    private Map<String, Object> properties;
    private Map<String, Object> tags;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public Map<String, Object> getSku() { return sku; }
    public void setSku(Map<String, Object> sku) { this.sku = sku; }
    public Map<String, Object> getProperties() { return properties; }
    public void setProperties(Map<String, Object> properties) { this.properties = properties; }
    public Map<String, Object> getTags() { return tags; }
    public void setTags(Map<String, Object> tags) { this.tags = tags; }
}
