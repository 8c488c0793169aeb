package com.me.apm.common.api.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes returned by the API; each constant's name is both its error code and the suffix of
 * its i18n message key.
 */
public enum APMAPIErrorCodesImpl implements IAPMErrorCode {
	
	API_USER_UNAUTHENTICATED,
	CLIENT_USER_UNAUTHENTICATED,
	USER_UNAUTHORIZED,
	JSON_PARSER_ERROR,
	INTERNAL_SERVER_ERROR,
	UNSUPPORTED_OPERATION,
	REGENERATE_APIKEY_FAILURE_ADMIN,
	INVALID_APIKEY_USER,
	INTERNAL_DAO_ERROR,
	FILE_NOT_UPLOADED,
	INVALID_REQUEST_PARAMS,
	INVALID_USER_ROLE,
	CATEGORY_ALREADY_EXISTS;

	/**
	 * This map lives on the enum constant, so entries added through setInfo are shared by every
	 * later use of that code.
	 */
	public Map<String, Object> additionalInfo = new LinkedHashMap();

	@Override
	public String getI18nErrorMessage() {
		// Example: USER_UNAUTHORIZED gives the key
		// am.webclient.api.common.error.USER_UNAUTHORIZED.
		return "am.webclient.api.common.error." + this.name().toString();
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Returns the same constant so the info can be chained into a constructor argument; an
	 * existing key is overwritten.
	 */
	public APMAPIErrorCodesImpl setInfo(String key, Object data) {
		additionalInfo.put(key, data);
		return this;
	}
}
