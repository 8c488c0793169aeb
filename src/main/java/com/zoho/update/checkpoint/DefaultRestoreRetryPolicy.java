/*
 * Decides what happens after a checkpoint restore handler throws. If the error means a file is
 * missing, the handler is skipped. If the run is flagged as invoked from AU, the handler is
 * retried without asking. Otherwise the user is asked, through a Swing dialog in GUI mode or a
 * console prompt. retry is the entry point: it checks isFileNotFoundException, then calls
 * retryRestoreSupport, which maps the chosen option index to a RestoreRetryAction and records
 * IGNORE or FAILURE for the handler through CheckpointMetaWriter.
 */
package com.zoho.update.checkpoint;

import com.adventnet.tools.update.CommonUtil;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.installer.ConsoleOut;
import com.adventnet.tools.update.installer.MessageConstants;
import com.adventnet.tools.update.installer.UpdateManager;
import com.zoho.update.checkpoint.internal.CheckpointMetaWriter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.NoSuchFileException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DefaultRestoreRetryPolicy implements RestoreRetryPolicy{
    private static final Logger LOGGER = Logger.getLogger(DefaultRestoreRetryPolicy.class.getName());

    /**
     * The order of the yesno options matches the switch cases: 0 Yes gives RETRY, 1 No gives ABORT
     * and 2 Skip gives SKIP. Any other value, such as -1 when the dialog is closed, ends the JVM.
     */
    private RestoreRetryAction retryRestoreSupport(Class<?> handler, Exception ex) {
        Object[] yesno = new Object[]{CommonUtil.getString(MessageConstants.YES), CommonUtil.getString(MessageConstants.NO), CommonUtil.getString(MessageConstants.SKIP)};
        // getMessage supplies the handler-specific opening. The resource key
        // "checkpoint.retry.restoration" can replace the whole text, and this string is used as
        // the fallback in both the dialog and the console prompt.
        String defaultMessage = getMessage(handler.getSimpleName()) + " Due to :: " + ".\n" + ex.getMessage() + "\n\nClick 'Yes' to re-try the restoration process.\nClick 'No' to abort the checkpoint restoration.\nClick 'Skip' to skip current handler restoration.";
        int res;
        if (UpdateManager.isGUI()) {
            res = JOptionPane.showOptionDialog(null, CommonUtil.getString("checkpoint.retry.restoration", defaultMessage), CommonUtil.getString(MessageConstants.RETRY_SUPPORT_FOR_RESTORATION), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, yesno, yesno[0]);
        }else {
            res = getCMDConsent(defaultMessage);
        }
        switch (res) {
            case 0:
                LOGGER.severe(handler.getName() + " handler failed during validation and restoration. A retry was initiated.");
                return RestoreRetryAction.RETRY;
            case 2:
                LOGGER.log(Level.WARNING, "User skipped the current handler's checkpoint restoration :: {0}", handler.getName());
                CheckpointMetaWriter.updateStatus(handler.getName(), CheckpointStatus.IGNORE);
                return RestoreRetryAction.SKIP;
            // Case 1 shows the abort notice, records FAILURE, then breaks out of the switch so the
            // method returns ABORT.
            case 1:
                LOGGER.severe("Aborting the checkpoint restoration process.");
                if (UpdateManager.isGUI()) {
                    JOptionPane.showMessageDialog(null, CommonUtil.getString(MessageConstants.ABORT_CHECKPOINT_RESTORATION), CommonUtil.getString(MessageConstants.RESTORATION_STATUS_TITLE), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    ConsoleOut.println(CommonUtil.getString(MessageConstants.ABORT_CHECKPOINT_RESTORATION));
                }
                CheckpointMetaWriter.updateStatus(handler.getName(), CheckpointStatus.FAILURE);
                break;
            // Reached when the dialog returns something other than 0, 1 or 2. The process exits
            // with status 1, so the return after the switch is reached only from case 1.
            default:
                LOGGER.severe("User closed or aborted the re-try prompt. Update manager process will be aborted.");
                CheckpointMetaWriter.updateStatus(handler.getName(), CheckpointStatus.FAILURE);
                System.exit(1);
                break;
        }
        return RestoreRetryAction.ABORT;
    }

    /**
     * Returns the same indices as the dialog, so a console answer goes through the same switch.
     * With no interactive console, a read error or EOF, it answers 1 (abort) instead of blocking.
     */
    private int getCMDConsent(String defaultMessage) {
        //No interactive console available, so consent cannot be obtained.
        if (System.console() == null) {
            ConsoleOut.println("No interactive console detected. Aborting restoration or skipping consent.");
            return 1;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        // Repeats until the input is yes, no or skip, compared case-insensitively. Any other input
        // prints the invalid-input message and shows the prompt again.
        while (true) {
            ConsoleOut.println(CommonUtil.getString("checkpoint.retry.restoration", defaultMessage));
            String userInput;
            try {
                userInput = UpdateManagerUtil.getUserConsoleInput(reader);
            } catch (Exception e) {
                ConsoleOut.println("Error reading input. Aborting restoration due to :: " + e);
                return 1;
            }

            if (userInput == null) {
                ConsoleOut.println("No input received (stream closed or EOF). Aborting restoration.");
                return 1;
            }

            if (userInput.equalsIgnoreCase("yes")) {
                return 0;
            } else if (userInput.equalsIgnoreCase("no")) {
                return 1;
            } else if (userInput.equalsIgnoreCase("skip")) {
                return 2;
            } else {
                ConsoleOut.println(CommonUtil.getString(MessageConstants.USER_INVALID_INPUT));
            }
        }
    }

    /**
     * The missing-file check comes first, so even AU-invoked runs skip a handler whose files are
     * gone instead of retrying it.
     */
    @Override
    public RestoreRetryAction retry(Exception lastException, Class<?> restoreHandlerClass, boolean isInvokedFromAU) {
        if (isFileNotFoundException(lastException)) {
            return RestoreRetryAction.SKIP;
        }

        // When isInvokedFromAU is true, RETRY is returned with no prompt, and this method sets no
        // limit on how many retries happen.
        if (isInvokedFromAU) {
            return RestoreRetryAction.RETRY;
        }

        return retryRestoreSupport(restoreHandlerClass, lastException);
    }

    /**
     * Walks the cause chain recursively. It matches FileNotFoundException or NoSuchFileException
     * at any level. When the default locale's language is "en", it also matches an IOException
     * whose lowercased message contains one of the listed phrases. For example, a RuntimeException
     * wrapping a NoSuchFileException returns true through its cause.
     */
    private boolean isFileNotFoundException(Throwable e) {
        if (e instanceof FileNotFoundException) {
            return true;
        }

        String langCode = Locale.getDefault().getLanguage();
        if (langCode.equals("en") && e instanceof IOException) {
            String message = e.getMessage();
            if (message != null) {
                message = message.toLowerCase();
                // A non-matching English IOException falls through to the NoSuchFileException and
                // cause checks.
                if (message.contains("file not found") ||
                        message.contains("no such file") ||
                        message.contains("cannot find the file") ||
                        message.contains("could not find file") ||
                        message.contains("system cannot find the file")) {
                    return true;
                }
            }
        }

        if (e instanceof NoSuchFileException) {
            return true;
        }

        if (e.getCause() != null) {
            return isFileNotFoundException(e.getCause());
        }

        return false;
    }

    /**
     * The four known handler simple names map to dedicated message keys. Any other non-blank name
     * is itself looked up with CommonUtil.getString, while a null or blank name is returned
     * unchanged.
     */
    private String getMessage(String handlerName) {
        if (handlerName != null) {
            switch (handlerName) {
                case "DBCheckpoint":
                    return CommonUtil.getString(MessageConstants.DB_CHECKPOINT_FAILURE.getMessage());
                case "UMAndJREHandler":
                    return CommonUtil.getString(MessageConstants.UM_JRE_CHECKPOINT_FAILURE.getMessage());
                case "InfXMLCheckpoint":
                    return CommonUtil.getString(MessageConstants.INF_SYSTEM_CHECKPOINT_FAILURE.getMessage());
                case "FileSystemCheckpoint":
                    return CommonUtil.getString(MessageConstants.FILE_SYSTEM_CHECKPOINT_FAILURE.getMessage());
                default:
                    break;
            }
        }
        return (handlerName != null && !handlerName.trim().isEmpty()) ? CommonUtil.getString(handlerName) : handlerName;
    }
}
