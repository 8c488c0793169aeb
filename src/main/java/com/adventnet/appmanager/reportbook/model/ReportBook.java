package com.adventnet.appmanager.reportbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A report book configuration: its filters and the placeholders of its template.
 */
public class ReportBook {
    private String name;
    private String version;
    private String description;
    private String outputFormat;
    private List<Filter> filters = new ArrayList<>();
    private List<Placeholder> placeholders = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void addFilter(Filter item) {
        this.filters.add(item);
    }

    public List<Placeholder> getPlaceholders() {
        return placeholders;
    }

    public void setPlaceholders(List<Placeholder> placeholders) {
        this.placeholders = placeholders;
    }

    public void addPlaceholder(Placeholder item) {
        this.placeholders.add(item);
    }

    @Override
    public String toString() {
        return "ReportBook{" +
            "name=" + name +
            ", version=" + version +
            ", description=" + description +
            ", outputFormat=" + outputFormat +
            ", filters=" + filters +
            ", placeholders=" + placeholders +
            '}';
    }
}
