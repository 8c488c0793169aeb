// Stand-in for the maker's EUM library (com.calvodex.eum): the agent's message lookup, over the ApplicationResources bundle when one is on the classpath.
package com.calvodex.eum.agent.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FormatUtil {
	/** The text of a resource key, or the key itself when no bundle holds it. */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		try {
			return ResourceBundle.getBundle("ApplicationResources").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
