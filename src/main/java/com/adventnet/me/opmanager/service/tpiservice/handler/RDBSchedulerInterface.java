/*
 * Declares the calls a scheduler implementation provides: untyped results for relationships, a
 * product ID and a service class, plus per-application lookups, audit writes and change
 * notification.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Map;
import java.util.Set;

public interface RDBSchedulerInterface {

	public Object collectRelationships();
	public Object integratedTPIProductID();
	public Object integratedProductServiceClass();
	/**
	 * Takes per-application sets of Long IDs and returns a map for each application whose keys and
	 * values are untyped.
	 */
	public java.util.Map<RDBConstants.ITOMApplication,java.util.Map<Object,Object>> appUniqueIDtoCIIDConversion(java.util.Map<RDBConstants.ITOMApplication,Set<Long>> itomAppAlertIDsMap);
	public Map<Object, Object> unmappedElements(Map<RDBConstants.ITOMApplication, Map<String,Set<Object>>> elementsMap, boolean uniqueTag, Map<String,Long> fieldTypeMap, String tableName);
	public void auditEntry(String auditEvent, String eventMsg);
	public Map<RDBConstants.ITOMApplication, Boolean> modulevsUserAccess(); 
	public void notifyRelationshipsChange();
	
}
