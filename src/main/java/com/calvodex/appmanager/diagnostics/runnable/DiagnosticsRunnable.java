/*
 * Wraps a configured diagnostic tool as a Runnable so a scheduler can execute it. The constructor
 * asks DiagnosticsAPIUtil for the tool matching the configuration, and run delegates to that
 * tool's runDiagonisticTask. The name and configuration are served from the stored configuration,
 * not from the tool.
 */
package com.calvodex.appmanager.diagnostics.runnable;

import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticToolInterface;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsAPIUtil;

public class DiagnosticsRunnable implements DiagnosticsRunnableInterface {

    private DiagnosticToolInterface diagonisticTool = null;

    private DiagnosticsConf diagConf = null;

    public DiagnosticsRunnable(DiagnosticsConf diagConf) throws Exception {
        diagonisticTool = DiagnosticsAPIUtil.getDiagnosticTool(diagConf);
        this.diagConf = diagConf;
    }

    private DiagnosticsRunnable() {

    }

    public void run() {
        // A null tool makes run a no-op rather than a failure.
        if (diagonisticTool != null) {
            diagonisticTool.runDiagonisticTask();
        }
    }

    public String getDiagonisticName() {
        return diagConf.getDiagonisticName();
    }

    public DiagnosticsConf getDiagnosticsConf() {
        return diagConf;
    }
}
