/*
 * Collects per-process CPU and memory usage and appends CSV reports under the logs debug folder.
 * generatePerformanceReport gets raw lines from DiagnosticAPMServer on Windows or from a ps shell
 * pipeline in executeCmd elsewhere, then calls writeTopProcesses once for CPU and once for memory.
 * That method parses each "#:#"-separated line, fills the shared procNameAndPath map, and writes a
 * per-process CSV and a CSV of usage summed per executable, sorted highest first. procNameAndPath
 * is cleared at the start of each call and read by getCombinedUsageBuilder at its end, so the two
 * calls must not interleave.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticAPMServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class GenerateCPUAndMemoryInfo {


	/**
	 * Working directory; writeTopProcesses drops its last eight characters to get the path prefix
	 * that marks bundled postgres processes.
	 */
	private String rootDir = System.getProperty("user.dir");
	/**
	 * Maps an executable path, or a name when no path is known, to the name shown in the combined
	 * CSV.
	 */
	private Map<String,String> procNameAndPath = new HashMap<String,String>();
	private String logsDirectory = Constants.logsDirectory;
	/**
	 * Summed CPU percent that the bundled postgres processes must exceed before pg_stat_activity
	 * is dumped; stays 0 when the property is absent or not an integer.
	 */
	private int pgsqlCPUThreshold = 0; // 0 % is set as the initial value	
	private boolean isWindows = false;
	private Logger logger = null;

	/**
	 * Reads the threshold from conf/Startup.properties one level above webnms.rootdir; any failure
	 * only prints a stack trace.
	 */
	public GenerateCPUAndMemoryInfo(Logger logger) { // NO I18N
		Properties startupProp = new Properties();
		this.logger = logger;
		this.isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");// NO I18N
		try {
			startupProp.load(new FileReader(System.getProperty("webnms.rootdir")+ File.separator+".."+File.separator+"conf"+File.separator+"Startup.properties"));// NO I18N
			String threshold = startupProp.getProperty("PGSQL_CPU_THRESHOLD");
			pgsqlCPUThreshold = Integer.parseInt(threshold);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * executeCmd can return null, in which case writeTopProcesses writes nothing; exceptions from
	 * either branch are printed and not rethrown.
	 */
	public void generatePerformanceReport() {
		try {
			Vector<String> cpuInfo = new Vector<String>();
			Vector<String> memoryInfo = new Vector<String>();
			if(isWindows){
				DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));// NO I18N
				cpuInfo = diag.getTopNProcess("cpu", true);// NO I18N
				memoryInfo = diag.getTopNProcess("memory", true);// NO I18N
			}else{
				cpuInfo = (Vector<String>) executeCmd("cpu");// NO I18N
				memoryInfo = (Vector<String>) executeCmd("memory");// NO I18N
			}
			writeTopProcesses("CPU", cpuInfo);// NO I18N
			writeTopProcesses("MEMORY", memoryInfo);// NO I18N
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the per-process text built here, with its header rows included even when result is
	 * null.
	 */
	public StringBuilder writeTopProcesses(String monitor, Vector result) {	

		String rootDirec = rootDir;
		String folderPath = logsDirectory+"debug"+File.separator; // NO I18N
		double pgsqlUsage = 0.0;
		StringBuilder usageBuilder =  new StringBuilder();
		usageBuilder.append(monitor+" Details"+"\n"); // NO I18N
		usageBuilder.append("ProcessID,Process,"+monitor+" usage"+ "\n");// NO I18N
		String pgsqlPids="";
		List<ProcessVal> items = new ArrayList<ProcessVal>();
		// This runs outside the try, so a working directory shorter than eight characters throws
		// to the caller.
		rootDirec = rootDirec.substring(0,rootDirec.length()-8);
		PrintWriter writer = null;
		// Cleared so entries from the previous metric never reach this metric's combined CSV.
		procNameAndPath.clear();
		try{
			logger.log(Level.INFO,"GenerateCPUAndMemoryInfo :: Going to write the "+monitor+" Info");// NO I18N
			if(result != null){
				// The last element of result is never parsed.
				for (int i=0; i<result.size()-1; i++) 
				{
					String eachVal = (String)result.elementAt(i);
					eachVal = eachVal.trim();
					if(isWindows && (eachVal.startsWith("Microsoft (R) Windows Script") || eachVal.startsWith("Copyright (C) Microsoft"))){continue;} // NO I18N
					String[] val = new String[5];
					String pid ;
					String fname;
					String exePath="";
					Double usage = 0.0;
					try{
						// The expected form is name#:#usage#:#path#:#pid. For example,
						// "java#:#12.5#:#/opt/app/bin/java#:#4321" gives fname java, usage 12.5
						// and pid 4321. Windows memory rows carry five fields, with the path at
						// index 3 and the pid at 4. A short line throws here and is only logged.
						val = eachVal.split("#:#");// NO I18N
						val = Arrays.stream(val).map(String::trim).toArray(String[]::new);
						fname = val[0];
						if(monitor.equals("MEMORY") && isWindows){ // NO I18N
							pid = val[4];
							exePath = val[3];
						}else{
							pid = val[3];
							exePath = val[2];
						}
						if(fname != null && pid != null){
							usage = Double.parseDouble(val[1]);
							// CPU only; pids collect with a trailing comma that
							// writePgStatActivityFile strips.
							if(exePath.contains(rootDirec) && fname.contains("postgres")&& monitor.equals("CPU")){ // NO I18N
								pgsqlPids += pid+",";// NO I18N
								pgsqlUsage += usage;
							}
							// "/" is what removePermissionDeniedErrors leaves when readlink
							// failed, so the name becomes the key; java and postgres rows instead
							// show their full path so separate installs stay apart.
							if(exePath.equals("/") || exePath.equals("")){
								exePath = fname;
							}else{
								if(fname.contains("java") || fname.contains("postgres")){
									fname = exePath;
								}
							}
							// A repeated path overwrites the earlier name.
							procNameAndPath.put(exePath,fname);
							usageBuilder.append(pid+","+fname+","+usage + "\n");// NO I18N
						}
					}catch (Exception e) {
						e.printStackTrace();
						logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
					}
					// Runs even after a parse failure, adding whatever path was set, with usage
					// 0.0 if parsing stopped before it.
					items.add(new ProcessVal(exePath,Double.valueOf(usage)));
				}
				if(monitor.equals("CPU") && "pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){ // NO I18N
					// When Postgres DB is used in the setup, get details of processes which has more cpu usage
					logger.log(Level.INFO,"GenerateCPUAndMemoryInfo :: pgsqlUsage  "+monitor+" :: "+pgsqlUsage);// NO I18N
					if(!pgsqlPids.equals("")){
						// The comparison is strict: with threshold 0, a summed usage of 0.0 writes
						// nothing.
						if(pgsqlUsage > pgsqlCPUThreshold)
							writePgStatActivityFile(pgsqlPids,folderPath);
					}
				}
				writeBuildertoFile(usageBuilder,folderPath+SupportZipUtil.getFileName("CPUandMEMORYUsage_")+".csv");// NO I18N
				// Rows sharing a path are summed; for example, two postgres rows at 3.0 and 2.5
				// under one path become 5.5.
				Map<String, Double> combinedUsage = items.stream().collect(Collectors.groupingBy(ProcessVal::getExePath, Collectors.summingDouble(ProcessVal::getProcessUsage)));
				combinedUsage = getSortedMap(combinedUsage);
				// The sorted map is passed as its toString text, which getCombinedUsageBuilder
				// parses back.
				writeBuildertoFile(getCombinedUsageBuilder(combinedUsage.toString(),monitor),folderPath+SupportZipUtil.getFileName("CPUandMEMORYCombinedUsage_")+".csv");// NO I18N
				logger.log(Level.INFO,"GenerateCPUAndMemoryInfo :: "+monitor+" Info Written Successfully"); // NO I18N
			}
		}catch (Exception e){
			logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
			e.printStackTrace();
		}	finally {
			try {
				if(writer != null) {writer.close();}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
				e.printStackTrace();
			}
		}
		return usageBuilder;
	}

	/**
	 * Appends the builder text and a line separator, creating the file first if it is absent.
	 */
	private void writeBuildertoFile(StringBuilder builder, String filePath){
		File file = new File(filePath);
		PrintWriter writer = null;
		FileWriter fileWriter = null;
		try{
			if(!file.exists()) {file.createNewFile();}
			fileWriter = new FileWriter(file, true);
			writer = new PrintWriter(fileWriter);
			writer.println(builder);
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
			e.printStackTrace();
		}finally
		{
			if(writer != null)
				writer.close();
		}
	}

	/**
	 * Drops the trailing comma, formats the pids with AMSecurityUtil and queries pg_stat_activity
	 * for them, overwriting a CSV in folderPath. Only the query column is passed through
	 * escapeSpecialCharacters; null columns print as "null".
	 */
	private void writePgStatActivityFile(String pgsqlPids,String folderPath){
		FileWriter fw = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		pgsqlPids = AMSecurityUtil.getLongArrayasString(pgsqlPids.substring(0,pgsqlPids.length()-1));
		String filePath = folderPath+SupportZipUtil.getFileName("pg_stat_activity_")+".csv";// NO I18N
		String qry = "SELECT * FROM pg_stat_activity where pid in ("+pgsqlPids+");";// NO I18N
		try{
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = ps.executeQuery();
			fw = new FileWriter(new File(filePath));
			fw.write("datid,PID,Query,usename,application_name,xact_start,query_start,wait_event,backend_xid,state "+"\n");// NO I18N
			while (rs.next()){
				fw.write(rs.getString("datid")+","+ // NO I18N
						rs.getString("pid")+","+ // NO I18N
						SupportZipUtil.escapeSpecialCharacters(rs.getString("query")).trim()+","+ // NO I18N
						rs.getString("usename")+","+ // NO I18N
						rs.getString("application_name")+","+ // NO I18N
						rs.getString("xact_start")+","+ // NO I18N
						rs.getString("query_start")+","+ // NO I18N
						rs.getString("wait_event")+","+ // NO I18N
						rs.getString("backend_xid")+","+ // NO I18N
						rs.getString("state")+"\n"); // NO I18N
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.SEVERE, "writePgStatActivityFile : Exception Message",e);// NO I18N
		}finally{
			try{
				if(fw != null){
					fw.flush(); 
					fw.close();
				} AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses Map.toString text such as "{/usr/bin/java=5.5, sshd=0.1}" into one row per entry. It
	 * splits each entry at the last "=" and drops the braces and the space after each comma. The
	 * first column comes from procNameAndPath and prints "null" for an unknown key. An empty map
	 * "{}" throws inside the try, so only the headers are returned.
	 */
	private StringBuilder getCombinedUsageBuilder(String usageWithPath, String monitor){
		StringBuilder builder = new StringBuilder();
		try{
			String[] proc = usageWithPath.split(",");
			builder.append(monitor+" Details"+"\n"); // NO I18N
			builder.append("ExePath,Usage"+"\n");// NO I18N
			for(String s : proc){
				String exePath = s.substring(s.startsWith("{") ? 1 : 0,s.lastIndexOf("="));  // NO I18N
				Double val = Double.parseDouble(s.substring(s.lastIndexOf("=")+1,s.endsWith("}") ? s.length()-1 : s.length()));// NO I18N
				if(exePath.charAt(0) == ' '){
					exePath = exePath.substring(1,exePath.length());
				}
				builder.append(procNameAndPath.get(exePath)+","+val+"\n"); // NO I18N
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred", e);// NO I18N
			e.printStackTrace();
		}
		return builder;
	}
	
	
	/**
	 * Returns a LinkedHashMap whose iteration order is by usage, highest first.
	 */
	private Map getSortedMap(Map<String,Double> map){
        List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(map.entrySet());
        Collections.sort(list,(left, right) -> right.getValue().compareTo(left.getValue()));        
        Map<String, Double> toRet = new LinkedHashMap<String, Double>();
        
        for(Map.Entry<String, Double> entry : list){
            toRet.put(entry.getKey(), entry.getValue());
        }
        return toRet;
    }
	
	/**
	 * ps lists processes by usage, highest first, and the loop prints name#:#usage#:#exe
	 * path#:#pid, with "Permission denied" when readlink fails. The ps header row goes through too
	 * and fails to parse in writeTopProcesses. Returns null if the process cannot be started or
	 * read.
	 */
	public Vector executeCmd(String monitorType){
		Vector<String> vec = null;
		String cmd= "";
		if(monitorType.equals("cpu")){ // NO I18N
			cmd = "ps -eo comm,pid,pcpu --sort=-pcpu  | while read fname pid pcpu; do echo -n \"$fname#:#$pcpu#:#\"; readlink -e -n /proc/$pid/exe 2>/dev/null || echo -n \"Permission denied\"; echo \"#:#$pid\"; done"; // NO I18N
		}else{
			cmd = "ps -eo comm,pid,pmem --sort=-pmem  | while read fname pid pmem; do echo -n \"$fname#:#$pmem#:#\"; readlink -e -n /proc/$pid/exe 2>/dev/null || echo -n \"Permission denied\"; echo \"#:#$pid\"; done"; // NO I18N
		}
		try{
			String commandList[] = { "/bin/sh", "-c",cmd}; // NO I18N
			ProcessBuilder processBuilder = new ProcessBuilder(commandList);
			Process process = processBuilder.start();
			InputStream inputStream = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer line = new StringBuffer();
			String nextLine;
			while ((nextLine = reader.readLine()) != null){
				// Turns a failed readlink into "/", which writeTopProcesses treats as no path.
				nextLine = removePermissionDeniedErrors(nextLine);
				line.append(nextLine+"\n");// NO I18N
			}
			String cmdOutput = line.toString();
			cmdOutput=removeNewLine(cmdOutput);
			vec = convertToVector(cmdOutput);
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception occurred", ex);// NO I18N
			ex.printStackTrace();
		}
		return vec;	
	}
	
	/**
	 * Only a leading CRLF is removed; other text is unchanged.
	 */
	private String removeNewLine(String str){
		if (str.startsWith("\r\n")) { // NO I18N
			str = str.substring(2);
		}
		return str;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so blank lines never appear; a trailing carriage return
	 * is cut from each line.
	 */
	private Vector convertToVector(String str){
		StringTokenizer st = new StringTokenizer(str,"\n");// NO I18N
		Vector<String> outputVector = new Vector<String>();
		while (st.hasMoreTokens()) {
			String lineFromOutput = st.nextToken();
			if(lineFromOutput.charAt(lineFromOutput.length()-1)== '\r') lineFromOutput = lineFromOutput.substring(0, lineFromOutput.length()-1);
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}
	
	private String removePermissionDeniedErrors(String str){
		if (str.indexOf("Permission denied") != -1) { // NO I18N
			str = str.replace("Permission denied", "/"); // NO I18N
		}
		return str;
	}
}
