/*
 * An event built from diagnostics data plus a positive event id. toProperties adds EVENT_ID to the
 * parent map, and toString wraps the parent's text.
 */
package com.calvodex.appmanager.diagnostics.objects;

import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;

import java.util.Map;

public class DiagnosticsEvent extends DiagnosticsData {

	private long eventId;
	
	/**
	 * Any invalid source field makes the copying setters throw. That error is rethrown as
	 * DiagnosticsException with the root cause message and the source data appended.
	 */
	public DiagnosticsEvent(DiagnosticsData dData) throws Exception
	{
		if(dData == null) {
			throw new DiagnosticsException(
					new StringBuffer()
					.append("DiagnosticsEvent object can't be created as the passed DiagonisticsData obj is invalid ")
					.append(dData)
					.toString());
		}
	    
	    try {
	    	super.setDiagnosticName(dData.getDiagnosticName());
	    	super.setParentName(dData.getParentName());
	    	super.setMessage(dData.getMessage());
	    	super.setDescription(dData.getDescription());
	    	super.setState(dData.getState());
	    	super.setCreatedTime(dData.getCreatedTime());
	        // A null solution is left unset instead of copied.
	        if(dData.getSolution() != null) {
	    		super.setSolution(dData.getSolution());
	    	}
	    } catch(Exception e) {
    		throw new DiagnosticsException(
    				new StringBuffer()
    					.append("DiagnosticsEvent object can't be created ")
    					.append("-->Root cause ")
    					.append(e.getMessage())
    					.append("\nfor the diagonistics data")
    					.append(dData)
    				.toString());
    	}
	}


	public long getEventId() {
		return eventId;
	}


	/**
	 * Ids of 0 or less are rejected. GeneralDiagFaultHandler checks eventId > 0 before calling, so
	 * it never triggers this.
	 */
	public void setEventId(long eventId) throws Exception {
		if(eventId <= 0) {
			throw new DiagnosticsException(
				new StringBuffer()
				.append("DiagnosticsEvent : eventId is invalid ")
				.append(eventId)
				.toString()
			);
		}
		this.eventId = eventId;
	}
	
	@Override
	public Map<String, String> toProperties(){
		Map<String, String> toReturn = super.toProperties();
		// Writes "0" if setEventId was never called.
		toReturn.put("EVENT_ID", Long.toString(getEventId()));
		return toReturn;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
		.append("\n#####################DiagnosticsEvent############### ")
		.append("\neventId=").append(eventId)
		.append(", \ndData=").append(super.toString())
		.append("\n#####################DiagnosticsEvent###############")
		.toString();
	}
}
