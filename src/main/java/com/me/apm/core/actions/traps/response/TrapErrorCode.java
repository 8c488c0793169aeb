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
	 * Each constant has a single shared instance, so setInfo never writes to it: info goes on one
	 * use of the code.
	 */
	TRAP_ACTION_NOT_FOUND,
	TRAP_ACTION_NOT_SAVED,
	GLOBAL_TRAP_ACTION_STATUS_NOT_SAVED,
	GLOBAL_TRAP_FILTER_NOT_FOUND,
	GLOBAL_TRAP_FILTER_NOT_SAVED,
	INVALID_GLOBAL_TRAP_FILTER,
	INVALID_TRAP_VERSION;

	// never written: setInfo stores the meta data on one use of the code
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
	 * Returns one use of this code holding the entry, so calls can be chained inside a throw
	 * statement and the info never stays on the shared constant.
	 */
	public Info setInfo(String key, Object data) {
		return new Info(this).setInfo(key, data);
	}

	public static class Info implements IAPMErrorCode {
		private final TrapErrorCode code;
		// stores any extra meta data which can be used for debugging
		private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

		private Info(TrapErrorCode code) { this.code = code; }
		public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
		public String getErrorCode() { return code.getErrorCode(); }
		public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

		/** Adds or overwrites one entry; insertion order is kept for printing. */
		public Info setInfo(String key, Object data) {
			additionalInfo.put(key, data);
			return this;
		}
	}
}
