/*
 * Declares one method that adds a scheduled task, returning a boolean.
 */
package com.adventnet.appmanager.util;

public interface SynchScheduledTask {
	public boolean addScheduledTask(String dispName, int loopTime);
}
