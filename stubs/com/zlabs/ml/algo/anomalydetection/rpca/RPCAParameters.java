// Stand-in for the maker's machine-learning library (com.zlabs.ml): the settings of the univariate detector: whether the series is differenced first.
package com.zlabs.ml.algo.anomalydetection.rpca;

import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;

public class RPCAParameters extends AlgorithmParameters {

    private boolean doADFT;
    private boolean forceDiff;

    public void setDoADFT(boolean doADFT) {
        this.doADFT = doADFT;
    }

    public boolean isDoADFT() {
        return doADFT;
    }

    /** Detect on the differences between successive values rather than the values. */
    public void setForceDiff(boolean forceDiff) {
        this.forceDiff = forceDiff;
    }

    public boolean isForceDiff() {
        return forceDiff;
    }
}
