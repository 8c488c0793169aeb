/*
 * Holds fixed file-system locations for agent application logs, server files and upgrade
 * downloads, plus two changeable upload limits. The three applog paths are built once, when the
 * class loads, from the JVM working directory.
 */
package com.adventnet.appmanager.serveragent.util;

import java.io.File;

public class AgentConstants {
	
	/**
	 * For example, a working directory of /opt/app on Linux gives
	 * /opt/app/resources/FSO/latest/applogs/windows, using the platform separator.
	 */
	public static final String APPLOG_BASE_PATH_WINDOWS = System.getProperty("user.dir") + File.separator + "resources" + File.separator + "FSO" + File.separator+"latest" + File.separator+"applogs"+File.separator+"windows";
	public static final String APPLOG_BASE_PATH_LINUX = System.getProperty("user.dir") + File.separator + "resources" + File.separator + "FSO" + File.separator+"latest" + File.separator+"applogs"+File.separator+"linux";
	public static final String AGENT_UPGRADE_URL_WINDOWS = "resources/FSO/latest/server/windows/upgrade/";
	public static final String AGENT_UPGRADE_URL_LINUX = "resources/FSO/latest/server/linux/upgrade";
	/**
	 * Begins with a separator and has no working directory in front, so it is a fragment to append
	 * to some other base.
	 */
	public static final String SERVER_BASE_PATH = File.separator + "resources" + File.separator + "FSO" + File.separator+"latest" + File.separator+"server";
	public static final String APPLOG_BASE_PATH = System.getProperty("user.dir") + File.separator + "resources" + File.separator + "FSO" + File.separator+"latest" + File.separator+"applogs";


	/**
	 * Not final, so any code can change these shared limits at runtime.
	 */
	public static long evalApplogUploadLicenseLimit=10;
	public static long evalApplogUploadLicenseLimitForProf=5;
}
