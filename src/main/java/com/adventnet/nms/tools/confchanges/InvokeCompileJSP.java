/*
 * Runs the install's bin/compileJSP script (.sh, or .bat when os.name starts with "win") as a
 * child process and echoes its output. updateChanges first rewrites the script's active JDK_HOME
 * line to the JAVAHOME system property. It then writes a temporary wrapper script in the install
 * directory that changes into bin and calls compileJSP with "-a", runs that wrapper through start,
 * and deletes it afterwards. start execs the command, attaches two MsgThread readers for stdout
 * and stderr, and waits for the process to end. A shutdown hook destroys the child if the JVM
 * exits while it is still running.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InvokeCompileJSP extends AbstractConfChanges {
	/**
	 * Non-null only while start is running; the shutdown hook reads it to know whether a child is
	 * alive.
	 */
	private Process process = null;
	private BufferedReader outBufReader = null;
	private BufferedReader errBufReader = null;
	private String program = null;
	private String osExt = ".sh";
	private String installDir = null;
	/**
	 * Set only when exec or waitFor throws, so a script that exits with a nonzero code still
	 * counts as success.
	 */
	private boolean execFailed = false;

	public InvokeCompileJSP() {

	}

	/**
	 * Constructor which run the InvokeCompileJSP program externally
	 *
	 * @param args Command line arguments
	 */
	public InvokeCompileJSP(String args[]) {
		// init must run before start, because start appends osExt to the program name.
		init();
		start(args);
	}

	public boolean updateChanges(ConfNode changeNode, File newConfDir, File backUpDir, File tempDir) throws ConfUpgradeException{
		init();
		installDir = newConfDir.getAbsolutePath();
		String program = installDir + File.separator + "bin" + File.separator + "compileJSP";
		File toExecute = new File(program + osExt);
		// A missing script is reported before any file is edited or created.
		if(!toExecute.exists()){
			ConfUpgradeException.setErrorFile(toExecute);
			throw new ConfUpgradeException();
		}
		setJDKHome(installDir);
		// The temp script is created in the install directory. It changes to the install bin
		// directory and then runs compileJSP with "-a".
		createTempFile();
		String fileSep = File.separator;
		String[] params = new String[1];
		if (osExt.equals(".bat")) {
			params[0] = installDir + fileSep + "invokeNewCompileJSP";
		}
		else {
			// start then finds no file named "sh <dir>/invokeNewCompileJSP", so it appends osExt,
			// giving "sh <dir>/invokeNewCompileJSP.sh".
			params[0] = "sh " + installDir + fileSep + "invokeNewCompileJSP";
		}
		execFailed = false;
		start(params);
		// start returns only after its finally block has nulled process, so this loop exits on its
		// first check.
		while (true) {
			if (process == null) {
				break;
			}
		}
		removeTempFile();
		return !execFailed;
	}

	public boolean isNodeUpdated(){
		return true;
	}

	private String getJDKHome() {
		return System.getProperty("JAVAHOME");
	}

	private void setJDKHome(String installDir) {
		String program = installDir + File.separator + "bin" + File.separator + "compileJSP";
		File editFile = new File(program + osExt);
		StringBuffer editBuffer = null;
		try {
			FileInputStream fin = new FileInputStream(editFile);
			byte[] b = new byte[fin.available()];
			fin.read(b);
			editBuffer = new StringBuffer(new String(b));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		int index = 0;
		// The loop reaches the Nth match, where N comes from getValidOccurence. Each hit adds 8,
		// so index lands on the '=' and the next search starts past this match.
		int occurence = getValidOccurence(editFile, "JDK_HOME=");
		for (int i = 0; i < occurence; i++) {
			index = editBuffer.toString().indexOf("JDK_HOME=", index) + 8;
		}
		int a = index;
		int b = index;
		// Widens index to the surrounding newlines, so the JDK_HOME line needs a '\n' both before
		// and after it.
		while (editBuffer.charAt(a) != '\n') {
			a--;
		}
		while (editBuffer.charAt(b) != '\n') {
			b++;
		}
		// Worked trace: "\nJDK_HOME=/old\n" becomes "\n\n" after the delete, then "\n\n\n" after
		// the insert at a, then "\nJDK_HOME=/new\n\n".
		editBuffer.delete(a + 1, b);
		String JDK_HOME = getJDKHome();
		String newValue = "";
		if (osExt.equals(".bat")) {
			newValue += "set ";
		}
		newValue += "JDK_HOME=";
		// If JAVAHOME is unset, the line is written as an empty assignment.
		if (JDK_HOME != null) {
			newValue += JDK_HOME;
		}
		editBuffer.insert(a, '\n');
		editBuffer.insert(a + 1, newValue);
		try {
			FileOutputStream fout = new FileOutputStream(editFile);
			fout.write(editBuffer.toString().getBytes());
			fout.close();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Counts matching lines up to and including the first one that is not a comment, giving its
	 * 1-based rank among all lines that contain the key.
	 */
	private int getValidOccurence(File filename, String key) {
		int count = 0;
		try {
			BufferedReader breader = new BufferedReader(new FileReader(filename));
			String line = null;
			while ((line = breader.readLine()) != null) {
				line = line.trim();
				if (line.indexOf(key) != -1) {
					count++;
					if (line.startsWith("#") || line.startsWith("rem") || line.startsWith("REM") || line.startsWith("@rem") || line.startsWith("@REM")) {
						continue;
					}
					return count;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// If every match is commented out, this returns the total number of commented matches, or
		// 0 when there are none.
		return count;
	}

	private void createTempFile() {
		File file = new File(installDir, "invokeNewCompileJSP" + osExt);
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			// "/d" lets the batch cd switch drives as well as directories, and the quotes keep
			// paths with spaces intact.
			String cd = osExt.equals(".bat") ? "cd /d " : "cd ";
			fout.write((cd + "\"" + installDir + File.separator + "bin\"\n").getBytes());
			String call = "";
			if (osExt.equals(".bat")) {
				call = "call ";
			}
			else {
				call = "sh ";
			}
			fout.write((call + "compileJSP" + osExt + " -a \n").getBytes());
			fout.write("cd ..".getBytes());
			fout.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void removeTempFile() {
		File file = new File(installDir, "invokeNewCompileJSP" + osExt);
		if (file.exists()) {
			file.delete();
		}
	}

	private void init() {
		String OSName = System.getProperty("os.name");
		if (OSName.toLowerCase().trim().startsWith("win")) {
			osExt = ".bat";
		}
	}

	/** This method executes a program as a child process and
	*  attaches message stream readers to it to recieve and display the stdout and
	*  stderr streams of the child process
	*/

	private void start(String args[]) {
		// Each call to start registers one more hook that holds this instance.
		Runtime.getRuntime().addShutdownHook(new ProgramShutDownHook(this));
		program = args[0];
		if (!new File(program).exists()) {
			program += osExt;
			if (!new File(program).exists()) {
			}
		}
		for (int i = 1; i < args.length; i++) {
			program += " " + args[i];
		}
		try {
			// exec with a single string splits it on whitespace, so "sh <path>" runs sh with the
			// script path as its argument.
			process = Runtime.getRuntime().exec(program);

			outBufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errBufReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			new MsgThread(this, outBufReader, true);
			new MsgThread(this, errBufReader, false);

			process.waitFor();
			Thread.sleep(500l);	      //Give the stream readers time to complete reading

			errBufReader.close();
			outBufReader.close();
		}

		catch (IOException e) {
			execFailed = true;
			System.err.println("Exec of" + program + "failed at execing stage.. ");
			e.printStackTrace();
		}
		catch (InterruptedException ie) {
			execFailed = true;
			System.err.println("Exec of" + program + "failed at execing stage.. ");
			ie.printStackTrace();
		}
		finally {
			// Clearing process here is what tells updateChanges and the shutdown hook that the
			// child has finished.
			process = null;
			outBufReader = null;
			errBufReader = null;
		}
	}

	// Handles streams from the program and display them. when done OR when exited.
	static class MsgThread extends Thread {
		BufferedReader bufReader;
		boolean isOut;
		private final InvokeCompileJSP outer;

		MsgThread(InvokeCompileJSP doOuter, BufferedReader bufReader, boolean isOut) {
			this.outer = doOuter;
			this.bufReader = bufReader;
			this.isOut = isOut;
			start();
		}

		public void run() {
			char[] s = new char[100];
			int i;
			String str;
			try {
				while (true) {
					// Polls every 300 ms. The loop ends only when start closes the reader, which
					// makes ready or read throw IOException.
					if (!bufReader.ready()) {
						Thread.sleep(300);
					}
					else {
						if ((i = bufReader.read(s, 0, s.length)) > 0) {
							str = new String(s, 0, i);
							if (isOut)
								System.out.print(str);
							else
								System.err.print(str);
						}
					}
				}
			}

			catch (IOException ioe) {
				return;
			}

			catch (InterruptedException ie) {
				return;
			}
		} // run
	} // MsgThread

	// Destroys the child process when the JVM shuts down
	static class ProgramShutDownHook extends Thread {
		private final InvokeCompileJSP outer;

		ProgramShutDownHook(InvokeCompileJSP doOuter) {
			this.outer = doOuter;
		}

		public void run() {
			if (outer.process != null) {
				outer.process.destroy();
			}
		}
	}

	public static void main(String args[]) {

		new InvokeCompileJSP(args);
	}
}
