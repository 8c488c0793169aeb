package com.me.apm.templatelibrary.server.model;

import java.util.List;

/**
 * Represents the monitor association configuration of a template request
 */
public class MonitorAssociationDTO {

	/**
	 * Held as plain strings with no validation here, so any chooser type or server type value
	 * passes through unchanged.
	 */
	private String chooserType;
	private String selectedServerType;
	/**
	 * Kept as given, so the list may be null, empty or hold duplicates.
	 */
	private List<String> selectedIds;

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

	/**
	 * @return the selectedIds
	 */
	public List<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * @param selectedIds the selectedIds to set
	 */
	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}
}
