/*
 * Runs configured fault actions, either because an alert fired or because a user tested an action.
 * The alert-side executeAction(long resID, ...) finds the actions mapped to a resource, attribute
 * and severity, and builds a shared dollar-tag map and message texts for each. It then calls
 * executeAction(int actionID, ...), which reads AM_ACTIONPROFILE and switches on the stored TYPE
 * to a sender here (mail, SMS, program, SNMP traps, MBean operation) or to a handler class
 * elsewhere. A null additionalInfo table marks a test run: business hours are not checked and
 * disabled actions still run. Most senders finish by writing per-recipient or per-host execution
 * records through ActionsUtil.addTriggeredActionDetails, and several email actions of one alert
 * can be merged into one mail.
 */
package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.me.apm.actions.api.v3.service.SlackActionFactory;
import com.me.apm.actions.api.v3.service.SlackInterface;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import jakarta.mail.Address;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.lang3.StringEscapeUtils;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.util.Vector;
import org.htmlparser.util.Translate;
import org.joor.Reflect;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.util.AbstractMap;
import java.util.Arrays;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import org.json.JSONObject;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.iam.security.SecurityUtil;
import java.util.regex.Matcher;
import com.adventnet.appmanager.sms.SMSUtil;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import java.net.URLEncoder;
import java.sql.Timestamp;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

/*
 * Constants defined for action type in ActionProfile uses in
 * AM_ACTIONPROFILE table.
 */
public class AMActionExecuter {
	/**
	 * These numbers are the TYPE values of AM_ACTIONPROFILE rows; executeAction(int, ...) switches
	 * on the literal numbers rather than on these names, so changing a value here alone does not
	 * reroute an action.
	 */
	public static final int EMAIL_ACTION 		= 1;
	public static final int SMS_ACTION			= 2;
	public static final int EXECPROGRAM_ACTION 	= 3;
	/**
	 * Trap types 11, 12 and 13 map to sendV1Trap, sendV2Trap and sendV3Trap, each of which reads
	 * its own trap table by the same action ID.
	 */
	public static final int V1TRAP_ACTION		= 11;
	public static final int V2TRAP_ACTION		= 12;
	public static final int V3TRAP_ACTION		= 13;
	/**
	 * Type 4 runs executeMBeanOperationActionMail, which invokes the MBean operation and then
	 * mails the outcome through the email action linked to it; like types 21, 25, 30, 31, 36 and
	 * 501 it is dispatched without the business-hour check.
	 */
	public static final int MOP_ACTION			= 4;
	public static final int SMSMODEM_ACTION		= 5;
	/**
	 * Type 25 is sent through sendEMail like an email action, reports its actiontype as "1" and is
	 * not filtered by business hours.
	 */
	public static final int MANAGER_ACTION		= 25;
	public static final int TICKET_ACTION		= 6;
	/**
	 * Thread dump, heap dump and garbage collection (7, 8 and 9) all call
	 * JDK15Util.triggerThreadDump; the TYPE entry placed in additionalInfo tells that call which
	 * of the three to perform.
	 */
	public static final int THREADDUMP_ACTION	= 7;
	public static final int HEAPDUMP_ACTION		= 8;
	public static final int PERFORMGC_ACTION	= 9;
	/**
	 * Type 32 is handled by a static method looked up by reflection and kept in
	 * REFLECTED_METHOD_CACHE.
	 */
	public static final int THREADPROFILE_ACTION	= 32;
	public static final int EXECQUERY_ACTION	= 10;
	/**
	 * Types 14 to 16 load an instance action class by name and call it through
	 * InvokeCallForEc2Inst; their outcome is not returned to the caller.
	 */
	public static final int STARTINST_ACTION 	= 14;
	public static final int STOPINST_ACTION 	= 15;
	public static final int RESTARTINST_ACTION 	= 16;
	/**
	 * Types 17 and 19 go to ExecuteSDPTicketAction.sendLogTicket with an isTestAction flag; the
	 * alert path skips them when a ticket already exists for the same entity and severity.
	 */
	public static final int RESTAPI_TICKET_ACTION = 17;
	public static final int SDP_TICKET_CLOSE_ACTION = 18;
	public static final int SERVICENOW_INCIDENT_ACTION = 19;
	/**
	 * Type 20 sends through an HTTP SMS gateway configured in AM_SMSGATEWAY; see sendGateWaySMS.
	 */
	public static final int SMSGATEWAY_ACTION = 20;
	public static final int SERVICENOW_EVENT_ACTION = 28;
	/**
	 * Type 29 runs CustomIntegrationActionExecutor; on the alert path, file-monitor matches can
	 * expand one such action into several, one per matched content.
	 */
	public static final int CUSTOM_INTEGRATION_ACTION = 29;
	/**
	 * Types 30 and 31 share one executor and are dispatched without a business-hour check.
	 */
	public static final int SIEM_ACTION = 30;
	public static final int SPLUNK_ACTION = 31;

//	Virtual Machine Operations
	public static final int VMSTART_ACTION = 101;
	public static final int VMSTOP_ACTION = 102;
	public static final int VMRESTART_ACTION = 103;
	
//	**************** Hyper-V Actions ************************
	public static final int HYPERVMSTART_ACTION = 201;
	public static final int HYPERVMSTOP_ACTION = 202;
	public static final int HYPERVMRESTART_ACTION = 203;
//	*********************************************************
	
//	**************** XEN Actions ************************
	public static final int XENVMSTART_ACTION = 801;
	public static final int XENVMSTOP_ACTION = 802;
	public static final int XENVMRESTART_ACTION = 803;
//	*********************************************************
	
//	**************** Oracle VM Actions ************************
	public static final int OVMVMSTART_ACTION = 601;
	public static final int OVMVMSTOP_ACTION = 602;
	public static final int OVMVMRESTART_ACTION = 603;
//	*********************************************************
	
//	**************** KVM Actions ************************
	public static final int KVMVMSTART_ACTION = 701;
	public static final int KVMVMSTOP_ACTION = 702;
	public static final int KVMVMRESTART_ACTION = 703;
//	*********************************************************
//	****************Nutanix Actions ************************
	public static final int NUTANIXVMSTART_ACTION = 26;
	public static final int NUTANIXVMSTOP_ACTION = 27;

	/**
	 * Path prefixes searched for in an outgoing mail body; each hit names an HTML file under the
	 * server root, and sendEMail attaches it only if it resolves inside DEBUG_INFO_FOLDER.
	 */
	private static final String[] LEGACY_DEBUG_INFO_PATHS = { "/Debug-Info/Server/", "/Debug-Info/AS400/",
			"/Debug-Info/MSSQL/", "/Debug-Info/QueryMonitor/","/Debug-Info/PostgresMonitor/","/Debug-Info/KingbaseMonitor/","/Debug-Info/OracleMonitor/" };

	/**
	 * Accepts both a raw "&" and the HTML-escaped "&amp;" before key, and captures the numeric key
	 * in group 1.
	 */
	private static final Pattern DB_DEBUG_LINK_PATTERN = Pattern.compile(
			"DebugInfo\\.do\\?method=viewResponse&(?:amp;)?key=(\\d+)");
	/**
	 * Codes 301 to 303 go to WinServiceActionUtil.triggerWinServiceAction.
	 */
	public static final int WINSERVICE_START_ACTION = 301;
	public static final int WINSERVICE_STOP_ACTION = 302;
	public static final int WINSERVICE_RESTART_ACTION = 303;
	private static final char CHARACTERSPACE = '\u00A0';
	private static final String POWERSHELLERRORDELIMITER = "-";

	/**
	 * Reflected methods keyed by a "Class.method" string. computeIfAbsent fills an entry on first
	 * use, and when the lookup throws no entry is stored, so the next call tries the lookup again.
	 */
	private static final ConcurrentHashMap<String, Method> REFLECTED_METHOD_CACHE = new ConcurrentHashMap<>();
	/**
	 * Type 501 goes to RestAPIAction.executeAction without a business-hour check.
	 */
	public static final int REST_API_ACTION = 501;
	public static final int SLACK_ACTION = 21;
	public static final int MSTEAMS_ACTION = 36;
	public static final int ANSIBLE_ACTION = 37;
	/**
	 * Codes 22 to 24 load a cloud utility class by name and pass it the three AZURE lists below as
	 * the layout of its result table.
	 */
	public static final int AZUREVM_START_ACTION = 22;
	public static final int AZUREVM_STOP_ACTION = 23;
	public static final int AZUREVM_RESTART_ACTION = 24;
	
	/**
	 * These three lists run in parallel: index i of headers, widths and column keys describes the
	 * same result column, so an entry added to one must be added at the same index in all three.
	 */
	public static final List<String> AZURETABULARHEADERS = new ArrayList<>();
	public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<>();
	public static final List<String> AZURECOLUMNKEYS = new ArrayList<>();

	static {
		// The headers are localized once, when the class loads, so a later change of server
		// language does not reach them.
		AZURETABULARHEADERS.add(FormatUtil.getString("VM Name"));
		AZURETABULARHEADERS.add(FormatUtil.getString("am.webclient.azure.virtualmachine.resourceGroupName"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Result"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Message"));

		// The four widths add up to 100.
		AZURETABULARCOLUMNWIDTHS.add(35);
		AZURETABULARCOLUMNWIDTHS.add(25);
		AZURETABULARCOLUMNWIDTHS.add(20);
		AZURETABULARCOLUMNWIDTHS.add(20);

		AZURECOLUMNKEYS.add("DISPLAYNAME");
		AZURECOLUMNKEYS.add("ResourceGroupName");
		AZURECOLUMNKEYS.add("Result");
		AZURECOLUMNKEYS.add("Status");
	}

	/**
	 * Passing no additionalInfo marks the run as a test: business hours are not checked and
	 * disabled actions still run.
	 */
	public static Hashtable executeAction(int actionID) {
		return executeAction(actionID, null,null);
	}

	/**
	 * privilegeCondition is only used by the specific-host type of executeProgram, where it is
	 * added to the host query; null there becomes an empty string.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition) {
		return executeAction(actionID, privilegeCondition,null);
	}

	/**
	 * Sends one mail for several email actions whose IDs arrive as a comma separated string, such
	 * as "5,9". Returns the sendConsolidatedEMail result, or null when nothing is sent or an error
	 * occurs.
	 */
	public static Hashtable executeConsolidatedAction(String actionID, Hashtable additionalInfo) {

		ResultSet nametyperesult = null;
		try {

			// -1 means unknown; attrID stays -1 unless the tag map carries a numeric attributeID,
			// and that value decides whether the tag map is enriched below.
			long resID = -1;
			int attrID = -1;
			String message = null;
			String htmlmessage = null;
			String shortMsg = null;
			HashMap replacevalues= null;
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;

			// additionalInfo carries the alert's plain, HTML and short texts, the resource ID, the
			// dollar-tag map and up to three chart images built by the alert path.
			if (additionalInfo != null) {
				message = (String) additionalInfo.get("message");
				htmlmessage = (String) additionalInfo.get("htmlmessage");
				shortMsg = (String) additionalInfo.get("shortmessage");
				if (additionalInfo.get("resId") != null) {
					resID = (Long) additionalInfo.get("resId");
				}
				replacevalues = (HashMap) additionalInfo.get("replacevalues");
				// The chart images are stored under the same keys that the HTML body's cid
				// references use, so they can be sent inline.
				cpugraph = (String) additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String) additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String) additionalInfo.get("image.disk.logo@adventnet.com");

				// A missing or unparsable attributeID, or a missing replacevalues map, only prints
				// a trace and leaves attrID at -1, which turns off the attribute enrichment below.
				try{
					if(replacevalues.get("attributeID") != null){
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Only the images that exist are copied, so an empty servergraph later selects a mail
			// without inline charts.
			if (cpugraph != null) {
				servergraph.put("image.part.cpu.logo@adventnet.com", cpugraph);
			}
			if (memgraph != null) {
				servergraph.put("image.mem.logo@adventnet.com", memgraph);
			}
			if (diskgraph != null) {
				servergraph.put("image.disk.logo@adventnet.com", diskgraph);
			}
			// Null or empty input becomes "0", which matches no profile and ends in a null return.
			actionID = (actionID!=null && actionID.length()>0)?actionID:"0";
			// the ids go straight into the SQL, so only a comma separated list of numbers is accepted
			if (!actionID.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
				return null;
			}
			// Only the first row is read; its name labels the result and its type is only logged.
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID in (" + actionID + ")";
				nametyperesult = AMConnectionPool.executeQueryStmt(query);
			// No matching profile skips everything and falls through to the null return at the
			// end.
			if (nametyperesult.next()) {

				String name = nametyperesult.getString(1);

				Hashtable result = new Hashtable();
				result.put("name", name);
				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : "+ actionID + " ACTION NAME : "+ name + " Of TYPE : "+ nametyperesult.getInt(2) + " for Entity:" + resID + "_"+ attrID);
				// The tag map gains the attribute's current values and, when SEVERITYASNUMBER is
				// present, the threshold message for that severity; this only happens off the
				// admin server and when both IDs are positive.
				if (replacevalues != null) {
					if(!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0){
						Map<String, String> attributeValuesMap = new HashMap<String, String>();
						Map<String, String> thresholdMsgMap = new HashMap<String, String>();
						attributeValuesMap = FaultUtil.getAttributesValues(resID,attrID);
						if (attributeValuesMap != null && !attributeValuesMap.isEmpty()){
							replacevalues.putAll(attributeValuesMap);
						}
						if(replacevalues.get("SEVERITYASNUMBER") != null){
							int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER"));
							thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
							if (thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
								replacevalues.putAll(thresholdMsgMap);
							}
						}
					}	
					result.put("replacevalues", replacevalues);
				}
				// Consolidation only covers email actions, so the type is fixed at "1".
				result.put("actiontype", "1");
				// With no additionalInfo the whole ID list is mailed without any business-hour
				// filter.
				if (additionalInfo == null) {
					return sendConsolidatedEMail(actionID,message,result,htmlmessage,shortMsg,null);
				} else {
					boolean sendMailInBusihrs = false;
					// Each ID is kept only if its business hours allow it now; for "5,9" with 9
					// outside its hours the mail goes to "5" alone, and if none pass nothing is
					// sent and null is returned.
					StringTokenizer st = new StringTokenizer(actionID,",");
					String selectedActionID = "";
					while(st.hasMoreTokens()){
						int actID=Integer.parseInt(st.nextToken());
						if(checkActionExecutionWithBusinessHour(actID))
						{
							if(!"".equals(selectedActionID))	{
								selectedActionID += ",";
							}
							selectedActionID += String.valueOf(actID);
							sendMailInBusihrs = true;
						}
					}
					if(sendMailInBusihrs){
						// The graphs are passed only when at least one image was supplied.
						if (servergraph != null && servergraph.size()>0) {
							return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,servergraph);
						} else {
							return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,null);
						}
					} else {
						return null;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(nametyperesult);
		}
		return null;
	}

	/**
	 * Alert-style call without a privilege condition; additionalInfo being non-null is what turns
	 * on business-hour and enable checks.
	 */
	public static Hashtable executeAction(int actionID, Hashtable additionalInfo) {
		return executeAction(actionID, null,additionalInfo);
	}

	/**
	 * Every entry point from an action ID ends in the seven-argument overload below, with a fresh
	 * Properties object for the execution details.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo) {
		return executeAction(actionID,privilegeCondition, additionalInfo, null,null,null,new Properties());
	}


    /**
     * Runs the fault action with the given id according to its configured type and
     * returns the outcome of that run.
     */
    public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo,
            String valueForValidation, ArrayList<String> fileList, HashMap<String, String> fileVsName,
            Properties actionExecutionDetails) {
        // The profile result set stays open across the whole switch because several cases read
        // TYPE from it again; the finally block closes it on every path.
        ResultSet nametyperesult = null;
        try {
            long resID = -1;
            int attrID = -1;
            int alertID = -1;
            String message = null;
            String htmlmessage = null;
            String shortMsg = null;
            HashMap replacevalues = null;
            HashMap servergraph = new HashMap();
            String cpugraph = null;
            String memgraph = null;
            String diskgraph = null;
            // additionalInfo is read as in executeConsolidatedAction, except that resId and
            // ALERTID in the tag map override the values from the table itself.
            if (additionalInfo != null) {
                message = (String) additionalInfo.get("message");
                htmlmessage = (String) additionalInfo.get("htmlmessage");
                shortMsg = (String) additionalInfo.get("shortmessage");
                if (additionalInfo.get("resId") != null) {
                    resID = (Long) additionalInfo.get("resId");
                }
                replacevalues = (HashMap) additionalInfo.get("replacevalues");
                cpugraph = (String) additionalInfo.get("image.part.cpu.logo@adventnet.com");
                memgraph = (String) additionalInfo.get("image.mem.logo@adventnet.com");
                diskgraph = (String) additionalInfo.get("image.disk.logo@adventnet.com");
                // A parse failure only prints a trace and leaves the affected ID at -1.
                try {
                    if (replacevalues != null && replacevalues.get("attributeID") != null) {
                        attrID = Integer.parseInt((String) replacevalues.get("attributeID"));
                    }
                    if (replacevalues != null && replacevalues.get("resId") != null) {
                        resID = Long.parseLong((String) replacevalues.get("resId"));
                    }
                    if (replacevalues != null && replacevalues.get("ALERTID") != null) {
                        alertID = Integer.parseInt((String) replacevalues.get("ALERTID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cpugraph != null) {
                servergraph.put("image.part.cpu.logo@adventnet.com", cpugraph);
            }
            if (memgraph != null) {
                servergraph.put("image.mem.logo@adventnet.com", memgraph);
            }
            if (diskgraph != null) {
                servergraph.put("image.disk.logo@adventnet.com", diskgraph);
            }
            // No profile row for this ID returns null before anything is recorded.
            String query = "select NAME,TYPE,ENABLE from AM_ACTIONPROFILE where ID = " + actionID;
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            if (!nametyperesult.next()) {
                return null;
            }
            String name = nametyperesult.getString("NAME");
            // The caller's Properties object is filled here, so the senders below, which wrap or
            // copy it, see the action's ID, name and type.
            actionExecutionDetails.setProperty("ACTIONID", String.valueOf(actionID));
            actionExecutionDetails.setProperty("ACTIONNAME", name);
            actionExecutionDetails.setProperty("ACTIONTYPE",
                    String.valueOf(nametyperesult.getInt("TYPE")));
            // ENABLE is stored as an int, and only 1 counts as enabled.
            boolean enable = nametyperesult.getInt("ENABLE") == 1;
            Hashtable result = new Hashtable();
            result.put("name", name);
            // A disabled action is skipped only on the alert path; a test run, with no
            // additionalInfo, still executes it, and the skip returns a result carrying the
            // localized disabled message.
            if (!enable && additionalInfo != null) {
                result.put("message", FormatUtil.getString("am.actions.disabled.msg", new String[] { name }));
                AMLog.logActionInfo("AMActionExecuter : FAULT --> ACTION DISABLED --> ACTIONID : " + actionID
                        + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt("TYPE") + " for Entity:"
                        + resID + "_" + attrID);
                return result;
            }
            AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING ACTION ---> ACTIONID : " + actionID
                    + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt("TYPE") + " for Entity:" + resID
                    + "_" + attrID);
            // The enrichment reads attribute values from the cache when valueForValidation is
            // given, otherwise from stored data; both those values and the threshold messages are
            // merged into the very tag map the caller passed in.
            if (replacevalues != null) {
                if (!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0) {
                    Map<String, String> attributeValuesMap = new HashMap<>();
                    Map<String, String> thresholdMsgMap = new HashMap<>();
                    if (valueForValidation != null) {
                        attributeValuesMap = FaultUtil.getAttributesValuesFromCache(attrID, valueForValidation);
                    } else {
                        attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);
                    }
                    if (attributeValuesMap != null && !attributeValuesMap.isEmpty()) {
                        replacevalues.putAll(attributeValuesMap);
                    }
                    if (replacevalues.get("SEVERITYASNUMBER") != null) {
                        int severity = Integer.parseInt((String) replacevalues.get("SEVERITYASNUMBER"));
                        thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
                        if (thresholdMsgMap != null && !thresholdMsgMap.isEmpty()) {
                            replacevalues.putAll(thresholdMsgMap);
                        }
                    }
                }
                result.put("replacevalues", replacevalues);
            }

            // The TYPE column picks the sender; a case that breaks instead of returning leaves the
            // method to return null.
            switch (nametyperesult.getInt(2)) {
                // A test mail skips business hours. On the alert path, charts, when present, are
                // sent inline and any attachment list is ignored; otherwise the attachment
                // overload is used.
                case 1:
                    result.put("actiontype", "1");
                    if (additionalInfo == null) {
                        return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        if (servergraph != null && servergraph.size() > 0) {
                            return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph,
                                    actionExecutionDetails);
                        } else {
                            return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, fileList,
                                    fileVsName, actionExecutionDetails);
                        }
                    }
                    // Reached when business hours forbid the mail, so the caller gets null.
                    break;
                case 2:
                    result.put("actiontype", "2");
                    if (additionalInfo == null) {
                        return sendSMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        return sendSMS(actionID, message, result, actionExecutionDetails);
                    }
                    break;
                case 3:
                    // An escalation message, when present, travels in result so executeProgram can
                    // append it to the command as one quoted argument.
                    String escalationmessage = additionalInfo != null ? (String)additionalInfo.get("escalationmessage") : null;
                    if(escalationmessage != null){
                    	result.put("escalationmessage", escalationmessage);
                        }
                    result.put("actiontype", "3");
                    // The program's result replaces result; when no host was available the
                    // notification mail is not sent and that result is returned as it is.
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = executeProgram(actionID, privilegeCondition, result, actionExecutionDetails);
                        if (!(result.containsKey("hostNotAvailable"))) {
                            // fill the dollar tags of the notification mail with the program's values
                            if (additionalInfo != null && result.get("replacevalues") != null) {
                            	HashMap replaceVals = (HashMap) result.get("replacevalues");
                               if (additionalInfo.get("htmlmessage") != null) {
                           			String notifHtmlMsg = (String) additionalInfo.get("htmlmessage");
                           			notifHtmlMsg = FaultUtil.replaceAllDollarTags(notifHtmlMsg,replaceVals);
                               		additionalInfo.put("htmlmessage", notifHtmlMsg);
                               	}
                              	if (additionalInfo.get("shortmessage") != null) {
                               			String notifShortMsg = (String) additionalInfo.get("shortmessage");
                               			notifShortMsg = FaultUtil.replaceAllDollarTags(notifShortMsg,replaceVals);
                               			additionalInfo.put("shortmessage", notifShortMsg);                           		
                               	}
                            }                         	
                            // The notification mail uses the additionalInfo texts in which the
                            // program's tag values were just filled.
                            AMMailAction.sendNotificationEmail(actionID, result, additionalInfo);
                        }
                     return result;
                    }
                    // Outside business hours the result holds only the name, tag map, actiontype
                    // and any escalationmessage, with no success entry.
                    return result;
                case 4:
                    // Type 4 is run with whatever additionalInfo is given and reports its
                    // actiontype as "4".
                    result.put("actiontype", String.valueOf(4));
                    return executeMBeanOperationActionMail(actionID, message, result, htmlmessage, shortMsg, null,
                            additionalInfo);
                case 5:
                    result.put("actiontype", "5");
                    if (additionalInfo == null) {
                        return sendModemSMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        return sendModemSMS(actionID, message, result, actionExecutionDetails);
                    }
                    break;
                case 6:
                    // Ticket creation for type 6; the resource ID is narrowed to int for the
                    // ticket code.
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "6");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 6, actionExecutionDetails);
                    }
                    break;
                case 7: // Thread dump
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        // The dump and garbage-collection actions report nothing back; the switch
                        // breaks and the caller gets null.
                        JDK15Util jdk15 = new JDK15Util();
                        // A test run gets a new table so the utility still receives initiatedBy,
                        // name and TYPE.
                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Thread Dump Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Thread Dump Action");
                        }

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(7));

                        jdk15.triggerThreadDump(additionalInfo);

                    }
                    break;
                case 8: // Heap dump
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Heap Dump Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Heap Dump Action");
                        }
                        JDK15Util jdk15 = new JDK15Util();

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(8));

                        jdk15.triggerThreadDump(additionalInfo); // the TYPE entry selects the heap dump

                    }
                    break;
                case 9: // Perform Java GC
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Perform Java GC Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Perform Java GC Action");
                        }
                        JDK15Util jdk15 = new JDK15Util();

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(9));
                        jdk15.triggerThreadDump(additionalInfo); // the TYPE entry selects the garbage collection

                    }
                    break;
                case 11:
                    // The trap cases return result even outside business hours; it then has no
                    // success entry.
                    result.put("actiontype", "11");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV1Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 12:
                    result.put("actiontype", "12");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV2Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 13:
                    result.put("actiontype", "13");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV3Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 14:// EC2 Instance Actions

                    // additionalInfo is created when null because the instance action reads name
                    // and TYPE from it.
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                        }
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(14));
                        // The class is loaded by name and a new instance created on each run; a
                        // missing class throws, and the outer catch turns that into a null return.
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 15:// EC2 Instance Actions

                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                        }
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(15));
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 16:// EC2 Instance Actions

                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                        }
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(16));
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 17:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "17");
                        // isTestAction tells the ticket code whether this is a test, based only on
                        // whether additionalInfo was given.
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 17, actionExecutionDetails);
                    }
                    break;

                case 19:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "19");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 19, actionExecutionDetails);
                    }
                    break;

                case 20:
                    result.put("actiontype", "20");
                    if (additionalInfo == null) {
                        // A test run sends the message unchanged, with alert ID -1.
                        return sendGateWaySMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        // replace special char while sending as SMS
                        message = message.replace("[", "");
                        message = message.replace("]", "");
                        // The alert ID parsed from ALERTID is passed on so the gateway parameters
                        // can fill ~alertid~.
                        return sendGateWaySMS(actionID, message, result, alertID, actionExecutionDetails);
                    }
                    break;
                case 21:
                    result.put("actiontype", "21");
                    // The handler receives additionalInfo and applies its own rules; no
                    // business-hour check is done here.
                    SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
                    return slackHandler.executeAction(actionID, result, additionalInfo, actionExecutionDetails);
                case 22:
                case 23:
                case 24:
                    // The cloud utility is loaded by name and given the VM type string plus the
                    // three parallel AZURE lists.
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        String className = "com.adventnet.appmanager.cloud.utils.CloudActionsUtil";
                        ((InvokeCallForCloudVM) (Class.forName(className)).newInstance()).performAction(actionID,
                                additionalInfo, "AzureVirtualMachine", AZURETABULARHEADERS, AZURETABULARCOLUMNWIDTHS,
                                AZURECOLUMNKEYS);
                    }
                    break;
                case 25:
                    result.put("actiontype", "1");
                    return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, actionExecutionDetails);
                case 26:
                case 27:
                case 101:
                case 102:
                case 103:
                case 201:
                case 202:
                case 203:
                case 601:
                case 602:
                case 603:
                case 701:
                case 702:
                case 703:
                case 801:
                case 802:
                case 803:
                    // VMUtil builds and returns its own result table; the result built here is not
                    // used by this case.
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        return VMUtil.triggerVMAction(actionID, additionalInfo);
                    }
                    break;
                case 28://ServiceNowEvent Action Implementation
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "28");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return new ServiceNowEventAction().addEvent(actionID, message, result, (int) resID);
                    }
                    break;
                case 29:
                    result.put("actiontype", String.valueOf(29));
                    result.put("isTestAction", additionalInfo == null ? "true" : "false");
                    // A test run goes to the separate test method and returns at once.
                    if (additionalInfo == null) {
                        return CustomIntegrationActionExecutor.executeCustomIntegrationTestAction(actionID, result);
                    }
                    // Outside business hours only a log line is written and the switch breaks, so
                    // null is returned.
                    if (!checkActionExecutionWithBusinessHour(actionID)) {
                        AMLog.logAddOnIntegration("AMActionExecuter : FAULT --> SKIPPING CUSTOM ACTION (outside its configured business hours) ---> ACTIONID : "
                                + actionID + " ACTION NAME : " + name);
                        break;
                    }
                    AMLog.logAddOnIntegration(
                            "AMActionExecuter : FAULT --> TRIGGERING CUSTOM ACTION ---> ACTIONID : " + actionID
                                    + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt(2)
                                    + " for Entity:" + resID + "_" + attrID);
                    // Without tags the severity defaults to "Critical" and the entity to "-1_-1".
                    String severity = replacevalues != null && replacevalues.get("SEVERITY") != null
                            ? (String) replacevalues.get("SEVERITY")
                            : "Critical";
                    String entity = replacevalues != null && replacevalues.get("ENTITY") != null
                            ? (String) replacevalues.get("ENTITY")
                            : "-1_-1";
                    // For file-content matches the matched text is appended to the entity after
                    // "##"; for example "10000123_6009" and "disk full" give "10000123_6009##disk
                    // full", and the tag map is updated to the same value.
                    if (replacevalues != null && replacevalues.get("ENTITY") != null
                            && replacevalues.get("FILE_CONT_MATCH") != null) {
                        entity = entity + "##" + replacevalues.get("FILE_CONT_MATCH");
                        replacevalues.put("ENTITY", entity);
                    }
                    return CustomIntegrationActionExecutor.executeCustomIntegrationAction(actionID, severity, entity,
                            result, resID, actionExecutionDetails);
                case 30:
                case 31:
                    // The numeric type is stored as a string, "30" or "31".
                    result.put("actiontype", "" + nametyperesult.getInt(2));
                    result.put("isTestAction", additionalInfo == null ? "true" : "false");
                    AMLog.logAddOnIntegration(
                            "AMActionExecuter : FAULT --> TRIGGERING SIEM/SPLUNK ACTION ---> ACTIONID : " + actionID
                                    + " ACTION NAME : " + name + " Of Type : " + nametyperesult.getInt(2)
                                    + " for Entity:" + resID + "_" + attrID);
                    // The executor's entries are merged into result, overwriting any entry with
                    // the same key.
                    result.putAll(SIEMActionExecutor.executeSIEMAction(actionID, result, resID));
                    return result;
                // Start - APMInsight APM Actions
                case 32: // APM Agent Thread Profiling
                    // Outside business hours this case returns null before touching
                    // additionalInfo.
                    if (additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)) {
                        return null;
                    }
                    if(additionalInfo == null){
                        additionalInfo = new Hashtable();
                        additionalInfo.put("initiatedBy","Test APMInsight Thread Profile Action");
                    } else{
                        additionalInfo.put("initiatedBy","APMInsight Thread Profile Action");
                    }
                    additionalInfo.put("name", name);
                    additionalInfo.put("TYPE", "32");
                    // A test run may have no tag map, so the resource ID passed on can be null.
                    String tpAlarmResId = (replacevalues != null) ? (String) replacevalues.get("resId") : null;
                    try {
                        // the APMInsight server utility is looked up by reflection once and cached
                        Method tpMethod = REFLECTED_METHOD_CACHE.computeIfAbsent(
                                "APMInsightServerUtil.executeThreadProfileAction", k -> {
                                    try {
                                        Class<?> cls = Class.forName(
                                                "com.calvodex.apminsight.apm.util.APMInsightServerUtil");
                                        Method m = cls.getDeclaredMethod(
                                                "executeThreadProfileAction",
                                                int.class, String.class, Hashtable.class);
                                        m.setAccessible(true);
                                        return m;
                                    } catch (Exception ex) {
                                        // The checked exception is wrapped because the mapping
                                        // function cannot throw one; it surfaces from
                                        // computeIfAbsent and is caught below.
                                        throw new RuntimeException(ex);
                                    }
                                });
                        // The method is static, so the target is null; the arguments are the
                        // action ID, the resource ID string and the table.
                        tpMethod.invoke(null, actionID, tpAlarmResId, additionalInfo);
                    } catch (Exception e) {
                        // Any failure, including a missing class, is only logged at debug level
                        // and the switch breaks.
                        AMLog.debug("ThreadProfile: error invoking APMInsightServerUtil.executeThreadProfileAction for actionId=" + actionID + ": " + e.getMessage());
                    }
                    break;
                // End - APMInsight APM Actions
                case 36:
                    result.put("actiontype", "36");
                    // Runs without a business-hour check and returns the handler's result
                    // directly.
                    return new MSTeamsHandler().executeAction(actionID, result, additionalInfo);

                case 37:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "37");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        // The handler's result replaces result, and its tag values are then filled
                        // into the notification texts as in the program case.
                        result = new AnsibleHandler().executeAction(actionID, result, additionalInfo,
                                actionExecutionDetails);
                        // fill the dollar tags of the notification mail with the playbook's values
                        if (additionalInfo != null && result.get("replacevalues") != null) {
                        	HashMap replaceVals = (HashMap) result.get("replacevalues");
                           if (additionalInfo.get("htmlmessage") != null) {
                       			String notifHtmlMsg = (String) additionalInfo.get("htmlmessage");
                       			notifHtmlMsg = FaultUtil.replaceAllDollarTags(notifHtmlMsg,replaceVals);
                           		additionalInfo.put("htmlmessage", notifHtmlMsg);
                           	}
                          	if (additionalInfo.get("shortmessage") != null) {
                           			String notifShortMsg = (String) additionalInfo.get("shortmessage");
                           			notifShortMsg = FaultUtil.replaceAllDollarTags(notifShortMsg,replaceVals);
                           			additionalInfo.put("shortmessage", notifShortMsg);                           		
                           	}
                        }
                     // The notification mail is sent for every run that passed the business-hour
                     // test, test runs included.
                     AMMailAction.sendNotificationEmail(actionID, result, additionalInfo);
                     return result;
                    }
                    break;

                case 301:
                case 302:
                case 303:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        // The utility receives result and fills it; this case itself returns no
                        // value.
                        WinServiceActionUtil.triggerWinServiceAction(actionID, additionalInfo, result, null);
                    }
                    break;

                case 401:
                case 402:
                case 403:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        // Status codes map to messages: 1 is success, 2 means the host is not
                        // monitored, 3 means an invalid response, and 0 uses the
                        // unreachable-mail-server text; any other code leaves success unset.
                        int status = ExecuteQueryAction.triggerSqlJobAction(actionID, additionalInfo);
                        if (status == 0) {
                            message = FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable");
                            result.put("success", "false");
                            result.put("message", message);
                        } else if (status == 1) {
                            message = FormatUtil.getString("am.webclient.testaction.success",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "true");
                            result.put("message", message);

                        } else if (status == 2) {
                            message = FormatUtil.getString("am.webclient.sqljob.testaction.host.not.monitored",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                            result.put("message", message);
                        } else if (status == 3) {
                            message = FormatUtil.getString("am.webclient.sqljob.testaction.sqlserver.response.invalid",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                            result.put("message", message);
                        }
                        // The type is read back from the profile row as a string, for example
                        // "401".
                        result.put("actiontype", nametyperesult.getString(2));
                        return result;
                    }
                    break;

                case 501:
                    result.put("actiontype", "501");
                    return RestAPIAction.executeAction(actionID, result, additionalInfo, actionExecutionDetails);

                case 850:
                case 851:
                case 852:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        // The utility reports only true or false, which becomes the success or
                        // failed message naming the action.
                        boolean status = DockerActionUtil.triggerAction(actionID, additionalInfo);
                        if (status) {
                            message = FormatUtil.getString(
                                    "am.webclient.testaction.success",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "true");
                        } else {
                            message = FormatUtil.getString(
                                    "am.webclient.pgmaction.failed",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                        }
                        result.put("message", message);
                        return result;
                    }
                    break;

            }
            // Types with no case here, and cases that broke out, return null.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSet(nametyperesult);
        }

    }


    /**
     * Decides whether an action may run now under the business hours mapped to it. With no mapping
     * it returns true; with a mapping, the TYPE column says whether to run inside (true) or
     * outside (false) the hours; on an error it returns false.
     */
    public static boolean checkActionExecutionWithBusinessHour (int actionID ){
		boolean toRet = false;
		
		Date currentDate = new Date();
		// Date.getDay gives 0 for Sunday through 6 for Saturday, which picks the column names and
		// the day name searched for in SELECTEDDAYS.
		int day = currentDate.getDay();
		
		String startHourColumnName = null;
		String endHourColumnName = null;
		
		String startMinuteColumnName = null;
		String endMinuteColumnName = null;
		
		String selectedDay = null;
		switch(day){
			case 0:
				startHourColumnName = "SUNDAYSTARTTIME";
				endHourColumnName = "SUNDAYENDTIME";
				
				startMinuteColumnName = "SUNDAYSTARTMINUTE";
				endMinuteColumnName = "SUNDAYENDMINUTE";
				
				selectedDay = "Sunday";
				break;
			case 1:
				startHourColumnName = "MONDAYSTARTTIME";
				endHourColumnName = "MONDAYENDTIME";
				
				startMinuteColumnName = "MONDAYSTARTMINUTE";
				endMinuteColumnName = "MONDAYENDMINUTE";
				
				selectedDay = "Monday";
				break;
			case 2:
				startHourColumnName = "TUESDAYSTARTTIME";
				endHourColumnName = "TUESDAYENDTIME";
				
				startMinuteColumnName = "TUESDAYSTARTMINUTE";
				endMinuteColumnName = "TUESDAYENDMINUTE";
				
				selectedDay = "Tuesday";
				break;
			case 3:
				startHourColumnName = "WEDNESDAYSTARTTIME";
				endHourColumnName = "WEDNESDAYENDTIME";
				
				startMinuteColumnName = "WEDNESDAYSTARTMINUTE";
				endMinuteColumnName = "WEDNESDAYENDMINUTE";
				
				selectedDay = "Wednesday";
				break;
			case 4:
				startHourColumnName = "THURSDAYSTARTTIME";
				endHourColumnName = "THURSDAYENDTIME";
				
				startMinuteColumnName = "THURSDAYSTARTMINUTE";
				endMinuteColumnName = "THURSDAYENDMINUTE";
				
				selectedDay = "Thursday";
				break;
			case 5:
				startHourColumnName = "FRIDAYSTARTTIME";
				endHourColumnName = "FRIDAYENDTIME";
				
				startMinuteColumnName = "FRIDAYSTARTMINUTE";
				endMinuteColumnName = "FRIDAYENDMINUTE";
				
				selectedDay = "Friday";
				break;
			case 6:
				startHourColumnName = "SATURDAYSTARTTIME";
				endHourColumnName = "SATURDAYENDTIME";
				
				startMinuteColumnName = "SATURDAYSTARTMINUTE";
				endMinuteColumnName = "SATURDAYENDMINUTE";
				
				selectedDay = "Saturday";
				break;
				
		}
		ResultSet rs = null;
		// Only the first mapping row is used; the column names come from the switch above and
		// never from input.
		String query ="SELECT "+startHourColumnName+","+endHourColumnName+","+startMinuteColumnName+","+endMinuteColumnName+",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				// Hour and minute columns are read as ints, SELECTEDDAYS as text holding day
				// names, and TYPE as a boolean.
				int startHour = rs.getInt(1);
				int endHour = rs.getInt(2);
				int startMinute = rs.getInt(3);
				int endMinute = rs.getInt(4);
				String tempSelectedStr = rs.getString(5);
				boolean executeDuringBH = rs.getBoolean(6);
					
				// The day test is a substring search, so SELECTEDDAYS "Monday,Tuesday" matches on
				// a Monday.
				if(tempSelectedStr.indexOf(selectedDay) != -1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
					// Example: on a selected Monday at 10:30 with hours 9:00 to 18:00, TYPE true
					// gives true and TYPE false gives false.
					if(!executeDuringBH){//Do Not execute during business hour
						toRet = !isValidBH;
					}else{
						toRet = isValidBH;
					}
				}else{//Selected day is not equals to current day
					// On a day that is not selected the whole day counts as outside the hours:
					// TYPE false allows the action and TYPE true blocks it.
					if(!executeDuringBH){//Do Not execute during business hour
						toRet = true;
					}else{
						toRet = false;
					}
					
				}
			}
			else{
				//Business hours not added for the actionID.
				toRet = true;
			}
		}
		catch(Exception e){
			// toRet is still false here, so a failed query blocks the action.
			AMLog.logActionInfo("Error occured while checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}catch(Exception e){
				AMLog.logActionInfo("Error occured while closing the resultset when checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
			}
		}
		return toRet;
	}
	
    
    /**
     * Looks up a business hour by ID in the cache; a missing entry counts as within hours, so the
     * caller goes ahead.
     */
    public static boolean checkTimeWithinBusinessHour(long businessHourId) {
        HashMap<String,String> timedetails = AMCacheHandler.getBusinessHourDetails(businessHourId);
        if(timedetails == null) {
            AMLog.debug("No cache data available for BusinessHour details with ID ==> "+businessHourId);
            return true;
        }
        AMLog.logActionInfo("AMActionExecutor: checkTimeWithinBusinessHour :: Business hour details : "+timedetails.toString());
        // The cached values are strings; a missing or non-numeric one throws NumberFormatException
        // to the caller.
        int startHour = Integer.parseInt(timedetails.get("startHour"));
        int endHour = Integer.parseInt(timedetails.get("endHour"));
        int startMinute = Integer.parseInt(timedetails.get("startMinute"));
        int endMinute = Integer.parseInt(timedetails.get("endMinute"));
        return checkTimeWithinBusinessHour(startHour,startMinute,endHour,endMinute);
    }
	/**
	 * Builds today's start and end instants from the given hours and minutes and tests whether the
	 * current time lies strictly between them.
	 */
	public static boolean checkTimeWithinBusinessHour(int startHour, int startMinute, int endHour, int endMinute){
		// new Date() keeps today's date and the current milliseconds; only hours, minutes and
		// seconds are replaced.
		Date startDate = new Date();
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		startDate.setSeconds(0);
		Date endDate = new Date();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		endDate.setSeconds(0);
		
		
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long currentTime = System.currentTimeMillis();
		
		// Both bounds are exclusive: with 9:00 to 18:00, 12:00 is inside and 8:59 is not.
		if(currentTime > startTime && currentTime < endTime){
			return true;
		}else{
			return false;
		}
		
	}

    /**
     * Convenience overload with a fresh Properties object, so no MAPPINGID is present and the mail
     * is labelled as a test.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception {
        return sendEMail(actionID, message, result, htmlMessage, shortMessage, servergraph, new Properties());
    }

    /**
     * No attachment list or names are passed, so only debug links found in the body can add
     * attachments.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph, Properties actionExecutionDetails) throws SQLException, Exception {
        return sendEMail(actionID, message, result, htmlMessage, shortMessage, servergraph, null, null, actionExecutionDetails);
    }
    
    /**
     * Sends the mail of one email action: reads AM_EMAILACTION, merges the configured text with
     * the alert text, fills dollar tags, attaches debug files named in the body, sends through
     * SmtpMailer and records one execution row per recipient.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph, ArrayList<String> fileList, HashMap<String,String> fileVsName, Properties actionExecution) throws SQLException, Exception {
        // The caller's Properties become the defaults of a new object: values set below stay
        // local, while getProperty still sees the caller's ACTIONID, MAPPINGID and other entries.
        Properties actionExecutionDetails = new Properties(actionExecution);
        String fromAddress = null;
	String toAddress = null;
	String subject = null;
	String mess = null;
	String ccAddress = "";
	String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;
	ResultSet res1 = null;
	try{
		res1 = AMConnectionPool.executeQueryStmt(query);
                
                // The list is copied so the debug files added below do not change the caller's
                // list.
                if(fileList == null){
                    fileList = new ArrayList<>();
                } else {
                    fileList = new ArrayList<>(fileList);
                }
		// Without a row nothing is sent; result gets no success entry and the finally block still
		// runs.
		if(res1.next()){
			fromAddress = res1.getString("frmaddr"); //No I18N
			toAddress = res1.getString("toaddr");//No I18N
			subject = res1.getString("subj");//No I18N
                        int mailformat = res1.getInt("mailfmt");//No I18N
                        boolean appendmessage = res1.getBoolean("appendmsg");//No I18N
                                
                        // With APPENDMESSAGE set, the short message is added to the subject, so
                        // "Alert" and "Web1 is critical" give "Alert - Web1 is critical".
                        if(shortMessage != null) {
                            if(appendmessage){
                            //If appendmessage set, Subject should be appended with the short message
                                subject=subject+" - "+shortMessage;
                            }
                        }
                        mess = res1.getString("mess");//No I18N
                        
			AMLog.logActionInfo("FAULT -->Sending Mail");
					String htmlMess = res1.getString("mess");//No I18N
					// With APPENDMESSAGE set, the alert's texts become the body and the configured
					// text fills their ~userinfo~ placeholder; without it the configured text
					// alone is sent.
					if(appendmessage) {
						if(message != null){
							mess=FormatUtil.findReplace(message,"~userinfo~", mess);
						}
						if(htmlMessage != null){
							htmlMess=FormatUtil.findReplace(htmlMessage,"~userinfo~",res1.getString("mess"));
							// Any ~userinfo~ still left in the HTML after the first replacement
							// becomes " - Not Provided - ".
							htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
						}
						
					}
					// Tags are filled in the body, the HTML body and the subject; the recipient
					// list is filled only when the global setting is on and it holds a $CUSTOM_
					// tag.
					if(result.get("replacevalues")!= null){
						mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
						htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)result.get("replacevalues"));
						subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
                                                
                                                if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.replace.toaddress.emailaction") && toAddress.contains("$CUSTOM_")){
                                                    AMLog.logActionInfo("To be replaced TOADDRESS value -->"+toAddress);
                                                    toAddress = FaultUtil.replaceAllDollarTags(toAddress,(HashMap)result.get("replacevalues"));
                                                    AMLog.logActionInfo("Replaced TOADDRESS value -->"+toAddress);
                                                }                                      
					}
                                        ArrayList<String> dbDebugTempFiles = new ArrayList<>();
                                        // A recipient list still holding $CUSTOM_ after tag
                                        // filling is not sent; the else branch below marks the
                                        // result failed.
                                        if(!toAddress.contains("$CUSTOM_")){
                                                // When mailformat is 1 the text body is flattened.
                                                // Tags are stripped before entities are unescaped,
                                                // so escaped text such as &lt;b&gt; survives as a
                                                // literal "<b>" instead of being stripped.
                                                if(mailformat == 1){
                                                	mess = replaceBr(mess);
                                                	mess = FormatUtil.findAndReplaceHTMLTags(mess);
                                                        mess = StringEscapeUtils.unescapeHtml4(mess);
                                                        
                                                }
                                            // Attachments come from two kinds of links in the text
                                            // body: legacy file paths, and DebugInfo.do keys whose
                                            // stored content is written to temporary files.
                                            if(mess != null)
                                            {
                                               if (mess.contains("/Debug-Info/"))
                                               {
                                                   for (String debugInfoPath : LEGACY_DEBUG_INFO_PATHS) {
                                                       fileList.addAll(getAllDebugFileLink(mess, debugInfoPath, ".html"));
                                                   }
                                               }
                                                if (mess.contains("DebugInfo.do"))
                                                {
                                                    // These temporary files are deleted in the finally
                                                    // block below, whatever the send result.
                                                    dbDebugTempFiles = getAllDebugFileLinkFromDB(mess);
                                                    fileList.addAll(dbDebugTempFiles);
                                                }
                                            }
                                        
                                        // These values feed the per-recipient records written in
                                        // the finally block.
                                        actionExecutionDetails.setProperty("FROMADDRESS", fromAddress);
                                        actionExecutionDetails.setProperty("TOADDRESS", toAddress);
                                        actionExecutionDetails.setProperty("MESSAGE", mess);
                                        
					String returnVal = null;
                                        SmtpMailer mailer = null;
					try {
						 // A run without MAPPINGID is labelled "Test Email Action"; an initiatedBy
						 // entry in result overrides that label.
						 mailer = new SmtpMailer(fromAddress ,  toAddress,  ccAddress,  subject);
                                                if(actionExecution.getProperty("MAPPINGID")== null)
                                                {
                                                    mailer.setModule("Test Email Action");
                                                }
                                                if(result.get("initiatedBy") != null)
                                                {
                                                    mailer.setModule((String) result.get("initiatedBy"));
                                                }
                                                
                                                // executeMBeanOperationAction sets actionName;
                                                // otherwise the label is the name with the ID, such
                                                // as "Mail Admin [ 10000005 ]".
                                                String actionName = (String) result.get("actionName");
                                                if(actionName == null ){
                                                    actionName = result.get("name") + " [ "+actionID+" ]";
                                                }
                                                mailer.setModuleName(actionName);
						// With charts the images are sent inline and no attachments go out;
						// without charts the attachment overload is used only when files were
						// found.
						if(servergraph != null) {
                                                    returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,null,servergraph);
						}else {
                                                   
                                                   if(!fileList.isEmpty()){
                                                        returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,fileList,fileVsName,null);
                                                     }else{
                                                      	returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null);
                                                     }
						}
						
						// A null return from sendMessage means the mail was sent.
						if(returnVal == null) {
							result.put("success","true");//No I18N
                                                        actionExecutionDetails.setProperty("STATUS", "true");
							
							// A send through a server other than the primary raises a warning
							// notification; a send through the primary clears it.
							if(!mailer.getIsPrimaryServer()){
                                                // Sent through the secondary server, so raise a warning notification
								ActionsUtil.pushWarningMailServerNotification();
							} else {
								ActionsUtil.pushClearMailServerNotification();	
							}
							
						} else if(returnVal.contains("Mail Sent to Valid addresses ignoring Invalid addresses")){
                                                    result.put("success","true");
                                                    actionExecutionDetails.setProperty("STATUS", "true");
                                                    String invalidAddresses = "" ;
                                                    
                                                    int startIdx = returnVal.indexOf("[");
                                                    int endIdx = returnVal.indexOf("]");
                                                    if(startIdx != -1 && endIdx != -1 && endIdx > startIdx){
                                                         invalidAddresses =  returnVal.substring(startIdx + 1, endIdx);
                                                    }
                                                    AMLog.logActionInfo("MAIL : Mail sent to valid addresses. Invalid addresses ignored: "+invalidAddresses);
		
                                                    result.put("message",returnVal);
                                                    actionExecutionDetails.setProperty("STATUSMESSAGE",returnVal);
                                                    actionExecutionDetails.setProperty("invalidAddressList",invalidAddresses);
                                                }else{
                                                    result.put("success","false");
                                                    result.put("message",returnVal);
                                                    actionExecutionDetails.setProperty("STATUS", "false");
                                                    actionExecutionDetails.setProperty("STATUSMESSAGE", returnVal);
                                                }
                                        
					}catch (IOException ioex) {
                                                
						result.put("success","false");								
						result.put("message",ioex.getMessage());
                                                actionExecutionDetails.setProperty("STATUS", "false");
                                                actionExecutionDetails.put("STATUSMESSAGE", ioex.getMessage());
					} catch (MessagingException mex) {
                                           
						result.put("success","false");	
                                                actionExecutionDetails.setProperty("STATUS", "false");
						mex.printStackTrace();
						// The loop walks the chain of nested exceptions; each known kind
						// overwrites the message, so the last one in the chain decides what is
						// shown.
						Exception ex = mex;
						do {
							if (ex instanceof SendFailedException) {
								SendFailedException sfex = (SendFailedException)ex;
								Address[] invalid = sfex.getInvalidAddresses();
								if (invalid != null) {
									AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
									if (invalid != null) {
										for (int i = 0; i < invalid.length; i++) {
											AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
										}
									}
								}
								Address[] validUnsent = sfex.getValidUnsentAddresses();
								if (validUnsent != null) {
									AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
									if (validUnsent != null) {
										for (int i = 0; i < validUnsent.length; i++) {
											AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                                                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
										}
									}
								}
								Address[] validSent = sfex.getValidSentAddresses();
								if (validSent != null) {
									AMLog.logActionInfo("MAIL : Valid Sent Addresses");
									if (validSent != null) {
										for (int i = 0; i < validSent.length; i++) {
											AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
                                                                                         actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
										}
									}
								}
							}else if(ex instanceof AuthenticationFailedException){
								AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
								// Authentication failure, unknown host, refused connection and
								// unreachable server each also raise a critical mail-server
								// notification.
								ActionsUtil.pushCriticalMailServerNotification();
								
							}else if(ex instanceof UnknownHostException){
								AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
								ActionsUtil.pushCriticalMailServerNotification();
								
								
							}else if(ex instanceof ConnectException){
								AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
								result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                                                                 actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
								ActionsUtil.pushCriticalMailServerNotification();
								
							}else if(ex instanceof NoRouteToHostException || ex instanceof SocketException){
								AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
								ActionsUtil.pushCriticalMailServerNotification();
								
							}
						} while ((ex = ((MessagingException)ex).getNextException()) != null);
					}finally{
                                            // Runs on success and failure alike, so the temporary
                                            // debug files do not outlive the send attempt.
                                            for(int i=0;i<dbDebugTempFiles.size();i++)
                                            {
                                                String tempFilePath = dbDebugTempFiles.get(i);
                                                try{
                                                    File debugFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, tempFilePath,true);
                                                    if(!debugFile.delete()){
                                                        AMLog.logActionInfo("FAULT --> Unable to delete the temporary debug file : "+tempFilePath);
                                                    }
                                                }catch(Exception e){
                                                    AMLog.logActionInfo("FAULT --> Unable to delete the temporary debug file : "+tempFilePath+" : "+e.getMessage());
                                                }
                                            }
                                        }

					mailer.close();
				
			}else{
				AMLog.logActionInfo("Action not executed as it has invalid toAddress:"+toAddress);
				result.put("success","false");
				result.put("message","Action not executed as it has invalid toAddress");
			}
		}
		
	}catch(SQLException se){
		throw se;
	}catch(Exception e){
		throw e;
	}
 finally {
            AMConnectionPool.closeResultSet(res1);
        // HASATTACHMENT reflects the local list, which includes debug files found in the body.
        actionExecutionDetails.setProperty("HASATTACHMENT", String.valueOf(fileList != null && !fileList.isEmpty()));
            String toAddressValue = actionExecutionDetails.getProperty("TOADDRESS");
            // One execution record is written per recipient; with no TOADDRESS an empty list is
            // passed.
            String toAddresses[] = toAddressValue != null ? toAddressValue.split(",") : new String[0];
            List<Properties> actionDetails = new ArrayList<>();
            
            String invalidAddressStr = actionExecutionDetails.getProperty("invalidAddressList");
            Set<String> invalidAddressList = new HashSet<>();
            if (invalidAddressStr != null && !invalidAddressStr.isEmpty()) {
                // Trim and strip optional surrounding square brackets
                invalidAddressStr = invalidAddressStr.trim();
                // Brackets around the invalid list are stripped, and addresses are compared
                // trimmed and in lower case.
                if (invalidAddressStr.startsWith("[") && invalidAddressStr.endsWith("]")) {
                    invalidAddressStr = invalidAddressStr.substring(1, invalidAddressStr.length() - 1);
                }
                for (String invalidAddress : invalidAddressStr.split(",")) {
                    invalidAddressList.add(invalidAddress.trim().toLowerCase());
                }
            }
            // Example: TOADDRESS "ops1, OPS2" with invalid list "ops2" gives two records, the
            // second with STATUS false and the invalid-address message.
            for (int i = 0; i < toAddresses.length; i++) {
                actionDetails.add(new Properties(actionExecutionDetails));
                String trimmedAddress = toAddresses[i].trim();
                actionDetails.get(i).setProperty("TOADDRESS", trimmedAddress);
                if (!invalidAddressList.isEmpty() && invalidAddressList.contains(trimmedAddress.toLowerCase())) {
                    actionDetails.get(i).setProperty("STATUS", "false");
                    actionDetails.get(i).setProperty("STATUSMESSAGE", FormatUtil.getString("am.webclient.errormessage.invalidtoaddress"));
                }
            }
            ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
}
	return result;
    }


    /**
     * Sends one mail for several email actions; the first row gives sender, subject, body and
     * format, and each later row only adds its recipients.
     */
    public static Hashtable sendConsolidatedEMail(String actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException,Exception
    {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+actionID+")";
        //query for a resultset.   
        ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
        // These empty defaults are what the mailer receives when no row matches.
        String fromAddress="";
        String toAddress="";
        String subject="";
        int mailformat = 0;
        boolean appendmessage = false;
        String mess = "";
        String htmlMess = ""; 
        String ccAddress = "";
        if (res1.next()) {
            fromAddress = res1.getString("frmaddr");
            toAddress = res1.getString("toaddr");
            subject = res1.getString("subj");
            mailformat = res1.getInt("mailfmt");
            appendmessage = res1.getBoolean("appendmsg");
            mess = res1.getString("mess");
            htmlMess = res1.getString("mess");
        }
        // Example: three actions with recipients a, b and c give "a,b,c" as the recipient list.
        while (res1.next()) {
            toAddress = toAddress+","+res1.getString("toaddr");
        }
        if (shortMessage!=null) {
            if (appendmessage) {
                subject = subject+" - "+shortMessage;
            }
        }
        AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");
        if(appendmessage)
        {
            // The HTML body is built first because it reads mess while it still holds the
            // configured text; the next step overwrites mess with the merged plain body.
            if (htmlMessage != null) {
                htmlMess = FormatUtil.findReplace(htmlMessage,"~userinfo~",mess);
                htmlMess = FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
            }
            if (message != null) {
                mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
        }
        if ( result.get("replacevalues") != null)
        {
            mess = FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
            htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
            subject = FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
        }
        // Unlike sendEMail, this path writes no execution records, attaches no debug files and
        // raises no mail-server notifications.
        String returnVal               = null;
        SmtpMailer mailer       = null;
        try{
                mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
                if(servergraph != null)
                {
                    returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,null,servergraph); 
                }
                else
                {
                    returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,null);
                }
                if (returnVal==null) {
                    result.put("success","true");
                }
                else {
                    result.put("success","false");
                    result.put("message",returnVal);
                }
            }
            catch (IOException ioex) {
                result.put("success","false");
                result.put("message",ioex.getMessage());
            }
            catch (MessagingException mex) {
                result.put("success","false");
                mex.printStackTrace();
                Exception ex = mex;
                do {
                    if(ex instanceof SendFailedException) { 
                        SendFailedException  sfex   = (SendFailedException)ex; 
                        Address[]            invalid = sfex.getInvalidAddresses(); 
                        if (invalid != null) { 
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) { 
                                for (int i=0; i < invalid.length; i++) {  
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... "+invalid[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
                                }
                            } 
                        } 
                        Address[]  validUnsent  = sfex.getValidUnsentAddresses(); 
                        if (validUnsent != null) { 
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) { 
                                for (int i=0; i < validUnsent.length; i++) { 
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..."+validUnsent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N         
                                } 
                            } 
                        } 
                        Address[]  validSent    = sfex.getValidSentAddresses(); 
                        if (validSent != null) { 
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) { 
                                for (int i=0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..."+validSent[i]);
                                } 
                            } 
                        } 
                    } 
                    else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));        
                    }
                    else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));   
                    }
                    else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));                 
                    }
                    else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));   //NO I18N       
                    }
                } while ((ex = ((MessagingException) ex).getNextException( )) != null);  
            }
            finally{
                // The profile rows are closed here, after the send, because the result set was
                // opened before the try.
                AMConnectionPool.closeResultSet(res1);
               try{
                  if(mailer!=null)
                     mailer.close();
               }
               catch(Exception e){
                  e.printStackTrace();
               }
            }       
        return result;
    }
    
    /**
     * Sending SMS
     */
    
    private static Hashtable sendSMS(int actionID, String message, Hashtable result, Properties actionExecutionDetails) throws SQLException,Exception
    {
        // Sends an alert as a short message through a mail server, the SMS mail server being
        // chosen by global configuration.
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess, APPENDMESSAGE appendmsg from AM_SMSACTION where ID="+actionID;
        //query for a resultset.   
        ResultSet res2 = null;
        try{
            res2 = AMConnectionPool.executeQueryStmt(query);
            if(res2.next())
            {
                String fromAddress = res2.getString("frmaddr");
                String toAddress = res2.getString("toaddr");
                String msg = res2.getString("mess");
                // APPENDMESSAGE is stored as an int; 1 means append.
                boolean appendmessage = res2.getInt("appendmsg")==1?true:false;
                if(message!=null)
                {
                    if (appendmessage) {
                        // The configured text comes first and the alert text follows on a new
                        // line.
                        msg = msg+"\n"+message;
                    }
                }
                AMLog.logActionInfo("FAULT -->Sending SMS");
                String smsMailServerId =  DBUtil.getGlobalConfigValue("SMSMailServer");

            // Fall back to mail server id 1 when no SMS mail server is configured.
            if("".equals(smsMailServerId))
            {
                smsMailServerId = "1";
            }

            // Empty cc and subject; the server ID selects which configured mail server is used.
            SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "", Integer.parseInt(smsMailServerId), false);
                String returnVal = null;
                if ( result.get("replacevalues") != null)
                {
                    msg = FaultUtil.replaceAllDollarTags(msg, (HashMap)result.get("replacevalues"));
                }
                // Unescaping after tag filling turns entities such as &amp; into plain characters
                // for the message text.
                msg = StringEscapeUtils.unescapeHtml4(msg);
                actionExecutionDetails.setProperty("FROMADDRESS", fromAddress);
                actionExecutionDetails.setProperty("TOADDRESS", toAddress);
                actionExecutionDetails.setProperty("MESSAGE", msg);
                try {
                    // Null from sendSMSMessage means sent; any returned text is the failure
                    // reason.
                    returnVal = mailer.sendSMSMessage(msg,null,null);
                    if (returnVal==null) {
                        result.put("success","true");
                        actionExecutionDetails.setProperty("STATUS", "true");
                    } else {
                        result.put("success","false");
                        result.put("message",returnVal);
                        actionExecutionDetails.setProperty("STATUS", "false");
                        actionExecutionDetails.setProperty("STATUSMESSAGE", returnVal);
                    }
                } catch (IOException ioex) {
                    result.put("success","false");
                    result.put("message",ioex.getMessage());
                    actionExecutionDetails.setProperty("STATUS", "false");
                    actionExecutionDetails.setProperty("STATUSMESSAGE", ioex.getMessage());
                } catch (MessagingException mex) {
                    result.put("success","false");
                    actionExecutionDetails.setProperty("STATUS", "false");
                    mex.printStackTrace();
                    Exception ex = mex;
                    do {
                        if(ex instanceof SendFailedException) { 
                            SendFailedException  sfex   = (SendFailedException)ex; 
                            Address[]            invalid = sfex.getInvalidAddresses(); 
                            if (invalid != null) { 
                                AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                                if (invalid != null) { 
                                    for (int i=0; i < invalid.length; i++) {  
                                        AMLog.logActionInfo("MAIL : Invalid addresses are ... "+invalid[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid")+invalid[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailinvalid")+invalid[i]);
                                    }
                                } 
                            } 
                            Address[]  validUnsent  = sfex.getValidUnsentAddresses(); 
                            if (validUnsent != null) { 
                                AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                                if (validUnsent != null) { 
                                    for (int i=0; i < validUnsent.length; i++) { 
                                        AMLog.logActionInfo("MAIL Unsent Addresses are ..."+validUnsent[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                    } 
                                } 
                            } 
                            Address[]  validSent    = sfex.getValidSentAddresses(); 
                            if (validSent != null) { 
                                AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                                if (validSent != null) { 
                                    for (int i=0; i < validSent.length; i++) {
                                        AMLog.logActionInfo("MAIL : Valid Sent addresses are..."+validSent[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                    } 
                                } 
                            } 
                        } 
                        else if(ex instanceof AuthenticationFailedException) {
                            AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed")); 
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                        }
                        else if (ex instanceof UnknownHostException) {
                            AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));  
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                        }
                        else if(ex instanceof ConnectException) {
                            AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp")); 
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                        }
                        else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                            AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                        }
                    }while ((ex = ((MessagingException) ex).getNextException()) != null);
                }
                mailer.close();
            }
        }
        catch(Exception e)
        {
            // Errors outside the send, such as a failed query, are only printed, and result may
            // then lack a success entry.
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(res2);
            // One record per recipient in the comma separated list, written under the email
            // execution module.
            String tomailAddrs [] = actionExecutionDetails.getProperty("TOADDRESS").split(",");
            List<Properties> actionDetails = new ArrayList<Properties>();
            for(int i = 0 ; i < tomailAddrs.length; i++){
                actionDetails.add(new Properties(actionExecutionDetails));
                actionDetails.get(i).setProperty("TOADDRESS", tomailAddrs[i]);
            }
            ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        }
    return result;
    }
    
    /**
     * Collects existing debug HTML files named by links in a message: the message is split on the
     * file type, each piece that contains the path prefix is cut from that prefix, and the result
     * is joined with the suffix under the server root.
     */
    private static ArrayList<String> getAllDebugFileLink(String message, String debugInfoPath, String fileType) {
		ArrayList<String> filesList = new ArrayList<String>();
		try {
			// Example: "see /Debug-Info/Server/dump1.html now" splits into "see
			// /Debug-Info/Server/dump1" and " now", and the first piece gives the path
			// "/Debug-Info/Server/dump1".
			String[] messageArr = message.split(fileType);
			for (String eachItem : messageArr) {
				try {
					if (eachItem.contains(debugInfoPath)) {
						String path = eachItem.substring(eachItem.indexOf(debugInfoPath));
						if (path != null) {
							// On Windows the slashes become backslashes before URL decoding, so
							// %20 in a link becomes a space in the file name.
							if(System.getProperty("os.name").toLowerCase().contains("windows")){
	        					 path = path.replace("/","\\");
	        				}
							path = java.net.URLDecoder.decode(path, "UTF-8");
							File htmlFile = new File(System.getProperty("webnms.rootdir") + path + fileType);
							// A file is kept only if its canonical path starts with the canonical
							// DEBUG_INFO_FOLDER, it exists and it is not already listed; paths
							// that leave the folder through ".." are dropped.
							if ((htmlFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath())) && htmlFile.exists() && (!filesList.contains(htmlFile.getAbsolutePath()))) {
								filesList.add(htmlFile.getAbsolutePath());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesList;
	}
    
    /**
     * Writes the debug content behind each DebugInfo.do key in the message to a new HTML file and
     * returns the file paths; the caller deletes them after sending.
     */
    private static ArrayList<String> getAllDebugFileLinkFromDB(String message) {
        ArrayList<String> filesList = new ArrayList<String>();
        try {
            java.util.regex.Matcher matcher = DB_DEBUG_LINK_PATTERN.matcher(message);
            // A set keeps each key once, so the same link appearing twice yields one file.
            java.util.Set<Integer> debugKeys = new java.util.HashSet<>();
            while (matcher.find()) {
                debugKeys.add(Integer.parseInt(matcher.group(1)));
            }
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d-MM-yyyy-HH-mm-ss-SSS", java.util.Locale.getDefault());
            for (int debugKey : debugKeys) {
                try {
                    String[] contentWithType = DebugStorageFramework.getRenderedContentWithType(debugKey);
                    // Keys with no stored content are skipped with a log line.
                    if (contentWithType == null || contentWithType.length < 2 || contentWithType[0] == null) {
                        AMLog.logActionInfo("FAULT --> No debug info found in the database for the key : " + debugKey);
                        continue;
                    }
                    // The module type becomes a folder and name part; characters other than
                    // letters, digits, underscore and hyphen become underscores, so "SQL Server"
                    // gives "SQL_Server", and a missing type gives "Server".
                    String moduleType = contentWithType[1] != null && !contentWithType[1].isEmpty() ? contentWithType[1].replaceAll("[^a-zA-Z0-9_-]", "_") : "Server";
                    // The base name adds a timestamp down to milliseconds in the pattern set
                    // above.
                    String baseName = "DebugInfo_"+moduleType+"_" + sdf.format(new Date());
                    File htmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, moduleType + File.separator + baseName + ".html");
                    int sequence = 1;
                    // If the name is taken on disk or already in this list, a counter is added:
                    // "name-1.html", then "name-2.html" and so on.
                    while (filesList.contains(htmlFile.getAbsolutePath()) || htmlFile.exists()) {
                        htmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, moduleType + File.separator + baseName + "-" + sequence++ + ".html");
                    }
                    if (htmlFile.getParentFile() != null && !htmlFile.getParentFile().exists()) {
                        htmlFile.getParentFile().mkdirs();
                    }
                    // The content is written as UTF-8 bytes.
                    java.nio.file.Files.write(htmlFile.toPath(), contentWithType[0].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    filesList.add(htmlFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filesList;
    }
    
    /**
     * Runs a program action without a privilege condition or caller execution details.
     */
    private static Hashtable executeProgram(int actionID, Hashtable result) throws SQLException,Exception {
       return executeProgram(actionID, null, result, null);
	
    }


    // Runs an external program action: reads the action's command and target settings,
    // picks local or remote hosts, runs the command and records the outcome.
    private static Hashtable executeProgram(int actionID, String privilegeCondition, Hashtable result, Properties actionExecution) throws SQLException, Exception {
		// Unlike sendEMail, the caller's entries are copied in, so this object can be changed
		// freely and then recorded.
		Properties actionExecutionDetails = new Properties();
		if(actionExecution != null){
			actionExecutionDetails.putAll(actionExecution);
		}
		String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout," +
                "DIRTOEXECUTE dir,TYPE from AM_SERVERCMDACTION where ID ="+actionID;
		ResultSet res3=null;
		try
		{
			res3=AMConnectionPool.executeQueryStmt(query);
			// MESSAGE holds the RCA text from the tag map, or "-" when there is no tag map.
			actionExecutionDetails.setProperty("MESSAGE",(((HashMap)result.get("replacevalues")!=null)?(String)((HashMap)result.get("replacevalues")).get("RCAMESSAGE"):"-"));
			if(res3.next())
			{
				Properties hostProps = new Properties();
				// The stored command, and later the directory, are HTML-entity decoded before use.
				String cmd=Translate.decode(res3.getString("cmd"));
				result.put("command",cmd);
				// ABORTAFTER is read as text and parsed; it serves as the timeout of the local
				// process or the remote session.
				int timeout=Integer.parseInt(res3.getString("timeout"));
				int type=res3.getInt("TYPE");

				// The command text "Restart The Service" restarts the service named in the tags on
				// the host that owns the resource.
				if(cmd.equals("Restart The Service"))
				{
					ApplnDataCollectionAPI api= (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
					HashMap replacevalues=(HashMap) result.get("replacevalues");
					// servicename and resourceid are put in the tag map by the alert path only for
					// resources of type "Service".
					String serviceToRestart= (String)replacevalues.get("servicename");
					long resid=Long.parseLong((String)replacevalues.getOrDefault("resourceid", "0"));
					Long attributeID=Long.parseLong((String)replacevalues.getOrDefault("attributeID", "0"));

					ResultSet modetails=null;
					String ostype=null;
					Properties host1Props = null;
					WMIDataCollector datacol= new WMIDataCollector();
					HostDetails host=null;
					try {
						String MOQuery = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,"
								+ " AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject JOIN"
								+ " AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.PARENTID =AM_ManagedObject.RESOURCEID"
								+ " WHERE AM_PARENTCHILDMAPPER.CHILDID="+resid;
						// For resources kept in the secondary table the query is widened by a
						// union.
						if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resid)) {
							MOQuery=AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(MOQuery,false);
						}
						try {
							modetails=AMConnectionPool.executeQueryStmt(MOQuery);
							// Only the first parent row decides: a "linux" or "aix" parent with
							// attribute 731 restarts through HostUtil and returns at once, and any
							// other first parent ends the loop.
							while (modetails.next()) {
								ostype = modetails.getString("TYPE");
								if (("linux".equalsIgnoreCase(ostype) || "aix".equalsIgnoreCase(ostype))
										&& attributeID.longValue() == 731) {
									String resourceid = modetails.getString("RESOURCEID");
									String name = modetails.getString("RESOURCENAME");
									host = (HostDetails) api.getCollectData(name, "HOST");
									host1Props = host.getProperties();

									// The host monitor's resource properties are merged into the
									// host's own before the restart call, which receives the
									// resource ID, the properties, "restart" and the OS type.
									HashMap resourceProps = (HashMap) Reflect
											.on("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor")
											.call("getInstance").call("getResourceProperties", Integer.parseInt(resourceid), host).get();
									host1Props.putAll(resourceProps);
									Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("serverServiceActions", new String[]{String.valueOf(resid)}, host1Props, "restart", 731, resourceid, ostype, false);
									return result;
								}else {
									break;
								}
							}
						} finally {
							AMConnectionPool.closeResultSet(modetails);

						}
						// Otherwise the host comes from the RCA parent mapping; for a
						// VirtualMachine parent the display name stands in as resource name.
						MOQuery="SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE "
								+ "FROM AM_RCAMAPPER JOIN AM_ManagedObject ON AM_RCAMAPPER.PARENTRESOURCEID = "
								+ "AM_ManagedObject.RESOURCEID WHERE AM_RCAMAPPER.CHILDRESOURCEID="+resid;
						if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resid)) {
							MOQuery=AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(MOQuery,false);
						}
						modetails=AMConnectionPool.executeQueryStmt(MOQuery);
						if (modetails.next()) {
							String name=modetails.getString("RESOURCENAME");
							host=(HostDetails)api.getCollectData(name, "HOST");
							ostype=modetails.getString("TYPE");
							if("VirtualMachine".equals(ostype)) {
								host.setResourceName(host.getDisplayName());
							}
							Properties cmdProps=host.getProperties();
							hostProps=cmdProps;
							// User name and password are wrapped in double quotes before they are
							// passed to the script.
							hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
							hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");
						}
					}catch (Exception ee) {
						ee.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSet(modetails);

					}

					String sname=serviceToRestart;

					Hashtable commands= new Hashtable();
					Vector args= new Vector();
					args.add("Restart");
					commands.put(sname, sname);
					// The restart runs restart_service.vbs through WMIDataCollector, with
					// "Restart" as the argument and the service name as the command key.
					Hashtable cmdresult=datacol.executeCommands(host.getResourceName(),hostProps.getProperty("userName"),hostProps.getProperty("password"),commands,args,"restart_service.vbs");

					// Index 2 of the per-service result vector holds the return code as text; "0"
					// is success and "14" is logged as a disabled service.
					String outputofcommand=(String) ((Vector)cmdresult.get(sname)).get(2);
					if(!outputofcommand.equals("0"))
					{
						if(outputofcommand.equals("14"))
							AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
						else
							AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
					}
				}
					// sanitizeCmd runs on the stored command before tags are filled, while cmd
					// gets the tags without it; remote shells and the local run use the sanitized
					// form, and cmd is what gets recorded and what the PowerShell path receives.
					String sanitizedCmd=cmd;
					if(result.get("replacevalues")!=null){
						sanitizedCmd = ActionsUtil.sanitizeCmd(sanitizedCmd);
						sanitizedCmd= FaultUtil.replaceAllDollarTags(sanitizedCmd,(HashMap) result.get("replacevalues"));
						cmd= FaultUtil.replaceAllDollarTags(cmd,(HashMap) result.get("replacevalues"));
						sanitizedCmd=StringEscapeUtils.unescapeHtml4(sanitizedCmd);
						cmd= StringEscapeUtils.unescapeHtml4(cmd);
					}
					String localCmd = sanitizedCmd;
					// The escalation message is appended as one quoted argument; for the local
					// command its own double quotes are removed, so Disk "C" full becomes "Disk C
					// full".
					if (result.get("escalationmessage")!=null){
						String escalationMessage = (String) result.get("escalationmessage");
						cmd +=" \""+escalationMessage+"\"";
						localCmd +=" \""+escalationMessage.replace("\"", "")+"\"";
					}
					// Commands longer than size+1 keep their first size characters plus the last
					// one, so a closing quote added at the end survives; with size 10, a
					// 15-character command ending in a quote keeps 10 characters and that quote.
					int size = AMAutomaticPortChanger.getExeActionSize();
					if (cmd.length() > size + 1) {
						cmd = cmd.substring(0,size) + cmd.substring(cmd.length() - 1);
						sanitizedCmd = sanitizedCmd.substring(0,size) + sanitizedCmd.substring(sanitizedCmd.length() - 1);
						AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than "+ size + " characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to "+size+".");
					}
					if (localCmd.length() > size + 1) {
						localCmd = localCmd.substring(0,size) + localCmd.substring(localCmd.length() - 1);
					}
					// Without a stored directory the program runs in the server's working
					// directory.
					String dirToExec=System.getProperty("user.dir");
					if(!Translate.decode(res3.getString("dir")).trim().equals(""))
					{
					    dirToExec=Translate.decode(res3.getString("dir"));
					}

					ArrayList<Properties> remoteHostDetailList = new ArrayList();
					// The local host name keeps the server itself out of remote host lists through
					// a "not like name%" filter.
					String localhostaddr = InetAddress.getLocalHost().getHostName();
					PreparedStatement ps = null;
					// Type 1 picks the host named by the alert's HOSTNAME tag; if that tag is
					// missing or equals the local host name, no remote host is found and the
					// action ends with hostNotAvailable.
					if (type == 1) {
						String hostName = null;
						String monitorName = "";
						result.put("isRemote", "true");
						if (result.get("replacevalues") != null) {
							hostName = (String) ((HashMap) result.get("replacevalues")).get("HOSTNAME");
							monitorName = (String) ((HashMap) result.get("replacevalues")).get("MONITORNAME");
						}
						// Auto select in execute program action
						if (hostName != null && !hostName.equals(localhostaddr)) {
							StringBuffer hostQuery = new StringBuffer();
							hostQuery.append("SELECT mo.RESOURCENAME as HOSTNAME,hd.USERNAME,");
							hostQuery.append(DBQueryUtil.decode("hd.PASSWORD"));
							hostQuery.append(" as PASSWORD, hinfo.MODE,");
							hostQuery.append(DBQueryUtil.decodeToString("hinfo.SNMPCOMMUNITY"));
							hostQuery.append("AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT FROM HostDetails hd INNER JOIN AM_ManagedObject mo "
									+ "ON mo.RESOURCENAME = hd.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE mo.RESOURCENAME = ?");
							hostQuery.append(" and hd.RESOURCENAME not like ?");
							// On the admin server only resources below EnterpriseUtil.RANGE are
							// searched.
							if(EnterpriseUtil.isAdminServer)
							{
								hostQuery.append(" and mo.RESOURCEID < ?");
							}
							ps = AMConnectionPool.getPreparedStatement(hostQuery.toString());
							ps.setString(1,hostName);
							ps.setString(2,localhostaddr+"%");
							if(EnterpriseUtil.isAdminServer)
							{
								ps.setLong(3,EnterpriseUtil.RANGE);
							}
							remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
							// When the host is not a monitored host, the script host table is
							// searched by the same name.
							if(remoteHostDetailList.size()==0){
								ps = AMConnectionPool.getPreparedStatement(
										"SELECT HOSTNAME,USERNAME,"+ DBQueryUtil.decode("PASSWORD")
										+" as PASSWORD,MODE,MODE AS SNMPCOMMUNITY,PROMPT,PORT from AM_SCRIPTHOSTDETAILS where AM_SCRIPTHOSTDETAILS.HOSTNAME = ?");
								ps.setString(1, hostName);
								remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
							}
						}
						// Without a host, a failure record is written and result carries
						// hostNotAvailable, which makes executeAction skip the notification mail.
						if (remoteHostDetailList.size() == 0) {
							AMLog.logActionInfo("Action not executed for Auto-Select host as host not available for the action id : " + actionID + " and Monitor name is : " + monitorName);
							result.put("message", FormatUtil.getString("am.executeprogram.action.autoselect.nohost", new String[] { monitorName }));
							result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", hostName);
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
							return result;
						}
					}
					else if(type==2)  //Specific Host type handled
					{
						// privilegeCondition is added to the SQL text as is, right after a join
						// condition, so it must be a ready fragment beginning with a space and
						// AND; null means no restriction.
						if(privilegeCondition==null){
							privilegeCondition="";
						}
						result.put("isRemote", "true");
						ps = AMConnectionPool.getPreparedStatement(
								"SELECT shd.HOSTNAME,shd.USERNAME,"+ DBQueryUtil.decode("shd.PASSWORD")
								+" as PASSWORD,shd.MODE,shd.MODE AS SNMPCOMMUNITY,shd.PROMPT,shd.PORT from "
								+ " AM_ACTIONHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.ACTIONID = ? "
								+ "and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("h.PASSWORD")
								+" as PASSWORD,inf.MODE,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"AS SNMPCOMMUNITY, h.PROMPT,inf.TELNETPORT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf,"
								+ " AM_ACTIONHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and"
								+ " h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID"+privilegeCondition+" and smap.ACTIONID = ?");
						// Both halves of the union are filtered by the same action ID.
						ps.setLong(1,actionID);
						ps.setLong(2,actionID);
						remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
						if(remoteHostDetailList.size() == 0){
							AMLog.logActionInfo("Host not available for action id : " + actionID);
							result.put("message", FormatUtil.getString("am.executeprogram.action.host.notavailable"));
							result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", "hostNotAvailable");
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
							return result;
						}
					}
					else if(type==3)   // Monitor Groups type handled
					{
						// Type 3 runs on every monitored host inside the monitor groups associated
						// with the action, again excluding the local host.
						result.put("isRemote", "true");
						String tempQuery = "SELECT distinct(mo.RESOURCEID),mo.RESOURCENAME as HOSTNAME,hd.USERNAME,"+DBQueryUtil.decode("hd.PASSWORD")+" AS PASSWORD,hinfo.MODE,"
					             +DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT,aar.ID FROM "
					             + "AM_ACTION_ASSOCIATED_RESOURCES aar INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = aar.RESOURCEID "
					             + "INNER JOIN AM_ManagedObject mo ON  mo.RESOURCEID = pcm.CHILDID INNER JOIN HostDetails hd ON hd.RESOURCENAME"
					             + " = mo.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE aar.ID = ? and hd .RESOURCENAME not like ?";
					    ps = AMConnectionPool.getPreparedStatement(tempQuery);
                        ps.setLong(1, actionID);
                        ps.setString(2,localhostaddr+"%");
                        remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
                        if(remoteHostDetailList.size() == 0){
                        	AMLog.logActionInfo("Host not available for the selected Monitor Groups for action id : " + actionID);
                        	result.put("message", FormatUtil.getString("am.executeprogram.action.mg.nohost"));
                        	result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", "hostNotAvailable");
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
                        	return result;
                        }
					}
					// The remote prefix starts as "cmd /c ", becomes "sh " when the directory or
					// command holds a forward slash, and becomes empty when the command's first
					// word has no slash at all; so "restart.sh" gets no prefix, "/opt/app/run.sh
					// now" gets "sh ", and "C:\app\fix.bat" in "C:\app" gets "cmd /c ".
					String sc="sh ";
					if("true".equals(result.get("isRemote"))) {
						sc="cmd /c ";
						if((dirToExec!=null && dirToExec.indexOf("/")!=-1) || (cmd!=null && cmd.indexOf("/")!=-1)) {
							sc="sh ";
						}
						if(!shouldAppend(cmd)){
							sc="";
						}
						JsonArray successHostList = new JsonArray();
						JsonArray errorHostList = new JsonArray();
						JsonObject actionResult = null;
						String message = "";
						// result is shared across the host loop, so success and message are
						// rewritten per host and end up holding the last host's values; each host
						// also gets its own record and JSON entry.
						for(int i = 0; i < remoteHostDetailList.size(); i++){
							Hashtable output = executeRemoteAction(remoteHostDetailList.get(i), sc, cmd, sanitizedCmd, dirToExec, result, timeout);
							if(output.size() > 0)
							{
								// A non-zero status after the cd means the directory is missing; a
								// status after the command that does not start with "0" is the
								// program's own failure.
								if(output.get("echo $?") != null && !String.valueOf(output.get("echo $?")).equals("0")){
									AMLog.logActionInfo("Directory does not exist for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName"));
									result.put("success", "false");
									result.put("message",FormatUtil.getString("am.remotefile.execute.errorcode.402"));
								}else if(output.get("echo $?1") != null && !String.valueOf(output.get("echo $?1")).startsWith("0")){
									String errorMsg = FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1") + ". " + FormatUtil.getString("am.webclient.script.noscript") ;
									AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + errorMsg);
									result.put("success", "false");
									result.put("message",errorMsg);
								}else if(output.get("ErrorMsg") != null){
									result.put("success", "false");
									result.put("message", output.get("ErrorMsg"));
									AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + output.get("ErrorMsg"));
								}else if("200".equals(output.get("responseCode"))){
									result.put("success", "true");
									result.put("message",FormatUtil.getString("am.executeprogram.action.success.text"));
								}else{
									// Without any of those signals the run counts as success and
									// shows the captured exit status.
									result.put("success", "true");
									result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1"));
								}
								result.put("execprogramoutput", "");
							}else{
								result.put("success", "false");
								AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + result.get("message"));
							}
							actionResult = new JsonObject();
							// The host label is "address(user)" with backslashes doubled, so user
							// DOM\adm on srv1 gives "srv1(DOM\\adm)"; quotes in the message are
							// escaped the same way.
							actionResult.addProperty("HOSTNAME", remoteHostDetailList.get(i).getProperty("targetAddress")+"("+remoteHostDetailList.get(i).getProperty("userName").replace("\\", "\\\\")+")");
							message = (String) result.get("message");
							message = message.replace("\"", "\\\"");
							actionResult.addProperty("MESSAGE", message);
							Properties actionDetails=new Properties(actionExecutionDetails);
							if("true".equals(result.get("success"))){
								actionResult.addProperty("STATUS", FormatUtil.getString("Success"));
								actionDetails.setProperty("STATUS", "true");
								successHostList.add(actionResult);
							}else{
								actionResult.addProperty("STATUS", FormatUtil.getString("Failed"));
								actionDetails.setProperty("STATUS", "false");
								errorHostList.add(actionResult);
							}
							// Each host's record takes the shared details as defaults and adds its
							// own host, status, message, program and directory.
							actionDetails.setProperty("HOSTNAME", actionResult.get("HOSTNAME").getAsString());
							actionDetails.setProperty("STATUSMESSAGE", actionResult.get("MESSAGE").getAsString());
							actionDetails.setProperty("PROGRAM", cmd);
							actionDetails.setProperty("DIRECTORY", dirToExec);
							ActionsUtil.addTriggeredActionDetails(actionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
						}
						// The success and error lists hold one JSON object per host with HOSTNAME,
						// MESSAGE and STATUS.
						result.put("SUCCESSRESULTVALUE", successHostList);
						result.put("ERRORRESULTVALUE", errorHostList);
						return result;
					}
					// The local run uses the sanitized command with the quote-stripped escalation
					// message.
					cmd = localCmd;
					AMLog.logActionInfo("FAULT -->Executing command .."+sc+cmd+" from "+dirToExec);
							File directory= new File(dirToExec);
							// A missing directory ends the run with a failure record before any
							// process starts.
							if(!directory.exists())
							{
								result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
								actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
								actionExecutionDetails.setProperty("STATUS", "false");
								actionExecutionDetails.setProperty("PROGRAM", cmd);
								actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
								actionExecutionDetails.setProperty("HOSTNAME", "localhost");
								ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
								return result;
							}
							try{

								// On Windows the command is run through "cmd /c"; on other systems
								// the prefix is not used and the command is split and started
								// directly.
								if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
									sc="cmd /c ";
								String arg="";
								String cmd1="";
								// When the directory is the working directory, the first word is
								// treated as a script path under it: "bin/run.sh -x" in /opt/app
								// must exist as /opt/app/bin/run.sh and becomes
								// "/opt/app/bin/run.sh -x".
								if(dirToExec.trim().equals(System.getProperty("user.dir").trim()))
								{
									if(cmd.indexOf(" ") !=-1)
									{
										cmd1=cmd.substring(0,cmd.indexOf(" "));
										arg=cmd.substring(cmd.indexOf(" "));
										cmd=cmd1;
									}
									File f=new File(dirToExec+File.separator+cmd);
									AMLog.logActionInfo("the script path:"+dirToExec+File.separator+cmd);
									if(!f.exists()){
										result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
										actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
										actionExecutionDetails.setProperty("STATUS", "false");
										actionExecutionDetails.setProperty("PROGRAM", cmd);
										actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
										actionExecutionDetails.setProperty("HOSTNAME", "localhost");
										ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
										return result;
									}
									cmd=dirToExec+File.separator+cmd+arg;

								}

		                        String command = "";
		                        int exitCode = -1;

								actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
								actionExecutionDetails.setProperty("HOSTNAME", "localhost");

								if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
		               			{
									// A .bat command is split after "bat" into script and
									// arguments; a script path holding spaces is wrapped in
									// quotes, so C:\My Tools\fix.bat now becomes "C:\My
									// Tools\fix.bat" now, and then all backslashes are doubled.
									if (cmd.indexOf(".bat") != -1) {
										String cmdScr = cmd.substring(0, cmd.indexOf("bat") + 3);
										String cmdArgs = cmd.substring(cmd.indexOf("bat") + 3);
										cmd1 = "".equals(cmd1) ? cmdScr : cmd1;
										if (cmdScr.trim().indexOf(" ") != -1) {
											cmd1 = cmd1.trim().indexOf("\\") != -1 ? cmd1.replace("\"","\\\"") : cmd1;
											cmdScr = cmd1;
											cmd = cmdScr.trim().indexOf(" ") != -1 ? "\"" + cmdScr + "\"" + cmdArgs : cmdScr + cmdArgs;
										}else {
											cmd = cmdScr + cmdArgs;
										}
										cmd=cmd.replace("\\","\\\\");
									}
									command = sc + cmd;
									// The command is split at spaces outside quotes; the first
									// part is the executable and the rest are its arguments.
									String[] cmdArray = ActionsUtil.splitWithSpaceConsideringQuotes(command);
									AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+ command);

									Map.Entry<String, List<String>> commandParts = buildCommandParts(cmdArray);
									String commandPath = commandParts.getKey();
									List<String> commandArgs = commandParts.getValue();

									// ProcessBuilderUtil runs the process directly in the action
									// directory, without Runtime.exec, with the action's timeout,
									// keeping the full output.
									ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, commandArgs, null, timeout);
									pbu.setExecutionDirectory(directory);
									pbu.setDirectCommand(true);
									pbu.setDoNotUseRuntime(true);
									pbu.setPrintFullOutput(true);
									pbu.setHost(localhostaddr);
									pbu.setScript(cmd);
									actionExecutionDetails.setProperty("PROGRAM", command);

									AMLog.logActionInfo("AMActionExecuter.executeProgram :: executing command via ProcessBuilderUtil: " + commandPath + " with args: " + commandArgs);

									// A true return means the process ran to an exit code; only
									// exit code 0 counts as success.
									if (pbu.runProcess()) {

										exitCode = pbu.getExitValue();
										StringBuffer output = pbu.getOutputBuff();
										StringBuffer errors = pbu.getErrorBuff();

										if (exitCode == 0) {
											result.put("success", "true");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
											AMLog.logActionInfo("FAULT --> Action executed successfully");
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " "
													+ exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized", new String[]{cmd}));
											if (errors != null && errors.length() > 0) {
												AMLog.logActionInfo("Command error output: " + errors.toString());
											}
										}
										// Standard output is kept in execprogramoutput; error
										// output is only logged.
										result.put("execprogramoutput", (output != null ? output.toString() : ""));

									} else {
										String errorMsg = pbu.getErrorMsg();
										// A false return counts as a timeout when the error text
										// contains "Timeout"; anything else is a start failure
										// shown with that error text, or with a generic
										// unknown-error text when there is none.
										if (errorMsg != null && errorMsg.contains("Timeout")) {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[] { ""+ timeout }));
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[] { ""+ timeout }));
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.program.failed") + (errorMsg != null ? errorMsg : FormatUtil.getString("am.webclient.oauthprovider.api.unknownError")));
											AMLog.logActionInfo("FAULT --> Failed to execute command: " + errorMsg);
										}
										result.put("execprogramoutput", "");
									}
								}
								else
								{
									// On other systems the command text alone is split and
									// started, with the same result handling as the Windows
									// branch.
									command = cmd;
									String[] cmdArray = ActionsUtil.splitWithSpaceConsideringQuotes(command);
									AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+ command);

									Map.Entry<String, List<String>> commandParts = buildCommandParts(cmdArray);
									String commandPath = commandParts.getKey();
									List<String> commandArgs = commandParts.getValue();

									ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, commandArgs, null, timeout);
									pbu.setExecutionDirectory(directory);
									pbu.setDirectCommand(true);
									pbu.setDoNotUseRuntime(true);
									pbu.setPrintFullOutput(true);
									pbu.setHost(localhostaddr);
									pbu.setScript(cmd);
									actionExecutionDetails.setProperty("PROGRAM", cmd);

									AMLog.logActionInfo("AMActionExecuter.executeProgram :: executing command via ProcessBuilderUtil: " + commandPath + " with args: " + commandArgs);

									if (pbu.runProcess()) {
										exitCode = pbu.getExitValue();
										StringBuffer output = pbu.getOutputBuff();
										StringBuffer errors = pbu.getErrorBuff();

										if (exitCode == 0) {
											result.put("success", "true");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
											AMLog.logActionInfo("FAULT --> Action executed successfully");
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " "+ exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));

											if (errors != null && errors.length() > 0) {
												AMLog.logActionInfo("Command error output: " + errors.toString());
											}
										}

										result.put("execprogramoutput", (output != null ? output.toString() : ""));

									} else {
										String errorMsg = pbu.getErrorMsg();
										if (errorMsg != null && errorMsg.contains("Timeout")) {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout+""}));
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout+""}));
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.program.failed") + (errorMsg != null ? errorMsg : FormatUtil.getString("am.webclient.oauthprovider.api.unknownError")));
											AMLog.logActionInfo("FAULT --> Failed to execute command: " + errorMsg);
										}
										result.put("execprogramoutput", "");
									}
								}
							}catch(Exception exc)
							{
								// Any exception while preparing or running the process is reported
								// with the generic local-exception text.
								result.put("success","false");
								result.put("message",FormatUtil.getString("am.webclient.execaction.localexception.text"));
								AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
								exc.printStackTrace();
							}
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(res3);
		}
		// Local runs end here with one record holding the final status and message; the remote and
		// no-host paths returned earlier with their own records.
		actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
		actionExecutionDetails.setProperty("STATUS", (String) result.get("success"));
		ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
        return result;
    }

    /**
     * Returns false when the first space-separated word has neither a forward slash nor a
     * backslash, so "ls -l" gives false and "scripts/a.sh x" gives true; a null or blank command
     * gives true.
     */
    public static boolean shouldAppend(String cmd){
        boolean toreturn = true;
        
        int temp = 1;
        if(cmd != null){
            StringTokenizer token = new StringTokenizer(cmd, " ");
            String first = null;
            while(token.hasMoreTokens()) {
                if(temp == 1){
                    first = token.nextToken();
                    if(first != null){
                        if(first.indexOf("/") != -1 || first.indexOf("\\") != -1){
                            toreturn = true;
                        }else {
                            toreturn = false;
                            break;
                        }
                        
                    }
                    break;
                }
                temp++;
            }
            
        }
        return toreturn;
    }
    
    /**
     * Splits a token array into executable and argument list; an empty array gives "" and an empty
     * list, and ["cmd", "/c", "x.bat"] gives "cmd" and ["/c", "x.bat"].
     */
    private static Map.Entry<String, List<String>> buildCommandParts(final String[] cmdArray) {
        String commandPath = cmdArray.length > 0 ? cmdArray[0] : "";
        // The sublist is copied into a new ArrayList so the result does not stay tied to the
        // array.
        List<String> commandArgs = cmdArray.length > 1 ? new ArrayList<>(Arrays.asList(cmdArray).subList(1, cmdArray.length)) : new ArrayList<>();
        return new AbstractMap.SimpleEntry<>(commandPath, commandArgs);
    }
    
    /**
     * Turns host rows into the Properties a CLI or WMI session expects; it closes both the result
     * set and the statement, so each call needs a fresh PreparedStatement.
     */
    private static ArrayList getRemoteHostDetailList(PreparedStatement hostDetailsPs, int actionID) throws Exception {
        ArrayList<Properties> hostList = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQuery(hostDetailsPs);
            while(rs.next()) {
                Properties hostProps = new Properties();
                hostProps.setProperty("targetAddress", rs.getString("HOSTNAME"));
                hostProps.setProperty("userName", rs.getString("USERNAME"));
                // The password passes through decodeSplCharacters and the prompt is entity
                // decoded; port and mode come straight from the row.
                hostProps.setProperty("password", FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));
                hostProps.setProperty("prompt", Translate.decode(rs.getString("PROMPT")));
                hostProps.setProperty("port", rs.getString("PORT"));
                hostProps.setProperty("MODE", rs.getString("MODE"));
                // Login and password prompts are both matched on ":".
                hostProps.setProperty("loginPrompt", ":");
                hostProps.setProperty("passwordPrompt", ":");
                hostProps.setProperty("debug", "true");
                hostProps.setProperty("actionId", String.valueOf(actionID));
                // The value "keyBasedAuth" in the SNMPCOMMUNITY column marks key login, which
                // switches MODE to SSH_KEY.
                if("keyBasedAuth".equals(rs.getString("SNMPCOMMUNITY"))) {
                    hostProps.setProperty("MODE", "SSH_KEY");
                }
                hostList.add(hostProps);
            }
        } catch(Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, hostDetailsPs);
        }
        return hostList;
    }
    
    /**
     * Runs the same text as both the recorded and the executed command.
     */
    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout ) {
        return executeRemoteAction(hostProps,sc,cmd,cmd,dirToExec,result,timeout);
    }
    /**
     * Runs one command on one remote host. WMI hosts go through a PowerShell script; other modes
     * open a CLI session and send a cd, the command and two status echoes. The returned table is
     * empty when no session could be opened.
     */
    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd,String sanitizedCMD, String dirToExec, Hashtable result, int timeout ) {
        Hashtable output = new Hashtable();
        
        String cmdPrompt = "$";
        
        // The stored prompt, entity decoded, replaces the "$" default.
        cmdPrompt = Translate.decode(hostProps.getProperty("prompt"));
        String monitoringmode = hostProps.getProperty("MODE");
        if(monitoringmode != null && monitoringmode.equals("WMI")){ 
            // The PowerShell helper expects the host fields under capitalized keys, so they are
            // copied.
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));
            hostProps.setProperty("Password", hostProps.getProperty("password"));
            // Backslashes in the directory are doubled before it is passed as a PowerShell
            // argument.
            dirToExec = dirToExec.replace("\\", "\\\\");
            StringBuffer psArgs = new StringBuffer();
            // The WMI path passes cmd, not the sanitized command.
            psArgs = gettingPowershellArguments(psArgs, cmd.trim(), dirToExec.trim(), timeout);
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1", false, psArgs.toString(), null, timeout);
            // The response starts with a code before the first "-": "200" is success, 400 to 403
            // map to localized texts (400 adds a troubleshooting link), and anything else is
            // reported as "404" with the raw first part as message.
            StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
            String errorCode = stringTokenizer.nextToken();
            if(errorCode.equals("200")){
                output.put("Success","Success");
                output.put("responseCode",errorCode);
            }else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")){
                output.put("responseCode",errorCode);
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode); 
                if(errorCode.equals("400")){
                    output.put("ErrorMsg",errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link"));
                }else{
                    output.put("ErrorMsg",errorMessage);
                }            
            }else{
                 output.put("responseCode","404");
                 output.put("ErrorMsg", errorCode + " "+FormatUtil.getString("am.remotefile.troubleshooting.link"));
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+ hostProps.getProperty("actionId")+" is : "+response);
            return output;
        }
        // Key login is sent as SSH with the private key stored for this action and host, and with
        // canonical host names turned off.
        if(monitoringmode!=null && monitoringmode.equals("SSH_KEY")) {
            String actionIdStr = null;
            String targetAddress = null;
            monitoringmode="SSH";
            hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            hostProps.setProperty("useCanonicalHostname", "false");
            actionIdStr = hostProps.getProperty("actionId");
            long actionId = Long.parseLong(actionIdStr);
            targetAddress = hostProps.getProperty("targetAddress");
            hostProps.setProperty("privateKey", SSHKeyHandlerUtil.getSSHKeyForActionHost(actionId,targetAddress));
            hostProps.setProperty("MODE", "SSH");
        }
        try {
        
            // The script list sends the prompt, a cd to the quoted directory, a status echo, the
            // prefixed command and a second status echo, in that order.
            ArrayList ht = new ArrayList();
            ht.add(cmdPrompt);
            ht.add("cd " + quoteShellArgument(dirToExec));
            ht.add("echo $?");
            ht.add(sc+" "+sanitizedCMD);
            ht.add("echo $?");
            
            CLISession sess = null;
            CLITelnetHandler cliTelnetHandler = null;
            try {
                cliTelnetHandler = CLITelnetHandler.getInstance();
                sess = cliTelnetHandler.getCLISession(hostProps);
            } catch(Exception exc) {
                exc.printStackTrace();
                // Login failures are split into a wrong passphrase and bad credentials or prompt,
                // and "Unable to connect:" means a wrong host name; each returns the empty table.
                if(exc instanceof LoginException) {
                    String message = exc.getMessage();
                    if((message != null && ((message.indexOf("Invalid passphrase") != -1) || (message.indexOf("Assertion failed, next byte value") != -1)))){
                    	result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
                        return output;
                    }
                    result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                    return output;
                } else if(exc.getMessage() != null && exc.getMessage().indexOf("Unable to connect:")!=-1) {
                    result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
                    return output;
                }
            }
            
            output = cliTelnetHandler.getCommandOutputforScript(sess, ht, timeout,"action",false);

            // Each status entry is cut to its first line and trimmed, so "0\nuser@srv$" becomes
            // "0".
            if(output.get("echo $?") != null) {
                StringTokenizer st = new StringTokenizer((String)output.get("echo $?"), "\n");
                if(st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?", token);
                }
            }
            if(output.get("echo $?1") != null) {
                StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"), "\n");
                if(st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?1", token);
                }
            }
            // serversite marks the output as coming from a remote run.
            output.put("serversite","remote");
            
            // The session is closed through the handler under the "Default" key.
            if(sess != null) {
                cliTelnetHandler.close(sess, "Default");
            }

            
        }catch(Exception e){ e.printStackTrace(); }
        
        return output;
    }

    /**
     * Reads a file on a remote host; only WMI mode does any work, and other modes, or null host
     * properties, return an empty table.
     */
    public static Hashtable getRemoteFileContent(Properties hostProps, Hashtable result, String filePath, int timeout) {
    	Hashtable output = new Hashtable();    
    	String cmdPrompt = "$";
    	String monitoringMode="";
        if(hostProps !=null){
        	cmdPrompt = hostProps.getProperty("prompt") != null ? Translate.decode(hostProps.getProperty("prompt")) : cmdPrompt;
        	monitoringMode = hostProps.getProperty("MODE") != null ? hostProps.getProperty("MODE") : monitoringMode;
        }
    	if(monitoringMode != null && monitoringMode.equals("WMI")){ 
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));
            hostProps.setProperty("Password", hostProps.getProperty("password"));
            StringBuffer psArgs = new StringBuffer();
            // The arguments are the escaped path and the escaped timeout, separated by a no-break
            // space.
            psArgs.append(WMIUtil.escapePSArgs(filePath));
            psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileContentRead.ps1", false, psArgs.toString(), null, timeout);
            // The response uses "_DEL_" between code and file text, so "200_DEL_line1" gives
            // scriptoutput "line1".
            String responseVal[] = response.split("_DEL_");
            String errorCode = responseVal[0];
            if(errorCode.equals("200")){
            	output.put("Success","Success");
            	output.put("responseCode",errorCode);
            	output.put("scriptoutput",responseVal[1]);
            	output.put("mode","Powershell");
            }else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")){
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode);
                output.put("responseCode",errorCode);
                if(errorCode.equals("400")){
                    output.put("ErrorMsg",errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link"));
                }else{
                    output.put("ErrorMsg",errorMessage);
                }            
            }else{
                 output.put("responseCode","404");
                 output.put("ErrorMsg", errorCode + " "+FormatUtil.getString("am.remotefile.troubleshooting.link"));
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+ hostProps.getProperty("actionId")+" is : " + response);
        } 
    	return output;
    }
    
    /**
     * Wraps a value in single quotes for a POSIX shell, turning each embedded quote into '\'' so
     * "/opt/it's" gives '/opt/it'\''s'; null gives null.
     */
    private static String quoteShellArgument(String value) {
        if(value == null) {
            return null;
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    // Splits the command at unquoted spaces; the directory and timeout follow the first argument
    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd, String dirToExec, int timeout){
        // Arguments are joined with no-break spaces, the quote marks themselves are dropped, and
        // each argument is escaped with WMIUtil.escapePSArgs.
        StringBuffer forArgs = new StringBuffer();
        int count = 0;
        boolean isDirectoryAndTimeoutAdded = false;
        for(int i=0; i< cmd.length(); i++){
            // Example: run.ps1 "a b" c with directory D and timeout 60 gives run.ps1, D, 60, then
            // "a b" as one argument, then c.
            if(cmd.charAt(i) == ' ' && ((count%2)==0 || count==0)){
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs = new StringBuffer();
                if(!isDirectoryAndTimeoutAdded){
                	psArgs.append('\u00a0');
                    psArgs.append(WMIUtil.escapePSArgs(dirToExec));
                    psArgs.append('\u00a0');
                    psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                    isDirectoryAndTimeoutAdded = true;
                }
                psArgs.append('\u00a0');
            }
            else if(cmd.charAt(i) == '\"'){
                count++;
            }else{
                forArgs.append(cmd.charAt(i));
            } 
        }
        psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
        // A command of one word gets the directory and timeout after it here.
        if(!isDirectoryAndTimeoutAdded){
        	psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(dirToExec));
            psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
        }
        return psArgs;
    }
    /**
     * Adds an OID and a value for each numbered tag $1 to $7 among the given words, in word order;
     * other words add nothing, and with trapBool false every value is "-".
     */
    private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool) {
        HashMap trapMap = new HashMap();
        // oidStr starts with a comma because it is appended to the action's OBJECTID when the OID
        // list is built.
        String oidStr = "";
    	if(trapBool) {
	        for (int i = 0; i < tagM.length; i ++) {
	            if (tagM[i].equals("$1")) {
	                oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.2";
	                // $1 to $7 stand for monitor name, monitor type, host name, attribute,
	                // severity, date and RCA message, in that order; missing values become "-".
	                trapArry.add((String)resultValues.get("MONITORNAME")!=null ? (String)resultValues.get("MONITORNAME"): "-" );
				}
	            if (tagM[i].equals("$2")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.3";
	            	trapArry.add((String)resultValues.get("MONITORTYPE")!=null ? (String)resultValues.get("MONITORTYPE"): "-" );
	            }
	            if (tagM[i].equals("$3")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.4";
	            	trapArry.add((String)resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"): "-" );
	            }
	            if (tagM[i].equals("$4")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.5";
	            	trapArry.add((String)resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"): "-" );
	            }
	            if (tagM[i].equals("$5")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.6";
	            	trapArry.add((String)resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"): "-" );
	            }
	            if (tagM[i].equals("$6")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.7";
	            	trapArry.add((String)resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"): "-" );
	            }
	            if (tagM[i].equals("$7")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.8";
	            	trapArry.add((String)resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"): "-" );
	            }
	        }
    	} else {
    		for (int i = 0; i < tagM.length; i ++) {
	            if (tagM[i].equals("$1")) {
	                oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.2";
	                trapArry.add("-");
				}
	            if (tagM[i].equals("$2")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.3";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$3")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.4";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$4")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.5";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$5")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.6";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$6")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.7";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$7")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.8";
	            	trapArry.add("-");
	            }
	        }
    	}
        // The same list object is returned under "trapArry", with the new values after the ones it
        // held on entry.
        trapMap.put("trapArry", trapArry);
        trapMap.put("oidStr", oidStr);
        return trapMap;
   }


/*
 * Responsible for invocation of various actions like sending notifications
 * as messages, emails or sending trap
 */

    /**
     * make TRAP Request to v1 common receivers coming under selected action
     * @param actionID ID for the action in DB of Application Manager
     * @param result containing the replacement values and other things
     */
    public static Hashtable sendV1Trap(int actionID, Hashtable result) throws SQLException,
	Exception{
	// The agent address defaults to this server's host name and is replaced by the alert's
	// HOSTNAME tag when present.
	String agentHost = InetAddress.getLocalHost().getHostName();
	long agentuptime = 0;
	try {
	    // The server start time is read reflectively from a static field; on failure it stays 0
	    // and the uptime is counted from the epoch.
	    Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
	    agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
	} catch (Exception e) {
	    AMLog.logActionInfo("Error is getting system start up time");
	    e.printStackTrace();
	}
	// Uptime is sent in hundredths of a second: five minutes, 300000 ms, becomes 30000.
	long upTime = (System.currentTimeMillis() - agentuptime) / 10;
	// Columns by position: 1 host, 2 port, 3 community, 4 generic type, 5 specific type, 6
	// enterprise, 7 MIB name, 8 varbinds, 9 object ID, 10 message format.
	String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;
	ResultSet res4 = null;
	try {
	    res4 = AMConnectionPool.executeQueryStmt(query);
	    if(res4.next()){
            TrapSender trapSender = new TrapSender();
            AMLog.logActionInfo("FAULT --> v1Trap action");
            int messageFormat = res4.getInt(10);
            String[] arr = null;
            ArrayList trapArry = new ArrayList();
            HashMap resultValues = (HashMap)result.get("replacevalues");
            // The configured VARBINDS text, split at commas, gives the first values, which pair
            // with OBJECTID at the head of the OID list.
            trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
            String tagString = res4.getString(8);
            String oidStr ="";
            String[] tagM = tagString.split(" ");
            int count = 7;
            boolean tagBoolean = false;
            if(resultValues!=null && resultValues.get("HOSTNAME")!=null){
                	agentHost = (String)resultValues.get("HOSTNAME");
            }
            // Numbered-tag mode is used when VARBINDS starts with "$" but not with one of the
            // named tags listed here, for example "$1 $5".
            if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
            	tagBoolean = true;
                	count = tagM.length;
            }
           
		if(result!=null && result.get("replacevalues")!=null){
			if(tagBoolean){
				HashMap trapMap = new HashMap();
				trapMap = createTrapArray(tagM, trapArry, resultValues,true);
				trapArry = (ArrayList)trapMap.get("trapArry");
				oidStr = (String)trapMap.get("oidStr");
			}
			else{
				// Without numbered tags all seven fixed OIDs are sent, each with its tag value or
				// "-".
				oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add(((String)resultValues.get("MONITORNAME")!=null)? (String)resultValues.get("MONITORNAME"):"-");//MONITORNAME
				trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)? (String)resultValues.get("MONITORTYPE"):"-" );//MONITORTYPE
				trapArry.add(((String)resultValues.get("HOSTNAME")!=null)? (String)resultValues.get("HOSTNAME"):"-" );//HOST
				trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)? (String)resultValues.get("ATTRIBUTE"):"-" );//ATTRIBUTE
				trapArry.add(((String)resultValues.get("SEVERITY")!=null)? (String)resultValues.get("SEVERITY"):"-" );	 //SEVERITY
				trapArry.add(((String)resultValues.get("DATE")!=null)? (String)resultValues.get("DATE"):"-" );//DATE
				trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)? (String)resultValues.get("RCAMESSAGE"):"-" );//RCAMESSAGE
			}       
			// Every value then has its dollar tags filled; with message format 1, <br> becomes a
			// newline and other HTML tags are removed.
			arr = (String[]) trapArry.toArray(new String[0]);
 		for(int i = 0;i< arr.length;i++){
		arr[i] = FaultUtil.replaceAllDollarTags(arr[i],(HashMap) result.get("replacevalues"));
		if(messageFormat == 1){
		  arr[i] = FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
		  arr[i] = FormatUtil.findAndReplaceHTMLTags(arr[i]);
		  }
		}
 	}   
		else{
			// Without a tag map the same layout is kept with "-" for every value.
			if(tagBoolean){
				HashMap trapMap = new HashMap();
				trapMap = createTrapArray(tagM, trapArry, resultValues,false);
				trapArry = (ArrayList)trapMap.get("trapArry");
				oidStr = (String)trapMap.get("oidStr");
			}
			else {
				oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				for(int i=0;i<7;i++){
					trapArry.add("-");
				}
		
			}                      
			arr = (String[]) trapArry.toArray(new String[0]);
        }
        
	// Action ID -1 sends the global trap: its values come from the GTrap keys of result, its first
	// value is a localized default text naming the product, and eight fixed OIDs are used.
	if (actionID == -1) {
	    try{
				String temp = (String) result.get("messageGTrap");
				String monitorType = (String) result.get("typeGTrap");
				String hostName = (String) result.get("HOSTNAME");
				// URL monitors use hostGTrap as host; a null or "null" host becomes "-".
				if (monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")) {
	    			    hostName = (String) result.get("hostGTrap");
	    			}
				if (hostName == null || hostName.equalsIgnoreCase("null")) {
	    			    hostName = "-";
	    			}
	    
				ArrayList globalArry = new ArrayList();
				if(OEMUtil.getOEMString("isRebranded")!= null && OEMUtil.getOEMString("isRebranded").equals("true")){
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
				}else{
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("product.name")}));
				}
				String s1 = (String) result.get("MONITORNAME");
				if(s1 != null)
				{
					globalArry.add(s1);
				}else
				{
	                globalArry.add((String) result.get("monNameGTrap"));
				}
				globalArry.add((String) result.get("typeGTrap"));
				globalArry.add(hostName);	// hostname or url name
				globalArry.add((String) result.get("attributedispGTrap"));
				globalArry.add((String) result.get("severityGTrap"));
				globalArry.add((String) result.get("alertTimeGTrap")); // Alert raised time
				globalArry.add((String) result.get("messageGTrap")); // ACTION'S MESSAGE
	
				String[] globalStArr = (String[]) globalArry.toArray(new String[0]);
	    
				// The global trap is sent only when messageGTrap is set.
				if(temp != null) {
				    boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),
				    "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
				    getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
				    res4.getString(6), agentHost, res4.getString(4),res4.getString(5), upTime,globalStArr);
				    AMLog.logActionInfo("GlobalV1Trap-->success" + globalArry);
				    result.put("success",""+status);
				}
			}catch(Exception ex){
			    ex.printStackTrace();
			}
	} else if (actionID != -1) {
	    // A configured trap sends OBJECTID plus oidStr as OIDs with the values built above;
	    // success holds the sender's boolean as text.
	    boolean status = trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),
	    "./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
	    getArray(res4.getString(9)+oidStr),
	    res4.getString(6), agentHost, res4.getString(4),res4.getString(5), upTime,arr);
	    AMLog.logActionInfo("SNMPV1Trap-->success" + trapArry);
		result.put("success", ""+status);
	}
	}
	}
		catch(Exception ex){
	    // Errors are printed and result is returned as it stands, without a success entry unless
	    // the send already set one.
	    ex.printStackTrace();
	    return result;
		}
		finally {
	    AMConnectionPool.closeResultSet(res4);
		}
	return result;
    }
     
	
    /**
     * make TRAP Request to v2c common receivers coming under selected action
     * @param actionID ID for the action in DB of Application Manager
     * @param result containing the replacement values and other things
     */	
    public static Hashtable sendV2Trap(int actionID, Hashtable result) throws SQLException,
	Exception{
	// The uptime sent with v2c and v3 traps is a fixed 10000.
	long upTime = 10000;
	// Columns by position: 1 host, 2 port, 3 community, 4 trap OID, 5 MIB name, 6 varbinds, 7
	// object ID, 8 message format.
	String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="+actionID;
	ResultSet res5 = null;
	// Unlike sendV1Trap there is no catch here, so query and send errors reach the caller after
	// the result set is closed.
	try {
	    res5 = AMConnectionPool.executeQueryStmt(query);
	    if(res5.next()){
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v2Trap action");
			res5.getString(6);
			int messageFormat = res5.getInt(8);
			String[] v2arr = null;
			HashMap resultValues = (HashMap)result.get("replacevalues");
			ArrayList trapArry = new ArrayList();
			trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
			String tagString = res5.getString(6);
			String oidStr ="";
            String[] tagM = tagString.split(" ");
            int count = 7;
            boolean tagBoolean = false;
            // Numbered-tag detection and value building follow sendV1Trap; only the column
            // positions differ.
            if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
            	tagBoolean = true;
                count = tagM.length;
            }
            
			if(result!=null && result.get("replacevalues")!=null){
				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues,true);
					trapArry = (ArrayList)trapMap.get("trapArry");
					oidStr = (String)trapMap.get("oidStr");
				}
				else{
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add(((String)resultValues.get("MONITORNAME")!=null)? (String)resultValues.get("MONITORNAME"):"-");//MONITORNAME
					trapArry.add(((String)resultValues.get("MONITORTYPE")!=null)? (String)resultValues.get("MONITORTYPE"):"-" );//MONITORTYPE
					trapArry.add(((String)resultValues.get("HOSTNAME")!=null)? (String)resultValues.get("HOSTNAME"):"-" );//HOST
					trapArry.add(((String)resultValues.get("ATTRIBUTE")!=null)? (String)resultValues.get("ATTRIBUTE"):"-" );//ATTRIBUTE
					trapArry.add(((String)resultValues.get("SEVERITY")!=null)? (String)resultValues.get("SEVERITY"):"-" );	 //SEVERITY
					trapArry.add(((String)resultValues.get("DATE")!=null)? (String)resultValues.get("DATE"):"-" );//DATE
					trapArry.add(((String)resultValues.get("RCAMESSAGE")!=null)? (String)resultValues.get("RCAMESSAGE"):"-" );//RCAMESSAGE
				}
				
			   v2arr = (String[]) trapArry.toArray(new String[0]);
			   for(int j = 0;j<v2arr.length;j++) { 
			   v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap) result.get("replacevalues"));
			   if(messageFormat == 1){
			   v2arr[j] = FormatUtil.findAndReplaceAll(v2arr[j], "<br>", "\n");
			   v2arr[j] = FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
			   }
			   }
		   }
			else{
				if(tagBoolean){
					HashMap trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, false);
					trapArry = (ArrayList)trapMap.get("trapArry");
					oidStr = (String)trapMap.get("oidStr");
				}
				else{ 
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for(int i=0;i<7;i++){
						trapArry.add("-");
					}
				}
				v2arr = (String[]) trapArry.toArray(new String[0]);
			
		}
		// The global trap for ID -1 uses the same fixed eight OIDs and result keys as in
		// sendV1Trap.
		if (actionID == -1) {
	    try{
		
				String temp = (String) result.get("messageGTrap");
				String monitorType = (String) result.get("typeGTrap");
				String hostName = (String) result.get("HOSTNAME");
				if (monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")) {
	    			    hostName = (String) result.get("hostGTrap");
	    			}
				if (hostName == null || hostName.equalsIgnoreCase("null")) {
	    			    hostName = "-";
	    			}
				ArrayList globalArry = new ArrayList();
				if(OEMUtil.getOEMString("isRebranded")!= null && OEMUtil.getOEMString("isRebranded").equals("true")){
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("rebrand.product.name")}));
				}else{
					globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] {OEMUtil.getOEMString("product.name")}));
				}
				String s1 = (String) result.get("MONITORNAME");
				if(s1 != null)
				{
					globalArry.add(s1);
				}else
				{
				
				globalArry.add((String) result.get("monNameGTrap"));
				}
				globalArry.add((String) result.get("typeGTrap"));
				globalArry.add(hostName);	// hostname or url name
				globalArry.add((String) result.get("attributedispGTrap"));
				globalArry.add((String) result.get("severityGTrap"));
				globalArry.add((String) result.get("alertTimeGTrap")); // Alert raised time (alertTimeGTrap)
				globalArry.add((String) result.get("messageGTrap")); // ACTION'S MESSAGE
	
				String[] globalStArr = (String[]) globalArry.toArray(new String[0]);
	    	
				if(temp != null) {
				    boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2),
					res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
					getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
					upTime, res5.getString(4), globalStArr);
				    AMLog.logActionInfo("GlobalV2cTrap-->success" + globalArry);
					result.put("success", ""+status);
				}
	    }catch(Exception ex){
		ex.printStackTrace();
		
	   }
	} else if (actionID != -1) {
		// v2c traps carry the trap OID from column 4 instead of generic and specific types.
		boolean status = trapSender.sendV2CTrap(res5.getString(1), res5.getInt(2),
		res5.getString(3), "./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
		getArray(res5.getString(7)+ oidStr),
		upTime, res5.getString(4), v2arr);
		AMLog.logActionInfo("SNMPV2CTrap-->success" + trapArry);
		result.put("success", ""+status);
	}
	}
	}
	finally {
	    AMConnectionPool.closeResultSet(res5);
	}
	return result;
    }   


    /**
     * Sends an SNMPv3 trap with the user, engine ID, context, security level and protocols stored
     * for the action; the passwords are decoded in the query.
     */
    public static Hashtable sendV3Trap(int actionID, Hashtable result) throws SQLException, Exception {
        long upTime=10000L;
        String query="select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, " +DBQueryUtil.decodeToString("AM_V3_TRAPACTION.AUTHPASSWORD")+" as AUTHPASSWORD, PRIVPROTOCOL, " +DBQueryUtil.decodeToString("AM_V3_TRAPACTION.PRIVPASWORD")+" as PRIVPASWORD from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;
        ResultSet trapRes=null;
        try{
            trapRes = AMConnectionPool.executeQueryStmt(query);
            if(trapRes.next()) {
                TrapSender trapSender=new TrapSender();
                AMLog.logActionInfo("FAULT --> v3Trap action");
                String mibString = trapRes.getString(7);
                int messageFormat = trapRes.getInt(9);
                String[] v3arr = null;
                HashMap resultValues=(HashMap)result.get("replacevalues");
                ArrayList<String> trapArry= new ArrayList<String>();
                trapArry.addAll(Arrays.asList(getArray(trapRes.getString(7))));
                String tagString=trapRes.getString(7);
                String oidStr="";
                String[] tagM=tagString.split(" ");
                boolean tagBoolean=false;
                // Numbered-tag mode here starts only for VARBINDS beginning with $1 to $7.
                if(tagString!=null && tagString.startsWith("$") && (tagString.startsWith("$1") || tagString.startsWith("$2")|| tagString.startsWith("$3")|| tagString.startsWith("$4")|| tagString.startsWith("$5")|| tagString.startsWith("$6")|| tagString.startsWith("$7"))){
                    tagBoolean=true;
                }
                if(result!=null && result.get("replacevalues")!=null){
                    if(tagBoolean){
                        HashMap trapMap=new HashMap();
                        trapMap=createTrapArray(tagM,trapArry,resultValues,true);
                        trapArry=(ArrayList)trapMap.get("trapArry");
                        oidStr=(String)trapMap.get("oidStr");
                    }else{
                        oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
                        String monTemp =(String) resultValues.get("MONITORNAME")!=null?(String) resultValues.get("MONITORNAME"):"-";
                        trapArry.add(monTemp);
                        String monType = (String) resultValues.get("MONITORTYPE")!=null?(String) resultValues.get("MONITORTYPE"):"-";
                        trapArry.add(monType);
                        String hostNameTemp = (String) resultValues.get("HOSTNAME")!=null?(String) resultValues.get("HOSTNAME"):"-";
                        trapArry.add(hostNameTemp);
                        String attrDispTemp =(String) resultValues.get("ATTRIBUTE")!=null?(String) resultValues.get("ATTRIBUTE"):"-";
                        trapArry.add(attrDispTemp);
                        String sevStr = (String) resultValues.get("SEVERITY")!=null?(String) resultValues.get("SEVERITY"):"-";
                        trapArry.add(sevStr);
                        String alertTime = (String) resultValues.get("DATE")!=null?(String) resultValues.get("DATE"):"-";
                        trapArry.add(alertTime);
                        String msgTemp = (String) resultValues.get("RCAMESSAGE")!=null?(String) resultValues.get("RCAMESSAGE"):"-";
                        trapArry.add(msgTemp);
                    }
                    v3arr=trapArry.toArray(new String[0]);
                    for(int j=0;j<v3arr.length;j++){
                        v3arr[j]=FaultUtil.replaceAllDollarTags(v3arr[j],((HashMap)result.get("replacevalues")));
                        if(messageFormat==1){
                            v3arr[j] = FormatUtil.findAndReplaceAll(v3arr[j], "<br>", "\n");
                            v3arr[j] = FormatUtil.findAndReplaceHTMLTags(v3arr[j]);
                        }
                    }
                }else{
                    if(tagBoolean){
                        HashMap trapMap=new HashMap();
                        trapMap=createTrapArray(tagM,trapArry,resultValues,false);
                        trapArry=(ArrayList)trapMap.get("trapArry");
                        oidStr=(String)trapMap.get("oidStr");
                    }else{
                        oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
                        for(int i=0;i<7;i++){
                            trapArry.add("-");
                        }
                    }
                    v3arr=trapArry.toArray(new String[0]);
                }
                // For ID -1 the values are replaced by the global trap values taken from result.
                if(actionID==-1)
                {
                    try
                    {
                        String temp = (String)result.get("messageGTrap");
                        String monitorType = (String)result.get("typeGTrap");
                        String hostName = (String)result.get("HOSTNAME");
                        if(monitorType!=null && monitorType.equalsIgnoreCase("UrlMonitor"))
                        {
                            hostName = (String)result.get("hostGTrap");
                        }
                        if(hostName==null || hostName.equalsIgnoreCase("null"))
                        {
                            hostName = "-";
                        }
                        ArrayList<String> globalArry= new ArrayList<String>();
                        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
                            globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
                        }
                        else{
                            globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
                        }
                        String s1 = (String)result.get("MONITORNAME");
                        if(s1!=null){
                            globalArry.add(s1);
                        }else{
                            globalArry.add((String)result.get("monNameGTrap"));
                        }
                        globalArry.add((String)result.get("typeGTrap"));
                        globalArry.add(hostName);
                        globalArry.add((String)result.get("attributedispGTrap"));
                        globalArry.add((String)result.get("severityGTrap"));
                        globalArry.add((String)result.get("alertTimeGTrap"));
                        globalArry.add((String)result.get("messageGTrap"));
                        v3arr=globalArry.toArray(new String[0]);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                Properties trapToSendProperties=new Properties();
                trapToSendProperties.setProperty("hostName", trapRes.getString("DESTINATIONHOST"));
                trapToSendProperties.setProperty("targetPort",trapRes.getInt("DESTINATIONPORT")+"");
                trapToSendProperties.setProperty("userName",trapRes.getString("USERNAME"));
                trapToSendProperties.setProperty("contextName",trapRes.getString("CONTEXTNAME"));
                trapToSendProperties.setProperty("authProtocol",trapRes.getString("authProtocol"));
                trapToSendProperties.setProperty("privProtocol",trapRes.getString("PRIVPROTOCOL"));
                // When DBQueryUtil.isPgsql() is true, the decoded auth password comes back as
                // bytes and is turned into a string; when it is null the property is left unset.
                if(DBQueryUtil.isPgsql())
                {
                    if(trapRes.getBytes("AUTHPASSWORD")!=null){
                        trapToSendProperties.setProperty("authPassword",new String(trapRes.getBytes("AUTHPASSWORD")));
                    }
		}else {
                    trapToSendProperties.setProperty("authPassword",trapRes.getString("AUTHPASSWORD"));
		}
                trapToSendProperties.setProperty("privPassword",trapRes.getString("PRIVPASWORD"));
                trapToSendProperties.setProperty("securityLevel",trapRes.getString("SECURITYLEVEL"));
                trapToSendProperties.setProperty("engineID",trapRes.getString("ENGINEID"));
                trapToSendProperties.setProperty("trapOID",trapRes.getString("SNMPTRAPOID"));

                // The OID list is always OBJECTID followed by the seven fixed OIDs, whichever mode
                // built the values.
                boolean status=trapSender.sendV3Trap(trapToSendProperties,getArray(trapRes.getString("OBJECTID")+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,v3arr);
                AMLog.logActionInfo("SNMPV3Trap--> status "+status+" Trap array -> "+Arrays.toString(v3arr));
                result.put("success", status+"");
            }
        }finally{
            AMConnectionPool.closeResultSet(trapRes);
        }
        return result;
    }

    /**
     * Turns <br> into newlines and drops everything from the last "<a" on, so "Down.<br>See <a
     * href='x'>log</a>" becomes "Down.\nSee ".
     */
    public static String removeHTMLTags(String message) {
        message = replaceBr(message);
        if (message.indexOf("<a") != -1) {
            message = message.substring(0, message.lastIndexOf("<a"));
        }
        return message;
    }

    /**
     * Looks up the action's name and runs its MBean operation; result is a new table even when no
     * profile row exists.
     */
    public static Hashtable executeMBeanOperationAction(int actionID, String[] selectedValues) throws SQLException {
        String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = " + actionID;
        ResultSet nametyperesult = null;
        Hashtable result = null;
        try {
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            result = new Hashtable();
            if (nametyperesult.next()) {
                String name = nametyperesult.getString(1);
                result.put("name", name);
            }
        } finally{
            AMConnectionPool.closeResultSet(nametyperesult);
        }
        return executeMBeanOperationAction(actionID, result, selectedValues);
    }
    /**
     * Runs an MBean operation and mails its details through the linked email action; the success
     * and message finally returned describe the operation, and the mail's own outcome is
     * overwritten.
     */
    private static Hashtable executeMBeanOperationActionMail(int actionID, String message, Hashtable result, String htmlmessage, String shortMsg, String[] selectedValues, Hashtable additionalInfo) throws SQLException {
        String subject = FormatUtil.getString("am.fault.executembeanaction.mail.subject");
        StringBuilder htmltable = new StringBuilder();
        String info = "";
        String ename = "";
        int emailid = 0;
        boolean enable = true;
        ResultSet res = null;
        // One row joins the operation, its data collection group, the target and the linked email
        // action with its message and enable flag.
        String query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid, ACTION.ENABLE from AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID=" + actionID;
        try {
            String mess = "";
            String targetname="";
            res = AMConnectionPool.executeQueryStmt(query);
            if (res.next()) {
                targetname = res.getString(2);
                ename = res.getString("ENAME");
                mess = res.getString(7);
                emailid = res.getInt(8);
                enable = res.getBoolean("ENABLE");
            }
            try {
                HashMap dollarValues = result!=null?(HashMap) result.get("replacevalues"):null;
                String hostname = dollarValues!=null?(String) dollarValues.get("HOSTNAME"):"";
                String retVal = mess;
                String execMessage = "";
                String execResult = "true";
                // The operation runs first so that its outcome can be put into the mail body.
                result = executeMBeanOperationAction(actionID, result, selectedValues);
                execResult = (String) result.get("success");
                execMessage = (String) result.get("message");
                retVal = (String) result.get("message");
                // The details table lists action, MBean, operation and argument count, followed by
                // the return text.
                htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.details")).append("<b></font></td></tr>");
                htmltable.append("<tr><td>ACTION NAME :" + (String) result.get("name") + "</td></tr>");
                htmltable.append("<tr><td>MBEAN NAME :" + (String) result.get("mBeanName") + "</td></tr>");
                htmltable.append("<tr><td>OPERATION NAME :" + (String) result.get("operationName") + "</td></tr>");
                htmltable.append("<tr><td>ARGS COUNT :" + (String) result.get("argsCount") + "</td></tr>");
                htmltable.append("</table><br/>");
                htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.result")).append("<b></font></td></tr>");
                htmltable.append("<tr><td>" + retVal + "</td></tr>");
                htmltable.append("</table>");
                info = htmltable.toString();
                // A test run fills the test-mail template placeholders, including the server host
                // and port; the alert path uses the alert's texts from additionalInfo, with
                // ~mytable~ replaced by the details table.
                if (additionalInfo == null) {
                    String htmlResult = JDK15Util.getTestEmailActionTemplate();
                    htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", (String) result.get("name"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.webclient.common.action.message"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", mess + "<br/><br/>" + info);
                    String host = InetAddress.getLocalHost().getHostName();
                    htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
                    String port = System.getProperty("webserver.port");
                    htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
                    htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
                    htmlmessage = htmlResult;
                    result.put("initiatedBy", "Test MBean Operation Action");
                } else {
                    message = (String) additionalInfo.get("message");
                    subject = (String) additionalInfo.get("shortmessage");
                    htmlmessage = (String) additionalInfo.get("htmlmessage");
                    message = FormatUtil.findReplace(htmlmessage, "~userinfo~", retVal);
                    htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", info);
                    result.put("initiatedBy", "MBean Operation Action");
                }
                if (result.get("replacevalues") != null) {
                    message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
                    htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage, (HashMap) result.get("replacevalues"));
                    subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) result.get("replacevalues"));
                }
                // A disabled linked email action only logs; the operation has already run.
                if (!enable) {
                    AMLog.logActionInfo("AMActionExecuter: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : " + ename + " (" + emailid + ")");
                } else {
                    result = sendEMail(emailid, message, result, htmlmessage, subject, null);
                }
                // Example: the operation succeeds and the mail fails; success is still "true" and
                // message is "".
                result.put("success", execResult);
                result.put("message", "");
                if (execResult.equalsIgnoreCase("false")) {
                    result.put("message", execMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result.put("success", "false");
                result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            return result;

        } finally {
            AMConnectionPool.closeResultSet(res);
        }
        return result;
    }


	/**
	 * Invokes the configured MBean operation with its stored or user-selected arguments and
	 * records the return value in result.
	 */
	private static Hashtable executeMBeanOperationAction(int actionID,Hashtable result,String selectedValues[]) throws SQLException
	{
			String query="select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,"
				+"AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,"
				+"AM_MBEANOPERATIONACTION where AM_ACTIONPROFILE.ID ="+actionID
				+" AND AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";
			Object argValuesArr[] = null;
            String argTypesArr[] = null;
            ResultSet res4 = null;
			try{			
				res4 = AMConnectionPool.executeQueryStmt(query);			
				if(res4.next())
				{				
					String actionName=res4.getString(1);
					long resourceID = res4.getLong(2);
					String mBeanName=res4.getString(3);
					String operationName=res4.getString(4);
					int argsCount=res4.getInt(5);  
					String resType=res4.getString(6);  
					result.put("mBeanName",mBeanName);
					result.put("operationName",operationName);
					result.put("argsCount",String.valueOf(argsCount));
					result.put("actionName", actionName+" [ "+actionID+" ]");
					
					// Arguments are read in ARGINDEX order from the argument tables.
					if(argsCount > 0 ){					
						ResultSet res5 = null;
						try{
							String operationDetailsQuery = "SELECT ARGINDEX,ARGTYPE,VALUE FROM AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES WHERE AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND AM_MBEANOPERATIONACTION.ID='"+actionID+"' order by ARGINDEX";  
							AMLog.logActionInfo("operationDetailsQuery======"+operationDetailsQuery);
							res5 = AMConnectionPool.executeQueryStmt(operationDetailsQuery);
							ArrayList argValues=null;
							ArrayList argTypes=null;
							while(res5.next())
							{
								if(argValues==null)
									argValues=new ArrayList();
								if(argTypes==null)
									argTypes=new ArrayList();
								int argIndex=res5.getInt(1);
								String argType=res5.getString(2);
								Object value=null;
								if(selectedValues==null)
									value=res5.getString(3);     
								else 
								{
									// selectedValues is indexed from ARGINDEX minus one, so
									// ARGINDEX 1 takes selectedValues[0].
									value=selectedValues[argIndex-1];
								}      
								// The text "null" becomes a real null argument.
								if(value.equals("null")){
									value=null;			
								}  
								//resolve $var_name$ tags in the value
								if(result.get("replacevalues") != null)
								{
			    					value = FaultUtil.replaceAllDollarTags((String)value, (HashMap)result.get("replacevalues"));
								}
								// Each value is converted to its declared type; primitive names
								// stay as they are because boolean.class.toString() and its peers
								// return just the name, and an unparsable number throws
								// NumberFormatException, caught below.
								if(argType.equals("java.lang.Boolean")) {
									value=new Boolean((String)value); 
								} else if(argType.equals("boolean")) {
									argType=boolean.class.toString();
									value=new Boolean((String)value); 
								} else if(argType.equals("java.lang.Integer")) {
									value=new Integer((String)value); 
								} else if(argType.equals("int")) {
									argType=int.class.toString();
									value=new Integer((String)value); 
								} else if(argType.equals("java.lang.Long")) {
									value=new Long((String)value);
								} else if(argType.equals("long")) {
									argType=long.class.toString();
									value=new Long((String)value);
								} else if(argType.equals("java.lang.Double")) {
									value=new Double((String)value); 
								} else if(argType.equals("double")) {
									argType=double.class.toString();
									value=new Double((String)value); 
								} else if(argType.equals("java.lang.Float")) {
									value=new Float((String)value);
								} else if(argType.equals("float")) {
									argType=float.class.toString();
									value=new Float((String)value);
								}						
								argValues.add(value);
								argTypes.add(argType);
							}
														
							if(argValues!=null){
								argValuesArr=new Object[argValues.size()];  
								argTypesArr=new String[argTypes.size()];
								for(int i=0;i<argValues.size();i++){
									argValuesArr[i]=argValues.get(i);
									argTypesArr[i]= (String)argTypes.get(i);
								}
							}
						}catch(NumberFormatException nex)
						{	
							// A number that cannot be parsed ends the action with a parsing-error
							// message before any invocation.
							result.put("success","false");
							result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanparsingerror")+nex.getMessage());
							return result;		
						}
						finally {
							AMConnectionPool.closeResultSet(res5);
						}
					}

					// Resources of type JMX1.2-MX4J-RMI use a separate utility class; all others
					// use the default one.
					String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
					if(resType.equals("JMX1.2-MX4J-RMI") ){
						className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";					
					}
					
					Object retVal=null;
					try{
						retVal=((CAMJMXUtilInterface )Class.forName(className).newInstance()).invokeMBeansOperations((int)resourceID,mBeanName,operationName,argValuesArr,argTypesArr);
						AMLog.logActionInfo("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
						// A null return is reported with the void-operation text, anything else as
						// the returned-value text followed by the value.
						if(retVal != null){
							retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn")+retVal;
							}
						else{
							retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
							}
						result.put("success","true");
						result.put("message",retVal);
					}catch(Exception ee){
						result.put("success","false");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+operationName+" - "+ee.getMessage());
						return result;
					}
		
					AMLog.logActionInfo("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
					result.put("success","true");
				}
				
				return result;
			}
			finally {
				AMConnectionPool.closeResultSet(res4);
			}
			
		
	}
	
	/**
	 * Splits a comma separated string into tokens; empty tokens are dropped, so "a,,b" gives ["a",
	 * "b"].
	 */
	private static String[] getArray(String fromDB)
	{
		StringTokenizer tokenizer=new StringTokenizer(fromDB,",");
		String variables[]=new String[tokenizer.countTokens()];
		int i=0;
		while(tokenizer.hasMoreElements())
		{
			String oneToken=tokenizer.nextToken();
			variables[i]=oneToken;
			i++;
		}
		return variables;
	}

    //This method will be used for sending push notifications for primary health and availability attributes
    public static void executePNSAction(JSONObject alertProps){
        //If user configured business hours check whether alert received during business hours, if not do nothing
        boolean isPnsEnabled = AMPushNotificationManager.isPNSEnabled();
        // Stays true unless a configured business hour says otherwise; a parse error also leaves
        // it true.
        boolean isBusinessHour = true;
        if(isPnsEnabled){
            String businessHourId = DBUtil.getGlobalConfigValueFromCache("am.mobile.app.notification.business.hours"); //contains the configured primary business hour id
            try{
                // The stored ID "-1" means no business hour is set.
                if(businessHourId != null && Long.parseLong(businessHourId) != -1){
                    isBusinessHour = checkTimeWithinBusinessHour(Long.parseLong(businessHourId));}
                    AMLog.logActionInfo("AMActionExecutor : executePNSAction : checking business hour status "+isBusinessHour);}
            catch(Exception e){
                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting business hours from globalconfig. Error Message :"+e.getMessage());
            }
            if(isBusinessHour) {
                AMLog.logActionInfo("AMActionExecutor : executePNSAction called to send push notification");
                boolean isHealthAttr = AttributesGlobalCache.isPrimaryHealthAttribute(alertProps.getLong("attributeID"));
                boolean isAvailabilityAttr = AttributesGlobalCache.isPrimaryAvailabilityAttribute(alertProps.getLong("attributeID"));
                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Pushnotifications Enabled for entity : " + alertProps.get("entity") + " ### isHealthAttr:" + isHealthAttr
                        + ", ### previous severity:" + alertProps.get("previousSeverity") + ", current severity:" + alertProps.get("severity") + ", alertModTime : " + alertProps.get("alertModifiedTime")
                        + " and Message :" + alertProps.get("message"));
                // Only primary health and availability attributes notify, and only when the
                // severity changed.
                if (isHealthAttr || isAvailabilityAttr) {
                    try {
                        if (alertProps.getInt("previousSeverity") != alertProps.getInt("severity")) { //if previous severity is not equal to current severity then proceed with notification generation
                            // Users who cannot see the resource are removed from the candidates.
                            List<String> usersToBeNotified = getEligibleUsers(alertProps.getString("source"), AMPushNotificationManager.getNotificationEnabledUsers());
                            if (usersToBeNotified.size() > 0) {
                                String message = alertProps.getString("message");
                                //replace <br> with '\n' and remove HTML list tags (<ul>,<li>)
                                try {
                                    // <br> becomes a newline and list tags are removed, then the
                                    // resource's display name is put in front, as "Web1:...".
                                    message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(alertProps.getString("message"), "<br>", "\n", 0));
                                    try {
                                        String resName = DBUtil.getDisplaynameforResourceID(alertProps.getString("source"));
                                        message = resName.isEmpty() ? message : resName + ":" + message;
                                        // Messages of 150 characters or more are cut to 150 and
                                        // "..." is added.
                                        if (message.length() >= 150) {
                                            message = message.substring(0, 150) + "...";
                                        }
                                        alertProps.put("message", message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting resourcename for source: " + alertProps.getString("source") + ". Error Message :" + e.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification message to be sent for entity : " + alertProps.getString("entity") + " and Users : " + usersToBeNotified + ". [Available Users for receiving notification : " + AMPushNotificationManager.getNotificationEnabledUsers() + "]");
                                AMPushNotificationManager.sendPushNotifications(alertProps, isHealthAttr, usersToBeNotified);
                            } else {
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification no eligible usersToBeNotified for entity : " + alertProps.getString("entity") + "and available users for receiving notification : " + AMPushNotificationManager.getNotificationEnabledUsers());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delegates with isMilestone false.
     */
    public static void escalateAlarmToOpm(Alert alert) {
        escalateAlarmToOpm(alert, false);
    }

    /**
     * Syncs the alarm to OpManager: availability attributes update the monitor state, other
     * health attributes (or any attribute when isMilestone is set) are sent as events.
     * 
     * @param alert
     * @param isMilestone
     */
    public static void escalateAlarmToOpm(Alert alert, boolean isMilestone) {
        // The alert's category holds the attribute ID and its source the resource ID, both as
        // numeric strings.
        long attributeID = Long.parseLong(alert.getCategory());
        // Without the milestone flag, attributes that are neither health nor availability are
        // skipped.
        if (!isMilestone && !AttributesGlobalCache.isHealthId(attributeID) && !AttributesGlobalCache.isAvailabilityId(attributeID)) {
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: This attribute is not a health / availability attribute: " + attributeID);
            return;
        }

        int severity = alert.getSeverity();
        long resourceId = Long.parseLong(alert.getSource());
        String message = alert.getMessage();

        boolean isState = false;
        if (AttributesGlobalCache.isAvailabilityId(attributeID)) {
            isState = true;
        }
        try {
            String opSeverity = String.valueOf(severity);
            // Severity 4 becomes "3" when the global flag Push_alerts_to_opm_as_attention is true,
            // else "2"; other severities pass unchanged.
            if (severity == 4) {
                opSeverity = DBUtil.getGlobalConfigValueasBoolean("Push_alerts_to_opm_as_attention") == true ? "3" : "2";
            }
            // Availability alerts update the monitor's state through UnifiedMOHandler, started
            // with start(); other alerts are posted as events.
            if (isState) {
                try {
                    Properties props = new Properties();
                    props.put("RESOURCEID", alert.getSource());
                    props.put("STATE", opSeverity);
                    UnifiedMOHandler updateMoState = new UnifiedMOHandler("update", props);
                    updateMoState.start();
                } catch (Exception e) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : " + resourceId + " | Exception while syncing state severity due to " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                message = FormatUtil.findAndReplaceHTMLTags(parseRootCauseMsg(message));
                // Messages longer than 8000 characters are cut to their first 7980.
                message = message.length() > 8000 ? message.substring(0, 7980) : message;
                String entity = "APM_" + alert.getEntity();
                String alarmCode = "APM_" + resourceId;
                String urlString = "/apmplugin/api/json/events/addEvent";

                // A missing token is read from the plugin database before the first request.
                if (RequestUtil.opm_authtoken == null) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: " + " entity : " + entity + " | Authtoken is null, proceeding to take it from OPM DB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }
                Properties props = new Properties();
                props.setProperty("source", alarmCode);
                props.setProperty("severity", opSeverity);
                props.setProperty("message", message);
                props.setProperty("entity", entity);
                // A milestone alarm code carries the attribute ID, as "APM_10000123_702";
                // otherwise it is "APM_" plus the resource ID.
                props.setProperty("alarmCode", isMilestone ? (alarmCode + "_" + attributeID) : alarmCode);
                props.setProperty("pollID", String.valueOf(resourceId));
                props.setProperty("eventType", "Applications_Alarm");
                AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Alarm Details :: " + props.toString());
                String connResponse = RequestUtil.getURLResponse(urlString, props);
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: " + connResponse);
                // On an authentication failure the token is fetched again and the request is sent
                // once more.
                if (connResponse != null && connResponse.indexOf("Authentication failed") != -1) {
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Retrying after regenerating AuthToken. Alarm Details :: " + urlString);
                    connResponse = RequestUtil.getURLResponse(urlString, props);
                    AMLog.logActionInfo("AMActionExecutor :: EscalateAlarmToOPM :: Retrying after regenerating AuthToken. Response: " + connResponse);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : " + resourceId + " | Exception due to " + ex.getMessage());
        }
    }



    /**
     * Removes users without access to the resource from the given list itself; ADMIN and
     * ENTERPRISEADMIN users and users without stored info are kept, and the same list is returned.
     */
    private static List<String> getEligibleUsers(String resourceId,List<String> usersList)
	{
			List<String> usersToRemove = new ArrayList<String>();
		for(String user : usersList) {
			Properties userProps = DBUtil.getUserInfo(user);
			//admin users have all resources, so only other users are checked for this resource
			if (userProps != null && !userProps.getProperty("ROLE").equals("ADMIN") && !userProps.getProperty("ROLE").equals("ENTERPRISEADMIN") ){
				Vector resList = FaultUtil.getResourceIdentity(user);
				//user does not have resourceId checking eligibility
				if(!resList.contains(resourceId) )
					usersToRemove.add(user);
			}
		}
		if(!usersToRemove.isEmpty())
			usersList.removeAll(usersToRemove);	
		return usersList;
	}
    
    
    /**
     * Runs the actions mapped to an alert when no modification time is known.
     */
    public static void executeAction(long resID, int attributeID, int severity, String alertMessage) throws Exception {
    	executeAction(resID, attributeID, severity, alertMessage, -1L);
    }
    
    public static void executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime) throws Exception {
    	executeAction(resID, attributeID, severity, alertMessage, alertModTime, null);
    }

    public static void executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions) throws Exception {
        executeAction(resID, attributeID, severity, alertMessage, alertModTime, selectedActions, -1);
    }

    public static Hashtable executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions, int alertID,
            boolean actionsOnFly) throws Exception {
        return executeAction(resID, attributeID, severity, alertMessage, alertModTime, selectedActions, alertID, actionsOnFly, null);
    }

    public static Hashtable executeAction(long resID, int attributeId, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions, int alertID,
            boolean actionsOnFly, String valueForValidation) throws Exception {
    	return executeAction(resID, attributeId, severity, alertMessage, alertModTime, selectedActions, alertID, actionsOnFly, valueForValidation, null);
  
    }
    
    /**
     * props is passed on as configData, which can carry collectionTime and isManualExecution.
     */
    public static void executeAction(long resID, int attributeId, int severity, String alertMessage, Properties props) throws Exception {
    	executeAction(resID, attributeId, severity, alertMessage, -1L, null, -1, false, null,props);
    }    


    /**
     * Alert-side entry point: finds the actions mapped to this resource, attribute and severity,
     * or the selected ones, builds a tag map and message texts per action and hands each to
     * executeAction by ID; email actions may be sent as one consolidated mail, and the response of
     * the last executed action is returned.
     */
    public static Hashtable executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID, boolean actionsOnFly, String valueForValidation, Properties configData) throws Exception {
        ArrayList<String> filelist = new ArrayList<String>();
        HashMap<String, String> fileVsName = new HashMap<String, String>();

		// -1 means unknown, so the ID is looked up by the entity "resID_attributeID".
		if (alertID == -1) {
			alertID = getAlertId(resID + "_" + attributeID);
		}

		Properties actionExecutionDetails = new Properties();
		actionExecutionDetails.put("RESOURCEID", String.valueOf(resID));
		actionExecutionDetails.put("ATTRIBUTEID", String.valueOf(attributeID));

		try {
			// By operator precedence this reads as 8110, or 8111 with "RBM Error" in the message,
			// and in both cases a resource that is not an EUM parent; only then are
			// RealBrowserUtil files attached.
			if ((attributeID == 8110 || attributeID == 8111 && message.contains("RBM Error")) && !DBUtil.isEUMParent(String.valueOf(resID))) {
				String collectionTime = configData != null ? configData.getProperty("collectionTime", "-1") : "-1";

				AMLog.logRBMDebug("AMActionExecuter : Entity : " + resID + "_" + attributeID + " : Data collection time : " + collectionTime);

				long dcTime = Long.parseLong(collectionTime);
				// A collection time of -1, the default, attaches nothing.
				if (dcTime > 0) {
					filelist = RealBrowserUtil.getRBMFiles((int) resID, dcTime, fileVsName);
				}
			}
		} catch (Exception e) {
			AMLog.logRBMDebug("AMActionExecuter : Entity : " + resID + "_" + attributeID + " : Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
		Hashtable actionResponse = new Hashtable();
		Properties tempProp = null;

		// Messages over 100000 characters are cut to that length.
		if (message != null && message.length() > 100000) {
			AMLog.logActionInfo("AMAlertListener : Message for severity truncated to 100000 characters for severity: " + severity + ", entity: " + resID + "_" + attributeID + ",  alert time: "
					+ (new Date(alertModTime)).toString() + " and alertID : " + alertID);
			message = message.substring(0, 100000);
		}
		// For attributes with real-time dependents, the current values of the resource's other
		// attributes are listed as extra information.
		ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(attributeID);
		StringBuffer additionalInfo = new StringBuffer();

		String moTableName = AMSecondaryManagedObjectUtil.getMOTableName(resID);
		try {
			if (attrDependentMap != null) {
				HashMap<Integer, HashMap<String, String>> map = AMAttributesCache.getRealTimeAttrValues(resID);
				if (map != null) {
					additionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
					for (Map.Entry<Integer, HashMap<String, String>> entry : map.entrySet()) {
						if (!(entry.getKey()).equals(attributeID) && entry.getValue().get("value") != null) {
							additionalInfo.append(entry.getValue().get("displayName") + " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : "") + "<br>");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list goes right after the first "]<br>": "Disk [Critical]<br>Detail" becomes "Disk
		// [Critical]" + list + "<br>Detail".
		int index = message.indexOf("]<br>");
		if (index != -1) {
			message = message.substring(0, index + 1) + additionalInfo.toString() + message.substring(index + 1);
		}

		String htmlmessage = null;
		boolean issnapshot = false;
		String monitorName = "";
		ArrayList tempList = new ArrayList();
		tempList.add(String.valueOf(resID));
		AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
		// With ACTIONS_ENABLED off nothing runs and an empty table is returned.
		if (FaultUtil.ACTIONS_ENABLED) {
			String alarmMessage = null;
			// "Resource not available." is 23 characters long, so substring(23) drops that prefix
			// and keeps the rest of the text.
			if (message.indexOf("Resource not available.") != -1) {
				alarmMessage = message.substring(23) + "<br>";
			} else {
				alarmMessage = (message.trim() + " <br>");
			}
			htmlmessage = null;
			// dollarValues is created once before the action loop; every action's table refers to
			// this same map, so keys set for one action are still present for the next.
			HashMap dollarValues = new HashMap(11);
			HashMap resultActionHash = new HashMap();

			String query = "SELECT MO.RESOURCENAME AS RESNAME, MO.DISPLAYNAME AS RESDISPNAME, MO.TYPE AS TYPE, AM_ATTRIBUTES.DISPLAYNAME AS ATTRDISPNAME, AM_ATTRIBUTES.TYPE AS ATTRTYPE, AM_ATTRIBUTEACTIONMAPPER.ACTIONID AS ACTIONID, AM_ACTIONPROFILE.TYPE AS ACTIONTYPE, MO.TYPE AS RESTYPE FROM AM_ATTRIBUTEACTIONMAPPER "
					+ "JOIN " + moTableName + " AS MO ON AM_ATTRIBUTEACTIONMAPPER.ID = MO.RESOURCEID " + "JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID "
					+ "JOIN AM_ACTIONPROFILE ON AM_ATTRIBUTEACTIONMAPPER.ACTIONID = AM_ACTIONPROFILE.ID " + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = " + resID
					+ " AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = " + attributeID + " AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = " + severity;

			// With selected actions the mapping table is not used; the list [3, 7] becomes the SQL
			// list "3, 7".
			if (selectedActions != null) {
				query = new StringBuilder("SELECT MO.RESOURCENAME RESNAME, MO.DISPLAYNAME RESDISPNAME, MO.TYPE AS TYPE, AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ACTIONPROFILE.ID ACTIONID, AM_ACTIONPROFILE.TYPE ACTIONTYPE, MO.TYPE RESTYPE FROM "+ moTableName +" AS MO JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.RESOURCETYPE=MO.TYPE CROSS JOIN AM_ACTIONPROFILE WHERE MO.RESOURCEID=").append(resID)
						.append(" AND AM_ATTRIBUTES.ATTRIBUTEID=").append(attributeID).append(" AND AM_ACTIONPROFILE.ID IN (")
						.append(selectedActions.toString().substring(1, selectedActions.toString().length() - 1)).append(")")
						.toString();
			}


			// With ticketing on, stale ticket mappings for this entity and severity are removed
			// first.
			if (APMHelpDeskUtil.isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()) {
				APMHelpDeskUtil.deleteTicketMappingForInvalidTickets((int) resID, attributeID, severity);
			}

			// Rows are keyed by ACTIONID; each value maps column names to string values.
			resultActionHash = DBUtil.getResultInHashMap(query, "ACTIONID", null, false);
			String attributeName = DBUtil.getAttributeDetails(attributeID)[1];
			actionExecutionDetails.setProperty("ATTRIBUTENAME", attributeName);
			actionExecutionDetails.put("SEVERITY", String.valueOf(severity));
			Hashtable constable = new Hashtable();
			StringBuffer consactionids = new StringBuffer();
			// ConsolidatedMail merges all email actions of this alert into one mail.
			boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
			Properties actionDetails = new Properties();
			try {
				if (resultActionHash != null && !resultActionHash.isEmpty()) {
					actionExecutionDetails.setProperty("DISPLAYNAME", DBUtil.getDisplaynameforResourceID(String.valueOf(resID)));
					actionExecutionDetails.setProperty("RESOURCENAME", DBUtil.getResourceNameFromId(String.valueOf(resID)));
					String resType = DBUtil.getMonitorTypeNameforResourceID(resID);
					if (resType == null) {
						resType = DBUtil.getChildMoTypeforResourceID(resID);
					}
					actionExecutionDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
					HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resID));
					// For a child resource, the parent monitor's ID, name, type and path are added
					// to the audit details.
					if (parentinfo != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resID))) {
						actionExecutionDetails.put("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
						actionExecutionDetails.put("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
						actionExecutionDetails.put("MONITORRESOURCETYPE", FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))));
						actionExecutionDetails.put("RESOURCEPATH", DBUtil.getResourcePath(resID, 1, ""));
					}
					actionExecutionDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
					actionDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
					if (configData != null && configData.getProperty("isManualExecution") != null && configData.getProperty("isManualExecution").equals("true")) {
						actionDetails.put("ISMANUALEXECUTION", "true");
					} else {
						actionDetails.put("ISMANUALEXECUTION", "false");
					}
					// An audit row is created only if some mapped action has one of the listed
					// types, stored as Integer or String; its ID becomes MAPPINGID, which
					// sendEMail reads to tell a real run from a test.
					boolean toaudit = resultActionHash.values().stream().anyMatch(rawMap -> {
					    if (rawMap instanceof HashMap<?, ?>) {
					        HashMap<?, ?> map = (HashMap<?, ?>) rawMap;
					        Object actionType = map.get("ACTIONTYPE");
					        if (actionType instanceof Integer) {
					            return ((int) actionType == 1 || (int) actionType == 2 || (int) actionType == 5 ||
					                    (int) actionType == 20 || (int) actionType == 18 || (int) actionType == 17 || (int) actionType == 6 || (int) actionType == 19 || (int) actionType == 21 || (int) actionType == 3 ||
					                    (int) actionType == 501 || (int) actionType == 29 || (int) actionType == 37);
					        } else if (actionType instanceof String) {
					            return "1".equals(actionType) || "2".equals(actionType) || "5".equals(actionType) ||
					                    "20".equals(actionType) || "6".equals(actionType) || "17".equals(actionType) || "18".equals(actionType) || 
					                    "19".equals(actionType)|| "21".equals(actionType)|| "3".equals(actionType) || 
					                    "501".equals(actionType) || "29".equals(actionType) || "37".equals(actionType);
					        }
					    }
					    return false;
					});
					
						if (toaudit) {
							actionDetails.setProperty("MAPPINGID", String.valueOf(ActionsUtil.insertIntoActionExecutionAuditTable(actionExecutionDetails)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Per-content actions apply on the admin server for attribute 6009 of a file monitor
			// when that feature is on.
			boolean isActionForIndividualContentNeeded = EnterpriseUtil.isAdminServer() && 
														attributeID == 6009 && 
														FileDirUtil.isActionForIndividualContentEnabled() && 
														FileDirUtil.isLinuxFileMonitor(resID);
			// A message without the matched-content marker keeps this mode only at severity 5 with
			// earlier matches on record; other severities turn it off and clear the cached
			// matches.
			if (isActionForIndividualContentNeeded && !message.contains("Matched Contents and Lines:")) {
				if(severity == 5) {
					ArrayList<String> matchedContents = FileDirUtil.getLastMatchedContents((int)resID);
					if(matchedContents.size() == 0) {
						isActionForIndividualContentNeeded = false;
						AMLog.logActionInfo("AMActionExecuter :: executeAction :: Skipping action due to no previous criticals");
					}
				} else {
					isActionForIndividualContentNeeded = false;
					FileDirUtil.removeLastMatchedContentCache((int)resID);
					AMLog.logActionInfo("AMActionExecuter :: executeAction :: Skipping action due to message not matches new RCA");
				}
			}
			// Each type 29 action is copied once per matched content, with that content's fields
			// added; the copies go in under new keys while the original row stays.
			if (isActionForIndividualContentNeeded) {
				Iterator actionsIter = resultActionHash.values().iterator();
				HashMap customActionsFromRCA = FileDirUtil.createCustomActionInfo((int)resID, message, severity);
				HashMap customActions = new HashMap();
				while (actionsIter.hasNext()) {
					HashMap resultHash = (HashMap) actionsIter.next();
					int actionTypeInt = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));
					if (actionTypeInt == 29) {
						for(Object key: customActionsFromRCA.keySet()) {
							HashMap newResultHash = new HashMap(resultHash);
							newResultHash.putAll((Map) customActionsFromRCA.get(key));
							customActions.put(key, newResultHash);
						}
					}
				}
				resultActionHash.putAll(customActions);
			} 
			
			Iterator it = resultActionHash.values().iterator();
			while (it.hasNext()) {
				HashMap resultHash = (HashMap) it.next();
				int actionTypeInt = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));

				// Ticket types 17 and 19 are skipped as duplicates unless the cached previous
				// severity differs from the current one; with no cached info they are skipped too.
				if ((actionTypeInt == 17 || actionTypeInt == 19) && ExecuteSDPTicketAction.isDuplicateTicket((int) resID, attributeID, severity)) {
					Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resID + "_" + attributeID);
					if (alertInfo == null || alertInfo.get("PREVIOUSSEVERITY") == severity) {
						AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity
								+ ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
						continue;
					} else {
						AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity " + alertInfo.get("PREVIOUSSEVERITY") + " and Current Severity " + alertInfo.get("SEVERITY")
								+ " are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: "
								+ (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
					}
				}
				// In per-content mode a type 29 row without its own severity is the original row
				// and is skipped; the copies supply their own severity, message and matched text.
				if(isActionForIndividualContentNeeded && actionTypeInt == 29) {
					if(resultHash.get("custom_file_action_severity") == null) {
						// No matched content for this action, so it is skipped
						continue;
					}
					severity = Integer.parseInt(String.valueOf(resultHash.get("custom_file_action_severity")));
					message = String.valueOf(resultHash.get("custom_file_action_msg"));
					String matchedContent = String.valueOf(resultHash.get("custom_file_action_matched_content"));
					dollarValues.put("FILE_CONT_MATCH", matchedContent);
					AMLog.logActionInfo("AMActionExecutor: For file monitoring attribute, matched content is "
													+ matchedContent
													+ ", severity is " 
													+ severity 
													+ " for resource " 
													+ resID);
				}
				// On the admin server, email actions for a managed server's resources run only if
				// that server is listed in am.mailFromAdmin.forSelectedMAS or actionsOnFly is set;
				// the server number is resID / RANGE, so 3×RANGE+42 gives 3.
				if (Integer.parseInt((String) resultHash.get("ACTIONTYPE")) == 1 && EnterpriseUtil.isAdminServer() && resID >= EnterpriseUtil.RANGE) {
					String masIDsforEmailFromAdmin = DBUtil.getGlobalConfigValue("am.mailFromAdmin.forSelectedMAS");
					List<String> masList = Arrays.asList(masIDsforEmailFromAdmin.split(","));
					long serverId = resID / EnterpriseUtil.RANGE;
					if (!masList.contains(String.valueOf(serverId)) && !actionsOnFly) {
						AMLog.logActionInfo("EMAIL NOT TRIGGERED FOR RESID:" + resID);
						continue;
					} else {
						AMLog.logActionInfo("EMAIL WILL ALSO BE SENT FROM ADMIN FOR RESOURCEID:" + resID);
					}
				}
				monitorName = String.valueOf(resultHash.get("RESDISPNAME"));
				dollarValues.put("ATTRIBUTE", FaultUtil.getString(String.valueOf(resultHash.get("ATTRDISPNAME"))));
				dollarValues.put("SEVERITYASNUMBER", "" + severity);

				// Attribute 721 uses the plain text of the whole message as RCA message; other
				// attributes use the root-cause part, or the whole message on Japanese
				// installations.
				if (attributeID == 721) {
					String rcaPlainText = FormatUtil.findAndReplaceHTMLTags(message);
					dollarValues.put("RCAMESSAGE", rcaPlainText);
					dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
					dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
				} else {
					if (FormatUtil.isJapanInstallation()) {
						dollarValues.put("RCAMESSAGE", message);
					} else {
						dollarValues.put("RCAMESSAGE", getRCAMessage(message));
					}
					String rcaPlainText = getRCAMessagePlainText(message);
					dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
					dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
				}
				dollarValues.put("attributeID", "" + attributeID);
				dollarValues.put("ALERTID", "" + alertID);
				dollarValues.put("ENTITY", resID + "_" + attributeID);
				// Severity 1 gives Down for availability attributes (ATTRTYPE 1) and Critical
				// otherwise, 4 gives Warning, 5 gives Up or Clear, and any other value gives "".
				String sevAsString = "";
				if (severity == 1) {
					if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
						sevAsString = "Down";
					} else {
						sevAsString = "Critical";
					}
				} else if (severity == 4) {
					sevAsString = "Warning";
				} else if (severity == 5) {
					if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
						sevAsString = "Up";
					} else {
						sevAsString = "Clear";
					}
				}

				dollarValues.put("SEVERITY", sevAsString);
				String resourceType = String.valueOf(resultHash.get("RESTYPE"));
				String hostName = null;
				// For URL resources the URL serves as host name, and for UrlMonitor and UrlSeq the
				// parent host's name and IP replace it when found.
				if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")) {
					dollarValues.put("URL", String.valueOf(resultHash.get("RESNAME")));
					dollarValues.put("HOSTNAME", String.valueOf(resultHash.get("RESNAME")));
					if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")) {
						String tempQuery = "SELECT AM_ManagedObject" + ".RESOURCENAME AS NAME, CollectData.TARGETADDRESS AS IPADD FROM AM_PARENTCHILDMAPPER JOIN AM_ManagedObject ON "
								+ "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME WHERE "
								+ "AM_PARENTCHILDMAPPER.CHILDID=" + resID + " AND AM_ManagedObject.TYPE != 'HAI'";
						ResultSet tempResult = null;
						try {
							tempResult = AMConnectionPool.executeQueryStmt(tempQuery);
							if (tempResult.next()) {
								dollarValues.put("HOSTNAME", tempResult.getString("NAME"));
								dollarValues.put("HOSTIP", tempResult.getString("IPADD"));
							}
						} catch (Exception ex1) {
							ex1.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSet(tempResult);
						}
					}
				}
				String monitorType = resourceType, parentResID = null;

				try { 
					// For a child resource the monitor type is shown as "ParentType -->
					// ChildType".
					boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
					if (!isParentResource) {
						String[] parentResDetails = WinServiceActionUtil.getParentResourceDetails(String.valueOf(resID), resourceType);
						if (parentResDetails != null && parentResDetails.length >= 2) {
							monitorType = parentResDetails[1] + " --> " + resourceType;
							parentResID = parentResDetails[0];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dollarValues.put("PARENTRESOURCEID", parentResID);
				dollarValues.put("MONITORTYPE", monitorType);
				// For these server types the host is found by name or IP among monitored hosts,
				// giving the HOSTNAME used for snapshots.
				if (resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server")
						|| resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server")
						|| resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server")
						|| resourceType.equals("DB2-server") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET")
						|| resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("JDK1.5")) {

					String q = "", hostname = "";
					PreparedStatement ps = null;
					ResultSet r = null;
					String ipAddress = "";
					// Configurable monitors keep the host in their arguments, read through a
					// reflected static method; others read it from InetService.
					if (ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)) {
						Method method = Class.forName("com.adventnet.appmanager.server.framework.NewMonitorUtil").getDeclaredMethod("getArgsasProps", new Class[] { String.class, String.class });

						method.setAccessible(true);
						Properties prop = (Properties) method.invoke(null, new Object[] { resourceType, String.valueOf(resID) });
						hostname = prop.getProperty("host");
					} else {
						q = "select InetService.TARGETNAME " + "HOST from AM_ManagedObject,InetService " + "where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID=" + resID;
						try {
							ps = AMConnectionPool.getPreparedStatement(q);
							r = AMConnectionPool.executeQuery(ps);
							if (r.next()) {
								hostname = r.getString("HOST");
							}
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(r, ps);
						}
					}
					try {
						// An IP address is resolved to a name and a name to an IP, so both can be
						// matched; lookup errors are only logged.
						if (IPV6Util.isValidAddressFormat(hostname)) {
							ipAddress = hostname;
							hostname = InetAddress.getByName(ipAddress).getHostName();
						} else {
							ipAddress = InetAddress.getByName(hostname).getHostAddress();
						}
					} catch (Exception e) {
						AMLog.logActionInfo("Error while looking up " + e.getMessage());
						e.printStackTrace();
					}
					// A host matches when its name starts with the host name or the IP, or its
					// target address equals the IP.
					q = "select AM_ManagedObject.RESOURCENAME " + "HOST from AM_ManagedObject INNER JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME " + "AND COMPONENTNAME='HOST' WHERE (CollectData.RESOURCENAME LIKE ? OR TARGETADDRESS= ? OR CollectData.RESOURCENAME LIKE ?)";
					ps = AMConnectionPool.getPreparedStatement(q);
					ps.setString(1, hostname + "%");
					ps.setString(2, ipAddress);
					ps.setString(3, ipAddress + "%");
					try {
						r = AMConnectionPool.executeQuery(ps);
						if (r.next()) {
							hostName = r.getString("HOST");
						}
						AMLog.logActionInfo("Server HostName from the Query:: " + q + " IP and HostName:: " + ipAddress + " and " + hostname + " ResultSet:: " + hostName);
						if (resourceType.equals("JBOSS-server")) {
							ArrayList argsList = null;
							HashMap host_port = new HashMap();
							host_port.put("host", "HOST");
							host_port.put("port", "PORT");
							argsList = new ArrayList(host_port.keySet());
							Properties argsValues = null;
							argsValues = DBUtil.getConfArgumentsValuesForID(resourceType, String.valueOf(resID), argsList);
							dollarValues.put("PORT", "" + argsValues.getProperty("port"));
						}

						// Health attributes (ATTRTYPE 2) at critical or warning add dial chart
						// images of the host's CPU, memory and disk; a disk value of -1 adds no
						// disk chart.
						if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 2) {
							if (sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))) {
								issnapshot = true;
								if (hostName != null) {
									try {
										DialChartSupport cm = new DialChartSupport();
										ChartInfo cinfo = new ChartInfo();
										new RepairTables();
										Properties server = RepairTables.getValuesForHost(hostName);
										String cpuvalue = server.getProperty("cpuvalue");
										String memvalue = server.getProperty("memvalue");
										String diskvalue = server.getProperty("diskvalue");
										if (cpuvalue != null) {
											cm.setValue(Long.parseLong(cpuvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String cpuimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("cpuimage", cpuimage);
										}
										if (memvalue != null) {
											cm.setValue(Long.parseLong(memvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String memimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("memimage", memimage);
										}
										if (diskvalue != null && Integer.parseInt(diskvalue) != -1) {
											cm.setValue(Long.parseLong(diskvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String diskimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("diskimage", diskimage);
										}
										dollarValues.put("cpuvalue", cpuvalue);
										dollarValues.put("memvalue", memvalue);
										dollarValues.put("diskvalue", diskvalue);
									} catch (Exception ed) {
										ed.printStackTrace();
									}
								}
							}
						}
					} catch (Exception ex2) {
						ex2.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(r, ps);
					}
				} else if (!resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && resourceType.equals("Service")) {
					dollarValues.put("servicename", String.valueOf(resultHash.get("RESNAME")));
					dollarValues.put("resourceid", String.valueOf(resID));
				}
				// For these types the data collection group name and attribute name become the
				// OBJECTNAME and OID tags.
				if (resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WebSphere-server")
						|| resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SAP-CCMS")) {
					String tq = "select AM_CAM_DC_GROUPS" + ".GROUPNAME OBJNAME," + "AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where "
							+ "AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID=" + resID + " and " + "ATTRIBUTEID=" + attributeID;
					ResultSet t = null;
					try {
						t = AMConnectionPool.executeQueryStmt(tq);
						if (t.next()) {
							dollarValues.put("OBJECTNAME", t.getString("OBJNAME"));
							dollarValues.put("OID", t.getString("OID"));
						}
					} catch (Exception ex3) {
						ex3.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(t);
					}
				}

				// Monitor names are loaded once per call for this resource.
				if (tempProp == null) {
					tempProp = FaultUtil.getMonitorName(tempList, true);
				}
				Map hostNameIpProp = new HashMap();
				try {
					if (tempProp.get((String) tempList.get(0) + "_actionstatus") != null) {
						String actionstatus = (String) tempProp.get((String) tempList.get(0) + "_actionstatus");
						// An actionstatus of "0" stops the whole run and returns what has been
						// collected so far.
						if (actionstatus != null && actionstatus.equals("0")) {
							AMLog.logActionInfo("AMActionExecuter : The Actions are disabled for resourceid_attribute :" + resID + "_" + attributeID);
							return actionResponse;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Host name and IP from the monitor info override those found above.
				if (tempProp.get((String) tempList.get(0)) != null) {
					try {
						if (tempProp.get((String) tempList.get(0)) instanceof Map) {
							hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
							monitorName = (String) hostNameIpProp.get((String) tempList.get(0));
							String dollarHostName = (String) hostNameIpProp.get("HOSTNAME");
							String dollarHostIp = (String) hostNameIpProp.get("HOSTIP");
							if (dollarHostName != null) {
								dollarValues.put("HOSTNAME", dollarHostName);
							}
							if (dollarHostIp != null) {
								dollarValues.put("HOSTIP", dollarHostIp);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int actionID = Integer.parseInt((String) resultHash.get("ACTIONID"));
				int actionType = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));
				Hashtable table = new Hashtable();
				String monitorPageURL = AlarmsOneUtil.getMonitorPageURL(resID + "_" + attributeID);
				// Types outside this list get message texts chosen by type below; types in it get
				// the full HTML template with an action-result placeholder, and types matching no
				// branch below get no texts at all.
				if (!(actionType == 1 || actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201
						|| actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 26
						|| actionType == 27 || actionType == 701 || actionType == 702 || actionType == 703 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402
						|| actionType == 403 || actionType == 501 || actionType == 3 || actionType == 37)) {

					// Ticket types get the HTML and plain templates, with the plain one's "->
					// ~monitorurlvalue~" removed, plus a short message and the resource ID.
					if (actionType == 6 || actionType == 17 || actionType == 18 || actionType == 19) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						message1 = FormatUtil.findReplace(message1, "-> ~monitorurlvalue~", "");
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
					} else if (actionType == 10) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
					} else if (actionType == 4) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
					} else if (actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23 || actionType == 24) {
						// Instance and cloud VM actions pass the resource type and ID to the
						// template, and the monitor link is filled in.
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
						message1 = FormatUtil.findReplace(message1, "~monitorurlvalue~", monitorPageURL);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
						AMLog.logActionInfo("message for amazon : " + htmlmessage);
						AMLog.logActionInfo("AMActionExecuter : message for amazon :" + htmlmessage);

					} else if (actionType == 2 || actionType == 5 || actionType == 20) {
						// SMS types get the short message, or the full message template when
						// APPEND_FULL_INFO_TO_SMS is set.
						String message1 = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						if (FaultUtil.APPEND_FULL_INFO_TO_SMS) {
							message1 = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
									String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1, String.valueOf(resultHash.get("TYPE")), resID, 5);
						}
						table.put("message", message1);
					}

				} else {
					htmlmessage = null;
					// The last getMessage argument keeps the matching result placeholder: 7 for
					// dumps and profiling, 101 for VMs, 301 for services, 401 for SQL jobs, 501
					// for REST calls, 3 for programs and type 37; other types remove them all.
					if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 7);
					} else if (actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802
							|| actionType == 803 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 701 || actionType == 702 || actionType == 703) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 101);
					} else if (actionType == 301 || actionType == 302 || actionType == 303) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 301);
					} else if (actionType == 401 || actionType == 402 || actionType == 403) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 401);
					} else if (actionType == 501) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 501);
					} else if (actionType == 3 || actionType == 37) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 3);
					} else {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
					}
					// ServerSnapshot decides inline charts; when the row is missing or the query
					// fails the default true stays.
					boolean isInline = true;

					try {
						String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
						String val = "true";
						ResultSet set = null;
						try {
							set = AMConnectionPool.executeQueryStmt(inlinequery);
							if (set.next()) {
								val = set.getString("VALUE");
							}
							if (val != null && val.equalsIgnoreCase("true")) {
								isInline = true;
							} else {
								isInline = false;
							}
						} catch (Exception ex3) {
							ex3.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSet(set);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The snapshot table replaces ~mytable~, and the chart images go into the
					// table under the same keys the img tags reference, which executeAction later
					// passes on as inline images.
					if (issnapshot && isInline) {
						String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> "
								+ "<td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"
								+ FormatUtil.getString("am.webclient.serversnapshot.heading") + "-" + (String) dollarValues.get("HOSTNAME") + "<b></font></td></tr>";

						if ((String) dollarValues.get("cpuvalue") != null) {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("webclient.performance.reports.index.cpuutilization") + "-" + (String) dollarValues.get("cpuvalue") + "%<b></font></td>";
						} else {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("webclient.performance.reports.index.cpuutilization") + "</b></font></td>";
						}
						if ((String) dollarValues.get("memvalue") != null) {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("am.webclient.memoryutilization.heading") + "-" + (String) dollarValues.get("memvalue") + "%</b></font></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("am.webclient.memoryutilization.heading") + "</font></b></td>";
						}
						if ((String) dollarValues.get("diskvalue") != null && !((String) dollarValues.get("diskvalue")).equals("-1")) {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("Disk Utilization") + "-" + (String) dollarValues.get("diskvalue") + "%</b></font></td></tr>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("Disk Utilization") + "</b></font></td></tr>";
						}
						String cpugraph = (String) dollarValues.get("cpuimage");
						String memgraph = (String) dollarValues.get("memimage");
						String diskgraph = (String) dollarValues.get("diskimage");
						if (cpugraph != null) {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td>";
						}
						if (memgraph != null) {
							htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td>";
						}
						if (diskgraph != null) {
							htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td></tr></table>";
						}
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", htmltable);
						if (cpugraph != null) {
							table.put("image.part.cpu.logo@adventnet.com", cpugraph);
						}
						if (memgraph != null) {
							table.put("image.mem.logo@adventnet.com", memgraph);
						}
						if (diskgraph != null) {
							table.put("image.disk.logo@adventnet.com", diskgraph);
						}
					} else {
						// Without charts ~mytable~ becomes a blank.
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", " ");
					}
					htmlmessage = FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
					table.put("htmlmessage", htmlmessage);
					String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
							String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1, String.valueOf(resultHash.get("TYPE")));
					message1 = FormatUtil.findReplace(message1, "~monitorurlvalue~", monitorPageURL);
					table.put("message", message1);
					String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
							Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
					// For error attributes the plain alert text follows the short message.
					if(FaultUtil.ERROR_IDS.contains(attributeID)) {
						shortmessage = shortmessage+" "+FormatUtil.findAndReplaceHTMLTags(message);
					}
					table.put("shortmessage", shortmessage);
				}

				dollarValues.put("MONITORNAME", monitorName);
				Date d = new Date(alertModTime);
				// -1 means no modification time, so the current time is used.
				if(alertModTime == -1){
					d = new Date(System.currentTimeMillis());
				}
				String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
				// The "custom" date setting gives "MM/dd/yyyy HH:mm:ss"; otherwise Date.toString
				// is used.
				if (dateformat != null && dateformat.equals("custom")) {
					SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
					dollarValues.put("DATE", simpledateformat.format(d));
				} else {
					dollarValues.put("DATE", d.toString());
				}
				String entityId = resID + "_" + attributeID;
				String pickedBy = "";
				String annotateMessage = "";

				String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where " + "ENTITY='" + entityId + "' order by MODTIME";
				ResultSet set1 = null;
				try {
					set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
					while (set1.next()) {
						String annotatedBy = set1.getString("OWNER");
						String annotation = set1.getString("ANNOTATION").trim();
						// Only notes containing "Annotation :" are listed; substring(12) drops
						// those first 12 characters, so "Annotation :Rebooted" by admin becomes
						// "<br>admin -----> Rebooted".
						if (annotation.indexOf("Annotation :") != -1) {
							annotation = annotation.substring(12, annotation.length());
							String tempNotes = annotatedBy + " -----> " + annotation;
							annotateMessage = annotateMessage + "<br>" + tempNotes;
						}
					}

				} catch (Exception ex4) {
					ex4.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set1);
				}
				dollarValues.put("ANNOTATION", annotateMessage);
				long tempAlertModTime = alertModTime;
				String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='" + entityId + "'";
				ResultSet set2 = null;
				try {
					set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
					if (set2.next()) {
						// The alert row supplies the modification time when none was given, and
						// the technician who picked it up.
						if (tempAlertModTime == -1) {
							tempAlertModTime = set2.getLong("MODTIME");
						}
						if (set2.getString("OWNER") != null) {
							pickedBy = set2.getString("OWNER");
						}
					}
				} catch (Exception ex5) {
					ex5.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set2);
				}

				// For these types the linked email action's fields are read and put into the table
				// for the handler to send its own mail.
				if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32 || actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23
						|| actionType == 24 || actionType == 850 || actionType == 851 || actionType == 852 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202
						|| actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402
						|| actionType == 403 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 26 || actionType == 27 || actionType == 701 || actionType == 702 || actionType == 703) {
					htmlmessage = (String) table.get("htmlmessage");
					String message1 = (String) table.get("message1");
					String shortMsg = (String) table.get("shortmessage");
					ResultSet res1 = null;
					try {
						query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA where TA.EMAIL_ACTION_ID=EA.ID and TA.ID="
								+ actionID;

						res1 = AMConnectionPool.executeQueryStmt(query);
						if (res1.next()) {
							String fromAddress = res1.getString("frmaddr");
							String toAddress = res1.getString("toaddr");
							String subject = res1.getString("subj");

							int mailformat = res1.getInt("mailfmt");
							boolean appendmessage = res1.getBoolean("appendmsg");
							if (shortMsg != null && appendmessage) {
								subject = subject + " - " + shortMsg;
							}
							String mess = res1.getString("mess");
							String ccAddress = "";
							AMLog.logActionInfo("AMActionExecuter : FAULT -->Sending Java Actions");

							String htmlMess = res1.getString("mess");
							if (appendmessage) {
								if (message1 != null) {
									mess = FormatUtil.findReplace(message1, "~userinfo~", mess);
								}
								if (htmlmessage != null) {
									htmlMess = FormatUtil.findReplace(htmlmessage, "~userinfo~", res1.getString("mess"));
									htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
								}
							}
							if (table.get("replacevalues") != null) {
								mess = FaultUtil.replaceAllDollarTags(mess, (HashMap) table.get("replacevalues"));
								htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap) table.get("replacevalues"));
								subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) table.get("replacevalues"));

							}
							table.put("fromAddress", fromAddress);
							table.put("toAddress", toAddress);
							table.put("ccAddress", ccAddress);
							table.put("subject", subject);
							table.put("mess", mess);
							table.put("htmlMess", htmlMess);
							table.put("mailformat", Integer.valueOf(mailformat));
						}
						dollarValues.put("entityId", String.valueOf(resID));
						// actionID and TTIME go into the tag map as Integer and Long, not as
						// strings.
						dollarValues.put("actionID", actionID);
						dollarValues.put("TTIME", alertModTime);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(res1);
					}
				}
				dollarValues.put("TECHNICIAN", pickedBy);
				Date d1 = new Date(tempAlertModTime);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				// STATUSFROM uses "dd/MM/yyyy HH:mm:ss".
				dollarValues.put("STATUSFROM", sdf.format(d1));
				dollarValues.put("resId", String.valueOf(resID));
				// The table holds the same map object, so the custom fields added next still reach
				// the action.
				table.put("replacevalues", dollarValues);

				// Fills in the selected custom fields, taken from the parent where empty
				MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues, String.valueOf(resID));

				// Consolidated email IDs are gathered in order, and only the last action's table
				// is kept for the merged mail.
				if (actionType == 1 && isConsolidatedMailChecked) {
					if (constable != null && constable.isEmpty()) {
						consactionids.append(actionID);
					} else {
						consactionids.append(",").append(actionID);
					}
					constable = table;
				} else {
					// Execute individual action
					actionResponse = executeAction(actionID, null, table, valueForValidation, filelist, fileVsName, actionDetails);
				}
			}

			// Execute consolidated email action
			if (consactionids != null && consactionids.toString().contains(",")) {
				// With two or more IDs, such as "5,9", one merged mail is sent; a single ID runs
				// as a normal email action below.
				actionResponse = executeConsolidatedAction(consactionids.toString(), constable);
			}// A single email action is executed on its own
			else if (consactionids != null && (!"".equals(consactionids.toString()))) {
				actionResponse = executeAction(Integer.parseInt(consactionids.toString()), null, constable, valueForValidation, filelist, fileVsName, actionDetails);
			}
		} else {
			AMLog.logActionInfo("AMActionExecuter : Actions are disabled");
		}
		return actionResponse;
    }

    /**
     * Shortens the plain RCA text for SHORT_MESSAGE; the length comes from
     * am.rcamessage.truncate.length, which is created with 150 when missing.
     */
    private static String getRCATruncatedMessage(String rcaPlainText) {
        /*
         * key - am.rcamessage.truncate.length default value - 150
         */

        int lengthToTruncateMessage = 150;
        try {
            if (DBUtil.hasGlobalConfigValue("am.rcamessage.truncate.length")) {
                lengthToTruncateMessage = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rcamessage.truncate.length"));
            } else {
                DBUtil.insertIntoGlobalConfig("am.rcamessage.truncate.length", "150");
            }

            AMLog.info("RCA:SHORT_MESSAGE:BeforeTrim::" + rcaPlainText);

            // With truncation enabled the text is cut at the localized end-of-event marker instead
            // of at a length; without that marker it stays whole.
            if (DBUtil.getGlobalConfigValueasBoolean("am.rcamessage.truncate.enabled")) {
                int id = rcaPlainText.indexOf(getRCAMessagePlainText(FormatUtil.getString(FaultUtil.eventTextSplitterEnd)));
                if(id != -1) {
                    rcaPlainText = rcaPlainText.substring(0, id);
                }
            } else if (rcaPlainText.length() > lengthToTruncateMessage) {
                // Example: a 400-character text with length 150 is passed to getTrimmedText with
                // 150.
                rcaPlainText = FormatUtil.getTrimmedText(rcaPlainText, lengthToTruncateMessage, true);
            }

            AMLog.info("RCA:SHORT_MESSAGE:AfterTrim::" + rcaPlainText);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: getRCATruncatedMessage() - Error occurred while getting RCA Message truncate length from Global Config table. Error message is : " + e.getMessage());
        }

        return rcaPlainText;
    }

	

	public static void executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID) throws Exception {
		executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
	}
	
	public static void executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID, String valueForValidation, Properties configData) throws Exception {
		executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false, valueForValidation, configData);
	}

    /**
     * Builds alert message text from a template with an empty type.
     */
    public static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix) throws Exception{
		return getMessage(template,resName, dispName, attribute,message, indexForMessageTruncationFix, "");
	}
    
    private static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix, String type) throws Exception{
        return getMessage(template,resName,dispName,attribute,message,indexForMessageTruncationFix,type,-1L);
    }
    private static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix, String type, long resID) throws Exception{
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, resID, -1);
    }
    // amcType selects which action-result placeholders are kept in the template
    private static String getMessage(String template,  String resName, String dispName, String attribute, String message, int indexForMessageTruncationFix, String type, long resID, int amcType) throws Exception{
        // The server link uses this host name with the HTTP or HTTPS port.
        String host = Constants.getAppHostName();
        String port = System.getProperty("webserver.port");
        String sslPort = System.getProperty("ssl.port");
        String resourceDetails= dispName;
        String displayName= "";
        String resType = "";
        if(!resName.equals(dispName))
    	{
        	    AMLog.logActionInfo("the type:"+type);
                if(!resName.trim().equals(""))
                {
                        resourceDetails += " ["+resName+"]";
                }
        }
        ArrayList<String> list=DBUtil.getDisplayNameAndType(resID);
        if(SecurityUtil.isValidList(list)) {
        	displayName= list.get(0);
        	resType = list.get(1);
		}
        
        // For resources other than HAI the stored display name is added in brackets, so "Web1"
        // with "Site A" gives "Web1 [Site A]".
        if(!resType.equals("HAI")){
         if(!displayName.trim().equals(""))
         {
                 dispName += " ["+displayName+"]";
         }
        }
        // Placeholders are filled one by one with localized labels and values.
        String sourceFilled = FormatUtil.findReplace(template,"~source~",dispName);
        String fline = FormatUtil.findReplace(sourceFilled,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
        String moni = FormatUtil.findReplace(fline,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
        String atti = FormatUtil.findReplace(moni,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
        String attrFilled = FormatUtil.findReplace(atti,"~attribute~",FormatUtil.getString(attribute));
        String addinfo = FormatUtil.findReplace(attrFilled,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
        String rc = FormatUtil.findReplace(addinfo,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
        String repby = FormatUtil.findReplace(rc,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
        String reas = FormatUtil.findReplace(repby,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
        String hostFilled = FormatUtil.findReplace(reas,"~host~",host);
        String threadinfo = hostFilled;
        // Each result placeholder is blanked unless amcType matches its action kind; 850, 851 and
        // 852 all keep the container placeholder.
        if (amcType != 7) {
            threadinfo = FormatUtil.findReplace (hostFilled, "~threaddumpinfo~","");
        }
    	if (amcType != 101) {//vmDetails
            threadinfo = FormatUtil.findReplace(threadinfo, "~VM_ACTION_RESULTS~", "");
        }
    	if (amcType != 850 && amcType != 852 && amcType != 851) {//For Container.
            threadinfo = FormatUtil.findReplace(threadinfo, "~CONTAINER_ACTION_RESULTS~", "");
        }
        if (amcType != 301) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~WINSERVICE_ACTION_RESULTS~", "");// No I18N
        }
        
        if (amcType != 401) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~SQLJOB_ACTION_RESULTS~", "");// No I18N
        }
        if (amcType != 501) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~RESTAPI_ACTION_RESULTS~", "");// No I18N
        }
        if (amcType != 3) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~EXECUTE_PROGRAM_ACTION_RESULT~", "");// No I18N
        }
        String nameFilled= null;
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
         nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
        else
         nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("product.name"));
        //host and port is used for server link
       
        
        String portFilled = FormatUtil.findReplace(nameFilled,"~port~",port);

       // The first sentence of the message becomes ~message~; Japanese uses the ideographic full
       // stop, Chinese uses it when present and "." otherwise, other languages ". ".
       String halfmessage=null;
       String dot = ". ";
       String lang=EnterpriseUtil.getAMServerProperties().getProperty("am.server.language");
       if(lang.equalsIgnoreCase("ja")) 
       {
          dot ="\u3002";
       }
       else if(lang.equalsIgnoreCase("zh") && message.indexOf("\u3002") !=-1) 
       {
          dot ="\u3002";
       }
       else if(lang.equalsIgnoreCase("zh")) 
       {
          dot =".";
       }
       if(message.indexOf(dot)!=-1)
       {
       halfmessage = FormatUtil.getTruncatedAlertMessage(message,message.indexOf(dot));
       }
       else if (type.startsWith("OpManager")) {
          halfmessage = message;
      }
       else
       {
       // Without a sentence end the message is cut at 80 characters, except for the type prefix
       // tested above, which keeps the whole message.
       halfmessage = FormatUtil.getTruncatedAlertMessage(message,80);
       }
       //halfmessage is Message
       String messageFilled = FormatUtil.findReplace(portFilled,"~message~",halfmessage);
       String linkFilled = "";	  
       // HTTPS with the SSL port when HTTP is disabled, otherwise HTTP with the web port.
       if((!AMAutomaticPortChanger.getEnableHttp()))
      {
        linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","https://" + host + ":" + sslPort);
      }
      else
      {
          linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","http://" + host + ":" + port);
      }
      
       // The root cause starts after the first sentence: with a 16-character first sentence the
       // search begins at 17 and skips past the next "<br>" for HTML (0) or newline for text (1).
       int startAfterDot = halfmessage.length()+1;
       int startIndex = startAfterDot;
        if(indexForMessageTruncationFix==0)
        {
            if(message.indexOf("<br>",startIndex) != -1)
            {
                //rootcause message
                startIndex = message.indexOf("<br>",startIndex)+4;
            }
        }
        else if(indexForMessageTruncationFix==1)
        {
            if(message.indexOf("\n",startIndex) != -1)
            {
                //rootcause message
                startIndex = message.indexOf("\n",startIndex)+1;
            }
        }
    String rcaFilled=null;
        message = parseRootCauseMsg(message);  
       // A cleared alert, recognized by the text before the first "{" of the cleared message,
       // keeps its whole message as root cause.
       String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
            if (setAsClearMsg.indexOf("{") != -1) {
                setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
            }
      if (message.contains(setAsClearMsg) || message.contains(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"))) {
        rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",message);
      } else {
     String remMessage = "";
     if (type != null && type.startsWith("OpManager")) {
        remMessage = message;
      } else if (Constants.sqlManager) {
         remMessage = message;
      } else {
        try {
         // The remainder after startIndex is the root cause; Error and Server Restart attributes
         // keep the whole message, and an index error falls back to it too.
         remMessage = (message != null && message.trim().length() > 0 && startIndex <= message.length()) ? message.substring(startIndex, message.length()) : message;
         if ("Error".equalsIgnoreCase(attribute) || "Server Restart".equalsIgnoreCase(attribute)) { // NO I18N
            remMessage = message;
          }
        } catch (Exception e) {
                AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : "+startIndex+" message.length "+message.length());
        remMessage = message;
        }
      }
            // For SMS templates (amcType 5) a clear message uses the first sentence.
            if(amcType == 5 && halfmessage.indexOf(" is clear")!= -1) {
          AMLog.logActionInfo("halfmessage : "+halfmessage);
          rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",halfmessage);
         } else {
          AMLog.logActionInfo("Remmessage : "+StringEscapeUtils.unescapeHtml4(remMessage));
          rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",remMessage);
        }
    }
        return rcaFilled;
    }


    /**
     * Replaces each link that opens a new window with "text at address", spaces in the address
     * becoming %20, and drops other links together with a following ". ".
     */
    public static String parseRootCauseMsg(String msg){
        if (msg.indexOf("<a") != -1 && msg.indexOf("</a>") != -1) {
            // Example: <a class='resourcename' href='/x y' target=_blank>View</a> becomes "View at
            // /x%20y".
            Pattern pattern = Pattern.compile("<\\s*a[^>]*>(.*?)<\\s*/\\s*a>");
            Matcher matcher = pattern.matcher(msg);
            String viewmsg;
            String hreftag;
            String url;
            String searchstr;
            int searchstrindex;
            int endindex;
            while (matcher.find()) {
                url = matcher.group();
                searchstr = "target=_blank>";
                if(!url.contains(searchstr)){
                    msg = msg.replace(url+". ", "");
                    continue;
                }
                searchstrindex = url.indexOf(searchstr) + searchstr.length();
                endindex = url.indexOf("</a>");
                viewmsg = url.substring(searchstrindex, endindex);

                hreftag = url.substring(url.indexOf("<a"), searchstrindex);
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='resourcename' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks-red' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks' class=\"resourcename\" href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks' class='resourcename' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "'target=_blank>", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "' target=_blank>", "");
                hreftag = hreftag.replace(" ","%20");
                msg = FormatUtil.findAndReplaceAll(msg, url, viewmsg + " at " + hreftag);
                // Leftover span, font and &nbsp; markup is cleaned after each replaced link.
                msg = FormatUtil.findAndReplaceAll(msg, "<span></span>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "<font color=red>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "</font>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "&nbsp;", " ");
                msg = FormatUtil.findAndReplaceAll(msg, "<span>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "</a></span>", "");
            }
        }
        return msg;
     }

    /**
     *
     * @param resourceName name of the resource which the alert will be raised for
     * @param attributeName  name of the attribute which the alert will be raised for
     * @param attributeType type of the attribute, which the alert will be raised for
     * @param severity the severity of the alert which has to be raised
     * @return short message for alert raised
     */
    public static String getShortMessage(String resourceName,String attributeName,int attributeType,int severity) {
        attributeName=FormatUtil.getString(attributeName);
        String toReturn="";
        if (attributeType==1) {
            if (severity==1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[]{resourceName});
            }else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup", new Object[]{resourceName});
            }
        }else if (attributeType==2) {
            if (severity==1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical", new Object[]{resourceName});
            }else if (severity==4) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning", new Object[]{resourceName});
            }
            else if (severity==5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear", new Object[]{resourceName});
            }
        }else{
         if (severity==1)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical",  new Object[]{attributeName,resourceName});
        else if (severity==4)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning",  new Object[]{attributeName,resourceName});
        else if (severity==5)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear",  new Object[]{attributeName,resourceName});

       }
        return toReturn;
    }
    /*Utility Method for Replacing <br> with \n*/
    public static String replaceBr(String withBr){
    		withBr=FormatUtil.removeListTags(withBr);
    		withBr=FormatUtil.replaceStringBySpecifiedString(withBr, "<br>","\n", 0);
    		return withBr;
    }
    
    /**
     * Returns the part of an alert message after the first "<br>" that follows its first sentence;
     * a cleared alert returns the first sentence itself.
     */
    private static String getRCAMessage(String message){
        String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg = FormatUtil.getString(  "am.fault.alertcleared.message");
            if(setAsClearMsg.indexOf("{")!=-1)
                setAsClearMsg = setAsClearMsg.substring(0,setAsClearMsg.indexOf("{"));

        // The cleared text is cut at "{" so only its fixed prefix is compared.
        if(halfmessage.startsWith(setAsClearMsg))
        {
            return halfmessage;
        }

        int startAfterDot = halfmessage.length()+1;
        String rcaMessage = message;
        if(message.indexOf("<br>") != -1)
        {
            //rootcause message
            int startIndex = message.indexOf("<br>",startAfterDot)+4;
            rcaMessage = message.substring(startIndex,message.length());
        }
        return rcaMessage;
    }
    
    /**
     * getRCAMessage's result, or the whole message on Japanese installations, with links rewritten
     * and HTML tags removed.
     */
    private static String getRCAMessagePlainText(String message){
    	// Plain text of the RCA part of a message, with HTML tags removed
    	String rcaMessagePlainText=null;
    	if (FormatUtil.isJapanInstallation()) {
        	rcaMessagePlainText = parseRootCauseMsg(message);
    	} else {
        	rcaMessagePlainText = parseRootCauseMsg(getRCAMessage(message));
    	}
    	
    	rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(rcaMessagePlainText);
    	return rcaMessagePlainText;
    }

    /**
     * Test entry with a new result table and alert ID -1.
     */
    public static Hashtable sendGateWaySMS(int actionID, String message) {
        Hashtable result = new Hashtable();

		return  sendGateWaySMS(actionID, message, result, new Properties());
    }
    
    private static Hashtable<String, String> sendGateWaySMS(int actionID, String shortmsg, Hashtable result, Properties actionExecutionDetails) {
		return sendGateWaySMS(actionID, shortmsg, result, -1, actionExecutionDetails);
	}


    
    /**
     * Sends an SMS through the HTTP gateway of the action's provider: the action row supplies
     * numbers, text and provider, the provider row supplies method, URL, parameter template,
     * headers and auth, and placeholders are filled before SMSGateWayExecutor sends one or more
     * requests.
     */
    private static Hashtable<String,String> sendGateWaySMS(int actionID,String shortmsg,Hashtable result,int alertId, Properties actionExecution)
    {
    	// A defaults-based copy, as in sendEMail.
    	Properties actionExecutionDetails = new Properties(actionExecution);
        final HashMap smsGateWaySettings = new HashMap();
        // The list holds the same Properties object that is updated below, so each record call
        // writes its current values.
        final List<Properties> actionDetails = new ArrayList<Properties>();
        new SMSUtil();
        String mobileNo = "";
        String message = " ";
        String method="GET";
        String url = "";
        String params = "";
        String requestHeader = ""; 
        String sslEnabled = "true";
        String payLoadType = "F";
        int timeout = 300;
        String isEncode="F";
        String authType = "NA";
        String userName = "", passWord = "", successRes = "", failureRes = "";
        String oauthProvider = "", provider = "";
        boolean isIndividualAPI = false;
        ResultSet res = null;
        ResultSet res1 = null;
        PreparedStatement ps = null;
        String columnType = "text";
        boolean appendmessage = true;
        // When DBQueryUtil.isMssql() is true, the encrypted URL and parameter columns are decoded
        // as NVARCHAR.
        if(DBQueryUtil.isMssql()){
        	columnType = "NVARCHAR";
        }
        final String query = "SELECT MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE FROM AM_SMSGATEWAYACTION WHERE ID="+actionID;
        try{
           res1 = AMConnectionPool.executeQueryStmt(query);
           if(res1.next())
           {
                mobileNo = res1.getString(1);
                message = res1.getString(2);
                provider = res1.getString(3);
                // APPENDMESSAGE 1 puts the alert text before the configured text.
                appendmessage = res1.getInt(4) == 1;
           }
           actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
   		   actionExecutionDetails.setProperty("MESSAGE", message);
   		   actionExecutionDetails.setProperty("FROMADDRESS", "");
           actionDetails.add(actionExecutionDetails);
        }
        catch(final Exception ee)
        {
            ee.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(res1);
        }
        
        final String query1 = "SELECT METHOD,"+DBQueryUtil.decodeToString("URL", columnType)+" AS URL,"+DBQueryUtil.decodeToString("PARAMS", columnType)+" AS PARAMS," +DBQueryUtil.decodeToString("REQUESTHEADER")+" AS REQUESTHEADER,"
        		+ "SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,USERNAME,"+DBQueryUtil.decode("PASSWORD")+"AS PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER,INDIVIDUALAPICALL from AM_SMSGATEWAY WHERE PROVIDER = ?";

        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, provider);
            res = ps.executeQuery();
            if(res.next())
            {
                method=res.getString("METHOD");
                url=res.getString("URL");
                params=res.getString("PARAMS");
                requestHeader = res.getString("REQUESTHEADER");
                sslEnabled = res.getString("SSLENABLED");
                payLoadType = res.getString("PAYLOADTYPE");
                timeout = res.getInt("TIMEOUT");
                isEncode = res.getString("ISENCODE");
                authType = res.getString("AUTHTYPE");
                userName= res.getString("USERNAME");              
                passWord= res.getString("PASSWORD"); 
                successRes = res.getString("SUCCESSRES");
                failureRes = res.getString("FAILURERES");
                oauthProvider = res.getString("OAUTHPROVIDER"); 
                isIndividualAPI = res.getBoolean("INDIVIDUALAPICALL");
            }
        }
        catch(final Exception ee)
        {
            ee.printStackTrace();
            AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
            // A broken gateway configuration reports "failed", not "false", in success.
            result.put("success", "failed");
            result.put("message", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
            actionExecutionDetails.setProperty("STATUS", "false");
    		actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
            return result;
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(res, ps);
        }
       
        // Timeouts outside 1 to 300 become 300.
        if(timeout <= 0 || timeout > 300){
        	timeout = 300;
        }
        final HashMap headersMap = new HashMap();
        final HashMap paramsMap = new HashMap();
        if(result.get("replacevalues") != null)
        {
            message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
        }
        // Example: alert "Web1 is down" and configured text "Call ops" give "Web1 is down\nCall
        // ops".
        if(shortmsg != null && appendmessage){
            message = shortmsg+"\n"+message;
        }
        // JSON bodies are JSON-escaped before HTML entities are unescaped.
        if("POST".equals(method) && "J".equals(payLoadType))
        {
        	message = StringEscapeUtils.escapeJson(message);
        }
        message = StringEscapeUtils.unescapeHtml4(message);
        String urlPath = "";
        // Headers are "name:value" pairs joined by "_DEL_", with a trailing "_DEL_" dropped, so
        // "A:1_DEL_B:2" gives A=1 and B=2; the value ends at a second colon, so "A:b:c" gives b,
        // and "NA" means no headers.
        if(requestHeader.endsWith("_DEL_"))
        {
          requestHeader = requestHeader.substring(0,requestHeader.length()-5);
        }
        if(!"NA".equalsIgnoreCase(requestHeader)){
           for (final String pair : requestHeader.split("_DEL_")) {
           try{
               final StringTokenizer st1 = new StringTokenizer(pair,":");
               final String name = (String)st1.nextElement();
               final String value = (String)st1.nextElement();
               headersMap.put(name, value);
           }
             catch (final Exception e)
            {
              e.printStackTrace(); 
            }
       }
       AMLog.info("GATEWAY Header::::"+headersMap);
       }
      else{
           headersMap.put("NA","NA");
      }
      // XML bodies get the message HTML-encoded; other bodies take it as is.
      if("X".equalsIgnoreCase(payLoadType)){
      	params = params.replace("~message~",AMSecurityUtil.encodeHTML(message));
      }
      else{
    	params = params.replace("~message~",message);
      }
      smsGateWaySettings.put("requestHeader", headersMap);
      smsGateWaySettings.put("method", method);
      smsGateWaySettings.put("sslEnabled", sslEnabled);
      smsGateWaySettings.put("mobileNo", mobileNo);
      smsGateWaySettings.put("payLoadType", payLoadType);
      smsGateWaySettings.put("timeout", timeout);
      smsGateWaySettings.put("authType", authType);
      smsGateWaySettings.put("userName", userName);
      smsGateWaySettings.put("passWord", passWord);
      smsGateWaySettings.put("successRes", successRes);
      smsGateWaySettings.put("failureRes", failureRes);
      smsGateWaySettings.put("oauthID", oauthProvider);
      smsGateWaySettings.put("provider", provider);         
      // ~alertid~, ~timestamp~ in milliseconds and ~time~ as local yyyy-MM-ddTHH:mm:ss are filled.
      params = params.replace("~alertid~",alertId + "");
      params = params.replace("~timestamp~", System.currentTimeMillis() + "");
      Timestamp time = new Timestamp(System.currentTimeMillis());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
      Date date = new Date(time.getTime());
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      StringBuffer sb = new StringBuffer(sdf.format(date));
      params = params.replace("~time~", sb + "");
      // The URL gets ~message~ as is, without encoding.
      url = url.replace("~message~",message);
      actionExecutionDetails.setProperty("MESSAGE", message);
      final SMSGateWayExecutor smsGateWayExectuor = SMSGateWayExecutor.getInstance();
      HashMap urlPathAndParamsMap = new HashMap();
      // For a custom provider with one call per number, each number gets its own URL and
      // parameters from the untouched template, and each call is recorded.
      if("custom".equals(provider) && isIndividualAPI)
      {
      	StringTokenizer st = new StringTokenizer(mobileNo,",");
      	String tempParams = params;
      	while( st.hasMoreElements() )
    	{
    		String tempURL = url;
    		String number = st.nextToken();
    		params = params.replace("~mobileno~",number);
    		tempURL = tempURL.replace("~mobileno~",number);
    		smsGateWaySettings.put("url", tempURL);
    		if(DBUtil.getGlobalConfigValueasBoolean("am.log.smsgateway.response")) {				
    			String tempParam = maskParamValues(params);
    			AMLog.writeToSMSGateway("SMS_Action::Request_Params::"+tempParam);
    		}
    		actionExecutionDetails.setProperty("TOADDRESS", number);
    		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
    		if("failed".equals(urlPathAndParamsMap.get("success"))){
    			result.put("success", "failed");
    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			actionExecutionDetails.setProperty("STATUS", "false");
    			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    			return result;
    		}
    		else {
    			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
    			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
    		}
    		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
    		params = tempParams;
            actionExecutionDetails.setProperty("STATUS", (String)result.getOrDefault("success", "true"));
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    	} 
      }else{
    	smsGateWaySettings.put("url", url);
    	// For this provider the numbers are joined with "\",\"", so a template like ["~mobileno~"]
    	// becomes ["111","222"].
    	if("CLICKATELL".equals(provider)){
    		mobileNo = mobileNo.replace(",","\",\"");
    	}
        // This provider gets one request per number, like the custom case but with a fixed URL.
        if("TWILIO".equals(provider)){        	 
        	StringTokenizer st = new StringTokenizer(mobileNo,",");
        	String tempParams = params;
        	while( st.hasMoreElements() )
        	{
        		String number = st.nextToken();
        		params = params.replace("~mobileno~",number);
        		actionExecutionDetails.setProperty("TOADDRESS", number);
        		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
        		if("failed".equals(urlPathAndParamsMap.get("success"))){
        			result.put("success", "failed");
        			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
        			actionExecutionDetails.setProperty("STATUS", "false");
        			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
        			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        			return result;
        		}
        		else {
        			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
        			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
        		}
        		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
        		params = tempParams;
                actionExecutionDetails.setProperty("STATUS", (String)result.getOrDefault("success", "true"));
        		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        	}
        }
       	else{
    		// All other providers get one request with the whole number list, and one record per
    		// number is written afterwards.
    		params = params.replace("~mobileno~",mobileNo);
    		if(DBUtil.getGlobalConfigValueasBoolean("am.log.smsgateway.response")) {				
    			String tempParam = maskParamValues(params);
    			AMLog.writeToSMSGateway("SMS_Action::Request_Params::"+tempParam);
    		}
    		actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
    		urlPathAndParamsMap = geturlPathAndParamsMap(method, payLoadType, paramsMap, params, urlPath, isEncode);
    		final String[] toAddress = actionExecutionDetails.getProperty("TOADDRESS").split(",");
    		actionDetails.get(0).setProperty("TOADDRESS", toAddress[0]);
    		    		
    		for(int i = 1; i < toAddress.length; i++)
    		{
    			actionDetails.add(new Properties(actionExecutionDetails));
    			actionDetails.get(i).setProperty("TOADDRESS", toAddress[i]);
    			
    		}
    		if("failed".equals(urlPathAndParamsMap.get("success"))){
    			result.put("success", "failed");
    			result.put("message", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			actionExecutionDetails.setProperty("STATUS", "false");
    			actionExecutionDetails.setProperty("STATUSMESSAGE", FaultUtil.getString("am.smsgateway.invalid.smsparameter"));
    			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
    			return result;
    		}
    		else {
    			smsGateWaySettings.put("urlPath",urlPathAndParamsMap.get("urlPath"));
    			smsGateWaySettings.put("params",urlPathAndParamsMap.get("params"));
    		}
    		result = smsGateWayExectuor.sendGateWaySMS(smsGateWaySettings, result);
    		// A gateway result of "failed" maps to STATUS false, anything else to true.
    		if("failed".equals(result.get("success")))
    		{
    		  actionExecutionDetails.setProperty("STATUS", "false");
    		}
    		else
    		{
    		  actionExecutionDetails.setProperty("STATUS", "true");
    		}
    		if((String)result.get("message") != null)
    		{
    			actionExecutionDetails.setProperty("STATUSMESSAGE", (String)result.get("message"));
    		}
    		ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
       }
    }
    return result;
    }
    
   /**
    * Masks the value between <sfx:password> tags with "******" for logging; 14 is the length of
    * "<sfx:password>".
    */
   private static String maskParamValues(String param) {
	String temp = param;
	if (param.contains("<sfx:password>") && param.contains("</sfx:password>")) {
		temp = param.substring(0, param.indexOf("<sfx:password>") + 14) + "******"
				+ param.substring(param.indexOf("</sfx:password>"), param.length());
	}
	return temp;
}

/**
 * Turns the filled parameter text into a query path and a map; POST bodies of type X, T or J go
 * whole under "data", and other forms are split into key=value pairs.
 */
private static HashMap geturlPathAndParamsMap(String method, String payLoadType, HashMap paramsMap, String params, String urlPath, String isEncode) {
		HashMap urlPathAndParamsMap = new HashMap();
		if("POST".equals(method) && ("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType))){
			paramsMap.put("data", params);	
	    }
		else{
    	String delimiter = "&";
    	// Pairs are separated by "_DEL_" for POST form bodies, "&" for GET and a newline for other
    	// methods.
    	if("POST".equals(method) && "F".equals(payLoadType))delimiter = "_DEL_";
    	else if(!"GET".equals(method))delimiter = "\n";
    	try {
    	  for(final String requestParameter : params.split(delimiter))
    	  {
    		if(requestParameter.contains("="))
    		{
    		  // Only the first "=" splits, so "text=a=b" gives key text and value "a=b".
    		  String key = requestParameter.substring(0,requestParameter.indexOf('='));
    		  String value = requestParameter.substring(requestParameter.indexOf('=')+1);
    		  paramsMap.put(key,value);
    		  // Encoding, when ISENCODE is "T", applies to the path only; the map keeps the raw
    		  // value.
    		  if("T".equals(isEncode)){
    			  value = URLEncoder.encode(value);
    		  }
    		  // Each pair adds "key=value&", so the path ends with a trailing "&".
    		  urlPath += key + "=" + value + "&";
    		}
    	  }
    	} catch (Exception e) {
		  AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax::"+params);
		  urlPathAndParamsMap.put("success", "failed");
		}
		}
		urlPathAndParamsMap.put("urlPath", urlPath);
		urlPathAndParamsMap.put("params", paramsMap);
		return urlPathAndParamsMap;
	}

	/**
	 * Parses the configured modem action and sends the message string to each
	 * recipient through the connected modem.
	 */
	
    private static Hashtable sendModemSMS(int actionID, String shortmsg,
			Hashtable result, Properties actionExecutionDetails) throws Exception{
		// Placeholder values let a record be written even when the query fails.
		String mobileNo = " ";
		String message = " ";
	    actionExecutionDetails.setProperty("FROMADDRESS", "");
	    actionExecutionDetails.setProperty("TOADDRESS", mobileNo);
	    actionExecutionDetails.setProperty("MESSAGE", message);
	    List<Properties> actionDetails = new ArrayList<Properties>();
	    // The list holds the same Properties object that later steps change.
	    actionDetails.add(actionExecutionDetails);
		boolean res = false;
		boolean appendmessage = true;
		final String query = "select ID,MOBILENO,MESSAGE,APPENDMESSAGE from AM_SMSMODEMACTION where ID="+actionID;
		ResultSet res1 = null;
		try{
			res1 = AMConnectionPool.executeQueryStmt(query);
			if(res1.next())
			{
				mobileNo = res1.getString("MOBILENO");
				message = res1.getString("MESSAGE");
				appendmessage = res1.getInt("APPENDMESSAGE") == 1;
			}
			res1.close();
			// Unlike the gateway, the configured text comes first and the alert text follows.
			if(shortmsg != null && appendmessage){
					message = message +"\n"+shortmsg;
			}
			if(result.get("replacevalues") != null)
			{
			message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
			}
		    message = StringEscapeUtils.unescapeHtml4(message);
			actionExecutionDetails.setProperty("MESSAGE", message);
		} 
		catch(final Exception e)
		{
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(res1);
		}
		try{
			final StringTokenizer toToken = new StringTokenizer(mobileNo,",");
				
			  // Numbers are comma separated; each gets its own send and record, and result ends
			  // with the last number's outcome.
			  while(toToken.hasMoreTokens())
			  {	
				  String toNumb = toToken.nextToken();
				  actionExecutionDetails.setProperty("TOADDRESS", toNumb);
				  res =  sendsmsNotify(toNumb, message);	
				if(res)
				{
					result.put("success","true");
					actionExecutionDetails.setProperty("STATUS", "true");
				}
				else
				{
					result.put("success","false");
					result.put("message", FormatUtil.getString("smsaction.failure.message"));
					 actionExecutionDetails.setProperty("STATUS", "false");
					 actionExecutionDetails.setProperty("STATUSMESSAGE", FormatUtil.getString("smsaction.failure.message"));
				}
				 ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
			  }
		}
		catch(Exception ex)
		{
			AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message", ex.getMessage());
			actionExecutionDetails.setProperty("STATUS", "false");
	        actionExecutionDetails.setProperty("STATUSMESSAGE", ex.getMessage());
			ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
		}
		return result;
	}
    
    /**
	 * Checks if the modem is connected and queues an outbound message for it.
	 * @param recipient
	 * @param text
	 * @return boolean
	 */
	
    public static boolean sendsmsNotify(final String recipient, final String text) {
         // Queues a message for the modem by inserting a row into SMS_OUT; true means the row was
         // inserted, not that the message was delivered, and a modem that is not connected gets no
         // row and false.
         try
         {
             CMainThread mainThread = null;
             final SMSServer jsms;
             jsms = SMSServer.getInstance();
             mainThread = jsms.getMainThread();
             final CService srv = mainThread.getService();
             if(srv.getConnected()){
                 text.length();
                 PreparedStatement ps = null;
                 try{
                     // The ID is the next value from DBQueryUtil.getIncrementedID; the other
                     // columns get fixed values and the current time in milliseconds.
                     ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("+(DBQueryUtil.getIncrementedID("ID","SMS_OUT"))+",?,?,?,?,?,?,?,?,?);");
                     ps.setString(1, recipient);
                     ps.setString(2, text);
                     ps.setObject(3, null,java.sql.Types.BIGINT);
                     ps.setInt(4, 0);
                     ps.setInt(5, 0);
                     ps.setInt(6, -1);
                     ps.setInt(7, -1);
                     ps.setInt(8, -1);
                     ps.setLong(9, System.currentTimeMillis());
       
                     ps.executeUpdate();
                     return true;
                 }
                 catch(final Exception e){
                     e.printStackTrace();
                     return false;
                 }
                 finally
                 {
               	  ps.close();
                 }
             }
             else{
                 AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
                 AMLog.logActionInfo("The alert :"+text);
                 return false;
             }
      }
      catch(final Exception ex){
            AMLog.logActionInfo("Exception in connecting the modem");
            ex.printStackTrace();
            return false;
      }
    }
	
	/**
	 * Returns the ID of the Alert row for an entity such as "10000123_702", or -1 when there is
	 * none or the query fails.
	 */
	public static int getAlertId(String entity)
    {
        int alertId = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select ID from Alert where ENTITY = ?");
            ps.setString(1, entity);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                alertId = rs.getInt("ID");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return alertId;
    }

}
