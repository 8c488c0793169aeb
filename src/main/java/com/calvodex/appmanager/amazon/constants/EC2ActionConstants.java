/*
 * Runs start, stop or reboot on one EC2 instance through the EC2 Query API and reports the
 * resulting state. getResponseForAction builds the request through getAPIRequestObjectForAction,
 * which maps the action word with getActionValue and writes it into the inherited queryParameters
 * map. It then sends the request through AWSUtil and reads the current and previous state names
 * from the XML reply. Because the map is instance state, each call overwrites the previous Action
 * and InstanceId.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class EC2ActionConstants extends AmazonAPIConstants {
	public static final String TIMESTAMP_PATH = "/GetConsoleOutputResponse/timestamp";
	public static final String OUTPUT_PATH = "/GetConsoleOutputResponse/output";

	public EC2ActionConstants() {
		serviceName = "ec2";
	}

	private APIRequests getAPIRequestObjectForAction(String action, String instanceId) {
		// Any action other than start, stop, reboot or restart gives null here.
		queryParameters.put("Action", getActionValue(action));
		queryParameters.put("Version", "2016-11-15");
		queryParameters.put("InstanceId", instanceId);
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", "/", null, getQueryParameters(), "/");
		apiRequest.setResponseType("text/xml");
		return apiRequest;
	}

	public Map<String, String> getResponseForAction(
			String[] credentials, String region, String action, String instanceId
	) {
		Map<String, String> responseMap = new HashMap<>();
		try {
			responseMap.put("instanceId", instanceId);
			APIRequests apiRequest = getAPIRequestObjectForAction(action, instanceId);
			// credentials must hold at least three entries, passed in order as elements 0, 1 and
			// 2.
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequest, region, credentials[0], credentials[1], credentials[2]);
			if (apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
				if (document != null) {
					String currentState = AWSUtil.getValueForXMLPath(document, "//currentState/name");
					String previousState = AWSUtil.getValueForXMLPath(document, "//previousState/name");
					// Both state names must be non-blank; otherwise the map keeps only instanceId.
					if (StringUtils.isNoneBlank(currentState, previousState)) {
						responseMap.put("currentState", currentState);
						responseMap.put("previousState", previousState);
					}
				}
			}
			else {
				// A reply without a response key is treated as failure, and the parsed error goes
				// into the map under error.
				String error = AWSUtil.parseErrorMessage(apiResponse);
				responseMap.put("error", error);
				AMLog.logCloudMonitorDebug("Amazon::Action::" + action + "::Region=" + region + "::InstanceId=" + instanceId + "::EC2 action failed. Error - " + error);
			}
		}
		catch (Exception e) {
			// Exceptions are logged, not rethrown; the map keeps whatever was put before the
			// failure, at least instanceId.
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::Action::" + action + "::Region=" + region + "::InstanceId=" + instanceId + "::EC2 action failed. Error - " + e.getMessage());
		}
		return responseMap;
	}

	private static String getActionValue(String actionName) {
		String actionValue = null;
		// Matching ignores case, and both reboot and restart map to RebootInstances.
		if (actionName.equalsIgnoreCase("start")) {
			actionValue = "StartInstances";
		}
		else if (actionName.equalsIgnoreCase("stop")) {
			actionValue = "StopInstances";
		}
		else if (actionName.equalsIgnoreCase("reboot") || actionName.equalsIgnoreCase("restart")) {
			actionValue = "RebootInstances";
		}
		return actionValue;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Returns false for every account type.
		return false;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}
	
}
