package com.me.apm.templatelibrary.server.model;

import java.util.List;

/**
 * Request DTO for process templates
 * Contains the template fields together with its associations
 */
public class TemplateRequest {

	private String templateName;
	private String templateDescription;
	/**
	 * Wrapper types, so a request that leaves out templateType or matchInterval gives null rather
	 * than 0, which lets a missing value be told apart from one set to zero.
	 */
	private Integer templateType;
	private Integer matchInterval;

	/**
	 * Lists and the monitor association stay null when absent from the request, so callers must
	 * check before they iterate.
	 */
	private List<TemplateDefinitionDTO> processes;
	private List<ThresholdAssociationDTO> thresholdAssociations;
	/**
	 * Unlike the response DTO, which splits selection into groups and servers, this holds the
	 * chosen IDs as one flat list.
	 */
	private MonitorAssociationDTO monitorAssociation;

	/**
	 * @return the templateName
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * @return the templateDescription
	 */
	public String getTemplateDescription() {
		return templateDescription;
	}

	/**
	 * @param templateDescription the templateDescription to set
	 */
	public void setTemplateDescription(String templateDescription) {
		this.templateDescription = templateDescription;
	}

	/**
	 * @return the templateType
	 */
	public Integer getTemplateType() {
		return templateType;
	}

	/**
	 * @param templateType the templateType to set
	 */
	public void setTemplateType(Integer templateType) {
		this.templateType = templateType;
	}

	/**
	 * @return the matchInterval
	 */
	public Integer getMatchInterval() {
		return matchInterval;
	}

	/**
	 * @param matchInterval the matchInterval to set
	 */
	public void setMatchInterval(Integer matchInterval) {
		this.matchInterval = matchInterval;
	}

	/**
	 * @return the processes
	 */
	public List<TemplateDefinitionDTO> getProcesses() {
		return processes;
	}

	/**
	 * @param processes the processes to set
	 */
	public void setProcesses(List<TemplateDefinitionDTO> processes) {
		this.processes = processes;
	}

	/**
	 * @return the thresholdAssociations
	 */
	public List<ThresholdAssociationDTO> getThresholdAssociations() {
		return thresholdAssociations;
	}

	/**
	 * @param thresholdAssociations the thresholdAssociations to set
	 */
	public void setThresholdAssociations(List<ThresholdAssociationDTO> thresholdAssociations) {
		this.thresholdAssociations = thresholdAssociations;
	}

	/**
	 * @return the monitorAssociation
	 */
	public MonitorAssociationDTO getMonitorAssociation() {
		return monitorAssociation;
	}

	/**
	 * @param monitorAssociation the monitorAssociation to set
	 */
	public void setMonitorAssociation(MonitorAssociationDTO monitorAssociation) {
		this.monitorAssociation = monitorAssociation;
	}
}
