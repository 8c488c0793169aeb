// Stand-in for the maker's machine-learning library (com.zlabs.ml): scoring new points against a trained multivariate model.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.api.query.Query;
import com.zlabs.ml.wrapper.api.query.QueryParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public class MatrixSketchingQuery implements Query {

    @Override
    public QueryResult query(QueryParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException {
        Object stored = storage.load(params.getModelKey().getModelId());
        if (!(stored instanceof SketchModel)) {
            throw new MLException("No multivariate model " + params.getModelKey().getModelId());
        }
        SketchModel model = (SketchModel) stored;
        Map<Long, Double> scores = new LinkedHashMap<>();
        List<Long> anomalies = new ArrayList<>();
        List<Long> times = params.getData().getTimes();
        List<double[]> values = params.getData().getValues();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).length != model.mean.length) {
                throw new MLException("A point must have " + model.mean.length + " values");
            }
            double residual = model.residual(values.get(i));
            scores.put(times.get(i), residual);
            if (residual > model.threshold) {
                anomalies.add(times.get(i));
            }
        }
        return new QueryResult(scores, anomalies, model.threshold);
    }
}
