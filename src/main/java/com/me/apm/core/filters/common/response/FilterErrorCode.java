/*
 * Error codes for filter and filter-element operations. Each constant gives its own name as the
 * code, the lowercased name inside a message key, and a map of extra details.
 */
package com.me.apm.core.filters.common.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum FilterErrorCode implements IAPMErrorCode {
	FILTER_NOT_FOUND,
	FILTER_NOT_SAVED,
	FILTER_NOT_DELETED,
	FILTER_ELEMENT_NOT_FOUND,
	FILTER_ELEMENT_NOT_SAVED,
	FILTER_ELEMENT_NOT_DELETED;
	
	/**
	 * Each constant holds one map, so entries put through setInfo stay on that constant for every
	 * later use of it.
	 */
	private Map<String,Object> additionalInfo = new LinkedHashMap<String, Object>();
	
	@Override
	public String getI18nErrorMessage() {
		// For example, FILTER_NOT_FOUND gives a key ending in filter_not_found.
		return "am.webclient.api.action.error.code." + this.name().toString().toLowerCase();
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return this.additionalInfo;
	}
	
	public FilterErrorCode setInfo(String key, Object data) {
		this.additionalInfo.put(key, data);
		return this;
	}
}
