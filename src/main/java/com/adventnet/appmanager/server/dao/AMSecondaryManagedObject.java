/*
 * Holds one row of the AM_Secondary_ManagedObject table as plain fields with getters and setters.
 * setAll overwrites every field at once. toString prints each column as a labelled line, and clone
 * copies every field into a new instance. The DAO in this package fills these objects from result
 * sets and reads them when inserting. dcStarted and actionStatus start at 1, so an object built
 * with only the setters still carries those values into an insert.
 */
package com.adventnet.appmanager.server.dao;

public class AMSecondaryManagedObject {
	private Long resourceId;
	private String resourceName;
	private String type;
	private String displayName;
	private String description;
	/**
	 * Defaults to 1, so createSecondaryMO writes 1 to DCSTARTED unless a caller sets another value
	 * first.
	 */
	private Long dcStarted = 1L;
	/**
	 * Defaults to 1 for the same reason, and is written to ACTIONSTATUS on insert.
	 */
	private Long actionStatus = 1L;
	/**
	 * createSecondaryMO does not read this field and stamps the current clock instead; it is only
	 * filled when a row is read back.
	 */
	private Long creationTime;

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDcStarted() {
		return dcStarted;
	}

	public void setDcStarted(Long dcStarted) {
		this.dcStarted = dcStarted;
	}
	
	public Long getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(Long actionStatus) {
		this.actionStatus = actionStatus;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Replaces all eight fields, including the two that default to 1; passing null for either
	 * drops its default.
	 */
	public void setAll(Long resourceIdIn, String resourceNameIn, String typeIn, String displayNameIn, String descriptionIn,
			Long dcStartedIn, Long actionStatusvIn, Long creationTimeIn) {
		resourceId = resourceIdIn;
		resourceName = resourceNameIn;
		type = typeIn;
		displayName = displayNameIn;
		description = descriptionIn;
		dcStarted = dcStartedIn;
		actionStatus = actionStatusvIn;
		creationTime = creationTimeIn;
	}

	@Override
	public String toString() {

		StringBuilder out = new StringBuilder();
		out.append("File Name: AMSecondaryManagedObject\n");
		out.append("Table Name: " + " AM_Secondary_ManagedObject\n");
		out.append("Persistent attributes: \n");
		out.append("RESOURCEID: " + resourceId + "\n");
		out.append("RESOURCENAME: " + resourceName + "\n");
		out.append("Type: " + type + "\n");
		out.append("DISPLAYNAME: " + displayName + "\n");
		out.append("DESCRIPTION: " + description + "\n");
		out.append("DCSTARTED: " + dcStarted + "\n");
		out.append("ACTIONSTATUS: " + actionStatus + "\n");
		out.append("CREATIONTIME: " + creationTime + "\n");
		return out.toString();
	}

	/**
	 * Builds a new instance through the setters instead of calling super.clone, so no
	 * CloneNotSupportedException can arise even though the class does not declare Cloneable. The
	 * fields are Long and String, which are immutable, so sharing the references leaves the copy
	 * independent of the original.
	 */
	@Override
	public Object clone() {
		AMSecondaryManagedObject clonedObject = new AMSecondaryManagedObject();

		clonedObject.setResourceId(resourceId);
		clonedObject.setResourceName(resourceName);
		clonedObject.setType(type);
		clonedObject.setDisplayName(displayName);
		clonedObject.setDescription(description);
		clonedObject.setDcStarted(dcStarted);
		clonedObject.setActionStatus(actionStatus);
		clonedObject.setCreationTime(creationTime);

		return clonedObject;
	}
}
