package com.adventnet.appmanager.customqueryreport.dto;

/**
 * A placeholder of a custom query (such as a date placeholder) and its value.
 */
public class QueryReportPlaceHolder {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Name and value print as they stand, and an unset one prints as null.
     */
    @Override
    public String toString() {
        return "QueryReportPlaceHolder{" +
            "name=" + name +
            ", value=" + value +
            '}';
    }
}
