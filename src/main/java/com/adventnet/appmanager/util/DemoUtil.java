package com.adventnet.appmanager.util;

/**
 * The demo setup of the product: a server started with the system property DEMOUSER=true (its
 * demo users log in on DEMOPORT/DEMOSSLPORT).
 */
public class DemoUtil {

	/**
	 * Case is ignored, so "TRUE" counts; an unset property gives false.
	 */
	public static boolean isDemoSetup() {
		return "true".equalsIgnoreCase(System.getProperty("DEMOUSER"));
	}
}
