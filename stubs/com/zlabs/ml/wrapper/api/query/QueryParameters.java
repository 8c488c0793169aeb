// Stand-in for the maker's machine-learning library (com.zlabs.ml): which model to ask about which data.
package com.zlabs.ml.wrapper.api.query;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

public class QueryParameters {

    private final ModelKey modelKey;
    private final TimeSeriesData data;

    public QueryParameters(ModelKey modelKey, TimeSeriesData data) {
        this.modelKey = modelKey;
        this.data = data;
    }

    public ModelKey getModelKey() {
        return modelKey;
    }

    public TimeSeriesData getData() {
        return data;
    }
}
