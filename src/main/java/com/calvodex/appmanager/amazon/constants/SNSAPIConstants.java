/*
 * Builds POST requests for the SNS query API. The constructor sets the service name "sns", turns
 * off the global-region flag and points both URIs at "/". Each builder puts Action and Version
 * into a sorted map and wraps it in an APIRequests that targets the get URI. One builder lists
 * topics; the other lists the subscriptions of one topic.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class SNSAPIConstants extends AmazonAPIConstants {

	public SNSAPIConstants() {
		this.serviceName = "sns";
		this.useGlobalRegion=false;
		
		this.getAPIURI = "/";
		this.listAPIURI = "/";
	}
	

	
	public APIRequests listAllTopics() {
		// A TreeMap keeps the parameters sorted by key, which matches the SortedMap type that the
		// APIRequests constructor takes.
		SortedMap<String, String> queryParams = new TreeMap<String, String>();
		queryParams.put("Action", "ListTopics");
		queryParams.put("Version", "2010-03-31");
		// The get URI "/" is passed as both the path and the last argument; the list URI is not
		// used here.
		APIRequests sqsRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(), null, queryParams, this.getGetApiUri());
		return sqsRequests;
	}
	
	public APIRequests listSubscriptionsByTopic(String topicArn) {
		SortedMap<String, String> queryParams = new TreeMap<String, String>();
		queryParams.put("Action", "ListSubscriptionsByTopic");
		queryParams.put("Version", "2010-03-31");
		// The topic ARN is put into the map unchanged, next to the fixed Action and Version
		// values.
		queryParams.put("TopicArn", topicArn);
		APIRequests snsRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(), null, queryParams, this.getGetApiUri());
		return snsRequests;
	}



	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted.
		return true;
	}


	@Override
	public String getDefaultRegion(Properties monitorConfigProperties) {
		// No default region is given; null is returned whatever properties are passed.
		return null;
	}
}
