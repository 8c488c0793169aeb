/*
 * Runs platform diagnostic scripts (cscript.exe on Windows, /bin/sh elsewhere) and turns their
 * line output into threshold-checked health records for CPU, memory, ports, disk space and disk
 * I/O, plus a hardware sizing check built from JMX and the monitor count. diagonise picks one
 * check from the configured name; each check runs a script through getCommand and executeCommand,
 * pulls numbers out with getOutput or getOutputFromTable, rounds them to two decimals and passes
 * them to the shared threshold applier. Only statuses 1 and 5 produce a record; any other status
 * gives an empty vector, and missing output usually gives null. The static apmInstalledPhysDrive
 * is written by checkDiskUsage and read by checkDiskIOUsage, so on non-Windows the disk I/O check
 * needs a disk usage check to have run earlier in the same JVM.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLogConstants;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks CPU usage, Memory usage, Disk Usage, Disk I/O usage, Occupied ports and Required
 * system resources for AppManager.
 *
 * This collects output by running a VBS script on Windows and a shell script otherwise.
 */
public class DiagnosticAPMServer extends AbstractDiagnosticTool{
	
	/**
	 * Install root from the webnms.rootdir property; it is the base of scriptDir and is matched
	 * against mount points or drive letters to find the install disk.
	 */
	private String webnmsRootPath = null;
	/**
	 * Folder that holds every script this class runs; getCommand prefixes each script name with
	 * it.
	 */
	private String scriptDir =null;
	/**
	 * Chooses the interpreter, the script names, the argument layout and the table delimiters used
	 * for parsing.
	 */
	private boolean isWindows =false;
	/**
	 * Number of processes asked of the top-N script and shown in the table heading; getCommand
	 * sends it as the last argument unless "all" is requested.
	 */
	private int numOfProcess=10;
	
	
	/**
	 * Static, so it is shared by every instance: checkDiskUsage stores the install disk's
	 * Filesystem column (non-Windows) or its drive letter with colon (Windows), and
	 * checkDiskIOUsage reads it later to pick the matching I/O row.
	 */
	private static String apmInstalledPhysDrive="C:"; //DefaultValue
	/**
	 * Windows uses two VBS scripts, one for the self checks and one for top processes; elsewhere
	 * the single shell script serves both, with the mode given as its first argument.
	 */
	private static final String DC_SCRIPT="selfmonitor.vbs";
	private static final String DC_SCRIPT_LINUX = "selfmonitor.sh";
	private static final String TOP_N_PROC_SCRIPT="TopNProcess.vbs";

	/**
	 * US symbols force '.' as the decimal separator, so format-then-parseDouble rounds without
	 * locale trouble, e.g. 37.456 becomes "37.46"; "#.##" also drops trailing zeros, so 40.0
	 * prints as "40".
	 */
	private DecimalFormat twoDForm = new DecimalFormat("#.##",new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Shared singleton; applyThreshold gives a status, and this class acts only on 1 (critical)
	 * and 5 (clear).
	 */
	private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();
	
	
	/**
	 * initialize runs after the superclass stores the configuration, so every check can rely on
	 * the paths and OS flag being set.
	 */
	public DiagnosticAPMServer(DiagnosticsConf diagConf) throws Exception {
		super(diagConf);
		initialize();
	}
	
	
	/**
	 * Exceptions are printed and swallowed, leaving any later fields at their defaults, for
	 * example isWindows false.
	 */
	private void initialize(){
		try{
			String separator = System.getProperty("file.separator");
			webnmsRootPath = System.getProperty("webnms.rootdir");
			scriptDir =webnmsRootPath+separator+"conf"+separator+"application"+separator+"scripts"+separator+"diagnostics";  
			// Case-insensitive substring test, so any os.name containing "windows" counts.
			isWindows = (System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1)?true:false; 
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The name is compared case-insensitively; any name that is not one of the five listed falls
	 * through to the disk I/O check.
	 */
	@Override
	public Vector<DiagnosticsData> diagonise()throws Exception  {
		Vector<DiagnosticsData> diagnosticDataVector = null;
		// Threshold settings are read fresh from the configuration on every call and passed
		// unchanged to the chosen check.
		String diagnosticName = getDiagonisticConf().getDiagonisticName();
		String thresholdType = getDiagonisticConf().getThresholdType();
		String criticalThreshold = getDiagonisticConf().getCriticalValue();
		int consecPollsCount = getDiagonisticConf().getConsecutivePollCount();

		if (diagnosticName.equalsIgnoreCase("CPUUSAGE")){
			diagnosticDataVector =  checkCPUUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}else if (diagnosticName.equalsIgnoreCase("MEMORYUSAGE")){
			diagnosticDataVector =  checkMemoryUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}else if (diagnosticName.equalsIgnoreCase("PORTUSAGE")){
			diagnosticDataVector =  checkAmplePorts(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}else if (diagnosticName.equalsIgnoreCase("SYSREQRESOURCE")){
			diagnosticDataVector =  checkReqResources(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}else if (diagnosticName.equalsIgnoreCase("DISKUSAGE")){
			diagnosticDataVector =  checkDiskUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}else {
			diagnosticDataVector =  checkDiskIOUsage(diagnosticName, thresholdType, criticalThreshold, consecPollsCount);
		}
		return diagnosticDataVector;
	}
	
	
	/**
	 * Method checkCPUUsage.
	 * This method gets the CPU usage of the APM server
	 * finds the CPU usage and top processes,
	 * constructs the diagnostic data object and return it to the caller.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkCPUUsage(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Stays null when the script gives no output or no usage line; becomes an empty vector
		// when the status is neither 1 nor 5.
		Vector<DiagnosticsData> diagData=null;
		try{
			double usage = -1;
			
			log(TEST, "------ Getting CPU Usage details ------ ");

			// On Windows this is ["\"<scriptDir>\\selfmonitor.vbs\"", "localhost", "cpu"];
			// elsewhere ["<scriptDir>/selfmonitor.sh", "cpu"].
			List<String> command = getCommand("self", "cpu");
			log(TEST, "DiagnosticAPMServer.checkCPUUsage():\tcommand ===> "+command);  
			Vector<String> result =  executeCommand("DIAG-SERVER-CPU",command, 300);	//300 time out for the script.		
			if(result == null || result.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkCPUUsage(): Problem in getting the output for "+command);
				return diagData;
			}

			// Takes the second whitespace token of the first line containing the key, so
			// "CpuUsageInPer 37.456" yields 37.456 as a Double.
			Object obj = getOutput(result, "CpuUsageInPer", null, 2, true);
			if(obj == null){
				log(WARN, "DiagnosticAPMServer.checkCPUUsage(): Result is null.");
				return diagData;
			}
			// getOutput returns a Double here because parse is true.
			usage = (Double)obj;
			// Rounds to two decimals, e.g. 37.456 becomes 37.46, before the value is logged,
			// thresholded and put into messages.
			usage = Double.parseDouble(twoDForm.format(usage));
			// Created before the threshold is parsed, so a non-numeric criticalThreshold throws
			// into the catch and the caller gets an empty vector rather than null.
			diagData = new Vector<DiagnosticsData>();
			log(RESULT, "DiagnosticAPMServer.checkCPUUsage(): cpu usage (%) ===> "+usage);

			// The applier also takes the diagnostic name and the consecutive poll count, so the
			// status may depend on earlier polls as well as this value.
			int status = threshApplier.applyThreshold(diagnosticName, usage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			log(RESULT, "DiagnosticAPMServer.checkCPUUsage():\tstatus ===> "+status+"\t\tcriticalThreshold ===> "+criticalThreshold); 
			
			// Only a critical status pays for the second script run that lists the top CPU
			// consumers; the list is rendered as an HTML table in the description.
			if(status == 1){
				
				Vector<String> topNProcess = getTopNProcess("cpu");
				
				String message = FormatUtil.getString("am.webclient.diagnostics.util.cpu.status.critical.message.text", new Object[]{FormatUtil.getString("product.name"),usage,criticalThreshold});	
				String description = appendAdditionalTableInfo("CPU",FormatUtil.getString("am.webclient.diagnostics.util.topn.process.heading.text",new Object[]{numOfProcess,"CPU"}),topNProcess);
					
				// The "_CPU" suffix keys the record; status 1 marks it critical and the timestamp
				// is the moment of building.
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_CPU", 
						message, description, 
						1, 
						System.currentTimeMillis(), null,null));				
				}else if (status == 5){
					// A clear record carries only the rounded usage and "-" as its description.
					diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_CPU", 
							FormatUtil.getString("am.webclient.diagnostics.util.cpu.status.clear.message.text", new Object[]{usage}), "-", 
							5, 
							System.currentTimeMillis(), null,null));
			}
		
		}catch(Exception ex){
			// Any failure is printed and whatever diagData held at that point is returned.
			ex.printStackTrace();
		}
		return diagData;
	}
	
	
	/**
	 * Method checkMemoryUsage.
	 * This method gets the Memory usage of the APM server
	 * finds the memory usage and top processes,
	 * constructs the diagnostic data object and return it to the caller.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkMemoryUsage(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Same contract as checkCPUUsage: null on missing output, empty vector for statuses other
		// than 1 and 5.
		Vector<DiagnosticsData> diagData=null;
		try{
			double memUsage = -1;
			double memAvailable = -1;
			
			log(TEST, "------ Getting Memory Usage details ------ ");
			
			List<String> command = getCommand("self", "memory");
			log(TEST, "DiagnosticAPMServer.checkMemoryUsage():\tcommand ===> "+command);  
			Vector<String> result =  executeCommand("DIAG-SERVER-MEM",command, 300);	//300 time out for the script.			
			if(result == null || result.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkMemoryUsage(): Problem in getting the output for "+command);
				return diagData;
			}

			// Memory usage percent is required; without it the check returns null.
			Object obj = getOutput(result, "MemoryUsageInPer", null, 2, true);
			if(obj == null){
				log(WARN, "DiagnosticAPMServer.checkMemoryUsage(): Result is null.");
				return diagData;
			}
			memUsage = (Double)obj;
			memUsage = Double.parseDouble(twoDForm.format(memUsage));
			diagData = new Vector<DiagnosticsData>();
			
			// Available memory is optional; if its line is missing it stays -1 and is shown as -1
			// in both messages.
			obj = getOutput(result, "MemoryAvailableInMB", null, 2, true);
			if(obj != null){
				memAvailable = (Double)obj;
				memAvailable = Double.parseDouble(twoDForm.format(memAvailable));
			}
			log(RESULT, "DiagnosticAPMServer.checkMemoryUsage():\tmemory usage(%) ===> " + memUsage+"\tavailable memory (MB) ===> "+memAvailable);

			
			// Only the usage percent is thresholded; available memory is informational.
			int status = threshApplier.applyThreshold(diagnosticName, memUsage, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			log(TEST, "DiagnosticAPMServer.checkMemoryUsage():\tstatus ===> "+status+"\tcriticalThreshold ===> "+criticalThreshold); 
			
			if(status == 1){
				
				// Rows from the memory variant have four "#:#" fields, matching the four-column
				// memory table.
				Vector<String> topNProcess = getTopNProcess("memory");				
				
				String message = FormatUtil.getString("am.webclient.diagnostics.util.ram.status.critical.message.text", new Object[]{FormatUtil.getString("product.name"),memUsage,criticalThreshold,memAvailable,"MB"});	
				String description = appendAdditionalTableInfo("Memory",FormatUtil.getString("am.webclient.diagnostics.util.topn.process.heading.text",new Object[]{numOfProcess,"Memory"}),topNProcess);
					
				// The "_RAM" suffix keys the memory record, separate from the CPU record.
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_RAM", 
						message, description,
						1, 
						System.currentTimeMillis(), null,null));				
				}else if (status == 5){
					diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_RAM", 
							FormatUtil.getString("am.webclient.diagnostics.util.ram.status.clear.message.text", 
									new Object[]{memUsage,FormatUtil.getString("product.name"),memAvailable,"MB"}), "-", 
							5, 
							System.currentTimeMillis(), null,null));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	/**
	 * Method checkAmplePorts.
	 * This method gets the ports usage of the APM server
	 * finds the occupied ports and max port of the machine
	 * constructs the diagnostic data object and return it to the caller.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkAmplePorts(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Null on missing output or unparsable counts, otherwise a vector with at most one record.
		Vector<DiagnosticsData> diagData=null;
		try{
			long portsOccupied = -1;
			long portsTotal = -1;
			
			log(TEST, "------ Getting Port Usage details ------ ");
			
			List<String> command = getCommand("self", "port");
			log(TEST, "DiagnosticAPMServer.checkAmplePorts():\tcommand ===> "+command);  
			Vector<String> result =  executeCommand("DIAG-SERVER-PORT",command, 300);	//300 time out for the script.			
			if(result == null || result.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkAmplePorts(): Problem in getting the output for "+command);
				return diagData;
			}

			// With parse false getOutput returns the token string; when the line is missing it
			// returns null, "" + null becomes "null", and parseLong throws into the catch, so the
			// method returns null.
			Object obj = Long.parseLong(""+getOutput(result, "OccupiedPorts", null, 2, false));
			if(obj == null){
				log(WARN, "DiagnosticAPMServer.checkAmplePorts(): Result is null.");
				return diagData;
			}
			portsOccupied = (Long)obj;
			diagData = new Vector<DiagnosticsData>();
			
			// TotalPorts is parsed the same way; a missing line also ends in the catch, returning
			// an empty vector because diagData already exists.
			obj = Long.parseLong(""+getOutput(result, "TotalPorts", null, 2, false));
			if(obj != null){
				portsTotal = (Long)obj;
			}
			
			// Percentage occupied, e.g. 12000 occupied of 64000 total gives 18.75.
			double portsOccPer = (Double.parseDouble(""+portsOccupied)/Double.parseDouble(""+portsTotal))*100;
			portsOccPer = Double.parseDouble(twoDForm.format(portsOccPer));
			log(RESULT, "DiagnosticAPMServer.checkAmplePorts():\tOccupied Ports ===> "+portsOccupied+"\tTotal Ports ===> "+portsTotal+ " portsOccPer::"+ portsOccPer);
			
			// The threshold is applied to the percentage, while the messages report the raw
			// counts.
			int status = threshApplier.applyThreshold(diagnosticName, portsOccPer, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			log(TEST, "DiagnosticAPMServer.checkAmplePorts():\tstatus ===> "+status+"\tcriticalThreshold ===> "+criticalThreshold); 
			if(status == 1){

				String message = FormatUtil.getString("am.webclient.diagnostics.util.port.status.critical.message.text", new Object[]{FormatUtil.getString("product.name"),portsOccupied , criticalThreshold, portsTotal});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_PORT", 
						message,"-", 
						1, 
						System.currentTimeMillis(), null,null));
		
				}else if (status == 5){
					String message = FormatUtil.getString("am.webclient.diagnostics.util.port.status.clear.message.text", new Object[]{portsOccupied, FormatUtil.getString("product.name"),portsTotal});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_PORT", 
						message, "-", 
						5, 
						System.currentTimeMillis(), null,null));
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	/**
	 * Method checkReqResources.
	 * This method gets the total Processors, Total Physical memory and total disk space 
	  * of the machine.
	 * After that, we  are getting the total monitors from the Application
	 * based on the total count we are sugessting the user with required system resources.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkReqResources(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Created up front, so this check never returns null; an exception yields an empty vector.
		Vector<DiagnosticsData> diagData=new Vector<DiagnosticsData>();
		try{
			int totalMonitors = -1;
			log(TEST, "------ Getting Monitor Count details ------ ");
			try {
				// A database failure leaves the count at -1, which falls into the smallest (100 or
				// fewer) tier below.
				totalMonitors = DBUtil.getNumberOfMonitors();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			// Bytes in one GiB (1024 × 1024 × 1024), used to turn byte counts into GB.
			double dataSize	= 1073741824;
			OperatingSystemMXBean os = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
            // Cores come from the JVM's OS bean, not from a script, so no external process runs in
            // this check.
            int availProcessor = os.getAvailableProcessors();

            // E.g. 8589934592 bytes of RAM becomes 8 GB.
            double ramTotalMem = os.getTotalPhysicalMemorySize()/dataSize;
            ramTotalMem = Double.parseDouble(twoDForm.format(ramTotalMem));
            // Total space of the filesystem root of the working directory, in GB; on Windows that
            // is the drive holding user.dir.
            double driveTotalSize=new File(new File(System.getProperty("user.dir")).toPath().getRoot().toString()).getTotalSpace()/dataSize;
            if(!isWindows) {
				log(RESULT, "DiagnosticAPMServer.checkReqResources():\tTotal Monitors ===> "+totalMonitors+" RootDrive:"+new File(System.getProperty("user.dir")).toPath().getRoot()+" totalDiskSpace(MB)::"+AppManagerStartUpUtil.getTotalDiskSpace()+
								"\tCurrentDrive Size ===> "+driveTotalSize);
				// Off Windows the JVM root size is only logged; the compared value is replaced by
				// AppManagerStartUpUtil.getTotalDiskSpace() divided by 1048576.
				driveTotalSize=AppManagerStartUpUtil.getTotalDiskSpace()/(1024*1024);
			}
			driveTotalSize = Double.parseDouble(twoDForm.format(driveTotalSize));
			log(RESULT, "DiagnosticAPMServer.checkReqResources():\tTotal Monitors ===> "+totalMonitors+"\tAvailable Processor ===> "+availProcessor
					+"\t  Total Ram Memory ===> "+ramTotalMem+"\tCurrentDrive Size ===> "+driveTotalSize);
		
			// Starts as clear; a tier sets it to 1 when cores, RAM or disk fall short.
			int status = 5;
			String message = FormatUtil.getString("am.webclient.diagnostics.util.resource.status.clear.message.text", 
					new Object[]{totalMonitors,availProcessor, ramTotalMem,driveTotalSize});
			StringBuilder appendMessage = new StringBuilder("To ensure optimal performance, it is recommended to have the following system resources: ");
			// With MSSQL the disk requirement is lower in every tier.
			boolean isMssql=DBQueryUtil.isMssql();
			double driveSizeRequired = 0;
			// Each limit is 95% of the advertised size: 3.8 of 4 GB, 47.5 of 50 GB, 95 of 100 GB;
			// e.g. 180 monitors, no MSSQL, 4 cores, 7.8 GB RAM and a 120 GB drive land in the 250
			// tier and fail because 120 < 142.5.
			if(totalMonitors <=100){
				driveSizeRequired = isMssql?47.5:95;
				// Double.compare treats any shortfall of RAM or disk, or fewer than 2 cores, as
				// critical.
				if(availProcessor < 2 || Double.compare(ramTotalMem, 3.8)<0 || Double.compare(driveTotalSize, driveSizeRequired)<0){ 
					status = 1;
				}
				appendMessage.append("Processor Cores - 2, ").append("Total Memory - 4 GB, ").append("Total Drive Size - "+(isMssql?"50":"100")+" GB.");
			}else if(totalMonitors <=250){
				driveSizeRequired =  isMssql?95:142.5;
				if(availProcessor < 2 || Double.compare(ramTotalMem, 7.6)<0 || Double.compare(driveTotalSize, driveSizeRequired)<0){ 
					status = 1;
				}
				appendMessage.append("Processor Cores - 2, ").append("Total Memory - 8 GB, ").append("Total Drive Size - "+(isMssql?"100":"150")+" GB.");
			}else if(totalMonitors <=1000){
				driveSizeRequired =  isMssql?95:190;
				if(availProcessor < 2 || Double.compare(ramTotalMem, 11.4)<0 || Double.compare(driveTotalSize, driveSizeRequired)<0){ 
					status = 1;
				}
				appendMessage.append("Processor Cores - 2, ").append("Total Memory - 12 GB, ").append("Total Drive Size - "+(isMssql?"100":"200")+" GB.");
			}else if(totalMonitors <=10000){
				driveSizeRequired =  isMssql?95:190;
				if(availProcessor < 2 || Double.compare(ramTotalMem, 15.2)<0 || Double.compare(driveTotalSize, driveSizeRequired)<0){ 
					status = 1;
				}
				appendMessage.append("Processor Cores - 2, ").append("Total Memory - 16 GB, ").append("Total Drive Size - "+(isMssql?"100":"200")+" GB.");
			}
			
			
			log(TEST, "DiagnosticAPMServer.checkReqResources():\tstatus ===> "+status+"\tappendMessage ===> "+appendMessage); 
			// The critical message also carries the monitor count and product name; the clear
			// message built earlier is replaced at the clear branch with a different argument
			// list.
			if(status == 1){	
				message = FormatUtil.getString("am.webclient.diagnostics.util.resource.status.critical.message.text", 
						new Object[]{totalMonitors, FormatUtil.getString("product.name"),availProcessor, ramTotalMem,driveTotalSize,appendMessage});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_RES", 
						message, "-", 
						1, 
						System.currentTimeMillis(), null,null));				
				}else if (status == 5){
					message = FormatUtil.getString("am.webclient.diagnostics.util.resource.status.clear.message.text", 
							new Object[]{availProcessor, ramTotalMem,driveTotalSize,appendMessage});
					diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_RES", 
							message, "-", 
							5, 
							System.currentTimeMillis(), null,null));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	
	/**
	 * Method checkDiskUsage.
	 * This method gets the APM installed drive, Disk usage of the APM server
	 * finds the disk usage and free space
	 * constructs the dignostic data object and return it to the caller.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int 
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkDiskUsage(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Null on missing output, an empty table or an undetermined install drive; otherwise a
		// vector with at most one record.
		Vector<DiagnosticsData> diagData=null;
		try{
			AMLogConstants.checkAndEnableTimeRollover();
			log(TEST, "------ Getting Disk Usage details ------ ");
			
			List<String> command = getCommand("self", "disk");
			log(TEST, "DiagnosticAPMServer.checkDiskUsage():\tcommand ===> "+command);  
			Vector<String> result =  executeCommand("DIAG-SERVER-DISK",command, 300);	//300 time out for the script.			
			if(result == null || result.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskUsage(): Problem in getting the output for "+command);
				return diagData;
			}

			String apmDrive = null;
			// Capacity and Available are read per row; both are parsed as numbers after a trailing
			// '%' is removed.
			String[] tokens = new String[]{"Capacity","Available"};
			boolean[] parse = new boolean[]{true,true};
			// Rows are keyed by their first column and read after the first header line starting
			// with "Mounted".
			HashMap<String,ArrayList<Object>> diskUsage = getOutputFromTable(result, null, 1, tokens, parse, "Mounted", 1);
			if(diskUsage.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskUsage():  No data available");
				return diagData;
			}
			log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): diskUsage ==> "+diskUsage);
			if(!isWindows){
				tokens = new String[]{"Filesystem"};
				parse = new boolean[]{false};
				// Second pass over the same output for the Filesystem column, kept as a string, to
				// map the chosen mount point to its device.
				HashMap<String,ArrayList<Object>> diskFSDetails = getOutputFromTable(result, null, 1, tokens, parse, "Mounted", 1);
			
				Iterator<String> itr = diskUsage.keySet().iterator();
				while(itr.hasNext()){
					String drive = itr.next();				
					// Requires a trailing '/' so "/opt" matches "/opt/app" but not "/optical"; "/"
					// is excluded here so it serves only as the fallback, and with several
					// matching mounts the first in HashMap order wins.
					if(!drive.equals("/") && webnmsRootPath.startsWith(drive+"/")){
						apmDrive = drive;
						// Stores the device for checkDiskIOUsage, which later uses its last path
						// segment as the I/O row key.
						apmInstalledPhysDrive = (String)diskFSDetails.get(apmDrive).get(0); 
						break;
					}
				}
				if(apmDrive == null){
					apmDrive = "/";
					// If "/" is not in the table, get returns null, the catch is reached and the
					// method returns null.
					apmInstalledPhysDrive = (String)diskFSDetails.get(apmDrive).get(0);
				}
				log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): APM installed drive ===> "+apmDrive+"\t\tFile system ===> "+apmInstalledPhysDrive);
			}else{
				// Keeps the text up to and including the first colon, e.g. "D:\app" gives "D:";
				// with no colon, indexOf gives -1 and the result is empty, which is rejected just
				// below.
				apmInstalledPhysDrive = webnmsRootPath.substring(0,webnmsRootPath.indexOf(":")+1);
				apmDrive = apmInstalledPhysDrive;
				log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): APM installed drive ===> "+apmDrive);
			}
			if(apmDrive == null || apmDrive.length() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskUsage():  Getting invalid data for APM installed directory "+apmDrive);
				return diagData;
			}
			
			ArrayList<Object> usage = diskUsage.get(apmDrive);
			
			// Retries with the lowercase letter, e.g. "c:", when the table lists drives in
			// lowercase.
			if(isWindows && (usage==null || usage.size() == 0)){		//Try with small 'c:'
				usage = diskUsage.get(apmDrive.toLowerCase());
			}
			if(usage==null || usage.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskUsage():  Getting invalid data for disk usage");
				return diagData;
			}
			String unit = "GB";
			// Index 0 is Capacity (percent used) and index 1 is Available, following the order of
			// tokens.
			double usagePer = (Double)usage.get(0);
			// The divisors treat Available as kilobytes: 1048576 KB gives GB; under 1 GB it
			// switches to MB, e.g. 524288 gives 0.5 GB, shown as 512 MB.
			double freeSpace = ((Double) usage.get(1)) / 1048576;
			if (freeSpace < 1) {
				unit = "MB";
				freeSpace = (Double) usage.get(1) / 1024;
			}
			usagePer = Double.parseDouble(twoDForm.format(usagePer));
			freeSpace = Double.parseDouble(twoDForm.format(freeSpace));
			log(RESULT, "DiagnosticAPMServer.checkDiskUsage(): Disk usage(%) ===> "+usagePer+"  Free space: "+freeSpace+" "+unit);

			diagData = new Vector<DiagnosticsData>();
			// The threshold applies to the percent used; free space only appears in the messages.
			int status = threshApplier.applyThreshold(diagnosticName, usagePer, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			log(TEST, "DiagnosticAPMServer.checkDiskUsage():\t\tstatus ===> "+status+"\t\tcriticalThreshold ===> "+criticalThreshold); 
			if(status == 1){
				
				String message = FormatUtil.getString("am.webclient.diagnostics.util.disk.status.critical.message.text", new Object[]{apmDrive, FormatUtil.getString("product.name"),usagePer,criticalThreshold,freeSpace,unit});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_DISK", 
									message, "-", 
									1, 
									System.currentTimeMillis(), null,null));
				
			}else if (status == 5){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.disk.status.clear.message.text", new Object[]{apmDrive, usagePer, freeSpace, unit});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_DISK", 
						message, "-", 
						5, 
						System.currentTimeMillis(), null,null));
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	
	/**
	 * Method checkDiskIOUsage.
	 * This method gets the APM installed drive, Disk IO usage of the APM server
	 * finds the disk busy time
	 * constructs the dignostic data object and return it to the caller.
	 * @param diagnosticName String
	 * @param thresholdType String
	 * @param criticalThreshold String
	 * @param consecPollsCount int 
	 * @return Vector<DiagnosticsData>
	 */
	public Vector<DiagnosticsData> checkDiskIOUsage(String diagnosticName,String thresholdType,String criticalThreshold,int consecPollsCount){
		// Null when the output, the I/O table or the install disk's row is missing; otherwise a
		// vector with at most one record.
		Vector<DiagnosticsData> diagData=null;
		try{
			double busytime = -1;
			String apmInsPhyDisk = null;
			
			log(TEST, "------ Getting Disk IO Usage details ------ ");
			
			List<String> command = getCommand("self", "diskio");
			log(TEST, "DiagnosticAPMServer.checkDiskIOUsage():\tcommand ===> "+command);  
			Vector<String> result =  executeCommand("DIAG-SERVER-DISKIO",command, 300);	//300 time out for the script.			
			if(result == null || result.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Problem in getting the output for "+command);
				return diagData;
			}

			// Number of the header occurrence whose rows are read; off Windows the third "Device:"
			// header is used, so earlier blocks of rows are skipped.
			int titleMatch=1;
			String delimiter = null;
			String[] tokens = new String[1];
			boolean[] parse = new boolean[]{true};
			if(isWindows){
				// Windows column names contain spaces, such as "Busy Time(%)", so columns are
				// split on '^' instead of whitespace.
				delimiter = "^";	//windows tokenizer
				tokens[0]="Busy Time(%)";
			}else{
				titleMatch = 3;
				tokens[0]="%util";
			}
			HashMap<String,ArrayList<Object>> diskBusytime = getOutputFromTable(result, delimiter, 1, tokens, parse, "Device:",titleMatch);	//In Windows deleimeter is ^
			if(diskBusytime.size() == 0){
				log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  No data available");
				return diagData;
			}
			// apmInstalledPhysDrive still holds "C:" here unless checkDiskUsage has set it earlier
			// in this JVM.
			log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): apmInstalledPhysDrive ==> "+apmInstalledPhysDrive+"   diskBusytime ===> "+diskBusytime);
			
			if(isWindows){
				Iterator<String> itr = diskBusytime.keySet().iterator();
				while(itr.hasNext()){
					String temp = itr.next();
					// Substring match of the drive letter within the disk instance name; the loop
					// does not stop, so when several rows match the last one visited sets
					// busytime.
					if(temp.indexOf(apmInstalledPhysDrive) != -1){
						apmInsPhyDisk = temp;
						ArrayList<Object> al = diskBusytime.get(apmInsPhyDisk);
						busytime = (Double)al.get(0);
						log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): APM physical disk ===> "+apmInsPhyDisk+"\t\tbusy time(%) ===> "+busytime);
					}
				}
			}else{
				// Takes the last path segment of the device, e.g. "/dev/sda1" gives "sda1"; a
				// value with no '/', such as the default "C:", ends the check with null.
				int lastIdx = apmInstalledPhysDrive.lastIndexOf("/");
				if(lastIdx == -1){
					log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Getting invalid data for filesystem "+apmInstalledPhysDrive);
					return diagData;
				}
				apmInsPhyDisk = apmInstalledPhysDrive.substring(lastIdx+1);
				ArrayList<Object> al = diskBusytime.get(apmInsPhyDisk);
				if(al!=null && al.size() > 0){
					busytime = (Double)al.get(0);
					log(RESULT, "DiagnosticAPMServer.checkDiskIOUsage(): APM physical disk ===> "+apmInsPhyDisk+"\t\tbusy time(%) ===> "+busytime);
				}
			}
			// -1 is the sentinel for "no matching row", so a real busy time is required before a
			// record is built.
			if(busytime == -1){
				log(WARN, "DiagnosticAPMServer.checkDiskIOUsage():  Getting invalid data for disk busy time");
				return diagData;
			}

			diagData = new Vector<DiagnosticsData>();
			
			int status = threshApplier.applyThreshold(diagnosticName, busytime, thresholdType, Double.parseDouble(criticalThreshold), consecPollsCount);
			log(TEST, "DiagnosticAPMServer.checkDiskIOUsage():\tstatus ===> "+status+"\t\tcriticalThreshold ===> "+criticalThreshold); 
			if(status == 1){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.diskio.status.critical.message.text", new Object[]{apmInsPhyDisk,FormatUtil.getString("product.name"),busytime,criticalThreshold});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_DISKIO", 
									message,"-", 
									1, 
									System.currentTimeMillis(), null,null));
				
			}else if (status == 5){
				String message = FormatUtil.getString("am.webclient.diagnostics.util.diskio.status.clear.message.text", new Object[]{apmInsPhyDisk, busytime});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_DISKIO", 
						message, "-", 
						5, 
						System.currentTimeMillis(), null,null));
			}
	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	/**
	 * Method getTopNProcess.
	 * This method executes the script and gets the High level process which has high process hep
	 * @param consumeBy String
	 * @return Vector<String>
	 */
	public Vector<String> getTopNProcess(String consumeBy){
		// Defaults to the top numOfProcess rows rather than every process.
		return getTopNProcess(consumeBy,false);
	}

	/**
	 * Method getTopNProcess.
	 * This method executes the script and gets the High level process which has high process hep
	 * @param consumeBy String
	 * @param returnAll boolean
	 * @return Vector<String>
	 */
	public Vector<String> getTopNProcess(String consumeBy, boolean returnAll){
		Vector<String> result=null;
		try{
			Vector<String> output = null;

			// Any value other than "cpu" is treated as memory.
			if(consumeBy.equals("cpu")){
				List<String> command = getCommand("top-n-proc","cpu", returnAll);
				log(TEST, "DiagnosticAPMServer.getTopNProcess():\tcommand ===> "+command);  
				output =  executeCommand("DIAG-SERVER-TOPN",command, 300);	
			}else{
				List<String> command = getCommand("top-n-proc","memory", returnAll);
				log(TEST, "DiagnosticAPMServer.getTopNProcess():\tcommand ===> "+command);  
				output =  executeCommand("DIAG-SERVER-TOPN",command, 300);	
			}
			if(output == null || output.size() == 0){
				log(WARN, "DiagnosticAPMServer.getTopNProcess(): consumeBy ===> "+consumeBy+" Problem in getting the output.");
				return result;
			}
			result = output;
			// Only non-Windows CPU output is rescaled by core count; Windows and memory output
			// pass through unchanged.
			if(!isWindows && consumeBy.equals("cpu")) {
				result = divideCPUUsageByCores(output);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Scans for a "core=N" line, removes it from the given vector, then divides the second "#:#"
	 * field of each remaining line by N.
	 */
	private Vector<String> divideCPUUsageByCores(Vector<String> output){
		Vector<String> result=null;
		try{
			int count = 0;
			int numofCore = 1;
			for(int i = 0; i < output.size(); i++){
				String line = output.get(i);
				if (line.startsWith("core=")) {
					String n = line.substring(line.indexOf("=") + 1);
					numofCore = Integer.parseInt(n);
					// Removes the line from the caller's vector in place; the break stops the loop
					// right after the removal, so no index is skipped.
					output.remove(i);
					break;
				}
			}
			log(TEST,
					"DiagnosticAPMServer.getTopNProcess(): numofCore ===> " + numofCore);
			// With one core, or no core line, the output is returned as is, minus any core line.
			if(numofCore <= 1){
				return output;
			}
			result = new Vector<String>();
			
			for(int i = 0; i < output.size(); i++){
				String line = output.get(i);
				StringBuilder builder = new StringBuilder();
				// StringTokenizer treats '#' and ':' as separate delimiter characters, not the
				// three-character string, so a ':' inside a field also splits it.
				StringTokenizer obj = new StringTokenizer(line,"#:#");
				int total = obj.countTokens();
				while(obj.hasMoreTokens()){
					String tok = obj.nextToken();
					// count is a per-line token counter reset after each line; token 2 is the CPU
					// percent, e.g. "java#:#80.0#:#/usr/bin/java" with 4 cores becomes
					// "java\t#:#20\t#:#/usr/bin/java".
					if(++ count == 2){
						double d = Double.parseDouble(tok);
						d = d/numofCore;
						tok = twoDForm.format(d);
					}
					builder.append(tok);
					// The separator goes between tokens only; the tab it adds is removed by the
					// trim in appendAdditionalTableInfo.
					if(total != count){
						builder.append("\t#:#");
					}
				}
				result.add(builder.toString());
				count=0;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// On a parse failure, such as a non-numeric core count, the vector comes back
			// undivided.
			return output;
		}
		return result;
	}

	/**
	 * Returns token number tokenNum (1-based) from the first line containing stringToFind, as a
	 * Double when parse is true or as a String otherwise; null when the line is missing, and also
	 * when the line has too few tokens or the token is not numeric.
	 */
	public Object getOutput(Vector<String> output,String stringToFind,String delimiter,int tokenNum,boolean parse){
		Object result=null;
		if(output!=null && output.size() != 0){
		try{
			int count=0;
			String reqline = null;
			String reqoutput = null;
			StringTokenizer obj = null;
			
			for(int i=0;i < output.size(); i++){
				String line = output.get(i);
				if(line.indexOf(stringToFind) != -1){
					reqline = line;
					break;
				}
			}
			if(reqline == null || reqline.length() == 0){
				return result;
			}
			if(delimiter != null){
				obj = new StringTokenizer(reqline,delimiter);
			}else{
				// With no delimiter, tokens are split on whitespace.
				obj = new StringTokenizer(reqline);
			}
			
			while(obj.hasMoreTokens()){
				String tok = obj.nextToken();
				if(tokenNum == (++count)){
					reqoutput=tok;
					break;
				}
			}
			if(parse){
				// A missing token leaves reqoutput null, so parseDouble throws into the catch and
				// null is returned.
				result = Double.parseDouble(reqoutput);
			}else{
				result = reqoutput;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		}
		return result;
	}
	
	/**
	 * Parses a tabular command output into a map keyed by the given column.
	 * @param output
	 * @param delimiter
	 * @param tokenNumofMo
	 * @param headerofValues
	 * @param parse
	 * @param title
	 * @param titleMatchCount (Some time we are getting duplicated headers, for which we cannot map the correct index)
	 * @return
	 */
	private HashMap<String,ArrayList<Object>> getOutputFromTable(Vector<String> output,String delimiter,int tokenNumofMo,String[] headerofValues,boolean[] parse,String title,int titleMatchCount){
		// Returns key to a list of values in the order of headerofValues; rows with a repeated key
		// append to the same list, and an exception returns whatever was collected so far.
		HashMap<String,ArrayList<Object>> result = new HashMap<String,ArrayList<Object>>();
		try{
			if(output==null || output.size() == 0){
				return result;
			}
			
			int count=0;
			boolean titleMatched = false;
			ArrayList<String> headerList = null;
			for(int i=0; i < output.size(); i++){
				// Lines are trimmed before the header test, so leading spaces do not hide a
				// header.
				String line = output.get(i).trim();
				if(line.length() == 0){
					continue;
				}
				// Every line starting with the title counts as a header, even a repeated one, so
				// titleMatchCount can pick a later block.
				if(line.startsWith(title)){	//Title
					titleMatched = true;
					count++;
					if(titleMatchCount == count){
						// Column names come only from the chosen header occurrence, which fixes
						// the index for each requested value.
						headerList = getAsList(line, delimiter);
					}
					continue;
				}
				// Rows are collected only while the count equals titleMatchCount; a later header
				// raises the count and ends collection.
				if(titleMatched && count == titleMatchCount){
					ArrayList<String> al = getAsList(line, delimiter);
					// tokenNumofMo is 1-based, e.g. with header "Mounted Filesystem Capacity
					// Available" and row "/opt /dev/sdb1 42% 1048576" the key is "/opt".
					String key = al.get(tokenNumofMo-1);
					for(int j=0; j < headerofValues.length; j++){
						// A requested name missing from the header gives -1, so get throws and
						// parsing ends with the rows gathered so far.
						int idx = headerList.indexOf(headerofValues[j]);
						String value = al.get(idx);
						// Only a '%' after the first character triggers the strip, and only the
						// last character is removed, e.g. "42%" becomes "42".
						if(value.indexOf("%") > 0){	//Remove the trailing percent sign
							value = value.substring(0, value.length()-1);
						}
						ArrayList<Object> a = result.get(key);
						if(a==null){
							a = new ArrayList<Object>();
							result.put(key, a);
						}
						if(parse[j]){
							a.add(Double.parseDouble(value));
						}else{
							a.add(value);
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Method executeCommand.
	 * This method executes the server commands based on the condition.
	 * @param attribute String
	 * @param command List<String>
	 * @param timeout int
	 * @return Vector<String>
	 */
	public Vector<String> executeCommand(String attribute,List<String> command, int timeout){
		Vector<String> result =null;
		String path =null;
		// The command list is copied into the argument list for the interpreter chosen below.
		List<String> scriptArgs = new ArrayList<String>();
		try{
			String commandOutput = null;
			String host = "localhost";
			
			if(isWindows){
				path ="cscript.exe";
			}else{
				path ="/bin/sh";
			}
			for(int i=0; i < command.size(); i++){
				scriptArgs.add(command.get(i));
			}
			// attribute is passed as the script label; the timeout is the value the callers give,
			// 300 in this class.
			ProcessBuilderUtil pbu = new ProcessBuilderUtil(path, scriptArgs, null, timeout);
			pbu.setHost(host);
			pbu.setScript(attribute);
			pbu.setDoNotUseRuntime(true);
			if(isWindows){
			   pbu.setAddWindowsPath(true);
			}
			// Output is read only when runProcess reports success; anything in the error buffer is
			// logged but does not discard stdout.
			if(pbu.runProcess()){
				if(pbu.getOutputBuff()!=null){
					commandOutput = pbu.getOutputBuff().toString();
				}
				if(pbu.getErrorBuff() != null){
					log(ERROR, "DiagnosticAPMServer.executeCommand(): command ===> "+command+"     errorBuff  ===> "+pbu.getErrorBuff().toString());	
				}
			}
			log(RESULT, "DiagnosticAPMServer.executeCommand(): output ===> "+commandOutput);
			if(commandOutput != null && commandOutput.length() > 0){
				result = new Vector<String>();
				// Splits on newlines; StringTokenizer skips empty lines.
				StringTokenizer st = new StringTokenizer(commandOutput,"\n");
		
				while(st.hasMoreTokens()){
					String lineFromOutput = st.nextToken();
					// Stops at the first line containing "Error #" and returns only the lines
					// before it, so an error on the first line gives an empty vector, which the
					// callers treat like no output.
					if(lineFromOutput.indexOf("Error #")>= 0){
						return result;
					}
					result.add(lineFromOutput);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Method appendAdditionalTableInfo.
	 * @param argument String
	 * @param heading String
	 * @param additionalInfo Vector<String>
	 * @return String
	 */
	private String appendAdditionalTableInfo(String argument,String heading,Vector<String> additionalInfo){
		// Builds an HTML heading and table: three columns for CPU, four for Memory, and a header
		// row with no cells for any other argument.
		StringBuilder builder = new StringBuilder();
		try {
			builder.append("<p>").append(heading).append("</p>");
			builder.append("<table width=\"100%\" cellpadding=\"1\" cellspacing=\"1\">");
			builder.append("<tr>");
			if (argument.equalsIgnoreCase("CPU")) {
				builder.append("<td width=\"25%\">")
						.append(FormatUtil.getString("am.webclient.common.process.text")).append("</td>");
				builder.append("<td width=\"10%\">")
						.append(FormatUtil.getString("am.webclient.common.cpu.usage.per.text")).append("</td>");
				builder.append("<td width=\"65%\">")
						.append(FormatUtil.getString("am.webclient.common.process.exec.path.text")).append("</td>");
			} else if(argument.equalsIgnoreCase("Memory")) {
				builder.append("<td width=\"20%\">")
						.append(FormatUtil.getString("am.webclient.common.process.text")).append("</td>");
				builder.append("<td width=\"10%\">")
						.append(FormatUtil.getString("am.webclient.common.memory.usage.per.text")).append("</td>");
				builder.append("<td width=\"10%\">")
						.append(FormatUtil.getString("am.webclient.common.memory.usage.mb.text")).append("</td>");
				builder.append("<td width=\"60%\">")
						.append(FormatUtil.getString("am.webclient.common.process.exec.path.text")).append("</td>");
			}

			builder.append("</tr>");
			for (int i = 0; i < additionalInfo.size(); i++) {
				String line = additionalInfo.get(i);
				// Skips the banner lines that the Windows script host prints before the script's
				// own output.
				if (isWindows && (line.startsWith("Microsoft (R) Windows Script") || line.startsWith("Copyright (C) Microsoft"))) {	//For VB script
					continue;
				}
				builder.append("<tr>");
				// split takes the literal "#:#" here since it holds no regex metacharacters; a
				// line with fewer fields than columns throws into the catch, which returns the
				// table built so far.
				String[] data = line.split("#:#"); // No I18N
				if (argument.equalsIgnoreCase("CPU")) {
					builder.append("<td>").append(data[0].trim()).append("</td>");
					builder.append("<td align=\"left\">").append(data[1].trim()).append("</td>");
					builder.append("<td>").append(data[2].trim()).append("</td>");
				} else if(argument.equalsIgnoreCase("Memory")) {
					builder.append("<td>").append(data[0].trim()).append("</td>");
					builder.append("<td align=\"left\">").append(data[1].trim()).append("</td>");
					builder.append("<td align=\"left\">").append(data[2].trim()).append("</td>");
					builder.append("<td>").append(data[3].trim()).append("</td>");
				}

				builder.append("</tr>");
			}
			builder.append("</table>");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * Method getCommand.
	 * This method returns the commnad based on the scriptType and arguments
	 * @param scriptType String
	 * @param argument String
	 * @return List<String> 
	 */
	public List<String> getCommand(String scriptType,String argument) {
		return getCommand(scriptType,argument,false);
	}

	/**
	 * Windows: quoted script path, "localhost", then the argument; elsewhere: script path, then
	 * the argument for "self" or "<scriptType>-<argument>" otherwise, e.g.
	 * ["<scriptDir>/selfmonitor.sh", "top-n-proc-cpu", "10"].
	 */
	public List<String> getCommand(String scriptType,String argument, boolean returnAll){
		List<String> scriptArgs = new ArrayList<>();
		if(isWindows){
			StringBuilder cmdbuilder = new StringBuilder();
			if(scriptType.equals("self")){
				// Quotes keep a script path with spaces as one argument for cscript.exe.
				cmdbuilder.append("\"").append(scriptDir).append(System.getProperty("file.separator")).append(DC_SCRIPT).append("\"");
			}else{
				cmdbuilder.append("\"").append(scriptDir).append(System.getProperty("file.separator")).append(TOP_N_PROC_SCRIPT).append("\"");
			}
			scriptArgs.add(cmdbuilder.toString());
			scriptArgs.add("localhost");
			scriptArgs.add(argument);
		}else{
			scriptArgs.add(scriptDir + System.getProperty("file.separator") + DC_SCRIPT_LINUX);
			if (scriptType.equals("self")) {
				scriptArgs.add(argument);
			} else {
				scriptArgs.add(scriptType + "-" + argument);
			}
		}
		// Only top-N commands get a count; "all" replaces it only on Windows with returnAll, so
		// elsewhere returnAll has no effect.
		if(!scriptType.equals("self")){ //No I18N
			if (returnAll && isWindows) {
				scriptArgs.add("all"); //No I18N
			}else {
				scriptArgs.add(Integer.toString(numOfProcess));
			}
		}
		return scriptArgs;
	}
	
	/**
	 * Splits on any delimiter character, or on whitespace when the delimiter is null; returns null
	 * only if tokenizing throws.
	 */
	private ArrayList<String> getAsList(String line,String delimiter){
		try{
			ArrayList<String> toreturn = new ArrayList<String>();
			
			StringTokenizer tokenObj = null;
			if(delimiter != null){
				tokenObj = new StringTokenizer(line,delimiter);
			}else{
				tokenObj = new StringTokenizer(line);
			}

			while(tokenObj.hasMoreTokens()){
				String tok = tokenObj.nextToken();
				toreturn.add(tok);		
			}
			return toreturn;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	
	public static void main(String[] args) {
	}
	
}
