package com.adventnet.tools.update.installer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.adventnet.tools.update.UpdateManagerUtil;

/**
 * The dialog that shows a patch's licence and asks the user to accept it; declining ends the
 * update manager, as nothing may be applied without consent.
 */
public class LicenseUI extends JDialog {

    public LicenseUI(JFrame owner) {
        // Modal, so setVisible in init blocks until a button disposes the dialog.
        super(owner, "License Agreement", true); // No I18N
    }

    public void init(StringBuilder license, JFrame parentFrame) {
        JTextArea text = new JTextArea(license.toString());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Starts the view at the top of the licence rather than at its end.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(600, 400));
        JButton accept = new JButton("I Agree"); // No I18N
        JButton decline = new JButton("I Do Not Agree"); // No I18N
        accept.addActionListener(e -> {
            UpdateManagerUtil.audit("License terms and conditions accepted by user."); // No I18N
            dispose();
        });
        decline.addActionListener(e -> {
            UpdateManagerUtil.audit("License terms and conditions declined by user."); // No I18N
            dispose();
            // Declining ends the whole process with status 1; the audit entry is written first.
            System.exit(1);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(accept);
        buttons.add(decline);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The window's close button does nothing, so only one of the two buttons ends the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(parentFrame);
        setVisible(true);
    }
}
