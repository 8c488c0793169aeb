/*
 * Runnable that also reports the name of the diagnostic it runs.
 */
package com.calvodex.appmanager.diagnostics.runnable;

public interface DiagnosticsRunnableInterface extends Runnable {
    public String getDiagonisticName();
}
