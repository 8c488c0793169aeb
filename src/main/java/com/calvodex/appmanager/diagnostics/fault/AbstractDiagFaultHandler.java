/*
 * Builds a DiagnosticsFault from incoming diagnostics data and, when the state differs from the
 * previously stored alert state, asks the subclass for a new event and then a new alert. The alert
 * is requested only when newEvent returned a non-null event, so an alert never appears without an
 * event.
 */
package com.calvodex.appmanager.diagnostics.fault;

import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsFault;

public abstract class AbstractDiagFaultHandler implements DiagFaultHandlerInterface {

	@Override
	public DiagnosticsFault createFaultObject(DiagnosticsData dData) throws Exception
	{
		DiagnosticsFault fault = new DiagnosticsFault(dData);
		
		// Both values come from the fault's stored properties; if either key is absent the parse
		// gets null and throws NumberFormatException, which propagates to the caller.
		long previousAlertID = Long.parseLong(fault.getFaultProp("ALERT_ID"));
		int previousAlertState = Integer.parseInt(fault.getFaultProp("PREVIOUS_ALERT_STATE"));
		int currentState = dData.getState();
		
		// State 5 only produces a fault when an earlier alert exists
		if((fault.getState() != 5) || (fault.getState() == 5 && previousAlertID > 0)) {
			// Example: previous alert state 3 and current state 3 means nothing changed, so the
			// fault is returned with neither event nor alert set.
			if(currentState != previousAlertState){
				fault.setNewEvent(newEvent(fault));
				if(fault.getNewEvent() != null) {
					fault.setNewAlert(newAlert(fault));
				}
			}
		}
				
		return fault;
	}
	

}
