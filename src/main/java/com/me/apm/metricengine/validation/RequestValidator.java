/*
 * Checks a MetricSeriesRequest before it is processed and throws MetricEngineException at the
 * first rule it breaks, with an error code and key/value details such as className, field, reason
 * and any limit. The rules run in a fixed order: null request, resource identification, the three
 * required enum-like fields, then time bounds (presence, ordering, span), and finally list-size
 * caps. When every rule passes, validate returns normally and signals nothing further.
 */
package com.me.apm.metricengine.validation;

import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;

public class RequestValidator
{
    public void validate(MetricSeriesRequest request)
    {
        if(request == null)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_REQUEST_NULL)
                    .setInfo("className", "RequestValidator")
                    .setInfo("reason", "MetricSeriesRequest cannot be null")
            );
        }

        // resourceType counts as present only if it has non-whitespace text, so a value of "  " is
        // treated as missing.
        boolean hasResourceType = request.getResourceType() != null && !request.getResourceType().trim().isEmpty();
        boolean hasResourceIds = request.getResourceIds() != null && !request.getResourceIds().isEmpty();

        // Throw exception if both resourceType and resourceIds are missing
        if (!hasResourceType && !hasResourceIds)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "resourceType or resourceIds")
                    .setInfo("reason", "At least one of resourceType or resourceIds must be present")
            );
        }

        // resourceIds is also required on its own, so a request carrying only resourceType still
        // fails here; from this point on getResourceIds() is known to be non-null and non-empty.
        if (request.getResourceIds() == null || request.getResourceIds().isEmpty())
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "resourceIds")
                    .setInfo("reason", "resourceIds cannot be null or empty")
            );
        }

        // fetchMode, aggregation and resourceGrouping are checked one at a time, so a request
        // missing all three reports only fetchMode.
        if (request.getFetchMode() == null)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "fetchMode")
                    .setInfo("reason", "fetchMode cannot be null")
            );
        }

        if (request.getAggregation() == null)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "aggregation")
                    .setInfo("reason", "aggregation cannot be null")
            );
        }

        if (request.getResourceGrouping() == null)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "resourceGrouping")
                    .setInfo("reason", "resourceGrouping cannot be null")
            );
        }

        // Validate startTime and endTime are present
        if (request.getStartTime() == null || request.getEndTime() == null)
        {
            // Both times must be checked for null before the comparison and subtraction below,
            // because those unbox the values and would raise NullPointerException on a null.
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_FIELD_REQUIRED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "startTime/endTime")
                    .setInfo("reason", "startTime and endTime cannot be null")
            );
        }

        // Validate startTime must be less than endTime
        if (request.getStartTime() >= request.getEndTime())
        {
            // Equal times are rejected as well, so a zero-length window never reaches the span
            // check; for example, start 1000 and end 1000 fails here.
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_TIME_RANGE_INVALID)
                    .setInfo("className", "RequestValidator")
                    .setInfo("startTime", request.getStartTime())
                    .setInfo("endTime", request.getEndTime())
                    .setInfo("reason", "startTime (" + request.getStartTime() + ") must be less than endTime (" + request.getEndTime() + ")")
            );
        }

        // Validate time range does not exceed 90 days
        long timeRange = request.getEndTime() - request.getStartTime();
        // The limit is inclusive: start 0 with end 7776000000 passes, and end 7776000001 fails.
        // Because the ordering check has already passed, timeRange is positive here.
        if (timeRange > 7776000000L)
        {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_TIME_RANGE_EXCEEDED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("range", timeRange)
                    .setInfo("max", 7776000000L)
                    .setInfo("reason", "Time range (" + timeRange + "ms) exceeds maximum allowed (" + 7776000000L + "ms)")
            );
        }

        // Validate metricIds maximum list size ( if present )
        if (request.getMetricIds() != null && request.getMetricIds().size() > 50)
        {
            // metricIds is optional: a null list skips this check and an empty list passes; 50
            // entries pass and 51 fail.
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_SIZE_LIMIT_EXCEEDED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "metricIds")
                    .setInfo("count", request.getMetricIds().size())
                    .setInfo("max", 50)
                    .setInfo("reason", "metricIds count (" + request.getMetricIds().size() + ") exceeds maximum (" + 50 + ")")
            );
        }

        // Validate resourceIds maximum list size
        if (request.getResourceIds().size() > 500)
        {
            // No null guard is needed here because the earlier resourceIds check already rejected
            // null and empty lists; 500 entries pass and 501 fail.
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_SIZE_LIMIT_EXCEEDED)
                    .setInfo("className", "RequestValidator")
                    .setInfo("field", "resourceIds")
                    .setInfo("count", request.getResourceIds().size())
                    .setInfo("max", 500)
                    .setInfo("reason", "resourceIds count (" + request.getResourceIds().size() + ") exceeds maximum (" + 500 + ")")
            );
        }
    }
}
