package com.me.apm.templatelibrary.server.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * Response DTO for retrieving template details with full association information
 */
public class TemplateDetailDTO {

	/**
	 * Primitive fields always serialize, so an unset id, type, interval or chooser type appears as
	 * 0 in the response.
	 */
	private long templateId;
	private String templateName;
	private String description;
	private int templateType;
	/**
	 * This int matches the Integer on TemplateRequest, but here a missing value cannot be told
	 * apart from 0.
	 */
	private int matchInterval;
	/**
	 * An int here, while MonitorSelection and MonitorAssociationDTO carry the chooser type as a
	 * String.
	 */
	private int monitorChooserType;
	private List<TemplateDefinitionDTO> processes;
	/**
	 * Keys and values are untyped, so their shape depends on whoever fills the map.
	 */
	private Map<String, Object> attributeDetails;
	/**
	 * Null is serialized as is, because NON_NULL applies only to the fields inside
	 * MonitorSelection.
	 */
	private MonitorSelection monitorSelection;

	/**
	 * Represents the monitor selection details in the response
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class MonitorSelection {
		private String chooserType;
		/**
		 * Typed as Object so one response can carry lists or maps as the caller builds them;
		 * Jackson serializes the runtime type.
		 */
		private Object serverTypes;
		private Object selectedGroups;
		private Object availableServers;
		private Object selectedServers;
		private String selectedServerType;

		/**
		 * @return the chooserType
		 */
		public String getChooserType() {
			return chooserType;
		}
		/**
		 * @param chooserType the chooserType to set
		 */
		public void setChooserType(String chooserType) {
			this.chooserType = chooserType;
		}
		/**
		 * @return the serverTypes
		 */
		public Object getServerTypes() {
			return serverTypes;
		}
		/**
		 * @param serverTypes the serverTypes to set
		 */
		public void setServerTypes(Object serverTypes) {
			this.serverTypes = serverTypes;
		}
		/**
		 * @return the selectedGroups
		 */
		public Object getSelectedGroups() {
			return selectedGroups;
		}
		/**
		 * @param selectedGroups the selectedGroups to set
		 */
		public void setSelectedGroups(Object selectedGroups) {
			this.selectedGroups = selectedGroups;
		}
		/**
		 * @return the availableServers
		 */
		public Object getAvailableServers() {
			return availableServers;
		}
		/**
		 * @param availableServers the availableServers to set
		 */
		public void setAvailableServers(Object availableServers) {
			this.availableServers = availableServers;
		}
		/**
		 * @return the selectedServers
		 */
		public Object getSelectedServers() {
			return selectedServers;
		}
		/**
		 * @param selectedServers the selectedServers to set
		 */
		public void setSelectedServers(Object selectedServers) {
			this.selectedServers = selectedServers;
		}
		/**
		 * @return the selectedServerType
		 */
		public String getSelectedServerType() {
			return selectedServerType;
		}
		/**
		 * @param selectedServerType the selectedServerType to set
		 */
		public void setSelectedServerType(String selectedServerType) {
			this.selectedServerType = selectedServerType;
		}
	}

	/**
	 * @return the templateId
	 */
	public long getTemplateId() {
		return templateId;
	}

	/**
	 * @param templateId the templateId to set
	 */
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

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
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the templateType
	 */
	public int getTemplateType() {
		return templateType;
	}

	/**
	 * @param templateType the templateType to set
	 */
	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	/**
	 * @return the matchInterval
	 */
	public int getMatchInterval() {
		return matchInterval;
	}

	/**
	 * @param matchInterval the matchInterval to set
	 */
	public void setMatchInterval(int matchInterval) {
		this.matchInterval = matchInterval;
	}

	/**
	 * @return the monitorChooserType
	 */
	public int getMonitorChooserType() {
		return monitorChooserType;
	}

	/**
	 * @param monitorChooserType the monitorChooserType to set
	 */
	public void setMonitorChooserType(int monitorChooserType) {
		this.monitorChooserType = monitorChooserType;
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
	 * @return the attributeDetails
	 */
	public Map<String, Object> getAttributeDetails() {
		return attributeDetails;
	}

	/**
	 * @param attributeDetails the attributeDetails to set
	 */
	public void setAttributeDetails(Map<String, Object> attributeDetails) {
		this.attributeDetails = attributeDetails;
	}

	/**
	 * @return the monitorSelection
	 */
	public MonitorSelection getMonitorSelection() {
		return monitorSelection;
	}

	/**
	 * @param monitorSelection the monitorSelection to set
	 */
	public void setMonitorSelection(MonitorSelection monitorSelection) {
		this.monitorSelection = monitorSelection;
	}
}
