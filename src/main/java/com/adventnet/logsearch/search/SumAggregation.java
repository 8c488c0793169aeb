/*
 * Sums a numeric field, skipping NaN values, and reports the total rounded half up to two
 * decimals, or 0.0 when nothing was added; count serves only that empty check.
 */
package com.adventnet.logsearch.search;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SumAggregation extends AbstractNumericAggregation {
    private double sum = 0;
    private long count = 0;

    public SumAggregation(String field, NumericFieldType type) {
        super(field, type);
    }

    @Override
    public void collect(int doc) throws Exception {
        double val = super.getValue(doc);
        if (!Double.isNaN(val)) {
            sum += val;
            count++;
        }
    }

    @Override
    protected void applyValue(double val) {
        sum += val;
        count++;
    }

    @Override
    public void merge(AggregationProcessor other) {
        SumAggregation o = (SumAggregation) other;
        this.sum += o.sum;
        this.count += o.count;
    }

    @Override
    public Object getResult() {
        if (count == 0) return 0.0;
        // BigDecimal.valueOf starts from the double's shortest decimal form, so 10.005 rounds to
        // 10.01.
        return BigDecimal.valueOf(sum).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public String getName() {
        return "SUM_" + field;
    }
}
