// Stand-in for the maker's machine-learning library (com.zlabs.ml): the kinds of multivariate detector.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

public class StreamingAnomalyDetector {

    /** SKETCH_UPDATE: the sketch is learnt from the training data. */
    public enum MatrixSketchingType { SKETCH_UPDATE }

    /** AUTO_SET_THRESHOLD: the anomaly threshold is the largest residual seen in training. */
    public enum MatrixSketchingCriterion { AUTO_SET_THRESHOLD }
}
