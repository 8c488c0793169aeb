/*
 * Enum of two constants, EXECUTED_ON_RESTART and EXECUTED_ON_WEEKEND, without behavior.
 */
package com.adventnet.appmanager.server.framework;

enum RepairOperation {

	EXECUTED_ON_RESTART,
	EXECUTED_ON_WEEKEND;
	
}
