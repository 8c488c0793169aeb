/*
 * Runs a set of named shell commands on a remote host over SSH and returns each name mapped to its
 * output. executeCommandInfo builds connection properties from the monitor properties and drops
 * invalid topic/command pairs. It adds a profile-setup entry, passes everything to the CLI data
 * collector, then gathers the output for each topic in input order. Connection and execution
 * failures become one ErrorMsg entry holding a localized message, and this entry can sit beside
 * whatever topic outputs were still returned.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class DBMonitorCmdModeUtil {

    /**
     * Sources /etc/profile, ~/.profile and ~/.bash_profile when each exists, discarding their
     * output, so later commands run with the login environment.
     */
    private static final String PROFILE_SETUP_COMMAND = "[ -f /etc/profile ] && . /etc/profile >/dev/null 2>&1; [ -f ~/.profile ] && . ~/.profile >/dev/null 2>&1; [ -f ~/.bash_profile ] && . ~/.bash_profile >/dev/null 2>&1";

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private DBMonitorCmdModeUtil() {
    }

    /**
     * Returns topic to output in the caller's order, plus an ErrorMsg key on failure. Topics whose
     * command produced no usable lines are left out, so callers must expect missing keys rather
     * than empty values.
     */
    public static LinkedHashMap<String, String> executeCommandInfo(Properties monitorProps, String monitorType, LinkedHashMap<String, String> topicAndCommands) {
        LinkedHashMap<String, String> commandOutput = new LinkedHashMap<>();

        if (monitorProps == null || topicAndCommands == null || topicAndCommands.isEmpty()) {
            commandOutput.put("ErrorMsg", "Invalid input for command mode execution");
            return commandOutput;
        }

        Properties cliProps = buildCLIProps(monitorProps, monitorType);
        // With a single argument, firstNonEmpty only turns a value that fails isValid into "".
        String targetAddress = firstNonEmpty(cliProps.getProperty("targetAddress"));
        if (!SecurityUtil.isValid(targetAddress)) {
            commandOutput.put("ErrorMsg", "Missing hostname/username for command mode execution");
            return commandOutput;
        }

        Hashtable<String, Vector<String>> commandsList = new Hashtable<>();
        LinkedHashMap<String, String> topicToBuiltCommand = new LinkedHashMap<>();

        for (Map.Entry<String, String> entry : topicAndCommands.entrySet()) {
            String topic = entry.getKey();
            String command = entry.getValue();

            // Pairs with an invalid topic or command are skipped silently; if all are skipped, the
            // method returns the error below.
            if (!SecurityUtil.isValid(topic) || !SecurityUtil.isValid(command)) {
                continue;
            }

            topicToBuiltCommand.put(topic, command);
            // Results are keyed by command text, so two topics sharing one command collapse into
            // one entry here and both read the same result later.
            commandsList.put(command, new Vector<>());
        }

        if (commandsList.isEmpty()) {
            commandOutput.put("ErrorMsg", "No valid command available for execution");
            return commandOutput;
        }

        Vector<String> profileSetupCommand = new Vector<>();
        profileSetupCommand.add(PROFILE_SETUP_COMMAND);
        // Unlike the other entries, whose key is the command and whose vector is empty, this entry
        // keeps its command in the vector under a fixed key.
        commandsList.put("SET_PATH", profileSetupCommand);

        try {
            CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
            // The collector is initialized with the same properties that are then passed to
            // doAndGetResult.
            cliDC.initialize(cliProps);
            Hashtable<?, ?> cliResult = cliDC.doAndGetResult(cliProps, commandsList);

            if (cliResult == null) {
                commandOutput.put("ErrorMsg", "No response from command mode execution");
                return commandOutput;
            }

            // CLI Datacollection flow returns ErrorMsg key when connection/command execution fails.
            if (cliResult.containsKey("ErrorMsg")) {
                // Collection goes on after an error, so commands that did return output still
                // appear next to ErrorMsg.
                commandOutput.put("ErrorMsg", buildUserFriendlyErrorMessage(String.valueOf(cliResult.get("ErrorMsg")), targetAddress));
            }

            for (Map.Entry<String, String> entry : topicToBuiltCommand.entrySet()) {
                String topic = entry.getKey();
                String command = entry.getValue();
                // A command missing from the result gives an empty list, and that topic is
                // omitted.
                List<String> responseLines = extractResponseLines(cliResult.get(command));
                if (!responseLines.isEmpty()) {
                    commandOutput.put(topic, joinLines(responseLines));
                }
            }
        } catch (Exception ex) {
            // Messages matching a known connection failure name the target host; any other
            // exception, including one with no message, gets the generic execution text.
            String errMsg = classifyHostConnectionError(ex.getMessage(), targetAddress);
            if (errMsg == null) {
                errMsg = FormatUtil.getString("am.informix.cmd.execution.error.text");
            }
            commandOutput.put("ErrorMsg", errMsg);
        }

        return commandOutput;
    }

    /**
     * Returns the host-connection message when the lowercased error contains a known phrase,
     * otherwise null so the caller can choose a fallback. For example, "Connection refused:
     * connect" matches "connection refused". Locale.ENGLISH keeps the lowercasing independent of
     * the JVM's default locale.
     */
    private static String classifyHostConnectionError(String rawError, String targetAddress) {
        if (!SecurityUtil.isValid(rawError)) {
            return null;
        }

        String lowerError = rawError.toLowerCase(Locale.ENGLISH);

        if (lowerError.contains("login parameter incorrect")
                || lowerError.contains("connection refused")
                || lowerError.contains("connection reset")
                || lowerError.contains("timed out")
                || lowerError.contains("timeout")
                || lowerError.contains("unreachable")
                || lowerError.contains("no route to host")
                || lowerError.contains("unknown host")
                || lowerError.contains("unknownhost")
                || lowerError.contains("cannot reach")
                || lowerError.contains("session is down")
                || lowerError.contains("error in session creation")
                || lowerError.contains("auth fail")
                || lowerError.contains("authentication")
                || lowerError.contains("access denied")) {
            return FormatUtil.getString("am.informix.cmd.hostconnection.error.text", new String[]{targetAddress});
        }

        return null;
    }

    /**
     * Blank text or the literal text "null" is reported as a host connection failure. Any other
     * text goes through the same classification, with the generic execution message as the
     * fallback.
     */
    private static String buildUserFriendlyErrorMessage(String rawError, String targetAddress) {
        if (!SecurityUtil.isValid(rawError) || "null".equalsIgnoreCase(rawError.trim())) {
            return FormatUtil.getString("am.informix.cmd.hostconnection.error.text", new String[]{targetAddress});
        }

        String friendlyError = classifyHostConnectionError(rawError, targetAddress);
        if (friendlyError == null) {
            friendlyError = FormatUtil.getString("am.informix.cmd.execution.error.text");
        }

        return friendlyError;
    }

    /**
     * Each value comes from the first key spelling that passes isValid. firstNonEmpty never
     * returns null, which matters because Properties rejects null values in setProperty.
     */
    private static Properties buildCLIProps(Properties monitorProps, String monitorType) {
        Properties cliProps = new Properties();

        // Command mode is executed over SSH in this flow.
        String mode = "SSH";
        String targetAddress = firstNonEmpty(monitorProps.getProperty("hostname"), monitorProps.getProperty("HostName"),
                monitorProps.getProperty("host"), monitorProps.getProperty("HOSTNAME"));
        String userName = firstNonEmpty(monitorProps.getProperty("OSUsername"), monitorProps.getProperty("osusername"));
        String password = firstNonEmpty(monitorProps.getProperty("OSPassword"), monitorProps.getProperty("ospassword"));

        cliProps.setProperty("targetAddress", targetAddress);
        cliProps.setProperty("userName", userName);
        cliProps.setProperty("password", password);
        cliProps.setProperty("MODE", mode);
        // An invalid monitor type is stored as an empty string instead of being left unset.
        cliProps.setProperty("MONITORTYPE", SecurityUtil.isValid(monitorType) ? monitorType : "");
        cliProps.setProperty("prompt", monitorProps.getProperty("prompt", "$"));
        cliProps.setProperty("TIMEOUT", monitorProps.getProperty("timeout", "60"));
        cliProps.setProperty("removeCmdPrompt", "true");
        cliProps.setProperty("loginPrompt", monitorProps.getProperty("loginPrompt", "login:"));
        cliProps.setProperty("passwordPrompt", monitorProps.getProperty("passwordPrompt", "password:"));
        // Falls back to port 22 when OSPort is missing or invalid.
        cliProps.setProperty("port", firstNonEmpty(monitorProps.getProperty("OSPort"), monitorProps.getProperty("OSPort"), "22"));

        return cliProps;
    }

    /**
     * A Vector yields its non-null elements, each trimmed and kept only if valid. For example, ["
     * a ", null, "b"] gives ["a", "b"]. Any other non-null object becomes a single untrimmed line,
     * and null gives an empty list.
     */
    private static List<String> extractResponseLines(Object responseObj) {
        List<String> lines = new ArrayList<>();

        if (responseObj instanceof Vector) {
            Vector responseVector = (Vector) responseObj;
            for (Object line : responseVector) {
                if (line == null) {
                    continue;
                }
                String stringLine = String.valueOf(line).trim();
                if (!SecurityUtil.isValid(stringLine)) {
                    continue;
                }
                lines.add(stringLine);
            }
        } else if (responseObj != null) {
            lines.add(String.valueOf(responseObj));
        }

        return lines;
    }

    /**
     * Puts a newline only between lines, so ["a", "b"] becomes "a\nb" with no trailing newline.
     */
    private static String joinLines(List<String> responseLines) {
        StringBuilder output = new StringBuilder();
        for (String line : responseLines) {
            if (output.length() > 0) {
                output.append('\n');
            }
            output.append(line);
        }
        return output.toString();
    }

    /**
     * Returns the first argument that passes isValid. A null array, or no valid argument, gives
     * "".
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (SecurityUtil.isValid(value)) {
                return value;
            }
        }
        return "";
    }
}
