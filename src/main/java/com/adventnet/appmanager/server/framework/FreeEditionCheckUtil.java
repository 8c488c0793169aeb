package com.adventnet.appmanager.server.framework;

/**
 * Central check for whether the product runs as the free edition.
 */

public final class FreeEditionCheckUtil {

	private FreeEditionCheckUtil() {
		// to avoid instantiating utility class
	}

	/***
	 * Returns true when the current user type is the free edition type.
	 */
	public static boolean isFreeEdition() {
		FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = fed.getUserType();

		// A null user type is not free; trimming and case-insensitive matching make " f " count.
		return usrtype != null && "F".equalsIgnoreCase(usrtype.trim());
	}
}
