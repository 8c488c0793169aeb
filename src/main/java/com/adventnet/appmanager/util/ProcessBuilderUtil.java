package com.adventnet.appmanager.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Runs a command (a program or a script through cscript/PowerShell/sh) as a child process with a
 * timeout, reading its output and error streams on RuntimeProcessStreamReader threads.
 * runProcess returns true when the process ended within the timeout; on a timeout the process
 * is killed and getErrorMsg() is "Error: Timeout Exceeded".
 */
public class ProcessBuilderUtil {

	public static final String DEFAULT_WINDOWS_PATH = (System.getenv("SystemRoot") != null ? System.getenv("SystemRoot") : "C:\\Windows") + "\\System32\\";

	public static final String POWERSHELL_PATH = DEFAULT_WINDOWS_PATH + "WindowsPowerShell\\v1.0\\powershell.exe";

	private static final String TIMEOUT_MESSAGE = "Error: Timeout Exceeded";

	private static final boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	private final String cmdPath;
	private final List<String> args;
	private final Map<String, String> env;
	private final int timeout;

	private String host = "localhost";
	private String script;
	private String resourceID;
	private File executionDirectory;
	private boolean addWindowsPath;
	private boolean directCommand;
	private boolean doNotUseRuntime;
	private boolean checkProcessTermination;
	private boolean isPowershell;
	private boolean csvFormat;
	private boolean stickToGivenTimeout = true;
	private boolean printFullOutput;

	private StringBuffer outputBuff;
	private StringBuffer errorBuff;
	private List<String[]> outputfromCSV;
	private String errorMsg;
	private int exitValue = -1;

	/**
	 * @param cmdPath the program to run
	 * @param args its arguments, one a list entry
	 * @param env environment variables added for the process, or null
	 * @param timeout the seconds the process may run
	 */
	public ProcessBuilderUtil(String cmdPath, List<String> args, Map<String, String> env, int timeout) {
		this.cmdPath = cmdPath;
		this.args = args != null ? new ArrayList<String>(args) : new ArrayList<String>();
		this.env = env;
		this.timeout = timeout;
	}

	/** The command line: the program (with the Windows system folder when asked) and its arguments. */
	private List<String> buildCommand() {
		String program = cmdPath;
		if (isPowershell && "powershell.exe".equalsIgnoreCase(program)) {
			program = POWERSHELL_PATH;
		} else if (addWindowsPath && isWindows && program.indexOf('\\') == -1 && program.indexOf('/') == -1) {
			program = DEFAULT_WINDOWS_PATH + program;
		}
		List<String> command = new ArrayList<String>();
		command.add(program);
		// A shell given one command line runs it with -c, unless told to run the command as given
		// or the argument is a script file.
		if (!directCommand && !isWindows && new File(program).getName().matches("(ba|da|k|mk|pdk|z|c|tc|a|y|po)?sh") && !args.isEmpty()
				&& !args.get(0).startsWith("-") && !new File(executionDirectory, args.get(0)).isFile() && !new File(args.get(0)).isFile()) {
			command.add("-c");
		}
		command.addAll(args);
		return command;
	}

	private Process startProcess() throws Exception {
		String runtimeMode = System.getProperty("am.script.process.invocationmode.runtime");
		if (!doNotUseRuntime && script != null && runtimeMode != null && !runtimeMode.trim().isEmpty()) {
			String[] envp = null;
			if (env != null && !env.isEmpty()) {
				Map<String, String> all = new HashMap<String, String>(System.getenv());
				all.putAll(env);
				List<String> pairs = new ArrayList<String>();
				for (Map.Entry<String, String> e : all.entrySet()) {
					pairs.add(e.getKey() + "=" + e.getValue());
				}
				envp = pairs.toArray(new String[0]);
			}
			return Runtime.getRuntime().exec(script, envp, executionDirectory);
		}
		ProcessBuilder pb = new ProcessBuilder(buildCommand());
		if (executionDirectory != null) {
			pb.directory(executionDirectory);
		}
		if (env != null) {
			pb.environment().putAll(env);
		}
		return pb.start();
	}

	/**
	 * Runs the command and waits for it, at most the timeout.
	 * @return true when the process ended within the timeout; false when it could not be started
	 *         or was killed on the timeout (getErrorMsg() says why)
	 */
	public boolean runProcess() {
		Process process = null;
		RuntimeProcessStreamReader outReader = null;
		RuntimeProcessStreamReader errReader = null;
		String name = script != null ? script : cmdPath;
		try {
			process = startProcess();
			outReader = new RuntimeProcessStreamReader(host, name, process, timeout, csvFormat, "inputstream", isPowershell);
			errReader = new RuntimeProcessStreamReader(host, name, process, timeout, false, "errorstream", false);
			outReader.setFixedTimeout(stickToGivenTimeout);
			errReader.setNewLineinStream(true);
			outReader.start();
			errReader.start();
			boolean timedOut = false;
			while (!(outReader.finished && errReader.finished) || (checkProcessTermination && process.isAlive())) {
				if (outReader.isTimeoutExceeded()) {
					timedOut = true;
					break;
				}
				Thread.sleep(100);
			}
			if (timedOut) {
				errorMsg = TIMEOUT_MESSAGE;
				AMLog.debug("ProcessBuilderUtil :: timeout of " + timeout + " seconds exceeded :: host : " + host + " :: script : " + name + (resourceID != null ? " :: resourceid : " + resourceID : ""));
				outReader.killProcess();
				process.destroyForcibly();
				outReader.intr();
				errReader.intr();
				return false;
			}
			outReader.join(1000);
			errReader.join(1000);
			outputBuff = outReader.outputBuff;
			errorBuff = errReader.errorBuff;
			outputfromCSV = (List<String[]>) outReader.outputfromCSV;
			if (process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
				exitValue = process.exitValue();
			}
			if (printFullOutput) {
				AMLog.debug("ProcessBuilderUtil :: host : " + host + " :: script : " + name + " :: exit value : " + exitValue + " :: output : " + outputBuff + " :: error : " + errorBuff);
			}
			return true;
		} catch (Exception e) {
			errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
			AMLog.debug("ProcessBuilderUtil :: cannot run " + name + " :: host : " + host + " :: " + errorMsg);
			if (process != null) {
				process.destroyForcibly();
			}
			return false;
		}
	}

	public StringBuffer getOutputBuff() {
		return outputBuff;
	}

	/** The error stream's text. */
	public StringBuffer getErrorBuff() {
		return errorBuff;
	}

	/** The output read as CSV rows, with setCSVFormat(true). */
	public List<String[]> getOutputfromCSV() {
		return outputfromCSV;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/** The exit value of the process; -1 while it has not ended. */
	public int getExitValue() {
		return exitValue;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/** The command line as the user sees it, for the logs (and for the Runtime invocation mode). */
	public void setScript(String script) {
		this.script = script;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public void setExecutionDirectory(File executionDirectory) {
		this.executionDirectory = executionDirectory;
	}

	/** Runs a bare program name from the Windows system folder. */
	public void setAddWindowsPath(boolean addWindowsPath) {
		this.addWindowsPath = addWindowsPath;
	}

	/** Runs the program with the arguments as given (no "sh -c"). */
	public void setDirectCommand(boolean directCommand) {
		this.directCommand = directCommand;
	}

	/** Never uses Runtime.exec, even in the "am.script.process.invocationmode.runtime" mode. */
	public void setDoNotUseRuntime(boolean doNotUseRuntime) {
		this.doNotUseRuntime = doNotUseRuntime;
	}

	/** Also waits for the process to end after it has closed its streams. */
	public void setCheckProcessTermination(boolean checkProcessTermination) {
		this.checkProcessTermination = checkProcessTermination;
	}

	public void setIsPowershell(boolean isPowershell) {
		this.isPowershell = isPowershell;
	}

	public void setCSVFormat(boolean csvFormat) {
		this.csvFormat = csvFormat;
	}

	/** With false, a timeout under 120 seconds is raised to 300. */
	public void setStickToGivenTimeout(boolean stickToGivenTimeout) {
		this.stickToGivenTimeout = stickToGivenTimeout;
	}

	public void setPrintFullOutput(boolean printFullOutput) {
		this.printFullOutput = printFullOutput;
	}
}
