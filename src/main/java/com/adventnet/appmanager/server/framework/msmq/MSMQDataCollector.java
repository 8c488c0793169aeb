/*
 * Collects Microsoft Message Queuing statistics from a Windows host, either through a PowerShell
 * script or through WMI queries, and returns them as newline-separated key=value text with table
 * blocks. discover pings the host and, when it answers, seeds the PowerShell flag and timeout.
 * CheckAuthentication validates those settings and test-connects through the chosen mode. callMain
 * gathers the data. callMain and getMSMQServerServices record error and health text in two
 * instance fields, which callMain turns into its closing output lines, so those messages live on
 * the object rather than in the return values.
 */
package com.adventnet.appmanager.server.framework.msmq;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MSMQDataCollector implements CustomDCInf, DiscoveryInterface
{

    /**
     * Error text set during collection. When it is not empty, callMain emits it as
     * custom_dc_error_message with custom_dc_error_code=error. When availability is "1", callMain
     * also emits it as script_message.
     */
    private String custom_dc_error_message = "";
    /**
     * Health text set during collection. When it is not empty, callMain emits script_health=1 with
     * this message. callMain clears it whenever availability is "1".
     */
    private String healthMsg = "";

    /**
     * Runs callMain by hand with host name, user name and password taken from the first three
     * command-line arguments.
     */
    public static void main(String[] args) {
	Properties props = new Properties();
	props.setProperty("HostName", args[0]);
	props.setProperty("UserName", args[1]);
	props.setProperty("Password", args[2]);
	MSMQDataCollector test = new MSMQDataCollector();
	System.out.println(test.callMain(props));
    }

    /*
     * Does the initial discovery here.
     */
    @Override
    public Properties discover(Properties config) {
	// Discovery rests only on a ping check, whose HashMap result is converted to Properties.
	HashMap discoveryresult = new PingDataCollector().discover(config);
	Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryresult);
        // Only a reachable host (availability "1") gets the defaults: WMI mode (Powershell=False)
        // and a 300-second timeout.
        if(toreturn.getProperty("availability").equals("1")){
            toreturn.setProperty("Powershell","False");
            toreturn.setProperty("Timeout", "300");
        }
	return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
	Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String authentication="passed";
        String isPowershellMode  = props.getProperty("Powershell","False");
        if("True".equalsIgnoreCase(isPowershellMode)){
            try {
                // Timeout must be an integer from 60 to 900 inclusive. For example, 300 passes to
                // the PowerShell check, whose result is returned as-is and skips the ping step
                // below. 30, or a non-number, fails with the timeout message. Any exception in
                // this block, including one from the PowerShell check, gets that same message.
                int timeout = Integer.parseInt(props.getProperty("Timeout"));
                if(timeout>=60 && timeout <=900){
                    return PowershellUtil.checkAuthenticationPowershell(props);
                }else{
                    authentication = "failed";
                    availmess=FormatUtil.getString("am.msmq.invalid.arguments.timeout");
                }
            } catch (Exception e) {
                authentication = "failed";
                availmess=FormatUtil.getString("am.msmq.invalid.arguments.timeout");
            }
        } else if("False".equalsIgnoreCase(isPowershellMode)){
            try {
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		// The processor counter row is read only to prove that the WMI connection and credentials
		// work; its values are not used.
		String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
		WMIDataCollector wl = new WMIDataCollector();
		Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                // A reported ErrorMsg is classified by the parsed text: RPC failures and
                // authentication failures get their own messages, and anything else is wrapped in
                // a generic connection-failed message.
                if (output.get("ErrorMsg") != null) {
                    authentication = "failed";
                    String errorMsg = WMIUtil.parseWMIErrorMessages((String) output.get("ErrorMsg"));
                    if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                    } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                    } else {
                        availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                    }
                } else if(output.get("ErrorBuff") != null) {
                    authentication=FormatUtil.getString("failed");
                    String errorBuff = (String)output.get("ErrorBuff");
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorBuff});
                }
            }catch (Exception ex){
                // An exception here is only printed. The result keeps whatever authentication and
                // message values were set before the failure.
                ex.printStackTrace();
            }
        }else{
           authentication = "failed";
           availmess=FormatUtil.getString("am.msmq.invalid.arguments.powershell");
        }
        // After a failure, an unreachable host replaces the message with a ping-failed text naming
        // the host.
        if("failed".equals(authentication) && !WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"),props.getProperty("resourceid"))){
            availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[] {props.getProperty("HostName")});
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error",availmess);
	return authresult;
    }

    @Override
    public String callMain(Properties props) {
	StringBuffer toreturn = new StringBuffer();
	// "0" is the default. "1" is set only when the host cannot be reached; it makes the output
	// report script_availability=1 with the error as script_message.
	String avaialability = "0";
        String isPowershellMode  = props.getProperty("Powershell","False");
        int resourceID = Integer.parseInt(props.getProperty("resourceid"));
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        if("True".equals(isPowershellMode)) {
            int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
            // Connectivity is checked again before running the script, by comparing the check's
            // "authentication" value with the localized "passed" text.
            final Properties checkPSConnectivity = PowershellUtil.checkAuthenticationPowershell(props);
            final boolean testPS = FormatUtil.getString("passed").equals(checkPSConnectivity.getProperty("authentication"));
            if (testPS) {
                final String output = PowershellUtil.getPSOutputWithPb(props, "FetchMSMQOutput.ps1", false, null, "", timeout);
                // Script errors are marked by delimiters. The message is everything after the
                // start marker, with both markers and "Error :" removed. For example,
                // "<--ErrorStarts-->Error : Access denied<--ErrorEnds-->" becomes " Access
                // denied".
                int index = output.indexOf("<--ErrorStarts-->");
                if (index > -1) {
                    String errorMessage = output.substring(index).replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error :", "");
                    AMLog.debug("MSMQ Monitor::[" + resourceID + "]::callMain()::PowershellMode::FetchMSMQOutput.ps1::Following Error occurred in Host: " + host + " in User: " + username + "\n" + errorMessage);
                    // An explicit "Error :" text is shown as-is. A missing service gets a
                    // service-not-found message. Any other marked error gets generic messages.
                    if (output.contains("Error :")) {
                        this.custom_dc_error_message = errorMessage;
                        this.healthMsg = errorMessage;
                    } else if (output.contains("Cannot find any service")) {
                        this.custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.service.notfound");
                        this.healthMsg = FormatUtil.getString("am.msmq.powershell.service.notfound");
                    } else {
                        this.custom_dc_error_message = FormatUtil.getString("am.msmq.powershell.error");
                        this.healthMsg = FormatUtil.getString("am.msmq.powershell.error.health.msg");
                    }
                }
                // The full script output is appended even when it holds an error block.
                toreturn.append(output).append("\n");
            } else {
                // When the PowerShell check fails, availability, error and health texts are copied
                // from the check result. Missing keys yield null, which the emission checks below
                // tolerate.
                avaialability = checkPSConnectivity.getProperty("availability");
                this.custom_dc_error_message = checkPSConnectivity.getProperty("error");
                this.healthMsg = checkPSConnectivity.getProperty("HealthErrMsg");
            }
        } else {
	try {
            // The service counters must succeed before the service table and queue stats are
            // added. A queue-stats error only leaves that table out.
            HashMap msmqServericeStats = getMsmqServericeStats(props);
            if(msmqServericeStats.get("ErrorMsg") == null){
                toreturn.append(msmqServericeStats.get("toappend"));
                toreturn.append(getMSMQServerServices(props));
                HashMap msmqQueueStats = getMsmqQueueStats(props);
                if(msmqQueueStats.get("ErrorMsg") == null){
                    toreturn.append(msmqQueueStats.get("toappend"));
                }
                toreturn.append("\n");
            }else{
                // After a service-stats error, the availability check decides the outcome. An
                // unreachable host means availability "1" with a ping message. Otherwise the WMI
                // error is classified as in CheckAuthentication, and health text is added.
                if (!WMIUtil.checkWindowsServerAvailability(host,String.valueOf(resourceID))){
                    avaialability="1";
                    this.custom_dc_error_message = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[] {host});
                }else{
                    String errorMsg = WMIUtil.parseWMIErrorMessages((String) msmqServericeStats.get("ErrorMsg"));
                    if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                        this.custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                        this.healthMsg = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error");
                    } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                        this.custom_dc_error_message = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                        this.healthMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
                    } else {
                        this.custom_dc_error_message = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                        this.healthMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text", new String[] {errorMsg});
                    }
                }
            }
	} catch (Exception ex) {
            // An exception is printed, and the availability and message lines below are still
            // emitted.
            ex.printStackTrace();
	}
        }
        if ("1".equals(avaialability)) {
            healthMsg = "";
            toreturn.append("script_availability").append("=").append("1").append("\n");
            toreturn.append("script_message").append("=").append(this.custom_dc_error_message).append("\n");
        }else{
            toreturn.append("script_availability").append("=").append("0").append("\n");
        }
	// The error code line is always "error" when any error text exists. script_message carries the
	// same text only in the unreachable case.
	if (custom_dc_error_message != null && !(this.custom_dc_error_message.isEmpty())) {
	    toreturn.append("custom_dc_error_message").append("=").append(this.custom_dc_error_message).append("\n");
	    toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
	}
        if (healthMsg != null && !(this.healthMsg.isEmpty())) {
            toreturn.append("script_health").append("=").append("1").append("\n");
            toreturn.append("script_health_message").append("=").append(healthMsg).append("\n");
        }
	return toreturn.toString();
    }

    /**
     * Always returns the table start marker, header and end marker, even when the query fails or
     * returns nothing. Rows are written only for the two service names in serviceslist.
     */
    public String getMSMQServerServices(Properties props){
	StringBuffer serviceTable = new StringBuffer();
	serviceTable.append("<--table Microsoft Message Queue Services starts-->\n");
	serviceTable.append("Service Name\t|Status\t|custom_row_availability\t|custom_row_message\n");
	try{
	    String host = props.getProperty("HostName");
	    String username = props.getProperty("UserName");
	    String password = props.getProperty("Password");
	    Hashtable<String, String> serviceslist = new Hashtable<String, String>();
	    serviceslist.put("MSMQ","Message Queuing");
	    serviceslist.put("MSMQTriggers","Message Queuing Triggers");
	    WMIDataCollector wl = new WMIDataCollector();
	    // The LIKE pattern may return other MSMQ-prefixed services. Those find no display name in
	    // serviceslist and are dropped.
	    String query = "Select Name,State from Win32_Service WHERE Name like 'MSMQ%'";
	    String output = wl.execute(host, username, password, query, new Vector(), "wmiget.vbs");
	    if(output == null || output.isEmpty()) {
		this.custom_dc_error_message = FormatUtil.getString("am.msmq.queueservices.wmi.nodata");
		this.healthMsg = FormatUtil.getString("am.msmq.queueservices.wmi.nodata.health.msg");
	    } else {
		AMLog.debug("MSMQ Monitor::["+host+"]::getMSMQServerServices()::WMIMode::output="+output);
		// Rows are taken from the text after the "Name\tState" header. If the header is absent,
		// the split yields one part and the no-data messages are set.
		String[] strings = output.split("Name\tState");
		if(strings == null || strings.length <= 1){
		    this.custom_dc_error_message = FormatUtil.getString("am.msmq.queueservices.wmi.nodata");
		    this.healthMsg = FormatUtil.getString("am.msmq.queueservices.wmi.nodata.health.msg");
		}else{
		    String servicesList = strings[1].trim();
		    if(servicesList != null && !servicesList.isEmpty()){
			for(String serviceStatus : servicesList.split("\n")){
			    String name="";
			    String state="";
			    try{
				// A row such as "MSMQ\tRunning" becomes "Message Queuing\t|Running\t|1\t|Serivce
				// Message Queuing is in Running state.". The state is read only when there are
				// exactly two fields. Otherwise it stays empty, which still maps to availability
				// 1.
				String[] nameAndState = serviceStatus.trim().split("\t");
				name = serviceslist.get(nameAndState[0].trim());
				if (nameAndState.length == 2) {
					if(name != null){
					    state = nameAndState[1].trim();
					}
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			    if(name != null && !name.isEmpty()){
				serviceTable.append(name).append("\t|");
				serviceTable.append(state).append("\t|");
				// Only Stopped or StopPending, in any letter case, gives row availability 0; every
				// other state gives 1.
				serviceTable.append(state!=null && (state.equalsIgnoreCase("Stopped")|| state.equalsIgnoreCase("StopPending")) ? "0" : "1").append("\t|");
				serviceTable.append("Serivce "+name+" is in "+state+" state.");
				serviceTable.append("\n");
			    }
			}
		    }
		}
	    }
	}catch(Exception ex) {
	    ex.printStackTrace();
	}
	serviceTable.append("<--table Microsoft Message Queue Services ends-->\n");
	return serviceTable.toString();
    }

    /**
     * Maps each WMI counter property to its display label and delegates querying and formatting to
     * WMIDataCollector.getValuesForList. callMain reads the "ErrorMsg" and "toappend" keys of the
     * result.
     */
    public HashMap getMsmqServericeStats(Properties props){
	WMIDataCollector wl = new WMIDataCollector();
	Hashtable<String,String> attributes = new Hashtable<String,String>();
	attributes.put("IncomingMessagesPersec","Incoming Messages/sec");
	attributes.put("OutgoingMessagesPersec","Outgoing Messages/sec");
	attributes.put("IncomingMulticastSessions","Incoming Multicast Sessions");
	attributes.put("OutgoingMulticastSessions","Outgoing Multicast Sessions");
	attributes.put("IPSessions","IP Sessions");
	attributes.put("MSMQIncomingMessages","MSMQ Incoming Messages");
	attributes.put("MSMQOutgoingMessages","MSMQ Outgoing Messages");
	attributes.put("OutgoingHTTPSessions","Outgoing HTTP Sessions");
	attributes.put("Sessions","Sessions");
	attributes.put("Totalbytesinallqueues","Total bytes in all Queues");
	attributes.put("Totalmessagesinallqueues", "Total messages in all Queues");
	String gatherer = "select IncomingMessagesPersec,IncomingMulticastSessions,IPSessions,MSMQIncomingMessages,MSMQOutgoingMessages,OutgoingHTTPSessions,OutgoingMessagesPersec,OutgoingMulticastSessions,Sessions,Totalbytesinallqueues,Totalmessagesinallqueues from Win32_PerfFormattedData_MSMQ_MSMQService";
	return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * Builds a per-queue table whose columns follow attrsInOrder, since Hashtable gives no order
     * of its own. As with the service stats, callMain reads "ErrorMsg" and "toappend".
     */
    public HashMap getMsmqQueueStats(Properties props){
	WMIDataCollector wl = new WMIDataCollector();
	Hashtable<String,String> attributes = new Hashtable<String,String>();
	attributes.put("Name","Queue Name");
	attributes.put("BytesinJournalQueue","Bytes in Journal Queue");
	attributes.put("BytesinQueue","Bytes in Queue");
	attributes.put("MessagesinJournalQueue","Messages in Journal Queue");
	attributes.put("MessagesinQueue", "Messages in Queue");
	ArrayList<String> attrsInOrder = new ArrayList<String>();
	attrsInOrder.add("Name");
	attrsInOrder.add("BytesinJournalQueue");
	attrsInOrder.add("BytesinQueue");
	attrsInOrder.add("MessagesinJournalQueue");
	attrsInOrder.add("MessagesinQueue");
	String wmiquery = "select Name,BytesinJournalQueue,BytesinQueue,MessagesinJournalQueue,MessagesinQueue from Win32_PerfFormattedData_MSMQ_MSMQQueue";
	// The table name is set on the caller's Properties object, so it stays there after this call
	// returns.
	props.setProperty("tablename","Microsoft Message Queue Stats");
	return wl.getTableValuesForList(wmiquery, props, attributes,attrsInOrder);
    }

}
