package com.adventnet.appmanager.fault;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

/**
 * The OAuth client of the product's Slack app (slack.clientid, slack.clientsecret), kept in the
 * home's conf/ThirdPartyIntegration.properties; empty when the file has none, and the Slack
 * action then cannot be authorized.
 */
public class SlackConstant {

	private static final String FILE = "conf" + File.separator + "ThirdPartyIntegration.properties";

	/**
	 * Null until the first read. After that it holds the last read, and it is replaced only when
	 * getThirdPartyIntegrationProperties runs again.
	 */
	private static Properties properties;

	/** Reads the file again. */
	public static synchronized Properties getThirdPartyIntegrationProperties() {
		Properties props = new Properties();
		File file = new File(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER.getLocation(), FILE);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				AMLog.debug("SlackConstant : cannot read " + file + " : " + e.getMessage());
			}
		}
		// A missing or unreadable file still replaces the cache with an empty set, so both getters
		// then return "".
		properties = props;
		return props;
	}

	/**
	 * Synchronized like the reader, so threads asking at the same moment share one read of the
	 * file.
	 */
	private static synchronized String get(String key) {
		if (properties == null) {
			getThirdPartyIntegrationProperties();
		}
		return properties.getProperty(key, "");
	}

	public static String getClientId() {
		return get("slack.clientid");
	}

	public static String getClientSecret() {
		return get("slack.clientsecret");
	}
}
