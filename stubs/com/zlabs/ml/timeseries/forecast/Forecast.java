// Stand-in for the maker's machine-learning library (com.zlabs.ml): the forecast values by time.
package com.zlabs.ml.timeseries.forecast;

import org.json.JSONObject;

public class Forecast {

    private final JSONObject forecast;

    public Forecast(JSONObject forecast) {
        this.forecast = forecast;
    }

    /** The forecast values keyed by their time in epoch milliseconds (as text). */
    public JSONObject getForecast() {
        return forecast;
    }
}
