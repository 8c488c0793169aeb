/*
 * Lucene collector that keeps a running sum, minimum, maximum and count of one DoubleValuesSource
 * over every matched document, read per segment, with no scoring.
 */
package com.adventnet.logsearch.facet;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.DoubleValues;
import org.apache.lucene.search.DoubleValuesSource;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.SimpleCollector;

public class AggregationCollector extends SimpleCollector {
    
    private final DoubleValuesSource valueSource;
    /**
     * Per-segment values, replaced in doSetNextReader; collect relies on it being set before the
     * first document of each segment.
     */
    private DoubleValues values;
    
    double sum = 0;
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    long count = 0;

    AggregationCollector(DoubleValuesSource valueSource) {
        this.valueSource = valueSource;
    }

    @Override
    protected void doSetNextReader(LeafReaderContext context) throws IOException {
        this.values = valueSource.getValues(context, null);
    }

    @Override
    public void collect(int doc) throws IOException {
        // Documents without a value for the source are skipped, so count holds only documents that
        // have a value; for example, values 2 and 5 give sum 7, count 2, average 3.5, min 2 and
        // max 5.
        if (values.advanceExact(doc)) {
            double v = values.doubleValue();
            sum += v;
            count++;
            if (v < min) min = v;
            if (v > max) max = v;
        }
    }

    @Override
    public ScoreMode scoreMode() {
        return ScoreMode.COMPLETE_NO_SCORES;
    }

    public double getAverage() {
        // With no collected values the average, min and max all report 0 instead of NaN or the
        // infinite starting bounds, so an empty match cannot be told apart from real zeros.
        return count == 0 ? 0 : sum / count;
    }

    public double getMin() {
        return count == 0 ? 0 : min;
    }

    public double getMax() {
        return count == 0 ? 0 : max;
    }

    public double getSum() {
        return sum;
    }
    
    public long getCount(){
        return count;
    }
}
