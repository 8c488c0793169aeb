package com.adventnet.appmanager.reportbook.model;

/**
 * The class that lists the values a filter offers.
 */
public class DataSource {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return "DataSource{" +
            "className=" + className +
            '}';
    }
}
