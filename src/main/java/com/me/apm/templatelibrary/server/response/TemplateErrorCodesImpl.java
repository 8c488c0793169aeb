/*
 * Lists the template API error codes. Each code reports its enum name as the code, builds its
 * message key from that name, and carries no extra info.
 */
package com.me.apm.templatelibrary.server.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * Defines application specific error codes and their i18n message keys
 *
 *
 */
public enum TemplateErrorCodesImpl implements IAPMErrorCode {
	INVALID_TEMPLATE_ID
	,DUPLICATE_TEMPLATE_NAME
	,TEMPLATE_INSERT_DB_ERROR
	,TEMPLATE_UPDATE_DB_ERROR
	,TEMPLATE_DELETE_DB_ERROR
	,TEMPLATE_RETRIEVAL_DB_ERROR
	,INVALID_TEMPLATE_TYPE
	,INVALID_MONITOR_CHOOSER_TYPE
	,TEMPLATE_NAME_REQUIRED
	,TEMPLATE_TYPE_REQUIRED
	,RESTRICTED_PROCESS_REGEX
	;

	@Override
	public String getI18nErrorMessage() {
		// The constant name is lower-cased onto a fixed prefix, so DUPLICATE_TEMPLATE_NAME gives
		// am.processtemplate.api.error.duplicate_template_name. Renaming a constant therefore
		// changes its message key.
		return "am.processtemplate.api.error." + this.name().toLowerCase();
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
