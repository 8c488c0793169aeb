// Stand-in for the maker's machine-learning library (com.zlabs.ml): training a model; the result names the model id.
package com.zlabs.ml.wrapper.api.train;

import org.json.JSONObject;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public interface Trainer {

    JSONObject train(TrainerParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException;
}
