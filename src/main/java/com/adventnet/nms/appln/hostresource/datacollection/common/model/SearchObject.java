package com.adventnet.nms.appln.hostresource.datacollection.common.model;

/**
 * One search entry of a process element in HostResource.xml: the process command, the output lines
 * to skip, the token to compare, how to match (equals=0, contains=1, startsWith=2, endsWith=3,
 * equalsIgnoreCase=4) and whether a miss raises an event of the given severity.
 */
public class SearchObject {
	private String processId = null;
	private String searchId = null;
	private String command = null;
	private String description = null;
	/**
	 * 0 skips no output lines.
	 */
	private int ignoreLines = 0;
	/**
	 * Token 1 unless setToken is called.
	 */
	private int token = 1;
	private boolean generateEvent = false;
	/**
	 * -1 means no severity was set.
	 */
	private int severity = -1;
	/**
	 * 0 is equals, per the codes in the class comment.
	 */
	private int matchCriteria = 0;
	private String matchValue = null;

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setIgnoreLines(int ignoreLines) {
		this.ignoreLines = ignoreLines;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setGenerateEvent(boolean generateEvent) {
		this.generateEvent = generateEvent;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public void setMatchCriteria(int matchCriteria) {
		this.matchCriteria = matchCriteria;
	}

	public void setMatchValue(String matchValue) {
		this.matchValue = matchValue;
	}
}
