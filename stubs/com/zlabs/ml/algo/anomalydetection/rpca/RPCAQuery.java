// Stand-in for the maker's machine-learning library (com.zlabs.ml): scoring new points against a trained univariate model.
package com.zlabs.ml.algo.anomalydetection.rpca;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.api.query.Query;
import com.zlabs.ml.wrapper.api.query.QueryParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public class RPCAQuery implements Query {

    @Override
    public QueryResult query(QueryParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException {
        Object stored = storage.load(params.getModelKey().getModelId());
        if (!(stored instanceof RPCAModel)) {
            throw new MLException("No univariate model " + params.getModelKey().getModelId());
        }
        RPCAModel model = (RPCAModel) stored;
        List<Long> times = params.getData().getTimes();
        List<Double> series = RPCAModel.series(params.getData().getValues(), model.diff);
        Map<Long, Double> scores = new LinkedHashMap<>();
        List<Long> anomalies = new ArrayList<>();
        int offset = model.diff ? 1 : 0;
        for (int i = 0; i < series.size(); i++) {
            double score = model.score(series.get(i));
            long time = times.get(i + offset);
            scores.put(time, score);
            if (score > RPCAModel.THRESHOLD) {
                anomalies.add(time);
            }
        }
        return new QueryResult(scores, anomalies);
    }
}
