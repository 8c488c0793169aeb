/*
 * Keeps monitored resources and alerts in step with whichever help desk is configured. It builds
 * ticket and CI links for pages, pushes each resource as a configuration item, records every
 * outcome in AM_CMDB_CI, deletes CIs together with their relationship rows, and turns help desk
 * admin lists into sorted label/value drop-down entries. Most help desk traffic goes through
 * HelpDeskConfParser.getHelpDesk(). Connection settings, the status map, the logged-in technician
 * and the V3 CMDB flag live in static fields that hdChanged() clears. Each method chooses its
 * branch at call time from the ServiceNow, SDP OD, MSP Cloud and SDP configuration singletons, and
 * the order of those checks differs from method to method.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.me.apm.cmdb.cisync.CustomerResourceResolver;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.response.record.Record;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncUtil;
import java.sql.SQLException;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import java.util.Vector;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SDPMSPCloudIntegUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.util.HelpDeskUtil;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketFieldValue;
import com.me.helpdesk.object.relationship.CIRelationShip;
import java.util.Hashtable;
import java.util.Iterator;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationThread;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.util.Calendar;
import java.util.Date;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.me.helpdesk.object.CISettings;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for help desk and CMDB integration: URL building, ticket and CI link
 * lookup, and CI type registration.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    /**
     * Shared logger for the CMDB area. getIncidentFieldsForServiceNow passes a logger with the
     * same name to the ServiceNow service model, so both write to one log.
     */
    private static Logger logger = Logger.getLogger("CMDB");

    private static final String DEPENDSON_RELATIONSHIP = "Depends on";
    
    /**
     * Relationship-map paths are appended to getHelpDeskUrl() and end with the CIID. getCILinks
     * uses the list-view form only when the CI settings ask for it and V3 CMDB is off.
     */
    private static final String CI_RL_MAP_URL= "/RelationshipMapD3.do?operation=showRelD3&ciId=";//No i18n
    private static final String CI_RL_MAP_URL_WITH_LIST_VIEW= "/AssetListViewForWS.do?ciId=";//No i18n
    
    /**
     * CI info paths. The V3 path replaces CI_INFO_URL whenever isSdpIntegV3CMDB is set. The
     * ServiceNow path is followed by a CI type segment and a sys_id segment in
     * getCILinksForServiceNow.
     */
    public static final String CI_INFO_URL = "/RelationshipMap.do?action=showRelMap&showCIInfoInDialog=true&ciId=";//No i18n
    public static final String V3_CI_INFO_URL = "/ui/cmdb_module?ci_type=cmdb&mode=details&ciid=";//No i18n
    public static final String CI_INFO_SNOW_URL = "/now/cmdb/home/sub/record/";//No i18n 
    
    /**
     * Ticket paths end with a work order id or sys id. The read-only variants are chosen when the
     * cached ticket settings mark tickets read-only. SDP OD and MSP Cloud use the printWO form for
     * that case, and ServiceNow adds a print media parameter to the incident path instead.
     */
    private static final String TICKET_INFO_URL = "/WorkOrder.do?woMode=viewWO&woID=";//No i18n
    private static final String TICKET_READONLY_INFO_URL = "/workorder/WOPrintPreview.jsp?isPreview=true&trimmed_details=request_details,resolution&woID=";//No i18n
    private static final String TICKET_READONLY_INFO_URL_SDPOD = "/WorkOrder.do?woMode=printWO&woID=";//No i18n
    private static final String SERVICENOW_INCIDENT_URL = "/incident.do?sys_id=";//No i18n

    /**
     * Request attribute names filled by setTicketingAttributes and setCIAttributes. Each key holds
     * a Boolean that pages read to show or hide ticket and CI controls.
     */
    public static final String TICKETING_ENABLED = "TICKETING_ENABLED";
    public static final String ENABLE_DYNAMIC_TICKETING = "ENABLE_DYNAMIC_TICKETING";
    public static final String SHOW_TICKET_LINK = "SHOW_TICKET_LINK";
    
    public static final String CI_SYNC_ENABLED = "CI_SYNC_ENABLED";
    public static final String SHOW_CI_LINKS = "SHOW_CI_LINKS";
    
    /**
     * Keys of the map returned by getCILinks: the CI details page and the relationship map page.
     * The ServiceNow branch only ever fills CI_INFO_URL.
     */
    public static enum CIUrl{
    	CI_INFO_URL, CI_RL_URL
    }
    
    /**
     * Cached settings built by getHelpDeskConnectionSettings. Null means not built yet or no help
     * desk configured, and isHDEnabled() tests exactly this. hdChanged() resets it so the next
     * call rebuilds from the current configuration.
     */
    public static HelpDeskConnectionSettings hdConnectionSettings = null;
    /**
     * Maps a status name with spaces removed to its help desk id. isStatusMapFromHelpDesk turns
     * true only when at least one pair came from the help desk, so a map holding only defaults is
     * fetched again on the next call.
     */
    private static HashMap<String, String> statusMapForHelpDesk = null;
    private static boolean isStatusMapFromHelpDesk = false;
	/**
	 * Cached id and name of the technician the API key belongs to. An empty map makes
	 * getLoggedInTechnicianDetails fetch again.
	 */
	private static HashMap<String, String> loggedInTech = null;

	/**
	 * Notification for the last help desk up or down mail; stopMailerTask flags it to stop.
	 * mailTriggered turns true after a down mail is scheduled and blocks every further mail until
	 * stopMailerTask or setMailTriggered(false) clears it.
	 */
	private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
    private static boolean mailTriggered = false;

    /**
     * Incident fields the ServiceNow ticket form already offers. getIncidentFieldsForServiceNow
     * leaves them out of the extra fields it suggests.
     */
    private static List<String> serviceNowPreBuiltIncidentFields = new ArrayList(Arrays.asList("category","subcategory","urgency","assignment_group","assigned_to"));
    /**
     * Monitor types whose own type, not their subgroup, is stored as the SUBGROUP attribute in
     * getCI when V3 CMDB is on.
     */
    private static ArrayList<String> typesToUseMonitorTypes = new ArrayList(Arrays.asList("SUN","SUN PC", "KVMVirtualMachine", "HyperVVirtualMachine", "XenServerVM", "Docker Container", "RHEVVirtualMachine", "OVMVirtualMachine", "FreeBSD"));
    /**
     * Filled once in the static block. checkForSdpV3CmdbMandateFields treats a CI whose SUBGROUP
     * is in this list as a server and makes sure it has a Serial Number field.
     */
    private static ArrayList<String>serverTypes = new ArrayList<>();

    /**
     * Loaded from global config at class load, set by sdpIntegVersionCheck and cleared by
     * hdChanged. It switches URL paths, which CI name is stored, how responses are parsed, and
     * whether relationships name CIs by resource id or by name.
     */
    public static boolean isSdpIntegV3CMDB = false;
    /**
     * Maps a child CI type name to its parent CI type name. It is filled lazily by
     * populateChildTypeVsParentTypeMappingForV3Cmdb, and setParentType walks it upward to build
     * the PARENTTYPE attribute chain.
     */
    public static ConcurrentHashMap<String,String> typeVsParentTypeForv3CMDB = new ConcurrentHashMap<String,String>();

    /**
     * getMandatoryFieldsForTicket returns these mandatory fields under their internal names
     * instead of translating them to display names.
     */
    private static List<String> meSdpPreBuiltIncidentFields = new ArrayList<>(Arrays.asList("category", "subcategory", "item", "priority", "group", "technician", "subject", "description", "site"));
    /**
     * Fields filled internally when a ticket is logged. getMandatoryFieldsFromTemplate removes
     * them from a template's mandatory list so the form does not ask for them.
     */
    private static List<String> meSdpInternalFields = new ArrayList<>(Arrays.asList("callback_url", "requester_name", "requester", "asset"));

    public static final String FIELD_VALUE_SEPARATOR = "_sep_";
    public static final String FIELDS_SEPARATOR = "#";
    private static final int DELETE_BATCH_SIZE = 100;
    private static final long DELETE_BATCH_INTERVAL_MS = 2000L;
    public static final int SELECT_CHUNK_SIZE = 900;

    // ServiceNow names for the relationship types
    private static final Map<RDBConstants.ITOMRelationshipType, List<String>> SERVICENOW_RELATIONSHIP_TYPE_ALIASES;

    static{
        // Runs once at class load so isHDEnabled() answers correctly from the first call. Class
        // initialisation therefore performs configuration and database reads.
        getHelpDeskConnectionSettings();
        // Restores the V3 CMDB flag that sdpIntegVersionCheck stored in global config on an
        // earlier run.
        isSdpIntegV3CMDB = DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB");
        populateChildTypeVsParentTypeMappingForV3Cmdb();
        // Constants.serverTypes is a quoted SQL list. Parentheses and single quotes are stripped
        // and the rest is split on commas, so ('A','B') gives A and B. Windows Cluster is then
        // added as one more server subgroup.
        if(serverTypes !=null && serverTypes.isEmpty()){
            serverTypes.addAll(Arrays.asList(Constants.serverTypes.replaceAll("[()\']", "").split(",")));
            serverTypes.add("Windows Cluster");
        }
        // ServiceNow relationship names that differ from the APM display names.
        // findAliasedRelationshipType tries them only after exact name matching has left a type
        // unmapped.
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES = new HashMap<>();
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES.put(RDBConstants.ITOMRelationshipType.ConnectedTo, Arrays.asList("Connects to", "Connected by"));
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES.put(RDBConstants.ITOMRelationshipType.ExchangesDataWith, Arrays.asList("Exchange data with"));
    }


    /**
     * Sets all five page flags: the three ticketing attributes first, then the two CI attributes.
     */
    public static void setCMDBAttributes(HttpServletRequest request){
    	setTicketingAttributes(request);
    	setCIAttributes(request);
    }
    
    public static void setCIAttributes(HttpServletRequest request){
    	request.setAttribute(CI_SYNC_ENABLED, isCIsyncEnabled(request));
    	request.setAttribute(SHOW_CI_LINKS, isCILinksToBeShown(request));
    }
    
    /**
     * True only when connection settings exist and the cached CI settings enable sync.
     * isPrivileged accepts every request, so the request does not change the result.
     */
    public static boolean isCIsyncEnabled(HttpServletRequest request){
    	return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled(); 
    }
    
    /**
     * MSP Cloud never shows CI links, whatever the CI settings say.
     */
    public static boolean isCILinksToBeShown(HttpServletRequest request){
        if(SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()){
            return false;
        }
        return isCIsyncEnabled(request) && APMHDSettingsUtil.getCiSettingsCache().isCiLinksToBeShown();
    }

    /**
     * Needs connection settings, ticketing on and the option to add notes to tickets. No request
     * is involved, so background ticket actions can call it.
     */
    public static boolean isTicketingNotesEnabled(){
        return isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isNotesToBeAddedForTicket();
    }

    /**
     * Needs connection settings, ticketing on and the show-link option. The only role check is
     * isPrivileged, which accepts all requests.
     */
    public static boolean isTicketLinkToBeShown(HttpServletRequest request){
    	return isHDEnabled() && isPrivileged(request) &&  APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketLinkToBeShown();
    }

    /**
     * Unlike the other flags, this one needs an admin role, or an operator when the
     * allowOperatorExecuteAction global flag is set. It also needs either the action-based or the
     * form-based form of dynamic ticketing.
     */
    public static boolean isDynamicTicketingEnabled(HttpServletRequest request){
    	return isHDEnabled() && isAdminprivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && (APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingAction() || APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingForm());
    }

    public static void setTicketingAttributes(HttpServletRequest request){
    	request.setAttribute(APMHelpDeskUtil.TICKETING_ENABLED, isTicketingEnabled(request));
    	request.setAttribute(APMHelpDeskUtil.ENABLE_DYNAMIC_TICKETING, isDynamicTicketingEnabled(request));
    	request.setAttribute(APMHelpDeskUtil.SHOW_TICKET_LINK, isTicketLinkToBeShown(request));
    }

    /**
     * Does not check isHDEnabled(). The cached ticket setting alone decides, so the flag can be
     * true while no connection settings exist.
     */
    public static boolean isTicketingEnabled(HttpServletRequest request){
    	return isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled();
    }

    /**
     * Looks up the ticket stored for a resource and attribute pair in SDP_WORKORDERID and turns it
     * into a link. A positive WORKORDERID goes to the numeric builder; otherwise a non-null SYSID
     * goes to the string builder used for SDP OD, MSP Cloud and ServiceNow. Returns null when
     * either id is not positive, no row matches, or the query fails.
     */
    public static String getTicketUrl(long resourceId,long attributeId){
        String toReturn = null;
        if(resourceId>0 && attributeId>0){
            StringBuilder workOrderIdQuery = new StringBuilder();
            workOrderIdQuery.append("select WORKORDERID,SYSID from SDP_WORKORDERID ");  //No I18N
            workOrderIdQuery.append(" where SOURCE=").append(resourceId).append(" and ATTRIBUTEID=").append(attributeId);
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(workOrderIdQuery.toString());
                long workOrderId = -1;
                String sysId  ="";
                // Only the first row is used when several tickets are stored for the same resource
                // and attribute.
                if(rs.next()){
                    workOrderId = rs.getLong("WORKORDERID");
                    sysId = rs.getString("SYSID");
                    if(workOrderId >0){
                        toReturn = getTicketUrl(workOrderId);
                    }else if(sysId != null){
                        toReturn = getTicketUrl(sysId);
                    }
                }
            }catch (Exception e){
                logger.log(Level.WARNING, "Exception occured {0}",e);
            }finally {
                AMConnectionPool.closeStatement(rs);
            }

        }
        return toReturn;
    }

    public static String getTicketUrl(long workOrderId){
        String toReturn = null;
        if(isHDEnabled()){
            toReturn = getSDPTicketUrl().append(workOrderId).toString();
        }
        
        return toReturn;
    }

    /**
     * Returns a new builder on each call so callers can append an id without changing a shared
     * buffer.
     */
    private static StringBuilder getSDPTicketUrl(){
    	StringBuilder toReturn = null;
    	if(APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()){
        	toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL);
        }else {
			toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_INFO_URL);
		}
    	return toReturn;
    }
    
	/**
	 * Chooses the base by configuration: SDP OD uses getHelpDeskUrl(), MSP Cloud its own
	 * configured URL, and any other configuration is treated as ServiceNow. Returns null when no
	 * help desk is configured.
	 */
	public static String getTicketUrl(String sysId) {
        String toReturn = null;
        if (isHDEnabled()) {
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				// The editable SDP OD link is the same viewWO path used for numeric ids; only the
				// read-only case swaps in the printWO path.
				StringBuilder ticketURL = getSDPTicketUrl();
				if(APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()){
					ticketURL = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL_SDPOD);
				}
                toReturn = ticketURL.append(sysId).toString();
            }else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                // MSP Cloud links use the URL from the MSP Cloud config, not the host and port in
                // the connection settings.
                String mspCloudUrl = SDPMSPCloudIntegConfig.getInstance().getMspCloudUrl();
                StringBuilder ticketURL = null;
                if(APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()){
					ticketURL = new StringBuilder(mspCloudUrl).append(TICKET_READONLY_INFO_URL_SDPOD);
                }
                else {
                	ticketURL = new StringBuilder(mspCloudUrl).append(TICKET_INFO_URL);
                }
                toReturn = ticketURL.append(sysId).toString();
            } 
			else {
				if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
					toReturn = new StringBuilder(getServiceNowUrl()).append(SERVICENOW_INCIDENT_URL).append(sysId).append("&sysparm_media=print").toString();
				}
				else{
					toReturn = new StringBuilder(getServiceNowUrl()).append(SERVICENOW_INCIDENT_URL).append(sysId).toString();
				}
			}
        }
        return toReturn;
    }
    
	/**
	 * Calls getHelpDeskConnectionSettings, which rebuilds the settings on every call for SDP OD
	 * and MSP Cloud, so this check costs a configuration read there.
	 */
	public static boolean isHDEnabled() {
		return APMHelpDeskUtil.getHelpDeskConnectionSettings() != null;
	}

    /**
     * Reads the configuration singletons directly and builds no settings, unlike isHDEnabled(). It
     * is also true when some other help desk product name is configured.
     */
    public static boolean isHDIntegrated() {
    	return SDPIntegConfig.getInstance().isSDPConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured() 
    			|| SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured() || Constants.getConfiguredCITHelpDeskProductName() != null;
    }

    /**
     * Finds the resource id in the request parameters in this order: resourceid, mgId, haid, then
     * the part of entity before the first underscore, so entity=1234_5 gives 1234. A haid request
     * with method=showApplication sets CI_LINKS_DISPLAY to MG_ACTION_LINKS instead of DEFAULT.
     * Returns null when links are hidden or no usable id is found.
     */
    public static Map<CIUrl,String> getCILinks(HttpServletRequest request) {
		String ciLinksDisplay = "DEFAULT";
		
		Map<CIUrl,String> toReturn = null;
		if (isCILinksToBeShown(request)) {
			String resourceId = request.getParameter("resourceid");//No I18N
            
            if(resourceId == null){
				resourceId = request.getParameter("mgId");//No I18N
            }
            
            if(resourceId == null){
				resourceId = request.getParameter("haid");//No I18N
				String method = request.getParameter("method");//No I18N
				ciLinksDisplay = "showApplication".equalsIgnoreCase(method) ? "MG_ACTION_LINKS" : ciLinksDisplay;
			}
			
			if (resourceId == null) {
				String entity = request.getParameter("entity");
                if (entity != null && entity.indexOf("_") != -1) {
                    StringTokenizer strToken = new StringTokenizer(entity, "_");
                    resourceId = strToken.nextToken();
                }
            }
			
			// An empty id or the placeholder selectmg means nothing is selected, so no links are
			// built and null is returned.
			if (resourceId == null || "".equals(resourceId) || resourceId.equalsIgnoreCase("selectmg")){//No I18N
			}else{
				// A non-numeric id makes parseLong throw. The exception is printed, null is
				// returned and CI_LINKS_DISPLAY stays unset.
				try {
					toReturn = getCILinks(Long.parseLong(resourceId));
					request.setAttribute("CI_LINKS_DISPLAY", ciLinksDisplay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns true for every request; the request is not read.
	 */
	private static boolean isPrivileged(HttpServletRequest request){
		boolean toReturn = true;
        return toReturn; 
    }
    
    /**
     * A null request is never privileged. Operators count only while the
     * allowOperatorExecuteAction global flag is true.
     */
    private static boolean isAdminprivileged(HttpServletRequest request)
    {
        boolean toReturn = false;
        if(request == null)
        {
            return toReturn;
        }
        else
        {
            toReturn = request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN") || (request.isUserInRole("OPERATOR") && (DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction")));//No I18N
        }

        return toReturn;
    }
    
    /**
     * ServiceNow goes to getCILinksForServiceNow, and SDP OD or MSP Cloud get null. Otherwise, for
     * a positive id, the map is created empty and filled with both links when AM_CMDB_CI holds a
     * positive CIID. An unsynced resource therefore returns an empty map, while a non-positive id
     * returns null.
     */
    public static Map<CIUrl,String> getCILinks(long resourceId) {
    	if(ServiceNowIntegConfig.getInstance().isServiceNowConfigured()){
    		return getCILinksForServiceNow(resourceId);
    	}
		Map<CIUrl,String> toReturn = null;
		if(!SDPODIntegConfig.getInstance().isSdpOdConfigured() && !SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()){
            if (resourceId > 0) {
                toReturn = new HashMap<CIUrl, String>(2);
                String ciIdQuery = new StringBuilder("select CIID from AM_CMDB_CI  where CIID > 0 AND RESOURCEID=").append(resourceId).toString();
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(ciIdQuery);
                    if (rs.next()) {
                        long ciId = rs.getLong("CIID");
                        String ciRLMapUrl = new StringBuilder(getHelpDeskUrl()).append(CI_RL_MAP_URL).append(ciId).toString();
                        // For CIID 77 the info link is base plus the V3 details path plus 77 under
                        // V3 CMDB, otherwise base plus CI_INFO_URL plus 77.
                        String ciInfoMapUrl = new StringBuilder(getHelpDeskUrl()).append(isSdpIntegV3CMDB ? V3_CI_INFO_URL : CI_INFO_URL).append(ciId).toString();
                        if(APMHDSettingsUtil.getCiSettingsCache().isCiRlMapalongWithListView() && !isSdpIntegV3CMDB){
                            ciRLMapUrl = new StringBuilder(getHelpDeskUrl()).append(CI_RL_MAP_URL_WITH_LIST_VIEW).append(ciId).toString();
                        }
                        toReturn.put(CIUrl.CI_INFO_URL, ciInfoMapUrl);
                        toReturn.put(CIUrl.CI_RL_URL, ciRLMapUrl);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception occured {0}", e);
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
		return toReturn;
	}
	
	/**
	 * Reads HD_TYPE and SYSID from the query that SDPODCISyncUtil.getQuery builds for this
	 * resource. When SYSID is set it builds base/now/cmdb/home/sub/record/<type>/<sys_id>, with
	 * both values JavaScript-encoded before they go into the link. The returned map has no entry
	 * when there is no row or no SYSID.
	 */
	private static Map<CIUrl,String> getCILinksForServiceNow(long resourceId){
		Map<CIUrl,String> toReturn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	toReturn = new HashMap<CIUrl, String>(2);
            ps = SDPODCISyncUtil.getQuery(0L,resourceId);
        	rs = AMConnectionPool.executeQuery(ps);
        	if(rs.next()) {
        		String hdType = rs.getString("HD_TYPE");
        		String sysid = rs.getString("SYSID");
        		if(sysid != null) {
        			StringBuilder ciInfoMapUrl = new StringBuilder(getServiceNowUrl()).append(CI_INFO_SNOW_URL).append(AMSecurityUtil.encodeJavaScript(hdType)).append("/").append(AMSecurityUtil.encodeJavaScript(sysid));
        			toReturn.put(CIUrl.CI_INFO_URL, ciInfoMapUrl.toString());
               }
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	/**
	 * Registers the CI type for a resource type. On status 3001 it registers the parent type
	 * recursively and, if that answers 200, retries the original registration and returns the
	 * retry's response. Any other outcome returns the first response. Recursion climbs as long as
	 * each level answers 3001 and has a parent.
	 */
	public static HelpDeskResponse addAsCIType(String resourceType) throws HelpDeskException {
	    ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resourceType);
	    HelpDeskResponse response = HelpDeskConfParser.getHelpDesk().addCIType(ciType);
	    if (response.getStatusCode() == 3001) {
            String parentType = ciType.getCiTypeFields().get(SDPCITypeField.Parent);
        	if (parentType != null) {
	        	HelpDeskResponse response1 = addAsCIType(parentType);
	        	if (response1.getStatusCode() == 200) {
	        	    response = addAsCIType(resourceType);
	        	}
	        }
	    }
	    return response;
	}
	/**
	 * Delegates to addAsCI under the same class lock. Whether the help desk adds or updates is
	 * decided by the operation the CI builders set, not by this name.
	 */
	public static synchronized void updateCI(int resourceId) throws HelpDeskException{
		addAsCI(resourceId);
	}

	/**
	 * Get the CIID and CI name of the given resourceId
	 * @param resourceId
	 * @return list holding the CIID and the CI name, empty if none is found
	 */
    public static ArrayList getCiidAndNameForResource(int resourceId) {
        // Returns an empty list when the resource has no row. Otherwise index 0 is the CIID as a
        // Long and index 1 the CINAME, which stays empty if reading it fails. Callers cast by
        // position, so this order must not change.
        ArrayList ciidVsCIName = new ArrayList();
        long ciid = -1;
        String ciName = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * from AM_CMDB_CI where RESOURCEID=?");
            ps.setInt(1, resourceId);
            rs = ps.executeQuery();
            if (rs.next()) {
                ciid = rs.getLong("CIID");
                ciidVsCIName.add(ciid);
                try {
                    ciName = rs.getString("CINAME");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ciidVsCIName.add(ciName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return ciidVsCIName;
    }
    /**
     * Returns the CUSTOMER_ID stored for the resource, or null when there is no row or the query
     * fails. addAsCI compares it with the current customer to detect a resource that moved.
     */
    private static String getExistingCustomerForResource(long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool
                    .getPreparedStatement("SELECT CUSTOMER_ID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return rs.getString("CUSTOMER_ID");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    // Adds or updates the resource as a CI in the configured help desk and records the outcome in AM_CMDB_CI.
    public static synchronized void addAsCI(int resourceId) throws HelpDeskException {
        // isChanged holds the CI sync setting, and the whole body is skipped when it is false.
        boolean isChanged = APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();
        if(isChanged){
        boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();

        // ServiceNow has its own CI sync path.
        if (isServiceNow) {
            addConfigurationItemInServiceNow(resourceId);
            return;
        }

        boolean isMspCloud = SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured();
        boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();

        // MSP Cloud: skip CI sync for resources without a customer mapping
        if (isMspCloud) {
            // A resource without a customer is skipped entirely; nothing is recorded in
            // AM_CMDB_CI.
            String customerId = CustomerResourceResolver.getCustomerForResource(resourceId);
            if (customerId == null) {
                AMLog.logCiSync("addAsCI() | Resource " + resourceId + " is not mapped to any customer, skipping CI sync");
                return;
            }
            // If the resource is already synced under a different customer, delete the old CI
            // before adding the new one.
            String oldCustomerId = getExistingCustomerForResource(resourceId);
            // A null old customer means no customer was stored, so nothing is deleted.
            // deleteCIsInSDPOD also removes the local row when the help desk confirms the delete
            // or the stored CIID is not positive, and the write below then inserts a fresh row.
            if (oldCustomerId != null && !oldCustomerId.equals(customerId)) {
                AMLog.logCiSync("addAsCI() | Resource " + resourceId + " moved from customer " + oldCustomerId + " to " + customerId + " \u2014 deleting old CI first");
                deleteCIsInSDPOD(String.valueOf(resourceId));
            }

            // Null when the resource query returns no row or building the CI fails; then nothing
            // is sent and nothing is recorded.
            ConfigurationItem ci = getCIForSDPOD(resourceId);
            if (ci == null) {
                return;
            }
            // Set customer attribute for MSP Cloud
            ci.setAttribute("CUSTOMER_ID", customerId);

            // The composite is always created with add. The action label below comes from the CI
            // itself, which the builder may have set to update.
            ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
                    ci.getMandatoryFields().get("CI Type"),
                    HelpDeskConstants.Operation.add
            );
            ciComposite.add(ci);

            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
            // Update when the first CI's operation is update, otherwise Add. The value is stored
            // in ACTION for both success and failure rows.
            String operation = ciComposite.getCis().get(0).getOperation().toString()
                    .equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ?
                    HelpDeskConstants.CIOperation.Update.toString() :
                    HelpDeskConstants.CIOperation.Add.toString();

            // Both 200 and 201 count as success. The first record's attribute named after the CI
            // type holds the created or updated CI with its id and name.
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                Record rec = (Record) hdResponse.getRecords().get(0).getAttribute(ciComposite.getCiType());
                ResultSet rs = null;
                PreparedStatement ps = null;
                PreparedStatement ps1 = null;
                PreparedStatement selectPs = null;
                try {
                    // Falls back to the name sent in the request when the response has none.
                    String ciname = rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()) == null ? ciComposite.getCis().get(0).getMandatoryFields().get("Name") : rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()).toString();

                    String message;
                    if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                    } else {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                    }

                    // Select, then update or insert, keeps one row per resource. The CIID is
                    // parsed from the response; a non-numeric id throws, the error is only
                    // printed, and the resource stays queued in AM_CMDB_TOSYNC_IDS.
                    selectPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
                    selectPs.setLong(1, resourceId);
                    rs = AMConnectionPool.executeQuery(selectPs);

                    // One timestamp goes to both LASTUPDATEDTIME and LAST_ATTEMPTED_TIME, so they
                    // are equal after a success.
                    long time = System.currentTimeMillis();
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET CIID=?, CINAME=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=?, CUSTOMER_ID=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);

                        ps.setLong(1, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(2, ciname);
                        ps.setLong(3, time);
                        ps.setLong(4, time);
                        ps.setString(5, operation);
                        ps.setString(6, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(7, message);
                        ps.setString(8, customerId);
                        ps.setLong(9, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE, CUSTOMER_ID) VALUES(?,?,?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(3, ciname);
                        ps.setLong(4, time);
                        ps.setLong(5, time);
                        ps.setString(6, operation);
                        ps.setString(7, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(8, message);
                        ps.setString(9, customerId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                    // The resource leaves the to-sync list only after its row is written, so an
                    // exception above leaves it queued for a later sync.
                    ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                    ps1.setLong(1, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            } else {
                AMLog.logCiSync("addAsCI() | MSP Cloud CI sync failed for resource " + resourceId + " customer " + customerId);

                // Record the failure in AM_CMDB_CI.
                ResultSet failRs = null;
                PreparedStatement failPs = null;
                try {
                    // The error text comes from the first response record when one exists,
                    // otherwise from the shared error resource key.
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;
                    if (hdResponse != null && hdResponse.getRecords() != null && !hdResponse.getRecords().isEmpty()) {
                        Record messageRecord = hdResponse.getRecords().get(0);
                        errorMessage = SDPODCISyncUtil.parseCIErrorMessageFromRecord(messageRecord);
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }

                    // An existing row keeps its CIID, name and LASTUPDATEDTIME and only gets the
                    // attempt time, action, status and message. A new row gets CIID 0 and
                    // LASTUPDATEDTIME -1; a CIID of 0 later makes the delete paths drop the row
                    // locally without calling the help desk.
                    PreparedStatement selectPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?");
                    selectPs.setLong(1, resourceId);
                    failRs = AMConnectionPool.executeQuery(selectPs);
                    if (failRs.next()) {
                        failPs = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?");
                        failPs.setLong(1, System.currentTimeMillis());
                        failPs.setString(2, operation);
                        failPs.setString(3, status);
                        failPs.setString(4, errorMessage);
                        failPs.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(failPs);
                    } else {
                        failPs = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE, CUSTOMER_ID) VALUES(?,?,?,?,?,?,?,?)");
                        failPs.setLong(1, resourceId);
                        failPs.setLong(2, 0L);
                        failPs.setLong(3, -1L);
                        failPs.setLong(4, System.currentTimeMillis());
                        failPs.setString(5, operation);
                        failPs.setString(6, status);
                        failPs.setString(7, errorMessage);
                        failPs.setString(8, customerId);
                        AMConnectionPool.executeUpdateStmt(failPs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(failRs);
                    AMConnectionPool.closePreparedStatement(failPs);
                }

                // MSP Cloud failures always queue the resource for retry. The SDP OD and other
                // paths first check that the current thread came from the update-args task.
                APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
            }
            return;
        }

        //find ciname and ciid for the resource
        long ciid = -1;
        String ciName = "";
        // SDP OD builds its CI from its own query and does not need the stored CIID and name, so
        // they stay -1 and empty.
        if (!isSdpOd) {
            ArrayList ciidVsCIName = getCiidAndNameForResource(resourceId);
            if (ciidVsCIName.size() > 0) {
                ciid = (Long) ciidVsCIName.get(0);
                ciName = (String) ciidVsCIName.get(1);
            }
            AMLog.debug("inside addAsCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
        }

        //if ci is already there, update it, else add it
        ConfigurationItem ci = isSdpOd ? getCIForSDPOD(resourceId) : getCI(resourceId, ciid, ciName);
        if (ci == null) {
            return;
        }

        ConfigurationItemComposite ciComposite =
                new ConfigurationItemComposite(
                        ci.getMandatoryFields().get("CI Type"),
                        HelpDeskConstants.Operation.add
                );
        ciComposite.add(ci);
        // Help desks other than SDP OD read these values from the composite. RESOURCEGROUP and
        // HATYPEID are copied only when present, so a missing value is absent rather than null.
        if (!isSdpOd) {
            ciComposite.setAttribute("MONITORTYPE", ci.getAttribute("MONITORTYPE"));
            if (ci.getAttribute("RESOURCEGROUP") != null) {
                ciComposite.setAttribute("RESOURCEGROUP", ci.getAttribute("RESOURCEGROUP"));
            }
            if (ci.getAttribute("HATYPEID") != null) {
                ciComposite.setAttribute("HATYPEID", ci.getAttribute("HATYPEID"));
            }
            ciComposite.setAttribute("LEVEL", ci.getAttribute("LEVEL"));
        }

        HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
        String operation = ciComposite.getCis().get(0).getOperation().toString().equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ? HelpDeskConstants.CIOperation.Update.toString() : HelpDeskConstants.CIOperation.Add.toString();

        if(isSdpOd){
            // Same success handling as the MSP Cloud path, without the CUSTOMER_ID column.
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                Record rec = (Record) hdResponse.getRecords().get(0).getAttribute(ciComposite.getCiType());
                ResultSet rs = null;
                PreparedStatement ps = null;
                PreparedStatement ps1 = null;
                try {
                    // Falls back to the name sent in the request when the response has none.
                    String ciname = rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()) == null ? ciComposite.getCis().get(0).getMandatoryFields().get("Name") : rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()).toString();

                    String message = null;
                    if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                    } else {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                    }

                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);

                    long time = System.currentTimeMillis();
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET CIID=?, CINAME=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);

                        ps.setLong(1, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(2, ciname);
                        ps.setLong(3, time);
                        ps.setLong(4, time);
                        ps.setString(5, operation);
                        ps.setString(6, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(7, message);
                        ps.setLong(8, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(3, ciname);
                        ps.setLong(4, time);
                        ps.setLong(5, time);
                        ps.setString(6, operation);
                        ps.setString(7, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(8, message);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                    ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                    ps1.setLong(1, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            } else {
                // Same failure row handling as MSP Cloud: an existing row only gets attempt data,
                // and a new one gets CIID 0 and LASTUPDATEDTIME -1.
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;

                    if (hdResponse != null && hdResponse.getRecords() != null && !hdResponse.getRecords().isEmpty()) {
                        Record messageRecord = hdResponse.getRecords().get(0);
                        errorMessage = SDPODCISyncUtil.parseCIErrorMessageFromRecord(messageRecord);
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }
                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setLong(1, System.currentTimeMillis());
                        ps.setString(2, operation);
                        ps.setString(3, status);
                        ps.setString(4, errorMessage);
                        ps.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, 0l);
                        ps.setLong(3, -1l);
                        ps.setLong(4, System.currentTimeMillis());
                        ps.setString(5, operation);
                        ps.setString(6, status);
                        ps.setString(7, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Logged for every SDP OD failure. The retry queue is used only when the current
                // thread is flagged as coming from the update-args task.
                logger.log(Level.WARNING, "Unable to add/update CI from APMHelpDeskUtil.addAsCi() |  Resource id : " + resourceId + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));

                // When CI sync fails, check if it was from "update args for configuration" (MyThreadLocal) and persist resourceId for retry.
                if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                    // The thread flag is cleared after it is read, so a later call on the same
                    // pooled thread is not mistaken for that task.
                    AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " ResourceId: " + resourceId);
                    MyThreadLocal.removeIsFromUpdateArgsForConf();
                    APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                }
            }
        }else{
            // V3 succeeds on a success response_status with a CIID; V2 on a successful first record.
            boolean isRequestSuccess =false;
            // For V3 only the first record's response_status decides, not the HTTP status. A
            // status of success with an empty ciid still counts as failure.
            if(isSdpIntegV3CMDB ){
                if(hdResponse.getRecords() !=null && hdResponse.getRecords().size() > 0){
                    Record r = hdResponse.getRecords().get(0);
                    Record responseStatus = (Record) r.getAttribute("response_status");
                    if(responseStatus != null && "success".equalsIgnoreCase(responseStatus.getAttribute("status").toString()) && responseStatus.getAttribute("ciid") != null && !"".equals(responseStatus.getAttribute("ciid").toString())){
                        isRequestSuccess = true;
                    } 
                }  
            }else if(hdResponse.getStatusCode() == 200 && hdResponse.getRecords() !=null && hdResponse.getRecords().size() > 0 && hdResponse.getRecords().get(0).isRecordSuccess()){
                    isRequestSuccess =true;
            }

            if (isRequestSuccess ) {
                String message;
                Record r = hdResponse.getRecords().get(0);
                String ciType = null;
                // In V3, a device_info with last_updated_time turns the action into Update. The
                // module's display name, or the CI's own type when the module has no display name,
                // becomes the stored CI type. ciType stays null when device_info or its module is
                // missing.
                if(isSdpIntegV3CMDB){
                    Record deviceInfo = (Record) r.getAttribute("device_info");
                     if(deviceInfo != null && deviceInfo.getAttribute("last_updated_time") != null){
                          operation =HelpDeskConstants.CIOperation.Update.toString(); // setting operation as update if the returned device info has last_updated_time 
                     }
                     if(deviceInfo != null && deviceInfo.getAttribute("module") != null){
                         Record module = (Record) deviceInfo.getAttribute("module");
                         ciType = module.getAttribute("display_name") != null ?  module.getAttribute("display_name").toString() : ci.getCiType();
                     }
                    // From here r points at response_status, which holds the ciid read below.
                    r = (Record) r.getAttribute("response_status");
                }else{
                    ciType = ci.getCiType();
                }

                // Only a non-empty id (ci for V2, ciid for V3) leads to a write. Without one,
                // nothing is stored for this attempt, not even a failure row.
                if((!isSdpIntegV3CMDB && r.getAttribute("ci") != null && !"".equals(r.getAttribute("ci").toString())) || isSdpIntegV3CMDB && r.getAttribute("ciid") !=null && !"".equals(r.getAttribute("ciid").toString())) { //CIID 
                    PreparedStatement ps = null;
                    PreparedStatement ps1 = null;
                    try {
                        if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                        } else {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                        }

                        long time = System.currentTimeMillis();
                        // Parses the returned id with AMSecurityUtil.parseLong so it can be
                        // compared with the CIID stored before this call.
                        long ciIdFromResponse = isSdpIntegV3CMDB ? AMSecurityUtil.parseLong(String.valueOf(r.getAttribute("ciid"))) : AMSecurityUtil.parseLong(String.valueOf(r.getAttribute("ci")));
                        
                        // When the CIID changes, remove the relationships of the old CI.
                        if (ciid > 0 && ciid != ciIdFromResponse) {
                            PreparedStatement deleteRelationships = null;
                            try {
                                deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE DEST_CI_ID = ? OR SOURCE_CI_ID = ?");
                                deleteRelationships.setString(1, String.valueOf(ciid));
                                deleteRelationships.setString(2, String.valueOf(ciid));
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occured while deleting relationships for old CIID {0}", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }

                        // Replace the resource's row with the current CI details.
                        PreparedStatement deletePs = AMConnectionPool.getPreparedStatement(
                            "delete from AM_CMDB_CI where RESOURCEID=?");
                        // Delete then insert, rather than update, because this path also writes
                        // CITYPE. Columns not listed in the insert, such as SYSID or CUSTOMER_ID,
                        // take their defaults.
                        deletePs.setLong(1, resourceId);
                        AMConnectionPool.executeUpdateStmt(deletePs);
                        AMConnectionPool.closePreparedStatement(deletePs);

                        ps = AMConnectionPool.getPreparedStatement(
                            "INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME , CITYPE, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, Long.parseLong(isSdpIntegV3CMDB
                            ? String.valueOf(r.getAttribute("ciid"))
                            : String.valueOf(r.getAttribute("ci"))));
                        // V3 keeps the name of the CI that was sent; V2 takes the name from the response.
                        String ciNameToPersist = isSdpIntegV3CMDB
                            ? String.valueOf(ci.getCiName())
                            : String.valueOf(r.getAttribute("name"));
                        ps.setString(3, ciNameToPersist);
                        ps.setString(4, ciType);
                        ps.setLong(5, time);
                        ps.setLong(6, time);
                        ps.setString(7, operation);
                        ps.setString(8, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(9, message);
                        AMConnectionPool.executeUpdateStmt(ps);

                        ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                        ps1.setLong(1, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps1);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occured {0}", e);
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }
            } else {
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;
                    if (hdResponse != null && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0) {
                        Record record = hdResponse.getRecords().get(0);
                        // V3 errors are parsed by SDPODCISyncUtil.parseSDPErrorMessage. V2 takes
                        // the first record's error attribute and falls back to the shared error
                        // key.
                        errorMessage = isSdpIntegV3CMDB ? SDPODCISyncUtil.parseSDPErrorMessage(record) : ((record.getAttribute("error") == null) ? FormatUtil.getString("eum.dc.errorcode.7009") : record.getAttribute("error").toString());
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }
                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setLong(1, System.currentTimeMillis());
                        ps.setString(2, operation);
                        ps.setString(3, status);
                        ps.setString(4, errorMessage);
                        ps.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, 0l);
                        ps.setLong(3, -1l);
                        ps.setLong(4, System.currentTimeMillis());
                        ps.setString(5, operation);
                        ps.setString(6, status);
                        ps.setString(7, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Only persist the resource id for retry if the CI sync was called from "update args for configuration" task (MyThreadLocal).
                Map additionalMap = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
                if (additionalMap != null) {
                    String taskName = (String) additionalMap.get("taskName");
                    if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                        AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " taskName -" + taskName + " ResourceId: " + resourceId);
                        MyThreadLocal.removeIsFromUpdateArgsForConf();
                        APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                    }
                }
            }
        }
        }
}

    /**
     * Add CI details in ServiceNow
     *
     * @param resourceId resource id
     * @throws HelpDeskException if an error occurs while adding CI in ServiceNow
     */
    private static void addConfigurationItemInServiceNow(int resourceId) throws HelpDeskException {
        // Builds the CI through ServiceNowCISyncUtil. Its CIID attribute holds the sys_id stored
        // before, which is compared with the new one to detect a changed record. Nothing happens
        // when the builder returns null.
        ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem(resourceId);
        if (ci != null) {
            String oldSysId = (String) ci.getAttribute("CIID");
            ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(ci.getMandatoryFields().get("CI Type"), HelpDeskConstants.Operation.add);
            ciComposite.add(ci);
            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
            // Update when the CI was built for update, otherwise Add. The label goes into ACTION
            // for both outcomes.
            String operation = ci.getOperation().toString().equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ? HelpDeskConstants.CIOperation.Update.toString() : HelpDeskConstants.CIOperation.Add.toString();
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                Record rec = hdResponse.getRecords().get(0);
                // A success status without a sys_id records nothing, neither success nor failure.
                if (rec.getAttribute("sys_id") != null && !"".equals(rec.getAttribute("sys_id").toString())) {
                    String ciName = (String)rec.getAttribute("name");
                    String newSysId = String.valueOf(rec.getAttribute("sys_id"));
                    PreparedStatement ps = null;
                    PreparedStatement ps1 = null;
                    try {
                        String message = null;
                        if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                        } else {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                        }

                        long time = System.currentTimeMillis();

                        // If the sys_id changed, delete stale relationships that reference the old sys_id
                        if (oldSysId != null && !oldSysId.isEmpty() && !oldSysId.equals(newSysId)) {
                            PreparedStatement deleteRelationships = null;
                            try {
                                deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID = ? OR DEST_CI_ID = ?");
                                deleteRelationships.setString(1, oldSysId);
                                deleteRelationships.setString(2, oldSysId);
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                                AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | ServiceNow sys_id changed for resourceId " + resourceId + " from " + oldSysId + " to " + newSysId + " | Deleted stale relationships for old sys_id");
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occured while deleting relationships for old sys_id {0}", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }

                        // The row is replaced. The sys_id goes into SYSID and CIID is left at its
                        // default, so ServiceNow rows are found by SYSID.
                        AMConnectionPool.executeUpdateStmt(new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString());
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, SYSID, CINAME, CITYPE, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?,?,?)");
                        ps.setLong(1, (long) resourceId);
                        ps.setString(2, newSysId);
                        ps.setString(3, ciName);
                        ps.setString(4, ci.getCiType());
                        ps.setLong(5, time);
                        ps.setLong(6, time);
                        ps.setString(7, operation);
                        ps.setString(8, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(9, message);
                        AMConnectionPool.executeUpdateStmt(ps);
                        ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                        ps1.setLong(1, (long) resourceId);
                        AMConnectionPool.executeUpdateStmt(ps1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | Exception occured : " + e.getMessage());
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }
            } else {
                // Error text priority: the response message unless it is UNABLE TO CONNECT, then
                // the first record's error.message, then the default key. A connection failure
                // therefore keeps the generic text.
                String errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    if (hdResponse != null) {
                        List<Record> records = hdResponse.getRecords();
                        if (hdResponse.getMessage() != null && !hdResponse.getMessage().isEmpty()) {
                            errorMessage = "UNABLE TO CONNECT".equals(hdResponse.getMessage()) ? errorMessage : hdResponse.getMessage();
                        } else if (records != null && records.size() > 0 && records.get(0).getAttribute("error") != null) {
                            Record errorRecord = (Record)(records.get(0)).getAttribute("error");
                            errorMessage = errorRecord.getAttribute("message") == null ? errorMessage : errorRecord.getAttribute("message").toString();
                        }
                    }

                    String selectQuery = "SELECT * FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setLong(1, System.currentTimeMillis());
                        ps.setString(2, operation);
                        ps.setString(3, status);
                        ps.setString(4, errorMessage);
                        ps.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        // New failure rows get LASTUPDATEDTIME -1 and, unlike the other paths, no
                        // CIID value.
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?)");
                        ps.setLong(1, (long) resourceId);
                        ps.setLong(2, -1L);
                        ps.setLong(3, System.currentTimeMillis());
                        ps.setString(4, operation);
                        ps.setString(5, status);
                        ps.setString(6, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | Exception occured : " + e.getMessage());
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                AMLog.logCiSync("Unable to add/update CI from APMHelpDeskUtil.addConfigurationItemInServiceNow() |  Resource id : " + resourceId + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));
                if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                    AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " ResourceId: " + resourceId);
                    MyThreadLocal.removeIsFromUpdateArgsForConf();
                    APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                }

            }
        }
    }

    /**
     * @param resourceids - List of resource Ids
     * Delete CIs associated with resource ids
     */
    public static void deleteCIs(List<String> resourceids) throws HelpDeskException {
        // Needs both CI sync and CI deletion enabled. SDP OD deletes everything at once in
        // batches. Every other help desk, including MSP Cloud here, schedules one deletion per
        // resource through DBUtil, which needs each id to be a numeric string.
        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(resourceids);
            } else {
                for (String resourceid : resourceids) {
                    // schedule CI deletion for each resource
                    DBUtil.deleteCIUsingScheduler(Integer.parseInt(resourceid) , DBUtil.getResourceType(resourceid));
                }
            }

        }
    }

    /**
     * Delete the CI of a resource in the configured help desk
     *
     * @param resourceId resource whose CI is deleted
     * @throws HelpDeskException if an error occurs while deleting CI
     */
    public static synchronized void deleteCI(int resourceId) throws HelpDeskException {

        // Covers SDP with the REST API, SDP OD and MSP Cloud; ServiceNow is handled only by the
        // overload that takes the type. For SDP, a stored CIID of 0 only removes the local row. A
        // missing row leaves ciid at -1, and a CI is still built and sent.
        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
                ConfigurationItem ci;
                ArrayList ciidVsCIName = new ArrayList();
                long ciid = -1L;
                String ciName = "";
                ciidVsCIName = getCiidAndNameForResource(resourceId);
                if (ciidVsCIName.size() > 0) {
                    ciid = ((Long) ciidVsCIName.get(0)).longValue();
                    ciName = (String) ciidVsCIName.get(1);
                }
                AMLog.debug("inside deleteCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
                if (ciid == 0L) {
                    String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                    try {
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    } catch (SQLException e) {
                        logger.log(Level.WARNING, "SQLException occured in deleteCI for resource id : " + resourceId + " | Details : {0} ", e);
                    }
                    return;
                }
                ci = getCI(resourceId, ciid, ciName);
                if (ci == null) {
                    return;
                }
                deleteCI(ci);
            } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            }
        } else {
            AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
        }
    }

    /**
     * Delete the CI of a resource in the configured help desk
     *
     * @param resourceId resource whose CI is deleted
     * @param resType resource type
     * @throws HelpDeskException if an error occurs while deleting CI
     */
    public static synchronized void deleteCI(int resourceId, String resType) throws HelpDeskException {

        // Like deleteCI(int), but getCIForDeletion builds a minimal delete CI from the given type
        // without reading the resource's details, and a ServiceNow branch is added.
        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
                ConfigurationItem ci;
                ArrayList ciidVsCIName = new ArrayList();
                long ciid = -1L;
                String ciName = "";
                ciidVsCIName = getCiidAndNameForResource(resourceId);
                if (ciidVsCIName.size() > 0) {
                    ciid = ((Long) ciidVsCIName.get(0)).longValue();
                    ciName = (String) ciidVsCIName.get(1);
                }
                if (ciid == 0L) {
                    String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                    try {
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    } catch (SQLException e) {
                        logger.log(Level.WARNING, "SQLException occured in deleteCI for resource id : " + resourceId + " | Details : {0} ", e);
                    }
                    return;
                }
                ci = getCIForDeletion(resourceId, ciid, ciName, resType);
                if (ci == null) {
                    return;
                }
                AMLog.debug("inside deleteCI for resType:" + resType + " ConfigurationItem " + ci);
                deleteCI(ci);
            } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
                deleteCIinServiceNow(resourceId, resType);
            }
        } else {
            AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
        }
    }

    // For ServiceNow
    private static void deleteCIinServiceNow(long resourceId, String resType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPE_INTERNAL_NAME FROM CMDB_TYPE_DETAILS join AM_ManagedResourceType on CMDB_TYPE_DETAILS.APM_TYPE = (CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedResourceType.RESOURCETYPE ELSE AM_ManagedResourceType.SUBGROUP END) where AM_ManagedResourceType.resourcetype = ?");
            ps.setString(1, resType);
            rs = AMConnectionPool.executeQuery(ps);
            String hdType = null;
            if (rs.next()) {
                hdType = rs.getString(1);
            }
            // The first pair is closed here so ps and rs can be reused; the finally block closes
            // the second pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            if (hdType != null) {
                ps = AMConnectionPool.getPreparedStatement("SELECT SYSID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
                ps.setLong(1, resourceId);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    String sysid = rs.getString("SYSID");
                    if (sysid != null) {
                        ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem("", resType, hdType, resourceId, sysid);
                        ci.setOperation(HelpDeskConstants.Operation.delete);
                        ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(ci.getMandatoryFields().get("CI Type"), HelpDeskConstants.Operation.delete);
                        ciComposite.add(ci);
                        HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComposite);
                        int statusCode = hdResponse.getStatusCode();
                        // Local rows are removed only when ServiceNow confirms the delete: status
                        // 204, or 404 that is not a connection failure, because && binds tighter
                        // than ||.
                        boolean confirmedGoneInServiceNow = statusCode == 204 || statusCode == 404 && !"UNABLE TO CONNECT".equalsIgnoreCase(hdResponse.getMessage());
                        if (confirmedGoneInServiceNow) {
                            // Relationships go before the CI row. Any other status leaves both in
                            // place so a later delete can try again.
                            String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                            PreparedStatement deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID = ? OR DEST_CI_ID = ?");
                            try {
                                deleteRelationships.setString(1, sysid);
                                deleteRelationships.setString(2, sysid);
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                                AMConnectionPool.executeUpdateStmt(deleteQuery);
                            } catch (SQLException e) {
                                logger.log(Level.WARNING, "SQLException occured in deleteCIinServiceNow for resource id : " + resourceId + " | Details : {0} ", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }
                    } else {
                        // A row without a SYSID was never created in ServiceNow, so only the local
                        // row is removed.
                        String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                        try {
                            AMConnectionPool.executeUpdateStmt(deleteQuery);
                        } catch (SQLException e) {
                            logger.log(Level.WARNING, "SQLException occured in deleteCIinServiceNow for resource id : " + resourceId + " | Details : {0} ", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Wraps a single resource id in a list for the batch method below.
     */
    private static void deleteCIsInSDPOD(String resid) {
        deleteCIsInSDPOD(new ArrayList<String>() {
            {
                this.add(resid);
            }
        });
        return;
    }

	/**
	 * Deletes the CIs in the SDPOD (ServiceDesk Plus On-Demand) when they are deleted in APM.
	 *
	 * <p>Processes deletion in batches of 100 CIs with a 2-second pause between batches.
	 * Also removes corresponding relationship records
	 * from {@code AM_CMDB_RELATIONSHIPS} and CI records from {@code AM_CMDB_CI} in a
	 * single cleanup pass after all batches complete.
	 *
	 * <p>CIs with no valid CIID mapping (empty/zero CIs) are cleaned up from the local
	 * database immediately without being sent to SDP OD.
	 *
	 * @param resids List of resource IDs whose corresponding CIs should be deleted in SDP OD.
	 */
	public static void deleteCIsInSDPOD(List<String> resids) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<Long> allCiIds =new ArrayList<Long>();
			List<Long> emptyIds =new ArrayList<Long>();

			// Chunks of 900 ids keep each IN clause bounded; 2000 ids give chunks of 900, 900 and
			// 200.
			List<List<String>> resIdChunks = partitionList(resids, 900);

			for (List<String> chunk : resIdChunks) {
				try {
					ps = AMConnectionPool.getPreparedStatement(
							"SELECT RESOURCEID, CIID FROM AM_CMDB_CI WHERE RESOURCEID " +
									DBQueryUtil.getInPreparedStmt(chunk.size()));
					int i = 1;

					// Each id must parse as a long. A bad id throws, the finally closes this
					// statement, and the outer catch ends the whole call.
					for(String resid : chunk) {
						ps.setLong(i++, Long.parseLong(resid));
					}

					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()) {
						// A CIID of 0 or less means the help desk never received the CI, so its
						// row is deleted locally without a request.
						long ciid = rs.getLong("CIID");
						if (ciid > 0) {
							allCiIds.add(ciid);
						} else {
							emptyIds.add(rs.getLong("RESOURCEID"));
						}
					}
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					rs = null;
					ps = null;
				}
			}

			// A failure here is logged, and the help desk deletions still go ahead.
			if (emptyIds.size() > 0) {
				PreparedStatement psDelete = null;
				try {
					StringBuilder deleteQuery = new StringBuilder("DELETE FROM AM_CMDB_CI WHERE RESOURCEID " +
							DBQueryUtil.getInPreparedStmt(emptyIds.size()));
					psDelete = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
					DBQueryUtil.setLongListInPrepStmt(psDelete, emptyIds, 1);
					AMConnectionPool.executeUpdateStmt(psDelete);
				} catch (SQLException e) {
					logger.log(Level.WARNING, "SQLException occured in deleteCIsInSDPOD for empty CIIDs | Details : {0} ", e);
				} finally {
					AMConnectionPool.closePreparedStatement(psDelete);
				}
			}

			if (allCiIds.isEmpty()) {
				return;
			}

			// Batches of 100: 250 CIs give 100, 100 and 50. Log lines count batches from 1.
			List<List<Long>> batches = partitionList(allCiIds, 100);
			int totalBatches = batches.size();
			List<Long> deletedCIs = new ArrayList<Long>();

			AMLog.logCiSync("deleteCIsInSDPOD() | Deleting "
					+ allCiIds.size() + " CI(s) in " + totalBatches + " batch(es)");

			for (int b = 0; b < totalBatches; b++) {
				List<Long> batch = batches.get(b);

				StringBuffer ids = new StringBuffer();
				for (Long ciId : batch) {
					ids.append(ciId).append(",");
				}
				// Drops the trailing comma. A batch is never empty, because partitionList creates
				// no empty sublists.
				ids.deleteCharAt(ids.length()-1);

				AMLog.logCiSync("deleteCIsInSDPOD() | Sending batch "
						+ (b + 1) + "/" + totalBatches + " (" + batch.size() + " CIs)");

				// The composite carries no CI objects, only the comma-separated ids such as
				// 11,12,13 under the ids key.
				ConfigurationItemComposite ciComp = new ConfigurationItemComposite("", Operation.delete);
				ciComp.setAttribute(SDPODCIJsonKeys.ids.toString(), ids.toString());

				HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComp);
				// A 400 can still hold per-CI results, so both 200 and 400 are scanned. Only
				// records with status_code 2000 count as deleted, and their ids are collected for
				// local cleanup.
				if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 400) {
					for (Record rec : hdResponse.getRecords()) {
						if (((int) rec.getAttribute(SDPODJsonKeys.status_code.toString())) == 2000) {
							deletedCIs.add(Long.parseLong((String) rec.getAttribute(SDPODJsonKeys.id.toString())));
						} else {
							logger.log(java.util.logging.Level.WARNING, "Failed to delete a CI, Detailed response: " + rec.toString());
						}
					}
				}

				// Pauses two seconds between batches but not after the last one. An interrupt
				// restores the flag and stops sending, but the CIs already confirmed are still
				// cleaned up below.
				if (b < totalBatches - 1) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						AMLog.logCiSync("deleteCIsInSDPOD() | Interrupted during batch sleep, aborting remaining batches");
						break;
					}
				}
			}

			// Single deletion loop for SDP OD
			if (deletedCIs.size() > 0) {
				// One statement covers both directions: SOURCE_CI_ID binds placeholders 1 to n and
				// DEST_CI_ID binds n+1 to 2n. With 3 CIs, the second id goes to positions 2 and 5.
				// Ids are bound as strings, as in the other relationship deletes in this class.
				int deletedCIsSize = deletedCIs.size();
				ps =AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize) + "OR DEST_CI_ID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize));
				int i = 1;
				for (long ciId : deletedCIs) {
					ps.setString(i + deletedCIsSize, String.valueOf(ciId));
					ps.setString(i++, String.valueOf(ciId));
				}
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);

				// CI rows are removed by CIID, so only CIs the help desk confirmed lose their
				// local row.
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_CI WHERE CIID " +
						DBQueryUtil.getInPreparedStmt(deletedCIsSize));
				i = 1;
				for (long ciId : deletedCIs) {
					ps.setLong(i++, ciId);
				}
				AMConnectionPool.executeUpdateStmt(ps);
			}

			AMLog.logCiSync("deleteCIsInSDPOD() | Completed \u2014 "
					+ deletedCIs.size() + "/" + allCiIds.size() + " CI(s) deleted successfully");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Partitions a list into sub-lists of the given chunk size.
	 */

	public static <T> List<List<T>> partitionList(List<T> list, int chunkSize) {
		// Each chunk is a subList view of the input, so the input must not change while the chunks
		// are in use. An empty list gives no chunks, and chunkSize must be positive.
		List<List<T>> chunks = new ArrayList<List<T>>();
		for (int i = 0; i < list.size(); i += chunkSize) {
			chunks.add(list.subList(i, Math.min(i + chunkSize, list.size())));
		}
		return chunks;
	}

	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @return
	 */

	public static ConfigurationItem getCI(int resourceId){
		// Passes CIID -1, so the CI gets CIID -1 and an empty CINAME as attributes.
		int ciid = -1;
		return getCI(resourceId, ciid);
	}

	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @param ciid
	 * @return
	 */

	public static ConfigurationItem getCI(int resourceId, int ciid){
		// Passes an empty CI name; with a non-zero ciid the CI gets that id and an empty CINAME.
		return getCI(resourceId, ciid, "");
	}

	/**
	 * Creates a ConfigurationItem targeted for deletion based on basic resource information.
	 * The generated CI will include only minimal identifying fields such as CIID, CINAME, MONITORTYPE, and RESOURCEID.
	 * The operation type is set to {@link Operation#delete}.
	 *
	 * @param resourceId The unique resource identifier.
	 * @param ciid The CMDB Configuration Item ID.
	 * @param ciName The name of the Configuration Item.
	 * @param resType The monitor type of the resource.
	 * @return A {@link ConfigurationItem} prepared for deletion operations.
	 */

	public static ConfigurationItem getCIForDeletion(int resourceId, long ciid, String ciName, String resType){

		// The CI type name is resolved from the monitor type alone; unlike getCI, no resource data
		// is read.
		logger.log(Level.INFO, "getCIForDeletion - resType: " + resType);

		ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resType);
		ConfigurationItem ci = new ConfigurationItem(ciName,ciType.getCiType(),HelpDeskConstants.Operation.delete);

		ci.setAttribute("CIID", ciid);
		ci.setAttribute("CINAME", ciName);
		ci.setAttribute("MONITORTYPE", resType);
		ci.setAttribute("RESOURCEID", resourceId);

		return ci;
	}

	/**
	 * Creates a new ConfigurationItem instance for the given resource ID.
	 * @param resourceId
	 * @param ciid
	 * @param ciName
	 * @return
	 */
	public static ConfigurationItem getCI(int resourceId, long ciid, String ciName){

		// Builds a full CI for add or update. Mandatory fields come from the monitor tables, extra
		// fields from the SDP OD field mapping, and custom fields are added when enabled.
		// Display-name rules, the parent type chain and server IP handling follow. Returns null
		// when the monitor type is not allowed in CMDB. MONITORTYPE, RESOURCEGROUP, SUBGROUP and
		// HATYPEID are removed from the mandatory map before it is set on the CI, so they travel
		// only as attributes.
		ConfigurationItem ci = null;
		Map<String, String> mandatoryFields = getCIMandatoryFields(resourceId);

		if(!CITypeUtil.isMonitorTypeAllowedInCMDB(mandatoryFields.get("MONITORTYPE"))) {
			return ci;
		}
		ci = new ConfigurationItem(mandatoryFields.get("Name"), mandatoryFields.get("CI Type"), HelpDeskConstants.Operation.add);

        ci.setAttribute("MONITORTYPE", mandatoryFields.remove("MONITORTYPE"));
        ci.setAttribute("RESOURCEID", resourceId);
        AMLog.debug("inside getCI: resourceId:"+resourceId +" ciid: "+ciid +" ciName:"+ciName);
        // A CIID of 0, left by an earlier failed sync, is treated as no CI, so CIID and CINAME
        // stay unset. A CIID of -1 is still set.
        if(ciid!=0)
                {
                    ci.setAttribute("CIID", ciid);
                     ci.setAttribute("CINAME", ciName);
                }

		boolean isHAI = false;
		
		// Monitors with a resource group are LEVEL 1, and all others LEVEL 2. isCISyncAllowed
		// makes the same first-level test.
		if(mandatoryFields.containsKey("RESOURCEGROUP")) {
			ci.setAttribute("RESOURCEGROUP", mandatoryFields.remove("RESOURCEGROUP"));
			ci.setAttribute("LEVEL", "1");
		} else {
			ci.setAttribute("LEVEL", "2");
		}

		if(mandatoryFields.containsKey("SUBGROUP")) {
			// In V3, listed monitor types use their own type as SUBGROUP, and a CI without a
			// subgroup falls back to its monitor type as well. Outside V3 a missing subgroup stays
			// unset.
			if(isSdpIntegV3CMDB && typesToUseMonitorTypes.contains(ci.getAttribute("MONITORTYPE"))) {
                ci.setAttribute("SUBGROUP", ci.getAttribute("MONITORTYPE").toString());
            } else {
                ci.setAttribute("SUBGROUP", mandatoryFields.remove("SUBGROUP"));
            }
		} else {
			if(isSdpIntegV3CMDB && ci.getAttribute("MONITORTYPE") != null ) {
				ci.setAttribute("SUBGROUP", ci.getAttribute("MONITORTYPE").toString());
			}
		}

		if(mandatoryFields.containsKey("HATYPEID")) {
			// HATYPEID comes from the monitor-group join. A non-empty value marks the CI for the
			// monitor-group display-name rule below.
			String haTypeIdStr = mandatoryFields.remove("HATYPEID");
			if(haTypeIdStr != null && !haTypeIdStr.isEmpty()) {
				isHAI = true;
			}
			ci.setAttribute("HATYPEID", haTypeIdStr);
		}
		
		setCIAdditionalFields(resourceId , ci);

		if( APMHDSettingsUtil.getCiSettingsCache().isCiAttributesToBeSynced() ) {
			setAPMMyFields(ci);
		}
		// The trimmed map still holds Name, CI Type, Display Name and Business Impact.
		// checkForSettingDispalyNameAsCIName then moves Display Name from the CI's mandatory
		// fields into its fields.
		ci.setMandatoryFields(mandatoryFields);
		ci.setMandatorymultiValuedFields(getCIMandatoryMultiValuedFields(resourceId));
		
		checkForSettingDispalyNameAsCIName(ci, isHAI);
		setParentType(ci);
		
		String parentType =(String) ci.getAttribute("PARENTTYPE");
		if(parentType != null && !"null".equalsIgnoreCase(parentType)) {


			// Only a direct parent of server gets IP handling; deeper PARENTTYPE1 or PARENTTYPE2
			// levels are not checked.
			if("server".equalsIgnoreCase(parentType)) {

				// The IP is taken out of the plain fields and put back in the form the help desk
				// expects: a plain field for V3, a Network Details multi-valued entry otherwise. A
				// host name is resolved first, and a failed resolution drops the IP.
				String ip = ci.getFields().remove("IP Address");
				if(ip != null && !ip.isEmpty()) {
					try {
						// Host names are resolved to an IP address
						if(!AMSecurityUtil.validateIPAddress(ip)) {
							ip = resolveIpAddress(ip, resourceId);
						}
						AMLog.logCiSync("IP Address resolved for resourceId"+resourceId+" | IP Address : "+ ip) ;
					} catch (Exception e) {
						e.printStackTrace();
						logger.log(java.util.logging.Level.WARNING,"Exception occurred while resolving IP Address for resourceId {0} : {1}", new Object[]{resourceId, e.getMessage()});
						ip = null;
					}
				}

				if(ip != null && !ip.isEmpty() && isSdpIntegV3CMDB) {
					ci.getFields().put("IP Address", ip);
				} else if(ip != null && !ip.isEmpty()) {
					Map<String, Map<String, String>> mandatoryMultiValuedFields = ci.getMandatoryMultiValuedFields();
					Map<String, String> ipAddress = new HashMap<String, String>();
					ipAddress.put("IP Address", ip);
					mandatoryMultiValuedFields.put("Network Details",ipAddress);
				}
				/* Set "Monitoring Protocol"  as "WMI" for MSFC Monitor type */
				if("Windows Cluster Server".equalsIgnoreCase(ci.getCiType())){
					Map<String,String> fields = ci.getFields();
					fields.put("Monitoring Protocol","WMI");
				}
			}
		}
		ci.setmultiValuedFields(getCIAdditionalMultiValuedFields(resourceId)); //No I18N
		if(isSdpIntegV3CMDB){
			checkForSdpV3CmdbMandateFields(ci);
		}
		return ci;
	}

	/**
	 * Collects mandatory fields values for a resource, like name etc.
	 * @param resourceId
	 * @return
	 */
	public static Map<String, String> getCIMandatoryFields(int resourceId){

		// Reads the resource with its type, its holistic-application row and any existing CI row
		// in one query. For TYPE HAI: ha.TYPE 0 with GROUPTYPE 1 keeps HAI; a non-zero ha.TYPE
		// whose group type is HAI becomes HAI_SUB; otherwise the group type's TYPE and display
		// name are used.
		Map<String, String> toReturn = new HashMap<String, String>();

		String query= "select mo.RESOURCEID,mo.RESOURCENAME, cmdb.CINAME, mgt.TYPEID AS HATYPEID,mo.DISPLAYNAME,case mo.TYPE when 'HAI' THEN "
				+ "(CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else "
				+ "(case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE mo.TYPE END as TYPE,"
				+ "case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then "
				+ "COALESCE(mrt.DISPLAYNAME,mo.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE "
				+ "COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,mrt.RESOURCEGROUP,mrt.SUBGROUP "
				+ "from AM_ManagedObject mo left join AM_ManagedResourceType mrt on "
				+ "mrt.RESOURCETYPE=mo.TYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID "
				+ "left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE left join AM_CMDB_CI cmdb on cmdb.resourceid=mo.resourceid where mo.RESOURCEID="+resourceId;

		ResultSet rs = null;


		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// Keeps the last row if the joins return several. An unknown resource gives an empty
			// map, and getCI then treats the null MONITORTYPE as not allowed.
			while(rs.next()){

				rs.getString ("RESOURCEID") ;
				String resName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString ("RESOURCENAME")) ;
				String dispName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString ("DISPLAYNAME")) ;
				String resourceType = rs.getString("TYPE") ;
				String ciType = rs.getString("CITYPE");
				String resGroup=rs.getString("RESOURCEGROUP");
				String subGrp=rs.getString("SUBGROUP");
				CIManagedObject ciMo= new CIManagedObject(resName, dispName, resourceId, resourceType);

				ciMo.setResTypeDisplayName(ciType);
				// Group and subgroup are stored only when both are present; the presence of
				// RESOURCEGROUP is what marks a first-level monitor.
				if(resGroup!=null && subGrp !=null){

					toReturn.put("RESOURCEGROUP", resGroup);                      					
					toReturn.put("SUBGROUP", subGrp);
					ciMo.setResGrp(resGroup);
					ciMo.setResSubGrp(subGrp);
				}                

				/**
				 * If productName is present, add it to the fields
				 */
				if(ciMo.getProductName()!=null)
					toReturn.put("Product Name", ciMo.getProductName());
				
				String ciName = rs.getString("CINAME");
				// A name already stored in AM_CMDB_CI wins over the name derived from the monitor,
				// so the CI keeps the name it was synced with.
				toReturn.put("Name", ciName != null && !ciName.isEmpty() ? ciName : ciMo.getCIResName());
				toReturn.put("CI Type", ciMo.getCItype());
				toReturn.put("MONITORTYPE", ciMo.getResType());
				if(rs.getString("HATYPEID") != null){
					toReturn.put("HATYPEID", rs.getString("HATYPEID"));
				}
				//make display name a default mandatory field
				toReturn.put("Display Name", dispName);
				
				// Business impact comes from the global config, otherwise defaults to "Low".
				if (DBUtil.hasGlobalConfigValue("am.sdp.cmdb.default.field.businessimpact")) {
					String businessImpact = DBUtil.getGlobalConfigValue("am.sdp.cmdb.default.field.businessimpact");
					// A configured value of null or empty leaves Business Impact out entirely
					// instead of falling back to Low.
					if (!("null".equalsIgnoreCase(businessImpact) || "".equalsIgnoreCase(businessImpact))) {
						toReturn.put("Business Impact", businessImpact);
					}
				} else {
					toReturn.put("Business Impact", "Low");
				}
			}
		} catch (SQLException e) {
			logger.log(java.util.logging.Level.WARNING,"Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Collects mandatory,custom and multivalued fields(both mandatory and additional) for a resource
	 * and contructs a ConfigurationItem object
	 * @param resourceId
	 * @return
	 */
	public static ConfigurationItem getCIForSDPOD(long resourceId){

		// Takes the name, type, help desk type and CIID from the SDPODCISyncUtil query row, then
		// adds all mapped fields through the batch helper, here given a one-entry map. Returns
		// null when there is no row or any step throws.
		ConfigurationItem ci = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			//Query being executed to fetch mandatory fields
			ps = SDPODCISyncUtil.getQuery(0l, resourceId);

			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");

				ci = SDPODCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), hdType, resourceId, rs.getLong("CIID"));

				//Maps the resource id to its CI
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put(resourceId, ci);
				
				/**
				 * Adding additional , mandatory ,custom and multivalued fields to the CI object
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return ci;
	}

	/**
	 * Collects multivalued mandatory fields for a resource.
	 * Currently returns empty
	 * @param resourceId
	 * @return
	 */
	private static Map<String, Map<String, String>> getCIMandatoryMultiValuedFields(int resourceId){
		//get the mandatory multi-valued fields
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}

	private static Map<String, Map<String, String>> getCIAdditionalMultiValuedFields(int resourceId){
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}

	/**
	 * Sets other custom fields and multivalued fields(mandatory and additional) to the ci object
	 * @param resourceId
	 * @param ci
	 */

	private static void setCIAdditionalFields(int resourceId, ConfigurationItem ci) {

		// Runs the same query and field mapping as getCIForSDPOD, but fills a CI that getCI
		// already built. It does nothing when the resource has no row.
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			//Query being executed to fetch mandatory fields
			ps = SDPODCISyncUtil.getQuery(0l, resourceId);

			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");

				//Maps the resource id to its CI
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put((long)resourceId, ci);
				
				/**
				 * Adding additional , mandatory ,custom and multivalued fields to the CI object
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * This method is used to get custom fields data from DB using SingleMyFields.
	 * Custom field data includes custom fields which are associated with a particular resource.
	 * Also adds Display Name to custom fields.
	 * @param resourceId
	 * @return
	 */
	public static List<SingleMyField> getCustomFields(String resourceId) {
		// Walks every MyFields data table for the resource. Tables other than list and text data
		// may take values from a parent when they are empty. The first list or text table also
		// receives the user-defined fields from MyFieldUtil. A lone label field on the first table
		// gets all associated labels joined, so [a, b] becomes a, b. A Display Name entry with an
		// empty value is always appended last.
		SingleMyField smf;
		List<SingleMyField> toReturn = new ArrayList<SingleMyField>();
		boolean userDefinedFieldsAdded = false;
		List<MyFields> fieldGroups = new ArrayList<MyFields>();
		MyFields eachFieldGroup;
		String[] dataTables = MyFields.myfieldDataTables;
		Vector<String> moList =  new Vector<String>();
		for (int i = 0; i < dataTables.length; i++) {
			eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid(resourceId);
			eachFieldGroup.setDataTable(dataTables[i]);
			boolean fromParent = false;
			if (!(dataTables[i].equals("AM_MYFIELDS_LISTDATA"))
					&& !(dataTables[i].equals("AM_MYFIELDS_TEXTDATA"))) {
				fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
			}
			eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);
			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			if (!(dataTables[i].equals("AM_MYFIELDS_LISTDATA")
					|| dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) || userDefinedFieldsAdded) {
				if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1) {
					//Label values are joined into a single value
					fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1, (fieldGroups.get(0).getAssociatedLabelList().toString().length() -1)));
				}
			} else {
				eachFieldGroup.getFieldList().addAll(MyFieldUtil.getMyFields(Long.parseLong(resourceId)));
				userDefinedFieldsAdded = true;
			}

			toReturn.addAll(fieldsList);
		}
		smf = new SingleMyField();
		smf.setDisplayName("Display Name"); // No I18n
		smf.setValue("");
		toReturn.add(smf);
		return toReturn;
	}

	/**
	 * Sorts the ArrayList based on key
	 */
	static class CustomSort implements Comparator<Properties> {

		/**
		 * Compares Properties by one key, trimmed and case-insensitive. A pair where either side
		 * is null, lacks the key, or holds the localized Choose a Value label compares as equal.
		 */
		private final String key;

		public CustomSort(String key) {
			this.key = key;
		}

		/**
		 *
		 * Compares based on key attribute
		 */
		@Override
		public int compare(Properties p1, Properties p2) {
			if (p1 == null || p1.getProperty(key) == null || p2 == null || p2.getProperty(key) == null) {
				return 0;
			}
			if (FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) 
					|| FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))) {
				return 0;
			}
			return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
		}
	}

    /**
     * Copies the resource's custom fields into the CI's fields, keyed by localized display name.
     * For field types 0, 2 and 5, except field id 1, the value becomes the localized combo value,
     * and a failure there keeps the raw value. Only pairs that pass HelpDeskUtil.stringValidate
     * are added. RESOURCEID must be an Integer, as getCI sets it.
     */
    private static void setAPMMyFields(ConfigurationItem ci) {
        String resourceid = Integer.toString((Integer) ci.getAttribute("RESOURCEID"));
        Map<String, String> ciFields = ci.getFields();
        if (ciFields == null) {
            ciFields = new HashMap();
            ci.setFields(ciFields);
        }

        for (SingleMyField myField : getCustomFields(resourceid)) {
            String fieldName = FormatUtil.getString(myField.getDisplayName());
            String fieldValue = myField.getValue();
            if (myField.getFieldType() == 2 || myField.getFieldType() == 0 || myField.getFieldType() == 5) {
                if (!("1".equals(myField.getFieldid()))) {
                    try {
                        fieldValue = FormatUtil.getString(myField.getComboValue());
                    } catch (Exception e) {

                    }
                }
            }
            if (HelpDeskUtil.stringValidate(new String[]{fieldName, fieldValue})) {
                ciFields.put(fieldName, fieldValue);
            }
        }

    }

    public static HelpDesk getHelpDesk() throws HelpDeskException {
        return HelpDeskConfParser.getHelpDesk();
    }

    public static String getServiceNowUrl() {
        Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings().getConnectionProps();
        return new StringBuilder(hdconnectionProps.get("PROTOCOL")).append("://").append(hdconnectionProps.get("INSTANCE")).toString();
    }

    public static String getHelpDeskUrl() {
        Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings().getConnectionProps();
        if (hdconnectionProps.get("PROTOCOL") != null && hdconnectionProps.get("HOST_NAME") != null) {
            return new StringBuilder(hdconnectionProps.get("PROTOCOL")).append("://").append(hdconnectionProps.get("HOST_NAME")).append(":").append(hdconnectionProps.get("PORT_NO")).toString();
        } else {
            return new StringBuilder(hdconnectionProps.get("INSTANCE")).toString();

        }
    }

    /**
     * Clears every cached value so the next calls rebuild settings, statuses and the technician
     * from the new configuration. For SDP, MSP desk and MSP Cloud, the version flags are reset to
     * false in global config and in the mediator's map, so sdpIntegVersionCheck must run again to
     * restore them.
     */
    public static void hdChanged() {
        logger.log(Level.INFO, " hdConnection settings in changed hence removing from cache ");
        hdConnectionSettings = null;
        statusMapForHelpDesk = null;
        isStatusMapFromHelpDesk = false;
        loggedInTech = null;
        isSdpIntegV3CMDB = false;
        try {
            if (SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk() || APMHDSettingsUtil.isMspCloud()) {
                DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "false");
                DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegV3CMDB", "false");
                ConcurrentHashMap<String, String> additionalMap = (ConcurrentHashMap<String, String>) HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
                if (additionalMap != null) {
                    additionalMap.put("isSdpIntegVer147AndAbove", DBUtil.getGlobalConfigValue("isSdpIntegVer147AndAbove"));
                    additionalMap.put("isSdpIntegV3CMDB", DBUtil.getGlobalConfigValue("isSdpIntegV3CMDB"));
                    HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().setAdditionalMap(additionalMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds settings for the first match among ServiceNow, SDP OD, MSP Cloud and the
     * SERVICEDESK_RESTAPI table, and stores them in hdConnectionSettings. A cached value is
     * returned at once except under SDP OD and MSP Cloud, which are rebuilt on every call. Returns
     * null when nothing is configured.
     */
    public static HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        if ((hdConnectionSettings != null) && !(SDPODIntegUtil.getInstance().isSdpOd()) && !(SDPMSPCloudIntegUtil.getInstance().isMspCloud())) {    // cached settings are not reused for SDP OD and MSP cloud
            return hdConnectionSettings;
        }
        if (ServiceNowIntegUtil.getInstance().isServiceNow()) {
            Properties prop = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
            // OAuth uses the stored access token; otherwise the user name and password are used. A
            // missing isOAuth property reads as false.
            boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
            if (isOAuth) {
                hdConnectionSettings = new ServiceNowConnectionSettings(prop.getProperty("protocol"), prop.getProperty("instance"), prop.getProperty("accessToken"));
            } else {
                hdConnectionSettings = new ServiceNowConnectionSettings(prop.getProperty("protocol"), prop.getProperty("instance"), prop.getProperty("username"), prop.getProperty("password"));
            }
            logger.log(Level.INFO, " HD Connection Settings - Servicenow -" + FormatUtil.hideSensitiveDataForLog(hdConnectionSettings.getConnectionProps().toString()));
            return hdConnectionSettings;
        }
        if (SDPODIntegUtil.getInstance().isSdpOd()) {
            Properties sdpodProps = SDPODIntegConfig.getInstance().getSdpOdConfig();
            String url = sdpodProps.getProperty("url");
            boolean isOAuth = Boolean.valueOf(sdpodProps.getProperty("isOAuth"));
            if (isOAuth) {
                hdConnectionSettings = new SDPODConnectionSettings(url, sdpodProps.getProperty("accessToken"), true);
            } else {
                hdConnectionSettings = new SDPODConnectionSettings(url, sdpodProps.getProperty("technKey"));
            }
            logger.log(Level.INFO, " HD Connection Settings - SDPOD" + FormatUtil.hideSensitiveDataForLog(hdConnectionSettings.getConnectionProps().toString()));
            return hdConnectionSettings;
        }
        if (SDPMSPCloudIntegUtil.getInstance().isMspCloud()) {
            String instance = "";
            Properties mspCloudProps = SDPMSPCloudIntegConfig.getInstance().getMspCloudConfig();
            String url = SDPMSPCloudIntegConfig.getInstance().getMspCloudUrl();
            boolean isOAuth = Boolean.valueOf(mspCloudProps.getProperty("isOAuth"));

            if (isOAuth) {
                hdConnectionSettings = new SDPODConnectionSettings(url, mspCloudProps.getProperty("accessToken"), true);
            }
            if (hdConnectionSettings != null) {
                try {
                    URL parsedUrl = new URL(url);
                    instance = parsedUrl.getHost();
                } catch (MalformedURLException e) {
                    instance = url.substring(url.indexOf("://") + 3);
                }
                setProxyPropsInConnectionSettings(hdConnectionSettings, instance);
            }
            logger.log(Level.INFO, " HD Connection Settings - SDP MSP Cloud" + FormatUtil.hideSensitiveDataForLog((hdConnectionSettings != null ? hdConnectionSettings.getConnectionProps().toString() : "null")));
            return hdConnectionSettings;
        }

        final Map<String, String> sdInfo = new HashMap<String, String>(4);
        // The API key column is decoded in SQL by DBQueryUtil.decodeToString, and only the first
        // row is used.
        String query = "select PROTOCOL, HOST, PORT ," + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from SERVICEDESK_RESTAPI";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                sdInfo.put("protocol", rs.getString("PROTOCOL"));
                sdInfo.put("host", rs.getString("HOST"));
                sdInfo.put("port", rs.getString("PORT"));
                sdInfo.put("apiKey", rs.getString("APIKEY"));
            }
        } catch (Exception exp) {
            AMLog.debug("Exceptions while retrieving service desk params");
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // sdInfo stays empty when the table has no row or the query fails, and
        // hdConnectionSettings then keeps its previous value.
        if (!sdInfo.isEmpty()) {
            hdConnectionSettings = new HttpHelpDeskConnectionSettings(sdInfo.get("host"), sdInfo.get("port"), sdInfo.get("protocol"), sdInfo.get("apiKey"));
            setProxyPropsInConnectionSettings(hdConnectionSettings, sdInfo.get("host"));
            logger.log(Level.INFO, "HD ConnectionSettings - " + FormatUtil.hideSensitiveDataForLog(hdConnectionSettings.getConnectionProps().toString()));
        }
        logger.log(Level.INFO, "getTicketSettingsCache: " + APMHDSettingsUtil.getTicketSettingsCache());
        return hdConnectionSettings;
    }

    /**
     * Checks the proxy rules against both the given host and its canonical name; the proxy is set
     * when either form needs it. A failed lookup keeps the plain host.
     */
    public static void setProxyPropsInConnectionSettings(HelpDeskConnectionSettings hdConnectionSettings, String host) {
        String fqdnHostName = host;
        try {
            fqdnHostName = InetAddress.getByName(fqdnHostName).getCanonicalHostName();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (ProxyUtil.isProxyRequired(host) || ProxyUtil.isProxyRequired(fqdnHostName)) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            if (hdConnectionSettings != null) {
                hdConnectionSettings.setProxyProperties(true, proxyprop);
            }
        }
    }

    /**
     * MSP desk uses the plural operation. Both cases end as a sorted drop-down headed by the
     * Choose a Value entry.
     */
    public static ArrayList getCategories() {
        AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.categories : HelpDeskConstants.AdminOperation.category);
        return getArrayList(getRecords(obj));

    }

    public static ArrayList getRequesters() {
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.requester);
        return getArrayList(getRecords(obj));
    }

    public static ArrayList getTechnicians() {
        return getTechnicians(null);

    }

    /**
     * With the V3 API and a real group, the group's technicians are fetched; any non-blank id
     * other than the placeholder is sent as SUPPORTGROUPID. Values are id_name, such as 5_Tech.
     * SDP OD and MSP desk read id and name; others read technicianid and technicianname, each
     * falling back to id and name.
     */
    public static ArrayList getTechnicians(String groupId) {
        ArrayList<Properties> toReturn = null;
        boolean useSDPV3 = SDPIntegConfig.isUseV3Api();
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
        if (useSDPV3 && !(groupId == null || "Choose a Value".equalsIgnoreCase(groupId))) {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician_group);
        }
        if (!(groupId == null || "".equals(groupId.trim()) || groupId.equalsIgnoreCase("Choose a Value"))) {
            obj.setAttribute("SUPPORTGROUPID", groupId);
        }
        List<Record> records = getRecords(obj);
        toReturn = new ArrayList(records == null ? 1 : records.size() + 1);
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
        boolean useV3Key = SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMSPDesk();
        String technicianidkey = (useV3Key) ? "id" : "technicianid";
        String technicianNameKey = (useV3Key) ? "name" : "technicianname";
        if (records != null) {
            for (Record record : records) {
                Properties props = new Properties();
                String id = (record.getAttribute(technicianidkey) != null) ? (String) record.getAttribute(technicianidkey) : (String) record.getAttribute("id");
                String name = (record.getAttribute(technicianNameKey) != null) ? (String) record.getAttribute(technicianNameKey) : (String) record.getAttribute("name");

                props.setProperty("label", FormatUtil.getString(name));
                props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
                toReturn.add(props);
            }
        }
        Collections.sort(toReturn, new CustomSort("label"));
        return toReturn;

    }

    public static ArrayList getAssignToTechnicians() {
        return getAssignToTechnicians(null);
    }

    /**
     * With a group id, the tech group's members are listed by user.name, with label and value both
     * the name; a null fetch leaves only the placeholder. Without a group, all technicians are
     * listed by name.
     */
    public static ArrayList getAssignToTechnicians(String groupId) {
        ArrayList toReturn = null;
        AdminOperationObject obj = null;
        List<Record> records = null;
        if (groupId != null && !"".equals(groupId.trim()) && !(groupId.equalsIgnoreCase("Choose a Value"))) {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.techgroup);
            obj.setAttribute("SUPPORTGROUPID", groupId);
            records = getRecords(obj);
            if (records != null) {
                toReturn = new ArrayList(records == null ? 1 : records.size() + 1);
                Properties p = new Properties();
                p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
                p.setProperty("value", "Choose a Value");
                toReturn.add(p);
                for (Record record : records) {
                    p = new Properties();
                    String user = (String) record.getAttribute("user.name");
                    p.setProperty("label", FormatUtil.getString(user));
                    p.setProperty("value", FormatUtil.getString(user));
                    toReturn.add(p);
                }//end of for
            }//end of records!=null
        } else {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
            records = getRecords(obj);
            toReturn = new ArrayList(records == null ? 1 : records.size() + 1);
            Properties p = new Properties();
            p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
            p.setProperty("value", "Choose a Value");
            toReturn.add(p);
            if (records != null) {
                for (Record record : records) {
                    Properties props = new Properties();
                    String name = (String) record.getAttribute("name");
                    props.setProperty("label", FormatUtil.getString(name));
                    props.setProperty("value", FormatUtil.getString(name));
                    toReturn.add(props);
                }//end of for
            }//end of records!=null
        }//end of else

        if (toReturn == null) {
            toReturn = getArrayList(null);
        } else {
            Collections.sort(toReturn, new CustomSort("label"));
        }
        return toReturn;
    }

    public static ArrayList getPriority() {
        AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.priorities : AdminOperation.priority);
        return getArrayList(getRecords(obj));
    }

    public static ArrayList getUrgency() {
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.urgency);
        List<Record> recordList = getRecords(obj);
        // An empty urgency answer switches to the task-table operation before the final fetch. A
        // null answer, meaning the fetch failed, keeps the original operation.
        if (recordList != null && recordList.isEmpty()) {
            obj = new AdminOperationObject(AdminOperation.urgencyFromTaskTable);
        }
        recordList = getRecords(obj);
        return getArrayList(recordList);
    }

    /**
     * MSP desk gets only the placeholder. The operation is groups for SDP OD, group for the V3
     * API, or default-settings groups when am.cmdb.groups.getdefault is set with V3, and
     * supportgroup otherwise. The id and name keys follow the same split.
     */
    public static ArrayList getSupportgroups() {
        ArrayList<Properties> toReturn = new ArrayList();
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
        if (APMHDSettingsUtil.isMSPDesk()) {
            return toReturn;
        }
        boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
        boolean isSdpV3 = SDPIntegConfig.isUseV3Api();
        AdminOperationObject obj = isSdpOd ? new AdminOperationObject(HelpDeskConstants.AdminOperation.groups) : isSdpV3 ? new AdminOperationObject(HelpDeskConstants.AdminOperation.group) : new AdminOperationObject(HelpDeskConstants.AdminOperation.supportgroup);
        if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.groups.getdefault") && isSdpV3) {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.groups_default_settings);
        }
        String groupid = (isSdpOd || isSdpV3) ? "id" : "groupid";
        String groupname = (isSdpOd || isSdpV3) ? "name" : "groupname";
        List<Record> records = getRecords(obj);
        if (records != null) {
            for (Record record : records) {
                Properties props = new Properties();
                String id = (String) record.getAttribute(groupid);
                String name = (String) record.getAttribute(groupname);

                props.setProperty("label", FormatUtil.getString(name));
                props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
                toReturn.add(props);
            }
        }
        Collections.sort(toReturn, new CustomSort("label"));
        return toReturn;
    }

    /**
     * ServiceNow groups use the sys_id alone as the value, not the id_name form of the other
     * lists.
     */
    public static ArrayList getAssignmentGroups() { // for servicenow
        ArrayList<Properties> toReturn = null;
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.supportgroup);
        List<Record> records = getRecords(obj);
        toReturn = new ArrayList(records == null ? 1 : records.size() + 1);
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
        if (records != null) {
            for (Record record : records) {
                Properties props = new Properties();
                String id = (String) record.getAttribute("sys_id");
                String name = (String) record.getAttribute("name");

                props.setProperty("label", FormatUtil.getString(name));
                props.setProperty("value", FormatUtil.getString(id));
                toReturn.add(props);
            }//end of for
        }//end of records!=null
        Collections.sort(toReturn, new CustomSort("label"));
        return toReturn;
    }

    /**
     * Returns the first record for the template id, or null. SDP OD and MSP Cloud use the template
     * operation, others request_template.
     */
    public static Record getRequestTemplateInformation(String templateId) {
        Record toReturn = null;
        boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured();
        AdminOperationObject obj = isSdpOd ? new AdminOperationObject(HelpDeskConstants.AdminOperation.template) : new AdminOperationObject(HelpDeskConstants.AdminOperation.request_template);
        obj.setAttribute("REQUEST_TEMPLATE_ID", templateId);
        List<Record> records = getRecords(obj);
        if (records != null && !records.isEmpty()) {
            toReturn = records.get(0);
        }
        return toReturn;
    }

    public static List<String> getIncidentFields() {
        return getIncidentFieldsForServiceNow();
    }

	/**
	 * Calls the ServiceNow service directly, not through the help desk mediator. It uses the OAuth
	 * token or the user and password, and the global proxy when useproxy is set. Each field not in
	 * the prebuilt list becomes a string such as { "display": "Impact", "internal": "impact" }.
	 * Any failure returns the fields collected so far.
	 */
	private static List<String> getIncidentFieldsForServiceNow()
    {
        
        List<String> fieldsToSuggest = new ArrayList<>();
    	try {
    		String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
    		if (url != null) 
	        {
	            TPISettings settings = null;
	            url = url + "/";
	            settings = new TPISettings("SERVICENOW");
	            settings.setServerURL(url);

	            if(ServiceNowIntegUtil.getInstance().isOAuthModel()) {
	                settings.setApikey(ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId()));
	            } else {
	                Properties creds = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
	                settings.setUserName(creds.getProperty("username"));
	                settings.setPassword(creds.getProperty("password"));
	            }

	            TPIServiceFactoryModel model = new TPIServiceFactoryModel();
	            model.setTpilogerr(Logger.getLogger("CMDB"));
	            model.setTpiSettings(settings);
	            ServiceNowService service = new ServiceNowService(model);

	            boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
	            if(isProxyRequired) {
	            	Properties proxyData = ProxyUtil.getProxyProps(true);
					ProxyProps proxyProps = new ProxyProps(proxyData.getProperty("host"), Integer.parseInt(proxyData.getProperty("port")), proxyData.getProperty("username"), proxyData.getProperty("password"));
					// The dontProxyList is split on semicolons into hosts that skip the proxy.
					if (proxyData.getProperty("dontProxyList") != null && !proxyData.getProperty("dontProxyList").isEmpty()) {
						List <String> excludeHost = Arrays.asList(proxyData.getProperty("dontProxyList").split(";"));
						proxyProps.setExcludedHosts(excludeHost);
					}
					service.initializeHTTPClient(proxyProps);
	            }

	            TPIModelList<TPIRequestCustomFields> fieldsModelList = (ServiceNowIntegUtil.getInstance().isOAuthModel())?service.getIncidentCustomFields(settings.getApikey()):service.getIncidentCustomFields();

	            AMLog.logCiSync("fieldsModelList : "+fieldsModelList.toJSONArray().toString());
	            if (fieldsModelList != null) 
	            {
	                JSONArray fields = fieldsModelList.toJSONArray();
	                for(int i=0;i<fields.length();i++)
	                {
	                    JSONObject field = fields.getJSONObject(i);
	                    String element = field.getString("element");
	                    if(element!=null && !serviceNowPreBuiltIncidentFields.contains(element))
	                    {
	                        fieldsToSuggest.add("{ \"display\": \""+field.getString("column_label")+"\", \"internal\": \""+element+"\" }");
	                    }
	                }
	            }
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return fieldsToSuggest;
    }

	/**
	 * Records are fetched only when the V3 API is off. For MSP desk, a single failed record whose
	 * message says the V3 accounts path is restricted triggers a retry with the V1 account
	 * operation and switches to the AccountId and AccountName keys; any other single failure drops
	 * the list.
	 */
	public static ArrayList getAccountNames() {
		AdminOperation operation = APMHDSettingsUtil.isMSPDesk()? AdminOperation.accounts: AdminOperation.account;
		ArrayList<Properties> toReturn = null;
		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(operation);

		if (!SDPIntegConfig.isUseV3Api())  {
			records = getRecords(obj);
		}
                boolean isV3=true;
		// MSP desk: fall back to the V1 accounts API when V3 is restricted
		if(APMHDSettingsUtil.isMSPDesk()&& records != null && records.size()==1 && !records.get(0).isRecordSuccess()){
			String errorMessage = (String) records.get(0).getAttribute("message");
			if(errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/accounts")){
				AMLog.logAddOnIntegration("V3 API not supported for Accounts | Hence proceeding to try V1 API");
                                isV3=false;
                                records = getRecords(new AdminOperationObject(AdminOperation.account));
			}else{
				records = null;
			}
		}

		toReturn = new ArrayList<Properties>(records==null ? 1 : records.size()+1);
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {

			for (Record record : records) {
				Properties props = new Properties();
				String id = isV3 ? (String) record.getAttribute("id") : (String) record.getAttribute("AccountId");
				String name = isV3 ? (String) record.getAttribute("name") : (String) record.getAttribute("AccountName");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudCustomerNames(): Fetches the MSP Cloud customer list from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudCustomerNames() {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		try {
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.customers);
			List<Record> records = getRecords(obj);
			
			if (records != null) {
				for (Record record : records) {
					Properties props = new Properties();
					String id = (String) record.getAttribute("id");
					String name = (String) record.getAttribute("name");
					
					// Records without an id or name are skipped. Labels are used as returned,
					// without passing through FormatUtil.
					if (id != null && name != null) {
						props.setProperty("label", name);
						props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
						toReturn.add(props);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching MSP Cloud customers: {0}", e.getMessage());
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudSiteNames(): Fetches the MSP Cloud site list of a customer from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudSiteNames(String customerId) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		// A null customer or the placeholder returns only the placeholder entry, without calling
		// the help desk.
		if (customerId != null && !customerId.equalsIgnoreCase("Choose a Value")) {
			try {
				AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
				obj.setAttribute("CUSTOMERID", customerId);
				List<Record> records = getRecords(obj);
				
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute("id");
						String name = (String) record.getAttribute("name");

						 
						if (id != null && name != null) {
							props.setProperty("label", name);
							props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
							toReturn.add(props);
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while fetching MSP Cloud sites for customer {0}: {1}",
					new Object[]{customerId, e.getMessage()});
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	//getMspCloudIncidentTemplates(): Fetches the MSP Cloud incident template list of a customer from Helpdesk as label/value pairs for a drop-down selection
	public static ArrayList getMspCloudIncidentTemplates(String customerId) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		
		if (customerId != null && !customerId.equalsIgnoreCase("Choose a Value")) {
			try {
				AdminOperationObject obj = new AdminOperationObject(AdminOperation.template);
				// Templates are fetched per customer under CUSTOMERID, just like the site list.
				obj.setAttribute("CUSTOMERID", customerId);
				List<Record> records = getRecords(obj);
				
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute("id");
						String name = (String) record.getAttribute("name");
						
						if (id != null && name != null) {
							props.setProperty("label", name);
							props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
							toReturn.add(props);
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while fetching MSP Cloud incident templates for customer {0}: {1}",
					new Object[]{customerId, e.getMessage()});
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * The value is sent as ACCOUNTID. A site name prefixed with the account and » is shortened, so
	 * A » North becomes North, and the value becomes id_North.
	 */
	public static ArrayList getSiteNames(String accountName) {

		ArrayList<Properties> toReturn = null;
		List<Record> records = null;
		if(accountName != null && !accountName.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
			obj.setAttribute("ACCOUNTID", accountName);
			records = getRecords(obj);
		}
		toReturn = new ArrayList<Properties>(records == null ? 1 : records.size()+1);
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			String id = null;
			String siteName = null;
			for (Record record : records) {
				Properties props = new Properties();

				id = (String) record.getAttribute("id");
				siteName = (String) record.getAttribute("name");
				if(accountName != null && siteName.startsWith(accountName +" \u00bb ")) {
					siteName = siteName.replace(accountName +" \u00bb ", "").trim();
				}
				props.setProperty("label", FormatUtil.getString(siteName));
				props.setProperty("value", new StringBuilder(id).append("_").append(siteName).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * MSP desk returns only the placeholder. SDP OD or the V3 API use the template operation with
	 * id and name keys; otherwise request_template with templateid and templatename.
	 */
	public static ArrayList getRequestTemplates() {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if(APMHDSettingsUtil.isMSPDesk()) {
			return toReturn;
		}
		final boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		final boolean isSDPV3 = SDPIntegConfig.isUseV3Api();
		final boolean isMsp = APMHDSettingsUtil.isMSPDesk();
		final String templateid =  isMsp || isSdpOd|| isSDPV3 ? "id" : "templateid";
		final String templatename =  isMsp || isSdpOd|| isSDPV3 ? "name" : "templatename";
		AdminOperationObject obj = isSdpOd|| isSDPV3 ? new AdminOperationObject(AdminOperation.template) : 
			(isMsp ?  new AdminOperationObject(AdminOperation.request_templates) : new AdminOperationObject(AdminOperation.request_template)) ;
				List<Record> records = getRecords(obj);
				if (records != null) {
					for (Record record : records) {
						Properties props = new Properties();
						String id = (String) record.getAttribute(templateid);
						String name = (String) record.getAttribute(templatename);
						props.setProperty("label", FormatUtil.getString(name));
						//Template name is appended to the ID in the value
						props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
						toReturn.add(props);
					}
				}
				Collections.sort(toReturn, new CustomSort("label"));
				return toReturn;
	}

	/**
	 * SDP OD and MSP Cloud return records whose mandatory_fields attribute holds a field name. UDF
	 * names lose their first 11 characters, so udf_fields.udf_x becomes udf_x. Other help desks
	 * return the names as a list. Internal fields are removed in both cases, and an error leaves
	 * what was collected.
	 */
	public static List<String> getMandatoryFieldsFromTemplate(Long templateId) {
		List<String>  mandatoryFields = new ArrayList<>();
		AdminOperationObject obj = new AdminOperationObject(
                (SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) ? 
                        AdminOperation.mandatory_fields : AdminOperation.sdpop_mandatory_fields);
		obj.setAttribute("REQUEST_TEMPLATE_ID", templateId.toString());
		List<Record> records = getRecords(obj);
		try {
		if(records != null && !records.isEmpty()) {
			if(!(SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())) {
				if(records.get(0).getAttributes().containsKey(AdminOperation.mandatory_fields.toString()))
				mandatoryFields = (List<String>) records.get(0).getAttributes().get(AdminOperation.mandatory_fields.toString());
			}else {
				List<Record> fieldsList = (List<Record>) records.get(0).getAttributes().get(AdminOperation.mandatory_fields.toString());
				if(fieldsList != null && !fieldsList.isEmpty()) {
					for(Record record :fieldsList) {
						String fieldName = (String) (record.getAttribute(AdminOperation.mandatory_fields.toString()));
						if(fieldName != null) {
							fieldName = fieldName.startsWith("udf_fields") ? fieldName.substring(11) : fieldName;
							mandatoryFields.add(fieldName);
						}
					}
				}
			}
			mandatoryFields.removeAll(meSdpInternalFields);
		}
		} catch(Exception e){
		    e.printStackTrace();
		    AMLog.logAddOnIntegration("Exception in getMandatoryFieldsFromTemplate: "+e.getMessage());
		}
		return mandatoryFields;
	}

	public static ArrayList getSubCategories() {
		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(AdminOperation.subcategory);
		records = getRecords(obj);
		return getArrayList(records);
	}

	public static ArrayList getSubCategories(String categoryId) {
		List<Record> records = null;
		if (categoryId != null && !categoryId.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk()? AdminOperation.subcategories: AdminOperation.subcategory);
			obj.setAttribute("CATEGORYID", categoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);
	}

	/**
	 * Returns the id of the first matching site only; null for an empty name or no match.
	 */
	public static String getSiteIDForSiteName(String siteName){
		List<Record> records = null;
		if(siteName != null && !"".equals(siteName)){
			AdminOperationObject obj = new AdminOperationObject(AdminOperation.sites);
			obj.setAttribute("SITENAME", siteName); 
			records = getRecords(obj);
		}
		if(records != null && records.size() > 0) { // returning only the first element
			return (String)records.get(0).getAttribute("id");
		}
		else 
			return null;
	}

	/**
	 * The placeholder or a null subcategory returns only the placeholder entry. MSP desk uses the
	 * plural items operation.
	 */
	public static ArrayList getItems(String subCategoryId) {
		List<Record> records = null;
		if (subCategoryId != null && !subCategoryId.equalsIgnoreCase("Choose a Value")) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk()? AdminOperation.items : AdminOperation.item);
			obj.setAttribute("SUBCATEGORYID", subCategoryId);
			records = getRecords(obj);
		}

		return getArrayList(records);
	}

	/**
	 * Fetches statuses for SDP OD, ServiceNow, the V3 API, MSP desk or MSP Cloud while no fetched
	 * map is cached. ServiceNow reads value and label, V3 reads internalname or internal_name, and
	 * others read internal_name or name. Spaces are removed and any case of OnHold is normalised,
	 * so On Hold gives OnHold.
	 */
	public static HashMap<String, String> getStatusListFromHelpDesk() {

		boolean isSDPOD = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
		AMLog.debug("inside statusMapForSDP: static map: "+statusMapForHelpDesk+", isStatusMapFromHelpDesk: "+isStatusMapFromHelpDesk);
		boolean isMspCloud = APMHDSettingsUtil.isMspCloud();
		if(statusMapForHelpDesk == null || !isStatusMapFromHelpDesk ) { // fetch status list for statusid if we dont have a status mapping from HelpDesk Service Desk 
			if(isSDPOD||isServiceNow||SDPIntegConfig.isUseV3Api()||APMHDSettingsUtil.isMSPDesk() || isMspCloud) {
				AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.statuses : HelpDeskConstants.AdminOperation.status);
				List<Record> records = getRecords(obj);
				if(records != null && !records.isEmpty()) {
					statusMapForHelpDesk = new HashMap<String, String>();
					for(int i=0;i<records.size();i++) {

						Record record = records.get(i);
						String id = isServiceNow ? (String) (record.getAttribute("value")) : (String) (record.getAttribute("id"));
						String name = isServiceNow ? (String) (record.getAttribute("label")) : SDPIntegConfig.isUseV3Api() ? (String) (record.getAttribute("internalname") != null ? record.getAttribute("internalname") : record.getAttribute("internal_name")) : (String) (record.getAttribute("internal_name") != null ? record.getAttribute("internal_name") : record.getAttribute("name"));//falls back to the next attribute when the internal name is missing

						if(name != null && id != null) {
							name = name.replace(" ", "");
							name = (name.equalsIgnoreCase("OnHold")) ? "OnHold" : name;
							statusMapForHelpDesk.put(name, id);
							if(!isStatusMapFromHelpDesk) {
								isStatusMapFromHelpDesk = true;
							}
						}
					}
				}
				AMLog.debug("inside statusMap for SDPOD / ServiceNow / SDPV3: static map: "+statusMapForHelpDesk);
			}
		}

		// Defaults go into the cache while isStatusMapFromHelpDesk stays false, so the next call
		// asks the help desk again. ServiceNow defaults are fixed numeric values; other help desks
		// map each name to itself.
		if(statusMapForHelpDesk == null || (statusMapForHelpDesk != null && statusMapForHelpDesk.isEmpty())) {
			// default status values when none were fetched
			statusMapForHelpDesk = new HashMap<String, String>();

			if(isServiceNow) {
				statusMapForHelpDesk.put("OnHold", "3");
				statusMapForHelpDesk.put("Open", "2");
				statusMapForHelpDesk.put("Closed", "7");
				statusMapForHelpDesk.put("Resolved", "6");
			} else {
				statusMapForHelpDesk.put("OnHold", "OnHold");
				statusMapForHelpDesk.put("Open", "Open");
				statusMapForHelpDesk.put("Closed", "Closed");
				statusMapForHelpDesk.put("Resolved", "Resolved");
			}
		}

		return statusMapForHelpDesk;
	}

	/**
	 * This method will get all UDF fields and ME pre- defined
	 *
	 * @param useDisplayNameAsKey
	 * @return Map<String, TicketFieldValue>
	 */
	public static Map<String, TicketFieldValue> getFieldsMetadata(boolean useDisplayNameAsKey) {
		
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.udf_fields);
		Map<String, TicketFieldValue> fieldsMetadata = new HashMap<>();
		try {
			List<Record> records = getRecords(obj);
			if(records != null && !records.isEmpty()){
				Record record = records.get(0);
				Map<String, Object> attributes = record.getAttributes();
				for(Map.Entry<String, Object> entry : attributes.entrySet()) {
					String key = entry.getKey();
					if (key.startsWith("fields#udf_fields")) {
						JSONObject udfInnerFields = (JSONObject) entry.getValue();
						udfInnerFields = udfInnerFields.getJSONObject("fields");
						Iterator keySet = udfInnerFields.keys();
						while (keySet.hasNext()) {
							String udfKey = (String) keySet.next();
							JSONObject udfFieldDetails = udfInnerFields.getJSONObject(udfKey);
							String displayName = udfFieldDetails.getString("display_name");
							String displayType = udfFieldDetails.getString("display_type");
							String internalName = udfKey;
							TicketFieldValue ticketFieldValue = new TicketFieldValue(displayName, internalName, displayType, true);
							String mapKey = useDisplayNameAsKey? displayName : internalName;
							fieldsMetadata.put(mapKey, ticketFieldValue);
						}
					}
					else if (key.startsWith("fields#")) {
						JSONObject fieldDetails = (JSONObject) entry.getValue();
						if (!fieldDetails.has("display_type")) {
							continue;
						}
						String displayType = fieldDetails.getString("display_type");
						String internalName = key.substring(7);
						String displayName = fieldDetails.has("display_name")
								? fieldDetails.getString("display_name") : internalName;
						TicketFieldValue ticketFieldValue = new TicketFieldValue(displayName, internalName, displayType);
						String mapKey = useDisplayNameAsKey ? displayName : internalName;
						fieldsMetadata.put(mapKey, ticketFieldValue);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldsMetadata;
	}

	/**
	 * Template 0 means the help desk's default template; without one the list is empty. Prebuilt
	 * and already configured fields are added under their internal names. Others are replaced by
	 * their display names and left out when no metadata exists.
	 */
	public static List<String> getMandatoryFieldsForTicket(long templateId, List<String> alreadyConfigured) {
		List<String> mandatoryList = new ArrayList<>();
		if (templateId == 0) {
			Long templateIdFromSdp = getDefaultTemplateId();
			if (templateIdFromSdp == null) {
				return mandatoryList;
			}
			templateId = templateIdFromSdp;
		}

		List<String> mandatoryFields = getMandatoryFieldsFromTemplate(templateId);
		if (mandatoryFields.size() > 0) {
			Map<String, TicketFieldValue> fieldMetaData = getFieldsMetadata(false);
			for (String field : mandatoryFields) {
				if (!meSdpPreBuiltIncidentFields.contains(field) && !alreadyConfigured.contains(field)) {
					if (fieldMetaData.containsKey(field)) {
						String displayName = fieldMetaData.get(field).getFieldName();
						mandatoryList.add(displayName);
					}
				} else {
					mandatoryList.add(field);
				}
			}
		}
		return mandatoryList;
	}

	/**
	 * SDP OD uses the cloud operation, all others the on-premise one. The first record's id must
	 * be numeric, or parseLong throws to the caller.
	 */
	public static Long getDefaultTemplateId() {
		Long templateId = null;
		AdminOperationObject obj = new AdminOperationObject(SDPODIntegConfig.getInstance().isSdpOdConfigured() ? HelpDeskConstants.AdminOperation.sdpcloud_default_template : HelpDeskConstants.AdminOperation.sdpop_default_template);
		List<Record> records = getRecords(obj);
		if (records != null && !records.isEmpty()) {
			Record record = records.get(0);
			if(record.getAttribute("id") != null){
				templateId = Long.parseLong((String) record.getAttribute("id"));
			}
		}
		return templateId;
	}

	/**
	 * Returns the id of the last record when several assets match, and null when none match.
	 */
	public static String getAssetIdForName(String resourceName) {
		String id = null;
		AdminOperationObject adminOperationObject = new AdminOperationObject(HelpDeskConstants.AdminOperation.assets);
		adminOperationObject.setAttribute("ASSET_NAME", resourceName);
		List<Record> records = getRecords(adminOperationObject);
		if(records != null) {
			for (int i = 0; i < records.size(); i++) {
				Record record = records.get(i);
				id = (String) record.getAttribute("id");
			}
		}
		return id;
	}

	/**
	 * Returns the raw list for help desks without paging. For SDP OD, the V3 API, MSP desk and MSP
	 * Cloud, the first record holds list_info and, under the operation key, the items. Further
	 * pages are requested while has_more_rows is true and merged into one list. Any failure
	 * returns null, and start_index stays set on the passed object.
	 */
	private static List<Record> getRecords(AdminOperationObject obj) {
		try {
			List<Record> list = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
			if (!SDPODIntegConfig.getInstance().isSdpOdConfigured() && !SDPIntegConfig.isUseV3Api()
					&& !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud()) {
				return list;
			}
			boolean hasMoreRows = false;
			Record listInfo = (list != null && list.size() > 0) ? (Record) list.get(0).getAttribute("list_info") : null;
			if (listInfo == null) {
				return list;
			}
			String operationKey = getOperationKey(obj);
			List<Record> toReturn = new ArrayList<>();
			hasMoreRows = (Boolean) listInfo.getAttribute("has_more_rows");
			toReturn.addAll((List<Record>) list.get(0).getAttribute(operationKey));
			int startIndex = 1;
			while (hasMoreRows) {
				// The index advances by 100 per page: 1, then 101, 201 and so on.
				startIndex += 100;
				obj.setAttribute("start_index", startIndex);
				List<Record> nextSet = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
				hasMoreRows = (Boolean) ((Record) nextSet.get(0).getAttribute("list_info")).getAttribute("has_more_rows");
				toReturn.addAll((List<Record>) nextSet.get(0).getAttribute(operationKey));
			}
			return toReturn;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		return null;
	}

	/**
	 * Names the key that holds the list in paged answers. MSP desk and MSP Cloud read group and
	 * technicians where others use the operation's own name, and both default-template operations
	 * read the template key.
	 */
	private static String getOperationKey(AdminOperationObject obj) {
		String adminOperation = obj.getAdminOperation().toString();
		switch (adminOperation) {
			case "support_group":
			case "groups_default_settings": {
				return !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud() ? adminOperation : HelpDeskConstants.AdminOperation.group.toString();
			}

			case "technician_group":
				return HelpDeskConstants.AdminOperation.technician.toString();

			case "technician":
				return !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud() ? adminOperation : "technicians";

			case "sdpcloud_default_template":
			case "sdpop_default_template":
				return HelpDeskConstants.AdminOperation.template.toString();
			
			default:
				return adminOperation;
		}
	}

	/**
	 * Returns the raw response, or null when the call fails.
	 */
	public static HelpDeskResponse getResponse(AdminOperationObject obj) {
		try {
			return HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		return null;
	}

	/**
	 * Returns the placeholder plus one entry per record, sorted by label; a null list gives only
	 * the placeholder.
	 */
	private static ArrayList getArrayList(List<Record> records) {
		ArrayList<Properties> toReturn = new ArrayList<>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				toReturn.add(getProps(record));
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	private static Properties getProps(Record record) {
		Properties toReturn = null;
		if (record != null) {
			toReturn = new Properties();
			if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
				String label = (String) record.getAttribute("label");
				String value = (String) record.getAttribute("value");
				if (value == null) {
					value = (String) record.getAttribute("sys_id");
				}
				// A ServiceNow label shaped code - text keeps the text. When neither value nor
				// sys_id exists, the code becomes the value, so 2 - High gives label High and
				// value 2.
				if (label != null && label.indexOf(" - ") != -1) {
					label = label.substring(label.indexOf(" - ") + 3);
					if (value == null) {
						String labelFromResponse = (String) record.getAttribute("label");
						value = labelFromResponse.substring(0, labelFromResponse.indexOf(" - "));
					}
				}
				if (label == null) {
					label = (String) record.getAttribute("name");
				}
				if (value == null) {
					value = label;
				}
				String category = (String) record.getAttribute("dependent_value");
				if (category != null && !"".equals(category)) {
					toReturn.setProperty("category", category);
				}
				toReturn.setProperty("label", label);
				toReturn.setProperty("value", value);
			} else {
				// Other help desks take the first id-like and the first name-like attribute found
				// and store id_name. A record with neither gives the value _Choose a Value.
				String id = new String("");
				String name = new String("Choose a Value");
				if (record.getAttribute("id") != null) {
					id = (String) record.getAttribute("id");
				} else if (record.getAttribute("itemid") != null) {
					id = (String) record.getAttribute("itemid");
				} else if (record.getAttribute("priorityid") != null) {
					id = (String) record.getAttribute("priorityid");
				} else if (record.getAttribute("subcategoryid") != null) {
					id = (String) record.getAttribute("subcategoryid");
				} else if (record.getAttribute("categoryid") != null) {
					id = (String) record.getAttribute("categoryid");
				} else if (record.getAttribute("groupid") != null) {
					id = (String) record.getAttribute("groupid");
				} else if (record.getAttribute("technicianid") != null) {
					id = (String) record.getAttribute("technicianid");
				}
				if (record.getAttribute("name") != null) {
					name = (String) record.getAttribute("name");
				} else if (record.getAttribute("itemname") != null) {
					name = (String) record.getAttribute("itemname");
				} else if (record.getAttribute("priorityname") != null) {
					name = (String) record.getAttribute("priorityname");
				} else if (record.getAttribute("categoryname") != null) {
					name = (String) record.getAttribute("categoryname");
				} else if (record.getAttribute("groupname") != null) {
					name = (String) record.getAttribute("groupname");
				}
				toReturn.setProperty("label", FormatUtil.getString(name));
				toReturn.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
			}
		}
		return toReturn;
	}

	/**
	 * returns a Map containing Entity vs WorkOrderId. The List given as
	 * args is the list of entities for which we need the WorkOrderIDs
	 *
	 * @param entities
	 * @return map of entity to work order id, or null when no entities are given
	 *
	 */
	public static Map<String, Long> getEntitiesVsTicketsMap(List<String> entities) {
		// Joins the list text without brackets, so [1_2, 3_4] becomes 1_2, 3_4, and
		// DBQueryUtil.splitCacheValues turns it into bind values for one IN query. Returns null
		// for a null or empty list, and a partly filled map if the query fails.
		Map<String, Long> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, Long>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY,WORKORDERID from SDP_WORKORDERID  where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();
				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getLong("WORKORDERID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * Same as the method above, but maps each entity to its SYSID string.
	 */
	public static Map<String, String> getEntitiesVsTicketsMapSNow(List<String> entities) {
		Map<String, String> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, String>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY, SYSID from SDP_WORKORDERID  where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();
				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getString("SYSID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * Builds a quoted SQL list: [a, b] gives ('a','b'). Null or empty input gives null.
	 */
	public static String getQueryString(List<String> list) {
		String toReturn = null;
		if (list != null && !list.isEmpty()) {
			StringBuilder temp = new StringBuilder("(");
			for (int i = 0; i < list.size(); i++) {
				temp.append("'").append(list.get(i)).append("'");
				if (i < list.size() - 1) {
					temp.append(",");
				}
			}
			temp.append(")");
			toReturn = temp.toString();
		}
		return toReturn;
	}

	/**
	 * Logging Ticket in SDP from the request parameters.
	 *
	 * @param request
	 * @return Hashtable
	 */
	public static Hashtable raiseATicket(HttpServletRequest request) {
		String requestTemplate = request.getParameter("reqTemplate") != null ? request.getParameter("reqTemplate") : "";
		String subject = request.getParameter("subject");
		String message = request.getParameter("message");
		String resourceId = request.getParameter("RESOURCEID");
		String attrId = request.getParameter("ATTRIBUTEID");
		String severity = request.getParameter("SEVERITY");
		String accountName = request.getParameter("accName") != null ? request.getParameter("accName") : "";
		String siteName = request.getParameter("siteName") != null ? request.getParameter("siteName") : "";
		String requesterName = request.getParameter("reqName") != null ? request.getParameter("reqName") : "";
		String customerName = request.getParameter("customerName") != null ? request.getParameter("customerName") : "";
		StringTokenizer strToken;
		if (requestTemplate.indexOf("_") != -1) {
			strToken = new StringTokenizer(requestTemplate, "_");
			if (APMHDSettingsUtil.isMspCloud()) {
				requestTemplate = strToken.nextToken();
			} else {
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}
		}
		if (accountName.indexOf("_") != -1) {
			strToken = new StringTokenizer(accountName, "_");
			strToken.nextToken();
			accountName = strToken.nextToken();
		}
		if (customerName.indexOf("_") != -1) {
			strToken = new StringTokenizer(customerName, "_");
			customerName = strToken.nextToken();
		}
		if (siteName.indexOf("_") != -1) {
			strToken = new StringTokenizer(siteName, "_");
			strToken.nextToken();
			siteName = strToken.nextToken();
		}

		Hashtable postprops = new Hashtable();
		postprops.put("description", message);
		postprops.put("subject", subject);
		postprops.put("ticketTemplate", requestTemplate);
		if (APMHDSettingsUtil.isMspCloud()) {
			postprops.put("ticketCustomer", customerName);
		} else {
			postprops.put("ticketAccount", accountName);
			postprops.put("ticketSite", siteName);
		}
		postprops.put("ticketRequester", requesterName);
		Hashtable hashtable = new Hashtable();
		HashMap hashmap = new HashMap();
		hashtable.put("replacevalues", hashmap);
		hashmap.put("attributeID", attrId);
		hashmap.put("SEVERITYASNUMBER", severity);
		ExecuteSDPTicketAction.logTicketUsingRestApi(-1, hashtable, Integer.parseInt(resourceId), postprops, new Properties());
		return hashtable;
	}

	/**
	 * Logging Ticket in SDP
	 *
	 * @param requestTemplate
	 * @param requestTitle
	 * @param requestDescription
	 */
	public static void raiseATicket(String requestTemplate, String requestTitle, String requestDescription) {
		// Logs a ticket directly through the help desk using the template's name part. Failures
		// are logged, not thrown.
		try {
			Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
			if (requestTemplate.indexOf("_") != -1) {
				StringTokenizer strToken = new StringTokenizer(requestTemplate, "_");
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}
			t.setRequesttemplate(requestTemplate);
			t.setSubject(requestTitle);
			t.setDescription(requestDescription);
			HelpDeskConfParser.getHelpDesk().addTicket(t);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
	}

	/**
	 * Handles Dependent ResourceId
	 * 
	 * @param childId
	 * @param parentId
	 */
	public static void deleteDependentDeviceCIRelationShips(int childId, StringBuilder parentId) {
		// parentId must be wrapped in brackets, such as (-1,5,9), because getRelationshipObject
		// strips its first and last characters. Nothing is sent for SDP OD.
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId, "Depends on", "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Handles Dependent ResourceId
	 *
	 * @param childResId
	 */
	public static void deleteDependentDeviceCIRelationShips(long childResId) {
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			// The list starts with -1 so it is never empty: parents 5 and 9 give (-1,5,9), and no
			// parents give (-1). The value -1 matches no resource in the query.
			StringBuilder parentID = new StringBuilder();
			parentID.append("(-1,");
			ResultSet rs = null;
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = " + childResId;
			CIRelationShip relationShip = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			// Drops the last comma and closes the bracket.
			parentID.deleteCharAt(parentID.length()-1).append(")");
			relationShip = getRelationshipObject(childResId, parentID, "Depends on", "delete");
			try {
				if (relationShip != null) {
					HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
				}
			} catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} catch (Exception e) {
				AMLog.debug("Exceptions(Other than HelpDeskException)" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles Dependent ResourceID
	 * 
	 * @param childId
	 * @param parentId
	 */
	public static void deleteDependentMonitorGroupCIRelationShips(int childId, StringBuilder parentId) {
		// Same as the device variant above, used for monitor group dependencies.
		if (isHDEnabled() && !APMHDSettingsUtil.isSDPOD()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId, "Depends on", "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Builds the same (-1,...) list from the group's rows in AM_MG_DEPENDENTGROUPS.
	 */
	public static void deleteDependentMonitorGroupCIRelationShips(
			int childResId)
	{

		if ((isHDEnabled()) && (!APMHDSettingsUtil.isSDPOD()))
		{
			StringBuilder parentID = new StringBuilder();
			parentID.append("(-1,");
			ResultSet rs = null;
			CIRelationShip relationShip = null;
			String query = "select DEPENDENTGROUPID from AM_MG_DEPENDENTGROUPS where HAID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					parentID.append(rs.getString("DEPENDENTGROUPID"));
					parentID.append(",");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}

			parentID.deleteCharAt(parentID.length() - 1).append(")");
			relationShip = getRelationshipObject(childResId, parentID,
					"Depends on",
					"delete");

			try
			{
				if (relationShip != null)
				{
					HelpDeskConfParser.getHelpDesk()
							.deleteCIRelationShip(relationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			catch (Exception e)
			{
				AMLog.debug("Exceptions(Other than HelpDeskException)"
						+ e.getMessage());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns null when CI sync is off or the group has no dependent groups; otherwise an add
	 * relationship. This list has no -1 sentinel, and the first row opens it, as in (5,9).
	 */
	public static CIRelationShip getDependentMonitorGroupCIRelationShipObject(
			int childResId)
	{
		CIRelationShip relationShip = null;
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select DEPENDENTGROUPID from AM_MG_DEPENDENTGROUPS where HAID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					if (parentID == null)
					{
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("DEPENDENTGROUPID"));
					parentID.append(",");
				}

				if (parentID != null)
				{
					parentID.deleteCharAt(parentID.length() - 1);
					parentID.append(")");
					relationShip = getRelationshipObject(childResId, parentID,
							"Depends on",
							"add");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	/**
	 * Loads the child and every parent that has a positive CIID in AM_CMDB_CI and builds one
	 * relationship from the child to each parent, grouped by the parent's CI type. Returns null
	 * unless at least two resources are found. V3 CMDB names CIs by resource id, others by CI
	 * name.
	 */
	private static CIRelationShip getRelationshipObject(long childResId,
			StringBuilder parentID, String relationShipType, String operation)
	{

		CIRelationShip relationShip = null;
		Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String, String>>();
		ResultSet nrs1 = null;
		RelatedCIs rci = null;
		PreparedStatement ps = null;
		try
		{
			// Strips the brackets in place, changing the caller's builder; (-1,5,9) becomes
			// -1,5,9.
			parentID.deleteCharAt(0);
			parentID.deleteCharAt(parentID.length() - 1);
			String[] parentIdArray = parentID.toString().split(",");
			int parentIdCount = parentIdArray.length;

			ps = AMConnectionPool
					.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME, cmdb.CIID, cmdb.CINAME,mo.DISPLAYNAME,"
							+ "case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then"
							+ " ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)"
							+ "else mgt.TYPE END) ELSE mo.TYPE END as TYPE, case mo.TYPE when 'HAI' THEN (CASE ha.TYPE"
							+ " when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE)"
							+ " else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE"
							+ ",mrt.RESOURCEGROUP,mrt.SUBGROUP"
							+ " from AM_ManagedObject mo left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE"
							+ " left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on"
							+ " mgt.TYPEID=ha.GROUPTYPE join AM_CMDB_CI cmdb ON cmdb.RESOURCEID=mo.RESOURCEID and cmdb.CIID > 0"
							+ " where mo.RESOURCEID= ? or mo.RESOURCEID "
							+ DBQueryUtil.getInPreparedStmt(parentIdCount));
			// Placeholder 1 is the child, and parents take positions 2 onward in list order.
			ps.setLong(1, childResId);
			for (int i = 1; i <= parentIdCount; i++)
			{
				ps.setLong(i + 1, Long.parseLong(parentIdArray[i - 1]));
			}
			nrs1 = AMConnectionPool.executeQuery(ps);
			while (nrs1.next())
			{
				Map<String, String> resourceInfo = new HashMap<String, String>();
				String resName = nrs1.getString("CINAME");
				String resDispName = nrs1.getString("DISPLAYNAME");
				String resId = nrs1.getString("RESOURCEID");
				String resourceType = nrs1.getString("TYPE");
				String resGroup = nrs1.getString("RESOURCEGROUP");
				String confItemType = nrs1.getString("CITYPE");
				CIManagedObject ciMo = new CIManagedObject(resName,
						resDispName, Integer.parseInt(resId), resourceType);
				ciMo.setResTypeDisplayName(confItemType);
				ciMo.setResGrp(resGroup);
				ciMo.setResSubGrp(nrs1.getString("SUBGROUP"));
				// CIManagedObject derives the final CI type name, which replaces the raw CITYPE
				// column.
				confItemType = ciMo.getCItype();
				resourceInfo.put("RESOURCENAME", resName);
				resourceInfo.put("RESOURCEID", resId);
				resourceInfo.put("TYPE", resourceType);
				resourceInfo.put("RESOURCEGROUP", resGroup);
				resourceInfo.put("SUBGROUP", nrs1.getString("SUBGROUP"));
				resourceInfo.put("CITYPE", confItemType);
				resourceInfo.put("CIID",String.valueOf(nrs1.getLong("CIID")));
				resourceDetails.put(nrs1.getLong("RESOURCEID"), resourceInfo);
			}
			if (resourceDetails != null && resourceDetails.size() > 1)
			{
				Map<String, String> childMap = resourceDetails.get(childResId);
				resourceDetails.remove(childResId);
				if (operation.equalsIgnoreCase("delete"))
				{
					relationShip = new CIRelationShip(
							isSdpIntegV3CMDB ? String.valueOf(childResId)
									: childMap.get("RESOURCENAME"),
							relationShipType,
							HelpDeskConstants.Operation.delete);
				}
				else
				{
					relationShip = new CIRelationShip(
							isSdpIntegV3CMDB ? String.valueOf(childResId)
									: childMap.get("RESOURCENAME"),
							relationShipType, HelpDeskConstants.Operation.add);
				}
				relationShip.setCiID(childMap.get("CIID"));
				relationShip.setResourceID(AMSecurityUtil.parseLong(childMap
						.get("RESOURCEID")));
				for (Map<String, String> parentDetails : resourceDetails.values())
				{
					// on delete, relationships not created by APM only lose their DB reference
					if ("delete".equalsIgnoreCase(operation))
					{
						String parentCIID = parentDetails.get("CIID");
						String childCIID = childMap.get("CIID");
						if ( parentCIID != null && childCIID != null)
						{
							// A relationship without an APM mark, including one with no local row,
							// is not sent for deletion. Only its local reference is dropped
							// through the console CMDB DAO, and the parent is skipped.
							boolean isRelationshipCreatedByAPM = isRelationshipCreatedByAPM(parentCIID, childCIID);
							if (!isRelationshipCreatedByAPM)
							{
								try {
									HelpDeskConfParser
												.getHelpDesk()
												.getHelpDeskFactory()
												.getConsoleCMDBDAO()
												.deleteRelationship(parentCIID,childCIID);
								} catch (Exception e) {
									logger.log(Level.WARNING, "APMHelpDeskUtil.getRelationshipObject | Exception occured while deleting the relationship reference from DB",e);
								} finally {
									continue;
								}
							}
						}
					}
					String ciType = parentDetails.get("CITYPE");
					rci = relationShip.getRelatedCIs(ciType);
					if (rci == null)
					{
						rci = new RelatedCIs(ciType);
						relationShip.setRelatedCIs(ciType, rci);
					}
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put("CIID", parentDetails.get("CIID"));
					attributes.put("RESOURCEID", parentDetails.get("RESOURCEID"));
					// Related CIs are keyed by resource id in V3 and by resource name otherwise,
					// matching how the child is named above.
					rci.addRelatedCI(isSdpIntegV3CMDB ? parentDetails
							.get("RESOURCEID") : parentDetails
							.get("RESOURCENAME"), attributes);
				}

			}

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		finally
		{
			AMConnectionPool.closeResultSet(nrs1);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return relationShip;

	}

	/**
	 * Checks both directions of the pair. Returns false when no row exists or the query fails.
	 */
	private static boolean isRelationshipCreatedByAPM(String parentCIID, String childCIID)
	{	
		boolean isCreatedByAPM = false;
		PreparedStatement ps = null;
	       ResultSet rs = null;
		try
		{
			String query = "SELECT CREATED_BY_APM FROM AM_CMDB_RELATIONSHIPS WHERE (SOURCE_CI_ID = ? AND DEST_CI_ID = ?) OR (SOURCE_CI_ID = ? AND DEST_CI_ID = ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, parentCIID);
            ps.setString(2, childCIID);
            ps.setString(3, childCIID);
            ps.setString(4, parentCIID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                isCreatedByAPM = rs.getBoolean("CREATED_BY_APM");
            }
		}
		catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception occured while checking if relationship is created by APM {0}", e);
            return isCreatedByAPM;
        }
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return isCreatedByAPM;
	}

	/**
	 * Like the monitor group variant, reading parents from AM_DEPENDENTMONITOR.
	 */
	public static CIRelationShip getDependentDeviceCIRelationShipObject(
			int childResId)
	{
		CIRelationShip relationShip = null;
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = "
					+ childResId;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					if (parentID == null)
					{
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
				if (parentID != null)
				{
					parentID.deleteCharAt(parentID.length() - 1);
					parentID.append(")");
					relationShip = getRelationshipObject(childResId, parentID,
							"Depends on",
							"add");
				}
			}
			catch (SQLException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	/**
	 * The add is sent only when a relationship could be built.
	 */
	public static void addDependentDeviceCIRelationShips(int childResId)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			try
			{
				CIRelationShip ciRelationShip = getDependentDeviceCIRelationShipObject(childResId);
				if (ciRelationShip != null)
				{
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(
							ciRelationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	public static void addDependentMonitorGroupCIRelationShips(int childResId)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled())
		{
			try
			{
				CIRelationShip ciRelationShip = getDependentMonitorGroupCIRelationShipObject(childResId);
				if (ciRelationShip != null)
				{
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(
							ciRelationShip);
				}
			}
			catch (HelpDeskException e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Sends a delete for one CI and, on success, removes its relationship rows and its AM_CMDB_CI
	 * row. Success is a V3 response_status of success, or HTTP 200 with records. Local cleanup
	 * needs RESOURCEID on the CI.
	 */
	public static synchronized void deleteCI(ConfigurationItem ci)
	{
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()
				&& APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted())
		{
			ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
					ci.getMandatoryFields().get("CI Type"),
					HelpDeskConstants.Operation.delete);
			ciComposite.setAttribute("MONITORTYPE",
					ci.getAttribute("MONITORTYPE"));
			// Product Side CIName should override CIName from Server.
			try
			{
				// An empty stored CINAME keeps the name the CI was built with.
				String ciNameInProduct = (String) (ci.getAttribute("CINAME") == null ? ""
						: ci.getAttribute("CINAME"));
				if (!"".equals(ciNameInProduct))
				{
					ci.setCiName(ciNameInProduct);
					ci.addMandatoryField("Name", ciNameInProduct);
				}
				AMLog.debug("inside deleteCI for ConfigurationItem - " + ci
						+ " and CIComposite - " + ciComposite);
				ciComposite.add(ci);
				HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(
						ciComposite);
				boolean isV3RequestSuccess=false;
				if (isSdpIntegV3CMDB && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0)
				{
					Record r = hdResponse
							.getRecords().get(0);
					Record responseStatus = null;
					responseStatus = (Record) r
							.getAttribute("response_status");
					if (responseStatus != null && "success"
							.equalsIgnoreCase(responseStatus
									.getAttribute("status").toString())) {
						isV3RequestSuccess = true;
					}
				}
				if (((isV3RequestSuccess)||(hdResponse.getStatusCode() == 200 && hdResponse
						.getRecords() != null && hdResponse.getRecords().size() > 0))
						&& ci.getAttribute("RESOURCEID") != null)
				{
					String resourceId = String.valueOf(ci
							.getAttribute("RESOURCEID"));
					if (!"".equals(resourceId))
					{
						// The subquery reads CIID as text to match the text relationship columns.
						// Relationships are deleted first, because they are found through the CI
						// row that the next statement deletes.
						String subQuery = new StringBuilder("SELECT ").append(DBQueryUtil.castasVarchar("CIID")).append(" FROM AM_CMDB_CI WHERE RESOURCEID=")
								.append(AMSecurityUtil.parseLong(resourceId)).toString();
						String query = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(AMSecurityUtil.parseLong(resourceId)).toString();
						try
						{
							AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE "
									+ "DEST_CI_ID IN ("+subQuery+") OR SOURCE_CI_ID IN ("+subQuery+")");
							AMConnectionPool.executeUpdateStmt(query);
						}
						catch (SQLException e)
						{
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
					}
				}
			}
			catch(HelpDeskException e1)
			{
			    e1.printStackTrace();    
			}
		}
	}

	/**
	 * Returns HashMap with entries pertaining to the latest event.If there is no
	 * event available for the given resource-id, this returns null.
	 * 
	 * @return subject field mapped to the latest subject assigned to the
	 *         resource passed along with event message mapped to MESSAGE field
	 *         other properties of the latest event associated with the passed
	 *         resource id are also set into this map. Null if there are no
	 *         events against the resource is returned.
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(
			String entity, String reqTemplateId)
	{
		return getLatestEventPropsToShowInRATFormInternal(entity, reqTemplateId);
	}

	/**
	 * Returns HashMap with entries pertaining to the latest event.If there is no
	 * event available for the given resource-id, this returns null.
	 * 
	 * @return subject field mapped to the latest subject assigned to the
	 *         resource passed along with event message mapped to MESSAGE field
	 *         other properties of the latest event associated with the passed
	 *         resource id are also set into this map. Null if there are no
	 *         events against the resource is returned.
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(
			String entity, HttpServletRequest request)
	{
		// Only reqTemplateId is read from the request; a null request means no template.
		String reqTemplateId = request != null ? request
				.getParameter("reqTemplateId") : null;
		return getLatestEventPropsToShowInRATFormInternal(entity,
				reqTemplateId);
	}

	/**
	 * Builds subject and description for the ticket form from the latest alert. The subject is the
	 * template subject, or a product default, then a dash and the short message, cut to the
	 * configured title limit. The description is the default mail template filled with the alert,
	 * with the monitor URL token removed and ~userinfo~ replaced by the template description. Null
	 * when the entity has no underscore.
	 */
	private static Map<String, String> getLatestEventPropsToShowInRATFormInternal(
			String entity, String reqTemplateId)
	{
		Map<String, String> eventMap = getLatestAlertDetails(entity);
		if (eventMap != null)
		{
			String shortMessage = AMActionExecuter.getShortMessage(
					eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
					Integer.parseInt(eventMap.get("ATTRIBUTETYPE")),
					Integer.parseInt(eventMap.get("SEVERITY")));
			String description = eventMap.get("MESSAGE");

			try
			{
				description = AMActionExecuter.getMessage(
						FaultUtil.getDefaultMailTemplate(),
						String.valueOf(eventMap.get("RESOURCENAME")),
						eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
						AMActionExecuter.replaceBr(description), 1);
				description = FormatUtil.findReplace(description,
						"-> ~monitorurlvalue~", "");
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}

			String templateSubject = "";
			String templateDescription = "";
			// The template id arrives as id_name, and only the id is sent. A missing or undefined
			// subject or description is set to an empty string on the record.
			if (reqTemplateId != null && reqTemplateId.indexOf("_") != -1)
			{
				StringTokenizer strtoken = new StringTokenizer(reqTemplateId,
						"_");
				Record record = getRequestTemplateInformation(strtoken
						.nextToken());
				if (record != null)
				{
					if (record.getAttribute("Subject") == null
							|| "undefined".equalsIgnoreCase(record.getAttribute(
									"Subject").toString()))
					{
						record.setAttribute("Subject", "");
					}
					if (record.getAttribute("Description") == null
							|| "undefined".equalsIgnoreCase(record.getAttribute(
									"Description")
									.toString()))
					{
						record.setAttribute("Description", "");
					}
					templateSubject = record.getAttribute(
							"Subject").toString();
					templateDescription = record.getAttribute(
							"Description").toString();
				}
			}

			if ("".equals(templateSubject))
			{
				// With Constants.isIt360 set and the OEM strings marking a rebranded build, the
				// rebrand product name is used; otherwise product.name.
				if ((com.adventnet.appmanager.util.Constants.isIt360)
						&& (OEMUtil.getOEMString("isRebranded") != null)
						&& (OEMUtil.getOEMString("isRebranded").equals("true")))
				{
					templateSubject = FormatUtil
							.getString(
									"am.webclient.managermail.bsm.alertfrommessage.text",
									new String[] { OEMUtil
											.getOEMString("rebrand.product.name") });
				}
				else
				{
					templateSubject = FormatUtil
							.getString(
									"am.webclient.managermail.bsm.alertfrommessage.text",
									new String[] { OEMUtil
											.getOEMString("product.name") });
				}
			}
			String subject = new StringBuilder(templateSubject).append(" - ")
					.append(shortMessage).toString();
			description = FormatUtil.findReplace(description, "~userinfo~",
					templateDescription);

			int titleLimit = 0;
			ServiceNowIntegConfig serviceNowIntegConfig = ServiceNowIntegConfig
					.getInstance();
			if (serviceNowIntegConfig.isServiceNowConfigured())
			{
				titleLimit = Integer.parseInt(DBUtil
						.getGlobalConfigValue("am.ticketaction.servicenowticket.title.limit"));
			}
			else
			{
				titleLimit = Integer.parseInt(DBUtil
						.getGlobalConfigValue("am.ticketaction.sdpticket.title.limit"));
			}
			// With a limit of 10, Alert - CPU high becomes Alert - CP. ServiceNow and other help
			// desks read different limit keys.
			subject = subject.length() > titleLimit ? subject.substring(0,
					titleLimit) : subject;

			eventMap.put("SUBJECT", subject);
			eventMap.put("MESSAGE", description);
		}
		return eventMap;
	}

	private static Map<String,String> getLatestAlertDetails(String entity){
        Map<String,String> toReturn = null;
        // Splits entity into resource and attribute ids, as in 1234_5, and reads the newest Event
        // row for the pair, falling back to the Alert table. Without either row, the map holds
        // only the two ids. Both ids are parsed as longs before going into the SQL.
        if(entity != null && entity.indexOf("_") != -1) {
            toReturn = new HashMap<>();
            StringTokenizer strToken = new StringTokenizer(entity, "_");
            String resourceId = strToken.nextToken();
            String attrId = strToken.nextToken();
            toReturn.put("RESOURCEID", resourceId);
            toReturn.put("ATTRIBUTEID", attrId);
            String query = new StringBuilder().append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,TEXT as text,TTIME as time,CATEGORY,SOURCE ")
                                            .append(" from Event event join AM_ManagedObject mo on mo.RESOURCEID=event.SOURCE join AM_ATTRIBUTES attr on ")
                                            .append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
                                            .append("=event.CATEGORY where event.SOURCE='").append(Long.parseLong(resourceId)).append("' and attr.ATTRIBUTEID='")
                                            .append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,TTIME DESC")
                                    .toString();
            ResultSet rs = null;
            try{
                rs = AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                    toReturn.put("SEVERITY", rs.getString("severity"));
                    toReturn.put("MESSAGE", rs.getString("text"));
                    toReturn.put("CATEGORY", rs.getString("CATEGORY"));
                    toReturn.put("RESOURCE", rs.getString("SOURCE"));
                    toReturn.put("TIME", rs.getString("time"));
                    toReturn.put("RESOURCENAME", rs.getString("name"));
                    toReturn.put("DISPLAYNAME", rs.getString("displayname"));
                    toReturn.put("ATTRIBUTE", rs.getString("attribute"));
                    toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
                }else{
                    query = new StringBuilder().append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,MMESSAGE as text,MODTIME  as time,CATEGORY,SOURCE ")
                                            .append(" from Alert alert join AM_ManagedObject mo on mo.RESOURCEID=alert.SOURCE join AM_ATTRIBUTES attr on ")
                                            .append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
                                            .append("=alert.CATEGORY where alert.SOURCE='").append(Long.parseLong(resourceId)).append("' and attr.ATTRIBUTEID='")
                                            .append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,MODTIME DESC")
                                            .toString();
                    rs=AMConnectionPool.executeQueryStmt(query);
                    if(rs.next()){
                        toReturn.put("SEVERITY", rs.getString("severity"));
                        toReturn.put("MESSAGE", rs.getString("text"));
                        toReturn.put("CATEGORY", rs.getString("CATEGORY"));
                        toReturn.put("RESOURCE", rs.getString("SOURCE"));
                        toReturn.put("TIME", rs.getString("time"));
                        toReturn.put("RESOURCENAME", rs.getString("name"));
                        toReturn.put("DISPLAYNAME", rs.getString("displayname"));
                        toReturn.put("ATTRIBUTE", rs.getString("attribute"));
                        toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
                    }
                }
            }catch(Exception e){
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toReturn;
    }

	public static void deleteTicketMappingForInvalidTickets(int resID, int attributeID, int severity) {
		if(resID > 0 && attributeID > 0 && severity >= 0) {
			StringBuilder deleteQuery = new StringBuilder("delete from SDP_WORKORDERID where ID in ");
			// MySQL cannot delete from a table that a subquery of the same statement reads from,
			// so the id list is wrapped in a derived table for it.
			if (DBQueryUtil.isMysql()){
				deleteQuery.append(" (select * from  ");
			}
			// Rows whose action mapping no longer exists are removed. When tickets update only on
			// status change, rows with the same severity are kept.
			deleteQuery.append("(select wo.ID from SDP_WORKORDERID wo left join AM_ATTRIBUTEACTIONMAPPER aam on wo.SOURCE=aam.ID and wo.ATTRIBUTEID=aam.ATTRIBUTE and wo.ACTIONID=aam.ACTIONID where aam.ATTRIBUTE is null and wo.SOURCE=")
							.append("'").append(resID).append("' and wo.ATTRIBUTEID='").append(attributeID).append("'");
			if(APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {	//only mappings raised for a different severity are removed
				deleteQuery.append(" and wo.WOSEVERITY!=").append(severity);
			}
			deleteQuery.append(")").toString();
			if (DBQueryUtil.isMysql()){
				deleteQuery.append(" as temp ) ");
			}
			try {
				AMConnectionPool.executeUpdateStmt(deleteQuery.toString());
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
        }
	}

	/**
	 * Raise ticket for alerts raised during help desk down time.
	 * hdDownMap : help desk downtime per MAS id; the first entry of each list is the start time
	 * of the downtime in milliseconds.
   */
	public static void raiseTicketsForAlertsRaisedDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		
		if(hdDownMap == null || hdDownMap.isEmpty()) {
			return;
		}
		// One MAS id per row; each id gets its own alert query, and rs1 is closed after each one.
		String query = getMasVsAlertMaxModTimeQuery();
		ResultSet rs = null;
		ResultSet rs1 = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int masId = Integer.parseInt(rs.getString("MASID"));
				// MAS ids absent from the map use 10001 as the lower time bound. Present ones
				// start 5 seconds before the recorded downtime start, so 100000 gives 95000.
				// Matching alerts are rerun through their actions oldest first, and a failing
				// action is logged while the rest continue.
				long maxModTime = 10001;
				if(hdDownMap.containsKey(masId)) { 		//if help desk was down, alerts from shortly before the downtime began are executed again
					maxModTime= Long.parseLong(hdDownMap.get(masId).get(0));
					maxModTime= maxModTime-5000;	//5 seconds deduction
				}
				String query1 = getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(masId, maxModTime);
				try{
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while(rs1.next()){
						long source = Long.parseLong(rs1.getString("SOURCE"));
						int severity = Integer.parseInt(rs1.getString("SEVERITY"));
						int attrId = Integer.parseInt(rs1.getString("CATEGORY"));
						String message = rs1.getString("MMESSAGE");
						long modTime = Long.parseLong(rs1.getString("MODTIME"));
						int actionId = Integer.parseInt(rs1.getString("ACTIONID"));
						List<Integer> actions = new ArrayList<Integer>(1);
						actions.add(actionId);
						try{
							AMActionExecuter.executeAction(source, attrId, severity, message, modTime, actions);
						}catch(Exception e){
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
					}
				}finally{
					AMConnectionPool.closeResultSet(rs1);
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs1);
		}
	}

	public static void syncCIsDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		syncCIsDuringHDDown(hdDownMap, false);
	}

	/**
	 * Collects each MAS id found in both the query and the map, with a start time 5 seconds before
	 * its downtime start, and hands them to CMDBResyncThread. isSendUpdate picks field sync with
	 * the CI update query; otherwise CI sync with the creation-time query.
	 */
	public static synchronized void syncCIsDuringHDDown(Map<Integer,List<String>> hdDownMap, boolean isSendUpdate) {
		
		String query = null;
		if(hdDownMap == null || hdDownMap.isEmpty()) {
			return;
		} 
		if(isSendUpdate) {
			query = getMasVsCILastUpdatedTimeQuery();
		} else {
			query = getMasVsMOMaxCreationTimeQuery();
		}
		ResultSet rs = null;
		ResultSet rs1 = null;
		HashMap<Integer, Long> masIdVsModTime = new HashMap<Integer, Long>();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int masId = Integer.parseInt(rs.getString("MASID"));
				long maxModTime = 10001;
				if(hdDownMap.containsKey(masId)) { 		//if help desk was down, sync from shortly before the downtime began
					maxModTime= Long.parseLong(hdDownMap.get(masId).get(0));
					maxModTime= maxModTime-5000;	//5 seconds deduction
					masIdVsModTime.put(masId, maxModTime);
				}
			}
			CMDBResyncThread thread = CMDBResyncThread.getInstance();
			CISyncHandler.SYNC_MODE syncMode = isSendUpdate ? CISyncHandler.SYNC_MODE.SMART_FIELDS : CISyncHandler.SYNC_MODE.SMART_CI;
			CMDBResyncRequest resyncRequest = new CMDBResyncRequest(syncMode, masIdVsModTime);
			thread.startSync(resyncRequest);
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs1);
		}
	}

	/**
	 * Groups synced CIs by MAS id, computed as RESOURCEID divided by EnterpriseUtil.RANGE. MySQL
	 * applies round to the division, while other databases divide the column directly.
	 */
	public static String getMasVsCILastUpdatedTimeQuery(){
		
		StringBuilder toReturn = new StringBuilder("");
		if(DBQueryUtil.isMysql()){
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME ,")
						.append(" round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID") 
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		
		}
		else{
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID")
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		logger.log(Level.INFO,"getMasVsCILastUpdatedTimeQuery - toReturn:{0}",new String[]{returnQuery});
		return toReturn.toString();
	}

	/**
	 * This method returns the query for masId vs max modification time from the Alert or Event table
	 * 
	 */	
	public static String getMasVsAlertMaxModTimeQuery(){
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try{
		event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}catch(Exception e){
		    logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		// The global flag selects the Event table with TTIME instead of Alert with MODTIME; the
		// per-MAS query reads the same flag, so both use one table.
		String tableName = event ? "Event" : "Alert";
		String modtimeColumnName = event ? "TTIME" : "MODTIME";
		if(DBQueryUtil.isMysql()){
			toReturn.append("select round(SOURCE/").append(EnterpriseUtil.RANGE).append(")as MASID,max(").append(modtimeColumnName)
						.append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by round(SOURCE/")
						.append(EnterpriseUtil.RANGE).append(") ");
		}
		else{
			toReturn.append("select SOURCE/").append(EnterpriseUtil.RANGE).append(" as MASID,max(").append(modtimeColumnName)
						.append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by SOURCE/")
						.append(EnterpriseUtil.RANGE);
		}
		return toReturn.toString();
	}

	/**
	 * Same grouping as the last-updated query, using the creation time of the managed object.
	 */
	public static String getMasVsMOMaxCreationTimeQuery(){
		
		StringBuilder toReturn = new StringBuilder("");
		if(DBQueryUtil.isMysql()){
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME ,")
						.append(" round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID") 
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		
		}
		else{
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID")
						.append(" from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID")
						.append(" group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		logger.log(Level.INFO,"toReturn:{0}",new String[]{returnQuery});
		return returnQuery;
		
	}

	/**
	 * Lists alerts, or events when the global flag is set, that have mapped actions of profile
	 * types 17, 19 or 28 for one MAS id, oldest first. The PostgreSQL form casts ATTRIBUTE to
	 * varchar to compare it with CATEGORY.
	 */
	private static String getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(int masId,long maxModTime){
		
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try{
		event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}catch(Exception e){
		    logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		if(DBQueryUtil.isPgsql()){
			if (event) {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME")
					.append(" from Event Alert join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME")
					.append(" from Alert join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}else{
			if (event){
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME from Event Alert")
					.append(" join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME from Alert")
					.append(" join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY")
					.append(" join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}
		if(!"".equalsIgnoreCase(toReturn.toString())){//No i18n
			// MAS n reads sources strictly between n times RANGE and n+1 times RANGE and alert ids
			// above RANGE; MAS 0 reads sources below RANGE and alert ids below it.
			if(masId > 0){
				toReturn.append(" where Alert.ID>").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE>").append(masId*EnterpriseUtil.RANGE)
					.append(" and Alert.SOURCE< ").append((masId+1)*EnterpriseUtil.RANGE);
					if (event) {
					toReturn.append(" and Alert.TTIME>=");	
					}else {
					toReturn.append(" and Alert.MODTIME>=");
					}
					toReturn.append(maxModTime);
			}else{
				toReturn.append(" where Alert.ID<").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE> ").append(0).append(" and Alert.SOURCE<")
					.append(" ").append(EnterpriseUtil.RANGE);
					if (event) {
					toReturn.append(" and Alert.TTIME>=");	
					}else {
					toReturn.append(" and Alert.MODTIME>=");
					}
					toReturn.append(maxModTime);
			}
			toReturn.append(" and  ap.TYPE in (").append(17).append(",").append(19).append(",").append(28).append(") ");
			if (event) {
			toReturn.append(" order by Alert.TTIME asc"); 
			}
			else {
			toReturn.append(" order by Alert.MODTIME asc");	
			}
		}
		return toReturn.toString();
	}

	/**
	 * Sends ACCOUNTID only for a real account selection; the placeholder fetches categories
	 * without it.
	 */
	public static ArrayList getCategories(String accountId){
		AdminOperationObject obj = new AdminOperationObject(AdminOperation.categories);
		if(accountId != null && !accountId.equalsIgnoreCase("Choose a Value")){
			obj.setAttribute("ACCOUNTID", accountId);			
		}
		return getArrayList(getRecords(obj));
	}

	/**
	 * siteId -1 uses the V1 techgroup operation with account and site. Otherwise the V3 support
	 * group with the site id is tried, falling back to V1 when the single failed record says the
	 * V3 group path is restricted. Any other single failure leaves only the placeholder.
	 */
	public static ArrayList getSupportgroups(String accountName,String siteName,int siteId){
		if(siteName != null && !siteName.equalsIgnoreCase("Choose a Value")){
			List<Record> records = null;
			boolean isv3 = true;
			if(siteId == -1) {
				AdminOperationObject obj = getAdminOperationObject(AdminOperation.techgroup, accountName, siteName);
				records = getRecords(obj);
				isv3 = false;
			} else {
				AdminOperationObject obj = getAdminOperationObject(AdminOperation.support_group, null, String.valueOf(siteId));
				records = getRecords(obj);
				if(records != null && records.size() == 1 && !records.get(0).isRecordSuccess()) {
					String errorMessage = (String) records.get(0).getAttribute("message");
					if(errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/requests/group")) {
						AMLog.logAddOnIntegration("V3 API not supported for Support group | Hence proceeding to try V1 API");
						isv3 = false;
						obj = getAdminOperationObject(AdminOperation.techgroup, accountName, siteName);
						records = getRecords(obj);
					} else {
						records = null;	//HD settings properly configured but some other error occurred,so breaking the flow and no need to try v1 api
					}
				}
			}
			ArrayList<Properties> toReturn = new ArrayList<Properties>(records == null ? 1 : records.size()+1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			if(records != null) {
				for(Record record : records){
					Properties props = new Properties();
					String id = isv3 ? (String) record.getAttribute("id") : (String) record.getAttribute("groupid");
					String name = isv3 ? (String) record.getAttribute("name") : (String) record.getAttribute("groupname");
					props.setProperty("label", FormatUtil.getString(name));
					props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
					toReturn.add(props);
				}
			}
			Collections.sort(toReturn, new CustomSort("label"));
			return toReturn;
		}else{
			ArrayList<Properties> toReturn = new ArrayList<Properties>(1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			return toReturn;
		}
	}

    /**
     * Sets ACCOUNTID and SITEID only for real selections; null or the placeholder leaves them
     * unset. The site argument is stored as SITEID whether it holds a name or an id.
     */
    private static AdminOperationObject getAdminOperationObject(AdminOperation operation, String accountName, String siteName){
        AdminOperationObject obj = new AdminOperationObject(operation);

        if(accountName != null && !accountName.equalsIgnoreCase("Choose a Value")) {
            obj.setAttribute("ACCOUNTID", accountName);
        }
        if (siteName != null && !siteName.equalsIgnoreCase("Choose a Value")){
            obj.setAttribute("SITEID", siteName);
        }
        return obj;

    }

    /**
     * Fetches once while the V3 API is on; a failed fetch stores an empty map so the next call
     * retries. Without the V3 API the cache is returned as it is, possibly null.
     */
    public static HashMap<String, String> getLoggedInTechnicianDetails(){
        if ((loggedInTech == null || loggedInTech.isEmpty()) && SDPIntegConfig.isUseV3Api()) {
            AdminOperationObject obj = new AdminOperationObject(AdminOperation.logged_in_tech);
            List<Record> records = getRecords(obj);
            if (records != null && !records.isEmpty() && records.get(0)!=null) {
                loggedInTech = new HashMap();
                String id = (String) records.get(0).getAttribute("id");
                String name = (String) records.get(0).getAttribute("name");
                loggedInTech.put("id", id);
                loggedInTech.put("name", name);
            }
            else{
                loggedInTech = new HashMap();
            }
        }
        
        logger.log(Level.INFO, "loggedInTech details - "+loggedInTech);
        return loggedInTech;
    }

    public static HelpDeskResponse getIntegrationStatus() {
        AdminOperationObject obj = new AdminOperationObject(AdminOperation.get_integrations);
        return getResponse(obj);
    }

    public static HelpDeskResponse enableIntegrationInSDPCloud(long id) {
        AdminOperationObject obj = new AdminOperationObject(AdminOperation.enable_integration);
        obj.setAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString(), id);
        return getResponse(obj);
    }

    /**
     * True when AM_HD_SETTINGS holds any row of type 3, 4 or 5; false when there is none or the
     * query fails.
     */
    public static boolean isHdDown(){
        String query = "select * from AM_HD_SETTINGS where TYPE IN ("+3+","+4+","+5 + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Schedules one notification mail on the AddOnsNotification scheduler; nothing is sent while
     * mailTriggered is set. An up mail needs a stored status that is neither null nor UP. A down
     * mail sets mailTriggered, so repeats wait until stopMailerTask.
     */
    public static synchronized void sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType statusType, boolean fromHdDown){
        logger.log(Level.INFO, "APMHelpDeskUtil - inside sendMailForHdStatusChange statusType: {0}, hdDown {1}", new String[]{statusType.toString(), String.valueOf(fromHdDown)});
        try {
            if (!isMailTriggered()){
                logger.log(Level.INFO, "Sending mail for {0} mailTriggered:", new String[]{statusType.toString(), String.valueOf(mailTriggered)});

                String helpdeskProduct = Constants.getHelpDeskProduct().toUpperCase();
                logger.log(Level.INFO, "HelpdeskProduct - {0}", helpdeskProduct);
                addOnsNotifObject = AddOnsNotificationUtil.getAddOnsNotificationObject(helpdeskProduct, statusType.toString());

                if (addOnsNotifObject != null) {
                    addOnsNotifObject.setStopMail(false);
                    addOnsNotifObject.setNotificationType(statusType.toString());
                    // Keys follow am.addons.notifications.mail.<product>.<up or down>.subject, and
                    // the message key swaps .subject for .message.
                    StringBuilder i18nPdt = new StringBuilder("am.addons.notifications.mail.").append(helpdeskProduct.toLowerCase());

                    if (!fromHdDown) {
                        if (addOnsNotifObject.getProductStatus() == null || AddOnsNotificationUtil.ProductStatus.UP.toString().equalsIgnoreCase(addOnsNotifObject.getProductStatus())) {
                            logger.log(Level.INFO, "Do not send mail for hdUp since the previous status was: " + addOnsNotifObject.getProductStatus());
                            return;
                        }
                        i18nPdt.append(".").append(AddOnsNotificationUtil.ProductStatus.UP.toString().toLowerCase());
                        addOnsNotifObject.setRepeat(false);
                        addOnsNotifObject.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
                    } else {
                        i18nPdt.append(".").append(AddOnsNotificationUtil.ProductStatus.DOWN.toString().toLowerCase());
                        addOnsNotifObject.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());

                    }
                    addOnsNotifObject.setSubject(FormatUtil.getString(i18nPdt.append(".subject").toString()));
                    addOnsNotifObject.setDescription(FormatUtil.getString(new StringBuilder(i18nPdt.substring(0, i18nPdt.indexOf(".subject"))).append(".message").toString()));

                    logger.log(Level.INFO, "addOnsNotifObject - " + addOnsNotifObject);

                    Scheduler schedule = Scheduler.getScheduler("AddOnsNotification");
                    schedule.scheduleTask(new AddOnsNotificationThread(addOnsNotifObject), System.currentTimeMillis());
                    if (fromHdDown) {
                        setMailTriggered(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets mailTriggered and tells the last scheduled notification to stop.
     */
    public static synchronized void stopMailerTask(){
        mailTriggered = false;
        if(addOnsNotifObject!=null) {
            addOnsNotifObject.setStopMail(true);
        }
    }

    public static synchronized boolean isMailTriggered(){
        AMLog.debug("Calling isMailTriggered - "+mailTriggered);
        return mailTriggered;
    }

    public static synchronized void setMailTriggered(boolean mailTriggered){
        APMHelpDeskUtil.mailTriggered = mailTriggered;
        AMLog.debug("Setting mailTriggered - setMailTriggered - "+APMHelpDeskUtil.mailTriggered);
    }

    /**
     * This method is to check the version of SDP integrated and store the result in the global config
     **/
    public static void sdpIntegVersionCheck(){
        try {
            if ((DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove") && DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") && SDPIntegConfig.getInstance().showMandatoryFields())) {//already we have got isSdpIntegVer147AndAbove = true and showMandatoryFields = true, so no need to check the SDP version further.
                return;
            }
            if (SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk()) {
                Map<String, String> connectionProps = getHelpDeskConnectionSettings().getConnectionProps();
                ConcurrentHashMap<String, String> additionalMap = (ConcurrentHashMap<String, String>) HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
                String productInfoApi = "/api/v3/app_resources/build_info";
                String technKey = connectionProps.get("REST_API_KEY");
                String protocol = connectionProps.get("PROTOCOL");
                String host = connectionProps.get("HOST_NAME");
                String port = connectionProps.get("PORT_NO");
                Properties proxyprop = null;
                boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
                // useproxy applies only when ProxyUtil returns proxy properties for this host.
                proxyprop = ProxyUtil.proxyCheck(host);
                if (proxyprop == null || proxyprop.isEmpty()) {
                    isProxyRequired = false;
                }
                AMLog.logAddOnIntegration("APMHelpDeskUtil.SdpIntegVersionCheck() - isProxyRequired?: " + isProxyRequired);
                boolean isSslEnabled = (protocol != null) && (protocol.indexOf("https") != -1);
                URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
                urlUtil.useHTTPClient5(); //  No I18n
                urlUtil.setMonitorType("APMHelpDesk"); //No I18N
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authtoken", technKey);
                urlUtil.setHeaders(headers);
                HashMap<String, Object> responseMap = urlUtil.getData(host, Integer.parseInt(port), isSslEnabled, "", "", productInfoApi, isProxyRequired, proxyprop);
                int respCode = Integer.valueOf((String) responseMap.get("responsecode"));
                String responseString = (String) responseMap.get("htmlresponse");
                JSONObject responseData = null;
                int respStatusCode = 4000;
                try {
                    AMLog.logAddOnIntegration("APMHelpDeskUtil.SdpIntegVersionCheck() : SDPV3Config - respCode:" + respCode + " responseString get app_resources/build_info: " + responseString);
                    responseData = new JSONObject(responseString);
                    JSONObject responseStatusObj = responseData.getJSONObject("response_status");
                    respStatusCode = responseStatusObj.getInt("status_code");
                    if (respCode == 200 && respStatusCode == 2000) {
                        JSONObject productInfo = responseData.getJSONObject("result");
                        int buildNumber = Integer.parseInt(productInfo.getString("build_number"));
                        SDPIntegConfig.getInstance().setSdpVersion(Long.parseLong(productInfo.getString("build_number")));
                        if (buildNumber >= 14700) {
                            DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "true");
                            if (additionalMap != null) {
                                additionalMap.put("isSdpIntegVer147AndAbove", "true");
                            }
                            if (productInfo.has("is_asset_cmdb_v3_api_available") && "true".equalsIgnoreCase(productInfo.getString("is_asset_cmdb_v3_api_available"))) {
                                DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegV3CMDB", "true");
                                additionalMap.put("isSdpIntegV3CMDB", "true");
                                additionalMap.put("Prob-Name", DBUtil.getGlobalConfigValue("am.random.key"));
                                additionalMap.put("Referer", ExecuteSDPTicketAction.getApmHttpsUrl());
                                isSdpIntegV3CMDB = true;
                            }
                        } else {
                            // A build below 14700 clears both flags in the mediator map and the
                            // static field only; global config keeps its earlier values.
                            if (additionalMap != null) {
                                additionalMap.put("isSdpIntegVer147AndAbove", "false");
                                additionalMap.put("isSdpIntegV3CMDB", "false");
                                isSdpIntegV3CMDB = false;
                            }
                        }
                    }
                    if (additionalMap != null) {
                        HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().setAdditionalMap(additionalMap);
                    }
                    if (!(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove") && DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") && SDPIntegConfig.getInstance().showMandatoryFields())) {
                        scheduleSdpIntegVersionCheck();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove") && DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") && SDPIntegConfig.getInstance().showMandatoryFields())) {
                        scheduleSdpIntegVersionCheck();
                    }
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns today at 18:00 when called earlier in the day, otherwise tomorrow at 18:00: 17:30
     * gives today, 18:00 exactly gives tomorrow.
     */
    public static long getNextScheduleTimeForSdpIntegVersionCheck(){
        long nextScheduleTime = 0L;
        Date date = null;
        try {
            Calendar cal = Calendar.getInstance();
            if (cal.get(Calendar.HOUR_OF_DAY) > 18 || (cal.get(Calendar.HOUR_OF_DAY) == 18 && cal.get(Calendar.MINUTE) >= 0)) {// if current time is lesser than scheduler time,then task should be scheduled for same day
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, 18);// scheduling it for 6 pm
            cal.set(Calendar.MINUTE, 0);
            nextScheduleTime = cal.getTimeInMillis();
            date = cal.getTime();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.logAddOnIntegration("APMHelpDeskUtil.getNextScheduleTimeForSdpIntegVersionCheck | scheduled time for SDP version check task: " + date);
        return nextScheduleTime;
    }

    /**
     * Creates and starts the scheduler on first use. Each call adds another task.
     */
    public static void scheduleSdpIntegVersionCheck(){
        Scheduler scheduler = null;
        try {
            scheduler = Scheduler.getScheduler("SdpIntegVersionCheck");
            if(scheduler == null){
                scheduler = Scheduler.createScheduler("SdpIntegVersionCheck");
                scheduler.start();
            }
            // SdpVersionChecker is an inner class, so a throwaway enclosing instance is created to
            // build it.
            scheduler.scheduleTask(new APMHelpDeskUtil().new SdpVersionChecker(), getNextScheduleTimeForSdpIntegVersionCheck());
            AMLog.logAddOnIntegration("APMHelpDeskUtil.scheduleSdpIntegVersionCheck() : The task of SDP integration version check is scheduled.");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scheduled task that reruns sdpIntegVersionCheck, which may schedule the next run.
     */
    public class SdpVersionChecker extends Thread {

        public void run() {
            AMLog.logAddOnIntegration("[DEBUG] SdpVersionChecker thread started running to check the version of SDP integrated."); //No I18N
            APMHelpDeskUtil.sdpIntegVersionCheck();
        }
    }

    /**
     * Fills the child-to-parent CI type map when it is null or empty, from three sources. Group
     * types under parent id 1 with child ids below 1000. Other group type mappings with child ids
     * above 1000. Monitor types with their parent type, or their resource group description when
     * no parent exists. Rows with empty, null-text or equal type names are skipped; for Database
     * Cluster the first parent wins, for others the last.
     */
    public static void populateChildTypeVsParentTypeMappingForV3Cmdb() {
        String query = "SELECT CMGT.DISPLAYNAME CHILD, CMGT.TYPE CHILDRESOURCETYPE, PMGT.TYPE PARENTRESOURCETYPE, PMGT.DISPLAYNAME PARENT, 'HAI' CHILDRESOURCEGROUP, 'HAI' CHILDSUBGROUP, 'HAI' PARENTRESOURCEGROUP, 'HAI' PARENTSUBGROUP FROM AM_MONITORGROUP_TYPE_MAPPING MGTM JOIN AM_MONITORGROUP_TYPES PMGT ON MGTM.PARENTID=PMGT.TYPEID JOIN AM_MONITORGROUP_TYPES CMGT ON MGTM.CHILDID=CMGT.TYPEID AND PARENTID=1 AND CHILDID!=1 AND CHILDID<1000 WHERE CMGT.DISPLAYNAME <> PMGT.DISPLAYNAME " //No I18N
                                + "UNION ALL " //No I18N
                                + "SELECT CMGT.DISPLAYNAME CHILD, CMGT.TYPE CHILDRESOURCETYPE, PMGT.TYPE PARENTRESOURCETYPE, PMGT.DISPLAYNAME PARENT, 'HAI' CHILDRESOURCEGROUP, 'HAI' CHILDSUBGROUP, 'HAI' PARENTRESOURCEGROUP, 'HAI' PARENTSUBGROUP FROM AM_MONITORGROUP_TYPE_MAPPING MGTM JOIN AM_MONITORGROUP_TYPES PMGT ON MGTM.PARENTID=PMGT.TYPEID JOIN AM_MONITORGROUP_TYPES CMGT ON MGTM.CHILDID=CMGT.TYPEID AND PARENTID!=CHILDID AND PARENTID!=1 AND CHILDID!=1 AND CHILDID>1000 WHERE CMGT.DISPLAYNAME <> PMGT.DISPLAYNAME " //No I18N
                                + "UNION ALL " //No I18N
                                + "SELECT CHILD.DISPLAYNAME CHILD, CHILD.RESOURCETYPE CHILDRESOURCETYPE, COALESCE(PARENT.RESOURCETYPE, RD.DESCRIPTION) PARENTRESOURCETYPE, COALESCE(PARENT.DISPLAYNAME, RD.DESCRIPTION) PARENT, CHILD.RESOURCEGROUP CHILDRESOURCEGROUP, CHILD.SUBGROUP CHILDSUBGROUP, PARENT.RESOURCEGROUP PARENTRESOURCEGROUP, PARENT.SUBGROUP PARENTSUBGROUP FROM AM_MANAGEDRESOURCETYPE CHILD LEFT JOIN AM_MONITOR_TYPES MT ON MT.TYPENAME=CHILD.RESOURCETYPE AND MT.TYPENAME!=MT.PARENTTYPE LEFT JOIN AM_MANAGEDRESOURCETYPE PARENT ON PARENT.RESOURCETYPE=MT.PARENTTYPE LEFT JOIN AM_RESOURCEGROUP_DESCRIPTION RD ON RD.RESOURCEGROUP=CHILD.RESOURCEGROUP WHERE CHILD.DISPLAYNAME <> COALESCE(PARENT.DISPLAYNAME, RD.DESCRIPTION) ORDER BY PARENTRESOURCETYPE;"; //No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (typeVsParentTypeForv3CMDB == null || typeVsParentTypeForv3CMDB.isEmpty()) {
                typeVsParentTypeForv3CMDB = new ConcurrentHashMap<>();
                ps = AMConnectionPool.getPreparedStatement(query);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String childResType = rs.getString("CHILDRESOURCETYPE");
                    String childTypeDisplayName = rs.getString("CHILD");
                    String childResourceGroup = rs.getString("CHILDRESOURCEGROUP");
                    String childSubGroup = rs.getString("CHILDSUBGROUP");
                    String parentResType = rs.getString("PARENTRESOURCETYPE");
                    String parentTypeDisplayName = rs.getString("PARENT");
                    String parentResourceGroup = rs.getString("PARENTRESOURCEGROUP");
                    String parentSubGroup = rs.getString("PARENTSUBGROUP");

                    MonitorType childType = new MonitorType(childResType);
                    childType.setSubGroup(childSubGroup);
                    childType.setResourceGroup(childResourceGroup);
                    childType.setMonitorTypeDisplayName(childTypeDisplayName);
                    MonitorType parentType = new MonitorType(parentResType);
                    parentType.setSubGroup(parentSubGroup);
                    parentType.setResourceGroup(parentResourceGroup);
                    parentType.setMonitorTypeDisplayName(parentTypeDisplayName);

                    String childCiType = CITypeUtil.getCITypeName(childType);
                    String parentCiType = CITypeUtil.getCITypeName(parentType);

                    // Skip if CI types are null, empty, or parent equals child
                    if (childCiType != null && !childCiType.isEmpty() && !childCiType.equalsIgnoreCase("null") &&
                        parentCiType != null && !parentCiType.isEmpty() && !parentCiType.equalsIgnoreCase("null") &&
                        !parentCiType.equalsIgnoreCase(childCiType)) {
                        // Check for duplicates only when both CI types are valid
                        if ("Database Cluster".equalsIgnoreCase(childCiType) && typeVsParentTypeForv3CMDB.containsKey(childCiType)) {
                            AMLog.debug("APMHelpDeskUtil.setParentType() - " + childCiType + " already exists in typeVsParentTypeForv3CMDB, skipping duplicate entry for child type: " + childCiType); //No I18N
                            continue;
                        }
                        typeVsParentTypeForv3CMDB.put(childCiType, parentCiType);
                    }

                }
                AMLog.debug("APMHelpDeskUtil.setParentType() - Populated " + "typeVsParentTypeForv3CMDB");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            AMLog.debug("Exception occured while populating typeVsParentTypeForv3CMDB - " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occured while populating typeVsParentTypeForv3CMDB - " + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        
    }

	private static void setParentType(ConfigurationItem ci) {

		String type = ci.getCiType();
                String resourceGroup = ci.getAttribute("RESOURCEGROUP") != null ? ci.getAttribute("RESOURCEGROUP").toString() : "";
		if (typeVsParentTypeForv3CMDB == null || typeVsParentTypeForv3CMDB.isEmpty()) {
			populateChildTypeVsParentTypeMappingForV3Cmdb();
		} 
		int parentLevel = 0;
		if (!"".equalsIgnoreCase(type)) {
			String parentType = typeVsParentTypeForv3CMDB.get(type);
			// Stores each level as PARENTTYPE, PARENTTYPE1, PARENTTYPE2 and so on; servers becomes
			// Server. For A to B to servers, A gets PARENTTYPE B and PARENTTYPE1 Server.
			while (parentType != null && !parentType.isEmpty()) {
				String attributeKey = "PARENTTYPE" + (parentLevel == 0 ? "" : parentLevel);
				if("servers".equalsIgnoreCase(parentType)){
					parentType="Server";
				}
				ci.setAttribute(attributeKey, parentType);
				parentLevel++;
				parentType = typeVsParentTypeForv3CMDB.containsKey(parentType)
						? typeVsParentTypeForv3CMDB.get(parentType)
						: null;
			}
                }
                // Resources in the HAI resource group that are not themselves the Monitor Group
                // type get Monitor Group as one more parent level.
                if (resourceGroup != null && !resourceGroup.isEmpty() && "HAI".equalsIgnoreCase(resourceGroup) && !type.equalsIgnoreCase("Monitor Group")) {
                        String attributeKey = "PARENTTYPE" + (parentLevel == 0 ? "" : parentLevel);
                        ci.setAttribute(attributeKey, "Monitor Group");
                        parentLevel++;
                        AMLog.debug("Monitor Group parent type set for CI: " + ci.getAttribute("RESOURCEID") + " - " + type);
                }
		if (parentLevel == 0) {
			AMLog.debug("No parent type found for CI: " + ci.getAttribute("RESOURCEID") + " - " + type);
		}
	}

	/**
	 * Prefers the IP stored for the resource by AppManagerInetAddress, then a DNS lookup of the
	 * given name. Returns null when neither gives a valid address, and a failed lookup throws to
	 * getCI.
	 */
	private static String resolveIpAddress(String ip, long resourceId) throws Exception {
		String resolvedIp = null;
		Properties resolvedIpProps = AppManagerInetAddress.getInstance().getHostDetailsByResourceID(resourceId, true);
		if (resolvedIpProps != null) {
			resolvedIp = resolvedIpProps.getProperty("IPADDRESS");
		}
		if (resolvedIp != null && !resolvedIp.isEmpty() && AMSecurityUtil.validateIPAddress(resolvedIp)) {
			return resolvedIp;
		}
		InetAddress ipAddress = InetAddress.getByName(ip);
		resolvedIp = ipAddress.getHostAddress();
		if (resolvedIp != null && !resolvedIp.isEmpty() && AMSecurityUtil.validateIPAddress(resolvedIp)) {
			return resolvedIp;
		}
		return null;
	}

	/**
	 * This method will check for the existence of mandatory fields for SDP v3 CMDB
	 * and add them with "null" values if they are not present. It also handles
	 * specific cases for UUID, Serial Number and Server Role.
	 *
	 * @param ci - Configuration Item object containing the CI details.
	 */
	private static void checkForSdpV3CmdbMandateFields(ConfigurationItem ci) {
		String type = ci.getAttribute("SUBGROUP") != null ? ci.getAttribute("SUBGROUP").toString() : "";
		List<String> mandatoryFieldsList = ci.getManadatoryFieldsList();
		for (String fieldName : mandatoryFieldsList) {
			// Every listed mandatory field missing from both maps is added with the text null
			// before the subgroup cases run.
			if (!ci.getFields().containsKey(fieldName) && !ci.getMandatoryFields().containsKey(fieldName)) {
				ci.addField(fieldName, "null");
			}
		}
		// XenServerVM without a UUID, or with UUID set to null, uses the CI name as its UUID.
		if ("XenServerVM".equals(type)
				&& (!ci.getFields().containsKey("UUID") && !ci.getMandatoryFields().containsKey("UUID") || "null".equalsIgnoreCase(ci.getFields().get("UUID")))) {
			ci.addField("UUID", ci.getCiName());
		}
		// Server subgroups stop here after making sure a Serial Number field exists.
		if (serverTypes.contains(type)) {
			if (!ci.getFields().containsKey("Serial Number") && !ci.getMandatoryFields().containsKey("Serial Number")) {
				ci.addField("Serial Number", "null");
			}
			return;
		}
		if ("Exchange-server".equals(type)) {
			Map<String, String> fields = ci.getFields();
			// The first Server Role field with a real value, not false, null or empty, is copied
			// to Server Role. The put is followed at once by break, so the key iteration never
			// continues after the map changes.
			for (String fieldName : fields.keySet()) {
				if (!fieldName.startsWith("Server Role")) {
					continue;
				}
				String fieldValue = fields.get(fieldName);
				if (fieldValue == null || fieldValue.equalsIgnoreCase("false") || fieldValue.equalsIgnoreCase("null") || fieldValue.equalsIgnoreCase("")) {
					continue;
				}
				fields.put("Server Role", fieldValue);
				break;
			}
			if (fields.get("Server Role") == null) {
				fields.put("Server Role", "null");
			}
			AMLog.debug("Server Role field value: " + fields.get("Server Role"));
			return;
		}
	}

	public static List<String> getMeSdpPreBuiltIncidentFields() {
		return meSdpPreBuiltIncidentFields;
	}

	public static List<String> getMeSdpInternalFields() {
		return meSdpInternalFields;
	}

	/**
	 * Same build_info call as sdpIntegVersionCheck, but it only returns the build number. Null
	 * when settings are missing, the call fails, or the answer is not 200 with status_code 2000.
	 */
	public static Long getVersionFromSDP() {
		Long buildNumber = null;
		try{
			HelpDeskConnectionSettings helpDeskGlobalSettings = getHelpDeskConnectionSettings();
                        if(helpDeskGlobalSettings == null) {
				AMLog.logAddOnIntegration("APMHelpDeskUtil.getVersionFromSDP() - HelpDeskConnectionSettings is null, skipping version check");
                                return null;
                        }
			Map<String, String> connectionProps = helpDeskGlobalSettings.getConnectionProps();
			String productInfoApi = "/api/v3/app_resources/build_info";
			String technKey = connectionProps.get("REST_API_KEY");
			String protocol = connectionProps.get("PROTOCOL");
			String host=connectionProps.get("HOST_NAME");
			String port=connectionProps.get("PORT_NO");

			Properties proxyprop = null;
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			proxyprop = ProxyUtil.proxyCheck(host);
			if (proxyprop == null || proxyprop.isEmpty())
				isProxyRequired = false;
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - isProxyRequired?: " + isProxyRequired);

			boolean isSslEnabled = protocol != null && (protocol.indexOf("https") != -1);

			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.useHTTPClient5();
			urlUtil.setMonitorType("APMHelpDesk");

			HashMap<String,String> headers=new HashMap<String,String>();
			headers.put("Authtoken",technKey);
			urlUtil.setHeaders(headers);

			HashMap<String,Object> responseMap=urlUtil.getData(host, Integer.parseInt(port), isSslEnabled, "", "", productInfoApi, isProxyRequired, proxyprop);
			int respCode = Integer.parseInt((String)responseMap.get("responsecode"));
			String responseString = (String)responseMap.get("htmlresponse");

			JSONObject responseData=null;
			int respStatusCode = 4000;
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() : SDPV3Config - respCode:"+respCode+" responseString get app_resources/build_info: "+responseString);
			responseData=new JSONObject(responseString);
			JSONObject responseStatusObj = responseData.getJSONObject("response_status");
			respStatusCode =responseStatusObj.getInt("status_code");

			if (respCode == 200 && respStatusCode == 2000) {
		 		JSONObject productInfo = responseData.getJSONObject("result");
				buildNumber = Long.parseLong(productInfo.getString("build_number"));
				AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - SDP Version Build Number: " + buildNumber);
			} else {
				AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - SDP Version Build Number not found in response: " + responseString);
			}
		} catch (Exception e) {
			AMLog.logAddOnIntegration("SDPIntegConfig.getVersionFromSDP() - Exception while getting SDP Version: " + e.getMessage());
			e.printStackTrace();
		}
		return buildNumber;
	}

	/**
       * This method determines whether a CI should be synchronized with the help desk based on its type, level and other conditions.
	 * @param resourceId resource id of the monitor
	 * @return true if the CI may be synchronized
     */

	public static boolean isCISyncAllowed(long resourceId){
		boolean isCISyncAllowed=false;
		try{
			Map<String, String> ciMandatoryFields = getCIMandatoryFields((int)resourceId);

			String monitorType = ciMandatoryFields.get("CI Type");
			if(monitorType ==null || "Node".equalsIgnoreCase(monitorType)){
				return isCISyncAllowed;
			}
			if("Monitor Group".equalsIgnoreCase(monitorType)){
				return true;
			}
			if(SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()){
				return true;
			}
			CISettings ciSettings = APMHDSettingsUtil.getCiSettingsCache();
			boolean isFirstLevelMO=ciMandatoryFields.containsKey("RESOURCEGROUP");
			if(isFirstLevelMO){
				List<String> excludedFirstLevelMonitorTypes=ciSettings.getExcludeFirstLevelMonitorTypes();
				isCISyncAllowed= excludedFirstLevelMonitorTypes==null || !excludedFirstLevelMonitorTypes.contains(monitorType);
			}else{
				List<String> includedSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();
				isCISyncAllowed=includedSecondLevelMonitorTypes!=null && includedSecondLevelMonitorTypes.contains(monitorType);
			}
		}catch (Exception e){
			logger.log(Level.WARNING, "Exception occured while checking if CI sync is allowed for resourceId: {0} - {1}", new Object[]{resourceId, e.getMessage()});
		}
		return isCISyncAllowed;
	}

	/***This function uses the RDBConstants.ITOMRelationshipType enum to map the relationships.
	 The key is the Applications Manager relationship type and the value is the SDP relationship type **/

	public static Map<String, String> getRelationshipTypeMapping() {
		Map<String, String> relationshipTypeMapping = new HashMap<>();
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		try {
			HelpDeskConstants.AdminOperation operation = DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") ? HelpDeskConstants.AdminOperation.association_types : HelpDeskConstants.AdminOperation.relationship_types;
			AdminOperationObject adminOperationObject = new AdminOperationObject(operation);
			List<Record> records = getRecords(adminOperationObject);
			Set<String> relationshipNames = new HashSet<>();
			if (records == null || records.isEmpty()) {
				return relationshipTypeMapping;
			}
			for (Record record : records) {
				String name = (String) record.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString());
				relationshipNames.add(name);
				// For SDP OD both relationship names and their inverse names are added
				if(isSdpOd){
					String inverseName = (String) record.getAttribute("inverse_name");
					relationshipNames.add(inverseName);
				}
			}
			for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
				String apmName = type.getDisplayName();
				String mappedName = relationshipNames.contains(apmName) ? apmName :(isSdpOd) ?  apmName : getDefaultSDPMapping(apmName);
				relationshipTypeMapping.put(apmName, mappedName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("APMHelpDeskUtil.getRelationshipTypeMapping() - Exception while getting relationship type mapping: " + e.getMessage());
		}
		return relationshipTypeMapping;
	}

	/**
	 * ServiceNow names read parent::child. The first pass maps an APM type whose display name
	 * equals either half exactly; the second tries aliases for types still unmapped. Each match
	 * also maps the inverse type to the same sys_id. Parent-role evidence is gathered from every
	 * name, and conflicting roles are dropped at the end.
	 */
	public static RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog getServiceNowRelationshipTypeCatalog() {
		Map<String, String> sysIdMapping = new HashMap<>();
		Map<String, Boolean> parentRoleCandidates = new HashMap<>();
		Set<String> conflictingRoleNames = new HashSet<>();
		try {
			AdminOperationObject adminOperationObject = new AdminOperationObject(HelpDeskConstants.AdminOperation.relationship_types);
			List<Record> records = getRecords(adminOperationObject);
			if (records == null || records.isEmpty()) {
				return new RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog(sysIdMapping, parentRoleCandidates);
			}
			Set<String> unmatchedDisplayNames = new HashSet<>();
			for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
				unmatchedDisplayNames.add(type.getDisplayName());
			}
			for (Record record : records) {
				String sysId = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				// Names without :: and records without a sys_id are ignored in both passes.
				if(sysId !=null  && !sysId.isEmpty() && name!=null && name.contains("::")) {
					String[] halves = name.split("::",2);
					String parentDescriptor = halves[0].trim();
					String childDescriptor = halves.length > 1 ? halves[1].trim() : "";
					recordParentRoleCandidate(parentDescriptor, childDescriptor, parentRoleCandidates, conflictingRoleNames);
					RDBConstants.ITOMRelationshipType matched = findUnmatchedRelationshipType(parentDescriptor, unmatchedDisplayNames);
					if (matched == null && !childDescriptor.isEmpty()) {
						matched = findUnmatchedRelationshipType(childDescriptor, unmatchedDisplayNames);
					}
					if (matched != null) {
						mapRelationshipTypeSysId(matched, sysId, sysIdMapping, unmatchedDisplayNames);
					}
				}
			}
			for (Record record : records) {
				// Stops early once every type has a sys_id.
				if (unmatchedDisplayNames.isEmpty()) {
					break;
				}
				String sysId = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				if (sysId == null || sysId.isEmpty() || name == null || !name.contains("::")) {
					continue;
				}
				String[] halves = name.split("::", 2);
				RDBConstants.ITOMRelationshipType matched = findAliasedRelationshipType(halves[0].trim(), unmatchedDisplayNames);
				if (matched == null && halves.length > 1) {
					matched = findAliasedRelationshipType(halves[1].trim(), unmatchedDisplayNames);
				}
				if (matched != null) {
					mapRelationshipTypeSysId(matched, sysId, sysIdMapping, unmatchedDisplayNames);
				}
			}
			// A role backed by contradicting records is removed, so the catalog only holds roles
			// every record agrees on.
			parentRoleCandidates.keySet().removeAll(conflictingRoleNames);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCiSync("APMHelpDeskUtil.getServiceNowRelationshipTypeCatalog() - Exception while getting ServiceNow relationship type catalog: " + e.getMessage());
		}
		return new RelationshipTypeMapper.ServiceNowRelationshipTypeCatalog(sysIdMapping, parentRoleCandidates);
	}

	/**
	 * Only types not yet mapped can match, so the first record that names a type wins.
	 */
	private static RDBConstants.ITOMRelationshipType findUnmatchedRelationshipType(String descriptor, Set<String> unmatchedDisplayNames) {
		for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
			if (unmatchedDisplayNames.contains(type.getDisplayName()) && type.getDisplayName().equalsIgnoreCase(descriptor)) {
				return type;
			}
		}
		return null;
	}

	private static RDBConstants.ITOMRelationshipType findAliasedRelationshipType(String descriptor, Set<String> unmatchedDisplayNames) {
		for (Map.Entry<RDBConstants.ITOMRelationshipType, List<String>> entry : SERVICENOW_RELATIONSHIP_TYPE_ALIASES.entrySet()) {
			if (!unmatchedDisplayNames.contains(entry.getKey().getDisplayName())) {
				continue;
			}
			for (String alias : entry.getValue()) {
				if (alias.equalsIgnoreCase(descriptor)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Both directions share one sys_id, and both names leave the unmatched set together.
	 */
	private static void mapRelationshipTypeSysId(RDBConstants.ITOMRelationshipType matched, String sysId, Map<String, String> sysIdMapping, Set<String> unmatchedDisplayNames) {
		RDBConstants.ITOMRelationshipType inverse = matched.getInverseRelationship();
		sysIdMapping.put(matched.getDisplayName(), sysId);
		sysIdMapping.put(inverse.getDisplayName(), sysId);
		unmatchedDisplayNames.remove(matched.getDisplayName());
		unmatchedDisplayNames.remove(inverse.getDisplayName());
	}

	private static RDBConstants.ITOMRelationshipType findRelationshipTypeByDisplayName(String descriptor) {
		for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
			if (type.getDisplayName().equalsIgnoreCase(descriptor)) {
				return type;
			}
		}
		return null;
	}

	/*** Records whether the APM relationship type and its inverse play the parent role in a ServiceNow relationship name.
	 *   A role is only kept if every one of its type's records agrees on it (tracked via conflicting).**/
	private static void recordParentRoleCandidate(String parentDescriptor, String childDescriptor, Map<String, Boolean> candidates, Set<String> conflicting) {
		RDBConstants.ITOMRelationshipType parentSide = findRelationshipTypeByDisplayName(parentDescriptor);
		boolean matchedOnParentHalf = parentSide != null;
		// A match on the left half marks the parent role, on the right half the child role. For
		// X::Y matching Y, Y is recorded as not parent and its inverse as parent.
		RDBConstants.ITOMRelationshipType matched = matchedOnParentHalf ? parentSide : findRelationshipTypeByDisplayName(childDescriptor);
		if (matched == null) {
			return;	// No APM relationship type on a scanned name, nothing to record
		}
		RDBConstants.ITOMRelationshipType inverse = matched.getInverseRelationship();
		if (inverse == matched) {
			return;	// A self-inverse type has no direction to consider
		}
		putParentRoleCandidate(matched.getDisplayName(), matchedOnParentHalf, inverse.getDisplayName(), candidates, conflicting);
		putParentRoleCandidate(inverse.getDisplayName(), !matchedOnParentHalf, matched.getDisplayName(), candidates, conflicting);
	}

	private static void putParentRoleCandidate(String displayName, boolean isParentRole, String inverseDisplayName, Map<String, Boolean> candidates, Set<String> conflicting) {
		if (conflicting.contains(displayName)) {
			return;	// Already known to be conflicting
		}
		Boolean existing = candidates.get(displayName);
		// A record that disagrees with the stored role marks the type and its inverse as
		// conflicting; later records for them are ignored.
		if (existing != null && existing != isParentRole) {
			conflicting.add(displayName);
			conflicting.add(inverseDisplayName);
			return;
		}
		candidates.put(displayName, isParentRole);
	}

	/**
	 * Fallback names for APM types the help desk lacks. Clusters and Clustered by both become
	 * Connected to, and any other name passes through unchanged.
	 */
	private static String getDefaultSDPMapping(String apmName) {
		switch (apmName) {
			case "Contained by":
				return "Member of";
			case "Depended on by":
				return "Used by";
            case "Clusters", "Clustered by":
                return "Connected to";
			default:
				return apmName;
		}
	}

	/**
	 * Moves Display Name from the mandatory fields into plain fields, XML-escaped. When the
	 * matching global flag is set, monitor groups (isHAI) or other monitors use the display name
	 * as the CI name under V3, or send it as MGDISPLAYNAME or CIDISPLAYNAME otherwise. Errors are
	 * logged, and the CI is left as it was at that point.
	 */
	private static void checkForSettingDispalyNameAsCIName(ConfigurationItem ci, boolean isHAI) {
		try {
			Map<String, String> fields = ci.getFields() != null ? ci.getFields() : new HashMap<>();
			Map<String, String> mandatoryFields = ci.getMandatoryFields();
			String displayName = mandatoryFields.remove("Display Name");
			logger.log(Level.INFO, " CI Name addition - displayName: " + displayName);
			fields.put("Display Name", SDPIntegUtil.replaceXMLSpecialChars(displayName));
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setMGDisplayName") && isHAI) {
				logger.log(Level.INFO, "MGDISPLAYNAME set - {0}", displayName);
				if (isSdpIntegV3CMDB) {
					mandatoryFields.put("Name", displayName);
					ci.setCiName(displayName);
				} else {
					fields.put("MGDISPLAYNAME", displayName);
				}
				AMLog.logAddOnIntegration("APMHelpDeskUtil.checkForSettingDispalyNameAsCIName() - MGDISPLAYNAME set for HAI - " + displayName);
			}
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setDisplayName") && !isHAI) {
				logger.log(Level.INFO, "CIDISPLAYNAME set - {0}", displayName);
				if (isSdpIntegV3CMDB) {
					mandatoryFields.put("Name", displayName);
					ci.setCiName(displayName);
				} else {
					fields.put("CIDISPLAYNAME", displayName);
				}
				AMLog.logAddOnIntegration("APMHelpDeskUtil.checkForSettingDispalyNameAsCIName() - CIDISPLAYNAME set for CI - " + displayName);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while setting display name as CI name: {0}", e);
		}
	}

}
