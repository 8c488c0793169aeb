package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import java.util.ArrayList;
import java.util.List;

/**
 * One fabric extender with its IO modules; the fan and PSU counts are taken while parsing.
 */
public class FEX {
	private String name;
	/**
	 * The fan and PSU counts are set by the parser on their own; nothing here derives them from a
	 * list.
	 */
	private int fanCount;
	private int psuCount;
	private List<IOModule> ioModuleList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getFanCount() {
		return fanCount;
	}
	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}
	public int getPsuCount() {
		return psuCount;
	}
	public void setPsuCount(int psuCount) {
		this.psuCount = psuCount;
	}

	/**
	 * Created on first use, so this never returns null.
	 */
	public List<IOModule> getIoModuleList() {
		// The list is created lazily and the field itself is returned, so callers add the IO
		// modules to it directly.
		if(this.ioModuleList == null){
			this.ioModuleList = new ArrayList<IOModule>();
		}
		return ioModuleList;
	}
}
