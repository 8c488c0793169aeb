package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.server.dao.ResourceType;

/**
 * Static entry of the framework to the product's {@link AttributeThresholdManager}, set once at start by the
 * product's initializer.
 */
public class AttributeAndThresholdAPI {

	/**
	 * Null until init; every call below goes to it.
	 */
	private static AttributeThresholdManager manager;

	public static void init(AttributeThresholdManager attributeThresholdManager) {
		// A later init replaces the manager for all callers.
		manager = attributeThresholdManager;
	}

	public static Long getAttributeResId(String attrName, String resourceType) throws Exception {
		return manager.getAttributeResId(attrName, resourceType);
	}

	public static Long getAttributeResId(Attribute attribute, ResourceType resourceType) throws Exception {
		// Same lookup as the string overload, by the attribute's and resource type's names.
		return manager.getAttributeResId(attribute.getName(), resourceType.getName());
	}

	public static Long getThresholdId(String resourceId, String attributeId) {
		return manager.getThresholdId(resourceId, attributeId);
	}

	public static void setThresholdconfiguration(String entity, Long thresholdId) {
		manager.setThresholdconfiguration(entity, thresholdId);
	}

	public static Integer applyThreshold(Long resourceId, Long attrId, Number attrValue, Long time) {
		return manager.applyThreshold(resourceId, attrId, attrValue, time);
	}

	public static Integer applyPatternMatcher(Long resourceId, Long attributeId, String value, Long endTime, String textToAppend) {
		return manager.applyPatternMatcher(resourceId, attributeId, value, endTime, textToAppend);
	}

	public static void updateAvailabilityAttr(ResourceType resourceType, Long resourceId, AvailabilityState availabilityState, long availTime) {
		manager.updateAvailabilityAttr(resourceType, resourceId, availabilityState, availTime);
	}

	public static void updateHealthAttr(ResourceType resourceType, Long resourceId, long availTime) {
		manager.updateHealthAttr(resourceType, resourceId, availTime);
	}

	public static AvailabilityState getAvailability(long resourceId, ResourceType resourceType) {
		return manager.getAvailability(resourceId, resourceType);
	}

	public static boolean hasHealthAttribute() {
		return manager.hasHealthAttribute();
	}

	public static void updateAgentCommunicationTime(Object resourceId, Long communicatedTime) {
		// Passed as its string form, so 12L and "12" address the same resource.
		manager.updateAgentCommunicationTime(String.valueOf(resourceId), communicatedTime);
	}

	/**
	 * The resource is available when its agent communicated within the window [startTime, endTime] (or later);
	 * the state found is written to its availability attribute at endTime and returned.
	 */
	public static AvailabilityState checkAndUpdateAvailability(ResourceType resourceType, long resourceId, long startTime, long endTime) {
		// Null when the agent has never communicated, which gives NOTAVAILABLE.
		Long lastCommunication = manager.getAgentCommunicationTime(String.valueOf(resourceId));
		// Only the start bound is compared: for window [1000, 2000], a last communication at 2500
		// gives AVAILABLE and one at 900 gives NOTAVAILABLE.
		AvailabilityState state = lastCommunication != null && lastCommunication >= startTime
				? AvailabilityState.AVAILABLE : AvailabilityState.NOTAVAILABLE;
		// The state is recorded at endTime, not at the communication time.
		manager.updateAvailabilityAttr(resourceType, resourceId, state, endTime);
		return state;
	}
}
