/*
 * A fault carries diagnostics data plus the stored properties of the previous fault for the same
 * diagnostic name, and optionally the new event and alert that a fault handler decided to raise.
 * Handlers read the previous values through getFaultProp. toMap exposes whichever of event and
 * alert were set.
 */
package com.calvodex.appmanager.diagnostics.objects;

import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.util.APMDiagnosticsFaultHandler;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

public class DiagnosticsFault extends DiagnosticsData{

	/**
	 * Replaced in the constructor by the map APMDiagnosticsFaultHandler returns for this
	 * diagnostic name. That map holds keys such as ALERT_ID, EVENT_ID and PREVIOUS_ALERT_STATE.
	 */
	private Map<String, String> faultProps = new HashMap<String, String>();
	private DiagnosticsEvent newEvent;
	private DiagnosticsAlert newAlert;
	
	public DiagnosticsFault(DiagnosticsData dData) throws Exception
	{
		if(dData == null) {
			throw new DiagnosticsException(
					new StringBuffer()
					.append("DiagnosticsFault object can't be created as the passed DiagnosticsData obj is invalid ")
					.append(dData)
					.toString()
			);
		}
	    
	    try {
	    	super.setDiagnosticName(dData.getDiagnosticName());
	    	super.setParentName(dData.getParentName());
	    	super.setMessage(dData.getMessage());
	    	super.setDescription(dData.getDescription());
	    	super.setState(dData.getState());
	    	super.setCreatedTime(dData.getCreatedTime());
	        if(dData.getSolution() != null) {
	    		super.setSolution(dData.getSolution());
	    	}
	        // Runs after setDiagnosticName, because the lookup is keyed by getDiagnosticName. Any
	        // failure here is wrapped like the setter errors.
	        faultProps = APMDiagnosticsFaultHandler.getInstance().getFaultPropsToGenerateNewFault(getDiagnosticName());
	    } catch(Exception e) {
    		throw new DiagnosticsException(
    					new StringBuffer()
    					.append("DiagnosticsFault object can't be created ")
    					.append("-->Root cause ")
    					.append(e.getMessage())
    					.append("\nfor the diagnostics data")
    					.append(dData)
    				.toString()
    		);
    	}
	}

	private DiagnosticsFault() { }

	@Override
	public String toString() {
		return new StringBuffer()
		.append("\n##############DiagnosticsFault#########")
		.append("\n faultProps=").append(faultProps)
		.append(", \n newEvent=").append(newEvent)
		.append(", \n newAlert=").append(newAlert)
		.append("\n#####################DiagnosticsFault###############")
		.toString();
	}

	public DiagnosticsEvent getNewEvent() {
		return newEvent;
	}

	public void setNewEvent(DiagnosticsEvent event) throws Exception{
		newEvent=event;
	}

	public DiagnosticsAlert getNewAlert() {
		return newAlert;
	}

	public void setNewAlert(DiagnosticsAlert alert) throws Exception{
	 newAlert=alert;
	}

	/**
	 * A key that ValidationUtil.isValid rejects returns null without a lookup. A missing key also
	 * returns null.
	 */
	public String getFaultProp(String key){
		String toReturn = null;
		
		if(ValidationUtil.isValid(key)) {
			toReturn = faultProps.get(key);
		}
		
		return toReturn;
	}
	
	/**
	 * The "event" and "alert" entries are present only when set, so a fault with neither gives an
	 * empty map.
	 */
	public Map<String, Map<String, String>> toMap() {
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		
		if(newEvent != null){
			toReturn.put("event", newEvent.toProperties());
		}
	
		if(newAlert != null) {
			toReturn.put("alert", newAlert.toProperties());
		}
		return toReturn;
	}

}
