/*
 * Orders parent keys by descending number of children, so keys with more children sort first.
 */
package com.adventnet.appmanager.server.discovery;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SortDiscoveredDevices implements Comparator<String>{
	
	Map<String,List<String>> parentVsChild=null;
	
	public SortDiscoveredDevices(Map<String,List<String>> parentVsChild) {
		this.parentVsChild=parentVsChild;
	}

	/**
	 * Every compared key must map to a non-null list, or this throws NullPointerException.
	 * Example: sizes 3 and 1 give -1, placing the first key earlier.
	 */
	@Override
	public int compare(String s1, String s2) {
		// Ties return 0, so equal-sized keys compare as equal.
		if(parentVsChild.get(s1).size()>parentVsChild.get(s2).size())
			return -1;
		else if(parentVsChild.get(s1).size()<parentVsChild.get(s2).size())
			return 1;
		else
			return 0;
	} 

}
