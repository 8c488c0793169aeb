package com.adventnet.tools.launcher;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.adventnet.tools.utils.ToolsUtils;

/**
 * Shows the launcher's error messages.
 */
public class ErrorDialog {

    private final Component parent;

    public ErrorDialog(Component parent) {
        this.parent = parent;
    }

    public void showErrorMessage(String message) {
        // A null parent makes JOptionPane use a default frame. Only the title is translated; the
        // message is shown as given.
        JOptionPane.showMessageDialog(parent, message, ToolsUtils.getString("Error Dialog"), JOptionPane.ERROR_MESSAGE); // No I18N
    }
}
