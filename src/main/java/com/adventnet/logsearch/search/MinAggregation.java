/*
 * Tracks the smallest numeric value across collected documents and merged partial results,
 * starting from positive infinity so that any real value replaces it.
 */
package com.adventnet.logsearch.search;

public class MinAggregation extends AbstractNumericAggregation {

    private double min = Double.POSITIVE_INFINITY;

    public MinAggregation(String field, NumericFieldType type) {
        super(field, type);
    }

    @Override
    public void collect(int doc) throws Exception
    {
        double val = getValue(doc);
        // Documents whose value reads as NaN are skipped.
        if (!Double.isNaN(val)) {
            min = Math.min(min, val);
        }
    }

    @Override
    protected void applyValue(double val)
    {
        // Unlike collect, there is no NaN check here, and Math.min returns NaN if either argument
        // is NaN.
        min = Math.min(min, val);
    }

    @Override
    public void merge(AggregationProcessor other)
    {
        // other must be a MinAggregation, or the cast throws ClassCastException.
        MinAggregation o = (MinAggregation) other;
        min = Math.min(min, o.min);
    }

    @Override
    public Object getResult()
    {
        // 0 is reported when nothing was collected. The conditional promotes it to double 0.0.
        return min == Double.POSITIVE_INFINITY ? 0 : min;
    }

    @Override
    public String getName() {
        return "MIN_" + field;
    }
}
