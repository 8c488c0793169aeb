package com.adventnet.appmanager.server.urlmonitor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What UrlConnectivityTestUtil needs from a monitor type to run its connectivity test: the type,
 * the probe service to call, and the test arguments built from a request or an existing monitor.
 */
public interface UrlConnectivityTestHandler
{
	public String getMonitorType();

	public String getProbeTestServiceUri();

	/**
	 * Builds the test arguments from the submitted request; the overload below builds them from a
	 * stored monitor. Both take the headers map.
	 */
	public Map<String, String> buildArgs(HttpServletRequest request, Map<String, String> headers);

	public Map<String, String> buildArgs(long resourceId, Map<String, String> headers);

	/**
	 * Troubleshooting text shown when the test fails; null gives the common URL monitor text.
	 */
	default String getTroubleshootingMessage()
	{
		return null;
	}

	/**
	 * English troubleshooting text added to the tracker message; null adds none.
	 */
	default String getTroubleshootingMessageEn()
	{
		return null;
	}
}
