/*
 * Collects one poll of Network Policy Server data over WMI and returns it as newline-separated
 * "key=value" text. The WMI JSON is converted to configuration text, or its error and health
 * messages are recorded, and the error, health and availability keys are written at the end. A WMI
 * result with script_availability "1" returns early with only error keys.
 */
package com.me.apm.server.networkpolicyserver.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Properties;

import org.json.JSONObject;

public class NPSDataCollector extends WmiConfDataCollector {


  @Override
  public String callMain(Properties props) {
    WMIconfUtil wmiUtil = new WMIconfUtil();
    StringBuffer toreturn = new StringBuffer();
    StringBuffer errorMsg = new StringBuffer();
    String healthMsg = "";

    long resourceId = Long.parseLong(props.getProperty("resourceid"));
    String host = props.getProperty("HostName");
    props.setProperty("monitorType", "NetworkPolicyServer");

    AMLog.debug("Network Policy Server data collection started for resourceid : " + resourceId + " :: Hostname : " + host);
    
    // Only the exact string "True" sets kerberos_status.
    String kerberos=props.getProperty("kerberos","False");
    if ("True".equals(kerberos))
      props.setProperty("kerberos_status", "true");

    JSONObject wmiOutputinJson = getWMIDataAndOutputInJSON(props);
    try {
      if ((wmiOutputinJson == null)||(!wmiOutputinJson.has("custom_dc_error_message"))) {
        // A null WMI result is reported as a collection failure in both the error and health
        // messages instead of being dereferenced.
        if(wmiOutputinJson == null){
            errorMsg.append(FormatUtil.getString("am.webclient.nps.dc.failed"));
            healthMsg = FormatUtil.getString("am.webclient.nps.dc.failed");
        }else{
            String confOutput = wmiUtil.jsontoConfData(wmiOutputinJson, "NetworkPolicyServer", props);
            toreturn.append(confOutput);
        }
      }else{
        errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message"));
        healthMsg = (String) wmiOutputinJson.get("health_error_message");
        // This early return leaves out the health keys and reports availability as "1".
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
      AMLog.debug("NPSDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in WMI Conf Framework Data Collection");
    }
    if (errorMsg.length() > 0) {
      toreturn.append("custom_dc_error_message").append("=").append(errorMsg.toString()).append("\n");
      toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
    }
    // The health value comes from the WMI JSON, so it is checked for null as well as empty.
    if (healthMsg != null && !healthMsg.isEmpty()) {
      toreturn.append("script_health").append("=").append("1").append("\n");
      toreturn.append("script_health_message").append("=").append(healthMsg).append("\n");
    }
    // Every path that reaches here reports availability "0", including the null-result failure.
    toreturn.append("script_availability").append("=").append("0").append("\n");
    return toreturn.toString();       
  }
}
