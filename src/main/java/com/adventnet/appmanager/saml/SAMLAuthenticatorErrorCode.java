package com.adventnet.appmanager.saml;

import com.calvodex.apm.anomaly.IErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes for the SAML/ADFS authenticator; the code string is the constant name and the
 * message key is derived from it.
 */
public enum SAMLAuthenticatorErrorCode implements IErrorCode {
	SAML_ADFS_INVALID_REDIRECT_URL,
	SAML_ADFS_NO_SAML_REQUEST,
	SAML_ADFS_ACSURL_INVALID,
	SAML_ADFS_INVALID_DATA,
	SAML_ADFS_ACS_OR_SIGNIN_INVALID,
	SAML_ADFS_REDIRECT_URL_UNAVAIL,
	INTERNAL_SERVER_ERROR,
	SAML_ADFS_DISPLAYNAME_ERROR,
	SAML_ADFS_AUTHENTICATOR_INUSE,
	SAML_ADFS_REDIRURL_NOFORM
	;

	/**
	 * Enum constants are singletons, shared by every use of a constant, so setInfo never writes
	 * here and this map stays empty.
	 */
	private Map<String,Object> additionalInfo = new LinkedHashMap<>();

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public String getI18nErrorMessage() {
		// Key is the lower-cased constant name, e.g. SAML_ADFS_INVALID_DATA gives
		// am.webclient.samladfs.errorcode.saml_adfs_invalid_data.
		return "am.webclient.samladfs.errorcode."+this.name().toString().toLowerCase();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/** Returns one use of this code holding the details, so they never stay on the shared constant. */
	public Info setInfo(String key,Object data){
		return new Info(this).setInfo(key, data);
	}

	public static class Info implements IErrorCode {
		private final SAMLAuthenticatorErrorCode code;
		private final Map<String,Object> additionalInfo = new LinkedHashMap<>();

		private Info(SAMLAuthenticatorErrorCode code) { this.code = code; }
		public String getErrorCode() { return code.getErrorCode(); }
		public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
		public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

		public Info setInfo(String key,Object data){
			this.additionalInfo.put(key, data);
			return this;
		}
	}



}
