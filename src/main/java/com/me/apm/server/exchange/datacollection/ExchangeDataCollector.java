/*
 * Collects Exchange Server monitoring data as newline-separated key=value lines plus blocks framed
 * by "<--table X starts-->" and "<--table X ends-->" markers. It uses either PowerShell scripts or
 * a WMI/VBScript probe, chosen by the UsePowershell property. discover only pings the host,
 * CheckAuthentication probes the credentials, and callMain runs the full collection. On the
 * PowerShell path every script output passes through captureErrors, which strips error markers and
 * records failures in the shared errMsg and errorMap fields; parseMailboxData also writes to
 * errorMap. At the end of its run, callMain turns the collected errors into script_health and
 * custom_dc_error lines.
 */
package com.me.apm.server.exchange.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.server.exchange.constants.EXConstants;
import com.me.apm.server.exchange.util.ExchangeMonitorUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both the custom data-collection and the discovery contracts. Error state lives in
 * instance fields rather than locals, so captureErrors, checkAndInsertError and parseMailboxData
 * can feed the summary that callMain writes at the end of its PowerShell path.
 */
public class ExchangeDataCollector implements CustomDCInf, DiscoveryInterface {
    /**
     * Free-text error lines, each ending in "<br>". captureErrors writes every message that
     * mentions "Exchange Queues" straight here. callMain later appends the formatted errorMap
     * entries and copies the whole text into the health and custom error messages.
     */
    StringBuilder errMsg = new StringBuilder();
    /**
     * Maps an error message to a comma-separated list of the metric labels that produced it, so
     * one error shared by several scripts is shown once. It is filled by checkAndInsertError and
     * by the parse-error paths of parseMailboxData.
     */
    HashMap<String, String> errorMap = new HashMap<String, String>();

    /**
     * A reachability check only. When AppManagerPing reports result "true", availability is "1",
     * script_availability is "0" and the ping's responseTime is copied. Otherwise the two flags
     * swap and the response time is "0". discovery is set to "true" either way.
     */
    @Override
    public Properties discover(Properties monitor) {
        String hostName = monitor.getProperty("host");
        Properties toReturn = new Properties();
        Properties result = AppManagerPing.ping(hostName, PingTestConstants.PING_RETRIES);
        // The containsKey test keeps a missing result key from reaching equals on null; a missing
        // key takes the unreachable branch.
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
    
    public static void main(String[] args) {
        Properties props = new Properties();
        props.setProperty("HostName", args[0]);
        props.setProperty("UserName", args[1]);
        props.setProperty("Password", args[2]);
    }

    /**
     * To check the authentication in PowerShell or VBScript way.
     *
     * @param props
     * @return Properties
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        // usePs defaults to "No", so a props object without UsePowershell takes the WMI branch.
        String usePs = props.getProperty("UsePowershell", "No");
        String resId = props.getProperty("resourceid");
        Properties authresult = new Properties();
        //Checking the PowerShell Method or VBScsript Method
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = "passed";
        if (usePs.equalsIgnoreCase("Yes")) {
            // timeout stays 0 when Timeout is missing or not a number. For example, "abc" throws
            // NumberFormatException, which is logged, and 0 then fails the 120 check below, so the
            // caller gets an invalid-timeout result instead of an exception.
            int timeout = 0;
            try {
                timeout = Integer.parseInt(props.getProperty("Timeout"));
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("ExchangeDataCollector :: ResourceId :: "+resId+" :: Invalid timeout value in check authentication : " + props.getProperty("Timeout"));
            }
            
            // The PowerShell check needs a timeout of at least 120: "90" is rejected here and
            // "120" goes to PowershellUtil. That call's result replaces authresult wholesale, so
            // the keys returned on this branch are whatever the utility sets.
            if (timeout < 120) {
                authresult.setProperty("authentication", FormatUtil.getString("failed"));
                authresult.setProperty("error", FormatUtil.getString("am.powershell.invalid.timeout"));
            } else {
                authresult = PowershellUtil.checkAuthenticationPowershell(props);
            }
            
        } else {
            // This writes into the caller's props, so any later use of the same Properties object
            // sees a Timeout of 300.
            props.setProperty("Timeout", "300"); //Setting Timeout to 5 Mins
            
            try {
                String host = props.getProperty("HostName");
                String username = props.getProperty("UserName");
                String password = props.getProperty("Password");
                // The processor raw-counter query only serves as a credential and connectivity
                // probe; the returned counter data is never read.
                String Wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Vector objectparams = new Vector();
                Properties output = wl.getData(host, username, password, Wmiquery, objectparams, "wmiget.vbs");

                //if output is error display the standard message
                if (output.get("ErrorMsg") != null) {
                    authentication = "failed";
                    String errorMsg = WMIUtil.parseWMIErrorMessages((String) output.get("ErrorMsg"));
                    // An RPC failure is split further. If checkWindowsServerAvailability returns
                    // false, the host is reported as failing ping; otherwise a generic RPC error
                    // is shown.
                    if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                        if (!WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"), props.getProperty("resourceid"))) { //checking for the pingfailed in this case
                            //showing pingfailed
                            availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{props.getProperty("HostName")});
                        } else {
                            availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                        }
                    } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                        availmess = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text");
                    } else {
                        availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                    }
                } else if (output.get("ErrorBuff") != null) {
                    authentication = "failed";
                    String errorBuff = (String) output.get("ErrorBuff");
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorBuff});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                authentication = "failed";
                availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{String.valueOf(ex.getMessage())});
            }
            // The WMI branch always writes both keys. When no error key came back, they keep the
            // initial "passed" and the localized "Authentication Passed".
            authresult.setProperty("authentication", authentication);
            authresult.setProperty("error", availmess);
        }
        AMLog.debug("ExchangeDataCollector :: ResourceId :: "+resId+" checkAuthentication :: " + authresult);
        
        // When the call comes from discovery, the caller's props are overwritten with a fixed
        // profile: only ServerRole2016 holds a role (mbxserver2016), the other roles are "False",
        // PowerShell is off and version is 2016. This runs after authresult is built, so it does
        // not change the returned result.
        if (props.containsKey("isFromDiscovery") && props.getProperty("isFromDiscovery").equalsIgnoreCase("true")) {
            //Monitor Update
            props.setProperty("ServerRole2019", "False");
            props.setProperty("ServerRole2016", "mbxserver2016");
            props.setProperty("ServerRole2013", "False");
            props.setProperty("ServerRole2010", "False");
            props.setProperty("ServerRole2007", "False");
            props.setProperty("UsePowershell", "No");
            props.setProperty("version","2016");
        }
        
        return authresult;
    }

    /**
     * To collect data regarding the Exchange Server in PowerShell or VBScript way
     *
     * @param props
     * @return String
     */
    @Override
    public String callMain(Properties props) {
        // Builds the whole result in one StringBuilder and returns it as a single string.
        StringBuilder output = new StringBuilder();
        // The EXConstants instance is used only to convert the role counter output into counter
        // lines.
        EXConstants ex = new EXConstants();
        boolean isExchAvailable = true;
        String exhostname = props.getProperty("HostName");
        String resourceId = props.getProperty("resourceid");
        String version = props.getProperty("version");
        
        // "SE" is mapped to 2019 both locally and in props, so the later role, script and service
        // lookups use the 2019 keys.
        if(version.equalsIgnoreCase("SE")){
            version = "2019";
            props.setProperty("version", "2019");
        }
        
        // A result of "False" means no role is configured. The block below then persists the
        // mailbox role and its service list for the version through updateMonitorDetails, and uses
        // that role for this run.
        String roleSelected = ExchangeMonitorUtil.getSelectedRoleAndVersion(props);
        //To get the Default Role if it is not selected
        if(roleSelected.equalsIgnoreCase("False")){
            try{   
		// The 2019 test is a separate if, so for 2019 the else-if chain that starts at 2016 is
		// still evaluated, but none of its branches match. A version outside 2007–2019 leaves
		// roleSelected as "False".
		if(version.equalsIgnoreCase("2019")){
		    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2019", "mbxserver2019");
		    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2019", ExchangeMonitorUtil.getServicesList("MBXServices2019"));
		    roleSelected = "mbxserver2019";
		}
		if(version.equalsIgnoreCase("2016")){
		    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2016", "mbxserver2016");
		    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2016", ExchangeMonitorUtil.getServicesList("MBXServices2016"));
		    roleSelected = "mbxserver2016";
		}
		else if(version.equalsIgnoreCase("2013")){
		    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2013", "mbxserver2013");
		    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2013", ExchangeMonitorUtil.getServicesList("MBXServices2013"));
		    roleSelected = "mbxserver2013";
		}
		else if(version.equalsIgnoreCase("2010")){
		    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2010", "mbxserver2010");
		    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2010", ExchangeMonitorUtil.getServicesList("MBXServices2010"));
		    roleSelected = "mbxserver2010";
		}
		else if(version.equalsIgnoreCase("2007")){
		    ExchangeMonitorUtil.updateMonitorDetails(props, "ServerRole2007", "mbxserver2007");
		    ExchangeMonitorUtil.updateMonitorDetails(props, "MBXServices2007", ExchangeMonitorUtil.getServicesList("MBXServices2007"));
		    roleSelected = "mbxserver2007";
		}
            }catch(Exception e){
                e.printStackTrace();
                AMLog.debug("ExchangeDataCollector :: ResourceId :: " + resourceId + " :: No role selected.Switching to mailbox role failed.");
            }
        }
        // The role's service list is used by the services step at the end of both the PowerShell
        // and the VBScript paths.
        String serviceselected = ExchangeMonitorUtil.getRoleServices(roleSelected);
        //To check the Powershell is enabled or Not
        String usePs = props.getProperty("UsePowershell");
        if (usePs.equalsIgnoreCase("Yes")) {
            // Unlike CheckAuthentication, this method does not require a minimum: a missing
            // Timeout simply becomes 300.
            int timeout = Integer.parseInt(props.getProperty("Timeout","300"));
            Properties dcComponents = (Properties) props.get("DCComponents");

            // Each optional table is collected only when DCComponents exists and its flag is true.
            // Without DCComponents, all five flags are false and only the counters and services
            // are gathered.
            boolean collectMailboxData = dcComponents != null && (Boolean) dcComponents.get("TOPMAILBOXESBYSIZE");
            boolean collectInactiveUsersData = dcComponents != null && (Boolean) dcComponents.get("INACTIVEMAILBOXUSERS");
            boolean collectServerComponentStates = dcComponents != null && (Boolean) dcComponents.get("SERVERCOMPONENTSTATES");
            boolean collectExchangeQueues = dcComponents != null && (Boolean) dcComponents.get("EXCHANGEQUEUES");
            boolean collectDatabaseStatistics = dcComponents != null && (Boolean) dcComponents.get("DATABASESTATISTICS");

            String scriptToExec = null;
            String advanced = props.getProperty("Advanced");
            // Advanced set to "Yes" is what allows ConnecUriInput to be passed to the table
            // scripts.
            boolean isUriEdited = advanced.equalsIgnoreCase("Yes");
            String connecuri = props.getProperty("ConnecUriInput");
            // Connectivity is checked again on every collection. On failure only error lines are
            // written and no script runs.
            Properties checkPSConnectivity = PowershellUtil.checkAuthenticationPowershell(props);
            if (FormatUtil.getString("failed").equals(checkPSConnectivity.getProperty("authentication"))) {
                String availability = checkPSConnectivity.getProperty("availability");
                String errorMsg = checkPSConnectivity.getProperty("error");
                output.append("script_availability").append("=").append(availability).append("\n");
                // An availability of "1" is reported with script_message. Any other value is
                // reported with script_health=1 and the utility's HealthErrMsg. Both cases add the
                // custom error code and message.
                if ("1".equals(availability)) {
                    output.append("script_message").append("=").append(errorMsg).append("\n");
                } else {
                    output.append("script_health").append("=").append(1).append("\n");
                    output.append("script_health_message").append("=").append(checkPSConnectivity.getProperty("HealthErrMsg")).append("\n");
                }
                output.append("custom_dc_error_code").append("=").append("error").append("\n");
                output.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
                AMLog.debug("ExchangeDataCollector :: Powershell Mode -Datacollection Failed for RESOURCEID :: " + resourceId + " :: EXCHANGE-SERVER " + exhostname + " ::  " + checkPSConnectivity);
            } else {
                try {
                    // The common counters run first. Their error markers are removed and recorded
                    // under the custom attribute label before the output is appended.
                    String scriptoutput1 = PowershellUtil.getPSOutputWithPb(props, "EX_CommonCounters.ps1", false, null, "", timeout); // No I18N
		    String errorMsg = FormatUtil.getString("am.webclient.customattribute.attribute.text");
		    output.append(ExchangeDataCollector.this.captureErrors(scriptoutput1,errorMsg)).append("\n");
                    
                    // The role-specific counter script runs next. Its output is cleaned by
                    // captureErrors before getXchangeCountersData converts it, so the converter
                    // never sees error markers.
                    scriptToExec = ExchangeMonitorUtil.getPSScripttoexecute(roleSelected);
                    
                    String psOutput = PowershellUtil.getPSOutputWithPb(props, scriptToExec, false, null, "scalar", timeout); // No I18N
                    String errorMsgCounters = FormatUtil.getString("am.webclient.customattribute.attribute.text");
                    psOutput = ExchangeDataCollector.this.captureErrors(psOutput, errorMsgCounters);
                    String countersOutput = ex.getXchangeCountersData(psOutput);
                    output.append(countersOutput).append("\n");
                    try{
			// psArgs is shared by the table scripts that follow. The URI, when present, starts at
			// index 0, but metric names are later inserted at index 0 ahead of it.
			ArrayList<String> psArgs =new ArrayList<String>();
			
			//To add URI only if uri is edited
			if (isUriEdited && !connecuri.equalsIgnoreCase("")) {
			    psArgs.add(connecuri.trim());
			}
			else{
			    // Setting connecuri to null means getExchangeComponentStates receives null rather
			    // than an unedited input value.
			    connecuri =null;
			}
			
			// Component states are collected only for 2013, 2016 and 2019; SE counts as 2019
			// because of the remap above.
			if((version.equalsIgnoreCase("2013") || version.equalsIgnoreCase("2016") || version.equalsIgnoreCase("2019")) && collectServerComponentStates) {
			    output.append(captureErrors(ExchangeMonitorUtil.getExchangeComponentStates(props,connecuri,timeout), FormatUtil.getString("am.webclient.exchange.table.componentstates"))).append("\n");
			}
                        
                        // The 2010–2019 mailbox roles share the E201X script, while 2007 has its
                        // own. Both use the dbstats201x label. Other roles get no database
                        // statistics.
                        if (collectDatabaseStatistics && (roleSelected.equalsIgnoreCase("mbxserver2019") || roleSelected.equalsIgnoreCase("mbxserver2016") 
				|| roleSelected.equalsIgnoreCase("mbxserver2013") || roleSelected.equalsIgnoreCase("mbxserver2010"))) {
			    output.append(captureErrors(PowershellUtil.getPSOutputWithPb(props, "E201X_MBX_Tables.ps1", false, psArgs, "", timeout),FormatUtil.getString("am.webclient.exchange.table.dbstats201x"))).append("\n");
			}
			else if (collectDatabaseStatistics && roleSelected.equalsIgnoreCase("mbxserver2007")) {
			    output.append(captureErrors(PowershellUtil.getPSOutputWithPb(props, "E2007_MBX_Tables.ps1", false, psArgs, "", timeout),FormatUtil.getString("am.webclient.exchange.table.dbstats201x"))).append("\n");
			}
                        
                        // Mailbox roles use the mailbox scripts for mailbox sizes, inactive users
                        // and queues; the else branch covers queues for every other role.
                        if (roleSelected.contains("mbxserver") && (collectMailboxData || collectInactiveUsersData || collectExchangeQueues)) { //Mailbox Server Table Datas
                            String metricsList = "";
                            
                            if(collectMailboxData) {
                                // These defaults stand if reading the configuration fails.
                                int topMailboxLimit = 20;
                                int inactiveMailboxLimit = 100;
                                
                                try {
                                    String topMailboxLimitString =  DBUtil.getGlobalConfigValue("am.exchange.server.mailbox.top.limit");
                                    // Blank configuration gives the default, a non-positive value
                                    // gives the default, and the result is capped at
                                    // EXConstants.exchangeServerMailboxesMaxLimit. For example,
                                    // "0" becomes 20 and "50" becomes min(50, cap). A non-numeric
                                    // value throws into the catch below, and any limit already
                                    // parsed is kept.
                                    topMailboxLimit = Integer.parseInt((StringUtils.isBlank(topMailboxLimitString))?String.valueOf(20):topMailboxLimitString);
				    topMailboxLimit = Math.min((topMailboxLimit>0)?topMailboxLimit:20, EXConstants.exchangeServerMailboxesMaxLimit);
                                    
				    String inactiveMailboxLimitString = DBUtil.getGlobalConfigValue("am.exchange.server.mailbox.inactive.limit");
				    inactiveMailboxLimit = Integer.parseInt((StringUtils.isBlank(inactiveMailboxLimitString))?String.valueOf(100):inactiveMailboxLimitString);
				    inactiveMailboxLimit = Math.min((inactiveMailboxLimit>0)?inactiveMailboxLimit:100, EXConstants.exchangeServerMailboxesMaxLimit);
                                } catch (Exception e) {
				    e.printStackTrace();
				    AMLog.debug("ExchangeDataCollector :: ResourceId :: " + resourceId + " :: Exception while getting mailbox limits :: Error: " + e.getMessage());
				}
				
				// The statistics output is parsed only if something remains after error removal.
				// parseMailboxData also builds the inactive-users table from the same CSV, which
				// is why inactive users are not added to metricsList on this branch.
				String mailboxData = captureErrors(PowershellUtil.getPSOutputWithPb(props, "EX_Mailbox_Statistics.ps1", false, psArgs, "", timeout, "OutputBuff"), FormatUtil.getString("am.webclient.exchangeonline.mailboxstatistics")); // NO I18N
				
				if(!mailboxData.trim().isEmpty()) {
				    output.append(parseMailboxData(mailboxData,collectInactiveUsersData,resourceId,topMailboxLimit,inactiveMailboxLimit)).append("\n");
				}
				
                            } else if(collectInactiveUsersData) {
                                // Inactive mailboxes go to EX_Mailboxes.ps1 only when the
                                // statistics script is not run.
                                metricsList = "InactiveMailboxes";
                            }
                            
                            // Worked example: with mailbox statistics off, inactive users on,
                            // queues on and submission-only off, metricsList becomes
                            // "InactiveMailboxes,ExchangeQueues".
                            if(collectExchangeQueues) {
                                if(DBUtil.getGlobalConfigValueasBoolean("am.exchange.server.queues.only.submission")) {
                                   metricsList = metricsList.isEmpty() ?"ExchangeSubmissionQueues":metricsList+","+"ExchangeSubmissionQueues";
                                } else {
                                    metricsList = metricsList.isEmpty() ?"ExchangeQueues":metricsList+","+"ExchangeQueues";
                                }
                            }
                            
                            if(!metricsList.isEmpty()) {
                                // Inserting at index 0 puts the comma-joined metric list first and
                                // the URI, if any, second.
                                psArgs.add(0, metricsList); //Adding the selected metrics to the agrumenst list
				// The error label is mailbox statistics alone, queues alone, or both joined by ",
				// ", depending on which names appear in metricsList.
				String errorMsgMetric = metricsList.contains("InactiveMailboxes") ?
							    ( (!metricsList.contains("ExchangeQueues") && !metricsList.contains("ExchangeSubmissionQueues")) ?
								 FormatUtil.getString("am.webclient.exchangeonline.mailboxstatistics") :
								 FormatUtil.getString("am.webclient.exchangeonline.mailboxstatistics") + ", " + FormatUtil.getString("am.webclient.exchange.table.exchange.queues") 
							    ): FormatUtil.getString("am.webclient.exchange.table.exchange.queues");
                                
				output.append(captureErrors(PowershellUtil.getPSOutputWithPb(props, "EX_Mailboxes.ps1", false, psArgs, "", timeout),errorMsgMetric)).append("\n");
                            }
                        } else if(collectExchangeQueues && !version.equalsIgnoreCase("2003") && !version.equalsIgnoreCase("2007")) { //Any version other than 2003 and 2007
                            //Collect only Queues information for roles other than mailbox
                            if (!DBUtil.getGlobalConfigValueasBoolean("am.exchange.server.queues.use.exsession")) {
                                String isCredssp = props.getProperty("CredSSP");
                                
                                psArgs.clear();
                                if("yes".equalsIgnoreCase(isCredssp)){
                                    psArgs.add("Credssp");
                                }
                                
                                if (DBUtil.getGlobalConfigValueasBoolean("am.exchange.server.queues.only.submission")) {
                                    psArgs.add("true");
                                }
                                
                                output.append("<--table ExchangeQueues starts-->").append("\n");
                                output.append("QueueName | DeliveryType | Status | MessageCount | Velocity | NextHopDomain").append("\n");
                                output.append(captureErrors(PowershellUtil.getPSOutputWithPb(props, "EX_Queues.ps1", false, psArgs, "",timeout),FormatUtil.getString("am.webclient.exchange.table.exchange.queues"))).append("\n");
                                output.append("<--table ExchangeQueues ends-->").append("\n");
                                
                            } else {
                                
                                // With the exsession option, the same EX_Mailboxes.ps1 used for
                                // mailbox roles runs, with the queue metric name ahead of any URI.
                                if (DBUtil.getGlobalConfigValueasBoolean("am.exchange.server.queues.only.submission")) {
                                    psArgs.add(0, "ExchangeSubmissionQueues"); //Sending the flag to only collect Submission server related queues.
                                } else {
                                    psArgs.add(0, "ExchangeQueues"); //Adding the metricslist as queues to the agruments list
                                }
                                output.append(captureErrors(PowershellUtil.getPSOutputWithPb(props, "EX_Mailboxes.ps1", false, psArgs, "", timeout),FormatUtil.getString("am.webclient.exchange.table.exchange.queues"))).append("\n");
                            }
                        }

			
                    }catch(Exception e){
                        e.printStackTrace();
                        AMLog.debug("ExchangeDataCollector :: ResourceId :: "+resourceId+":: DataCollection for Mailbox and Database Statistics failed.Check ConnectionURI.");
                    }
                    // The services and script_availability=0 are appended once connectivity
                    // passed, unless an exception outside the inner try skipped them.
                    output.append(ExchangeMonitorUtil.getExchangeServices(props,serviceselected)).append("\n");
                    output.append("script_availability=0\n");
                    // Each errorMap entry is formatted through the common prefix with (metric
                    // labels, error) as its arguments. The entries are joined by "<br>" into
                    // errMsg and written to both the health message and the custom error message,
                    // and the custom message also gets the troubleshooting text. For example,
                    // {"Access denied" → "Mailbox Statistics, Exchange Queues"} becomes one
                    // formatted line.
                    if (ExchangeDataCollector.this.errMsg.length() > 0 || !errorMap.isEmpty()) {
			if (!errorMap.isEmpty()) {
			    for (String error : errorMap.keySet()) {
			        ExchangeDataCollector.this.errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[] { errorMap.get(error), error })).append("<br>");
			    }
			}
			output.append("script_health").append("=").append(1).append("\n");
			output.append("script_health_message").append("=").append(errMsg.toString()).append("\n");
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
			output.append("custom_dc_error_message").append("=").append(errMsg.toString()).append(FormatUtil.getString("am.webclient.ex.troubleshooting")).append("\n");

                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("ExchangeDataCollector :: "+resourceId+" :: PowershellEnabled :: Exchange DataCollection failed.Exception :: " + e.getMessage());                }
            }

            AMLog.info("ExchangeDataCollector :: "+resourceId+" :: Powershell Enabled :: DataCollection for Exchange Server:: " + exhostname + "Role :: " + roleSelected + "  resource id :: " + resourceId + " ::\n" + output.toString());
        } else {
                //Check Authentication and availability as a part of pre-req check in VBScript Method
                String errorMsg = "Connecting to Exchange Server Failed";
                String healthErrMsg = "Connecting to Exchange Server Failed";
                String availability = "0";
            try {
                String username = props.getProperty("UserName");
                String password = props.getProperty("Password");
                String Wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                WMIDataCollector wl = new WMIDataCollector();
                Vector objectparams = new Vector();

                Properties checkAuth = wl.getData(exhostname, username, password, Wmiquery, objectparams, "wmiget.vbs");
                if (checkAuth.get("ErrorMsg") != null) {
                    isExchAvailable = false;
                    // On a WMI error, the cached Exchange rate raw values for this resource are
                    // cleared before the error is classified.
                    AMAttributesCache.clearExchangeRateRawValuesCache(resourceId);
                    errorMsg = WMIUtil.parseWMIErrorMessages((String) checkAuth.get("ErrorMsg"));
                    if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                        //checking for the pingfailed in this case
                        if (!WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"), props.getProperty("resourceid"))) {
                            // Only a ping failure sets availability to "1". An RPC error on a
                            // reachable host, access denied, and other errors keep "0" and are
                            // reported through the health lines.
                            availability = "1";

                            //showing pingfailed
                            errorMsg = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{props.getProperty("HostName")});
                        } else {
                            errorMsg = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                            healthErrMsg = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error");
                        }
                    } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                        errorMsg = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text");
                        healthErrMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
                    } else {
                        errorMsg = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                        // Each WMI error case sets a separate health message alongside the
                        // user-facing errorMsg; both are written to output below.
                        healthErrMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text", new String[]{errorMsg});
                    }
                    AMLog.debug("ExchangeDataCollector :: "+resourceId+" :: VBscript Mode :: Exchange Server " + exhostname + " is not available :: " + checkAuth.get("ErrorMsg"));
                } else if (checkAuth.get("ErrorBuff") != null) {
                    isExchAvailable = false;
                    String errorBuff = (String) checkAuth.get("ErrorBuff");
                    errorMsg = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorBuff});
                    healthErrMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text", new String[]{errorBuff});
                                        
                }
            } catch (Exception ee) {
                AMLog.debug("ExchangeDataCollector :: "+resourceId+" :: VBScript Mode :: Exception while connecting to Exchange Server :: " + ee.getMessage());
                ee.printStackTrace();
            }

            // Data is collected in order: services, performance data, then tabular data; empty
            // strings from the first two are skipped. script_availability=0 is appended even if
            // this collection threw.
            if (isExchAvailable) {
                try {
                    String servicesvbs = ExchangeVBSDataCollector.getExchangeServicesVBS(props, serviceselected);
                    String tempVbsop = ExchangeVBSDataCollector.getExchangedata(props);
                    if (!servicesvbs.isEmpty()) { // No I18N
                        output.append(servicesvbs);
                    }
                    if (!tempVbsop.isEmpty()) { // No I18N
                        output.append(tempVbsop);
                    }
                    String tabulardata = ExchangeVBSDataCollector.getTabularData(props);
                    output.append(tabulardata);
                    AMLog.info("ExchangeDataCollector :: VBScript Enabled :: DataCollection for Exchange Server " + exhostname + " resource id :: " + resourceId + " ::\n" + output.toString());
                } catch (Exception e) {
                    AMLog.debug("ExchangeDataCollector :: "+resourceId+" :: VBScriptEnabled :: Exchange Server " + exhostname + " DataCollection failed.");
                    e.printStackTrace();
                }
                output.append("script_availability=0\n");
            } else {
                // These lines have the same shape as the PowerShell connectivity failure:
                // availability, then either script_message or the health pair, then the custom
                // error code and message.
                output.append("script_availability").append("=").append(availability).append("\n");
                if ("1".equals(availability)) {
                    output.append("script_message").append("=").append(errorMsg).append("\n");
                } else {
                    output.append("script_health").append("=").append(1).append("\n");
                    output.append("script_health_message").append("=").append(healthErrMsg).append("\n");
                }
                output.append("custom_dc_error_code").append("=").append("error").append("\n");
                output.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
                AMLog.debug("ExchangeDataCollector :: "+resourceId+" :: VBscript Mode :: Exchange Server " + exhostname + " is not available :: " + errorMsg);
            }
        }
        return output.toString();
    }

    /**
     * To capture All the Errors Returned from Powershell
     */
    public String captureErrors(String fullOutput, String metric) {
        // Example: "A<--ErrorStarts-->Timeout<--ErrorEnds-->B" gives an errorMsg of "Timeout",
        // since 17 is the length of the start marker, and returns "AB". Only the first error block
        // is extracted, but each replace removes every occurrence of the markers and of that
        // message text.
        if(fullOutput.contains("<--ErrorStarts-->")) {
            String errorMsg = fullOutput.substring(fullOutput.indexOf("<--ErrorStarts-->") + 17, fullOutput.indexOf("<--ErrorEnds-->"));
            //Storing all the error msgs in a single sting for showing it on UI
            if (!DBUtil.getGlobalConfigValueasBoolean("am.exchange.suppress.timeout.alert") || !errorMsg.contains(FormatUtil.getString("am.webclient.ps.timeoutexceeded"))) {
		// Queue messages go straight into errMsg, not errorMap, so they are not grouped under a
		// metric label. A retrieval failure is replaced by a fixed localized message.
		if (errorMsg.contains("Exchange Queues")) {
		    if (errorMsg.contains("Exchange Queues retrieval failed")) {
			this.errMsg.append(FormatUtil.getString("am.webclient.exchange.queues.script.error")).append("<br>");
		    } else {
			this.errMsg.append(errorMsg).append("<br>");
		    }
                } else {
		    checkAndInsertError(errorMsg, metric);
                }
            }

            // Removing errors from the output
            return fullOutput.replace("<--ErrorStarts-->", "").replace(errorMsg, "").replace("<--ErrorEnds-->", "");
        }
        else if(fullOutput.contains("RemoteSessionFailed") || fullOutput.contains("SessionFailed")) {  //Remote Session and Local Session Establishment Failure
            String errorMsg = FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed");
            checkAndInsertError(errorMsg, metric);
            return fullOutput.replace("RemoteSessionFailed", "").replace("SessionFailed", "");
        }
        
	return fullOutput;
    }
    
    /**
     * Adds the metric to the list of metrics recorded against the given error.
     */
    public void checkAndInsertError(String error, String metric){
	// Stripping the prefix lets "Error : X" and "X" share one key.
	if( error.contains("Error : "))
	    error = error.replace("Error : ", "");
                
        // Example: X recorded for "Mailbox Statistics" and then for "Exchange Queues" gives
        // "Mailbox Statistics, Exchange Queues"; repeating a metric changes nothing. The test is
        // contains, so a label already present inside a longer label is not added again.
        if(errorMap.containsKey(error)){
            String value = errorMap.get(error);
            if(!value.contains(metric)){
		value = value + ", " + metric;
                errorMap.put(error, value);
            }
        } else {
	    errorMap.put(error, metric);
        }
    }
    
    /**
     * Builds the Top Mailboxes By Size and Inactive Mailbox Users tables from the CSV output of the PowerShell script.
     */
    public String parseMailboxData(String psOutput, boolean collectInactiveUsersData, String resId,int topMailboxLimit,int inactiveMailboxLimit) {
	// If the CSV cannot be parsed, both tables still get their markers and header rows with no
	// data rows (the inactive table only when requested). The parsing error is put under the
	// mailbox statistics label, and put replaces any label list already stored for that error.
	StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        List<String> headers = null;
        boolean csvParsed = false;
        
        try {
            csvUtil.initializeCSVReaderForString(new StringReader(psOutput));
            if (csvUtil.parseCSV()) {
                csvParsed = true;
                headers = csvUtil.getHeaderList();
            } else {
                errorMap.put(FormatUtil.getString("am.webclient.powershell.output.parsing.error"), FormatUtil.getString("am.webclient.exchangeonline.mailboxstatistics"));
                AMLog.debug("ExchangeDataCollector :: parseMailboxData() :: " + resId + " :: Unable to parse CSV for Mailbox Data :: Response=\n" + psOutput);
            }

            //--------- Parsing Top Mailboxes By Size ---------
            toReturn.append("<--table Top Mailboxes By Size starts-->").append("\n");
            toReturn.append("MailboxUsername | TotalMailboxSize | NumberOfItems | IssueWarningQuota | ProhibitSendQuota | ProhibitSendReceiveQuota | UseDatabaseQuotaDefaults | LastLogonTime | IssueWarningQuotaUtilization | ProhibitSendQuotaUtilization | ProhibitSendReceiveQuotaUtilization").append("\n");
            try {
                if (csvParsed && headers != null) {
                    // indexOf gives -1 for a missing column; reading a row at -1 throws, which is
                    // caught below as a parse error.
                    int mailboxUsername = headers.indexOf("DisplayName");
                    int useDatabaseQuotaDefaults = headers.indexOf("UseDatabaseQuotaDefaults");
                    int issueWarningQuota = headers.indexOf("IssueWarningQuota");
                    int prohibitSendQuota = headers.indexOf("ProhibitSendQuota");
                    int prohibitSendReceiveQuota = headers.indexOf("ProhibitSendReceiveQuota");
		    int totalMailboxSize=headers.indexOf("TotalItemSize");
                    int numberOfItems=headers.indexOf("ItemCount");
                    int lastLogonTime = headers.indexOf("LastLogonTime");
                    // The utilization columns go after the last CSV column: with 8 headers they
                    // sit at 8, 9 and 10.
                    int issueWarningQuotaUtilization = headers.size();
                    int prohibitSendQuotaUtilization = issueWarningQuotaUtilization +  1;
                    int prohibitSendReceiveQuotaUtilization = issueWarningQuotaUtilization +  2;
		    
		    // Records are widened before sorting, so the sort below can use a utilization column.
		    csvUtil.setRecords(calculateUtilizationMetrics(csvUtil.getRecords(), issueWarningQuotaUtilization, totalMailboxSize, issueWarningQuota, prohibitSendQuota, prohibitSendReceiveQuota, resId));
		    
		    String filterCondition = DBUtil.getGlobalConfigValue("am.exchange.server.mailbox.filter.criteria");
		    int sortAttributeIndex = getSortAtributeIndex(totalMailboxSize, filterCondition, issueWarningQuotaUtilization, prohibitSendQuotaUtilization, prohibitSendReceiveQuotaUtilization);
		    
		    //Comparator for sorting rows of Top Mailboxes By Size table based on the filter condition
		    Comparator<String[]> comparator = (String[] array1, String[] array2) -> {
                        String v1 = array1[sortAttributeIndex];
                        String v2 = array2[sortAttributeIndex];
                        
                        if(StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
			    return 0;
			}
			if (StringUtils.isBlank(v1)) {
			    return 1;
			}
			if (StringUtils.isBlank(v2)) {
			    return -1;
			}
		    
			return Double.compare(Double.parseDouble(v2),Double.parseDouble(v1));
                    };
		    
		    csvUtil.sortRecords(comparator);
                    
		    //Function to convert size values to MB
		    BiFunction<Integer,String,String> lambdaFunction = (index, value) -> {
			if(StringUtils.isBlank(value)) {
			    value = "N.D";
			} else if (index==totalMailboxSize || index==issueWarningQuota || index==prohibitSendQuota || index==prohibitSendReceiveQuota) {
			    return String.valueOf(Double.parseDouble(value)/(1024.0*1024.0));
			} else if(index==useDatabaseQuotaDefaults) {
			    return Boolean.parseBoolean(value) ? "Yes" : "No";
			}
			return value;
		    };
		    
		    // The row limit, the sort column and the numeric value from the filter condition are
		    // handed to CloudCSVUtil together with the column indices, in the same order as the
		    // header row above.
		    String confOutput = csvUtil.getCONFFormattedRowsForMailboxData(topMailboxLimit,sortAttributeIndex,getSortAttributeValue(filterCondition, resId),lambdaFunction,mailboxUsername,totalMailboxSize,numberOfItems,issueWarningQuota,prohibitSendQuota,prohibitSendReceiveQuota,useDatabaseQuotaDefaults,lastLogonTime,issueWarningQuotaUtilization,prohibitSendQuotaUtilization,prohibitSendReceiveQuotaUtilization);
                    
                    if(StringUtils.isNotBlank(confOutput)) {
                        toReturn.append(confOutput);
                    }
                    
                } else {
                    AMLog.debug("ExchangeDataCollector :: parseMailboxData() :: "+resId+" :: Empty response from PowerShell script.");
                }
            } catch (Exception e){
                e.printStackTrace();
                errorMap.put(FormatUtil.getString("am.webclient.powershell.output.parsing.error"), FormatUtil.getString("am.webclient.exchange.table.topmailboxes"));
                AMLog.debug("ExchangeDataCollector :: parseMailboxData() :: Exception occurred while parsing top mailbox data from PowerShell output for resourceid= "+resId+" :: Message= "+e.getMessage()+" :: Response=\n"+psOutput);
            }
            // The closing marker is written even after an exception, so the block is always
            // closed.
            toReturn.append("\n").append("<--table Top Mailboxes By Size ends-->").append("\n");

            //--------- Parsing Inactive Mailbox Users ---------
            if(collectInactiveUsersData) {
                toReturn.append("<--table Inactive Mailbox Users starts-->").append("\n");
                toReturn.append("MailboxUserName | LastLogonTime | DaysSinceLogin").append("\n");
                try {
                    // The records are still in the state the top-mailboxes section left: widened
                    // by three columns and sorted. The original column indices still apply.
                    if (csvParsed && headers != null) {
                        int mailboxUsername = headers.indexOf("DisplayName");
                        int lastLogonTime = headers.indexOf("LastLogonTime");
                        int daysSinceLogin = headers.indexOf("DaysSinceLogin");
                        
			//Lambda function to filter rows from CSV File
			Predicate<String[]> filterInactiveMailboxes = (String[] row) -> {
			    if (StringUtils.isBlank(row[daysSinceLogin])) {
			        return true;
			    }
			    int days = Integer.parseInt(row[daysSinceLogin]);
			    return days<30;
			};
			csvUtil.filterRowsInCSV(filterInactiveMailboxes);
                    
			//Comparator for sorting rows of Inactive Mailbox Users table based on DaysSinceLogin column in descending order
			Comparator<String[]> comparator = (array1, array2) -> {
                                String v1 = array1[daysSinceLogin];
                                String v2 = array2[daysSinceLogin];

                                if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
                                    return 0;
                                }
                                if (StringUtils.isBlank(v1)) {
                                    return 1;
                                }
                                if (StringUtils.isBlank(v2)) {
                                    return -1;
                                }

				Integer days1 = Integer.parseInt(v1);
				Integer days2 = Integer.parseInt(v2);
                                        
                                return days2.compareTo(days1);
                         };
			csvUtil.sortRecords(comparator);
                    
			String confOutput = csvUtil.getCONFFormattedRowsForTabularData(inactiveMailboxLimit,null,mailboxUsername,lastLogonTime,daysSinceLogin);
                        if(StringUtils.isNotBlank(confOutput)) {
                            toReturn.append(confOutput);
                        }
                        
                    } else {
                        AMLog.debug("ExchangeDataCollector::parseMailboxData()::" + resId + "::Empty response from PowerShell script.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
		    errorMap.put(FormatUtil.getString("am.webclient.powershell.output.parsing.error"), FormatUtil.getString("am.webclient.exchange.table.inactiveusers"));
                    AMLog.debug("ExchangeDataCollector :: parseMailboxData() :: Exception occurred while parsing inactive mailbox data from PowerShell output for resourceid= "+resId+" :: Message= "+e.getMessage()+" :: Response=\n"+psOutput);
                }
                toReturn.append("\n").append("<--table Inactive Mailbox Users ends-->").append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMap.put(FormatUtil.getString("am.webclient.powershell.output.parsing.error"), FormatUtil.getString("am.webclient.exchangeonline.mailboxstatistics"));
            AMLog.debug("ExchangeDataCollector :: parseMailboxData() :: Exception occurred while parsing mailbox data from PowerShell output for resourceid= "+resId+" :: Message= "+e.getMessage()+" :: Response=\n"+psOutput);
        } finally {
            // The parser is closed in finally, so it runs on every exit, including after a parse
            // exception.
            csvUtil.closeCSVParser();
        }
        
        return toReturn.toString();
    }
    
    /**
     * Appends the three quota utilization columns to each record.
     */
    private List<String[]> calculateUtilizationMetrics(List<String[]> records, int headerSize, int totalMailboxSizeIndex, int issueWarningQuotaIndex, int prohibitSendQuotaIndex, int prohibitSendReceiveQuotaIndex, String resId) {
	// Builds new arrays rather than changing the input records; the result keeps the input order.
	List<String[]> modifiedRecords = new ArrayList<String[]>();
	
	for(String[] eachRecord : records) {
	    // Each new record has headerSize+3 slots. Cells past headerSize in the input are dropped.
	    // A record shorter than headerSize makes arraycopy throw; its utilizations stay "" but the
	    // record is still added in finally.
	    String[] newRecord = new String[headerSize+3];
	    String issueWarningQuotaUtilization = "";
	    String prohibitSendQuotaUtilization = "";
	    String prohibitSendReceiveQuotaUtilization = "";
	    
	    try {
		System.arraycopy(eachRecord, 0, newRecord, 0, headerSize);

		// All three utilizations divide the same total size by a different quota.
		issueWarningQuotaUtilization = calculateEachUtilizationMetric(newRecord[totalMailboxSizeIndex], newRecord[issueWarningQuotaIndex], resId);
		prohibitSendQuotaUtilization = calculateEachUtilizationMetric(newRecord[totalMailboxSizeIndex], newRecord[prohibitSendQuotaIndex], resId);
		prohibitSendReceiveQuotaUtilization = calculateEachUtilizationMetric(newRecord[totalMailboxSizeIndex], newRecord[prohibitSendReceiveQuotaIndex], resId);

	    } catch (Exception e) {
		AMLog.info("ExchangeDataCollector :: calculateUtilizationMetrics() :: resourceid= " + resId + " :: Exception while calculating Utilization metrics :: Error: " + e.getMessage());
	    } finally {
		newRecord[headerSize] = issueWarningQuotaUtilization;
		newRecord[headerSize+1] = prohibitSendQuotaUtilization;
		newRecord[headerSize+2] = prohibitSendReceiveQuotaUtilization;
		
		modifiedRecords.add(newRecord);
	    }
	}
	
	return modifiedRecords;
    }
    
    /**
     * Example: a total of "52428800" and a quota of "104857600" give "50.00". A blank total or
     * quota gives "", and a non-numeric value is logged and also gives "".
     */
    private String calculateEachUtilizationMetric(String totalValueInString, String quotaValueInString, String resId) {
	String utilizationValue = "";
	
	if(StringUtils.isNotBlank(totalValueInString)) {
	    try {
		double totalValue = Double.parseDouble(totalValueInString);

		if (StringUtils.isNotBlank(quotaValueInString)) {
		    double quotaValue = Double.parseDouble(quotaValueInString);
		    utilizationValue = (String.format("%.2f", ((totalValue / quotaValue) * 100.0)));
		}
	    } catch (Exception e) {
		AMLog.info("ExchangeDataCollector :: calculateEachUtilizationMetric() :: resourceid= " + resId + " :: Exception while calculating Utilization metrics :: Error: " + e.getMessage());
	    }
	}
	
	return utilizationValue;
    }
    
    /**
     * Returns the column index to sort by, chosen from the filter condition.
     */
    private int getSortAtributeIndex(int defaultIndex, String filterCondition, int issueWarningQuotaUtilization, int prohibitSendQuotaUtilization, int prohibitSendReceiveQuotaUtilization) {
	// This falls back to the total-size column. The three phrases are tested as substrings, and
	// none of them contains another, so their order does not change the result.
	int index = defaultIndex;
		    
	if(StringUtils.isNotBlank(filterCondition)) {
	    if(filterCondition.contains("Warning Quota Utilization")) {
		index = issueWarningQuotaUtilization;
	    } else if(filterCondition.contains("Prohibit Send Quota Utilization")) {
		index = prohibitSendQuotaUtilization;
	    } else if(filterCondition.contains("Prohibit Send and Receive Quota Utilization")) {
		index = prohibitSendReceiveQuotaUtilization;
	    }
	}
		    
	return index;
    }
    
    /**
     * Returns the numeric value following the "_" in the filter condition.
     */
    private double getSortAttributeValue(String filterCondition, String resId) {
	// Example: "X_80" gives 80.0, and "a_1_2" uses only the second segment, giving 1.0. A blank
	// condition gives 0. A condition with no "_" throws on index 1, which is caught, leaving 0.
	double value = 0d;
		    
	try {
	    if(StringUtils.isNotBlank(filterCondition)) {
		value = Double.parseDouble(filterCondition.split("_")[1]);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    AMLog.debug("ExchangeDataCollector :: getSortAttributeValue() :: resourceid= " + resId + " :: Exception while getting the filter condition value :: Error: " + e.getMessage());
	}

	return value;
    }
    
}
