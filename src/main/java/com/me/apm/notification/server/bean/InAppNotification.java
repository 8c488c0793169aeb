/*
 * Holds one in-app notification as a plain data record: numeric id, code, category id, UI template
 * name, a details object and a creation timestamp. InAppNotificationUtil fills it through the
 * setters and passes it to the DAO for storage and update. toString joins the fields into a single
 * log line.
 */
package com.me.apm.notification.server.bean;

public class InAppNotification 
{
	private long notificationId;
	private long notificationCode;
	private int notificationCategory;
	private String notificationTemplate;
	private InAppNotificationDetails notificationDetails;
	/**
	 * Defaults to the construction moment in epoch milliseconds, so an instance whose setter is
	 * never called still carries a creation time; the field is a boxed Long while the setter takes
	 * a primitive long.
	 */
	private Long createdTime = System.currentTimeMillis();

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationcode() {
		return notificationCode;
	}

	public void setNotificationCode(long notificationcode) {
		this.notificationCode = notificationcode;
	}

	public int getNotificationCategory() {
		return notificationCategory;
	}

	public void setNotificationCategory(int notificationCategory) {
		this.notificationCategory = notificationCategory;
	}
	
	public String getNotificationTemplate() {
		return notificationTemplate;
	}

	public void setNotificationTemplate(String notificationTemplate) {
		this.notificationTemplate = notificationTemplate;
	}
	
	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public InAppNotificationDetails getDetails() {
		return notificationDetails;
	}

	public void setDetails(InAppNotificationDetails notificationDetails) {
		this.notificationDetails = notificationDetails;
	}

	@Override
	public String toString() {
		// Fields come out in a fixed order with '::' between them, e.g. "id 42::code
		// 1000::category 1::template BASIC::createdTime ...::details ..."; an unset template or
		// details prints as "null".
		String printStatement = "id " + this.notificationId + "::"
				+ "code " + this.notificationCode + "::"
				+ "category " + this.notificationCategory + "::"
				+ "template " + this.notificationTemplate + "::"
				+ "createdTime " + this.createdTime + "::"
				+ "details " + this.notificationDetails;
		return printStatement;
	}
	
	
}
