/*
 * Checks WMI access to a Windows host with a fixed processor-counter query and turns the outcome
 * into either newline-separated key=value text (callMain) or JSON (getWMIDataAndOutputInJSON).
 * Both collection paths call CheckAuthentication first and ask WMIconfUtil for data only when it
 * reports "passed". The returned map holds either an error under "ErrorMsg" or "ErrorBuff", or raw
 * JSON under "Output". CheckAuthentication builds a fresh Properties with authentication,
 * availability, error and HealthErrMsg, and in Kerberos mode rewrites HostName and kerberos in the
 * caller's props, which the later collection then reads. In every output, availability "0"
 * accompanies a reachable host and "1" an unreachable one or unusable data.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.WMIUtil;
import com.calvodex.appmanager.util.UpdateIPUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WmiConfDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Both helpers are created once per collector instance and reused by every call on it.
     */
    WMIDataCollector wl = new WMIDataCollector();
    WMIconfUtil wmiutil = new WMIconfUtil();

    @Override
    public Properties discover(Properties config) {
	HashMap discoveryResult = new PingDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        StringBuffer toReturn = new StringBuffer();
        String monType = props.getProperty("monitorType");
        // Starts at 1 and becomes 0 only after Output is present, parses as JSON and converts, so
        // missing or malformed Output reports 1.
        int availability = 1;
        if (monType == null) {
            // The type falls back to the stored resource type and is written back into props,
            // where collectWMIData and jsontoConfData can read it.
            monType = DBUtil.getResourceType((String) props.get("resourceid"));
        }
        props.setProperty("monitorType", monType);
        Properties authprops = CheckAuthentication(props);

        // "passed" is left only when the check script returned neither ErrorMsg nor ErrorBuff and
        // nothing threw.
        if (authprops.getProperty("authentication").equals("passed")) {
            HashMap<String, String> wmiOutputData = wmiutil.collectWMIData(props);
            AMLog.info("WMIConfDataCollector:: WMI Data Output for resourceid :" + props.getProperty("resourceid") + "is \n "+ String.valueOf(wmiOutputData));
            if (wmiOutputData != null) {
                // Only the RPC-unavailable and access-denied texts produce lines here; any other
                // ErrorMsg text leaves the returned string empty.
                if (wmiOutputData.containsKey("ErrorMsg")) {
                    String errmsg = wmiOutputData.get("ErrorMsg");
                    if(errmsg.indexOf("The RPC server is unavailable")!=-1)
                    {
                        toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text") + "\n");
                        // Availability comes from a separate reachability check: a reachable host
                        // gives 0 with the RPC message, an unreachable one gives 1.
                        toReturn.append("script_availability=" + (WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"),props.getProperty("resourceid")) ? "0" : "1") + "\n");
                        toReturn.append("script_message=" + errmsg  + "\n");
                    }
                    else if (errmsg.indexOf("Access is denied") != -1) {
                        toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text") + "\n");
                        toReturn.append("script_availability=" + "0" + "\n");
                        toReturn.append("script_message=" + errmsg + "\n");
                    }
                } else {
                    String wmiData = wmiOutputData.get("Output");
                    JSONObject jsObj = null;
                    String confOutput = null;

                    try {
                        if (wmiData != null) {
                            jsObj = new JSONObject(wmiData);
                            confOutput = wmiutil.jsontoConfData(jsObj, monType, props);
                            availability = 0;
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                    toReturn.append("script_availability=" + availability + "\n");
                    toReturn.append(confOutput);
                }
            }
        } else {
            toReturn.append("custom_dc_error_message=" + authprops.getProperty("error") + "\n");
            toReturn.append("script_availability=" + "0"  + "\n");
        }
	// Event logs are fetched after the result text is built, whatever the authentication outcome;
	// the flag accepts Yes or True in any case.
	if(props.containsKey("EventLog") && (props.getProperty("EventLog").equalsIgnoreCase("Yes") || props.getProperty("EventLog").equalsIgnoreCase("True"))){
	    wmiutil.getEventLogs(props,0);
	}
	AMLog.debug("WmiConfDataCollector::CONF DATA OUTPUT for resourceid :"+props.getProperty("resourceid")+" is : \n"+toReturn.toString());
        return toReturn.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        // Starts from the passing values; each failure branch overwrites them before they are
        // copied into authresult.
        Properties authresult=new Properties();
        String availmess = "Authentication Passed";
        String healthErrMsg = "";
        String authentication = "passed";
        String availability = "0";
        try {
            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");
            // Credentials fall back to the lowercase keys when the capitalised ones are missing or
            // empty.
            username = username!=null && !username.isEmpty() ? username :  props.getProperty("username");
            password = password!=null && !password.isEmpty() ? password :  props.getProperty("password");
            // The query only probes access; its rows are not used, only whether the script reports
            // an error.
            String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Vector args = new Vector();
            String kerberos=props.getProperty("kerberos");
            // With no kerberos property neither branch runs, so props keep their flag and args
            // stays empty.
            if(kerberos!=null)
            {
                if("true".equalsIgnoreCase(kerberos)){
                    // In Kerberos mode an address given as an IP is replaced by a resolved name;
                    // if the name is null the method returns early with an error but no
                    // availability property.
                    if(IPV6Util.isValidAddressFormat(host)){
                        host = UpdateIPUtil.getResolvedname(host, "resolveall");
                        AMLog.debug("WmiConfDataCollector::CheckAuthentication: Resolved hostname for kerberos mode : "+host);
                    }
                    if(host==null){
                        authentication = "failed";
                        availmess =  FormatUtil.getString("am.webclient.kerberos.no.domain")+" "+FormatUtil.getString("am.webclient.kerberos.error.resolve.host");
                        authresult.setProperty("authentication", authentication);
                        authresult.setProperty("error", availmess);
                        authresult.setProperty("HealthErrMsg", availmess);
                        AMLog.debug("WmiConfDataCollector::CheckAuthentication: "+authresult);
                        return authresult;
                    }else {
                        props.setProperty("HostName", host);
                        props.setProperty("kerberos", "True");
                        // The script gets "true" as its argument, and the normalised True/False
                        // written into props is what later collection sees.
                        args.add("true");
                    }
                } else {
                   props.setProperty("kerberos", "False");
                }
            }

            Properties output = wl.getData(host, username, password, wmiquery, args, "wmicheckauthentication.vbs");

            // ErrorMsg takes precedence; ErrorBuff is examined only when ErrorMsg is absent.
            if (output.get("ErrorMsg") != null) {
                String errorMsg = WMIUtil.parseWMIErrorMessages((String) output.get("ErrorMsg"));
                AMLog.debug("WmiConfDataCollector CheckAuthentication Error :: Hostname : "+host+" :: ErrorMsg : "+ (String) output.get("ErrorMsg"));
                authentication = "failed";
                // The parsed message is matched against the same resource texts, so which branch
                // runs depends on parseWMIErrorMessages returning text that contains them.
                if(errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text")))
                {
                    availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                    healthErrMsg = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error");
                    // An RPC failure on a host that also fails the reachability check becomes
                    // availability "1" with a ping-failed message naming the host; a reachable
                    // host keeps "0" and the RPC message.
                    if(!WMIUtil.checkWindowsServerAvailability(host,props.getProperty("resourceid")))
                    {
                        availability = "1";
                        availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host});
                        healthErrMsg = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host});
                    }
                }
                else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text")))
                {
                    availmess = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text");
                    healthErrMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
                }
                else if(errorMsg.contains("Domain not available for Kerberos")){
                    availmess = FormatUtil.getString("am.webclient.kerberos.no.domain");
                    healthErrMsg = FormatUtil.getString("am.webclient.kerberos.no.domain");
                }
                else
                {
                    // Unrecognised errors embed the parsed message in both the display text and
                    // the health text.
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg",new String[]{errorMsg});
                    healthErrMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text",new String[]{errorMsg});
                }


            } else {
                if (output.get("ErrorBuff") != null) {
                    String errorBuff = (String) output.get("ErrorBuff");
                    AMLog.debug("WmiConfDataCollector CheckAuthentication Error :: Hostname : "+host+" :: ErrorMsg : "+ errorBuff);
                    authentication = "failed";
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorBuff});
                    healthErrMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text",new String[]{errorBuff});
                }
            }
            authresult.setProperty("availability", availability);
            authresult.setProperty("authentication", authentication);
            authresult.setProperty("error", availmess);
            authresult.setProperty("HealthErrMsg", healthErrMsg);
        }
        catch (Exception ex) {
            // Availability keeps the value it had when the exception was thrown, normally "0".
            ex.printStackTrace();
            availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{String.valueOf(ex)});
            authresult.setProperty("availability", availability);
            authresult.setProperty("authentication", "failed");
            authresult.setProperty("error", availmess);
            authresult.setProperty("HealthErrMsg", FormatUtil.getString("am.webclient.wmi.unknown.error.health.text", new String[]{String.valueOf(ex)}));
        }

        AMLog.debug("WmiConfDataCollector::CheckAuthentication: "+authresult);
        return authresult;
    }

    /**
     * JSON counterpart of callMain: on success it returns the parsed Output object itself, so its
     * keys are whatever the collection produced; on errors it also fills health_error_message.
     */
    public JSONObject getWMIDataAndOutputInJSON(Properties props) {
        JSONObject jsObj = new JSONObject();
        Properties authprops = CheckAuthentication(props);
        if (authprops.getProperty("authentication").equals("passed")) {
            HashMap<String, String> wmiOutputData = wmiutil.collectWMIData(props);
            if (wmiOutputData != null) {
                if (wmiOutputData.containsKey("ErrorMsg")) {
                    try {
                        String errmsg = WMIUtil.parseWMIErrorMessages(wmiOutputData.get("ErrorMsg"));
                        // The branches repeat CheckAuthentication's mapping, but the message comes
                        // from the collection run rather than the probe.
                        if(errmsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text")))
                        {
                            // A reachable host gets "0" with the RPC text, and an unreachable host
                            // gets "1" with the ping-failed text naming HostName.
                            if(WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"), props.getProperty("resourceid")))
                            {
                                jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"));
                                jsObj.put("health_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error"));
                                jsObj.put("script_availability", "0");
                            } else {
                                jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{props.getProperty("HostName")}));
                                jsObj.put("health_error_message", FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{props.getProperty("HostName")}));
                                jsObj.put("script_availability", "1");
                            }
                            jsObj.put("script_message", errmsg);
                        }
                        else  if (errmsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                            jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"));
                            jsObj.put("health_error_message", FormatUtil.getString("am.webclient.exchange.authfailed"));
                            jsObj.put("script_availability", "0");
                            jsObj.put("script_message", errmsg);
                        }
                        else  if (errmsg.contains("Domain not available for Kerberos"))  {
                            jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.kerberos.no.domain"));
                            jsObj.put("health_error_message", FormatUtil.getString("am.webclient.kerberos.no.domain"));
                            jsObj.put("script_availability", "0");
                            jsObj.put("script_message", errmsg);
                        } else {
                            jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed", new String[]{errmsg}));
                            jsObj.put("health_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed", new String[]{errmsg}));
                            jsObj.put("script_availability", "0");
                            jsObj.put("script_message", errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (wmiOutputData.containsKey("ErrorBuff")) {
                    String errmsg = wmiOutputData.get("ErrorBuff");
                    jsObj.put("script_message", errmsg);
                    jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed", new String[]{errmsg}));
                    jsObj.put("health_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed", new String[]{errmsg}));
                    jsObj.put("script_availability", "0");
                } else {
                    // A missing or unparsable Output leaves the empty object created at the start.
                    String wmiData = wmiOutputData.get("Output");
                    try {
                        if (wmiData != null) {
                            jsObj = new JSONObject(wmiData);
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                }
            }
        } else {
            // Authentication failures are mapped field by field through sendErrormsg.
            jsObj = sendErrormsg(authprops);
        }
        AMLog.info("JSON Output of WmiConfDataCollector::getWMIDataAndOutputInJSON method for resourceid :" + props.getProperty("resourceid") + "is \n "+ ((jsObj != null)?jsObj.toString(): ""));
        return jsObj;
    }

    /**
     * Copies the authentication result into the four JSON keys, using "error" for both
     * custom_dc_error_message and script_message.
     */
    public JSONObject sendErrormsg(Properties authprops) {
        JSONObject toReturn = new JSONObject();
        try {
            toReturn.put("custom_dc_error_message", authprops.getProperty("error"));
            toReturn.put("health_error_message", authprops.getProperty("HealthErrMsg"));
            toReturn.put("script_availability", authprops.getProperty("availability"));
            toReturn.put("script_message", authprops.getProperty("error"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

}
