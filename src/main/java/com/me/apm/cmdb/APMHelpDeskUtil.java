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

/**
 * Helpers for help desk and CMDB integration: URL building, ticket and CI link
 * lookup, and CI type registration.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    private static Logger logger = Logger.getLogger("CMDB");

    private static final String DEPENDSON_RELATIONSHIP = "Depends on";
    
    private static final String CI_RL_MAP_URL= "/RelationshipMapD3.do?operation=showRelD3&ciId=";//No i18n
    private static final String CI_RL_MAP_URL_WITH_LIST_VIEW= "/AssetListViewForWS.do?ciId=";//No i18n
    
    public static final String CI_INFO_URL = "/RelationshipMap.do?action=showRelMap&showCIInfoInDialog=true&ciId=";//No i18n
    public static final String V3_CI_INFO_URL = "/ui/cmdb_module?ci_type=cmdb&mode=details&ciid=";//No i18n
    public static final String CI_INFO_SNOW_URL = "/now/cmdb/home/sub/record/";//No i18n 
    
    private static final String TICKET_INFO_URL = "/WorkOrder.do?woMode=viewWO&woID=";//No i18n
    private static final String TICKET_READONLY_INFO_URL = "/workorder/WOPrintPreview.jsp?isPreview=true&trimmed_details=request_details,resolution&woID=";//No i18n
    private static final String TICKET_READONLY_INFO_URL_SDPOD = "/WorkOrder.do?woMode=printWO&woID=";//No i18n
    private static final String SERVICENOW_INCIDENT_URL = "/incident.do?sys_id=";//No i18n

    public static final String TICKETING_ENABLED = "TICKETING_ENABLED";
    public static final String ENABLE_DYNAMIC_TICKETING = "ENABLE_DYNAMIC_TICKETING";
    public static final String SHOW_TICKET_LINK = "SHOW_TICKET_LINK";
    
    public static final String CI_SYNC_ENABLED = "CI_SYNC_ENABLED";
    public static final String SHOW_CI_LINKS = "SHOW_CI_LINKS";
    
    public static enum CIUrl{
    	CI_INFO_URL, CI_RL_URL
    }
    
    public static HelpDeskConnectionSettings hdConnectionSettings = null;
    private static HashMap<String, String> statusMapForHelpDesk = null;
    private static boolean isStatusMapFromHelpDesk = false;
	private static HashMap<String, String> loggedInTech = null;

	private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
    private static boolean mailTriggered = false;

    private static List<String> serviceNowPreBuiltIncidentFields = new ArrayList(Arrays.asList("category","subcategory","urgency","assignment_group","assigned_to"));
    private static ArrayList<String> typesToUseMonitorTypes = new ArrayList(Arrays.asList("SUN","SUN PC", "KVMVirtualMachine", "HyperVVirtualMachine", "XenServerVM", "Docker Container", "RHEVVirtualMachine", "OVMVirtualMachine", "FreeBSD"));
    private static ArrayList<String>serverTypes = new ArrayList<>();

    public static boolean isSdpIntegV3CMDB = false;
    public static ConcurrentHashMap<String,String> typeVsParentTypeForv3CMDB = new ConcurrentHashMap<String,String>();

    private static List<String> meSdpPreBuiltIncidentFields = new ArrayList<>(Arrays.asList("category", "subcategory", "item", "priority", "group", "technician", "subject", "description", "site"));
    private static List<String> meSdpInternalFields = new ArrayList<>(Arrays.asList("callback_url", "requester_name", "requester", "asset"));

    public static final String FIELD_VALUE_SEPARATOR = "_sep_";
    public static final String FIELDS_SEPARATOR = "#";
    private static final int DELETE_BATCH_SIZE = 100;
    private static final long DELETE_BATCH_INTERVAL_MS = 2000L;
    public static final int SELECT_CHUNK_SIZE = 900;

    // ServiceNow names for the relationship types
    private static final Map<RDBConstants.ITOMRelationshipType, List<String>> SERVICENOW_RELATIONSHIP_TYPE_ALIASES;

    static{
        getHelpDeskConnectionSettings();
        isSdpIntegV3CMDB = DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB");
        populateChildTypeVsParentTypeMappingForV3Cmdb();
        if(serverTypes !=null && serverTypes.isEmpty()){
            serverTypes.addAll(Arrays.asList(Constants.serverTypes.replaceAll("[()\']", "").split(",")));
            serverTypes.add("Windows Cluster");
        }
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES = new HashMap<>();
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES.put(RDBConstants.ITOMRelationshipType.ConnectedTo, Arrays.asList("Connects to", "Connected by"));
        SERVICENOW_RELATIONSHIP_TYPE_ALIASES.put(RDBConstants.ITOMRelationshipType.ExchangesDataWith, Arrays.asList("Exchange data with"));
    }


    public static void setCMDBAttributes(HttpServletRequest request){
    	setTicketingAttributes(request);
    	setCIAttributes(request);
    }
    
    public static void setCIAttributes(HttpServletRequest request){
    	request.setAttribute(CI_SYNC_ENABLED, isCIsyncEnabled(request));
    	request.setAttribute(SHOW_CI_LINKS, isCILinksToBeShown(request));
    }
    
    public static boolean isCIsyncEnabled(HttpServletRequest request){
    	return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled(); 
    }
    
    public static boolean isCILinksToBeShown(HttpServletRequest request){
        if(SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()){
            return false;
        }
        return isCIsyncEnabled(request) && APMHDSettingsUtil.getCiSettingsCache().isCiLinksToBeShown();
    }

    public static boolean isTicketingNotesEnabled(){
        return isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isNotesToBeAddedForTicket();
    }

    public static boolean isTicketLinkToBeShown(HttpServletRequest request){
    	return isHDEnabled() && isPrivileged(request) &&  APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketLinkToBeShown();
    }

    public static boolean isDynamicTicketingEnabled(HttpServletRequest request){
    	return isHDEnabled() && isAdminprivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && (APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingAction() || APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingForm());
    }

    public static void setTicketingAttributes(HttpServletRequest request){
    	request.setAttribute(APMHelpDeskUtil.TICKETING_ENABLED, isTicketingEnabled(request));
    	request.setAttribute(APMHelpDeskUtil.ENABLE_DYNAMIC_TICKETING, isDynamicTicketingEnabled(request));
    	request.setAttribute(APMHelpDeskUtil.SHOW_TICKET_LINK, isTicketLinkToBeShown(request));
    }

    public static boolean isTicketingEnabled(HttpServletRequest request){
    	return isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled();
    }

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

    private static StringBuilder getSDPTicketUrl(){
    	StringBuilder toReturn = null;
    	if(APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()){
        	toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL);
        }else {
			toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_INFO_URL);
		}
    	return toReturn;
    }
    
	public static String getTicketUrl(String sysId) {
        String toReturn = null;
        if (isHDEnabled()) {
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				StringBuilder ticketURL = getSDPTicketUrl();
				if(APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()){
					ticketURL = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL_SDPOD);
				}
                toReturn = ticketURL.append(sysId).toString();
            }else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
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
    
	public static boolean isHDEnabled() {
		return APMHelpDeskUtil.getHelpDeskConnectionSettings() != null;
	}

    public static boolean isHDIntegrated() {
    	return SDPIntegConfig.getInstance().isSDPConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured() 
    			|| SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured() || Constants.getConfiguredCITHelpDeskProductName() != null;
    }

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
			
			if (resourceId == null || "".equals(resourceId) || resourceId.equalsIgnoreCase("selectmg")){//No I18N
			}else{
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
	
	private static boolean isPrivileged(HttpServletRequest request){
		boolean toReturn = true;
        return toReturn; 
    }
    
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
	
	public static HelpDeskResponse addAsCIType(String resourceType) throws HelpDeskException {
	    ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resourceType);
	    HelpDeskResponse response = HelpDeskConfParser.getHelpDesk().addCIType(ciType);
	    if (response.getStatusCode() == 3001) {
            String parentType = (String) ciType.getCiTypeFields().get(SDPCITypeField.Parent);
        	if (parentType != null) {
	        	HelpDeskResponse response1 = addAsCIType(parentType);
	        	if (response1.getStatusCode() == 200) {
	        	    response = addAsCIType(resourceType);
	        	}
	        }
	    }
	    return response;
	}
	public static synchronized void updateCI(int resourceId) throws HelpDeskException{
		addAsCI(resourceId);
	}

	/**
	 * Get the CIID and CI name of the given resourceId
	 * @param resourceId
	 * @return list holding the CIID and the CI name, empty if none is found
	 */
    public static ArrayList getCiidAndNameForResource(int resourceId) {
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
}
