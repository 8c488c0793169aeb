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
	 * This map lives on the enum constant, shared by every use of that code, so setInfo never
	 * writes here and it stays empty.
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
	 * Returns one use of this code holding the info, so it can be chained into a constructor
	 * argument and never stays on the shared constant.
	 */
	public Info setInfo(String key, Object data) {
		return new Info(this).setInfo(key, data);
	}

	public static class Info implements IAPMErrorCode {
		private final APMAPIErrorCodesImpl code;
		private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

		private Info(APMAPIErrorCodesImpl code) { this.code = code; }
		public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
		public String getErrorCode() { return code.getErrorCode(); }
		public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

		/** An existing key is overwritten. */
		public Info setInfo(String key, Object data) {
			additionalInfo.put(key, data);
			return this;
		}
	}
}
