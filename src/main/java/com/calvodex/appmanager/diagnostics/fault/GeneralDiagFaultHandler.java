/*
 * Decides, from a fault and the previous event and alert values stored in its properties, whether
 * a new event or alert is due. Events always take the freshly issued NEW_EVENT_ID. Alerts reuse an
 * existing ALERT_ID when there is one. Each method returns null when nothing new should be
 * recorded.
 */
package com.calvodex.appmanager.diagnostics.fault;

import com.calvodex.appmanager.diagnostics.objects.DiagnosticsAlert;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsEvent;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsFault;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

public class GeneralDiagFaultHandler extends AbstractDiagFaultHandler{

	@Override
	public DiagnosticsEvent newEvent(DiagnosticsFault fault) throws Exception 
	{
		DiagnosticsEvent diagEvent = null;
		if(fault != null && ValidationUtil.isValid(fault.getDiagnosticName())){
			diagEvent = new DiagnosticsEvent(fault);
	    	int previousEventState = Integer.parseInt(fault.getFaultProp("PREVIOUS_EVENT_STATE"));
	    	int presentState = fault.getState();
	    	long previousEventId = Long.parseLong(fault.getFaultProp("EVENT_ID"));
	    	long newEventId = Long.parseLong(fault.getFaultProp("NEW_EVENT_ID"));
	    	String prevMessage = fault.getFaultProp("MESSAGE");
	    	String prevDescription = fault.getFaultProp("DESCRIPTION");
	    	String message = fault.getMessage();
	    	String description = fault.getDescription();
	    	long eventId=0;
	    	
	    	// A new id is taken when the state changed from a recorded one, when no earlier event
	    	// exists, or when the previous state is positive, not 5, all four texts are valid and
	    	// the message or description differs ignoring case and surrounding whitespace.
	    	// Example: previous state 2, present state 2, event id 7 and unchanged texts give 0,
	    	// so null is returned.
	    	eventId= (previousEventState > 0 && previousEventState != presentState ) || (previousEventId <= 0 ) ||
	    			(previousEventState>0 && previousEventState != 5 && ValidationUtil.isValid(message) && ValidationUtil.isValid(description) && 
	    					ValidationUtil.isValid(prevMessage) && ValidationUtil.isValid(prevDescription) && ( !prevMessage.trim().equalsIgnoreCase(message.trim()) || !prevDescription.trim().equalsIgnoreCase(description.trim()))) 
	    			? newEventId:0;
	    	
	    	// Even when the condition holds, a NEW_EVENT_ID of 0 or less yields no event, because
	    	// setEventId would reject it.
	    	if(eventId> 0){
				diagEvent.setEventId(eventId);	
	    	} else {
	    		diagEvent = null;
	    	}
		}
		
		return diagEvent;
	}

	@Override
	public DiagnosticsAlert newAlert(DiagnosticsFault fault)throws Exception {
		DiagnosticsAlert alert = null;
		if(fault !=null && ValidationUtil.isValid(fault.getDiagnosticName())){
	        	int previousAlertState = Integer.parseInt(fault.getFaultProp("PREVIOUS_ALERT_STATE"));
		    	int presentState = fault.getState();
		    	String prevMessage = fault.getFaultProp("MESSAGE");
		    	String prevDescription = fault.getFaultProp("DESCRIPTION");
		    	String message = fault.getMessage();
		    	String description = fault.getDescription();
		    	long previousAlertId = Long.parseLong(fault.getFaultProp("ALERT_ID"));
		        
		        // This guard applies only when an alert already exists and its state has not
		        // changed. In that case null is returned unless the previous state is positive and
		        // not 5, all texts are valid, and the message or description changed.
		        if(!(previousAlertState > 0 && previousAlertState != presentState) && previousAlertId > 0){     
		        	if(previousAlertState<=0 || previousAlertState==5 || !ValidationUtil.isValid(message) || !ValidationUtil.isValid(description) ||
		    				!ValidationUtil.isValid(prevMessage) || !ValidationUtil.isValid(prevDescription) || (prevMessage.trim().equalsIgnoreCase(message.trim()) && prevDescription.trim().equalsIgnoreCase(description.trim()))){
		        	 return null;   
		        	}
		        }
	        // Example: existing alert id 12 with state moving from 2 to 3 skips the guard and
	        // rebuilds alert 12. With no existing alert, NEW_ALERT_ID is used instead.
	        long alertId = previousAlertId > 0 ? previousAlertId :  Long.parseLong(fault.getFaultProp("NEW_ALERT_ID"));
	        if(alertId > 0){
	        	alert = new DiagnosticsAlert(fault);
	        	alert.setAlertId(alertId);
	        }
    }
	return alert;
}


}
