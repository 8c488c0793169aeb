package com.adventnet.logsearch.search;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AvgAggregation extends AbstractNumericAggregation {

    private double sum   = 0.0;
    private long   count = 0L;

    public AvgAggregation(String field, NumericFieldType type) {
        super(field, type);
    }

    /**
     * Missing values (NaN) are skipped so they do not pollute the average.
     */
    @Override
    public void collect(int doc) throws Exception {
        // getValue returns NaN for documents with no value, so those documents are left out of
        // both the sum and the count.
        double val = getValue(doc);
        if (!Double.isNaN(val)) {
            sum   += val;
            count++;
        }
    }

    @Override
    protected void applyValue(double val) {
        sum   += val;
        count++;
    }

    @Override public void   merge(AggregationProcessor other) {
        // The other processor must also be an AvgAggregation, otherwise a ClassCastException is
        // thrown.
        AvgAggregation o = (AvgAggregation) other;
        // Merging sums and counts, not averages, keeps the result weighted correctly; merging 10/2
        // with 30/3 gives 40/5 = 8.0.
        sum   += o.sum;
        count += o.count;
    }

    /**
     * @return arithmetic mean, rounded to 2 decimal places, or 0.0 if no values seen
     */
    @Override
    public Object getResult() {
        if (count == 0L) {
            return 0.0;
        }
        double avg = sum / count;
        // Rounding is HALF_UP to two decimals, so a value such as 2.345 becomes 2.35.
        return BigDecimal.valueOf(avg).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override public String getName() { return "AVG_" + field; }
}
