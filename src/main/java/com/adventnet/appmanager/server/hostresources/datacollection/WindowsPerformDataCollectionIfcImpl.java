/*
 * Runs Windows Script Host VBScripts through cscript.exe against a target host and turns their
 * text output into Hashtables that map each script name to a Vector of output lines. There are two
 * paths. In the first, doAndGetResult with a Hashtable calls executeCommands, which starts one
 * cscript process per script through execute and can re-run scripts with empty output in
 * reSendEmptyOutputCommands. In the second, doAndGetResult with a String runs windowsScripts.vbs
 * once for a comma-separated script list and splits its marked output in
 * parseAndFeedResultIntoHashTable, falling back to the first path or to resendScripts. The
 * errorMessage, errorBuff and isTimedout fields are shared across all these calls, so one instance
 * carries error state from call to call. Passwords reach the script through an environment
 * variable keyed "host##user", and "*****" takes their place on the command line.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Vector;

public class WindowsPerformDataCollectionIfcImpl implements PerformDataCollectionIfc {

    /**
     * Holds the last error line or process error seen by execute or the parsers. It is copied into
     * the "ErrorMsg" entry when every command failed, and this class never clears it.
     */
    public String errorMessage = null;
    /**
     * Holds the parsed stderr of the most recent execute call whose stderr was non-empty.
     * executeCommands reports it under the "ErrorBuff" key.
     */
    public String errorBuff = null;
    /**
     * Set to true when cscript reports "Error: Timeout Exceeded" or the combined script reports an
     * exceeded time. The String overload of doAndGetResult reports it as "timedout", and this
     * class only ever sets it to true.
     */
    private boolean isTimedout = false;

    public void initialize(Properties props) {
        //not applicable for this class
    }

    /**
     * This overload does no collection and always returns null.
     */
    public Hashtable doAndGetResult(Properties objectProps, LinkedHashMap commandList) {
        //not applicable for this class
        return null;
    }

    /**
     * Perform a WMI data collection and return a result as Hashtable.
     * In this method control is transfer to the executeCommands;
     *
     * @ param objProps - Properties[HostName,userName,password,TimeOut]
     *
     * @ return Hashtable where key is command name and, value is command
     * output.
     */
    public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds)
    {
        // Get server host name
        String host = objProps.getProperty("targetAddress");

        // The property keys read here (targetAddress, userName, password, kerberos_status,
        // TIMEOUT) form the contract with the callers that build objProps.
        String userName = objProps.getProperty("userName");
        String password = objProps.getProperty("password");
        String kerberosStatus = objProps.getProperty("kerberos_status");
        // Defaults to 180 seconds, the unit of cscript's //T: switch. TIMEOUT may be a String or
        // an Integer: "240" gives 240, while "abc" or the literal "null" keeps 180. Any other type
        // also keeps 180.
        Integer timeout = 180;
        Object timeOutValueObj = objProps.get("TIMEOUT");
        if (timeOutValueObj instanceof String) {
            String timeOutValue = (String) timeOutValueObj;
            boolean isValid = timeOutValue != null && !timeOutValue.trim().equalsIgnoreCase("null"); 
            if (isValid) {
                try {
                    timeout = Integer.parseInt(timeOutValue);
                } 
                catch (Exception ex) {
                    timeout = 180;
                }
            }
        } else if (timeOutValueObj instanceof Integer) {
            timeout = (Integer) objProps.get("TIMEOUT");
            if (timeout == null) {
                timeout = 180;
            }
        }
        // The same vector is passed on to executeCommands, where getArgs appends to it and it is
        // reset to these arguments after each command.
        Vector args = new Vector(); // WindowsPerformDataCollectionIfcImpl.getArgs method is modifying the vector
        // For the local host the credentials are blanked and the kerberos status is not added, so
        // execute builds a "localhost" command line.
        if (isResourceLocalHost(host)) {
            return executeCommands(host, "", "", listOfCmds, args, timeout);
        }
        // For a remote host the kerberos status becomes the first extra argument, placed after the
        // host and credentials on the script command line.
        if (kerberosStatus != null) {
            args.add(kerberosStatus);
        }
        return executeCommands(host, userName, password, listOfCmds, args, timeout);
    }

    public boolean isResourceLocalHost(String resourceName) {
        boolean isLocal = false;
        try {
            isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
            if (!isLocal) {
                isLocal = InetAddress.getByName(resourceName).isLoopbackAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLocal;
    }

    /**
     * Execute list of WMI commands in the Host.
     *
     * @param hostName - host name of managed pc.
     * @param userName - User name of a host.
     * @param passWord - password of a a host.
     * @param commands - List of commands that need to be executed in the server.
     * @param args - extra script arguments.
     * @param timeout - TimeOut for execution a list of WMI commnads.
     *
     * @return HashTable from a List of WMI command execution.
     */
    public Hashtable executeCommands(String hostName, String userName, String passWord, Hashtable commands, Vector args,
            int timeout) {
        // Passes an empty monType and a null resourceId, so if empty outputs trigger the
        // re-execute check, the resource id is looked up by host name.
        return executeCommands(hostName, userName, passWord, commands, args, timeout, "", null);
    }
    
    /**
     * Execute list of WMI commands in the Host.
     * 
     * @param hostName     - host name of managed pc.
     * @param userName     - User name of a host.
     * @param passWord     - password of a a host.
     * @param commands     - List of commands that need to be executed in the
     *                     server.
     * @param args         - extra script arguments.
     * @param timeout      - TimeOut for execution a list of WMI commnads.
     * @param monType      - monitor type used to look up the re-execute setting.
     * @param resourceId   - resource id, looked up by host name when null.
     * 
     * @return HashTable from a List of WMI command execution.
     */
    public Hashtable executeCommands(String hostName, String userName, String passWord, Hashtable commands, Vector args,
            int timeout, String monType, String resourceId) {
        // if no command to execute return an error
        // This is very unlikely, if happened 
        // then double check in module code.
        if (commands == null || commands.size() == 0) {
            // Both early exits return a table whose only key is "ErrorMsg"; no command entries are
            // present.
            errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("No Command to execute for host")) + " " + hostName;
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No Command to execute for host ") + hostName, null);
            Hashtable err = new Hashtable();
            err.put("ErrorMsg", errorMessage);
            return err;
        }

        // The scripts can only be run from a Windows machine
        String osname = System.getProperty("os.name");
        // The probe-or-server wording of the message depends on whether the product runs in
        // distributed mode.
        if (osname.startsWith("Windows") == false) {
            if(NmsWrapperUtil.isDistributed()){
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
                errorMessage= ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
            }else {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
                errorMessage= ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
            }
            Hashtable err = new Hashtable();
            err.put("ErrorMsg", errorMessage);
            return err;
        }

        // declare the local variable
        // err count and any error
        int errcount = 0;
        // anyError marks only the current command. errcount counts, across the whole loop, the
        // commands whose output held an "Error #" line.
        boolean anyError = false;
        //ArrayList contains the commands with empty output.
        ArrayList emptyOutputCommands = null;
        // Maps each command name to its Vector of output lines, plus the optional "ErrorBuff" and
        // "ErrorMsg" keys.
        Hashtable commandsHash = new Hashtable();
        String command;
        try {
            // Snapshot of the caller's arguments taken before getArgs appends to the shared
            // vector; it is restored after each command and handed on to the re-run.
            Vector baseArgs = new Vector(args);
            //going through each command to get command output
            for (Enumeration e = commands.keys(); e.hasMoreElements();) {
                // Commands run one after another, one cscript process each, in the Hashtable's key
                // order, which is not defined.
                command = (String) e.nextElement();
                // getArgs appends the per-command arguments, currently only the drive-type list
                // for disk.vbs. That is why args is reset at the end of every iteration.
                getArgs(command, args, hostName);
                String outputOfCommand = execute(hostName, userName, passWord, command, args, timeout);

                // If there is any output
                if (outputOfCommand != null) {
                    // Lines are kept until the first one containing "Error #". At that point the
                    // vector is replaced by an empty one and the command counts as failed.
                    StringTokenizer st = new StringTokenizer(outputOfCommand, "\n");
                    String lineFromOutput;
                    Vector outputVector = new Vector();
                    while (st.hasMoreTokens()) {
                        lineFromOutput = st.nextToken();
                        if (lineFromOutput.indexOf("Error #") < 0) {
                            //If there is no errors, there will be no mistake 
                            outputVector.add(lineFromOutput);
                        } else {
                            anyError = true;
                            errorMessage = lineFromOutput;
                            outputVector = new Vector();
                            errcount++;
                            break;
                        }
                    } //End of while

                    commandsHash.put(command, outputVector);
                    // A vector of zero or exactly two lines counts as empty output. Two lines
                    // matches the two-line banner that //Logo asks cscript to print, the same
                    // banner that parseAndFeedResultIntoHashTable recognises. Failed commands are
                    // not queued for re-running.
                    if (!anyError && (outputVector == null || outputVector.size() == 0 || outputVector.size() == 2)) {
                        if (emptyOutputCommands == null) {
                            emptyOutputCommands = new ArrayList();
                        }
                        emptyOutputCommands.add(command);
                    }
                } else {
                    // A null output, from a failed process, an exception or a null name, is stored
                    // as an empty Vector. It is neither counted in errcount nor queued for
                    // re-running.
                    commandsHash.put(command, new Vector());
                }
                // Resetting args to the caller's arguments keeps one command's arguments from
                // leaking into the next.
                // Resetting anyError keeps one command's error from hiding the next command's
                // empty output.
                args.clear();
                args.addAll(baseArgs);
                anyError = false;

            } //End of while
            //after loop had status the error copmmands , storing to the Hashtable
            if (errorBuff != null) {
                // errorBuff may come from any earlier execute call on this instance, because it is
                // only ever overwritten by a non-empty stderr.
                commandsHash.put("ErrorBuff", errorBuff);
            }
            if (errcount == commands.size()) {
                // When every command failed (for example, three commands each printing an "Error
                // #" line make errcount 3), the last error line is reported and nothing is re-run.
                commandsHash.put("ErrorMsg", errorMessage);
                return commandsHash;
            } else if (emptyOutputCommands != null && emptyOutputCommands.size() > 0) {
                // The resource type used for the re-execute setting comes from the database type
                // ("Windows" when it contains that word) only when no resourceId was passed. A
                // non-empty monType overrides it, with "AXSqlServer" mapped to "MSDynamicsAX".
                String resourceTypeName = null;
                if (resourceId == null) {
                    resourceId = DBUtil.getResourceIdForResourceName(hostName);
                    String osType = DBUtil.getResourceType(resourceId);
                    if (osType.contains("Windows")) {
                        resourceTypeName = "Windows";
                    }
                }
                if ("AXSqlServer".equals(monType)) {
                    resourceTypeName = "MSDynamicsAX";
                } else if (!monType.isEmpty()) {
                    resourceTypeName = monType;
                }
                // Falls back to the global Constants value unless both the type and the id are
                // known. A non-numeric resourceId makes Long.parseLong throw, which the catch
                // below absorbs, skipping the re-run.
                String resend = Constants.resendVbScripts;
                if (resourceTypeName != null && resourceId != null) {
                    resend = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.parseLong(resourceId), resourceTypeName, "WMI_Script_ReExecute");
                }
                AMLog.serverOut("HOSTRESOURCE:VBSCRIPT EXECUTION: resourcename=======>" + hostName + "       Empty Output Commands======>" + emptyOutputCommands + "       resend: " + resend);
                if (resend != null && resend.equalsIgnoreCase("true")) {
                    // Updates commandsHash in place, so the returned table is ignored; baseArgs
                    // keeps caller arguments such as the kerberos status on the re-runs.
                    reSendEmptyOutputCommands(hostName, userName, passWord, emptyOutputCommands, commandsHash, errcount, commands.size(), timeout, baseArgs);
                }
            }
        } catch (Exception e) {
            // On an exception the partly filled table is still returned.
            e.printStackTrace();
        }

        // If all commands failed, report the last error
        if (errcount == commands.size()) {
            // Reached with errcount equal to the command count only when an exception cut the try
            // block short before the early return.
            commandsHash.put("ErrorMsg", errorMessage);
        }

        return commandsHash;
    }

    /**
     * This method used to execuite WMI command in remote Machine
     *
     * @param host - host name wanted to exceuite WMI command.
     * @param username - User name of remote machine.
     * @param password - Password of remote machine.
     * @param commandName - WMI Command name wanted to run.
     * @param args
     *
     * @return WMI Command execuition out put.
     */
    public String execute(String host, String username, String password, String commandName, Vector args) {
        // Uses a 300-second timeout.
        return execute(host, username, password, commandName, args, 300);
    }

    /**
     * This method used to execuite WMI command in remote Machine
     *
     * @param host - host name wanted to execuite whose WMI command.
     * @param username - User name of Remote machine.
     * @param password - password of remote machine.
     * @param commandName - WMI Command name wanted to run remote machine
     * @param args
     * @param timeout - time out for wait untill get the output
     *
     * @return WMI Command exceuition output.
     */
    public String execute(String host, String username, String password, String commandName, Vector args, int timeout) {
        // executeCommands stores this null as an empty Vector.
        if (commandName == null) {
            return null;
        }
        String commandOutput = null;

        String vbscript = commandName;
        // Quoted full path under webnms.rootdir/conf/application/scripts, so a path containing
        // spaces stays one argument.
        String scriptDir = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf"
                + File.separator + "application" + File.separator + "scripts" + File.separator + commandName + "\"";
        
        String scriptExecute = "";
        // Values below 180, including -1, are raised to 180; for example, 60 becomes 180 and 300
        // stays 300.
        timeout = ((timeout == -1) || (timeout < 180)) ? 180 : timeout;
        boolean isResourceLocalHost = isResourceLocalHost(host);

        try
        {
            List<String> scriptArgs = new ArrayList<String>();
            Map<String, String> env = new HashMap<String, String>();
            
            // Only when both credentials are non-empty is the password put in the environment,
            // under "host##user" (for example "srv1##admin"); the command line then carries
            // "*****" instead.
            if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                // Pass the password through an environment variable instead of the command line
                String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
                env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
            }

            // Runtime invocation mode passes the whole command line as a single string
            if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
                // In runtime mode the whole command goes into one string, scriptArgs stays empty
                // and both are handed to ProcessBuilderUtil. The real password appears in the
                // string only when the environment map is empty.
                scriptExecute = "cscript.exe //Logo //T:" + timeout + " " + scriptDir + " " + WMIUtil.escapeCmdArgs(host) + " " + WMIUtil.escapeCmdArgs(username) + " " + WMIUtil.escapeCmdArgs(env.isEmpty() ? password : "*****");
                if (isResourceLocalHost) {
                    // For the local host the credentials are dropped entirely and only the extra
                    // arguments follow "localhost".
                    scriptExecute = "cscript.exe //Logo //T:" + timeout + " " + scriptDir + " localhost";
                }
                for (int i = 0; i < args.size(); i++) {
                    scriptExecute = scriptExecute + " " + WMIUtil.escapeCmdArgs(String.valueOf(args.elementAt(i)));
                }            
            }
            else
            {
                // In list mode each argument is added separately. A remote host with both
                // credentials gets the user and "*****". When both credentials are empty strings,
                // two empty arguments keep their positions. Any other mix adds no credential
                // arguments, so the extra arguments move up into those positions.
                if (isResourceLocalHost) {
                    scriptArgs.add("//Logo");
                    scriptArgs.add("//T:"+timeout);
                    scriptArgs.add(scriptDir);
                    scriptArgs.add(WMIUtil.escapeCmdArgs("localhost"));
                } else {
                    scriptArgs.add("//Logo");
                    scriptArgs.add("//T:"+timeout);
                    scriptArgs.add(scriptDir);
                    scriptArgs.add(WMIUtil.escapeCmdArgs(host));
                    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                        scriptArgs.add(WMIUtil.escapeCmdArgs(username));
                        scriptArgs.add(WMIUtil.escapeCmdArgs("*****"));
                    } else if ("".equals(username) && "".equals(password)) {
                        scriptArgs.add(WMIUtil.escapeCmdArgs(""));
                        scriptArgs.add(WMIUtil.escapeCmdArgs(""));
                    }
                }
                // Extra arguments, such as the kerberos status and the disk.vbs drive list, always
                // come last.
                for (int i = 0; i < args.size(); i++) {
                    scriptArgs.add(WMIUtil.escapeCmdArgs(String.valueOf(args.elementAt(i))));
                }
            }
            
            // The runtime-mode string, empty in list mode, is passed through setScript. Full
            // output is printed only at log level 4.
            ProcessBuilderUtil pbu = new ProcessBuilderUtil("cscript.exe", scriptArgs, env, timeout);
            pbu.setHost(host);
            pbu.setAddWindowsPath(true);
            pbu.setScript(scriptExecute);
            pbu.setPrintFullOutput(AMLog.getLogLevel() == 4);

            // On success stdout becomes the result; a process error message is only logged here
            // and does not update errorMessage.
            if (pbu.runProcess()) {
                if (pbu.getOutputBuff() != null) {
                    commandOutput = pbu.getOutputBuff().toString();
                }

                if (pbu.getErrorMsg() != null)
                {
                    AMLog.serverOut("WindowsPerformDataCollectionIfcImpl.execute :: ProcessBuilderUtil Error : host::::" + host + "     script::::" + vbscript + "      errorMsg::::" + pbu.getErrorMsg());
                }

                if (pbu.getErrorBuff() != null)
                {
                    StartUtil.printStr("WMIUTIL:VBSCRIPT:RUNTIME-ERROR:host::::" + host + "     script::::" + vbscript + "      errorBuff::::" + pbu.getErrorBuff().toString());
                }
            } else {
               // On failure the result stays null and errorMessage takes the non-empty process
               // error.
               if (pbu.getErrorMsg() != null &&  !pbu.getErrorMsg().isEmpty())
               {
                  errorMessage = pbu.getErrorMsg();
                  AMLog.serverOut("WindowsPerformDataCollectionIfcImpl.execute :: ProcessBuilderUtil Error : host::::" + host + "     script::::" + vbscript + "      errorMsg::::" + pbu.getErrorMsg());
               }
            }

            // Stderr is parsed into errorBuff whether or not the run succeeded.
            if (pbu.getErrorBuff() != null && pbu.getErrorBuff().length() > 0)
            {        
               errorBuff = WMIUtil.parseWMIErrorMessages(pbu.getErrorBuff().toString());
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception text becomes errorMessage and null is returned.
            errorMessage = ex.toString();
        }

        return commandOutput;
    }

    /**
     * Re-runs each empty-output command once, parsing the output the same way as executeCommands
     * and overwriting its entry in commandsHash. errcount continues from the caller's count, so
     * with 4 commands, 1 failed and 3 empty, three failed re-runs bring it to 4 and set
     * "ErrorMsg". A re-run that is still empty simply stays empty.
     */
    private Hashtable reSendEmptyOutputCommands(String hostName, String userName, String passWord, ArrayList emptyCommands, Hashtable commandsHash, 
            int errcount, int totalCmds, Integer timeOut, Vector baseArgs)
    {

        try {
            // A copy, so the caller's base arguments are never changed by getArgs.
            Vector args = new Vector(baseArgs);
            for (int i = 0; i < emptyCommands.size(); i++) {
                String command = (String) emptyCommands.get(i);
                // Each re-run starts from the caller's arguments, such as the kerberos status.
                getArgs(command, args, hostName);
                // getArgs has just added the drive-type list when the command is disk.vbs.
                String outputOfCommand = execute(hostName, userName, passWord, command, args, timeOut);
                AMLog.serverOut("HOSTRESOURCE:VBSCRIPT EXECUTION: resourcename=======>" + hostName + "       command======>" + command + "       outputOfCommand (re-send) ====> " + outputOfCommand);
                if (outputOfCommand != null) {
                    StringTokenizer st = new StringTokenizer(outputOfCommand, "\n");
                    String lineFromOutput;
                    Vector outputVector = new Vector();
                    while (st.hasMoreTokens()) {
                        lineFromOutput = st.nextToken();
                        if (lineFromOutput.indexOf("Error #") < 0) {
                            //If there is no errors, there will be no mistake 
                            outputVector.add(lineFromOutput);
                        } else {
                            outputVector = new Vector();
                            errorMessage = lineFromOutput;
                            errcount++;
                            break;
                        }
                    }
                    commandsHash.put(command, outputVector);
                } else {
                    commandsHash.put(command, new Vector());
                }
                args.clear();
                // Resetting to the base arguments keeps disk.vbs's drive list off the next
                // command.
                args.addAll(baseArgs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (errcount == totalCmds) {
            commandsHash.put("ErrorMsg", errorMessage);
        }
        return commandsHash;
    }

    /**
     * Only disk.vbs gets an argument: a quoted, pipe-separated drive list that starts with LOCAL
     * and adds MOUNT and NETWORK when the Disk_Volume_Mount and Disk_Network_Drives settings read
     * "true" in any case. With both set it becomes "\"LOCAL|MOUNT|NETWORK\"". Any failure, such as
     * a non-numeric resource id, is printed and nothing is appended.
     */
    private void getArgs(String command, Vector args, String resourceName) {
        try {
            if (command.equals("disk.vbs")) {
                // The resource id comes from the host name, and the OS type decides which
                // performance resource type the disk settings are read under.
                String resourceId = DBUtil.getResourceIdForResourceName(resourceName);
                String osType = DBUtil.getResourceType(resourceId);
                String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
                StringJoiner driveTypes = new StringJoiner("|");
                driveTypes.add("LOCAL");
                String volumeMountStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.parseLong(resourceId), performanceResourceType, "Disk_Volume_Mount");
                String networkDrivesStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.parseLong(resourceId), performanceResourceType, "Disk_Network_Drives");
                if (SecurityUtil.isValid(volumeMountStatus) && Boolean.valueOf(volumeMountStatus)) {
                    driveTypes.add("MOUNT");
                }
                if (SecurityUtil.isValid(networkDrivesStatus) && Boolean.valueOf(networkDrivesStatus)) {
                    driveTypes.add("NETWORK");
                }
                args.add("\"" + driveTypes.toString() + "\"");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs a comma-separated script list in one cscript process through windowsScripts.vbs,
     * falling back to one process per script when the run throws. The kerberos status defaults to
     * "false", and TIMEOUT must be an Integer or absent here.
     */
    public Hashtable doAndGetResult(Properties objProps, String scriptsToBeExecuted) {
        // Get server host name
        String host = objProps.getProperty("targetAddress");
        String userName = objProps.getProperty("userName");
        String password = objProps.getProperty("password");
        String kerberosStatus = objProps.getProperty("kerberos_status", "false");
        Integer timeout = (Integer) objProps.get("TIMEOUT");
        if (timeout == null) {
            timeout = 180;
        }
        // Blanked credentials stop execute from putting a password in the environment and make it
        // pass "localhost".
        if (isResourceLocalHost(host)) {
            userName = "";
            password = "";
        }

        Hashtable ht = new Hashtable();
        // An empty or null script list returns a table holding only "ErrorMsg".
        if (scriptsToBeExecuted == null || "".equals(scriptsToBeExecuted)) {
            errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("No Command to execute for host")) + " " + host;
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No Command to execute for host ") + host, null);
            Hashtable err = new Hashtable();
            err.put("ErrorMsg", errorMessage);
            return err;
        }

        // The scripts can only be run from a Windows machine
        String osname = System.getProperty("os.name");
        if (!osname.startsWith("Windows")) {
            if(NmsWrapperUtil.isDistributed()){
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
                errorMessage= ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
            }else {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
                errorMessage= ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
            }
            Hashtable err = new Hashtable();
            err.put("ErrorMsg", errorMessage);
            return err;
        }

        try {
            // The list is wrapped in quotes before escaping. The timestamp is taken after the run
            // and stored as scriptExecutionTime.
            String combinedScriptResult = execute(host, userName, password, "\"" + scriptsToBeExecuted + "\"", timeout, Boolean.parseBoolean(kerberosStatus));
            long currTime = System.currentTimeMillis();
            ht = parseAndFeedResultIntoHashTable(objProps, scriptsToBeExecuted, combinedScriptResult, currTime);
        } 
        catch (Exception e) {
            // This also catches a null result: StringTokenizer throws NullPointerException on null
            // text, so a failed process ends in doCallIndividualScripts.
            e.printStackTrace();
            AMLog.serverOut("(WindowsPerformDataCollectionIfcImpl):(doAndGetResult2):Problem in running combined script.. hence going to invoke the individual scripts");
            try {
                ht = doCallIndividualScripts(objProps, scriptsToBeExecuted);
            } 
            catch(Exception e1) {
                e1.printStackTrace();
            }
        }
        if(ht != null) {
            // Stored as the string "true" or "false".
            ht.put("timedout", String.valueOf(isTimedout));
        }
        return ht;
    }

    /**
     * Passes the script list to windowsScripts.vbs as a single argument. Only the list-mode call
     * for a remote host appends the kerberos flag as the last argument. The total elapsed
     * milliseconds are logged.
     */
    public String execute(String host, String username, String password, String scriptsToBeExecuted, int timeout, boolean isKerberos) {
        long startTime = System.currentTimeMillis();
        String commandOutput = null;

        String vbscript = "windowsScripts.vbs";
        // The same clamp as the single-script execute: anything below 180 becomes 180.
        timeout = ((timeout == -1) || (timeout < 180)) ? 180 : timeout;
        String scriptDir = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf"
                + File.separator + "application" + File.separator + "scripts" + File.separator + vbscript + "\"";
        List<String> scriptArgs = new ArrayList<String>();
        boolean isResourceLocalhost = isResourceLocalHost(host);
        try
        {
            Map<String, String> env = new HashMap<String, String>();
            Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
            String scriptExecute = "";
            AMLog.serverOut("WindowsPerformDataCollectionIfcImpl::execute:: datacollection started for host:"+host+" with OLD streaming logic");
            if (username != null && username.length() > 0 && password != null && password.length() > 0)
            {
                // Pass the password through an environment variable instead of the command line
                String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
                env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
            }
            if (isRuntimeInvocationMode) {
                // The runtime mode sends the password on the command line only when no environment
                // variable was made, and it adds no kerberos flag.
                scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " " + WMIUtil.escapeCmdArgs(host) + " " + WMIUtil.escapeCmdArgs(username) + " " + WMIUtil.escapeCmdArgs(env.isEmpty() ? password : "*****") + " " + WMIUtil.escapeCmdArgs(scriptsToBeExecuted);
                if (isResourceLocalhost)
                {
                    scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " localhost " + WMIUtil.escapeCmdArgs(scriptsToBeExecuted);
                }
            }
            else
            {
                scriptArgs.add("//Logo");
                scriptArgs.add("//T:"+timeout);
                scriptArgs.add(scriptDir);

                // The local host gets neither credentials nor the kerberos flag.
                if (isResourceLocalhost) {
                    scriptArgs.add(WMIUtil.escapeCmdArgs("localhost"));
                    scriptArgs.add(WMIUtil.escapeCmdArgs(scriptsToBeExecuted));
                } else {
                    scriptArgs.add(WMIUtil.escapeCmdArgs(host));
                    // Unlike the single-script execute, empty credentials add no placeholder
                    // arguments, so the script list follows the host directly.
                    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                        scriptArgs.add(WMIUtil.escapeCmdArgs(username));
                        scriptArgs.add(WMIUtil.escapeCmdArgs("*****"));
                    }
                    scriptArgs.add(WMIUtil.escapeCmdArgs(scriptsToBeExecuted));
                    scriptArgs.add(isKerberos+"");
                }
                
                AMLog.serverOut("WindowsPerformDataCollectionIfcImpl::execute: windowsScripts.vbs is going to be executed for host: " + host + "_" + Thread.currentThread().getName() + ", timout: " + timeout);
            }
            
            ProcessBuilderUtil pbu = new ProcessBuilderUtil("cscript.exe", scriptArgs, env, timeout);
            pbu.setHost(host);
            pbu.setAddWindowsPath(true);
            pbu.setScript(scriptExecute);
            pbu.setPrintFullOutput(AMLog.getLogLevel() == 4);

            if (pbu.runProcess() == true) {

                if (pbu.getOutputBuff() != null) {
                    commandOutput = pbu.getOutputBuff().toString();
                }
                
                if (pbu.getErrorMsg() != null)
                {
                    // Here the process error is stored even on success, and cscript's "Error:
                    // Timeout Exceeded" marks the instance as timed out.
                    errorMessage = pbu.getErrorMsg();
                    if ("Error: Timeout Exceeded".equals(errorMessage)) {
                        isTimedout = true;
                    }
                    AMLog.serverOut("WindowsPerformDataCollectionIfcImpl.execute :: ProcessBuilderUtil Error : host::" + host + " script::" + vbscript + " errorMsg::::" + pbu.getErrorMsg());
                }

                if (pbu.getErrorBuff() != null)
                {
                    AMLog.serverOut("HOSTRESOURCE:VBSCRIPT:RUNTIME-ERROR:host::" + host + " script::" + vbscript + " errorBuff::" + pbu.getErrorBuff().toString());
                }

            } else {
               if (pbu.getErrorMsg() != null &&  !pbu.getErrorMsg().isEmpty())
               {
                   errorMessage = pbu.getErrorMsg();
                   AMLog.serverOut("WindowsPerformDataCollectionIfcImpl.execute :: ProcessBuilderUtil Error : host::" + host + " script::" + vbscript + " errorMsg::::" + pbu.getErrorMsg());
               }
            }
        } catch (java.lang.IllegalArgumentException ex) {
                // Logged as an invalid environment variable value; the output stays null, so the
                // caller falls back to individual scripts.
                AMLog.serverOut("WindowsPerformDataCollectionIfcImpl :: execute :: Script : "+vbscript+" :: Host : "+host+" :: Exception :: java.lang.IllegalArgumentException: Invalid environment variable value");
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.serverOut("execute::Total Time taken for execute function for host:"+host+" is: "+(endTime-startTime)+"ms");
        return commandOutput;
    }

    /**
     * Expects each script's output as a "<name>_OUTPUT_ST" line, its data lines, and then
     * "<name>_OUTPUT_END". Each result Vector starts with the two banner lines seen so far,
     * matching the layout of single-script output. For example, "disk.vbs_OUTPUT_ST", "C:|100",
     * "disk.vbs_OUTPUT_END" gives disk.vbs three lines: banner, banner, "C:|100".
     */
    public Hashtable parseAndFeedResultIntoHashTable(Properties objProps, String scriptsToBeExecuted, String resultStr, long scriptTime) {
        Hashtable ht = new Hashtable();
        // A long, taken after the process finished.
        ht.put("scriptExecutionTime", scriptTime);
        StringTokenizer st = new StringTokenizer(resultStr, "\n");
        String singleScriptName = "";
        Vector singleScriptResultVec = new Vector();
        boolean addResultVector = false;
        boolean isResultEmpty = false;
        String firstLine = "";
        String secondLine = "";
        int scriptsCount = 0;
        int errcount = 0;
        ArrayList emptyOutputCommands = null;
        boolean isCommonErrorOccured = false;
        boolean isCombineScriptErrorOccured = false;

        while (st.hasMoreTokens()) {
            // Lines are trimmed and blank lines skipped. The two cscript banner lines are
            // remembered for later vectors rather than stored as data.
            String lineFromOutput = st.nextToken().trim();
            if ("".equals(lineFromOutput)) {
                continue;
            }
            else if (lineFromOutput.startsWith("Microsoft (R) Windows Script")) {
                firstLine = lineFromOutput;
                continue;
            }
            else if (lineFromOutput.startsWith("Copyright (C) Microsoft")) {
                secondLine = lineFromOutput;
                continue;
            }
            lineFromOutput = lineFromOutput.trim();
            if (lineFromOutput.contains("Combined Script Error #")) {
                // Checked before the general "Error #" test because this line also contains "Error
                // #". It stops parsing and re-runs every script individually.
                isCombineScriptErrorOccured = true;
                break;
            }
            else if (lineFromOutput.contains("Error # Common:")) {
                // Also checked before the general test. It ends parsing and makes every script
                // empty with a shared error.
                isCommonErrorOccured = true;
                break;
            } 
            else if (lineFromOutput.indexOf("Error #") >= 0) {
                // A per-script error empties that script's entry and clears the current name, so
                // data lines up to the next start marker are dropped. An error before any start
                // marker is stored under the empty name.
                errcount++;
                errorMessage = lineFromOutput;
                AMLog.serverOut("(WindowsPerformDataCollectionIfcImpl):(parseAndFeedResultIntoHashTable):NOTE: script - " + singleScriptName + " - execution failed due to the ERROR: " + errorMessage);
                singleScriptResultVec = new Vector();
                ht.put(singleScriptName, singleScriptResultVec);
                singleScriptName = "";
            }
            else if (lineFromOutput.endsWith("_OUTPUT_ST")) {
                // The name is the text before "_OUTPUT_ST"; each start marker counts one script.
                singleScriptName = lineFromOutput.substring(0, lineFromOutput.indexOf("_OUTPUT_ST"));
                scriptsCount++;
                addResultVector = true;
                singleScriptResultVec = new Vector();
                singleScriptResultVec.add(firstLine);
                singleScriptResultVec.add(secondLine);
                isResultEmpty = true;
            }
            else if (!lineFromOutput.endsWith("_OUTPUT_END") && !"".equals(singleScriptName) && addResultVector) {
                // Data lines are collected only while a script is open.
                singleScriptResultVec.add(lineFromOutput);
                isResultEmpty = false;
            }
            else if (lineFromOutput.endsWith("_OUTPUT_END")) {
                // A script with no data line between its markers is stored as an empty Vector and
                // queued for re-running.
                if (isResultEmpty){
                    if (emptyOutputCommands == null) {
                        emptyOutputCommands = new ArrayList();
                    }
                    emptyOutputCommands.add(singleScriptName);
                    ht.put(singleScriptName, new Vector());
                }
                else {
                    ht.put(singleScriptName, singleScriptResultVec);
                }
            }
        }
        
        //Used to return empty series to all the scripts and set ErrorMsg key for genric common error occured
        if (isCommonErrorOccured) {
            // Discards everything parsed and returns an empty entry for every requested script
            // plus the common error.
            return returnEmptyOutputsWithError(scriptsToBeExecuted, resultStr);
        }
        else if (isCombineScriptErrorOccured) {
            try {
                // The individual run replaces the partly parsed table; on failure, the table comes
                // back as it was just before the call.
                ht = doCallIndividualScripts(objProps, scriptsToBeExecuted);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return ht;
        }
        //If no script was reported or all scripts failed, report the error.
        if ((scriptsCount == 0 || errcount == scriptsCount) && errorMessage != null)
        {   
            // Applies when no start marker appeared or every started script failed, and
            // errorMessage, the instance field (which execute may also have set), holds a value.
            // The exceeded-time error only marks isTimedout and adds no "ErrorMsg".
            if ("Error # Script execution time was exceeded for the host".equals(errorMessage)) {
                isTimedout = true;
            }
            else {
                ht.put("ErrorMsg", errorMessage);
            }
            return ht;
        }
        else if (emptyOutputCommands != null && emptyOutputCommands.size() > 0) {
            // Re-running happens only when at least one script succeeded; resendScripts fills ht
            // in place.
            AMLog.serverOut("(WindowsPerformDataCollectionIfcImpl):(parseAndFeedResultIntoHashTable):NOTE:::empty output scripts list: " + emptyOutputCommands);
            resendScripts(objProps, emptyOutputCommands, ht, errcount, scriptsCount);
        }
        return ht;
    }
    
    public Hashtable doCallIndividualScripts(Properties objProps, String scriptsToBeExecuted) throws Exception {
        Hashtable listOfCmds = new Hashtable();
        // Duplicate names collapse to one key. Only the keys matter, because executeCommands
        // ignores the values.
        String[] scriptsToBeExecutedArr = scriptsToBeExecuted.split(","); 
        String scriptName;
        int len = scriptsToBeExecutedArr.length;
        for (int i=0; i<len; i++) {
            scriptName = scriptsToBeExecutedArr[i];
            //disk.vbs entries carry arguments after ':'
            if (scriptName.startsWith("disk.vbs")) {
                // A "disk.vbs:..." entry keeps only the name; getArgs rebuilds the drive list from
                // settings when the script runs alone.
                String sNameWithArgs[] = scriptName.split(":");
                scriptName = sNameWithArgs[0];
            }
            listOfCmds.put(scriptName, new Vector());
        }
        // Re-enters the per-script path with the same properties, and exceptions reach the caller.
        return doAndGetResult(objProps, listOfCmds);
    }
    
    /**
     * Gives every listed name, exactly as written (including any ":" suffix), an empty Vector. It
     * stores the first "Error # Common: " line, rewritten to "Error # ", as "ErrorMsg"; for
     * example, "Error # Common: Access denied" becomes "Error # Access denied".
     */
    public Hashtable returnEmptyOutputsWithError(String scriptsToBeExecuted, String resultStr) {
        Hashtable h = new Hashtable();
       try {
           String[] scriptsToBeExecutedArr = scriptsToBeExecuted.split(",");
           int len = scriptsToBeExecutedArr.length;
           for (int i=0; i<len; i++) {
                h.put(scriptsToBeExecutedArr[i], new Vector()); 
           }

           StringTokenizer st = new StringTokenizer(resultStr, "\n");
           String lineFromOutput;
           while (st.hasMoreTokens()) {
               lineFromOutput = st.nextToken().trim();
               if (lineFromOutput.startsWith("Error # Common:")) {
                   lineFromOutput = lineFromOutput.replaceAll("Error # Common: ", "Error # ");
                   h.put("ErrorMsg", lineFromOutput);
                   break;
               }
           }
       }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return h;
    }
    
    /**
     * Decides whether to re-run the empty scripts one at a time. The global default is replaced by
     * a valid WMI_Script_ReExecute setting for the resource, with a missing RESOURCEID read as 0
     * and any type containing "Windows" read as "Windows". Any exception, such as a non-Integer
     * TIMEOUT, is printed and ht is returned as it stands.
     */
    public Hashtable resendScripts(Properties objProps, ArrayList emptyOutputCommands, Hashtable ht, int errcount, int scriptsCount) {
        try {
            String hostName = objProps.getProperty("targetAddress");
            String userName = objProps.getProperty("userName");
            String passWord = objProps.getProperty("password");
            Integer timeout = (Integer) objProps.get("TIMEOUT");
            if (timeout == null) {
                timeout = 180;
            }
            String resend = Constants.resendVbScripts;
            String resourceId = objProps.get("RESOURCEID") == null ? "0" : String.valueOf(objProps.get("RESOURCEID"));
            String osType = objProps.getProperty("resourceType");
            if (SecurityUtil.isValid(osType) && osType.indexOf("Windows") != -1) {
                osType = "Windows";
            }
            String reExecute = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.parseLong(resourceId), osType, "WMI_Script_ReExecute");
            resend = SecurityUtil.isValid(reExecute) ? reExecute : resend;
            AMLog.serverOut("HOSTRESOURCE:VBSCRIPT COMBINED_EXECUTION: resourcename::::" + hostName + "       Empty Output Commands::::::" + emptyOutputCommands + "    resend: " + resend);
            if (resend != null && resend.equalsIgnoreCase("true")) {
                // Each re-run is a separate cscript run of the single script with empty base
                // arguments, so no kerberos status is passed on these re-runs.
                reSendEmptyOutputCommands(hostName, userName, passWord, emptyOutputCommands, ht, errcount, scriptsCount, timeout, new Vector());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ht;
    }
}
