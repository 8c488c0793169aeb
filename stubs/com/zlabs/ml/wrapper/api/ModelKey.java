// Stand-in for the maker's machine-learning library (com.zlabs.ml): the name of a trained model: its algorithm and id.
package com.zlabs.ml.wrapper.api;

import com.zlabs.ml.wrapper.api.algorithm.Algorithm;

public class ModelKey {

    private final Algorithm algorithm;
    private String modelId;

    public ModelKey(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
