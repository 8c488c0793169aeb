package com.adventnet.appmanager.reportbook.model;

/**
 * A placeholder of the report template (a table, a text, ...) and the fetcher that fills it.
 */
public class Placeholder {
    private String name;
    private String type;
    private String label;
    private Fetcher fetcher;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Fetcher getFetcher() {
        return fetcher;
    }

    public void setFetcher(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public String toString() {
        return "Placeholder{" +
            "name=" + name +
            ", type=" + type +
            ", label=" + label +
            ", fetcher=" + fetcher +
            '}';
    }
}
