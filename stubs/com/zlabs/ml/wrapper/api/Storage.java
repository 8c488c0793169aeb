// Stand-in for the maker's machine-learning library (com.zlabs.ml): where trained models are kept: in memory, by model id.
package com.zlabs.ml.wrapper.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum Storage {
    STRATUS;

    private final Map<String, Object> models = new ConcurrentHashMap<>();

    public void save(String modelId, Object model) {
        models.put(modelId, model);
    }

    public Object load(String modelId) {
        return models.get(modelId);
    }
}
