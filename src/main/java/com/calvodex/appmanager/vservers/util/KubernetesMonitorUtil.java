/*
 * Gathers helpers shared by the Kubernetes and OpenShift monitors: oc command strings, a REST
 * authentication check, and converters for command output and resource values.
 * apiCheckAuthentication builds a bearer header with headerValue, requests the node list at the
 * path from buildUrl, and maps the status code to a result set. Command output passes through
 * cmdOutputInString or cmdOutputInJSON, and field values through JSONNullCheck, dateFormat,
 * convertingToByte and cpuProcessorDetails before memoryConvertion or getTimeDifference scale
 * them. Most helpers catch failures, log them and return a default value.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class KubernetesMonitorUtil {

	public static final int OPENSHIFT_DELETE_ACTION = 207;
	public static final int OPENSHIFT_DESCRIBE_ACTION = 208;

	/**
	 * These are the binary unit divisors 1024, 1024^2 and 1024^3. The GB product, 1073741824,
	 * still fits in an int before it is widened to long.
	 */
	private static final long TO_KB_VALUE = (1024);
	private static final long TO_MB_VALUE = (1024 * 1024);
	private static final long TO_GB_VALUE = (1024 * 1024 * 1024);
	
	private static final String CONTENT_TYPE = "application/json";
	public static final String AUTH_PASSED = "passed";
	public static final String AUTH_FAILED = "failed";
	
	/**
	 * These are the OpenShift counterparts of the kubectl commands. Each runs through oc between
	 * echoed start and end markers, so its output can be located in combined session text.
	 */
	public static final String PROJECT_COMMAND = "echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END";
	public static final String COMPONENT_COMMAND = "echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END";
	public static final String NODE_COMMAND = "echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END";
	public static final String PODS_COMMAND = "echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END";
	public static final String SERVICE_COMMAND = "echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END";
	public static final String DEPLOYMENT_COMMAND = "echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END";
	public static final String JOBS_COMMAND = "echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END";
	public static final String REPLICASET_COMMAND = "echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END";
	public static final String REPLICATION_CONTROLLER_COMMAND = "echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END";
	/**
	 * The markers for this PVC command read PVS, not PVC, so a parser must match that exact text.
	 */
	public static final String PVC_COMMAND = "echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END";
	public static final String NODE_DESCRIBE_COMMAND = "echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END";
	/**
	 * Pipes the output through grep so that only the Name: and NewReplicaSet: lines remain.
	 */
	public static final String DEPLOYMENT_DESCRIBE_COMMAND = "echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END";
	public static final String LOGOUT_COMMAND = "echo OS_LOGOUT_CMD_OP_ST;oc logout;echo OS_LOGOUT_CMD_OP_END";
	
	public static final String BASE_API = "/api/v1/{0}";
	
	/**
	 * Checks REST access on port OSPort with the bearer token in OSToken, and returns
	 * authentication, error and availability properties. A 200 status means passed with
	 * availability 0. A 401 stays failed with the 401 message but availability 0. Any other code
	 * keeps availability 1 and uses the collector's error text. If anything throws, such as a
	 * non-numeric OSPort, the result is failed, availability 1 and an empty error.
	 */
	public static Properties apiCheckAuthentication(Properties props, long resourceId,
			String hostName, URLDatacollectorUtil urlDC) {

		Properties authresult = new Properties();
		String authentication = AUTH_FAILED;
		String availmess = null;
		int availability = Integer.parseInt("1");

		try {

			int port = Integer.parseInt(props.getProperty("OSPort"));
			String token = props.getProperty("OSToken");
			String authValue = "Bearer " + token;
			
			// -----------set the kube parameter to API call
			
			urlDC.setFormSubmissionData("G");
			urlDC.setHeaders(headerValue(authValue));
			urlDC.setResponseType("J");
			urlDC.useHTTPClient5();
			urlDC.setMonitorType("Kubernetes");
			
			// -------------------- Proxy check endpoint
			
			Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
			boolean isProxyRequired = !proxyProperty.isEmpty();

			// With versionType 1, buildUrl turns "nodes/" into "/api/v1/nodes/", so the check
			// reads the node list.
			HashMap<String, Object> apiResponse = urlDC.getData(hostName, port, true, null, null, buildUrl(1, "nodes/"), isProxyRequired, proxyProperty);
			// The collector returns the status code as a String. A missing entry makes parseInt
			// throw, which sends control to the catch block.
			int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
			
			if (responseCode == 200) {
				authentication = AUTH_PASSED;
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				availability = Integer.parseInt("0");
			} else if(responseCode == 401){
				availmess = FormatUtil.getString("am.webclient.openshift.errorcode.401");
				availability = Integer.parseInt("0");
			}else{
				availmess = (String) apiResponse.get("error");
				// Only these six collector error keys are formatted with the host name as an
				// argument. Any other error text is stored exactly as returned.
				if("eum.dc.errorcode.5301".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5306".equalsIgnoreCase(availmess)
						|| "eum.dc.errorcode.5314".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5402".equalsIgnoreCase(availmess)
						|| "eum.dc.errorcode.5404".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5405".equalsIgnoreCase(availmess)){
					
					availmess = FormatUtil.getString(availmess, new String[] { hostName });
				}
			}
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: apiCheckAuthentication() :: ResourceID:" + resourceId + " :: HostName:"
							+ hostName + " :: Exception in API Check Authentication" + e.getMessage());
			e.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		// Properties.setProperty throws on null, so a null availmess from the exception path or
		// from a missing error entry is stored as an empty string.
		authresult.setProperty("error", availmess != null ? availmess : "");
		authresult.setProperty("availability", String.valueOf(availability));
		return authresult;
	}
	
	/**
	 * Copies monitor settings into the key names a CLI session uses: host, user, prompt, mode (SSH
	 * when unset), port and timeout, plus fixed login: and password: prompts. If a source key is
	 * missing, setProperty throws at that key, so filling stops there and the partly filled set is
	 * returned after logging.
	 */
	public static Properties setCLIProperty(Properties props){
		
		Properties cliProps = new Properties();
		
		try {
			
			cliProps.setProperty("targetAddress", props.getProperty("HostName"));
			cliProps.setProperty("userName", props.getProperty("username"));
			cliProps.setProperty("prompt", props.getProperty("prompt"));
			cliProps.setProperty("MODE", props.getProperty("mode","SSH"));
			cliProps.setProperty("port", props.getProperty("Port"));
			cliProps.setProperty("TIMEOUT", props.getProperty("timeout"));
			cliProps.setProperty("loginPrompt", "login:");
			cliProps.setProperty("passwordPrompt", "password:");
			cliProps.setProperty("removeCmdPrompt", "true");
			
			// For key-based SSH, the passphrase goes into password. The key text comes from
			// description, or from privateKey when description is an empty string. Description is
			// then blanked.
			if (Boolean.parseBoolean(props.getProperty("sshPKAuth"))) {
				cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
				cliProps.setProperty("password", props.getProperty("passphrase"));
				cliProps.setProperty("privateKey", "".equals(props.getProperty("description")) ? props.getProperty("privateKey") : props.getProperty("description"));
				cliProps.setProperty("description", "");
			} else {
				cliProps.setProperty("password", props.getProperty("password"));
			}
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: setCLIProperty() :: Exception occurred while setting CLI Connection Properties. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return cliProps;
	}
	
	/**
	 * Trims each line and joins them with no separator, so multi-line JSON becomes one string. A
	 * line containing both Warning and "is deprecated in" is dropped. On a failure, the text built
	 * so far is returned.
	 */
	public static String cmdOutputInString(List<String> list){
		StringBuilder strBuild = new StringBuilder();
		
		try {
			for (int i = 0; i < list.size(); i++) {
				String response = list.get(i).toString().trim();
				
				if(!(response.contains("Warning") && response.contains("is deprecated in"))){
					strBuild.append(response);
				}
			}
		}  catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: cmdOutputInString() :: Exception occurred while parsing the command output. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
        
        return strBuild.toString();
    }
	
	/**
	 * Returns an empty JSONObject instead of null when the joined text is not valid JSON, so
	 * callers can test keys without a null check.
	 */
	public static JSONObject cmdOutputInJSON(List<String> list) {
		
		String Response = cmdOutputInString(list);
		
		try {
			return new JSONObject(Response);
		} catch (JSONException e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: cmdOutputInJSON() :: Exception occurred while parsing the command output to JSON Format."+ " Actual Command Response: "+Response+" :: Error Message: "+e.getMessage());
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: cmdOutputInJSON() :: Exception occurred while parsing the command output. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
		return new JSONObject();
	}
	
	public static String JSONNullCheck(JSONObject obj, String jsonKey) {
		return JSONNullCheck(obj, jsonKey, false);
	}
	
	/**
	 * Returns the key's value as a string. When the key is absent or reading it throws, it returns
	 * a placeholder instead: "0" when isNumber is true, otherwise "N.D".
	 */
	public static String JSONNullCheck(JSONObject obj, String jsonKey, Boolean isNumber) {
		
		try {
			if (obj.has(jsonKey)) {
				return obj.getString(jsonKey);
			}
		} catch(Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: JSONNullCheck() :: Exception occurred while collect command response. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
		return (isNumber) ? "0" : "N.D";
	}
	
	/**
	 * Converts a UTC timestamp in the form yyyy-MM-ddTHH:mm:ssZ to dd-M-yyyy HH:mm:ss in the JVM
	 * default time zone. Input that fails the validity check, "N.D" or "-" yields "N.D". Text that
	 * fails to parse yields null, so callers must handle both results.
	 */
	public static String dateFormat(String date) {
		
		try {
			
			if(!SecurityUtil.isValid(date) || "N.D".equalsIgnoreCase(date) || "-".equalsIgnoreCase(date)) {
				return "N.D";
			}
			
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	        df.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date myDate = df.parse(date);
	        DateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
	        
	        return formatter.format(myDate);
        } catch (Exception e) {
        	AMLog.logContainerDC("KubernetesMonitorUtil :: dateFormat() :: Exception occurred while converting Date format. Error Message: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Takes two strings in the dateFormat output pattern and returns end minus start in minutes,
	 * rounded to two decimals. For example, 90 seconds apart gives 1.5, and unparsable input gives
	 * 0.0.
	 */
	public static double getTimeDifference(String startDate, String endDate) {
		Double byteValue = 0.0;
		
		try{
			// Locale.ROOT with grouping off keeps the formatted text as plain digits and a dot,
			// which Double.parseDouble reads back. This round trip is how the value is rounded to
			// two decimals.
			NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");
	        LocalDateTime dateTimeStart = LocalDateTime.parse(startDate, formatter);
	        LocalDateTime dateTimeEnd = LocalDateTime.parse(endDate, formatter);
	        
	        long diffInMinutes = java.time.Duration.between(dateTimeStart, dateTimeEnd).getSeconds();
	        byteValue = Double.parseDouble(nf.format(diffInMinutes/60.0));
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: getTimeDifference() ::  Exception occurred getting the time difference. Error Message: " + e.getMessage());
			e.printStackTrace();
        }
		
		return byteValue;
    }
	
	/**
	 * Divides a byte count by 1024 for type 1, by 1024^2 for type 2 and by 1024^3 for any other
	 * type, rounded to two decimals. For example, 1536 bytes with type 1 gives 1.5.
	 */
	public static double memoryConvertion(int type, long size) {
		Double byteValue = 0.0;
		
		try {
			NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);
			
			if(type == 1) {
				byteValue = Double.parseDouble(nf.format((double)size/TO_KB_VALUE));
			} else if(type == 2) {
				byteValue = Double.parseDouble(nf.format((double)size/TO_MB_VALUE));
			} else {
				byteValue = Double.parseDouble(nf.format((double)size/TO_GB_VALUE));
			}
		} catch(Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: memoryConvertion() :: Exception occurred while Converting From Byte to desired type. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
		return byteValue;
	}
	
	/**
	 * Parses a quantity with a binary suffix into bytes, ignoring case: "512Ki" gives 524288. Text
	 * without Ki, Mi, Gi or Ti must be a plain integer. Anything unparsable, such as "500M" or
	 * "1.5Gi", returns 0.
	 */
	public static long convertingToByte(String memory) {
		long toReturn = 0;
		
		try {
			String memoryValue = memory.toLowerCase();
			
			if(memoryValue.contains("ki")) { //Value in Kibibytes
				toReturn = Long.parseLong(memoryValue.substring(0, memoryValue.indexOf("k")));
				toReturn = toReturn*TO_KB_VALUE;
			} else if(memoryValue.contains("mi")) { //Value in Mebibyte
				toReturn = Long.parseLong(memoryValue.substring(0, memoryValue.indexOf("m")));
				toReturn = toReturn*TO_MB_VALUE;
			} else if(memoryValue.contains("gi")) { //Value in Gibibytes
				toReturn = Long.parseLong(memoryValue.substring(0, memoryValue.indexOf("g")));
				toReturn = toReturn*TO_GB_VALUE;
			} else if(memoryValue.contains("ti")) { //Value in Tebibytes
				toReturn = Long.parseLong(memoryValue.substring(0, memoryValue.indexOf("t")));
				toReturn = toReturn*1024*(1024*1024*1024);
			} else { //Value in Bytes
				//If it does not contain any alpha neumeric character then default value in k8s is in Byte
				toReturn = Long.parseLong(memory);
			}
		} catch(Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: convertingToByte() :: Exception occurred while Converting To Byte. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	/**
	 * For millicore values, returns the number before the m, so "250m" gives 250. A plain value
	 * such as "2" comes back as 2, unchanged. Lower-casing runs before the try, so a null argument
	 * throws to the caller.
	 */
	public static long cpuProcessorDetails(String cpuProcessor) {
		long toReturn=0;
		String cpuProcessorValue = cpuProcessor.toLowerCase();
		
		try {
			if(cpuProcessorValue.contains("m")) {//Value in millicores
				toReturn = Long.parseLong(cpuProcessorValue.substring(0, cpuProcessorValue.indexOf("m")));
			} else {
				//Value in Core as it does not contain m
				toReturn = Long.parseLong(cpuProcessor);
			}
		} catch(Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: cpuProcessorDetails() ::  Exception occurred while converting CPU Processor Value. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	/**
	 * If the value contains (, % and ), appends its number to the given list and returns the same
	 * list. All digits in the string are joined, so "(12%)" adds 12.
	 */
	public static ArrayList<Integer> getPercentageValue(String percentageValue, ArrayList<Integer> memoryAndCPUValue) {
		try {
			if (percentageValue.contains("(") && percentageValue.contains("%") && percentageValue.contains(")")) {
				memoryAndCPUValue.add(Integer.parseInt(percentageValue.replaceAll("[^0-9]", "")));
			}
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: getPercentageValue() :: Exception occurred while getting percentage Value. Error Message: " + e.getMessage());
		}
		
		return memoryAndCPUValue;
	}
	
	/**
	 * Version type 1 places the sub-path inside the /api/v1/ base. Any other type returns the
	 * sub-path as given.
	 */
	public static String buildUrl(int versionType, String subUrl) {
		if(versionType == 1) {
			return MessageFormat.format(BASE_API, subUrl);
		}
		return subUrl;
	}
	
	/**
	 * Stores the response body under the command key only when the status is 200. Any other code,
	 * or a missing code, leaves the map unchanged, so a missing key marks a failed call.
	 */
	public static void apiToCliResponse(HashMap<String, String> cliResponse, HashMap<String, Object> apiResponse, String cliCommand) {

		try {

			int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
			
			if (responseCode == 200) {
				cliResponse.put(cliCommand, (String) apiResponse.get("htmlresponse"));
			}
		} catch (Exception e) {
			AMLog.logContainerDC("KubernetesMonitorUtil :: apiToCliResponse() :: Exception occurred while chekcing the API response code. Error Message:  " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static HashMap<String, String> headerValue(String authValue) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("Accept", CONTENT_TYPE);
        hm.put("Content-Type", CONTENT_TYPE);
        hm.put("Authorization", authValue);
        return hm;
	}
}
