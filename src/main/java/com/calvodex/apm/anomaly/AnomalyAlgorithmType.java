/*
 * Maps the integer algorithm codes from AnomalyConstants to the two ML algorithms and their
 * default parameters. Each constant keeps its code; getAlgorithm and getAlgorithmParameters switch
 * on that code, and getAlgorithType turns a stored code back into a constant.
 */
package com.calvodex.apm.anomaly;

import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingParameters;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.StreamingAnomalyDetector;
import com.zlabs.ml.algo.anomalydetection.rpca.RPCAParameters;
import com.zlabs.ml.wrapper.api.algorithm.Algorithm;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.ArrayList;

public enum AnomalyAlgorithmType {

    RPCA(AnomalyConstants.RPCA), MATRIX_SKETCHING(AnomalyConstants.MATRIXSKETCHING);

    private int type;

    private AnomalyAlgorithmType(int type) {
        this.type = type;
    }

    public int getAlgorithmType() {
        return this.type;
    }

    public Algorithm getAlgorithm() throws MLException {
        Algorithm toRet = null;
        switch (this.type) {
            case AnomalyConstants.RPCA:
                // RPCA maps to the library key "ad" and MATRIX_SKETCHING to "matrixsketching"; a
                // code matching neither case leaves toRet null.
                toRet = Algorithm.getAlgorithm("ad");
                break;
            case AnomalyConstants.MATRIXSKETCHING:
                toRet = Algorithm.getAlgorithm("matrixsketching");
                break;
        }
        return toRet;
    }

    public AlgorithmParameters getAlgorithmParameters() throws MLException {
        switch (this.type) {
            case AnomalyConstants.RPCA:
                RPCAParameters params = new RPCAParameters();
                params.setDoADFT(false);
                params.setForceDiff(true);
                return params;
            case AnomalyConstants.MATRIXSKETCHING:
                // A new parameters object is built on each call, so a caller can change the one it
                // gets without affecting later calls.
                MatrixSketchingParameters parameters = new MatrixSketchingParameters(true, StreamingAnomalyDetector.MatrixSketchingType.SKETCH_UPDATE, StreamingAnomalyDetector.MatrixSketchingCriterion.AUTO_SET_THRESHOLD, 0.1, new ArrayList<>());
                return parameters;
            default:
                return null;
        }
    }

    /**
     * Scans values() in order and returns the constant whose code equals type, or null when none
     * does; for example, 2 gives null.
     */
    public static AnomalyAlgorithmType getAlgorithType(int type) {
        for (AnomalyAlgorithmType algorithm :AnomalyAlgorithmType.values()) {
            if (algorithm.getAlgorithmType() == type) {
                return algorithm;
            }
        }
        return null;
    }
}
