package com.me.apm.core.actions.traps.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <code>TrapErrorCode</code> defines all the error codes used in Traps
 *
 *
 */
public enum TrapErrorCode implements IAPMErrorCode {
	/**
	 * Each constant has a single shared instance, so info added through setInfo stays on that
	 * constant for every later use of it in the process.
	 */
	TRAP_ACTION_NOT_FOUND,
	TRAP_ACTION_NOT_SAVED,
	GLOBAL_TRAP_ACTION_STATUS_NOT_SAVED,
	GLOBAL_TRAP_FILTER_NOT_FOUND,
	GLOBAL_TRAP_FILTER_NOT_SAVED,
	INVALID_GLOBAL_TRAP_FILTER,
	INVALID_TRAP_VERSION;

	// stores any extra meta data which can be used for debugging
	private Map<String, Object> additionalInfo = new LinkedHashMap<>();

	@Override
	public String getI18nErrorMessage() {
		// The message key is the constant name in lower case, so renaming a constant also changes
		// the key it looks up, for example "am.webclient.api.traperror.code.invalid_trap_version".
		return "am.webclient.api.traperror.code." + (name().toString().toLowerCase());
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
	 * Adds or overwrites one entry and returns the constant itself, so calls can be chained inside
	 * a throw statement. Insertion order is kept for printing.
	 */
	public TrapErrorCode setInfo(String key, Object data) {
		additionalInfo.put(key, data);
		return this;
	}
}
