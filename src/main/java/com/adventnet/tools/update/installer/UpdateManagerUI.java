package com.adventnet.tools.update.installer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The update manager's window: choose a patch file and install it, or uninstall an installed
 * patch version. The launcher opens it as its UpdateManagerInterface.
 */
public class UpdateManagerUI extends JFrame implements UpdateManagerInterface {

    public final JButton browsePatchButton = new JButton("Browse..."); // No I18N
    public final JButton installButton = new JButton("Install"); // No I18N
    public final JButton uninstallButton = new JButton("Uninstall..."); // No I18N
    public final JButton exitButton = new JButton("Exit"); // No I18N

    private final JTextField patchField = new JTextField(40);

    /** As the launcher makes it: "-u dir" names the folder of update_conf.xml; the other arguments are ignored. */
    public UpdateManagerUI(String[] args) {
        this((String) null);
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equalsIgnoreCase("-u")) { // No I18N
                UpdateManager.updateConfPath = args[i + 1];
            }
        }
        // Started from the launcher, closing the window leaves the launcher running.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        exitButton.removeActionListener(exitButton.getActionListeners()[0]);
        exitButton.addActionListener(e -> setVisible(false));
    }

    UpdateManagerUI(String initialPatch) {
        super("Update Manager"); // No I18N
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        if (initialPatch != null) {
            patchField.setText(initialPatch);
        }
        JPanel patchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        patchPanel.add(new JLabel("Patch file:")); // No I18N
        patchPanel.add(patchField);
        patchPanel.add(browsePatchButton);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(installButton);
        buttons.add(uninstallButton);
        buttons.add(exitButton);
        getContentPane().add(patchPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        browsePatchButton.addActionListener(e -> browse());
        installButton.addActionListener(e -> {
            String patch = patchField.getText().trim();
            if (patch.isEmpty()) {
                showMessage("Choose a patch file first."); // No I18N
                return;
            }
            run(() -> UpdateManager.install(patch), true);
        });
        uninstallButton.addActionListener(e -> {
            String version = JOptionPane.showInputDialog(this, "Patch version to uninstall:"); // No I18N
            if (version != null && !version.trim().isEmpty()) {
                run(() -> UpdateManager.uninstall(version.trim()), false);
            }
        });
        exitButton.addActionListener(e -> System.exit(0));
        pack();
        setLocationRelativeTo(null);
    }

    /** Readies the update manager for this window. */
    public void init() {
        UpdateManager.init();
        UpdateManager.setUi(this);
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir")); // No I18N
        chooser.setFileFilter(new FileNameExtensionFilter("Patch files (*.ppm)", "ppm")); // No I18N
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            patchField.setText(file.getAbsolutePath());
        }
    }

    /** Runs the action off the event thread with the buttons disabled. */
    private void run(java.util.function.BooleanSupplier action, boolean install) {
        setButtonsEnabled(false);
        if (install) {
            InstallProgress.getInstance().setVisible(true);
        }
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() {
                return action.getAsBoolean();
            }

            @Override
            protected void done() {
                if (install) {
                    closeInstallUI();
                } else {
                    closeUnInstallUI();
                }
                setButtonsEnabled(true);
            }
        }.execute();
    }

    private void setButtonsEnabled(boolean enabled) {
        browsePatchButton.setEnabled(enabled);
        installButton.setEnabled(enabled);
        uninstallButton.setEnabled(enabled);
        exitButton.setEnabled(enabled);
    }

    /** Closes the progress of an installation. */
    public void closeInstallUI() {
        InstallProgress.getInstance().setVisible(false);
    }

    /** Closes the progress of an uninstallation. */
    public void closeUnInstallUI() {
        InstallProgress.getInstance().setVisible(false);
    }

    void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }
}
