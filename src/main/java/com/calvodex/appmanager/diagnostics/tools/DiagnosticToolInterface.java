/*
 * Contract for a diagnostic tool: produce diagnostic data, turn items into faults and save them,
 * control fault generation and offline mode, and buffer log messages for later writing.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsFault;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public interface DiagnosticToolInterface {

    /**
     * Produces the readings for one poll; AbstractDiagnosticTool calls it once per validated run.
     */
    public Vector<DiagnosticsData> diagonise() throws Exception;

    public DiagnosticsFault generateDiagFaultObj(DiagnosticsData dData) throws Exception;

    public String getDiagonisticName();

    public void saveFault(DiagnosticsFault fault) throws Exception;

    //This method is the actual entry point for tasks to work with.
    public void runDiagonisticTask();

    //Setter & getters for controlling fault logging activities.
    public void setFaultPolicy(boolean enabled);

    public boolean isFaultPolicyEnabled();

    public DiagnosticsConf getDiagonisticConf();

    /**
     * AbstractDiagnosticTool buffers the message rather than writing it;
     * printDiagonisticLogsToFile writes the buffer.
     */
    public void log(Level level, String msg, Object[] params) throws Exception;

    public void printDiagonisticLogsToFile();

    public boolean isOffline();

    public List<Map<String, Object>> getLogs();

    public void setOffline(boolean offLine);
}
