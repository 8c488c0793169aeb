package com.adventnet.appmanager.reportbook.model.config;

/**
 * The fetcher-specific part of a placeholder's configuration (the custom-config element); fetcherType is the fetcher's simple class name.
 */
public abstract class CustomConfig {

    private final String fetcherType;

    protected CustomConfig(String fetcherType) {
        this.fetcherType = fetcherType;
    }

    public String getFetcherType() {
        return fetcherType;
    }
}
