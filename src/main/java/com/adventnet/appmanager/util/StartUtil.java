/*
 * Redirects the JVM's standard output and error into rotated startup log files under a
 * configurable logs directory, and prefixes each println line with the time, a stream tag and the
 * thread id. It also offers small console, file-writing, window and sizing helpers. createLogDir
 * reads the logs directory from ../conf/AMServer.properties and publishes it to Constants and the
 * logsDir system property. initSystemStreams calls createLogDir, rotates old files through
 * getLogFileName and renameLogFile, installs the new streams, then logs the system properties and
 * the build number. The error stream's file is kept in errStream so closeErrorStream can close it
 * later.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

public class StartUtil {
	
	/**
	 * Captured when the class initialises, which happens before initSystemStreams can replace
	 * System.out, so callers can still reach the original console.
	 */
	public static final PrintStream CONSOLE = System.out;
	
	// Longer log messages are truncated to this many characters.
	private static final int MAX_MESSAGE_LENGTH = 50_000;
	
	/**
	 * Set by initSystemStreams and closed by closeErrorStream; null until the first redirect
	 * succeeds.
	 */
	private static FileOutputStream errStream = null;
	/**
	 * Filled by createLogDir from am.log.dir, defaulting to ../logs/; file names are built by
	 * plain concatenation, so ../logs/ plus StartUpLogs_out gives ../logs/StartUpLogs_out.
	 */
	private static String logsDirectory;
	private static StartUtil startupUtil = null;
	/**
	 * Time comes first and month-day-year second, joined by ]|[, so wrapping the formatted value
	 * in brackets yields two bracketed fields.
	 */
	public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS]|[MM-dd-yyyy");
	
	public StartUtil(){

		createLogDir();
	}
	
	/**
	 * Swaps System.out and System.err for the whole JVM. A failure while opening or redirecting is
	 * printed to whichever System.err is current at that moment, and startup carries on.
	 */
	public static void initSystemStreams()
	{
		createLogDir();
		// Each call shifts the existing numbered logs up by one before the fresh files are opened.
		File startLogOutFile = getLogFileName(logsDirectory + "StartUpLogs_out", ".txt");
		File startLogErrFile = getLogFileName(logsDirectory + "StartUpLogs_err", ".txt");
		FileOutputStream outStream = null;
		try
		{
			outStream = new FileOutputStream(startLogOutFile);
			errStream = new FileOutputStream(startLogErrFile);
			// Only println(String) is overridden; print and the other println overloads write to
			// the file without the prefix.
			System.setOut(new PrintStream(outStream, false) {

				@Override
				public void println(String x) {
					super.print("[" + LOG_TIME_FORMAT.format(new Date()) + "]|" + "[" + "STARTUP_OUT" +"]|"+"["+"DEBUG"+"]|["+Thread.currentThread().getId()+"]:  ");
					super.println(truncateMessage(x) + "|");// NO I18N
				}
			});
			printStr("System details starts");
			System.setErr(new PrintStream(errStream, false) {
				@Override
				public void println(String x) {
					// Lines beginning with a tab and "at " get no prefix, so stack frame lines
					// printed as strings stay aligned under their exception line.
					if(!x.startsWith("\tat "))			//NO I18n
						super.print("[" + LOG_TIME_FORMAT.format(new Date()) + "]|" + "[" + "STARTUP_ERR" +"]|"+"["+"DEBUG"+"]|["+Thread.currentThread().getId()+"]:  ");
					super.println(truncateMessage(x) + "|");// NO I18N
				}
			});
			printErrStr("System details starts");
			System.setOut(System.out);			
			// These new PrintStreams wrap the file streams directly and bypass the prefix
			// overrides, so each property appears as a bare tab-indented name = value line.
			printProperties(System.getProperties(),new PrintStream(outStream));
			printProperties(System.getProperties(), new PrintStream(errStream));
		}
		catch (Exception e)
		{
			System.err.println("Exception while starting");
			e.printStackTrace();
		}
		printStr("System details ends");
		printErrStr("System details ends");
		String buildNumber = "0";
		FileInputStream fis = null;
		try {
			// Resolved against the working directory, like the AMServer.properties path in
			// createLogDir.
			File aboutpropsFile = new File(".."+File.separator+"conf" + File.separator + "About.properties");

			Properties p = new Properties();
			fis = new FileInputStream(aboutpropsFile);
			p.load(fis);
			buildNumber = p.getProperty("product.build.number", "0");
		} catch (Exception exp) {
			printStr("Couldn't find Current Build Number:");
			exp.printStackTrace();
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The fallback "0" also serves as the not-found marker, so a file that lists 0 as its
		// build number is reported as missing.
		if (!buildNumber.equalsIgnoreCase("0")) {
			printStr("Current Build Number : " + buildNumber);
		} else {
			printStr("Couldn't find Current Build Number");
		}
	}
	
	/**
	 * Rotates fileName+extension out of the way and returns it resolved in the logs folder;
	 * returns null if that resolution throws.
	 */
	public static File getLogFileName(String fileName, String extension)
	{
		File file = null;

		try
		{
			// Counts down from 8 to 0 so that each file moves into a slot that has already been
			// emptied. With X.txt and X1.txt to X8.txt present, X8 replaces X9, then X7 replaces
			// X8, and so on, and finally X.txt becomes X1.txt, leaving at most ten files.
			for(int i=8; i>=0; i--)
			{
				renameLogFile(fileName+i+extension, fileName+(i+1)+extension);
			}
			renameLogFile(fileName+extension, fileName+"1"+extension);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, fileName + extension,true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Returns true only when the old file existed and the rename succeeded; invalid names, a
	 * missing old file or any exception give false. An existing target is deleted first because
	 * File.renameTo may refuse to replace an existing file.
	 */
	public static Boolean renameLogFile(String oldFileName , String newFileName)
	{
		try
		{
			if(!SecurityUtil.isValid(oldFileName) || !SecurityUtil.isValid(newFileName)){
			return false;
			}
			File oldFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, oldFileName,true);
			File newFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, newFileName,true);
			if(oldFile.exists())
			{
				if(newFile.exists())
				{
					newFile.delete();
				}
				
				return oldFile.renameTo(newFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Any exception is swallowed, leaving logsDirectory as it was before the call; mkdir creates
	 * only the last directory level.
	 */
	private static void createLogDir(){
		try{
			File serverprop = new File(".."+File.separator+"conf"+File.separator+"AMServer.properties");
			Properties loadconfiguration= new Properties();
			loadconfiguration.load(new FileInputStream(serverprop));
			logsDirectory = loadconfiguration.getProperty("am.log.dir", "../logs/");//No I18N
			Constants.logsDirectory = logsDirectory;
			File logDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory,true);
			System.setProperty("logsDir", logsDirectory);//No  I18N
			if(logDir.exists())
			{
				return;
			}
			logDir.mkdir();
		}
		catch(Exception e){}
		return ;
	}
	
	 /**
	  * If errStream was never assigned, the resulting exception is swallowed and the call does
	  * nothing.
	  */
	 public static void closeErrorStream(){
		 try{
			 errStream.close();
		 }catch(Exception e){}
	 }
	 
	 /**
	  * Lazily creates the single instance on first call; the constructor also runs createLogDir.
	  */
	 public static StartUtil getInstance() {
			if(startupUtil == null) {
				startupUtil = new StartUtil();
			}
			return startupUtil;
	 }
	 public static void printProperties(Properties props,PrintStream outStream ){
	
			// propertyNames also includes keys from the defaults chain, so inherited values are
			// printed too.
			Enumeration enu = props.propertyNames();
			while(enu.hasMoreElements()){
				String name = enu.nextElement().toString();
				String value = props.getProperty(name);	  
				outStream.println("\t"+name + " = "+ value);
			}
			outStream.println("");
		}
		public static void printStr(String s){
			System.out.println(s);
		}
		public static void printErrStr(String s){
			System.err.println(s);
		}
		public static void printChar(char c){
			System.out.print((new Character(c)).toString());
		}
		public static void printCharErr(char c){
			System.err.print((new Character(c)).toString());
		}
		public static void centerWindow(Window win) {
		        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		        // For a 1920x1080 screen and an 800x600 window this gives (560, 240); a window
		        // larger than the screen gets negative coordinates.
		        int x = (scrSize.width - win.getWidth()) / 2;
		        int y = (scrSize.height - win.getHeight()) / 2;
		        win.setLocation(x,y);
		    }

		public static String getString(String str)
		{
			return str;
		}
		
		public static Image loadImage(String fileName)
		{
			// The path is relative to the working directory.
			return Toolkit.getDefaultToolkit().getImage("./images/" + fileName);
		}
		
		// --- Truncate oversized log messages ---
		private static String truncateMessage(String message) {
			// A 60,000-character message becomes its first 50,000 characters followed by "...", so
			// the output is 50,003 characters long.
			return message.length() > MAX_MESSAGE_LENGTH
					? message.substring(0, MAX_MESSAGE_LENGTH) + "..."
					: message;
		}
		

		public static void writeMessageToFile(String message, String file){
			FileWriter fileWriter = null;
			try {
				// Each single backslash becomes a double one, so the literal replace below only
				// masks occurrences of the root path written with doubled backslashes.
				String path = System.getProperty("webnms.rootdir", "<APM_Working>").replace("\\", "\\\\"); // NO I18N
				// Strips anything that looks like a tag, for example <b>, by matching as little as
				// possible, then collapses every whitespace run into a single space.
				message = message.trim().replaceAll("<.+?>", "").replaceAll("\\s+", " ").replaceAll(System.getProperty("line.separator"), " "); // // NO I18N
				message = message.replace(path, "<APM_Working>");
				// Sets GMT on the shared formatter owned by AMErrorPage, which also affects its
				// other users.
				AMErrorPage.LOG_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
				new File(file).getParentFile().mkdirs();
				// Opens in append mode, so each call adds one timestamped line.
				fileWriter = new FileWriter(file, true);
							
				fileWriter.write("[" + AMErrorPage.LOG_TIME_FORMAT.format(new Date()) + "] : " + message); // NO I18N
				fileWriter.write(System.getProperty("line.separator")); // NO I18N
				fileWriter.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		public static void writeMessagetoPropertyFile(String message, String file) {
			FileWriter fileWriter = null;
			try {
				// append is false, so the whole file is replaced by the message.
				fileWriter = new FileWriter(file, false);
				fileWriter.write(message);
				fileWriter.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (fileWriter != null) {
						fileWriter.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		public static int getThreadpoolsize() {
			int defaultSize = 2;
			try {
				// 3 processors give 6, 8 give 16 capped to 10, and a count of 0 or less keeps the
				// default of 2.
				int availableProcessors = Runtime.getRuntime().availableProcessors();
				if (availableProcessors > 0) {
					int threadPool = availableProcessors * 2;
					defaultSize = threadPool > 10 ? 10 : threadPool;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return defaultSize;
		}
}
