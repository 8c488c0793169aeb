package com.me.apm.metricengine.processor;

import com.me.apm.metricengine.enums.ProcessorType;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.processor.apminsight.APMInsightProcessor;

import java.util.EnumMap;
import java.util.Map;

/**
 * Registry of {@link MetricProcessor} implementations, keyed by
 * {@link ProcessorType}.
 */
public class ProcessorRegistry {

    /**
     * EnumMap keeps one processor per ProcessorType and iterates in enum declaration order;
     * registering a second processor for the same type replaces the first.
     */
    private final Map<ProcessorType, MetricProcessor> processors = new EnumMap<>(ProcessorType.class);

    public ProcessorRegistry() {
        // Register all known processors
    	processors.put(ProcessorType.APM_INSIGHT, new APMInsightProcessor());
    }

    /**
     * Returns the processor for the given resource type.
     *
     * @param resourceType the resource type to resolve to a processor type
     * @return the registered processor
     * @throws MetricEngineException with {@link MetricEngineErrorCode#ME_PROCESSOR_NOT_FOUND}
     *         if the resource type maps to no registered processor
     */
    public MetricProcessor get(String resourceType) throws MetricEngineException {
    	ProcessorType type = ProcessorType.fromResourceType(resourceType);
        // A resource type that maps to no enum value and one whose enum value has no registered
        // processor both end here with the same error code.
        if (type == null || !processors.containsKey(type)) {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_PROCESSOR_NOT_FOUND)
                    .setInfo("className", "ProcessorRegistry")
                    .setInfo("resourceType", resourceType));
        }
        return processors.get(type);
    }
}
