/*
 * Pairs one error code with an insertion-ordered map of details and passes message and code
 * lookups on to that code. setInfo returns the same instance, so details can be chained when the
 * exception is built.
 */
package com.me.apm.metricengine.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEngineErrorContext implements IAPMErrorCode
{
	private final MetricEngineErrorCode errorCode;
	private final Map<String, Object>   additionalInfo = new LinkedHashMap<>();

	public MetricEngineErrorContext(MetricEngineErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

	@Override
	public String getI18nErrorMessage()
	{
		return errorCode.getI18nErrorMessage();
	}

	@Override
	public String getErrorCode()
	{
		return errorCode.getErrorCode();
	}

	@Override
	public Map<String, Object> getAdditionalInfo()
	{
		// Returns the live map, so later setInfo calls show through a reference already handed
		// out.
		return additionalInfo;
	}

	public MetricEngineErrorContext setInfo(String key, Object data)
	{
		additionalInfo.put(key, data);
		return this;
	}
}
