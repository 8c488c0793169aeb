// Stand-in for the maker's EUM library (com.calvodex.eum): a GlassFish collection failure carrying the resource key of its message.
package com.calvodex.eum.glassfish.datacollection;

public class GlassFishDCException extends Exception {
	private final String i18nKey;

	public GlassFishDCException(String message, String i18nKey, Throwable cause) {
		super(message, cause);
		this.i18nKey = i18nKey;
	}

	public String getI18nKey() {
		return i18nKey;
	}
}
