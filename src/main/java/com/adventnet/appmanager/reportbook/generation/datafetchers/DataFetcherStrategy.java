package com.adventnet.appmanager.reportbook.generation.datafetchers;

import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;

/**
 * Base for all fetchers; subclasses receive the Fetcher holding their class name and custom
 * configuration.
 */
public abstract class DataFetcherStrategy {

    protected Fetcher fetcher;

    public DataFetcherStrategy(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    // Role of this is to generate report data based on the fetcher's custom configuration

    public abstract Object generateReport(ReportContext reportContext);
    
}
