package com.adventnet.appmanager.reportbook.model.config;

import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.textfetcher.TextDataCustomConfig;

/**
 * Factory class for creating CustomConfig instances based on fetcher type.
 * This factory deals only with config objects, not XML parsing.
 */
public class CustomConfigFactory {

    /**
     * Creates a CustomConfig instance for the given fetcher type.
     * Note: This does NOT parse XML - it only returns the appropriate empty config object.
     *
     * @param fetcherClassName The fully qualified class name of the data fetcher
     * @return CustomConfig instance (subclass based on fetcher type)
     */
    public static CustomConfig createCustomConfig(String fetcherClassName) {
        // A null name yields null rather than a generic config, so callers must check for it.
        if (fetcherClassName == null) {
            return null;
        }

        // Extract simple class name
        String simpleClassName = fetcherClassName.substring(fetcherClassName.lastIndexOf('.') + 1);

        switch (simpleClassName) {
            case "TextDataFetcher":
                return new TextDataCustomConfig();

            case "QueryExecutionDataFetcher":
                return new QueryExecutionCustomConfig();

            // These three fetcher types share one config shape.
            case "AttributeSummaryDataFetcher":
            case "DownstreamReportDataFetcher":
            case "NCIIPCReportDataFetcher":
                return new AttributeSummaryCustomConfig();

            default:
                // Unknown types still get a config, keyed by the simple class name.
                return new GenericCustomConfig(simpleClassName);
        }
    }
}
