/*
 * Keeps a named list of alerts whose order follows the group's mode: in "latest" mode new alerts
 * go to the front, and in "max" mode they are placed by SeverityInfo comparison. The group's
 * entity, severity and modification time are all read from the front member. changeSeverity
 * reorders a member by removing it and re-adding it through addElement.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.severity.SeverityInfo;

public class AlertGroup {

	private java.util.Vector members;
	String groupName;
	/**
	 * The default is overwritten by both constructors, so a null mode argument would make
	 * addElement's equals calls throw.
	 */
	private String groupViewMode = "latest";
	
	AlertGroup (String name, AlertElement alert, String mode) {
		this.groupViewMode = mode;
		this.groupName = name;
		members = new java.util.Vector();
		members.addElement (alert);
	}

	AlertGroup(AlertElement alert, String mode) {
		this.groupViewMode = mode;
		members = new java.util.Vector();
		members.addElement (alert);
	}

	public String toString() {

		return "{ " + groupName + " - " + members + " }";

	}

	/**
	 * An empty group takes the alert in any mode. In "max" mode the alert goes before the first
	 * member for which compare(member, alert) is <= 0, and otherwise at the end. For example, with
	 * members A and B whose compare results are 1 and 0, it lands at index 1.
	 */
	synchronized void addElement(AlertElement alert) {
		int size = members.size();
		if(size == 0)
		{
			members.addElement(alert);
			return;
		}
		if(groupViewMode.equals("latest")){
			members.insertElementAt(alert, 0);
		}
		else if(groupViewMode.equals("max")) {
			AlertElement temp;
			for(int i = 0; i < size; i++){
				temp = (AlertElement) members.elementAt(i);
				if(SeverityInfo.getInstance().compare(temp.severity,alert.severity)<=0) {
					members.insertElementAt(alert,i);
					return;
				}
			}
			members.addElement(alert);
		}
	}

	int size() {
		return members.size();
	}

	public String getEntity() {
		if(members.size() == 0)
			return null;
		return ((AlertElement)members.firstElement()).entity;
	}

	int getSeverity() {
		if (members.size() == 0)
			return SeverityInfo.getInstance().getInfo();
		return ((AlertElement)members.firstElement()).severity;
	}

	long getModTime() {
		if (members.size() == 0)
			return 6;
		return ((AlertElement)members.firstElement()).modTime;
	}

	boolean contains(String entity) {
		AlertElement elem;
		int size = members.size();
		for (int i = 0;i < size; i++) {
			elem = (AlertElement)members.elementAt(i);
			if (elem.entity.equals(entity))
				return true;
		}
		return false;
	}

	/**
	 * Removes only the first member whose entity matches and reports whether one was found.
	 */
	boolean remove(String entity) {
		AlertElement elem;
		int size = members.size();
		for (int i = 0;i < size; i++) {
			elem = (AlertElement)members.elementAt(i);
			if (elem.entity.equals(entity)) {
				members.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	void remove() {
		if (members.size() > 0)
			members.removeElementAt(0);
	}
	
	public void changeSeverity(String entity, int severity) {
		AlertElement alert;
		int size = size();
		for(int i = 0; i < size; i++){
			alert = (AlertElement) members.elementAt(i);
			if (alert.entity.equals(entity)){
				alert.severity = severity;
				members.removeElementAt(i);
				// Re-adding places the changed alert by mode: in "max" mode by its new severity,
				// and in "latest" mode at the front.
				addElement(alert);
				return;
			}
		}
	}
}
