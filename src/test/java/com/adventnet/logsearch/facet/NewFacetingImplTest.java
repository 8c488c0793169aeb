package com.adventnet.logsearch.facet;

import static org.junit.jupiter.api.Assertions.assertEquals;


import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.util.FixedBitSet;
import org.junit.jupiter.api.Test;

/**
 * Host and time facets of 1200 matching documents out of 1500 (three hosts in turn, the first 1000
 * in bucket t1), counted from the postings of one segment.
 */
class NewFacetingImplTest
{
    @Test
    void countsTermAndTimeFacetsOfTheMatchingDocuments() throws Exception
    {
        ByteBuffersDirectory dir = new ByteBuffersDirectory();
        try (IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new KeywordAnalyzer())))
        {
            for (int i = 0; i < 1500; i++)
            {
                Document doc = new Document();
                doc.add(new StringField("HOST", "h" + (i % 3), Field.Store.YES));
                doc.add(new StringField("TIME", i < 1000 ? "t1" : "t2", Field.Store.YES));
                w.addDocument(doc);
            }
            w.forceMerge(1);
        }
        try (DirectoryReader reader = DirectoryReader.open(dir))
        {
            LeafReader leaf = reader.leaves().get(0).reader();
            FixedBitSet matches = new FixedBitSet(leaf.maxDoc());
            matches.set(0, 1200);

            MEFacetResult hosts = new MEFacetResult(FacetingType.SINGLE_FIELD_FACETING, "HOST", System.currentTimeMillis());
            NewFacetingImpl.doAdvTermFaceting(leaf, matches, null, hosts, "HOST");
            assertEquals("{h0=400, h1=400, h2=400}", String.valueOf(new java.util.TreeMap<String, Object>(hosts.getInMemoryResultMap())));
            assertEquals(1200, hosts.getSearchTotal());

            MEFacetResult times = new MEFacetResult(FacetingType.TIME_FACETING, "TIME", System.currentTimeMillis());
            NewFacetingImpl.doTimeFaceting(leaf, matches, new Query[] { new TermQuery(new Term("TIME", "t1")), new TermQuery(new Term("TIME", "t2")) }, times);
            assertEquals("{t1=1000, t2=200}", String.valueOf(times.getInMemoryResultMap()));
        }
    }
}
