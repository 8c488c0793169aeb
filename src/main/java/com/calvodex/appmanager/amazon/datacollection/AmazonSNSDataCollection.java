/*
 * Gathers Amazon SNS metrics for each configured region and renders them as a pipe-delimited text
 * report. collectSNSData lists each region's topic ARNs and keeps those whose name passes the
 * discovery filter. For each kept topic it stores a subscription count in a per-topic row map, and
 * a CloudWatch request then fills the same row maps with metric values. From these rows it builds
 * a topic table, a region table, a table of the ten busiest topics and overall totals. The listing
 * helpers set a shared access-denied flag, which callers read through isAccessDeniedAPI after
 * collection.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.SNSAPIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Class to collect data as requested by SNS Metric Set.
 */

public class AmazonSNSDataCollection {
	private final Properties monitorProps;
	private final long awsMonitorResourceID;
	private final List<String> regions;
	private final DiscoveryFilters discoveryFilters;
	/**
	 * Counts topics that passed the name filter, across all regions; nothing in this class resets
	 * it, so repeated collectSNSData calls on one instance keep adding to it.
	 */
	public int numberOfSNSTopics = 0;
	/**
	 * Set by the topic and subscription listing calls when AWS answers with Code "AccessDenied";
	 * it is never cleared back to false here.
	 */
	private boolean accessDeniedAPI = false;

	public AmazonSNSDataCollection(Properties monitorProps, long awsMonitorResourceID, String[] regions, DiscoveryFilters discoveryFilters) {
		this.awsMonitorResourceID = awsMonitorResourceID;
		this.discoveryFilters = discoveryFilters;
		this.monitorProps = monitorProps;
		// A null region array becomes an empty list, so collection then yields empty tables and
		// totals of 0.0.
		this.regions = Arrays.asList(regions != null ? regions : new String[0]);
	}

	/**
	 * Builds the full report: the topic table, then the region table, then the active-topics
	 * table, then five "key=value" totals. Each region and each topic has its own try block, so
	 * one failure skips only that region or topic rather than the whole report.
	 */
	protected StringBuilder collectSNSData() {
		StringBuilder toReturn = new StringBuilder();
		StringBuilder topicWiseData = new StringBuilder();
		StringBuilder regionWiseData = new StringBuilder();

		topicWiseData.append("<--table Topic wise metrics starts-->\n")
				.append("TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n");

		regionWiseData.append("<--table Region wise metrics starts-->\n")
				.append("Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n");

		// Keyed by "region:topicName" and holding the delivered-notification count; only topics
		// with a delivered value other than "N.D" enter it.
		Map<String, Double> activeTopicsMap = new HashMap<>();
		double totalMessagesPublished = 0;
		double totalNotificationsDelivered = 0;
		double totalNotificationsFailed = 0;
		double totalPublishSize = 0;
		double totalSMSMonthToDateSpentUSD = 0;

		for(String region : regions) {
			List<String> regionWiseTopics = new ArrayList<>(); // List to store topic ARNs of a region
			// Keyed by topicName_region; these row maps are shared with the CloudWatch request,
			// which is expected to add the metric columns read further down.
			Map<String, Map<String, String>> topicsMap = new HashMap<>();

			try {
				getAllTopicsRegionWise(region, regionWiseTopics);

				// A region with no topics, or whose listing failed, is skipped entirely and gets
				// no row in the region table.
				if(regionWiseTopics.isEmpty()) {
					AMLog.logCloudMonitorInfo("AmazonMonitor::SNS["+awsMonitorResourceID+"]: No topic is available in "+region+" region");
					continue;
				}

				// Fetched once per region, before the topics are processed; "N.D" comes back if
				// the lookup throws.
				String smsMonthToDateSpentUSD = getSmsMonthToDateSpentUSD(region);

				for(String topicARN : regionWiseTopics) {
					try {
						// Topic name is the text after the last colon of the ARN, e.g.
						// "a:b:orders" gives "orders"; an ARN ending in a colon gives a blank name
						// and is skipped.
						String topicName = topicARN.substring(topicARN.lastIndexOf(":")+1);

						if(StringUtils.isNotBlank(topicName) && AWSUtil.checkMonitorNameWithRegex(monitorProps.getProperty("NameFilterRegex"),topicName,"SimpleNotificationService", discoveryFilters)){
							String topicName_Region = topicName + "_" + region;
							Map<String, String> row = new HashMap<>();
							row.put("TopicName", topicName);
							topicsMap.put(topicName_Region,row);
							// The counter is bumped as soon as the topic is accepted, even if the
							// subscription lookup that follows fails.
							numberOfSNSTopics++;

							getSubscriptionsData(region, topicARN, row);
						}

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error iterating topics. Topic="+topicARN+";Region="+region+";Error - "+e.getMessage());
					}
				}

				// Must run after the topic loop, because it works on the rows that loop created.
				getTopicCloudWatchMetrics(region, topicsMap);

				double messagesPublished = 0;
				double notificationsDelivered = 0;
				double notificationsFailed = 0;
				double publishSizeRegion = 0;

				for (String topicName_Region : topicsMap.keySet()) {
					try {
						Map<String, String> row = topicsMap.get(topicName_Region);

						String numberOfMessagesPublished = row.get("NumberOfMessagesPublished");
						String numberOfNotificationsDelivered = row.get("NumberOfNotificationsDelivered");
						String numberOfNotificationsFailed = row.get("NumberOfNotificationsFailed");
						String publishSize = row.get("PublishSize");

						// The first column, headed TopicARN, actually holds the name_region key,
						// e.g. "orders_us-east-1".
						topicWiseData.append(topicName_Region).append("\t|");
						topicWiseData.append(row.get("TopicName")).append("\t|"); // TopicName
						topicWiseData.append(region).append("\t|");
						// A metric equal to "N.D" is written as 0 in the table and adds nothing to
						// the region sums below.
						topicWiseData.append((!("N.D").equals(numberOfMessagesPublished)) ? numberOfMessagesPublished : "0").append("\t|");
						topicWiseData.append((!("N.D").equals(numberOfNotificationsDelivered)) ? numberOfNotificationsDelivered : "0").append("\t|");
						topicWiseData.append((!("N.D").equals(numberOfNotificationsFailed)) ? numberOfNotificationsFailed : "0").append("\t|");
						topicWiseData.append((!("N.D").equals(publishSize)) ? publishSize : "0").append("\t|");
						topicWiseData.append(row.get("SubscriptionCount")).append("\n");

						messagesPublished += !("N.D").equals(numberOfMessagesPublished) ? Double.parseDouble(row.get("NumberOfMessagesPublished")) : 0;
						notificationsDelivered += !("N.D").equals(numberOfNotificationsDelivered) ? Double.parseDouble(row.get("NumberOfNotificationsDelivered")) : 0;
						notificationsFailed += !("N.D").equals(numberOfNotificationsFailed) ? Double.parseDouble(row.get("NumberOfNotificationsFailed")) : 0;
						publishSizeRegion += !("N.D").equals(publishSize) ? Double.parseDouble(row.get("PublishSize")) : 0;

						// Only topics with a real delivered count compete for the active-topics
						// ranking.
						if(!("N.D").equals(numberOfNotificationsDelivered)) {
							activeTopicsMap.put(region+":"+ row.get("TopicName"), Double.parseDouble(numberOfNotificationsDelivered));
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error iterating topics. Topic="+topicName_Region+";Region="+region+";Error - "+e.getMessage());
					}
				}

				regionWiseData.append(region).append("\t|");
				// This counts every listed topic in the region, including those dropped by the
				// name filter, so it can exceed the number of topic rows.
				regionWiseData.append(regionWiseTopics.size()).append("\t|");
				regionWiseData.append(messagesPublished).append("\t|");
				regionWiseData.append(notificationsDelivered).append("\t|");
				regionWiseData.append(notificationsFailed).append("\t|");
				regionWiseData.append(publishSizeRegion).append("\t|");
				// The raw spend string is printed, so a region with no data shows "N.D" here while
				// the grand total below counts it as 0.
				regionWiseData.append(smsMonthToDateSpentUSD).append("\n");

				totalPublishSize += publishSizeRegion;
				totalMessagesPublished += messagesPublished;
				totalNotificationsDelivered += notificationsDelivered;
				totalNotificationsFailed += notificationsFailed;
				// Grand totals add region sums only after the region's row is written; a region
				// that throws before this point adds nothing.
				totalSMSMonthToDateSpentUSD += !("N.D").equals(smsMonthToDateSpentUSD) ? Double.parseDouble(smsMonthToDateSpentUSD) : 0;

				AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Region="+region+"::TopicWiseData="+topicsMap);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error iterating regions. Region="+region+";Error - "+e.getMessage());
			}
		}

		regionWiseData.append("<--table Region wise metrics ends-->\n");
		topicWiseData.append("<--table Topic wise metrics ends-->\n");

		toReturn.append(topicWiseData);
		toReturn.append(regionWiseData);
		// Topic and region tables come first and the ranking follows, matching the order the
		// report consumer gets.
		toReturn.append(getConfFormatedTopTopics(activeTopicsMap));
		toReturn.append("NumberOfMessagesPublished").append("=").append(totalMessagesPublished).append("\n");
		toReturn.append("NumberOfNotificationsDelivered").append("=").append(totalNotificationsDelivered).append("\n");
		toReturn.append("NumberOfNotificationsFailed").append("=").append(totalNotificationsFailed).append("\n");
		toReturn.append("PublishSize").append("=").append(totalPublishSize).append("\n");
		toReturn.append("SMSMonthToDateSpentUSD").append("=").append(totalSMSMonthToDateSpentUSD).append("\n");

		return toReturn;
	}

	/**
	 * The first constructor argument is null and the rows map is given, so results go per topic
	 * into topicsMap instead of a single output map.
	 */
	private void getTopicCloudWatchMetrics(String region, Map<String, Map<String, String>> topicsMap) {
		CloudWatchAPIRequests tableAPIRequests = new CloudWatchAPIRequests(null, topicsMap, monitorProps, awsMonitorResourceID, new ErrorBuilder("SNS", awsMonitorResourceID), false);
		tableAPIRequests.setRegion(region);

		tableAPIRequests.getMetricData("SNS", "Topic Metrics");
	}

	/**
	 * Stores in row the number of SubscriptionArn elements in the first response page; on failure
	 * no SubscriptionCount is stored for the row.
	 */
	private void getSubscriptionsData(String region, String topicARN, Map<String, String> row) {
		try {
			APIRequests listSubscriptionsByTopic = new SNSAPIConstants().listSubscriptionsByTopic(topicARN);
			Properties apiResponseSubscriptions = AWSUtil.getResponseForAPI(listSubscriptionsByTopic, region, monitorProps);
			if(apiResponseSubscriptions.containsKey("response")){
				Document document = APIRequests.getResponseAsXML(apiResponseSubscriptions.getProperty("response"));
				NodeList subscriptions = document.getElementsByTagName("SubscriptionArn");

				row.put("SubscriptionCount", String.valueOf(subscriptions.getLength()));
			} else {
				if (apiResponseSubscriptions.containsKey("Code") && ("AccessDenied").equals(apiResponseSubscriptions.get("Code"))) {
					accessDeniedAPI = true;
				}
				String error = AWSUtil.parseErrorMessage(apiResponseSubscriptions);
				AMLog.logCloudMonitorDebug("AmazonMonitor::SNS::ResourceID[" + awsMonitorResourceID + "]::" + "getSubscriptionsData()::Error fetching subscriptions. Error - " + error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error getting subscriptions. Topic="+topicARN+";Region="+region+";Error - "+e.getMessage());
		}
	}

	/**
	 * Starts as "N.D" so an exception leaves that marker; otherwise it returns whatever the
	 * CloudWatch output map holds under "SMSMonthToDateSpentUSD".
	 */
	private String getSmsMonthToDateSpentUSD(String region) {
		String smsMonthToDateSpentUSD = "N.D";
		try {
			Map<String, String> map = new HashMap<>();
			map.put("Region", region);

			// This call uses a dimension map with the region and no row map, unlike the per-topic
			// request, and reads its result from getCwMetricsOutput.
			CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(map, null, monitorProps, awsMonitorResourceID, new ErrorBuilder("SNS", awsMonitorResourceID),true);
			cloudWatchAPIRequests.setRegion(region);
			cloudWatchAPIRequests.getMetricData("SNS", null);

			smsMonthToDateSpentUSD = cloudWatchAPIRequests.getCwMetricsOutput().get("SMSMonthToDateSpentUSD");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error getting MTD SMS spent in USD. Region="+region+";Error - "+e.getMessage());
		}
		return smsMonthToDateSpentUSD;
	}

	/**
	 * Appends ARNs to the caller's list rather than returning one, so the topics found before a
	 * failure are kept.
	 */
	private void getAllTopicsRegionWise(String region, List<String> regionWiseTopics) {
		try {
			APIRequests apiRequests = new SNSAPIConstants().listAllTopics();
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);

			if(apiResponse.containsKey("response")){
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));

				NodeList topicsARNs = document.getElementsByTagName("TopicArn");
				for(int i=0;i< topicsARNs.getLength();i++){
					regionWiseTopics.add(topicsARNs.item(i).getTextContent());
				}

				NodeList tokenList = document.getElementsByTagName("NextToken");
				// NextToken is followed only once, so at most two pages of topics are read per
				// region.
				if(tokenList.getLength() > 0){
					String nextToken = tokenList.item(0).getTextContent();
					// The same request object is reused with the token added, so the second call
					// repeats the first with that paging parameter.
					apiRequests.addQueryParam("NextToken",nextToken);
					apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);

					if(apiResponse.containsKey("response")){
						document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
						topicsARNs = document.getElementsByTagName("TopicArn");

						for(int i=0;i< topicsARNs.getLength();i++){
							regionWiseTopics.add(topicsARNs.item(i).getTextContent());
						}
					} else {
						if (apiResponse.containsKey("Code") && ("AccessDenied").equals(apiResponse.get("Code"))) {
							accessDeniedAPI = true;
						}
						String error = AWSUtil.parseErrorMessage(apiResponse);
						AMLog.logCloudMonitorDebug("AmazonMonitor::SNS::ResourceID["+awsMonitorResourceID+"]::"+"getAllTopicsRegionWise()::Error fetching paginated topics. Error - "+error);
					}
				}
			} else {
				if (apiResponse.containsKey("Code") && ("AccessDenied").equals(apiResponse.get("Code"))) {
					accessDeniedAPI = true;
				}
				String error = AWSUtil.parseErrorMessage(apiResponse);
				AMLog.logCloudMonitorDebug("AmazonMonitor::SNS::ResourceID["+awsMonitorResourceID+"]::"+"getAllTopicsRegionWise()::Error fetching region-wise topics. Error - "+error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"Error getting all topics in Region="+region+";Error - "+e.getMessage());
		}
	}

	/**
	 * Ranks entries by delivered count, highest first, and emits at most ten rows keyed
	 * "region:topicName"; e.g. counts 5, 12 and 3 print as 12, 5, 3.
	 */
	private StringBuilder getConfFormatedTopTopics(Map<String, Double> topicsMap) {
		StringBuilder sb = new StringBuilder();
		sb.append("<--table Active Topics starts-->\n");
		sb.append("TopicARN\t|NotificationsDeliveredByActiveTopics\n");

		// An empty map still yields the start and end markers with only the header row between
		// them.
		if(!topicsMap.isEmpty()) {
			try {
				Set<Map.Entry<String, Double >> entries = topicsMap.entrySet();
				List<Map.Entry<String, Double>> listOfEntries = new ArrayList<>(entries);
				Comparator<Map.Entry<String, Double>> valComparator = (o1, o2) -> {
					Double d1 = o1.getValue();
					Double d2 = o2.getValue();

					// Comparing d2 to d1 reverses natural order, giving a descending sort.
					return d2.compareTo(d1);
				};

				listOfEntries.sort(valComparator);
				// Math.min keeps subList in range when there are fewer than ten topics.
				List<Map.Entry<String, Double>> topList = new ArrayList<>(listOfEntries.subList(0, Math.min(listOfEntries.size(), 10)));

				for(Map.Entry<String , Double> top : topList){
					sb.append(top.getKey()).append("\t|").append(top.getValue()).append("\n");
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonMonitor::SNS["+awsMonitorResourceID+"]::"+"getConfFormatedTopTopics()::Error calculating active topics based on notifications delivered. Total topics Map="+topicsMap.toString()+";Error - "+e.getMessage());
			}
		}

		sb.append("<--table Active Topics ends-->\n");
		return sb;
	}

	/**
	 * Meaningful only after collectSNSData has run, because only the listing calls made there can
	 * set the flag.
	 */
	public boolean isAccessDeniedAPI() {
		return accessDeniedAPI;
	}
}
