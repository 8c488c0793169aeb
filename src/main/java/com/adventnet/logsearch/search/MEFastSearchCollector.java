package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;

/**
 * Collects one page of matching doc ids next to a previous doc id. With belowPrevDoc the page is
 * the pageLength highest ids up to prevDocId (newest first paging); otherwise the pageLength lowest
 * ids from prevDocId on. Every hit on the right side of prevDocId is counted (getAbsoluteCount).
 */
public class MEFastSearchCollector implements Collector
{
    private final int prevDocId;
    private final int pageLength;
    private final boolean belowPrevDoc;
    private int absoluteCount = 0;
    // ids kept for the page; a ring of the highest ids when belowPrevDoc, else the first ids seen
    private final int[] ids;
    private int size = 0;
    private int next = 0;

    public MEFastSearchCollector(int prevDocId, int pageLength, boolean belowPrevDoc)
    {
        this.prevDocId = prevDocId;
        // A negative length is treated as 0. With 0 nothing is collected or counted.
        this.pageLength = Math.max(pageLength, 0);
        this.belowPrevDoc = belowPrevDoc;
        this.ids = new int[this.pageLength];
    }

    @Override
    public ScoreMode scoreMode()
    {
        // Only ids are needed, so scores are not computed.
        return ScoreMode.COMPLETE_NO_SCORES;
    }

    @Override
    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException
    {
        final int docBase = context.docBase;
        return new LeafCollector()
        {
            @Override
            public void setScorer(Scorable scorer)
            {
            }

            @Override
            public void collect(int doc)
            {
                // docBase turns the segment-local doc into the top-level id that prevDocId refers
                // to.
                add(docBase + doc);
            }
        };
    }

    private void add(int id)
    {
        if (pageLength == 0)
        {
            return;
        }
        if (belowPrevDoc)
        {
            // prevDocId itself is kept on both sides.
            if (id > prevDocId)
            {
                return;
            }
            absoluteCount++;
            // docs arrive in increasing id order, so overwriting the oldest keeps the highest ids
            ids[next] = id;
            next = (next + 1) % pageLength;
            if (size < pageLength)
            {
                size++;
            }
        }
        else
        {
            if (id < prevDocId)
            {
                return;
            }
            absoluteCount++;
            // Only the first pageLength ids are kept, but later hits are still counted.
            if (size < pageLength)
            {
                ids[size++] = id;
            }
        }
    }

    public int getAbsoluteCount()
    {
        return absoluteCount;
    }

    public int getCurrentlyMatchedDocCount()
    {
        return size;
    }

    /** The collected ids (Integer), sorted ascending. */
    public Object[] getDocIdArr()
    {
        // The ring is not in order, so the copy is sorted.
        int[] copy = Arrays.copyOf(ids, size);
        Arrays.sort(copy);
        Object[] result = new Object[size];
        for (int i = 0; i < size; i++)
        {
            result[i] = copy[i];
        }
        return result;
    }

    /** The lowest collected id, -1 when nothing was collected. */
    public int getFirstDocPointer()
    {
        if (size == 0)
        {
            return -1;
        }
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++)
        {
            min = Math.min(min, ids[i]);
        }
        return min;
    }

    /** The highest collected id, -1 when nothing was collected. */
    public int getLastDocPointer()
    {
        // Starting at -1 gives -1 when nothing was collected, because ids are never negative.
        int max = -1;
        for (int i = 0; i < size; i++)
        {
            max = Math.max(max, ids[i]);
        }
        return max;
    }
}
