/*
 * Answers the applog wrapper's credential queries with fixed values: every id, the locale and the
 * account data come back null, and no request is treated as a demo OAuth token read. The
 * no-argument constructor does nothing.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.interfaces.UserCredentialProvider;

import java.util.Locale;
import java.util.Map;

public class UserCredentialProviderImpl implements UserCredentialProvider {

	public UserCredentialProviderImpl() {
	}

	@Override
	public Long getUserId() {
		return null;
	}
	
	@Override
	public Long getUserId(Map<String, Object> wmAccountData) {
		return null;
	}

	@Override
	public Long getZuid() {
		return null;
	}

	@Override
	public Locale getLocale() {
		return null;
	}

	@Override
	public Map<String, Object> getWMAccountData() {
		return null;
	}
	@Override
	public boolean isReadDemoOAuthTokenRequest(Object request) {
		return false;
	}
}
