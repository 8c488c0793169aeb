// Stand-in for the maker's machine-learning library (com.zlabs.ml): the settings of a forecast.
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.algo.regression.ols.OLSRegressionParameters;

public class ForecastParameters {

    /** REGRESSION_MODELS: a least-squares line; BLEND_2: the mean of that line and Holt's linear smoothing. */
    public enum ForecastModel { REGRESSION_MODELS, BLEND_2 }

    private boolean asPercentage;
    private boolean suppressNegatives;
    private int window;
    private int forecast;
    private ForecastModel[] forecastModels = { ForecastModel.BLEND_2 };
    private OLSRegressionParameters[] regressionParameters = { new OLSRegressionParameters() };

    public ForecastParameters setAsPercentage(boolean asPercentage) {
        this.asPercentage = asPercentage;
        return this;
    }

    public boolean isAsPercentage() {
        return asPercentage;
    }

    public ForecastParameters setSuppressNegatives(boolean suppressNegatives) {
        this.suppressNegatives = suppressNegatives;
        return this;
    }

    public boolean isSuppressNegatives() {
        return suppressNegatives;
    }

    /** How many of the latest points the models learn from; 0 or less for all. */
    public ForecastParameters setWindow(int window) {
        this.window = window;
        return this;
    }

    public int getWindow() {
        return window;
    }

    /** How many points to forecast. */
    public ForecastParameters setForecast(int forecast) {
        this.forecast = forecast;
        return this;
    }

    public int getForecast() {
        return forecast;
    }

    public ForecastParameters setForecastModels(ForecastModel[] forecastModels) {
        this.forecastModels = forecastModels;
        return this;
    }

    public ForecastModel[] getForecastModels() {
        return forecastModels;
    }

    public ForecastParameters setRegressionParameters(OLSRegressionParameters[] regressionParameters) {
        this.regressionParameters = regressionParameters;
        return this;
    }

    public OLSRegressionParameters[] getRegressionParameters() {
        return regressionParameters;
    }
}
