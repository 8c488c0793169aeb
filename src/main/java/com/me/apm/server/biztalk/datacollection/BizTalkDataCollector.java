/*
 * Collects monitoring data from a Windows host through either WMI or PowerShell remoting. The mode
 * is PowerShell only when the "PowerShell" property equals "True", ignoring case, and the same
 * test picks the authentication check. callMain returns newline-separated key=value text. While it
 * runs, errors build up in errorMsg, each followed by "<br>", and a single health text is kept in
 * healthMsg. A shared tail then writes the error, health and availability keys. The two early
 * returns that see availability "1" skip that tail.
 */
package com.me.apm.server.biztalk.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class BizTalkDataCollector extends WmiConfDataCollector{

	@Override
	public Properties CheckAuthentication(Properties props) {
		String psMode = props.getProperty("PowerShell");
		boolean usePsMode = psMode != null && psMode.equalsIgnoreCase("True");
		if(!usePsMode) {
			return super.CheckAuthentication(props);
		}else {
	        return PowershellUtil.checkAuthenticationPowershell(props);
		}
		
	}
	
	@Override
	public String callMain(Properties props) {
		StringBuilder toreturn = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		String healthMsg = "";
		JSONObject wmiOutputinJson = null;
		String psMode = props.getProperty("PowerShell");
		String resourceid= props.getProperty("resourceid");
		String resourceName = props.getProperty("resourcename");
		String hostName = props.getProperty("HostName");
		try {
			boolean usePsMode = psMode != null && psMode.equalsIgnoreCase("True");
			if(!usePsMode) {
				String kerberos = props.getProperty("kerberos", "False");
				// Unlike the PowerShell flag, kerberos must be exactly "True", with matching case,
				// before kerberos_status is set for the WMI call.
				if("True".equals(kerberos)) {
					props.setProperty("kerberos_status", "true");
				}
				wmiOutputinJson = getWMIDataAndOutputInJSON(props);
				AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+ resourceName +" :: RESOURCEID :: " + resourceid + " :: HOSTNAME: " + hostName +" :: WMI Mode :: confOutput :: " + wmiOutputinJson);
				// An error key in the WMI JSON means no data was collected. The error and health
				// texts are kept for the shared tail unless script_availability is "1".
				if (wmiOutputinJson.has("custom_dc_error_message")) {
					errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message")).append("<br>");
					healthMsg = (String) wmiOutputinJson.get("health_error_message");
					// This returns at once with the message repeated as script_message and
					// availability 1. No health lines or trailing availability 0 are written.
					if("1".equals(wmiOutputinJson.get("script_availability"))) {
						toreturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
						toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
						toreturn.append("script_availability").append("=").append("1").append("\n");
						toreturn.append("script_message").append("=").append(errorMsg).append("\n");
						return toreturn.toString();
					}
				}else{
					String monType = props.getProperty("monitorType");
					// When monitorType is absent, the resource type is looked up by resourceid so
					// the JSON can be converted into conf data.
					if(monType == null) {
						monType = DBUtil.getResourceType( (String)props.get("resourceid") );
							}
					WMIconfUtil wmicutil = new WMIconfUtil();
					String finalOutput = wmicutil.jsontoConfData(wmiOutputinJson, monType, props);
					toreturn.append(finalOutput);
					AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+ resourceName +" :: RESOURCEID :: " + resourceid + " :: HOSTNAME: " + hostName +" :: WMI Mode :: FINALOUTPUT :: " + finalOutput);
				}
			}else {
				AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+ resourceName +" :: RESOURCEID :: " + resourceid + " :: HOSTNAME: " + hostName + " :: Powershell Mode starts..");
				// PowerShell mode repeats the authentication check on every call. The script runs
				// only when the check's "authentication" property equals the localized "passed"
				// string.
				Properties checkPSConnectivity = PowershellUtil.checkAuthenticationPowershell(props);
				boolean testPS = FormatUtil.getString("passed").equals(checkPSConnectivity.getProperty("authentication"));
				if(testPS) {
					ArrayList<String> psArgs = new ArrayList<>();
					// The script takes three positional arguments in fixed order: database name,
					// database server, and "CredSSP". The last is passed only when CredSSP is
					// exactly "Yes". Missing values become empty strings, so the positions never
					// shift.
					psArgs.add(WMIUtil.escapePSArgs(props.getProperty("DBName") != null ? props.getProperty("DBName") : ""));
					psArgs.add(WMIUtil.escapePSArgs(props.getProperty("DBServer") != null ? props.getProperty("DBServer") : ""));
					psArgs.add(WMIUtil.escapePSArgs(props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : ""));
					String psOutput = PowershellUtil.getPSOutputWithPb(props,  "BiztalkAttributes.ps1", Boolean.valueOf(false), psArgs, "", 300);
					
					// Output is used as is only when it is non-empty and has no "SessionFailed"
					// marker. Null or empty output falls through to the generic failure message.
					if(psOutput !=  null  && psOutput.length() > 0 && psOutput.indexOf("SessionFailed") == -1) {
						toreturn.append(psOutput);
						AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+ resourceName +" :: RESOURCEID :: " + resourceid + " :: HOSTNAME: " + hostName +" :: Powershell Mode :: FINALOUTPUT :: " + psOutput);
					} else if(psOutput !=  null && psOutput.contains("SessionFailed")) {
						errorMsg.append(FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed")).append("<br>");
						healthMsg = FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed");
					} else {
						errorMsg.append(FormatUtil.getString("am.datacollection.failure")).append("<br>");
						healthMsg = FormatUtil.getString("am.datacollection.failure");
					}
				} else {
					// When authentication fails, the error and health texts come from the "error"
					// and "HealthErrMsg" properties of the check result.
					errorMsg.append(checkPSConnectivity.getProperty("error")).append("<br>");
					healthMsg = checkPSConnectivity.getProperty("HealthErrMsg");
					if("1".equals(checkPSConnectivity.get("availability"))) {
						toreturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
						toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
						toreturn.append("script_availability").append("=").append("1").append("\n");
						toreturn.append("script_message").append("=").append(errorMsg).append("\n");
						return toreturn.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("<br>");
			healthMsg = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
		}
		
		if(errorMsg.length() > 0) {
			// Only the last "<br>" is cut off. For example, "A<br>" becomes "A", while
			// "A<br>B<br>" becomes "A<br>B".
			toreturn.append("custom_dc_error_message").append("=").append(errorMsg.substring(0, errorMsg.lastIndexOf("<br>"))).append("\n");
			toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
		}
		if (healthMsg != null && !healthMsg.isEmpty()) {
			toreturn.append("script_health").append("=").append("1").append("\n");
			toreturn.append("script_health_message").append("=").append(healthMsg).append("\n");
		}
		// This line is reached by both successful and failed collection, so only the early returns
		// ever report availability 1.
		toreturn.append("script_availability").append("=").append("0").append("\n");
		return toreturn.toString();
	}
}
