/*
 * Supplies a fixed user context to the applog wrapper: user id 0, a null locale, null roles, and
 * every request reported as not coming from a client.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.interfaces.UserContext;
import com.site24x7.applog.wrapper.interfaces.UserRoles;

import java.util.Locale;

public class UserContextImpl implements UserContext {

	@Override
	public Long getUserId() {
		return 0L;
	}

	@Override
	public Locale getLocale() {
		return null;
	}

	@Override
	public boolean isClientRequest() {
		return false;
	}

	@Override
	public UserRoles getUserRoles() {
		return null;
	}
}
