/*
 * Collects action IDs into separate lists by severity code, creating each list on first use. A
 * list stays null until an action of that severity arrives, so readers must check for null; codes
 * other than 1, 4 and 5 are dropped.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;

class ActionConfig{

	protected ArrayList<Integer> criticalActions = null;
	protected ArrayList<Integer> warningActions  = null;
	protected ArrayList<Integer> clearActions    = null;


	private static final int CRITICAL = 1;
	private static final int WARNING  = 4;
	private static final int CLEAR = 5;


	public void addAction(int actionID,int severity){
		switch(severity){
		case CRITICAL:
		{
			if(criticalActions == null){
				criticalActions = new ArrayList<Integer>();
			}
			criticalActions.add(actionID);
			break;
		}
		case WARNING:
		{	
			if(warningActions == null){
				warningActions = new ArrayList<Integer>();
			}
			warningActions.add(actionID);
			break;
		}
		case CLEAR:
		{	
			if(clearActions == null){
				clearActions = new ArrayList<Integer>();
			}
			clearActions.add(actionID);
			break;
		}
		default:break;
		}
	}
}
