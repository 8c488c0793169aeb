/*
 * Resolves message keys for the applog wrapper by passing them straight to FormatUtil.getString;
 * the constructor takes a Locale but neither keeps nor uses it.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.util.FormatUtil;
import com.site24x7.applog.wrapper.interfaces.ResourceProvider;

import java.util.Locale;

public class ResourceProviderImpl implements ResourceProvider {

	public ResourceProviderImpl(Locale locale) {
	}

	@Override
	public String getString(String key) {
		return FormatUtil.getString(key);
	}

	@Override
	public String getString(String key, String[] args) {
		return FormatUtil.getString(key, args);
	}
}
