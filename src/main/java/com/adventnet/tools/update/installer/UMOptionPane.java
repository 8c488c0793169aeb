package com.adventnet.tools.update.installer;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The update manager's message dialogs.
 */
public class UMOptionPane {

    public static void showErroDialog(Component parent, String message) {
        // Modal: returns only after the user closes the dialog.
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE); // No I18N
    }
}
