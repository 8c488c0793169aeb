/*
 * Holds one fault record as seven strings (code, id, affected object, cause, created, last
 * transition, description), each set and read unchanged with no parsing or validation.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

public class Fault {
	private String code;
	private String id;
	private String affectedObject;
	private String cause;
	/**
	 * created and lastTransition stay strings; no date parsing happens here, so their format is
	 * whatever the setter received.
	 */
	private String created;
	private String lastTransition;
	private String description;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAffectedObject() {
		return affectedObject;
	}
	public void setAffectedObject(String affectedObject) {
		this.affectedObject = affectedObject;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getLastTransition() {
		return lastTransition;
	}
	public void setLastTransition(String lastTransition) {
		this.lastTransition = lastTransition;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
