// Stand-in for the maker's machine-learning library (com.zlabs.ml): the multivariate detector's answer: the residual of each point and the times of the anomalous ones.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import java.util.List;
import java.util.Map;

public class QueryResult {

    private final Map<Long, Double> scores;
    private final List<Long> anomalies;
    private final double threshold;

    public QueryResult(Map<Long, Double> scores, List<Long> anomalies, double threshold) {
        this.scores = scores;
        this.anomalies = anomalies;
        this.threshold = threshold;
    }

    public Map<Long, Double> getScores() {
        return scores;
    }

    public List<Long> getAnomalies() {
        return anomalies;
    }

    public double getThreshold() {
        return threshold;
    }
}
