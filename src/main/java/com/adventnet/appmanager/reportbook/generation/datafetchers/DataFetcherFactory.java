/*
 * Maps configured fetcher identifiers to DataFetcherStrategy subclasses and builds the matching
 * one reflectively, handing it the same Fetcher whose getClassName value selected it. The registry
 * is filled once when the class loads and is only read afterwards.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeSummaryDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.downstream.DownstreamReportDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.nciipcreport.NCIIPCReportDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.queryexecution.QueryExecutionDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.textdata.TextDataFetcher;
import com.adventnet.appmanager.reportbook.model.Fetcher;

import java.util.HashMap;
import java.util.Map;

public class DataFetcherFactory {

    /**
     * Keys are plain lookup strings compared exactly with Fetcher.getClassName; no class is loaded
     * by name, so a key need not equal the mapped class's package, as the first three entries
     * show.
     */
    private static final Map<String, Class<? extends DataFetcherStrategy>> REG = new HashMap<>();

    static {
        REG.put("com.report.fetchers.AttributeSummaryDataFetcher", AttributeSummaryDataFetcher.class);
        REG.put("com.report.fetchers.QueryExecutionDataFetcher", QueryExecutionDataFetcher.class);
        REG.put("com.report.fetchers.TextDataFetcher", TextDataFetcher.class);
        REG.put("com.adventnet.appmanager.reportbook.generation.datafetchers.downstream.DownstreamReportDataFetcher", DownstreamReportDataFetcher.class);
        REG.put("com.adventnet.appmanager.reportbook.generation.datafetchers.nciipcreport.NCIIPCReportDataFetcher", NCIIPCReportDataFetcher.class);
    }

    public static DataFetcherStrategy create(Fetcher fetcher) {
        String fqcn = fetcher.getClassName();
        Class<? extends DataFetcherStrategy> c = REG.get(fqcn);
        // A null class name also ends here, since HashMap.get(null) finds no entry, giving the
        // message "No fetcher: null".
        if (null == c) throw new IllegalArgumentException("No fetcher: " + fqcn);
        try {
            // Each registered class needs a public constructor taking exactly one Fetcher; a
            // missing constructor or an exception thrown inside it surfaces as the wrapping
            // RuntimeException below.
            return c.getConstructor(Fetcher.class).newInstance(fetcher);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create DataFetcherStrategy instance", e);
        }
    }
    
}
