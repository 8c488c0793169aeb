package com.adventnet.appmanager.reportbook.model.config.attributesummary;

/**
 * A filter on the entities of a hierarchy level: its TYPE and its VALUES.
 */
public class LevelFilter {
    private String type;
    /**
     * Kept as the one string given; this class neither splits nor checks it.
     */
    private String values;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    /**
     * Both fields print as null when unset.
     */
    @Override
    public String toString() {
        return "LevelFilter{" +
            "type=" + type +
            ", values=" + values +
            '}';
    }
}
