/*
 * Checks SQL Server space at startup and shuts Applications Manager down when space is short.
 * startCheck tests three file types in order: 2 for the server's free disk, 0 for the database
 * file and 1 for the transaction log, each against a limit in MB from MssqlStartupUtil. On a
 * shortfall, handleUsage logs the console message and opens an error page built from
 * getErrorPageMessage. It then records the error in the startup details file and calls
 * AMServerStartup.shutdownApm.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.MssqlStartupUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMStartupDBChecks {
	public static void startCheck(){
		try {
			handleUsage(2);
			handleUsage(0);
			handleUsage(1);
			StartUtil.printStr("MSSQL Startup checks completed.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void handleUsage(int fileType){
		// A value of -1 from either call skips the check; otherwise, for example, 400 MB free
		// against a 500 MB limit triggers the error path.
		double freeSpaceMB = MssqlStartupUtil.getFreeSpace(fileType);	
		double threshold = MssqlStartupUtil.getMssqlDiskLimit(fileType);
		String consoleLog = null;
		try {
			if((freeSpaceMB != -1) && (threshold != -1) && (freeSpaceMB < threshold)){
				consoleLog = getConsoleErrorMessage(fileType);
				if((consoleLog != null) && !(consoleLog.isEmpty())){
					AMErrorPage.writeStartupAction(consoleLog);			// Log the error
					AMServerStartup.consolePrintStr(consoleLog);  
					String heading = "Insufficient disk space";
					String errorMessage = consoleLog;
					String additionalInfo = "";
					try {
						Map<String, Object> message = getErrorPageMessage(fileType);
						if(!message.isEmpty()){
							heading = message.containsKey("heading") ? (String) message.get("heading"): "Insufficient disk space";
							// The lists of checks and solutions become page sections through
							// AMErrorPage.constructTroubleshootSection; when a key is absent, the
							// plain console text or an empty string is used.
							errorMessage = message.containsKey("errorMessage") ? AMErrorPage.constructTroubleshootSection(message.get("errorMessage")) : consoleLog;
							additionalInfo = message.containsKey("additionalInfo") ? AMErrorPage.constructTroubleshootSection(message.get("additionalInfo")) : "";
						}
					} catch (Exception e) {
						StartUtil.printErrStr("AMStartupDBChecks :: handleUsage() :: Exception when getting message for error page : "+e.getMessage());
						e.printStackTrace();
					}
					AMErrorPage.openPage(heading, errorMessage, additionalInfo); // Opening Error Page
					AMErrorPage.updateAPMStartupDetailsFile(consoleLog);			// Record the error in the startup details file
					AMServerStartup.shutdownApm();
				}

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a heading plus two lists for one file type: errorMessage holds the checks to make and
	 * additionalInfo holds the solutions. Type 2 has no checks, only a solution, and an unknown
	 * type gives an empty heading and empty lists.
	 */
	private static Map<String, Object> getErrorPageMessage(int type) {
		Map<String, Object> msg = new HashMap<>();
		String dbName = MssqlStartupUtil.getAPMdbName();
		List<String> solutions = new ArrayList<>();
		List<String> list = new ArrayList<>();
		String heading = "";
		if(2 == type){
			heading = getConsoleErrorMessage(type);
			solutions.add("Free Up some disk space on the system which has SQL Server installed.");
		}
		else if(0 == type){
			heading = getConsoleErrorMessage(type);
			list.add("Check whether the size of Database file size has reached its maximum size.");
			list.add("Check whether the disk space available if the maximum size set to unlimited.");
			solutions.add("Increase Database file size limit for the database '"+dbName+"'.");
		}
		else if(1 == type){
			heading = getConsoleErrorMessage(type);
			list.add("Check whether the size of Transaction Log size has reached its maximum size.");
			list.add("Check whether the disk space available if the maximum size set to unlimited.");
			solutions.add("Increase Transaction Logs file size limit for the database '"+dbName+"'.");
		}
		msg.put("heading", heading);
		msg.put("errorMessage", list);
		msg.put("additionalInfo", solutions);
		return msg;
	}
	
	/**
	 * The limit is cast to int for display, so a 512.7 MB limit prints as 512 MB. An unknown type
	 * returns an empty string, which handleUsage treats as nothing to report.
	 */
	private static String getConsoleErrorMessage(int type) {
		String consoleLog = "";
		if(2 == type){
			consoleLog =  "Unable to start Applications Manager due to free disk space of SQL Server is less than "+(int)MssqlStartupUtil.getMssqlDiskLimit(type)+" MB.";
		}
		else if(0 == type){
			consoleLog =  "Unable to start Applications Manager due to free space of Database file is less than "+ (int)MssqlStartupUtil.getMssqlDiskLimit(type)+" MB.";
		}
		else if(1 == type){
			consoleLog =  "Unable to start Applications Manager due to free space of Transaction Log file is less than "+ (int)MssqlStartupUtil.getMssqlDiskLimit(type)+" MB.";
		}
		return consoleLog;
	}
}
