/*
 * Runs Ansible commands on a remote control node over SSH or Telnet and turns their output into a
 * result map. executeAnsibleCommand builds a find, ls or ansible-playbook command for the
 * requested action. It rejects traversal paths and shell metacharacters, then reads the control
 * node host, credential id and playbook folder from the integrated-products table. For "execute"
 * it also confines the playbook and its file arguments to that folder before calling runCommand.
 * runCommand opens a CLI session from Credential Manager properties, and the output becomes a
 * playbook list or, for "execute", a success flag, message and exit code.
 */
package com.me.apm.tpiservice;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.me.opmanager.service.tpiservice.ansible.AnsibleUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APMAnsibleUtil implements AnsibleUtil {

    /**
     * Bounds for the execute timeout; a value outside 30-3600 falls back to the 300 default rather
     * than being clamped, so 20 becomes 300, not 30.
     */
    public static final int EXECUTE_TIMEOUT_DEFAULT_SEC = 300;
    public static final int EXECUTE_TIMEOUT_MIN_SEC = 30;
    public static final int EXECUTE_TIMEOUT_MAX_SEC = 3600;
    public static final String EXECUTION_TIMEOUT_PROP = "executionTimeoutSec";
    /**
     * Every action other than "execute" waits 60 seconds for output.
     */
    private static final int LIST_TIMEOUT_SEC = 60;

    private static final String PRODUCT_NAME = "Ansible";

    /**
     * Indexes into the array from loadIntegrationConfig, in SELECT order: the URL column holds the
     * control node host, HOST the credential id, USERNAME the playbook folder.
     */
    private static final int CFG_CONTROL_NODE_HOST = 0;
    private static final int CFG_CREDENTIAL_ID = 1;
    private static final int CFG_PLAYBOOK_FOLDER = 2;
    /**
     * When this global setting is true, parseExecuteResult judges success only by "ERROR!" lines,
     * ignoring the exit code and recap counts.
     */
    private static final String EXECUTION_MODE_KEY = "am.ansible.execution.mode";

    private static final String RC_MARKER = "APM_ANSIBLE_RC=";
    /**
     * Digits only, so a negative status would not match; extractExitCode reads this.
     */
    private static final Pattern RC_PATTERN = Pattern.compile("APM_ANSIBLE_RC=(\\d+)");

    /**
     * Used with matches(), so the whole preceding word must equal one of these options, e.g. "-i"
     * or "--inventory"; the next value is then treated as a file path.
     */
    private static final Pattern FILE_OPTION = Pattern.compile("-i|-M|--(inventory|inventory-file|module-path|private-key|key-file|vault-id"
            + "|vault-password-file|vault-pass-file|become-password-file|connection-password-file)");

    /**
     * Accepts "~", "~/" or "~name/" where name uses only letters, digits, dot, underscore or
     * hyphen.
     */
    private static final Pattern TILDE_PREFIX = Pattern.compile("^~[A-Za-z0-9._-]*/?$");

    @Override
    public Map executeAnsibleCommand(String action, String folderPath, String arguments, Properties alertProps) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            // Runs before the action is chosen, so a null folderPath fails every action with this
            // message.
            if (isPathTraversalDetected(folderPath)) {
                resultMap.put("connected", false);
                resultMap.put("errorMessage", "Path traversal detected in: " + folderPath);
                return resultMap;
            }

            String command;
            if ("list".equalsIgnoreCase(action) || "checkFolderValidity".equalsIgnoreCase(action)) {
		// The case-insensitive glob also matches names other than .yml/.yaml; parsePlaybooks
		// filters the output down to those two endings.
		command = "find " + shellQuote(folderPath) + " -type f -iname '*.y*ml'";
            } else if ("checkFolderPermission".equalsIgnoreCase(action)) {
		command = "ls -ld " + shellQuote(folderPath);
            } else if ("execute".equalsIgnoreCase(action)) {
                command = "ansible-playbook " + shellQuote(folderPath);
                if (arguments != null && !arguments.trim().isEmpty()) {
                    // Arguments are appended unquoted so the remote shell splits them into words;
                    // the metacharacter check and the folder checks below inspect this raw text.
                    command += " " + arguments;
                }
            } else {
                resultMap.put("connected", false);
                resultMap.put("errorMessage", "Unknown Ansible action: " + action);
                return resultMap;
            }

            // The check covers the whole command, including the quoted path, so a ";" inside the
            // playbook path is rejected even though quoting would neutralise it.
            if (hasUnsafeMetacharacters(command)) {
                resultMap.put("connected", false);
                resultMap.put("errorMessage", "Command contains restricted special characters");
                return resultMap;
            }

            // Appended after the metacharacter check so the playbook's exit code can be read from the output
            if ("execute".equalsIgnoreCase(action)) {
                command += "; echo " + RC_MARKER + "$?";
            }

            // Configuration is read only after input validation, so rejected requests never reach
            // the database.
            String[] config = loadIntegrationConfig();
            if (config == null) {
                resultMap.put("connected", false);
                resultMap.put("errorMessage", "Ansible integration is not configured");
                return resultMap;
            }

            if ("execute".equalsIgnoreCase(action)) {
                String configuredFolder = config[CFG_PLAYBOOK_FOLDER];
                // When the configured folder is null, blank or contains "~", the run proceeds
                // without folder confinement after logging this.
                if (!canConfineToFolder(configuredFolder)) {
                    AMLog.logActionInfo("APMAnsibleUtil.executeAnsibleCommand() - playbook "
                            + "folder confinement skipped; configured folder is empty or not absolute");
                } else if (!isWithinConfiguredFolder(folderPath, configuredFolder) || !areArgumentPathsWithinFolder(arguments, configuredFolder)) {
                    AMLog.logActionInfo("APMAnsibleUtil.executeAnsibleCommand() - refused playbook or argument path"
                            + " outside the configured folder. folder=" + configuredFolder + " playbook=" + folderPath + " arguments=" + arguments);
                    resultMap.put("connected", false);
                    resultMap.put("errorMessage", "The playbook or a file named in its arguments is outside the configured Ansible playbook folder");
                    return resultMap;
                }
            }

            int timeout;
            if ("execute".equalsIgnoreCase(action)) {
                timeout = resolveExecuteTimeout(alertProps);
            } else {
                timeout = LIST_TIMEOUT_SEC;
            }
            // output may be null if the session returns no message; both parsers handle null.
            String output = runCommand(config[CFG_CONTROL_NODE_HOST], config[CFG_CREDENTIAL_ID], command, timeout);

            if ("list".equalsIgnoreCase(action) || "checkFolderValidity".equalsIgnoreCase(action)) {
                resultMap.put("commandOutput", parsePlaybooks(output));
                resultMap.put("connected", true);
            } else if ("execute".equalsIgnoreCase(action)) {
                // "connected" is true whenever the command ran, even if the playbook failed; the
                // outcome is in "success".
                parseExecuteResult(output, resultMap);
                resultMap.put("connected", true);
            } else {
                // checkFolderPermission returns the raw ls output unparsed.
                resultMap.put("commandOutput", output);
                resultMap.put("connected", true);
            }
        } catch (Exception e) {
            AMLog.logActionInfo("APMAnsibleUtil.executeAnsibleCommand() - error for action " + action + " : " + e.getMessage());
            resultMap.put("connected", false);
            resultMap.put("errorMessage", e.getMessage() == null ? "Error" : e.getMessage());
        }
        return resultMap;
    }

    /**
     * Example: "45" gives 45, " 90 " gives 90 after trimming, "5000" and "abc" both give 300, and
     * a null Properties gives 300.
     */
    private static int resolveExecuteTimeout(Properties alertProps) {
        String raw = alertProps == null ? null : alertProps.getProperty(EXECUTION_TIMEOUT_PROP);
        if (raw == null || raw.trim().isEmpty()) {
            return EXECUTE_TIMEOUT_DEFAULT_SEC;
        }
        try {
            int value = Integer.parseInt(raw.trim());
            if (value < EXECUTE_TIMEOUT_MIN_SEC || value > EXECUTE_TIMEOUT_MAX_SEC) {
                AMLog.logActionInfo("APMAnsibleUtil: execution timeout " + value
                        + " outside 30-3600s; using default " + EXECUTE_TIMEOUT_DEFAULT_SEC);
                return EXECUTE_TIMEOUT_DEFAULT_SEC;
            }
            return value;
        } catch (NumberFormatException nfe) {
            AMLog.logActionInfo("APMAnsibleUtil: non-numeric execution timeout '" + raw
                    + "'; using default " + EXECUTE_TIMEOUT_DEFAULT_SEC);
            return EXECUTE_TIMEOUT_DEFAULT_SEC;
        }
    }

    /**
     * Returns the lowest-ID row for product "Ansible" on this server's MASID (0 on the admin
     * server, else the managed server index), or null when none exists; the statement and result
     * set are closed in every case.
     */
    private String[] loadIntegrationConfig() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT URL, HOST, USERNAME FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = ? AND MASID = ? ORDER BY ID";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, PRODUCT_NAME);
            ps.setLong(2, EnterpriseUtil.isAdminServer ? 0L : EnterpriseUtil.getManagedServerIndex());
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return new String[] { rs.getString("URL"), rs.getString("HOST"), rs.getString("USERNAME") };
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The timeout is passed in milliseconds, so 300 seconds becomes 300000; the session is closed
     * in finally and any error from close is discarded so it cannot mask the result or original
     * exception.
     */
    public static String runCommand(String controlNodeHost, String credentialId, String command, int timeoutSec) throws Exception {
        Properties hostProps = buildHostProps(controlNodeHost, credentialId);
        CLITelnetHandler handler = CLITelnetHandler.getInstance();
        CLISession session = null;
        try {
            session = handler.getNewSession(hostProps);
            if (session == null) {
                throw new Exception("Unable to open a session to the Ansible control node " + controlNodeHost);
            }
            // buildHostProps always sets "prompt", to "$" or the credential's own prompt, so the
            // default here is only a fallback.
            String prompt = hostProps.getProperty("prompt", "$");
            CLIMessage climsg = new CLIMessage("");
            climsg.setCLIPrompt(prompt);
            climsg.setData(command);
            climsg.setPromptEcho(false);
            climsg.setCommandEcho(false);
            climsg.setRequestTimeout(timeoutSec * 1000);
            CLIMessage outMsg = session.syncSend(climsg);
            return outMsg != null ? outMsg.getData() : null;
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A blank credential id throws here; a non-numeric id throws NumberFormatException from
     * parseLong, which executeAnsibleCommand reports as an error. Telnet is used only when the
     * credential type is "TELNET", otherwise SSH.
     */
    private static Properties buildHostProps(String controlNodeHost, String credentialId) throws Exception {
        if (credentialId == null || credentialId.trim().isEmpty()) {
            throw new Exception("No credential configured for the Ansible integration");
        }
        long credId = Long.parseLong(credentialId.trim());
        CredentialManagerUtil credUtil = CredentialManagerUtil.getInstance();
        Properties creds = credUtil.rowNameVsValue(credId);
        // An empty property set means the credential could not be read, so failing here gives a
        // clearer message than a login failure later.
        if (creds.isEmpty()) {
            throw new Exception("Ansible credential " + credId
                    + " could not be read from Credential Manager - it may have been deleted");
        }
        String credType = credUtil.getCredentialTypeFromCredentialID(String.valueOf(credId));
        boolean telnet = credType != null && "TELNET".equalsIgnoreCase(credType.trim());
        Properties hostProps = new Properties();
        hostProps.setProperty("targetAddress", controlNodeHost);
        hostProps.setProperty("MODE", telnet ? "TELNET" : "SSH");
        hostProps.setProperty("port", resolvePort(creds, telnet));
        hostProps.setProperty("prompt", "$");
        hostProps.setProperty("loginPrompt", ":");
        hostProps.setProperty("passwordPrompt", ":");

        String userName = creds.getProperty("username");
        String password = creds.getProperty("password");
        String sshPKAuth = creds.getProperty("sshPKAuth");
        String credPrompt = creds.getProperty("prompt");
        // The passphrase is read under "passPhrase" first, then "passphrase".
        String passphrase = creds.getProperty("passPhrase");
        if (passphrase == null) {
            passphrase = creds.getProperty("passphrase");
        }

        if (userName != null) {
            hostProps.setProperty("userName", userName);
        }
        if (credPrompt != null && !credPrompt.trim().isEmpty()) {
            hostProps.setProperty("prompt", credPrompt);
        }

        // Key authentication applies only to SSH credentials with sshPKAuth "on" or "true" in any
        // case; the passphrase is then sent as the password, empty when absent, and the account
        // password is not used.
        boolean keyAuth = !telnet && sshPKAuth != null
                && (sshPKAuth.equalsIgnoreCase("on") || sshPKAuth.equalsIgnoreCase("true"));
        if (keyAuth) {
            hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            String privateKey = SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(credId);
            if (privateKey != null) {
                hostProps.setProperty("privateKey", privateKey);
            }
            hostProps.setProperty("password", passphrase == null ? "" : passphrase);
            hostProps.setProperty("useCanonicalHostname", "false");
        } else if (password != null) {
            hostProps.setProperty("password", password);
        }
        return hostProps;
    }

    /**
     * Example: "2222" is kept, while "0", "70000" and "abc" all fall back to 22 for SSH or 23 for
     * Telnet; the five-digit regex keeps parseInt from overflowing.
     */
    private static String resolvePort(Properties creds, boolean telnet) {
        String port = creds.getProperty("port");
        if (port != null) {
            String trimmed = port.trim();
            if (trimmed.matches("\\d{1,5}")) {
                int value = Integer.parseInt(trimmed);
                if (value > 0 && value <= 65535) {
                    return trimmed;
                }
            }
        }
        return telnet ? "23" : "22";
    }

    /**
     * ANSI escape sequences, and bracket sequences that lost their escape byte, are stripped
     * before splitting on CR/LF runs. Blank and "Permission denied" lines are dropped, and lines
     * ending in .yml or .yaml in any case are kept in order, duplicates included.
     */
    private List<String> parsePlaybooks(String output) {
        List<String> playbooks = new ArrayList<String>();
        if (output == null) {
            return playbooks;
        }
        String cleaned = output.replaceAll("\\x1B\\[[0-9;?]*[A-Za-z]|\\[[0-9;?]+[A-Za-z]", "");
        for (String rawLine : cleaned.split("[\\r\\n]+")) {
            String line = rawLine.trim();
            if (line.isEmpty() || line.contains("Permission denied")) {
                continue;
            }
            String lower = line.toLowerCase();
            if (lower.endsWith(".yml") || lower.endsWith(".yaml")) {
                playbooks.add(line);
            }
        }
        return playbooks;
    }

    private static final Pattern RECAP_FAILED = Pattern.compile("failed=(\\d+)");
    private static final Pattern RECAP_UNREACHABLE = Pattern.compile("unreachable=(\\d+)");

    /**
     * Builds a short report from "ERROR!" lines, the PLAY RECAP header and per-host recap lines,
     * then sets "success", "message", "commandOutput" and, when found, "exitCode" in resultMap.
     */
    private void parseExecuteResult(String output, Map<String, Object> resultMap) {
        Integer exitCode = extractExitCode(output);
        boolean hasErrorMarker = false;
        boolean recapSaysFailed = false;
        boolean recapSeen = false;
        StringBuilder report = new StringBuilder();
        if (output != null) {
            for (String line : output.split("\n")) {
                // Keeps the exit-code marker, and any echo of the command that appended it, out of
                // the report.
                if (line.startsWith(RC_MARKER) || line.contains("echo " + RC_MARKER)) {
                    continue;
                }
                // Checked independently of the recap branches, so a line containing both "ERROR!"
                // and recap text is appended twice.
                if (line.contains("ERROR!")) {
                    hasErrorMarker = true;
                    recapSaysFailed = true;
                    report.append(line.replaceAll("  ", " ")).append(" ");
                }
                if (line.contains("PLAY RECAP")) {
                    recapSeen = true;
                    report.append(line.replaceAll("\\*", "").replaceAll("  ", "")).append(" : ");
                } else if (line.contains("unreachable") || line.contains("rescued") || line.contains("ignored")) {
                    if (hasNonZeroCount(RECAP_FAILED, line) || hasNonZeroCount(RECAP_UNREACHABLE, line)) {
                        recapSaysFailed = true;
                    }
                    report.append(line.replaceAll("\\*", "").replaceAll("  ", " ")).append(" | ");
                }
            }
        }

        boolean success;
        boolean didNotComplete = false;
        // With neither a marker nor a recap the run is treated as cut short and fails in either
        // mode.
        if (exitCode == null && !recapSeen) {
            success = false;
            didNotComplete = true;
            AMLog.logActionInfo("APMAnsibleUtil: no exit-code marker and no PLAY RECAP in output; treating the run as timed out / interrupted (Failure)");
        } else if (!isExecutionModeEnabled()) {
            if (exitCode != null) {
                success = exitCode == 0;
            } else {
                success = !recapSaysFailed;
                AMLog.logActionInfo("APMAnsibleUtil: no exit-code marker in output; "
                        + "falling back to PLAY RECAP parsing");
            }
        } else {
            // With execution mode on, only "ERROR!" lines cause failure; a non-zero exit code or
            // failed count does not.
            success = !hasErrorMarker;
        }

        String message = report.toString().trim();
        // The report is cut to 350 characters before the suffix is added, so the message can
        // exceed 350.
        if (message.length() > 350) {
            message = message.substring(0, 350) + " | Please check logs for complete response";
        }
        if (message.isEmpty()) {
            if (didNotComplete) {
                message = "Ansible playbook did not complete - it timed out or the connection was interrupted";
            } else {
                message = success ? "Ansible playbook executed" : "Ansible playbook failed";
            }
        }
        // Added after truncation so the exit code always survives, e.g. "... | Exit Code : 0".
        if (exitCode != null) {
            message += " | Exit Code : " + exitCode;
        }

        resultMap.put("success", success);
        resultMap.put("message", message);
        resultMap.put("commandOutput", output);
        if (exitCode != null) {
            resultMap.put("exitCode", exitCode);
        }
    }

    /**
     * Returns the last marker found, so later output wins over earlier; a value too large for an
     * int is skipped and an earlier valid match is kept.
     */
    private Integer extractExitCode(String output) {
        if (output == null) {
            return null;
        }
        Matcher matcher = RC_PATTERN.matcher(output);
        Integer code = null;
        while (matcher.find()) {
            try {
                code = Integer.valueOf(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return code;
    }

    /**
     * Any error reading the setting counts as false, selecting the exit-code flow.
     */
    private boolean isExecutionModeEnabled() {
        try {
            return DBUtil.getGlobalConfigValueasBoolean(EXECUTION_MODE_KEY);
        } catch (Exception e) {
            AMLog.logActionInfo("APMAnsibleUtil: could not read am.ansible.execution.mode, defaulting to the exit-code flow: " + e.getMessage());
        }
        return false;
    }

    /**
     * True as soon as any match has a count above zero; values that overflow an int are ignored.
     */
    private boolean hasNonZeroCount(Pattern pattern, String line) {
        Matcher matcher = pattern.matcher(line);
        while (matcher.find()) {
            try {
                if (Integer.parseInt(matcher.group(1)) > 0) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * Null counts as detected. Flags "../", "/..", "//", their backslash forms and a bare root.
     * Example: "/opt/pb/../x.yml" is flagged, "/opt/pb/site.yml" is not; "/opt/pb/..hidden" is
     * also flagged because it contains "/..".
     */
    public static boolean isPathTraversalDetected(String path) {
        if (path == null) {
            return true;
        }
        return path.contains("..\\") || path.contains("../") || path.contains("//") || path.contains("\\\\")
                || path.contains("/..") || path.contains("\\..") || path.equals("\\") || path.equals("/");
    }

    /**
     * The folder comparison is purely textual, so a folder with "~" cannot be matched against
     * paths and confinement is skipped instead.
     */
    public static boolean canConfineToFolder(String configuredFolder) {
        return configuredFolder != null && !configuredFolder.trim().isEmpty() && !configuredFolder.contains("~");
    }

    /**
     * Trailing slashes are removed and base + "/" must prefix the path, so with folder "/opt/pb"
     * the path "/opt/pb2/x.yml" is outside and "/opt/pb" itself is outside too. A folder of only
     * slashes leaves base empty and accepts every path.
     */
    public static boolean isWithinConfiguredFolder(String playbookPath, String configuredFolder) {
        if (playbookPath == null) {
            return false;
        }
        String base = configuredFolder.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (base.isEmpty()) {
                    return true;
         }
        return playbookPath.trim().startsWith(base + "/");
    }

    // A word of the arguments that names a file (a path, a playbook, "@file", or the value of an option that reads a
    // file; a comma list of hosts is no file) must lie in the folder, as the playbook must
    public static boolean areArgumentPathsWithinFolder(String arguments, String configuredFolder) {
        if (arguments == null) {
            return true;
        }
        String option = "";
        // Quotes are removed before splitting on whitespace, so "'a b'" becomes two words.
        for (String word : arguments.replaceAll("[\"']", "").trim().split("\\s+")) {
            String value = word;
            // "--inventory=hosts" splits into option "--inventory" and value "hosts"; otherwise
            // option keeps the previous word, so in "-i hosts" the value "hosts" is checked
            // against "-i".
            if (word.startsWith("-") && word.contains("=")) {
                option = word.substring(0, word.indexOf('='));
                value = word.substring(word.indexOf('=') + 1);
            }
            // Takes the text after the first "@", or the whole value when there is none, because
            // indexOf returns -1.
            String path = value.substring(value.indexOf('@') + 1);
            // Examples: "-i hosts" names a file, "-i web1,web2" does not, "-e @vars.yml" does, "-e
            // key=val" does not, "site.yml" and "/tmp/x" do.
            boolean namesFile = (FILE_OPTION.matcher(option).matches() && !value.contains(",")) || value.startsWith("@")
                    || (!value.contains("=") && (path.contains("/") || path.startsWith("~") || path.toLowerCase().matches(".*\\.ya?ml")));
            if (namesFile && (isPathTraversalDetected(path) || !isWithinConfiguredFolder(path, configuredFolder))) {
                return false;
            }
            // The whole word becomes the next option, so after "--inventory=x" the following word
            // is not read as an inventory value.
            option = word;
        }
        return true;
    }

    /**
     * Rejects pipes, semicolons, ampersands, redirection, backticks, "$(", "$ " and line breaks
     * anywhere in the text, including inside quotes.
     */
    public static boolean hasUnsafeMetacharacters(String command) {
        return command.contains("|") || command.contains(";") || command.contains("&") || command.contains("$(")
                || command.contains("$ ") || command.contains(">") || command.contains("<") || command.contains("`")
                || command.contains("\n") || command.contains("\r");
    }

    // Leaves a leading "~" or "~user/" unquoted so the remote shell still expands it
    public static String shellQuote(String value) {
        // A null value becomes an empty quoted string.
        if (value == null) {
            return "''";
        }
        // Example: "~/pb/site.yml" becomes ~/'pb/site.yml' and "~" stays "~"; a prefix failing
        // TILDE_PREFIX, such as "~a;b/", is quoted whole and not expanded.
        if (value.startsWith("~")) {
            int slash = value.indexOf('/');
            String prefix = slash >= 0 ? value.substring(0, slash + 1) : value;
            String rest = slash >= 0 ? value.substring(slash + 1) : "";
            if (TILDE_PREFIX.matcher(prefix).matches()) {
                return rest.isEmpty() ? prefix : prefix + quoteLiteral(rest);
            }
        }
        return quoteLiteral(value);
    }

    private static String quoteLiteral(String value) {
        // Wraps the value in single quotes and rewrites each embedded quote as '\'' so the shell
        // rejoins it; "it's" becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
