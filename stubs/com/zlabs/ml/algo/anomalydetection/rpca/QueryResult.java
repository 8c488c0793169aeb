// Stand-in for the maker's machine-learning library (com.zlabs.ml): the univariate detector's answer: the score of each point and the times of the anomalous ones.
package com.zlabs.ml.algo.anomalydetection.rpca;

import java.util.List;
import java.util.Map;

public class QueryResult {

    private final Map<Long, Double> scores;
    private final List<Long> anomalies;

    public QueryResult(Map<Long, Double> scores, List<Long> anomalies) {
        this.scores = scores;
        this.anomalies = anomalies;
    }

    /** The score of each point by its time: its distance from normal in robust standard deviations. */
    public Map<Long, Double> getScores() {
        return scores;
    }

    public List<Long> getAnomalies() {
        return anomalies;
    }
}
