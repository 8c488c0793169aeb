/*
 * Holds one row of AM_ATTRIBUTE_GROUP_MAPPER as four plain fields: group id, attribute id,
 * resource type and mode. ErrorMessageDbUtil reads them through the getters when it binds its
 * batch insert.
 */
package com.adventnet.appmanager.errorframework;

public class AttributeGroupMapperObject{

	private long groupId;
    private long attributeId;
    private String resourceType;
    private String mode;

    
	/**
	 * This constructor leaves the ids at 0 and the strings null, so the setters must fill every
	 * field before the object is inserted, as the reconcile path in ErrorMessageDbUtil does.
	 */
	public AttributeGroupMapperObject() {
		super();
	}
	
	public AttributeGroupMapperObject(long groupId, long attributeId, String resourceType, String mode) {
		super();
		this.groupId = groupId;
		this.attributeId = attributeId;
		this.resourceType = resourceType;
		this.mode = mode;
	}


	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public long getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(long attributeId) {
		this.attributeId = attributeId;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}    
}
