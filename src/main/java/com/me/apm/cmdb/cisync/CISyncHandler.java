/*
 * Abstract base for CI sync work that keeps one current sync mode, FULL by default, which
 * subclasses query through the is methods while processData does the work for a given start and
 * limit.
 */
package com.me.apm.cmdb.cisync;

import java.util.List;

public abstract class CISyncHandler {
	
	public static enum SYNC_MODE {
		
		FULL,
		SMART_CI,
		SMART_FIELDS,
		SELECTED_CI
	}
	
	private SYNC_MODE syncMode = SYNC_MODE.FULL;
	/**
	 * Stays null until setSelectedCISyncMode or setSelectedResourceIds assigns it, and switching
	 * to another mode keeps whatever list was last stored.
	 */
	private List<Long> selectedResourceIds = null;
	
	public void setFullSyncMode() {
		this.syncMode = SYNC_MODE.FULL;
	}
	
	public void setSmartCISyncMode() {
		this.syncMode = SYNC_MODE.SMART_CI;
	}
	
	public void setSmartFieldsMode() {
		this.syncMode = SYNC_MODE.SMART_FIELDS;
	}
	
	public boolean isSmartCISyncMode() {
		return this.syncMode == SYNC_MODE.SMART_CI;
	}
	
	public boolean isSmartFieldsSyncMode() {
		return this.syncMode == SYNC_MODE.SMART_FIELDS;
	}
	
	public boolean isFullSyncMode() {
		return this.syncMode == SYNC_MODE.FULL;
	}
	
	public boolean isSelectCISyncMode() {
		return this.syncMode == SYNC_MODE.SELECTED_CI;
	}
	
	public void setSelectedCISyncMode(List<Long> selectedResourceIds) {
		// Mode and list are set together here, and the list reference is kept as passed.
		this.syncMode = SYNC_MODE.SELECTED_CI;
		this.selectedResourceIds = selectedResourceIds;
	}
	
	public List<Long> getSelectedResourceIds() {
		return selectedResourceIds;
	}
	
	public void setSelectedResourceIds(List<Long> selectedResourceIds) {
		this.selectedResourceIds = selectedResourceIds;
	}
	public abstract void processData(long startRange, int limit);
}
