/*
 * Runs Windows scripts on a target host and reshapes what they print: VBScript through
 * cscript.exe, PowerShell through powershell.exe. The output becomes a table, JSON, CSV rows or
 * service status codes. It also judges whether a Windows host is reachable by ping and then by TCP
 * port. Most callers go returnHash or executeWinServiceAction → executeCommands → execute, which
 * hands a ProcessBuilderUtil either a single command string or an escaped argument list, depending
 * on a global config flag. The public fields errorMessage and errorBuff carry error text between
 * methods. They are overwritten but never cleared, so a value can survive from an earlier call on
 * the same instance.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WMIUtil {
	/**
	 * Last error text from a script run. It is set by the execute variants, executeCommands and
	 * getOutputAsCSV, and read back by executeCommands and executeAndGetJSONData.
	 */
	public String errorMessage = null;
	/**
	 * Standard-error text of a script run, already passed through parseWMIErrorMessages;
	 * executeCommands copies it into its result under "ErrorBuff".
	 */
	public String errorBuff = null;

	/**
	 * True when the name resolves to the same address as InetAddress.getLocalHost() or to any
	 * loopback address; a lookup failure is printed and yields false, so an unresolvable name is
	 * treated as remote.
	 */
	public  boolean isResourceLocalHost(String resourceName)
	{
		boolean isLocal = false;
		try
		{
			isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
			if(!isLocal)
			{
				isLocal = InetAddress.getByName(resourceName).isLoopbackAddress();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isLocal;

	}	

	public HashMap returnHash(Properties props){
		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		String Command = props.getProperty("command");
		Hashtable services = new Hashtable();
		// Only the key matters, since executeCommands iterates the table's keys and ignores the
		// values.
		services.put(Command,"1");
		Hashtable runningservices = executeCommands(Hostname, Username, Password,services,new Vector(),props.getProperty("scriptfile"));
		System.out.println("RUNNINGSERVICES=="+runningservices);
		Vector OutputVector;
		StringTokenizer st;
		ArrayList Header;
		String HeaderString;
		Properties prop1 = null;
		HashMap tabledetails=new HashMap();
		String errorMessage1 = null;
		// ErrorMsg is present only when validation failed or every command hit an "Error #" line.
		if (runningservices.get("ErrorMsg") != null) {

			System.out.println("err11"+runningservices.get("ErrorMsg"));
			errorMessage1 = (String) runningservices.get("ErrorMsg");
			tabledetails.put("Error", errorMessage1);
		}
		else{
			try {
				// If the command returned fewer than three lines, for example an empty vector
				// after an "Error #" line, get(2) throws; the exception is printed and an empty
				// map is returned.
				OutputVector = (Vector) runningservices.get(Command);
				st = new StringTokenizer((String)OutputVector.get(2));
				Header = new ArrayList();
				while(st.hasMoreTokens()){
					String h = st.nextToken();
					Header.add(h);
				}
				HeaderString = (String)OutputVector.get(2);
				// The first two output lines are skipped and the key is i-2. For example, lines
				// [l0, l1, "Name State", "a\tb"] give {1={Name=a, State=b}}.
				for (int i = 3; i < OutputVector.size(); i++) {
					String element1 = (String) OutputVector.get(i);
					prop1 = convertToPropsWithTab(HeaderString,element1);
					tabledetails.put(i-2,prop1);

				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tabledetails;
	}
	/**
	 * Runs each command in the given Hashtable on the specified host, with the given user name and password.
	 * @param commands - A Hashtable whose keys are the commands to be run.
	 * @param args  - Additional arguments passed to the script.
	 * @param filename  - The name of the scriptfile to execute the vbscript.
	 * @return - A Hashtable with command names as keys and the respective output as a Vector.
	 */
	public Hashtable executeCommands(String hostName,String userName, String passWord, Hashtable commands,Vector args, String filename) {
		// A null or empty table yields a result holding only ErrorMsg, which is also stored in the
		// errorMessage field.
		if (commands == null||commands.size() == 0) {
			errorMessage = FormatUtil.getString("No Command to execute for host") + " "+ hostName;
			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		}
		// The check is on the JVM's own OS, not the target's, because cscript.exe must run
		// locally. The message wording depends only on whether NmsWrapperUtil reports a
		// distributed setup.
		String osname = System.getProperty("os.name");
		if(isResourceLocalHost(hostName)){
			userName="";
			passWord="";
			hostName="localhost";
		}
		if (! osname.startsWith("Windows") ) {
			if (NmsWrapperUtil.isDistributed()) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil
						.getString(FormatUtil
								.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
			} else {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil
						.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
			}

			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		}
		int errcount = 0;
		Hashtable commandsHash = new Hashtable();
		try {
			// Each command runs as its own script invocation. A null output is stored as an empty
			// vector and is not counted as an error.
			for (Enumeration e = commands.keys(); e.hasMoreElements();) {
				String command = (String) e.nextElement();
				String outputOfCommand = execute(hostName, userName, passWord, command, args,filename);
				Vector outputVector = null;
				if (outputOfCommand == null) {
					commandsHash.put(command, new Vector());
					continue;
				}
				// Splitting on "\n" with StringTokenizer drops empty lines, so vector positions
				// count only non-empty lines.
				StringTokenizer st = new StringTokenizer(outputOfCommand,"\n");
				outputVector = new Vector();
				while (st.hasMoreTokens()) {
					String lineFromOutput = st.nextToken();
					// The first line containing "Error #" throws away the lines collected so far
					// and stops reading that command's output. That line becomes errorMessage, and
					// the command counts as failed.
					if (lineFromOutput.indexOf("Error #")>= 0) {
						errorMessage = lineFromOutput;
						outputVector = new Vector();
						errcount++;
						break;
					}
					outputVector.add(lineFromOutput);
				}
				commandsHash.put(command, outputVector);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// errorBuff may come from this call or from an earlier one, because it is only ever
		// overwritten.
		if(errorBuff != null){
			commandsHash.put("ErrorBuff",errorBuff);
		}
		// ErrorMsg is added only when every command failed. With three commands and two failures
		// there is no ErrorMsg, and the two failed ones just map to empty vectors.
		if(errcount == commands.size()){
			commandsHash.put("ErrorMsg",errorMessage);
			return commandsHash;
		}
		return commandsHash;
	}

	/**
	 * Same pairing as the three-argument form, with no unsigned conversion of negative numbers.
	 */
	public Properties convertToPropsWithTab(String header, String row) {
		return convertToPropsWithTab(header,row,false);
	}

	/**
	 * Accepts only values in Java int range, so "4294967295" or "1.5" return false.
	 */
	public boolean isNumber(String num) {
		try {
			Integer.parseInt(num);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Pairs whitespace-separated header names with tab-separated row values by position. When the
	 * counts differ, it removes every occurrence of Caption, Description and GuestOperatingSystem
	 * from the header, even inside longer names, and recounts. With flag set, negative int values
	 * are read as unsigned 32-bit: "-1" becomes -1 + 4294967296 = 4294967295.
	 */
	public Properties convertToPropsWithTab(String header,String row,boolean flag) {
		StringTokenizer outTok = new StringTokenizer(header);
		int headers = outTok.countTokens();
		// StringTokenizer treats consecutive tabs as one delimiter, so an empty column is not
		// counted and shifts the later values left.
		StringTokenizer outTok1 = new StringTokenizer(row,"\t");
		int values = outTok1.countTokens();
		Properties p = new Properties();
		// For example, header "Caption Name" with row "x" gives 2 against 1. Removing Caption
		// leaves "Name", so the result is Name=x.
		if (headers != values) {
			if (header.indexOf("Caption") != -1) {
				header = header.replaceAll("Caption", "");
			}
			if (header.indexOf("Description") != -1) {
				header = header.replaceAll("Description", "");
				AMLog.debug("headers replaced");
			}
			if (header.indexOf("GuestOperatingSystem") != -1) {
				header = header.replaceAll("GuestOperatingSystem", "");
			}
			outTok = new StringTokenizer(header);
			outTok1 = new StringTokenizer(row,"\t");
			headers = outTok.countTokens();
			values = outTok1.countTokens();
		}
		if (headers == values) {
			for (int i = 0; i < headers; i++) {
				String temp = outTok.nextToken();
				String temp1 = outTok1.nextToken();
				if (flag) {
					if ((isNumber(temp1))) {
						long val = Integer.parseInt(temp1);
						if (val < 0) {
							// Math.pow returns a double; the compound assignment narrows the sum
							// back to long.
							val += Math.pow(2, 32);
							temp1 = val + "";
						}
					}
				}
				p.setProperty(temp, temp1);
			}
		} else if (header.indexOf("FileSize") != -1) {
			try {
				for (int i = 0; i < headers; i++) {
					String temp = outTok.nextToken();
					String temp1 = outTok1.nextToken();
					if (flag) {
						if ((isNumber(temp1))) {
							long val = Integer.parseInt(temp1);
							if (val < 0) {
								val += Math.pow(2, 32);
								temp1 = val + "";
							}
						}
					}
					p.setProperty(temp, temp1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return p;
	}
	/**
	 * Null output yields an object whose ErrorMsg is the errorMessage field or "". Otherwise the
	 * text from the first "{" to the end is parsed as JSON, dropping anything printed before it.
	 * With no brace but an "Error #" marker, the text from that marker is appended under ErrorMsg;
	 * org.json append stores it as a one-element array. A parse failure is logged, and the empty
	 * object is returned.
	 */
	public JSONObject executeAndGetJSONData(String host, String username, String password, String commandName, Vector args,String filename) throws JSONException{
		String jsonScriptData = execute(host, username, password, commandName, args, filename);
		JSONObject jsonObj = new JSONObject();
		if(jsonScriptData == null){
			jsonObj.put("ErrorMsg", errorMessage != null ? errorMessage : "");
			return jsonObj;
		}
		int index = jsonScriptData.indexOf("{"); // NO OUTPUT_LOCALIZATION
		int errIndex = jsonScriptData.indexOf("Error #"); // NO OUTPUT_LOCALIZATION
		try{
			if(index != -1){
				jsonScriptData = jsonScriptData.substring(index);
				jsonObj = new JSONObject(jsonScriptData);
			}else if(errIndex != -1){
				jsonObj.append("ErrorMsg", jsonScriptData.substring(errIndex));
			}
		}catch (Exception e) {
			AMLog.debug("Exception occured while forming JSON Object from script output ::  ", e);
		}
		return jsonObj;
	}

	/**
	 * This will run the respective commandName specified at the host specifed as the host, with the user name and password specified. 
	 * @param commandName - A String that contains the command to be run.
	 * @return - Returns the output as a String.
	 */
	public  String execute(String host, String username, String password, String commandName,Vector args, String filename) {

		// Local targets run without credentials against "localhost", so the script connects
		// locally.
		if (isResourceLocalHost(host)) {
			username = "";
			password = "";
			host = "localhost";
		}
		
		// The config flag chooses between building one cscript command line in scriptExecute and
		// building an escaped argument list in scriptArgs. Every branch below fills exactly one of
		// the two.
		Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
		
		int timeout = 300;
		String commandOutputStr = null;
		String file = null;
		// A null filename means wmiget.vbs in conf/application/scripts under webnms.rootdir.
		// filename is reassigned so the check on extra arguments below treats it as wmiget.vbs.
		// The path is wrapped in double quotes because it may contain spaces.
		if(filename == null){
			file = "\""+System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"wmiget.vbs\"";
			filename="wmiget.vbs";
		}else{
			file = "\""+System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+filename+"\"";
		}
		try{
			String scriptExecute = "";
			List<String> scriptArgs = new ArrayList<>();
			// When both user name and password are non-empty, the command line gets the
			// placeholder "*****", and the real password goes into the environment further down.
			String cmdPassword = (username != null && username.length() > 0 && password != null && password.length() > 0) ? "*****" : password;
			// There are three argument shapes: with no command, host user password; with
			// "namespace" in the command, host user password "virtual" followed by the command
			// with every "namespace" removed; otherwise host user password command.
			if ((commandName == null)) {
				if(isRuntimeInvocationMode) {
					scriptExecute = "cscript.exe //logo //T:300 "+ file + " "+ host+" \""+ username+"\""+" \""+cmdPassword+"\"";
				} else {
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:300");
					scriptArgs.add(file);
					scriptArgs.add(escapeCmdArgs(host));
					// Credentials are added only if both are non-empty or both are exactly empty.
					// Any other mix, such as a user with an empty password or nulls, omits both,
					// and later positional arguments move up two places.
					if (username != null && username.length() > 0 && password != null && password.length() > 0) {
						scriptArgs.add(escapeCmdArgs(username));
						scriptArgs.add(escapeCmdArgs("*****"));
					} else if(("").equals(username) && ("").equals(password)) {
						scriptArgs.add(escapeCmdArgs(""));
						scriptArgs.add(escapeCmdArgs(""));
					}
				}
			} else if(commandName.indexOf("namespace") != -1){
				if(isRuntimeInvocationMode) {
					// String.replace removes every occurrence, so "namespaceX" becomes "X".
					commandName = commandName.replace("namespace","");
					String arg4 = "virtual";
					scriptExecute = "cscript.exe //logo //T:300 "+ file + " "+ host+" \""+ username+"\""+" \""+cmdPassword+"\""+ " \""+ arg4+"\""+" \""+ commandName+"\"";
				} else {
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:300");
					scriptArgs.add(file);
					scriptArgs.add(escapeCmdArgs(host));
					if (username != null && username.length() > 0 && password != null && password.length() > 0) {
						scriptArgs.add(escapeCmdArgs(username));
						scriptArgs.add(escapeCmdArgs("*****"));
					} else if(("").equals(username) && ("").equals(password)) {
						scriptArgs.add(escapeCmdArgs(""));
						scriptArgs.add(escapeCmdArgs(""));
					}
					scriptArgs.add(escapeCmdArgs("virtual"));
					commandName = commandName.replace("namespace","");
					scriptArgs.add(escapeCmdArgs(commandName));
				}
			} else{
				// cscript's //T option is a limit in seconds; the same value is handed to
				// ProcessBuilderUtil.
				timeout = timeout <= 300 ? 300 : timeout;
				if(isRuntimeInvocationMode) {
					scriptExecute = "cscript.exe //logo //T:300 "+ file + " "+ host+" \""+ username+"\""+" \""+cmdPassword+"\""+" \""+commandName+"\"";
				} else {
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:"+ timeout);
					scriptArgs.add(file);
					scriptArgs.add(escapeCmdArgs(host));
					if(username != null && username.length() > 0 && password != null && password.length() > 0) {
						scriptArgs.add(escapeCmdArgs(username));
						scriptArgs.add(escapeCmdArgs("*****"));
					} else if(("").equals(username) && ("").equals(password)) {
						scriptArgs.add(escapeCmdArgs(""));
						scriptArgs.add(escapeCmdArgs(""));
					}
					scriptArgs.add(escapeCmdArgs(commandName));
				}
			}
			// For attributes.vbs and wmiget.vbs the command-line mode appends extra arguments
			// bare; for other scripts it wraps each in double quotes. List mode escapes them all
			// the same way.
			if (args != null && (((filename.equals("attributes.vbs")) || (filename.equals("wmiget.vbs"))))) {
				for (int i = 0; i < args.size(); i++) {
					if(isRuntimeInvocationMode) {
						scriptExecute = scriptExecute + " " + args.elementAt(i);
					} else {
						scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
					}
				}
			} else if (args != null) {
				for (int i = 0; i < args.size(); i++) {
					if(isRuntimeInvocationMode) {
						scriptExecute = scriptExecute + " \"" + args.elementAt(i) + "\"";
					} else {
						scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
					}
				}
			}
				
			// The real password travels in an environment variable named host##username, with one
			// surrounding double quote stripped from each part. For example, host srv1 and user
			// "admin" give the key srv1##admin. It is only set when both credentials are
			// non-empty.
			Map<String, String> env = new HashMap<>();
			if(username!=null && username.length()>0 && password!=null && password.length()>0) {

				// Surrounding double quotes are stripped before the values are used as environment variables,
				// as the script cannot read the environment variable with them

				String envPasswordKey = removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
				env.put(envPasswordKey, removeTrailingQuotes(password));
			}

			// The builder receives both forms; setScript carries the single-string form, which
			// stays empty in list mode.
			ProcessBuilderUtil pbu = new ProcessBuilderUtil("cscript.exe", scriptArgs, env, timeout);
			pbu.setHost(host);
			pbu.setAddWindowsPath(true);
			pbu.setScript(scriptExecute);
			// Full output is printed only when the log level equals 4.
			pbu.setPrintFullOutput(AMLog.getLogLevel() == 4);
			// On success the output is returned, and any error message is only logged. On failure
			// errorMessage is updated only if the builder reports non-empty text, and the return
			// value stays null.
			if (pbu.runProcess()) {
				if(pbu.getOutputBuff() != null){
					commandOutputStr = pbu.getOutputBuff().toString();
				}
				if(pbu.getErrorMsg() != null){
					AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::"+host+"     script::::"+filename+"      errorMsg::::"+pbu.getErrorMsg());
				}
				if (pbu.getErrorBuff() != null){
					AMLog.debug("WMIUTIL:VBSCRIPT:RUNTIME-ERROR:host::::"+host+"     script::::"+filename+"      errorBuff::::"+pbu.getErrorBuff().toString());
				}
			} else if(pbu.getErrorMsg() != null && !pbu.getErrorMsg().isEmpty()) {
				errorMessage = pbu.getErrorMsg();
				AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::"+host+"     script::::"+filename+"      errorMsg::::"+pbu.getErrorMsg());
			}
			// Standard error is translated and kept in errorBuff whether or not the process
			// succeeded.
			if(pbu.getErrorBuff() != null && pbu.getErrorBuff().length()>0){
				errorBuff = parseWMIErrorMessages(pbu.getErrorBuff().toString());
			}
		} catch (Exception ex) {
			// Any exception leaves its text in errorMessage and makes the method return null,
			// which executeCommands stores as an empty vector.
			errorMessage = ex.toString();
			ex.printStackTrace();
			return null;
		} //end try catch
		AMLog.debug("commandOutput :" + commandOutputStr);

		return commandOutputStr;
	}//end execute

	/**
	 * Same as the full overload with no extra environment variables.
	 */
	public String execute(String host, String username, String password, String commandName,Vector args, int timeout) {
		return execute(host, username, password, commandName, args, timeout, null);
	}

	/**
	 * This will run the respective commandName specified at the host specified as the host, with the user name and password specified.
	 * @param commandName - The name of the script to be run.
	 * @return - Returns the output as a String.
	 */
	public  String execute(String host, String username, String password, String commandName,Vector args, int timeout, HashMap<String, String> customEnv) {
		// A null script name returns null before any field is touched.
		if (commandName == null) {
			return null;
		}

		if (isResourceLocalHost(host)) {
			username = "";
			password = "";
			host = "localhost";
		}
		String commandOutput = null;
		String vbscript = commandName;
		Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
		// Timeouts under 300 and -1 become 300; for example 120 → 300 and 600 → 600.
		timeout = (timeout != -1 && timeout >= 300) ? timeout : 300;
		
		// commandName is the script's file name, resolved under conf/application/scripts and
		// quoted for spaces.
		String scriptDir = "\""+ System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + vbscript + "\"";
		String scriptExecute = "";
		try {
			List<String> scriptArgs = new ArrayList<>();
			Map<String, String> env = new HashMap<>();

			if (username != null && username.length() > 0 && password != null && password.length() > 0) {
				// Surrounding double quotes are stripped before the values are used as environment variables,
				// as the script cannot read the environment variable with them

				String envPasswordKey = removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
				env.put(envPasswordKey, removeTrailingQuotes(password));
			}

			// The command-line form always passes //T:300 whatever the timeout, leaves the host
			// unquoted and quotes user and password. It shows "*****" only when the password went
			// into env. args is read without a null check in both branches, so callers pass an
			// empty Vector, not null.
			if(isRuntimeInvocationMode) {
				scriptExecute = "cscript.exe //Logo //T:300 " + scriptDir + " " + host + " " + escapeCmdArgs(username) + " " + escapeCmdArgs(env.isEmpty() ? password : "*****");
				for (int i = 0; i < args.size(); i++) {
					scriptExecute = scriptExecute + " " + args.elementAt(i);
				}
			} else {
				scriptArgs.add("//Logo");
				scriptArgs.add("//T:"+ timeout);
				scriptArgs.add(scriptDir);
				scriptArgs.add(escapeCmdArgs(host));
				if (username != null && username.length() > 0 && password != null && password.length() > 0) {
					scriptArgs.add(escapeCmdArgs(username));
					scriptArgs.add(escapeCmdArgs("*****"));
				} else if(("").equals(username) && ("").equals(password)) {
					scriptArgs.add(escapeCmdArgs(""));
					scriptArgs.add(escapeCmdArgs(""));
				}
				for (int i = 0; i < args.size(); i++) {
					scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
				}
					
				// Custom variables are merged only in list mode and after the password entry, so a
				// custom key equal to host##username replaces it.
				if(customEnv != null && !customEnv.isEmpty()) {
					env.putAll(customEnv);
				}
			}

			ProcessBuilderUtil pbu = new ProcessBuilderUtil("cscript.exe", scriptArgs, env, timeout);
			pbu.setHost(host);
			pbu.setAddWindowsPath(true);
			pbu.setScript(scriptExecute);
			pbu.setPrintFullOutput(AMLog.getLogLevel() == 4);
			if (pbu.runProcess()) {
				if (pbu.getOutputBuff() != null) {
					commandOutput = pbu.getOutputBuff().toString();
				}
				if (pbu.getErrorMsg() != null) {
					AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::" + host + "     script::::" + vbscript + "      errorMsg::::" + pbu.getErrorMsg());
				}
				if (pbu.getErrorBuff() != null) {
					AMLog.debug("WMIUTIL:VBSCRIPT:RUNTIME-ERROR:host::::" + host + "     script::::" + vbscript + "      errorBuff::::" + pbu.getErrorBuff().toString());
					// This overload also keeps the raw standard error in errorMessage; the
					// filename overload only logs it.
					errorMessage = pbu.getErrorBuff().toString();
				}
			} else if (pbu.getErrorMsg() != null && !pbu.getErrorMsg().isEmpty()) {
				errorMessage = pbu.getErrorMsg();
				AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::" + host + "     script::::" + vbscript + "      errorMsg::::" + pbu.getErrorMsg());
			}
			if (pbu.getErrorBuff() != null && pbu.getErrorBuff().length() > 0) {
				errorBuff = parseWMIErrorMessages(pbu.getErrorBuff().toString());
			}
			return commandOutput;
		} catch (Exception ex) {
			ex.printStackTrace();
			errorMessage = ex.toString();
			return commandOutput;
		}
	}

	/**
	 * For every resource and every service pair, runs restart_service.vbs through executeCommands
	 * with host, user, password, the service name and performAction. A resource entry supplies its
	 * name at [0], user at [2] and password at [3]; a service entry gives its name at [0]. The
	 * result maps resource id → service id → status text or "#ERROR#" plus the message, in the
	 * input maps' iteration order. Null or empty inputs return null.
	 */
	public  Map<String, Map<String, String>> executeWinServiceAction(int actionId, String performAction, Map<String, String[]> selectedResources, Map<String, String[]> selectedServices) {
		Map<String, Map<String, String>> servActionStatus = null;
		try {
			if (selectedResources == null || selectedResources.size() == 0) {
				return null;
			}
			if (selectedServices == null || selectedServices.size() == 0) {
				return null;
			}
			String resourceName = null;
			servActionStatus = new LinkedHashMap<String, Map<String, String>>();
			for (Iterator<String> itr_resource = selectedResources.keySet().iterator(); itr_resource.hasNext();) {
				String resId = itr_resource.next();
				String[] arr = selectedResources.get(resId);
				resourceName = arr[0];// resource name
				String userName = arr[2];
				String password = arr[3];
				for (Iterator<String> itr_services = selectedServices.keySet().iterator(); itr_services.hasNext();) {
					String serviceId = itr_services.next();
					String[] serviceInfo = selectedServices.get(serviceId);
					String servName = serviceInfo[0];
					Hashtable commands = new Hashtable();
					Vector args1 = new Vector();
					args1.add(performAction);
					commands.put(servName, servName);
					// restart_service.vbs is not one of the two bare-argument scripts, so in
					// command-line mode performAction is passed in double quotes.
					Hashtable result = executeCommands(resourceName, userName, password, commands, args1,"restart_service.vbs");
					AMLog.debug("Windows Service Action: Action Id: " + actionId+ "   Resource Name: " + resourceName+ "     Service Name: " + servName+ "    Action Results: " + result);
					if (result != null && result.size() > 0) {
						Map<String, String> inner = servActionStatus.get(resId);
						if (inner == null) {
							inner = new LinkedHashMap<String, String>();
							servActionStatus.put(resId, inner);
						}
						String errorMsg = (String) result.get("ErrorMsg");
						if (errorMsg != null && errorMsg.length() > 0) {
							errorMsg = "#ERROR#" + errorMsg;
							inner.put(serviceId, errorMsg);
							// Error entries are recorded and the output vector is not examined.
							continue;
						}
						Vector servMsg = (Vector) result.get(servName);
						// A status is recorded only when the script printed exactly three
						// non-empty lines, and it is taken from the third. Any other shape leaves
						// that service absent from the inner map.
						if (servMsg != null && servMsg.size() == 3) {
							String statusCode = (String) servMsg.get(2);
							inner.put(serviceId, statusCode);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception is printed, and the map built so far is returned.
			ex.printStackTrace();
		}
		return servActionStatus;
	}

	// Runs a PowerShell (.ps1) or VBScript (.vbs) script and returns its output parsed as CSV rows
	public  List getOutputAsCSV(String host, String username, String password,Vector args, int timeout, String scriptname){
		String commandName="";
		List rows = null;
		Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
		try{
			// Timeouts under 180 and -1 become 180; for example 60 → 180.
			timeout = (timeout!=-1 && timeout>=180) ? timeout : 180;
			String scriptExecute = "";
			List<String> scriptArgs = new ArrayList<>();
			String cmdPassword = (username != null && username.length() > 0 && password != null && password.length() > 0) ? "*****" : password;
			// The extension picks the interpreter. .ps1 scripts live in
			// conf/application/scripts/ps and .vbs scripts in conf/application/scripts; any other
			// extension is logged and returns null.
			if (scriptname.endsWith("ps1")){
				if(isRuntimeInvocationMode) {
					// Single quotes are doubled because each value sits inside a PowerShell
					// single-quoted string. The script path comes from the working directory
					// through getAbsolutePath, whereas list mode uses webnms.rootdir.
					cmdPassword = cmdPassword.replace("'", "''");
					String psFilePath= "conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"ps"+File.separator+scriptname;
					File psFile = new File(psFilePath);
					scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden -File \""+psFile.getAbsolutePath()+"\"" + " '" + host.replace("'", "''") + "' " + "'" + username.replace("'", "''") +"' " + "'" + cmdPassword+"'";
				} else {
					String scriptDir = "\""+System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"ps"+File.separator+scriptname+"\"";
					scriptArgs.add("-ExecutionPolicy");
					scriptArgs.add("Bypass");
					scriptArgs.add("-NoLogo");
					scriptArgs.add("-NonInteractive");
					scriptArgs.add("-NoProfile");
					scriptArgs.add("-WindowStyle");
					scriptArgs.add("Hidden");
					scriptArgs.add("-File");
					// Script path and host use PowerShell single-quote escaping, while user name
					// and placeholder password use double-quote escaping.
					scriptArgs.add(escapePSArgs(scriptDir));
					scriptArgs.add(escapePSArgs(host));

					if(username!=null && username.length()>0 && password!=null && password.length()>0) {
						scriptArgs.add(escapeCmdArgs(username));
						scriptArgs.add(escapeCmdArgs("*****"));
					} else if(("").equals(username) && ("").equals(password)) {
						scriptArgs.add(escapeCmdArgs(""));
						scriptArgs.add(escapeCmdArgs(""));
					}
				}
			} else if (scriptname.endsWith("vbs")){
				if(isRuntimeInvocationMode) {
					// The command-line VBScript form uses NmsUtil.AIM_ROOT, //NoLogo and the
					// computed timeout, and passes host, user and password unquoted.
					commandName = "\""+NmsUtil.AIM_ROOT +"\""+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+scriptname;
					scriptExecute = "cscript //NoLogo //T:"+timeout+" "+commandName+ " "+ host+" "+username+" "+cmdPassword;
				} else {
					String scriptDir = "\""+System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+scriptname+"\"";
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:"+timeout);
					scriptArgs.add(scriptDir);
					scriptArgs.add(escapeCmdArgs(host));
					if(username!=null && username.length()>0 && password!=null && password.length()>0) {
						scriptArgs.add(escapeCmdArgs(username));
						scriptArgs.add(escapeCmdArgs("*****"));
					} else if(("").equals(username) && ("").equals(password)) {
						scriptArgs.add(escapeCmdArgs(""));
						scriptArgs.add(escapeCmdArgs(""));
					}
				}
			} else {
				AMLog.debug("Invalid File Extension for Event Log Monitoring. Returning null");
				return null;
			}

			// Extra arguments are passed raw in both modes, with no escaping.
			if (args != null) {
				for (int i = 0; i < args.size(); i++) {
					if(isRuntimeInvocationMode) {
						scriptExecute = scriptExecute + " " + args.elementAt(i);
					} else {
						scriptArgs.add(String.valueOf(args.elementAt(i)));
					}
				}
			}
			Map<String, String> env = new HashMap<>();
			if(username!=null && username.length()>0 && password!=null && password.length()>0) {

				// Surrounding double quotes are stripped before the values are used as environment variables,
				// as the script cannot read the environment variable with them

				String envPasswordKey = removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
				env.put(envPasswordKey, removeTrailingQuotes(password));
			}

			ProcessBuilderUtil pbu = null;
			// For powershell script
			if (scriptname.endsWith("ps1")){
				pbu = new ProcessBuilderUtil("powershell.exe", scriptArgs, env, timeout);
				pbu.setIsPowershell(true);
			} 
			else {
				pbu = new ProcessBuilderUtil("cscript.exe", scriptArgs, env, timeout);
			}
			pbu.setHost(host);
			pbu.setAddWindowsPath(true);
			pbu.setScript(scriptExecute);
			// CSV mode makes the builder return parsed rows through getOutputfromCSV instead of a
			// text buffer.
			pbu.setCSVFormat(true);
			pbu.setPrintFullOutput(AMLog.getLogLevel() == 4);
			if (pbu.runProcess()) {
				if(pbu.getOutputfromCSV() != null){
					rows = pbu.getOutputfromCSV();
				}
				// Unlike execute, errorMessage is updated here even when the process succeeded.
				if(pbu.getErrorMsg() != null){
					errorMessage = pbu.getErrorMsg();
					AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::"+host+"     script::::"+scriptname+"      errorMsg::::"+pbu.getErrorMsg());
				}
				if (pbu.getErrorBuff() != null){
					AMLog.debug("WMIUTIL:VBSCRIPT:RUNTIME-ERROR:host::::"+host+"     script::::"+scriptname+"      errorBuff::::"+pbu.getErrorBuff().toString());
				}
			}else if(pbu.getErrorMsg() != null && !pbu.getErrorMsg().isEmpty()) {
				errorMessage = pbu.getErrorMsg();
				AMLog.debug("WMIUtil.execute :: ProcessBuilderUtil Error : host::::"+host+"     script::::"+scriptname+"      errorMsg::::"+pbu.getErrorMsg());
			}

		}
		catch(IllegalArgumentException ex){
			// The exception message may contain the host, so a fixed message is logged instead.
			AMLog.debug("WMIUtil :: getOutputAsCSV :: Script : "+scriptname+ " :: host : "+host+" :: Exception :: java.lang.IllegalArgumentException: Invalid environment variable value");
		}
		catch(Exception e)
		{
			AMLog.debug("Excetpion while executing the Script "+e.getMessage());
			e.printStackTrace();
		}
		// Null whenever the extension is unknown, the run failed or an exception was caught.
		return rows;
	}
	
	/**
	 * Removes one leading and one trailing double quote, then wraps the text in double quotes.
	 * "\"a b\"" and "a b" both give "\"a b\"", and "" gives "\"\"". Inner quotes are left alone,
	 * and null is returned unchanged.
	 */
	public static String escapeCmdArgs(String input) {
		String toreturn = input;
		if(input!=null) {
			input = input.replaceAll("^\"|\"$", ""); // to remove double quotes at the beginning and at the end of the string 
			toreturn = "\"" + input + "\"";
		}
		return toreturn;
	}
	
	/**
	 * Doubles single quotes, backtick-escapes &, removes one leading and one trailing single
	 * quote, then wraps the text in single quotes. "a&b" gives "'a`&b'". Doubling runs first, so
	 * "'x'" becomes "''x''", then "'x'", then "''x''".
	 */
	public static String escapePSArgs(String input) {
		String toreturn = input;
		if(input!=null) {
			input = input.replace("'", "''"); //to escape single quotes in powershell
			input = input.replace("&", "`&"); //to escape ampersand in powershell
			input = input.replaceAll("^'|'$", ""); // to remove single quotes at the beginning and at the end of the string 
			toreturn = "'" + input + "'";
		}
		return toreturn;
	}


	/**
	 * Removes one double quote at the start and one at the end; null and "" are returned as given.
	 */
	public static String removeTrailingQuotes(String input){
		String toreturn = input;
		if(input!=null && input.length()>0) {
			toreturn = input.replaceAll("^\"|\"$", ""); // to remove double quotes at the beginning and at the end of the string
		}
		return toreturn;
	}

	/**
	 * Tries the comma-separated PingTestConstants.PORTS_TO_TEST ports in order and returns the
	 * first result whose "result" is true. Otherwise it returns the last port's result. With
	 * "135,445", a failure on 135 and success on 445 returns 445's Properties. A non-numeric token
	 * stops the loop, and the result so far is returned, which is null if it was the first token.
	 */
	public static Properties testPorts(String host){

		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts, ",");
		Properties result = null;
		boolean portsSpecified = false;
		try{
			while(tokenizer.hasMoreTokens()){
				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				int port = Integer.parseInt(portStr);
				Properties onePortTest = testPort(host, port);
				boolean up = Boolean.valueOf(onePortTest.getProperty("result"));
				if(up){
					return onePortTest;
				}
				result = onePortTest;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		// Only an empty port list reaches this point, and it yields result=false.
		if(!portsSpecified){
			result = new Properties();
			AMLog.debug("WMIUtil.testPorts() ::  No/Improper Ports Specified although ava port test is enabled");
			result.setProperty("result", "false");
		}
		return result;
	}

	public static Properties testPort(String host, int port){
		Properties toReturn = new Properties();
		// The constant is in seconds and Socket.connect takes milliseconds; for example 5 → 5000.
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
		AMLog.debug("WMIUtil.testPort() ::Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
		boolean result = false;
		try{
			long start = System.currentTimeMillis();
			Socket soc = new Socket();
			InetSocketAddress isa = new InetSocketAddress(host, port);
			soc.connect(isa, timeout);
		    result = soc.isConnected();
		    long end = System.currentTimeMillis();
		    long responseTime = end - start;
		    // responseTime is set only after a successful connect; a failed attempt yields just
		    // result=false.
		    toReturn.setProperty("responseTime", String.valueOf(responseTime));
		    soc.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		toReturn.setProperty("result", ""+result);
		return toReturn;
	}
	
	/**
	 * Returns false only when the ping fails and the fallback port test also fails. The fallback
	 * uses the configured ports if port tests are enabled, otherwise TCP 135. A null result or a
	 * missing "result" property counts as failure.
	 */
	public static boolean checkWindowsServerAvailability(String host,String resourceId){
		
		boolean status = true;
		Properties result = AppManagerPing.ping(host,PingTestConstants.PING_RETRIES); 
		AMLog.info("WMIUtil.checkWindowsServerAvailability() :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Ping result : "+result);
		if(result==null || result.getProperty("result")==null || !result.getProperty("result").equals("true")){
			if(PingTestConstants.PORT_TESTS_ENABLED){
				result = testPorts(host);
				AMLog.debug("WMIUtil.checkWindowsServerAvailability() :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Testing using ports selected in Availability Settings :: Result is =====>"+result);
			} else {
				result = testPort(host, 135);
				AMLog.debug("WMIUtil.checkWindowsServerAvailability() :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Testing using port 135 :: Result is =====>"+result);
			}
			if(result==null || result.getProperty("result")==null || !result.getProperty("result").equals("true")){
				status = false;
			}
		}
		return status;
	}

/**
 * Returns the first matching translation. The storage-failure message and the phrases are matched
 * in the original case, while the listed hex codes are matched in trimmed, lower-cased text.
 * Unmatched text loses every "Error #" marker if it starts with one. It is then cut to 150
 * characters plus "...", so a 200-character message comes back as 153 characters. Callers in this
 * class pass only non-empty standard-error text.
 */
public static String parseWMIErrorMessages(String error){
		
		String formattedError = error.trim().toLowerCase();
		
		if(error.contains("CScript Error: Initialization of the Windows Script Host failed. (Not enough storage is available to process this command.)")) {
			formattedError = FormatUtil.getString("am.wmi.vbscript.no.enough.memory.error");
		} else if (formattedError.contains("80070005") || formattedError.contains("80041003") || error.contains("Access is denied")||error.contains("Access denied")||error.contains("required privilege is not held by the client")) {
			formattedError = FormatUtil.getString("am.webclient.discovery.host.authentication.text") + FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
		} else if(formattedError.contains("800706ba") || error.contains("The RPC server is unavailable")||error.contains("The remote procedure call failed")){
			formattedError = FormatUtil.getString("am.webclient.discovery.host.rpccheck.text") + FormatUtil.getString("am.webclient.troubleshooting.errormessage2.text");
		} else if(formattedError.contains("800706be")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.800706BE");
		} else if(formattedError.contains("80010002")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.80010002");
		} else if(formattedError.contains("80041017")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.80041017");
		} else if(formattedError.contains("80041010")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.80041010");
		} else if(formattedError.contains("8004100e")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.8004100E");
		}  else if(formattedError.contains("80041064")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.80041064");
		} else if(formattedError.contains("80070776")){
			formattedError = FormatUtil.getString("am.webclient.wmi.error.80070776");
		} else {
			if (error.trim().startsWith("Error #")) {
				error = error.replace("Error #", "").trim();
			}
			formattedError = error.length() > 150 ? error.substring(0, 150) + "..." : error;
		}
		
		return formattedError;
	}
}
