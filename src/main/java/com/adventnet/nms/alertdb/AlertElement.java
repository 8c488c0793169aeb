/*
 * Holds an alert's entity, severity and modification time; toString shows only entity and
 * severity, so host1 with severity 3 prints "{ host1 - 3 }".
 */
package com.adventnet.nms.alertdb;

class AlertElement
{
	String entity;
	int severity;
	long modTime;

	AlertElement(String anEntity, int aSeverity,long aModTime)
	{
		entity = anEntity;
		severity = aSeverity;
		modTime = aModTime;
	}

	public String toString()
	{
		return "{ "+entity+" - "+severity+" }";
	}
}
