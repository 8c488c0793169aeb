// Stand-in for the maker's machine-learning library (com.zlabs.ml): forecasting a time series by a least-squares line, or by the mean of that line and Holt's linear smoothing.
package com.zlabs.ml.timeseries.forecast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.zlabs.ml.timeseries.forecast.ForecastParameters.ForecastModel;
import com.zlabs.ml.wrapper.exception.MLException;

public class ForecastHandler {

    private static final double HOLT_ALPHA = 0.5;
    private static final double HOLT_BETA = 0.3;

    /**
     * Forecasts params.getForecast() points after the last time, spaced by the median step of the given times,
     * from the latest params.getWindow() points.
     */
    public Forecast forecast(ArrayList<Long> times, ArrayList<Double> values, ForecastParameters params) throws MLException {
        if (times == null || values == null || times.size() != values.size()) {
            throw new MLException("Times and values must be given in pairs");
        }
        int from = params.getWindow() > 0 ? Math.max(0, times.size() - params.getWindow()) : 0;
        List<Long> t = times.subList(from, times.size());
        List<Double> v = values.subList(from, values.size());
        if (t.size() < 2) {
            throw new MLException("At least two points are needed to forecast");
        }
        long step = medianStep(t);
        if (step <= 0) {
            throw new MLException("The times must increase");
        }
        boolean blend = Arrays.asList(params.getForecastModels()).contains(ForecastModel.BLEND_2)
                && !Arrays.asList(params.getForecastModels()).contains(ForecastModel.REGRESSION_MODELS);

        // least-squares line value = a + b * (time - t0)
        long t0 = t.get(0);
        double n = t.size(), sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < t.size(); i++) {
            double x = t.get(i) - t0, y = v.get(i);
            sx += x;
            sy += y;
            sxx += x * x;
            sxy += x * y;
        }
        double denominator = n * sxx - sx * sx;
        double b = denominator == 0 ? 0 : (n * sxy - sx * sy) / denominator;
        double a = (sy - b * sx) / n;

        // Holt's linear smoothing over the points, one step being the median step
        double level = v.get(0), trend = v.get(1) - v.get(0);
        for (int i = 1; i < v.size(); i++) {
            double previousLevel = level;
            level = HOLT_ALPHA * v.get(i) + (1 - HOLT_ALPHA) * (level + trend);
            trend = HOLT_BETA * (level - previousLevel) + (1 - HOLT_BETA) * trend;
        }

        JSONObject result = new JSONObject();
        long last = t.get(t.size() - 1);
        for (int k = 1; k <= params.getForecast(); k++) {
            long time = last + k * step;
            double value = a + b * (time - t0);
            if (blend) {
                value = (value + level + k * trend) / 2;
            }
            if (params.isSuppressNegatives() && value < 0) {
                value = 0;
            }
            result.put(String.valueOf(time), value);
        }
        return new Forecast(result);
    }

    private static long medianStep(List<Long> times) {
        long[] steps = new long[times.size() - 1];
        for (int i = 1; i < times.size(); i++) {
            steps[i - 1] = times.get(i) - times.get(i - 1);
        }
        Arrays.sort(steps);
        return steps[steps.length / 2];
    }
}
