/*
 * Lists the metric engine's failure codes. Each constant's message key and code string come from
 * its own name, so a new constant needs no other change here. The constants carry no details;
 * callers wrap one in an error context to attach them.
 */
package com.me.apm.metricengine.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum MetricEngineErrorCode implements IAPMErrorCode
{
	ME_REQUEST_NULL,
	ME_FIELD_REQUIRED,
	ME_TIME_RANGE_INVALID,
	ME_TIME_RANGE_EXCEEDED,
	ME_SIZE_LIMIT_EXCEEDED,
	ME_METADATA_INPUT_INVALID,
	ME_METADATA_NOT_FOUND,
	ME_PROCESSOR_INPUT_INVALID,
	ME_PROCESSOR_NOT_FOUND,
	ME_ARCHIVE_UNAVAILABLE,
	ME_AGGREGATION_NULL,
	ME_AGGREGATION_UNSUPPORTED,
	ME_RETENTION_CONFLICT,
	ME_BUCKET_TOO_SMALL,
	ME_ENTITY_INPUT_INVALID,
	ME_ENTITY_TYPE_UNSUPPORTED,
	ME_PARTITION_INPUT_INVALID,
	ME_PARTITION_TIME_INVALID,
	ME_QUERY_EXECUTION_FAILED,
	ME_PROBE_CENTRAL_QUERY_FAILED,
	ME_PROBE_NOT_FOUND,
	ME_PROBE_REMOTE_FETCH_FAILED,
	ME_PROBE_SHUTDOWN,
	ME_PROBE_UNAVAILABLE,
	ME_UNSUPPORTED_PROCESS_TYPE,
	ME_GENERIC_ERROR;

	@Override
	public String getI18nErrorMessage()
	{
		// Lowercases the constant name to build the key, e.g. ME_PROBE_NOT_FOUND gives
		// am.webclient.api.metricengine.error.me_probe_not_found.
		return "am.webclient.api.metricengine.error." + name().toLowerCase();
	}

	@Override
	public String getErrorCode()
	{
		return name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo()
	{
		return Collections.emptyMap();
	}
}
