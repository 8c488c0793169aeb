package com.calvodex.apm.anomaly;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.zlabs.ml.algo.anomalydetection.rpca.QueryResult;
import com.zlabs.ml.wrapper.api.ModelKey;

/**
 * The anomaly detection of attributes (machine-learning threshold profiles). Each monitored
 * resource/attribute pair with an ML profile has a row in AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER
 * whose model key is "-1" until a model is trained on the attribute's hourly archived data; a
 * new value is then queried against the model and an anomalous value is critical.
 * The mappings are cached by "resourceId_attributeId".
 */
public class AnomalyAPIImpl implements AnomalyAPI {

	private static final AnomalyAPIImpl INSTANCE = new AnomalyAPIImpl();

	/** Model key not trained yet. */
	private static final String UNTRAINED_MODEL = "-1";
	private static final int SEVERITY_CRITICAL = 1;
	private static final int SEVERITY_CLEAR = 5;
	private static final long DEFAULT_ML_ASSOCIATION_LIMIT = 1000;

	/** "resourceId_attributeId" -> model key of the univariate models. */
	private static final Map<String, String> uniVariateCache = new ConcurrentHashMap<String, String>();

	private ZLabsAnomalyHandler handler;

	public static AnomalyAPIImpl getInstance() {
		return INSTANCE;
	}

	private AnomalyAPIImpl() {
	}

	private synchronized ZLabsAnomalyHandler getHandler() {
		if (handler == null) {
			try {
				handler = new ZLabsAnomalyHandler();
			} catch (Exception e) {
				throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_INITIALIZATION_ERROR, e);
			}
		}
		return handler;
	}

	private static String entity(long resourceId, long attributeId) {
		return resourceId + "_" + attributeId;
	}

	// ------------------------------------------------------------ cache

	/** Loads every mapping of the table into the cache (server start). */
	public void cacheAnomalyData() {
		ArrayList<AnomalyResourceMapperObject> models = new ArrayList<AnomalyResourceMapperObject>();
		new AnomalyResourceMapperObject.Builder().setList(models).build(AnomalyConstants.OPERATIONS.CACHE_ALL);
		uniVariateCache.clear();
		for (AnomalyResourceMapperObject model : models) {
			if (model.getResourceId() != null && model.getAttributeId() != null && model.getModelId() != null) {
				uniVariateCache.put(entity(model.getResourceId(), model.getAttributeId()), model.getModelId());
			}
		}
		AMLog.debug("AnomalyAPIImpl :: cacheAnomalyData :: " + uniVariateCache.size() + " models cached");
	}

	public String getModelFromCache(String entity) {
		return uniVariateCache.get(entity);
	}

	public void updateUniVariateCache(long resourceId, long attributeId, String modelId) {
		uniVariateCache.put(entity(resourceId, attributeId), modelId);
	}

	public void removeUniVariateCache(long resourceId, long attributeId) {
		uniVariateCache.remove(entity(resourceId, attributeId));
	}

	/** A monitor moved to a new resource id: its cached models follow it. */
	public static void updateMoIDsInMLCache(long oldMo, long newMo) {
		String prefix = oldMo + "_";
		for (String key : new ArrayList<String>(uniVariateCache.keySet())) {
			if (key.startsWith(prefix)) {
				String model = uniVariateCache.remove(key);
				if (model != null) {
					uniVariateCache.put(newMo + "_" + key.substring(prefix.length()), model);
				}
			}
		}
	}

	// ------------------------------------------------------------ profiles

	/** Whether the threshold profile is a machine-learning (auto-adaptive ML) profile. */
	public static boolean isDefaultMLProfile(int thresholdId) {
		return AMAdaptiveThresholdApplier.isAdaptiveMLProfile(thresholdId);
	}

	/**
	 * Whether the automatic association of ML profiles has reached its limit (global config
	 * am.anomaly.ml.association.limit, 1000 when unset): the number of attributes with a model.
	 */
	public static boolean isDefaultMLAssociationExceededLimit() {
		long limit = DEFAULT_ML_ASSOCIATION_LIMIT;
		try {
			String value = DBUtil.getGlobalConfigValue("am.anomaly.ml.association.limit");
			if (value != null && !value.trim().isEmpty()) {
				limit = Long.parseLong(value.trim());
			}
		} catch (Exception e) {
			AMLog.debug("AnomalyAPIImpl :: isDefaultMLAssociationExceededLimit :: " + e.getMessage());
		}
		if (uniVariateCache.isEmpty()) {
			getInstance().cacheAnomalyData();
		}
		return uniVariateCache.size() >= limit;
	}

	// ------------------------------------------------------------ mappings

	@Override
	public AnomalyResourceMapperObject getAnomalyDetails(Long resourceId, Long attributeId) {
		AnomalyResourceMapperObject.Builder builder = new AnomalyResourceMapperObject.Builder().setResourceId(resourceId).setAttributeId(attributeId);
		try {
			builder.build(AnomalyConstants.OPERATIONS.GET);
		} catch (AnomalyRuntimeException e) {
			// no model means no anomaly details: the callers read null as such
			if (e.getErrorCode() == AnomalyErrorCode.MODEL_DOES_NOT_EXISTS) {
				return null;
			}
			throw e;
		}
		return builder.getAnomalyObject();
	}

	@Override
	public AnomalyResourceMapperObject addAnomalyDetailsForUnivariate(Long resourceId, Long attributeId, String modelKey) {
		return add(resourceId, attributeId, modelKey, AnomalyConstants.RPCA);
	}

	@Override
	public AnomalyResourceMapperObject addAnomalyDetailsForMultivariate(Long resourceId, Long attributeId, String modelKey) {
		return add(resourceId, attributeId, modelKey, AnomalyConstants.MATRIXSKETCHING);
	}

	private AnomalyResourceMapperObject add(Long resourceId, Long attributeId, String modelKey, int type) {
		AnomalyResourceMapperObject.Builder builder = new AnomalyResourceMapperObject.Builder().setResourceId(resourceId)
				.setAttributeId(attributeId).setModelId(modelKey).setType(type);
		builder.build(AnomalyConstants.OPERATIONS.ADD);
		if (type == AnomalyConstants.RPCA) {
			updateUniVariateCache(resourceId, attributeId, modelKey);
		}
		return builder.getAnomalyObject();
	}

	@Override
	public AnomalyResourceMapperObject updateAnomalyDetailsForUnivariate(Long resourceId, Long attributeId, String modelKey) {
		AnomalyResourceMapperObject.Builder builder = new AnomalyResourceMapperObject.Builder().setResourceId(resourceId)
				.setAttributeId(attributeId).setModelId(modelKey).setType(AnomalyConstants.RPCA);
		builder.build(AnomalyConstants.OPERATIONS.UPDATE);
		updateUniVariateCache(resourceId, attributeId, modelKey);
		return builder.getAnomalyObject();
	}

	@Override
	public void deleteAnomaly(Long resourceId, Long attributeId) {
		new AnomalyResourceMapperObject.Builder().setResourceId(resourceId).setAttributeId(attributeId)
				.setType(AnomalyConstants.RPCA).build(AnomalyConstants.OPERATIONS.DELETE);
		removeUniVariateCache(resourceId, attributeId);
	}

	/** Deletes every model of a resource. */
	public void deleteAnomaly(Long resourceId) {
		deleteAnomaly(resourceId.longValue(), true);
	}

	/** Deletes every model of a resource; synchQueryToAdmin: also queue the delete for the admin server. */
	public void deleteAnomaly(long resourceId, boolean synchQueryToAdmin) {
		new AnomalyResourceMapperObject.Builder().setResourceId(resourceId).setSynchQueryToAdmin(synchQueryToAdmin)
				.build(AnomalyConstants.OPERATIONS.DELETE_ALL);
		String prefix = resourceId + "_";
		uniVariateCache.keySet().removeIf(key -> key.startsWith(prefix));
	}

	/** Deletes every model of the removed attributes. */
	public void deleteAnomalyOnAttributeRemoved(List<Long> attributeIds) {
		if (attributeIds == null) {
			return;
		}
		for (Long attributeId : attributeIds) {
			if (attributeId == null) {
				continue;
			}
			new AnomalyResourceMapperObject.Builder().setAttributeId(attributeId).build(AnomalyConstants.OPERATIONS.DELETE_ALL);
			String suffix = "_" + attributeId;
			uniVariateCache.keySet().removeIf(key -> key.endsWith(suffix));
		}
	}

	@Override
	public boolean isModelExistForResource(Long resourceId, Long attributeId, boolean isMultiVariate) {
		if (!isMultiVariate && uniVariateCache.containsKey(entity(resourceId, attributeId))) {
			return true;
		}
		AnomalyResourceMapperObject details = getAnomalyDetails(resourceId, attributeId);
		return details != null && details.getModelId() != null;
	}

	@Override
	public boolean isModelTrainedForResource(Long resourceId, Long attributeId) {
		String model = uniVariateCache.get(entity(resourceId, attributeId));
		if (model == null) {
			AnomalyResourceMapperObject details = getAnomalyDetails(resourceId, attributeId);
			model = details != null ? details.getModelId() : null;
		}
		return model != null && !UNTRAINED_MODEL.equals(model);
	}

	// ------------------------------------------------------------ threshold

	@Override
	public int applyThreshold(Long resourceId, Long attributeId, Long value, HashMap<String, Object> parameters) {
		return applyThreshold(resourceId, attributeId, Double.valueOf(value.doubleValue()), parameters);
	}

	/**
	 * Queries the attribute's model with the new value (training the model first when it is not
	 * trained yet): critical when the value is an anomaly, else clear.
	 */
	public int applyThreshold(Long resourceId, Long attributeId, Double value, HashMap<String, Object> parameters) {
		String model = uniVariateCache.get(entity(resourceId, attributeId));
		if (model == null) {
			AnomalyResourceMapperObject details = getAnomalyDetails(resourceId, attributeId);
			if (details == null || details.getModelId() == null) {
				throw new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS);
			}
			model = details.getModelId();
			updateUniVariateCache(resourceId, attributeId, model);
		}
		if (UNTRAINED_MODEL.equals(model)) {
			model = trainModel(resourceId, attributeId);
		}
		Object time = parameters != null ? parameters.get("DATACOLLECTIONTIME") : null;
		long collectionTime = time != null ? Long.parseLong(String.valueOf(time)) : System.currentTimeMillis();
		try {
			ModelKey key = getHandler().getModelKey(AnomalyAlgorithmType.RPCA.getAlgorithm(), model);
			QueryResult result = getHandler().queryUniVariantModelWithData(key, Arrays.asList(collectionTime + "," + value));
			boolean anomaly = result.getAnomalies() != null && !result.getAnomalies().isEmpty();
			return anomaly ? SEVERITY_CRITICAL : SEVERITY_CLEAR;
		} catch (AnomalyRuntimeException e) {
			throw e;
		} catch (Exception e) {
			AMLog.debug("AnomalyAPIImpl :: applyThreshold :: " + entity(resourceId, attributeId) + " :: " + e.getMessage());
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_ERROR_IN_QUERYDATA, e);
		}
	}

	/** Trains the model on the hourly archived values of the last 30 days and stores its key. */
	private String trainModel(long resourceId, long attributeId) {
		List<String> data = getTrainingData(resourceId, attributeId);
		if (data.size() < AnomalyConstants.MINIMUM_NUMBER_OF_DATAPOINTS_TO_TRAINDATA) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_DATA_INSUFFICIENT_TO_TRAINDATA);
		}
		try {
			JSONObject result = getHandler().trainUniVariantData(data);
			String model = result.getString("model_id");
			updateAnomalyDetailsForUnivariate(resourceId, attributeId, model);
			return model;
		} catch (AnomalyRuntimeException e) {
			throw e;
		} catch (Exception e) {
			AMLog.debug("AnomalyAPIImpl :: trainModel :: " + entity(resourceId, attributeId) + " :: " + e.getMessage());
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_ERROR_IN_TRAINDATA, e);
		}
	}

	private List<String> getTrainingData(long resourceId, long attributeId) {
		String table = AMAttributesCache.getArchivedTableMap((int) attributeId);
		table = table != null ? AMSecurityUtil.matchTableNamePattern(table) : null;
		if (table == null) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_ARCHIVING_NOT_ENABLED);
		}
		List<String> data = new ArrayList<String>();
		long from = System.currentTimeMillis() - AnomalyConstants.NUMBER_OF_DAYS_TO_TRAINDATA_CONF_MONITOR * 24L * 60 * 60 * 1000;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ARCHIVEDTIME, TOTAL*1.0/TOTALCOUNT AS AVG FROM " + table
					+ " WHERE RESID=? AND ATTRIBUTEID=? AND DURATION=1 AND TOTALCOUNT>0 AND ARCHIVEDTIME>=? ORDER BY ARCHIVEDTIME DESC");
			ps.setLong(1, resourceId);
			ps.setLong(2, attributeId);
			ps.setLong(3, from);
			rs = ps.executeQuery();
			while (rs.next() && data.size() < AnomalyConstants.TRAINING_DATA_LIMIT) {
				data.add(0, rs.getLong(1) + "," + rs.getDouble(2));
			}
		} catch (Exception e) {
			AMLog.debug("AnomalyAPIImpl :: getTrainingData :: " + entity(resourceId, attributeId) + " :: " + e.getMessage());
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_ERROR_IN_GETTING_ARCHIVEDDATA, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return data;
	}
}
