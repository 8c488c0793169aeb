package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HardwareDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfHelpToolsUtil {

    private static TreeMap<String, TreeMap<String, Properties>> resourcesvsMetricsProp = new TreeMap<String, TreeMap<String, Properties>>();

    private static final String SCRIPT_DIRECTORY = System.getProperty("webnms.rootdir") + File.separator + "conf"
            + File.separator + "application" + File.separator + "scripts";
    private static HashMap<String, String> argsPassed = new HashMap<String, String>();
    public static ArrayList<String> selfHelpWmiConfMonitorTypes = new ArrayList<String>();

    /**
     * Returns credential id to name, sorted by id. These are the credentials of the WMI-based
     * types listed in the query. On any error the entries read so far are returned, which may be
     * an empty map.
     */
    public static Map<Long, String> getCredentialsFromCredManager()
    {
        Map<Long, String> wmiCredentialsMap = new TreeMap<Long, String>();
        String credQuery = "select credentialid, Name from CREDENTIALMANAGER where type in ('WMI','ActiveDirectory','Exchange-server','OfficeSharePointServer','Microsoft MQ','Microsoft Dynamics CRM','MSDynamicsAX','BizTalkServer','LyncServer','NetworkPolicyServer')";
        
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(credQuery);
            while(rs.next())
            {
                long credentialID = rs.getLong(1);
                String credentialName = rs.getString(2);
                wmiCredentialsMap.put(credentialID, credentialName);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getCredentialsFromCredManager :: Exception occured while getting all credentials :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return wmiCredentialsMap; 
    }
    
    /**
     * Dispatches on host type. An unmatched type gives empty Properties, while the Windows path
     * can return null when the resource is unknown.
     */
    public static Properties getResourceProperties(Long resourceID, String hostResourceType)
    {
        Properties resourceProperties = new Properties();
        if("Windows".equalsIgnoreCase(hostResourceType))
        {
            resourceProperties = getWindowsHostResources(resourceID);
        }
        else if("ScriptHost".equalsIgnoreCase(hostResourceType))
        {
            resourceProperties = getScriptHostResources(resourceID);
        }
        else if(selfHelpWmiConfMonitorTypes.contains(hostResourceType))
        {
            resourceProperties = getWmiConfHostResources(hostResourceType, resourceID);
        }
        return resourceProperties;
    }
    
    public static Properties getScriptHostResources(Long resourceID)
    {
        Properties resourceDetails = new Properties();
        ResultSet resultSet = null;
        String query = "select HOSTNAME,USERNAME,"+ DBQueryUtil.decodeBytes("PASSWORD") +" as PASSWORD from AM_SCRIPTHOSTDETAILS where ID="+resourceID;
        AMLog.debug("SelfHelpToolsUtil || Query Testing || "+query);
        try
        {
            resultSet = AMConnectionPool.executeQueryStmt(query);
            if(resultSet.next())
            {
                resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
                // The password column is read as bytes and built with the platform default
                // charset.
                resourceDetails.setProperty("password", new String(resultSet.getBytes("PASSWORD")));
                resourceDetails.put("targetAddress", resultSet.getString("HOSTNAME"));    
            }
            // Script hosts are always reported with Kerberos off, even when no row matched.
            resourceDetails.setProperty("kerberos_status", "false");
        }
        catch (Exception e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getScriptHostResources :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(resultSet);        
        }
        return resourceDetails;
    }
    
    /**
     * Returns null when DBUtil finds no such resource. The credential lookup matches HostDetails
     * on targetAddress used as RESOURCENAME, and the Kerberos flag is set only if an AM_HOSTINFO
     * row exists.
     */
    public static Properties getWindowsHostResources(Long resourceID)
    {
        Properties resourceDetails = DBUtil.getResourceNameandType(resourceID);
	    
        if(resourceDetails.isEmpty()) {
	        return null;
	    }
	
	    PreparedStatement psQuery = null;
	    ResultSet resultSet = null;
	    String query = "select USERNAME,"+ DBQueryUtil.decode("PASSWORD") +" as PASSWORD from HostDetails where RESOURCENAME=?";

	    try {
	        try {
		    psQuery = AMConnectionPool.getPreparedStatement(query);
		    psQuery.setString(1, resourceDetails.getProperty("targetAddress"));
		    resultSet = AMConnectionPool.executeQuery(psQuery);
		    if(resultSet.next()) {
		        resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
		        resourceDetails.setProperty("password", resultSet.getString("PASSWORD"));
		    }
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
	        }
		
		try {
                    query = "select ISKERBEROS from AM_HOSTINFO where RESOURCEID = ?";
		    psQuery = AMConnectionPool.getPreparedStatement(query);
		    // Long.parseLong throws NumberFormatException if resourceID is absent or not numeric.
		    // The outer catch logs it and returns the partially filled details.
		    psQuery.setLong(1,Long.parseLong(resourceDetails.getProperty("resourceID")));
		    resultSet = AMConnectionPool.executeQuery(psQuery);
		    if(resultSet.next()) {
			resourceDetails.setProperty("kerberos_status", resultSet.getInt("ISKERBEROS") == 1 ? "true" : "false");
		    }
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
		}
		
	    }
	    catch (Exception e) {
		    AMLog.debug("SelfHelpToolsUtil :: getResourceProperties :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
		    e.printStackTrace();
	    }
	   finally {
            // Closes the last statement again after the inner finally blocks have already closed
            // it. This only matters when an exception left something open.
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
            }
        return resourceDetails;
    }
    
    public static Properties getWmiConfHostResources(String type, Long resourceID)
    {
        Properties resourceDetails = new Properties();
        try {
            Properties props = NewMonitorUtil.getArgsasProps(type, String.valueOf(resourceID));
            // IIS-server stores its arguments under lower-case keys, while the other
            // WMI-configured types use capitalised ones.
            if("IIS-server".equals(type)) {
                resourceDetails.setProperty("targetAddress", props.getProperty("host"));
                resourceDetails.setProperty("userName", props.getProperty("username"));
                resourceDetails.setProperty("password", props.getProperty("password"));
            } else {
                resourceDetails.setProperty("targetAddress", props.getProperty("HostName"));
                resourceDetails.setProperty("userName", props.getProperty("UserName"));
                resourceDetails.setProperty("password", props.getProperty("Password"));
            }
            
            if("ActiveDirectory".equals(type)) {
            	String kerberos = props.getProperty("kerberos","False");
            	// Only the exact string "True" enables Kerberos. Other types leave kerberos_status
            	// unset, which callers treat as false.
            	if("True".equals(kerberos))
            	{
            		resourceDetails.setProperty("kerberos_status", "true");
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("SelfHelpToolsUtil :: getWmiConfHostResources :: Exception occured while getting the Host Details for resourceid : "+resourceID+" :: Type : "+type+" :: Error : "+e.getMessage());
        }
        return resourceDetails;
    }
    
    private static String getAllIPFromHost(String hostName)
    {
        StringBuilder ipBuilder = new StringBuilder();
        try 
        {
            InetAddress[] allIp = InetAddress.getAllByName(hostName);
            for(InetAddress ipAddress : allIp)
            {
                ipBuilder.append(ipAddress.getHostAddress()+" , ");
            }
        } 
        catch (UnknownHostException e) 
        {
            e.printStackTrace();
        }
        if(ipBuilder.length() > 0)
        {
            // Removes the trailing " , " separator, exactly three characters, left after the last
            // address. Two addresses give "a , b , " and become "a , b". If resolution fails
            // nothing was appended and an empty string is returned.
            ipBuilder.delete(ipBuilder.length() - 3, ipBuilder.length());   
        }
        return ipBuilder.toString();
    }
    
    public static JSONObject getHostDetails(Properties hostProps)
    {
        JSONObject hostJsonObj = new JSONObject();
        String hostFQDN = "", hostName = ""; 
        InetAddress inetAddress = null;
        String resourceId = hostProps.getProperty("resourceID");
        // A resourceID that is missing or not valid gives -1, which makes the host resolve
        // directly through DNS instead of by stored resource details.
        long resourceIdLong = SecurityUtil.isValid(AMSecurityUtil.parseLong(hostProps.getProperty("resourceID"), false)) ? Long.parseLong(resourceId) : -1;
        try
        {
            Properties props = new Properties();
            AppManagerInetAddress appManagerInetAddress = AppManagerInetAddress.getInstance();
            hostName = hostProps.getProperty("targetAddress");
            // The literal "localhost" is replaced by the machine's own name, so the display and IP
            // lookup use a real host name.
            if("localhost".equals(hostName))
            {
                InetAddress addr = InetAddress.getLocalHost();
                hostName = addr.getHostName();
                hostFQDN = addr.getCanonicalHostName();
            }
            else
            {
                if(resourceIdLong !=  -1)
                {
                    props = appManagerInetAddress.getHostDetailsByResourceID(resourceIdLong, true);
                }
                else
                {
                    InetAddress addr = InetAddress.getByName(hostName);
                    props.setProperty("HOSTNAME", addr.getHostName());
                    props.setProperty("IPADDRESS", addr.getHostAddress());
                    props.setProperty("FQDN", addr.getCanonicalHostName());
                    props.setProperty("ISLOOPBACK", String.valueOf(addr.isLoopbackAddress()));
                }  
                hostFQDN = props.getProperty("FQDN");
                hostName = props.getProperty("HOSTNAME");
            }     
        }
        catch (UnknownHostException e)
        {
            // On resolution failure the raw target address serves as the FQDN, and the IP lookup
            // below is retried with it.
            hostFQDN = hostName;
            AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: Exception occured while getting the HostName details for hostname - "+hostName+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        try
        {
            hostJsonObj.put("HostName", hostName);
            hostJsonObj.put("FQDN", hostFQDN);
            hostJsonObj.put("IpAddress", getAllIPFromHost(hostFQDN));
            hostJsonObj.put("Username",hostProps.get("userName"));
            hostJsonObj.put("Timeout",hostProps.get("TIMEOUT")+" s");
            // Uses the upper-case MODE when present and falls back to the lower-case mode.
            hostJsonObj.put("Mode", hostProps.getProperty("MODE", hostProps.getProperty("mode")));//MODE, else mode
            hostJsonObj.put("ResourceType", hostProps.getProperty("resourceType"));
        }
        catch (JSONException e1)
        {
            AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: JSONException occured while setting the Host details for hostname - "+hostName+" :: Error - "+e1.getMessage());
            e1.printStackTrace();
        }
        return hostJsonObj;
    }
    
    public static JSONObject getPingResult(String hostFQDN, int timeout)
    {     
        Date startDate = new Date();
        // This is a single ping attempt with the given timeout. ExecutionTime measures the
        // wall-clock time around it, including setup.
        Properties pingResult = AppManagerPing.ping(hostFQDN, 0, 1, timeout);
        Date endDate = new Date();
        JSONObject pingJsonObj = new JSONObject();
        boolean result = Boolean.parseBoolean((String) pingResult.get("result"));
        try
        {
            pingJsonObj.put("Result", result ? "Passed" : "Failed");
            pingJsonObj.put("Output", pingResult.get("output"));
            if(result)
            {
                pingJsonObj.put("ResponseTime", pingResult.get("responseTime")+" ms");
            }
            else
            {
                pingJsonObj.put("ResponseTime", "-");
            }
            pingJsonObj.put("StartDate", startDate);
            pingJsonObj.put("EndDate", endDate);
            pingJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms"); 
        }
        catch (JSONException e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getPingResult :: JSONException occured while setting the Host details for hostname - "+hostFQDN+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        return pingJsonObj;
    }
    
    public static JSONObject getWMIMetricsResult(Properties hostProp, String resourceType, String[] metricsArr)
    {
        // resourcesvsMetricsProp is read here and is never filled in this class. If resourceType
        // has no entry, or a selected metric is missing from it, the lookups below throw
        // NullPointerException.
        TreeMap<String, Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
        HashMap<String,StringBuilder> groupvsMetrics = new HashMap<String,StringBuilder>();
        Properties metricsProp = null;
        String groupName = null;
        String scriptName = null;
        HashMap outputs = new HashMap();
        Date startDate = new Date();
        HashMap<String,String> metricsScriptandNameMapping = new HashMap<String,String>();
        if("Windows".equals(resourceType))
        {
            for(String currentMetrics : metricsArr)
            {
                metricsProp = currentResourceProp.get(currentMetrics);
                groupName = metricsProp.getProperty("GroupName");
                scriptName = metricsProp.getProperty("Script");
                // Maps each script back to the metric name that chose it, because collectors
                // report results keyed by script. When two metrics share a script, the later one
                // takes the mapping.
                metricsScriptandNameMapping.put(scriptName, currentMetrics);
                if(!groupvsMetrics.containsKey(groupName))
                {
                    groupvsMetrics.put(groupName, new StringBuilder(scriptName));
                }
                else
                {
                    groupvsMetrics.get(groupName).append(","+scriptName);
                }
            }
            
            // Metrics are grouped by the script that collects them, so each group runs once with
            // all its metric scripts joined by commas. For example, metrics whose scripts are cpu
            // and mem in group windowsScripts.vbs give the argument "cpu,mem".
            if(groupvsMetrics.containsKey("windowsScripts.vbs"))
            {
                WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl();
                Hashtable windowsScriptOutput = wpdcifc.doAndGetResult(hostProp,groupvsMetrics.get("windowsScripts.vbs").toString());
                if(windowsScriptOutput.containsKey("ErrorMsg"))
                {
                    outputs.put("ErrorMsg", windowsScriptOutput.get("ErrorMsg"));
                }
                else
                {
                    Set<String> keys = windowsScriptOutput.keySet();
                    for(String scriptNameKey : keys)
                    {
                        // The collector reports the disk result under the bare key "disk.vbs",
                        // while the metric's Script entry carries the quoted
                        // "disk.vbs:LOCAL|NETWORK|MOUNT" form, so the key is rewritten to find the
                        // metric name in metricsScriptandNameMapping.
                        String key = "disk.vbs".equals(scriptNameKey) ? "\\\"disk.vbs:LOCAL|NETWORK|MOUNT\\\"" : scriptNameKey;
                        outputs.put(metricsScriptandNameMapping.get(key), windowsScriptOutput.get(scriptNameKey));
                    }
                }
            }
            
            if(groupvsMetrics.containsKey("wmiDataCollector.vbs"))
            {
                // MODE and HOST are written into the caller's Properties, so hostProp keeps these
                // values after the call returns.
                hostProp.setProperty("MODE", "wmi");
                // The WMI collector expects its attribute list separated by "|", whereas the group
                // builder joined scripts with commas.
                hostProp.setProperty("enabledAttributes", groupvsMetrics.get("wmiDataCollector.vbs").toString().replaceAll(",", "|"));
                HardwareDataCollector hwDC = new HardwareDataCollector();
                hostProp.setProperty("HOST", hostProp.getProperty("targetAddress"));
                JSONObject toReturn = hwDC.collectDataForSelfHelpWMITool(hostProp);
                Iterator<String> keys = toReturn.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    try
                    {
                        JSONArray jsonArray = (JSONArray) toReturn.get(key);
                        // Keys returned by the hardware collector carry a three-character prefix
                        // ahead of the script name (formCommandForMetrics shows it as "Hw_"), so
                        // substring(3) strips it to match the Script value mapped to the metric
                        // name.
                        outputs.put(metricsScriptandNameMapping.get(key.substring(3)), jsonArray);
                    }
                    catch (JSONException e)
                    {
                        AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the metrics details of wmiDataCollector.vbs :: Error - "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            for(String currentMetrics : metricsArr)
            {
                metricsProp = currentResourceProp.get(currentMetrics);
                groupName = metricsProp.getProperty("GroupName");
                scriptName = metricsProp.getProperty("Script");
                // Non-Windows types run one script per metric with no grouping, keyed directly by
                // the metric name.
                outputs.put(currentMetrics, getScriptOuptut(hostProp, scriptName, groupName, metricsProp.getProperty("Type")));
            }
        }
        Date endDate = new Date();
        JSONObject wmiOutputJsonObject = setWMIMetricsPropWithResults(outputs, metricsArr, resourceType, hostProp);
        try
        {
            wmiOutputJsonObject.put("SelectedMetrics", metricsArr);
            wmiOutputJsonObject.put("StartDate", startDate);
            wmiOutputJsonObject.put("EndDate", endDate);
            wmiOutputJsonObject.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");
        }
        catch (JSONException e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the WMI metrics results :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        return wmiOutputJsonObject;
    }

    private static JSONObject setWMIMetricsPropWithResults(HashMap outputs, String[] metricsArr, String resourceType,Properties hostProperties)
    {
        JSONObject overallMetricsJsonObj = new JSONObject();
        JSONObject currentMetricsJsonObj = null;
        TreeMap<String, Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
        Properties currentMetricsProp = null;
        if(outputs.containsKey("ErrorMsg"))
        {
            try
            {
                // substring(8) drops a fixed eight-character leading prefix from the error text; a
                // message shorter than eight characters throws StringIndexOutOfBoundsException,
                // which this JSONException handler does not catch.
                overallMetricsJsonObj.put("Error", outputs.get("ErrorMsg").toString().substring(8));
            }
            catch (JSONException e)
            {
                AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting the Error message :: Error - "+e.getMessage());
                e.printStackTrace();
            }
        }
        for(String scriptName : metricsArr)
        {
            currentMetricsProp = currentResourceProp.get(scriptName);
            currentMetricsJsonObj = new JSONObject();
            try
            {
                String outputFormat = currentMetricsProp.getProperty("Format");
                boolean isDataAvailable = false;
                if("json".equals(outputFormat))
                {
                    JSONArray outputArray = (JSONArray) outputs.get(scriptName);
                    if(outputArray != null && outputArray.length() > 0)
                    {
                        currentMetricsJsonObj.put("Output", outputArray);
                        currentMetricsJsonObj.put("Result", "Passed");
                        isDataAvailable = true;
                    }
                }
                else if("text".equals(outputFormat))
                {
                    Vector<String> currOutput = (Vector) outputs.get(scriptName);
                    // The cast comes before the containsKey check, so a missing key gives a null
                    // Vector. The && then stops at containsKey before isEmpty is called, which
                    // keeps this safe.
                    if(outputs.containsKey(scriptName) && !currOutput.isEmpty())
                    {
                        currentMetricsJsonObj.put("Output", currOutput);
                        currentMetricsJsonObj.put("Result", "Passed");
                        isDataAvailable = true;
                    }
                }
                // A metric with no output, an empty output or an unrecognised Format is reported
                // as Failed with "No Data Available".
                if(!isDataAvailable)
                {
                    currentMetricsJsonObj.put("Output", "No Data Available");
                    currentMetricsJsonObj.put("Result", "Failed");
                }
                currentMetricsJsonObj.put("Script", currentMetricsProp.getProperty("Script"));
                currentMetricsJsonObj.put("Format", outputFormat);
                currentMetricsJsonObj.put("Command", formCommandForMetrics(hostProperties, currentMetricsProp.getProperty("GroupName"), currentMetricsProp.getProperty("Script")));
                currentMetricsJsonObj.put("Namespace", currentMetricsProp.getProperty("Namespace"));
                currentMetricsJsonObj.put("WMIClass", currentMetricsProp.getProperty("WMIClass"));
                overallMetricsJsonObj.put(scriptName, currentMetricsJsonObj);
            }
            catch (JSONException e)
            {
                AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting result with corresponding metrics :: Error - "+e.getMessage());
                e.printStackTrace();
            }
        }
        return overallMetricsJsonObj;
    }
    
    /**
     * Builds a readable command line for display only: working directory, then "cscript", the
     * group script, the target and the arguments. For remote hosts the password is always shown
     * masked as "*******".
     */
    private static String formCommandForMetrics(Properties hostProperties, String groupName, String scriptName)
    {
        StringBuilder stringBuffer = new StringBuilder(SCRIPT_DIRECTORY);
        stringBuffer.append("> cscript ");
        stringBuffer.append(groupName);
        boolean isLocalhost = "localhost".equals(hostProperties.get("targetAddress"));
        // getOrDefault is inherited from Hashtable and does not see Properties defaults, so only
        // an explicit "true" entry turns Kerberos on.
        boolean isKerberos = "true".equals(hostProperties.getOrDefault("kerberos_status", "false"));
        if(isLocalhost) {
            stringBuffer.append(" localhost");
        } else {
            stringBuffer.append(" " + hostProperties.getProperty("FQDN"));
            stringBuffer.append(" " + hostProperties.getProperty("userName"));
            stringBuffer.append(" *******");
        }
        
        if("windowsScripts.vbs".equals(groupName)) {
            stringBuffer.append(" " + scriptName);
        } else if("wmiDataCollector.vbs".equals(groupName)) {
            // When no Manufacturer property is set, the vendor prefix of the XML file defaults to
            // "HP".
            stringBuffer.append(" ..\\" + hostProperties.getProperty("Manufacturer","HP") + "HardwareDataCollector.xml");
            stringBuffer.append(" Hw_" + scriptName);
        } else if("wmiget.vbs".equals(groupName) || "cookwmiget.vbs".equals(groupName) || "wmicheckauthentication.vbs".equals(groupName)) {
            stringBuffer.append(" \""+scriptName + "\"");
        } else if("wmiQueryExecuter.vbs".equals(groupName)) {
            // Extra arguments for wmiQueryExecuter.vbs come from argsPassed. When the script has
            // no entry there, the command carries no arguments for it.
            if(argsPassed.containsKey(scriptName)) {
                stringBuffer.append(" " + argsPassed.get(scriptName));
            }
        }
        if(isKerberos) {
            stringBuffer.append(" true");
        }
        return stringBuffer.toString();
    }

}
