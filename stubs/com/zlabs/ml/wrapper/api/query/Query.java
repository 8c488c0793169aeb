// Stand-in for the maker's machine-learning library (com.zlabs.ml): asking a trained model about new data; the result type depends on the algorithm.
package com.zlabs.ml.wrapper.api.query;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public interface Query {

    Object query(QueryParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException;
}
