/*
 * Holds the shared settings for MS365 monitoring: Graph API paths and query templates, PowerShell
 * script names, display names, row limits, and the pipe-separated headers and start/end markers
 * that frame output tables. Loading the class runs its static block once. That block parses the
 * endpoints CSV from the MS365 config folder, fills the two service name maps, adds the hosts for
 * port checks and reads the configured mailbox limit. Static initializers run in text order, so
 * every field declared above the static block already exists when that block runs. The maps, lists
 * and mailbox limit are mutable static state shared by all callers.
 */
package com.me.apm.office365.constants;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.util.Office365Util;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Office365Constants {
	/**
	 * Service keys, used as map keys in SERVICES, servicesCommonNameMapping and
	 * servicesDisplayName.
	 */
	public static final String OFFICE365 = "Office365";
	public static final String EXCHANGEONLINE = "ExchangeOnline";
	public static final String SHAREPOINTONLINE = "SharepointOnline";
	public static final String SKYPEFORBUSINESSONLINE = "SkypeForBusinessOnline";
	public static final String MICROSOFTTEAMS = "MicrosoftTeams";
	/**
	 * Script file names only; they carry no folder path.
	 */
	public static final String CHECKAUTH_OFFICE365 = "Office365CheckConnectivity.ps1";
	public static final String GETDATA_EXCHANGEONLINE = "ExchangeOnlineMetrics.ps1";
	public static final String GETDATA_SHAREPOINTONLINE = "SharepointOnlineMetrics.ps1";
	/**
	 * The single quotes are part of each value, so a lookup in servicesDisplayName returns the
	 * name already wrapped in quotes, for example 'Exchange Online'.
	 */
	public static final String MS365_DISPLAYNAME           = "'MS365'";
	public static final String EXCHANGEONLINE_DISPLAYNAME = "'Exchange Online'";
	public static final String SHAREPOINTONLINE_DISPLAYNAME = "'Sharepoint Online'";
	public static final String MICROSOFTTEAMS_DISPLAYNAME = "'Microsoft Teams'";
	public static final String SKYPEFORBUSINESSONLINE_DISPLAYNAME = "'Skype for Business'";


	// Common to all office365 services
	public static final String GRAPH_API_GRANT_TYPE_CLIENT_CRED = "client_credentials";
	/**
	 * The default scope of the Graph resource, paired with the client_credentials grant type
	 * above.
	 */
	public static final String GRAPH_API_SCOPE_DEFAULT = "https://graph.microsoft.com/.default";
	/**
	 * The version prefix starts with a slash, so each path below is relative to a Graph host that
	 * has no trailing slash.
	 */
	public static final String GRAPH_API_VERSION_STRING = "/v1.0";
	public static final String SERVICE_HEALTH_API = "/admin/serviceAnnouncement/healthOverviews";
	/**
	 * The URL-encoded filter leaves out the ids Exchange, SharePoint, microsoftteams and Lync.
	 * Those services are queried through their own health paths below, so this request returns
	 * only the remaining services.
	 */
	public static final String OFFICE365_SERVICEHEALTH_API = GRAPH_API_VERSION_STRING+SERVICE_HEALTH_API+"?$expand=issues&$filter=id%20ne%20%27Exchange%27%20and%20id%20ne%20%27SharePoint%27%20and%20id%20ne%20%27microsoftteams%27%20and%20id%20ne%20%27Lync%27";
	public static final String DEVICE_ACTIVATION_DETAILS_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365ActivationCounts";
	public static final String TOTAL_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/users/$count";
	/**
	 * Counts users whose assignedLicenses collection has zero entries.
	 */
	public static final String TOTAL_UNLICENSED_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/users/$count?$filter=assignedLicenses/$count%20eq%200";
	public static final String SUBSCRIBED_LICENSE_DETAILS_API = GRAPH_API_VERSION_STRING+"/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits";
	/**
	 * period='D7' asks for the report over the last seven days; most report paths here use the
	 * same period.
	 */
	public static final String SERVICE_USER_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365ServicesUserCounts(period='D7')";
	public static final String SUBSCRIPTION_ACTIVATION_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365ActivationsUserCounts";
	/**
	 * These two reports ask for CSV output through $format, so their responses are parsed as text,
	 * not JSON.
	 */
	public static final String MS365_APP_USER_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getM365AppUserCounts(period='D7')?$format=text/csv";
	public static final String MS365_APP_PLATFORM_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getM365AppPlatformUserCounts(period='D7')?$format=text/csv";
	public static final String MS365_GROUP_ACTIVITY_GROUP_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365GroupsActivityGroupCounts(period='D7')";
	/**
	 * Uses the beta path directly, not GRAPH_API_VERSION_STRING.
	 */
	public static final String MS365_ORGANIZATION_DIRECTORY_SYNC_API = "/beta/organization?$select=onPremisesSyncEnabled,onPremisesLastSyncDateTime,onPremisesLastPasswordSyncDateTime,verifiedDomains";
	public static final String DCC_MS365_DIRECTORY_SYNC = "MS365DirectorySync";


	// Exchange Online API's
	public static final String EXCHANGE_ONLINE_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27Exchange%27";
	public static final String EXCHANGE_ONLINE_MAILBOX_DETAILS_API = GRAPH_API_VERSION_STRING+"/reports/getMailboxUsageDetail(period='D7')";
	public static final String EXCHANGE_ONLINE_MAILBOX_USAGE_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getMailboxUsageMailboxCounts(period='D7')";
	public static final String EXO_MAILBOX_USAGE_QUOTA_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getMailboxUsageQuotaStatusMailboxCounts(period='D7')";
	public static final String EXCHANGE_ONLINE_MAILBOX_STORAGE_USAGE_API = GRAPH_API_VERSION_STRING+"/reports/getMailboxUsageStorage(period='D7')";
	public static final String EXCHANGE_ONLINE_EMAIL_ACTIVITY_API = GRAPH_API_VERSION_STRING+"/reports/getEmailActivityCounts(period='D7')";
	public static final String EXCHANGE_ONLINE_EMAIL_ACTIVITY_USERS_API = GRAPH_API_VERSION_STRING+"/reports/getEmailActivityUserCounts(period='D7')";

	//Sharepoint Online API's
	public static final String SHAREPOINT_ONLINE_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27SharePoint%27";
	public static final String SHAREPOINT_ONLINE_GET_SITES_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointSiteUsageDetail(period='D7')";
	public static final String SPO_ACTIVITY_FILE_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointActivityFileCounts(period='D7')";
	public static final String SPO_ACTIVITY_USER_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointActivityUserCounts(period='D7')";
	public static final String SPO_SITE_USAGE_FILE_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointSiteUsageFileCounts(period='D7')";
	public static final String SPO_SITE_USAGE_SITE_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointSiteUsageSiteCounts(period='D7')";
	public static final String SPO_SITE_USAGE_STORAGE_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointSiteUsageStorage(period='D7')";

	//MS Teams API's
	public static final String MS_TEAMS_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27microsoftteams%27%20or%20id%20eq%20%27Lync%27";
	/**
	 * The only report here with a thirty-day period (D30).
	 */
	public static final String MS_TEAMS_MONTHLY_TEAMS_ACTIVITY_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsDeviceUsageDistributionUserCounts(period='D30')";
	public static final String MS_TEAMS_DAILY_DEVICE_USERS_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsDeviceUsageUserCounts(period='D7')";
	public static final String MS_TEAMS_USER_ACTIVITY_USERS_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsUserActivityUserCounts(period='D7')";
	public static final String MS_TEAMS_USER_ACTIVITY_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsUserActivityCounts(period='D7')";
	/**
	 * $top=1 with $count=true returns at most one team plus the total count.
	 */
	public static final String MS_TEAMS_BETA_LIST_TEAMS_API	= "/beta/teams?$select=id,displayName&$count=true&$top=1";// No I18N
	public static final String MS_TEAMS_LIST_ASSOCIATED_TEAMS_API = GRAPH_API_VERSION_STRING+"/me/joinedTeams";
	/**
	 * Filled with String.format; the single %s takes a team id.
	 */
	public static final String MS_TEAMS_TEAMS_MEMBERS_API = GRAPH_API_VERSION_STRING+"/teams/%s/members";
	public static final String MS_TEAMS_LIST_CHANNEL_API = GRAPH_API_VERSION_STRING+"/teams/%s/channels";
	/**
	 * Two placeholders in path order: the team id first, then the channel id.
	 */
	public static final String MS_TEAMS_CHANNEL_MEMBER_COUNT_API = GRAPH_API_VERSION_STRING+"/teams/%s/channels/%s/members";

	/**
	 * ISO_LOCAL_DATE formats and parses dates as year-month-day, such as 2021-03-07.
	 */
	public static final DateTimeFormatter DATEFORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;
	public static final int  EXCHANGEONLINE_TOP_MAILBOXES_LIMIT = 10;
	/**
	 * Not final: the static block may replace this default of 1000 with a configured value.
	 */
	public static int exchangeOnlineMailboxesMaxLimit=1000;
	public static final int  EXCHANGEONLINE_INACTIVE_MAILBOXES_LIMIT = 100;
	public static final int  SHAREPOINTONLINE_SITES_LIMIT = 100;
	/**
	 * A ceiling of 5000 sites, fifty times the default SHAREPOINTONLINE_SITES_LIMIT of 100.
	 */
	public static final int  SHAREPOINTONLINE_SITES_LIMIT_MAX = 5000;

	/**
	 * Columns are split by a tab and then a pipe, unlike the headers from
	 * OFFICE365_CHILD_RESOURCE_HEADER on, which use the pipe alone.
	 */
	public static final String SERVICEHEALTH_SERVICES_HEADER = "ServiceID	|ServiceName	|ServiceStatus"; //No I18N
	public static final String SERVICEHEALTH_SERVICE_ISSUES_HEADER = "ServiceID_IssueID	|IssueStatus	|IssueClassification	|IssueOrigin	|IssueDescription	|IssueStartDateTime	|IssuelastModifiedDateTime	|IssueAge"; //No I18N

	public static final String OFFICE365_ENDPOINTS_TABLE_HEADER = "Endpoint	|Port	|Status	|Reason	|ResponseTime"; //No I18N
	public static final String OFFICE365_CHILD_RESOURCE_HEADER = "Resource Name|Display Name|@Argument-Timeout|@Argument-allowEdit"; //No I18N
	/**
	 * Each table is written as a STARTS marker, a header line and an ENDS marker, and the table
	 * name inside both markers is the same.
	 */
	public static final String OFFICE365_SERVICEUSER_TABLE_STARTS = "<--table Office365ServiceUsersDetails starts-->"; //No I18N
	public static final String OFFICE365_SERVICEUSER_HEADER = "Office365ServiceName|ServiceActiveUsers|ServiceInActiveUsers"; //No I18N
	public static final String OFFICE365_SERVICEUSER_TABLE_ENDS = "<--table Office365ServiceUsersDetails ends-->"; //No I18N
	public static final String OFFICE365_LICENSE_TABLE_STARTS = "<--table Office365LicenseDetails starts-->"; //No I18N
	public static final String OFFICE365_LICENSE_HEADER = "LicenseName|TotalLicenses|ConsumedLicenseCount|UnassignedLicenseCount|InvalidLicenseCount|WarningUnitsCount|LockedOutUnitsCount|SuspendedUnitsCount|LicenseStatus"; //No I18N
	public static final String OFFICE365_LICENSE_TABLE_ENDS = "<--table Office365LicenseDetails ends-->"; //No I18N

	public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_STARTS = "<--table Office365DeviceActivations starts-->"; //No I18N
	public static final String OFFICE365_DEVICE_ACTIVATION_HEADER = "ActivationProductType|ActivationWindows|ActivationMac|ActivationAndroid|ActivationIOS"; //No I18N
	public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_ENDS = "<--table Office365DeviceActivations ends-->"; //No I18N
	
	public static final String OFFICE365_SUBSCRIPTION_ACTIVATED_USERS_TABLE_STARTS = "<--table Office365SubscriptionActivatedUsers starts-->"; //No I18N
	public static final String OFFICE365_SUBSCRIPTION_ACTIVATED_USERS_TABLE_HEADER = "Office365SubscriptionName|SubscriptionsAssigned|SubscriptionsActivated|SubscriptionsSharedComputerActivation"; //No I18N
	public static final String OFFICE365_SUBSCRIPTION_ACTIVATED_USERS_TABLE_ENDS = "<--table Office365SubscriptionActivatedUsers ends-->"; //No I18N  

	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_STARTS = "<--table TopMailboxesBySize starts-->"; //No I18N
	/**
	 * The PowerShell header has six columns. The REST API header on the next line adds quota,
	 * archive and utilization columns, fourteen in all.
	 */
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_PS_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|DeletedItemCount|DeletedItemSizeByte|LastLogonTime"; //No I18N
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_RESTAPI_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|IssueWarningQuotaByte|ProhibitSendQuotaByte|ProhibitSendReceiveQuotaByte|DeletedItemCount|DeletedItemSizeByte|DeletedItemQuotaByte|HasArchive|LastLogonTime|IssueWarningQuotaUtilization|ProhibitSendReceiveQuotaUtilization|DeletedItemQuotaUtilization"; //No I18N
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_ENDS = "<--table TopMailboxesBySize ends-->"; //No I18N
	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_STARTS = "<--table InactiveMailboxUsers starts-->"; //No I18N
	/**
	 * Three columns: the user name, the last logon time and the number of days since that logon.
	 */
	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_HEADER = "MailboxUserName|LastLogonTime|DaysSinceLoggedIn"; //No I18N
	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_ENDS = "<--table InactiveMailboxUsers ends-->"; //No I18N
	public static final String SHAREPOINT_ONLINE_SITES_STARTS = "<--table SharepointOnlineSites starts-->"; //No I18N
	public static final String SHAREPOINT_ONLINE_SITES_HEADER = "LastContentModifiedDate|Status|StorageUsed|StorageQuota|SiteURL|StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState|TotalFileCount|ActiveFileCount|PageViewCount|VisitedPageCount"; //No I18N
	public static final String SHAREPOINT_ONLINE_SITES_ENDS = "<--table SharepointOnlineSites ends-->"; //No I18N

	/**
	 * Lists three services. Skype for Business has a display name below but is not in this list or
	 * in servicesCommonNameMapping.
	 */
	public static final ArrayList<String> SERVICES = new ArrayList<>(Arrays.asList(EXCHANGEONLINE, SHAREPOINTONLINE, MICROSOFTTEAMS));
	/**
	 * Maps each key in SERVICES to a localized name from FormatUtil; it is filled once in the
	 * static block.
	 */
	public static HashMap<String, String> servicesCommonNameMapping = new HashMap<>();
	/**
	 * Maps five service keys, OFFICE365 included, to their quoted display names.
	 */
	public static HashMap<String, String> servicesDisplayName = new HashMap<>();
    public static final String ENDPOINTS_FILENAME = "Microsoft365_Endpoints.csv";
	/**
	 * Endpoint lists for the whole tenant and for each service. They are declared before the
	 * static block, so they are non-null when the CSV parse runs.
	 */
	public  static List<Endpoint> office365Endpoints = new ArrayList<>();
	public  static List<Endpoint> exchangeOnlineEndpoints = new ArrayList<>();
	public  static List<Endpoint> sharepointOnlineEndpoints = new ArrayList<>();
	public  static List<Endpoint> msteamsEndpoints = new ArrayList<>();
	/**
	 * A JSON object created empty, declared with the endpoint lists before the static block.
	 */
	public  static JSONObject endpointsParsingErrorLineNumbers = new JSONObject();
    /**
     * A mutable host and port pair; either field can be changed after construction through its
     * setter.
     */
    public static class Endpoint
    {
        private String host;
        private int port;

        public Endpoint(String host, int port) 
        {
            this.host = host;
            this.port = port;
        }

        public void setHost(String host) 
        {
            this.host = host;
        }

        public String getHost() 
        {
            return host;
        }

        public void setPort(int port) 
        {
            this.port = port;
        }

        public int getPort() 
        {
            return port;
        }
    }

    /**
     * Filled with eight fixed host names in the static block.
     */
    public static ArrayList<String> portCheckEndpoints = new ArrayList<>();

    static
    {
		// Runs first in the static block, before any map is filled, and it reads from the MS365
		// config folder.
		Office365Util.parseEndpointsFromCSV(AMSecurityUtil.AMFolders.MS365_CONFIG_FOLDER, ENDPOINTS_FILENAME);
        // Each value is a localized string fetched by resource key when the class loads.
        servicesCommonNameMapping.put(EXCHANGEONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.exchangeonline"));
		servicesCommonNameMapping.put(SHAREPOINTONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.sharepointonline"));
		servicesCommonNameMapping.put(MICROSOFTTEAMS, FormatUtil.getString("am.webclient.discovery.office365.services.microsoftteams"));
		// The OFFICE365 key maps to the MS365 display name.
		servicesDisplayName.put(OFFICE365, MS365_DISPLAYNAME);
		servicesDisplayName.put(EXCHANGEONLINE, EXCHANGEONLINE_DISPLAYNAME);
		servicesDisplayName.put(SHAREPOINTONLINE, SHAREPOINTONLINE_DISPLAYNAME);
		servicesDisplayName.put(SKYPEFORBUSINESSONLINE, SKYPEFORBUSINESSONLINE_DISPLAYNAME);
		servicesDisplayName.put(MICROSOFTTEAMS, MICROSOFTTEAMS_DISPLAYNAME);

		// The hosts are added in a fixed order, so the list order matches the order of these add
		// calls.
		portCheckEndpoints.add("management.azure.com");
		portCheckEndpoints.add("logincert.microsoftonline.com");
		portCheckEndpoints.add("spoprod-a.akamaihd.net");
		portCheckEndpoints.add("mlccdn.blob.core.windows.net");
		portCheckEndpoints.add("compass-ssl.microsoft.com");
		portCheckEndpoints.add("mlccdnprod.azureedge.net");		
		portCheckEndpoints.add("videoplayercdn.osi.office.net");
		portCheckEndpoints.add("statics.teams.microsoft.com");
		
		// Configured value overrides the default mailbox limit
		try {
            // Replaces the 1000 default with the configured value of
            // am.ms365.exo.mailbox.max.limit. If the lookup or the parse throws, for example on a
            // value such as "abc", control goes to the catch block and the default stays.
            exchangeOnlineMailboxesMaxLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ms365.exo.mailbox.max.limit"));
        }
		catch(Exception e) {
            // The exception is only printed, so a failed override never stops the class from
            // loading; the mailbox limit keeps its default.
            e.printStackTrace();
        }
    }

}
