/*
 * Error codes for custom integration APIs. Each constant's name is its error code and, lowercased,
 * forms its message key. No constant carries additional info.
 */
package com.me.apm.tpiservice;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum CustomIntegrationErrorCode implements IAPMErrorCode {

	EMPTY_TEMPLATE_NAME,
	INVALID_TEMPLATE_NAME,
	INVALID_TEMPLATE_ID,
	INVALID_TEMPLATE_TYPE,
	EMPTY_ADD_WEBHOOK,
	EMPTY_ADD_WEBHOOK_URL,
	CUSTOM_INTEGRATION_EXISTS,
	TEST_CONNECTION_FAILED,
	CONNECTION_REFUSED_TIMEOUT,
	SSL_CONNECTION_ERROR;

	@Override
	public String getI18nErrorMessage() {
		// For example, INVALID_TEMPLATE_ID yields the key ending in
		// error.code.invalid_template_id.
		return "am.webclient.custom.integration.api.error.code."+this.name().toLowerCase();
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return Collections.emptyMap();
	}

}
