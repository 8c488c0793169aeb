/*
 * Collects monitoring data for one Active Directory domain controller and returns it as
 * newline-separated key=value text, with tables wrapped in "<--table name starts-->" and "<--table
 * name ends-->" markers. discover only pings the host, while callMain drives a full poll in a
 * fixed order. That order is WMI conf data, NTFRS and DFSR process counters, the NTDS database
 * file size, replication status from a VBScript, and then, when DCComponents is present, port
 * connectivity, time sync and diagnostic tests run through PowerShell scripts. Failures along the
 * way are gathered into one custom_dc_error_message. The diagTestErrors field is filled while
 * diagnostic output is parsed and read when result tables are built, so parsing must come before
 * formatting on the same instance.
 */
package com.me.apm.server.activedirectory.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.WMIUtil;
import com.google.common.net.InetAddresses;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each helper returns either text or a HashMap whose "toappend" entry holds text; callMain appends
 * that text only when the map has no "ErrorMsg" entry.
 */
public class ADDataCollector extends WmiConfDataCollector {
	/**
	 * Evaluates an arithmetic expression over a property of the WMI instance that matches a
	 * condition; every caller here writes "-" instead of the number when it returns -1.
	 */
	public ExpressionEvaluator ee = new ExpressionEvaluator();
	/**
	 * Runs the cookwmiget.vbs gatherer used for the NTFRS and DFSR process counters.
	 */
	WMIDataCollector wl = new WMIDataCollector();
	/**
	 * Maps a failed test's result key (for partition tests, "partition testname") to its detail
	 * lines joined by <br>. getADDiagnosticResults writes it and both
	 * getADDiagnosticFormattedResult overloads read it. Nothing in this class removes entries, so
	 * a key keeps its last stored detail for the life of the instance.
	 */
	HashMap<String, String> diagTestErrors = new HashMap<String, String>();

	@Override
	public Properties discover(Properties config) {
		String hostName = config.getProperty("host");
		Properties toReturn = new Properties();
		Properties result = AppManagerPing.ping(hostName, PingTestConstants.PING_RETRIES);
		// Checking containsKey first avoids calling equals on null when the ping result has no
		// "result" entry.
		if (result.containsKey("result") && result.getProperty("result").equals("true")) {
			toReturn.setProperty("availability", "1");
			toReturn.setProperty("script_availability", "0");
			toReturn.setProperty("discovery", "true");
			toReturn.setProperty("script_responsetime", result.getProperty("responseTime"));
		} else {
			toReturn.setProperty("availability", "0");
			toReturn.setProperty("script_availability", "1");
			toReturn.setProperty("discovery", "true");
			toReturn.setProperty("script_responsetime", "0");
		}
		return toReturn;
	}

	@Override
	public String callMain(Properties props) {
		WMIconfUtil wmiUtil = new WMIconfUtil();
		StringBuffer toreturn = new StringBuffer();
		StringBuffer errorMsg = new StringBuffer();
		String healthMsg = "";
		String errorCode = "";
		long resourceId = Long.parseLong(props.getProperty("resourceid"));
		int timeout;
		if(props.containsKey("Timeout") && !props.getProperty("Timeout").isEmpty()){
			timeout = Integer.parseInt(props.getProperty("Timeout"));
		}else{
			// The default is written back into props because getTimeSyncData and
			// getADDiagnosticResults parse "Timeout" from props themselves and would fail on a
			// missing value.
			timeout = 300; //default timeout
			props.setProperty("Timeout",""+timeout);
		}
		// Set on props before they are handed to the WMI and conf helpers below.
		props.setProperty("monitorType", "ActiveDirectory");
		AMLog.debug("Active Directory data collection started for resourceid : " + resourceId);
		String host = props.getProperty("HostName");
		String kerberos = props.getProperty("kerberos", "False");
		// Only the exact string "True" turns Kerberos on; getADReplicationStatus reads
		// kerberos_status and passes it to its script as an argument.
		if ("True".equals(kerberos)) {
			props.setProperty("kerberos_status", "true");
		}
		JSONObject wmiOutputinJson = getWMIDataAndOutputInJSON(props);
		try {
			// No custom_dc_error_message key means the WMI step worked, so its JSON is converted
			// to conf lines with jsontoConfData.
			if (!wmiOutputinJson.has("custom_dc_error_message")) {
				String confOutput = wmiUtil.jsontoConfData(wmiOutputinJson, "ActiveDirectory", props, false);
				toreturn.append(confOutput);
			} else {
				errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message")).append("<br>");
				healthMsg = (String) wmiOutputinJson.get("health_error_message");
				errorCode = "error";
				// When the WMI result also says script_availability is "1", only the four error
				// keys are returned and every later collection step is skipped. Otherwise the
				// error is kept and collection goes on.
				if ("1".equals(wmiOutputinJson.get("script_availability"))) {
					toreturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
					toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
					toreturn.append("script_availability").append("=").append("1").append("\n");
					toreturn.append("script_message").append("=").append(errorMsg).append("\n");
					return toreturn.toString();
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in WMI Conf Framework Data Collection");
		}
		String ntdsdir = props.getProperty("ntdsDirectory");
		// An empty value or the text "null" counts as unset. The path is looked up once and stored
		// in props so that getSystemLogicalDisk, called just below, reads it.
		if ((ntdsdir == null) || "".equals(ntdsdir) || "null".equalsIgnoreCase(ntdsdir)) {
			String directory = setNTDSDirectory(props, timeout, resourceId);
			props.setProperty("ntdsDirectory", directory);
		}
		try {
			HashMap SystemProcess_NTFRS = getSystemProcess_NTFRS(props);
			// No ErrorMsg and no DataError appends IsNTFRS=True with the counters; DataError alone
			// appends IsNTFRS=False; an ErrorMsg appends nothing at all.
			if (SystemProcess_NTFRS.get("ErrorMsg") == null) {
				if (SystemProcess_NTFRS.get("DataError") == null) {
					toreturn.append("IsNTFRS=True \n");
					toreturn.append(SystemProcess_NTFRS.get("toappend"));
				} else {
					toreturn.append("IsNTFRS=False \n");
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in NTFRS Data Collection");
		}
		try {
			HashMap SystemProcess_DFSR = getSystemProcess_DFSR(props);
			if (SystemProcess_DFSR.get("ErrorMsg") == null) {
				if (SystemProcess_DFSR.get("DataError") == null) {
					toreturn.append("IsDFSR=True \n");
					toreturn.append(SystemProcess_DFSR.get("toappend"));
				} else {
					toreturn.append("IsDFSR=False \n");
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in DFSR Data Collection");
		}
		try {
			// getSystemLogicalDisk never sets ErrorMsg, so its line is always appended unless it
			// throws.
			HashMap SystemLogicalDisk = getSystemLogicalDisk(props);
			if (SystemLogicalDisk.get("ErrorMsg") == null) {
				toreturn.append(SystemLogicalDisk.get("toappend"));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in FileSize Data Collection");
		}
		// Replication output is appended on every poll and may be empty if the script step threw.
		String reploutput = getADReplicationStatus(props);
		toreturn.append(reploutput);
		toreturn.append("\n");
		// DCComponents holds Boolean flags. The casts unbox them, so a missing flag throws
		// NullPointerException. For the port and time-sync flags that happens outside any try and
		// leaves callMain.
		Properties dcComponents = (Properties) props.get("DCComponents");
		if (dcComponents != null) {
			if ((boolean) dcComponents.get("PortConnectivityTABLEDATA")) {
				try {
					// The script returns either conf text or an error block between
					// "<--ErrorStarts-->" and "<--ErrorEnds-->". Empty output, an error block and
					// an exception all add the same no-connectivity message.
					String networkportconnectivity = PowershellUtil.getPSOutputWithPb(props, "PortConnectivity.ps1", false, "ActiveDirectoryPorts.ps1", true, "", timeout);
					if (networkportconnectivity != null && !"".equals(networkportconnectivity)) {
						if (networkportconnectivity.contains("<--ErrorStarts-->")) {
							errorMsg.append(FormatUtil.getString("am.webclient.ad.noconnectivity")).append("<br>");
							errorCode = "error";
							// 17 is the length of the "<--ErrorStarts-->" marker
							AMLog.debug("Active Directory :: Resourceid : " + resourceId + " :: Hostname=" + props.getProperty("HostName") + " :: Port Connectivity check error :: " + networkportconnectivity.substring(networkportconnectivity.indexOf("<--ErrorStarts-->") + 17, networkportconnectivity.indexOf("<--ErrorEnds-->")));
						} else {
							toreturn.append(networkportconnectivity);
						}
					} else {
						errorMsg.append(FormatUtil.getString("am.webclient.ad.noconnectivity")).append("<br>");
						errorCode = "error";
						AMLog.debug("Active Directory ::  Resourceid : " + resourceId + " :: Hostname=" + props.getProperty("HostName") + " :: Port Connectivity check error :: No data available ");
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					errorMsg.append(FormatUtil.getString("am.webclient.ad.noconnectivity")).append("<br>");
					errorCode = "error";
				}
			}
			if ((boolean) dcComponents.get("TimeSyncDATA")) {
				try {
					// getTimeSyncData puts its isPDC, isDC, PDC and offset lines into "toappend"
					// only when it succeeds.
					HashMap TimeSyncData = getTimeSyncData(props);
					if (TimeSyncData.get("ErrorMsg") == null) {
						toreturn.append(TimeSyncData.get("toappend"));
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in TimeSync Data Collection");
				}
			} else {
				// When time sync is off for this poll, the four keys are written blank only if the
				// polling-interval lookup returns -1; otherwise nothing is written for them.
				if (DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId), "TimeSyncDATA") == -1) {
					toreturn.append("isPDC=\n");
					toreturn.append("isDC=\n");
					toreturn.append("PDC=\n");
					toreturn.append("offset=\n");
				}
			}
			try {
				boolean basic = false;
				boolean replic = false;
				boolean crossref = false;
				boolean sdref = false;
				HashMap<String, String> testResult = new HashMap<String, String>();
				StringBuilder testList = new StringBuilder();
				// These casts sit inside the try, so a missing flag here is only logged and no
				// diagnostic tables are produced.
				basic = (boolean) dcComponents.get("BasicTestTABLEDATA");
				replic = (boolean) dcComponents.get("ReplicationTestTABLEDATA");
				crossref = (boolean) dcComponents.get("CrossRefTestTABLEDATA");
				sdref = (boolean) dcComponents.get("SDRefTestTABLEDATA");
				// The groups are joined with commas in a fixed order. For example, crossref and
				// sdref alone give "CrossRefValidation,CheckSDRefDom".
				if (basic || replic || crossref || sdref) {
					if (basic) {
						testList.append("Connectivity,Advertising,SysVolCheck,KccEvent,RidManager,MachineAccount,LocatorCheck");
					}
					if (replic) {
						if (testList.length() > 0) {
							testList.append(",");
						}
						testList.append("FrsEvent,DFSREvent,NetLogons,ObjectsReplicated,VerifyReferences,Intersite");
					}
					if (crossref) {
						if (testList.length() > 0) {
							testList.append(",");
						}
						testList.append("CrossRefValidation");
					}
					if (sdref) {
						if (testList.length() > 0) {
							testList.append(",");
						}
						testList.append("CheckSDRefDom");
					}
					// Taken once, so every diagnostic table from this poll shows the same RunTime.
					long collectionTime = System.currentTimeMillis();
					testResult = getADDiagnosticResults(props, testList.toString());
					// Any ErrorMsg drops all diagnostic tables for this poll, even when
					// getADDiagnosticResults also parsed some results from output before the error
					// block.
					if (testResult.get("ErrorMsg") != null) {
						String err = testResult.get("ErrorMsg");
						errorCode = "error";
						// The two script-failure texts are replaced by one generic localized
						// diagnostic error message.
						if (err.contains("Error in script execution") || err.contains("Unable to run script")) {
							errorMsg.append(FormatUtil.getString("am.webclient.ad.diagtest.error")).append("<br>");
						} else if (errorMsg.indexOf(err) < 0 && (errorMsg.indexOf(FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text")) < 0 || err.indexOf(FormatUtil.getString("am.webclient.ps.error.badusernamepassword")) < 0)) {
							// skip duplicates and a bad credentials message when access denied is already reported
							errorMsg.append(err).append("<br>");
						}
					} else {
						if (!basic) {
							AMLog.debug("ADMonitor::[" + resourceId + "]: DataCollecion disabled for current poll - AD Diagnostics - BasicTests");
						} else {
							// All enabled groups are built from the same testResult map, each
							// taking only its own test keys.
							HashMap BasicTestResult = getBasicTestData(testResult, resourceId, collectionTime);
							if (BasicTestResult.get("ErrorMsg") == null) {
								toreturn.append(BasicTestResult.get("toappend"));
							}
						}
						if (!replic) {
							AMLog.debug("ADMonitor::[" + resourceId + "]: DataCollecion disabled for current poll - AD Diagnostics - ReplicationTests");
						} else {
							HashMap ReplicationTestResult = getReplicationTestData(testResult, resourceId, collectionTime);
							if (ReplicationTestResult.get("ErrorMsg") == null) {
								toreturn.append(ReplicationTestResult.get("toappend"));
							}
						}
						if (!crossref) {
							AMLog.debug("ADMonitor::[" + resourceId + "]: DataCollecion disabled for current poll - AD Diagnostics - CrossReferenceTests");
						} else {
							HashMap CrossRefTestResult = getCrossRefTestData(testResult, resourceId, collectionTime);
							if (CrossRefTestResult.get("ErrorMsg") == null) {
								toreturn.append(CrossRefTestResult.get("toappend"));
							}
						}
						if (!sdref) {
							AMLog.debug("ADMonitor::[" + resourceId + "]: DataCollecion disabled for current poll - AD Diagnostics - SecurityDescriptorReferenceTests");
						} else {
							HashMap SDRefTestResult = getSDRefTestData(testResult, resourceId, collectionTime);
							if (SDRefTestResult.get("ErrorMsg") == null) {
								toreturn.append(SDRefTestResult.get("toappend"));
							}
						}
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in ADDiagnosticTests Data Collection");
			}
		}
		if ("error".equals(errorCode)) {
			// Messages are stored with a trailing <br>; the last one is cut off before the message
			// is written.
			toreturn.append("custom_dc_error_message").append("=").append(errorMsg.substring(0, errorMsg.lastIndexOf("<br>"))).append("\n");
			toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
		}
		// healthMsg is only set in the WMI error branch, so health keys appear only after that
		// error and only when the global setting is on.
		if (DBUtil.getGlobalConfigValueasBoolean("am.activedirectory.affect.health") && (healthMsg != null) && !healthMsg.isEmpty()) {
			toreturn.append("script_health").append("=").append("1").append("\n");
			toreturn.append("script_health_message").append("=").append(healthMsg).append("\n");
		}
		// Every path that reaches here reports the script as available, whatever errors were
		// gathered.
		toreturn.append("script_availability").append("=").append("0").append("\n");
		return toreturn.toString();
	}

	public String setNTDSDirectory(Properties props, int timeout, long resourceid) {
		// This default is returned and also written to the database whenever no "Registry Value="
		// line is found.
		String directory = "C:\\WINDOWS\\NTDS\\ntds.dit";
		try {
			String scriptout = PowershellUtil.getPSOutputWithPb(props, "GetRegistryValues.ps1", false, null, "", timeout);
			if (scriptout != null && !"".equals(scriptout)) {
				// If "<--ErrorEnds-->" is missing, this substring throws. The outer catch then
				// logs it, and the default is returned without the database update.
				if (scriptout.contains("Registry Values Exception :")) {
					AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Error in GetRegistryValues :: " + scriptout.substring(scriptout.indexOf("Registry Values Exception :") - 1, scriptout.indexOf("<--ErrorEnds-->")));
				} else {
					String[] outputArray = scriptout.split("\\r?\\n");
					// The last line that contains "Registry Value=" wins. For example, "Registry
					// Value= D:\NTDS\ntds.dit" gives "D:\NTDS\ntds.dit".
					for (String line : outputArray) {
						if (line.contains("Registry Value=")) {
							directory = line.substring(line.indexOf("=") + 1).trim();
						}
					}
				}
			} else {
				AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Error in GetRegistryValues :: Unable to get values from Registry");
			}
			int baseId = NewMonitorUtil.getBaseId("ActiveDirectory");
			String colntdsDirectory = DBQueryUtil.escapeDBColumn("ntdsDirectory");
			// The column name is escaped and the values are bound as parameters. The row of this
			// resource in the AM_ARGS table for the ActiveDirectory base id gets the path even
			// when it is only the default.
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ARGS_" + baseId + " set " + colntdsDirectory + "= ? WHERE RESOURCEID=?");
			try {
				ps.setString(1, directory);
				ps.setLong(2, resourceid);
				ps.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Exception in ntdsDirectory update query");
			} finally {
				// The statement is closed whether or not the update succeeds.
				AMConnectionPool.closePreparedStatement(ps);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Exception in setNTDSDirectory");
		}
		return directory;
	}

	public HashMap getSystemProcess_NTFRS(Properties props) {
		// Keys are WMI property names and values are the output keys, each with an _ntfrs suffix,
		// so these counters don't clash with the DFSR ones.
		Hashtable attributes = new Hashtable();
		StringBuffer toappend = new StringBuffer();
		attributes.put("PercentProcessorTime", "PercentProcessorTime_ntfrs");
		attributes.put("HandleCount", "HandleCount_ntfrs");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_ntfrs");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_ntfrs");
		String gatherer = "PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='NTFRS'";
		// The returned map carries the ErrorMsg and DataError flags that callMain checks; its
		// "toappend" is replaced below by the counters plus the working-set line.
		HashMap toAppendExpression = wl.getValuesForList(gatherer, props, attributes, "cookwmiget.vbs");
		toappend.append(toAppendExpression.get("toappend"));
		try {
			String wmiClass = "Win32_Process";
			String wmiCond = "Name='NTFRS.EXE'";
			// WorkingSetSize is in bytes, so this gives kilobytes. For example, 52428800 bytes
			// gives "WorkingSetSize_ntfrs=51200.0", since the double is appended as it is.
			String expression = "(WorkingSetSize/1024)";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			String WorkingSetSize = "WorkingSetSize_ntfrs=" + ((ExpValue != -1) ? ExpValue : "-");
			toappend.append(WorkingSetSize);
			toappend.append("\n");
		} catch (Exception e) {
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + "::exception in datacollection of process memory of NTFRS--->");
			e.printStackTrace();
		}
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}

	public HashMap getSystemProcess_DFSR(Properties props) {
		// Same steps as getSystemProcess_NTFRS, for the DFSRS process, with an _dfsr key suffix.
		Hashtable attributes = new Hashtable();
		StringBuffer toappend = new StringBuffer();
		attributes.put("PercentProcessorTime", "PercentProcessorTime_dfsr");
		attributes.put("HandleCount", "HandleCount_dfsr");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_dfsr");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_dfsr");
		String gatherer = "PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='DFSRS'";
		HashMap toAppendExpression = wl.getValuesForList(gatherer, props, attributes, "cookwmiget.vbs");
		toappend.append(toAppendExpression.get("toappend"));
		try {
			String wmiClass = "Win32_Process";
			String wmiCond = "Name='DFSRS.EXE'";
			String expression = "(WorkingSetSize/1024)";
			// A result of -1 becomes "-"; otherwise it is kilobytes, as for NTFRS.
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			String WorkingSetSize = "WorkingSetSize_dfsr=" + ((ExpValue != -1) ? ExpValue : "-");
			toappend.append(WorkingSetSize);
			toappend.append("\n");
		} catch (Exception e) {
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + "::exception in datacollection of process memory of DFSR--->");
			e.printStackTrace();
		}
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}

	/**
	 * The result never holds ErrorMsg, so callMain always appends its "toappend" text.
	 */
	public HashMap getSystemLogicalDisk(Properties props) {
		StringBuffer toappend = new StringBuffer();
		HashMap toAppendExpression = new HashMap();
		String dbPath = props.getProperty("ntdsDirectory", "C:\\WINDOWS\\NTDS\\ntds.dit");
		// The default argument above covers only a missing property; this covers an empty value or
		// the text "null".
		if ((dbPath == null) || "".equals(dbPath) || "null".equalsIgnoreCase(dbPath)) {
			dbPath = "C:\\WINDOWS\\NTDS\\ntds.dit";
		}
		String FileSize = "";
		try {
			// backslashes must be doubled inside a WMI query
			dbPath = dbPath.replace("\\", "\\\\");
			String wmiClass = "CIM_DataFile";
			// For example, C:\WINDOWS\NTDS\ntds.dit becomes Name='C:\\WINDOWS\\NTDS\\ntds.dit'.
			String wmiCond = "Name='" + dbPath + "'";
			// Bytes to megabytes: 209715200 bytes gives "FileSize_db=200.0".
			String expression = "(FileSize/(1024*1024))";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			FileSize = "FileSize_db=" + ((ExpValue != -1) ? ExpValue : "-");
			toappend.append(FileSize);
			toappend.append("\n");
		} catch (Exception e) {
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + ":: exception in datacollection of Filesize---");
			e.printStackTrace();
			// FileSize is still empty if the failure came before it was set, so only a newline is
			// appended then.
			toappend.append(FileSize);
			toappend.append("\n");
		}
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}

	/**
	 * Runs ADReplicationData.vbs with the host credentials and turns its JSON into conf text. The
	 * "Domain Controller" array becomes key=value lines, and each other array becomes a marked
	 * table. An exception is logged, and whatever was built so far is returned.
	 */
	public String getADReplicationStatus(Properties props) {
		WMIUtil wmiUtil = new WMIUtil();
		StringBuffer confData = new StringBuffer();
		String host = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		// Parsed outside the try, so a non-numeric resourceid throws to the caller.
		long resId = Long.parseLong(props.getProperty("resourceid"));
		String vbFilename = "ADReplicationData.vbs";
		String[] tables = { "Domain Controller", "Replication Partners", "Pending Replications" };
		String pkey = "";
		try {
			Vector args = new Vector();
			String kerberos = props.getProperty("kerberos_status");
			if ((kerberos != null) && "true".equals(kerberos)) {
				args.add(kerberos);
			}
			JSONObject replJsonObj = wmiUtil.executeAndGetJSONData(host, userName, password, null, args, vbFilename);
			// The "Replication Partners" key alone decides whether the DC counts as a replication
			// DC. Without it, any ErrorMsg from the script is only logged and
			// IsReplicationDC=False is written.
			if (replJsonObj.has("Replication Partners")) {
				confData.append("IsReplicationDC=True\n");
				// Walking the fixed array, not the JSON keys, keeps the output order stable and
				// skips unknown tables.
				for (String tablename : tables) {
					if (replJsonObj.has(tablename)) {
						if (tablename.equals("Domain Controller")) {
							String dcData = getJsonToConfScalarData(replJsonObj, tablename);
							confData.append(dcData);
						} else {
							if (tablename.equals("Replication Partners")) {
								// The primary-key column is different for each table and is moved
								// to the front by getJsonToConfTabularData.
								pkey = "RPNamingContextSourceDC";
							} else if (tablename.equals("Pending Replications")) {
								pkey = "PRNamingContextSourceDC";
							}
							String dcTableData = getJsonToConfTabularData(replJsonObj, tablename, pkey);
							// getJsonToConfTabularData returns an empty string, not null, when it
							// has no rows, so the markers may enclose nothing.
							if (dcTableData != null) {
								confData.append("<--table " + tablename + " starts-->\n");
								confData.append(dcTableData);
								confData.append("<--table " + tablename + " ends-->\n");
							}
						}
					}
				}
			} else {
				if (replJsonObj.has("ErrorMsg")) {
					AMLog.debug("ActiveDirectory :: Error occured during Active Directory datacollection for host :: " + host + " ResourceId :: " + resId + " :: " + replJsonObj.getString("ErrorMsg"));
				}
				confData.append("IsReplicationDC=False\n");
				AMLog.debug("ActiveDirectory :: ResourceId :: " + resId + " :: No Replication Partners for This DC");
			}
		} catch (Exception ex) {
			AMLog.debug("ActiveDirectory : Exception while collecting Replication data from Domain Controller  " + host + " ResourceId :: " + resId + " :: ", ex);
		}
		return confData.toString();
	}

	/**
	 * Builds one header line and one pipe-separated line for each array element, with cells ending
	 * in "\t|" and the last "|" cut off. Example with names in the order Status then
	 * RPNamingContextSourceDC: the header is "RPNamingContextSourceDC\t|Status\t" and the row is
	 * "DC1\t|OK\t". A column joins the header only the first time its name is seen.
	 */
	public String getJsonToConfTabularData(JSONObject replJsonObj, String tablename, String primarykey) {
		String tabularStr = "";
		String tabularData;
		String tabularDatastr = "";
		String tabularHeaders = "";
		try {
			JSONArray dcArray = replJsonObj.getJSONArray(tablename);
			if (dcArray != null) {
				int size = dcArray.length();
				for (int i = 0; i < size; i++) {
					tabularData = "";
					JSONObject objectInArray = dcArray.getJSONObject(i);
					String[] elementNames = JSONObject.getNames(objectInArray);
					for (String elementName : elementNames) {
						String value = objectInArray.getString(elementName);
						// the primary key column is always placed first
						if (primarykey.equals(elementName)) {
							if (tabularHeaders.indexOf(elementName) == -1) {
								tabularHeaders = elementName + "\t" + "|" + tabularHeaders;
							}
							tabularData = value + "\t" + "|" + tabularData;
						} else {
							if (tabularHeaders.indexOf(elementName) == -1) {
								tabularHeaders = tabularHeaders + elementName + "\t" + "|";
							}
							tabularData = tabularData + value + "\t" + "|";
						}
					}
					// Every row must yield at least one cell; otherwise lastIndexOf returns -1,
					// substring throws, and the catch keeps only the rows built so far.
					tabularDatastr = tabularDatastr + tabularData.substring(0, tabularData.lastIndexOf("|")) + "\n";
				}
				tabularHeaders = tabularHeaders.substring(0, tabularHeaders.lastIndexOf("|"));
			}
		} catch (Exception e) {
			AMLog.debug("ADDataCollector :: getJsonToConfTabularData :: AD Replication information for " + tablename + "could not be obtained." + "Exception Occurred :: ", e);
		}
		// Both strings start as the literal "" and are only replaced once rows exist, so a table
		// with no rows or no header returns "".
		if ((tabularHeaders != "") && (tabularDatastr != "")) {
			tabularStr = tabularHeaders + "\n" + tabularDatastr;
		}
		return tabularStr;
	}

	/**
	 * Only the first array element is used; each of its names becomes a name=value line, and an
	 * empty or missing array is logged and gives "".
	 */
	public String getJsonToConfScalarData(JSONObject replJsonObj, String tablename) {
		StringBuffer scalarData = new StringBuffer();
		try {
			JSONArray dcArray = replJsonObj.getJSONArray(tablename);
			if (dcArray != null) {
				JSONObject objectInArray = dcArray.getJSONObject(0);
				String[] elementNames = JSONObject.getNames(objectInArray);
				for (String elementName : elementNames) {
					String value = objectInArray.getString(elementName);
					scalarData.append(elementName + "=" + value + "\n");
				}
			}
		} catch (Exception e) {
			AMLog.debug("ADDataCollector :: getJsonToConfScalarData :: Domain Controller information could not be obtained.Exception Occurred :: ", e);
		}
		return scalarData.toString();
	}

	/**
	 * Runs ADTimeSyncTest.ps1 and parses its lowercased output for the PDC name, whether this host
	 * is listed as a DC, and its NTP offset. An empty output returns ErrorMsg "Unable to run
	 * script" through the final return. An "AD TimeSync :" error, an IP-literal host name, or a
	 * result of the parse goes back from inside the branches.
	 */
	public HashMap getTimeSyncData(Properties props) {
		HashMap toAppendExpression = new HashMap();
		// Relies on callMain having written a default "Timeout" into props.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String isCredssp = props.getProperty("CredSSP");
		String credssp = null;
		if ((isCredssp != null) && "Yes".equalsIgnoreCase(isCredssp)) {
			credssp = "Credssp";
		}
		String output = PowershellUtil.getPSOutputWithPb(props, "ADTimeSyncTest.ps1", false, credssp, true, "", timeout);
		if ((output == null) || "".equals(output)) {
			toAppendExpression.put("ErrorMsg", "Unable to run script");
		} else if (output.contains("AD TimeSync :")) {
			AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Error in Time Sync :: " + output.substring(output.indexOf("AD TimeSync :") - 1, output.indexOf("<--ErrorEnds-->")));
			toAppendExpression.put("ErrorMsg", "Error in script execution");
			return toAppendExpression;
		} else {
			boolean setHostName = false;
			String hostname = "";
			boolean isPDC = false;
			String pdc = "";
			boolean findPDC = false;
			boolean findDC = false;
			String offset = "";
			// Lowercasing here makes the host name, the "*** pdc ***" marker and "ntp:" match
			// case-insensitively.
			output = output.toLowerCase();
			if (output.contains("ad hostname :")) {
				hostname = props.getProperty("HostName");
				// an IP address cannot be matched against the DC names in the output
				try {
					// forString accepts only IP literals and throws IllegalArgumentException for
					// anything else.
					InetAddresses.forString(hostname);
					AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Error in Time Sync :: HostName not available");
					toAppendExpression.put("ErrorMsg", "HostName not available");
					return toAppendExpression;
				} catch (Exception e) {
					hostname = hostname.toLowerCase();
					if (hostname.contains(".")) {
						hostname = hostname.substring(0, hostname.indexOf(".")).trim();
					}
					setHostName = true;
				}
			}
			String[] outputArray = output.split("\\r?\\n");
			// Three stages run in order: first the host name from a "hostname=" line (unless
			// already set), then the "*** pdc ***" line, then the line naming this host, followed
			// by the first "ntp:" line after it.
			for (String line : outputArray) {
				if (!setHostName) {
					if (line.contains("hostname=")) {
						if (line.contains(".")) {
							hostname = line.substring(line.indexOf("=") + 1, line.indexOf(".")).trim();
						} else {
							hostname = line.substring(line.indexOf("=") + 1).trim();
						}
						setHostName = true;
					}
				} else {
					if (!findPDC) {
						if (line.contains("*** pdc ***")) {
							findPDC = true;
							// The PDC name is the text before the first dot on the marker line; a
							// line with no dot makes substring throw, which only callMain's catch
							// handles.
							pdc = line.substring(0, line.indexOf(".")).trim();
							if (pdc.equals(hostname)) {
								// When this host is the PDC the loop stops at once, so isDC stays
								// false and offset stays empty.
								isPDC = true;
								break;
							}
						}
					} else {
						if (!findDC) {
							if (line.contains(hostname)) {
								findDC = true;
							}
						} else {
							if (line.contains("ntp:")) {
								// The offset is the text between the first ':' and the first 's';
								// for example, "ntp: +0.0012345s" gives "+0.0012345".
								offset = line.substring(line.indexOf(":") + 1, line.indexOf("s")).trim();
								break;
							}
						}
					}
				}
			}
			StringBuffer toreturn = new StringBuffer();
			toreturn.append("\n");
			toreturn.append("isPDC=" + Boolean.toString(isPDC) + "\n");
			toreturn.append("isDC=" + Boolean.toString(findDC) + "\n");
			toreturn.append("PDC=" + pdc + "\n");
			// The leading sign is removed, so "+0.0012345" is written as "0.0012345"; a negative
			// offset keeps its "-".
			if (offset.contains("+")) {
				offset = offset.substring(1);
			}
			toreturn.append("offset=" + offset + "\n");
			toAppendExpression.put("toappend", toreturn.toString());
			return toAppendExpression;
		}
		return toAppendExpression;
	}

	/**
	 * Runs ADDiagnosticTests.ps1 with the comma-separated test list and maps each finished test to
	 * "Passed" or "Failed". Partition tests are keyed as "partition testname". Failure details go
	 * into diagTestErrors. An "ErrorMsg" entry in the returned map marks a script or session
	 * error.
	 */
	public HashMap<String, String> getADDiagnosticResults(Properties props, String testsList) {
		HashMap<String, String> testresult = new HashMap<String, String>();
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String credssp = props.getProperty("CredSSP");
		if (testsList == null) {
			testresult.put("ErrorMsg", "No test selected");
			return testresult;
		}
		ArrayList<String> psArgs = new ArrayList<String>();
		psArgs.add(testsList);
		if ((credssp != null) && "Yes".equalsIgnoreCase(credssp)) {
			psArgs.add("Credssp");
		}
		String output = PowershellUtil.getPSOutputWithPb(props, "ADDiagnosticTests.ps1", false, psArgs, "", timeout);
		// "SessionFailed", an empty output or a null output all return just the generic ErrorMsg
		// with no results.
		if ((output == null) || output.contains("SessionFailed") || "".equals(output)) {
			testresult.put("ErrorMsg", "Unable to run script");
			return testresult;
		} else if (output.indexOf("<--ErrorStarts-->") != -1) {
			AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Error in ADDiagnostictest.ps1 output :: " + output);
			String errMsg = output.substring(output.indexOf("<--ErrorStarts-->") + 17, output.indexOf("<--ErrorEnds-->"));
			// This remoting error gets a different localized reason depending on whether CredSSP
			// was asked for.
			if (errMsg.contains("The authentication mechanism requested by the client is not supported by the server or unencrypted traffic is disabled in the service configuration")) {
				if ((credssp != null) && "Yes".equalsIgnoreCase(credssp)) {
					errMsg = FormatUtil.getString("am.webclient.ad.diagtest.error.reason") + FormatUtil.getString("am.webclient.credssp.enabled.without.prerequisites");
				} else {
					errMsg = FormatUtil.getString("am.webclient.ad.diagtest.error.reason") + FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed");
				}
			} else if (errMsg.contains("Error : ")) {
				errMsg = errMsg.replace("Error : ", FormatUtil.getString("am.webclient.ad.diagtest.error.reason"));
			} else if (errMsg.contains("AD Diagnostics : ")) {
				errMsg = errMsg.replace("AD Diagnostics : ", FormatUtil.getString("am.webclient.ad.diagtest.error.reason"));
			} else {
				// An unrecognised error text is wrapped in the localized reason with a link; a
				// blank one becomes the generic diagnostic error.
				if (!errMsg.trim().isEmpty()) {
					errMsg = FormatUtil.getString("am.webclient.ad.diagtest.error.reason.with.link", new String[] { errMsg });
				} else {
					errMsg = FormatUtil.getString("am.webclient.ad.diagtest.error");
				}
			}
			testresult.put("ErrorMsg", errMsg);
			// keep parsing whatever output came before the error block
			output = output.substring(0, output.indexOf("<--ErrorStarts-->"));
			if (output.trim().isEmpty()) {
				return testresult;
			}
		}
		// This check also runs on the text left before an error block and replaces any ErrorMsg
		// set above.
		if (output.contains("AD Diagnostics :")) {
			testresult.put("ErrorMsg", "Error in script execution");
			AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Error :: " + output.substring(output.indexOf("AD Diagnostics :") - 1, output.indexOf("<--ErrorEnds-->")));
			return testresult;
		}
		String[] outputArray = output.split("\\r?\\n");
		String testname = null;
		String result = null;
		String partitiontest = "";
		boolean setName = false;
		int startingLine = 0;
		int lineNo = -1;
		// Each test is found as a "Starting test" line and then the first "passed test" or "failed
		// test" line after it. Names not in testsList are ignored, and lineNo counts blank lines
		// too so that indexes into outputArray stay correct.
		for (String line : outputArray) {
			lineNo++;
			if (line.trim().length() > 0) {
				if (!setName) {
					if (line.contains("Starting test")) {
						startingLine = lineNo;
						testname = line.substring(line.indexOf(":") + 1, line.length()).trim();
						// This is a substring match against the whole comma-separated list, not
						// against each entry.
						if (testsList.contains(testname)) {
							setName = true;
						}
					}
				} else {
					if (line.contains("passed test")) {
						result = "Passed";
						setName = false;
						// partition tests are keyed by partition name plus test name
						if ("CheckSDRefDom".equalsIgnoreCase(testname) || "CrossRefValidation".equalsIgnoreCase(testname)) {
							// The partition name comes after the first ".. " on the line. For
							// example, "......... Schema passed test CrossRefValidation" gives the
							// key "Schema CrossRefValidation".
							partitiontest = line.substring(line.indexOf(".. ") + 2, line.indexOf("passed test")).trim();
							testname = partitiontest + " " + testname;
							testresult.put(testname, result);
						} else {
							testresult.put(testname, result);
						}
					} else {
						if (line.contains("failed test")) {
							result = "Failed";
							setName = false;
							if ("CheckSDRefDom".equalsIgnoreCase(testname) || "CrossRefValidation".equalsIgnoreCase(testname)) {
								partitiontest = line.substring(line.indexOf(".. ") + 2, line.indexOf("failed test")).trim();
								testname = partitiontest + " " + testname;
								testresult.put(testname, result);
							} else {
								testresult.put(testname, result);
							}
							String diagError = "";
							// The non-blank lines between the start line and the failed line
							// become the failure detail, joined with <br>. The last <br> is cut
							// off when the detail is stored.
							for (int i = startingLine + 1; i < lineNo; i++) {
								String currentLine = outputArray[i].trim();
								if (!currentLine.isEmpty()) {
									diagError = diagError + currentLine + "<br>";
								}
							}
							if (!diagError.isEmpty()) {
								AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Test Name :: " + testname + " :: Error :: " + diagError + line);
								diagTestErrors.put(testname, diagError.substring(0, diagError.lastIndexOf("<br>")));
							}
						}
					}
				}
			}
		}
		if ((diagTestErrors.size() > 0) && AMLog.getLogLevel() == 4) {
			AMLog.info("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") + " :: Diagnostic Tests Full Output :: " + output);
		}
		return testresult;
	}

	/**
	 * Maps the seven basic test keys to localized display names. The Hashtable overload then makes
	 * one row for each key that has a Passed or Failed result; tests with no result get no row.
	 */
	public HashMap<String, String> getBasicTestData(HashMap<String, String> testResult, long resourceId, long collectionTime) {
		HashMap toAppendExpression = new HashMap();
		String tablename = "Basic Tests";
		Hashtable<String, String> testDisplayNames = new Hashtable<String, String>();
		testDisplayNames.put("Connectivity", FormatUtil.getString("am.webclient.ad.test.Connectivity"));
		testDisplayNames.put("Advertising", FormatUtil.getString("am.webclient.ad.test.Advertising"));
		testDisplayNames.put("SysVolCheck", FormatUtil.getString("am.webclient.ad.test.SysVolCheck"));
		testDisplayNames.put("KccEvent", FormatUtil.getString("am.webclient.ad.test.KccEvent"));
		testDisplayNames.put("RidManager", FormatUtil.getString("am.webclient.ad.test.RidManager"));
		testDisplayNames.put("MachineAccount", FormatUtil.getString("am.webclient.ad.test.MachineAccount"));
		testDisplayNames.put("LocatorCheck", FormatUtil.getString("am.webclient.ad.test.LocatorCheck"));
		if (testResult.get("ErrorMsg") == null) {
			String toreturn = getADDiagnosticFormattedResult(testResult, collectionTime, testDisplayNames, tablename);
			toAppendExpression.put("toappend", toreturn);
		} else {
			// Passes the error on unchanged so the caller can skip this table.
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - BasicTest ::reourceid: " + resourceId + " ::: Error Msg : " + testResult.get("ErrorMsg"));
		}
		return toAppendExpression;
	}

	/**
	 * Same as getBasicTestData, for the six replication test keys.
	 */
	public HashMap<String, String> getReplicationTestData(HashMap<String, String> testResult, long resourceId, long collectionTime) {
		HashMap toAppendExpression = new HashMap();
		String tablename = "Replication Tests";
		Hashtable<String, String> testDisplayNames = new Hashtable<String, String>();
		testDisplayNames.put("FrsEvent", FormatUtil.getString("am.webclient.ad.test.FrsEvent"));
		testDisplayNames.put("DFSREvent", FormatUtil.getString("am.webclient.ad.test.DFSREvent"));
		testDisplayNames.put("NetLogons", FormatUtil.getString("am.webclient.ad.test.NetLogons"));
		testDisplayNames.put("ObjectsReplicated", FormatUtil.getString("am.webclient.ad.test.ObjectsReplicated"));
		testDisplayNames.put("VerifyReferences", FormatUtil.getString("am.webclient.ad.test.VerifyReferences"));
		testDisplayNames.put("Intersite", FormatUtil.getString("am.webclient.ad.test.Intersite"));
		if (testResult.get("ErrorMsg") == null) {
			String toreturn = getADDiagnosticFormattedResult(testResult, collectionTime, testDisplayNames, tablename);
			toAppendExpression.put("toappend", toreturn);
		} else {
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - ReplicationTest ::reourceid: " + resourceId + " ::: Error Msg : " + testResult.get("ErrorMsg"));
		}
		return toAppendExpression;
	}

	/**
	 * Uses the String overload, so every result key containing "CrossRefValidation", one per
	 * partition, becomes a row under its raw key.
	 */
	public HashMap<String, String> getCrossRefTestData(HashMap<String, String> testResult, long resourceId, long collectionTime) {
		HashMap toAppendExpression = new HashMap();
		String testList = "CrossRefValidation";
		String tablename = "CrossRef Tests";
		if (testResult.get("ErrorMsg") == null) {
			String toreturn = getADDiagnosticFormattedResult(testResult, collectionTime, testList, tablename);
			toAppendExpression.put("toappend", toreturn);
		} else {
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - CrossRefTest ::reourceid: " + resourceId + " ::: Error Msg : " + testResult.get("ErrorMsg"));
		}
		return toAppendExpression;
	}

	/**
	 * Same as getCrossRefTestData, but matches keys containing "CheckSDRefDom".
	 */
	public HashMap<String, String> getSDRefTestData(HashMap<String, String> testResult, long resourceId, long collectionTime) {
		HashMap toAppendExpression = new HashMap();
		String testList = "CheckSDRefDom";
		String tablename = "SDRef Tests";
		if (testResult.get("ErrorMsg") == null) {
			String toreturn = getADDiagnosticFormattedResult(testResult, collectionTime, testList, tablename);
			toAppendExpression.put("toappend", toreturn);
		} else {
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - SDRefTest ::reourceid: " + resourceId + " ::: Error Msg : " + testResult.get("ErrorMsg"));
		}
		return toAppendExpression;
	}

	/**
	 * Writes one row for each display-name key, in the Hashtable's key order rather than insertion
	 * order. custom_row_availability is 1 for Passed and 0 for Failed. A failed row's message adds
	 * the stored diagTestErrors detail after a <br>.
	 */
	public String getADDiagnosticFormattedResult(HashMap<String, String> testResult, long collectionTime, Hashtable<String, String> testDisplayNames, String tablename) {
		StringBuffer toreturn = new StringBuffer();
		// collectionTime is in epoch milliseconds and is formatted once for all rows.
		String runTimeFormatted = FormatUtil.formatDT(Long.toString(collectionTime));
		toreturn.append("<--table " + tablename + " starts-->\n");
		toreturn.append("Test\t|Result\t|RunTime\t|custom_row_availability\t|custom_row_message\n");
		Set<String> testNames = testDisplayNames.keySet();
		for (String test : testNames) {
			if ("Passed".equalsIgnoreCase(testResult.get(test))) {
				toreturn.append(testDisplayNames.get(test) + "\t|" + testResult.get(test) + "\t|" + runTimeFormatted + "\t|1\t|" + testDisplayNames.get(test) + " test passed\n");
			} else {
				if ("Failed".equalsIgnoreCase(testResult.get(test))) {
					String failedMessage = testDisplayNames.get(test) + " test failed";
					if (diagTestErrors.containsKey(test)) {
						failedMessage = failedMessage + "<br>" + diagTestErrors.get(test);
					}
					toreturn.append(testDisplayNames.get(test) + "\t|" + testResult.get(test) + "\t|" + runTimeFormatted + "\t|0\t|" + failedMessage + "\n");
				}
			}
		}
		toreturn.append("<--table " + tablename + " ends-->\n");
		return toreturn.toString();
	}

	/**
	 * Rows are chosen by substring match of testName against the result keys and are labelled with
	 * the raw key. For example, "Schema CrossRefValidation\t|Passed\t|time\t|1\t|Schema
	 * CrossRefValidation test passed" is one such row.
	 */
	public String getADDiagnosticFormattedResult(HashMap<String, String> testResult, long collectionTime, String testName, String tablename) {
		StringBuffer toreturn = new StringBuffer();
		String runTimeFormatted = FormatUtil.formatDT(Long.toString(collectionTime));
		toreturn.append("<--table " + tablename + " starts-->\n");
		toreturn.append("Test\t|Result\t|RunTime\t|custom_row_availability\t|custom_row_message\n");
		// Row order follows the HashMap's key order, which can change from poll to poll.
		for (String test : testResult.keySet()) {
			if (test.contains(testName)) {
				if ("Passed".equalsIgnoreCase(testResult.get(test))) {
					toreturn.append(test + "\t|" + testResult.get(test) + "\t|" + runTimeFormatted + "\t|1\t|" + test + " test passed\n");
				} else {
					if ("Failed".equalsIgnoreCase(testResult.get(test))) {
						String failedMessage = test + " test failed";
						// Detail is looked up under the same combined key that
						// getADDiagnosticResults used when it stored it.
						if (diagTestErrors.containsKey(test)) {
							failedMessage = failedMessage + "<br>" + diagTestErrors.get(test);
						}
						toreturn.append(test + "\t|" + testResult.get(test) + "\t|" + runTimeFormatted + "\t|0\t|" + failedMessage + "\n");
					}
				}
			}
		}
		toreturn.append("<--table " + tablename + " ends-->\n");
		return toreturn.toString();
	}
}
