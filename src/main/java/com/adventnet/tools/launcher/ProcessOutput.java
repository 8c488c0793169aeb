package com.adventnet.tools.launcher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * The launcher's output area: what the applications it started write, while they run. When
 * logging is on for an application, each run is also written to logs/&lt;name&gt;&lt;run&gt;.log
 * (the launcher appends these to the application's log when it exits). Its menu actions are the
 * edit actions on the output and Terminate, which ends the running applications.
 */
public class ProcessOutput extends JPanel implements ActionListener {

    private final Launcher launcher;
    private final LoggingModel logging;
    private final JTextArea area = new JTextArea();
    /**
     * allProcess and executingAppNames run in parallel by index, as do executedAppNames and
     * logFileNames. All four are guarded by this.
     */
    private final Vector allProcess = new Vector();
    private final Vector executingAppNames = new Vector();
    private final Vector executedAppNames = new Vector();
    private final Vector logFileNames = new Vector();
    private int runCount;

    public ProcessOutput(Launcher launcher, LoggingModel logging) {
        super(new BorderLayout());
        this.launcher = launcher;
        this.logging = logging;
        area.setEditable(false);
        add(new JScrollPane(area), BorderLayout.CENTER);
    }

    /**
     * Shows (and logs) the output of the started application until it ends, then the application's
     * termination text. The display keeps at most maxLines lines (none when 0 or less).
     */
    public void add(Process process, String appName, String command, int maxLines, String terminationText) {
        Writer log = null;
        // The lock covers only the bookkeeping and not the wait below. Several add calls can
        // therefore run at once, each blocking its own caller until its process ends.
        synchronized (this) {
            allProcess.addElement(process);
            executingAppNames.addElement(appName);
            if (logging.isAppLoggingEnabled(appName)) {
                // Run numbers are shared by all applications, so log names never repeat: if the
                // third logged run is of "Foo", it writes logs/Foo3.log.
                int run = ++runCount;
                int index = executedAppNames.indexOf(appName);
                if (index < 0) {
                    executedAppNames.addElement(appName);
                    logFileNames.addElement(new Vector());
                    index = executedAppNames.size() - 1;
                }
                ((Vector) logFileNames.elementAt(index)).addElement(String.valueOf(run));
                try {
                    // mkdirs is relative to the working folder, and the FileWriter path uses
                    // user.dir, so both name the same folder.
                    new File("logs").mkdirs(); // No I18N
                    log = new FileWriter(System.getProperty("user.dir") + File.separator + "logs" + File.separator + launcher.getName(appName) + run + ".log"); // No I18N
                } catch (IOException e) {
                    // The run continues without a log, but its run number stays recorded.
                    show("Unable to log " + appName + ": " + e, maxLines); // No I18N
                }
            }
        }
        show(command, maxLines);
        // Both streams are read at once on their own threads. Reading them one after the other can
        // stall the process once the unread pipe's buffer fills.
        Thread err = pipe(process.getErrorStream(), log, maxLines);
        Thread out = pipe(process.getInputStream(), log, maxLines);
        try {
            // The joins come before the log is closed and the termination text is shown, so all
            // output comes first.
            out.join();
            err.join();
            process.waitFor();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set. The log is still closed and the process forgotten,
            // even though it may still run.
            Thread.currentThread().interrupt();
        }
        if (log != null) {
            try {
                log.close();
            } catch (IOException e) {
                show("Unable to close the log of " + appName + ": " + e, maxLines); // No I18N
            }
        }
        if (terminationText != null && !terminationText.trim().isEmpty()) {
            show(terminationText, maxLines);
        }
        remove(process);
    }

    /** Reads the stream on a new (started) thread into the display and the log. */
    private Thread pipe(InputStream in, Writer log, int maxLines) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                for (String line; (line = reader.readLine()) != null;) {
                    show(line, maxLines);
                    if (log != null) {
                        // Both reader threads share the writer; the lock keeps a line and its
                        // separator from mixing with the other thread's.
                        synchronized (log) {
                            log.write(line);
                            log.write(System.lineSeparator());
                        }
                    }
                }
            } catch (IOException e) {
                // the stream closes when the process ends
            }
        });
        // Daemon threads, so readers left behind do not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void show(String line, int maxLines) {
        // The text area is changed only on the event thread; invokeLater keeps lines in the order
        // they were shown.
        SwingUtilities.invokeLater(() -> {
            area.append(line + "\n");
            if (maxLines > 0) {
                // getLineCount also counts the empty line after the last newline, hence the -1.
                // With maxLines 3 and 5 lines shown, the count is 6 and extra is 2, so the first
                // two lines go.
                int extra = area.getLineCount() - 1 - maxLines;
                if (extra > 0) {
                    try {
                        area.replaceRange("", 0, area.getLineEndOffset(extra - 1));
                    } catch (BadLocationException e) {
                        // If the offsets are off, the whole display is cleared.
                        area.setText(""); // No I18N
                    }
                }
            }
            // Keeps the newest output in view.
            area.setCaretPosition(area.getDocument().getLength());
        });
    }

    private synchronized void remove(Process process) {
        // Removes the same index from both parallel vectors.
        int index = allProcess.indexOf(process);
        if (index >= 0) {
            allProcess.removeElementAt(index);
            executingAppNames.removeElementAt(index);
        }
    }

    /** Ends the process (if it still runs) and forgets it; true when it has ended. */
    public boolean killProcess(Process process) {
        if (process.isAlive()) {
            // Asks the process to end first and forces it after 10 s, then waits at most 10 s
            // more. The call can block for about 20 s.
            process.destroy();
            try {
                if (!process.waitFor(10, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A process that is still alive stays listed and reports false.
        if (!process.isAlive()) {
            remove(process);
            return true;
        }
        return false;
    }

    /** The names of the applications still running, in the order of getAllProcess. */
    public synchronized String[] getExecutingAppNames() {
        String[] names = new String[executingAppNames.size()];
        executingAppNames.copyInto(names);
        return names;
    }

    /** The running processes. */
    public synchronized Vector getAllProcess() {
        // A copy, so callers can loop without the lock while killProcess removes entries.
        return new Vector(allProcess);
    }

    /** The applications whose runs were logged, in the order of getLogFileNames. */
    public synchronized Vector getExecutedAppNames() {
        return new Vector(executedAppNames);
    }

    /** For each application of getExecutedAppNames, the numbers of its logged runs. */
    public synchronized Vector getLogFileNames() {
        // A shallow copy: the inner Vectors are the live ones.
        return new Vector(logFileNames);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("Terminate".equals(command)) { // No I18N
            // Runs on the thread of the action, and each killProcess may wait up to about 20 s.
            for (Object process : getAllProcess()) {
                killProcess((Process) process);
            }
        } else if ("Cut".equals(command) || "Copy".equals(command)) { // No I18N
            // The output can't be edited: Cut copies, and Paste changes nothing.
            area.copy();
        } else if ("Select All".equals(command)) { // No I18N
            // Focus is asked first because the text area shows its selection only while it has
            // focus.
            area.requestFocusInWindow();
            area.selectAll();
        } else if ("Clear".equals(command)) { // No I18N
            area.setText(""); // No I18N
        }
    }
}
