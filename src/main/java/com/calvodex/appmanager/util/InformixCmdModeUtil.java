/*
 * Gathers Informix diagnostic output from the database host by mapping titles to onstat, ipcs,
 * uptime and other shell commands, then running them through DBMonitorCmdModeUtil.
 * addCommandBasedInformixInfoToProps runs the default set and copies each sanitized output into
 * informix.cmd.* monitor properties, along with any error message. validateOnstatCommand runs only
 * "onstat -" and turns its output into a command-not-found or permission message, or null when it
 * looks usable. The disk-space command depends on the remote OS type. That type is read from
 * monitor settings keyed by resource id, or detected with a separate uname run and then stored
 * there.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class InformixCmdModeUtil {

    /**
     * Passed as the monitor type for every remote run, and also used as the settings scope for the
     * cached OS type.
     */
    private static final String INFORMIX_MONITOR_TYPE = "Informix";

    /**
     * Each title is both the key in the command map and the key looked up in the returned output,
     * so both maps must use the same constant.
     */
    private static final String CHUNK_INFORMATION = "Chunk Information";
    private static final String PHYSICAL_LOG_INFORMATION = "Physical and Logical Log Information";
    private static final String CHECKPOINT_HISTORY = "Checkpoint History and Configuration Records";
    private static final String SQL_SESSION_INFORMATION = "SQL-related Session Information";
    private static final String THREAD_CPU_INFO = "Thread CPU Info";
    private static final String ACTIVE_LOCK_INFORMATION = "Active Lock Information";
    private static final String SESSION_INFORMATION = "Session Information";
    private static final String USER_SESSION_INFORMATION = "User Session Information";
    private static final String SYSTEM_LOAD_INFORMATION = "System Load Information";
    private static final String IPC_MESSAGE_QUEUES = "IPC Message Queues";
    private static final String IPC_SHARED_MEMORY = "IPC Shared Memory";
    private static final String IPC_SEMAPHORES = "IPC Semaphores";
    private static final String SHARED_MEMORY_SEGMENT_STATS = "Shared Memory Segment Statistics";
    private static final String REPLICATION_CONFIGURATION = "High-Availability Data Replication Information";
    private static final String RS_SECONDARY_INFORMATION = "RS Secondary Server Information";
    private static final String AUDIT_CONFIGURATION = "Audit System Configuration Information";
    private static final String DISK_SPACE_INFORMATION = "Disk Space Information";
    private static final String SERVER_STATUS_INFORMATION = "Server Status Information";
    /**
     * Used only for single-command runs, never in the default batch.
     */
    private static final String OS_TYPE_CHECK = "OS Type Check";
    private static final String ONSTAT_VALIDATION = "Onstat Validation";
    /**
     * Settings key under which the detected OS name is cached per resource.
     */
    private static final String REMOTE_OS_TYPE_SETTINGS_KEY = "Informix_Remote_OS_Type";

    private InformixCmdModeUtil() {
    }

    /**
     * Insertion order sets the order of the returned output. Building this map can itself start a
     * remote uname run when the OS type is not cached.
     */
    public static LinkedHashMap<String, String> executeDefaultInformixInfo(Properties monitorProps) {
        LinkedHashMap<String, String> metricsAndCommands = new LinkedHashMap<>();

        // Static monitor health/summary insights
        metricsAndCommands.put(CHUNK_INFORMATION, "onstat -d");
        metricsAndCommands.put(PHYSICAL_LOG_INFORMATION, "onstat -l");
        metricsAndCommands.put(CHECKPOINT_HISTORY, "onstat -g ckp");
        metricsAndCommands.put(SQL_SESSION_INFORMATION, "onstat -g sql");
        metricsAndCommands.put(THREAD_CPU_INFO, "onstat -g ath");
        metricsAndCommands.put(ACTIVE_LOCK_INFORMATION, "onstat -k");
        metricsAndCommands.put(SESSION_INFORMATION, "onstat -g ses");
        metricsAndCommands.put(USER_SESSION_INFORMATION, "onstat -u");
        metricsAndCommands.put(SYSTEM_LOAD_INFORMATION, "uptime");
        metricsAndCommands.put(IPC_MESSAGE_QUEUES, "ipcs -q");
        metricsAndCommands.put(IPC_SHARED_MEMORY, "ipcs -m");
        metricsAndCommands.put(IPC_SEMAPHORES, "ipcs -s");
        // Resolved before the batch runs, so one call may open two remote sessions.
        metricsAndCommands.put(DISK_SPACE_INFORMATION, getDiskSpaceCommand(monitorProps));
        metricsAndCommands.put(SHARED_MEMORY_SEGMENT_STATS, "onstat -g seg");
        metricsAndCommands.put(REPLICATION_CONFIGURATION, "onstat -g dri");
        metricsAndCommands.put(RS_SECONDARY_INFORMATION, "onstat -g rss");
        metricsAndCommands.put(AUDIT_CONFIGURATION, "onaudit -c");
        metricsAndCommands.put(SERVER_STATUS_INFORMATION, "onstat -");

        return DBMonitorCmdModeUtil.executeCommandInfo(monitorProps, INFORMIX_MONITOR_TYPE, metricsAndCommands);
    }

    /**
     * A null argument is ignored. A topic with no output leaves any earlier value of its property
     * untouched, and the error property can be set alongside outputs that did arrive.
     */
    public static void addCommandBasedInformixInfoToProps(Properties monitorProps) {
        if (monitorProps == null) {
            return;
        }

        LinkedHashMap<String, String> commandOutput = executeDefaultInformixInfo(monitorProps);

        if (commandOutput.containsKey("ErrorMsg")) {
            monitorProps.setProperty("informix.cmd.error", String.valueOf(commandOutput.get("ErrorMsg")));
        }

        // Maps each property key to the output title it is filled from.
        LinkedHashMap<String, String> propKeyToInfo = new LinkedHashMap<>();

        propKeyToInfo.put("informix.cmd.chunk.information", CHUNK_INFORMATION);
        propKeyToInfo.put("informix.cmd.physical.logical.log.information", PHYSICAL_LOG_INFORMATION);
        propKeyToInfo.put("informix.cmd.checkpoint.history", CHECKPOINT_HISTORY);
        propKeyToInfo.put("informix.cmd.sql.session.information", SQL_SESSION_INFORMATION);
        propKeyToInfo.put("informix.cmd.thread.cpu.info", THREAD_CPU_INFO);
        propKeyToInfo.put("informix.cmd.active.lock.information", ACTIVE_LOCK_INFORMATION);
        propKeyToInfo.put("informix.cmd.session.information", SESSION_INFORMATION);
        propKeyToInfo.put("informix.cmd.user.session.information", USER_SESSION_INFORMATION);
        propKeyToInfo.put("informix.cmd.system.load.information", SYSTEM_LOAD_INFORMATION);
        propKeyToInfo.put("informix.cmd.ipc.message.queues", IPC_MESSAGE_QUEUES);
        propKeyToInfo.put("informix.cmd.ipc.shared.memory", IPC_SHARED_MEMORY);
        propKeyToInfo.put("informix.cmd.ipc.semaphores", IPC_SEMAPHORES);
        propKeyToInfo.put("informix.cmd.shared.memory.segment.stats", SHARED_MEMORY_SEGMENT_STATS);
        propKeyToInfo.put("informix.cmd.replication.configuration", REPLICATION_CONFIGURATION);
        propKeyToInfo.put("informix.cmd.rs.secondary.information", RS_SECONDARY_INFORMATION);
        propKeyToInfo.put("informix.cmd.audit.configuration", AUDIT_CONFIGURATION);
        propKeyToInfo.put("informix.cmd.disk.space.information", DISK_SPACE_INFORMATION);
        propKeyToInfo.put("informix.cmd.server.status", SERVER_STATUS_INFORMATION);

        for (Map.Entry<String, String> entry : propKeyToInfo.entrySet()) {
            // Titles missing from the output give null, and addIfValid then skips them.
            addIfValid(monitorProps, entry.getKey(), commandOutput.get(entry.getValue()));
        }
    }

    /**
     * Returns null when onstat appears usable, and otherwise returns an error message for the
     * user.
     */
    public static String validateOnstatCommand(Properties monitorProps) {
        if (monitorProps == null) {
            return "Invalid monitor properties";
        }

        LinkedHashMap<String, String> validateCommands = new LinkedHashMap<>();
        validateCommands.put(ONSTAT_VALIDATION, "onstat -");

        LinkedHashMap<String, String> commandOutput = DBMonitorCmdModeUtil.executeCommandInfo(monitorProps, INFORMIX_MONITOR_TYPE, validateCommands);

        if (commandOutput.containsKey("ErrorMsg")) {
            return String.valueOf(commandOutput.get("ErrorMsg"));
        }

        String output = commandOutput.get(ONSTAT_VALIDATION);
        // Empty output counts as command not found.
        if (!SecurityUtil.isValid(output) || isCommandNotFoundOutput(output)) {
            return FormatUtil.getString("am.informix.cmd.commandnotfound.error.text", new String[]{"onstat"});
        }

        // Checked only after the not-found test, so output matching both is reported as not found.
        if (isPermissionDeniedOutput(output)) {
            return FormatUtil.getString("am.informix.cmd.permissiondenied.error.text", new String[]{"onstat"});
        }

        return null;
    }

    /**
     * Matches the OS name case-insensitively. For example, "AIX" gives "df -h" and "HP-UX" gives
     * "bdf", while any other name, including "" when detection fails, gives "df -k".
     */
    private static String getDiskSpaceCommand(Properties monitorProps) {
        String osType = getRemoteOSType(monitorProps);
        if ("HP-UX".equalsIgnoreCase(osType)) {
            return "bdf";
        }
        if ("AIX".equalsIgnoreCase(osType)) {
            return "df -h";
        }
        return "df -k";
    }

    /**
     * A valid cached value is returned without contacting the host. Otherwise uname -s is run, and
     * the trimmed result is stored only when the resource id parses.
     */
    private static String getRemoteOSType(Properties monitorProps) {
        if (monitorProps == null) {
            return "";
        }

        Long resourceId = getResourceId(monitorProps);
        if (resourceId != null) {
            String cachedOSType = MonitorDCSettingsUtil.getMonitorDCSettings(resourceId, INFORMIX_MONITOR_TYPE, REMOTE_OS_TYPE_SETTINGS_KEY);
            if (SecurityUtil.isValid(cachedOSType)) {
                return cachedOSType;
            }
        }

        try {
            LinkedHashMap<String, String> osCheckCommand = new LinkedHashMap<>();
            osCheckCommand.put(OS_TYPE_CHECK, "uname -s");

            LinkedHashMap<String, String> osCheckOutput = DBMonitorCmdModeUtil.executeCommandInfo(monitorProps, INFORMIX_MONITOR_TYPE, osCheckCommand);
            // Failures are not cached, so the next call tries detection again.
            if (osCheckOutput.containsKey("ErrorMsg")) {
                return "";
            }

            String osType = osCheckOutput.get(OS_TYPE_CHECK);
            if (!SecurityUtil.isValid(osType)) {
                return "";
            }

            if (resourceId != null) {
                MonitorDCSettingsUtil.insertOrUpdateMonitorDCSettings(resourceId, INFORMIX_MONITOR_TYPE, REMOTE_OS_TYPE_SETTINGS_KEY, osType.trim());
            }
            return osType.trim();
        } catch (Exception ex) {
            AMLog.debug("InformixCmdModeUtil :: getRemoteOSType :: Error detecting remote OS type: " + ex.getMessage());
            return "";
        }
    }

    /**
     * Returns null when resourceid is missing, invalid or not a long. For example, " 10001 " gives
     * 10001 after trimming, and "abc" gives null.
     */
    private static Long getResourceId(Properties monitorProps) {
        String resourceId = monitorProps.getProperty("resourceid", "").trim();
        if (!SecurityUtil.isValid(resourceId)) {
            return null;
        }
        try {
            return Long.valueOf(resourceId);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Matching is case-insensitive because the lines are lowercased first. For example, "sh:
     * onstat: not found" matches "not found".
     */
    private static boolean isCommandNotFoundOutput(String output) {
        // Only the first and last lines are checked, where shell failures are reported.
        String failureLines = getShellFailureLines(output);
        return failureLines.contains("not found")
                || failureLines.contains("not recognized")
                || failureLines.contains("did you mean")
                || failureLines.contains("no such file");
    }

    private static boolean isPermissionDeniedOutput(String output) {
        String failureLines = getShellFailureLines(output);
        return failureLines.contains("permission denied")
                || failureLines.contains("cannot execute");
    }

    /**
     * Outer trimming stops leading or trailing blank lines from counting as first or last, and the
     * split accepts both \n and \r\n. For example, "A\r\nb\nC" gives "a\nc", and a single-line
     * output appears twice.
     */
    private static String getShellFailureLines(String output) {
        if (!SecurityUtil.isValid(output)) {
            return "";
        }
        String[] lines = output.trim().split("\\r?\\n");
        String firstLine = lines[0].trim();
        String lastLine = lines[lines.length - 1].trim();
        return (firstLine + "\n" + lastLine).toLowerCase(Locale.ENGLISH);
    }

    /**
     * A value is stored only if it is valid both before and after sanitizing; otherwise the
     * property stays as it was.
     */
    private static void addIfValid(Properties props, String key, String value) {
        if (SecurityUtil.isValid(value)) {
            String sanitizedValue = sanitizeOutput(value);
            if (SecurityUtil.isValid(sanitizedValue)) {
                props.setProperty(key, sanitizedValue);
            }
        }
    }

    /**
     * The regex removes escape sequences made of ESC, '[', digits or semicolons, optional bytes
     * from space to '/', and a final byte from '@' to '~', such as ESC[0;32m.
     */
    private static String sanitizeOutput(String value) {
        if (!SecurityUtil.isValid(value)) {
            return value;
        }

        // Remove ANSI escape sequences commonly injected by interactive shells/prompts
        String sanitized = value.replaceAll("\\u001B\\[[;\\d]*[ -/]*[@-~]", "");

        // Remove bracketed-paste artifacts like [?2004l / [?2004h
        sanitized = sanitized.replace("[?2004l", "").replace("[?2004h", "");

        return sanitized.trim();
    }
}
