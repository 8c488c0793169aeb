// Stand-in for the maker's EUM library (com.calvodex.eum): constants the collectors share.
package com.calvodex.eum.util;

public class Constants {
	/** The versioned root of the NGINX Plus REST API (version 3 is served from NGINX Plus R14 / nginx 1.13.10 on). */
	public static final String baseURL = "/api/3";
}
