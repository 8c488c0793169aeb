package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;

/**
 * Adds a string reading next to the numeric values inherited from the parent. The string starts as
 * null until set.
 */
public class AMHostDataCollected extends HostDataCollected {
	
	String curStrValue=null;

	/**
	 * @return the curStrValue
	 */
	public String getCurStrValue() {
		return curStrValue;
	}

	/**
	 * @param val the curStrValue to set
	 */
	public void setCurStrValue(String val) {
		this.curStrValue = val;
	}

	
}
