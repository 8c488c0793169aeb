/*
 * Lazily creates one shared instance, which holds a private check of whether a text line contains
 * any service name once spaces become hyphens.
 */
package com.calvodex.it360.util;

import java.util.List;

public class IT360ServerUtil {
	private static IT360ServerUtil it360serverutil = null;
	public static IT360ServerUtil getInstance() {
		if (it360serverutil != null) {
			return it360serverutil;
		}
		it360serverutil = new IT360ServerUtil();
		return it360serverutil;
	}

	private boolean checkinservicelist(String line, List<String> services) {
		for (String serviceName : services) {
			// For example, "Service Name" is matched as "Service-Name". Reassigning the loop
			// variable leaves the list itself unchanged.
			serviceName = serviceName.replace(" ", "-");
			if (line.indexOf(serviceName) != -1) {
				return true;
			}
		}
		return false;
	}
}
