package com.adventnet.appmanager.reportbook.model;

/**
 * A filter of a report book (time period, monitors, ...), read from the form parameter formParamName.
 */
public class Filter {
    private String name;
    private String type;
    private boolean required;
    private String formParamName;
    private DataSource dataSource;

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

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getFormParamName() {
        return formParamName;
    }

    public void setFormParamName(String formParamName) {
        this.formParamName = formParamName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        return "Filter{" +
            "name=" + name +
            ", type=" + type +
            ", required=" + required +
            ", formParamName=" + formParamName +
            ", dataSource=" + dataSource +
            '}';
    }
}
