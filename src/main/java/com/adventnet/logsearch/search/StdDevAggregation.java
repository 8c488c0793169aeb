/*
 * Computes the population standard deviation of a numeric field with Welford's running update,
 * which tracks count, mean and the sum of squared deviations m2 without storing the values.
 * Partial results combine in merge with the pairwise formula, and getResult rounds to two
 * decimals.
 */
package com.adventnet.logsearch.search;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StdDevAggregation extends AbstractNumericAggregation {
    private long count = 0;
    private double mean = 0;
    private double m2 = 0; // Welford Algorithm

    public StdDevAggregation(String field, NumericFieldType type) {
        super(field, type);
    }

    @Override
    public void collect(int doc) throws Exception {
        // NaN values are skipped. Example: the values 1 and then 3 give mean 1 and m2 0, then mean
        // 2 and m2 2, so the result is sqrt(2 / 2) = 1.0.
        double val = super.getValue(doc);
        if (!Double.isNaN(val)) {
            count++;
            // Welford's Algorithm
            double delta = val - mean;
            mean += delta / count;
            double delta2 = val - mean;
            m2 += delta * delta2;
        }
    }

    @Override
    protected void applyValue(double val) {
        // Welford's Algorithm
        count++;
        double delta = val - mean;
        mean += delta / count;
        double delta2 = val - mean;
        m2 += delta * delta2;
    }

    @Override
    public void merge(AggregationProcessor other) {
        StdDevAggregation o = (StdDevAggregation) other;
        // An empty side leaves the other side's state unchanged.
        if (o.count == 0) return;
        if (this.count == 0) {
            this.count = o.count;
            this.mean = o.mean;
            this.m2 = o.m2;
            return;
        }

        long combinedCount = this.count + o.count;
        // Example: merging {1} with {3} gives count 2, mean 1 + 2 * 1 / 2 = 2 and m2 0 + 0 + 4 * 1
        // * 1 / 2 = 2, the same state as collecting both values.
        double delta = o.mean - this.mean;
        double combinedMean = this.mean + delta * o.count / combinedCount;
        double combinedM2 = this.m2 + o.m2 + delta * delta * this.count * o.count / combinedCount;

        this.count = combinedCount;
        this.mean = combinedMean;
        this.m2 = combinedM2;
    }

    @Override
    public Object getResult() {
        // With no values the result is 0.0 rather than NaN.
        if (count == 0) return 0.0;
        double variance = m2 / count; // Population SD
        double sd = Math.sqrt(variance);
        return BigDecimal.valueOf(sd).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public String getName() {
        return "SD_" + field;
    }
}
