package com.me.apm.cmdb;

import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SDPMSPCloudIntegUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.record.Record;
import com.me.helpdesk.util.HelpDeskUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    private static Logger logger = Logger.getLogger("CMDB");

    public static HelpDeskConnectionSettings hdConnectionSettings = null;
    private static HashMap<String, String> statusMapForHelpDesk = null;
    private static boolean isStatusMapFromHelpDesk = false;
    private static HashMap<String, String> loggedInTech = null;
    public static boolean isSdpIntegV3CMDB;

    /**
     * Orders Properties by one key, case-insensitively and ignoring surrounding whitespace. Any
     * pair involving the localized "choose a value" label compares as equal.
     */
    static class CustomSort implements Comparator<Properties> {
        private final String key;

        public CustomSort(String key) {
            this.key = key;
        }

        public int compare(Properties p1, Properties p2) {
            if (p1 != null && p1.getProperty(key) != null && p2 != null && p2.getProperty(key) != null) {
                // The placeholder entry is never ordered against real entries. Because this breaks
                // the comparator's contract, the sort may throw or leave the placeholder anywhere.
                if (!((FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue")).equals(p1.getProperty(key)) || (FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue")).equals(p2.getProperty(key)))) {
                    return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
                } else {
                    return 0;
                }

            }    //null entries or values compare as equal
            return 0;
        }
    }

    /**
     * Copies the resource's custom fields into the CI's field map, creating that map if it is
     * absent. Pairs whose name or value fails validation are skipped.
     */
    private static void setAPMMyFields(ConfigurationItem ci) {
        String resourceid = Integer.toString((Integer) ci.getAttribute("RESOURCEID"));
        Map<String, String> ciFields = (Map<String, String>) ci.getFields();
        if (ciFields == null) {
            ciFields = new HashMap();
            ci.setFields(ciFields);
        }

        for (SingleMyField myField : getCustomFields(resourceid)) {
            String fieldName = FormatUtil.getString(myField.getDisplayName());
            String fieldValue = myField.getValue();
            // For field types 2, 0 and 5 the stored value is replaced by the combo display value,
            // except for field id "1". A lookup failure keeps the raw value.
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
     * Clears every cached help desk value so the next caller rebuilds it from the current
     * configuration. Only SDP, MSP desk and MSP cloud setups also reset the stored version flags.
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
                // The mediator's additional map is refreshed from the values just written to the
                // database, so it sees "false" for both flags until they are set again.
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

    public static HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        // SDP OD and MSP Cloud settings are rebuilt on every call, so only the ServiceNow and
        // on-premise settings come from the cache.
        if ((hdConnectionSettings != null) && !(SDPODIntegUtil.getInstance().isSdpOd()) && !(SDPMSPCloudIntegUtil.getInstance().isMspCloud())) {    // cached settings are not reused for SDP OD and MSP cloud
            return hdConnectionSettings;
        }
        if (ServiceNowIntegUtil.getInstance().isServiceNow()) {
            Properties prop = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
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
            // Without OAuth no settings object is built here, so the method may return null or a
            // value left over from an earlier call, and the proxy step is skipped.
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

        // On-premise path: the first row of SERVICEDESK_RESTAPI supplies the connection details.
        final Map<String, String> sdInfo = new HashMap<String, String>(4);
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
        // The map is empty only when no row was read or the query failed. In that case the
        // previous cached value, possibly null, is returned unchanged.
        if (!sdInfo.isEmpty()) {
            hdConnectionSettings = new HttpHelpDeskConnectionSettings(sdInfo.get("host"), sdInfo.get("port"), sdInfo.get("protocol"), sdInfo.get("apiKey"));
            setProxyPropsInConnectionSettings(hdConnectionSettings, sdInfo.get("host"));
            logger.log(Level.INFO, "HD ConnectionSettings - " + FormatUtil.hideSensitiveDataForLog(hdConnectionSettings.getConnectionProps().toString()));
        }
        logger.log(Level.INFO, "getTicketSettingsCache: " + APMHDSettingsUtil.getTicketSettingsCache());
        return hdConnectionSettings;
    }

    /**
     * The proxy is checked against both the given host and its canonical name, so a proxy
     * exclusion written under either form is honoured. If the lookup fails, only the given host is
     * used.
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
     * Returns a "Choose a Value" placeholder followed by the technicians, optionally filtered to
     * one group. Each value is "id_name".
     */
    public static ArrayList getTechnicians(String groupId) {
        ArrayList<Properties> toReturn = null;
        boolean useSDPV3 = SDPIntegConfig.isUseV3Api();
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
        // Under the V3 API any non-null group id other than the placeholder switches to the group
        // technician query. This includes a blank id, which still gets no SUPPORTGROUPID below.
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
        // The V3-style keys "id" and "name" are used for SDP OD and MSP desk. If the chosen key is
        // missing, "id" and "name" are tried as a fallback.
        boolean useV3Key = SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMSPDesk();
        String technicianidkey = (useV3Key) ? "id" : "technicianid";
        String technicianNameKey = (useV3Key) ? "name" : "technicianname";
        if (records != null) {
            for (Record record : records) {
                Properties props = new Properties();
                String id = (record.getAttribute(technicianidkey) != null) ? (String) record.getAttribute(technicianidkey) : (String) record.getAttribute("id");
                String name = (record.getAttribute(technicianNameKey) != null) ? (String) record.getAttribute(technicianNameKey) : (String) record.getAttribute("name");

                props.setProperty("label", FormatUtil.getString(name));
                // A record with neither id key throws from StringBuilder(null), so every record
                // must carry one.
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
     * With a real group id, users come from the group query and the value is the user name. With
     * no group id, all technicians are returned. If the group query yields null, the result comes
     * from getArrayList(null).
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
        // Falls back to the task-table urgency list only when the first query returns an empty
        // list, not null. The final query runs again either way.
        if (recordList != null && recordList.isEmpty()) {
            obj = new AdminOperationObject(AdminOperation.urgencyFromTaskTable);
        }
        recordList = getRecords(obj);
        return getArrayList(recordList);
    }

    public static ArrayList getSupportgroups() {
        ArrayList<Properties> toReturn = new ArrayList();
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
        // MSP desk gets only the placeholder entry, with no groups.
        if (APMHDSettingsUtil.isMSPDesk()) {
            return toReturn;
        }
        boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
        boolean isSdpV3 = SDPIntegConfig.isUseV3Api();
        AdminOperationObject obj = isSdpOd ? new AdminOperationObject(HelpDeskConstants.AdminOperation.groups) : isSdpV3 ? new AdminOperationObject(HelpDeskConstants.AdminOperation.group) : new AdminOperationObject(HelpDeskConstants.AdminOperation.supportgroup);
        // This global flag takes effect only together with the V3 API, and then overrides the
        // group query.
        if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.groups.getdefault") && isSdpV3) {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.groups_default_settings);
        }
        // SDP OD and V3 records use "id" and "name". Older records use "groupid" and "groupname".
        // A missing id throws while the value is being built.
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
     * ServiceNow groups: the value is the record's sys_id rather than "id_name".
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
     * Returns the first matching template record, or null when there are none. SDP OD and MSP
     * cloud use the template operation instead of request_template.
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

}
