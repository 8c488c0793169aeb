package com.adventnet.tools.launcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import com.adventnet.tools.utils.ToolsUtils;

/**
 * The launcher's log window: the files of the logs folder, and the text of the chosen ones.
 */
public class LoggingInfo extends JFrame {

    private final JList<String> list = new JList<>();
    private final JTextArea text = new JTextArea();

    public LoggingInfo(Launcher launcher) {
        super(ToolsUtils.getString("Logs")); // No I18N
        setIconImage(launcher.getIconImage());
        text.setEditable(false);
        JButton view = new JButton(ToolsUtils.getString("View")); // No I18N
        view.setFont(ToolsUtils.getFont());
        view.addActionListener(e -> viewSelected());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click views the selected files, just as the View button does.
                if (e.getClickCount() == 2) {
                    viewSelected();
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(view);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), new JScrollPane(text));
        split.setDividerLocation(150);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** Shows these file names (of the logs folder); null for none. */
    public void upDateList(String[] files) {
        // Sorting a clone leaves the caller's array in its order; null shows an empty list.
        String[] names = files == null ? new String[0] : files.clone();
        Arrays.sort(names);
        list.setListData(names);
    }

    private void viewSelected() {
        List<String> selected = list.getSelectedValuesList();
        // With nothing selected the array is empty and the text area is cleared.
        File[] files = new File[selected.size()];
        for (int i = 0; i < files.length; i++) {
            // "logs" is resolved against the working folder, the folder ProcessOutput writes run
            // logs to.
            files[i] = new File("logs" + File.separator + selected.get(i)); // No I18N
        }
        viewLogMessage(files);
    }

    /** Shows the text of the files, one after the other, and brings the window up. */
    public void viewLogMessage(File[] files) {
        StringBuilder content = new StringBuilder();
        for (File file : files) {
            content.append("---- ").append(file.getName()).append(" ----\n"); // No I18N
            try {
                // The whole file is read into memory and decoded as UTF-8.
                content.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A file that cannot be read shows the error in place of its text, and the
                // remaining files are still shown.
                content.append(ToolsUtils.getString("Unable to read the file")).append(": ").append(e.getMessage()); // No I18N
            }
            content.append('\n');
        }
        text.setText(content.toString());
        // Moves the view back to the top of the first file.
        text.setCaretPosition(0);
        setVisible(true);
    }
}
