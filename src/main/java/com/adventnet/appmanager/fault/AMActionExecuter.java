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

/*
 * Constants defined for action type in ActionProfile uses in
 * AM_ACTIONPROFILE table.
 */
public class AMActionExecuter {
	/**
	 * The TYPE column of AM_ACTIONPROFILE holds these codes, so an existing value must not be
	 * renumbered.
	 */
	public static final int EMAIL_ACTION 		= 1;
	public static final int SMS_ACTION			= 2;
	public static final int EXECPROGRAM_ACTION 	= 3;
	public static final int V1TRAP_ACTION		= 11;
	public static final int V2TRAP_ACTION		= 12;
	public static final int V3TRAP_ACTION		= 13;
	public static final int MOP_ACTION			= 4;
	public static final int SMSMODEM_ACTION		= 5;
	public static final int MANAGER_ACTION		= 25;
	public static final int TICKET_ACTION		= 6;
	public static final int THREADDUMP_ACTION	= 7;
	public static final int HEAPDUMP_ACTION		= 8;
	public static final int PERFORMGC_ACTION	= 9;
	public static final int THREADPROFILE_ACTION	= 32;
	public static final int EXECQUERY_ACTION	= 10;
	public static final int STARTINST_ACTION 	= 14;
	public static final int STOPINST_ACTION 	= 15;
	public static final int RESTARTINST_ACTION 	= 16;
	public static final int RESTAPI_TICKET_ACTION = 17;
	public static final int SDP_TICKET_CLOSE_ACTION = 18;
	public static final int SERVICENOW_INCIDENT_ACTION = 19;
	public static final int SMSGATEWAY_ACTION = 20;
	public static final int SERVICENOW_EVENT_ACTION = 28;
	public static final int CUSTOM_INTEGRATION_ACTION = 29;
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

	private static final String[] LEGACY_DEBUG_INFO_PATHS = { "/Debug-Info/Server/", "/Debug-Info/AS400/",
			"/Debug-Info/MSSQL/", "/Debug-Info/QueryMonitor/","/Debug-Info/PostgresMonitor/","/Debug-Info/KingbaseMonitor/","/Debug-Info/OracleMonitor/" };

	/**
	 * Accepts both a raw "&" and the HTML-escaped "&amp;" before key, and captures the numeric key
	 * in group 1.
	 */
	private static final Pattern DB_DEBUG_LINK_PATTERN = Pattern.compile(
			"DebugInfo\\.do\\?method=viewResponse&(?:amp;)?key=(\\d+)");
	public static final int WINSERVICE_START_ACTION = 301;
	public static final int WINSERVICE_STOP_ACTION = 302;
	public static final int WINSERVICE_RESTART_ACTION = 303;
	/**
	 * This is the non-breaking space character, not an ordinary space.
	 */
	private static final char CHARACTERSPACE = '\u00A0';
	private static final String POWERSHELLERRORDELIMITER = "-";
	private static final ConcurrentHashMap<String, Method> REFLECTED_METHOD_CACHE = new ConcurrentHashMap<>();
	public static final int REST_API_ACTION = 501;
	public static final int SLACK_ACTION = 21;
	public static final int MSTEAMS_ACTION = 36;
	public static final int ANSIBLE_ACTION = 37;
	public static final int AZUREVM_START_ACTION = 22;
	public static final int AZUREVM_STOP_ACTION = 23;
	public static final int AZUREVM_RESTART_ACTION = 24;
	
	/**
	 * These three lists run in parallel: index i of the header, width and key lists describes one
	 * column, so entries must be added in the same order. The widths 35+25+20+20 add up to 100.
	 */
	public static final List<String> AZURETABULARHEADERS = new ArrayList<>();
	public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<>();
	public static final List<String> AZURECOLUMNKEYS = new ArrayList<>();

	static {
		AZURETABULARHEADERS.add(FormatUtil.getString("VM Name"));
		AZURETABULARHEADERS.add(FormatUtil.getString("am.webclient.azure.virtualmachine.resourceGroupName"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Result"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Message"));

		AZURETABULARCOLUMNWIDTHS.add(35);
		AZURETABULARCOLUMNWIDTHS.add(25);
		AZURETABULARCOLUMNWIDTHS.add(20);
		AZURETABULARCOLUMNWIDTHS.add(20);

		AZURECOLUMNKEYS.add("DISPLAYNAME");
		AZURECOLUMNKEYS.add("ResourceGroupName");
		AZURECOLUMNKEYS.add("Result");
		AZURECOLUMNKEYS.add("Status");
	}

	public static Hashtable executeAction(int actionID) {
		return executeAction(actionID, null,null);
	}

	public static Hashtable executeAction(int actionID, String privilegeCondition) {
		return executeAction(actionID, privilegeCondition,null);
	}

	/**
	 * Sends one consolidated email for a comma separated list of action profile IDs. Returns null
	 * when the IDs are malformed, no profile matches, no action is inside its business hours, or
	 * any step throws.
	 */
	public static Hashtable executeConsolidatedAction(String actionID, Hashtable additionalInfo) {

		ResultSet nametyperesult = null;
		try {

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

				try{
					// A missing or non-numeric attributeID leaves attrID at -1, which later skips
					// the attribute value merge.
					if(replacevalues.get("attributeID") != null){
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}
				}catch(Exception e){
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
			// A null or empty ID list becomes "0", so the query still runs and simply finds no
			// profile.
			actionID = (actionID!=null && actionID.length()>0)?actionID:"0";
			// the ids go straight into the SQL, so only a comma separated list of numbers is accepted
			if (!actionID.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
				return null;
			}
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID in (" + actionID + ")";
				nametyperesult = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read, so with several IDs the name and type in the result and
			// log come from whichever profile the database returns first.
			if (nametyperesult.next()) {

				String name = nametyperesult.getString(1);

				Hashtable result = new Hashtable();
				result.put("name", name);
				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : "+ actionID + " ACTION NAME : "+ name + " Of TYPE : "+ nametyperesult.getInt(2) + " for Entity:" + resID + "_"+ attrID);
				if (replacevalues != null) {
					// This writes into the caller's replacevalues map, and putAll overwrites keys
					// that are already there. The merge runs only off the admin server and only
					// when both resID and attrID are positive.
					if(!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0){
						Map<String, String> attributeValuesMap = new HashMap<String, String>();
						Map<String, String> thresholdMsgMap = new HashMap<String, String>();
						attributeValuesMap = FaultUtil.getAttributesValues(resID,attrID);
						if (attributeValuesMap != null && !attributeValuesMap.isEmpty()){
							replacevalues.putAll(attributeValuesMap);
						}
						if(replacevalues.get("SEVERITYASNUMBER") != null){
							// A non-numeric severity throws here, and the outer catch then returns
							// null without sending mail.
							int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER"));
							thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
							if (thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
								replacevalues.putAll(thresholdMsgMap);
							}
						}
					}	
					result.put("replacevalues", replacevalues);
				}
				// "1" is the same value as EMAIL_ACTION, because this path only ever sends email.
				result.put("actiontype", "1");
				// Without additionalInfo the business-hour filter is skipped and every listed ID
				// is mailed, with no graphs attached.
				if (additionalInfo == null) {
					return sendConsolidatedEMail(actionID,message,result,htmlmessage,shortMsg,null);
				} else {
					boolean sendMailInBusihrs = false;
					// Keeps only the IDs whose business-hour check passes, preserving their order.
					// For example, "3,5,9" with only 5 and 9 allowed gives "5,9".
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
						// Graph images are attached only when at least one of the three was
						// supplied.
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
			// Runs on every exit, including the early returns, so the result set is always
			// released.
			AMConnectionPool.closeResultSet(nametyperesult);
		}
		return null;
	}

	public static Hashtable executeAction(int actionID, Hashtable additionalInfo) {
		return executeAction(actionID, null,additionalInfo);
	}

	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo) {
		// Passes a fresh empty Properties object rather than null.
		return executeAction(actionID,privilegeCondition, additionalInfo, null,null,null,new Properties());
	}

}
