package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationThread;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    private static Logger logger = Logger.getLogger("CMDB");
    
    private static HashMap<String,String> loggedInTech = null;

    
    private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
    
    private static boolean mailTriggered = false;
    
    public static boolean isSdpIntegV3CMDB;
    
    public static ConcurrentHashMap<String, String> typeVsParentTypeForv3CMDB;
    
    private static AdminOperationObject getAdminOperationObject(AdminOperation operation, String accountName, String siteName){
        AdminOperationObject obj = new AdminOperationObject(operation);

        // "Choose a Value" is the placeholder selection, so it is ignored in any letter case and
        // the attribute is left unset.
        if(accountName != null && !accountName.equalsIgnoreCase("Choose a Value")) {
            obj.setAttribute("ACCOUNTID", accountName);
        }
        if (siteName != null && !siteName.equalsIgnoreCase("Choose a Value")){
            obj.setAttribute("SITEID", siteName);
        }
        return obj;

    }


    public static HashMap<String, String> getLoggedInTechnicianDetails(){
        // The technician details are fetched once and cached. An empty cache counts as unset, so a
        // failed lookup is tried again on the next call. Without the v3 API the field can stay
        // null and null is returned.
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
                // An empty map is stored when no record comes back, so callers get an empty map
                // rather than null.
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
    
    public static boolean isHdDown(){
        // Any row with TYPE 3, 4 or 5 counts as the helpdesk being down; if the query fails, the
        // method reports not down.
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
    
    
    static class CustomSort implements Comparator<Properties> {
        private final String key;
        
        public CustomSort(String key){
            this.key = key;
        }
        @Override
        public int compare(Properties p1, Properties p2) {
            // A null Properties or a missing key compares as equal, so such entries keep their
            // relative position under a stable sort.
            if (p1 != null && p1.getProperty(key) != null && p2 != null && p2.getProperty(key) != null) {
                // The localized "choose value" entry compares equal to everything, so the sort
                // never moves it because of its text.
                if (FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) || FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))){
                    return 0;
                }else{
                    // Names are compared after trimming and lower-casing, so case and surrounding
                    // spaces do not change the order.
                    return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
                }
            }
            return 0;
        }
        
    }
    
  
    
    /**
     * Synchronized with stopMailerTask and the mailTriggered accessors, so the shared notification
     * object and flag change together.
     */
    public static synchronized void sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType statusType, boolean fromHdDown){
        logger.log(Level.INFO, "APMHelpDeskUtil - inside sendMailForHdStatusChange statusType: {0}, hdDown {1}", new String[]{statusType.toString(), String.valueOf(fromHdDown)});
        try {
            // While a down mail is marked as sent, both up and down mails are skipped until
            // stopMailerTask clears the flag.
            if (!isMailTriggered()){
                logger.log(Level.INFO, "Sending mail for {0} mailTriggered:", new String[]{statusType.toString(), String.valueOf(mailTriggered)});

                String helpdeskProduct = Constants.getHelpDeskProduct().toUpperCase();
                logger.log(Level.INFO, "HelpdeskProduct - {0}", helpdeskProduct);
                addOnsNotifObject = AddOnsNotificationUtil.getAddOnsNotificationObject(helpdeskProduct, statusType.toString());

                if (addOnsNotifObject != null) {
                    addOnsNotifObject.setStopMail(false);
                    addOnsNotifObject.setNotificationType(statusType.toString());
                    StringBuilder i18nPdt = new StringBuilder("am.addons.notifications.mail.").append(helpdeskProduct.toLowerCase());

                    if (!fromHdDown) {
                        // An up mail goes out only after a recorded DOWN status; a null or UP
                        // previous status means no change to report.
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
                    // The message key is the subject key with ".subject" replaced by ".message",
                    // for example a key ending in ".down.subject" becomes one ending in
                    // ".down.message".
                    addOnsNotifObject.setDescription(FormatUtil.getString(new StringBuilder(i18nPdt.substring(0, i18nPdt.indexOf(".subject"))).append(".message").toString()));

                    logger.log(Level.INFO, "addOnsNotifObject - " + addOnsNotifObject);

                    Scheduler schedule = Scheduler.getScheduler("AddOnsNotification");
                    schedule.scheduleTask(new AddOnsNotificationThread(addOnsNotifObject), System.currentTimeMillis());
                    // Only a down mail sets the flag; an up mail leaves it unchanged.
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
     * Clears the flag so the next status change can mail again, and tells the current notification
     * object to stop sending.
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
            // The check stops for good only when all three conditions hold; any other state makes
            // the method reschedule itself for the next 18:00.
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
                proxyprop = ProxyUtil.proxyCheck(host);
                // The proxy is used only when the global setting is on and ProxyUtil returns a
                // non-empty proxy for this host.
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
                // Integer.parseInt throws on a missing or non-numeric port; the outer catch then
                // skips the rescheduling, so no retry is queued.
                HashMap<String, Object> responseMap = urlUtil.getData(host, Integer.parseInt(port), isSslEnabled, "", "", productInfoApi, isProxyRequired, proxyprop);
                int respCode = Integer.valueOf((String) responseMap.get("responsecode"));
                String responseString = (String) responseMap.get("htmlresponse");
                JSONObject responseData = null;
                // The 4000 default means a reply without a readable status code never counts as
                // success, since success needs both HTTP 200 and status 2000.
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
                        // A build number of 14700 or above sets the stored flag; a lower build
                        // clears only the in-memory map entries and does not change the stored
                        // global config value.
                        if (buildNumber >= 14700) {
                            DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "true");
                            if (additionalMap != null) {
                                additionalMap.put("isSdpIntegVer147AndAbove", "true");
                            }
                            if (productInfo.has("is_asset_cmdb_v3_api_available") && "true".equalsIgnoreCase(productInfo.getString("is_asset_cmdb_v3_api_available"))) {
                                DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegV3CMDB", "true");
                                // This put is reached even when additionalMap is null, unlike the
                                // guarded put above it.
                                additionalMap.put("isSdpIntegV3CMDB", "true");
                                additionalMap.put("Prob-Name", DBUtil.getGlobalConfigValue("am.random.key"));
                                additionalMap.put("Referer", ExecuteSDPTicketAction.getApmHttpsUrl());
                                isSdpIntegV3CMDB = true;
                            }
                        } else {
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
                    // Re-reading the stored flags here, not only the local result, keeps the daily
                    // retry going until the helpdesk reports both a build of 14700 or above and
                    // the v3 CMDB API, and the mandatory-fields setting is on.
                    if (!(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove") && DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") && SDPIntegConfig.getInstance().showMandatoryFields())) {
                        scheduleSdpIntegVersionCheck();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed call or unparsable reply must also reschedule, otherwise one bad
                    // response would end the version checks until restart.
                    if (!(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove") && DBUtil.getGlobalConfigValueasBoolean("isSdpIntegV3CMDB") && SDPIntegConfig.getInstance().showMandatoryFields())) {
                        scheduleSdpIntegVersionCheck();
                    }
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    public static long getNextScheduleTimeForSdpIntegVersionCheck(){
        long nextScheduleTime = 0L;
        Date date = null;
        try {
            Calendar cal = Calendar.getInstance();
            // The check uses the current time, and at 18:00 or later the run moves to the next
            // day, so the task always lands in the future. At 17:59 it runs a minute later the
            // same day; at 18:00 it runs at 18:00 the next day. Seconds and milliseconds are kept
            // from now, so the run time is not exactly on the hour.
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

    public static void scheduleSdpIntegVersionCheck(){
        Scheduler scheduler = null;
        try {
            scheduler = Scheduler.getScheduler("SdpIntegVersionCheck");
            // The scheduler is created and started once, on first use; later calls reuse it.
            if(scheduler == null){
                scheduler = Scheduler.createScheduler("SdpIntegVersionCheck");
                scheduler.start();
            }
            // SdpVersionChecker is an inner class, so it needs an enclosing APMHelpDeskUtil
            // instance to be created.
            scheduler.scheduleTask(new APMHelpDeskUtil().new SdpVersionChecker(), getNextScheduleTimeForSdpIntegVersionCheck());
            AMLog.logAddOnIntegration("APMHelpDeskUtil.scheduleSdpIntegVersionCheck() : The task of SDP integration version check is scheduled.");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class SdpVersionChecker extends Thread {

        public void run() {
            AMLog.logAddOnIntegration("[DEBUG] SdpVersionChecker thread started running to check the version of SDP integrated."); //No I18N
            APMHelpDeskUtil.sdpIntegVersionCheck();
        }
    }
    
    public static void populateChildTypeVsParentTypeMappingForV3Cmdb() {
        String query = "SELECT CMGT.DISPLAYNAME CHILD, CMGT.TYPE CHILDRESOURCETYPE, PMGT.TYPE PARENTRESOURCETYPE, PMGT.DISPLAYNAME PARENT, 'HAI' CHILDRESOURCEGROUP, 'HAI' CHILDSUBGROUP, 'HAI' PARENTRESOURCEGROUP, 'HAI' PARENTSUBGROUP FROM AM_MONITORGROUP_TYPE_MAPPING MGTM JOIN AM_MONITORGROUP_TYPES PMGT ON MGTM.PARENTID=PMGT.TYPEID JOIN AM_MONITORGROUP_TYPES CMGT ON MGTM.CHILDID=CMGT.TYPEID AND PARENTID=1 AND CHILDID!=1 AND CHILDID<1000 WHERE CMGT.DISPLAYNAME <> PMGT.DISPLAYNAME " //No I18N
                                + "UNION ALL " //No I18N
                                + "SELECT CMGT.DISPLAYNAME CHILD, CMGT.TYPE CHILDRESOURCETYPE, PMGT.TYPE PARENTRESOURCETYPE, PMGT.DISPLAYNAME PARENT, 'HAI' CHILDRESOURCEGROUP, 'HAI' CHILDSUBGROUP, 'HAI' PARENTRESOURCEGROUP, 'HAI' PARENTSUBGROUP FROM AM_MONITORGROUP_TYPE_MAPPING MGTM JOIN AM_MONITORGROUP_TYPES PMGT ON MGTM.PARENTID=PMGT.TYPEID JOIN AM_MONITORGROUP_TYPES CMGT ON MGTM.CHILDID=CMGT.TYPEID AND PARENTID!=CHILDID AND PARENTID!=1 AND CHILDID!=1 AND CHILDID>1000 WHERE CMGT.DISPLAYNAME <> PMGT.DISPLAYNAME " //No I18N
                                + "UNION ALL " //No I18N
                                + "SELECT CHILD.DISPLAYNAME CHILD, CHILD.RESOURCETYPE CHILDRESOURCETYPE, COALESCE(PARENT.RESOURCETYPE, RD.DESCRIPTION) PARENTRESOURCETYPE, COALESCE(PARENT.DISPLAYNAME, RD.DESCRIPTION) PARENT, CHILD.RESOURCEGROUP CHILDRESOURCEGROUP, CHILD.SUBGROUP CHILDSUBGROUP, PARENT.RESOURCEGROUP PARENTRESOURCEGROUP, PARENT.SUBGROUP PARENTSUBGROUP FROM AM_MANAGEDRESOURCETYPE CHILD LEFT JOIN AM_MONITOR_TYPES MT ON MT.TYPENAME=CHILD.RESOURCETYPE AND MT.TYPENAME!=MT.PARENTTYPE LEFT JOIN AM_MANAGEDRESOURCETYPE PARENT ON PARENT.RESOURCETYPE=MT.PARENTTYPE LEFT JOIN AM_RESOURCEGROUP_DESCRIPTION RD ON RD.RESOURCEGROUP=CHILD.RESOURCEGROUP WHERE CHILD.DISPLAYNAME <> COALESCE(PARENT.DISPLAYNAME, RD.DESCRIPTION) ORDER BY PARENTRESOURCETYPE;"; //No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The mapping is built only when absent or empty, so a failed or empty load is retried
            // on the next call, not kept.
            if (typeVsParentTypeForv3CMDB == null || typeVsParentTypeForv3CMDB.isEmpty()) {
                // The new map is assigned before it is filled, so another thread can see it partly
                // built.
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
                // Logged once the mapping has been built, even when no rows qualified and the map
                // is empty.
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
}
