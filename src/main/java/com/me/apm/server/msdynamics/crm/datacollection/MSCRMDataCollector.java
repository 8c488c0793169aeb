/*
 * Collects one poll of data for a Dynamics CRM resource and returns it as newline-separated
 * "key=value" text. It first pulls WMI data as JSON and converts it to configuration text, then
 * runs a PowerShell port-connectivity check, then fetches event logs if asked. Error and health
 * messages from these steps are gathered in two buffers, each message ending in "<br>", and
 * written out at the end. A WMI result that sets script_availability to "1" ends the poll early
 * with only the error keys. discover pings the host and fills default settings when it is
 * reachable.
 */
package com.me.apm.server.msdynamics.crm.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.me.apm.msdynamics.crm.util.MSDynamicsCRMUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSCRMDataCollector extends WmiConfDataCollector {


  @Override
  public String callMain(Properties props) {
    WMIconfUtil wmiutil = new WMIconfUtil();
    StringBuffer toReturn = new StringBuffer();
    StringBuffer errorMsg = new StringBuffer();
    StringBuffer healthMsg = new StringBuffer();

    // The poll interval is read here and used later as the PowerShell timeout; a missing or
    // non-numeric value throws before any collection starts.
    int timeout = Integer.parseInt(props.getProperty("pollintervalinmin"));
    String host = props.getProperty("HostName");
    // The resource type is stored in props so that downstream helpers that receive props can read
    // it.
    props.setProperty("monitorType", MSDynamicsCRMUtil.getResourceTypeName());

    String kerberos=props.getProperty("kerberos","False");
    // Only the exact string "True" turns Kerberos on; "true" or "TRUE" leave kerberos_status
    // unset.
    if ("True".equals(kerberos)) {
      props.setProperty("kerberos_status", "true");
    }

    AMLog.debug("MSDynamics CRM data collection started for resourceid : " + props.getProperty("resourceid"));

    JSONObject wmiOutputinJson = getWMIDataAndOutputInJSON(props);
    try {
      if (!wmiOutputinJson.has("custom_dc_error_message")) {
        // If the JSON has no such array, getJSONArray throws, the catch below prints the trace,
        // and no configuration data is appended for this poll, but the port check still runs.
        JSONArray sandboxClient = wmiOutputinJson.getJSONArray("Win32_PerfRawData_CRMSandboxClient_CRMSandboxClient");
        // The rows are changed in place inside the array held by wmiOutputinJson, so the display
        // names reach jsontoConfData even though the return value is ignored.
        setSandboxClientDispName(sandboxClient);

        String confOutput = wmiutil.jsontoConfData(wmiOutputinJson, MSDynamicsCRMUtil.getResourceTypeName(), props);
        toReturn.append(confOutput);
      }else{
        errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message")).append("<br>");
        healthMsg.append((String) wmiOutputinJson.get("health_error_message")).append("<br>");
        // A script-availability failure returns at once, so the port check, event logs and health
        // keys are skipped for this poll.
        if ("1".equals(wmiOutputinJson.get("script_availability"))) {
          toReturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
          toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
          toReturn.append("script_availability").append("=").append("1").append("\n");
          toReturn.append("script_message").append("=").append(errorMsg).append("\n");
          return toReturn.toString();
        }
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    try {
      // The script timeout is the poll interval times 60, for example 5 gives 300.
      String networkportconnectivity = PowershellUtil.getPSOutputWithPb(props, "PortConnectivity.ps1", false, "DynamicsPorts.ps1", true, "", timeout * 60);
      if (networkportconnectivity != null && ! "".equals(networkportconnectivity)) {
        if (networkportconnectivity.contains("Port Connectivity Error:")) {
          errorMsg.append(FormatUtil.getString("am.webclient.msdynamics.crm.noconnectivity")).append("<br>");
          healthMsg.append(FormatUtil.getString("am.webclient.msdynamics.crm.noconnectivity.health.msg")).append("<br>");
          // Adding 17, the length of "<--ErrorStarts-->", makes the substring start just after
          // that marker and end before "<--ErrorEnds-->".
          AMLog.debug("MS Dynamics Resourceid : " + props.getProperty("resourceid") + " :: Hostname=" + host+" :: Version="+props.getProperty("Version") + " :: Port Connectivity check error :: " + networkportconnectivity.substring(networkportconnectivity.indexOf("<--ErrorStarts-->") + 17, networkportconnectivity.indexOf("<--ErrorEnds-->")));
        } else {
          toReturn.append(networkportconnectivity);
        }
      } else {
        // A null or empty script result counts as no connectivity, the same as an explicit error.
        errorMsg.append(FormatUtil.getString("am.webclient.msdynamics.crm.noconnectivity")).append("<br>");
        healthMsg.append(FormatUtil.getString("am.webclient.msdynamics.crm.noconnectivity.health.msg")).append("<br>");
        AMLog.debug("MS Dynamics Resourceid : " + props.getProperty("resourceid") + " :: Hostname=" + host+" :: Version="+props.getProperty("Version") + " :: Port Connectivity check error :: No data available ");
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    if (props.containsKey("EventLog") && props.getProperty("EventLog").equalsIgnoreCase("Yes")) {
      wmiutil.getEventLogs(props, 0);
    }

    if (errorMsg.length() > 0) {
      // Each message ends in "<br>", so cutting at the last one drops only the trailing separator;
      // for "A<br>B<br>" the value written is "A<br>B".
      toReturn.append("custom_dc_error_message").append("=").append(errorMsg.substring(0, errorMsg.lastIndexOf("<br>"))).append("\n");
      toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
      
    }
    if (healthMsg.length() > 0) {
      toReturn.append("script_health").append("=").append("1").append("\n");
      toReturn.append("script_health_message").append("=").append(healthMsg.substring(0, healthMsg.lastIndexOf("<br>"))).append("\n");
    }
    // Reaching this point always reports availability as "0", whether or not errors were added
    // above.
    toReturn.append("script_availability").append("=").append("0").append("\n");
    return toReturn.toString(); 
  }

  /**
   * Prefixes each client's Name with "SandboxClient_" under the key "display name", so "X" becomes
   * "SandboxClient_X"; each element is taken to be an array whose first entry is the row object.
   */
  private JSONArray setSandboxClientDispName (JSONArray sandboxClient) {
      try {
          for(int i = 0; i < sandboxClient.length(); i++) {
              JSONArray clientRow = sandboxClient.getJSONArray(i);
              JSONObject row = clientRow.getJSONObject(0);
              String name = row.getString("Name");
              String displayName = "SandboxClient_" + name;
              row.put("display name", displayName);
          }
      } catch (Exception ex) {
          AMLog.debug("Exception in setting the displayname for sandbox client", ex);
      }
      return sandboxClient;
  }

  @Override
  public Properties discover(Properties config) {         
    HashMap discoveryResult = new PingDataCollector().discover(config);
    Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
    // Defaults for event logs, Kerberos and version are filled in only when the ping reports the
    // host reachable.
    if (toreturn.getProperty("availability").equals("1")) {
      toreturn.setProperty("EventLog", "False");
      toreturn.setProperty("kerberos", "False");
      toreturn.setProperty("Version", "Dynamics365");

    }
   return toreturn;
  }    // end of method discover
    
}
