package com.adventnet.tools.launcher;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.adventnet.tools.utils.ToolsUtils;

/**
 * The General page of the launcher's settings: the Java home and class path the applications run
 * with, the user's class path, the browser, the look and feel and the lines kept in the output
 * area. The fields are edited freely; storeValues takes them over (OK), otherwise the stored values
 * stay (Cancel).
 */
public class SettingsPanel extends JPanel {

    private final Launcher launcher;
    private final JTextField javaHomeField = new JTextField(30);
    private final JTextField javaClassPathField = new JTextField(30);
    private final JTextField userClassPathField = new JTextField(30);
    private final JTextField browserPathField = new JTextField(30);
    private final JTextField lineCountField = new JTextField(6);
    private final JComboBox<String> lookAndFeelBox = new JComboBox<>();

    private String javaHome = ""; // No I18N
    private String javaClassPath = ""; // No I18N
    private String userClassPath = ""; // No I18N
    private String browserPath = ""; // No I18N
    /**
     * Never blank: storeValues and setLookAndFeel skip blank values, so the cross-platform class
     * name stays until a non-blank one is given.
     */
    private String lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
    private String lineCount = ""; // No I18N
    private boolean cancelButtonPressed;

    public SettingsPanel(Launcher launcher) {
        super(new GridBagLayout());
        this.launcher = launcher;
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            lookAndFeelBox.addItem(info.getClassName());
        }
        // Editable, so a look and feel class that is not installed can still be typed in.
        lookAndFeelBox.setEditable(true);
        addRow(0, "Java Home", javaHomeField); // No I18N
        addRow(1, "Java Classpath", javaClassPathField); // No I18N
        addRow(2, "User Classpath", userClassPathField); // No I18N
        addRow(3, "Browser Path", browserPathField); // No I18N
        addRow(4, "Look And Feel", lookAndFeelBox); // No I18N
        addRow(5, "Error Display Area Line Count", lineCountField); // No I18N
        // showValues also sets cancelButtonPressed, so a new panel reports cancelled until
        // storeValues runs.
        showValues();
    }

    private void addRow(int row, String label, java.awt.Component field) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 6, 4, 6);
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        JLabel text = new JLabel(ToolsUtils.getString(label));
        text.setFont(ToolsUtils.getFont());
        add(text, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(field, gbc);
    }

    private void showValues() {
        javaHomeField.setText(javaHome);
        javaClassPathField.setText(javaClassPath);
        userClassPathField.setText(userClassPath);
        browserPathField.setText(browserPath);
        lookAndFeelBox.setSelectedItem(lookAndFeel);
        lineCountField.setText(lineCount);
        // Any setter comes through here, so showing values again counts as not taken over until
        // the next storeValues.
        cancelButtonPressed = true;
    }

    /** Takes over the edited fields (the dialog's OK); the launcher gets the new output line count. */
    public void storeValues() {
        javaHome = javaHomeField.getText().trim();
        javaClassPath = javaClassPathField.getText().trim();
        userClassPath = userClassPathField.getText().trim();
        browserPath = browserPathField.getText().trim();
        Object laf = lookAndFeelBox.getSelectedItem();
        // A blank or empty selection keeps the previous look and feel.
        if (laf != null && !laf.toString().trim().isEmpty()) {
            lookAndFeel = laf.toString().trim();
        }
        String lines = lineCountField.getText().trim();
        try {
            // The launcher is told first, so a count that does not parse (including "") changes
            // neither the launcher nor lineCount. The field then goes back to the last accepted
            // count.
            launcher.setErrorDisplayAreaSize(Integer.parseInt(lines));
            lineCount = lines;
        } catch (NumberFormatException e) {
            lineCountField.setText(lineCount);
        }
        // This is cleared even when the line count was rejected.
        cancelButtonPressed = false;
    }

    /** Whether the values shown were not taken over since they were last set (the dialog was cancelled). */
    public boolean isCancelButtonPressed() {
        return cancelButtonPressed;
    }

    public void updateComponentTreeUI(String lookAndFeelClass) {
        // Only the box changes; lookAndFeel itself stays until storeValues. The panel is repainted
        // with whatever look and feel UIManager currently holds.
        lookAndFeelBox.setSelectedItem(lookAndFeelClass);
        SwingUtilities.updateComponentTreeUI(this);
    }

    public String getJavaHome() {
        return javaHome;
    }

    public void setJavaHome(String value) {
        javaHome = value == null ? "" : value; // No I18N
        showValues();
    }

    public String getJavaClassPath() {
        return javaClassPath;
    }

    public void setJavaClassPath(String value) {
        javaClassPath = value == null ? "" : value; // No I18N
        showValues();
    }

    /**
     * userClassPath has no setter; only storeValues changes it.
     */
    public String getUserClassPath() {
        return userClassPath;
    }

    public String getBrowserPath() {
        return browserPath;
    }

    public void setBrowserPath(String value) {
        browserPath = value == null ? "" : value; // No I18N
        showValues();
    }

    public String getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(String value) {
        if (value != null && !value.trim().isEmpty()) {
            // Kept untrimmed here, while storeValues trims.
            lookAndFeel = value;
        }
        showValues();
    }

    public void setErrorDisplayAreaLineCount(String value) {
        lineCount = value == null ? "" : value; // No I18N
        showValues();
    }
}
