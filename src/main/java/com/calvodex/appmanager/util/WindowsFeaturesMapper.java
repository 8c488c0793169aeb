/*
 * Maps Windows version labels to enum constants and answers whether a version supports server
 * time. Lookups go through a static table built once from every constant, keyed by its label.
 * isServerTimeSupported returns false for WINDOWSNT, WINDOWS2000, WINDOWSXP and WINDOWS2003 and
 * true for every other constant.
 */
package com.calvodex.appmanager.util;

import java.util.Hashtable;
import java.util.Map;

public enum WindowsFeaturesMapper {
    
	WINDOWSNT("WindowsNT"),
    WINDOWS2000("Windows 2000"),
    WINDOWSXP("Windows XP"),
    WINDOWS2003 ("Windows 2003"),
	WINDOWSVISTA ("Windows Vista"),
	WINDOWS2008("Windows 2008"),
	WINDOWS7("Windows 7"),
	WINDOWS2012("Windows 2012"),
	WINDOWS8("Windows 8"),
	WINDOWS10("Windows 10"),
	WINDOWS2016("Windows 2016"),
	WINDOWS2019("Windows 2019"),
	WINDOWS11("Windows 11"),
	WINDOWS2022("Windows 2022"),
	WINDOWS2025("Windows 2025");
	
	private final String version;
	/**
	 * This is a Hashtable, so getEnum(null) throws NullPointerException rather than returning
	 * null.
	 */
	private static Map<String, WindowsFeaturesMapper> versionvsEnumMapper;

	static {

		versionvsEnumMapper = new Hashtable<String, WindowsFeaturesMapper>();
		
		for(WindowsFeaturesMapper winVer : WindowsFeaturesMapper.values()){
			
			versionvsEnumMapper.put(winVer.getVersion(), winVer);
		}
	}
	// constructor
	WindowsFeaturesMapper(String version) {
		this.version = version;
	}
	
	public String getVersion() {
		return version;
	}
	

	/**
	 * Matching is exact and case-sensitive; an unknown label returns null.
	 */
	public static WindowsFeaturesMapper getEnum(String version) {

		return versionvsEnumMapper.get(version);
	}
	
	/**
	 * For example, "Windows 10" gives true and "Windows XP" gives false; "windows 10" also gives
	 * false, because it maps to null.
	 */
	public static boolean isServerTimeSupported(String version) {
		
		return isServerTimeSupported(getEnum(version));
	}

	/**
	 * A null argument makes the switch throw, and the catch turns that into false.
	 */
	public static boolean isServerTimeSupported(WindowsFeaturesMapper versionEnum) {

		boolean toReturn = true;
		try {
			switch (versionEnum) {

			case WINDOWSNT:
				toReturn = false;
				break;

			case WINDOWS2000:
				toReturn = false;
				break;

			case WINDOWSXP:
				toReturn = false;
				break;

			case WINDOWS2003:
				toReturn = false;
				break;

			default:
				toReturn = true;
				break;
			}

		} catch (Exception e) {
			toReturn = false;
		}
		return toReturn;
	}
	
	

}
