/*
 * Two empty nested classes, MonitorAddition and EUMTab, without members.
 */
package com.me.apm.core.EUM;

public class EUMAgentViews {

	public static class MonitorAddition { }
	
	public static class EUMTab{}
	
}
