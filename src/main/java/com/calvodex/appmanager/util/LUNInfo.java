package com.calvodex.appmanager.util;

/**
 * The storage LUN a VM disk is mapped to: the LUN and its RAID group, with the links to them
 * and to their report.
 */
public class LUNInfo {

	/**
	 * Every field starts null, and no setter checks its value.
	 */
	private String name;
	private String raidName;
	private String raidLink;
	private String link;
	private String reportLink;
	private String uid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRAIDName() {
		return raidName;
	}

	public void setRAIDName(String raidName) {
		this.raidName = raidName;
	}

	public String getRAIDLink() {
		return raidLink;
	}

	public void setRAIDLink(String raidLink) {
		this.raidLink = raidLink;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getReportLink() {
		return reportLink;
	}

	public void setReportLink(String reportLink) {
		this.reportLink = reportLink;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// The links are left out; only the name, the RAID group name and the uid are shown.
		return "LUNInfo[name=" + name + ", raid=" + raidName + ", uid=" + uid + "]";
	}
}
