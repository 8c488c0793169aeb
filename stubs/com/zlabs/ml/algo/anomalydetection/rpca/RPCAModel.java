// Stand-in for the maker's machine-learning library (com.zlabs.ml): a trained univariate model: the median and the median absolute deviation of the (differenced) series.
package com.zlabs.ml.algo.anomalydetection.rpca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class RPCAModel {

    /** How many scaled deviations from the median make a point anomalous. */
    static final double THRESHOLD = 3.0;

    final double median;
    final double mad;
    final boolean diff;

    RPCAModel(double median, double mad, boolean diff) {
        this.median = median;
        this.mad = mad;
        this.diff = diff;
    }

    static List<Double> series(List<double[]> values, boolean diff) {
        List<Double> series = new ArrayList<>();
        for (int i = diff ? 1 : 0; i < values.size(); i++) {
            series.add(diff ? values.get(i)[0] - values.get(i - 1)[0] : values.get(i)[0]);
        }
        return series;
    }

    static double median(List<Double> xs) {
        double[] sorted = xs.stream().mapToDouble(Double::doubleValue).toArray();
        Arrays.sort(sorted);
        int n = sorted.length;
        return n == 0 ? 0 : n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
    }

    /** The deviation of the value from the median in units of 1.4826 * MAD (a robust standard deviation). */
    double score(double value) {
        double scale = 1.4826 * mad;
        return scale == 0 ? (value == median ? 0 : Double.POSITIVE_INFINITY) : Math.abs(value - median) / scale;
    }
}
