/*
 * Runs PowerShell scripts from conf/application/scripts/powershell against a remote Windows host
 * and turns their output into text with marker lines. checkAuthenticationPowershell runs the
 * connectivity script through getPSOutputWithPb and maps the leading code it prints into pass or
 * fail properties. The two shorter getPSOutputWithPb overloads both delegate to the seven-argument
 * one, which hands the command to ProcessBuilderUtil. getPSOutput starts the process itself and
 * watches it through a RuntimeProcessStreamReader. When both user name and password are set, each
 * path puts a "*****" placeholder in the command line and passes the real password in an
 * environment variable named host##username; collected errors are appended inside
 * <--ErrorStarts--> and <--ErrorEnds-->.
 */
package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.WMIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PowershellUtil {

  /**
   * Prepares a value for use inside a single-quoted PowerShell string that is itself
   * part of a double-quoted command line argument.
   */
  private static String quotePSLiteral(String value) {
    // String.valueOf turns a null argument into the text "null", so callers passing a null user
    // name get that literal rather than an exception.
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length() + 8);
    // Counts the backslashes just before the current character, because Windows command-line
    // parsing only treats backslashes specially when a double quote follows them.
    int backslashes = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') {
        backslashes++;
        sb.append(c);
        continue;
      }
      // Backslashes before a double quote are doubled and the quote is escaped, so a\"b becomes
      // a\\\"b: the one backslash already copied, one more, then \".
      if (c == '"') {
        for (int k = 0; k < backslashes; k++) {
          sb.append('\\');
        }
        sb.append("\\\"");
      } else if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
        sb.append(c).append(c);
      } else {
        sb.append(c);
      }
      // Any character other than a backslash ends the run, so only backslashes directly before a
      // quote are doubled.
      backslashes = 0;
    }
    return sb.toString();
  }

  /**
   * Returns availability ("0" up, "1" down), authentication (the localized "passed" or "failed"),
   * error and HealthErrMsg. Only the ping check below can set availability to "1".
   */
  public static Properties checkAuthenticationPowershell(Properties props) {
    String resId = props.getProperty("resourceid");
    Properties authresult = new Properties();
    String availability = "0";
    String availmess = FormatUtil.getString("Authentication Passed");
    String healthErrMsg = "";
    String authentication = FormatUtil.getString("passed");
    String fileName = "TestConnectivity.ps1";
    // Connectivity mode joins the first cell of every non-empty record with no separator, so the
    // script's output arrives as one string such as "2 5.1": a code, a space, then the PowerShell
    // version. No extra arguments are passed and the call is limited to 300.
    String credtest = getPSOutputWithPb(props, fileName, Boolean.valueOf(true), null, null, 300);
    // The connection-failure text comes from the script itself and is checked before any parsing,
    // since it would not parse as a number.
    if (credtest.contains("Error: Test connection with remote server failed.")) {
      availmess = FormatUtil.getString("am.powershell.pserror.common");
      healthErrMsg = FormatUtil.getString("am.powershell.pserror.common.health.msg");

      AMLog.debug("PowershellUtil :: checkAuthenticationPowershell Failed for Hostname :: " + props
          .getProperty("HostName") + " ResourceID :: " + resId + " :: Exception ::" + credtest);

      authentication = FormatUtil.getString("failed");
    } else {

      String version = null;
      try {
        // Output with no space throws ArrayIndexOutOfBoundsException and a non-numeric first word,
        // including an empty result, throws NumberFormatException; both land in the catch and
        // count as a failure.
        int errcode = Integer.parseInt(credtest.split(" ")[0]);
        version = credtest.split(" ")[1];
        // Only codes 0, 1 and 5 fail, each with its own message; any other number, e.g. "2 5.1",
        // leaves the "passed" defaults untouched.
        if (errcode == 0) {
          authentication = FormatUtil.getString("failed");
          availmess = FormatUtil.getString("am.powershell.pserrormsg");
          healthErrMsg = FormatUtil.getString("am.powershell.pserrormsg.health.msg");
        } else if (errcode == 1) {
          authentication = FormatUtil.getString("failed");
          availmess = FormatUtil.getString("am.powershell.psErrorOne");
          healthErrMsg = FormatUtil.getString("am.powershell.psErrorOne.health.msg");
        } else if (errcode == 5) {
          authentication = FormatUtil.getString("failed");
          availmess = FormatUtil.getString("am.powershell.psErrorFive");
          healthErrMsg = FormatUtil.getString("am.powershell.psErrorFive.health.msg");
        }
        AMLog.debug(
            "PowershellUtil :: Hostname :: " + props.getProperty("HostName") + " ResourceId :: " + resId +
                " :: PowerShell Version Installed on server :: " + version);
      } catch (Exception e) {
        authentication = FormatUtil.getString("failed");
        availmess = FormatUtil.getString("am.powershell.pserror.common");
        healthErrMsg = FormatUtil.getString("am.powershell.pserror.common.health.msg");
        e.printStackTrace();
      }
    }
    // Comparing against the localized "failed" works because authentication was set from the same
    // FormatUtil.getString call.
    if ((FormatUtil.getString("failed").equals(authentication))) {
      // After a failed login the host is also checked for reachability, and an unreachable host
      // replaces the login message with a ping-failed message naming the host.
      if (!WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"),
          props.getProperty("resourceid"))) {
        availability = "1";
        availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed",
            new String[] { props.getProperty("HostName") });
      }
    }
    authresult.setProperty("availability", availability);
    authresult.setProperty("authentication", authentication);
    authresult.setProperty("error", availmess);
    authresult.setProperty("HealthErrMsg", healthErrMsg);
    AMLog.debug("PowershellUtil :: ResourceId :: " + resId + " :: checkAuthenticationPowershell :: " +
        authresult);
    return authresult;
  }

  /**
   * Wraps the single optional argument in a one-element list; a null arg gives an empty list, so
   * the script receives no extra arguments. The boolean flag is not read here.
   */
  public static String getPSOutputWithPb(
      Properties props, String filename, Boolean isConnectivityTest,
      String arg, boolean convertStringArgToList,
      String scalarOrTabular, int timeout) {
    ArrayList<String> psArgs = new ArrayList<>();
    if (arg != null) {
      psArgs.add(arg);
    }
    // The empty format string selects the default CSV parsing in the main overload.
    return getPSOutputWithPb(props, filename, isConnectivityTest, psArgs, scalarOrTabular, timeout, "");
  }

  public static String getPSOutputWithPb(
      Properties props, String filename,
      Boolean isConnectivityTest, ArrayList<String> psArgs,
      String scalarOrTabular, int timeout) {
    return getPSOutputWithPb(props, filename, isConnectivityTest, psArgs, scalarOrTabular, timeout, "");
  }

  /**
   * Builds the command, runs it through ProcessBuilderUtil and renders the result by mode.
   * unProcessedDataFormat containing "OutputBuff" returns the raw output buffer, "OutputfromCSV"
   * stores the records in props, and otherwise scalarOrTabular picks the text layout. Any
   * exception gives "" instead of error markers.
   */
  public static String getPSOutputWithPb(
      Properties props, String filename,
      Boolean isConnectivityTest, ArrayList<String> psArgs,
      String scalarOrTabular, int timeout, String unProcessedDataFormat) {
    String output = null;
    String host = props.getProperty("HostName");
    String username = props.getProperty("UserName");
    String password = props.getProperty("Password");
    try {

      StringBuilder toreturn = new StringBuilder();
      String scriptExecute = "";

      // The path is relative, so the script is resolved against the process working directory
      // before its absolute path goes into the command.
      String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" +
          File.separator + "powershell" + File.separator + filename;
      java.io.File psFile = new File(psFilePath);
      String scriptDir = psFile.getAbsolutePath();
      List<String> scriptArgs = new ArrayList<>();

      scriptArgs.add("-ExecutionPolicy");
      scriptArgs.add("Bypass");
      scriptArgs.add("-NoLogo");
      scriptArgs.add("-NonInteractive");
      scriptArgs.add("-NoProfile");
      scriptArgs.add("-WindowStyle");
      scriptArgs.add("Hidden");
      // The script call is wrapped in "&{& ... }" so PowerShell runs it as a script block; this
      // opening token and the closing "}\"" must stay paired.
      scriptArgs.add("\"&{&");
      scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
      scriptArgs.add(WMIUtil.escapePSArgs(host));
      // With both credentials present the script gets the user name and a placeholder, never the
      // password itself.
      if (username != null && username.length() > 0 && password != null && password.length() > 0) {
        scriptArgs.add(WMIUtil.escapePSArgs(username));
        scriptArgs.add(WMIUtil.escapePSArgs("*****"));
      } else if ("".equals(username) && "".equals(password)) {
        scriptArgs.add(WMIUtil.escapePSArgs(""));
        scriptArgs.add(WMIUtil.escapePSArgs(""));
      }
      if (psArgs != null && psArgs.size() > 0) {
        scriptArgs.addAll(psArgs);
      }
      scriptArgs.add("}\"");

      // The password is handed to the script through the environment, not the command line
      Map<String, String> env = new HashMap<>();
      if (username != null && username.length() > 0 && password != null && password.length() > 0) {
        // The variable name pairs host and user with "##", e.g. host srv01 and user admin give
        // srv01##admin.
        String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
        env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
        String additionalPwdKey = props.getProperty("AdditionalPwdKey");
        String additionalPwdValue = props.getProperty("AdditionalPwdValue");
        // The extra key and value are only added together with the main password, and only when
        // both are non-empty.
        if (additionalPwdKey != null && additionalPwdKey.length() > 0 && additionalPwdValue != null && additionalPwdValue.length() > 0) {
          env.put(additionalPwdKey, additionalPwdValue);
        }
      }
      // Wrapping arguments that contain spaces in double quotes is applied only to this joined
      // string, which is used for the log line and as the base command string; the process itself
      // is built from scriptArgs.
      StringBuilder scriptToExecute = new StringBuilder();
      for (String eachArg : scriptArgs) {
        if (eachArg.contains(" ")) {
          eachArg = "\"" + eachArg + "\"";
        }
        scriptToExecute.append(" ").append(eachArg);
      }
      scriptExecute = ProcessBuilderUtil.POWERSHELL_PATH + (scriptToExecute.toString());

      AMLog.info("PowershellUtil :: getPSOutputWithPb() :: going to execute :: " + filename + " :: Host :: " + host + " :: ScriptExecutionCmd :: " + scriptExecute);
      StringBuilder errorFromOutput = new StringBuilder();

      // The process is built from the unquoted scriptArgs list plus the environment map holding
      // the password.
      ProcessBuilderUtil pbu = new ProcessBuilderUtil(ProcessBuilderUtil.POWERSHELL_PATH, scriptArgs, env, timeout);
      pbu.setHost(host);
      pbu.setIsPowershell(true);
      pbu.setStickToGivenTimeout(false);
      pbu.setResourceID(props.getProperty("resourceid"));
      //Logic to parse the data from CSV (Comma separated strings)
      if (!unProcessedDataFormat.contains("OutputBuff")) {
        // Without CSV mode only the raw output buffer is filled, which is what the "OutputBuff"
        // format reads back.
        pbu.setCSVFormat(true);
      }
        // With this global setting the command is rebuilt as one string with every value
        // single-quoted through quotePSLiteral and passed to setScript.
        if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
            // The placeholder is used whenever the environment carries the password; with an empty
            // environment the plain password value, normally empty, is quoted into the command.
            String cmdPassword = env.isEmpty() ? password : "*****";
            if (psArgs != null && psArgs.size() > 0) {
                // Each list argument is quoted separately: the loop closes the previous value and
                // opens the next with "' '", and the final "'}\"" closes the last value and the
                // script block.
                scriptExecute = ProcessBuilderUtil.POWERSHELL_PATH + " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(scriptDir) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' '" + quotePSLiteral(cmdPassword);
                for (int i = 0; i < psArgs.size(); i++) {
                    scriptExecute += "' '" + quotePSLiteral(psArgs.get(i));
                }
                scriptExecute = scriptExecute + "'}\"";
            } else {
                scriptExecute = ProcessBuilderUtil.POWERSHELL_PATH + " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(scriptDir) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' '" + quotePSLiteral(cmdPassword) + "'}\"";
            }
            pbu.setScript(scriptExecute);
        }
      if (pbu.runProcess()) {
        // The raw buffer is used only when it is non-null; a null buffer falls through to the CSV
        // branches.
        if (unProcessedDataFormat.contains("OutputBuff") && pbu.getOutputBuff() != null) {
          toreturn.append(pbu.getOutputBuff().toString());
        } else if (unProcessedDataFormat.contains("OutputfromCSV")) {
          // The records themselves are stored under "Raw CSV Output" and the returned string then
          // holds only the error markers, if any.
          props.put("Raw CSV Output", pbu.getOutputfromCSV());
        } else {
          List<String[]> Allrecords = pbu.getOutputfromCSV();
          if (Allrecords != null) {
            // Records with an empty first cell are skipped; connectivity tests concatenate first
            // cells with no separator, while scalar mode puts each on its own line.
            if ("scalar".equalsIgnoreCase(scalarOrTabular) || isConnectivityTest) {
              for (String[] line : Allrecords) {
                if (!line[0].equals("")) {
                  if (isConnectivityTest) {
                    toreturn.append(line[0]);
                  } else {
                    toreturn.append(line[0] + "\n");
                  }
                }
              }
            } else if ("tabular".equalsIgnoreCase(scalarOrTabular)) {
              String matchTableStartEnd = "";
              for (String[] line : Allrecords) {
                if (line.length != 0) {
                  // List.toString gives "[a, b]", so removing brackets and ", " yields "a,b";
                  // brackets or ", " inside a cell's own text are changed the same way.
                  String lineStr = Arrays.asList(line).toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
                  // Repeating is needed because replaceAll does not rescan its own output: "|||"
                  // becomes "| - ||" on the first pass and "| - | - |" on the second.
                  while (lineStr.indexOf("||") != -1) {
                    lineStr = lineStr.replaceAll("\\|\\|", "| - |");
                  }

                  // A line carrying "starts-->" opens a table named by the rest of the line, and
                  // an "ends-->" line with the same name closes it, leaving only the last unclosed
                  // table tracked.
                  if (lineStr.contains("starts-->")) {
                    matchTableStartEnd = lineStr.replace("starts-->", "");
                  }
                  if (lineStr.contains("ends-->")) {
                    if (lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                      matchTableStartEnd = "";
                    }
                  }
                  // Error lines are turned into descriptions by PowershellErrorHandler and
                  // collected separately instead of being output.
                  if (lineStr.contains("<--ErrorStarts-->")) {
                    errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append("\n");
                  } else if (lineStr.contains("<--") || lineStr.contains("|")) {
                    toreturn.append(lineStr + "\n");
                  }
                }
              }
              // A table that started but never ended is closed here so readers of the output
              // always see a matching end marker; tabular mode adds no trailing newline.
              if (!"".equals(matchTableStartEnd)) {
                toreturn.append(matchTableStartEnd + "ends-->");
              }
            } else {
              // The default layout keeps every non-empty record, joins error descriptions with "."
              // instead of newlines, and ends an auto-closed table with a newline.
              String matchTableStartEnd = "";
              for (String[] line : Allrecords) {
                if (line.length != 0) {
                  String lineStr = Arrays.asList(line).toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
                  while (lineStr.indexOf("||") != -1) {
                    lineStr = lineStr.replaceAll("\\|\\|", "| - |");
                  }
                  if (lineStr.contains("starts-->")) {
                    matchTableStartEnd = lineStr.replace("starts-->", "");
                  }
                  if (lineStr.contains("ends-->")) {
                    if (lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                      matchTableStartEnd = "";
                    }
                  }
                  if (lineStr.contains("<--ErrorStarts-->")) {
                    errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append(".");
                  } else {
                    toreturn.append(lineStr + "\n");
                  }
                }
              }
              if (!"".equals(matchTableStartEnd)) {
                toreturn.append(matchTableStartEnd + "ends-->\n");
              }
            }
          } else {
            AMLog.debug("PowershellUtil :: getPSOutputWithPb() :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: No data from script output :: Error :: " + pbu.getErrorMsg());
          }
        }

        // Errors reported by ProcessBuilderUtil are added after the output ones, so output errors
        // come first in the combined message.
        if (pbu.getErrorMsg() != null) {
          errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(pbu.getErrorMsg()));
        }

        if (pbu.getErrorBuff() != null && pbu.getErrorBuff().length() > 0) {
          String errorBuff = PowershellErrorHandler.getErrorDescriptionSolution(pbu.getErrorBuff().toString());
          // The error-stream description is skipped if the same text was already collected, so an
          // error seen in both streams appears once.
          if (errorFromOutput.indexOf(errorBuff) == -1) {
            errorFromOutput.append(errorBuff);
          }
        }
      } else {
        // A failed run yields only the error block, built from the "Script Execution Failed"
        // description.
        errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution("Script Execution Failed"));
        AMLog.debug("PowershellUtil :: getPSOutputWithPb() :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: Script Execution Failed :: Error :: " + pbu.getErrorMsg());
      }
      if (errorFromOutput.length() > 0) {
        // All errors go into one block at the end, after any table output.
        toreturn.append("<--ErrorStarts-->").append(errorFromOutput).append("<--ErrorEnds-->");
      }
      output = toreturn.toString();
    } catch (Exception ex) {
      AMLog.debug("PowershellUtil :: getPSOutputWithPb() :: Exception occurred during Powershell DataCollection :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: Exception :: " + ex.getMessage());
      ex.printStackTrace();
      output = "";
    }
    return output;
  }

  /**
   * Older entry point that starts the process directly and reads its output through
   * RuntimeProcessStreamReader; psArgs is one preformatted string appended to the command without
   * quoting. Parsing of the records matches the default path of getPSOutputWithPb.
   */
  public static String getPSOutput(
      Properties props, String filename,
      Boolean isConnectivityTest,
      String psArgs, String scalarOrTabular, int timeout) {
    String output = null;
    String host = props.getProperty("HostName");
    String username = props.getProperty("UserName");
    String password = props.getProperty("Password");
    try {

      StringBuilder toreturn = new StringBuilder();
      String scriptExecute = "";
      String scriptToExecuteLogging = "";

      Process proc = null;

      String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" +
          File.separator + "powershell" + File.separator + filename;
      java.io.File psFile = new File(psFilePath);

      if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
        Runtime runtime = Runtime.getRuntime();
        boolean hasCredentials = username != null && username.length() > 0 && password != null && password.length() > 0;
        // Without credentials the raw password value is quoted in, which is empty or becomes the
        // text "null".
        String cmdPassword = hasCredentials ? "*****" : password;
        // Runtime.exec with an environment array gives the child only those entries, so the
        // current environment is copied first and the password entries are added on top.
        Map<String, String> runtimeEnv = new HashMap<>(System.getenv());
        if (hasCredentials) {
          runtimeEnv.put(WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username), WMIUtil.removeTrailingQuotes(password));
          String additionalPwdKey = props.getProperty("AdditionalPwdKey");
          String additionalPwdValue = props.getProperty("AdditionalPwdValue");
          if (additionalPwdKey != null && additionalPwdKey.length() > 0 && additionalPwdValue != null && additionalPwdValue.length() > 0) {
            runtimeEnv.put(additionalPwdKey, additionalPwdValue);
          }
        }
        if (psArgs != null) {
          scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(psFile.getAbsolutePath()) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' '" + quotePSLiteral(cmdPassword) + "' " + psArgs + "}\"";
          // This second command masks the password as XXXXX and is used only for logging.
          scriptToExecuteLogging = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(psFile.getAbsolutePath()) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' 'XXXXX' " + psArgs + "}\"";
        } else {
          scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(psFile.getAbsolutePath()) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' '" + quotePSLiteral(cmdPassword) + "'}\"";
          scriptToExecuteLogging = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "\"&{&'" + quotePSLiteral(psFile.getAbsolutePath()) + "' '" + quotePSLiteral(host) + "' '" + quotePSLiteral(username) + "' 'XXXXX'}\"";
        }

        List<String> envp = new ArrayList<>();
        for (Map.Entry<String, String> e : runtimeEnv.entrySet()) {
          envp.add(e.getKey() + "=" + e.getValue());
        }
        proc = runtime.exec(scriptExecute, envp.toArray(new String[0]));
      } else {
        String scriptDir = psFile.getAbsolutePath();
        List<String> scriptArgs = new ArrayList<>();

        // Here the PowerShell path is the first list element because ProcessBuilder takes the
        // program and its arguments as one list.
        scriptArgs.add(ProcessBuilderUtil.POWERSHELL_PATH);
        scriptArgs.add("-ExecutionPolicy");
        scriptArgs.add("Bypass");
        scriptArgs.add("-NoLogo");
        scriptArgs.add("-NonInteractive");
        scriptArgs.add("-NoProfile");
        scriptArgs.add("-WindowStyle");
        scriptArgs.add("Hidden");
        scriptArgs.add("\"&{&");
        scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
        scriptArgs.add(WMIUtil.escapePSArgs(host));
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
          scriptArgs.add(WMIUtil.escapePSArgs(username));
          scriptArgs.add(WMIUtil.escapePSArgs("*****"));
        } else if ("".equals(username) && "".equals(password)) {
          scriptArgs.add(WMIUtil.escapePSArgs(""));
          scriptArgs.add(WMIUtil.escapePSArgs(""));
        }
        // The whole psArgs string is passed as one argument, unlike the per-item list in
        // getPSOutputWithPb.
        if (psArgs != null) {
          scriptArgs.add(psArgs);
        }
        scriptArgs.add("}\"");

        ProcessBuilder pb = new ProcessBuilder(scriptArgs);
        // ProcessBuilder.environment starts as a copy of this process's environment, so only the
        // password entries need adding.
        Map<String, String> env = pb.environment();
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
          String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
          env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
          String additionalPwdKey = props.getProperty("AdditionalPwdKey");
          String additionalPwdValue = props.getProperty("AdditionalPwdValue");
          if (additionalPwdKey != null && additionalPwdKey.length() > 0 && additionalPwdValue != null && additionalPwdValue.length() > 0) {
            env.put(additionalPwdKey, additionalPwdValue);
          }
        }

        // The joined string is passed to the reader thread and logged; it contains the
        // placeholder, not the password.
        StringBuilder scriptToExecute = new StringBuilder();
        for (int i = 0; i < scriptArgs.size(); i++) {
          scriptToExecute.append(scriptArgs.get(i)).append(" ");
        }

        scriptExecute = scriptToExecute.toString();
        scriptToExecuteLogging = scriptExecute;
        proc = pb.start();
      }

      AMLog.info("PowershellUtil :: going to execute :: " + filename + " :: Host :: " + host + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
      StringBuilder errorFromOutput = new StringBuilder();

      // The reader thread collects the process output as CSV records and sets finished when done.
      RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptExecute, proc, timeout, true, "inputstream", true);

      readerThread.start();

      while (!readerThread.finished) {
        try {
          // With timeout -1 the loop neither sleeps nor checks for a timeout; it only waits for
          // the reader to finish.
          if (timeout != -1) {
            Thread.sleep(100L);
            // On timeout the reader and process are stopped and the loop exits; whatever records
            // were already read are still parsed below, followed by the timeout error.
            if (readerThread.isTimeoutExceeded()) {
              errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution("<--ErrorStarts-->Error: Timeout Exceeded<--ErrorEnds-->"));
              readerThread.killProcess();
              readerThread.intr();
              proc.destroy();
              AMLog.debug("PowershellUtil :: Powershell Script Execution Timed Out :: " + filename + " :: Host :: " + host + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
              break;
            }
          }
        } //Checking for Timeout condition
        catch (Exception ex) {
          AMLog.debug("PowershellUtil :: getPSOutput() :: Exception occurred during Powershell DataCollection -> Timeout Checking :: RESOURCEID :: " + props.getProperty("resourceid") + " :: Exception :: " + ex.getMessage() + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
          ex.printStackTrace();
        }
      }

      // With no records the result is empty apart from any timeout error block.
      if (readerThread.outputfromCSV != null) {
        //Logic to parse the data from CSV (Comma separated strings)
        List<String[]> Allrecords = readerThread.outputfromCSV;
        if ("scalar".equalsIgnoreCase(scalarOrTabular) || isConnectivityTest) {
          for (String[] line : Allrecords) {
            if (!line[0].equals("")) {
              if (isConnectivityTest) {
                toreturn.append(line[0]);
              } else {
                toreturn.append(line[0] + "\n");
              }
            }
          }
        } else if ("tabular".equalsIgnoreCase(scalarOrTabular)) {
          String matchTableStartEnd = "";
          for (String[] line : Allrecords) {
            if (line.length != 0) {
              String lineStr = Arrays.asList(line).toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
              while (lineStr.indexOf("||") != -1) {
                lineStr = lineStr.replaceAll("\\|\\|", "| - |");
              }

              if (lineStr.contains("starts-->")) {
                matchTableStartEnd = lineStr.replace("starts-->", "");
              }
              if (lineStr.contains("ends-->")) {
                if (lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                  matchTableStartEnd = "";
                }
              }
              if (lineStr.contains("<--ErrorStarts-->")) {
                errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append("\n");
              } else if (lineStr.contains("<--") || lineStr.contains("|")) {
                toreturn.append(lineStr + "\n");
              }
            }
          }
          if (!"".equals(matchTableStartEnd)) {
            toreturn.append(matchTableStartEnd + "ends-->");
          }
        } else {
          String matchTableStartEnd = "";
          for (String[] line : Allrecords) {
            if (line.length != 0) {
              String lineStr = Arrays.asList(line).toString().replace("[", "").replace("]", "").replaceAll(", ", ",");

              while (lineStr.indexOf("||") != -1) {
                lineStr = lineStr.replaceAll("\\|\\|", "| - |");
              }
              if (lineStr.contains("starts-->")) {
                matchTableStartEnd = lineStr.replace("starts-->", "");
              }
              if (lineStr.contains("ends-->")) {
                if (lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                  matchTableStartEnd = "";
                }
              }
              if (lineStr.contains("<--ErrorStarts-->")) {
                errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append(".");
              } else {
                toreturn.append(lineStr + "\n");
              }
            }
          }
          if (!"".equals(matchTableStartEnd)) {
            toreturn.append(matchTableStartEnd + "ends-->\n");
          }
        }
      }

      // Errors are wrapped in a single block appended after the parsed output, as in
      // getPSOutputWithPb.
      if (errorFromOutput.length() > 0) {
        toreturn.append("<--ErrorStarts-->").append(errorFromOutput).append("<--ErrorEnds-->");
      }
      output = toreturn.toString();

    } catch (java.lang.IllegalArgumentException ex) {
      // ProcessBuilder throws IllegalArgumentException when an environment entry is not accepted
      // by the platform, which this message reports; the method then returns "".
      AMLog.debug("PowershellUtil :: getPSOutput() :: Exception occurred during Powershell DataCollection :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: Exception :: java.lang.IllegalArgumentException: Invalid environment variable value");
      Thread.dumpStack();
      output = "";
    } catch (Exception ex) {
      AMLog.debug("PowershellUtil :: getPSOutput() :: Exception occurred during Powershell DataCollection :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: Exception :: " + ex.getMessage());
      ex.printStackTrace();
      output = "";
    }
    return output;
  }
}
