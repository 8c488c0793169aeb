/*
 * Mutable holder for one ticket record tied to a resource and attribute, carrying severity,
 * action, timestamps and either a numeric work order id or a sysId. Apart from getEntity,
 * getSeverity and toString, the members are plain getters and setters.
 */
package com.me.apm.cmdb.ticket;

import com.adventnet.appmanager.db.DBQueryUtil;

class WorkOrderDetails {

	String entity;
	int resId;
	int attrId;
	int severity;
	/**
	 * Both this and lastClearedTime start at -1 until a setter assigns them.
	 */
	int workorderID = -1;
	long time;
	int id;
	int actionId;
	String sysId;
	long lastClearedTime = -1;

	public long getLastClearedTime() {
		return lastClearedTime;
	}

	public void setLastClearedTime(long lastClearedTime) {
		this.lastClearedTime = lastClearedTime;
	}

	/**
	 * Built from resId and attrId rather than the entity field, e.g. resId 10001 and attrId 700
	 * give "10001_700".
	 */
	public String getEntity() {
		return resId + "_" + attrId;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getAttrId() {
		return attrId;
	}

	public void setAttrId(int attrId) {
		this.attrId = attrId;
	}

	public int getSeverity() {
		// A severity of -1 is reported as 0 only on MSSQL; on other databases -1 is returned
		// unchanged.
		if (severity == -1 && DBQueryUtil.isMssql()) {
			return 0;
		}
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getWorkorderID() {
		return workorderID;
	}

	public void setWorkorderID(int workorderID) {
		this.workorderID = workorderID;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;

	}

	public String getSysId() {
		return this.sysId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WorkOrderDetails [entity=").append(resId + "_" + attrId).append(", id=").append(id).append(", actionId=").append(actionId).append(", resId=").append(resId).append(", attrId=").append(attrId)
				.append(", severity=").append(severity);
		// Prints sysId when it is set, otherwise workorderID, so exactly one of the two appears.
		if (sysId != null) {
			builder.append(", sysId=").append(sysId);
		} else {
			builder.append(", workorderID=").append(workorderID);
		}
		builder.append(", time=").append(time).append(", lastclearedtime=").append(lastClearedTime).append("]");
		return builder.toString();
	}
}
