/*
 * Holds a GetConsoleOutput request for one EC2 instance: the constructor fixes Action, Version and
 * InstanceId in the inherited query parameters, and getAPIRequestObject wraps them in a POST to /
 * that expects XML. TIMESTAMP_PATH and OUTPUT_PATH are XPath locations in that reply.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class EC2GetConsoleOutputConstants extends AmazonAPIConstants {
	public static final String TIMESTAMP_PATH = "/GetConsoleOutputResponse/timestamp";
	public static final String OUTPUT_PATH = "/GetConsoleOutputResponse/output";

	public EC2GetConsoleOutputConstants(String instanceId) {
		serviceName = "ec2";
		queryParameters.put("Action", "GetConsoleOutput");
		queryParameters.put("Version", "2016-11-15");
		queryParameters.put("InstanceId", instanceId);
	}

	public APIRequests getAPIRequestObject() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", "/", null, getQueryParameters(), "/");
		apiRequest.setResponseType("text/xml");
		return apiRequest;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Returns false for any account type.
		return false;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}
	
}
