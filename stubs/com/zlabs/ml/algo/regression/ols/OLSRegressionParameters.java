// Stand-in for the maker's machine-learning library (com.zlabs.ml): the settings of an ordinary-least-squares regression.
package com.zlabs.ml.algo.regression.ols;

public class OLSRegressionParameters {

    public enum RegressionModel { LINEAR }

    private RegressionModel regressionModel = RegressionModel.LINEAR;

    public OLSRegressionParameters setRegressionModel(RegressionModel regressionModel) {
        this.regressionModel = regressionModel;
        return this;
    }

    public RegressionModel getRegressionModel() {
        return regressionModel;
    }
}
