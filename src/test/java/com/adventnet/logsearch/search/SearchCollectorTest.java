package com.adventnet.logsearch.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.NoMergePolicy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.jupiter.api.Test;

/**
 * A forward page over an index of two segments (three documents each).
 */
class SearchCollectorTest
{
    @Test
    void collectsTheGlobalIdsOfEverySegment() throws Exception
    {
        ByteBuffersDirectory dir = new ByteBuffersDirectory();
        IndexWriterConfig config = new IndexWriterConfig(new KeywordAnalyzer());
        config.setMergePolicy(NoMergePolicy.INSTANCE);
        try (IndexWriter w = new IndexWriter(dir, config))
        {
            for (int i = 0; i < 6; i++)
            {
                w.addDocument(new Document());
                if (i == 2)
                {
                    w.commit();
                }
            }
        }
        try (DirectoryReader reader = DirectoryReader.open(dir))
        {
            SearchCollector collector = new SearchCollector(Integer.MAX_VALUE, 10, true);
            new IndexSearcher(reader).search(new MatchAllDocsQuery(), collector);
            assertArrayEquals(new Object[]{0, 1, 2, 3, 4, 5}, collector.getDocIdArr());
        }
    }
}
