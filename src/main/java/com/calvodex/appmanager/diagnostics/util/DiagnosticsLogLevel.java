/*
 * Defines custom logging levels ranked just above SEVERE, so a logger filtering at any standard
 * level still passes them; the status levels follow TEST in the order RESULT, ERROR, WARN.
 */
package com.calvodex.appmanager.diagnostics.util;

import java.util.logging.Level;

public class DiagnosticsLogLevel extends Level{
	
	public static final Level TEST = new DiagnosticsLogLevel("TEST", Level.SEVERE.intValue()+1);
	public static final Level RESULT = new DiagnosticsLogLevel("STATUS:OK", DiagnosticsLogLevel.TEST.intValue()+1);
    public static final Level ERROR = new DiagnosticsLogLevel("STATUS:ERROR ###", DiagnosticsLogLevel.TEST.intValue()+2);
    public static final Level WARN = new DiagnosticsLogLevel("STATUS:WARNING ###", DiagnosticsLogLevel.TEST.intValue()+3);

    public DiagnosticsLogLevel (String name, int value) {
        super(name, value);
    }

}
