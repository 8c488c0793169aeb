// Stand-in for the maker's machine-learning library (com.zlabs.ml): training the univariate detector.
package com.zlabs.ml.algo.anomalydetection.rpca;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.api.train.Trainer;
import com.zlabs.ml.wrapper.api.train.TrainerParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public class RPCATrainer implements Trainer {

    @Override
    public JSONObject train(TrainerParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException {
        boolean diff = algorithmParams instanceof RPCAParameters && ((RPCAParameters) algorithmParams).isForceDiff();
        List<Double> series = RPCAModel.series(params.getData().getValues(), diff);
        if (series.size() < 2) {
            throw new MLException("Too few points to train");
        }
        double median = RPCAModel.median(series);
        List<Double> deviations = new ArrayList<>();
        for (double x : series) {
            deviations.add(Math.abs(x - median));
        }
        RPCAModel model = new RPCAModel(median, RPCAModel.median(deviations), diff);
        String modelId = params.getModelKey().getModelId() != null ? params.getModelKey().getModelId() : UUID.randomUUID().toString();
        params.getModelKey().setModelId(modelId);
        storage.save(modelId, model);
        return new JSONObject().put("model_id", modelId).put("median", model.median).put("mad", model.mad).put("points", series.size());
    }
}
