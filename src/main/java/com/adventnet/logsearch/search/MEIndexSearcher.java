package com.adventnet.logsearch.search;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

/**
 * An IndexSearcher for one page of a paged search: it remembers the doc id the previous page ended
 * at and the direction, for collectors (MEFastSearchCollector) that page from there.
 */
public class MEIndexSearcher extends IndexSearcher
{
    /**
     * A top-level doc id, fixed for this searcher's lifetime.
     */
    private final int prevDocId;
    /**
     * Fixed at construction; a search in the other direction needs another searcher.
     */
    private final boolean isFwdSearch;

    public MEIndexSearcher(IndexReader reader, int prevDocId, boolean isFwdSearch)
    {
        super(reader);
        this.prevDocId = prevDocId;
        this.isFwdSearch = isFwdSearch;
    }

    public int getPrevDocId()
    {
        return prevDocId;
    }

    public boolean isFwdSearch()
    {
        return isFwdSearch;
    }
}
