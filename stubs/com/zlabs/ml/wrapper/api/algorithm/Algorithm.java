// Stand-in for the maker's machine-learning library (com.zlabs.ml): a learning algorithm, by name ("ad": robust univariate detection; "matrixsketching": multivariate detection).
package com.zlabs.ml.wrapper.api.algorithm;

import com.zlabs.ml.wrapper.exception.MLException;

public class Algorithm {

    private final String name;

    private Algorithm(String name) {
        this.name = name;
    }

    public static Algorithm getAlgorithm(String name) throws MLException {
        if (!"ad".equals(name) && !"matrixsketching".equals(name)) {
            throw new MLException("Unknown algorithm " + name);
        }
        return new Algorithm(name);
    }

    public String getName() {
        return name;
    }
}
