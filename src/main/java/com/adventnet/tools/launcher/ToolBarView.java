package com.adventnet.tools.launcher;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import com.adventnet.tools.utils.ToolsUtils;

/**
 * The launcher shrunk to its toolbar: the first button brings the full launcher back, the others
 * act as the launcher's toolbar buttons (Settings, Update Manager, Developer Support, Logs, Help,
 * Exit). As a mouse listener it shows a toolbar button's border while the mouse is over it.
 */
public class ToolBarView extends JFrame implements MouseListener {

    /**
     * ACTIONS[0] is handled here. The others reach launcher.actionPerformed with these strings as
     * their action commands, so the launcher must recognise the same text.
     */
    private static final String[] ACTIONS = {"Normal View", "Settings", "Update Manager", "Developer Support", "Logs", "Help", "Exit"}; // No I18N

    private final Launcher launcher;

    public ToolBarView(Launcher launcher, ImageIcon[] icons) {
        this.launcher = launcher;
        setIconImage(launcher.getIconImage());
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        // icons[i] goes with ACTIONS[i]; a shorter icon array leaves out the trailing actions.
        for (int i = 0; i < ACTIONS.length && i < icons.length; i++) {
            JButton button = new JButton(icons[i]);
            button.setPreferredSize(new Dimension(35, 35));
            button.setToolTipText(ToolsUtils.getString(ACTIONS[i]));
            button.setActionCommand(ACTIONS[i]);
            // The border is painted only while the mouse is over the button (mouseEntered and
            // mouseExited).
            button.setBorderPainted(false);
            button.addMouseListener(this);
            button.addActionListener(this::buttonPressed);
            getContentPane().add(button);
        }
        // Closing this window hides it and shows the launcher instead of disposing of it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                showLauncher();
            }
        });
        pack();
    }

    private void buttonPressed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTIONS[0])) {
            showLauncher();
        } else {
            // The event is passed on unchanged, so its source is this toolbar's button.
            launcher.actionPerformed(e);
        }
    }

    private void showLauncher() {
        setVisible(false);
        launcher.setVisible(true);
    }

    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            ((AbstractButton) e.getSource()).setBorderPainted(true);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            ((AbstractButton) e.getSource()).setBorderPainted(false);
        }
    }

    /**
     * These are empty only because MouseListener requires them.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
