package com.me.apm.metricengine;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.metricengine.dto.AttributeFilterCondition;
import com.me.apm.metricengine.dto.AttributeFilterRequest;
import com.me.apm.metricengine.dto.AttributeFilterResult;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.processor.apminsight.APMInsightAttributeFilterResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Service layer for the Metric Engine.
 * 
 * Delegates series fetching to {@link MetricEngine} and resolves attribute
 * filter conditions, turning resolution errors into empty/no-match results.
 */
public class MetricEngineService {

	private final MetricEngine metricEngine;

	public MetricEngineService() {
		this.metricEngine = new MetricEngine();
	}

	/**
	 * Fetches metric time-series data for the given request.
	 * 
	 * @param request {@link MetricSeriesRequest} containing the fetch criteria
	 * @return {@link MetricSeriesResponse} containing the fetched metric data
	 * @throws MetricEngineException if any error occurs during the fetch operation
	 */
	public MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException {
		return metricEngine.fetchSeries(request);
	}

	/**
	 * Resolves an attribute filter condition for advanced search.
	 * Returns a never-matching condition ("1=0") when the condition is missing or cannot be resolved.
	 *
	 * @param condition {@link AttributeFilterCondition} containing the filter criteria
	 * @param targetTable target table for the resolved condition
	 * @param targetColumn target column for the resolved condition
	 * @return {@link AttributeFilterResult} holding the resolved condition
	 */
	public AttributeFilterResult resolveAttributeConditionForAdvancedSearch(
		AttributeFilterCondition condition,
		String targetTable,
		String targetColumn
	) {
		AttributeFilterResult result = new AttributeFilterResult();
		// A condition without a resource type is treated like a missing one and gets the
		// never-matching result.
		if (condition != null && condition.getResourceType() != null) {
			try {
				// Any exception from the resolver is logged at debug level only and turned into
				// "1=0", so the search returns no rows instead of failing.
				return APMInsightAttributeFilterResolver.resolveForAdvancedSearch(condition, targetTable, targetColumn);
			} catch (Exception e) {
				AMLog.debug("MetricEngineService::resolveAttributeConditionForAdvancedSearch::Error resolving attributeId=" + condition.getAttributeId() + ": " + e.getMessage(), e);
				result.setCondition("1=0");
			}
			return result;
		}
		result.setCondition("1=0");
		return result;
	}

	/**
	 * Maps each condition's attribute ID to the IDs it matched; null, missing or empty conditions
	 * give an empty map.
	 */
	public Map<Long, Set<Long>> resolveConditionForAdvancedSearchForProbe(AttributeFilterRequest request) {
		if (request == null || request.getConditions() == null || request.getConditions().isEmpty()) {
			return new HashMap<>();
		}

		Map<Long, Set<Long>> resultMap = new HashMap<>();

		for (AttributeFilterCondition condition : request.getConditions()) {
			Set<Long> ids;
			try {
				// A failing condition maps to an empty set rather than aborting the other
				// conditions.
				ids = APMInsightAttributeFilterResolver.resolve(condition);
			} catch (Exception e) {
				AMLog.debug(
						"MetricEngineService::resolveConditionForAdvancedSearchForProbe::Error resolving attributeId=" + condition.getAttributeId() + ": " + e.getMessage(),
						e
				);
				 ids = new HashSet<>();
			}
			// Conditions sharing an attribute ID overwrite each other; only the last one's IDs are
			// kept.
			resultMap.put(condition.getAttributeId(), ids);
		}

		return resultMap;
	}

}
