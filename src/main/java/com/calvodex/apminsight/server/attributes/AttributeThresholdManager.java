package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.server.dao.ResourceType;
import java.util.List;
import java.util.Map;

/** Attributes, thresholds, availability and health of APM Insight resources, as the product keeps them; handed to AttributeAndThresholdAPI.init. */
public interface AttributeThresholdManager {

	Long getAttributeResId(String attrName, String resourceType) throws Exception;
	Long getThresholdId(String resourceId, String attributeId);
	void setThresholdconfiguration(String entity, Long thresholdId);
	Integer applyRCA(Long instanceResId, Long healthAttrId, Long endTime);
	Integer applyThreshold(Long resourceId, Long attrId, Number attrValue, Long time);
	Integer applyPatternMatcher(Long resourceId, Long attributeId, String value, Long endTime, String textToAppend);
	void updateAvailabilityAttr(ResourceType resourceType, Long resourceId, AvailabilityState availabilityState, long availTime);
	void updateHealthAttr(ResourceType resourceType, Long resourceId, long availTime);
	AvailabilityState getAvailability(long resourceId, ResourceType resourceType);
	boolean hasHealthAttribute();
	HealthState getHealth(long resourceId, ResourceType resourceType);
	/**
	 * Takes an attribute id, unlike getAvailability(long, ResourceType); a boxed resource id with
	 * a Long selects this overload.
	 */
	AvailabilityState getAvailability(Long resourceId, Long attrId);
	/**
	 * Resource ids arrive as strings; AttributeAndThresholdAPI passes String.valueOf of the id.
	 */
	void updateAgentCommunicationTime(String resourceId,Long communicatedTime);
	Map<Long, List> getAvailabilityAndReason(List<Long> resourceIds);
	String getStatusReason(long resourceId, ResourceType resourceType);
	Long getStatusUpdatedTime(Long resourceId);
	/**
	 * checkAndUpdateAvailability treats null as no communication ever.
	 */
	Long getAgentCommunicationTime(String resourceId);
}
