package com.calvodex.apm.anomaly;

import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingQuery;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingTrainer;
import com.zlabs.ml.algo.anomalydetection.rpca.QueryResult;
import com.zlabs.ml.algo.anomalydetection.rpca.RPCAQuery;
import com.zlabs.ml.algo.anomalydetection.rpca.RPCATrainer;
import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.algorithm.Algorithm;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;
import com.zlabs.ml.wrapper.api.query.Query;
import com.zlabs.ml.wrapper.api.query.QueryParameters;
import com.zlabs.ml.wrapper.api.train.Trainer;
import com.zlabs.ml.wrapper.api.train.TrainerParameters;
import com.zlabs.ml.wrapper.conf.MLConf;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.List;

import org.json.JSONObject;

/**
 * <code>ZLabsAnomalyHandler</code> handles the operations with the ZLabs Java Library.
 */
public class ZLabsAnomalyHandler {

	/**
	 * The constructor initializes the properties of the ZLabs Library.
	 */
	public ZLabsAnomalyHandler() throws MLException {
		// Every new handler calls MLConf.init again with the same path.
		initializeZLabsProperties();
	}

	/**
	 * Loads properties of ZLabs Library.
	 */
	private void initializeZLabsProperties() throws MLException {
		// Configures the library from ML_PATH before any training or query runs.
		MLConf.init(ZLabsAnomalyConstants.ML_PATH, false);
	}

	/**
	 * @param trainData List of data to be trained
	 * @return The result of training uni-variant data
	 * @throws MLException
	 */
	JSONObject trainUniVariantData(List<String> trainData) throws MLException {
		TimeSeriesData timeSeriesData = new TimeSeriesData(trainData);
		// The key holds only the RPCA algorithm here; the model ID the library assigns is expected
		// in the returned JSON.
		ModelKey modelKey = new ModelKey(AnomalyAlgorithmType.RPCA.getAlgorithm());

		TrainerParameters trainerParameters = new TrainerParameters(timeSeriesData, modelKey);

		Trainer trainer = new RPCATrainer();
		// Training uses the fixed RPCA parameters from AnomalyAlgorithmType and the storage mode
		// from ZLabsAnomalyConstants.
		JSONObject trainingResult = trainer.train(trainerParameters, AnomalyAlgorithmType.RPCA.getAlgorithmParameters(), ZLabsAnomalyConstants.TRAINING_MODE);

		return trainingResult;
	}

	/**
	 * @param modelKey  The ModelKey of the uni-variant model
	 * @param queryData List of data to be queried
	 * @return The result of query of uni-variant model
	 * @throws MLException
	 */
	QueryResult queryUniVariantModelWithData(ModelKey modelKey, List<String> queryData) throws MLException {

		Query query = new RPCAQuery();
		TimeSeriesData timeSeriesData = new TimeSeriesData(queryData);
		QueryParameters queryParameters = new QueryParameters(modelKey, timeSeriesData);
		// The cast assumes RPCAQuery returns the rpca QueryResult type; a query with different
		// parameters must match its result type.
		QueryResult result = (QueryResult) query.query(queryParameters, AnomalyAlgorithmType.RPCA.getAlgorithmParameters(), ZLabsAnomalyConstants.TRAINING_MODE);

		return result;

	}

	/**
	 * @param trainData List of data to be trained
	 * @return The result of training multi-variant data
	 * @throws MLException
	 */
	JSONObject trainMultiVariantData(List<String> trainData) throws MLException {
		TimeSeriesData timeSeriesData = new TimeSeriesData(trainData);
		// Multi-variant data uses matrix sketching, not RPCA.
		ModelKey modelKey = new ModelKey(AnomalyAlgorithmType.MATRIX_SKETCHING.getAlgorithm());

		TrainerParameters trainerParameters = new TrainerParameters(timeSeriesData, modelKey);

		Trainer trainer = new MatrixSketchingTrainer();
		JSONObject trainingResult = trainer.train(trainerParameters, AnomalyAlgorithmType.MATRIX_SKETCHING.getAlgorithmParameters(), ZLabsAnomalyConstants.TRAINING_MODE);

		return trainingResult;
	}

	/**
	 * @param modelKey  The ModelKey of the multi-variant model
	 * @param queryData List of data to be queried
	 * @return The result of query of multi-variant model
	 * @throws MLException
	 */
	com.zlabs.ml.algo.anomalydetection.matrixsketching.QueryResult queryMultiVariantModelWithData(ModelKey modelKey, List<String> queryData) throws MLException {
		Query query = new MatrixSketchingQuery();
		TimeSeriesData timeSeriesData = new TimeSeriesData(queryData);
		QueryParameters queryParameters = new QueryParameters(modelKey, timeSeriesData);
		// Uses the matrixsketching QueryResult, fully qualified because the rpca QueryResult is
		// imported under the same simple name.
		com.zlabs.ml.algo.anomalydetection.matrixsketching.QueryResult result = (com.zlabs.ml.algo.anomalydetection.matrixsketching.QueryResult) query.query(queryParameters, AnomalyAlgorithmType.MATRIX_SKETCHING.getAlgorithmParameters(), ZLabsAnomalyConstants.TRAINING_MODE);

		return result;
	}

	/**
	 * @param algorithm {@link Algorithm} for which {@link ModelKey} is to be generated
	 * @param modelId   model identifier
	 * @return corresponding {@link ModelKey}
	 */
	public ModelKey getModelKey(Algorithm algorithm, String modelId) {
		ModelKey modelKey = new ModelKey(algorithm);
		modelKey.setModelId(modelId);
		return modelKey;
	}
}
