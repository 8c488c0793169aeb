package com.adventnet.appmanager.reportbook.model.config;

/**
 * Wrapper class for fetcher types that don't have specific config classes.
 * Stores the raw XML content.
 */
public class GenericCustomConfig extends CustomConfig {

    /**
     * Null until set. The content is kept as given, without any parsing here.
     */
    private String rawXmlContent;

    public GenericCustomConfig(String fetcherType) {
        super(fetcherType);
    }

    public String getRawXmlContent() {
        return rawXmlContent;
    }

    public void setRawXmlContent(String rawXmlContent) {
        this.rawXmlContent = rawXmlContent;
    }

    @Override
    public String toString() {
        return "GenericCustomConfig{" +
                "fetcherType='" + getFetcherType() + '\'' +
                ", rawXmlContent='" + rawXmlContent + '\'' +
                '}';
    }
}
