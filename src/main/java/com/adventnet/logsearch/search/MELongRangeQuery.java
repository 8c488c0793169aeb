package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

/**
 * A range over a long point field, with inclusive or exclusive bounds (MEQueryParser builds it for
 * numeric fields). It rewrites to LongPoint.newRangeQuery.
 */
public class MELongRangeQuery extends Query
{
    private final String field;
    private final long lower;
    private final long upper;
    private final boolean includeLower;
    private final boolean includeUpper;

    public MELongRangeQuery(String field, long lower, long upper, boolean includeLower, boolean includeUpper)
    {
        this.field = field;
        this.lower = lower;
        this.upper = upper;
        this.includeLower = includeLower;
        this.includeUpper = includeUpper;
    }

    public String getField()
    {
        return field;
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException
    {
        long lo = lower;
        long hi = upper;
        if (!includeLower)
        {
            // No long lies above MAX_VALUE, and lo++ would wrap to MIN_VALUE and match everything.
            if (lo == Long.MAX_VALUE)
            {
                return new MatchNoDocsQuery();
            }
            // Exclusive bounds become inclusive, e.g. {5 TO 10} becomes [6 TO 9].
            lo++;
        }
        if (!includeUpper)
        {
            // hi-- at MIN_VALUE would wrap to MAX_VALUE, so the range is empty instead.
            if (hi == Long.MIN_VALUE)
            {
                return new MatchNoDocsQuery();
            }
            hi--;
        }
        return LongPoint.newRangeQuery(field, lo, hi);
    }

    @Override
    public void visit(QueryVisitor visitor)
    {
        if (visitor.acceptField(field))
        {
            visitor.visitLeaf(this);
        }
    }

    @Override
    public String toString(String defaultField)
    {
        // Prints the bounds as given, not the adjusted inclusive ones.
        return (Objects.equals(field, defaultField) ? "" : field + ":") + (includeLower ? "[" : "{") + lower + " TO "
                + upper + (includeUpper ? "]" : "}");
    }

    @Override
    public boolean equals(Object other)
    {
        if (!sameClassAs(other))
        {
            return false;
        }
        MELongRangeQuery q = (MELongRangeQuery) other;
        // All five fields take part, so ranges that differ only in inclusiveness are not equal.
        // hashCode uses the same fields.
        return field.equals(q.field) && lower == q.lower && upper == q.upper && includeLower == q.includeLower
                && includeUpper == q.includeUpper;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(classHash(), field, lower, upper, includeLower, includeUpper);
    }
}
