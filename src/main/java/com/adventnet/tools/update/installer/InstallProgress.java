package com.adventnet.tools.update.installer;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.adventnet.tools.update.UpdateManagerUtil;

/**
 * The window that shows, in GUI mode, which file or step the installation is at.
 */
public class InstallProgress extends JDialog {

    private static InstallProgress instance;

    private final JLabel fileLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    private InstallProgress() {
        // Modeless, so the installer keeps running while the window is shown.
        super(UpdateManagerUtil.getParent(), "Installation Progress", false); // No I18N
        fileLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        getContentPane().add(fileLabel, BorderLayout.NORTH);
        getContentPane().add(progressBar, BorderLayout.CENTER);
        progressBar.setIndeterminate(true);
        setSize(500, 110);
        setLocationRelativeTo(null);
    }

    /**
     * synchronized so two threads can't each build a window.
     */
    public static synchronized InstallProgress getInstance() {
        if (instance == null) {
            instance = new InstallProgress();
        }
        return instance;
    }

    public void setFileLabelText(String text) {
        // Queued on the event dispatch thread, since Swing components may only be changed there
        // and callers may be on any thread.
        SwingUtilities.invokeLater(() -> fileLabel.setText(text));
    }
}
