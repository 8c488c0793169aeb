/*
 * Gathers the fixed strings and limits used to monitor Exchange servers: version and role names,
 * service-list keys with comma-separated Windows service names, PowerShell script file names, and
 * the start, header and end markers of text tables. Loading the class reads a key-to-value mapping
 * from an XML file into a private map. getXchangeCountersData then uses that map to rename the
 * counter on each "name=value" line. getServiceForRoleAndVersion picks a service-list key from the
 * version and role, and splits the comma-separated text returned by
 * ExchangeMonitorUtil.getServicesList into a list.
 */
package com.me.apm.server.exchange.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.server.exchange.util.ExchangeMonitorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EXConstants {

	/**
	 * Resolved once, at class load, against the JVM working directory: a user.dir of D gives D,
	 * conf, application and ExchangeAttributesMapping.xml joined with the platform separator. The
	 * loader reads it only if it exists.
	 */
	public static final File KEYVALUECOUNTERFILE = new File(System
			.getProperty("user.dir")
			+ File.separator
			+ "conf"
			+ File.separator
			+ "application"
			+ File.separator + "ExchangeAttributesMapping.xml");
	/**
	 * The loader compares this value with each RESOURCE element's TYPE attribute, and maps only
	 * the children of matching resources.
	 */
	public static final String EXCHANGE_SERVER = "Exchange-server";

	public static final String V2003 = "2003";
	public static final String V2007 = "2007";
	public static final String V2010 = "2010";
	public static final String V2013 = "2013";
	public static final String V2016 = "2016";
	public static final String V2019 = "2019";
	public static final String V_SE = "SE";

	/**
	 * getServiceForRoleAndVersion compares its role argument with these two using exact,
	 * case-sensitive equals. Any other role, null included, selects the mailbox lists.
	 */
	public static final String TRANSPORT_ROLE = "Transport";
	public static final String CAS_ROLE = "Access";

	public static final String VERSION = "version";
	public static final String RESOURCEID = "resourceid";
	public static final String HOSTNAME = "HostName";
	public static final String CAS = "ClientAccess";
	public static final String HUB = "Hub";
	public static final String UM = "Unified";

	/**
	 * Holds the same strings as the SERVICES_* keys for 2013, 2010, 2007 and 2003, in that order.
	 * It is a mutable ArrayList, so a change made through it is seen by every user of the class.
	 */
	public static final ArrayList<String> ARGSLIST = new ArrayList<String>(Arrays.asList("MBXServices2013","CASServices2013","EDGEServices2013","MBXServices2010","CASServices2010","HUBServices2010","EDGEServices2010","UMServices2010", "MBXServices2007","CASServices2007","HUBServices2007","EDGEServices2007","UMServices2007","Services2003"));
	
	
	public static final String SERVER_MBX2019 = "mbxserver2019";
	public static final String SERVER_EDGE2019 = "edgeserver2019";
	public static final String SERVER_MBX2016 = "mbxserver2016";
	public static final String SERVER_EDGE2016 = "edgeserver2016";
	public static final String SERVER_MBX2013 = "mbxserver2013";
	public static final String SERVER_CAS2013 = "casserver2013";
	public static final String SERVER_EDGE2013 = "edgeserver2013";
	public static final String SERVER_MBX2010 = "mbxserver2010";
	public static final String SERVER_CAS2010 = "casserver2010";
	public static final String SERVER_HUB2010 = "hubserver2010";
	public static final String SERVER_EDGE2010 = "edgeserver2010";
	public static final String SERVER_UM2010 = "umserver2010";
	public static final String SERVER_MBX2007 = "mbxserver2007";
	public static final String SERVER_CAS2007 = "casserver2007";
	public static final String SERVER_HUB2007 = "hubserver2007";
	public static final String SERVER_EDGE2007 = "edgeserver2007";
	public static final String SERVER_UM2007 = "umserver2007";
	public static final String SERVER_2003 = "2003server";
	public static final String ROLE_2019 = "ServerRole2019";
	public static final String ROLE_2016 = "ServerRole2016";
	public static final String ROLE_2013 = "ServerRole2013";
	public static final String ROLE_2010 = "ServerRole2010";
	public static final String ROLE_2007 = "ServerRole2007";
	public static final String USE_POWERSHELL = "UsePowershell";
	public static final String CHOICE_YES = "Yes";
	public static final String ADVANCED = "Advanced";
	public static final String CONNECURI = "ConnecUriInput";

	/**
	 * Each key here has a *_LIST constant below with the same prefix, holding comma-separated
	 * service names in the form that getServiceForRoleAndVersion expects back from
	 * getServicesList.
	 */
	public static final String SERVICES_MBX2019 = "MBXServices2019";
	public static final String SERVICES_EDGE2019 = "EDGEServices2019";
	public static final String SERVICES_MBX2016 = "MBXServices2016";
	public static final String SERVICES_EDGE2016 = "EDGEServices2016";
	public static final String SERVICES_MBX2013 = "MBXServices2013";
    public static final String SERVICES_CAS2013 = "CASServices2013";
    public static final String SERVICES_EDGE2013 = "EDGEServices2013";
    public static final String SERVICES_MBX2010 = "MBXServices2010";
    public static final String SERVICES_CAS2010 = "CASServices2010";
    public static final String SERVICES_HUB2010 = "HUBServices2010";
    public static final String SERVICES_EDGE2010 = "EDGEServices2010";
    public static final String SERVICES_UM2010 = "UMServices2010";
    public static final String SERVICES_MBX2007 = "MBXServices2007";
    public static final String SERVICES_CAS2007 = "CASServices2007";
    public static final String SERVICES_HUB2007 = "HUBServices2007";
    public static final String SERVICES_EDGE2007 = "EDGEServices2007";
    public static final String SERVICES_UM2007 = "UMServices2007";
    public static final String SERVICES_2003 = "Services2003";

    /**
     * Names are separated by commas with no spaces, because split(",") keeps any space as part of
     * a name. For example, "A,B" becomes ["A","B"], but "A, B" would become ["A"," B"].
     */
    public static final String SERVICES_MBX2019_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeMailboxReplication";
	public static final String SERVICES_EDGE2019_LIST = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
	public static final String SERVICES_MBX2016_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM,MSExchangeMailboxReplication";
	public static final String SERVICES_EDGE2016_LIST = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
	public static final String SERVICES_MBX2013_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM";
	public static final String SERVICES_CAS2013_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeServiceHost,MSExchangeUM";
	public static final String SERVICES_EDGE2013_LIST = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
	public static final String SERVICES_MBX2010_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeSearch,MSExchangeSA,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeMonitoring,MSExchangeServiceHost,msftesql-Exchange";
	public static final String SERVICES_CAS2010_LIST = "MSExchangeADTopology,MSExchangeAB,MSExchangeFDS,MSExchangeFBA,MSExchangeIMAP4,MSExchangePOP3,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeProtectedServiceHost,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
	public static final String SERVICES_HUB2010_LIST = "MSExchangeADTopology,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeProtectedServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
	public static final String SERVICES_EDGE2010_LIST = "ADAM_MSExchange,MSExchangeAntispamUpdate,MSExchangeEdgeCredential,MSExchangeTransport,MSExchangeTransportLogSearch";
	public static final String SERVICES_UM2010_LIST = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
	public static final String SERVICES_MBX2007_LIST = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeSearch,MSExchangeServiceHost,MSExchangeSA,MSExchangeTransportLogSearch";
	public static final String SERVICES_CAS2007_LIST = "MSExchangeADTopology,MSExchangeFDS,MSExchangeIMAP4,MSExchangePOP3,MSExchangeServiceHost";
	public static final String SERVICES_HUB2007_LIST = "MSExchangeADTopology,MSExchangeEdgeSync,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch";
	public static final String SERVICES_EDGE2007_LIST = "ADAM_MSExchange,MSExchangeAntispamUpdate,EdgeCredentialSvc,MSExchangeTransport,MSExchangeTransportLogSearch";
	public static final String SERVICES_UM2007_LIST = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
	public static final String SERVICES_2003_LIST = "MSExchangeInformationStore,MSExchangeSiteReplicationStore,MSExchangeMTAStacks,MSExchangeManagement,MSExchangeSMTP,MSExchangePOP3,MSExchangeIMAP4,MSExchangeSystemAttendant,MSExchangeRoutingEngine,MSExchangeEventService";

	public static final String AUTH_FALED = "Connecting to Exchange Server Failed";
	public static final String FALSE = "False";
	public static final String SESSION_FAILED = "RemoteSessionFailed";

	/**
	 * A row matching this header would be a service name followed by SERV_TABLE_RUNNING or
	 * SERV_TABLE_STOPPED. For example, "MSExchangeIS" plus SERV_TABLE_RUNNING gives
	 * "MSExchangeIS\t|Running\t|1\t|", which leaves the last column, custom_row_message, to be
	 * appended.
	 */
	public static final String SERV_TABLE_STARTS = "<--table Exchange Services starts-->\n";
	public static final String SERV_TABLE_HEADER = "ServiceName\t|Status\t|custom_row_availability\t|custom_row_message\n";
	public static final String SERV_TABLE_ENDS = "<--table Exchange Services ends-->\n";
	/**
	 * The 1 and 0 fill the custom_row_availability column of SERV_TABLE_HEADER, and the trailing
	 * "\t|" opens the message column.
	 */
	public static final String SERV_TABLE_RUNNING = "\t|Running\t|1\t|";
	public static final String SERV_TABLE_STOPPED = "\t|Stopped\t|0\t|";
	public static final String SERV_TABLE_MSG_STARTED = " Service is available as it is in Started state.";
	public static final String SERV_TABLE_MSG_STOPPED = " Service is not available as it is in Stopped state.";

	/**
	 * Uses the same framing as the services table, but with two columns: component name and state.
	 */
	public static final String COMPONENT_TABLE_STARTS = "<--table Exchange Component State starts-->\n";
	public static final String COMPONENT_TABLE_HEADER = "ComponentName\t|State\n";
	public static final String COMPONENT_TABLE_ENDS = "<--table Exchange Component State ends-->\n";

	/**
	 * These are file names only, with no directory part.
	 */
	public static final String COMMON_COUNTERS = "EX_CommonCounters.ps1";
	public static final String TEST_SERV_STATE = "EX_GetServiceState.ps1";
	public static final String E2007_MBX_COUNTERS = "E2007_MBX_Counters.ps1";
	public static final String E2007_CAS_COUNTERS = "E2007_CAS_Counters.ps1";
	public static final String E2007_HUB_COUNTERS = "E2007_HUB_Counters.ps1";
	public static final String E2007_EDGE_COUNTERS = "E2007_EDGE_Counters.ps1";
	public static final String E2007_UM_COUNTERS = "E2007_UM_Counters.ps1";
	public static final String E2010_MBX_COUNTERS = "E2010_MBX_Counters.ps1";
	public static final String E2010_CAS_COUNTERS = "E2010_CAS_Counters.ps1";
	public static final String E2010_TRANSPORT_COUNTERS = "E2010_TRANSPORT_Counters.ps1";
	public static final String E2010_UM_COUNTERS = "E2010_UM_Counters.ps1";
	public static final String E2013_MBX_COUNTERS = "E2013_MBX_Counters.ps1";
	public static final String E2013_CAS_COUNTERS = "E2013_CAS_Counters.ps1";
	public static final String E2013_EDGE_COUNTERS = "E2013_EDGE_Counters.ps1";
    public static final String E2016_MBX_COUNTERS = "E2016_MBX_Counters.ps1";
    public static final String E2016_EDGE_COUNTERS = "E2016_EDGE_Counters.ps1";
    public static final String E2019_MBX_COUNTERS = "E2019_MBX_Counters.ps1";
    public static final String E2019_EDGE_COUNTERS = "E2016_EDGE_Counters.ps1";
    public static final String E201X_MBX_TABLES = "E201X_MBX_Tables.ps1";
	public static final String E2007_MBX_TABLES = "E2007_MBX_Tables.ps1";
	public static final String E2003_COUNTERS = "E2003_Counters.ps1";
	public static final String EX_MAILBOXES = "EX_Mailboxes.ps1";
	public static final String EX_MAILBOX_STATISTICS = "EX_Mailbox_Statistics.ps1";
	public static final String E2013_COMPONENTSTATES = "E2013_ComponentStates.ps1";
	public static final String EX_QUEUES = "EX_Queues.ps1";
	
	/**
	 * Unlike the services table, these headers separate columns with " | ", and the start and end
	 * markers carry no trailing newline.
	 */
	public static final String EX_QUEUES_HEADERS = "QueueName | DeliveryType | Status | MessageCount | Velocity | NextHopDomain";
	public static final String EX_QUEUES_STARTS = "<--table ExchangeQueues starts-->";
	public static final String EX_QUEUES_ENDS = "<--table ExchangeQueues ends-->";
	public static final String EX_TOP_MAILBOXES_HEADERS = "MailboxUsername | TotalMailboxSize | NumberOfItems | IssueWarningQuota | ProhibitSendQuota | ProhibitSendReceiveQuota | UseDatabaseQuotaDefaults | LastLogonTime | IssueWarningQuotaUtilization | ProhibitSendQuotaUtilization | ProhibitSendReceiveQuotaUtilization";
	public static final String EX_TOP_MAILBOXES_STARTS = "<--table Top Mailboxes By Size starts-->";
	public static final String EX_TOP_MAILBOXES_ENDS = "<--table Top Mailboxes By Size ends-->";
	public static final String EX_INACTIVE_MAILBOXES_HEADERS = "MailboxUserName | LastLogonTime | DaysSinceLogin";
	public static final String EX_INACTIVE_MAILBOXES_STARTS = "<--table Inactive Mailbox Users starts-->";
	public static final String EX_INACTIVE_MAILBOXES_ENDS = "<--table Inactive Mailbox Users ends-->";

	/**
	 * The top-mailbox and inactive-mailbox limits are final. exchangeServerMailboxesMaxLimit is a
	 * plain static field, so a value assigned to it at runtime is seen by every caller in the JVM.
	 */
	public static final int EXCHANGE_SERVER_TOP_MAILBOXES_LIMIT = 20;
	public static final int EXCHANGE_SERVER_INACTIVE_MAILBOXES_LIMIT = 100;
	public static int exchangeServerMailboxesMaxLimit = 1000; 
	
	public static final ArrayList<String> PERMINARGS = new ArrayList<String>(Arrays.asList("CACHEHITSPERSEC","CACHEMISSESPERSEC","LDAPSEARCHESPERSEC","DUMPSTERDELETESPERSEC","DUMPSTERINSERTSPERSEC","FAILEDREQUESTSPERSEC","AVAILABILITYREQUESTSSEC","CONNECTIONATTEMPTSPERSEC","OTHERREQUESTMETHODSPERSEC","REQUESTSPERSEC","CLIENTRPCSFAILEDSERVERTOOBUSYPERSEC","RPCCLIENTBACKOFFPERSEC","RPCOPERATIONSPERSEC","DIRECTORYACCESSLDAPREADSPERSEC","DIRECTORYACCESSLDAPSEARCHESPERSEC","JETLOGRECORDSPERSEC","JETPAGESREADPERSEC","RPCOPERATIONSPERSEC","MESSAGESDELIVEREDPERSEC","MESSAGESSENTPERSEC","MESSAGESSUBMITTEDPERSEC","SEARCHTASKRATE","SLOWFINDROWRATE"));
	
	/**
	 * Filled only by the static block below and read through getAttributeForCounter. It stays
	 * empty when the XML file is missing or fails to parse, and then counter names pass through
	 * unchanged. The field must stay above the static block: Java runs static initialisers in
	 * textual order, and if the block ran first the map would still be null.
	 */
	private static HashMap<String, String> xchangeAttrCounterMap = new HashMap<String, String>();
	static {
		// Runs once, when the class is first initialised. Failures are caught inside the loader,
		// so a bad or missing file does not stop the class from loading.
		loadXchangeAttrbsForCounters();
	}
	
	
	public static void main(String[] args) {
	}

	/**
	 * Loads the attribute-counter mapping details for the Exchange server
	 */
	private static void loadXchangeAttrbsForCounters() {
		// Any exception from building, parsing or walking the document is caught below, logged at
		// debug level and printed. Entries put before the failure stay in the map.
		try {
			// A missing file is not treated as an error; the method returns and the map stays
			// empty.
			if (!KEYVALUECOUNTERFILE.exists()) {
				return;
			}
			DocumentBuilder dBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			Document doc = dBuilder.parse(KEYVALUECOUNTERFILE);
			// getElementsByTagName searches the whole document, so RESOURCE elements are found at
			// any depth, in document order.
			NodeList monTypesList = doc.getElementsByTagName("RESOURCE");
			for (int i = 0; i < monTypesList.getLength(); i++) {
				Node monType = monTypesList.item(i);
				if (monType instanceof Element) {
					// getAttribute returns an empty string when TYPE is absent, and that never
					// equals EXCHANGE_SERVER, so such resources are skipped.
					String type = ((Element) monType).getAttribute("TYPE");
					AMLog.info("EXConstants :: loadXchangeAttrbs ::" + type);
					if (EXCHANGE_SERVER.equals(type)) {
						// Only direct children are read, and their element name is not checked.
						// For example, <RESOURCE TYPE="Exchange-server"><ATTR KEY="k1"
						// VALUE="v1"/></RESOURCE> maps k1 to v1.
						NodeList attrList = monType.getChildNodes();
						for (int temp = 0; temp < attrList.getLength(); temp++) {
							Node nNode = attrList.item(temp);
							// Skips the text and comment nodes that whitespace and comments
							// between child elements produce.
							if (nNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement = (Element) nNode;
								String key = eElement.getAttribute("KEY");
								String value = eElement.getAttribute("VALUE");
								AMLog.info("EXConstants :: loadXchangeAttrbs :: ==>" + key + " == " + value);
								// A repeated KEY keeps the last VALUE read. A child lacking KEY or
								// VALUE stores an empty string in its place, because getAttribute
								// returns "" for an absent attribute.
								xchangeAttrCounterMap.put(key, value);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("ExConstants:: loadXchangeAttrbsForCounters:: error in loading the xml file..");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the mapped attribute name when the counter is a key of the map, and otherwise the
	 * counter unchanged. With k1→v1 loaded, "k1" gives "v1" and "k2" gives "k2". The map is
	 * static, so every instance shares it.
	 */
	public String getAttributeForCounter(String counter) {

		if (xchangeAttrCounterMap.containsKey(counter)) {
			return xchangeAttrCounterMap.get(counter);
		}
		return counter;
	}

	/**
	 * Rewrites script output line by line. On each line with an '=', the text before the last '='
	 * is the counter, renamed through getAttributeForCounter, and the text after it is kept as the
	 * value. Lines without '=' are dropped, and each kept line ends with "\n". Null input is
	 * returned as null, and an empty string gives an empty result.
	 */
	public String getXchangeCountersData(String rawOutput) {
		if (rawOutput != null) {
			StringBuffer output = new StringBuffer();
			// Splitting on "\n" alone leaves the "\r" of a CRLF line end at the end of each value,
			// and it is copied into the output.
			String[] countersData = rawOutput.split("\n");
			for (String counterData : countersData) {
				if (counterData.contains("=")) {
					// Splitting at lastIndexOf means the value never contains '='. For example,
					// "a=b=5" yields counter "a=b" and value "5", and "x=" yields an empty value.
					String counter = counterData.substring(0, counterData.lastIndexOf("="));
					String data = counterData.substring(counterData.lastIndexOf("=") + 1);
					output.append(getAttributeForCounter(counter) + "=" + data + "\n");
				}
			}
			AMLog.info("EXConstants :: getXchangeData :: " + output.toString());
			return output.toString();
		}
		return rawOutput;
	}
	
	/**
	 * Returns the service names for a version and role, or an empty list if anything throws. A
	 * version of exactly "2003" takes SERVICES_2003 whatever the role. Otherwise the role picks
	 * the branch: Transport, Access, or anything else as mailbox. A null version throws at equals,
	 * is caught, and yields the empty list.
	 */
	public static ArrayList<String> getServiceForRoleAndVersion(String version, String role) {
		ArrayList<String> confServicesList = new ArrayList<String>();
		try {
			if (!version.equals(V2003)) {
				if (TRANSPORT_ROLE.equals(role)) {
					// The test is V2016.contains(version), so it matches whenever the version is a
					// substring of the constant; "2016" matches and so does "16". As a trace,
					// "2010" with role "Transport" fails the 2016 and 2013 checks and then
					// matches, giving SERVICES_EDGE2010. A version matching none of the checks
					// uses the 2007 key.
					if (V2016.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_EDGE2016).split(",")));
					} else if (V2013.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_EDGE2013).split(",")));
					} else if (V2010.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_EDGE2010).split(",")));
					} else {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_EDGE2007).split(",")));
					}
				} else if (CAS_ROLE.equals(role)) {
					// The Access branch checks only 2013 and 2010 before falling back to the 2007
					// key.
					if (V2013.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_CAS2013).split(",")));
					} else if (V2010.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_CAS2010).split(",")));
					} else {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_CAS2007).split(",")));
					}
				} else {
					// Any role other than Transport and Access, null included, uses the mailbox
					// keys.
					if (V2016.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_MBX2016).split(",")));
					} else if (V2013.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_MBX2013).split(",")));
					} else if (V2010.contains(version)) {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_MBX2010).split(",")));
					} else {
						confServicesList = new ArrayList<String>(
								Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_MBX2007).split(",")));
					}
				}
			} else {
				confServicesList = new ArrayList<String>(
						Arrays.asList(ExchangeMonitorUtil.getServicesList(SERVICES_2003).split(",")));
			}
		} catch (Exception e) {
			// The exception is only printed. The assignment happens only after getServicesList and
			// split both succeed, so a failure leaves the initial empty list as the result.
			e.printStackTrace();
		}
		return confServicesList;
	}
}
