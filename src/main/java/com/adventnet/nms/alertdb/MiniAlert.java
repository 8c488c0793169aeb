package com.adventnet.nms.alertdb;

import java.io.Serializable;

/**
 * The part of an alert that goes to the managed object of its source: the alert's id, entity,
 * source, owner and severity, and the severity the source is to show (the highest, or the latest,
 * of the source's alerts, as ALERT_TO_MANAGEDOBJECT_PROPOGATION says). A propagation filter may
 * name a subclass (EXTENDED-CLASS) with a constructor taking the Alert.
 */
public class MiniAlert implements Serializable
{
	private int id;
	private String entity;
	private String source;
	private String ownerName;
	private int severity;
	private int maxOrLatestSeverityAgainstSource;

	/**
	 * A subclass named by EXTENDED-CLASS must keep a constructor taking just the Alert. The fields
	 * are copied, so later changes to the alert do not show here.
	 */
	public MiniAlert(Alert alert)
	{
		id = alert.getId();
		entity = alert.getEntity();
		source = alert.getSource();
		ownerName = alert.getOwnerName();
		severity = alert.getSeverity();
		// Starts as the alert's own severity until setMaxOrLatestSeverityAgainstSource replaces
		// it.
		maxOrLatestSeverityAgainstSource = severity;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getEntity() { return entity; }
	public void setEntity(String entity) { this.entity = entity; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getOwnerName() { return ownerName; }
	public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }
	public int getMaxOrLatestSeverityAgainstSource() { return maxOrLatestSeverityAgainstSource; }
	public void setMaxOrLatestSeverityAgainstSource(int severity) { maxOrLatestSeverityAgainstSource = severity; }
}
