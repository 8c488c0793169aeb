/*
 * Carries one process definition of a template: ids, a name and a command line, a flag for each
 * saying whether it is a regex, and a discovery type. TemplateRequest and TemplateDetailDTO both
 * hold lists of it, so one shape serves both create payloads and detail responses.
 */
package com.me.apm.templatelibrary.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a process definition within a template
 * Unified DTO used for both creation and response payloads
 */
public class TemplateDefinitionDTO {

	private String processId;
	private String processName;
	private String processCmd;
	private String processDispName;

	/**
	 * Jackson reads and writes this flag under the JSON key isProcessNameRegex, not the
	 * processNameRegex name it would take from the field and the isProcessNameRegex() getter.
	 */
	@JsonProperty("isProcessNameRegex")
	private boolean processNameRegex;

	/**
	 * The same renaming applies here, so this flag travels in JSON as isProcessCmdRegex.
	 */
	@JsonProperty("isProcessCmdRegex")
	private boolean processCmdRegex;

	/**
	 * This is a primitive int, so a payload without this key leaves it at 0.
	 */
	private int discoveryType;

	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessCmd() {
		return processCmd;
	}
	public void setProcessCmd(String processCmd) {
		this.processCmd = processCmd;
	}

	public String getProcessDispName() {
		return processDispName;
	}
	public void setProcessDispName(String processDispName) {
		this.processDispName = processDispName;
	}

	public boolean isProcessNameRegex() {
		return processNameRegex;
	}
	public void setProcessNameRegex(boolean isProcessNameRegex) {
		this.processNameRegex = isProcessNameRegex;
	}

	public boolean isProcessCmdRegex() {
		return processCmdRegex;
	}
	public void setProcessCmdRegex(boolean isProcessCmdRegex) {
		this.processCmdRegex = isProcessCmdRegex;
	}

	public int getDiscoveryType() {
		return discoveryType;
	}
	public void setDiscoveryType(int discoveryType) {
		this.discoveryType = discoveryType;
	}
}
