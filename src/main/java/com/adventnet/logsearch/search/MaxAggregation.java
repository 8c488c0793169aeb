/*
 * Tracks the largest numeric value across collected documents and merged partial results, starting
 * from negative infinity so that any real value replaces it.
 */
package com.adventnet.logsearch.search;

public class MaxAggregation extends AbstractNumericAggregation {

    private double max = Double.NEGATIVE_INFINITY;

    public MaxAggregation(String field, NumericFieldType type) {
        super(field, type);
    }

    @Override
    public void collect(int doc) throws Exception
    {
        double val = getValue(doc);
        // Documents whose value reads as NaN are skipped.
        if (!Double.isNaN(val)) {
            max = Math.max(max, val);
        }
    }

    @Override
    protected void applyValue(double val)
    {
        // Unlike collect, there is no NaN check here, and Math.max returns NaN if either argument
        // is NaN.
        max = Math.max(max, val);
    }

    @Override
    public void merge(AggregationProcessor other)
    {
        // other must be a MaxAggregation, or the cast throws ClassCastException.
        MaxAggregation o = (MaxAggregation) other;
        max = Math.max(max, o.max);
    }

    @Override
    public Object getResult()
    {
        // 0 is reported when nothing was collected. The conditional promotes it to double 0.0.
        return max == Double.NEGATIVE_INFINITY ? 0 : max;
    }

    @Override
    public String getName() {
        return "MAX_" + field;
    }
}
