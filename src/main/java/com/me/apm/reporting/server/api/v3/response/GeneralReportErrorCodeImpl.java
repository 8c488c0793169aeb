/*
 * Maps each general report error to a message key, which is turned into text through FormatUtil
 * only when the message is asked for; the constant's name is the error code.
 */
package com.me.apm.reporting.server.api.v3.response;

import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum GeneralReportErrorCodeImpl implements IAPMErrorCode {

	REPORTID_DOES_NOT_EXIST("am.webclient.api.reports.error.code.reportid.not.exist.text"),
	DUPLICATE_DISPLAYNAME("am.webclient.api.reports.error.code.duplicate.displayname.text"),
	INVALID_REPORT_TYPE("am.webclient.api.reports.error.code.invalid.report.type.text"),
	EXPORT_FAILURE("am.webclient.api.reports.error.code.invalid.report.type.text"),
	CONFIGURATION_FILE_NOT_FOUND("am.webclient.api.reports.error.code.configuration.file.not.found.text");

	private String i18nKey;

	/**
	 * LinkedHashMap keeps insertion order, so details come back in the order they were set.
	 */
	private Map<String, Object> additionalInfo = new LinkedHashMap<>();

	GeneralReportErrorCodeImpl(String i18nKey) {
		this.i18nKey = i18nKey;
	}

	/**
	 * Writes into the map held by the constant itself, so the entry remains for every later use of
	 * this code; returning the constant lets calls chain.
	 */
	public GeneralReportErrorCodeImpl setInfo(String key, Object data) {
		additionalInfo.put(key, data);
		return this;
	}

	@Override
	public String getI18nErrorMessage() {
		return FormatUtil.getString(i18nKey);
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}
}
