package com.adventnet.tools.launcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.adventnet.tools.utils.ToolsUtils;

/**
 * The page of one application in the launcher's settings: its class, its class path (the
 * application's own entries, then the user's, which can be added and removed), its customiser
 * panel and its logging settings.
 */
public class PropDialog extends JPanel {

    private final Launcher launcher;
    private final JLabel classNameLabel = new JLabel();
    private final JLabel className = new JLabel();
    private final DefaultListModel<String> classPath = new DefaultListModel<>();
    private final JList<String> classPathList = new JList<>(classPath);
    private final JPanel customiserPanel = new JPanel(new BorderLayout());
    private final JCheckBox loggingEnabled = new JCheckBox();
    private final JTextField logFileName = new JTextField(20);
    private final JTextField logFileSize = new JTextField(6);
    /**
     * Entries 0 to this index are the application's own and the later ones are the user's; -1
     * means every entry is the user's.
     */
    private int listMouseListenerLimit = -1;
    private int toolIndex = -1;

    public PropDialog(Launcher launcher) {
        super(new BorderLayout());
        this.launcher = launcher;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(classNameLabel);
        top.add(className);

        JButton addEntry = new JButton(ToolsUtils.getString("Add")); // No I18N
        JButton removeEntry = new JButton(ToolsUtils.getString("Remove")); // No I18N
        addEntry.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(System.getProperty("user.dir")); // No I18N
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Added at the end, after the application's own entries, so it counts as a user
                // entry.
                classPath.addElement(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        removeEntry.addActionListener(e -> removeSelectedUserEntry());
        // Only the user's entries (after the application's own) react to the mouse.
        classPathList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking an own entry clears the selection, so Remove cannot take it.
                // removeSelectedUserEntry checks again for selections made another way.
                if (classPathList.getSelectedIndex() <= listMouseListenerLimit) {
                    classPathList.clearSelection();
                }
            }
        });
        JPanel classPathButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        classPathButtons.add(addEntry);
        classPathButtons.add(removeEntry);
        JPanel classPathPanel = new JPanel(new BorderLayout());
        classPathPanel.setBorder(BorderFactory.createTitledBorder(ToolsUtils.getString("Classpath"))); // No I18N
        classPathPanel.add(new JScrollPane(classPathList), BorderLayout.CENTER);
        classPathPanel.add(classPathButtons, BorderLayout.SOUTH);

        JPanel loggingPanel = new JPanel(new GridLayout(3, 2, 4, 4));
        loggingPanel.setBorder(BorderFactory.createTitledBorder(ToolsUtils.getString("Logging"))); // No I18N
        loggingPanel.add(new JLabel(ToolsUtils.getString("Logging Enabled"))); // No I18N
        loggingPanel.add(loggingEnabled);
        loggingPanel.add(new JLabel(ToolsUtils.getString("Log File Name"))); // No I18N
        loggingPanel.add(logFileName);
        loggingPanel.add(new JLabel(ToolsUtils.getString("Log File Size (KB)"))); // No I18N
        loggingPanel.add(logFileSize);

        JPanel center = new JPanel(new BorderLayout());
        center.add(classPathPanel, BorderLayout.CENTER);
        center.add(customiserPanel, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(loggingPanel, BorderLayout.SOUTH);
    }

    private void removeSelectedUserEntry() {
        int index = classPathList.getSelectedIndex();
        // With nothing selected the index is -1, which is not above the initial limit of -1.
        if (index > listMouseListenerLimit) {
            classPath.removeElementAt(index);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // JPanel's constructor sets the font before these fields are assigned, so they can still
        // be null here.
        if (classNameLabel != null) {
            classNameLabel.setFont(font);
            className.setFont(font);
        }
    }

    public void setClassNameLabel(String text) {
        classNameLabel.setText(text + ":"); // No I18N
    }

    public void setClassName(String name) {
        className.setText(name);
    }

    /** The whole class path of the application: its own entries, then the user's. */
    public void setClassPath(String path) {
        // The limit is left as it was; the caller sets it to match the new entries.
        classPath.clear();
        // A null path gives no entries. Entries split on the platform path separator, ':' or ';'.
        StringTokenizer entries = new StringTokenizer(path == null ? "" : path, File.pathSeparator); // No I18N
        while (entries.hasMoreTokens()) {
            String entry = entries.nextToken().trim();
            // On ':' systems, "a.jar:null: :b.jar" gives a.jar and b.jar.
            if (!entry.isEmpty() && !entry.equals("null")) { // No I18N
                classPath.addElement(entry);
            }
        }
    }

    /** The index of the application's last own class path entry; the entries after it are the user's. */
    public void setListMouseListenerLimit(int limit) {
        listMouseListenerLimit = limit;
    }

    public void setToolIndex(int index) {
        toolIndex = index;
    }

    /** Shows the application's customiser panel; null for none. */
    public void setCustomiserInterface(LauncherInterface customiser) {
        // Clears the old panel so that a page reused for another application shows only one
        // customiser.
        customiserPanel.removeAll();
        if (customiser != null) {
            customiserPanel.add(customiser, BorderLayout.CENTER);
        }
        // Needed because the children of a container already shown have changed.
        customiserPanel.revalidate();
        customiserPanel.repaint();
    }

    /** The user's class path entries, joined by the path separator. */
    public String getUserAppClassPath() {
        StringBuilder user = new StringBuilder();
        // Starts just after the limit: with limit 1 and entries a, b, c, d this gives "c:d" on ':'
        // systems.
        for (int i = listMouseListenerLimit + 1; i < classPath.size(); i++) {
            if (user.length() > 0) {
                user.append(File.pathSeparator);
            }
            user.append(classPath.get(i));
        }
        return user.toString();
    }

    public void setLoggingInformation(LoggingModel.LogInfo info) {
        if (info == null) {
            return;
        }
        // Keeps the index, so getLoggingInformation returns settings for the same slot.
        toolIndex = info.index;
        loggingEnabled.setSelected(info.enabled);
        logFileName.setText(info.fileName);
        logFileSize.setText(String.valueOf(info.size));
    }

    /** The logging settings as edited; a size that is no number keeps 256. */
    public LoggingModel.LogInfo getLoggingInformation() {
        int size;
        try {
            // Only text that is no int falls back to 256, for example "" or "abc".
            size = Integer.parseInt(logFileSize.getText().trim());
        } catch (NumberFormatException e) {
            size = 256;
        }
        String name = logFileName.getText().trim();
        // An empty name falls back to the application's name, as LoggingModel's default does. With
        // no tool index it stays empty.
        if (name.isEmpty() && toolIndex >= 0) {
            name = launcher.getName(launcher.getAppNames()[toolIndex]);
        }
        // LoggingModel.updateTemporarily ignores a result whose index is -1.
        return new LoggingModel.LogInfo(toolIndex, name, size, loggingEnabled.isSelected());
    }
}
