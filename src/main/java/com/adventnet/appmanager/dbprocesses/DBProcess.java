/*
 * Contract for a database task started with an array of string parameters.
 */
package com.adventnet.appmanager.dbprocesses;

public interface DBProcess {

	public void initProcess(String[] params);
}
