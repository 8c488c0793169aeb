package com.me.apm.metricengine.processor;

import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineException;

/**
 * Processor capability for fetching metric series data.
 */
public interface SeriesProcessor extends MetricProcessor {

    /**
     * Fetches metric series data for the given request.
     *
     * @param request the series request
     * @return the series response with data points
     * @throws MetricEngineException on fetch errors
     */
    MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException;
}
