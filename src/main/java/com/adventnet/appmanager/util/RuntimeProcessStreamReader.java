/*
 * Runs as a thread that drains a child process's standard output and error into public buffers, or
 * into a list of parsed CSV rows, so a caller can read them once finished is true. run uses the
 * stream field to pick which streams to read, and sets finished however it ends. isTimeoutExceeded
 * counts elapsed seconds from the start of run. intr closes the reader and the process streams to
 * unblock reading, and killProcess on Windows starts a PowerShell helper script against the same
 * script command line. clear drops the buffers and identifiers afterwards.
 */
package com.adventnet.appmanager.util;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

public class RuntimeProcessStreamReader extends Thread {
	/**
	 * Reset at the start of run, so the timeout counts from when reading begins rather than from
	 * construction.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Set true in run's finally block and by intr; the output fields are complete only after
	 * reading has stopped.
	 */
	public boolean finished = false;

	/**
	 * Seconds. Unless stickToGivenTimeout is set, isTimeoutExceeded raises -1 or any value under
	 * 120 to 300.
	 */
	private int timeout = -1;

	private String host = null;

	private String script = null;

	public StringBuffer outputBuff = null;

	/**
	 * Holds the rows from CSVReader.readAll when isCSV is set; outputBuff stays empty in that
	 * mode.
	 */
	public List outputfromCSV = null;

	public StringBuffer errorBuff = null;

	private Process process = null;
	
	public boolean isCSV=false;
	
	/**
	 * When false, error lines are joined with no separator between them.
	 */
	public boolean appendNewLineinErrorStreamBuffer = false;

	public boolean stickToGivenTimeout = false;

	/**
	 * Selects which stream run reads: "inputstream", "errorstream", or anything else (including
	 * the empty default) for both at once.
	 */
	String stream="";
	
	boolean isPowersehll = false;
	
	CSVReader csvreader = null;
	
	public RuntimeProcessStreamReader() {
	}

	public RuntimeProcessStreamReader(String host, String script, Process p,
			int timeout) {
		this.process = p;
		this.host = host;
		this.script = script;
		this.timeout = timeout;
	}
	
	public RuntimeProcessStreamReader(String host, String script, Process p,
			int timeout,boolean isCSVFormat, String streamtype, boolean ispowershell) {
		this.process = p;
		this.host = host;
		this.script = script;
		this.timeout = timeout;
		this.isCSV=isCSVFormat;
		this.stream=streamtype;
		this.isPowersehll = ispowershell;
	}

	public void setNewLineinStream(boolean appendNewLine) {
		appendNewLineinErrorStreamBuffer = appendNewLine;
	}

	public void setFixedTimeout(boolean stickToTimeout) {
		stickToGivenTimeout = stickToTimeout;
	}

	public void run() {
		try {
			this.startTime = System.currentTimeMillis();
			// The thread name combines host, script and start time so each reader can be told
			// apart in thread dumps.
			StringBuilder name = new StringBuilder();
			name.append("ProcessOutputStreamReader").append("#").append(host)
					.append("#").append(script).append("#").append(
							new Date(startTime));
			setName(name.toString());

			if ("inputstream".equals(stream)) {
				readOutputStrem();
			} else if ("errorstream".equals(stream)) {
				readErrorStream();
			} else {
				// Both pipes are read at once because a child process can block writing to one
				// full pipe while this thread waits on the other; join ensures errorBuff is
				// complete before finished is set.
				Thread errorReader = new Thread() {
					public void run() {
						readErrorStream();
					}
				};
				errorReader.start();
				readOutputStrem();
				errorReader.join();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			finished = true;
		}
	}
	
	public void killProcess() {
		
		// Only Windows hosts run the killer script; on other systems the method does nothing.
		if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows") ) {
		
		String psFilePath = "conf" + File.separator + "application" + File.separator+"scripts"+ File.separator+"powershell"+ File.separator+"ProcessKiller.ps1";
		
		File psFile =  new File(psFilePath);
		String cmdlineArgs = this.script;
		// Rewrites the command line so it fits inside a single-quoted PowerShell argument. The
		// wrapping "&{& and }" become %, backslashes are doubled, single quotes are doubled and
		// double quotes are backslash-escaped. For example, "&{&'x.ps1' 'a'}" becomes %''x.ps1''
		// ''a''%.
		cmdlineArgs = cmdlineArgs.replace("\"&{&", "%").replace("}\"", "%").replace("\\", "\\\\").replace("'", "''").replace("\"", "\\\"") ;
		
		String processKillerScript = ProcessBuilderUtil.POWERSHELL_PATH + " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'"+psFile.getAbsolutePath()+"' '" + cmdlineArgs.trim() + "'}\"";
		
		int exitcode = 0;
		
		BufferedReader input=null;
		BufferedReader error=null;
		
		Process proc = null;
		
		try {
			
			StartUtil.printStr("Datacollection script timedout & terminate process initiated for Host :: "+this.host);

			// A non-blank am.script.process.invocationmode.runtime property selects a
			// single-string Runtime.exec; otherwise the same arguments go to ProcessBuilder as
			// separate tokens.
			if (System.getProperty("am.script.process.invocationmode.runtime") != null && !System.getProperty("am.script.process.invocationmode.runtime").trim().equals("")) {
				proc =  Runtime.getRuntime().exec(processKillerScript);
			}
			else {
				ProcessBuilder pb = new ProcessBuilder(ProcessBuilderUtil.POWERSHELL_PATH);
				
				pb.command().add("-ExecutionPolicy");
				pb.command().add("Bypass");
				pb.command().add("-NoLogo");
				pb.command().add("-NonInteractive");				
				pb.command().add("-NoProfile");
				pb.command().add("-WindowStyle");
				pb.command().add("Hidden");
				pb.command().add("\"&{&");
				pb.command().add(WMIUtil.escapePSArgs(psFile.getAbsolutePath()));
				pb.command().add("'" + cmdlineArgs.trim() + "'");
				pb.command().add("}\"");
				
				proc = pb.start();
				
			}
			// Closing stdin keeps PowerShell from waiting for input.
			proc.getOutputStream().close();
			input=new BufferedReader(new InputStreamReader(proc.getInputStream()));
			error=new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			String line=null;
			StringBuffer outputfromkillprocess=new StringBuffer();
			StringBuffer errorfromkillprocess=new StringBuffer();
			// Standard output is read to its end before standard error, and only then does waitFor
			// collect the exit code.
			while((line=input.readLine())!=null) {
				outputfromkillprocess.append(line);
			}
			while((line=error.readLine())!=null) {
				errorfromkillprocess.append(line);
			}
			StartUtil.printStr("Processhandler :: ProcessKiller.ps1 Output  :: \n"+outputfromkillprocess + " :: Error :: \n" + errorfromkillprocess);
			exitcode = proc.waitFor();
			StartUtil.printStr("Long Running Process Handler :: ProcessKiller.ps1 :: Exitcode :: "+exitcode);
		} catch (Exception e) {
			StartUtil.printStr("Exception Occurred while attempting to kill process :: Exception" + e.getMessage()+"\n Process Killer Script :: "+processKillerScript+"\n Script to kill :: " + cmdlineArgs +"\n");
			e.printStackTrace();
		}
		finally {
			try {	  
				proc.destroy();
				if(input!=null) {
					input.close();
				}
				if(error!=null) {
					error.close();
				}
				if(proc!=null) {
					proc.getInputStream().close();
					proc.getErrorStream().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				StartUtil.printStr("ProcessHandler :: Exception occured :: "
						+ "Script :: \n"
						+ processKillerScript+" : "+e.getMessage());
			}
		}
		}
	}

	private void readOutputStrem() {
		String line = null;
		BufferedReader br = null;
		// Each call starts a fresh buffer, so a reused instance does not carry output over.
		this.outputBuff = new StringBuffer();
		try {

			// A non-empty am.wmi.encoding property sets the charset used to decode the output;
			// otherwise the platform default applies.
			String wmiEncodingValue = System.getProperty("am.wmi.encoding");
			// We are closing the out put stream here to avoid the block and
			// wait
			// for the process in case of powershell execution
			if(isPowersehll){
				this.process.getOutputStream().close();
			}
			if (this.isCSV) {
				if (wmiEncodingValue != null && !wmiEncodingValue.equals("")) {
					this.csvreader = new CSVReader(new InputStreamReader(
							process.getInputStream(), wmiEncodingValue));
				} else {
					this.csvreader = new CSVReader(new InputStreamReader(process.getInputStream()));
				}
				this.outputfromCSV = this.csvreader.readAll();
				this.csvreader.close();
			}else{
				if (wmiEncodingValue != null && !wmiEncodingValue.equals("")) {
					br = new BufferedReader(new InputStreamReader(process.getInputStream(), wmiEncodingValue));
				} else {
					br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				}
				while (true) {
					if ((line = br.readLine()) != null) {
						// A line containing this text is replaced by a single error marker with no
						// newline, and reading stops, so any later lines are dropped.
						if (line.indexOf("Script execution time was exceeded") != -1) {
							outputBuff.append("Error # Script execution time was exceeded for the host");
							br.close();
							break;
						}
						// Every kept line is followed by "\n", so non-empty output ends with a
						// newline.
						this.outputBuff.append(line);
						this.outputBuff.append("\n");
					} else {
						break;
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				// ignored
			}

		}
	}

	private void readErrorStream() {
		if (this.isCSV) {
			StartUtil.printStr("Error thread is called    ");
		}
		String error = null;
		BufferedReader br = null;
		this.errorBuff = new StringBuffer();
		try {
			if (System.getProperty("am.wmi.encoding") != null
					&& !System.getProperty("am.wmi.encoding").equals("")) {
				br = new BufferedReader(new InputStreamReader(process
						.getErrorStream(), System
						.getProperty("am.wmi.encoding")));
			} else {
				br = new BufferedReader(new InputStreamReader(process
						.getErrorStream()));
			}
			while ((error = br.readLine()) != null) {
				// Blank and whitespace-only lines are dropped.
				if (error.trim().length() > 0) {
					// In CSV mode each error line is also printed through StartUtil.
					if (this.isCSV) {

						StartUtil.printStr(error);
					}
					this.errorBuff.append(error);

					if (appendNewLineinErrorStreamBuffer) {
						this.errorBuff.append("\n");
					}
				}
			}
			if (this.isCSV) {

				StartUtil.printStr("readErrorStream  is finished   ");
			}
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				// ignored
			}

		}
	}

	/**
	 * Example: a timeout of 60 with no fixed timeout becomes 300, so 301 elapsed seconds returns
	 * true and 300 returns false. The raised value is stored back into timeout.
	 */
	public boolean isTimeoutExceeded() {
		long currTime = System.currentTimeMillis();
		long diffInSecs = (currTime - startTime) / 1000;

		if (timeout < 120 && stickToGivenTimeout==false) {
			timeout = 300;
		}
		if (diffInSecs > timeout) {
			return true;
		}
		return false;
	}

	public void intr() {
		// Nothing to do once reading has ended.
		if (finished) {
			return;
		}
		try {
			// Closing the CSV reader and the process streams makes a blocked readAll or readLine
			// return or throw, which lets run reach its finally block.
			if (this.csvreader!=null) {
				this.csvreader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (this.process != null) {
				this.process.getInputStream().close();
				this.process.getErrorStream().close();
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			if (isAlive()) {
				this.interrupt();
			}
			if (isAlive()) {
				this.interrupt();
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			// finished is set here even if the reader thread is still alive.
			finished = true;
		}
	}

	/**
	 * Only releases references; the process and its streams are left as they are.
	 */
	public void clear() {
		this.host = null;
		this.script = null;
		this.outputBuff = null;
		this.errorBuff = null;
		this.outputfromCSV=null;
	}
}
