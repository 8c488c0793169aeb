/*
 * Collects monitoring data for a Lync or Skype for Business server over WMI and returns it as
 * newline-separated key=value text. callMain settles the product version first, either from the
 * properties or from a WMI probe of installed services that also stores the result in the
 * database. It then fetches WMI output as JSON and narrows it to the classes and services that
 * match the configured roles. Finally it converts that JSON with WMIconfUtil, or emits error lines
 * when the fetch reported a failure. discover reuses ping discovery and gives reachable hosts
 * default version and kerberos settings.
 */
package com.me.apm.server.lync.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyncServerDataCollector extends WmiConfDataCollector {

    /**
     * Shared by every checkVersion call on this collector instance to run the Win32_Service probe.
     */
    WMIDataCollector wl = new WMIDataCollector();

    /**
     * Builds the result from one of three paths: converted configuration data on success, an early
     * return with script_availability=1 when the fetch flags it, or error and health lines
     * followed by script_availability=0.
     */
    @Override
    public String callMain(Properties props) {

        WMIconfUtil wmicutil = new WMIconfUtil();
        StringBuilder toreturn = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        String healthMsg = "";

        try {
        	
        	// A missing or non-numeric resourceid throws here, so the catch block reports the
        	// generic exception message instead of any data.
        	long resourceId = Long.parseLong(props.getProperty("resourceid"));
        	String host = props.getProperty("HostName");
        	
        	String kerberos = (props.getProperty("kerberos", "False"));
        	// Only the exact text "True" sets kerberos_status. Other spellings such as "true"
        	// leave it unset.
        	if("True".equals(kerberos)) {
        		props.setProperty("kerberos_status", "true");
        	}
        	
            String version = props.getProperty("Version");
            // A missing value is handled like the literal text "null". checkVersion can itself
            // return "null", which is stored back, so the next poll probes again.
            if (version == null || "null".equalsIgnoreCase(version) || "".equals(version)) {
                version = checkVersion(props);
                props.setProperty("Version", version);
                AMLog.debug("LyncServerDataCollector :: ResourceID : "+ resourceId +" :: HostName :" + host +" :: Version set to : " + version);
            }else if("sfbse".equalsIgnoreCase(version)) {
            	props.setProperty("Version", "sfb2015");
            }

            JSONObject wmiOutputinJson =getWMIDataAndOutputInJSON(props);
            AMLog.info("LyncServerDataCollector :: ResourceID : "+ resourceId +" :: HostName :" + host +","+ "roles: " +props.getProperty("Roles")+" and confOutput: "+wmiOutputinJson);
            // The fetch signals failure by adding the custom_dc_error_message key rather than by
            // throwing.
            if (!wmiOutputinJson.has("custom_dc_error_message")) {
            	String monType = props.getProperty("monitorType");
            	// Falls back to a database lookup of the resource type when the caller did not
            	// pass monitorType.
            	if(monType == null){
            		monType = DBUtil.getResourceType((String) props.get("resourceid"));
            	}
                // Replaces the whole JSON with the filtered copy, so classes that match no
                // configured role never reach the conversion below.
                wmiOutputinJson = wmiCustomDataUtil(props, wmiOutputinJson, monType);        
                String finalOutput = wmicutil.jsontoConfData(wmiOutputinJson, monType, props);
                toreturn.append(finalOutput);
                AMLog.info("LyncServerDataCollector :: ResourceID : "+ resourceId +" :: HostName :" + host +","+ "roles: " +props.getProperty("Roles")+" and finalOutput: "+finalOutput);
            } else {
                errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message")).append("<br>");
                // JSONObject.get throws when the key is absent. That lands in the catch block,
                // which appends the generic exception message after the fetch's own message.
                healthMsg = (String) wmiOutputinJson.get("health_error_message");
                // Compared as a String, so a numeric 1 under this key would not take this early
                // return.
                if ("1".equals(wmiOutputinJson.get("script_availability"))) {
                    toreturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
                    toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
                    toreturn.append("script_availability").append("=").append("1").append("\n");
                    toreturn.append("script_message").append("=").append(errorMsg).append("\n");
                    return toreturn.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("<br>");
            healthMsg = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
        }
        if (errorMsg.length() > 0) {
            // Drops only the final "<br>" separator, e.g. "A<br>B<br>" becomes "A<br>B".
            toreturn.append("custom_dc_error_message").append("=").append(errorMsg.substring(0, errorMsg.lastIndexOf("<br>"))).append("\n");
            toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        if (healthMsg != null && !healthMsg.isEmpty()) {
            toreturn.append("script_health").append("=").append("1").append("\n");
            toreturn.append("script_health_message").append("=").append(healthMsg).append("\n");
        }
        // Appended on the success path and on every error path that did not return early.
        toreturn.append("script_availability").append("=").append("0").append("\n");
        return toreturn.toString();
    }

    /**
     * Probes Win32_Service display names to tell Skype for Business from Lync. When one is found
     * it writes the value into the monitor's argument table and refreshes the UI element status.
     * It returns the text "null", with no database write, when neither is detected or the probe
     * fails.
     */
    public String checkVersion(Properties props) {
        String version = "null";
        
        long resourceid = Long.parseLong(props.getProperty("resourceid"));
        String query ="select DisplayName from Win32_Service where DisplayName like '%Skype for Business Server%' or DisplayName like '%Lync Server%'";
        	
    	Hashtable<String, String> attributes = new Hashtable<>();
        attributes.put("DisplayName", "DisplayName");
        
        try {

        	// Error keys in the returned map mark a failed query, and "toappend" carries the
        	// concatenated display names. If "toappend" is missing, contains throws and the catch
        	// keeps "null".
        	HashMap<String, String> output = wl.getValuesForList(query, props, attributes);
        	AMLog.debug("LyncServerDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Query Executed : " + query + " \n output of above query: " + output.size() + "::" + output.toString());
                if(output.get("ErrorMsg") == null && output.get("ErrorBuff") == null && output.get("DataError") == null) {
                	// Skype is checked first, so a host listing both products is recorded as
                	// sfb2015.
                	if (output.get("toappend").contains("Skype for Business Server")) {
                        version = "sfb2015";
                    } else if (output.get("toappend").contains("Lync Server")) {
                        version = "lync";
                    }
                }
                
        } catch (Exception e) {
        	e.printStackTrace();
        	AMLog.debug("LyncServerDataCollector :: ResourceID : "+ resourceid +" :: HostName :" + props.getProperty("HostName") + " :: Error in finding Skype for Business Server / Lync Server :: Version set as : " + version);
        }

        // Skips the database update and UI refresh, so nothing is persisted for an undetected
        // version.
        if (version.equalsIgnoreCase("null")) {
           return version; 
        }
        
        int baseId = NewMonitorUtil.getBaseId("LyncServer");
        String colVersion = DBQueryUtil.escapeDBColumn("Version");
        // version can only be "sfb2015" or "lync" at this point, so the inlined value is always
        // one of those two literals.
        String qry = "UPDATE AM_ARGS_" + baseId + " set " + colVersion + "= '" + version + "'  WHERE RESOURCEID=" + resourceid;  
        try
        {
        	AMConnectionPool.executeUpdateStmt(qry);
        	AMLog.debug("LyncServerDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") +" :: Version update query :: " + qry);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	AMLog.debug("LyncServerDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Exception in Version update query :: " + qry);
        }
        // Runs even when the update above threw, because that catch only logs.
        DifferentialPollingUtil.updateUIElementsStatusForId(props.getProperty("resourceid"), "LyncServer", null, "ARGUMENT");
        
        return version;
    }
    
    /**
     * Builds a new JSON object holding only the matching classes and a filtered Win32_Service
     * array. Any exception is logged and whatever was collected so far is returned, possibly an
     * empty object. For example, a null Roles property fails at the split and yields an empty
     * object.
     */
    private JSONObject wmiCustomDataUtil(Properties props, JSONObject confDataBuffer, String monType) {
        JSONObject customconfData = new JSONObject();
        try {
        	boolean isAvailable = false;
        	String roles = props.getProperty("Roles");
            String version = props.getProperty("Version");
            String allRoles[] = roles.split(",");
            ArrayList<String> services = new ArrayList();
            String className = "Win32_Service";
            StringBuffer osQuery = new StringBuffer();
            JSONArray serviceDetails = new JSONArray();
            
            // keep only the WMI classes that support one of the configured roles
            HashMap<String, HashMap<String, String>> WMIQueryDetails = AMAttributesCache.getWMIQueryClassDetails(monType);
            Iterator it = WMIQueryDetails.entrySet().iterator();
            while (it.hasNext()) {
            	Map.Entry pair = (Map.Entry) it.next();
            	HashMap<String, String> classDetails = (HashMap)pair.getValue();
            	// The class's "Version" field lists roles and is matched as a substring. For
            	// example, role "EdgeServer" matches "FrontEndServer,EdgeServer".
            	String rolesSupported = classDetails.get("Version");
            	for(int i = 0; i < allRoles.length; i++) {
            		if(rolesSupported.indexOf(allRoles[i]) != -1) {
            			isAvailable = true;
            			break;
            		}
            	}
            	if(isAvailable) {
            		String currentClass = classDetails.get("Classname");
            		try {
                		// A class absent from the fetched data throws here and is silently left
                		// out of the result.
                		JSONArray currentClassJsonArray = confDataBuffer.getJSONArray(currentClass);
                		customconfData.put(currentClass, currentClassJsonArray);
                		// Cleared only after a successful copy, so the next class is tested
                		// afresh.
                		isAvailable = false;
                	} catch (Exception e) {
                	}
            	}
            }
            
            // keep only the services belonging to the configured roles
            services = getServicesFromRoles(roles, version);
            // Throws when the fetch has no Win32_Service entry, which ends filtering with only the
            // classes copied so far.
            serviceDetails = confDataBuffer.getJSONArray(className);
            int length = serviceDetails.length();
            JSONObject rowdetails = new JSONObject();
            JSONArray eachrow = new JSONArray();
            // With zero rows the Win32_Service key is not added at all.
            if(length > 0) {
            	JSONArray newServiceDetails = new JSONArray();
	            for(int i = 0; i < length; i++) {
	            	eachrow = serviceDetails.getJSONArray(i);
	            	// Each row is a one-element array wrapping an object, and only that first
	            	// object is read.
	            	rowdetails = eachrow.getJSONObject(0);
	            	String servName = rowdetails.getString("DisplayName");
	            	// Exact, case-sensitive match against the role's service names.
	            	if(services.contains(servName)) {
	            		rowdetails.put("DisplayName", servName);
	            		// Rebuilds a fresh one-element array from the object's text, keeping the
	            		// same row shape as the input.
	            		String changeToArray = "[" + rowdetails.toString() + "]";
	            		eachrow = new JSONArray(changeToArray);
	            		newServiceDetails.put(eachrow);
	            	}
	            }
	            customconfData.put(className, newServiceDetails);
            }
            
        } catch (Exception e) {
        	e.printStackTrace();
        	AMLog.debug("Lync Server Datacollector :: Error in getting services based on roles");
        }

       
        return customconfData;
    }
    
    /**
     * Returns the union of service display names for each comma-separated role. Roles are not
     * trimmed, so " EdgeServer" finds no list.
     */
    private ArrayList<String> getServicesFromRoles(String allRoles, String version) {
    	
    	ArrayList<String> toReturn = new ArrayList();
    	HashMap<String, ArrayList<String>> serviceNames = new HashMap<String, ArrayList<String>>();
    	ArrayList<String> FrontEndServerServices = new ArrayList();
    	
    	ArrayList<String> ConferencingServices = new ArrayList();
    	
    	ArrayList<String> EdgeServerServices = new ArrayList();
    	
    	ArrayList<String> MediationServerServices = new ArrayList();
    	
    	// For sfb2015, FrontEndServer, A/V Conferencing Server and MediationServer all share one
    	// list of 20 names. For lync, each role gets its own list.
    	if ("sfb2015".equalsIgnoreCase(version)) {
    		
    		FrontEndServerServices.add("Skype for Business Server Audio Test Service");
    		FrontEndServerServices.add("Skype for Business Server Bandwidth Policy Service (Authentication)");
    		FrontEndServerServices.add("Skype for Business Server Bandwidth Policy Service (Core)");
    		FrontEndServerServices.add("Skype for Business Server Call Park");
    		FrontEndServerServices.add("Skype for Business Server Conferencing Announcement");
    		FrontEndServerServices.add("Skype for Business Server Conferencing Attendant");
    		FrontEndServerServices.add("Skype for Business Server File Transfer Agent");
    		FrontEndServerServices.add("Skype for Business Server Front-End");
    		FrontEndServerServices.add("Skype for Business Server Master Replicator Agent");
    		FrontEndServerServices.add("Skype for Business Server Mediation");
    		FrontEndServerServices.add("Skype for Business Server Replica Replicator Agent");
    		FrontEndServerServices.add("Skype for Business Server Response Group");
    		FrontEndServerServices.add("Skype for Business Server Health Agent");
    		FrontEndServerServices.add("Skype for Business Server Centralized Logging Service Agent");
    		FrontEndServerServices.add("Skype for Business Server XMPP Translating Gateway");
    		FrontEndServerServices.add("Skype for Business Server Application Sharing");
    		FrontEndServerServices.add("Skype for Business Server Audio/Video Conferencing");
    		FrontEndServerServices.add("Skype for Business Server IM Conferencing");
    		FrontEndServerServices.add("Skype for Business Server Web Conferencing");
    		FrontEndServerServices.add("World Wide Web Publishing Service");
    		
    		serviceNames.put("FrontEndServer", FrontEndServerServices);
    		serviceNames.put("A/V Conferencing Server", FrontEndServerServices);
    		serviceNames.put("MediationServer" , FrontEndServerServices);
    				
    		EdgeServerServices.add("Skype for Business Server Access Edge");
    		EdgeServerServices.add("Skype for Business Server Audio/Video Authentication");
    		EdgeServerServices.add("Skype for Business Server Audio/Video Edge");
    		EdgeServerServices.add("Skype for Business Server Web Conferencing Edge");
    		
    		serviceNames.put("EdgeServer", EdgeServerServices);
    		
    	} else if ("lync".equalsIgnoreCase(version)) {
    		
    		FrontEndServerServices.add("Lync Server Audio Test Service");
    		FrontEndServerServices.add("Lync Server Bandwidth Policy Service (Authentication)");
    		FrontEndServerServices.add("Lync Server Bandwidth Policy Service (Core)");
    		FrontEndServerServices.add("Lync Server Call Park");
    		FrontEndServerServices.add("Lync Server Conferencing Announcement");
    		FrontEndServerServices.add("Lync Server Conferencing Attendant");
    		FrontEndServerServices.add("Lync Server File Transfer Agent");
    		FrontEndServerServices.add("Lync Server Front-End");
    		FrontEndServerServices.add("Lync Server Master Replicator Agent");
    		FrontEndServerServices.add("Lync Server Mediation");
    		FrontEndServerServices.add("Lync Server Replica Replicator Agent");
    		FrontEndServerServices.add("Lync Server Response Group");
    		FrontEndServerServices.add("World Wide Web Publishing Service");
    		
    		serviceNames.put("FrontEndServer", FrontEndServerServices);
    		
    		
    		ConferencingServices.add("Lync Server Application Sharing");
    		ConferencingServices.add("Lync Server Audio/Video Conferencing");
    		ConferencingServices.add("Lync Server IM Conferencing");
    		ConferencingServices.add("Lync Server Web Conferencing");
    		
    		serviceNames.put("A/V Conferencing Server", ConferencingServices);
    				
    		EdgeServerServices.add("Lync Server Access Edge");
    		EdgeServerServices.add("Lync Server Audio/Video Authentication");
    		EdgeServerServices.add("Lync Server Audio/Video Edge");
    		EdgeServerServices.add("Lync Server Web Conferencing Edge");
    		
    		serviceNames.put("EdgeServer", EdgeServerServices);
    		
    		MediationServerServices.add("Lync Server Replica Replicator Agent");
    		MediationServerServices.add("Lync Server Mediation");
    		
    		serviceNames.put("MediationServer" , MediationServerServices);
    	}
    	
    	// An unknown role, or a version other than the two handled, gives a null list. addAll then
    	// throws a NullPointerException to the caller.
    	String roles[] = allRoles.split(","); 
    	for (int i = 0; i < roles.length; i++) {
    		// Shared lists add duplicates, e.g. "FrontEndServer,MediationServer" under sfb2015
    		// yields 40 entries. Membership checks with contains are unaffected.
    		toReturn.addAll(serviceNames.get(roles[i]));
    	}
    	
    	return toReturn;
    }
    
    /**
     * Delegates reachability to ping discovery and converts its result map into properties.
     */
    @Override
     public Properties discover(Properties config) {
        PingDataCollector pdc = new PingDataCollector();
        HashMap discoveryResult = pdc.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // Throws if the converted properties lack "availability". Only reachable hosts receive the
        // sfb2015 and kerberos defaults that callMain reads later.
        if(toreturn.getProperty("availability").equals("1")) {
            toreturn.setProperty("Version", "sfb2015");
            toreturn.setProperty("kerberos", "False");
        }
        return toreturn;
    }
}
