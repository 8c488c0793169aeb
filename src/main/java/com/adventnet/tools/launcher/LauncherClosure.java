package com.adventnet.tools.launcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Brings the launcher back to the front when one of its windows (the log window) closes.
 */
public class LauncherClosure extends WindowAdapter {

    private final Launcher launcher;

    public LauncherClosure(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The window is hidden, not disposed, so it can be shown again with its contents.
        e.getWindow().setVisible(false);
        // Removed so that one closing acts only once; whoever shows the window again must add a
        // new listener.
        e.getWindow().removeWindowListener(this);
        launcher.toFront();
    }
}
