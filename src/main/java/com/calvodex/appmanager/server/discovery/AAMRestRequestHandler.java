package com.calvodex.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AAMRestRequestHandler {

    public static String search_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/xml/Search?apikey=${APM_API_KEY}&query=${IP}";

    public static String list_monitor_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/ListMonitor?apikey=${APM_API_KEY}&type=all";

    public static String list_server_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/ListServer?apikey=${APM_API_KEY}&type=${IP}";

    public static String list_mas_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/ListManagedServers?apikey=${APM_API_KEY}";

    public static String delete_monitor_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/DeleteMonitor?apikey=${APM_API_KEY}&resourceid=${RESOURCE_ID}";

    public static String manage_monitor_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/ManageMonitor?apikey=${APM_API_KEY}&resourceid=${RESOURCE_ID}";

    public static String unmanage_monitor_url = "${APM_HOST_URL_PREFIX_INTERNAL}/AppManager/json/UnmanageMonitor?apikey=${APM_API_KEY}&resourceid=${RESOURCE_ID}";

    private String adminUrl;

    private String adminServerHost;

    private int adminServerSSLPort;

    private String adminAPIKey;

    public AAMRestRequestHandler(String aamHost, int aamPort, String adminAPIKey) {
        this.adminServerHost = aamHost;
        this.adminServerSSLPort = aamPort;
        this.adminAPIKey = adminAPIKey;
        this.adminUrl = String.format("https://%s:%d", Util.getLiteralAddress(adminServerHost), adminServerSSLPort);
    }

    public String getAdminAPIKey() {
        return adminAPIKey;
    }

    public void setAdminAPIKey(String adminAPIKey) {
        this.adminAPIKey = adminAPIKey;
    }

    public HashMap<String, ArrayList<HashMap<String, String>>> getMonitorList() throws Exception {
        AMLog.debug("AAMRestRequestHandler::getMonitorList()");
        HashMap<String, ArrayList<HashMap<String, String>>> allmonitorsdetail = new HashMap<String, ArrayList<HashMap<String, String>>>();
        String urlString = list_monitor_url;
        urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
        urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
        String response = (String)sendRequestAndGetResponse(urlString, "GET");
        if (response != null) {
            JSONObject jsObj = null;
            try {
                jsObj = new JSONObject(response);
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
            if (jsObj != null) {
                JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
                int responseCode = jsObj.getInt("response-code");
                AMLog.debug("AAMRestRequestHandler::getMonitorList() RESPONSE CODE :" + responseCode);
                if (responseCode == 4000) {
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject mon = jarray.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("RESOURCEID", mon.getString("RESOURCEID"));
                        map.put("ASSOCIATEDGROUPS", mon.getString("ASSOCIATEDGROUPS"));
                        map.put("RESOURCENAME", mon.getString("RESOURCENAME"));
                        map.put("Managed", mon.getString("Managed"));
                        map.put("TYPE", mon.getString("TYPE"));
                        map.put("DISPLAYNAME", mon.getString("DISPLAYNAME"));
                        map.put("HOSTNAME", mon.getString("HOSTNAME"));
                        map.put("HOSTIP", mon.getString("HOSTIP"));
                        map.put("PORT", (mon.has("PORT") ? mon.getString("PORT") : "-1"));
                        HashMap uniqueParamsVsRestAPIKey = ConfMonitorConfiguration.getInstance()
                                .getUniqueParamsVsRestAPIKey(mon.getString("TYPE"));
                        if (uniqueParamsVsRestAPIKey != null) {
                            Iterator colValues = uniqueParamsVsRestAPIKey.keySet().iterator();
                            while (colValues.hasNext()) {
                                String colName = (String)colValues.next();
                                if (mon.has(colName)) {
                                    map.put(colName, mon.getString(colName));
                                }
                            }
                        }
                        ArrayList<HashMap<String, String>> monitorsdetail = null;
                        if (allmonitorsdetail.containsKey(mon.getString("TYPE").toLowerCase())) {
                            monitorsdetail = (ArrayList)allmonitorsdetail.get(mon.getString("TYPE").toLowerCase());
                        } else {
                            monitorsdetail = new ArrayList();
                            allmonitorsdetail.put(mon.getString("TYPE").toLowerCase(), monitorsdetail);
                        }
                        monitorsdetail.add(map);
                    }
                }
            }
        }
        return allmonitorsdetail;
    }

    public ArrayList<HashMap<String, String>> getManagedServerList() throws Exception {
        AMLog.debug("AAMRestRequestHandler::getManagedServerList()");
        ArrayList<HashMap<String, String>> monitorsdetail = new ArrayList();
        String urlString = list_mas_url;
        urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
        urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
        String response = (String)sendRequestAndGetResponse(urlString);
        if (response != null) {
            JSONObject jsObj = null;
            try {
                jsObj = new JSONObject(response);
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
            if (jsObj != null) {
                JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
                int responseCode = jsObj.getInt("response-code");
                AMLog.debug("AAMRestRequestHandler::getManagedServerList() RESPONSE CODE :" + responseCode);
                if (responseCode == 4000) {
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject mon = jarray.getJSONObject(j);
                        Iterator itr = mon.keys();
                        HashMap<String, String> map = new HashMap<String, String>();
                        while (itr.hasNext()) {
                            String key = (String)itr.next();
                            String value = mon.getString(key);
                            map.put(key, value);
                        }
                        monitorsdetail.add(map);
                    }
                }
            }
        }
        return monitorsdetail;
    }

    /**
     * It adds monitor using the monitorInfo . It first associates the managed server index to the monitorInfo and checks
     * if the managed server is available then only it continues the add monitor operation.
     */
    public int addMonitor(HashMap<String, String> monitorInfo, ArrayList<HashMap<String, String>> listOfMas) throws Exception {
        AMLog.debug("AAMRestRequestHandler::addMonitor() monitorInfo:" + maskInfoSecrets(monitorInfo));
        AMLog.logDiscovery("Adding Monitor with Info :"+maskInfoSecrets(monitorInfo) );
        int resourceId = -1;
        String monitorType = monitorInfo.get("MonitorType");
        HashMap map = new HashMap();
        map.put("type", monitorType);
        map.put("os", monitorInfo.get("OperatingSystem"));
        map.put("host", monitorInfo.get("HostName"));
        map.put("port", monitorInfo.get("Port"));
        map.put("url", monitorInfo.get("URLAddress"));
        ArrayList<String> chkOut = DBUtil.getResourceidanddspNameForIP(map);
        String resId = null;
        if (!chkOut.isEmpty()) {
          resId = chkOut.get(0);
        }
        if (resId != null) {
            int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resId));
            monitorInfo.put("ManagedServerID", String.valueOf(masId));
        }
        Properties masProp = EnterpriseUtil.getManagedServerProperties(monitorInfo, listOfMas);
        if (masProp.isEmpty()) {
            AMLog.logDiscovery("AAMRestRequestHandler::addMonitor() No Managed Server information available to add the monitor.");
            return resourceId;
        }
        String masAddress = masProp.getProperty("MAS_HOST");
        int masPort = Integer.parseInt(masProp.getProperty("MAS_PORT", "8443"));
        String apiKey = masProp.getProperty("MAS_APIKEY");
        if (apiKey == null || apiKey.equals("")) {
            AMLog.logDiscovery("AAMRestRequestHandler::addMonitor() No Admin APIKey:" + apiKey + " is available for the managed server:" + masAddress);
            return resourceId;
        }
        String displayName = monitorInfo.get("DisplayName");
        String pollInterval = monitorInfo.get("PollInterval");
        String timeOut = monitorInfo.get("TimeoutInSeconds");
        String addMonitorUrl = String.format("https://%s:%d/AppManager/xml/AddMonitor?", new Object[]{Util.getLiteralAddress(masAddress),masPort});
        StringBuffer parameterBuffer = new StringBuffer();
        appendParameter(parameterBuffer, "apikey", apiKey);
        appendParameter(parameterBuffer, "displayname", displayName);
        appendParameter(parameterBuffer, "pollInterval", pollInterval);
        if (monitorType.equals("Servers")) {
            String host = monitorInfo.get("HostName");
            String userName = monitorInfo.get("UserName");
            String password = monitorInfo.get("Password");
            String os = monitorInfo.get("OperatingSystem");
            String mode = monitorInfo.get("ModeofMonitoring");
            String prompt = monitorInfo.get("TelnetSSHCommandPrompt");
            String subnet = monitorInfo.get("SubNetMask");
            String snmpCommunity = monitorInfo.get("SNMPCommunityString");
            String privateKey = monitorInfo.get("SSHPublicKey");
            String privateKeyAlgorithm = monitorInfo.get("SSHKeyAlgorithm");
            String passphrase = monitorInfo.get("passphrase");
            String credentialID = monitorInfo.get("CredentialId");
            String port = monitorInfo.get("Port");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "type", "servers");
            appendParameter(parameterBuffer, "username", userName);
            appendParameter(parameterBuffer, "password", password);
            appendParameter(parameterBuffer, "os", os);
            appendParameter(parameterBuffer, "subnet", subnet);
            appendParameter(parameterBuffer, "snmpCommunityString", snmpCommunity);
            if (!os.equals("AS400")) {
                appendParameter(parameterBuffer, "mode", mode);
                appendParameter(parameterBuffer, "snmptelnetport", port);
                appendParameter(parameterBuffer, "prompt", prompt);
            }
            if ((privateKey != null) && (privateKeyAlgorithm != null) && (mode.equalsIgnoreCase("ssh"))) {
                StringBuffer privBuff = new StringBuffer();
                privBuff.append("-----BEGIN " + privateKeyAlgorithm + " PRIVATE KEY-----\n");
                privBuff.append(privateKey + "\n");
                privBuff.append("-----END " + privateKeyAlgorithm + " PRIVATE KEY-----");
                appendParameter(parameterBuffer, "sshPKAuth", "on");
                appendParameter(parameterBuffer, "description", privBuff.toString());
                appendParameter(parameterBuffer, "passphrase", passphrase);
            }
            appendParameter(parameterBuffer, "timeout", timeOut);
            appendParameter(parameterBuffer, "credentialID", credentialID);
        } else if (monitorType.equals("UrlMonitor")) {
            String urlAddress = monitorInfo.get("URLAddress");
            String method = monitorInfo.get("FormSubmissionMethod");
            if ((method == null) || (!method.equalsIgnoreCase("get") && !method.equalsIgnoreCase("post"))) {
                method = "";
            } else {
                method = method.equalsIgnoreCase("get") ? "G" : "P";
            }
            String checkForContent = monitorInfo.get("CheckForContent");
            String httpCondition = monitorInfo.get("HttpCondition");
            String httpValue = monitorInfo.get("HttpValue");
            if ((httpCondition == null) || (httpValue == null)) {
                httpCondition = "GT";
                httpValue = "200";
            }
            appendParameter(parameterBuffer, "url", urlAddress);
            appendParameter(parameterBuffer, "timeout", timeOut);
            appendParameter(parameterBuffer, "urlMethod", method);
            appendParameter(parameterBuffer, "httpCondition", httpCondition);
            appendParameter(parameterBuffer, "httpValue", httpValue);
            appendParameter(parameterBuffer, "checkForContent", checkForContent);
            appendParameter(parameterBuffer, "type", monitorType);
        } else if ((monitorType.equals("Java-Runtime")) || (monitorType.equals("JMX-Applications"))) {
            String host = monitorInfo.get("HostName");
            String port = monitorInfo.get("Port");
            String jndiurl = monitorInfo.get("JNDIURL");
            String jmxurl = monitorInfo.get("JMXURL");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "port", port);
            if (monitorType.equals("Java-Runtime")) {
                appendParameter(parameterBuffer, "type", "Java Runtime");
            } else if (monitorType.equals("JMX-Applications")) {
                appendParameter(parameterBuffer, "type", "JMX Applications");
            }
            appendParameter(parameterBuffer, "jndiurl", jndiurl);
            appendParameter(parameterBuffer, "jmxurl", jmxurl);
        } else if (monitorType.equals("Windows-Performance-Counters")) {
            String host = monitorInfo.get("HostName");
            String userName = monitorInfo.get("UserName");
            String password = monitorInfo.get("Password");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "type", "Windows Performance Counters");
            appendParameter(parameterBuffer, "username", userName);
            appendParameter(parameterBuffer, "password", password);
        } else if (monitorType.equals("JBOSS-server")) {
            String host = monitorInfo.get("HostName");
            String userName = monitorInfo.get("UserName");
            String password = monitorInfo.get("Password");
            String port = monitorInfo.get("Port");
            String version = monitorInfo.get("Version");
            String authEnabled = monitorInfo.get("AuthEnabled");
            String launchType = monitorInfo.get("LaunchType");
            String hostController = monitorInfo.get("HostController");
            String serverName = monitorInfo.get("ServerName");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "port", port);
            appendParameter(parameterBuffer, "type", "JBoss server");
            appendParameter(parameterBuffer, "version", version);
            appendParameter(parameterBuffer, "authEnabled", authEnabled);
            appendParameter(parameterBuffer, "username", userName);
            appendParameter(parameterBuffer, "password", password);
            appendParameter(parameterBuffer, "LaunchType", launchType);
            appendParameter(parameterBuffer, "HostController", hostController);
            appendParameter(parameterBuffer, "ServerName", serverName);
        } else if (monitorType.equals("ORACLE-APP-server")) {
            String host = monitorInfo.get("HostName");
            String port = monitorInfo.get("Port");
            String version = monitorInfo.get("Version");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "port", port);
            appendParameter(parameterBuffer, "type", "oracle application server");
            appendParameter(parameterBuffer, "version", version);
        } else if ((monitorType.equals("WEBLOGIC-server")) || (monitorType.equals("Tomcat-server"))) {
            String host = monitorInfo.get("HostName");
            String userName = monitorInfo.get("UserName");
            String password = monitorInfo.get("Password");
            String port = monitorInfo.get("Port");
            String version = monitorInfo.get("Version");
            appendParameter(parameterBuffer, "host", host);
            appendParameter(parameterBuffer, "port", port);
            if (monitorType.equals("WEBLOGIC-server")) {
                appendParameter(parameterBuffer, "type", "WEBLOGIC SERVER");
            } else if (monitorType.equals("Tomcat-server")) {
                appendParameter(parameterBuffer, "type", "tomcat server");
            }
            appendParameter(parameterBuffer, "version", version);
            appendParameter(parameterBuffer, "username", userName);
            appendParameter(parameterBuffer, "password", password);
        } else if (AMAttributesCache.wmiConfContainsKey(monitorType)) {
            Iterator itr = monitorInfo.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String)itr.next();
                String value = monitorInfo.get(key);
                if ((key.equals("DisplayName")) || (key.equals("PollInterval"))) {
                    continue;
                }
                appendParameter(parameterBuffer, key, value);
            }
        }
        addMonitorUrl = addMonitorUrl + parameterBuffer.toString();
        resourceId = addMonitor(addMonitorUrl);
        AMLog.debug("AAMRestRequestHandler::addMonitor() resourceId:" + resourceId);
        if (resourceId != -1) {
            String monitorGrp = monitorInfo.get("MonitorGroup");
            AMLog.debug("AAMRestRequestHandler::addMonitor() monitorGrp:" + monitorGrp + "\tmonitorType:" + monitorType);
            if (monitorGrp != null) {
                String type = monitorType;
                if (monitorType.equals("Servers")) {
                    type = monitorInfo.get("OperatingSystem");
                }
                associateToMonitorGroup(monitorGrp, type, resourceId);
            }
        }
        monitorInfo.put("ResourceId", String.valueOf(resourceId));
        AMLog.debug("AAMRestRequestHandler::addMonitor() resourceId:" + resourceId);
        return resourceId;
    }

    public void associateToMonitorGroup(String monitorGrp, String monitorType, int resourceId) {
        AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() monitorGrp:" + monitorGrp + "\tmonitorType:" + monitorType + "\tresourceId:" + resourceId);
        int haid = Integer.parseInt(Constants.getResourceID(monitorGrp));
        Vector vec = new Vector();
        vec.add(String.valueOf(resourceId));
        AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() haid:" + haid);
        if (haid == -1) {
            String description = "The resources used by " + monitorGrp;
            String owner = "";
            try {
                AMManagedObject ammo = MGUtil.createManagedApplication(monitorGrp, monitorGrp, description, owner, null, null, false, 1);
                haid = ammo.getRESOURCEID();
                AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() haid obtained after group creation:" + haid);
            } catch (Exception e) {
                AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() Error while creating monitor group", e);
            }
        }
        try {
            DBUtil.insertParentChildMapper(haid, resourceId);
            String healthId = AMAttributesCache.getHealthId(monitorType);
            String availabilityId = AMAttributesCache.getAvailabilityId(monitorType);
            AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() healthId:" + healthId + "\tavailabilityId:" + availabilityId);
            if ((healthId != null) && (availabilityId != null)) {
                long healthIdL = Long.parseLong(healthId);
                long availabilityIdL = Long.parseLong(availabilityId);
                ArrayList<String> rcamapper = new ArrayList();
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + haid + "," + "18,"
                        + resourceId + "," + healthIdL + ")");
                rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + haid + "," + "17,"
                        + resourceId + "," + availabilityIdL + ")");
                AMBatchStmtExecutor.executeBatch(rcamapper);
            }
        } catch (Exception e) {
            AMLog.debug("AAMRestRequestHandler::associateToMonitorGroup() Error while associating monitor with resourceid" + resourceId + " to monitor group with haid:" + haid, e);
        }
    }

    /**
     * It deletes the monitor from the admin server by sending the url "DeleteMonitor" ,with resourceId as parameter to "DELETE" the monitor
     */
    public void deleteMonitor(HashMap<String, String> monitorInfo) throws Exception {
        AMLog.logDiscovery("Deleting Monitor with monitorInfo:"+maskInfoSecrets(monitorInfo) );
        String resourceId = monitorInfo.get("ResourceId");
        if (resourceId != null) {
            String urlString = delete_monitor_url;
            urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
            urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
            urlString = urlString.replaceAll("\\$\\{RESOURCE_ID}", resourceId);
            String response = (String)sendRequestAndGetResponse(urlString);
            if (response != null) {
                JSONObject jsObj = null;
                try {
                    jsObj = new JSONObject(response);
                } catch (JSONException jse) {
                    AMLog.debug("AAMRestRequestHandler::deleteMonitor() Exception occured in parsing the Json string", jse);
                }
                if (jsObj != null) {
                    JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
                    JSONObject mon = jarray.getJSONObject(0);
                    int responseCode = jsObj.getInt("response-code");
                    String message = mon.getString("message");
                    AMLog.debug("AAMRestRequestHandler::deleteMonitor() Message:" + message + "\tResponse Code:" + responseCode);
                    AMLog.logDiscovery("Delete Monitor status :" +message );
                }
            }
        }
    }

    /**
     * It manages or un-manages the monitor in the admin server by sending the url "ManageMonitor" or "UnmanageMonitor " to pause or resume the monitoring as given in the "Maintenance"
     */
    public void manageUnmanageMonitor(HashMap<String, String> monitorInfo) throws Exception {
        AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() monitorInfo:" + maskInfoSecrets(monitorInfo));
        String urlString = null;
        String hostName = monitorInfo.get("HostName");
        String monitorType = monitorInfo.get("MonitorType");
        String resourceId = monitorInfo.get("ResourceId");
        int maintenanceType = -1;
        String maintenanceStr = monitorInfo.get("Maintenance");
        if (maintenanceStr.equalsIgnoreCase("start")) {
            maintenanceType = 0;
        } else if (maintenanceStr.equalsIgnoreCase("stop")) {
            maintenanceType = 1;
        } else {
            AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() Returning without any operation as there is value defined for Manage/UnManage");
            return;
        }

        AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() resourceId:" + resourceId);
        if ((resourceId != null) && (!resourceId.equals(""))) {
            Object response;
            if (maintenanceType == 1) {
                urlString = manage_monitor_url;
                urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
                urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
                urlString = urlString.replaceAll("\\$\\{RESOURCE_ID}", resourceId);
            } else if (maintenanceType == 0) {
                urlString = unmanage_monitor_url;
                urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
                urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
                urlString = urlString.replaceAll("\\$\\{RESOURCE_ID}", resourceId);
            }
            AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() urlString:" + maskUrlSecrets(urlString));
            if (urlString != null) {
                response = sendRequestAndGetResponse(urlString);
                if (response != null) {
                    // The json api answers with a string; an xml answer comes back as a Document
                    AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() Response: " + (response instanceof Document ? ((Document)response).asXML() : response));
                }
            }
        } else {
            ArrayList<HashMap<String, String>> monitorListContainingHost = getMonitorsDetailMatchingHost(hostName);
            AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() HostName:" + hostName + "\nmonitorListContainingHost:" + monitorListContainingHost);
            int size = monitorListContainingHost.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = monitorListContainingHost.get(i);
                String tmpResourceId = map.get("ResourceId");
                String tmpType = map.get("Type");
                AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() monitorType:" + monitorType + "\ttmpType:" + tmpType);
                if ((monitorType == null) || (monitorType.equals("")) || (monitorType.equals(tmpType))) {
                    if (maintenanceType == 1) {
                        urlString = manage_monitor_url;
                        urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
                        urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
                        urlString = urlString.replaceAll("\\$\\{RESOURCE_ID}", tmpResourceId);
                    } else if (maintenanceType == 0) {
                        urlString = unmanage_monitor_url;
                        urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
                        urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
                        urlString = urlString.replaceAll("\\$\\{RESOURCE_ID}", tmpResourceId);
                    }
                    AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() urlString:" + maskUrlSecrets(urlString));
                    if (urlString != null) {
                        String response = (String)sendRequestAndGetResponse(urlString);
                        if (response != null) {
                            JSONObject jsObj = null;
                            try {
                                jsObj = new JSONObject(response);
                            } catch (JSONException jse) {
                                AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() Exception occured in parsing the Json string", jse);
                            }
                            if (jsObj != null) {
                                JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
                                JSONObject mon = jarray.getJSONObject(0);
                                int responseCode = jsObj.getInt("response-code");
                                String message = mon.getString("message");
                                AMLog.debug("AAMRestRequestHandler::manageUnmanageMonitor() Message:" + message + "\tResponse Code:" + responseCode);
                                AMLog.logDiscovery("Maintenance Monitor status :" +message );
                            }
                        }
                    }
                }
            }
        }
    }

    private void appendParameter(StringBuffer buff, String key, String value) {
        buff.append("&" + key + "=" + (value != null ? URLEncoder.encode(value) : ""));
    }

    // Hides credential values of a request url before it is logged.
    private String maskUrlSecrets(String urlString) {
        return urlString == null ? null : urlString.replaceAll("(?i)(apikey|password|passphrase|description)=[^&]*", "$1=*****");
    }

    // Copy of the monitor info with credential values hidden, for logging.
    private HashMap<String, String> maskInfoSecrets(HashMap<String, String> monitorInfo) {
        if (monitorInfo == null) {
            return null;
        }
        HashMap<String, String> masked = new HashMap<String, String>(monitorInfo);
        for (String key : new String[]{"Password", "passphrase", "SSHPublicKey"}) {
            if (masked.containsKey(key)) {
                masked.put(key, "*****");
            }
        }
        return masked;
    }

    /**
     * It sends the "AddMonitor" request along with the parameters which is in the url string and gets the response and
     * returns the resourceId of the added monitor.
     */
    private int addMonitor(String urlString) throws Exception {
        AMLog.debug("AAMRestRequestHandler::addMonitor() urlString:" + maskUrlSecrets(urlString));
        int toRet = -1;
        Document doc = (Document)sendRequestAndGetResponse(urlString);
        if (doc != null) {
            Element rootNode = doc.getRootElement();
            Element responseNode = rootNode.element("result").element("response");
            String responseCode = responseNode.attributeValue("response-code");
            String resourceId = responseNode.attributeValue("resourceid");
            Element messageNode = responseNode.element("message");
            String message = messageNode.getText();
            AMLog.debug("AAMRestRequestHandler::addMonitor() responseCode:" + responseCode + "\tresourceId:" + resourceId);
            if ((responseCode != null) && ((responseCode.equals("4000")) || (responseCode.equals("4509"))) && (resourceId != null)) {
                toRet = Integer.parseInt(resourceId);
                if (responseCode.equals("4000")) {
                    int masIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceId));
                    HashMap<Integer, Integer> masMonitorCountMap = EnterpriseUtil.getMasMonitorCountMap();
                    if (masMonitorCountMap.get(masIndex) == null) {
                        masMonitorCountMap.put(masIndex, 1);
                    } else {
                        int count = masMonitorCountMap.get(masIndex).intValue();
                        count++;
                        masMonitorCountMap.put(masIndex, count);
                    }
                }
                AMLog.debug("AAMRestRequestHandler::addMonitor() Message :" + message);
            } else {
                AMLog.debug("AAMRestRequestHandler::addMonitor() Error Message :" + message);
            }
            AMLog.logDiscovery("Add Monitor status :"+message );
        }
        AMLog.debug("AAMRestRequestHandler::addMonitor() toRet:" + toRet);
        return toRet;
    }

    public Object sendRequestAndGetResponse(String urlString) throws Exception {
        return sendRequestAndGetResponse(urlString, "POST");
    }

    public Object sendRequestAndGetResponse(String urlString, String method) throws Exception {
        URLConnection connection = null;
        InputStream inpStream = null;
        Object toRet = null;
        try {
            URL url = new URL(urlString);
            connection = url.openConnection();
            ((HttpURLConnection)connection).setRequestMethod(method);
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            ((HttpURLConnection)connection).setInstanceFollowRedirects(true);
            connection.connect();
            int responseCode = ((HttpURLConnection)connection).getResponseCode();
            String contentType = ((HttpURLConnection)connection).getContentType();
            if (responseCode == 200) {
                if (contentType.indexOf("xml") != -1) {
                    SAXReader reader = new SAXReader(SecurityUtil.getSAXXMLReader());
                    reader.setXMLReaderClassName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
                    // The reader set above is a plain parser, so external entities and DTDs are switched off here
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    inpStream = connection.getInputStream();
                    toRet = reader.read(inpStream);
                } else {
                    StringBuilder responseStrBuilder = new StringBuilder();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String urlResponse;
                    while ((urlResponse = streamReader.readLine()) != null) {
                        responseStrBuilder.append(urlResponse);
                    }
                    toRet = responseStrBuilder.toString();
                }
            }
        } catch (Exception e) {
            AMLog.debug("AAMRestRequestHandler::sendRequestAndGetResponse() Exception occured for the url:" + maskUrlSecrets(urlString), e);
            throw e;
        } finally {
            if (inpStream != null) {
                try {
                    inpStream.close();
                } catch (Exception ex) {
                    AMLog.debug("AAMRestRequestHandler::sendRequestAndGetResponse() Exception occured in closing the stream", ex);
                }
            }
            if (connection != null) {
                try {
                    ((HttpURLConnection)connection).disconnect();
                } catch (Exception ex) {
                    AMLog.debug("AAMRestRequestHandler::sendRequestAndGetResponse() Exception occured in closing the conntection", ex);
                }
            }
        }
        return toRet;
    }

    /**
     * Lists the server monitors matching the given host along with their service monitors.
     */
    public ArrayList<HashMap<String, String>> getMonitorsDetailMatchingHost(String ip) throws Exception {
        AMLog.debug("AAMRestRequestHandler::getMonitorsDetailMatchingIP() ip:" + ip);
        ArrayList<HashMap<String, String>> monitorsdetail = new ArrayList();
        String urlString = list_server_url;
        urlString = urlString.replaceAll("\\$\\{APM_API_KEY}", adminAPIKey);
        urlString = urlString.replaceAll("\\$\\{APM_HOST_URL_PREFIX_INTERNAL}", adminUrl);
        urlString = urlString.replaceAll("\\$\\{IP}", ip);
        String response = (String)sendRequestAndGetResponse(urlString, "GET");
        if (response != null) {
            JSONObject jsObj = null;
            try {
                jsObj = new JSONObject(response);
            } catch (JSONException jse) {
                throw jse;
            }
            if (jsObj != null) {
                JSONArray jarray = jsObj.getJSONObject("response").getJSONArray("result");
                int responseCode = jsObj.getInt("response-code");
                AMLog.debug("AAMRestRequestHandler::getMonitorList() RESPONSE CODE :" + responseCode);
                if (responseCode == 4000) {
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject serverObj = jarray.getJSONObject(j);
                        HashMap<String, String> map = new HashMap();
                        map.put("ResourceId", serverObj.getString("RESOURCEID"));
                        map.put("Type", serverObj.getString("TYPE"));
                        monitorsdetail.add(map);
                        try {
                            JSONArray serviceArr = serverObj.getJSONArray("Service");
                            for (int i = 0; i < serviceArr.length(); i++) {
                                JSONObject serviceObj = serviceArr.getJSONObject(i);
                                HashMap<String, String> map1 = new HashMap();
                                map1.put("ResourceId", serviceObj.getString("RESOURCEID"));
                                map1.put("Type", serviceObj.getString("TYPE"));
                                monitorsdetail.add(map1);
                            }
                        } catch (JSONException jse) {
                            AMLog.debug("AAMRestRequestHandler::getMonitorsDetailMatchingIP() No Services available.", jse);
                        }
                    }
                }
            }
        }
        return monitorsdetail;
    }

    public boolean checkWebServerConnection() {
        boolean toRet = false;
        String servlet = adminUrl + "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet";
        Object obj = null;
        try {
            obj = sendRequestAndGetResponse(servlet, "GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toRet = obj != null;

        return toRet;
    }
}
