/*
 * Runs an action on a remote Windows host and returns the result as a string map with the keys
 * outputString, errorString and status. It does this by launching ITOMRemoteExecutor.exe from the
 * classes directory with the host, user, encoded password and action code. getCommandOutput first
 * checks the hostname and username against configured patterns, and no process is started if
 * either one fails. When isCMD is set, cmdkey.exe first stores the credentials for the host. The
 * executor runs only if that step exits with 0, and the stored entry is removed in a finally
 * block. Some exit codes are turned into localized error messages.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.opmanager.agent.ApmNativeEncrypter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerRemComUtil {

    public static final int DISCOVERY_ACTION_CODE = 2652003;
    public static final int SIEBEL_LIST_SERVER_ACTION_CODE = 3652004;
    public static final int FILE_EXECUTION_ACTION_CODE = 3652005;

    /**
     * Encodes the text with ApmNativeEncrypter. Both the login password and the rcd parameters
     * reach the executor in this encoded form.
     */
    public static String getEncryptedPassword(String password) {
        ApmNativeEncrypter apmNativeEncrypter = new ApmNativeEncrypter();
        return apmNativeEncrypter.EncodeString(password);
    }

    /**
     * The status value is the exit code of the last process run, as a string. The timeout is
     * passed only to the executor, not to cmdkey.
     */
    public static HashMap<String, String> getCommandOutput(String hostname, String username, String password, int actionCode, String rcdParams, int timeout, boolean isCMD) {
        ProcessBuilderUtil processBuilderUtil = null;
        String outputString = "";
        String errorString = "";
        // Stays "1" when validation fails or when an exception is thrown before the status is read
        // from the process. Code "1" gets no mapped message.
        String status = "1";
        HashMap<String, String> map = new HashMap<>();
        boolean hostNamePatternMatch = AMSecurityUtil.matchPattern(hostname, "am.hostname", true);
        boolean userNamePatternMatch = AMSecurityUtil.matchPattern(username, "am.windows.username", true);
        if (hostNamePatternMatch && userNamePatternMatch) {
            String rootDirectory = System.getProperty("webnms.rootdir");
            File classesDirectory = new File(rootDirectory, "classes");
            String encryptedPassword = getEncryptedPassword(password);

            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Directory::" + classesDirectory);
            try {
                if (isCMD) {
                    processBuilderUtil = runCmdKey(hostname, username, password, true);
                    try {
                        // If the cmdkey add step exits non-zero, processBuilderUtil still holds
                        // the cmdkey result. Its exit value and error message are then what the
                        // map reports.
                        if (processBuilderUtil.getExitValue() == 0) {
                            processBuilderUtil = runRemoteExecutor(classesDirectory, hostname, username, encryptedPassword, actionCode, rcdParams, timeout);
                        }
                    } finally {
                        // The stored credential is deleted even if the executor throws. This runs
                        // only when the add step returned without throwing.
                        deleteCmdKey(hostname);
                    }
                } else {
                    processBuilderUtil = runRemoteExecutor(classesDirectory, hostname, username, encryptedPassword, actionCode, rcdParams, timeout);
                }
                if (processBuilderUtil != null && processBuilderUtil.getExitValue() == 0) {
                    if (processBuilderUtil.getOutputBuff() != null) {
                        outputString = processBuilderUtil.getOutputBuff().toString();
                    }
                    if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                        AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorMsg());
                        errorString = processBuilderUtil.getErrorMsg();
                    }
                    // This is assigned after the error message, so a non-empty error buffer
                    // replaces it in errorString.
                    if (processBuilderUtil.getErrorBuff() != null && !processBuilderUtil.getErrorBuff().toString().isEmpty()) {
                        errorString = processBuilderUtil.getErrorBuff().toString();
                        AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorBuff().toString());
                    }
                } else if (processBuilderUtil != null && processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                    AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorMsg());
                    errorString = processBuilderUtil.getErrorMsg();
                }
                status = String.valueOf(processBuilderUtil == null ? 1 : processBuilderUtil.getExitValue());
                // Some codes replace the captured error text. For example, exit 1326 yields the
                // credentials-failed message, 53 or 1203 the network message, and 5 the
                // authentication message. Any other code other than 1 keeps the text captured
                // above.
                if (!status.equals("1")) {
                    if (status.equals("1326")) {
                        errorString = FormatUtil.getString("am.remcom.remote.credentials.failed");
                    } else if (status.equals("53") || status.equals("1203")) {
                        errorString = FormatUtil.getString("am.remcom.remote.network.failed");
                    } else if (status.equals("5")) {
                        errorString = FormatUtil.getString("am.remcom.remote.connection.authentication.failed");
                    }
                    AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Error in executing command. errorString=" + errorString + "::status code=" + status);
                }
            } catch (Exception e) {
                AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Exception in executing command " + e.getMessage());
                e.printStackTrace();
            }

            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Input validation passed::HostName and UserName matched the required regex pattern.");
        } else {
            errorString = FormatUtil.getString("am.remcom.remote.invalid.username");
            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Input validation failed::HostName Or Username violating the required regex pattern::hostname=" + hostname + "::username::" + username);
        }
        map.put("outputString", outputString);
        map.put("errorString", errorString);
        map.put("status", status);
        return map;
    }

    /**
     * Builds the arguments -dev, -user, -pwd and -ac, plus -rcd when one is given. It runs the
     * executor with the classes directory as its working directory and the caller's timeout, then
     * returns the runner so the caller can read its exit value and buffers.
     */
    private static ProcessBuilderUtil runRemoteExecutor(File classesDirectory, String hostname, String username, String encryptedPassword, int actionCode, String rcdParams, int timeout) {
        File remComFile = new File(classesDirectory, "ITOMRemoteExecutor.exe");
        List<String> scriptArgs = new ArrayList<>();
        scriptArgs.add("-dev:" + hostname);
        scriptArgs.add("-user:" + username);
        scriptArgs.add("-pwd:" + encryptedPassword);
        scriptArgs.add("-ac:" + actionCode);
        // The -rcd argument is added only when SecurityUtil.isValid accepts the parameters, and it
        // is encoded like the password.
        if (SecurityUtil.isValid(rcdParams)) {
            scriptArgs.add("-rcd:" + getEncryptedPassword(rcdParams));
        }
        ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(remComFile.getAbsolutePath(), scriptArgs, null, timeout);
        processBuilderUtil.setDoNotUseRuntime(true);
        processBuilderUtil.setDirectCommand(true);
        processBuilderUtil.setExecutionDirectory(classesDirectory);
        processBuilderUtil.runProcess();
        return processBuilderUtil;
    }

    /**
     * With add set, the arguments are /add:host, /user: and /pass:, and the password is sent as
     * given, not encoded. Without it, only /delete:host is passed. The system root comes from
     * SystemRoot, then from windir. If both are missing or empty, it throws IllegalStateException.
     * The runner gets a fixed timeout of 500.
     */
    private static ProcessBuilderUtil runCmdKey(String hostname, String username, String password, boolean add) {
        List<String> scriptArgs = new ArrayList<>();
        scriptArgs.add(add ? "/add:" + hostname : "/delete:" + hostname);
        if (add) {
            scriptArgs.add("/user:" + username);
            scriptArgs.add("/pass:" + password);
        }
        String systemRoot = System.getenv("SystemRoot");
        if (systemRoot == null || systemRoot.isEmpty()) {
            systemRoot = System.getenv("windir");
        }
        if (systemRoot == null || systemRoot.isEmpty()) {
            throw new IllegalStateException("Unable to resolve Windows system root");
        }
        File remComFile = new File(systemRoot, "System32" + File.separator + "cmdkey.exe");
        ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(remComFile.getAbsolutePath(), scriptArgs, null, 500);
        processBuilderUtil.setDoNotUseRuntime(true);
        processBuilderUtil.setDirectCommand(true);
        processBuilderUtil.runProcess();
        return processBuilderUtil;
    }

    /**
     * The cmdkey result is ignored, so a failed delete is not reported to the caller.
     */
    private static void deleteCmdKey(String hostname) {
        runCmdKey(hostname, null, null, false);
    }
}
