/*
 * Runs WQL queries against a Windows host through the native WinRM data library and turns the
 * returned table into maps keyed by a chosen column. runDLLAndGetOutput makes the native call and
 * records any failure text in the errorMsg field. getData reads that field when no rows come back.
 * The namespace and key overloads all lead into getData. The process helpers build on them:
 * getCpuMemoryOfProcess reads total physical memory first, then per-process performance rows, and
 * reports failures through lists the caller supplies.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.itom.winrm.WinRMDataClass;
import com.adventnet.me.itom.winrm.WinRMDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class WinrmUtil {
	
	/**
	 * Passed unchanged as the timeout argument of every native query made by this instance.
	 */
	private long timeout = 120000;
	/**
	 * Set by runDLLAndGetOutput only when a call fails, and no method here clears it, so a message
	 * stays on the instance for later getData calls.
	 */
	String errorMsg = "";
	
	static {
		
		try {
			// Loads the native library once per class load, before any instance can issue a query.
			System.loadLibrary("WinRMData");		
		} catch (Exception e) {
			e.printStackTrace();	
		}		
	}
	
	public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
	
	public Vector runDLLAndGetOutput(String host, String protocol, String port, String username, String password, String wmiQuery, String namespace) {
		
		Vector output = new Vector();
		String domain = null;
		String user = null;
		boolean isLocalHost = false;
		
		try{			
			WMIUtil wmiUtil = new WMIUtil();
			// For the local machine the credentials are dropped and the native call is told it is
			// local.
			if(wmiUtil.isResourceLocalHost(host)) {
				username = null;
				password = null;
				isLocalHost = true;
			}
			
			if(username != null) {
				user = username;
				// A name such as CORP\admin is split at the backslash into domain CORP and user
				// admin; with more backslashes only the first two parts are used.
				if(user.contains("\\")) {
					domain = username.split("\\\\")[0];		//NO I18N
					user = username.split("\\\\")[1];		//NO I18N
				}
			}
			
            WinRMDataClass obj = WinRMDataClass.getInstance();
            // The table's data vector holds the column headers as its first row, followed by one
            // row per result.
            DefaultTableModel model = obj.getWinRMDataAsDefaultTableModel(host, protocol, port, domain, user, password, namespace, 0, true, wmiQuery, timeout, isLocalHost, true);
            output = model.getDataVector();
        }
		catch(WinRMDataException wde){
		    String errCode = wde.getErrorCode();
		    errorMsg = wde.getMessage();
		    if(errCode != null) {
		        // A coded native failure is replaced by the localized text for that code; an
		        // uncoded one keeps the exception message.
		        errorMsg = getErrorMsgForErrorCode(errCode);
		    }
		    AMLog.debug("WinrmUtil :: runDLLAndGetOutput :: Host: "+host+" :: Namespace: "+namespace+" :: WMI Query: "+wmiQuery+" :: Error Code: "+errCode+" :: Error Message: "+errorMsg);
		}
		catch(Exception e){
			AMLog.debug("WinrmUtil :: runDLLAndGetOutput :: Host: "+host+" :: Namespace: "+namespace+" :: WMI Query: "+wmiQuery+" :: Exception occurred while running DLL :: Error Message: "+e.getMessage());
			errorMsg = FormatUtil.getString("am.webclient.winrm.error.unknown");
			e.printStackTrace();
		}	
		// On any failure this is the empty vector created above, which getData treats as "no
		// data".
		return output;	
	}
	
	/**
	 * Upper-cases the code before matching, so lower-case hex input still finds its message; any
	 * code not listed yields the generic unknown-error text. The code must be non-null, which
	 * runDLLAndGetOutput checks before calling.
	 */
	public static String getErrorMsgForErrorCode(String errCode) {
	    String errMsg = FormatUtil.getString("am.webclient.winrm.error.unknown");
	    switch(errCode.toUpperCase()) {
	        case "80070005" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80070005");
	                           break;
	            
	        case "800706BA" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.800706ba");
	                           break;
	            
	        case "8004100E" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.8004100E");
	                           break;
	            
	        case "80041064" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80041064");
	                           break;
	            
	        case "80041010" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80041010");
	                           break;
	            
	        case "8004106C" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.8004106C");
	                           break;
	            
	        case "80041017" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80041017");
	                           break;
	            
	        case "80041045" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80041045");
	                           break;
	            
	        case "80338126" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80338126");
	                           break;
	            
	        case "80338012" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80338012");
	                           break;
	            
	        case "803381BB" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.803381BB");
                               break;
	        
	        case "80070520" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80070520");
                               break;
	        
	        case "80338169" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80338169");
							   break;
	        
	        case "80338000" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80338000");
                               break;
	        
	        case "8033810B" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.8033810B");
                               break;
							   
	        case "80090311" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.80090311");
								break;
							   
			case "8033801A" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.8033801A");
                            break;
	        
	        case "803380E4" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.803380E4");
	                            break;
							   
			case "803380E5" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.803380E5");
								break;
	        
	        case "803380DA" :  errMsg = FormatUtil.getString("am.webclient.winrm.error.803380DA");
   							   break;
							   
	        default : errMsg = FormatUtil.getString("am.webclient.winrm.error.unknown");
	                  break;
	    }
	    return errMsg;
	}
	
	public HashMap<String, Object> getData(String host, String protocol, String port, String username, String password, String wmiQuery, String namespace, String primaryKey, String secondaryKey){
		
		HashMap<String, Object> toReturn = new HashMap<>();
		
		try{
			Vector toProcess = runDLLAndGetOutput(host, protocol, port, username, password, wmiQuery, namespace);
			// A result with only a header row passes this test but adds no entries, and no
			// ErrorMsg is set either.
			if(toProcess != null && toProcess.size() > 0){
			    //The output of DLL - model.getDataVector() - will have the headers as the first vector followed by each row of data
                ArrayList<String> headerList = getHeaders((Vector) toProcess.get(0));
                for(int i=1; i<toProcess.size(); i++){
                	Properties rowDataProps = getRowDataAsProps((Vector) toProcess.get(i), headerList);
                    if(secondaryKey != null){
                    	// Both values are joined with no separator, for example "A" and "1" give
                    	// key "A1"; a later row with the same key replaces the earlier one.
                    	toReturn.put(rowDataProps.getProperty(primaryKey)+rowDataProps.getProperty(secondaryKey), rowDataProps);
                    }
                    else{
                    	// When a row lacks the primary-key column, the query text itself becomes
                    	// the key; getTotalSystemMemory relies on this to find its single row.
                    	toReturn.put(rowDataProps.getProperty(primaryKey, wmiQuery), rowDataProps);
                    }
                }
			}
			else{
				// Without a stored native failure, the generic no-data message is reported
				// instead.
				if(errorMsg.isEmpty()) {
					errorMsg = FormatUtil.getString("am.webclient.winrm.error.nodata"); 
				}
				// The error shares the map with the row entries, so callers must check for and
				// remove this key before treating the entries as rows.
				toReturn.put("ErrorMsg", errorMsg); //NO I18N
				AMLog.debug("WinrmUtil :: getData :: Host: "+host+" :: Namespace: "+namespace+" :: WMI Query: "+wmiQuery+" :: Error while fetching DLL output :: Error Message: "+errorMsg);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("WinrmUtil :: getData :: Host: "+host+" :: Namespace: "+namespace+" :: WMI Query: "+wmiQuery+" :: Exception occurred while processing DLL output :: Error Message: "+e.getMessage());
		}
		AMLog.info("WinrmUtil :: getData :: Host: "+host+" :: Namespace: "+namespace+" :: WMI Query: "+wmiQuery+" :: Full data returned from Util: "+toReturn.toString());
		return toReturn;
	}
	
	public HashMap<String, Object> getData(String host, String protocol, String port, String username, String password, String wmiQuery, String namespace, String primaryKey){
		return getData(host, protocol, port, username, password, wmiQuery, namespace, primaryKey, null);
	}
	
	public HashMap<String, Object> getDataFromDefaultNamespace(String host, String protocol, String port, String username, String password, String wmiQuery){
		// Defaults the key column to Name.
		return getDataFromDefaultNamespace(host, protocol, port, username, password, wmiQuery, "Name");	//NO I18N
	}
	
	public HashMap<String, Object> getDataFromDefaultNamespace(String host, String protocol, String port, String username, String password, String wmiQuery, String primaryKey){
		return getData(host, protocol, port, username, password, wmiQuery, "ROOT/CIMV2", primaryKey);	//NO I18N
	}
	
	/**
	 * Each header cell is cast to String, so a non-string header throws and getData catches it.
	 */
	public ArrayList<String> getHeaders(Vector rowData){
        ArrayList<String> headerList = new ArrayList<>(); 
        for(int i=0; i<rowData.size(); i++){
            headerList.add((String) rowData.get(i));
        }
        return headerList;
    }

	/**
	 * Pairs each cell with the header at the same index; a null cell becomes an empty string. A
	 * repeated header name joins its values, for example "a" then "b" becomes "a, b".
	 */
	public Properties getRowDataAsProps(Vector rowData, ArrayList<String> headerList){
        Properties rowDataProps = new Properties();
        for(int i=0; i<rowData.size(); i++){
            String key = headerList.get(i);
            Object rawValue = rowData.get(i);
            String value = rawValue != null ? rawValue.toString() : "";	//NO I18N
            if(rowDataProps.containsKey(key)) {
            	value = rowDataProps.getProperty(key)+", "+value;	//NO I18N
            }
            rowDataProps.setProperty(key, value);
        }
        return rowDataProps;
    }
	
	public HashMap<String, Object> getProcessListForProcessName(String host, String protocol, String port, String username, String password, String processName, long resourceID){
		// escape backslashes and quotes so the name stays inside the WQL string literal
		String safeProcessName = processName != null ? processName.replace("\\", "\\\\").replace("'", "\\'") : null;
		String processListQuery = "Select CommandLine,ProcessID from Win32_Process where Name='"+safeProcessName+"'";	//NO I18N
		return getDataFromDefaultNamespace(host, protocol, port, username, password, processListQuery, "ProcessId");	//NO I18N
	}
	
	public HashMap<String,  HashMap<String, Double>> getCpuMemoryOfProcess(String host, String protocol, String port, String username, String password, ArrayList<String> processIds, ArrayList<String> processPerfError, ArrayList<String> totalMemoryError) {
		HashMap<String,  HashMap<String, Double>> toReturn = new HashMap<String, HashMap<String, Double>>();
		
		// With no ids to look up, no query is sent to the host.
		if(processIds == null || processIds.isEmpty()) {
			AMLog.debug("WinrmUtil :: getCpuMemoryOfProcess :: Host: "+host+" :: No process id listed to fetch the CPU and Memory");
			return toReturn;
		}
		
		// Read first so that each process's working set can be expressed as a share of it; -1
		// means the total is unknown.
		long totalMemory = getTotalSystemMemory(host, protocol, port, username, password, totalMemoryError);
		String processDetailsQuery = "Select IDProcess,PercentProcessorTime,WorkingSet from Win32_PerfFormattedData_PerfProc_Process";
		HashMap<String, Object> winrmOutput;
		
		try {
			
			winrmOutput = getDataFromDefaultNamespace(host, protocol, port, username, password, processDetailsQuery, "IDProcess");
			// The error is copied to the caller's list and removed, so only process rows are left
			// to count and look up.
			if(winrmOutput.containsKey("ErrorMsg")) {	//NO I18N
				processPerfError.add(String.valueOf(winrmOutput.get("ErrorMsg")));	//NO I18N
				winrmOutput.remove("ErrorMsg");	//NO I18N
			}
			if(winrmOutput.size() > 0) {
				for(String eachProcessID: processIds) {
					try {
						// Ids that are missing from the performance data are left out of the
						// result.
						if(winrmOutput.containsKey(eachProcessID)) {
							Properties processDetails = (Properties) winrmOutput.get(eachProcessID);
							HashMap<String, Double> eachProcessMap = new HashMap<String, Double>();
							
							double cpuPercent = Double.parseDouble(processDetails.getProperty("PercentProcessorTime"));
							long memoryUsed = Long.parseLong(processDetails.getProperty("WorkingSet"));
							double memoryPercent = 0.0;
							if(totalMemory != -1) {
								// For example, a working set of 524288000 with 8589934592 total
								// gives 6.1035…, which is rounded to two decimals as 6.1.
								memoryPercent = (double) (memoryUsed*100L)/totalMemory;
								memoryPercent = Math.round(memoryPercent * 100.0) / 100.0;
							}
							
							eachProcessMap.put("CPU", cpuPercent);				//NO I18N
							eachProcessMap.put("Memory", memoryPercent);		//NO I18N
							
							toReturn.put(eachProcessID, eachProcessMap);
						}
					}
					catch(Exception e) {
						AMLog.debug("WinrmUtil :: getCpuMemoryOfProcess :: Host: "+host+" :: Exception occured when parsing the CPU and Memory of ProcessID: "+eachProcessID+" :: Error: "+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("WinrmUtil :: getCpuMemoryOfProcess :: Host: "+host+" :: Exception occured when getting the CPU and Memory of Process :: Error: "+e.getMessage());
			e.printStackTrace();
		}
					
		return toReturn;
	}
	
	public long getTotalSystemMemory(String host, String protocol, String port, String username, String password, ArrayList<String> totalMemoryError) {
		// Stays -1 when the query fails or the value cannot be parsed.
		long totalMemory = -1;
		
		String totalMemoryQuery = "Select TotalPhysicalMemory from Win32_ComputerSystem";
		Properties data;	
		HashMap<String, Object> winrmOutput;
	
		try {
			// The query has no Name column, so getData stores its row under the query text rather
			// than under a Name value.
			winrmOutput = getDataFromDefaultNamespace(host, protocol, port, username, password, totalMemoryQuery);
			if(winrmOutput.containsKey("ErrorMsg")) {	//NO I18N
				totalMemoryError.add(String.valueOf(winrmOutput.get("ErrorMsg")));	//NO I18N
			}
			if(winrmOutput.containsKey(totalMemoryQuery)) {
				data = (Properties) winrmOutput.get(totalMemoryQuery);
				// Throws if the property is absent or not numeric; the catch below leaves the
				// result at -1.
				totalMemory = Long.parseLong(data.getProperty("TotalPhysicalMemory"));
			}
		}
		catch(Exception e) {
			AMLog.debug("WinrmUtil :: getTotalSystemMemory :: Host: "+host+" :: Exception occured when getting total system memory of server :: Error: "+e.getMessage());
			e.printStackTrace();
		}
		return totalMemory;
	}
}
