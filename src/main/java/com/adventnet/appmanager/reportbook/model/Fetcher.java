package com.adventnet.appmanager.reportbook.model;

import java.util.ArrayList;
import java.util.List;
import com.adventnet.appmanager.reportbook.model.config.CustomConfig;

/**
 * The data fetcher class of a placeholder, with its arguments and its custom configuration.
 */
public class Fetcher {
    private String className;
    private List<Argument> arguments = new ArrayList<>();
    private CustomConfig customConfig;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<Argument> getArguments() {
        return arguments;
    }

    public void setArguments(List<Argument> arguments) {
        this.arguments = arguments;
    }

    public void addArgument(Argument item) {
        this.arguments.add(item);
    }

    public CustomConfig getCustomConfig() {
        return customConfig;
    }

    public void setCustomConfig(CustomConfig customConfig) {
        this.customConfig = customConfig;
    }

    @Override
    public String toString() {
        return "Fetcher{" +
            "className=" + className +
            ", arguments=" + arguments +
            ", customConfig=" + customConfig +
            '}';
    }
}
