// Stand-in for the maker's machine-learning library (com.zlabs.ml): the settings of the multivariate detector.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import java.util.List;

import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;

public class MatrixSketchingParameters extends AlgorithmParameters {

    private final boolean normalize;
    private final StreamingAnomalyDetector.MatrixSketchingType type;
    private final StreamingAnomalyDetector.MatrixSketchingCriterion criterion;
    private final double epsilon;
    private final List<String> featureNames;

    /**
     * @param normalize    scale each feature to zero mean and unit deviation first
     * @param epsilon      the share of the data's energy the sketch may leave out
     * @param featureNames the names of the features, in column order (may be empty)
     */
    public MatrixSketchingParameters(boolean normalize, StreamingAnomalyDetector.MatrixSketchingType type,
            StreamingAnomalyDetector.MatrixSketchingCriterion criterion, double epsilon, List<String> featureNames) {
        this.normalize = normalize;
        this.type = type;
        this.criterion = criterion;
        this.epsilon = epsilon;
        this.featureNames = featureNames;
    }

    public boolean isNormalize() { return normalize; }

    public StreamingAnomalyDetector.MatrixSketchingType getType() { return type; }

    public StreamingAnomalyDetector.MatrixSketchingCriterion getCriterion() { return criterion; }

    public double getEpsilon() { return epsilon; }

    public List<String> getFeatureNames() { return featureNames; }
}
