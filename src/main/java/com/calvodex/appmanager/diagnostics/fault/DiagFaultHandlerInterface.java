/*
 * Contract for fault handlers: createFaultObject turns raw diagnostics data into a fault, while
 * newEvent and newAlert derive the event and alert it should carry. Extending DiagnosticsConstants
 * gives implementers those constants directly.
 */
package com.calvodex.appmanager.diagnostics.fault;

import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsAlert;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsEvent;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsFault;

public interface DiagFaultHandlerInterface extends DiagnosticsConstants {

	public DiagnosticsFault createFaultObject(DiagnosticsData dData) throws Exception;
	
	/**
	 * AbstractDiagFaultHandler calls this before newAlert and skips newAlert when this returns
	 * null.
	 */
	public DiagnosticsEvent newEvent(DiagnosticsFault fault) throws Exception;
	
	public DiagnosticsAlert newAlert(DiagnosticsFault fault) throws Exception;
}
