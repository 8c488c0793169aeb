/*
 * Standalone program that restarts the product by running its shutdown and start scripts. Standard
 * output goes to a timestamped Restart file under ./logs. args[0] is the delay in seconds between
 * shutdown and start, and args[1] decides whether Windows also removes the tray icon and renames
 * the log folder. Each script is run through ProcessBuilderUtil with the shared scriptArgs list,
 * which is cleared after each run, and processHandle echoes the captured output. The finally block
 * always moves the restart log to ..\logs and exits with status 0.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

public class RestartServer {
	
	/**
	 * Non-letter characters such as ], | and [ pass through as literal text, so the stamp reads as
	 * two bracketed fields, time then month-day-year.
	 */
	private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS]|[MM-dd-yyyy");
	
	public static void main(String[] args) throws Exception {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
		String Path = "cmd.exe"; //No I18N
		List<String> scriptArgs = new ArrayList<String>();
		Boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows"); //No I18N
		String shutDownCmd  = null; 
		String restartLogFileName = "Restart_" + sdf.format(date) + ".txt";
		String loggingDirectory = "." +  File.separator + "logs" + File.separator + restartLogFileName; //No I18N
		File startLogOutFile = new File(loggingDirectory);
		startLogOutFile.getParentFile().mkdirs();
		FileOutputStream outStream = new FileOutputStream(startLogOutFile);
		// Only println(String) is overridden, so other print calls on this stream get no prefix.
		System.setOut(new PrintStream(outStream) {
			@Override
			public void println(String msg) {
				super.print(
					"[" + LOG_TIME_FORMAT.format(new Date()) + "]|[" + "RESTART_SERVER" + "]|[INFO]|[" + Thread.currentThread().getId() + "]:  "); // No I18N
				super.println(msg + "|");
			}
		});
		System.setOut(System.out);
		Boolean renameLogs = true;
		try {
			System.out.println("Restart Process starts");
			printSystemProperties(System.getProperties());
			// A missing argument throws here; the catch logs it and the finally block still moves
			// the log and exits.
			String StartupDelay = args[0];
			renameLogs = Boolean.parseBoolean(args[1]);
			if (isWindows) {
				shutDownCmd ="..\\shutdownApplicationsManager.bat -force";
				scriptArgs.add("/C");
				scriptArgs.add(shutDownCmd);
			} else {
				Path = "/bin/sh";
				shutDownCmd ="../shutdownApplicationsManager.sh -force";
				scriptArgs.add(shutDownCmd);
			}
			StartUtil.printStr("Shutdown Command :: "+scriptArgs);
			ProcessBuilderUtil pbu = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
			if (isWindows) {
				pbu.setAddWindowsPath(true);
			}
			pbu.runProcess();
			// The list is reused for every command, so it must be emptied before the next command
			// is built.
			scriptArgs.clear();
			processHandle(pbu,300L);
			System.out.println("Shutdown Process Completed");

			System.out.println("Making Thread Sleep for "+StartupDelay+" seconds");
			// The delay is given in seconds, so "30" sleeps 30000 ms; a non-numeric value throws
			// into the catch.
			Thread.sleep(Integer.parseInt(StartupDelay)*1000);	
			System.out.println("Thread Sleep Completed");
			if(renameLogs && isWindows){
				
				String trayIconCmd ="..\\bin\\AppManagerTrayIcon.exe -r";
				scriptArgs.add("/C");
				scriptArgs.add(trayIconCmd);
				StartUtil.printStr("Tray Icon Remove Command :: "+scriptArgs);
				ProcessBuilderUtil pbu1 = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
				if (isWindows) {
					pbu1.setAddWindowsPath(true);
				}
				pbu1.runProcess();
				scriptArgs.clear();
				processHandle(pbu1,300L);
				System.out.println("Process to remove Tray Icon completed");
				
				File serverPropertiesPath = new File(".."+File.separator+"conf"+File.separator+"AMServer.properties");
				String logsDirectory = "..\\logs";
                if(serverPropertiesPath.exists()){
                	FileInputStream amfis = null;
                	Properties amprops = new Properties();
                	try{
                	     amfis = new FileInputStream(serverPropertiesPath);
                	     amprops.load(amfis);
                	     // am.log.dir may use forward slashes, which are turned into backslashes
                	     // for the cmd ren command.
                	     logsDirectory = amprops.getProperty("am.log.dir","..\\logs");
                	     logsDirectory = logsDirectory.replace("/", "\\");
                	}catch(Exception e){
                		e.printStackTrace();
                	}finally{
                		if(amfis != null){
                			try{
                				amfis.close();
                			}catch(Exception e){}
                		}
                	}
                }
				// The new folder name reuses the same formatter and date as the restart log file,
				// so both share one timestamp.
				String oldLogName = "logs_"+sdf.format(date);
				scriptArgs.add("/C");
				scriptArgs.add("ren");
				scriptArgs.add(logsDirectory);
				scriptArgs.add(oldLogName);
				String logRenameCmd=scriptArgs.toString();

		        System.out.println("Log Rename Command :: "+logRenameCmd);
		        
		        ProcessBuilderUtil pbu2 = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
		        if (isWindows) {
					pbu2.setAddWindowsPath(true);
				}
		        pbu2.runProcess();
		        processHandle(pbu2,300L);
		        
		        // Success is judged by ..\logs no longer existing, and an empty folder is then
		        // created in its place.
		        File logFilePath = new File(".."+File.separator+"logs"); 
				if(!logFilePath.exists()){
					System.out.println("Log folder rename successfully completed :: Old Log folder name :: "+oldLogName);
					logFilePath.mkdirs();
				}
				else{
					System.out.println("Failed to rename Log folder :: "+logRenameCmd);
				}
				scriptArgs.clear();
				
			}
					
			if(isWindows){
				scriptArgs.add("/C");
				scriptArgs.add("..\\startApplicationsManager.bat");
			}else{
				Path = "/bin/sh";
				// one command line for the shell: the start runs on in the background, its output in nohup.out
				scriptArgs.add("nohup sh ../startApplicationsManager.sh > nohup.out 2>&1 &");
			}
			StartUtil.printStr("Start Command :: "+scriptArgs);
			ProcessBuilderUtil pbu3 = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
			if (isWindows) {
				pbu3.setAddWindowsPath(true);
			}
			pbu3.runProcess();
			scriptArgs.clear();
			processHandle(pbu3,300L);
			System.out.println("Restart Process Succesfully completed");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Problem in Restaring process "+e.getMessage());
		}
		finally {
			outStream.flush();
			outStream.close();
			// Runs after the output stream is closed, moving the restart log from ./logs into
			// ..\logs before the exit.
			scriptArgs.add("/C");
			scriptArgs.add("move ");
			scriptArgs.add(loggingDirectory);
			scriptArgs.add(" ..\\logs");
			ProcessBuilderUtil pbu4 = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
			if (isWindows) {
				pbu4.setAddWindowsPath(true);
			}
			pbu4.runProcess();
			scriptArgs.clear();
			// Exiting
			System.exit(0);
		}
	}

    /**
     * All properties are joined into one string, one tab-indented line each, and printed in a
     * single println. The trim drops the final line separator, and only the first line gets the
     * log prefix.
     */
    public static void printSystemProperties(Properties props) {
    	StringBuilder systemDetails = new StringBuilder();
    	systemDetails.append("<========================= System details starts =========================>" + System.lineSeparator());
        Enumeration<?> enu = props.propertyNames(); 
        while(enu.hasMoreElements()) { 
            String name = enu.nextElement().toString(); 
            String value = props.getProperty(name); 
            systemDetails.append("\t" + name + " = " + value + System.lineSeparator()); 
        } 
        systemDetails.append("<========================= System details Ends =========================>" + System.lineSeparator());
        System.out.println(systemDetails.toString().trim());
    }
    
    /**
     * Standard output is echoed before standard error, each line by line, and an exception while
     * reading is only printed.
     */
    public static void processHandle( ProcessBuilderUtil pbu, long timeout ) throws Exception{
		String strOut = null; 
		String strErr = null;  
		Scanner sc = null;
		Scanner sc1 = null;
		try {
			sc = new Scanner(pbu.getOutputBuff().toString());
			while(sc.hasNextLine()) {
				if((strOut = sc.nextLine()) != null){
					System.out.println(strOut);
				}
			}
			
			sc1 = new Scanner(pbu.getErrorBuff().toString());
			while(sc1.hasNextLine()){
				if((strErr = sc1.nextLine()) != null){
					System.out.println(strErr);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if (sc != null) {
				sc.close();
			}
			if (sc1 != null) {
				sc1.close();
			}
		}
	}

}
