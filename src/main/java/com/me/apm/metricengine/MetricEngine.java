package com.me.apm.metricengine;

import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.processor.ProcessorRegistry;
import com.me.apm.metricengine.processor.SeriesProcessor;
import com.me.apm.metricengine.validation.RequestValidator;

/**
 * Facade for retrieving metric time-series data.
 *
 * <p>Validates the request and delegates to the {@link SeriesProcessor}
 * registered for the request's resource type.</p>
 */
public class MetricEngine {

	/**
	 * Each engine builds its own validator and registry; nothing is shared between instances.
	 */
	private final RequestValidator requestValidator;
	private final ProcessorRegistry processorRegistry;

	public MetricEngine() {
		this.requestValidator = new RequestValidator();
		this.processorRegistry = new ProcessorRegistry();
	}

	/**
	 * Validation runs first so no processor is looked up or queried for a rejected request.
	 */
	public MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException {
        requestValidator.validate(request);
        // The registry entry for the resource type is cast to SeriesProcessor; a non-series entry
        // fails here with a ClassCastException.
        SeriesProcessor processor = (SeriesProcessor) processorRegistry.get(request.getResourceType());
        return processor.fetchSeries(request);
	}
}
