// Stand-in for the maker's machine-learning library (com.zlabs.ml): what to train on and under which key.
package com.zlabs.ml.wrapper.api.train;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

public class TrainerParameters {

    private final TimeSeriesData data;
    private final ModelKey modelKey;

    public TrainerParameters(TimeSeriesData data, ModelKey modelKey) {
        this.data = data;
        this.modelKey = modelKey;
    }

    public TimeSeriesData getData() {
        return data;
    }

    public ModelKey getModelKey() {
        return modelKey;
    }
}
