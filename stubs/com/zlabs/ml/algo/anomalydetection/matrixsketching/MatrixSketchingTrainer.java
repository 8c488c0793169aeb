// Stand-in for the maker's machine-learning library (com.zlabs.ml): training the multivariate detector: the fewest main directions (by singular value decomposition) that hold all but epsilon of the data's energy.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.json.JSONObject;

import com.zlabs.ml.wrapper.api.Storage;
import com.zlabs.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.zlabs.ml.wrapper.api.train.Trainer;
import com.zlabs.ml.wrapper.api.train.TrainerParameters;
import com.zlabs.ml.wrapper.exception.MLException;

public class MatrixSketchingTrainer implements Trainer {

    @Override
    public JSONObject train(TrainerParameters params, AlgorithmParameters algorithmParams, Storage storage) throws MLException {
        MatrixSketchingParameters settings = (MatrixSketchingParameters) algorithmParams;
        List<double[]> rows = params.getData().getValues();
        if (rows.size() < 2) {
            throw new MLException("Too few points to train");
        }
        int d = rows.get(0).length;
        double[] mean = new double[d];
        double[] scale = new double[d];
        java.util.Arrays.fill(scale, 1);
        if (settings.isNormalize()) {
            for (double[] r : rows) {
                for (int j = 0; j < d; j++) {
                    mean[j] += r[j] / rows.size();
                }
            }
            for (int j = 0; j < d; j++) {
                double var = 0;
                for (double[] r : rows) {
                    var += (r[j] - mean[j]) * (r[j] - mean[j]) / rows.size();
                }
                scale[j] = var > 0 ? Math.sqrt(var) : 1;
            }
        }
        double[][] data = new double[rows.size()][d];
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).length != d) {
                throw new MLException("All points must have " + d + " values");
            }
            for (int j = 0; j < d; j++) {
                data[i][j] = (rows.get(i)[j] - mean[j]) / scale[j];
            }
        }
        SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(data, false));
        double[] s = svd.getSingularValues();
        double total = 0;
        for (double v : s) {
            total += v * v;
        }
        int k = 0;
        double kept = 0;
        while (k < s.length && (total == 0 || kept < (1 - settings.getEpsilon()) * total)) {
            kept += s[k] * s[k];
            k++;
        }
        RealMatrix directions = svd.getV().getSubMatrix(0, d - 1, 0, Math.max(k, 1) - 1);
        double threshold = 0;
        for (double[] r : rows) {
            threshold = Math.max(threshold, SketchModel.residual(r, mean, scale, directions));
        }
        String modelId = params.getModelKey().getModelId() != null ? params.getModelKey().getModelId() : UUID.randomUUID().toString();
        params.getModelKey().setModelId(modelId);
        storage.save(modelId, new SketchModel(mean, scale, directions, threshold));
        return new JSONObject().put("model_id", modelId).put("directions", Math.max(k, 1)).put("threshold", threshold).put("points", rows.size());
    }
}
