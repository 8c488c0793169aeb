package com.me.apm.metricengine.processor;

/**
 * Marker interface for resource-specific metric processors.
 *
 * <p>
 * The right processor is selected via {@link ProcessorRegistry}; callers then
 * use the capability interfaces it implements.
 * </p>
 */
public interface MetricProcessor {
}
