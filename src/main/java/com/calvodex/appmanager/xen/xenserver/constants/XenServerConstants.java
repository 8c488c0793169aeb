/*
 * Shared constants: three VM operation keywords (start, stop, reboot) and two integer ids named
 * for availability and health.
 */
package com.calvodex.appmanager.xen.xenserver.constants;

public final class XenServerConstants {
	
	public static final String STARTVM           	= "START";
	public static final String STOPVM            	= "STOP";
	public static final String REBOOTVM          	= "REBOOT"; 
	
	public static final int AVAILABILITY_ID 	 	= 15000;
	public static final int HEALTH_ID 			 	= 15001;	
}
