/*
 * Runs self-help diagnostic commands for a monitor over an already-open CLI session and reports
 * each command's output, exit code and timing as JSON. getCliCommandOutput picks a command for
 * each requested metric, from the monitor type's metric properties or else from the host-resource
 * category commands. It wraps the command in echoed start and end markers plus an exit-code echo,
 * then hands the list to getCommandOutput. getCommandOutput sends each command synchronously,
 * splits the reply into lines, cuts out the text between the markers with getProperOutputOfCommand
 * and reads the exit code from the trailing exit_code line. The session is closed at the end of
 * getCliCommandOutput, so it serves a single call.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfHelpSSHTelnetUtil {
    /**
     * Shared by all instances; it is set once when the class loads and stays null if
     * HostResourceUtil.getInstance throws.
     */
    static HostResourceUtil hrUtil = null;

    static {
        try {
            hrUtil = HostResourceUtil.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To fetch the CLI command execution output
     *
     * @param resourceProperties Resource Properties
     * @param cliSession         CLI Session to execute the command
     * @param metrics            List of metrics to execute
     * @param monitortype        Monitor type
     * @return JSONObject of command output
     */
    public JSONObject getCliCommandOutput(Properties resourceProperties, CLISession cliSession, String[] metrics, String monitortype) {

        // Metric properties for this monitor type, keyed by metric name. An invalid map, as judged
        // by SecurityUtil.isValidMap, means nothing can be run, so an empty JSON object is
        // returned before any command is sent.
        TreeMap<String, Properties> metricVsProps = SelfHelpToolsUtil.getResourcesvsMetricsProp().get(monitortype);
        if(!SecurityUtil.isValidMap(metricVsProps)){
            return new JSONObject();
        }
        // Fallback commands keyed by category name, used when a metric has no Command property of
        // its own.
        Properties categoryIDVsCommand = hrUtil.getCategoryIdVsCmdForOs(monitortype);
        String exit_command = ";echo exit_code=$?";
        List<CLICommandExecutionResult> cliCommandExecutionResults = new ArrayList<CLICommandExecutionResult>();
        // Holds the metric name for each queued command at the same index, so the i-th result
        // below can be keyed by its metric. Metrics with no properties or no command are left out
        // of both lists.
        List<String> executedMetrics = new ArrayList<String>();
        for (String metric : metrics) {
            Properties metricProp = metricVsProps.get(metric);
            if (metricProp != null) {
                String category_name = metricProp.getProperty("CATEGORY_NAME");
                String command = metricProp.getProperty("Command");
                if (command == null || command.equals("")) {
                    command = categoryIDVsCommand.getProperty(category_name);
                }
                if (command != null && !command.equals("")) {
                    // Commands that already carry CMD_OP markers are sent as they are; others are
                    // wrapped so their output can be found in the session reply.
                    if (command.indexOf("CMD_OP") == -1) {
                        command = appendStartEndTokenToCommands(command);
                    }
                    // Splices the exit-code echo in before the last semicolon, or at the end if
                    // there is none. The wrapped command echo CUST_CMD_OP_ST;df -k;echo
                    // CUST_CMD_OP_END becomes echo CUST_CMD_OP_ST;df -k;echo exit_code=$?;echo
                    // CUST_CMD_OP_END, so the exit status of df is printed inside the markers,
                    // just before the end marker.
                    int lastIndex = command.indexOf(";") !=-1 ? command.lastIndexOf(";") : command.length();
                    command = command.substring(0, lastIndex) + exit_command + command.substring(lastIndex);
                    CLICommandExecutionResult cliCommandExecutionResult = new CLICommandExecutionResult(command);
                    cliCommandExecutionResults.add(cliCommandExecutionResult);
                    executedMetrics.add(metric);
                }
            }
        }

        //command result in the same order as in the cliCommandExecutionResults list. So, we don't need to get full command again
        JSONObject outputJson= new JSONObject();
        try {
            Date startDate = new Date();
            List<CLICommandExecutionResult> commandOutput = getCommandOutput(resourceProperties, cliSession, cliCommandExecutionResults);
            Date endDate = new Date();
            JSONArray outputJsonArray = new JSONArray();
            for (int i = 0; i < commandOutput.size(); i++) {
                CLICommandExecutionResult result = commandOutput.get(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("command", result.getCommand());
                resultJson.put("exitCode", result.getExitCode());
                resultJson.put("executionTimeMs", result.getExecutionTimeMs());
                // Only an exit code of exactly 0 counts as Passed; any other value, including -1
                // from a missing exit_code line, is Failed.
                resultJson.put("Result", result.getExitCode() == 0 ? "Passed" : "Failed");
                JSONArray outputLinesArray = new JSONArray();
                if (result.getOutputLines() != null) {
                    for (String line : result.getOutputLines()) {
                        outputLinesArray.put(line);
                    }
                }
                resultJson.put("outputLines", outputLinesArray);
                if (result.getErrorMessage() != null && !result.getErrorMessage().equalsIgnoreCase("")) {
                    resultJson.put("errorMessage", result.getErrorMessage());
                }
                outputJson.put(executedMetrics.get(i), resultJson);
            }
            // These times cover the whole batch of commands; the time for each single command is
            // stored under executionTimeMs.
            outputJson.put("StartDate",startDate);
            outputJson.put("EndDate",endDate);
            outputJson.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");
        } catch (Exception e) {
            try {
                outputJson.put("error", e.getMessage());
            }
            catch (Exception jsonException) {
                e.printStackTrace();
            }
        }
        finally {
            // The session is closed here whatever happened, so callers must not reuse it after
            // this method returns.
            try {
                if (cliSession != null) {
                    AMLog.debug("SelfHelpSSHTelnetUtil : getCliCommandOutput : Closing the clisession");
                    cliSession.close();
                }
            } catch (Exception e) {
                AMLog.debug("Exception while closing the clisession: " +e.getMessage());
            }
        }
        return outputJson;
    }

    /**
     * To get Proper Output of command which is between the _CMD_OP_ST and _CMD_OP_END markers
     *
     * @param output
     * @param keyCommand
     * @return List<String> output of command
     */
    public static List<String> getProperOutputOfCommand(List<String> output, String keyCommand) {
        // Null or empty input is returned unchanged.
        if (output != null && output.size() != 0) {
            List<String> returnList = null;
            int fromIndex = -1;
            int toIndex = -1;
            String categoryStart = "";
            String categoryEnd = "";
            try {
                // Every line is scanned, so if markers repeat, the last start marker and the last
                // end marker win. The key is the text from keyCommand up to the marker: the line
                // CUST_CMD_OP_ST with keyCommand CUST gives CUST. If a marker line does not
                // contain keyCommand, substring throws and the method returns null.
                for (int i = 0; i < output.size(); i++) {
                    String line = output.get(i);
                    if (line.endsWith("_CMD_OP_ST")) {
                        categoryStart = line.substring(line.indexOf(keyCommand), line.indexOf("_CMD_OP_ST")).trim();
                        fromIndex = i + 1;
                    } else if (line.endsWith("_CMD_OP_END")) {
                        categoryEnd = line.substring(line.indexOf(keyCommand), line.indexOf("_CMD_OP_END")).trim();
                        toIndex = i;
                    }
                }

                // Returns the lines strictly between the markers only when the start comes before
                // the end and both carry the same key, ignoring case; otherwise it returns null.
                // For the lines CUST_CMD_OP_ST, a, exit_code=0, CUST_CMD_OP_END this yields a view
                // of a and exit_code=0 that is backed by the input list.
                if ((fromIndex >= 0) && (toIndex > 0) && (fromIndex < toIndex)) {
                    if (categoryStart.equalsIgnoreCase(categoryEnd)) {
                        returnList = output.subList(fromIndex, toIndex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return returnList;
        }
        return output;
    }

    /**
     * To get the output command execution result
     *
     * @param resourceProperties Resource Properties
     * @param cliSession         CLISession to execute the commands
     * @param commandsList       List of command to be executed
     * @return List of command with the values
     */
    public List<CLICommandExecutionResult> getCommandOutput(Properties resourceProperties, CLISession cliSession, List<CLICommandExecutionResult> commandsList) {
        String errorMsg = null;
        HashMap<String, List<String>> errorMsgsforCommands = new HashMap<String, List<String>>();
        try {
            String targetAddress = resourceProperties.getProperty("targetAddress");
            // This default is what the log message shows if an exception occurs before the first
            // command reads TIMEOUT.
            int timeout = 40;
            // Worked out once from the login banner and then used as the prompt that ends every
            // reply.
            String exactPrompt = getExactPrompt(cliSession.getInitialMessage(), resourceProperties.getProperty("prompt"));
            for (CLICommandExecutionResult cliCommandObject : commandsList) {
                String command = cliCommandObject.getCommand();
                try {
                    CLIMessage climsg = new CLIMessage("");
                    climsg.setCLIPrompt(exactPrompt);
                    climsg.setData(command);
                    climsg.setPromptEcho(false);
                    climsg.setCommandEcho(false);
                    // TIMEOUT is in seconds; it is read again for each command and turned into
                    // milliseconds. A non-numeric value throws, which fails just that command.
                    timeout = Integer.parseInt(resourceProperties.getProperty("TIMEOUT", "40"));
                    climsg.setRequestTimeout(timeout * 1000);
                    long startTime = System.currentTimeMillis();
                    CLIMessage outMsg = cliSession.syncSend(climsg);
                    String output = outMsg.getData();
                    long endTime = System.currentTimeMillis();
                    long executionTimeInMilliSeconds = endTime - startTime;
                    cliCommandObject.setExecutionTimeMs(executionTimeInMilliSeconds);
                    output = removeNewLine(output);
                    List<String> outputList = convertToList(output);
                    // Only commands with both markers are parsed; for any other command no output
                    // lines or exit code are set here.
                    if (command.indexOf("_CMD_OP_ST") != -1 && command.indexOf("_CMD_OP_END") != -1) {
                        // Takes the text after the five-character echo prefix up to _CMD, for
                        // example CUST from echo CUST_CMD_OP_ST;..., so the command must start
                        // with echo and a space.
                        String keyCommand = command.substring(5, command.indexOf("_CMD"));
                        // A reply without the end marker means the command did not finish within
                        // the request, so whatever arrived is kept behind a Partial command output
                        // header line.
                        if(output.indexOf("_CMD_OP_END") == -1){
                            errorMsg = "Timed out :" + keyCommand;
                            cliCommandObject.setErrorMessage("Command execution is not completed for command : "+ command);
                            List<String> partialOutput = new ArrayList<>();
                            partialOutput.add("Partial command output");
                            partialOutput.addAll(convertToList(output));
                            cliCommandObject.setOutputLines(partialOutput);
                            cliCommandObject.setExecutionTimeMs(executionTimeInMilliSeconds);
                        }
                        else {
                            outputList = getProperOutputOfCommand(outputList, keyCommand);
                            cliCommandObject.setOutputLines(outputList);
                            if (outputList == null) {
                                if (command.indexOf("echo '") != -1 && command.indexOf(": ';") != -1) {
                                    command = command.substring(command.indexOf(";") + 1, command.lastIndexOf(";"));
                                }
                            }
                            // The last line inside the markers holds the exit code. For the lines
                            // a and exit_code=0 the status becomes 0 and only a remains. If that
                            // last line has no exit_code, the exit code is set to -1.
                            if(outputList.size()>0){
                                String  exitStatus = "-1";
                                String lastLine = outputList.get(outputList.size()-1);
                                if(lastLine.indexOf(exactPrompt)!=-1){
                                    outputList.remove(outputList.size()-1);
                                }
                                if(lastLine.indexOf("exit_code")!=-1){
                                    exitStatus = lastLine.split("=")[1];
                                    outputList.remove(outputList.size()-1);
                                }
                                cliCommandObject.setExitCode(Integer.parseInt(exitStatus));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = "Exception in getting the command output: " + e.getMessage();
                    if (errorMsg != null) {
                        cliCommandObject.setErrorMessage(errorMsg);
                    }
                    AMLog.debug("CLITelnetHandler:getCommandOutput: Host : " + targetAddress + " Time out : " + timeout + " command : " + command + " Error Message : " + e.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.debug("Exception in getting the command output: " +e.getMessage());
            e.printStackTrace();
        }
        return commandsList;
    }

    /**
     * Produces echo CUST_CMD_OP_ST;<command>;echo CUST_CMD_OP_END, whose key CUST is what
     * getCommandOutput later extracts.
     */
    private String appendStartEndTokenToCommands(String command) {
        StringBuilder buff = new StringBuilder();
        buff.append("echo").append(" ");
        buff.append("CUST_CMD_OP_ST").append(";");
        buff.append(command).append(";");
        buff.append("echo").append(" ");
        buff.append("CUST_CMD_OP_END");
        return buff.toString();
    }

    /**
     * This method returns the exact prompt . If the prompt have some special characters like smiley the login message and user entered prompt value may not match
     *
     * @param initialMsg
     * @param promptGivenByUser prompt value from UI
     * @return prompt value
     */
    private String getExactPrompt(String initialMsg, String promptGivenByUser) {
        // With no login message, the empty string is returned.
        String lastToken = "";
        if (initialMsg != null) {
            String[] lines = initialMsg.split("\n");
            lastToken = lines[lines.length - 1];
            AMLog.debug("promptGivenByUser::::" + promptGivenByUser + " lastToken from cli login message:" + lastToken + " for initialMsg : " +initialMsg);
            // When the user gave no prompt, the raw last line is returned. Otherwise the line is
            // stripped and kept only if it ends with the user's prompt: a last line user@host:~$
            // with prompt $ returns user@host:~$, while a mismatch falls back to the user's
            // prompt.
            if (promptGivenByUser == null) {
                return lastToken;
            }
            lastToken = stripSpecialCharacters(lastToken);
            if (lastToken.endsWith(promptGivenByUser)) {
                return lastToken;
            } else {
                return promptGivenByUser;
            }
        }
        return lastToken;
    }

    private String stripSpecialCharacters(String output) {
        String toreturn = "";
        try {
            // Trims first, and returns the empty string if anything throws.
            output = output.trim();
            byte[] data = output.getBytes();
            int dataLength = data.length;
            byte[] strippedData = new byte[dataLength];
            int dataCount = 0;
            for (int i = 0; i < dataLength; i++) {
                // Works on bytes in the platform default charset. It keeps printable ASCII 32 to
                // 126 plus tab, line feed and vertical tab, and drops every other byte, including
                // each byte of a multi-byte character, since those are negative as Java bytes.
                if ((data[i] < 127) && (data[i] >= 32) || (data[i] == 9) || (data[i] == 10) || (data[i] == 11)) {
                    strippedData[dataCount] = data[i];
                    dataCount++;
                }
            }
            byte[] resultData = new byte[dataCount];
            System.arraycopy(strippedData, 0, resultData, 0, dataCount);
            toreturn = new String(resultData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    private String removeNewLine(String str) {
        // Removes only one leading CR LF pair; later line breaks are handled by convertToList.
        if (str.startsWith("\r\n")) {
            str = str.substring(2);
        }
        return str;
    }

    private List<String> convertToList(String str) {
        // StringTokenizer skips empty tokens, so blank lines between consecutive line feeds are
        // lost. A trailing carriage return is cut from each line, so CR LF output splits cleanly.
        StringTokenizer st = new StringTokenizer(str, "\n");
        List<String> outputList = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String lineFromOutput = st.nextToken();
            if (lineFromOutput.length() > 0) {
                if ((lineFromOutput.charAt(lineFromOutput.length() - 1)) == '\r') {
                    lineFromOutput = lineFromOutput.substring(0, lineFromOutput.length() - 1);
                }
            }
            outputList.add(lineFromOutput);
        }
        return outputList;
    }
}
