/*
 * Adds a new monitor on one of the distributed managed servers and reports the outcome as a map of
 * status values. Both public entry points first build a list of candidate servers from a group
 * name, an explicit server id, or all servers. They sort that list by load and let EnterpriseUtil
 * pick the target. addMonitorInMas forwards the raw request to the target's REST endpoint and
 * reads a JSON reply. addMonitor renames UI fields into the target's AddMonitor query parameters,
 * can upload a client certificate first, and parses an XML reply through
 * sendRequestAndGetResponse. After a successful add, both update the shared per-server monitor
 * count map, write an audit entry, and attach the new resource to each requested monitor group
 * with thresholds and templates applied.
 */
package com.calvodex.appmanager.server.framework;

import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.comm.Constants;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.Util;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.htmlparser.util.Translate;
import org.json.JSONObject;

/**
 * Holds only static helpers and static lookup data, so every method can be called without an
 * instance.
 */
public class AAMMonitorAdder {
    /**
     * Maps the query monitor's UI field labels to the parameter names the managed server expects.
     * It is read only in addMonitor when the type is QueryMonitor. Labels missing from this map
     * fall through to the generic branch and are sent under their own names.
     */
    private static HashMap<String,String> queryMonitorTypeRestAPIParams = new HashMap<String,String>();

    /**
     * Relative REST path on the managed server that addMonitorInMas sends its request to.
     */
    private static final String ADD_MONITOR_API = "/api/v3/monitors";
    /**
     * Request property which, when "true" on a UrlMonitor, makes getAddMonitorRequestTimeout
     * derive a read timeout from the monitor's own timeout.
     */
    private static final String URL_CHECK_IN_PROBE_PARAM = "checkConnectivityInProbe";
    /**
     * Extra allowance added to the capped URL monitor timeout, so the read wait outlasts the
     * connectivity check done on the managed server.
     */
    private static final int URL_AVAILABILITY_CHECK_MARGIN =30;

    static{
        queryMonitorTypeRestAPIParams.put("HostName","host");
        queryMonitorTypeRestAPIParams.put("Port","port");
        queryMonitorTypeRestAPIParams.put("Username","username");
        queryMonitorTypeRestAPIParams.put("Password","password");
        queryMonitorTypeRestAPIParams.put("Database","databasetype");
        queryMonitorTypeRestAPIParams.put("Database Name","databasename");
        queryMonitorTypeRestAPIParams.put("Show Query Output","showqueryoutput");
        queryMonitorTypeRestAPIParams.put("Queries","queries");
    }

    /**
     * REST-style addition. The result map carries either code, message and an HTTP status under
     * responsecode, or masresponse, the managed server's status code and its raw body under
     * response. Expected failures such as a duplicate, a bad group, no server or all servers
     * loaded are returned as entries, not thrown. A malformed reply can still throw.
     */
    public static HashMap<String, Object> addMonitorInMas(Properties monitorInfo) throws Exception{

        HashMap<String, Object> toRet = new HashMap<String, Object>();
        String monitorType = monitorInfo.getProperty("monitorType");
        // Removing the flag before requestParams is copied below keeps it out of the request
        // forwarded to the managed server. When the property is absent, Boolean.valueOf(null)
        // gives false.
        boolean fromRESTAPI=Boolean.valueOf(((String) monitorInfo.remove("fromRESTAPI")));

        // A duplicate stops here with 409. The existing resource id is then read from monitorInfo
        // under EXISTING-RESID.
        boolean monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(monitorInfo, monitorType, fromRESTAPI);
        if (monitorAlreadyExists) {
            String existingResid = monitorInfo.getProperty("EXISTING-RESID");
            String mServerName = EnterpriseUtil.getManagedServerNameWithPort(existingResid);
            // A blank server name gives the generic "exists" text. Otherwise the message names the
            // server, HTML-encoded because the text may be shown in a page.
            String message = mServerName.trim().equals("") ? FormatUtil.getString("am.webclient.script.monitorexists") : FormatUtil.getString("am.webclient.script.monitorexists.in.MAS", new String[]{AMSecurityUtil.encodeHTML(mServerName)});
            toRet.put("message", message);
            toRet.put("code", "MONITOR_ALREADY_EXISTS");
            toRet.put("responsecode", HttpServletResponse.SC_CONFLICT);
            return toRet;
        }

        // Snapshot of the request taken before the haid-to-groupID rewrite further down. The
        // forwarded request therefore keeps the original haid, while group assignment later reads
        // groupID from monitorInfo. Every key and value must be a String, or the cast throws.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        for(Map.Entry<Object, Object> entry : monitorInfo.entrySet()) {
            requestParams.put((String)entry.getKey(),(String)entry.getValue());
        }

        // The incoming masSelectType is discarded and rederived: a group name wins over a selected
        // server, and "-" or blank means unset. For example, masGroupName "-" with selectedServer
        // "3" gives "2"; with both unset the result is "0", meaning all servers.
        String masSelectType = monitorInfo.getProperty("masSelectType");
        String masGroupName = monitorInfo.getProperty("masGroupName");
        String managedServerID = monitorInfo.getProperty("selectedServer");
        if(masGroupName != null && !masGroupName.equals("-") && !masGroupName.trim().equals("")) {
            masSelectType = "1";
        }else if (managedServerID != null && !managedServerID.equals("-") && !managedServerID.trim().equals("")) {
            masSelectType = "2";
        } else{
            masSelectType = "0";
        }
        List listOfMas = null;
        HashMap<String, String> additionProps = new HashMap<>();
        // Types 0 and 1 choose among many servers. DBUtil may name a preferred server for this
        // type, os, host and port, and -1 means no preference, so selection is left to load.
        if (masSelectType.equals("0") || masSelectType.equals("1")) {
            if (masSelectType.equals("0")) {
                listOfMas = CommDBUtil.getDistributedServers(-1);
            } else {
                // Only REST callers get an explicit group-existence check, answered with 400
                // INVALID_MAS_GROUP.
                if(fromRESTAPI && !EnterpriseUtil.checkMASGroupExists(masGroupName)){
                        toRet.put("code", "INVALID_MAS_GROUP");
                        toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.invalid.masgroup.text"));
                        toRet.put("responsecode", HttpServletResponse.SC_BAD_REQUEST);
                        return toRet;
                }
                    listOfMas = EnterpriseUtil.getManagedServersDetailsByGroup(masGroupName);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("type",monitorType);
            map.put("os",monitorInfo.getProperty("os"));
            map.put("host",monitorInfo.getProperty("host"));
            map.put("port",monitorInfo.getProperty("port"));
            int masId = DBUtil.getMASIdtoAddServiceMonitor(map);
            if (masId != -1) {
                additionProps.put("ManagedServerID", String.valueOf(masId));
            }
        } else {
            // The chosen id is scaled by Constants.RANGE for the lookup, the same scaling used for
            // serverid below. The unscaled id is pinned as the ManagedServerID preference.
            listOfMas = CommDBUtil.getDistributedServers(Integer.parseInt(managedServerID) * Constants.RANGE, true);
            additionProps.put("ManagedServerID", managedServerID);
        }
        // No candidate servers at all is reported as 403 NO_MAS_AVAILABLE before any sorting or
        // cache setup.
        if(listOfMas==null || listOfMas.isEmpty()){
            toRet.put("code", "NO_MAS_AVAILABLE");
            toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.no.mas.available.text"));
            toRet.put("responsecode", HttpServletResponse.SC_FORBIDDEN);
            return toRet;
        }

        // sort the mas based on load factor.
        Collections.sort(listOfMas, new LoadFactorComparator());
        //initialize the managed server object map cache
        //managed Server Name - Managed server object map
        EnterpriseUtil.initializeMonitorCountCache(listOfMas);
        //get the managed server properties
        Properties targetMASDetails = EnterpriseUtil.getManagedServerProperties(additionProps, listOfMas);
        // Read before the host check so the audit message below can name the target server.
        String managedServerDispName = targetMASDetails.getProperty("MAS_DISPLAYNAME");
        // When the chosen properties lack a host or SSL port, this is treated as every candidate
        // being at capacity, and the method returns 403 ALL_MAS_LOADED.
        if (targetMASDetails.getProperty("MAS_HOST") == null || targetMASDetails.getProperty("MAS_SSLPORT") == null) {
            toRet.put("code", "ALL_MAS_LOADED");
            toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.all.mas.loaded.text"));
            toRet.put("responsecode", HttpServletResponse.SC_FORBIDDEN);
            return toRet;
        }

        //For monitor groups
        String multiVal = monitorInfo.getProperty("haid");
        // Turns haid into addToGroup/groupID with quotes stripped; for example haid "\"10,12\""
        // becomes groupID "10,12". Only monitorInfo changes here, not the already copied
        // requestParams.
        if (multiVal != null && multiVal.length() > 0) {
            monitorInfo.remove("haid");
            monitorInfo.remove("MonitorGroupID");
            monitorInfo.put("addToGroup", "true");
            monitorInfo.put("groupID", multiVal.replaceAll("\"", ""));
        }
        // The target's MAS_ID scaled by Constants.RANGE is the server key passed to the
        // synchronous call together with the REST path and the copied parameters.
        int serverid = (Integer.parseInt(targetMASDetails.getProperty("MAS_ID")) * Constants.RANGE);
       HashMap<String,Object> apiresponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.valueOf(serverid),ADD_MONITOR_API, requestParams,60);
        // Both the status and the body must be present to count as a reply. Anything else becomes
        // 500 MONITOR_ADDITION_FAILED.
        if(apiresponse.containsKey("responsecode") && apiresponse.containsKey("htmlresponse")){
            toRet.put("masresponse","true");
            // The status arrives as a String; a non-numeric value throws out of the method.
            int responsecode = Integer.parseInt((String)apiresponse.get("responsecode"));
            String content = (String)apiresponse.get("htmlresponse");
            // Only 201 Created triggers count, audit, group and tracker updates. Other statuses
            // are still passed back with the raw body below.
            if(HttpServletResponse.SC_CREATED == responsecode){
                JSONObject obj = new JSONObject(content);
                // The new resource id is taken from the first element of the reply's data array
                // and must be an Integer for the cast to work.
                JSONObject data = (JSONObject) obj.getJSONArray("data").get(0);
                int resId = (int) ((Integer) data.get("resourceid"));
                // The count for the server owning this resource id is updated in place on the map
                // EnterpriseUtil hands out: the first monitor stores 1, later ones add one. This
                // keeps the cached per-server counts in step with the addition.
                int masIndex = EnterpriseUtil.getManagedServerIndex(resId);
                HashMap<Integer, Integer> masMonitorCountMap = EnterpriseUtil.getMasMonitorCountMap();
                if (masMonitorCountMap.get(masIndex) == null) {
                    masMonitorCountMap.put(masIndex, 1);
                } else {
                    int count = masMonitorCountMap.get(masIndex);
                    count++;
                    masMonitorCountMap.put(masIndex, count);
                }

                //Add into the Audit Trail
                try {
                    // Audit failures are printed and swallowed so they cannot undo a monitor the
                    // managed server already created.
                    AuditUtil audit = new AuditUtil();
                    String addMonAuditMessage="am.auditlog.operation.addmonitor.admin_to_probe.desc";
                    String[] params = {managedServerDispName, monitorInfo.getProperty("displayname") + " (" + monitorType + ", " + resId + ")"};
                    // REST-originated additions use a separate audit message key; the parameters
                    // stay the same.
                    addMonAuditMessage=fromRESTAPI?"am.auditlog.operation.addmonitor.restapi.admin_to_probe.desc":addMonAuditMessage;
                    audit.addChangestoAudit(182, 0, addMonAuditMessage, params, System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Assign Monitor to the monitorGroup
                String groupsId = monitorInfo.getProperty("groupID");
                // An empty value or "-" means no group was requested.
                if (groupsId != null && groupsId.length() > 0 && !groupsId.equals("-")) {
                    String resourceType = monitorInfo.getProperty("monitorType");
                    // Recorded once per resource, before any of the group ids are processed.
                    ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resId);
                    StringTokenizer strTokens = new StringTokenizer(groupsId, ",");
                    // Each comma-separated id is handled on its own. A non-numeric id or a failure
                    // in any step is logged and skipped, and the loop goes on with the next id.
                    while (strTokens.hasMoreTokens()) {
                        String strId = strTokens.nextToken();
                        try {
                            int haid = Integer.parseInt(strId);
                            // Ids at or above Constants.RANGE are passed over without association.
                            if (haid < Constants.RANGE) {
                            EnterpriseUtil.associateToMonitorGroup(haid, resourceType, resId);
                            PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
                            HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
                            // Non-windows types found in the preconfigured map are replaced by
                            // their mapped name before thresholds are applied. The reassignment
                            // carries over to later ids in the loop.
                            if (!resourceType.toLowerCase().startsWith("windows")) {
                                if (preConfMap.containsKey(resourceType)) {
                                    resourceType = (String) preConfMap.get(resourceType);
                                }
                            }
                        // Thresholds predefined for this group, then any available attribute
                        // templates, are applied to the new resource.
                        AMPredefinedThresholdConfiguration.updateThreshold(resId, haid, resourceType);
                        AttributesDependencyUtil.applyAvailableTemplateForResource(-1, resId, resourceType, true);
                    } 
                        } catch (Exception ex) {
                            AMLog.debug("AAMMonitorAdded.addMonitorinMas(): Invalid monitor group id " + strId);
                        }
                    }
                }

                // Counted once per successful creation, after group handling.
                TrackerUtil.newMonitorAddSucceed();
            }
           
            // The managed server's status and body are returned for every reply, including non-201
            // ones.
            toRet.put("responsecode",responsecode);
            toRet.put("response",apiresponse.get("htmlresponse"));
            return toRet;


        }else{
            // Missing status or body in the synchronous reply is reported with a generic error
            // text.
            toRet.put("code", "MONITOR_ADDITION_FAILED");
            toRet.put("responsecode", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            toRet.put("message", FormatUtil.getString("webclient.tpi.slack.generr"));
            return toRet;
        }
    }
    /**
     * UI and REST addition through the managed server's AddMonitor endpoint. The result holds
     * addStatus and message, a response-code string, and after a reply also the resource id and
     * target server details. Setup failures before the request, including a non-numeric existing
     * id, end in the outer catch as response-code 4497 "Failed Adding Monitor".
     */
    public static HashMap<String, String> addMonitor(Properties monitorInfo) throws Exception {
        HashMap<String, String> toRet = new HashMap<String, String>();
        try {
            List listOfMas = null;
            String managedServerId = null;
            String managedServerHost = null;
            String managedServerPort = null;
            String managedServerAPIKey = null;
            String managedServerDispName = null;
            // Same derivation as in addMonitorInMas: a usable group name gives "1", else a usable
            // selected server gives "2", else "0".
            String masSelectType = monitorInfo.getProperty("masSelectType");
            String masGroupName = monitorInfo.getProperty("masGroupName");
            String managedServerID = monitorInfo.getProperty("selectedServer");
            if(masGroupName != null && !masGroupName.equals("-") && !masGroupName.trim().equals("")) {
                masSelectType = "1";
            }else if (managedServerID != null && !managedServerID.equals("-") && !managedServerID.trim().equals("")) {
                masSelectType = "2";
            } else{
                masSelectType = "0";
            }
            String monitorType = monitorInfo.getProperty("monitorType");

            String fileUploadStatus = null;
			HashMap<String,String> additionProps = new HashMap<>();
			// A "true" DuplicationCheckDone skips the duplicate check entirely. fromRESTAPI is
			// only read here, not removed, so the REST path below forwards it with everything
			// else.
			boolean duplicateChkDone=monitorInfo.getProperty("DuplicationCheckDone")!=null && monitorInfo.getProperty("DuplicationCheckDone").equals("true");
            boolean fromRESTAPI=monitorInfo.getProperty("fromRESTAPI") !=null ?Boolean.valueOf(monitorInfo.getProperty("fromRESTAPI")):false;
			boolean monitorAlreadyExists = !duplicateChkDone? NewMonitorUtil.checkIfMonitorAlreadyExists(monitorInfo, monitorType, fromRESTAPI):false;
			if(monitorAlreadyExists){
				String existingResid = monitorInfo.getProperty("EXISTING-RESID"); 
				String mServerName = EnterpriseUtil.getManagedServerNameWithPort(existingResid);
				toRet.put("addStatus", "false");
		// Both branches append a link to the existing resource. Long.parseLong rejects a
		// non-numeric id, and the outer catch then reports 4497.
		if(mServerName.trim().equals("")){
			String message=FormatUtil.getString("am.webclient.script.monitorexists");
			String url="/showresource.do?resourceid="+Long.parseLong(existingResid)+"&method=showResourceForResourceID";
			url="<br>"+FormatUtil.getString("am.webclient.monitorgroupdetails.doyouwanttoview.text",new String[]{url});
			message+=url;
				toRet.put("message",message);
		}else{
				String message=FormatUtil.getString("am.webclient.script.monitorexists.in.MAS", new String[]{AMSecurityUtil.encodeHTML(mServerName)});
			String url="/showresource.do?resourceid="+Long.parseLong(existingResid)+"&method=showResourceForResourceID";
					url="<br>"+FormatUtil.getString("am.webclient.monitorgroupdetails.doyouwanttoview.text", new String[]{url});
			message+=url;
				toRet.put("message",message);
		}
		    toRet.put("managedServerDispName", mServerName);
			toRet.put("existingResid", AMSecurityUtil.parseLongtoStr(existingResid));
			// The same code, 4497, is used by the outer catch for unexpected failures.
			toRet.put("response-code","4497");
			return toRet;
		}
			
			      if (masSelectType.equals("0") || masSelectType.equals("1")) {
                boolean usingLoadFactorAcrossAllMas = masSelectType.equals("0");
                if (usingLoadFactorAcrossAllMas) {
                    listOfMas = CommDBUtil.getDistributedServers(-1);
                } else {
                    if(masGroupName == null || masGroupName.equals("-")){
                        toRet.put("addStatus", "false");
                        toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.invalid.masgroup.text"));
                        toRet.put("response-code","4498");
                        return toRet;
                     }else{
                    	 // REST callers naming an unknown group get 4498 before any server list is
                    	 // read.
                    	 if(fromRESTAPI && !EnterpriseUtil.checkMASGroupExists(masGroupName)){
                    	        toRet.put("addStatus", "false");
                                toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.invalid.masgroup.text"));
                                toRet.put("response-code","4498");
                                return toRet;
                                
                    	 }
    				    listOfMas = EnterpriseUtil.getManagedServersDetailsByGroup(masGroupName);
                     	
                         
                     }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("type",monitorType);
                map.put("os",monitorInfo.getProperty("os"));
                map.put("host",monitorInfo.getProperty("host"));
                map.put("port",monitorInfo.getProperty("port"));
                AMLog.debug("AAMMonitorAdder::addMonitor():map::::"+map);
                // The same preference lookup as in addMonitorInMas; -1 leaves the choice to load
                // factor.
                int masId = DBUtil.getMASIdtoAddServiceMonitor(map);
                if (masId != -1) {
                    additionProps.put("ManagedServerID", String.valueOf(masId));
                }
            } else {
                // The selected id is scaled by Constants.RANGE for the lookup and kept unscaled as
                // the pinned preference.
                listOfMas = CommDBUtil.getDistributedServers(Integer.parseInt(managedServerID) * Constants.RANGE, true);
                additionProps.put("ManagedServerID", managedServerID);
            }
            // Response codes 4499 and 4500 below mirror NO_MAS_AVAILABLE and ALL_MAS_LOADED in
            // addMonitorInMas.
            if(listOfMas==null || listOfMas.isEmpty()){
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.no.mas.available.text"));
                toRet.put("response-code","4499");
                return toRet;
            }

            // sort the mas based on load factor.
            Collections.sort(listOfMas, new LoadFactorComparator());
            //initialize the managed server object map cache
            //managed Server Name - Managed server object map
            EnterpriseUtil.initializeMonitorCountCache(listOfMas);
            //get the managed server properties
            Properties targetMASDetails = EnterpriseUtil.getManagedServerProperties(additionProps, listOfMas);
            // These values feed the certificate upload, the AddMonitor URL, the API key parameter,
            // the error messages and the returned map.
            managedServerId = targetMASDetails.getProperty("MAS_ID");
            managedServerHost = targetMASDetails.getProperty("MAS_HOST");
            managedServerPort = targetMASDetails.getProperty("MAS_SSLPORT");
            managedServerAPIKey = targetMASDetails.getProperty("MAS_APIKEY");
            managedServerDispName = targetMASDetails.getProperty("MAS_DISPLAYNAME");
            // A missing host or SSL port means no candidate could take the monitor.
            if (managedServerHost == null || managedServerPort == null) {
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.all.mas.loaded.text"));
                toRet.put("response-code","4500");
                return toRet;
            }

            // For a URL monitor with client certificates on, the named file is uploaded to the
            // target server before the add. Its status text is appended to the final message.
            // Upload errors are logged and swallowed, so the add goes ahead without the file.
            if ("UrlMonitor".equals(monitorType)) {
                String clientCertEnabled = monitorInfo.getProperty("clientCertEnabled");
                try {
                    boolean isClientCertEnabled = false;
                    if (clientCertEnabled != null && !"".equals(clientCertEnabled)) {
                        isClientCertEnabled = Boolean.parseBoolean(clientCertEnabled);
                    }
                    if (isClientCertEnabled) {
                        String formFileName = monitorInfo.getProperty("formFileName");
                        if (formFileName != null && !"".equals(formFileName)) {
                            fileUploadStatus = FileUtil.uploadFile(managedServerHost, managedServerPort, managedServerAPIKey,
                                    resolveClientCertificateFile(formFileName));
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("AAMMonitorAdder : addMonitor() | Exception inside fileupload part | Managed server host=" + managedServerHost + " | clientCertEnabled=" + clientCertEnabled + " | Exception=" + e.getMessage());
                    e.printStackTrace();
                }
            }

            //add monitor using URL
            String displayNameForAudit=monitorInfo.getProperty("displayname");
            // The host is passed through Util.getLiteralAddress before formatting. The trailing
            // "?" ends the base URL that the query parameters follow.
            String addMonitorUrl = String.format("https://%s:%s/AppManager/xml/AddMonitor?",Util.getLiteralAddress(managedServerHost), managedServerPort);
            // The outgoing parameters are built here; only appendParameter and a few direct puts
            // write to it.
            Properties paramsProbs = new Properties();
            // UI requests are translated key by key into the managed server's parameter names.
            // REST requests are copied unchanged in the else branch.
            if(!fromRESTAPI){
            Enumeration enu = monitorInfo.keys();
            while (enu.hasMoreElements()) {
                String key = (String) enu.nextElement();
                String value = monitorInfo.getProperty(key);
                // Per-type renames. appendParameter never overwrites an existing key, so the first
                // value stored under a name wins. For example, SAP:00's port is sent as
                // systemnumber.
                if (monitorType.equals("SAP:00") && key.equals("port")) {
                    appendParameter(paramsProbs, "systemnumber",  value);
                } else if (monitorType.equals("ORACLEAS:7200") && key.equals("version")) {
                    // Only version codes 3 and 2 are translated to release strings; any other
                    // value is dropped for this type.
                    if (value.equals("3")) {
                        appendParameter(paramsProbs, "version",  "10.1.3");
                    }else if(value.equals("2")){ 
                    	appendParameter(paramsProbs, "version",  "10.1.2");
                    }
                } else if (monitorType.equals("WLI:7001") & key.equals("version")) {
                    // WLS_8_1 is shortened to 8.1; other values pass through unchanged.
                    if (value.equals("WLS_8_1")) {
                        appendParameter(paramsProbs, "version",  "8.1");
                    } else {
                        appendParameter(paramsProbs, "version",  value);
                    }
                } else if (monitorType.equals("UrlMonitor")) {
                    // URL monitor keys are matched ignoring case and renamed to the managed
                    // server's spelling. Keys not listed are sent under their own names.
                    if (key.equalsIgnoreCase("httpcondition")) {
                        appendParameter(paramsProbs, "httpCondition",  value);
                    } else if (key.equalsIgnoreCase("httpvalue")) {
                        appendParameter(paramsProbs, "httpValue",  value);
                    } else if (key.equalsIgnoreCase("method")) {
                        appendParameter(paramsProbs, "urlMethod",  value);
                    } else if (key.equalsIgnoreCase("requestparams")) {
                        appendParameter(paramsProbs, "requestParams",  value);
                    } else if (key.equalsIgnoreCase("caseSensitive")) {
                        appendParameter(paramsProbs, "casesensitive",  value);
                    } else if (key.equalsIgnoreCase("regEx")) {
                        appendParameter(paramsProbs, "regex",  value);
                    } else if (key.equalsIgnoreCase("UserAgent")) {
                        // Strips one pair of surrounding quotes, so "\"abc\"" is sent as abc.
                        if(value != null && !value.isEmpty() && value.indexOf("\"") == 0 && value.lastIndexOf("\"") == (value.length() - 1)) {
                            value = value.substring(1, value.length() - 1);
                        }
                        appendParameter(paramsProbs, "userAgent",  value);
                    } else if (key.equalsIgnoreCase("CredentialID") || key.equalsIgnoreCase("credManagerVal")) {
                        // An empty id or -1 means no stored credential, so no credentialID is
                        // sent.
                        if (StringUtils.isNotEmpty(value) && !"-1".equalsIgnoreCase(value)) {
                            appendParameter(paramsProbs, "credentialID",  value);
                        }
                    } else if (key.equalsIgnoreCase("CredentialType")) {
                        // A blank credential type defaults to manual, and a blank SAML id below
                        // defaults to -1.
                        if (value == null || value.trim().isEmpty()) {
                            value = "manual";
                        }
                        appendParameter(paramsProbs, "credType",  value);
                    } else if (key.equalsIgnoreCase("Saml adfs authentication ID")) {
                        if (value == null || value.trim().isEmpty()) {
                            value = "-1";
                        }
                        appendParameter(paramsProbs, "samlconfig",  value);
                    } else if (key.equalsIgnoreCase("PayLoad")) {
                        appendParameter(paramsProbs, "payload",  value);
                    } else if (key.equalsIgnoreCase("ErrorIfMatch")) {
                        appendParameter(paramsProbs, "errorIfMatch",  value);
                    } else if(key.equalsIgnoreCase("userid")){
                        // Stored with put, so it replaces any earlier userName and skips the space
                        // encoding.
                        paramsProbs.put("userName",value);
                    } else {
                        appendParameter(paramsProbs, key,  value);
                    }
                } else if (monitorType.equals("QueryMonitor") && queryMonitorTypeRestAPIParams.get(key)!=null) {
					// Queries is stored raw with put, keeping any spaces unencoded. The other
					// mapped labels go through appendParameter.
					if(key.equals("Queries")){
						paramsProbs.put(queryMonitorTypeRestAPIParams.get(key), value);
					}else{
                    appendParameter(paramsProbs, queryMonitorTypeRestAPIParams.get(key),value);
					}
                } else if (monitorType.equals("SAP-CCMS") && key.equals("systemNumber")) {
                    appendParameter(paramsProbs, "systemnumber",  value);
                } else if (monitorType.equals("vCenter")) {
                	// vCenter host and port keys become host and port. isHostDCViaVC "on" becomes
                	// "true"; any other value for it falls to the else branch unchanged.
                	if(key.equalsIgnoreCase("vcHost")){
                		appendParameter(paramsProbs, "host",  value);	
                	}else if(key.equalsIgnoreCase("vcPort")){
                		appendParameter(paramsProbs, "port",  value);
                	}else if(key.equalsIgnoreCase("isHostDCViaVC") && "on".equalsIgnoreCase(value)){
                		appendParameter(paramsProbs, "isHostDCViaVC",  "true");
                	}else{
                		appendParameter(paramsProbs, key,  value);
                	}
                }else if ("RHEV".equals(monitorType)) {
                	if("rhevHost".equalsIgnoreCase(key)){
                		appendParameter(paramsProbs, "host",  value);	
                	}else if("rhevPort".equalsIgnoreCase(key)){
                		appendParameter(paramsProbs, "port",  value);
                	}else{
                		appendParameter(paramsProbs, key,  value);
                	}
                }else if("OVM".equals(monitorType)){
                	if("ovmHost".equalsIgnoreCase(key)){
                		appendParameter(paramsProbs, "host",  value);	
                	}else if("ovmPort".equalsIgnoreCase(key)){
                		appendParameter(paramsProbs, "port",  value);
                	}else{
                		appendParameter(paramsProbs, key,  value);
                	}
                } else if(monitorType.equals("VMwareView")){
                    if(key.equalsIgnoreCase("vcHost")){
                        appendParameter(paramsProbs, "host",  value);
                    } else{
                        appendParameter(paramsProbs, key,  value);
                    }
                } else if("OpenShift".equals(monitorType) || "Kubernetes".equals(monitorType)){
                    // The cluster host becomes host and also fixes mode to SSH. OpenShift
                    // credential labels are renamed to OSUsername and OSPassword.
                    if("Cluster Host Name/IP Address".equalsIgnoreCase(key)){
                        appendParameter(paramsProbs, "host",  value);
                        appendParameter(paramsProbs, "mode",  "SSH");
                    } else if("OpenShift User Name".equalsIgnoreCase(key)){
                        appendParameter(paramsProbs, "OSUsername",  value);
                    } else if("OpenShift Password".equalsIgnoreCase(key)){
                        appendParameter(paramsProbs, "OSPassword",  value);
                    }else{
                        appendParameter(paramsProbs, key,  value);
                    }
                }else if ("WebsiteDefacementMonitor".equals(monitorType)) {
                    // childNodesForWDM is stored raw. AutoOverwrite becomes "false" when empty and
                    // is lowercased otherwise, so "TRUE" is sent as "true".
                    if ("childNodesForWDM".equals(key)) {
                        paramsProbs.put(key, value);
                    } else if ("AutoOverwrite".equals(key) && StringUtils.isEmpty(value)) {
                    	appendParameter(paramsProbs, key,  "false");
                    } else if ("AutoOverwrite".equals(key)) {
                        appendParameter(paramsProbs, key,  value.toLowerCase());
                    } else {
                        appendParameter(paramsProbs, key,  value);    	
                    }
                } else if ("RESTAPISequence".equals(monitorType)) {
                            // childAPIDetails is stored raw. The UI's type key is dropped because
                            // type is set from the REST type mapping after the loop.
                            if ("childAPIDetails".equals(key))
                            paramsProbs.put(key, value);
                            else if(!key.equals("type"))
                            appendParameter(paramsProbs, key,  value);
                } else if ("WebSocketMonitor".equals(monitorType)) {
                    // payLoad is stored raw. Other keys, except type, go through appendParameter.
                    if ("payLoad".equals(key)) {
                        paramsProbs.put(key, value);
                    } else if (!key.equals("type")) {
                        appendParameter(paramsProbs, key, value);
                    }
                }else {
                    // Default for all other types: every key except type is sent under its own
                    // name.
                    if(!key.equals("type")) {
                        appendParameter(paramsProbs, key,  value);
                    }
                }
                // Runs after the branches above, so an SNMP:161 port is sent both as snmpPort and
                // as port.
                if (monitorType.equals("SNMP:161")) {
                    if (key.equals("snmpPort")) {
                        appendParameter(paramsProbs, "port",  value);
                    }
                }
            }
            // The UI type is converted to the managed server's type name. It only takes effect
            // where type was not already stored, because appendParameter keeps existing keys.
            String monType = com.adventnet.appmanager.util.Constants.getRESTAPITypeFromMonTypeInUI(monitorType);
        	appendParameter(paramsProbs, "type",  monType);
          }else{
        	  // REST callers' properties are forwarded as given, including fromRESTAPI.
        	  paramsProbs.putAll(monitorInfo);
          }
            // Set with put after all copying, so this target's API key replaces any apikey in the
            // request.
            paramsProbs.put("apikey", managedServerAPIKey);
            //For monitor groups
            String multiVal = (String)paramsProbs.get("haid");
            if (multiVal != null && multiVal.length() > 0) {
                paramsProbs.remove("haid");
                paramsProbs.remove("MonitorGroupID");
                paramsProbs.put("addToGroup", "true");
                paramsProbs.put("groupID", multiVal.replaceAll("\"", ""));
            }
            try {
                // The timeout comes from getAddMonitorRequestTimeout, and -1 leaves the connection
                // default. A non-XML reply comes back as a String, the Document cast fails, and
                // the generic catch reports the unknown-error message.
                Document doc = (Document) sendRequestAndGetResponse(addMonitorUrl, paramsProbs,getAddMonitorRequestTimeout(monitorType, paramsProbs));
                int resId =-1;
                boolean isMonitorAdded =false;
                StringBuilder message = new StringBuilder();
                String responseCode = "";
                // A null document, meaning neither 200 nor an XML 400, leaves response-code ""
                // with addStatus false and an empty message.
                if(doc!=null){
                	Element rootNode = doc.getRootElement();
                	// The reply must hold result/response with response-code and resourceid
                	// attributes and a message child. A missing element throws and ends in the
                	// generic catch.
                	Element responseNode = rootNode.element("result").element("response");
                	responseCode = responseNode.attributeValue("response-code");
                	String resourceId = responseNode.attributeValue("resourceid");
                	Element messageNode = responseNode.element("message");
                	message.append(messageNode.getText());
                AMLog.debug("AAMMonitorAdder::addMonitor() responseCode:"+responseCode + "\tresourceId:" + resourceId);
                // Codes 4000 and 4509 both yield a resource id and group assignment. Only 4000
                // counts as added, bumps the server's monitor count and writes the audit entry.
                if(responseCode != null && (responseCode.equals("4000") || responseCode.equals("4509")) && resourceId != null) {
                	resId=Integer.parseInt(resourceId);
                	// Same in-place count update as in addMonitorInMas, keyed by the server index
                	// derived from the resource id.
                	if(responseCode.equals("4000")) {
                	int masIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceId));
                    HashMap<Integer,Integer> masMonitorCountMap = EnterpriseUtil.getMasMonitorCountMap();
                    if(masMonitorCountMap.get(masIndex) == null){
                        masMonitorCountMap.put(masIndex,1);
                    }else{
                        int count = masMonitorCountMap.get(masIndex);
                        count++;
                        masMonitorCountMap.put(masIndex,count);
                    }
                    isMonitorAdded=true;
                  //Add into the Audit Trail
                    try {
                        AuditUtil audit = new AuditUtil();
                        String addMonAuditMessage="am.auditlog.operation.addmonitor.admin_to_probe.desc";
                        String[] params = {managedServerDispName, displayNameForAudit + " (" + monitorType + ", " + resourceId + ")"};
                        if(fromRESTAPI){
                        	addMonAuditMessage="am.auditlog.operation.addmonitor.restapi.admin_to_probe.desc";
                        }
                        audit.addChangestoAudit(182, 0, addMonAuditMessage, params, System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                	}
                    //Assign Monitor to the monitorGroup
                    String groupsId = paramsProbs.getProperty("groupID");
                    // An empty value or "-" means no group. For a windows type, the os value is
                    // used as the resource type instead.
                    if (groupsId != null && groupsId.length() > 0 && !groupsId.equals("-")) {
                        String resourceType = paramsProbs.getProperty("monitorType");
                        if(resourceType!=null && resourceType.equalsIgnoreCase("windows")){
                            resourceType=paramsProbs.getProperty("os");
                        }
                        ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resId);
                        // Each id is parsed and processed on its own; failures are logged and the
                        // loop continues.
                        StringTokenizer strTokens = new StringTokenizer(groupsId, ",");
                        while (strTokens.hasMoreTokens()) {
                            String strId = strTokens.nextToken();
                            try {
                                int haid = Integer.parseInt(strId);
                                // Only ids below Constants.RANGE are associated. Non-windows
                                // preconfigured types are remapped, and the remapped name persists
                                // for later ids.
                                if (haid < Constants.RANGE) {
                                    EnterpriseUtil.associateToMonitorGroup(haid, resourceType, resId);
                                    PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
                                    HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
                                    if (!resourceType.toLowerCase().startsWith("windows")) {
                                        if (preConfMap.containsKey(resourceType)) {
                                            resourceType = (String) preConfMap.get(resourceType);
                                        }
                                    }
                                    AMPredefinedThresholdConfiguration.updateThreshold(resId, haid, resourceType);
                                    AttributesDependencyUtil.applyAvailableTemplateForResource(-1, resId, resourceType, true);
                                }

                            } catch (Exception ex) {
                                AMLog.debug("AAMMonitorAdded.addMonitor(): Invalid monitor group id " + strId);
                            }
                        }
                    }
                }
                }
                // Upload status is appended whether or not the add succeeded.
                if(fileUploadStatus != null) {
                    message.append(fileUploadStatus);
                }
                if(isMonitorAdded){
                TrackerUtil.newMonitorAddSucceed();
                }
                // When no resource id came back, both resourceId and existingResid are "-1".
                toRet.put("response-code",responseCode);
                toRet.put("addStatus", ""+isMonitorAdded);
                toRet.put("message",message.toString());
                toRet.put("resourceId", String.valueOf(resId));
                // Same id as resourceId, so callers reading either key get it.
                toRet.put("existingResid", String.valueOf(resId));
                toRet.put("managedServerId", managedServerId);
                toRet.put("managedServerHost", managedServerHost);
                toRet.put("managedServerPort", managedServerPort);
                toRet.put("managedServerDispName", managedServerDispName);

            } catch (ConnectException ce) {

                // Connection failures get server-specific text with the name and host
                // HTML-encoded. If the port is non-numeric, Long.parseLong throws here, and the
                // outer catch turns that into 4497.
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("1002", new String[] {AMSecurityUtil.encodeHTML(managedServerDispName)}) + ".Please check whether server " + AMSecurityUtil.encodeHTML(managedServerHost) + ":" + Long.parseLong(managedServerPort) + " is running or not.");

            } catch (NoRouteToHostException ne) {

                // Same pattern as the connection failure above, with key 1003 and a reachability
                // hint.
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("1003", new String[] {AMSecurityUtil.encodeHTML(managedServerDispName)}) + ".Please check whether server " + AMSecurityUtil.encodeHTML(managedServerHost) + ":" + Long.parseLong(managedServerPort) + " is Reachable.");

            } catch (UnknownHostException ue) {

                // Same pattern, with key 1004 and a hint about the host name instead of the port.
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("1004", new String[] {AMSecurityUtil.encodeHTML(managedServerDispName)}) + ".Please check whether Host Name " + AMSecurityUtil.encodeHTML(managedServerHost) + " is correct or not.");

            } catch (Exception e) {
                // Any other failure, including parse errors in the reply, gives the generic
                // unknown-error message with no response-code.
                e.printStackTrace();
                toRet.put("addStatus", "false");
                toRet.put("message", FormatUtil.getString("am.webclient.admin.add.monitor.unknown.error.text"));
            }
        } catch (Exception e) {
            // Reached only for exceptions outside the request block, such as the duplicate-check
            // or server-selection steps.
            toRet.put("addStatus", "false");
            toRet.put("message", "Failed Adding Monitor");
            toRet.put("response-code","4497");
           return toRet;
        }
        // Every path that reached the request block is logged here with its full result map.
        AMLog.debug("AAMMonitorAdder.addMonitor(): toRet:" + toRet);
        return toRet;
    }

    /**
     * Resolves a certificate file name inside URLDataCollector.clientCertificateDirectory. Both
     * paths are made canonical, which removes ".." segments and follows links.
     */
    private static File resolveClientCertificateFile(String fileName) throws IOException {
        // The trailing separator does not change the canonical directory; it only serves as the
        // base for comparison.
        File baseDir = new File(URLDataCollector.clientCertificateDirectory + File.separator).getCanonicalFile();
        File certFile = new File(URLDataCollector.clientCertificateDirectory + File.separator + fileName).getCanonicalFile();
        // Names resolving to the directory itself or anywhere outside it are rejected with
        // IOException. "a.p12" resolves inside and is accepted, while "../a.p12" resolves to the
        // parent and is refused.
        if (certFile.equals(baseDir) || !certFile.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Invalid client certificate file name: " + fileName);
        }
        return certFile;
    }

    /**
     * Stores a parameter only if its key is not already present, so the first value written for a
     * name wins. A null value throws at the indexOf call.
     */
    private static void appendParameter(Properties paramsProbs, String key, String value) {
        // Keys and values containing a space are encoded with the HTML parser's Translate.encode;
        // others are stored as given.
        if(key.indexOf(" ")!=-1) {
            key = Translate.encode(key);
        }
        if(value.indexOf(" ")!=-1){
            value = Translate.encode(value);
        }
        // Without this check, a renamed key such as host could be overwritten later in the key
        // loop by another value for the same name.
        if (!paramsProbs.containsKey(key)) {
            paramsProbs.put(key,value);
       }
    }

    /**
     * Overload that passes -1, meaning no explicit read timeout is set on the connection.
     */
    public static Object sendRequestAndGetResponse(String urlString, Properties queryString) throws Exception {
            return sendRequestAndGetResponse(urlString,queryString,-1);
    }

    /**
     * Only a UrlMonitor with checkConnectivityInProbe "true" gets a derived timeout; every other
     * request returns -1.
     */
    private static int getAddMonitorRequestTimeout(String monitorType, Properties requestParams){
        if("UrlMonitor".equals(monitorType) && "true".equalsIgnoreCase(requestParams.getProperty(URL_CHECK_IN_PROBE_PARAM))){
            try {
                // A missing timeout defaults to "0", which gives -1. A non-numeric value is logged
                // and also ends at -1.
                int urlTimeout = Integer.parseInt(requestParams.getProperty("timeout","0").trim());
                if(urlTimeout <=0){
                    return -1;
                }
                // The URL timeout is capped at 120 before the margin is added: a timeout of 200
                // gives 150, and a timeout of 45 gives 75.
                return Math.min(urlTimeout, 120) + URL_AVAILABILITY_CHECK_MARGIN;
            }catch(NumberFormatException e){
                AMLog.debug("AAMMonitorAdder::getAddMonitorRequestTimeout() Invalid timeout of the URL monitor :"+requestParams.getProperty("timeout"));
            }
        }
        return -1;
    }

    /**
     * Sends the parameters to a managed server and returns a dom4j Document for XML replies, a
     * String for other 200 replies, or null otherwise. Failures are logged and rethrown with their
     * original type, so callers can catch ConnectException and similar.
     */
    public static Object sendRequestAndGetResponse(String urlString, Properties queryString,int timeout) throws Exception {
        InputStream inpStream = null;
        Object toRet = null;

        try {
            // The URL is decoded before parsing. Its host and port are then looked up to get the
            // managed server id, and a non-numeric id throws NumberFormatException.
            URL urlObj = new URL(URLDecoder.decode(urlString));
            int probeID = Integer.parseInt(EnterpriseUtil.getMasID(urlObj.getHost(), urlObj.getPort()));
            // getFile keeps both the path and any query part of the URL. The properties are
            // converted to a map as request parameters.
            EnterpriseConnectionUtil.EnterpriseConnectionBuilder connection = new EnterpriseConnectionUtil().initProbeConnection(urlObj.getHost(), urlObj.getPort(), urlObj.getFile()).setParam(EnterpriseConnectionUtil.convertToMap(queryString));
            // Zero or negative values leave the connection's default read timeout.
            if(timeout>0){
                connection.setReadTimeout(timeout);
            }
            HTTPResponse responseFromMAS = connection.getProbeServerResponse(probeID);
            int responseCode = responseFromMAS.getResponseCode();
            Properties header = responseFromMAS.getHeaderList();
            String contentType = header.getProperty("Content-Type", "");
            AMLog.debug("AAMMonitorAdder::sendRequestAndGetResponse() Response code for the request is :"+responseCode+"\tcontent type:"+contentType);
            // On 200, an XML content type is parsed into a Document with the reader supplied by
            // SecurityUtil. Other content types are read as UTF-8 text.
            if (responseCode == 200) {
                if (contentType.indexOf("xml") != -1) {
                    SAXReader reader = new SAXReader(SecurityUtil.getSAXXMLReader());
                    inpStream = responseFromMAS.getInputStream();
                    toRet = reader.read(inpStream);
                } else {
                    // Lines are concatenated without separators, so a two-line body "a" and "b"
                    // comes back as "ab".
                    StringBuilder responseStrBuilder = new StringBuilder();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseFromMAS.getInputStream(), "UTF-8"));
                    String urlResponse;
                    while ((urlResponse = streamReader.readLine()) != null) {
                        responseStrBuilder.append(urlResponse);
                    }
                    toRet = responseStrBuilder.toString();
                }
            }else if(responseCode == 400){
                if (contentType.indexOf("xml") != -1) {
                    SAXReader reader = new SAXReader(SecurityUtil.getSAXXMLReader());
                    inpStream = responseFromMAS.getInputStream();
                    toRet = reader.read(inpStream);
                }
            }
        } catch (Exception e) {
            // Logged here with the URL, then rethrown unchanged so callers can tell connection,
            // route and host failures apart.
            AMLog.debug("AAMMonitorAdder::sendRequestAndGetResponse() Exception occured for the url:"+urlString,e);
            throw e;
        } finally {
            // Closes only the stream kept for XML parsing; a close failure is logged and does not
            // replace the result.
            if (inpStream != null) {
                try {
                    inpStream.close();
                } catch (Exception ex) {
                    AMLog.debug("AAMMonitorAdder::sendRequestAndGetResponse() Exception occured in closing the stream",ex);
                }
            }
        }
        return toRet;

    }
}
