package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One row of TPIProps: an extra property (key and value) of an integration's settings.
 */
public class TPIProps {

    private Long tpi_id;
    /**
     * This is the key matched exactly by TPISettings.getTPIPropWithKey; a null key never matches.
     */
    private String property;
    private String value;

    /**
     * For filling in through the setters; every field starts null.
     */
    public TPIProps() {
    }

    public TPIProps(Long tpi_id, String property, String value) {
        this.tpi_id = tpi_id;
        this.property = property;
        this.value = value;
    }

    public Long getTpi_id() {
        return tpi_id;
    }

    public void setTpi_id(Long tpi_id) {
        this.tpi_id = tpi_id;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
