/*
 * Config keys for each trap version's global status, and the ID -1 under which global trap actions
 * are read, saved and sent.
 */
package com.me.apm.core.actions.traps;

public class TrapConstants {

	public static final String GLOBAL_TRAP_STATUS_V1_KEY = "globalv1trap";
	public static final String GLOBAL_TRAP_STATUS_V2_KEY = "globalv2trap";
	public static final String GLOBAL_TRAP_STATUS_V3_KEY = "globalv3trap";
	
	public static final int GLOBAL_TRAP_ID = -1;
}
