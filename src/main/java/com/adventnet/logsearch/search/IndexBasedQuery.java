package com.adventnet.logsearch.search;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;

/**
 * A search query string together with its time range. The Lucene query is parsed per index,
 * because the analyzer depends on whether the index carries the TIME_SORT numeric doc values
 * (older indexes do not). Parsed queries are cached for both forms.
 */
public class IndexBasedQuery
{
    private static final Logger LOGGER = Logger.getLogger(IndexBasedQuery.class.getName());

    private final String queryStr;
    private final long[] timeRangeInMillis;
    /**
     * Keyed by whether TIME_SORT doc values exist, so at most two parsed queries are kept.
     */
    private final Map<Boolean, Query> parsedQueries = new HashMap<>();

    public IndexBasedQuery(String queryStr, long[] timeRangeInMillis)
    {
        // A null or blank string matches all documents.
        this.queryStr = (queryStr == null || queryStr.trim().isEmpty()) ? "*:*" : queryStr;
        this.timeRangeInMillis = timeRangeInMillis;
    }

    public String getQueryStr()
    {
        return queryStr;
    }

    public long[] getTimeRangeInMillis()
    {
        return timeRangeInMillis;
    }

    /** The query for the given index; a query that matches nothing when the string does not parse. */
    public synchronized Query getQueryObjForIndex(IndexReader reader)
    {
        boolean isNDVFieldAvail = false;
        if (reader != null)
        {
            for (LeafReaderContext leaf : reader.leaves())
            {
                try
                {
                    // One leaf with the doc values is enough to parse in the doc-values form.
                    if (leaf.reader().getNumericDocValues("TIME_SORT") != null)
                    {
                        isNDVFieldAvail = true;
                        break;
                    }
                }
                catch (java.io.IOException e)
                {
                    // A leaf whose doc values cannot be read counts as lacking them.
                    LOGGER.log(Level.FINE, "Could not read doc values of " + leaf, e);
                }
            }
        }
        // The cache is a plain HashMap, and the method is synchronized so that its get and put do
        // not race.
        Query query = parsedQueries.get(isNDVFieldAvail);
        if (query == null)
        {
            try
            {
                QueryParser parser = LogSearchAPI.getQueryParserInstance(LogSearchAPI.defaultSearchFields, isNDVFieldAvail);
                query = parser.parse(queryStr);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Could not parse search query " + queryStr, e);
                // A failed parse is cached as well, so it is logged once per form and not retried.
                query = new MatchNoDocsQuery("unparsable query: " + queryStr);
            }
            parsedQueries.put(isNDVFieldAvail, query);
        }
        return query;
    }

    @Override
    public String toString()
    {
        return queryStr;
    }
}
