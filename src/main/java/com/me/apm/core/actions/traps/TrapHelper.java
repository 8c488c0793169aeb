package com.me.apm.core.actions.traps;

import com.adventnet.appmanager.util.Constants;
import com.me.apm.core.actions.traps.response.TrapErrorCode;

public class TrapHelper {
	
	/**
	 * Method used to return the configuration key for each different version of trap. 
	 * @param version trap version (v1, v2 or v3)
	 * @return the configuration key of the global trap action status
	 */
	public static String getConfigKeyForGlobalTrapActionStatus (String version) {
		
		if(version == null ) {
			// setInfo keeps the version on this one use of INVALID_TRAP_VERSION.
			throw new TrapException(TrapErrorCode.INVALID_TRAP_VERSION.setInfo("version", version));
		}

		String key = null;

		switch (version) {
		
		case "v1":
			key = TrapConstants.GLOBAL_TRAP_STATUS_V1_KEY;
			break;

		case "v2":
			key = TrapConstants.GLOBAL_TRAP_STATUS_V2_KEY;
			break;

		case "v3":
			key = TrapConstants.GLOBAL_TRAP_STATUS_V3_KEY;
			break;

		default:
			throw new TrapException(TrapErrorCode.INVALID_TRAP_VERSION.setInfo("version", version));
		}
		return key;
	}
	
	/**
	 * Unknown versions are ignored, but a null version throws NullPointerException at the switch.
	 */
	public static void saveTrapActionStatusInCache(String version, boolean status) {

		String value = "disable";
		if(status) {
			value = "enable";
		}
		
		switch (version) {

		case "v1":
			Constants.setGlobalV1Trap(value);
			break;
		case "v2":
			Constants.setGlobalV2Trap(value);
			break;
		case "v3":
			Constants.setGlobalV3Trap(value);
			break;
		default:
			break;
		}
	}  
	
	/**
	 * Same version rules as the config key lookup; for example "v2" gives AM_V2_TRAPACTION.
	 */
	public static String getTrapActionTableName(String version) {

		if(version == null ) {
			throw new TrapException(TrapErrorCode.INVALID_TRAP_VERSION.setInfo("version", version));
		}

		String tableName = null;

		switch (version) {
		
		case "v1":
			tableName = "AM_V1_TRAPACTION";
			break;

		case "v2":
			tableName = "AM_V2_TRAPACTION";
			break;

		case "v3":
			tableName = "AM_V3_TRAPACTION";
			break;

		default:
			throw new TrapException(TrapErrorCode.INVALID_TRAP_VERSION.setInfo("version", version));
		}
		return tableName;
	}
}
