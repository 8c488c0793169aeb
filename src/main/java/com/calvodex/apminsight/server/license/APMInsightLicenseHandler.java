package com.calvodex.apminsight.server.license;

import com.calvodex.apminsight.common.response.ResponseCode;
import java.util.Map;

/** Licence checks of the product for APM Insight hosts and instances. */
public interface APMInsightLicenseHandler {

	/**
	 * The String form returns a Long and the Long form a boolean. Which one runs depends on the
	 * argument's static type.
	 */
	Long isHostAllowed(String resourceId) throws Exception;
	boolean isHostAllowed(Long resourceId) throws Exception;
	boolean isHostLicenseOKay();
	ResponseCode isHostLicenseOkToAddNewInstance(String agentType);
	/**
	 * Same check, keyed by the agent's long key instead of its type.
	 */
	ResponseCode isHostLicenseOkToAddNewInstance(long publicKey);
	ResponseCode isLicenseOkToAddNewInstanceIgnoringNonCommunicatingInstance();
	ResponseCode isLicenseOK(String agentType, Map connectionInfo);
	ResponseCode isLicenseOKToAddNewInstance(String agentType, Map connectInfo);
	Boolean isCustomInstrumentationSupported() throws Exception;
	Boolean isCompareMilestonesSupported() throws Exception;
}
